/*
 * Resolves a typed symbol string into the market data for one leg of a user defined strategy and,
 * on request, adds future contract data, the future contract chain and the option chain.
 * subscribeLegMarketData queues a LegSubscriberTask on a single-thread executor. The task drives
 * an UnderlierSubscriber, which applies the symbol-conflict settings, resolves the text, and
 * subscribes either the underlier directly or an option symbol, then its OptionData, then that
 * option's underlier. The task copies the results into a LegMarketData, optionally chains future
 * contract data, contract chain and option chain, and posts a notify task back to the same
 * executor. Disposal flags at manager, task and subscriber level make late callbacks drop their
 * listeners and stop.
 */
package com.rentazo.fa.view.oe.userspread.builder;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NSymbolResolveListener;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.SymbolExchangeReplyListener;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.futureContract.FutureContractChain;
import com.rentazo.fa.data.futureContract.FutureContractData;
import com.rentazo.fa.data.futureContract.FutureContractsCollection;
import com.rentazo.fa.data.oc.OCDataReceivedListener;
import com.rentazo.fa.data.oc.OCPortfolio;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataRefreshListener;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.SymbolExchangeRequestListener;
import com.rentazo.fa.view.oe.userspread.UserSpreadUtils;
import com.rentazo.fa.view.oe.userspread.data.LegMarketData;
import com.rentazo.util.StringOut;
import com.rentazo.util.ThreadFactories;

import java.awt.Component;
import java.awt.Container;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Subscribes to the market data of user defined strategy legs, optionally together with their option chains.
 */
public class UserSpreadSubscriber {

    /**
     * Generic failure code given to listeners and stored on LegMarketData; throughout this class
     * zero means success and any other code is an error.
     */
    private static final int ERROR = -1;

    /**
     * Messages are logged through printError and stored on LegMarketData; several have the symbol
     * appended when used.
     */
    private static final String MISSING_SYMBOL_STRING = "symbol string is null or empty";
    private static final String ERROR_SUBSCRIBING = "Error subscribing to symbol";
    private static final String EXCHANGE_NOT_SUPPORTED = "The exchange is not supported for User Defined Strategies";
    private static final String SYMBOL_TYPE_NOT_SUPPORTED = "The symbol type is not supported for User Defined Strategies";
    private static final String CHAIN_SUBSCRIBE_ERROR = "Error subscribing to option chain";
    private static final String CHAIN_NO_DATA_ERROR = "Received NO DATA for option chain";
    private static final String CHAIN_ERROR = "Received error for option chain";

    /**
     * Handed on as the Component to SymbolExchangeRequestListener when a symbol-conflict exchange
     * list request is sent.
     */
    private Container parent;
    /**
     * One thread only, so leg subscribe tasks and notify tasks run one at a time in posting order;
     * a task's notify runs after everything queued before it.
     */
    private final ExecutorService taskExecutor = Executors.newSingleThreadExecutor(ThreadFactories.newFactory(getClass().getSimpleName()+"Task"));
    /**
     * Once set it is never cleared; it is checked before queuing work and again when each leg task
     * starts.
     */
    private final AtomicBoolean managerIsDisposed = new AtomicBoolean(false);



    public UserSpreadSubscriber(Container parent) {
        this.parent = parent;
    }

    public boolean isDisposed() {
        return managerIsDisposed.get();
    }

    public void dispose() {
        // compareAndSet makes shutdown happen once even under concurrent calls; tasks already
        // queued still run, but a leg task sees the flag at its start and aborts without
        // notifying.
        if (managerIsDisposed.compareAndSet(false, true)) {
            taskExecutor.shutdown();
        }
    }

    /**
     * process only the symbol that is passed in, not the option chain
     */
    public void subscribeSymbolDataOnly(String symbolStr, RequestCompleteListener<SymbolData> listener) {
        // Runs on the caller's thread with no disposal check and no trimming; the subscriber
        // starts its work in its own constructor.
        new BasicSymbolDataSubscriber(parent, symbolStr, listener);
    }
    public void subscribeLegMarketData(String symbolStr, boolean initChains, RequestCompleteListener<LegMarketData> listener) {
        // After dispose the listener is answered at once, on the caller's thread, with null data
        // and ERROR.
        if (managerIsDisposed.get()) {
            if (listener != null) {
                listener.handleRequestComplete(null, ERROR);
            }
            return;
        }
        // Trimming first means a blank string such as "  " is treated the same as an empty one.
        if (symbolStr != null) {
            symbolStr = symbolStr.trim();
        }
        if (symbolStr == null || symbolStr.length() == 0) {
            printError(ERROR, MISSING_SYMBOL_STRING);
            if (listener != null) {
                listener.handleRequestComplete(null, ERROR);
            }
            return;
        }
        debug("posting LEG SUBSCRIBE task " + symbolStr);

        // run the next leg of subscribing according to the way it was initiated
        postTask(new LegSubscriberTask(symbolStr, initChains, listener));
    }

    /**
     * The option chain is released from OCPortfolio before the leg data is disposed; a null
     * argument is ignored.
     */
    public void unsubscribeLegMarketData(LegMarketData legMarketData) {
        if (legMarketData != null) {
            OptionChain oc = legMarketData.getOptionChain();
            if (oc  != null) {
                unsubscribeOptionChain(oc);
            }
            legMarketData.disposeInternal();
        }
    }

    private void unsubscribeOptionChain(OptionChain chain) {
        if (chain != null) {
            // The chain is unsubscribed by the subscribed symbol string of its underlier
            // SymbolData, the same string subscribeOptionChain built its request from.
            String symbol = chain.getSymbolData().getSubscribedSymbolString();
            println("unsubscribing from option chain for: " + symbol);
            // OCPortfolio is looked up on the master user by its class simple name; if none is
            // registered nothing is unsubscribed.
            OCPortfolio ocPortfolio = (OCPortfolio)UserData.getMasterUser().getSubscriber(OCPortfolio.class.getSimpleName());
            if (ocPortfolio != null) {
                ocPortfolio.unsubscribe(symbol);
            }
        }
    }

    /**
     * Tasks posted after dispose are dropped silently; an exception from execute, such as a
     * rejection when shutdown happened after the flag check, is printed rather than thrown.
     */
    private void postTask(Runnable task) {
        if (managerIsDisposed.get()) {
            return;
        }
        try {
            taskExecutor.execute(task);
        }
        catch (Exception e) {
            StringOut.printException(e);
        }
    }

    /**
     * One instance per leg request; it owns legMarketData until it hands it to the listener, and
     * it is itself the future contract listener, so those callbacks come back to it.
     */
    private class LegSubscriberTask implements Runnable, FutureContractsCollection.FutureContractChainListener, FutureContractsCollection.FutureContractDataListener {

        private String inSymbol = null;
        /**
         * Filled stage by stage by the callbacks; dispose sets it to null, which is what the null
         * checks in the future contract callbacks test for.
         */
        private LegMarketData legMarketData = new LegMarketData();
        private boolean doChains = false;
        private RequestCompleteListener<LegMarketData> listener;
        /**
         * Set once the single notification has been posted, so later callbacks return early
         * instead of notifying again.
         */
        private AtomicBoolean taskIsDisposed = new AtomicBoolean(false);

        public LegSubscriberTask(String inSymbol, boolean initChains, RequestCompleteListener<LegMarketData> listener) {
            this.inSymbol = inSymbol;
            this.listener = listener;
            doChains = initChains;
        }

        /**
         * Clears the references after the result has been handed to a notify task; the notify
         * lambda holds its own copies, so clearing here does not affect it.
         */
        private void dispose() {
            if (taskIsDisposed.compareAndSet(false, true)) {
                inSymbol = null;
                listener = null;
                legMarketData = null;
            }
        }

        @Override
        public void run() {
            // A task that was queued before the manager was disposed disposes itself here, so it
            // does no work and its listener is not called.
            if(managerIsDisposed.get()) {
                dispose();
            }
            if (taskIsDisposed.get()) {
                debug("abort running LEG SUBSCRIBE task after DISPOSED " + inSymbol);
                return;
            }
            debug("running LEG SUBSCRIBE task " + inSymbol);
            // Only starts the UnderlierSubscriber; the remaining stages continue in callbacks,
            // which may run after this method has returned.
            processSymbolText(inSymbol);
            debug("done running LEG SUBSCRIBE task " + inSymbol);
        }

        /**
         * legMarketData and listener are read before dispose clears them and are captured by the
         * posted notify task.
         */
        private void notifyRequestCompleteAndDispose() {
            if (taskIsDisposed.get()) {
                return;
            }
            postNotifyTask(legMarketData, listener);
            dispose();
        }

        /**
         * The error is logged even when the task is already disposed; the code and message are
         * written onto the leg data so the listener receives them through getErrorCode.
         */
        private void notifyErrorAndDispose(int errorCode, String errorMsg) {
            printError(errorCode, errorMsg);
            if (taskIsDisposed.get()) {
                return;
            }
            LegMarketData legSD = legMarketData;
            if (legSD != null) {
                legSD.setErrorCode(errorCode);
                legSD.setErrorMessage(errorMsg);
            }
            postNotifyTask(legSD, listener);
            dispose();
        }

        /**
         * The code given to the listener comes from legSD, so a success path still reports any
         * code an earlier stage stored; for example, a future contract data error of 5 followed by
         * a good chain gives the listener complete data with code 5.
         */
        private void postNotifyTask(LegMarketData legSD, RequestCompleteListener<LegMarketData> listener) {
            debug("posting NOTIFY task");
            postTask( () -> {
                debug("running NOTIFY task");
                try {
                    if (legSD != null && listener != null) {
                        listener.handleRequestComplete(legSD, legSD.getErrorCode());
                    }
                }
                catch (Exception e) {
                    StringOut.printException(e);
                }
                debug("done running NOTIFY task");
            });
        }


        private void processSymbolText(String inSymbol) {
            // UnderlierSubscriber does its work in its constructor, and this callback is where the
            // leg's base data and the next stage are decided.
            new UnderlierSubscriber(parent, inSymbol, new RequestCompleteListener<UnderlierSubscriber>() {
                @Override
                public void handleRequestComplete(UnderlierSubscriber underlierSubscriber, int ccode) {
                    // If this task was disposed meanwhile, the subscriber is disposed too so its
                    // symbol listeners remove themselves on their next event.
                    if (taskIsDisposed.get()) {
                        underlierSubscriber.dispose();
                        return;
                    }
                    int errorCode = underlierSubscriber.getErrorCode();
                    String errorMessage = underlierSubscriber.getErrorMessage();
                    SymbolData underlierSD = underlierSubscriber.getUnderlierSymbolData();
                    String symbolUpdated = underlierSubscriber.getUpdatedSymbol();
                    SymbologyInfo info = new SymbologyInfo(symbolUpdated);
                    String symbolDisplay = info.getDisplayString();

                    // The data is copied before underlierSubscriber.dispose() nulls its fields; it
                    // is copied even on error so the listener sees whatever partial data was
                    // found.
                    legMarketData.setBaseSymbolData(underlierSD);
                    legMarketData.setOptionSymbolData(underlierSubscriber.getInitialOptionSymbolData());
                    legMarketData.setOptionData(underlierSubscriber.getInitialOptionData());

                    underlierSubscriber.dispose();
                    // Checks run in order: subscriber error, missing underlier, unsupported
                    // exchange, then type. Futures go through future contract data when chains are
                    // wanted; stocks and indexes go straight to the option chain; other supported
                    // spread types finish without any chain even when initChains is set.
                    if (errorCode != 0) {
                        notifyErrorAndDispose(errorCode, errorMessage);
                    }
                    else if (underlierSD == null) {
                        notifyErrorAndDispose(ERROR, ERROR_SUBSCRIBING + " " + symbolUpdated);
                    }
                    else if (!UserSpreadUtils.isUserDefinedSpreadsExchange(underlierSD.getExchangeInt())) {
                        notifyErrorAndDispose(ERROR, EXCHANGE_NOT_SUPPORTED);
                    }
                    else if (underlierSD.isFuture()) {
                        if (doChains) {
                            initFutureContractData(underlierSD);
                        }
                        else {
                            notifyRequestCompleteAndDispose();
                        }
                    }
                    else if (underlierSD.isStock()) {
                        if (doChains) {
                            initOptionChain();
                        }
                        else {
                            notifyRequestCompleteAndDispose();
                        }
                    }
                    else if (underlierSD.isIndex()) {
                        if (doChains) {
                            initOptionChain();
                        }
                        else {
                            notifyRequestCompleteAndDispose();
                        }
                    }
                    else if (UserSpreadUtils.isSupportedSpreadType(underlierSD)) {
                        notifyRequestCompleteAndDispose();
                    }
                    else {
                        notifyErrorAndDispose(ERROR, SYMBOL_TYPE_NOT_SUPPORTED + " " + symbolDisplay);
                    }
                }
            });
        }


        private void initFutureContractData(SymbolData sd) {
            // The reply arrives in requestComplete(int, String, SymbolData, FutureContractData) on
            // this task.
            FutureContractsCollection.getInstance().getFutureContractData(sd,this);
        }


        /**
         * An error is recorded on the leg data but does not stop the flow; the contract chain is
         * requested next with the SymbolData from this reply.
         */
        @Override
        public void requestComplete(int errorCode, String errorMsg, SymbolData symbolData, FutureContractData contract) {
            if (legMarketData != null) {
                if (errorCode != 0) {
                    legMarketData.setErrorCode(errorCode);
                    legMarketData.setErrorMessage(errorMsg);
                }
                legMarketData.setFutureContractData(contract);
                FutureContractsCollection.getInstance().getFutureContractChain(symbolData,this);
            }
        }

        @Override
        public void requestComplete(int errorCode, String errorMsg, String issuer, int exchange, int contractNumber, FutureContractData securityInfo) {
            // this is not used in this context
        }

        /**
         * As with contract data, an error is stored and the flow continues, here on to the option
         * chain or to the notification.
         */
        @Override
        public void requestComplete(int errorCode, String errorMsg, FutureContractChain contractChain) {
            if (legMarketData != null) {
                if (errorCode != 0) {
                    legMarketData.setErrorCode(errorCode);
                    legMarketData.setErrorMessage(errorMsg);
                }
                legMarketData.setFutureContractChain(contractChain);
                if (doChains) {
                    initOptionChain();
                }
                else {
                    notifyRequestCompleteAndDispose();
                }
            }
        }


        /**
         * Uses the base SymbolData and the OptionData set from the UnderlierSubscriber; the
         * OptionData is null unless the leg text was an option.
         */
        private void initOptionChain() {
            if (legMarketData != null) {
                subscribeOptionChain(legMarketData.getBaseSymbolData(), legMarketData.getOptionData());
            }
        }



        /**
         * The chain request uses the underlier's subscribed string with the underlier's exchange
         * code set on it; with a null underlier or no OCPortfolio nothing is subscribed.
         */
        public void subscribeOptionChain(SymbolData underlier, OptionData optionData) {
            if (taskIsDisposed.get()) {
                return;
            }
            if (underlier != null) {
                String symbol = underlier.getSubscribedSymbolString();
                SymbologyInfo info = new SymbologyInfo(symbol);
                info.setExchangeCode(underlier.getExchangeInt());
                println("Subscribing to Option Chain " + info.getSubscribedString());
                OptionChainListener oclistener = new OptionChainListener(optionData);
                OCPortfolio ocPortfolio = (OCPortfolio)UserData.getMasterUser().getSubscriber(OCPortfolio.class.getSimpleName());
                if (ocPortfolio != null) {
                    ocPortfolio.subscribeOptionChain(info, oclistener);
                }
            }
        }

        /**
         * Handles only the first chain delivery: it removes itself from the chain and then either
         * records the chain or reports an error.
         */
        private class OptionChainListener implements OCDataReceivedListener {

            private OptionData optionData = null;

            public OptionChainListener(OptionData optionData) {
                this.optionData = optionData;
            }


            @Override
            public boolean ocPriorityConflict() {
                return true;
            }

            @Override
            public boolean ocConflictReceived(int errorCode, OptionChain optionChain, SymbolData underlierSymbolData) {
                return false;
            }


            @Override
            public void ocDataReceived(int errorCode, OptionChain optionChain, SymbolData underlierSymbolData) {
                if (optionChain == null) {
                    return;
                }
                // Removal comes before the disposal check so a disposed task does not stay
                // registered for chain updates.
                optionChain.removeDataReceivedListener(this);
                if (taskIsDisposed.get()) {
                    return;
                }
                String underlier = null;
                if (underlierSymbolData != null) {
                    underlier = underlierSymbolData.getDisplaySymbolString();
                }
                // Three error forms are handled: a nonzero callback code, a chain error code of
                // 259 reported with the no-data message, and any other chain error code; each
                // unsubscribes the chain so a failed subscription is not left open.
                if (errorCode != 0) {
                    unsubscribeOptionChain(optionChain);
                    String errorMsg = CHAIN_SUBSCRIBE_ERROR;
                    notifyErrorAndDispose(errorCode, errorMsg);
                }
                else if (optionChain.getErrorCode() == 259) {
                    unsubscribeOptionChain(optionChain);
                    String errorMsg = CHAIN_NO_DATA_ERROR + " " + underlier;
                    notifyErrorAndDispose(optionChain.getErrorCode(), errorMsg);
                }
                else if (optionChain.getErrorCode() != 0) {
                    unsubscribeOptionChain(optionChain);
                    String errorMsg = CHAIN_ERROR + " " + underlier;
                    notifyErrorAndDispose(optionChain.getErrorCode(), errorMsg);
                }
                else {
                    println("Option Chain received " + underlier);
                    // The new chain is stored before the previous one is unsubscribed, so the leg
                    // data always refers to a subscribed chain.
                    OptionChain prevOptionChain = legMarketData.getOptionChain();
                    legMarketData.setOptionChain(optionChain);
                    if (prevOptionChain != null) {
                        unsubscribeOptionChain(prevOptionChain);
                    }
                    notifyRequestCompleteAndDispose();
                }
            }

        }
    }


    /**
     * Resolves one symbol text to underlier SymbolData and, for option text, also to the option's
     * SymbolData and OptionData. It reports through its listener, passing itself; the caller reads
     * the getters and then disposes it. Work starts in the constructor, so the listener can run
     * before the constructor returns.
     */
    public class UnderlierSubscriber implements SymbolExchangeReplyListener {
        private Component parent;
        private String inSymbol = null;
        private String updatedSymbol = null;
        /**
         * Stays 0 on success; notifyRequestCompleteError is the only method that sets a nonzero
         * value.
         */
        private int errorCode = 0;
        private String errorMessage = null;
        private SymbolData underlierSymbolData = null;
        private SymbolData initialOptionSymbolData = null;
        private OptionData initialOptionData = null;
        private RequestCompleteListener<UnderlierSubscriber> listener;
        private final AtomicBoolean isDisposed = new AtomicBoolean(false);

        public UnderlierSubscriber(Component parent, String inSymbolText, RequestCompleteListener<UnderlierSubscriber> listener) {
            this.parent = parent;
            this.inSymbol = inSymbolText;
            this.listener = listener;
            // A null or empty text is reported as an error synchronously, from inside the
            // constructor.
            if (inSymbol == null || inSymbol.length() == 0) {
                notifyRequestCompleteError(ERROR, MISSING_SYMBOL_STRING);
            }
            else {
                processSymbolText(inSymbol);
            }
        }


        /**
         * After dispose the getters return null or 0, and the listeners registered on the
         * portfolio see the flag and remove themselves on their next event.
         */
        public void dispose() {
            if (isDisposed.compareAndSet(false, true)) {
                parent = null;
                inSymbol = null;
                updatedSymbol = null;
                errorCode = 0;
                errorMessage = null;
                underlierSymbolData = null;
                initialOptionSymbolData = null;
                initialOptionData = null;
                listener = null;
            }
        }

        public String getInSymbol() {
            return inSymbol;
        }
        public String getUpdatedSymbol() {
            return updatedSymbol;
        }
        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public SymbolData getUnderlierSymbolData() {
            return underlierSymbolData;
        }

        public SymbolData getInitialOptionSymbolData() {
            return  initialOptionSymbolData;
        }

        public OptionData getInitialOptionData() {
            return  initialOptionData;
        }

        /**
         * The code is stored before the listener runs, so getErrorCode already returns it inside
         * the callback; nothing is reported after disposal.
         */
        private void notifyRequestCompleteError(int errorCode, String errorMessage) {
            if (!isDisposed.get()) {
                this.errorCode = errorCode;
                this.errorMessage = errorMessage;
                listener.handleRequestComplete(this, errorCode);
            }
        }

        /**
         * Success leaves errorCode untouched, so the listener sees 0.
         */
        private void notifyRequestCompleteSuccess() {
            if (!isDisposed.get()) {
                listener.handleRequestComplete(this, 0);
            }
        }


        /**
         * Conflict handling applies only to non-option text without an exchange and only while
         * FeatureEnabled is set. Each Symbol_i entry holds "symbol,exchange" and is matched
         * case-insensitively against the original text. For example, entry "ABC,X" and text "abc"
         * give SymbologyInfo("ABC") with exchange "X" and no exchange list request; if no entry
         * matches, the request is sent and the answer comes back through updateItem.
         */
        private void processSymbolText(String symbolText) {
            boolean doSymbolConflict = false;
            String subscribeSymbol = UserData.getMasterUser().getPortfolio().getSubscribeString(symbolText);
            SymbologyInfo symInfo = new SymbologyInfo(subscribeSymbol);
            String exchangeCode = symInfo.getExchangeCode();
            boolean hasExchangeAlready = exchangeCode != null && exchangeCode.length() > 0;

            if (!symInfo.isOption() && !hasExchangeAlready) {
                // The settings are read from settings collection 0 of the master user.
                SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
                SettingsData settingsData = settingsCollection.get("SYMBOL_CONFLICTS_SETTINGS");
                if (settingsData != null) {
                    boolean symbolConflictEnabledPref = settingsData.getBoolean("FeatureEnabled", false);
                    if (symbolConflictEnabledPref) {
                        doSymbolConflict = true;
                        settingsData = settingsCollection.get("SYMBOL_CONFLICTS_DATA");
                        if (settingsData != null) {
                            int symbolCount = settingsData.getInt("SymbolCount", 0);
                            for (int i = 0; i < symbolCount; i++) {
                                String symbolExchStr = settingsData.get("Symbol_" + i, "");
                                int commaIndex = symbolExchStr.indexOf(',');
                                // The symbol is the part before the first comma; the part after it
                                // becomes the exchange code.
                                String symbolStr = symbolExchStr.substring(0, commaIndex);
                                if (symbolText.equalsIgnoreCase(symbolStr)) {
                                    String defaultExchangeStr = symbolExchStr.substring(commaIndex + 1);
                                    symInfo = new SymbologyInfo(symbolStr);
                                    symInfo.setExchangeCode(defaultExchangeStr);
                                    doSymbolConflict = false;
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // Called after any exchange change so that getSubscribedString reflects the chosen
            // exchange.
            symInfo.updateSubscribedString();

            if (doSymbolConflict) {
                // SymbolExchangeRequestListener is given this object as its reply listener, so the
                // chosen symbol returns through updateItem.
                UserData.getMasterUser().getCurrentServerConnection().sendSymbolExchangeListRequest(symInfo.getSubscribedString(),
                        new SymbolExchangeRequestListener(parent, 0, symInfo, symInfo, this));
            }
            else {
                updateItem(symInfo.getSubscribedString(), symInfo);
            }
        }

        @Override
        public boolean updateItem(String updatedSymbol, Object passThruParams) {
            this.updatedSymbol = updatedSymbol;
            resolveSymbol(updatedSymbol);
            return true;
        }

        /**
         * Option strings skip resolution and are subscribed as options directly; other strings are
         * resolved by the portfolio, with the result handled by SymbolResolveListener.
         */
        private void resolveSymbol(String symbol) {
            if (isDisposed.get()) {
                return;
            }
            String subscribeSymbol = UserData.getMasterUser().getPortfolio().getSubscribeString(symbol);
            SymbologyInfo symbologyInfo = new SymbologyInfo(subscribeSymbol);
            if (symbologyInfo.isOption()) {
                subscribeOptionSymbol(symbologyInfo);
            }
            else {
                println("resolving symbol string: " + symbologyInfo.getSubscribedString());
                UserData.getMasterUser().getPortfolio().resolveSymbol(symbologyInfo, new SymbolResolveListener(symbologyInfo));
            }
        }

        /**
         * One instance per resolution; inPossibleOptionPass allows exactly one retry as an option
         * for this listener.
         */
        private class SymbolResolveListener implements NSymbolResolveListener {
            final SymbologyInfo origSymbologyInfo;
            private boolean inPossibleOptionPass = false;

            public SymbolResolveListener(SymbologyInfo symbologyInfo) {
                origSymbologyInfo = symbologyInfo;
            }


            @Override
            public void symbolResolved(int error, SymbologyInfo symbologyInfo, TSymInfo tSymInfo) {

                if (isDisposed.get()) {
                    return;
                }

                // Error codes other than 4352, and 4352 when no retry is made, fall through and
                // subscribe origSymbologyInfo as it stands.
                boolean doSubscribe = true;
                if (error == 0) {
                    if (tSymInfo != null) {
                        // Resolution results are written into origSymbologyInfo, not into the
                        // passed symbologyInfo, because origSymbologyInfo is what gets subscribed
                        // below. Non-Bloomberg options also switch to the Rentazo symbol string
                        // with id type T.
                        origSymbologyInfo.setExchangeCode(tSymInfo.getExchangeInt());
                        if (tSymInfo.isOption()) {
                            origSymbologyInfo.setSymbolType("O");
                            if (tSymInfo.isBloombergSymbol()) {
                                origSymbologyInfo.setIdType("BLT");
                            } else {
                                tSymInfo = tSymInfo.getRentazoTSymInfo();
                                origSymbologyInfo.setSymbologySymbolString(tSymInfo.getSymbol());
                                origSymbologyInfo.setIdType("T");
                            }
                        }
                    }
                }
                else if (error == 4352) {
                    // the symbol may be an option, so resolve it once more as an option
                    if (!inPossibleOptionPass && SymbolDataUtil.isPossiblyAnOption(symbologyInfo) ) {
                        // The retry uses a copy, so origSymbologyInfo is marked as an option only
                        // when the second resolution succeeds with option data; if the retry
                        // returns 4352 again, inPossibleOptionPass is set and the original is
                        // subscribed as a non-option.
                        SymbologyInfo tmpInfo = new SymbologyInfo(origSymbologyInfo);
                        tmpInfo.setSymbolType("O");
                        inPossibleOptionPass = true;
                        doSubscribe = false;
                        UserData.getMasterUser().getPortfolio().resolveSymbol(tmpInfo, this);
                    }
                }

                if (doSubscribe) {
                    // Resolution may have turned the symbol into an option, so the branch is
                    // chosen only after the resolution fields are set.
                    if (origSymbologyInfo.isOption()) {
                        subscribeOptionSymbol(origSymbologyInfo);
                    }
                    else {
                        subscribeUnderlierSymbol(origSymbologyInfo);
                    }
                }
            }
        }

        /**
         * The listener registers for change type bit 1 and removes itself after the first data
         * event.
         */
        private void subscribeUnderlierSymbol(SymbologyInfo symbologyInfo) {
            if (isDisposed.get()) {
                return;
            }
            println("subscribing to underlier: " + symbologyInfo.getSubscribedString());
            UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, new UnderlierSymbolListener());
        }

        private class UnderlierSymbolListener implements NSymbolChangedListener {

            @Override public int getChangeTypeMask() {
                return 1;
            }

            @Override
            public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
                if ((event.getType() & 1) != 0) {
                    SymbolData sd = event.getSymbolData();
                    // After disposal the listener only removes itself, without notifying.
                    if (isDisposed.get()) {
                        if (sd != null) {
                            println("unsubscribing from underlier symbol data: " + sd.getSubscribedSymbolString());
                            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
                        }
                        return;
                    }
                    // On success the data is stored before notifying so getUnderlierSymbolData
                    // returns it inside the callback; the listener is removed through
                    // unsubscribeShortly, possibly after a delay.
                    if (event.getError() == 0 && sd != null) {
                        underlierSymbolData = sd;
                        println("underlier symbol data complete: " + sd.getSubscribedSymbolString());
                        if (sd != null) {
                            println("unsubscribing from underlier symbol data: " + sd.getSubscribedSymbolString());
                            unsubscribeShortly(sd, this);
                        }
                        notifyRequestCompleteSuccess();
                    } else {
                        // On error the listener is removed at once and the event's error code is
                        // reported.
                        if (sd != null) {
                            println("unsubscribing from underlier symbol data after error: " + sd.getSubscribedSymbolString());
                            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
                        }
                        notifyRequestCompleteError(event.getError(), "error subscribing to underlier symbol data: " + symbologyInfo.getSubscribedString());
                    }
                }
            }

        }


        /**
         * The center code is cleared on the passed SymbologyInfo itself, so the caller's object is
         * changed before the subscribe.
         */
        private void subscribeOptionSymbol(SymbologyInfo symbologyInfo) {
            if (isDisposed.get()) {
                return;
            }
            symbologyInfo.setCenterCode("");
            println("subscribing to option symbol: " + symbologyInfo.getSubscribedString());
            UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, new OptionSymbolListener());
        }


        /**
         * Option path: option SymbolData, then OptionData, then the option's underlier. This
         * listener stays registered until the OptionData arrives; OptionDataListener then removes
         * it.
         */
        private class OptionSymbolListener implements NSymbolChangedListener {
            @Override public int getChangeTypeMask() {
                return 1;
            }

            @Override
            public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
                if (event.isEventType(1)) {
                    SymbolData sd = event.getSymbolData();
                    if (!isDisposed.get()) {
                        if (event.getError() == 0 && sd != null) {
                            initialOptionSymbolData = sd;
                            println("option symbol data subscribe complete: " + sd.getSubscribedSymbolString());
                            // This listener is passed along so OptionDataListener can remove it
                            // once the OptionData has arrived.
                            subscribeOptionData(sd, this);
                        }
                        else {
                            if (sd != null) {
                                println("unsubscribing from option symbol data after error: " + sd.getSubscribedSymbolString());
                                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
                            }
                            notifyRequestCompleteError(event.getError(), "error subscribing to option symbol data: " + symbologyInfo.getSubscribedString());
                        }
                    }
                    else if (sd != null) {
                        println("unsubscribing from option symbol data: " + sd.getSubscribedSymbolString());
                        UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
                    }
                }
            }
        }

        /**
         * When disposed, the option SymbolData listener is removed here because no
         * OptionDataListener will exist to remove it. An empty subscribed symbol or a missing
         * OCPortfolio ends the path without a request.
         */
        private void subscribeOptionData(SymbolData optionSD, OptionSymbolListener optionSDListener) {
            if (isDisposed.get()) {
                if (optionSD != null && optionSDListener != null) {
                    println("unsubscribing from option symbol data: " + optionSD.getSubscribedSymbolString());
                    UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(optionSD, optionSDListener);
                }
                return;
            }

            String optionSymbol = optionSD.getSubscribedSymbolString();
            String rentazoOptionSymbol = optionSD.getRentazoSymbol();
            if ((optionSymbol != null && optionSymbol.length() > 0)) {
                OCPortfolio ocPortfolio = (OCPortfolio)UserData.getMasterUser().getSubscriber(OCPortfolio.class.getSimpleName());
                if (ocPortfolio != null) {
                    println("subscribing to OptionData: " + optionSymbol + "; Rentazo Option Symbol: " + rentazoOptionSymbol);
                    ocPortfolio.requestOrphanOptionData(optionSD, true, new OptionDataListener(optionSD, optionSDListener));
                }
            }
        }

        /**
         * Handles one delivery: it records the result, always unsubscribes both the OptionData and
         * the option SymbolData, and reports only errors.
         */
        private class OptionDataListener implements OptionDataRefreshListener {
            final SymbolData optionSD;
            final OptionSymbolListener optionSDListener;

            public OptionDataListener(SymbolData optionSD, OptionSymbolListener optionSDListener) {
                this.optionSD = optionSD;
                this.optionSDListener = optionSDListener;
            }


            @Override
            public void dataRefreshed(OptionData optionData) {
                // On success errorCode stays 0 and completion is reported later by the underlier
                // listener, not here.
                int errorCode = 0;
                String errorMessage = null;
                if (!isDisposed.get()) {
                    if (optionData == null) {
                        errorCode = ERROR;
                        errorMessage = "received OptionData: null";
                    }
                    else {
                        println("received OptionData: " + optionData.getSubscribedSymbolString());
                        if (optionData.getError() != 0) {
                            errorCode = optionData.getError();
                            errorMessage = "received OptionData: ERROR " + optionData.getError();
                        }
                        else {
                            // initialOptionData is stored before the underlier subscription
                            // starts, so it is already set when the success notification fires.
                            initialOptionData = optionData;
                            SymbologyInfo underlierInfo = optionData.getUnderlierSubscribeSymbologyInfo();
                            if (underlierInfo != null) {
                                subscribeUnderlierSymbol(underlierInfo);
                            }
                            else {
                                errorCode = ERROR;
                                errorMessage = "received OptionData with no underlier SymbologyInfo";
                            }
                        }
                    }
                }
                // This cleanup runs whether the result was good, bad or arrived after disposal, so
                // each OptionData request is used once.
                if (optionData != null) {
                    OCPortfolio ocPortfolio = (OCPortfolio) UserData.getMasterUser().getSubscriber(OCPortfolio.class.getSimpleName());
                    if (ocPortfolio != null) {
                        debug("unsubscribing from OptionData: " + optionData.getSubscribedSymbolString());
                        ocPortfolio.unsubscribeOrphanOptionData(optionData, this);
                    }
                }
                if (optionSD != null && optionSDListener != null) {
                    debug("unsubscribing from Option SymbolData: " + optionSD.getSubscribedSymbolString());
                    unsubscribeShortly(optionSD, optionSDListener);
                }
                // Reported after the cleanup; when disposed errorCode is still 0, so nothing is
                // reported.
                if (errorCode != 0) {
                    notifyRequestCompleteError(errorCode, errorMessage);
                }
            }

        }

    }





    /**
     * Applies the same conflict mapping but no resolve step: it subscribes the resulting string
     * directly and reports the first data event's SymbolData and error code, without any disposal
     * checks.
     */
    private class BasicSymbolDataSubscriber implements SymbolExchangeReplyListener, NSymbolChangedListener {
        private RequestCompleteListener<SymbolData> listener;

        public BasicSymbolDataSubscriber(Component parent, String inSymbol, RequestCompleteListener<SymbolData> listener) {
            this.listener = listener;
            processSymbol(inSymbol, parent);
        }

        private void notifyRequestComplete(SymbolData sd, int errorCode) {
            listener.handleRequestComplete(sd, errorCode);
        }

        /**
         * Repeats the symbol-conflict mapping of UnderlierSubscriber.processSymbolText; the entry
         * format and cases are described there.
         */
        private void processSymbol(String symbolText, Component parent) {
            boolean doSymbolConflict = false;
            String subscribeSymbol = UserData.getMasterUser().getPortfolio().getSubscribeString(symbolText);
            SymbologyInfo symInfo = new SymbologyInfo(subscribeSymbol);
            String exchangeCode = symInfo.getExchangeCode();
            boolean hasExchangeAlready = exchangeCode != null && exchangeCode.length() > 0;

            if (!symInfo.isOption() && !hasExchangeAlready) {
                SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
                SettingsData settingsData = settingsCollection.get("SYMBOL_CONFLICTS_SETTINGS");
                if (settingsData != null) {
                    boolean symbolConflictEnabledPref = settingsData.getBoolean("FeatureEnabled", false);
                    if (symbolConflictEnabledPref) {
                        doSymbolConflict = true;
                        settingsData = settingsCollection.get("SYMBOL_CONFLICTS_DATA");
                        if (settingsData != null) {
                            int symbolCount = settingsData.getInt("SymbolCount", 0);
                            for (int i = 0; i < symbolCount; i++) {
                                String symbolExchStr = settingsData.get("Symbol_" + i, "");
                                int commaIndex = symbolExchStr.indexOf(',');
                                String symbolStr = symbolExchStr.substring(0, commaIndex);
                                if (symbolText.equalsIgnoreCase(symbolStr)) {
                                    String defaultExchangeStr = symbolExchStr.substring(commaIndex + 1);
                                    symInfo = new SymbologyInfo(symbolStr);
                                    symInfo.setExchangeCode(defaultExchangeStr);
                                    doSymbolConflict = false;
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            symInfo.updateSubscribedString();

            if (doSymbolConflict) {
                UserData.getMasterUser().getCurrentServerConnection().sendSymbolExchangeListRequest(symInfo.getSubscribedString(),
                        new SymbolExchangeRequestListener(parent, 0, symInfo, symInfo, this));
            }
            else {
                updateItem(symInfo.getSubscribedString(), symInfo);
            }
        }

        @Override
        public boolean updateItem(String updatedSymbol, Object passThruParams) {
            // No resolution is done here, so option text is subscribed exactly as the portfolio's
            // subscribe string gives it.
            String subscribeSymbol = UserData.getMasterUser().getPortfolio().getSubscribeString(updatedSymbol);
            SymbologyInfo info = new SymbologyInfo(subscribeSymbol);
            UserData.getMasterUser().getPortfolio().addSymbolChangedListener(info, this);
            return true;
        }

        @Override
        public int getChangeTypeMask() {
            return 1;
        }

        @Override
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            // The listener is removed before notifying, and the caller is notified even when sd is
            // null or the event has an error, with the event's code.
            if (event.isEventType(1)) {
                SymbolData sd = event.getSymbolData();
                if (sd != null) {
                    unsubscribeShortly(sd, this);
                }
                notifyRequestComplete(sd, event.getError());
            }

        }
    }


    /**
     * Shared by every one-shot symbol listener here; null data or a null listener does nothing.
     */
    private void unsubscribeShortly(SymbolData sd, NSymbolChangedListener listener) {
        if (sd != null && listener != null) {
            boolean isDelayNeeded = sd.isOptionNonOPRA() || sd.isFutureOptionSpread();
            // Non-OPRA options and futures option spreads wait up to a second for the GLA alternate ID
            // before the listener is removed
            if (!isDelayNeeded) {
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, listener);
            } else {
                // Runs on the default async pool of CompletableFuture. The ID is read before each
                // 100 ms sleep: if it first appears at about 300 ms, the loop still sleeps once
                // more and exits near 400 ms; if it never appears, the listener is removed after
                // about 1000 ms. Interrupts are swallowed and the loop continues.
                CompletableFuture.runAsync(() -> {
                    long start = System.currentTimeMillis();
                    long elapsed = 0;
                    String gla;
                    do {
                        gla = sd.getAlternateID("GLA");
                        try {
                            Thread.sleep(100);
                        }
                        catch (InterruptedException e) { }
                        elapsed = System.currentTimeMillis() - start;
                    } while (gla == null && elapsed < 1000);
                    UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, listener);
                });
            }
        }
    }

    /**
     * Always printed, unlike debug, which prints only at dev level 2 or higher.
     */
    private static void println(String text) {
        StringOut.println("UserSpreadSubscriber - " + text);
    }

    private static void debug(String txt) {
        if (StringOut.getDevLevel() >= 2) {
            StringOut.println("UserSpreadSubscriber - " + txt);
        }
    }

    /**
     * Nothing is printed for code 0 or for a null or empty message.
     */
    private static void printError(int errorCode, String error) {
        if (errorCode != 0 && error != null && error.length() > 0) {
            StringOut.println("UserSpreadSubscriber Error (" + errorCode + ") - " + error);
        }
    }

    /**
     * Static one-shot request with no conflict mapping and no resolution; the first event removes
     * the listener when it carries SymbolData and reports that data and the event's error code.
     */
    public static void subscribeSymbolDataSnapshot(SymbologyInfo info, RequestCompleteListener<SymbolData> listener) {
        UserData.getMasterUser().getPortfolio().addSymbolChangedListener(info, new NSymbolChangedListener() {
            @Override
            public int getChangeTypeMask() {
                return 1;
            }

            @Override
            public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
                SymbolData sd = event.getSymbolData();
                if (sd != null) {
                    UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
                }
                listener.handleRequestComplete(sd, event.getError());
            }
        });
    }
}
