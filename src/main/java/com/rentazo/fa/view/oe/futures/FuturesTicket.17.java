package com.rentazo.fa.view.oe.futures;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.FuturesSpreadUtil;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.extrainfo.AlgoStrategyNone;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.resources.oe.basket.OEBasketFieldBundle;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.action.defaultactions.orderchangeticket.OEActionUtil;
import com.rentazo.fa.view.laf.LAFFocusCheckBox;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.SubAccountComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Futures order ticket: builds example import rows, adds spread leg messages and applies or saves
 * the futures view preferences.
 */
public class FuturesTicket extends OEView implements OrderEntryConstants, SymbolTextFieldChangedListener, OKButtonNotifier, HasExampleImportTemplate, 
    QuantityCalculatorListener,
    RESTExampleImportTemplate
{
    private final static Logger futuresLog = LoggerFactory.getLogger(FuturesTicket.class);
    
    public static enum ViewStyle
    {
        STYLEA("styleA", "Style A"), 
        STYLEB("styleB", "Style B"), 
        STYLEC("styleC", "Style C"),
        CUSTOM("styleCustom", "Custom");
        
        private final String preferenceKey;
        private final String orderSourceTicketStyle;
        
        ViewStyle(String preferenceKey, String orderSourceTicketStyle)
        {
            this.preferenceKey = preferenceKey;
            this.orderSourceTicketStyle = orderSourceTicketStyle;
        }
        
        public String getOrderSourceTicketStyle()
        {
            return orderSourceTicketStyle;
        }
        
        public String getPreferenceKey()
        {
            return preferenceKey;
        }
        
        /**
         * Case-insensitive match on the preference key; returns null for a null or unmatched key.
         */
        public static ViewStyle lookupPreferenceKey(String prefKey)
        {
            if (prefKey != null) {
                ViewStyle[] all = ViewStyle.values();
                for (ViewStyle item : all) {
                    if (prefKey.equalsIgnoreCase(item.getPreferenceKey()))
                        return item;
                }
            }
            return null;
        }
    }
    
    /**
     * Read once when the ticket is created. It hides bid/ask and stops default prices from being
     * loaded.
     */
    protected final boolean noMarketData = UserData.getMasterUser().isMarketDataDisabled();
    
    // ////////////////////////////////////
    // -- FIELDS
    // ////////////////////////////////////
    private final JLabel destinationLabel = new LAFFocusLabel("Destination");
    protected final NeoDestinationComboBox destinationCombo = new NeoDestinationComboBox(this);
    protected final AlgoStrategyComboBox exDestCombo = new StrategyComboBox();
    protected final FuturesTermComboBox expireCombo = new FuturesTermComboBox();
    protected final JTextField memoTextField = new JTextField();
    protected final LAFFocusCheckBox displaySizeCheckBox = new LAFFocusCheckBox("Display");
    protected final SpinnerSkin.StyledSizeSpinner sizeField = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, 6);
    protected final SpinnerSkin.StyledPriceSpinner limitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
    protected final SpinnerSkin.StyledINCASpinner displaySizeField = SpinnerSkin.createStyledINCASpinner(SpinnerSkin.Style.NORMAL, 6);
    protected final SpinnerSkin.StyledPriceSpinner stopPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
    protected final SizeLeavesComp sizeLeavesFields = new SizeLeavesComp();
    protected final PriceButton bidButton = new PriceButton("B", false);
    protected final PriceButton askButton = new PriceButton("A", false);
    protected final JRadioButton buyRadio = new JRadioButton(BUY_STRING, true);
    protected final JRadioButton sellRadio = new JRadioButton(SELL_STRING);
    protected final TradeTypeButton buyButton = new TradeTypeButton(BUY_STRING);
    protected final TradeTypeButton sellButton = new TradeTypeButton(SELL_STRING);
    protected TradeTypeToggleButton buyToggle =
        new TradeTypeToggleButton(OrderEntryStrings.BUY_BUTTON_STRING, 1, buyButton);
    protected TradeTypeToggleButton sellToggle =
        new TradeTypeToggleButton(OrderEntryStrings.SELL_BUTTON_STRING, 2, sellButton);

    // ////////////////////////////////
    // -- Change Order --
    // ////////////////////////////////
    protected final ChangeOrderAdjTarget adjTargetField = new ChangeOrderAdjTarget(this);
    
    // /////////////////////////
    // -- Custom Text Fields --
    // /////////////////////////
    protected final JTextField customText1 = new JTextField();
    protected final JTextField customText2 = new JTextField();
    protected final JTextField customText3 = new JTextField();
    
    // ///////////////
    // -- Sub Account
    // ///////////////
    protected final SubAccountComboBox subAccountCombo = new SubAccountComboBox();

    // /////////////////
    // -- CUSTOM TICKET
    // /////////////////
    protected ViewStyle viewStyle = DEFAULT_FUTURES_VIEW_STYLE;
    private OECustomTicket customTicket = null;
    private String initialAccount = null;
    // /////////////////
    // -- UDS ORDERS --
    // /////////////////
    private UDSTargetLaunchSettings udsTargetSettings = null;
    /**
     * A leg resolves in two steps: leg symbol to subscribe symbol, then subscribe symbol to its
     * SymbolData.
     */
    private List<String> spreadLegSymbols = new ArrayList<>();
    private HashMap<String, String> legSymbolToSubscribeSymbolMap = new HashMap<>();
    private HashMap<String, SymbolData> spreadSymbolDataMap = new HashMap<>();

    /**
     * Fills one example import row: header and order are parallel lists, and each title must be
     * matched by exactly one value at the same index. An exception is printed and stops the row
     * where it is, leaving whatever was already added in both lists.
     */
    @Override
    public void createBasketImportExample(List<String> header, List<String> order, List<String> notesAndHints)
    {
        try {
            // import examples

            addImportTemplateSymbolAndExchange(header, order, notesAndHints);

            String side = getSideForExampleImport();
            header.add(OEBasketFieldBundle.SIDE_TITLE);
            order.add(side);

            // size
            int size = sizeField.getInteger();
            header.add(OEBasketFieldBundle.ORDER_SIZE_TITLE);
            order.add(String.valueOf(size));

            // account
            String account = null;
            OEMessageAccount currentAccount = super.getAccountInfo();
            if (currentAccount != null) {
                account = currentAccount.getAccountName();
            }
            // Placeholder used when no account name is available.
            if (account == null) {
                account = "account";
            }
            header.add(OEBasketFieldBundle.ACCOUNT_TITLE);
            order.add(account);

            // order Type and price offsets
            String orderTypeStr = null;
            OEFieldOrderType orderTypeField = getOrderType();
            if (orderTypeField != null) {
                orderTypeStr = orderTypeField.getDisplayString();
            }
            // With no order type, both the string and the field become MKT, so the price step
            // below also sees MKT.
            if (orderTypeStr == null) {
                orderTypeStr = "MKT";
                orderTypeField = new OEFieldOrderType("MKT");
            }
            header.add(OEBasketFieldBundle.ORDER_TYPE_TITLE);
            order.add(orderTypeStr);

            addImportTemplateOrderPrice(header, order, orderTypeField, limitPriceField, stopPriceField);

            // display size
            if (displaySizeCheckBox.isSelected()) {
                int reserve = displaySizeField.getInteger();
                if (reserve > 0 && displaySizeField.isEnabled()) {
                    header.add(OEBasketFieldBundle.DISPLAY_SIZE_TITLE);
                    order.add(String.valueOf(reserve));
                }
            }

            // term
            OEFieldTerm termField = null;
            String term = (String) expireCombo.getSelectedItem();
            // An empty expiry selection exports the display string of OEFieldTerm(0).
            if (term == null) {
                termField = new OEFieldTerm(0);
                term = termField.getDisplayString();
            }
            header.add(OEBasketFieldBundle.TIF_TITLE);
            order.add(term);

            // destination or single strategy name --
            String dest = null;
            // Destination precedence: the custom destination name, then the selected destination
            // unless it is "None" in any case, then the label text lowercased. With the label text
            // "Destination", that last fallback writes "destination".
            if (isCustomDest) {
                dest = customDestName;
            }
            if (dest == null) {
                OEFieldDestination destField = getSelectedDestination();
                if (destField != null) {
                    dest = destField.getDestination();
                    if ("None".equalsIgnoreCase(dest)) {
                        dest = null;
                    }
                }
            }
            if (dest == null) {
                dest = destinationLabel.getText().toLowerCase().trim();
            }
            header.add(OEBasketFieldBundle.DESTINATION_TITLE);
            order.add(dest);

            // ---- the broker algo strategy parameters ----
            // header sub-parameter - in case the algo parameter Str is blank here
            header.add(OEBasketFieldBundle.BROKER_STRATEGY_TITLE);

            boolean strategyAdded = false;
            // try to add the current parameter strategy ---
            AlgoStrategy strategy = null;
            if (exDestCombo.isEnabled()) {
                strategy = currentAlgoStrategy;
                if (strategy != null) {
                    // save the strategy
                    if (currentAlgoStrategyView != null) {
                        // Writes the on-screen values into the strategy before its name and
                        // parameters are read.
                        currentAlgoStrategyView.saveToStrategy();
                    }

                    String name = strategy.getName();
                    if (isCustomDest) {
                        name = customDestStrategy;
                    }
                    // With no strategy list the name is not written, but strategy stays non-null,
                    // so its piped parameters are still exported below; a null or "None" name
                    // clears it and skips them.
                    if ((name != null) && (!name.equals(AlgoStrategyNone.NONE_NAME))) {
                        if (isStrategyList) {
                            order.add(name);
                            strategyAdded = true;
                        }
                    }
                    else {
                        strategy = null; // skip trying to add the value below
                    }
                }
            }
            if (!strategyAdded) {
                order.add("");
            }

            // algo parameters - pipemode only
            if (!isCustomDest && (strategy != null)) {
                String algoParameterStr = strategy.getExamplePipedImportString();
                if (algoParameterStr != null && algoParameterStr.length() > 0) {
                    header.add(OEBasketFieldBundle.ALGO_PARAMETERS_TITLE);
                    order.add(algoParameterStr);

                    addImportTempleteAlgoStrategyHints(notesAndHints);
                }
            }

            // sub account
            SubAccount subAccount = null;
            // Optional columns appear only when their field is in the layout. A present column
            // always gets a value, "" when empty or for the none sub account.
            boolean subAccountFieldUsed = isLayoutFieldUsed("field.subAccount");
            if (subAccountFieldUsed) {
                header.add("Sub Account");
                subAccount = (SubAccount) subAccountCombo.getSelectedItem();
                if (subAccount != null && subAccount.getName() != null && !subAccount.isNoneSubAccount()) {
                    order.add(subAccount.getName());
                }
                else {
                    order.add("");
                }
            }

            // memo
            boolean fieldUsed = isLayoutFieldUsed("field.memo");
            if (fieldUsed) {
                header.add("Memo");
                String memo = memoTextField.getText();
                if (Util.isNotEmpty(memo, true)) {
                    memo = memo.trim();
                    order.add(memo);
                }
                else {
                    order.add("");
                }
            }

            // Custom text fields
            fieldUsed = isLayoutFieldUsed("field.custom.text1");
            if (fieldUsed) {
                header.add("CustomText1");
                String customText = customText1.getText();
                if (Util.isNotEmpty(customText, true)) {
                    customText = customText.trim();
                    order.add(customText);
                }
                else {
                    order.add("");
                }
            }
            fieldUsed = isLayoutFieldUsed("field.custom.text2");
            if (fieldUsed) {
                header.add("CustomText2");
                String customText = customText2.getText();
                if (Util.isNotEmpty(customText, true)) {
                    customText = customText.trim();
                    order.add(customText);
                }
                else {
                    order.add("");
                }
            }
            fieldUsed = isLayoutFieldUsed("field.custom.text3");
            if (fieldUsed) {
                header.add("CustomText3");
                String customText = customText3.getText();
                if (Util.isNotEmpty(customText, true)) {
                    customText = customText.trim();
                    order.add(customText);
                }
                else {
                    order.add("");
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Radios are checked first, then toggles, then plain buttons, where a side is inferred only
     * when exactly one is enabled. Anything undecided exports "BUY or SELL".
     */
    private String getSideForExampleImport()
    {
        String side = null;

        if (isLayoutFieldUsed("button.buy.sell")) {
            if (sellRadio.isSelected()) {
                side = "SELL";
            }
            else if (buyRadio.isSelected()) {
                side = "BUY";
            }
        }
        else if (isLayoutFieldUsed("toggle.button.buy") || isLayoutFieldUsed("toggle.button.sell")) {
            if (sellToggle.isSelected()) {
                side = "SELL";
            }
            else if (buyToggle.isSelected()) {
                side = "BUY";
            }
        }
        else {
            if (sellButton.isEnabled() && (!buyButton.isEnabled())) {
                side = "SELL";
            }
            else if (buyButton.isEnabled() && (!sellButton.isEnabled())) {
                side = "BUY";
            }
        }

        if (side == null) {
            side = "BUY or SELL";
        }

        return side;
    }
    
    /**
     * Only legs that resolve to both a subscribe symbol and symbol data reach the leg map; a leg
     * without a subscribe symbol is skipped without a log line. When UDS target settings exist,
     * one target per target leg is passed in their order.
     */
    protected void addLegMessages(OEMessage orderMessage)
    {        
        // Iterates a copy, so reassigning or changing spreadLegSymbols while the loop runs does
        // not affect it.
        List<String> legSymbols = new ArrayList<>(spreadLegSymbols);
        HashMap<String, SymbolData> legSymbolDataMap = new HashMap<>();       
                    
        for (String legSymbol : legSymbols) {
        	String subscribeSymbol = legSymbolToSubscribeSymbolMap.get(legSymbol);
            if (subscribeSymbol != null) {
                SymbolData sd = spreadSymbolDataMap.get(subscribeSymbol);
                if (sd != null) {
                    legSymbolDataMap.put(legSymbol, sd);
                }
                else {
                    debug("Error - futures leg symbol data is null for leg symbol: " + legSymbol);
                }
            }
        }
        if (udsTargetSettings != null) {
            List<NTarget> legTargets = new ArrayList<>();
            for (UDSTargetLeg leg : udsTargetSettings.getTargetLegs())
                legTargets.add(leg.getLegTarget());

            FuturesSpreadUtil.addLegMessages(orderMessage, this.subscribedSymbolData, legSymbolDataMap, legTargets);
        }
        else {
            FuturesSpreadUtil.addLegMessages(orderMessage, this.subscribedSymbolData, legSymbolDataMap);
        }
    }

    /**
     * Returns null when every mapped leg has symbol data; otherwise one message per missing leg,
     * joined by newlines. Legs with no subscribe symbol are never checked.
     */
    protected String verifyLegSymbolDataReady()
    {
        String error = null;
        List<String> legSymbols = new ArrayList<>(spreadLegSymbols);
        for (String legSymbol : legSymbols) {
            String subscribeSymbol = legSymbolToSubscribeSymbolMap.get(legSymbol);
            if (subscribeSymbol != null) {
                SymbolData sd = spreadSymbolDataMap.get(subscribeSymbol);
                // Setting the JVM system property named here to "true" reports every mapped leg as
                // missing, even when its data is present.
                if (sd == null || Boolean.getBoolean("Test-NEOBL-496")) {
                    String symbol = legSymbol;
                    // symbology-formatted leg symbols are shown in their readable form
                    if (legSymbol.indexOf('|') != -1) {
                        SymbologyInfo info = new SymbologyInfo(legSymbol);
                        symbol = info.getSymbologySymbolString();
                    }
                    String msg = "Futures leg symbol data is missing for leg: " + symbol;
                    if (error == null)
                        error = msg;
                    else
                        error += "\n" + msg;
                    
                    debug("Error - " + msg);
                }
            }
        }
        return error;
    }

    private String getFuturesSetID()
    {
        // falls back to the default futures set when there is no subscribed symbol root
        String setKey = getSubscribedSymbolRootString();
        // A root of only whitespace counts as missing too.
        if (setKey == null || setKey.trim().length() <= 0) {
            setKey = OrderEntryDefaults.getDefaultFuturesSetID();
        }
        return setKey;
    }

    // ////////////////////////////////////
    // -- LOAD/SAVE DEFAULTS
    // ////////////////////////////////////

    /**
     * Reloads the spinner defaults and destinations; when cycling defaults is enabled or forceUpdate is set, the size
     * defaults and the default account are reset too and the destination is cycled.
     */
    private void updateCycleDefaults(boolean forceUpdate)
    {
        OrderEntryDefaults localDefaults = getDefaults();

        // check preferences
        boolean cycleDefaults = localDefaults.getBooleanProperty(null, "preference.defaults.cycle", true);

        // Both branches refresh spinner defaults. Only the cycling branch resets sizes and the
        // default account and cycles the destination. Cycling is on when the preference is unset.
        if (!cycleDefaults && !forceUpdate) {
            updateSpinnerDefaults(localDefaults);
            updateDestinations(false); // don't reset the destination
        }
        else {
            updateSpinnerDefaults(localDefaults);

            updateSizeDefaults(localDefaults);

            // the default account is always reset here
            updateDefaultAccount(localDefaults);
            updateDestinations(true); // cycle destination
        }
    }

    private void resetDefaults()
    {
        OrderEntryDefaults localDefaults = getDefaults();
        // default the destination
        defaultDestinationCombo(localDefaults, subscribedSymbolData, destinationCombo, true);

        // prices and increments
        setPriceIncrementsPriceBase();
        // forceUpdate is true, so sizes and the account are reset and the destination cycled
        // whatever the cycle preference is.
        updateCycleDefaults(true);
        updatePricesFromSymbolData(subscribedSymbolData);
        updateDefaultLimitPrice(true, true);

        // Symbol Info
        OEToolBar oeToolBar = getToolBar();

        // refID - always reset
        oeToolBar.getRefIDComboBox().updateDefaultRefIDList(subscribedSymbolData);
        oeToolBar.setRefID(OERefIDsData.getDefaultID(subscribedSymbolData));
    }

    private void resetDefaultSize()
    {
        OrderEntryDefaults localDefaults = getDefaults();
        updateSizeDefaults(localDefaults);
    }

    /**
     * The custom ticket key is saved only in CUSTOM style, and customTicket must be non-null then.
     * Bid/ask and radio flags are saved from current visibility, which updateViewPreferences
     * forces off without market data and on for styles other than A.
     */
    @Override
    public void getViewPreferences(OrderEntryDefaults prefs, boolean propagate)
    {
        String style = viewStyle.getPreferenceKey();
        prefs.setProperty(null, "oe.view.futures.viewStyle", style);
        if (ViewStyle.CUSTOM.equals(viewStyle))
            prefs.setProperty(null, "oe.view.futures.customTicketKey", customTicket.getTicketKey());
        prefs.setProperty(null, "oe.view.futures.showBidAsk", Boolean.toString(bidButton.isVisible()));
        prefs.setProperty(null, "oe.view.futures.showBuySellRadio", Boolean.toString(buyRadio.isVisible()));
        prefs.setProperty(null, "oe.view.futures.selectBuy", Boolean.toString(buyRadio.isSelected()));
        prefs.setProperty(null, "oe.view.futures.mouseIncrements", Boolean.toString(isMouseIncrement()));

        super.getViewPreferences(prefs, propagate);
    }

    @Override
    public void updateViewPreferences()
    {
        updateViewPreferences(false);
    }

    /**
     * When onlyIfViewStyleChanged is set and the stored style matches, returns before any visual
     * change and before the action panels update. An exception elsewhere is printed, and the
     * action panels still update.
     */
    private void updateViewPreferences(boolean onlyIfViewStyleChanged)
    {
        OrderEntryDefaults localDefaults = getDefaults();

        try {
            ViewStyle style = viewStyle;
            // A missing stored style keeps the current viewStyle.
            String styleStr = localDefaults.getProperty(null, "oe.view.futures.viewStyle");
            if (styleStr != null)
                style = mapOEStyleToViewStyle(styleStr);
            // only update the visuals if the view style changed, when asked to
            if (onlyIfViewStyleChanged && !isViewStyleChanged(style, localDefaults)) {
                futuresLog.debug("Futures ticket not updating View preferences : view style did not change");
                return;
            }

            futuresLog.debug("Futures ticket updating View preferences");
            // set up bid and ask buttons
            boolean show = localDefaults.getBooleanProperty(null, "oe.view.futures.showBidAsk", true);
            // Disabled market data hides bid/ask whatever the preference says.
            if (noMarketData) {
                show = false;
            }
            askButton.setVisible(show);
            bidButton.setVisible(show);

            show = localDefaults.getBooleanProperty(null, "oe.view.futures.showBuySellRadio", true);
            buyRadio.setVisible(show);
            sellRadio.setVisible(show);
            boolean isBuy = localDefaults.getBooleanProperty(null, "oe.view.futures.selectBuy", true);
            buyRadio.setSelected(isBuy);
            sellRadio.setSelected(!isBuy);

            // set up view style
            updateViewStyle(style, localDefaults);

            // Workaround for preference settings are not resetting the visibiltiy of these radio buttons
            // when we go back to A style after B and C as it always assumes invisible.
            if (!isStyleA()) {
                buyRadio.setVisible(true);
                sellRadio.setVisible(true);
            }

            // setting buy and sell button colors
            setBuyButtonColor(buyButton);
            setSellButtonColor(sellButton);
            setBuyButtonColor(buyToggle);
            setSellButtonColor(sellToggle);

            // refresh the text and highlight any changes
            updateBuySellButton();
            updateRefID(localDefaults);
            // set up the quantity buttons
            updateQtyButtons(localDefaults);
            // update any needed labels for size+leaves
            sizeLeavesFields.updateDefaults(localDefaults);
            // update labels etc for Adjust Target Field
            adjTargetField.updateDefaults(localDefaults);
            setClickTradingDefaultsInit();
            // update buttons to use target text
            updateSideButtonsWithTarget(getSelectedTarget());
            // update buttons for uds target
            if (udsTargetSettings != null)
                updateSideButtonsForUDSTargetTrade(udsTargetSettings);
        }
        catch (Exception e) {
            StringOut.printException(e);
        }
        updateFuturesActionPanels(localDefaults);
    }

    /**
     * Does nothing without a master view; otherwise the window is re-packed after the panel
     * changes.
     */
    protected void updateFuturesActionPanels(OrderEntryDefaults defaults) {
        if(getMasterView() != null) {
            getMasterView().setFuturesActionPanel(defaults);
            pack();
        }
    }

    /**
     * The passed defaults are not used; visuals are refreshed from getDefaults() only when the
     * stored view style changed.
     */
    @Override
    public void updateDefaults(OrderEntryDefaults localDefaults)
    {
        futuresLog.debug("Futures ticket updating defaults ");
        updateViewPreferences(true);
    }

    /**
     * initialAccount changes only when the default account name is non-empty. The account field is
     * set only while this is the current view.
     */
    private void updateDefaultAccount(OrderEntryDefaults localDefaults)
    {
        String defaultValue =
            CustomDefaultsUtil.getStringProperty(getSymbolData(), localDefaults, getFuturesSetID(), "oe.account.name");
        if (defaultValue != null && defaultValue.length() > 0) {
            initialAccount = defaultValue;
        }
        defaultValue = getCycledTargetOrDefaultAccount(defaultValue);
        if (isCurrentView()) {
             setAccount(defaultValue);
        }
    }


    /**
     * Returns "0" when market data is disabled, or when loading on close is off and the market is
     * not known to be open. An explicit limitFieldSide takes precedence over the selected side.
     */
    private String getDefaultPriceString(Optional<TradeType> limitFieldSide) {
        String priceString = "0";
        SymbolData sd = getOrderSymbolData();
        //If the preference is to always load the price, load it regardless of whether it is market open or close.
        boolean doLoadPrice = getDefaults().getBooleanProperty(null, "oe.view.load.price.market.close", true);
        if (!noMarketData && (doLoadPrice || (sd != null && sd.isMarketOpen()))) {
            // Side-specific defaults apply only when the key exists at all; otherwise the legacy
            // default price is used.
            if (getDefaults().containsKey(null, "use.global.default_prices")) {
                boolean useGlobalDefaults = getDefaults().getBooleanProperty(null, "use.global.default_prices", false);
                TradeType side = limitFieldSide.isPresent() ? limitFieldSide.get() : getSelectedTradeTypeForPriceDefaults();
                String priceDefaultKey = getPriceDefaultsKey(side);
                String sidePriceDefault;
                if (useGlobalDefaults) {
                    sidePriceDefault = OEUtil.getGlobalOrderTicketPriceDefaults().get(priceDefaultKey);
                } else {
                    sidePriceDefault = getDefaults().getProperty(null, priceDefaultKey);
                }
                if (!Util.isEmpty(sidePriceDefault)) {
                    double price = OEActionUtil.getPriceFromOffsetString(sidePriceDefault, sd);
                    // An offset that yields NaN is loaded as a price of 0.
                    if (Double.isNaN(price))
                        price = 0.0;
                    // The price is converted to a long in the server price base, then formatted
                    // for the display base.
                    long priceLong = NumberFormatUtil.getLongValue(price, sd.getServerPriceBase());
                    priceString = NumberFormatUtil.toString(priceLong, sd.getServerPriceBase(), sd.getDisplayPriceBase());
                } else {
                    // no side specific default: fall back to the legacy default price
                    priceString = getLegacyDefaultPriceString();
                }
            } else {
                priceString = getLegacyDefaultPriceString();
            }
        }
        return priceString;
    }
}
