/*
 * Browser-based view that loads the trader status web page, choosing the history route or the add
 * route from the action info. It turns off automatic ready handling and handles readiness itself
 * in setReady. On the first move to ready, it replays the remembered layout state and then sends
 * the entitlement info as a "trader-status-info" message. A private message bus API lets only that
 * message type be sent. It turns the info into JSON from its fields and then clears the tokens.
 * setState and getState keep the last real layout state so it survives a reload of the page.
 */
package com.rentazo.fa.view.traderstatus;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.html.HtmlMessageBusConstants;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.html.HtmlBaseToolBar;
import com.rentazo.fa.view.html.HtmlBaseView;
import com.rentazo.fa.view.html.HtmlBrowserManagerConfig;
import com.rentazo.fa.view.html.HtmlMessageBusAPI;
import com.rentazo.fa.view.html.HtmlMessageBusConnection;
import com.rentazo.fa.view.html.HtmlMessageBusObject;
import com.rentazo.html.service.RentazoHttpUtil;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

public class TraderStatusHtmlView extends HtmlBaseView implements TraderStatusConstants {
    /**
     * Boolean.getBoolean reads a JVM system property, so the toolbar appears only when that
     * property is set to "true".
     */
    private static final boolean USE_TOOLBAR = Boolean.getBoolean("traderStatusDialogUseToolbar");
    private static final ResourceHandler toolBarBundle = ResourceManager.getResourceHandler(TraderStatusToolBarBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    private TraderStatusHtmlFrame traderStatusFrame;
    private boolean isUsingModalDialog = true;
    private TraderStatusActionInfo info = null;
    /**
     * Last non-empty layout state other than the quoted factory-default value; null means nothing
     * is remembered.
     */
    private String lastLayoutState = null;
    private ViewCustomMessageBusAPI viewCustomMessageBusAPI;

    public TraderStatusHtmlView(TraderStatusHtmlFrame parent, boolean isUsingModalDialog, TraderStatusActionInfo info) {
        super(parent);
        traderStatusFrame = parent;
        this.isUsingModalDialog = isUsingModalDialog;
        this.info = info;

        viewCustomMessageBusAPI = new ViewCustomMessageBusAPI();

        HtmlBaseSupportedFeatures supported = new HtmlBaseSupportedFeatures();
        supported.setDisableAll(); //disable all and only enable those here that are to be used
        supported.setEnableNotifyShutdownBlocking(true);
        super.setSupportedFeatures(supported);
        // Indicate that we don't want to respond to ready message.
        // We will do our own setReady call when the html browser
        // has received us (when isReady() is true).
        super.setRespondToReadyMessage(false);
        HtmlBrowserManagerConfig bconfig = HtmlBrowserManagerConfig.getRentazoAppInstance();
        // A modal dialog gets no browser context menu; the non-modal frame keeps the default
        // configuration.
        if (isUsingModalDialog) {
            bconfig.setEnableBrowserContextMenu(false);
        }
        super.initialize(bconfig);
        messageBusConnection.setCustomMessageBusAPI(viewCustomMessageBusAPI);
    }

    @Override
    public String getViewURL() {
        // Expects info to be non-null; its history flag selects which route the page opens on.
        String appParms = (info.isViewHistory()) ? "/traderstatus/history" : "/traderstatus/add";
        return super.getDefaultViewURL("rentazo-html-misc", appParms);
    }

    @Override
    protected void initToolBar() {
        if (USE_TOOLBAR) {
            toolBar = new HtmlBaseToolBar(this);
            toolBar.setFloatable(false);
            toolBar.addResourceTools(toolBarBundle, TraderStatusToolBarBundle.TOOLBAR_ITEMS_KEY, false, true);
            initLockPanelCallback(toolBar);
        }
    }

    @Override
    public int getSystemMessageServiceType() {
        return 0;
    }

    @Override
    public void setReady(boolean isReadyNow, boolean finishPostReadyActions) {
        // The previous ready flag is read before the base call, so the sends happen only on a
        // change from not ready to ready. A second ready call with true sends nothing.
        boolean wasReady = super.isReady();
        super.setReady(isReadyNow, finishPostReadyActions);
        if (isReadyNow && !wasReady) {
            // The layout state is applied before the info is sent.
            sendLastLayoutState();
            sendTraderStatusInfoNow();
        }
    }

    @Override
    protected void onFinishLoadingFrame() {
        try {
            browserManager.requestFocusInWindow();
        } catch (Exception e) {
            debugPrint("onFinishLoadingFrame: error " + e.getMessage());
        }
    }

    private void sendTraderStatusInfoNow() {
        // Entitlements are filled into info before it is snapshotted for debug output and sent.
        TraderStatusUtil.initTraderStatusEntitlements(info);
        // the debug output is created before the tokens are populated so they are not printed
        String json = RentazoHttpUtil.objectToJsonString(info, true);
        info.populateTokens();
        // The JSON built above is printed only when this user feature is enabled.
        if (UserData.isFeatureEnabled(164)) {
            StringOut.println("trader-status-info: \n" + json);
        }
        // This message type is mapped to JSON by ViewCustomMessageBusAPI, which also clears the
        // tokens afterwards. Each call to this method therefore populates the tokens again.
        sendMessageToJavaScript("trader-status-info", info);
    }

    @Override
    public void reloadView() {
        // After disposal there is no browser to reload, so the call only logs.
        if (isDisposed()) {
            debugPrint("reloadView called when view was disposed");
            return;
        }
        reloadBrowser();
    }

    /**
     * Replays the remembered state once the page is ready; does nothing when none is remembered.
     */
    private void sendLastLayoutState() {
        if (lastLayoutState != null && !lastLayoutState.isEmpty()) {
            super.setState(lastLayoutState);
        }
    }

    /**
     * Remembers the last non-empty state that is not the quoted "factory-default" value. Once a
     * state is remembered, it is applied in place of the incoming one. The quoted
     * "factory-default" value forgets it, so the factory default is applied.
     */
    @Override
    public void setState(String state) {
        if ("\"factory-default\"".equalsIgnoreCase(state)) {
            lastLayoutState = null;
        } else if (state != null && !state.isEmpty()) {
            lastLayoutState = state;
        }
        // Example: with "A" remembered, an incoming empty or null state still applies "A". With
        // nothing remembered, an incoming null is passed to the base class unchanged.
        if (lastLayoutState != null && !lastLayoutState.isEmpty()) {
            super.setState(lastLayoutState);
        } else {
            super.setState(state);
        }
    }

    @Override
    public String getState() {
        // Each non-empty state read from the page, other than the factory default, is remembered,
        // so a later empty setState or a ready transition can restore it.
        String state = super.getState();
        if (state != null && !state.isEmpty() && !"\"factory-default\"".equalsIgnoreCase(state)) {
            lastLayoutState = state;
        }
        return state;
    }


    /**
     * Reads no message types and handles sending for only "trader-status-info".
     */
    private class ViewCustomMessageBusAPI implements HtmlMessageBusAPI, HtmlMessageBusConstants {

        private HtmlMessageBusConnection connection;

        @Override
        public void setMessageBusConnection(HtmlMessageBusConnection connection) {
            this.connection = connection;
        }

        @Override
        public boolean supportsReadMessageType(String messageType) {
            // No incoming message types are claimed, and handleReadMessage reports nothing
            // handled.
            return false;
        }

        @Override
        public boolean handleReadMessage(HtmlMessageBusObject messageObject) {
            return false;
        }

        @Override
        public boolean supportsSendMessageType(String messageType) {
            boolean supported = false;
            // The match ignores case, as the mapping check below does.
            if ("trader-status-info".equalsIgnoreCase(messageType)) {
                supported = true;
            }
            return supported;
        }

        @Override
        public String mapSendPayloadToJsonString(String messageType, Object payload) {

            // A missing type or payload yields null instead of JSON.
            if (messageType == null || messageType.isEmpty() || payload == null) {
                return null;
            }

            String payloadJSonString = null;
            try {

                // Any other type, or a payload of another class, leaves the result null.
                if ("trader-status-info".equalsIgnoreCase(messageType) && payload instanceof TraderStatusActionInfo) {
                    payloadJSonString = objectMapperToJsonString(payload, true);
                    //after the json string is created the tokens are no longer needed, safe to clear them
                    ((TraderStatusActionInfo)payload).clearTokens();
                }

            } catch (Exception ex) {
                debugPrintException("Error occurred while mapping payload to json string for message type: " + messageType, ex);
            }
            return payloadJSonString;
        }
    }

    /**
     * Creates a new mapper on each call. Fields are serialized directly, whatever their access
     * modifier, while getters are ignored, and null fields are left out. Returns an empty string
     * for a null object or when writing fails.
     */
    private static String objectMapperToJsonString(Object object, boolean pretty) {
        String jsonString = "";
        if (object != null) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
                mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                mapper.setDefaultPropertyInclusion(JsonInclude.Include.NON_NULL);
                if (pretty) {
                    jsonString = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(object);
                } else {
                    jsonString = mapper.writeValueAsString(object);
                }
            } catch (JsonProcessingException e) {
                StringOut.printException(e);
            }
        }
        return jsonString;
    }
}
