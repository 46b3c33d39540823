package com.rentazo.fa.view.oe;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.NColoredTextButton;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.pretrade.PretradeSizeInterface;
import com.rentazo.fa.view.oe.pretrade.alert.PretradeAlertListener;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.Util;
import java.util.Vector;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class OrderEntryView extends OEView
        implements OrderEntryConstants, SymbolTextFieldChangedListener, OKButtonNotifier, PretradeSizeInterface,
        PretradeAlertListener, QuantityCalculatorListener, HasExampleImportTemplate, RESTExampleImportTemplate {
    protected final Logger log = LoggerFactory.getLogger("oe.ticket.create");

    protected final OrderTypeComboBox jcbOrderType = new OrderTypeComboBox(this);

    protected final NeoDestinationComboBox jcbDestination = new NeoDestinationComboBox(this);

    protected final AlgoStrategyComboBox jcbSubDestination = new StrategyComboBox();

    protected final SpinnerSkin.StyledSizeSpinner jtfSize = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, 5);

    protected final SpinnerSkin.StyledPriceSpinner jtfLimitPrice = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);

    protected final SpinnerSkin.StyledPriceSpinner jtfLimitPriceBuy = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);

    protected final SpinnerSkin.StyledPriceSpinner jtfLimitPriceSell = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);

    protected final OETermComboBox jcbExpire = new OETermComboBox(this);

    protected TradeTypeButton jbBuy = new TradeTypeButton(OrderEntryStrings.BUY_BUTTON_STRING, "button.buy", 1);

    protected TradeTypeButton jbSell = new TradeTypeButton(OrderEntryStrings.SELL_BUTTON_STRING, "button.sell", 2);

    protected TradeTypeButton jbSellShort = new TradeTypeButton(OrderEntryStrings.SSELL_BUTTON_STRING, "button.sellshort", 3);

    protected SellShortExemptButton jbSSX = new SellShortExemptButton(OrderEntryStrings.SSELL_EXEMPT_BUTTON_STRING, "button.ssx", 6);

    protected TradeTypeButton jbBuyCover = new TradeTypeButton(OrderEntryStrings.BCOVER_BUTTON_STRING, "button.buycover", 99);

    protected final TradeTypeToggleButton buyToggle = 
        new TradeTypeToggleButton(OrderEntryStrings.BUY_BUTTON_STRING, "button.buy", 1, this.jbBuy);
    protected final TradeTypeToggleButton sellToggle = 
        new TradeTypeToggleButton(OrderEntryStrings.SELL_BUTTON_STRING, "button.sell", 2, this.jbSell);
    protected final TradeTypeToggleButton shortToggle = 
        new TradeTypeToggleButton(OrderEntryStrings.SSELL_BUTTON_STRING, "button.sellshort", 3, this.jbSellShort);
    protected final TradeTypeToggleButton buyCoverToggle = 
        new TradeTypeToggleButton(OrderEntryStrings.BCOVER_BUTTON_STRING, "button.buycover", 99, this.jbBuyCover);

    protected final OEView.SideToggleButton buySidesToggle = new OEView.SideToggleButton(false);
    protected final OEView.SideToggleButton sellSidesToggle = new OEView.SideToggleButton(true);

    protected final TradeTypeComboBox jcbTradeType = new TradeTypeComboBox();

    final JButton jbSend = new NColoredTextButton(OrderEntryStrings.SEND_ENTER_BUTTON_STRING);

    protected final JTextField memoTextField = new JTextField();

    protected final JTextField customText1 = new JTextField();

    protected final JTextField customText2 = new JTextField();

    protected final JTextField customText3 = new JTextField();

    protected final SubAccountComboBox subAccountCombo = new SubAccountComboBox();

    protected SpecialHandlingInstructions specialHandlingInstructions = new SpecialHandlingInstructions();

    private boolean isChangeOrder = false;

    protected final OEView.OEViewMorph viewMorph;


    /** Applies the values of 'target' to the ticket, as enabled by the 'tms.override*' defaults.
     *    Does nothing for change orders or when cycled target overrides are not to be done.
     *
     *  'target' is the 'NTarget' to be overridden with
     */
    private void recheckTargetOverrides(NTarget target) {
        // Change orders keep their own values, so no target value is ever applied to them.
        if ((target == null) || isChangeOrder) {
            return;
        }

        // A second gate that reads the defaults and ticket state in the base view. When it
        // declines, nothing below runs, not even the steps that no setting controls.
        if (!shouldDoCycledTargetOverrides(target, isChangeOrder)) {
            return;
        }

        boolean doAccountOverride = getDefaults().getBooleanProperty(null, "tms.overrideDefaultAccount", false);
        boolean doPriceOverride = getDefaults().getBooleanProperty(null, "tms.overridePriceWithTarget", false);
        boolean doQuantityOverride = getDefaults().getBooleanProperty(null, "tms.overrideQuantity", false);
        boolean doDestOverride = getDefaults().getBooleanProperty(null, "tms.overrideDestWithTarget", false);
        boolean doExpireOverride = getDefaults().getBooleanProperty(null, "tms.overrideExpireWithTarget", false);
        // Unlike the other overrides, this one defaults to true. It gates both the memo and the
        // special instructions steps below.
        boolean doOrderNoteOveride = getDefaults().getBooleanProperty(null, "tms.overrideOrderNoteWithTarget", true);
        boolean doCustomTextOveride = getDefaults().getBooleanProperty(null, "tms.overrideCustomTextWithTarget", false);

        // Check for account overrides
        if (doAccountOverride) {
            // A failure while setting the account is logged and swallowed, so the remaining
            // overrides still run.
            try {
                String targetAccount = target.getAccount();
                boolean sameAccounts = doesTargetAccountMatchCurrent(targetAccount);
                if (Util.isNotEmpty(targetAccount) && !sameAccounts) {
                    log.debug("Setting target account: " + targetAccount);
                    getToolBar().getAccountComboBox().setSelectedAccount(targetAccount, targetAccount);
                }
            } catch (Exception e) {
                log.error("Unable to set target account", e);
            }
        }

        // Check for quantity overrides
        if (doQuantityOverride && !this.isSizeBeingEdited) {
            doTargetSizeOverride(target);
        }

        // The destination list is filtered before the destination override runs, so the override
        // picks from the filtered list. The filter runs whether or not the destination override is
        // on.
        doTargetDestinationListFilter(target);

        if (doDestOverride) {
            doTargetDestinationOverride(target);
        }

        // Check for price overrides
        if (doPriceOverride) {
            doTargetPriceOverride(target);
        }

        // Expiry also depends on the selected destination and does nothing while none is selected.
        if (doExpireOverride) {
            doTargetExpiresOverride(target);
        }

        // Sub-account, urgency and compliance overrides have no enabling default of their own
        // here.
        doTargetSubAccountOverride(target);

        if (doCustomTextOveride) {
            doTargetCustomTextOverride(target);
        }

        super.doTargetUrgencyOverride(target);

        if (doOrderNoteOveride) {
            doTargetMemoOverride(target);
        }

        if (doOrderNoteOveride) {
            doTargetSpecialInstructionOverride(target);
        }

        // The clearing broker step is queued on the event dispatch thread, so it runs only after
        // this method and the current event have finished.
        if (FeatureData.useClearingBroker()) {
            SwingUtilities.invokeLater(() -> doClearingBrokerOverride(target));
        }

        doPMSComplianceTargetOverride(target);
    }

    private void doTargetSizeOverride(NTarget target) {
        if ((this.isChangeOrder) || (target == null) || (target.getOEMessage() == null)) {
            return;
        }

        // Focus is read before the value changes, so the size text can be reselected afterwards.
        // Typing then replaces the new size.
        boolean hadFocus = this.jtfSize.hasFocus() || this.jtfSize.getTextField().hasFocus();

        int size = getCycledTargetOrDefaultSize(target);
        this.jtfSize.setValue(size);

        if (hadFocus && isActionTicket()) {
            this.jtfSize.selectAll();
        }

        // Plugins receive the applied size as a decimal string.
        notifyPlugins(this, new AutoPluginActionEvent(this, 4, Integer.toString(size)));
    }

    private void doTargetPriceOverride(NTarget target) {
        if (isChangeTicket() || (target == null) || (target.getOEMessage() == null)) {
            return;
        }

        int targetSide = target.getSide();
        double targetPrice = target.getPrice();
        // A target price of exactly 0 means a market target. Any other value, including a negative
        // one, counts as a limit.
        boolean targetIsLMT = (targetPrice != 0);
        boolean targetIsMKT = !targetIsLMT;

        // Apply the OrderType only if overridePriceMode = 0, or if it's LMT when overridePriceMode = 1
        int overridePriceMode = getDefaults().getIntProperty(null, "tms.overridePriceMode", 0);
        // In mode 1, market targets leave the order type and price untouched. Any other mode
        // applies both market and limit targets.
        if ((overridePriceMode == 1) && !targetIsLMT) {
            return;
        }

        // With no destination selected, both types are assumed supported.
        boolean mktSupported = true;
        boolean lmtSupported = true;
        if (isDestinationSelected()) {
            mktSupported = supportsOrderType(0);
            lmtSupported = supportsOrderType(1);
        }

        // The price fields are enabled before branching. If the target's type is unsupported,
        // neither branch runs and the fields stay enabled with their old values.
        this.jtfLimitPrice.setLimitPriceFieldEnabled(true);
        this.jtfLimitPriceBuy.setEnabled(isBuyLimitPriceFieldUsed() && OEFieldTradeType.isBuyType(targetSide));
        this.jtfLimitPriceSell.setEnabled(isSellLimitPriceFieldUsed() && OEFieldTradeType.isSellType(targetSide));

        if (targetIsLMT && lmtSupported) {
            // With no destination, the combo has no entries to select from. It is given a one-item
            // model so the selection below can find "LMT".
            if (!isDestinationSelected()) {
                OEFieldOrderType tmpField = new OEFieldOrderType("LMT");
                Vector<OEFieldOrderType> tmpList = new Vector<OEFieldOrderType>();
                tmpList.add(tmpField);
                this.jcbOrderType.setModel(new DefaultComboBoxModel<>(tmpList));
            }
            this.jcbOrderType.setSelectedItem("LMT");

            this.jtfLimitPrice.setPrice(targetPrice);
            if (isBuyLimitPriceFieldUsed() && OEFieldTradeType.isBuyType(targetSide)) {
                this.jtfLimitPriceBuy.setPrice(targetPrice);
            }
            if (isSellLimitPriceFieldUsed() && OEFieldTradeType.isSellType(targetSide)) {
                this.jtfLimitPriceSell.setPrice(targetPrice);
            }
        } else if (targetIsMKT && mktSupported) {
            if (!isDestinationSelected()) {
                OEFieldOrderType tmpField = new OEFieldOrderType("MKT");
                Vector<OEFieldOrderType> tmpList = new Vector<OEFieldOrderType>();
                tmpList.add(tmpField);
                this.jcbOrderType.setModel(new DefaultComboBoxModel<>(tmpList));
            }
            this.jcbOrderType.setSelectedItem("MKT");

            // A market order shows "MKT" in place of a price and locks the field.
            this.jtfLimitPrice.setText("MKT");
            this.jtfLimitPrice.setLimitPriceFieldEnabled(false);
            if (isBuyLimitPriceFieldUsed() && OEFieldTradeType.isBuyType(targetSide)) {
                this.jtfLimitPriceBuy.setText("MKT");
                this.jtfLimitPriceBuy.setEnabled(false);
            }
            if (isSellLimitPriceFieldUsed() && OEFieldTradeType.isSellType(targetSide)) {
                this.jtfLimitPriceSell.setText("MKT");
                this.jtfLimitPriceSell.setEnabled(false);
            }
        }
    }

    private void doTargetDestinationListFilter(NTarget target) {
        super.doTargetDestinationListFilter(target, isChangeOrder, this.jcbDestination);
    }

    private void doTargetDestinationOverride(NTarget target) {
        super.doTargetDestinationOverride(target, isChangeOrder, this.jcbDestination, this.jcbSubDestination);
    }

    private void doTargetExpiresOverride(NTarget target) {
        if (this.isChangeOrder || (target == null) || (target.getOEMessage() == null)) {
            return;
        }
        // With no destination selected, the expiry is left as it is and the default is not applied
        // either.
        if (!isDestinationSelected()) {
            return;
        }

        boolean doSelectDefault = true;

        OEMessage targetMessage = target.getOEMessage();
        String targetExpire = null;
        // The target's expiry is matched by exact display text against the combo items. No match,
        // or no field, falls back to the symbol's "oe.default.tif".
        OEField expireField = targetMessage.findField(31);
        if (expireField != null) {
            targetExpire = expireField.getDisplayString();
        }

        if (targetExpire != null) {
            for (int i = 0; i < jcbExpire.getItemCount(); i++) {
                if (targetExpire.equals(this.jcbExpire.getItemAt(i).toString())) {
                    doSelectDefault = false;

                    // The GTD prompt is suppressed while the target's expiry is selected, then
                    // re-enabled. The end date from field 111 is applied only if the selection is
                    // GTD.
                    this.jcbExpire.setEnablePromptIfGTD(false);
                    this.jcbExpire.setSelectedItem(targetExpire);

                    OEFieldDateTime expireTime = null;
                    OEField endField = targetMessage.findField(111);
                    if (endField != null) {
                        expireTime = new OEFieldDateTime(endField);
                    }
                    if ((expireTime != null) && jcbExpire.isGTD()) {
                        this.jcbExpire.setGTDEndDate(expireTime);
                    }
                    this.jcbExpire.setEnablePromptIfGTD(true);
                    break;
                }
            }
        }

        if (doSelectDefault) {
            String symbol = getOrderDefaultsSetKey();
            this.jcbExpire.setSelectedItem(CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), symbol, "oe.default.tif"));
        }
    }

    private void doTargetSpecialInstructionOverride(NTarget target) {
        if (this.isChangeOrder || (target == null) || (target.getOEMessage() == null)) {
            return;
        }

        boolean doSelectDefault = true;

        // Instructions are refreshed for the current destination first, so the support check below
        // reflects that destination.
        this.updateSpecialHandlingInstructions(getSelectedDestination(), true);

        boolean fieldUsed = isLayoutFieldUsed("field.special.instructions");

        // If the layout lacks the field or the destination does not support it, nothing is set,
        // not even the defaults.
        if (fieldUsed && this.specialHandlingInstructions.isSupported()) {
            OEField field = target.getOEMessage().findField(1321);
            if (field != null) {
                String externalNote = field.getDisplayString();
                this.specialHandlingInstructions.setInstructions(externalNote);
                doSelectDefault = false;
            }

            if (doSelectDefault) {
                initSpecialHandlingDefaults();
            }
        }
    }

    /**
     * This step has no change-order check of its own. It relies on its caller for that, and it
     * only acts when the layout shows a sub-account.
     */
    private void doTargetSubAccountOverride(NTarget target) {
        if ((target == null) || (target.getOEMessage() == null)) {
            return;
        }

        if (isLayoutFieldUsed("field.subAccount")) {
            this.subAccountCombo.doTargetSubAccountOverride(target);
            updateSubAccountDependentFields();
        }
    }

    private void doTargetMemoOverride(NTarget target) {
        if ((target == null) || (target.getOEMessage() == null)) {
            return;
        }

        boolean doSelectDefault = true;

        // The default memo is used both when the layout has no memo field and when the target has
        // no note.
        if (isLayoutFieldUsed("field.memo")) {
            OEField field = target.getOEMessage().findField(1320);
            if (field != null) {
                doSelectDefault = false;
                String externalNote = field.getDisplayString();
                this.memoTextField.setText(externalNote);
                // Caret at 0 keeps the start of a long note visible.
                this.memoTextField.setCaretPosition(0);
            }
        }

        if (doSelectDefault) {
            setDefaultMemoField();
        }
    }

    private void doTargetCustomTextOverride(NTarget target) {
        if ((target == null) || (target.getOEMessage() == null)) {
            return;
        }

        // Each custom text box is filled from its own target field. One box does not depend on
        // another's field being present.
        setCustomTextFromOEField(this.customText1, target.getOEMessage().findField(280));
        setCustomTextFromOEField(this.customText2, target.getOEMessage().findField(283));
        setCustomTextFromOEField(this.customText3, target.getOEMessage().findField(284));
    }

    /**
     * Returns the size for the ticket: the target's leaves quantity when the quantity override applies
     * (optionally capped by the click trading size or the default initial size), otherwise the default
     * initial size. Never negative.
     *
     * @param target the target to take the size from.
     * @return the size to put on the ticket.
     */
    private int getCycledTargetOrDefaultSize(NTarget target) {
        // The default initial size counts only when positive. Example: with leaves 500 and the
        // minimum option on, click trading with size 100 gives 100. Without click trading, a
        // default of 200 gives 200, and leaves of 50 with a default of 200 give 50.
        boolean doQuantityOverride;
        boolean doQuantityMinimum;
        Integer size = null;
        int defaultSize = -1;
        OrderEntryDefaults localDefaults = getDefaults();
        if (localDefaults != null) {
            OrderDefaultSet defaultSet = localDefaults.getOrderDefaultSet(getSubscribedSymbolRootString());
            if (defaultSet != null) {
                defaultSize = CustomDefaultsUtil.getIntProperty(getSubscribedSymbolData(),
                        localDefaults,
                        defaultSet,
                        "oe.default.initialSize",
                        -1);
                if (defaultSize > 0) {
                    size = defaultSize;
                }
            }
        }

        // Rechecks the same gate and settings as the caller. Called on its own, it still returns
        // the default size when overrides do not apply.
        if (shouldDoCycledTargetOverrides(target, isChangeOrder)) {
            doQuantityOverride = (localDefaults != null) && localDefaults.getBooleanProperty(null, "tms.overrideQuantity", false);
            doQuantityMinimum = (localDefaults != null) && localDefaults.getBooleanProperty(null, "tms.overrideQuantity.minimum", false);

            if (doQuantityOverride && !this.isSizeBeingEdited) {
                int targetLeavesSize = target.getLeavesQuantity();
                // The leaves quantity is taken as is, even when 0.
                size = targetLeavesSize;

                // Cap the target's quantity at the click trading size or the default size.
                if (doQuantityMinimum) {
                    if (this.isLaunchedByClickTrading && (this.clickTradingSize > 0)) {
                        size = Math.min(targetLeavesSize, this.clickTradingSize);
                    } else if (defaultSize > 0) {
                        size = Math.min(targetLeavesSize, defaultSize);
                    }
                }
            }
        }

        // With no positive default and no override, this yields -1, which the clamp below turns
        // into 0.
        if (size == null) {
            size = defaultSize;
        }

        if (size < 0) {
            size = 0;
        }

        return size;
    }

    @Override
    protected void updateSideButtonsWithTarget(NTarget selectedSubTarget) {
        // Without a sub-target, every side and Send are available again.
        if (selectedSubTarget == null) {
            setAllSideButtonsEnabled(true);
            this.jbSend.setEnabled(true);
        } else {
            boolean updateSideButtons = shouldUpdateSideButtonsWithTarget(selectedSubTarget, this.isChangeOrder);

            if (updateSideButtons) {
                // Only these two morphs keep the trade type combo and the toggles in step with the
                // target side.
                if (viewMorph == OEView.OEViewMorph.JANESTREET || viewMorph == OEView.OEViewMorph.STANDARD_CUSTOM) {
                    if (isLayoutFieldUsed("button.send")) {
                        // A deferred default side takes precedence over the target's side.
                        if (this.deferredDefaultsSide == 0) { // no deferred default side, use the target side instead
                            String sideString = selectedSubTarget.getSideString();
                            TradeType tradeType = TradeType.fromString(sideString);
                            this.jcbTradeType.setSelectedItemQuietly(tradeType);
                        }
                        this.jbSend.setEnabled(isTradeTypeComboValid(selectedSubTarget));
                    }
                    if (isLayoutFieldUsed("toggle.button.buy")
                            || isLayoutFieldUsed("toggle.button.sell")
                            || isLayoutFieldUsed("toggle.button.buycover")
                            || isLayoutFieldUsed("toggle.button.sellshort")) {
                        if (this.deferredDefaultsSide == 0) { // no deferred default side, use the target side instead
                            String sideString = selectedSubTarget.getSideString();
                            TradeType tradeType = TradeType.fromString(sideString);
                            if (TradeType.BUY == tradeType) {
                                this.buyToggle.setSelected(true);
                            } else if (TradeType.SELL == tradeType) {
                                this.sellToggle.setSelected(true);
                            } else if (TradeType.BUY_COVER == tradeType) {
                                this.buyCoverToggle.setSelected(true);
                            } else if (TradeType.SELL_SHORT == tradeType) {
                                this.shortToggle.setSelected(true);
                            }
                        }
                        this.jbSend.setEnabled(isTradeTypeComboValid(selectedSubTarget));
                    }
                    // The sides toggles pair buy with buy cover (codes 1 and 99) and sell with
                    // short (2 and 3). These codes match those given to the trade type buttons
                    // above.
                    if (isLayoutFieldUsed("toggle.button.buySides")
                            || isLayoutFieldUsed("toggle.button.sellSides")) {
                        if (this.deferredDefaultsSide == 0) { // no deferred default side, use the target side instead
                            String sideString = selectedSubTarget.getSideString();
                            TradeType tradeType = TradeType.fromString(sideString);
                            if (TradeType.BUY == tradeType) {
                                this.buySidesToggle.setSelected(true);
                                this.buySidesToggle.setSide(1);
                            } else if (TradeType.SELL == tradeType) {
                                this.sellSidesToggle.setSelected(true);
                                this.sellSidesToggle.setSide(2);
                            } else if (TradeType.BUY_COVER == tradeType) {
                                this.buySidesToggle.setSelected(true);
                                this.buySidesToggle.setSide(99);
                            } else if (TradeType.SELL_SHORT == tradeType) {
                                this.sellSidesToggle.setSelected(true);
                                this.sellSidesToggle.setSide(3);
                            }
                        }
                        this.jbSend.setEnabled(isTradeTypeComboValid(selectedSubTarget));
                    }
                }

                // Everything is disabled first, then only sides consistent with the target are
                // re-enabled. A side string matching none of the four literals leaves all sides
                // disabled.
                setAllSideButtonsEnabled(false);

                if (selectedSubTarget.getSideString().equals("Buy")) {
                    this.jbBuy.setEnabled(true);
                    this.jbBuy.setEnabledForTarget(true);
                    // Unless an exact side match is required, a Buy target also allows Buy Cover.
                    // A Sell target also allows Sell Short and SSX.
                    if (!isTargetSideMatchExact()) {
                        this.jbBuyCover.setEnabled(true);
                        this.jbBuyCover.setEnabledForTarget(true);
                    }
                } else if (selectedSubTarget.getSideString().equals("Sell")) {
                    this.jbSell.setEnabled(true);
                    this.jbSell.setEnabledForTarget(true);
                    if (!isTargetSideMatchExact()) {
                        this.jbSellShort.setEnabled(true);
                        this.jbSellShort.setEnabledForTarget(true);
                        this.jbSSX.setEnabled(true); // allow SSX on Sells
                        this.jbSSX.setEnabledForTarget(true);
                    }
                } else if (selectedSubTarget.getSideString().equals("Sell Short")) {
                    this.jbSellShort.setEnabled(true);
                    this.jbSellShort.setEnabledForTarget(true);
                    this.jbSSX.setEnabled(true);
                    this.jbSSX.setEnabledForTarget(true);
                } else if (selectedSubTarget.getSideString().equals("Buy Cover")) {
                    this.jbBuyCover.setEnabled(true);
                    this.jbBuyCover.setEnabledForTarget(true);
                }
            }
        }
        // Runs on every path so the button state and the OK/Send state reflect the changes above.
        updateSideButtons();
        this.notifyOKButton();
    }

    private boolean isDestinationSelected() {
        Object obj = jcbDestination.getSelectedItem();
        // A null selection and the "none" entry both count as no destination.
        return ((obj != null)
             && !OrderEntryStrings.NONE_STRING.equals(obj));
    }

}
