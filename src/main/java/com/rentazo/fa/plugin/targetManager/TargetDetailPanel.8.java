package com.rentazo.fa.plugin.targetManager;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.ExcludeAutoFont;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorButton;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.util.ScaleUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.plaf.FontUIResource;

/**
 * The Panel that displays the details for the selected Target.
 * 
 */

public class TargetDetailPanel extends JPanel implements QuantityCalculatorListener {
  
  private CellConstraints cell = new CellConstraints();
  
  private TargetPluginPanel parentTargetPluginPanel = null;

  // Target size label and entry fields
  private TargetSizeFieldsManager sizeFieldsManager = null;
  private JPanel sizeLabelsPanel = new JPanel();
  private JPanel sizeFieldsPanel = new JPanel();
  private TargetSizeField sizeTextField = new TargetSizeField();
  private JButton calculatorButton = new QuantityCalculatorButton(this, this);
  
  // Support for quantity calculator
  private int side = 0;
  private SymbolData symbolData = null;
  private String accountName = null;
  
  
  public String getSymbolForCalculator() {
    String symbol = null;
    // Null when no symbol data has been set.
    if (symbolData != null) {
      symbol = symbolData.getSubscribedSymbolString();
    }
    return symbol;
  }
  
  public int getDisplayPriceBase() {
    int displayPriceBase = 22;
    // Without symbol data, the fixed fallback value below is returned.
    if (symbolData != null) {
      displayPriceBase = symbolData.getDisplayPriceBase();
    }
    return displayPriceBase;
  }
  
  public int getServerPriceBase() {
    int serverPriceBase = -1;
    // -1 when no symbol data has been set.
    if (symbolData != null) {
      serverPriceBase = symbolData.getServerPriceBase();
    }
    return serverPriceBase;
  }
  
  public OEMessageAccount getAccountForCalculator() {
    OEMessageAccount accountMsg = null;
    // A null or empty account name skips the lookup and returns null.
    if (accountName != null && !accountName.isEmpty()) {
      accountMsg = OEServerConnection.getAccountCollection().getAccountByName(accountName);
    }
    return accountMsg;
  }
  
  public int getSideForCalculator() {
    return side;
  }
  
  /* (non-Javadoc)
   * @see com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener#fireQuantityUpdated(long)
   */
  @Override
  public void fireQuantityUpdated(long quantity) {
    // The calculator's long quantity is narrowed to int for the size field.
    setTargetSizeField((int) quantity);
  }
  
  private void initSizeFieldPanels() {
    // Without create or modify permission, no manager is built and both size panels stay empty.
    if (TargetDetailPanel.canCreateOrModifyTarget()) {
      sizeFieldsManager = new TargetSizeFieldsManager();
      sizeFieldsManager.initNewTargetSizeField(sizeTextField, calculatorButton);
      
      // Create a label panel and a placeholder panel to house the target size label and entry fields.
      JComponent qtyLabel = sizeFieldsManager.getTargetQtyLabel();
      JComponent qtyComp = sizeFieldsManager.getTargetQtyComp();
      sizeLabelsPanel.setLayout(new FormLayout(
          "fill:default:grow",
          "default"));
      sizeLabelsPanel.add(qtyLabel, "1,1");
      sizeFieldsPanel.setLayout(new FormLayout(
          "fill:default:grow",
          "fill:default:grow"));
      sizeFieldsPanel.add(qtyComp, "1,1");
      
    }
  }
  
  /************************************************************************
   * Target Size Fields Manager
   * A JPanel displays one of the following, based on the selected target:
   *    NoTargetButton (if no target), TargetQtyButton (if target exists), newTargetSizeField (if end-of-list-sel).
   * Its components share one FormLayout cell: targetQtyButton, noTargetButton, newTargetSizePanel.
   ***/

  public class TargetSizeFieldsManager implements ActionListener {
    private JLabel targetQtyLabel = new JLabel(" ");
    private TargetQtyButton targetQtyButton = null;
    private NoTargetButton noTargetButton = null;
    private JPanel newTargetSizePanel = null;
    private JComponent newTargetSizeField = null;
    private JButton newTargetSizeCalculator = null;
    private JPanel targetQtyPanel = null;
        
    // set to non-null if there is a current target
    private NTarget target;
    private boolean isOverfill = false;
    private int overfillAmount = 0;

    // "Adjust Target Size" for Order Overfill
    private TargetOverfillPanel adjustTargetSizePanel = null;

    public TargetSizeFieldsManager() {
      adjustTargetSizePanel = new TargetOverfillPanel();
      
      targetQtyButton = new TargetQtyButton();
      noTargetButton = new NoTargetButton();
      newTargetSizePanel = new JPanel(new FormLayout("fill:default:grow,default", "fill:default:grow"));

      targetQtyButton.setVisible(true);
      noTargetButton.setVisible(false);
      newTargetSizePanel.setVisible(false);
      // All three components share cell 1,1 and only one is visible at a time. The width is the
      // widest of the three, so the cell keeps its size when the selection switches between them.
      targetQtyPanel = new JPanel(new FormLayout("fill:[50dlu,default]:grow", "fill:default:grow")) {  // force min width of 50dlu
        @Override
        public Dimension getPreferredSize() {
          Dimension pref = super.getPreferredSize();
          Dimension pref1 = targetQtyButton.getPreferredSize();
          Dimension pref2 = noTargetButton.getPreferredSize();
          Dimension pref3 = newTargetSizePanel.getPreferredSize();
          
          if (pref1.width > pref.width) {
            pref.width = pref1.width;
          }
          if (pref2.width > pref.width) {
            pref.width = pref2.width;
          }
          if (pref3.width > pref.width) {
            pref.width = pref3.width;
          }
          return pref;
        }
      };
      targetQtyPanel.add(targetQtyButton, "1,1");
      targetQtyPanel.add(noTargetButton, "1,1");
      targetQtyPanel.add(newTargetSizePanel, "1,1");

      // Runs before the action listener is added, so the initial state never fires it.
      // adjustTargetSizePanel must already exist because the state update uses it.
      setSelectedTarget(null);  // force default selection
      
      targetQtyButton.addActionListener(this);

      this.setFont(LAFSettings.getDefaultFont());  // fire initial font
      adjustTargetSizePanel.setOpaque(false);
      newTargetSizePanel.setOpaque(false);
      targetQtyPanel.setOpaque(true);
      
    }  // Target Size Fields Manager constructor

    /**
     * Target size label and component.
     */
    public JComponent getTargetQtyLabel() {
      return targetQtyLabel;
    }

    public JComponent getTargetQtyComp() {
      return targetQtyPanel;
    }

    /**
     * the label & buttons fonts 
     */
    public void setFont(Font font) {
      if (font instanceof FontUIResource) { 
        return;  // don't reset font
      } 
      targetQtyLabel.setFont(font);
      targetQtyButton.setFont(font);
      noTargetButton.setFont(font);
      if (newTargetSizeField != null) {
        newTargetSizeField.setFont(font);
        newTargetSizeCalculator.setFont(font);
      }
      if (adjustTargetSizePanel != null) {
        adjustTargetSizePanel.setFont(font);
      }
    }
    
    /**
     * Initialize the New Target End of list Input field.
     * @param newTargetSizeField New Target End of list Input field
     */
    void initNewTargetSizeField(JComponent newTargetSizeField, JButton qtyCalculator) {
      // Without create permission the size field stays null, and a missing target shows "No
      // Target".
      if (canCreateTarget()) {
        this.newTargetSizeField = newTargetSizeField;
        newTargetSizeCalculator = qtyCalculator;
        newTargetSizePanel.setVisible(false);
        newTargetSizePanel.add(this.newTargetSizeField, "1,1");
        newTargetSizePanel.add(newTargetSizeCalculator, "2,1");
      }
      // Re-evaluates the state because the constructor's null selection ran before a size field
      // existed.
      updateState();
    }
    
    /**
     * Return state of "Adjust Target Size" checkbox.
     */
    boolean isAdjustTargetSize() {
      boolean adjust = false;
      // False unless the checkbox option is enabled, a target is selected and the current order
      // overfills it.
      if (showAdjustTargetWithOrderCheckbox() && target != null && isOverfill) {
        adjust = adjustTargetSizePanel.isAdjustTargetSize();
      }
      return adjust;
    }
    
    /**
     * Update the controls to the current state.
     */
    void updateState() {
      setTargetUpdateState(target, true);
    }
    
    /**
     * Set the currently selected Target (may be null) to reflect the current state.
     * @param target currently selected Target (null if none selected)
     */
    void setSelectedTarget(NTarget target) {
      setTargetUpdateState(target, false);
    }

    private void updateLabel(String text) {
      targetQtyLabel.setText(text);
      targetQtyLabel.invalidate();
      if (targetQtyLabel.getParent() != null) {
        targetQtyLabel.getParent().revalidate();
      }
    }
    
    /**
     * @param target may be null
     * @param isUpdateStateOnly true if this is only a state update (ie., target has not changed)
     */
    private void setTargetUpdateState(NTarget target, boolean isUpdateStateOnly) {
      this.target = target;
      String label = "Target";
      
      // Clear the button and overfill state first. A null target, or no parent panel, then leaves
      // zero quantities rather than the previous target's values.
      targetQtyButton.setTargetValues(target, 0, 0, 0, false);
      isOverfill = false;
      overfillAmount = 0;
      
      if (target == null) {
        targetQtyButton.setText(" ");
        targetQtyButton.setVisible(false);
        // "New Target" is offered only when a size field was installed by initNewTargetSizeField.
        // Otherwise the "No Target" button is shown.
        if (!isNoTarget() && newTargetSizeField != null) {
          label = "New Target";
          newTargetSizePanel.setVisible(true);
          noTargetButton.setVisible(false);
        }
        else {
          label = "Target";
          noTargetButton.setVisible(true);
          if (newTargetSizeField != null) {
            newTargetSizePanel.setVisible(false);
          }
        }
      }
      else {
        int origSize = target.getTargetQuantity();
        int leaves = target.getLeavesQuantity();

        targetQtyButton.setVisible(true);
        noTargetButton.setVisible(false);
        if (newTargetSizeField != null) {
          newTargetSizePanel.setVisible(false);
        }
        
        label = "Tgt Leaves";
        
        // Check if order overfills Target based on current order qty
        if (parentTargetPluginPanel != null) {
          // The order overfills the target when its size does not match the list criteria. The
          // overfill amount is then taken from the parent panel.
          if (parentTargetPluginPanel.orderSizeMatchesListCriteria(target)) {
            targetQtyButton.setTargetValues(target, origSize, leaves, 0, false);
          }
          else {
            isOverfill = true;
            overfillAmount = (int) parentTargetPluginPanel.getTargetOverfilledAmount(target);
            boolean isAdjustTargetSize = adjustTargetSizePanel.isAdjustTargetSize();
            targetQtyButton.setTargetValues(target, origSize, leaves, overfillAmount, isAdjustTargetSize);
          }
        }
      }
      
      // Runs after the button is set, so the warning and checkbox reflect this call's overfill
      // amount. It is 0 unless an overfill was found above.
      adjustTargetSizePanel.setTargetUpdateState(target, isUpdateStateOnly, overfillAmount);
      updateLabel(label);
    }

    // ActionListener impl
    public void actionPerformed(ActionEvent e) {
      // Clicking the quantity button toggles the adjust checkbox, but only while an overfilled
      // target is shown.
      if (e.getSource() == targetQtyButton && targetQtyButton.isVisible() &&
          target != null && isOverfill) {
        // toggle overfill checkbox
        adjustTargetSizePanel.toggleCheckBox();
      }
    }

    /************************************************
     * The "No Target" Button
     ***/
    private class NoTargetButton extends NColoredButton {
      NoTargetButton() {
        setHorizontalAlignment(SwingConstants.CENTER);
        setHorizontalTextPosition(SwingConstants.CENTER);
        setFocusable(false);
        setText("No Target");
      }  // NoTargetButton constructor
    }
    
    /************************************************
     * The Target Qty Button
     ***/

    private class TargetQtyButton extends NColoredButton {
      Icon overfillIconBlack = null;
      Icon overfillIconWhite = null;
      private Map<?, ?> desktopFontHints;
      private Font smallFont = null;

      // Overfill Target display (original qty and overfill amt painted on the right) 
      private long targetOriginalQty = 0;                 
      private long targetLeavesQty = 0;
      private long targetOverfillQty = 0;                 
      private boolean isAdjustTargetSize = false;
      Insets borderInsets = new Insets(0, 0, 0, 0);
      
      TargetQtyButton() {
        Toolkit tk = Toolkit.getDefaultToolkit();
        // The desktop text hints make the custom-drawn quantities render like the platform's text.
        // They may be absent, and painting then skips them.
        desktopFontHints = (Map<?, ?>) tk.getDesktopProperty("awt.font.desktophints");
        setHorizontalAlignment(SwingConstants.LEFT);
        setHorizontalTextPosition(SwingConstants.LEFT);
        setIconTextGap(ScaleUtil.deriveSize(1)); // leave a little space for the icon
        setFocusable(false);
        try {
          overfillIconBlack = ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/gcleardefault.svg", ScaleUtil.deriveSize(10), Color.BLACK, true);
          overfillIconWhite = ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/gcleardefault.svg", ScaleUtil.deriveSize(10), Color.WHITE, true);
        }
        catch (Exception ex) {
          overfillIconBlack = null;
          overfillIconWhite = null;
        }
      }  // TargetQtyButton constructor
      
      /**
       * @param target may be null
       */
      public void setTargetValues(NTarget target, long origQty, long leaves, long overfill, boolean isAdjustTargetSize) {
        targetOriginalQty = origQty;
        targetLeavesQty = leaves;
        targetOverfillQty = overfill;
        this.isAdjustTargetSize = isAdjustTargetSize;
        
        boolean isTargetOverfilled = (overfill > 0);
        Color bg = TargetPluginColorRenderer.getTargetBgColor(target);
        Color fg = TargetPluginColorRenderer.getTargetFgColor(target);
        String text = NumberFormatUtil.roundLongTo(leaves);
        Icon icon = null;

        // Overfill of 0 or less is treated as no overfill. With adjusting on, the text is leaves
        // plus overfill, e.g. 1000 + 200 = 1200. With it off, the button uses the too-small
        // colours and the overfill icon.
        if (isTargetOverfilled) {
          if (isAdjustTargetSize) {
            // show full size
            text = NumberFormatUtil.roundLongTo(leaves + overfill);
          }
          else {
            // show colored small target
            bg = TargetPluginColorRenderer.getTargetTooSmallBgColor(target);
            fg = TargetPluginColorRenderer.getTargetTooSmallFgColor(target);
            icon = (getLuminosity(fg) < 127) ? overfillIconBlack : overfillIconWhite;
          }
        }
        
        super.setText(text);
        super.setIcon(icon);
        super.setBackground(bg);
        super.setForeground(fg);
      }  // setTargetValues
      
      /**
       * Return the luminocity of the color (0-255).  Use as high-brightness (127-255); low-brightness (< 127)
       */
      private int getLuminosity(Color inColor) {
        return getLuminosity(inColor.getRed(), inColor.getGreen(), inColor.getBlue());
      }
      private int getLuminosity(int r, int g, int b) {
        // The weights 3, 4 and 1 sum to 8, so shifting by 3 keeps the result within 0-255. White
        // gives 2040 >> 3 = 255. Pure red gives 765 >> 3 = 95, which is below 127, so the black
        // icon is used.
        return (3 * r + 4 * g + b) >> 3;
      }

      /**
       * set the button font
       */
      @Override
      public void setFont(Font font) {
        // The small font is 70% of the size, truncated: a 12pt font gives 8.4, cut to 8pt.
        int small = (int) (font.getSize() * 0.7);
        smallFont = font.deriveFont((float) small);
        super.setFont(font);
      }

      /**
       * Paint the button, then the original target size (and, when adjusting,
       * the overfill amount below it) in the small font, right justified.
       */
      @Override
      public void paint(Graphics g) {
        // The normal button text and icon are painted first, and the quantities are drawn over
        // them in the small font.
        super.paint(g);

        // paint custom (to align quantities to right)
        if (desktopFontHints != null) {
          ((Graphics2D) g).addRenderingHints(desktopFontHints);
        }
        g.setColor(getForeground());
        if (smallFont != null) {
          g.setFont(smallFont);
        }
        FontMetrics fm = getFontMetrics(smallFont);
        getBorderInsets(borderInsets);

        int w = getWidth();
        int h = getHeight();
        String origQtyStr = NumberFormatUtil.roundLongTo(targetOriginalQty);
        // When adjusting, the overfill "+n" sits on the bottom baseline and the original size is
        // one ascent above it. Otherwise only the original size is drawn at the bottom.
        if (targetOverfillQty > 0 && isAdjustTargetSize) {
          // paint order overfill amount (bottom)
          String overfillStr = "+" + NumberFormatUtil.roundLongTo(targetOverfillQty);
          int strW = fm.stringWidth(overfillStr);
          int x = w - strW - borderInsets.right;
          // The baseline is one pixel above the bottom border inset, and text is right-aligned
          // inside the right inset.
          int y = h - borderInsets.bottom - 1;
          g.drawString(overfillStr, x, y);
        
          // paint original target size in upper right corner (above overfill)
          strW = fm.stringWidth(origQtyStr);
          x = w - strW - borderInsets.right;
          y -= fm.getAscent();
          g.drawString(origQtyStr, x, y);
        }
        else {
          // paint in lower right corner
          int strW = fm.stringWidth(origQtyStr);
          int x = w - strW - borderInsets.right;
          int y = h - borderInsets.bottom - 1;
          g.drawString(origQtyStr, x, y);
        }
      }
    }
    
    /************************************************
     * The Order Overfill Panel
     ***/
    private class TargetOverfillPanel extends JPanel implements ExcludeAutoFont {
      private Border normalBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);
      private Border overfillBorder = BorderFactory.createLineBorder(Color.CYAN);
      private JPanel innerPanel = null;
      private JCheckBox adjustTargetCheckBox = new JCheckBox("Adjust Target Size for Order", false);
      private JLabel warningLabel = new JLabel();
      private Color warnBg = Color.ORANGE;
      private boolean disableTargetModify = false;
      
      TargetOverfillPanel() {
        initComponents();
        adjustTargetCheckBox.addActionListener(e -> updateState());
      }
      
      /**
       * set the panel & checkbox font
       */
      @Override
      public void setFont(Font font) {
        super.setFont(font);
        // Look-and-feel fonts arrive as FontUIResource, including from the JPanel constructor
        // before the fields below are assigned. Returning early keeps the app font and avoids
        // touching those fields too early.
        if (font instanceof FontUIResource) { 
          return;  // don't reset font
        } 
        adjustTargetCheckBox.setFont(font);
        warningLabel.setFont(font);
      }

      /**
       * Toggle the Adjust Target Checkbox
       */
      public void toggleCheckBox() {
        if (showAdjustTargetWithOrderCheckbox() && adjustTargetCheckBox.isShowing()) {
          // doClick fires the checkbox's action listener, which calls the manager's updateState().
          // That repaints the quantity button with the new adjust choice.
          adjustTargetCheckBox.doClick();
        }
      }
      
      /**
       * Return state of the Adjust Target Checkbox.
       */
      public boolean isAdjustTargetSize() {
        if (showAdjustTargetWithOrderCheckbox()) {
          // A hidden checkbox reports false even if selected. It is hidden with no overfill or
          // when target modification is disabled.
          return adjustTargetCheckBox.isShowing() && adjustTargetCheckBox.isSelected();
        }
        else {
          return false;
        }
      }
      
      /**
       * Create the Adjust Targt Size Panel contents
       */
      private void initComponents() {
        try {
          Icon warnIcon = ImageUtil.loadSVGIcon("/com/rentazo/fa/resources/images/SVG/warning001.svg", ScaleUtil.deriveSize(12));
          warningLabel.setIcon(warnIcon);
          warningLabel.setIconTextGap(ScaleUtil.deriveSize(2));
        }
        catch (Exception e) {       
        }
        NSwingUtils.setOpaque(warningLabel, true);
        adjustTargetCheckBox.setVisible(false);
        int spacing = ScaleUtil.deriveSize(10);
        NSwingUtils.setMargin(adjustTargetCheckBox, new Insets(0, 0, 0, spacing));
        innerPanel = new JPanel(new FormLayout("2dlu, default, 0dlu, default", "fill:default:grow"));
        innerPanel.add(adjustTargetCheckBox, cell.xy(2, 1));
        innerPanel.add(warningLabel, cell.xy(4, 1, "f,f"));
        setLayout(new FormLayout("left:default, 0px:grow", "fill:default:grow"));
        add(innerPanel, cell.xy(1, 1));
        
        setTargetUpdateState(null, false, 0);
      }
      
      @Override
      public Dimension getPreferredSize() {
        Dimension pref = super.getPreferredSize();
        Dimension pref2 = adjustTargetCheckBox.getPreferredSize();
        // Reserves the checkbox height plus the 1-pixel top and bottom border even while the
        // checkbox is hidden. The panel then does not grow when the overfill warning appears.
        if (pref.height < pref2.height + 2) {
          pref.height = pref2.height + 2;
        }
        return pref;
      }
      
      /**
       * @param target may be null
       * @param isUpdateStateOnly true if this is only a state update (ie., target has not changed)
       */
      public void setTargetUpdateState(NTarget target, boolean isUpdateStateOnly, int overfillQty) {
        innerPanel.setBackground(getPanelColor());
        // Recomputed on every call: modification is disabled only when the target message's
        // boolean field 1614 is present and true.
        disableTargetModify = false;
        if (target != null) {
          OEMessage targetMessage = target.getOEMessage();
          if (targetMessage != null) {
            Boolean disableModify = targetMessage.getBooleanValue(1614);
            if (disableModify != null && disableModify) {
              disableTargetModify = true;
            }
          }
        }
        // The border and warning colour follow the target's too-small colour. They are recomputed
        // only when the target changes and kept across state updates.
        if (!isUpdateStateOnly && target != null) {
          // initialize when target changes
          Color overfillColor = TargetPluginColorRenderer.getTargetTooSmallBgColor(target);
          overfillBorder = BorderFactory.createLineBorder(overfillColor);
          warnBg = LAFTheme.blendColor(LAFSettings.getPanelBgColor(), overfillColor, 0.8, 0.2);
          warningLabel.setBackground(warnBg);
        }
        // A reset happens on a target change, with no target, or when there is no overfill. Only a
        // pure state update with a positive overfill keeps the checkbox selection the user made.
        boolean reset = !isUpdateStateOnly || target == null || overfillQty <= 0;
        if (reset) {
          warningLabel.setVisible(false);
          warningLabel.setText(" ");
          adjustTargetCheckBox.setSelected(isAdjustTargetDefaultChecked());
          adjustTargetCheckBox.setVisible(false);
          innerPanel.setBorder(normalBorder);
          innerPanel.setBackground(getPanelColor());
        }
        if (overfillQty > 0) {
          // The amount is not grouped, e.g. "Order overfills Target by 1500 ".
          warningLabel.setText("Order overfills Target by " + Integer.toString(overfillQty) + " ");
          warningLabel.setVisible(true);
          if (showAdjustTargetWithOrderCheckbox() && !disableTargetModify) {
            adjustTargetCheckBox.setVisible(true);
            // The default selection is re-applied only when the target changed, so a refresh does
            // not undo the user's click.
            if (!isUpdateStateOnly) {
              adjustTargetCheckBox.setSelected(isAdjustTargetDefaultChecked());
            }
          }
          innerPanel.setBorder(overfillBorder);
          innerPanel.setBackground(warnBg);
        }
      }  // setTargetUpdateState
    }
  }  // TargetSizeFieldsManager
  
  private boolean isAdjustTargetDefaultChecked() {
    boolean checked = false;    
    if (showAdjustTargetWithOrderCheckbox()) {
      // The saved default applies only when the checkbox option is shown, and it is true if never
      // set.
      OrderEntryDefaults defaults = OESettingsData.getDefaults();
      checked = defaults.getBooleanProperty(null, "tms.updateTargetQTYPriceOrRefID", true);
    }
    return checked;
  }
  
  /**
   * @return true if Target Plugin feature is enabled
   */
  private static boolean hasTargetPlugin() {
    return TargetPlugin.isFeatureEnabled();
  }
  
}
