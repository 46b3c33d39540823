/*
 * Embeds an HTML multi-leg spread editor in a browser view and builds the URL it loads, picking a
 * new-strategy, edit, copy or blank form from the constructor arguments. The constructor sets up
 * the base view and then installs a custom message bus handler that reacts to messages from the
 * page. Those messages can echo development messages, save or clear a default layout, reload the
 * page with a given state, or turn a saved spread into a create or modify event. Two objects
 * placed on the page's JavaScript window pass spread validation to the parent frame. On a reload,
 * the page state is held until the view next becomes ready and is then sent back to the page.
 */
package com.rentazo.fa.view.mlshtml;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpreadMgr;
import com.rentazo.fa.view.HtmlUrlGenerator;
import com.rentazo.fa.view.JSONMLSValidationAndPriceObject;
import com.rentazo.fa.view.JSONMLSValidationObject;
import com.rentazo.fa.view.ReadURLConfig;
import com.rentazo.fa.view.html.HtmlBaseView;
import com.rentazo.fa.view.html.HtmlBrowserManagerConfig;
import com.rentazo.fa.view.html.HtmlMessageBusAPI;
import com.rentazo.fa.view.html.HtmlMessageBusConnection;
import com.rentazo.fa.view.html.HtmlMessageBusObject;
import com.rentazo.fa.view.html.HtmlMessageBusStandardAPI;
import com.rentazo.fa.view.oe.mls.template.MLSTemplateGroup;
import com.rentazo.util.Util;
import com.teamdev.jxbrowser.js.JsAccessible;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MLSHtmlView extends HtmlBaseView {

    private static final long serialVersionUID = 1L;

    /**
     * Used as the application name only when URL config redirect is off; when it is on, getViewURL
     * uses "origin" instead.
     */
    private static final String APPLICATION_NAME = "network-manager";
    /**
     * Default path prefix for every generated URL, replaced by a non-empty "urlParams" entry from
     * the URL config when redirect is allowed.
     */
    private static final String APPLICATION_URL_PARAMETER = "/api/v1/mls/";

    private static final String STRATEGY_PARAMETER = "strategy";
    /**
     * Edit and copy routes are appended directly after the prefix, giving for example
     * "/api/v1/mls/strategy/edit".
     */
    private static final String STRATEGY_EDIT = STRATEGY_PARAMETER+"/edit";
    private static final String STRATEGY_COPY = STRATEGY_PARAMETER+"/copy";
	private static final String COPY_PARAMETER = "copyId=";
	private static final String ORIGINAL_NAME_PARAMETER = "originalName=";
    private static final String STRATEGY_NAME_PARAMETER = "name=";
	private static final String LEG_SYMBOL_PARAMETER = "leg"; //Starts from 1, i.e. the parameter will look like .../?leg1=symbol1&leg2=symbol2&leg3=symbol3...
	private static final String SPREAD_TYPE_PARAMETER = "spreadType=";
	private static final String TEMPLATE_TYPE_PARAMETER = "templateType=";
	private static final String DEST_NAME_PARAMETER = "destName=";

	//Message codes for custom message bus
    private static final String MSG_DEVELOPMENT = "development-message";
    /**
     * The make-default, clear-default and notify-mls-saved types can only be read from the page,
     * never sent to it.
     */
    private static final String MSG_MAKE_DEFAULT = "make-default";
    private static final String MSG_CLEAR_DEFAULT = "clear-default";
    private static final String MSG_SAVE_MLS_SPREAD = "notify-mls-saved";


	/**
	 * Target of every validation call from the page and of the default-layout save and remove
	 * requests.
	 */
	private MLSHtmlParentFrame parentFrame;

	//SpreadID is the name of the spread that is saved in the user defined config
	private final String spreadID;
	/**
	 * Only read in the copy URL, where it becomes the copyId value.
	 */
	private final String newSpreadName;
	private final boolean isCopy;
	/**
	 * When this is non-null it takes precedence over spreadID, so the new-strategy route is built
	 * even if a spread name is also given.
	 */
	private final List<String> legSymbols;
	private final MLSTemplateGroup templateGroup;
    /**
     * Only read in the new-strategy URL; null leaves out the spreadType parameter.
     */
    private String spreadType;

    // keep track of the layout that we want to apply
    private String stateForDefaultLayout = "";
    /**
     * Null means no reload state is waiting to be sent; setReady clears it again after sending.
     */
    private String stateForReload = null;

	private MLSCustomMessageBusAPI customMessageBusAPI;


	@Override
	protected void initToolBar() {
		//No toolbar for now
	}

	public MLSHtmlView(MLSHtmlParentFrame parent,
					   String spreadID, String newSpreadName, boolean isCopy,
					   List<String> symbols,
					   String spreadType,
					   MLSTemplateGroup inTemplateGroup) {
		// The window title is taken from the parent frame.
		super(parent, parent.getTitle());
		this.parentFrame = parent;
		this.spreadID = spreadID;
		this.isCopy = isCopy;
		this.newSpreadName = newSpreadName;
		this.legSymbols = symbols;
		this.spreadType = spreadType;
		// A null template group falls back to the shared futures template group, so the URL
		// builder can always read a template name and destination.
		this.templateGroup = (inTemplateGroup != null) ? inTemplateGroup : MLSTemplateGroup.getJPMFuturesInstance();

		HtmlBaseSupportedFeatures supported = new HtmlBaseSupportedFeatures();

		// turn on enableNotifyShutdownBlocking as this view supports that (so it does things to unwind before being disposed)
		supported.setEnableNotifyShutdownBlocking(true);
		// Features are registered before initialize is called below.
		super.setSupportedFeatures(supported);

		HtmlBrowserManagerConfig bconfig = new HtmlBrowserManagerConfig();
		bconfig.setUseNetworkManager(true);
		super.initialize(bconfig);

		// Installed after initialize, on the base view's message bus connection, so that page
		// messages of the custom types reach this handler.
		customMessageBusAPI = new MLSCustomMessageBusAPI();
		this.messageBusConnection.setCustomMessageBusAPI(customMessageBusAPI);
	}

	//load view from config file
	@Override
	public void loadLayout(String name, SettingsData layout) {
		// A dot is appended to the name, so "mls1" becomes "mls1."; saveLayout does the same, so
		// loading and saving use the same key.
		super.loadLayout(name + ".", layout);
	}

	//save view to config file
	@Override
	public void saveLayout(String name, SettingsData layout) {
		super.saveLayout(name + ".", layout);
	}

	@Override
	public String getViewURL() {

		String appName;
		String appParams;
		boolean useUrlConfig = HtmlUrlGenerator.allowUrlConfigRedirect();
		appName = useUrlConfig ? "origin" : APPLICATION_NAME;
		appParams = getViewURLParameter();

		return super.getDefaultViewURL(appName, appParams);
	}

	@Override
	public String getViewURLParameter() {

		// Name of the URL config read below; the debug output refers to it as urlConfig.xml.
		String configFile = "urlConfig";
		String urlParams = APPLICATION_URL_PARAMETER;
		boolean useUrlConfig = HtmlUrlGenerator.allowUrlConfigRedirect();
		if (useUrlConfig) {
			try {
				ReadURLConfig readConfig = new ReadURLConfig(configFile);
				String configParams = readConfig.getURL("mls",
									          "urlParams");
				// The default prefix is kept when the entry is null or empty, or when reading the
				// config throws.
				if (configParams != null && !configParams.isEmpty()) {
					urlParams = configParams;
					debugPrint("getViewURLParameter() using url from [" + configFile + ".xml] = " + urlParams);
				}
			} catch (Exception ex) {
				debugPrintException("getViewURL error", ex);
			}
		}

		String templateType = templateGroup.getTemplateName();
		// Spaces become underscores before encoding, so "Spread Type" is sent as "Spread_Type".
		String encodeTemplateType = encodeURLString(templateType.replaceAll(" ", "_"));
		String destName = templateGroup.getDestination();
		String encodeDestName = encodeURLString(destName.replaceAll(" ", "_"));
		StringBuilder paramsBuilder = new StringBuilder();
		paramsBuilder.append(urlParams);

		// Three forms: leg symbols present gives a new strategy, a non-empty spreadID gives edit
		// or copy, and neither gives a query string straight after the prefix.
		if (legSymbols != null) {

			paramsBuilder.append(STRATEGY_PARAMETER);
			paramsBuilder.append("?");
            // destName is sent only when it is non-empty; templateType is always sent.
            if(destName != null && !destName.isEmpty()) {
                paramsBuilder.append(DEST_NAME_PARAMETER +encodeDestName);
                paramsBuilder.append("&");
                paramsBuilder.append(TEMPLATE_TYPE_PARAMETER +encodeTemplateType);
            }else
                paramsBuilder.append(TEMPLATE_TYPE_PARAMETER +encodeTemplateType);

            if(spreadType != null){
                String encodeSpreadType = encodeURLString(spreadType.replaceAll(" ", "_"));
                paramsBuilder.append("&");
                paramsBuilder.append(SPREAD_TYPE_PARAMETER +encodeSpreadType);
			}

			// Empty symbols are skipped but their index still counts, so ["A", "", "C"] yields
			// leg1=A&leg3=C and leg numbers match list positions.
			for(int i = 0 ; i< legSymbols.size() ;i++){
				String symbol = legSymbols.get(i);
				if (Util.isEmpty(symbol)) {
					continue;
				}
				String encodeSymbol = encodeURLString(symbol);
				paramsBuilder.append("&");
				paramsBuilder.append(LEG_SYMBOL_PARAMETER+(i+1)+"="+encodeSymbol);
			}
		} else if (!Util.isEmpty(spreadID)) {
			// Example with the default prefix and no destination: editing "My Spread" gives
			// "/api/v1/mls/strategy/edit?templateType=T&name=My+Spread", because URLEncoder turns
			// spaces into "+".
			if (isCopy) {
				paramsBuilder.append(STRATEGY_COPY);
			} else {
				paramsBuilder.append(STRATEGY_EDIT);
			}
			paramsBuilder.append("?");
            if(destName != null && !destName.isEmpty()) {
                paramsBuilder.append(DEST_NAME_PARAMETER +encodeDestName);
                paramsBuilder.append("&");
                paramsBuilder.append(TEMPLATE_TYPE_PARAMETER +encodeTemplateType);
            }else
               paramsBuilder.append(TEMPLATE_TYPE_PARAMETER +encodeTemplateType);
			paramsBuilder.append("&");
			// set parameter that indicates we want a copy
			if (isCopy) {
			    // A copy sends the new name as copyId and the source spread as originalName,
			    // whereas an edit sends only name.
			    paramsBuilder.append(COPY_PARAMETER).append(encodeURLString(newSpreadName));
			    paramsBuilder.append("&");
			    paramsBuilder.append(ORIGINAL_NAME_PARAMETER).append(encodeURLString(spreadID));
			}else {
				paramsBuilder.append(STRATEGY_NAME_PARAMETER).append(encodeURLString(spreadID));
			}
		} else {
            // No strategy route is added here, so the query begins right after the prefix, as in
            // "/api/v1/mls/?templateType=T".
            paramsBuilder.append("?");
            if(destName != null && !destName.isEmpty()) {
                paramsBuilder.append(DEST_NAME_PARAMETER +encodeDestName);
                paramsBuilder.append("&");
                paramsBuilder.append(TEMPLATE_TYPE_PARAMETER +encodeTemplateType);
            }else
                paramsBuilder.append(TEMPLATE_TYPE_PARAMETER +encodeTemplateType);
        }
		return paramsBuilder.toString();
	}

	/**
	 * Returns the value unchanged when it is null or empty, or when encoding throws; otherwise
	 * returns it form-encoded as UTF-8.
	 */
	private String encodeURLString(String value) {
	    String encodedStr = value;

        if (value != null && !value.isEmpty()) {
            try {
                encodedStr = URLEncoder.encode(value, StandardCharsets.UTF_8.name());
            } catch (Exception ex) {
                debugPrintException("error url encoding string as UTF-8: " + value, ex);
            }
        }
	    return encodedStr;
	}

	@Override
    public void setState(String state) {
        super.setState(state);
    }

    @Override
    public String getState() {
        return super.getState();
    }

    private void setStateForDefaultLayout(String state) {
        this.stateForDefaultLayout = state;
    }

    /**
     * Prefers the state that the page supplied with its last make-default message and falls back
     * to the live state when none has been stored.
     */
    @Override
    public String getStateForLayout(){

        if (this.stateForDefaultLayout == null || this.stateForDefaultLayout.isEmpty()) {
            return getState();
        } else {
            return this.stateForDefaultLayout;
        }
    }

    private void setStateForReload(String state) {
        this.stateForReload = state;
    }

    /**
     * wasReady is read before the base class updates it, so only a change from not ready to ready
     * sends the pending reload state, and the state is then cleared so it goes out only once.
     */
    @Override
    public void setReady(boolean isReadyNow) {

        boolean wasReady = this.isReady();
        super.setReady(isReadyNow);

        // test to see if we need to send a stateForReload right after the view becomes ready the first time
        // this will just send the stateForReload object back immediately after the view reloads....
        if (!wasReady && isReadyNow && stateForReload != null) {
            sendReloadState(stateForReload);
            stateForReload = null;
        }
    }

    @Override
    public void reloadView() {
        reloadBrowser();
    }

    /**
     * The state is dropped, not queued, if the view is disposed, not ready, or has no standard
     * message bus API.
     */
    private void sendReloadState(String state) {
        if (this.isDisposedAB.get()) {
            debugPrint("sendReloadState called when view was disposed");
            return;
        }

        if (this.isReady()) {
            HtmlMessageBusStandardAPI api = this.messageBusConnection.getStandardMessageBusAPI();
            if (api != null) {
                api.sendReload(state);
            }
        }
    }

	@Override
	protected Map<String, Object> getAdditionalWindowProperties() {
		// The map keys become the property names the page script uses on its window object.
		Map<String, Object> windowProperties = new HashMap<String, Object>();
		// JS validation method injected into JS Window object
		windowProperties.put("MLSValidationObject", new MLSValidationObject());
		// Validation + price method injected into JS Window object
		windowProperties.put("MLSValidationAndPriceObject", new MLSValidationAndPriceObject());
		return windowProperties;
	}

	/**
	 * This class is injected into Browser's JS Window object with custom name (see
	 * {@link MLSHtmlView#getAdditionalWindowProperties()}
	 */
	public class MLSValidationObject {
		/**
		 * Called from page script; returns the parent frame's validation result as a string.
		 */
		@JsAccessible
		public String validateSpread(String spread, boolean isUpdate) {
			JSONMLSValidationObject mlsValidationResult = parentFrame.validateSpread(spread, isUpdate);
			return mlsValidationResult.toString();
		}
	}

	/**
	 * This class is injected into Browser's JS Window object with custom name (see
	 * {@link MLSHtmlView#getAdditionalWindowProperties()}
	 */
	public class MLSValidationAndPriceObject {
		/**
		 * Like validateSpread, but the parent frame's result also covers pricing.
		 */
		@JsAccessible
		public String validateSpreadAndPrice(String spread, boolean isUpdate) {
			JSONMLSValidationAndPriceObject mlsValidationAndPriceResult = parentFrame.validateSpreadWithPrice(spread, isUpdate);
			return mlsValidationAndPriceResult.toString();
		}
	}

    /**
     * Handles additional custom MessageTypes that we implement
     */
    private class MLSCustomMessageBusAPI implements HtmlMessageBusAPI {

        private HtmlMessageBusConnection connection;

        public MLSCustomMessageBusAPI() {
        }

        @Override
        public void setMessageBusConnection(HtmlMessageBusConnection connection) {
            this.connection = connection;
        }

        @Override
        public boolean supportsSendMessageType(String messageType) {
            // Development messages are the only type this handler can send to the page.
            return MSG_DEVELOPMENT.equalsIgnoreCase(messageType);
        }

        @Override
        public String mapSendPayloadToJsonString(String messageType, Object payload) {
            // A String payload is wrapped in braces, so "\"a\":1" becomes {"a":1}; any other
            // payload is serialized with Jackson, and any other message type returns null.
            if (MSG_DEVELOPMENT.equalsIgnoreCase(messageType)) {
                if (payload instanceof String) {
                    return "{" + (String) payload + "}";
                } else {
                    // try to map it to a valid JSON object
                    return objectMapperToJsonString(payload);
                }
            } else {
                return null;
            }
        }

        @Override
        public boolean supportsReadMessageType(String messageType) {
            // Reads the three constants above, the plain "reload" type and the development type;
            // any other type is left to other handlers.
            return MSG_DEVELOPMENT
                    .equalsIgnoreCase(messageType) || MSG_MAKE_DEFAULT.equalsIgnoreCase(messageType) || MSG_CLEAR_DEFAULT.equalsIgnoreCase(messageType) || "reload".equalsIgnoreCase(messageType) || MSG_SAVE_MLS_SPREAD.equalsIgnoreCase(messageType);
        }

        @Override
        public boolean handleReadMessage(HtmlMessageBusObject messageObject) {

            // Starts as handled; only an unknown, null or empty type sets this to false.
            boolean handled = true;
            String messageType = messageObject.type;
            if (messageType != null && !messageType.isEmpty()) {

                if (MSG_DEVELOPMENT.equalsIgnoreCase(messageType)) {
                    returnDevelopmentMessage(messageObject);
                }else if (MSG_MAKE_DEFAULT.equalsIgnoreCase(messageType)) {
                    // The payload is stored before the parent saves, so from then on
                    // getStateForLayout returns it instead of the live state.
                    setStateForDefaultLayout(messageObject.payloadAsString);
                    parentFrame.saveDefaultLayout();
                }else if (MSG_CLEAR_DEFAULT.equalsIgnoreCase(messageType)) {
                    parentFrame.removeDefaultLayout();
                } else if ("reload".equalsIgnoreCase(messageType)) {
                // this message does not have a String payload, it has arbitrary JSON payload, so we just stringify that
                    setStateForReload(messageObject.payloadAsString);
                    reloadView();
                } else if (MSG_SAVE_MLS_SPREAD.equalsIgnoreCase(messageType)) {
                    MLSHtmlView.this.debugPrint("Received MSG_SAVE_MLS_SPREAD (notify-mls-saved)");
                    // The spread's UUID decides the event type: a spread already known to the
                    // manager gives MODIFY_HTML with its previous name, and an unknown one gives
                    // CREATE_HTML.
                    MultiLegSpread spread = MultiLegSpread.fromJSON(messageObject.payloadAsString);
                    debugPrint("Looking for previous spread with uuid: " + spread.getUuid());
                    MultiLegSpread prevSpread = MultiLegSpreadMgr.getSpreadByUUID(spread.getUuid());
                    boolean isEdit = (prevSpread != null) ? true : false;
                    if (isEdit) {
                        debugPrint("Previous spread found - sending internal spread updated event");
                    } else {
                        debugPrint("Previous spread not found - sending internal spread created event");
                    }
                    SyntheticSymbolEvent.Type eventType = isEdit ? SyntheticSymbolEvent.Type.MODIFY_HTML : SyntheticSymbolEvent.Type.CREATE_HTML;
                    // Inside this inner class, hashCode() belongs to the message bus API object,
                    // not to the enclosing view.
                    SyntheticSymbolEvent sse = new SyntheticSymbolEvent(spread, hashCode(), eventType);
                    if (isEdit) {
                        sse.setPrevName(prevSpread.getName());
                    }
                    MultiLegSpreadMgr.throwEvent(sse);
                } else {
                    handled = false;
                }
            } else {
                handled = false;
            }
            return handled;
        }

        /**
         * Echoes a development message back to the JavaScript client.
         */
        private void returnDevelopmentMessage(HtmlMessageBusObject messageObject) {
            // Sends the same type and raw payload back, so the outgoing side reaches
            // mapSendPayloadToJsonString for the development type.
            sendMessageToJavaScript(messageObject.type, messageObject.payload);
        }

        /**
         * A new ObjectMapper is made on each call; a null object or a failed serialization yields
         * an empty string.
         */
        private String objectMapperToJsonString(Object object) {
            // Use a Jackson Object Mapper to marshal the Java object to a JSON string for the client side code.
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

    }

}
