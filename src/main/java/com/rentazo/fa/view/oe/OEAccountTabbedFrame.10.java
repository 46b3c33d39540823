package com.rentazo.fa.view.oe;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.analytics.AnalyticsFactory;
import com.rentazo.fa.data.analytics.AnalyticsSubscription;
import com.rentazo.fa.data.analytics.AnalyticsSubscriptionByAccount;
import com.rentazo.fa.data.oe.AnalyticsLogViewItem;
import com.rentazo.fa.data.oe.CustomMDLogViewItem;
import com.rentazo.fa.data.oe.DerivedAnalyticsLogViewItem;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.ToolBarFilterData;
import com.rentazo.fa.data.oe.account.AccountNode;
import com.rentazo.fa.data.oe.settings.AutoExportSettings;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.HasActiveSymbol;
import com.rentazo.fa.view.LinkButtonChangedListener;
import com.rentazo.fa.view.NOptionPane;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.SymbolSettable;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.defaultactions.account.OEAccountActionFrame;
import com.rentazo.fa.view.common.ui.SettingsDialog;
import com.rentazo.fa.view.oe.acct.AccountsLayerPinnable;
import com.rentazo.fa.view.oe.acct.AccountsLayerUI;
import com.rentazo.fa.view.oe.acct.data.AccountModel;
import com.rentazo.fa.view.oe.listeners.LogonDoneListener;
import com.rentazo.util.Processor;
import com.rentazo.util.StringOut;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.FloatingWindow;
import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.TabWindow;
import net.infonode.docking.util.ViewMap;

/**
 * Order entry account frame that hosts the summary grid, pending, average and log views and
 * further account views in a docking root window. It keeps one analytics subscription that covers
 * the fields its columns need.
 */
public class OEAccountTabbedFrame extends OEAccountFrame implements ActionListener, SymbolSettable,
                                                                   Processor, OEAccountActionFrame, LogonDoneListener,
                                                                   OEChangeParentOwner, LinkButtonChangedListener,
                                                                   AccountsLayerPinnable, HasActiveSymbol {

    // message displayed to user when verifying actions
    private static final String USER_VERIFICATION_PROMPT = resources.getResourceString("USER_VERIFICATION_Prompt");
    private static final String USER_VERIFICATION_RESPONSE = resources.getResourceString("USER_VERIFICATION_Response");
    private static final String YES_STR = resources.getResourceString("Yes_Str");
    private static final String NO_STR = resources.getResourceString("No_Str");

    private static final String LEAVE_ONE_ITEM_MSG = resources.getString("oc.fields.leave.one.item.message");

    private OESummaryNGridTable gridTable; // table displaying overall information
    private OEPendingView pendingView; // table to display pending information
    private OEAverageView averageView; // table displaying average information
    private OELogView logView; // table displaying order log information

    private OEAccountToolBar toolBar; // toolbar containing buttons for order entry functions
    private RootWindow rootWindow; // root component for docking framework
    private OEAccountTabbedFrame self = null;

    private JMenuBar menuBar;
    private OEAccountMenu accountMenu;

    private final List<OEAccountView> tornViews = new ArrayList<OEAccountView>();
    private List<OEAccountView> tabViews = new ArrayList<OEAccountView>();
    private OrderEntryDefaults defaults = null;

    private OEAccountViewAnalyticsListener analyticsListener;

    private ViewMap viewMapAll = new ViewMap();

    private AnalyticsSubscription analyticsSubscription = null;
    private AccountModel accountModel = new AccountModel();

    private AccountsLayerUI accountsLayerUI;
    private boolean summaryTabShown = true;
    private OEAccountView currentView = null;

    /**
     * Views without a column model are left unsorted.
     */
    public void sortView(OEAccountView oeAccountView) {
        OESortTableColumnModel columnModel = oeAccountView.getColumnModel();
        if (columnModel != null) {
            columnModel.notifySortChanged();
        }
    }

    public void subscribeAnalyticsFields() {
        // With market data disabled for the master user, nothing is subscribed or released.
        if (UserData.getMasterUser().isMarketDataDisabled() == false) {

            // A set, so a field id used by several columns or views is subscribed once. For
            // example, columns needing {1,2} and {2,3} give {1,2,3}.
            Set<Integer> fids = new HashSet<Integer>();
            for (OEFieldsView view : getFieldViewList()) {
                if (view instanceof OEAccountView) {
                    for (Object colObject : ((OEAccountView) view).getColumnObjects()) {
                        if (colObject instanceof AnalyticsLogViewItem) {
                            int[] fieldIDs = ((AnalyticsLogViewItem) colObject).getAnalyticsFieldIds();
                            if (fieldIDs != null) {
                                for (int fid : fieldIDs)
                                    fids.add(fid);
                            }
                        } else if (colObject instanceof DerivedAnalyticsLogViewItem) {
                            int[] fieldIDs = ((DerivedAnalyticsLogViewItem) colObject).getAnalyticsFieldIds();
                            if (fieldIDs != null) {
                                for (int fid : fieldIDs)
                                    fids.add(fid);
                            }
                        } else if (colObject instanceof CustomMDLogViewItem) {
                            // A custom market data column contributes the field ids of every
                            // analytics item it is built from. Items with no ids (null) add
                            // nothing.
                            List<AnalyticsLogViewItem> analyticsFields = ((CustomMDLogViewItem) colObject).getCustomFieldID().getAnalyticsFieldList();
                            for (AnalyticsLogViewItem analyticsField : analyticsFields) {
                                int[] fieldIDs = analyticsField.getAnalyticsFieldIds();
                                if (fieldIDs != null) {
                                    for (int fid : fieldIDs)
                                        fids.add(fid);
                                }
                            }
                        }
                    }
                }
            }
            // with feature 110 enabled, also subscribe the init and completion time fields
            if (UserData.getMasterUser().isFeatureEnabled(110)) {
                // These two ids are added even when no column asks for them. On their own they are
                // enough to pass the non-empty check below.
                Integer fids_initTime = 5;
                Integer fids_compTime = 6;
                fids.add(fids_initTime);
                fids.add(fids_compTime);
            }

            List<AccountNode> nodes = accountModel.getQueryAccounts();
            // With no query accounts or no analytics fields, the subscription is left as it is.
            if (nodes.size() > 0 && fids.size() > 0) {

                // Only the first query account's number is compared, although the whole query
                // account list is sent when subscribing.
                int newAccountNumber = nodes.get(0).getAccountNumber();
                // A new subscription is made only when there is none yet, when the wanted field
                // set differs from the subscribed one (Set equality, so order does not matter), or
                // when the first query account has changed. Otherwise the current subscription is
                // kept, so calling this again after every layout change is cheap.
                if (analyticsSubscription == null || !analyticsSubscription.getFieldIds().equals(fids) ||
                        ((AnalyticsSubscriptionByAccount) analyticsSubscription).getAccountNumber() != newAccountNumber) {
                    // The previous subscription is released before the new one is requested, so
                    // this frame holds at most one.
                    AnalyticsFactory.getInstance().unsubscribe(analyticsSubscription);

                    AnalyticsSubscription aSubs[] = AnalyticsFactory.getInstance().subscribeAccount(accountModel.getQueryAccountsAsMessage(),
                            analyticsListener,
                            fids);
                    // Cleared before the result is checked, so a null return leaves no reference
                    // to the released subscription. The next call then sees null and tries again.
                    analyticsSubscription = null;
                    if (aSubs != null) {
                        // Only the first returned subscription is kept. Later change checks
                        // compare against its field ids and account number.
                        analyticsSubscription = aSubs[0];
                    }
                }
            }
        }
    }

    public void toggleAccountOverlay() {
        // A pinned accounts overlay is not toggled.
        if (accountsLayerUI != null && accountsLayerUI.isPinned() == false) {
            accountsLayerUI.toggleDisplay();
        }
    }

    @Override
    public void toggleToolBar() {
        boolean showBar = false;
        if (toolBar != null) {
            showBar = !toolBar.isVisible();
            toolBar.setVisible(showBar);
            toolBar.requestSymbolTextFocus();
            // The menu bar is shown and hidden together with the toolbar.
            menuBar.setVisible(showBar);
        }
        // Without a toolbar the recorded state is always hidden.
        toolBarVisible = showBar;
    }

    @Override
    public void unPinAccountsView() {
        // Matches the Accounts view by its string form and handles only the first match. Closing
        // it unpins the overlay and lets the account select button toggle it again.
        for (int r = 0; r < viewMapAll.getViewCount(); r++) {
            net.infonode.docking.View view = viewMapAll.getView(r);
            if ((view.toString()).equals("Accounts")) {
                view.close();
                accountsLayerUI.setPinned(false);
                view.getWindowProperties().setCloseEnabled(true);
                toolBar.getAccountSelect().setEnabled(true);
                toolBar.getAccountSelect().setToggleSelected(false);
                break;
            }
        }
    }

    public FloatingWindow undock(TabWindow tabWindow, OEAccountView view, Point location) {
        // Returns null when the view has no docking window in the given tab window.
        DockingWindow window = getDockingWindowForAccountView(tabWindow, view);
        if (window != null) {
            return window.undock(location);
        }
        return null;
    }

    protected void updateAutoExportSettings(OrderEntryDefaults defaults) {
        // Export settings whose id matches no tab view are skipped.
        for (AutoExportSettings settings : defaults.getAutoExportSettings()) {
            OEAccountView view = getTabView(settings.getId());
            if (view != null) {
                view.setAutoExportSettings(settings);
            }
        }
    }

    protected void updateClosedPercentMenuDefaults(OrderEntryDefaults globalDefaults) {

        if (globalDefaults != null) {
            // Copies the four close-position percentages from the global defaults into this
            // frame's defaults. Without global defaults the local values stay unchanged.
            String percentStr = globalDefaults.getProperty(null, "account.view.closePosition.percent1");
            defaults.setProperty(null, "account.view.closePosition.percent1", percentStr);
            percentStr = globalDefaults.getProperty(null, "account.view.closePosition.percent2");
            defaults.setProperty(null, "account.view.closePosition.percent2", percentStr);
            percentStr = globalDefaults.getProperty(null, "account.view.closePosition.percent3");
            defaults.setProperty(null, "account.view.closePosition.percent3", percentStr);
            percentStr = globalDefaults.getProperty(null, "account.view.closePosition.percent4");
            defaults.setProperty(null, "account.view.closePosition.percent4", percentStr);
        }
    }

    @Override
    protected void updateInfoPanels() {
        super.updateInfoPanels();
        // After the base panels update, each tab view rechecks its history banner.
        for (OEAccountView view : tabViews) {
            view.checkHistoryBanner();
        }
    }

    public void updateLocalDefaultsWithGlobalDefaults() {

        OrderEntryDefaults globalDefaults = OESettingsData.getDefaults();

        // Called before the null check below; it checks for null itself.
        updateClosedPercentMenuDefaults(globalDefaults);
        if (globalDefaults != null) {

            String valueStr = globalDefaults.getProperty(null, "oe.currency.string.id");
            defaults.setProperty(null, "oe.currency.string.id", valueStr);

            valueStr = globalDefaults.getProperty(null, "oe.currency.boolean.use");
            defaults.setProperty(null, "oe.currency.boolean.use", valueStr);

            valueStr = globalDefaults.getProperty(null, "preference.defaults.account.remove.cancel.menuItems");
            defaults.setProperty(null, "preference.defaults.account.remove.cancel.menuItems", valueStr);
        }
    }

    public void updateSummaryView() {
        gridTable.updateDefaultOrder();
        gridTable.update();
        averageView.postSummaryMessage();
        pendingView.postSummaryData();
    }

    /**
     * Updates the title of the window based on selected account, view, filter status, and connectivity status
     */
    @Override
    public void updateTitle() {

        StringBuilder title = new StringBuilder(); // build the title of the frame
        String formatString = OrderEntryStrings.resourceHandler.getString("label.account.plus.title");
        String accountName = OrderEntryStrings.EMPTY_STRING; // initialize account name to empty

        OEMessageAccount account = getAccountForDisplay(); // get the current account
        if (account != null) {
            accountName = account.getDisplayName(); // get its display name from OEMessageAccount object

            // An account group's placeholder name is shown as "Multi-Accounts" in the title.
            if (accountName.equals("Group...")) { // is an account group selected ?
                accountName = "Multi-Accounts"; // set accountName to Multi-Accounts
            }
        }

        String viewClue = getViewClue(); // get the view indicator

        Object[] bannerParameters = { accountName, viewClue }; // set up the formatting parameters
        title.append(MessageFormat.format(formatString, bannerParameters)); // fill in the account and view type
        // now add filter status
        ToolBarFilterData filterData = getFilter();
        // The filtering suffix is added only when a filter exists and is active.
        if (filterData != null && filterData.isFilterActive()) {
            title.append(OrderEntryStrings.resourceHandler.getString("account.view.label.filtering"));
        }

        // add the connectivity status
        if (OEServerConnection.isConnected()) { // are we connected ?
            formatString = OrderEntryStrings.resourceHandler.getString("label.status.connected");
        } else {
            formatString = OrderEntryStrings.resourceHandler.getString("label.status.not.connected");
        }
        String oeServer = OEServerConnection.getNServerConnectionName(); // get the current OE server name
        // The second parameter stays empty unless the server is authenticated and its connected
        // message allows clearing accounts. Then it becomes "SIMULATED "; the trailing space
        // separates it from the text that follows in the format.
        Object[] connParameters = { oeServer, OrderEntryStrings.EMPTY_STRING }; // set up the formatting parameters

        // if we are authenticated, check if this is a Clear Simulated Environment
        if (OEServerConnection.isAuthenticated()) {
            OEConnected oeConnect = OEServerConnection.getConnectedMessage();
            if (oeConnect != null) {
                if (oeConnect.canClearAccount()) {
                    connParameters[1] = "SIMULATED ";
                }
            }
        }

        title.append(MessageFormat.format(formatString, connParameters));
        setTitle(title.toString());


    }

    protected void updateTornTitles() {
        for (OEAccountView tornView : tornViews) {
            Object parent = tornView;
            if (parent != null) {
                OEAccountView parentView = (OEAccountView) parent;
            }
        }
    }

    public String validateCurrentColumnLayout(OrderEntryDefaults props) {
        StringBuilder tabs = new StringBuilder();
        // Collects the names of views left with no selected field, one per line. For example,
        // failing "History" and "Pending" gives "History\nPending". An empty string means the
        // layout is acceptable.
        tabViews.stream().filter(tabView -> tabView != null).forEach(tabView -> {
            OEAccountView view = tabView;
            if (view.doesSelectedFieldsHaveItem(props) == false) {
                if (tabs.length() > 0)
                    tabs.append("\n");
                tabs.append(view.getViewName());
            }
        });
        // The summary grid is checked only while the Select Fields dialog was opened from the
        // summary menu.
        if (summaryTabShown && gridTable.doesSelectedFieldsHaveItem(props, "account.view.summary.grid") == false) {
            if (tabs.length() > 0)
                tabs.append("\n");
            tabs.append(gridTable.getViewName());
        }
        return tabs.toString();
    }

    @Override
    public void writeSummaryMessage(OEMessage message) {
        // ignore for now
    }

    public void setCurrentView(OEAccountView view) {
        currentView = view;
    }


    @Override
    public List<String> getActiveSymbolList() {
        List<String> retval = null;
        // A symbol subscribed from the toolbar takes priority and is returned as a one-element
        // list. Otherwise the current view supplies the list, or null when there is no current
        // view.
        SymbolData sd = toolBar == null ? null : toolBar.getActiveSymbolData();
        String sdStr = sd == null ? null : sd.getSubscribedSymbolString();
        if (sdStr != null) {
            retval = new ArrayList<String>(1);
            retval.add(sdStr);
        } else {
            retval = currentView == null ? null : currentView.getActiveSymbolList();
        }
        return retval;
    }


    @Override
    public void setActiveSymbol(String value) {
        return;
    }


    /**
     * Holds the root window, its tab and split windows, and the view maps built for one layout.
     */
    private static class RootWindowPanels {
        RootWindow root;
        TabWindow tab;
        SplitWindow split1;
        SplitWindow split2;
        ViewMap allMap;
        ViewMap accounts;
    }

    /**
     * Toggles view title bars on the root window and on every docked view. Views in floating
     * windows are left unchanged.
     */
    class ToggleTitleHeaderAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent evt) {
            StringOut.println("ToggleTitleHeader.actionPerformed");
            boolean visible = rootWindow.getRootWindowProperties().getViewProperties().getViewTitleBarProperties().getVisible();
            rootWindow.getRootWindowProperties().getViewProperties().getViewTitleBarProperties().setVisible(!visible);
            List<net.infonode.docking.View> floatingViews = new ArrayList<net.infonode.docking.View>();
            // Views sitting directly inside a floating window are collected so they keep their
            // title bars. Only the immediate children of the floating window's top window are
            // looked at.
            for (int j = 0; j < rootWindow.getChildWindowCount(); j++) {
                DockingWindow window = rootWindow.getChildWindow(j);
                if (window instanceof FloatingWindow) {
                    DockingWindow dWindow = ((FloatingWindow) window).getWindow();
                    for (int childIndex = 0; childIndex < dWindow.getChildWindowCount(); childIndex++) {
                        DockingWindow childWindow = dWindow.getChildWindow(childIndex);
                        if (childWindow instanceof net.infonode.docking.View) {
                            floatingViews.add((net.infonode.docking.View) childWindow);
                        }
                    }
                }
            }
            // floating views keep their title bars
            for (int i = 0; i < viewMapAll.getViewCount(); i++) {
                net.infonode.docking.View view = viewMapAll.getView(i);
                // A failure on one view is ignored so the remaining views are still toggled.
                try {
                    if (!floatingViews.contains(view)) {
                        view.getViewProperties().getViewTitleBarProperties().setVisible(!visible);
                    }
                } catch (Exception e) {
                    // ignore
                }
            }

        }
    }

    /**
     * Asks the user to confirm, then sends a clear account request
     * for each of the queried accounts.
     */
    class ClearAccountActionListener implements ActionListener {
        /**
         * Invoked when the GUI object defined above is activated.
         *
         * @param e event that spawned this action
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            String question = OrderEntryStrings.resourceHandler.getString("message.clear.account.verify");
            int returnValue = NOptionPane.showConfirmDialog(self.getFrame(), question,
                                                            OrderEntryStrings.resourceHandler.getString("message.title.warning"),
                                                            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            // Both the question and the user's answer are logged, whichever answer is given.
            StringOut.println(USER_VERIFICATION_PROMPT + question);
            StringOut.println(USER_VERIFICATION_RESPONSE + (returnValue == JOptionPane.YES_OPTION ? YES_STR : NO_STR));

            if (JOptionPane.YES_OPTION == returnValue) {


                // One clear request is sent per queried account. With no query accounts nothing is
                // sent.
                for (AccountNode node : accountModel.getQueryAccounts()) {
                    OEServerConnection.clearAccount(node.getAccountNumber());
                }
            }
        }
    }

    public void doSelectFields(String viewID) {
        try {
            // A missing view id opens the dialog on the history view.
            if (viewID == null || viewID.isEmpty())
                viewID = "account.view.history";

            // Field selection from a tab view excludes the summary grid. The OK handler reads this
            // flag to decide whether to validate and reload the grid. SummaryMenuItemHandler sets
            // it back to true.
            summaryTabShown = false;
            preserveViewOrder();
            Properties defaults = getCurrentColumnLayout(new Properties());
            OEAccountView[] viewList = getTabAccountViews();

            MyColumnFieldsParentView colDefaults = new MyColumnFieldsParentView(viewList, defaults);
            colDefaults.setDefaultCard(viewID);
            colDefaults.setTitle("Select Fields");

            SettingsDialog aDialog = new SettingsDialog(getJFrame(), getContentPane(), colDefaults);
            aDialog.setVisible(true);
            // Runs after setVisible returns, so analytics subscriptions follow any column change
            // made in the dialog.
            subscribeAnalyticsFields();
        } catch (Exception ex) {
            StringOut.println("unable to read defaults");
            ex.printStackTrace();
        }
    }

    class SelectFieldsActionListener2 implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent ev) {
            Object src = ev.getSource();
            if (src instanceof JMenuItem) {
                Object parent = ((JMenuItem) src).getParent();
                if (parent instanceof OEAccountView.ColumnNPopupMenu) {
                    String viewID = ((OEAccountView.ColumnNPopupMenu) parent).getParentViewID();
                    doSelectFields(viewID);
                }
            }
        }
    }

    /**
     * Field selection panel whose doClose flag decides, through verifyDoClose, whether the dialog
     * may close after OK.
     */
    class MyColumnFieldsParentView extends ColumnFieldsParentViewGlassPanel {
        boolean doClose = true;

        public MyColumnFieldsParentView(OEFieldsView[] viewList, Properties defaults) {
            super(viewList, OEAccountTabbedFrame.this.getFrame(), defaults);
        }

        // The next two empty methods are needed for compatibility with the base class and do nothing themselves

        @Override
        public void doCancelClicked() {
        }

        @Override
        public void dispose() {
        }

        @Override
        public void doOkClicked() {
            OrderEntryDefaults props = OEAccountTabbedFrame.this.getDefaults();
            // The edited selection is written into props before validation, so the check below
            // sees the user's new choice and not the old layout.
            saveDefaults(props);
            String tabs = OEAccountTabbedFrame.this.validateCurrentColumnLayout(props);
            // An empty result means every checked view still has at least one field. Only then is
            // the layout applied. Otherwise doClose stays false and verifyDoClose keeps the dialog
            // open while the user is warned.
            if (tabs.length() == 0) {
                doClose = true;
                close();
                OEAccountTabbedFrame.this.setCurrentColumnLayout(props);
                if (OEAccountTabbedFrame.this.summaryTabShown) {
                    OEAccountTabbedFrame.this.gridTable.loadColumnDefaults(props, "account.view.summary.grid");
                }
            } else {
                doClose = false;
                Object[] args = { tabs };
                String message = MessageFormat.format(LEAVE_ONE_ITEM_MSG, args);
                JOptionPane.showMessageDialog(this, message, "Select Fields", JOptionPane.WARNING_MESSAGE);
            }
        }


        public void setDefaultCard(String viewID) {
            columnDefaults.setDefaultCard(viewID);
        }

        @Override
        public boolean verifyDoClose() {
            return doClose;
        }
    }

    /**
     * Handle menu requests for Summary View
     * <p/>
     * Only the 'Select Fields...' menu item is handled.
     */
    class SummaryMenuItemHandler implements ActionListener {

        /**
         * Invoked when an action occurs. Defines the actions to be taken to match a menu selection
         *
         * @param e event that spawned this action
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand(); // get the text string of the selected menu object

            try {
                if (cmd.equals("Select Fields...")) {
                    summaryTabShown = true;

                    Properties defaults = getCurrentColumnLayout(new Properties());
                    // The last slot is overwritten with the summary grid, so it is offered in the
                    // dialog after the tab views.
                    OEFieldsView[] viewList = getTabFieldViews(1);
                    viewList[viewList.length - 1] = gridTable;

                    MyColumnFieldsParentView colDefaults = new MyColumnFieldsParentView(viewList, defaults) {
                        @Override
                        public void initComponents(Properties defaults) throws Exception {
                            super.initComponents(defaults);
                            // Opens the dialog on the summary grid card, set once the base class
                            // has built its components.
                            columnDefaults.setDefaultCard("account.view.summary.grid");
                        }
                    };
                    colDefaults.setTitle("Select Fields");

                    SettingsDialog aDialog = new SettingsDialog(getJFrame(), getContentPane(), colDefaults);
                    aDialog.setVisible(true);

                }
            }
            // catch any exception and just put the message in the log, don't notify the user of the problem
            catch (Exception ex) {
                StringOut.println("unable to read defaults");
                ex.printStackTrace();
            }
        }
    }

    class AccountTabbedPaneChangeListener implements ChangeListener {

        /**
         * Defines what to do when the selected tab changes
         *
         * @param e event that spawned this action
         */
        @Override
        public void stateChanged(ChangeEvent e) {
            if (e.getSource() instanceof NTabbedPane) { // did a tab get selected ?
                Component comp = getSelectedComponent(); // get the tab that was selected
                if (comp != null) { // does this actually exist ?
                    boolean doEnable = true; // set the default : the Print menu item will be ENABLED, unless set otherwise below
                    // The log view disables printing in three places that are kept in step: the
                    // menu item, the toolbar print button and the view's own print item.
                    if (comp.equals(logView)) { // is the viewer selected the Log View ?
                        doEnable = false; // then DISABLE the Print menu item
                    }
                    // The menu item is updated even when there is no toolbar.
                    accountMenu.printMenu.setEnabled(doEnable);

                    if (toolBar != null) { // Tool Bar exists ?
                        Component printComp = toolBar.getToolBarComponent("print");
                        if (printComp != null)
                        {
                            printComp.setEnabled(doEnable); // then disable or enable the Print Component to match the Print menu
                        }

                        if (comp instanceof OEAccountView) {
                            OEAccountView view = (OEAccountView) comp;
                            view.enablePrintMenu(doEnable); // disable or enable its Print menu item
                        }
                        // Run after the print button's state changes, so the overflow button
                        // reflects the current toolbar.
                        toolBar.adjustOverflowButton(); // adjust the toolbar's overflow button
                    }
                }
            }
        }
    }

}
