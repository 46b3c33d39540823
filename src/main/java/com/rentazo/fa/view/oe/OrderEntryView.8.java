package com.rentazo.fa.view.oe;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.applet.NeboApplet;
import com.rentazo.fa.data.MidAD;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.chart.OrderEntryViewLayerUI;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.laf.LAFFocusCheckBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.currencies.ActiveCurrencyComboBox;
import com.rentazo.fa.view.oe.customTicket.cm.NotionalValueField;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.pretrade.PretradeSizeInterface;
import com.rentazo.fa.view.oe.pretrade.alert.PretradeAlertListener;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.Util;
import java.awt.Component;
import java.awt.FocusTraversalPolicy;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.JButton;
import javax.swing.JRootPane;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class OrderEntryView extends OEView implements OrderEntryConstants, SymbolTextFieldChangedListener,
        OKButtonNotifier, PretradeSizeInterface, PretradeAlertListener, QuantityCalculatorListener,
        HasExampleImportTemplate, RESTExampleImportTemplate {
    final protected Logger log = LoggerFactory.getLogger("oe.ticket.create");

    protected OESymbolTextField jtfSymbol = new OESymbolTextField(4);

    protected SymbolDescField symbolDescLabel = new SymbolDescField();

    final protected NeoDestinationComboBox jcbDestination = new NeoDestinationComboBox(this);

    final protected SpinnerSkin.StyledSizeSpinner jtfSize = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL,
            5);

    final protected SpinnerSkin.StyledPriceSpinner jtfLimitPrice = SpinnerSkin
            .createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);
    final protected SpinnerSkin.StyledPriceSpinner jtfLimitPriceBuy = SpinnerSkin
            .createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);
    final protected SpinnerSkin.StyledPriceSpinner jtfLimitPriceSell = SpinnerSkin
            .createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);
    final protected SpinnerSkin.StyledPriceSpinner jtfStopPrice = SpinnerSkin
            .createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);

    final protected SpinnerSkin.StyledINCASpinner jtfReserve = SpinnerSkin
            .createStyledINCASpinner(SpinnerSkin.Style.NORMAL, 5);

    final protected LAFFocusCheckBox jcbReserve = new LAFFocusCheckBox(OrderEntryStrings.DISPLAY_STRING);

    final protected PriceButton jbLast = new PriceButton(" ", "price.button.last");
    final protected PriceButton jbBid = new PriceButton(" ", "price.button.bid");
    final protected PriceButton jbAsk = new PriceButton(" ", "price.button.ask");

    final protected ActiveCurrencyComboBox jcbSettleCcy = new ActiveCurrencyComboBox(true);
    final protected EnumComboBox jcbSettleType = new EnumComboBox<SettlementType>(SettlementType.class, true);

    protected TradeTypeButton jbBuy = new TradeTypeButton(OrderEntryStrings.BUY_BUTTON_STRING, "button.buy", 1);
    protected TradeTypeButton jbSell = new TradeTypeButton(OrderEntryStrings.SELL_BUTTON_STRING, "button.sell", 2);
    protected SellShortExemptButton jbSSX = new SellShortExemptButton(OrderEntryStrings.SSELL_EXEMPT_BUTTON_STRING,
            "button.ssx", 6);

    protected final JTextField customText1 = new JTextField();
    protected final JTextField customText2 = new JTextField();
    protected final JTextField customText3 = new JTextField();

    protected OrderMktValueFields orderMktValueFields = new OrderMktValueFields(this);

    protected ShortLocateFields shortLocateFields = new ShortLocateFields();

    protected NotionalValueField notionalValueField = new NotionalValueField(this);

    protected ComplianceOverrideCheckBox complianceOverrideCheckBox = new ComplianceOverrideCheckBox();

    private boolean needsLimitPrice = false;

    private NTarget cycledTarget = null;

    private OEMessage resendOrderMessage = null;

    protected String midValue;

    final protected boolean noMarketData = UserData.getMasterUser().isMarketDataDisabled();

    protected final OEViewMorph viewMorph;
    private OrderEntryViewLayerUI layerUI;

    private AtomicBoolean pretradeAlertFired = new AtomicBoolean(false);

    protected void defaultPrice() {
        if (clickTradingSymbolCycled) {
            return;
        }

        // When click trading has already cycled the symbol, the prices it set stay as they are and
        // are not reformatted or reset.
        final double priceVal = getPriceValue(Optional.empty());
        // If a side has no limit field of its own, it reuses the single price, so all three values
        // always exist for formatting.
        final double buyPriceVal = isBuyLimitPriceFieldUsed() ? getPriceValue(Optional.of(TradeType.BUY)) : priceVal;
        final double sellPriceVal = isSellLimitPriceFieldUsed() ? getPriceValue(Optional.of(TradeType.SELL)) : priceVal;

        // A zero price with market data on means no quote yet. The fields show ".00", and the flag
        // makes updatePriceData call this method again once a quote arrives. With market data off,
        // zero is formatted like any other price.
        if (priceVal == 0.0 && !noMarketData) {
            if (jtfLimitPrice.isLimitPriceFieldEnabled()) {
                jtfLimitPrice.setPrice(0.0);
                jtfLimitPrice.setText(".00");
                jtfLimitPriceBuy.setPrice(0.0);
                jtfLimitPriceBuy.setText(".00");
                jtfLimitPriceSell.setPrice(0.0);
                jtfLimitPriceSell.setText(".00");
            }

            setNeedsLimitPrice(true);
        } else {
            String priceStringFormatted = null;
            String buyPriceStringFormatted = null;
            String sellPriceStringFormatted = null;
            final int priceBase = getSymbolDisplayPriceBase();
            if (NumberFormatUtil.isDecimal(priceBase)) {
                final String decimalPlaceString = getDefaults().getProperty(getSubscribedSymbolRootString(),
                        "oe.default.decimal.places", "2");

                // The property must be an integer string. Integer.parseInt throws
                // NumberFormatException on anything else.
                final int decimalplace = Integer.parseInt(decimalPlaceString);
                final StrictRoundDecimalFormat format = new StrictRoundDecimalFormat();
                // The configured places are a hard cap only below 4 and for non-futures symbols.
                // For example, with 3 places, 12.3456 shows as at most "12.346". Otherwise the
                // symbol's price base decides the digits, and the spinners get the symbol data so
                // they step to match.
                if (decimalplace < 4 && !SymbolDataUtil.isFuturesRelated(getSubscribedSymbolData())) {
                    format.setMaximumFractionDigits(decimalplace);
                } else {
                    jtfLimitPrice.setSymbolData(getSubscribedSymbolData());
                    jtfLimitPriceBuy.setSymbolData(getSubscribedSymbolData());
                    jtfLimitPriceSell.setSymbolData(getSubscribedSymbolData());
                    jtfStopPrice.setSymbolData(getSubscribedSymbolData());
                    format.setMaximumFractionDigits(NumberFormatUtil.getMaxNumFractionDigits(getSymbolDisplayPriceBase()));
                }

                // At least two decimals are always shown, so with 2 places 12.5 becomes "12.50".
                format.setMinimumFractionDigits(2);
                priceStringFormatted = format.format(Double.valueOf(priceVal));
                buyPriceStringFormatted = format.format(Double.valueOf(buyPriceVal));
                sellPriceStringFormatted = format.format(Double.valueOf(sellPriceVal));
            } else {
                priceStringFormatted = getPriceString(Optional.empty());
                buyPriceStringFormatted = isBuyLimitPriceFieldUsed() ? getPriceString(Optional.of(TradeType.BUY))
                        : priceStringFormatted;
                sellPriceStringFormatted = isSellLimitPriceFieldUsed() ? getPriceString(Optional.of(TradeType.SELL))
                        : priceStringFormatted;
            }
            // The increment base is updated before the text is written, so the spinners step in
            // the new symbol's units.
            setPriceIncrementsPriceBase();
            jtfLimitPrice.setText(priceStringFormatted);
            if (isBuyLimitPriceFieldUsed()) {
                jtfLimitPriceBuy.setText(buyPriceStringFormatted);
            }
            if (isSellLimitPriceFieldUsed()) {
                jtfLimitPriceSell.setText(sellPriceStringFormatted);
            }

            // A focused price field gets its new text selected, so the next keystroke replaces it.
            if (jtfLimitPrice.getTextField().hasFocus()) {
                jtfLimitPrice.selectAll();
            } else if (jtfLimitPriceBuy.getTextField().hasFocus()) {
                jtfLimitPriceBuy.selectAll();
            } else if (jtfLimitPriceSell.getTextField().hasFocus()) {
                jtfLimitPriceSell.selectAll();
            }

            setNeedsLimitPrice(false);

            checkIfLimitPriceShouldBeMarket();
        }
    }

    /**
     * This flag is read only by updatePriceData. It decides whether a later quote re-runs
     * defaultPrice.
     */
    private void setNeedsLimitPrice(final boolean needsPrice) {
        needsLimitPrice = needsPrice;
    }

    private boolean getNeedsLimitPrice() {
        return needsLimitPrice;
    }

    protected void disablePrice() {
        // Click-trading tickets keep their limit price, so they are never switched to MKT here.
        if (jtfLimitPrice.isLimitPriceFieldEnabled() && !isLaunchedByClickTrading && !clickTradingSymbolCycled) {
            // In this morph, focus moves to the frame's default component first, so it does not
            // stay on a field that is about to be disabled.
            if (viewMorph == OEViewMorph.JANESTREET && mainFrame != null) {
                final FocusTraversalPolicy currentFocusTraversalPolicy = mainFrame.getFrame()
                        .getFocusTraversalPolicy();
                final Component nextComp = currentFocusTraversalPolicy.getDefaultComponent(mainFrame.getFrame());
                if (nextComp != null) {
                    nextComp.requestFocusInWindow();
                }
            }
            jtfLimitPrice.setText("MKT");
            // The main field uses its own enable flag. The side fields use plain setEnabled, and
            // enablePrice checks each one the same way.
            jtfLimitPrice.setLimitPriceFieldEnabled(false);
            jtfLimitPriceBuy.setText("MKT");
            jtfLimitPriceBuy.setEnabled(false);
            jtfLimitPriceSell.setText("MKT");
            jtfLimitPriceSell.setEnabled(false);
        }
        // This runs even when nothing was disabled, so the market check happens on every call.
        checkIfLimitPriceShouldBeMarket();
    }

    protected void enablePrice() {
        boolean changed = false;
        if (!jtfLimitPrice.isLimitPriceFieldEnabled()) {
            jtfLimitPrice.setLimitPriceFieldEnabled(true);
            changed = true;
        }

        // A side field comes back only if its side button is enabled for the current target.
        if (!jtfLimitPriceBuy.isEnabled() && jbBuy.isEnabledForTarget()) {
            jtfLimitPriceBuy.setEnabled(true);
            changed = true;
        }

        if (!jtfLimitPriceSell.isEnabled() && jbSell.isEnabledForTarget()) {
            jtfLimitPriceSell.setEnabled(true);
            changed = true;
        }

        // Prices are re-defaulted only when a field actually changed, so repeated calls leave
        // typed prices alone.
        if (changed) {
            defaultPrice();
        }
    }

    protected void disableStopLimit() {
        if (jtfStopPrice.isEnabled()) {
            setPriceIncrementsPriceBase();
            jtfStopPrice.setEnabled(false);
        }
    }

    protected void enableStopLimit() {
        if (!jtfStopPrice.isEnabled()) {
            setPriceIncrementsPriceBase();
            // When re-enabled, the stop field is seeded with the current price so it never opens
            // empty.
            jtfStopPrice.setText(getPriceString(Optional.empty()));
            jtfStopPrice.setEnabled(true);
        }
    }

    protected void disableDisplaySize() {
        if (jcbReserve.isEnabled()) {
            jcbReserve.setEnabled(false);
            jtfReserve.setEnabled(false);
            // Unticking the box ensures a disabled display size is not left selected.
            jcbReserve.setSelected(false);
        }
    }

    protected void enableDisplaySize(final OEFieldDestination dest) {
        updateReserve(dest, false);
    }

    @Override
    public void setSymbol(final String symbol) {
        // run on the UI thread, since this touches the components
        new InvokeLater(symbol) {
            @Override
            public void run() {
                // The symbol is passed through the InvokeLater object, so the value read on the UI
                // thread is the one given to setSymbol.
                final String symbol = (String) getObject();
                OrderEntryView.this.setSymbolNow(symbol);
            }
        }.invoke();
    }

    public void setSymbolNow(final String symbol) {
        // Re-entering the current symbol in any symbology does nothing, so fields and alerts are
        // not reset by it.
        if (SymbolDataUtil.isMatchForExchangeAndAnySymbology(getOrderSymbolData(), symbol)) {
            return;
        }
        symbolDescLabel.setText(" ");

        // Clearing the flag lets the pretrade alert fire again for the new symbol.
        pretradeAlertFired.set(false);

        layerUI.hidePretradeAlert();

        log.debug("symbol:" + symbol);

        // Values from the old symbol are cleared before switching, so they never show against the
        // new one.
        orderMktValueFields.clear();
        notionalValueField.clear();

        switchSymbol(subscribedSymbolData, symbol);
        jtfSymbol.selectAll();
    }

    private void setPriceIncrementsPriceBase() {
        updateIncrementersSymbolData(getSymbolData());
    }

    public void updatePriceData(final SymbolData symData) {
        // A null symbol is ignored entirely, including the pending-price check.
        if (symData != null) {
            if (!noMarketData) {
                if (symData.getAttribute(116) != null) {
                    final double lastVal = ((PriceAD) symData.getAttribute(116)).getDoubleValue();
                    final String last = symData.getAttribute(116).toString();
                    // An empty attribute string is shown as a single space, so the button label is
                    // never empty.
                    jbLast.setPrice(lastVal, (last.length() > 0) ? last : " ");
                }
                // A side with no attribute stays 0.0 and enters the midpoint fallback as zero.
                double bidVal = 0.0;
                if (symData.getAttribute(35) != null) {
                    bidVal = ((PriceAD) symData.getAttribute(35)).getDoubleValue();
                    final String bid = symData.getAttribute(35).toString();
                    jbBid.setPrice(bidVal, (bid.length() > 0) ? bid : " ");
                }

                double askVal = 0.0;
                if (symData.getAttribute(34) != null) {
                    askVal = ((PriceAD) symData.getAttribute(34)).getDoubleValue();
                    final String ask = symData.getAttribute(34).toString();
                    jbAsk.setPrice(askVal, (ask.length() > 0) ? ask : " ");
                }

                // If the mid attribute is missing, one is created and stored on symData, so later
                // reads of this SymbolData find it.
                MidAD mad = (MidAD) symData.getAttribute(3851);
                if (mad == null) {
                    mad = new MidAD(3851);
                    symData.putAttribute(mad);
                }
                double midVal = mad.getDoubleValue();
                // no mid from the feed: fall back to the bid/ask midpoint
                if (midVal == 0.0) {
                    // For example, bid 10.00 and ask 10.10 give 10.05.
                    midVal = (bidVal + askVal) / 2.0;
                }

                midValue = Double.toString(midVal);

                jbSSX.setRestrictionSymbol(symData.getAttribute(1800));
            }

            // These steps run even with market data off, so a pending default price is still
            // applied.
            updateSidePlusPriceButtonsPrice();
            if (getNeedsLimitPrice()) {
                defaultPrice();
            }
        }
    }

    @Override
    protected void changeSymbol() {
        super.changeSymbol();

        symLog.debug("symbol changed");

        final SymbolData currentSD = getSubscribedSymbolData();

        // A cycled target is taken from the text field once and then cleared there. It is kept
        // only if it matches the new symbol.
        cycledTarget = null;
        if (getSymbolTextField() != null) {
            final NTarget target = getSymbolTextField().getCycledTarget();
            getSymbolTextField().clearCycledTarget();
            if (doesTargetSymbolDataMatch(target, currentSD)) {
                cycledTarget = target;
            }
        }

        if (jtfSymbol != null) {
            // Plugins are notified either way. A missing master view is only logged.
            if (getMasterView() == null) {
                log.error("Master view not set, unable to generate symbol change event");
                notifyPlugins(this, new AutoPluginActionEvent(jtfSymbol, 1, currentSD));
            } else {
                notifyPlugins(this, new AutoPluginActionEvent(jtfSymbol, 1, currentSD));
            }
        }

        final String symbolDesc = getSymbolDescription();
        if (Util.isEmpty(symbolDesc)) {
            symbolDescLabel.setText(" ");
        } else {
            symbolDescLabel.setText(symbolDesc);
        }
        // Destination filters from the previous symbol or target are dropped before destinations
        // are defaulted again.
        jcbDestination.setDestinationFilter(null);
        jcbDestination.setExcludedDestinationFilter(null);

        final OrderEntryDefaults localDefaults = getDefaults();
        final boolean cycleDefaults = localDefaults.getBooleanProperty(null, "preference.defaults.cycle", true);

        // The order matters: the increment base, then the quote, then the default price, so the
        // price is formatted for the new symbol.
        setPriceIncrementsPriceBase();
        updatePriceData(currentSD);
        defaultPrice();

        final OEToolBar oeToolBar = getToolBar();
        oeToolBar.updateClearingBrokers();
        oeToolBar.getRefIDComboBox().updateDefaultRefIDList(currentSD);

        if (!isUseAttachedTicketLevelIIClickTrade()) {
            // Destination defaults are reset only when cycling is on and this is not a change
            // ticket.
            final boolean resetDefaults = (cycleDefaults && !isChangeTicket());
            defaultDestinationCombo(getDefaults(), currentSD, jcbDestination, resetDefaults, cycledTarget);
            updateSubDestinations(cycleDefaults, true);
        }

        if (cycleDefaults) {
            if (!clickTradingSymbolCycled) {
                defaultFields(false);
            } else {
                updateIncrementers();
            }

            resetUrgencyDefaultSelection();

            initSpecialHandlingDefaults();
            handleUrgencySelectedAction();

            // The settlement currency is defaulted only when cycling defaults. The settlement type
            // below is defaulted regardless.
            if (isLayoutFieldUsed("field.settlement.currency") && !isChangeTicket()) {
                if (currentSD != null) {
                    final String defaultSettleCcy = CustomDefaultsUtil.getStringProperty(currentSD, getDefaults(),
                            currentSD.getSubscribedSymbolString(), "oe.default.settle.ccy");
                    jcbSettleCcy.setSelectedCurrency(defaultSettleCcy);
                } else {
                    log.error("Could not set default ccy value, symbol data null");
                }
            }
        } else {
            updateIncrementers();
        }

        if (isLayoutFieldUsed("field.settlementtype.combo") && !isChangeTicket()) {
            if (currentSD != null) {
                final String defaultSettleType = CustomDefaultsUtil.getStringProperty(currentSD, getDefaults(),
                        currentSD.getSubscribedSymbolString(), "oe.default.settle.type");
                if (SettlementType.isValid(defaultSettleType)) {
                    jcbSettleType.setSelectedItem(SettlementType.valueOf(defaultSettleType));
                } else {
                    // An invalid or missing default clears the selection instead of keeping the
                    // old symbol's type.
                    jcbSettleType.setSelectedItem(null);
                }
            } else {
                log.error("Could not set default Settlement Type value, symbol data null");
            }
        }

        customText1.setText("");
        customText2.setText("");
        customText3.setText("");
        setDefaultMemoField();

        setDefaultSubAccount();

        complianceOverrideCheckBox.setSelected(false);

        // The target is moved to a local and the field cleared before plugins and targetChanged
        // run, so they see no pending cycled target.
        final NTarget target = cycledTarget;
        cycledTarget = null;

        if (masterView != null) {
            notifyPlugins(this, new AutoPluginActionEvent(this, 11, currentSD));
            // targetChanged runs only when a master view exists.
            if (target != null) {
                targetChanged(target);
            }
        }

        final Object selectedItem = jcbDestination.getSelectedItem();
        if (selectedItem instanceof OEFieldDestination) {
            final OEFieldDestination dest = (OEFieldDestination) selectedItem;
            updateReserve(dest, false);
        }

        if (resendOrderMessage != null) {
            handleLoadResendOrderMessage();
        }

        boolean targetOverridesAlreadyHandled = false;
        if (isLaunchedByClickTrading) {
            // From here on, defaultPrice and disablePrice leave the ticket's prices alone.
            clickTradingSymbolCycled = true;
            if (clickTradingMessage != null) {
                setClickTradingDefaultsDeferred();
                // Click-trading defaults already apply the target overrides, so the recheck below
                // is skipped.
                targetOverridesAlreadyHandled = true;
            }
        }

        if (deferredDefaults != null) {
            setDefaultsDeferred();
        }

        if (target != null && !targetOverridesAlreadyHandled) {
            recheckTargetOverrides(target);
        }

        // Order type handling runs last, after every default and override has been applied.
        orderTypeChanged();

        shortLocateFields.symbolChanged();

        checkFirstPack();

    }

    private void resetDefaults() {
        defaultPrice();

        final OrderEntryDefaults localDefaults = getDefaults();
        // Cycling is always on here, unlike changeSymbol, which reads it from preferences.
        final boolean cycleDefaults = true;
        defaultDestinationCombo(localDefaults, subscribedSymbolData, jcbDestination, cycleDefaults);

        updateSubDestinations(cycleDefaults);

        final OEToolBar oeToolBar = getToolBar();
        oeToolBar.getRefIDComboBox().updateDefaultRefIDList(subscribedSymbolData);
        // Unlike changeSymbol, this also selects the default ref ID explicitly.
        oeToolBar.setRefID(OERefIDsData.getDefaultID(subscribedSymbolData));

        if (cycleDefaults && !clickTradingSymbolCycled) {
            defaultFields(true);
        }

        final Object selectedItem = jcbDestination.getSelectedItem();
        if (selectedItem instanceof OEFieldDestination) {
            final OEFieldDestination dest = (OEFieldDestination) selectedItem;
            updateReserve(dest, false);
        }
        orderTypeChanged();
    }

    private void resetDefaultSize() {
        final OrderDefaultSet defaultSet = getDefaults().getOrderDefaultSet(getSubscribedSymbolRootString());
        // Nothing changes when the root has no default set or the set has no initial size.
        if (defaultSet != null) {
            final String sizeString = CustomDefaultsUtil.getStringProperty(getSubscribedSymbolData(), getDefaults(),
                    defaultSet, "oe.default.initialSize");

            if (sizeString != null) {
                // Double.valueOf throws NumberFormatException on a non-numeric size string.
                jtfSize.setValue(Double.valueOf(sizeString));
                // Plugins receive the value the spinner holds after setValue, as a string.
                notifyPlugins(this,
                        new AutoPluginActionEvent(jtfSize, 4, String.valueOf(jtfSize.getDouble())));
            }
        }
    }

    @Override
    protected void updateSymbol(final SymbolData symbolData) {
        updatePriceData(symbolData);
    }

    protected void setDefaultButton(final JButton inButton) {
        final NeboApplet applet = NeboApplet.getApplet();
        final JRootPane root = applet.getRootPane();
        // The default button is set on the applet's root pane, so Enter there activates it.
        root.setDefaultButton(inButton);
    }
}
