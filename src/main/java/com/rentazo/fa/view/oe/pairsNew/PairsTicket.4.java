package com.rentazo.fa.view.oe.pairsNew;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.pairs.AlgoStrategyPairsXml;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPairMgr;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsConstants;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsScriptData;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.view.LinkButtonChangedListener;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.algo.fixatdl.AlgoStrategyViewPairsXml;
import com.rentazo.util.Util;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Pairs order ticket view. The mode in pairsViewType decides how it loads: default, click trading,
 * target, target unwind, resend or change ticket. Data comes from a MonitoredPair and, for the
 * message-based tickets, from order messages.
 */
public class PairsTicket
        extends View
        implements PairsViewID,
        NSymbolChangedListener,
        LinkedComponent,
        PairsConstants,
        LinkButtonChangedListener,
        ChangeListener
{
    private PairsClickTicketFrame parentClickFrame = null; // set if this PairsTicket View is running in a PairsClickTicketFrame.
    private PairsViewType pairsViewType = null; // the current View Type

    private ReferenceIDPanel refIDPanel = null;
    private ClearingBkrPanel clearingBkrPanel = null;

    // MAIN SUB PANEL 1: HEADER
    private HeaderPanel headerPanel = null;
    // MAIN SUB PANEL 3: executeOrderPanel
    private ExecuteOrderPanel executeOrderPanel = null;
    // MAIN SUB PANEL 4: activationRulePanel
    private ActivationRulePanel activationRulePanel = null;
    // MAIN SUB PANEL 5: targetSummaryPanel; shown for change tickets that have targets.
    private TargetSummaryPanel targetSummaryPanel = null;
    private PairsQW pairsQW = null;
    private JPanel mainStylePanel = null;

    // top level data structures which directly underly all the panels:
    private final List<LegInfo> legList = new ArrayList<>();
    private final BasketInfo basketInfo = new BasketInfo();

    // Ratio calculation functionality:

    private PairsSizeCalculator pairsSizeCalculator = null;

    private PairsLookupBar pairsLookupBar = null;
    private UpdateQuotesTimer updateQuotesTimer = new UpdateQuotesTimer();

    // databases
    private PairsViewParams currentViewParams = null;
    private MonitoredPair currentPair = null;

    private final PairsScriptData pairsRuleData = new PairsScriptData();
    private SettleTypePanel settleTypePanel = new SettleTypePanel();

    // Data structures for sending orders, based on order messages:
    private PairsOEChangeOrderMessage pairsChangeOrderMsg = null;
    private PairsTargetOrderMessage pairsTargetMsg = null;
    private String lastDestination = null;
    private String lastStrategy = null;
    private AlgoStrategyPairsXml algoStrategy = null;
    private AlgoDestination algoDestination = null;
    // view objects for algo strategies
    private AlgoStrategyViewPairsXml algoStrategyView = null;

    /**
     * Settings that save every field; used to snapshot currentPair before a broker or strategy
     * switch.
     */
    private MPairSaveSettings mpairSaveAll = MPairSaveSettings.saveAllInstance();
    private CycleWindowListener cycleWindowListener;
    private boolean ignoreHasChanges = false;

    /**
     * Acts only on an OEServiceChangedEvent whose service is the string "global.defaults.changed";
     * all other services are ignored.
     */
    private class GlobalPrefsChangedListener extends EREventListener {
        public GlobalPrefsChangedListener(Object aTarget) {
            super(aTarget);
        }

        @Override
        public void doEvent(EventObject event) {
            if (event instanceof OEServiceChangedEvent) {
                OEServiceChangedEvent oeEvent = (OEServiceChangedEvent) event;
                Object service = oeEvent.getService();
                if (service instanceof String && ((String) service).equals("global.defaults.changed")) {
                    // Prefs are re-initialised before being handed to the calculator, so the
                    // recalculation sees the new notional currency.
                    SwingUtilities.invokeLater(() -> {
                        prefs.reInitNotionalValueCurrency();
                        pairsSizeCalculator.setPairsPrefs(prefs);
                        pairsSizeCalculator.globalPreferencesChanged();
                    });
                }
            }
        }
    }

    /**
     * The toolbar may be absent. Only the default ticket loads accounts and is linkable; every
     * other mode is forced to linked state 0 and hides the link button.
     */
    private void initListeners() {
        if (getToolBar() != null) {
            if (pairsViewType == PairsViewType.DEFAULT_TICKET) {
                updateAccounts();
                getToolBar().getLinkButton().addLinkButtonChangedListener(this); // only default ticket is linkable.
            } else {
                pairsQW.setLinkedState(0);
                getToolBar().getLinkButton().setVisible(false);
            }
        }

        // Register Listeners & Monitors.
        cycleWindowListener = new CycleWindowListener(this);
        // The listener is kept in a field so removeListeners can detach its target.
        EventRegistry.addListener("CycleWindow", cycleWindowListener);
        EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, new GlobalPrefsChangedListener(this));
        MonitoredPairMgr.addChangeListener(this);
    }

    /**
     * Undoes initListeners. The toolbar's listeners are removed before the toolbar is disposed.
     */
    private void removeListeners() {
        if (getToolBar() != null) {
            getToolBar().removeListeners();
            getToolBar().removeUpdateListener();
            getToolBar().getLinkButton().removeLinkButtonChangedListener(this);
            getToolBar().dispose();
        }
        if (cycleWindowListener != null) {
            EventRegistry.removeListener("CycleWindow", this);
            // With no target, the registered listener has nothing to forward events to.
            cycleWindowListener.setTarget(null);
            cycleWindowListener = null;
        }
        EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, this);
        MonitoredPairMgr.removeChangeListener(this);
    }

    @Override
    public void stateChanged(ChangeEvent changeEvent) {
        // Only list-update delete events are handled, and only for default and click tickets;
        // change and target tickets keep their pair.
        if (SyntheticSymbolEvent.isListUpdateEvent(changeEvent)) {
            SyntheticSymbolEvent event = (SyntheticSymbolEvent) changeEvent.getSource();
            if (event.typeEquals(SyntheticSymbolEvent.Type.DELETE)) {
                if (!isChangeTicket() && !isTargetTicket()) {
                    // Handle Pairs Ticket when viewing default mode or the click ticket
                    Object source = event.getSource();
                    if (source instanceof MonitoredPair) {
                        final MonitoredPair deletedPair = (MonitoredPair) source;
                        SwingUtilities.invokeLater(() -> {
                            handleMPairDeletedEvent(deletedPair);
                        });

                    }
                }
            }
        }
    }

    private void handleMPairDeletedEvent(MonitoredPair deletedPair) {
    }


    /**
     * While ignoreHasChanges is set, no change reaches updateQuotesTimer.
     */
    private void setHasChanges(boolean b) {
        if (!ignoreHasChanges) {
            updateQuotesTimer.setHasChanges();
        }
    }

    public AlgoDestination getAlgoDestination() {
        return algoDestination;
    }

    public AlgoStrategyPairsXml getAlgoStrategy() {
        return algoStrategy;
    }


    /*
     * ===============================================================
     * BEGIN AlgoStrategyViewPairsXml Save and Load
     * ===============================================================
     */
    private void userChangedBrokerOrStrategy(final OEField brokerField, final String strategy) {
        // The rest of the work runs only when the broker or the strategy differs from the last one
        // seen.
        print("Broker or Strategy Selected");

        // Determine if the new broker and/or strategy is different
        // from the last broker and/or strategy, and, if so, take action based on it

        String prevBroker = lastDestination;
        String prevStrategy = lastStrategy;
        String newBroker = null;
        String newStrategy = strategy;

        // without a broker there is no strategy either.
        if (brokerField != null) {
            newBroker = ((OEFieldDestination) brokerField).getDisplayString();
        } else {
            // Clearing the broker also clears the strategy, so going from (A, X) to no broker
            // counts as a change in both.
            newStrategy = null;
        }

        boolean destChanged = Util.notEqual(newBroker, prevBroker);
        boolean strategyChanged = Util.notEqual(newStrategy, prevStrategy);
        boolean changed = destChanged || strategyChanged;

        // Skip if broker/strategy has not changed
        if (changed) {
            // Captured before the reload and restored at the end, so the switch keeps the user's
            // setup/unwind choice.
            boolean isSetup = isSetup();
            // Updated before any reload, so a re-entry with the same broker and strategy finds no
            // change.
            lastDestination = newBroker;
            lastStrategy = newStrategy;
            // Passing the selector itself as source keeps setBrokerAndStrategy from reloading the
            // selector the user just used.
            setBrokerAndStrategy(brokerField, newStrategy, headerPanel.strategySelector);
            setHasChanges(true);
            // Stays null when there is no current pair, and is then passed on as null.
            MonitoredPair prevPairCopy = null;
            MonitoredPair newPair = null;

            if (currentPair != null) {
                // 1. For Current MonitoredPair, save the data from panels to it,
                //    including LegsLinkedBy, LinkedBySaveType, SizeRatio, ValueRatio, NotionalValue.
                saveToMonitoredPair(currentPair, mpairSaveAll);

                // 2. Copy the current pair
                prevPairCopy = makeCopy(currentPair);

                // Note that it is important that the newPair is associated with a handler, this is done by passing in a "true" to associateHandler()
                // if the newPair is not linked to the handler, the new values will not be reloaded.

                // 3. Copy the current pair once more for the sole purpose of clearing
                //    some attributes.
                //   Symbol1/Symbol2/Symbols/SYMBOL: only the broker and strategy change, not the symbols.
                //   SymbolSubscribe, OrderType, LimitPrice, LegsLinkedBy, LinkedBySaveType and the ratios are user choices and are kept.

                newPair = makeCopy(currentPair);

                // 3b. Now we have a duplicate of currentPair.
                //     Clear all attributes except these:
                List<String> excludeClear = new ArrayList<>();
                excludeClear.add("Symbol1");
                excludeClear.add("Symbol2");
                excludeClear.add("Symbols");
                excludeClear.add("SYMBOL");
                excludeClear.add("SymbolSubscribe");
                excludeClear.add("OrderType");
                excludeClear.add("LimitPrice");
                excludeClear.add("LegsLinkedBy");
                excludeClear.add("LinkedBySaveType");
                excludeClear.add("SizeRatio");
                excludeClear.add("ValueRatio");
                excludeClear.add("NotionalValue");
                // Every attribute not listed is dropped, including the old strategy's algo
                // parameters.
                newPair.clearAttributes(excludeClear);
            }

            // With no current pair the switch starts from a blank pair.
            if (newPair == null) {
                newPair = new MonitoredPair();
            }
            // The handler is detached before destination and strategy change and is re-associated
            // after both are set.
            newPair.setHandler(null);
            newPair.setDest(newBroker);
            newPair.setExDest(newStrategy);
            newPair.associateHandler(true);

            // 4. clear out pricing
            newPair.resetPricing();

            // Note that this will set the broker and strategy again to what it currently is.
            loadFromMonitoredPair(newPair, null, false, false);


            // A broker change discards the old algo values; only a strategy change on the same
            // broker tries to keep them.
            if (strategyChanged && !destChanged) {
                // if user changes strategy but not broker, then try to be very helpful
                // and keep the algo values that the new strategy still has
                loadAlgoFieldsIfStillPresent(prevPairCopy);
            }
            setIsSetup(isSetup);
            // brokerField is null here when the broker was cleared.
            checkExchangeValid((OEFieldDestination) brokerField);
        }
    }

    public void setBrokerAndStrategy(Object broker, String strategy, Object source) {
        print("Setting strategy to: " + broker + ", " + strategy);
        // Skipped when the selector is the origin, so a selection does not reload itself.
        if (source != headerPanel.strategySelector) {
            headerPanel.strategySelector.loadFrom(broker, strategy);
        }
    }

    private void handleLegSideChanged() {
        // Buy/sell colours follow the first leg, so legList must not be empty here.
        LegInfo leg = legList.get(0);
        executeOrderPanel.updateBuySellColors(leg.getLegSide());
    }

    private void handleSetupUnwindChanged() {
        // propagate data forward
        boolean isSetup = isSetup();
        for (LegInfo leg : legList) {
            leg.setupUnwindChanged(isSetup);
        }
        if (algoStrategyView != null) {
            // order side 1 for setup, 2 for unwind
            algoStrategyView.setOrderSide(isSetup ? 1 : 2);
        }

        // store the setup/unwind state in the rule data if the current pair has none
        if (currentPair != null) {
            // Written to pairsRuleData, not to the pair, and only when the pair has no SetupUnwind
            // of its own.
            if (currentPair.getAttribute("SetupUnwind") == null) {
                String setupUnwindStr = isSetup() ? "Setup" : "Unwind";
                pairsRuleData.putAttribute("SetupUnwind", setupUnwindStr);
                debug("Added ParameterValue/Attribute: SetupUnwind = " + setupUnwindStr);
            }
        }

        executeOrderPanel.handleSetupUnwindChanged(isSetup);
        // Runs after SetupUnwind is stored, so the limit reset sees the current side.
        executeOrderPanel.resetLimitValue(pairsRuleData);
        activationRulePanel.setIsSetup(isSetup);
        handleLegSideChanged();

        // update size ratios
        pairsSizeCalculator.setupUnwindChanged();
    }

    private void updateRuleFields() {
        executeOrderPanel.updateRuleFields(currentPair, pairsRuleData);
        activationRulePanel.updateValues(pairsRuleData);
    }

    public void pack() {
        if (parentClickFrame != null) {
            parentClickFrame.pack();
        }
    }

    /**
     * Clears every panel and forgets the last broker and strategy, so the next selection always
     * counts as a change. Then loads a blank pair with the default ticket parameters.
     */
    public void handleClearTicketAction() {
        print("Clear Ticket Action");
        updatePairID();

        headerPanel.clearFields();
        for (LegInfo info : legList) {
            info.resetAllFields(true, true);
        }
        basketInfo.resetAllFields();
        executeOrderPanel.clearFields();
        refIDPanel.resetAllFields();
        pairsSizeCalculator.clearFieldValues();

        lastDestination = null;
        lastStrategy = null;

        PairsViewParams viewParams = PairsViewParams.getDefaultTicketInstance();
        loadFromMonitoredPair(new MonitoredPair(), viewParams, true, true);

        setHasChanges(true);
    }


    @Override
    public void changeSymbol(String inSymbol, CycleEventManager.CycleWindowEvent event) {
        if (!event.isBasicCycleType()) return;
        print("symbol cycle received, symbol: " + inSymbol);
        if (getLinked() != 0 && getLinked() != 1 && getLinked() == event.windowNum().intValue()) {
        }
    }

    @Override
    public int getLinked() {
        // 0 means unlinked when there is no link button.
        if (getToolBar().getLinkButton() != null) {
            return getToolBar().getLinkButton().getLinkedValue();
        } else {
            return 0;
        }
    }

    @Override
    public void setLinked(int linked) {
        if (getToolBar().getLinkButton() != null) {
            getToolBar().getLinkButton().setLinked(linked);
        }
    }

    private class CycleWindowListener extends EREventListener {
        public CycleWindowListener(Object aTarget) {
            super(aTarget);
        }

        @Override
        public void doEvent(EventObject event) {
            // Events this ticket sent are ignored to avoid echoing its own cycle.
            if (event instanceof CycleEventManager.CycleWindowEvent && event.getSource() != PairsTicket.this) {
                // The event is handed to InvokeLater and read back with getObject when the task
                // runs.
                new InvokeLater(event) {
                    @Override
                    public void run() {
                        CycleEventManager.CycleWindowEvent event = (CycleEventManager.CycleWindowEvent) getObject();
                        changeSymbol(event.symbol(), event);
                    }
                }.invoke();
            }
        }
    }


    /**
     * A default ticket never closes on send. Without an event it is cleared. An event without a
     * pair still loads, with a null pair.
     */
    private void loadDefaultTicket(PairsViewParams viewParams) {
        SyntheticSymbolEvent mpe = viewParams.event;
        viewParams.closeOnSend = false;
        if (mpe != null) {
            MonitoredPair mPair = (MonitoredPair) mpe.getSyntheticSymbol();
            if (mPair == null) {
                print("Opening pairs ticket mode: " + mpe.getActionCommand());
            } else {
                print("Opening pairs ticket for " + mPair.getName() + " " + mPair.getSymbol1() + "-" + mPair.getSymbol2()
                        + ", mode: " + mpe.getActionCommand());
            }

            loadFromMonitoredPair(mPair, viewParams);
        } else {
            // clear the ticket
            print("Opening pairs ticket default mode");
            handleClearTicketAction();
        }
    }


    /**
     * The click ticket closes on send and is unlinked. Both the event and its pair must be
     * non-null.
     */
    public void loadClickTradingTicket(PairsViewParams viewParams) {
        SyntheticSymbolEvent mpe = viewParams.event;
        viewParams.closeOnSend = true;
        setLinked(0); // disable cycle & link

        MonitoredPair mPair = (MonitoredPair) mpe.getSyntheticSymbol();
        print("Opening pairs click trading ticket for " + mPair.getName() + " " + mPair.getSymbol1() + "-" + mPair.getSymbol2()
                + ", mode: " + mpe.getActionCommand());

        loadFromMonitoredPair(mPair, viewParams);
    }

    /**
     * The order data built here is kept in pairsTargetMsg for later pair applications. Symbol
     * lookup is filtered only when there are exactly two targets.
     */
    private void loadTargetTicket(PairsViewParams viewParams) {
        if (viewParams.getViewType() == PairsViewType.TARGET_UNWIND_TICKET) {
            print("Opening pairs target unwind ticket");
        } else {
            print("Opening pairs target ticket");
        }

        PairsOrderData orderData = loadTicketFromMessages(viewParams);
        pairsTargetMsg = new PairsTargetOrderMessage(this, orderData);

        List<NTarget> targets = viewParams.getTargetList();
        if (targets != null && targets.size() == 2) {
            SymbolData sd0 = targets.get(0).getSymbolData();
            SymbolData sd1 = targets.get(1).getSymbolData();
            pairsLookupBar.setSymbolFilter(sd0, sd1);
        }
    }


    /**
     * Merges a pair into a target ticket. The work is done on a copy, so inPair is unchanged. Only
     * leg order type and size from the ticket overwrite the copy; values, algo parameters and pair
     * fields come from the pair. loadTargetTicket must have set pairsTargetMsg first.
     */
    private void applyMonitoredPairToTargetTicket(MonitoredPair inPair) {
        PairsViewParams viewParams = currentViewParams;

        MonitoredPair mPair = makeCopy(inPair);
        MPairSaveSettings mpairSave = new MPairSaveSettings();
        mpairSave.setSaveLegOrderType(true);
        mpairSave.setSaveLegSize(true);
        mpairSave.setSaveLegValue(false);
        mpairSave.setSaveAlgoParameters(false);
        mpairSave.setSaveMonitoredPairFields(false);

        for (LegInfo legInfo : legList) {
            legInfo.saveToMonitoredPair(mPair, mpairSave);
        }
        basketInfo.saveToMonitoredPair(mPair, mpairSave);
        loadFromMonitoredPair(mPair, viewParams, false, false);

        PairsOrderData orderData = pairsTargetMsg.getOrderData();
        // The reload may replace the algo strategy and destination, so the order data takes the
        // current ones.
        orderData.setAlgoStrategy(algoStrategy);
        orderData.setAlgoDestination(algoDestination);
        if (algoStrategyView != null) {
            algoStrategyView.loadFromStrategy();
        }

        saveToPairsData(pairsRuleData, currentPair);
        updateRuleFields();
    }


    private void loadResendTicket(PairsViewParams viewParams) {
        print("Opening pairs resend ticket");
        loadTicketFromMessages(viewParams);
    }


    /**
     * Keeps the order data in a change message. The target summary is shown only when the order
     * has targets.
     */
    private void loadChangeTicket(PairsViewParams viewParams) {
        print("Opening pairs change ticket");
        PairsOrderData orderData = loadTicketFromMessages(viewParams);

        // create pairsChangeOrderMessage
        pairsChangeOrderMsg = new PairsOEChangeOrderMessage(this, orderData);

        // handle display or not of target panel
        targetSummaryPanel.setVisible(orderData.hasTargets());
        // Re-lays out the panel after the visibility change.
        mainStylePanel.invalidate();
        mainStylePanel.validate();
        repaint();
    }


    private PairsOrderData loadTicketFromMessages(PairsViewParams viewParams) {
        return loadTicketFromMessages(viewParams, null, null);
    }


    /**
     * Null orderData or mPair is replaced by a new empty one. The pair is loaded before the order
     * data, so order values overwrite pair values.
     */
    private PairsOrderData loadTicketFromMessages(PairsViewParams viewParams, PairsOrderData orderData, MonitoredPair mPair) {
        if (orderData == null) {
            orderData = new PairsOrderData();
        }
        if (mPair == null) {
            mPair = new MonitoredPair();
        }

        PairsUtil.createPairsOrderDataFromOEMessages(viewParams, orderData, mPair);

        // first load the monitored pair to the fields, then the order data.
        loadFromMonitoredPair(mPair, viewParams);

        // The strategy and destination are taken after the pair load, which sets them.
        orderData.setAlgoStrategy(algoStrategy);
        orderData.setAlgoDestination(algoDestination);

        // load data from orderData and pairsData.
        print("Loading from Pairs Order Data");
        loadToolbarOrderValues(orderData);
        loadSettlementTypeFromMessage(orderData);
        headerPanel.loadFromOrderData(orderData);
        executeOrderPanel.loadFromOrderData(orderData);

        for (LegInfo legInfo : legList) {
            legInfo.loadFromOrderData(orderData);
        }
        basketInfo.loadFromOrderData(orderData);

        PairsUtil.loadAlgoValues(viewParams, orderData);
        if (algoStrategyView != null) {
            algoStrategyView.loadFromStrategy();
        }

        finishLoadFromOrder();

        if (viewParams.getViewType() == PairsViewType.TARGET_UNWIND_TICKET) {
            setIsSetup(false); // unwind is the default for the target unwind ticket.
        }

        updateStateForTicketType();

        return orderData;
    }

    private void updateStateForTicketType() {
        headerPanel.updateStateForTicketType();
        executeOrderPanel.updateStateForTicketType();
        for (LegInfo legInfo : legList) {
            legInfo.updateStateForTicketType();
        }
        basketInfo.updateStateForTicketType();
        activationRulePanel.updateStateForTicketType();

        // The clearing broker panel is updated only when that feature is on.
        if (FeatureData.useClearingBroker()) {
            clearingBkrPanel.updateStateForTicketType();
        }
        settleTypePanel.updateStateForTicketType();
    }

    private void finishLoadFromOrder() {
        boolean isSetup = isSetup();
        executeOrderPanel.handleSetupUnwindChanged(isSetup);
        handleLegSideChanged();
        activationRulePanel.setIsSetup(isSetup);

        saveToPairsData(pairsRuleData, currentPair);
        updateRuleFields();
    }

    private void loadFromMonitoredPair(MonitoredPair inPair, PairsViewParams viewParams) {
        // Defaults: third flag false, fourth true.
        loadFromMonitoredPair(inPair, viewParams, false, true);
    }

    /**
     * User-initiated load. Ratios are disabled first. A target ticket merges the pair into its
     * current order instead of replacing the ticket.
     */
    void loadFromMonitoredPairAction(MonitoredPair inPair, PairsViewParams viewParams) {
        pairsSizeCalculator.setRatioDisabled();
        refIDPanel.setIsMonitoredPairAlreadyLoaded(false);
        if (isTargetTicket()) {
            applyMonitoredPairToTargetTicket(inPair);
        } else {
            loadFromMonitoredPair(inPair, viewParams, true, true);
        }
    }
}
