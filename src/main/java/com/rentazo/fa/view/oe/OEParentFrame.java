/*
 * Runs an order-entry window that builds an OEMasterView holding stock, options and futures
 * tickets, and passes symbol, layout, update and service events on to it. Each constructor runs
 * initGui on the event thread through InvokeLater, waits for it, and rethrows any exception it
 * stored, so a failed build fails construction. When launched by click trading with openAsTabs,
 * the master view sits in an NTabbedPanel, and tab events reassign oeMaster so delegating methods
 * follow the selected tab. Closing posts a ClosedWindow event and disposes master views; a
 * click-trading frame is only disposed once ClickTradingUtil reports no OE frames.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.common.data.NTimer;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.clicktrading.KeyboardTradingFocusHandler;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEUserCancelException;
import com.rentazo.fa.data.oe.helpers.OEServiceChangedHandler;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.OpenWindowEvent;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.HasActiveSymbol;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.InitialSymbolLoaded;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NFrameType;
import com.rentazo.fa.view.NTabbedPanel;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.fa.view.action.PopupTicketUtil;
import com.rentazo.fa.view.oe.futures.FuturesTicket;
import com.rentazo.fa.view.oe.helpers.OEViewUpdateHandler;
import com.rentazo.fa.view.oe.marketImpact.MarketImpactFrame;
import com.rentazo.fa.view.oe.marketImpact.MarketImpactParentFrame;
import com.rentazo.fa.view.oe.marketImpact.MarketImpactWindowListener;
import com.rentazo.fa.view.oe.options.OptionsTicket;
import com.rentazo.fa.view.tm.table.resource.renderer.ChannelCellRenderer;
import com.rentazo.fa.view.util.ClickTradingUtil;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import net.infonode.tabbedpanel.TabDragEvent;
import net.infonode.tabbedpanel.TabEvent;
import net.infonode.tabbedpanel.TabListener;
import net.infonode.tabbedpanel.TabRemovedEvent;
import net.infonode.tabbedpanel.TabStateChangedEvent;
import net.infonode.tabbedpanel.titledtab.TitledTab;

public class OEParentFrame extends MainFrame implements NeboParent, WindowListener, OEViewUpdateHandler, OEServiceChangedHandler,
                                                        OEViewContainer, TabListener, 
                                                        ChannelCellRenderer.TMChannelLinkable, HasActiveSymbol, MarketImpactParentFrame, InitialSymbolLoaded {

  /**
   * Shared by all instances and resolved once, when the class loads, from the OEToolBarBundle
   * name.
   */
  protected static ResourceHandler resourceHandler = ResourceManager.getResourceHandler(OEToolBarBundle.class.getName(),
                                                                                        IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

  /**
   * Returned by getLayoutID; readHelpURL uses the same literal as its help bundle key.
   */
  public static final String      LAYOUT_ID          = "OrderParentF";
  public static final String      TITLE_STRING       = "Order Entry";

  /**
   * The master view the frame delegates to; in tabbed mode tabSelected and tabRemoved point it at
   * the selected tab's master view.
   */
  protected OEMasterView          oeMaster;

  public static String            FRAME_ID           = ".order.entry.parent.frame";
  public static String            SHOW_TOOLBAR_ID    = "show.toolbar";
  public static String            ACCOUNT_ID         = ".account.number";

  /**
   * These flags are set by the constructors before init() runs, because initGui and
   * createOEMasterView read them while building the views; the no-argument constructors leave them
   * at these defaults.
   */
  boolean                         launchedByClickTrading  = false;
  boolean                         openAsTabs              = false;
  String                          clickTradingViewType    = null;
  boolean                         launchedForUDSLegTargetsTrading = false;

  protected static final String   CLOSE_WINDOW       = "closeWindow";

  /**
   * Bound to the ESC key under the CLOSE_WINDOW action key by initEscapeKeyboardShortcut.
   */
  protected final CloseWindowAction closeWindowAction = new CloseWindowAction();

  /**
   * Created only in initGui when the frame is both click-trading and openAsTabs; otherwise it
   * stays null, and loadOEMasterLayout, saveOEMasterLayout and closeFrame use that null to pick
   * the single-view path.
   */
  private NTabbedPanel            tabbedPanel;
  
  /**
   * Only stored and returned here, for the InitialSymbolLoaded interface.
   */
  private boolean                 intitalSymbolLoaded = false;

  /**
   * Bundles the constructor inputs; udsLegTargetsView is the only way to set
   * launchedForUDSLegTargetsTrading, which makes createOEMasterView build a futures-only master
   * view.
   */
  public static class OEParentFrameArgs {
    public Set<DockingState> dockingLayoutState;
    public boolean launchedByClickTrading;
    public boolean openAsTabs;
    public String clickTradingViewType;
    public boolean udsLegTargetsView;
  }

  /**
   * Delegates with openAsTabs false and a null view type, so createOEMasterView builds all three
   * tickets.
   */
  public OEParentFrame(boolean launchedByClickTrading, Set<DockingState> dockingLayoutState) throws Exception {
    this(launchedByClickTrading, dockingLayoutState, false, null);
  }

  public OEParentFrame(OEParentFrameArgs args) throws Exception {
      // The frame type must be worked out before any field is set, because it goes straight to the
      // superclass constructor.
      super(args.dockingLayoutState, getFrameType(args.openAsTabs));
      
      this.launchedByClickTrading = args.launchedByClickTrading;
      this.openAsTabs = args.openAsTabs;
      this.clickTradingViewType = args.clickTradingViewType;
      this.launchedForUDSLegTargetsTrading = args.udsLegTargetsView;
      
      // The ESC binding is installed before init so it exists before the views are built.
      if(args.launchedByClickTrading)
        initEscapeKeyboardShortcut();
       
      init();
  }
  
  /**
   * Same sequence as the args constructor, but launchedForUDSLegTargetsTrading stays false.
   */
  public OEParentFrame(boolean launchedByClickTrading, Set<DockingState> dockingLayoutState, boolean openAsTabs, String clickTradingViewType) throws Exception {
      super(dockingLayoutState, getFrameType(openAsTabs));
      
      this.launchedByClickTrading = launchedByClickTrading;
    this.openAsTabs = openAsTabs;
    this.clickTradingViewType = clickTradingViewType;
    if (launchedByClickTrading) {
      initEscapeKeyboardShortcut();
    }
    init();
  }
  
  /**
   * Example: openAsTabs false with a DOCKING default frame type gives MODELESS_DIALOG; openAsTabs
   * true, or any other default type, gives DEFAULT.
   */
  private static NFrameType getFrameType(boolean openAsTabs) {
     NFrameType frameType = NFrameType.DEFAULT;
     
      if (!openAsTabs && ILFrame.getDefaultFrameType() == NFrameType.DOCKING) {
        frameType = NFrameType.MODELESS_DIALOG;
      }
      
      return frameType;
  }
  
  

  /**
   * Uses the superclass no-argument constructor, so the frame type comes from MainFrame,
   * openAsTabs stays false and the view type stays null.
   */
  public OEParentFrame(boolean launchedByClickTrading) throws Exception {
    this.launchedByClickTrading = launchedByClickTrading;
    if (launchedByClickTrading) {
      initEscapeKeyboardShortcut();
    }
    init();
  }

  public OEParentFrame() throws Exception {
    init();
  }

  /**
   * Acts only when a current view exists; this.getToolBar() then resolves, through the override at
   * the end of the class, to that same view's OEToolBar, so the cast matches.
   */
  public void setIsActionTicket() {
    if (getCurrentOEView() != null) {
      getCurrentOEView().setIsActionTicket();
      OEToolBar toolbar = (OEToolBar) this.getToolBar();
      toolbar.setIsActionTicket();
    }
  }

  /**
   * Returns false when there is no master view or current view.
   */
  public boolean isActionTicket() {
    if (getCurrentOEView() != null) {
      return getCurrentOEView().isActionTicket();
    }
    return false;
  }

  public OEView getCurrentOEView() {
    if (getMasterView() != null) {
      return getMasterView().getCurrentView();
    }

    return null;
  }

  /**
   * Does nothing while oeMaster is still null, that is, before initGui has built it.
   */
  protected void initDefaults() {
    if (oeMaster != null) {
      oeMaster.checkDisplayOfTargetPlugin(true);
      oeMaster.packAgainLater();
    }
  }

  /**
   * initGui must run on the event thread, so it is wrapped in InvokeLater and the caller blocks on
   * invokeAndWait; exceptions are stored with setObject and rethrown here on the constructing
   * thread. A user cancel is reported and also rethrown.
   */
  private void init() throws Exception {
    InvokeLater invokeLater = new InvokeLater() {
            @Override
      public void run() {
        try {
          initGui();
        }
        catch (OEUserCancelException oeuce) {
          Util.reportException(oeuce);
          setObject(oeuce);
        }
        catch (Exception e) {
          e.printStackTrace();
          setObject(e);
        }
      }
    };
    invokeLater.invokeAndWait(false);

    Object obj = invokeLater.getObject();
    if (obj instanceof Exception) {
      throw (Exception)obj;
    }
  }

  /******
   * Binds the ESC key to the close window action.
   ******/
  public void initEscapeKeyboardShortcut() {
    ActionMap am = null;
    InputMap im = null;
    // Docking frames bind on the active component with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so ESC
    // only works while focus is inside it; other frames bind on the root pane for the whole
    // focused window.
    if (isDockingFrame()) {
      JComponent comp = (JComponent) getActiveComp();
      am = comp.getActionMap();
      im = comp.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }
    else {
      am = getRootPane().getActionMap();
      im = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
    }
    am.put(CLOSE_WINDOW, closeWindowAction);
    // The stroke is ESC with no modifiers, mapped to the action stored under CLOSE_WINDOW just
    // above.
    KeyStroke enterKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
    im.put(enterKey, CLOSE_WINDOW);
  }

  /**
   * ESC handler: the condition reduces to "close unless the push pin is available and selected".
   * On close it clears the current symbol field, hands focus back to the keyboard trading handler
   * if one was set, and disposes the frame.
   */
  class CloseWindowAction extends AbstractAction {

        @Override
    public void actionPerformed(ActionEvent evt) {
      OEToolBar toolBar = getMasterView().getCurrentView().getToolBar();

      // don't close the window if the pushPin is selected
      if (!toolBar.isPushPinAvailable() ||
          (toolBar.isPushPinAvailable() && !toolBar.isPushPinSelected())) {
        if (getMasterView() != null && 
            getMasterView().getCurrentView() != null) {
          getMasterView().getCurrentView().getSymbolTextField().setText("");
        }
        if (keyboardTradingFocusHandler != null) {
          keyboardTradingFocusHandler.returnFocus();
        }
        dispose();
      }
    }
  }

  public boolean isLaunchedByClickTrading() {
    return launchedByClickTrading;
  }

  /**
   * Set by setClickTradeDispatcher, used by the ESC action to return focus, and cleared in
   * closeFrame for click-trading frames.
   */
  private KeyboardTradingFocusHandler keyboardTradingFocusHandler = null;

  public void setClickTradeDispatcher(KeyboardTradingFocusHandler calledFrom) {
    keyboardTradingFocusHandler = calledFrom;
  }

  public void setClickTradingSymbol(OEMessage message) {
    oeMaster.getCurrentView().setClickTradingSymbol(message);
  }

  /**
   * The view string is matched case-insensitively against the three view constants; any other
   * value leaves the defaults untouched.
   */
  public void setClickTradingDefaults(OEMasterView masterView, OEMessage message, String view) {
    if (view.equalsIgnoreCase(OEMasterView.STOCK_VIEW)) {
      masterView.getOEView().setClickTradingDefaults(message);
    }
    else if (view.equalsIgnoreCase(OEMasterView.OPTION_VIEW)) {
      masterView.getOptionsView().setClickTradingDefaults(message);
    }
    else if (view.equalsIgnoreCase(OEMasterView.FUTURES_VIEW)) {
      masterView.getFuturesView().setClickTradingDefaults(message);
    }
  }

  public void setClickTradingDefaults(OEMessage message) {
    getMasterView().getCurrentView().setClickTradingDefaults(message);
  }

  /**
   * Hook for subclasses to adjust the initial view type in the defaults before the
   * master view is created.
   * 
   * @param initDefaults the defaults read from
   * {@link OESettingsData#getClonedDefaults()}
   */
  protected void setInitalViewType(OrderEntryDefaults initDefaults) {
    // override in extended class as needed
  }

  /**
   * Order matters: layout first, then cloned defaults so the subclass hook only edits a copy, then
   * the master view, which is placed in the ViewContainer or moved into a tab. Ticket listeners
   * are then set up, the frame is packed, and postAddInit runs last, once the frame has its size.
   */
  protected void initGui() throws Exception {
    initComponents();
    
    OrderEntryDefaults clonedDefaults = OESettingsData.getClonedDefaults();
    setInitalViewType(clonedDefaults);
    oeMaster = createOEMasterView(clonedDefaults, clickTradingViewType);
    setViewContainer(new ViewContainer());
    getViewContainer().setView(oeMaster);
    // Tabs are used only when both click trading and openAsTabs hold; otherwise the master view
    // stays directly in the container.
    if (isLaunchedByClickTrading() && openAsTabs) {
      getViewContainer().removeView(oeMaster);

      tabbedPanel = new NTabbedPanel();
      // The listener is registered before the first tab is added, so tabAdded runs for it:
      // enableTabs disables that lone tab's close button and the tab title is set from the current
      // view.
      tabbedPanel.addTabListener(this);
      tabbedPanel.setTabPlacement(NTabbedPanel.BOTTOM);
      tabbedPanel.getProperties().getContentPanelProperties().getComponentProperties().setInsets(new Insets(0, 0, 0, 0));
      tabbedPanel.addTabWithCloseButton("", oeMaster, -1);
      tabbedPanel.setSelectedIndex(0);

      View view = new View();
      view.add(tabbedPanel);
      getViewContainer().setView(view);
    }
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    // getInitTradingLockedStatusListener is called on each ticket that was built; under a view
    // type only one ticket exists.
    if (this.getMasterView() != null) {
      if (this.getMasterView().getOEView() != null) {
        this.getMasterView().getOEView().getInitTradingLockedStatusListener();
      }
      if (this.getMasterView().getOptionsView() != null) {
        this.getMasterView().getOptionsView().getInitTradingLockedStatusListener();
      }
      if (this.getMasterView().getFuturesView() != null) {
        this.getMasterView().getFuturesView().getInitTradingLockedStatusListener();
      }   
    }
    
    packByFrame();
    oeMaster.postAddInit();
  }

  /**
   * With a null view type all three tickets are built and the stock view is attached. Otherwise
   * only the matching ticket is built and attached, and removeTicketIcons gets false only in that
   * ticket's position, e.g. the options view passes (true, false, true, true). The result is also
   * stored in oeMaster.
   */
  public OEMasterView createOEMasterView(OrderEntryDefaults initDefaults, String viewType) throws Exception {
    OEView oev = null;
    OptionsTicket opView= null;
    FuturesTicket futuresView = null;

    if (viewType == null) {
      oev = (OEView) OEView.createOEView(this, true, initDefaults, isLaunchedByClickTrading());
      opView = new OptionsTicket(this);
      futuresView = new FuturesTicket(this);
      oeMaster = new OEMasterView(oev, opView, futuresView,getFrameType());
      this.setOEView(oev);
    }
    else {
      if (viewType.equalsIgnoreCase(OEMasterView.STOCK_VIEW)) {
        oev = (OEView) OEView.createOEView(this, true, initDefaults, isLaunchedByClickTrading());
      }
      else if (viewType.equalsIgnoreCase(OEMasterView.OPTION_VIEW)) {
        opView = new OptionsTicket(this);
      }
      else if (viewType.equalsIgnoreCase(OEMasterView.FUTURES_VIEW)) {
        futuresView = new FuturesTicket(this);
      }

      // A UDS leg-targets frame uses the futures-only constructor and ignores any stock or options
      // ticket built above.
      if (this.launchedForUDSLegTargetsTrading) {
        oeMaster = new OEMasterView(futuresView,getFrameType());
      } else {
        oeMaster = new OEMasterView(oev, opView, futuresView,getFrameType());
      }

      // If the view type matches none of the constants, no ticket is attached through setOEView.
      if (viewType.equalsIgnoreCase(OEMasterView.STOCK_VIEW)) {
        this.setOEView(oev);
      }
      else if (viewType.equalsIgnoreCase(OEMasterView.OPTION_VIEW)) {
        this.setOEView(opView);
      }
      else if (viewType.equalsIgnoreCase(OEMasterView.FUTURES_VIEW)) {
        this.setOEView(futuresView);
      }

      if (viewType.equalsIgnoreCase(OEMasterView.STOCK_VIEW)) {
        oeMaster.removeTicketIcons(false, true, true, true);
      }
      else if (viewType.equalsIgnoreCase(OEMasterView.OPTION_VIEW)) {
          oeMaster.removeTicketIcons(true, false, true, true);
      }
      else if (viewType.equalsIgnoreCase(OEMasterView.FUTURES_VIEW)) {
          oeMaster.removeTicketIcons(true, true, false, true);
      }
    }
    
    return oeMaster;
  }
  
  public void initComponents() {
    getContentPane().setLayout(new BorderLayout());
  }

  /**
   * Attaches the ticket through init(OEView); the init shown here throws on null and otherwise
   * returns true, so the cancel exception only comes from an override that returns false.
   */
  public void setOEView(OEView inOEView) throws Exception {
    if (!init(inOEView)) {
      throw new OEUserCancelException();
    }
  }

  public void setOEMasterView(OEMasterView oeMaster) {
    this.oeMaster = oeMaster;
  }

  /**
   * The source argument is ignored; both overloads toggle the master toolbar and repack so the
   * frame resizes to fit.
   */
  public void toggleToolBar(Object source) {
    oeMaster.toggleToolBar(false);
    packByFrame();
  }

  public void toggleToolBar() {
    oeMaster.toggleToolBar(false);
    packByFrame();
  }

  /**
   * Reports true when the master view has no stock OEView.
   */
  public boolean isToolBarVisible() {
    boolean isVisible = true;
    if (oeMaster.getOEView() != null) {
      isVisible = oeMaster.getOEView().isToolBarVisible();
    }
    return isVisible;

  }

  /**
   * Reads URL for help and sets the appropriate property on parent window.
   */
  public void readHelpURL() {
    // helpBundle comes from the superclass; the key is the same literal as LAYOUT_ID.
    String newHelpExtURL = helpBundle.getString("OrderParentF");

    setHelpExtURL(newHelpExtURL);
  }

  /**
   * Failures in startView are reported or printed and swallowed, so the title and the window
   * listener are still set and the method returns true.
   */
  protected boolean init(OEView inOEView) throws Exception {
    if (inOEView == null) {
      throw new Exception("OEView cannot be null");
    }

    try {
      inOEView.startView(this);
    }
    catch (OEUserCancelException oeuce) {
      Util.reportException(oeuce);
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    this.setTitle(TITLE_STRING);
    this.addWindowListener(this);
    return true;
  }

  /**
   * Every title change, including the one init makes, is followed by a title-changed notice to
   * MarketImpactWindowListener.
   */
  public void setTitle(String inTitle) {
    super.setTitle(inTitle);
    MarketImpactWindowListener.fireParentFrameTitleChanged(this);
  }

  public void setStatus(int status) { /* NO-OP */
  }

  public String getLayoutID() {
    return LAYOUT_ID;
  }

  /**
   * Lets the anonymous InvokeLater in loadOEMasterLayout reach MainFrame.loadLayout, which this
   * class overrides.
   */
  protected void superLoadLayout(String name, SettingsData layout) {
    super.loadLayout(name, layout);
  }

  /**
   * Passes addingTab as false so the frame-level layout is loaded as well as the ticket layout.
   */
  public void loadLayout(String name, SettingsData layout) {
    loadOEMasterLayout(name, layout, false);
  }

  @Override
  public void loadDefaultLayout(OpenWindowEvent e) {
      super.loadDefaultLayout(e);
      // After the default layout, the current view's panel lock is set from OESettingsData.
      oeMaster.getCurrentView().lockPanel(OESettingsData.isLockedOrderPanel());      
  }
  
  /**
   * The name and layout travel into the InvokeLater as a list and are unpacked in run on the event
   * thread; invokeAndWait makes the caller wait. Tabbed frames load into the selected tab's master
   * view, others into oeMaster; addingTab true skips the frame-level layout. Interrupt and
   * invocation failures are only printed.
   */
  public void loadOEMasterLayout(String name, SettingsData layout, boolean addingTab) {
    // MarketImpactFrame gets the same name and layout before the ticket layout is loaded.
    MarketImpactFrame.getInstance(this, name, layout);
    List<Object> parameters = new ArrayList<Object>();
    parameters.add(name);
    parameters.add(layout);
    try {
      new InvokeLater(parameters) {
        public void run() {
          Object obj = getObject();
          if (obj instanceof ArrayList) {
            ArrayList<?> parameters = (ArrayList<?>) obj;
            String name = (String) parameters.get(0);
            SettingsData layout = (SettingsData) parameters.get(1);
            if (tabbedPanel != null && tabbedPanel.getTabCount() > 0) {
              TitledTab tab = (TitledTab) tabbedPanel.getSelectedTab();
              if (tab != null) {
                ((OEMasterView) tab.getContentComponent()).loadLayout(name, layout);
              }
            }
            else {
              oeMaster.loadLayout(name, layout);
            }
            if (!addingTab) {
              superLoadLayout(name, layout);              
            }
          }          
        }
      }.invokeAndWait();
    }
    catch (InterruptedException e) {
      e.printStackTrace();
    }
    catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  /**
   * Order: frame layout, then the master view (the selected tab when tabbed), then the market
   * impact listeners.
   */
  public void saveLayout(String name, SettingsData layout) {
    super.saveLayout(name, layout);
    saveOEMasterLayout(name, layout);
    MarketImpactWindowListener.fireSaveLayout(name, layout, this);
  }

  /**
   * In tabbed mode only the selected tab's master view is saved; the other tabs are not written.
   */
  private void saveOEMasterLayout(String name, SettingsData layout) {
    if (tabbedPanel == null) {
      oeMaster.saveLayout(name, layout);
    }
    else {
      int selectedTab = tabbedPanel.getSelectedIndex();
      TitledTab tab = (TitledTab) tabbedPanel.getTabAt(selectedTab);
      if (tab != null && tab.getContentComponent() instanceof OEMasterView) {
        OEMasterView oeMaster = (OEMasterView) tab.getContentComponent();
        oeMaster.saveLayout(name, layout);
      }
    }
  }

  public void changeSymbol(String symbol, CycleEventManager.CycleWindowEvent event) {
    oeMaster.changeSymbol(symbol, event);
  }

  /**
   * Forwarded only when the event's service is the very same object as the master's stock OEView.
   */
  public void handleServiceMessage(OEServiceChangedEvent e) {
    OEView oev = oeMaster.getOEView();
    if (oev != null && e.getService() == oev) {
      oev.handleServiceMessage(e);
    }
  }

  /**
   * The toolbar gets the update before the view does.
   */
  public void handleUpdate(UpdateReceivedEvent event) {
    OEView oev = oeMaster.getOEView();
    if (oev != null) {
      // pass the update to the toolbar as well as the view
      OEToolBar oetb = oev.getToolBar();
      if (oetb != null) {
        oetb.handleUpdate(event);
      }
      oev.handleUpdate(event);
    }
  }

  /**
   * Saves the popup position for a visible action ticket, hides, posts ClosedWindow, disposes
   * master views, and then disposes the frame. Tabs are walked from the last index down so
   * removals don't shift tabs not yet visited. Example: tabs A, B, C with oeMaster pointing at B
   * and OE frames still registered: C and A are removed and disposed, and B is kept.
   */
  private void closeFrame() {
    if (this.isActionTicket() && this.isVisible()) {
      PopupTicketUtil.setLastPosition(this.getLocation());
    }
    setVisible(false);
    ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(this, this);
    EventRegistry.postEvent("ClosedWindow", cWindowEvent);

    if (tabbedPanel != null) {
      int tabCount = tabbedPanel.getTabCount();
      for (int index = tabCount - 1; index >= 0 ; index--) {
        TitledTab tab = (TitledTab) tabbedPanel.getTabAt(index);
        if (tab != null && tab.getContentComponent() instanceof OEMasterView) {
          OEMasterView masterView = (OEMasterView) tab.getContentComponent();
          if (ClickTradingUtil.getOEFrames().size() > 0) {
            if (masterView != oeMaster) {
              tabbedPanel.remove(masterView);
              masterView.dispose();
            }
          }
          else {
            masterView.dispose();
          }
        }
      }
    }
    else if (isLaunchedByClickTrading()) {
      // A click-trading frame without tabs keeps its master view while ClickTradingUtil still
      // lists OE frames.
      if (ClickTradingUtil.getOEFrames().size() < 1) {
        oeMaster.dispose();
      }
    }
    else {
      oeMaster.dispose();
    }

    // The focus handler is cleared for every click-trading close, but the frame itself is disposed
    // only when no OE frames remain.
    if (isLaunchedByClickTrading()) {
      keyboardTradingFocusHandler = null;
      if (ClickTradingUtil.getOEFrames().size() < 1) {
        super.dispose();
      }
    }
    else {
      super.dispose();
    }
  }
  
  /**
   * With DISPOSE_ON_CLOSE set in initGui, a title-bar close runs windowClosing first and then this
   * method; the ESC action and closeFrame's callers also come here.
   */
  public void dispose() {
    MarketImpactWindowListener.fireParentFrameClosing(this);
    closeFrame();
  }

  /**
   * Deferred with SwingUtilities.invokeLater so focus moves after the window-opened event has
   * finished; windowOpened calls this.
   */
  public void setInitialFocus() {
    SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          if (oeMaster.getCurrentView() != null) {
            oeMaster.getCurrentView().setInitialFocus();
          }
        }
      });
  }

  // WindowListener
  public void windowActivated(WindowEvent e) { /* NO-OP */
  }

  public void windowClosed(WindowEvent e) { /* NO-OP */
  }

  public void windowDeactivated(WindowEvent e) { /* NO-OP */
  }

  public void windowIconified(WindowEvent e) { /* NO-OP */
  }

  public void windowDeiconified(WindowEvent e) { /* NO-OP */
  }

  public void windowOpened(WindowEvent e) {
    setInitialFocus();
  }

  /**
   * Only hides and notifies; disposal follows through the DISPOSE_ON_CLOSE operation, which calls
   * the overridden dispose.
   */
  public void windowClosing(WindowEvent e) {
    if (this.isActionTicket() && this.isVisible()) {
      PopupTicketUtil.setLastPosition(this.getLocation());
    }
    setVisible(false);
    MarketImpactWindowListener.fireParentFrameClosing(this);

    ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(this, this);
    EventRegistry.postEvent("ClosedWindow", cWindowEvent);

  }
  
  /**
   * Maps the boolean to 1 or 0 for the master view's int-based setLinked.
   */
  public void setLinked(boolean stateOn) {
    int linked = 0;
    if (stateOn) {
      linked = 1;
    }
    oeMaster.setLinked(linked);
  }

  /**
   * The single place the frame packs itself; toggleToolBar and initGui go through it.
   */
  public void packByFrame() {
     pack();
  }

  /**
   * Reads the subscribed symbol of the current view in the master view.
   */
  public SymbolData getSymbolData() {
    OEView oev = oeMaster.getCurrentView();
    return oev.getSubscribedSymbolData();
  }

   /**
    * Copies the old stock view's subscribed symbol onto the new view, hides and disposes the old
    * one, then attaches the new view through setOEView (startView, title, listener) and gives it
    * to the master view. Failures are printed, and nothing happens while oeMaster is null.
    */
   public void viewChanged(OEViewBaseline newView) {
      if (oeMaster != null) {
         OEView oev = oeMaster.getOEView();
         if (oev != null) {
            SymbolData sd = oev.getSymbolData();
            if (sd != null) {
               String symbolString = sd.getSubscribedSymbolString();
               if (symbolString != null) {
                  // Transfer symbol to new view
                  newView.setSymbol(sd.getSubscribedSymbolString());
               }
            }
            oev.setVisible(false); // now close and dispose of old view
            oev.dispose();
         }
         try {
            this.setOEView((OEView) newView);
            oeMaster.setOEView(newView.getOEView());
         }
         catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

  public void saveDefaultLayout() {
    super.saveDefaultLayout();
  }

  public void removeDefaultLayout() {
    super.removeDefaultLayout();
  }

  /**
   * The swappable setters only forward to the master view once it exists.
   */
  @Override
  public void setSwappableDestination(String destDisName) {
    if (oeMaster != null) {
      oeMaster.setSwappableDestination(destDisName);
    }
  }

  @Override
  public void setSwappableAccount(String accountName) {
    if (oeMaster != null) {
      oeMaster.setSwappableAccount(accountName);
    }
  }

  @Override
  public void setSwappableSymbol(SymbolData symbolData) {
    if (oeMaster != null) {
      oeMaster.setSwappableSymbol(symbolData);
    }
  }

  public OEMasterView getMasterView() {
    return oeMaster;
  }

  /**
   * Visibility changes go through InvokeLater; an exception that run stored is printed if present
   * when checked here, not rethrown.
   */
  public void setVisible(boolean visible) {
    SetVisibleInvokeLater invokeLater = new SetVisibleInvokeLater(visible);
    invokeLater.invoke();

    Object obj = invokeLater.getObject();
    if (obj instanceof Exception) {
      Exception e = (Exception)obj;
      e.printStackTrace();
    }
  }

  /**
   * Calls MainFrame's setVisible through OEParentFrame.super so the call does not come back into
   * this class's override.
   */
  private class SetVisibleInvokeLater extends InvokeLater {

    private final boolean isVisible;

    public SetVisibleInvokeLater(boolean visible) {
      isVisible = visible;
    }

    @Override
    public void run() {
      try {
        OEParentFrame.super.setVisible(isVisible);
      }
      catch (Exception e) {
        e.printStackTrace();
        setObject(e);
      }
    }
  }

  public void clickTradingInitDone() {
    getMasterView().clickTradingInitDone();
  }

  /**
   * Refreshes close-button enablement for the new tab count, then sets the title of the selected
   * tab's current view.
   */
  public void tabAdded(TabEvent event) {
    enableTabs();
    TitledTab tab = (TitledTab) tabbedPanel.getSelectedTab();
    if (tab != null && tab.getContentComponent() instanceof OEMasterView) {
      OEMasterView oeMaster = (OEMasterView) tab.getContentComponent();
      oeMaster.getCurrentView().setTitle();
    }
  }

  public void tabDehighlighted(TabStateChangedEvent event) { /* NO-OP */}

  public void tabDeselected(TabStateChangedEvent event) { /* NO-OP */}

  public void tabDragAborted(TabEvent event) { /* NO-OP */}

  public void tabDragged(TabDragEvent event) { /* NO-OP */}

  public void tabDropped(TabDragEvent event) { /* NO-OP */}

  public void tabHighlighted(TabStateChangedEvent event) { /* NO-OP */}

  public void tabMoved(TabEvent event) { /* NO-OP */}

  /**
   * After a removal, oeMaster is pointed at the tab that is now selected, so delegating methods
   * stop using the removed master view.
   */
  public void tabRemoved(TabRemovedEvent event) {
    enableTabs();
    TitledTab tab = (TitledTab) tabbedPanel.getSelectedTab();
    if (tab.getContentComponent() instanceof OEMasterView) {
      OEMasterView oeMaster = (OEMasterView) tab.getContentComponent();
      this.setOEMasterView(oeMaster);
      oeMaster.getCurrentView().setTitle();
      oeMaster.packAgainLater();
    }
  }

  /**
   * For a tab opened from a click-trading message, the title is refreshed after a 500 ms delay on
   * the shared NTimer. The refresh is then passed back through InvokeLater to run on the event
   * thread.
   */
  public void tabSelected(TabStateChangedEvent event) {
    TitledTab tab = (TitledTab) event.getCurrentTab();
    if (tab.getContentComponent() instanceof OEMasterView) {
      final OEMasterView oeMaster = (OEMasterView) tab.getContentComponent();
      // Selecting a tab makes its master view the one every delegating method in this frame uses.
      setOEMasterView(oeMaster);
      oeMaster.packAgainLater();
      if (oeMaster.getClickTradingOEMessage() != null) {
        NTimer.getMainTimer().schedule(new TimerTask() {
          public void run() {
            new InvokeLater() {
              public void run() {
                oeMaster.getCurrentView().setTitle();
              }
            }.invoke();
          }
        }, 500);
      }
    }
  }

  public NTabbedPanel getTabbedPanel() {
    return tabbedPanel;
  }

  /**
   * Example: with 1 tab its close button is disabled, so the last tab cannot be closed; with 2 or
   * more every close button is enabled; with 0 nothing changes.
   */
  private void enableTabs() {
    int tabCount = tabbedPanel.getTabCount();
    if (tabCount == 1) {
      TitledTab tTab = (TitledTab) tabbedPanel.getTabAt(0);
      if (tTab.getHighlightedStateTitleComponent() instanceof NTabbedPanel.CloseButton) {
        ((NTabbedPanel.CloseButton) tTab.getHighlightedStateTitleComponent()).setEnabled(false);
      }
    }
    else if (tabCount > 1) {
      for (int index = 0; index < tabCount; index++) {
        TitledTab tTab = (TitledTab) tabbedPanel.getTabAt(index);
        if (tTab.getHighlightedStateTitleComponent() instanceof NTabbedPanel.CloseButton) {
          ((NTabbedPanel.CloseButton) tTab.getHighlightedStateTitleComponent()).setEnabled(true);
        }
      }
    }
  }

  /**
   * @return the symbol data from the order ticket immediately, not by waiting for another control thread processed by
   *         an InvokeLater
   */
  public List<String> getActiveSymbolList() {
        // Returns null, not an empty list, when there is no subscribed symbol; otherwise a
        // one-element list.
        ArrayList<String> retval = null;
    final SymbolData sd = getSymbolData();
    final String sdStr = sd == null ? null : sd.getSubscribedSymbolString();
    if (sdStr != null) {
            retval = new ArrayList<String>(1);
      retval.add(sdStr);
    }
    return retval;
  }

  /**
   * Sets the active symbol on the current view if the parameter is not null.
   */
  public void setActiveSymbol(String subscribeStr) {
    // Ignored when the current view or the symbol is null.
    final OEView oev = oeMaster.getCurrentView();
    if (oev != null && subscribeStr != null) {
      oev.setActiveSymbol(subscribeStr);
    }
  }

  public boolean isIntitalSymbolLoaded() {
    return intitalSymbolLoaded;
  }

  public void setIntitalSymbolLoaded(boolean intitalSymbolLoaded) {
    this.intitalSymbolLoaded = intitalSymbolLoaded;
  }

  @Override
  public ToolBar getToolBar() {
    final OEMasterView masterView = getMasterView();
    final OEView view = masterView == null ? null : masterView.getCurrentView();
    return view == null ? null : view.getToolBar();
  }

  
}
