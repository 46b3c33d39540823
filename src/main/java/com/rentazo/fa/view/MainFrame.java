/*
 * Supplies the shared base for application frames: keyboard shortcuts for window-wide actions, an
 * optional help menu, layout persistence into SettingsData, window icon selection and replies to a
 * direct message that launched the frame. Constructors record the global shift state and install
 * the shortcuts and a window listener, and dispose removes them again. loadDefaultLayout uses the
 * shift state and the event source to decide whether a saved default layout applies. It then
 * drives loadLayout and, for nav tool launches, moves the frame and pushes symbol, filter or alert
 * changes into subclass hooks. saveLayout and loadLayout share one key scheme, a layout name
 * followed by a short suffix such as WX or WH, so the geometry, toolbar and tab values written by
 * one are read back by the other.
 */
package com.rentazo.fa.view;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.applet.GlobalHotKeyHandler;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.filter.FilterList;
import com.rentazo.fa.data.properties.AlertProperties;
import com.rentazo.fa.event.AlertEvent;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.NavigationEventListener;
import com.rentazo.fa.event.OpenWindowEvent;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.HelpBundle;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.TagConstants;
import com.rentazo.fa.view.alert.AlertParentFrame;
import com.rentazo.fa.view.eventbus.WindowEventBus;
import com.rentazo.fa.view.filter.FilterParentFrame;
import com.rentazo.fa.view.filter.FilterTable;
import com.rentazo.fa.view.html.integrated.IntegratedMenuFeatureData;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.launchbar.MainMenuPopup;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.layout.events.RemoveLockedWindowEvent;
import com.rentazo.fa.view.oe.marketImpact.MarketImpactWindowListener;
import com.rentazo.fa.view.scrollticker.TickerParentFrame;
import com.rentazo.fa.view.util.RentazoHelp;
import com.rentazo.morganmarkets.client.MorganMarketsClient;
import com.rentazo.morganmarkets.json.DirectMessage;
import com.rentazo.morganmarkets.json.DirectPayload;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.service.entitlements.IntegratedHtmlEntitlement;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.TabWindow;

/**
 * Abstract class for all frames that have JMenuBars and want help menu and
 * acccess to static SettingsData
 */
@SuppressWarnings("CloneableImplementsClone")
public abstract class MainFrame
        extends ViewFrame
        implements Savable, TagConstants, HelpContextProvider {

    // static variables for common layout info.
    public static final String DEFAULT_LID = "Default"; // common saved layout lid.
    /**
     * These suffixes and lids are appended to a layout name, so a frame with layout id GenericF
     * and lid Default stores its x position under the key GenericFDefaultWX.
     */
    public static final String NAV_TOOL_LID = "NavToolTipLayoutID"; // common saved layout lid for nav tool
    public static final String LAYOUT_ID = "GenericF"; // common saved layout id.
    public static final String SAVED_AS_PERCENT = "SavedPercent"; // does saved layout use percentages (UM only).
    public static final String LAYOUTID_STRING = "LayoutID"; // string for layout id key field.
    public static final String WINDOW_SIZE_X_STRING = "WX"; // string for window size x location key field.
    public static final String WINDOW_SIZE_Y_STRING = "WY"; // string for window size y location key field.
    public static final String WINDOW_SIZE_HEIGHT_STRING = "WH"; // string for window size height key field.
    public static final String WINDOW_SIZE_WIDTH_STRING = "WW"; // string for window size width key field.
    public static final String WINDOW_STATE_STRING = "WS"; // string for window state key field.
    public static final String TOOLBAR_VISIBLE_STRING = "TBVisible"; // string for toolbar visible key field.
    public static final String DOCKING_TAB_SELECTED = "DTabSelect"; // string for tab window status selected key field.
    /**
     * Written and read only for layout names that start with "Frame", as a comma-separated list of
     * long ids.
     */
    public static final String PRETRADE_FRAME_IDS ="PretradeFrameIDs"; // string for MarketImpact Order window that are linked to an parent OE trade ticket
    public static final String DOCKING_VIEW_TITLE = "DockingViewTitle"; // string for docking view property key field.
    /**
     * These labels are looked up once, when the class loads, from theStringBundle.
     */
    protected static final String HELP_MENU = theStringBundle.getString("HelpMenu");
    protected static final String OK_STRING = theStringBundle.getString("OK_Str");
    protected static final String CANCEL_STRING = theStringBundle.getString("Cancel_Str");
    /**
     * Action-map keys shared by initKeyboardShortcuts, which binds them, and
     * disposeKeyboardShortcuts, which removes them again.
     */
    protected static final String minimizeAllString = "minimizeAll";
    protected static final String minimizeAllString2 = "minimizeAll2";
    protected static final String normalizeAllString = "normalizeAll";
    protected static final String moveAllWindowString = "moveAll";
    protected static final String saveLayoutString = "saveLayout";
    protected static final String toggleToolBarString = "toggleToolBar";
    protected static final Font menuFont = LAFSettings.getMenuFont();
    protected static ResourceHandler helpBundle = ResourceManager.getResourceHandler( HelpBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * Each frame gets its own adapter instance, so dispose can remove exactly the listener that
     * the constructor added.
     */
    private final MFWindowAdapter mfWindowAdapter = new MFWindowAdapter();
    protected JMenu helpMenu;
    protected String helpExtURL = "";
    /**
     * loadLayout overwrites this from the saved TBVisible key, with visible as the default;
     * wantToolBarVisible changes only through its setter.
     */
    protected boolean toolBarVisible = true; // will be overwritten by settings but default is visible.
    protected boolean wantToolBarVisible = true;
    protected boolean isNavToolInstance = false;
    /**
     * Two separate minimize instances back the Ctrl+M and Ctrl+H bindings, and both call the same
     * WindowManager method.
     */
    protected MinimizeAllAction minimizeAllAction = new MinimizeAllAction();
    protected MinimizeAllAction minimizeAllAction2 = new MinimizeAllAction();
    protected NormalizeAllAction normalizeAllAction = new NormalizeAllAction();
    protected MoveAllWindowAction moveAllWindowAction = new MoveAllWindowAction();
    protected SaveLayoutAction saveLayoutAction = new SaveLayoutAction();
    protected ToggleToolBarAction toggleToolBarAction = new ToggleToolBarAction();
    /** The guid. */
    protected String guid = null;
    protected MFHelpListener helpListener = new MFHelpListener();
    /**
     * loadDefaultLayout sets this to false whenever it finds and applies a saved default layout.
     */
    protected boolean doLinkage = true; // true: use passed symbol, false: do not use passed symbol
    /**
     * Filled by addPretradeFrameId or by loadLayout for Frame-named layouts, and written back by
     * saveLayout; the getter hands out this list itself, not a copy.
     */
    protected  List<Long> pretradeFrameIdList = new ArrayList<>();// pretrade frames that an OE ticket order is linked to.
    /**
     * -1 means no state is recorded. Each constructor overwrites it with the global shift state at
     * creation, and setShiftState can replace it before loadDefaultLayout reads it.
     */
    private int saveShiftState = -1;
    /**
     * Non-null only after setDirectMessage; it gates both sendDirectResponse and
     * isFrameLaunchedFromDirectMessage.
     */
    private DirectMessage directMessage;

    /**
     * Constructs a MainFrame, with the <code>entitlementId</code>
     */
    public MainFrame(Set<DockingState> initDockingState, IntegratedHtmlEntitlement integratedHtmlEntitlement) {
        // The entitlement supplies both the id and the title passed to ViewFrame, so a null
        // entitlement fails here with a NullPointerException before any other setup.
        super(integratedHtmlEntitlement.getEntitlementId(), integratedHtmlEntitlement.getTitle(), initDockingState);
        // The shift state is captured at construction, so loadDefaultLayout later uses the value
        // read at creation instead of a fresh read.
        saveShiftState = GlobalHotKeyHandler.getShiftState();
        // initKeyboardShortcuts runs during construction, so an override in a subclass executes
        // before that subclass's own field initializers.
        initKeyboardShortcuts();
        addWindowListener(mfWindowAdapter);
        // Registers the frame with the shared window event bus singleton.
        WindowEventBus.getInstance().trackFrame(this);
    }

    public MainFrame( IntegratedHtmlEntitlement integratedHtmlEntitlement ){
        super( integratedHtmlEntitlement.getEntitlementId(), integratedHtmlEntitlement.getTitle(), null);
        saveShiftState = GlobalHotKeyHandler.getShiftState();
        initKeyboardShortcuts();
        addWindowListener(mfWindowAdapter);
        WindowEventBus.getInstance().trackFrame(this);
    }

    public MainFrame() {
        super(null);
        saveShiftState = GlobalHotKeyHandler.getShiftState();
        initKeyboardShortcuts();
        addWindowListener(mfWindowAdapter);
        WindowEventBus.getInstance().trackFrame(this);
    }

    public MainFrame(Set<DockingState> initDockingState) {
        super(null, initDockingState);
        saveShiftState = GlobalHotKeyHandler.getShiftState();
        initKeyboardShortcuts();
        addWindowListener(mfWindowAdapter);
        WindowEventBus.getInstance().trackFrame(this);
    }

    public MainFrame(String title, Set<DockingState> initDockingState) {
        super(title, initDockingState);
        saveShiftState = GlobalHotKeyHandler.getShiftState();
        initKeyboardShortcuts();
        addWindowListener(mfWindowAdapter);
        WindowEventBus.getInstance().trackFrame(this);
    }

    public MainFrame(String title) {
        // Delegates to the title and docking-state constructor, passing a null docking state.
        this(title, null);
        WindowEventBus.getInstance().trackFrame(this);
    }

    public MainFrame(boolean doMDI) {
        super(null, doMDI);
        saveShiftState = GlobalHotKeyHandler.getShiftState();
        initKeyboardShortcuts();
        addWindowListener(mfWindowAdapter);
        WindowEventBus.getInstance().trackFrame(this);
    }

    public MainFrame(String title, int w, int h, Set<DockingState> initDockingState) {
        // The w and h values go to ViewFrame as the frame's initial size.
        super(title, w, h, initDockingState);
        saveShiftState = GlobalHotKeyHandler.getShiftState();
        initKeyboardShortcuts();
        addWindowListener(mfWindowAdapter);
        WindowEventBus.getInstance().trackFrame(this);

    }

    public MainFrame(String title, int w, int h) {
        super(title, w, h);
        saveShiftState = GlobalHotKeyHandler.getShiftState();
        initKeyboardShortcuts();
        addWindowListener(mfWindowAdapter);
        WindowEventBus.getInstance().trackFrame(this);
    }

    /**
     * Adds a <code>HelpMenu</code> to the <code>JMenuBar</code> or <code>JTabbedPane</code>.
     * @param menuBar the <code>JMenuBar</code> or <code>JTabbedPane</code> to add the help menu to.
     */
    public void addHelpMenu(JComponent menuBar) {

        // The menu object is created on every call, even when the feature is off; in that case
        // getHelpMenu returns a menu that was never added to menuBar.
        helpMenu = new JMenu(HELP_MENU);

        // feature 58: help files
        if (UserData.getMasterUser().isFeatureEnabled(58)) {
            helpMenu.setFont(menuFont);
            JMenuItem helpMI = new JMenuItem(HELP_MENU);
            helpMI.addActionListener(helpListener);
            helpMI.setFont(menuFont);
            helpMenu.add(helpMI);
            menuBar.add(helpMenu);
        }
    }

    /**
     * Empty hook. loadDefaultLayout calls it with the symbol string from a nav tool launch, so it
     * only has an effect when overridden.
     */
    public void changeSymbol(String symbol) {
    }

    /**
     * Empty hook that takes the cycle event along with the symbol; nothing in this class calls it.
     */
    public void changeSymbol(String symbol, CycleEventManager.CycleWindowEvent event) {
    }

    /**
     * Empty hook for subclasses.
     */
    public void commitSymbol() {
    }

    /**
     * Lays out buttons right-aligned with 5-pixel horizontal and 4-pixel vertical gaps, and gives
     * every JButton the same preferred size, the largest width and largest height found among
     * them. Entries that are not JButtons are skipped in all three passes and never reach the
     * panel, and an empty list yields an empty panel.
     */
    public JPanel createButtonPanel(List<Component> buttonList) {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,
                5, 4));

        Iterator<Component> buttonIter = buttonList.iterator();

        while (buttonIter.hasNext()) {
            Object buttonObj = buttonIter.next();

            if (buttonObj instanceof JButton) {
                JButton button = (JButton) buttonObj;

                buttonPanel.add(button);
            }
        }

        // Example: buttons preferring 60x22 and 75x20 both end up preferring 75x22, because width
        // and height maxima are taken separately.
        int width = 0;
        int height = 0;
        buttonIter = buttonList.iterator();

        while (buttonIter.hasNext()) {
            Object buttonObj = buttonIter.next();

            if (buttonObj instanceof JButton) {
                int preferredWidth = ((JButton) buttonObj).getPreferredSize().width;
                int preferredHeight = ((JButton) buttonObj).getPreferredSize().height;
                width = Math.max(width, preferredWidth);
                height = Math.max(height, preferredHeight);
            }
        }

        // All the buttons share this one Dimension object as their preferred size.
        Dimension preferredSize = new Dimension(width, height);
        buttonIter = buttonList.iterator();

        while (buttonIter.hasNext()) {
            Object buttonObj = buttonIter.next();

            if (buttonObj instanceof JButton) {
                JButton button = (JButton) buttonObj;
                button.setPreferredSize(preferredSize);
            }
        }

        return buttonPanel;
    }

    /**
     * Builds an OK then Cancel pair with the localized labels, each wired to its own listener, and
     * sizes them uniformly through createButtonPanel.
     */
    public JPanel createOkCancelButtonPanel(ActionListener okActionListener, ActionListener cancelActionListener) {
        JButton okButton = new JButton(OK_STRING);
        JButton cancelButton = new JButton(CANCEL_STRING);
        okButton.addActionListener(okActionListener);
        cancelButton.addActionListener(cancelActionListener);
        List<Component> buttonList = new ArrayList<>();
        buttonList.add(okButton);
        buttonList.add(cancelButton);
        return createButtonPanel(buttonList);
    }

    @Override
    public void dispose() {
        // The finally block makes sure ViewFrame.dispose still runs if removing the shortcuts or
        // the listener throws.
        try {
            disposeKeyboardShortcuts();
            removeWindowListener(mfWindowAdapter);
        }
        finally {
            super.dispose();
        }
    }

    /**
     * disposes the keystroke actions
     */
    protected void disposeKeyboardShortcuts() {
        // Docking frames keep their bindings on the active component's action map and other frames
        // on the root pane's. If a docking frame has no active component, nothing is removed.
        ActionMap rootActionMap = null;
        if (isDockingFrame()) {
            JComponent view = (JComponent) getActiveComp();
            if (null != view) {
                rootActionMap = view.getActionMap();
            }
        }
        else {
            rootActionMap = getRootPane().getActionMap();
        }
        // clean up
        if (null != rootActionMap) {
            // Only action-map entries are removed here; the keystrokes stay in the input map but
            // no longer resolve to an action.
            rootActionMap.remove(minimizeAllString);
            rootActionMap.remove(minimizeAllString2);
            rootActionMap.remove(normalizeAllString);
            rootActionMap.remove(saveLayoutString);
            rootActionMap.remove(toggleToolBarString);
        }
    }

    /** Returns the default layout id. */
    public String getDefaultLid() {
        return MainFrame.DEFAULT_LID;
    }

    public DirectMessage getDirectMessage() {
        return directMessage;
    }

    /**
     * Helper method that provides a help context string for the main frame.
     */
    @Override
    public String getHelpContext() {
        // The help context is the layout id, which is GenericF unless getLayoutID is overridden.
        return getLayoutID();
    }

    /**
     * Returns the help menu.
     *
     * @return the JMenu that is the help menu
     */
    public JMenu getHelpMenu() {
        return helpMenu;
    }

    /**
     * Returns the URL to the help file specific to this frame.
     *
     * @return the help file URL
     */
    public String getHelpURL() {
        return helpExtURL;
    }

    /**
     * Return a unique identifier for this main frame.
     *
     * @return the string that is the unique identifier.
     */
    public String getID() {
        // The GUID is generated on the first call and then reused for the life of the frame,
        // unless guid is reassigned.
        if (guid == null) {
            guid = Util.generateGUID();
        }

        return guid;
    }

    /** Returns a <code>String</code> that is the layout ID of <code>MainFrame</code>. */
    public String getLayoutID() {
        // Overriding this changes the prefix of every key built by loadDefaultLayout,
        // saveDefaultLayout and removeDefaultLayout, and the value saveLayout writes under
        // LayoutID.
        return LAYOUT_ID;
    }

    /** Returns a <code>SymbolData</code> that is the current symbol of <code>MainFrame</code>. */
    public SymbolData getSymbolData() {
        // Null unless overridden.
        return null;
    }

    /** Returns a <code>String</code> that is the subscribe symbol lid <code>MainFrame</code>. */
    public String getSymbolLid() {
        // A null lid makes loadDefaultLayout skip storing the nav tool symbol into the settings.
        return null; // don't save the symbol.
    }

    /**
     * Performs any initialization of the <code>MainFrame</code>.
     */
    protected void initDefaults() {
    }

    public MainFrame(Set<DockingState> initDockingState, NFrameType frameType) {
        super(null, initDockingState, frameType);
        saveShiftState = GlobalHotKeyHandler.getShiftState();
        initKeyboardShortcuts();
        addWindowListener(mfWindowAdapter);
    }

    public MainFrame(Set<DockingState> initDockingState, NFrameType frameType, IntegratedHtmlEntitlement integratedHtmlEntitlement) {
        super(integratedHtmlEntitlement.getEntitlementId(), integratedHtmlEntitlement.getTitle(), initDockingState, frameType);
        saveShiftState = GlobalHotKeyHandler.getShiftState();
        initKeyboardShortcuts();
        addWindowListener(mfWindowAdapter);
    }

    /**
     * sets up the keystroke actions
     */
    protected void initKeyboardShortcuts() {
        // Docking frames bind on the docking window with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so
        // the keys work while focus is inside that view. Plain frames bind on the root pane with
        // WHEN_IN_FOCUSED_WINDOW, so the keys work anywhere in the window.
        ActionMap rootActionMap;
        InputMap focusedWindowInputMap;
        if (isDockingFrame()) {
            DockingWindow view = getDockingWindow();
            rootActionMap = view.getActionMap();
            focusedWindowInputMap = view.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        }
        else {
            rootActionMap = getRootPane().getActionMap();
            focusedWindowInputMap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        }
        // add keystroke actions
        rootActionMap.put(minimizeAllString, minimizeAllAction);
        // The menu shortcut mask used below is Ctrl on Windows and Linux and Command on macOS;
        // Alt+T uses a fixed Alt mask instead.
        rootActionMap.put(minimizeAllString2, minimizeAllAction2);
        rootActionMap.put(normalizeAllString, normalizeAllAction);
        // The move-all binding uses the keystroke constant defined on DockingLayout rather than
        // one built here.
        rootActionMap.put(moveAllWindowString,moveAllWindowAction);
        rootActionMap.put(saveLayoutString, saveLayoutAction);
        rootActionMap.put(toggleToolBarString, toggleToolBarAction);
        // Ctrl + M
        focusedWindowInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_M, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), minimizeAllString);
        // Ctrl + H
        focusedWindowInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_H, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), minimizeAllString2);
        // Ctrl + N
        focusedWindowInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), normalizeAllString);

        // move all windows
        focusedWindowInputMap.put(DockingLayout.MOVE_WINDOWS_KEYSTROKE,moveAllWindowString);

        // Ctrl + S
        focusedWindowInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_S, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), saveLayoutString);
        // Alt + T
        focusedWindowInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.ALT_MASK), toggleToolBarString);
    }

    /**
     * Climbs the container chain from dw's parent and reports whether a TabWindow is met.
     * saveLayout writes tab selection and renamed titles only when this returns true.
     */
    private boolean isDockingWindowInTabbedFrame(DockingWindow dw) {
        // determine if the docking window has a parent that is a tab window
        boolean inTabbedFrame = false;

        Container cont = dw.getParent();

        while (cont != null && !(cont instanceof TabWindow)) {
            cont = cont.getParent();

            if (cont instanceof TabWindow) {
                inTabbedFrame = true;
            }
        }

        return inTabbedFrame;
    }

    /**
     * True once setDirectMessage has stored a non-null message.
     */
    public boolean isFrameLaunchedFromDirectMessage() {
        return directMessage != null;
    }

    /**
     * Walks toward the nearest TabWindow while remembering in prev the last DockingWindow seen
     * below it, because the tab window's selected child can be an enclosing window rather than dw
     * itself. Example: dw inside another DockingWindow D inside a TabWindow counts as selected
     * when D is the selected tab.
     */
    private boolean isSelectedInDockingTab(DockingWindow dw) {
        // determine if the docking window is the selected tab of its parent tab window
        boolean selected = false;

        Container cont = dw.getParent();
        Container prev = dw;
        while (cont != null && !(cont instanceof TabWindow)) {
            cont = cont.getParent();

            if (cont instanceof TabWindow) {
                TabWindow tw = (TabWindow) cont;

                if (tw.getSelectedWindow() == prev) {
                    selected = true;
                }
                // The loop stops at the first TabWindow, so only the nearest tab level is checked.
                break;
            }
            else if (cont instanceof DockingWindow) {
                prev = cont;
            }
        }

        return selected;
    }

    /**
     * Returns if the toolbar is visible.
     *
     * @return if the toolbar is visible.
     */
    public boolean isToolBarVisible() {
        return toolBarVisible;
    }

    public boolean isWantToolBarVisible() {
        return wantToolBarVisible;
    }

    /**
     * Loads the default layout[].
     */
    public void loadDefaultLayout() {
        // Uses settings type 0 and no event; with no event, the saved default is loaded only when
        // the recorded shift state is 402.
        loadDefaultLayout(null, 0);
    }

    /**
     * Loads the default layout[].
     */
    public void loadDefaultLayout(OpenWindowEvent e) {
        loadDefaultLayout(e, 0);
    }

    /**
     * Loads the default layout[].
     */
    public void loadDefaultLayout(OpenWindowEvent e, int settingsDataType) {

        // This stays true unless a saved layout is found and applied. initDefaults therefore runs
        // for a frame whose shift state is not 402, or when no matching settings exist.
        boolean doInitDefaults = true;

        // The state recorded at construction or by setShiftState wins; only -1 falls back to the
        // live global state.
        int shiftState = saveShiftState == -1 ? GlobalHotKeyHandler.getShiftState() : saveShiftState;
        StringOut.println("shiftState:" + shiftState);
        // With no event, src is null and both instanceof tests below fail, so neither override
        // applies.
        Object src = e == null ? null : e.getSource();
        // 402 is the hot key state that requests the saved default layout
        if(src instanceof NavigationEventListener){
            // A navigation listener source forces the saved-layout path, whatever shift state was
            // recorded.
            shiftState = 402;
        }

        String defaultLayoutID = null;
        // A nav tool button switches to the separate NAV_TOOL_LID key and marks the frame as a nav
        // tool instance. removeDefaultLayout and saveDefaultLayout read this flag later, so they
        // act on the key chosen here.
        if (src instanceof NavToolTipUtil.ButtonPressAction) {
            shiftState = 402;
            defaultLayoutID = NAV_TOOL_LID;
            isNavToolInstance = true;
        }
        else {
            defaultLayoutID = getDefaultLid();
            isNavToolInstance = false;
        }

        if (shiftState == 402) {

            // setting for defaultLayout need to be loaded for NavTool and then fall back to regular defaultLayout
            //if not found then fall back to the code below.
            String windowID = getLayoutID();

            // Example key: layout id GenericF and lid NavToolTipLayoutID give
            // GenericFNavToolTipLayoutID. If that entry is missing for a nav tool instance,
            // GenericFDefault is tried next.
            SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection(settingsDataType);
            if (setColl != null) {
                SettingsData settingsData = setColl.get(windowID + defaultLayoutID);
                if (settingsData == null && isNavToolInstance) {
                    // try to load the regular file
                    settingsData = setColl.get(windowID + getDefaultLid());
                }

                if (settingsData != null) {
                    // we found the local lid clear the remote lid, don't want unsupported linkages etc to occur.
                    setDoLinkage(false);

                    // The event decides whether the saved symbol is loaded; with no event, the
                    // symbol is always loaded.
                    if( e != null) {
                        settingsData.setLoadSymbol(e.isLoadSymbol());
                    } else {
                        settingsData.setLoadSymbol(true);
                    }

                    if (isNavToolInstance) {
                        // isNavToolInstance is set only when src is a ButtonPressAction, which
                        // implies e is non-null here.
                        assert e != null;
                        NavToolTipUtil.ButtonPressAction action =
                            (NavToolTipUtil.ButtonPressAction) e.getSource();
                        if (action != null) {
                            // change the symbol to the one we get from the nav tool
                            Object symbolObject = action.properties.get("symbolData");
                            // The symbol string comes from a SymbolData under symbolData or,
                            // failing that, from a SymbologyInfo under symbologyInfo. Any other
                            // type leaves it null and nothing is stored.
                            String subscribedSymbolString = null;
                            String symbolLid = getSymbolLid();
                            if (symbolObject instanceof SymbolData) {
                                subscribedSymbolString = ((SymbolData) symbolObject).getSubscribedSymbolString();
                            }
                            else {
                                // fall back to the "symbologyInfo" object
                                symbolObject = action.properties.get("symbologyInfo");
                                if (symbolObject instanceof SymbologyInfo) {
                                    subscribedSymbolString = ((SymbologyInfo) symbolObject).getSubscribedString();
                                }
                            }
                            if (subscribedSymbolString != null && symbolLid != null) {
                                // The nav tool symbol goes into the in-memory settings, keyed by
                                // the layout name plus getSymbolLid, before loadLayout reads those
                                // settings.
                                settingsData.put(windowID + defaultLayoutID + symbolLid, subscribedSymbolString);
                            }
                        }
                    }

                    // Only the first entry of the list read before the load is re-applied; a null
                    // or empty list leaves whatever symbol the layout set.
                    if (this instanceof HasActiveSymbol) {
                        // the layout needs to change symbols after the load, lets
                        // save that symbol and then load the new layout.
                        List<String> subscribeStrList = ((HasActiveSymbol) this).getActiveSymbolList();
                        loadLayout(windowID + defaultLayoutID, settingsData);
                        // manually set symbolList to saved list.
                        if (subscribeStrList != null && !subscribeStrList.isEmpty()) {
                            ((HasActiveSymbol) this).setActiveSymbol(subscribeStrList.get(0));
                        }
                    }
                    else {
                        loadLayout(windowID + defaultLayoutID, settingsData);
                    }

                    // Docking frames get a second pass from DockingLayout with the same name and
                    // settings, after loadLayout has applied the frame geometry.
                    if (isDockingFrame()) {
                        ((DockingLayout) getContainerLayout()).doPostLoadLayout(windowID + defaultLayoutID, settingsData);
                    }
                    doInitDefaults = false;
                }
            }

            // This block runs whether or not saved settings were found, so positioning and the
            // symbol change happen even when no saved layout exists.
            if (isNavToolInstance) {
                assert e != null;
                NavToolTipUtil.ButtonPressAction action =
                    (NavToolTipUtil.ButtonPressAction) src;
                if (action != null) {
                    // Example: a click at screen point (800, 400) is passed with the frame size to
                    // ILFrame.getLocationForPopup, and the frame moves to the point it returns;
                    // without a screenPoint the location is left unchanged.
                    Point point = (Point) action.properties.get("screenPoint");
                    if (point != null) {
                        //set the location of this window based on the point clicked by the user.
                        Dimension dim = getSize();
                        if (dim == null) {
                            dim = getPreferredSize();
                        }
                        point = ILFrame.getLocationForPopup(point.x, point.y, dim);
                        setLocation(point);
                    }

                    Object symbolObject = action.properties.get("symbolData");
                    // An Optional under symbolData is unwrapped when present. An empty Optional is
                    // not a SymbolData, so the symbologyInfo fallback is used instead.
                    if (symbolObject instanceof Optional && ((Optional)symbolObject).isPresent()) {
                        symbolObject = ((Optional)symbolObject).get();
                    }
                    if (symbolObject instanceof SymbolData) {
                        // changeSymbol is empty here, so this has an effect only where it is
                        // overridden.
                        changeSymbol(((SymbolData) symbolObject).getSubscribedSymbolString());
                    }
                    else {
                        // fall back to the "symbologyInfo" object
                        symbolObject = action.properties.get("symbologyInfo");
                        if (symbolObject instanceof SymbologyInfo) {
                            changeSymbol(((SymbologyInfo) symbolObject).getSubscribedString());
                        }
                    }

                    //handle nav tool request to change the table filter.
                    if (this instanceof FilterParentFrame) {
                        // The string form of the nav tool row object becomes the name of a
                        // one-filter FilterList owned by the master user, and the view table
                        // switches to it. A frame without a view table, or an event without
                        // rowObject, keeps its current filters.
                        FilterParentFrame fpf = (FilterParentFrame)this;
                        FilterTable fable = fpf.getViewTable();
                        if (fable != null) {
                            Object rowObject = action.properties.get("rowObject");
                            if (rowObject != null) {
                                String filterName = rowObject.toString();
                                FilterList filterList = new FilterList();
                                filterList.setUserData(UserData.getMasterUser());
                                filterList.addFilter(filterName);
                                filterList.setName(filterName);
                                fable.changeToNewFilters(filterList, 1);
                            }
                        }
                    } else if (this instanceof AlertParentFrame) {
                        // Alert frames instead post an AlertEvent of the basic type, with the nav
                        // tool action as its source, to the global registry under the name
                        // AlertEvent.
                        AlertEvent actionEvent = new AlertEvent(src, AlertProperties.BASIC_TYPE);
                        EventRegistry.postEvent("AlertEvent", actionEvent);
                    }
                }
            }
        }
        if (doInitDefaults) {
            // initDefaults is empty here and runs only when no saved default was applied.
            initDefaults();
        }
    }

    /**
     * Loads the layout[].
     */
    @Override
    public void loadLayout(String name, SettingsData layout) {
        // Any failure inside the try, including a missing Properties object, is caught and
        // printed. A broken layout therefore leaves the frame partly restored instead of aborting
        // the caller.
        try {
            Properties props = layout.getProperties();

            if (props == null) {
                throw new NullPointerException("Could not read layout");
            }

            Dimension windowSize = getSize();
            // Each lookup falls back to the frame's current value, so an absent key leaves that
            // coordinate or size unchanged.
            int x = layout.getInt(name + WINDOW_SIZE_X_STRING, getX()); // need default in case this is first window to be opened.
            int y = layout.getInt(name + WINDOW_SIZE_Y_STRING, getY()); // need default in case this is first window to be opened.
            int height = layout.getInt(name + WINDOW_SIZE_HEIGHT_STRING, windowSize.height);
            int width = layout.getInt(name + WINDOW_SIZE_WIDTH_STRING, windowSize.width);
            toolBarVisible = layout.getBoolean(name + TOOLBAR_VISIBLE_STRING, true);

            // Derive the size of the window
            width = ScaleUtil.deriveSize(width);
            // Width and height always pass through ScaleUtil.deriveSize, and x and y only for SDI
            // frames; this mirrors saveLayout, which applies revertSize to the same values.
            height = ScaleUtil.deriveSize(height);

            //JDesktopLayout Only uses x/y so if we are JDesktopLayout then don't do this.
            if (isSDIFrame()) {
                x = ScaleUtil.deriveSize(x);
                y = ScaleUtil.deriveSize(y);
            }

            // a frame whose only child is floating is resized without moving it.
            boolean isOnlyFloating = false;
            if (isDockingFrame()) {
                isOnlyFloating = ((DockingLayout) getContainerLayout()).isOnlyFloatingChild();
            }

            // A frame whose docking layout reports only a floating child keeps its location and is
            // just resized. Ticker frames are the exception and always get their full saved
            // bounds.
            if (isOnlyFloating && !(this instanceof TickerParentFrame)) {
                setSize(new Dimension(width, height));
            }
            else {
                setBounds(x, y, width, height);
            }

            if (isSDIFrame()) {
                // Example: a stored 1, which is Frame.ICONIFIED, is replaced by NORMAL before
                // setExtendedState, while a stored MAXIMIZED_BOTH is kept.
                int windowState = layout.getInt(name + WINDOW_STATE_STRING, Frame.NORMAL); // only maximized or normal states are restored
                if ((windowState != Frame.MAXIMIZED_BOTH) && (windowState != Frame.NORMAL)) {
                    windowState = Frame.NORMAL;
                }

                final int state = windowState;
                setExtendedState(state);
            }

            if (isDockingFrame()) {
                // The saved title is applied to the view properties and the view is marked as
                // renamed, so a later saveLayout writes the title out again.
                DockingWindow dw = ((DockingLayout) getContainerLayout()).getDockingWindow();

                if (dw instanceof DockingView) {
                    if (layout.get(name + DOCKING_VIEW_TITLE) != null) {
                        ((DockingView) dw).getViewProperties().setTitle(layout.get(name + DOCKING_VIEW_TITLE));
                        ((DockingView) dw).setViewRenamed(true);
                        ((DockingView) dw).setNewViewName(layout.get(name + DOCKING_VIEW_TITLE));
                    }
                }

                boolean isSelected = layout.getBoolean(name + DOCKING_TAB_SELECTED, false);

                if (isSelected) {
                    // The tab selection is queued with invokeLater, so it runs on a later
                    // event-dispatch turn, after the rest of this load has finished.
                    SwingUtilities.invokeLater(() -> selectInDockingTab(dw));
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // This runs after the try block, so pretrade ids are read even when the geometry restore
        // failed. An absent key yields an empty string, and nothing is added.
        if(name.startsWith("Frame")) {
            //MarketImpact PT set the parent pretrade frame Id for the OE Ticket created from the trade button on this order window
            String pretradeFrameIDs = layout.get(name+ PRETRADE_FRAME_IDS, "");
            setPretradeFrameIDs(pretradeFrameIDs);
        }
    }

    /**
     * Removes the default layout[].
     */
    public void removeDefaultLayout() {
        removeDefaultLayout(0);

    }

    /**
     * Removes the default layout[].
     */
    public void removeDefaultLayout(int settingsDataType) {

        // Uses NAV_TOOL_LID when the last loadDefaultLayout came from a nav tool, so the delete
        // targets the same key that was loaded. Nothing happens when the user data, the collection
        // or the entry is missing.
        String windowID = getLayoutID();
        String defaultLayoutID = getDefaultLid();
        if (isNavToolInstance) { // we are removing layout for nav tool instance
            defaultLayoutID = NAV_TOOL_LID;
        }

        DataSource userData = UserData.getMasterUser();

        if (userData != null) {
            SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection(settingsDataType);
            if (setColl != null) {
                SettingsData settingsData = setColl.get(windowID + defaultLayoutID);
                if (settingsData != null) {
                    userData.deleteSetting(settingsData);
                }
            }
        }
    }

    /**
     * Save the default layout[].
     */
    public void saveDefaultLayout() {
        saveDefaultLayout(0);
    }

    /**
     * Save the default layout[].
     */
    public void saveDefaultLayout(int settingsDataType) {
        String windowID = getLayoutID();
        String defaultLayoutID = getDefaultLid();
        if (isNavToolInstance) {
            defaultLayoutID = NAV_TOOL_LID;
        }

        // A fresh SettingsData named after the key is filled by saveLayout and the docking
        // post-save pass, then handed to the master user's saveSetting. With no master user, the
        // data is built but never stored.
        SettingsData defaultFrameLayout = new SettingsData(settingsDataType, windowID + defaultLayoutID, true);

        saveLayout(windowID + defaultLayoutID, defaultFrameLayout);
        if (isDockingFrame()) {
            ((DockingLayout) getContainerLayout()).savePostLoadLayout(windowID + defaultLayoutID, defaultFrameLayout);
        }

        DataSource userData = UserData.getMasterUser();

        if (userData != null) {
            userData.saveSetting(defaultFrameLayout);
        }
    }

    /**
     * Save the layout[].
     */
    @Override
    public void saveLayout(String name, SettingsData layout) {
        // Save the layout ID
        layout.put(name + LAYOUTID_STRING, getLayoutID());
        // Save flag representing that layout stored in percent's instead of absolutes
        layout.put(name + SAVED_AS_PERCENT, Boolean.FALSE.toString());
        // Save the toolbar visibility
        Boolean vis = Boolean.valueOf(isToolBarVisible());
        // Visibility is written as "true" or "false", the form loadLayout reads back through
        // getBoolean.
        layout.put(name + TOOLBAR_VISIBLE_STRING, vis.toString());

        boolean isMaximized = false;
        // The bit test requires both the horizontal and vertical maximized bits, so a frame
        // maximized in only one direction is saved as NORMAL.
        if (isSDIFrame()) {
            Container c = getFrame();
            if (c instanceof JFrame) {
                JFrame frame = (JFrame) c;
                int state = frame.getExtendedState();
                if ((state & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH) {
                    isMaximized = true;
                }
            }  //JFrame -end
        }

        Point windowLocation = new Point(getX(), getY());
        Dimension windowSize = getSize();
        int height = (int) windowSize.getHeight();
        int width = (int) windowSize.getWidth();
        int x = windowLocation.x;
        int y = windowLocation.y;

        // A maximized window does not report its normal location, so the
        // last normal bounds are saved and restored on maximization.
        if (isMaximized) {
            //If window is maximized then write the extended state and get the
            // original window position.
            layout.putInt(name + WINDOW_STATE_STRING, Frame.MAXIMIZED_BOTH);

            // For a maximized SDI frame, the layout's last recorded bounds replace the current
            // ones, so the stored geometry is the normal-state rectangle rather than the maximized
            // one. Without recorded bounds, the current values are kept.
            if (isSDIFrame()) {
                ContainerLayout cl = getContainerLayout();
                if (cl instanceof SDILayout) {
                    SDILayout sdiLayout = (SDILayout) cl;
                    Rectangle bounds = sdiLayout.getLastBounds();
                    if (bounds != null) {
                        x = bounds.x;
                        y = bounds.y;
                        width = bounds.width;
                        height = bounds.height;
                    }
                }  //SDILayout -end
            }
        }
        else {
            layout.putInt(name + WINDOW_STATE_STRING, Frame.NORMAL);
        }

        // Sizes pass through revertSize, and x and y do too for SDI frames; these are the
        // counterparts of the deriveSize calls in loadLayout.
        width = ScaleUtil.revertSize(width);
        height = ScaleUtil.revertSize(height);
        if (isSDIFrame()) {
            x = ScaleUtil.revertSize(x);
            y = ScaleUtil.revertSize(y);
        }

        // Example: with name GenericFDefault and a frame at (100, 50) sized 800x600, if revertSize
        // leaves the values unchanged this writes GenericFDefaultWX=100, WY=50, WH=600 and WW=800.
        layout.put(name + WINDOW_SIZE_X_STRING, Integer.toString(x));
        layout.put(name + WINDOW_SIZE_Y_STRING, Integer.toString(y));
        layout.put(name + WINDOW_SIZE_HEIGHT_STRING, Integer.toString(height));
        layout.put(name + WINDOW_SIZE_WIDTH_STRING, Integer.toString(width));

        if (isDockingFrame()) {
            DockingWindow dw = ((DockingLayout) getContainerLayout()).getDockingWindow();

            if (dw != null) {
                // Tab selection and a renamed title are saved only for docking windows inside a
                // tab window; loadLayout reads DTabSelect with false as the default.
                if (isDockingWindowInTabbedFrame(dw)) {
                    boolean isSelected = isSelectedInDockingTab(dw);

                    layout.put(name + DOCKING_TAB_SELECTED, Boolean.toString(isSelected));

                    if (dw instanceof DockingView) {
                        if (((DockingView) dw).wasViewRenamed()) {
                            layout.put(name + DOCKING_VIEW_TITLE, dw.getTitle());
                        }
                    }
                }
            }
        }
        // Frame-named layouts also get the pretrade ids. An empty list writes no key, and
        // loadLayout's empty default then adds nothing.
        if(name.startsWith("Frame")) {
            //MarketImpact PT write out a string of unique pretrade frame ID's.
            String pretradeFrameIDs = createCommaDelimitedStringFromList(pretradeFrameIdList);
            if (!pretradeFrameIDs.isEmpty()) {
                layout.put(name + PRETRADE_FRAME_IDS, pretradeFrameIDs);
            }
        }
    }

    /**
     * Finds the nearest TabWindow above dw and selects dw's tab. A negative or out-of-range index
     * leaves the current selection alone.
     */
    private void selectInDockingTab(DockingWindow dw) {
        if (dw != null) {
            Container cont = dw.getParent();

            while (cont != null && !(cont instanceof TabWindow)) {
                cont = cont.getParent();
                if (cont instanceof TabWindow) {
                    TabWindow tw = (TabWindow) cont;

                    int index = tw.getChildWindowIndex(dw);

                    if (index >= 0 && index < tw.getChildWindowCount()) {
                        StringOut.println("[DockingLayout] Manually setting tab to saved tab " +
                                dw.getTitle() + " index: " + index);
                        tw.setSelectedTab(index);
                    }
                    break;
                }
            }
        }
    }

    public void sendDirectResponse(DirectPayload payload) {
        sendDirectResponse(payload, null, null);
    }

    /**
     * Replies only when the frame was launched from a direct message. The response is built from
     * that message, carries the given status, status text and payload, and goes out through the
     * client singleton; the one-argument form passes null for both status values.
     */
    public void sendDirectResponse(DirectPayload payload, String status, String statusMessage) {
        if (isFrameLaunchedFromDirectMessage()) {
            DirectMessage message = DirectMessage.buildResponse(directMessage);
            message.setStatus(status, statusMessage);
            message.setPayload(payload);
            MorganMarketsClient.getInstance().sendResponse(message);
        }
    }

    public void setDirectMessage(DirectMessage directMessage) {
        this.directMessage = directMessage;
    }

    /**
     * @param doIt true: use passed symbol, false: do not use passed symbol
     */
    public void setDoLinkage(boolean doIt) {
        this.doLinkage = doIt;
    }

    /**
     * Add the URL to the help file specific to this frame.
     *
     * @param helpURL the help file URL
     */
    public void setHelpExtURL(String helpURL) {
        this.helpExtURL = helpURL;
    }

    /**
     * Replaces the shift state captured at construction. loadDefaultLayout reads it, so it takes
     * effect only when called before that.
     */
    public void setShiftState(int shiftState) {
        saveShiftState = shiftState;
    }

    public void setInitialFocus() {
    }

    public void setSwappableAccount(String accountName) {
    }

    public void setSwappableDestination(String destDisName) {
    }

    public void setSwappableSymbol(SymbolData symbolData) {
    }

    public void setToolBarVisible(boolean visible) {
        toolBarVisible = visible;
    }

    public void setWantToolBarVisible(boolean wantToolBarVisible) {
        this.wantToolBarVisible = wantToolBarVisible;
    }

    @Override
    protected void setWindowIcons(String layoutId) {
        // Without an image resource handler, the parent's icon logic is used unchanged.
        if (imageResourceHandler == null) {
            super.setWindowIcons();
            return;
        }

        Icon programIcon = null;
        // A null layoutId falls back to the frame's own layout id.
        if (layoutId == null) {
            layoutId = getLayoutID();
        }
        URL programIconURL = imageResourceHandler.getResource(layoutId);
        // Lookup order: the resource named by the layout id, then the regular menu feature's color
        // image path and icon, then the integrated menu feature's icon URL and icon.
        if (programIconURL == null) {
            // Couldn't find icon by layout id, let's retrieve from menu install id to get progrma icon.
            MenuFeature mf = MenuFeatureData.getMenuFeatureByLayoutID(layoutId);
            if (mf != null) {
                programIconURL = imageResourceHandler.getResourceByName(mf.getColorImagePath());
                programIcon = mf.getColorIcon();
            }

            if (mf == null) {
                mf = IntegratedMenuFeatureData.getMenuFeatureByLayoutID(layoutId);
                if (mf != null) {
                    programIconURL = mf.getIconURL();
                    programIcon = mf.getColorIcon();
                }
            }
        }

        List<Image> windowFrameImages = new ArrayList<>();

        // When only a URL is known, a path containing the PROGRAM_ICON resource string selects the
        // shared program icon set. Otherwise an SVG load is tried first, with a raster load at 256
        // pixels as the fallback.
        if (programIcon == null && programIconURL != null) {

            String programIconKey = imageResourceHandler.getResourceString("PROGRAM_ICON");
            if(programIconURL.getPath().contains(programIconKey)) {
                windowFrameImages = ImageUtil.getProgramIcons();
            }else {
                programIcon = ImageUtil.loadSVGIcon(programIconURL);
                if (programIcon == null) {
                    // Scale the icon to favorite size varient which currently is 256 ..
                    programIcon = ImageUtil.loadImageIcon(programIconURL, 256);
                }

                // Scale down this favorite size varient variant to get needed resolutions.
                BufferedImage image = ImageUtil.toBufferedImageFromIcon(programIcon);
                // The window gets the full image plus 48, 32 and 16 pixel copies, and the platform
                // picks the best-fitting size for each place it shows an icon.
                windowFrameImages.add(image);
                windowFrameImages.add(ImageUtil.getFastestScaledInstance(image, 48, 48));
                windowFrameImages.add(ImageUtil.getFastestScaledInstance(image, 32, 32));
                windowFrameImages.add(ImageUtil.getFastestScaledInstance(image, 16, 16));
            }
        }
        else if (programIcon != null) {

            // By now we should have a color icon
            BufferedImage image = ImageUtil.toBufferedImageFromIcon(programIcon);
            // A color icon from a menu feature takes this branch even when a URL was found too;
            // the URL is then unused.
            windowFrameImages.add(image);
            windowFrameImages.add(ImageUtil.getFastestScaledInstance(image, 48, 48));
            windowFrameImages.add(ImageUtil.getFastestScaledInstance(image, 32, 32));
            windowFrameImages.add(ImageUtil.getFastestScaledInstance(image, 16, 16));
        }

        // An empty list means no source produced an image, so the parent's default icons are
        // applied instead.
        if (windowFrameImages.size() > 0) {
            setIconImages(windowFrameImages);
        }
        else {
            // Still can't find icon that's acceptable. Let super handle it.
            super.setWindowIcons();
        }
    }

    /**
     * Empty hooks. ToggleToolBarAction calls the no-argument form, so Alt+T does nothing unless it
     * is overridden.
     */
    public void toggleToolBar(Object source) {
    }

    public void toggleToolBar() {
    }

    public void updateTitle() {
    }

    /**
     * These static actions work through the WindowManager singleton rather than on this frame,
     * which is why they need no reference to it.
     */
    private static class MinimizeAllAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent evt) {
            StringOut.println("MinimizeAllAction.actionPerformed");
            WindowManager.getInstance().minimizeAllWindows();
        }
    }

    private static class NormalizeAllAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent evt) {
            StringOut.println("NormalizeAllAction.actionPerformed");
            // Bound to Ctrl+N; it calls maximizeAllWindows on the WindowManager.
            WindowManager.getInstance().maximizeAllWindows();
        }
    }

    private static class MoveAllWindowAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent evt) {
            StringOut.println("MoveAllWindow.actionPerformed");
            WindowManager.getInstance().moveAllWindows();
        }
    }

    private static class SaveLayoutAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent evt) {
            StringOut.println("SaveLayoutAction.actionPerformed");
            // Ctrl+S saves through WindowManager.saveCurrentLayout, not through this frame's
            // saveDefaultLayout.
            WindowManager.getInstance().saveCurrentLayout();
        }
    }

    /**
     * Non-static because it calls toggleToolBar on the enclosing frame.
     */
    class ToggleToolBarAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent evt) {
            StringOut.println("ToggleToolBar.actionPerformed");
            toggleToolBar();
        }
    }

    class MFWindowAdapter extends WindowAdapter {

        @Override
        public void windowClosing(WindowEvent e) {
            // A locked window posts a RemoveLockedWindow event marked as closing and clears its
            // locked flag before the close continues. Afterwards the market impact listener is
            // told that this parent frame is closing.
            if(getIsLockedWindow()) {
                RemoveLockedWindowEvent removeLockedEvent = new RemoveLockedWindowEvent(this, MainFrame.this);
                removeLockedEvent.setWindowClosing(true);
                EventRegistry.postEvent("RemoveLockedWindow", removeLockedEvent);
                setIsLockedWindow(false);
            }
            super.windowClosing(e);
            MarketImpactWindowListener.fireParentFrameClosing(MainFrame.this);
        }
        /**
         * Invoked when a window is deactivated.
         */
        @Override
        public void windowDeactivated(java.awt.event.WindowEvent e) {
            // Clears any open menu path when the window loses activation, so a menu is not left
            // showing after focus moves to another window.
            MenuElement[] me = MenuSelectionManager.defaultManager().getSelectedPath();
            if (me.length > 0) {
                MenuSelectionManager.defaultManager().clearSelectedPath();
            }
        }

    }

    protected class MFHelpListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Resets the main menu popup's open flag, then opens the frame's help URL, which is an
            // empty string until setHelpExtURL is called.
            MainMenuPopup.setWasOpen(false);

            RentazoHelp.launchURL(getHelpURL());
        }
    }

    public void addPretradeFrameId(Long preTradeFrameId) {
        // Duplicates are detected by value through List.contains, which compares with Long.equals.
        if(!pretradeFrameIdList.contains(preTradeFrameId)) {
            pretradeFrameIdList.add(preTradeFrameId);
        }
    }

    public void removePretradeFrameId(Long preTradeFrameId) {
        // The Long argument selects List.remove(Object), so this removes by value, not by index;
        // an id that is not in the list is ignored.
        pretradeFrameIdList.remove(preTradeFrameId);
    }

    public List<Long> getPretradeFrameIdList() {
        // This is the live list, so changes made by callers show up in the next saveLayout.
        return pretradeFrameIdList;
    }

    /**
     * Example: [12, 7] becomes "12,7", and an empty list becomes "".
     */
    private String createCommaDelimitedStringFromList(List<Long> list) {
        final StringBuilder stringBuilder = new StringBuilder();
        for(int i = 0 ; i < list.size() ; i++) {
            stringBuilder.append(list.get(i));
            if(i < list.size() -1 ) {
                stringBuilder.append(",");
            }
        }
        return stringBuilder.toString();
    }

    private void setPretradeFrameIDs(String pretradeFrameIDs) {
        // Example: "12,7" appends 12 and 7 to the current list, and an empty string adds nothing.
        // A non-numeric part makes Long.valueOf throw NumberFormatException out of loadLayout,
        // since this call sits outside its try block.
        if(!pretradeFrameIDs.isEmpty()) {
            List<String> FrameIDs = Arrays.asList(pretradeFrameIDs.split(","));
            for(String frameID : FrameIDs) {
                pretradeFrameIdList.add(Long.valueOf(frameID));
            }
        }
    }
    /**
     * Empty; the settings keys are built from getLayoutID, which this does not change.
     */
    public void setLayoutId(String layoutID) {

    }
}
