/*
 * Provides a check box that marks an order as overriding compliance, writing boolean field 28432
 * when checked and removing it when not. The overridden visibility, enabled and selection setters
 * each call the user permission check in OrderCompliance, so without permission the box stays
 * hidden, disabled and unchecked. Every selection change, whether from setSelected or a user
 * click, goes through updateBgColor, which switches opacity and a tinted background, and paint
 * adds a two-line border while the box is checked. setIsChangeOrder seeds the selection from the
 * original order.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.DataOEMessageFactory;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OrderCompliance;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JCheckBox;

public class ComplianceOverrideCheckBox extends JCheckBox implements ActionListener {

   // ----- section to handle drawing the background color

   private static final Color BORDER_COLOR = new Color(200, 0, 220);

   /**
    * The selected color is computed on first use and cached, so later panel color changes do not
    * update it.
    */
   private Color selectedBgColor = null;
   private Color borderColor1 = null;
   private Color borderColor2 = null;

   private boolean isChangeOrder = false;

   /**
    * compareAndSet makes dispose remove the listener only once, however many times it is called.
    */
   private final AtomicBoolean disposed = new AtomicBoolean(false);

   public static boolean isAllowComplianceOverride() {
      return OrderCompliance.isComplianceOverrideAllowedByUser();
   }

   public static boolean isComplianceRequired(int messageType, OEMessageAccount account) {
      return DataOEMessageFactory.isComplianceRequired(messageType, account);
   }

   /**
    * constructor for compliance override checkbox
    */
   public ComplianceOverrideCheckBox() {
      super(OrderEntryStrings.COMPLIANCE_OVERRIDE);
      setName("checkbox.compliance.override");
      NSwingUtils.setOpaque(this, false); // only opaque when selected
      NSwingUtils.setMargin(this, new Insets(2, 2, 2, 3));
      setIconTextGap(3);
      borderColor1 = BORDER_COLOR;
      // The inner border line uses the same RGB at alpha 128, which makes it half transparent.
      borderColor2 = new Color(borderColor1.getRed(), borderColor1.getGreen(), borderColor1.getBlue(), 128);

      // These calls go through the overrides, so without permission the box starts hidden and
      // disabled.
      setVisible(true);
      setEnabled(true);

      setSelected(false);    // not selected by default
      addActionListener(this);

      updateBgColor();
   }

   public void dispose() {
      if (disposed.compareAndSet(false, true)) {
         removeActionListener(this);
      }
   }

   @Override
   public void setVisible(boolean flag) {
      // The permission is checked again on every call, so the current permission decides the
      // result.
      super.setVisible(flag && isAllowComplianceOverride());
   }

   @Override
   public void setEnabled(boolean flag) {
      super.setEnabled(flag && isAllowComplianceOverride());
   }

   @Override
   public void setSelected(boolean flag) {
      super.setSelected(flag && isAllowComplianceOverride());
      updateBgColor();
   }

   /**
    * A user click changes the selection without the setSelected override, so the colors are
    * refreshed here.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      updateBgColor();
   }

   private void updateBgColor() {
      if (isSelected()) {
         NSwingUtils.setOpaque(this, true);
      } else {
         NSwingUtils.setOpaque(this, false);
      }
      setBackground(getBgColor(isSelected()));
   }

   private Color getBgColor(boolean isSelected) {
      Color bgColor = null;
      if (isSelected) {
         if (selectedBgColor == null) {
            // tint the panel background, darker tint for darker panels
            Color panelBg = LAFSettings.getPanelBgColor();
            int lum = ImageUtil.getLuminosity(panelBg);
            // For example, a luminosity of 120 gives B 140, G 28 and R 112, and this tint is
            // blended into the panel color with weights 0.8 and 0.2.
            int B = 180 - (lum / 3);
            int G = (int) (B * 0.2);
            int R = (int) (B * 0.8);
            Color tint = new Color(R, G, B);
            selectedBgColor = LAFTheme.blendColor(panelBg, tint, 0.8, 0.2);
         }
         bgColor = selectedBgColor;
      } else {
         bgColor = LAFSettings.getPanelBgColor();
      }
      return bgColor;
   }

   public void saveToOrder(OEMessage message, SymbolData symbolData) {
      boolean allow = isAllowComplianceOverride();
      // Without permission the message is left untouched, so any existing field 28432 remains.
      if (allow) {
         if (isChangeOrder) {
            StringOut.println("Compliance Override allowed - sending change order message with Compliance Override = " + isSelected());
         } else {
            StringOut.println("Compliance Override allowed - sending new order message with Compliance Override = " + isSelected());
         }
         if (isSelected()) {
            message.replaceField(new OEFieldBoolean(28432, true));
         } else {
            message.deleteField(28432);
         }
      }

   }

   /**
    * Sets whether this is a change order and, for change orders, selects the
    * checkbox according to the original order's compliance override.
    *
    * @param changeOrder
    * @param origOrderMessage
    */
   public void setIsChangeOrder(boolean changeOrder, OEMessage origOrderMessage) {
      isChangeOrder = changeOrder;
      // Clearing first means a new order never carries over an earlier selection.
      setSelected(false);

      if (changeOrder && origOrderMessage != null) {
         // set selected for change orders to the original order's compliance override
         Boolean prev = origOrderMessage.getBooleanValue(28432);
         // A missing value counts as false.
         setSelected((prev != null) && prev);
      }
   }

   @Override
   public void paint(Graphics g) {
      int w = this.getWidth();
      int h = this.getHeight();
      // Painting is skipped when the box has no area.
      if (w <= 0 || h <= 0)
         return;

      super.paint(g);
      if (this.isSelected()) {
         // The outer rectangle covers the full bounds and the inner one is inset by one pixel on
         // each side.
         Graphics2D g2d = (Graphics2D) g;
         g2d.setColor(borderColor1);
         g2d.drawRect(0, 0, w - 1, h - 1);
         g2d.setColor(borderColor2);
         g2d.drawRect(1, 1, w - 3, h - 3);
      }
   }
}
