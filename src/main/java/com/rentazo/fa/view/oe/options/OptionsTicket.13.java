package com.rentazo.fa.view.oe.options;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.NColoredToggleButton;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.oc.OCDataStateModel;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.TermComboBox;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Order Entry component for launching single option orders.
 */
public class OptionsTicket extends OEView implements SymbolTextFieldChangedListener, OKButtonNotifier, HasExampleImportTemplate {
    private static final Logger log = LoggerFactory.getLogger(OptionsTicket.class);

    private final OESymbolTextField symbolField = new OESymbolTextField();

    private final OESymbolTextField optionSymbolField = new OESymbolTextField();
    private final JComboBox expMonthCombo;
    private final NJComboBox strikePriceCombo;

    private final NeoDestinationComboBox destinationCombo;

    protected final SpinnerSkin.StyledSizeSpinner sizeField;

    private UniversalNumberFormat universalFormat;


    /**
     * tmpOptionSymbolData holds what the portfolio returns when subscribing. switchOptionSymbol
     * falls back to it for unsubscribing when subscribedOptionSymbolData is still null, so a
     * pending subscription's listener is still removed.
     */
    private SymbolData subscribedOptionSymbolData;
    private SymbolData tmpOptionSymbolData;
    private SymbologyInfo optionSymbologyInfo;

    /**
     * Holds a symbol that arrived while this was not the current view. setVisible applies it with
     * a full model reset, and every setSymbolText call clears it.
     */
    private String symbolSetWhenNotVisible;

    /**
     * Tried only when becoming visible with no account. It is cleared on every setVisible call, so
     * it is used at most once.
     */
    private String initialAccount;
    private NTarget currentSelectedTarget;
    private boolean canCycle;

    private final OptionSymbolListener optionSymbolListener;


    private OCDataStateModel ocDataModel;

    /**
     * @inheritDoc
     */
    @Override
    public void oeViewLockedChanged(final boolean locked, final Object source) {
        // A null source is ignored. Changes coming from this ticket are not echoed back to its own
        // toolbar.
        if (source == null) {
            return;
        }
        if (this != source) {
            final OEToolBar toolBar = getToolBar();
            if (toolBar != null) {
                toolBar.setWindowLayoutLocked(locked);
            }
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public void oeViewToolBarVisible(final boolean visible, final Object source) {
        if (source == this) {
            return;
        }

        // toggleToolBar flips the state, so it is called only when the current state differs from
        // the requested one.
        if (super.isToolBarVisible() != visible) {
            super.toggleToolBar();
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public void oeViewAccountChanged(final OEMessageAccount account, final Object source) {
        if (source == this) {
            return;
        }
        final OEToolBar oetb = getToolBar();
        if (oetb != null) {
            try {
                // Any failure here, including a null account, is printed and swallowed so the
                // notification does not propagate.
                oetb.setAccountNumber(account.getAccountNumber());
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void updateTitle() {
        // The main frame title is only written while this is the current view.
        if (isCurrentView()) {
            final MainFrame mainFrame = getMainFrame();
            if (mainFrame != null) {
                mainFrame.setTitle(computeTitle());
            }
        }
    }

    @Override
    public void setTitle() {
        new InvokeLater() {
            @Override
            public void run() {
                OptionsTicket.this.updateTitle();
            }
        }.invoke();
    }

    /**
     * Returns 0 when the data or the attribute is absent, so a missing price reads the same as a
     * zero price. The attribute is cast to PriceAD.
     */
    @Override
    public double getAskPrice(final SymbolData symbolData) {
        double askVal = 0;
        if (symbolData != null) {
            final SymbolAttributeData sad = symbolData.getAttribute(34);
            if (sad != null) {
                askVal = ((PriceAD) sad).getDoubleValue();
            }
        }
        return askVal;
    }

    @Override
    public double getBidPrice(final SymbolData symbolData) {
        double bidVal = 0;
        if (symbolData != null) {
            final SymbolAttributeData sad = symbolData.getAttribute(35);
            if (sad != null) {
                bidVal = ((PriceAD) sad).getDoubleValue();
            }
        }
        return bidVal;
    }

    @Override
    public double getLastPrice(final SymbolData symbolData) {
        double lastVal = 0;
        if (symbolData != null) {
            final SymbolAttributeData sad = symbolData.getAttribute(116);
            if (sad != null) {
                lastVal = ((PriceAD) sad).getDoubleValue();
            }
        }
        return lastVal;
    }

    public double getMidPrice(final SymbolData symbolData) {
        double midVal = 0;
        if (symbolData != null) {
            final SymbolAttributeData sad = symbolData.getAttribute(3851);
            if (sad != null) {
                midVal = ((PriceAD) sad).getDoubleValue();
            }
        }
        return midVal;
    }

    /**
     * These option getters return 0 until an option is subscribed, meaning
     * subscribedOptionSymbolData is set.
     */
    public double getOptionAskPrice() {
        double askVal = 0;
        if (subscribedOptionSymbolData != null) {
            askVal = getAskPrice(subscribedOptionSymbolData);
        }
        return askVal;
    }

    public double getOptionBidPrice() {
        double bidVal = 0;
        if (subscribedOptionSymbolData != null) {
            bidVal = getBidPrice(subscribedOptionSymbolData);
        }
        return bidVal;
    }

    public double getOptionLastPrice() {
        double lastVal = 0;
        if (subscribedOptionSymbolData != null) {
            lastVal = getLastPrice(subscribedOptionSymbolData);
        }
        return lastVal;
    }

    public double getOptionMidPrice() {
        double midVal = 0;
        if (subscribedOptionSymbolData != null) {
            midVal = getMidPrice(subscribedOptionSymbolData);
        }
        return midVal;
    }

    /**
     * A null option only logs, and the current subscription stays as it is.
     */
    protected void switchOptionSymbol(final OptionData optionData) {
        if (optionData != null) {
            switchOptionSymbol(optionData.getSubscribedSymbolString());
        } else {
            log.error("Unable to subscribe to option symbol from dialog");
        }
    }

    /**
     * All three option fields are cleared and the previous symbol unsubscribed before the new one
     * is subscribed. A null or empty symbol therefore leaves nothing subscribed. The result is
     * kept in tmpOptionSymbolData, so the option price getters return 0 until
     * subscribedOptionSymbolData is set.
     */
    protected void switchOptionSymbol(final String newOptionSymbol) {
        SymbolData prevSymbolData = subscribedOptionSymbolData;
        if (prevSymbolData == null) {
            // just in case we were waiting to finish processing an ACK..
            prevSymbolData = tmpOptionSymbolData;
        }

        optionSymbologyInfo = null;
        subscribedOptionSymbolData = null;
        tmpOptionSymbolData = null;
        // unsubscribe current symbol
        if ( prevSymbolData != null) {
            unsubscribeOptionSymbol( prevSymbolData );
        }

        if (!Util.isEmpty(newOptionSymbol)) {
            optionSymbologyInfo = createSymbologyInfo(newOptionSymbol);
            log.debug("#### subscribing: " + optionSymbologyInfo.getSubscribedString());
            tmpOptionSymbolData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(optionSymbologyInfo, optionSymbolListener);
        }
    }

    /**
     * A null symbol data is ignored.
     */
    protected void unsubscribeOptionSymbol( final SymbolData symbolData ) {
        if ( symbolData != null ) {
            log.debug("#### unsubscribing: " + symbolData.getSubscribedSymbolString());
            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, optionSymbolListener);
        }

    }

    @Override
    protected void updateSymbol( final SymbolData symbolData ) {

    }

    /**
     * Refreshes the selected target, processing its override preferences.
     */
    @Override
    protected void doOptionsUpdateSubTarget() {
        updateSelectedTarget(getSelectedTarget(), true, true);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setVisible(boolean visible) {
        // Captured before any account work so the visibility change is judged against the state on
        // entry.
        final boolean wasVisible = isVisible();

        OEMessageAccount account = getAccountInfo();
        if (visible) {
            if (account == null) {
                // bring the initial account id in if there is one
                if (Util.isNotEmpty(initialAccount)) {
                    setAccount(initialAccount);
                }
                account = getAccountInfo();
                if (account == null) {
                    // bring the account information in from the preferences instead
                    updatePrefAccount(true);
                }
            }
        }
        initialAccount = null;


        // Repeated setVisible(true) calls do not republish the size or reapply a pending symbol.
        if (visible != wasVisible) {
            super.setVisible(visible);

            if (visible) {
                publishSizeChange();
                setTitle();
                if (symbolSetWhenNotVisible != null) {
                    // The pending symbol is applied with a full update, which clears the model
                    // first.
                    setSymbolText(symbolSetWhenNotVisible, true);
                }
                updateQuickTradeButtonsColor();
            }

        }

    }

    public JComboBox getStrikePriceCombo() {
        return strikePriceCombo;
    }

    public JComboBox getExpMonthCombo() {
        return expMonthCombo;
    }

    public OESymbolTextField getOptionSymbolTextField() {
        return optionSymbolField;
    }

    @Override
    public OESymbolTextField getSymbolTextField() {
        return symbolField;
    }


    /**
     * A selected button reads PUT and an unselected one reads CALL. The text follows isSelected()
     * after super.setSelected, not the argument.
     */
    private static class CallPutToggleButton extends NColoredToggleButton {
        public CallPutToggleButton() {
            setBorderInsets(new Insets(3, 4, 5, 4));
            setUseMargins( false );
        }


        /**
         * @inheritDoc
         */
        @Override
        public void setSelected(boolean b) {
            super.setSelected(b);
            if (isSelected()) {
                setText(OptionsStrings.PUT_LABEL);
            } else {
                setText(OptionsStrings.CALL_LABEL);
            }
        }

    }

    class TermComboActionListener implements ActionListener {

        /**
         * Sets up the GTD end date when a GTD term is chosen and refreshes the confirm label.
         */
        @Override
        public void actionPerformed(final ActionEvent e) {
            // Events from any other source are ignored entirely, including the confirm label
            // refresh.
            final Object obj = e.getSource();
            if (obj instanceof TermComboBox) {
                final TermComboBox cb = (TermComboBox) obj;
                if (cb.isGTD()) {
                    boolean showTime = true;
                    final OEFieldDestination dest = getSelectedDestination();
                    if (!dest.allows(512) && dest.allows3(8192)) {
                        // the destination doesn't take a time component on a GTD box
                        showTime = false;
                    }

                    // if the change ticket was launched with a specific expire date (we handled 'target' level overrides previously )
                    final Object savedDate = ocDataModel != null ? ocDataModel.getPropertyValue("OTicketOrderExpireDate") : null;

                    // A saved value of any other type, or none, falls through to the default GTD
                    // date.
                    if (savedDate instanceof OEFieldDateTime) {
                        cb.setGTDEndDate((OEFieldDateTime) savedDate);
                        // reset the cached date so it is only used once
                        ocDataModel.setPropertyValue("OTicketOrderExpireDate", null);
                    } else { // normal logic grab expire default value
                        cb.setGTD(getOrderSymbolData(), showTime);
                    }
                }
                // Refreshed for every term choice, not only GTD.
                updateConfirmLabel();
            }
        }
    }

    class SizeDocListener implements DocumentListener {
        @Override
        public void insertUpdate(DocumentEvent e) {
            handleEvent();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            handleEvent();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {

        }

        private void handleEvent() {
            publishSizeChange();
        }
    }

    /**
     * Notifies plugins of the current size when this is the current view and the size field is not committing.
     */
    private void publishSizeChange() {
        // isSizeBeingEdited stays true while plugins are notified. During that time
        // getCycledTargetOrDefaultSize and recheckTargetOverrides skip the target quantity
        // override, so the size just typed is not replaced by the target's leaves quantity.
        if (isCurrentView() && !sizeField.isCommitting()) {
            isSizeBeingEdited = true;
            if (isDisplaySizeUsed()) {
                checkDisplaySize();
            }

            // The size is sent as the string form of a double, for example "100.0".
            notifyPlugins(this, new AutoPluginActionEvent(sizeField, 4, String.valueOf(sizeField.getDouble())));
            isSizeBeingEdited = false;
        }
    }

    protected boolean isCanCycle() {
        return canCycle;
    }

    protected void setCanCycle(boolean canCycle) {
        this.canCycle = canCycle;
    }

    /**
     * Outside the current view the symbol is only remembered, and setVisible applies it later.
     */
    @Override
    public void setSymbol(final String symbol) {
        log.debug("#### setting symbol: " + symbol);
        if (isCurrentView()) {
            symbolSetWhenNotVisible = null;
            setSymbolText(symbol);
        } else {
            symbolSetWhenNotVisible = symbol;
        }
    }

    private void setSymbolText(final String newSymbol) {
        symbolSetWhenNotVisible = null;
        // A plain update with no clearing of the model.
        ocDataModel.setSymbolText(newSymbol);
    }

    private void setSymbolText(final String newSymbol, boolean forceFullUpdate) {
        symbolSetWhenNotVisible = null;
        // Notifications are paused across clearAll and setSymbolText so listeners never see the
        // cleared intermediate state. The finally block resumes them even if either call throws.
        // An empty symbol skips the reset and falls through to a plain update.
        if (forceFullUpdate && Util.isNotEmpty(newSymbol)) {
            ocDataModel.pauseNotifications();
            try {
                ocDataModel.clearAll();
                ocDataModel.setSymbolText(newSymbol);
            } finally {
                ocDataModel.resumeNotifications();
            }
        } else {
            ocDataModel.setSymbolText(newSymbol);
        }
    }

    @Override
    public void symbolChanged(final String newSubscribeSymbol) {
        if (isCurrentView()) {
            symbolSetWhenNotVisible = null;
            setSymbolText(newSubscribeSymbol);
        } else {
            symbolSetWhenNotVisible = newSubscribeSymbol;
        }
    }

    /**
     * Computes the ticket size: the target's leaves quantity when quantity overrides apply,
     * otherwise the saved or default size.
     *
     * @param localDefaults whatever preferences we have on our tree
     * @param target        the target we are about to try to cycle
     * @return the size to use if the ticket is "cycling"
     */
    private int getCycledTargetOrDefaultSize(OrderEntryDefaults localDefaults, final NTarget target) {
        // The precedence, lowest to highest, is: symbol-level preference (-1 when none), then a
        // positive saved ticket size, then the target's leaves quantity when the override applies.
        // Example: leaves 500 with the minimum option on and a default of 200 gives 200. A
        // click-trading size of 100 gives 100 instead. With the override off and a saved size of
        // "300", the result is 300.
        Integer size = null;

        int defaultSize = -1;
        if (localDefaults != null) {
            //  Check for symbol level single trade defaults
            final SymbolData optionSD = getOrderSymbolData();
            final String key = getOEDefaultsKey(optionSD);
            defaultSize = CustomDefaultsUtil.getIntProperty(optionSD, localDefaults, key, "oe.default.initialSize", -1);
        }
        // if the change ticket was launched with a specific size (we handled 'target' level overrides previously )
        final Object savedSize = ocDataModel != null ? ocDataModel.getPropertyValue("OTicketSize") : null;
        if (savedSize != null) {
            try {
                final Number sizeNum = universalFormat.parse(savedSize.toString());
                if (sizeNum != null) {
                    // intValue truncates, so a parsed 2.7 becomes 2. Values of zero or below leave
                    // the default in place.
                    final int modelSize = sizeNum.intValue();
                    if (modelSize > 0) {
                        defaultSize = modelSize;
                    }
                }
            } catch (final ParseException e) {
                // an unparseable saved size is ignored
            }
        }
        if (shouldDoCycledTargetOverrides(target, false)) {
            boolean doQuantityOverride = localDefaults.getBooleanProperty(null, "tms.overrideQuantity", false);
            boolean doQuantityMinimum = localDefaults.getBooleanProperty(null, "tms.overrideQuantity.minimum", false);


            if (doQuantityOverride && !isSizeBeingEdited) {
                // first preference is the remaining quantity
                int targetLeavesSize = target.getLeavesQuantity();
                size = targetLeavesSize;
                if (doQuantityMinimum) {
                    if (isLaunchedByClickTrading && clickTradingSize > 0) {
                        size = Math.min(targetLeavesSize, clickTradingSize);
                    } else if (defaultSize > 0) {
                        size = Math.min(targetLeavesSize, defaultSize);
                    }
                }
            }
        }

        // A negative leaves quantity also falls back to the default. A default of -1 is then
        // clamped, so the result is never below 0.
        if (size == null || size < 0) {
            size = defaultSize;
        }
        if (size < 0) {
            size = 0;
        }
        return size;
    }

    /**
     * The precedence, lowest to highest, is: symbol-level preference, then the saved ticket
     * account, then the target's account when the override preference is on and the target account
     * is non-empty. Returns null when none of these yields a value.
     */
    private String getCycledTargetOrDefaultAccount(NTarget target) {
        debugTargetCycling("getCycledTargetOrDefaultAccount target : " + getDisplayString(target));
        String account = null;
        String defaultAccount = null;

        // start with the underlying preference to be active
        final OrderEntryDefaults defaults = getDefaults();

        // Check for symbol level single trade defaults
        final SymbolData optionSD = getOrderSymbolData();
        if (optionSD != null) {
            defaultAccount = CustomDefaultsUtil.getStringProperty(getOrderSymbolData(), defaults, getOEDefaultsKey(optionSD), "oe.account.name");
        }
        // if the change ticket was launched with a specific account (we handled 'target' level overrides previously )
        final Object savedValue = ocDataModel != null ? ocDataModel.getPropertyValue("OTicketAccount") : null;
        if (savedValue != null) {
            defaultAccount = savedValue.toString();
        }

        if (shouldDoCycledTargetOverrides(target, false)) {
            final boolean overrideAccount = defaults.getBooleanProperty(null, "tms.overrideDefaultAccount", false);
            if (overrideAccount) {
                account = target.getAccount();
                debugTargetCycling("- - - using target account = " + account);
            }
        }
        if (Util.isEmpty(account)) {
            account = defaultAccount;
            debugTargetCycling("- - - using default account = " + account);
        }
        return account;
    }


    /**
     * A null target still resets the destination filter. A target that fails
     * shouldDoCycledTargetOverrides leaves everything untouched, destination filter included. The
     * account override and destination filter run regardless of processAllOverridePrefs. The
     * order-note override defaults to on, unlike the other preferences.
     */
    private void recheckTargetOverrides(NTarget target, final boolean processAllOverridePrefs) {
        if (target == null) {
            doTargetDestinationListFilter(null, isChangeTicket(), destinationCombo);
            return;
        }

        if (!shouldDoCycledTargetOverrides(target, false)) {
            return;
        }

        debugTargetCycling("recheckTargetOverrides");
        // if the target's account is different than the current selected account, we change the current account

        final boolean doAccountOverride = getDefaults().getBooleanProperty(null, "tms.overrideDefaultAccount", false);
        final boolean doPriceOverride = getDefaults().getBooleanProperty(null, "tms.overridePriceWithTarget", false);
        final boolean doQuantityOverride = getDefaults().getBooleanProperty(null, "tms.overrideQuantity", false);
        final boolean doDestOverride = getDefaults().getBooleanProperty(null, "tms.overrideDestWithTarget", false);
        final boolean doExpireOverride = getDefaults().getBooleanProperty(null, "tms.overrideExpireWithTarget", false);
        final boolean doOrderNoteOveride = getDefaults().getBooleanProperty(null, "tms.overrideOrderNoteWithTarget", true);
        final boolean doCustomTextOveride = getDefaults().getBooleanProperty(null, "tms.overrideCustomTextWithTarget", false);

        if (doAccountOverride) {
            // set the order ticket account from the target
            try {
                final String targetAccount = target.getAccount();
                final boolean sameAccounts = doesTargetAccountMatchCurrent(targetAccount);
                // The combo box is only changed when the target names a different account. Plugins
                // are notified only if the name resolves to an account message.
                if (Util.isNotEmpty(targetAccount) && !sameAccounts) {
                    StringOut.println("Setting target account: " + targetAccount);
                    getToolBar().getAccountComboBox().setSelectedAccount(targetAccount, targetAccount);

                    final OEMessageAccount accountMessage = lookupAccountMessage(targetAccount);
                    if (accountMessage != null) {
                        notifyPlugins(this, new AutoPluginActionEvent(this, 2, accountMessage));
                    }
                }
            } catch (final Exception e) {
                // A failure to set the account is logged, and the remaining overrides still run.
                StringOut.println("Unable to set target account", e);
            }
        }
        doTargetDestinationListFilter(target, isChangeTicket(), destinationCombo);

        // apply saved target overrides
        if (processAllOverridePrefs) {
            // Skipped while the typed size is being published, for the same reason as in
            // getCycledTargetOrDefaultSize.
            if (doQuantityOverride && !isSizeBeingEdited) {
                doTargetSizeOverride(target);
            }
            if (doDestOverride) {
                doTargetDestinationOverride(target);
            }
            if (doPriceOverride) {
                doTargetPriceOverride(target);
            }
            if (doExpireOverride) {
                doTargetExpiresOverride(target);
            }
            doTargetSubAccountOverride(target); // always
            if (doCustomTextOveride) {
                doTargetCustomTextOverride(target);
            }
            super.doTargetUrgencyOverride(target); // always
            if (doOrderNoteOveride) {
                doTargetSpecialInstructionOverride(target);
                doTargetMemoOverride(target);
            }

            doTargetOptionPositionOverride(target);
            doTargetEquityPositionOverride(target);
            if (FeatureData.useClearingBroker()) {
                // Queued on the Swing event queue, so it runs after every override in this call
                // has been applied.
                SwingUtilities.invokeLater(() -> doClearingBrokerOverride(target));
            }
            doPMSComplianceTargetOverride(target);
        }

    }

    /**
     * Looks up by display name first, then by unique name. A null or empty name returns null
     * without a lookup.
     */
    private OEMessageAccount lookupAccountMessage(final String name) {
        OEMessageAccount accountMessage = null;
        if (name != null && name.length() > 0) {
            accountMessage = OEServerConnection.getAccountCollection().getAccountByDisplayName(name);
            // if the name is not a display label, use the unique name
            if (accountMessage == null) {
                accountMessage = OEServerConnection.getAccountCollection().getAccountByName(name);
            }
        }
        return accountMessage;
    }


    @Override
    public void targetChanged(final NTarget target) {
        // Outside the current view only the target's symbol is remembered. No overrides or plugin
        // notifications happen until it becomes visible.
        if (!isCurrentView()) {
            final SymbolData sd = target.getSymbolData();
            if (sd != null) {
                symbolSetWhenNotVisible = sd.getSubscribedSymbolString();
            }
            return;
        }
        debugTargetCycling("targetChanged : " + getDisplayString(target));

        if (shouldProcessCycledTarget(target, false)) {
            final SymbolData sd = target.getSymbolData();
            if (sd != null) {
                // An option-symbol target goes to the data model as a whole. Non-option targets
                // are first checked for an unusable or expired symbol.
                if (sd.isOption()) {
                    // setting option symbol
                    ocDataModel.setCycledTarget(target);

                    // notify any interested cycling plugins of the cycled target
                    debugTargetCycling("notify plugin target cycled : " + getDisplayString(target));
                    notifyPlugins(this, new AutoPluginActionEvent(this, 12, target));
                } else {
                    boolean isOptionTarget = false;
                    final OEMessage targetMessage = target.getOEMessage();
                    if (targetMessage != null) {
                        String underlier = targetMessage.getString(388);  // an underlier field marks an option target
                        if (underlier != null) {
                            isOptionTarget = true;
                        }
                    }
                    // symbol can't be worked with as is
                    if (sd.getErrorCode() == 4352 || sd.getErrorCode() == 259) {
                        // An unusable symbol on an option target is still passed to plugins as
                        // cycled. Any other target clears the ticket with two notifications.
                        if (isOptionTarget) {
                            // let the cycling plugin handle the option target
                            debugTargetCycling("notify plugin target cycled : " + getDisplayString(target));
                            notifyPlugins(this, new AutoPluginActionEvent(this, 12, target));
                        } else {
                            // go ahead and clear the entry
                            debugTargetCycling("notify target plugin to clear : " + getDisplayString(target));
                            notifyPlugins(this, new AutoPluginActionEvent(this, 1, null));
                            notifyPlugins(this, new AutoPluginActionEvent(this, 11, null));
                        }
                    } else if (sd.isFuture() && sd.isExpired()) {
                        // if the symbol is valid, but an expired future, clear out and go away
                        debugTargetCycling("notify target plugin to clear for expired future underlier : " + getDisplayString(target));
                        notifyPlugins(this, new AutoPluginActionEvent(this, 1, null));
                        notifyPlugins(this, new AutoPluginActionEvent(this, 11, null));
                    } else {
                        // Only a usable, unexpired non-option symbol updates the side buttons and
                        // publishes the target's side.
                        updateSideButtonsWithTarget(target);
                        notifyPlugins(this, new AutoPluginActionEvent(this, 18, Integer.valueOf(target.getSide())));
                    }
                }
            }
        }
    }

    @Override
    protected NTarget getCurrentSelectedTarget() {
        return currentSelectedTarget;
    }

}
