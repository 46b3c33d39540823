package com.rentazo.fa.view.oe.options.strategy;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.OptionStrategySymbolData;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoLog;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.algo.extrainfo.AlgoStrategyNone;
import com.rentazo.fa.data.oe.algo.fixatdl.rules.TicketBridge;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.ConfirmOrderPanel;
import com.rentazo.fa.view.oe.algo.AlgoLogDialog;
import com.rentazo.fa.view.oe.algo.AlgoStrategyView;
import com.rentazo.fa.view.oe.algo.fixatdl.AlgoStrategyViewFixXml;
import com.rentazo.fa.view.oe.options.strategy.generator.OptionStrategyModel;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * A view to display an option strategy for a given <code>Symbol</code>, including the
 * algo strategy state used for it.
 */
public abstract class OptionStrategyView extends View implements RiskProfileProvider {

    public abstract int getMode();



    // The fields below are used to maintain state for the algo within this option strategy panel.

    // Current Algo strategy.
    protected AlgoDestination currentAlgoDestination = null;
    protected AlgoStrategy currentAlgoStrategy = null;
    protected AlgoStrategyView currentAlgoStrategyView = null;

    // Custom destination handling
    protected boolean isCustomDest = false;
    protected String customDestName = "";
    protected String customDestStrategy = "";
    protected OEFieldDestination customDestParent = null;
    private boolean isUserDestOutOfSyncChecked = false;
    protected boolean isViewableParams = true;


    protected boolean showRefIdOnLegs = false;
    /**
     * Symbol data used in conjunction with the option symbol data to reflect
     * the true underlier data when FIX complex algos are used
     */
    protected OptionStrategySymbolData optionStrategySymbolData = new OptionStrategySymbolData();

    public abstract boolean isCredit();

    /**
     * Retrieve the current option chain.
     */
    public abstract OptionChain getOptionChain();

    /**
     * Retrieve the current Option Strategy Model.
     */
    public abstract OptionStrategyModel getOptionStrategyModel();

    /**
     * Updates the algo strategy view with the specified data (usually from
     * a dropdown selection).
     *
     * @param underlierSymbolData The SymbolData representing the underlier required by
     * this algo strategy
     *
     * @param oeFieldDestination The OEFieldDestination representing which algo structure to use.
     *
     * @param strategyName The strategy name.
     *
     * @param isChangeOrder True if this render is for a Change Order; false otherwise.
     *
     * @param customData Custom data required for strategy-specific operations.
     */
    protected void updateAlgoStrategyFieldsView(SymbolData underlierSymbolData, OEFieldDestination oeFieldDestination,
            String strategyName, boolean isChangeOrder, Map<String, Object> customData) {

        // When an option chain is available, combine the underlier with the chain so the
        // algo view gets the option strategy symbol data.
        boolean hasUnderlierSymbolBeenSet = false;
        OptionChain oc = null;
        SymbolData symbolData = underlierSymbolData;
        if (underlierSymbolData != null) {
            oc = getOptionChain();
            if (oc != null) {
                // setValues reports whether the underlier was taken; that result alone can start
                // the background option-data push at the end, even when the strategy is unchanged.
                hasUnderlierSymbolBeenSet = this.optionStrategySymbolData.setValues(underlierSymbolData, getOptionChain());
                // The algo view gets the combined option strategy data only when a chain exists;
                // otherwise it gets the raw underlier, or null.
                symbolData = this.optionStrategySymbolData;
            }
        }

        // If the OEFieldDestination is not valid, ignore it.
        if (oeFieldDestination != null) {
            String destDisplayName = oeFieldDestination.getDisplayString();
            if (destDisplayName != null && destDisplayName.equalsIgnoreCase(AlgoStrategyNone.NONE_NAME)) {
                // A destination displayed as "None" counts as no destination, so getAlgoStrategy
                // sees a null value rather than that destination's value.
                oeFieldDestination = null;
            }
        }

        // An empty strategy name or "None" means no strategy was selected.  Ignore the value.
        if (strategyName != null
                && (strategyName.length() == 0 || strategyName.equalsIgnoreCase(AlgoStrategyNone.NONE_NAME))) {
            // Empty and "None" both collapse to null, so getAlgoStrategy gets one form for "no
            // strategy".
            strategyName = null;
        }

        // Custom destinations are resolved by their own name, others by the destination value.
        String resolvedOEFieldDestinationValue = null;
        AlgoStrategyView oldStrategyView = null;
        AlgoStrategy oldStrategy = null;
        // A custom destination takes precedence: its name is used even when an OEFieldDestination
        // was passed.
        if (this.isCustomDest) {
            resolvedOEFieldDestinationValue = this.customDestName;
        }
        else if (oeFieldDestination != null) {
            resolvedOEFieldDestinationValue = oeFieldDestination.getDestination();
        }

        boolean hasStrategyUpdated = false;

        // Capture the outgoing view and strategy before the fields are replaced, so they are
        // disposed only after the new view is built.
        oldStrategyView = this.currentAlgoStrategyView;
        oldStrategy = this.currentAlgoStrategy;

        // Create a new Algo Strategy based on the specified OEFieldDestination and strategy name.
        AlgoStrategy newAlgoStrategy = AlgoStrategyUtil.getAlgoStrategy(resolvedOEFieldDestinationValue, strategyName);

        // For a change order, if the previous algo strategy is the same, keep the existing
        // algo view instead of re-creating it.
        if (isChangeOrder && oldStrategy != null && oldStrategy.equals(newAlgoStrategy)) {
            // Since we retaining the existing algo view, ensure we don't dispose of the
            // strategy object assigned to it.
            oldStrategyView = null;
            // The equal strategy just resolved is a fresh copy that is not used, so release it.
            newAlgoStrategy.dispose();
            // Clearing the locals makes the dispose block below skip them; the fields still
            // reference the kept view and strategy.
            oldStrategy = null;
            hasStrategyUpdated = false;
        }
        else {
            // The algo strategy is different from the previous strategy, so a new algo
            // strategy view is always created.
            this.currentAlgoStrategy = newAlgoStrategy;
            // For a new order, a fresh view is built even when the new strategy equals the old
            // one; only a matching change order keeps the view.
            this.currentAlgoStrategyView = AlgoStrategyView.getAlgoStrategyView(this.currentAlgoStrategy);
            hasStrategyUpdated = true;
        }

        // Ensure the appropriate symbol data is assigned to the algo view.
        // Ensure the appropriate underlier symbol data gets updated on the algo.
        if (this.currentAlgoStrategyView != null) {
            if (symbolData != null) {
                this.currentAlgoStrategyView.setSymbolData(symbolData);
            }
            if (underlierSymbolData != null) {
                this.currentAlgoStrategyView.setUnderlierSymbolData(underlierSymbolData);
            }
            // createAlgoPanel runs only for a newly built view; a kept view only has its symbol
            // data refreshed.
            if (hasStrategyUpdated) {
                if (customData == null) {
                    customData = new HashMap<String, Object>();
                }
                // This writes into the caller's map when one is passed, not into a copy.
                customData.put("INCLUDE_LOGO_GRAPHIC", Boolean.FALSE);
                this.currentAlgoStrategyView.createAlgoPanel(isChangeOrder ?
                        AlgoStrategyView.ViewType.CHANGE_ORDER : AlgoStrategyView.ViewType.NEW_ORDER, null, symbolData, customData);
            }
        }

        // Disposal comes last, after the replacement view is in place.
        if (oldStrategyView != null) {
            oldStrategyView.dispose();
        }
        if (oldStrategy != null) {
            oldStrategy.dispose();
        }

        if (this.isCustomDest) {
            // Must follow the view update, because loadCustomDestAlgoFields returns early while no
            // view exists.
            loadCustomDestAlgoFields();
        }

        if (hasUnderlierSymbolBeenSet || hasStrategyUpdated) {
            // Wait in the background for the option symbol data, then push it to a FIX XML algo view
            // on the event dispatch thread.
            CompletableFuture.runAsync(() -> {
                // This blocking wait runs off the event dispatch thread so the UI is not held
                // while the option data arrives.
                SymbolData optionSymbolData = this.optionStrategySymbolData.getOptionSymbolDataBlocking(3000L);
                if (optionSymbolData != null) {
                    // The field is read once on the event dispatch thread when the update runs, so
                    // the view current at that moment receives the data.
                    SwingUtilities.invokeLater(() -> {
                        AlgoStrategyView algoView = currentAlgoStrategyView;
                        if (algoView instanceof AlgoStrategyViewFixXml) {
                            ((AlgoStrategyViewFixXml)algoView).updateSymbolData(optionStrategySymbolData);
                        }
                    });
                }
            });
        }
    }



    private void loadCustomDestAlgoFields() {
        if (!this.isCustomDest || this.currentAlgoStrategyView == null) {
            return;
        }

        // Use settings as source
        DataSource settingsSource = UserData.getMasterUser();
        if (settingsSource == null) {
            return;
        }

        SettingsData schemeData;
        // Saved custom destination schemes are looked up by the custom destination name.
        SettingsCollection strategies = settingsSource.getSettingsCollection(26);
        schemeData = strategies.get(this.customDestName);
        if (schemeData != null) {
            // A false result from loadFrom means the saved scheme did not load cleanly and
            // triggers the out-of-sync warning below.
            boolean paramsOk = this.currentAlgoStrategy.loadFrom(schemeData);

            // Have to "prepare" the values in the algo strategy view
            this.currentAlgoStrategy.prepareValuesForOrder(getSymbolData(), false);
            // Need to update the view because the strategy values might've changed (by prepare values) and not by the ui
            this.currentAlgoStrategyView.loadFromStrategy();
            // The warning appears at most once per view; resetCustomDestValues does not clear this
            // flag.
            if (!paramsOk && !this.isUserDestOutOfSyncChecked) {
                ConfirmOrderPanel.showOutOfSyncWarning(this, this.customDestName, this.customDestStrategy);
                this.isUserDestOutOfSyncChecked = true;
                // After the warning, parameters are made viewable regardless of the custom
                // destination's own setting from initCustomDest.
                this.isViewableParams = true;
            }
        }

    }

    /**
     * Loads the message parameters into the current algo strategy view.
     *
     * @param oeMessageForAlgo
     * The message containing state required by the current algo
     */
    protected void loadAlgoFieldsFromMessage(OEMessage oeMessageForAlgo) {
        if (oeMessageForAlgo == null) {
            return;
        }

        if (this.currentAlgoStrategyView == null) {
            return;
        }

        this.currentAlgoStrategyView.loadFrom(oeMessageForAlgo);
    }

    /**
     * Determine if the strategy panel is in a valid state for order placement.
     *
     * @param msg OE message that contains symbol, side, quantity, etc.
     * @param symbolData SymbolData that contains market data - used to
     * handle complex algos that require symbol context.
     *
     * @return True if valid; false otherwise.
     *
     * If a strategy panel has an algo strategy selected for the current
     * destination, this method will ask the algo panel if it is valid, and
     * handle any errors or warnings.
     */
    public boolean validateAlgoStrategyFields(OEMessage msg, SymbolData symbolData) {
        boolean isValid = true;

        if (this.currentAlgoStrategyView != null) {
            // A fresh log per call, so messages from an earlier validation are not shown again.
            AlgoLog algoLog = new AlgoLog();
            isValid = this.currentAlgoStrategyView.validate(algoLog, new TicketBridge(msg, symbolData));

            // If any errors were found or warnings, display the log dialog.
            if (algoLog.hasErrors() || algoLog.hasWarnings()) {
                int result = AlgoLogDialog.showLog(this.getParent(), algoLog);
                // Anything but OK in the dialog fails validation; pressing OK never turns a failed
                // validate into success.
                if (result != JOptionPane.OK_OPTION) {
                    isValid = false;
                }
            }
        }

        // With no algo view there is nothing to check and the order is valid.
        return isValid;
    }

    /**
     * Adds the parameters specified in the algo strategy view to the
     * message.
     *
     * @param orderMsg The OEMessage to be appended with the algo parameters.
     * This is assumed to represent the order to be placed.
     */
    public void appendAlgoParameters(OEMessage orderMsg) {
        if (orderMsg != null && this.currentAlgoStrategyView != null) {
            this.currentAlgoStrategyView.saveTo(orderMsg);

            // Whatever saveTo wrote into fields 351 and 1307 is dropped and rebuilt from the
            // strategy; with no strategy, the message carries neither.
            orderMsg.deleteField(351);
            orderMsg.deleteField(1307);

            if (currentAlgoStrategy != null) {
                currentAlgoStrategy.addParametersField(orderMsg, 1307);
                currentAlgoStrategy.addParametersField(orderMsg, 351);
            }
        }
    }

    /**
     * Saves the values of the current strategy view into its strategy and returns
     * true if its parameters field string is non-null and equal to that of the
     * current strategy, otherwise false.
     */
    public boolean isStrategyChanged() {
        boolean isChanged = false;
        if (this.currentAlgoStrategy != null && this.currentAlgoStrategyView != null) {
            AlgoStrategy currentStrategy = this.currentAlgoStrategy;
            // Retrieve the values in the algo strategy view and save them into the
            // currently tracked algo strategy.
            this.currentAlgoStrategyView.saveToStrategy();

            // Retrieve the now-updated strategy
            AlgoStrategy newStrategy = this.currentAlgoStrategyView.getAlgoStrategy();
            // Writes the view's values into the strategy even when false is returned; a null
            // parameters string always gives false.
            isChanged = (newStrategy.getParametersFieldString() != null
                    && newStrategy.getParametersFieldString().equals(currentStrategy.getParametersFieldString()));
        }
        return isChanged;
    }

    public boolean getShowRefIdOnLegs() {
        return getShowRefIdOnLegs(false);
    }

    public boolean getShowRefIdOnLegs(boolean retrieveFromSavedSettings) {

        boolean showRefIdOnLegs = this.showRefIdOnLegs;
        // The saved preference overrides the field only when the entry exists; the field itself is
        // left unchanged.
        if (retrieveFromSavedSettings) {
            SettingsCollection sc = UserData.getMasterUser().getSettingsCollection(0);
            SettingsData data = sc.get("OPTION_STRATEGY_PREFERENCES");
            if (data != null) {
                showRefIdOnLegs = data.getBoolean("refidonlegs", false);
            }
        }

        return showRefIdOnLegs;

    }



    public abstract SymbolData getUnderlierSymbolData();

    public void initCustomDest(String dest) {
        CustomDestination customDest = CustomDestinationUtils.findCustomDestination(dest);
        // When no custom destination matches, only the flag is cleared; the other custom fields
        // keep earlier values until resetCustomDestValues.
        this.isCustomDest = (customDest != null);

        if (customDest == null) {
            // Use default values
            return;
        }

        this.customDestName = dest;
        this.customDestParent = customDest.getParentDest();
        this.customDestStrategy = customDest.getStrategy();
        this.isViewableParams = customDest.isViewableParams();
    }

    /**
     * The out-of-sync warning flag is not reset here.
     */
    public void resetCustomDestValues() {
        // Use default values
        this.isCustomDest = false;
        this.customDestName = "";
        this.customDestStrategy = "";
        this.customDestParent = null;
        this.isViewableParams = true;
    }

    //------------------------------------------------------------------------------------------------------------------
    // Defaults
    //------------------------------------------------------------------------------------------------------------------

    public abstract void applyDefaults();

    //------------------------------------------------------------------------------------------------------------------
    // Locking
    //------------------------------------------------------------------------------------------------------------------

    public void setLocked(boolean locked) {
        // No-op by default.
    }

    public void updateLeaves(int msgId, int legNo, int leavesQty) {
        // No-op by default.
    }

    //------------------------------------------------------------------------------------------------------------------
    // Simple Accessors
    //------------------------------------------------------------------------------------------------------------------

    /**
     * Returns the selected destination.
     */
    public abstract Object getSelectedDest();


    public OEFieldDestination getCustomDestParent() {
        return this.customDestParent;
    }

    public String getCustomDestStrategy() {
        return this.customDestStrategy;
    }

    public boolean isCustomDestination() {
        return this.isCustomDest;
    }

    public void setTicketValues(OEMessage msg) {
    }


    public void fireTicketUpdated(int leg) {
    }

    public void packVertically(boolean b) {
    }

}
