/*
 * Builds a Swing view that docks a non-closable overview component and one panel per basket key
 * inside an InfoNode root window, all tracked by a shared BasketViewMap. Context and account
 * changes from the overview become QueryParameters, which are stored in a field and pushed to
 * every basket panel; global properties add the multileg symbol type to the same parameters. An
 * actor subscribed to error and system bus topics routes messages back to the view's message
 * handlers. Saving writes a version marker, fonts, dock nodes, serialized docking state, global
 * properties and per-panel state. Loading an older layout version first asks for template
 * migration and only builds panels when the migrated layouts come back. The view also prints the
 * focused details table and lets the user pick a table to export.
 */
package com.rentazo.fa.view.tm;

import akka.actor.ActorRef;
import akka.actor.Props;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.SetMultimap;
import com.google.common.eventbus.Subscribe;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.BasketKey;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.MultilegSymbolType;
import com.rentazo.fa.data.tm.TMProperties;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.account.Account;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.bus.ErrorMessage;
import com.rentazo.fa.data.tm.bus.ErrorTopic;
import com.rentazo.fa.data.tm.bus.SystemBus;
import com.rentazo.fa.data.tm.bus.SystemMessage;
import com.rentazo.fa.data.tm.bus.SystemTopic;
import com.rentazo.fa.data.tm.calculator.value.DoubleCalculatorValue;
import com.rentazo.fa.data.tm.context.fields.ContextFields;
import com.rentazo.fa.data.tm.context.fields.ContextTable;
import com.rentazo.fa.data.tm.context.fields.ContextTarget;
import com.rentazo.fa.data.tm.debug.DebugId;
import com.rentazo.fa.data.tm.debug.MarketLogin;
import com.rentazo.fa.data.tm.debug.OELogin;
import com.rentazo.fa.data.tm.layout.DockPanelTMLayout;
import com.rentazo.fa.data.tm.layout.FontTMLayout;
import com.rentazo.fa.data.tm.layout.GlobalProperties;
import com.rentazo.fa.data.tm.layout.PanelTMLayout;
import com.rentazo.fa.data.tm.layout.TMLayout;
import com.rentazo.fa.data.tm.layout.TabLayout;
import com.rentazo.fa.data.tm.query.parameters.QueryParameters;
import com.rentazo.fa.data.tm.template.TemplateKey;
import com.rentazo.fa.data.tm.template.TemplateLocation;
import com.rentazo.fa.data.tm.template.TemplateMessage;
import com.rentazo.fa.data.tm.template.TemplateSpeaker;
import com.rentazo.fa.printing.NPrintable;
import com.rentazo.fa.printing.PDFPrint;
import com.rentazo.fa.printing.PrintableTable;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.TableExport;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.systemstatus.SystemStatusFrame;
import com.rentazo.fa.view.tm.container.AbstractTMPanel;
import com.rentazo.fa.view.tm.container.ActionButtonTMPanel;
import com.rentazo.fa.view.tm.container.DetailsTMPanel;
import com.rentazo.fa.view.tm.container.SplitTMPanel;
import com.rentazo.fa.view.tm.container.TMPanel;
import com.rentazo.fa.view.tm.container.TableTMPanel;
import com.rentazo.fa.view.tm.dock.DockingDecoder;
import com.rentazo.fa.view.tm.error.MessageBusListener;
import com.rentazo.fa.view.tm.eventbus.DockPanels;
import com.rentazo.fa.view.tm.mls.MLSChildTMPanel;
import com.rentazo.fa.view.tm.preferences.TMSettingsProvider;
import com.rentazo.fa.view.tm.resource.TMImageBundle;
import com.rentazo.fa.view.tm.supervisor.SuperComponent;
import com.rentazo.fa.view.tm.supervisor.SupervisorMainFrame;
import com.rentazo.fa.view.tm.table.TMTableUtil;
import com.rentazo.fa.view.tm.table.freeze.FreezeComponent;
import com.rentazo.fa.view.util.NeoWindowMenuUtil;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.SortedMap;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.xml.parsers.ParserConfigurationException;

import com.rentazo.fa.view.DockingLayout;
import net.infonode.docking.DockingWindow;
import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.WindowBar;
import net.infonode.docking.properties.RootWindowProperties;
import net.infonode.docking.theme.DockingWindowsTheme;
import net.infonode.docking.theme.NShapedGradientDockingTheme;
import net.infonode.docking.util.DockingUtil;
import net.infonode.docking.util.PropertiesUtil;
import net.infonode.gui.componentpainter.RectangleComponentPainter;
import net.infonode.util.Direction;
import net.infonode.util.FilteredObjectInputStream;

/**
 * Tabbed window. Consists of a SuperComponent and docked basket panels.
 */
public class SupervisorView extends View implements SuperComponent.ContextTableQueryListener, SuperComponent.ContextTupleQueryListener, TMSettingsProvider, MessageBusViewer, NPrintable, ExportableTableView {

	/**
	 * Language strings, looked up with STRINGS.getString("string.key.name");
	 */
	public static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);
	/**
	 * Images, looked up with IMAGES.getImageIcon("image.key.name");
	 */
	public static final ResourceHandler IMAGES = Resource.getResource(TMImageBundle.class);
	/**
	 * Actor built from MessageBusListener with this view as its argument; the same reference is
	 * subscribed to the buses in registerEvents, unsubscribed in cleanup and used as the sender of
	 * the template migration request in loadLayout.
	 */
	private final ActorRef busViewerRef = TMSystem.system().actorOf(Props.create(MessageBusListener.class, this), PathId.fromClass(MessageBusListener.class).toAkkaUniqueId());
	/**
	 * Key under which the overview's docking view is stored as an external view in basketPanels,
	 * so every lookup of the overview goes through this id.
	 */
	public static final String SUPER_OVERVIEW_ID = BasketType.SUPERVISOR.toString();
	private final PrimaryDockingView primaryDockingViewInstance = PrimaryDockingView.createInstance();
	/**
	 * Owns the mapping between basket keys, panels and docking views; it is built on the primary
	 * docking instance so both share the view bookkeeping.
	 */
	private final BasketViewMap basketPanels = new BasketViewMap(primaryDockingViewInstance);
	/**
	 * The root window takes its view map from basketPanels, so views restored from a serialized
	 * layout are resolved against that map; the second argument enables heavyweight component
	 * support.
	 */
	private final RootWindow rootWindow = DockingUtil.createRootWindow(basketPanels.getViewMap(), true);
	private final RootWindowProperties titleBarStyleProperties = PropertiesUtil.createTitleBarStyleRootWindowProperties();
	/**
	 * Holds this view's own docking settings; initDocking stacks the theme and title bar
	 * properties beneath it and then stacks it beneath the root window's properties.
	 */
	private final RootWindowProperties properties = new RootWindowProperties();
	private final DockingWindowsTheme currentTheme = new NShapedGradientDockingTheme();
	/**
	 * Listens to docking changes on the root window; it is removed in cleanup before the views are
	 * cleared and the root window is closed.
	 */
	private final SuperDockingWindowListener dockingListener = new SuperDockingWindowListener(rootWindow, this, Optional.empty());
	private final SuperComponent superComponent;
	/**
	 * One properties instance shared by reference with every table sub panel, so values loaded
	 * into it by TMLayoutProperties reach panels that already hold it.
	 */
	private final TMProperties defaultProperties = new TMProperties();
	/**
	 * Replaced whole by loadGlobalPropertyLayouts and setGlobalProperties; newly created split
	 * panels read their summary filter, wave and target order flags from it.
	 */
	private GlobalProperties globalProperties = GlobalProperties.create();
	/**
	 * Cached currency and its enabled flag; setServiceMessage compares incoming currency messages
	 * against these and skips the column update and refresh when both match.
	 */
	private String systemCurrency = OEFieldPrice.getSystemCurrency();
	private boolean isSystemCurrencyEnabled = OEFieldPrice.isSystemAdjustCurrency();
	/**
	 * Current query parameters, replaced rather than changed in place; every newly opened or
	 * loaded basket panel is given this value before its query starts.
	 */
	private QueryParameters queryParameters = QueryParameters.empty();
	private final DebugId debug = DebugId.fromClass(this).toDebugId();
	/**
	 * Holds a dock layout loaded in the older format while its templates are being migrated; set
	 * in loadLayout and cleared once setMigratedTemplateLayouts has rebuilt the panels.
	 */
	private Optional<DockPanelTMLayout> legacyPanelLayout = Optional.empty();

	public SupervisorView(boolean isLoadViewDefaults, String frameID) {
		this.debug.start();
		// The overview must exist before initDocking runs, because initDocking places the external
		// view that initSuperComponent registers.
		this.superComponent = initSuperComponent();
		initDocking();
		setLayout(new BorderLayout());
		add(rootWindow, BorderLayout.CENTER);
		registerEvents();
		// Only when defaults are requested are the exec target default set, the multileg parameter
		// pushed and the basket queries started; otherwise the view waits for a layout load.
		if (isLoadViewDefaults) {
			//when super view is initialized, set order targets to Exec mode
			defaultProperties.setProperty("tm.general.target.exec", Boolean.TRUE.toString());
			// Sends the multileg symbol type from the global properties created at field
			// initialization.
			sendGlobalPropertiesQuery(globalProperties);
			basketPanels.startQueries();
		}
	}

	private SuperComponent initSuperComponent() {
		// Registers this view as both context and target listener, then wraps the component in a
		// docking view that cannot be closed or maximized and shows no title bar, so the overview
		// stays in the window; the local is returned because the field is assigned only after this
		// method ends.
		SuperComponent superComponent = new SuperComponent();
		superComponent.addContextChangedListener(this);
		superComponent.addTargetChangedListener(this);
		net.infonode.docking.View view = new net.infonode.docking.View(superComponent.getTabName(), null, superComponent);
		view.getWindowProperties().setCloseEnabled(false);
		view.getWindowProperties().setMaximizeEnabled(false);
		view.getViewProperties().getViewTitleBarProperties().setVisible(false);
		basketPanels.addExternalView(SUPER_OVERVIEW_ID, view);
		return superComponent;
	}

	private void initDocking() {
		// The theme properties are added first and the title bar style second, both as super
		// objects of this view's properties.
		properties.addSuperObject(currentTheme.getRootWindowProperties());
		properties.addSuperObject(titleBarStyleProperties);
		//Set the desired properties
		properties.getFloatingWindowProperties().setUseFrame(false);
		properties.getDockingWindowProperties().setCloseEnabled(true);
		properties.getDockingWindowProperties().setMaximizeEnabled(true);
		properties.getDockingWindowProperties().setMinimizeEnabled(true);
		// Undocking is turned off here, while close, maximize and minimize are allowed for every
		// docking window under this root.
		properties.getDockingWindowProperties().setUndockEnabled(false);
		properties.getDragRectangleShapedPanelProperties().setComponentPainter(new RectangleComponentPainter(Color.YELLOW, 5));
		rootWindow.getRootWindowProperties().addSuperObject(properties);
		// The overview is the first window placed in the root; dockToOverview later splits beside
		// it.
		basketPanels.getExternalView(SUPER_OVERVIEW_ID).ifPresent(overview -> DockingUtil.addWindow(overview, rootWindow));
		// The popup menu factory gets the view map and primary docking instance so window menu
		// actions work on the same views that basketPanels tracks.
		rootWindow.setPopupMenuFactory(NeoWindowMenuUtil.createWindowMenuFactory(this, basketPanels.getViewMap(), primaryDockingViewInstance, true, rootWindow));
		rootWindow.addListener(dockingListener);
		// The focus manager is a shared instance; its listener is hooked in only if needed, and
		// each constructed view calls increment once.
		TMInfoNodeFocusManager focusManager = TMInfoNodeFocusManager.getInstance();
		focusManager.hookInListenerIfNeeded();
		focusManager.increment();
	}

	private void registerEvents() {
		// Registers the @Subscribe handlers on the shared view event bus and subscribes the actor
		// to four error topics and four system topics.
		TMViews.TMVIEW_EVENT_BUS.register(this);
		TMSystem.errorBus().subscribe(busViewerRef, ErrorTopic.SYMBOL_DATA);
		TMSystem.errorBus().subscribe(busViewerRef, ErrorTopic.ORDER_MESSAGE);
		TMSystem.errorBus().subscribe(busViewerRef, ErrorTopic.ORDER_SERVICE);
		TMSystem.errorBus().subscribe(busViewerRef, ErrorTopic.SYSTEM_STATUS);
		TMSystem.systemBus().subscribe(busViewerRef, SystemTopic.CURRENCY);
		TMSystem.systemBus().subscribe(busViewerRef, SystemTopic.SYMBOLOGY);
		TMSystem.systemBus().subscribe(busViewerRef, SystemTopic.PROFIT_LOSS);
		TMSystem.systemBus().subscribe(busViewerRef, SystemTopic.IS_KEEP_CANCELED_TARGETS);
	}

	private AbstractTMPanel createBasketPanel(BasketKey basketKey, boolean isLayout) {
		// Creates a panel with no attached templates.
		return createBasketPanel(basketKey, ImmutableList.of(), isLayout);
	}

	/**
	 * Returns the existing panel when the key is already mapped, so repeated calls for one key
	 * never create a second panel. MLS_CHILD keys get an MLSChildTMPanel with no further setup;
	 * every other key gets a SplitTMPanel that takes the current global flags, this view's font
	 * and the shared default properties on each of its sub panels.
	 */
	private AbstractTMPanel createBasketPanel(BasketKey basketKey, Collection<TemplateKey> selectedTemplates, boolean isFromLayout) {
		BasketType basketType = basketKey.getBasketType();
		switch (basketType) {
		case MLS_CHILD:
			return basketPanels.computeIfAbsent(basketKey, k -> new MLSChildTMPanel(isFromLayout));
		default:
			return basketPanels.computeIfAbsent(basketKey, k -> {
				SplitTMPanel.Builder panelBuilder = new SplitTMPanel.Builder().isFromLayout(isFromLayout).basketKey(basketKey).attachedTemplates(selectedTemplates);
				SplitTMPanel panel = panelBuilder.build();
				panel.setSummaryFilterEnabled(globalProperties.isSummaryFilterEnabled());
				panel.setWaveEnabled(globalProperties.isWaveEnabled());
				panel.setShowTargetOrdersEnabled(globalProperties.isShowTargetOrders());
				panel.setFont(getFont());
				panel.subPanels().forEach(p -> p.setProperties(defaultProperties));
				return panel;
			});
		}
	}

	public void openBasketPanel(BasketType basketType) {
		// Must be called on the Swing thread; checkAccessThread enforces this before any docking
		// change.
		InvokeSwing.checkAccessThread();
		BasketKey basketKey = BasketKey.of(basketType);
		// already open, do nothing
		if (basketPanels.containsKey(basketKey)) {
			return;
		}
		AbstractTMPanel panel = createBasketPanel(basketKey, false);
		net.infonode.docking.View basketView = basketPanels.getView(panel);
		dockToOverview(basketView);
		// The updated panel list is posted before the query starts, and the current parameters are
		// set before startQuery so the first query already uses the selected context.
		DockPanels.postPanels(this, basketPanels.values());
		panel.setQueryParameters(queryParameters);
		panel.startQuery();
	}

	/**
	 * When the root already holds a split window, the basket view is added as a tab on whichever
	 * side does not hold the overview: if the overview is the right window the tab goes left,
	 * otherwise right. With no split yet, the overview is taken out of the root and re-added as
	 * the first window of a new split with the basket view second and the divider at 0.3.
	 */
	private void dockToOverview(net.infonode.docking.View basketView) {
		basketPanels.getExternalView(SUPER_OVERVIEW_ID).ifPresent(overview -> {
			Optional<SplitWindow> splitWindowOptional = TMViews.findSplitWindow(rootWindow);
			if (splitWindowOptional.isPresent()) {
				SplitWindow splitWindow = splitWindowOptional.get();
				DockingWindow parentWindow = overview.equals(splitWindow.getRightWindow()) ? splitWindow.getLeftWindow() : splitWindow.getRightWindow();
				TMViews.addTabView(basketView, parentWindow, rootWindow);
			} else {
				rootWindow.removeView(overview);
				SplitWindow splitWindow = new SplitWindow(false, 0.3f, overview, basketView);
				rootWindow.setWindow(splitWindow);
			}
		});
	}

	public void closeBasketPanel(BasketType basketType) {
		// Does nothing when no panel of that basket type is open.
		basketPanels.getBasketPanel(basketType).ifPresent(p -> closeBasketPanel(p));
	}

	/**
	 * Closes one basket panel: its query is stopped first so no further results arrive, the panel
	 * component is removed through the root window reached from each of the four edge window bars,
	 * and its view is unmapped, stripped of the primary dock button, removed, emptied and closed.
	 */
	private void closeBasketPanel(AbstractTMPanel panel) {
		if (panel == null) {
			return;
		}
		panel.stopQuery();
		WindowBar wbar = rootWindow.getWindowBar(Direction.UP);
		wbar.getRootWindow().remove(panel);
		wbar = rootWindow.getWindowBar(Direction.DOWN);
		wbar.getRootWindow().remove(panel);
		wbar = rootWindow.getWindowBar(Direction.LEFT);
		wbar.getRootWindow().remove(panel);
		wbar = rootWindow.getWindowBar(Direction.RIGHT);
		wbar.getRootWindow().remove(panel);
		basketPanels.removePanel(panel).ifPresent(v -> {
			primaryDockingViewInstance.uninstallPrimaryDockButton(v);
			rootWindow.removeView(v);
			v.removeAll();
			v.close();
		});
		// Errors from discard are printed and swallowed so the updated panel list is still posted
		// afterwards.
		try {
			panel.discard();
		} catch (Exception e) {
			e.printStackTrace();
		}
		DockPanels.postPanels(this, basketPanels.values());
	}

	@Override
	public void cleanup() {
		// Every basket panel is stopped and discarded before the map is cleared; the overview is
		// found through its external view and discarded only if that view's component is a
		// SuperComponent.
		basketPanels.values().stream().forEach(p -> {
			p.stopQuery();
			p.discard();
		});
		basketPanels.getExternalView(SUPER_OVERVIEW_ID).map(v -> v.getComponent()).filter(v -> v instanceof SuperComponent).ifPresent(v -> ((SuperComponent) v).discard());
		basketPanels.clear();
		// The docking listener is removed before the views are cleared and the root window closed,
		// so those closes do not reach it.
		rootWindow.removeListener(dockingListener);
		DockingLayout.clearAllViews(rootWindow);
		rootWindow.close();
		rootWindow.removeAll();
		// Unsubscribing the actor from both buses and unregistering from the event bus stops
		// messages from arriving after the components have been removed.
		TMSystem.errorBus().unsubscribe(busViewerRef);
		TMSystem.systemBus().unsubscribe(busViewerRef);
		TMViews.TMVIEW_EVENT_BUS.unregister(this);
		removeAll();
		super.cleanup();
	}

	@Override
	public void contextTupleChanged(ContextTable contextTable, String targetKey) {
		// The target is built from the context table and the tuple key; account numbers from the
		// overview are added only when the table needs all accounts, and the new parameters
		// replace the stored ones before being pushed to every basket panel.
		QueryParameters.Builder queryParametersBuilder = QueryParameters.builder().contextTarget(ContextTarget.create(contextTable, targetKey));
		if (ContextFields.isAllAccountsRequired(contextTable)) {
			queryParametersBuilder.accountNumbers(superComponent.getAccountNumbers());
		}
		queryParameters = queryParametersBuilder.build();
		basketPanels.setQueryParameters(queryParameters, true);
	}

	@Override
	public void contextTupleClear() {
		// Clearing the tuple resets the stored parameters to empty and clears them on the basket
		// panels as well.
		queryParameters = QueryParameters.empty();
		basketPanels.clearQueryParameters();
	}

	@Override
	public void accountsChanged(Iterable<Account> accounts) {
		// Only a SupervisorMainFrame parent has its title updated; user status is registered only
		// when at least one account is present.
		ILFrame ilFrame = this.getParentILFrame();
		if (ilFrame instanceof SupervisorMainFrame) {
			SupervisorMainFrame superFrame = (SupervisorMainFrame) ilFrame;
			superFrame.updateTitle();
		}
		if (!Iterables.isEmpty(accounts)) {
			TargetUtil.registerUserStatus();
		}
	}

	@Override
	public void contextTableChanged(ContextTable contextTable) {
		// A new context table invalidates the previous tuple, so parameters are reset exactly as
		// in contextTupleClear.
		queryParameters = QueryParameters.empty();
		basketPanels.clearQueryParameters();
	}

	public void refresh() {
		// Refreshes the overview and then the services of every basket panel.
		superComponent.refresh();
		basketPanels.refreshServices();
	}

	/**
	 * Load a saved layout by name.
	 */
	@Override
	public void loadLayout(String layoutName, SettingsData settingsData) {
		// Order matters: the base layout, default properties and global properties (which also
		// push the multileg parameter) are loaded before the dock layout, so panels created below
		// already see them.
		super.loadLayout(layoutName, settingsData);
		TMLayoutProperties.loadLayoutProperties(layoutName, settingsData, defaultProperties);
		loadGlobalPropertyLayouts(layoutName, settingsData);
		superComponent.loadLayout(layoutName, settingsData);
		DockPanelTMLayout dockLayout = null;
		try {
			dockLayout = DockPanelTMLayout.newLoadLayoutInstance(layoutName, settingsData);
		} catch (ParserConfigurationException e) {
			StringOut.printException(e);
		}
		if (dockLayout == null) {
			return;
		}
		// Older layouts are kept in legacyPanelLayout and sent for template migration with the bus
		// actor as sender; panels are built later in setMigratedTemplateLayouts, not here.
		if (PanelTMLayout.isOlderLayoutVersion(settingsData)) {
			legacyPanelLayout = Optional.of(dockLayout);
			TemplateSpeaker.getInstance().tell(new TemplateMessage.MigrateTabTemplates(dockLayout, ImmutableSet.of()), busViewerRef);
			return;
		}
		// normal operation
		Collection<AbstractTMPanel> panelLayouts = dockLayout.getDockNodes().stream().map(d -> BasketKey.of(d.getBasketType())).distinct().map(b -> createBasketPanel(b, true)).collect(Collectors.toList());
		loadLayoutAndStartQueries(layoutName, settingsData, panelLayouts);
	}

	/**
	 * Applies loaded state to the given panels and starts their queries: table properties and
	 * action panels, per-panel layouts, docking layout and selected tab, font, view compaction,
	 * panel list posting, then queries with the current parameters.
	 */
	private void loadLayoutAndStartQueries(String layoutName, SettingsData settingsData, Collection<AbstractTMPanel> panels) {
		// MUST BE BEFORE DOCKING LAYOUTS ARE LOADED
		panels.stream().flatMap(p -> p.subPanels()).filter(s -> s instanceof TableTMPanel).map(s -> (TableTMPanel) s).forEach(t -> {
			t.setProperties(defaultProperties);
			if (t instanceof ActionButtonTMPanel) {
				((ActionButtonTMPanel) t).doActionPanels(defaultProperties);
			}
		});
		panels.forEach(p -> p.loadLayout(layoutName, settingsData));
		loadDockingLayouts(layoutName, settingsData).ifPresent(d -> {
			// The decoder exists only for older layouts; the first saved basket key chooses the
			// selected tab.
			d.getSelectedBasketKeys().stream().findFirst().ifPresent(b -> DockingDecoder.setSelectedTab(b, rootWindow));
			// The first saved tab direction picks the template location: DOWN gives BOTTOM, any
			// other direction gives TOP, and no saved direction gives BOTTOM.
			TemplateLocation templateLocation = d.getTabDirections().stream().findFirst().map(t -> t == Direction.DOWN ? TemplateLocation.BOTTOM : TemplateLocation.TOP).orElse(TemplateLocation.BOTTOM);
			// The first selected dock view restores its template title and location, but only when
			// its panel is a SplitTMPanel.
			d.getSelectedDockViews().stream().findFirst().ifPresent(v -> {
				AbstractTMPanel panel = basketPanels.get(v.getBasketKey());
				if (panel instanceof SplitTMPanel) {
					SplitTMPanel splitPanel = (SplitTMPanel) panel;
					splitPanel.setSelectedTemplate(v.getTitle());
					splitPanel.setTemplateLocation(templateLocation);
				}
			});
		});
		loadFontLayouts(layoutName, settingsData);
		basketPanels.compactViews(rootWindow);
		DockPanels.postPanels(this, basketPanels.values());
		// Only basket split panels are given the current parameters and started here;
		// basketPanels.startQueries then runs after the overview view is restored.
		basketPanels.getBasketSplitTMPanels().forEach(p -> {
			p.setQueryParameters(queryParameters);
			p.startQuery();
		});
		basketPanels.getExternalView(SUPER_OVERVIEW_ID).ifPresent(overview -> overview.restore());
		basketPanels.startQueries();
	}

	@Override
	public void saveLayout(String layoutName, SettingsData settingsData) {
		// The layout version marker is written first so loadLayout can tell this format from an
		// older one.
		super.saveLayout(layoutName, settingsData);
		PanelTMLayout.writeLayoutVersion(settingsData);
		saveFontLayouts(layoutName, settingsData);
		saveSplitPanelLayouts(layoutName, settingsData);
		saveDockingLayouts(layoutName, settingsData);
		saveGlobalPropertyLayouts(layoutName, settingsData);
		superComponent.saveLayout(layoutName, settingsData);
		// After the view-level entries, each basket panel writes its own state under the same
		// layout name.
		basketPanels.values().forEach(p -> p.saveLayout(layoutName, settingsData));
	}

	/**
	 * Writes one dock node per mapped panel; a parse setup failure is printed and nothing is
	 * written for the dock nodes.
	 */
	private void saveSplitPanelLayouts(String layoutName, SettingsData settingsData) {
		try {
			DockPanelTMLayout layout = DockPanelTMLayout.newSaveLayoutInstance(layoutName);
			for (AbstractTMPanel splitPanel : basketPanels.values()) {
				DockPanelTMLayout.DockNode dockNode = createLayoutNode(splitPanel);
				layout.addDockNode(dockNode);
			}
			layout.saveLayout(settingsData);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}

	private DockPanelTMLayout.DockNode createLayoutNode(AbstractTMPanel panel) {
		net.infonode.docking.View view = basketPanels.getView(panel);
		if (view == null) {
			// this should never happen, but just in case there is a mistake
			view = basketPanels.getView(panel.getBasketKey());
		}
		// fall back to the panel's tab name when no view is found
		String title = view != null ? view.getTitle() : panel.getTabName();
		BasketType basketType = panel.getBasketType();
		return DockPanelTMLayout.dockNodeBuilder().basketType(basketType).title(title).build();
	}

	private void loadGlobalPropertyLayouts(String name, SettingsData settingsData) {
		// Reading the layout replaces the global properties, and summary, summary filter and wave
		// are applied unconditionally, unlike setGlobalProperties which applies only the flags
		// that changed.
		globalProperties = GlobalProperties.globalPropertiesReader(name, settingsData);
		sendGlobalPropertiesQuery(globalProperties);
		boolean isSummaryEnabled = globalProperties.isSummaryEnabled();
		setSummaryEnabled(isSummaryEnabled);
		boolean isSummaryFilter = globalProperties.isSummaryFilterEnabled();
		setSummaryFilter(isSummaryFilter);
		boolean isWaveEnabled = globalProperties.isWaveEnabled();
		this.setWaveEnabled(isWaveEnabled);
		superComponent.setAccountField(globalProperties.getAccountField());
	}

	private void saveGlobalPropertyLayouts(String name, SettingsData settingsData) {
		GlobalProperties.globalPropertiesWriter(name, globalProperties).saveLayout(settingsData);
	}

	private void loadFontLayouts(String layoutName, SettingsData layout) {
		// Falls back to the table default font when the layout holds no font.
		setFont(FontTMLayout.getFont(layoutName, layout, TMTableUtil.defaultFont()).orElse(TMTableUtil.defaultFont()));
	}

	private void saveFontLayouts(String layoutName, SettingsData layout) {
		FontTMLayout.setFont(getFont(), layoutName, layout);
	}

	@Override
	public void setFont(Font newFont) {
		// A reference compare: passing the same Font instance again skips the propagation to child
		// panels.
		if (getFont() == newFont) {
			return;
		}
		super.setFont(newFont);
		// The new font is pushed to the overview and to every basket panel, so panels opened later
		// read it through getFont in createBasketPanel.
		superComponent.setFont(newFont);
		basketPanels.values().forEach(p -> p.setFont(newFont));
	}

	private void sendGlobalPropertiesQuery(GlobalProperties globalProperties) {
		MultilegSymbolType multilegSymbolType = globalProperties.getMultilegSymbolType();
		// The copy builder keeps the existing context, target and account fields and only replaces
		// the multileg symbol type; the result is pushed with false, where context changes push
		// with true.
		queryParameters = QueryParameters.copyBuilder(queryParameters).multilegSymbolType(multilegSymbolType).build();
		basketPanels.setQueryParameters(queryParameters, false);
	}

	@Override
	public Collection<TMPanel> getTMPanels() {
		// The overview is always first in the list, followed by the basket panels.
		return ImmutableList.<TMPanel>builder().add(superComponent).addAll(basketPanels.values()).build();
	}

	@Override
	public TMPanel getFocusedTMPanel() {
		// Focus is resolved in three steps: a directly focused TMPanel, then the overview if its
		// view was the last focused one, then the focused split panel.
		TMPanel focusedPanel = TMFocusTracker.findFocusedTMPanel(rootWindow);
		if (focusedPanel != null) {
			return focusedPanel;
		}
		net.infonode.docking.View view = TMFocusTracker.getLastFocusedView(rootWindow);
		if (view != null) {
			// the super component is focused only when its own tab was last focused
			net.infonode.docking.View superView = basketPanels.getExternalView(SUPER_OVERVIEW_ID).orElse(null);
			if (Objects.equals(view, superView)) {
				return superComponent;
			}
		}
		return TMFocusTracker.findFocusedSplitTMPanel(rootWindow);
	}

	@Override
	public GlobalProperties getGlobalProperties() {
		return globalProperties;
	}

	@Override
	public void setGlobalProperties(GlobalProperties globalProperties) {
		// The old properties are kept so each summary, summary filter and wave flag is reapplied
		// only when its value changed; the multileg parameter and account field are applied every
		// time.
		GlobalProperties oldProperties = this.globalProperties;
		this.globalProperties = globalProperties;
		boolean wasSummaryEnabled = oldProperties.isSummaryEnabled();
		boolean wasSummaryFilter = oldProperties.isSummaryFilterEnabled();
		boolean wasWaveEnabled = oldProperties.isWaveEnabled();
		boolean isSummaryEnabled = globalProperties.isSummaryEnabled();
		boolean isSummaryFilter = globalProperties.isSummaryFilterEnabled();
		boolean isWaveEnabled = globalProperties.isWaveEnabled();
		if (wasSummaryEnabled != isSummaryEnabled) {
			setSummaryEnabled(isSummaryEnabled);
		}
		if (wasSummaryFilter != isSummaryFilter) {
			setSummaryFilter(isSummaryFilter);
		}
		if (wasWaveEnabled != isWaveEnabled) {
			setWaveEnabled(isWaveEnabled);
		}
		sendGlobalPropertiesQuery(globalProperties);
		superComponent.setAccountField(globalProperties.getAccountField());
	}

	private void setWaveEnabled(boolean isWaveEnabled) {
		// Only summary panels reported by basketPanels receive the wave selection flag.
		basketPanels.summaryStream().forEach(s -> s.setWaveSelectEnabled(isWaveEnabled));
	}

	private void setSummaryFilter(boolean isSummaryFilter) {
		// Only panels that are SplitTMPanel instances are changed; others in getTMPanels are
		// passed over.
		for (TMPanel panel : getTMPanels()) {
			if (panel instanceof SplitTMPanel) {
				SplitTMPanel splitPanel = (SplitTMPanel) panel;
				splitPanel.setSummaryFilterEnabled(isSummaryFilter);
			}
		}
	}

	private void setSummaryEnabled(boolean isSummaryEnabled) {
		// Applies the summary flag through the legacy setter to each SplitTMPanel, skipping other
		// panel types.
		for (TMPanel panel : getTMPanels()) {
			if (panel instanceof SplitTMPanel) {
				SplitTMPanel splitPanel = (SplitTMPanel) panel;
				splitPanel.legacySetSummaryEnabled(isSummaryEnabled);
			}
		}
	}

	@Override
	public TMProperties getDefaults() {
		return defaultProperties;
	}

	@Override
	public void updateAllBanners() {
	}

	@Override
	public void commitSettings() {
	}

	@Override
	public View getView() {
		return this;
	}

	private void saveDockingLayouts(String layoutName, SettingsData layout) {
		// View icons are cached before serialization and restored afterwards; the restore sits
		// outside the try, so it also runs when writing fails.
		Icon[] icons = basketPanels.cacheViewIcons();
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream out = new ObjectOutputStream(bos);
			rootWindow.write(out);
			out.flush();
			// The encoded string is stored under both the plain and the -v2 key; a null encoding
			// stores nothing under either.
			String dockingLayout = TMViews.encodeDockingVersion2(bos);
			if (dockingLayout != null) {
				layout.put(TMLayout.lid(layoutName, "DockingWindows"), dockingLayout);
				layout.put(TMLayout.lid(layoutName, "DockingWindows-v2"), dockingLayout);
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		basketPanels.restoreViewIcons(icons);
		// Primary docking state is saved even if writing the root window failed.
		primaryDockingViewInstance.saveLayout(layout);
	}

	private Optional<DockingDecoder> loadDockingLayouts(String layoutName, SettingsData layout) {
		Optional<DockingDecoder> dockingDecoder = Optional.empty();
		// A legacy decoder is created only for older layout versions; any failure while
		// constructing it leaves the result empty.
		if (PanelTMLayout.isOlderLayoutVersion(layout)) {
			try {
				DockingDecoder decoder = new DockingDecoder(layoutName, layout);
				dockingDecoder = Optional.ofNullable(decoder);
			} catch (Exception e) {
				// no docking layout to decode
			}
		}
		// Only the -v2 key is read back here; a missing entry leaves the current window
		// arrangement as it is.
		String dockingLayout = layout.get(TMLayout.lid(layoutName, "DockingWindows-v2"));
		if (dockingLayout != null) {
			decodeDockingVersion2(dockingLayout);
		}
		// this is needed to initialize all primaryViewDocking views in tandem
		// with the legacy panels
		primaryDockingViewInstance.loadLayout(layout, basketPanels.getViewMap());
		// need to restore all basket panel relationships back to the original
		// primary docking view from the new open/close toggle view entries
		basketPanels.restoreStandardViewIDs();
		return dockingDecoder;
	}

	/**
	 * Reads the saved window tree into the root window; on any failure the error is printed and
	 * basketPanels puts its views back into the root. The finally block adds a fresh theme
	 * properties object to the root window's properties after every read, successful or not.
	 */
	private void decodeDockingVersion2(String dockingLayout) {
		try {
			ByteArrayInputStream bis = TMViews.decodeDockingVersion2(dockingLayout);
			rootWindow.read(FilteredObjectInputStream.create(bis));
		} catch (Exception e) {
			StringOut.printException(e);
			e.printStackTrace();
			basketPanels.restoreViewsTo(rootWindow);
		} finally {
			RootWindowProperties properties = new RootWindowProperties();
			DockingWindowsTheme currentTheme = new NShapedGradientDockingTheme();
			properties.addSuperObject(currentTheme.getRootWindowProperties());
			rootWindow.getRootWindowProperties().addSuperObject(properties);
		}
	}

	/**
	 * Builds a map of export title to panel sorted in natural string order. Panels without a
	 * docking view are skipped; split panels contribute each sub panel under its own title.
	 * Collectors.toMap throws on two sub panels with the same title, and the Guava builder throws
	 * on a title repeated across panels.
	 */
	private SortedMap<String, AbstractTMPanel> getExportableActivePanels() {
		ImmutableSortedMap.Builder<String, AbstractTMPanel> builder = ImmutableSortedMap.naturalOrder();
		for (AbstractTMPanel panel : basketPanels.values()) {
			net.infonode.docking.View dockView = basketPanels.getView(panel);
			if (dockView == null) {
				continue;
			}
			if (panel instanceof SplitTMPanel) {
				builder.putAll(((SplitTMPanel) panel).getSubPanels().stream().collect(Collectors.toMap(p -> TMViews.getExportTitle(dockView, p), p -> p)));
			} else if (panel instanceof AbstractTMPanel) {
				String panelTitle = TMViews.getExportTitle(dockView, panel);
				builder.put(panelTitle, panel);
			}
		}
		return builder.build();
	}

	@Override
	public void setErrorMessage(ErrorMessage errorMessage) {
		// Must run on the Swing thread; forwards only the message text to the server connection as
		// a server message event with fixed codes.
		InvokeSwing.checkAccessThread();
		OEServerConnection.postServerMessageEvent(11, 30, errorMessage.message.toString());
	}

	@Override
	public void setServiceMessage(SystemMessage payloadMessage) {
		InvokeSwing.checkAccessThread();
		// Only SYMBOLOGY and CURRENCY are handled; every other topic falls to default and is
		// ignored.
		switch (payloadMessage.systemTopic) {
		case SYMBOLOGY:
			basketPanels.refreshServices();
			break;
		case CURRENCY:
			// The payload's text and the cached enabled flag are the defaults, replaced by the
			// fields of a SystemCurrencyBusMessage when the payload is one.
			Object currencyPayload = payloadMessage.message;
			String newCurrency = currencyPayload.toString();
			boolean newIsEnabled = isSystemCurrencyEnabled;
			if (currencyPayload instanceof SystemBus.SystemCurrencyBusMessage) {
				SystemBus.SystemCurrencyBusMessage systemCurrency = (SystemBus.SystemCurrencyBusMessage) currencyPayload;
				newIsEnabled = systemCurrency.isEnabled;
				newCurrency = systemCurrency.currency;
			}
			// The negative parenthesis setting is updated before the unchanged check, so it runs
			// even when nothing else changes.
			DoubleCalculatorValue.updateNegParenthesis();
			// The compare ignores case: a cached USD that is enabled, followed by an enabled usd,
			// breaks out without updating; EUR updates the currency columns of every split panel
			// and refreshes.
			if (this.systemCurrency.equalsIgnoreCase(newCurrency) && this.isSystemCurrencyEnabled == newIsEnabled) {
				break;
			}
			this.systemCurrency = newCurrency;
			this.isSystemCurrencyEnabled = newIsEnabled;
			basketPanels.getSplitTMPanels().forEach(p -> p.updateCurrencyColumnFields(this.systemCurrency));
			this.refresh();
			break;
		default:
			break;
		}
	}

	@Override
	public void setServerMessageEvent(ServerMessageEvent serverMessageEvent) {
		InvokeSwing.checkAccessThread();
		SystemStatusFrame.addMessage(serverMessageEvent);
	}

	@Override
	public void print(boolean showPreview) {
		// Printing works only when the focused panel is a SplitTMPanel; otherwise a message is
		// logged and nothing prints.
		TMPanel splitPanel = TMFocusTracker.findFocusedTMPanel(rootWindow);
		if (!(splitPanel instanceof SplitTMPanel)) {
			StringOut.println(this.getClass().getSimpleName() + " Error: <print> Could not find focused panel from rootWindow.");
			return;
		}
		((SplitTMPanel) splitPanel).getDetails().map(d -> {
			JTable detailsTable = d.getTreeTMTable().getComponent();
			// MUST merge the freezeTables in front into a single coherent count
			// list
			if (d.isFreezePaneVisible() && d instanceof TableTMPanel) {
				JTable freezeTable = ((DetailsTMPanel) d).getFreezeComponent().map(f -> f.getTableComponent()).orElse(null);
				PrintableTable detailsPrintTable = new PrintableTable(detailsTable, null, "");
				PrintableTable freezePrintTable = new PrintableTable(freezeTable, null, "");
				return PDFPrint.mergeTables(freezePrintTable, detailsPrintTable);
			}
			return PDFPrint.createColumnOrderTable(detailsTable);
		}).ifPresent(t -> PDFPrint.instance().printTables(ImmutableList.of(t), STRINGS.getString("ts.title"), PDFPrint.ORIENTATION.LANDSCAPE, true));
	}

	@Override
	public Optional<JTable> getPromptForExportTable(JTable selTable) {
		// Nothing is offered when no basket panel has an exportable view or no tab view is
		// selected.
		Map<String, AbstractTMPanel> exportPanels = getExportableActivePanels();
		if (exportPanels.isEmpty()) {
			return Optional.empty();
		}
		net.infonode.docking.View focusedView = TMViews.findSelectedTabView(rootWindow);
		if (focusedView == null) {
			return Optional.empty();
		}
		Optional<? extends TMPanel> focusedPanel = Optional.empty();
		Component focusedComponent = focusedView.getComponent();
		if (focusedComponent instanceof SplitTMPanel) {
			SplitTMPanel viewPanel = (SplitTMPanel) focusedComponent;
			Optional<JTable> detailsTable = getExportTable(viewPanel.getDetails());
			Optional<JTable> summaryTable = getExportTable(viewPanel.getSummary());
			// Preselection matches by identity: the details or summary panel whose export table is
			// the very JTable passed in becomes the default choice, otherwise the default title is
			// empty.
			if (detailsTable.isPresent() && detailsTable.get() == selTable) {
				focusedPanel = viewPanel.getDetails();
			} else if (summaryTable.isPresent() && summaryTable.get() == selTable) {
				focusedPanel = viewPanel.getSummary();
			}
		} else if (focusedComponent instanceof AbstractTMPanel) {
			focusedPanel = Optional.of((AbstractTMPanel) focusedComponent);
		}
		String focusedTitle = focusedPanel.map(p -> TMViews.getExportTitle(focusedView, p)).orElse("");
		// The overview's name is appended after the sorted panel titles as the last choice.
		String[] names = FluentIterable.from(exportPanels.keySet()).append(superComponent.getName()).toArray(String.class);
		Object selection = JOptionPane.showInputDialog(this, STRINGS.getString("tm.export.table.question"), "Export selection", JOptionPane.QUESTION_MESSAGE, null, names, focusedTitle);
		// Cancelling the dialog returns empty.
		if (selection == null) {
			return Optional.empty();
		}
		TMPanel selPanel = exportPanels.get(selection);
		// The overview is chosen only when the selected name is not also a panel title.
		if (selPanel == null && selection.equals(superComponent.getName())) {
			selPanel = superComponent;
		}
		return getExportTable(Optional.ofNullable(selPanel));
	}

	/**
	 * Same prompt as the table-taking version, but the default choice is always the details panel
	 * of a focused split panel.
	 */
	@Override
	public Optional<JTable> getPromptForExportTable() {
		Map<String, AbstractTMPanel> exportPanels = getExportableActivePanels();
		if (exportPanels.isEmpty()) {
			return Optional.empty();
		}
		net.infonode.docking.View focusedView = TMViews.findSelectedTabView(rootWindow);
		if (focusedView == null) {
			return Optional.empty();
		}
		Optional<? extends TMPanel> focusedPanel = Optional.empty();
		Component focusedComponent = focusedView.getComponent();
		if (focusedComponent instanceof SplitTMPanel) {
			SplitTMPanel viewPanel = (SplitTMPanel) focusedComponent;
			focusedPanel = viewPanel.getDetails();
		} else if (focusedComponent instanceof AbstractTMPanel) {
			focusedPanel = Optional.of((AbstractTMPanel) focusedComponent);
		}
		String focusedTitle = focusedPanel.map(p -> TMViews.getExportTitle(focusedView, p)).orElse("");
		String[] names = FluentIterable.from(exportPanels.keySet()).append(superComponent.getName()).toArray(String.class);
		Object selection = JOptionPane.showInputDialog(this, STRINGS.getString("tm.export.table.question"), "Export selection", JOptionPane.QUESTION_MESSAGE, null, names, focusedTitle);
		if (selection == null) {
			return Optional.empty();
		}
		TMPanel selPanel = exportPanels.get(selection);
		if (selPanel == null && selection.equals(superComponent.getName())) {
			selPanel = superComponent;
		}
		return getExportTable(Optional.ofNullable(selPanel));
	}

	@Override
	public Optional<JTable> getSelectedExportTable() {
		// Exports whatever getFocusedTMPanel resolves to; a null result gives empty.
		return getExportTable(Optional.ofNullable(getFocusedTMPanel()));
	}

	/**
	 * Details panels with a freeze component export the frozen and main tables merged; other table
	 * panels export their tree table; the overview exports its own table; any other panel type
	 * gives empty.
	 */
	private Optional<JTable> getExportTable(Optional<? extends TMPanel> selPanelOptional) {
		if (!selPanelOptional.isPresent()) {
			return Optional.empty();
		}
		TMPanel selPanel = selPanelOptional.get();
		JTable jTable = null;
		if (selPanel instanceof TableTMPanel) {
			JTable freezeTable = null;
			if (selPanel instanceof DetailsTMPanel) {
				freezeTable = ((DetailsTMPanel) selPanel).getFreezeComponent().map(FreezeComponent::getTableComponent).orElse(null);
			}
			JTable panelTable = ((TableTMPanel) selPanel).getTreeTMTable().getComponent();
			if (freezeTable != null) {
				JTable mergedTable = TableExport.mergeTables(freezeTable, panelTable);
				jTable = mergedTable;
			} else if (panelTable != null) {
				jTable = panelTable;
			}
		} else if (selPanel instanceof SuperComponent) {
			jTable = ((SuperComponent) selPanel).getTableComponent();
		}
		return Optional.ofNullable(jTable);
	}

	@Override
	public void hideOrDestroyPanel(AbstractTMPanel closedPanel, Optional<DockingWindow> dockingWindowOptional) {
		if (closedPanel == null) {
			return;
		}
		// The panel is closed first, then every view found inside the given docking window has its
		// primary dock button removed and is taken out of the root before the window's container
		// is emptied.
		closeBasketPanel(closedPanel);
		dockingWindowOptional.ifPresent(dockingWindow -> {
			List<net.infonode.docking.View> views = TMViews.parseDockingWindow(dockingWindow);
			for (net.infonode.docking.View view : views) {
				primaryDockingViewInstance.uninstallPrimaryDockButton(view);
				rootWindow.removeView(view);
			}
			TMViews.containerRemoveAll(dockingWindow);
		});
	}

	public Set<TMPanel> getStaticTMPanels() {
		// Only the overview is listed as static.
		return ImmutableSet.of(superComponent);
	}

	@Subscribe
	public void TabTitleChanged(NeoWindowMenuUtil.TabTitleChanged tabTitleChanged) {
		View sourceView = tabTitleChanged.getNeoView();
		// The event bus is shared by views, so only title changes from this view cause the panel
		// list to be posted again.
		if (Objects.equals(sourceView, this)) {
			// propagate to all splitpanes
			DockPanels.postPanels(this, basketPanels.values());
		}
	}

	public List<String> getActiveSymbolList() {
		// Only a last focused view holding a SplitTMPanel supplies symbols; otherwise an empty
		// immutable list is returned.
		Optional<net.infonode.docking.View> focusedViewWindow = TMViews.getLastFocusedView(rootWindow);
		if (focusedViewWindow.isPresent()) {
			net.infonode.docking.View viewWindow = focusedViewWindow.get();
			Component focusedComponent = viewWindow.getComponent();
			if (focusedComponent instanceof SplitTMPanel) {
				return ((SplitTMPanel) focusedComponent).getActiveSymbolList();
			}
		}
		return ImmutableList.of();
	}

	/**
	 * letting the super view know that the tab detail view has changed, and as
	 * such the focus needs to be refreshed
	 */
	@Subscribe
	public void handleMonitorLinkEvent(DetailsTMPanel.MonitorLinkEvent monitorLinkEvent) {
		// The source must equal a sub panel of one of this view's split panels; a match with no
		// last focused view posts nothing.
		DetailsTMPanel eventSource = monitorLinkEvent.getEventSource();
		// verify that this is coming from a detail panel of a basket panel, otherwise ignore this event
		basketPanels.values().stream().map(p -> p instanceof SplitTMPanel ? (SplitTMPanel) p : null).filter(Objects::nonNull).flatMap(p -> p.getSubPanels().stream()).filter(s -> Objects.equals(eventSource, s)).findFirst()
				.ifPresent(s -> {
					Optional<net.infonode.docking.View> focusedViewWindow = TMViews.getLastFocusedView(rootWindow);
					if (focusedViewWindow.isPresent()) {
						net.infonode.docking.View viewWindow = focusedViewWindow.get();
						dockingListener.postTabChangeEvent(viewWindow);
					}
				});
	}

	@Override
	public void setMigratedTemplateLayouts(TemplateSpeaker.MigratedTemplateLayouts migratedTemplateLayouts) {
		// Migration replies are applied only while an older layout is pending and the reply
		// carries that same layout instance, compared by reference, so replies for other loads are
		// ignored.
		if (!legacyPanelLayout.isPresent()) {
			return;
		}
		DockPanelTMLayout legacyTMLayout = legacyPanelLayout.get();
		TabLayout tabLayout = migratedTemplateLayouts.getTabLayout();
		if (legacyTMLayout != tabLayout) {
			return;
		}
		// only one basket panel here, however, it is represented by multiple
		// views
		this.basketPanels.mapLegacyViewId(SuperComponent.TAB_NAME, BasketKey.of(BasketType.SUPERVISOR));
		String layoutName = migratedTemplateLayouts.getLayoutName();
		SettingsData settingsData = migratedTemplateLayouts.getSettingsData();
		// This local collection has the same name as the field; the field keeps the view map,
		// while the local holds only the panels built from the migrated layout.
		Collection<AbstractTMPanel> basketPanels = loadMigratedBasketPanels(migratedTemplateLayouts);
		loadLayoutAndStartQueries(layoutName, settingsData, basketPanels);
		// all migrated legacy layouts end up as modernized and no longer need
		// to be mapped
		legacyPanelLayout = Optional.empty();
	}

	/**
	 * Builds one panel per migrated basket key and attaches the templates whose type lists that
	 * key's basket type; a template type listing two basket types is attached to both panels. NIL
	 * keys are logged and skipped, and each legacy tab id of a key is redirected to that key's
	 * panel.
	 */
	private Collection<AbstractTMPanel> loadMigratedBasketPanels(TemplateSpeaker.MigratedTemplateLayouts migratedTemplateLayouts) {
		ImmutableList.Builder<AbstractTMPanel> panelsBuilder = ImmutableList.builder();
		for (BasketKey basketKey : migratedTemplateLayouts.getBasketKeys()) {
			if (basketKey.getBasketType() == BasketType.NIL) {
				debug.error("<SupervisorView> Incomplete migrated layout.  Invalid basketKey=" + basketKey);
				continue;
			}
			Collection<TemplateKey> templateKeys = migratedTemplateLayouts.values().stream().filter(t -> t.getTemplateType().getBasketTypes().stream().anyMatch(b -> b == basketKey.getBasketType())).map(t -> t.getTemplateKey())
					.collect(Collectors.toList());
			AbstractTMPanel panel = createBasketPanel(basketKey, templateKeys, true);
			panelsBuilder.add(panel);
			SetMultimap<BasketKey, String> templateTabIDs = migratedTemplateLayouts.getTabLayout().getTabIDs();
			Collection<String> tabIDs = templateTabIDs.get(basketKey);
			// redirect legacy viewIDs to the new basket panels
			for (String tabId : tabIDs) {
				basketPanels.mapLegacyViewId(tabId, basketKey);
			}
		}
		return panelsBuilder.build();
	}

	public static void main(String[] args) {
		// Standalone launcher: logs in to both services from the arguments or falls back to fixed
		// profiles, then builds the frame on the Swing thread.
		MarketLogin.loginOrElse(args, MarketLogin.SAVBETA);
		OELogin.loginOrElse(args, OELogin.SAVOEDEV);
		SwingUtilities.invokeLater(() -> {
			LookAndFeelUtil.installLafNimbus();
			JFrame frame = new JFrame();
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.setLayout(new BorderLayout());
			// The view is created with defaults loaded, so its queries start immediately without a
			// saved layout.
			SupervisorView sView = new SupervisorView(true, "super.view");
			frame.add(sView, BorderLayout.CENTER);
			frame.setSize(1024, 768);
			frame.setVisible(true);
		});
	}
}
