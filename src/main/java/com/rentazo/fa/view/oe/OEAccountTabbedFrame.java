package com.rentazo.fa.view.oe;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.SymbolStringList;
import com.rentazo.fa.data.analytics.AnalyticsFactory;
import com.rentazo.fa.data.analytics.AnalyticsSubscription;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.ToolBarFilterData;
import com.rentazo.fa.data.oe.account.AccountNode;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.FontDialog;
import com.rentazo.fa.view.HasActiveSymbol;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.LinkButtonChangedListener;
import com.rentazo.fa.view.NOptionPane;
import com.rentazo.fa.view.SymbolSettable;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.action.ActionButtonListPanel;
import com.rentazo.fa.view.action.defaultactions.account.OEAccountActionFrame;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.acct.AccountsLayerPinnable;
import com.rentazo.fa.view.oe.acct.AccountsLayerUI;
import com.rentazo.fa.view.oe.acct.data.AccountModel;
import com.rentazo.fa.view.oe.listeners.LogonDoneListener;
import com.rentazo.fa.view.review.frame.ReviewFrames;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.Processor;
import com.rentazo.util.StringOut;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import javax.swing.BorderFactory;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.TabWindow;
import net.infonode.docking.properties.RootWindowProperties;
import net.infonode.docking.theme.NShapedGradientDockingTheme;
import net.infonode.docking.util.PropertiesUtil;
import net.infonode.docking.util.ViewMap;
import net.infonode.tabbedpanel.TabAdapter;
import net.infonode.tabbedpanel.TabDragEvent;
import net.infonode.tabbedpanel.TabEvent;
import net.infonode.tabbedpanel.TabRemovedEvent;
import net.infonode.tabbedpanel.TabStateChangedEvent;
import net.infonode.tabbedpanel.TabbedPanel;

public class OEAccountTabbedFrame extends OEAccountFrame implements ActionListener, SymbolSettable, Processor,
        OEAccountActionFrame, LogonDoneListener, OEChangeParentOwner, LinkButtonChangedListener, AccountsLayerPinnable,
        HasActiveSymbol {
    public static final String LAYOUT_ID = "OEAccountF+";
    public static final char REFRESH_SHORTCUT = 'R';

    public static final long REFRESH_SENT_TIMEOUT = 1000;
    public static final char FIND_ACCOUNT_SHORTCUT = 'F';
    protected static final String COMMA_STRING = ",";
    private static final ResourceHandler resources = Resource.getResource(IdeaLinkBundle.class);
    private static final String USER_VERIFICATION_PROMPT = resources.getResourceString("USER_VERIFICATION_Prompt");
    private static final String USER_VERIFICATION_RESPONSE = resources
            .getResourceString("USER_VERIFICATION_Response");
    private static final String YES_STR = resources.getResourceString("Yes_Str");
    private static final String NO_STR = resources.getResourceString("No_Str");
    private static final String LEAVE_ONE_ITEM_MSG = resources
            .getString("oc.fields.leave.one.item.message");
    // layout parsing and creating information
    private static final String FRAME_ID = ".account.frame+";
    private static final String COLUMN_FORMAT_LID = "FieldFormat";
    // view ids
    private static final String ACCOUNTS_VIEW_ID = "Accounts";
    private static final String TAB_WINDOW_ID = "account.views.tab.window";
    private static final String SPLIT_PANE_ID = "split.window";
    private static final String SPLIT_PANE2_ID = "split.window.2";
    private static final int DEFAULT_FRAME_WIDTH = 400;
    private static final int DEFAULT_SUMMARY_HEADER_HEIGHT = 40;
    private static final String sortDelimeter = ":";
    private final AccountTabbedPaneChangeListener tabChangedListener = new AccountTabbedPaneChangeListener();
    private final ArrayList<OEAccountView> viewsInLayoutOrder = new ArrayList<>();
    private final AccountModelHandler accountListener = new AccountModelHandler();
    protected ActionButtonListPanel leftActionPanel;
    protected ActionButtonListPanel rightActionPanel;
    protected ActionButtonListPanel topActionPanel;
    protected ActionButtonListPanel bottomActionPanel;
    private OEAccountLoadAway oeLDoneAway;
    private OESummaryNGridTable gridTable;
    private OEOrderTrackingFrame orderTrackingFrame;
    private OEExecutionTrackingFrame executionTrackingFrame;
    private ReviewFrames reviewFrames;
    private OEOrderTrackingFrame childTrackingFrame;
    private OEPendingView pendingView;
    private OEAverageView averageView;
    private OEClosedPositionsView closPosView;
    private OEHistoryView historyView;
    private OELogView logView;
    private OEOpenPositionsView openPosView;
    private OESummaryHeaderView summaryHeader;
    private OESummaryView summaryView;
    private SplitWindow splitPane;
    private SplitWindow splitPane2;
    private JPanel prefsPanel;
    private OEAccountTabbedView mainView = new OEAccountTabbedView(this);
    private JPanel mainPanel = new JPanel();
    private OEAccountToolBar toolBar;
    private TabWindow tabWindow;
    private RootWindow rootWindow;
    private AutoLoadLayoutData autoLoadLayout = null;
    private OEAccountTabbedFrame self = null;
    private JMenuBar menuBar;
    private OEAccountMenu accountMenu;
    private ClearAccountActionListener testServerClearAccountAL = null;
    private String linkedSymbolName = null;
    private ToolBarFilterData oeFilterData;
    private final List<OEAccountView> tornViews = new ArrayList<>();
    private List<OEAccountView> tabViews = new ArrayList<>();
    private OrderEntryDefaults defaults = null;
    private OEHistoryReaderX reader;
    private OEAccountViewAnalyticsListener analyticsListener;
    private ViewMap viewMapAll = new ViewMap();
    private ViewMap accountViews = new ViewMap();
    private RootWindowProperties titleBarStyleProperties = PropertiesUtil.createTitleBarStyleRootWindowProperties();
    private NShapedGradientDockingTheme currentTheme = new NShapedGradientDockingTheme();
    private MyDockingWindowListener dockingTabWindowListener;
    private MyDockingWindowListener dockingWindowListener;
    private AnalyticsSubscription analyticsSubscription = null;
    private AccountModel accountModel = new AccountModel();
    private AccountsLayerUI accountsLayerUI;
    private boolean cycleQtyToOrder = false;
    private boolean cycleContraSideToOrder = false;
    private boolean cycleRefIdToOrder = false;
    private boolean cycleAcctToOrder = false;
    private boolean loggedIn = false;
    private boolean summaryTabShown = true;
    private boolean notFirstTime = false;
    private boolean colorWholeRow = true;
    private Color rowFGColor;
    private Color rowBGColor;
    private Point changeParentLastLocation;
    private String subscribedSymbolString = null;
    private OEAccountView currentView = null;

    /**
     * Constructor.
     */
    public OEAccountTabbedFrame() {
        // init must run before the close operation is set; closing disposes the frame rather than
        // only hiding it.
        super();
        init();
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    /**
     * Constructor.
     */
    public OEAccountTabbedFrame(OEMessage account) throws Exception {
        // this() runs init first, so the account is set and handled only on a fully built frame.
        this();
        setAccount(account);
        handleAccountMessage(getAccount());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Every menu command, font changes included, needs a live order entry connection; without
        // one the frame shows the connection message and does nothing.
        if (!ViewUtil.checkAndDisplayOEConnection(this.getFrame())) {
            return;
        }
        String cmd = e.getActionCommand();
        if (cmd.equals(OEAccountMenu.MENU_ITEM_FONT)) {
            new FontDialog(self.getFrame(), accountFont, dialogEvent -> {
                FontDialog dialog = (FontDialog) dialogEvent.getSource();
                dialog.dispose();
                changeFont(dialog.getNewFont());
            });
        } else if (cmd.equals(OEAccountMenu.MENU_ITEM_REFRESH)) {
            // Refresh re-subscribes the selected accounts; the true flag is passed on to the model
            // unchanged.
            if (accountModel != null) {
                accountModel.subscribeToSelectedAccounts(this, true);
            }
        } else if (cmd.equals(OEAccountMenu.MENU_ITEM_SELECTALL)) {
            if (accountModel != null) {
                // Select all makes every known account part of the query; select none empties the
                // query.
                accountModel.setQueryAccounts(this, accountModel.getAllAccounts());
            }
        } else if (cmd.equals(OEAccountMenu.MENU_ITEM_SELECTNONE)) {
            if (accountModel != null) {
                accountModel.clearQueryAccounts(this);
            }
        }
        else if (cmd.equals(OEAccountMenu.MENU_ITEM_CREATE_GROUP)) {
            accountsLayerUI.createGroup();
        } else if (cmd.equals(OEAccountMenu.MENU_ITEM_PRINT)) {
            doPrintSelectedPanel();
        } else if (cmd.equals(OEAccountMenu.MENU_ITEM_EXPORT)) {
            doExport();
        } else if (cmd.equals(OEAccountMenu.MENU_ITEM_ADDENTRY)) {
            OEAccountAddEntry oeAddEntry = new OEAccountAddEntry(this.getFrame());
            try {
                oeAddEntry.initComponents();
                oeAddEntry.setAccount(getAccount());
                ViewUtil.centerDialogOnParentFrame(oeAddEntry, this);
                oeAddEntry.setVisible(true);
                // toFront is queued so it runs after the events already pending, keeping the new
                // dialog above this frame.
                SwingUtilities.invokeLater(() -> oeAddEntry.toFront());
            } catch (Exception e1) {
            }
        } else if (cmd.equals(OEAccountMenu.MENU_ITEM_OPTIONSDONEAWAY)) {
            OEAccountOptionsDoneAway oeODoneAway = new OEAccountOptionsDoneAway(this.getContentPane());
            try {
                oeODoneAway.setAccount(this.getAccount());
                ViewUtil.centerDialogOnParentFrame(oeODoneAway, this);
                oeODoneAway.setVisible(true);
                SwingUtilities.invokeLater(() -> oeODoneAway.toFront());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (cmd.equals(OEAccountMenu.MENU_ITEM_DONEAWAY)) {
            OEAccountDoneAway oeDoneAway = new OEAccountDoneAway(this.getContentPane());
            try {
                oeDoneAway.initComponents();
                oeDoneAway.setAccount(getAccount());
                ViewUtil.centerDialogOnParentFrame(oeDoneAway, this);
                oeDoneAway.setVisible(true);
                SwingUtilities.invokeLater(() -> oeDoneAway.toFront());
            } catch (Exception ex) {
                StringOut.printException(ex);
            }
        } else if (cmd.equals(OEAccountMenu.MENU_ITEM_LOADDONEAWAY)) {
            // A null result means no file data was chosen, and nothing is imported.
            String fileData = ViewUtil.fileDialog(mainView);
            if (fileData != null) {
                DoneAwayImporter.INSTANCE.importData(mainView, fileData);
            }
        }
        else if (cmd.equals(OEAccountMenu.MENU_ITEM_FOCUS_SYMBOL_TEXT) && !cmd.equals(OEAccountMenu.MENU_ITEM_FILTER)) {
            this.toolBar.requestFocusOnSymbol();
        }
    }

    /**
     * Add a destination list to search criteria of current view
     */
    @Override
    public void addDestinationList(String key, Collection<String> list) {
        getFilter().getSearchCriteria().addDestinationList(key, list);
    }

    /**
     * Add an account list to search criteria of current view
     */
    @Override
    public void addAccountList(String key, Collection<String> list) {
        // The subscribed names are read before the search criteria change; the selection passed on
        // is the criteria's full account list plus those names, so accounts already subscribed
        // stay selected.
        List<String> selectedAccounts = accountModel.getSubscribedAccountNames();
        getFilter().getSearchCriteria().addAccountList(key, list);
        Collection<String> searchAccounts = getFilter().getSearchCriteria().getAllAccountsAsList();
        searchAccounts.addAll(selectedAccounts);
        accountModel.setSelectedAccountsString(this, searchAccounts);
    }

    /**
     * Add a symbol list to search criteria of current view
     */
    @Override
    public void addSymbolList(String key, SymbolStringList list) {
        getFilter().getSearchCriteria().addSymbolList(key, list);
    }

    /**
     * register to receive notice of tab movement
     */
    private void addTabMovementListener() {
        // Only direct TabbedPanel children of the tab window get the border and listener. Each
        // call adds another listener, so call it once per tab window.
        if (this.tabWindow != null) {
            int childCount = this.tabWindow.getComponentCount();
            for (int i = 0; i < childCount; i++) {
                Component child = this.tabWindow.getComponent(i);
                if (child instanceof TabbedPanel) {
                    TabbedPanel tabbedPanel = (TabbedPanel) child;
                    Color windowBorderColor = LAFSettings.getWindowBorderColor();
                    tabbedPanel.getProperties().getContentPanelProperties().getComponentProperties()
                            .setBorder(BorderFactory.createLineBorder(windowBorderColor, 1));
                    // Adding, removing, dropping or moving a tab re-records the view order;
                    // selecting a tab leaves it unchanged.
                    tabbedPanel.addTabListener(new TabAdapter() {
                        @Override
                        public void tabAdded(TabEvent event) {
                            preserveViewOrder();
                        }

                        @Override
                        public void tabRemoved(TabRemovedEvent event) {
                            preserveViewOrder();
                        }

                        @Override
                        public void tabSelected(TabStateChangedEvent event) {
                        }

                        @Override
                        public void tabDropped(TabDragEvent event) {
                            preserveViewOrder();
                        }

                        @Override
                        public void tabMoved(TabEvent event) {
                            preserveViewOrder();

                        }
                    });
                }
            }
        }
    }

    protected void addToolbar() {
        this.toolBar = new OEAccountToolBar(this.mainView, this.accountModel);
        // A symbol subscribed before the toolbar existed is copied into its text field here.
        if (this.subscribedSymbolString != null)
            this.toolBar.setSymbolText(this.subscribedSymbolString);
        this.toolBar.setVisible(this.toolBarVisible);
        // Docking frames hand the toolbar to the view container; otherwise it sits above the main
        // view.
        if (isDockingFrame()) {
            getViewContainer().setToolBar(this.toolBar);
        } else {
            mainView.add(toolBar, BorderLayout.NORTH);
        }
        this.toolBar.getLinkButton().addLinkButtonChangedListener(this);
        // While the accounts layer is pinned, the toolbar's account selector is disabled and shown
        // released.
        if (this.accountsLayerUI.isPinned()) {
            this.toolBar.getAccountSelect().setEnabled(false);
            this.toolBar.getAccountSelect().setReleasedState();
        }
        this.toolBar.updateFont();
    }

    /**
     * Add a username list to search criteria of current view
     */
    @Override
    public void addUserList(String key, Collection<String> list) {
        getFilter().getSearchCriteria().addUserList(key, list);
    }

    /**
     * Blocks until the login finishes or the 15000 limit passes. A false result becomes an
     * exception so callers never continue unconnected.
     */
    public static void authenticateToOEServer() throws Exception {
        boolean connected = OEAuthenticator.synchronousLogin(AllApplet.getMainWindowContainer(), 15000);
        if (!connected) {
            throw new Exception("Not Connected");
        }
    }

    /**
     * True only for an OEAccountSearch whose owner is this exact frame instance.
     */
    private boolean cameFromSearch(Object source) {
        boolean fromUs = false;
        if (source instanceof OEAccountSearch) {
            Object owner = ((OEAccountSearch) source).getOwner();
            fromUs = (owner == this);
        }
        return fromUs;
    }

    /**
     * Model sources match by identity with this frame's own model; component sources match when
     * their enclosing ILFrame is this frame. Any other source, null included, is not ours.
     */
    private boolean cameFromUs(Object source) {
        boolean fromUs = false;
        if (source instanceof AccountModel) {
            AccountModel srcAccountModel = (AccountModel) source;
            if (srcAccountModel == this.accountModel) {
                fromUs = true;
            }
        } else if (source instanceof Component) {
            ILFrame parentILFrame = ViewUtil.getILFrame((Component) source);
            if (parentILFrame == this) {
                fromUs = true;
            }
        }
        return fromUs;
    }

    public void changeFont() {
        View.changeFontStatic(getContentPane(), this.accountFont);
    }

    /**
     * A null font is ignored and the current font is kept.
     */
    public void changeFont(Font newFont) {
        if (newFont != null) {
            this.accountFont = newFont;
            View.changeFontStatic(getContentPane(), this.accountFont);
        }
    }

    /**
     * Clear row selections.
     */
    @Override
    public void clearRowSelections() {
        // Only views in tabViews are cleared; views in tornViews are not visited here.
        for (OEAccountView accountView : this.tabViews) {
            accountView.clearSelectedRows();
        }
    }

    private void clearSummaryDisplay() {
        // Nothing is cleared unless both the header and the summary view exist.
        if (this.summaryHeader != null && this.summaryView != null) {
            this.summaryHeader.clearAllHeaderFields();
            this.summaryView.clearData();
        }
    }

    /**
     * The window is hidden first, then the ClosedWindow event is posted, and only then are
     * listeners removed and the analytics subscription released.
     */
    private void closeFrame() {
        setVisible(false);
        ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(this, this);
        EventRegistry.postEvent("ClosedWindow", cWindowEvent);
        uninstallListeners();
        // Release the analytics subscription.
        AnalyticsFactory.getInstance().unsubscribe(analyticsSubscription);
        analyticsSubscription = null;
    }

    // Applies the defaults' show setting and tab title to each known view.
    private void closeShowViews(OrderEntryDefaults defaults2) {
        net.infonode.docking.View view;
        String viewName;
        String key;
        String tabTitleName;
        for (int i = 0; i < viewMapAll.getViewCount(); i++) {
            view = viewMapAll.getView(i);
            if (view != null) {
                viewName = getViewName(view);
                if (viewName != null && !viewName.isEmpty()) {
                    key = null;
                    tabTitleName = null;
                    if (viewName.equals(OEAccountToolBar.AccountView.SUMMARY.getName())) {
                        key = "account.view.show.summary";
                        // The view's own name is passed as the fallback title when the defaults
                        // hold no name for this tab.
                        tabTitleName = defaults2.getProperty(null, "account.view.summary.name", viewName);
                    } else if (viewName.equals(logView.getViewName())) {
                        key = "account.view.show.order.log";
                        tabTitleName = defaults2.getProperty(null, "account.view.order.log.name", viewName);
                    } else if (viewName.equals(pendingView.getViewName())) {
                        key = "account.view.show.pending";
                        tabTitleName = defaults2.getProperty(null, "account.view.orders.pending.name", viewName);
                    } else if (viewName.equals(historyView.getViewName())) {
                        key = "account.view.show.history";
                        tabTitleName = defaults2.getProperty(null, "account.view.trade.history.name", viewName);
                    } else if (viewName.equals(openPosView.getViewName())) {
                        key = "account.view.show.open.pos";
                        tabTitleName = defaults2.getProperty(null, "account.view.open.positions.name", viewName);
                    } else if (viewName.equals(closPosView.getViewName())) {
                        key = "account.view.show.closed.pos";
                        tabTitleName = defaults2.getProperty(null, "account.view.closed.positions.name", viewName);
                    } else if (viewName.equals(averageView.getViewName())) {
                        key = "account.view.show.average.prices";
                        tabTitleName = defaults2.getProperty(null, "account.view.average.prices.name", viewName);
                    }
                    if (key != null) {
                        closeShowViewNow(key, defaults2, view, tabTitleName);
                    }
                }
            }
        }

    }

    /**
     * Returns the name shown for the passed view
     */
    public static String getViewName(net.infonode.docking.View view) {
        Component comp = null;
        String viewName = null;
        if (view != null) {
            if (isSummaryView(view)) {
                viewName = OEAccountToolBar.AccountView.SUMMARY.getName();
            } else {
                comp = view.getComponent();
                if (comp != null && comp instanceof OEAccountView) {
                    viewName = ((OEAccountView) comp).getViewName();
                } else {
                    viewName = view.getTitle();
                }
            }
        }
        return viewName;
    }

    /**
     * This is false for null and for any OEAccountView. A docking View counts as summary when its
     * title matches the summary name ignoring case, unless its content is an OEAccountView.
     * Otherwise one scroll pane is unwrapped and only an OESummaryNGridTable counts.
     */
    private static boolean isSummaryView(Component comp) {
        // It isn't a summary view if....
        if (comp != null && !(comp instanceof OEAccountView)) {
            String viewName = null;
            // If we have a view, we can get the name from it.
            if (comp instanceof net.infonode.docking.View) {
                viewName = ((net.infonode.docking.View) comp).getTitle();
                comp = ((net.infonode.docking.View) comp).getComponent();
            }
            if (comp instanceof OEAccountView) {
                return false;
            } else if (viewName != null && viewName.equalsIgnoreCase(OEAccountToolBar.AccountView.SUMMARY.getName())) {
                return true;
            }
            // If we have a scroll pane get the component out of it.
            if (comp instanceof JScrollPane) {
                comp = ((JScrollPane) comp).getViewport().getView();
            }
            // Is it a summary table?
            if (comp instanceof OESummaryNGridTable) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Asks for confirmation before clearing the queried accounts on the server.
     */
    class ClearAccountActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            String question = OrderEntryStrings.resourceHandler.getString("message.clear.account.verify");
            int returnValue = NOptionPane.showConfirmDialog(self.getFrame(), question,
                    OrderEntryStrings.resourceHandler.getString("message.title.warning"), JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE);
            // The prompt and the user's answer are both logged before any account is touched, so
            // the log records the decision even when the clear runs.
            StringOut.println(USER_VERIFICATION_PROMPT + question);
            StringOut.println(USER_VERIFICATION_RESPONSE
                    + ((returnValue == JOptionPane.OK_OPTION) ? YES_STR : NO_STR));
            // YES_NO_OPTION answers with YES_OPTION, which equals OK_OPTION (both 0), so a Yes
            // click passes this test; No or closing the dialog clears nothing.
            if (returnValue == JOptionPane.OK_OPTION) {
                // Every account in the current query is cleared on the server, not only the one
                // this frame was opened with.
                for (AccountNode node : accountModel.getQueryAccounts()) {
                    OEServerConnection.clearAccount(node.getAccountNumber());
                }
            }
        }
    }

}
