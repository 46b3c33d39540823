/*
 * Serves HTTP endpoints that turn a user-entered symbol string into resolved instrument details,
 * and that report which exchanges share a symbol. Handlers registered in addContextHandlers parse
 * the request, build SymbologyInfo objects from the master user's portfolio and hand them to task
 * objects. The tasks start asynchronous server lookups and record the results through listener
 * callbacks under a per-task lock. The handler thread polls those tasks in 100 ms steps until they
 * report ready or a time limit passes, then copies the gathered SymbolData and OptionData into
 * DTOs that are serialized to JSON. Both kinds of task share one decision routine,
 * needsExchangeConflictResolution, and are disposed after each response so that late callbacks
 * skip storing results.
 */
package com.rentazo.html.service;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.connection.ServerConstants;
import com.rentazo.fa.data.FutureSpreadInfoAD;
import com.rentazo.fa.data.FutureSpreadLegsAD;
import com.rentazo.fa.data.FutureSpreadRatioAD;
import com.rentazo.fa.data.FutureSpreadRatioInfo;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NSymbolResolveListener;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.SymbolNameAD;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.UserDataImpl;
import com.rentazo.fa.data.future.spreads.FuturesExchangeRequestListener;
import com.rentazo.fa.data.oc.OCPortfolio;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataRefreshListener;
import com.rentazo.fa.data.oe.FuturesSpreadUtil;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.data.oe.securitiesAndExchanges.SecuritiesAndExchanges;
import com.rentazo.fa.data.oe.securitiesAndExchanges.SecurityAndExchange;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringComparator;
import com.rentazo.util.StringOut;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * {@link com.rentazo.html.service.RentazoHttpProvider} to handle symbol resolution requests.
 *
 */
public class SymbolResolveHttpProvider extends RentazoHttpProvider  {

    /**
     * Comma-separated list of symbol names, read once from the useLocalStreamingSymbols system
     * property. prepareResponseList compares each entry case-insensitively with a resolved
     * symbol's name to force the routing flag on, and any non-empty value also makes
     * useLocalResolveCheck report enabled.
     */
    private static final String USE_LOCAL_STREAMING_SYMBOLS = System.getProperty("useLocalStreamingSymbols");
    /**
     * Set once in the static block below, which decides how the property value maps to true or
     * false.
     */
    private static final boolean USE_LOCAL_STREAMING_ONLY;
    /**
     * Settings key for the per-symbol exchange preferences, stored as SymbolCount plus Symbol_i
     * entries and read by getSymbolConflictsExchangePreference.
     */
    public static final String SYMBOL_CONFLICTS_DATA = "SYMBOL_CONFLICTS_DATA";
    /**
     * Settings key for the FeatureEnabled switch and the ordered Region_i list, read by
     * isSymbolConflictsEnabled and sortAndGroupByConflictRegion.
     */
    public static final String SYMBOL_CONFLICTS_SETTINGS = "SYMBOL_CONFLICTS_SETTINGS";

    static {
        String useLocalEndpoint = System.getProperty("useLocalStreamingOnly");
        // Only the literal string false, in any letter case, turns this off. An absent property
        // gives null, equalsIgnoreCase then returns false, and the flag becomes true, so by
        // default every symbol resolved with status 0 gets the routing flag in
        // prepareResponseList.
        USE_LOCAL_STREAMING_ONLY = ! "false".equalsIgnoreCase(useLocalEndpoint);
    }

    /**
     * Constructor
     *
     * @param httpServer Parent {@link RentazoHttpServer} server instance.
     */
    public SymbolResolveHttpProvider(RentazoHttpServer httpServer) {
        super(httpServer);
        init();
    }

    @Override
    public final void addContextHandlers() {
        // Every context added here has a matching removal in removeContextHandlers, so a new
        // endpoint must be added in both places under the same name.
        addContextHandler(RentazoHttpUtil.urlContext("useLocalResolveCheck"), new UseLocalResolveCheck());
        addContextHandler(RentazoHttpUtil.urlContext("exchangeConflictResolution"), new ExchangeConflictResolution());
        addContextHandler(RentazoHttpUtil.urlContext("resolveSymbol"), new ResolveSymbolHandler());
        addContextHandler(RentazoHttpUtil.urlContext("resolveSymbolList"), new ResolveSymbolListHandler());
        // The symbolAvailability context reuses the list handler. The alias only changes the name
        // printed in debug output; the request format and the response are identical.
        addContextHandler(RentazoHttpUtil.urlContext("symbolAvailability"), new ResolveSymbolListHandler("symbolAvailability"));
    }

    @Override
    public final void removeContextHandlers() {
        removeContextHandler(RentazoHttpUtil.urlContext("useLocalResolveCheck"));
        removeContextHandler(RentazoHttpUtil.urlContext("exchangeConflictResolution"));
        removeContextHandler(RentazoHttpUtil.urlContext("resolveSymbol"));
        removeContextHandler(RentazoHttpUtil.urlContext("resolveSymbolList"));
        removeContextHandler(RentazoHttpUtil.urlContext("symbolAvailability"));
    }

    //===============================================================================
    // Handler Classes
    //===============================================================================

    /**
     * Handler class for the "useLocalResolveCheck" endpoint.
     *
     */
    private final class UseLocalResolveCheck extends RentazoHttpHandler {

        @Override
        public void handleRequest(HttpExchange httpExchange) throws IOException {
            debugPrint("useLocalResolveCheck endpoint");
            boolean isBloombergConnected = UserDataImpl.isBloombergConnected();
            // A non-empty useLocalStreamingSymbols value or the local-only flag counts as an
            // override. Because the local-only flag defaults to true, the endpoint reports false
            // only when -DuseLocalStreamingOnly=false is given, the symbol list is empty and
            // UserDataImpl's connection check also returns false.
            boolean hasOverrideVMOption = USE_LOCAL_STREAMING_ONLY
                    || (USE_LOCAL_STREAMING_SYMBOLS != null && ! USE_LOCAL_STREAMING_SYMBOLS.isEmpty());
            boolean enabled = isBloombergConnected || hasOverrideVMOption;

            HashMap<String,Object> responseMap = new HashMap<>();
            responseMap.put("useLocalResolveCheck", enabled);
            // The reply is a single-key JSON object such as {"useLocalResolveCheck": true},
            // written without pretty printing.
            String json = RentazoHttpUtil.objectToJsonString(responseMap, false);
            super.writeResponseJson(httpExchange, HttpURLConnection.HTTP_OK, json);
        }


    }

    /**
     * Handler class for the "resolveSymbol" endpoint.
     *
     */
    private final class ResolveSymbolHandler extends RentazoHttpHandler {

        @Override
        public void handleRequest(HttpExchange httpExchange) throws IOException {
            // grab parameters to query from
            debugPrint("resolveSymbol endpoint");
            String inSymbol = null;
            Map<String,String> params = getParameterMap(httpExchange);
            int status = HttpURLConnection.HTTP_OK;
            String error = null;
            // A missing query string and a blank symbol parameter both end in status 400 with an
            // example URL. The value is trimmed first, so a parameter holding only spaces is
            // rejected as well.
            if (params != null && ! params.isEmpty()) {
                inSymbol = params.get("symbol");
                if (inSymbol != null) {
                    inSymbol = inSymbol.trim();
                }

                if (inSymbol == null || inSymbol.isEmpty()) {
                    status = HttpURLConnection.HTTP_BAD_REQUEST;
                    error = "example usage: " + RentazoHttpUtil.getUrl("resolveSymbol?symbol=cake");
                }
            } else  {
                status = HttpURLConnection.HTTP_BAD_REQUEST;
                error = "example usage: " + RentazoHttpUtil.getUrl("resolveSymbol?symbol=cake");
            }

            if (status != HttpURLConnection.HTTP_OK) {
                super.writeResponseStatus(httpExchange, status, error);
            } else {
                // The single symbol is wrapped in the same request DTO the list endpoint uses, so
                // both endpoints go through ResolveSymbolManager.
                ResolveSymbolListRequest requestList = new ResolveSymbolListRequest();
                requestList.symbols = new String[1];
                requestList.symbols[0] = inSymbol;

                debugPrint("resolveSymbol endpoint symbol: " + inSymbol);
                // The manager does all of its work inside its constructor, including waiting and
                // writing the reply, so this expression blocks until the response is sent. The
                // override makes the reply the lone ResolveSymbolData object instead of the list
                // wrapper.
                new ResolveSymbolManager(httpExchange, requestList) {
                    @Override
                    protected Object getResponseObject(List<ResolveSymbolData> responseList) {
                        return responseList.get(0);
                    } };
            }

        }
    }

    /**
     * Handler class for the "resolveSymbolList" endpoint.
     *
     */
    private final class ResolveSymbolListHandler extends RentazoHttpHandler {

        /**
         * Used only in the debug print; the one-argument constructor replaces it with the alias
         * endpoint name.
         */
        private String endpointName = "resolveSymbolList";

        ResolveSymbolListHandler() {}

        ResolveSymbolListHandler(String aliasEndpointName) {
            this.endpointName = aliasEndpointName;
        }

        @Override
        public void handleRequest(HttpExchange httpExchange) throws IOException {
            // grab parameters to query from
            String json = readRequestJSon(httpExchange);
            debugPrint(endpointName + " endpoint " + json);
            // The request body is mapped onto ResolveSymbolListRequest, whose only field is the
            // symbols array.
            ResolveSymbolListRequest request = RentazoHttpUtil.jsonStringToObject(json, ResolveSymbolListRequest.class);
            int status = HttpURLConnection.HTTP_OK;
            String error = null;

            // A body that fails to map, lacks the symbols field or holds an empty array gets
            // status 400 and a sample body. Entries inside a non-empty array are not checked here;
            // blank ones are skipped later when tasks are built.
            if (request == null || request.symbols == null || request.symbols.length == 0) {
                status = HttpURLConnection.HTTP_BAD_REQUEST;
                error = "example usage: " + RentazoHttpUtil.getUrl("resolveSymbolList")
                        + " - request json: { \"symbols\": [ \"ZTZ9\", \"AAPL\" ]\t}"  ;
            }

            if (status != HttpURLConnection.HTTP_OK) {
                super.writeResponseStatus(httpExchange, status, error);
            } else {
                // Constructing the manager resolves every symbol and sends the JSON reply before
                // it returns.
                new ResolveSymbolManager(httpExchange, request);
            }

        }
    }

    /**
     * Managing class for the list of {@link SymbolResolveTask}.
     *
     */
    private class ResolveSymbolManager {
        /**
         * Target of the reply; cleared in dispose once the reply has been written.
         */
        private HttpExchange httpExchange;
        private ResolveSymbolListRequest requestList;
        /**
         * Holds one task per usable symbol, in request order. prepareResponseList walks it to
         * build the response in that same order.
         */
        private List<SymbolResolveTask> resolveTaskList = new ArrayList<>();

        /**
         * Runs the whole request in a fixed order: build tasks, start them, poll until they are
         * ready or time out, build and send the reply, then dispose the DTOs and the tasks.
         * getResponseObject is called from this constructor, so an override runs before its
         * subclass is fully built and must not rely on fields of its own.
         */
        ResolveSymbolManager(HttpExchange httpExchange, ResolveSymbolListRequest requestList) {
            this.httpExchange = httpExchange;
            this.requestList = requestList;

            initSymbolResolveTasks();
            startSymbolResolveTasks();

            waitForAllResultsReady();

            debugPrint(1, "prepare and send resolve response");
            List<ResolveSymbolData> responseList = prepareResponseList();
            Object response = getResponseObject(responseList);

            sendResponse(response);

            // The DTOs are disposed only after sendResponse has serialized them; clearing them
            // earlier would send empty objects.
            for (ResolveSymbolData data : responseList) {
                data.dispose();
            }

            responseList.clear();
            dispose();
        }

        private void dispose() {
            this.httpExchange = null;
            this.requestList = null;
            if (this.resolveTaskList != null) {
                for (SymbolResolveTask task : this.resolveTaskList) {
                    task.dispose();
                }
                this.resolveTaskList.clear();
                this.resolveTaskList = null;
            }
        }

        /**
         * Entries for which emptyToNull returns null are skipped, so blank entries produce no task
         * and the response list can be shorter than queryStrings. The subscribe string is built
         * from the raw array entry, while the query string stored in the DTO is the value returned
         * by emptyToNull.
         */
        private void initSymbolResolveTasks() {
            for (String inSymbol : this.requestList.symbols)  {
                String symbol = RentazoHttpUtil.emptyToNull(inSymbol, true);
                if (symbol != null) {
                    ResolveSymbolData data = new ResolveSymbolData();
                    data.setAction("resolve");
                    data.setQueryString(symbol);
                    String subscribeString = UserData.getMasterUser().getPortfolio().getSubscribeString(inSymbol);
                    SymbologyInfo symbologyInfo = new SymbologyInfo(subscribeString);
                    SymbolResolveTask task = new SymbolResolveTask(data, symbologyInfo);
                    this.resolveTaskList.add(task);
                }
            }

        }

        /**
         * run() is called directly on the handler thread. It only sends requests; the answers
         * arrive later through the listener callbacks, which is why the polling wait follows.
         */
        private void startSymbolResolveTasks() {
            debugPrint(1, "resolving symbol(s)");
            for (SymbolResolveTask task : this.resolveTaskList) {
                task.run();
            }
        }

        /**
         * Allows 500 ms per task, clamped to between 5 and 10 seconds. For example, 3 tasks give
         * 1500, raised to 5000; 15 tasks give 7500, kept as is; 30 tasks give 15000, cut to 10000.
         */
        private long getMaxWaitTime() {
            long maxTime = this.resolveTaskList.size() * 500;
            if (maxTime < 5000) {
                maxTime = 5000;
            } else if (maxTime > 10000) {
                maxTime = 10000;
            }
            return maxTime;
        }

        /**
         * A task counts as pending while its conflict check, its user prompt or its resolve is
         * unfinished. While any task is waiting on the exchange prompt, that round's sleep is not
         * added to the elapsed time, so the limit only measures time spent waiting on the server.
         * An interrupted sleep also adds nothing, because the exception is thrown before the
         * increment.
         */
        private void waitForAllResultsReady() {
            debugPrint(1, "waitForAllResultsReady()");

            long elapsedTime = 0;
            long maxWaitTime = getMaxWaitTime();
            do {
                boolean allReady = true;
                boolean wasAskingUser = false;
                for (SymbolResolveTask task : this.resolveTaskList) {
                    boolean conflictsReady = task.isConflictExchangesReady();
                    boolean askingUser = task.isAskingUser();
                    boolean resolveReady = task.isResolveReady();
                    if (!conflictsReady || askingUser || !resolveReady ) {
                        allReady = false;
                        if (askingUser) {
                            wasAskingUser = true;
                            // One prompting task is enough to pause the clock for this round, so
                            // the scan stops at the first one found.
                            break;
                        }
                    }
                }
                if (allReady) {
                    break;
                } else {
                    try {
                        Thread.sleep(100);
                        if (! wasAskingUser) {
                            elapsedTime += 100;
                        }
                    } catch (InterruptedException e) {
                        // do nothing
                    }
                }
            } while (elapsedTime < maxWaitTime);

            // elapsedTime reaches maxWaitTime only when the loop ran out of time, so this test
            // separates the two exits for the debug line.
            if (elapsedTime < maxWaitTime) {
                debugPrint(1, "waitForAllResultsReady(): complete");
            } else {
                debugPrint(1, "waitForAllResultsReady(): timed-out");
            }

        }

        /**
         * Reads each task's results, disposes the task, and only then sets the status. The values
         * are copied into locals first because dispose nulls the task's fields; the leg list is
         * copied into a new ArrayList so the DTO holds its own list.
         */
        private List<ResolveSymbolData> prepareResponseList() {
            List<ResolveSymbolData> responseList = new ArrayList<>();
            for (SymbolResolveTask task : this.resolveTaskList) {
                // Readiness is sampled before dispose. A task still pending at this point is
                // reported as timed out, and because dispose is now set, a callback that arrives a
                // moment later skips storing its results.
                boolean wasReady = task.isResolveReady();
                ResolveSymbolData data = task.resolveData;
                SymbolData sd = task.symbolData;
                OptionData optionData = task.optionData;
                List<String> spreadLegSymbols = null;
                if (task.futureSpreadLegs != null) {
                    spreadLegSymbols = new ArrayList<String>(task.futureSpreadLegs);
                }
                task.dispose();

                responseList.add(data);
                if (wasReady) {
                    // Ready without SymbolData happens, for example, when the exchange prompt
                    // returns no choice: handleRequestComplete marks the task ready without
                    // starting a resolve, and the response gets status 259.
                    if (sd == null) {
                        data.setStatusCode(259);
                        data.setStatusErrorMessage("Symbol Data information not available");
                    } else {
                        // A non-zero status from the server keeps its value and gets its error
                        // name as the message. The DTO is still filled from the SymbolData below.
                        if (data.getStatusCode() != 0) {
                            data.setStatusErrorMessage(ServerConstants.getNameOfError(data.getStatusCode()));
                        }
                        data.setRequestThroughBloomberg(sd.isSubscribedThroughBloomberg());
                        // The rights check on TSymInfo applies only to status 0 results that are
                        // not already routed by the flag. Such a symbol is changed to status 4110
                        // with that code's error name.
                        if (data.getStatusCode() == 0 && ! data.isRequestThroughBloomberg()) {
                            TSymInfo tsym = sd.getTSymInfo();
                            if (tsym != null &&  tsym.wasNoRightsErrorCode()) {
                                data.setStatusCode(4110);
                                data.setStatusErrorMessage(ServerConstants.getNameOfError(data.getStatusCode()));
                            }
                        }

                        // loadFrom runs whenever SymbolData exists, including for non-zero
                        // statuses, so an error response can still carry symbol details.
                        SymbolResolveHttpProvider.loadFrom(data, sd, optionData, spreadLegSymbols);

                        // symbols named in the useLocalStreamingSymbols vm option get the request-through-Bloomberg flag
                        String str = USE_LOCAL_STREAMING_SYMBOLS;
                        // Each of the three overrides below applies only to status 0, and each can
                        // only turn the routing flag on, never off. With the property "ABC,XYZ"
                        // and a resolved name "xyz", the second entry matches and sets the flag.
                        // Entries are not trimmed, so " XYZ" with a leading space would not match.
                        if (data.getStatusCode() == 0 && (str != null) && ! str.isEmpty()) {
                            String[] symbols = str.split(",");
                            for (String symbol : symbols) {
                                if (symbol != null && data.getSymbol() != null && symbol.equalsIgnoreCase(data.getSymbol().name)) {
                                    data.setRequestThroughBloomberg(true);
                                }
                            }
                        }
                        if (data.getStatusCode() == 0 && USE_LOCAL_STREAMING_ONLY) {
                            data.setRequestThroughBloomberg(true);
                        }
                        // Any symbol that SymbolData.isAnyOption reports as an option is always
                        // routed with the flag set.
                        if (data.getStatusCode() == 0 && sd.isAnyOption()) {
                            data.setRequestThroughBloomberg(true);
                        }
                    }
                } else {
                    // Besides this code and message, the DTO keeps only what was set before the
                    // wait, such as the action and the query string.
                    data.setStatusCode(8204);  // TimeOut
                    data.setStatusErrorMessage("Request to get Symbol Data information timed out");
                }

            }
            return responseList;
        }

        /**
         * Default reply shape: the request array echoed as queryStrings, plus the result list,
         * which is shorter when blank entries were skipped.
         */
        protected Object getResponseObject(List<ResolveSymbolData> responseList) {
            ResolveSymbolListResponse response = new ResolveSymbolListResponse();
            response.queryStrings = this.requestList.symbols;
            response.responseSymbols = responseList;
            return response;
        }

        protected void sendResponse(Object response) {
            try {
                // Output is pretty-printed whenever OEDebug.debug is zero or more.
                boolean pretty = OEDebug.debug >= 0;
                String json = RentazoHttpUtil.objectToJsonString(response, pretty);
                debugPrint(1, "resolve symbol(s) response\n" + json);
                RentazoHttpUtil.writeResponseJson(this.httpExchange, HttpURLConnection.HTTP_OK, json);
            } catch (Exception ex) {
                debugPrintException("writeResponseJson exception", ex);
            }
        }
    }

    /**
     * Worker class to resolve a symbol that also takes into account exchange conflict selection and load
     * the results into a {@link ResolveSymbolData} to be sent back in the HTTP response.
     *
     */
    private final class SymbolResolveTask implements
            NSymbolChangedListener,
            FuturesExchangeRequestListener,
            Runnable,
            OptionDataRefreshListener {

        /**
         * Set only by dispose through compareAndSet. The callbacks test it so that replies
         * arriving after the response was built store nothing.
         */
        private AtomicBoolean disposed = new AtomicBoolean(false);
        private ResolveSymbolData resolveData = null;
        /**
         * Guards the readiness flags and result fields, which callback threads write while the
         * polling handler thread reads them.
         */
        private Object lock = new Object();
        /**
         * Becomes true once the resolve has a final outcome: a non-option SymbolData event, an
         * option data refresh, or an empty answer from the exchange prompt.
         */
        private boolean isResolveReady = false;
        private SymbolData symbolData = null;
        private SymbologyInfo symbologyInfo = null;
        /**
         * Kept so that dataRefreshed can remove the listener that symbolChanged leaves on the
         * option SymbolData.
         */
        private SymbolData optionSymbolData = null;
        private OptionData optionData = null;
        /**
         * Subscribe strings of the spread legs. It is filled only for the spread kind tested in
         * symbolChanged, and stays null for everything else.
         */
        private List<String> futureSpreadLegs = null;
        /**
         * True while the exchange prompt is open; during that time the manager's wait loop stops
         * counting elapsed time.
         */
        private boolean askingUser = false;
        /**
         * True once the exchange list is known, or once no list request is needed.
         */
        private boolean conflictExchangesReady = false;
        private int conflictErrorCode = 0;
        /**
         * Exchanges collected for the symbol: a single entry when the exchange was known up front,
         * otherwise the server's sorted list. More than one entry opens the user prompt.
         */
        private List<ExchangeCode> conflictExchanges = new ArrayList<ExchangeCode>();

        public SymbolResolveTask(ResolveSymbolData resolveData, SymbologyInfo symbologyInfo) {
            this.resolveData = resolveData;
            this.symbologyInfo = symbologyInfo;
            // Clearing the center code happens before any request is built from this
            // SymbologyInfo, so every later lookup and subscription uses the info without one.
            this.symbologyInfo.setCenterCode("");
        }

        /**
         * Start the resolve and conflict check process
         */
        @Override
        public void run() {
            // Only starts the request chain and returns without waiting for any reply.
            startConflictCheck();
        }

        /**
         * Start the resolve and conflict check process
         */
        private void startConflictCheck() {
            if (disposed.get()) {
                return;
            }

            // Either asks the server for the exchanges that share this symbol, with
            // exchangesReceived or errorReceived continuing the chain, or resolves straight away
            // when needsConflictResolution has already settled the exchange or found that no check
            // applies.
            if (needsConflictResolution()) {
                UserData.getMasterUser().getCurrentServerConnection().sendSymbolExchangeListRequest(
                        this.symbologyInfo.getSubscribedString(), this, false);
            } else {
                startResolve();
            }
        }

        /**
         * Start the symbol resolve process
         */
        private void startResolve() {
            // The disposed guard keeps a late prompt answer or exchange reply from starting a new
            // resolve after the response has been built.
            if (disposed.get()) {
                return;
            }

            debugPrint(1, "Starting resolve for Symbol " + this.symbologyInfo.getSubscribedString());
            // The listener holds the same SymbologyInfo object as the task, so the exchange it
            // writes on success is the one later used to subscribe.
            SymbolResolveListener listener = new SymbolResolveListener(this.symbologyInfo);
            UserData.getMasterUser().getPortfolio().resolveSymbol(this.symbologyInfo, listener);
        }

        /**
         * Handles the resolve reply. On success it copies the resolved exchange, and the option
         * type when TSymInfo reports an option, into the original SymbologyInfo and subscribes. On
         * error 4352 it may retry once as an option before subscribing.
         */
        private class SymbolResolveListener implements NSymbolResolveListener {

            final SymbologyInfo origSymbologyInfo;
            /**
             * Limits the option retry to one attempt: the retry reuses this listener, and a second
             * 4352 falls through to subscribing with the original info.
             */
            private boolean inPossibleOptionPass = false;

            public SymbolResolveListener(SymbologyInfo symbologyInfo) {
                this.origSymbologyInfo = symbologyInfo;
            }

            @Override
            public void symbolResolved(int error, SymbologyInfo symbologyInfo, TSymInfo tSymInfo) {

                if (disposed.get()) {
                    return;
                }

                boolean doSubscribe = true;
                if (error == 0) {
                    if (tSymInfo != null) {
                        // this call will resolve the exchange for the passed-in symbology info
                        this.origSymbologyInfo.setExchangeCode(tSymInfo.getExchangeInt());
                        if (tSymInfo.isOption()) {
                            this.origSymbologyInfo.setSymbolType("O");
                        }
                    }
                } else if (error == 4352 && ! inPossibleOptionPass) {

                    // Only infos that SymbolDataUtil.isPossiblyAnOption accepts are retried, and
                    // the test uses the info from the reply. The retry works on a copy marked "O",
                    // so a failed retry leaves the original info unchanged when it is subscribed.
                    if (SymbolDataUtil.isPossiblyAnOption(symbologyInfo)) {
                        // try again as an option
                        SymbologyInfo tmpInfo = new SymbologyInfo(this.origSymbologyInfo);
                        tmpInfo.setSymbolType("O");
                        inPossibleOptionPass = true;
                        // Subscribing is skipped on this pass because the retry's reply calls back
                        // into this method and subscribes then.
                        doSubscribe = false;

                        UserData.getMasterUser().getPortfolio().resolveSymbol(tmpInfo, this);
                    }
                }

                // The resolve error itself is never stored. The status in the response comes from
                // the SymbolData event that follows this subscription.
                if (doSubscribe) {
                    subscribeSymbol(this.origSymbologyInfo);
                }
            }
        }

        private void subscribeSymbol(SymbologyInfo symbologyInfo) {
            // Registers this task for SymbolData events on the given info; getChangeTypeMask
            // limits them to the type symbolChanged handles.
            UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, this);
        }

        public List<ExchangeCode> getExchangeCodes() {
            return this.conflictExchanges;
        }

        /**
         * These getters read under the lock because callback threads set the flags while the
         * handler thread polls them.
         */
        public boolean isConflictExchangesReady() {
            synchronized (this.lock) {
                return this.conflictExchangesReady;
            }
        }

        public boolean isAskingUser() {
            synchronized (this.lock) {
                return this.askingUser;
            }
        }

        public boolean isResolveReady() {
            synchronized (this.lock) {
                return this.isResolveReady;
            }
        }

        /**
         * compareAndSet makes the body run once, even though both prepareResponseList and the
         * manager's dispose call it. Afterwards the guarded fields are null, so any code that
         * touches them must check disposed first.
         */
        public void dispose() {
            if (disposed.compareAndSet(false, true)) {
                synchronized (this.lock) {
                    this.resolveData = null;
                    this.symbolData = null;
                    this.symbologyInfo = null;
                    this.optionSymbolData = null;
                    this.optionData = null;
                    this.futureSpreadLegs = null;
                    if (this.conflictExchanges != null) {
                        this.conflictExchanges.clear();
                        this.conflictExchanges = null;
                    }
                }
            }
        }

        /**
         * Receives the {@link NSymbolChangedEvent} ONLY when the {@link SymbolData} has been resolved/loaded from the server.
         *
         * @param symbologyInfo {@link SymbologyInfo} for the symbol that was subscribed.
         * @param event         {@link NSymbolChangedEvent} with the results for the resolved {@link SymbolData}.
         */
        @Override
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            if (event.isEventType(1)) {
                int ccode = event.getError();
                SymbolData sd = event.getSymbolData();
                if (sd != null) {
                    // When SymbolData is present, its own error code replaces the error carried by
                    // the event.
                    ccode = sd.getErrorCode();
                    if (! sd.isAnyOption()) {
                        // put away the SymbolDataListener, so do not keep receiving notifications
                        // but we only keep option listener because we still want to keep the option SymbolData we created
                        UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
                    }
                }
                // Results are stored only while the task is live. An option waits for
                // dataRefreshed before it counts as ready, a spread first builds its leg strings,
                // and every other result, including a null SymbolData, is ready at once.
                synchronized (this.lock) {
                    if (! disposed.get()) {
                        this.resolveData.setStatusCode(ccode);
                        this.symbolData = sd;
                        if (sd != null && sd.isAnyOption()) {
                            this.optionSymbolData = sd;
                            // subscribe for option data
                            subscribeOptionData(sd);
                        } else if (sd != null && sd.isLMESpread()){
                            initFutureSpreadLegSymbols(sd);
                            this.isResolveReady = true;
                        } else {
                            this.isResolveReady = true;
                        }
                    }
                }
            }

        }

        /** Helper method that given some future spread symbol, this will populate the list of subscribed strings to its legs */
        private void initFutureSpreadLegSymbols(SymbolData spreadSymbolData) {
            // Builds one subscribe string per leg from whichever of three attribute forms the
            // spread carries. An unrecognized or missing attribute leaves the list empty rather
            // than null, and loadFrom then leaves spreadLegSymbols unset.
            ArrayList<String> legSubscribeStrings = new ArrayList<>();
            SymbolAttributeData legInfoSAD = FuturesSpreadUtil.getFutureSpreadLegsAttribute(spreadSymbolData);

            if (legInfoSAD instanceof FutureSpreadLegsAD) {
                FutureSpreadLegsAD spreadLegsAD = (FutureSpreadLegsAD) legInfoSAD;
                for (int x=0; x < spreadLegsAD.getLegCount(); x++)	{
                    FutureSpreadLegsAD.SpreadLeg leg = spreadLegsAD.getLeg(x);
                    // Null legs are skipped here and null ratio entries are skipped below, so the
                    // list can be shorter than the leg count.
                    if (leg != null) {
                        String symbol = leg.getSubscribeSymbol();
                        SymbolData legSD = leg.getSymbolData();
                        symbol = getFutureLegString(x, symbol, legSD, spreadSymbolData);
                        legSubscribeStrings.add(symbol);
                    }
                } //for
            } else if (legInfoSAD instanceof FutureSpreadInfoAD) {
                FutureSpreadInfoAD futureSpreadInfoAD = (FutureSpreadInfoAD) legInfoSAD;
                for (int x = 0; x < futureSpreadInfoAD.getLegCount(); x++) {
                    String symbol = futureSpreadInfoAD.getLeg(x);
                    SymbolData legSD = futureSpreadInfoAD.getLegSymbolData(x);
                    symbol = getFutureLegString(x, symbol, legSD, spreadSymbolData);
                    legSubscribeStrings.add(symbol);
                }//for
            } else if (legInfoSAD instanceof FutureSpreadRatioAD) {
                FutureSpreadRatioAD futureSpreadRatioAD = (FutureSpreadRatioAD) legInfoSAD;
                for (int x = 0; x < futureSpreadRatioAD.getLegCount(); x++) {
                    FutureSpreadRatioInfo futureSpreadRatioInfo = futureSpreadRatioAD.getValue(x);

                    if (futureSpreadRatioInfo != null) {
                        String symbol = futureSpreadRatioInfo.getSymbol();
                        // The ratio form has no leg SymbolData, so only the spread-based lookup or
                        // the raw symbol can supply the string.
                        symbol = getFutureLegString(x, symbol, null, spreadSymbolData);
                        legSubscribeStrings.add(symbol);
                    }
                }//for
            }
            this.futureSpreadLegs = legSubscribeStrings;
        }

        /**
         * Returns the first non-null of three sources: the pipe string of the leg's SymbolData, a
         * subscribed string rebuilt from the spread, or the raw leg symbol as given.
         */
        String getFutureLegString(int index, String legSymbol, SymbolData legSD, SymbolData spreadSymbolData) {
            String subscribeSymbol = null;

            if (legSD != null) {
                subscribeSymbol = RentazoHttpUtil.getRentazoPipeString(legSD);
            }

            if (subscribeSymbol == null) {
                subscribeSymbol = getFuturesSpreadLegSubscribeSymbol(spreadSymbolData, legSymbol, index);
            }

            if (subscribeSymbol == null) {
                subscribeSymbol = legSymbol;
            }

            return subscribeSymbol;
        }

        private String getFuturesSpreadLegSubscribeSymbol(SymbolData spreadSymbolData, String legSymbol, int index) {
            String subscribeSymbol = legSymbol;
            // ***2nd leg of the "butterfly spread" gets a ".R" abbreviation that needs to be removed in order to make the request
            if ((index == 1) && legSymbol != null && legSymbol.endsWith(".R")) {
                subscribeSymbol = legSymbol.substring(0, legSymbol.length() - 2); // remove the .R from the symbol
            }
            SymbologyInfo info = FuturesSpreadUtil.createLegSymbologyInfo(spreadSymbolData, subscribeSymbol, index);
            // Country, center and symbol type are cleared and the subscribed string is recomputed,
            // so the returned string carries none of them.
            info.setCountryCode("");
            info.setCenterCode("");
            info.setSymbolType("");
            info.updateSubscribedString();
            subscribeSymbol = info.getSubscribedString();
            return subscribeSymbol;
        }

        /**
         * Method that returns the change type mask that defines what event types this object
         * expects to receive; here only the symbol loaded events.
         *
         * @return the type of Symbol event that is being requested.
         */
        @Override
        public int getChangeTypeMask() {
            // Must match the type tested by event.isEventType(1) in symbolChanged. Changing only
            // one of the two would let through events that symbolChanged ignores, or block the
            // ones it needs.
            return 1;
        }

        /**
         * Asks OCPortfolio for orphan option data for the option SymbolData, with this task as the
         * refresh listener. If the task is already disposed, it instead removes its SymbolData
         * listener so the option SymbolData is no longer held.
         */
        private void subscribeOptionData(final SymbolData optionSD) {

            if (isDisposed("subscribeOptionData")) {
                if (optionSD != null) {
                    // free up the SymbolData from the caches.
                    UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(optionSD, this);
                }
                return;
            }

            String optionSymbol = optionSD.getSubscribedSymbolString();
            String rentazoOptionSymbol = optionSD.getRentazoSymbol();
            // With an empty subscribed string or no OCPortfolio subscriber, no request is made and
            // dataRefreshed is never called for this task.
            if (optionSymbol != null && optionSymbol.length() > 0) {
                OCPortfolio ocPortfolio = (OCPortfolio) UserData.getMasterUser().getSubscriber("OCPortfolio");
                if (ocPortfolio != null) {
                    debugPrint("subscribing to OptionData: " + optionSymbol + "; Rentazo Option Symbol: " + rentazoOptionSymbol);
                    // the orphan option data gets unsubscribed again in the dataRefreshed callback
                    ocPortfolio.requestOrphanOptionData(optionSD, true, this);
                }
            }
        }

        /**
         * Method that receives the OptionData when it has been loaded and is available.
         *
         * @param inOptionData {@link OptionData} object that initiated the request
         */
        @Override
        public void dataRefreshed(OptionData inOptionData) {
            // Option data is stored only when the task is live and the data reports error 0. A
            // refresh with an error still marks the task ready, so the response then has no option
            // block and takes its status from symbolChanged.
            if (! disposed.get() && inOptionData != null) {
                debugPrint("received OptionData: " + inOptionData.getSubscribedSymbolString());
                if (inOptionData.getError() != 0) {
                    debugPrint("received OptionData: ERROR " + inOptionData.getError());
                } else {
                    // this is the field that gets published
                    synchronized (this.lock) {
                        this.optionData = inOptionData;
                    }
                }
            }

            // Cleanup runs even when the task is disposed, so the orphan data subscription and the
            // option SymbolData listener are released whatever the outcome.
            if (inOptionData != null) {
                OCPortfolio ocPortfolio = (OCPortfolio) UserData.getMasterUser().getSubscriber("OCPortfolio");
                if (ocPortfolio != null) { // remove the orphan list of options that we are no longer needed
                    debugPrint("unsubscribing from OptionData: " + inOptionData.getSubscribedSymbolString());
                    ocPortfolio.unsubscribeOrphanOptionData(inOptionData, this);
                }
            }

            // we are done with the symbolData for the symbol
            if (this.optionSymbolData != null) {
                debugPrint("unsubscribing from Option SymbolData: " + this.optionSymbolData.getSubscribedSymbolString());
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(this.optionSymbolData, this);
            }

            // Readiness is set last, so the poller sees ready only after the option data field has
            // been stored.
            synchronized (this.lock) {
                this.isResolveReady = true;
            }
        }

        /**
         * Requests the list of {@link ExchangeCode} associated with this symbol and returns a
         * boolean indicating if it needs symbol conflict exchange resolution.
         *
         * @return boolean true if symbol conflict exchange resolution is needed
         */
        public boolean needsConflictResolution() {
            String debugSymbol = null;
            AtomicInteger responseExchange = new AtomicInteger();
            // Passing null for the string makes the shared routine use this task's SymbologyInfo.
            // The AtomicInteger brings back an exchange when the info or the user's stored
            // preference already names one.
            boolean needsResolution = SymbolResolveHttpProvider.this.needsExchangeConflictResolution(null, this.symbologyInfo, responseExchange);
            if (! needsResolution) {
                synchronized (this.lock) {
                    if (! disposed.get()) {
                        int exchange = responseExchange.get();
                        // A known exchange becomes the only conflict exchange and is written into
                        // the info, so the later resolve targets it. With no known exchange the
                        // list stays empty and the resolve runs without one.
                        if (exchange > 0) {
                            ExchangeCode exchangeCode = ExchangeCode.getExchangeCode(exchange);
                            if (exchangeCode != null) {
                                conflictExchanges.add(exchangeCode);
                            }
                            this.symbologyInfo.setExchangeCode(exchange);
                        }
                        debugSymbol = this.symbologyInfo.getSubscribedString();
                        // The conflict stage is marked done only on this path; when resolution is
                        // needed, it stays false until exchangesReceived or errorReceived.
                        this.conflictExchangesReady = true;
                    }
                }
            }
            // debugSymbol stays null when resolution is needed or the task is disposed, so the
            // line then prints "null".
            debugPrint(debugSymbol + " needs conflict resolution: " + needsResolution);
            return needsResolution;
        }

        /**
         * Callback that when requested to start the lookup of exchanges, will call this method with the results.
         * If there is only one single
         * exchange, that will be used to start the symbol resolution, otherwise this task will then ask the
         * user to select which exchange to use.
         *
         * @param exchanges List of {@link ExchangeCode} objects with the exchanges that share this symbol.
         */
        @Override
        public void exchangesReceived(List<ExchangeCode> exchanges) {
            String debugSymbol = null;
            boolean doDebugPrint = false;
            boolean doResolve = false;
            boolean doAskUser = false;

            if (exchanges != null && !exchanges.isEmpty()) {
                // The sort runs outside the lock and reorders the caller's list in place; that
                // sorted list is also what the prompt receives below.
                Collections.sort(exchanges, new ExchangeCodeComparator(true));
            }
            synchronized (this.lock) {
                if (! disposed.get()) {
                    if (exchanges != null && !exchanges.isEmpty()) {
                        doDebugPrint = true;
                        debugSymbol = this.symbologyInfo.getSubscribedString();
                        this.conflictExchanges.addAll(exchanges);
                        // A single exchange is applied straight to the info, so the resolve needs
                        // no prompt.
                        if (exchanges.size() == 1 && exchanges.get(0) != null) {
                            this.symbologyInfo.setExchangeCode(exchanges.get(0).getExchangeCodeInt());
                        }
                    }

                    // The decision uses the collected list: two or more exchanges open the prompt,
                    // and zero or one go straight to resolving. An empty or null reply therefore
                    // resolves without an exchange.
                    if (this.conflictExchanges.size() > 1) {
                        this.askingUser = true;
                        doAskUser = true;
                        doResolve = false;
                    } else {
                        doResolve = true;
                    }
                    // Marked done in both branches; the poller still waits on askingUser and on
                    // the resolve flag.
                    this.conflictExchangesReady = true;
                }
            }

            if (doDebugPrint) {
                printExchanges(debugSymbol, exchanges);
            }

            // The prompt and startResolve run after the lock is released, so these outside calls
            // are never made while the lock is held.
            if (doAskUser) {
                // Set as soon as the prompt opens, whether or not an exchange is then chosen.
                resolveData.setUserResolvedSymbolConflict(true);
                RentazoHttpUtil.getExchangeConflictSelection(this.symbologyInfo, exchanges, new RequestCompleteListener<ExchangeCode>() {
                    @Override
                    public void handleRequestComplete(ExchangeCode exchange, int ccode) {
                        boolean resolve = false;
                        synchronized (lock) {
                            // A chosen exchange resets readiness and restarts the resolve with
                            // that exchange. No choice marks the task ready without SymbolData,
                            // which prepareResponseList reports as 259. askingUser is cleared
                            // either way, so the poller resumes counting time.
                            if (exchange != null) {
                                SymbolResolveTask.this.symbologyInfo.setExchangeCode(exchange.getExchangeCodeInt());
                                SymbolResolveTask.this.isResolveReady = false;
                                resolve = true;
                            } else {
                                SymbolResolveTask.this.isResolveReady = true;
                                resolve = false;
                            }
                            SymbolResolveTask.this.askingUser = false;
                        }

                        if (resolve) {
                            startResolve();
                        }
                    }
                });
            } else if (doResolve) {
                startResolve();
            }
        }

        @Override
        public void errorReceived(int errorCode) {
            // Only errors 261, 4352 and 8204 end the conflict stage and fall back to resolving
            // without an exchange. Any other code leaves conflictExchangesReady false, so the task
            // waits out the manager's limit and is reported as timed out.
            if (errorCode == 261
                    || errorCode == 4352
                    || errorCode == 8204) {
                boolean doResolve = false;
                synchronized (this.lock) {
                    if (! disposed.get()) {
                        this.conflictErrorCode = errorCode;
                        this.conflictExchangesReady = true;
                        doResolve = true;
                    }
                }
                if (doResolve) {
                    startResolve();
                }
            }
        }

    }

    /**
     * Copies SymbolData, and OptionData when present, into the response DTO. sd must be non-null,
     * which prepareResponseList ensures, while optionData and spreadLegSymbols may be null. Most
     * fields are set only when a source value exists, so absent values keep their defaults.
     */
    final static private void loadFrom(ResolveSymbolData data, SymbolData sd, OptionData optionData, List<String> spreadLegSymbols) {
        String prefSymbology = null;
        String prefSymbol = null;
        // The portfolio's default symbology and this symbol's ID in it become prefSymbology and
        // prefSymbologySymbol; either one can end up null.
        if (UserData.getMasterUser().getPortfolio() != null) {
            prefSymbology = RentazoHttpUtil.emptyToNull(UserData.getMasterUser().getPortfolio().getDefaultSymbology(), true);
            if (prefSymbology != null) {
                prefSymbol = RentazoHttpUtil.emptyToNull(sd.getAlternateID(prefSymbology), true);
            }
        }

        ResolveSymbol symbol = new ResolveSymbol();
        symbol.name = sd.getRentazoSymbol();
        symbol.exchange = sd.getExchangeInt();
        // The instrument type is stored both in the nested symbol and on the DTO itself.
        symbol.type = RentazoHttpUtil.getInstrumentType(sd);
        data.setSymbol(symbol);

        data.setInstrumentType(symbol.type);
        // The tick increment depends on the last trade price from attribute 116, so it stays null
        // when there is no price.
        Double lastPrice = getLastTradePrice(sd);
        if (lastPrice != null) {
            data.tickIncrement = sd.getTickIncrement(lastPrice);
        }
        // Contract size and tick value are read only for instruments SymbolDataUtil allows, and
        // kept only when positive; zero or negative results leave the nullable fields null.
        if (SymbolDataUtil.supportsContractSizeAndTickValue(sd)) {
            // determine the contract size
            int contractSize = SymbolDataUtil.getContractSizeInteger(sd);
            if (contractSize > 0) {
                data.contractSize = contractSize;
            }

            // determine the tick value
            double tickValue = OEUtil.getTickValue(sd);
            if (tickValue > 0) {
                data.tickValue = tickValue;
            }
        }

        if (optionData != null) {
            ResolveOption option = new ResolveOption();
            option.center = optionData.getCenter();
            option.exerciseType = optionData.getExerciseType();
            option.expireDateMillis = optionData.getExpireMillis();
            option.expireDateDisplayString = optionData.getExpireDateDisplayString();
            option.isCall = optionData.isCall();
            option.optionType = optionData.getOptionType();
            option.strikePrice = optionData.getStrikePrice();
            option.strikePriceDisplayString = optionData.getStrikePriceString();
            option.underlierPrefSymbol = optionData.getUnderlierDisplayString();
            option.underlierExchange = optionData.getUnderlierExchange();
            option.underlierRentazoPipe = RentazoHttpUtil.getRentazoPipeString(optionData.getUnderlierRentazoString(), optionData.getUnderlierExchange());
            option.isFabricated = null;
            // The option's expiry strings are written first. The futures block further down can
            // overwrite maturityMonthYear and maturityDay when the symbol also supports expiry and
            // is futures-related.
            data.maturityMonthYear = optionData.getExpireMonthOEString();

            data.maturityDay = optionData.getExpireDayOEString();
            String expireDate = optionData.getExpireDayOEString();
            // maturityDayMonth is the integer parsed from index 6 onward of the expiry day string.
            // For example, "12345678" gives "78", stored as 78. Strings of 6 characters or fewer
            // leave it null.
            if (expireDate != null && expireDate.length() > 6) {
                String expireDD =  expireDate.substring(6);
                data.maturityDayMonth = Integer.parseInt(expireDD);
            }
            data.setOption(option);
        }

        // The pipe string for the whole symbol is set for every result, option or not.
        data.setRentazoPipe(RentazoHttpUtil.getRentazoPipeString(sd));

        // alt symbols
        data.alternates = new ArrayList<ResolveSymbolAltId>();
        // Adds one alternate entry for each symbology in SymbologyInfo.ALL_SYMBOLOGIES that has a
        // non-empty ID on this SymbolData; the source field is left null.
        for (String symbology : SymbologyInfo.ALL_SYMBOLOGIES) {
            String name = RentazoHttpUtil.emptyToNull(sd.getAlternateID(symbology), true);
            if (name != null) {
                ResolveSymbolAltId altId = new ResolveSymbolAltId();
                altId.key = symbology;
                altId.value = name;
                data.alternates.add(altId);
            }
        }

        data.setServerPriceBase(sd.getServerPriceBase());
        data.setDisplayPriceBase(sd.getDisplayPriceBase());

        int exch = sd.getExchangeInt();
        data.setExchange(exch);
        // The numeric exchange is always copied. Names, time zone and country are added only for a
        // positive exchange with a known ExchangeCode.
        if (exch > 0) {
            ExchangeCode code = SymbolDataUtil.getSymbolExchangeCode(sd);
            if (code != null) {
                data.setExchangeCode(code.getExchangeName());
                data.setExchangeDesc(code.getExchangeDescription());
                data.setExchangeTimeZone(code.getTimeZoneString());
                data.setCountryCode(code.getCountryCode());
                data.setCountryCodeAlpha2(code.getCountryCodeAlpha2());
            }
        }

        data.setIssuer(getSymbolIssuer(sd));
        data.setCurrency(getSymbolCurrency(sd));
        data.setDescription(getSymbolDescription(sd, optionData));

        // The expiry is taken from a calendar in the exchange time zone and stored as epoch
        // milliseconds; when there is none the field stays null.
        GregorianCalendar expireDate = SymbolDataUtil.getExpireDateExchangeTz(sd);
        if (expireDate != null) {
            data.setExpirationDate(expireDate.getTimeInMillis());
        }

        // isExpired is consulted only when the SymbolData supports an expiry date; otherwise the
        // result is false.
        if (SymbolDataUtil.supportsExpireDate(sd))    {
            data.setExpired(sd.isExpired());
        } else {
            data.setExpired(false);
        }

        if (SymbolDataUtil.supportsExpireDate(sd) && SymbolDataUtil.isFuturesRelated(sd)) {

            // futures maturity
            String maturity = FuturesSpreadUtil.getMaturity(sd);
            if (maturity != null && ! maturity.isEmpty()) {
                data.setMaturityMonthYear(maturity);
            }

            // futures maturity day
            String maturityDay = OEUtil.getFuturesMaturityDay(sd);
            if (maturityDay != null && ! maturityDay.isEmpty()) {
                data.setMaturityDay(maturityDay);
            }
        }

        data.setPrefSymbology(prefSymbology);
        data.setPrefSymbologySymbol(prefSymbol);

        // An empty leg list leaves spreadLegSymbols null, so the DTO never carries an empty list.
        if (spreadLegSymbols != null && ! spreadLegSymbols.isEmpty()) {
            data.spreadLegSymbols = spreadLegSymbols;
        }
    }

    /**
     * Uses the option description when option data exists, and SymbolDataUtil's description
     * otherwise. An empty result goes through emptyToNull, and the value is serialized under
     * companyName.
     */
    private final static String getSymbolDescription(SymbolData sd, OptionData optionData) {
        // description
        String desc = null;
        if (optionData != null) {
            desc = SymbolNameAD.getOptionDescription(optionData);
        } else {
            desc = SymbolDataUtil.getSymbolDescription2(sd);
        }

        return RentazoHttpUtil.emptyToNull(desc, true);
    }

    /**
     * The issuer is the toString of attribute 1589, or null when sd or the attribute is missing.
     */
    private final static String getSymbolIssuer(SymbolData sd)  {
        String issuer = null;
        if (sd != null) {
            SymbolAttributeData issuerAttr = sd.getAttribute(1589);
            if (issuerAttr != null) {
                issuer = issuerAttr.toString();
            }
        }
        return issuer;
    }

    /**
     * Takes the formatted string of attribute 258 and upper-cases it. sd must be non-null here, as
     * loadFrom ensures.
     */
    private final static String getSymbolCurrency(SymbolData sd) {
        String currency = null;
        SymbolAttributeData currencyAttr = sd.getAttribute(258);
        if (currencyAttr != null)    {
            String currencyString = currencyAttr.getFormattedString();
            if (currencyString != null) {
                currency = currencyString.toUpperCase();
            }
        }
        return currency;
    }

    /**
     * Returns null unless attribute 116 is a PriceAD; loadFrom uses that null to skip the tick
     * increment.
     */
    private static Double getLastTradePrice(SymbolData sd) {
        Double lastTradePrice = null;
        if (sd != null) {
            SymbolAttributeData attr = sd.getAttribute(116);
            if (attr instanceof PriceAD) {
                lastTradePrice = ((PriceAD) attr).getDoubleValue();
            }
        }
        return lastTradePrice;
    }

    /**
     * Handler class for the "exchangeConflictResolution" endpoint.
     *
     */
    private final class ExchangeConflictResolution extends RentazoHttpHandler {

        @Override
        public void handleRequest(HttpExchange httpExchange) throws IOException {
            // grab parameters to query from
            debugPrint("exchangeConflictResolution endpoint");
            // Validates the parameters the same way as resolveSymbol. It then runs the task on
            // this thread, waits up to 5 seconds and always answers 200 with pretty JSON, so
            // errors and timeouts show only inside the result object.
            String inSymbol = null;
            Map<String,String> params = getParameterMap(httpExchange);
            int status = HttpURLConnection.HTTP_OK;
            String error = null;
            if (params != null && ! params.isEmpty()) {
                inSymbol = params.get("symbol");
                if (inSymbol != null) {
                    inSymbol = inSymbol.trim();
                }

                if (inSymbol == null || inSymbol.isEmpty()) {
                    status = HttpURLConnection.HTTP_BAD_REQUEST;
                    error = "example usage: " + RentazoHttpUtil.getUrl("exchangeConflictResolution?symbol=cake");
                }
            } else  {
                status = HttpURLConnection.HTTP_BAD_REQUEST;
                error = "example usage: " + RentazoHttpUtil.getUrl("exchangeConflictResolution?symbol=cake");
            }

            if (status != HttpURLConnection.HTTP_OK) {
                super.writeResponseStatus(httpExchange, status, error);
            } else {

                ExchangeConflictResults result = new ExchangeConflictResults();
                result.inSymbol = inSymbol;

                // The subscribe string is built from the trimmed query symbol through the master
                // user's portfolio.
                String subscribeString = UserData.getMasterUser().getPortfolio().getSubscribeString(inSymbol);
                SymbologyInfo symbologyInfo = new SymbologyInfo(subscribeString);
                ExchangeConflictResultTask task = new ExchangeConflictResultTask(result, symbologyInfo);
                task.run();
                waitForExchangeResultsReady(task);
                // Disposing the task only drops its references; the result object it filled stays
                // intact for serialization.
                task.dispose();

                // remove any empty set of conflict regions
                if (result.conflictRegionExchanges != null && result.conflictRegionExchanges.isEmpty()) {
                    result.conflictRegionExchanges = null;
                }

                String json = RentazoHttpUtil.objectToJsonString(result, true);
                super.writeResponseJson(httpExchange, HttpURLConnection.HTTP_OK, json);
            }
        }

        /**
         * Fixed limit of 5000 ms in 100 ms steps, so the loop breaks after 50 unanswered sleeps.
         * The limit is tested before readiness is checked again, so a task that became ready
         * during the last sleep is still logged as timed out, though its results are sent. An
         * interrupted sleep adds no time.
         */
        private void waitForExchangeResultsReady(ExchangeConflictResultTask task) {
            debugPrint("waitForExchangeResultsReady()");

            long elapsedTime = 0;
            long maxWaitTime = 5000;
            while (! task.isConflictExchangesReady()) {
                try {
                    Thread.sleep(100);
                    elapsedTime += 100;
                } catch (InterruptedException e) {
                    // do nothing
                }
                if (elapsedTime >= maxWaitTime) {
                    break;
                }
            }

            if (elapsedTime < maxWaitTime) {
                debugPrint("waitForExchangeResultsReady(): complete");
            } else {
                debugPrint("waitForExchangeResultsReady(): timed-out");
            }

        }
    }

    /**
     * Gathers exchange-conflict data for one symbol into an ExchangeConflictResults: an exchange
     * to use, the server's exchange list grouped by region, or an error. It then sets
     * exchangesReady for the polling handler.
     */
    private final class ExchangeConflictResultTask
            implements FuturesExchangeRequestListener,
            NSymbolResolveListener,
            Runnable {


        private AtomicBoolean disposed = new AtomicBoolean(false);
        private Object lock = new Object();
        private boolean exchangesReady = false;
        private SymbologyInfo symbologyInfo = null;
        private ExchangeConflictResults conflictResults;

        public ExchangeConflictResultTask(ExchangeConflictResults result, SymbologyInfo symbologyInfo) {
            this.symbologyInfo = symbologyInfo;
            this.conflictResults = result;
        }

        /**
         * Start the resolve and conflict check process
         */
        @Override
        public void run() {
            startConflictCheck();
        }

        /**
         * Start the resolve and conflict check process
         */
        private void startConflictCheck() {
            if (disposed.get()) {
                return;
            }

            // Three outcomes: request the exchange list, passing true where SymbolResolveTask
            // passes false; resolve the symbol to learn its exchange when no check applies and no
            // exchange is known yet; or finish at once when needsConflictResolution has already
            // filled useExchange.
            if (needsConflictResolution()) {
                debugPrint(1, "Requesting exchanges for Symbol " + this.symbologyInfo.getSubscribedString());
                UserData.getMasterUser().getCurrentServerConnection().sendSymbolExchangeListRequest(
                        this.symbologyInfo.getSubscribedString(), this, true);
            } else if (this.conflictResults.useExchange == null) {
                startResolve();
            } else {
                synchronized (this.lock) {
                    this.exchangesReady = true;
                }
            }
        }

        /**
         * Start the symbol resolve process
         */
        private void startResolve() {
            if (disposed.get()) {
                return;
            }

            debugPrint(1, "Starting resolve for Symbol " + this.symbologyInfo.getSubscribedString());
            // This task is its own resolve listener, so the reply goes to symbolResolved below.
            UserData.getMasterUser().getPortfolio().resolveSymbol(this.symbologyInfo, this);
        }

        public boolean isConflictExchangesReady() {
            synchronized (this.lock) {
                return this.exchangesReady;
            }
        }

        /**
         * References are dropped only once; callbacks that arrive later skip their writes.
         */
        public void dispose() {
            if (disposed.compareAndSet(false, true)) {
                synchronized (this.lock) {
                    this.symbologyInfo = null;
                    this.conflictResults = null;
                }
            }
        }

        private boolean needsConflictResolution() {
            AtomicInteger responseExchange = new AtomicInteger();
            SymbologyInfo info = this.symbologyInfo;
            boolean needsResolution = SymbolResolveHttpProvider.this.needsExchangeConflictResolution(null, info, responseExchange);
            if (! needsResolution) {
                int exchange = responseExchange.get();
                // An exchange taken from the info or from a stored preference becomes useExchange.
                // findExchangeCode may return null, and the ExchangeData then carries only the
                // numeric id, with no description.
                if (exchange > 0) {
                    ExchangeCode code = ExchangeCode.findExchangeCode(exchange);
                    ExchangeData data = (code != null) ? new ExchangeData(code) : new ExchangeData();
                    data.exchangeId = exchange;
                    synchronized (this.lock) {
                        if (! disposed.get()) {
                            this.conflictResults.useExchange = data;
                            this.symbologyInfo.setExchangeCode(exchange);
                        }
                    }
                }
            }
            if (needsResolution) {
                debugPrint(info.getSubscribedString() + " needs exchange conflict resolution");
            }
            return needsResolution;
        }

        /**
         * Callback to receive the exchanges that share this symbol.
         *
         * @param inExchanges List of {@link ExchangeCode} for the symbol.
         */
        @Override
        public void exchangesReceived(List<ExchangeCode> inExchanges) {
            // Regions come back in configured priority order, with empty regions removed.
            List<RegionExchanges> regions = SymbolResolveHttpProvider.sortAndGroupByConflictRegion(inExchanges);

            ExchangeData prefExchangeData = null;
            // An exchange to use is picked only when the top-priority region holds exactly one
            // exchange. For example, [R1: {A}, R2: {B, C}] picks A, while [R1: {A, B}] picks
            // nothing and leaves useExchange null.
            if (inExchanges != null && !inExchanges.isEmpty() && regions.size() >= 1) {
                RegionExchanges prefRegionExchanges = regions.get(0);
                if (prefRegionExchanges.regionExchanges.size() == 1) {
                    prefExchangeData = prefRegionExchanges.regionExchanges.get(0);
                }
            }

            synchronized (this.lock) {
                if (! disposed.get()) {
                    if (regions != null && ! regions.isEmpty()) {
                        this.conflictResults.conflictRegionExchanges.addAll(regions);
                    }
                    if (prefExchangeData != null) {
                        this.symbologyInfo.setExchangeCode(prefExchangeData.exchangeId);
                        this.conflictResults.useExchange = prefExchangeData;
                    }
                    this.exchangesReady = true;
                }
            }
        }

        /**
         * Callback to notify us of any errors that have occured for the Exchange Conflict Resolution request.
         *
         * @param errorCode Error code indicating the problem.
         */
        @Override
        public void errorReceived(int errorCode) {

            // Only these three codes are recorded with their error names. Any other code leaves
            // exchangesReady false, so the handler waits the full 5 seconds.
            if (errorCode == 261
                    || errorCode == 4352
                    || errorCode == 8204) {
                String errorName = ServerConstants.getNameOfError(errorCode);
                synchronized (this.lock) {
                    if (! disposed.get()) {
                        this.conflictResults.errorCode = errorCode;
                        this.conflictResults.errorMessage = errorName;
                        this.exchangesReady = true;
                    }
                }
            }
        }

        @Override
        public void symbolResolved(int error, SymbologyInfo info, TSymInfo tSymInfo) {
            ExchangeCode code = null;
            int exchange = 0;
            if (error == 0 && tSymInfo != null) {
                exchange = tSymInfo.getExchangeInt();
                if (exchange > 0) {
                    code =  ExchangeCode.findExchangeCode(exchange);
                }
            }

            if (code != null) {
                synchronized (this.lock) {
                    if (! disposed.get()) {
                        ExchangeData data = new ExchangeData(code);
                        data.exchangeId = exchange;
                        this.conflictResults.useExchange = data;
                        this.symbologyInfo.setExchangeCode(exchange);
                    }
                }
            } else if (error != 0) {
                String errorName = ServerConstants.getNameOfError(error);
                synchronized (this.lock) {
                    if (! disposed.get()) {
                        conflictResults.errorCode = error;
                        conflictResults.errorMessage = errorName;
                    }
                }
            }

            synchronized (this.lock) {
                this.exchangesReady = true;
            }
        }
    }

    /**
     * This method will return TRUE if this "feature" has been enabled & FALSE, otherwise.
     *
     * @return boolean.
     */
    final static boolean isSymbolConflictsEnabled() {
        // Reads FeatureEnabled from the conflict settings in collection 0. A missing entry or key
        // yields false, which turns off conflict checks in needsExchangeConflictResolution.
        boolean symbolConflictsEnabled = false;
        SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
        SettingsData settingsData = settingsCollection.get(SYMBOL_CONFLICTS_SETTINGS);
        if (settingsData != null) {
            symbolConflictsEnabled = settingsData.getBoolean("FeatureEnabled", false);
        }
        return symbolConflictsEnabled;
    }

    /**
     * Scans Symbol_0 through Symbol_(SymbolCount-1), each stored as "displayString,exchange". The
     * first entry whose display string matches the info's and whose exchange parses to a positive
     * number wins: with "XYZ,42" and display string "XYZ" it returns 42 and writes "42" into the
     * info's exchange code. Entries with an empty or non-numeric exchange are passed over, and 0
     * means no preference.
     */
    final static int getSymbolConflictsExchangePreference(SymbologyInfo info) {
        SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
        int preferredExchange = 0;
        boolean havePreferredExchange = false;
        SettingsData settingsData = settingsCollection.get(SYMBOL_CONFLICTS_DATA);
        if (settingsData != null) {
            // settings exist, process
            int symbolCount = settingsData.getInt("SymbolCount", 0);
            for(int i = 0; i < symbolCount; i++) {
                // get the symbol, this is the displayString of the SymbologyInfo
                String symbolExchStr = settingsData.get("Symbol_" + i, "");
                int commaIndex = symbolExchStr.indexOf(',');
                // The part before the first comma is compared exactly with the display string,
                // letter case included.
                String symbolStr = symbolExchStr.substring(0,commaIndex);
                if (info.getDisplayString().equals(symbolStr)) {
                    // check if there's a preferred exchange associated to it
                    String defaultExchangeStr = symbolExchStr.substring(commaIndex + 1);
                    if (!defaultExchangeStr.isEmpty()) {
                        int defaultExchange = 0;
                        try {
                            defaultExchange = Integer.parseInt(defaultExchangeStr);
                        } catch (Exception e) {
                            // ignore: default to 0 which will be treated as the default "unset" value
                        }
                        if (defaultExchange > 0) {
                            preferredExchange = defaultExchange;
                            info.setExchangeCode(defaultExchangeStr);
                            havePreferredExchange = true;
                        }
                    }
                }
                if (havePreferredExchange) {
                    break;
                }
            }
        }
        return preferredExchange;
    }

    /**
     * Decides whether the exchange must be chosen, checking in order. Options never need it. An
     * exchange already in the info returns that exchange. The dontCheckMultipleExchanges property
     * or a disabled feature turns checking off. A stored preference returns the preferred
     * exchange. Only when every check passes does it return true. The AtomicInteger is reset to 0
     * first, so callers read 0 whenever no exchange was found.
     */
    final boolean needsExchangeConflictResolution(String inSymbolString, SymbologyInfo info, AtomicInteger returnExchangeIfAvail) {
        returnExchangeIfAvail.set(0);

        // With no info, one is built from the string through the portfolio; a null or empty
        // string, or an empty subscribe string, returns false.
        if (info == null) {
            if (inSymbolString == null || inSymbolString.isEmpty()) {
                return false;
            }

            String subscribeString = UserData.getMasterUser().getPortfolio().getSubscribeString(inSymbolString);
            if (subscribeString == null || subscribeString.isEmpty()) {
                return false;
            }

            info = new SymbologyInfo(subscribeString);
        }
        // From here on the string is used only in debug output.
        if (inSymbolString == null) {
            inSymbolString = info.getSubscribedString();
        }

        // option symbols don't need conflict resolution
        debugPrint(1, "Checking if exchange conflict resolution is needed for query symbol string: " + info.getSubscribedString());
        if (info.isOption()) {
            debugPrint(1, "SymbologyInfo indicates an option. No exchange conflict resolution for options.");
            return false;
        }

        // a symbol string with an exchange set needs no resolution
        int exchange = 0;
        String exchangeStr =  info.getExchangeCode();
        if (exchangeStr != null && ! exchangeStr.isEmpty()) {
            try {
                // A non-numeric exchange code is treated as unset. A code of "12" gives 12, which
                // is returned through the AtomicInteger together with false.
                exchange = Integer.parseInt(exchangeStr);
            } catch (Exception ex) {
                // ignore
            }
        }

        if (exchange > 0) {
            debugPrint(1, "Symbol string has the exchange specified. Exchange conflict resolution not needed.");
            returnExchangeIfAvail.set(exchange);
            return false;
        }

        // Boolean.getBoolean reads a system property and is true only when its value is "true",
        // ignoring case.
        if (Boolean.getBoolean("dontCheckMultipleExchanges")) {
            debugPrint(1, "vm option -DdontCheckMultipleExchanges is set to true. " +
                    "Symbol exchange conflicts are disabled.");
            return false;
        }

        boolean symbolConflictsEnabled = isSymbolConflictsEnabled();
        if (! symbolConflictsEnabled)   {
            debugPrint(1, "Symbol exchange conflicts are not enabled.");
            return false;
        }

        int preferredConflictExchange = getSymbolConflictsExchangePreference(info);
        if (preferredConflictExchange > 0) {
            debugPrint(1, "Symbol " + inSymbolString + " has preferred exchange configured to: " + preferredConflictExchange);
            returnExchangeIfAvail.set(preferredConflictExchange);
            return false;
        }

        return true;
    }

    /**
     * Prints a debug line such as "XYZ- Exchanges: { A, B }".
     */
    void printExchanges(String symbolStr, List<ExchangeCode> exchanges) {
        StringBuilder builder = new StringBuilder();
        builder.append(symbolStr).append("- Exchanges: ");
        getExchangesToString(exchanges, builder);
        debugPrint(builder.toString());
    }

    /**
     * Appends the exchange names separated by commas inside braces: two codes give "{ A, B }" and
     * an empty list gives "{  }".
     */
    void getExchangesToString(List<ExchangeCode> exchanges, StringBuilder builder) {
        builder.append("{ ");
        int index = 0;
        for (ExchangeCode code : exchanges)  {
            if (index > 0) {
                builder.append(", ");
            }
            builder.append(code.getExchangeName());
            index++;
        }
        builder.append(" }");
    }

    /**
     * Sorts the given list in place by description, then sorts each exchange into the regions
     * configured as Region_0 through Region_(RegionsCount-1), matching region names
     * case-insensitively. Without conflict settings the result is an empty list.
     */
    static final List<RegionExchanges> sortAndGroupByConflictRegion(List<ExchangeCode> exchangeList) {
        if (exchangeList != null && !exchangeList.isEmpty()) {
            Collections.sort(exchangeList, new ExchangeCodeComparator(true));
        }
        HashMap<String, RegionExchanges> map = new HashMap<>();
        List<RegionExchanges> list = new ArrayList<RegionExchanges>();

        // read the settings to get the region
        SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
        SettingsData settingsData = settingsCollection.get(SYMBOL_CONFLICTS_SETTINGS);
        if (settingsData != null) {
            int regionsCount = settingsData.getInt("RegionsCount", 0);
            for (int i = 0; i < regionsCount; i++) {
                String region = settingsData.get("Region_" + i, null);
                if (region != null) {
                    RegionExchanges regionExchanges = new RegionExchanges();
                    regionExchanges.regionName = region;
                    regionExchanges.regionPriorityIndex = i;
                    list.add(regionExchanges);
                    map.put(region.toLowerCase(), regionExchanges);
                }
            }

            for (ExchangeCode exCode : exchangeList) {
                // Listed exchanges use the key "listed"; every other exchange uses its own
                // securities-and-exchange key.
                String sandeKey = "";
                if (exCode.isListedExchange())
                    // SecuritiesAndExchanges uses literally the word 'listed'
                    sandeKey = "listed";
                else
                    sandeKey = exCode.getSecuritiesAndExchangeKey();

                SecurityAndExchange sande = SecuritiesAndExchanges.getSecurityAndExchange(sandeKey, "securitiesAndExchanges");
                if (sande != null) {
                    String regionAndClass = sande.getRegionNameAndAssetClass();
                    // Any region and asset string containing "Futures" collapses to the single key
                    // "Futures", so all such exchanges land in a region configured under that
                    // name.
                    if (regionAndClass.indexOf("Futures") >= 0)
                        // in order for our matching to work, we have to use string "Futures"
                        // regardless of the asset class, whether it's CME or NYMEX, etc.
                        regionAndClass = "Futures";

                    RegionExchanges regionExchanges = map.get(regionAndClass.toLowerCase());
                    // Exchanges whose region is not configured are dropped without notice, while a
                    // missing security key is only logged.
                    if (regionExchanges != null) {
                        regionExchanges.regionExchanges.add(new ExchangeData(exCode));
                    }
                } else {
                    StringOut.println("SYMBOL", "Security key for : " + sandeKey + " not found.");
                }
            }
        }
        map.clear();

        // remove any regions that have no exchanges
        for (int x = list.size() -1; x >= 0; x--) {
            RegionExchanges region = list.get(x);
            if (region.regionExchanges.size() == 0) {
                list.remove(x);
            }
        }

        // set the region priority as zero-based index
        int priority = 0;
        for (RegionExchanges region : list) {
            region.regionPriorityIndex = priority;
            priority++;
        }
        return list;
    }

    //===============================================================================
    // Comparator class
    //===============================================================================

    static final class ExchangeCodeComparator implements Comparator<ExchangeCode> {
        StringComparator stringCompare = new StringComparator();
        boolean sortByDescription = false;

        public ExchangeCodeComparator(boolean sortByDescription) {
            this.sortByDescription = sortByDescription;
        }

        @Override
        public int compare(ExchangeCode o1, ExchangeCode o2) {
            // Null entries sort before any exchange, and two nulls compare equal. Otherwise
            // descriptions or names are compared with StringComparator, depending on the flag.
            if (o1 == null) {
                return (o2 == null ? 0 : -1);
            } else if (o2 == null) {
                return 1;
            }

            String s1, s2;
            if (sortByDescription) {
                s1 = o1.getExchangeDescription();
                s2 = o2.getExchangeDescription();
            } else {
                s1 = o1.getExchangeName();
                s2 = o2.getExchangeName();
            }

            return stringCompare.compare(s1, s2);
        }
    }

    //===============================================================================
    // DTO Classes
    //===============================================================================

    static final class ResolveSymbolListRequest {
        /**
         * Raw query strings as sent; ResolveSymbolManager skips entries for which emptyToNull
         * returns null.
         */
        String[] symbols;
    }

    static final class ResolveSymbolListResponse {
        /**
         * Left at 0 by getResponseObject, since problems are reported per symbol in
         * ResolveSymbolData.
         */
        int globalErrorCode = 0;
        String[] queryStrings;
        List<ResolveSymbolData> responseSymbols;

    }

    static final class ResolveSymbolAltId  {
        String key;
        String value;
        String source;

    }

    static final class ResolveSymbol {
        /**
         * loadFrom fills name, exchange and type from the SymbolData; the other fields keep their
         * default of 0.
         */
        String name;
        int exchange;
        int center;
        int country;
        int base;
        int source;
        int type;
        int hashCode;

    }

    static final class ResolveOption {
        String underlierPrefSymbol;
        String underlierRentazoPipe;
        int underlierExchange;
        double strikePrice;
        String strikePriceDisplayString;
        long expireDateMillis;
        String expireDateDisplayString;
        boolean isCall;
        int center;
        int optionType = -1;
        int exerciseType = -1;
        Boolean isFabricated;
    }

    static final class ResolveSymbolData {

        private String action = "resolve";
        private String queryString;
        /**
         * 0 means success throughout prepareResponseList. Other values are server error codes or
         * the locally set 259, 4110 and 8204.
         */
        private int statusCode;
        private String statusErrorMessage;
        /**
         * Starts from the SymbolData's subscription source and can then only be forced on by the
         * overrides in prepareResponseList.
         */
        private boolean requestThroughBloomberg;
        /**
         * Set when the exchange prompt was opened for this symbol, whether or not an exchange was
         * chosen.
         */
        private boolean userResolvedSymbolConflict;
        private ResolveSymbol symbol;
        private ResolveOption option;
        private int serverPriceBase;
        private int displayPriceBase;
        private int instrumentType;
        private int exchange = 0;
        private String exchangeCode;
        private String exchangeDesc;
        private String exchangeTimeZone;

        private String rentazoPipe;
        private String issuer;
        private String countryCode;
        private String countryCodeAlpha2;
        private String currency;
        private int extendedType = 0;
        /**
         * Boxed so the field stays null until loadFrom finds an expiry.
         */
        private Long expirationDate = null;
        private boolean isExpired = false;

        /**
         * These boxed numbers stay null unless loadFrom derives a value, and for contract size and
         * tick value a positive one.
         */
        private Integer contractSize;
        private Double tickIncrement;
        private Double tickValue;

        private String maturityMonthYear;
        private String maturityDay;
        /**
         * Parsed by loadFrom from the option expiry day string; null for non-options.
         */
        private Integer maturityDayMonth;

        // serialized as "companyName"
        @JsonProperty("companyName")
        private String description;


        private String prefSymbology;
        private String prefSymbologySymbol;
        private List<ResolveSymbolAltId> alternates;
        /**
         * The DTO's own copy of the leg subscribe strings; null when there are none.
         */
        private List<String> spreadLegSymbols;


        public ResolveSymbolData() { }

        /**
         * Called by the manager only after the reply has been serialized. It nulls every reference
         * and clears the nested lists, so nothing from the request is held afterwards.
         */
        public void dispose() {
            this.action = null;
            this.queryString = null;
            this.statusErrorMessage = null;

            if (this.symbol != null) {
                this.symbol.name = null;
                this.symbol = null;
            }

            if (this.option != null) {
                this.option.underlierPrefSymbol = null;
                this.option.underlierRentazoPipe = null;
                this.option.strikePriceDisplayString = null;
                this.option.expireDateDisplayString = null;
                this.option.isFabricated = null;
                this.option = null;
            }

            this.exchangeCode = null;
            this.exchangeDesc = null;
            this.exchangeTimeZone = null;

            this.rentazoPipe = null;
            this.issuer = null;
            this.countryCode = null;
            this.countryCodeAlpha2 = null;
            this.currency = null;
            this.expirationDate = null;

            this.maturityMonthYear = null;
            this.maturityDay = null;
            this.maturityDayMonth = null;

            this.prefSymbology = null;
            this.prefSymbologySymbol = null;

            this.description = null;

            if (this.alternates != null) {
                for (ResolveSymbolAltId altSymbol : this.alternates) {
                    altSymbol.key = null;
                    altSymbol.source = null;
                    altSymbol.value = null;
                }
                this.alternates.clear();
                this.alternates = null;
            }

            if (this.spreadLegSymbols != null) {
                this.spreadLegSymbols.clear();
                this.spreadLegSymbols = null;
            }
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getQueryString() {
            return queryString;
        }

        public void setQueryString(String queryString) {
            this.queryString = queryString;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public String getStatusErrorMessage() {
            return statusErrorMessage;
        }

        public void setStatusErrorMessage(String statusErrorMessage) {
            this.statusErrorMessage = statusErrorMessage;
        }

        public boolean isRequestThroughBloomberg() {
            return requestThroughBloomberg;
        }

        public void setRequestThroughBloomberg(boolean requestThroughBloomberg) {
            this.requestThroughBloomberg = requestThroughBloomberg;
        }

        public boolean isUserResolvedSymbolConflict() {
            return userResolvedSymbolConflict;
        }

        public void setUserResolvedSymbolConflict(boolean userResolvedSymbolConflict) {
            this.userResolvedSymbolConflict = userResolvedSymbolConflict;
        }

        public ResolveSymbol getSymbol() {
            return symbol;
        }

        public void setSymbol(ResolveSymbol symbol) {
            this.symbol = symbol;
        }

        public ResolveOption getOption() {
            return option;
        }

        public void setOption(ResolveOption option) {
            this.option = option;
        }

        public int getExchange() {
            return exchange;
        }

        public void setExchange(int exchange) {
            this.exchange = exchange;
        }

        public String getExchangeCode() {
            return exchangeCode;
        }

        public void setExchangeCode(String exchangeCode) {
            this.exchangeCode = exchangeCode;
        }

        public String getExchangeDesc() {
            return exchangeDesc;
        }

        public void setExchangeDesc(String exchangeDesc) {
            this.exchangeDesc = exchangeDesc;
        }

        public String getExchangeTimeZone() {
            return exchangeTimeZone;
        }

        public void setExchangeTimeZone(String exchangeTimeZone) {
            this.exchangeTimeZone = exchangeTimeZone;
        }

        public String getRentazoPipe() {
            return rentazoPipe;
        }

        public void setRentazoPipe(String rentazoPipe) {
            this.rentazoPipe = rentazoPipe;
        }

        public String getIssuer() {
            return issuer;
        }

        public void setIssuer(String issuer) {
            this.issuer = issuer;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public String getCountryCodeAlpha2() {
            return countryCodeAlpha2;
        }

        public void setCountryCodeAlpha2(String countryCodeAlpha2) {
            this.countryCodeAlpha2 = countryCodeAlpha2;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public int getExtendedType() { return extendedType; }

        public void setExtendedType(int extendedType) {
            this.extendedType = extendedType;
        }

        public Long getExpirationDate() {
            return expirationDate;
        }

        public void setExpirationDate(Long expirationDate) {
            this.expirationDate = expirationDate;
        }

        public boolean isExpired() {
            return isExpired;
        }

        public void setExpired(boolean isExpired) {
            this.isExpired = isExpired;
        }

        public String getMaturityMonthYear() {
            return maturityMonthYear;
        }

        public void setMaturityMonthYear(String maturityMonthYear) {
            this.maturityMonthYear = maturityMonthYear;
        }

        public String getMaturityDay() {
            return maturityDay;
        }

        public void setMaturityDay(String maturityDay) {
            this.maturityDay = maturityDay;

        }

        public Integer getMaturityDayMonth() {
            return maturityDayMonth;
        }

        public void setMaturityDayMonth(Integer maturityDayMonth) {
            this.maturityDayMonth = maturityDayMonth;
        }

        public String getPrefSymbology() {
            return prefSymbology;
        }

        public void setPrefSymbology(String prefSymbology) {
            this.prefSymbology = prefSymbology;
        }

        public String getPrefSymbologySymbol() {
            return prefSymbologySymbol;
        }

        public void setPrefSymbologySymbol(String prefSymbologySymbol) {
            this.prefSymbologySymbol = prefSymbologySymbol;
        }

        public int getServerPriceBase() {
            return serverPriceBase;
        }

        public void setServerPriceBase(int serverPriceBase) {
            this.serverPriceBase = serverPriceBase;
        }

        public int getDisplayPriceBase() {
            return displayPriceBase;
        }

        public void setDisplayPriceBase(int displayPriceBase) {
            this.displayPriceBase = displayPriceBase;
        }

        public int getInstrumentType() {
            return instrumentType;
        }

        public void setInstrumentType(int instrumentType) {
            this.instrumentType = instrumentType;
        }

        public Double getTickIncrement() {
            return tickIncrement;
        }

        public void setTickIncrement(Double tickIncrement) {
            this.tickIncrement = tickIncrement;
        }

        public Double getTickValue() {
            return tickValue;
        }

        public void setTickValue(Double tickValue) {
            this.tickValue = tickValue;
        }


        public Integer getContractSize() {
            return contractSize;
        }

        public void setContractSize(Integer contractSize) {
            this.contractSize = contractSize;
        }

        public List<ResolveSymbolAltId> getAlternates() {
            return alternates;
        }

        public void setAlternates(List<ResolveSymbolAltId> alternates) {
            this.alternates = alternates;
        }

        public List<String> getSpreadLegSymbols() {
            return spreadLegSymbols;
        }

        public void setSpreadLegSymbols(List<String> spreadLegSymbols) {
            this.spreadLegSymbols = spreadLegSymbols;
        }
    }

    //===============================================================================
    // DTO Classes
    //===============================================================================

    static final class ExchangeConflictResults {
        /**
         * The trimmed query symbol, echoed back in the reply.
         */
        String inSymbol = null;
        /**
         * Stays 0 unless an exchange-list error or a resolve error was recorded; errorMessage then
         * holds the error's name.
         */
        int errorCode = 0;
        String errorMessage = null;
        /**
         * The exchange to use when it was settled without asking the user: known from the info or
         * a preference, the only exchange of the top region, or the result of a resolve.
         */
        ExchangeData useExchange = null;
        /**
         * Starts empty rather than null so exchangesReceived can addAll into it; the handler
         * replaces an empty list with null before serializing.
         */
        List<RegionExchanges> conflictRegionExchanges = new ArrayList<RegionExchanges>();

    }

    static final class ExchangeData {
        int exchangeId;
        String exchangeDescription;

        /**
         * Leaves the description null and the id 0 until the caller sets the id, as
         * needsConflictResolution does.
         */
        public ExchangeData() {}

        /**
         * Copies the id and description from the code, which must be non-null.
         */
        public ExchangeData(ExchangeCode exch) {
            this.exchangeId = exch.getExchangeCodeInt();
            this.exchangeDescription = exch.getExchangeDescription();
        }
    }

    static final class RegionExchanges {
        String regionName = null;
        /**
         * Zero-based position among the non-empty regions, set by sortAndGroupByConflictRegion
         * after removal.
         */
        int regionPriorityIndex = 0;
        List<ExchangeData> regionExchanges = new ArrayList<ExchangeData>();

        public RegionExchanges() {
        }

        public String getRegionName() {
            return regionName;
        }

        public void setRegionName(String regionName) {
            this.regionName = regionName;
        }

        public int getRegionPriorityIndex() {
            return regionPriorityIndex;
        }

        public void setRegionPriorityIndex(int regionPriorityIndex) {
            this.regionPriorityIndex = regionPriorityIndex;
        }

        public List<ExchangeData> getRegionExchanges() {
            return regionExchanges;
        }

        @Override
        public int hashCode() {
            // Only regionName feeds the hash, matching equals below.
            final int prime = 31;
            int result = 1;
            result = prime * result
                    + ((regionName == null) ? 0 : regionName.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            // Equality compares regionName only, so two objects with the same name but different
            // exchange lists are equal.
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (!(obj instanceof RegionExchanges))
                return false;
            RegionExchanges other = (RegionExchanges) obj;
            if (regionName == null) {
                if (other.regionName != null)
                    return false;
            } else if (!regionName.equals(other.regionName))
                return false;
            return true;
        }


    }
}
