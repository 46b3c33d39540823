/*
 * A check box that shows its text through a text icon built with a rotation hint, joined in a
 * CompositeIcon with a box image. The text is never passed to the superclass, so it appears only
 * through the icon. When no icon is given, a plain JCheckBox is painted unselected and selected
 * into images. The four-argument constructor sets the fields before makeIcon reads them.
 */
package com.rentazo.fa.view.common.ui;

import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

public class VJCheckBox extends JCheckBox {

   public static final int ROTATE_DEFAULT = 0;
   public static final int ROTATE_NONE = 1;
   public static final int ROTATE_LEFT = 2;
   public static final int ROTATE_RIGHT = 4;

   protected Icon gIcon = null;
   protected Icon gSelectedIcon = null;
   protected String myText = null;
   protected int rHint = ROTATE_LEFT;
   /**
    * Desktop font hints read once in the constructor so createUIImage can match system text
    * rendering; may be null.
    */
   private Map desktopHints;

   public VJCheckBox() {
      super();
   }

   public VJCheckBox(Icon icon) {
      this("", icon, false, ROTATE_LEFT);
   }

   public VJCheckBox(String text) {
      this(text, (Icon) null, false, ROTATE_LEFT);
   }

   public VJCheckBox(Icon icon, boolean selected) {
      this("", icon, selected, ROTATE_LEFT);
   }

   public VJCheckBox(String text, boolean selected) {
      this(text, (Icon) null, selected, ROTATE_LEFT);
   }

   public VJCheckBox(String text, Icon icon) {
      this(text, icon, false, ROTATE_LEFT);
   }

   public VJCheckBox(String text, Icon icon, boolean selected, int rotateHint) {
      super();
      // This icon stays in place only when there is no text; with text, makeIcon replaces it with
      // the composite.
      super.setIcon(icon);
      Toolkit tk = Toolkit.getDefaultToolkit();
      desktopHints = (Map) tk.getDesktopProperty("awt.font.desktophints");
      myText = text;
      rHint = rotateHint;
      gIcon = icon;
      makeIcon();
      setSelected(selected);
   }

   public void makeIcon() {
      JCheckBox cbDefault = new JCheckBox();
      // The default box must have a real size, because createUIImage sizes its BufferedImage from
      // getWidth and getHeight, which are zero until set.
      cbDefault.setSize(cbDefault.getPreferredSize());
      if (myText != null && myText.length() > 0) {
         VJLabelTextIcon textIcon = new VJLabelTextIcon(this, myText, rHint);
         setHorizontalAlignment(CENTER);
         setVerticalAlignment(BOTTOM);
         if (gIcon == null) {
            ImageIcon imgIcon = new ImageIcon(createUIImage(cbDefault));
            gIcon = imgIcon;
         }
         // Images are made only while null, so repeated makeIcon calls reuse them; the unselected
         // image is painted before the box is switched to selected.
         if (gSelectedIcon == null) {
            cbDefault.setSelected(true);
            ImageIcon imgIcon = new ImageIcon(createUIImage(cbDefault));
            gSelectedIcon = imgIcon;
         }

         int iconPlacement = BOTTOM;
         // With ROTATE_RIGHT the box image goes at the top of the composite instead of the bottom.
         if (rHint == ROTATE_RIGHT) {
            iconPlacement = TOP;
         }
         CompositeIcon icon = new CompositeIcon(gIcon, textIcon, iconPlacement);
         super.setIcon(icon);
         icon = new CompositeIcon(gSelectedIcon, textIcon, iconPlacement);
         super.setSelectedIcon(icon);
         Object fontProperty = UIManager.getDefaults().get("CheckBox.font");
         // deriveFont returns a plain Font rather than a UIResource, so a later look-and-feel
         // update does not replace it.
         if (fontProperty instanceof FontUIResource) {
            FontUIResource fontUI = (FontUIResource) fontProperty;
            System.out.println("font =" + fontUI);
            super.setFont(fontUI.deriveFont((float) fontUI.getSize()));
         } else if (fontProperty instanceof Font) {
            setFont(((Font) fontProperty));
         } else {
            setFont(ViewDefaults.dialogFont);
         }
      } else if (gIcon != null) {
         super.setIcon(gIcon);
      }
   }

   // Paints the given check box into an image to use as its icon
   private Image createUIImage(final JCheckBox cbtn) {
      BufferedImage img = new BufferedImage(cbtn.getWidth(), cbtn.getHeight(), BufferedImage.TYPE_INT_ARGB_PRE);
      Graphics2D g2 = img.createGraphics();
      GraphicUtil.installAntiAliasing(g2);
      if (desktopHints != null) {
         g2.addRenderingHints(desktopHints);
      }
      cbtn.paint(g2);
      g2.dispose();
      return img;
   }
}
