package com.rentazo.fa.view.oe.futures;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.HeldCheckBox;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.oe.CommodityRiskField;
import com.rentazo.fa.view.oe.ComplianceOverrideCheckBox;
import com.rentazo.fa.view.oe.CreateTargetTicket;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OEMMParentFrame;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OrderTypeComboBox;
import com.rentazo.fa.view.oe.SpecialHandlingInstructions;
import com.rentazo.fa.view.oe.SubAccountComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.customTicket.cm.NotionalValueField;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.Util;
import java.awt.Font;
import java.awt.Insets;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class FuturesTicket extends OEView implements OrderEntryConstants, SymbolTextFieldChangedListener, OKButtonNotifier,
        HasExampleImportTemplate, QuantityCalculatorListener, RESTExampleImportTemplate {

  protected OESymbolTextField symbolField = new OESymbolTextField();


  protected final OrderTypeComboBox orderTypeCombo = new OrderTypeComboBox(this);
  protected final NeoDestinationComboBox destinationCombo = new NeoDestinationComboBox(this);
  protected final FuturesTermComboBox expireCombo = new FuturesTermComboBox();

  protected final JTextField memoTextField = new JTextField();

  protected final SpinnerSkin.StyledPriceSpinner limitPriceField =
          SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
  protected final SpinnerSkin.StyledPriceSpinner buyLimitPriceField =
      SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
  protected final SpinnerSkin.StyledPriceSpinner sellLimitPriceField =
      SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);

  protected final SpinnerSkin.StyledINCASpinner displaySizeField =
          SpinnerSkin.createStyledINCASpinner(SpinnerSkin.Style.NORMAL, 6);

  protected final SpinnerSkin.StyledPriceSpinner stopPriceField =
      SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);

  protected final SizeLeavesComp sizeLeavesFields = new SizeLeavesComp();

  protected final PriceButton bidButton = new PriceButton("B", false);
  protected final PriceButton askButton = new PriceButton("A", false);
  private final PriceButton lastPriceButton = new PriceButton(" ", true);
  private final PriceButton bidPriceButton = new PriceButton(" ", true);
  private final PriceButton askPriceButton = new PriceButton(" ", true);


  // Radio buttons - exclusive set
  protected final JRadioButton buyRadio = new JRadioButton(BUY_STRING, true);
  protected final JRadioButton sellRadio = new JRadioButton(SELL_STRING);

  // A large Buy/Sell button that changes depending on the Trade Type in use.
  protected final NColoredButton buySellButton = new NColoredButton(BUY_STRING.toUpperCase()) {
    @Override
    public void setFont(Font font) {
      // Every font set on this button, including look-and-feel updates, is enlarged by half and
      // made bold; a 12-point font becomes 18-point bold.
      float newSize = (float) (font.getSize() * 1.5);
      Font newFont = font.deriveFont(font.getStyle() | Font.BOLD, newSize);
      super.setFont(newFont);
    }
  };

  // Buttons for switching between trade types
  protected final TradeTypeButton buyButton = new TradeTypeButton(BUY_STRING);
  protected final TradeTypeButton sellButton = new TradeTypeButton(SELL_STRING);

  // Toggle buttons linked to the buy and sell buttons
  protected TradeTypeToggleButton buyToggle = new TradeTypeToggleButton(OrderEntryStrings.BUY_BUTTON_STRING, 1, buyButton);
  protected TradeTypeToggleButton sellToggle = new TradeTypeToggleButton(OrderEntryStrings.SELL_BUTTON_STRING, 2, sellButton);

  // Button to send the order
  protected NColoredButton sendButton = new NColoredButton(OrderEntryStrings.SEND_BUTTON_STRING);

  // Checkbox for held orders
  protected final HeldCheckBox jcbHeld = new HeldCheckBox();

  // TextField for SpecialHandlingInstructions
  protected final SpecialHandlingInstructions specialHandlingInstructions = new SpecialHandlingInstructions();

  // CreateTargetTicket fields
  private final CreateTargetTicket createTargetField = new CreateTargetTicket(this);

  // Compliance Checkbox
  protected final ComplianceOverrideCheckBox complianceOverrideCheckBox = new ComplianceOverrideCheckBox();

  // CommodityRisk
  protected final CommodityRiskField comdtyRiskCombo = new CommodityRiskField();

  // Custom text fields
  protected final JTextField customText1 = new JTextField();
  protected final JTextField customText2 = new JTextField();
  protected final JTextField customText3 = new JTextField();

  // SubAccount Combo
  protected final SubAccountComboBox subAccountCombo = new SubAccountComboBox();

  protected NotionalValueField notionalValueField = new NotionalValueField(this);

  private NTarget cycledTarget = null;
  private boolean isChangeTicket = false;

  private int priceMultiplier = 1;

  /**
   * Expiry is left untouched when no destination is chosen. The target's expiry is selected only
   * if it matches an item in the combo by display string; otherwise the "oe.default.tif" default
   * is selected.
   */
  private void doTargetExpiresOverride(NTarget target) {
    if ((target != null) && (target.getOEMessage() != null)) {
      if (!isDestinationSelected()) {
        return;
      }
      boolean doSelectDefault = true;
      final OEMessage targetMessage = target.getOEMessage();
      String targetExpire = null;
      OEField expireField = targetMessage.findField(31);
      if (expireField != null) {
        targetExpire = expireField.getDisplayString();
      }
      if (targetExpire != null) {
        for (int i = 0; i < expireCombo.getItemCount(); i++) {
          if ((targetExpire.equals(expireCombo.getItemAt(i).toString()))) {
            doSelectDefault = false;
            // The GTD prompt is turned off while the combo is set from the target and turned back
            // on afterwards. This keeps selecting a GTD item from prompting for an end date the
            // target already carries.
            expireCombo.setEnablePromptIfGTD(false);
            expireCombo.setSelectedItem(targetExpire);
            OEFieldDateTime expireTime = null;
            OEField endField = targetMessage.findField(111);
            if (endField != null) {
              expireTime = new OEFieldDateTime(endField);
            }
            // The target's end time is applied only when the selected expiry is GTD.
            if ((expireTime != null) && (expireCombo.isGTD())) {
              expireCombo.setGTDEndDate(expireTime);
            }
            expireCombo.setEnablePromptIfGTD(true);
            break;
          }
        }
      }

      if (doSelectDefault) {
        expireCombo.setSelectedItem(CustomDefaultsUtil.getStringProperty(
            this.getSymbolData(), getDefaults(),
            getFuturesSetID(), "oe.default.tif"));
      }
    }
  }

  /**
   * Default each time, and update if present on cycled target order.
   *
   * @param target NTarget
   */
  private void doTargetSpecialInstructionOverride(NTarget target) {
    if ((target != null) && (target.getOEMessage() != null)) {
      boolean doSelectDefault = true;
      // Get the default instructions for the selected destination before setting from the cycled target.
      updateSpecialHandlingInstructions(getSelectedDestination(), true);
      // and check if cycled target has data to set instructions from...
      boolean fieldUsed = isLayoutFieldUsed("field.special.instructions");
      if (fieldUsed) {
        if (specialHandlingInstructions.isSupported()) {
          OEField field = target.getOEMessage().findField(1321);
          if (field != null) {
            String externalNote = field.getDisplayString();
            specialHandlingInstructions.setInstructions(externalNote);
            doSelectDefault = false;
          }
          // A target with no instructions falls back to the defaults again, replacing anything set
          // above.
          if (doSelectDefault) {
            // if no instructions on the target, fall back to the defaults
            initSpecialHandlingDefaults();
          }
        }
      }
    }
  }

  private void doTargetMemoOverride(NTarget target) {
    if ((target != null) && (target.getOEMessage() != null)) {
      boolean doSelectDefault = true;
      // When the memo field is not in the layout, the memo is always reset to its default even if
      // the target carries one.
      if (isLayoutFieldUsed("field.memo")) {
        OEField field = target.getOEMessage().findField(1320);
        if (field != null) {
          doSelectDefault = false;
          String externalNote = field.getDisplayString();
          memoTextField.setText(externalNote);
          // Should be OK, but just in case...
          memoTextField.setCaretPosition(0);
        }
      }
      if (doSelectDefault) {
        setDefaultMemoField();
      }
    }
  }

  private void doTargetSubAccountOverride(NTarget target) {

    if ((target != null) && (target.getOEMessage() != null)) {
      // Dependent fields are refreshed only after the combo has taken the target's sub-account.
      if (isLayoutFieldUsed("field.subAccount")) {
        subAccountCombo.doTargetSubAccountOverride(target);
        updateSubAccountDependentFields();
      }
    }
  }

  private void doTargetCustomTextOverride(NTarget target) {

    if ((target != null) && (target.getOEMessage() != null)) {
      setCustomTextFromOEField(customText1, target.getOEMessage().findField(280));
      setCustomTextFromOEField(customText2, target.getOEMessage().findField(283));
      setCustomTextFromOEField(customText3, target.getOEMessage().findField(284));
    }
  }

  /**
   * Picks the order size for a cycled target, or returns defaultSize when no override applies. The
   * target's leaves quantity is used only if "tms.overrideQuantity" is on and the user is not
   * editing the size. With "tms.overrideQuantity.minimum" set as well, the size is capped by the
   * click-trading size or by the "oe.default.initialSize" preference. For example, leaves 500 and
   * a preference of 100 give 100. A negative result is clamped to 0.
   */
  private int getCycledTargetOrDefaultSize(int defaultSize) {
    Integer size = null;
    NTarget target = this.cycledTarget;
    if (shouldDoCycledTargetOverrides(target, isChangeTicket)) {
      OrderEntryDefaults defaults = getDefaults();
      boolean doQuantityOverride = defaults.getBooleanProperty(null,
          "tms.overrideQuantity", false);
      boolean doQuantityMinimum = defaults.getBooleanProperty(null,
          "tms.overrideQuantity.minimum", false);
      if (doQuantityOverride && !isSizeBeingEdited) {
        int targetLeavesSize = target.getLeavesQuantity();
        size = targetLeavesSize;
        if (doQuantityMinimum) {
          if (isLaunchedByClickTrading && (clickTradingSize > 0)) {
            size = Math.min(targetLeavesSize, clickTradingSize);
          } else {
            OrderDefaultSet defaultSet = defaults.getOrderDefaultSet(getFuturesSetID());
            if (defaultSet != null) {
              int prefSize = CustomDefaultsUtil.getIntProperty(this.getSymbolData(), defaults,
                  defaultSet, "oe.default.initialSize", -1);
              // A preference of -1 is the fallback from getIntProperty, so only a configured value
              // of zero or more caps the size.
              if (prefSize >= 0) {
                size = Math.min(targetLeavesSize, prefSize);
              }
            }
          }
        }
      }
    }
    if (size == null) {
      size = defaultSize;
    } else if (size < 0) {
      size = 0;
    }
    return size;
  }

  /**
   * The target's account is used only when "tms.overrideDefaultAccount" is on. A null or empty
   * target account falls back to defaultAccount.
   */
  private String getCycledTargetOrDefaultAccount(String defaultAccount) {
    String account = null;
    NTarget target = this.cycledTarget;
    if (shouldDoCycledTargetOverrides(target, isChangeTicket)) {
      OrderEntryDefaults defaults = getDefaults();
      boolean overrideAccount = defaults.getBooleanProperty(null,
          "tms.overrideDefaultAccount", false);
      if (overrideAccount) {
        account = target.getAccount();
      }
    }
    if (Util.isEmpty(account)) {
        account = defaultAccount;
    }
    return account;
  }

  @Override
  public void updateSideButtonsWithTarget(NTarget selectedSubTarget) {
    // A null target re-enables every side. A buy or sell target leaves only its own side enabled.
    // Buy-cover and sell-short targets only select the radio, so all side buttons stay disabled.
    if (selectedSubTarget == null) {
      setAllSideButtonsEnabled(true);
    } else if (shouldUpdateSideButtonsWithTarget(selectedSubTarget, isChangeTicket)) {
      setAllSideButtonsEnabled(false);

      if (selectedSubTarget.getSideString().equalsIgnoreCase(OptionsStrings.BUY_LABEL)) {
        buyRadio.setEnabled(true);
        buyRadio.setSelected(true);
        buySellButton.setEnabled(true);
        sendButton.setEnabled(true);
        buyButton.setEnabled(true);
        buyButton.setEnabledForTarget(true);
        buyToggle.setEnabled(true);
        buyToggle.setSelected(true);
        buyToggle.setEnabledForTarget(true);
      } else if (selectedSubTarget.getSideString().equalsIgnoreCase(OptionsStrings.SELL_LABEL)) {
        sellRadio.setEnabled(true);
        sellRadio.setSelected(true);
        buySellButton.setEnabled(true);
        sendButton.setEnabled(true);
        sellButton.setEnabled(true);
        sellButton.setEnabledForTarget(true);
        sellToggle.setEnabled(true);
        sellToggle.setSelected(true);
        sellToggle.setEnabledForTarget(true);
      } else if (selectedSubTarget.getSideString().equalsIgnoreCase(OptionsStrings.BUY_COVER_LABEL)) {
        buyRadio.setSelected(true);
      } else if (selectedSubTarget.getSideString().equalsIgnoreCase(OptionsStrings.SELL_SHORT_LABEL)) {
        sellRadio.setSelected(true);
      }

    }

    // Runs in every case so the large button and OK state follow the final side selection.
    updateBuySellButton();
    notifyOKButton();
  }

  private void updateSideButtonsForUDSTargetTrade(UDSTargetLaunchSettings settings) {
    if (settings == null) {
      setAllSideButtonsEnabled(true);
    } else {

      setAllSideButtonsEnabled(false);
      if (settings.isBuyMatch()) {
        buyRadio.setEnabled(true);
        buyRadio.setSelected(true);
        buySellButton.setEnabled(true);
        sendButton.setEnabled(true);
        buyButton.setEnabled(true);
        buyButton.setEnabledForTarget(true);
        buyToggle.setEnabled(true);
        buyToggle.setSelected(true);
        buyToggle.setEnabledForTarget(true);
      } else {
        sellRadio.setEnabled(true);
        sellRadio.setSelected(true);
        buySellButton.setEnabled(true);
        sendButton.setEnabled(true);
        sellButton.setEnabled(true);
        sellButton.setEnabledForTarget(true);
        sellToggle.setEnabled(true);
        sellToggle.setSelected(true);
        sellToggle.setEnabledForTarget(true);
      }
    }

    updateBuySellButton();
    notifyOKButton();
  }

  private boolean isDestinationSelected() {
    Object obj = destinationCombo.getSelectedItem();
    // The NONE_STRING placeholder counts as no destination, the same as an empty selection.
    if ((obj == null) || (OrderEntryStrings.NONE_STRING.equals(obj))) {
      return false;
    }
    return true;
  }

  private boolean isStopPrice() {
    OEFieldOrderType orderType = (OEFieldOrderType) orderTypeCombo.getSelectedItem();
    return isStopPrice(orderType);
  }

  /**
   * Codes 2 and 3 count as stop; a null type is never a stop.
   */
  private boolean isStopPrice(OEFieldOrderType orderType) {
    boolean isStop = false;
    if (orderType != null) {
      switch (orderType.getInteger()) {
        case 2:
        case 3:
          isStop = true;
          break;
        default:
      }
    }
    return isStop;
  }

  private boolean isMarketPrice() {
    OEFieldOrderType orderType = (OEFieldOrderType) orderTypeCombo.getSelectedItem();
    return isMarketPrice(orderType);
  }

  /**
   * Codes 0, 4 and 255 count as market; a null type is never market.
   */
  private boolean isMarketPrice(OEFieldOrderType orderType) {
    boolean isMarket = false;
    if (orderType != null) {
      switch (orderType.getInteger()) {
        case 0:
        case 4:
        case 255:
          isMarket = true;
          break;
        default:
      }
    }
    return isMarket;
  }

  private boolean isLimitPrice() {
    OEFieldOrderType orderType = (OEFieldOrderType) orderTypeCombo.getSelectedItem();
    return isLimitPrice(orderType);
  }

  /**
   * Any order type code other than 0, 2 or 4 counts as a limit price, and so does a null type.
   * Code 3 is therefore both stop and limit, and 255 both market and limit.
   */
  private boolean isLimitPrice(OEFieldOrderType orderType) {
    boolean isLimit = true;
    if (orderType != null) {
      switch (orderType.getInteger()) {
        case 0:
        case 2:
        case 4:
          isLimit = false;
          break;
      }
    }
    return isLimit;
  }

  @Override
  protected void setTitle(String title) {
    // When hosted in an OEMMParentFrame the title belongs to that frame, so reads and writes go
    // there.
    if (np instanceof OEMMParentFrame) {
      ((OEMMParentFrame) np).setTitle(title);
    } else {
      super.setTitle(title);
    }
  }

  @Override
  protected String getTitle() {
    if (np instanceof OEMMParentFrame) {
      return ((OEMMParentFrame) np).getTitle();
    }
    return super.getTitle();
  }

  @Override
  public void setAccount(OEMessage message) {
    super.setAccount(message);
  }

  @Override
  public void setAccount(String accountName) {
    super.setAccount(accountName);
  }

  @Override
  public void setAccount(OEMessageAccount account) {
    // A null account is ignored. Sub-accounts are repopulated before the account's default
    // sub-account is selected, so the default can be found in the list.
    if (account != null) {
      super.setAccountInfo(account);
      populateSubAccountCombo();
      setAcctDefaultSubAccount();
    }
  }

  @Override
  public void oeViewLockedChanged(boolean locked, Object source) {
    // Changes raised by this view are ignored so it does not re-handle its own notification.
    if (source == this) {
      return;
    }
    OEToolBar toolBar = getToolBar();
    if (toolBar != null) {
      toolBar.setWindowLayoutLocked(locked);
    }
  }

  @Override
  public void oeViewToolBarVisible(boolean visible, Object source) {
    if (source == this) {
      return;
    }
    // toggleToolBar flips the state, so it is called only when the current visibility differs from
    // the requested one.
    if (super.isToolBarVisible() != visible) {
      super.toggleToolBar();
    }
  }

  private void setPriceMultiplier(int priceMultiplier) {
    this.priceMultiplier = priceMultiplier;
  }

  private int getPriceMultiplier() {
    // A zero or negative multiplier is treated as 1.
    return priceMultiplier > 0 ? priceMultiplier : 1;
  }

  private void initCheckBox(JCheckBox checkbox) {
    checkbox.setBorder(BorderFactory.createEmptyBorder());
    checkbox.setMargin(new Insets(0, 0, 0, 0));
  }

  public void clearUnlockedFields() {
    clearAllFields();
  }

  private void clearAllFields() {
    symbolField.setText("");
    notionalValueField.clear();
    sizeLeavesFields.clearAllFields();
    displaySizeField.setValue(0.0);
    limitPriceField.setPrice(0.0);
    buyLimitPriceField.setPrice(0.0);
    sellLimitPriceField.setPrice(0.0);
    stopPriceField.setPrice(0.0);
    // Resets to the NONE_STRING placeholder, so isDestinationSelected reports false afterwards.
    destinationCombo.setSelectedItem(OrderEntryStrings.NONE_STRING);
    bidButton.setPrice(0.0, " ");
    askButton.setPrice(0.0, " ");
    bidPriceButton.setPrice(0.0, " ");
    askPriceButton.setPrice(0.0, " ");
    lastPriceButton.setPrice(0.0, " ");
    customText1.setText("");
    customText2.setText("");
    customText3.setText("");
    memoTextField.setText("");
    // Index -1 leaves the sub-account combo with no selection.
    subAccountCombo.setSelectedIndex(-1);
    comdtyRiskCombo.setDefaultValue();
    // Side and price buttons are refreshed only after all prices have been zeroed.
    updateSidePlusPriceButtons();
    jcbHeld.setHeld(false);
    createTargetField.clearTicketField();
    complianceOverrideCheckBox.setSelected(false);
    // A null destination resets the special instructions without loading any destination defaults.
    updateSpecialHandlingInstructions(null, true);
    clearRefId();
  }

}
