/*
 * Runs a modal dialog where the user picks reporting accounts and companies by moving them between
 * an available side and a selected side, then hands the result to an
 * AccountCompanySelectionListener. Companies use two sorted list models. Accounts use a JTree of
 * leaf nodes under one root on the available side and a sorted list model on the selected side,
 * and every account on either side is one of the SortableOEMessageAccount wrappers built once in
 * init. A search field filters the tree, and a check box switches renderers and broadcasts the
 * short-name flag to every wrapper before both sides are re-sorted. The dialog position is
 * restored from the master user's settings on open and stored again on Done, Cancel or window
 * close.
 */
package com.rentazo.fa.view.oe.reporting;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.common.ui.NTitledBorder;
import com.rentazo.fa.view.customfields.SearchableTreeModel;
import com.rentazo.fa.view.oe.AccountNameRenderer;
import com.rentazo.fa.view.oe.AccountNameTreeCellRenderer;
import com.rentazo.fa.view.oe.acct.SearchPanel;
import com.rentazo.fa.view.oe.renderers.AllAccountRenderer;
import com.rentazo.fa.view.oe.renderers.AllAccountTreeCellRenderer;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import net.miginfocom.swing.MigLayout;

public class ReporterOEAccountSearch extends JDialog {

    /**
     * One wrapper per account from the server collection, built in init; the tree, the selected
     * list and the select-all and remove-all paths all reuse these same objects, so moving an
     * account moves its wrapper rather than creating a new one.
     */
    private final List<SortableOEMessageAccount> allAccounts = new ArrayList<SortableOEMessageAccount>();
    private JCheckBox shortNameCheckBox;
    private AccountTreeList accountTreeList;
    private JList<SortableOEMessageAccount> selectedAccountsList;
    private JButton selectButton;
    private JButton selectAllButton;
    private JButton removeButton;
    private JButton removeAllButton;
    private SearchPanel searchPanel = new SearchPanel();

    /**
     * Read when the instance is created, before the constructor body runs; the select-all and
     * remove-all company actions refill a side from this full list.
     */
    private final List<String> allCompanies = OEServerConnection.getAccountCollection().getCompaniesList();
    private JList<String> companyList;
    private JList<String> selectedCompaniesList;
    private JButton selectCompanyButton;
    private JButton selectAllCompaniesButton;
    private JButton removeCompanyButton;
    private JButton removeAllCompaniesButton;

    private AllAccountTreeCellRenderer allAccountTreeCellRenderer = new AllAccountTreeCellRenderer();
    private AccountNameTreeCellRenderer accountNameTreeCellRenderer = new AccountNameTreeCellRenderer();
    private AllAccountRenderer allAccountRenderer = new AllAccountRenderer();
    private AccountNameRenderer accountNameRenderer = new AccountNameRenderer();

    /**
     * Each account wrapper is registered here in init, so firing DISPLAY_SHORT_NAME_PROPERTY
     * reaches all of them at once.
     */
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    private AccountCompanySelectionListener listener;

    public static final String DISPLAY_SHORT_NAME_PROPERTY = "display.short.name";

    /**
     * The dialog is modal and init ends with setVisible(true), so the constructor does not return
     * until the dialog is hidden or disposed; the listener is called only from Done.
     */
    public ReporterOEAccountSearch(JDialog parent, AccountCompanySelectionListener listener, List<OEMessageAccount> selectedAccounts, List<String> selectedCompanies) {
        super(parent, true);
        this.listener = listener;
        init(parent, selectedAccounts, selectedCompanies);
    }

    private void init(JDialog parent, List<OEMessageAccount> selectedAccounts, List<String> selectedCompanies)
    {
        setLayout(new MigLayout());

        setTitle("Select Accounts / Companies");

        List<OEMessageAccount> acctCollection = OEServerConnection.getAccountCollection().getAccountList();

        // Registering each wrapper as a property change listener lets later short-name changes
        // reach it.
        for (OEMessageAccount account : acctCollection) {
            SortableOEMessageAccount wrapper = new SortableOEMessageAccount(account);
            propertyChangeSupport.addPropertyChangeListener(wrapper);
            allAccounts.add(wrapper);
        }

        // Clearing all three icons makes the tree show bare text rows for the root and the account
        // leaves.
        allAccountTreeCellRenderer.setLeafIcon(null);
        allAccountTreeCellRenderer.setClosedIcon(null);
        allAccountTreeCellRenderer.setOpenIcon(null);

        accountNameTreeCellRenderer.setLeafIcon(null);
        accountNameTreeCellRenderer.setClosedIcon(null);
        accountNameTreeCellRenderer.setOpenIcon(null);

        // Clearing the search passes null to drop the filter; the selected accounts are then taken
        // out of the tree again so that an account never appears on both sides.
        searchPanel.addClearActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                accountTreeList.setSearchText(null, false);
                List<SortableOEMessageAccount> selectedAccts = ((AccountListModel) selectedAccountsList.getModel()).getAll();
                accountTreeList.removeAll(selectedAccts);
            }
        });

        searchPanel.getTextComponent().addKeyListener(new KeyListener()
        {
            public void keyPressed(KeyEvent e)
            {
            }

            // Filtering runs on key release so the text already includes the typed character;
            // matching is never case sensitive here, and the selected accounts are removed
            // afterwards for the same reason as in the clear handler.
            public void keyReleased(KeyEvent e)
            {
                accountTreeList.setSearchText(searchPanel.getTextComponent().getText(), false);
                List<SortableOEMessageAccount> selectedAccts = ((AccountListModel) selectedAccountsList.getModel()).getAll();
                accountTreeList.removeAll(selectedAccts);
            }

            public void keyTyped(KeyEvent e)
            {
            }
        });

        selectButton = new JButton(new SelectAction());
        selectAllButton = new JButton(new SelectAllAction());
        removeButton = new JButton(new RemoveAction());
        removeAllButton = new JButton(new RemoveAllAction());

        JPanel selectionPanel = new JPanel();
        selectionPanel.setLayout(new MigLayout());

        selectionPanel.add(selectButton, "growx, wrap");
        selectionPanel.add(selectAllButton, "growx, wrap");
        selectionPanel.add(removeButton, "growx, wrap");
        selectionPanel.add(removeAllButton, "growx, wrap");

        shortNameCheckBox = new JCheckBox(new ShortNameCheckBoxAction());

        // The tree is built from the raw selected accounts so that it leaves those accounts out
        // from the start.
        accountTreeList = new AccountTreeList(selectedAccounts);

        accountTreeList.setCellRenderer(allAccountTreeCellRenderer);

        JScrollPane accountScroll = new JScrollPane(accountTreeList);

        // Maps each incoming selected account to its wrapper by equals; an account absent from the
        // server collection is dropped, and the nested scan costs the number of selected accounts
        // times the number of all accounts.
        List<SortableOEMessageAccount> selectedAccountWrappers = new ArrayList<SortableOEMessageAccount>();
        for (OEMessageAccount account : selectedAccounts) {
            for (SortableOEMessageAccount mainAcct : allAccounts) {
                if (mainAcct.getOEMessageAccount().equals(account)) {
                    selectedAccountWrappers.add(mainAcct);
                }
            }
        }

        selectedAccountsList = new JList<SortableOEMessageAccount>(new AccountListModel(selectedAccountWrappers));
        selectedAccountsList.setCellRenderer(allAccountRenderer);

        JScrollPane selectedAccountScroll = new JScrollPane(selectedAccountsList);

        selectCompanyButton = new JButton(new SelectCompanyAction());
        selectAllCompaniesButton = new JButton(new SelectAllCompaniesAction());
        removeCompanyButton = new JButton(new RemoveCompanyAction());
        removeAllCompaniesButton = new JButton(new RemoveAllCompaniesAction());

        JPanel companySelectionPanel = new JPanel();
        companySelectionPanel.setLayout(new MigLayout());

        companySelectionPanel.add(selectCompanyButton, "growx, wrap");
        companySelectionPanel.add(selectAllCompaniesButton, "growx, wrap");
        companySelectionPanel.add(removeCompanyButton, "growx, wrap");
        companySelectionPanel.add(removeAllCompaniesButton, "growx, wrap");

        // The available companies are a copy of the full list with every occurrence of a selected
        // company removed, so the two sides start disjoint; CompanyListModel copies
        // selectedCompanies, so later moves do not change the caller's list.
        List<String> allCompaniesList = new ArrayList<String>(allCompanies);
        allCompaniesList.removeAll(selectedCompanies);
        companyList = new JList<String>(new CompanyListModel(allCompaniesList));
        companyList.setCellRenderer(new DefaultListCellRenderer());

        JScrollPane companyScroll = new JScrollPane(companyList);

        selectedCompaniesList = new JList<String>(new CompanyListModel(selectedCompanies));
        selectedCompaniesList.setCellRenderer(new DefaultListCellRenderer());

        JScrollPane selectedCompaniesScroll = new JScrollPane(selectedCompaniesList);

        // Three columns: the available list, the button column and the selected list. Size group
        // scrollgroup1 keeps both scroll panes the same size, sgy gives the button panel their
        // height, and skip leaves the middle cell above the buttons empty.
        JPanel companiesPanel = new JPanel(new MigLayout("", "[fill][][fill]", ""));
        companiesPanel.setBorder(new NTitledBorder("Select Companies", SwingConstants.LEFT, true));

        companiesPanel.add(new JLabel("Available Companies"), "");
        companiesPanel.add(new JLabel("Selected Companies"), "skip, wrap");
        companiesPanel.add(companyScroll, "wmin 260, sg scrollgroup1, growx");
        companiesPanel.add(companySelectionPanel, "sgy scrollgroup1");
        companiesPanel.add(selectedCompaniesScroll, "wmin 260, sg scrollgroup1, growx, wrap");

        JPanel accountsPanel = new JPanel(new MigLayout("", "[fill][][fill]", ""));
        accountsPanel.setBorder(new NTitledBorder("Select Accounts", SwingConstants.LEFT, true));

        accountsPanel.add(shortNameCheckBox, "");
        accountsPanel.add(new JLabel("Selected Accounts"), "skip, wrap");
        accountsPanel.add(accountScroll, "wmin 260, sg scrollgroup2, growx");
        accountsPanel.add(selectionPanel, "sgy scrollgroup2");
        // spany 2 lets the selected list extend down beside the search panel's row, and sgx
        // matches the search panel's width to the scroll panes.
        accountsPanel.add(selectedAccountScroll, "wmin 260, sg scrollgroup2, grow, spany 2, wrap");
        accountsPanel.add(searchPanel.getComponent(), "sgx scrollgroup2, wrap");

        add(companiesPanel, "growx, wrap");
        add(accountsPanel, "growx, wrap 15");

        // split keeps Done and Cancel in one right-aligned cell, and the buttons size group makes
        // them equally wide.
        add(new JButton(new DoneAction()), "wmin 100, right, split, sg buttons");
        add(new JButton(new CancelAction()), "sg buttons");


        // setSelected does not fire the check box action, so the property change is fired
        // directly; the wrappers then start in the same mode as the checked-state renderers
        // installed above.
        shortNameCheckBox.setSelected(true);
        propertyChangeSupport.firePropertyChange(DISPLAY_SHORT_NAME_PROPERTY, null, true);

        // Packing first gives the dialog its size, which setLocationRelativeTo needs to centre it
        // on the parent.
        pack();

        loadSettings(parent);

        setResizable(false);

        setVisible(true);
    }

    private static final String REPORT_OEACCOUNT_SEARCH_PREFIX_LID= "reportOEAccountSearch.";
    private static final String REPORT_OEACCOUNT_SEARCH_SETTINGS_DATA= "reportOEAccountSearch";
    private static final String LOCATION_X_LID = "location.X";
    private static final String LOCATION_Y_LID = "location.Y";

    /**
     * Restores the saved position only when it is near enough the usable screen area, and
     * otherwise centres on the parent; it also centres when there is no master user or no stored
     * settings entry.
     */
    private void loadSettings(Component parent)
    {
        String prefix = REPORT_OEACCOUNT_SEARCH_PREFIX_LID;
        DataSource uData = UserData.getMasterUser();
        if (uData != null) {
            SettingsCollection sc = uData.getSettingsCollection(0);
            SettingsData sd = sc.get(REPORT_OEACCOUNT_SEARCH_SETTINGS_DATA);
            if (sd != null) {
                int x = sd.getInt(prefix+LOCATION_X_LID, -1);
                int y = sd.getInt(prefix+LOCATION_Y_LID, -1);

                Rectangle screens = ILFrame.getScreenBoundsUseable();

                // The point 20 pixels in from the saved corner must lie on the usable area with
                // 100 pixels to spare on the right and bottom. Example: with screen bounds x=0 and
                // width=1920, and y also in range, a saved x of 1700 gives 1720 < 1820 and is
                // used, while 1810 gives 1830 and falls back to centring.
                if ((x + 20 >= screens.x) &&
                        (x + 20 < (screens.x + screens.width - 100)) &&
                        (y + 20 >= screens.y) &&
                        (y + 20 < (screens.y + screens.height - 100)))
                {
                    setLocation(x, y);
                } else {
                    setLocationRelativeTo(parent);
                }
            } else {
                setLocationRelativeTo(parent);
            }
        } else {
            setLocationRelativeTo(parent);
        }
    }

    /**
     * Stores the current top-left corner under the same settings entry and keys that loadSettings
     * reads, creating the entry on the first save; nothing is stored when there is no master user.
     */
    private void saveSettings()
    {
        Point screenLocation = getLocation();
        String prefix = REPORT_OEACCOUNT_SEARCH_PREFIX_LID;

        DataSource uData = UserData.getMasterUser();
        if (uData != null) {
            SettingsCollection sc = uData.getSettingsCollection(0);
            SettingsData sd = sc.get(REPORT_OEACCOUNT_SEARCH_SETTINGS_DATA);
            if (sd == null) {
                sd = new SettingsData(0, REPORT_OEACCOUNT_SEARCH_SETTINGS_DATA, true);
            }
            sd.putInt(prefix+LOCATION_X_LID, screenLocation.x);
            sd.putInt(prefix+LOCATION_Y_LID, screenLocation.y);
            uData.saveSetting(sd);
        }
    }

    /**
     * Done and Cancel call dispose directly, which raises no closing event, so they save the
     * location themselves; this method covers closing from the window frame, and it saves before
     * the default handling runs.
     */
    protected void processWindowEvent(WindowEvent e)
    {
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            saveSettings();
        }
        super.processWindowEvent(e);
    }

    class ShortNameCheckBoxAction extends AbstractAction
    {
        public ShortNameCheckBoxAction()
        {
            super("Display Short Name");
        }

        /**
         * When the box is checked, the allAccount renderers are installed and true is broadcast;
         * when it is unchecked, the account-name renderers are installed and false is broadcast.
         * The search is then reapplied and the selected accounts removed, so the tree still holds
         * only unselected, matching accounts.
         */
        public void actionPerformed(ActionEvent e)
        {
            Object source = e.getSource();
            if (source instanceof JCheckBox) {
                JCheckBox jcb = (JCheckBox) source;
                if (jcb.isSelected()) {
                    accountTreeList.setCellRenderer(allAccountTreeCellRenderer);
                    selectedAccountsList.setCellRenderer(allAccountRenderer);
                    // oldValue is null, so PropertyChangeSupport always delivers the event, even
                    // when the flag has not changed.
                    propertyChangeSupport.firePropertyChange(DISPLAY_SHORT_NAME_PROPERTY, null, true);
                } else {
                    accountTreeList.setCellRenderer(accountNameTreeCellRenderer);
                    selectedAccountsList.setCellRenderer(accountNameRenderer);
                    propertyChangeSupport.firePropertyChange(DISPLAY_SHORT_NAME_PROPERTY, null, false);
                }
                accountTreeList.setSearchText(searchPanel.getText(), false);
                List<SortableOEMessageAccount> selectedAccts = ((AccountListModel) selectedAccountsList.getModel()).getAll();
                // When every account is selected, the tree is simply cleared instead of removing
                // each account with its own scan and structure event.
                if (selectedAccts.size() == allAccounts.size()) {
                    accountTreeList.removeAllElements();
                } else {
                    accountTreeList.removeAll(selectedAccts);
                }

                ((AccountListModel) selectedAccountsList.getModel()).reSort();
                // Like the selected list just before it, the tree is re-sorted only after the
                // wrappers have received the new flag, so both orders follow whatever the wrappers
                // compare on in the new mode.
                accountTreeList.reSort();
            }
        }
    }

    class DoneAction extends AbstractAction
    {
        public DoneAction()
        {
            super("Done");
        }

        /**
         * Unwraps the selected wrappers to the plain accounts and passes them to the listener
         * along with the selected companies; that companies list is the model's own backing list
         * rather than a copy. The location is saved before the dialog is disposed.
         */
        public void actionPerformed(ActionEvent e)
        {
            List<SortableOEMessageAccount> accountWrapperList = ((AccountListModel) selectedAccountsList.getModel()).getAll();
            List<OEMessageAccount> accountList = new ArrayList<OEMessageAccount>();
            for (SortableOEMessageAccount wrapper : accountWrapperList) {
                accountList.add(wrapper.getOEMessageAccount());
            }
            List<String> companiesList = ((CompanyListModel) selectedCompaniesList.getModel()).getAll();
            listener.accountCompanySelected(accountList, companiesList);
            saveSettings();
            dispose();
        }
    }

    class CancelAction extends AbstractAction
    {
        public CancelAction()
        {
            super("Cancel");
        }

        public void actionPerformed(ActionEvent e)
        {
            saveSettings();
            dispose();
        }
    }

    class SelectAction extends AbstractAction
    {
        public SelectAction()
        {
            putValue(Action.NAME, ">");
        }
        /**
         * getSelectedAccounts builds a new list, so removing nodes in the second loop does not
         * disturb the iteration; the tree removal matches by compareTo rather than by identity.
         */
        public void actionPerformed(ActionEvent e)
        {
            List<SortableOEMessageAccount> selection = accountTreeList.getSelectedAccounts();
            for(SortableOEMessageAccount item : selection) {
                ((AccountListModel) selectedAccountsList.getModel()).add(item);
            }

            for(SortableOEMessageAccount item : selection) {
                accountTreeList.remove(item);
            }
        }
    }

    class SelectAllAction extends AbstractAction
    {
        public SelectAllAction()
        {
            putValue(Action.NAME, ">>");
        }
        /**
         * The tree and the selected list are both emptied first, because addAll appends every
         * account and would otherwise leave duplicates on the selected side.
         */
        public void actionPerformed(ActionEvent e)
        {
            accountTreeList.removeAllElements();
            ((AccountListModel) selectedAccountsList.getModel()).removeAll();
            ((AccountListModel) selectedAccountsList.getModel()).addAll();
        }
    }

    class RemoveAction extends AbstractAction
    {
        public RemoveAction()
        {
            putValue(Action.NAME, "<");
        }
        /**
         * The selection is captured before any change; each account is inserted into the tree at
         * its sorted place and then removed from the selected list.
         */
        public void actionPerformed(ActionEvent e)
        {
            List<SortableOEMessageAccount> selection = selectedAccountsList.getSelectedValuesList();
            for(SortableOEMessageAccount item : selection) {
                accountTreeList.add(item);
            }

            for(SortableOEMessageAccount item : selection) {
                ((AccountListModel) selectedAccountsList.getModel()).remove(item);
            }
        }
    }

    class RemoveAllAction extends AbstractAction
    {
        public RemoveAllAction()
        {
            putValue(Action.NAME, "<<");
        }
        /**
         * Clearing the tree before addAll keeps it from holding each unselected account twice;
         * addAll then re-sorts the full set.
         */
        public void actionPerformed(ActionEvent e)
        {
            accountTreeList.removeAllElements();
            ((AccountListModel) selectedAccountsList.getModel()).removeAll();
            accountTreeList.addAll();
        }
    }

    class SelectCompanyAction extends AbstractAction
    {
        public SelectCompanyAction()
        {
            putValue(Action.NAME, ">");
        }
        /**
         * Same two-pass move as for accounts: copy each company to the selected side, which
         * re-sorts on each add, then remove it from the available side.
         */
        public void actionPerformed(ActionEvent e)
        {
            List<String> selection = companyList.getSelectedValuesList();
            for(String item : selection) {
                ((CompanyListModel) selectedCompaniesList.getModel()).add(item);
            }

            for(String item : selection) {
                ((CompanyListModel) companyList.getModel()).remove(item);
            }
        }
    }

    class SelectAllCompaniesAction extends AbstractAction
    {
        public SelectAllCompaniesAction()
        {
            putValue(Action.NAME, ">>");
        }
        /**
         * Both sides are cleared before the full company list is added, so no company ends up
         * listed twice.
         */
        public void actionPerformed(ActionEvent e)
        {
            ((CompanyListModel) companyList.getModel()).removeAll();
            ((CompanyListModel) selectedCompaniesList.getModel()).removeAll();
            ((CompanyListModel) selectedCompaniesList.getModel()).add(allCompanies);
        }
    }

    class RemoveCompanyAction extends AbstractAction
    {
        public RemoveCompanyAction()
        {
            putValue(Action.NAME, "<");
        }
        /**
         * Moves the highlighted selected companies back to the available side, which
         * CompanyListModel.add keeps sorted.
         */
        public void actionPerformed(ActionEvent e)
        {
            List<String> selection = selectedCompaniesList.getSelectedValuesList();
            for(String item : selection) {
                ((CompanyListModel) companyList.getModel()).add(item);
            }

            for(String item : selection) {
                ((CompanyListModel) selectedCompaniesList.getModel()).remove(item);
            }
        }
    }

    class RemoveAllCompaniesAction extends AbstractAction
    {
        public RemoveAllCompaniesAction()
        {
            putValue(Action.NAME, "<<");
        }
        /**
         * Mirror of select-all: the available side is refilled with the full list and the selected
         * side is left empty.
         */
        public void actionPerformed(ActionEvent e)
        {
            ((CompanyListModel) companyList.getModel()).removeAll();
            ((CompanyListModel) selectedCompaniesList.getModel()).removeAll();
            ((CompanyListModel) companyList.getModel()).add(allCompanies);
        }
    }

    /**
     * List model for the selected accounts; it keeps its own copy of the initial wrappers and
     * sorts them by their natural order on every add and on reSort.
     */
    class AccountListModel extends AbstractListModel<SortableOEMessageAccount>
    {
        List<SortableOEMessageAccount> accounts = new ArrayList<SortableOEMessageAccount>();

        public AccountListModel(List<SortableOEMessageAccount> initialAccounts)
        {
            accounts.addAll(initialAccounts);
        }

        public int getSize()
        {
            return accounts.size();
        }

        public SortableOEMessageAccount getElementAt(int index)
        {
            // Out-of-range indexes yield null instead of an exception.
            return index >= 0 && index < accounts.size() ? accounts.get(index) : null;
        }

        /**
         * Returns the live backing list, so later changes to the model are visible to whoever
         * holds it.
         */
        public List<SortableOEMessageAccount> getAll()
        {
            return accounts;
        }

        /**
         * Sorts after appending so the new item takes its ordered place; the insertion event uses
         * the index at which the item was appended.
         */
        public void add(SortableOEMessageAccount item)
        {
            int index = accounts.size();
            accounts.add(item);
            Collections.sort(accounts);
            fireIntervalAdded(this, index, index);
        }

        /**
         * Appends every account without checking for ones already present, so callers clear the
         * model first, as SelectAllAction does.
         */
        public void addAll()
        {
            for (SortableOEMessageAccount account : allAccounts) {
                accounts.add(account);
            }
            reSort();
        }

        public void reSort()
        {
            Collections.sort(accounts);
            fireContentsChanged(this, 0, accounts.size() - 1);
        }

        /**
         * The index is found before removal so the event can name the removed row; nothing is
         * fired when the item is absent.
         */
        public void remove(SortableOEMessageAccount item)
        {
            int index = accounts.indexOf(item);
            accounts.remove(item);
            if (index >= 0) {
                fireIntervalRemoved(this, index, index);
            }
        }

        /**
         * Reports a content change over the rows present before removal, since the removed rows
         * need not be contiguous.
         */
        public void remove(List<SortableOEMessageAccount> items)
        {
            int index = accounts.size() - 1;
            accounts.removeAll(items);
            fireContentsChanged(this, 0, index);
        }

        /**
         * An empty model fires nothing, because the interval 0 to -1 would be invalid.
         */
        public void removeAll()
        {
            int index = accounts.size() - 1;
            accounts.clear();
            if (index >= 0) {
                fireIntervalRemoved(this, 0, index);
            }
        }
    }

    /**
     * List model for company names; it copies the given list and keeps it in String order after
     * construction and after every add.
     */
    class CompanyListModel extends AbstractListModel<String>
    {
        List<String> companies = new ArrayList<String>();

        public CompanyListModel(List<String> initialCompanies)
        {
            companies.addAll(initialCompanies);
            Collections.sort(companies);
            fireContentsChanged(this, 0, companies.size() - 1);
        }

        public int getSize()
        {
            return companies.size();
        }

        public String getElementAt(int index)
        {
            return index >= 0 && index < companies.size() ? companies.get(index) : null;
        }

        public List<String> getAll()
        {
            return companies;
        }

        public void add(String item)
        {
            int index = companies.size();
            companies.add(item);
            Collections.sort(companies);
            fireIntervalAdded(this, index, index);
        }

        /**
         * Adds a batch with a single sort and one change event over the whole list.
         */
        public void add(List<String> items)
        {
            companies.addAll(items);
            Collections.sort(companies);
            fireContentsChanged(this, 0, companies.size() - 1);
        }

        /**
         * Removes only the first equal name; the index is taken first so the removal event can
         * name the row.
         */
        public void remove(String item)
        {
            int index = companies.indexOf(item);
            companies.remove(item);
            if (index >= 0) {
                fireIntervalRemoved(this, index, index);
            }
        }

        public void remove(List<String> items)
        {
            int index = companies.size() - 1;
            companies.removeAll(items);
            fireContentsChanged(this, 0, index);
        }

        /**
         * Fires only when something was removed, as in AccountListModel.removeAll.
         */
        public void removeAll()
        {
            int index = companies.size() - 1;
            companies.clear();
            if (index >= 0) {
                fireIntervalRemoved(this, 0, index);
            }
        }
    }

    /**
     * Tree of the available accounts: a single root whose children are leaf nodes holding
     * wrappers, kept in order through add and reSort.
     */
    class AccountTreeList extends JTree
    {
        DefaultMutableTreeNode root;
        /**
         * The root created here is the one the constructor takes back through
         * getModel().getRoot().
         */
        SearchableTreeModel model = new SearchableTreeModel(new DefaultMutableTreeNode());

        public AccountTreeList(List<OEMessageAccount> selectedAccounts)
        {
            setModel(model);
            setRootVisible(true);
            setShowsRootHandles(false);

            root = (DefaultMutableTreeNode) getModel().getRoot();

            // Accounts whose underlying account equals one of the incoming selected accounts are
            // left out, so the two sides start disjoint.
            for (SortableOEMessageAccount account : allAccounts) {
                if (!selectedAccounts.contains(account.getOEMessageAccount())) {
                    DefaultMutableTreeNode node = new DefaultMutableTreeNode(account);
                    node.setAllowsChildren(false);
                    root.add(node);
                }
            }
            // The fully built root is handed to the model only after all leaves are added;
            // expanding row 0, the root, makes the leaves visible because the root shows no
            // handle.
            model.saveFullRoot(root);
            expandRow(0);
        }

        /**
         * Rebuilds the children in sorted order: it collects their wrappers, sorts them, replaces
         * every node with a fresh one and reports one structure change.
         */
        public void reSort()
        {
            List<SortableOEMessageAccount> msgList = new ArrayList<SortableOEMessageAccount>();

            List<DefaultMutableTreeNode> list = Collections.list((java.util.Enumeration) root.children());
            for (DefaultMutableTreeNode node : list) {
                SortableOEMessageAccount accountMsg = (SortableOEMessageAccount) node.getUserObject();
                msgList.add(accountMsg);
            }

            Collections.sort(msgList);
            root.removeAllChildren();
            for (SortableOEMessageAccount msg : msgList) {
                root.add(new DefaultMutableTreeNode(msg));
            }
            model.nodeStructureChanged(root);
        }

        public void removeAll(List<SortableOEMessageAccount> accounts)
        {
            for (SortableOEMessageAccount account : accounts) {
                remove(account);
            }
        }

        /**
         * A linear scan that removes only the first child whose wrapper compares equal, then
         * stops; an account not in the tree leaves it unchanged and fires nothing.
         */
        public void remove(SortableOEMessageAccount account)
        {
            int childCount = root.getChildCount();
            for (int i = 0; i < childCount; i++) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);
                Object item = node.getUserObject();
                if (item instanceof SortableOEMessageAccount) {
                    SortableOEMessageAccount leafWrapper = (SortableOEMessageAccount) item;
                    if (leafWrapper.compareTo(account) == 0) {
                        root.remove(i);
                        model.nodeStructureChanged(root);
                        return;
                    }
                }
            }
        }

        public void removeAllElements()
        {
            root.removeAllChildren();
            model.nodeStructureChanged(root);
        }

        /**
         * Inserts before the first child that sorts after the new account, which keeps the order.
         * Example: with children A and C, adding B passes A, stops at C with i = 1 and gives A, B,
         * C; if nothing sorts after it, i ends at the child count and the account is appended.
         */
        public void add(SortableOEMessageAccount account)
        {
            int i = 0;
            if(root.getChildCount() > 0) {
                for (; i < root.getChildCount(); i++) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);
                    SortableOEMessageAccount accountNode = (SortableOEMessageAccount) node.getUserObject();
                    if(account.compareTo(accountNode) < 0) {
                        break;
                    }
                }
            }
            root.insert(new DefaultMutableTreeNode(account), i);
            model.nodeStructureChanged(root);
        }

        /**
         * Appends a node for every account and then re-sorts; RemoveAllAction clears the tree
         * first so nothing is doubled.
         */
        public void addAll()
        {
            for (SortableOEMessageAccount account : allAccounts) {
                root.add(new DefaultMutableTreeNode(account));
            }
            reSort();
        }

        /**
         * Delegates only when the installed model is a SearchableTreeModel; the local variable
         * hides the field of the same name.
         */
        public void setSearchText(String text, boolean matchCase)
        {
            TreeModel model = getModel();
            if (model instanceof SearchableTreeModel) {
                ((SearchableTreeModel) model).setSearchText(text, matchCase);
            }
        }

        /**
         * Collects the wrappers of the selected leaves; the root's user object is null, so
         * selecting the root adds nothing.
         */
        public List<SortableOEMessageAccount> getSelectedAccounts()
        {
            List<SortableOEMessageAccount> selectedAccounts = new ArrayList<SortableOEMessageAccount>();
            TreePath[] selectedPaths = getSelectionPaths();
            // getSelectionPaths() returns null when nothing is selected
            if (selectedPaths == null) {
                return selectedAccounts;
            }
            for (TreePath path : selectedPaths) {
                Object leaf = path.getLastPathComponent();
                if (leaf instanceof DefaultMutableTreeNode) {
                    Object item = ((DefaultMutableTreeNode) leaf).getUserObject();
                    if (item instanceof SortableOEMessageAccount) {
                        SortableOEMessageAccount wrapper = (SortableOEMessageAccount) item;
                        selectedAccounts.add(wrapper);
                    }
                }
            }
            return selectedAccounts;
        }
    }
}
