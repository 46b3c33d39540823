/*
 * Builds and runs a docked window of basket panels. Each BasketKey maps to one panel in
 * basketPanels, shown as an infonode docking view inside rootWindow, with a toolbar on top and an
 * accounts overlay layer around the docking area. Account selection, toolbar filters and global
 * properties are turned into QueryParameters and pushed to every panel, while bus subscriptions,
 * event-registry listeners and the shared view event bus feed symbol, currency and service changes
 * back in. Layouts save and restore panels, docking state, toolbar, fonts and accounts; a legacy
 * layout is first sent off for template migration and finished later in
 * setMigratedTemplateLayouts. Everything the constructor registers is undone by cleanup, which
 * runs its teardown at most once.
 */
package com.rentazo.fa.view.tm;

import akka.actor.ActorRef;
import akka.actor.Props;

import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.collect.Streams;
import com.google.common.eventbus.Subscribe;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.account.AccountNode;
import com.rentazo.fa.data.oe.account.NeoAccountProvider;
import com.rentazo.fa.data.oe.helpers.OEServiceChangedHandler;
import com.rentazo.fa.data.oe.listeners.OEServiceChangedListener;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.tm.BasketKey;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.MultilegSymbolType;
import com.rentazo.fa.data.tm.TMProperties;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.account.Accounts;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.bus.ErrorMessage;
import com.rentazo.fa.data.tm.bus.ErrorTopic;
import com.rentazo.fa.data.tm.bus.SystemBus;
import com.rentazo.fa.data.tm.bus.SystemMessage;
import com.rentazo.fa.data.tm.bus.SystemTopic;
import com.rentazo.fa.data.tm.calculator.value.DoubleCalculatorValue;
import com.rentazo.fa.data.tm.debug.DebugId;
import com.rentazo.fa.data.tm.layout.AccountViewTMLayout;
import com.rentazo.fa.data.tm.layout.FontTMLayout;
import com.rentazo.fa.data.tm.layout.GlobalProperties;
import com.rentazo.fa.data.tm.layout.PanelTMLayout;
import com.rentazo.fa.data.tm.layout.TMLayout;
import com.rentazo.fa.data.tm.layout.TabLayout;
import com.rentazo.fa.data.tm.layout.ToolbarTMLayout;
import com.rentazo.fa.data.tm.layout.ToolsTMLayout;
import com.rentazo.fa.data.tm.portfolio.collection.PortfolioCollection;
import com.rentazo.fa.data.tm.query.parameters.QueryParameters;
import com.rentazo.fa.data.tm.service.ServiceDomain;
import com.rentazo.fa.data.tm.targetmerge.TargetMergeCollection;
import com.rentazo.fa.data.tm.targetmerge.TargetMergeGroupChanged;
import com.rentazo.fa.data.tm.template.SummaryLocation;
import com.rentazo.fa.data.tm.template.TemplateDebug;
import com.rentazo.fa.data.tm.template.TemplateKey;
import com.rentazo.fa.data.tm.template.TemplateLocation;
import com.rentazo.fa.data.tm.template.TemplateMessage;
import com.rentazo.fa.data.tm.template.TemplateSpeaker;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.printing.NPrintable;
import com.rentazo.fa.printing.PDFPrint;
import com.rentazo.fa.printing.PrintableTable;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.DockingLayout;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.TableExport;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.acct.AccountManagePanel;
import com.rentazo.fa.view.oe.acct.AccountsLayerPinnable;
import com.rentazo.fa.view.oe.acct.AccountsLayerUI;
import com.rentazo.fa.view.oe.acct.data.AccountModel;
import com.rentazo.fa.view.oe.acct.posrecon.PosReconInfoProvider;
import com.rentazo.fa.view.oe.consolidator.AccountViewDockingListener;
import com.rentazo.fa.view.oe.consolidator.portfolio.alert.PortfolioChangeSupport;
import com.rentazo.fa.view.oe.consolidator.resource.CBColumnFilterCueAction;
import com.rentazo.fa.view.oe.consolidator.resource.CBCreateBuyCoverTargetAction;
import com.rentazo.fa.view.oe.consolidator.resource.CBCreateBuyTargetAction;
import com.rentazo.fa.view.oe.consolidator.resource.CBCreateSellShortTargetAction;
import com.rentazo.fa.view.oe.consolidator.resource.CBCreateSellTargetAction;
import com.rentazo.fa.view.oe.consolidator.resource.CBCreateTargetAction;
import com.rentazo.fa.view.oe.consolidator.resource.CBHideShelfAction;
import com.rentazo.fa.view.oe.consolidator.resource.ExecuteAction;
import com.rentazo.fa.view.oe.listeners.OEViewUpdateListener;
import com.rentazo.fa.view.systemstatus.SystemStatusFrame;
import com.rentazo.fa.view.tm.action.TMRefreshAction;
import com.rentazo.fa.view.tm.banner.TMBannerMouseButtonListener;
import com.rentazo.fa.view.tm.banner.TMBanneredPanel;
import com.rentazo.fa.view.tm.banner.event.FilterEnabledBannerEvent;
import com.rentazo.fa.view.tm.banner.event.TargetMergeBannerEvent;
import com.rentazo.fa.view.tm.banner.event.ToolbarFilterBannerEvent;
import com.rentazo.fa.view.tm.banner.event.UpdateTaskBannerBehaviorEvent;
import com.rentazo.fa.view.tm.container.AbstractTMPanel;
import com.rentazo.fa.view.tm.container.ActionButtonTMPanel;
import com.rentazo.fa.view.tm.container.DetailsTMPanel;
import com.rentazo.fa.view.tm.container.OverviewTMPanel;
import com.rentazo.fa.view.tm.container.SplitTMPanel;
import com.rentazo.fa.view.tm.container.TMPanel;
import com.rentazo.fa.view.tm.container.TableTMPanel;
import com.rentazo.fa.view.tm.dock.DockingDecoder;
import com.rentazo.fa.view.tm.dock.ViewDockWindow;
import com.rentazo.fa.view.tm.error.MessageBusListener;
import com.rentazo.fa.view.tm.eventbus.DockPanels;
import com.rentazo.fa.view.tm.menu.action.TrueUpAction;
import com.rentazo.fa.view.tm.mls.MLSChildTMPanel;
import com.rentazo.fa.view.tm.preferences.DAlertData;
import com.rentazo.fa.view.tm.preferences.TMSettingsPanel;
import com.rentazo.fa.view.tm.preferences.TMSettingsProvider;
import com.rentazo.fa.view.tm.table.TMTableUtil;
import com.rentazo.fa.view.tm.table.resource.TMEditorsBundle;
import com.rentazo.fa.view.tm.table.resource.TMRenderersBundle;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;
import com.rentazo.fa.view.tm.targetimport.TargetImport;
import com.rentazo.fa.view.tm.tasks.AddTaskBannerEvent;
import com.rentazo.fa.view.tm.template.SelectTemplateView;
import com.rentazo.fa.view.tm.template.SummaryTemplateView;
import com.rentazo.fa.view.toolbar.NotifyToggleSButton;
import com.rentazo.fa.view.util.NeoWindowMenuUtil;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeListenerProxy;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.SortedMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayer;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.TabWindow;
import net.infonode.docking.WindowBar;
import net.infonode.docking.properties.DockingWindowProperties;
import net.infonode.docking.properties.RootWindowProperties;
import net.infonode.docking.properties.ViewTitleBarProperties;
import net.infonode.docking.theme.DockingWindowsTheme;
import net.infonode.docking.theme.NShapedGradientDockingTheme;
import net.infonode.docking.theme.RoundedViewBorder;
import net.infonode.docking.util.DockingUtil;
import net.infonode.docking.util.PropertiesUtil;
import net.infonode.docking.util.StringViewMap;
import net.infonode.gui.colorprovider.FixedColorProvider;
import net.infonode.gui.componentpainter.RectangleComponentPainter;
import net.infonode.gui.componentpainter.SolidColorComponentPainter;
import net.infonode.util.Direction;
import net.infonode.util.FilteredObjectInputStream;

/**
 * TradeManagerView.java:  Encapsulates the data and structure of the
 * Trade Manager window.
 */
public class TradeManagerView extends View
        implements ExportableTableView, LinkedComponent, OEServiceChangedHandler,
        NPrintable, AccountsLayerPinnable, TMToolbar.TMToolbarView, TMSettingsProvider, MessageBusViewer,
        TargetMergeGroupChanged {

    /**
     * Resource handlers shared with other classes; the static strings below are looked up from
     * TM_STRINGS once, when the class is loaded.
     */
    public static final ResourceHandler NEO_STRINGS = Resource.getResource(IdeaLinkBundle.class);
    public static final ResourceHandler TM_STRINGS = Resource.getResource(TradeManagerLangBundle.class);

    /**
     * Prompt text used by both getPromptForExportTable dialogs.
     */
    static final String EXPORT_TABLE_QUESTION =
            TradeManagerView.TM_STRINGS.getResourceString("tm.export.table.question");
    static final String VIEW_TITLE = TradeManagerView.TM_STRINGS.getResourceString("tm.title");
    static final String PORTFOLIO_DISPLAY =
            TradeManagerView.TM_STRINGS.getResourceString("tm.view.name.portfolio");

    /**
     * Id under which accountView is registered as an external view in basketPanels;
     * pinAccountsView and unPinAccountsView look it up by this id, and findValidTabbedView skips
     * the view it names.
     */
    static final String ACCOUNTS_VIEW_ID = "Accounts";
    static final String MINIMIZE_ACCOUNTS_LID = "MinimizeAccounts";
    /**
     * Suffix joined after the layout name and a view id to form a boolean settings key;
     * saveStaticViewLayouts writes these keys and loadMigratedStaticPanels reads them back with a
     * default of false.
     */
    static final String ACTIVE_VIEW_LID = "is.active.view";

    /**
     * Shared with basketPanels through its constructor; it supplies the selected dock view for new
     * tabs, saves and loads its own layout part, and is disposed in cleanup.
     */
    private final PrimaryDockingView primaryDockingViewInstance = PrimaryDockingView.createInstance();
    /**
     * Registry of open panels by BasketKey together with their docking views; rootWindow is built
     * from its view map, so a view must be registered here for rootWindow.read to resolve it.
     */
    private final BasketViewMap basketPanels = new BasketViewMap(primaryDockingViewInstance);

    private final RootWindow rootWindow = DockingUtil.createRootWindow(basketPanels.getViewMap(), true);

    /**
     * Property layers: properties gets the theme and the title bar style as super objects and is
     * itself a super object of the rootWindow properties; cleanup removes the same objects, so
     * these fields must keep the instances that were added.
     */
    private final RootWindowProperties titleBarStyleProperties =
            PropertiesUtil.createTitleBarStyleRootWindowProperties();
    private final RootWindowProperties properties = new RootWindowProperties();
    private final DockingWindowsTheme currentTheme = new NShapedGradientDockingTheme();

    private final TMDockingWindowListener dockingListener =
            new TMDockingWindowListener(rootWindow, this, Optional.ofNullable(toolBar));
    /**
     * Wraps rootWindow so AccountsLayerUI can draw and handle the account selector over the
     * docking area; initMainPanel places this layer in the center of mainPanel.
     */
    private final JLayer<JComponent> accountsLayer = new JLayer<>(rootWindow);
    private final TMProperties defaultProperties = new TMProperties();
    private final OEServiceChangedListener serviceListener;
    private final OEViewUpdateListener updateListener;
    // reference to true if the object is disposed, otherwise false
    private final AtomicBoolean isDisposed = new AtomicBoolean(false);
    /**
     * Bound to ctrl R in initHotKeys.
     */
    private final TMRefreshAction refreshAction = new TMRefreshAction();
    /**
     * Account state shared by the layer UI, the portfolio change support and accountListener; its
     * provider is set in the constructor before any account list is read.
     */
    private final AccountModel accountModel = new AccountModel();
    private final AccountsLayerUI accountsLayerUI = new AccountsLayerUI(accountModel);
    private final NotifyToggleSButton accountSelect = new NotifyToggleSButton(AccountManagePanel.ACCOUNTS_TITLE);
    private final TMAccountModelListener accountListener = new TMAccountModelListener(this);
    private final PortfolioChangeSupport portfolioChangeSupport = new PortfolioChangeSupport(this, accountModel);
    private final TMToolbar tmToolbar;
    /**
     * Assigned in initMainPanel and attached to accountView, keeping the layer UI and the accounts
     * toggle button in step with that view's docking events.
     */
    private AccountViewDockingListener accountViewDockListener;
    private TMBannerMouseButtonListener bannerRedrawMouseButtonListener = new TMBannerMouseButtonListener();
    /**
     * Dockable Accounts view whose content is the pinned panel of accountsLayerUI; pinAccountsView
     * puts it into rootWindow and unPinAccountsView closes it.
     */
    final net.infonode.docking.View accountView = new net.infonode.docking.View(ACCOUNTS_VIEW_ID, null, accountsLayerUI.getPinnedPanel());

    /**
     * Message-bus actor created with this view as its argument; its name includes this view's hash
     * code, so two views get separate actor names. registerEvents subscribes it to error and
     * system topics, and loadLayout uses it as the sender of the migration request so the reply
     * comes back through it.
     */
    private final ActorRef busViewerRef = TMSystem.system().actorOf(Props.create(MessageBusListener.class, this),
    		PathId.fromClass(MessageBusListener.class).withHashCode(this).toAkkaId());
    /**
     * Accounts currently chosen in the selector; empty means no selection, and updateQueryFilter
     * then clears the panels' query parameters instead of building a filter.
     */
    private final CopyOnWriteArrayList<AccountNode> queryFilterAccountsSelected = new CopyOnWriteArrayList<>();
    /**
     * Font last applied by setFont; setFont compares against it and skips work when the new font
     * is equal.
     */
    private Font currentFont = TMTableUtil.defaultFont();
    private GlobalProperties globalProperties = GlobalProperties.create();
    /**
     * Baselines for CURRENCY system messages; setServiceMessage only rebuilds currency columns
     * when the incoming values differ from these.
     */
    private String systemCurrency = OEFieldPrice.getSystemCurrency();
    private boolean isSystemCurrencyEnabled = OEFieldPrice.isSystemAdjustCurrency();
    /**
     * Last parameters pushed to all panels; new panels start with them and a 'Today' history query
     * falls back to them.
     */
    private QueryParameters queryParameters = QueryParameters.empty();
    private final DebugId debug = DebugId.fromClass(getClass()).showHashCode(this).setTag("view").toDebugId();
    /**
     * Legacy layout waiting for its template migration reply; EMPTY_TAB_LAYOUT means nothing is
     * pending, and setMigratedTemplateLayouts returns early in that state.
     */
    private TMViews.LegacyTabLayout legacyTabLayout = TMViews.EMPTY_TAB_LAYOUT;
    /**
     * Center panel that receives accountsLayer; accountBanner wraps it, so banners surround the
     * whole docking area.
     */
    private final CBMainPanelActionPanel mainPanel = new CBMainPanelActionPanel(this, new BorderLayout());

    final private TMBanneredPanel accountBanner = new TMBanneredPanel(mainPanel, BasketType.NIL);
    /**
     * Panels registered through addColumnFilterPanel; the getter hands out this list itself, and
     * cleanup clears it and sets it to null.
     */
    private ArrayList<TableTMPanel> columnFilterPanels = new ArrayList<>();

    /**
     * Preference read from the defaults in the constructor and read again whenever
     * handleServiceMessage sees changed global defaults; the default is true when the property is
     * missing.
     */
    private AtomicBoolean isShowUserNameToolTip = new AtomicBoolean(true);
    
    /**
     * Construction order matters: the toolbar comes first because the edit-lock handling and
     * setLinked read it, the main panel is built before it is added, and listeners are registered
     * before any panel is opened or queried.
     */
    public TradeManagerView(boolean isLoadViewDefaults, String frameID) {
        OrderEntryDefaults defaults =  OESettingsData.getDefaults();
        isShowUserNameToolTip.set(defaults.getBooleanProperty(null, "preference.defaults.account.show.user.name.tool.tip", true));
        TradeManagerView.this.debug.start();
        setLayout(new BorderLayout());
        setFont(currentFont);

        // Trade Manager toolbar
        tmToolbar = initToolbar();

        // docking windows, top of main panel
        initMainPanel(defaults);
        // The banner panel wraps mainPanel and fills the center, below the toolbar that
        // initToolbar put at the north.
        add(accountBanner, BorderLayout.CENTER);

        initHotKeys();
        // Starts the toolbar link at 0; loadLayout replaces it with the values stored in a layout.
        setLinked(0);
        registerEvents();

        // Both listeners are kept in fields because cleanup removes them through getTarget and
        // then clears their targets.
        serviceListener = new OEServiceChangedListener(this, this);
        EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, serviceListener);

        updateListener = new OEViewUpdateListener(accountsLayerUI, accountsLayerUI);
        EventRegistry.addListener(OEViewUpdateListener.SELECT_ACCOUNT, updateListener);

        accountModel.addAccountModelListener(accountListener);

        // The provider must be in place before getAllAccounts is called below.
        accountModel.setAccountProvider(new NeoAccountProvider());
        // With account selection disabled and an authenticated connection, every account is
        // selected at once; loadAccountViewLayouts applies the same rule when a layout is loaded.
        if (AccountModel.isAccountsSelectionDisabled() && OEServerConnectionImpl.isAuthenticated()) {
            accountModel.setQueryAccounts(this, accountModel.getAllAccounts());
        }

        // Only a default view opens the Overview panel and pushes the default global multileg
        // setting; otherwise the panels come from loadLayout.
        if (isLoadViewDefaults) {
            openBasketPanel(BasketType.OVERVIEW, "");
            updateAccountBanners();
            sendGlobalPropertiesQuery(globalProperties);
        }
        // Runs last so any panel opened above picks up the toolbar's current lock state.
        updateEditLocked();
    }

    /**
     * Each registration here has a matching removal in cleanup: the event bus is unregistered, the
     * actor is unsubscribed and stopped, and both collection listeners are removed.
     */
    private void registerEvents() {
        // register for TradeManager view events
        TMViews.TMVIEW_EVENT_BUS.register(this);
        // Four error topics and four system topics; setServiceMessage switches on the system
        // topics and setErrorMessage receives the error side.
        TMSystem.errorBus().subscribe(busViewerRef, ErrorTopic.SYMBOL_DATA);
        TMSystem.errorBus().subscribe(busViewerRef, ErrorTopic.ORDER_MESSAGE);
        TMSystem.errorBus().subscribe(busViewerRef, ErrorTopic.ORDER_SERVICE);
        TMSystem.errorBus().subscribe(busViewerRef, ErrorTopic.SYSTEM_STATUS);
        TMSystem.systemBus().subscribe(busViewerRef, SystemTopic.CURRENCY);
        TMSystem.systemBus().subscribe(busViewerRef, SystemTopic.SYMBOLOGY);
        TMSystem.systemBus().subscribe(busViewerRef, SystemTopic.PROFIT_LOSS);
        TMSystem.systemBus().subscribe(busViewerRef, SystemTopic.IS_KEEP_CANCELED_TARGETS);
        // Portfolio changes reach portfolioChangeSupport, and target-merge changes call
        // targetMergeGroupChanged on this view.
        PortfolioCollection.getInstance().addPortfolioChangeListener(portfolioChangeSupport);
        TargetMergeCollection.getInstance().addChangeListener(this);
    }

    /**
     * Sets the inherited toolBar field from the new TMToolbar; the returned object becomes the
     * final tmToolbar, while toolBar is the component added at the north.
     */
    private TMToolbar initToolbar() {
        final TMToolbar tmToolbar;
        tmToolbar = new TMToolbar(this, accountSelect);
        toolBar = tmToolbar.getComponent();
        if (toolBar != null) {
            toolBar.setEditLockButtonVisible(true);
            // Each click on the edit lock button reapplies the toolbar's lock state to the menu
            // items and to every panel.
            toolBar.getEditLockButton().addActionListener(e -> setEditLockedChanged(toolBar.isEditLocked()));

            // lock mode 3 locks all tickets
            if (OESettingsData.isLockedOrderPanel()) {
                if (OESettingsData.getLockedOrderPanelMode() == 3) {
                    // The lock method locks the details panel of every open basket through
                    // setLocked(true).
                    toolBar.setLockMethod(component -> setLocked(true));
                }
            }
            add(toolBar, BorderLayout.NORTH);
        }

        return tmToolbar;
    }

    /**
     * Applies the toolbar's current edit lock state to the menu items and panels.
     */
    public void updateEditLocked() {
        // Reads toolBar without a null check, so it must not run after cleanup has set toolBar to
        // null.
        setEditLockedChanged(toolBar.isEditLocked());
    }

    /**
     * A locked toolbar disables the six named menu items and passes the same flag to each open
     * panel; unlocking enables them again.
     */
    private void setEditLockedChanged(boolean locked) {
        final boolean enable = !locked;

        toolBar.setMenuItemEnabled("preferences", enable);
        toolBar.setMenuItemEnabled("fields", enable);
        toolBar.setMenuItemEnabled("hide", enable);
        toolBar.setMenuItemEnabled("columnFilterCue", enable);
        toolBar.setMenuItemEnabled("MakeDefault", enable);
        toolBar.setMenuItemEnabled("RemoveDefault", enable);
        
	    basketPanels.values().forEach(p -> p.setEditLockedChanged(locked));
    }

    /**
     * Builds the property chain, popup menu and listeners of rootWindow, registers accountView,
     * wires the accounts layer into mainPanel and hooks the shared focus manager.
     */
    private void initMainPanel(OrderEntryDefaults defaults) {
        // top of the main panel
        // foundation to set colors of: window list in upper right
        // gradient background around docking areas is painted below
        properties.addSuperObject(currentTheme.getRootWindowProperties());
        properties.addSuperObject(titleBarStyleProperties);

        // Floating windows have no frame, and docked windows may be closed but not undocked by
        // default; accountView below turns undocking back on for itself.
        properties.getFloatingWindowProperties().setUseFrame(false);
        properties.getDockingWindowProperties().setCloseEnabled(true);
        properties.getDockingWindowProperties().setUndockEnabled(false);
        // While a window is dragged, the drop target is outlined with a yellow rectangle 5 pixels
        // wide.
        properties.getDragRectangleShapedPanelProperties().setComponentPainter(new RectangleComponentPainter(Color.YELLOW, 5));
        // Lookup order is the rootWindow properties first, then properties, then the theme and
        // title bar style, so values set directly on the rootWindow properties win.
        rootWindow.getRootWindowProperties().addSuperObject(properties);
        // The tile style is written straight into the rootWindow properties so it overrides the
        // theme values inherited through the chain.
        applyDockingTileStyle(rootWindow.getRootWindowProperties());

        // add panel right click menu
        rootWindow.setPopupMenuFactory(NeoWindowMenuUtil.createWindowMenuFactory(this, basketPanels.getViewMap(), primaryDockingViewInstance, true,
                rootWindow));
        // The tab mouse listener and the docking listener are removed again in cleanup.
        rootWindow.addTabMouseButtonListener(bannerRedrawMouseButtonListener);
        rootWindow.addListener(dockingListener);

        // account listeners
        accountView.getWindowProperties().setCloseEnabled(true);
        accountView.getWindowProperties().setUndockEnabled(true);
        accountViewDockListener = new AccountViewDockingListener(accountsLayerUI, accountSelect);
        accountView.addListener(accountViewDockListener);
        // Registering accountView as an external view puts it in the view map, so a saved docking
        // layout that contains it can be read back.
        basketPanels.addExternalView(ACCOUNTS_VIEW_ID, accountView);
        
        // The layer UI keeps references to this view and starts unpinned, with the accounts toggle
        // button enabled.
        accountsLayerUI.setPinnedParent(this);
        accountsLayerUI.setView(this);
        accountsLayer.setUI(accountsLayerUI);
        accountsLayerUI.setPinned(false);
        accountsLayerUI.register(accountSelect);
        accountSelect.setEnabled(true);

        mainPanel.createActionButtons();
        mainPanel.add(accountsLayer, BorderLayout.CENTER);

        // regain focus when we return to the view
        final TMInfoNodeFocusManager focusManager = TMInfoNodeFocusManager.getInstance();
        // Hooks the shared focus listener only if it is not already hooked, then counts this view
        // against it.
        focusManager.hookInListenerIfNeeded();
        focusManager.increment();
    }

    /**
     * Fills the gaps between tiles with the theme's adjusted background, panel areas with the
     * look-and-feel panel color, and draws each tab content border in the gap color with a corner
     * radius of 6 when rounded tiles are on, otherwise 0.
     */
    private void applyDockingTileStyle(RootWindowProperties rwProperties) {
        final Color gapColor = NShapedGradientDockingTheme.adjustBackgroundColor();
        rwProperties.getWindowAreaShapedPanelProperties().setComponentPainter(
                new SolidColorComponentPainter(new FixedColorProvider(gapColor)));
        rwProperties.getShapedPanelProperties().setComponentPainter(
                new SolidColorComponentPainter(new FixedColorProvider(LAFSettings.getPanelBgColor())));
        final int cornerRadius = LAFSettings.isDockingTileRounded() ? 6 : 0;
        rwProperties.getTabWindowProperties().getTabbedPanelProperties().getContentPanelProperties()
                .getComponentProperties().setBorder(new RoundedViewBorder(gapColor, cornerRadius));
    }

    /**
     * In arrange mode, show or hide the title bars on the rootWindow and all open panel views
     */
    private void applyArrangeModeTitleBarVisibility() {
        if (rootWindow == null) {
            return;
        }
        // Title bars follow the arrange-mode flag: the root default is set first, then each view
        // attached to a root window is set individually; views without a root window are skipped.
        final boolean visible = !DockingLayout.isTitleBarsHidden();
        rootWindow.getRootWindowProperties().getViewProperties().getViewTitleBarProperties().setVisible(visible);
        
        final StringViewMap viewMap = basketPanels.getViewMap();
        if (viewMap == null) {
            return;
        }
        for (int i = 0; i < viewMap.getViewCount(); i++) {
            final net.infonode.docking.View v = viewMap.getViewAtIndex(i);
            if (v != null && v.getRootWindow() != null) {
                // An undocked view always gets a hidden title bar here; a docked one follows the
                // flag.
                v.getViewProperties().getViewTitleBarProperties().setVisible(v.isUndocked() ? false : visible);
            }
        }
    }

    @Override
    public ActionButtonTMPanel getMainActionPanel() {
        return mainPanel;
    }

    /**
     * Each binding maps a keystroke to the action's NAME in the input map and that NAME to the
     * action in the action map, so the NAME value links the two; WHEN_IN_FOCUSED_WINDOW bindings
     * fire whenever any component in the window has focus.
     */
    private void initHotKeys() {
        KeyStroke keyStroke;
        String actionName;
        keyStroke = KeyStroke.getKeyStroke("ctrl pressed R");
        actionName = refreshAction.getValue(Action.NAME).toString();
        getInputMap(WHEN_IN_FOCUSED_WINDOW).put(keyStroke, actionName);
        getActionMap().put(actionName, refreshAction);

        keyStroke = KeyStroke.getKeyStroke("ctrl pressed E");
        ExecuteAction executeAction = new ExecuteAction(keyStroke);
        actionName = executeAction.getValue(Action.NAME).toString();
        this.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(keyStroke, actionName);
        this.getActionMap().put(actionName, executeAction);

        // CTRL + D (Column Filter Cue)
        keyStroke = KeyStroke.getKeyStroke("ctrl pressed D");
        CBColumnFilterCueAction filterCueAction = new CBColumnFilterCueAction(keyStroke);
        actionName = filterCueAction.getValue(Action.NAME).toString();
        this.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(keyStroke, actionName);
        this.getActionMap().put(actionName, filterCueAction);

        keyStroke = KeyStroke.getKeyStroke("ctrl pressed F");
        TMAccountSearchAction accountSearchAction = new TMAccountSearchAction(this, keyStroke, accountsLayerUI);
        actionName = accountSearchAction.getValue(Action.NAME).toString();
        // in docking mode, only bind the hot key for the focused component's ancestors
        if (ILFrame.isDocking(this)) {
            // WHEN_IN_FOCUSED_WINDOW would fire from anywhere in a shared docking frame, whereas
            // this map fires only while focus is inside this view.
            getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, actionName);
        } else {
            getInputMap(WHEN_IN_FOCUSED_WINDOW).put(keyStroke, actionName);
        }
        getActionMap().put(actionName, accountSearchAction);

        // Only enable if the master account does not utilize the feature.
        if (!UserData.getMasterUser().isFeatureEnabled(78)) {
            // ALT + B (Quick Trade -> Buy)
            keyStroke = KeyStroke.getKeyStroke("alt pressed B");
            CBCreateBuyTargetAction createBuyAction = new CBCreateBuyTargetAction();
            actionName = createBuyAction.getValue(Action.NAME).toString();
            this.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(keyStroke, actionName);
            this.getActionMap().put(actionName, createBuyAction);

            // ALT + S (Quick Trade -> Sell)
            keyStroke = KeyStroke.getKeyStroke("alt pressed S");
            CBCreateSellTargetAction createSellAction = new CBCreateSellTargetAction();
            actionName = createSellAction.getValue(Action.NAME).toString();
            this.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(keyStroke, actionName);
            this.getActionMap().put(actionName, createSellAction);

            // ALT + C (Quick Trade -> Buy To Cover)
            keyStroke = KeyStroke.getKeyStroke("alt pressed C");
            CBCreateBuyCoverTargetAction createBuyCoverAction = new CBCreateBuyCoverTargetAction();
            actionName = createBuyCoverAction.getValue(Action.NAME).toString();
            this.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(keyStroke, actionName);
            this.getActionMap().put(actionName, createBuyCoverAction);

            // ALT + L (Quick Trade -> Sell Short)
            keyStroke = KeyStroke.getKeyStroke("alt pressed L");
            CBCreateSellShortTargetAction createSellShortAction = new CBCreateSellShortTargetAction();
            actionName = createSellShortAction.getValue(Action.NAME).toString();
            this.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(keyStroke, actionName);
            this.getActionMap().put(actionName, createSellShortAction);

            // ALT + N (Quick Trade -> New Target)
            keyStroke = KeyStroke.getKeyStroke("alt pressed N");
            CBCreateTargetAction createTargetAction = new CBCreateTargetAction();
            actionName = createTargetAction.getValue(Action.NAME).toString();
            this.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(keyStroke, actionName);
            this.getActionMap().put(actionName, createTargetAction);
        }

        // ALT + M (Dynamic Dash -> Toggle Shelf)
        keyStroke = KeyStroke.getKeyStroke("alt pressed M");
        // The shelf toggle is bound in every case, unlike the five quick-trade keys above.
        CBHideShelfAction createHideShelfAction = new CBHideShelfAction(this);
        actionName = createHideShelfAction.getValue(Action.NAME).toString();
        this.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(keyStroke, actionName);
        this.getActionMap().put(actionName, createHideShelfAction);
        
        // ctrl + T
        keyStroke = KeyStroke.getKeyStroke("ctrl pressed T");
        TrueUpAction trueupAction = new TrueUpAction();
        actionName = trueupAction.getValue(Action.NAME).toString();
        this.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(keyStroke, actionName);
        this.getActionMap().put(actionName, trueupAction);
    }

    /**
     * A PORTFOLIO request with a null or empty id falls back to TARGETS; for example (PORTFOLIO,
     * "") yields a TARGETS key. The request then goes to the key-based overload with no attached
     * templates.
     */
    private AbstractTMPanel getOrCreateBasketPanel(BasketType basketType, String portfolioId, boolean isLayout) {
        if (basketType == BasketType.PORTFOLIO && Strings.isNullOrEmpty(portfolioId)) {
            basketType = BasketType.TARGETS;
        }
        final BasketKey basketKey = BasketKey.ofEither(basketType, portfolioId);
        return getOrCreateBasketPanel(basketKey, ImmutableList.of(), isLayout);
    }

    /**
     * Overview and MLS_CHILD keys get their own panel classes; every other type gets a
     * SplitTMPanel built for the key. The factory lambdas only run through
     * basketPanels.computeIfAbsent for the given key.
     */
    private AbstractTMPanel getOrCreateBasketPanel(BasketKey basketKey, Collection<TemplateKey> attachedTemplates,
            boolean isFromLayout) {
    	final BasketType basketType = basketKey.getBasketType();
    	switch (basketType) {
            case OVERVIEW:
        		return basketPanels.computeIfAbsent(basketKey, k -> new OverviewTMPanel());
            case MLS_CHILD:
        		return basketPanels.computeIfAbsent(basketKey, k -> new MLSChildTMPanel(isFromLayout));
            default:
            	return basketPanels.computeIfAbsent(basketKey, k -> {
            		final SplitTMPanel.Builder panelBuilder = new SplitTMPanel.Builder()
                		.basketKey(basketKey)
                		.isFromLayout(isFromLayout)
                		.attachedTemplates(attachedTemplates);
            		final SplitTMPanel panel = panelBuilder.build();
            		// A new split panel copies the current global flags, font and default
            		// properties, so it matches panels that setGlobalProperties and setFont have
            		// already updated.
            		panel.setSummaryFilterEnabled(globalProperties.isSummaryFilterEnabled());
            		panel.setWaveEnabled(globalProperties.isWaveEnabled());
                    panel.setShowTargetOrdersEnabled(globalProperties.isShowTargetOrders());
                    panel.setFont(currentFont);
            		panel.subPanels().forEach(p -> p.setProperties(defaultProperties));
            		// The portfolio name is cached as the panel is built, before the panel shows
            		// its tab name.
            		basketKey.getPortfolioId().ifPresent(p -> PortfolioCollection.getInstance().cachePortfolioName(p));
            		if (basketKey.getBasketType() == BasketType.TASKS) {
            		    // TASKS panels put their summary on the left; all other types keep the
            		    // builder's location.
            		    panel.setSummaryLocation(SummaryLocation.LEFT);
            		}

                    final String debugInfo = MoreObjects.toStringHelper(SplitTMPanel.class)
                    		.add("hashCode", DebugId.systemHashCode(panel))
                    		.add("tabName", panel.getTabName())
                            .add("basketKey", basketKey)
                            .toString();
                    debug.info(String.format("<%s> Creating...%s", "createBasketPanel", debugInfo));
                    return panel;
            	});
    	}
    }

    /**
     * Must run on the Swing thread. An already open key only has its tab selected on a later
     * event-queue turn, and a NIL key is logged and ignored. For a new panel the order is: create,
     * dock, apply the lock, post the panel list, update banners, and only then set the current
     * queryParameters and start the query.
     */
    public void openBasketPanel(BasketType basketType, String portfolioId) {
    	InvokeSwing.checkAccessThread();
    	final BasketKey basketKey = BasketKey.ofEither(basketType, portfolioId);
    	if (basketPanels.containsKey(basketKey)) {
            SwingUtilities.invokeLater(() -> DockingDecoder.setSelectedTab(basketKey, rootWindow));
    		return;
    	} else if (basketKey.getBasketType() == BasketType.NIL) {
            debug.error("openBasketPanel failed.  Invalid BasketKey "+basketKey);
    		return;
    	}
    	final AbstractTMPanel panel = getOrCreateBasketPanel(basketType, portfolioId, false);
    	addToMainTabWindow(panel);
    	updateEditLocked();
        // Tells subscribers of the shared view event bus which panels this view now holds.
        DockPanels.postPanels(TradeManagerView.this, basketPanels.values());
        updateAllBanners();
        // Passing true also posts the account banner's task text to the non-TASKS split panels,
        // including the new one.
        updatePanelTaskBanners(true);
    	panel.setQueryParameters(queryParameters);
    	panel.startQuery();
    }

    /**
     * Closes the panel of the given type that basketPanels returns, if there is one; TASKS also
     * refreshes the task banners.
     */
    public void closeBasketPanel(BasketType basketType) {
    	basketPanels.getBasketPanel(basketType).ifPresent(p -> closeBasketPanel(p));
        if (basketType == BasketType.TASKS) {
            updateTaskBanners();
            updatePanelTaskBanners(false);
        }
    }

    /**
     * First removes the panel from the four side window bars, then drops its view from
     * basketPanels and rootWindow and closes it. An exception from discard is printed so the panel
     * list is still posted afterwards.
     */
    private void closeBasketPanel(AbstractTMPanel panel) {
        if (panel == null) {
            return;
        }
        // remove from View BarList
        WindowBar wbar = rootWindow.getWindowBar(Direction.RIGHT);
        wbar.getRootWindow().remove(panel);
        wbar = rootWindow.getWindowBar(Direction.LEFT);
        wbar.getRootWindow().remove(panel);
        wbar = rootWindow.getWindowBar(Direction.UP);
        wbar.getRootWindow().remove(panel);
        wbar = rootWindow.getWindowBar(Direction.DOWN);
        wbar.getRootWindow().remove(panel);

        // destroy table, docking view and remove from the primary view stack
        basketPanels
        .removePanel(panel)
        .ifPresent(v -> {
        	// The view is removed from rootWindow, emptied and closed only when basketPanels
        	// actually held a view for this panel.
        	rootWindow.removeView(v);
        	v.removeAll();
        	v.close();
    	});
        try {
            panel.discard();
        } catch (Exception e) {
            e.printStackTrace();
        }

        DockPanels.postPanels(TradeManagerView.this, basketPanels.values());
        if (panel.getBasketType() == BasketType.TASKS) {
            updateTaskBanners();
            updatePanelTaskBanners(false);
        }
    }

    @Override
	public void updateAllBanners() {
        updateAccountBanners();
        updateFilterBanners();
        updateTaskBanners();
        targetMergeGroupChanged();
    }

    public void updateAccountBanners() {
        // The selected accounts are combined into one message account, and the banner shows a
        // reconciliation problem if the provider reports one for it.
        final OEMessageAccount oeMessageAccount = AccountModel.createSelectedOEMessageAccount(queryFilterAccountsSelected);
        final boolean hasSodReconProblem = PosReconInfoProvider.getInstance().hasSodReconProblem(oeMessageAccount);
        accountBanner.setAccountHasReconProblem(hasSodReconProblem);
        // The selection flag is false exactly when no account is selected.
        accountBanner.setAccountIsSelected(!queryFilterAccountsSelected.isEmpty());
    }

    private void updateFilterBanners() {
        // Posts one event per filter kind with the toolbar's flag for it, then one with the
        // toolbar filter text, all on the shared view event bus with this view as the source.
        TMViews.TMVIEW_EVENT_BUS.post(new FilterEnabledBannerEvent(TradeManagerView.this,
                tmToolbar.getShowColumnFilterBanner(), FilterEnabledBannerEvent.FilterType.COLUMN_FILTER));
        TMViews.TMVIEW_EVENT_BUS.post(new FilterEnabledBannerEvent(TradeManagerView.this,
                tmToolbar.getShowToolbarFilterBanner(), FilterEnabledBannerEvent.FilterType.TOOLBAR_FILTER));
        TMViews.TMVIEW_EVENT_BUS.post(new FilterEnabledBannerEvent(TradeManagerView.this,
                tmToolbar.getShowColumnFilterBanner(), FilterEnabledBannerEvent.FilterType.TARGET_ORDERS_FILTER));
        TMViews.TMVIEW_EVENT_BUS.post(new ToolbarFilterBannerEvent(TradeManagerView.this, tmToolbar.getFilterString()));
    }

    private void updateTaskBanners() {
        // BasketType.NIL marks the view-wide behavior taken from the global properties, as opposed
        // to the per-panel events below.
        TMViews.TMVIEW_EVENT_BUS.post(
                new UpdateTaskBannerBehaviorEvent(TradeManagerView.this, BasketType.NIL,
                        globalProperties.getTaskBannerBehavior()));
    }

    private void updatePanelTaskBanners(boolean isOpeningNewPanel) {
        // For each split panel, posts that panel's own task banner behavior; when a panel is being
        // opened, each non-TASKS split panel also triggers one AddTaskBannerEvent carrying the
        // account banner's current task text and events.
        basketPanels.getSplitTMPanels().forEach(panel -> {
            TMViews.TMVIEW_EVENT_BUS.post(new UpdateTaskBannerBehaviorEvent(TradeManagerView.this, panel.getBasketType(),
                    panel.getTaskBannerBehavior()));
            // notify all other BasketTypes of the AddTaskEvent (except tasks view)
            if (isOpeningNewPanel && panel.getBasketType() != BasketType.TASKS) {
                TMViews.TMVIEW_EVENT_BUS.post(new AddTaskBannerEvent(TradeManagerView.this, accountBanner.getTaskBannerString(),
                        accountBanner.getTaskBannerEvents()));
            }
        });
    }

    private void updateTaskBannersWithAccountSelection(Collection<AccountNode> queryAccountNodes) {
        // The task banner is filtered to the given accounts before it is restored, so it shows
        // entries for the new selection.
        accountBanner.filterTaskBannerEvents(queryAccountNodes);
        accountBanner.restoreTaskBanner();
    }

    @Override
	public void targetMergeGroupChanged() {
        TMViews.TMVIEW_EVENT_BUS.post(new TargetMergeBannerEvent(TradeManagerView.this));
    }

    /**
     * Replaces the whole selection, then refreshes queries, account banners and task banners in
     * that order; an empty collection ends up clearing the query parameters.
     */
    public void setSelectedAccounts(Collection<AccountNode> queryAccountNodes) {
        queryFilterAccountsSelected.clear();
        queryFilterAccountsSelected.addAll(queryAccountNodes);
        updateQueryFilter();
        updateAccountBanners();
        updateTaskBannersWithAccountSelection(queryAccountNodes);
    }

    @Override
	public void updateQueryFilter() {
    	InvokeSwing.checkAccessThread();
        if (tmToolbar == null) {
            return;
        }
        updateFilterBanners();
        // With no accounts, or when they cannot be combined into one message account, all panels
        // lose their parameters; otherwise the toolbar filter is built and the queries are
        // started.
        if (queryFilterAccountsSelected.isEmpty()) {
            clearQueryParameters();
            return;
        }

        final OEMessageAccount oeMessageAccount =
                AccountModel.createSelectedOEMessageAccount(queryFilterAccountsSelected);
        if (oeMessageAccount == null) {
            clearQueryParameters();
            return;
        }
        setQueryParameters(createToolbarQueryFilter(oeMessageAccount), true);
    }

    /**
     * Keeps the parameters for panels opened later and forwards them to every open panel;
     * isStartQuery tells the panels whether to run the query now.
     */
    private void setQueryParameters(QueryParameters queryParameters, boolean isStartQuery) {
        this.queryParameters = queryParameters;
        basketPanels.setQueryParameters(queryParameters, isStartQuery);
    }

    /**
     * Clears the panels first, then resets the stored parameters to empty so new panels start with
     * no filter.
     */
    private void clearQueryParameters() {
        basketPanels.clearQueryParameters();
        queryParameters = QueryParameters.empty();
    }

    /**
     * Refresh the services of all basket panels
     */
    @Override
	public void refresh() {
    	basketPanels.refreshServices();
    }

    /**
     * Maps a boolean onto the inherited show and hide calls.
     */
    private void setToolbarVisible(boolean visible) {
        if (visible) {
            showToolBar();
        } else {
            hideToolBar();
        }
    }

    // *****************************************************************************
    // BEGIN: create query filter methods
    // *****************************************************************************

    // called when the account's update
    private QueryParameters createToolbarQueryFilter(OEMessageAccount selectedOEMessageAccount) {
        // retrieve values from the filter area
        String userNameField = tmToolbar.getUserName();
        // The destination is uppercased before filtering, so "nyse" is sent as "NYSE".
        String destinationField = tmToolbar.getDestination().toUpperCase();
        List<ExchangeCode> exchangeCodeList = tmToolbar.getExchangeSelection();
        String refIdField = tmToolbar.getRefId();
        String mainOrderIdField = tmToolbar.getMainOrderId();
        boolean isIssuer = tmToolbar.isIssuer();
        String symbolText = tmToolbar.getSymbol();

        // build the filter
        final QueryParameters.Builder builder = QueryParameters.builder();
        builder.accountMessage(selectedOEMessageAccount);
        builder.symbol(symbolText);
        builder.userName(userNameField);
        builder.destination(destinationField);
        // Each selected exchange is added separately; an empty selection adds none.
        for (ExchangeCode exchangeCode : exchangeCodeList) {
            builder.addExchangeObject(exchangeCode);
        }
        builder.refId(refIdField);
        builder.mainOrderId(mainOrderIdField);
        builder.isIssuer(isIssuer);
        builder.multilegSymbolType(globalProperties.getMultilegSymbolType());

        // return the filter
        return builder.build();
    }

    /**
     * Only account, history date and multileg type; setHistoryQuery appends this to the toolbar
     * filter.
     */
    private QueryParameters createHistoryQueryFilter(OEMessageAccount selectedOEMessageAccount, String historyDate) {
        final QueryParameters.Builder builder = QueryParameters.builder();
        builder.accountMessage(selectedOEMessageAccount);
        builder.historyDate(historyDate);
        builder.multilegSymbolType(globalProperties.getMultilegSymbolType());
        return builder.build();
    }

    /**
     * The lock-ticket button shows only when ticket locking is on, the lock mode is 3, and the
     * selected panel's view type shows actions on at least one side. Each side key is the view
     * type text followed by a fixed suffix, defaulting to false; with all four false the button is
     * hidden.
     */
    private void initToolBarLockIcon() {
    	final net.infonode.docking.View selectedDockView = TMViews.findSelectedTabView(rootWindow);
        if (selectedDockView == null) {
            return;
        }
        Component component = selectedDockView.getComponent();
        if (component instanceof AbstractTMPanel) {
        	final AbstractTMPanel eventPanel = (AbstractTMPanel) component;
        	final TMView viewType = eventPanel.getViewType();

        	// Determine if we show or hide the lock ticket icon.
        	boolean showLeft = TMSettingsPanel.getDefaultBoolean(defaultProperties,
        			viewType + "dash2.view.action.show.left",
        			false);
        	boolean showRight = TMSettingsPanel.getDefaultBoolean(defaultProperties,
        			viewType + "dash2.view.action.show.right",
        			false);
        	boolean showTop = TMSettingsPanel.getDefaultBoolean(defaultProperties,
        			viewType + "dash2.view.action.show.top",
        			false);
        	boolean showBottom = TMSettingsPanel.getDefaultBoolean(defaultProperties,
        			viewType + "dash2.view.action.show.bottom",
        			false);

        	// show the lock order ticket icon
        	if (toolBar != null) {
                        boolean doLock = OESettingsData.isLockedOrderPanel();
                        boolean lockAllTickets = OESettingsData.getLockedOrderPanelMode() == 3;
                        toolBar.setLockTicketButtonVisible(doLock && lockAllTickets && (showLeft || showRight || showTop ||
                                showBottom));
        	}
        }
    }

    /**
     * Passes the lock flag to every details panel.
     */
    public void setLocked(boolean locked) {
    	basketPanels.detailsStream().forEach(p -> p.setLocked(locked));
    }

    // *****************************************************************************
    // END: create query filter methods
    // *****************************************************************************

    // *****************************************************************************
    // BEGIN: Layouts methods
    // *****************************************************************************
    @Override
    public void saveLayout(String layoutName, SettingsData layout) {
    	// The base layout and the layout version are written before everything else; the view's
    	// own sections follow, then per-table properties, then each panel's layout, and the main
    	// action panel last.
    	super.saveLayout(layoutName, layout);
    	PanelTMLayout.writeLayoutVersion(layout);

    	// Properties of TM Views
    	TMLayoutProperties.saveLayoutProperties(layoutName, layout, defaultProperties);
    	// Expiring DAlerts
    	DAlertData.INSTANCE.saveToSettings(layout);
        // Fonts
        saveFontLayouts(layoutName, layout);
    	// Save Toolbar Layout
    	saveToolbarLayouts(layoutName, layout);
    	// Save account view visibility
    	saveAccountViewLayouts(layoutName, layout);
    	// Save is Overview/Position Panels visible state
    	saveStaticViewLayouts(layoutName, layout);
    	saveBasketViewLayouts(layoutName, layout);
    	// Docking Layout
    	saveDockingLayouts(layoutName, layout);
    	// globals - Link Account and Link value
    	saveGlobalPropertyLayouts(layoutName, layout);
    	
        // set the TMProperties on all TM Tables
	    basketPanels.values().stream()
	        .flatMap(p -> p.subPanels())
	        .filter(s -> s instanceof TableTMPanel)
	        .map(s -> (TableTMPanel) s)
	        .forEach(t -> {
	        	// Every table sub-panel, and its action panels when it has them, gets the current
	        	// defaultProperties before the per-panel saves below, so the saved panel state
	        	// matches the view defaults.
	        	t.setProperties(defaultProperties);
		        if (t instanceof ActionButtonTMPanel) {
		        	((ActionButtonTMPanel) t).doActionPanels(defaultProperties);
		        }
	    	});

    	// save the individual View layouts
    	basketPanels.values().forEach(p -> p.saveLayout(layoutName, layout));
        mainPanel.saveLayout(layoutName, layout);
    }

    private void loadToolbarLayouts(String layoutName, SettingsData layout) {
        // A layout without the keys shows the toolbar and keeps the tools visible.
        boolean isToolbarVisible = ToolbarTMLayout.getShowToolbar(layoutName, layout).or(true);
        setToolbarVisible(isToolbarVisible);

        boolean isToolsHidden = ToolsTMLayout.getHideTools(layoutName, layout).or(false);
        toolBar.setToolsHidden(isToolsHidden);

    	// The toolbar's own filters load before the Overview user name filter is copied from them.
    	tmToolbar.loadLayout(layoutName, layout);
    	// After loading saved toolbar filters, update the Overview User Name filter
    	setOverviewUserNameFilter(tmToolbar.getUserName());
    }
    
    private void saveToolbarLayouts(String layoutName, SettingsData layout) {
        ToolbarTMLayout.setShowToolbar(isToolBarVisible(), layoutName, layout);
        ToolsTMLayout.setHideTools(toolBar.isToolsHidden(), layoutName, layout);
        tmToolbar.saveLayout(layoutName, layout);
    }

    private void loadFontLayouts(String layoutName, SettingsData layout) {
        // The default table font is used both as the lookup fallback and when the layout stores no
        // font.
        setFont(FontTMLayout.getFont(layoutName, layout, TMTableUtil.defaultFont()).orElse(TMTableUtil.defaultFont()));
    }
    
    private void saveFontLayouts(String layoutName, SettingsData layout) {
        FontTMLayout.setFont(getFont(), layoutName, layout);
    }
    
    /**
     * Reads the divider location from the current rootWindow before pinning, since pinAccountsView
     * splits at that location. Tree listeners are removed while selection and pinning are restored
     * and added back afterwards.
     */
    private void loadAccountViewLayouts(String layoutName, SettingsData layout) {
        accountsLayerUI.setPinnedDividerLocation(AccountViewDockingListener.extractDividerLocationFrom(rootWindow));
        accountModel.setFrameLID(layoutName);
        accountsLayerUI.removeTreeListeners();
        // If restricted, account selection should only be set to all master accounts
        if (AccountModel.isAccountsSelectionDisabled()) {
            unPinAccountsView();
            accountModel.setQueryAccounts(this, accountModel.getAllAccounts());
        } else {
            accountModel.loadLayout(layout);
            accountsLayerUI.loadLayout(layoutName, layout);
            if (accountsLayerUI.isPinned()) {
                pinAccountsView();
            } else {
                unPinAccountsView();
            }
        }
        accountsLayerUI.addTreeListeners();
        // Load account view minimized state
        final boolean isMinimized = AccountViewTMLayout.getAccountViewMinimized(layoutName, layout).or(false);
        if (isMinimized) {
            accountView.minimize();
        }
    }
    
    private void saveAccountViewLayouts(String layoutName, SettingsData layout) {
        // Stores the current divider location in the layer UI before that UI saves, so the saved
        // value matches the screen.
        accountsLayerUI.setPinnedDividerLocation(AccountViewDockingListener.extractDividerLocationFrom(rootWindow));
        final boolean isMinimized = accountView.isMinimized();
        AccountViewTMLayout.setAccountViewMinimized(isMinimized, layoutName, layout);
        accountModel.saveLayout(layoutName, layout);
        accountsLayerUI.saveLayout(layoutName, layout);
    }
      
    @Override
	public void loadLayout(String layoutName, SettingsData settingsData) {
        // A legacy layout is handed off for template migration and completed in
        // setMigratedTemplateLayouts; any other layout restores panels, their layouts and
        // properties, docking, lock state and queries right here.
        super.loadLayout(layoutName, settingsData);

        // Properties of TM Views
        TMLayoutProperties.loadLayoutProperties(layoutName, settingsData, defaultProperties);
        // Expiring DAlerts
        DAlertData.INSTANCE.loadFromSettings(settingsData);
        // load Global Properties
        globalProperties = loadGlobalPropertyLayouts(layoutName, settingsData);
        // Toolbar Layout
        loadToolbarLayouts(layoutName, settingsData);

        // Migration path for Legacy layout tabs
        PanelTMLayout panelLayout = new PanelTMLayout(layoutName, settingsData);
        // In the legacy branch a decoding failure is only logged; viewIDs stays empty and the
        // decoder may be null, and migration still goes ahead with what is available.
        if (panelLayout.isLegacyLayout()) {
        	List<String> viewIDs = ImmutableList.of();
            DockingDecoder dockingDecoder = null;
        	try {
                dockingDecoder = new DockingDecoder(layoutName, settingsData);
        		viewIDs = dockingDecoder.getViewIDs();
			} catch (Exception e) {
				// An exception without a message is logged under its class name, for example
				// IOException.
				String message = Strings.nullToEmpty(e.getMessage());
				if (message.isEmpty()) {
					message = e.getClass().getSimpleName();
				}
				debug.warn("Exception while decoding docking layout.  Message="+message);
			}
        	// Kept so the migration reply can be matched by identity against this PanelTMLayout,
        	// and so the decoder is available when the reply arrives.
        	legacyTabLayout = new TMViews.LegacyTabLayout(panelLayout, dockingDecoder);
        	// busViewerRef is passed as the sender, so the reply is delivered to this view's
        	// actor.
        	TemplateSpeaker.getInstance().tell(new TemplateMessage.MigrateTabTemplates(panelLayout, viewIDs), busViewerRef);
        } else {
        	legacyTabLayout = TMViews.EMPTY_TAB_LAYOUT;
        	final Collection<AbstractTMPanel> layoutBasketPanels = restorePanelLayouts(panelLayout);
        	// load the individual View layouts
	    	layoutBasketPanels.forEach(p -> p.loadLayout(layoutName, settingsData));
            // set the TMProperties on all new TM Tables
	    	layoutBasketPanels.stream()
	            .flatMap(p -> p.subPanels())
	            .filter(s -> s instanceof TableTMPanel)
	            .map(s -> (TableTMPanel) s)
	            .forEach(t -> {
	        	t.setProperties(defaultProperties);
		        if (t instanceof ActionButtonTMPanel) {
		        	((ActionButtonTMPanel) t).doActionPanels(defaultProperties);
		        }
	    	});
			// Docking is restored after the panels exist, so the saved layout can find their views
			// in the view map.
			loadDockingLayouts(layoutName, settingsData);
			updateEditLocked();
			finishLayoutAndStartQueries(layoutName, settingsData, layoutBasketPanels);
		}
    }
    
    /**
     * Accounts are restored before updateQueryFilter, because the filter depends on the selection;
     * the lock icon update is put on a later event-queue turn, after the calls made here.
     */
    private void finishLayoutAndStartQueries(String layoutName, SettingsData settingsData, Collection<AbstractTMPanel> panels) {
        basketPanels.compactViews(rootWindow);
        // show or hide the title bars of the basket views
        basketPanels.hideOrShowTitleBars();
        // load the Account View Layout
        loadAccountViewLayouts(layoutName, settingsData);
        // load the Font
        loadFontLayouts(layoutName, settingsData);
    	// call update query after accounts restored
    	updateQueryFilter();
        // notify listeners of the current panels
        DockPanels.postPanels(TradeManagerView.this, basketPanels.values());
        updateAllBanners();
        // load the main actions layouts
        mainPanel.loadLayout(layoutName, settingsData);
        SwingUtilities.invokeLater( () -> initToolBarLockIcon());
        // Show or hide the title bars on all open windows
        applyArrangeModeTitleBarVisibility();
    }

    /**
     * Reads the saved panel count and rebuilds one panel per stored id, skipping null ids and
     * logging ids that parse to NIL. For example, a count of 3 with one unknown id yields two
     * panels.
     */
    private Collection<AbstractTMPanel> restorePanelLayouts(PanelTMLayout panelLayout) {
    	final ImmutableList.Builder<AbstractTMPanel> panelsBuilder = ImmutableList.builder();
        final int numPortfolioTypes = panelLayout.loadNumPortfolioTypes();
        for (int typeIndex = 0; typeIndex < numPortfolioTypes; typeIndex++) {
        	final String typeId = panelLayout.loadTypeId(typeIndex);
        	if (typeId == null) {
        		continue;
        	}
            final BasketKey basketKey = BasketKey.fromString(typeId);
            if (basketKey.getBasketType() == BasketType.NIL) {
                debug.errorFormat("Bad Layout.  Unknown BasketType=%s at index=%s", typeId, typeIndex);
            } else {
            	basketKey.getPortfolioId().ifPresent(id -> PortfolioCollection.getInstance().cachePortfolioName(id));
            	final AbstractTMPanel panel = getOrCreateBasketPanel(basketKey, ImmutableList.of(), true);
            	panelsBuilder.add(panel);
            }
        }
        return panelsBuilder.build();
    }
    
    /**
     * Writes the panel count and then each key's layout id by position, in basketPanels key order;
     * each id's own count is always written as 1.
     */
    private void saveBasketViewLayouts(String layoutName, SettingsData layout) {
        final PanelTMLayout panelLayout = new PanelTMLayout(layoutName, layout);
        final int numTypes = basketPanels.keySet().size();
        panelLayout.saveNumPortfolioTypes(numTypes);
        final List<BasketKey> basketKeys = ImmutableList.copyOf(basketPanels.keySet());
        for (int typeIndex = 0; typeIndex < numTypes; typeIndex++) { 
            final BasketKey basketKey = basketKeys.get(typeIndex);
            final String basketLayoutId = basketKey.toLayoutId();
            panelLayout.saveTypeId(typeIndex, basketLayoutId);
        	panelLayout.saveNumPortfolioTypeId(basketLayoutId, 1);
        }
    }
    
    private void saveStaticViewLayouts(String layoutName, SettingsData layout) {
    	// NOTE: need saving static view IDs so we can convert to dynamic templates (if needed)
        String isOverviewActiveKey = TMLayout.LID_JOINER.join(layoutName, BasketType.OVERVIEW.toString(),
                ACTIVE_VIEW_LID);
        // Both flags are always written false, so loadMigratedStaticPanels reading a layout saved
        // here creates neither static panel.
        layout.putBoolean(isOverviewActiveKey, false);
        String isPositionActiveKey = TMLayout.LID_JOINER.join(layoutName, "POSITION_SPLIT",
                ACTIVE_VIEW_LID);
        layout.putBoolean(isPositionActiveKey, false);
    }
    
    private void saveDockingLayouts(String layoutName, SettingsData layout) {
        // Icons are cached before rootWindow is serialized and put back afterwards, whether or not
        // writing succeeded.
        final Icon[] icons = basketPanels.cacheViewIcons();
        // A closed Accounts view keeps no title bar visibility of its own: read back, it would build
        // a title bar for a view that has no root window.
        if (accountView.getRootWindow() == null) {
            accountView.getViewProperties().getViewTitleBarProperties().getMap().removeValue(ViewTitleBarProperties.VISIBLE);
        }
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            final ObjectOutputStream out = new ObjectOutputStream(bos);
            // The docking tree is written with Java serialization and encoded to text; the same
            // text goes under both keys, and only the "-v2" key is read back. A null encoding or
            // an IOException leaves both keys with their previous values.
            rootWindow.write(out);
            out.flush();
            final String dockingLayout = TMViews.encodeDockingVersion2(bos);
            if (dockingLayout != null) {
                layout.put(TMLayout.lid(layoutName, "DockingWindows"), dockingLayout);
                layout.put(TMLayout.lid(layoutName, "DockingWindows-v2"), dockingLayout);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        basketPanels.restoreViewIcons(icons);
        primaryDockingViewInstance.saveLayout(layout);
    }
    
    private void loadDockingLayouts(String layoutName, SettingsData layout) {
    	// Without a "-v2" value the current docking arrangement stays; the primary docking view's
    	// layout is loaded either way.
    	final String dockingLayout = layout.get(TMLayout.lid(layoutName, "DockingWindows-v2"));
        if (dockingLayout != null) {
            decodeDockingVersion2(dockingLayout);
        }
        primaryDockingViewInstance.loadLayout(layout, basketPanels.getViewMap());
    }

    private void decodeDockingVersion2(String dockingLayout) {
        try {
            // The stored text is decoded and read through FilteredObjectInputStream. If reading
            // fails, basketPanels puts its views back into rootWindow so the panels remain
            // reachable.
            final ByteArrayInputStream bis = TMViews.decodeDockingVersion2(dockingLayout);
            rootWindow.read(FilteredObjectInputStream.create(bis));
        } catch (Exception e) {
            StringOut.printException(e);
            e.printStackTrace();
            basketPanels.restoreViewsTo(rootWindow);
        } finally {
            // reapply the theme
            final RootWindowProperties properties = new RootWindowProperties();
            final NShapedGradientDockingTheme currentTheme = new NShapedGradientDockingTheme();
            properties.addSuperObject(currentTheme.getRootWindowProperties());
            rootWindow.getRootWindowProperties().addSuperObject(properties);
            applyDockingTileStyle(properties);
            applyDockingTileStyle(rootWindow.getRootWindowProperties());
        }
    }
    
    private GlobalProperties loadGlobalPropertyLayouts(String layoutName, SettingsData layout) {
        // The multileg type is pushed into the query parameters without starting queries, before
        // the link settings are restored.
        final GlobalProperties globalProperties = GlobalProperties.globalPropertiesReader(layoutName, layout);
    	// read Global Properties
        sendGlobalPropertiesQuery(globalProperties);

    	// read Link Account
        final boolean isLinkAccount = globalProperties.isLinkAccount();
        setLinkAccount(isLinkAccount);
        // read link value, for Symbol changes
        final int linkedValue = getLinkedValue(layoutName, layout);
        setLinked(linkedValue);
        // read link value, for Symbol send
        final int linkedOut = getLinkedOut(layoutName, layout);
        setLinked(linkedOut);

        return globalProperties;
    }

    private void saveGlobalPropertyLayouts(String layoutName, SettingsData layout) {
    	// getGlobalProperties adds the live link-account and overview state, so the saved values
    	// reflect the screen.
    	GlobalProperties.globalPropertiesWriter(layoutName, getGlobalProperties()).saveLayout(layout);
    }

    private void setOverviewUserNameFilter(String userName) {
        // A null or blank name, for example "  ", leaves the Overview filter as it was.
        if (Strings.nullToEmpty(userName).trim().isEmpty()) {
            return;
        }
        basketPanels.getOverview().ifPresent(o -> o.setUserNameFilter(userName));
    }
    
    // *****************************************************************************
    // END: Layouts methods
    // *****************************************************************************

    private void addToMainTabWindow(AbstractTMPanel panel) {
    	// An index of -1 means append at the end of the tab window.
    	addToMainTabWindowAtIndex(panel, -1);
    }
    
    private void addToMainTabWindowAtIndex(AbstractTMPanel panel, int index) {
        final net.infonode.docking.View view = basketPanels.getView(panel);
        addToMainTabWindowAtIndex(view, index);
    }
    
    public void addToMainTabWindow(net.infonode.docking.View view) {
        addToMainTabWindowAtIndex(view, -1);
    }

    /**
     * A null view or a view already inside a tab window is left alone. Otherwise the target is the
     * tab window of the selected primary dock view, or failing that the tab window of any other
     * view. If neither exists or it is detached, the view is added to rootWindow directly;
     * otherwise it becomes a new tab at the index, and any negative index appends.
     */
    public void addToMainTabWindowAtIndex(final net.infonode.docking.View dockView, int index) {
    	if (dockView == null) {
    		return;
    	}
        // If no TabWindow is found, the view is added directly to the rootWindow
        TabWindow mainTabWindow = null;
        // check if placed TabWindow is open, if found then do nothing
        if (TMViews.findViewTab(rootWindow, dockView) != null) {
            return;
        }
        // check if selected TabWindow is available
        final net.infonode.docking.View selectedDockView = primaryDockingViewInstance.getSelectedDockView();
        if (selectedDockView != null) {
            mainTabWindow = TMViews.findViewTab(rootWindow, selectedDockView);
        }
        
        // if the currently selected tab is null, use any tab window to init
        if (mainTabWindow == null) {
            final net.infonode.docking.View tabbedView = findValidTabbedView(dockView);
            if (tabbedView != null) {
                mainTabWindow = TMViews.findViewTab(rootWindow, tabbedView);
            }
        }

        if (mainTabWindow == null || mainTabWindow.getRootWindow() == null) {
            DockingUtil.addWindow(dockView, rootWindow);
        } else {
            TabWindow newTab = new TabWindow(dockView);
            if (index < 0) {
            	mainTabWindow.addTab(newTab);
            } else {
            	mainTabWindow.addTab(newTab, index);
            }
            dockView.restoreFocus();
        }
        // consult primaryDockingViewManager to attach to the Primary Views
        primaryDockingViewInstance.viewAddedUpdatePeerDocking(dockView);
        // walk the components of the main frame
        getTradeManagerMainFrame().map(f -> f.getContentPane()).ifPresent(c -> changeComponentFont(c));
    }

    /**
     * Returns the first view in the map that is neither the Accounts view nor the view being
     * added, or null when those are the only views; the caller still checks whether the returned
     * view sits in a tab window.
     */
    private net.infonode.docking.View findValidTabbedView(net.infonode.docking.View dockView) {
        final StringViewMap viewMap = basketPanels.getViewMap();
        // need to find a valid view in the main tab window
        for(int index=0; index<viewMap.getViewCount(); index++) {
            final net.infonode.docking.View view = viewMap.getViewAtIndex(index);
            if(view!=viewMap.getView(ACCOUNTS_VIEW_ID) && view!=dockView) {
                return view;
            }
        }
        return null;
    }
   
    @Override
	public void hideOrDestroyPanel(AbstractTMPanel closedPanel, Optional<DockingWindow> dockingWindowOptional) {
    	if (closedPanel == null) {
            return;
        }
        // destroy table, docking view and remove from the primary view stack
        closeBasketPanel(closedPanel);

        dockingWindowOptional.ifPresent(dockingWindow -> {
        	// close any docking views related to this undocked window
            final List<net.infonode.docking.View> views = TMViews.parseDockingWindow(dockingWindow);
            for (net.infonode.docking.View view : views) {
                rootWindow.removeView(view);
            }
            TMViews.containerRemoveAll(dockingWindow);
        });
    }

    // ONLY applicable to SplitPanels
    @Override
    public void setHistoryQuery(String historyDate, TMPanel tmPanel) {
    	// Applies only to an ORDERS SplitTMPanel and needs at least one selected account; every
    	// other case returns without changing anything. The details panel gets the date, and the
    	// panel gets the toolbar filter with the history filter appended.
    	InvokeSwing.checkAccessThread();

        if (queryFilterAccountsSelected.isEmpty()) {
            return;
        }

        final OEMessageAccount oeMessageAccount =
                AccountModel.createSelectedOEMessageAccount(queryFilterAccountsSelected);
        if (oeMessageAccount == null) {
            // nothing to do
        } else if (!(tmPanel instanceof SplitTMPanel)) { // validates type
            // nothing to do
        } else {
            final SplitTMPanel basketSplit = (SplitTMPanel) tmPanel;
            if (!basketSplit.getBasketType().equals(BasketType.ORDERS)) {
                // nothing to do
                return;
            }
            // update history date
            basketSplit.getDetails()
                    .map(d -> d instanceof DetailsTMPanel ? (DetailsTMPanel) d : null)
                    .filter(Objects::nonNull)
                    .ifPresent(b -> b.setQueryHistoryDate(historyDate));
            // include toolbar filters in History Date Query
            final QueryParameters historyQueryParameters =
                    createToolbarQueryFilter(oeMessageAccount).append(
                            createHistoryQueryFilter(oeMessageAccount, historyDate));

            // handle with 'Today' as history date
            if (historyQueryParameters.isToday()) {
                // A 'Today' date gives the panel the view's live queryParameters back instead of a
                // history query.
                basketSplit.setQueryParameters(queryParameters);
            } else {
                basketSplit.setQueryParameters(historyQueryParameters);
            }
            debug.info("TM History Date Query: " + historyDate);
        }
    }

    @Override
	public void cleanup() {
        // The first call sets the flag and continues; every later call returns here.
        if (isDisposed.getAndSet(true)) {
            return;
        }

        // deregister for TradeManager view events
        TMViews.TMVIEW_EVENT_BUS.unregister(this);
        // unsubscribe from the ErrorBus and SystemBus
        TMSystem.errorBus().unsubscribe(busViewerRef);
        TMSystem.systemBus().unsubscribe(busViewerRef);
        // The actor is unsubscribed from both buses before it is stopped.
        TMSystem.system().stop(busViewerRef);

        // Listeners are removed through their targets, and the targets are then cleared so the
        // listener objects no longer hold this view.
        EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, serviceListener.getTarget());
        EventRegistry.removeListener(OEViewUpdateListener.SELECT_ACCOUNT, updateListener.getTarget());
        serviceListener.setTarget(null);
        updateListener.setTarget(null);

        TargetMergeCollection.getInstance().removeChangeListener(this);
        PortfolioCollection.getInstance().removePortfolioChangeListener(portfolioChangeSupport);

        // clear the Input & Action Maps of this
        this.getActionMap().clear();
        this.getInputMap(WHEN_IN_FOCUSED_WINDOW).clear();

        rootWindow.removeTabMouseButtonListener(bannerRedrawMouseButtonListener);
        bannerRedrawMouseButtonListener = null;

        // discard all basket panels
        Set<net.infonode.docking.View> tempViews = Sets.newHashSet();
        // Each panel is discarded before the registry is cleared.
        for (AbstractTMPanel panel : basketPanels.values()) {
        	panel.discard();
        }
        basketPanels.clear();

        // remove the theme and title bar style properties
        properties.removeSuperObject(currentTheme.getRootWindowProperties());
        properties.removeSuperObject(titleBarStyleProperties);

        // The listener arrays are copied into lists first, then each listener is removed from
        // rootWindow.
        final List<FocusListener> focusListeners = Lists.newArrayList(rootWindow.getFocusListeners());
        for (FocusListener focusListener : focusListeners) {
            rootWindow.removeFocusListener(focusListener);
        }
        final List<KeyListener> keyListeners = Lists.newArrayList(rootWindow.getKeyListeners());
        for (KeyListener keyListener : keyListeners) {
            rootWindow.removeKeyListener(keyListener);
        }
        focusListeners.clear();
        keyListeners.clear();
        // remove the listeners from the Main DockingView
        rootWindow.setPopupMenuFactory(null);
        rootWindow.removeListener(dockingListener);
        // remove the Main DockingViews Properties
        rootWindow.getRootWindowProperties().removeSuperObject(properties);

        // disable all side bar elements
        rootWindow.getWindowBar(Direction.RIGHT).setEnabled(false);
        rootWindow.getWindowBar(Direction.LEFT).setEnabled(false);
        rootWindow.getWindowBar(Direction.UP).setEnabled(false);
        rootWindow.getWindowBar(Direction.DOWN).setEnabled(false);

        for (net.infonode.docking.View view : tempViews) {
            if (view != null) {
                view.removeAll();
                rootWindow.removeView(view);
            }
        }
        // Clear all Views and root Windows
        DockingLayout.clearAllViews(rootWindow);
        rootWindow.close();
        rootWindow.removeAll();
        tempViews.clear();
        tempViews = null;
        primaryDockingViewInstance.dispose();

        // After this, toolBar is null, so calls that use it, such as updateEditLocked, must not
        // follow cleanup.
        remove(toolBar);
        tmToolbar.dispose();
        toolBar = null;
        columnFilterPanels.clear();
        columnFilterPanels = null;
        accountsLayer.removeAll();
        
        remove(accountsLayer);
        accountModel.removeAccountModelListener(accountListener);
        accountModel.dispose();
        accountsLayerUI.cleanup();

        // revert the focus cycle root to the applet before we remove ourselves from the keyboard manager
        KeyboardFocusManager.getCurrentKeyboardFocusManager().setGlobalCurrentFocusCycleRoot(AllApplet.getAllApplet());

        // removed our programmatic listeners, if any, from the global key manager
        final ImmutableList.Builder<String> builder = ImmutableList.builder();
        final KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        final List<PropertyChangeListener> propertyChangeListeners =
                Lists.newArrayList(kfm.getPropertyChangeListeners());
        // Look-and-feel listeners are removed, as are proxies that do not belong to the shared
        // focus manager; proxies that do belong to it are handed to it for removal, and listeners
        // of any other type stay registered. The warning below lists the class of every listener
        // seen in the loop.
        for (PropertyChangeListener propertyChangeListener : propertyChangeListeners) {
            builder.add(propertyChangeListener.getClass().toString());
            if (propertyChangeListener instanceof javax.swing.LookAndFeel) {
                kfm.removePropertyChangeListener(propertyChangeListener);
            } else if (propertyChangeListener instanceof PropertyChangeListenerProxy) {
                final TMInfoNodeFocusManager focusManager = TMInfoNodeFocusManager.getInstance();
                if (focusManager.isFocusOwnerListener((PropertyChangeListenerProxy) propertyChangeListener)) {
                    focusManager.setPropertyChangeListener((PropertyChangeListenerProxy) propertyChangeListener);
                    focusManager.removeListener(kfm, (PropertyChangeListenerProxy) propertyChangeListener);
                } else {
                    kfm.removePropertyChangeListener(propertyChangeListener);
                }
            }
        }
        
        final List<String> focusStrings = builder.build();
        if (!focusStrings.isEmpty()) {
            debug.warn("The following items remain in Java's Global KeyboardFocusManager:" +
                    Joiner.on("\t").join(focusStrings));
        }

        propertyChangeListeners.clear();
        accountBanner.dispose();

        // Stops the debug id started at the top of the constructor.
        TradeManagerView.this.debug.stop();

    }

    public boolean isAccountsViewVisible() {
        if (accountsLayerUI != null) {
            return accountsLayerUI.isVisible();
        }
        return false;
    }

    /**
     * True for panels of non-dynamic basket types; a view whose component is not a basket panel
     * gives false.
     */
    public boolean isPositionsOrPortfolioOverviewView(net.infonode.docking.View view) {
        final Component component = view.getComponent();
        if (!(component instanceof AbstractTMPanel)) {
            return false;
        }
        final AbstractTMPanel panel = (AbstractTMPanel) component;
        return !BasketType.isDynamicType(panel.getBasketType());
    }

    @Override
	public void toggleToolBar() {
        // Flips the toolbar component's visibility, which is separate from the layout's stored
        // toolbar visibility flag.
        final boolean showBar = !toolBar.isVisible();
        toolBar.setVisible(showBar);
    }

    public void toggleShelf() {
        // Each split panel flips its own shelf, so mixed states stay mixed: with A shown and B
        // hidden, A becomes hidden and B shown.
        InvokeSwing.checkAccessThread();
        basketPanels.getSplitTMPanels().forEach(p -> p.setShelfVisible(!p.isShelfVisible()));
    }

    @Override
	public void commitSettings() {
        // Applies the current font to the content pane of the parent main frame and repaints;
        // without such a frame nothing happens.
        getTradeManagerMainFrame().map(f -> f.getContentPane())
                .ifPresent(c -> {
                    TradeManagerMainFrame.setContainerFont(c, currentFont);
                    repaint();
                });
    }

    @Override
	public void setInitialFocus() {
        // regain focus when we return to the view
        tmToolbar.setInitialFocus();
    }

    /**
     * Copies the current parameters, changing only the multileg symbol type, and pushes them
     * without starting queries.
     */
    private void sendGlobalPropertiesQuery(GlobalProperties globalProperties) {
        final MultilegSymbolType multilegSymbolType = globalProperties.getMultilegSymbolType();
        final QueryParameters newQueryParameters = QueryParameters.copyBuilder(queryParameters)
        		.multilegSymbolType(multilegSymbolType)
        		.build();
        setQueryParameters(newQueryParameters, false);
    }

    private void setSummaryFilter(boolean isSummaryFilter) {
        // The summary filter goes to split panels, wave selection to summary panels, and
        // target-orders display to the basket split panels.
        basketPanels.getSplitTMPanels().forEach(p -> p.setSummaryFilterEnabled(isSummaryFilter));
    }

    private void setWaveEnabled(boolean waveEnabled) {
        basketPanels.summaryStream().forEach(p -> p.setWaveSelectEnabled(waveEnabled));
    }
    
    private void setShowTargetOrders(boolean isShowTargetOrders) {
        basketPanels.getBasketSplitTMPanels().forEach(p -> p.setShowTargetOrdersEnabled(isShowTargetOrders));
    }

    private void setLinkAccount(boolean isLinkAccount) {
        accountsLayerUI.setLinked(isLinkAccount);
    }

    @Override
    public GlobalProperties getGlobalProperties() {
        // Returns a copy carrying the live link-account flag and whether an Overview panel is
        // registered, rather than the stored values for those two.
        return globalProperties.copyBuilder()
                .setIsLinkAccount(accountsLayerUI.isLinked())
                .setIsOverviewEnabled(basketPanels.containsType(BasketType.OVERVIEW))
                .build();
    }

    @Override
    public void setGlobalProperties(GlobalProperties globalProperties) {
    	// A null argument is ignored. Only flags that differ from the old properties are pushed to
    	// panels: old wave true and new wave false calls setWaveEnabled(false), while an unchanged
    	// summary filter is skipped. The Overview panel is opened or closed to match, and the
    	// multileg type is pushed last.
    	if (globalProperties == null) {
    		return;
    	}
        final GlobalProperties oldProperties = this.globalProperties;

        this.globalProperties = globalProperties;

        final boolean isLinkAccounts = globalProperties.isLinkAccount();
        accountsLayerUI.setLinked(isLinkAccounts);

        final boolean wasSummaryFilter = oldProperties.isSummaryFilterEnabled();
        final boolean wasWaveEnabled = oldProperties.isWaveEnabled();
        final boolean wasShowTargetOrders = oldProperties.isShowTargetOrders();

        final boolean isSummaryFilter = globalProperties.isSummaryFilterEnabled();
        final boolean isWaveEnabled = globalProperties.isWaveEnabled();
        final boolean isShowTargetOrders = globalProperties.isShowTargetOrders();

        final boolean isOverviewEnabled = globalProperties.isOverviewEnabled();

        // now compare.
        if (wasSummaryFilter != isSummaryFilter) {
            setSummaryFilter(isSummaryFilter);
        }
        if (wasWaveEnabled != isWaveEnabled) {
            setWaveEnabled(isWaveEnabled);
        }
        if (wasShowTargetOrders != isShowTargetOrders) {
            setShowTargetOrders(isShowTargetOrders);
        }

        if (isOverviewEnabled && !isViewShowing(BasketType.OVERVIEW)) {
            openBasketPanel(BasketType.OVERVIEW, "");
        } else if (!isOverviewEnabled && isViewShowing(BasketType.OVERVIEW)) {
        	closeBasketPanel(BasketType.OVERVIEW);
        }
        
        sendGlobalPropertiesQuery(globalProperties);
    }

    /**
     * Affects every split sub-panel whose tree table is the given table, collapsing or expanding
     * its rows as asked.
     */
    public void expandRows(TreeTMTable selectedTable, boolean isCollapse) {
        basketPanels
            .getSplitTMPanels()
            .flatMap(p -> p.subPanels())
            .filter(s -> Objects.equals(s.getTreeTMTable(), selectedTable))
            .forEach(s -> {
                if (isCollapse) {
                    s.collapseRows();
                } else {
                    s.expandRows();
                }
            });
    }

    public List<String> getSelectedAccountNames() {
        return accountModel.getSubscribedAccountNames();
    }

    public List<Integer> getSelectedAccountNumbers() {
        return accountModel.getSubscribedAccountNumbers();
    }

    /**
     * Accounts that convert to null are dropped, and the result is immutable.
     */
    public List<OEMessageAccount> getSelectedAccounts() {
        return accountModel.getSelectedAccounts().stream()
                .map(Accounts.TO_OE_MESSAGE_ACCOUNT)
                .filter(Objects::nonNull)
                .collect(ImmutableList.toImmutableList());
    }

    @Override
    public List<TMPanel> getTMPanels() {
    	// !ATTENTION! caller may iterate over entries to copy or otherwise access
    	// method *MUST* be called from Swing Event thread
    	InvokeSwing.checkAccessThread();
    	// Returns an immutable copy, so callers can iterate while panels are opened or closed.
    	return ImmutableList.copyOf(basketPanels.values());
    }
    
    @Override
    public AbstractTMPanel getFocusedTMPanel() {
    	// Swing thread only. Tries the focused panel first, then the focused split panel, and may
    	// return null when neither is found.
    	InvokeSwing.checkAccessThread();
        AbstractTMPanel panel = TMFocusTracker.findFocusedTMPanel(rootWindow);
        if (panel == null) {
            panel = TMFocusTracker.findFocusedSplitTMPanel(rootWindow);
        }
        return panel;
    }

    @Override
    public TMProperties getDefaults() {
    	return defaultProperties;
    }

    public AccountModel getAccountModel() {
        return accountModel;
    }

    public void importData() {
        // A null result from the file dialog leads to no import.
        final String fileData = ViewUtil.fileDialog(rootWindow);
        if (fileData != null) {
            TargetImport.getInstance().importData(this, fileData);
        }
    }

    /**
     * Panels without a docking view are skipped; a split panel contributes each sub-panel under
     * its own export title, other panels one entry. Keys are sorted by title. Duplicate titles
     * within one split panel make Collectors.toMap throw, and duplicates across panels make the
     * builder's build throw.
     */
    private SortedMap<String, AbstractTMPanel> getExportableActivePanels() {
        final ImmutableSortedMap.Builder<String, AbstractTMPanel> builder = ImmutableSortedMap.naturalOrder();
        for (AbstractTMPanel panel : basketPanels.values()) {
            final net.infonode.docking.View dockView = basketPanels.getView(panel);
            if (dockView == null) {
                continue;
            }
            if (panel instanceof SplitTMPanel) {
                builder.putAll(((SplitTMPanel) panel).getSubPanels()
                		.stream()
                		.collect(Collectors.toMap(p -> TMViews.getExportTitle(dockView, p), p -> p)));
            } else {
            	final String panelTitle = TMViews.getExportTitle(dockView, panel);
                builder.put(panelTitle, panel);
            }
        }
        return builder.build();
    }

    @Override
    public Optional<JTable> getPromptForExportTable(JTable selTable) {
    	final Map<String, AbstractTMPanel> exportPanels = getExportableActivePanels();
        if (exportPanels.isEmpty()) {
            return Optional.empty();
        }
        final net.infonode.docking.View focusedView = TMViews.findSelectedTabView(rootWindow);
        if (focusedView == null) {
            return Optional.empty();
        }
        Optional<? extends TMPanel> focusedPanel = Optional.empty();
        final Component focusedComponent = focusedView.getComponent();
        if (focusedComponent instanceof SplitTMPanel) {
        	SplitTMPanel viewPanel = (SplitTMPanel) focusedComponent;
            focusedPanel = viewPanel.getSubPanels()
                    .stream()
                    .filter(p -> Objects.equals(p.getTreeTableView().getTableComponent(), selTable)
                            || Objects.equals(p.getTreeTableView().getFreezeTableComponent(), selTable))
                    .findAny();
        } else if (focusedComponent instanceof AbstractTMPanel) {
            focusedPanel = Optional.of((AbstractTMPanel) focusedComponent);
        }
        final String focusedTitle = focusedPanel.map(p -> TMViews.getExportTitle(focusedView, p)).orElse("");
        final String[] names = FluentIterable.from(exportPanels.keySet()).toArray(String.class);
        final Object selection = JOptionPane.showInputDialog(this, EXPORT_TABLE_QUESTION, "Export selection",
                JOptionPane.QUESTION_MESSAGE, null, names, focusedTitle);
        if (selection == null) {
            return Optional.empty();
        }
        final TMPanel selPanel = exportPanels.get(selection);
        return getRelevantExportTable(selPanel);
    }

    @Override
    public Optional<JTable> getPromptForExportTable() {
    	final Map<String, AbstractTMPanel> exportPanels = getExportableActivePanels();
        if (exportPanels.isEmpty()) {
            return Optional.empty();
        }
        final net.infonode.docking.View focusedView = TMViews.findSelectedTabView(rootWindow);
        if (focusedView == null) {
            return Optional.empty();
        }
        Optional<? extends TMPanel> focusedPanel = Optional.empty();
        final Component focusedComponent = focusedView.getComponent();
        if (focusedComponent instanceof SplitTMPanel) {
        	SplitTMPanel viewPanel = (SplitTMPanel) focusedComponent;
            focusedPanel = viewPanel.getDetails();
        } else if (focusedComponent instanceof AbstractTMPanel) {
            focusedPanel = Optional.of((AbstractTMPanel) focusedComponent);
        }
        final String focusedTitle = focusedPanel.map(p -> TMViews.getExportTitle(focusedView, p)).orElse("");
        final String[] names = FluentIterable.from(exportPanels.keySet()).toArray(String.class);
        final Object selection = JOptionPane.showInputDialog(this, EXPORT_TABLE_QUESTION, "Export selection",
                JOptionPane.QUESTION_MESSAGE, null, names, focusedTitle);
        if (selection == null) {
            return Optional.empty();
        }
        final TMPanel selPanel = exportPanels.get(selection);
        return getRelevantExportTable(selPanel);
    }

    @Override
    public Optional<JTable> getSelectedExportTable() {
        // A null focused panel matches none of the instanceof checks and yields empty.
        return getExportTable(getFocusedTMPanel());
    }

    private Optional<JTable> getRelevantExportTable(TMPanel tablePanel) {
        // A details panel with its freeze pane visible exports the merged freeze and main table;
        // anything else goes through getExportTable.
        if (tablePanel instanceof AbstractTMPanel
                && tablePanel instanceof DetailsTMPanel
                && ((DetailsTMPanel) tablePanel).isFreezePaneVisible()) {
            return getExportFreezeTable(tablePanel, true);
        }
        return getExportTable(tablePanel);
    }

    /**
     * A split panel exports its details table, a table panel its own JTable, and any other panel
     * nothing.
     */
    private Optional<JTable> getExportTable(TMPanel tablePanel) {
    	if (tablePanel instanceof SplitTMPanel) {
    		return ((SplitTMPanel) tablePanel)
    				.getDetails()
    				.map(p -> p.getJTable());
    	} else if (tablePanel instanceof TableTMPanel) {
    		return Optional.ofNullable(((TableTMPanel) tablePanel).getJTable());
    	} else {
    		return Optional.empty();
    	}
    }
    
    /**
     * Only a details table panel with a freeze component yields a table: the merged freeze and
     * main table when isMergeFreezeTable is true, the freeze table alone otherwise; with no freeze
     * table the result is empty.
     */
    private Optional<JTable> getExportFreezeTable(TMPanel tablePanel, boolean isMergeFreezeTable) {
        JTable jTable = null;
        if (tablePanel instanceof TableTMPanel) {
             JTable freezeTable = null;
             if (tablePanel instanceof DetailsTMPanel) {
            	 freezeTable = ((DetailsTMPanel) tablePanel)
            			 .getFreezeComponent()
                         .map(f -> f.getTableComponent())
                         .orElse(null);
                 
             }
             final JTable panelTable = ((TableTMPanel) tablePanel).getTreeTMTable().getComponent();
             if (freezeTable != null) {
                 if (isMergeFreezeTable) {
                	 final JTable mergedTable = TableExport.mergeTables(freezeTable, panelTable);
                	 jTable = mergedTable;
                 } else {
                	 jTable = freezeTable;
                 }
             }
        }
        return Optional.ofNullable(jTable);
    }

    @Override
    public JFrame getParentFrame() {
    	// Swing thread only; the frame comes from the parent ILFrame.
    	InvokeSwing.checkAccessThread();
        return getParentILFrame().getJFrame();
    }

    @Override
    public int getLinked() {
        return tmToolbar.getLinked();
    }

    @Override
    public void setLinked(int linked) {
        tmToolbar.setLinked(linked);
    }

    public boolean isLinked() {
        return tmToolbar.isLinked();
    }

    @Override
    public void changeSymbol(String inSymbol, CycleEventManager.CycleWindowEvent event) {
        if (!event.isBasicCycleType()) {
            return;
        }
        final int linked = tmToolbar.getLinkedValue();
        if ((linked != 0) && 
        		!(event.getSource() instanceof TradeManagerView) && !(event.getSource() instanceof TradeManagerMainFrame)) {
            if ((linked == 1) || (event.windowNum() == linked)) {
                // update the toolbar symbol
                tmToolbar.symbolChanged(inSymbol);
                // re-query this tab
                updateQueryFilter();
            }
        } else if ((linked != 0) && (event.getSource() instanceof TradeManagerView)) {
            if (!event.getSource().equals(this) && (linked == 1 || (event.windowNum() == linked))) {
                // update the toolbar symbol
                tmToolbar.symbolChanged(inSymbol);
                // re-query this tab
                updateQueryFilter();
            }
        } else if ((linked != 0) && (event.getSource() instanceof TradeManagerMainFrame)) {
            if ((linked == 1) || (event.windowNum() == linked)) {
                getTradeManagerMainFrame()
                        .filter(f -> !f.equals(event.getSource()))
                        .ifPresent(f -> {
                            // update the toolbar symbol
                            tmToolbar.symbolChanged(inSymbol);
                            // re-query this tab
                            updateQueryFilter();
                        });
            }
        }
    }

    @Override
	public TMToolbar getTmToolbar() {
        return tmToolbar;
    }

    @Override
	public void handleServiceMessage(OEServiceChangedEvent event) {
        // Compares old and new defaults and ignores the two keys delivered through the system bus;
        // any other changed key triggers a refresh through InvokeSwing.now.
        Set<String> changedKeys = OrderEntryDefaults
                .compareDefaults(event.getOldItem(), event.getChangeItem(), Optional.empty())
                .stream()
                .filter((s) -> !"oe.currency.string.id".equals(s))
                .filter((s) -> !"tms.keep.canceled.target.with.nothing.executed.in.view".equals(s))
                .collect(Collectors.toSet());
        // currency and keep-canceled-targets changes arrive via the system bus
        if (!changedKeys.isEmpty()) {
            InvokeSwing.now(() -> refresh());
        }

        // update the user name tool tip preference
        String service = (String) event.getService();
        // Only a "global.defaults.changed" service, matched ignoring case, whose change item is a
        // defaults object updates the tooltip preference.
        if (service.equalsIgnoreCase("global.defaults.changed") && event.getChangeItem() instanceof
                OrderEntryDefaults) {
            final OrderEntryDefaults newDefaults = (OrderEntryDefaults) event.getChangeItem();
            isShowUserNameToolTip.set(newDefaults.getBooleanProperty(null,
                    "preference.defaults.account.show.user.name.tool.tip", true));
        }
    }

    @Override
    public void print(boolean showPreview) {
        // Only a focused split panel or Overview panel prints. A split panel prints its details
        // table, merged with the freeze table when the freeze pane is visible, otherwise in column
        // order; an Overview panel prints its table model under the view type's display name, or
        // nothing when it has no table.
        final TMPanel splitPanel = TMFocusTracker.findFocusedTMPanel(rootWindow);
        if (splitPanel instanceof SplitTMPanel) {
            ((SplitTMPanel) splitPanel).getDetails().map(d -> {
                final JTable detailsTable = d.getTreeTMTable().getComponent();
                if (d.isFreezePaneVisible() && d instanceof TableTMPanel) {
                     final JTable freezeTable = d.getFreezeComponent()
                             .map(f -> f.getTableComponent())
                             .orElse(null);
                     final PrintableTable detailsPrintTable = new PrintableTable(detailsTable, null, "");
                     final PrintableTable freezePrintTable = new PrintableTable(freezeTable, null, "");
                     return PDFPrint.mergeTables(freezePrintTable, detailsPrintTable);
                } else {
                    return PDFPrint.createColumnOrderTable(detailsTable);
                }
            }).ifPresent(t ->
                PDFPrint.instance().printTables(ImmutableList.of(t), VIEW_TITLE, PDFPrint.ORIENTATION.LANDSCAPE, true));
        } else if (splitPanel instanceof OverviewTMPanel) {
            final OverviewTMPanel infoPanel = (OverviewTMPanel) splitPanel;
            final JTable table = infoPanel.getJTable();
            if (table != null) {
                PDFPrint.instance().printTable(table.getModel(), infoPanel.getViewType().getDisplayName(),
                        PDFPrint.ORIENTATION.LANDSCAPE, true);
            }
        }
    }

    @Override
    public void toggleAccountSelection() {
        // A pinned selector is never toggled; a null layer UI is treated the same way.
        if (accountsLayerUI != null && !accountsLayerUI.isPinned()) {
            accountsLayerUI.toggleDisplay();
        }
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * unpin the View Accounts selector and re-enable the accounts toggle
     */
    @Override
    public void unPinAccountsView() {
        basketPanels
            .getExternalView(ACCOUNTS_VIEW_ID)
            .ifPresent(v -> {
                accountSelect.setEnabled(true);
                // Closing the docking view takes it out of rootWindow; the toggle is then reset so
                // the button shows unpinned.
                v.close();
                accountsLayerUI.setPinned(false);
                accountSelect.setToggle(false); 
        	});
    }
    
    @Override
	public void pinAccountsView() {
        basketPanels
	        .getExternalView(ACCOUNTS_VIEW_ID)
	        .ifPresent(v -> {
	        	accountSelect.setEnabled(false);
	        	try {
	                final DockingWindowProperties props = v.getWindowProperties();
	                props.setMinimizeEnabled(false);
	                props.setMaximizeEnabled(false);
	                DockingWindow dockingWindow = rootWindow.getWindow();
	                if (dockingWindow == null) {
	                    // if none exists, create one
	                    dockingWindow = new TabWindow(v);
	                    rootWindow.setWindow(dockingWindow);
	                } else {
	                    final float acctsDividerLoc = accountsLayerUI.getPinnedDividerLocation();
	                    final SplitWindow splitWindow = new SplitWindow(true, acctsDividerLoc, v, dockingWindow);
	                    rootWindow.setWindow(splitWindow);
	                }
	            } catch (Exception e) {
	                e.printStackTrace();
	                unPinAccountsView();
	            }
    		});
    }

    @Override
    public boolean getPinned() {
        return accountsLayerUI.isPinned();
    }
    
    @Override
    public void setFont(Font newFont) {
        // An equal font returns at once; the constructor's setFont call with the initial font ends
        // here, before tmToolbar exists.
        if (Objects.equals(currentFont, newFont)) {
            return;
        }
        currentFont = newFont;
        // The new font goes to the toolbar, then the shared renderer and editor bundles, then each
        // panel, then this view's own components.
        tmToolbar.setFont(currentFont);
        // for the Table Renderers
        TMRenderersBundle.setFont(currentFont);
        // for the Column Editors
        TMEditorsBundle.setFont(currentFont);
        // for all table views
        basketPanels
	        .values()
	        .stream()
	        .forEach(p -> p.setFont(currentFont));
        // for the components of this view
        View.changeFontStatic(this, currentFont);
        invalidate();
    }
      
    @Override
    public Font getFont() {
        return currentFont;
    }

    public void changeComponentFont(final Component component) {
        // skip TabWindow titled tabs
        final String str =  component.getClass().toString();
        if (str.contains("net.infonode.tabbedpanel.titledtab")) {
            return;
        }
        if (component instanceof Container) {
            for (Component childComponent : ((Container)component).getComponents()) {
                changeComponentFont(childComponent);
            }
        }
    }
    
    @Subscribe
    public void TabTitleChanged(NeoWindowMenuUtil.TabTitleChanged tabTitleChanged) {
        // The title-change event bus is shared by all views, so only events from this view repost
        // its panel list.
        final View sourceView = tabTitleChanged.getNeoView();
        if (Objects.equals(sourceView, this)) {
            DockPanels.postPanels(TradeManagerView.this, basketPanels.values());
        }
    }
    
	/**
	 * !ATTENTION! keep this method public !
	 */
    @Subscribe
    public void handleMonitorLinkEvent(DetailsTMPanel.MonitorLinkEvent monitorLinkEvent) {
        // The event bus is shared, so the tab change is posted only when the source details panel
        // belongs to one of this view's split panels; the view that last had focus is used, and
        // nothing happens if there is none.
        final DetailsTMPanel eventSource = monitorLinkEvent.getEventSource();
        final boolean isMatchingSource = basketPanels
        		.getSplitTMPanels()
        		.flatMap(p -> Streams.stream(p.getDetails()))
        		.anyMatch(d -> d.equals(eventSource));
        if (isMatchingSource) {
        	final Optional<net.infonode.docking.View> focusedViewWindow = TMViews.getLastFocusedView(rootWindow);
            if (focusedViewWindow.isPresent()) {
            	final net.infonode.docking.View viewWindow = focusedViewWindow.get();
                dockingListener.postTabChangeEvent(viewWindow);
            }
        }
    }

    @Override
	public void setErrorMessage(ErrorMessage errorMessage) {
    	// Swing thread only; the error text is printed and also posted as a server message event.
    	InvokeSwing.checkAccessThread();
    	StringOut.println("Errr: " + errorMessage.message.toString());
    	OEServerConnection.postServerMessageEvent(
    			11, 
    			30, 
    			errorMessage.message.toString());
    }
    
    @Override
	public void setServiceMessage(SystemMessage systemMessage) {
    	InvokeSwing.checkAccessThread();
    	// SYMBOLOGY refreshes every service, PROFIT_LOSS only the position service, and
    	// IS_KEEP_CANCELED_TARGETS copies the current default into the parameters and restarts
    	// queries; other topics fall through to default.
    	switch (systemMessage.systemTopic) {
        	case SYMBOLOGY:
                basketPanels.refreshServices();
        		break;
        	case PROFIT_LOSS:
                basketPanels.refreshService(ServiceDomain.POSITION);
        		break;
            case IS_KEEP_CANCELED_TARGETS:
                final QueryParameters newQueryParameters = QueryParameters.copyBuilder(queryParameters)
                        .isKeepCanceledTargets(OrderEntryDefaults.getIsKeepCanceledTargets())
                        .build();
                setQueryParameters(newQueryParameters, true);
                break;
            case CURRENCY:
                {
                    // grab the current system settings for comparison
                    Object currencyPayload = systemMessage.message;
                    // The payload's toString is the currency unless it is a
                    // SystemCurrencyBusMessage, which also carries the enabled flag; otherwise the
                    // current flag is kept.
                    String newCurrency = currencyPayload.toString();
                    // default keeps the current enabled state
                    boolean newIsEnabled = isSystemCurrencyEnabled;
                    if (currencyPayload instanceof SystemBus.SystemCurrencyBusMessage) {
                        SystemBus.SystemCurrencyBusMessage systemCurrency = (SystemBus.SystemCurrencyBusMessage) currencyPayload;
                        newIsEnabled = systemCurrency.isEnabled;
                        newCurrency = systemCurrency.currency;
                    }

                    // Negative-number formatting is refreshed on every currency message, even when
                    // nothing else changes.
                    DoubleCalculatorValue.updateNegParenthesis();
                    // first, compare all pertaining system and format
                    if (!systemCurrency.equalsIgnoreCase(newCurrency) ||
                            isSystemCurrencyEnabled != newIsEnabled) {
                        systemCurrency = newCurrency;
                        isSystemCurrencyEnabled = newIsEnabled;
                        // Setting header field names and formatting with the new currency system
                        basketPanels
                                .getSplitTMPanels()
                                .forEach(p -> p.updateCurrencyColumnFields(systemCurrency));
                        // after resetting the format and internal columns, refresh the view
                        refresh();
                    }
                    break;
                }
        	default:
                break;
        }
    }
    
    @Override
	public void setServerMessageEvent(ServerMessageEvent serverMessageEvent) {
    	InvokeSwing.checkAccessThread();
        // Swing thread only; the event is added to the system status frame.
        SystemStatusFrame.addMessage(serverMessageEvent);
    }

	/**
	 @return the active toolbar symbol, otherwise the focused split panel's active symbols
	 */
	public List<String> getActiveSymbolList() {
		final SymbolData sd = (tmToolbar != null) ? tmToolbar.getActiveSymbolData() : null;
		if (sd != null) {
			return ImmutableList.of(sd.getSubscribedSymbolString());
		} else {
			// Without a toolbar symbol, the focused split panel's active symbols are returned, or
			// an empty list.
			final net.infonode.docking.View focusedView = TMViews.findSelectedTabView(rootWindow);
			final Component focusedComponent = (focusedView != null) ? focusedView.getComponent() : null;
        	if (focusedComponent instanceof SplitTMPanel) {
        		if (focusedComponent instanceof SplitTMPanel) {
					return ((SplitTMPanel)focusedComponent).getActiveSymbolList();
        		}
        	}
			return ImmutableList.of();
		}
	}

	public void setActiveSymbol(String subscribeStr) {
	    // The toolbar symbol changes first, so the re-query that follows uses it.
	    tmToolbar.setActiveSymbol(subscribeStr);
		updateQueryFilter();
	}

	Optional<TradeManagerMainFrame> getTradeManagerMainFrame() {
		// Empty when the parent frame is not a TradeManagerMainFrame.
		final ILFrame ilFrame = getParentILFrame();
		if (ilFrame instanceof TradeManagerMainFrame) {
			final TradeManagerMainFrame tradeManagerFrame = (TradeManagerMainFrame) ilFrame;
			return Optional.of(tradeManagerFrame);
		}
		return Optional.empty();
	}

	@Override
	public void setMigratedTemplateLayouts(TemplateSpeaker.MigratedTemplateLayouts migratedTemplateLayouts) {
		if (!legacyTabLayout.isPresent()) {
			return;
		}
		// bail out if the layout doesn't match our migrated layout
		final PanelTMLayout legacyPanelTMLayout = legacyTabLayout.getLeft();
		final TabLayout tabLayout = migratedTemplateLayouts.getTabLayout();
		if (legacyPanelTMLayout != tabLayout) {
			return;
		}
		final String layoutName = legacyPanelTMLayout.getLayoutName();
    	final SettingsData settingsData = legacyPanelTMLayout.getSettingsData();
		// restore the docking layout as we just might be overwriting views here
    	loadDockingLayouts(layoutName, settingsData);
		final Collection<AbstractTMPanel> legacyBasketPanels = loadMigratedBasketPanels(migratedTemplateLayouts);
    	final Collection<AbstractTMPanel> legacyStaticPanels = loadMigratedStaticPanels(migratedTemplateLayouts);
		// load the individual View layouts
    	final List<AbstractTMPanel> panelLayouts = ImmutableList.<AbstractTMPanel>builder()
    			.addAll(legacyStaticPanels)
    			.addAll(legacyBasketPanels)
    			.build();
		panelLayouts.forEach(panel -> panel.loadLayout(layoutName, settingsData));
        // set the TMProperties on all new TM Tables
		panelLayouts.stream()
            .flatMap(p -> p.subPanels())
            .filter(s -> s instanceof TableTMPanel)
            .map(s -> (TableTMPanel) s)
            .forEach(t -> {
	        	t.setProperties(defaultProperties);
		        if (t instanceof ActionButtonTMPanel) {
		        	((ActionButtonTMPanel) t).doActionPanels(defaultProperties);
		        }
	    	});
		// The primary docking view is loaded after the migrated panels are registered, then the
		// standard view ids are restored in basketPanels.
		primaryDockingViewInstance.loadLayout(settingsData, basketPanels.getViewMap());
		basketPanels.restoreStandardViewIDs();
    	final Optional<DockingDecoder> dockingDecoderOptional = legacyTabLayout.getDockingDecoder();
    	if (!dockingDecoderOptional.isPresent()) {
            finishLayoutAndStartQueries(migratedTemplateLayouts.getLayoutName(),
                            migratedTemplateLayouts.getSettingsData(), panelLayouts);
    		return;
    	}
    	final DockingDecoder decoder = dockingDecoderOptional.get();
    	// An Overview enabled in the old layout but not yet registered is created and inserted at
    	// the decoded tab index, then loaded from the Overview settings prefix.
    	if (decoder.isBasketTypeEnabled(BasketType.OVERVIEW) && !basketPanels.containsType(BasketType.OVERVIEW)) {
    		final AbstractTMPanel panel = getOrCreateBasketPanel(BasketType.OVERVIEW, "", true);
			addToMainTabWindowAtIndex(panel, decoder.indexOf(BasketType.OVERVIEW));
			final String overviewKeyPrefix = TMLayout.LID_JOINER.join(layoutName, BasketType.OVERVIEW.toString());
	        basketPanels
	        	.getBasketPanel(BasketType.OVERVIEW)
	        	.ifPresent(p -> p.loadLayout(overviewKeyPrefix, settingsData));
    	}
    	// A docking window rebuilt by the decoder is added as a whole; without one, each decoded
    	// view whose key has a panel is added as a tab, and keys without a panel are skipped.
    	final DockingWindow dockingWindow = decoder.createDockingWindow(basketPanels);
		if (dockingWindow != null) {
			DockingUtil.addWindow(dockingWindow, rootWindow);
		} else  {
	        final List<ViewDockWindow> viewWindows = decoder.getViewWindows();
	        for (ViewDockWindow viewWindow : viewWindows) {
	        	final AbstractTMPanel panel = basketPanels.get(viewWindow.getBasketKey());
				if (panel == null) {
					continue;
				}
		        addToMainTabWindow(panel);
			} 
		}
		// The first decoded tab direction picks the template location: DOWN gives BOTTOM, any
		// other direction TOP, and no direction BOTTOM.
		final TemplateLocation templateLocation = decoder
			.getTabDirections()
			.stream()
			.findFirst()
			.map(t -> t == Direction.DOWN ? TemplateLocation.BOTTOM : TemplateLocation.TOP)
			.orElse(TemplateLocation.BOTTOM);
		panelLayouts.forEach(panel -> {
			if (panel instanceof SummaryTemplateView) {
				// Summary panels get TOP when summaries are enabled globally, otherwise DISABLED.
				final SummaryLocation summaryLocation =
				    (globalProperties.isSummaryEnabled()) ? SummaryLocation.TOP : SummaryLocation.DISABLED;
				((SummaryTemplateView)panel).setSummaryLocation(summaryLocation);
			}
			if (panel instanceof SelectTemplateView) {
				final SelectTemplateView templateView = (SelectTemplateView)panel;
				templateView.setTemplateLocation(templateLocation);
				// The template selected in the old layout is found by the first selected dock view
				// with the same basket type; a null or empty title selects nothing.
				decoder
					.getSelectedDockViews()
					.stream()
					.filter(v -> v.getBasketType().equals(panel.getBasketType()))
					.findFirst()
					.map(v -> v.getTitle())
					.filter(s -> !Strings.isNullOrEmpty(s))
					.ifPresent(t -> templateView.setSelectedTemplate(t));
			}
		});
        finishLayoutAndStartQueries(migratedTemplateLayouts.getLayoutName(),
        		migratedTemplateLayouts.getSettingsData(), panelLayouts);
        // Clearing the pending layout here makes any repeated reply return at the first check.
        legacyTabLayout = TMViews.EMPTY_TAB_LAYOUT;
        // On a later event-queue turn the first decoded selected tab is selected, the migrated
        // layout is saved (type 0 through the main frame's default layout, type 1 under its
        // settings name, any other type not at all), and the decoder is disposed.
        SwingUtilities.invokeLater(() -> {
        	decoder
        		.getSelectedBasketKeys()
        		.stream()
        		.findFirst()
        		.ifPresent(b -> DockingDecoder.setSelectedTab(b, rootWindow));
            final int layoutType = settingsData.getType();
        	switch (layoutType) {
                case 0:
                    getTradeManagerMainFrame().ifPresent(f -> f.saveDefaultLayout());
	                break;
                case 1:
                    TMViews.saveLayout(settingsData.getSettingsName());
	                break;
                default:
                	break;
            }
			decoder.dispose();
			StringOut.format("TradeManager tab migration complete for layout '%s'.%n", settingsData.getSettingsName());
        });
    }

    /**
     * For each migrated key, NIL keys are logged and skipped; the view ids of decoded windows with
     * the same basket type order the template keys, the panel is created with them, and every
     * legacy tab id of the key is mapped to it.
     */
    private Collection<AbstractTMPanel> loadMigratedBasketPanels(TemplateSpeaker.MigratedTemplateLayouts migratedTemplateLayouts) {
		final List<ViewDockWindow> viewDockWindows = legacyTabLayout
				.getDockingDecoder()
        		.map(d -> d.getViewWindows())
        		.orElse(ImmutableList.of());
    	final ImmutableList.Builder<AbstractTMPanel> panelsBuilder = ImmutableList.builder();
    	for (BasketKey basketKey : migratedTemplateLayouts.getBasketKeys()) {
    		if (basketKey.getBasketType() == BasketType.NIL) {
	    		debug.error("<TradeManagerView> Incomplete migrated layout.  Invalid basketKey="+basketKey);
	    		continue;
    		}
    		final List<String> viewIDs = viewDockWindows
    				.stream()
    				.filter(v -> v.getBasketKey().getBasketType() == basketKey.getBasketType())
    				.map(v -> v.getViewId())
    				.collect(ImmutableList.toImmutableList());
    		final List<TemplateKey> templateKeys = migratedTemplateLayouts.getOrderedTemplateKeys(basketKey, viewIDs);
    		final AbstractTMPanel panel = getOrCreateBasketPanel(basketKey, templateKeys, true);
    		panelsBuilder.add(panel);
    		migratedTemplateLayouts
    			.getTabLayout()
    			.getTabIDs()
    			.get(basketKey)
    			.forEach(tabId -> this.basketPanels.mapLegacyViewId(tabId, basketKey));
    	}
		return panelsBuilder.build();
	}

	/**
	 * Creates the position split panel and the Overview panel only when their active flags in the
	 * old layout are true, with false as the default.
	 */
	private Collection<AbstractTMPanel> loadMigratedStaticPanels(TemplateSpeaker.MigratedTemplateLayouts migratedTemplateLayouts) {
        final String layoutName = migratedTemplateLayouts.getLayoutName();
        final SettingsData settingsData = migratedTemplateLayouts.getSettingsData();
    	final List<AbstractTMPanel> legacyStaticPanels = new ArrayList<>();
        String positionKeyPrefix = TMLayout.LID_JOINER.join(layoutName, "POSITION_SPLIT");
        String isPositionActiveKey = TMLayout.LID_JOINER.join(positionKeyPrefix, ACTIVE_VIEW_LID);
        final boolean isPositionActive = settingsData.getBoolean(isPositionActiveKey, false);
		if (isPositionActive) {
    		final SplitTMPanel positionPanel = (SplitTMPanel) getOrCreateBasketPanel(BasketType.POSITION, "", true);
    		legacyStaticPanels.add(positionPanel);
    		// The fixed legacy id is mapped to the new position panel's key, so the old docking
    		// data can still resolve it.
    		basketPanels.mapLegacyViewId("POSITION_SPLIT", positionPanel.getBasketKey());
            final StringBuilder positionSelectedTemplateKey = new StringBuilder();
            // "\\." is a backslash and a dot in the string, so the regex matches a literal dot.
            // With layout name Main the pattern matches Main.POSITION_SPLIT.template_selected. The
            // layout name itself is quoted, so any regex characters in it match literally.
            positionSelectedTemplateKey.append(Pattern.quote(layoutName)).append("\\.")
            	.append("POSITION_SPLIT").append("\\.")
            	.append("template_selected");
            // The first setting whose key matches the pattern supplies the selected template,
            // which is added and selected when it parses to a key.
            TemplateDebug
            	.findKeyRegex(positionSelectedTemplateKey.toString(), settingsData)
            	.findFirst()
            	.map(kv -> kv.getValue())
            	.map(v -> TemplateKey.from(v))
            	.filter(Objects::nonNull)
            	.ifPresent(k -> positionPanel.addAndSelectTemplateKey(k));
    		// Uses the same direction rule as the migration above: DOWN gives BOTTOM, any other
    		// direction TOP, no direction or no decoder BOTTOM.
    		final TemplateLocation templateLocation = legacyTabLayout
    				.getDockingDecoder()
    				.flatMap(d -> d.getTabDirections().stream().findFirst())
    				.map(t -> t == Direction.DOWN ? TemplateLocation.BOTTOM : TemplateLocation.TOP)
    				.orElse(TemplateLocation.BOTTOM);
    		positionPanel.setTemplateLocation(templateLocation);
    		if (globalProperties.isSummaryEnabled()) {
    		    positionPanel.setSummaryLocation(SummaryLocation.TOP);
    		}
    	}
        
    	final String overviewKeyPrefix = TMLayout.LID_JOINER.join(layoutName, BasketType.OVERVIEW.toString());
        final String isOverviewActiveKey = TMLayout.LID_JOINER.join(overviewKeyPrefix, ACTIVE_VIEW_LID);
        final boolean isOverviewActive = settingsData.getBoolean(isOverviewActiveKey, false);
        if (isOverviewActive) {
    		final AbstractTMPanel panel = getOrCreateBasketPanel(BasketType.OVERVIEW, "", true);
    		legacyStaticPanels.add(panel);
        }

		return legacyStaticPanels;
	}

    public void addColumnFilterPanel(TableTMPanel tablePanel) {
        // Duplicates are kept; removeColumnFilterPanel removes one occurrence at a time.
        columnFilterPanels.add(tablePanel);
    }

    public ArrayList<TableTMPanel> getColumnFilterPanels() {
        return columnFilterPanels;
    }

    public void removeColumnFilterPanel(TableTMPanel tablePanel) {
        columnFilterPanels.remove(tablePanel);
    }

    public boolean isViewShowing(BasketType basketType) {
        // Answers from the basketPanels registry, not from what is visible on screen.
        return basketPanels.containsType(basketType);
    }

    public boolean isLinkAccount() {
        return accountsLayerUI.isLinked();
    }

    public AccountsLayerUI getAccountsLayerUI() {
        return accountsLayerUI;
    }

    /**
     * Reflects the constructor's initial read and any later global defaults change seen by
     * handleServiceMessage.
     */
    public boolean isShowUserNameToolTip() {
        return isShowUserNameToolTip.get();
    }
}
