package com.rentazo.fa.view.oe.options;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOptionOpenClosed;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.oc.OCDataStateModel;
import com.rentazo.fa.view.oc.OCView;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OrderTypeComboBox;
import com.rentazo.fa.view.oe.SpecialHandlingInstructions;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketUtil;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OptionsTicket extends OEView implements SymbolTextFieldChangedListener, OKButtonNotifier, HasExampleImportTemplate {

    private static final Logger log = LoggerFactory.getLogger(OptionsTicket.class);
    private static final Logger oeLog = LoggerFactory.getLogger("oe.ticket.create");

    /**
     * Each constant carries the ticket style label used as the order source. The preference
     * strings "styleA", "styleB", "styleC" and "styleCustom" are mapped separately in
     * getViewPreferences and updateWindowLayout.
     */
    public enum Style {
        BUY_SELL_PLAIN_BUTTONS("Style A"),
        CALL_PUT_RADIO_BUTTONS("Style B"),
        BUY_SELL_PLAIN_BUTTONS_REVERSED("Style C"),
        CUSTOM("Custom");

        private final String orderSourceTicketStyle;

        Style(String orderSourceTicketStyle) {
            this.orderSourceTicketStyle = orderSourceTicketStyle;
        }

        public String getOrderSourceTicketStyle() {
            return orderSourceTicketStyle;
        }
    }

    private final JRadioButton buyRadio = new JRadioButton(OptionsStrings.BUY_LABEL2, true);
    private final JRadioButton sellRadio = new JRadioButton(OptionsStrings.SELL_LABEL2);
    private final TradeTypeButton buyButton = new TradeTypeButton(OptionsStrings.BUY_LABEL);
    private final TradeTypeButton sellButton = new TradeTypeButton(OptionsStrings.SELL_LABEL);
    private final JComboBox positionCombo;
    private final NeoDestinationComboBox destinationCombo;
    private final AlgoStrategyComboBox exDestCombo;
    private final OrderTypeComboBox orderTypeCombo;
    private final JComboBox fillCombo;

    protected final SpinnerSkin.StyledSizeSpinner sizeField;

    protected final SpinnerSkin.StyledPriceSpinner limitPriceField;
    protected final SpinnerSkin.StyledPriceSpinner limitPriceFieldBuy;
    protected final SpinnerSkin.StyledPriceSpinner limitPriceFieldSell;
    protected final SpinnerSkin.StyledPriceSpinner stopPriceField;
    protected final SpinnerSkin.StyledSizeSpinner displaySizeField;
    protected SpecialHandlingInstructions specialHandlingInstructions;

    private boolean displayAsRoots;

    private Style style;
    private OECustomTicket customTicket;
    private boolean wizardCustomTicket;

    private boolean isOptionsComboView;

    /**
     * Whether the clearing broker is hidden; saved with the view preferences.
     */
    private boolean hideClrBroker;

    private OCDataStateModel ocDataModel;

    /**
     * Cleared while the destination list is rebuilt in updateService, and set true once the
     * selection has been restored.
     */
    boolean listenToDestinationChanges;

    @Override
    protected String getTitleViewTypeString(OEViewMorph viewType) {
        OCView ocView = getOCView();
        // When an OC view is present, the type part of the title is always "Options".
        if (ocView != null) {
            return "Options";
        } else {
            return super.getTitleViewTypeString(viewType);
        }
    }

    /**
     * @return the title
     */
    @Override
    public String computeTitle() {
        return super.computeTitle(OEServerConnection.isConnected(), OEViewMorph.OPTIONS);
    }

    @Override
    public OEView getOEView() {
        // This view always reports no nested OE view.
        return null;
    }

    @Override
    public void handleUpdate(UpdateReceivedEvent event) {
        boolean cameFromSearch = cameFromSearch(event.getSource());
        // Updates are used only when the view is linked or the event came from a search.
        if (getIsLinked() || cameFromSearch) {
            Object obj = event.getUpdate();
            if (obj instanceof OEMessage) {
                OEMessage message = (OEMessage) obj;
                switch (message.getID()) {
                case 61704:
                    setLevel2Defaults(message);
                    break;
                case 61716:
                    // Account updates are ignored entirely while feature 109 is enabled. They are
                    // also ignored when the view reports a link value of 0 and the event did not
                    // come from a search.
                    if (!UserData.getMasterUser().isFeatureEnabled(109)) {
                        int link = 1;
                        OEFieldLong linkField = (OEFieldLong) message.findField(65377);
                        if (linkField != null) {
                            link = linkField.getInteger();
                        }
                        int linkVal = getLinked();
                        if ((linkVal == 0) && (!cameFromSearch)) {
                            break;
                        }
                        setAccount(message);
                    }
                    break;
                default:
                    break;
                }
            }
        }
    }

    @Override
    public void handleMessage(OEMessageReceivedEvent event) {
        OEMessage message = event.getMessage();
        switch (message.getID()) {
        case 7:
            setTitle();
            if (getToolBar() != null) {
                getToolBar().handleMessage(event);
            }
            break;
        case 65:
            setTitle();
            loadLayout();
            if (getToolBar() != null) {
                getToolBar().handleMessage(event);
            }
            if (event.getSource() instanceof AccountListener) {
                return;
            }
            // falls through to refresh the service
        case 52:
            // Case 65 falls through to here unless its source is an AccountListener, so a type-65
            // message reloads the layout and also refreshes the service. Either path skips the
            // refresh while a fast load is in progress.
            if (!WindowManager.isFastLoadInProgress()) {
                updateService(false);
            }
            break;
        case 1547:
            drSetJexlImpl(message);
            getDRInstance().handleDRMessage(message);
            break;
        case 61700:
            OEFieldLong field = (OEFieldLong) message.findField(65310);
            // A positive value appends one more dot to the current title on every such message.
            // Zero or less resets the title to the connecting text.
            if (field.getInteger() > 0) {
                setTitle(getTitle() + ".");
            } else {
                setTitle("Order Entry : Connecting.");
            }
            break;
        case 61701:
            setTitle();
            break;
        default:
            break;
        }
    }

    @Override
    public void handleServiceMessage(OEServiceChangedEvent event) {
        String service = (String) event.getService();
        // Only the global-defaults-changed service, matched case-insensitively, triggers a full
        // settings refresh and the plugin notification. Other services are ignored.
        if (service.equalsIgnoreCase("global.defaults.changed")) {
            updateService(true);
            notifyPlugins(this, new AutoPluginActionEvent(this, 3, service));
        }
    }

    @Override
    public void updateDefaults(OrderEntryDefaults localDefaults) {
        oeLog.debug("Options ticket, updating defaults ");
        // Any exception from the layout, spinner, ref ID or size steps is printed and swallowed.
        // The later steps in the block are skipped, but the action panels are still updated.
        try {
            String styleStr = localDefaults.getProperty(null, "oe.view.optionsLayoutStyle");
            String showConfirm = localDefaults.getProperty(null, "oe.view.showOptionsConfirm");

            String partAONStr = localDefaults.getProperty(null, "oe.view.restrictionLayoutStyle");
            updateWindowLayout(styleStr, partAONStr, showConfirm);
            setSpinnerAdjustValues();
            updateRefID(localDefaults);
            updateSize(localDefaults, null);
        } catch (Exception e) {
            StringOut.printException(e);
        }
        updateOptionsActionPanels(localDefaults);
    }

    @Override
    protected void updateRefID(OrderEntryDefaults defaults, SymbolData symbolData, boolean cycleDefaults) {
        // don't apply a ref id for a symbol that isn't an option
        if (symbolData != null && !symbolData.isAnyOption()) {
            return;
        }
        super.updateRefID(defaults, symbolData, cycleDefaults);
    }

    @Override
    protected String getDefaultRefID(OrderEntryDefaults defaults, SymbolData symbolData, boolean cycleDefaults) {
        return OERefIDsData.getDefaultRefIDorEmpty(symbolData, cycleDefaults, getUnderlierSymbolData());
    }

    @Override
    public void getViewPreferences(OrderEntryDefaults prefs, boolean propagate) {
        String ticketStyle;
        // A CUSTOM style with no custom ticket is saved as "styleA", so reloading the preferences
        // gives the plain buy/sell layout.
        ticketStyle = "styleA";
        if (style.equals(Style.CALL_PUT_RADIO_BUTTONS)) {
            ticketStyle = "styleB";
        } else if (style.equals(Style.BUY_SELL_PLAIN_BUTTONS_REVERSED)) {
            ticketStyle = "styleC";
        } else if (style.equals(Style.CUSTOM)) {
            if (customTicket != null) {
                ticketStyle = "styleCustom";
            }
        }
        prefs.setProperty(null, "oe.view.optionsLayoutStyle", ticketStyle);

        if (customTicket != null) {
            String customTicketKey = customTicket.getTicketKey();
            if (customTicketKey != null) {
                prefs.setProperty(null, "oe.view.options.customTicketKey", customTicketKey);
            }
        }

        prefs.setBooleanProperty(null, "oe.view.showOptionsConfirm", isConfirmVisible());
        // The clearing broker and CMTA flags are written only when the feature or toolbar exists.
        // Otherwise any earlier value in the preferences stays as it was.
        if (FeatureData.useClearingBroker()) {
            prefs.setBooleanProperty(null, "oe.view.hideClrBroker", hideClrBroker);
        }
        OEToolBar oeToolBar = getToolBar();
        if (oeToolBar != null) {
            boolean hideCMTA = !oeToolBar.isVisibleCMTA();
            prefs.setBooleanProperty(null, "oe.view.hideCMTA", hideCMTA);
        }

        // Superclass preferences are written last, after the options-specific keys.
        super.getViewPreferences(prefs, propagate);
    }

    protected void updateOptionsActionPanels(OrderEntryDefaults defaults) {
        if (getMasterView() != null) {
            getMasterView().setOptionsActionPanel(defaults);
            pack();
        }
    }

    private void updateWindowLayout(String styleStr, String partAONStr, String showConfirm) {
        log.debug("setting window to style: " + styleStr + ", confirm showing? " + showConfirm);
        if ("styleA".equals(styleStr))
            if (style != Style.BUY_SELL_PLAIN_BUTTONS) {
                setStyle(Style.BUY_SELL_PLAIN_BUTTONS, false);
                didComponentsChange = true;
            }
        if ("styleB".equals(styleStr))
            if (style != Style.CALL_PUT_RADIO_BUTTONS) {
                setStyle(Style.CALL_PUT_RADIO_BUTTONS, false);
                didComponentsChange = true;
            }
        if ("styleC".equals(styleStr))
            if (style != Style.BUY_SELL_PLAIN_BUTTONS_REVERSED) {
                setStyle(Style.BUY_SELL_PLAIN_BUTTONS_REVERSED, false);
                didComponentsChange = true;
            }
        if ("styleCustom".equals(styleStr)) {
            boolean changed = false;
            // A custom ticket is reloaded when the view is not already custom, or when it has no
            // ticket yet. It is also reloaded when the saved key differs from the current ticket's
            // key, or the stored ticket's timestamp differs. A wizard ticket is never reloaded
            // here.
            if ((style == Style.CUSTOM) && (customTicket != null)) {
                // check if we're loading a wizard ticket, in which case do not reload
                if (!wizardCustomTicket) {
                    // we already have a custom ticket, check key and timestamp
                    String customTicketKey = getDefaults().getProperty(null, "oe.view.options.customTicketKey");
                    String thisCustomTicketKey = customTicket.getTicketKey();
                    if (Util.notEqual(customTicketKey, thisCustomTicketKey)) {
                        changed = true;
                    } else {
                        OECustomTicket prefCustomTicket = OECustomTicketUtil.getCustomTicketFromKey(customTicketKey);
                        OECustomTicket thisCustomTicket = customTicket;

                        //check time stamps
                        if ((thisCustomTicket != null) && (prefCustomTicket != null)) {
                            if (thisCustomTicket.getTimestamp() != prefCustomTicket.getTimestamp()) {
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                changed = true;
            }
            if (changed) {
                setStyle(Style.CUSTOM, false);
                didComponentsChange = true;
            }
        }
        // Anything other than the exact string "true", including null, hides the confirm control.
        // It is only toggled when the state actually changes.
        boolean shouldShowConfirm = "true".equals(showConfirm);
        boolean currentShowConfirm = isConfirmVisible();
        if (shouldShowConfirm != currentShowConfirm) {
            setConfirmVisible(shouldShowConfirm);
            didComponentsChange = true;
        }
        // Only "part" and "aon" change the fill selection. Any other value, including null, leaves
        // it as it is.
        if ("part".equals(partAONStr)) {
            fillCombo.setSelectedItem(OptionsStrings.PART_LABEL);
            didComponentsChange = true;
        } else if ("aon".equals(partAONStr)) {
            fillCombo.setSelectedItem(OptionsStrings.AON_LABEL);
            didComponentsChange = true;
        }
    }

    public void setSpinnerAdjustValues() {
        setSpinnerAdjustValues(null);
    }

    public void setSpinnerAdjustValues(OEMessage message) {
        // Without local defaults no per-symbol lookup is possible, so the spinners keep their
        // current increments.
        if (getDefaults() == null) {
            return;
        }

        SymbolData strikeSymbolData = getStrikeSymbolData();
        String key = getOEDefaultsKey(strikeSymbolData);

        sizeField.setLotSizeSpinning(true);
        sizeField.setIncrement(strikeSymbolData);

        displaySizeField.setLotSizeSpinning(true);
        displaySizeField.setIncrement(strikeSymbolData);

        // Falls back to an increment of 0.25 when no per-symbol or default property is set. The
        // same increment goes to all four price spinners so they step alike.
        double doubleAdjustValue = CustomDefaultsUtil.getDoubleProperty(getStrikeSymbolData(), getDefaults(), key, "oe.default.decimal.adjust", 0.25);
        limitPriceField.setIncrement(doubleAdjustValue);
        limitPriceFieldBuy.setIncrement(doubleAdjustValue);
        limitPriceFieldSell.setIncrement(doubleAdjustValue);
        stopPriceField.setIncrement(doubleAdjustValue);
        int priceMultiplier = CustomDefaultsUtil.getIntProperty(getStrikeSymbolData(), getDefaults(), key, "oe.default.tick.multiplier", 1);
        // Values below 1 are clamped to 1, so a configured 0 or -2 steps by a single increment.
        if (priceMultiplier < 1)
            priceMultiplier = 1;
        limitPriceField.setIncrementMultiplier(priceMultiplier);
        limitPriceFieldBuy.setIncrementMultiplier(priceMultiplier);
        limitPriceFieldSell.setIncrementMultiplier(priceMultiplier);
        stopPriceField.setIncrementMultiplier(priceMultiplier);
    }

    protected double getPositionSize(OEMessage message) {
        int position = 0;
        // Only option or future-option messages give a size; anything else returns 0. Field 65369
        // is used directly when positive. Otherwise 65284 is divided by the contract size, which
        // defaults to 100 when missing or below 1. Integer division truncates, so 250 / 100 gives
        // 2 and 50 / 100 gives 0.
        if (message.isOption() || message.isFutureOption()) {
            position = OEMessageGetFieldIntValue(message, 65369);
            if (position <= 0) {
                position = OEMessageGetFieldIntValue(message, 65284);
                if (position > 0) {
                    // convert the quantity into contracts
                    int contractSize = OEMessageGetFieldIntValue(message, 1298);
                    if (contractSize < 1) {
                        contractSize = 100;
                    }

                    position = position / contractSize;
                }
            }
        }
        return position;
    }

    protected void setDefaultsDeferredOption(OEMessage message) {
        if (message == null) {
            return;
        }

        // Option detection tries the security type first, then the subscribe string, then the
        // plain symbol. A later source is only consulted when the earlier one is absent, not when
        // it says "not an option".
        boolean isOption = false;
        OEFieldLong securityType = message.getLong(245);
        if (securityType != null) {
            isOption = message.isOption() || message.isFutureOption();
        } else {
            String subscribeString = message.getString(787);
            if (subscribeString != null) {
                SymbologyInfo info = new SymbologyInfo(subscribeString);
                if (info.isOption()) {
                    isOption = true;
                }
            } else {
                String symbol = message.getSymbol();
                if (symbol != null) {
                    SymbologyInfo info = new SymbologyInfo(symbol);
                    if (info.isOption()) {
                        isOption = true;
                    }
                }
            }
        }

        if (isOption) {
            double size = getPositionSize(message);
            if (size > 0) {
                log.info("setting size setValuesFromMessage:" + size);
                sizeField.setValue(size);
                publishSizeChange();
            } else {
                // Falls back to field 22 only when no positive position size was found. A zero or
                // negative value there leaves the size spinner unchanged.
                size = OEMessageGetFieldIntValue(message, 22);
                if (size > 0) {
                    sizeField.setValue(size);
                    publishSizeChange();
                }
            }

            double price = message.findEntryPrice();
            if (price > 0) {
                limitPriceField.setPrice(price);
                limitPriceFieldBuy.setPrice(price);
                limitPriceFieldSell.setPrice(price);
            }

            String dest = message.getDestination();
            if (dest != null && dest.length() > 0) {
                int destIndex = destinationCombo.getItemIndex(dest);
                if (destIndex >= 0) {
                    destinationCombo.setSelectedIndex(destIndex);
                }
            }

            OEField contraSideField = message.findField(65172);
            if (contraSideField instanceof OEFieldLong) {
                int ttype = ((OEFieldLong) contraSideField).getInteger();

                if (isLayoutFieldUsed("button.buy.sell") || isLayoutFieldUsed("toggle.button.buy") || isLayoutFieldUsed("toggle.button.sell")
                        || isLayoutFieldUsed("field.side.position.combo")) {

                    // Side values 1 and 99 select buy, and 2 and 3 select sell. Any other value
                    // keeps the current radio selection, but the button is still refreshed.
                    // Nothing here runs unless the layout uses a side button or the side/position
                    // combo.
                    if (ttype == 1 || ttype == 99) {
                        buyRadio.setSelected(true);
                    } else if (ttype == 2 || ttype == 3) {
                        sellRadio.setSelected(true);
                    }
                    updateBuySellButton();
                }

                OEField positionField = message.findField(376);
                // An open position selects the close label. Any other open/closed field selects
                // the open label, and a missing field leaves the combo unchanged.
                if (positionField instanceof OEFieldOptionOpenClosed) {
                    if (((OEFieldOptionOpenClosed) positionField).isOpen()) {
                        positionCombo.setSelectedItem(OptionsStrings.CLOSE_LABEL);
                    } else {
                        positionCombo.setSelectedItem(OptionsStrings.OPEN_LABEL);
                    }
                }
                // The deferred side is cleared only when the message carried a numeric side field.
                clearDeferredDefaultsSide(false);
            }

            OEField field = message.findField(64789);
            if (field instanceof OEFieldString) {
                deferredDefaultsPositionRefId = field.getDataAsString();
                OEToolBar oeToolBar = getToolBar();
                oeToolBar.setRefID(deferredDefaultsPositionRefId);
            }

            field = message.findField(64793);
            if (field instanceof OEFieldString) {
                //set the account
                setAccount(OEServerConnection.getAccountCollection().getAccountByDisplayName(((OEFieldString) field).getString()));
            }
        }
    }

    @Override
    protected void updateService(boolean isSettingsChange) {
        new InvokeLater() {
            @Override
            public void run() {
                OrderEntryDefaults globalDefaults = OESettingsData.getDefaults();

                // update dests as needed
                Object oldSelectedDest = destinationCombo.getSelectedItem();
                listenToDestinationChanges = false;
                updateDests();
                // The flag is cleared while the destination list is rebuilt. It is set true again
                // on both exits: the early return below and the full refresh.
                if (oldSelectedDest != null) { //i.e. there was dests to begin with
                    int index = destinationCombo.getItemIndex(oldSelectedDest);
                    if (index > -1) {
                        destinationCombo.setSelectedIndex(index);
                        listenToDestinationChanges = true;
                        // If the old destination still exists and this is not a settings change,
                        // only the destination list is refreshed. Display-as-roots, defaults,
                        // account, spinners, colors and special handling are all left untouched.
                        if (!isSettingsChange) { // then this was a destination change only
                            return;
                        }
                    }
                }

                // The combo view leaves display-as-roots alone. Otherwise a change is applied to
                // this view and to the data model with an event.
                if (!isOptionsComboView) {
                    boolean newDisplayAsRoots = globalDefaults.getBooleanProperty(null, "preference.defaults.displayOptionExpireAsRoots", false);
                    if (newDisplayAsRoots != displayAsRoots) {
                        setDisplayAsRoots(newDisplayAsRoots);
                        ocDataModel.setDisplayAsRootsWithEvent(newDisplayAsRoots);
                    }
                }
                listenToDestinationChanges = true; // done updating dests as needed
                copyGlobalDefaultsToLocal(globalDefaults);

                resetDefaults();

                setNewAccountName(null);
                setSpinnerAdjustValues();
                updateOrderButtonColors();
                if (specialHandlingInstructions != null) {
                    specialHandlingInstructions.loadConfiguredNotes();
                }
                initSpecialHandlingDefaults();
                reInitUrgencyAndSpecialHandling();
            }
        }.invoke();
    }

    protected void updateOrderButtonColors() {
        buyButton.setBackground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.BACKGROUND));
        buyButton.setForeground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.FOREGROUND));

        sellButton.setBackground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.BACKGROUND));
        sellButton.setForeground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.FOREGROUND));

        // The button colors are set before the buy/sell button is refreshed, so the refresh sees
        // the new colors.
        updateBuySellButton();

        updateQuickTradeButtonsColor();
    }

    @Override
    protected void copyGlobalDefaultsToLocal(OrderEntryDefaults globalDefaults) {
        // The superclass copy runs first so the options-specific set below is applied on top of
        // it.
        super.copyGlobalDefaultsToLocal(globalDefaults); // call super first
        OrderEntryDefaults localDefaults = getDefaults();

        // copy options specific defaults
        OrderDefaultSet defaultSet = globalDefaults.getOrderDefaultSet(OrderEntryDefaults.getDefaultOptionsSetID());
        // The local defaults receive the clone rather than the global instance.
        localDefaults.putOrderDefaultSet(defaultSet.getID(), (OrderDefaultSet) defaultSet.clone());
        //copy special settings
        copyProp(globalDefaults, localDefaults, "preference.general.defaults.optionNoCycle", "false");
    }


    private class ComboBoxListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            Object obj = e.getSource();
            if (destinationCombo.equals(obj)) {
                destinationComboStateChanged();
            } else if (orderTypeCombo.equals(obj)) {
                orderTypeComboStateChanged();
                updateConfirmLabel();
            } else if (exDestCombo.equals(obj)) {
                updateBrokerStrategySettingsPanel();
            }
        }
    }
}
