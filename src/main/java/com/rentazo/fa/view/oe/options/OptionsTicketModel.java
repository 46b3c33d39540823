/*
 * Backs an options strategy ticket by turning the underlier symbol field into live subscriptions.
 * An edit in that field subscribes to the underlier's symbol data through the master user's
 * portfolio. When that data arrives, the model can also subscribe to the underlier's option chain
 * through the OCPortfolio subscriber. Chain replies are applied to the view on the Swing event
 * thread, and the destination combo is rebuilt from the exchanges the chain trades on. Typing an
 * option symbol either notifies change listeners at once, when the current chain holds it, or
 * first fetches the option's data, subscribes to its underlier and remembers the option so it is
 * announced when that chain arrives.
 */
package com.rentazo.fa.view.oe.options;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OCDataReceivedListener;
import com.rentazo.fa.data.oc.OCPortfolio;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oc.OptionConflictNode;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataRefreshListener;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.ExchangeUtil;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldComparator;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.ClearingBrokerPanel;
import com.rentazo.fa.view.oc.OCExchangeConflictUtil;
import com.rentazo.fa.view.oe.DestinationComboBox;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyTicketView;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyUtils;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Listens both for symbol-changed events on the underlier and for option chain data and conflict
 * callbacks on the chain it subscribes to.
 */
public class OptionsTicketModel extends TicketModel implements NSymbolChangedListener, OCDataReceivedListener {
    private OESymbolTextField stfUnderlier;
    /**
     * Set only by symbolChanged when a type 1 event brings symbol data that differs ignoring
     * center, and cleared by unsubscribeUnderlier; it stays null between subscribing and the first
     * reply.
     */
    private SymbolData subscribedUnderlierSymbolData;
    /**
     * Set on the event thread when a matching chain reply is applied; used to decide whether a
     * typed option symbol already belongs to the loaded chain and to drop duplicate replies.
     */
    private OptionChain subscribedOptionChain;
    private OCPortfolio ocPortfolio;
    private JComboBox cboPosition;
    private UnderlierSymbolTextFieldChangedListener underlierSymbolTextFieldChangedListener;
    /**
     * Option whose data was fetched while its underlier and chain are still being subscribed;
     * announced to listeners and cleared when the next matching chain reply is applied.
     */
    private SymbologyInfo optionBeingCycled;
    /**
     * When false, an arriving underlier is still recorded and announced but no chain subscription
     * is started; setUnderlierString overwrites it on every call.
     */
    private boolean doOptionChainSubscription = true;
    /**
     * Set by resetUnderlier so the text change it causes does not start a fresh subscription;
     * cleared by the next non-option or same-underlier symbol change, but not by an option symbol.
     */
    private boolean ignoreNextSubscription = false;

    /**
     * While true, handleDestinationSelectedAction does nothing, so rebuilding the combo fires one
     * selection action at the end instead of one per added item.
     */
    private boolean suppressDestinationChanged = false;

    /**
     * Listeners get a ChangeEvent whose source is a SymbologyInfo for an option change or a
     * SymbolData for an underlier change.
     */
    private List<ChangeListener> changeListeners = new Vector<ChangeListener>();
    private OptionStrategyTicketView optionStrategyTicketView;

    /**
     * The position combo starts on the open label at index 0, and the field listener is attached
     * here so every edit of the underlier field drives the subscription logic.
     */
    public OptionsTicketModel(OptionStrategyTicketView view) {
        super(view);
        this.optionStrategyTicketView = view;
        stfUnderlier = new OESymbolTextField();
        cboPosition = new JComboBox();
        cboPosition.addItem(OptionsStrings.OPEN_LABEL);
        cboPosition.addItem(OptionsStrings.CLOSE_LABEL);
        cboPosition.setSelectedIndex(0);
        underlierSymbolTextFieldChangedListener = new UnderlierSymbolTextFieldChangedListener();
        stfUnderlier.addSymbolTextFieldChangedListener(underlierSymbolTextFieldChangedListener);
        stfUnderlier.setLinkButton(getToolBar().getLinkButton());
        stfUnderlier.setToolBar(getToolBar());
    }

    /**
     * The field listener is removed first so that disposing the field and dropping subscriptions
     * cannot trigger new subscriptions while the model is torn down.
     */
    public void dispose() {
        stfUnderlier.removeSymbolTextFieldChangedListener(underlierSymbolTextFieldChangedListener);
        unsubscribeUnderlier();
        stfUnderlier.dispose();
        unsubscribeOptionChain();
        super.dispose();
    }

    /**
     * Fills the inherited destModel with every strategy destination plus custom ones and installs
     * it on the destination combo with NONE_STRING selected; a runtime failure is logged and
     * leaves the combo partly filled.
     */
    protected void updateDests(Enumeration<OEField> dests, DestinationComboBox destinationCombo, OrderEntryDefaults defaults) {
        destinationCombo.removeAllItems();
        Vector list = new Vector();
        list.addAll(OptionStrategyUtils.getOptionStrategyDestinations());
        list = CustomDestinationUtils.addCustomDests(list, defaults, 2);
        // Sorting happens before NONE_STRING is inserted, so NONE_STRING stays at index 0 rather
        // than being sorted in.
        Collections.sort(list, new OEFieldComparator());
        list.add(0, OrderEntryStrings.NONE_STRING);
        try {
            for (Object field : list) {
                destModel.addElement(field);
            }
            getDestComboBox().setDestinationColorList(list);
            getDestComboBox().setModel(destModel);
            getDestComboBox().getModel().setSelectedItem(OrderEntryStrings.NONE_STRING);
        } catch (RuntimeException ex) {
            StringOut.printException("Unable to load destinations, probably due to no OE login", ex);
        }
    }

    /**
     * Rebuilds the combo from the exchanges of the given chain, narrowed to the user's conflict
     * choice when one exists and is not all; a null chain leaves the combo empty.
     */
    public void updateDestinations(OptionChain optionChain) {
        suppressDestinationChanged = true; // don't fire multiple destinationSelectedActions
        DestinationComboBox cboDest = getDestComboBox();
        // Clearing the selection first keeps removeAllItems from firing a selection action for the
        // old item.
        cboDest.setSelectedIndex(-1);   //avoid auto-fired action
        cboDest.removeAllItems();
        if (optionChain != null) {
            cboDest.addItem(OrderEntryStrings.NONE_STRING);
            ExchangeCode[] symbolExchangeCodes = null;
            if (optionChain.getUserSelectedConflictData() != null) {
                // Choosing all exchanges gives the same list as having made no conflict choice.
                if (optionChain.getUserSelectedConflictData().isAllSelected()) {
                    symbolExchangeCodes = optionChain.getOptionsExchanges().toArray(new ExchangeCode[optionChain.getOptionsExchanges().size()]);
                } else {
                    java.util.List<OptionConflictNode> nodes = optionChain.getUserSelectedConflictData().getNodes();
                    int sz = nodes.size();
                    symbolExchangeCodes = new ExchangeCode[sz];
                    int i = 0;
                    for (OptionConflictNode node : nodes) {
                        // One exchange code per selected node in node order, so two selected nodes
                        // give an array of length two.
                        symbolExchangeCodes[i] = ExchangeUtil.getExchangeCode(node.getExchange());
                        i++;
                    }
                }
            } else {
                symbolExchangeCodes = optionChain.getOptionsExchanges().toArray(new ExchangeCode[optionChain.getOptionsExchanges().size()]);
            }
            Vector list = new Vector();
            list.addAll(OptionStrategyUtils.getOptionStrategyDestinations(symbolExchangeCodes));
            // Here the custom destinations are added in place and the list is not sorted, so
            // NONE_STRING stays first only because it was added to the combo beforehand.
            CustomDestinationUtils.addCustomDests(list, OESettingsData.getDefaults(), 2);
            for (Object dest : list) {
                cboDest.addItem(dest);
            }
            cboDest.setDestinationColorList(list);
        }
        suppressDestinationChanged = false;
        // Called once the flag is off, so exactly one selection action runs for the rebuilt combo.
        handleDestinationSelectedAction();
    }

    @Override
    public void handleDestinationSelectedAction() {
        if (!suppressDestinationChanged) {
            super.handleDestinationSelectedAction();
        }
    }

    public JComboBox getPositionComboBox() {
        return cboPosition;
    }

    public SymbolData getSubscribedUnderlier() {
        return subscribedUnderlierSymbolData;
    }

    public OESymbolTextField getUnderlierSymbolTextField() {
        return stfUnderlier;
    }

    /**
     * Handles three cases: the same underlier is kept, an option symbol is looked up or fetched,
     * and any other symbol becomes a new underlier with a chain request.
     */
    final private class UnderlierSymbolTextFieldChangedListener implements SymbolTextFieldChangedListener {
        public void symbolChanged(String newSubscribeSymbol) {
            StringOut.println("Symbol changed, new subscribe symbol: " + newSubscribeSymbol);
            StringOut.println("                   current underlier: " + (subscribedUnderlierSymbolData == null ? "null" : subscribedUnderlierSymbolData.getSubscribedSymbolString()));
            StringOut.println("                current option chain: " + (subscribedOptionChain == null ? "null" : subscribedOptionChain.getSymbolData().getSubscribedSymbolString()));
            // The same symbol as the current underlier changes nothing except clearing the reset
            // flag.
            if (subscribedUnderlierSymbolData != null && newSubscribeSymbol.equals(subscribedUnderlierSymbolData.getSubscribedSymbolString())) {
                StringOut.println("Same as current underlier, no change");
                ignoreNextSubscription = false;
            } else {
                SymbologyInfo symbologyInfo = new SymbologyInfo(newSubscribeSymbol);
                if (symbologyInfo.isOption()) {
                    // The option is already in the loaded chain, so listeners are told directly
                    // and no subscription changes.
                    if (subscribedOptionChain != null && OptionStrategyUtils.getOptionData(subscribedOptionChain, symbologyInfo.getDisplayString()) != null) {
                        StringOut.println("                 -- new option symbol is in current option chain");
                        notifyOptionSymbolChange(symbologyInfo);
                    } else {
                        StringOut.println("Subscribing to option data ");
                        // Otherwise the option's data is fetched; the refresh listener then
                        // subscribes to its underlier and marks the option to be announced with
                        // the new chain.
                        getOCPortfolio().requestOrphanOptionData(newSubscribeSymbol, true, new OptionTicketDataRefreshListener2());
                    }
                } else {
                    // resetUnderlier writes the current underlier back into the field, and this
                    // check keeps that write from resubscribing.
                    if (!ignoreNextSubscription) {  // skip the text change made by resetUnderlier
                        subscribeToUnderlier(newSubscribeSymbol);
                        getOCPortfolio().getOptionChain(newSubscribeSymbol);
                    }
                    // Cleared in both cases so that only one text change is skipped.
                    ignoreNextSubscription = false;
                }
            }
        }

        public void targetChanged(NTarget newTarget) {
        }
    }

    /**
     * The view is cleared and the old underlier listener dropped before registering; the
     * subscribed field stays null until symbolChanged delivers the new data.
     */
    public void subscribeToUnderlier(String underlierString) {
        StringOut.println("Subscribing to underlier: " + underlierString);
        optionStrategyTicketView.clear();
        unsubscribeUnderlier();
        SymbologyInfo subscribedSymbologyInfo = new SymbologyInfo(underlierString);
        UserData.getMasterUser().getPortfolio().addSymbolChangedListener(subscribedSymbologyInfo, this);
    }

    /**
     * Does nothing when the toolbar has no clearing brokers panel.
     */
    public void setClearingBroker(String clrBkr) {
        ClearingBrokerPanel cbp = getToolBar().getClearingBrokersPanel();
        if (cbp != null) {
            cbp.setSelectedClearingBroker(clrBkr);
        }
    }

    public void setUnderlierString(String underlierString) {
        setUnderlierString(underlierString, true);
    }

    /**
     * Stores the chain flag for the subscription this text change will trigger; change or resend
     * tickets use the four-argument setText.
     */
    public void setUnderlierString(String underlierString, boolean doOptionChainSubscription) {
        this.doOptionChainSubscription = doOptionChainSubscription;
        StringOut.println("Changing underlier symbol text from " + stfUnderlier.getText() + " to " + underlierString);
        if (optionStrategyTicketView.isChangeOrResend()) {
            stfUnderlier.setText(underlierString, false, false, false);
        } else {
            stfUnderlier.setText(underlierString, false);
        }
    }

    protected void unsubscribeUnderlier() {
        if (subscribedUnderlierSymbolData != null) {
            StringOut.println("Unsubscribing to underlier: " + subscribedUnderlierSymbolData.getSubscribedSymbolString());
            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(subscribedUnderlierSymbolData, this);
            subscribedUnderlierSymbolData = null;
        }
    }

    /**
     * Requires subscribedUnderlierSymbolData to be set, as it is when symbolChanged calls this;
     * the previous chain is dropped first so only one chain feeds this model.
     */
    public void subscribeOptionChain() {
        unsubscribeOptionChain();
        StringOut.println("Subscribing to option chain for: " + subscribedUnderlierSymbolData.getSubscribedSymbolString());
        getOCPortfolio().subscribeOptionChain(subscribedUnderlierSymbolData.getSymbologyInfo(), this);
    }

    /**
     * The field is cleared only after the chain it named has been detached.
     */
    public void unsubscribeOptionChain() {
        unsubscribeOptionChain(subscribedOptionChain);
        subscribedOptionChain = null;
    }

    /**
     * Detaches this listener and unsubscribes the chain by its subscribed symbol string; a null
     * chain is ignored.
     */
    public void unsubscribeOptionChain(OptionChain optionChain) {
        if (optionChain != null) {
            StringOut.println("Unsubscribing from option chain: " + optionChain.getSymbolData().getSubscribedSymbolString());
            optionChain.removeDataReceivedListener(this);
            ocPortfolio.unsubscribe(optionChain.getSymbolData().getSubscribedSymbolString());
        }
    }

    /**
     * Looked up once from the master user's subscribers and cached.
     */
    private OCPortfolio getOCPortfolio() {
        if (ocPortfolio == null) {
            ocPortfolio = ((OCPortfolio) UserData.getMasterUser().getSubscriber("OCPortfolio"));
        }
        return ocPortfolio;
    }

    /**
     * Receives the fetched option data; on the first good refresh it removes itself, so it acts at
     * most once, then records the option and subscribes to its underlier.
     */
    class OptionTicketDataRefreshListener2 implements OptionDataRefreshListener {
        public void dataRefreshed(OptionData refreshOptionData) {
            // A null or errored refresh leaves the listener attached, so a later good refresh can
            // still complete the switch.
            if (refreshOptionData != null && refreshOptionData.getError() == 0) {
                refreshOptionData.removeOptionDataRefreshListener(this);
                String subscribedSymbolString = refreshOptionData.getSubscribedSymbolString();
                StringOut.println("OptionData received for symbol:" + subscribedSymbolString);
                optionBeingCycled = new SymbologyInfo(refreshOptionData.getSubscribedSymbolString());
                String underlierSymbol = refreshOptionData.getUnderlier();
                // The underlier's subscribed symbol string is preferred over the plain underlier
                // string when symbol data is present.
                if (refreshOptionData.getUnderlierSymbolData() != null) {
                    underlierSymbol = refreshOptionData.getUnderlierSymbolData().getSubscribedSymbolString();
                }
                if (underlierSymbol != null) {
                    // The symbol is passed to InvokeLater as its object and read back with
                    // getObject() inside run.
                    new InvokeLater(underlierSymbol) {
                        public void run() {
                            subscribeToUnderlier(getObject().toString());
                        }
                    }.invoke();
                }
            }
        }
    }

    public void addUnderlierChangeListener(ChangeListener changeListener) {
        changeListeners.add(changeListener);
    }

    public void removeUnderlierChangeListener(ChangeListener changeListener) {
        changeListeners.remove(changeListener);
    }

    /**
     * An error drops the current chain; only type 1 events carry new underlier data, and data
     * equal to the current underlier ignoring center is ignored, so repeated updates do not
     * resubscribe the chain.
     */
    public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
        if (event.getError() != 0) {
            StringOut.println("Error with symbol changed event: " + event.getError());
            unsubscribeOptionChain();
            return;
        }

        if (event.getType() == 1) {
            SymbolData newSymbolData = event.getSymbolData();
            if (!newSymbolData.equalsIgnoreCenter(subscribedUnderlierSymbolData)) {
                StringOut.println("underlier subscription received: " + newSymbolData.getSubscribedSymbolString());
                subscribedUnderlierSymbolData = newSymbolData;
                notifyUnderlierSymbolChange(subscribedUnderlierSymbolData);
                if (doOptionChainSubscription)
                    subscribeOptionChain();
            }
        }
    }

    /**
     * All bits set, so the mask accepts every change type it can express.
     */
    public int getChangeTypeMask() {
        return -1;
    }

    public boolean ocPriorityConflict() {
        return false;
    }

    /**
     * Claims the conflict only for the subscribed underlier, and shows the conflict handling only
     * when the user has not already chosen exchanges for this chain.
     */
    public boolean ocConflictReceived(int errorCode, OptionChain optionChain, SymbolData underlierSymbolData) {
        if ((subscribedUnderlierSymbolData != null) && (subscribedUnderlierSymbolData.equalsIgnoreCenter(underlierSymbolData))) {
            if (optionChain.getUserSelectedConflictData() == null)
                OCExchangeConflictUtil.ocHandleConflictReceived(optionStrategyTicketView, errorCode, optionChain, underlierSymbolData);
            return true;
        }
        return false;
    }

    /**
     * Errors are handled on the calling thread by dropping both the current and the given chain,
     * then clearing the view on the event thread; good replies are applied entirely on the event
     * thread.
     */
    public void ocDataReceived(int errorCode, OptionChain optionChain, SymbolData underlierSymbolData) {

        if (errorCode != 0) {
            StringOut.println("OptionsTicketModel - request for Option Chain " + underlierSymbolData + " returned error: " + errorCode);
            StringOut.println("OptionsTicketModel - unsubscribing from previous chain");
            unsubscribeOptionChain();
            subscribedOptionChain = null;
            if (optionChain != null) {
                unsubscribeOptionChain(optionChain);
            }
            SwingUtilities.invokeLater(() -> {
                optionStrategyTicketView.setOptionChain(null);
            });
            return;
        }

        SwingUtilities.invokeLater(() -> {
            StringOut.println("OptionsTicketModel - OptionChain ocDataReceived for " + underlierSymbolData);
            if ((subscribedUnderlierSymbolData != null) && (subscribedUnderlierSymbolData.equalsIgnoreCenter(underlierSymbolData))) {
                // A reply for the chain already loaded, compared by symbol data ignoring center,
                // is ignored so the view and destinations are not rebuilt again.
                if (subscribedOptionChain != null && subscribedOptionChain.getSymbolData().equalsIgnoreCenter(optionChain.getSymbolData())) {
                    StringOut.println("duplicate option chain reply ignored.");
                } else {
                    StringOut.println("option chain reply received, option being cycled= " + optionBeingCycled);
                    subscribedOptionChain = optionChain;
                    if (optionBeingCycled != null) {
                        // The cycled option is announced after the new chain is stored, so
                        // listeners looking it up find it in the chain that holds it.
                        notifyOptionSymbolChange(optionBeingCycled);
                        optionBeingCycled = null;
                    }
                    // The chain is set in the view before destinations are rebuilt, and the full
                    // setOptionChain call runs last.
                    optionStrategyTicketView.setOptionChainOnly(optionChain);
                    updateDestinations(optionChain);
                    optionStrategyTicketView.setOptionChain(errorCode, optionChain, underlierSymbolData);

                }
            } else {
                // A reply for an underlier no longer subscribed is unsubscribed so that stale
                // chain stops feeding this model.
                StringOut.println("option chain received does not match subscribed underlier, unsubscribing from old chain");
                unsubscribeOptionChain(optionChain);
            }
        });
    }

    public boolean isDoOptionChainSubscription() {
        return doOptionChainSubscription;
    }

    public void setDoOptionChainSubscription(boolean doOptionChainSubscription) {
        this.doOptionChainSubscription = doOptionChainSubscription;
    }

    /**
     * Requires a subscribed underlier; the flag is set before setText so the text change it
     * produces does not start a new subscription.
     */
    public void resetUnderlier() {
        StringOut.println("                 -- resetting underlier to " + subscribedUnderlierSymbolData.getDisplaySymbolString());
        ignoreNextSubscription = true;
        try {
            stfUnderlier.setText(subscribedUnderlierSymbolData.getSubscribedSymbolString(), false);
        } catch (RuntimeException e) {
            StringOut.printException("Error setting symbol text field", e);
        }
    }

    /**
     * Each listener gets its own event whose source is the option's SymbologyInfo.
     */
    private void notifyOptionSymbolChange(SymbologyInfo symbologyInfo) {
        for (ChangeListener changeListener : changeListeners) {
            changeListener.stateChanged(new ChangeEvent(symbologyInfo));
        }
    }

    /**
     * Each listener gets its own event whose source is the underlier's SymbolData.
     */
    private void notifyUnderlierSymbolChange(SymbolData sd) {
        for (ChangeListener changeListener : changeListeners) {
            changeListener.stateChanged(new ChangeEvent(sd));
        }
    }

}
