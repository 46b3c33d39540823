/*
 * Builds a preferences editor that controls which orders a depth trading view lists and how each
 * order's text is formatted, and copies those settings between the widgets and a DepthTradingPrefs
 * object. The outer component places an accounts/users filter panel above one or two text-format
 * panels. The second format panel exists only when the MLS child feature is supported. loadFrom
 * and saveTo pass the same prefs to each sub-panel, and each sub-panel reads and writes the order
 * preferences returned by prefs.getOrderPrefs(). The filter panel splits accounts and user names
 * between an Available and a Selected list, and items move between them by double-click, drag and
 * drop, or buttons.
 */
package com.rentazo.fa.view.depthtrade.prefs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.view.DNDListener;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.SelectedStringsDNDList;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.depthtrade.DepthTradingPrefs;
import com.rentazo.fa.view.oe.helpers.AccountDNDList;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.oe.renderers.AllAccountRenderer;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.text.BadLocationException;

/**
 * Top-level container that owns the sub-panels and forwards dispose, load and save calls to each
 * of them.
 */
public class DepthTradingOrderPrefsPanel extends JComponent {
    private final static String SHOW_ORDERS_TITLE_STRING = "Orders to Display";
    private final static String SUPPRESS_HELD_STRING = "Do not display Paused orders";
    private final static String SUPPRESS_STOP_STRING = "Do not display Stop or Stop Limit orders";
    private final static String ALL_ACCOUNTS_STRING = "All Accounts";
    private final static String SELECTED_ACCOUNTS_STRING = "Selected Accounts";
    private final static String ALL_USERS_STRING = "All Users";
    private final static String SELECTED_USERS_STRING = "Selected Users";
    private final static String AVAILABLE_STRING = "Available";
    private final static String SELECTED_STRING = "Selected";
    private final static String ACCOUNTS_STRING = "Accounts";
    private final static String USERS_STRING = "Users";
    private final static String ACCOUNTS_STRING2 = "Display Orders for these Accounts";
    private final static String USERS_STRING2 = "Display Orders for these Users";
    private final static String ADD_STRING = "Add";
    private final static String REMOVE_STRING = "Remove";
    private final static String NEW_USER_PROMPT_STRING = "Enter User Name";
    private final static String ORDER_INFO_TEXT_TITLE = "Displayed Order Text";
    private final static String MLS_CHILD_ORDER_INFO_TEXT_TITLE = "Displayed MLS Child Order Text";
    private final static String RESET_DEFAULT = "Reset Default";
    /**
     * Foreground colour applied to the Available and Selected list labels in both tabs.
     */
    private Color FG_COLOR = new Color(32, 64, 160);
    /**
     * One constraints object reused by every add call in this file; each xy or xyw call sets its
     * position again before the component is added.
     */
    private CellConstraints cell = new CellConstraints();
    private OrderAccountsUsersPanel accountsUsersPanel;
    private OrderInfoPanel orderTextInfoPanel;
    /**
     * Stays null unless the MLS child feature is supported, so dispose, loadFrom and saveTo check
     * it before use.
     */
    private OrderInfoPanel orderTextInfoMLSChildPanel;

    public DepthTradingOrderPrefsPanel() {
        addComponents();
    }

    /**
     * Releases sub-panel resources; the MLS child panel is skipped when it was never created.
     */
    public void dispose() {
        accountsUsersPanel.dispose();
        orderTextInfoPanel.dispose();
        if (orderTextInfoMLSChildPanel != null) {
            orderTextInfoMLSChildPanel.dispose();
        }
    }

    /**
     * Creates the sub-panels and lays them out. The filter panel goes in the centre so it takes
     * any extra height, and the format panels go in the south. With MLS support the south panel
     * has rows "3dlu, pref, 3dlu, pref", which puts the normal format panel in row 2 and the MLS
     * child panel in row 4, each below a 3dlu gap.
     */
    private void addComponents() {
        orderTextInfoPanel = new OrderInfoPanel(false);
        accountsUsersPanel = new OrderAccountsUsersPanel();
        JPanel bottomPanel;
        // The feature check runs once, at construction; the panel set is fixed from then on.
        if (DepthTradingPrefs.isMLSChildFeatureSupported()) {
            orderTextInfoMLSChildPanel = new OrderInfoPanel(true);
            bottomPanel = new JPanel(new FormLayout("fill:pref:grow", "3dlu, pref, 3dlu, pref"));
            bottomPanel.add(orderTextInfoPanel, cell.xy(1, 2));
            bottomPanel.add(orderTextInfoMLSChildPanel, cell.xy(1, 4));
        } else {
            bottomPanel = new JPanel(new FormLayout("fill:pref:grow", "3dlu, pref"));
            bottomPanel.add(orderTextInfoPanel, cell.xy(1, 2));
        }

        setLayout(new BorderLayout(5,5));
        setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        add(accountsUsersPanel, BorderLayout.CENTER);
        add(bottomPanel, BorderLayout.SOUTH);
    }

    /**
     * Loads every sub-panel from the same prefs object, and the MLS child panel only when it was
     * created.
     */
    public void loadFrom(DepthTradingPrefs prefs) {
        accountsUsersPanel.loadFrom(prefs);
        orderTextInfoPanel.loadFrom(prefs);
        if (orderTextInfoMLSChildPanel != null) {
            orderTextInfoMLSChildPanel.loadFrom(prefs);
        }
    }

    /**
     * Writes the widget state back into prefs, mirroring loadFrom. Without the MLS child panel,
     * the MLS child format string in prefs is not touched here.
     */
    public void saveTo(DepthTradingPrefs prefs) {
        accountsUsersPanel.saveTo(prefs);
        orderTextInfoPanel.saveTo(prefs);
        if (orderTextInfoMLSChildPanel != null) {
            orderTextInfoMLSChildPanel.saveTo(prefs);
        }
    }

    /**
     * Tightens spacing for the small controls in this file. Push buttons keep a narrow 1-pixel
     * vertical and 4-pixel horizontal margin. Check boxes and radio buttons lose both margin and
     * border, so they take only the space of their icon and text.
     */
    private static void initComponent(AbstractButton comp) {
        if (comp instanceof JButton) {
            comp.setMargin(new Insets(1, 4, 1, 4));
        } else {
            comp.setMargin(new Insets(0, 0, 0, 0));
            comp.setBorder(null);
        }
    }

    /**
     * Edits the order filter: two suppression check boxes, an all-or-selected choice for accounts
     * and for users, and pairs of Available/Selected lists. As an ActionListener it handles its
     * own radio buttons and user buttons. As a DNDListener it receives drops through
     * addItemsToDestination.
     */
    private class OrderAccountsUsersPanel extends JPanel implements ActionListener, DNDListener {
        private JCheckBox suppressHeldCB;
        private JCheckBox suppressStopCB;
        private JRadioButton allAccountsRB;
        private JRadioButton selectedAccountsRB;
        private JRadioButton viewAllUsersRB;
        private JRadioButton viewSelectedUsersRB;
        private JButton viewAddButton;
        private JButton viewRemoveButton;
        private AccountDNDList availableAccountList;
        private AccountDNDList selectedAccountList;
        private NLabel availableAccountsLabel = new NLabel(AVAILABLE_STRING);
        private NLabel selectedAccountsLabel = new NLabel(SELECTED_STRING);
        private SelectedStringsDNDList viewAvailableUsersList;
        private SelectedStringsDNDList viewSelectedUserList;
        private NLabel availableViewUsersLabel = new NLabel(AVAILABLE_STRING);
        private NLabel selectedViewUsersLabel = new NLabel(SELECTED_STRING);
        /**
         * Every account from the server connection, sorted by display name. findAccount maps
         * stored names back to these objects, so an account missing from this vector cannot be
         * restored as selected.
         */
        private Vector<OEMessageAccount> allAccounts;
        private NTabbedPane tabbedPane = new NTabbedPane();

        /**
         * Order matters: initComponents creates the widgets that addComponentNames and
         * adjustEnabledStates use, so calling either earlier would hit null fields. The final call
         * leaves the lists disabled, because both "All" radio buttons start selected.
         */
        OrderAccountsUsersPanel() {
            initComponents();
            addComponentNames();
            adjustEnabledStates();
        }

        public void dispose() {
        }

        /**
         * Two tabs, one for accounts and one for users, sit below the suppression check boxes
         * inside a titled border.
         */
        private void initComponents() {
            JPanel topShowPanel = createTopShowPane();
            JPanel accountsPane = createAccountPane();
            JPanel usersPane = createUserPane();
            tabbedPane.add(ACCOUNTS_STRING, accountsPane);
            tabbedPane.add(USERS_STRING, usersPane);

            // Columns pad 10dlu on each side. Rows put the check boxes in row 2 and the tabbed
            // pane in row 4, which grows to take extra height.
            JPanel mainPanel = new JPanel(new FormLayout("10dlu, fill:default:grow, 10dlu", "5dlu, default, 5dlu, fill:default:grow, 5dlu"));
            mainPanel.add(topShowPanel, cell.xy(2, 2));
            mainPanel.add(tabbedPane, cell.xy(2, 4));
            setLayout(new BorderLayout());
            setBorder(ViewDefaults.getTitleBorder(SHOW_ORDERS_TITLE_STRING));
            add(mainPanel);
        }

        private void addComponentNames() {
            suppressHeldCB.setName("checkbox.suppress.held");
            suppressStopCB.setName("checkbox.suppress.stop");
            allAccountsRB.setName("button.all.accounts");
            selectedAccountsRB.setName("button.selected.accounts");
            viewAllUsersRB.setName("button.view.all.users");
            viewSelectedUsersRB.setName("button.view.selected.users");
            viewAddButton.setName("button.view.add");
            viewRemoveButton.setName("button.view.remove");
            availableAccountList.setName("list.available.accounts");
            selectedAccountList.setName("list.selected.accounts");
        }

        /**
         * Restores the panel from the order preferences. Stored account names become account
         * objects in the Selected list, and stored names with no matching account are dropped.
         * Users present in both stored lists appear only in Selected.
         */
        public void loadFrom(DepthTradingPrefs prefs) {
            DepthTradingOrderPrefs orderPrefs = prefs.getOrderPrefs();

            suppressHeldCB.setSelected(orderPrefs.isHeldSuppressed());
            suppressStopCB.setSelected(orderPrefs.isStopSuppressed());

            Vector<OEMessageAccount> selectedAccounts = findSelectedAccounts(orderPrefs.getSelectedAccounts());
            selectedAccountList.setListData(selectedAccounts);

            boolean allAccounts = orderPrefs.isAllAccounts();
            allAccountsRB.setSelected(allAccounts);
            selectedAccountsRB.setSelected(!allAccounts);

            // Runs after the Selected list is filled, so that each selected account appears in
            // only one of the two lists.
            removeSelectedAccounts(selectedAccounts);

            boolean allUsers = orderPrefs.isAllUsers();
            viewAllUsersRB.setSelected(allUsers);
            viewSelectedUsersRB.setSelected(!allUsers);

            List<String> selectedUsers = orderPrefs.getSelectedUsers();
            List<String> availableUsers = orderPrefs.getAvailableUsers();

            // Example: available [ann, bob, cy] with selected [cy] leaves ann and bob for the
            // Available list, and cy appears only in Selected.
            availableUsers.removeAll(selectedUsers);

            viewAvailableUsersList.addElements(availableUsers);
            viewSelectedUserList.addElements(selectedUsers);

            // Needed because setSelected on the radio buttons above fires no action event, so
            // actionPerformed never updates the enabled states during a load.
            adjustEnabledStates();
        }

        public void saveTo(DepthTradingPrefs prefs) {
            DepthTradingOrderPrefs orderPrefs = prefs.getOrderPrefs();

            orderPrefs.setHeldSuppressed(suppressHeldCB.isSelected());
            orderPrefs.setStopSuppressed(suppressStopCB.isSelected());


            // The account filter is stored as display names rather than objects, so findAccount
            // can match it again on the next load.
            orderPrefs.setAllAccounts(allAccountsRB.isSelected());
            orderPrefs.setSelectedAccounts(getSelectedAccounts());

            orderPrefs.setAllUsers(viewAllUsersRB.isSelected());
            // The stored available list is Available plus Selected, the reverse of the subtraction
            // in loadFrom. Example: Available [ann, bob] and Selected [cy] save available [ann,
            // bob, cy] and selected [cy]. Loading that shows ann and bob in Available again.
            orderPrefs.setAvailableUsers(getViewAvailableUsers());
            orderPrefs.setSelectedViewUsers(getViewSelectedUsers());
        }

        /**
         * Both check boxes start cleared; loadFrom later sets their stored values.
         */
        private JPanel createTopShowPane() {
            suppressHeldCB = new JCheckBox(SUPPRESS_HELD_STRING);
            suppressHeldCB.setSelected(false);
            suppressStopCB = new JCheckBox(SUPPRESS_STOP_STRING);
            suppressStopCB.setSelected(false);
            initComponent(suppressHeldCB);
            initComponent(suppressStopCB);

            // The check boxes stack in column 2, rows 2 and 4, with small padding around them.
            FormLayout  layout = new FormLayout("2dlu, left:pref:grow, 10dlu, left:pref:grow, 2dlu", "0dlu, pref, 2dlu, pref, 5dlu");
            layout.addGroupedColumn(2);
            layout.addGroupedColumn(4);
            JPanel mainPanel = new JPanel(layout);
            mainPanel.add(suppressHeldCB, cell.xy(2, 2));
            mainPanel.add(suppressStopCB, cell.xy(2, 4));
            return mainPanel;
        }

        /**
         * Builds the accounts tab. Available starts with every account in sorted order and
         * Selected starts empty. adjustAccountsEnabledState keeps both lists disabled until
         * "Selected Accounts" is chosen.
         */
        private JPanel createAccountPane () {
            availableAccountsLabel.setForeground(FG_COLOR);
            selectedAccountsLabel.setForeground(FG_COLOR);

            allAccountsRB = new JRadioButton(ALL_ACCOUNTS_STRING, true);
            selectedAccountsRB = new JRadioButton(SELECTED_ACCOUNTS_STRING, false);
            initComponent(allAccountsRB);
            initComponent(selectedAccountsRB);

            allAccountsRB.addActionListener(this);
            selectedAccountsRB.addActionListener(this);

            // The group makes the two choices exclusive. The panel listens to both buttons, so
            // each click re-evaluates whether the lists are enabled.
            ButtonGroup radioGroup = new ButtonGroup();
            radioGroup.add(allAccountsRB);
            radioGroup.add(selectedAccountsRB);

            // Each list gets an empty combo-box model before setListData fills it, and each
            // receives this panel in its constructor.
            availableAccountList = new AccountDNDList(this);
            availableAccountList.setCellRenderer(new AllAccountRenderer());
            availableAccountList.setModel(new DefaultComboBoxModel<>());
            availableAccountList.setVisibleRowCount(8);
            allAccounts = getAccounts();
            availableAccountList.setListData(allAccounts);

            JScrollPane availableAccountsScrollPane = new JScrollPane(availableAccountList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

            selectedAccountList = new AccountDNDList(this);
            selectedAccountList.setCellRenderer(new AllAccountRenderer());
            selectedAccountList.setModel(new DefaultComboBoxModel<>());
            selectedAccountList.setVisibleRowCount(8);
            JScrollPane selectedAccountsScrollPane = new JScrollPane(selectedAccountList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

            // A double click moves this list's selected account to the Selected list; the second
            // listener does the reverse.
            availableAccountList.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() >= 2)
                        addAccountToList(availableAccountList, selectedAccountList);
                }
            });
            selectedAccountList.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() >= 2)
                        addAccountToList(selectedAccountList, availableAccountList);
                }
            });

            JPanel radioPanel = new JPanel(new FormLayout("pref", "pref, 1dlu, pref"));
            radioPanel.add(allAccountsRB, cell.xy(1, 1));
            radioPanel.add(selectedAccountsRB, cell.xy(1, 3));

            // Columns 3 and 5 hold the two lists, each at least 160 pixels wide and growing. Row 6
            // holds the lists and takes the extra height.
            FormLayout panelLayout = new FormLayout("5dlu, 10dlu, fill:160px:grow, 8dlu, fill:160px:grow, 10dlu", "0dlu, pref, 2dlu, pref, 1dlu, fill:default:grow, 5dlu");
            panelLayout.addGroupedColumn(3);
            panelLayout.addGroupedColumn(5);
            JPanel panel = new JPanel(panelLayout);
            // The radio panel spans columns 2 to 5, left aligned and vertically centred.
            panel.add(radioPanel, cell.xyw(2, 2, 4, "L, C"));

            panel.add(availableAccountsLabel, cell.xy(3, 4));
            panel.add(selectedAccountsLabel, cell.xy(5, 4));
            panel.add(availableAccountsScrollPane, cell.xy(3, 6));
            panel.add(selectedAccountsScrollPane, cell.xy(5, 6));
            panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5,5,5,5), ViewDefaults.getTitleBorder(ACCOUNTS_STRING2)));
            return panel;
        }

        /**
         * Removes each selected account from Available one at a time, matching by account object
         * rather than by name.
         */
        private void removeSelectedAccounts(Vector<OEMessageAccount> selectedAccounts) {
            Enumeration<OEMessageAccount> enumeration = selectedAccounts.elements();
            while(enumeration.hasMoreElements()) {
                OEMessageAccount selectedAccount = enumeration.nextElement();
                 availableAccountList.removeElement(selectedAccount);
            }
        }

        /**
         * Builds the users tab like the accounts tab, plus Add and Remove buttons under the
         * Available list. User lists hold plain strings, so a name typed with Add does not need a
         * matching account.
         */
        private JPanel createUserPane () {
            availableViewUsersLabel.setForeground(FG_COLOR);
            selectedViewUsersLabel.setForeground(FG_COLOR);

            viewAllUsersRB = new JRadioButton(ALL_USERS_STRING, true);
            viewSelectedUsersRB = new JRadioButton(SELECTED_USERS_STRING, false);
            viewAllUsersRB.addActionListener(this);
            viewSelectedUsersRB.addActionListener(this);
            initComponent(viewAllUsersRB);
            initComponent(viewSelectedUsersRB);

            ButtonGroup radioGroup = new ButtonGroup();
            radioGroup.add(viewAllUsersRB);
            radioGroup.add(viewSelectedUsersRB);

            viewAvailableUsersList = new SelectedStringsDNDList(false, this);
            JScrollPane availableUsersScrollPane = new JScrollPane(viewAvailableUsersList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            viewSelectedUserList = new SelectedStringsDNDList(false, this);
            JScrollPane selectedUsersScrollPane =  new JScrollPane(viewSelectedUserList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

            viewAddButton = new JButton(ADD_STRING);
            viewAddButton.addActionListener(this);
            viewRemoveButton = new JButton(REMOVE_STRING);
            viewRemoveButton.addActionListener(this);
            initComponent(viewAddButton);
            initComponent(viewRemoveButton);

            // Double clicks move the selected user name between the two lists, mirroring the
            // account lists.
            viewAvailableUsersList.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() >= 2)
                        addUserToList(viewAvailableUsersList, viewSelectedUserList);
                }
            });
            viewSelectedUserList.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() >= 2)
                        addUserToList(viewSelectedUserList, viewAvailableUsersList);
                }
            });

            JPanel radioPanel = new JPanel(new FormLayout("pref", "pref, 1dlu, pref"));
            radioPanel.add(viewAllUsersRB, cell.xy(1, 1));
            radioPanel.add(viewSelectedUsersRB, cell.xy(1, 3));

            // The outer columns grow equally, which centres the two buttons with a 5dlu gap
            // between them.
            FormLayout buttonLayout = new FormLayout("0dlu:grow, fill:default, 5dlu, fill:default, 0dlu:grow", "default");
            buttonLayout.addGroupedColumn(2);
            buttonLayout.addGroupedColumn(4);
            JPanel buttonPanel = new JPanel(buttonLayout);
            buttonPanel.add(viewAddButton, cell.xy(2, 1));
            buttonPanel.add(viewRemoveButton, cell.xy(4, 1));

            // Same grid as the accounts tab, but with a 5dlu gap between the lists and an extra
            // row 8 that places the buttons under the Available column.
            FormLayout panelLayout = new FormLayout("5dlu, 10dlu, fill:160px:grow, 5dlu, fill:160px:grow, 10dlu", "0dlu, pref, 2dlu, pref, 1dlu, fill:default:grow, 5dlu, pref, 0dlu");
            panelLayout.addGroupedColumn(3);
            panelLayout.addGroupedColumn(5);
            JPanel panel = new JPanel(panelLayout);
            panel.add(radioPanel, cell.xyw(2, 2, 4, "L, C"));
            panel.add(availableViewUsersLabel, cell.xy(3, 4));
            panel.add(selectedViewUsersLabel, cell.xy(5, 4));
            panel.add(availableUsersScrollPane, cell.xy(3, 6));
            panel.add(selectedUsersScrollPane, cell.xy(5, 6));
            panel.add(buttonPanel, cell.xy(3, 8));

            panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5,5,5,5), ViewDefaults.getTitleBorder(USERS_STRING2)));
            return panel;

        }

        /**
         * Enables or disables each list pair according to its own "Selected" radio button.
         */
        private void adjustEnabledStates () {
            adjustAccountsEnabledState();
            adjustUsersEnabledState();
        }

        /**
         * The lists and their labels are enabled only while "Selected Accounts" is chosen. With
         * "All Accounts" they are disabled but keep their contents, and saveTo still stores them.
         */
        private void adjustAccountsEnabledState() {
            boolean selected = selectedAccountsRB.isSelected();
            availableAccountList.setEnabled(selected);
            selectedAccountList.setEnabled(selected);
            availableAccountsLabel.setEnabled(selected);
            selectedAccountsLabel.setEnabled(selected);
        }

        /**
         * Same rule for users. The Add and Remove buttons are not included here and stay enabled.
         */
        private void adjustUsersEnabledState() {
            boolean selected = viewSelectedUsersRB.isSelected();
            viewAvailableUsersList.setEnabled(selected);
            viewSelectedUserList.setEnabled(selected);
            selectedViewUsersLabel.setEnabled(selected);
            availableViewUsersLabel.setEnabled(selected);
        }

        /**
         * Acts only on the Available list, so a name selected in the Selected list is not removed
         * by this button.
         */
        private void removeViewUser() {
            String value = viewAvailableUsersList.getSelectedValue();
            viewAvailableUsersList.removeElement(value);
        }

        /**
         * Shared handler for the radio buttons and the Add and Remove buttons; the event's source
         * object decides the branch.
         */
        public void actionPerformed(ActionEvent e) {
            Object sourceObject = e.getSource();
            if (sourceObject == allAccountsRB || sourceObject == selectedAccountsRB) {
                adjustAccountsEnabledState();
            } else if (sourceObject == viewAllUsersRB || sourceObject == viewSelectedUsersRB) {
                adjustUsersEnabledState();
            } else if (sourceObject == viewAddButton) {
                // The typed name goes into Available. It is saved as a selected user only after it
                // is moved to the Selected list.
                String newUserName = JOptionPane.showInputDialog(this, NEW_USER_PROMPT_STRING);
                // null when the dialog is cancelled
                if (newUserName != null) {
                    viewAvailableUsersList.addElement(newUserName);
                }
            } else if (sourceObject == viewRemoveButton) {
                removeViewUser();
            }
        }

        /**
         * Keeps the order of the stored names and skips any name with no account. For example,
         * stored names [A1, X, A2], where X matches nothing, yield only the accounts for A1 and
         * A2.
         */
        private Vector<OEMessageAccount> findSelectedAccounts(List<String> selectedAccountStrings) {
            Vector<OEMessageAccount> returnAccounts = new Vector<>();
            for (String accountName : selectedAccountStrings) {
                OEMessageAccount messageAccount = findAccount(accountName);
                if (messageAccount != null) {
                    returnAccounts.add(messageAccount);
                }
            }
            return returnAccounts;
        }

        /**
         * Linear scan comparing display names exactly, case included. The loop stops at the first
         * match, so with duplicate display names the earliest account in the sorted vector wins. A
         * null result means no match.
         */
        private OEMessageAccount findAccount(String accountName) {
            OEMessageAccount foundAccount = null;
            Enumeration<OEMessageAccount> enumeration = allAccounts.elements();
            while(enumeration.hasMoreElements() && foundAccount == null) {
                OEMessageAccount account = enumeration.nextElement();
                String accountDisplayName = account.getDisplayName();
                if (accountDisplayName.equals(accountName)) {
                    foundAccount = account;
                }
            }
            return foundAccount;
        }

        /**
         * Sorts by display name ignoring case, so "beta" comes before "Gamma". Collections.sort is
         * stable, so names that differ only in case keep their order from the account vector.
         */
        private Vector<OEMessageAccount> getAccounts() {
            Vector<OEMessageAccount> accounts = OEServerConnection.getAccountCollection().getAccountVector();
            Comparator<OEMessageAccount> comp = new Comparator<OEMessageAccount>() {
                public int compare(OEMessageAccount account1, OEMessageAccount account2) {
                    return account1.getDisplayName().compareToIgnoreCase(account2.getDisplayName());
                }
            };

            Collections.sort(accounts, comp);

            return accounts;
        }

        /**
         * Converts the Selected list's model back into display names in on-screen order. The cast
         * assumes the model holds only accounts.
         */
        private List<String> getSelectedAccounts() {
            List<String> accounts = new Vector<>();
            ListModel model = selectedAccountList.getModel();
            for (int i = 0; i < model.getSize(); i++) {
                OEMessageAccount account = (OEMessageAccount) model.getElementAt(i);
                String accountName = account.getDisplayName();
                accounts.add(accountName);
            }
            return accounts;
        }

        /**
         * Returns the names from both lists, Available first and then Selected; loadFrom later
         * removes the selected ones again.
         */
        private List<String> getViewAvailableUsers() {
            List<String> availableUsers = viewAvailableUsersList.getStrings();
            List<String> selectedUsers = viewSelectedUserList.getStrings();
            availableUsers.addAll(selectedUsers);
            return availableUsers;
        }

        private List<String> getViewSelectedUsers() {
            return viewSelectedUserList.getStrings();
        }

        /**
         * Adds the source list's selected value to the destination, then calls removeElements on
         * the source. Double-clicks and drops both use this to move users between the two lists.
         */
        private void addUserToList(SelectedStringsDNDList listFrom, SelectedStringsDNDList listTo) {
            listTo.addElement(listFrom.getSelectedValue());
            listFrom.removeElements();
        }

        /**
         * Same pattern for accounts: insertElement on the destination list, then removeElement on
         * the source list.
         */
        private void addAccountToList(AccountDNDList listFrom, AccountDNDList listTo) {
            listTo.insertElement(listFrom.getSelectedValue());
            listFrom.removeElement();
        }

        /**
         * Drop callback. The destination list identifies its pair, and the other list of that pair
         * is taken as the source, so a drop onto Selected moves the item out of Available. A
         * component outside both pairs is ignored.
         */
        public void addItemsToDestination(JComponent destComp) {
            if (destComp == viewAvailableUsersList) {
                addUserToList(viewSelectedUserList, viewAvailableUsersList);
            } else if (destComp == viewSelectedUserList) {
                addUserToList(viewAvailableUsersList, viewSelectedUserList);
            } else if (destComp == availableAccountList) {
                addAccountToList(selectedAccountList, availableAccountList);
            } else if (destComp == selectedAccountList) {
                addAccountToList(availableAccountList, selectedAccountList);
            }
        }

        public void removeItemsFromSource() {
        }

    }

    /**
     * Edits one order-text format string. The isMLSChild flag, fixed at construction, chooses
     * which fields get buttons, which default Reset restores, and which preference loadFrom and
     * saveTo use.
     */
    private class OrderInfoPanel extends JPanel implements ActionListener {
        private JTextField textField = new JTextField(30);
        private NColoredButton defaultButton = new NColoredButton(RESET_DEFAULT);
        private java.util.List<FieldButton> buttonList = new ArrayList<FieldButton> ();
        private boolean isMLSChild = false;

        public OrderInfoPanel(boolean isMLSChild) {
            this.isMLSChild = isMLSChild;

            initComponents();
            addComponentNames();
        }

        /**
         * Detaches this panel from every button it listens to and empties the button list.
         */
        public void dispose() {
            defaultButton.removeActionListener(this);
            for (FieldButton button : buttonList) {
                button.removeActionListener(this);
            }
            buttonList.clear();
        }

        /**
         * Creates a button only for fields valid in this panel's mode, so the normal and MLS child
         * panels can show different sets.
         */
        private void initComponents() {
            // Zero rows with five columns lets the grid add rows as needed; for example, 12 field
            // buttons fill three rows of five, five and two.
            JPanel buttonPanel = new JPanel(new GridLayout(0, 5, 0, 0));

            // Buttons appear in the declaration order of the field enum.
            for (DepthOrderInfoProvider.OrderInfoField field : DepthOrderInfoProvider.OrderInfoField.values()) {
                FieldButton button = null;
                if (isMLSChild) {
                    if (field.isMLSChildOrders()) {
                        button = new FieldButton(field);
                    }
                } else {
                    if (field.isNormalOrders()) {
                        button = new FieldButton(field);
                    }
                }
                if (button != null) {
                    buttonList.add(button);
                    buttonPanel.add(button);
                    button.addActionListener(this);
                }
            }

            JPanel textPanel = new JPanel(new FormLayout("fill:default:grow, 5dlu, default", "default"));
            textPanel.add(textField, cell.xy(1, 1));
            textPanel.add(defaultButton, cell.xy(3, 1));
            defaultButton.addActionListener(this);

            // The text field and Reset button share row 2, where the field grows and the button
            // keeps its preferred width. The field buttons sit in row 4.
            setLayout(new FormLayout("4dlu, left:default:grow, 4dlu", "2dlu, default, 5dlu, default, 3dlu"));
            add(textPanel, cell.xy(2, 2, "F, C"));
            add(buttonPanel, cell.xy(2, 4));
            if (isMLSChild) {
                setBorder(ViewDefaults.getTitleBorder(MLS_CHILD_ORDER_INFO_TEXT_TITLE));
            } else {
                setBorder(ViewDefaults.getTitleBorder(ORDER_INFO_TEXT_TITLE));
            }
        }

        private void addComponentNames() {
            textField.setName("field.orderDisplayText");
            defaultButton.setName("button.resetDefault");
        }

        /**
         * A button tied to one field. Its label is the field's display name, and clicking it
         * inserts that field's placeholder.
         */
        private class FieldButton extends NColoredButton {
            DepthOrderInfoProvider.OrderInfoField field;

            FieldButton(DepthOrderInfoProvider.OrderInfoField field) {
                super(field.getDisplayName());

                this.field = field;
                // Not focusable, so a click leaves keyboard focus in the text field.
                setFocusable(false);
                setName("button.field." + field.getPlaceHolderNameOnly());
            }
        }

        /**
         * Reset replaces all current text with the mode's default format. A field button inserts
         * its placeholder at the caret and leaves the rest of the text alone; for example, text
         * "Qty " with the caret at the end and placeholder P becomes "Qty P".
         */
        public void actionPerformed(ActionEvent e) {
            Object src = e.getSource();
            if (src == defaultButton) {
                if (isMLSChild) {
                    textField.setText(DepthTradingOrderPrefs.DEFAULT_ORDER_TEXT_FORMAT_STRING_MLS_CHILD);
                } else {
                    textField.setText(DepthTradingOrderPrefs.DEFAULT_ORDER_TEXT_FORMAT_STRING);
                }
            } else if (src instanceof FieldButton) {
                String placeholderString = ((FieldButton)src).field.getPlaceHolder();
                int caretPos = textField.getCaretPosition();
                try {
                    textField.getDocument().insertString(caretPos, placeholderString, null);
                } catch (BadLocationException ex) {
                    // A bad caret position is only logged, and the text stays unchanged.
                    StringOut.printException(ex);
                }
            }
        }

        /**
         * Shows the stored format string that matches this panel's mode.
         */
        public void loadFrom(DepthTradingPrefs prefs) {
            DepthTradingOrderPrefs orderPrefs = prefs.getOrderPrefs();
            if (isMLSChild) {
                textField.setText(orderPrefs.getOrderTextFormatStringMLSChild());
            } else {
                textField.setText(orderPrefs.getOrderTextFormatString());
            }
        }

        public void saveTo(DepthTradingPrefs prefs) {
            DepthTradingOrderPrefs orderPrefs = prefs.getOrderPrefs();
            // Leading and trailing spaces are trimmed before saving, so "  text  " is stored as
            // "text".
            String formatStr = textField.getText().trim();
            if (isMLSChild) {
                orderPrefs.setOrderTextFormatStringMLSChild(formatStr);
            } else {
                orderPrefs.setOrderTextFormatString(formatStr);
            }
        }
    }
}
