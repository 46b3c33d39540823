package com.rentazo.fa.view.oe.futures;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.FutureSpreadInfoAD;
import com.rentazo.fa.data.FutureSpreadLegsAD;
import com.rentazo.fa.data.FutureSpreadRatioAD;
import com.rentazo.fa.data.FutureSpreadRatioInfo;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.FuturesSpreadUtil;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OETargetUrgencyData;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.oe.ComplianceOverrideCheckBox;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OrderMktValueFields;
import com.rentazo.fa.view.oe.OrderTypeComboBox;
import com.rentazo.fa.view.oe.SpecialHandlingInstructions;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.customTicket.cm.NotionalValueField;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTargetTicketDefs;
import com.rentazo.util.Util;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Order ticket view for futures. Besides the main symbol it tracks market data subscriptions for
 * each leg when the symbol is a spread or multi-leg contract.
 */
public class FuturesTicket extends OEView implements OrderEntryConstants, SymbolTextFieldChangedListener, OKButtonNotifier, HasExampleImportTemplate, QuantityCalculatorListener, RESTExampleImportTemplate {

    private static final Logger futuresLog = LoggerFactory.getLogger(FuturesTicket.class);
    private final JLabel symbolLabel = new LAFFocusLabel(SYMBOL_LABEL);
    protected OESymbolTextField symbolField = new OESymbolTextField();
    protected SymbolDescField symbolDescLabel = new SymbolDescField();
    protected final OrderTypeComboBox orderTypeCombo = new OrderTypeComboBox(this);
    protected final NeoDestinationComboBox destinationCombo = new NeoDestinationComboBox(this);
    protected final SpinnerSkin.StyledPriceSpinner limitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
    protected final SpinnerSkin.StyledPriceSpinner buyLimitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
    protected final SpinnerSkin.StyledPriceSpinner sellLimitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
    protected final SpinnerSkin.StyledPriceSpinner stopPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
    protected final PriceButton bidButton = new PriceButton("B", false);
    protected final PriceButton askButton = new PriceButton("A", false);
    private final List<JButton> tradeTypeButtons = new ArrayList<JButton>();
    protected final SpecialHandlingInstructions specialHandlingInstructions = new SpecialHandlingInstructions();
    protected final OrderMktValueFields orderMktValueFields = new OrderMktValueFields(this);
    protected final ComplianceOverrideCheckBox complianceOverrideCheckBox = new ComplianceOverrideCheckBox();
    protected final JTextField customText1 = new JTextField();
    protected final JTextField customText2 = new JTextField();
    protected final JTextField customText3 = new JTextField();
    protected LMEMetalsTicketBar metalsToolBar = new LMEMetalsTicketBar();
    protected NotionalValueField notionalValueField = new NotionalValueField(this);

    private NTarget cycledTarget = null;
    private SymbolData targetHasSetDefaultsSymbolData = null;
    private String symbolSetWhenNotVisible = null;
    private String layoutDest = null;
    private OEMessage resendOrderMessage = null;

    private UDSTargetLaunchSettings udsTargetSettings = null;
    private String udsDeferredDefaultsRefId = null;

    /**
     * Leg symbols already subscribed for the current spread, in the form the leg attribute gave
     * them. A symbol is listed at most once.
     */
    private List<String> spreadLegSymbols = new ArrayList<String>();
    private HashMap<String/*legSymbol*/, String/*subscribeSymbol*/> legSymbolToSubscribeSymbolMap = new HashMap<String/*legSymbol*/, String/*subscribeSymbol*/>();
    /**
     * Keyed by subscribe symbol. A null value means a listener was registered but no leg data has
     * arrived yet.
     */
    private HashMap<String, SymbolData> spreadSymbolDataMap = new HashMap<String, SymbolData>();
    private SpreadSymbolChangeListener spreadSymbolChangeListener = new SpreadSymbolChangeListener();

    private class PriceButtonActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            Object comp = e.getSource();
            if (!(comp instanceof PriceButton)) {
                return;
            }
            PriceButton priceButton = (PriceButton) comp;
            String priceStr = priceButton.getPriceString();
            if (Util.isEmpty(priceStr)) {
                return;
            }
            // The view's own bid and ask buttons never fill the stop price; they only feed limit
            // prices.
            boolean isViewAButton = (priceButton == bidButton || priceButton == askButton);
            boolean isStop = false;
            boolean isLimit = false;
            OEFieldOrderType orderTypeField = (OEFieldOrderType) orderTypeCombo.getSelectedItem();
            if (orderTypeField != null) {
                setPriceIncrementsPriceBase();
                isStop = isStopPrice(orderTypeField);
                isLimit = isLimitPrice(orderTypeField);
                // A market order is switched to LMT when supportsOrderType(1) holds, so clicking a
                // price turns it into a limit order at that price.
                if (isMarketPrice(orderTypeField) && supportsOrderType(1)) {
                    orderTypeCombo.setSelectedItem("LMT");
                    isLimit = true;
                }
            } else {
                // With no order type selected, the price is treated as a limit price.
                isLimit = true;
            }
            // always set the limit prices; fields not used by the selected order type are not displayed
            if (isLimit) {
                limitPriceField.setValue(priceStr);
                buyLimitPriceField.setValue(priceStr);
                sellLimitPriceField.setValue(priceStr);
            } else if (isStop && !isViewAButton) {
                stopPriceField.setValue(priceStr);
            }
            // Focus goes to the single limit field if the layout uses it. Otherwise it goes to the
            // buy or sell field that had focus before the button was pressed, then to whichever of
            // buy or sell is used and enabled, buy first.
            if (isLimit) {
                if (isLimitPriceFieldUsed()) {
                    if (limitPriceField.isLimitPriceFieldEnabled()) {
                        limitPriceField.requestFocusInWindow();
                        limitPriceField.selectAll();
                    }
                } else {
                    Component field = priceButton.getFocusGainedOppositeComponent();
                    if (field == buyLimitPriceField && buyLimitPriceField.isEnabled()) {
                        buyLimitPriceField.requestFocusInWindow();
                        buyLimitPriceField.selectAll();
                    } else if (field == sellLimitPriceField && sellLimitPriceField.isEnabled()) {
                        sellLimitPriceField.requestFocusInWindow();
                        sellLimitPriceField.selectAll();
                    } else if (isBuyLimitPriceFieldUsed() && buyLimitPriceField.isEnabled()) {
                        buyLimitPriceField.requestFocusInWindow();
                        buyLimitPriceField.selectAll();
                    } else if (isSellLimitPriceFieldUsed() && sellLimitPriceField.isEnabled()) {
                        sellLimitPriceField.requestFocusInWindow();
                        sellLimitPriceField.selectAll();
                    }
                }
            } else if (isStop && !isViewAButton) {
                if (stopPriceField.isEnabled()) {
                    stopPriceField.requestFocusInWindow();
                    stopPriceField.selectAll();
                }
            }
        }
    }

    private class TradeTypeButton extends NColoredButton {
        private boolean enabledForTarget = true;
        private boolean isCreateTargetMode = false;
        private String defaultText = null;

        public TradeTypeButton(String text) {
            super(text);
            setPaintDisabledGray(true);
        }

        /**
         * Records the text that clearOverrideText restores; setOverrideText bypasses this, so an
         * override never replaces the default.
         */
        public void setText(String text) {
            defaultText = text;
            super.setText(text);
        }

        public void setOverrideText(String text) {
            super.setText(text);
        }

        public void clearOverrideText() {
            super.setText(defaultText);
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
         * The enabled state callers see comes only from these two flags, not from the component's
         * normal enabled property.
         */
        public boolean isEnabled() {
            if (isCreateTargetMode()) {
                return true;   // everything is always enabled in create target mode
            }
            return isEnabledForTarget();
        }

        /**
         * All trade type buttons take the widest natural width among them, with a floor of 60. For
         * example, natural widths 45 and 72 both give 72, and 40 and 50 both give 60.
         */
        public Dimension getPreferredSize() {
            Dimension pref = getSuperPreferredSize();
            for (JButton button : tradeTypeButtons) {
                if (button != this) {
                    if (button instanceof TradeTypeButton) {
                        // Calls getSuperPreferredSize on the other buttons, not getPreferredSize;
                        // each button's getPreferredSize visits the others, so that would recurse
                        // without end.
                        Dimension dim = ((TradeTypeButton) button).getSuperPreferredSize();
                        if (dim.width > pref.width) {
                            pref.width = dim.width;
                        }
                    }
                }
            }
            if (pref.width < 60) {
                pref.width = 60;
            }
            return pref;
        }

        public Dimension getSuperPreferredSize() {
            return super.getPreferredSize();
        }
    }

    protected void changeSymbol() {

        metalsToolBar.setSelectedMetal(subscribedSymbolData);
        super.changeSymbol();
        symLog.debug("changeSymbol complete: " + subscribedSymbolData);

        // The cycled target is taken from the symbol field and cleared there, so it is applied to
        // this symbol change only.
        cycledTarget = null;
        if (getSymbolTextField() != null) {
            cycledTarget = getSymbolTextField().getCycledTarget();
            getSymbolTextField().clearCycledTarget();
        }

        // Destination filters from the previous symbol are dropped before the destination list is
        // rebuilt.
        destinationCombo.setDestinationFilter(null);
        destinationCombo.setExcludedDestinationFilter(null);

        OrderEntryDefaults localDefaults = getDefaults();

        // Defaults are cycled on a symbol change unless the preference turns it off.
        boolean cycleDefaults = localDefaults.getBooleanProperty(null, "preference.defaults.cycle", true);

        if (symbolField != null) {
            if (getMasterView() == null) {
                futuresLog.error("Master view not set, unable to generate symbol change event");
            } else {
                // Tell the plugins that a symbol change has occurred.
                notifyPlugins(this, new AutoPluginActionEvent(symbolField, 1, subscribedSymbolData));
            }
        }

        // When a target has already set defaults for this same symbol (ignoring center), cycling
        // is suppressed so those values are not overwritten.
        if (targetHasSetDefaultsSymbolData != null) {
            if (targetHasSetDefaultsSymbolData.equalsIgnoreCenter(subscribedSymbolData)) {
                cycleDefaults = false;
            }
        }

        // now update the destination list for this futures contract
        defaultDestinationCombo(localDefaults, subscribedSymbolData, destinationCombo, cycleDefaults);
        // A layout destination is consumed here whether or not it is applied; it is applied only
        // when defaults are not cycled.
        setLayoutDest(cycleDefaults);

        setPriceIncrementsPriceBase();
        updateCycleDefaults(cycleDefaults);

        updatePricesFromSymbolData(subscribedSymbolData);

        // set up the default limit and stop prices
        updateDefaultLimitPrice(true, true);

        // enable all side buttons
        setAllSideButtonsEnabled(true);

        OEToolBar oeToolBar = getToolBar();
        oeToolBar.getRefIDComboBox().updateDefaultRefIDList(subscribedSymbolData);
        // init the urgency field.

        if (cycleDefaults) {
            // Urgency and special handling are reset only when defaults are cycled; otherwise the
            // previous selections stay.
            resetUrgencyDefaultSelection();
            initSpecialHandlingDefaults();
            handleUrgencySelectedAction();
        }

        //init the custom text fields.
        customText1.setText("");
        customText2.setText("");
        customText3.setText("");
        //set default memo field
        setDefaultMemoField();
        //set default sub account
        setDefaultSubAccount();
        //set the compliance override to false
        complianceOverrideCheckBox.setSelected(false);

        updateSymbolDescription(subscribedSymbolData);
        updateBuySellButtonLabels(subscribedSymbolData);

        // update the clearing broker drop down list.
        oeToolBar.updateClearingBrokers();

        // Local copy and clear, so the target is handled once even if this method runs again.
        NTarget target = cycledTarget;
        cycledTarget = null;

        if (masterView != null) {
            // Notify any plugins that a target has been cycled
            notifyPlugins(this, new AutoPluginActionEvent(this, 11, subscribedSymbolData));
            if (target != null) {
                targetChanged(target);
            }
        }
        // Cleared after every symbol change, so the suppression above applies to one change only.
        targetHasSetDefaultsSymbolData = null;

        // When click trading supplies a message, its deferred defaults take over, and the later
        // target override recheck is skipped.
        boolean targetOverridesAlreadyHandled = false;
        if (isLaunchedByClickTrading) {
            clickTradingSymbolCycled = true;
            if (clickTradingMessage != null) {
                setClickTradingDefaultsDeferred();
                targetOverridesAlreadyHandled = true;
            }
        }

        // Resend order, UDS launch settings and deferred defaults are applied in this order, after
        // the cycled target has been handled.
        if (resendOrderMessage != null) {
            handleLoadResendOrderMessage();
        }
        if (udsTargetSettings != null) {
            handleUDSTargetLaunchSettings();
        }

        if (deferredDefaults != null) {
            setDefaultsDeferred();
        }

        // called after the plugins have been notified
        if (target != null && !targetOverridesAlreadyHandled) {
            recheckTargetOverrides(target);
        }
        checkFirstPack();
    }

    /**
     * A UDS ref id is returned once and then cleared; without one, the inherited value is used.
     */
    protected String getDeferredDefaultsRefId() {
        String refId = udsDeferredDefaultsRefId;
        udsDeferredDefaultsRefId = null;
        if (refId == null) {
            refId = super.getDeferredDefaultsRefId();
        }
        return refId;
    }

    /**
     * Urgency needs the layout field, an urgency combo and target urgency allowed; all three must
     * hold.
     */
    protected boolean isUrgencySupported() {
        return isLayoutFieldUsed("field.p72.dr.urgency") && urgencyComboBox != null && OECustomTargetTicketDefs.isAllowTargetUrgency();
    }

    /**
     * Order types are refreshed only when urgency-specific order types exist; special handling
     * instructions are always refreshed.
     */
    private void handleUrgencySelectedAction() {
        if (isUrgencySupported()) {
            OEFieldDestination dest = getSelectedDestination();
            if (OETargetUrgencyData.hasUrgencyOrderTypes()) {
                updateOrderTypes(dest, false, true);
            }
            updateSpecialHandlingInstructions(dest, false);
        }
    }

    private void reInitUrgencyAndSpecialHandling() {
        if (isUrgencySupported()) {
            urgencyComboBox.resetItems();
            handleUrgencySelectedAction();
        } else if (specialHandlingInstructions != null) {
            specialHandlingInstructions.loadConfiguredNotes();
        }
    }


    /**
     * Cleared first so instructions from the previous symbol never carry over, even when no
     * default applies.
     */
    private void initSpecialHandlingDefaults() {
        specialHandlingInstructions.clear();
        SymbolData sd = getOrderSymbolData();
        if (sd != null && isLayoutFieldUsed("field.special.instructions")) {
            OrderDefaultSet defaultSet = getDefaults().getOrderDefaultSet(getFuturesSetID());
            String specialHandling = SpecialHandlingInstructions.getDefaultSpecialHandling(getSelectedUrgency(), sd, getDefaults(), defaultSet);
            if (Util.isNotEmpty(specialHandling)) {
                // Instructions for the destination are loaded before the default text is set.
                updateSpecialHandlingInstructions(getSelectedDestination(), false);
                specialHandlingInstructions.setInstructions(specialHandling);
            }
        }
    }

    /**
     * layoutDest is single use; it is read and nulled on every call.
     */
    private void setLayoutDest(boolean cycleDefaults) {
        String dest = layoutDest;
        layoutDest = null;
        if (dest != null && !cycleDefaults) {
            destinationCombo.setSelectedItem(dest);
        }
    }

    // Callback for symbol events of the main symbol; on subscription complete the spread legs are subscribed
    public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
        symbolChangedNow(symbologyInfo, event);
        if (event.isEventType(1)) {
            debug("subscription complete main symbol: " + symbologyInfo);
            // Earlier leg subscriptions are dropped before this spread's legs are subscribed, so
            // legs of a previous spread are not kept.
            unsubscribeAllFuturesSpreadSymbols();
            if (subscribedSymbolData != null && SymbolDataUtil.isSpreadOrMultiLegType(subscribedSymbolData)) {
                SymbolAttributeData legInfoSAD = FuturesSpreadUtil.getFutureSpreadLegsAttribute(subscribedSymbolData);
                if (legInfoSAD instanceof FutureSpreadLegsAD) {
                    FutureSpreadLegsAD spreadLegsAD = (FutureSpreadLegsAD) legInfoSAD;
                    // Three leg attribute forms are handled. Null legs are skipped for the legs
                    // and ratio forms; the info form passes each entry through as is.
                    for (int legNum = 0; legNum < spreadLegsAD.getLegCount(); ++legNum) {
                        FutureSpreadLegsAD.SpreadLeg leg = spreadLegsAD.getLeg(legNum);
                        if (leg != null) {
                            String symbol = leg.getSubscribeSymbol();
                            subscribeFuturesSpreadSymbol(symbol, legNum);
                        }
                    }
                } else if (legInfoSAD instanceof FutureSpreadInfoAD) {
                    FutureSpreadInfoAD futureSpreadInfoAD = (FutureSpreadInfoAD)legInfoSAD;
                    for (int legNum = 0; legNum < futureSpreadInfoAD.getLegCount(); ++legNum) {
                        String symbol = futureSpreadInfoAD.getLeg(legNum);
                        subscribeFuturesSpreadSymbol(symbol, legNum);
                    }
                } else if (legInfoSAD instanceof FutureSpreadRatioAD) {
                    FutureSpreadRatioAD futureSpreadRatioAD = (FutureSpreadRatioAD) legInfoSAD;
                    for (int legNum = 0; legNum < futureSpreadRatioAD.getLegCount(); ++legNum) {
                        FutureSpreadRatioInfo futureSpreadRatioInfo = futureSpreadRatioAD.getValue(legNum);
                        if (futureSpreadRatioInfo != null) {
                            String symbol = futureSpreadRatioInfo.getSymbol();
                            subscribeFuturesSpreadSymbol(symbol, legNum);
                        }
                    }
                }
            }
        }
    }

    private void subscribeFuturesSpreadSymbol(String legSymbol, int legNum) {
        String subscribeSymbol = legSymbol;
        // the second leg drops a trailing ".R" before subscribing
        if (legNum == 1 && legSymbol != null && legSymbol.endsWith(".R")) {
            subscribeSymbol = legSymbol.substring(0, legSymbol.length() - 2);
        }
        SymbologyInfo symbologyInfo = FuturesSpreadUtil.createLegSymbologyInfo(subscribedSymbolData, subscribeSymbol, legNum);
        // From here the subscribe symbol is the symbology's subscribed string, not the trimmed leg
        // symbol.
        subscribeSymbol = symbologyInfo.getSubscribedString();
        debug("subscribe to futures leg - leg symbol: " + legSymbol + ", subscribe symbol: " + subscribeSymbol);

        // A repeated leg symbol is ignored. Two leg symbols that resolve to the same subscribe
        // symbol share one listener registration.
        if (!spreadLegSymbols.contains(legSymbol)) {
            spreadLegSymbols.add(legSymbol);
            legSymbolToSubscribeSymbolMap.put(legSymbol, subscribeSymbol);
            if (!spreadSymbolDataMap.containsKey(subscribeSymbol)) {
                debug("nulling out leg SD and subscribing now - subscribe symbol: " + subscribeSymbol);
                spreadSymbolDataMap.put(subscribeSymbol, null);
                UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, spreadSymbolChangeListener);
            } else {
                debug("spreadSymbolDataMap already contains leg - subscribe symbol: " + subscribeSymbol);
            }
        } else {
            debug("spreadLegSymbols already contains - leg symbol: " + legSymbol);
        }
    }

    /**
     * When the symbol label is hidden, its text is shown in the description field instead.
     */
    public void symbolChanged(String symbol) {
        symLog.debug("symbol: " + symbol);

        if (!symbolLabel.isVisible()) {
            symbolDescLabel.setText(symbolLabel.getText());
        } else {
            symbolDescLabel.setText(" ");
        }
        // this is called by the symbol text field when the contents change
        setSymbol(symbol);
    }

    /**
     * When this view is not current, only the latest symbol is remembered and nothing is
     * subscribed. When it is current, the master view is notified before the deferred setSymbolNow
     * runs.
     */
    @Override
    public void setSymbol(final String symbol) {

        symLog.debug("symbol: " + symbol);

        if (isCurrentView()) {
            symbolSetWhenNotVisible = null;
            // apply the symbol later on the event queue
            new InvokeLater(symbol) {
                public void run() {
                    String newSymbol = (String) getObject();
                    setSymbolNow(newSymbol);
                }
            }.invoke();
            if (getMasterView() != null) {
                getMasterView().notifySymbolChanged(symbol, this);
            }
        } else {
            symbolSetWhenNotVisible = symbol;
        }
    }

    /**
     * A symbol that already matches the order's symbol data for exchange and any symbology is
     * ignored, so the market value and notional fields are not cleared.
     */
    protected void setSymbolNow(String symbol) {
        if (SymbolDataUtil.isMatchForExchangeAndAnySymbology(getOrderSymbolData(), symbol)) {
            return;
        }
        orderMktValueFields.clear();
        notionalValueField.clear();
        // An empty symbol still switches, to no symbol.
        if (Util.isNotEmpty(symbol, true)) {
            SymbologyInfo newSymbologyInfo = createSymbologyInfo(symbol);
            switchSymbol(subscribedSymbolData, newSymbologyInfo.getSubscribedString());
        } else {
            switchSymbol(subscribedSymbolData, null);
        }
        symbolField.selectAll();
        setTitle();
    }

    /**
     * On a symbol data update only the prices are refreshed; defaults are not cycled.
     */
    @Override
    protected void updateSymbol(SymbolData symbolData) {
        updatePricesFromSymbolData(symbolData);
    }
}
