/*
 * Hosts the Wheel Manager web page in an embedded browser and links it to the desktop app through
 * a custom message bus. When the page becomes ready, the view replays the last saved layout state
 * and then sends a wheel-config message with the user's super-admin flag and preferred symbology.
 * An edit-wheel-broker-route message from the page opens a Swing broker route dialog, and the
 * dialog's result goes back to the page as JSON. JSON error bodies from the service become system
 * messages. In modal-dialog mode, browser failures are only logged.
 */
package com.rentazo.fa.view.wheel;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.html.HtmlMessageBusConstants;
import com.rentazo.fa.data.wheel.WheelBrokerRoute;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.html.HtmlBaseToolBar;
import com.rentazo.fa.view.html.HtmlBaseView;
import com.rentazo.fa.view.html.HtmlBrowserManagerConfig;
import com.rentazo.fa.view.html.HtmlMessageBusAPI;
import com.rentazo.fa.view.html.HtmlMessageBusConnection;
import com.rentazo.fa.view.html.HtmlMessageBusObject;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import javax.swing.SwingUtilities;

public class WheelAdminHtmlView extends HtmlBaseView {
	private static final ResourceHandler wheelToolBarBundle = ResourceManager.getResourceHandler(
			WheelAdminToolBarBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	private static final String APPLICATION_NAME = "rentazo-wheel";
	private static final String APPLICATION_URL_PARAMETER = "";
	
	private static final String MSG_EDIT_WHEEL_BROKER_ROUTE = "edit-wheel-broker-route";
	/**
	 * This is the same string as the request type, so the completion reply goes out under the type
	 * the page used for its request.
	 */
	private static final String MSG_EDIT_WHEEL_BROKER_ROUTE_COMPLETE = "edit-wheel-broker-route";

	private static final String MSG_WHEEL_CONFIG = "wheel-config";

	private ViewCustomMessageBusAPI viewCustomMessageBusAPI;
	private WheelAdminHtmlFrame wheelFrame;

	/**
	 * Controls whether the browser context menu is disabled, whether catastrophic failures are
	 * only logged, and whether component replacement is skipped.
	 */
	private boolean isUsingModalDialog = false;

	/**
	 * Holds the last non-default layout state seen by setState or getState, so it can be replayed
	 * each time the page becomes ready.
	 */
	private String lastLayoutState = null;

	public WheelAdminHtmlView(WheelAdminHtmlFrame parent, boolean isUsingModalDialog) {
		super(parent);
		this.wheelFrame = parent;
		this.isUsingModalDialog = isUsingModalDialog;
		viewCustomMessageBusAPI = new ViewCustomMessageBusAPI();
		HtmlBaseSupportedFeatures supported = new HtmlBaseSupportedFeatures();
		// Every feature is turned off first, then only shutdown-blocking notification is turned
		// back on.
		supported.setDisableAll();
		supported.setEnableNotifyShutdownBlocking(true);
		super.setSupportedFeatures(supported);
		super.setRespondToReadyMessage(false);

		HtmlBrowserManagerConfig bconfig = HtmlBrowserManagerConfig.getRentazoAppInstance();
		if (isUsingModalDialog) {
			bconfig.setEnableBrowserContextMenu(false);
		}
		bconfig.setAllowJavaScriptAccessClipboard(true);
		super.initialize(bconfig);
		// Routes this view's read and send message types through the inner API; setReady installs
		// it again if it has gone missing.
		messageBusConnection.setCustomMessageBusAPI(viewCustomMessageBusAPI);
	}


	@Override
	public String getViewURL() {
		return super.getDefaultViewURL(APPLICATION_NAME, APPLICATION_URL_PARAMETER);
	}

	/**
	 * Instead of using the base tool bar, use the html tools provided.
	 */
	@Override
	protected void initToolBar() {
		toolBar = new HtmlBaseToolBar(this);
		toolBar.setFloatable(false);
		toolBar.addResourceTools(wheelToolBarBundle, WheelAdminToolBarBundle.TOOLBAR_ITEMS_KEY, false, true);
		initLockPanelCallback(toolBar);
	}

	/**
	 * No system message service is used by this view.
	 */
	@Override
	public int getSystemMessageServiceType() {
		return 0;
	}


	@Override
	public void setReady(boolean isReadyNow, boolean finishPostReadyActions) {
		// Captured before calling super so that only the not-ready to ready transition triggers
		// the replay below.
		boolean wasReady = super.isReady();
		super.setReady(isReadyNow, finishPostReadyActions);
		if (isReadyNow && !wasReady) {
			if (messageBusConnection.getCustomMessageBusAPI() == null) {
				messageBusConnection.setCustomMessageBusAPI(viewCustomMessageBusAPI);
			}
			// The layout is replayed before the config is sent.
			sendLastLayoutState();
			sendWheelConfigNow();
		}
	}


	/**
	 * Serialized by fields only, with null fields omitted, so an unset member does not appear in
	 * the JSON at all.
	 */
	private class WheelConfig {
		Boolean isSuperAdmin;
		String prefSymbology;
	}

	private void sendWheelConfigNow() {
		// isSuperAdmin is left null rather than false, so the key is absent from the JSON unless
		// both checks pass.
		WheelConfig cfg = new WheelConfig();
		// super admin requires both the feature and the WheelSuperAdmin system property
		if (UserData.getMasterUser().isFeatureEnabled(164)) {
			// Boolean.getBoolean reads a JVM system property and is true only when its text is
			// "true", ignoring case.
			boolean isSuperUserNow = Boolean.getBoolean("WheelSuperAdmin");
			if (isSuperUserNow) {
				cfg.isSuperAdmin = true;
			}
		}
		if (UserData.getMasterUser().getPortfolio() != null) {
			String symbology = UserData.getMasterUser().getPortfolio().getDefaultSymbology();
			if (symbology != null) {
				symbology = symbology.trim();
			}
			// A symbology of "  " trims to "" and becomes null here, so it is omitted from the
			// JSON just as when there is no portfolio.
			if (symbology != null && symbology.isEmpty()) {
				symbology = null;
			}
			cfg.prefSymbology = symbology;
		}
		sendMessageToJavaScript(MSG_WHEEL_CONFIG, cfg);
	}
	
	
	/**
	 * Reload the browser unless the view has been disposed.
	 */
	@Override
	public void reloadView() {
		// A disposed view only logs the call and does not touch the browser.
		if (isDisposed()) {
			debugPrint("reloadView called when view was disposed");
		} else {
			reloadBrowser();
		}
	}

	private void sendLastLayoutState() {
		// Nothing is sent when no non-default state has been captured.
		if (this.lastLayoutState != null && !this.lastLayoutState.isEmpty()) {
			super.setState(this.lastLayoutState);
		}
	}

	/**
	 * A non-empty state other than the quoted JSON string "factory-default" is remembered.
	 * Factory-default clears the memory and is passed through as given. A null or empty state
	 * keeps the memory. Whatever is remembered wins: after storing {"a":1}, setState(null)
	 * forwards {"a":1}.
	 */
	@Override
	public void setState(String state) {
		if (state != null && !state.isEmpty()) {
			if (!"\"factory-default\"".equalsIgnoreCase(state)) {
				this.lastLayoutState = state;
			} else {
				this.lastLayoutState = null;
			}
		}
		if (this.lastLayoutState != null && !this.lastLayoutState.isEmpty()) {
			super.setState(this.lastLayoutState);
		} else {
			super.setState(state);
		}
	}

	/**
	 * Caches any non-empty state read from the page so it can be replayed on the next ready; a
	 * factory-default state is neither cached nor does it clear the cache.
	 */
	@Override
	public String getState() {
		String state = super.getState();
		if (state != null && !state.isEmpty()) {
			if (!"\"factory-default\"".equalsIgnoreCase(state)) {
				this.lastLayoutState = state;
			}
		}
		return state;
	}



	/**
	 * Handle the client messages from Wheel Manager Html component.
	 */
	private class ViewCustomMessageBusAPI implements HtmlMessageBusAPI, HtmlMessageBusConstants {

		private HtmlMessageBusConnection connection;

		@Override
		public void setMessageBusConnection(HtmlMessageBusConnection connection) {
			this.connection = connection;
		}

		@Override
		public boolean supportsReadMessageType(String messageType) {
			// Only the edit request is accepted from the page, matched case-insensitively.
			boolean supported = false;

			if (messageType != null && !messageType.isEmpty()) {
				if (MSG_EDIT_WHEEL_BROKER_ROUTE.equalsIgnoreCase(messageType)) {
					supported = true;
				}
			}

			return supported;
		}

		@Override
		public boolean handleReadMessage(HtmlMessageBusObject messageObject) {
			boolean handled = false;

			String messageType = messageObject.type;

			if (messageType != null && !messageType.isEmpty()) {
				// The message counts as handled as soon as its type matches; the dialog itself
				// opens later on the Swing event thread.
				if (MSG_EDIT_WHEEL_BROKER_ROUTE.equalsIgnoreCase(messageType)) {
					handled = true;
					handleEditAlgoParams(messageObject);
				}

			}

			return handled;
		}

		@Override
		public boolean supportsSendMessageType(String messageType) {
			// Outbound support covers both the edit reply and the wheel-config push.
			boolean supported = false;
			if (messageType != null && !messageType.isEmpty()) {
				if (MSG_EDIT_WHEEL_BROKER_ROUTE.equalsIgnoreCase(messageType)) {
					supported = true;
				} else if (MSG_WHEEL_CONFIG.equalsIgnoreCase(messageType)) {
					supported = true;
				}
			}
			return supported;
		}

		@Override
		public String mapSendPayloadToJsonString(String messageType, Object payload) {
			// Returns null for an empty type, a null payload, or a payload of the wrong class; for
			// example, wheel-config with an EditBrokerRoute payload yields null.
			String payloadJSonString = null;
			try {
				if (messageType != null && !messageType.isEmpty() && (payload != null)) {
					if (MSG_EDIT_WHEEL_BROKER_ROUTE.equalsIgnoreCase(messageType)) {
						if (payload instanceof EditBrokerRoute) {
							payloadJSonString = objectMapperToJsonString(payload, true);
						}
					} else if (MSG_WHEEL_CONFIG.equalsIgnoreCase(messageType)) {
						if (payload instanceof WheelConfig) {
							payloadJSonString = objectMapperToJsonString(payload, true);
						}
					}
				}
			} catch (Exception ex) {
				debugPrintException("Error occurred while mapping payload to json string for message type: "
						+ messageType, ex);
			}
			return payloadJSonString;
		}

		/**
		 * The edit-wheel-broker-route javascript message
		 * 
		 * @param messageObject
		 */
		private void handleEditAlgoParams(HtmlMessageBusObject messageObject) {
			Object messagePayload = messageObject.payload;
			String messagePayloadStr = messageObject.payloadAsString;
			// The payload object is only checked for presence; the string form is what gets
			// parsed.
			if (messagePayload != null) {
				try {
					// unmarshall
					EditBrokerRoute request = (EditBrokerRoute) jsonPayloadStringToObject(messagePayloadStr,
							EditBrokerRoute.class);

					final String wheelName = request.getWheelDisplayName();
					final WheelBrokerRoute wheelBrokerRoute = request.brokerRoute;

					// Dialog creation is deferred to the Swing event thread, so this handler
					// returns before the dialog is shown.
					SwingUtilities.invokeLater(()->{
								// launch modal dialog
								WheelBrokerRouteDialog dialog = new WheelBrokerRouteDialog(
										SwingUtilities.windowForComponent(WheelAdminHtmlView.this), wheelName);
								dialog.editWheelDestination(wheelBrokerRoute, new RequestCompleteListener<WheelBrokerRoute>() {
									@Override
									public void handleRequestComplete(WheelBrokerRoute editedWheelBrokerRoute, int ccode) {
										// Reuses the parsed request so uuid, name and displayName
										// go back unchanged. On a nonzero ccode the original
										// brokerRoute is returned with ccode false.
										EditBrokerRoute result = request;
										if (ccode == 0) {
											result.brokerRoute = editedWheelBrokerRoute;
											result.ccode = true;
										} else {
											result.ccode = false;
										}
										sendMessageToJavaScript(MSG_EDIT_WHEEL_BROKER_ROUTE_COMPLETE, result);
									}
								});
							}
					);
				} catch (Exception e) {
                    debugPrintException(e);
                }
			}
		}

	}

	/**
	 * Public fields match the mapper's field-only visibility; getWheelDisplayName is not
	 * serialized because getter detection is off.
	 */
	public static final class EditBrokerRoute {
		// set to true if the dialog completed successfully
		public boolean ccode;
		public String uuid;
		public String name;
		public String displayName;
		public WheelBrokerRoute brokerRoute;

		public String getWheelDisplayName() {
			String wheelDisplayName = displayName;
			// For example, displayName "" with name "W1" gives "W1"; if both are null, the result
			// is null.
			if (wheelDisplayName == null || wheelDisplayName.isEmpty()) {
				wheelDisplayName = name;
			}
			return wheelDisplayName;
		}

	}

	/**
	 * Uses only fields and skips null values. Returns "" when the object is null or serialization
	 * throws.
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
				e.printStackTrace();
			}
		}
		return jsonString;
	}

	/**
	 * Unknown JSON properties are ignored. Returns null for null input or on any parse failure,
	 * after logging the JSON text and the target class name.
	 */
	private Object jsonPayloadStringToObject(String jsonString, @SuppressWarnings("rawtypes") Class clazz) {
		Object messageObject = null;
		if (jsonString != null) {
			try {
				ObjectMapper mapper = new ObjectMapper();
				mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
				mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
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
	 * Matches an error body of the form {"apierror":{...}}; fields not declared in ApiError are
	 * ignored when read.
	 */
	private static class WheelServiceError {
		ApiError apierror;
	}

	private static class ApiError {
		String status;
		String timestamp;
		String message;
		String debugMessage;
		String subErrors;
	}

    /**
     * Handles the error only when the body's MIME type equals "application/json" exactly and the
     * body parses with a non-null apierror. Otherwise it returns false.
     */
    @Override
	protected boolean handleResponseReceivedError(int responseStartedErrorCode, String dataReceivedMimeType,
			byte[] dataReceivedBytes) {
		boolean handled = false;
		String apiErrorMessage = null;

		if (dataReceivedBytes != null && dataReceivedBytes.length > 0) {
			try {
				if ("application/json".equals(dataReceivedMimeType)) {
					// Decodes the bytes with the platform default charset.
					String jsonString = new String(dataReceivedBytes);
					WheelServiceError serviceError = (WheelServiceError) jsonPayloadStringToObject(jsonString,
							WheelServiceError.class);
					if (serviceError != null) {
						if (serviceError.apierror != null) {
							String prettyJson = jsonString;
							try {
								// Re-serializing the parsed object keeps only the ApiError fields
								// that were present and non-null; the raw text stays if this
								// throws.
								prettyJson = objectMapperToJsonString(serviceError, true);
							} catch (Exception ex2) {
								// ignored
							}
							// For example, code 404 with message "Not found" gives "Wheel Service
							// Error [404] - Not found \n" followed by the pretty JSON.
							apiErrorMessage = "Wheel Service Error [" + responseStartedErrorCode + "] - "
									+ serviceError.apierror.message + " \n" + prettyJson;
						}
					}
				}
			} catch (Exception ex) {
				// ignore
			}
		}

		if (apiErrorMessage != null && !apiErrorMessage.isEmpty()) {
			handled = true;
			debugPrint(apiErrorMessage);
			// The service type passed here comes from getSystemMessageServiceType, which returns 0
			// for this view.
			htmlParent.postSystemMessage(getSystemMessageServiceType(), 30,
					apiErrorMessage, false, false);
		}

		return handled;
	}

    @Override
	protected void handleCatastrophicBrowserFailure(Exception e) {

		if (!isUsingModalDialog) {
			// standard failure
			super.handleCatastrophicBrowserFailure(e);
		} else {
			// In a modal dialog only log the failure.
			// (Do not show failure page and do not replace all HTML Components)
			debugPrint("Error: browser had a catastrophic browser failure: " + e);
			debugPrintException(e);
		}
	}

    @Override
	protected void replaceEntireHtmlComponent() {
		// In modal-dialog mode the HTML component is never replaced.
		if (!isUsingModalDialog) {
			super.replaceEntireHtmlComponent();
		}
	}

}
