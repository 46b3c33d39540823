/*
 * Embeds a browser page in a Swing view and connects it to Java in both directions. Going out, a
 * private message-bus API sends the page two message types. The first is the endpoint URLs
 * resolved from entitlements, sent once each time the view turns ready. The second is a
 * toolbar-toggle signal; no message types are read back. Coming in, the DVDataBridge is handed to
 * the base class as a window property. The page calls it to subscribe, unsubscribe and send
 * messages by id through the DVDataMultiplexer singleton, and the bridge calls global JavaScript
 * functions on the page's window to relay updates and disconnects. Disposing the view disposes the
 * bridge first, which unsubscribes every id still active.
 */
package com.rentazo.fa.view.pms.dvadapter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.html.HtmlMessageBusConstants;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.html.HtmlBaseToolBar;
import com.rentazo.fa.view.html.HtmlMessageBusAPI;
import com.rentazo.fa.view.html.HtmlMessageBusConnection;
import com.rentazo.fa.view.html.HtmlMessageBusObject;
import com.rentazo.fa.view.html.HtmlUtil;
import com.rentazo.fa.view.html.integrated.IntegratedHtmlView;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.html.service.RentazoHttpUtil;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.js.JsAccessible;
import com.teamdev.jxbrowser.js.JsObject;

import java.awt.Font;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

/**
 * HTML-based DV Adapter view for portfolio/DV adapter endpoint handling.
 */
public class DVAdapterHtmlView extends IntegratedHtmlView {

    /**
     * Used by getViewURL to check for a URL config redirect and, if one exists, to build the
     * default URL for this application.
     */
    private static final String URL_APPLICATION_NAME = "dv-adapter";
    /**
     * Appended to the layout name in both loadLayout and saveLayout, so "main" is read and written
     * as "main.dvAdapter"; changing it on one side only would lose the saved font.
     */
    private static final String PREFIX_LID = ".dvAdapter";

    /**
     * Message type names are matched ignoring case in both supportsSendMessageType and
     * mapSendPayloadToJsonString, so they must stay in step.
     */
    private static final String ENDPOINT_TPP_URLS = "endpoint-tpp-urls";

    private static final String TOGGLE_TOOLBAR = "toggle-toolbar";


    /**
     * Shared static mapper, used only to read the "id" field out of subscription JSON.
     */
    private static final ObjectMapper BRIDGE_MAPPER = new ObjectMapper();
    /**
     * One bridge per view: the same instance is published to the page and disposed in dispose.
     */
    private DVDataBridge dvDataBridge = new DVDataBridge();

    private DVAdapterHtmlFrame parentFrame = null;

    private Font currentFont = null;

    private CustomMessageBusAPI customMessageBusAPI = new CustomMessageBusAPI();
    /**
     * Constructor - creates HTML view with parent frame.
     *
     * @param parent The HTML frame this view is associated with (may be null)
     */
    public DVAdapterHtmlView(DVAdapterHtmlFrame  parent) {
        super(parent);
        this.parentFrame = parent;
        this.currentFont = LAFSettings.getThemeFont();
        // Registers the send-only API so the inherited connection can ask which outgoing message
        // types are supported and how to serialize them.
        messageBusConnection.setCustomMessageBusAPI(customMessageBusAPI);


    }

    /**
     * {@inheritDoc}
     * Cleanup when view is disposed (closed).
     */
    @Override
    public void dispose() {

        // When the view is already disposed, the bridge is not disposed again; the bridge's own
        // compareAndSet also makes a second dispose a no-op.
        if (!isDisposed()) {
            if (dvDataBridge != null) dvDataBridge.dispose();
        }

        super.dispose();
    }

    /**
     * Update the current state to a new state.
     * <p>
     * This method sets the current state of the view.
     * If the state is null or empty, then it won't do anything.
     *
     * @param updatedState The new state to update to.
     */
    public void setUpdatedState(String updatedState) {
        // A null or empty value leaves the current state as it is.
        if (updatedState != null && !updatedState.isEmpty()) {
            this.setState(updatedState);
        }
    }

    /**
     * {@inheritDoc}
     * Sends initial TPP info when view becomes ready.
     */
    @Override
    public void setReady(boolean isReadyNow, boolean finishPostReadyActions) {

        // Ready is read before super changes it, so the endpoint info goes out only on a
        // false-to-true change: false then true sends, true then true does not, and true, false,
        // true sends again.
        boolean wasReady = super.isReady();
        super.setReady(isReadyNow, finishPostReadyActions);

        if (isReadyNow && !wasReady) {
            customMessageBusAPI.sendTPPInfo();
        }

    }

    @Override
    public String getWindowName() {
        return "DV Adapter";
    }

    @Override
    public String getViewURL() {
        if (hasUrlConfigRedirect(URL_APPLICATION_NAME)) {
            return getDefaultViewURL(URL_APPLICATION_NAME, null);
        }
        return super.getViewURL();

    }

    /**
     * Returns true, after logging the caller's method name, when the view is already disposed;
     * otherwise returns false.
     */
    private boolean checkDisposed(String methodName) {
        if (this.isDisposed()) {
            debugPrint(methodName + " called when view was disposed");
            return true;
        }

        return false;
    }

    @Override
    protected void initToolBar() {
        this.toolBar = new HtmlBaseToolBar(this);
        toolBar.setFloatable(false);
        // The tools come from the bundle's DV_TOOLBAR_ITEMS list, so adding a tool means adding
        // both its name to that list and its keyed entries in the bundle.
        toolBar.addResourceTools(ResourceManager.getResourceHandler(DVAdapterToolBarBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier()), DVAdapterToolBarBundle.DV_TOOLBAR_ITEMS);

        linkButton = new LinkButton(this);
        linkButton.setName("link.button");
        toolBar.add(linkButton, true);

        // add move callback
        this.initLockPanelCallback(toolBar);
    }

    @Override
    public void setFont(Font inFont) {

        // Super runs first so the toolbar re-reads the view's new font rather than the old one.
        super.setFont(inFont);

        // update application tool bar
        ToolBar tb = getToolBar();
        if (tb != null) {
            tb.updateFont();
        }
    }

    @Override
    public void loadLayout(String name, SettingsData layout) {
        // The suffix is added before the font is read and before super runs, so both use the same
        // key saveLayout writes.
        name += PREFIX_LID;
        // Falls back to the theme font when the layout has no font under this name.
        Font font = layout.getFont(name, LAFSettings.getThemeFont());
        this.setFont(font);

        super.loadLayout(name, layout);
    }

    @Override
    public void loadLayoutNow(String name, SettingsData layout) {

        super.loadLayoutNow(name, layout);
    }

    @Override
    protected void finishLoadLayout() {
        // Deferred to the Swing event thread; the delayed-layout check runs at that later time, so
        // if nothing is pending by then the base finish step is skipped.
        SwingUtilities.invokeLater(() -> {
            if (this.hasDelayedLoadLayout()) {
                super.finishLoadLayout();
            }
        });
    }

    @Override
    public void saveLayout(String name, SettingsData layout) {
        name += PREFIX_LID;

        super.saveLayout(name, layout);

        // Stored under the same suffixed name that loadLayout reads.
        layout.putFont(name, this.getFont());
    }

    @Override
    public void handleCycleSymbolToJava(String pipeSymbol) {
        super.handleCycleSymbolToJava(pipeSymbol);

    }

    /**
     * {@inheritDoc}
     * Delegated to parent frame.
     */
    @Override
    public void updateTitle() {
        // The parent may be null (the constructor allows it), in which case the title is not
        // updated.
        if (parentFrame != null)
            parentFrame.updateTitle();
    }

    @Override
    public int getSystemMessageServiceType() {
        return 0;
    }

    @Override
    protected void onFinishLoadingFrame() {
        super.onFinishLoadingFrame();
    }


    @Override
    public void handleGlobalSettingsChanged() {
        
    }

    /**
     * Overrides the base class method because we perform our own initialization in setReady when the view is fully ready.
     */
    @Override
    public void setInitialFocus() {
        // handled in setReady
    }

    public void sendPreferences() {

    }

    /**
     * Failures while sending are logged inside the API and not thrown to the caller.
     */
    public void sendToggleToolbar() {
        this.customMessageBusAPI.sendToggleToolbar();
    }

    /**
     * Send-only bridge to the page: it declares two outgoing message types, maps their payloads to
     * JSON, and reports every incoming type as unsupported.
     */
    private class CustomMessageBusAPI implements HtmlMessageBusAPI, HtmlMessageBusConstants {
        private HtmlMessageBusConnection connection;

        @Override
        public void setMessageBusConnection(HtmlMessageBusConnection connection) {

            this.connection = connection;
        }


        private void sendLocalPreferencess() {

        }


        private <T> T mapJsonStringToObject(String jsonString, Class<T> clazz) {
            return RentazoHttpUtil.jsonStringToObject(jsonString, clazz);
        }


        private String mapObjectToJsonString(Object object) {
            return RentazoHttpUtil.objectToJsonString(object, false);
        }

        public void sendTPPInfo() {
            // Resolving the info also tries to initialize the DVDataMultiplexer singleton, which
            // the bridge's subscribe, unsubscribe and send calls look up.
            DVAdapterTPPInfo info = DVAdapterUtil.getDvAdapterTppInfo();
            if (info != null) {
                try {
                    sendMessageToJavaScript(ENDPOINT_TPP_URLS, info);
                } catch (Exception ex) {
                    debugPrintException("Error: sending (" + ENDPOINT_TPP_URLS + ") message to DVAdapter", ex);
                }
            }
        }

        public void sendToggleToolbar() {
            try {
                // The payload passed here is not used for serialization;
                // mapSendPayloadToJsonString always returns "{}" for this type.
                sendMessageToJavaScript(TOGGLE_TOOLBAR, "{}");
            } catch (Exception ex) {
                debugPrintException("Error: sending (" + TOGGLE_TOOLBAR + ") message to DVAdapter", ex);
            }
        }

        @Override
        public boolean supportsSendMessageType(String messageType) {
            boolean supported = false;
            if (messageType != null) {
                // A null type is reported as unsupported; case is ignored, so "Toggle-Toolbar" is
                // accepted.
                supported = ENDPOINT_TPP_URLS.equalsIgnoreCase(messageType) || TOGGLE_TOOLBAR.equalsIgnoreCase(messageType);
            }
            return supported;
        }

        @Override
        public String mapSendPayloadToJsonString(String messageType, Object payload) {
            // Only a DVAdapterTPPInfo payload is serialized for the endpoint type; any other
            // payload, a mapping failure, or an unknown message type yields null.
            if (TOGGLE_TOOLBAR.equalsIgnoreCase(messageType)) {
                return "{}";
            }  else if (ENDPOINT_TPP_URLS.equalsIgnoreCase(messageType)) {
                String payloadJSonString = null;
                try {
                    if (payload instanceof DVAdapterTPPInfo) {
                        payloadJSonString = HtmlUtil.mapObjectToJsonStringDefault(payload);
                        debugPrint(payloadJSonString);
                    }
                } catch (Exception ex) {
                    debugPrintException("Error occurred while mapping payload to json string for message type: " + messageType, ex);
                }

                return payloadJSonString;
            }

            return null;

        }

        // No messages are read from JS
        @Override
        public boolean supportsReadMessageType(String messageType) {

            return false;
        }

        @Override
        public boolean handleReadMessage(HtmlMessageBusObject messageObject) {
            return false;
        }




    }

    @Override
    protected Map<String, Object> getAdditionalWindowProperties() {
        // A new map is built on each call, with the bridge under the key "DVDataBridge"; its
        // @JsAccessible methods are the calls the page can make through it.
        Map<String, Object> windowProperties = new HashMap<>();
        windowProperties.put("DVDataBridge", dvDataBridge);
        return windowProperties;
    }

    /**
     * Listener registered with the multiplexer for each subscription id. The JavaScript window,
     * the disposed flag and the active-id set are each built for concurrent access.
     */
    public class DVDataBridge implements com.rentazo.fa.view.pms.dvadapter.DVDataListener {
        private volatile JsObject window = null;
        private AtomicBoolean disposed = new AtomicBoolean(false);

        private final Set<String> activeUuids = ConcurrentHashMap.newKeySet();

        public void dispose() {
            // compareAndSet lets only the first call run the teardown, even if dispose is reached
            // more than once.
            if (disposed.compareAndSet(false, true)) {
                StringOut.println("DVDataBridge system dispose() called");

                // Loops over a copy so the set of ids is fixed while unsubscribeInternal removes
                // each one from the live set.
                Set<String> snapshot = new HashSet<>(activeUuids);
                for (String uuid : snapshot) {
                    unsubscribeInternal(uuid);
                }

                // The window is cleared only after every id has been unsubscribed.
                window = null;
            }
        }

        @JsAccessible
        public void subscribe(String subscription) {
            // After dispose, calls from the page are ignored.
            if (disposed.get()) {
                return;
            }

            if (subscription != null && !subscription.trim().isEmpty()) {

                // Fetches the page window before subscribing, so the first update can be
                // delivered.
                checkInitWindow();

                String uuid = null;
                try {
                    JsonNode node = BRIDGE_MAPPER.readTree(subscription);
                    // For example, {"id":"abc",...} yields "abc". A missing or null id, or
                    // malformed JSON, leaves uuid null, and nothing is subscribed.
                    uuid = node.path("id").asText(null);
                } catch (Exception e) {
                    StringOut.printException("DVDataBridge error parsing subscription JSON", e);
                }

                if (uuid != null && !uuid.trim().isEmpty()) {

                    // add returns false for an id already tracked; the subscription is still
                    // forwarded, so the multiplexer receives the new JSON for that id.
                    if (activeUuids.add(uuid)) {
                        StringOut.println("DVDataBridge subscribe for uuid: " + uuid);
                    } else {
                        StringOut.println("DVDataBridge subscribe \"updating\" for uuid: " + uuid);
                    }

                    DVDataMultiplexer dvDataMultiplexer = DVDataMultiplexer.getSingleton();
                    // Without an initialized multiplexer the id stays recorded as active, but
                    // nothing is subscribed.
                    if (dvDataMultiplexer != null) {
                        dvDataMultiplexer.subscribe(this, subscription);
                    }
                } else {
                    StringOut.println("DVDataBridge subscribe called with missing id in subscription JSON");
                }
            } else {
                StringOut.println("DVDataBridge subscribe called with null/empty subscription");
            }
        }

        @JsAccessible
        public void unsubscribe(String uuid) {
            if (disposed.get()) {
                return;
            }
            unsubscribeInternal(uuid);
        }

        private void unsubscribeInternal(String uuid) {
            // Only ids this bridge tracks are forwarded, so an unknown or repeated unsubscribe
            // does nothing.
            if (activeUuids.remove(uuid)) {
                StringOut.println("DVDataBridge unsubscribe called for uuid: " + uuid);
                DVDataMultiplexer dvDataMultiplexer = DVDataMultiplexer.getSingleton();
                if (dvDataMultiplexer != null) {
                    dvDataMultiplexer.unsubscribe(uuid, this);
                }
            }
        }

        @JsAccessible
        public void sendToServer(String uuid, String message) {
            if (disposed.get()) {
                return;
            }

            // The message must be non-blank; the uuid is not checked against the active set before
            // forwarding.
            if (uuid != null && message != null && !message.trim().isEmpty()) {
                DVDataMultiplexer dvDataMultiplexer = DVDataMultiplexer.getSingleton();
                if (dvDataMultiplexer != null) {
                    StringOut.println("DVDataBridge sendToServer called for uuid: " + uuid + ", message length: " + message.length());
                    dvDataMultiplexer.sendToServer(uuid, message);
                }
            } else {
                StringOut.println("DVDataBridge sendToServer called with null uuid or null/empty message");
            }
        }

        @Override
        public void notifyDVDataUpdate(String inUuid, String data) {
            if (disposed.get()) {
                return;
            }

            checkInitWindow();
            try {
                StringOut.println("DVDataBridge calling notifyDVDataUpdate for uuid: " + inUuid + ", data length: " + (data != null ? data.length() : 0));

                // A local copy of the volatile field keeps a concurrent dispose, which sets it to
                // null, from landing between the null check and the call.
                JsObject localWindow = window;

                if (localWindow != null) {
                    localWindow.call("notifyDVDataUpdate", inUuid, data);
                } else {
                    StringOut.println("DVDataBridge warning: window is still null, dropping data update for uuid: " + inUuid);
                }
            } catch (Exception ex) {
                StringOut.printException("DVDataBridge error calling js notifyDVDataUpdate", ex);
            }
        }

        @Override
        public void onDisconnected(String inUuid, String reason) {
            if (disposed.get()) {
                return;
            }

            checkInitWindow();
            try {
                StringOut.println("DVDataBridge calling notifyDVDataDisconnected reason: \"" + reason + "\"");

                JsObject localWindow = window;

                if (localWindow != null) {
                    localWindow.call("notifyDVDataDisconnected", inUuid, reason);
                } else {
                    StringOut.println("DVDataBridge warning: window is still null, dropping disconnect for uuid: " + inUuid);
                }
            } catch (Exception ex) {
                StringOut.printException("DVDataBridge error calling js notifyDVDataDisconnected", ex);
            }
        }

        /**
         * Lazily obtains the JS window reference as late as possible,
         * rather than on construction.
         */
        private void checkInitWindow() {
            // Double-checked locking: the volatile read skips the lock once the window is set, and
            // the check under the lock lets only one thread run the lookup.
            if (!disposed.get() && window == null) {
                synchronized (this) {
                    if (window == null) {

                        try {

                            if (DVAdapterHtmlView.this.browserManager != null) {
                                Frame browserFrame = DVAdapterHtmlView.this.browserManager.getBrowserFrame();
                                if (browserFrame != null) {
                                    // If the browser manager or frame is absent, or the lookup
                                    // throws, window stays null and the next call tries again.
                                    window = (JsObject) browserFrame.executeJavaScript("window");
                                }
                            }


                        } catch (Exception ex) {
                            StringOut.printException("DVDataBridge error calling js get window", ex);
                        }
                    }
                }
            }
        }
    }

}
