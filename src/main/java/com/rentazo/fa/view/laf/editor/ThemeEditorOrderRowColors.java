/*
 * Builds a theme-editor panel for per-order-status row colors. For each status it shows one
 * background color button per trade side, a text color button, an editable alternate name and the
 * fixed default name. loadFrom copies a theme's order colors into a working copy and pushes them
 * into the buttons. saveTo reads the buttons back into that copy and into the theme, and stores
 * the alternate names in the order-entry defaults. A JLayer with MouseLayerUI lets the user drag a
 * band over background buttons, pick one color and apply it to every covered button, as a fading
 * blend when Ctrl or Meta is held.
 */
package com.rentazo.fa.view.laf.editor;

import com.jgoodies.forms.builder.ButtonStackBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OrderStatus;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.resources.lang.OEColorDefaultsBundle;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.common.ui.CustomTitle;
import com.rentazo.fa.view.common.ui.GraphicUtil;
import com.rentazo.fa.view.common.ui.NColorChooserButton;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NGradientPanel;
import com.rentazo.fa.view.common.ui.NHeadlessPopup;
import com.rentazo.fa.view.common.ui.NImagePanel;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.ShelfTitleAdapter;
import com.rentazo.fa.view.common.ui.VJLabel;
import com.rentazo.fa.view.laf.LAFConstants;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.editor.LAFOrderColors.OrderStatusEnum;
import com.rentazo.fa.view.laf.editor.LAFOrderColors.SideEnum;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.Util;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.plaf.LayerUI;

import net.miginfocom.swing.MigLayout;

/**
 * Keeps three LAFOrderColors objects: a fresh instance for the defaults button, a snapshot taken
 * by loadFrom for the reset button, and the working copy that the buttons are loaded from and
 * saved into.
 */
public class ThemeEditorOrderRowColors extends JPanel
      implements LAFConstants, ActionListener
{
   private final static ResourceBundle stringBundle = ResourceBundle.getBundle(OEColorDefaultsBundle.class.getName());

   private final static String TEXT_COLOR = "Text Color";
   private final static String DEF_STATUS_NAME = "Status Name";
   private final static String ALT_STATUS_NAME = "<HTML><center>Alternate<br>Status Name</center></HTML>";
   private final static String ADDITIONAL_INFO = "Additional Information";
   private final static String CANCEL_CHANGES = "Cancel any changes";
   private final static String SYSTEM_DEFAULTS = "Set colors to system defaults";

   /**
    * Holds one StatusColors per OrderStatusEnum value in enum order, which fixes both the row
    * order on screen and the order of buttons collected by a drag selection.
    */
   private ArrayList<StatusColors> statusList = new ArrayList<StatusColors>();
   /**
    * Indexes the same StatusColors objects by their status key name.
    */
   private HashMap<String, StatusColors> statusMap = new HashMap<String, StatusColors>();
   private final JButton defaultsButton = new NColoredButton(stringBundle.getString("OBCPP_labelDefaults"));
   private final JButton resetButton = new NColoredButton(stringBundle.getString("OBCPP_labelReset"));
   private final JButton applyButton = new NColoredButton(stringBundle.getString("OBCPP_labelApply"));

   /**
    * A freshly built LAFOrderColors, which the defaults button clones to restore the system
    * colors.
    */
   private LAFOrderColors defaultColors = new LAFOrderColors();
   /**
    * Snapshot of the theme's colors taken in loadFrom; the reset button clones it so later edits
    * never reach the snapshot.
    */
   private LAFOrderColors origInColors = new LAFOrderColors();
   private LAFOrderColors currentColors = new LAFOrderColors();
   /**
    * Kept as a field because MouseLayerUI.atEdge reads its components and screen position to
    * decide where the selection band may start.
    */
   private JPanel colorPanel = null;
   private String folder = Util.getImageResourceFolder();

   public ThemeEditorOrderRowColors()
   {
      initForm();
   }

   public void dispose()
   {
   }

   /**
    * Built once from the constructor, and it fills statusList, so statusList is complete before
    * loadFrom is called.
    */
   private void initForm()
   {
      setName(stringBundle.getString("ORCPP_Title"));
      colorPanel = createColorPanel();
      JPanel actionButtonPanel = createActionButtonsPanel();
      // layout
      final CellConstraints cell = new CellConstraints();
      // Columns grow 75 to 25 and rows 30 to 70, so spare width sits mostly left of the colors and
      // spare height mostly below them.
      JPanel mainPanel = new JPanel(new FormLayout(
         "6dlu:grow(75), c:p, 10dlu, c:p, 6dlu:grow(25)",
         "6dlu:grow(30), c:p, 6dlu:grow(70)"));

      mainPanel.add(colorPanel, cell.xy(2, 2));
      mainPanel.add(actionButtonPanel, cell.xy(4, 2));
      mainPanel.setBorder(
         ViewDefaults.getTitleBorder(stringBundle.getString("ORCPP_rowColorsTitle"),0,0));
      View.changeFontStatic(mainPanel, ViewDefaults.dialogFont);
      // Wrapping the whole panel in a JLayer lets MouseLayerUI see every mouse event over the
      // buttons and the empty space between them.
      JLayer<JComponent> wrapper = new JLayer<JComponent>(mainPanel);
      MouseLayerUI wrapperUI = new MouseLayerUI();
      wrapper.setUI(wrapperUI);

      setLayout(new FormLayout("3dlu, fill:default:grow, 3dlu", "0dlu, fill:default:grow, 3dlu"));
      add(wrapper, cell.xy(2, 2));
   }

   private JPanel createColorPanel()
   {
      // Creates every StatusColors before any layout, so the header and row loops below can walk
      // statusList in the same order.
      for (OrderStatusEnum orderStatusEnum : LAFOrderColors.OrderStatusEnum.values())
      {
         StatusColors statusColors = new StatusColors(orderStatusEnum);
         statusList.add(statusColors);
         statusMap.put(orderStatusEnum.getStatusKeyName(), statusColors);
      }
      JPanel mainPanel = new JPanel(new MigLayout("gap 4 0, insets 0"));
      // Header row: one vertical label per trade side, then the text color label, both name
      // headers and the help button, so header cells match the columns of each status row.
      for (SideEnum tType : LAFOrderColors.SideEnum.values())
      {
         VerticalLabel tradeTypeVLabel = new VerticalLabel(tType.getName());
         mainPanel.add(tradeTypeVLabel, "left, bottom");
      }
      VerticalLabel fgVLabel = new VerticalLabel(TEXT_COLOR);
      mainPanel.add(fgVLabel, "gapleft 10, left, bottom");
      final NLabel altNameLabel = new NLabel(ALT_STATUS_NAME);
      altNameLabel.setFontBold();
      final NLabel nameLabel = new NLabel(DEF_STATUS_NAME);
      nameLabel.setFontBold();
      mainPanel.add(altNameLabel, "center, bottom");
      mainPanel.add(nameLabel, "bottom");
      Icon image = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/gquestion.svg", LAFSettings.getToolBarIconHeight());
      final JButton helpButton = new JButton(image);
      helpButton.setFocusPainted(false);
      helpButton.setBorderPainted(false);
      helpButton.setContentAreaFilled(false);
      Action showHelpAction = new ShowHelpAction();
      showHelpAction.putValue(AbstractAction.SMALL_ICON, helpButton.getIcon());
      helpButton.setAction(showHelpAction);
      helpButton.setToolTipText(ADDITIONAL_INFO);
      mainPanel.add(helpButton, "span 3, wrap");

      // An empty full-width label adds a six-unit gap between the header and the first status row.
      mainPanel.add(new JLabel(), "gaptop 6, growx, span 6, wrap");
      // Lets the gradient divider be added only once, before the first status in list order that
      // is not blendable.
      boolean doLastBlendLine = true;
      for (StatusColors statusColors : statusList)
      {
         if (!statusColors.allowBlend() && doLastBlendLine)
         {
            doLastBlendLine = false;
            // On a dark background (luminosity under 50) the divider uses white tints instead of
            // black so it stays visible.
            int lum = ImageUtil.getLuminosity(getBackground());
            Color beginColor = ColoredButtonUtil.black30;
            Color endColor = ColoredButtonUtil.black40;
            if (lum < 50)
            {
               beginColor = ColoredButtonUtil.white30;
               endColor = ColoredButtonUtil.white40;
            }
            NGradientPanel jpanel = new NGradientPanel(beginColor, endColor);
            mainPanel.add(jpanel, "gaptop 6, gapbottom 2, growx, span 7, wrap");
         }

         // Each status row holds one background button per side, then the text color button, the
         // editable alternate name and the fixed default name label.
         for (SideEnum tType : LAFOrderColors.SideEnum.values())
         {
            ColorButton button = statusColors.getButton(tType);
            mainPanel.add(button, "center");
         }
         ColorButton fgButton = statusColors.getFgButton();
         mainPanel.add(fgButton, "gapleft 10, center");
         mainPanel.add(statusColors.getCustomDescriptionField(), "gapleft 10, growx");
         mainPanel.add(statusColors.getDescriptionField(), "wrap");
      }

      mainPanel.setName("color.panel");
      return mainPanel;
   }

   /**
    * Only reset and defaults are stacked in the returned panel; apply is wired to this listener as
    * well.
    */
   private JPanel createActionButtonsPanel()
   {
      defaultsButton.addActionListener(this);
      resetButton.addActionListener(this);
      applyButton.addActionListener(this);
      defaultsButton.setToolTipText(SYSTEM_DEFAULTS);
      resetButton.setToolTipText(CANCEL_CHANGES);
      ButtonStackBuilder builder = new ButtonStackBuilder();
      builder.addGridded(resetButton);
      builder.addRelatedGap();
      builder.addGridded(defaultsButton);
      return builder.getPanel();
   }

   /**
    * Reset and defaults replace the working copy with a clone of their source and reload every
    * button. Apply first copies button colors into the working copy, saves them as order-entry
    * color defaults, then posts a global-defaults change event with the current defaults.
    */
   public void actionPerformed(ActionEvent event)
   {
      Object source = event.getSource();
      if (source == resetButton)
      {
         currentColors = (LAFOrderColors) origInColors.clone();
         loadColors(currentColors);
      }
      else if (source == defaultsButton)
      {
         currentColors = (LAFOrderColors) defaultColors.clone();
         loadColors(currentColors);
      }
      else if (source == applyButton)
      {
         // Apply pressed
         saveColors(currentColors);
         currentColors.saveToOEColorDefaults();

         EventRegistry.postEvent(OEServiceChangedEvent.EVENT_STRING, new OEServiceChangedEvent(this,
                                                                                               "global.defaults.changed",
                                                                                               OESettingsData.getDefaults()));
      }
   }

   /**
    * Reports no errors and always returns true.
    */
   public boolean checkValid(ArrayList<String> errorMsgList)
   {
      return true;
   }

   /**
    * Clones twice, so the theme's own object, the reset snapshot and the working copy are three
    * separate instances and editing one leaves the others unchanged.
    */
   public void loadFrom(LAFTheme theme)
   {
      origInColors = (LAFOrderColors) theme.getOrderColors().clone();
      currentColors = (LAFOrderColors) origInColors.clone();
      loadColors(currentColors);
      loadStatusLabels();
   }

   /**
    * Writes the button colors into the working copy and into the object returned by
    * theme.getOrderColors(), then stores the alternate status names.
    */
   public void saveTo(LAFTheme theme)
   {
      saveColors(currentColors);
      saveColors(theme.getOrderColors());
      saveStatusLabels();
   }

   /**
    * Pushes colors from the given object into every status row's buttons.
    */
   private void loadColors(LAFOrderColors colors)
   {
      for (StatusColors tradeColor : statusList)
      {
         tradeColor.loadColors(colors);
      }
   }

   /**
    * Copies every status row's button colors into the given object.
    */
   private void saveColors(LAFOrderColors colors)
   {
      for (StatusColors tradeColor : statusList)
      {
         tradeColor.saveColors(colors);
      }
   }

   public void loadStatusLabels()
   {
   }

   /**
    * Stores each row's alternate name under the key "order.status.custom.label." plus the status
    * key name, and also sets it as the preferred name of the matching runtime OrderStatus when one
    * exists. setDefaults is called once, after all rows are written.
    */
   private void saveStatusLabels()
   {
      OrderEntryDefaults defaults = OESettingsData.getDefaults();
      for (StatusColors statusColor : statusList)
      {
         String prefName = statusColor.getCustomDescriptionText();
         defaults.setProperty(null, "order.status.custom.label." +
            statusColor.getOrderStatusKeyName(), prefName);
         // save to runtime data
         OrderStatus orderStatus = OrderStatus.getOrderStatusByKey(statusColor.getOrderStatusKeyName());
         if (orderStatus != null)
         {
            orderStatus.setPreferredName(prefName);
         }
      }
      OESettingsData.setDefaults(defaults);
   }

   // ========================================================================
   private static class ColorButton extends NColorChooserButton
   {
      SideEnum tradeType;

      ColorButton(SideEnum tType)
      {
         super();
         // The name doubles as the suffix of the action command that StatusColors sets, for
         // example a status key plus "." plus the side name.
         setName((tType == null)
                 ? "foreground"
                 : tType.getName());
         tradeType = tType;
      }

      /**
       * Reads the color before and after the inherited chooser action, so it can compare the two.
       */
      public void actionPerformed(ActionEvent event)
      {
         Color oldColor = getColor();
         super.actionPerformed(event);
         Color newColor = getColor();
         if (!newColor.equals(oldColor))
         {
         }
      }
   }

   // ========================================================================
   private static class StatusColors
   {
      private LAFOrderColors.OrderStatusEnum orderStatusName;
      private HashMap<SideEnum, ColorButton> buttons;
      private ColorButton fgButton;
      private JTextField customDescription;
      private JLabel description;

      /**
       * Falls back to the enum's key name for both the editable and the fixed name when no
       * OrderStatus exists for the key. Otherwise the text field starts with the preferred name
       * and the label shows the default name. The text field is editable only when the master user
       * has the numbered feature enabled.
       */
      public StatusColors(OrderStatusEnum orderStatusName)
      {
         buttons = new HashMap<SideEnum, ColorButton>();
         fgButton = new ColorButton(null);
         this.orderStatusName = orderStatusName;
         for (SideEnum tType : LAFOrderColors.SideEnum.values())
         {
            buttons.put(tType, new ColorButton(tType));
         }
         String prefName = orderStatusName.getStatusKeyName();
         String keyName = prefName;
         OrderStatus orderStatus = OrderStatus.getOrderStatusByKey(orderStatusName.getStatusKeyName());
         if (orderStatus != null)
         {
            prefName = orderStatus.getPreferredName();
            keyName = orderStatus.getDefaultName();
         }
         customDescription = new JTextField(prefName);
         customDescription.setColumns(12);
         description = new JLabel(keyName);
         boolean enableCustomDescription = UserData.getMasterUser().isFeatureEnabled(69);
         customDescription.setEnabled(enableCustomDescription);

         // Only the side buttons get an action command; the text color button keeps its default
         // one.
         for (ColorButton button : buttons.values())
         {
            button.setActionCommand(orderStatusName.getStatusKeyName() + "." + button.getName());
         }
      }

      /**
       * Each side button gets its own background color. The text color comes from the first side,
       * in HashMap iteration order, that has a non-null foreground, and falls back to black when
       * none has one.
       */
      public void loadColors(LAFOrderColors colors)
      {
         OrderStatusEnum orderStatus = getOrderStatus();
         Color fgColor = null;
         for (SideEnum side : buttons.keySet())
         {
            ColorButton button = buttons.get(side);
            Color bgColor = colors.getTradeRowBgColor(side, orderStatus);
            button.setColor(bgColor);
            if (fgColor == null)
            {
               fgColor = colors.getTradeRowFgColor(side, orderStatus);
            }
         }
         if (fgColor == null)
         {
            fgColor = Color.BLACK;
         }
         fgButton.setColor(fgColor);
      }

      /**
       * The single text color button is written as the foreground for every side. For example,
       * with two sides and a red text button, both sides of this status get red text, each with
       * its own background.
       */
      public void saveColors(LAFOrderColors colors)
      {
         OrderStatusEnum orderStatus = getOrderStatus();
         Color fgColor = fgButton.getColor();
         for (SideEnum side : buttons.keySet())
         {
            ColorButton button = buttons.get(side);
            Color bgColor = button.getColor();
            colors.setTradeRowBgColor(side, orderStatus, bgColor);
            colors.setTradeRowFgColor(side, orderStatus, fgColor);
         }
      }

      /**
       * Decides where createColorPanel places the gradient divider.
       */
      public boolean allowBlend()
      {
         return orderStatusName.isBlendable();
      }

      public OrderStatusEnum getOrderStatus()
      {
         return orderStatusName;
      }

      public String getOrderStatusKeyName()
      {
         return orderStatusName.getStatusKeyName();
      }

      public ColorButton getButton(SideEnum tType)
      {
         return buttons.get(tType);
      }

      public ColorButton getFgButton()
      {
         return fgButton;
      }

      public String getCustomDescriptionText()
      {
         return customDescription.getText();
      }

      public void setCustomDescriptionText(String text)
      {
         customDescription.setText(text);
      }

      public JTextField getCustomDescriptionField()
      {
         return customDescription;
      }

      public JLabel getDescriptionField()
      {
         return description;
      }
   }

   // =====================================================================
   // SHOW HELP ACTION
   // =====================================================================
   private class ShowHelpAction extends AbstractAction
   {
      NHeadlessPopup hud = null;

      public void actionPerformed(final ActionEvent e)
      {
         final Component comp = (Component)e.getSource();
         Point screenPoint = comp.getLocationOnScreen();
         if (hud == null)
         {
            hud = createHelpPopup(e, screenPoint);
         }
         hud.setVisible(!hud.isVisible());
      }
   }

   /**
    * The popup shows a title, a tip image from the image resource folder and four white text lines
    * on a translucent dark panel. HIDE_ON_CLOSE keeps the same instance so ShowHelpAction can show
    * it again.
    */
   private NHeadlessPopup createHelpPopup(ActionEvent e, Point point)
   {
      CustomTitle customTitle = new CustomTitle(new ShelfTitleAdapter("Tip"));
      customTitle.setTitleColor(Color.WHITE);
      customTitle.setAlpha(1f);

      JPanel contentPanel = new JPanel(new MigLayout());
      contentPanel.setBackground(new Color(0, 0, 0, 80));
      contentPanel.add(customTitle, "north, center, w min:100, spanx 3, wrap");
      BufferedImage image = ImageUtil.loadImage("/com/rentazo/fa/resources/images/" + folder + "colorSelectTip.png");
      JLabel line1 = new JLabel("You can select multiple color buttons to change a ");
      JLabel line2 = new JLabel("group of color definitions to the same color.");
      JLabel line3 = new JLabel("Holding down Ctrl and selecting mutiple color buttons");
      JLabel line4 = new JLabel("will allow you to blend those color definitions.");
      line1.setForeground(Color.white);
      line2.setForeground(Color.white);
      line3.setForeground(Color.white);
      line4.setForeground(Color.white);
      contentPanel.add(new NImagePanel(image), "center, wrap");
      contentPanel.add(line1, "wrap");
      contentPanel.add(line2, "wrap");
      contentPanel.add(line3, "wrap");
      contentPanel.add(line4, "wrap");


      Object sourceObj = e.getSource();
      Window window = SwingUtilities.getWindowAncestor((Component)sourceObj);
      NHeadlessPopup hudFrame = new NHeadlessPopup(
         window, contentPanel, point.x, point.y);
      hudFrame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
      return hudFrame;
   }
   
   /**
    * setFont derives a bold font from any font given, so font changes such as
    * View.changeFontStatic still leave the header labels bold.
    */
   private final class VerticalLabel extends VJLabel
   {
      VerticalLabel(String label)
      {
         super(label);
      }

      public void setFont(Font font)
      {
         font = font.deriveFont(Font.BOLD);
         super.setFont(font);
      }
   }

   /**
    * Tracks a rubber-band rectangle in layer coordinates: a press on the layer's empty area starts
    * it, dragging resizes it, and release applies one chosen color to the background buttons it
    * covers. reverse records the drag direction and sets the order in which colors are applied.
    */
   private class MouseLayerUI extends LayerUI<JComponent>
   {
      /**
       * endPoint starts out as the same Point object as mousePressed; both are replaced, never
       * changed in place.
       */
      private Point mousePressed = new Point(0, 0);
      private Point endPoint = mousePressed;
      private Rectangle selectRect = new Rectangle(0, 0, 0, 0);
      private boolean reverse = false;

      public void installUI(JComponent c)
      {
         // Without this event mask the layer would not pass mouse and motion events to
         // processMouseEvent and processMouseMotionEvent.
         super.installUI(c);
         ((JLayer)c).setLayerEventMask(AWTEvent.MOUSE_EVENT_MASK |
            AWTEvent.MOUSE_MOTION_EVENT_MASK);
      }

      public void uninstallUI(JComponent c)
      {
         super.uninstallUI(c);
         ((JLayer)c).setLayerEventMask(0);
      }

      /**
       * Clears the band and the selected state of every background button; text color buttons are
       * left alone.
       */
      private void unselect()
      {
         selectRect.setRect(0, 0, 0, 0);
         for (StatusColors statusColors : statusList)
         {
            for (SideEnum tType : LAFOrderColors.SideEnum.values())
            {
               ColorButton button = statusColors.getButton(tType);
               button.setSelected(false);
            }
         }
      }

      protected void processMouseEvent(MouseEvent e,
                                       JLayer<? extends JComponent> layer)
      {
         // Any press clears the previous band. A new band starts only when the press lands on the
         // layer itself, not on a child component such as a button.
         if (e.getID() == MouseEvent.MOUSE_PRESSED && layer != null)
         {
            unselect();
            if (e.getComponent() == layer)
            {
               mousePressed = e.getPoint();
               selectRect.setRect(mousePressed.x, mousePressed.y, 0, 0);
               endPoint = mousePressed;
            }
            layer.repaint();
         }
         else if (e.getID() == MouseEvent.MOUSE_RELEASED && layer != null)
         {
            // Ctrl and Meta are treated the same, so either key turns on blending.
            boolean metaDown = e.isControlDown() || e.isMetaDown();
            ArrayList<ColorButton> buttons = new ArrayList<ColorButton>();
            // A click without a drag leaves the band empty and returns before the event reaches
            // the superclass.
            if (selectRect.isEmpty())
            {
               return;
            }
            for (StatusColors statusColors : statusList)
            {
               for (SideEnum tType : LAFOrderColors.SideEnum.values())
               {
                  // Buttons are collected row by row in statusList order and side order within
                  // each row, and the loops below depend on that order.
                  ColorButton button = statusColors.getButton(tType);
                  // add buttons in selection group
                  Rectangle buttonRect = button.getBounds();
                  // adjust for border
                  Insets bI = button.getBorder().getBorderInsets(button);
                  // Shrinking by the right and bottom insets means a band touching only those
                  // border strips does not select the button.
                  buttonRect.width -= (bI.right);
                  buttonRect.height -= (bI.bottom);
                  // Button bounds are in the color panel's coordinates, while the band is in the
                  // layer's, so the rectangle is converted first.
                  buttonRect = SwingUtilities.convertRectangle(button.
                                                                  getParent(),
                                                               buttonRect,
                                                               layer);
                  if (selectRect.intersects(buttonRect))
                  {
                     buttons.add(button);
                  }
               }
            }
            if (buttons.isEmpty())
            {
               unselect();
               layer.repaint();
               return;
            }
            // Fires the first collected button's chooser. Its chosen color is then applied to
            // every collected button, and the band is cleared before the recoloring.
            ColorButton firstButton = buttons.get(0);
            firstButton.doClick();
            unselect();
            if (!firstButton.getUserCanceled())
            {
               // if one button and user picks a color just set it

               // if more than 2 buttons space out the interpolation (range 0 to 1)
               Color targetColor = null;
               Color selectedColor = firstButton.getColor();
               // percent drops by fraction after each button. For 4 buttons, fraction is (1/4)/2 =
               // 0.125, so percent becomes 0.875, 0.75 and 0.625 after the first three buttons.
               float percent = 1f;
               float fraction = (1f / buttons.size()) / 2; // Note: cut in half to ease down to white a little
               // Note: Change the /2 to slow the fade going down base on number of buttons
               // i.e. the more buttons involved the faster the gradient goes to half the color value
               targetColor = GraphicUtil.interpolate(selectedColor,
                                                     Color.white, .4f);

               // When reverse is true, iteration runs from index 0 upward, otherwise from the last
               // index down, so the unblended picked color goes to the first button the loop
               // visits.
               int start = (reverse)
                           ? 0
                           : buttons.size() - 1;
               int end = (reverse)
                         ? buttons.size() - 1
                         : 0;
               for (int i = start; ((reverse)
                                    ? i <= end
                                    : i >= end); i += (reverse)
                                                      ? 1
                                                      : -1)
               {
                  ColorButton button = buttons.get(i);
                  if (button != null && selectedColor != null)
                  {
                     button.setColor(selectedColor);
                  }
                  // Without Ctrl or Meta, selectedColor is never changed, so every covered button
                  // gets exactly the picked color.
                  if (metaDown)
                  {
                     // if control key down change gradient the further down the order we go
                     // % precentage for interpolation from selected color to white
                     // start at 1 going down
                     percent -= fraction;
                     // The blend is applied to the already-blended color each time, so the change
                     // compounds down the order.
                     selectedColor = GraphicUtil.interpolate(selectedColor,
                                                             targetColor,
                                                             percent);
                  }
               }
            }
            layer.repaint();
         }
         super.processMouseEvent(e, layer);
      }

      /**
       * Dragged and moved events are handled here and are not passed to the superclass; other
       * motion events are.
       */
      protected void processMouseMotionEvent(MouseEvent e,
                                             JLayer<? extends JComponent> layer)
      {
         if (e.getID() == MouseEvent.MOUSE_DRAGGED)
         {
            // Drags only resize the band when they are reported on the layer itself, which matches
            // where a press can start a band.
            if (e.getComponent() == layer)
               doDrag(e, layer);
         }
         else if (e.getID() == MouseEvent.MOUSE_MOVED)
         {
            // The crosshair cursor signals the zone where a band can begin.
            if (atEdge(e, layer))
            {
               layer.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
            }
            else
            {
               layer.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
         }
         else
         {
            super.processMouseMotionEvent(e, layer);
         }
      }

      /**
       * The union starts from an empty rectangle at the origin, so its width spans from the
       * panel's left edge to the right edge of the rightmost color button. The zone is that width
       * plus 30 pixels on each side, and the full panel height plus 30 above and below, in screen
       * coordinates.
       */
      private boolean atEdge(MouseEvent e, JLayer<? extends JComponent> layer)
      {
         Rectangle rect = new Rectangle();
         for (Component comp : colorPanel.getComponents())
         {
            if (comp instanceof ColorButton)
               rect.add(comp.getBounds());
         }
         // rect is the area containing the color buttons
         Point screenPoint = e.getLocationOnScreen();
         // screen point can be up to 30 pixels outside the color button area
         // to bring up the 'band'
         Point cpLoc = colorPanel.getLocationOnScreen();
         Rectangle cpRect = new Rectangle(cpLoc.x - 30, cpLoc.y - 30,
                                          rect.width + 60, colorPanel.getHeight() + 60);
         return cpRect.contains(screenPoint);
      }

      /**
       * reverse is true when the drag moves right or down from the press point. For example,
       * pressing at (100,100) and dragging to (50,120) gives reverse true because y grew, even
       * though x shrank.
       */
      private void doDrag(MouseEvent e, JLayer<? extends JComponent> layer)
      {
         endPoint = e.getPoint();
         reverse = endPoint.x > mousePressed.x || endPoint.y > mousePressed.y;
         // min and max normalize the corners, so the band has a non-negative size whatever
         // direction the drag takes.
         int x1 = Math.min(mousePressed.x, endPoint.x);
         int x2 = Math.max(mousePressed.x, endPoint.x);
         int y1 = Math.min(mousePressed.y, endPoint.y);
         int y2 = Math.max(mousePressed.y, endPoint.y);

         selectRect.setRect(x1, y1, x2 - x1, y2 - y1);
         layer.repaint();
      }

      /**
       * Paints the band outline, then a focus outline on every background button the band touches,
       * using full button bounds converted into the layer's coordinates.
       */
      public void paint(Graphics g, JComponent c)
      {
         super.paint(g, c);
         if (!selectRect.isEmpty())
         {
            // Drawing happens on a copy of the graphics, which is disposed afterwards, so its
            // color changes do not reach the caller's graphics.
            Graphics2D g2 = (Graphics2D)g.create();
            ColoredButtonUtil.paintFocus(
               g2, ColoredButtonUtil.getFocusColor(),
               selectRect.x, selectRect.y,
               selectRect.width, selectRect.height, 3);
            g2.setColor(Color.blue);
            for (StatusColors statusColors : statusList)
            {
               for (SideEnum tType : LAFOrderColors.SideEnum.values())
               {
                  ColorButton button = statusColors.getButton(tType);
                  Rectangle buttonRect = button.getBounds();
                  buttonRect = SwingUtilities.convertRectangle(button.getParent(),
                                                               buttonRect,
                                                               c);

                  if (selectRect.intersects(buttonRect))
                  {
                     ColoredButtonUtil.paintFocus(
                        g2, ColoredButtonUtil.getFocusColor(),
                        buttonRect.x, buttonRect.y,
                        buttonRect.width, buttonRect.height, 3);
                  }
               }
            }
            g2.dispose();
         }
      }
   }
}
