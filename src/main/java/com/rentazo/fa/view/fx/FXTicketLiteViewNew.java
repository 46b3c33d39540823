/*
 * Hosts an HTML currency-trading ticket inside a Swing frame and keeps the page and the Java side
 * in step over a message bus. The inner ViewCustomMessageBusAPI sends the page the ticket state,
 * the click mode, the target-plugin state and expand or collapse. It reads back size updates and
 * symbol changes from the page. Layout save and load keep the page's state JSON, the current
 * symbol and the expand, lock and plugin flags under keys that start with the layout name; when
 * there is no saved state, finishLoadLayout sends a factory default. An order target given to
 * setLoadFromTMTarget overrides the account and symbol once and is replayed on a one-second timer.
 * Subclasses supply the zoom slider listener, the frame size calculation and the zoom label text.
 */
package com.rentazo.fa.view.fx;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.html.HtmlMessageBusConstants;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.FXTicketBundle;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.JSONErrorMessageObject;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.cfshtml.HtmlSizeAdaptor;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.html.HtmlBaseBrowserException;
import com.rentazo.fa.view.html.HtmlBaseView;
import com.rentazo.fa.view.html.HtmlMessageBusAPI;
import com.rentazo.fa.view.html.HtmlMessageBusConnection;
import com.rentazo.fa.view.html.HtmlMessageBusObject;
import com.rentazo.fa.view.html.HtmlMessageBusStandardAPI;
import com.rentazo.html.service.TargetSubscribeHttpProvider;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must implement getSliderChangeListener, getFxSize and updateZoomMenuItemText;
 * initToolBar and handleSizeNeedSet depend on them.
 */
public abstract class FXTicketLiteViewNew extends HtmlBaseView implements HtmlMessageBusConstants {
	private static final long serialVersionUID = 1L;
	protected static final ResourceHandler fxTicketToolBarBundle = ResourceManager.getResourceHandler(FXTicketBundle.class.getName(),
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	private static final String APPLICATION_NAME = "fxticket";
	/**
	 * The precious-metals name and path are picked instead of the plain ones whenever
	 * parentFrame.isPreciousMetal() is true, both for the view URL and for the application name.
	 */
	private static final String APPLICATION_NAME_PRECIOUS_METALS = "preciousmetals";
	private static final String APPLICATION_URL_PARAMETER = "/";
	private static final String PRECIOUS_METALS_URL_PARAMETER = "/precious-metals";

	private static final String WIDTH_KEY = "width";
	private static final String HEIGHT_KEY = "height";

	/**
	 * These strings are sent as message types in their own right with a null payload, not as
	 * values inside a payload.
	 */
	private static final String EXPAND_KEY = "expand";
	private static final String COLLAPSE_KEY = "collapse";

	// JS to Java actions
	private static final String FX_NEW_SYMBOL = "new_symbol";

	// JS messages to HTML content
	private static final String FX_SET_TICKET_STATE = "set-fxticketstate";
	/**
	 * The payload for set-clicks, like set-fxticketstate, is an object body without its outer
	 * braces, which mapSendPayloadToJsonString adds; set-target-plugin-state instead carries a
	 * TargetPluginState object.
	 */
	private static final String FX_SET_CLICKS = "set-clicks";
	private static final String FX_SET_TARGET_PLUGIN_STATE = "set-target-plugin-state";
	
	private static final String FX_CURRENT_CURRENCY_PAIR = "current-currency-pair";


	// Persistent keys
	private static final String FX_TICKET_SIZE_LID = "fxTicketSize";
	/**
	 * Each persistent key is a suffix joined straight onto the layout name, so layout name "w"
	 * stores the state under "wfxticket-state".
	 */
	private static final String FX_TICKET_STATE_LID = "fxticket-state";
	private static final String FX_TICKET_LOCKED_LID = "fxticketLocked";
	private static final String FX_TICKET_SHOW_TARGET_PLUGIN = "fxTicketShowTargetPlugine";
	private static final String SYMBOL_OBJECT_LID = "symbolObject";

	private static String ERROR_KEY = "error";
	private static String RESPONSE_STATUS_KEY = "responseStatus";
	private static String MESSAGE_KEY = "message";

	// JSON Objects mapped from JS to java
	private static class JSONWidgetSizeObject {
		public int height;
		public int width;
	}

	/**
	 * A default ObjectMapper rejects properties that are not declared, so the extra fields let
	 * symbol payloads that carry them still parse; only type, name and exchange are copied out.
	 */
	private static class JSONSymbolObject {
		public String type;
		public String name;
		public String exchange;
		public String action;
		public String recipientId;
		public Object eventType;
		public JSONMessageObject message;
		public Object channelName;
	}

	private static class JSONMessageObject {
		public Object x;
		public Object y;
		public Object subscriptionId;
		public JSONErrorMessageObject error;
		public SymbolObject symbol;
		public SymbolObject oldSymbol;
	}

	/**
	 * The same shape is written to the layout under SYMBOL_OBJECT_LID, read back in loadLayoutNow,
	 * and sent as the symbol inside TMTargetOverride.
	 */
	private static class SymbolObject {
		public String type;
		public String name;
		public String exchange;
		public String action;
	}

	/**
	 * Sends Java-side ticket events to the page and handles the page messages named in
	 * supportsReadMessageType; every send goes through the outer view's sendMessageToJavaScript.
	 */
	private class ViewCustomMessageBusAPI implements HtmlMessageBusAPI, HtmlMessageBusConstants {

		private HtmlMessageBusConnection connection;

		@Override
		public void setMessageBusConnection(HtmlMessageBusConnection connection) {
			this.connection = connection;
		}

		/**
		 * Wraps a state JSON in a "fxticket-state" key and appends any overrides as a sibling key.
		 * Example: state {"a":1} with overrides gives "fxticket-state": {"a":1}, "overrideFields":
		 * {...}, which mapSendPayloadToJsonString then encloses in braces to form one object. A
		 * null state sends nothing.
		 */
		private void sendFxTicketState(String state, TMTargetOverride overrides, boolean honorOEDefaults) {
			if (state == null) {
				return;
			}
			try {
				JSONObject jsonObj = null;
				// The factory-default marker is a quoted JSON string literal, not an object; it is
				// replaced by {"factoryDefault":true} so the page still receives an object.
				if (state.equals("\"factory-default\"")) {
					jsonObj = new JSONObject();
					jsonObj.put("factoryDefault", true);
				} else {
					// Any other text must parse as a JSON object; otherwise JSONException is
					// logged and no message is sent.
					jsonObj = new JSONObject(state);
				}
				// The page is told to honor order-entry defaults only when the caller asks for it
				// and the cycle preference is on.
				if (honorOEDefaults && isCycleDefaults()) {
					jsonObj.put("honorOEDefaults", true);
				}
				String json1 = jsonObj.toString();
				if (overrides != null) {
					// Serialized after toString so that the overrides become a second top-level
					// key, not a field inside the state object.
					String overrideJSon = ", \"overrideFields\": " + objectMapperToJsonString(overrides);
					json1 += overrideJSon;
				}
				String json = "\"fxticket-state\": " + json1;
				sendMessageToJavaScript(FX_SET_TICKET_STATE, json);
			} catch (JSONException e) {
				debugPrintException("Error: sendFxTicketState, malformed Json string : " + state, e);
			}
		}

		/**
		 * Reads the "preference.defaults.cycle" setting. It returns true when the setting is
		 * missing or the read throws, so a settings failure never blocks the defaults.
		 */
		private boolean isCycleDefaults() {
			boolean cycleDefaults = true; 
			try {
				OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
				cycleDefaults = oeDefaults.getBooleanProperty(null, "preference.defaults.cycle", true);
			} catch (Exception e) {
				debugPrintException("isCycleDefaults: unable to read user settings - using default set" ,e);
			}
			return cycleDefaults;
		}

		private void sendClicks(String numClicks) {
			// Example: numClicks "2" builds "clicks":"2", which goes out as {"clicks":"2"} after
			// mapSendPayloadToJsonString wraps it.
			sendMessageToJavaScript(FX_SET_CLICKS, "\"clicks\":\"" + numClicks + "\"");
		}
		
		private void sendTargetPluginState(TargetPluginState state) {
			if (state != null) {
				sendMessageToJavaScript(FX_SET_TARGET_PLUGIN_STATE, state);
			}
		}

		private void sendExpandContract(boolean isExpanded) {
			String action = isExpanded ? EXPAND_KEY : COLLAPSE_KEY;
			sendMessageToJavaScript(action, null);
		}

		// ---------------------------------------------------------------------

		private void sendUpdateFxSettings() {
			sendMessageToJavaScript("update-fxsettings", null);
		}

		@Override
		public boolean supportsSendMessageType(String messageType) {
			if (messageType == null) {
				return false;
			}
			return FX_SET_TICKET_STATE.equalsIgnoreCase(messageType) || FX_SET_CLICKS.equalsIgnoreCase(messageType) 
					|| FX_SET_TARGET_PLUGIN_STATE.equalsIgnoreCase(messageType);
		}

		@Override
		public String mapSendPayloadToJsonString(String messageType, Object payload) {
			if (FX_SET_TARGET_PLUGIN_STATE.equalsIgnoreCase(messageType)) {
				String payloadJSonString = null;
				try {
					if (payload instanceof TargetPluginState) {
						payloadJSonString = objectMapperToJsonString(payload);
					}
				} catch (Exception ex) {
					debugPrintException("Error occurred while mapping payload to json string for message type: " + messageType, ex);
				}
				return payloadJSonString;
			} 
			// A non-string payload is only logged; its toString result is still wrapped and
			// returned.
			if (!(payload instanceof String)) {
				debugPrintException("Error: mapSendPayloadToJsonString unexpected non-string: " + payload, new Exception());
			}
			return "{" + payload.toString() + "}";
		}

		@Override
		public boolean supportsReadMessageType(String messageType) {
			if (messageType == null) {
				return false;
			}
			// Both the underscore and hyphen spellings of the new-symbol message are accepted,
			// each compared without regard to case.
			return "update-size".equalsIgnoreCase(messageType) || 
					FX_NEW_SYMBOL.equalsIgnoreCase(messageType) || 
					"new-symbol".equalsIgnoreCase(messageType) ||
							FX_CURRENT_CURRENCY_PAIR.equalsIgnoreCase(messageType);
		}

		@Override
		public boolean handleReadMessage(HtmlMessageBusObject messageObject) {
			boolean handled = true;
			String messageType = messageObject.type;
			if (messageType == null || messageType.isEmpty()) {
				handled = false;
			} else if ("update-size".equalsIgnoreCase(messageType)) {
				handleUpdateSizeReceived(messageObject);
			} else if (FX_NEW_SYMBOL.equalsIgnoreCase(messageType) || "new-symbol".equalsIgnoreCase(messageType)) {
				handleSymbolReceived(messageObject, true /* doCycle */, false /* do init symbol */);
			} else if (FX_CURRENT_CURRENCY_PAIR.equalsIgnoreCase(messageType)) {
				handleSymbolReceived(messageObject, false /* doCycle */, true /* do init symbol */);
			} else {
				handled = false;
			}
			return handled;
		}

		private void handleUpdateSizeReceived(HtmlMessageBusObject messageObject) {
			Integer width, height;
			Object messagePayload = messageObject.payload;
			// The size arrives as a map keyed by "width" and "height"; the cast is unchecked, so
			// the values are assumed to be Integers.
			if (messagePayload instanceof LinkedHashMap<?, ?>) {
				LinkedHashMap<String, Integer> sizeMap = (LinkedHashMap<String, Integer>) messagePayload;
				width = sizeMap.get(WIDTH_KEY);
				height = sizeMap.get(HEIGHT_KEY);
			} else {
				debugPrintException("Error: unhandled update-size received: " + messageObject.payloadAsString, new Exception());
				// An unexpected payload shape is logged and treated as 600 by 600.
				width = height = 600;
			}
			// The frame resize is posted to the Swing event thread instead of running on the
			// thread that delivered the message.
			SwingUtilities.invokeLater(() -> handleSizeNeedSet(new Rectangle(width, height)));
		}

		private void handleSymbolReceived(HtmlMessageBusObject messageObject, boolean doCycle, boolean doInitSymbol) {
			Object messagePayload = messageObject.payload;
			if (messagePayload != null) {
				JSONSymbolObject jsSymbolObject = null;
				try {
					// The payload is re-read from its toString text; any parse failure is caught
					// below and leaves currentCurrencyPair unchanged.
					jsSymbolObject = new ObjectMapper().readValue(messagePayload.toString(), JSONSymbolObject.class);
					currentCurrencyPair.type = jsSymbolObject.type;
					currentCurrencyPair.name = jsSymbolObject.name;
					currentCurrencyPair.exchange = jsSymbolObject.exchange;
					// The action is always set to "set-symbol", whatever action the page sent.
					currentCurrencyPair.action = "set-symbol";
					if (doCycle) {
						handleCycleSymbolToJava(currentCurrencyPair.type, currentCurrencyPair.name, currentCurrencyPair.exchange);
					}
					if (doInitSymbol) {
						initSymbolData();
					}
				} catch (Exception e) {
					debugPrintException(e);
				}
			}
		}

		/**
		 * Serializes through fields only: getters are hidden and fields of any visibility are
		 * written, which is how the package-private fields of TMTargetOverride reach the JSON.
		 * Returns "" for null input or a serialization error.
		 */
		private String objectMapperToJsonString(Object object) {
			String jsonString = "";
			if (object != null) {
				try {
					ObjectMapper mapper = new ObjectMapper();
					mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
					mapper.setVisibility(PropertyAccessor.FIELD,  JsonAutoDetect.Visibility.ANY);
					mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					jsonString = mapper.writeValueAsString(object);
				} catch (JsonProcessingException ex) {
					debugPrintException(ex);
				}
			}
			return jsonString;
		}
	}

	// ------------------------------------------------------------------------------------------

	private static class AccountObject {
		public String account;
		public String shortName;
		public int account_id;
		public String company_name;
		public int company_id;
	}

	protected FXTicketLiteParentFrameNew parentFrame;
	protected FXToolBar fxToolBar;
	JSlider zoomSlider;
	protected JMenuItem zoomTextMenuItem;

	private JToggleButton expandCollapseButton;
	/**
	 * Shared result holder: getWidgetSize writes into this instance and returns it, so callers get
	 * the same Rectangle each time.
	 */
	protected Rectangle rect = new Rectangle();
	/**
	 * Holds the ticket's current symbol. It is updated from page messages, from a restored layout,
	 * from saveLayout's extraction and from setLoadFromTMTarget.
	 */
	private SymbolObject currentCurrencyPair = new SymbolObject();
	/**
	 * Filled in asynchronously by initSymbolData's snapshot listener; it stays null until that
	 * request completes or when there is no symbol.
	 */
	private SymbolData currentCurrencyPairSymbolData = null;
	private ViewCustomMessageBusAPI viewMessageBusAPI;
	private FXUserSettings userSettingsFX; 
	/**
	 * Set when settings arrive before the view is ready; finishLoadLayout applies them later, and
	 * compareAndSet there makes that deferred run happen once.
	 */
	private AtomicBoolean needsProcessUserSettings = new AtomicBoolean(false);

	// client properties for FXTicket
	AtomicBoolean ignoreResizeDuringLayoutLoad = new AtomicBoolean(false);
	private boolean isTicketExpanded = false;
	private boolean isShowTargetPlugin = false;
	
	/**
	 * A one-shot order target: loadLayout, loadLayoutNow and the settings overrides read these
	 * fields, and handleLoadFromTMTargetNow clears both the message and its symbol data.
	 */
	private OrderMessage loadWithTMTarget = null;
	private SymbolData loadWithTMTargetSymbolData = null;
	private TMTargetOverride loadWithTMTargetOverrides = null;

	/**
	 * Reads the user settings from the parent before initialize(), then puts
	 * ViewCustomMessageBusAPI on the message bus connection so the fxticket message types are
	 * handled by it.
	 */
	public FXTicketLiteViewNew(FXTicketLiteParentFrameNew parent) {
		super(parent, parent.getTitle());
		parentFrame = parent;
		userSettingsFX = parent.getFXUserSettings();
		viewMessageBusAPI = new ViewCustomMessageBusAPI();
		super.setMonitorHealth(true);
		super.setRespondToReadyMessage(false); // the finishLoad call initiate expected ready sequence		
		initialize();
		messageBusConnection.setCustomMessageBusAPI(viewMessageBusAPI);
	}

	@Override
	public int getSystemMessageServiceType() {
		return 70;
	}

	@Override
	public String getViewURL() {
		// Only the path parameter changes between the two variants; the base URL comes from
		// getDefaultViewURL with the same application name.
		if (parentFrame.isPreciousMetal()) {
			return super.getDefaultViewURL(APPLICATION_NAME, PRECIOUS_METALS_URL_PARAMETER);
		} else {
			return super.getDefaultViewURL(APPLICATION_NAME, APPLICATION_URL_PARAMETER);
		}	
	}

	@Override
	protected String getApplicationName() {
		return parentFrame.isPreciousMetal() ? APPLICATION_NAME_PRECIOUS_METALS : APPLICATION_NAME;
	}

	@Override
	protected void recreateSubclassComponent(MainFrame newComponentFrame, Point parentLocation, double zoomLevel) {
		FXTicketLiteParentFrameNew newParentFrame = (FXTicketLiteParentFrameNew) newComponentFrame;
		newParentFrame.setLocation(parentLocation);
		FXTicketLiteViewNew newTicketView = newParentFrame.getFXTicketView();

		if (newTicketView != null) {
			debugPrint("replaceEntireHtmlComponent: component created. restoring state from instance: FXTicket." + getHtmlParentFrame().getInstanceNumber()
					+ " to instance: FxTicket." + newParentFrame.getInstanceNumber());
			newTicketView.setZoomLevel(zoomLevel);
			newTicketView.updateZoomSliderValue();
			newTicketView.linkButton.setLinked(linkButton.getLinkedValue());
			newTicketView.setTargetPluginState(isShowTargetPlugin, false);
			newTicketView.setExpContButtonSelected(isTicketExpanded);
			newTicketView.handleExpandContract(isTicketExpanded);
			newTicketView.getFxToolBar().getTradingLockedButton().setSelected(fxToolBar.getTradingLockedButton().isSelected());
			newTicketView.restoreLastKnownState(getLastKnownState());
		}
	}

	@Override
	protected String getThreadIdentifier() {
		// Returns "" when no symbol is known yet.
		return currentCurrencyPair.name != null ? currentCurrencyPair.name : "";
	}

	// ---------------------------------------------------------------------------------------
	@Override
	protected void recoverComponentState() {
		// special handling for replacing entire component
		// send state associated with last known component
		debugPrint("Sending recovery state to HTML component: " + getLastKnownState());
		// Replays the last known state without overrides and without honoring order-entry
		// defaults, then reapplies the plugin, expand and lock settings that the page does not
		// keep itself.
		viewMessageBusAPI.sendFxTicketState(getLastKnownState(), null /* overrides */, false /* honor oe defaults */);
		setTargetPluginState(isShowTargetPlugin, false);
		handleExpandContract(isTicketExpanded);
		handleLockAction(fxToolBar.getTradingLockedButton().isSelected());
	};

	// ---------------------------------------------------------------------------------------

	@Override
	protected void prepareForNewWindowCreation() {
		FXTicketLiteParentFrameNew.setForceDefaultLayout();
	}
	
	@Override
	protected void onDocumentLoadedInMainFrame() {
		try {
			Map<String, String> storageItems = new HashMap<String, String>();

			String oeConnectID = Integer.toString(OEServerConnection.getConnectionID());
			storageItems.put("oeconnectid", oeConnectID);

			String jsonAccounts = accountToJson(OEServerConnection.getAccountCollection());
			storageItems.put("accounts", jsonAccounts);

			try {
				
				FXSettingObject fxSettings = new FXSettingObject(userSettingsFX);
				// The target account override goes onto the settings object before serializing, so
				// the page sees the target's account as the preferred one.
				doUserSettingsOverride(fxSettings);
				String jsonFXSettings = new ObjectMapper().writeValueAsString(fxSettings);
				storageItems.put("fxsettings", jsonFXSettings);
				debugPrint("fx settings updated: " + jsonFXSettings);
			} catch (JsonProcessingException e1) {
				debugPrintException(e1);
			}

			browserManager.setWebStorageItems(storageItems);
			// Runs after the storage items are set; if the view is not ready yet, this only marks
			// the settings for finishLoadLayout.
			processUserSettings(userSettingsFX);
		} catch (Exception e) {
			debugPrint("onDocumentLoadedInMainFrame: error " + e.getMessage());
			debugPrint("onDocumentLoadedInMainFrame: Replacing entire component");
			handleCatastrophicBrowserFailure(e);
		}
	}

	
	/**
	 * Both overloads do the same thing, one for the serialized settings object and one for the
	 * live settings. Each is a no-op unless an order target is pending.
	 */
	private void doUserSettingsOverride(FXSettingObject fxSetting) {
		if (loadWithTMTarget != null && fxSetting != null) {
			NTarget target = new NTarget(loadWithTMTarget);
			fxSetting.preferedAccountName = target.getAccountName();
			fxSetting.overrideDefaultAccount = true;
		}
	}
	
	private void doUserSettingsOverride(FXUserSettings userSettingsFX) {
		if (loadWithTMTarget != null && userSettingsFX != null) {
			NTarget target = new NTarget(loadWithTMTarget);
			userSettingsFX.setPreferredAccountName(target.getAccountName());
			userSettingsFX.setOverrideDefaultAccount(true);
		}
	}

	/**
	 * Applies the target account override and, once the view is ready, sends the one-click or
	 * two-click mode to the page; before that it only raises needsProcessUserSettings.
	 */
	private void processUserSettings(FXUserSettings userSettingsFX) {
		doUserSettingsOverride(userSettingsFX);
		if (!isReady()) {
			needsProcessUserSettings.set(true);
			debugPrint("processUserSettings called when not ready - do later");
		} else {
			needsProcessUserSettings.set(false);
			handleSetsClicks(userSettingsFX.getOneClicktwoClick());
		}
	}

	@Override
	protected void finishLoadLayout() {
		if (super.hasDelayedLoadLayout()) {
			super.finishLoadLayout();
		} else {
			viewMessageBusAPI.sendFxTicketState("\"factory-default\"", loadWithTMTargetOverrides, true /* honor oe defaults */);
			setTargetPluginState(isShowTargetPlugin, false);
			handleExpandContract(isTicketExpanded);
			handleLockAction(fxToolBar.getTradingLockedButton().isSelected());
			handleLoadFromTMTargetNow();
		}
		// compareAndSet clears the flag before processing, so a second finishLoadLayout does not
		// resend the click mode.
		if (needsProcessUserSettings.compareAndSet(true, false)) {
			debugPrint("finishLoadLayout doing processUserSettings now");
			processUserSettings(userSettingsFX);
		}
	}

	@Override
	protected String getStateLayoutString() {
		return FX_TICKET_STATE_LID;
	}

	@Override
	public void loadLayout(String name, SettingsData layout) {
		isTicketExpanded = layout.getBoolean(name + FX_TICKET_SIZE_LID, isTicketExpanded);
		isShowTargetPlugin = FXUserSettings.targetPluginSupported 
				&& (layout.getBoolean(name + FX_TICKET_SHOW_TARGET_PLUGIN, false) || loadWithTMTarget != null);
		super.loadLayout(name, layout);
	}

	@Override
	public void loadLayoutNow(String name, SettingsData layout) {
		super.loadLayoutNow(name, layout);
		ignoreResizeDuringLayoutLoad.set(true);
		// Setting the slider value can fire its change listener; the flag stops
		// setTargetPluginState from resizing the frame during this step.
		updateZoomSliderValue(); // needs to be before the expand to get correct delta dimensions
		ignoreResizeDuringLayoutLoad.set(false);

		String fxTicketState = layout.get(name + FX_TICKET_STATE_LID);
		if (fxTicketState != null) {
			viewMessageBusAPI.sendFxTicketState(fxTicketState, loadWithTMTargetOverrides, true /* honor oe defaults */);
		} else if (loadWithTMTarget == null) {
			// default to restore previous symbol if no state to send
			String symbolObjectAsJsonString = layout.get(name + SYMBOL_OBJECT_LID);
			if (symbolObjectAsJsonString != null) {
				try {
					// If the saved JSON cannot be read, the exception is logged and the previous
					// currentCurrencyPair is kept.
					currentCurrencyPair = new ObjectMapper().readValue(symbolObjectAsJsonString, SymbolObject.class);
				} catch (IOException e) {
					debugPrintException("", e);
				}
				if (currentCurrencyPair != null && currentCurrencyPair.name != null) {
					String pipe = getPipedSymbolString(currentCurrencyPair);
					sendSymbolToHtml(pipe, null);
				}
			}
		} else {
			if (currentCurrencyPair != null && currentCurrencyPair.name != null) {
				String pipe = getPipedSymbolString(currentCurrencyPair);
				sendSymbolToHtml(pipe, null);
			}			
		}

		// Recomputed from the layout with the same rule loadLayout uses, so the page gets the
		// plugin state even when the stored flag is off but a target is pending.
		boolean showTargetPlugin = FXUserSettings.targetPluginSupported 
				&& (layout.getBoolean(name + FX_TICKET_SHOW_TARGET_PLUGIN, false) || loadWithTMTarget != null);
		setTargetPluginState(showTargetPlugin, false);

		expandCollapseButton.setSelected(isTicketExpanded);
		handleExpandContract(isTicketExpanded);
		boolean isTicketLocked = layout.getBoolean(name + FX_TICKET_LOCKED_LID, false);

		// Only a locked ticket is applied; an unlocked saved value leaves the lock button as it
		// is.
		if (isTicketLocked) {
			getFxToolBar().getTradingLockedButton().setSelected(isTicketLocked);
			handleLockAction(isTicketLocked);
		}
		handleLoadFromTMTargetNow();
	}

	@Override
	public void saveLayout(String name, SettingsData layout) {

		if (!isFrameLoaded()) {
			return;
		}
		String fxTicketState = "\"factory-default\"";
		// Blocking call into the page that returns its current ticket state JSON.
		String state = getFxTicketState();

		if (state != null && !state.isEmpty()) {
			fxTicketState = state;
		}
		layout.put(name + FX_TICKET_STATE_LID, fxTicketState);

		// Pulls the symbol out of the state text. Example: {"symbol":"EUR/USD","qty":1} becomes
		// symbol:EUR/USD,qty:1 after quotes and closing braces are removed, splits on commas to
		// symbol:EUR/USD, then on colons to the name EUR/USD. The key must come after the first
		// character, and only the text between the first and second colons is kept.
		if (currentCurrencyPair.name == null) {
			// currentCurrencyPair.name is null - but should be in the state JSON string
			// so extract it out
			int index = fxTicketState.indexOf("\"symbol\"");
			if (index > 0 && index < fxTicketState.length()) {
				String[] symbolWithValue = fxTicketState.substring(index).replace("\"","").replace("}","").split(",");
				if (symbolWithValue.length > 0) {
					String[] keyValueText = symbolWithValue[0].split(":");
					if (keyValueText.length > 1) {
						String currencyPairText = keyValueText[1];
						if (!currencyPairText.isEmpty()) {
							currentCurrencyPair.name = currencyPairText;
							// The extracted name is paired with fixed exchange and type values and
							// the set-symbol action before being saved.
							currentCurrencyPair.exchange = "95"; 
							currentCurrencyPair.type = "T";
							currentCurrencyPair.action = "set-symbol";
							layout.put(name + SYMBOL_OBJECT_LID, symbolToJson(currentCurrencyPair));
						}
					}
				}
			}
		} else {
			layout.put(name + SYMBOL_OBJECT_LID, symbolToJson(currentCurrencyPair));
		}
		// The superclass save runs between the symbol and the three flags; the flags are written
		// under this widget's own keys.
		super.saveLayout(name, layout);
		layout.putBoolean(name + FX_TICKET_SHOW_TARGET_PLUGIN, isShowTargetPlugin);
		layout.putBoolean(name + FX_TICKET_SIZE_LID, isTicketExpanded);
		layout.putBoolean(name + FX_TICKET_LOCKED_LID, fxToolBar.getTradingLockedButton().isSelected());
	}

	@Override
	public void setState(String state) {
		/* not used */
	}

	@Override
	public String getState() {
		return null;
	}

	// -----------------------------------------------------------

	private void handleCycleSymbolToJava(String symbology, String symbolString, String exchange) {
		// Unlike getPipedSymbolString, the name keeps any slash. Example: T, EUR/USD, E gives
		// "T|EUR/USD||E|||".
		String pipe = symbology + "|" + symbolString + "||" + exchange + "|||";
		super.handleCycleSymbolToJava(pipe);
	}

	/**
	 * Requires a non-null name, which every caller checks first. Slashes are stripped, so type T,
	 * name EUR/USD and exchange E give "T|EURUSD||E|||".
	 */
	private static String getPipedSymbolString(SymbolObject currentCurrencyPair) {
		String symbology = currentCurrencyPair.type;
		String symbolString = currentCurrencyPair.name;
		String exchange = currentCurrencyPair.exchange;

		// to match similar formatting as desktop client
		symbolString = symbolString.replaceAll("/", "");

		return symbology + "|" + symbolString + "||" + exchange + "|||";
	}

	// Called when global properties are changed
	@Override
	public void handleGlobalSettingsChanged() { 	
		
		if (!isReady()) {
			return;
		}
		
		try {
			userSettingsFX.getUpDatedSettings();
			processUserSettings(userSettingsFX);

			Map<String, String> storageItems = new HashMap<String, String>();

			try {
				String jsonFXSettings = new ObjectMapper().writeValueAsString(new FXSettingObject(userSettingsFX));
				storageItems.put("fxsettings", jsonFXSettings);
				debugPrint("fx settings updated: " + jsonFXSettings);
			} catch (JsonProcessingException e1) {
				debugPrintException("", e1);
			}

			browserManager.setWebStorageItems(storageItems);
			viewMessageBusAPI.sendUpdateFxSettings();
			handleSizeNeedSet(null);
		} catch (Exception e) {
			debugPrint("handleGlobalSettingsChanged: error " + e.getMessage());
			debugPrint("handleGlobalSettingsChanged: Replacing entire component");
			handleCatastrophicBrowserFailure(e);
		}
	}

	/**
	 * Returns "" if Jackson cannot serialize the symbol.
	 */
	private String symbolToJson(SymbolObject symbol) {
		String jsonString = "";
		try {
			jsonString = new ObjectMapper().writeValueAsString(symbol);
		} catch (JsonProcessingException e) {
			debugPrintException(e);
		}
		return jsonString;
	}

	/**
	 * Only FX-type accounts are included, and an account whose getters throw is skipped and
	 * logged. List.toString joins the JSON objects with ", " inside brackets, so two accounts give
	 * [{...}, {...}] and none gives [].
	 */
	private String accountToJson(final OEAccountCollection accounts) {

		List<String> accountsArray = new ArrayList<String>();
		for (OEMessageAccount account : accounts.getAccountList()) {
			AccountObject acc = new AccountObject();
			try {
				if (account.isTypeFX()) {
					acc.account = account.getAccountName();
					acc.shortName = account.getDisplayName();
					acc.account_id = account.getAccountNumber();
					acc.company_name = account.getCompany();
					acc.company_id = account.getCompanyId();
					accountsArray.add(new ObjectMapper().writeValueAsString(acc));
				}
			} catch (Exception e) {
				debugPrint("account to json exception " + e);
			}
		}
		return accountsArray.toString();
	}

	protected Rectangle getWidgetSize() {
		// Blocking call into the page. It returns null when the reply is null or empty. When the
		// reply cannot be parsed, the shared rect is returned with its previous width and height.
		String result = callJavaScriptAndGetResponseBlocking("getWidgetSize");
		if (result != null && !result.isEmpty()) {
			try {
				JSONWidgetSizeObject widgetSizeRect = new ObjectMapper().readValue(result, JSONWidgetSizeObject.class);
				rect.width = widgetSizeRect.width;
				rect.height = widgetSizeRect.height;
			} catch (Exception e) {
				debugPrintException(e);
			}
			return rect;
		}
		return null;
	}

	private String getFxTicketState() {
		return callJavaScriptAndGetResponseBlocking("getFxTicketState");
	}

	// ---------------------------------------------------------------------------------
	// Start code specific to this widget
	@Override
	protected void initToolBar() {

		// Builds the toolbar: resource tools from the bundle, a right-side link button, the lock
		// control, the expand or collapse toggle in a right panel and, when both menu entries
		// exist, a zoom slider inside the size menu item.
		fxToolBar = new FXToolBar(this);
		fxToolBar.setFloatable(false); // always docked to top
		fxToolBar.addResourceTools(fxTicketToolBarBundle, "fxTicketToolBar");
		linkButton = new LinkButton(this);
		linkButton.setName("link.fxticket");
		fxToolBar.add(linkButton, true /* is right side */);

		// add lock toolbar button to disable widget buy/sell buttons
		initLockPanelCallback(fxToolBar);

		expandCollapseButton = (NeboToggleButton) ToolBarButton.createToolbarButton(fxTicketToolBarBundle, this, "expcont", fxToolBar);
		expandCollapseButton.setSelected(isTicketExpanded);

		CellConstraints cc = new CellConstraints();
		// Four columns: a growing spacer, an empty default column, a 1dlu gap and the toggle
		// button in column 4.
		FormLayout layout = new FormLayout("3dlu:grow, default, 1dlu, default", "center:default:grow");
		JPanel rightPanel = new JPanel(layout);
		rightPanel.setName("rightPanel");
		rightPanel.setOpaque(false);
		rightPanel.add(expandCollapseButton, cc.xy(4, 1));
		JMenuItem sizeSliderMenuItem = (JMenuItem) fxToolBar.getToolBarComponent("sizeslider");
		zoomTextMenuItem = (JMenuItem) fxToolBar.getToolBarComponent("Size");

		// The slider is created only when both the "sizeslider" and "Size" menu items exist, so
		// zoomSlider can stay null and later code checks for that.
		if (sizeSliderMenuItem != null && zoomTextMenuItem != null) {
			JPanel panel = new JPanel();
			sizeSliderMenuItem.setText("");
			panel.setOpaque(false);
			// Slider steps run from 4 to 14 and start at 7; updateZoomSliderValue and
			// setDefaultSize also treat 7 as the default step.
			zoomSlider = new JSlider(JSlider.HORIZONTAL, 4, 14, 7);
			zoomSlider.setSnapToTicks(true);
			zoomSlider.setMajorTickSpacing(1);
			updateZoomMenuItemText();
			zoomSlider.addChangeListener(getSliderChangeListener());
			zoomSlider.setPreferredSize(new Dimension(125, 30));
			panel.setPreferredSize(new Dimension(150, 30));
			panel.add(zoomSlider);
			sizeSliderMenuItem.add(panel);
			sizeSliderMenuItem.setPreferredSize(new Dimension(panel.getPreferredSize().width, panel.getPreferredSize().height));
		}
		fxToolBar.addRight(rightPanel);
		// NOTE: toolbar must always be set before adding to panel
		toolBar = fxToolBar;
	}

	protected abstract ChangeListener getSliderChangeListener();

	private FXToolBar getFxToolBar() {
		return fxToolBar;
	}

	/**
	 * Resets the browser zoom to its default level, then resets the slider to 7 and the label to
	 * "Size". A zoom failure replaces the whole component, but the slider and label are still
	 * reset.
	 */
	public void setDefaultSize() {
		try {
			browserManager.setZoomLevel(browserManager.getDefaultZoomLevel());
		} catch (Exception e) {
			debugPrint("setDefaultSize: error " + e.getMessage());
			debugPrint("setDefaultSize: Replacing entire component");
			handleCatastrophicBrowserFailure(e);
		}
		
		if (fxToolBar != null) {
			if (zoomSlider != null) {
				zoomSlider.setValue(7);
			}
			if (zoomTextMenuItem != null) {
				zoomTextMenuItem.setText("Size");
			}
		}
		debugPrint("user set default size set to 100%"); 
	}

	private void setExpContButtonSelected(Boolean state) {
		expandCollapseButton.setSelected(state);
	}

	public void expandCollapseAction() {
		// The tooltip is swapped to match the new selection before the change is applied; a
		// missing resource string leaves the old tooltip.
		String tipText = "";
		boolean expanded = expandCollapseButton.isSelected();
		if (expanded) {
			tipText = fxTicketToolBarBundle.getResourceString("expcontTooltip2");
			debugPrint("user selected expand");
		} else {
			tipText = fxTicketToolBarBundle.getResourceString("expcontTooltip");
			debugPrint("user selected contract");
		}
		if (tipText != null) {
			expandCollapseButton.setToolTipText(tipText);
		}
		handleExpandContract(expanded);
	}

	/**
	 * Records the flag that saveLayout stores, tells the page, then resizes the frame to the new
	 * content size.
	 */
	private void handleExpandContract(boolean isExpanded) {
		isTicketExpanded = isExpanded;
		viewMessageBusAPI.sendExpandContract(isExpanded);
		handleSizeNeedSet(null);
	}
	
	private void handleSetsClicks(String numClicks) {
		viewMessageBusAPI.sendClicks(numClicks);
	}
	
	/**
	 * Does nothing while the frame is docked or when getFxSize returns null. An SDI frame is 3
	 * pixels narrower; the buffer is then added and the result adjusted for HD. Example: 400 wide
	 * in an SDI frame becomes 397 plus the buffer width.
	 */
	public void handleSizeNeedSet(Rectangle rect) {
		if (!parentFrame.isDocked()) {
			Rectangle r = getFxSize(rect);
			if (r != null) {
				if (parentFrame.isSDIFrame()) {
					// custom mainframe internalFrame special handling
					// size difference with java.awt.Window
					r.width -= 3;
				}
				Dimension buffer = HtmlSizeAdaptor.getSizeBuffer();
				// HD updates
				parentFrame.setSize(HtmlSizeAdaptor.deriveSizeForHD(new Dimension(r.width + buffer.width, r.height + buffer.height)));
			}
		}
	}

	@Override
	public void handleLockAction(boolean locked) {
		super.handleLockAction(locked);
	}

	/**
	 * Must be called before the layout loads, because loadLayout, loadLayoutNow and
	 * finishLoadLayout read the target. A null message only clears the pending target. Otherwise
	 * it turns the plugin on, overrides the preferred account and builds the override record with
	 * reference id, symbol and account.
	 */
	public void setLoadFromTMTarget(OrderMessage targetMessage, SymbolData targetSymbolData) {
		loadWithTMTarget = targetMessage;
		loadWithTMTargetSymbolData = targetSymbolData;
		if (targetMessage != null) {
			isShowTargetPlugin = true;
			doUserSettingsOverride(userSettingsFX);
			NTarget ntarget = new NTarget(targetMessage);
			loadWithTMTargetOverrides = new TMTargetOverride();
			loadWithTMTargetOverrides.targetRecord = new TargetSubscribeHttpProvider.TargetRecord(targetMessage.toOEMessage());
			// An empty or missing reference id leaves referenceID null, so it is omitted from the
			// overrides.
			String refID = targetMessage.getStringValue(104);
			if (refID != null && !refID.isEmpty()) {
				loadWithTMTargetOverrides.referenceID = refID;
			}
			// The target's symbol replaces the current symbol and starts a new snapshot request; a
			// copy without an action goes into the overrides.
			if (targetSymbolData != null) {
				SymbologyInfo info = targetSymbolData.getRentazoSymbologyInfo();
				currentCurrencyPair.name = info.getSymbologySymbolString();
				currentCurrencyPair.exchange = info.getExchangeCode();
				currentCurrencyPair.type = info.getIdType();
				initSymbolData();
				SymbolObject symbol = new SymbolObject();
				symbol.name = currentCurrencyPair.name;
				symbol.exchange = currentCurrencyPair.exchange;
				symbol.type = currentCurrencyPair.type;
				loadWithTMTargetOverrides.symbol = symbol;;
			}
			// If the account lookup fails, the failure is logged and the overrides go without an
			// account.
			try {
				OEMessageAccount accountMessage = ntarget.getOEMessageAccount();
				if (accountMessage != null) {
					TMTargetAccountOverride account =  new TMTargetAccountOverride();
					loadWithTMTargetOverrides.account = account;
					account.name = accountMessage.getAccountName();
					account.shortName = accountMessage.getDisplayName();
					account.id = accountMessage.getAccountNumber();
				}
			} catch (Exception ex) {
				debugPrint("Unable to find Account from target: "); 
			}
		}
	}
	
	public void handleLoadFromTMTargetNow() {
		// Clears the pending target before checking it, so the target is replayed at most once
		// even if this is called again. The replay runs once, one second later, on the Swing event
		// thread; it shows the plugin, unlinks the ticket and sends the symbol followed by the
		// symbol with its target.
		OrderMessage target = loadWithTMTarget;
		SymbolData targetSymbolData = loadWithTMTargetSymbolData;
		loadWithTMTarget = null;
		loadWithTMTargetSymbolData = null;
		if (!FXUserSettings.targetPluginSupported || target == null) {
			return;
		}
		Timer timer = new Timer(1000, e -> {
			String symbol = null;
			if (targetSymbolData != null) {
				symbol = targetSymbolData.getSubscribedSymbolString();
			} else {
				// Without snapshot data, the subscribed symbol string is derived from the target
				// message's own symbol and exchange.
				SymbologyInfo info = new SymbologyInfo(target.getSymbolWithExchange());
				symbol = info.getSubscribedString();
			}
			setTargetPluginState(true, true /* handle resize */);
			if (linkButton != null) {
				// turn off link button
				linkButton.setLinked(0);
			}
			String finalSymbol = symbol;
			HtmlMessageBusStandardAPI api = messageBusConnection.getStandardMessageBusAPI();
			api.sendSymbol(finalSymbol, targetSymbolData); 	// be sure to do this before clicks for wiring changes
			api.sendSymbolWithTarget(finalSymbol, targetSymbolData, target.toOEMessage());
		});
		timer.setRepeats(false);
		timer.start();
	}

	/**
	 * Reads the "Target Management" checkbox menu item and applies its selection with a resize; it
	 * does nothing if the plugin is unsupported or the item is missing.
	 */
	public void handleToggleShowTargetPluginAction() {
		if (!FXUserSettings.targetPluginSupported) {
			return;
		}
		Component comp = getFxToolBar().getToolBarComponent("Target Management");
		if (comp instanceof JCheckBoxMenuItem) {
			boolean show = ((JCheckBoxMenuItem) comp).isSelected();
			setTargetPluginState(show, true /* handle resize */);
		}
	}
	
	/**
	 * When the plugin is unsupported, the state is always forced off. The checkbox, the saved flag
	 * and the page are all updated; the frame is resized only when asked to and outside the
	 * layout-load window.
	 */
	public void setTargetPluginState(boolean showTargetPlugin, boolean handleResize) {
		if (!FXUserSettings.targetPluginSupported) {
			showTargetPlugin = false;
		}
		isShowTargetPlugin = showTargetPlugin;
		Component comp = getFxToolBar().getToolBarComponent("Target Management");
		if (comp instanceof JCheckBoxMenuItem) {
			((JCheckBoxMenuItem) comp).setSelected(showTargetPlugin);
		}
		TargetPluginState state = new TargetPluginState();
		state.targetPluginSupported = FXUserSettings.targetPluginSupported;
		state.showTargetPlugin = showTargetPlugin;
		viewMessageBusAPI.sendTargetPluginState(state);
		if (!ignoreResizeDuringLayoutLoad.get() && handleResize) {
			handleSizeNeedSet(null);
		}
	}

	/**
	 * Computes the content size; returning null makes handleSizeNeedSet skip the resize.
	 */
	protected abstract Rectangle getFxSize(Rectangle rectangle);

	@Override
	public void reloadView() {
		String fxTicketState = getFxTicketState();
		viewMessageBusAPI.sendFxTicketState(fxTicketState != null ? fxTicketState : "\"factory-default\"", null /* no overrides */, false /* honor oe defaults */);
	}

	// End code specific to this widget
	// ---------------------------------------------------------------------------------

	/**
	 * A browser exception (rare) has occurred - replace entire component.
	 */
	@Override
	public void notifyBrowserException(HtmlBaseBrowserException browserException) {
		debugPrint("notifyBrowserException: Replacing entire component");
		handleCatastrophicBrowserFailure(browserException.getException());
	}
	
	// -----------------------------------------------------------

	public void updateZoomSliderValue() {
		// Maps the browser zoom to a slider step; a lookup result of 0 falls back to the default
		// step 7.
		double zoomFactor = getZoomLevel();
		int index = ChromeZoomLookUp.getInstance().getIndexForZoom7(zoomFactor);
		if (index == 0) {
			index = 7;
		}
		if (zoomSlider != null) {
			zoomSlider.setValue(index);
		}
	}

	protected abstract void updateZoomMenuItemText();
	
	@Override
	public SymbolData getSymbolData() {
		return currentCurrencyPairSymbolData;
	}

	/**
	 * Clears the cached snapshot first, so getSymbolData returns null until the new request
	 * completes or when there is no symbol. The request uses the piped string with the slash
	 * removed.
	 */
	private void initSymbolData() {
		currentCurrencyPairSymbolData = null;
		if (currentCurrencyPair != null && currentCurrencyPair.name != null) {
			String pipe = getPipedSymbolString(currentCurrencyPair);
			SymbologyInfo info = new SymbologyInfo(pipe); 
			super.subscribeSymbolDataSnapshot(info, new RequestCompleteListener<SymbolData>() {

				@Override
				public void handleRequestComplete(SymbolData symbolData, int ccode) {
					currentCurrencyPairSymbolData = symbolData;
				} 
				
			});
		}
	}

	// ---------------------------------------------------------------------

	@Override
	protected boolean handleResponseReceivedError(int responseStartedErrorCode, String dataReceivedMimeType,
			byte[] dataReceivedBytes) {
		boolean handled = false;
		String errorMessage = null;
		if (dataReceivedBytes != null && dataReceivedBytes.length > 0) {
			try {
				if ("application/json".equals(dataReceivedMimeType)) {
					JsonNode errorMessageNode = null;
					// The bytes are decoded with the platform default charset.
					String jsonString = new String(dataReceivedBytes);
					ObjectMapper objectMapper = new ObjectMapper();
					JsonNode jsonTree = objectMapper.readTree(jsonString);
					errorMessageNode = jsonTree.get(ERROR_KEY);
					if (errorMessageNode == null) {
						// fall back to the message inside the response status
						JsonNode responseStatusNode = jsonTree.get(RESPONSE_STATUS_KEY);
						if (responseStatusNode != null) {
							errorMessageNode = responseStatusNode.get(MESSAGE_KEY);
						}
					}
					if (errorMessageNode != null) {
						errorMessage = errorMessageNode.asText();
						handled = true;
					} else {
						errorMessage = jsonString;
					}
				} else if ("application/text".equals(dataReceivedMimeType) || "text/plain".equals(dataReceivedMimeType)) {
					errorMessage = new String(dataReceivedBytes);
				}
				if (errorMessage != null) {
					handled = true;
					parentFrame.postSystemMessage(getSystemMessageServiceType(), 30, errorMessage, false, false);
				}
			} catch (Exception ex) {
				debugPrintException(ex);
			}
		}
		return handled;
	}
	
	/**
	 * Package-private fields are serialized only because objectMapperToJsonString opens field
	 * visibility to any access level; it is sent as "overrideFields" with the ticket state.
	 */
	private static class TMTargetOverride {
		TMTargetAccountOverride account;
		SymbolObject symbol;
		String referenceID;
		TargetSubscribeHttpProvider.TargetRecord targetRecord;
	}
	
	private static class TMTargetAccountOverride {
		Integer id;
		String name;
		String shortName;
	}

	/**
	 * Serialized whole by mapSendPayloadToJsonString for the set-target-plugin-state message.
	 */
	private static class TargetPluginState {
		public boolean targetPluginSupported;
		public boolean showTargetPlugin;
	}

	@Override
	public void updateTokenInWebstore() {
		super.updateTokenInWebstore();
	}
}
