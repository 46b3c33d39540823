/*
 * Hosts each application frame inside an InfoNode docking root window that sits in the main frame.
 * Each instance wraps one frame's content in a work panel held by a DockingView, which is either
 * docked in the shared root window, floated in its own window, or laid across the top as a
 * toolbar. Static state is shared by every instance: the root window, the panel and glass layer in
 * the main frame, the view map, and the global freeze and title-bar flags. Window-style calls go
 * to the floating window when the view is alone in one, and otherwise to the docking view or work
 * panel; bounds requested before a window exists are remembered for later. Layouts are saved as a
 * Base64 root-window stream and read back as placeholder views, which frames then take over by
 * layout id, while load start and complete events switch floating off and then clean up.
 */
package com.rentazo.fa.view;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.common.ui.AbstractLayerUI;
import com.rentazo.fa.view.html.integrated.IntegratedMenuFeatureData;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.launchbar.DockingToolBar;
import com.rentazo.fa.view.launchbar.FeatureButtonTransferable;
import com.rentazo.fa.view.launchbar.LaunchBar;
import com.rentazo.fa.view.launchbar.MainMenuPopup;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.layout.GlobalHotKeyManager;
import com.rentazo.fa.view.layout.events.LoadLayoutCompleteEvent;
import com.rentazo.fa.view.layout.events.LoadLayoutStartEvent;
import com.rentazo.fa.view.systemstatus.SystemStatusFrame;
import com.rentazo.fa.view.toolbar.ShelfButton;
import com.rentazo.fa.view.util.HierarchyTree;
import com.rentazo.fa.view.util.NeoWindowMenuUtil;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Base64;
import java.util.EnumSet;
import java.util.EventObject;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLayer;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.WindowConstants;

import net.infonode.docking.DockingSplitWindow;
import net.infonode.docking.DockingWindow;
import net.infonode.docking.DockingWindowAdapter;
import net.infonode.docking.DockingWindowListener;
import net.infonode.docking.FloatingWindow;
import net.infonode.docking.OperationAbortedException;
import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.TabWindow;
import net.infonode.docking.ViewSerializer;
import net.infonode.docking.WindowBar;
import net.infonode.docking.WindowPopupMenuFactory;
import net.infonode.docking.drag.DockingWindowDragger;
import net.infonode.docking.properties.RootWindowProperties;
import net.infonode.docking.theme.DockingWindowsTheme;
import net.infonode.docking.theme.NShapedGradientDockingTheme;
import net.infonode.docking.theme.RoundedViewBorder;
import net.infonode.docking.util.DeveloperUtil;
import net.infonode.docking.util.DockingUtil;
import net.infonode.docking.util.PropertiesUtil;
import net.infonode.docking.util.ViewFactoryManager;
import net.infonode.docking.util.ViewMap;
import net.infonode.gui.SimpleSplitPane;
import net.infonode.gui.componentpainter.RectangleComponentPainter;
import net.infonode.gui.menu.MenuUtil;
import net.infonode.tabbedpanel.TabAreaVisiblePolicy;
import net.infonode.util.Direction;
import net.infonode.util.FilteredObjectInputStream;
import net.miginfocom.swing.MigLayout;

public class DockingLayout extends ContainerLayout {

    // Resourcehandler for strings
    private static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * Corner radius in pixels for the tile border set in applyRootWindowTheme when the
     * look-and-feel asks for rounded tiles; otherwise the radius there is 0.
     */
    public static final int RADIUS_SIZE = 6;

    protected static final ResourceHandler colorResourceHandler = ResourceManager.getResourceHandler("com.rentazo.fa.resources.ColorSchemesBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * Parsed once at class load from the color bundle's integer text; menuBGColor below refers to
     * this same Color object.
     */
    private static Color DEFAULT_BG_COLOR = new Color((USNumberFormatUtil.parseInt(colorResourceHandler.getResourceString("LaunchPadBG"))));
    protected static final Color menuBGColor = DEFAULT_BG_COLOR;

    public static final String DOCKLAYOUT_PARENT_ID = "DockingLayoutParent";
    public static final String DOCKLAYOUT_LAYOUT_ID = "DockingLayout";
    /**
     * These keys are appended to a layout name, so many frames' entries can live in one
     * SettingsData, e.g. name Quotes with the freeze key gives QuotesDockingLayout.FREEZELAYOUT.
     */
    public static final String DOCKLAYOUT_TITLEBAR_SHOWING = "DockingLayout.TITLEBAR_SHOWING";
    public static final String DOCKLAYOUT_TITLEBAR_HEIGHT = "DockingLayout.TITLEBAR_HEIGHT";
    public static final String DOCKLAYOUT_CONTENT_HEIGHT = "DockingLayout.CONTENT_HEIGHT";
    public static final String DOCKLAYOUT_CONTENT_WIDTH = "DockingLayout.CONTENT_WIDTH";
    public static final String DOCKLAYOUT_HIDE_TITLEBARS = "DockingLayout.HIDE_TITLEBARS";
    public static final String DOCKLAYOUT_FREEZE_LAYOUT_ID = "DockingLayout.FREEZELAYOUT";
    public static final String DOCKLAYOUT_DOCKINGSTATE_ID = "DockingLayout.DOCKINGSTATE";

    public static final String HIDE_HEADERS = "HideHeaders";
    public static final String MOVE_WINDOWS = "MoveWindows";
    public static final String RENAMED_TITLE = "RENAMED_TITLE";
    private static final String MSG_SCREENS_MOVED = theStringBundle.getString("DOCKINGLAYOUT_MSG_ScreensMoved");
    public static final String DOCKINGLAYOUT_LAUNCH_NEW_UNDOCKED_ID = "DockingLayout.LAUNCH_NEW_UNDOCKED";

    /**
     * Ctrl+Shift+H toggles title bars and Ctrl+Shift+W brings windows back on screen; both are
     * bound on the main root pane in addMainKeyEvents and again on each work panel in
     * addKeyStrokeListeners.
     */
    public static final KeyStroke HIDE_HEADERS_KEYSTROKE = KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
    public static final KeyStroke MOVE_WINDOWS_KEYSTROKE = KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
    private static final String HIDE_HEADERS_STRING = "HideDockingViewHeaders";

    /**
     * Title bar height, scaled from 22 by ScaleUtil; getTitleBarHeight returns it or 0, and size
     * estimates add it to the panel height.
     */
    private static final int DEFAULT_TITLEBAR_HEIGHT = ScaleUtil.deriveSize(22);

    private static final boolean ROOTWINDOW_HEAVYWEIGHT_SUPPORT = false;

    /**
     * Cap used by internalAdjustHeight: a requested height may take at most 90% of the enclosing
     * vertical split, so the other side keeps at least 10%.
     */
    static final float maxDividerAdjustedHeight = .90f;
    public static final int FLOATING_WINDOW_DEFAULT_WIDTH = ScaleUtil.deriveSize(300);
    public static final int FLOATING_WINDOW_DEFAULT_HEIGHT = ScaleUtil.deriveSize(300);

    public static final int IMG_ICON_WIDTH_DEFAULT = ScaleUtil.deriveSize(16);
    public static final int IMG_ICON_HEIGHT_DEFAULT = ScaleUtil.deriveSize(16);

    /**
     * The one root window shared by all instances, created in initDockingLayoutNotVisible; most
     * static helpers dereference it and only work after that call.
     */
    private static RootWindow topRootWindow;
    /**
     * Holds the root window in CENTER, the status bar in SOUTH and toolbar-style layouts in NORTH;
     * glassPanel wraps it inside the main frame.
     */
    private static JPanel rootPanel;
    public static JLayer<JComponent> glassPanel;
    public static DockingLayoutWrapperUI wrapperUI;

    /**
     * Shared properties that every docked window inherits through the root window; freezeLayout,
     * hideTitleBars and the theme write here, so one change reaches all views.
     */
    private static RootWindowProperties rootWindowProperties = new RootWindowProperties();
    /**
     * Grows only, see setMaximumBounds; the root window's preferred, maximum and current sizes
     * follow it.
     */
    protected static Dimension maximumBounds = new Dimension();

    private static final float DEFAULT_DIVIDER_LOCATION = .6f;
    private static final Direction DEFAULT_SPLIT_DIRECTION = Direction.DOWN;
    public static final int DEFAULT_DRAG_RECTANGLE_WIDTH = 4;
    public static final Color DEFAULT_DRAG_RECTANGLE_COLOR = new Color((USNumberFormatUtil.parseInt(colorResourceHandler.getResourceString("DockingLayoutDragPreviewColor"))));
    public static final int DEFAULT_DIVIDER_SIZE = 2;

    /**
     * True from the start of a layout load until the complete event is handled; while it is set,
     * the off-screen warning is held back.
     */
    private static AtomicBoolean loadingLayout = new AtomicBoolean(false);

    private static DockingLayoutStatusBar statusBar;

    /**
     * Every DockingView by id, including placeholders created while reading a saved layout; new
     * ids are derived from the highest id found here.
     */
    private static ViewMap viewMap = new ViewMap();

    /**
     * Title bar style built in the static block and linked under rootWindowProperties by
     * applyRootWindowTheme.
     */
    private static RootWindowProperties titleBarDefaultStyleProperties;

    /**
     * Global freeze flag; setFrozen only stores it, while freezeLayout also applies it to
     * properties, views, the menu item and divider cursors.
     */
    private static boolean frozen = false;

    private static final String LOCKED_SPLITTER_TOOLTIP = "Layout is locked. Enable Arrange Mode to resize.";
    /**
     * Resize cursors shown over dividers of a frozen layout: east-west for horizontal splits,
     * north-south for the others.
     */
    private static final Cursor HORIZONTAL_SPLITTER_CURSOR;
    private static final Cursor VERTICAL_SPLITTER_CURSOR;
    // Tracks the divider whose cursor and tooltip are overridden while the layout is frozen
    private static AWTEventListener frozenDividerCursorListener;
    /**
     * The divider now showing the frozen cursor and tooltip, and the cursor it had before, so
     * restoreFrozenDividerCursor can put it back; both are null when no divider is marked.
     */
    private static Component frozenDividerCursorComp;
    private static Cursor frozenDividerPrevCursor;

    public static boolean isFrozen() {
        return frozen;
    }

    public static void setFrozen(boolean frozen) {
        DockingLayout.frozen = frozen;
    }

    public static boolean isTitleBarsHidden() {
        return titleBarsHidden;
    }

    public static void setTitleBarsHidden(boolean titleBarsHidden) {
        DockingLayout.titleBarsHidden = titleBarsHidden;
    }

    /**
     * Global flag for hidden title bars; as with frozen, the setter only stores it and
     * hideTitleBars applies it.
     */
    private static boolean titleBarsHidden = false;
    /**
     * View that hosts workPanel for this frame; null after a hide or dispose, and rebuilt by
     * createDockingView when the frame is shown again.
     */
    private DockingView dockingView;

    /**
     * Extra action run after the global title bar toggle from this panel's Ctrl+Shift+H binding;
     * set through registerTitleBarVisibleAction.
     */
    private Action dvTitleBarAction;

    /**
     * Carries the frame's content and outlives docking view rebuilds; its hierarchy listener
     * tracks which top-level window it ends up in.
     */
    private JPanel workPanel;
    private Container contentPane;

    private JComponent firstFocusComponent;

    /**
     * Holds only DO_NOTHING, HIDE or DISPOSE, because setDefaultCloseOperation stores EXIT as
     * DISPOSE.
     */
    private int defaultCloseOperation = WindowConstants.DISPOSE_ON_CLOSE;
    private String title;

    // UI related fields so that the UI Component can be recreated
    private String layoutId;
    private ILFrame ilFrame;
    /**
     * -1 means no state was requested; any other value is passed by updateParentWindowInfo to a
     * floating JFrame.
     */
    private int jFrameState = -1;
    /**
     * Location and size requested while no floating window exists; showDockingViewAsFloating and
     * updateParentWindowInfo use them, and a pack or load clears them.
     */
    private Point parentWindowLocation; // Also saved off in setBounds

    private Dimension parentWindowSize;

    /**
     * Content size read from a saved layout for a lone floating view; -1 means none, and
     * showDockingViewAsFloating then falls back to the preferred size.
     */
    private int layoutViewH = -1;
    private int layoutViewW = -1;

    private boolean alwaysOnTop;
    private Font font;
    private ImageIcon imgIcon;
    /**
     * Cleared by the first setVisible(true); dispatchShownOrOpen sends windowOpened while it is
     * set and componentShown afterwards.
     */
    private boolean firstTimeVisible = true;
    /**
     * Requested docking states for this frame; the set stays empty when the constructor gets null.
     */
    private Set<DockingState> dockingState = EnumSet.noneOf(DockingState.class);

    /**
     * Listeners are kept here rather than on a real window because the parent window changes; the
     * dispatch methods replay events to them.
     */
    private List<WindowListener> windowListeners = new ArrayList<WindowListener>();
    private List<ComponentListener> componentListeners = new ArrayList<ComponentListener>();
    public static final boolean DEBUG_ON = true;
    private static final String SERIALIZATION_ERROR_PREFIX = "[DockingLayout][SERIALIZATION_ERROR]";

    /**
     * Forces new views to open floating; isLoadAllAsFloating also answers true for one client
     * brand whatever this flag holds.
     */
    private static boolean loadAllAsFloating = false;

    /**
     * Single placeholder view dragged from the launch bar; reused across drag moves and forgotten
     * by resetDNDPlaceHolder.
     */
    private static DockingView dndPlaceHolder;

    /**
     * The running InfoNode drag started from a shelf button, and the last synthesized mouse event,
     * which dropDND uses as the drop point; both are null between drags.
     */
    private static final AtomicReference<DockingWindowDragger> dragger = new AtomicReference<DockingWindowDragger>();
    private static final AtomicReference<MouseEvent> lastDNDMouseEvent = new AtomicReference<MouseEvent>();

    private static DragSourceAdapter toolbarDragSourceAdapter;
    private static LaunchBar launchBar;

    private static Object eventObject;
    private static EREventListener loadLayoutListener;

    /**
     * Set when pack is called before a floating window exists, so updateParentWindowInfo packs
     * that window once it appears.
     */
    private boolean toPack;

    /**
     * Registered on the default DragSource, so it hears every drag in the application, but acts
     * only on drags carrying a shelf button and mirrors them as an InfoNode drag of a placeholder
     * view once the pointer leaves the launch bar.
     */
    private static final class ToolBarDragSourceListener extends DragSourceAdapter {
        @Override
        public void dragMouseMoved(DragSourceDragEvent dsde) {
            Transferable transferable = dsde.getDragSourceContext().getTransferable();
            ShelfButton shelfBtn = getShelfBtnFrom(transferable);
            boolean isRelatedToToolBarShelfButtons = shelfBtn != null;
            if (!isRelatedToToolBarShelfButtons) {
                return;
            }

            // The button name is looked up among menu features, then among integrated ones; a name
            // found in neither still goes on to a docking drag.
            MenuFeature f = MenuFeatureData.getMenuFeatureByShortName(shelfBtn.getName());
            if (f == null) { // Try with Integrated MenuFeature
                f = IntegratedMenuFeatureData.getMenuFeatureByShortName(shelfBtn.getName());
            }
            if (f != null) {
                // A singleton feature that already exists is not dragged into the layout; whether
                // the frame returned by buildFrame is showing is logged and the move ignored.
                if (f.isSingleton() && f.isSingletonCreated()) {
                    String msg = f.getLongName();
                    MainFrame mf = f.buildFrame();
                    if (mf.isShowing()) {
                        msg += " singleton instance is showing";
                    } else {
                        msg += " exists, but is not showing.";
                    }
                    StringOut.println(msg);
                    return;
                }
            }

            Point screenLocation = dsde.getLocation();
            // While the pointer is over the launch bar the drag belongs to the launch bar, so any
            // docking drag is aborted; leaving again starts a new one.
            boolean shouldDoDockingLayoutDrag = !launchBar.isOverLaunchBar(screenLocation);
            if (!shouldDoDockingLayoutDrag) {
                clearDND();
                return;
            }

            // The docking drag starts on the first move outside the launch bar, using a
            // placeholder named after the button.
            if (null == dragger.get()) {
                String title = shelfBtn.getName();
                dragger.set(getDNDPlaceHolder(title).startDrag(topRootWindow));
            }

            if (null != dragger.get()) {
                // The dragger needs a mouse event relative to a component, so the screen point is
                // converted into the drag source's coordinates; the event is kept for the final
                // drop.
                Point locToSource = new Point(screenLocation);
                final Component srcComponent = dsde.getDragSourceContext().getComponent();
                SwingUtilities.convertPointFromScreen(locToSource, srcComponent);
                MouseEvent me = new MouseEvent(srcComponent, 1, System.currentTimeMillis(), dsde.getGestureModifiers(), locToSource.x, locToSource.y, 1, false);
                dragger.get().dragWindow(me);
                lastDNDMouseEvent.set(me);
            }
        }

        @Override
        public void dragDropEnd(DragSourceDropEvent dsde) {
            // Only drops that no Swing target accepted become docking drops, and a release over
            // the launch bar merely ends the drag.
            if (!dsde.getDropSuccess()) {
                Transferable transferable = dsde.getDragSourceContext().getTransferable();
                ShelfButton shelfBtn = getShelfBtnFrom(transferable);
                Point screenLocation = dsde.getLocation();
                boolean shouldDoDockingLayoutDrag = !launchBar.isOverLaunchBar(screenLocation);
                if (shouldDoDockingLayoutDrag) {
                    if (null != shelfBtn) {
                        // The placeholder goes into the layout first; a DockingLayout created
                        // afterwards finds it through findPlaceHolder, which matches a drag
                        // placeholder for any layout id.
                        dropDND();
                        launchBar.dropHandledExternal(shelfBtn);
                    }
                }
                clearDND();
                if (transferable instanceof FeatureButtonTransferable) {
                    ContainerLayout.getMainFrame().repaint();
                }
            }
        }
    }

    /**
     * Drops the placeholder at the last recorded drag position. The dragger is nulled whether or
     * not dropWindow throws, so the following clearDND has no drag left to abort.
     */
    public static void dropDND() {
        if (null != dragger.get()) {
            try {
                dragger.get().dropWindow(lastDNDMouseEvent.get());
            } catch (Exception e) {
            }
            dragger.set(null);
        }
        clearDND();
    }

    /**
     * Aborts a drag still running, forgets the last mouse event and the placeholder, so the next
     * drag builds a new placeholder with a fresh id.
     */
    public static void clearDND() {
        if (null != dragger.get()) {
            dragger.get().abortDrag();
        }
        dragger.set(null);
        lastDNDMouseEvent.set(null);
        resetDNDPlaceHolder();
    }

    /**
     * The previous adapter is removed from the shared default DragSource first, so repeated calls
     * leave exactly one registered, tied to the latest launch bar.
     */
    public static void setUpDragSourceAdapter(LaunchBar lBar) {
        launchBar = lBar;
        if (toolbarDragSourceAdapter != null) {
            DragSource.getDefaultDragSource().removeDragSourceListener(toolbarDragSourceAdapter);
            DragSource.getDefaultDragSource().removeDragSourceMotionListener(toolbarDragSourceAdapter);
        }
        toolbarDragSourceAdapter = new ToolBarDragSourceListener();
        DragSource.getDefaultDragSource().addDragSourceListener(toolbarDragSourceAdapter);
        DragSource.getDefaultDragSource().addDragSourceMotionListener(toolbarDragSourceAdapter);
    }

    /**
     * Temporary floating override during a layout load: the start event sets NO_FLOAT and the
     * complete event sets NONE; FLOAT_ALL forces floating in the constructor.
     */
    private static final AtomicReference<FloatingOverride> floatingOverride = new AtomicReference<FloatingOverride>(FloatingOverride.NONE);

    private enum FloatingOverride {
        NONE, FLOAT_ALL, NO_FLOAT
    }

    static {
        // Title bar style: view title bars shown, the tab area only when a window holds more than
        // one tab, and the window and tab buttons visible.
        RootWindowProperties titleBarStyleProperties = PropertiesUtil.createTitleBarStyleRootWindowProperties();
        titleBarStyleProperties.getViewProperties().getViewTitleBarProperties().setVisible(true);
        titleBarStyleProperties.getTabWindowProperties().getTabbedPanelProperties().getTabAreaProperties().setTabAreaVisiblePolicy(TabAreaVisiblePolicy.MORE_THAN_ONE_TAB);
        titleBarStyleProperties.getTabWindowProperties().getMaximizeButtonProperties().setVisible(true);
        titleBarStyleProperties.getTabWindowProperties().getMinimizeButtonProperties().setVisible(true);
        titleBarStyleProperties.getTabWindowProperties().getUndockButtonProperties().setVisible(true);
        titleBarStyleProperties.getTabWindowProperties().getDockButtonProperties().setVisible(true);
        titleBarStyleProperties.getTabWindowProperties().getRestoreButtonProperties().setVisible(true);
        titleBarStyleProperties.getTabWindowProperties().getTabProperties().getHighlightedButtonProperties().getRestoreButtonProperties().setVisible(true);
        titleBarStyleProperties.getTabWindowProperties().getTabProperties().getHighlightedButtonProperties().getCloseButtonProperties().setVisible(true);
        titleBarStyleProperties.getTabWindowProperties().getTabProperties().getHighlightedButtonProperties().getUndockButtonProperties().setVisible(true);
        titleBarStyleProperties.getTabWindowProperties().getTabProperties().getHighlightedButtonProperties().getDockButtonProperties().setVisible(true);

        // Allows this class to set the title for titlebars as well as tab name on tabs
        titleBarStyleProperties.getDockingWindowProperties().setTitleProvider(new DockingLayoutTitleProvider());

        // Hide the dock buttons and disable docking for this brand
        if (CompanyBrand.isMorganMarketsClient()) {
            // For this brand docking is turned off and every dock button is hidden, in tab, window
            // bar and title bar properties alike, so floating views cannot be docked.
            titleBarStyleProperties.getTabWindowProperties().getDockButtonProperties().setVisible(false);
            titleBarStyleProperties.getTabWindowProperties().getTabProperties().getHighlightedButtonProperties().getDockButtonProperties().setVisible(false);
            titleBarStyleProperties.getTabWindowProperties().getTabProperties().getNormalButtonProperties().getDockButtonProperties().setVisible(false);
            titleBarStyleProperties.getTabWindowProperties().getTabProperties().getFocusedButtonProperties().getDockButtonProperties().setVisible(false);
            titleBarStyleProperties.getWindowBarProperties().getTabWindowProperties().getDockButtonProperties().setVisible(false);

            titleBarStyleProperties.getDockingWindowProperties().setDockEnabled(false);

            titleBarStyleProperties.getViewProperties().getViewTitleBarProperties().getFocusedProperties().getDockButtonProperties().setVisible(false);
            titleBarStyleProperties.getViewProperties().getViewTitleBarProperties().getNormalProperties().getDockButtonProperties().setVisible(false);
        }

        // Kept for applyRootWindowTheme, which links it under rootWindowProperties.
        titleBarDefaultStyleProperties = titleBarStyleProperties;

        Color windowBorderColor = LAFSettings.getWindowBorderColor();

        // Border, insets and divider size here are starting values; applyRootWindowTheme later
        // replaces the border with a rounded one and the divider size with the tile spacing.
        rootWindowProperties.getTabWindowProperties().getTabbedPanelProperties().getContentPanelProperties().getComponentProperties().setBorder(BorderFactory.createLineBorder(windowBorderColor, 1));
        rootWindowProperties.getTabWindowProperties().getTabbedPanelProperties().getContentPanelProperties().getComponentProperties().setInsets(new Insets(1, 1, 1, 1));

        rootWindowProperties.getSplitWindowProperties().setDividerSize(DEFAULT_DIVIDER_SIZE);
        // With continuous layout off, split contents are laid out when a divider drag ends rather
        // than on every move.
        rootWindowProperties.getSplitWindowProperties().setContinuousLayoutEnabled(false);

        HORIZONTAL_SPLITTER_CURSOR = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
        VERTICAL_SPLITTER_CURSOR = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);

        // One listener handles both load events; it is registered with EventRegistry once, when
        // the class loads, with the Object as its target.
        eventObject = new Object();
        loadLayoutListener = new LoadLayoutListener(eventObject);
        addEventListeners();
    }

    /**
     * Sets up the shared root window on first use, copies initState and applies the floating
     * override before building the view. Toolbars are left as given. Otherwise floating is added
     * when all views load floating or FLOAT_ALL is set, and removed under NO_FLOAT. The first test
     * wins, so the brand that always floats keeps floating even during a load.
     */
    public DockingLayout(String title, String layoutId, ILFrame ilFrame, Set<DockingState> initState) {
        DockingLayout.initDockingLayout();

        this.title = title;
        this.layoutId = layoutId;
        this.ilFrame = ilFrame;

        if (null != initState) {
            // Copied so this layout's later state changes do not touch the caller's set;
            // EnumSet.copyOf throws for an empty set that is not an EnumSet.
            dockingState = EnumSet.copyOf(initState);
        }

        if (!dockingState.contains(DockingState.OPEN_AS_TOOLBAR)) {
            if (isLoadAllAsFloating() || floatingOverride.get() == FloatingOverride.FLOAT_ALL) {
                dockingState.add(DockingState.OPEN_AS_FLOATING);
            } else if (floatingOverride.get() == FloatingOverride.NO_FLOAT) {
                dockingState.remove(DockingState.OPEN_AS_FLOATING);
            }
        }

        // Create the docking view
        createDockingView();
    }

    /**
     * Builds or rebuilds the view. workPanel, with its key bindings and hierarchy listener, is
     * made once and reused on rebuilds. A placeholder in the root window for this layout id is
     * replaced in place; otherwise a new view gets the next free id, and load or
     * showDockingViewAsFloating place it later.
     */
    private void createDockingView() {
        boolean isNew = null == workPanel;
        if (null == workPanel) {
            workPanel = new DockingLayoutBridgePanel(new BorderLayout(0, 0), ilFrame);
            workPanel.putClientProperty("Window.style", "small");
            workPanel.addHierarchyListener(workPanelHierarchyListener);

            addKeyStrokeListeners();
        }

        DockingView placeHolder = findPlaceHolder(layoutId, topRootWindow);
        if (null != placeHolder) {
            // A placeholder already has a spot in the tree, so the view takes that spot instead of
            // opening floating.
            dockingState.remove(DockingState.OPEN_AS_FLOATING);
            if (placeHolder.isDNDPlaceHolder()) {
                replaceDNDPlaceHolderWithNewDockingView(title, imgIcon, layoutId, dockingState, placeHolder);
            } else {
                replacePlaceHolderWithNewDockingView(title, imgIcon, placeHolder);
            }
        } else {
            dockingView = new DockingView(title, imgIcon, workPanel, getNextViewId(), layoutId, this, ilFrame);
            dockingView.setDockingState(dockingState);
            dockingView.putClientProperty("Window.style", "small");

            dockingView.addListener(dockingWindowListener);
            // A toolbar gets a transparent panel across the top of rootPanel in place of the
            // bridge panel; that panel is also its content pane, and load never puts it in the
            // root window.
            if (dockingState.contains(DockingState.OPEN_AS_TOOLBAR)) {
                workPanel = new JPanel();
                workPanel.setLayout(new BorderLayout());
                workPanel.setOpaque(false);
                workPanel.setSize(new Dimension(mainFrame.getWidth(), 20));

                rootPanel.add(workPanel, BorderLayout.NORTH);

                contentPane = workPanel;
            } else if (isNew) {
                viewContainer = new DockingLayoutViewContainer();
                contentPane = viewContainer;
                workPanel.add(contentPane, BorderLayout.CENTER);
            }
        }
    }

    public static void initStatusBarLAF() {
        if (statusBar != null) {
            statusBar.updateLAF();
        }
    }

    /**
     * Writes one diagnostic line, showing unknown for nulls, e.g.
     * stage=loadLayout.topRootWindow.read layout='Home' viewMapSize=3 loadAllAsFloating=false
     * followed by the exception type and message.
     */
    private static void logSerializationIssue(String stage, String layoutName, Throwable ex) {
        String safeLayoutName = layoutName != null ? layoutName : "unknown";
        String exType = ex != null ? ex.getClass().getName() : "unknown";
        String exMessage = ex != null ? ex.getMessage() : "unknown";
        StringOut.println(SERIALIZATION_ERROR_PREFIX + " stage=" + stage + " layout='" + safeLayoutName + "' viewMapSize=" + viewMap.getViewCount() + " loadAllAsFloating=" + loadAllAsFloating + " exception=" + exType + ": " + exMessage);
    }

    public static void setLoadAllAsFloatingWindows(boolean allFloating) {
        loadAllAsFloating = allFloating;
    }

    /**
     * True for one client brand, so its views open floating; for every other brand, the stored
     * flag.
     */
    public static boolean isLoadAllAsFloating() {
        if (CompanyBrand.isMorganMarketsClient()) {
            return true;
        } else {
            return loadAllAsFloating;
        }
    }

    /**
     * Stores the global title bar and freeze flags under name-prefixed keys, marks the settings as
     * a docking layout, then serializes the whole root window as Base64. Hidden views other than
     * the launch bar are disposed first. Each view's icon is cleared during the write and restored
     * afterwards, also when the write fails, since errors are only printed.
     */
    public static void saveLayout(final String name, final SettingsData layout) {
        final Icon[] icons = new Icon[viewMap.getViewCount()];
        new InvokeSwing<Icon[]>(icons) {
            @Override
            public void run() {
                Icon[] icons = getData();
                for (int index = 0; index < viewMap.getViewCount(); index++) {
                    DockingView view = (DockingView) viewMap.getViewAtIndex(index);
                    icons[index] = view.getViewProperties().getIcon();
                    view.getViewProperties().setIcon(null);
                }
                closeAllHiddenViews();
            }
        }.invoke();
        layout.put(name + DOCKLAYOUT_HIDE_TITLEBARS, Boolean.toString(DockingLayout.isTitleBarsHidden()));
        layout.put(name + DOCKLAYOUT_FREEZE_LAYOUT_ID, Boolean.toString(DockingLayout.isFrozen()));
        // This marker is what isLayoutADockingLayout looks for.
        layout.put("ContainerLayoutId", DOCKLAYOUT_LAYOUT_ID);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            if (topRootWindow != null) {
                ObjectOutputStream out = new ObjectOutputStream(bos);
                topRootWindow.write(out);
                out.flush();
            }
            String dockingLayout = Base64.getEncoder().encodeToString(bos.toByteArray());
            if (dockingLayout != null) {
                layout.put(name + DOCKLAYOUT_LAYOUT_ID, dockingLayout);
            }
        } catch (java.io.IOException e) {
            StringOut.printException(e);
        } catch (java.lang.Exception ex) {
            StringOut.printException(ex);
        }

        new InvokeSwing<Icon[]>(icons) {
            @Override
            public void run() {
                Icon[] icons = getData();
                for (int index = 0; index < viewMap.getViewCount(); index++) {
                    DockingView view = (DockingView) viewMap.getViewAtIndex(index);
                    view.getViewProperties().setIcon(icons[index]);
                }
            }
        }.invoke();
    }

    /**
     * Frames of the views in the root window tree, in tree order; the set keeps insertion order,
     * drops duplicates, and skips views whose frame is not a MainFrame.
     */
    public static Set<MainFrame> getFramesInOrder() {
        Set<MainFrame> frames = new CopyOnWriteArraySet<MainFrame>();
        List<DockingView> views = getChildDockingViews(topRootWindow);
        if (null != views) {
            for (DockingView view : views) {
                if (view.getIlFrame() instanceof MainFrame) {
                    frames.add((MainFrame) view.getIlFrame());
                }
            }
        }
        return frames;
    }

    /**
     * Disposes the frames of views that are not visible, except the launch bar, first over viewMap
     * and then over the views found in the tree, so a view missing from either is still reached.
     */
    public static void closeAllHiddenViews() {
        for (int index = 0; index < viewMap.getViewCount(); index++) {
            DockingView view = (DockingView) viewMap.getViewAtIndex(index);
            if (!view.isVisible() && !(view.getIlFrame() instanceof LaunchBar)) {
                view.disposeUp();
            }
        }
        if (null != topRootWindow) {
            List<DockingView> views = getChildDockingViews(topRootWindow);
            if (null != views) {
                views.stream().filter(view -> !view.isVisible() && !(view.getIlFrame() instanceof LaunchBar)).forEach(DockingView::disposeUp);
            }
        }
    }

    /**
     * Runs once a load completes: placeholders from readView that no frame took over are unmapped
     * and disposed, those in the tree and those only in the map. The map is copied first because
     * removing while indexing it would skip entries.
     */
    public static void cleanUpPlaceHolders() {
        if (null != topRootWindow) {
            List<DockingView> views = getChildDockingViews(topRootWindow);
            if (null != views) {
                views.stream().filter(DockingView::isPlaceHolder).forEach(view -> {
                    removeFromViewMap(view);
                    view.dispose();
                });
            }
        }
        List<DockingView> viewMapCopy = copyViewMap();
        viewMapCopy.stream().filter(DockingView::isPlaceHolder).forEach(view -> {
            removeFromViewMap(view);
            view.dispose();
        });
    }

    /**
     * True only for settings carrying the ContainerLayoutId marker written by saveLayout; null
     * settings give false.
     */
    public static boolean isLayoutADockingLayout(SettingsData layout) {
        boolean isLayout = false;
        if (null != layout) {
            String layoutId = layout.get("ContainerLayoutId");
            if (DOCKLAYOUT_LAYOUT_ID.equals(layoutId)) {
                isLayout = true;
            }
        }
        return isLayout;
    }

    /**
     * Records whether a title bar shows, asking the live view when visible and the docking states
     * otherwise, plus its height when shown. A lone floating view also stores its content size
     * without the window frame, which doPostLoadLayout reads back.
     */
    public void savePostLoadLayout(final String name, final SettingsData layout) {
        boolean isShowingTitleBar;
        if (null != dockingView && dockingView.isVisible()) {
            isShowingTitleBar = dockingView.isTitleBarVisible();
        } else {
            isShowingTitleBar = shouldHaveTitleBar();
        }
        layout.putBoolean(name + DOCKLAYOUT_TITLEBAR_SHOWING, isShowingTitleBar);
        if (isShowingTitleBar) {
            layout.putInt(name + DOCKLAYOUT_TITLEBAR_HEIGHT, getTitleBarHeight());
        }

        // Save off the "true" view height and width for a stand-alone FloatingWindow
        if (isOnlyFloatingChild()) {
            Dimension dim = getSaveViewSize();
            layout.putInt(name + DOCKLAYOUT_CONTENT_HEIGHT, dim.height);
            layout.putInt(name + DOCKLAYOUT_CONTENT_WIDTH, dim.width);
        }
    }

    /**
     * Restores the saved content size for later floating, then the size from name+WH and name+WW,
     * defaulting to the current size. The height is corrected when title bar visibility differs
     * from save time: saved at 400 with a 22-pixel bar now hidden gives 378; saved at 300 without
     * a bar, one now showing gives 300 plus the title bar height.
     */
    public void doPostLoadLayout(final String name, final SettingsData layout) {
        boolean titleBarWasShowingWhenSaved = layout.getBoolean(name + DOCKLAYOUT_TITLEBAR_SHOWING, true);
        int titleBarHeight = layout.getInt(name + DOCKLAYOUT_TITLEBAR_HEIGHT, 0);
        boolean titleBarShowingNow = (null != dockingView && dockingView.isVisible() && dockingView.isTitleBarVisible()) || shouldHaveTitleBar();

        layoutViewH = -1;
        layoutViewW = -1;
        int viewH = layout.getInt(name + DOCKLAYOUT_CONTENT_HEIGHT, -1);
        int viewW = layout.getInt(name + DOCKLAYOUT_CONTENT_WIDTH, -1);
        // Both values must be positive, so a missing or partial pair leaves -1 in both.
        if (viewH > 0 && viewW > 0) {
            layoutViewH = viewH;
            layoutViewW = viewW;
        }

        Dimension currentSize = getSize();
        int height = layout.getInt(name + "WH", currentSize.height);
        int width = layout.getInt(name + "WW", currentSize.width);

        // Compensate for a title bar whose visibility differs from when the layout was saved
        if (!titleBarWasShowingWhenSaved && titleBarShowingNow) {
            height += getTitleBarHeight();
        } else if (titleBarWasShowingWhenSaved && !titleBarShowingNow && titleBarHeight > 0) {
            height -= titleBarHeight;
        }

        setSize(width, height);
    }

    /**
     * Marks a load in progress, applies the saved title bar and freeze flags (a missing key parses
     * as false), removes every current view and reads the root window back. Saved views return as
     * placeholders through the ViewSerializer. Only the complete event clears loadingLayout, even
     * when no layout text was stored.
     */
    public static void loadLayout(String name, SettingsData layout) {
        loadingLayout.set(true);

        String dockingLayout = layout.get(name + DOCKLAYOUT_LAYOUT_ID);
        if (dockingLayout != null) {
            String hideTitlesValueString = layout.get(name + DOCKLAYOUT_HIDE_TITLEBARS);
            boolean hide = Boolean.parseBoolean(hideTitlesValueString);
            hideTitleBars(hide);

            String freezeValueString = layout.get(name + DOCKLAYOUT_FREEZE_LAYOUT_ID);
            boolean freeze = Boolean.parseBoolean(freezeValueString);
            freezeLayout(freeze);

            List<DockingView> origViews = copyViewMap();
            // Views are disposed and unmapped, then detached from the root window, so the read
            // starts from an empty tree and an empty map.
            removeViews(origViews);
            clearAllViews(topRootWindow);

            try {
                topRootWindow.setVisible(false);
                Base64.Decoder decoder = Base64.getDecoder();
                ByteArrayInputStream bis = new ByteArrayInputStream(decoder.decode(dockingLayout));
                // The decoded bytes are wrapped in InfoNode's FilteredObjectInputStream before the
                // root window reads them; any failure, decode errors included, is logged with the
                // layout name and printed.
                topRootWindow.read(FilteredObjectInputStream.create(bis));
                
                // After every successful read the right, left and bottom window bars are switched
                // off.
                topRootWindow.getWindowBar(Direction.RIGHT).setEnabled(false);
                topRootWindow.getWindowBar(Direction.LEFT).setEnabled(false);
                topRootWindow.getWindowBar(Direction.DOWN).setEnabled(false);
            } catch (Throwable ex) {
                logSerializationIssue("loadLayout.topRootWindow.read", name, ex);
                StringOut.printException(ex);
            }
        }
    }

    /**
     * Raw root window stream access, without the Base64 text and flag keys that saveLayout and
     * loadLayout add.
     */
    public static void read(ObjectInputStream in) throws IOException {
        topRootWindow.read(in);
    }

    public static void write(ObjectOutputStream out) throws IOException {
        topRootWindow.write(out);
    }

    /**
     * Snapshot of viewMap by index, so callers can remove views while walking the list.
     */
    private static List<DockingView> copyViewMap() {
        List<DockingView> views = new ArrayList<DockingView>();
        for (int index = 0; index < viewMap.getViewCount(); index++) {
            views.add((DockingView) viewMap.getViewAtIndex(index));
        }
        return views;
    }

    private static void removeViews(List<DockingView> views) {
        if (null != views) {
            for (DockingView view : views) {
                view.disposeUp();
                removeFromViewMap(view);
            }
        }
    }

    /**
     * Removes only when this exact object is mapped, so another view sharing the id stays.
     */
    private static void removeFromViewMap(DockingView view) {
        if (null != view) {
            if (objReferenceFoundInViewMap(view)) {
                viewMap.removeView(view.getId());
            }
        }
    }

    /**
     * Created on first use with the next free id and the button's name; undock and undock-on-drop
     * are enabled so it can land outside the root window as an undocked window.
     */
    private static DockingView getDNDPlaceHolder(String name) {
        if (null == dndPlaceHolder) {
            int newId = getNextViewId();
            DockingLayoutData data = DockingLayoutData.createFrom(name, newId);
            dndPlaceHolder = DockingView.createPlaceHolderForDND(data);
            dndPlaceHolder.getWindowProperties().setUndockEnabled(true);
            dndPlaceHolder.getWindowProperties().setUndockOnDropEnabled(true);
        }
        return dndPlaceHolder;
    }

    public static void resetDNDPlaceHolder() {
        dndPlaceHolder = null;
    }

    /**
     * The shelf button inside a feature-button transfer, or null for other transfers or when the
     * data cannot be read.
     */
    public static ShelfButton getShelfBtnFrom(Transferable transferable) {
        if (transferable.isDataFlavorSupported(FeatureButtonTransferable.FEATURE_BUTTON_FLAVOR)) {
            try {
                return (ShelfButton) transferable.getTransferData(FeatureButtonTransferable.FEATURE_BUTTON_FLAVOR);
            } catch (UnsupportedFlavorException | IOException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Looks only at the window's direct children and returns the first split, or null.
     */
    public static SplitWindow findFirstChildSplitWindow(DockingWindow rootWindow) {
        SplitWindow returnWindow = null;
        for (int i = 0; i < rootWindow.getChildWindowCount(); i++) {
            DockingWindow window = rootWindow.getChildWindow(i);
            if (window instanceof SplitWindow) {
                returnWindow = (SplitWindow) window;
                break;
            }
        }
        return returnWindow;
    }

    /**
     * Collects DockingViews under a window in child order, recursing through split, tab and
     * floating windows. Any other child, such as a window bar, is searched one level down by the
     * same rules. A null window gives an empty list, never null.
     */
    public static List<DockingView> getChildDockingViews(DockingWindow window) {
        List<DockingView> views = new ArrayList<DockingView>();
        if (null != window) {
            for (int index = 0; index < window.getChildWindowCount(); index++) {
                DockingWindow dWindow = window.getChildWindow(index);
                if (dWindow instanceof DockingView) {
                    views.add((DockingView) dWindow);
                } else if (dWindow instanceof SplitWindow) {
                    views.addAll(getChildDockingViews(dWindow));
                } else if (dWindow instanceof TabWindow) {
                    views.addAll(getChildDockingViews(dWindow));
                } else if (dWindow instanceof FloatingWindow) {
                    views.addAll(getChildDockingViews(dWindow));
                } else {
                    // Other containers (e.g. window bars): look one level down
                    for (int barIndx = 0; barIndx < dWindow.getChildWindowCount(); barIndx++) {
                        DockingWindow dWindow2 = dWindow.getChildWindow(barIndx);
                        if (dWindow2 instanceof DockingView) {
                            views.add((DockingView) dWindow2);
                        } else if (dWindow2 instanceof SplitWindow) {
                            views.addAll(getChildDockingViews(dWindow2));
                        } else if (dWindow2 instanceof TabWindow) {
                            views.addAll(getChildDockingViews(dWindow2));
                        } else if (dWindow2 instanceof FloatingWindow) {
                            views.addAll(getChildDockingViews(dWindow2));
                        }
                    }
                }
            }
        }
        return views;
    }

    /**
     * Walks up JComponent parents to a JFrame parent; returns null when the chain reaches another
     * kind of container, such as a JDialog.
     */
    public static JFrame getJFrameFor(JComponent comp) {
        JFrame frame = null;
        if (null != comp) {
            Container parent = comp.getParent();
            if (parent instanceof JFrame) {
                frame = (JFrame) parent;
            } else if (parent instanceof JComponent) {
                frame = getJFrameFor((JComponent) parent);
            }
        }
        return frame;
    }

    public static Window getWindowFor(JComponent comp) {
        return SwingUtilities.getWindowAncestor(comp);
    }

    public static boolean isOnlyChildInFloatingWindow(DockingView view) {
        return view != null && view.isOnlyFloatingChild();
    }

    /**
     * True only with a known parent window and a view that is marked always floating or sits alone
     * in its floating window; most window calls use this to decide whether to address the parent
     * window.
     */
    public boolean isOnlyFloatingChild() {
        return parentWindow != null && (dockingState.contains(DockingState.ALWAYS_OPEN_AS_FLOATING) || isOnlyChildInFloatingWindow(dockingView));
    }

    /**
     * Returns comp itself when it is a split window, otherwise the nearest split among its Swing
     * ancestors, stopping at the first parent that is not a JComponent.
     */
    public static SplitWindow findFirstParentSplitWindow(JComponent comp) {
        SplitWindow returnWindow = null;
        if (null != comp) {
            if (comp instanceof SplitWindow) {
                returnWindow = (SplitWindow) comp;
            } else {
                Container parent = comp.getParent();
                if (parent != null) {
                    if (parent instanceof SplitWindow) {
                        returnWindow = (SplitWindow) parent;
                    } else if (parent instanceof JComponent) {
                        returnWindow = findFirstParentSplitWindow((JComponent) parent);
                    }
                }
            }
        }
        return returnWindow;
    }

    /**
     * Same search, but up the docking tree through getWindowParent rather than Swing parents.
     */
    public static SplitWindow findFirstParentSplitWindow(DockingWindow dWindow) {
        SplitWindow returnWindow = null;
        if (null != dWindow) {
            if (dWindow instanceof SplitWindow) {
                returnWindow = (SplitWindow) dWindow;
            } else {
                DockingWindow parent = dWindow.getWindowParent();
                if (parent != null) {
                    if (parent instanceof SplitWindow) {
                        returnWindow = (SplitWindow) parent;
                    } else {
                        returnWindow = findFirstParentSplitWindow(parent);
                    }
                }
            }
        }
        return returnWindow;
    }

    /**
     * Nearest window, starting with the given one, that is a split with isHorizontal false, so its
     * divider splits height; internalAdjustHeight works through it.
     */
    public static SplitWindow findFirstVerticalParentSplitWindow(DockingWindow dWindow) {
        SplitWindow returnWindow = null;
        if (null != dWindow) {
            if (dWindow instanceof SplitWindow) {
                SplitWindow tmp = (SplitWindow) dWindow;
                if (!tmp.isHorizontal()) {
                    returnWindow = tmp;
                }
            }
            if (null == returnWindow) {
                DockingWindow parent = dWindow.getWindowParent();
                if (parent != null) {
                    returnWindow = findFirstVerticalParentSplitWindow(parent);
                }
            }
        }
        return returnWindow;
    }

    /**
     * Nearest Swing ancestor that is a docking window, not counting comp itself.
     */
    public static DockingWindow findFirstParentDockingWindow(JComponent comp) {
        DockingWindow returnWindow = null;
        if (null != comp) {
            Container parent = comp.getParent();
            if (parent != null) {
                if (parent instanceof DockingWindow) {
                    returnWindow = (DockingWindow) parent;
                } else if (parent instanceof JComponent) {
                    returnWindow = findFirstParentDockingWindow((JComponent) parent);
                }
            }
        }
        return returnWindow;
    }

    /**
     * Turns off, or back on, every way to rearrange the layout in the shared properties: drag,
     * minimize, maximize, restore, dock, undock, divider drag and tab reordering. Visible views
     * get the same flag, the freeze menu item is synced, and divider cursor support is switched
     * before the flag is stored.
     */
    public static void freezeLayout(boolean freeze) {
        rootWindowProperties.getDockingWindowProperties().setDragEnabled(!freeze);
        rootWindowProperties.getDockingWindowProperties().setMinimizeEnabled(!freeze);
        rootWindowProperties.getDockingWindowProperties().setRestoreEnabled(!freeze);
        rootWindowProperties.getDockingWindowProperties().setMaximizeEnabled(!freeze);
        rootWindowProperties.getDockingWindowProperties().setUndockEnabled(!freeze);
        rootWindowProperties.getDockingWindowProperties().setDockEnabled(!freeze);
        rootWindowProperties.getSplitWindowProperties().setDividerLocationDragEnabled(!freeze);
        rootWindowProperties.getTabWindowProperties().getTabbedPanelProperties().setTabReorderEnabled(!freeze);
        for (int i = 0; i < viewMap.getViewCount(); i++) {
            DockingView v = (DockingView) viewMap.getViewAtIndex(i);
            if (null != v && v.isVisible()) {
                v.setFreeze(freeze);
            }
        }
        JCheckBoxMenuItem menuItem = MainMenuPopup.getFreezeMenu();
        if (menuItem != null) {
            menuItem.setSelected(freeze);
        }
        updateFrozenDividerCursorSupport(freeze);
        setFrozen(freeze);
    }

    /**
     * Unfreezing removes the global mouse-motion listener, restores any marked divider and resets
     * the root cursor. Freezing installs the listener once; with no root window yet nothing is
     * installed until a later freeze call.
     */
    private static void updateFrozenDividerCursorSupport(boolean freeze) {
        if (!freeze) {
            if (frozenDividerCursorListener != null) {
                Toolkit.getDefaultToolkit().removeAWTEventListener(frozenDividerCursorListener);
                frozenDividerCursorListener = null;
            }
            restoreFrozenDividerCursor();
            if (topRootWindow != null) {
                topRootWindow.setCursor(Cursor.getDefaultCursor());
            }
            return;
        }
        if (topRootWindow == null) {
            return;
        }
        if (frozenDividerCursorListener == null) {
            // Registered with the Toolkit, so it sees mouse moves and drags in every window of the
            // application, not only the root window.
            frozenDividerCursorListener = new AWTEventListener() {
                @Override
                public void eventDispatched(AWTEvent event) {
                    if (event instanceof MouseEvent) {
                        MouseEvent mouseEvent = (MouseEvent) event;
                        if (mouseEvent.getID() == MouseEvent.MOUSE_MOVED || mouseEvent.getID() == MouseEvent.MOUSE_DRAGGED) {
                            updateFrozenDividerCursor(mouseEvent);
                        }
                    }
                }
            };
            Toolkit.getDefaultToolkit().addAWTEventListener(frozenDividerCursorListener, AWTEvent.MOUSE_MOTION_EVENT_MASK);
        }
    }

    /**
     * Finds the component under the pointer in root window coordinates and walks up to a split
     * pane divider. A divider that can still be dragged keeps its normal cursor; a locked one gets
     * the resize cursor and the locked tooltip, one divider at a time. Events from outside the
     * root window are ignored.
     */
    private static void updateFrozenDividerCursor(MouseEvent e) {
        if (!isFrozen()) {
            restoreFrozenDividerCursor();
            return;
        }
        if (topRootWindow != null && e != null) {
            Component source = e.getComponent();
            if (source != null && SwingUtilities.isDescendingFrom(source, topRootWindow)) {
                Point rootPoint = SwingUtilities.convertPoint(source, e.getPoint(), topRootWindow);
                Component deepComp = SwingUtilities.getDeepestComponentAt(topRootWindow, rootPoint.x, rootPoint.y);
                Component dividerComp = findDividerComponent(deepComp);
                SimpleSplitPane splitPane = dividerComp != null && dividerComp.getParent() instanceof SimpleSplitPane ? (SimpleSplitPane) dividerComp.getParent() : null;
                if (splitPane != null && splitPane.isDividerDraggable()) {
                    restoreFrozenDividerCursor();
                    topRootWindow.setCursor(Cursor.getDefaultCursor());
                    return;
                }
                if (dividerComp != null) {
                    // A divider is marked once on entry; further moves within it only set the root
                    // cursor again.
                    if (dividerComp != frozenDividerCursorComp) {
                        restoreFrozenDividerCursor();
                        frozenDividerCursorComp = dividerComp;
                        frozenDividerPrevCursor = dividerComp.getCursor();
                        dividerComp.setCursor(getFrozenDividerResizeCursor(splitPane));
                        if (dividerComp instanceof JComponent) {
                            ((JComponent) dividerComp).setToolTipText(LOCKED_SPLITTER_TOOLTIP);
                        }
                    }
                    topRootWindow.setCursor(getFrozenDividerResizeCursor(splitPane));
                } else {
                    restoreFrozenDividerCursor();
                    topRootWindow.setCursor(Cursor.getDefaultCursor());
                }
            }
        }
    }

    /**
     * Walks up from comp and returns the first ancestor that is a split pane's divider panel, or
     * null.
     */
    private static Component findDividerComponent(Component comp) {
        for (Component cur = comp; cur != null; cur = cur.getParent()) {
            Container parent = cur.getParent();
            if (parent instanceof SimpleSplitPane) {
                SimpleSplitPane splitPane = (SimpleSplitPane) parent;
                if (cur == splitPane.getDividerPanel()) {
                    return cur;
                }
            }
        }
        return null;
    }

    /**
     * Clears the tooltip and gives the divider a cursor matching its split's current drag state,
     * or its remembered cursor if it is no longer in a split pane, then forgets it.
     */
    private static void restoreFrozenDividerCursor() {
        if (frozenDividerCursorComp != null) {
            if (frozenDividerCursorComp instanceof JComponent) {
                ((JComponent) frozenDividerCursorComp).setToolTipText(null);
            }
            Container parent = frozenDividerCursorComp.getParent();
            if (parent instanceof SimpleSplitPane) {
                SimpleSplitPane splitPane = (SimpleSplitPane) parent;
                if (splitPane.isDividerDraggable()) {
                    frozenDividerCursorComp.setCursor(getFrozenDividerResizeCursor(splitPane));
                } else {
                    frozenDividerCursorComp.setCursor(Cursor.getDefaultCursor());
                }
            } else {
                frozenDividerCursorComp.setCursor(frozenDividerPrevCursor != null ? frozenDividerPrevCursor : Cursor.getDefaultCursor());
            }
            frozenDividerCursorComp = null;
            frozenDividerPrevCursor = null;
        }
    }

    /**
     * A null split pane gives the default cursor.
     */
    private static Cursor getFrozenDividerResizeCursor(SimpleSplitPane splitPane) {
        if (splitPane == null) {
            return Cursor.getDefaultCursor();
        }
        return splitPane.isHorizontal() ? HORIZONTAL_SPLITTER_CURSOR : VERTICAL_SPLITTER_CURSOR;
    }

    /**
     * Refreshes each visible view's title bar and links its window properties under the shared
     * docking properties again; a failure in one view is printed and the rest still run.
     */
    public static void refreshAllTitleBars() {
        for (int i = 0; i < viewMap.getViewCount(); i++) {
            DockingView v = (DockingView) viewMap.getViewAtIndex(i);
            if (null != v && v.isVisible()) {
                try {
                    v.refreshTitleBar();
                    v.getWindowProperties().addSuperObject(rootWindowProperties.getDockingWindowProperties());
                } catch (Exception ignore) {
                    StringOut.printException(ignore);
                }
            }
        }
    }

    /**
     * Sets title bar visibility in the shared properties and on each visible view, keeps the
     * launch bar's design toggle in step (selected when bars show), and stores the flag last.
     */
    public static void hideTitleBars(boolean hide) {
        rootWindowProperties.getViewProperties().getViewTitleBarProperties().setVisible(!hide);
        for (int i = 0; i < viewMap.getViewCount(); i++) {
            DockingView v = (DockingView) viewMap.getViewAtIndex(i);
            if (null != v && v.isVisible()) {
                try {
                    v.setTitleBarVisible(!hide);
                } catch (Exception ignore) {
                    StringOut.printException(ignore);
                }
            }
        }
        if (launchBar instanceof DockingToolBar) {
            ((DockingToolBar) launchBar).setDesignToggleSelected(!hide);
        }
        setTitleBarsHidden(hide);
    }

    public static void toggleTitleBarsVisible() {
        hideTitleBars(!isTitleBarsHidden());
    }

    /**
     * Identity search over viewMap that stops at the first match.
     */
    public static boolean objReferenceFoundInViewMap(DockingView view) {
        boolean referenceFound = false;
        if (null != viewMap) {
            for (int index = 0; index < viewMap.getViewCount(); index++) {
                DockingView foundView = (DockingView) viewMap.getViewAtIndex(index);
                if (view == foundView) {
                    referenceFound = true;
                    return referenceFound;
                }
            }
        }
        return referenceFound;
    }

    /**
     * Depth-first search for the view a new layout should take over: the drag placeholder matches
     * any id, a saved placeholder only the same layout id. The first match in child order is
     * returned; a null or empty id finds nothing, and an exception during the walk is printed and
     * ends the search.
     */
    private static DockingView findPlaceHolder(String layoutId, DockingWindow window) {
        DockingView found = null;
        if (null != layoutId && layoutId.length() > 0) {
            try {
                for (int index = 0; index < window.getChildWindowCount(); index++) {
                    DockingWindow dWindow = window.getChildWindow(index);
                    if (dWindow instanceof DockingView) {
                        DockingView view = (DockingView) dWindow;
                        if (view.isDNDPlaceHolder()) {
                            found = view;
                        } else if (view.isPlaceHolder()) {
                            if (layoutId.equals(view.getLayoutId())) {
                                found = view;
                            }
                        }
                    } else if (dWindow instanceof SplitWindow) {
                        found = findPlaceHolder(layoutId, dWindow);
                    } else if (dWindow instanceof TabWindow) {
                        found = findPlaceHolder(layoutId, dWindow);
                    } else if (dWindow instanceof FloatingWindow) {
                        found = findPlaceHolder(layoutId, dWindow);
                    }
                    if (null != found) {
                        return found;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return found;
    }

    /**
     * Takes every view docked under the root window off it, so the root window holds on to none
     * of them once it is closed.
     */
    public static void clearAllViews(RootWindow rootWindow) {
        removeViewsUnder(rootWindow, rootWindow);
    }

    /**
     * Children go before their parent and from the last index down, so removing one does not shift
     * the indices still to visit.
     */
    private static void removeViewsUnder(RootWindow rootWindow, DockingWindow window) {
        for (int i = window.getChildWindowCount() - 1; i >= 0; i--) {
            removeViewsUnder(rootWindow, window.getChildWindow(i));
        }
        if (window instanceof net.infonode.docking.View) {
            rootWindow.removeView((net.infonode.docking.View) window);
        }
    }

    /**
     * Closes and unmaps the saved placeholder for layoutId when one is in the tree; without a root
     * window, or with a null or empty id, nothing happens.
     */
    public static void removePlaceHolderForLayoutId(String layoutId) {
        if (topRootWindow != null && layoutId != null && !layoutId.isEmpty()) {
            DockingView placeHolder = findPlaceHolder(layoutId, topRootWindow);
            if (placeHolder != null && placeHolder.isPlaceHolder()) {
                removeFromViewMap(placeHolder);
                placeHolder.close();
            }
        }
    }

    /**
     * Live tab title of the frame's docking view, or null when the frame is not in a docking
     * layout.
     */
    public static String getDockingWindowTitle(MainFrame frame) {
        String renamedTitle = null;
        if (frame.getContainerLayout().isDocking()) {
            DockingWindow dw = ((DockingLayout) frame.getContainerLayout()).getDockingWindow();
            if (dw instanceof DockingView) {
                renamedTitle = dw.getTitle();
            }
        }
        return renamedTitle;
    }

    /**
     * The user's renamed title, or null when the view was never renamed or the frame has no
     * docking layout.
     */
    public static String getNewDockingWindowTitle(MainFrame frame) {
        String renamedTitle = null;
        if (frame != null && frame.getContainerLayout() != null && frame.getContainerLayout().isDocking()) {
            DockingWindow dw = ((DockingLayout) frame.getContainerLayout()).getDockingWindow();
            if (dw instanceof DockingView && ((DockingView) dw).wasViewRenamed()) {
                renamedTitle = ((DockingView) dw).getNewViewName();
            }
        }
        return renamedTitle;
    }

    /**
     * Appends prefixOfTitleToKeep to a renamed title unless the title already contains its first
     * numCharsToMatch characters, or its first character when that count is 0 or less. E.g. Quotes
     * with prefix -Main and 3 checks -Ma, finds it missing, and gives Quotes-Main. The prefix must
     * hold at least that many characters or substring throws; with no rename the result is null.
     */
    public static String getDockingWindowTitle(MainFrame frame, String prefixOfTitleToKeep, int numCharsToMatch, boolean appendPrefix) {
        String title = getNewDockingWindowTitle(frame);
        if (title != null && prefixOfTitleToKeep != null) {
            String matchingString = prefixOfTitleToKeep.substring(0, numCharsToMatch > 0 ? numCharsToMatch : 1);
            if (!title.contains(matchingString)) {
                title = title + prefixOfTitleToKeep;
            }
        }
        return title;
    }

    static void setVisibleStatusBar(boolean visible) {
        statusBar.setVisible(visible);
    }

    static JPanel getRootPanel() {
        return rootPanel;
    }

    /**
     * Binds Ctrl+Shift+H and Ctrl+Shift+W on the component's root pane for any focused descendant;
     * the component must already sit in a root pane, since getRootPane is dereferenced at once.
     */
    static void addMainKeyEvents(JComponent component) {
        ActionMap rootActionMap = component.getRootPane().getActionMap();
        InputMap focusedWindowInputMap = component.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        rootActionMap.put(HIDE_HEADERS, new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                toggleTitleBarsVisible();
            }
        });
        focusedWindowInputMap.put(HIDE_HEADERS_KEYSTROKE, HIDE_HEADERS);
        rootActionMap.put(MOVE_WINDOWS, new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                ViewUtil.moveAllWindowsOnScreen();
            }
        });
        focusedWindowInputMap.put(MOVE_WINDOWS_KEYSTROKE, MOVE_WINDOWS);

        GlobalHotKeyManager.getGlobalHotKeyListener();
        if (GlobalHotKeyManager.getUseBloombergFunctionHotKeys()) {
            Action action = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                }
            };
            final KeyStroke f10 = KeyStroke.getKeyStroke("F10");
            focusedWindowInputMap.put(f10, "F10");
            component.getRootPane().getActionMap().put("F10", action);
        }
    }

    static void removeMainKeyEvents(JComponent component) {
        ActionMap rootActionMap = component.getRootPane().getActionMap();
        rootActionMap.remove(HIDE_HEADERS);
    }

    private static void setupMainFrameIcon() {
        mainFrame.setIconImages(ImageUtil.getProgramIcons());
    }

    /**
     * Adds a component on the glass layer over the whole docking area, using MigLayout
     * constraints; wrapperUI exists only after initialization.
     */
    public static void addToGlassLayer(JComponent comp, Object constraints) {
        wrapperUI.addComponent(comp, constraints);
    }

    public static void removeFromGlassLayer(JComponent comp) {
        wrapperUI.removeComponent(comp);
    }

    /**
     * Restores the main frame bounds, preferring the DockingLayoutParent settings and falling back
     * to the startup properties; each missing key keeps the frame's current value.
     */
    public static void loadParentLayout() {
        Properties startupProperties;

        SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
        SettingsData dockingParentSetting = null;
        if (settingsCollection != null) {
            dockingParentSetting = settingsCollection.get(DockingLayout.DOCKLAYOUT_PARENT_ID);
        }
        if (dockingParentSetting != null) {
            startupProperties = dockingParentSetting.getProperties();
        } else {
            startupProperties = UserData.getStartupProperties();
        }

        if (startupProperties != null) {
            Dimension windowSize = mainFrame.getSize();
            int x = getInt(startupProperties, "DockingLayoutParentWX", mainFrame.getX());
            int y = getInt(startupProperties, "DockingLayoutParentWY", mainFrame.getY());
            int height = getInt(startupProperties, "DockingLayoutParentWH", windowSize.height);
            int width = getInt(startupProperties, "DockingLayoutParentWW", windowSize.width);
            mainFrame.setBounds(x, y, width, height);
        }
    }

    /**
     * Stores the main frame bounds under the four keys loadParentLayout reads, creating the
     * settings entry on the first save; nothing is saved when the master user has no settings
     * collection.
     */
    public static void saveParentLayout() {
        SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
        SettingsData dockingParentSetting = null;
        if (settingsCollection != null) {
            dockingParentSetting = settingsCollection.get(DockingLayout.DOCKLAYOUT_PARENT_ID);
            if (dockingParentSetting == null) {
                dockingParentSetting = SettingsData.createSettings(0, DockingLayout.DOCKLAYOUT_PARENT_ID, true);
            }
        }
        if (dockingParentSetting != null) {
            Properties startupProperties = dockingParentSetting.getProperties();
            if (startupProperties != null) {
                Dimension windowSize = mainFrame.getSize();
                int height = (int) windowSize.getHeight();
                int width = (int) windowSize.getWidth();
                int x = mainFrame.getX();
                int y = mainFrame.getY();
                startupProperties.put("DockingLayoutParentWX", Integer.toString(x));
                startupProperties.put("DockingLayoutParentWY", Integer.toString(y));
                startupProperties.put("DockingLayoutParentWH", Integer.toString(height));
                startupProperties.put("DockingLayoutParentWW", Integer.toString(width));
                UserData.getMasterUser().saveSetting(dockingParentSetting);
            }
        }
    }

    private static JMenuBar createMenuBar() {
        JMenuBar menu = new JMenuBar();
        menu.setName("DockingLayoutMenuBar");
        menu.setLayout(new BoxLayout(menu, BoxLayout.Y_AXIS));
        menu.add(createLayoutMenu());
        menu.add(HierarchyTree.createJMenu("Hierarchy Tree", "Show Tree", mainFrame));

        return menu;
    }

    private static JMenu createLayoutMenu() {
        JMenu layoutMenu = new JMenu("Layout");
        layoutMenu.add("Show Window Layout Frame").addActionListener(e -> DeveloperUtil.createWindowLayoutFrame("Root Window Layout", topRootWindow).setVisible(true));

        return layoutMenu;
    }

    public static RootWindow getRootWindow() {
        return topRootWindow;
    }

    /**
     * Updates this layout's set and the live view; with updateAfter the view is rebuilt when its
     * docked or floating placement no longer matches.
     */
    public void addDockingState(DockingState state, boolean updateAfter) {
        dockingState.add(state);
        if (null != dockingView) {
            dockingView.addDockingState(state);
        }

        if (updateAfter) {
            processDockingStateChanged();
        }
    }

    public void removeDockingState(DockingState state) {
        dockingState.remove(state);
        if (null != dockingView) {
            dockingView.removeDockingState(state);
        }
        processDockingStateChanged();
    }

    @Override
    public void setAlwaysOnTop(boolean alwaysOnTop) {
        this.alwaysOnTop = alwaysOnTop;
    }

    /**
     * Reports the floating window's real state rather than the stored flag, so a docked view
     * reports false.
     */
    @Override
    public boolean isAlwaysOnTop() {
        // Use parentWindow since we're floating
        return isOnlyFloatingChild() && parentWindow.isAlwaysOnTop();
    }

    /**
     * Applies the global freeze and title bar flags to this view; called each time the view is
     * placed.
     */
    private void applyTitleBarProperties() {
        if (null != dockingView) {
            dockingView.setFreeze(isFrozen());
            dockingView.setTitleBarVisible(!isTitleBarsHidden());
        }
    }

    @Override
    public void registerTitleBarVisibleAction(Action action) {
        dvTitleBarAction = action;
    }

    @Override
    public void setViewContainer(ViewContainer newViewContainer) {
        setContentPane(newViewContainer);
    }

    /**
     * Listeners also go in the list so dispatchHidden and dispatchShownOrOpen can call them
     * directly.
     */
    @Override
    public void addComponentListener(ComponentListener listener) {
        componentListeners.add(listener);
        if (null != workPanel) {
            workPanel.addComponentListener(listener);
        }
    }

    @Override
    public void removeComponentListener(ComponentListener listener) {
        componentListeners.remove(listener);
        if (null != workPanel) {
            workPanel.removeComponentListener(listener);
        }
    }

    @Override
    public void addFocusListener(FocusListener listener) {
        workPanel.addFocusListener(listener);
    }

    @Override
    public void addKeyListener(KeyListener cfkl) {
        workPanel.addKeyListener(cfkl);
    }

    @Override
    public void addNotify() {
        workPanel.addNotify();
    }

    private Boolean pwUndecorated = null; // This value will be set to null when we don't know what to do w/ it

    /**
     * Applied at once only for a view alone in a floating window that is not yet displayable, and remembered for
     * updateParentWindowInfo. null means never set and leaves the window untouched.
     */
    @Override
    public void setUndecorated(boolean undecorated) {
        // Swing throws when decoration changes on a displayable frame or dialog, which is why
        // isDisplayable guards the call.
        if (parentWindow != null) {
            if (isOnlyChildInFloatingWindow(dockingView) && !parentWindow.isDisplayable()) {
                if (parentWindow instanceof JFrame) {
                    ((JFrame) parentWindow).setUndecorated(undecorated);
                } else if (parentWindow instanceof JDialog) {
                    ((JDialog) parentWindow).setUndecorated(undecorated);
                }
            }
        }
        pwUndecorated = undecorated;
    }

    @Override
    public void addWindowListener(WindowListener listener) {
        windowListeners.add(listener);
    }

    @Override
    public void centerOnParent(Component child) {
        if (workPanel.isShowing()) {
            ViewUtil.centerOnParent(workPanel, child);
        }
    }

    @Override
    public Image createImage(int width, int height) {
        return workPanel.createImage(width, height);
    }

    /**
     * Sends COMPONENT_HIDDEN, with workPanel as source, to each registered component listener.
     */
    public void dispatchHidden() {
        if (null != componentListeners) {
            ComponentEvent event = new ComponentEvent(workPanel, ComponentEvent.COMPONENT_HIDDEN);
            for (ComponentListener listener : componentListeners) {
                listener.componentHidden(event);
            }
        }
    }

    /**
     * windowOpened needs a known parent window; with none, the first show sends nothing at all.
     */
    public void dispatchShownOrOpen() {
        if (firstTimeVisible) {
            if (parentWindow != null) {
                WindowEvent windowEvent = new WindowEvent(parentWindow, WindowEvent.WINDOW_OPENED);
                for (WindowListener listener : windowListeners) {
                    listener.windowOpened(windowEvent);
                }
            }
        } else {
            if (null != componentListeners) {
                ComponentEvent event = new ComponentEvent(workPanel, ComponentEvent.COMPONENT_SHOWN);
                for (ComponentListener listener : componentListeners) {
                    listener.componentShown(event);
                }
            }
        }
    }

    /**
     * Acts only with a known parent window. HIDE hides the frame, or this layout when there is
     * none; DISPOSE tells window listeners the window is closing, then disposes the frame; other
     * operations do nothing. Listeners are called on a copy so one may remove itself.
     */
    public void dispatchClosing() {
        if (parentWindow != null) {
            switch (defaultCloseOperation) {
                case WindowConstants.EXIT_ON_CLOSE:
                case WindowConstants.DO_NOTHING_ON_CLOSE:
                    break;
                case WindowConstants.HIDE_ON_CLOSE:
                    if (null != ilFrame) {
                        ilFrame.setVisible(false);
                    } else {
                        setVisible(false);
                    }
                    break;
                case WindowConstants.DISPOSE_ON_CLOSE:
                    WindowEvent windowEvent = new WindowEvent(parentWindow, WindowEvent.WINDOW_CLOSING);
                    List<WindowListener> tmpWindowListeners = new ArrayList<WindowListener>(windowListeners);
                    for (WindowListener listener : tmpWindowListeners) {
                        listener.windowClosing(windowEvent);
                    }
                    disposeUp();
                    break;
                default:
                    break;
            }
        }
    }

    public void dispatchClosed() {
        if (parentWindow != null) {
            WindowEvent windowEvent = new WindowEvent(parentWindow, WindowEvent.WINDOW_CLOSED);
            List<WindowListener> tmpWindowListeners = new ArrayList<WindowListener>(windowListeners);
            for (WindowListener listener : tmpWindowListeners) {
                listener.windowClosed(windowEvent);
            }
        }
    }

    /**
     * Disposes the owning frame only when its dispose has not already started.
     */
    public void disposeUp() {
        if (null != ilFrame) {
            if (!ilFrame.getDisposeCalled()) {
                ilFrame.dispose();
            }
        }
    }

    /**
     * Tears down in order: listeners come off the parent window, the view is unmapped and
     * disposed, the work panel loses its bindings and content, then references are dropped.
     * setVisible returns early afterwards because dockingState is null.
     */
    @Override
    public void dispose() {
        cleanParentWindow();
        disposeDockingView();
        disposeWorkPanel();

        dvTitleBarAction = null;

        if (null != windowListeners) {
            windowListeners.clear();
        }
        windowListeners = null;
        if (null != componentListeners) {
            componentListeners.clear();
        }
        componentListeners = null;
        if (null != dockingState) {
            dockingState.clear();
        }
        dockingState = null;
        dockingWindowListener = null;
        contentPane = null;
        if (viewContainer instanceof DockingLayoutViewContainer) {
            ((DockingLayoutViewContainer) viewContainer).dispose();
        }
        viewContainer = null;

        firstFocusComponent = null;
        imgIcon = null;
    }

    private void cleanParentWindow() {
        if (null != parentWindow) {
            parentWindow.removeComponentListener(parentWindowCompListener);
            parentWindow.removeWindowListener(parentWindowListener);
            parentWindowCompListener = null;
            parentWindowListener = null;
        }
        parentWindow = null;
    }

    /**
     * Bindings and the hierarchy listener come off before the panel is dropped, so it stops
     * updating this layout if anything still holds it.
     */
    private void disposeWorkPanel() {
        if (null != workPanel) {
            removeKeyStrokeListeners();
            workPanel.removeHierarchyListener(workPanelHierarchyListener);
            if (null != contentPane) {
                workPanel.remove(contentPane);
            }
        }
        workPanelHierarchyListener = null;
        workPanel = null;
    }

    /**
     * Detaches the listener and unmaps the view before disposing it; dockingView is null
     * afterwards, also when it already was.
     */
    public void disposeDockingView() {
        if (null != dockingView) {
            dockingView.removeListener(dockingWindowListener);
            removeFromViewMap(dockingView);
            dockingView.dispose();
        }
        dockingView = null;
    }

    @Override
    public Component getActiveComp() {
        return workPanel;
    }

    /**
     * Window bounds for a lone floating view, otherwise the screen location and size of the docked
     * content; null once the work panel is gone.
     */
    @Override
    public Rectangle getBounds() {
        if (isOnlyFloatingChild()) {
            return parentWindow.getBounds();
        }
        if (null != workPanel) {
            return new Rectangle(getLocation(), getSize());
        }
        return null;
    }

    @Override
    public int getDefaultCloseOperation() {
        return defaultCloseOperation;
    }

    /**
     * The floating or hosting window when known, otherwise the main frame.
     */
    @Override
    public Container getFrame() {
        if (null != parentWindow) {
            return parentWindow;
        }
        return DockingLayout.mainFrame;
    }

    @Override
    public JFrame getJFrame() {
        return mainFrame;
    }

    @Override
    public GraphicsConfiguration getGraphicsConfiguration() {
        if (parentWindow != null) {
            return parentWindow.getGraphicsConfiguration();
        }
        return workPanel.getGraphicsConfiguration();
    }

    @Override
    public int getHeight() {
        return getSize().height;
    }

    @Override
    public Insets getInsets() {
        if (isOnlyFloatingChild()) {
            return parentWindow.getInsets();
        }
        return workPanel.getInsets();
    }

    @Override
    public Point getLocation() {
        if (isOnlyFloatingChild()) {
            return parentWindow.getLocation();
        }
        if (workPanel != null) {
            Point loc = workPanel.getLocation();
            SwingUtilities.convertPointToScreen(loc, workPanel);
            return loc;
        }
        return null;
    }

    @Override
    public Dimension getMaximumSize() {
        if (isOnlyFloatingChild()) {
            return parentWindow.getMaximumSize();
        }
        return workPanel.getMaximumSize();
    }

    @Override
    public Dimension getMinimumSize() {
        return workPanel.getMinimumSize();
    }

    /**
     * Tries the floating window, then the docking view, then the work panel plus title bar and
     * toolbar heights; null when none exists.
     */
    @Override
    public Dimension getPreferredSize() {
        if (isOnlyFloatingChild()) {
            return parentWindow.getPreferredSize();
        }
        if (null != dockingView) {
            return dockingView.getPreferredSize();
        }
        if (null != workPanel) {
            Dimension size = workPanel.getPreferredSize();
            size.setSize(size.width, size.height + getHeightBuffer());
            return size;
        }

        return null;
    }

    @Override
    public JRootPane getRootPane() {
        return workPanel.getRootPane();
    }

    @Override
    public java.awt.Rectangle getScreenBounds() {
        return getGraphicsConfiguration().getBounds();
    }

    /**
     * Same order as getPreferredSize: window size with decorations for a lone floating view, the
     * view's size when docked, or the bare panel plus the height buffer, e.g. a 200-high panel
     * with a shown title bar and a 30-high toolbar reports 230 plus the title bar height.
     */
    @Override
    public Dimension getSize() {
        Dimension dim = null;
        if (isOnlyFloatingChild()) {
            dim = parentWindow.getSize();
        } else if (null != dockingView) {
            dim = dockingView.getSize();
        } else if (null != workPanel) {
            Dimension size = workPanel.getSize();
            size.setSize(size.width, size.height + getHeightBuffer());
            dim = size;
        }

        return dim;
    }

    /**
     * Content pane size of the floating JFrame or JDialog, which leaves out the window border and
     * title; every other case falls back to getSize.
     */
    private Dimension getSaveViewSize() {
        Dimension dim = null;
        if (dockingView != null && isOnlyFloatingChild()) {
            Window w = SwingUtilities.getWindowAncestor(dockingView);
            if (w instanceof JFrame) {
                dim = ((JFrame) w).getContentPane().getSize();
            } else if (w instanceof JDialog) {
                dim = ((JDialog) w).getContentPane().getSize();
            }
        }
        if (dim != null) {
            return dim;
        }
        return getSize();
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public java.awt.Toolkit getToolkit() {
        return workPanel.getToolkit();
    }

    @Override
    public int getWidth() {
        return getSize().width;
    }

    @Override
    public int getX() {
        Point location = getLocation();
        if (null != location) {
            return location.x;
        }

        return 0;
    }

    @Override
    public int getY() {
        Point location = getLocation();
        if (null != location) {
            return location.y;
        }

        return 0;
    }

    @Override
    public void hide() {
        setVisible(false);
    }

    @Override
    public void invalidate() {
        try {
            if (isOnlyFloatingChild()) {
                parentWindow.invalidate();
            } else {
                workPanel.invalidate();
            }
            dockingView.invalidate();
        } catch (NullPointerException npe) {
            StringOut.println("can't invalidate; parentWindow:" + parentWindow + ", workPanel:" + workPanel + ", dockingView:" + dockingView);
        }
    }

    /**
     * A lone floating view reports its own window, a docked one the main frame.
     */
    @Override
    public boolean isActive() {
        if (isOnlyFloatingChild()) {
            return parentWindow.isActive();
        }
        return mainFrame.isActive();
    }

    @Override
    public boolean isVisible() {
        return null != workPanel && workPanel.isVisible();
    }

    @Override
    public boolean isShowing() {
        return null != workPanel && workPanel.isShowing();
    }

    /**
     * Packs at once where possible: the floating window for a lone floating view, or the main
     * frame for a docked one. A view that will float but has no window yet keeps toPack set, and
     * updateParentWindowInfo packs the window later. Remembered bounds are dropped after a pack so
     * they do not override it.
     */
    @Override
    public void pack() {
        toPack = true;
        if (this.isOnlyFloatingChild()) {
            parentWindow.pack();
            toPack = false;
        } else if (!dockingState.contains(DockingState.ALWAYS_OPEN_AS_FLOATING) && !dockingState.contains(DockingState.OPEN_AS_FLOATING)) {
            // Setting the preferred size to the current size makes pack lay out the main frame
            // without changing its size.
            mainFrame.setPreferredSize(new Dimension(mainFrame.getWidth(), mainFrame.getHeight()));
            mainFrame.pack();
            toPack = false;
        }
        if (!toPack) {
            resetParentWindowVars();
        }
    }

    private void resetParentWindowVars() {
        parentWindowSize = null;
        parentWindowLocation = null;
    }

    @Override
    public void paint(Graphics g) {
        workPanel.paint(g);
    }

    @Override
    public void putClientProperty(Object key, Object value) {
        workPanel.putClientProperty(key, value);
    }

    @Override
    public void addViewKeyListener(KeyListener cfkl) {
        View.addViewKeyListener(workPanel, cfkl);
    }

    @Override
    public void removeViewKeyListener(KeyListener cfkl) {
        View.removeViewKeyListener(workPanel, cfkl);
    }

    @Override
    public void removeWindowListener(WindowListener listener) {
        if (null != windowListeners) {
            windowListeners.remove(listener);
        }
    }

    @Override
    public void repaint() {
        if (null != workPanel) {
            workPanel.repaint();
        }
    }

    @Override
    public void requestFocus() {
        if (null != contentPane) {
            contentPane.requestFocus();
        }
    }

    @Override
    public void setBackground(Color background) {
        workPanel.setBackground(background);
    }

    /**
     * Only a lone floating view moves at once; otherwise the bounds are just remembered, so a
     * later float opens there.
     */
    @Override
    public void setBounds(int x, int y, int width, int height) {
        Rectangle parentWindowBounds = new Rectangle(x, y, width, height);
        if (isOnlyFloatingChild()) {
            parentWindow.setBounds(parentWindowBounds);
        }
        parentWindowLocation = parentWindowBounds.getLocation();
        parentWindowSize = parentWindowBounds.getSize();
    }

    @Override
    public Container getContentPane() {
        return contentPane;
    }

    /**
     * Ignored for toolbars. A differing ViewContainer replaces the old one, which is disposed:
     * tabbed containers are used as given, any other ViewContainer is swapped for a new
     * DockingLayoutViewContainer. Other containers are added directly and no view container is
     * kept. Focus is requested afterwards.
     */
    @Override
    public void setContentPane(Container container) {
        if (dockingState.contains(DockingState.OPEN_AS_TOOLBAR)) {
            return;
        }

        if (container instanceof ViewContainer) {
            if (contentPane != container) {
                // dispose of old
                workPanel.remove(contentPane);
                if (viewContainer != null) {
                    if (viewContainer instanceof DockingLayoutViewContainer) {
                        ((DockingLayoutViewContainer) viewContainer).dispose();
                    }
                }
                viewContainer = null;

                // setup new
                if (container instanceof TabbedViewContainer) {
                    viewContainer = (ViewContainer) container;
                } else if(container instanceof NBTabbedViewContainer) {
                    viewContainer = (ViewContainer) container;
                } else {
                    viewContainer = new DockingLayoutViewContainer();
                }
                contentPane = viewContainer;

                workPanel.add(viewContainer, BorderLayout.CENTER);
            }
        } else {
            // remove olds
            workPanel.remove(contentPane);
            if (viewContainer != null) {
                if (viewContainer instanceof DockingLayoutViewContainer) {
                    ((DockingLayoutViewContainer) viewContainer).dispose();
                }
            }
            viewContainer = null;

            // add new
            contentPane = container;
            workPanel.add(contentPane, BorderLayout.CENTER);
        }

        requestFocusFirstTime();
    }

    @Override
    public void setCursor(Cursor cursor) {
        if (null != workPanel) {
            workPanel.setCursor(cursor);
        }
        if (this.isOnlyFloatingChild()) {
            parentWindow.setCursor(cursor);
        }
    }
    
    @Override
    public void setDefaultCloseOperation(int operation) {
        switch (operation) {
            case WindowConstants.DO_NOTHING_ON_CLOSE:
                defaultCloseOperation = operation;
                break;
            case WindowConstants.HIDE_ON_CLOSE:
                defaultCloseOperation = operation;
                break;
            case WindowConstants.DISPOSE_ON_CLOSE:
                defaultCloseOperation = operation;
                break;
            case WindowConstants.EXIT_ON_CLOSE: // Treated as DISPOSE_ON_CLOSE
                defaultCloseOperation = WindowConstants.DISPOSE_ON_CLOSE;
                break;
            default:
                break;
        }
    }

    @Override
    public void setFont(Font font) {
        workPanel.setFont(font);
        if (this.isOnlyFloatingChild()) {
            parentWindow.setFont(font);
        }
        this.font = font;
    }

    /**
     * Only the first image is used, scaled to the default icon size, as the tab icon; a lone
     * floating window also gets the whole list. An empty list or null first image changes nothing,
     * and the list is returned as given.
     */
    @Override
    public List<Image> setIconImages(List<Image> images) {
        if (images.isEmpty()) {
            return images;
        }

        Image image = images.iterator().next();
        if (image != null) {
            imgIcon = ImageUtil.getScaledImageIcon(new ImageIcon(image), DockingLayout.IMG_ICON_WIDTH_DEFAULT, DockingLayout.IMG_ICON_HEIGHT_DEFAULT);
            if (dockingView != null) {
                dockingView.getViewProperties().setIcon(imgIcon);
            }
            if (this.isOnlyFloatingChild()) {
                parentWindow.setIconImages(images);
            }
        }
        return images;
    }

    @Override
    public void setJMenuBar(JMenuBar menuBar) {
        if (null != viewContainer) {
            viewContainer.setMenuBar(menuBar);
        }
    }

    @Override
    public JMenuBar getJMenuBar() {
        if (null != viewContainer) {
            return viewContainer.getMenuBar();
        }

        return null;
    }

    @Override
    public void setLocation(int x, int y) {
        setLocation(new Point(x, y));
    }

    /**
     * The point is remembered for a later float even when it was applied to the docked panel; null
     * is ignored.
     */
    @Override
    public void setLocation(final Point point) {
        if (null != point) {
            if (isOnlyFloatingChild()) {
                parentWindow.setLocation(point);
            } else {
                if (workPanel != null) {
                    workPanel.setLocation(point);
                }
            }
            parentWindowLocation = point;
        }
    }

    @Override
    public void setMaximizable(boolean maximizable) {
        if (dockingView != null) {
            if (maximizable) {
                dockingView.removeDockingState(DockingState.NO_MAXIMIZE);
            } else {
                dockingView.addDockingState(DockingState.NO_MAXIMIZE);
            }
            dockingView.refreshTitleBar();
        }
    }

    @Override
    public void setResizable(boolean resizable) {
    }

    /**
     * Sizes the floating window, the docked view or the bare panel, whichever applies first, and
     * remembers the size for a later float even when docked.
     */
    @Override
    public void setSize(final Dimension dim) {
        if (isOnlyFloatingChild()) {
            parentWindow.setSize(dim);
        }
        else if (null != dockingView) {
            dockingView.setSize(dim);
        } else if (null != workPanel) {
            workPanel.setSize(dim);
        }
        parentWindowSize = dim;
    }

    /**
     * Docked views are resized by moving the enclosing split divider, so the width in dim is not
     * used for them.
     */
    public void setSizeWithAdjust(Dimension dim) {
        if (isOnlyFloatingChild()) {
            parentWindow.setSize(dim);
            parentWindowSize = dim;
        } else {
            internalAdjustHeight(dim);
        }
    }

    @Override
    public void setSize(int width, int height) {
        setSize(new Dimension(width, height));
    }

    /**
     * The state is kept for a later floating JFrame. For one client brand, iconify and normal also
     * hide and show the hosting frame, except for the docking toolbar.
     */
    @Override
    public void setState(int state) {
        jFrameState = state;

        if (CompanyBrand.isMorganMarketsClient()) {
            if (!(ilFrame instanceof DockingToolBar)) {
                if (state == JFrame.ICONIFIED) {
                    getFrame().setVisible(false);
                } else if (state == JFrame.NORMAL) {
                    getFrame().setVisible(true);
                }
            }
        }
    }

    @Override
    public void setExtendedState(int state) {
        mainFrame.setExtendedState(state);
    }

    @Override
    public int getExtendedState() {
        return mainFrame.getExtendedState();
    }

    @Override
    public void setTitle(final String title) {
        if (null != dockingView) {
            dockingView.setTitle(title);
        }
        this.title = title;
    }

    /**
     * Toolbars stay in their top panel and float only when their state asks and the view has no
     * parent. Other layouts dispose the view on hide, after taking workPanel out so the content
     * survives, and on show build a new view and place it through load. Both paths then check that
     * the window is still on screen, centring it and flagging a warning if not.
     */
    @Override
    public void setVisible(final boolean visible) {
        if (null == dockingState) {
            return;
        }

        if (dockingState.contains(DockingState.OPEN_AS_TOOLBAR)) {
            if (null != workPanel) {
                workPanel.setVisible(visible);
            }
            if (visible) {
                if (null == dockingView) {
                    createDockingView();
                }

                // Load as floating window if no parent
                if (null == dockingView.getWindowParent()) {
                    if (dockingState.contains(DockingState.OPEN_AS_FLOATING) || dockingState.contains(DockingState.ALWAYS_OPEN_AS_FLOATING)) {
                        showDockingViewAsFloating();
                    }
                }
                // Do a check for windows that may have been on an external screen
                // and is no longer being shown.
                if (needToCheckOnScreen) {
                    // needToCheckOnScreen is cleared only when a window was found off screen, so
                    // an on-screen window is checked again on the next show.
                    if (!onScreen()) {
                        needToWarnUserOfScreenMove.set(true);
                        needToCheckOnScreen = false;
                        moveToDefaultLocation();
                    }
                }
            }
        } else {
            if (null != workPanel) {
                workPanel.setVisible(visible);
            }
            if (!visible && null != dockingView) {
                dockingView.setVisible(visible);
                dockingView.remove(workPanel);
                disposeDockingView();
            } else if (visible) {
                if (null == dockingView) {
                    createDockingView();
                }
                load();
                dockingView.setVisible(visible);

                // Do a check for windows that may have been on an external screen
                // and is no longer being shown.
                if (needToCheckOnScreen) {
                    if (!onScreen()) {
                        needToWarnUserOfScreenMove.set(true);
                        needToCheckOnScreen = false;
                        moveToDefaultLocation();
                    }
                }
            }
        }
        if (visible) {
            firstTimeVisible = false;
        }
    }
    
    /**
     * Sets whether showing this tile checks that its window is on screen.
     * @param bNeedToCheckOnScreen
     */
    public void setNeedToCheckOnScreen(boolean bNeedToCheckOnScreen) {
        needToCheckOnScreen = bNeedToCheckOnScreen;
    }
    
    /**
     * Shows the moved-window message once, and only when no load is running; the complete event
     * calls this again after a load.
     */
    private static void warnUserOfScreenMove() {
        if (needToWarnUserOfScreenMove.get() && (!loadingLayout.get())) {
            JOptionPane.showMessageDialog(mainFrame, MSG_SCREENS_MOVED);
            needToWarnUserOfScreenMove.set(false);
        }
    }

    /**
     * needToWarnUserOfScreenMove is shared, so several windows moved during one load produce a
     * single message.
     */
    boolean needToCheckOnScreen = true;
    private static AtomicBoolean needToWarnUserOfScreenMove = new AtomicBoolean(false);
    /**
     * Top-level window currently holding dockingView, tracked by updateParentWindow: the main
     * frame when docked, a floating window otherwise.
     */
    private Window parentWindow;
    private WindowListener parentWindowListener = new ParentWindowListener();

    /**
     * Off screen only when the window's bounds miss the usable screen area entirely, e.g. an
     * 800-wide window at x 2000 against an area 0 to 1920 wide does not overlap; a panel with no
     * window counts as on screen.
     */
    private boolean onScreen() {
        boolean onScreen = true;
        Rectangle thisLoc = null;
        Window win = getWindowFor(workPanel);
        if (null != win) {
            thisLoc = win.getBounds();
        }

        if (thisLoc != null) {
            Rectangle rect = ILFrame.getScreenBoundsUseable();
            Rectangle intersection = rect.intersection(thisLoc);
            if (intersection.isEmpty()) {
                onScreen = false;
            }
        }

        return onScreen;
    }

    /**
     * Centres the window on the screen, or puts a toolbar at the top: an 800x400 window on
     * 1920x1080 goes to (560, 340), a toolbar of that size to (560, 0).
     */
    private void moveToDefaultLocation() {
        Window win = getWindowFor(workPanel);
        if (null != win) {
            Dimension msize = ILFrame.getScreenSize();
            int offsetX = (msize.width - win.getWidth()) / 2;
            int offsetY = dockingState.contains(DockingState.OPEN_AS_TOOLBAR) ? 0 : (msize.height - win.getHeight()) / 2;
            Point newLocation = new Point(offsetX, offsetY);
            win.setLocation(newLocation);
        }
    }

    /**
     * Per-panel bindings repeat the main ones so the keys also work in floating windows; the title
     * bar key here also runs the registered docking view action.
     */
    private void addKeyStrokeListeners() {
        if (workPanel != null) {
            // Hide Header key stroke
            workPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(HIDE_HEADERS_KEYSTROKE, HIDE_HEADERS_STRING);
            workPanel.getActionMap().put(HIDE_HEADERS_STRING, new AbstractAction() {
                public void actionPerformed(ActionEvent evt) {
                    hideTitleBars(!titleBarsHidden);
                    // Also run the docking view's title bar action
                    if (null != dvTitleBarAction) {
                        dvTitleBarAction.actionPerformed(evt);
                    }
                }
            });

            // Move Windows key stroke
            workPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(MOVE_WINDOWS_KEYSTROKE, MOVE_WINDOWS);
            workPanel.getActionMap().put(MOVE_WINDOWS, new AbstractAction() {
                public void actionPerformed(ActionEvent evt) {
                    ViewUtil.moveAllWindowsOnScreen();
                }
            });
        }
    }

    private void removeKeyStrokeListeners() {
        if (null != workPanel) {
            workPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).remove(HIDE_HEADERS_KEYSTROKE);
            workPanel.getActionMap().remove(HIDE_HEADERS_STRING);

            workPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).remove(MOVE_WINDOWS_KEYSTROKE);
            workPanel.getActionMap().remove(MOVE_WINDOWS);
        }
    }

    /**
     * Builds a window's right-click menu: empty for the root window, only tab orientation, tab
     * direction and split items for window bars, and all items plus Rename for views and split
     * windows. optimizeSeparators then removes doubled or trailing separators.
     */
    public static WindowPopupMenuFactory createWindowMenuFactory(final ViewFactoryManager viewFactoryManager) {
        return (window) -> {
            JPopupMenu menu = new JPopupMenu(window.getTitle());

            if (!(window instanceof RootWindow)) {
                if (!(window instanceof WindowBar)) {
                    if (window instanceof DockingView || window instanceof SplitWindow) {
                        menu.add(RenameTabAction.getInstance(window));
                    }

                    NeoWindowMenuUtil.addWindowMenuItems(menu, window);
                    menu.addSeparator();
                }

                NeoWindowMenuUtil.addTabOrientationMenuItems(menu, window);
                NeoWindowMenuUtil.addTabDirectionMenuItems(menu, window);
                menu.addSeparator();
                NeoWindowMenuUtil.addSplitWindowMenuItems(menu, window);
                menu.addSeparator();
            }

            MenuUtil.optimizeSeparators(menu);

            return menu;
        };
    }

    /**
     * One shared instance whose target is replaced each time a menu is built, so it acts on the
     * window of the latest menu; cancelling or entering an empty name changes nothing.
     */
    private static class RenameTabAction extends AbstractAction {
        private DockingWindow window;

        private RenameTabAction() {
            super("Rename");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            String title = JOptionPane.showInputDialog(window, "New Tab Name:", "");

            // Renaming a split window titles the split and the first view under it in tree order.
            if (window instanceof DockingView) {
                renameDockingView(title, (DockingView) window);
            } else if (window instanceof DockingSplitWindow) {
                DockingSplitWindow splitWindow = (DockingSplitWindow) window;
                if (null != title && !title.isEmpty()) {
                    splitWindow.setTitle(title);
                    List<DockingView> docking = getChildDockingViews(window);
                    DockingView leftPane = docking.get(0);
                    renameDockingView(title, leftPane);
                }
            }
        }

        /**
         * Stores the name in the view properties, the view title and the view's rename record; the
         * listeners reapply that record after docking events.
         */
        private void renameDockingView(String title, DockingView window) {
            if (null != title && !title.isEmpty()) {
                window.getViewProperties().setTitle(title);
                window.setNewViewName(title);
                window.setTitle(title);
                window.setViewRenamed(true);
            }
        }

        private static final class LazyInitializationHolder {
            private static final RenameTabAction managerInstance = new RenameTabAction();
        }

        public static RenameTabAction getInstance(DockingWindow window) {
            LazyInitializationHolder.managerInstance.window = window;
            return LazyInitializationHolder.managerInstance;
        }
    }

    /**
     * Place holder views are views/tabs that will be replaced with a dockableIlFrame once it is instantiated
     */
    private void replacePlaceHolderWithNewDockingView(String title, Icon icon, DockingView placeHolder) {
        // Reuses the placeholder's id and layout id so its tree position and map entry carry over;
        // states and title bar choice come from the placeholder, while the final freeze value
        // comes from the global flag.
        dockingView = new DockingView(title, icon, workPanel, placeHolder.getId(), placeHolder.getLayoutId(), this, ilFrame);
        dockingView.addListener(dockingWindowListener);
        placeHolder.getWindowParent().replaceChildWindow(placeHolder, dockingView);
        updateDataFromParent();
        dockingView.setDockingState(placeHolder.getDockingStateCopy());
        dockingView.setFreeze(placeHolder.isFrozen());
        dockingView.setTitleBarVisible(placeHolder.isTitleBarVisible());

        // Lets keep our existing view
        View oldView = null;
        // An existing View is moved into the new container so content built before the replacement
        // is kept.
        if (viewContainer != null) {
            oldView = viewContainer.getView();
            viewContainer.removeView(oldView);
            workPanel.remove(viewContainer);
        }

        viewContainer = new DockingLayoutViewContainer();
        if (oldView != null) {
            viewContainer.setView(oldView);
        }

        contentPane = viewContainer;
        workPanel.add(viewContainer, BorderLayout.CENTER);
        viewMap.addView(dockingView.getId(), dockingView);
        dockingView.setFreeze(isFrozen());
        placeHolder.dispose();
    }

    /**
     * Same as the saved-placeholder case, except the states come from this layout and title bar
     * visibility follows the global flag.
     */
    private void replaceDNDPlaceHolderWithNewDockingView(String title, Icon icon, String layoutId, Set<DockingState> initState, DockingView placeHolder) {
        dockingView = new DockingView(title, icon, workPanel, placeHolder.getId(), layoutId, this, ilFrame);
        dockingView.addListener(dockingWindowListener);
        placeHolder.getWindowParent().replaceChildWindow(placeHolder, dockingView);
        dockingView.setDockingState(initState);
        dockingView.putClientProperty("Window.style", "small");

        // Lets keep our existing view
        View oldView = null;
        if (viewContainer != null) {
            oldView = viewContainer.getView();
            viewContainer.removeView(oldView);
            workPanel.remove(viewContainer);
        }

        viewContainer = new DockingLayoutViewContainer();
        if (oldView != null) {
            viewContainer.setView(oldView);
        }

        contentPane = viewContainer;
        workPanel.add(viewContainer, BorderLayout.CENTER);
        viewMap.addView(dockingView.getId(), dockingView);
        dockingView.setFreeze(isFrozen());
        dockingView.setTitleBarVisible(!isTitleBarsHidden());
        placeHolder.dispose();
    }

    /**
     * Opens the view in a new floating window at the remembered location or the main frame's. Size
     * is taken from, in order, the remembered size, the saved content size, a positive preferred
     * size, or 800x400. Key bindings, title bar settings and the parent window are set before the
     * window is shown.
     */
    private void showDockingViewAsFloating() {
        Point mainLocation = parentWindowLocation;
        if (null == mainLocation) {
            mainLocation = mainFrame.getLocation();
        }
        Dimension size = parentWindowSize;
        if (size == null) {
            if (layoutViewH > 0 && layoutViewW > 0) {
                size = new Dimension(layoutViewW, layoutViewH);
            } else if (workPanel != null && workPanel.getPreferredSize() != null && workPanel.getPreferredSize().width > 0 && workPanel.getPreferredSize().height > 0) {
                size = workPanel.getPreferredSize();
            } else {
                size = new Dimension(800, 400);
            }
        }
        FloatingWindow fw = topRootWindow.createFloatingWindow(mainLocation, size, dockingView);
        addMainKeyEvents(fw);
        applyTitleBarProperties();
        updateParentWindow();
        fw.getTopLevelAncestor().setVisible(true);
        viewMap.addView(dockingView.getId(), dockingView);
        dockingView.setFreeze(isFrozen());
    }

    /**
     * Puts the view back as it was: floating when undocked, otherwise split into the root window.
     */
    public void reshowDockingView() {
        if (isFloating(dockingView)) {
            showDockingViewAsFloating();
        } else {
            addWindowToParent(dockingView);
        }
    }

    private static boolean isFloating(DockingWindow dockingWindow) {
        return dockingWindow.isUndocked();
    }

    /**
     * Learns the parent window from the view's ancestor if unknown; for a lone floating view it
     * refreshes only remembered values that were already set.
     */
    private void updateDataFromParent() {
        if (parentWindow == null) {
            parentWindow = SwingUtilities.getWindowAncestor(dockingView);
        }
        if (null != parentWindow) {
            if (isOnlyChildInFloatingWindow(dockingView)) {
                Rectangle parentWindowBounds = parentWindow.getBounds();
                if (parentWindowLocation != null) {
                    parentWindowLocation = parentWindowBounds.getLocation();
                }
                if (parentWindowSize != null) {
                    parentWindowSize = parentWindowBounds.getSize();
                }
            }
        }

    }

    /**
     * The first view becomes the root window's content; later ones split the current content, the
     * new view going to the DOWN side with the divider at 0.6 of the height.
     */
    private void addWindowToParent(DockingView dView) {
        if (topRootWindow.getWindow() == null) {
            // No views have been added yet
            DockingUtil.addWindow(dView, topRootWindow);
        } else {
            topRootWindow.getWindow().split(dView, DEFAULT_SPLIT_DIRECTION, DEFAULT_DIVIDER_LOCATION);
        }
        applyTitleBarProperties();
        viewMap.addView(dView.getId(), dView);
    }

    /**
     * One above the highest id in viewMap, starting the count from 1: ids 3 and 7 give 8, and an
     * empty map gives 2.
     */
    static int getNextViewId() {
        int next = 1;
        if (null != viewMap) {
            int highest = next;
            for (int index = 0; index < viewMap.getViewCount(); index++) {
                DockingView v = (DockingView) viewMap.getViewAtIndex(index);
                if (null != v && v.getId() > highest) {
                    highest = v.getId();
                }
            }
            next = highest + 1;
        }
        return next;
    }

    /**
     * Links the root window under rootWindowProperties, which in turn inherits from the gradient
     * theme and the title bar style. The tile border becomes rounded when the look-and-feel asks,
     * and the divider width is the extra tile spacing plus 2, e.g. spacing 4 gives 6.
     */
    private static void applyRootWindowTheme() {
        DockingWindowsTheme currentTheme = new NShapedGradientDockingTheme();
        rootWindowProperties.addSuperObject(currentTheme.getRootWindowProperties());
        rootWindowProperties.addSuperObject(titleBarDefaultStyleProperties);

        topRootWindow.getRootWindowProperties().addSuperObject(rootWindowProperties);

        Color gapColor = NShapedGradientDockingTheme.adjustBackgroundColor();
        int cornerRadius = LAFSettings.isDockingTileRounded() ? RADIUS_SIZE : 0;
        rootWindowProperties.getTabWindowProperties()
                .getTabbedPanelProperties()
                .getContentPanelProperties()
                .getComponentProperties()
                .setBorder(new RoundedViewBorder(gapColor, cornerRadius));

        // for adjusting size of gap between/around tiles:
        int tileSpacing = LAFSettings.getDockingTileExtraSpacing() + 2;
        rootWindowProperties.getSplitWindowProperties().setDividerSize(tileSpacing);
    }

    /**
     * Each dimension grows to the larger of old and new and never shrinks, e.g. 1920x1040 with
     * 1600x1200 becomes 1920x1200; the root window is resized only when something grew.
     */
    protected static void setMaximumBounds(Dimension inMaximumBounds) {
        int oldWidth = maximumBounds.width;
        int oldHeight = maximumBounds.height;
        int newWidth = Math.max(oldWidth, inMaximumBounds.width);
        int newHeight = Math.max(oldHeight, inMaximumBounds.height);
        if (newWidth != oldWidth || newHeight != oldHeight) {
            maximumBounds.width = newWidth;
            maximumBounds.height = newHeight;
            if (null != topRootWindow) {
                topRootWindow.setPreferredSize(maximumBounds);
                topRootWindow.setMaximumSize(maximumBounds);
                topRootWindow.setSize(maximumBounds);
            }
        }
    }

    /**
     * Both event names go to the same listener, which tells them apart by event type.
     */
    private static void addEventListeners() {
        EventRegistry.addListener("LoadLayoutComplete", loadLayoutListener);
        EventRegistry.addListener("LoadLayoutStarted", loadLayoutListener);
    }

    public static void initDockingLayout() {
        initDockingLayoutNotVisible();
    }

    /**
     * Runs once, guarded by the parent-initialized flag: creates the root window with its
     * serializer, theme and popup menu, builds rootPanel with status bar and glass layer in the
     * main frame, sizes the frame to the screen and restores its saved bounds. The frame is not
     * shown here; the load-complete event shows it for default docking.
     */
    public static void initDockingLayoutNotVisible() {
        if (!isParentInitialized()) {
            setParentInitialized(true);
            ViewSerializer viewSerializer = new ViewSerializer() {
                @Override
                public void writeView(net.infonode.docking.View view, ObjectOutputStream out) throws IOException {
                    // Each view is written as its DockingLayoutData rather than as the live view.
                    out.writeObject(DockingLayoutData.createFrom((DockingView) view));
                }

                @Override
                public net.infonode.docking.View readView(ObjectInputStream in) throws IOException {
                    DockingView view = null;
                    try {
                        DockingLayoutData data = (DockingLayoutData) in.readObject();
                        view = DockingView.createPlaceHolder(data, getNextViewId());
                        viewMap.addView(view.getId(), view);
                        return view;
                    } catch (ClassNotFoundException e) {
                        logSerializationIssue("ViewSerializer.readView.ClassNotFound", null, e);
                        StringOut.printException(e);
                    } catch (NullPointerException e) {
                        logSerializationIssue("ViewSerializer.readView.NullPointer", null, e);
                        StringOut.printException(e);
                    } catch (InvalidClassException e) {
                        logSerializationIssue("ViewSerializer.readView.InvalidClass", null, e);
                        StringOut.printException(e);
                    } catch (StreamCorruptedException e) {
                        logSerializationIssue("ViewSerializer.readView.StreamCorrupted", null, e);
                        StringOut.printException(e);
                        throw e;
                    } catch (IOException e) {
                        logSerializationIssue("ViewSerializer.readView.IOException", null, e);
                        StringOut.printException(e);
                        throw e;
                    }
                    return view;
                }
            };
            topRootWindow = new RootWindow(false, viewSerializer);
            applyRootWindowTheme();
            topRootWindow.setPopupMenuFactory(createWindowMenuFactory(viewMap));
            topRootWindow.setOpaque(true);
            topRootWindow.putClientProperty("Window.style", "small");
            rootWindowProperties.getDragRectangleShapedPanelProperties().setComponentPainter(new RectangleComponentPainter(DEFAULT_DRAG_RECTANGLE_COLOR, DEFAULT_DRAG_RECTANGLE_WIDTH));
            topRootWindow.addListener(new RootDockingWindowListener());

            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // 40 pixels are taken off the screen height for the initial main frame and root panel
            // size.
            screenSize.height -= 40;
            rootPanel = new JPanel();
            rootPanel.setLayout(new BorderLayout(0, 0));
            rootPanel.setPreferredSize(screenSize);
            rootPanel.putClientProperty("Window.style", "small");
            rootPanel.add(topRootWindow, BorderLayout.CENTER);

            mainFrame.setSize(screenSize);
            setMaximumBounds(screenSize);
            setupMainFrameIcon();
            loadParentLayout();
            mainFrame.addWindowListener(mainWindowListener);
            // Lets drags of shelf buttons be accepted over the main frame.
            mainFrame.setTransferHandler(new DockingLayoutTransferHandler());

            statusBar = DockingLayoutStatusBar.getInstance();
            rootPanel.add(statusBar, BorderLayout.SOUTH);

            glassPanel = new JLayer<JComponent>(rootPanel);
            wrapperUI = new DockingLayoutWrapperUI();
            glassPanel.setUI(wrapperUI);
            mainFrame.getContentPane().setLayout(new BorderLayout(0, 0));
            mainFrame.getContentPane().add(glassPanel, BorderLayout.CENTER);
            addMainKeyEvents(rootPanel);
            mainFrame.getRootPane().putClientProperty("Window.style", "small");
            // Closing the main frame is left to mainWindowListener instead of a Swing default
            // action.
            mainFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        }
    }

    /**
     * Applies what was asked while no floating window existed: location, size, always-on-top,
     * cursor, font, icons, iconified state and decoration, then a pending pack. Only a lone
     * floating view is affected, and decoration changes only while the window is not displayable.
     */
    private void updateParentWindowInfo() {
        if (isOnlyFloatingChild()) {
            boolean isJFrame = parentWindow instanceof JFrame;
            boolean isJDialog = parentWindow instanceof JDialog;
            if (null != parentWindow) {
                if (parentWindowLocation != null) {
                    parentWindow.setLocation(parentWindowLocation);
                }
                if (parentWindowSize != null) {
                    parentWindow.setSize(parentWindowSize);
                }
                
                parentWindow.setAlwaysOnTop(alwaysOnTop);
                parentWindow.setCursor(workPanel.getCursor());
                if (null != font) {
                    parentWindow.setFont(font);
                }
                parentWindow.setIconImages(ilFrame.getIconImages());

                if (isJFrame) {
                    JFrame frame = (JFrame) parentWindow;
                    if (jFrameState > -1) {
                        frame.setState(jFrameState);
                    }
                    // We only set Undecorated here if the pwUndecorated is not null because when we don't know what to do with this method call we keep pwUndacorated null
                    if (null != pwUndecorated) {
                        if (!frame.isDisplayable()) {
                            frame.setUndecorated(pwUndecorated);
                        }
                    }
                } else if (isJDialog) {
                    JDialog dialog = (JDialog) parentWindow;
                    // We only set Undecorated here if the pwUndecorated is not null because when we don't know what to do with this method call we keep pwUndacorated null
                    if (null != pwUndecorated) {
                        if (!dialog.isDisplayable()) {
                            dialog.setUndecorated(pwUndecorated);
                        }
                    }
                }

                if (toPack) {
                    parentWindow.pack();
                    resetParentWindowVars();
                    toPack = false;
                }
            }
        }
    }

    @Override
    public void setWindowOnTop(final boolean onTop) {
        // Not used
    }

    @Override
    public void show() {
        setVisible(true);
    }

    @Override
    public void toFront() {
        if (isOnlyFloatingChild()) {
            parentWindow.toFront();
        }
    }

    @Override
    public void validate() {
        if (isOnlyFloatingChild()) {
            parentWindow.validate();
        } else if (null != dockingView) {
            dockingView.validate();
        } else if (null != workPanel) {
            workPanel.validate();
        }
    }
    
    @Override
    public NFrameType getFrameType() {
        return NFrameType.DOCKING;
    }

    public DockingWindow getDockingWindow() {
        return dockingView;
    }

    /**
     * Rebuilds the view when the wish to float and the actual placement disagree, e.g.
     * OPEN_AS_FLOATING added to a docked view or removed from an undocked one. workPanel is taken
     * out first so its content survives, and load places the new view.
     */
    private void processDockingStateChanged() {
        boolean shouldReset = false;
        if ((dockingState.contains(DockingState.OPEN_AS_FLOATING) || dockingState.contains(DockingState.ALWAYS_OPEN_AS_FLOATING)) && dockingView != null && !dockingView.isUndocked()) {
            shouldReset = true;
        } else if (!dockingState.contains(DockingState.OPEN_AS_FLOATING) && !dockingState.contains(DockingState.ALWAYS_OPEN_AS_FLOATING) && dockingView != null && dockingView.isUndocked()) {
            shouldReset = true;
        }
        if (shouldReset) {
            dockingView.remove(workPanel);
            disposeDockingView();
            createDockingView();
            load();
        }
    }

    /**
     * Requests the content's preferred size plus title bar and toolbar heights; a lone floating
     * window is packed, a docked view moves its split divider.
     */
    public void adjustSize() {
        if (contentPane != null && contentPane.getPreferredSize() != null) {
            Dimension pref = contentPane.getPreferredSize();
            pref.setSize(pref.getWidth(), pref.getHeight() + getHeightBuffer());
            
            internalAdjustSize(pref);
        }
    }

    private void internalAdjustSize(Dimension neededSize) {
        if (isOnlyFloatingChild()) {
            parentWindow.pack();
        } else {
            internalAdjustHeight(neededSize);
        }
    }

    /**
     * Fits a docked view's height by moving the nearest vertical split divider. Splits 60 pixels
     * high or less are left alone, and requests are capped at 90%. E.g. split 500, request 200:
     * top view puts the divider at 200/500 = 0.400, bottom view at 300/500 = 0.600; a request of
     * 480 becomes 450. A lone floating view outside any split packs its window.
     */
    private void internalAdjustHeight(Dimension neededSize) {
        boolean wasResized = false;
        if (null != dockingView) {
            SplitWindow splitWindow = findFirstVerticalParentSplitWindow(dockingView);
            if (null != splitWindow) {
                int h = splitWindow.getHeight();
                if (h > 60) { // only messing with this height of window and higher
                    int maxHeight = Float.valueOf(splitWindow.getHeight() * maxDividerAdjustedHeight).intValue();
                    int adjustedNeededHeight = neededSize.height;
                    adjustedNeededHeight = adjustedNeededHeight > maxHeight ? maxHeight : adjustedNeededHeight;
                    // The view is in the top part when it lies under the split's left window; the
                    // divider location is always the top part's share.
                    boolean isTop = DockingUtil.isAncestor(splitWindow.getLeftWindow(), dockingView);

                    int newTopHeight = isTop ? adjustedNeededHeight : splitWindow.getHeight() - adjustedNeededHeight;

                    if (newTopHeight > 0 && splitWindow.getHeight() > 0) {
                        BigDecimal topH = new BigDecimal(newTopHeight);
                        // Scale 3 carries into the division, so the fraction is rounded half up to
                        // three places: 200 over 600 gives 0.333.
                        topH = topH.setScale(3);
                        BigDecimal swHeight = new BigDecimal(splitWindow.getHeight());
                        BigDecimal newLocation = topH.divide(swHeight, RoundingMode.HALF_UP);
                        splitWindow.setDividerLocation(newLocation.floatValue());
                        wasResized = true;
                    }
                }
            } else if (dockingView.isUndocked() && isOnlyChildInFloatingWindow(dockingView)) {
                Window window = getWindowFor(dockingView);
                if (null != window) {
                    window.pack();
                    setSize(getPreferredSize());
                }
            }
        }
        if (wasResized) {
            topRootWindow.revalidate();
        }
    }

    /**
     * Uses this layout's preferred size, which for a docked view is the view's own preferred size;
     * a null size asks for height 0.
     */
    public void adjustHeight() {
        if (null != dockingView && contentPane != null) {
            Dimension contentPanePrefSize = getPreferredSize();
            int neededHeight = (null != contentPanePrefSize) ? contentPanePrefSize.height : 0;
            Dimension newSize = new Dimension(getWidth(), neededHeight);
            internalAdjustHeight(newSize);
        }
    }

    /**
     * Height added to the panel: the title bar height when one is or should be shown, plus the
     * toolbar's preferred height.
     */
    private int getHeightBuffer() {
        return getTitleBarHeight() + getToolBarHeight();
    }

    private int getTitleBarHeight() {
        int retVal = 0;
        if (dockingView != null && dockingView.getViewProperties().getViewTitleBarProperties().getVisible()) {
            retVal = DEFAULT_TITLEBAR_HEIGHT;
        } else {
            boolean shouldHaveTitleBar = shouldHaveTitleBar();
            if (shouldHaveTitleBar) {
                retVal = DEFAULT_TITLEBAR_HEIGHT;
            }
        }
        return retVal;
    }

    /**
     * Always-floating views and those marked NO_TITLEBAR get no title bar.
     */
    private boolean shouldHaveTitleBar() {
        return !dockingState.contains(DockingState.ALWAYS_OPEN_AS_FLOATING) && !dockingState.contains(DockingState.NO_TITLEBAR);
    }

    private int getToolBarHeight() {
        int retVal = 0;
        if (null != viewContainer && null != viewContainer.getToolBar()) {
            retVal = viewContainer.getToolBar().getPreferredSize().height;
        }

        return retVal;
    }

    /**
     * Places a view that has no parent yet: floating when its state asks, otherwise into the root
     * window unless it is a toolbar. Focus is requested and remembered bounds are cleared
     * afterwards.
     */
    private void load() {
        if (null == dockingView.getWindowParent()) {
            if (dockingView.dockingStateContains(DockingState.ALWAYS_OPEN_AS_FLOATING) || dockingView.dockingStateContains(DockingState.OPEN_AS_FLOATING)) {
                showDockingViewAsFloating();
            } else if (!dockingView.dockingStateContains(DockingState.OPEN_AS_TOOLBAR)) {
                addWindowToParent(dockingView);
            }
            requestFocusFirstTime();
            resetParentWindowVars();
        }
    }

    /**
     * Two nested invokeLater calls push the request past events queued by the current work and by
     * the first round. A stored first-focus component is used once; otherwise the frame picks its
     * best focus.
     */
    private void requestFocusFirstTime() {
        SwingUtilities.invokeLater(() -> {
            SwingUtilities.invokeLater(() -> {
                if (null != firstFocusComponent) {
                    firstFocusComponent.requestFocusInWindow();
                    firstFocusComponent = null;
                } else if (null != ilFrame) {
                    ilFrame.setBestFocus();
                }
            });
        });
    }

    /**
     * Accepts any transfer that carries a shelf button, so such drags count as importable over the
     * main frame.
     */
    static class DockingLayoutTransferHandler extends TransferHandler {
        @Override
        public boolean canImport(final TransferHandler.TransferSupport support) {
            ShelfButton shelfBtn = getShelfBtnFrom(support.getTransferable());
            return shelfBtn != null;
        }
    }

    /**
     * Compares the view's current window ancestor with the known one and acts only on a change;
     * with no view, a known parent is cleared.
     */
    private void updateParentWindow() {
        Window origWindow = parentWindow;
        boolean changed = false;
        if (null != dockingView) {
            Window newWindow = SwingUtilities.getWindowAncestor(dockingView);
            if (newWindow != parentWindow) {
                parentWindow = newWindow;
                changed = true;
            }
        } else if (parentWindow != null) {
            // This is basically if we are just gettingStarted and parentWindow is set to something, but dockingView is null
            parentWindow = null;
            changed = true;
        }
        if (changed) {
            processParentWindowChanged(origWindow);
        }
    }

    /**
     * Moves the window and component listeners from the old window to the new one, lets the view
     * recompute its lone-floating status, and applies remembered settings on a later event cycle.
     */
    private void processParentWindowChanged(Window origWindow) {
        if (null != origWindow) {
            origWindow.removeComponentListener(parentWindowCompListener);
            origWindow.removeWindowListener(parentWindowListener);
        }
        if (null != dockingView) {
            dockingView.updateOnlyFloatingChild();
        }
        if (null != parentWindow) {
            parentWindow.addComponentListener(parentWindowCompListener);
            parentWindow.addWindowListener(parentWindowListener);
            SwingUtilities.invokeLater(DockingLayout.this::updateParentWindowInfo);
        }
    }

    /**
     * Several layouts can share one parent window, the main frame when docked, so activation is
     * forwarded only when this layout has the window alone or holds focus; the window manager then
     * moves this frame up in its focus order. Deactivation goes to all listeners.
     */
    private class ParentWindowListener extends WindowAdapter {
        @Override
        public void windowActivated(WindowEvent e) {
            if (isOnlyFloatingChild() || workPanel.isFocusOwner() || (null != dockingView && dockingView.isSelfOrChildFocused())) {
                for (WindowListener listener : windowListeners) {
                    listener.windowActivated(e);
                }
                if (WindowManager.getInstance() != null) {
                    WindowManager.getInstance().updateFocusOrder(DockingLayout.this.ilFrame);
                }
            }
        }

        @Override
        public void windowDeactivated(WindowEvent e) {
            for (WindowListener listener : windowListeners) {
                listener.windowDeactivated(e);
            }
        }
    }

    /**
     * Any hierarchy change, such as the panel moving between the main frame and a floating window,
     * re-checks which window holds the view.
     */
    private class WorkPanelHierarchyListener implements HierarchyListener {
        @Override
        public void hierarchyChanged(HierarchyEvent e) {
            if (e.getID() == HierarchyEvent.HIERARCHY_CHANGED) {
                updateParentWindow();
            }
        }
    }

    private HierarchyListener workPanelHierarchyListener = new WorkPanelHierarchyListener();

    /**
     * Reapplies a renamed view's stored name before and after each docking event goes to the
     * adapter, so the custom title is in the view properties both while and after the event is
     * handled.
     */
    private class ViewDockingWindowListener extends DockingWindowAdapter {

        @Override
        public void windowClosed(DockingWindow window) {
            if (window instanceof DockingView) {
                renameWindowTab(window);
                // On close the listener also detaches itself from that window.
                window.removeListener(dockingWindowListener);
            }
        }

        @Override
        public void windowClosing(DockingWindow window) {
            // An OperationAbortedException from the adapter call is only logged and does not reach
            // the caller; the title is reapplied either way.
            try {
                renameWindowTab(window);
                super.windowClosing(window);
            } catch (OperationAbortedException e) {
                StringOut.stackTrace(e.getMessage());
            }
            renameWindowTab(window);
        }

        @Override
        public void viewFocusChanged(net.infonode.docking.View previouslyFocusedView, net.infonode.docking.View focusedView) {
            if (previouslyFocusedView instanceof DockingView && ((DockingView) previouslyFocusedView).wasViewRenamed()) {
                previouslyFocusedView.getViewProperties().setTitle(((DockingView) previouslyFocusedView).getNewViewName());
            }
            if (focusedView instanceof DockingView && ((DockingView) focusedView).wasViewRenamed()) {
                focusedView.getViewProperties().setTitle(((DockingView) focusedView).getNewViewName());
            }
            super.viewFocusChanged(previouslyFocusedView, focusedView);
        }

        @Override
        public void windowAdded(DockingWindow addedToWindow, DockingWindow addedWindow) {
            renameWindowTab(addedToWindow);
            renameWindowTab(addedWindow);
            super.windowAdded(addedToWindow, addedWindow);
            renameWindowTab(addedToWindow);
            renameWindowTab(addedWindow);
        }

        @Override
        public void windowRemoved(DockingWindow window1, DockingWindow window2) {
            renameWindowTab(window1);
            renameWindowTab(window2);
            super.windowRemoved(window1, window2);
            renameWindowTab(window1);
            renameWindowTab(window2);
        }

        @Override
        public void windowShown(DockingWindow window) {
            renameWindowTab(window);
            super.windowShown(window);
            renameWindowTab(window);
        }

        @Override
        public void windowMinimized(DockingWindow window) {
            renameWindowTab(window);
            super.windowMinimized(window);
            renameWindowTab(window);
        }

        @Override
        public void windowMinimizing(DockingWindow window) {
            try {
                renameWindowTab(window);
                super.windowMinimizing(window);
            } catch (OperationAbortedException e) {
                StringOut.stackTrace(e.getMessage());
            }
            renameWindowTab(window);
        }

        @Override
        public void windowDocked(DockingWindow window) {
            renameWindowTab(window);
            super.windowDocked(window);
            renameWindowTab(window);
        }

        @Override
        public void windowDocking(DockingWindow window) {
            try {
                renameWindowTab(window);
                super.windowDocking(window);
            } catch (OperationAbortedException e) {
                StringOut.stackTrace(e.getMessage());
            }
            renameWindowTab(window);
        }

        @Override
        public void windowUndocked(DockingWindow window) {
            renameWindowTab(window);
            super.windowUndocked(window);
            renameWindowTab(window);
        }

        @Override
        public void windowUndocking(DockingWindow window) {
            try {
                renameWindowTab(window);
                super.windowUndocking(window);
            } catch (OperationAbortedException e) {
                StringOut.stackTrace(e.getMessage());
            }
            renameWindowTab(window);
        }

        @Override
        public void windowRestored(DockingWindow window) {
            renameWindowTab(window);
            super.windowRestored(window);
            renameWindowTab(window);
        }

        @Override
        public void windowRestoring(DockingWindow window) {
            try {
                renameWindowTab(window);
                super.windowRestoring(window);
            } catch (OperationAbortedException e) {
                StringOut.stackTrace(e.getMessage());
            }
            renameWindowTab(window);
        }

        @Override
        public void windowMaximized(DockingWindow window) {
            renameWindowTab(window);
            super.windowMaximized(window);
            renameWindowTab(window);
        }

        @Override
        public void windowMaximizing(DockingWindow window) {
            try {
                renameWindowTab(window);
                super.windowMaximizing(window);
            } catch (OperationAbortedException e) {
                StringOut.stackTrace(e.getMessage());
            }
            renameWindowTab(window);
        }

        @Override
        public void windowHidden(DockingWindow window) {
            renameWindowTab(window);
            super.windowHidden(window);
            renameWindowTab(window);
        }

        /**
         * Only renamed DockingViews are touched; every other window passes through unchanged.
         */
        private void renameWindowTab(DockingWindow window) {
            if (window instanceof DockingView) {
                DockingView view = (DockingView) window;
                if (view.wasViewRenamed()) {
                    view.getViewProperties().setTitle(view.getNewViewName());
                }
            }
        }
    }

    private DockingWindowListener dockingWindowListener = new ViewDockingWindowListener();

    /**
     * Keeps remembered size and location in step with the floating window for layout saving, and
     * reapplies a custom title on every move or resize.
     */
    private class ParentWindowComponentListener extends ComponentAdapter {

        @Override
        public void componentResized(final ComponentEvent e) {
            if (dockingView.wasViewRenamed()) {
                dockingView.getViewProperties().setTitle(dockingView.getNewViewName());
            }

            if (isOnlyFloatingChild()) {
                parentWindowSize = parentWindow.getSize();
            }
        }

        @Override
        public void componentMoved(final ComponentEvent e) {
            if (dockingView.wasViewRenamed()) {
                dockingView.getViewProperties().setTitle(dockingView.getNewViewName());
            }

            if (isOnlyFloatingChild()) {
                parentWindowLocation = parentWindow.getLocation(); // Keep the parentWindowLocation variable updated for saving layouts
            }
        }
    }

    private ComponentListener parentWindowCompListener = new ParentWindowComponentListener();

    /**
     * Layer UI whose visible glass pane holds overlay components above rootPanel; MigLayout
     * without insets is installed on the first add, and null constraints become empty ones.
     */
    static class DockingLayoutWrapperUI extends AbstractLayerUI<JComponent> {
        private JLayer<JComponent> internalComp;
        private boolean layoutSet;

        public DockingLayoutWrapperUI() {
        }

        @Override
        public void installUI(final JComponent c) {
            super.installUI(c);
            internalComp = ((JLayer<JComponent>) c);
            internalComp.getGlassPane().setVisible(true);
        }

        public void addComponent(JComponent c, Object constraints) {
            setLayout();
            constraints = null == constraints ? "" : constraints;
            internalComp.getGlassPane().add(c, constraints);
        }

        public void removeComponent(JComponent c) {
            internalComp.getGlassPane().remove(c);
        }

        private void setLayout() {
            if (!layoutSet) {
                internalComp.getGlassPane().setLayout(new MigLayout("insets 0 0 0 0"));
                layoutSet = true;
            }
        }
    }

    /**
     * Receives both load events from EventRegistry and routes them by type.
     */
    private static class LoadLayoutListener extends EREventListener {
        public LoadLayoutListener(Object target) {
            super(target);
        }

        @Override
        public void doEvent(EventObject e) {
            if (e instanceof LoadLayoutCompleteEvent) {
                // Deferred twice on the Swing thread so it runs after pending UI work
                SwingUtilities.invokeLater(() -> {
                    SwingUtilities.invokeLater(() -> {
                        doEvent((LoadLayoutCompleteEvent) e);
                    });
                });
            }
            if (e instanceof LoadLayoutStartEvent) {
                doEvent((LoadLayoutStartEvent) e);
            }
        }

        /**
         * After a load: unclaimed placeholders are disposed, the loading flag and floating
         * override are reset, a pending off-screen warning is shown, the main frame appears for
         * default docking, staged status messages are shown and progress ends.
         */
        public void doEvent(LoadLayoutCompleteEvent e) {
            if (e != null) {
                cleanUpPlaceHolders();

                loadingLayout.set(false);
                floatingOverride.set(FloatingOverride.NONE);
                warnUserOfScreenMove();
                if (isDefaultDocking()) {
                    setMainFrameVisible(true);
                }

                SystemStatusFrame statusFrame = SystemStatusFrame.getInstance();
                if (statusFrame != null) {
                    statusFrame.showStagedMessages();
                }

                NProgressMgrWorker.getInstance().updateStatus("Load Layout Complete.");
                NProgressMgrWorker.getInstance().end();
            }
        }

        /**
         * Under NO_FLOAT, frames created while loading do not open floating unless all views load
         * floating; the progress text is set even for a null event.
         */
        public void doEvent(LoadLayoutStartEvent e) {
            if (e != null) {
                loadingLayout.set(true);
                floatingOverride.set(FloatingOverride.NO_FLOAT);
            }
            NProgressMgrWorker.getInstance().updateStatus("Loading Home Layout...");
        }

    }
}
