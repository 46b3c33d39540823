/*
 * Hosts the news web application in an embedded browser view and ties it to a news stream
 * provider, a search panel, saved layouts and symbol cycling between linked windows. The
 * constructor configures the base view, attaches a custom message bus API and queues the first
 * search on the Swing event thread. When the page first becomes ready, setReady pushes the stream
 * UUID and the local preferences to JavaScript. Preferences are pushed again when they change or a
 * layout finishes loading, but only while the view is ready. getStateForLayout falls back to the
 * last non-empty browser state.
 */
package com.rentazo.fa.view.news.html;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.html.HtmlMessageBusConstants;
import com.rentazo.fa.data.news.NewsListData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.news.CycleNewsHeadlineEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.html.HtmlBaseBrowserException;
import com.rentazo.fa.view.html.HtmlBaseToolBar;
import com.rentazo.fa.view.html.HtmlBaseView;
import com.rentazo.fa.view.html.HtmlBrowserManagerConfig;
import com.rentazo.fa.view.html.HtmlMessageBusAPI;
import com.rentazo.fa.view.html.HtmlMessageBusConnection;
import com.rentazo.fa.view.html.HtmlMessageBusObject;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Font;
import java.awt.event.KeyEvent;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

public class NewsHtmlView extends HtmlBaseView {

    /**
     * Supplies the "newsToolBar" entries that initToolBar turns into toolbar tools.
     */
    private static final ResourceHandler newsHtmlBundle = ResourceManager.getResourceHandler(NewsHtmlBundle.class.getName(),
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * True only when the JVM system property useNewsStreamDataTestMode is "true", ignoring case;
     * the constructor then opens the stream provider in test mode.
     */
    private static final boolean IS_STREAM_TEST_MODE = Boolean.getBoolean("useNewsStreamDataTestMode");
    /**
     * Passed to getDefaultViewURL and returned by getApplicationName.
     */
    private static final String APPLICATION_NAME = "rentazo-news";
    private static final String APPLICATION_URL_PARAMETER = "";
    /**
     * Keys searched by handleResponseReceivedError: a top-level error field first, then message
     * inside responseStatus.
     */
    private static final String ERROR_KEY = "error";
    private static final String RESPONSE_STATUS_KEY = "responseStatus";
    private static final String MESSAGE_KEY = "message";

    // custom messageBus messages
    private static final String STREAM_UUID = "stream-uuid";
    /**
     * Message types sent to the page; supportsSendMessageType matches them ignoring case, and
     * mapSendPayloadToJsonString picks the serialization by type.
     */
    private static final String SET_LOCAL_PREFERENCES = "set-local-preferences";

    /**
     * Appended to the layout name to form the settings key of the symbol restored by
     * loadLayoutNow.
     */
    private static final String SYMBOL_LID = "symbol";

    private NewsHtmlFrame parentFrame;
    private NewsHtmlSearchView searchView;
    /**
     * Replaced wholesale by setPreferences; the constructor seeds this first instance with the
     * theme font.
     */
    private NewsHtmlPrefs prefs = new NewsHtmlPrefs();
    private Font currentFont = LAFSettings.getThemeFont();
    /**
     * True from the start of loadLayoutNow until the event thread runs the reset queued in its
     * finally block.
     */
    private boolean loadingLayout = false;

    // last non-empty state, used when the browser returns none
    private String lastKnownState = null;
    /**
     * One instance shared by the constructor, finishLoadLayout and setReady, so the connection and
     * the sends use the same API object.
     */
    private NewsHtmlCustomMessageBusAPI customMessageBusAPI = new NewsHtmlCustomMessageBusAPI();
    private NewsHtmlStreamHttpProvider newsStreamProvider;

    public NewsHtmlView(NewsHtmlFrame newsHtmlFrame) {
    	super(newsHtmlFrame);
        this.parentFrame = newsHtmlFrame;
        this.newsStreamProvider = new NewsHtmlStreamHttpProvider();
        this.searchView = new NewsHtmlSearchView(this);
        this.prefs.setCurrentFont(currentFont);

        // Every feature is disabled except shutdown-blocking notification, and the automatic reply
        // to the ready message is turned off, before initialize runs.
        HtmlBaseView.HtmlBaseSupportedFeatures supported = new HtmlBaseView.HtmlBaseSupportedFeatures();
        supported.setDisableAll();
        supported.setEnableNotifyShutdownBlocking(true);
        super.setSupportedFeatures(supported);
        super.setRespondToReadyMessage(false);
        HtmlBrowserManagerConfig bconfig = HtmlBrowserManagerConfig.getRentazoAppInstance();
        super.initialize(bconfig);
        // The custom API is attached only after initialize, when messageBusConnection is used.
        this.messageBusConnection.setCustomMessageBusAPI(customMessageBusAPI);
        setCurrentFont(prefs.getCurrentFont());
        
        if(IS_STREAM_TEST_MODE)
            newsStreamProvider.openStreamTestMode();
                
        // Queued rather than called directly, so the first search runs after construction
        // completes, on the event thread.
        SwingUtilities.invokeLater(this::triggerSearchAction);
        
        EventRegistry.addListener("CycleHeadline", new CycleNewsHeadlineListener(this));
    }

    public NewsHtmlSearchView getSearchPanel() {
        return searchView;
    }

    public NewsHtmlPrefs getPreferences() {
        return this.prefs;
    }

    /**
     * Copies the headline limit, calendar and font into the search panel and view, then sends the
     * preferences to the page; the send is skipped while the view is not ready.
     */
    public void setPreferences(NewsHtmlPrefs prefs) {
        this.prefs = prefs;
        this.searchView.setMaxNumberHeadlines(prefs.getMaxNumberHeadlines());
        this.searchView.setNewsDateCalendar(prefs.getNewsDateCalendar());
        this.setCurrentFont(prefs.getCurrentFont());
        sendPreferences(this.prefs);

    }

    @Override
    public void dispose() {
    	// Both references are null-checked, so dispose does not fail on a missing provider or
    	// panel.
    	if (newsStreamProvider != null)
    		newsStreamProvider.dispose();
    	
    	if (searchView != null)
    		searchView.dispose();
    	
    	EventRegistry.removeListener("CycleHeadline", this);
    }

    @Override
    public String getViewURL() {
        return super.getDefaultViewURL(APPLICATION_NAME, APPLICATION_URL_PARAMETER);
    }

	@Override
	public String getApplicationName() {
		return APPLICATION_NAME;
	}

	@Override
	public int getSystemMessageServiceType() {
		return 0;
	}

	@Override
	public void reloadView() {
	}    

    /**
     * Subscription is delegated entirely to the stream provider; the view holds no headline state
     * itself.
     */
    void doSearch(NewsListData newsListData) {
        newsStreamProvider.subscribeNews(newsListData);
    }

    void doClear(NewsListData newsListData) {
        newsStreamProvider.unsubscribeAndClearNews(newsListData);
    }

    void triggerSearchAction() {
        searchView.triggerSearchAction();
    }

    /**
     * A null font is ignored and the current one kept; otherwise the font is applied to the
     * browser view and to the search panel.
     */
    void setCurrentFont(Font newFont) {
        if (newFont != null) {
            currentFont = newFont;
            changeFont(newFont);
            changeFontStatic(searchView, newFont);
        }
    }


    Font getCurrentFont() {
        return currentFont;
    }


    @Override
    public void onDocumentLoadedInMainFrame() {
        // The OE connection id is stored as decimal text under "oeconnectid" in the page's web
        // storage; any exception here is treated as a browser failure and the whole component is
        // replaced.
        try {
            // store the OE connection id in web storage
            Map<String, String> storageItems = new HashMap<>();
            String oeConnectID = Integer.toString(OEServerConnection.getConnectionID());
            storageItems.put("oeconnectid", oeConnectID);
            this.browserManager.setWebStorageItems(storageItems);

        } catch (Exception e) {
            debugPrint("onDocumentLoadedInMainFrame: error " + e.getMessage());
            debugPrint("onDocumentLoadedInMainFrame: Replacing entire component");
            handleCatastrophicBrowserFailure(e);
        }
    }

    protected void handleLockAction(boolean locked) {
        super.handleLockAction(locked);
    }

    boolean isLoadingLayout() {
        return loadingLayout;
    }

    /**
     * The work runs later on the event thread. A delayed layout is completed by the base class;
     * otherwise the custom API is reattached, the state is reset to the default and the lock state
     * is reapplied from the toolbar button.
     */
    public void finishLoadLayout() {
        SwingUtilities.invokeLater(() -> {
            if (super.hasDelayedLoadLayout()) {
                super.finishLoadLayout();
            } else {
                messageBusConnection.setCustomMessageBusAPI(customMessageBusAPI);
                // this is default state
                lastKnownState = "\"factory-default\"";
                handleLockAction(toolBar.getTradingLockedButton().isSelected());
            }

            // always send preferences, the layout does not carry them to the page
            sendPreferences(this.prefs);
        });
    }

    public void loadLayout(String name, SettingsData layout) {
    	super.loadLayout(name, layout);
    }

    
    /**
     * Restores the base state, then the preferences, applies them (which may send them to the
     * page), then the symbol stored under name + "symbol"; a missing key yields null, which
     * setSymbol ignores.
     */
    public void loadLayoutNow(String name, SettingsData layout) {
        loadingLayout = true;
        try {
        	super.loadLayoutNow(name, layout);        	
            prefs.loadLayout(name, layout);
            setPreferences(prefs);
            String symbol = layout.get(name + SYMBOL_LID, null);
            setSymbol(symbol);
        } finally {
            // Cleared through invokeLater, so events already queued during the load still see the
            // flag set, even when loading throws.
            SwingUtilities.invokeLater(() -> {
                loadingLayout = false;
            });
        }
    }

    public void saveLayout(String name, SettingsData layout) {
        // Until the frame is loaded nothing is written, so neither preferences nor browser state
        // are saved.
        if (!isFrameLoaded()) {
            return;
        }
        prefs.saveLayout(name, layout);
        super.saveLayout(name, layout);        
    }

    /**
     * Example: after a save returned state X, a later empty or null browser state returns X; with
     * no earlier state it returns "" rather than null.
     */
    @Override
    public String getStateForLayout() {        
        String state = super.getStateForLayout();
        if ( state != null && !state.isEmpty()) {
        	lastKnownState = state;
        } else if( lastKnownState != null && !lastKnownState.isEmpty() ) {
        	state = lastKnownState;
        }
        // never return a null state
        if ( state == null || state.isEmpty() ) {
            state = "";
        }
        return state;
    }

    
    public void handleGlobalSettingsChanged() {}

	@Override
	public void doKeyEvent(KeyEvent e) {
		searchView.doKeyEvent(e);		
	}
	
    /**
     * Linked value 0 sends nothing, 1 cycles every window through cycleAll, and any other value
     * cycles only that window number.
     */
    public void cycleSymbolOut(String symbol) {
        if (linkButton == null || !linkButton.isLinked())
            return;

        int linkedVal = linkButton.getLinkedValue();
        if (linkedVal == 0)
            return;

        if (linkedVal == 1)
            CycleEventManager.cycleAll(this, symbol);
        else
            CycleEventManager.cycle(this, symbol, linkedVal);
    }


    /**
     * Only basic cycle events are accepted; linked value 1 matches any window number, other values
     * must equal the event's window number, and events sent by this view are dropped so its own
     * cycle does not come back.
     */
    public void cycleSymbolIn(String inSymbol, CycleEventManager.CycleWindowEvent cycleEvent) {
        if (linkButton == null || !linkButton.isLinked() || !cycleEvent.isBasicCycleType())
            return;

        int linkedVal = linkButton.getLinkedValue();
        if (linkedVal == 0)
            return;

        boolean matches = (linkedVal == 1) || linkedVal == cycleEvent.windowNum().intValue();

        if (!matches)
            return;

        if (cycleEvent.getSource() != this)
            setSymbol(inSymbol);

    }
	
	@Override
    public void setSymbol(String inSymbol) {
        // Null or empty symbols are ignored. Otherwise the symbol is resolved through a snapshot,
        // and the search panel gets the resolved Rentazo symbol.
        if (inSymbol == null || inSymbol.isEmpty())
            return;

        SymbologyInfo info = new SymbologyInfo(inSymbol);

        // The snapshot resolves the symbol, and its callback passes the resolved Rentazo symbol to
        // the search panel.
        subscribeSymbolDataSnapshot(info, (sd, ccode) -> searchView.setSymbol(sd.getRentazoSymbol()));
	}
	@Override
	public void subscribeSymbolDataSnapshot(SymbologyInfo info, RequestCompleteListener<SymbolData> listener) {
		// Wraps the caller's listener so the result and code are forwarded unchanged to it.
		super.subscribeSymbolDataSnapshot(info, (sd, ccode) -> listener.handleRequestComplete(sd, ccode));		
	}
	@Override
	public void setReady(boolean isReadyNow, boolean finishPostReadyActions) {
	    // Read before super.setReady changes it, so the UUID and preferences are sent only on a
	    // not-ready to ready transition, not on repeated ready calls.
	    boolean wasReady = this.isReady();
		super.setReady(isReadyNow, finishPostReadyActions);
		if (isReadyNow && !wasReady) {
           	customMessageBusAPI.sendStreamUuid(newsStreamProvider.getUuidEncoded());
		   	sendPreferences(prefs);		     
		}
	}

	/**
	 * Sends made while not ready are dropped; setReady sends the current preferences once the page
	 * becomes ready.
	 */
	private void sendPreferences(NewsHtmlPrefs prefs) {
		if(isReady())
			customMessageBusAPI.sendLocalPreferences(prefs);
	}
	
	
    /**
     * Hands each headline cycle event's news data to the stream provider, if one exists.
     */
    private class CycleNewsHeadlineListener extends EREventListener {

        CycleNewsHeadlineListener(Object object) {
            super(object);
        }

        public void doEvent(EventObject e) {
            // The cast assumes only CycleNewsHeadlineEvent arrives on the "CycleHeadline"
            // registration; any other event type throws ClassCastException.
            doEvent((CycleNewsHeadlineEvent) e);
        }

        public void doEvent(CycleNewsHeadlineEvent e) {
            if (newsStreamProvider != null)
                newsStreamProvider.cycleNewsStory(e.getNewsData());
        }

    }
    
    
    /**
     * Handles only outgoing messages: the two custom send types are accepted and every read
     * message type is refused.
     */
    private class NewsHtmlCustomMessageBusAPI implements HtmlMessageBusAPI, HtmlMessageBusConstants {
        private HtmlMessageBusConnection connection;
        @Override
        public void setMessageBusConnection(HtmlMessageBusConnection connection) {
            this.connection = connection;
        }

        public void sendStreamUuid(String uuidEncoded) {
            if (isReady())
                sendMessageToJavaScript(STREAM_UUID, "\"streamUuid\":\"" + uuidEncoded + "\"");         
        }
        
        public void sendLocalPreferences(NewsHtmlPrefs prefs) {
            NewsHtmlPrefsJson prefsJson = new NewsHtmlPrefsJson(prefs);
            // When the theme font is forced, the JSON copy has useLocalFont set to false, while
            // the stored preferences keep their value.
            if (LAFSettings.isAlwaysUseThemeFont())
                prefsJson.useLocalFont = false;

            sendMessageToJavaScript(SET_LOCAL_PREFERENCES, prefsJson);
        }

        @Override
        public boolean supportsSendMessageType(String messageType) {
            return STREAM_UUID.equalsIgnoreCase(messageType) || SET_LOCAL_PREFERENCES.equalsIgnoreCase(messageType);
        }
        
        @Override
        public String mapSendPayloadToJsonString(String messageType, Object payload) {
            // A preferences payload is serialized from its fields; a payload of another class or a
            // mapping failure returns null. Any other type is wrapped in braces, so
            // "streamUuid":"abc" becomes {"streamUuid":"abc"}.
            if( SET_LOCAL_PREFERENCES.equalsIgnoreCase(messageType)) {
                String payloadJSonString = null;
                try {
                    if( payload instanceof NewsHtmlPrefsJson ) {
                        payloadJSonString = mapObjectToJsonString(payload);
                    }
                } catch (Exception ex) {
                    debugPrintException("Error occurred while mapping payload to json string for message type: " + messageType, ex);
                }
                
                return payloadJSonString;
            } else {
                // STREAM_UUID payload is a json fragment without braces
                return "{" + payload.toString() + "}";
            }
        }

        @Override
        public boolean supportsReadMessageType(String messageType) {
            // not supported
            return false;
        }
        
        @Override
        public boolean handleReadMessage(HtmlMessageBusObject messageObject) {
            // not supported
            return false;
        }            
    }

    /**
     * Posts the error message of a failed response as a system message.
     * JSON bodies are searched for an "error" field or a "responseStatus.message" field, otherwise the whole
     * body is used; plain text bodies are posted as they are.
     * @param responseStartedErrorCode
     *              The error code of the response.
     * @param dataReceivedMimeType
     *              The mime type of the received data.
     * @param dataReceivedBytes
     *              The received data, may be null.
     * @return true if the error was handled here.
     */

    @Override
    public boolean handleResponseReceivedError(int responseStartedErrorCode, String dataReceivedMimeType, byte[] dataReceivedBytes) {
        boolean handled = false;
        String errorMessage = null;
        if (dataReceivedBytes != null && dataReceivedBytes.length > 0) {
            try  {
                JsonNode errorMessageNode = null;
                if ("application/json".equals(dataReceivedMimeType)) {
                    // Decoded with the platform default charset.
                    String jsonString = new String(dataReceivedBytes);
                    ObjectMapper objectMapper = new ObjectMapper();
                    JsonNode jsonTree = objectMapper.readTree(jsonString);
                    errorMessageNode = jsonTree.get(ERROR_KEY);
                    // Falls back to responseStatus.message when no top-level error field exists.
                    if (errorMessageNode == null) {
                        JsonNode responseStatusNode = jsonTree.get(RESPONSE_STATUS_KEY);
                        if (responseStatusNode != null)
                            errorMessageNode = responseStatusNode.get(MESSAGE_KEY);
                    } 
                    if( errorMessageNode != null ) {
                        errorMessage = errorMessageNode.asText();
                        handled = true;
                    }
                    else errorMessage = jsonString;
                } else if ("application/text".equals(dataReceivedMimeType) || "text/plain".equals(dataReceivedMimeType))
                    errorMessage = new String(dataReceivedBytes);
                // Any non-null message, JSON or plain text, is posted and marks the response
                // handled; other mime types and empty bodies return false.
                if (errorMessage != null) {
                    handled = true;
                    parentFrame.postSystemMessage(getSystemMessageServiceType(), 30, errorMessage, false, false);
                }
            } catch (Exception ex) {
                // A JSON parse failure is logged and the method returns false, so the caller
                // handles the error.
                debugPrintException(ex);
            }
        }

        return handled;
    }

    @Override
    public void initToolBar() {
        // Creates the link button that cycleSymbolOut and cycleSymbolIn read; until it exists,
        // both return early.
        toolBar = new HtmlBaseToolBar(this);
        toolBar.setFloatable(false);
        toolBar.addResourceTools(newsHtmlBundle, "newsToolBar", false, true);
        linkButton = new LinkButton(this);
        linkButton.setName("link.bmticket");
        initLockPanelCallback(toolBar);
        toolBar.add(linkButton, true);
    }

    @Override
    public void notifyBrowserException(HtmlBaseBrowserException browserException) {
        // Any reported browser exception replaces the whole component, as the load failure in
        // onDocumentLoadedInMainFrame does.
        debugPrint("notifyBrowserException: Replacing entire component");
        handleCatastrophicBrowserFailure(browserException.getException());
    }

    /**
     * Only fields of any visibility are written and getters are ignored; a null object gives "".
     */
    private String mapObjectToJsonString(Object object) throws JsonProcessingException {

        String jsonString = "";
        if (object != null) {
            ObjectMapper mapper = new ObjectMapper();
            mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
            mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            jsonString = mapper.writeValueAsString(object);
        }

        return jsonString;
    }

    @SuppressWarnings("unused")
    private final <T> T mapJsonStringToObject(String jsonString, Class<T> objectClazz) {
        T object = null;
        if (jsonString != null && !jsonString.isEmpty()) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
                mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                object = mapper.readValue(jsonString, objectClazz);
            } catch (Exception ex) {
                debugPrintException("Error mapping JSon String to class: " + objectClazz.getSimpleName() + " JSon: " + jsonString, ex);
            }
        }

        return object;
    }

}
