/*
 * Embeds the quick-quote HTML app in a Swing view. The constructor sets the feature flags,
 * initializes the browser, installs an inner message bus API and builds the right-click menu. A
 * symbol passed to sendSymbolToHtml before the html app is ready is held in symbolDataWhenReady
 * and sent, along with the local preferences, once finishLoadLayout runs. Layout load and save add
 * ".QQView" to the layout name and hand symbol and field entries to the two manager helpers. The
 * inner API adds one outgoing message type (set-local-preferences) and one incoming type
 * (popup-menu), whose mouse coordinates open the Swing popup on the event thread.
 */
package com.rentazo.fa.view.quickquote.html;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.html.HtmlMessageBusConstants;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ViewMenu;
import com.rentazo.fa.view.html.HtmlBaseView;
import com.rentazo.fa.view.html.HtmlBrowserManagerConfig;
import com.rentazo.fa.view.html.HtmlMessageBusAPI;
import com.rentazo.fa.view.html.HtmlMessageBusConnection;
import com.rentazo.fa.view.html.HtmlMessageBusObject;
import com.rentazo.fa.view.html.HtmlMessageBusStandardAPI;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.util.HasSymbolData;
import com.rentazo.html.service.RentazoHttpUtil;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

/**
 * Wrapper around the Quick Quote HTML UI, built on the generic Html view base class,
 * with symbol and field handling delegated to helper classes.
 */
public class QuickQuoteHtmlView extends HtmlBaseView implements HasSymbolData{
	/**
	 * Passed to getDefaultViewURL to build the address of the html app.
	 */
	private static final String URL_APPLICATION_NAME = "quick-quote"; //$NON-NLS-1$

    // prefix to layout such as .QQView to keep unique from other html views
	private static final String QQ_PREFIX_LID = ".QQView";

	// Message types exchanged with the html app
	private static final String SET_LOCAL_PREFERENCES = "set-local-preferences";
	/**
	 * The only incoming type this view's API accepts; SET_LOCAL_PREFERENCES is the only outgoing
	 * type it maps itself.
	 */
	private static final String POPUP_MENU = "popup-menu";

    private static ResourceHandler resourceHandler = ResourceManager.getResourceHandler("com.rentazo.fa.view.quickquote.html.QuickQuoteHtmlBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	/**
	 * Created at field initialization, so it already exists when the constructor installs it on
	 * the connection.
	 */
	private CustomMessageBusAPI customMessageBusAPI = new CustomMessageBusAPI();
    private QuickQuoteHtmlFieldManager fieldsManager;
    private QuickQuoteHtmlSymbolManager symbolManager;
    private QuickQuoteHtmlFrame parentFrame;
    private QuickQuoteHtmlPrefs prefs;
    private NPopupMenu popupMenu;
    private Font currentFont;
	/**
	 * Latest symbol requested while the html app was not ready; cleared once sent, and flushed by
	 * finishLoadLayout.
	 */
	private SymbolData symbolDataWhenReady;

	public QuickQuoteHtmlView( QuickQuoteHtmlFrame parent) {
		super( parent );

		parentFrame = parent;

		currentFont = LAFSettings.getThemeFont();
		// The prefs get the theme font before the managers are built, because both managers
		// receive this prefs object.
		prefs = new QuickQuoteHtmlPrefs();
		prefs.setLocalFont(currentFont);

		fieldsManager = new QuickQuoteHtmlFieldManager(this, prefs);
		symbolManager = new QuickQuoteHtmlSymbolManager(this, prefs);

		HtmlBaseSupportedFeatures supported = new HtmlBaseSupportedFeatures();
		// Everything is switched off first, then only click trading is turned back on; symbol
		// cycling stays off.
		supported.setDisableAll();
		supported.setEnableCycleSymbol(false);
		supported.setEnableClickTrading(true);
		super.setSupportedFeatures(supported);

        super.setRespondToReadyMessage(false);
		HtmlBrowserManagerConfig bconfig = HtmlBrowserManagerConfig.getRentazoAppInstance();
		super.initialize(bconfig);

		// Routes set-local-preferences and popup-menu traffic through the inner API alongside the
		// standard one.
		messageBusConnection.setCustomMessageBusAPI(customMessageBusAPI);

		initPopupMenu();
	}

	/**
	 * Returns null while symbolManager is unset; initToolBar uses the result without a null check,
	 * while setInitialFocus checks it.
	 */
	SymbolTextField getSymbolTextField()
	{
		SymbolTextField symbolTextField = null;
		if ( null != symbolManager ) {
			symbolTextField = symbolManager.getSymbolTextField();
		}
		return symbolTextField;
	}

	private void initPopupMenu() {
		Font menuFont = LAFSettings.getMenuFont();
		QuickQuoteHtmlView thisView = this;

		// Initialize the popup menu
		popupMenu = new NPopupMenu();
		popupMenu.setFont(menuFont);
		JMenuItem prefsMI = new JMenuItem("Preferences");
		prefsMI.addActionListener( new QuickQuoteHtmlPrefsAction( thisView ));
		prefsMI.setFont(menuFont);
		popupMenu.add(prefsMI);
    	JMenuItem selectFieldsMI = new JMenuItem("Select Fields");
    	selectFieldsMI.addActionListener( new QuickQuoteHtmlFieldsAction( thisView ));
    	selectFieldsMI.setFont(menuFont);
    	popupMenu.add(selectFieldsMI);
    	JMenuItem widgetsMI = new JMenuItem("Manage Widgets");
    	widgetsMI.addActionListener( new QuickQuoteHtmlWidgetAction( thisView ));
    	widgetsMI.setFont(menuFont);
    	popupMenu.add(widgetsMI);
    	popupMenu.add(new JSeparator());
    	ViewMenu viewMenu = new ViewMenu( thisView );
		popupMenu.add(viewMenu);
    	// The Help item and its separator are added only when the master user has feature 58
    	// enabled.
    	if (UserData.getMasterUser().isFeatureEnabled(58)) {
    		popupMenu.add(new JSeparator());
    		JMenuItem helpMI = new JMenuItem("Help");
    		HelpAction helpAction = new HelpAction();
    		helpAction.setSource( thisView );
    		helpMI.addActionListener( helpAction );
    		helpMI.setFont(menuFont);
    		popupMenu.add(helpMI);
    	}
	}

	/**
	 * The x and y values are taken relative to the browser panel when there is one, otherwise
	 * relative to this view.
	 */
	protected void showPopupMenu(int x, int y) {
		if ( null != popupMenu ) {
			JPanel browserPanel = super.getBrowserViewPanel();
			if ( null != browserPanel ) {
				popupMenu.show(browserPanel, x, y);
			} else {
				popupMenu.show(this, x, y);
			}
		}
	}


	/**
	 * Null or empty state is ignored, so an empty update never replaces the current state.
	 */
	public void setUpdatedState(String updatedState) {
		if ( null != updatedState && !updatedState.isEmpty() ) {
			setState( updatedState );
		}
	}

	public QuickQuoteHtmlPrefs getPreferences() {
		return this.prefs;
	}

	@Override
	public String getWindowName() {
		return QuickQuoteHtmlFrame.TITLE;
	}

	public void notifyHtmlPrefsChanged() {
		debugPrint("Prefs updated, send to html");
		sendPreferences(prefs);
	}

	public SymbolData getCurrentSymbolData() {
		return symbolManager.getCurrentSymbolData();
	}

	@Override
	public String getViewURL()
	{
		return super.getDefaultViewURL( URL_APPLICATION_NAME );
	}

	@Override
	public void dispose()
	{
		if ( null != symbolManager ) {
			symbolManager.dispose();
		}
		if ( null != fieldsManager ) {
			fieldsManager.dispose();
		}
		super.dispose();
	}

	/**
	 * Returns true after logging the caller's name when the view is disposed; every caller then
	 * returns at once.
	 */
	private boolean checkDisposed( String methodName )
	{
		if ( isDisposed() ) {
			debugPrint( methodName + " called when view was disposed");
			return true;
		} else {
			return false;
		}
	}

	public void handleSelectFieldsAction() {
		if ( checkDisposed("handleSelectFieldsAction")) {
			return;
		}

		fieldsManager.handleSelectFieldsAction();

		// Once the fields action returns, focus goes back to the symbol field.
		setInitialFocus();
	}

	@Override
	public SymbolData getSymbolData() {
		return symbolManager.getCurrentSymbolData();
	}

	@Override
	protected void initToolBar()
	{
		toolBar = new ToolBar(this);

		{
			{
				toolBar.setFloatable(false);
				{
					JLabel symbolLabel = new JLabel(theStringBundle.getString("Symbol_lbl"));

					{
						// The same link button is shared by the symbol field and the toolbar, so
						// both reflect one link state.
						SymbolTextField symbolTextField = getSymbolTextField();
						linkButton = new LinkButton(this);
						linkButton.setName("link.button");

						symbolTextField.setLinkButton(linkButton);
						symbolTextField.setToolBar(toolBar);
						initLockPanelCallback(toolBar);

						Font toolbarFont = LAFSettings.getToolbarFont();
						symbolLabel.setFont(toolbarFont);
						symbolTextField.setFont(toolbarFont);

						toolBar.add(symbolLabel);
						toolBar.add(symbolTextField);

						toolBar.add(linkButton, true);
						toolBar.setLinkButton(linkButton);
					}
				}
			}
		}

		// Add resource tools from the "quickQuoteToolBar" component
		toolBar.addResourceTools(resourceHandler, "quickQuoteToolBar");
	}

	@Override
	public void setFont(Font inFont) {
		super.setFont(inFont);

		ToolBar tb = this.getToolBar();
		if (tb != null)
			tb.updateFont();
	}

	@Override
	public void loadLayout( String name , SettingsData layout )
	{
		// Prefix to make it unique from other Html view layouts
		name += QQ_PREFIX_LID;

		symbolManager.loadLayoutSymbol(name, layout);
		fieldsManager.loadLayoutFields(name, layout);

		// Falls back to the theme font when the layout stores none; the prefs copy is updated so
		// the next sendPreferences carries it.
		Font font = layout.getFont( name , LAFSettings.getThemeFont());
		setFont(font);
		prefs.setLocalFont(font);

		super.loadLayout( name, layout );
	}

	@Override
	public void loadLayoutNow( String name , SettingsData layout ) {
		super.loadLayoutNow(name, layout);
	}

	@Override
	protected void finishLoadLayout() {
		// Runs later on the event thread. It finishes a delayed base layout only if one is
		// pending, then flushes the held symbol (a null one is ignored) and pushes the
		// preferences.
		SwingUtilities.invokeLater( () -> {
			if ( super.hasDelayedLoadLayout() ) {
				super.finishLoadLayout();
			}
			
			// If the html app is still not ready, sendSymbolToHtml just stores the symbol again.
			sendSymbolToHtml( symbolDataWhenReady );

			// now call back and send up local preferences
			sendPreferences( prefs );
		});
	}

	@Override
	public void saveLayout( String name , SettingsData layout )
	{
		// Prefix to make it unique from other Html view layouts
		name += QQ_PREFIX_LID;

		// Writes under the same suffixed name that loadLayout reads: first the base class, then
		// the managers, then the font.
		super.saveLayout( name, layout );

		symbolManager.saveLayoutSymbol(name, layout);
		fieldsManager.saveLayoutFields(name, layout);

		layout.putFont(name, getFont());
	}

	/**
	 * Null input is ignored. When the app is ready, the held symbol is cleared and both the symbol
	 * and its click-trade flags are sent. Otherwise the symbol replaces any earlier held one, so
	 * only the latest is sent later.
	 */
	void sendSymbolToHtml(SymbolData symbolData) {

		if ( checkDisposed("sendSymbolToHtml")) {
			return;
		}

		if ( symbolData != null ) {
			// Don't send symbol until html is ready, just save it
			if ( isReady() ) {
				symbolDataWhenReady = null;
				// The string sent combines the symbol with its exchange code through
				// SymbologyInfo.
				SymbologyInfo info = new SymbologyInfo(symbolData.getRentazoSymbol());
				info.setExchangeCode(symbolData.getExchangeInt());
				String symbol = info.getSubscribedString();

				HtmlMessageBusStandardAPI api = messageBusConnection.getStandardMessageBusAPI();
				api.sendSymbol( symbol, symbolData );
				api.sendClickTradePreferences( symbolData ); // use hide/disable flags from Symbol
			} else {
				// hold onto until html is ready
				symbolDataWhenReady = symbolData;
			}

		}
	}

	@Override
	public void handleCycleSymbolToJava(String pipeSymbol)
	{
		if ( checkDisposed("handleCycleSymbolToJava")) {
			return;
		}

		// The symbol manager sees every value, including null or empty ones; only a non-empty
		// symbol is passed on to the base class.
		symbolManager.receiveSymbolFromHtml( pipeSymbol );

		if ( pipeSymbol != null && !pipeSymbol.isEmpty() ) {
			super.handleCycleSymbolToJava(pipeSymbol);
		}
	}

	@Override
	public void updateTitle() {
		if ( null != parentFrame ) {
			parentFrame.updateTitle();
		}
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
	public void setInitialFocus() {
		if ( checkDisposed("setInitialFocus")) {
			return;
		}

		// The symbol field gets focus first; the toolbar's editor is the fallback when there is no
		// field.
		SymbolTextField symbolTextField = getSymbolTextField();
		if ( symbolTextField != null ) {
			symbolTextField.requestFocusInWindow();
		} else if ( null != toolBar ) {
			toolBar.requestEditorTextFocus();
		}
	}

	public void sendPreferences(QuickQuoteHtmlPrefs prefs) {
		// The object passed in is changed in place, so its useLocalFont stays false after this
		// call.
		if (LAFSettings.isAlwaysUseThemeFont()) {
			// Set use local font to false in prefs if always using the theme font,
			//QQ preferences screen only exposes font for users who want to use local fonts
			prefs.useLocalFont = false;
		}
		customMessageBusAPI.sendLocalPreferences(prefs);
	}

	/**
	 * Extra message bus handler: it sends preferences to the html app and reacts to its popup-menu
	 * requests.
	 */
	private class CustomMessageBusAPI implements HtmlMessageBusAPI, HtmlMessageBusConstants {

		private HtmlMessageBusConnection connection;

		@Override
		public void setMessageBusConnection(HtmlMessageBusConnection connection) {
			this.connection = connection;
		}

		private void sendLocalPreferences( QuickQuoteHtmlPrefs prefs )
		{
			if ( null != prefs ) {
				// A null prefs object sends nothing.
				sendMessageToJavaScript( SET_LOCAL_PREFERENCES , prefs );
			}
		}

		@Override
		public boolean supportsSendMessageType(String messageType) {
			boolean supported = false;
			if ( messageType != null && !messageType.isEmpty()) {
				// Matching ignores case, so "Set-Local-Preferences" is accepted too.
				if ( SET_LOCAL_PREFERENCES.equalsIgnoreCase(messageType) )
				{
					supported = true;
				}
			}
			return supported;
		}

		@Override
		public String mapSendPayloadToJsonString(String messageType, Object payload) {
			// For set-local-preferences it returns the prefs as JSON, or null when the payload is
			// another type or mapping throws. Any other type is wrapped in braces, so the payload
			// "a":1 becomes {"a":1}. A non-string payload is logged but still wrapped.
			if ( SET_LOCAL_PREFERENCES.equalsIgnoreCase(messageType) ) {
				String payloadJSonString = null;
				try {
					if ( payload instanceof QuickQuoteHtmlPrefs ) {
						payloadJSonString = mapObjectToJsonString(payload);
					}
				}
				catch (Exception ex) {
					debugPrintException("Error occurred while mapping payload to json string for message type: " + messageType, ex );
				}
				return payloadJSonString;
			} else {
				// Other messages pass thru directly
				if ( !(payload instanceof String) ) {
					debugPrintException("Error: mapSendPayloadToJsonString unexpected non-string: " + payload, new Exception());
				}
				return "{" + payload.toString() + "}";
			}
		}

		@Override
		public boolean supportsReadMessageType(String messageType) {
			boolean supported = false;
			if ( messageType != null && !messageType.isEmpty()) {
				if ( POPUP_MENU.equalsIgnoreCase(messageType) ) {
					supported = true;
				}
			}
			return supported;
		}

		@Override
		public boolean handleReadMessage(HtmlMessageBusObject messageObject) {
			// Returns false for any type other than popup-menu, leaving those messages unhandled
			// here.
			boolean handled = false;
			String messageType = messageObject.type;
			if ( messageType != null && !messageType.isEmpty()) {
				if ( POPUP_MENU.equalsIgnoreCase(messageType) ) {
					handled = true;
					handlePopupMenu(messageObject);
				}
			}
			return handled;
		}

		private void handlePopupMenu( HtmlMessageBusObject messageObject ) {
			Object messagePayload = messageObject.payload;
			String messagePayloadStr = messageObject.payloadAsString;
			// The null check is on the payload object, but the JSON parsed is payloadAsString.
			if ( null != messagePayload ) {
				try {
					PopupMenuPayload popupParms = mapJsonStringToObject( messagePayloadStr , PopupMenuPayload.class );
					// show menu on swing thread
					SwingUtilities.invokeLater( () -> { showPopupMenu( popupParms.mouseX , popupParms.mouseY ); });
				} catch (Exception e) {
					debugPrintException( e );
				}
			}
		}

		private <T> T mapJsonStringToObject(String jsonString, Class<T> clazz) {
			return RentazoHttpUtil.jsonStringToObject(jsonString, clazz);
		}

		private String mapObjectToJsonString(Object object) {
			return RentazoHttpUtil.objectToJsonString(object, false);
		}
	}

	// Mouse position sent by the html app with a popup-menu message
	private static class PopupMenuPayload {
		/**
		 * Filled by JSON mapping from keys with these same names.
		 */
		int mouseX;
		int mouseY;
	}

	@Override
	public void handleGlobalSettingsChanged()
	{
		// On the event thread, resends click-trade flags for the current symbol only if the app is
		// ready and a symbol exists; any exception is logged and dropped.
		SwingUtilities.invokeLater( () -> {
			try {
				if ( isReady() ) {
					SymbolData sd = getSymbolData();
					if ( sd  != null ) {
						// send the click trading preferences
						HtmlMessageBusStandardAPI api = messageBusConnection.getStandardMessageBusAPI();
						api.sendClickTradePreferences( sd ); // use hide/disable flags from Symbol
					}
				}
			} catch ( Exception e ) {
				debugPrint( "handleGlobalSettingsChanged: error " + e.getMessage());
			}
		});
	}
}
