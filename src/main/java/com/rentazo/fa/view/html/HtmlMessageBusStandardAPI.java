/*
 * Bridges a Java HTML view and the JavaScript in its page over an HtmlMessageBusConnection, in
 * both directions. Outgoing sends check a supportedFeatures flag, resolve symbol data through
 * processSymbolPrivate, build a payload object and pass it to connection.sendMessageToJavaScript.
 * mapSendPayloadToJsonString turns each payload type into the JSON text for its message type.
 * Incoming messages go through handleReadMessage, which dispatches on the case-insensitive type to
 * private handlers. Those handlers forward to htmlView, post ServerMessage events, resize the view
 * or run a click trade. htmlView and supportedFeatures are fixed at construction, while connection
 * can be swapped later and is read at send time, so deferred callbacks use whichever connection is
 * current when they run.
 */
package com.rentazo.fa.view.html;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserAndDomain;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.html.DRObjectP72;
import com.rentazo.fa.data.html.HtmlMessageBusConstants;
import com.rentazo.fa.data.html.JsonUtil;
import com.rentazo.fa.data.html.PayloadOrder;
import com.rentazo.fa.data.html.PayloadTarget;
import com.rentazo.fa.data.html.Symbol;
import com.rentazo.fa.data.html.UserKeyGenerator;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.JSONErrorHandler;
import com.rentazo.fa.view.JSONErrorMessageObject;
import com.rentazo.fa.view.cfshtml.HtmlSizeAdaptor;
import com.rentazo.fa.view.util.ClickTradingHtmlUtil;
import com.rentazo.fa.view.util.HasSymbolData;
import com.rentazo.html.service.TargetSubscribeHttpProvider;
import com.rentazo.service.entitlements.RestEntitlementConstants;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.SwingUtilities;

/**
 * Handles shared logic for HtmlMessageBusXXXAPI classes
 * which send and read messages on the HtmlMessageBusConnection
 * to and from the JavaScript in the current view
 */
public class HtmlMessageBusStandardAPI implements HtmlMessageBusAPI, HtmlMessageBusConstants, RestEntitlementConstants {

    /**
     * Computed once from the view in the constructor; it decides whether a symbol with target goes
     * out as "cycle-target" or "set-target", and whether "cycle-target" counts as supported.
     */
    private boolean isRentazoApp;
    private boolean isIntegratedHtmlApp;
    protected HtmlBaseView htmlView;                        // the view which owns this connection adaptor
    protected HtmlMessageBusConnection connection;            // the message bus connection provided by this facade
    private String viewTitle;                                // cached title of the html view
    /**
     * Labelled with the view's unique window title and getClass().getSimpleName(), so a subclass's
     * log lines carry the subclass name rather than this class's name.
     */
    private HtmlDebugPrint debugLog;
    /**
     * Never null after construction, because the constructor substitutes a default instance; the
     * null checks in the send methods therefore always pass and only the feature flags decide.
     */
    protected final HtmlBaseView.HtmlBaseSupportedFeatures supportedFeatures;

    /**
     * Reads the title, features and app-kind flags from the view once, so later changes to those
     * on the view are not seen by this instance.
     */
    public HtmlMessageBusStandardAPI(HtmlBaseView htmlView, HtmlMessageBusConnection connection) {
        this.htmlView = htmlView;
        this.connection = connection;
        viewTitle = htmlView.getTitle();
        HtmlBaseView.HtmlBaseSupportedFeatures supported = htmlView.getSupportedFeatures();
        // The fallback's flag values are whatever HtmlBaseSupportedFeatures' no-arg constructor
        // sets; every feature check below then reads that object.
        if (supported == null) supported = new HtmlBaseView.HtmlBaseSupportedFeatures();
        supportedFeatures = supported;
        debugLog = new HtmlDebugPrint(htmlView.getUniqueWindowTitle(), this.getClass().getSimpleName());
        isRentazoApp = HtmlUtil.isRentazoAppView(htmlView);
        isIntegratedHtmlApp = HtmlUtil.isIntegratedHtmlAppView(htmlView);
    }

    public boolean isRentazoApp() {
        return isRentazoApp;
    }

    public boolean isIntegratedHtmlApp() {
        return isIntegratedHtmlApp;
    }

    @Override
    public void setMessageBusConnection(HtmlMessageBusConnection connection) {
        this.connection = connection;
    }

    /**
     * Null or empty state sends nothing, but a whitespace-only string is still sent.
     * mapSendPayloadToJsonString inserts the state without quoting, so it must already be JSON
     * text: {"a":1} becomes {"state":{"a":1}}.
     */
    public void setState(String state) {
        if (state != null && !state.isEmpty()) {
            this.connection.sendMessageToJavaScript("set-state", state);
        }
    }

    /**
     * Blocks the calling thread until the connection returns the JavaScript response, and returns
     * that response unchanged.
     */
    public String getState() {
        return this.connection.callJavaScriptAndGetResponseBlocking("get-state");
    }

    public void sendReload() {
        // With a null payload, mapSendPayloadToJsonString returns null, and "reload" has no
        // mapping branch there in any case.
        this.sendReload(null);
    }

    public void sendReload(String reloadData) {
        String messageType = "reload";
        this.connection.sendMessageToJavaScript(messageType, reloadData);
    }

    public void sendLocked(boolean locked) {
        // Lock and unlock carry no payload; only the message type differs.
        String messageType = locked ? "lock" : "unlock";
        this.connection.sendMessageToJavaScript(messageType, null);
    }

    public void sendCloseStreamsBlocking() {
        // Blocking call whose response is discarded; it only makes the caller wait for the page.
        this.connection.callJavaScriptAndGetResponseBlocking("close-streams");
    }

    public void sendShutDownBlocking() {
        // Blocking like close-streams; the response is ignored.
        this.connection.callJavaScriptAndGetResponseBlocking("shutdown");
    }

    /**
     * Blank or whitespace-only symbols are logged and dropped. The original string is passed on
     * and processSymbolPrivate trims it before use.
     */
    public void sendSymbol(String symbolStr, SymbolData optionalSymbolData) {
        String symbol = emptyToNull(symbolStr, true);
        if (symbol == null) {
            debugPrint("send symbol called with no symbol specified");
        } else {
            sendSymbolPrivate(symbolStr, optionalSymbolData);
        }
    }

    /**
     * Same blank-symbol guard as the string variant. Unlike sendSymbol, the cycle path also
     * applies the instrument-type and view checks in sendSymbolCycleEventPrivate.
     */
    public void sendSymbol(CycleEventManager.CycleWindowEvent event) {
        String symbol = emptyToNull(event.symbol(), true);
        if (symbol == null) {
            debugPrint("cycle symbol event called with no symbol specified");
        } else {
            sendSymbolCycleEventPrivate(event);
        }
    }

    public void sendSymbolWithTarget(CycleEventManager.CycleWindowEvent event) {
        // With cycle targets disabled nothing is sent and nothing is logged. Otherwise the symbol,
        // then the target, then its OEMessage are checked in turn, and the first missing one is
        // logged and stops the send.
        if (supportedFeatures != null && supportedFeatures.isEnableCycleTarget()) {
            String symbol = emptyToNull(event.symbol(), true);
            if (symbol == null) {
                debugPrint("cycle target event called with no symbol specified");
            } else {
                NTarget target = event.target();
                if (target == null) {
                    debugPrint("cycle target event called with no target specified");
                } else {
                    OEMessage targetMessage = target.getOEMessage();
                    if (targetMessage == null) {
                        debugPrint("cycle target event called with no target OEMessage");
                    } else {
                        sendTargetCycleEventPrivate(event, targetMessage);
                    }
                }
            }

        }
    }

    /**
     * Variant for callers that already hold the OEMessage; unlike the event variant, it passes the
     * trimmed symbol on.
     */
    public void sendSymbolWithTarget(String inSymbol, SymbolData symbolData, OEMessage targetMessage) {
        if (supportedFeatures != null && supportedFeatures.isEnableCycleTarget()) {
            String symbol = emptyToNull(inSymbol, true);
            if (symbol == null) {
                debugPrint("cycle target event called with no symbol specified");
            } else {
                if (targetMessage == null) {
                    debugPrint("cycle target event called with no target OEMessage");
                } else {
                    sendTargetCycleEventPrivate(symbol, symbolData, targetMessage);
                }
            }

        }
    }

    public void sendAccount(CycleEventManager.CycleWindowEvent event) {
        // Only the name, display name and number are filled. Jackson still writes the other public
        // int fields of AccountObject, so they go out as 0. Any exception is logged so the caller
        // is unaffected.
        if (supportedFeatures != null && supportedFeatures.isEnableCycleAccount()) {
            try {
                OEMessageAccount accountMessage = event.accountMessage();
                if (accountMessage == null) {
                    debugPrint("cycle account event called with no OEMessageAccount");
                } else {
                    AccountObject accountObj = new AccountObject();
                    accountObj.name = accountMessage.getAccountName();
                    accountObj.displayName = accountMessage.getDisplayName();
                    accountObj.number = accountMessage.getAccountNumber();
                    this.connection.sendMessageToJavaScript("set-account", accountObj);
                }
            } catch (Exception ex) {
                debugPrintException("error trying to cycle account to html", ex);
            }
        }
    }

    public void sendDestRecommendP72(CycleEventManager.CycleWindowEvent event) {
        // This method checks only the feature flag, while supportsSendMessageType also requires
        // CompanyBrand.isSAC() for "dest-recommend". Both the DR message and the event's symbol
        // and symbol data must be present.
        if (supportedFeatures != null && supportedFeatures.isEnableSendDestRecommendP72()) {
            try {
                OEMessage drMessage = event.drFullMessage();
                if (drMessage == null) {
                    debugPrint("cycle DestRecommend event called with no DR OEMessage");
                } else if (event.symbol() == null || event.symbolData() == null) {
                    debugPrint("cycle DestRecommend event called with no Symbol or SymbolData");
                } else {
                    DRObjectP72 drObject = new DRObjectP72();
                    // symbol() is known to be non-null here, so the trim cannot fail;
                    // getSymbolObject then builds the Symbol from the trimmed string and the
                    // event's symbol data.
                    String cycledSymbol = event.symbol().trim();
                    Symbol symbol = getSymbolObject(event.symbolData(), cycledSymbol);
                    drObject.setSymbol(symbol);
                    // The numeric field ids are passed as given. getLongAsInteger yields null for
                    // an absent field, so a missing value reaches DRObjectP72 as null rather than
                    // 0.
                    drObject.setSide(getLongAsInteger(drMessage, 26));
                    drObject.setSize(getLongAsInteger(drMessage, 22));
                    drObject.setAccountName(drMessage.getStringValue(24));
                    drObject.setOeUserName(drMessage.getStringValue(9));
                    drObject.setUrgency(drMessage.getStringValue(65242));
                    drObject.setDestinations(drMessage.getStringValue(241));
                    drObject.setAggrGroup(drMessage.getStringValue(611));
                    drObject.setRequestId(getLongAsInteger(drMessage, 1551));

                    // The payload is serialized later by mapSendPayloadToJsonString as
                    // {"destRecommend":{...}}.
                    this.connection.sendMessageToJavaScript("dest-recommend", drObject);
                }
            } catch (Exception ex) {
                debugPrintException("error trying to cycle account to html", ex);
            }
        }
    }

    public void sendSetIsDocking(boolean isDocking) {
        // Only sender here that tolerates a null connection; the others would throw if no
        // connection is set.
        if (this.connection != null) {
            this.connection.sendMessageToJavaScript("set-is-docking", isDocking);
        }
    }

    public void sendClickTradePreferences(SymbolData sd) {
        if (supportedFeatures != null && supportedFeatures.isEnableClickTrading()) {
            // getClickTradingPrefs fills the empty preferences object from sd, and the object is
            // then sent unwrapped as the whole JSON payload.
            ClickTradingHtmlUtil.ClickTradePreferences clickTradePrefs = new ClickTradingHtmlUtil.ClickTradePreferences();
            ClickTradingHtmlUtil.getClickTradingPrefs(sd, clickTradePrefs);
            this.connection.sendMessageToJavaScript("set-click-trade-preferences", clickTradePrefs);
        }
    }

    @Override
    public boolean supportsSendMessageType(String messageType) {

        // A null type is unsupported; the branches below compare case-insensitively and fall
        // through to a fixed set that needs no feature flag.
        if (messageType == null) {
            return false;
        } else if ("set-target".equalsIgnoreCase(messageType)) {
            return supportedFeatures.isEnableCycleTarget();
        } else if ("cycle-target".equalsIgnoreCase(messageType)) {
            // Matching is case-insensitive. "cycle-target" also needs a Rentazo app view, matching
            // sendTargetCycleEventPrivate, which sends it only then.
            return supportedFeatures.isEnableCycleTarget() && isRentazoApp;
        } else if ("set-account".equalsIgnoreCase(messageType)) {
            return supportedFeatures.isEnableCycleAccount();
        } else if ("dest-recommend".equalsIgnoreCase(messageType)) {
            // The dest-recommend sender checks only the flag, so this extra brand condition lives
            // here alone.
            return supportedFeatures.isEnableSendDestRecommendP72() && CompanyBrand.isSAC();
        } else if ("user-key".equalsIgnoreCase(messageType)) {
            return supportedFeatures.isEnableUserKey();
        } else if ("set-click-trade-preferences".equalsIgnoreCase(messageType)) {
            return supportedFeatures.isEnableClickTrading();
        } else {
            // The rest are always supported
            return "set-state".equalsIgnoreCase(messageType) ||
                    "set-symbol".equalsIgnoreCase(messageType) ||
                    "cycle-symbol".equalsIgnoreCase(messageType);
        }
    }

    @Override
    public String mapSendPayloadToJsonString(String messageType, Object payload) {
        String payloadJSonString = null;
        try {
            if (messageType == null || messageType.isEmpty() || payload == null) {
                // do nothing
            } else if ("set-state".equalsIgnoreCase(messageType)) {
                // The state string is inserted verbatim, so it must already be valid JSON.
                payloadJSonString = "{" + "\"state\":" + payload.toString() + "}";
            } else if ("set-symbol".equalsIgnoreCase(messageType) ||
                    "cycle-symbol".equalsIgnoreCase(messageType)) {
                if (payload instanceof Symbol) {
                    String jsonString = objectMapperToJsonString(payload);
                    payloadJSonString = "{" + "\"symbol\":" + jsonString + "}";
                } else if (payload instanceof String) {
                    // A String symbol payload is inserted as-is, so it must already be JSON text
                    // such as a quoted string or an object.
                    String jsonString = (String) payload;
                    payloadJSonString = "{" + "\"symbol\":" + jsonString + "}";
                }
            } else if ("set-target".equalsIgnoreCase(messageType)) {
                if (payload instanceof PayloadTarget) {
                    // Uses JsonUtil rather than ObjectMapper, and the result is not wrapped under
                    // a key.
                    payloadJSonString = JsonUtil.getJsonFromPayloadTarget((PayloadTarget) payload);
                }
            } else if ("cycle-target".equalsIgnoreCase(messageType)) {
                if (payload instanceof CycleSymbolTarget) {
                    // Sent unwrapped: the CycleSymbolTarget's public fields give
                    // {"symbol":{...},"target":{...}} directly.
                    payloadJSonString = objectMapperToJsonString(payload);
                }
            } else if ("set-account".equalsIgnoreCase(messageType) || "cycle-account".equalsIgnoreCase(messageType)) {
                // "cycle-account" gets the same {"account":{...}} shape as "set-account".
                if (payload instanceof AccountObject) {
                    String jsonString = objectMapperToJsonString(payload);
                    payloadJSonString = "{" + "\"account\":" + jsonString + "}";
                }
            } else if ("dest-recommend".equalsIgnoreCase(messageType)) {
                if (payload instanceof DRObjectP72) {
                    String jsonString = objectMapperToJsonString(payload);
                    payloadJSonString = "{" + "\"destRecommend\":" + jsonString + "}";
                }
            } else if ("user-key".equalsIgnoreCase(messageType)) {
                if (payload instanceof String) {
                    String jsonString = (String) payload;
                    // The key is wrapped in double quotes without escaping, so the key abc becomes
                    // the JSON text "abc".
                    payloadJSonString = "\"" + jsonString + "\"";
                }
            } else if ("set-click-trade-preferences".equalsIgnoreCase(messageType)) {
                if (payload instanceof ClickTradingHtmlUtil.ClickTradePreferences) {
                    payloadJSonString = objectMapperToJsonString(payload);
                }
            }
        } catch (Exception ex) {
            // The exception and message type are logged, and null is returned for this payload.
            debugPrintException("Error occurred while mapping payload to json string for message type: " + messageType, ex);
        }

        return payloadJSonString;
    }

    @Override
    public boolean supportsReadMessageType(String messageType) {
        // Only a fixed list of types is reported; matching is case-insensitive.
        if (messageType == null) {
            return false;
        } else {
            // all of the read messages are supported by default
            return "new-symbol".equalsIgnoreCase(messageType) ||
                    "ready".equalsIgnoreCase(messageType) ||
                    "close".equalsIgnoreCase(messageType) ||
                    "submit-msg".equalsIgnoreCase(messageType) ||
                    "error".equalsIgnoreCase(messageType) ||
                    "keep-alive-state".equalsIgnoreCase(messageType) ||
                    "update-order".equalsIgnoreCase(messageType) ||
                    "update-size".equalsIgnoreCase(messageType) ||
                    "invoke-click-trade".equalsIgnoreCase(messageType);
        }
    }

    @Override
    public boolean handleReadMessage(HtmlMessageBusObject messageObject) {
        // Returns true for every recognised type, even when the handler later drops a bad payload.
        // It returns false only for a null, empty or unknown type. messageObject itself must be
        // non-null.
        boolean handled = true;
        String messageType = messageObject.type;
        if (messageType == null || messageType.isEmpty()) {
            handled = false;
        } else if ("new-symbol".equalsIgnoreCase(messageType) || "cycle-symbol".equalsIgnoreCase(messageType)) {
            // Cycle on the symbol given in the payload
            handleCycleSymbolReceived(messageObject);

        } else if ("ready".equalsIgnoreCase(messageType)) {
            // pass the ready to the view for logic accordingly
            handleReadyReceived();

        } else if ("close".equalsIgnoreCase(messageType)) {
            // this is when the view has been closed but waiting on js to respond, tell view it can safely close
            handleCloseViewReceived();

        } else if ("submit-msg".equalsIgnoreCase(messageType)) {
            handleSystemMessageReceived(messageObject);

        } else if ("error".equalsIgnoreCase(messageType)) {
            handleSystemErrorReceived(messageObject);

        } else if ("keep-alive-state".equalsIgnoreCase(messageType)) {
            handleKeepAliveStateReceived(messageObject);

        } else if ("update-size".equalsIgnoreCase(messageType)) {
            handleUpdateSizeReceived(messageObject);

        } else if ("update-order".equalsIgnoreCase(messageType)) {
            handleUpdateOrderReceived(messageObject);

        } else if ("invoke-click-trade".equalsIgnoreCase(messageType)) {
            handleClickTradeInvoked(messageObject);

        } else {
            // unsupported message type, do nothing
            handled = false;
        }

        return handled;
    }

    private void handleCloseViewReceived() {
        debugPrint("close view received");
        // The view does the actual closing; no reply is sent to JavaScript.
        htmlView.closeView();
    }

    private void handleReadyReceived() {
        // The order matters: the docking state is sent first, then the optional "ready" echo and
        // user key, and the view's own ready handler runs last, after those messages have been
        // handed to the connection.
        debugPrint("\"ready\" received.");
        // Requires the view to have a parent frame; a null frame would throw here before anything
        // else is sent.
        sendSetIsDocking(htmlView.getHtmlParentFrame().isDocked());

        if (htmlView.isRespondToReadyMessage()) {
            //tell js we received it
            this.connection.sendMessageToJavaScript("ready", null);
        }

        if (supportedFeatures != null && supportedFeatures.isEnableUserKey()) {
            // The key is derived from the master user's user name and domain. A null key is only
            // logged and no "user-key" message is sent.
            UserAndDomain userDomain = UserData.getMasterUser().getUserAndDomain();
            String username = userDomain.getUser();
            String domain = userDomain.getDomain();
            String userKey = UserKeyGenerator.generateUserKey(username, domain);
            if (userKey != null) {
                this.connection.sendMessageToJavaScript("user-key", userKey);
            } else {
                debugPrint("Unable to create user key");
            }
        }

        // Pass the ready message on
        htmlView.handleReadyReceived();

    }

    private void handleCycleSymbolReceived(HtmlMessageBusObject messageObject) {
        // The payload must be a non-blank String. It is parsed into a Symbol and rebuilt as a pipe
        // string, so the view receives the normalised form, and only a non-empty rebuilt string
        // reaches the view.
        Object messagePayload = messageObject.payload;

        // We expect the payload to be a string.  If it is not, then print an error and return
        if (!(messagePayload instanceof String)) {
            debugPrint("cycle symbol message received a payload that was not a string");
            return;
        }

        String stringPayload = (String) messagePayload;
        stringPayload = emptyToNull(stringPayload, true);
        if (stringPayload == null) {
            debugPrint("cycle symbol message received an empty payload");
            return;
        }

        debugPrint("cycle symbol message received: " + stringPayload);
        Symbol symbol = mapPipeSymbolToSymbolObject(stringPayload);
        String pipeSymbol = mapSymbolObjectToPipeSymbol(symbol);
        if (pipeSymbol != null && !pipeSymbol.isEmpty()) {
            htmlView.handleCycleSymbolToJava(pipeSymbol);
        }
    }

    private void handleSystemMessageReceived(HtmlMessageBusObject messageObject) {
        // Non-string or blank payloads are logged and ignored.
        Object messagePayload = messageObject.payload;

        // We expect the payload to be a string.  If it is not, then print an error and return
        if (!(messagePayload instanceof String)) {
            debugPrint("system message received a payload that was not a string");
            return;
        }

        String stringPayload = (String) messagePayload;
        stringPayload = emptyToNull(stringPayload, true);
        if (stringPayload == null) {
            debugPrint("system message received an empty payload");
            return;
        }
        debugPrint("system message received: " + stringPayload);

        // Uses the five-argument overload with service type 0 and severity 30, showing a dialog
        // but not only-for-all, rather than the view's own service type.
        postSystemServiceMessage(0, 30, stringPayload, true, false);

    }

    private void handleSystemErrorReceived(HtmlMessageBusObject messageObject) {
        Object messagePayload = messageObject.payload;
        debugPrint("system error message received: " + messagePayload);

        // JSONErrorHandler converts the raw payload. error.severity must be non-null, because
        // toLowerCase is called on it directly.
        JSONErrorMessageObject error = new JSONErrorHandler().jsSymbolErrorObjeToError(messagePayload);

        int severityCode = 0;
        boolean show = false;
        boolean showAll = false;

        // Case-insensitive: "high" maps to 30 shown, "critical" to 40 shown to all, and any other
        // value to 50 hidden. The text is message plus ": " plus code, so "Timeout" with code "E1"
        // gives "Timeout: E1".
        switch (error.severity.toLowerCase()) {
            case "high":
                severityCode = 30;
                show = true;
                showAll = false;
                break;
            case "critical":
                severityCode = 40;
                show = true;
                showAll = true;
                break;
            default:
                severityCode = 50;
                show = false;
                showAll = false;
                break;
        }

        postSystemServiceMessage(severityCode, error.message + ": " + error.code, show, showAll);
    }

    /**
     * Public fields let Jackson fill it, and jsonStringToObject ignores unknown properties, so
     * JavaScript may send extra fields.
     */
    private static class PayloadUpdateSize {
        public int width;
        public int height;
    }

    /**
     * Only a positive width and height are applied. With a buffer of (10, 20), the margin is 10
     * and the header 30, so a 400x300 page becomes 410 wide and 300+10+30=340 high, plus any title
     * bar heights.
     */
    private void handleUpdateSizeReceived(HtmlMessageBusObject messageObject) {
        String messagePayload = messageObject.payloadAsString;
        debugPrint("update size received: " + messagePayload);

        PayloadUpdateSize updateSize = (PayloadUpdateSize) jsonStringToObject(messagePayload, PayloadUpdateSize.class);
        if (updateSize != null && updateSize.width > 0 && updateSize.height > 0) {
            //get a standard buffer around the size
            Dimension buffer = HtmlSizeAdaptor.getSizeBuffer();

            int tempMargin = buffer.width;
            int tempHeader = tempMargin + buffer.height;

            // Title bars are matched by exact class-name string, so each matching component in the
            // docking window adds its current height to the header.
            if (htmlView.getHtmlParentFrame().getDockingWindow() != null) {
                Component[] components = htmlView.getHtmlParentFrame().getDockingWindow().getComponents();
                for (Component comp : components) {
                    if (comp.getClass().getName().equals("net.infonode.docking.internal.ViewTitleBar")) {
                        tempHeader += comp.getHeight();
                    }
                }
            }

            Dimension size = new Dimension();
            size.width = updateSize.width + tempMargin;
            size.height = updateSize.height + tempMargin + tempHeader;
            // The resize runs later on the Swing event thread; deriveSizeForHD adjusts the
            // computed size first.
            SwingUtilities.invokeLater(() -> htmlView.updateViewSize(HtmlSizeAdaptor.deriveSizeForHD(size)));
        }
    }

    private void handleUpdateOrderReceived(HtmlMessageBusObject messageObject) {
        // Disabled order actions drop the message silently, and a null payload returns without
        // logging.
        if (supportedFeatures != null && supportedFeatures.isEnableOrderUpdateActions()) {
            String messagePayload = messageObject.payloadAsString;
            debugPrint("update order received: payload - " + messagePayload);
            if (messagePayload == null) {
                return;
            }

            try {
                // The payload is parsed to a PayloadOrder, converted to an OEMessage, and its
                // symbol turned into a pipe string. Any failure in these steps is logged and
                // nothing reaches the view.
                PayloadOrder payloadOrder = JsonUtil.getPayloadOrderFromJson(messagePayload);

                OEMessage orderMessage = JsonUtil.getOEMessageFromPayloadOrder(payloadOrder);

                String pipeSymbol = JsonUtil.getPipedStringFromSymbol(payloadOrder.getSymbol());
                debugPrint("update order received: pipe symbol - " + pipeSymbol);

                // The view is called later on the Swing event thread, with values computed on the
                // receiving thread.
                SwingUtilities.invokeLater(() -> htmlView.handleCycleUpdateOrderToJava(pipeSymbol, orderMessage));
            } catch (Exception ex) {
                debugPrintException("Error when receiving update order payload: update-order", ex);
            }
        }
    }

    private void handleClickTradeInvoked(HtmlMessageBusObject messageObject) {
        // Symbol data comes from the view only if it implements HasSymbolData. With data present
        // the trade runs at once on the current thread; otherwise the payload's symbol is resolved
        // first and the trade runs when that data arrives.
        if (supportedFeatures != null && supportedFeatures.isEnableClickTrading()) {
            SymbolData sd = null;
            if (htmlView instanceof HasSymbolData) {
                sd = ((HasSymbolData) htmlView).getSymbolData();
            }

            String messagePayload = messageObject.payloadAsString;
            // The raw payload is written to StringOut before parsing.
            StringOut.println(messagePayload);
            if (messagePayload != null) {

                final ClickTradingHtmlUtil.ClickTradeInvokeData clickTradeData = (ClickTradingHtmlUtil.ClickTradeInvokeData) this.jsonStringToObject(messagePayload, ClickTradingHtmlUtil.ClickTradeInvokeData.class);
                if (clickTradeData != null) {
                    if (sd != null) {
                        try {
                            ClickTradingHtmlUtil.performHtmlClickTrade(htmlView.getParentILFrame(), clickTradeData, sd);
                        } catch (Exception e) {
                            debugPrintException("Error invoking click trade", e);
                        }
                    } else {
                        // sd is null on this path, so processSymbolPrivate always registers a
                        // portfolio listener, and the trade runs later on the event thread.
                        // clickTradeData.symbol must be non-null, because processSymbolPrivate
                        // trims it.
                        processSymbolPrivate(clickTradeData.symbol, sd, new RequestCompleteListener<SymbolData>() {
                            @Override
                            public void handleRequestComplete(SymbolData newSymbolData, int ccode) {
                                // A null result means no trade, and nothing is logged.
                                if (newSymbolData == null) {
                                    return;
                                }

                                try {
                                    ClickTradingHtmlUtil.performHtmlClickTrade(htmlView.getParentILFrame(), clickTradeData, newSymbolData);
                                } catch (Exception e) {
                                    debugPrintException("Error invoking click trade", e);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    private void handleKeepAliveStateReceived(HtmlMessageBusObject messageObject) {
        // String payloads go to the view unchanged; anything else is logged with its raw text.
        Object messagePayload = messageObject.payload;
        if (messagePayload instanceof String){
            htmlView.handleKeepAliveStateReceived((String)messagePayload);
        } else {
            debugPrint("unhandled keep alive message received: " + messageObject.payloadAsString);
        }

    }

    private void postSystemServiceMessage(int severity, String error, boolean show, boolean showAll) {
        // The service type comes from the view, unlike the submit-msg path, which passes 0
        // explicitly.
        int serviceId = htmlView.getSystemMessageServiceType();
        postSystemServiceMessage(serviceId, severity, error, show, showAll);
    }

    private void postSystemServiceMessage(int serviceType, int severity, String error, boolean show, boolean showAll) {
        // A fresh Object serves as the event source. The value 8 is passed as given, and
        // serviceType is narrowed to short.
        ServerMessageEvent event = new ServerMessageEvent(new Object(), 8, (short) serviceType, severity, error);

        event.setShowDialog(show);
        event.setShowDialogOnlyForAll(showAll);

        // Delivered to whatever is registered for "ServerMessage" in EventRegistry.
        EventRegistry.postEvent("ServerMessage", event);
    }


    /**
     * Calls the listener with code 0 in one of two ways. If sd is already complete, the call is
     * synchronous on the caller's thread. Otherwise a one-shot listener is registered on the
     * master portfolio and the callback runs later on the Swing thread. cycledSymbol must be
     * non-null because it is trimmed first.
     */
    private void processSymbolPrivate(String cycledSymbol, SymbolData sd, RequestCompleteListener<SymbolData> listener) {
        //Provide a cleaned up version of the string when sending to html
        cycledSymbol = cycledSymbol.trim();

        // make sure the portfolio repository is populated with the symbol
        final SymbologyInfo symbologyInfo = new SymbologyInfo(cycledSymbol);
        // A non-null but incomplete sd takes the listener path as well, and a fresh request is
        // started for the symbol.
        if (sd != null && sd.isRequestComplete()) {
            listener.handleRequestComplete(sd, 0);
        } else {
            //hook up the listener and add it to get the request going
            UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, new NSymbolChangedListener() {
                @Override
                public int getChangeTypeMask() {
                    // The mask value is returned as given; symbolChanged below reacts only to the
                    // same event type.
                    return 1;
                }

                @Override
                public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
                    // Other event types are ignored, and the listener stays registered until a
                    // matching event arrives.
                    if (event.isEventType(1)) {
                        final SymbolData sd = event.getSymbolData();
                        //need to unregister the listener on the pd so that it does not keep getting messages
                        UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                // If the event carries no symbol data, the callback is skipped and
                                // the caller's listener never runs.
                                if (sd != null)
                                    listener.handleRequestComplete(sd, 0);
                            }
                        });
                    }
                }
            });
        }
    }

    private void sendSymbolPrivate(String inSymbol, SymbolData optionalSymbolData) {
        // After resolution it builds the Symbol and sends "set-symbol" with no instrument-type or
        // view permission checks, unlike the cycle-event path.
        processSymbolPrivate(inSymbol, optionalSymbolData, new RequestCompleteListener<SymbolData>() {
            @Override
            public void handleRequestComplete(SymbolData sd, int ccode) {
                String cycledSymbol = null;
                if (inSymbol != null)
                    cycledSymbol = inSymbol.trim();

                Symbol symbolObject = getSymbolObject(sd, cycledSymbol);
                if (symbolObject != null) {
                    connection.sendMessageToJavaScript("set-symbol", symbolObject);
                }
            }
        });
    }

    private void sendSymbolCycleEventPrivate(CycleEventManager.CycleWindowEvent event) {
        String eventSymbol = event.symbol();
        SymbolData eventSD = event.symbolData();
        // Same resolution as sendSymbolPrivate, with two added gates. The instrument type must be
        // enabled, with isAnyInstrumentType short-circuiting the per-type test, and the view must
        // allow cycling this symbol data.
        processSymbolPrivate(eventSymbol, eventSD, new RequestCompleteListener<SymbolData>() {
            @Override
            public void handleRequestComplete(SymbolData sd, int ccode) {
                String cycledSymbol = null;
                if (event.symbol() != null)
                    cycledSymbol = event.symbol().trim();

                //Ok are we allowed send the symbol?
                boolean instTypeEnabled = supportedFeatures.isAnyInstrumentType() || sd != null && supportedFeatures.isInstrumentTypeEnabled(sd.getInstrumentType());
                if (instTypeEnabled) {
                    Symbol symbolObject = getSymbolObject(sd, cycledSymbol);
                    if (htmlView != null) {
                        // A refusal from the view stops the send; the view is asked only after the
                        // Symbol has been built.
                        boolean allow = htmlView.allowCyclingSymbolToHtml(sd);
                        if (!allow) return;
                    }

                    if (symbolObject != null) {
                        connection.sendMessageToJavaScript("set-symbol", symbolObject);
                    }

                }
            }
        });
    }

    private void sendTargetCycleEventPrivate(CycleEventManager.CycleWindowEvent event, OEMessage target) {
        String eventSymbol = event.symbol();
        SymbolData eventSD = event.symbolData();
        // Delegates with the event's raw symbol; the string variant trims it inside the callback.
        sendTargetCycleEventPrivate(eventSymbol, eventSD, target);
    }

    /**
     * Checks run in order: instrument type, then the symbol allowed by the view, then the target
     * allowed by the view. Failing any of them sends nothing. Rentazo app views get "cycle-target"
     * with a TargetRecord. Others get "set-target" with a PayloadTarget carrying the symbol.
     */
    private void sendTargetCycleEventPrivate(final String eventSymbol, final SymbolData eventSD, final OEMessage target) {
        // pipeString is computed up front only so the log lines can name the symbol, including the
        // one in the catch block.
        processSymbolPrivate(eventSymbol, eventSD, new RequestCompleteListener<SymbolData>() {
            @Override
            public void handleRequestComplete(SymbolData sd, int ccode) {

                String cycledSymbol = null;
                if (eventSymbol != null)
                    cycledSymbol = eventSymbol.trim();

                Symbol symbolObject = getSymbolObject(sd, cycledSymbol);
                String pipeString = mapSymbolObjectToPipeSymbol(symbolObject);
                try {
                    //Ok are we allowed send the symbol?
                    boolean instTypeEnabled = supportedFeatures.isAnyInstrumentType() || sd != null && supportedFeatures.isInstrumentTypeEnabled(sd.getInstrumentType());
                    if (!instTypeEnabled) return;
                    boolean allow = htmlView.allowCyclingSymbolToHtml(sd);
                    if (!allow) return;
                    allow = htmlView.allowCyclingTargetToHtml(target);
                    if (allow) {
                        if (isRentazoApp) {
                            // The target OEMessage is wrapped in a TargetRecord, which
                            // mapSendPayloadToJsonString serializes with Jackson together with the
                            // symbol.
                            TargetSubscribeHttpProvider.TargetRecord targetRecord = new TargetSubscribeHttpProvider.TargetRecord(target);
                            CycleSymbolTarget payload = new CycleSymbolTarget();
                            payload.symbol = symbolObject;
                            payload.target = targetRecord;

                            debugPrint("cycle symbol with target to html: Symbol: " + pipeString);
                            connection.sendMessageToJavaScript("cycle-target", payload);
                        } else {
                            // JsonUtil builds the target payload from the OEMessage, and the
                            // symbol is attached before sending.
                            PayloadTarget targetPayload = JsonUtil.getPayloadTargetFromOEMessage(target);
                            targetPayload.setSymbol(symbolObject);
                            debugPrint("cycle symbol with target to html: Symbol: " + pipeString);
                            connection.sendMessageToJavaScript("set-target", targetPayload);
                        }
                    }
                } catch (Exception ex) {
                    debugPrintException("error trying to cycle symbol with target to html: Symbol: " + pipeString, ex);
                }
            }
        });
    }

    /**
     * Returns null when the field is absent. intValue keeps only the low 32 bits, so 4294967301
     * (2^32+5) becomes 5.
     */
    private static Integer getLongAsInteger(OEMessage message, int fieldId) {
        Integer value = null;
        Long valueL = message.getLongValue(fieldId);
        if (valueL != null) value = valueL.intValue();
        return value;
    }

    private Symbol mapPipeSymbolToSymbolObject(String pipeSymbolPayload) {
        // SymbologyInfo parses the pipe string into symbology, name and optional exchange; the
        // type field is left unset here. Any parse exception is logged and null is returned.
        Symbol symbolObject = new Symbol();
        try {
            final SymbologyInfo info = new SymbologyInfo(pipeSymbolPayload);
            symbolObject.setSymbology(info.getIdType());
            symbolObject.setName(info.getSymbologySymbolString());
            String exch = info.getExchangeCode();
            if (!Strings.isNullOrEmpty(exch)) {
                symbolObject.setExchange(exch);
            }

        } catch (Exception ex) {
            debugPrintException("Error mapping pipe symbol payload to symbol object", ex);
            symbolObject = null;
        }

        return symbolObject;
    }

    private String mapSymbolObjectToPipeSymbol(Symbol symbol) {
        // Serialization back to the pipe form is left to JsonUtil.
        return JsonUtil.getPipedStringFromSymbol(symbol);
    }

    private Symbol getSymbolObject(SymbolData sd, String cycleSymbolString) {
        // Without symbol data, the cycled string alone is parsed. With data, a Symbol is built
        // from sd's alternate IDs and the portfolio's default symbology. Both branches below then
        // get the same extended fields.
        if (sd == null) {

            return mapPipeSymbolToSymbolObject(cycleSymbolString);

        } else {

            //Get the default symbology for this user
            String prefSymbology = null;
            String prefSymbol = null;
            // With no portfolio there is no preferred symbology, so the symbology chosen below is
            // always "T".
            if (UserData.getMasterUser().getPortfolio() != null) {
                prefSymbology = emptyToNull(UserData.getMasterUser().getPortfolio().getDefaultSymbology(), true);
                if (prefSymbology != null) {
                    prefSymbol = emptyToNull(sd.getAlternateID(prefSymbology), true);
                    // A "T" default with no T alternate ID falls back to the Rentazo symbol,
                    // whatever the instrument.
                    if (prefSymbol == null && "T".equals(prefSymbology)) {
                        prefSymbol = emptyToNull(sd.getRentazoSymbol(), true);
                    }
                }
            }


            //Now lets get all the current exchange and symbology values from the SymbolData
            int exchange = sd.getExchangeInt();
            String bloomberg = emptyToNull(sd.getAlternateID("BLT"), true);
            String ric = emptyToNull(sd.getAlternateID("R"), true);
            String ticker = emptyToNull(sd.getAlternateID("T"), true);

            //the subscribed symbol string
            String subscribedStr = emptyToNull(sd.getSubscribedSymbolString(), true);

            // for LME, LME spread and option symbols, use the Rentazo symbol
            if (ticker == null && (sd.isLMESpread() || sd.isLME() || sd.isAnyOption())) {
                // The fallback is taken as returned, without emptyToNull, so an empty string can
                // end up as the ticker.
                ticker = sd.getRentazoSymbol();
            }

            Symbol symbol = null;

            //Now check Symbol data for an error
            if (sd.getErrorCode() == 0) {

                //Test the vals, and if you have to, change the preferred symbology sent to HTML
                symbol = new Symbol();
                symbol.setSymbology((prefSymbol != null) ? prefSymbology : "T");
                symbol.setName((prefSymbol != null) ? prefSymbol : ticker);
                symbol.setType("new-symbol");
                try {
                    symbol.setExchange(Integer.toString(exchange));
                } catch (Exception ex) {
                    debugPrintException("", ex);
                }

            } else {
                //Use whatever was given to us by the UI

                symbol = mapPipeSymbolToSymbolObject(cycleSymbolString);
                if (!Strings.isNullOrEmpty(prefSymbol) && !Strings.isNullOrEmpty(prefSymbology)) {
                    symbol.setSymbology(prefSymbology);
                    symbol.setName(prefSymbol);
                }

                String exchStr = symbol.getExchange();
                if (Strings.isNullOrEmpty(exchStr) && exchange > 0) {
                    try {
                        symbol.setExchange(Integer.toString(exchange));
                    } catch (Exception ex) {
                        debugPrintException("", ex);
                    }
                }

            }

            // set the additional values
            symbol.setType("new-symbol");
            symbol.setBloomberg(bloomberg);
            symbol.setTicker(ticker);
            symbol.setRic(ric);
            symbol.setPrefSymbology(prefSymbology);
            symbol.setPrefSymbologySymbol(prefSymbol);
            symbol.setSubscribedSymbolString(subscribedStr);

            return symbol;

        }
    }

    /**
     * Get a symbol payload object, including exchange details and extended symbologies, from a symbol data
     */
    public static Symbol getSymbolObjectExtended(SymbolData sd) {
        // Returns null for null data and also for data with a non-zero error code, since there is
        // no fallback parse here. It adds exchange name and MIC and the "S" alternate ID, but no
        // subscribed symbol string.
        if (sd == null) {
            return null;
        } else {

            //Get the default symbology for this user
            String prefSymbology = null;
            String prefSymbol = null;
            if (UserData.getMasterUser().getPortfolio() != null) {
                prefSymbology = emptyToNull(UserData.getMasterUser().getPortfolio().getDefaultSymbology(), true);
                if (prefSymbology != null) {
                    prefSymbol = emptyToNull(sd.getAlternateID(prefSymbology), true);
                }
            }


            //Now lets get all the current exchange and symbology values from the SymbolData
            int exchangeId = sd.getExchangeInt();
            // The lookup may find nothing, and the exchange name and MIC are then left unset.
            ExchangeCode exchangeCode = ExchangeCode.findExchangeCode(exchangeId);
            String bloomberg = emptyToNull(sd.getAlternateID("BLT"), true);
            String ric = emptyToNull(sd.getAlternateID("R"), true);
            String ticker = emptyToNull(sd.getAlternateID("T"), true);
            String sedol = emptyToNull(sd.getAlternateID("S"), true);

            // for LME, LME spread and option symbols, use the Rentazo symbol
            if (ticker == null) {
                if (sd.isLMESpread() || sd.isLME() || sd.isAnyOption()) {
                    ticker = sd.getRentazoSymbol();
                }
                //use ticker as user symbol
                if (ticker != null) {
                    // The ticker becomes the preferred symbol only when the default is "T" and no
                    // preferred ID was found. With a "T" alternate ID present, the preferred
                    // symbol already came from that same ID.
                    if ("T".equals(prefSymbology) && prefSymbol == null) {
                        prefSymbol = ticker;
                    }
                }

            }

            Symbol symbol = null;

            //Now check Symbol data for an error
            if (sd.getErrorCode() == 0) {

                //Test the vals, and if you have to, change the preferred symbology sent to HTML
                symbol = new Symbol();
                symbol.setSymbology((prefSymbol != null) ? prefSymbology : "T");
                symbol.setName((prefSymbol != null) ? prefSymbol : ticker);
                symbol.setType("new-symbol");
                try {
                    symbol.setExchange(Integer.toString(exchangeId));
                } catch (Exception ex) {
                    // Static method, so it logs through the static helper instead of the instance
                    // debugLog.
                    debugPrintExceptionStatic("", ex);
                }

                //exchange details
                if (exchangeCode != null) {
                    symbol.setExchangeCode(emptyToNull(exchangeCode.getExchangeName(), true));
                    symbol.setExchangeMIC(emptyToNull(exchangeCode.getMicCode(), true));
                }
                symbol.setType("new-symbol");
                //extended symbologies
                symbol.setBloomberg(bloomberg);
                symbol.setTicker(ticker);
                symbol.setRic(ric);
                symbol.setSedol(sedol);
                symbol.setPrefSymbology(prefSymbology);
                symbol.setPrefSymbologySymbol(prefSymbol);
            }

            return symbol;

        }
    }


    /**
     * Public fields so Jackson writes every one of them; sendAccount fills only the first three.
     */
    private static class AccountObject {
        public String name;
        public String displayName;
        public int number;
        public int infoField;
        public int type;
        public int miscFlags;
    }

    /**
     * Pairs the Symbol with a TargetRecord for "cycle-target"; it is serialized whole, with no
     * wrapper key.
     */
    private static class CycleSymbolTarget {
        public Symbol symbol;
        public TargetSubscribeHttpProvider.TargetRecord target;
    }

    /**
     * A new ObjectMapper is made per call. Null input returns "", and a JsonProcessingException
     * prints its stack trace and also returns "".
     */
    protected static String objectMapperToJsonString(Object object) {
        String jsonString = "";
        if (object != null) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                jsonString = mapper.writeValueAsString(object);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }
        return jsonString;
    }

    /**
     * Only String input is parsed; anything else returns null. Unknown JSON properties are
     * ignored, so extra fields from JavaScript do not fail the parse. Parse errors are logged and
     * null is returned, so callers must null-check before use.
     */
    protected Object jsonStringToObject(Object jsonObject, Class clazz) {
        Object messageObject = null;

        if (jsonObject != null && jsonObject instanceof String) {
            String jsonString = (String) jsonObject;
            try {
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                messageObject = mapper.readValue(jsonString, clazz);
            } catch (Exception ex) {
                String err = "Error mapping json " + jsonString + " to class: " + clazz.getSimpleName();
                debugPrintException(err, ex);
            }
        }

        return messageObject;
    }

    /**
     * With trim set, "  AAPL " gives "AAPL" and "   " gives null. Without trim, only an exactly
     * empty string becomes null.
     */
    private static String emptyToNull(String str, boolean trim) {
        if (str != null && trim) {
            str = str.trim();
        }
        if (str != null && str.isEmpty()) {
            str = null;
        }
        return str;
    }

    protected void debugPrint(String text) {
        // All instance logging goes through debugLog, tagged with the window title and class name
        // given at construction.
        debugLog.print(text);
    }

    protected void debugPrint(String text, int minLevel) {
        // Passes minLevel straight to debugLog, which decides whether to print.
        debugLog.print(text, minLevel);
    }

    protected void debugPrintException(String text, Exception ex) {
        debugLog.printException(text, ex);
    }

    /**
     * Used from static code, where no debugLog exists; the prefix is always this class's name,
     * even when called from a subclass context.
     */
    private static void debugPrintExceptionStatic(String text, Exception ex) {
        StringOut.println(HtmlMessageBusStandardAPI.class.getSimpleName() + " - " + text);
        StringOut.printException(ex);
    }

}
