/*
 * Hosts an HTML base-metals order ticket inside a Swing frame and connects it to the desktop
 * through a message bus. Layout restore goes from loadLayout through loadLayoutNow or
 * finishLoadLayout, which push the saved ticket state, symbol, toolbar choices, expand state and
 * lock to the page, sometimes after waiting for an asynchronous symbol snapshot. Outgoing messages
 * go through the inner custom bus API, and incoming size, symbol and lookup messages are
 * dispatched by its handleReadMessage. Frame resizing is suppressed while
 * ignoreResizeDuringLayoutLoad is set, and a two-second one-shot timer clears that flag and then
 * does a final resize. A pending QW symbol or TM target is consumed once by the next load and then
 * cleared.
 */
package com.rentazo.fa.view.basemetals;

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
import com.rentazo.fa.data.html.Symbol;
import com.rentazo.fa.data.lme.LMEMetalsUtil;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.DockingLayout;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.JSONErrorMessageObject;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.cfshtml.HtmlSizeAdaptor;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.html.HtmlBaseBrowserException;
import com.rentazo.fa.view.html.HtmlBaseView;
import com.rentazo.fa.view.html.HtmlBrowserManagerConfig;
import com.rentazo.fa.view.html.HtmlMessageBusAPI;
import com.rentazo.fa.view.html.HtmlMessageBusConnection;
import com.rentazo.fa.view.html.HtmlMessageBusObject;
import com.rentazo.fa.view.html.HtmlMessageBusStandardAPI;
import com.rentazo.fa.view.tm.resource.TMViewBundle;
import com.rentazo.fa.view.toolbar.BasicShelfButton;
import com.rentazo.html.service.TargetSubscribeHttpProvider;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;
import com.teamdev.jxbrowser.zoom.ZoomLevel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.JXButton;
import org.json.JSONObject;

public class BaseMetalsHtmlView extends HtmlBaseView {
  private static final long serialVersionUID = 1L;
  /**
   * Resource strings for the ticket toolbar, including the expand/collapse tooltips read in
   * expandCollapseAction.
   */
  protected final static ResourceHandler ticketToolBarBundle = ResourceManager.getResourceHandler(BaseMetalsTicketBundle.class.getName(), IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
  private static final String APPLICATION_NAME = "base-metals";
  /**
   * Passed to getDefaultViewURL with the application name, so the view URL gets no extra parameter
   * text.
   */
  private static final String APPLICATION_URL_PARAMETER = "";
  private static final String WIDTH_KEY = "width";
  private static final String HEIGHT_KEY = "height";
  private static final String EXPAND_KEY = "expand";
  private static final String COLLAPSE_KEY = "collapse";
  private static final String NEW_SYMBOL = "new_symbol";

  /**
   * Name of the JavaScript call getTicketState makes; its result is the JSON ticket state saved in
   * the layout.
   */
  private static final String GET_TICKET_STATE = "getTicketState";
  private static final String SET_TICKET_STATE = "setTicketState";
  /**
   * Four of the message types below are listed in supportsSendMessageType; SET_TARGET_PLUGIN_STATE
   * and SET_LOCAL_PREFERENCES carry objects, while the rest carry pre-built JSON fragments.
   */
  private static final String SET_CLICKS = "set-clicks";
  private static final String SET_TARGET_PLUGIN_STATE = "set-target-plugin-state";
  private static final String SET_LOCAL_PREFERENCES = "set-local-preferences";

  /**
   * Older message name that handleReadMessage still treats the same as CURRENT_LME_SYMBOL.
   */
  private static final String CURRENT_CURRENCY_PAIR_OLD = "current-currency-pair";
  private static final String CURRENT_LME_SYMBOL = "current-lme-symbol";
  private static final String LME_LOOKUP_REQUEST = "lme-lookup-request";

  /**
   * JSON keys that handleResponseReceivedError looks up to pull a readable error out of a server
   * response.
   */
  private static final String ERROR_KEY = "error";
  private static final String RESPONSE_STATUS_KEY = "responseStatus";
  private static final String MESSAGE_KEY = "message";

  /**
   * Suffixes appended to the layout name to form per-view setting keys, so several tickets can be
   * saved in one layout.
   */
  private static final String TICKET_SIZE_LID = "ticketSize";
  private static final String TICKET_STATE_LID = "ticket-state";
  private static final String TICKET_LOCKED_LID = "ticketLocked";
  private static final String TICKET_SHOW_TARGET_PLUGIN = "ticketShowTargetPlugin";
  private static final String SYMBOL_OBJECT_LID = "symbolObject";

  /**
   * Layout keys for the three Show menu checkboxes.
   */
  private static final String SHOW_QUANTITY_TOOLBAR = "show-quantity-toolbar";
  private static final String SHOW_SUBACCOUNT_SELECTOR = "show-subaccount-selector";
  private static final String SHOW_REFID_SELECTOR = "show-refid-selector";

  private BaseMetalsHtmlFrame parentFrame;
  private BaseMetalsSettingsWrapper baseMetalsSettingsWrapper;

  private BaseMetalsCustomMessageBusAPI viewMessageBusAPI = new BaseMetalsCustomMessageBusAPI();
  private BaseMetalsToolBar baseMetalsToolBar;

  /**
   * Set when processSettings runs before the view is ready; finishLoadLayout clears it with
   * compareAndSet and runs processSettings once.
   */
  private AtomicBoolean needsProcessSettings = new AtomicBoolean(false);
  /**
   * While true, updatePreferredTicketSize returns at once, so size messages from the page during a
   * layout load don't resize the frame.
   */
  private AtomicBoolean ignoreResizeDuringLayoutLoad = new AtomicBoolean(false);

  private JSlider zoomSlider;
  private JMenuItem zoomTextMenuItem;
  private JToggleButton expandCollapseButton;

  // state of base metals widget
  private Rectangle currentWidgetSize = new Rectangle();
  /**
   * Set only by the snapshot callback in initSymbolData, and only for LME or LME-spread symbols;
   * cleared whenever a new lookup starts.
   */
  private SymbolData currentSymbolData = null;
  /**
   * Final and changed in place by updateCurrentSymbolObject; saveLayout writes it as JSON under
   * the symbolObject key.
   */
  private final SymbolObject currentSymbolObject = new SymbolObject();
  private boolean isTicketExpanded = false;

  private boolean isShowTargetPlugin = false;
  /**
   * Read once when the view is built; it decides whether the SubAccount item is added to the Show
   * menu and whether its saved value is honoured.
   */
  private boolean subAccountsSupported = OESubAccountsData.isFeatureEnabled();

  /**
   * Pending load sources; the handleLoadFrom methods set each of these to null as they consume it,
   * so it is used by one load only.
   */
  private SymbolData loadWithQWSymbolData = null;
  private OrderMessage loadWithTMTarget = null;
  private SymbolData loadWithTMTargetSymbolData = null;
  /**
   * Built by setLoadFromTMTarget and sent as overrideFields with each layout-load ticket state;
   * nothing in this class resets it afterwards.
   */
  private TMTargetOverride loadWithTMTargetOverrides = null;
  private JCheckBoxMenuItem showQuantityToolbarCheckBoxMenuItem;
  private JCheckBoxMenuItem showRefIDCheckBoxMenuItem;
  private JCheckBoxMenuItem showSubAccountCheckBoxMenuItem;
  /**
   * Fallback ticket state for times when the blocking getTicketState call returns null or empty.
   */
  private String lastKnownTicketState = null;

  /**
   * Features and instrument types are registered before initialize, and the custom bus API is
   * attached after it.
   */
  public BaseMetalsHtmlView(BaseMetalsHtmlFrame parent) {
    super(parent);
    this.parentFrame = parent;
    this.baseMetalsSettingsWrapper = parent.getBaseMetalsSettingsWrapper();

    HtmlBaseSupportedFeatures supported = new HtmlBaseSupportedFeatures();
    supported.setEnableCycleAccount(true);
    supported.setEnableCycleTarget(true);
    supported.setEnableNotifyShutdownBlocking(true);
    supported.addSupportedInstrumentType(19);
    supported.addSupportedInstrumentType(21);
    supported.addSupportedInstrumentType(20);
    super.setSupportedFeatures(supported);
    // With this set to false, the view sends no ready reply of its own; the ticket is driven by
    // the settings and layout pushes below.
    super.setRespondToReadyMessage(false);
    HtmlBrowserManagerConfig bconfig = HtmlBrowserManagerConfig.getRentazoAppInstance();
    super.initialize(bconfig);
    // Attaches this view's custom API for its extra message types; finishLoadLayout attaches it
    // again before sending the default state.
    this.messageBusConnection.setCustomMessageBusAPI(viewMessageBusAPI);
  }

  @Override
  public String getViewURL() {
    return super.getDefaultViewURL(APPLICATION_NAME, APPLICATION_URL_PARAMETER);
  }

  @Override
  protected String getApplicationName() {
    return APPLICATION_NAME;
  }

  @Override
  public int getSystemMessageServiceType() {
    // Service type used when handleResponseReceivedError posts a system message.
    return 0;
  }

  /**
   * Keeps the page's ticket across a reload; for example, if the page returns nothing and no state
   * was ever saved, the reload receives the JSON string "factory-default".
   */
  @Override
  public void reloadView() {
    String ticketState = this.getTicketState();
    if (ticketState != null && !ticketState.isEmpty()) {
      this.lastKnownTicketState = ticketState;
    } else {
      ticketState = this.lastKnownTicketState;
    }
    if (ticketState == null || ticketState.isEmpty()) {
      ticketState = "\"factory-default\"";
    }
    // Sent with isReload true and no TM overrides, unlike the layout-load path.
    this.viewMessageBusAPI.sendTicketStateReload(ticketState);
  }

  /**
   * Seeds browser web storage with the order-entry connection id, the filtered accounts JSON and
   * the base-metals settings, then sends the click count.
   */
  @Override
  protected void onDocumentLoadedInMainFrame() {
    try {
      final Map<String, String> storageItems = new HashMap<>();
      String oeConnectID = String.valueOf(OEServerConnection.getConnectionID());
      storageItems.put("oeconnectid", oeConnectID);
      String jsonAccounts = accountToJson(OEServerConnection.getAccountCollection());
      storageItems.put("accounts", jsonAccounts);
      debugPrint("accounts updated: " + getPrettyJson(jsonAccounts));
      // A settings serialisation failure is only logged, so the connection id and accounts are
      // still stored without a bmsettings entry.
      try {
        BaseMetalsSettings bmSettings = new BaseMetalsSettings(this.baseMetalsSettingsWrapper);
        String jsonBMSettings = mapObjectToJsonString(bmSettings);
        storageItems.put("bmsettings", jsonBMSettings);
        debugPrint("bmsettings updated: " + getPrettyJson(jsonBMSettings));
      } catch (Exception e1) {
        this.debugPrintException(e1);
      }
      this.browserManager.setWebStorageItems(storageItems);
      this.processSettings(this.baseMetalsSettingsWrapper);
    } catch (Exception e) {
      this.debugPrint("onDocumentLoadedInMainFrame: error " + e.getMessage());
      debugPrint("onDocumentLoadedInMainFrame: Replacing entire component");
      this.handleCatastrophicBrowserFailure(e);
    }
  }

  /**
   * Sends the click count only once the view is ready; otherwise it marks the work as pending for
   * finishLoadLayout.
   */
  private void processSettings(BaseMetalsSettingsWrapper wrapper) {
    if (!isReady()) {
      this.needsProcessSettings.set(true);
      this.debugPrint("processSettings called when not ready - do later");
    } else {
      this.needsProcessSettings.set(false);
      this.viewMessageBusAPI.sendClicks(wrapper.getClickCount());
    }
  }

  @Override
  public void handleLockAction(boolean locked) {
    super.handleLockAction(locked);
  }

  @Override
  protected String getStateLayoutString() {
    // Key suffix the base class uses for this view's saved state.
    return TICKET_STATE_LID;
  }

  /**
   * Runs on the event thread. If the base class still has a delayed layout, it finishes that;
   * otherwise the ticket starts from factory defaults with the current expand, target-plugin and
   * lock settings.
   */
  @Override
  protected void finishLoadLayout() {
    SwingUtilities.invokeLater(() -> {
      if (super.hasDelayedLoadLayout()) {
        super.finishLoadLayout();
      } else {
        this.ignoreResizeDuringLayoutLoad.set(true);
        // this will react to html resize messages and alter the container size
        this.messageBusConnection.setCustomMessageBusAPI(this.viewMessageBusAPI);
        this.lastKnownTicketState = "\"factory-default\"";
        // lastKnownTicketState is set to the same default first, so a saveLayout before the page
        // answers still stores a valid value.
        this.viewMessageBusAPI.sendTicketStateLoadLayout("\"factory-default\"", this.loadWithTMTargetOverrides);
        this.setTargetPluginState(this.isShowTargetPlugin);
        this.sendShowPreferences();
        handleExpandContract(this.isTicketExpanded);

        // set widget lock if selected
        handleLockAction(this.baseMetalsToolBar.getTradingLockedButton().isSelected());

        // Both handlers are given null name and layout, so they skip completeLoadLayout and only
        // load the symbol, unlink and start the resize timer.
        boolean loadHandled = false;
        if (this.loadWithQWSymbolData != null) {
          loadHandled = handleLoadFromQWSymbolData(null, null);
        } else if (this.loadWithTMTargetSymbolData != null) {
          loadHandled = handleLoadFromTMTargetSymbolData(null, null);
        }
        // When no asynchronous load started, the resize suppression must still be cleared here or
        // the ticket would never resize.
        if (!loadHandled) {
          clearIgnoreResizeAndDoItNow();
        }
      }
      // Runs after either branch, so settings requested before readiness are sent once the layout
      // is in place.
      if (this.needsProcessSettings.compareAndSet(true, false)) {
        this.debugPrint("finishLoadLayout doing processSettings now");
        processSettings(this.baseMetalsSettingsWrapper);
      }
    });
  }

  /**
   * Turns resize suppression on before anything else, so size messages during the load are ignored
   * until clearIgnoreResizeAndDoItNow runs.
   */
  @Override
  public void loadLayout(String name, SettingsData layout) {
    this.ignoreResizeDuringLayoutLoad.set(true);
    this.isTicketExpanded = layout.getBoolean(name + TICKET_SIZE_LID, this.isTicketExpanded);
    // The target plugin shows if it is supported and either the layout saved it as shown or a TM
    // target is waiting; a pending target overrides a saved false.
    this.isShowTargetPlugin = isTargetPluginSupported() && (layout.getBoolean(name + TICKET_SHOW_TARGET_PLUGIN, false) || this.loadWithTMTarget != null);
    super.loadLayout(name, layout);
  }

  /**
   * A pending QW symbol takes priority, then a pending TM target, then the symbol saved in the
   * layout; the first one chosen handles the rest of the load.
   */
  @Override
  public void loadLayoutNow(String name, SettingsData layout) {
    super.loadLayoutNow(name, layout);

    // setting zoom level in chrome does not change value on size slider
    // selecting a value on the slider will recalculate the chrome web zoom factor based on selected value
    updateZoomSliderValue();

    boolean loadHandled = false;
    if (this.loadWithQWSymbolData != null) {
      loadHandled = handleLoadFromQWSymbolData(name, layout);
    } else if (this.loadWithTMTargetSymbolData != null) {
      loadHandled = handleLoadFromTMTargetSymbolData(name, layout);
    } else {
      loadHandled = handleLoadWithSymbolFromLayout(name, layout);
    }

    // No asynchronous symbol request was started, so the layout is applied at once and the resize
    // timer starts.
    if (!loadHandled) {
      completeLoadLayout(name, layout);
      clearIgnoreResizeAndDoItNow();
    }
  }

  /**
   * Returns true only when the saved JSON parses to a symbol with a non-empty name; unparseable
   * JSON gives null and falls back to the synchronous path.
   */
  private boolean handleLoadWithSymbolFromLayout(String name, SettingsData layout) {
    // restore the symbol saved with the layout, then complete the layout load once its data arrives
    boolean loadHandled = false;

    String symbolObjectAsJsonString = layout.get(name + SYMBOL_OBJECT_LID);
    if (symbolObjectAsJsonString != null && !symbolObjectAsJsonString.isEmpty()) {
      SymbolObject tmpSymbolObject = mapJsonStringToObject(symbolObjectAsJsonString, SymbolObject.class);
      if (hasSymbolInfo(tmpSymbolObject)) {
        // Set before the snapshot request so saveLayout keeps the symbol even if the snapshot
        // never arrives or isn't LME.
        updateCurrentSymbolObject(tmpSymbolObject.type, tmpSymbolObject.name, tmpSymbolObject.exchange, tmpSymbolObject.action);
        loadHandled = true;
        // The ticket state is sent only once the snapshot returns, after the symbol has been sent
        // to the page, and the callback returns to the event thread first.
        initSymbolData(getPipedSymbolString(tmpSymbolObject), true, new RequestCompleteListener<SymbolData>() {
          @Override
          public void handleRequestComplete(SymbolData object, int ccode) {
            SwingUtilities.invokeLater(() -> {
              completeLoadLayout(name, layout);
              clearIgnoreResizeAndDoItNow();
            });
          }
        });
      }
    }
    return loadHandled;
  }

  /**
   * Applies the saved ticket state and UI choices in a fixed order: state, Show items, target
   * plugin, preferences, expand, lock. Each send goes to the page after the symbol when called
   * from a snapshot callback.
   */
  private void completeLoadLayout(String name, SettingsData layout) {
    // fall back to the factory default if no ticket state was saved
    String ticketState = layout.get(name + TICKET_STATE_LID);
    if (ticketState != null && !ticketState.isEmpty()) {
      this.lastKnownTicketState = ticketState;
    } else {
      // lastKnownTicketState keeps its old value in this fallback; only a real saved state
      // replaces it.
      ticketState = "\"factory-default\"";
    }
    this.viewMessageBusAPI.sendTicketStateLoadLayout(ticketState, this.loadWithTMTargetOverrides);

    this.showQuantityToolbarCheckBoxMenuItem.setSelected(layout.getBoolean(name + SHOW_QUANTITY_TOOLBAR, false));
    this.showRefIDCheckBoxMenuItem.setSelected(layout.getBoolean(name + SHOW_REFID_SELECTOR, false));

    // A saved true for the SubAccount selector is ignored when the feature is off, so the page
    // never gets a request for an unsupported selector.
    if (this.subAccountsSupported) {
      this.showSubAccountCheckBoxMenuItem.setSelected(layout.getBoolean(name + SHOW_SUBACCOUNT_SELECTOR, false));
    } else {
      this.showSubAccountCheckBoxMenuItem.setSelected(false);
    }

    // Computed from the layout again instead of reusing isShowTargetPlugin, so a TM target set
    // after loadLayout still turns the plugin on.
    boolean showTargetPlugin = isTargetPluginSupported() && (layout.getBoolean(name + TICKET_SHOW_TARGET_PLUGIN, false) || this.loadWithTMTarget != null);
    this.setTargetPluginState(showTargetPlugin);
    this.sendShowPreferences();

    // load expanded/contracted ticket size state
    this.expandCollapseButton.setSelected(this.isTicketExpanded);
    handleExpandContract(this.isTicketExpanded);

    // load the locked state
    boolean isTicketLocked = layout.getBoolean(name + TICKET_LOCKED_LID, false);
    // Only a saved locked state is applied; a saved false leaves the current lock unchanged.
    if (isTicketLocked) {
      getBaseMetalsToolBar().getTradingLockedButton().setSelected(isTicketLocked);
      handleLockAction(isTicketLocked);
    }
  }

  /**
   * Does nothing until the frame is loaded. The ticket state falls back from the live page, to
   * lastKnownTicketState, to "factory-default", so the state key is never empty.
   */
  @Override
  public void saveLayout(String name, SettingsData layout) {
    if (!isFrameLoaded()) {
      return;
    }
    // try to get ticket state even if view is not ready
    // ticketState should always be set to something
    String ticketState = "\"factory-default\"";
    String state = getTicketState();
    if (state != null && !state.isEmpty()) {
      ticketState = state;
      this.lastKnownTicketState = state;
    } else if (this.lastKnownTicketState != null && !this.lastKnownTicketState.isEmpty()) {
      ticketState = this.lastKnownTicketState;
    }
    layout.put(name + TICKET_STATE_LID, ticketState);
    // Written as JSON from the shared symbol object; an empty string is written if serialisation
    // fails.
    layout.put(name + SYMBOL_OBJECT_LID, symbolToJson(this.currentSymbolObject));
    super.saveLayout(name, layout);
    layout.putBoolean(name + SHOW_QUANTITY_TOOLBAR, this.showQuantityToolbarCheckBoxMenuItem.isSelected());
    layout.putBoolean(name + SHOW_REFID_SELECTOR, this.showRefIDCheckBoxMenuItem.isSelected());
    // Stored as false whenever sub-accounts are unsupported, whatever the checkbox shows.
    layout.putBoolean(name + SHOW_SUBACCOUNT_SELECTOR, this.showSubAccountCheckBoxMenuItem.isSelected() && this.subAccountsSupported);
    layout.putBoolean(name + TICKET_SHOW_TARGET_PLUGIN, this.isShowTargetPlugin);
    layout.putBoolean(name + TICKET_SIZE_LID, this.isTicketExpanded);
    // save the lock state
    layout.putBoolean(name + TICKET_LOCKED_LID, this.baseMetalsToolBar.getTradingLockedButton().isSelected());
  }

  @Override
  public void setState(String state) {
  }

  @Override
  public String getState() {
    return null;
  }

  /**
   * Blocks for the page's answer; callers must handle null or empty when the page can't answer.
   */
  private String getTicketState() {
    String state = this.callJavaScriptAndGetResponseBlocking(GET_TICKET_STATE);
    this.debugPrint("getTicketState():" + getPrettyJson(state));
    return state;
  }

  /**
   * Does nothing before the view is ready. Otherwise it reloads the settings wrapper, sends
   * clicks, rewrites only the bmsettings storage item, tells the page with update-bmsettings and
   * resizes.
   */
  @Override
  public void handleGlobalSettingsChanged() {
    if (!this.isReady()) {
      return;
    }
    try {
      // global BaseMetalsSettings changed - reload the preferenceSet from FA Settings
      this.baseMetalsSettingsWrapper.getUpdatedSettings();

      // update html with new settings objects/settings
      this.processSettings(this.baseMetalsSettingsWrapper);

      final Map<String, String> storageItems = new HashMap<>();
      try {
        String jsonSettings = mapObjectToJsonString(new BaseMetalsSettings(this.baseMetalsSettingsWrapper));
        storageItems.put("bmsettings", jsonSettings);
        debugPrint("bm settings updated: " + jsonSettings);
      } catch (Exception e1) {
        this.debugPrintException(e1);
      }
      this.browserManager.setWebStorageItems(storageItems);
      this.viewMessageBusAPI.sendUpdateSettings();
      this.updatePreferredTicketSize();
    } catch (Exception e) {
      this.debugPrint("handleGlobalSettingsChanged: error " + e.getMessage());
      debugPrint("handleGlobalSettingsChanged: Replacing entire component");
      this.handleCatastrophicBrowserFailure(e);
    }
  }

  /**
   * Each call starts its own two-second one-shot Swing timer; when it fires on the event thread,
   * suppression ends and the size is recomputed from the page.
   */
  void clearIgnoreResizeAndDoItNow() {
    // wait for a few seconds before clearing and doing a final resize
    Timer timer = new Timer(2000, e -> {
      this.ignoreResizeDuringLayoutLoad.set(false);
      this.updatePreferredTicketSize();
    });
    timer.setRepeats(false);
    timer.start();
  }

  public void updatePreferredTicketSize() {
    updatePreferredTicketSize(null);
  }

  /**
   * A null argument makes getPreferredTicketSize ask the page for its size; a rectangle comes from
   * an update-size message.
   */
  public void updatePreferredTicketSize(Rectangle inWidgetSize) {
    if (this.parentFrame.isDocked() || this.ignoreResizeDuringLayoutLoad.get()) {
      // Can't adjust ticket size when docked
      return;
    }
    Rectangle r = getPreferredTicketSize(inWidgetSize);
    updateTicketFrameSize(r);
  }

  /**
   * Changes the given rectangle. For example, a 400x300 size in an SDI frame becomes 397 wide
   * before the size buffer is added and the result is adjusted for HD.
   */
  public void updateTicketFrameSize(Rectangle rect) {
    if (this.parentFrame.isDocked() || rect == null) {
      // Can't adjust ticket size when docked
      return;
    }
    if (this.parentFrame.isSDIFrame()) {
      rect.width = rect.width - 3;
    }
    final Dimension buffer = HtmlSizeAdaptor.getSizeBuffer();
    this.parentFrame.setSize(HtmlSizeAdaptor.deriveSizeForHD(new Dimension(rect.width + buffer.width, rect.height + buffer.height)));
  }

  /**
   * Scales the page's content size by the current zoom, resizes the browser, then adds title bar
   * and toolbar heights to get the frame size.
   */
  private Rectangle getPreferredTicketSize(Rectangle inWidgetSize) {
    Rectangle rect = inWidgetSize;
    if (inWidgetSize == null) {
      rect = this.getWidgetSize();
    }
    debugPrint("preferred widget size for html ticket: " + rect);

    if (rect == null) {
      return null;
    }

    double currentZoom = this.getZoomLevel();
    // BigDecimal with RoundingMode.UP always rounds a fractional pixel up; at zoom 1.25 a width of
    // 401 gives 501.25, which becomes 502.
    BigDecimal percentage = BigDecimal.valueOf(currentZoom);
    rect.width = percentage.multiply(BigDecimal.valueOf(rect.width)).setScale(0, RoundingMode.UP).intValueExact();
    rect.height = percentage.multiply(BigDecimal.valueOf(rect.height)).setScale(0, RoundingMode.UP).intValueExact();

    int height = rect.height;
    int width = rect.width;

    // The browser gets the zoomed content size before the title bar and toolbar heights are added.
    if (this.browserManager != null) {
      this.browserManager.resize(width, height);
    }

    // Matches the docking title bar by class name and adds its height, converted back to unscaled
    // units, only when title bars are shown.
    if (!DockingLayout.isTitleBarsHidden() && this.parentFrame.getDockingWindow() != null) {
      final Component[] components = this.parentFrame.getDockingWindow().getComponents();
      for (Component comp : components) {
        if (comp.getClass().getName().equals("net.infonode.docking.internal.ViewTitleBar")) {
          rect.height += ScaleUtil.revertSize(comp.getHeight());
        }
      }
    }

    // currentWidgetSize now refers to rect, which may be the caller's rectangle or the shared one
    // from getWidgetSize.
    this.currentWidgetSize = rect;

    if (this.baseMetalsToolBar != null) {
      if (this.isToolBarVisible()) {
        // Adds the toolbar height plus 20 pixels, or just the 20 when the toolbar is hidden, and
        // only once the toolbar exists.
        this.currentWidgetSize.height = this.currentWidgetSize.height + ScaleUtil.revertSize(this.baseMetalsToolBar.getHeight()) + 20;
      } else {
        this.currentWidgetSize.height = this.currentWidgetSize.height + 20;
      }
    }

    // Returns a copy, so updateTicketFrameSize's SDI width change does not affect
    // currentWidgetSize.
    return new Rectangle(this.currentWidgetSize);
  }

  /**
   * Maps the slider tick to a zoom level through the lookup, applies it, then resizes and relabels
   * the size menu item.
   */
  private class SliderChangeListener implements ChangeListener {
    @Override
    public void stateChanged(ChangeEvent e) {
      int value = BaseMetalsHtmlView.this.zoomSlider.getValue();
      ZoomLevel zoomFactor = BMChromeZoomLookUp.getInstance().getChromeZoomMappingToLevel(value);
      BaseMetalsHtmlView.this.setZoomLevel(zoomFactor.value());
      BaseMetalsHtmlView.this.updatePreferredTicketSize();
      BaseMetalsHtmlView.this.updateZoomMenuItemText();
    }
  }

  /**
   * Moves the slider to the tick for the current zoom; setValue runs the slider listener when the
   * value changes, which applies that tick's mapped zoom.
   */
  public void updateZoomSliderValue() {
    double zoomFactor = getZoomLevel();
    int index = BMChromeZoomLookUp.getInstance().getIndexForZoom7(zoomFactor);
    // 0 lies below the slider's range of 4 to 14, so it falls back to tick 7, the same tick
    // setDefaultSize uses.
    if (index == 0) {
      index = 7;
    }
    if (this.zoomSlider != null) {
      this.zoomSlider.setValue(index);
    }
  }

  /**
   * The label truncates the percentage; a zoom of 1.25 gives "Size at 125%".
   */
  protected void updateZoomMenuItemText() {
    int sliderTick = zoomSlider.getValue();
    ZoomLevel zoomFactor = BMChromeZoomLookUp.getInstance().getChromeZoomMappingToLevel(sliderTick);
    String sizeTitle = "Size at " + (int) (zoomFactor.value() * 100) + "%";
    this.zoomTextMenuItem.setText(sizeTitle);
  }

  /**
   * Changes and returns the shared currentWidgetSize. If the JSON can't be parsed, the previous
   * width and height are returned unchanged.
   */
  private Rectangle getWidgetSize() {
    String result = callJavaScriptAndGetResponseBlocking("getWidgetSize");
    if (result == null || result.isEmpty()) {
      return null;
    }
    try {
      // A plain ObjectMapper rejects unknown properties, so extra fields in the page's answer send
      // it to the catch.
      JSONWidgetSizeObject widgetSizeRect = new ObjectMapper().readValue(result, JSONWidgetSizeObject.class);
      this.currentWidgetSize.width = widgetSizeRect.width;
      this.currentWidgetSize.height = widgetSizeRect.height;
    } catch (Exception e) {
      this.debugPrintException(e);
    }
    return this.currentWidgetSize;
  }

  /**
   * A zoom failure replaces the component. The slider and label are reset only after the toolbar
   * exists.
   */
  public void setDefaultSize() {
    try {
      browserManager.setZoomLevel(browserManager.getDefaultZoomLevel());
    } catch (Exception e) {
      this.debugPrint("setDefaultSize: error " + e.getMessage());
      this.debugPrint("setDefaultSize: Replacing entire component");
      this.handleCatastrophicBrowserFailure(e);
    }
    if (this.baseMetalsToolBar != null) {
      if (this.zoomSlider != null) {
        // setValue runs the slider listener at once, so the plain "Size" label set next replaces
        // the percentage text that listener writes.
        this.zoomSlider.setValue(7);
      }
      if (this.zoomTextMenuItem != null) {
        this.zoomTextMenuItem.setText("Size");
      }
    }
    debugPrint("user set default size set to 100%");
  }

  private void setExpandCollapseButtonSelected(boolean state) {
    this.expandCollapseButton.setSelected(state);
  }

  /**
   * Reads the toggle after the click has already changed it, so a selected button means the user
   * asked to expand.
   */
  public void expandCollapseAction() {
    String tipText = "";
    boolean expanded = this.expandCollapseButton.isSelected();
    if (expanded) {
      tipText = ticketToolBarBundle.getResourceString("expcontTooltip2");
      debugPrint("user selected expand");
    } else {
      tipText = ticketToolBarBundle.getResourceString("expcontTooltip");
      debugPrint("user selected contract");
    }

    if (tipText != null) {
      this.expandCollapseButton.setToolTipText(tipText);
    }

    handleExpandContract(expanded);
  }

  /**
   * Stores the flag for saveLayout, tells the page, and resizes the frame to the new content.
   */
  private void handleExpandContract(boolean isExpanded) {
    this.isTicketExpanded = isExpanded;
    this.viewMessageBusAPI.sendExpandContract(isExpanded);
    this.updatePreferredTicketSize();
  }

  /**
   * Builds the piped form "type|name||exchange|||" without removing slashes, unlike
   * getPipedSymbolString.
   */
  private void handleCycleSymbolToJava(String symbology, String symbolString, String exchange) {
    String pipe = symbology + "|" + symbolString + "||" + exchange + "|||";
    super.handleCycleSymbolToJava(pipe);
  }

  /**
   * The action set here is not part of the piped string; only type, name and exchange are used.
   */
  private static String getPipedSymbolString(SymbolData symbolData) {
    SymbologyInfo info = symbolData.getRentazoSymbologyInfo();
    SymbolObject tmpSymbolObject = new SymbolObject();
    tmpSymbolObject.type = info.getIdType();
    tmpSymbolObject.name = info.getSymbologySymbolString();
    tmpSymbolObject.exchange = info.getExchangeCode();
    tmpSymbolObject.action = "set-symbol";
    return getPipedSymbolString(tmpSymbolObject);
  }

  /**
   * Slashes are removed from the name, so a name "AB/CD" on exchange X with type T becomes
   * "T|ABCD||X|||".
   */
  private static String getPipedSymbolString(SymbolObject symbolObject) {
    String symbology = symbolObject.type;
    String symbolString = symbolObject.name;
    String exchange = symbolObject.exchange;
    // remove slashes from the symbol string
    symbolString = symbolString.replaceAll("/", "");
    return symbology + "|" + symbolString + "||" + exchange + "|||";
  }

  private static String getPipedSymbolString(Symbol symbol) {
    String symbology = symbol.getSymbology();
    String symbolString = symbol.getName();
    String exchange = symbol.getExchange();
    // remove slashes from the symbol string
    symbolString = symbolString.replaceAll("/", "");
    return symbology + "|" + symbolString + "||" + exchange + "|||";
  }

  /**
   * Only a non-empty name is required; type and exchange may be null.
   */
  private boolean hasSymbolInfo(SymbolObject symbolObject) {
    return symbolObject != null && symbolObject.name != null && !symbolObject.name.isEmpty();
  }

  /**
   * A null action is stored as "set-symbol", so the saved symbol always has an action.
   */
  private void updateCurrentSymbolObject(String type, String name, String exchange, String action) {
    this.currentSymbolObject.type = type;
    this.currentSymbolObject.name = name;
    this.currentSymbolObject.exchange = exchange;
    if (action == null) {
      this.currentSymbolObject.action = "set-symbol";
    } else {
      this.currentSymbolObject.action = action;
    }
  }

  /**
   * Ignores empty selections; otherwise resolves the symbol and sends it to the page if it is LME.
   */
  void handleLMELookupSymbolSelected(String symbolString) {
    if (symbolString == null || symbolString.isEmpty()) {
      return;
    }
    initSymbolData(symbolString, true);
  }

  @Override
  public boolean allowCyclingTargetToHtml(OEMessage targetMessage) {
    // Only targets whose account passes the base-metals account check may cycle into the ticket.
    return targetMessage != null && BaseMetalsUtil.isValidTargetAccount(targetMessage);
  }

  @Override
  public boolean allowCyclingSymbolToHtml(SymbolData sd) {
    // Only LME base-metal symbols are accepted. The snapshot updates the current symbol here, but
    // the symbol is not sent to the page by this call.
    if (sd != null && LMEMetalsUtil.isLMEBaseMetals(sd)) {
      initSymbolData(getPipedSymbolString(sd), false);
      return true;
    }
    return false;
  }

  @Override
  public SymbolData getSymbolData() {
    return this.currentSymbolData;
  }

  /**
   * Clears currentSymbolData first, so getSymbolData returns null until the new snapshot arrives;
   * nothing is requested without a symbol name.
   */
  private void initSymbolData() {
    this.currentSymbolData = null;
    if (hasSymbolInfo(this.currentSymbolObject)) {
      String pipe = getPipedSymbolString(this.currentSymbolObject);
      initSymbolData(pipe, false, null);
    }
  }

  private void initSymbolData(String symbolString, boolean sendToHtml) {
    initSymbolData(symbolString, sendToHtml, null);
  }

  /**
   * An empty symbol clears currentSymbolData and never calls the listener. The snapshot callback
   * ignores anything that is not LME or an LME spread, but the listener is still called for those.
   * With sendToHtml set and the message bus not ready, the symbol is not sent, but the listener
   * still runs.
   */
  private void initSymbolData(String symbolString, boolean sendToHtml, RequestCompleteListener<SymbolData> optionalCompleteListener) {
    if (symbolString == null || symbolString.isEmpty()) {
      this.currentSymbolData = null;
      return;
    }

    SymbologyInfo info = new SymbologyInfo(symbolString);
    super.subscribeSymbolDataSnapshot(info, new RequestCompleteListener<SymbolData>() {
      @Override
      public void handleRequestComplete(SymbolData symbolData, int ccode) {
        // Symbols outside LME leave the current symbol unchanged. The piped string from the caller
        // is what gets sent, not one rebuilt from the snapshot.
        if (symbolData.isLME() || symbolData.isLMESpread()) {
          BaseMetalsHtmlView.this.currentSymbolData = symbolData;
          SymbologyInfo info = symbolData.getRentazoSymbologyInfo();
          updateCurrentSymbolObject(info.getIdType(), info.getSymbologySymbolString(), info.getExchangeCode(), null);
          if (sendToHtml) {
            if (checkMessageBusReady("handleLMESymbolSelected")) {
              sendSymbolToHtml(symbolString, symbolData);
            }
          }
        }
        if (optionalCompleteListener != null) {
          optionalCompleteListener.handleRequestComplete(symbolData, ccode);
        }
      }
    });
  }

  /**
   * Any earlier pending symbol is dropped, and symbols outside LME are not kept, so the next load
   * falls back to the TM target or the layout symbol.
   */
  void setLoadFromQWSymbolData(SymbolData qwSymbolData) {
    this.loadWithQWSymbolData = null;
    if (qwSymbolData != null && (qwSymbolData.isLME() || qwSymbolData.isLMESpread())) {
      this.loadWithQWSymbolData = qwSymbolData;
    }
  }

  /**
   * Consumes the pending symbol before the request. With a null name or layout, from
   * finishLoadLayout, only the unlink and resize timer run after the snapshot.
   */
  private boolean handleLoadFromQWSymbolData(String name, SettingsData layout) {
    boolean loadHandled = false;
    SymbolData symbolData = this.loadWithQWSymbolData;
    this.loadWithQWSymbolData = null;
    if (symbolData != null) {
      loadHandled = true;
      initSymbolData(getPipedSymbolString(symbolData), true, new RequestCompleteListener<SymbolData>() {
        @Override
        public void handleRequestComplete(SymbolData object, int ccode) {
          SwingUtilities.invokeLater(() -> {
            if (name != null && layout != null) {
              completeLoadLayout(name, layout);
            }
            // The ticket is unlinked once it loads with the QW symbol.
            if (BaseMetalsHtmlView.this.linkButton != null) {
              BaseMetalsHtmlView.this.linkButton.setLinked(0);
            }
            clearIgnoreResizeAndDoItNow();
          });
        }
      });
    }
    return loadHandled;
  }

  /**
   * Both arguments are required; if either is null, any pending target is cleared and nothing else
   * changes.
   */
  public void setLoadFromTMTarget(OrderMessage targetMessage, SymbolData targetSymbolData) {
    this.loadWithTMTarget = null;
    this.loadWithTMTargetSymbolData = null;
    if (targetMessage == null || targetSymbolData == null) {
      return;
    }

    this.loadWithTMTarget = targetMessage;
    this.loadWithTMTargetSymbolData = targetSymbolData;

    // show the target
    this.isShowTargetPlugin = true;

    final NTarget ntarget = new NTarget(targetMessage);
    this.loadWithTMTargetOverrides = new TMTargetOverride();
    this.loadWithTMTargetOverrides.targetRecord = new TargetSubscribeHttpProvider.TargetRecord(targetMessage.toOEMessage());

    // A non-empty value from field 104 of the target becomes the reference id override.
    final String refID = targetMessage.getStringValue(104);
    if (refID != null && !refID.isEmpty()) {
      this.loadWithTMTargetOverrides.referenceID = refID;
    }

    if (targetSymbolData != null) {
      SymbologyInfo info = targetSymbolData.getRentazoSymbologyInfo();
      updateCurrentSymbolObject(info.getIdType(), info.getSymbologySymbolString(), info.getExchangeCode(), null);
      // Starts a snapshot for the new symbol without sending it to the page; the override symbol
      // is copied without an action.
      initSymbolData();
      SymbolObject symbol = new SymbolObject();
      symbol.name = this.currentSymbolObject.name;
      symbol.exchange = this.currentSymbolObject.exchange;
      symbol.type = this.currentSymbolObject.type;
      this.loadWithTMTargetOverrides.symbol = symbol;
    }

    // If no account can be found, the failure is only logged and the overrides carry no account.
    try {
      final OEMessageAccount accountMessage = ntarget.getOEMessageAccount();
      if (accountMessage != null) {
        TMTargetAccountOverride account = new TMTargetAccountOverride();
        this.loadWithTMTargetOverrides.account = account;
        account.name = accountMessage.getAccountName();
        account.shortName = accountMessage.getDisplayName();
        account.id = accountMessage.getAccountNumber();
      }
    } catch (Exception ex) {
      this.debugPrint("Unable to find Account from target: ");
    }
  }

  /**
   * Consumes the pending symbol, then stores the returned snapshot back so sendTMTargetMessageNow
   * sends live data instead of the original symbol data.
   */
  public boolean handleLoadFromTMTargetSymbolData(String name, SettingsData layout) {
    boolean loadHandled = false;
    SymbolData symbolData = this.loadWithTMTargetSymbolData;
    this.loadWithTMTargetSymbolData = null;
    if (symbolData != null) {
      loadHandled = true;
      initSymbolData(getPipedSymbolString(symbolData), true, new RequestCompleteListener<SymbolData>() {
        @Override
        public void handleRequestComplete(SymbolData sd, int ccode) {
          // symbol subscribe request comes back as a snapshot - need to update object with live symbol data object and send to html
          BaseMetalsHtmlView.this.loadWithTMTargetSymbolData = sd;
          // On the event thread: complete the layout if one was given, unlink, send the target,
          // then start the resize timer.
          SwingUtilities.invokeLater(() -> {
            if (name != null && layout != null) {
              completeLoadLayout(name, layout);
            }
            if (BaseMetalsHtmlView.this.linkButton != null) {
              BaseMetalsHtmlView.this.linkButton.setLinked(0);
            }
            sendTMTargetMessageNow();
            clearIgnoreResizeAndDoItNow();
          });
        }
      });
    }
    return loadHandled;
  }

  /**
   * Consumes both pending values at once, so a second call sends nothing. It does nothing without
   * plugin support or a target.
   */
  public void sendTMTargetMessageNow() {
    OrderMessage target = this.loadWithTMTarget;
    SymbolData targetSymbolData = this.loadWithTMTargetSymbolData;

    this.loadWithTMTarget = null;
    this.loadWithTMTargetSymbolData = null;
    if (!isTargetPluginSupported() || target == null) {
      return;
    }

    // Uses the exchange from the symbol data if there is one, otherwise field 29 of the target; -1
    // stays when neither is found and fails the LME check.
    int exchange = -1;
    if (targetSymbolData != null) {
      exchange = targetSymbolData.getExchangeInt();
    } else {
      OEField field = target.findField(29);
      if (field != null) {
        exchange = field.getDataAsInt();
      }
    }

    if (exchange != LMEMetalsUtil.getLMEExchangeID()) {
      // Only LME exchange is currently supported
      this.debugPrint("Target was not an LME Exchange symbol");
      return;
    }

    String symbol = null;
    if (targetSymbolData != null) {
      symbol = targetSymbolData.getSubscribedSymbolString();
    } else {
      SymbologyInfo info = new SymbologyInfo(target.getSymbolWithExchange());
      symbol = info.getSubscribedString();
    }

    // The plugin is shown before the target is sent, and the plain symbol is sent before the
    // symbol with its target.
    this.setTargetPluginState(true);

    final String finalSymbol = symbol;
    final HtmlMessageBusStandardAPI api = this.messageBusConnection.getStandardMessageBusAPI();
    api.sendSymbol(finalSymbol, targetSymbolData);
    api.sendSymbolWithTarget(finalSymbol, targetSymbolData, target.toOEMessage());
  }

  private boolean isTargetPluginSupported() {
    return BaseMetalsSettingsWrapper.isTargetPluginSupported();
  }

  /**
   * Reads the Target Management menu item after the user toggles it and shows or hides the plugin
   * to match.
   */
  public void handleToggleShowTargetPluginAction() {
    if (!isTargetPluginSupported()) {
      // nothing to do, should be disabled
      return;
    }
    Component comp = getBaseMetalsToolBar().getToolBarComponent("Target Management");
    if (comp instanceof JCheckBoxMenuItem) {
      boolean show = ((JCheckBoxMenuItem) comp).isSelected();
      setTargetPluginState(show);
    }
  }

  /**
   * Forces false without plugin support, keeps the menu item and field in step, tells the page,
   * then resizes for the plugin's space.
   */
  public void setTargetPluginState(boolean showTargetPlugin) {
    if (!isTargetPluginSupported()) {
      showTargetPlugin = false;
    }
    this.isShowTargetPlugin = showTargetPlugin;
    Component comp = getBaseMetalsToolBar().getToolBarComponent("Target Management");
    if (comp instanceof JCheckBoxMenuItem) {
      ((JCheckBoxMenuItem) comp).setSelected(showTargetPlugin);
    }

    TargetPluginState state = new TargetPluginState();
    state.targetPluginSupported = isTargetPluginSupported();
    state.showTargetPlugin = showTargetPlugin;
    this.viewMessageBusAPI.sendTargetPluginState(state);

    this.updatePreferredTicketSize();
  }

  /**
   * Builds the custom outgoing messages and dispatches incoming page messages to this view; every
   * incoming type it handles is listed in supportsReadMessageType.
   */
  private class BaseMetalsCustomMessageBusAPI implements HtmlMessageBusAPI, HtmlMessageBusConstants {
    private HtmlMessageBusConnection connection;

    @Override
    public void setMessageBusConnection(HtmlMessageBusConnection connection) {
      this.connection = connection;
    }

    private void sendTicketStateReload(String state) {
      sendTicketState(state, null, true);
    }

    private void sendTicketStateLoadLayout(String state, TMTargetOverride overrides) {
      sendTicketState(state, overrides, false);
    }

    /**
     * The state is parsed as a JSON object. With state "\"factory-default\"", reload true and
     * overrides, the payload becomes "ticket-state": {"factoryDefault":true,"isReload":true},
     * "overrideFields": {...}, which mapSendPayloadToJsonString wraps in braces as two sibling
     * keys.
     */
    private void sendTicketState(String state, TMTargetOverride overrides, boolean isReload) {
      if (state == null) {
        return;
      }
      try {
        JSONObject jsonObj = null;
        if (state == null || state.isEmpty() || state.equals("\"factory-default\"")) {
          jsonObj = new JSONObject();
          jsonObj.put("factoryDefault", true);
        } else {
          jsonObj = new JSONObject(state);
        }
        jsonObj.put("isReload", isReload);
        String json1 = jsonObj.toString();
        if (overrides != null) {
          String overrideJSon = ", \"overrideFields\": " + mapObjectToJsonString(overrides);
          json1 = json1 + overrideJSon;
        }
        String json = "\"" + TICKET_STATE_LID + "\"" + ": " + json1;
        sendMessageToJavaScript(SET_TICKET_STATE, json);
      } catch (Exception ex) {
        debugPrintException("Error: sendTicketState, malformed Json string : " + state, ex);
      }
    }

    // return the value of the cycleDefaults property if user preferences is available, otherwise return
    // default value as true
    private boolean isCycleDefaults() {
      boolean cycleDefaults = true;
      try {
        OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
        cycleDefaults = oeDefaults.getBooleanProperty(null, "preference.defaults.cycle", true);
      } catch (Exception e) {
        debugPrintException("isCycleDefaults: unable to read user settings - using default set", e);
      }
      return cycleDefaults;
    }

    /**
     * The count is sent as a JSON string, so 5 goes out as {"clicks":"5"} once wrapped.
     */
    private void sendClicks(int numClicks) {
      sendMessageToJavaScript(SET_CLICKS, "\"clicks\":\"" + numClicks + "\"");
    }

    /**
     * Null preferences are ignored; the object is serialised by mapSendPayloadToJsonString.
     */
    private void sendLocalPreferences(LocalPreferences prefs) {
      if (prefs != null) {
        sendMessageToJavaScript(SET_LOCAL_PREFERENCES, prefs);
      }
    }

    private void sendTargetPluginState(TargetPluginState state) {
      if (state != null) {
        sendMessageToJavaScript(SET_TARGET_PLUGIN_STATE, state);
      }
    }

    /**
     * Sends only the message type, expand or collapse, with no payload.
     */
    private void sendExpandContract(boolean isExpanded) {
      final String action = isExpanded ? EXPAND_KEY : COLLAPSE_KEY;
      sendMessageToJavaScript(action, null);
    }

    private void sendUpdateSettings() {
      sendMessageToJavaScript("update-bmsettings", null);
    }

    /**
     * Case-insensitive; covers only the four types whose payloads this class formats.
     */
    @Override
    public boolean supportsSendMessageType(String messageType) {
      if (messageType == null) {
        return false;
      }
      return SET_TICKET_STATE.equalsIgnoreCase(messageType) || SET_CLICKS.equalsIgnoreCase(messageType) || SET_TARGET_PLUGIN_STATE.equalsIgnoreCase(messageType) || SET_LOCAL_PREFERENCES.equalsIgnoreCase(messageType);
    }

    /**
     * The two object types are serialised by field; a payload of the wrong class gives null. Every
     * other type is a JSON fragment wrapped in braces, and a non-string is logged but still
     * wrapped.
     */
    @Override
    public String mapSendPayloadToJsonString(String messageType, Object payload) {
      String payloadJSonString = null;
      if (SET_TARGET_PLUGIN_STATE.equalsIgnoreCase(messageType)) {
        try {
          if (payload instanceof TargetPluginState) {
            payloadJSonString = mapObjectToJsonString(payload);
          }
        } catch (Exception ex) {
          debugPrintException("Error occurred while mapping payload to json string for message type: " + messageType, ex);
        }
        return payloadJSonString;
      } else if (SET_LOCAL_PREFERENCES.equalsIgnoreCase(messageType)) {
        try {
          if (payload instanceof LocalPreferences) {
            payloadJSonString = mapObjectToJsonString(payload);
          }
        } catch (Exception ex) {
          debugPrintException("Error occurred while mapping payload to json string for message type: " + messageType, ex);
        }
        return payloadJSonString;
      }
      if (!(payload instanceof String)) {
        debugPrintException("Error: mapSendPayloadToJsonString unexpected non-string: " + payload, new Exception());
      }
      return "{" + payload.toString() + "}";
    }

    /**
     * Accepts both the underscore and hyphen spellings of the new-symbol message, and the old
     * currency-pair name.
     */
    @Override
    public boolean supportsReadMessageType(String messageType) {
      if (messageType == null) {
        return false;
      }
      return "update-size".equalsIgnoreCase(messageType) || NEW_SYMBOL.equalsIgnoreCase(messageType) || "new-symbol".equalsIgnoreCase(messageType) || CURRENT_CURRENCY_PAIR_OLD.equalsIgnoreCase(messageType) || CURRENT_LME_SYMBOL.equalsIgnoreCase(messageType) || LME_LOOKUP_REQUEST.equalsIgnoreCase(messageType);
    }

    /**
     * A new symbol from the page cycles to linked desktop views without a new snapshot. A
     * current-symbol message loads symbol data without cycling. Other or empty types return false.
     */
    @Override
    public boolean handleReadMessage(HtmlMessageBusObject messageObject) {
      boolean handled = true;
      final String messageType = messageObject.type; // event or type
      if (messageType != null && !messageType.isEmpty()) {
        if ("update-size".equalsIgnoreCase(messageType)) {
          handleUpdateSizeReceived(messageObject);
        } else if (NEW_SYMBOL.equalsIgnoreCase(messageType) || "new-symbol".equalsIgnoreCase(messageType)) {
          handleSymbolReceived(messageObject, true, false);
        } else if (CURRENT_LME_SYMBOL.equalsIgnoreCase(messageType) || CURRENT_CURRENCY_PAIR_OLD.equalsIgnoreCase(messageType)) {
          handleSymbolReceived(messageObject, false, true);
        } else if (LME_LOOKUP_REQUEST.equalsIgnoreCase(messageType)) {
          // lookup requests are only implemented in LME (no other asset classes)
          handleLMELookupReceived(messageObject);
        } else {
          handled = false;
        }
      } else {
        handled = false;
      }
      return handled;
    }

    /**
     * Expects a map with width and height. Any other payload is logged and treated as 600 by 600,
     * and the resize runs later on the event thread.
     */
    private void handleUpdateSizeReceived(HtmlMessageBusObject messageObject) {
      final Object messagePayload = messageObject.payload;
      final Integer width;
      final Integer height;
      if (messagePayload instanceof LinkedHashMap) {
        LinkedHashMap<String, Integer> sizeMap = (LinkedHashMap<String, Integer>) messagePayload;
        width = sizeMap.get(WIDTH_KEY);
        height = sizeMap.get(HEIGHT_KEY);
      } else {
        debugPrintException("Error: unhandled update-size received: " + messageObject.payloadAsString, new Exception());
        width = height = 600;
      }
      SwingUtilities.invokeLater(() -> BaseMetalsHtmlView.this.updatePreferredTicketSize(new Rectangle(width, height)));
    }

    /**
     * Parses the payload's string form; on a parse failure only a log entry is written and the
     * current symbol is unchanged. The action is always stored as "set-symbol".
     */
    private void handleSymbolReceived(HtmlMessageBusObject messageObject, boolean doCycle, boolean doInitSymbol) {
      final Object messagePayload = messageObject.payload;
      if (messagePayload != null) {
        JSONSymbolObject jsSymbolObject = null;
        try {
          jsSymbolObject = new ObjectMapper().readValue(messagePayload.toString(), JSONSymbolObject.class);
          updateCurrentSymbolObject(jsSymbolObject.type, jsSymbolObject.name, jsSymbolObject.exchange, "set-symbol");
          if (doCycle) {
            handleCycleSymbolToJava(jsSymbolObject.type, jsSymbolObject.name, jsSymbolObject.exchange);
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
     * Runs on the event thread and opens the LME lookup action for this view; the parsed request
     * is not passed to it.
     */
    private void handleLMELookupReceived(HtmlMessageBusObject messageObject) {
      SwingUtilities.invokeLater(() -> {
        LMELookupRequest request = null;
        String messagePayload = messageObject.payloadAsString;
        if (messagePayload != null) {
          request = mapJsonStringToObject(messagePayload, LMELookupRequest.class);
        }
        BMTicketActionLMELookup lookupAction = new BMTicketActionLMELookup(BaseMetalsHtmlView.this);
        lookupAction.actionPerformed(null);
      });
    }
  }


  /**
   * Server side processing errors are shown to the user as a system message
   */
  @Override
  protected boolean handleResponseReceivedError(int responseStartedErrorCode, String dataReceivedMimeType, byte[] dataReceivedBytes) {
    // JSON bodies use "error" first, then responseStatus.message, then the raw JSON text, so
    // {"responseStatus":{"message":"X"}} posts "X". Text bodies are posted as they are. Other MIME
    // types or empty bodies return false.
    boolean handled = false;
    String errorMessage = null;
    if (dataReceivedBytes != null && dataReceivedBytes.length > 0) {
      try {
        if ("application/json".equals(dataReceivedMimeType)) {
          JsonNode errorMessageNode = null;
          String jsonString = new String(dataReceivedBytes);
          ObjectMapper objectMapper = new ObjectMapper();
          JsonNode jsonTree = objectMapper.readTree(jsonString);
          errorMessageNode = jsonTree.get(ERROR_KEY);
          if (errorMessageNode == null) {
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
          this.parentFrame.postSystemMessage(this.getSystemMessageServiceType(), 30, errorMessage, false, false);
        }
      } catch (Exception ex) {
        debugPrintException(ex);
      }
    }
    return handled;
  }

  /**
   * Read with a default ObjectMapper through its public fields.
   */
  private static class JSONWidgetSizeObject {
    public int height;
    public int width;
  }

  /**
   * Serialised by field, so the keys match these names exactly, for example account_id and
   * company_name.
   */
  private static class AccountObject {
    public String account;
    public String shortName;
    public int account_id;
    public String company_name;
    public int company_id;
    public String baseMetalsAccount;
  }

  /**
   * Read with a default ObjectMapper, which rejects unknown properties, so any extra field in the
   * payload makes the parse fail.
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

  /**
   * The shape saved in the layout and sent in TM overrides; mapJsonStringToObject reads it back
   * ignoring unknown fields.
   */
  private static class SymbolObject {
    public String type;
    public String name;
    public String exchange;
    public String action;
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
   * Serialised by field as the overrideFields part of a layout-load ticket state; fields left null
   * are still written.
   */
  private static class TMTargetOverride {
    public TMTargetAccountOverride account;
    public SymbolObject symbol;
    public String referenceID;
    public TargetSubscribeHttpProvider.TargetRecord targetRecord;
  }

  private static class TMTargetAccountOverride {
    public Integer id;
    public String name;
    public String shortName;
  }

  /**
   * Sent with SET_TARGET_PLUGIN_STATE; serialised by field.
   */
  private static class TargetPluginState {
    public boolean targetPluginSupported;
    public boolean showTargetPlugin;
  }

  /**
   * Sent with SET_LOCAL_PREFERENCES; built from the Show menu checkboxes each time any of them
   * changes.
   */
  private static class LocalPreferences {
    public boolean showQuantityToolBar;
    public boolean showReferenceIDSelector;
    public boolean subAccountsSupported;
    public boolean showSubAccountSelector;
  }

  /**
   * The package-private field is still mapped, because mapJsonStringToObject turns on field
   * visibility of any kind.
   */
  private static class LMELookupRequest {
    String currentLMESymbol;
  }

  private BaseMetalsToolBar getBaseMetalsToolBar() {
    return this.baseMetalsToolBar;
  }

  /**
   * Builds the toolbar in order: resource tools, link button, Show menu, lock panel, then the
   * expand toggle, which is cast to NeboToggleButton.
   */
  @Override
  protected void initToolBar() {
    this.baseMetalsToolBar = new BaseMetalsToolBar(this);
    this.baseMetalsToolBar.setFloatable(false);

    this.baseMetalsToolBar.addResourceTools(ticketToolBarBundle, "bmTicketToolBar");

    this.linkButton = new LinkButton(this);
    this.linkButton.setName("link.bmticket");

    Component showButton = initShowMenuButton();

    initLockPanelCallback(this.baseMetalsToolBar);

    this.expandCollapseButton = (NeboToggleButton) ToolBarButton.createToolbarButton(ticketToolBarBundle, this, "expcont", this.baseMetalsToolBar);
    this.expandCollapseButton.setSelected(this.isTicketExpanded);

    JMenuItem sizeSliderMenuItem = (JMenuItem) this.baseMetalsToolBar.getToolBarComponent("sizeslider");
    this.zoomTextMenuItem = (JMenuItem) this.baseMetalsToolBar.getToolBarComponent("Size");
    // The zoom slider is added only if both menu items exist; otherwise zoomSlider stays null, and
    // the null checks in updateZoomSliderValue and setDefaultSize allow for that.
    if (sizeSliderMenuItem != null && this.zoomTextMenuItem != null) {
      JPanel panel = new JPanel();
      sizeSliderMenuItem.setText("");
      panel.setOpaque(false);
      // Ticks 4 to 14 with 7 as the start, the same default tick used by setDefaultSize and
      // updateZoomSliderValue.
      this.zoomSlider = new JSlider(JSlider.HORIZONTAL, 4, 14, 7);
      this.zoomSlider.setSnapToTicks(true);
      this.zoomSlider.setMajorTickSpacing(1);
      // Set before the listener is attached, so the first label is written without a zoom change.
      updateZoomMenuItemText();
      this.zoomSlider.addChangeListener(new SliderChangeListener());
      this.zoomSlider.setPreferredSize(new Dimension(125, 30));
      panel.setPreferredSize(new Dimension(150, 30));
      panel.add(this.zoomSlider);
      sizeSliderMenuItem.add(panel);
      sizeSliderMenuItem.setPreferredSize(new Dimension(panel.getPreferredSize().width, panel.getPreferredSize().height));
    }

    this.baseMetalsToolBar.add(this.linkButton, true);
    this.baseMetalsToolBar.addSeparator();
    this.baseMetalsToolBar.add(showButton);

    CellConstraints cell = new CellConstraints();
    // The expand toggle goes in column 4; the growing first column pushes it to the right edge.
    FormLayout layout = new FormLayout("3dlu:grow, default, 1dlu, default", "center:default:grow");
    JPanel rightPanel = new JPanel(layout);
    rightPanel.setName("rightPanel");
    rightPanel.setOpaque(false);
    rightPanel.add(this.expandCollapseButton, cell.xy(4, 1));
    this.baseMetalsToolBar.addRight(rightPanel);

    // Exposes this toolbar through the base class's toolBar field.
    this.toolBar = this.baseMetalsToolBar;
  }

  private Component initShowMenuButton() {
    // Show PopupMenu
    ActionListener showAction = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        sendShowPreferences();
      }
    };
    this.showQuantityToolbarCheckBoxMenuItem = new JCheckBoxMenuItem("Quantity Toolbar", false);
    this.showRefIDCheckBoxMenuItem = new JCheckBoxMenuItem("Ref ID Selector", false);
    // Always created, even when sub-accounts are off, so saveLayout and completeLoadLayout can
    // read it without a null check; it is added to the menu only when supported.
    this.showSubAccountCheckBoxMenuItem = new JCheckBoxMenuItem("SubAccount Selector", false);

    this.showQuantityToolbarCheckBoxMenuItem.addActionListener(showAction);
    this.showRefIDCheckBoxMenuItem.addActionListener(showAction);
    this.showSubAccountCheckBoxMenuItem.addActionListener(showAction);
    JPopupMenu showMenu = new JPopupMenu();

    showMenu.add(this.showQuantityToolbarCheckBoxMenuItem);
    showMenu.add(this.showRefIDCheckBoxMenuItem);
    if (this.subAccountsSupported) {
      showMenu.add(this.showSubAccountCheckBoxMenuItem);
    }

    // Show Menu Button
    final Icon downIcon = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/down-arrow.svg", 10);
    BasicShelfButton showShelfButton = new BasicShelfButton(TMViewBundle.SHOW_TAB_TEXT, downIcon);
    showShelfButton.getComponent().setName("button.new.view");
    showShelfButton.setHorizontalTextPosition(SwingConstants.LEADING);
    final JXButton showButton = showShelfButton.getComponent();
    // Opens the popup just below the button.
    showButton.addActionListener(e -> showMenu.show(showButton, 0, showButton.getHeight()));
    return showButton;
  }

  /**
   * Sends the checkbox states with the sub-account support flag, then resizes, because the shown
   * toolbars change the ticket height.
   */
  public void sendShowPreferences() {
    LocalPreferences prefs = new LocalPreferences();
    prefs.showQuantityToolBar = showQuantityToolbarCheckBoxMenuItem.isSelected();
    prefs.showReferenceIDSelector = showRefIDCheckBoxMenuItem.isSelected();
    prefs.subAccountsSupported = this.subAccountsSupported;
    prefs.showSubAccountSelector = showSubAccountCheckBoxMenuItem.isSelected();
    this.viewMessageBusAPI.sendLocalPreferences(prefs);
    updatePreferredTicketSize();
  }

  @Override
  public void notifyBrowserException(HtmlBaseBrowserException browserException) {
    this.debugPrint("notifyBrowserException: Replacing entire component");
    this.handleCatastrophicBrowserFailure(browserException.getException());
  }

  /**
   * Only accounts that pass the base-metals check are included, and an account that fails to
   * convert is skipped. List.toString joins the JSON objects as "[{...}, {...}]", and no accounts
   * gives "[]".
   */
  private String accountToJson(OEAccountCollection accounts) {
    List<String> accountsList = new ArrayList<>();
    for (OEMessageAccount account : accounts.getAccountList()) {
      AccountObject acc = new AccountObject();
      try {
        if (BaseMetalsUtil.isValidBaseMetalsAccount(account)) {
          acc.account = account.getAccountName();
          acc.shortName = account.getDisplayName();
          acc.account_id = account.getAccountNumber();
          acc.company_name = account.getCompany();
          acc.company_id = account.getCompanyId();
          acc.baseMetalsAccount = account.getBaseMetalsAccountName();
          accountsList.add(mapObjectToJsonString(acc));
        }
      } catch (Exception e) {
        debugPrint("account to json exception " + e);
      }
    }
    return accountsList.toString();
  }

  /**
   * A null symbol or a serialisation failure gives an empty string, which
   * handleLoadWithSymbolFromLayout treats as no saved symbol.
   */
  private String symbolToJson(SymbolObject symbol) {
    String jsonString = "";
    if (symbol != null) {
      try {
        jsonString = mapObjectToJsonString(symbol);
      } catch (Exception e) {
        debugPrintException(e);
      }
    }
    return jsonString;
  }

  /**
   * Only fields are serialised, private ones included, and getters are ignored, so the nested
   * classes' field names are the JSON keys. A null object gives "".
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

  /**
   * Returns null for empty input or any parse failure, which is logged; unknown properties are
   * ignored.
   */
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
