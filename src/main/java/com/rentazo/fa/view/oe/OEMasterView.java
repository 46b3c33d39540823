/*
 * Hosts up to three order tickets in one panel: a stock view, an options ticket and a futures
 * ticket. Only one is shown at a time, framed by four side action-button panels for its ticket
 * type and a collapsible plugin panel. setCurrentView rebuilds the component tree around the
 * chosen ticket, carries toolbar visibility across and fires plugin events, and getCurrentView
 * maps currentViewID back to a ticket. sendOrder turns an OEMessage into a ScaledOrderAction, asks
 * the plugins to confirm and then sends. saveLayout and loadLayoutPrivate store and restore ticket
 * state, visible plugins and action panels under keys prefixed by the layout name.
 */
package com.rentazo.fa.view.oe;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.Attribute;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributeFactory;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.plugin.action.OrderChangeTicketAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.ScaledOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.data.properties.ExtendedProperties;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.plugin.targetManager.TargetPlugin;
import com.rentazo.fa.plugin.targetManager.TargetPluginPanel;
import com.rentazo.fa.view.DockingLayout;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NFrameType;
import com.rentazo.fa.view.NumberSpinner;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.ActionButtonListPanel;
import com.rentazo.fa.view.action.ActionButtonListPanelChangedEvent;
import com.rentazo.fa.view.action.DestinationChangedListener;
import com.rentazo.fa.view.action.PluginParentPanelInterface;
import com.rentazo.fa.view.common.ui.NCollapsiblePanel;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.layout.events.AddLockedWindowEvent;
import com.rentazo.fa.view.layout.events.RemoveLockedWindowEvent;
import com.rentazo.fa.view.oc.OCFrame;
import com.rentazo.fa.view.oc.OCView;
import com.rentazo.fa.view.oe.futures.FuturesTicket;
import com.rentazo.fa.view.oe.fx.FxTicket;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.options.OptionTicketToolBar;
import com.rentazo.fa.view.oe.options.OptionsTicket;
import com.rentazo.fa.view.oe.preferences.OrderEntryActions;
import com.rentazo.fa.view.util.ScreenBoundsUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.DockingWindowAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// This class manages the different views available for order entry.
// This includes the stock view, the options view and the futures view.
public class OEMasterView extends View implements KeyListener, PluginParentPanelInterface {

    private static final String EMPTY_STRING = "";

    /**
     * Ticket type suffixes passed to getTicketTypeName for the options and futures tickets; the
     * stock ticket uses the literal "stocks" instead.
     */
    public static final String FUTURES_LID = "futures";
    public static final String OPTIONS_LID = "options";

    /**
     * View identifiers held in currentViewID and written to layouts under name + TRADE_VIEW_TYPE.
     * getCurrentView and getCurrentViewTicketType compare against them case-sensitively, while
     * layout loading compares ignoring case.
     */
    public static String STOCK_VIEW = "StocksView";
    public static String OPTION_VIEW = "OptionView";
    public static String FUTURES_VIEW = "FuturesView";    
    public static String CLICKPAD_VIEW = "FuturesView";        
    
    /**
     * Suffixes appended straight to a layout name with no separator to form keys: name "L1" gives
     * "L1TradeViewType", "L1VisiblePlugin_1" and "L1SeenPluginsBefore".
     */
    public static String TRADE_VIEW_TYPE = "TradeViewType";
    public static String VISIBLE_PLUGIN = "VisiblePlugin";
    public static String SEEN_PLUGINS_BEFORE = "SeenPluginsBefore";

    /**
     * Side identifiers used in action panel layout keys, built as name + "." + side + "." + view
     * ID, for example "L1.LeftA.StocksView".
     */
    public static final String TOP_ACTION_LID = "TopA";
    public static final String BOTTOM_ACTION_LID = "BottomA";
    public static final String RIGHT_ACTION_LID = "RightA";
    public static final String LEFT_ACTION_LID = "LeftA";

    /**
     * ticketPanel holds only the current ticket in its single cell. masterMainPanelScrollPane is
     * non-null only when init chose the scrolling layout, and every rebuild checks it to decide
     * whether the scroll pane or the bare main panel goes into row 2.
     */
    JPanel ticketPanel = null;
    JScrollPane masterMainPanelScrollPane = null;
    OEView orderEntryView;
    OptionsTicket optionsView;
    FuturesTicket futuresView;
    
    /**
     * Four side panels per ticket type. Each set is created only when that ticket exists, so in a
     * stock-only view the options and futures sets stay null, and their uses are guarded by the
     * ticket's null check or a direct null test.
     */
    private ActionButtonListPanel stocksLeftActionPanel = null;
    private ActionButtonListPanel stocksRightActionPanel = null;
    private ActionButtonListPanel stocksTopActionPanel = null;
    private ActionButtonListPanel stocksBottomActionPanel = null;

    private ActionButtonListPanel optionsLeftActionPanel = null;
    private ActionButtonListPanel optionsRightActionPanel = null;
    private ActionButtonListPanel optionsTopActionPanel = null;
    private ActionButtonListPanel optionsBottomActionPanel = null;

    private ActionButtonListPanel  futuresLeftActionPanel = null;
    private ActionButtonListPanel  futuresRightActionPanel = null;
    private ActionButtonListPanel  futuresTopActionPanel = null;
    private ActionButtonListPanel  futuresBottomActionPanel = null;
    
    /**
     * masterMainPanel holds actionsPanel, which has the current ticket's side panels at its edges
     * and ticketPluginPanel in its center. ticketPluginPanel stacks ticketPanel above the
     * collapsible plugin panel.
     */
    JPanel masterMainPanel = null;
    JPanel actionsPanel = null;
    JPanel ticketPluginPanel = null;

    CellConstraints cell = new CellConstraints();
    /**
     * Set only by the futures-only constructor, before init runs, so that init builds the plugin
     * panel without the target plugin.
     */
    private boolean udsLegTargetsView = false;

    /**
     * Backing value for isShowHelperPlugins; setCurrentView resets it to true on every view
     * switch.
     */
    private boolean showPlugins = true;

    /**
     * Last order size reported through a type 4 plugin event in notifyPlugins; it stays 0 until
     * such an event parses successfully.
     */
    int lastOrderSize = 0;

    /**
     * currentViewID is null until the first successful setCurrentView. isLayoutInProgress is true
     * only during the plugin loop of loadLayoutPrivate, and while it is set pack skips the frame
     * pack.
     */
    String currentViewID = null;
    boolean isLayoutInProgress = false;
    /**
     * Source of the plugin event being handled in handleAutoPluginActionEvent. While it is
     * non-null, notifyPlugins stamps it onto outgoing events, so notifications sent from inside
     * that handling carry the original source.
     */
    private String pluginEventSource = null;

    static Logger log = LoggerFactory.getLogger("PluginParent");
    static Logger oeLog = LoggerFactory.getLogger("oe.ticket.create");

    /**
     * Listeners notified by the notify methods. The tickets themselves are added here by init and
     * setOEView, so each ticket hears about link, symbol, lock, toolbar and account changes.
     */
    private List<OEViewListener> listenerList = new Vector<OEViewListener>();
    private MyDockingWindowListener dockingWindowListener = new MyDockingWindowListener();
    private String clickTradingSymbolString = null;
    private OEMessage clickTradingOEMessage = null;
    private String tabName = null;
    /**
     * Fixed at construction; it decides isDockingLayout, which in turn controls scroll pane use,
     * self-resizing and registration of the docking listener.
     */
    private final NFrameType parentFrameType;
    
    private CopyOnWriteArrayList<NeoPluginDescription> destinationRecommendationPluginDescs = new CopyOnWriteArrayList<NeoPluginDescription>();
    
    // Master view for a futures ticket only, used when displaying leg targets.
    public OEMasterView(FuturesTicket futuresTicket, NFrameType parentFrameType) {
    	this.parentFrameType = parentFrameType;
        // Must be set before init, because init reads it to exclude the target plugin from the
        // plugin panel.
        udsLegTargetsView = true;
        init(null, null, futuresTicket, false);
    }

	/**
	 * General constructor. Any ticket argument may be null, and init shows the first non-null one
	 * in stock, options, futures order.
	 */
	public OEMasterView(OEView oeView, OptionsTicket opView, FuturesTicket futuresTicket, NFrameType parentFrameType) {
		this.parentFrameType = parentFrameType;
		init(oeView, opView, futuresTicket, false);
	}

	/**
	 * Same as the general constructor, except that forceUseScrollPane wraps the main panel in a
	 * scroll pane even outside a docking layout.
	 */
	public OEMasterView(OEView oeView, OptionsTicket opView, FuturesTicket futuresTicket, boolean forceUseScrollPane, NFrameType parentFrameType) {
		this.parentFrameType = parentFrameType;
		init(oeView, opView, futuresTicket, forceUseScrollPane);
	}

    @Override
    protected void initViewFocusSettings() {
    }

    /**
     * Registers the docking listener. Call it only after the view has been added to its frame,
     * since the listener looks up the parent frame and registers nothing when the frame is missing
     * or the layout isn't docking.
     */
    public void postAddInit() {
        dockingWindowListener.addListener();
    }

    public void init(OEView oeView, OptionsTicket opView, FuturesTicket futuresTicket, boolean forceUseScrollPane) {
        // Each listener is bound to this view as its target; dispose removes them later under the
        // same event names.
        EventRegistry.addListener("AddLockedWindow", new AddOEViewLockedWindowListener(this));
        EventRegistry.addListener("RemoveLockedWindow", new RemoveOEViewLockedWindowListener(this));
        EventRegistry.addListener("ActionButtonListPanelChangedEvent", new ActionButtonListPanelListener(this));
        
        // Tickets are OEViewListeners too. Registering them here lets each one receive link,
        // symbol, lock, toolbar and account notifications passed through this view.
        if (oeView != null) {
            addOEViewListener(oeView);
        }

        if (opView != null) {
            addOEViewListener(opView);
        }
        
        if (futuresTicket != null) {
        	addOEViewListener(futuresTicket);
        }

        // Two rows: row 1 holds the ticket, and row 2 holds the collapsible plugin panel, which
        // grows to fill the remaining space.
        ticketPluginPanel = new JPanel(new FormLayout("fill:default:grow", "default, fill:default:grow"));
        ticketPluginPanel.setBorder(BorderFactory.createLineBorder(LAFSettings.getWindowBorderColor()));
        ticketPanel = new JPanel(new FormLayout("fill:default:grow", "fill:default:grow"));

        // Puts the plugins created below into the plugins panel
        if (udsLegTargetsView) {
            // the target plugin is excluded for the legs ticket
            List<String> excludedPlugins = new ArrayList<String>();
            excludedPlugins.add("TargetPlugin");
            // The plugin is excluded by its name, "TargetPlugin".
            pluginPanel = new PluginPanel(this, excludedPlugins);
        } else {
            pluginPanel = new PluginPanel(this);
        }

        // Starts from showPlugins, which is true on construction.
        pluginPanel.setVisible(isShowHelperPlugins());
        

        orderEntryView = oeView;

        // When a stock view exists it always takes the ticket slot first.
        if (orderEntryView != null) {
            orderEntryView.setMasterView(this);
            ticketPanel.add(orderEntryView, cell.xy(1, 1));
        }

        optionsView = opView; // this is actually a OptionsTicket object
        if (optionsView != null) {
            // The options ticket takes the slot only when there is no stock view; otherwise it
            // stays unplaced until setCurrentView adds it.
            if (orderEntryView == null) {
                optionsView.setVisible(true);
                ticketPanel.add(optionsView, cell.xy(1, 1));
            }
            optionsView.setMasterView(this);
        }

        futuresView = futuresTicket; 
        if (futuresView != null) {
        	// The futures ticket is placed only when it is the sole ticket, and it is hidden
        	// otherwise, so the visibility checks further down pick the right ticket.
        	if ((orderEntryView == null) && (optionsView == null)) {
        		futuresView.setVisible(true);
        		ticketPanel.add(futuresView, cell.xy(1,1));
        	} else {
        		futuresView.setVisible(false);
        	}
        	futuresView.setMasterView(this);
        }

        ticketPluginPanel.add(ticketPanel, cell.xy(1, 1));
        ticketPluginPanel.add(new NCollapsiblePanel(pluginPanel), cell.xy(1, 2));

        // Action panels are built only for tickets that exist. The set...ActionPanel methods would
        // fail on null panels if called for an absent ticket type.
        if (orderEntryView != null) {
            createStocksActionPanels();
        }
        
        if (optionsView != null) {
        	createOptionsActionPanels();
        }
        
        if (futuresView != null) {
            createFuturesActionPanels();        	
        }

        actionsPanel = new JPanel(new BorderLayout());
        // A docking layout or the forced flag wraps the main panel in a scroll pane. Otherwise a
        // collapsible target panel is used and masterMainPanelScrollPane stays null.
        if (isDockingLayout() || forceUseScrollPane) {
        	// Put master panel into a scroll pane when using docking layout or when forced
        	masterMainPanel = new JPanel();
        	masterMainPanelScrollPane = new NCollapsiblePanel.NCollapsibleScrollPane(masterMainPanel);
        	masterMainPanelScrollPane.setBorder(null);
        } else {
            masterMainPanel = new NCollapsiblePanel.NCollapsibleTargetPanel();
        }
        // Row 1 is left empty; the actions panel goes into row 2.
        masterMainPanel.setLayout(new FormLayout("fill:default:grow", "default, fill:default:grow"));

        
        // Only the first visible ticket, in stock, options, futures order, gets its side panels
        // attached here. setCurrentView reattaches the right set on every switch.
        if ((orderEntryView != null) && orderEntryView.isVisible()) {
            addStocksActionButtonToPanels(actionsPanel);
        } else if ((optionsView != null) && optionsView.isVisible()) {
            addOptionsActionButtonToPanels(actionsPanel);
        } else if ((futuresView != null) && futuresView.isVisible()){
            addFuturesActionButtonToPanels(actionsPanel);
        }

        actionsPanel.add(ticketPluginPanel, "Center");

        masterMainPanel.add(actionsPanel, cell.xy(1, 2));
        
        // master panel might be in collapsible container, so min size should be (0,0)
        masterMainPanel.setMinimumSize(new Dimension(0, 0));

        // Row 1 holds the collapsible toolbar at its preferred height, and row 2 holds the main
        // content, which takes the rest.
        setLayout(new FormLayout("fill:default:grow", "pref, fill:default:grow"));
        if ((orderEntryView != null) && orderEntryView.isVisible()) {
        	add(new NCollapsiblePanel(orderEntryView.getToolBar(), true), cell.xy(1, 1));
        } else if ((optionsView != null) && optionsView.isVisible()) {
        	add(new NCollapsiblePanel(optionsView.getToolBar(), true), cell.xy(1, 1));
        } else if ((futuresView != null) && futuresView.isVisible()) {
        	add(new NCollapsiblePanel(futuresView.getToolBar(), true), cell.xy(1, 1));
        }
        if (masterMainPanelScrollPane != null) {
        	add(masterMainPanelScrollPane, cell.xy(1, 2));
        } else {
        	add(masterMainPanel, cell.xy(1, 2));
        }

        // allow the plugins to be initialized now that other GUI elements have been loaded
        pluginPanel.initPluginPanel();

        // set the initial view
        if (orderEntryView != null) {
            // The initial view is set without packing, and the first non-null ticket wins. The
            // parameter futuresTicket is tested here; it holds the same object as futuresView.
            setCurrentView(STOCK_VIEW, false);
        } else if (optionsView != null) {
            setCurrentView(OPTION_VIEW, false);
        } else if (futuresTicket != null) {
        	setCurrentView(FUTURES_VIEW, false);
        }

        
        // Key events on this view move focus to the symbol field. The wheel listener on
        // ticketPanel lets Ctrl+wheel step the size or price fields.
        addKeyListener(this);
        addTicketPanelMouseWheelListener();
    }

    /**
     * Builds the stock side panels: left and right are vertical, top and bottom are horizontal.
     * Each accepts the same three button types, is marked parent-locked, and then receives
     * settings built without defaults.
     */
    protected void createStocksActionPanels() {
        stocksLeftActionPanel = new ActionButtonListPanel(SwingConstants.VERTICAL);
        stocksLeftActionPanel.setButtonPanelName("stock.left.action.panel");
        stocksRightActionPanel = new ActionButtonListPanel(SwingConstants.VERTICAL);
        stocksRightActionPanel.setButtonPanelName("stock.right.action.panel");
        stocksTopActionPanel = new ActionButtonListPanel(SwingConstants.HORIZONTAL);
        stocksTopActionPanel.setButtonPanelName("stock.top.action.panel");
        stocksBottomActionPanel = new ActionButtonListPanel(SwingConstants.HORIZONTAL);
        stocksBottomActionPanel.setButtonPanelName("stock.bottom.action.panel");
        
        // OEMasterView has an interactive preference page in which ExtendedProperties buttons and order action buttons can be swapped out of these sides. 
        // It's simpler to just make the panels handle all the button types.
        stocksLeftActionPanel.setIsParentLocked(true);
        stocksRightActionPanel.setIsParentLocked(true);
        stocksTopActionPanel.setIsParentLocked(true);
        stocksBottomActionPanel.setIsParentLocked(true);
        stocksLeftActionPanel.addButtonType(ExtendedProperties.class);
        stocksLeftActionPanel.addButtonType(OrderAction.class);
        stocksLeftActionPanel.addButtonType(OrderChangeTicketAction.class);
        stocksRightActionPanel.addButtonType(ExtendedProperties.class);
        stocksRightActionPanel.addButtonType(OrderAction.class);
        stocksRightActionPanel.addButtonType(OrderChangeTicketAction.class);
        stocksTopActionPanel.addButtonType(ExtendedProperties.class);
        stocksTopActionPanel.addButtonType(OrderAction.class);
        stocksTopActionPanel.addButtonType(OrderChangeTicketAction.class);
        stocksBottomActionPanel.addButtonType(ExtendedProperties.class);
        stocksBottomActionPanel.addButtonType(OrderAction.class);
        stocksBottomActionPanel.addButtonType(OrderChangeTicketAction.class);

        // With null defaults, OrderEntryActions is built from the ticket type name alone.
        setStocksActionPanel(null);
    }

    /**
     * Copies swappable type, visibility, button font and list font from OrderEntryActions onto the
     * four stock panels. When defaults are given the actions are built from them; otherwise only
     * from a ticket type name such as "ticket1.stocks". The panels must already exist, so
     * createStocksActionPanels has to run first.
     */
    public void setStocksActionPanel(OrderEntryDefaults defaults) {
        //create OE Action buttons for stocks ticket
        OrderEntryActions orderEntryActions = null;
        
        if ( defaults != null  ) {
            orderEntryActions = new OrderEntryActions( defaults , getTicketTypeName("stocks") );
        } else {
            orderEntryActions = new OrderEntryActions( getTicketTypeName("stocks") );
        }

        stocksLeftActionPanel.setSwappableType(orderEntryActions.getSwappableActionLeft());
        stocksLeftActionPanel.setVisible(orderEntryActions.isShowActionLeft());
        stocksLeftActionPanel.setFont(orderEntryActions.getActionButtonFont());
        stocksLeftActionPanel.setListButtonFont(orderEntryActions.getActionButtonListFont());
        stocksRightActionPanel.setSwappableType(orderEntryActions.getSwappableActionRight());
        stocksRightActionPanel.setVisible(orderEntryActions.isShowActionRight());
        stocksRightActionPanel.setFont(orderEntryActions.getActionButtonFont());
        stocksRightActionPanel.setListButtonFont(orderEntryActions.getActionButtonListFont());
        stocksTopActionPanel.setSwappableType(orderEntryActions.getSwappableActionTop());
        stocksTopActionPanel.setVisible(orderEntryActions.isShowActionTop());
        stocksTopActionPanel.setFont(orderEntryActions.getActionButtonFont());
        stocksTopActionPanel.setListButtonFont(orderEntryActions.getActionButtonListFont());
        stocksBottomActionPanel.setSwappableType(orderEntryActions.getSwappableActionBottom());
        stocksBottomActionPanel.setVisible(orderEntryActions.isShowActionBottom());
        stocksBottomActionPanel.setFont(orderEntryActions.getActionButtonFont());
        stocksBottomActionPanel.setListButtonFont(orderEntryActions.getActionButtonListFont());
    }

    /**
     * Options counterpart of createStocksActionPanels, with the same orientations, button types
     * and parent lock.
     */
    protected void createOptionsActionPanels() {
        optionsLeftActionPanel = new ActionButtonListPanel(SwingConstants.VERTICAL);
        optionsLeftActionPanel.setButtonPanelName("options.left.action.panel");
        optionsRightActionPanel = new ActionButtonListPanel(SwingConstants.VERTICAL);
        optionsRightActionPanel.setButtonPanelName("options.right.action.panel");
        optionsTopActionPanel = new ActionButtonListPanel(SwingConstants.HORIZONTAL);
        optionsTopActionPanel.setButtonPanelName("options.top.action.panel");
        optionsBottomActionPanel = new ActionButtonListPanel(SwingConstants.HORIZONTAL);
        optionsBottomActionPanel.setButtonPanelName("options.bottom.action.panel");
        
        // OEMasterView has an interactive preference page in which ExtendedProperties buttons and order action buttons can be swapped out of these sides. 
        // It's simpler to just make the panels handle all the button types.
        optionsLeftActionPanel.setIsParentLocked(true);
        optionsRightActionPanel.setIsParentLocked(true);
        optionsTopActionPanel.setIsParentLocked(true);
        optionsBottomActionPanel.setIsParentLocked(true);
        
        optionsLeftActionPanel.addButtonType(ExtendedProperties.class);
        optionsLeftActionPanel.addButtonType(OrderAction.class);
        optionsLeftActionPanel.addButtonType(OrderChangeTicketAction.class);
        optionsRightActionPanel.addButtonType(ExtendedProperties.class);
        optionsRightActionPanel.addButtonType(OrderAction.class);
        optionsRightActionPanel.addButtonType(OrderChangeTicketAction.class);
        optionsTopActionPanel.addButtonType(ExtendedProperties.class);
        optionsTopActionPanel.addButtonType(OrderAction.class);
        optionsTopActionPanel.addButtonType(OrderChangeTicketAction.class);
        optionsBottomActionPanel.addButtonType(ExtendedProperties.class);
        optionsBottomActionPanel.addButtonType(OrderAction.class);
        optionsBottomActionPanel.addButtonType(OrderChangeTicketAction.class);

        setOptionsActionPanel(null);

    }
    
    /**
     * Same as setStocksActionPanel but for the options panels, keyed by the "options" ticket type
     * name; createOptionsActionPanels must run first.
     */
    public void setOptionsActionPanel(OrderEntryDefaults defaults) {
        //create OE Action buttons for options ticket
        OrderEntryActions orderEntryActions = null;
        
        if ( defaults != null  ) {
            orderEntryActions = new OrderEntryActions( defaults , getTicketTypeName(OPTIONS_LID) );
        } else {
            orderEntryActions = new OrderEntryActions( getTicketTypeName(OPTIONS_LID) );
        }

        optionsLeftActionPanel.setSwappableType(orderEntryActions.getSwappableActionLeft());
        optionsLeftActionPanel.setVisible(orderEntryActions.isShowActionLeft());
        optionsLeftActionPanel.setFont(orderEntryActions.getActionButtonFont());
        optionsLeftActionPanel.setListButtonFont(orderEntryActions.getActionButtonListFont());
        optionsRightActionPanel.setSwappableType(orderEntryActions.getSwappableActionRight());
        optionsRightActionPanel.setVisible(orderEntryActions.isShowActionRight());
        optionsRightActionPanel.setFont(orderEntryActions.getActionButtonFont());
        optionsRightActionPanel.setListButtonFont(orderEntryActions.getActionButtonListFont());
        optionsTopActionPanel.setSwappableType(orderEntryActions.getSwappableActionTop());
        optionsTopActionPanel.setVisible(orderEntryActions.isShowActionTop());
        optionsTopActionPanel.setFont(orderEntryActions.getActionButtonFont());
        optionsTopActionPanel.setListButtonFont(orderEntryActions.getActionButtonListFont());
        optionsBottomActionPanel.setSwappableType(orderEntryActions.getSwappableActionBottom());
        optionsBottomActionPanel.setVisible(orderEntryActions.isShowActionBottom());
        optionsBottomActionPanel.setFont(orderEntryActions.getActionButtonFont());
        optionsBottomActionPanel.setListButtonFont(orderEntryActions.getActionButtonListFont());
    }

    /**
     * Futures counterpart. JToolBar inherits the SwingConstants orientation values, so these
     * panels get the same orientations as the other two sets.
     */
    protected void createFuturesActionPanels() { 
        futuresLeftActionPanel = new ActionButtonListPanel(JToolBar.VERTICAL);
        futuresLeftActionPanel.setButtonPanelName("futures.left.action.panel");
        futuresRightActionPanel = new ActionButtonListPanel(JToolBar.VERTICAL);
        futuresRightActionPanel.setButtonPanelName("futures.right.action.panel");
        futuresTopActionPanel = new ActionButtonListPanel(JToolBar.HORIZONTAL);
        futuresTopActionPanel.setButtonPanelName("futures.top.action.panel");
        futuresBottomActionPanel = new ActionButtonListPanel(JToolBar.HORIZONTAL);
        futuresBottomActionPanel.setButtonPanelName("futures.bottom.action.panel");
        
        // OEMasterView has an interactive preference page in which ExtendedProperties buttons and order action buttons can be swapped out of these sides. 
        // It's simpler to just make the panels handle all the button types.
        futuresLeftActionPanel.setIsParentLocked(true);
        futuresRightActionPanel.setIsParentLocked(true);
        futuresTopActionPanel.setIsParentLocked(true);
        futuresBottomActionPanel.setIsParentLocked(true);
        
        futuresLeftActionPanel.addButtonType(ExtendedProperties.class);
        futuresLeftActionPanel.addButtonType(OrderAction.class);
        futuresLeftActionPanel.addButtonType(OrderChangeTicketAction.class);
        futuresRightActionPanel.addButtonType(ExtendedProperties.class);
        futuresRightActionPanel.addButtonType(OrderAction.class);
        futuresRightActionPanel.addButtonType(OrderChangeTicketAction.class);
        futuresTopActionPanel.addButtonType(ExtendedProperties.class);
        futuresTopActionPanel.addButtonType(OrderAction.class);
        futuresTopActionPanel.addButtonType(OrderChangeTicketAction.class);
        futuresBottomActionPanel.addButtonType(ExtendedProperties.class);
        futuresBottomActionPanel.addButtonType(OrderAction.class);
        futuresBottomActionPanel.addButtonType(OrderChangeTicketAction.class);

        setFuturesActionPanel(null);
    }

    /**
     * Same as setStocksActionPanel but for the futures panels, keyed by the "futures" ticket type
     * name; createFuturesActionPanels must run first.
     */
    public void setFuturesActionPanel( OrderEntryDefaults defaults ) {
        //create OE Action buttons for futures ticket
        OrderEntryActions orderEntryActions = null;
        
        if ( defaults != null  ) {
            orderEntryActions = new OrderEntryActions( defaults , getTicketTypeName(FUTURES_LID) );
        } else {
            orderEntryActions = new OrderEntryActions( getTicketTypeName(FUTURES_LID) );
        }

        futuresLeftActionPanel.setSwappableType(orderEntryActions.getSwappableActionLeft());
        futuresLeftActionPanel.setVisible(orderEntryActions.isShowActionLeft());
        futuresLeftActionPanel.setFont(orderEntryActions.getActionButtonFont());
        futuresLeftActionPanel.setListButtonFont(orderEntryActions.getActionButtonListFont());
        futuresRightActionPanel.setSwappableType(orderEntryActions.getSwappableActionRight());
        futuresRightActionPanel.setVisible(orderEntryActions.isShowActionRight());
        futuresRightActionPanel.setFont(orderEntryActions.getActionButtonFont());
        futuresRightActionPanel.setListButtonFont(orderEntryActions.getActionButtonListFont());
        futuresTopActionPanel.setSwappableType(orderEntryActions.getSwappableActionTop());
        futuresTopActionPanel.setVisible(orderEntryActions.isShowActionTop());
        futuresTopActionPanel.setFont(orderEntryActions.getActionButtonFont());
        futuresTopActionPanel.setListButtonFont(orderEntryActions.getActionButtonListFont());
        futuresBottomActionPanel.setSwappableType(orderEntryActions.getSwappableActionBottom());
        futuresBottomActionPanel.setVisible(orderEntryActions.isShowActionBottom());
        futuresBottomActionPanel.setFont(orderEntryActions.getActionButtonFont());
        futuresBottomActionPanel.setListButtonFont(orderEntryActions.getActionButtonListFont());
    }

    /**
     * Places the stock panels at the four BorderLayout edges; a null target panel is ignored.
     * Swing removes a component from its old parent when it is added to a new one, so calling this
     * moves the panels rather than duplicating them.
     */
    protected void addStocksActionButtonToPanels(JPanel actionButtonPanel) {
    	if( actionButtonPanel != null ) {
    		actionButtonPanel.add(stocksLeftActionPanel, "West");
    		actionButtonPanel.add(stocksRightActionPanel, "East");
    		actionButtonPanel.add(stocksTopActionPanel, "North");
    		actionButtonPanel.add(stocksBottomActionPanel, "South");
    	}
    }
    
    /**
     * Options counterpart, with the same edge placement and null handling.
     */
    protected void addOptionsActionButtonToPanels(JPanel actionButtonPanel) {
    	if( actionButtonPanel != null ) {
    		actionButtonPanel.add(optionsLeftActionPanel, "West");
    		actionButtonPanel.add(optionsRightActionPanel, "East");
    		actionButtonPanel.add(optionsTopActionPanel, "North");
    		actionButtonPanel.add(optionsBottomActionPanel, "South");
    	}
    }
    
    /**
     * Futures counterpart, with the same edge placement and null handling.
     */
    protected void addFuturesActionButtonToPanels( JPanel actionButtonField ) {
        if ( actionButtonField != null ) {
            actionButtonField.add(futuresLeftActionPanel, "West");
            actionButtonField.add(futuresRightActionPanel, "East");
            actionButtonField.add(futuresTopActionPanel, "North");
            actionButtonField.add(futuresBottomActionPanel, "South");
        }
    }

    // Builds the order action from the message, runs the plugin confirm abilities
    // and sends the resulting messages.
    protected boolean sendOrder(OEMessage orderMessage, SymbolData orderSymbolData) {
        StringOut.println("OEMasterView - sendOrder");
        // Starts as true. It becomes false when the confirm step cancels, when the split branch
        // runs, or when any Throwable is raised; a failing setAction returns false directly.
        boolean orderSent = true;
        // The short locate and approval code belong to the current ticket and are used once: both
        // are written into the message and then cleared, so the next order won't carry them.
        OEView oeView = getCurrentView();
        if (oeView != null) {
            // push a new algo id into the message so the plugins will act based on it
            OEUtil.createAlgoParametersOrder(orderMessage);

            String shortLocate = oeView.getOEActionShortLocate();
            String approvalCode = oeView.getOEActionApprovalCode();

            // Both values must be present. If only one is set, neither is written and neither is
            // cleared.
            if (shortLocate != null && approvalCode != null) {
                // Fields 61744 and 61745 are replaced, not added, so sending the same message
                // again keeps a single copy of each.
                OEFieldString shortLocateAttribute = new OEFieldString(61744, shortLocate);
                orderMessage.replaceField(shortLocateAttribute);
                OEFieldString approvalCodeAttribute = new OEFieldString(61745, approvalCode);
                orderMessage.replaceField(approvalCodeAttribute);
                // reset the values for the next order
                oeView.setOEActionShortLocate(null);
                oeView.setOEActionApprovalCode(null);
            }
        }

        // A failure here is logged and shown in a warning dialog, and the order is not sent.
        try {
            setAction(orderMessage, orderSymbolData);
        } catch (Exception ex) {
        	
            log.error("Unable to create order action from message", ex);
            JOptionPane.showMessageDialog(this, OrderEntryStrings.MASTER_WARNING);
            return false;
        }

        try {
            // if any plugin says "no" to an order action, the order is not sent
            if (performConfirmAbilities(orderSymbolData)) {
                StringOut.println("Running order actions");
                // the order action is a MultiOrderAction (ScaledOrderAction) holding
                // the SingleOrderActions that make up the order
                MultiOrderAction multiOrderAction = (MultiOrderAction) getOrderAction();
                
                // The cast on the line above holds because setAction always stores a
                // ScaledOrderAction. allSubActionsCompleted is read only after finish has run on
                // the action.
                multiOrderAction.finish();
                
                orderSent = multiOrderAction.allSubActionsCompleted();

                if (orderSent) {
                    StringOut.println("Order actions complete - send order message");
                    // Messages are sent and the action is marked complete only when every sub
                    // action completed.
                    multiOrderAction.sendMessages();
                    multiOrderAction.setOrderCompleted(true);
                } else {
                	// not all sub actions completed, send any user defined split actions as separate orders
                	StringOut.println("Checking split order actions");                	
                	// Each sub action is split by OrderSplittling.userSplitAction, and each
                	// resulting action's message goes through a recursive sendOrder call. That
                	// call rebuilds the order action and runs the confirm step again. The outer
                	// call still returns false.
                	for (NeoPlugin singleAction : multiOrderAction.getActions()) {
                		NeoPlugin[] addedActions = OrderSplittling.userSplitAction(singleAction);
                        for (NeoPlugin splittleAction : addedActions) {
                        	OEMessage orderMsg = ((OrderAction)splittleAction).createOEMessage();
                            sendOrder(orderMsg, orderSymbolData);
                        }
                    }
                }
            }else{
                // A false from performConfirmAbilities means nothing is sent.
                StringOut.println("Orders not sent, a confirmAbility canceled");
            	orderSent = false;
            }
        } catch (Throwable ex) {
            // Any Throwable from the confirm, finish, send or split steps is printed with the
            // message and reported as not sent. Unlike a setAction failure, no dialog is shown
            // here.
            StringOut.println("Throwable " + ex.getClass().getName() + " raised in sending order: " + orderMessage.toString(1));
            StringOut.printException(ex);
            orderSent = false;
        }

        return orderSent;
    }
    
    // kludge to copy repeating fields into in progress headless action object
    private void kludgeAddKnownRepeatingFields(OEMessage fromMessage, OEMessage toMessage) {
        // First replaces every field 571 in toMessage with fromMessage's copies, in iteration
        // order. kludgeAddRepeatingField then repeats that for 571 and does the same for 30, so
        // toMessage ends up holding fromMessage's copies of both IDs.
        toMessage.deleteAllField(571);
        Iterator<OEField> fieldIterator = fromMessage.findFieldsIterator(571);
        while (fieldIterator.hasNext()) {
        	OEField field = fieldIterator.next();
            toMessage.addField(field);
        }
        kludgeAddRepeatingField(fromMessage, toMessage, 571);
        kludgeAddRepeatingField(fromMessage, toMessage, 30);
    }
    
    /**
     * Removes all fields with fieldID from toMessage, then appends fromMessage's fields with that
     * ID in iteration order. If fromMessage has none, toMessage ends up with none either.
     */
    private void kludgeAddRepeatingField(OEMessage fromMessage, OEMessage toMessage, int fieldID) {
        toMessage.deleteAllField(fieldID);
        Iterator<OEField> fieldIterator = fromMessage.findFieldsIterator(fieldID);
        while (fieldIterator.hasNext()) {
        	OEField field = fieldIterator.next();
            toMessage.addField(field);
        }
    }

    /**
     * Direct all the attached plugins to perform the encapsulated confirm ability code and return
     * if the result was successful.
     * @param  orderSymbolData the symbol data relative to the order
     * @return true if the ability successfully completed, false if it failed.
     */
    public boolean performConfirmAbilities(SymbolData orderSymbolData) {
        // Delegates to the plugin panel, which holds the registered plugins and their confirm
        // abilities.
        return pluginPanel.performConfirmAbilities(orderSymbolData);
    }

    // Builds the order action from the OE message:
    // 1 - creating a single order action with the symbol data
    // 2 - copying the OE message fields into its attributes
    // 3 - wrapping it in a scaled order action that becomes the order action
    public void setAction(OEMessage orderMessage, SymbolData orderSymbolData) {

        // The single action is initialised before the symbol data and the copied message fields
        // are put into its attributes.
        SingleOrderAction singleOrderAction = new SingleOrderAction();
        singleOrderAction.initAction();
        addSymbolDataAttribute(singleOrderAction, orderSymbolData);

        Enumeration<?> fields = orderMessage.getFields();

        while (fields.hasMoreElements()) {
        	OEField field = (OEField) fields.nextElement();

            // These fields are not copied from the outbound message
            if ((field.getID() == 25) || (field.getID() == 51) || (field.getID() == 49) || (field.getID() == 435)) {
                continue;
            }

            // Field 892 is only logged; it is still copied below like any other field.
            if (field.getID() == 892) {
                StringOut.println("OEMasterView.setAction(): found held state.");
            }

            try {
                // Each field is converted on its own. A field the factory rejects is logged and
                // skipped, and the remaining fields are still copied under their attribute IDs.
                Attribute attribute = OrderAttributeFactory.oeAttributeFactory(field, true);

                singleOrderAction.getAttributes().put(attribute.getID(), attribute);
            } catch (Exception ex) {
                log.error("OrderAttributeFactory can't deal with field: " + field.getID());
            }
        }

        // The scaled order action holds one single action with the same attributes.
        ScaledOrderAction multiOrderAction = new ScaledOrderAction("ticket");
        // One slot is created and given the single action's attributes, so the scaled action
        // carries exactly one order.
        multiOrderAction.createSingleActionList(1);
        multiOrderAction.getActionAt(0).setAttributes(singleOrderAction.getAttributes());

        // The action is stored on the plugin panel, where sendOrder reads it back through
        // getOrderAction. The symbol data is then put into the scaled action's own attributes as
        // well.
        setOrderAction(multiOrderAction);
        addSymbolDataAttribute(multiOrderAction, orderSymbolData);
    }

    /**
     * Puts the symbol data under key 65335. A null action or null attributes skip the put without
     * error.
     */
    private void addSymbolDataAttribute(OrderAction orderAction, SymbolData orderSymbolData) {
        if (orderAction != null) {
            PluginAttributes attrs = orderAction.getAttributes();
            if (attrs != null) {
                attrs.put(65335, orderSymbolData);
            }
        }
    }

    // Returns the currently displayed order entry view.

    public OEView getCurrentView() {
        // Any ID other than the options or futures IDs, including null, returns orderEntryView.
        // That may be null in an options-only or futures-only view.
        OEView returnView = orderEntryView;

        if (OPTION_VIEW.equals(currentViewID)) {
            returnView = optionsView;
        } else if (FUTURES_VIEW.equals(currentViewID)) {
        	returnView = futuresView;
        }
        return returnView;
    }
    
    @Override
    public MainFrame getMainFrame() {
        // Uses the mainFrame field when it is set, otherwise the current ticket's frame; returns
        // null when neither exists.
        if (mainFrame == null) {
        	if (getCurrentView() != null) {
        		return getCurrentView().getMainFrame();
        	} else {
        		return null;
        	}
        } else {
            return mainFrame;
        }
    }
    
    /**
     * Null when there is no current ticket.
     */
    public String getCurrentViewCustomTicketKey() {
    	String key = null;
    	OEView view = getCurrentView();
    	if (view != null) {
    		key = view.getCustomTicketKey();
    	}
    	return key;
    }
    
    /**
     * Maps the current view ID to a ticket type: "stocks", "options" or "futures". A null or
     * unknown ID maps to "stocks".
     */
    public String getCurrentViewTicketType() {
    	String type = "stocks";
        if (OPTION_VIEW.equals(currentViewID)) {
            type = OPTIONS_LID;
        } else if (FUTURES_VIEW.equals(currentViewID)) {
        	type = FUTURES_LID;
        }
        
        return type;
    }

    // Allows the user to switch views between the stock, options and
    // futures views by using the toggle buttons.

    public void setCurrentView(String viewID, boolean suppressPack) {
        // Shortcut that switches without click trading.
        setCurrentView(viewID, suppressPack, false);
    }

    public void setCurrentView(String viewID, boolean suppressPack, boolean isLaunchedByClickTrading) {

        oeLog.debug("Current view: " + viewID);

        // A null ID picks the first existing ticket in stock, options, futures order. If no ticket
        // exists it stays null, and no branch below selects a view.
        if (viewID == null) {
            if (orderEntryView != null) {
                viewID = STOCK_VIEW;
            } else if (optionsView != null) {
                viewID = OPTION_VIEW;
            } else if (futuresView != null) {
            	viewID = FUTURES_VIEW;
            }
        }
        
        // When the requested view is already current, the click-trading flag is refreshed here
        // first; the full rebuild below still runs.
        boolean isSameView = Util.equals(viewID, currentViewID); 
        
        // the view is reloaded even if it is already the current one
        if (isSameView) {
            if ((OPTION_VIEW.equals(viewID)) && (optionsView != null)) {
                optionsView.setLaunchedByClickTrading(isLaunchedByClickTrading);
            } else if ((FUTURES_VIEW.equals(viewID)) && (futuresView != null)) {
            	futuresView.setLaunchedByClickTrading(isLaunchedByClickTrading);
            } else if ((optionsView != null)) {
                orderEntryView.setLaunchedByClickTrading(isLaunchedByClickTrading);
            }
        }

        // Every switch forces plugins visible, and that call also attempts a vertical resize
        // through packVertically.
        setShowHelperPlugin( true );

        boolean isStock = true;
        OEView currentView = null;
        
        // The outgoing view's toolbar visibility is carried to the incoming one. With no previous
        // view it defaults to shown.
        boolean lastToolbarVisible = true;
        if ( OPTION_VIEW.equals( currentViewID ) && optionsView != null ) {
        	lastToolbarVisible = optionsView.isToolBarVisible();
        } else if ( FUTURES_VIEW.equals( currentViewID ) && futuresView != null ) {
        	lastToolbarVisible = futuresView.isToolBarVisible();
        } else if ( STOCK_VIEW.equals( currentViewID ) && orderEntryView != null ) {
        	lastToolbarVisible = orderEntryView.isToolBarVisible();
        }

        // An unknown ID, or one whose ticket is missing, falls through to the stock branch, which
        // rewrites viewID to STOCK_VIEW. Without a stock view, currentViewID is left unchanged.
        if (OPTION_VIEW.equals(viewID) && optionsView != null) {
            setToggleButton(optionsView, "Stock Ticket", false);
            setToggleButton(optionsView, "Option Ticket", true);
            setToggleButton(optionsView, "Futures Ticket", false);
            // Hints belong to the basic stock view: they are hidden while another ticket is shown
            // and restored from the ShowHint toggle when the stock view returns.
            turnOffHints();            
            // Each ticket fires event type 5 itself before it becomes current.
            optionsView.fireAutoPluginActionEvent(5);
            optionsView.setToolBarVisible(lastToolbarVisible);
            currentView = optionsView;
            isStock = false;
            optionsView.setLaunchedByClickTrading(isLaunchedByClickTrading);
            currentViewID = viewID;
        } else if (FUTURES_VIEW.equals(viewID) && futuresView != null) {
            setToggleButton(futuresView, "Stock Ticket", false);
            setToggleButton(futuresView, "Option Ticket", false);
            setToggleButton(futuresView, "Futures Ticket", true);
            turnOffHints();            
            futuresView.fireAutoPluginActionEvent(5);
            futuresView.setToolBarVisible(lastToolbarVisible);
            currentView = futuresView;
            isStock = false;
            futuresView.setLaunchedByClickTrading(isLaunchedByClickTrading);
            currentViewID = viewID;
        } else if (orderEntryView != null) {
            viewID = STOCK_VIEW;
            setToggleButton(orderEntryView, "Stock Ticket", true);
            setToggleButton(orderEntryView, "Option Ticket", false);
            setToggleButton(orderEntryView, "Futures Ticket", false);
            restoreHints();            
            orderEntryView.fireAutoPluginActionEvent(5);
            orderEntryView.setToolBarVisible(lastToolbarVisible);
            // The stock view re-subscribes when it has no symbol data, or when its loaded symbol
            // differs from the text field ignoring case. For example, a loaded "ibm" and a typed
            // "IBM" count as the same and cause no switch.
            if ((orderEntryView.getOrderSymbolData() == null) || ! orderEntryView.getOrderSymbolData().getDisplaySymbolString().equalsIgnoreCase(orderEntryView.getSymbolTextField().getDisplaySymbolString())) {
                orderEntryView.switchSymbol( orderEntryView.getOrderSymbolData(), orderEntryView.getSymbolTextField().getCurrentSubscribeString() );
            }
            currentView = orderEntryView;
            orderEntryView.setLaunchedByClickTrading(isLaunchedByClickTrading);
            currentViewID = viewID;
        }
        
        // Only the current view stays visible.

        if (optionsView != null) {
            optionsView.setVisible(currentView == optionsView);
        }
        
        if (futuresView != null) {
        	futuresView.setVisible(currentView == futuresView);
        }

        if (orderEntryView != null) {
            orderEntryView.setVisible(currentView == orderEntryView);
        }

        // Each of these blocks empties and rebuilds the whole tree in a fixed order. Clear
        // everything, put the ticket into ticketPanel, put ticketPluginPanel in the center and the
        // side panels at the edges of actionsPanel, then add the toolbar and the main area to this
        // view. Only one block can match.
        if (optionsView != null && currentView == optionsView) {
            masterMainPanel.removeAll();
            removeAll();
            actionsPanel.removeAll();
            ticketPanel.removeAll();

            ticketPanel.add(optionsView, cell.xy(1, 1));
            
            actionsPanel.add(ticketPluginPanel, "Center");
            addOptionsActionButtonToPanels(actionsPanel);
            
            masterMainPanel.add(actionsPanel, cell.xy(1, 2));

            // A new collapsible toolbar wrapper is made on every switch, because removeAll dropped
            // the previous one.
            add(new NCollapsiblePanel(optionsView.getToolBar(), true), cell.xy(1, 1));
            if (masterMainPanelScrollPane != null) {
            	add(masterMainPanelScrollPane, cell.xy(1, 2));
            } else {
            	add(masterMainPanel, cell.xy(1, 2));
            }

            if (CompanyBrand.isSAC()) {
            	optionsView.refreshDRViewState();
            }
        }
        
        if (futuresView != null && currentView == futuresView) {
            masterMainPanel.removeAll();
            removeAll();
            actionsPanel.removeAll();
            ticketPanel.removeAll();

            ticketPanel.add(futuresView, cell.xy(1, 1));
            actionsPanel.add(ticketPluginPanel, "Center");
            addFuturesActionButtonToPanels(actionsPanel);
            masterMainPanel.add(actionsPanel, cell.xy(1, 2));

            add(new NCollapsiblePanel(futuresView.getToolBar(), true), cell.xy(1, 1));
            if (masterMainPanelScrollPane != null) {
            	add(masterMainPanelScrollPane, cell.xy(1, 2));
            } else {
            	add(masterMainPanel, cell.xy(1, 2));
            }

            if ( CompanyBrand.isSAC() ) {
            	futuresView.refreshDRViewState();
            }		
        }

        if (orderEntryView != null && (currentView == orderEntryView)) {
            masterMainPanel.removeAll();
            removeAll();
            actionsPanel.removeAll();
            ticketPanel.removeAll();
            
            ticketPanel.add(orderEntryView, cell.xy(1, 1));
            actionsPanel.add(ticketPluginPanel, "Center");
            addStocksActionButtonToPanels(actionsPanel);
            masterMainPanel.add(actionsPanel, cell.xy(1, 2));
            
            add(new NCollapsiblePanel(orderEntryView.getToolBar(), true), cell.xy(1, 1));
            if (masterMainPanelScrollPane != null) {
            	add(masterMainPanelScrollPane, cell.xy(1, 2));
            } else {
            	add(masterMainPanel, cell.xy(1, 2));
            }
            
            // Under the brand check, only OrderEntryView and OEViewMini stock views get the
            // refresh.
            if ( CompanyBrand.isSAC() && ( (orderEntryView instanceof OrderEntryView) || (orderEntryView instanceof OEViewMini) ) ) {
            	orderEntryView.refreshDRViewState();
            }
        }
        
        // Each existing ticket is told whether it is now the active one.
        if (optionsView != null) {
        	optionsView.notifyCurrentActiveView((currentView == optionsView));
        }
        
        if (futuresView != null) {
        	futuresView.notifyCurrentActiveView((currentView == futuresView));
        }
        
        if (orderEntryView != null) {
        	orderEntryView.notifyCurrentActiveView((currentView == orderEntryView));
        }

        // Scrolls back to the top-left so the new ticket isn't shown partly scrolled.
        if (masterMainPanelScrollPane != null) {
                masterMainPanelScrollPane.getViewport().setViewPosition(new Point(0, 0));
        }

        // ensure focus goes to the current ticket view
        ticketPanel.requestFocusInWindow();
        // Layout is invalidated and validated now, while the frame pack, unless suppressed, is
        // deferred to the event queue.
        ticketPanel.invalidate();
        pluginPanel.invalidate();
        validate();

        if ( !suppressPack ) {
            packAgainLater();
        }

        // Title and focus are set after the layout swap, so focus lands on a component that is
        // actually in the tree.
        if (currentView != null) {
        	currentView.setTitle();
        	
        	// now that we swapped the layouts - we can make sure that focus is applied to the 
        	// correct component in the layout ...
        	currentView.setInitialFocus();
        }

        // Button enabling also runs later on the event queue.
        enableActionButtons();

        // Only a switch to the stock view sends events 6, 1 and 11 to the plugins: the first
        // carries its destination, the other two its symbol data. notifyPlugins drops them if the
        // view isn't visible.
        if (isStock && currentView != null) {
            notifyPlugins(currentView, new AutoPluginActionEvent(currentView, 6, currentView.getSelectedDestination()));
            notifyPlugins(currentView, new AutoPluginActionEvent(currentView, 1, currentView.getSymbolData()));
            notifyPlugins(currentView, new AutoPluginActionEvent(currentView, 11, currentView.getSymbolData()));
        }
    }

    public void pack() {
    	// The frame is packed only when the view may resize itself and is in neither montage. With
    	// no parent frame, or while a layout is loading, nothing happens. In a montage or a fixed
    	// docked view the panel is only validated and repainted.
    	if (shouldResizeView() && !isOEMontage() && !isOptionsMontage()) {
	        ILFrame frame = View.getParentILFrame(this);
	        if(frame != null && !isLayoutInProgress) {
	            frame.pack();
	            repaint();
	        }
    	} else {
    		this.validate();
    		this.repaint();
    	}
    }

    // This allows a ticket to be setup on the fly (i.e. from a click trading request)
    // The ticket has to be setup after the window is on the screen, so the pack() method
    // will let the ticket window shrink correctly. Otherwise, the ticket window is packed
    // before all the proper settings to the ticket have been done.
    public void packAgainLaterClickTrading(MouseEvent mouseEvent) {
        // All steps run later on the event queue, so the frame is packed after the click-trading
        // settings are applied. Afterwards, a click-traded OEParentFrame or OEMMParentFrame is
        // kept on screen around the mouse point; with no mouse event, its current bounds are
        // applied again.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                ticketPanel.invalidate();
                validate();
                pack();
                
                OEView view = getCurrentView();
                if ( view != null ) {
                    view.revalidateLayoutForClickTrading();
                }
                
                ILFrame frame = getParentILFrame();
                if ((frame != null) 
                        && (frame instanceof OEParentFrame) 
                        && ((OEParentFrame)frame).isLaunchedByClickTrading()) {
                    
                    if ( mouseEvent != null ) {
                        // check if we need to move the window on screen if the mouse
                        // is now off screen when the click trading request was received
                        ScreenBoundsUtil.checkScreenBoundsFrame( (OEParentFrame)frame, mouseEvent.getLocationOnScreen() );
                    } else {
                        Rectangle frameRect = ((OEParentFrame)frame).getBounds();
                        ((OEParentFrame)frame).setBounds((int)frameRect.getX(),
                                                         (int)frameRect.getY(),
                                                         (int)frameRect.getWidth(),
                                                         (int)frameRect.getHeight());
                    }
                } else if ((frame != null) 
                        && (frame instanceof OEMMParentFrame) 
                        && ((OEMMParentFrame)frame).isLaunchedByClickTrading()) {
                    
                    if ( mouseEvent != null ) {
                        // check if we need to move the window on screen if the mouse
                        // is now off screen when the click trading request was received
                        ScreenBoundsUtil.checkScreenBoundsFrame( (OEMMParentFrame)frame, mouseEvent.getLocationOnScreen() );
                    } else {

                        Rectangle frameRect = ((OEMMParentFrame)frame).getBounds();
                        ((OEMMParentFrame)frame).setBounds((int)frameRect.getX(),
                                (int)frameRect.getY(),
                                (int)frameRect.getWidth(),
                                (int)frameRect.getHeight());
                    }
                }
            }
        });
    }
    

    /**
     * Defers invalidate, validate and pack to the event queue. Each call queues its own full pack.
     */
    public void packAgainLater() {

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                ticketPanel.invalidate();
                validate();
                pack();
            }
        });
    }

    // Resizes the parent dialog or frame to the preferred height, keeping the current width.
    public void packVertically() {
        // A hidden view does nothing at all. Montages and fixed docked views are only revalidated.
        if (!isVisible()) {
            return;
        }

        revalidate();
        
        if (isOEMontage() || isOptionsMontage()) {
        	// montages are not resized here
        } else if (!shouldResizeView()) {
        	// docked views are not resized here
        } else {
	        // A parent dialog takes priority over the parent frame. The width is kept and the
	        // height set to the preferred height, plus the horizontal bar height and one pixel
	        // when the preferred width doesn't fit. For example, preferred 500x400, current
	        // 450x380 and a 17-pixel bar give 450x418.
	        JDialog dialog = getParentDialog(this);
	        if (dialog != null) {
	            Dimension preferredDim = dialog.getPreferredSize();
	            Dimension currentDim = dialog.getSize();
	            // When the scroll pane is used and the width is smaller than preferred,
	            // add the height of the horizontal scroll bar.
	            if (preferredDim.width > currentDim.width && masterMainPanelScrollPane != null) {
	            	int h = getViewHorizontalScrollBarHeight(masterMainPanelScrollPane);
	            	preferredDim.height += h + 1;
	            }
	            dialog.setSize(currentDim.width, preferredDim.height);
	        } else {
                ILFrame frame = getParentILFrame();
                if (frame != null) {
	                Dimension preferredDim = frame.getPreferredSize();
	                Dimension currentDim = frame.getSize();
	                // A null size is replaced by the preferred size, so the width check then fails
	                // and the frame simply gets its preferred height.
	                if (currentDim == null) {
	                	currentDim = preferredDim;
	                }
	                // When the scroll pane is used and the width is smaller than preferred,
	                // add the height of the horizontal scroll bar.
	                if (preferredDim.width > currentDim.width && masterMainPanelScrollPane != null) {
	                	int h = getViewHorizontalScrollBarHeight(masterMainPanelScrollPane);
	                	preferredDim.height += h + 1;
	                }
	                frame.setSize(currentDim.width, preferredDim.height);
                }
            }
        }
    }
    
    /**
     * Returns the bar's current height, or the look-and-feel "ScrollBar.width" value when the bar
     * reports 0, as before it has been laid out. Returns 0 when neither is known or the pane is
     * null.
     */
    private static int getViewHorizontalScrollBarHeight(JScrollPane sp) {
    	int h = 0;
    	if (sp != null) {
    		// Get the horizontal scroll bar's height, or pick up the default
    		h = sp.getHorizontalScrollBar().getHeight();
    		if (h == 0) {
    			Integer w = (Integer) UIManager.get("ScrollBar.width");
    			if (w != null) {
    				h = w.intValue();
    			}
    		}
    	}
    	return h;
    }

    /**
     * Only an OEViewBasic stock view has hints; any other view is left alone.
     */
    private void turnOffHints() {
        if (orderEntryView instanceof OEViewBasic) {
            OEViewBasic basic = (OEViewBasic)orderEntryView;
          
            basic.setHintsVisible(false);
        }
    }
    
    private void restoreHints() {
        if (orderEntryView instanceof OEViewBasic) {
            OEViewBasic basic = (OEViewBasic)orderEntryView;
            // The toolbar component named "ShowHint" decides; if it is absent the hint state is
            // left as it is.
            JToggleButton toggleButton = (JToggleButton) orderEntryView.getToolBar().getComponent( "ShowHint" );
            if ( toggleButton != null ) {
                basic.setHintsVisible( toggleButton.isSelected() );
            }    
        }
    }
        
    public OptionsTicket getOptionsView() {
        return optionsView;
    }

    public FuturesTicket getFuturesView() {
    	return futuresView;
    }
    
    public OEView getOEView() {
        return orderEntryView;
    }
    
    /**
     * Pushes defaults to every ticket of a different type from currentView, decided by instanceof.
     * An FxTicket caller counts as none of the three, so all existing tickets are updated. An
     * OptionsTicket caller updates the stock and futures tickets.
     */
    public void updateOtherViewDefaults(OEView currentView, OrderEntryDefaults defaults) {
        boolean isOptionsView = ( currentView instanceof OptionsTicket );
        boolean isFuturesView = ( currentView instanceof FuturesTicket );
        boolean isFxView = ( currentView instanceof FxTicket );
        boolean isOrderEntryView = !isOptionsView && !isFuturesView && !isFxView;
        
        if( !isOrderEntryView && orderEntryView != null ) {
            orderEntryView.updateDefaults(defaults, false);
        }
                
        if( !isOptionsView && optionsView != null ) {
            optionsView.updateDefaults(defaults, false);
        }
        
        if( !isFuturesView && futuresView != null ) {
        	futuresView.updateDefaults(defaults, false);
        }
    }
    
    /**
     * Uses the same selection rule as updateOtherViewDefaults, collecting the other tickets'
     * preferences into prefs.
     */
    public void getOtherViewPreferences(OEView currentView, OrderEntryDefaults prefs) {
        boolean isOptionsView = ( currentView instanceof OptionsTicket );
        boolean isFuturesView = ( currentView instanceof FuturesTicket );
        boolean isFxView = ( currentView instanceof FxTicket );
        boolean isOrderEntryView = !isOptionsView && !isFuturesView && !isFxView;
        
        if( !isOrderEntryView && orderEntryView != null ) {
            orderEntryView.getViewPreferences(prefs, false);
        }
                
        if( !isOptionsView && optionsView != null ) {
            optionsView.getViewPreferences(prefs, false);
        }
        
        if( !isFuturesView && futuresView != null ) {
        	futuresView.getViewPreferences(prefs, false);
        }
    }
    
    /**
     * Uses the same selection rule, applying the defaults and the button map to the other tickets.
     */
    public void updateOtherViewPreferences(OEView currentView, OrderEntryDefaults defaults, Map<String, Boolean> buttonMap) {
        boolean isOptionsView = ( currentView instanceof OptionsTicket );
        boolean isFuturesView = ( currentView instanceof FuturesTicket );
        boolean isFxView = ( currentView instanceof FxTicket );
        boolean isOrderEntryView = !isOptionsView && !isFuturesView && !isFxView;
        
        if( !isOrderEntryView && orderEntryView != null ) {
            orderEntryView.updateViewPreferences(defaults, false, buttonMap);
        }
                
        if( !isOptionsView && optionsView != null ) {
            optionsView.updateViewPreferences(defaults, false, buttonMap);
        }
        
        if( !isFuturesView && futuresView != null ) {
        	futuresView.updateViewPreferences(defaults, false, buttonMap);
        }
    }

    /**
     * Replaces the stock view: the old one stops listening and leaves the ticket slot, and the new
     * one starts listening and takes the slot. oeView must not be null.
     */
    public void setOEView(OEView oeView) {
        removeOEViewListener(orderEntryView);
        addOEViewListener(oeView);

        oeView.setMasterView(this);

        if (orderEntryView != null) {
            // replace the previous stock view in the ticket panel
            ticketPanel.remove(orderEntryView);
        }

        ticketPanel.add(oeView, "1,1");
        orderEntryView = oeView;

        // The new view is shown and laid out only when the stock view is current. Otherwise it is
        // hidden, so the current ticket stays the only visible one.
        if ((currentViewID != null) && currentViewID.equals(STOCK_VIEW)) {
            setCurrentView(STOCK_VIEW, true);
            
            if (masterMainPanelScrollPane != null) {
                // Make sure the viewport is at the top, not partially scrolled
                masterMainPanelScrollPane.getViewport().setViewPosition(new Point(0, 0));
            }
            packAgainLater();
        } else if ((orderEntryView != null)) {
            orderEntryView.setVisible(false);
        }
        
        if ((orderEntryView != null)) {
        	orderEntryView.setInitialFocus();
        }
    }

    /**
     * Carries the symbol and cycle event together into the deferred runnable in changeSymbol.
     */
    private static class SymbolAndEvent {
        public String symbol;
        public CycleEventManager.CycleWindowEvent event;

        public SymbolAndEvent(String symbol, CycleEventManager.CycleWindowEvent event) {
            this.symbol = symbol;
            this.event = event;
        }
    }

    /**
     * Passes the cycle event to every existing ticket so each can update its linked fields.
     */
    public void cycleSymbolAndEvent(SymbolAndEvent symbolAndEvent) {
        if (orderEntryView != null) {
            orderEntryView.changeLinkedComponentFields(symbolAndEvent.event);
        }

        if (optionsView != null) {
            optionsView.changeLinkedComponentFields(symbolAndEvent.event);
        }
        
        if (futuresView != null) {
            futuresView.changeLinkedComponentFields(symbolAndEvent.event);
        }
    }

    /**
     * Defers the update through InvokeLater, handing the pair in as the runnable's object.
     */
    public void changeSymbol(String symbol, CycleEventManager.CycleWindowEvent event) {
        SymbolAndEvent symbolAndEvent = new SymbolAndEvent(symbol, event);
        (new InvokeLater(symbolAndEvent) {
            @Override
            public void run() {
                SymbolAndEvent symbolAndEvent = (SymbolAndEvent) getObject();

                cycleSymbolAndEvent(symbolAndEvent);
            }
        }).invoke();
    }

    /**
     * Immediate variant: every existing ticket changes its symbol on the calling thread.
     */
    public void changeSymbolNow(String symbol, CycleEventManager.CycleWindowEvent event) {
        if (orderEntryView != null) {
            orderEntryView.changeSymbol(symbol, event);
        }

        if (optionsView != null) {
            optionsView.changeSymbol(symbol, event);
        }
        
        if (futuresView != null) {
        	futuresView.changeSymbol(symbol, event);
        }
    }

    // given a view (the order entry view, the options view) and a button
    // name (e.g. "Stock Ticket"), will handle pushing the button.
    protected void setToggleButton(OEView oeView, String buttonID, boolean doSelect) {
        // Looks up the named toolbar component and selects or deselects it only if it is a
        // NeboToggleButton. A null view, toolbar or button is ignored.
        if (oeView != null) {
            Component comp = null;
            
            OEToolBar toolBar = oeView.getToolBar();
            if ( toolBar instanceof OptionTicketToolBar ) {
                OptionTicketToolBar optionTBar = (OptionTicketToolBar)toolBar;
                if ( optionTBar != null ) {
                    comp = optionTBar.getComponent(buttonID);
                }
            } else if ( toolBar != null ) {
                comp = toolBar.getComponent(buttonID);            
            }
            
            if ((comp != null) && (comp instanceof NeboToggleButton)) {
                NeboToggleButton toggleBtn = (NeboToggleButton) comp;
                toggleBtn.setSelected(doSelect);
            }
        }
    }

    @Override
    public Dimension getPreferredSize() {
        // Size is the current ticket's preferred size plus 2 pixels of height (and of width when
        // docking), the visible toolbar and any showing side panels. The stock block runs whenever
        // a stock view exists; an options or futures block replaces d when that ticket is current.
        // Example: docked stock view 300x200, 30-pixel toolbar and 40-pixel left panel give
        // 342x232.
        Dimension d = new Dimension(0, 0);
        Dimension action = new Dimension(0, 0);

        if (orderEntryView != null) {

            // The order entry view is a little off in its size. In the dock
            // mode the view shrinks, so 2 pixels are added to the width/height.
            d = orderEntryView.getPreferredSize();

            if (isDockingLayout()) {
                d.width += 2;
            }
            d.height += 2;
            if (orderEntryView.getToolBar().isVisible()) {
                Dimension dd = orderEntryView.getToolBar().getPreferredSize();
                d.height += dd.height;
            }
            
            // the mini view needs 2 extra pixels of width
            if (orderEntryView instanceof OEViewMini) {
                d.width += 2;
            }
            // isShowing is false unless the panel and its ancestors are visible on screen, so
            // hidden panels and a view not yet shown add nothing.
            if ( stocksTopActionPanel.isShowing() ) {
                Dimension dd = stocksTopActionPanel.getPreferredSize();
                d.height += dd.height;
            }
            if ( stocksBottomActionPanel.isShowing() ) {
                Dimension dd = stocksBottomActionPanel.getPreferredSize();
                d.height += dd.height;
            }
            if ( stocksLeftActionPanel.isShowing() ) {
                Dimension dd = stocksLeftActionPanel.getPreferredSize();
                action = dd;
                d.width += dd.width;
            }
            if ( stocksRightActionPanel.isShowing() ) {
                Dimension dd = stocksRightActionPanel.getPreferredSize();
                action.width += dd.width;
                d.width += dd.width;
            }
        }

        if (optionsView != null && getCurrentView() == optionsView) {

            // same 2px adjustment for the options view
            d = optionsView.getPreferredSize();
            
            if (isDockingLayout()) {
                d.width += 2;
            }
            d.height += 2;
            
            if (optionsView.getToolBar().isVisible()) {
                Dimension dd = optionsView.getToolBar().getPreferredSize();
                d.height += dd.height;
            }
            
            if ( optionsTopActionPanel.isShowing() ) {
                Dimension dd = optionsTopActionPanel.getPreferredSize();
                d.height += dd.height;
            }
            
            if ( optionsBottomActionPanel.isShowing() ) {
                Dimension dd = optionsBottomActionPanel.getPreferredSize();
                d.height += dd.height;
            }
            
            if ( optionsLeftActionPanel.isShowing() ) {
                Dimension dd = optionsLeftActionPanel.getPreferredSize();
                d.width += dd.width;
            }
            
            if ( optionsRightActionPanel.isShowing() ) {
                Dimension dd = optionsRightActionPanel.getPreferredSize();
                d.width += dd.width;
            }
        }
        
        if (futuresView != null && getCurrentView() == futuresView) {

        	// same 2px adjustment for the futures view
        	d = futuresView.getPreferredSize();
            
            if (isDockingLayout()) {
                d.width += 2;
            }
            d.height += 2;
            
            if (futuresView.getToolBar().isVisible()) {
                Dimension dd = futuresView.getToolBar().getPreferredSize();
                d.height += dd.height;
            }
            
            if ( futuresTopActionPanel.isShowing() ) {
                Dimension dd = futuresTopActionPanel.getPreferredSize();
                d.height += dd.height;
            }
            
            if ( futuresBottomActionPanel.isShowing() ) {
                Dimension dd = futuresBottomActionPanel.getPreferredSize();
                d.height += dd.height;
            }
            
            if ( futuresLeftActionPanel.isShowing() ) {
                Dimension dd = futuresLeftActionPanel.getPreferredSize();
                d.width += dd.width;
            }
            
            if ( futuresRightActionPanel.isShowing() ) {
                Dimension dd = futuresRightActionPanel.getPreferredSize();
                d.width += dd.width;
            }        	
        }

        // A wider plugin panel sets the width to the plugin width, plus the stock left and right
        // panel widths, plus 2. The plugin height is always added. Continuing the example, a
        // 400x100 plugin panel gives 442x332.
        Dimension pluginSize = new Dimension(0, 0);
        if ((pluginPanel != null) && pluginPanel.isVisible()) {
            pluginSize = pluginPanel.getPreferredSize();
        }

        if (pluginSize.width > d.width) {
            d.width = pluginSize.width + action.width + 2;
        }

        d.height += pluginSize.height;
        log.debug("pluginSize= " + pluginSize);
        return d;
    }

    /**
     * Defaults come from the first existing ticket in stock, options, futures order; null when
     * there is none.
     */
    private OrderEntryDefaults getOrderEntryDefaults() {
        OrderEntryDefaults defaults = null;

        if (orderEntryView != null) {
            defaults = orderEntryView.getDefaults();
        }
        else if (optionsView != null) {
            defaults = optionsView.getDefaults();
        }
        else if (futuresView != null) {
        	defaults = futuresView.getDefaults();
        }
        
        return defaults;
    }

    /**
     * Toggles the toolbar of every existing ticket, not only the current one.
     */
    public void toggleToolBar(boolean notify) {
        if (orderEntryView != null) {
            orderEntryView.toggleToolBar(notify);
        }

        if (optionsView != null) {
            optionsView.toggleToolBar(notify);
        }
        
        if (futuresView != null) {
        	futuresView.toggleToolBar(notify);
        }
    }

    // Saves the state of the order entry view so it can be preserved.

    @Override
    public void saveLayout(String name, SettingsData layout) {
        // The stock view saves under the layout name, and the options and futures tickets under
        // name + ".options" and name + ".futures", matching the keys loadLayoutPrivate reads back.
        if (orderEntryView != null) {
            orderEntryView.saveLayout(name, layout);
        }

        if (optionsView != null) {
            optionsView.saveLayout(name + ".options", layout);
        }
        
        if (futuresView != null) {
        	futuresView.saveLayout(name + ".futures", layout);
        }

        // The saved view type is the first visible ticket in options, futures order, otherwise the
        // stock view.
        if ((optionsView != null) && optionsView.isVisible()) {
            layout.put(name + TRADE_VIEW_TYPE, OPTION_VIEW);
        } else if ((futuresView != null) && futuresView.isVisible()) {
        	layout.put(name + TRADE_VIEW_TYPE, FUTURES_VIEW);
        } else {
            layout.put(name + TRADE_VIEW_TYPE, STOCK_VIEW);
        }
        // The seen marker is written only when the plugin panel has at least one helper panel.
        if (pluginPanel.getHelperPluginPanels().size() > 0) {
            layout.put(name + SEEN_PLUGINS_BEFORE, "true");
        }

        // Visible plugin panels are numbered from 1 in map iteration order, e.g.
        // "L1VisiblePlugin_1" and "L1VisiblePlugin_2". Hidden panels are skipped without using a
        // number.
        int i = 1;
        for (String s : pluginPanel.getHelperPluginPanels().keySet()) {
            JComponent c = pluginPanel.getHelperPluginPanels().get(s);

            if (c.isVisible()) {
                String tag = name + VISIBLE_PLUGIN + "_" + i;
                layout.put(tag, s);
                log.debug(tag + "= " + s);
                i++;
            }
        }

        // Ticket-wide settings come from the first existing ticket's defaults, most of them with a
        // fallback value written when unset.
        OrderEntryDefaults defaults = null;
        if (orderEntryView != null) {
        	defaults = orderEntryView.getDefaults();
        } else if (optionsView != null) {
        	defaults = optionsView.getDefaults();
        } else if (futuresView != null) {
        	defaults = futuresView.getDefaults();
        } 
        
        layout.put(name + "oe.view.viewType", defaults.getProperty(null, "oe.view.viewType", OEView.OEViewMorph.STANDARD.toString()));
        layout.put(name + "oe.view.customTicketKey", defaults.getProperty(null, "oe.view.customTicketKey", "[none]"));
        layout.put(name + "oe.view.autotab", defaults.getProperty(null, "oe.view.autotab", "false"));
        layout.put(name + "oe.view.splitbutton", defaults.getProperty(null, "oe.view.splitbutton", "false"));
        layout.put(name + "oe.key.refrence.id.display", defaults.getProperty(null, "oe.key.refrence.id.display", "false"));

        //Options Layout Properties
        layout.put(name + "oe.view.optionsLayoutStyle", defaults.getProperty(null, "oe.view.optionsLayoutStyle", "styleA"));
        layout.put(name + "oe.view.options.customTicketKey", defaults.getProperty(null, "oe.view.options.customTicketKey", "[none]"));
        layout.put(name + "oe.view.showOptionsConfirm", defaults.getProperty(null, "oe.view.showOptionsConfirm", "true"));
        layout.put(name + "oe.view.hideClrBroker", defaults.getProperty(null, "oe.view.hideClrBroker", "false"));
        layout.put(name + "oe.view.options.saveOptionInLayout", defaults.getProperty(null, "oe.view.options.saveOptionInLayout", "false"));
        layout.put(name + "oe.view.options.cycleOptionOutbound", defaults.getProperty(null, "oe.view.options.cycleOptionOutbound", "false"));

        //Hide Cancel Buttons preferences
        layout.put(name + "oe.view.showCancelLast", defaults.getProperty(null, "oe.view.showCancelLast", "true"));
        layout.put(name + "oe.view.showCancelSymbol", defaults.getProperty(null, "oe.view.showCancelSymbol", "true"));
        layout.put(name + "oe.view.showCancelAll", defaults.getProperty(null, "oe.view.showCancelAll", "true"));

        //Hide Side Buttons preferences
        layout.put(name + "oe.view.showBuy", defaults.getProperty(null, "oe.view.showBuy", "true"));
        layout.put(name + "oe.view.buyCover", defaults.getProperty(null, "oe.view.buyCover", "true"));
        layout.put(name + "oe.view.showSell", defaults.getProperty(null, "oe.view.showSell", "true"));
        layout.put(name + "oe.view.showSellShort", defaults.getProperty(null, "oe.view.showSellShort", "true"));
        layout.put(name + "oe.view.showSSX", defaults.getProperty(null, "oe.view.showSSX", "true"));

        // The font is looked up with the default font as fallback and is saved under the bare
        // layout name.
        Font font = defaults.getFont(FontList.getDefaultFont());
        if (font != null) {
            layout.putFont(name, font);
        }

        layout.put(name + "oe.key.priceLink", defaults.getProperty(null, "oe.key.priceLink"));
        layout.put(name + "use.global.default_prices", defaults.getProperty(null, "use.global.default_prices"));
        layout.put(name + "buy.cover.price", defaults.getProperty(null, "buy.cover.price"));
        layout.put(name + "sell.short.price", defaults.getProperty(null, "sell.short.price"));
        layout.put(name + "no.side.price", defaults.getProperty(null, "no.side.price"));
        layout.putBoolean(name + "oe.view.load.price.market.close", defaults.getBooleanProperty(null, "oe.view.load.price.market.close", true));
        layout.put(name + "oe.key.changeOrder.enabled", defaults.getProperty(null, "oe.key.changeOrder.enabled"));

        // save the layout on every possible button on every side ...
        if (!(getCurrentView().getMainFrame() instanceof OCFrame)) {
            // Order entry actions for all three ticket types are written unless the current ticket
            // is hosted by an OCFrame; the options actions are also skipped in an OEMMParentFrame.
            // Stock and futures actions are written even when those tickets are absent.
            new OrderEntryActions(defaults, getTicketTypeName("stocks")).saveLayout(name, layout);
            if ( !( getCurrentView().getMainFrame() instanceof OEMMParentFrame) ) {
                new OrderEntryActions(defaults, getTicketTypeName(OPTIONS_LID)).saveLayout(name, layout);    
            }
            new OrderEntryActions(defaults, getTicketTypeName(FUTURES_LID)).saveLayout(name, layout);
        }

        // gets the action panel data ...
        if ( orderEntryView != null ) {
            // Save the layout for the actions toolbar
            stocksLeftActionPanel.saveLayout(name + "." + LEFT_ACTION_LID + "." + STOCK_VIEW, layout);
            // Side panel keys combine name, side and view ID, e.g. "L1.RightA.StocksView",
            // matching the keys read back in loadLayoutPrivate.
            stocksRightActionPanel.saveLayout(name + "." + RIGHT_ACTION_LID + "." + STOCK_VIEW, layout);
            stocksTopActionPanel.saveLayout(name + "." + TOP_ACTION_LID + "." + STOCK_VIEW, layout);
            stocksBottomActionPanel.saveLayout(name + "." + BOTTOM_ACTION_LID + "." + STOCK_VIEW, layout);
        }
        if ( optionsView != null ) {
            // Save the layout for the actions toolbar
            optionsLeftActionPanel.saveLayout(name + "." + LEFT_ACTION_LID + "." + OPTION_VIEW, layout);
            optionsRightActionPanel.saveLayout(name + "." + RIGHT_ACTION_LID + "." + OPTION_VIEW, layout);
            optionsTopActionPanel.saveLayout(name + "." + TOP_ACTION_LID + "." + OPTION_VIEW, layout);
            optionsBottomActionPanel.saveLayout(name + "." + BOTTOM_ACTION_LID + "." + OPTION_VIEW, layout);
        }
        if ( futuresView != null ) {
            // Save the layout for the actions toolbar
            futuresLeftActionPanel.saveLayout(name + "." + LEFT_ACTION_LID + "." + FUTURES_VIEW, layout);
            futuresRightActionPanel.saveLayout(name + "." + RIGHT_ACTION_LID + "." + FUTURES_VIEW, layout);
            futuresTopActionPanel.saveLayout(name + "." + TOP_ACTION_LID + "." + FUTURES_VIEW, layout);
            futuresBottomActionPanel.saveLayout(name + "." + BOTTOM_ACTION_LID + "." + FUTURES_VIEW, layout);
        }
    }

    // Loads the state of the order entry view so it can be restored.

    @Override
    public void loadLayout(String name, SettingsData layout) {
        // Normal load: neither a resend nor click trading.
        loadLayoutPrivate(name, layout, false, false);
    }
    
    /**
     * Resend variant. If a stock view exists it must be an OrderEntryView, because
     * loadLayoutPrivate casts it.
     */
    public void loadLayoutResendOrder(String name, SettingsData layout) {
    	loadLayoutPrivate(name, layout, true, false);
    }

    /**
     * Click-trading variant; the flag reaches setCurrentView and, through it, the tickets.
     */
    public void loadClickTradingLayout(String name, SettingsData layout) {
        loadLayoutPrivate(name, layout, false, true);
    }

    private void loadLayoutPrivate(String name, SettingsData layout, boolean isResendOrder, boolean isLaunchedByClickTrading) {

        // The stock view's defaults are filled from the layout before the view is loaded, so
        // changeStockViewIfNecessary sees the saved view type.
        if (orderEntryView != null) {
        	OrderEntryDefaults defaults = orderEntryView.getDefaults();
        	transferLayoutToDefaults(name, layout, defaults);

        	orderEntryView.changeStockViewIfNecessary(defaults);

        	if (isResendOrder) {
        		((OrderEntryView)orderEntryView).loadLayoutResendOrder(name, layout);        		
            } else {
                orderEntryView.loadLayout(name, layout);
            }
        }

        if (optionsView != null) {
        	if (isResendOrder) {
        		optionsView.loadLayoutResendOrder(name + "." + "options", layout);
            } else {
                optionsView.loadLayout(name + "." + "options", layout);
            }
        }
        
        if (futuresView != null) {
        	if (isResendOrder) {
        		futuresView.loadLayoutResendOrder(name + "." + "futures", layout);
            } else {
                futuresView.loadLayout(name + "." + "futures", layout);
            }
        }

        // The defaults updated later belong to the saved view's ticket, falling back to the first
        // existing ticket when that one is absent.
        String viewType = layout.get(name + TRADE_VIEW_TYPE);
        OrderEntryDefaults defaults = null;
        
	    if (STOCK_VIEW.equalsIgnoreCase(viewType) && (orderEntryView != null)) {
	        defaults = orderEntryView.getDefaults();
	    }
	    else if (OPTION_VIEW.equalsIgnoreCase(viewType) && (optionsView != null)) {
	        defaults = optionsView.getDefaults();
	    }
	    else if (FUTURES_VIEW.equalsIgnoreCase(viewType) && (futuresView != null)) {
	    	defaults = futuresView.getDefaults();
	    }
	    
	    if (defaults == null) {
	        defaults = getOrderEntryDefaults();
	    }
        
        String layoutItem = null;
        boolean isSupressResize = true; 
        
        // fall back to the default view type if the saved view isn't available
        if ((STOCK_VIEW.equalsIgnoreCase(viewType)) && (orderEntryView == null))  {
            viewType = getDefaultViewType();
        }
        if ((OPTION_VIEW.equalsIgnoreCase(viewType)) && (optionsView == null))  {
            viewType = getDefaultViewType();
        }
        if ((FUTURES_VIEW.equalsIgnoreCase(viewType)) && (futuresView == null))  {
            viewType = getDefaultViewType();
        }

        // The options view is allowed only when the master user has feature 29 enabled; otherwise
        // the stock view is requested, or the futures view when there is no stock view.
        if (OPTION_VIEW.equalsIgnoreCase(viewType) && !UserData.getMasterUser().isFeatureEnabled(29)) {
        	viewType = (orderEntryView == null && futuresView != null) ? FUTURES_VIEW : STOCK_VIEW;
        }

        // Unless an OCFrame hosts the current ticket, action settings are reloaded for each
        // existing ticket type. Each OrderEntryActions reads the layout and saves into the chosen
        // defaults, and the side panels are rebuilt from them. Afterwards all three action sets
        // are also saved into each existing ticket's own defaults.
        if (!(getCurrentView().getMainFrame() instanceof OCFrame)) {
            OrderEntryActions stocksOEActions = new OrderEntryActions(getTicketTypeName("stocks"));
            OrderEntryActions optionsOEActions = new OrderEntryActions(getTicketTypeName(OPTIONS_LID));
            OrderEntryActions futuresOEActions = new OrderEntryActions(getTicketTypeName(FUTURES_LID));

            if (orderEntryView != null) {
                stocksOEActions.loadLayout(name, layout);
                stocksOEActions.saveDefaults(defaults); // copied saved actions into defaults ...
                setStocksActionPanel(defaults);
            }

            if (optionsView != null && !(getCurrentView().getMainFrame() instanceof OEMMParentFrame)) {
                optionsOEActions.loadLayout(name, layout);
                optionsOEActions.saveDefaults(defaults); // copied saved actions into defaults ...
                setOptionsActionPanel(defaults);
            }
            
            if (futuresView != null) {
                futuresOEActions.loadLayout(name, layout);
                futuresOEActions.saveDefaults(defaults); // copied saved actions into defaults ...
            	setFuturesActionPanel(defaults);
            }

            if (orderEntryView != null) {
                stocksOEActions.saveDefaults(orderEntryView.getDefaults());
                optionsOEActions.saveDefaults(orderEntryView.getDefaults());
                futuresOEActions.saveDefaults(orderEntryView.getDefaults());
            }
            
            if (optionsView != null && !(getCurrentView().getMainFrame() instanceof OEMMParentFrame)) {
                // update the options view actions as well ...
                stocksOEActions.saveDefaults(optionsView.getDefaults());
                optionsOEActions.saveDefaults(optionsView.getDefaults());
                futuresOEActions.saveDefaults(optionsView.getDefaults());
            }
            
            if (futuresView != null) {
                // update the futures view actions as well ...
                stocksOEActions.saveDefaults(futuresView.getDefaults());
                optionsOEActions.saveDefaults(futuresView.getDefaults());
                futuresOEActions.saveDefaults(futuresView.getDefaults());
            }
        }

        // isSupressResize is always true here, so the switch itself doesn't pack; the single
        // packAgainLater at the end does that.
        setCurrentView(viewType, isSupressResize, isLaunchedByClickTrading);
        // While this is true, pack skips the frame pack for each plugin made visible by the loop.
        isLayoutInProgress = true;
        // show the plugins that were visible when the layout was saved
        for (int i = 1; i < 26; i++) {
            // Only tags _1 through _25 are read. Each tag is checked on its own, so a gap in the
            // numbering doesn't stop the loop.
            String tag = name + VISIBLE_PLUGIN + "_" + i;
            layoutItem = layout.get(tag);

            if (layoutItem != null) {
                log.debug(layout.getName() + ", " + tag + " on load= " + layoutItem);
                setPluginVisible(layoutItem, true, true, isSupressResize);
            }
        }

        isLayoutInProgress = false;

        // The layout is applied to the chosen defaults again after the view switch and the plugin
        // steps.
        transferLayoutToDefaults(name, layout, defaults);

        if ( orderEntryView != null ) {
            // Load the layout for the actions toolbar
            stocksLeftActionPanel.loadLayout(name + "." + LEFT_ACTION_LID + "." + STOCK_VIEW, layout);
            stocksRightActionPanel.loadLayout(name + "." + RIGHT_ACTION_LID + "." + STOCK_VIEW, layout);
            stocksTopActionPanel.loadLayout(name + "." + TOP_ACTION_LID + "." + STOCK_VIEW, layout);
            stocksBottomActionPanel.loadLayout(name + "." + BOTTOM_ACTION_LID + "." + STOCK_VIEW, layout);
            
            // Buttons are enabled right after each panel has loaded its layout.
            stocksLeftActionPanel.enableButtons();
            stocksRightActionPanel.enableButtons();
            stocksTopActionPanel.enableButtons();
            stocksBottomActionPanel.enableButtons();
        }
        
        if ( optionsView != null ) {
            // Load the layout for the actions toolbar
            optionsLeftActionPanel.loadLayout(name + "." + LEFT_ACTION_LID + "." + OPTION_VIEW, layout);
            optionsRightActionPanel.loadLayout(name + "." + RIGHT_ACTION_LID + "." + OPTION_VIEW, layout);
            optionsTopActionPanel.loadLayout(name + "." + TOP_ACTION_LID + "." + OPTION_VIEW, layout);
            optionsBottomActionPanel.loadLayout(name + "." + BOTTOM_ACTION_LID + "." + OPTION_VIEW, layout);
            
            optionsLeftActionPanel.enableButtons();
            optionsRightActionPanel.enableButtons();
            optionsTopActionPanel.enableButtons();
            optionsBottomActionPanel.enableButtons();
        }
        
        if ( futuresView != null ) {
            // Load the layout for the actions toolbar
            futuresLeftActionPanel.loadLayout(name + "." + LEFT_ACTION_LID + "." + FUTURES_VIEW, layout);
            futuresRightActionPanel.loadLayout(name + "." + RIGHT_ACTION_LID + "." + FUTURES_VIEW, layout);
            futuresTopActionPanel.loadLayout(name + "." + TOP_ACTION_LID + "." + FUTURES_VIEW, layout);
            futuresBottomActionPanel.loadLayout(name + "." + BOTTOM_ACTION_LID + "." + FUTURES_VIEW, layout);
            
            futuresLeftActionPanel.enableButtons();
            futuresRightActionPanel.enableButtons();
            futuresTopActionPanel.enableButtons();
            futuresBottomActionPanel.enableButtons();
        }

        // Target plugins that aren't marked hide-on-start are shown last.
        checkDisplayOfTargetPlugin(isSupressResize);

        packAgainLater();
    }
    
    /**
     * First existing ticket in stock, options, futures order; null when none exists.
     */
    private String getDefaultViewType() {
    	String viewType = null;
        if (orderEntryView != null) {
            viewType = STOCK_VIEW; 
        } 
        else if (optionsView != null) {
            viewType = OPTION_VIEW;
        }
        else if (futuresView != null) {
        	viewType = FUTURES_VIEW;
        }
        
        return viewType;
    }

    public static void transferLayoutToDefaults(String layoutName, SettingsData layout, OrderEntryDefaults defaults) {
        // Copies each known key from the layout, read as layoutName + key, into defaults. Keys
        // absent from the layout leave the defaults unchanged, so a partial layout only overrides
        // what it holds.
        String layoutItem = null;

        layoutItem = layout.get(layoutName + "oe.view.viewType");
        if (layoutItem != null) {
            defaults.setProperty(null, "oe.view.viewType", layoutItem);
        }
        layoutItem = layout.get(layoutName + "oe.view.customTicketKey");
        if (layoutItem != null) {
            defaults.setProperty(null, "oe.view.customTicketKey", layoutItem);
        }

        layoutItem = layout.get(layoutName + "oe.view.autotab");
        if (layoutItem != null) {
            defaults.setProperty(null, "oe.view.autotab", layoutItem);
        }

        layoutItem = layout.get(layoutName + "oe.view.splitbutton");
        if (layoutItem != null) {
            defaults.setProperty(null, "oe.view.splitbutton", layoutItem);
        }

        layoutItem = layout.get(layoutName + "oe.key.changeOrder.enabled");
        if (layoutItem != null) {
            defaults.setProperty(null, "oe.key.changeOrder.enabled", layoutItem); 
        }

        layoutItem = layout.get(layoutName + "oe.view.optionsLayoutStyle");
        if (layoutItem != null) {
            defaults.setProperty(null, "oe.view.optionsLayoutStyle", layoutItem);
        }
        
        layoutItem = layout.get(layoutName + "oe.view.options.customTicketKey");
        if (layoutItem != null) {
            defaults.setProperty(null, "oe.view.options.customTicketKey", layoutItem);
        }
        
        layoutItem = layout.get(layoutName + "oe.view.showOptionsConfirm");
        if (layoutItem != null) {
            defaults.setProperty(null, "oe.view.showOptionsConfirm", layoutItem);
        }
        
        layoutItem = layout.get(layoutName + "oe.view.hideClrBroker");
        if (layoutItem != null) {
        	defaults.setProperty(null, "oe.view.hideClrBroker", layoutItem);
        }
        
        layoutItem = layout.get(layoutName + "oe.view.options.saveOptionInLayout");
        if (layoutItem != null) {
            defaults.setProperty(null, "oe.view.options.saveOptionInLayout", layoutItem);
        }
        
        layoutItem = layout.get(layoutName + "oe.view.options.cycleOptionOutbound");                
        if (layoutItem != null) {
            defaults.setProperty(null, "oe.view.options.cycleOptionOutbound", layoutItem);
        }
        
        layoutItem = layout.get(layoutName + "oe.view.futures.viewStyle");
        if (layoutItem != null) {
            defaults.setProperty(null, "oe.view.futures.viewStyle", layoutItem);
        }
        
        layoutItem = layout.get(layoutName + "oe.view.futures.customTicketKey");
        if (layoutItem != null) {
            defaults.setProperty(null, "oe.view.futures.customTicketKey", layoutItem);
        }
        
        layoutItem = layout.get(layoutName + "oe.view.futures.showBidAsk");
        if (layoutItem != null) {
            defaults.setProperty(null, "oe.view.futures.showBidAsk", layoutItem);
        }
        
        layoutItem = layout.get(layoutName + "oe.view.futures.showBuySellRadio");
        if (layoutItem != null) {
            defaults.setProperty(null, "oe.view.futures.showBuySellRadio", layoutItem);
        }

        layoutItem = layout.get(layoutName + "oe.view.futures.selectBuy");
        if (layoutItem != null) {
            defaults.setProperty(null, "oe.view.futures.selectBuy", layoutItem);
        }
        
        layoutItem = layout.get(layoutName + "oe.view.futures.mouseIncrements");
        if (layoutItem != null) {
            defaults.setProperty(null, "oe.view.futures.mouseIncrements", layoutItem);
        }
        
    	layoutItem = layout.get(layoutName + "oe.view.showBuy");
        if (layoutItem != null) {
            defaults.setProperty(null, "oe.view.showBuy", layoutItem);
        }

        layoutItem = layout.get(layoutName + "oe.view.showSell");
        if (layoutItem != null) {
            defaults.setProperty(null, "oe.view.showSell", layoutItem);
        }

        layoutItem = layout.get(layoutName + "oe.view.showSellShort");
        if (layoutItem != null) {
            defaults.setProperty(null, "oe.view.showSellShort", layoutItem);
        }

        layoutItem = layout.get(layoutName + "oe.view.showSSX");
        if (layoutItem != null) {
            defaults.setProperty(null, "oe.view.showSSX", layoutItem);
        }

        layoutItem = layout.get(layoutName + "oe.view.buyCover");
        if (layoutItem != null) {
            defaults.setProperty(null, "oe.view.buyCover", layoutItem);
        }
        
        layoutItem = layout.get(layoutName + "oe.view.showCancelLast");
        if (layoutItem != null) {
            defaults.setProperty(null, "oe.view.showCancelLast", layoutItem);
        }

        layoutItem = layout.get(layoutName + "oe.view.showCancelSymbol");
        if (layoutItem != null) {
            defaults.setProperty(null, "oe.view.showCancelSymbol", layoutItem);
        }

        layoutItem = layout.get(layoutName + "oe.view.showCancelAll");
        if (layoutItem != null) {
            defaults.setProperty(null, "oe.view.showCancelAll", layoutItem);
        }
        
        layoutItem = layout.get(layoutName + "oe.key.refrence.id.display");
        if (layoutItem != null) {
            defaults.setProperty(null, "oe.key.refrence.id.display", layoutItem);
        }

        // The font is read with the default font as fallback, so defaults get a font whenever that
        // lookup returns non-null.
        Font font = layout.getFont(layoutName, FontList.getDefaultFont());
        if (font != null) {
            defaults.putFont(font);
        }

        layoutItem = layout.get(layoutName + "oe.key.priceLink");
        if (layoutItem != null) {
          defaults.setProperty(null, "oe.key.priceLink", layoutItem);
        }

        layoutItem = layout.get(layoutName + "use.global.default_prices");
        if (layoutItem != null) {
            defaults.setProperty(null, "use.global.default_prices", layoutItem);
        }

        layoutItem = layout.get(layoutName + "buy.cover.price");
        if (layoutItem != null) {
            defaults.setProperty(null, "buy.cover.price", layoutItem);
        }

        layoutItem = layout.get(layoutName + "sell.short.price");
        if (layoutItem != null) {
            defaults.setProperty(null, "sell.short.price", layoutItem);
        }

        layoutItem = layout.get(layoutName + "no.side.price");
        if (layoutItem != null) {
            defaults.setProperty(null, "no.side.price", layoutItem);
        }

        layoutItem = layout.get(layoutName + "oe.view.load.price.market.close");
        if (layoutItem != null) {
            defaults.setProperty(null, "oe.view.load.price.market.close", layoutItem);
        }
    }

    // Shows every registered target plugin panel that isn't set to be hidden on start.
    public void checkDisplayOfTargetPlugin(boolean isSupressResize) {
        // Only plugins whose UI components include "ConfirmPrepAbilityConfirmPanel" are
        // considered. Of those, only TargetPlugin instances with hide-on-start off are shown;
        // nothing is hidden here.
        NeoPlugin[] pluginList = pluginPanel.getRegisteredPluginList();

        for (NeoPlugin helperPlugin : pluginList) {
            HashMap<?, ?> freshUiComponents = helperPlugin.getUiComponents();
            JComponent helperPluginPanel = (JComponent) freshUiComponents.get("ConfirmPrepAbilityConfirmPanel");

            if (helperPluginPanel != null) {
                boolean visible = false;

                if (helperPlugin instanceof TargetPlugin) {
                    TargetPlugin targetPlugin = (TargetPlugin) helperPlugin;

                    visible = !targetPlugin.getHideOnStart();
                    if (visible) {
                        // loadingLayout is false here, so setPluginVisible may resize an OE
                        // montage frame unless the target resize is suppressed.
                        setPluginVisible(helperPlugin.getName(), visible, false, isSupressResize);
                    }
                }
            }
        }
    }

    /**
     * Null when no target plugin panel is registered or it has no selection.
     */
    public NTarget getTargetPluginSelectedTarget() {
        NTarget target = null;

        TargetPluginPanel targetPanel = getTargetPluginPanel();
        if (targetPanel != null) {
            target = targetPanel.getSelectedTarget();
        }

        return target;
    }

    public TargetPluginPanel getTargetPluginPanel() {
        TargetPluginPanel panel = null;

        // When several target plugins are registered, the last match in the list wins.
        NeoPlugin[] pluginList = pluginPanel.getRegisteredPluginList();

        for (NeoPlugin helperPlugin : pluginList) {
            if (helperPlugin instanceof TargetPlugin) {
                HashMap<?, ?> freshUiComponents = helperPlugin.getUiComponents();
                JComponent pluginPanel = (JComponent) freshUiComponents.get("ConfirmPrepAbilityConfirmPanel");

                if (pluginPanel instanceof TargetPluginPanel) {
                    panel = (TargetPluginPanel) pluginPanel;
                }
            }
        }

        return panel;
    }

    // Cleans up all listeners, views and plugins of this view
    @Override
    public void dispose() {
        // Listeners are removed by event name with this view as the target.
        EventRegistry.removeListener("AddLockedWindow", this);
        EventRegistry.removeListener("RemoveLockedWindow", this);
        EventRegistry.removeListener("ActionButtonListPanelChangedEvent", this);
        
        dockingWindowListener.removeListener();
        
        // Each ticket stops listening, is disposed and is dropped, so later calls that test the
        // ticket fields see null.
        if (orderEntryView != null) {
        	removeOEViewListener(orderEntryView);
        	orderEntryView.dispose();
        	orderEntryView = null;
        }
        if (optionsView != null) {
            removeOEViewListener(optionsView);
        	optionsView.dispose();
        	optionsView = null;
        }
        if (futuresView != null) {
        	removeOEViewListener(futuresView);
        	futuresView.dispose();
        	futuresView = null;
        }
        
        // Each registered plugin is cleaned up before the plugin panel itself.
        for (NeoPlugin plugin : pluginPanel.getRegisteredPluginList() ) {
        	plugin.cleanup();
        }
        
        pluginPanel.cleanup();
    }
    /**
     * A null listener is ignored; adding the same listener twice stores it twice.
     */
    public void addOEViewListener(OEViewListener listener) {
        if (listener != null) {
            listenerList.add(listener);
        }
    }
    
    /**
     * Removes one occurrence of the listener; null is ignored.
     */
    public void removeOEViewListener(OEViewListener listener) {
        if (listener != null) {
            listenerList.remove(listener);    
        }
    }
    
    /**
     * Each existing ticket hides the ticket-switch icons chosen by the flags.
     */
    public void removeTicketIcons(boolean stocks, boolean options, boolean futures, boolean fx) {
        if (orderEntryView != null) {
            orderEntryView.removeTicketIcons(stocks, options, futures, fx);
        }
        
        if (optionsView != null) {
            optionsView.removeTicketIcons(stocks, options, futures, fx);            
        }
        
        if (futuresView != null) {
            
            // in a montage frame that was not launched by click trading the
            // futures ticket always removes the options icon
            MainFrame frame = getMainFrame();
            // For the futures ticket in a montage frame not launched by click trading, the options
            // flag is forced to true.
            if ((frame != null) 
                    && (frame instanceof OEMMParentFrame) 
                    && !((OEMMParentFrame)frame).isLaunchedByClickTrading()) {
                futuresView.removeTicketIcons(stocks, true, futures, fx);
            } else {
                futuresView.removeTicketIcons(stocks, options, futures, fx);            
            }
        }
    }
    
    // click trading tickets only cycle the symbol out when the user edited it
    public void setCycleOutOnlyIfSourceOfUserEdit() {
        // Applies the setting to the symbol field of every existing ticket.
        if (orderEntryView != null) {
            orderEntryView.getSymbolTextField().setCycleOutOnlyIfSourceOfUserEdit();
        }
        
        if (optionsView != null) {
            optionsView.getSymbolTextField().setCycleOutOnlyIfSourceOfUserEdit();
        }
        
        if (futuresView != null) {
            futuresView.getSymbolTextField().setCycleOutOnlyIfSourceOfUserEdit();
        }
    }
    
    /**
     * Notifies every listener, tickets included, with source passed through unchanged.
     */
    public void notifyLinkedChanged(int linked, Object source) {
        for (OEViewListener listener : listenerList) {
            listener.oeViewLinkedChanged(linked, source);
        }
    }
    
    public void notifySymbolChanged(String symbol, Object source) {
        // Null or empty symbols are not broadcast.
        if (symbol != null && symbol.length() > 0) {
            for (OEViewListener listener : listenerList) {
                listener.oeViewSymbolChanged(symbol, source);
            }
        }
    }
    
    public void notifyLockedChanged(boolean locked, Object source) {
        for (OEViewListener listener : listenerList) {
            listener.oeViewLockedChanged(locked, source);
        }
    }
    
    public void notifyToolBarVisible(boolean visible, Object source) {
        for (OEViewListener listener : listenerList) {
            listener.oeViewToolBarVisible(visible, source);
        }
    }
    
    public void notifyAccountChanged(OEMessageAccount accountMessage, Object source) {
        // A failure in any listener is logged and stops delivery to the remaining ones, because
        // the whole loop sits inside the try.
        try {
            log.debug("Account changed to: " + accountMessage.getAccountName());
            for (OEViewListener listener : listenerList) {
                listener.oeViewAccountChanged(accountMessage, source);
            }
        } catch (Exception ex) {
            log.error("Unable to handle account change event.", ex);
        }
    }
    
    @Override
    public void setViewWindowLocked(boolean lockedLayoutMember)
    {
        // After the base class records the lock, listeners are told the new state with this view
        // as the source.
        super.setViewWindowLocked(lockedLayoutMember);
        notifyLockedChanged(lockedLayoutMember, this);
    }
    
    /**
     * Reports a lock to listeners when a locked-window event names this view's own OEParentFrame.
     * Other frames and frame types are ignored.
     */
    public class AddOEViewLockedWindowListener extends EREventListener {
        public AddOEViewLockedWindowListener(Object target) {
            super(target);
        }
        
        @Override
        public void doEvent(EventObject event) {
            // Events of any other type are ignored.
            if (event instanceof AddLockedWindowEvent) {
                doEvent((AddLockedWindowEvent) event);
            }
        }

        public void doEvent(AddLockedWindowEvent e) {
            ILFrame eventFrame = e.getLockedFrame();
            if (eventFrame != null && eventFrame instanceof OEParentFrame) {
                ILFrame parent = OEMasterView.this.getParentILFrame();
                if (parent != null && parent == eventFrame) {
                    // The listener object, not the view, is passed as the source.
                    OEMasterView.this.notifyLockedChanged(true, this);
                }
            }
        }
    }
    
    /**
     * Unlock counterpart of AddOEViewLockedWindowListener, reporting false for the same frame
     * match.
     */
    public class RemoveOEViewLockedWindowListener extends EREventListener {
        public RemoveOEViewLockedWindowListener(Object target) {
            super(target);
        }
        
        @Override
        public void doEvent(EventObject event) {
            if (event instanceof RemoveLockedWindowEvent) {
                doEvent((RemoveLockedWindowEvent) event);
            }
        }

        public void doEvent(RemoveLockedWindowEvent e) {
            ILFrame eventFrame = e.getLockedFrame();
            if (eventFrame != null && eventFrame instanceof OEParentFrame) {
                ILFrame parent = OEMasterView.this.getParentILFrame();
                if (parent != null && parent == eventFrame) {
                    OEMasterView.this.notifyLockedChanged(false, this);
                }
            }
        }
    }
    
    /**
     * Always targets the stock view, not the current ticket; nothing happens when there is no
     * stock view.
     */
    public void requestSymbolFocus() {
    	OEView oeView = getOEView();
    	if (oeView != null) {
    		oeView.requestSymbolFocus();
    	}
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Any unconsumed key press, release or typed event moves focus to the symbol field.
        if (!e.isConsumed()) {
            requestSymbolFocus();
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
        if (!e.isConsumed()) {
            requestSymbolFocus();
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
        if (!e.isConsumed()) {
            requestSymbolFocus();
        }
    }

    // here we get events fired by (usually) the helperPlugins to tell us when important things are changing - like the selected target
    @Override
    public void handleAutoPluginActionEvent(AutoPluginActionEvent pluginEvent) {
    	// The event source is kept while the event is handled, so events the tickets send back
    	// through notifyPlugins carry it; it is cleared at the end.
    	pluginEventSource = pluginEvent.getEventSource();
        // Types 9, 15, 16 and 21 go to the first visible ticket in stock, options, futures order;
        // all other types are ignored. Only type 9 logs an error when no ticket is visible.
        if (pluginEvent.getEventType() == 9) {
            // Defaults are applied along with the target unless the event asks to suppress them.
            boolean doDefaults = !pluginEvent.isSuppressDefaults();
            // send to current order entry view
            if (orderEntryView != null && orderEntryView.isVisible()) {
                orderEntryView.handleTargetSelected((NTarget)pluginEvent.getEventObject(), doDefaults);
            } else if (optionsView != null && optionsView.isVisible()) {
                optionsView.handleTargetSelected((NTarget) pluginEvent.getEventObject(), doDefaults);
            } else if (futuresView != null && futuresView.isVisible()) {
            	futuresView.handleTargetSelected((NTarget) pluginEvent.getEventObject(), doDefaults);
            } else {
                log.error("Can't find a visible ticket, target selection ignored.");
            }
        } else if (pluginEvent.getEventType() == 15) {
            if (orderEntryView != null && orderEntryView.isVisible()) {
                orderEntryView.updateSideButtonsWithTarget((NTarget)pluginEvent.getEventObject());
            } else if (optionsView != null && optionsView.isVisible()) {
                optionsView.updateSideButtonsWithTarget((NTarget) pluginEvent.getEventObject());
            } else if (futuresView != null && futuresView.isVisible()) {
            	futuresView.updateSideButtonsWithTarget((NTarget) pluginEvent.getEventObject());
            }
        } else if (pluginEvent.getEventType() == 16) {
            if (orderEntryView != null && orderEntryView.isVisible()) {
            	orderEntryView.tradingCurrencyChanged((Currency) pluginEvent.getEventObject());
            } else if (optionsView != null && optionsView.isVisible()) {
                optionsView.tradingCurrencyChanged((Currency) pluginEvent.getEventObject());
            } else if (futuresView != null && futuresView.isVisible()) {
            	futuresView.tradingCurrencyChanged((Currency) pluginEvent.getEventObject());
            }
        } else if (pluginEvent.getEventType() == 21) {
            if (orderEntryView != null && orderEntryView.isVisible()) {
                orderEntryView.updateDefaultsAccountFromRules();
            } else if (optionsView != null && optionsView.isVisible()) {
                optionsView.updateDefaultsAccountFromRules();
            } else if (futuresView != null && futuresView.isVisible()) {
            	futuresView.updateDefaultsAccountFromRules();
            }
        }
        
        pluginEventSource = null;
    }
    
    /**
     * Listeners that receive plugin events in notifyPlugins.
     * removeAllAutoPluginActionEventListeners replaces this list with a new one rather than
     * clearing it.
     */
    public List<ActionListener> autoPluginActionEventListeners = new Vector<ActionListener>();
    /**
     * pluginPanel is created in init, and most plugin calls below delegate to it.
     */
    protected PluginPanel pluginPanel;
    protected JPanel pluginButtonPanel;
    
    @Override
    public void addAutoPluginActionEventListener(ActionListener actionListener) {
        log.debug("adding auto plugin action event listener: " + actionListener);
        autoPluginActionEventListeners.add(actionListener);
    }
    
    @Override
    public void removeAutoPluginActionEventListener(ActionListener actionListener) {
        log.debug("removing auto plugin action event listener: " + actionListener);
        autoPluginActionEventListeners.remove(actionListener);
    }
    
    @Override
    public void removeAllAutoPluginActionEventListeners() {
        autoPluginActionEventListeners = new Vector<ActionListener>();
    }
    
    @Override
    public boolean isDeselectControlEnabled() {
        return true;
    }
	
    // we pass up any events from the OEViews for the plugins and let them handle it
    public void notifyPlugins(OEView view, AutoPluginActionEvent pluginEvent) {
         // Events from a hidden view are dropped, while a null view always passes. A listener that
         // throws is printed and the remaining listeners still run.
         if(view == null || view.isVisible()) {
        	 if( pluginEventSource != null ) {
        		 pluginEvent.setEventSource(pluginEventSource);
        	 }
        	 
        	// For type 4 the event object must be a size string: "500" sets lastOrderSize to 500,
        	// narrowed from long to int. A parse failure is printed and the old size is kept.
        	if (pluginEvent.getEventType() == 4) {
        	    try {
        	        lastOrderSize = (int) USNumberFormatUtil.parseLong((String) pluginEvent.getEventObject());
        	    } catch (Exception ex) {
        	        StringOut.println("Plugin event: error parsing size");
        	        StringOut.printException(ex);
        	    }
        	}
         
            for (ActionListener actionListener : autoPluginActionEventListeners) {
                try {
                    actionListener.actionPerformed(pluginEvent);
                } catch (Throwable ex) {
                    StringOut.println("Exception in plugin handling of event= " + pluginEvent.toString() + ", event object: " + pluginEvent.getEventObject());
                    StringOut.printException(ex);
                }
            }
         }
    }    
    
    /**
     * frozen is only stored and returned here; southPluginPanel is created on first use by
     * getSouthPanel.
     */
    protected boolean frozen = false;
    protected boolean panelVotesToEnableSend = true;
    protected JPanel southPluginPanel;
    
    @Override
    public NeoAction getOrderAction() {
        // The order action built by setAction is stored on the plugin panel.
        return pluginPanel.getOrderAction();
    }
    
    public void setOrderAction(NeoAction orderAction) {
        pluginPanel.setOrderAction(orderAction);
    }
    
    @Override
    public NeoAction getConfirmingAction() {
        return pluginPanel.getConfirmingAction();
    }
    
    @Override
    public void setConfirmingAction(NeoAction confirmingAction) {
        pluginPanel.setConfirmingAction(confirmingAction);
    }

    @Override
    public void registerHelperPlugin(NeoPlugin helperPlugin) {
        pluginPanel.registerHelperPlugin(helperPlugin);
    }

    public NeoPlugin[] getRegisteredPluginList() {
        return pluginPanel.getRegisteredPluginList();
    }

    public boolean isPluginActive(String pluginName) {
        return pluginPanel.isPluginActive(pluginName);
    }

    public boolean isPluginVisible(String pluginName) {
        return pluginPanel.isPluginVisible(pluginName);
    }

    /**
     * Shortcut that doesn't suppress the target plugin resize.
     */
    public void setPluginVisible(String pluginName, boolean visible, boolean loadingLayout) {
    	setPluginVisible(pluginName, visible, loadingLayout, false);
    }
    
    // Shows or hides the panel of the named plugin. For the target plugin panel the
    // resize can be suppressed; in an OE montage the frame height is adjusted directly.
    public void setPluginVisible(String pluginName, boolean visible, boolean loadingLayout, boolean suppressTargetPluginResize) {
        // An unknown plugin name does nothing. Hiding is applied at once, before any frame resize.
        JComponent helperPanel = pluginPanel.getHelperPluginPanels().get(pluginName);
        if (helperPanel != null) {
        	if (!visible) {
        		helperPanel.setVisible(visible);
        	}
        	boolean resized = false;
            // The frame counts as already resized, and is left alone, for a suppressed target
            // panel or inside an options montage.
            if ((suppressTargetPluginResize) && (helperPanel instanceof TargetPluginPanel)) {
                resized = true;
            }
            if (isOptionsMontage()) {
            	resized = true;
            }
        	// In an OE montage that isn't docking, and not while loading a layout, the frame
        	// height is adjusted directly. Hiding subtracts the panel's current height and showing
        	// adds its preferred height: a 600-pixel frame with a 120-pixel panel becomes 480 or
        	// 720.
        	if (!resized && !loadingLayout && (isOEMontage() && !isDockingLayout())) {
        		ILFrame frame = View.getParentILFrame(this);
        		if (frame != null) {
        			resized = true;
        			Dimension frameSize = frame.getSize();
        			if (!visible) {
        				Dimension pluginCurrentSize = helperPanel.getSize();
        				frameSize.height -= pluginCurrentSize.height;
        				frame.setSize(frameSize);
        			}
        			else {
        				Dimension pluginPrefSize = helperPanel.getPreferredSize();
        				frameSize.height += pluginPrefSize.height;
        				frame.setSize(frameSize);
        			}
        		}
        	}
        	// After a direct resize, showing is deferred to the event queue so the panel appears
        	// once the new frame size has applied; otherwise it is shown at once.
        	if (visible) {
        		if (resized) {
	        		// show the panel after the resize has been applied
	                SwingUtilities.invokeLater(new Runnable() {
	                    @Override
	                    public void run() {
	                        helperPanel.setVisible(visible);
	                    }
	                });
        		}
        		else {
        			helperPanel.setVisible(visible);
        		}
        	}
            // Without a direct resize, the whole view is packed later instead.
            if (!resized) {            	
            	packAgainLater();
            }
        }
    }
    
    protected JPanel getSouthPanel() {
        log.debug("");

        // Built on first call: a vertical box placed at the south of a BorderLayout wrapper, which
        // is added to this view's south. This view's layout must be a BorderLayout, or an
        // exception is thrown before anything is added. Its visibility follows
        // isShowHelperPlugins.
        if (southPluginPanel == null) {
            southPluginPanel = new JPanel();
            southPluginPanel.setLayout(new BoxLayout(southPluginPanel, BoxLayout.Y_AXIS));

            JPanel pluginPanel = new JPanel();
            pluginPanel.setLayout(new BorderLayout());
            pluginPanel.add(southPluginPanel, "South");

            LayoutManager layout = getLayout();

            if (!(layout instanceof BorderLayout)) {
                throw new NullPointerException("PluginParent requires BorderLayout, doesn't yet handle LayoutManager: " + layout.getClass());
            }

            ((BorderLayout) layout).setVgap(0);
            add(pluginPanel, "South");

            boolean hideShow = isShowHelperPlugins();
            southPluginPanel.setVisible(hideShow);
        }

        return southPluginPanel;
    }

    public boolean isShowHelperPlugins() {
        log.debug("");

        return showPlugins;
    }

    /**
     * Stores the flag, then shows or hides the plugin panel and resizes vertically. Before init
     * creates the plugin panel, only the flag changes.
     */
    public void setShowHelperPlugin(boolean show) {
        showPlugins = show;

        if( pluginPanel != null ) {
        	pluginPanel.setVisible(showPlugins);
            packVertically();
        }
    }
    
    protected JPanel getHelperButtonPanel() {
        log.debug("");

        // Built on first call as a horizontal box and handed to the plugin panel once.
        if (pluginButtonPanel == null) {
            pluginButtonPanel = new JPanel();
            pluginButtonPanel.setLayout(new BoxLayout(pluginButtonPanel, BoxLayout.LINE_AXIS));
            pluginPanel.addPluginComp(pluginButtonPanel);
        }

        return pluginButtonPanel;
    }
    
    /**
     * Delegates to the current ticket, which must exist.
     */
    @Override
    public JComponent getOrderSizeComponent() {
        // proxy off to the current view in a non static way ...
        return getCurrentView().getOrderSizeComponent();
    }
    
    public JComponent getOrderPriceComponent() {
        log.debug("");

        return null;
    }
    
    @Override
    public AccountComboBox getAccountComboBox() {
        log.debug("");

        return null;
    }

    @Override
    public JComponent getApplyComponent() {
        log.debug("");

        return null;
    }
    
    @Override
    public JComponent getOrderSizeApplyComponent() {
        log.debug("");

        return null;
    }
    
    public JComponent getOrderPriceApplyComponent() {
        log.debug("");

        return null;
    }
    
    public AccountComboBox getAccountApplyComboBox() {
        log.debug("");

        return null;
    }
    
    @Override
    public Object getOverrideValueChangedEventBroadcaster() {
        log.debug("");

        return null;
    }
    
    public void addDestinationChangedListener(DestinationChangedListener listener) {        
        log.debug("");
    }
    
    public void removeDestinationChangedListener(DestinationChangedListener listener) {
        log.debug("");
    }
    
    public boolean isFrozen(){
    	log.debug("");
        return frozen;
    }

    public void setFrozen(boolean frozen){
    	log.debug("");
    	this.frozen = frozen;
    }
    
    public String getShortLocatorString(){
    	log.debug("");
    	return null;
    }

    public boolean containsShort(){
    	log.debug("");
    	return false;
    }

    protected JButton sendButton = null;

    public void setSendButton(JButton sendButton) {
        log.debug("");

        this.sendButton = sendButton;
    }
    
    protected static void addCurrentPrice(OrderAttributes attributes, SymbolData symbolData) {
        log.debug("");

        // Reads attribute 202 of the symbol data as a PriceAD price, or uses 0 when the symbol
        // data or the attribute is missing, and stores the result as DoubleAttribute 456. The
        // attribute must be a PriceAD, or the cast fails.
        double currentPrice = 0;

        if (symbolData != null) {
            SymbolAttributeData priceAD = symbolData.getAttribute(202);

            if (priceAD != null) {
                currentPrice = ((PriceAD) priceAD).getDoubleValue();
            }
        }

        // Add current price to order action.
        DoubleAttribute priceAttribute = new DoubleAttribute(456, currentPrice);
        attributes.put(priceAttribute.getID(), priceAttribute);
    }
    
    // set the linking id - used for blotter and cycling and tickets
    public void setLinked(int linked) {
        // Delegates to the current ticket, which must exist.
        getCurrentView().setLinked(linked);
    }
    
    public int getLinked() {
        return getCurrentView().getLinked();
    }
    
    // last order size reported by a plugin event
    public int getCurrentOrderSize() {
        return lastOrderSize;
    }
    
    public Map<String, JComponent> getPluginPanels() {
        return pluginPanel.getHelperPluginPanels();
    }
    
    @Override
    public void updateSendButtonState() { }
    
    // tells every ticket that click trading setup is done
    public void clickTradingInitDone() {
        if (orderEntryView != null) {
            orderEntryView.clickTradingInitDone();
        }
            
        if (optionsView != null) {
            optionsView.clickTradingInitDone();
        }
            
        if (futuresView != null) {
        	futuresView.clickTradingInitDone();
        }
    }
    
    // check if we are part of the OE Montages 
    public boolean isOEMontage() {
        // Walks up the parent chain and returns true as soon as any ancestor is an OEMMView.
        Container container = getParent();
        while (container != null) {
            if (container instanceof OEMMView) {
                return true;
            }
            container = container.getParent();
        }
        
        return false;
    }
    
    /**
     * Nearest OEMMView ancestor, or null when there is none.
     */
    private OEMMView getOEMMView() {
    	Container container = getParent();
    	while (container != null) {
    		if (container instanceof OEMMView) {
    			return (OEMMView) container;
    		}
    		container = container.getParent();
    	}
    	
    	return null;
    }

    
    // check if we are part of the option Montage
    protected boolean isOptionsMontage() {
        // Same parent walk, looking for an OCView ancestor.
        Container container = getParent();
        while (container != null) {
            if (container instanceof OCView) {
                return true;
            }
            container = container.getParent();
        }
        
        return false;
    }
    
    
    /**
     * Resizing is allowed outside docking layouts, or in a docking layout when this view is the
     * only floating child.
     */
    public boolean shouldResizeView() {
    	return !isDockingLayout() || isUnDockedAndOnlyView();
    }    

    public boolean isDockingLayout() {
    	return parentFrameType == NFrameType.DOCKING; 
    }
    
    /**
     * True only in a docking layout whose docking frame's layout reports a single floating child.
     */
    public boolean isUnDockedAndOnlyView() {
    	if (isDockingLayout()) { 
    		ILFrame frame = View.getParentILFrame(this);
    		if((frame != null) && frame.isDockingFrame()) {
    			DockingLayout layout = (DockingLayout) frame.getContainerLayout();
    			if (layout != null && layout.isOnlyFloatingChild()) {
    				return true;
    			}
    		}
    	}
    	
    	return false;
    }
    
    // Listener to resize frame as needed when a previously docked View is undocked.
    private class MyDockingWindowListener extends DockingWindowAdapter {
    	private boolean listenerAdded = false;
    	
    	/**
    	 * Registers on the frame's docking window and records that it did, so removeListener only
    	 * unregisters after a successful add.
    	 */
    	public void addListener() {
        	if (isDockingLayout()) { 
        		ILFrame frame = View.getParentILFrame(OEMasterView.this);
        		if (frame != null) {
	        		DockingLayout layout = (DockingLayout) frame.getContainerLayout();
	        		if (layout != null) {
	        			DockingWindow dwindow = layout.getDockingWindow();
	        			if (dwindow != null) {
	        				dwindow.addListener(this);
	        				listenerAdded = true;
	        			}
	        		}
        		}
        	}
    	}
    	
    	public void removeListener() {
    		if (listenerAdded) {
        		ILFrame frame = View.getParentILFrame(OEMasterView.this);
        		if (frame != null) {
	        		DockingLayout layout = (DockingLayout) frame.getContainerLayout();
	        		if (layout != null) {
	        			DockingWindow dwindow = layout.getDockingWindow();
	        			if (dwindow != null) {
	        				dwindow.removeListener(this);
	        			}
	        		}
        		}
    		}
    	}
    	
    	@Override
    	public void windowUndocked(DockingWindow window) {
    		// The pack is queued from an already queued runnable, so it runs two event-queue turns
    		// after the undock.
    		SwingUtilities.invokeLater(new Runnable() {
    			@Override
    			public void run() {
    				packAgainLater();
    			}
    		});
    	}
    	
    }
    
    // Adjust the view position if appropriate if the view has a horizontal scroll bar
    public void expertModeViewChanged(boolean expertModeVisible) {
    	// Only a scrolled view inside an OE montage, or a docked view that can't resize itself, is
    	// moved. The horizontal bar goes to its maximum when expert mode shows and back to 0 when
    	// it hides.
    	if ((masterMainPanelScrollPane != null) && (isOEMontage() || (isDockingLayout() && !shouldResizeView()))) {
    		JScrollBar sb = masterMainPanelScrollPane.getHorizontalScrollBar();
    		if (expertModeVisible) {
                int max = sb.getMaximum();
                sb.setValue(max);
    		} else {
    			sb.setValue(0);
    		}
    	}
    }
    
    /* 
     *  We need to override this method here because the OEView is the class that actually implements
     *  the tool bar and the symbol field that 'setBestFocus' will try to focus. If we don't do this you clicking
     *  from the stocks tab to the options tab isn't going to have the symbol focus.
     *  
     */
    @Override
    public void setBestFocus() {
    	// Falls back to the base class only when there is no current ticket.
    	OEView view = getCurrentView();
    	if (view != null) {
    		view.setBestFocus();
    		return;
    	}
    	super.setBestFocus();
    }

    // passes the swappable change mode to all action panels
    @Override
    public void setSwappableChangeMode(boolean changeMode)
    {
    	// The null checks cover panel sets whose ticket type doesn't exist in this view.
    	if (stocksLeftActionPanel != null) stocksLeftActionPanel.setSwappableChangeMode(changeMode);    	
    	if (stocksRightActionPanel != null) stocksRightActionPanel.setSwappableChangeMode(changeMode);    	
    	if (stocksTopActionPanel != null) stocksTopActionPanel.setSwappableChangeMode(changeMode);    	
    	if (stocksBottomActionPanel != null) stocksBottomActionPanel.setSwappableChangeMode(changeMode); 
    	
    	if (optionsLeftActionPanel != null) optionsLeftActionPanel.setSwappableChangeMode(changeMode);    	
    	if (optionsRightActionPanel != null) optionsRightActionPanel.setSwappableChangeMode(changeMode);    	
    	if (optionsTopActionPanel != null) optionsTopActionPanel.setSwappableChangeMode(changeMode);    	
    	if (optionsBottomActionPanel != null) optionsBottomActionPanel.setSwappableChangeMode(changeMode);    	

    	if (futuresLeftActionPanel != null) futuresLeftActionPanel.setSwappableChangeMode(changeMode);    	
    	if (futuresRightActionPanel != null) futuresRightActionPanel.setSwappableChangeMode(changeMode);    	
    	if (futuresTopActionPanel != null) futuresTopActionPanel.setSwappableChangeMode(changeMode);    	
    	if (futuresBottomActionPanel != null) futuresBottomActionPanel.setSwappableChangeMode(changeMode);
    }
    
    // passes the selected destination to all action panels
    @Override
    public void setSwappableDestination(String destDisName)
    {
    	// Every existing panel set gets the destination, not only the current ticket's.
    	if (stocksLeftActionPanel != null) stocksLeftActionPanel.setSwappableDestination(destDisName);
    	if (stocksRightActionPanel != null) stocksRightActionPanel.setSwappableDestination(destDisName);
    	if (stocksTopActionPanel != null) stocksTopActionPanel.setSwappableDestination(destDisName);
    	if (stocksBottomActionPanel != null) stocksBottomActionPanel.setSwappableDestination(destDisName);
    	
    	if (optionsLeftActionPanel != null) optionsLeftActionPanel.setSwappableDestination(destDisName);
    	if (optionsRightActionPanel != null) optionsRightActionPanel.setSwappableDestination(destDisName);
    	if (optionsTopActionPanel != null) optionsTopActionPanel.setSwappableDestination(destDisName);
    	if (optionsBottomActionPanel != null) optionsBottomActionPanel.setSwappableDestination(destDisName);
    	
    	if (futuresLeftActionPanel != null) futuresLeftActionPanel.setSwappableDestination(destDisName);
    	if (futuresRightActionPanel != null) futuresRightActionPanel.setSwappableDestination(destDisName);
    	if (futuresTopActionPanel != null) futuresTopActionPanel.setSwappableDestination(destDisName);
    	if (futuresBottomActionPanel != null) futuresBottomActionPanel.setSwappableDestination(destDisName);

    }
    
    // passes the selected account to all action panels
    @Override
    public void setSwappableAccount(String accountName)
    {
    	// Every existing panel set gets the account, not only the current ticket's.
    	if (stocksLeftActionPanel != null) stocksLeftActionPanel.setSwappableAccount(accountName);
    	if (stocksRightActionPanel != null) stocksRightActionPanel.setSwappableAccount(accountName);
    	if (stocksTopActionPanel != null) stocksTopActionPanel.setSwappableAccount(accountName);
    	if (stocksBottomActionPanel != null) stocksBottomActionPanel.setSwappableAccount(accountName);
    	
    	if (optionsLeftActionPanel != null) optionsLeftActionPanel.setSwappableAccount(accountName);
    	if (optionsRightActionPanel != null) optionsRightActionPanel.setSwappableAccount(accountName);
    	if (optionsTopActionPanel != null) optionsTopActionPanel.setSwappableAccount(accountName);
    	if (optionsBottomActionPanel != null) optionsBottomActionPanel.setSwappableAccount(accountName);

    	if (futuresLeftActionPanel != null) futuresLeftActionPanel.setSwappableAccount(accountName);
    	if (futuresRightActionPanel != null) futuresRightActionPanel.setSwappableAccount(accountName);
    	if (futuresTopActionPanel != null) futuresTopActionPanel.setSwappableAccount(accountName);
    	if (futuresBottomActionPanel != null) futuresBottomActionPanel.setSwappableAccount(accountName);

    }
    
    // passes the loaded symbol data to all action panels
    @Override
    public void setSwappableSymbol(SymbolData symbolData)
    {
    	// Every existing panel set gets the symbol data, not only the current ticket's.
    	if (stocksLeftActionPanel != null) stocksLeftActionPanel.setSwappableSymbol(symbolData);
    	if (stocksRightActionPanel != null) stocksRightActionPanel.setSwappableSymbol(symbolData);
    	if (stocksTopActionPanel != null) stocksTopActionPanel.setSwappableSymbol(symbolData);
    	if (stocksBottomActionPanel != null) stocksBottomActionPanel.setSwappableSymbol(symbolData);
    	
    	if (optionsLeftActionPanel != null) optionsLeftActionPanel.setSwappableSymbol(symbolData);
    	if (optionsRightActionPanel != null) optionsRightActionPanel.setSwappableSymbol(symbolData);
    	if (optionsTopActionPanel != null) optionsTopActionPanel.setSwappableSymbol(symbolData);
    	if (optionsBottomActionPanel != null) optionsBottomActionPanel.setSwappableSymbol(symbolData);

    	if (futuresLeftActionPanel != null) futuresLeftActionPanel.setSwappableSymbol(symbolData);
    	if (futuresRightActionPanel != null) futuresRightActionPanel.setSwappableSymbol(symbolData);
    	if (futuresTopActionPanel != null) futuresTopActionPanel.setSwappableSymbol(symbolData);
    	if (futuresBottomActionPanel != null) futuresBottomActionPanel.setSwappableSymbol(symbolData);
    }

    /**
     * Re-enables a panel's buttons when the panel reports a change of type 2; other types do
     * nothing.
     */
    private class ActionButtonListPanelListener extends EREventListener {
        public ActionButtonListPanelListener(Object target) {
            super(target);
        }

        @Override
        public void doEvent(EventObject event) {
            if (event instanceof ActionButtonListPanelChangedEvent) {
                doEvent((ActionButtonListPanelChangedEvent) event);
            }
        }

        public void doEvent(final ActionButtonListPanelChangedEvent event) {
            if (event.getSource() instanceof ActionButtonListPanel) {
                final ActionButtonListPanel source = (ActionButtonListPanel) event.getSource();

                View view = null;
                
                // Walks up from the panel to its nearest enclosing View; the walk ends when a View
                // is found or the parent chain runs out.
                Object container = source;
                while (container instanceof Container && (view == null)) {
                    if (container instanceof View) {
                        view = (View)container;
                    } else {
                        container = ((Container) container).getParent();
                    }
                }

                // The View must be an OEMasterView, though it isn't compared with this instance.
                // Enabling runs later on the event queue.
                if (view instanceof OEMasterView) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            switch (event.getEventType()) {
                                case 2:
                                    source.enableButtons();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
            }
        }
    }

    public ActionButtonListPanel getStocksLeftActionPanel() { return this.stocksLeftActionPanel; }
    
    public ActionButtonListPanel getStocksRightActionPanel() { return this.stocksRightActionPanel; }
    
    public ActionButtonListPanel getStocksTopActionPanel() { return this.stocksTopActionPanel; }
    
    public ActionButtonListPanel getStocksBottomActionPanel() { return this.stocksBottomActionPanel; }
    
    /**
     * Deferred to the event queue; enables only the non-empty panels of the current ticket type.
     * OptionsTicket and FuturesTicket are tested before OEView because they are also OEViews, as
     * getCurrentView returns them as OEView.
     */
    public void enableActionButtons() {
    	SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (getCurrentView() instanceof OptionsTicket) {
                    if ((optionsLeftActionPanel != null) && !optionsLeftActionPanel.isEmpty()) {
                    	optionsLeftActionPanel.enableButtons();
                    }
                    
                    if ((optionsRightActionPanel != null) && !optionsRightActionPanel.isEmpty()) {
                    	optionsRightActionPanel.enableButtons();
                    }
                    
                    if ((optionsTopActionPanel != null) && !optionsTopActionPanel.isEmpty()) {
                    	optionsTopActionPanel.enableButtons();
                    }
                    
                    if ((optionsBottomActionPanel != null) && !optionsBottomActionPanel.isEmpty()) {
                    	optionsBottomActionPanel.enableButtons();
                    }
                }  else if (getCurrentView() instanceof FuturesTicket) {
                    if ((futuresLeftActionPanel  != null) && !futuresLeftActionPanel.isEmpty()) {
                    	futuresLeftActionPanel.enableButtons();
                    }
                    
                    if ((futuresRightActionPanel  != null) && !futuresRightActionPanel.isEmpty()) {
                    	futuresRightActionPanel.enableButtons();
                    }
                    
                    if ((futuresTopActionPanel  != null) && !futuresTopActionPanel.isEmpty()) {
                    	futuresTopActionPanel.enableButtons();
                    }
                    
                    if ((futuresBottomActionPanel  != null) && !futuresBottomActionPanel.isEmpty()) {
                    	futuresBottomActionPanel.enableButtons();
                    }
                } else if (getCurrentView() instanceof OEView) {
                    if ((stocksLeftActionPanel != null) && !stocksLeftActionPanel.isEmpty()) {
                    	stocksLeftActionPanel.enableButtons();
                    }
                    
                    if ((stocksRightActionPanel  != null) && !stocksRightActionPanel.isEmpty()) {
                       	stocksRightActionPanel.enableButtons();
                    }
                    
                    if ((stocksTopActionPanel  != null) && !stocksTopActionPanel.isEmpty()) {
                       	stocksTopActionPanel.enableButtons();
                    }
                    
                    if ((stocksBottomActionPanel  != null) && !stocksBottomActionPanel.isEmpty()) {
                      	stocksBottomActionPanel.enableButtons();
                    }
                }
            }
        });
    }
    
    /**
     * Prefixes the ticket type with the layout ID of an OEParentFrame or OEMMParentFrame parent,
     * then lowercases the result. ID "Ticket1" with "options" gives "ticket1.options"; any other
     * frame gives just "options".
     */
    private String getTicketTypeName(String ticketType) {
        StringBuffer stringBuffer = new StringBuffer();
        ILFrame ilFrame = getParentILFrame();

        if (ilFrame instanceof OEParentFrame) {
            stringBuffer.append( ((OEParentFrame)ilFrame).getLayoutID() );
            stringBuffer.append(".");
        }
        else if ( ilFrame instanceof OEMMParentFrame) {
            stringBuffer.append( ((OEMMParentFrame)ilFrame).getLayoutID() );
            stringBuffer.append(".");
        }
        
        stringBuffer.append(ticketType);

        return stringBuffer.toString().toLowerCase();
    }
    
    public String getClickTradingSymbolString() {
        return clickTradingSymbolString;
    }
    
    public void setClickTradingSymbolString(String symbolString) {
        this.clickTradingSymbolString = symbolString;
    }

    public OEMessage getClickTradingOEMessage() {
        return clickTradingOEMessage;
    }

    public void setClickTradingOEMessage(OEMessage clickTradingOEMessage) {
        this.clickTradingOEMessage = clickTradingOEMessage;
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }
    
    /**
     * Requires a current ticket.
     */
    public void setTitle() {
    	getCurrentView().setTitle();
    }
    
    // current stock, option, futures tab ...
    public String getCurrentViewID() {
		return currentViewID;
	}
    
    /**
     * Returns the live shared list itself, not a copy.
     */
    public CopyOnWriteArrayList<NeoPluginDescription> getDestinationRecommendationPluginDescs() {
    	return destinationRecommendationPluginDescs;
    }

	/**
	 * The listener is attached to ticketPanel only, so wheel events are handled when they reach
	 * that panel.
	 */
	private void addTicketPanelMouseWheelListener() {
		if ( ticketPanel != null ) {
			ticketPanel.addMouseWheelListener( new TicketPanelMouseWheelListener() );
		}
	}
    
	class TicketPanelMouseWheelListener implements MouseWheelListener {
		/** Increment/Decrement the order size field or price field if control key is down and one of the fields has focus
		 * 
		 */
        @Override
        public void mouseWheelMoved(MouseWheelEvent event) {
        	// Only Ctrl+wheel acts, and a focused size field wins over a price field. Wheel up
        	// (negative rotation) steps the value up, wheel down steps it down, and zero rotation
        	// does nothing.
        	if ( event.isControlDown() ) {
        		NumberSpinner numberSpinner = getSizeFieldWithFocus();
        		if ( numberSpinner == null ) {
        			numberSpinner = getPriceFieldWithFocus();
        		}
        		
        		if ( numberSpinner != null ) {
        			if ( event.getWheelRotation() < 0 ) {
						numberSpinner.doIncrementSpinner();
					} else if (event.getWheelRotation() > 0 ) {
						numberSpinner.doDecrementSpinner();
					}
        		}
        	}
		}
        
        private NumberSpinner getSizeFieldWithFocus() {
        	OEView currentView = getCurrentView();
        	if ( currentView != null ) {
        		SizeIncrementEditor sizeEditor = currentView.getSizeField();
				// Focus may sit on the editor itself or on its inner formatted text field; either
				// counts.
				if (  sizeEditor != null && ( sizeEditor.hasFocus() || sizeEditor.getFormattedTextField().hasFocus() ) ) {
					return sizeEditor;
				} 
        	} 
			return null;
        }

        private NumberSpinner getPriceFieldWithFocus() {
        	OEView currentView = getCurrentView();
        	if ( currentView != null ) {
				// tickets with several limit price fields
        		List<PriceIncrementEditor> priceEditorList = currentView.getLimitPriceFields();
        		// The list of limit price fields is checked first, in order, and the first focused
        		// one wins.
        		if ( priceEditorList != null && priceEditorList.size() > 0 ) {
        			for (PriceIncrementEditor priceEditor : priceEditorList ) {
        				if ( priceEditor.hasFocus() || priceEditor.getFormattedTextField().hasFocus() ) {
        					return priceEditor;
        				}
        			}
        		}
				// then the single limit price field from getLimitPriceField() 
        		PriceIncrementEditor priceEditor = currentView.getLimitPriceField();
        		if ( priceEditor != null && (priceEditor.hasFocus() || priceEditor.getFormattedTextField().hasFocus()) ) {
        			return priceEditor;
        		}
        	}
			return null;
        }
	}
	
    
}
