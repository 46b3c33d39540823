/*
 * Builds and runs the allocation and bunching window. An ABCView sits in an infonode docking root
 * next to a docked accounts panel, and that panel area is wrapped in a JLayer painted by
 * AccountsLayerUI, with four hidden-by-default action-button panels around the docking area. The
 * constructor builds everything through InvokeLater, after which the shared AccountModel pushes
 * account query changes to AccountModelHandler, which resets the view, re-requests order data and
 * rebuilds the title. Layouts are saved and loaded as SettingsData entries whose keys start with
 * the layout name, while the unprefixed `defaults` holds the values applied to the action panels.
 * dispose acts only on its first call, posting a ClosedWindow event and detaching from the account
 * model.
 */
package com.rentazo.allocationBunching;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;
import com.rentazo.allocationBunching.view.ABCView;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.oe.OEFilterData;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEUserCancelException;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.account.AccountNode;
import com.rentazo.fa.data.oe.account.NeoAccountProvider;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.HasActiveSymbol;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NMenuBar;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.fa.view.action.ActionButtonListPanel;
import com.rentazo.fa.view.common.ui.NImagePanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.acct.AccountsLayerPinnable;
import com.rentazo.fa.view.oe.acct.AccountsLayerUI;
import com.rentazo.fa.view.oe.acct.data.AccountModel;
import com.rentazo.fa.view.oe.acct.data.AccountModelAdapter;
import com.rentazo.fa.view.oe.listeners.OEFrameKeyListener;
import com.rentazo.fa.view.util.NeoABCWindowMenuUtil;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Base64;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.DockingWindowAdapter;
import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.properties.DockingWindowProperties;
import net.infonode.docking.properties.RootWindowProperties;
import net.infonode.docking.theme.NShapedGradientDockingTheme;
import net.infonode.docking.util.DockingUtil;
import net.infonode.docking.util.PropertiesUtil;
import net.infonode.docking.util.StringViewMap;
import net.infonode.util.Direction;
import net.infonode.util.FilteredObjectInputStream;

public class ABCMainFrame extends MainFrame implements NeboParent, WindowListener, ActionListener, AccountsLayerPinnable, HasActiveSymbol {
    /**
     * Indexes into actionButtonListPanels and into the visibility array built by doActionPanels;
     * createActionButtons also uses them to pick each panel's BorderLayout edge and its layout
     * argument.
     */
    protected static final int LEFT = 0;
    protected static final int RIGHT = 1;
    protected static final int TOP = 2;
    protected static final int BOTTOM = 3;
    /**
     * Read once when the frame is created; every menu item made by addNewMenu gets this font.
     */
    private Font menuFont = LAFSettings.getMenuFont();

    protected ABCView abcView;
    /**
     * Placed between the layout name and a panel index in action-panel layout keys, so with layout
     * name "X" the left panel (index 0) saves under "XActionPanel0".
     */
    protected static final String ACTION_BUTTON_PANEL = "ActionPanel";
    protected ActionButtonListPanel[] actionButtonListPanels = new ActionButtonListPanel[4];            //left, right, top and bottom action panels
    private View mainView = new View();                                    // allocationBunching view
    protected JPanel mainPanel = new JPanel(new BorderLayout());         // the layout panel for this view

    public static final int ACCOUNT_NUMBER_TRADES_ONLY = -4;
    /**
     * Bundle behind the menu, title and warning strings below; those strings are resolved once,
     * when the class loads.
     */
    public static ResourceHandler resourceHandler =
            ResourceManager.getResourceHandler(
                    "com.rentazo.allocationBunching.resources.AllocationBunchingBundle",
                    IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    //Menu items for dropdown menu
    protected static final String FILE = resourceHandler.getResourceString("MF_menuFile");
    /**
     * Menu texts double as action commands, because a JMenuItem built from text uses that text as
     * its command; actionPerformed matches against these same strings.
     */
    protected static final String LOGIN = resourceHandler.getResourceString("MF_menuLogin");
    protected static final String LOGOFF = resourceHandler.getResourceString("MF_menuLogoff");
    /**
     * Used as a plain prefix in setTitle(boolean) and as a MessageFormat pattern in updateTitle,
     * where {0} receives the account name.
     */
    protected static final String TITLE = resourceHandler.getResourceString("MF_Title");
    protected static final String TITLE_CONNECTED = resourceHandler.getResourceString("MF_Connected");
    protected static final String TITLE_DISCONNECTED = resourceHandler.getResourceString("MF_Disconnected");
    protected static final String EDIT_ACCOUNTS = resourceHandler.getResourceString("MF_menuEditAccounts");
    protected static final String WARNING_REFRESH = resourceHandler.getResourceString("Warning_Refresh");
    protected static final String WARNING_REFRESH_TITLE = resourceHandler.getResourceString("Warning_Refresh_Title");

    /**
     * Unprefixed key, read only by loadLegacyLayoutAccount for layouts that store a single account
     * number.
     */
    public static final String LAYOUT_ACCOUNT_ID = "LayoutAccountID";
    protected String OEClosedWindowID = "AllocationClosedWindow";
    /**
     * These key parts are appended to the layout name, e.g. name + DOCK_LID holds the base64
     * docking layout.
     */
    public static final String DOCK_LID = "DockingWindows";
    public static final String LAYOUT_ID = "AllocationBunching";
    private static final String MINIMIZE_ACCOUNTS_LID = "MinimizeAccounts";
    private static final String MINIMIZE_ACCOUNTS_DIRECTION_LID = "MinimizeAccountsDirection";
    public static final String ACCOUNT_LINKED = ".account.linking";
    protected static String accountSelected;

    //Menu Bar
    protected JMenuBar menuBar = new NMenuBar();
    protected JMenu newMenu = null;
    /**
     * Set by the constructor before initComponents runs; when true the frame gets its own File
     * menu and login uses stored credentials and this frame rather than the applet's main window
     * container.
     */
    protected boolean runStandalone = true;

    public static final char FIND_ACCOUNT_SHORTCUT = 'F';
    public static final char REFRESH_SHORTCUT = 'R';

    /**
     * Shared by the accounts layer, the view (through abcView.init) and AccountModelHandler; the
     * handler is registered in initComponents and removed in dispose.
     */
    private final AccountModel accountModel = new AccountModel();
    private final AccountModelHandler accountListener = new AccountModelHandler();

    private AccountsLayerUI accountsLayerUI = new AccountsLayerUI(accountModel);
    /**
     * Exists from field initialization, before initComponents; it is registered in viewMap as
     * "Accounts", the name pin, unpin and saveLayout look it up by.
     */
    private net.infonode.docking.View accountView = new net.infonode.docking.View("Accounts", null, accountsLayerUI.getPinnedPanel()); // docking window holding the pinned accounts panel
    /**
     * Created in initComponents; saveLayout serializes its window tree and loadLayout restores it.
     */
    private RootWindow rootWindow;
    private StringViewMap viewMap;
    /**
     * Split fraction that pinAccountsView uses when it rebuilds the split; starts at 0.15 and is
     * refreshed from the top-level SplitWindow each time a layout is loaded or saved.
     */
    private float acctsDividerLoc = 0.15f;
    /**
     * Unprefixed copy of the view font, action-panel visibility and action fonts taken from the
     * last loaded layout; doActionPanels reads its action keys and getSettingsData hands it out.
     */
    private SettingsData defaults = new SettingsData(0, "AllocationBunchingDefault", true);
    /**
     * Makes dispose run its cleanup and post its event once, and tells windowClosing whether that
     * event has already been posted.
     */
    private boolean disposed = false;


    /**
     * Embedded use: no menu bar, and login goes through the applet's main window container.
     */
    public ABCMainFrame() {
        this(false);
    }

    //Constructor
    public ABCMainFrame(boolean runStandalone) {
        // Seeds the view font with the theme font so defaults has a value before any layout is
        // loaded; loadViewFont later overwrites it.
        defaults.putFont("account.font.name", "account.font.style", "account.font.size", LAFSettings.getThemeFont());

        // Created before initComponents, which both configures and embeds it; the toolbar,
        // listeners and layout code all assume it is non-null.
        abcView = new ABCView();
        this.runStandalone = runStandalone;
        try {
            // initComponents runs only when getObject yields a Boolean, and receives its value;
            // the run body catches everything itself, so a failing initComponents is printed and
            // construction still finishes with a partly built frame.
            new InvokeLater(runStandalone) {
                public void run() {
                    try {
                        Object obj = getObject();
                        if (obj instanceof Boolean) {
                            initComponents(((Boolean) obj).booleanValue());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.invokeAndWait();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // initComponents also adds a WindowAdapter that disposes the frame. dispose runs only once,
        // so a user close posts ClosedWindow only once.
        addWindowListener(this);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Starting size of 1100 by 600, scaled through ScaleUtil.deriveSize.
        setSize(ScaleUtil.deriveSize(1100), ScaleUtil.deriveSize(600));
    }

    public void toggleToolBar() {
        abcView.toggleToolBar();
    }

    protected void initDefaults() {
        abcView.checkBanners();
    }

    //Initialize the form
    public void initComponents(boolean runStandalone) throws Exception {

        // Only a standalone frame gets the File menu; an embedded frame has none and newMenu stays
        // null.
        if (runStandalone) {
            fillMenuBar();
            setJMenuBar(menuBar);
        }
        // Starts with the disconnected title; updateTitle replaces it once account or connection
        // events arrive.
        setTitle(false);

        // Hook for subclasses, paired with removeListeners in dispose; empty in this class.
        addListeners();
        // The view must be initialized with the account model before it is wrapped in a docking
        // view and before its toolbar is used below.
        abcView.init(this, accountModel);

        viewMap = new StringViewMap();  // maps view names to docking views
        net.infonode.docking.View mainDockingView = new net.infonode.docking.View("A&B", null, abcView);  // the center docking view is the A&B window

        viewMap.addView("A&B", mainDockingView);
        // The A&B view cannot be closed, minimized or maximized, so the split always keeps the
        // main content.
        mainDockingView.getWindowProperties().setCloseEnabled(false);
        mainDockingView.getWindowProperties().setMinimizeEnabled(false);
        mainDockingView.getWindowProperties().setMaximizeEnabled(false);

        RootWindowProperties rootProperties = new RootWindowProperties();
        NShapedGradientDockingTheme currentTheme = new NShapedGradientDockingTheme(); //extends the theme and thus also the properties
        // Layers the theme first, then the title-bar style, as super objects that rootProperties
        // inherits from.
        rootProperties.addSuperObject(currentTheme.getRootWindowProperties());

        RootWindowProperties titleBarStyleProperties = PropertiesUtil.createTitleBarStyleRootWindowProperties();
        rootProperties.addSuperObject(titleBarStyleProperties);
        // Floating windows are drawn without a frame, and undocking is off for every docking
        // window by default; accountView turns it back on for itself further down.
        rootProperties.getFloatingWindowProperties().setUseFrame(false);
        rootProperties.getDockingWindowProperties().setCloseEnabled(true);

        rootProperties.getDockingWindowProperties().setUndockEnabled(false); // disable the ability to undock

        rootWindow = DockingUtil.createRootWindow(viewMap, true);
        rootWindow.getRootWindowProperties().addSuperObject(rootProperties); // the root window holds the docking views stored in the view map

        // Enables the right, left and bottom window bars, which are the three directions
        // loadAccountViewLayouts can minimize the accounts view toward.
        rootWindow.getWindowBar(Direction.RIGHT).setEnabled(true);
        rootWindow.getWindowBar(Direction.LEFT).setEnabled(true);
        rootWindow.getWindowBar(Direction.DOWN).setEnabled(true);

        SplitWindow splitWindow = new SplitWindow(true, 0.25f, accountView, mainDockingView);  // create split in the window, store the accountsView and the mainDockingView, the value .25 is passed to the divider to indicate where to place it
        rootWindow.setWindow(splitWindow);  // store the split window in a root window

        mainPanel.setLayout(new BorderLayout());  // attach the root window to the main panel
        mainPanel.add(rootWindow, BorderLayout.CENTER);

        mainView.setLayout(new BorderLayout());
        mainView.add(abcView.getToolBar(), BorderLayout.NORTH);
        mainView.add(mainPanel, BorderLayout.CENTER);  // place the main panel in the center

        // Only frames for which isDockingFrame is false get a fresh ViewContainer; in both cases
        // the container then shows mainView.
        if (!isDockingFrame()) {
            setViewContainer(new ViewContainer());
        }
        getViewContainer().setView(mainView);
        // Must follow the root window being placed in mainPanel, since it adds the four panels to
        // mainPanel's edges and then applies the defaults through doActionPanels.
        createActionButtons();

        //noinspection unchecked
        JLayer<JComponent> layer = new JLayer<>(mainPanel); // wrap the main panel in a JLayer

        rootWindow.setPopupMenuFactory(NeoABCWindowMenuUtil.createWindowMenuFactory(this, rootWindow, abcView, accountsLayerUI, true));
        // Registered by name so pinAccountsView, unPinAccountsView and saveLayout can find the
        // accounts docking view.
        viewMap.addView("Accounts", accountView);
        accountView.getWindowProperties().setCloseEnabled(true);  // set close  enabled attribute
        accountView.getWindowProperties().setUndockEnabled(true);  // set undock enabled attribute
        // Closing the docked accounts panel marks the layer unpinned and re-enables and resets the
        // toolbar account selector, reversing what pinAccountsView disabled.
        accountView.addListener(new DockingWindowAdapter() {
            public void windowClosed(DockingWindow window) {
                accountsLayerUI.setPinned(false);
                abcView.getToolBar().getAccountSelect().setEnabled(true);
                accountsLayerUI.resetEditState();
                abcView.getToolBar().getAccountSelect().setToggle(false);
            }
        });
        accountsLayerUI.setPinnedParent(this);
        accountsLayerUI.setView(abcView);
        layer.setUI(accountsLayerUI);  // the layer wraps the mainPanel
        // Starts pinned to match the accounts view already docked in the split;
        // loadAccountViewLayouts may unpin it later.
        accountsLayerUI.setPinned(true);                                  // set it to be inital pinned state which means it wont be hidden
        accountsLayerUI.register(abcView.getToolBar().getAccountSelect());

        // The listener is attached before the provider is set, so a query change caused by setting
        // the provider still reaches AccountModelHandler.
        accountModel.addAccountModelListener(accountListener);
        NeoAccountProvider accountProvider = new NeoAccountProvider();
        accountModel.setAccountProvider(accountProvider); // pass in the account provider to the account model
        // With selection disabled the user cannot pick accounts, so every account is queried at
        // once.
        if (AccountModel.isAccountsSelectionDisabled()) {
            accountModel.setQueryAccounts(this, accountModel.getAllAccounts());// account selection is disabled, so query all accounts
        }
        mainView.add(layer, BorderLayout.CENTER);

        // Closing the window disposes the frame through thisWindowClosing; dispose itself posts
        // the ClosedWindow event.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                thisWindowClosing();
            }
        });
        // Ctrl+F opens account search and Ctrl+R refreshes accounts; both are consumed so later
        // handlers ignore them, and every key still reaches the base listener afterwards.
        addViewKeyListener(new OEFrameKeyListener() {
            public void keyPressed(KeyEvent e) {
                checkKeyEvent(e);
                super.keyPressed(e);
            }

            public void checkKeyEvent(KeyEvent e) {
                // Events already consumed, or pressed without Control, are left alone.
                if (!e.isConsumed() && e.isControlDown()) {
                    switch (e.getKeyCode()) {
                        case KeyEvent.VK_F: {
                            e.consume();
                            abcView.findAccountMenuActionPerformed();
                            break;
                        }
                        case KeyEvent.VK_R: {
                            e.consume();
                            abcView.refreshAccounts();
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Empty hooks for subclasses; removeListeners runs during dispose.
     */
    protected void addListeners() {
    }

    protected void removeListeners() {
    }

    // Create the dropdown menu
    protected void fillMenuBar() {
        // Make the file menu
        newMenu = new JMenu(FILE);
        // Login and logoff are always present in a standalone menu; the edit-accounts item is
        // added separately by addEditMenuItem.
        addNewMenu(LOGIN, newMenu);
        addNewMenu(LOGOFF, newMenu);
        menuBar.add(newMenu);
    }

    // Add the edit accounts stuff
    protected void addEditMenuItem() {
        // Does nothing on an embedded frame, where newMenu is null. Any existing edit item is
        // removed first, so repeated calls leave at most one, and it comes back only if the
        // connected server allows editing allocation accounts.
        if (newMenu != null) {
            removeMenuItem(EDIT_ACCOUNTS, newMenu);         //remove existing
            boolean allowAllocationEdit = OEServerConnection.getConnectedMessage().canEditAllocationAccounts();
            if (allowAllocationEdit) {
                addNewMenu(EDIT_ACCOUNTS, newMenu);
            }
        }
    }

    // Remove Menu item
    protected boolean removeMenuItem(String itemName, JMenu menu) {
        // Matches items by exact text and detaches this frame as their listener before removing
        // them; returns true if any item matched. JMenu.getItem returns null for entries that are
        // not menu items, such as separators, hence the null check.
        boolean removed = false;
        JMenuItem menuItem;
        int numItems = menu.getItemCount();
        for (int j = 0; j < numItems; j++) {
            menuItem = menu.getItem(j);
            if (menuItem != null) {
                String name = menuItem.getText();
                if (name.compareTo(itemName) == 0) {
                    menuItem.removeActionListener(this);
                    menu.remove(menuItem);
                    removed = true;
                }
            }
        }
        return removed;
    }

    // Add a new menu item
    protected void addNewMenu(String inMenuName, JMenu menu) {
        // Every item reports to this frame, which dispatches on the item text in actionPerformed.
        JMenuItem menuItem = new JMenuItem(inMenuName);
        menuItem.addActionListener(this);
        menuItem.setFont(menuFont);
        menu.add(menuItem);
    }

    public void connectToOEServer() {
        login();
    }

    /**
     * Returns null when the ABCLOGO resource or its image is unavailable, and the standalone login
     * then gets no logo; otherwise the image sits at the top of a panel with a small empty border.
     */
    protected static JComponent getLogo() {
        JPanel panel = null;
        ImageIcon logoImage = null;
        NImagePanel imagePanel = null;
        URL url = imageResourceHandler.getResource("ABCLOGO");
        if (url != null) {
            logoImage = new ImageIcon(url);
        }
        if (logoImage != null) {
            imagePanel = new NImagePanel(logoImage.getImage());
        }
        if (imagePanel != null) {
            panel = new JPanel(new BorderLayout());
            panel.add(imagePanel, BorderLayout.NORTH);
            panel.setBorder(BorderFactory.createEmptyBorder(2, 2, 5, 2));
        }
        return panel;
    }

    // Bring in the login dialog
    private void login() {
        // Embedded frames log in against the applet's main window container; standalone frames
        // pass the stored credentials, this frame, the logo and the literal "Allocation1". A user
        // cancel is reported through Util and any other failure printed, so login never throws to
        // its caller.
        try {
            if (!runStandalone) {
                OEAuthenticator.synchronousLogin(AllApplet.getMainWindowContainer(), 15000);
            } else {
                OEAuthenticator.synchronousLogin(OEServerConnection.getLoginCredentials(), getFrame(), getLogo(), "Allocation1", 15000);
            }
        } catch (OEUserCancelException oeuce) {
            Util.reportException(oeuce);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs off, then resets autologin to 0 and clears the view's tables through cleanupLogin.
     */
    private void logoff() {
        OEAuthenticator.logoff();
        cleanupLogin();
    }

    /**
     * Plain concatenation rather than formatting: TITLE followed by TITLE_CONNECTED or
     * TITLE_DISCONNECTED, then passed to the Frame's setTitle(String).
     */
    public void setTitle(boolean loggedOn) {
        String titleStr = TITLE;
        if (loggedOn) {
            titleStr = titleStr + TITLE_CONNECTED;
        } else {
            titleStr = titleStr + TITLE_DISCONNECTED;
        }
        setTitle(titleStr);
    }

    /**
     * Picks what the title shows: a selected group wins. Otherwise the count of subscribed account
     * names decides: three subscriptions give the combined query-accounts message, one gives the
     * message of the first query account, and none gives null. With one subscription but an empty
     * query list the loop body never runs and null is returned too.
     */
    public OEMessageAccount getAccountForDisplay() {
        AccountNode grp = accountModel.getSelectedGroup();
        if (grp != null) {
            return grp.getMessage();
        }

        int size = accountModel.getSubscribedAccountNames().size();
        if (size > 1) {
            return accountModel.getQueryAccountsAsMessage();
        } else if (size == 1) {
            final Collection accountNameList = accountModel.getQueryAccounts();
            for (Object aName : accountNameList) {
                AccountNode node = (AccountNode) aName;
                return node.getMessage();
            }
        }
        return null;
    }

    /**
     * Rebuilds the title from the current display account and the view's filter;
     * AccountModelHandler calls this on every query change and on every server name change.
     */
    public void updateTitle() {
        updateTitle(getAccountForDisplay(), abcView.getFilter());
    }

    /**
     * The title is the TITLE pattern with {0} set to the account name, then a filtering label when
     * a filter is active, then a connection-status pattern. The account name is empty for a null
     * account, and the group placeholder "Group..." becomes "Multi-Accounts".
     */
    public void updateTitle(OEMessageAccount account, OEFilterData filterData) {
        StringBuffer title = new StringBuffer();
        String formatString = TITLE;
        String accountName = OrderEntryStrings.EMPTY_STRING;

        if (account != null) {
            accountName = account.getDisplayName();
            if (accountName.equals("Group...")) {
                accountName = "Multi-Accounts";
            } // special case
        }

        Object[] parameters = {accountName};
        String renamedFormatString = null;

        title.append(MessageFormat.format(formatString, parameters));

        if (filterData != null && filterData.isFilterActive()) {
            title.append(OrderEntryStrings.resourceHandler.getString("account.view.label.filtering"));
        }

        // get connection status
        if (OEServerConnection.isConnected()) {
            formatString = OrderEntryStrings.resourceHandler.getString("label.status.connected");
        } else {
            formatString = OrderEntryStrings.resourceHandler.getString("label.status.not.connected");
        }
        String oeServer = OEServerConnection.getNServerConnectionName();
        // {0} receives the server connection name; {1} stays empty unless the session is
        // authenticated and the account can clear, in which case it becomes "SIMULATED ".
        Object[] connParameters = {oeServer, ""};

        if (OEServerConnection.isAuthenticated()) {
            if (OEServerConnection.getConnectedMessage().canClearAccount()) {
                connParameters[1] = "SIMULATED ";
            }
        }

        title.append(MessageFormat.format(formatString, connParameters));

        setTitle(title.toString());
    }

    /**
     * Only the first call does any work. The account listener is removed before the model is
     * disposed, so no query-change callback reaches the disposed view.
     */
    public void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        setVisible(false);
        removeListeners();
        abcView.dispose();
        super.dispose();
        // Posted after disposed is set to true, which is why windowClosing skips its own post from
        // then on.
        ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(this, this);
        EventRegistry.postEvent("ClosedWindow", cWindowEvent);
        accountModel.removeAccountModelListener(accountListener);
        accountModel.dispose();
        accountsLayerUI.cleanup();
    }

    private void closeFrame() {
        dispose();
    }

    //Window has been asked to close
    void thisWindowClosing() {
        closeFrame();
    }

    public String getLayoutID() {
        return LAYOUT_ID;
    }

    /**
     * Returns the array itself, so callers see and share the live panels.
     */
    public ActionButtonListPanel[] getActionButtonPanels() {
        return actionButtonListPanels;
    }

    public boolean isAccountLinked() {
        return accountsLayerUI.isLinked();
    }

    public void setAccountLinked(boolean linked) {
        accountsLayerUI.setLinked(linked);
    }

    /**
     * Order matters: unprefixed legacy keys are first copied under this layout's prefix so every
     * later reader finds them; action panels are read before doActionPanels applies them; the
     * docking tree is restored before the divider is read from it; and the accounts view layout
     * comes last.
     */
    public void loadLayout(String name, SettingsData layout) {
        loadLayoutCheckMigrate(name, layout);
        super.loadLayout(name, layout);

        // The linked flag defaults to false when absent; loadAccountViewLayouts sets it again from
        // the same key.
        boolean linked = layout.getBoolean(name + ACCOUNT_LINKED, false);
        accountsLayerUI.setLinked(linked);

        abcView.loadLayout(name, layout);
        loadViewFont(name, layout);
        loadActionButtonPanels(name, layout);
        doActionPanels();

        // saveLayout stores this as base64, and the MIME decoder also accepts text broken into
        // lines. It is read through FilteredObjectInputStream, and any failure leaves the docking
        // layout built in initComponents in place.
        String dockingLayout = layout.get(name + DOCK_LID);
        if (dockingLayout != null) {
            ByteArrayInputStream bis = new ByteArrayInputStream(Base64.getMimeDecoder().decode(dockingLayout));
            try {
                rootWindow.read(FilteredObjectInputStream.create(bis));

                RootWindowProperties properties = new RootWindowProperties();
                NShapedGradientDockingTheme currentTheme = new NShapedGradientDockingTheme(); //extends the theme and thus also the properties
                properties.addSuperObject(currentTheme.getRootWindowProperties());

                rootWindow.getRootWindowProperties().addSuperObject(properties);


            } catch (Exception e) {
                // ignore, keep the current docking layout
            }
        }

        // Takes the divider of a top-level SplitWindow (the last one found if there are several)
        // as the fraction pinAccountsView uses later.
        for (int r = 0; r < rootWindow.getChildWindowCount(); r++) {
            DockingWindow win = rootWindow.getChildWindow(r);
            if (win instanceof SplitWindow) {
                SplitWindow sWin = (SplitWindow) win;
                acctsDividerLoc = sWin.getDividerLocation();
            }
        }
        abcView.enableActionButtons();
        loadAccountViewLayouts(name, layout);
    }

    /**
     * The layer's tree listeners are detached while the model and layer are reconfigured and
     * attached again near the end of this method.
     */
    private void loadAccountViewLayouts(String layoutName, SettingsData layout) {
        accountModel.setFrameLID(layoutName);
        accountModel.loadLayout(layout);
        accountsLayerUI.removeTreeListeners();
        // No subscribed accounts: fall back to the legacy single account number. If that selects
        // nothing either, the panel stays pinned only when selection is enabled and the layer's
        // saved state is pinned, and is unpinned otherwise.
        if (accountModel.getSubscribedAccountNumbers().size() == 0) {
            loadLegacyLayoutAccount(layoutName, layout);
            if (accountModel.getSelectedAccounts().size() == 0) {
                boolean unPin = true;
                if (AccountModel.isAccountsSelectionDisabled() == false) {
                    accountsLayerUI.loadLayout(layoutName, layout);
                    if (accountsLayerUI.isPinned()) {
                        this.pinAccountsView();
                        unPin = false;
                    }
                }
                if (unPin) {
                    this.unPinAccountsView();
                }
            }

        } else {
            // Subscribed accounts exist: with selection disabled the panel is unpinned and every
            // account queried, ignoring the saved selection; otherwise the model and layer layouts
            // are reloaded and the pinned state follows the layer.
            if (AccountModel.isAccountsSelectionDisabled()) {
                unPinAccountsView();
                accountModel.setQueryAccounts(this, accountModel.getAllAccounts());
            } else {
                accountModel.loadLayout(layout);
                accountsLayerUI.loadLayout(layoutName, layout);

                if (accountsLayerUI.isPinned() == false) {
                    unPinAccountsView();
                } else {
                    this.pinAccountsView();
                }
            }
        }
        boolean linked = layout.getBoolean(layoutName + ACCOUNT_LINKED, false);
        accountsLayerUI.setLinked(linked);
        accountsLayerUI.addTreeListeners();
        if (accountView != null) {
            // The accounts view is minimized only when the saved flag is set. The direction
            // compares case-insensitively: "Right" and "Down" pick those bars, and anything else,
            // including the "Left" default, picks the left bar.
            String dir = layout.get(layoutName + MINIMIZE_ACCOUNTS_DIRECTION_LID, "Left");
            if (layout.getBoolean(layoutName + MINIMIZE_ACCOUNTS_LID, false)) {
                if (dir.equalsIgnoreCase("Right")) {
                    accountView.setPreferredMinimizeDirection(Direction.RIGHT);
                } else if (dir.equalsIgnoreCase("Down")) {
                    accountView.setPreferredMinimizeDirection(Direction.DOWN);
                } else {
                    accountView.setPreferredMinimizeDirection(Direction.LEFT);
                }
                accountView.minimize();
            }
        }
    }

    /**
     * Reads the layout-prefixed view font, falling back to the theme font, and keeps it in
     * defaults under the unprefixed keys.
     */
    protected void loadViewFont(String name, SettingsData layout) {
        Font viewFont = layout.getFont(name + "account.font.name", name + "account.font.style", name + "account.font.size", LAFSettings.getThemeFont(), true);
        defaults.putFont("account.font.name", "account.font.style", "account.font.size", viewFont);
    }

    /**
     * Each existing panel restores its own state under an indexed key. The four visibility flags,
     * which default to hidden, and both action fonts are then copied into defaults, where
     * doActionPanels reads them.
     */
    protected void loadActionButtonPanels(String name, SettingsData layout) {
        for (int i = 0; i < actionButtonListPanels.length; i++) {
            if (actionButtonListPanels[i] != null) {
                actionButtonListPanels[i].loadLayout(name + ACTION_BUTTON_PANEL + i, layout);
            }
        }
        boolean showPanel = layout.getBoolean(name + "account.view.action.show.left", false);
        defaults.putBoolean("account.view.action.show.left", showPanel);

        showPanel = layout.getBoolean(name + "account.view.action.show.right", false);
        defaults.putBoolean("account.view.action.show.right", showPanel);

        showPanel = layout.getBoolean(name + "account.view.action.show.top", false);
        defaults.putBoolean("account.view.action.show.top", showPanel);

        showPanel = layout.getBoolean(name + "account.view.action.show.bottom", false);
        defaults.putBoolean("account.view.action.show.bottom", showPanel);

        Font font = layout.getFont(name + "account.view.action.font", name + "account.view.action.font.style", name + "account.view.action.font.size", FontList.getDefaultFont(), true);
        defaults.putFont("account.view.action.font", "account.view.action.font.style", "account.view.action.font.size", font);

        font = layout.getFont(name + "account.view.action.font.list", name + "account.view.action.font.list.style", name + "account.view.action.font.list.size", FontList.getDefaultFont(), true);
        defaults.putFont("account.view.action.font.list", "account.view.action.font.list.style", "account.view.action.font.list.size", font);


    }

    /**
     * Each group is copied only when the prefixed key is missing and the unprefixed one exists, so
     * a layout that already has prefixed values keeps them. For the show flags only the left key
     * is tested; right, top and bottom are copied along with it, defaulting to false.
     */
    private void loadLayoutCheckMigrate(String name, SettingsData layout) {
        // copy unprefixed legacy settings to the keys prefixed with the layout name
        if (layout.get(name + "account.font.name", null) == null && layout.get("account.font.name", null) != null) {
            Font viewFont = layout.getFont("account.font.name", "account.font.style", "account.font.size", LAFSettings.getThemeFont(), true);
            layout.putFont(name + "account.font.name", name + "account.font.style", name + "account.font.size", viewFont);
        }

        if (layout.get(name + "account.view.action.font", null) == null && layout.get("account.view.action.font", null) != null) {

            Font font = layout.getFont("account.view.action.font", "account.view.action.font.style", "account.view.action.font.size", FontList.getDefaultFont(), true);
            layout.putFont(name + "account.view.action.font", name + "account.view.action.font.style", name + "account.view.action.font.size", font);

            font = layout.getFont("account.view.action.font.list", "account.view.action.font.list.style", "account.view.action.font.list.size", FontList.getDefaultFont(), true);
            layout.putFont(name + "account.view.action.font.list", name + "account.view.action.font.list.style", name + "account.view.action.font.list.size", font);
        }
        if (layout.get(name + "account.view.action.show.left", null) == null && layout.get("account.view.action.show.left", null) != null) {
            boolean showPanel = layout.getBoolean("account.view.action.show.left", false);
            layout.putBoolean(name + "account.view.action.show.left", showPanel);

            showPanel = layout.getBoolean("account.view.action.show.right", false);
            layout.putBoolean(name + "account.view.action.show.right", showPanel);

            showPanel = layout.getBoolean("account.view.action.show.top", false);
            layout.putBoolean(name + "account.view.action.show.top", showPanel);

            showPanel = layout.getBoolean("account.view.action.show.bottom", false);
            layout.putBoolean(name + "account.view.action.show.bottom", showPanel);
        }

    }

    /**
     * Reads only the unprefixed LAYOUT_ACCOUNT_ID. The query becomes a list of at most one node,
     * and is empty when the key is missing or no node has that account number.
     */
    public void loadLegacyLayoutAccount(String name, SettingsData layout) {
        Set<AccountNode> selectedAccounts = Sets.newHashSet();
        String layoutItem = layout.get(LAYOUT_ACCOUNT_ID);
        if (layoutItem != null) {
            int layoutAcctNum = USNumberFormatUtil.parseInt(layoutItem);
            AccountNode node = accountModel.findNodeByAccountNumber(layoutAcctNum);
            if (node != null) {
                selectedAccounts.add(node);
            }
        }
        accountModel.setQueryAccounts(this, (ImmutableList.copyOf(selectedAccounts)));
    }

    /**
     * Writes the same parts loadLayout reads: base and view state, action panels, the accounts
     * minimize state and linked flag, model and layer, then the divider and the serialized docking
     * tree.
     */
    public void saveLayout(String name, SettingsData layout) {
        super.saveLayout(name, layout);
        abcView.saveLayout(name, layout);
        saveActionButtonLayout(name, layout);

        // Looked up by name; this local shadows the accountView field.
        net.infonode.docking.View accountView = viewMap.getView("Accounts");
        if (accountView != null) {
            Direction dir = accountView.getPreferredMinimizeDirection();
            if (dir != null)
                layout.put(name + MINIMIZE_ACCOUNTS_DIRECTION_LID, dir.toString());
            layout.putBoolean(name + MINIMIZE_ACCOUNTS_LID, accountView.isMinimized());
        }
        // Stored as "true" or "false", the form the getBoolean calls in loadLayout read back.
        layout.put(name + ACCOUNT_LINKED, String.valueOf(isAccountLinked()));

        accountModel.saveLayout(name, layout);
        accountsLayerUI.saveLayout(name, layout);

        for (int r = 0; r < rootWindow.getChildWindowCount(); r++) {
            DockingWindow win = rootWindow.getChildWindow(r);
            if (win instanceof SplitWindow) {
                SplitWindow sWin = (SplitWindow) win;
                acctsDividerLoc = sWin.getDividerLocation();
            }
        }

        // The docking tree is written with Java serialization and stored as base64; an IOException
        // is printed and the stored docking layout key is left as it was.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bos);
            rootWindow.write(out);
            out.flush();

            String dockingLayout = Base64.getEncoder().encodeToString(bos.toByteArray());
            if (dockingLayout != null) {
                layout.put(name + DOCK_LID, dockingLayout);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs all four panels, so it must run after createActionButtons. Fonts are taken from the
     * left panel only, since doActionPanels gives every panel the same two fonts.
     */
    protected void saveActionButtonLayout(String name, SettingsData layout) {
        for (int i = 0; i < actionButtonListPanels.length; i++) {
            if (actionButtonListPanels[i] != null) {
                actionButtonListPanels[i].saveLayout(name + ACTION_BUTTON_PANEL + i, layout);
            }
        }
        layout.put(name + "account.view.action.show.left", Boolean.toString(actionButtonListPanels[LEFT].isVisible()));
        layout.put(name + "account.view.action.show.right", Boolean.toString(actionButtonListPanels[RIGHT].isVisible()));
        layout.put(name + "account.view.action.show.top", Boolean.toString(actionButtonListPanels[TOP].isVisible()));
        layout.put(name + "account.view.action.show.bottom", Boolean.toString(actionButtonListPanels[BOTTOM].isVisible()));

        Font actionFont = actionButtonListPanels[LEFT].getFont();
        layout.putFont(name + "account.view.action.font", name + "account.view.action.font.style", name + "account.view.action.font.size", actionFont);

        Font actionListFont = actionButtonListPanels[LEFT].getListButtonFont();
        layout.putFont(name + "account.view.action.font.list", name + "account.view.action.font.list.style", name + "account.view.action.font.list.size", actionListFont);

    }

    /**
     * Called from initComponents: the panels start hidden on mainPanel's four edges around the
     * root window, then doActionPanels applies the stored visibility and fonts.
     */
    protected void createActionButtons() {
        for (int i = 0; i < actionButtonListPanels.length; i++) {
            // side panels get layout 1, top and bottom panels layout 0
            actionButtonListPanels[i] = new ActionButtonListPanel((i == LEFT || i == RIGHT) ? 1 : 0);
            // Each panel offers AllocationBunchingAction buttons.
            actionButtonListPanels[i].addButtonType(AllocationBunchingAction.class);
            actionButtonListPanels[i].setVisible(false);   // initially show false for all
        }

        mainPanel.add(actionButtonListPanels[LEFT], BorderLayout.WEST);
        mainPanel.add(actionButtonListPanels[RIGHT], BorderLayout.EAST);
        mainPanel.add(actionButtonListPanels[TOP], BorderLayout.NORTH);
        mainPanel.add(actionButtonListPanels[BOTTOM], BorderLayout.SOUTH);
        doActionPanels();
    }

    /**
     * Applies the defaults copy to every created panel: visibility per side, hidden when a flag is
     * absent, and the two action fonts, falling back to the FontList default. invalidate and
     * validate then lay the frame out again so shown or hidden panels take or give up space.
     */
    public void doActionPanels() {
        boolean[] showMe = new boolean[actionButtonListPanels.length];
        showMe[LEFT] = defaults.getBoolean("account.view.action.show.left", false);
        showMe[RIGHT] = defaults.getBoolean("account.view.action.show.right", false);
        showMe[TOP] = defaults.getBoolean("account.view.action.show.top", false);
        showMe[BOTTOM] = defaults.getBoolean("account.view.action.show.bottom", false);

        Font actionsFont = defaults.getFont("account.view.action.font", "account.view.action.font.style", "account.view.action.font.size", FontList.getDefaultFont(), true);
        Font actionsListFont = defaults.getFont("account.view.action.font.list", "account.view.action.font.list.style", "account.view.action.font.list.size", FontList.getDefaultFont(), true);


        for (int i = 0; i < actionButtonListPanels.length; ++i) {
            if (actionButtonListPanels[i] != null) {
                actionButtonListPanels[i].setVisible(showMe[i]);
                actionButtonListPanels[i].setFont(actionsFont);
                actionButtonListPanels[i].setListButtonFont(actionsListFont);
            }
        }
        abcView.checkBanners();
        invalidate();
        validate();
    }

    /**
     * Posts ClosedWindow only while the frame is not yet disposed, since dispose posts its own.
     */
    public void windowClosing(WindowEvent e) {
        if (!disposed) {
            ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(this, this);
            EventRegistry.postEvent("ClosedWindow", cWindowEvent);
        }
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    /**
     * Empty status hook.
     */
    public void setStatus(int status) {
    }

    /**
     * Iconifies the frame; maximizeWindow sets Frame.NORMAL, restoring the frame rather than using
     * Frame.MAXIMIZED_BOTH.
     */
    public void minimizeWindow() {
        this.setState(Frame.ICONIFIED);
    }

    public void maximizeWindow() {
        this.setState(Frame.NORMAL);
    }

    /**
     * Receives AccountModel events; registered in initComponents and removed in dispose.
     */
    private class AccountModelHandler extends AccountModelAdapter
    {
        /**
         * Each query change resets the view before new data arrives: buttons refreshed, tables
         * cleared, title rebuilt, and any open edit-accounts view cleared with its index reset.
         * Order data is then requested for each queried account number, and the banners are told
         * whether the query is empty.
         */
        public void accountQueryChanged (Collection<AccountNode> queryAccountNodes, Object source)
        {
            abcView.enableActionButtons ();
            abcView.clearTables ();
            updateTitle ();

            final ABEditAllocationAccounts editAccounts = abcView.getEditAccounts ();
            if (editAccounts != null)
            {
                editAccounts.clearAccountView ();
                editAccounts.setCurrentIndex ();
            }


            for (AccountNode node : queryAccountNodes)
            {
                abcView.requestOrderData (node.getAccountNumber ());
            }
            boolean noUsers = queryAccountNodes.isEmpty ();
            abcView.checkBanners (noUsers);
        }

        /**
         * A new server connection name only changes the title.
         */
        public void serverConnectionName (String serverConnectionName)
        {
            updateTitle ();
        }
    }

    /**
     * The command is the clicked item's text. Each string is checked on its own, and a command
     * matching none of them does nothing.
     */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if (LOGIN.equals(cmd)) {
            login();
        }
        if (LOGOFF.equals(cmd)) {
            logoff();
        }
        if (EDIT_ACCOUNTS.equals(cmd)) {
            abcView.editAllocationAccounts();
        }
    }

    /**
     * Resets autologin to 0 and clears the view's tables after logoff.
     */
    private void cleanupLogin() {
        OEServerConnection.setAutologin(0);
        abcView.clearTables();
    }

    public ABCView getMainView() {
        return abcView;
    }

    public SettingsData getSettingsData() {
        return defaults;
    }

    /**
     * Forwarded only when the view exists; the linked and active-symbol methods below follow the
     * same rule.
     */
    public void changeSymbol(String inSymbol, CycleEventManager.CycleWindowEvent event){
        if(abcView != null){
            abcView.changeSymbol(inSymbol, event);
        }
    }

    /**
     * Cached link value; getLinked refreshes it from the view whenever the view exists.
     */
    protected int linked = 0;
    public void setLinked(int linked){
        this.linked = linked;
        if (abcView != null){
            abcView.setLinked(linked);
        }
    }
    public int getLinked() {
        if (abcView != null){
            linked = abcView.getLinked();
        }
        return linked;
    }

    /**
     * A pinned accounts panel is docked and cannot be hidden, so only an unpinned overlay toggles.
     */
    public void toggleAccountOverlay(){
        if (accountsLayerUI!= null){
            if (accountsLayerUI.isPinned()) {
                // can not hide when pinned    
            } else {
                accountsLayerUI.toggleDisplay();
            }
        }
    }

    /**
     * Reverses pinAccountsView: the toolbar selector is enabled and released, the docked view
     * closed, and the layer marked unpinned. Does nothing when no "Accounts" view is registered.
     */
    public void unPinAccountsView() {
        net.infonode.docking.View view = viewMap.getView("Accounts");
        if (view != null) {
            abcView.getToolBar().getAccountSelect().setEnabled(true);
            abcView.getToolBar().getAccountSelect().setReleasedState();
            abcView.getToolBar().getAccountSelect().setToggleSelected(false);
            view.close();
            accountsLayerUI.setPinned(false);
        } 
    }

    /**
     * Wraps whatever the root currently shows in a new horizontal split, accounts first, at
     * acctsDividerLoc. While pinned, the docked view cannot be minimized or maximized and the
     * toolbar selector is disabled.
     */
    public void pinAccountsView() {
        net.infonode.docking.View view = viewMap.getView("Accounts");
        if (view != null) {
            DockingWindowProperties  props = view.getWindowProperties ();
            props.setMinimizeEnabled (false);
            props.setMaximizeEnabled (false);


            abcView.getToolBar().getAccountSelect().setEnabled(false);
            SplitWindow splitWindow = new SplitWindow(true, acctsDividerLoc, view, rootWindow.getWindow());
            rootWindow.setWindow(splitWindow);
        } 
    }

    public boolean getPinned() {
        return accountsLayerUI.isPinned(); 
    }

    /**
     * Null when there is no view.
     */
    public List<String> getActiveSymbolList(){
        return (abcView == null) ? null : abcView.getActiveSymbolList();
    }

    public void setActiveSymbol(String subscribeStr) {
        if (abcView != null){
            abcView.setActiveSymbol(subscribeStr);
        }
    }
}
