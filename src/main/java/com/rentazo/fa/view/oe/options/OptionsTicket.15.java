package com.rentazo.fa.view.oe.options;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.oc.OCDataStateModel;
import com.rentazo.fa.view.oe.ComplianceOverrideCheckBox;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OEMMParentFrame;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.util.Util;
import java.awt.Font;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OptionsTicket extends OEView implements SymbolTextFieldChangedListener, OKButtonNotifier,
        HasExampleImportTemplate
{
    private static final Logger log = LoggerFactory.getLogger(OptionsTicket.class);
    private static final Logger oeLog = LoggerFactory.getLogger("oe.ticket.create");

    public enum Style
    {
        /**
         * Each style carries its order-source label. Layouts store their own codes (styleA,
         * styleB, styleC, styleCustom), not this label.
         */
        BUY_SELL_PLAIN_BUTTONS("Style A"),
        CALL_PUT_RADIO_BUTTONS("Style B"),
        BUY_SELL_PLAIN_BUTTONS_REVERSED("Style C"),
        CUSTOM("Custom"),;

        private final String orderSourceTicketStyle;

        Style(String orderSourceTicketStyle)
        {

            this.orderSourceTicketStyle = orderSourceTicketStyle;
        }

        public String getOrderSourceTicketStyle()
        {
            return orderSourceTicketStyle;
        }
    }

    private final OESymbolTextField symbolField = new OESymbolTextField();
    private final OESymbolTextField optionSymbolField = new OESymbolTextField();
    private final NeoDestinationComboBox destinationCombo;
    private final JComboBox fillCombo;
    protected final SpinnerSkin.StyledSizeSpinner sizeField;
    protected final ComplianceOverrideCheckBox complianceOverrideCheckBox;
    protected final JTextField customText1;
    protected final JTextField customText2;
    protected final JTextField customText3;
    private String symbolSetWhenNotVisible;
    private String initialAccount;
    private boolean loadingSymbolFromLayout;
    private boolean loadingSymbolFromCycleIn;
    private Style style;
    private boolean isCustomTicket;
    private OECustomTicket customTicket;
    private boolean isNewOptionChain;
    private boolean hideClrBroker;
    private OCDataStateModel ocDataModel;
    private OEMessage resendOrderMessage;

    /**
     * Restores ticket settings from layout keys prefixed with name. Most per-layout options are
     * also copied into the defaults, so later getDefaults() lookups see them. When isResendOrder
     * is set, the saved symbol and link are ignored and the symbol is cleared.
     */
    public void loadLayout(String name, SettingsData layout, boolean isResendOrder)
    {
        super.loadLayout(name, layout);
        String layoutItem = layout.get(name + ACCOUNT_NAME);
        if ((layoutItem != null) && (layoutItem.length() > 0))
        {
            // The account is kept for later use and is applied now only when this is the current
            // view.
            initialAccount = layoutItem;
            if (isCurrentView())
            {
                setAccountIfPresent(layoutItem);
            }
        }
        if (!isResendOrder)
        {
            // Both option flags are written to the defaults even when the layout lacks them, so
            // such a layout resets them to false.
            boolean saveOption = layout.getBoolean(name + "oe.view.options.saveOptionInLayout", false);
            getDefaults().setBooleanProperty(null, "oe.view.options.saveOptionInLayout", saveOption);
            boolean cycleOption = layout.getBoolean(name + "oe.view.options.cycleOptionOutbound", false);
            getDefaults().setBooleanProperty(null, "oe.view.options.cycleOptionOutbound", cycleOption);
            layoutItem = layout.get(name + SYMBOL_ID);
            // The saved symbol is loaded only when connected, when not launched by click trading,
            // and when the layout allows symbol loading.
            if (isConnected() && (layoutItem != null) && !launchedByClickTrading() && layout.isLoadSymbol())
            {
                // if saved option is there, set that
                if (saveOption)
                {
                    String optionSymbol = layout.get(name + OPTION_SYMBOL_ID);
                    if ((optionSymbol != null) && !optionSymbol.isEmpty())
                    {
                        // A saved option symbol replaces the underlier symbol as the text to load.
                        layoutItem = optionSymbol;
                    }
                }
                symbolField.enablePromptForExchange(false);
                // This marks the coming option symbol response as coming from the layout, so
                // changeOptionSymbol does not cycle it outbound.
                loadingSymbolFromLayout = true;
                // only set text if visible, if not, set new symbol when view becomes visible
                if (!isCurrentView())
                {
                    // The symbol is deferred here; saveLayout writes it back unchanged for as long
                    // as the view stays hidden.
                    symbolSetWhenNotVisible = layoutItem;
                }
                else
                {
                    symbolSetWhenNotVisible = null;
                    setSymbolText(layoutItem);
                }
                // allow prompt for exchange when user uses it, but not for any autoloading of symbol value
                symbolField.enablePromptForExchange(true);
            }
            int linkedValue = getLinkedValue(name, layout);
            oeLog.debug(name + ", linked= " + linkedValue);
            if (getToolBar() != null)
            {
                getToolBar().getLinkButton().setLinked(linkedValue);
            }
        }
        else
        {
            // With link 0, changeOptionSymbol never cycles this ticket's option outbound.
            setLinked(0);
            // if resending order, clear the symbol
            setSymbolText("");
        }


        String styleStr = layout.get(name + "oe.view.optionsLayoutStyle");
        String customTicketKey = layout.get(name + "oe.view.options.customTicketKey");
        if (customTicketKey != null)
        {
            getDefaults().setProperty(null, "oe.view.options.customTicketKey", customTicketKey);
        }
        String showConfirm = layout.get(name + "oe.view.showOptionsConfirm");
        String partAONStr = layout.get(name + "oe.view.restrictionLayoutStyle");
        // Style, confirm and restriction are applied together, and only when all three keys are
        // stored; a layout missing any of them keeps the current window layout.
        if ((styleStr != null) && (showConfirm != null) && (partAONStr != null))
        {

            log.debug("layout style= " + styleStr + ", show confirm? " + showConfirm);
            updateWindowLayout(styleStr, partAONStr, showConfirm);
            getDefaults().setProperty(null, "oe.view.optionsLayoutStyle", styleStr);
            getDefaults().setProperty(null, "oe.view.showOptionsConfirm", showConfirm);
        }

        OEToolBar oeToolBar = getToolBar();
        if (FeatureData.useClearingBroker())
        {
            // The field is set even without a toolbar, but the default and the toolbar are updated
            // only when a toolbar exists.
            hideClrBroker = layout.getBoolean(name + "oe.view.hideClrBroker", false);
            if (oeToolBar != null)
            {
                getDefaults().setProperty(null, "oe.view.hideClrBroker", Boolean.toString(hideClrBroker));
                oeToolBar.setHideClrBroker(hideClrBroker);
            }
        }

        boolean displayRefID = layout.getBoolean(name + "oe.key.refrence.id.display", false);
        boolean hideCMTA = layout.getBoolean(name + "oe.view.hideCMTA", false);
        if (oeToolBar != null)
        {
            getDefaults().setProperty(null, "oe.key.refrence.id.display", Boolean.toString(displayRefID));
            oeToolBar.setVisibleRefID(displayRefID);

            getDefaults().setProperty(null, "oe.view.hideCMTA", Boolean.toString(hideCMTA));
            oeToolBar.setVisibleCMTA(!hideCMTA);
        }

        String linkPrice = layout.get(name + "oe.key.priceLink", "");
        if (!linkPrice.isEmpty())
        {
            getDefaults().setProperty(null, "oe.key.priceLink", linkPrice);
        }

        boolean useGlobalDefaults = layout.getBoolean(name + "use.global.default_prices", false);
        getDefaults().setBooleanProperty(null, "use.global.default_prices", useGlobalDefaults);

        String buyPrice = layout.get(name + "buy.cover.price", "");
        if (!Util.isEmpty(buyPrice))
        {
            getDefaults().setProperty(null, "buy.cover.price", buyPrice);
        }

        String sellPrice = layout.get(name + "sell.short.price", "");
        if (!Util.isEmpty(sellPrice))
        {
            getDefaults().setProperty(null, "sell.short.price", sellPrice);
        }

        String noSidePrice = layout.get(name + "no.side.price", "");
        if (!Util.isEmpty(noSidePrice))
        {
            getDefaults().setProperty(null, "no.side.price", noSidePrice);
        }

        // A missing key yields "true", so the default is overwritten unless the stored value is
        // empty.
        String doLoad = layout.get(name + "oe.view.load.price.market.close", "true");
        if (!doLoad.isEmpty())
        {
            getDefaults().setProperty(null, "oe.view.load.price.market.close", doLoad);
        }

        Font font = layout.getFont(name, getCurrentFont());
        // The font returned by setCurrentFont is the one stored in the defaults and applied, not
        // the one read from the layout.
        font = setCurrentFont(font);
        getDefaults().setFont(font);
        initFont(font);

        // Broker fields start expanded when the layout has no value for them.
        boolean brokerFieldsExpanded = layout.getBoolean(name + BROKER_FIELDS_EXPANDED_ID, true);
        setBrokerFieldsExpanded(brokerFieldsExpanded);

        loadLayoutPMSCompliancePlugin(name, layout);
    }

    @Override
    public void saveLayout(String name, SettingsData layout)
    {
        super.saveLayout(name, layout);
        String layoutName = name;
        log.debug("Saving layout= " + layoutName);
        // symbols are only saved while connected
        if (isConnected())
        {
            // save current visible symbol
            String symbolString = getSubscribedSymbolString();
            boolean optionSymbolReady = true;

            // if symbol was set but not visible, existing symbol will be bogus, just save what's already set
            if ((symbolSetWhenNotVisible != null) && (symbolSetWhenNotVisible.length() > 0) && !isVisible())
            {
                symbolString = symbolSetWhenNotVisible;
                // don't save incomplete option symbol data
                optionSymbolReady = false;
            }

            if (symbolString != null)
            { // don't save a null symbol id
                layout.put(layoutName + SYMBOL_ID, symbolString);
            }
            boolean saveOption = getDefaults().getBooleanProperty(null, "oe.view.options.saveOptionInLayout", false);
            layout.putBoolean(layoutName + "oe.view.options.saveOptionInLayout", saveOption);
            if (saveOption && optionSymbolReady)
            {
                String symbolSaveString;
                SymbolData optionSD = getCurrentOptionSymbolData();
                // The option symbol is saved only from an error-free subscription that has
                // symbology info.
                if ((optionSD != null) && (optionSD.getErrorCode() == 0))
                {
                    SymbologyInfo info = optionSD.getRentazoSymbologyInfo();
                    if (info != null)
                    {
                        symbolSaveString = info.getSubscribedString();
                        layout.put(layoutName + OPTION_SYMBOL_ID, symbolSaveString);
                    }
                }
            }
        }
        layout.putFont(name, getCurrentFont());

        String layoutItem = "styleA";
        // style must be set before saving. A CUSTOM style with no custom ticket is saved as
        // styleA.
        if (style.equals(Style.CALL_PUT_RADIO_BUTTONS))
        {
            layoutItem = "styleB";
        }
        else if (style.equals(Style.BUY_SELL_PLAIN_BUTTONS_REVERSED))
        {
            layoutItem = "styleC";
        }
        else
        {
            if (style.equals(Style.CUSTOM))
            {
                if (customTicket != null)
                {
                    layoutItem = "styleCustom";
                }
            }
        }
        layout.put(layoutName + "oe.view.optionsLayoutStyle", layoutItem);
        log.debug("layout style= " + layoutItem);

        if (customTicket != null)
        {
            String customTicketKey = customTicket.getTicketKey();
            if (customTicketKey != null)
            {
                layout.put(name + "oe.view.options.customTicketKey", customTicketKey);
            }
        }

        // A selection must exist; any selection other than the AON label is saved as "part".
        String partAON = fillCombo.getSelectedItem().toString();
        String partAONItem = "part";
        if (partAON.equals(OptionsStrings.AON_LABEL))
        {
            partAONItem = "aon";
        }
        layout.put(layoutName + "oe.view.restrictionLayoutStyle", partAONItem);

        layout.putBoolean(layoutName + "oe.view.showOptionsConfirm", isConfirmVisible());
        log.debug("show confirm line= " + layoutItem);

        if (FeatureData.useClearingBroker())
        {
            layout.putBoolean(layoutName + "oe.view.hideClrBroker", hideClrBroker);
        }

        OEToolBar oeToolBar = getToolBar();
        if (oeToolBar != null)
        {
            boolean displayRefID = oeToolBar.isVisibleRefID();
            layout.putBoolean(name + "oe.key.refrence.id.display", displayRefID);

            boolean hideCMTA = !oeToolBar.isVisibleCMTA();
            layout.putBoolean(name + "oe.view.hideCMTA", hideCMTA);
        }

        String linkPrice = getDefaults().getProperty(null, "oe.key.priceLink");
        layout.put(name + "oe.key.priceLink", linkPrice);

        boolean useGlobalDefaults = getDefaults().getBooleanProperty(null, "use.global.default_prices", false);
        layout.putBoolean(name + "use.global.default_prices", useGlobalDefaults);

        String buyPrice = getDefaults().getProperty(null, "buy.cover.price");
        layout.put(name + "buy.cover.price", buyPrice);

        String sellPrice = getDefaults().getProperty(null, "sell.short.price");
        layout.put(name + "sell.short.price", sellPrice);

        String noSidePrice = getDefaults().getProperty(null, "no.side.price");
        layout.put(name + "no.side.price", noSidePrice);

        // A missing default is saved as "true", matching the default used when loading.
        String doLoad = getDefaults().getProperty(null, "oe.view.load.price.market.close", "true");
        layout.put(name + "oe.view.load.price.market.close", doLoad);

        Object selectedItem = getAccountInfo();
        if (selectedItem instanceof OEMessageAccount)
        {
            OEMessageAccount account = (OEMessageAccount) selectedItem;
            String accountName = account.getDisplayName();
            if ((accountName != null) && (accountName.length() > 0))
            { // don't save blank account
                layout.put(layoutName + ACCOUNT_NAME, accountName);
            }
        }

        layout.putBoolean(layoutName + BROKER_FIELDS_EXPANDED_ID, isBrokerFieldsExpanded());

        saveLayoutPMSCompliancePlugin(layoutName, layout);
    }

    @Override
    protected void updateHideClrBroker(OrderEntryDefaults defaults)
    {
        if (FeatureData.useClearingBroker())
        {
            // The field is updated even without a toolbar; only the toolbar call needs one.
            hideClrBroker = defaults.getBooleanProperty(null, "oe.view.hideClrBroker", false);
            OEToolBar oeToolBar = getToolBar();
            if (oeToolBar != null)
            {
                oeToolBar.setHideClrBroker(hideClrBroker);
            }
        }
    }

    /**
     * Applies the default size, or the cycled target's size, to the size field.
     *
     * @param defaults order entry defaults to read from
     * @param target   last cycled trading target
     */
    protected void updateSize(OrderEntryDefaults defaults, NTarget target)
    {
        // nothing to do once click trading has cycled the symbol
        if (clickTradingSymbolCycled)
        {
            return;
        }

        // if the custom ticket focuses the size field before the symbol field, keep the size already set there
        if (isCustomTicket && (customTicket != null) &&
                (customTicket.isFieldAFocusBeforeFieldB("field.size", "field.symbol")
                        || customTicket.isFieldAFocusBeforeFieldB("field.size.bigButton", "field.symbol")) &&
                isLayoutFieldUsed("field.symbol") && (isLayoutFieldUsed("field.size") || isLayoutFieldUsed("field.size.bigButton"))
                )
        {
            return;
        }

        // if cycle defaults enabled, update using default size
        SymbolData strikeSymbolData = getStrikeSymbolData();
        String key = getOEDefaultsKey(strikeSymbolData);
        boolean cycleDefaults = defaults.getBooleanProperty(null, "preference.defaults.cycle", true);
        // unless option defaults always cycle, only cycle them for a new option chain
        boolean noCycleOptionDefaults = getDefaults().getBooleanProperty(null, "preference.general.defaults.optionNoCycle", true);
        // With both preferences at their default of true, size defaults cycle only for a new
        // option chain. For example, cycle=true, optionNoCycle=true and isNewOptionChain=false
        // gives false, so the size already in the field is kept.
        if (cycleDefaults && noCycleOptionDefaults)
        {
            cycleDefaults = isNewOptionChain;
        }

        if (cycleDefaults)
        {
            // A null defaults key for the strike symbol leaves the size untouched.
            if (key == null)
            {
                return;
            }

            int size = getCycledTargetOrDefaultSize(defaults, target);

            sizeField.commitEditNotEmpty();
            sizeField.setValue(size);
            // notify plugins of the new size, sent as a double
            notifyPlugins(this, new AutoPluginActionEvent(sizeField, 4,
                    String.valueOf(sizeField.getDouble())));
        }
        else
        {
            log.debug("size not updated, cycle defaults turned off");
        }
    }

    @Deprecated
    public int getSizeFailsafe()
    {
        Number sizeInt = (Number) sizeField.getValue();
        return sizeInt.intValue();
    }

    @Override
    public void changeSymbol()
    {
        super.changeSymbol();
        // Destination filters set for the previous symbol are cleared, so they do not restrict the
        // new one.
        destinationCombo.setDestinationFilter(null);
        destinationCombo.setExcludedDestinationFilter(null);
    }

    /**
     * Handle a new symbol data response for the option symbol
     */
    protected void changeOptionSymbol()
    {
        debugTargetCycling("changeOptionSymbol()");
        log.debug("option symbol subscription received");
        SymbolData optionSD = getCurrentOptionSymbolData();
        // pull cycled target from either symbol field or oc data
        NTarget cycledTarget = null;
        if (getSymbolTextField() != null)
        {
            // The symbol field's target is cleared even when it does not match, so a later
            // response cannot pick up a stale target.
            NTarget target = getSymbolTextField().getCycledTarget();
            getSymbolTextField().clearCycledTarget();
            debugTargetCycling("changeOptionSymbol() symbol field target: " + getDisplayString(target));
            // A target is used only if it refers to this option symbol data; otherwise the
            // response is handled as if nothing was cycled.
            if (shouldProcessCycledTarget(target, false) && doesTargetSymbolDataMatch(target, optionSD))
            {
                cycledTarget = target;
            }
        }
        if (cycledTarget == null)
        {

            // The oc data model is read only when the symbol field gave no usable target, and
            // reading it also clears it.
            NTarget target = ocDataModel.getAndClearCycledTarget();
            debugTargetCycling("changeOptionSymbol() ocData target: " + getDisplayString(target));
            if (shouldProcessCycledTarget(target, false) && doesTargetSymbolDataMatch(target, optionSD))
            {
                cycledTarget = target;
            }
        }
        debugTargetCycling("changeOptionSymbol() target: " + getDisplayString(cycledTarget));

        // Comparing with the last recorded option symbol keeps the ticket fields when the same
        // option symbol string arrives again.
        String oldOptionSymbolString = (String) ocDataModel.getPropertyValue("OTicketOptionSymbol");
        String newOptionSymbolString = optionSD.getSubscribedSymbolString();

        // only reset fields if the oc data option symbol has really changed
        if ((oldOptionSymbolString == null) || !oldOptionSymbolString.equals(newOptionSymbolString))
        {
            ocDataModel.setPropertyValue("OTicketPrice", null);
            ocDataModel.setPropertyValue("OTicketPriceBuy", null);
            ocDataModel.setPropertyValue("OTicketPriceSell", null);
            ocDataModel.setPropertyValue("OTicketStopPrice", null);
            ocDataModel.setPropertyValue("OTicketSize", null);
            ocDataModel.setPropertyValue("OTicketOrderType", null);
            ocDataModel.setPropertyValue("OTicketPosition", null);
            ocDataModel.setPropertyValue("OTicketDest", null);
            ocDataModel.setPropertyValue("OTicketExDest", null);
            ocDataModel.setPropertyValue("OTicketIsBuy", null);
            ocDataModel.setPropertyValue("OTicketAccount", null);
            ocDataModel.setPropertyValue("ToolBar.Ticket.CMTA", null);
            ocDataModel.setPropertyValue("OTicketExDestMsg", null);
            ocDataModel.setPropertyValue("OTicketOrderExpire", null);
            ocDataModel.setPropertyValue("OTicketOrderExpireDate", null);
            ocDataModel.setPropertyValue("OTicketEquityPos", null);
            ocDataModel.setPropertyValue("OTicketFill", null);
        }

        // This is recorded after the comparison, so the next response is compared against this
        // one.
        ocDataModel.setPropertyValue("OTicketOptionSymbol", newOptionSymbolString);

        // Notify the plugins that a new option symbol has come in
        if (masterView != null)
        {
            // Plugins are told only when a master view is set. Events 1 and 11 carry the option
            // symbol data and event 12 carries the cycled target.
            notifyPlugins(this, new AutoPluginActionEvent(optionSD, 1, optionSD));
            notifyPlugins(this, new AutoPluginActionEvent(optionSD, 11, optionSD));
            if (cycledTarget != null)
            {
                debugTargetCycling("notify plugin target cycled : " + getDisplayString(cycledTarget));
                notifyPlugins(this, new AutoPluginActionEvent(this, 12, cycledTarget));
            }
        }
        boolean cycleDefaults = getDefaults().getBooleanProperty(null, "preference.defaults.cycle", true);
        boolean noCycleOptionDefaults = getDefaults().getBooleanProperty(null, "preference.general.defaults.optionNoCycle", true);
        // This is the same rule as in updateSize. When option defaults are set not to cycle, they
        // still cycle on a new option chain, so changing the strike within one chain keeps the
        // user's entries.
        if (cycleDefaults && noCycleOptionDefaults)
        {
            cycleDefaults = isNewOptionChain;
        }

        // on a new option chain cycle, or when option defaults always cycle
        if (isNewOptionChain || !noCycleOptionDefaults)
        {
            // Do not check compliance override checkbox
            complianceOverrideCheckBox.setSelected(false);
        }

        getToolBar().getRefIDComboBox().updateDefaultRefIDList(optionSD, getUnderlierSymbolData());

        // apply account and refid first for settings override
        if (cycleDefaults)
        {
            // Account and refID are applied before the size because the size lookup below may
            // depend on them.
            setNewAccountName(cycledTarget);
            updateRefID(getDefaults(), optionSD, cycleDefaults);
        }
        // next update size, include settings override just in case size depends on account/refid/settings
        if (cycleDefaults)
        {
            updateSize(getDefaults(), cycledTarget);
        }

        reloadDestinations(cycleDefaults);

        // update confirm
        updateConfirmLabel();

        // update price
        updatePriceData(optionSD);

        if (cycleDefaults)
        {
            // update Position combo box
            setNewDefaultEquityPosition();
            setNewDefaultOptionPosition();
            // update restriction
            setNewDefaultRestriction();

            resetUrgencyDefaultSelection();

            initSpecialHandlingDefaults();
            handleUrgencySelectedAction();

            // clear custom text fields on symbol cycle
            customText1.setText(null);
            customText2.setText(null);
            customText3.setText(null);

            setDefaultMemoField();

            setDefaultSubAccount();
        }

        // update title
        setTitle();

        // apply click trading defaults
        if (isLaunchedByClickTrading || isCycledByClickTrading())
        {
            clickTradingSymbolCycled = true;
            if (clickTradingMessage != null)
            {
                setClickTradingDefaultsDeferred();
            }
        }


        if (resendOrderMessage != null)
        {
            // The resent order is loaded after the cycled defaults, so its values replace them.
            handleLoadResendOrderMessage();
        }

        // update from deferred defaults if applicable
        if (deferredDefaults != null)
        {
            setDefaultsDeferredOption(deferredDefaults);
        }

        // reapply target overrides for the cycled target
        if (cycledTarget != null)
        {
            // Target overrides are reapplied after the click-trading, resend and deferred
            // defaults, so the cycled target's values are the ones left in the fields.
            recheckTargetOverrides(cycledTarget, true);
        }

        if ((mainFrame instanceof OEMMParentFrame) && (optionSD != null))
        { // manually respond to our own cycles if we have a window group
            String subscribedSymbol = optionSD.getSubscribedSymbolString();
            // Listeners are passed the subscribed string, so nothing is sent when the subscription
            // has none.
            if (subscribedSymbol != null)
            {
                optionSymbolField.notifyListeners(subscribedSymbol);
            }
        }

        // Only symbols the user entered are cycled outbound. Symbols that came from an inbound
        // cycle or from a layout are not sent back out to linked windows.
        if (!loadingSymbolFromCycleIn && !loadingSymbolFromLayout)
        {
            // check preference for option outbound cycling
            boolean cycleOptionOutbound = getDefaults().getBooleanProperty(null, "oe.view.options.cycleOptionOutbound", false);
            int linkedValue = getLinked();

            // Outbound cycling also needs a link number other than 0; a resend load sets the link
            // to 0.
            if (cycleOptionOutbound && (linkedValue != 0))
            {
                String cycleSymbol = CycleEventManager.getCycleSymbolNullToEmpty(optionSD);
                if (cycleSymbol.isEmpty()) {
                    return;
                }

                CycleEventManager.cycle(new CycleEventManager.CycleEventMap(mainFrame, cycleSymbol)
                                                .windowNum(linkedValue).symbolData(optionSD));
            }
        }

        // The flags are cleared here, so they hold back outbound cycling only for the load that
        // set them.
        loadingSymbolFromCycleIn = false;
        loadingSymbolFromLayout = false;

        checkFirstPack();

    }

    public void updateOptionSymbolTradeBidAsk(SymbolData symbolData)
    {
        updatePriceButtons(symbolData);
    }
}
