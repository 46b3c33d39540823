package com.rentazo.fa.view.oe.options;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOptionOpenClosed;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldRestrictions;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.HeldCheckBox;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oc.OCDataStateModel;
import com.rentazo.fa.view.oe.CommodityRiskField;
import com.rentazo.fa.view.oe.ComplianceOverrideCheckBox;
import com.rentazo.fa.view.oe.CreateTargetTicket;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OETermComboBox;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OrderMktValueFields;
import com.rentazo.fa.view.oe.OrderTypeComboBox;
import com.rentazo.fa.view.oe.SpecialHandlingInstructions;
import com.rentazo.fa.view.oe.SubAccountComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.util.OEMessageUtil;
import com.rentazo.util.Util;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class OptionsTicket extends OEView
    implements SymbolTextFieldChangedListener, OKButtonNotifier, HasExampleImportTemplate {

  private final OESymbolTextField symbolField = new OESymbolTextField();

  private final JRadioButton buyRadio = new JRadioButton(OptionsStrings.BUY_LABEL2, true);

  private final JRadioButton sellRadio = new JRadioButton(OptionsStrings.SELL_LABEL2);

  private final List<JButton> tradeTypeButtons = new ArrayList<>();

  private final TradeTypeButton buyButton = new TradeTypeButton(OptionsStrings.BUY_LABEL);

  private final TradeTypeButton sellButton = new TradeTypeButton(OptionsStrings.SELL_LABEL);

  final QuickTradeComboBox sidePositionCombo;

  private final JComboBox expMonthCombo;

  private final NJComboBox strikePriceCombo;

  private final JComboBox equityPosCombo;

  private final JComboBox positionCombo;

  private final NeoDestinationComboBox destinationCombo;

  private final AlgoStrategyComboBox exDestCombo;

  private final OETermComboBox expireCombo;

  private final OrderTypeComboBox orderTypeCombo;

  private final JComboBox fillCombo;

  protected final SpinnerSkin.StyledSizeSpinner sizeField;

  protected final SpinnerSkin.StyledPriceSpinner limitPriceField;

  protected final SpinnerSkin.StyledPriceSpinner limitPriceFieldBuy;

  protected final SpinnerSkin.StyledPriceSpinner limitPriceFieldSell;

  protected final SpinnerSkin.StyledPriceSpinner stopPriceField;

  protected final JCheckBox displaySizeCheckBox;

  protected final SpinnerSkin.StyledSizeSpinner displaySizeField;

  protected SpecialHandlingInstructions specialHandlingInstructions;

  protected final ComplianceOverrideCheckBox complianceOverrideCheckBox;

  protected final CommodityRiskField comdtyRiskCombo;

  private HeldCheckBox jcbHeld;

  private final OrderMktValueFields orderMktValueFields;

  private final CreateTargetTicket createTargetField;

  protected final JTextField memoTextField;

  protected final JTextField customText1;

  protected final JTextField customText2;

  protected final JTextField customText3;

  protected final SubAccountComboBox subAccountCombo;

  private SymbolData subscribedOptionSymbolData;

  private OCDataStateModel ocDataModel;

  private OEMessage resendOrderMessage;

  private boolean wasResend;

  /**
   * Resets the ticket to an empty state. notifyOKButton runs last so it sees every field already
   * reset.
   */
  private void clearAllFields() {
    // this call will clear current option chain view
    ocDataModel.clearAll(true);

    symbolField.setText("");

    strikePriceCombo.removeAllItems();

    expMonthCombo.removeAllItems();

    // Display size is cleared to null, while order size is reset to zero.
    displaySizeField.setValue((Double) null);

    sizeField.setValue(Double.valueOf(0.0));

    limitPriceField.setPrice(0.0);

    limitPriceFieldBuy.setPrice(0.0);

    limitPriceFieldSell.setPrice(0.0);

    stopPriceField.setPrice(0.0);

    updatePriceButtons(null);

    destinationCombo.setSelectedItem(OrderEntryStrings.NONE_STRING);

    customText1.setText(null);
    customText2.setText(null);
    customText3.setText(null);
    memoTextField.setText(null);

    // Index -1 leaves no sub-account selected.
    subAccountCombo.setSelectedIndex(-1);

    createTargetField.clearTicketField();

    complianceOverrideCheckBox.setSelected(false);

    comdtyRiskCombo.setDefaultValue();

    sidePositionCombo.updateSelectedState();

    jcbHeld.setHeld(false);

    updateSpecialHandlingInstructions(null, true);

    switchOptionSymbol((String) null);

    // plugin action events 1 and 11
    notifyPlugins(this, new AutoPluginActionEvent(this, 1, null));
    notifyPlugins(
        this,
        new AutoPluginActionEvent(this, 11, null));

    notifyOKButton();
  }

  /**
   * Resets only destination and prices after a symbol subscription error, leaving symbol, size and
   * account fields in place. The destination combo is given the symbol before NONE is selected.
   */
  private void clearSymbolSubscribeErrorFields(SymbolData sd) {
    destinationCombo.setSymbol(sd);

    destinationCombo.setSelectedItem(OrderEntryStrings.NONE_STRING);

    limitPriceField.setPrice(0.0);

    limitPriceFieldBuy.setPrice(0.0);

    limitPriceFieldSell.setPrice(0.0);

    stopPriceField.setPrice(0.0);

    updatePriceButtons(null);

    notifyPlugins(this, new AutoPluginActionEvent(this, 1, sd));
    notifyPlugins(
        this, new AutoPluginActionEvent(this, 11, sd));

    notifyOKButton();
  }

  /**
   * Trade types 1 and 99 take the buy button colour and 2, 3 and 6 the sell colour; any other type
   * is light gray.
   */
  private Color getTradeTypeColor(int tradeType) {
    Color color = Color.LIGHT_GRAY;

    switch (tradeType) {
      case 1:
      case 99:
        color = buyButton.getBackground();
        break;
      case 2:
      case 3:
      case 6:
        color = sellButton.getBackground();
        break;
      default:
        break;
    }
    return color;
  }

  protected class PriceButton extends NColoredButton {
    String priceString = null;
    double price = 0.0;

    public PriceButton(String s) {
      super(s);
      setPaintDisabledGray(true);
      setUseMargins(false);
    }

    /**
     * The field keeps the string as given, which may be null or empty, and the listener checks
     * that before copying. Only the label falls back to a single space.
     */
    public void setPrice(double price, String priceString) {
      this.price = price;
      this.priceString = priceString;
      if (Util.isEmpty(priceString)) {
        priceString = " ";
      }
      super.setText(priceString);
    }

    public double getPrice() {
      return price;
    }

    public String getPriceString() {
      return priceString;
    }

    @Override
    public Dimension getPreferredSize() {
      Dimension pref = super.getPreferredSize();
      FontMetrics fm = getFontMetrics(getFont());
      // The width is reserved for "99,999.99" plus 6 pixels, so the button does not resize as
      // prices change.
      int w = fm.stringWidth("99,999.99");
      if (pref.width < w + 6) {
        pref.width = w + 6;
      }
      return pref;
    }

    @Override
    public Dimension getMinimumSize() {
      // The minimum equals the preferred size, so layouts never shrink the button below the
      // reserved width.
      return getPreferredSize();
    }
  }

  /**
   * Every price spinner takes the current option's symbol data, so all price fields follow the
   * same symbol.
   */
  private void setPriceIncrementsPriceBase() {
    SymbolData symbolData = getCurrentOptionSymbolData();
    limitPriceField.setSymbolData(symbolData);
    limitPriceFieldBuy.setSymbolData(symbolData);
    limitPriceFieldSell.setSymbolData(symbolData);
    stopPriceField.setSymbolData(symbolData);
    updateConfirmLabel();
  }

  /**
   * Clicking a price button copies its price into the limit or stop field for the selected order
   * type. With no order type selected, the price goes to the limit fields.
   */
  private class PriceButtonActionListener implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
      Object comp = e.getSource();
      if (comp instanceof PriceButton) {
        boolean isStop = false;
        boolean isLimit = false;
        OEFieldOrderType orderTypeField = (OEFieldOrderType) orderTypeCombo.getSelectedItem();
        if (orderTypeField != null) {
          isStop = isStopPrice();
          isLimit = isLimitPrice();
          // A market order is switched to LMT, when that type is supported, so the clicked price
          // becomes a limit.
          if (isMarketPrice() && supportsOrderType(1)) {
            orderTypeCombo.setSelectedItem("LMT");
            isLimit = true;
          }
        } else {
          isLimit = true;
        }

        PriceButton priceButton = (PriceButton) comp;
        String priceStr = priceButton.getPriceString();
        if (Util.isNotEmpty(priceStr)) {

          if (isLimit) {
            // All three limit fields receive the price, so whichever one the layout uses holds it.
            limitPriceField.setValue(priceStr);
            limitPriceFieldBuy.setValue(priceStr);
            limitPriceFieldSell.setValue(priceStr);
          } else if (isStop) {
            stopPriceField.setValue(priceStr);
          }

          /*
           * Move focus to the price field that was set and select its text.
           */
          if (isLimit) {
            if (isLimitPriceFieldUsed()) {
              if (limitPriceField.isLimitPriceFieldEnabled()) {
                limitPriceField.requestFocusInWindow();
                limitPriceField.selectAll();
              }
            } else if (isBuyLimitPriceFieldUsed() && limitPriceFieldBuy.isEnabled()) {
              limitPriceFieldBuy.requestFocusInWindow();
              limitPriceFieldBuy.selectAll();
            } else if (isSellLimitPriceFieldUsed() && limitPriceFieldSell.isEnabled()) {
              limitPriceFieldSell.requestFocusInWindow();
              limitPriceFieldSell.selectAll();
            }
          } else if (isStop && stopPriceField.isEnabled()) {
            stopPriceField.requestFocus();
            stopPriceField.selectAll();
          }
        }
      }
    }
  }

  private class TradeTypeButton extends NColoredButton {
    private boolean isCreateTargetMode = false;
    private boolean enabledForTarget = true;

    public TradeTypeButton(String text) {
      super(text);
      setPaintDisabledGray(true);
    }

    public boolean isEnabledForTarget() {
      return enabledForTarget;
    }

    public void setEnabledForTarget(boolean enabledForTarget) {
      this.enabledForTarget = enabledForTarget;
    }

    public boolean isCreateTargetMode() {
      return isCreateTargetMode;
    }

    public void setCreateTargetMode(boolean isCreateTargetMode) {
      this.isCreateTargetMode = isCreateTargetMode;
    }

    /**
     * The normal enabled flag is ignored. In create-target mode the button always reports enabled;
     * otherwise enabledForTarget alone decides.
     */
    @Override
    public boolean isEnabled() {
      if (isCreateTargetMode()) {
        return true;
      } else {
        return isEnabledForTarget();
      }
    }

    /**
     * Each button asks the others for their plain Swing preferred size rather than
     * getPreferredSize, since calling the override on a sibling would make the two buttons call
     * each other without end.
     */
    @Override
    public Dimension getPreferredSize() {
      Dimension pref = getSuperPreferredSize();
      for (JButton button : tradeTypeButtons) {
        if ((button != this) && (button instanceof TradeTypeButton)) {
          Dimension dim = ((TradeTypeButton) button).getSuperPreferredSize();
          if (dim.width > pref.width) {
            pref.width = dim.width;
          }
        }
      }
      // 50 pixels is the minimum width, even when every label is shorter.
      if (pref.width < 50) {
        pref.width = 50;
      }
      return pref;
    }

    public Dimension getSuperPreferredSize() {
      return super.getPreferredSize();
    }
  }

  /**
   * handleLoadResendOrderMessage clears resendOrderMessage when it runs, so the message is stored
   * both before and after the symbol text changes. A null symbol leaves the ticket cleared, with
   * nothing pending and wasResend unchanged.
   */
  @Override
  public void resendOrderMessage(OEMessage message) {
    setLinked(0, true);
    setSymbolText("");
    String symbol = message.getSymbol();
    if (symbol != null) {
      resendOrderMessage = message;
      SymbologyInfo symbologyInfo = new SymbologyInfo(symbol);
      setSymbolText(symbologyInfo.getDisplayString() + ",O");
      resendOrderMessage = message;
      wasResend = true;
    }
  }

  // Loads the pending resend message into the ticket fields.
  private void handleLoadResendOrderMessage() {
    OEMessage message = resendOrderMessage;
    resendOrderMessage = null;
    if (message == null) {
      return;
    }

    OEField field = message.findField(60);
    if (field instanceof OEFieldLong) {
      int accountNum = ((OEFieldLong) field).getInteger();
      OEMessageAccount account = OEServerConnection.getAccountCollection().getAccount(accountNum);
      setAccount(account);
      // An exception here, for example from an account number that the collection does not hold,
      // is printed and loading goes on with the remaining fields.
      try {
        setAccount(account.getAccountName());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    field = message.findField(376);
    if (field instanceof OEFieldOptionOpenClosed) {
      if (((OEFieldOptionOpenClosed) field).isClose()) {
        positionCombo.setSelectedItem(OptionsStrings.CLOSE_LABEL);
      } else {
        positionCombo.setSelectedItem(OptionsStrings.OPEN_LABEL);
      }
    }

    field = message.findField(42);
    if (field instanceof OEFieldString) {
      String fieldValue = ((OEFieldString) field).getString();
      destinationCombo.setSelectedItem(fieldValue);
    }

    // A missing field 106 clears the selection, while a field of another type leaves the current
    // selection unchanged.
    field = message.findField(106);
    if (field instanceof OEFieldString) {
      String fieldValue = ((OEFieldString) field).getString();
      exDestCombo.setSelectedItem(fieldValue);
    } else if (field == null) {
      exDestCombo.setSelectedItem(null);
    }

    field = message.findField(31);
    if (field instanceof OEFieldTerm) {
      String fieldValue = ((OEFieldTerm) field).toString();
      expireCombo.setSelectedItem(fieldValue);
    }

    field = message.findField(395);

    if (field instanceof OEFieldLong) {
      int fieldValue = ((OEFieldLong) field).getInteger();
      String fieldStr = OptionsStrings.COVER_FULL_LABEL;
      // Only the value 1 selects the uncovered label; any other value selects covered.
      if (fieldValue == 1) fieldStr = OptionsStrings.UNCOVER_FULL_LABEL;
      equityPosCombo.setSelectedItem(fieldStr);
    }

    int orderType = 0;
    field = message.findField(27);
    if (field instanceof OEFieldOrderType) {
      orderType = ((OEFieldOrderType) field).getInteger();
      String fieldValue = ((OEFieldOrderType) field).getDisplayString();
      orderTypeCombo.setSelectedItem(fieldValue);

      // MKT, MOC and MOO orders leave the single limit field disabled.
      if (fieldValue.equals("MKT") || fieldValue.equals("MOC") || fieldValue.equals("MOO")) {
        limitPriceField.setLimitPriceFieldEnabled(false);
      }
    }

    field = message.findField(61);
    if (field instanceof OEFieldDouble) {
      double price = ((OEFieldDouble) field).getDouble();
      limitPriceField.setPrice(price);
      limitPriceFieldBuy.setPrice(price);
      limitPriceFieldSell.setPrice(price);
      // orderType stays 0 when the message has no field 27, so a message without an order type
      // counts as a market type here.
      boolean isMarketType =
          (orderType == 0)
              || (orderType == 4)
              || (orderType == 255);
      // The price from field 61 is written first; order type 2, or disabled market data with a
      // market type, then replaces it with the market setting.
      if ((orderType == 2)
          || (UserData.getMasterUser().isMarketDataDisabled() && isMarketType)) {
        limitPriceField.setToMarketPrice();
        limitPriceFieldBuy.setToMarketPrice();
        limitPriceFieldSell.setToMarketPrice();
      }
    }

    field = message.findField(63);
    if (field instanceof OEFieldDouble) {
      double price = ((OEFieldDouble) field).getDouble();
      // The stop price also sets the spinner's default increment.
      stopPriceField.setDefaultIncrement(price);

      if (UserData.getMasterUser().isMarketDataDisabled()
          && ((orderType == 0)
              || (orderType == 4))) {
        stopPriceField.setToMarketPrice();
      } else {
        stopPriceField.setPrice(price);
      }
    }

    // Type 2 leaves only the stop price usable, while type 3 enables the stop price and keeps the
    // limit fields as they are.
    if (orderType == 2) {
      stopPriceField.setEnabled(true);
      limitPriceField.setLimitPriceFieldEnabled(false);
      limitPriceFieldBuy.setEnabled(false);
      limitPriceFieldSell.setEnabled(false);
    }

    if (orderType == 3) {
      stopPriceField.setEnabled(true);
    }

    field = message.findField(30);
    if (field instanceof OEFieldRestrictions) {
      fillCombo.setSelectedItem(((OEFieldRestrictions) field).getDisplayString());
    }

    field = message.findField(22);
    // Field 24638 is read only when field 22 is absent.
    if (field == null) field = message.findField(24638);
    if (field instanceof OEFieldLong) {
      int originalSize = ((OEFieldLong) field).getInteger();
      sizeField.setDefaultSize(originalSize);
    }

    loadAlgoFieldsFromMessage(message);

    if (OEMessageUtil.isBuy(message)) {
      buyRadio.setSelected(true);
    } else {
      sellRadio.setSelected(true);
    }
    updateBuySellButton();

    field = message.findField(892);
    // Held is set only for value 1 with feature 74 enabled; every other case clears it, so no
    // earlier held state carries over.
    if (field instanceof OEFieldLong) {
      if ((((OEFieldLong) field).getInteger() == 1)
          && UserData.getMasterUser().isFeatureEnabled(74)) {
        jcbHeld.setHeld(true);
      } else {
        jcbHeld.setHeld(false);
      }
    } else {
      jcbHeld.setHeld(false);
    }

    field = message.findField(105);
    if (field instanceof OEFieldLong) {
      displaySizeField.setValue(Double.valueOf(((OEFieldLong) field).getInteger()));
      displaySizeCheckBox.setSelected(true);
    } else {
      displaySizeCheckBox.setSelected(false);
      displaySizeField.setValue((Double) null);
    }
    // The display size is recalculated only when the message carried field 105.
    if (displaySizeCheckBox.isSelected()) {
      updateDisplaySize(getSelectedDestination(), getSelectedOrderType(), false);
    }

    field = message.findField(713);
    if (field instanceof OEFieldString) {
      String instruction = ((OEFieldString) field).getString();
      specialHandlingInstructions.setInstructions(instruction);
    } else {
      specialHandlingInstructions.setInstructions(null);
    }

    // The sub-account is reset first, so a message without field 1327 leaves no sub-account
    // selected.
    subAccountCombo.setSelectedIndex(-1);
    field = message.findField(1327);
    if (field instanceof OEFieldString) {
      subAccountCombo.loadFromMessage(message);
    }

    setCustomTextFromOEField(customText1, message.findField(1318));
    setCustomTextFromOEField(customText2, message.findField(1319));
    setCustomTextFromOEField(customText3, message.findField(1563));

    // The memo is cleared first so an empty or absent memo does not leave older text. Caret 0
    // shows the start of a long memo.
    memoTextField.setText(null);
    field = message.findField(883);
    if (field instanceof OEFieldString) {
      String memo = field.getDataAsString();
      if (Util.isNotEmpty(memo)) {
        memoTextField.setText(memo);
        memoTextField.setCaretPosition(0);
      }
    }

    comdtyRiskCombo.loadFromMessage(message, false);

    String refId = message.getReferenceID();
    // Editing the reference ID stays off unless the property is set.
    boolean refIDEditable =
        getDefaults().getBooleanProperty(null, "oe.key.refrence.id.allow.edit.cb", false);

    final OEToolBar toolbar = getToolBar();
    toolbar.setRefIDEnabled(true);
    toolbar.setRefID(refId);
    toolbar.setRefIDEditable(refIDEditable);

    requestInitialFocus();
  }

  protected void updateSpecialHandlingInstructions(
      OEFieldDestination destination, boolean clearFields) {
    if (specialHandlingInstructions != null) {
      if (clearFields) {
        specialHandlingInstructions.clear();
      }
      boolean wasVisible = isVisible();
      // The instructions are hidden whenever the layout does not use the field, and are updated
      // for the destination only when shown.
      if (!isLayoutFieldUsed("field.special.instructions")) {
        specialHandlingInstructions.setVisible(false);
      } else {
        specialHandlingInstructions.setVisible(true);
        specialHandlingInstructions.updateState(destination, false, null);
        if (isUrgencySupported()) {
          checkUrgencySpecialInstructions(specialHandlingInstructions);
        }
      }
      if (wasVisible != isVisible()) {
        packVertically();
      }
    }
  }

  @Override
  public void tradingCurrencyChanged(Currency tradingCurrency) {
    if (orderMktValueFields != null) {
      orderMktValueFields.setTradingCurrency(tradingCurrency);
    }
  }

  private class SymbolDescField extends JLabel {
    JTextField dummyField = new JTextField(" ");

    SymbolDescField() {
      dummyField.setColumns(15);
      setHorizontalAlignment(SwingConstants.LEADING);
      setVerticalAlignment(SwingConstants.CENTER);
      initColor();
    }

    @Override
    public void updateUI() {
      // The colour is reapplied after a look-and-feel change, since updateUI can reset the
      // foreground.
      super.updateUI();
      initColor();
    }

    public void initColor() {
      // This colour applies only when no look-and-feel theme is active.
      Color fg = new Color(0, 64, 128);
      LAFTheme theme = LookAndFeelUtil.getCurrentTheme();
      if (theme != null) {
        fg = theme.getReadOnlyLabelColor();
      }
      setForeground(fg);
    }

    @Override
    public void setText(String text) {
      // The tooltip mirrors the text so that a truncated description can still be read in full.
      super.setText(text);
      super.setToolTipText(text);
    }

    /**
     * The JLabel constructor can set the font before field initializers run, so dummyField may
     * still be null here.
     */
    @Override
    public void setFont(Font font) {
      super.setFont(font);
      if (dummyField != null) {
        dummyField.setFont(font);
      }
    }

    /**
     * The width comes from a 15-column text field, so the label lines up with text fields whatever
     * its text. The height stays the label's own.
     */
    @Override
    public Dimension getPreferredSize() {
      Dimension pref = super.getPreferredSize();
      Dimension textFieldPref = null;
      if (dummyField != null) {
        textFieldPref = dummyField.getPreferredSize();
      } else {
        textFieldPref = pref;
      }
      pref.width = textFieldPref.width;
      return pref;
    }

    @Override
    public Dimension getMinimumSize() {
      Dimension pref = getPreferredSize();
      // The minimum width is fixed at 40 pixels, so the layout may squeeze the label well below
      // its preferred width.
      pref.width = 40;
      return pref;
    }
  }

  @Override
  public SymbolData getOrderSymbolData() {
    return subscribedOptionSymbolData;
  }
}
