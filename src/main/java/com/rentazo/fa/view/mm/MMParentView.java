package com.rentazo.fa.view.mm;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.clicktrading.Level;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.data.MontageEntry;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.mm.MMGroupCriteria;
import com.rentazo.fa.data.mm.MMViewEntry;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListChangedEvent;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.plugin.action.OrderChangeTicketAction;
import com.rentazo.fa.data.plugin.strategy.slicing.OrderSlicingStrategy;
import com.rentazo.fa.data.properties.ExtendedProperties;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpreadMgr;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.mm.MMChangeOrderModeEvent;
import com.rentazo.fa.printing.NPrintable;
import com.rentazo.fa.printing.PDFPrint;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemeCollection;
import com.rentazo.fa.view.ComboFrame;
import com.rentazo.fa.view.ComboViewable;
import com.rentazo.fa.view.DockingLayout;
import com.rentazo.fa.view.DockingView;
import com.rentazo.fa.view.ExpiredFuturesManager;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.HasSymbolTextField;
import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.InitialSymbolLoaded;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.LockedLayerUI;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.PrintAction;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.TitleListener;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.fa.view.ViewMenu;
import com.rentazo.fa.view.action.ActionButtonListPanel;
import com.rentazo.fa.view.action.ActionButtonListPanelChangedEvent;
import com.rentazo.fa.view.action.swappable.ActionSwappableSetupDialog;
import com.rentazo.fa.view.autoroll.AutoRollExpiredFuturesUtil;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSplitPane2;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.gridtable.NGridTableBody;
import com.rentazo.fa.view.gridtable.NGridTableComponent;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oc.OCFrame;
import com.rentazo.fa.view.oc.OCView;
import com.rentazo.fa.view.oe.OEMMParentFrame;
import com.rentazo.fa.view.oe.OEMMView;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OEViewStandardPlusChange;
import com.rentazo.fa.view.oe.OrderEntryView;
import com.rentazo.fa.view.oe.mls.MLSClickTrading;
import com.rentazo.fa.view.oe.preferences.ClickTradingPrefsView;
import com.rentazo.fa.view.plugin.strategy.slicing.OrderSlicingDefinitionDialog;
import com.rentazo.fa.view.quickquote.QQContainer;
import com.rentazo.fa.view.quickquote.QQView;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyButton;
import com.rentazo.fa.view.toolbar.selection.DefaultSymbolViewPropertyModel;
import com.rentazo.fa.view.toolbar.selection.LinkedPropertyButton;
import com.rentazo.fa.view.toolbar.selection.LinkedSymbolPropertyButton;
import com.rentazo.fa.view.toolbar.selection.SymbolToolBarViewButtonFactory;
import com.rentazo.fa.view.util.ClickTradingColumns;
import com.rentazo.fa.view.util.ClickTradingData;
import com.rentazo.fa.view.util.ClickTradingDefaults;
import com.rentazo.fa.view.util.ClickTradingLevelIIUtil;
import com.rentazo.fa.view.util.ClickTradingLevelIUtil;
import com.rentazo.fa.view.util.ClickTradingUtil;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import net.infonode.docking.DockingWindow;

/**
 * Implementing SymbolTextFieldChangedListener lets the toolbar's symbol editor call symbolChanged,
 * and NewSelectedOrderListener lets the montage table model call newSelectedOrder, which
 * recomputes which change-order action buttons are enabled.
 */
public class MMParentView extends View implements ComboViewable, QQContainer, NPrintable, MMViewContainer, SymbolTextFieldChangedListener, NewSelectedOrderListener, HasSymbolTextField, IMMParentView {
    /**
     * Protected and static, so subclasses share the bundle that addResourceTools reads under the
     * "mmToolBar" key to add toolbar tools.
     */
    protected static ResourceHandler resourceHandler = ResourceManager.getResourceHandler("com.rentazo.fa.resources.MMBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * Localized strings for menu items, titles and labels, looked up once when the class loads.
     */
    private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * These menu labels double as action commands: MMMenuListener compares the event's command
     * against them, so a label and its command must stay identical.
     */
    private static final String SHOWQQ_MI = theStringBundle.getString("MMPV_ShowQuickQuote_mi");
    private static final String SHOWTICKER_MI = theStringBundle.getString("MMPV_ShowTicker_mi");
    private static final String SHOWMM_MI = theStringBundle.getString("MMPV_ShowMM_mi");
    private static final String MM_TITLE = theStringBundle.getString("MM_Frame_Title");
    private static final String NYLQ_DISCLAIMER = theStringBundle.getString("MMPV_NYLQ_Disclaimer");
    private static final String MM_PRINT_TITLE = theStringBundle.getString("MMPV_Print_Title");
    private static final String OPTIONS_MENU_ITEM = theStringBundle.getString("Options_mi");
    private static final String PRINT_MENU_ITEM = theStringBundle.getString("Print_mi");
    private static final String HELP_MENU_ITEM = theStringBundle.getString("HelpMenu");
    private static final String NYSE_OPEN_BOOK_STRING = theStringBundle.getString("MMOP_OB_Title");
    /**
     * Blank text used as the starting symbol, the empty company name and the cleared test marker.
     */
    private static final String EMPTY_STRING = "";
    /**
     * Returned by getLayoutID; the keys below are appended to a layout name prefix, so with the
     * name "MM1" the quick-quote flag is stored under "MM1ShowQW".
     */
    public static final String LAYOUT_ID = "MMPView";
    private static final String SHOW_QW_LID = "ShowQW";
    private static final String SHOW_TICKER_LID = "ShowTicker";
    private static final String HIDE_TOOLS_LID = "HideTools";
    private static final String LAST_SPLIT_LOCATION_LID = "SplitLocation";
    private static final String LAST_TICKER_SPLIT_LOCATION_LID = "TickerSplitLocation";
    private static final String LAST_SPINNER_SPLIT_LOCATION_LID = "SpinnerSplitLocation";
    private static final String LAST_SPINNER_SPLIT_PANE_HEIGHT_LID = "SpinnerSplitPaneHeight";

    /**
     * Pixel defaults passed through ScaleUtil.deriveSize so they grow with display scaling: ticker
     * width measured from the right edge, quick-quote height from the top and spinner height from
     * the bottom.
     */
    private static final int DEFAULT_TICKER_WIDTH = ScaleUtil.deriveSize(180);
    private static final int DEFAULT_QQUOTE_HEIGHT = ScaleUtil.deriveSize(98);
    private static final int DEFAULT_SPINNER_HEIGHT = ScaleUtil.deriveSize(80);
    private static final Font textFont = FontList.getDefaultFont();
    private static final Font menuFont = LAFSettings.getMenuFont();

    /**
     * The frame passed to the constructor; its type (OCFrame, OEMMParentFrame, MMFrame,
     * ComboFrame) picks toolbar content, allowed action types and the click-trading path.
     */
    private MainFrame parentFrame = null;
    private MMView mmView = null;
    private JPanel mmViewPanel = null;
    private QQView qqView = null;
    private JScrollPane qqScrollPane = null;
    private MMTicker ticker = null;
    /**
     * spinnerSplitPane stacks a top block over the spinner area, tickerSplitPane puts the ticker
     * on the right, and verticalSplitPane puts the quick quote on top; what each one holds depends
     * on the placement style in use.
     */
    private NSplitPane2 spinnerSplitPane = null;
    private NSplitPane2 verticalSplitPane = null;
    private NSplitPane2 tickerSplitPane = null;
    /**
     * Center container that each doLayoutStyle method empties and refills with the split-pane tree
     * that style builds.
     */
    private JPanel layoutStylePanel = new JPanel();
    /**
     * Read-only copy of the symbol shown in OC frames, where the editable field is not placed on
     * the toolbar; setSymbolNow keeps its text in step.
     */
    private JTextField symbolTextFieldOCView = null;
    /**
     * 0 before the first layout, then 1, 2 or 3 for the style last built; setViewOptions compares
     * it with the requested placement to skip needless rebuilds.
     */
    private int actionLayoutStyle = 0;
    /**
     * Divider positions read by loadLayout; -1 means nothing was loaded, so the splitter init
     * methods fall back to defaults, and saved values under 5 are stored as 0 to mean collapsed.
     */
    private int loadedVerticalSplitPaneLocation = -1;
    private int loadedTickerSplitPaneLocation = -1;
    private int loadedSpinnerSplitPaneLocation = -1;
    /**
     * Height of the spinner area below its divider as saved in the layout, or -1; used only by the
     * click-trading restore path, which fills it in when it is still unset.
     */
    private int savedSpinnerAreaHeight = -1;

    /**
     * Created in the field initializer so it exists before the constructor body runs init, whose
     * first step builds the action panels.
     */
    private ActionButtonManager actionButtonManager = new ActionButtonManager();

    /**
     * Both stay null unless init is told to show the toolbar, because setupPopupMenu is only
     * called then.
     */
    private PopupMenuListener menuListener;
    private NPopupMenu popupMenu;
    private ViewMenu viewMenu;
    /**
     * Subscribe string of the current symbol; starts empty and is replaced only in setSymbolNow.
     */
    private String symbol = EMPTY_STRING;
    /**
     * While true, dividerLocationChangeListener ignores divider moves, so programmatic
     * repositioning does not start and stop the ticker repeatedly; loadLayout and the splitter
     * init methods raise it and clear it afterwards.
     */
    private boolean ignoreStartTicker = false;
    /**
     * Both are fixed at construction and always equal; false marks the reduced options view, which
     * gets only the montage table, spinners and action panels.
     */
    private final boolean isFullView;
    private final boolean doActions;
    /**
     * Effective visibility of spinners, ticker and montage table, recomputed from the view options
     * by the initShow methods; a change in any of them makes setViewOptions rebuild the layout.
     */
    private boolean showSpinners = true;
    private boolean showTicker = true;
    private boolean showLevelII = true;

    private TitleListener titleListener;

    /**
     * Created only on the legacy toolbar path, so it is null when property-button toolbars are in
     * use; each use checks it first.
     */
    private LinkButton linkButton;
    /**
     * Null on the property-button path, where viewPropertyModel and the toolbar's active button
     * carry the symbol instead; most symbol handling below branches on this.
     */
    private SymbolTextField symbolTextField;
    /**
     * Label that shows the test marker in the toolbar; it exists only on legacy toolbars outside
     * OC frames.
     */
    private NLabel ssxTestIndicator = null;
    private DefaultSymbolViewPropertyModel viewPropertyModel = null;

    /**
     * Replaced by every doLayoutStyle call, so listeners and the lock state on the old container
     * are lost unless copied over, as setViewOptions does.
     */
    protected ViewContainer spinnerlockView;

    /**
     * Raised by mousePressed just before a direct click trade is sent and cleared by a one-shot
     * timer; readable through isLaunchedClickTrading.
     */
    private boolean launchedClickTrading = false;

    /**
     * Defaults to the full montage with quick quote and ticker.
     */
    public MMParentView(MainFrame parentFrame, boolean showToolBar, boolean showLink) {
        this(parentFrame, showToolBar, showLink, true);
    }

    /**
     * Fields are set before init because init and the layout methods read isFullView and
     * doActions, and setMainFrame runs first because initToolbarComponents tests mainFrame for an
     * OCFrame.
     */
    public MMParentView(MainFrame parentFrame, boolean showToolBar, boolean showLink, boolean isFullMontageView) {
        this.parentFrame = parentFrame;
        this.isFullView = isFullMontageView;
        this.doActions = isFullView;
        setMainFrame(parentFrame);
        init(showToolBar, showLink);
    }

    /**
     * Change buttons are recomputed before the montage view sees the new mode.
     */
    public void changeOrderModeUpdated(MMChangeOrderModeEvent event) {
        enableChangeActions();
        mmView.changeOrderModeUpdated(event);
    }

    public boolean getIsOrderInMultiTier(OEMessage orderMessage) {
        return mmView.getIsOrderInMultiTier(orderMessage);
    }

    /**
     * Steps are ordered by dependency: action panels before any layout, the toolbar (and so the
     * symbol field) before the quote grid and table that receive it, and the first layout before
     * anything that touches spinnerlockView.
     */
    protected void init(boolean showToolBar, boolean showLink) {
        // Must run first: doLayoutStyle1 and doActionPanels use the four panels without null
        // checks.
        actionButtonManager.createActionButtonPanels();
        initToolbarComponents(showLink);
        setLayout(new BorderLayout());
        if (showToolBar) {
            add(toolBar, BorderLayout.NORTH);
        }
        add(layoutStylePanel, BorderLayout.CENTER);
        // The quote grid starts with the field list from getDefaultQQFields and shares the legacy
        // symbol field when there is one.
        qqView = new QQView(this, false, false, getDefaultQQFields());
        if (symbolTextField != null) {
            qqView.setSymbolTextField(symbolTextField);
        }
        // Horizontal scrolling is off, so the grid is fitted to the pane width and scrolls only
        // vertically.
        qqScrollPane = new JScrollPane(qqView, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        mmView = new MMView(parentFrame, this, isFullView);
        if (symbolTextField != null) {
            mmView.setSymbolTextField(symbolTextField);
        }
        mmViewPanel = new JPanel(new BorderLayout());
        mmViewPanel.add(mmView);
        // A zero minimum size lets split-pane dividers shrink the table panel all the way; a
        // larger minimum would stop a divider short.
        mmViewPanel.setMinimumSize(new Dimension(0, 0));
        ticker = new MMTicker(parentFrame);
        // Resize weight 1.0 gives all extra height to the top component, keeping the spinner area
        // fixed while the window grows; the reverse location measures the spinner area from the
        // bottom edge, and setDividerLocation(1.0) then pushes the divider to the bottom until
        // initSpinnerSplitterLocationsLater places it.
        spinnerSplitPane = new NSplitPane2(JSplitPane.VERTICAL_SPLIT);
        spinnerSplitPane.setOneTouchExpandable(true);
        spinnerSplitPane.setDividerSize(8);
        spinnerSplitPane.setResizeWeight(1.0);
        spinnerSplitPane.setDividerReverseLocation(DEFAULT_SPINNER_HEIGHT);
        spinnerSplitPane.setDividerLocation(1.0);
        // Weight 1.0 again keeps the ticker's width fixed on the right and gives extra width to
        // the left side.
        tickerSplitPane = new NSplitPane2(JSplitPane.HORIZONTAL_SPLIT);
        tickerSplitPane.setOneTouchExpandable(true);
        tickerSplitPane.setDividerSize(8);
        tickerSplitPane.setResizeWeight(1.0);
        tickerSplitPane.setDividerReverseLocation(DEFAULT_TICKER_WIDTH);
        tickerSplitPane.setDividerReverseLocation(DEFAULT_TICKER_WIDTH);
        // Weight 0.0 keeps the quick quote's height fixed at the top and gives extra height to the
        // lower part.
        verticalSplitPane = new NSplitPane2(JSplitPane.VERTICAL_SPLIT);
        verticalSplitPane.setOneTouchExpandable(true);
        verticalSplitPane.setDividerSize(8);
        verticalSplitPane.setResizeWeight(0.0);
        verticalSplitPane.setDividerLocation(DEFAULT_QQUOTE_HEIGHT);
        verticalSplitPane.setDividerLocation(DEFAULT_QQUOTE_HEIGHT);
        // Applied here, after the quote grid and ticker exist, so both receive the scheme.
        ColorScheme colorScheme = ColorSchemeCollection.getMasterList().getCurrentColorScheme();
        setCurrentColorScheme(colorScheme);
        // The show flags must be known before doLayoutStyle1, which decides from them which
        // components enter the panes.
        MMViewOptions viewOptions = mmView.getViewOptions();
        showSpinners = initShowSpinners(viewOptions);
        showTicker = initShowTicker(viewOptions);
        showLevelII = initShowLevelII(viewOptions);
        // Style 1 is built unconditionally; setViewOptions below switches to style 2 or 3 if the
        // options ask for it.
        doLayoutStyle1();
        // Keys typed in the view go to the symbol editor's key listener, which is null when there
        // is no editor.
        addViewKeyListener(this, getKeyListener());
        if (showToolBar) {
            setupPopupMenu();
        }
        // Storing the scheme in the options matters because setViewOptions reapplies the options'
        // quote and ticker schemes.
        viewOptions.setColorSchemeQQ(colorScheme);
        viewOptions.setColorSchemeTicker(colorScheme);

        // Must follow doLayoutStyle1, since adding listeners to the spinners dereferences the
        // spinnerlockView it creates.
        initLockPanelPropertyChangeListeners(component -> lockActions(true));
        setViewOptions(viewOptions);
        qqView.requestFocus();
        // The manager removes its event-registry listeners when this frame closes.
        parentFrame.addWindowListener(actionButtonManager);
        actionButtonManager.setupListeners();

        // The divider listener is attached only after the layout is built, and updateTickerState
        // then sets the ticker running or stopped once from the resulting geometry.
        initTickerSplitPaneListener();
        updateTickerState();
        setInitialFocus();
    }

    /**
     * Field IDs for the quick-quote panel's default field set, passed unchanged to
     * FieldIDList.createFieldList.
     */
    private static int[] defaultFieldIDs = { 116, 3845, 3847, 35, 34, 104, 108, 3853, 3858, 1800, 118, 3902, 14201, 3856, 3921, 3926, 3925, 3928, 3927, 3930, 3929, 3932, 3931 };

    /**
     * Static, so the default field set can be obtained without building a view.
     */
    public static List<ILFieldID> getDefaultQQFields() {
        return FieldIDList.createFieldList(defaultFieldIDs);
    }

    /**
     * Builds the toolbar on one of two paths: property buttons driven by a shared view model, or a
     * legacy label, SymbolTextField and optional link button.
     */
    private void initToolbarComponents(boolean showLink) {
        // OC frames get no test-marker label.
        boolean doSSXIndicator = true;
        boolean includeToolToggleButton = true;
        if (parentFrame instanceof OCFrame) {
            includeToolToggleButton = false;
            doSSXIndicator = false;
        }
        // Property buttons are used only outside OC frames; this path leaves symbolTextField null,
        // so OC frames always take the legacy path and have a text field.
        if (ToolBar.usePropertyButtonToolBars() && !isOCView()) {
            viewPropertyModel = new DefaultSymbolViewPropertyModel(true);
            SymbolToolBarViewButtonFactory factory = new SymbolToolBarViewButtonFactory(false, true);
            factory.setModel(viewPropertyModel);
            toolBar = new ToolBar(this, factory, viewPropertyModel);
            // Registered on both the model and the toolbar so a symbol committed through either
            // one reaches symbolChanged.
            viewPropertyModel.addSymbolTextFieldChangedListener(this);
            toolBar.addSymbolTextFieldChangedListener(this);

        } else {
            toolBar = new ToolBar(this);
            JLabel label = new JLabel(theStringBundle.getString("Symbol_lbl"));
            label.setFont(textFont);
            toolBar.add(label);
            symbolTextField = new SymbolTextField();
            symbolTextField.addSymbolTextFieldChangedListener(this);
            symbolTextField.setName("field.symbol");
            symbolTextField.setFont(textFont);
            // linkButton is still null at this point on the first build; it is set again once the
            // button exists further down.
            symbolTextField.setLinkButton(linkButton);
            symbolTextField.setToolBar(toolBar);
            symbolTextField.setRequestFocusEnabled(true);
            symbolTextField.setSelectAllOnFocusGained(true);
        }
        // In OC frames the text field created above is not added; a disabled mirror field stands
        // in and the button panel is hidden.
        if (isOCView()) {
            symbolTextFieldOCView = new JTextField(16);
            symbolTextFieldOCView.setEditable(false);
            symbolTextFieldOCView.setEnabled(false);
            toolBar.add(symbolTextFieldOCView);
            toolBar.setButtonPanelVisible(false);
        } else {
            if (symbolTextField != null) {
                toolBar.add(symbolTextField);
            }
        }

        // Only the legacy path adds the separator, test marker and link button; here
        // symbolTextField is non-null because that path created it.
        if (!ToolBar.usePropertyButtonToolBars()) {
            toolBar.addSeparator();
            if (doSSXIndicator && symbolTextField != null) {
                ssxTestIndicator = new NLabel();
                ssxTestIndicator.setFontStyle(Font.BOLD, 4);
                toolBar.add(ssxTestIndicator);
                toolBar.addSeparator();
                ssxTestIndicator.setForeground(new Color(224, 32, 32));
            }
            // The link button is created and attached to the symbol field and toolbar even when
            // showLink is false, so link state still exists; showLink only decides whether it is
            // displayed.
            linkButton = new LinkButton(this);
            linkButton.setName("link.mm");
            if (showLink) {
                toolBar.add(linkButton, true);
                toolBar.setLinkButton(linkButton);
            }
            symbolTextField.setLinkButton(linkButton);
            toolBar.setLinkButton(linkButton);
        }

        // For this brand the link combo and button are taken out of keyboard focus traversal, so
        // tabbing skips them.
        if (CompanyBrand.isSAC()) {
            if (linkButton != null) {
                linkButton.getLinkOptionCB().setFocusable(false);
                linkButton.getButton().setFocusable(false);
            }
        }
        // Adds the tools defined under "mmToolBar" in the bundle; the later lookups by id,
        // "mm.OpenBook" and "mm.Center", depend on those entries.
        toolBar.addResourceTools(resourceHandler, "mmToolBar");

        toolBar.setFloatable(false);

        // The fields tool is removed in OC frames.
        if (mainFrame instanceof OCFrame) {
            toolBar.removeTool("fields");
        }
    }

    /**
     * Locking either lock layer propagates: a lock change on the spinner layer locks the action
     * panels, and one on the action panels locks both groups. Only a Boolean new value on the
     * "window_lock_state" property, compared case-insensitively, triggers a change.
     */
    public void initLockPanelPropertyChangeListeners(LockedLayerUI.SetLockInterfaceMethod setLocked) {
        addPropertyChangeListenerToSpinners(evt -> {
            if (evt.getNewValue() instanceof Boolean && evt.getPropertyName().equalsIgnoreCase("window_lock_state")) {
                lockActions((Boolean) (evt.getNewValue()));
            }
        });
        addPropertyChangeListenerToActions(evt -> {
            if (evt.getNewValue() instanceof Boolean && evt.getPropertyName().equalsIgnoreCase("window_lock_state")) {
                lockActions((Boolean) (evt.getNewValue()));
            }
            if (evt.getNewValue() instanceof Boolean && evt.getPropertyName().equalsIgnoreCase("window_lock_state")) {
                lockSpinners((Boolean) (evt.getNewValue()));
            }
        });
        // The action panels' own lock request runs setPanelLocked(true), which also clicks the
        // toolbar's trading-lock button.
        setLockedMethod(component -> setPanelLocked(true));
        // The toolbar listens to both layers so its trading-lock status follows them.
        if (toolBar != null) {
            addPropertyChangeListenerToSpinners(toolBar.getTradingLockedStatusPropertyListener());
            addPropertyChangeListenerToActions(toolBar.getTradingLockedStatusPropertyListener());
        }
    }

    /**
     * Divider positions captured by saveLayoutDividerLocations just before a layout rebuild; -1
     * means the pane had no size yet, so nothing is restored for it.
     */
    private int verticalDividerLayoutLocation = -1;
    private int tickerDividerReverseLayoutLocation = -1;
    private int spinnerDividerReverseLayoutLocation = -1;

    /**
     * Ticker and spinner positions are stored as distances from the right and bottom edges, so the
     * ticker's width and the spinner area's height survive a resize. Example: width 600, divider
     * size 8 and location 412 give 600 - 412 - 8 = 180.
     */
    private void saveLayoutDividerLocations() {
        // Save divider positions so they can be restored when the layout changes:
        verticalDividerLayoutLocation = -1;
        tickerDividerReverseLayoutLocation = -1;
        spinnerDividerReverseLayoutLocation = -1;

        // A pane of zero size has not been laid out yet, so its divider location means nothing and
        // the stored value stays -1.
        int splitpaneHeight = verticalSplitPane.getSize().height;
        if (splitpaneHeight > 0) {
            verticalDividerLayoutLocation = verticalSplitPane.getDividerLocation();
        }
        int splitpaneWidth = tickerSplitPane.getSize().width;
        int dividerWidth = tickerSplitPane.getDividerSize();
        int dividerLocation = tickerSplitPane.getDividerLocation();
        if (splitpaneWidth > 0) {
            tickerDividerReverseLayoutLocation = splitpaneWidth - dividerLocation - dividerWidth;
        }
        splitpaneHeight = spinnerSplitPane.getSize().height;
        dividerWidth = spinnerSplitPane.getDividerSize();
        dividerLocation = spinnerSplitPane.getDividerLocation();
        if (splitpaneHeight > 0) {
            spinnerDividerReverseLayoutLocation = splitpaneHeight - dividerLocation - dividerWidth;
        }
    }

    /**
     * Values are copied to final locals because a later rebuild may overwrite the fields before
     * the queued task runs; queuing lets the rebuild's validation size the new panes first.
     */
    private void restoreLayoutDividerLocations() {
        final int verticalDivider = verticalDividerLayoutLocation;
        final int tickerDividerReverse = tickerDividerReverseLayoutLocation;
        final int spinnerDividerReverse = spinnerDividerReverseLayoutLocation;

        // Restore divider positions so that what was locked in will remain that way:
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Each value is applied only if it was captured.
                if (verticalDivider != -1) {
                    verticalSplitPane.setDividerLocation(verticalDivider);
                }
                if (tickerDividerReverse != -1) {
                    tickerSplitPane.setDividerReverseLocation(tickerDividerReverse);
                }
                // The spinner divider waits one more queue turn so it is placed after the vertical
                // and ticker dividers have moved. A positive saved distance resizes the spinner
                // area to its preferred height through resetSpinnerDivider rather than to the
                // saved distance; zero puts the divider at the bottom.
                if (spinnerDividerReverse != -1) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            if (spinnerDividerReverse > 0) {
                                resetSpinnerDivider();
                            } else {
                                // place fully expanded
                                spinnerSplitPane.setDividerLocation(1.0);
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Style 1 wraps the action panels around the montage table, stacks the spinners beneath,
     * places the ticker right of that block and the quick quote on top. In the options view only
     * the action block and the spinners are shown.
     */
    private void doLayoutStyle1() {
        actionLayoutStyle = 1;
        saveLayoutDividerLocations();

        JPanel actionBorderPanel = new JPanel(new BorderLayout());
        // Keys 1 to 4 are top, left, bottom and right as filled by getActionButtonPanels; a null
        // map, when the user feature is off, leaves the border panel without action panels.
        if (doActions) {
            Map<Integer, ActionButtonListPanel> actionPanels = actionButtonManager.getActionButtonPanels();
            if (actionPanels != null && actionPanels.size() > 0) {
                actionBorderPanel.add(actionPanels.get(1), BorderLayout.NORTH);
                actionBorderPanel.add(actionPanels.get(2), BorderLayout.WEST);
                actionBorderPanel.add(actionPanels.get(4), BorderLayout.EAST);
                actionBorderPanel.add(actionPanels.get(3), BorderLayout.SOUTH);
            }
        }
        MMViewOptions viewOptions = mmView.getViewOptions();
        // The block counts as filled if any side panel is enabled in the options; adding the
        // montage table forces it true.
        boolean actionPanelHasContent = viewOptions.isShowActionLeft() || viewOptions.isShowActionRight() || viewOptions.isShowActionTop() || viewOptions.isShowActionBottom();

        if (showLevelII) {
            actionBorderPanel.add(mmViewPanel, BorderLayout.CENTER);
            actionPanelHasContent = true;
        }
        actionBorderPanel.invalidate();

        // A new View and ViewContainer wrap the spinner panel on every rebuild; the container
        // supplies the lock layer for the spinners.
        JComponent spinnerPanel = mmView.getSpinnerPanel();

        spinnerlockView = new ViewContainer();
        spinnerlockView.setBorder(BorderFactory.createEmptyBorder());
        View view = new View();
        view.setLayout(new BorderLayout());
        view.add(spinnerPanel, BorderLayout.CENTER);
        spinnerlockView.setView(view);

        // Every pane is emptied first so the emptiness checks below start clean and no component
        // stays parented in a pane the new style does not use.
        spinnerSplitPane.setTopComponent(null);
        spinnerSplitPane.setBottomComponent(null);
        tickerSplitPane.setLeftComponent(null);
        tickerSplitPane.setRightComponent(null);
        verticalSplitPane.setTopComponent(null);
        verticalSplitPane.setBottomComponent(null);

        layoutStylePanel.removeAll();
        layoutStylePanel.setLayout(new BorderLayout());
        // Each pane is filled only with content that exists, and an empty inner pane is not
        // nested. Example: ticker and spinners off, no action sides, montage on: spinnerSplitPane
        // holds only the block, tickerSplitPane only spinnerSplitPane, and the quick quote sits
        // above it.
        if (isFullView) {
            if (actionPanelHasContent) {
                spinnerSplitPane.setTopComponent(actionBorderPanel);
            }
            if (showSpinners) {
                spinnerSplitPane.setBottomComponent(spinnerlockView);
            }
            if (!isSplitPaneEmpty(spinnerSplitPane)) {
                tickerSplitPane.setLeftComponent(spinnerSplitPane);
            }
            if (showTicker) {
                tickerSplitPane.setRightComponent(ticker);
            }
            if (!isSplitPaneEmpty(tickerSplitPane)) {
                verticalSplitPane.setTopComponent(qqScrollPane);
                verticalSplitPane.setBottomComponent(tickerSplitPane);
                layoutStylePanel.add(verticalSplitPane, BorderLayout.CENTER);
            } else {
                // With nothing below it the quick quote fills the panel alone, without a vertical
                // split.
                layoutStylePanel.add(qqScrollPane, BorderLayout.CENTER);
            }
        } else {
            spinnerSplitPane.setTopComponent(actionBorderPanel);
            spinnerSplitPane.setBottomComponent(spinnerlockView);
            layoutStylePanel.add(spinnerSplitPane, BorderLayout.CENTER);
        }
        // Shows a divider only when both sides are filled, and hides a pane when both are empty.
        updateSplitPaneState(spinnerSplitPane);
        updateSplitPaneState(tickerSplitPane);
        updateSplitPaneState(verticalSplitPane);

        // With the order-panel lock setting on and its mode equal to 3, the toolbar shows its lock
        // button and the panel lock follows that button's selected state.
        if (OESettingsData.isLockedOrderPanel() && OESettingsData.getLockedOrderPanelMode() == 3) {
            ToolBar toolBar = getToolBar();
            if (toolBar != null) {
                toolBar.setLockTicketButtonVisible(true);

                toolBar.setLockMethod(component -> setPanelLocked(toolBar.getTradingLockedButton().isSelected()));
            }
        }
        // The rebuilt tree is validated at once so the queued divider restore sees real sizes.
        layoutStylePanel.invalidate();
        layoutStylePanel.validate();
        layoutStylePanel.repaint();

        // The restore is queued, while updateTickerState runs now against the freshly validated
        // sizes.
        restoreLayoutDividerLocations();
        updateTickerState();
    }

    /**
     * Style 2 puts the montage table and ticker side by side inside the action block, the spinners
     * beneath and the quick quote on top; in the options view the block holds only the montage
     * table.
     */
    private void doLayoutStyle2() {
        actionLayoutStyle = 2;
        saveLayoutDividerLocations();

        JComponent spinnerPanel = mmView.getSpinnerPanel();

        spinnerlockView = new ViewContainer();
        spinnerlockView.setBorder(BorderFactory.createEmptyBorder());
        View view = new View();
        view.setLayout(new BorderLayout());
        view.add(spinnerPanel, BorderLayout.CENTER);
        spinnerlockView.setView(view);

        spinnerSplitPane.setTopComponent(null);
        spinnerSplitPane.setBottomComponent(null);
        tickerSplitPane.setLeftComponent(null);
        tickerSplitPane.setRightComponent(null);
        verticalSplitPane.setTopComponent(null);
        verticalSplitPane.setBottomComponent(null);

        JPanel actionBorderPanel = new JPanel(new BorderLayout());
        if (doActions) {
            Map<Integer, ActionButtonListPanel> actionPanels = actionButtonManager.getActionButtonPanels();
            if (actionPanels != null && actionPanels.size() > 0) {
                actionBorderPanel.add(actionPanels.get(1), BorderLayout.NORTH);
                actionBorderPanel.add(actionPanels.get(2), BorderLayout.WEST);
                actionBorderPanel.add(actionPanels.get(4), BorderLayout.EAST);
                actionBorderPanel.add(actionPanels.get(3), BorderLayout.SOUTH);
            }
        }
        MMViewOptions viewOptions = mmView.getViewOptions();
        boolean actionPanelHasContent = viewOptions.isShowActionLeft() || viewOptions.isShowActionRight() || viewOptions.isShowActionTop() || viewOptions.isShowActionBottom();

        // The block counts as filled once the ticker pane holds anything, even when no action side
        // is shown.
        if (isFullView) {
            if (showLevelII) {
                tickerSplitPane.setLeftComponent(mmViewPanel);
            }
            if (showTicker) {
                tickerSplitPane.setRightComponent(ticker);
            }
            if (!isSplitPaneEmpty(tickerSplitPane)) {
                actionBorderPanel.add(tickerSplitPane, BorderLayout.CENTER);
                actionPanelHasContent = true;
            }
        } else {
            actionBorderPanel.add(mmViewPanel, BorderLayout.CENTER);
            actionPanelHasContent = true;
        }
        if (actionPanelHasContent) {
            spinnerSplitPane.setTopComponent(actionBorderPanel);
        }
        if (showSpinners) {
            spinnerSplitPane.setBottomComponent(spinnerlockView);
        }

        // Here the quick quote sits directly above spinnerSplitPane; there is no outer ticker
        // pane.
        layoutStylePanel.removeAll();
        layoutStylePanel.setLayout(new BorderLayout());
        if (isFullView) {
            if (!isSplitPaneEmpty(spinnerSplitPane)) {
                verticalSplitPane.setTopComponent(qqScrollPane);
                verticalSplitPane.setBottomComponent(spinnerSplitPane);
                layoutStylePanel.add(verticalSplitPane, BorderLayout.CENTER);
            } else {
                layoutStylePanel.add(qqScrollPane, BorderLayout.CENTER);
            }
        } else {
            layoutStylePanel.add(spinnerSplitPane, BorderLayout.CENTER);
        }
        updateSplitPaneState(spinnerSplitPane);
        updateSplitPaneState(tickerSplitPane);
        updateSplitPaneState(verticalSplitPane);

        layoutStylePanel.invalidate();
        layoutStylePanel.validate();
        layoutStylePanel.repaint();

        restoreLayoutDividerLocations();
        updateTickerState();
    }

    /**
     * Style 3 stacks the montage-and-ticker pane over the spinners, then wraps the action panels
     * around that whole stack, with the quick quote on top; in the options view the action block
     * around the table and spinners is the whole content.
     */
    private void doLayoutStyle3() {
        actionLayoutStyle = 3;
        saveLayoutDividerLocations();

        JComponent spinnerPanel = mmView.getSpinnerPanel();

        spinnerlockView = new ViewContainer();
        spinnerlockView.setBorder(BorderFactory.createEmptyBorder());
        View view = new View();
        view.setLayout(new BorderLayout());
        view.add(spinnerPanel, BorderLayout.CENTER);
        spinnerlockView.setView(view);

        spinnerSplitPane.setTopComponent(null);
        spinnerSplitPane.setBottomComponent(null);
        tickerSplitPane.setLeftComponent(null);
        tickerSplitPane.setRightComponent(null);
        verticalSplitPane.setTopComponent(null);
        verticalSplitPane.setBottomComponent(null);

        // spinnerSplitPane is filled before the action block is built, because the block's center
        // is that pane.
        if (isFullView) {
            if (showLevelII) {
                tickerSplitPane.setLeftComponent(mmViewPanel);
            }
            if (showTicker) {
                tickerSplitPane.setRightComponent(ticker);
            }
            if (!isSplitPaneEmpty(tickerSplitPane)) {
                spinnerSplitPane.setTopComponent(tickerSplitPane);
            }
            if (showSpinners) {
                spinnerSplitPane.setBottomComponent(spinnerlockView);
            }
        } else {
            spinnerSplitPane.setTopComponent(mmViewPanel);
            spinnerSplitPane.setBottomComponent(spinnerlockView);
        }

        JPanel actionBorderPanel = new JPanel(new BorderLayout());
        if (doActions) {
            Map<Integer, ActionButtonListPanel> actionPanels = actionButtonManager.getActionButtonPanels();
            if (actionPanels != null && actionPanels.size() > 0) {
                actionBorderPanel.add(actionPanels.get(1), BorderLayout.NORTH);
                actionBorderPanel.add(actionPanels.get(2), BorderLayout.WEST);
                actionBorderPanel.add(actionPanels.get(4), BorderLayout.EAST);
                actionBorderPanel.add(actionPanels.get(3), BorderLayout.SOUTH);
            }
        }
        MMViewOptions viewOptions = mmView.getViewOptions();
        boolean actionPanelHasContent = viewOptions.isShowActionLeft() || viewOptions.isShowActionRight() || viewOptions.isShowActionTop() || viewOptions.isShowActionBottom();
        // An empty stack leaves the block to stand on its action sides alone.
        if (!isSplitPaneEmpty(spinnerSplitPane)) {
            actionBorderPanel.add(spinnerSplitPane, BorderLayout.CENTER);
            actionPanelHasContent = true;
        }

        layoutStylePanel.removeAll();
        layoutStylePanel.setLayout(new BorderLayout());
        // With neither a stack nor action sides, the quick quote is shown alone.
        if (isFullView) {
            if (actionPanelHasContent) {
                verticalSplitPane.setTopComponent(qqScrollPane);
                verticalSplitPane.setBottomComponent(actionBorderPanel);
                layoutStylePanel.add(verticalSplitPane, BorderLayout.CENTER);
            } else {
                layoutStylePanel.add(qqScrollPane, BorderLayout.CENTER);
            }
        } else {
            layoutStylePanel.add(actionBorderPanel, BorderLayout.CENTER);
        }
        updateSplitPaneState(spinnerSplitPane);
        updateSplitPaneState(tickerSplitPane);
        updateSplitPaneState(verticalSplitPane);

        layoutStylePanel.invalidate();
        layoutStylePanel.validate();
        layoutStylePanel.repaint();

        restoreLayoutDividerLocations();
        updateTickerState();
    }

    /**
     * Gives the bottom component its preferred height. Example: pane height 400, preferred height
     * 120 and divider size 8 put the divider at 400 - 120 - 8 = 272. A result of 0 or less, as on
     * an unsized pane, leaves the divider where it is.
     */
    @Override
    public void resetSpinnerDivider() {
        if (spinnerSplitPane != null && spinnerSplitPane.getBottomComponent() != null) {
            Dimension dim = spinnerSplitPane.getBottomComponent().getPreferredSize();
            int splitpaneHeight = spinnerSplitPane.getSize().height;
            int dividerSize = spinnerSplitPane.getDividerSize();
            int dividerLocation = splitpaneHeight - dim.height - dividerSize;
            if (dividerLocation > 0) {
                spinnerSplitPane.setDividerLocation(dividerLocation);
            }
        }
    }

    /**
     * Delegates to the manager, which decides from the table's selected orders whether the
     * swappable panels enter change mode.
     */
    @Override
    public void enableChangeActions() {
        actionButtonManager.enabledChangeButtons();
    }

    /**
     * Only frames opened by click trading re-apply their divider positions here.
     */
    public void updateClickTradeSplitterLocations() {
        if (isLaunchedByClickTrading()) {
            initClickTradingSplitterLocationsLater();
        }
    }

    /**
     * Two nested queue turns place the work after tasks already queued, such as the toolbar
     * toggles that loadLayout queues just before calling this.
     */
    public void initSplitterLocationsLater() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        initSplitterLocationsNow();
                    }
                });
            }
        });
    }

    /**
     * The ticker divider first gets the default width from the right edge, then an absolute loaded
     * location overrides it; with none loaded it goes to the far right, hiding the ticker. The
     * guard keeps these moves from toggling the ticker, and updateTickerState sets it once at the
     * end.
     */
    public void initSplitterLocationsNow() {
        if (loadedVerticalSplitPaneLocation != -1) {
            verticalSplitPane.setDividerLocation(loadedVerticalSplitPaneLocation);
        }

        ignoreStartTicker = true;
        tickerSplitPane.setDividerReverseLocation(DEFAULT_TICKER_WIDTH);
        if (loadedTickerSplitPaneLocation != -1) {
            tickerSplitPane.setDividerLocation(loadedTickerSplitPaneLocation);
        } else {
            // place fully expanded
            tickerSplitPane.setDividerLocation(1.0);
        }
        ignoreStartTicker = false;
        initSpinnerSplitterLocationsLater();
        updateTickerState();
    }

    /**
     * The spinner height is the spinner panel's preferred height when positive, else
     * DEFAULT_SPINNER_HEIGHT. Shown spinners get that height from the bottom unless a loaded
     * absolute location overrides it; hidden spinners get the divider at the bottom.
     */
    public void initSpinnerSplitterLocationsLater() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                int spinnerHeight = DEFAULT_SPINNER_HEIGHT;
                JComponent spinnerPanel = mmView.getSpinnerPanel();
                if (spinnerPanel != null) {
                    Dimension pref = spinnerPanel.getPreferredSize();
                    if (pref.height > 0) {
                        spinnerHeight = pref.height;
                    }
                }
                if (showSpinners) {
                    spinnerSplitPane.setDividerReverseLocation(spinnerHeight);
                    if (loadedSpinnerSplitPaneLocation != -1) {
                        spinnerSplitPane.setDividerLocation(loadedSpinnerSplitPaneLocation);
                    } else {
                        // place fully expanded
                        spinnerSplitPane.setDividerLocation(1.0);
                    }
                } else {
                    // place fully expanded
                    spinnerSplitPane.setDividerLocation(1.0);
                }
            }
        });
    }

    /**
     * A single instance kept in a field, so cleanup can remove exactly the listener that
     * initTickerSplitPaneListener added.
     */
    private final PropertyChangeListener dividerLocationChangeListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent event) {
            if (ignoreStartTicker) {
                return;
            }
            if (event.getPropertyName().equals(JSplitPane.DIVIDER_LOCATION_PROPERTY)) {
                updateTickerState();
            }
        }
    };

    private void initTickerSplitPaneListener() {
        tickerSplitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, dividerLocationChangeListener);
    }

    /**
     * The ticker counts as hidden when at most 20 px of it remain. Example: width 600, divider
     * size 8: location 575 gives 583 >= 580, so it stops; location 400 gives 408 < 580, so it
     * starts. Outside the full view or with the ticker off it is stopped.
     */
    private void updateTickerState() {
        if (isFullView && showTicker) {
            int splitpaneWidth = tickerSplitPane.getSize().width;
            int dividerWidth = tickerSplitPane.getDividerSize();
            int dividerLocation = tickerSplitPane.getDividerLocation();
            if (dividerLocation + dividerWidth >= splitpaneWidth - 20) {
                ticker.stopTickerLater();
            } else {
                ticker.startTickerLater();
            }
        } else {
            ticker.stopTickerLater();
        }
    }

    @Override
    public PopupMenuListener getMenuListener() {
        return menuListener;
    }

    /**
     * The null checks skip the quote grid and ticker until they exist.
     */
    @Override
    public void setCurrentColorScheme(ColorScheme colorScheme) {
        super.setCurrentColorScheme(colorScheme);
        if (qqView != null) {
            qqView.setCurrentColorScheme(colorScheme);
        }
        if (ticker != null) {
            ticker.setCurrentColorScheme(colorScheme);
        }
    }

    /**
     * Also sets the view's own scheme, unlike the ticker setter, so getCurrentColorScheme
     * afterwards returns the quote grid's scheme.
     */
    public void setCurrentColorSchemeQQ(ColorScheme colorScheme) {
        super.setCurrentColorScheme(colorScheme);
        if (qqView != null) {
            qqView.setCurrentColorScheme(colorScheme);
        }
    }

    public void setCurrentColorSchemeTicker(ColorScheme colorScheme) {
        if (ticker != null) {
            ticker.setCurrentColorScheme(colorScheme);
        }
    }

    @Override
    public ColorScheme getCurrentColorScheme() {
        return super.getCurrentColorScheme();
    }

    /**
     * Falls back to the view's scheme when the quote grid is absent or has none; the ticker getter
     * below does the same.
     */
    @Override
    public ColorScheme getCurrentColorSchemeQQ() {
        ColorScheme scheme = null;
        if (qqView != null) {
            scheme = qqView.getCurrentColorScheme();
        }
        if (scheme == null) {
            scheme = getCurrentColorScheme();
        }
        return scheme;
    }

    public ColorScheme getCurrentColorSchemeTicker() {
        ColorScheme scheme = null;
        if (ticker != null) {
            scheme = ticker.getCurrentColorScheme();
        }
        if (scheme == null) {
            scheme = getCurrentColorScheme();
        }
        return scheme;
    }

    /**
     * Returns the legacy field's listener, else the property model's edit listener, else null.
     */
    @Override
    public KeyListener getKeyListener() {
        if (symbolTextField != null) {
            return symbolTextField.getKeyListener();
        } else if (viewPropertyModel != null) {
            return viewPropertyModel.getEditKeyListener();
        }
        return null;
    }

    public boolean doActions() {
        return doActions;
    }

    /**
     * The reduced, non-full view counts as the options view.
     */
    @Override
    public boolean isOptionsView() {
        return !isFullView;
    }

    @Override
    public int getLinked() {
        return toolBar.getLinked();
    }

    /**
     * The active property button is switched on when linked is positive and given the value; the
     * legacy link button, if any, gets the same value.
     */
    public void setLinked(int linked) {
        if (viewPropertyModel != null) {
            AbstractPropertyButton button = viewPropertyModel.getActiveButton();
            if (button instanceof LinkedPropertyButton) {
                ((LinkedPropertyButton) button).setLinkedOn(linked > 0);
                ((LinkedPropertyButton) button).setLinkedValue(linked);
            }
        }
        if (linkButton != null) {
            linkButton.setLinked(linked);
        }
    }

    /**
     * Delegates re-adding of child components to the quote grid and the montage view.
     */
    public void reAddComponents() {
        qqView.reAddComponents();
        mmView.reAddComponents();
    }

    /**
     * A layout counts as written by this class when it holds the ShowQW key under the name, which
     * saveLayout writes every time.
     */
    public boolean isLayoutSavedWithMMParentView(String name, SettingsData layout) {
        boolean newWay = true;

        String showQWString = layout.get(name + SHOW_QW_LID);
        if (showQWString == null) {
            newWay = false;
        }
        return newWay;
    }

    /**
     * Looked up by toolbar id; nothing happens if the tool is absent or not a toggle button.
     */
    @Override
    public void setOpenBookButton(boolean selected) {
        Component nyobButton = toolBar.getToolBarComponent("mm.OpenBook");
        if (nyobButton instanceof NeboToggleButton) {
            ((NeboToggleButton) nyobButton).setSelected(selected);
        }
    }

    /**
     * The tool's hideable wrapper is marked available to match, so the set of hideable tools
     * tracks the Asian-montage option.
     */
    private void setCenterViewButtonVisible(boolean visible) {
        Component toolButton = toolBar.getToolBarComponent("mm.Center");
        if (toolButton instanceof ToolBarButton) {
            ((ToolBarButton) toolButton).setVisible(visible);
            toolBar.findHideableComponent(toolButton).setAvailable(visible);
        }
    }

    /**
     * Focus goes to the symbol editor when the toolbar is visible: the legacy field with its text
     * selected, or the toolbar's property editor. Otherwise, or if the editor does not take focus,
     * the view itself asks for it.
     */
    @Override
    public void setInitialFocus() {
        boolean toolBarFocus = false;
        if (isToolBarVisible()) {
            if (symbolTextField != null) {
                symbolTextField.requestFocusInWindow();
                symbolTextField.selectAll();
                toolBarFocus = true;
            } else {
                toolBarFocus = toolBar.requestEditorTextFocus();
            }
        }
        if (!toolBarFocus) {
            requestFocusInWindow();
        }
    }

    @Override
    public void setBestFocus() {
        setInitialFocus();
    }

    /**
     * ignoreStartTicker is held for the whole load and cleared in finally, even if a step throws;
     * change actions and divider placement follow only after a load that returns normally.
     */
    @Override
    public void loadLayout(String name, SettingsData layout) {
        ignoreStartTicker = true;
        try {
            super.loadLayout(name, layout);
            String showQWString = layout.get(name + SHOW_QW_LID);
            if (showQWString != null) {
                // Boolean.valueOf yields true only for "true" in any case; any other text hides
                // the quick quote.
                boolean showQW = Boolean.valueOf(showQWString);
                showQuickQuote(showQW);
            }

            // The toggles are queued and act only if the toolbar's current state differs, so
            // applying the same saved state twice does not flip it.
            String showToolbar = layout.get(name + "show_toolbar");
            if (showToolbar != null) {
                if (showToolbar.compareToIgnoreCase("true") == 0) {
                    if (viewMenu != null) {
                        viewMenu.setToolBarCheckBox(true);
                    }
                    SwingUtilities.invokeLater(() -> {
                        if (!isToolBarVisible()) {
                            toggleToolBar();
                        }
                    });
                } else {
                    if (viewMenu != null) {
                        viewMenu.setToolBarCheckBox(false);
                        SwingUtilities.invokeLater(() -> {
                            if (isToolBarVisible()) {
                                toggleToolBar();
                            }
                        });
                    }
                }
            }
            // The saved symbol is skipped in click-trading frames and when the layout says not to
            // load symbols.
            String newSymbol = layout.get(name + "Symbol");
            if (!isLaunchedByClickTrading() && symbolTextField != null) {
                if (layout.isLoadSymbol()) {
                    symbolTextField.setText(newSymbol, false);
                }
            }

            // The montage always loads; the quote grid and ticker load only in the full view,
            // matching what saveLayout writes.
            mmView.loadLayout(name, layout);
            if (isFullView) {
                qqView.loadLayout(name, layout);
                ticker.loadLayout(name, layout);
            }
            String hideToolsStr = layout.get(name + HIDE_TOOLS_LID);
            if (hideToolsStr != null) {
                boolean hideTools = hideToolsStr.trim().compareToIgnoreCase("true") == 0;
                toolBar.setToolsHidden(hideTools);
            }
            actionButtonManager.loadLayout(name, layout);
            // The freshly loaded quote and ticker schemes are written into the options first,
            // because setViewOptions reapplies the options' schemes and would otherwise restore
            // older ones.
            MMViewOptions viewOptions = mmView.getViewOptions();
            ColorScheme colorSchemeQQ = qqView.getCurrentColorScheme();
            ColorScheme colorSchemeTicker = ticker.getCurrentColorScheme();
            viewOptions.setColorSchemeQQ(colorSchemeQQ);
            viewOptions.setColorSchemeTicker(colorSchemeTicker);
            setViewOptions(viewOptions);

            // The open-book toggle follows the 0x400 bit of the subtype mask, the same bit
            // getBasicTitle reads.
            int subTypeMask = viewOptions.getSubTypeMask();
            boolean nyobEnabled = ((subTypeMask & 0x400) != 0);
            setOpenBookButton(nyobEnabled);

            // Saved positions under 5 px become 0, meaning collapsed; unparsable text resets to
            // -1, the no-saved-value marker. Example: "3" loads as 0 and "140" as 140.
            String lastSplitPaneLocationString = layout.get(name + LAST_SPLIT_LOCATION_LID);
            if (lastSplitPaneLocationString != null) {
                try {
                    loadedVerticalSplitPaneLocation = USNumberFormatUtil.parseInt(lastSplitPaneLocationString);
                    if (loadedVerticalSplitPaneLocation < 5) {
                        loadedVerticalSplitPaneLocation = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadedVerticalSplitPaneLocation = -1;
                }
            }
            String lastTickerSplitPaneLocationString = layout.get(name + LAST_TICKER_SPLIT_LOCATION_LID);
            if (lastTickerSplitPaneLocationString != null) {
                try {
                    loadedTickerSplitPaneLocation = USNumberFormatUtil.parseInt(lastTickerSplitPaneLocationString);
                    if (loadedTickerSplitPaneLocation < 5) {
                        loadedTickerSplitPaneLocation = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadedTickerSplitPaneLocation = -1;
                }
            }
            // getInt returns -1 when the key is missing, which leaves the previously loaded value
            // in place.
            int lastSpinnerSplitPaneLocation = layout.getInt(name + LAST_SPINNER_SPLIT_LOCATION_LID, -1);
            if (lastSpinnerSplitPaneLocation != -1) {
                if (lastSpinnerSplitPaneLocation < 5) {
                    lastSpinnerSplitPaneLocation = 0;
                }
                loadedSpinnerSplitPaneLocation = lastSpinnerSplitPaneLocation;
            }
            savedSpinnerAreaHeight = layout.getInt(name + LAST_SPINNER_SPLIT_PANE_HEIGHT_LID, -1);

            // The link value is read from the layout by the superclass.
            int linkedValue = getLinkedValue(name, layout);
            if (linkButton != null) {
                linkButton.setLinked(linkedValue);
            }
            // Toolbar visibility is taken from the frame here; the toggles queued earlier may
            // still flip it afterwards.
            toolBar.setVisible(parentFrame.isToolBarVisible());
            // Applied last, so the ticker divider moves while the guard is still set.
            String showTickerString = layout.get(name + SHOW_TICKER_LID);
            if (showTickerString != null) {
                boolean showTicker = Boolean.valueOf(showTickerString);
                showQuickTicker(showTicker);
            }
        } finally {
            ignoreStartTicker = false;

        }
        // Change buttons are refreshed for the loaded state, and divider positions are applied two
        // queue turns later.
        enableChangeActions();

        initSplitterLocationsLater();
    }

    /**
     * Click-trading frames keep their own toolbar instead of the saved one.
     */
    @Override
    protected boolean doLoadToolBarLayout() {
        return !isLaunchedByClickTrading();
    }

    /**
     * Writes the keys loadLayout reads; divider locations are absolute pixels, and the spinner
     * area is stored as a height as well.
     */
    @Override
    public void saveLayout(String name, SettingsData layout) {
        super.saveLayout(name, layout);
        if (linkButton != null) {
            layout.put(name + "Linked", Integer.toString(linkButton.getLinkedValue()));
        }
        // Boolean.toString writes "true" or "false", which loadLayout's Boolean.valueOf reads
        // back.
        layout.put(name + "Symbol", getSymbol());
        boolean qqVisible = getQuickQuoteVisible();
        layout.put(name + SHOW_QW_LID, Boolean.valueOf(qqVisible).toString());
        boolean tickerVisible = getTickerVisible();
        layout.put(name + SHOW_TICKER_LID, Boolean.valueOf(tickerVisible).toString());
        int location = verticalSplitPane.getDividerLocation();
        layout.put(name + LAST_SPLIT_LOCATION_LID, Integer.toString(location));
        location = tickerSplitPane.getDividerLocation();
        layout.put(name + LAST_TICKER_SPLIT_LOCATION_LID, Integer.toString(location));
        if (!isToolBarVisible()) {
            layout.put(name + "show_toolbar", "false"); // NOI18N
        } else {
            layout.put(name + "show_toolbar", "true");
        }
        mmView.saveLayout(name, layout);
        location = spinnerSplitPane.getDividerLocation();
        layout.put(name + LAST_SPINNER_SPLIT_LOCATION_LID, Integer.toString(location));
        // The spinner area height is stored too, since the click-trading restore sets it as a
        // distance from the bottom rather than as an absolute location.
        int spinnerAreaPaneHeight = getSpinnerAreaHeight();
        layout.putInt(name + LAST_SPINNER_SPLIT_PANE_HEIGHT_LID, spinnerAreaPaneHeight);
        if (isFullView) {
            qqView.saveLayout(name, layout);
            ticker.saveLayout(name, layout);
        }
        actionButtonManager.saveLayout(name, layout);
        boolean hideTools = toolBar.isToolsHidden();
        layout.put(name + HIDE_TOOLS_LID, hideTools ? "true" : "false");
    }

    /**
     * Legacy field: the text is set directly. Property path: with no active button a legacy linked
     * button is made, switched on with link value 1, then given the text and committed through the
     * model.
     */
    public void syncSymbol(String inSymbol) {
        if (symbolTextField != null) {
            symbolTextField.setText(inSymbol, false);
        } else {
            AbstractPropertyButton activeButton = toolBar.getActiveButton();
            if (activeButton == null) {
                LinkedPropertyButton linkedButton = toolBar.createLegacyLinkedButton();
                linkedButton.setLinkedOn(true);
                linkedButton.setLinkedValue(1);
                activeButton = linkedButton;
            }
            if (activeButton != null) {
                activeButton.setText(inSymbol);
                activeButton.setValue("SymbolText", inSymbol);
                viewPropertyModel.setButton(activeButton, true);
            }
        }
    }

    private boolean isOCView() {
        return mainFrame instanceof OCFrame;
    }

    /**
     * Queued on the event thread through InvokeLater, which carries the symbol; a symbol with the
     * same subscription is then ignored.
     */
    @Override
    public void setSymbol(String inSymbol) {
        new InvokeLater(inSymbol) {
            @Override
            public void run() {
                String inSymbol = (String) getObject();
                setSymbolNow(inSymbol, true);
            }
        }.invoke();
    }

    /**
     * Resubscribes the current symbol, skipping the same-symbol check so the data is requested
     * again.
     */
    @Override
    public void resubscribeSymbol() {
        SwingUtilities.invokeLater(() -> setSymbolNow(getSymbol(), false));
    }

    @Override
    public void setSwappableChangeMode(boolean changeMode) {
        actionButtonManager.setSwappableChangeMode(changeMode);
    }

    @Override
    public void setSwappableDestination(String destDisName) {
        actionButtonManager.setSwappableDestination(destDisName);
    }

    @Override
    public void setSwappableAccount(String accountName) {
        actionButtonManager.setSwappableAccount(accountName);
    }

    @Override
    public void setSwappableSymbol(SymbolData symbolData) {
        actionButtonManager.setSwappableSymbol(symbolData);
    }

    /**
     * Null input is ignored, and so is a symbol with the same subscription unless
     * doSameSymbolCheck is false.
     */
    private void setSymbolNow(String inSymbol, boolean doSameSymbolCheck) {
        StringOut.println("Montage setSymbolNow called with symbol: " + inSymbol);
        if (inSymbol != null) {
            if (!isSameSymbol(inSymbol, this.symbol) || !doSameSymbolCheck) {
                // cleanup(false) runs the children's cleanup without the teardown that
                // cleanup(true) adds, so action panels, the symbol field and listeners are kept.
                cleanup(false);
                symbol = inSymbol;
                // The montage table is set last of the three, and its symbol data is read only
                // after that.
                qqView.setSymbol(symbol);
                ticker.setSymbol(symbol);
                mmView.setSymbol(symbol);
                SymbolData symbolData = mmView.getSymbolData();

                // Action buttons are disabled and then re-enabled to suit the new symbol data.
                actionButtonManager.updateActionsForSymbol(symbolData);

                if (symbolData != null) {
                    AbstractPropertyButton button = toolBar.getActiveButton();
                    if (button instanceof LinkedSymbolPropertyButton) {
                        ((LinkedSymbolPropertyButton) button).setSymbolData(symbolData);
                    }
                }
                if (symbolTextField != null) {
                    symbolTextField.selectAll();
                }
                MMViewOptions viewOptions = mmView.getViewOptions();
                viewOptions.setSymbolData(mmView.getSymbolData());
                // Recomputes the subscription mask for the new symbol without toggling the
                // open-book bit.
                updateSubTypeMask(false);
                // The OC mirror copies the legacy field's text, else the active property button's
                // text.
                if (symbolTextFieldOCView != null) {
                    if (symbolTextField != null) {
                        symbolTextFieldOCView.setText(symbolTextField.getText());
                    } else {
                        AbstractPropertyButton button = viewPropertyModel.getActiveButton();
                        if (button != null) {
                            symbolTextFieldOCView.setText(button.getText());
                        }
                    }
                }
            }
        }
    }

    /**
     * Symbols are compared by the subscription strings the master user's portfolio maps them to,
     * so two spellings that subscribe the same way count as the same symbol.
     */
    private boolean isSameSymbol(String s1, String s2) {
        String subscribeSymbol1 = UserData.getMasterUser().getPortfolio().getSubscribeString(s1);
        String subscribeSymbol2 = UserData.getMasterUser().getPortfolio().getSubscribeString(s2);
        return Util.isEqual(subscribeSymbol1, subscribeSymbol2);
    }

    /**
     * Builds the montage subscription mask from the check-box option bits and writes both values
     * back; with toggle true the 0x400 bit is inverted first. Example: cbOptions 0x10000402
     * without toggle copies 0x400 and 2, adds 0x2001 because the 0x10000000 bit is set, and adds
     * 0x2000000, giving 0x2002403.
     */
    public void updateSubTypeMask(boolean toggleNyobSelected) {
        MMViewOptions viewOptions = mmView.getViewOptions();

        int subTypeMask = 0;
        int cbOptions = viewOptions.getCBOptions();

        boolean nyobSelected = ((cbOptions & 0x400) != 0);
        // we want to toggle whether NYOB is going to be selected
        if (toggleNyobSelected) {
            nyobSelected = !nyobSelected;
        }
        if (nyobSelected) {
            subTypeMask |= 0x400;
            cbOptions |= 0x400;
        } else {
            cbOptions &= ~0x400;
        }

        // These two bits also set the view's show flags; either one adds 0x2001 to the mask below.
        boolean showMM = (cbOptions & 0x10000000) != 0;
        viewOptions.setShowMM(showMM);

        boolean showECN = (cbOptions & 0x20000000) != 0;
        viewOptions.setShowECN(showECN);

        // copy the selected check box option bits into the subscription mask
        if ((cbOptions & 0x1000) != 0) {
            subTypeMask |= 0x1000;
        }
        if ((cbOptions & 2) != 0) {
            subTypeMask |= 2;
        }
        if ((cbOptions & 0x20) != 0) {
            subTypeMask |= 0x20;
        }
        if ((cbOptions & 0x400000) != 0) {
            subTypeMask |= 0x400000;
        }
        if ((cbOptions & 4) != 0) {
            subTypeMask |= 4;
        }
        if ((cbOptions & 0x80) != 0) {
            subTypeMask |= 0x80;
        }
        if ((cbOptions & 0x100) != 0) {
            subTypeMask |= 0x100;
        }
        if ((cbOptions & 0x10) != 0) {
            subTypeMask |= 0x10;
        }
        // The 0x19f8000 group is copied only when every bit in it is set; a partial group adds
        // nothing.
        if ((cbOptions & 0x19f8000) == 0x19f8000) {
            subTypeMask |= 0x19f8000;
        }
        if ((cbOptions & 0x200000) == 0x200000) {
            subTypeMask |= 0x200000;
        }
        if ((cbOptions & 0x4000) != 0) {
            subTypeMask |= 0x4000;
        }
        if (showECN || showMM) {
            subTypeMask |= 0x2001;
        }
        // 0x2000000 is set in every mask built here.
        subTypeMask |= 0x2000000;
        // The updated cbOptions is stored, so a toggle persists into the next call.
        viewOptions.setSubTypeMask(subTypeMask);
        viewOptions.setCBOptions(cbOptions);
        mmView.setViewOptions(viewOptions);
        // The action panels are refreshed after the table takes the new options.
        actionButtonManager.doActionPanels(viewOptions);
    }

    @Override
    public SymbolData getCurrentSymbolData() {
        return (mmView != null) ? mmView.getSymbolData() : null;
    }

    @Override
    public SymbolData getSymbolData() {
        return (mmView != null) ? mmView.getSymbolData() : null;
    }

    /**
     * Without symbol data the display price base defaults to 22 and the server price base below to
     * -1; formatPrice passes both to the number format.
     */
    public int getDisplayPriceBase() {
        int displayPriceBase = 22;
        if (getSymbolData() != null) {
            displayPriceBase = getSymbolData().getDisplayPriceBase();
        }
        return displayPriceBase;
    }

    public int getServerPriceBase() {
        int serverPriceBase = -1;
        if (getSymbolData() != null) {
            serverPriceBase = getSymbolData().getServerPriceBase();
        }
        return serverPriceBase;
    }

    @Override
    public String getSymbol() {
        return this.symbol;
    }

    @Override
    public void cleanup() {
        cleanup(true);
    }
    /**
     * Set by cleanup(true); commitSymbol ignores requests afterwards.
     */
    boolean viewHasStopped = false;

    /**
     * With stopThread false, as on symbol changes, only the children's cleanup runs; true also
     * disposes the action panels and the symbol field and removes the divider listener and the
     * quote grid's font listener.
     */
    public void cleanup(boolean stopThread) {
        viewHasStopped = stopThread;
        qqView.cleanup(stopThread);
        if (ticker != null) {
            ticker.cleanup(stopThread);
        }
        if (mmView != null) {
            mmView.cleanup(stopThread);
        }
        if (stopThread) {
            actionButtonManager.cleanup(stopThread);
            if (symbolTextField != null) {
                symbolTextField.removeSymbolTextFieldChangedListener(this);
                symbolTextField.dispose();
            }
            tickerSplitPane.removePropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, dividerLocationChangeListener);
            qqView.removeFontChangeListener(this);
        }
    }

    /**
     * The quick quote counts as visible when its divider is at least 5 px from the top.
     */
    @Override
    public boolean getQuickQuoteVisible() {
        return (verticalSplitPane.getDividerLocation() >= 5);
    }

    /**
     * Reopens at the last non-collapsed height, or at DEFAULT_QQUOTE_HEIGHT if that height is 5 px
     * or less.
     */
    @Override
    public void showQuickQuote(boolean bIsVisible) {
        if (!bIsVisible) {
            verticalSplitPane.setDividerLocation(0);
        } else {
            int location = verticalSplitPane.getLastNonCollapsedDividerLocation();
            if (location <= 5) {
                location = DEFAULT_QQUOTE_HEIGHT;
            }
            verticalSplitPane.setDividerLocation(location);
        }
    }

    /**
     * Visible when the right side is at least 5 px wide. Example: width 600 with a divider of size
     * 8 at 412 leaves 180 px.
     */
    @Override
    public boolean getTickerVisible() {
        int rightCompWidth = tickerSplitPane.getSize().width - tickerSplitPane.getDividerSize() - tickerSplitPane.getDividerLocation();
        return (rightCompWidth >= 5);
    }

    /**
     * Example: height 400 with a divider of size 8 at 272 gives 120.
     */
    public int getSpinnerAreaHeight() {
        return spinnerSplitPane.getSize().height - spinnerSplitPane.getDividerSize() - spinnerSplitPane.getDividerLocation();
    }

    /**
     * Hiding pushes the divider to the right edge. Showing: a last location of -1 gets the default
     * width from the right, 0 gets the loaded location or the right edge, and any other value is
     * restored as is.
     */
    @Override
    public void showQuickTicker(boolean bIsVisible) {
        if (!bIsVisible) {
            tickerSplitPane.setDividerLocation(1.0);
        } else {
            int location = tickerSplitPane.getLastNonCollapsedDividerLocation();
            if (location == -1) {
                tickerSplitPane.setDividerReverseLocation(DEFAULT_TICKER_WIDTH);
            } else if (location == 0) {
                if (loadedTickerSplitPaneLocation != -1) {
                    tickerSplitPane.setDividerLocation(loadedTickerSplitPaneLocation);
                } else {
                    // place fully expanded
                    tickerSplitPane.setDividerLocation(1.0);
                }
            } else {
                tickerSplitPane.setDividerLocation(location);
            }
        }
    }

    /**
     * Hides or shows the montage view component itself, not the pane that holds it.
     */
    public void showQuickMarketMaker(boolean bIsVisible) {
        mmView.setVisible(bIsVisible);
    }

    @Override
    public void showIOIPanel(boolean show) {
        mmView.showIOIPanel(show);
    }

    @Override
    public void setTitleListener(TitleListener titleListener) {
        this.titleListener = titleListener;
    }

    /**
     * Builds "prefix - symbol: company" plus the basic title, with the prefix from a renamed
     * docking view if any, else the montage title. Example: a docking title "Desk - AAA: Acme"
     * gives the prefix "Desk". When the test flag is on, a renamed view shows its prefix alone.
     * Also updates the test marker's text as a side effect.
     */
    @Override
    public String getTitle() {
        boolean ssxTest = false;
        String companyName = EMPTY_STRING;
        String symbol = getSymbol();

        String renamedTitle = null;
        if (getMainFrame().isDockingFrame()) {
            final DockingLayout dockingLayout = (DockingLayout) getMainFrame().getContainerLayout();
            final DockingWindow dw = dockingLayout.getDockingWindow();
            if (dw instanceof DockingView && ((DockingView) dw).wasViewRenamed()) {
                if (dw.getTitle() != null) {
                    if (dw.getTitle().indexOf(" -") != -1) {
                        renamedTitle = dw.getTitle().substring(0, dw.getTitle().indexOf(" -"));
                    } else {
                        renamedTitle = dw.getTitle();
                    }
                }
            }
        }

        // With symbol data the display symbol and company name come from it; without it the stored
        // subscription string is converted through SymbologyInfo.
        SymbolData sd = getCurrentSymbolData();
        if (sd != null) {
            SymbolAttributeData companyNameAD = sd.getAttribute(3852);
            if (companyNameAD != null) {
                companyName = companyNameAD.toString();

                // Remove trailing space from company name
                if (companyName != null && companyName.endsWith(" ")) {
                    // Only one trailing space is removed.
                    companyName = companyName.substring(0, companyName.length() - 1);
                }
            }
            symbol = sd.getDisplaySymbolString();
            ssxTest = SymbolDataUtil.isSSXRestrictionTestInEffect(sd);
        } else {
            symbol = SymbologyInfo.getSymbolString(symbol);
        }
        String title = null;
        if (renamedTitle != null) {
            title = renamedTitle + " - " + symbol + ": " + companyName + getBasicTitle();
        } else {
            title = MM_TITLE + " - " + symbol + ": " + companyName + getBasicTitle();
        }

        // The marker label exists only on legacy toolbars outside OC frames; without it the test
        // flag does not change the title.
        if (ssxTestIndicator != null) {
            if (ssxTest) {
                if (renamedTitle != null) {
                    title = renamedTitle;
                } else {
                    title = MM_TITLE + " " + OrderEntryStrings.SSX_TEST_TITLEBAR_STRING + " - " + symbol + ": " + companyName + getBasicTitle();
                }
                ssxTestIndicator.setText(" " + OrderEntryStrings.SSX_TEST_FIELD_STRING + " ");
                ssxTestIndicator.invalidate();
            } else {
                ssxTestIndicator.setText(EMPTY_STRING);
                ssxTestIndicator.invalidate();
            }
            if (toolBar != null) {
                toolBar.validate();
                toolBar.repaint();
            }
        }
        return title;
    }

    /**
     * The 0x400 bit adds the open-book text and the 0x1000 bit appends the disclaimer; non-empty
     * text gets a " - " prefix, so with neither bit the result is empty.
     */
    public String getBasicTitle() {
        String returnString = EMPTY_STRING;
        if (mmView != null) {
            MMViewOptions viewOptions = mmView.getViewOptions();

            int mask = viewOptions.getSubTypeMask();

            if ((mask & 0x400) != 0) {
                returnString = NYSE_OPEN_BOOK_STRING;
            }
            if ((mask & 0x1000) != 0) {
                returnString += NYLQ_DISCLAIMER;
            }
        }
        if (!Util.isEmpty(returnString)) {
            returnString = " - " + returnString;
        }
        return returnString;
    }

    /**
     * Refreshes the marker label, sets the frame title only for an MMFrame, then notifies the
     * title listener.
     */
    @Override
    public void updateTitle() {
        if (ssxTestIndicator != null) {
            boolean ssxTest = false;
            SymbolData sd = getCurrentSymbolData();
            if (sd != null) {
                ssxTest = SymbolDataUtil.isSSXRestrictionTestInEffect(sd);
            }
            if (ssxTest) {
                ssxTestIndicator.setText(" " + OrderEntryStrings.SSX_TEST_FIELD_STRING + " ");
                ssxTestIndicator.invalidate();
            } else {
                ssxTestIndicator.setText(EMPTY_STRING);
                ssxTestIndicator.invalidate();
            }
            if (toolBar != null) {
                toolBar.validate();
                toolBar.repaint();
            }
        }
        if (parentFrame instanceof MMFrame) {
            parentFrame.setTitle(getTitle());
        }
        if (titleListener != null) {
            titleListener.newTitle();
        }
    }

    @Override
    public void toggleToolBar(Object source) {
        toggleToolBar();
    }

    /**
     * Flips visibility, records the wanted state on the toolbar and the frame, and when hiding
     * moves focus off the toolbar: a docked view takes its best focus, any other passes focus to
     * the frame's root pane.
     */
    @Override
    public void toggleToolBar() {
        boolean showBar = !toolBar.isVisible();
        toolBar.setVisible(showBar);
        requestSymbolTextFocus();
        toolBar.setWantToolBarVisible(showBar);
        parentFrame.setToolBarVisible(showBar);
        if (!showBar) {
            if (ILFrame.isDocking(this)) {
                setBestFocus();
            } else {
                parentFrame.getRootPane().requestFocus();
            }
        }
    }

    @Override
    public boolean isToolBarVisible() {
        return (toolBar.isVisible());
    }

    /**
     * Does nothing while the toolbar is hidden.
     */
    @Override
    public void requestSymbolTextFocus() {
        if (toolBar.isVisible()) {
            if (symbolTextField != null) {
                symbolTextField.requestFocus();
            } else {
                toolBar.requestEditorTextFocus();
            }
        }
    }

    @Override
    public String getLayoutID() {
        return LAYOUT_ID;
    }

    @Override
    public MMViewOptions getViewOptions() {
        return mmView.getViewOptions();
    }

    @Override
    public void setFont(Font inFont) {
        mmView.setFont(inFont);
    }

    /**
     * The three show flags are snapshotted so a change in any of them forces a rebuild even when
     * the placement style stays the same. The options view is forced to placement 1, which is
     * written back to the options.
     */
    @Override
    public void setViewOptions(MMViewOptions viewOptions) {
        boolean prevShowTicker = showTicker;
        boolean prevShowSpinners = showSpinners;
        boolean prevShowLevelII = showLevelII;
        mmView.setViewOptions(viewOptions);
        ticker.setViewOptions(viewOptions);
        showSpinners = initShowSpinners(viewOptions);
        showTicker = initShowTicker(viewOptions);
        showLevelII = initShowLevelII(viewOptions);
        boolean showChanged = (prevShowSpinners != showSpinners || prevShowTicker != showTicker || prevShowLevelII != showLevelII);
        actionButtonManager.doActionPanels(viewOptions);
        int placement = viewOptions.getActionPlacementStyle();
        if (!isFullView) {
            placement = 1;
            viewOptions.setActionPlacementStyle(1);
        }
        // Read before the rebuild replaces spinnerlockView, then reapplied to the new container,
        // so spinner lock listeners and lock state persist across layouts; spinnerlockView must
        // already exist, which init ensures by building a layout first.
        PropertyChangeListener[] listeners = spinnerlockView.getPropertyChangeListenersFromJLayer();
        boolean locked = spinnerlockView.isLocked();
        if (placement == 3) {
            if (actionLayoutStyle != 3 || showChanged) {
                doLayoutStyle3();
            }
        } else if (placement == 2) {
            if (actionLayoutStyle != 2 || showChanged) {
                doLayoutStyle2();
            }
        } else {
            if (actionLayoutStyle != 1 || showChanged) {
                doLayoutStyle1();
            }
        }

        spinnerlockView.addPropertyChangeListenersToJLayer(listeners);
        spinnerlockView.setLocked(locked);

        // Colors and fonts are applied after the rebuild, so they reach components placed in the
        // new panes.
        setCurrentColorSchemeQQ(viewOptions.getColorSchemeQQ());
        setCurrentColorSchemeTicker(viewOptions.getColorSchemeTicker());
        setFont(viewOptions.getViewFontMontage());
        qqView.setFont(viewOptions.getViewFontQQ());
        ticker.setFont(viewOptions.getViewFontTicker());
        setCenterViewButtonVisible(viewOptions.isAsianMontageMM());
        // The parent is revalidated because the view's content and preferred size may have
        // changed.
        Container parent = getParent();
        if (parent != null) {
            parent.invalidate();
            parent.validate();
        }
    }

    @Override
    public QQView getQqView() {
        return qqView;
    }

    /**
     * Prints the master montage table in landscape, titled with the print title followed by the
     * symbol.
     */
    @Override
    public void print(boolean showPreview) {
        JTable table = mmView.getTable();
        String symbolString = EMPTY_STRING;
        if (mmView.getSymbolData() != null) {
            symbolString = mmView.getSymbolData().getRentazoSymbol();
        }

        PDFPrint.instance().printTable(table, MM_PRINT_TITLE + symbolString, PDFPrint.ORIENTATION.LANDSCAPE, true);
    }

    /**
     * Menu items: options, field selection for the quote grid, the view menu, print, and help only
     * for users with the feature checked. The listener is attached through the overridden
     * addMouseListener, so it reaches the child components.
     */
    private void setupPopupMenu() {
        popupMenu = new NPopupMenu();
        popupMenu.setFont(menuFont);
        final JMenuItem optionsMI = new JMenuItem(OPTIONS_MENU_ITEM);
        popupMenu.add(optionsMI);
        optionsMI.setFont(menuFont);
        optionsMI.setActionCommand("preferences");
        MMOptionAction optionAction = new MMOptionAction();
        optionAction.setMMParentView(this);
        optionsMI.addActionListener(optionAction);
        final JMenuItem selectFieldsMI = new JMenuItem("Select Fields...");
        popupMenu.add(selectFieldsMI);
        selectFieldsMI.addActionListener(qqView.getSelectFieldsListener());
        selectFieldsMI.setFont(menuFont);

        viewMenu = new ViewMenu(this);
        popupMenu.add(viewMenu);
        final JMenuItem printMI = new JMenuItem(PRINT_MENU_ITEM);
        printMI.setFont(menuFont);
        PrintAction printAction = new PrintAction();
        printAction.setPrintable(this);
        printMI.addActionListener(printAction);
        popupMenu.add(printMI);
        if (UserData.getMasterUser().isFeatureEnabled(58)) {
            popupMenu.add(new JSeparator());
            final JMenuItem helpMI = new JMenuItem(MMParentView.HELP_MENU_ITEM);
            helpMI.setFont(menuFont);
            HelpAction helpAction = new HelpAction();
            helpAction.setSource(this);
            helpMI.addActionListener(helpAction);
            popupMenu.add(helpMI);
        }
        menuListener = new PopupMenuListener();
        addMouseListener(menuListener);
    }

    /**
     * Replaces the popup listener on the child components with ml.
     */
    public void setMouseListener(MouseListener ml) {
        removeMouseListener(menuListener);
        addMouseListener(ml);
    }

    /**
     * Removes ml from the children rather than from this panel, and also unregisters this view
     * from the table model's selected-order events.
     */
    @Override
    public void removeMouseListener(MouseListener ml) {
        mmView.removeMouseListener(ml);
        mmView.getTableModel().removeNewSelectedOrderListener(this);
        ticker.removeMouseListener(ml);
        qqView.removeMouseListener(ml);
        toolBar.removeMouseListener(ml);
    }

    /**
     * Attaches ml to the montage view, ticker, quote grid and toolbar, and registers this view for
     * the table model's selected-order events, so each add or remove call also adds or removes
     * that registration.
     */
    @Override
    public void addMouseListener(MouseListener ml) {
        mmView.addMouseListener(ml);
        mmView.getTableModel().addNewSelectedOrderListener(this);
        ticker.addMouseListener(ml);
        qqView.setMouseListener(ml);
        toolBar.addMouseListener(ml);
    }

    public void setSymbolTextField(SymbolTextField symbolTextField) {
        mmView.setSymbolTextField(symbolTextField);
    }

    /**
     * Width comes from the montage view alone, while the heights of the quote grid and montage are
     * added. Example: quote 100 high, montage 300 high and 500 wide give 500 x 400.
     */
    @Override
    public Dimension getMinimumSize() {
        Dimension qqDim = qqView.getMinimumSize();
        Dimension mmDim = mmView.getMinimumSize();
        double width = mmDim.getWidth();
        double height = qqDim.getHeight() + mmDim.getHeight();
        return new Dimension((int) width, (int) height);
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension qqDim = qqView.getPreferredSize();
        Dimension mmDim = mmView.getPreferredSize();
        double width = mmDim.getWidth();
        double height = qqDim.getHeight() + mmDim.getHeight();
        return new Dimension((int) width, (int) height);
    }

    /**
     * Handles click trading on mouse press and the popup menu on the popup trigger, which some
     * platforms send with the press and others with the release.
     */
    private class PopupMenuListener extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent me) {
            // Runs the release handling first, so a popup trigger that arrives with the press
            // still opens the menu.
            mouseReleased(me);
            // Whether the clicked row carries an order, and whether it is a market order, is read
            // from the clicked cell of a montage table.
            boolean rowIsOrder = false;
            boolean rowMktOrder = false;
            OrderEntryDefaults defaultsClone = OESettingsData.getClonedDefaults();
            MMViewOptions viewOptions = mmView.getViewOptions();
            MMGroupCriteria groupCriterea = viewOptions.getGroupCriterea();
            Object source = me.getSource();
            if (source instanceof MMTable) {
                MMTable mmTable = (MMTable) source;
                rowIsOrder = isRowAnOrder(mmTable, me, defaultsClone);
                rowMktOrder = isRowMktOrder(mmTable, me, defaultsClone);
            }
            // With grouping types 1, 2 or 3 and collapsed orders, click trading is skipped on
            // market-order rows, and on order rows when the attached ticket enables change-order
            // and the feature is supported; in every other case any order row skips it.
            if (groupCriterea.getGroupingType() == 1 || groupCriterea.getGroupingType() == 2 || groupCriterea.getGroupingType() == 3) {
                if (groupCriterea.getCollapseOrders()) {
                    boolean changeOrderEnabled = false;
                    if (parentFrame instanceof OEMMParentFrame) {
                        OEView currentView = ((OEMMParentFrame) parentFrame).getMasterView().getCurrentView();
                        if (currentView instanceof OrderEntryView) {
                            OrderEntryDefaults defaults = currentView.getDefaults();
                            changeOrderEnabled = defaults.getBooleanProperty(null, "oe.key.changeOrder.enabled", false);
                        }
                    }
                    boolean doChangeOrderCycle = rowIsOrder && changeOrderEnabled && OEView.isChangeOrderFeatureSupported();
                    if (rowMktOrder || doChangeOrderCycle) {
                        return;
                    }
                } else if (rowIsOrder) {
                    return;
                }
            } else if (rowIsOrder) {
                return;
            }
            ILFrame frame = getParentILFrame();
            String[] priceSize = null;
            SymbolData symbolData = getCurrentSymbolData();
            int level = 1;
            int clickCount = me.getClickCount();
            ClickTradingDefaults wrapper = new ClickTradingDefaults(defaultsClone);
            wrapper.setLevelI();
            wrapper.setProductType(symbolData);
            wrapper.setLeftRightClick(me);

            // The event must be a click-trading event whose click count matches an enabled mode.
            // Example: with only single-click enabled, the second press of a double-click has
            // count 2 and does not qualify.
            boolean isClickMouseEvent = ClickTradingUtil.isClickTradingMouseEvent(me) && ((clickCount == 1 && ClickTradingUtil.isSingleClickEnabled(defaultsClone)) || (clickCount == 2 && ClickTradingUtil.isDoubleClickEnabled(defaultsClone)));
            // OC frames act only on montage-table cells; an attached ticket updates the option
            // ticket of the OC view holding the table, otherwise a Level II trade is sent
            // directly.
            if (frame instanceof OCFrame) {
                if (source instanceof MMTable) {
                    MMTable mmTable = (MMTable) source;
                    boolean clickTradingEnabledForColumn = false;
                    int selectedColumn = mmTable.columnAtPoint(me.getPoint());
                    int selectedRow = mmTable.rowAtPoint(me.getPoint());
                    String columnName = null;
                    if (selectedColumn != -1 && selectedRow != -1) {
                        columnName = getSelectedColumnName(mmTable, me.getPoint());
                        if (ClickTradingUtil.isClickTradingEnabled(defaultsClone)) {
                            clickTradingEnabledForColumn = ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(columnName, symbolData);
                        }
                    }
                    if (clickTradingEnabledForColumn && isClickMouseEvent) {
                        columnName = ClickTradingUtil.getClickTradingColumnIfPriceColumn(parentFrame, me, columnName);
                        priceSize = getLevelIIPriceSize(mmTable, getCurrentSymbolData(), defaultsClone, me);
                        // A null price and size, meaning an empty cell, stops the click.
                        if (priceSize == null) {
                            return;
                        }
                        level = 2;
                        wrapper.setLevelII();
                        boolean useAttachedTicket = wrapper.isUseAttachedTicket();
                        if (!useAttachedTicket) {
                            // Price and size strings are parsed as doubles and the size is
                            // truncated to a long, so "300.0" becomes 300.
                            ClickTradingUtil.performClickTradeLevelII(new ClickTradingData(parentFrame, me, getCurrentSymbolData(), defaultsClone, columnName, Double.valueOf(priceSize[0]).doubleValue(), Double.valueOf(priceSize[1]).longValue()));
                        } else {
                            String viewType = wrapper.getTicketType();
                            OCView ocView = mmView.getOCView(mmTable);
                            if (ocView != null && viewType != null) {
                                String customTicketKey = wrapper.getCustomTicketKey();
                                int side = wrapper.getSideForColumn(columnName);
                                boolean openPaused = wrapper.isOpenPaused();
                                boolean alsoLoad = wrapper.isAlsoLoadSizeForColumn(columnName);
                                boolean cursorOverBuySell = wrapper.isCursorOverBuySell();
                                ocView.updateOptionTicketFromClickTrading(defaultsClone, mmView.getSymbolData(), columnName, viewType, side, alsoLoad, priceSize[0], priceSize[1], customTicketKey, openPaused, cursorOverBuySell, 2);
                            }
                        }
                    }
                }
            } else {
                // Other frames: montage-table cells trade at Level II, and quote-grid cells at
                // Level I, identified by the label text of the cell's name component.
                boolean clickTradingEnabledForColumn = false;
                boolean useAttachedTicket = false;
                String columnName = null;

                if (ClickTradingUtil.isClickTradingEnabled(defaultsClone)) {
                    if (isClickMouseEvent) {
                        Point point = me.getPoint();
                        if (source instanceof MMTable) {
                            MMTable mmTable = (MMTable) source;
                            columnName = getSelectedColumnName(mmTable, point);
                            clickTradingEnabledForColumn = ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(columnName, symbolData);
                            if (clickTradingEnabledForColumn) {
                                // In an MMFrame only an MMViewModel table yields a price;
                                // useAttachedTicket stays false there, so the trade is sent
                                // directly.
                                if (frame instanceof MMFrame) {
                                    if (mmTable.getModel() instanceof MMViewModel) {
                                        priceSize = getLevelIIPriceSize(mmTable, getCurrentSymbolData(), defaultsClone, me);
                                        if (priceSize == null) {
                                            return;
                                        }
                                        level = 2;
                                        wrapper.setLevelII();
                                    }
                                } else if (frame instanceof OEMMParentFrame) {
                                    level = 2;
                                    wrapper.setLevelII();
                                    priceSize = getLevelIIPriceSize(mmTable, getCurrentSymbolData(), defaultsClone, me);
                                    if (priceSize == null) {
                                        return;
                                    }
                                    if (me.getButton() == MouseEvent.BUTTON1) {
                                        if (MultiLegSpreadMgr.isMultiLegSpread(symbolData)) {
                                            ClickTradingData data = MLSClickTrading.clickTradeBuilder()
                                                    .addParentFrame(parentFrame)
                                                    .addMouseEvent(me)
                                                    .addSymbolData(getCurrentSymbolData())
                                                    .addOEDefaults(defaultsClone)
                                                    .addColumnName(columnName).addPrice(priceSize != null && priceSize.length > 0 ? MLSClickTrading.tryParseMLSPrice(priceSize[0]) : null).build();
                                            ClickTradingUtil.performClickTradeLevelII(data);
                                            return;
                                        }
                                        useAttachedTicket = wrapper.isUseAttachedTicket();
                                    } else if (me.getButton() == MouseEvent.BUTTON3) {
                                        if (MultiLegSpreadMgr.isMultiLegSpread(symbolData)) {
                                            ClickTradingData data = MLSClickTrading.clickTradeBuilder()
                                                    .addParentFrame(parentFrame)
                                                    .addMouseEvent(me)
                                                    .addSymbolData(getCurrentSymbolData())
                                                    .addOEDefaults(defaultsClone)
                                                    .addColumnName(columnName).addPrice(priceSize != null && priceSize.length > 0 ? MLSClickTrading.tryParseMLSPrice(priceSize[0]) : null).build();
                                            ClickTradingUtil.performClickTradeLevelII(data);
                                            return;
                                        }
                                        useAttachedTicket = wrapper.isUseAttachedTicket();
                                    }
                                }

                            }
                        } else if (source instanceof NGridTableBody) {
                            NGridTableComponent nGridTableComponent = qqView.getGridTableBody().findComponent(point);
                            if (nGridTableComponent != null) {
                                JComponent nameComp = nGridTableComponent.getNameComponent();
                                if (nameComp instanceof JLabel) {
                                    columnName = ((JLabel) nameComp).getText();
                                    clickTradingEnabledForColumn = ClickTradingLevelIUtil.isColumnEnabledForClickTrading(columnName);
                                    level = 1;
                                    wrapper.setLevelI();
                                }
                            }
                        }
                    }
                }

                // An attached ticket in an order-entry frame is updated with the current ticket's
                // defaults through the OEMMView above the quote grid, and nothing is sent if none
                // is found; otherwise the trade goes out directly at level 1 or 2.
                if (clickTradingEnabledForColumn && isClickMouseEvent) {
                    if (frame instanceof OEMMParentFrame && useAttachedTicket) {
                        OEMMView oeMMView = getOEMMView(qqView);
                        if (oeMMView != null && symbolData != null) {
                            OEView currentView = ((OEMMParentFrame) parentFrame).getMasterView().getCurrentView();
                            if (currentView != null) {
                                defaultsClone = currentView.getDefaults();
                            }
                            if (level == 1) {
                                oeMMView.updateTicketFromClickTrading(me, symbolData, defaultsClone, columnName);
                            } else {
                                oeMMView.updateTicketFromClickTradingLevelII(me, symbolData, defaultsClone, columnName, Double.valueOf(priceSize[0]), Double.valueOf(priceSize[1]).longValue());
                            }
                        }
                    } else {
                        // The flag marks a click trade in progress for 300 ms. The reset runs on
                        // the event thread through a one-shot Swing timer.
                        setLaunchedClickTrading(true);
                        if (level == 2) {
                            ClickTradingUtil.performClickTradeLevelII(new ClickTradingData(parentFrame, me, getCurrentSymbolData(), defaultsClone, columnName, Double.valueOf(priceSize[0]).doubleValue(), Double.valueOf(priceSize[1]).longValue()));
                        } else {
                            ClickTradingUtil.performClickTrade(new ClickTradingData(parentFrame, me, getCurrentSymbolData(), defaultsClone, columnName));
                        }
                        // Reset the click-trading flag after a short delay
                        javax.swing.Timer resetTimer = new javax.swing.Timer(300, e -> setLaunchedClickTrading(false));
                        resetTimer.setRepeats(false);
                        resetTimer.start();
                    }
                }
            }
        }

        /**
         * Only quote-grid sources can open the popup here, and only when the clicked cell is not
         * click-trade enabled and the event is the platform's popup trigger; holding Alt bypasses
         * click-trading detection so the menu can open over such a cell.
         */
        @Override
        public void mouseReleased(MouseEvent me) {
            Object source = me.getSource();
            boolean clickTradingEnabledForColumn = false;
            boolean rowIsOrder = false;
            SymbolData symbolData = getCurrentSymbolData();
            ILFrame frame = getParentILFrame();
            OrderEntryDefaults defaultsClone = OESettingsData.getClonedDefaults();
            if (source instanceof MMTable) {
                MMTable mmTable = (MMTable) source;
                rowIsOrder = isRowAnOrder(mmTable, me, defaultsClone);
            }
            if (!rowIsOrder) {
                if (frame instanceof OCFrame) {
                    if (source instanceof MMTable) {
                        MMTable mmTable = (MMTable) source;
                        int selectedColumn = mmTable.columnAtPoint(me.getPoint());
                        int selectedRow = mmTable.rowAtPoint(me.getPoint());
                        String columnName = null;
                        if (selectedColumn != -1 && selectedRow != -1) {
                            columnName = getSelectedColumnName(mmTable, me.getPoint());
                            if (ClickTradingUtil.isClickTradingEnabled(defaultsClone) && !me.isAltDown()) {
                                clickTradingEnabledForColumn = ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(columnName, symbolData);
                            }
                        }
                    }
                } else {
                    String columnName = null;

                    if (ClickTradingUtil.isClickTradingEnabled(defaultsClone)) {
                        if (!me.isAltDown()) {
                            Point point = me.getPoint();
                            if (source instanceof MMTable) {
                                MMTable mmTable = (MMTable) source;
                                columnName = getSelectedColumnName(mmTable, point);
                                clickTradingEnabledForColumn = ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(columnName, symbolData);
                            } else if (source instanceof NGridTableBody) {
                                NGridTableComponent nGridTableComponent = qqView.getGridTableBody().findComponent(point);
                                if (nGridTableComponent != null) {
                                    JComponent nameComp = nGridTableComponent.getNameComponent();
                                    if (nameComp instanceof JLabel) {
                                        columnName = ((JLabel) nameComp).getText();
                                        clickTradingEnabledForColumn = ClickTradingLevelIUtil.isColumnEnabledForClickTrading(columnName);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (source instanceof NGridTableBody && !clickTradingEnabledForColumn) {
                showPopup(me);
            }
        }

        private void showPopup(MouseEvent me) {
            if (me.isPopupTrigger()) {
                if (popupMenu != null) {
                    popupMenu.show(me.getComponent(), me.getX(), me.getY());
                }
            }
        }
    }

    /**
     * The column index is converted to the model index, since users can reorder columns. Columns
     * with the listed bid or ask IDs share the generic other-bid or other-ask name so their
     * click-trading settings are looked up as one group; other columns use their header name, and
     * a click outside any column returns null.
     */
    private String getSelectedColumnName(MMTable mmTable, Point point) {
        String columnName = null;
        int columnIndex = mmTable.columnAtPoint(point);
        if (columnIndex != -1) {
            int columnID = ((MMViewModel) mmTable.getModel()).getColumnID(mmTable.convertColumnIndexToModel(columnIndex));
            if (columnID != -1) {
                if (columnID == 1000 || columnID == 1030 || columnID == 1040 || columnID == 1060 || columnID == 1070 || columnID == 1160) {
                    columnName = ClickTradingPrefsView.OTHER_BID_STR;
                } else if (columnID == 3000 || columnID == 3030 || columnID == 3040 || columnID == 3060 || columnID == 3070 || columnID == 3160) {
                    columnName = ClickTradingPrefsView.OTHER_ASK_STR;
                } else {
                    columnName = mmTable.getColumnName(mmTable.columnAtPoint(point));
                }
            } else {
                columnName = mmTable.getColumnName(mmTable.columnAtPoint(point));
            }
        }
        return columnName;
    }

    /**
     * Dispatches on the action command, which must equal one of the menu labels; the source is
     * cast to a check-box item, whose state is passed on.
     */
    private class MMMenuListener implements ActionListener {
        public MMMenuListener() {
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();
            JCheckBoxMenuItem checkboxMI = (JCheckBoxMenuItem) e.getSource();
            if (cmd.equals(SHOWQQ_MI) == true) {
                showQuickQuote(checkboxMI.getState());
            } else if (cmd.equals(SHOWTICKER_MI) == true) {
                showQuickTicker(checkboxMI.getState());
            } else if (cmd.equals(SHOWMM_MI) == true) {
                showQuickMarketMaker(checkboxMI.getState());
            }
        }
    }

    @Override
    public MMView getMmView() {
        return mmView;
    }

    @Override
    public MMSpinnerKeysView getMmSpinnerKeys() {
        return mmView.getMmSpinnerKeys();
    }

    public void reSubscribeHiddenOrders(boolean bShowHidden) {
        mmView.reSubscribeHiddenOrders(bShowHidden);
    }

    @Override
    public void visibleNotify() {
        mmView.visibleNotify();
    }

    /**
     * Ignored after a full cleanup. Acts only on the property-button path: it commits the legacy
     * field if present, else re-sets the active button through the model.
     */
    @Override
    public void commitSymbol() {
        if (viewHasStopped) {
            return;
        }
        if (viewPropertyModel != null) {
            if (symbolTextField != null) {
                symbolTextField.doSymbolAction();
            } else {
                viewPropertyModel.setButton(viewPropertyModel.getActiveButton(), true);
            }
        }
    }

    /**
     * Called when the symbol editor or property model reports a committed symbol; setSymbol queues
     * the change on the event thread.
     */
    @Override
    public void symbolChanged(String newSubscribeSymbol) {
        setSymbol(newSubscribeSymbol);
        updateTitle();
    }

    /**
     * Synchronized accessors for fields that are set during construction.
     */
    public synchronized LinkButton getLinkButton() {
        return linkButton;
    }

    @Override
    public synchronized SymbolTextField getSymbolTextField() {
        return symbolTextField;
    }

    @Override
    public void targetChanged(NTarget newTarget) {
    }

    /**
     * Walks the parent chain from comp to the nearest OEMMView; null when comp is not a Component
     * or no ancestor matches.
     */
    public OEMMView getOEMMView(Object comp) {
        if (comp instanceof Component) {
            Component c = (Component) comp;

            while (c != null) {
                if (c instanceof OEMMView) {
                    return (OEMMView) c;
                }
                c = c.getParent();
            }
        }
        return null;
    }

    /**
     * Example for the offset case: a table with 5 columns clicked in its column 2 is looked up at
     * model column 7. A click outside any cell, or on a cell without an entry, returns false.
     */
    private boolean isRowAnOrder(final JTable mmTable, final MouseEvent mouseEvent, final OrderEntryDefaults oeDefaults) {
        boolean isOrder = false;
        TableModel tableModel = mmTable.getModel();
        if (tableModel instanceof MMViewModel) {
            MMViewModel mmViewModel = (MMViewModel) tableModel;
            Point point = mouseEvent.getPoint();
            int selectedRow = mmTable.rowAtPoint(point);
            int selectedColumn = mmTable.columnAtPoint(point);
            MMViewEntry entry = null;
            JTable clickedTable = mmView.getTable();

            // if we found a column and a row on the table successfully
            if (selectedRow != -1 && selectedColumn != -1) {
                // the master table handling is different from the other 2
                if (clickedTable == mmTable) {
                    entry = mmViewModel.getViewEntryAt(selectedRow, selectedColumn);
                } else {
                    // if a location is from the Bid table, we want to start looking at the
                    // column after the last column in the ask table
                    entry = mmViewModel.getViewEntryAt(selectedRow, selectedColumn + mmTable.getColumnCount());
                }
                if (entry == null) {
                    return isOrder;
                }
                isOrder = entry.isIncludesOrder();
            }
        }
        return isOrder;
    }

    /**
     * True only when the clicked cell's entry carries an order entry that is a market order; cell
     * lookup and column offset follow isRowAnOrder.
     */
    private boolean isRowMktOrder(final JTable mmTable, final MouseEvent mouseEvent, final OrderEntryDefaults oeDefaults) {
        boolean isMktOrder = false;
        TableModel tableModel = mmTable.getModel();
        if (tableModel instanceof MMViewModel) {
            MMViewModel mmViewModel = (MMViewModel) tableModel;
            Point point = mouseEvent.getPoint();
            int selectedRow = mmTable.rowAtPoint(point);
            int selectedColumn = mmTable.columnAtPoint(point);
            MMViewEntry entry = null;
            JTable clickedTable = mmView.getTable();

            // if we found a column and a row on the table successfully
            if (selectedRow != -1 && selectedColumn != -1) {
                // the master table handling is different from the other 2
                if (clickedTable == mmTable) {
                    entry = mmViewModel.getViewEntryAt(selectedRow, selectedColumn);
                } else {
                    // if a location is from the Bid table, we want to start looking at the
                    // column after the last column in the ask table
                    entry = mmViewModel.getViewEntryAt(selectedRow, selectedColumn + mmTable.getColumnCount());
                }
                if (entry != null && entry.getOrderEntry() != null) {
                    isMktOrder = entry.getOrderEntry().isMarketOrder();
                }
            }
        }
        return isMktOrder;
    }

    /**
     * Returns {price, size} for the clicked Level II cell, or null when either is empty. Price
     * cells give their own value; size and other-bid or other-ask cells take the price from the
     * row's price column, or from column 2500 in the Asian montage. Unrecognized columns return
     * {"-1", "-1"}.
     */
    private String[] getLevelIIPriceSize(final JTable mmTable, final SymbolData symbolData, final OrderEntryDefaults defaults, final MouseEvent mouseEvent) {
        String price = "-1";
        String size = "-1";
        TableModel tableModel = mmTable.getModel();
        if (tableModel instanceof MMViewModel) {
            MMViewModel mmViewModel = (MMViewModel) tableModel;
            Point point = mouseEvent.getPoint();
            MMViewOptions viewOptions = mmView.getViewOptions();
            int selectedColumn = mmTable.columnAtPoint(point);
            int selectedRow = mmTable.rowAtPoint(point);
            if (selectedColumn != -1 && selectedRow != -1) {
                int columnID = mmViewModel.getColumnID(mmTable.convertColumnIndexToModel(selectedColumn));
                if (viewOptions.isDualScrollBars() && mmView.getTable() != mmTable) {
                    columnID = mmViewModel.getColumnID(mmTable.convertColumnIndexToModel(selectedColumn));
                }
                if (columnID == 1010) {
                    price = (String) mmTable.getValueAt(selectedRow, selectedColumn);
                    price = formatPrice(price);
                    size = getLevelIISize(mmTable, symbolData, defaults, mouseEvent, ClickTradingPrefsView.BID_STR, selectedRow, selectedColumn, viewOptions);
                    // bid size column selected: the price comes from the bid column
                } else if (columnID == 1020) {
                    size = getLevelIISize(mmTable, symbolData, defaults, mouseEvent, ClickTradingPrefsView.BSIZE_STR, selectedRow, selectedColumn, viewOptions);
                    if (viewOptions.isAsianMontageMM()) {
                        int column = mmViewModel.getColumnIndexFromID(2500);
                        if (column != -1) {
                            price = (String) mmTable.getValueAt(selectedRow, column);
                            price = formatPrice(price);
                        }
                    } else {

                        int column = mmViewModel.getColumnIndexFromID(1010);
                        if (column != -1) {
                            price = (String) mmTable.getValueAt(selectedRow, column);
                            price = formatPrice(price);
                        }
                    }
                } else if (columnID == 1000 || columnID == 1030 || columnID == 1040 || columnID == 1060 || columnID == 1070 || columnID == 1160) {
                    if (viewOptions.isAsianMontageMM()) {
                        int column = mmViewModel.getColumnIndexFromID(2500);
                        if (column != -1) {
                            price = (String) mmTable.getValueAt(selectedRow, column);
                            price = formatPrice(price);
                        }
                    } else {
                        int column = mmViewModel.getColumnIndexFromID(1010);
                        if (column != -1) {
                            price = (String) mmTable.getValueAt(selectedRow, column);
                            price = formatPrice(price);
                        }
                    }
                    size = getLevelIISize(mmTable, symbolData, defaults, mouseEvent, ClickTradingPrefsView.OTHER_BID_STR, selectedRow, selectedColumn, viewOptions);
                } else if (columnID == 3010) {
                    price = (String) mmTable.getValueAt(selectedRow, selectedColumn);
                    price = formatPrice(price);
                    size = getLevelIISize(mmTable, symbolData, defaults, mouseEvent, ClickTradingPrefsView.ASK_STR, selectedRow, selectedColumn, viewOptions);
                } else if (columnID == 3020) {
                    size = getLevelIISize(mmTable, symbolData, defaults, mouseEvent, ClickTradingPrefsView.ASIZE_STR, selectedRow, selectedColumn, viewOptions);
                    if (viewOptions.isAsianMontageMM()) {
                        int column = mmViewModel.getColumnIndexFromID(2500);
                        if (column != -1) {
                            price = (String) mmTable.getValueAt(selectedRow, column);
                            price = formatPrice(price);
                        }
                    } else {
                        int column = mmViewModel.getColumnIndexFromID(3010);
                        if (column != -1) {
                            price = (String) mmTable.getValueAt(selectedRow, column);
                            price = formatPrice(price);
                        }
                    }
                } else if (columnID == 3000 || columnID == 3030 || columnID == 3040 || columnID == 3060 || columnID == 3070 || columnID == 3160) {
                    if (viewOptions.isAsianMontageMM()) {
                        int column = mmViewModel.getColumnIndexFromID(2500);
                        if (column != -1) {
                            price = (String) mmTable.getValueAt(selectedRow, column);
                            price = formatPrice(price);
                        }
                    } else {
                        int column = mmViewModel.getColumnIndexFromID(3010);
                        if (column != -1) {
                            price = (String) mmTable.getValueAt(selectedRow, column);
                            price = formatPrice(price);
                        }
                    }
                    size = getLevelIISize(mmTable, symbolData, defaults, mouseEvent, ClickTradingPrefsView.OTHER_ASK_STR, selectedRow, selectedColumn, viewOptions);
                } else if (columnID == 2500) {
                    int column = mmViewModel.getColumnIndexFromID(2500);
                    if (column != -1) {
                        price = (String) mmTable.getValueAt(selectedRow, column);
                        price = formatPrice(price);
                    }
                    if (((MMViewModel) tableModel).isAskColumn(selectedRow, columnID)) {
                        size = getLevelIISize(mmTable, symbolData, defaults, mouseEvent, ClickTradingPrefsView.ASK_STR, selectedRow, column, viewOptions);
                    } else {
                        size = getLevelIISize(mmTable, symbolData, defaults, mouseEvent, ClickTradingPrefsView.BID_STR, selectedRow, column, viewOptions);
                    }
                } else if (columnID == 1110) {
                    price = (String) mmTable.getValueAt(selectedRow, selectedColumn);
                    price = formatPrice(price);
                    size = getLevelIISize(mmTable, symbolData, defaults, mouseEvent, ClickTradingPrefsView.BID_CQ_STR, selectedRow, selectedColumn, viewOptions);
                } else if (columnID == 1130) {
                    price = (String) mmTable.getValueAt(selectedRow, selectedColumn);
                    price = formatPrice(price);
                    size = getLevelIISize(mmTable, symbolData, defaults, mouseEvent, ClickTradingPrefsView.BID_IQ_STR, selectedRow, selectedColumn, viewOptions);
                } else if (columnID == 3110) {
                    price = (String) mmTable.getValueAt(selectedRow, selectedColumn);
                    price = formatPrice(price);
                    size = getLevelIISize(mmTable, symbolData, defaults, mouseEvent, ClickTradingPrefsView.ASK_CQ_STR, selectedRow, selectedColumn, viewOptions);
                } else if (columnID == 3130) {
                    price = (String) mmTable.getValueAt(selectedRow, selectedColumn);
                    price = formatPrice(price);
                    size = getLevelIISize(mmTable, symbolData, defaults, mouseEvent, ClickTradingPrefsView.ASK_IQ_STR, selectedRow, selectedColumn, viewOptions);
                } else if (columnID == 1120) {
                    price = (String) mmTable.getValueAt(selectedRow, selectedColumn);
                    price = formatPrice(price);
                    size = getLevelIISize(mmTable, symbolData, defaults, mouseEvent, ClickTradingPrefsView.BID_CQ_STR, selectedRow, selectedColumn, viewOptions);
                } else if (columnID == 1140) {
                    price = (String) mmTable.getValueAt(selectedRow, selectedColumn);
                    price = formatPrice(price);
                    size = getLevelIISize(mmTable, symbolData, defaults, mouseEvent, ClickTradingPrefsView.BID_IQ_STR, selectedRow, selectedColumn, viewOptions);
                } else if (columnID == 3120) {
                    price = (String) mmTable.getValueAt(selectedRow, selectedColumn);
                    price = formatPrice(price);
                    size = getLevelIISize(mmTable, symbolData, defaults, mouseEvent, ClickTradingPrefsView.ASK_CQ_STR, selectedRow, selectedColumn, viewOptions);
                } else if (columnID == 3140) {
                    price = (String) mmTable.getValueAt(selectedRow, selectedColumn);
                    price = formatPrice(price);
                    size = getLevelIISize(mmTable, symbolData, defaults, mouseEvent, ClickTradingPrefsView.ASK_IQ_STR, selectedRow, selectedColumn, viewOptions);
                }
            }
        }
        // Empty strings come from empty cells: formatPrice passes empty text through and
        // getLevelIISize returns "" for them.
        if (price.isEmpty() || size.isEmpty()) {
            return null;
        }

        // Commas left in a price that formatPrice could not parse are stripped, so "1,234.50"
        // becomes "1234.50".
        if (price.contains(",")) {
            price = price.replaceAll(",", "");
        }
        return new String[] { price, size };
    }

    /**
     * Parses the cell text with the symbol's server and display price bases and returns the parsed
     * number's text; null or empty input, or a parse failure, returns the input unchanged.
     */
    private String formatPrice(final String price) {
        String result = price;
        if (null == price || price.isEmpty()) {
            return result;
        } else {
            UniversalNumberFormat format = new UniversalNumberFormat(new StrictRoundDecimalFormat());
            format.setPriceBases(getServerPriceBase(), getDisplayPriceBase());
            try {
                Number parseNumber = format.parse(price);
                result = parseNumber.toString();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns the Level II size for the clicked cell.
     *
     * @param mmTable      JTable pointer to either the bid, ask, or center table.
     * @param symbolData   SymbolData for this symbol.
     * @param defaults     OrderEntryDefaults used for the click trading settings.
     * @param mouseEvent   MouseEvent of the click.
     * @param columnName   String which represents the clicked column.
     * @param selectedRow  int which represents the row location of the click.
     * @param selectedColumn int which represents the column location of the click.
     * @param viewOptions MMViewOptions.
     * @return String size to be returned to the calling method, empty if the cell is empty.
     */
    private String getLevelIISize(final JTable mmTable, final SymbolData symbolData, final OrderEntryDefaults defaults, final MouseEvent mouseEvent, final String columnName, final int selectedRow, final int selectedColumn, final MMViewOptions viewOptions) {
        // An empty cell or a single space gives "". Otherwise the result is -1 unless the
        // click-trading settings ask to load size for the column: then the row's size entry for
        // its side, or its total size when totals are wanted. The long is returned through Double,
        // so 300 becomes "300.0" and -1 becomes "-1.0".
        boolean alsoLoad = false;
        boolean useTotals = false;
        long sizeLong = -1;
        Object value = mmTable.getValueAt(selectedRow, selectedColumn);
        if (value != null && !value.toString().isEmpty() && !value.toString().equals(" ")) {
            ClickTradingDefaults wrapper = new ClickTradingDefaults(Level.II, defaults);
            wrapper.setProductType(symbolData);
            wrapper.setLeftRightClick(mouseEvent);
            alsoLoad = wrapper.isAlsoLoadSizeForColumn(columnName);
            useTotals = wrapper.isUseTotalsForColumn(columnName);
            if (alsoLoad && !useTotals) {
                if (ClickTradingColumns.isBidRelatedColumn(columnName)) {
                    MMViewEntry viewEntry = ((MMViewModel) mmTable.getModel()).getViewEntryAtColumnID(selectedRow, 1020);
                    sizeLong = viewEntry.getSize();
                } else if (ClickTradingColumns.isAskRelatedColumn(columnName)) {
                    MMViewEntry viewEntry = ((MMViewModel) mmTable.getModel()).getViewEntryAtColumnID(selectedRow, 3020);
                    sizeLong = viewEntry.getSize();
                }
            } else if (alsoLoad && useTotals) {
                // In the Asian montage the side comes from isAskColumn on the clicked column
                // rather than from the column name.
                if (viewOptions.isAsianMontageMM()) {
                    int columnID = ((MMViewModel) mmTable.getModel()).getColumnID(selectedColumn);
                    if (((MMViewModel) mmTable.getModel()).isAskColumn(selectedRow, columnID)) {
                        MMViewEntry viewEntry = ((MMViewModel) mmTable.getModel()).getViewEntryAtColumnID(selectedRow, 3040);
                        sizeLong = viewEntry.getTotalSize();
                    } else {
                        MMViewEntry viewEntry = ((MMViewModel) mmTable.getModel()).getViewEntryAtColumnID(selectedRow, 1040);
                        sizeLong = viewEntry.getTotalSize();
                    }
                } else {
                    if (ClickTradingColumns.isBidRelatedColumn(columnName)) {
                        MMViewEntry viewEntry = ((MMViewModel) mmTable.getModel()).getViewEntryAtColumnID(selectedRow, 1040);
                        sizeLong = viewEntry.getTotalSize();
                    } else if (ClickTradingColumns.isAskRelatedColumn(columnName)) {
                        MMViewEntry viewEntry = ((MMViewModel) mmTable.getModel()).getViewEntryAtColumnID(selectedRow, 3040);
                        sizeLong = viewEntry.getTotalSize();
                    }
                }
            }
            return Double.valueOf(sizeLong).toString();
        }
        return "";
    }

    /**
     * Runs when symbol data completes: re-enables the action panels, hands the data to a linked
     * symbol button, marks the initial symbol loaded while a layout is loading, then checks for
     * expired futures.
     */
    @Override
    public void symbolCompleteNow(SymbolData symbolData) {
        actionButtonManager.symbolUpdatedNow(symbolData);
        AbstractPropertyButton button = toolBar.getActiveButton();
        if (button instanceof LinkedSymbolPropertyButton) {
            ((LinkedSymbolPropertyButton) button).setSymbolData(symbolData);
        }
        if (mainFrame instanceof InitialSymbolLoaded) {
            if (ExpiredFuturesManager.getInstance().isLayoutLoading()) {
                ((InitialSymbolLoaded) mainFrame).setIntitalSymbolLoaded(true);
            }
        }
        checkExpiredFutires(symbolData);
    }

    /**
     * Hands the check the active linked button on the property path, else the legacy text field.
     */
    private void checkExpiredFutires(SymbolData symbolData) {
        if (ToolBar.usePropertyButtonToolBars() && getSymbolTextField() == null) {
            AbstractPropertyButton activeButton = toolBar.getActiveButton();
            if (activeButton instanceof LinkedSymbolPropertyButton) {
                AutoRollExpiredFuturesUtil.checkExpiredFutures(this, symbolData, (LinkedSymbolPropertyButton) activeButton);
            }
        } else {
            AutoRollExpiredFuturesUtil.checkExpiredFutures(this, symbolData, getSymbolTextField());
        }
    }

    /**
     * Property path: the linked button is given the symbol, cycled and committed; legacy path: the
     * text field receives it with its own flags.
     */
    @Override
    public void setNextSymbol(String symbol) {
        if (ToolBar.usePropertyButtonToolBars() && symbolTextField == null) {
            AbstractPropertyButton activeButton = toolBar.getActiveButton();
            if (activeButton instanceof LinkedSymbolPropertyButton) {
                LinkedSymbolPropertyButton linkedSymbolPropertyButton = ((LinkedSymbolPropertyButton) activeButton);
                linkedSymbolPropertyButton.setText(symbol);
                linkedSymbolPropertyButton.setValue("SymbolText", symbol);
                toolBar.cycleSelectedButton(linkedSymbolPropertyButton);
                viewPropertyModel.setButton(linkedSymbolPropertyButton, true);
            }
        } else {
            symbolTextField.setText(symbol, true, false, false);
        }
    }

    /** ***************************************
     *  ActionButton Inner Class
     ***************************************** */

    private class ActionButtonManager extends WindowAdapter {
        /**
         * Suffixes appended to the layout name to key each panel's saved state and the slicing
         * settings.
         */
        private static final String TOP_ACTION_LID = "TopA";
        private static final String BOTTOM_ACTION_LID = "BottomA";
        private static final String RIGHT_ACTION_LID = "RightA";
        private static final String LEFT_ACTION_LID = "LeftA";
        private static final String SHOW_ORDER_SLICING_CHOICES_LID = "ShowOrderSlicingChoices";
        private static final String CURRENT_ORDER_SLICING_CHOICE_LID = "CurrentOrderSlicingChoice";

        /**
         * First and last entries of the slicing choice list; choosing the setup entry opens the
         * definition dialog instead of selecting a slicing.
         */
        private final String NO_ORDERSLICING = theStringBundle.getString("MMV_NoOrderSlicing");
        private final String ORDERSLICING_SETUP = theStringBundle.getString("MMV_OrderSlicingSetup");

        /**
         * Created by createActionButtonPanels and not replaced afterwards; most methods below use
         * them without null checks, so that method must run before any other.
         */
        private ActionButtonListPanel leftActionPanel;
        private ActionButtonListPanel rightActionPanel;
        private ActionButtonListPanel topActionPanel;
        private ActionButtonListPanel bottomActionPanel;

        /**
         * Whether one visible panel shows the slicing combo, and the name of the chosen slicing;
         * the name resets to NO_ORDERSLICING when it is not in the list.
         */
        private boolean showOrderSlicingChoices = true;
        private String currentOrderSlicingChoice;
        /**
         * One listener shared by the slicing combos of all four panels.
         */
        private transient ActionListener orderSlicingChoiceListener = new OrderSlicingChoiceListener();

        /**
         * Keys match the BorderLayout sides used by the layout methods: 1 top, 2 left, 3 bottom, 4
         * right. Returns null when the user feature checked here is off.
         */
        private Map<Integer, ActionButtonListPanel> getActionButtonPanels() {
            Map<Integer, ActionButtonListPanel> map = null;
            if (UserData.getMasterUser().isFeatureEnabled(18)) {
                map = new HashMap<Integer, ActionButtonListPanel>();
                map.put(2, leftActionPanel);
                map.put(4, rightActionPanel);
                map.put(1, topActionPanel);
                map.put(3, bottomActionPanel);

            }
            return map;
        }

        /**
         * Panels are disposed only on a full stop.
         */
        public void cleanup(boolean stopThread) {
            if (stopThread) {
                if (leftActionPanel != null) {
                    leftActionPanel.cleanup();
                }
                if (rightActionPanel != null) {
                    rightActionPanel.cleanup();
                }
                if (topActionPanel != null) {
                    topActionPanel.cleanup();
                }
                if (bottomActionPanel != null) {
                    bottomActionPanel.cleanup();
                }
            }
        }

        /**
         * Either close event removes the registry listeners.
         */
        @Override
        public void windowClosed(WindowEvent event) {
            removeListeners();
        }

        @Override
        public void windowClosing(WindowEvent event) {
            removeListeners();
        }

        /**
         * The listeners were registered with this manager as their target, which is what removal
         * passes.
         */
        private void removeListeners() {
            EventRegistry.removeListener(ActionButtonListPanelChangedEvent.class.getSimpleName(), this);
            EventRegistry.removeListener(NeoPluginNamedListChangedEvent.class.getSimpleName(), this);
        }

        /**
         * Fills the slicing combos from the current list, then registers for panel-change and
         * list-change events.
         */
        public void setupListeners() {
            setOrderSlicingChoicesAndListeners(NeoPluginNamedListCollection.getCompleteOrderSlicingsList(UserData.getMasterUser()));
            EventRegistry.addListener(ActionButtonListPanelChangedEvent.class.getSimpleName(), new ActionButtonListPanelListener(this));
            EventRegistry.addListener(NeoPluginNamedListChangedEvent.class.getSimpleName(), new OrderSlicingNamedListChangeListener(this));
        }

        public void setSwappableChangeMode(boolean changeMode) {
            if (leftActionPanel != null) {
                leftActionPanel.setSwappableChangeMode(changeMode);
            }
            if (rightActionPanel != null) {
                rightActionPanel.setSwappableChangeMode(changeMode);
            }
            if (topActionPanel != null) {
                topActionPanel.setSwappableChangeMode(changeMode);
            }
            if (bottomActionPanel != null) {
                bottomActionPanel.setSwappableChangeMode(changeMode);
            }
        }

        public void setSwappableDestination(String destDisName) {
            if (leftActionPanel != null) {
                leftActionPanel.setSwappableDestination(destDisName);
            }
            if (rightActionPanel != null) {
                rightActionPanel.setSwappableDestination(destDisName);
            }
            if (topActionPanel != null) {
                topActionPanel.setSwappableDestination(destDisName);
            }
            if (bottomActionPanel != null) {
                bottomActionPanel.setSwappableDestination(destDisName);
            }
        }

        public void setSwappableAccount(String accountName) {
            if (leftActionPanel != null) {
                leftActionPanel.setSwappableAccount(accountName);
            }
            if (rightActionPanel != null) {
                rightActionPanel.setSwappableAccount(accountName);
            }
            if (topActionPanel != null) {
                topActionPanel.setSwappableAccount(accountName);
            }
            if (bottomActionPanel != null) {
                bottomActionPanel.setSwappableAccount(accountName);
            }
        }

        public void setSwappableSymbol(SymbolData symbolData) {
            if (leftActionPanel != null) {
                leftActionPanel.setSwappableSymbol(symbolData);
            }
            if (rightActionPanel != null) {
                rightActionPanel.setSwappableSymbol(symbolData);
            }
            if (topActionPanel != null) {
                topActionPanel.setSwappableSymbol(symbolData);
            }
            if (bottomActionPanel != null) {
                bottomActionPanel.setSwappableSymbol(symbolData);
            }
        }

        /**
         * Change mode is on when exactly one order is selected: order 0 in single mode, or exactly
         * one of sides 1 and 2 in dual-spinner mode. Example: dual mode with a buy order selected
         * and no sell order gives true; both selected gives false. The buttons are re-enabled on
         * the event thread.
         */
        public void enabledChangeButtons() {
            final boolean singleOrder = (mmView.getSelectedOrder(0) != null);
            final boolean buySideOrder = (mmView.getSelectedOrder(1) != null);
            final boolean sellSideOrder = (mmView.getSelectedOrder(2) != null);

            // only enable change mode if one order row is selected; in dual spinner mode only if a single side is selected
            final boolean montageChangeMode = (!mmView.isDualSpinnerViewMode() && singleOrder) || (mmView.isDualSpinnerViewMode() && buySideOrder && !sellSideOrder) || (mmView.isDualSpinnerViewMode() && !buySideOrder && sellSideOrder);
            setSwappableChangeMode(montageChangeMode);

            boolean changeMode = false;
            if (parentFrame instanceof OEMMParentFrame) {
                OEMMParentFrame oeMMParentFrame = (OEMMParentFrame) parentFrame;
                OEView oeView = oeMMParentFrame.getMasterView().getCurrentView();
                if (oeView instanceof OEViewStandardPlusChange) {
                    OEViewStandardPlusChange oeViewStandardPlusChange = (OEViewStandardPlusChange) oeView;
                    changeMode = oeViewStandardPlusChange.isChangeOrderMode();
                }
            }

            final boolean ticketChangeMode = changeMode;

            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    enableActionButtons(leftActionPanel);
                    enableActionButtons(rightActionPanel);
                    enableActionButtons(topActionPanel);
                    enableActionButtons(bottomActionPanel);
                }
            });

        }

        /**
         * All panels are disabled first and re-enabled only if the symbol data has symbol info or
         * is synthetic, so a null or incomplete symbol leaves them disabled.
         */
        private void updateActionsForSymbol(SymbolData symbolData) {
            disableActionButtons(leftActionPanel);
            disableActionButtons(rightActionPanel);
            disableActionButtons(topActionPanel);
            disableActionButtons(bottomActionPanel);

            if (symbolData != null && (symbolData.getTSymInfo() != null || symbolData.isSyntheticSymbol())) {

                final boolean singleOrder = (mmView.getSelectedOrder(0) != null);
                final boolean buySideOrder = (mmView.getSelectedOrder(1) != null);
                final boolean sellSideOrder = (mmView.getSelectedOrder(2) != null);

                // only enable change mode if one order row is selected; in dual spinner mode only if a single side is selected
                final boolean montageChangeMode = (!mmView.isDualSpinnerViewMode() && singleOrder) || (mmView.isDualSpinnerViewMode() && buySideOrder && !sellSideOrder) || (mmView.isDualSpinnerViewMode() && !buySideOrder && sellSideOrder);
                setSwappableChangeMode(montageChangeMode);

                boolean changeMode = false;
                if (parentFrame instanceof OEMMParentFrame) {
                    OEMMParentFrame oeMMParentFrame = (OEMMParentFrame) parentFrame;
                    OEView oeView = oeMMParentFrame.getMasterView().getCurrentView();
                    if (oeView instanceof OEViewStandardPlusChange) {
                        OEViewStandardPlusChange oeViewStandardPlusChange = (OEViewStandardPlusChange) oeView;
                        changeMode = oeViewStandardPlusChange.isChangeOrderMode();
                    }
                }

                final boolean ticketChangeMode = changeMode;

                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        enableActionButtons(leftActionPanel);
                        enableActionButtons(rightActionPanel);
                        enableActionButtons(topActionPanel);
                        enableActionButtons(bottomActionPanel);
                    }
                });
            }
        }

        private void enableActionButtons(ActionButtonListPanel buttonPanel) {
            if (buttonPanel != null) {
                buttonPanel.enableButtons();
            }
        }

        private void disableActionButtons(ActionButtonListPanel buttonPanel) {
            if (buttonPanel != null) {
                buttonPanel.disableButtons();
            }
        }

        /**
         * Left and right panels stack vertically, top and bottom horizontally. Each accepts
         * duplicate names and the property and order-action types; change-ticket actions are added
         * only in order-entry montage, montage or combo frames. All start hidden until
         * doActionPanels applies the options.
         */
        private void createActionButtonPanels() {
            leftActionPanel = new ActionButtonListPanel(SwingConstants.VERTICAL, 4);
            rightActionPanel = new ActionButtonListPanel(SwingConstants.VERTICAL, 4);
            topActionPanel = new ActionButtonListPanel(SwingConstants.HORIZONTAL, 4);
            bottomActionPanel = new ActionButtonListPanel(SwingConstants.HORIZONTAL, 4);

            leftActionPanel.setAllowDuplicateNames(true);
            rightActionPanel.setAllowDuplicateNames(true);
            topActionPanel.setAllowDuplicateNames(true);
            bottomActionPanel.setAllowDuplicateNames(true);

            leftActionPanel.addButtonType(ExtendedProperties.class);
            leftActionPanel.addButtonType(OrderAction.class);
            rightActionPanel.addButtonType(ExtendedProperties.class);
            rightActionPanel.addButtonType(OrderAction.class);
            topActionPanel.addButtonType(ExtendedProperties.class);
            topActionPanel.addButtonType(OrderAction.class);
            bottomActionPanel.addButtonType(ExtendedProperties.class);
            bottomActionPanel.addButtonType(OrderAction.class);
            if (parentFrame instanceof OEMMParentFrame || parentFrame instanceof MMFrame || parentFrame instanceof ComboFrame) {
                leftActionPanel.addButtonType(OrderChangeTicketAction.class);
                rightActionPanel.addButtonType(OrderChangeTicketAction.class);
                topActionPanel.addButtonType(OrderChangeTicketAction.class);
                bottomActionPanel.addButtonType(OrderChangeTicketAction.class);
            }

            leftActionPanel.setVisible(false);
            rightActionPanel.setVisible(false);
            topActionPanel.setVisible(false);
            bottomActionPanel.setVisible(false);
        }

        /**
         * Applies swappable types, visibility and fonts from the options, then re-picks which
         * visible panel carries the slicing combo, since visibility may have changed.
         */
        private void doActionPanels(MMViewOptions viewOptions) {
            leftActionPanel.setSwappableType(viewOptions.getSwappableActionLeft());
            rightActionPanel.setSwappableType(viewOptions.getSwappableActionRight());
            topActionPanel.setSwappableType(viewOptions.getSwappableActionTop());
            bottomActionPanel.setSwappableType(viewOptions.getSwappableActionBottom());

            leftActionPanel.setVisible(viewOptions.isShowActionLeft());
            rightActionPanel.setVisible(viewOptions.isShowActionRight());
            topActionPanel.setVisible(viewOptions.isShowActionTop());
            bottomActionPanel.setVisible(viewOptions.isShowActionBottom());

            leftActionPanel.setFont(viewOptions.getActionButtonFont());
            rightActionPanel.setFont(viewOptions.getActionButtonFont());
            topActionPanel.setFont(viewOptions.getActionButtonFont());
            bottomActionPanel.setFont(viewOptions.getActionButtonFont());

            leftActionPanel.setListButtonFont(viewOptions.getActionButtonListFont());
            rightActionPanel.setListButtonFont(viewOptions.getActionButtonListFont());
            topActionPanel.setListButtonFont(viewOptions.getActionButtonListFont());
            bottomActionPanel.setListButtonFont(viewOptions.getActionButtonListFont());

            setOrderSlicingChoicesDisplay(showOrderSlicingChoices);
        }

        /**
         * The same lock value goes to all four panels.
         */
        public void setLocked(Boolean locked) {
            leftActionPanel.setLocked(locked);
            rightActionPanel.setLocked(locked);
            topActionPanel.setLocked(locked);
            bottomActionPanel.setLocked(locked);
        }

        public void setLockedMethod(LockedLayerUI.SetLockInterfaceMethod setLocked) {
            leftActionPanel.setLockedMethod(setLocked);
            rightActionPanel.setLockedMethod(setLocked);
            topActionPanel.setLockedMethod(setLocked);
            bottomActionPanel.setLockedMethod(setLocked);

        }

        /**
         * True only if all four panels are locked.
         */
        public boolean isLocked() {
            return leftActionPanel.isLocked() && rightActionPanel.isLocked() && topActionPanel.isLocked() && bottomActionPanel.isLocked();
        }

        public void addPropertyChangeListenerToJLayer(PropertyChangeListener listener) {

            leftActionPanel.addPropertyChangeListenerToJLayer(listener);
            rightActionPanel.addPropertyChangeListenerToJLayer(listener);
            topActionPanel.addPropertyChangeListenerToJLayer(listener);
            bottomActionPanel.addPropertyChangeListenerToJLayer(listener);
        }

        /**
         * The buttons are enabled at once when the symbol request is complete or the symbol is
         * synthetic. A missing slicing choice falls back to NO_ORDERSLICING.
         */
        public void loadLayout(String name, SettingsData layout) {
            leftActionPanel.loadLayout(name + LEFT_ACTION_LID, layout);
            rightActionPanel.loadLayout(name + RIGHT_ACTION_LID, layout);
            topActionPanel.loadLayout(name + TOP_ACTION_LID, layout);
            bottomActionPanel.loadLayout(name + BOTTOM_ACTION_LID, layout);

            SymbolData symbolData = getSymbolData();
            if (symbolData != null && (symbolData.isRequestComplete() || symbolData.isSyntheticSymbol())) {
                enableActionButtons(leftActionPanel);
                enableActionButtons(rightActionPanel);
                enableActionButtons(topActionPanel);
                enableActionButtons(bottomActionPanel);
            }

            this.showOrderSlicingChoices = layout.getBoolean(name + SHOW_ORDER_SLICING_CHOICES_LID, showOrderSlicingChoices);
            String newCurrentOrderSlicingChoice = layout.get(name + CURRENT_ORDER_SLICING_CHOICE_LID);
            if (newCurrentOrderSlicingChoice == null) {
                newCurrentOrderSlicingChoice = NO_ORDERSLICING;
            }
            setCurrentOrderSlicingChoice(newCurrentOrderSlicingChoice);
        }

        /**
         * The slicing choice is written only when one is set.
         */
        public void saveLayout(String name, SettingsData layout) {
            leftActionPanel.saveLayout(name + LEFT_ACTION_LID, layout);
            rightActionPanel.saveLayout(name + RIGHT_ACTION_LID, layout);
            topActionPanel.saveLayout(name + TOP_ACTION_LID, layout);
            bottomActionPanel.saveLayout(name + BOTTOM_ACTION_LID, layout);

            layout.putBoolean(name + SHOW_ORDER_SLICING_CHOICES_LID, showOrderSlicingChoices);
            if (currentOrderSlicingChoice != null) {
                layout.put(name + CURRENT_ORDER_SLICING_CHOICE_LID, currentOrderSlicingChoice);
            }
        }

        /**
         * A name missing from the list gives a null plugin, which each panel receives as its
         * slicing helper.
         */
        private void associateCurrentSelectedOrderSlicingWithActionButtons() {
            NeoPluginNamedList orderSlicingsList = NeoPluginNamedListCollection.getCompleteOrderSlicingsList(UserData.getMasterUser());
            NeoPluginDescription selectedSlicingDescription = orderSlicingsList.findPluginFromName(currentOrderSlicingChoice);
            NeoPlugin selectedSlicing = null;
            if (selectedSlicingDescription != null) {
                selectedSlicing = selectedSlicingDescription.getPlugin(OrderSlicingStrategy.class);
            }
            leftActionPanel.addHelperPlugin(OrderSlicingStrategy.class, selectedSlicing);
            rightActionPanel.addHelperPlugin(OrderSlicingStrategy.class, selectedSlicing);
            topActionPanel.addHelperPlugin(OrderSlicingStrategy.class, selectedSlicing);
            bottomActionPanel.addHelperPlugin(OrderSlicingStrategy.class, selectedSlicing);
        }

        /**
         * Handles events from this manager's own panels: type 1 toggles the slicing combo, type 2
         * re-attaches the slicing and recolors the panels; type 3 from the swappable setup dialog
         * prunes deleted toolbars from visible panels. The work is queued on the event thread.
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
                    ActionButtonListPanel source = (ActionButtonListPanel) event.getSource();
                    if (source == leftActionPanel || source == rightActionPanel || source == topActionPanel || source == bottomActionPanel) {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                switch (event.getEventType()) {
                                    case 1:
                                        setOrderSlicingChoicesDisplay(!showOrderSlicingChoices);
                                        break;
                                    case 2:
                                        associateCurrentSelectedOrderSlicingWithActionButtons();
                                        setPanelBackground();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    }
                } else if (event.getSource() instanceof ActionSwappableSetupDialog) {
                    if (event.getEventType() == 3) {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                if (leftActionPanel.isVisible()) {
                                    leftActionPanel.removeDeletedToolbarsFromPanel();
                                }
                                if (rightActionPanel.isVisible()) {
                                    rightActionPanel.removeDeletedToolbarsFromPanel();
                                }
                                if (topActionPanel.isVisible()) {
                                    topActionPanel.removeDeletedToolbarsFromPanel();
                                }
                                if (bottomActionPanel.isVisible()) {
                                    bottomActionPanel.removeDeletedToolbarsFromPanel();
                                }
                            }
                        });
                    }
                }
            }
        }

        private String getCurrentOrderSlicingChoice() {
            return currentOrderSlicingChoice;
        }

        private void setCurrentOrderSlicingChoice(String currentOrderSlicingChoice) {
            this.currentOrderSlicingChoice = currentOrderSlicingChoice;
            setPanelBackground();
        }

        /**
         * The background comes from attribute 65343 of the chosen slicing, read as an integer RGB
         * value; Color(int) ignores the top byte, so 0xFF0000 gives red. A missing slicing or
         * attribute passes null to the panels.
         */
        private void setPanelBackground() {
            Color backgroundColor = null;
            NeoPluginNamedList orderSlicingsList = NeoPluginNamedListCollection.getCompleteOrderSlicingsList(UserData.getMasterUser());
            NeoPluginDescription selectedSlicingDescription = orderSlicingsList.findPluginFromName(currentOrderSlicingChoice);
            if (selectedSlicingDescription != null) {
                NeoPlugin slicing = selectedSlicingDescription.getPlugin(OrderSlicingStrategy.class);
                OrderAttributes attributes = (OrderAttributes) slicing.getAttributes();
                IntegerAttribute feedbackColorAttribute = (IntegerAttribute) attributes.get(65343);
                if (feedbackColorAttribute != null) {
                    backgroundColor = new Color(feedbackColorAttribute.getInteger());
                }
            }
            leftActionPanel.setPanelBackground(backgroundColor);
            rightActionPanel.setPanelBackground(backgroundColor);
            topActionPanel.setPanelBackground(backgroundColor);
            bottomActionPanel.setPanelBackground(backgroundColor);
        }

        /**
         * Hides the combo on every panel, then, if wanted, shows it on the first visible panel in
         * the order top, left, right, bottom, and refills the choices. Example: top hidden and
         * left visible puts it on the left panel.
         */
        private void setOrderSlicingChoicesDisplay(boolean wantShow) {
            leftActionPanel.setShowOrderSlicingChoices(false, wantShow);
            rightActionPanel.setShowOrderSlicingChoices(false, wantShow);
            topActionPanel.setShowOrderSlicingChoices(false, wantShow);
            bottomActionPanel.setShowOrderSlicingChoices(false, wantShow);
            showOrderSlicingChoices = wantShow;
            if (wantShow) {
                if (topActionPanel.isVisible()) {
                    topActionPanel.setShowOrderSlicingChoices(true, true);
                } else if (leftActionPanel.isVisible()) {
                    leftActionPanel.setShowOrderSlicingChoices(true, true);
                } else if (rightActionPanel.isVisible()) {
                    rightActionPanel.setShowOrderSlicingChoices(true, true);
                } else if (bottomActionPanel.isVisible()) {
                    bottomActionPanel.setShowOrderSlicingChoices(true, true);
                }
                setOrderSlicingChoicesAndListeners(NeoPluginNamedListCollection.getCompleteOrderSlicingsList(UserData.getMasterUser()));
            }
        }

        /**
         * Falls back to NO_ORDERSLICING when the current name is null or missing from the list.
         * Example: plugins named A and B give [none, A, B, setup], an array sized list size + 2.
         */
        private void setOrderSlicingChoicesAndListeners(NeoPluginNamedList orderSlicingsList) {
            NeoPluginDescription selectedSlicingDescription = null;
            if (currentOrderSlicingChoice != null) {
                selectedSlicingDescription = orderSlicingsList.findPluginFromName(currentOrderSlicingChoice);
            }
            if (selectedSlicingDescription == null) {
                setCurrentOrderSlicingChoice(NO_ORDERSLICING);
            }
            Vector<String> slicingChoices = new Vector<String>();
            slicingChoices.add(NO_ORDERSLICING);
            Iterator<NeoPluginDescription> iter = orderSlicingsList.iterator();
            while (iter.hasNext()) {
                NeoPluginDescription plugin = iter.next();
                slicingChoices.add(plugin.getName());
            }
            slicingChoices.add(ORDERSLICING_SETUP);
            String[] choices = slicingChoices.toArray(new String[orderSlicingsList.size() + 2]);

            leftActionPanel.fillOrderSlicingChoices(choices, currentOrderSlicingChoice, orderSlicingChoiceListener);
            rightActionPanel.fillOrderSlicingChoices(choices, currentOrderSlicingChoice, orderSlicingChoiceListener);
            topActionPanel.fillOrderSlicingChoices(choices, currentOrderSlicingChoice, orderSlicingChoiceListener);
            bottomActionPanel.fillOrderSlicingChoices(choices, currentOrderSlicingChoice, orderSlicingChoiceListener);

            associateCurrentSelectedOrderSlicingWithActionButtons();
        }

        /**
         * Re-enables the buttons on the event thread when data is present; null data leaves them
         * as they are.
         */
        public void symbolUpdatedNow(SymbolData symbolData) {
            if (symbolData != null) {
                final boolean singleOrder = (mmView.getSelectedOrder(0) != null);
                final boolean buySideOrder = (mmView.getSelectedOrder(1) != null);
                final boolean sellSideOrder = (mmView.getSelectedOrder(2) != null);

                // if spinner mode is dual, only enable change order mode if buy or sell side is selected
                final boolean montageChangeMode = (!mmView.isDualSpinnerViewMode() && singleOrder) || (mmView.isDualSpinnerViewMode() && buySideOrder && !sellSideOrder) || (mmView.isDualSpinnerViewMode() && !buySideOrder && sellSideOrder);

                boolean changeMode = false;
                if (parentFrame instanceof OEMMParentFrame) {
                    OEMMParentFrame oeMMParentFrame = (OEMMParentFrame) parentFrame;
                    OEView oeView = oeMMParentFrame.getMasterView().getCurrentView();
                    if (oeView instanceof OEViewStandardPlusChange) {
                        OEViewStandardPlusChange oeViewStandardPlusChange = (OEViewStandardPlusChange) oeView;
                        changeMode = oeViewStandardPlusChange.isChangeOrderMode();
                    }
                }
                final boolean ticketChangeMode = changeMode;

                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        enableActionButtons(leftActionPanel);
                        enableActionButtons(rightActionPanel);
                        enableActionButtons(topActionPanel);
                        enableActionButtons(bottomActionPanel);
                    }
                });
            }
        }

        /**
         * Reacts only when the changed list is the same object as the complete order-slicing list.
         */
        private class OrderSlicingNamedListChangeListener extends EREventListener {
            public OrderSlicingNamedListChangeListener(Object target) {
                super(target);
            }

            @Override
            public void doEvent(EventObject event) {
                if (event instanceof NeoPluginNamedListChangedEvent) {
                    doEvent((NeoPluginNamedListChangedEvent) event);
                }
            }

            public void doEvent(NeoPluginNamedListChangedEvent event) {
                if (event.getNamedList() == NeoPluginNamedListCollection.getCompleteOrderSlicingsList(UserData.getMasterUser())) {
                    setOrderSlicingChoicesAndListeners(event.getNamedList());
                }
            }
        }

        /**
         * Deferred through InvokeLater. The setup entry opens the definition dialog, preselecting
         * the current slicing's ID when there is one; OK with a selection adopts it, otherwise the
         * combo reverts to the current choice. Any other entry becomes the current choice. Focus
         * then leaves the combo.
         */
        private class OrderSlicingChoiceListener implements ActionListener {
            @Override
            public void actionPerformed(ActionEvent e) {
                new InvokeLater(e) {
                    @Override
                    public void run() {
                        ActionEvent e = (ActionEvent) getObject();

                        JComboBox comboBox = (JComboBox) e.getSource();
                        Object obj = comboBox.getSelectedItem();
                        String selectedChoice = "";
                        if (obj != null) {
                            selectedChoice = obj.toString();
                        }
                        if (ORDERSLICING_SETUP.equals(selectedChoice)) {
                            List<String> listOfOneOrZeroIDs = null;
                            if (!getCurrentOrderSlicingChoice().equals(NO_ORDERSLICING)) {
                                NeoPluginNamedList completeSlicingsList = NeoPluginNamedListCollection.getCompleteOrderSlicingsList(UserData.getMasterUser());
                                NeoPluginDescription pluginDescr = completeSlicingsList.findPluginFromName(getCurrentOrderSlicingChoice());
                                if (pluginDescr != null) {
                                    listOfOneOrZeroIDs = new ArrayList<String>();
                                    listOfOneOrZeroIDs.add(pluginDescr.getID());
                                }
                            }
                            OrderSlicingDefinitionDialog dlog = new OrderSlicingDefinitionDialog(MMParentView.this, listOfOneOrZeroIDs);
                            if (dlog.getOkButtonClicked()) {
                                NeoPluginDescription selectedSlicing = dlog.getSelectedSlicing();
                                if (selectedSlicing != null) {
                                    comboBox.setSelectedItem(selectedSlicing.getName());
                                    setCurrentOrderSlicingChoice(selectedSlicing.getName());
                                    associateCurrentSelectedOrderSlicingWithActionButtons();
                                } else {
                                    comboBox.setSelectedItem(getCurrentOrderSlicingChoice());
                                }
                            } else {
                                comboBox.setSelectedItem(getCurrentOrderSlicingChoice());
                            }
                        } else {
                            setCurrentOrderSlicingChoice(selectedChoice);
                            associateCurrentSelectedOrderSlicingWithActionButtons();
                        }
                        if (comboBox.hasFocus()) {
                            comboBox.transferFocus();
                        }
                    }
                }.invoke();
            }
        }
    }

    @Override
    public void processOEMessage(MMView mmViewSource, OEMessage message) {

    }

    @Override
    public int getViewType() {
        return 0;
    }

    /**
     * Fired by the table model when the selected order changes.
     */
    @Override
    public void newSelectedOrder(MontageEntry selectedOrder) {
        enableChangeActions();

    }

    public MMTicker getTicker() {

        return ticker;
    }


    /**
     * Adds to the current spinner container only; setViewOptions copies its listeners to a
     * replacement.
     */
    public void addPropertyChangeListenerToSpinners(PropertyChangeListener listener) {
        spinnerlockView.addPropertyChangeListenerToJLayer(listener);
    }

    public void addPropertyChangeListenerToActions(PropertyChangeListener listener) {
        actionButtonManager.addPropertyChangeListenerToJLayer(listener);

    }

    public void setLockedMethod(LockedLayerUI.SetLockInterfaceMethod setLocked) {
        actionButtonManager.setLockedMethod(setLocked);
    }

    public void lockSpinners(boolean locked) {
        spinnerlockView.setLocked(locked);
    }

    public void lockActions(boolean locked) {
        actionButtonManager.setLocked(locked);
    }

    public boolean isSpinnersLocked() {
        return spinnerlockView.isLocked();
    }

    public boolean isActionsLocked() {
        return actionButtonManager.isLocked();
    }

    /**
     * Locks or unlocks both groups, then doClick presses the toolbar's trading-lock button as a
     * user click would, toggling it and firing its listeners.
     */
    @Override
    public void setPanelLocked(boolean locked) {
        lockActions(locked);
        lockSpinners(locked);
        toolBar.getTradingLockedButton().doClick();
    }

    public void delayLocked() {

    }

    /**
     * Requires the legacy symbol field; on the property-button path that field is null.
     */
    @Override
    public void setActiveSymbol(String subscribedSymbolString) {
        symbolTextField.setText(subscribedSymbolString, false, false, false);
    }

    /**
     * Returns null rather than an empty list when there is no subscribed symbol.
     */
    @Override
    public List<String> getActiveSymbolDataList() {
        ArrayList<String> retval = null;
        SymbolData sd = getSymbolData();
        String sdStr = sd == null ? null : sd.getSubscribedSymbolString();
        if (sdStr != null) {
            retval = new ArrayList<String>(1);
            retval.add(sdStr);
        }
        return retval;
    }

    /**
     * Montage can be configured to only show spinners (bid/ask sides) or to show
     * the montage grid (MM quotes) alone or to show both. This method determines
     * only if the spinners are to be shown or not.
     * <p>
     * Spinners are always shown if this is not the full view. An OEMMParentView
     * hides them when -DhideLevelII=true is specified.
     * <p>
     *
     * @param viewOptions viewOptions property bag which holds persisted view settings
     *
     * @return effective value of true is spinners are to be shown, otherwise false
     */
    private boolean initShowSpinners(MMViewOptions viewOptions) {
        boolean show = true;
        if (!isFullView) {// if not premium montage, we must show the spinners
            return show;
        }

        // Boolean.getBoolean is true only when the system property equals "true", ignoring case; a
        // missing property counts as false.
        boolean hide = Boolean.getBoolean("hideLevelII");
        if (hide && (this instanceof OEMMParentView)) {
            return false;
        }

        // Otherwise the spinner options decide; missing options keep the default of true.
        if (viewOptions != null) {
            MMSpinnerOptions spinnerOptions = viewOptions.getSpinnerOptions();
            if (spinnerOptions != null) {
                show = spinnerOptions.isShowSpinners();
            }
        }
        return show;
    }

    /**
     * Determines whether the ticker is shown. It is always shown unless this is a
     * full OEMMParentView launched by click trading with -DhideLevelII=true specified.
     * <p>
     *
     * @param viewOptions viewOptions property bag which holds persisted view settings
     *
     * @return effective value of true if ticker is to be shown, otherwise false
     */
    private boolean initShowTicker(MMViewOptions viewOptions) {
        // The checks run in order and any match keeps the ticker: options view, not an order-entry
        // montage, not launched by click trading; only then does the system property decide.
        if (!isFullView) {// if not premium montage, we must show the ticker
            return true;
        }

        if (!(this instanceof OEMMParentView)) {
            return true;
        }

        if (!isLaunchedByClickTrading()) {
            return true;
        }

        boolean hide = Boolean.getBoolean("hideLevelII");
        return !hide;
    }

    /**
     * Determines whether the market maker quotes panel is shown. It is always shown
     * unless this is a full OEMMParentView launched by click trading with
     * -DhideLevelII=true specified.
     * <p>
     *
     * @param viewOptions viewOptions property bag which holds persisted view settings
     *
     * @return effective value of true if the panel listing market maker quotes
     *         information is to be shown, otherwise false
     */
    private boolean initShowLevelII(MMViewOptions viewOptions) {
        // Same checks in the same order as the ticker, so the table and the ticker are hidden
        // together.
        if (!isFullView) {// if not premium montage, we must show the market maker panel
            return true;
        }

        if (!(this instanceof OEMMParentView)) {
            return true;
        }

        if (!isLaunchedByClickTrading()) {
            return true;
        }

        boolean hide = Boolean.getBoolean("hideLevelII");
        return !hide;
    }

    /**
     * Divider width 8 when both sides are filled, 0 with one, and the pane hidden when both are
     * empty.
     */
    private void updateSplitPaneState(JSplitPane sp) {
        Component comp1 = sp.getTopComponent();
        Component comp2 = sp.getBottomComponent();

        if (comp1 != null && comp2 != null) {
            sp.setDividerSize(8);
        } else {
            sp.setDividerSize(0);
        }
        sp.setVisible(sp.getTopComponent() != null || sp.getBottomComponent() != null);
    }

    private boolean isSplitPaneEmpty(JSplitPane sp) {
        Component comp1 = sp.getTopComponent();
        Component comp2 = sp.getBottomComponent();
        return (comp1 == null && comp2 == null);
    }

    /**
     * Only order-entry montage frames can report being launched by click trading.
     */
    private boolean isLaunchedByClickTrading() {
        boolean isLaunchedByClickTrading = false;
        if (parentFrame instanceof OEMMParentFrame) {
            isLaunchedByClickTrading = ((OEMMParentFrame) parentFrame).isLaunchedByClickTrading();
        }
        return isLaunchedByClickTrading;
    }

    /**
     * Two nested queue turns, as in initSplitterLocationsLater.
     */
    private void initClickTradingSplitterLocationsLater() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        initClickTradingSplitterLocationsNow();
                    }
                });
            }
        });
    }

    /**
     * Matches initSplitterLocationsNow except that the spinner divider is placed by the saved
     * height rather than a saved location.
     */
    private void initClickTradingSplitterLocationsNow() {
        if (loadedVerticalSplitPaneLocation != -1) {
            verticalSplitPane.setDividerLocation(loadedVerticalSplitPaneLocation);
        }
        ignoreStartTicker = true;
        tickerSplitPane.setDividerReverseLocation(DEFAULT_TICKER_WIDTH);
        if (loadedTickerSplitPaneLocation != -1) {
            tickerSplitPane.setDividerLocation(loadedTickerSplitPaneLocation);
        } else {
            // place fully expanded
            tickerSplitPane.setDividerLocation(1.0);
        }
        ignoreStartTicker = false;
        initClickTradingSpinnerSplitterLocationsLater();
        updateTickerState();
    }

    /**
     * A saved height of 0 or more is restored from the bottom edge; without one the area is sized
     * to its preferred height and the result stored, so a later run reuses it.
     */
    private void initClickTradingSpinnerSplitterLocationsLater() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (showSpinners) {
                    if (savedSpinnerAreaHeight >= 0) {
                        spinnerSplitPane.setDividerReverseLocation(savedSpinnerAreaHeight);
                    } else {
                        resetSpinnerDivider();
                        savedSpinnerAreaHeight = getSpinnerAreaHeight();
                    }
                } else {
                    // place fully expanded
                    spinnerSplitPane.setDividerLocation(1.0);
                }
            }
        });
    }

    /**
     * Boxes the flag and passes it to the superclass's toggle.
     */
    @Override
    public void toggleToolBar(boolean b) {
        super.toggleToolBar(Boolean.valueOf(b));
    }

    public boolean isLaunchedClickTrading() {
        return launchedClickTrading;
    }

    public void setLaunchedClickTrading(boolean launchedClickTrading) {
        this.launchedClickTrading = launchedClickTrading;
    }

    /**
     * The container is this view itself.
     */
    @Override
    public Container getContainer() {
        return this;
    }
}
