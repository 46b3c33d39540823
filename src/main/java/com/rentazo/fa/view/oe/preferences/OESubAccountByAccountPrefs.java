/*
 * A Swing preferences panel that edits, for each account, which sub accounts may be used and
 * whether a chosen default sub account replaces the exchange default. A table shows one
 * SubAccountByAccount per account. Selecting a row loads that object into the inner selection
 * panel. Leaving the row writes the panel's state back into the same object before the next row is
 * loaded. load() fills the table, save() returns only the rows that differ from "all sub accounts,
 * exchange default", and subAccountsChanged() prunes stored selections and defaults against a new
 * master sub account list.
 */
package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.SubAccountByAccount;
import com.rentazo.fa.view.common.ui.ArrayListTableModel;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.ioi.preferences.DisableListModel;
import com.rentazo.fa.view.ioi.preferences.DisableSelectList;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.StringComparator;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableRowSorter;

/**
 * The table starts empty, and it gets rows only from load(). A save() before any load() therefore
 * returns an empty list.
 */
public class OESubAccountByAccountPrefs extends JPanel
{

    private static final String BORDER_TITLE_STRING                = "Available Sub Accounts by Account";
    private static final String USE_ALL_SUB_ACCOUNTS               = "Use All Sub Accounts";
    private static final String USE_SELECTED_SUB_ACCOUNTS          = "Use Selected Sub Accounts";
    private static final String ACCOUNT_LABEL                      = "Account";
    private static final String DEFAULT_SUB_ACCOUNT_LABEL          = "Default Sub Account";
    private static final String SUB_ACCOUNTS_LABEL                 = "Sub Accounts";
    private static final String USE_EXCHANGE_DEFAULT_LABEL         = "Use exchange default Sub Account";
    private static final String USE_ACCT_DEFAULT_LABEL             = "Use this Account default  Sub Account";
    private static final String EXCHANGE_DEFAULT_CELL              = "[ default ]";

    /**
     * Keys are every account the panel knows about; a null value means no entry has been built for
     * that account yet. loadList replaces each null with a new use-all entry, and savePrivate puts
     * null back for entries that hold only default settings.
     */
    private HashMap<OEMessageAccount, SubAccountByAccount> acctSubAccountsMap = new HashMap<OEMessageAccount, SubAccountByAccount>();
    private SubAccountByAcctTableModel                     tableModel         = null;
    private JTable                                         table              = null;
    private CellConstraints                                cell               = new CellConstraints();
    /**
     * Orders table rows by account display string, with null entries first.
     */
    private AcctComparator                                 sortComparator     = new AcctComparator();
    private SubAccountSelectionPanel                       subAccountSelectionPanel;
    /**
     * The row object currently shown in the selection panel, or null. It must be saved back with
     * saveTo before another object is loaded, or the panel's edits are lost.
     */
    private SubAccountByAccount                            lastLoadedSelection;
    /**
     * Model index, not view index, of lastLoadedSelection, so it stays correct while the table is
     * sorted; -1 when nothing is loaded.
     */
    private int                                            lastLoadedModelRow = -1;

    public OESubAccountByAccountPrefs()
    {
        // Must exist before initComponents, which adds it to the layout, and before
        // initAcctTable's listener can call it.
        this.subAccountSelectionPanel = new SubAccountSelectionPanel();
        this.lastLoadedSelection      = null;

        initComponents();
        initAccounts();
    }

    /**
     * The null check covers calls that arrive before initAcctTable has created the table.
     */
    public void setFont(Font font)
    {
        super.setFont(font);
        if (table != null) NSwingUtils.initRowHeight(table, font);
    }

    /**
     * Registers each account from the connection's account list with a null entry. If that list is
     * null the map stays empty, and the table later shows only accounts named in the list passed
     * to load().
     */
    private void initAccounts()
    {
        List<OEMessageAccount> accounts = OEServerConnection.getAccountCollection().getAccountList();

        if (accounts != null)
        {
            for (OEMessageAccount acct : accounts)
            {
                acctSubAccountsMap.put(acct, null);
            }
        }
    }
    private void initComponents()
    {
        // Builds the table first, because the scroll pane below wraps it.
        initAcctTable();

        JPanel mainPanel = new JPanel(new FormLayout("5px, fill:default:grow, 5px", "5px, fill:100px:grow, 10px, fill:200px:grow, 5px"));

        mainPanel.add(new JScrollPane(table), this.cell.xy(2, 2));
        mainPanel.add(subAccountSelectionPanel, this.cell.xy(2, 4));
        mainPanel.setBorder(ViewDefaults.getTitleBorder(BORDER_TITLE_STRING));

        this.setLayout(new BorderLayout());
        this.add(mainPanel, BorderLayout.CENTER);
        this.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
    }
    private void initAcctTable()
    {
        tableModel = new SubAccountByAcctTableModel();
        table = new JTable(tableModel);
        // Single selection keeps exactly one row tied to lastLoadedSelection.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        NSwingUtils.showGrid(table, false);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        table.setAutoCreateRowSorter(true);
        ((TableRowSorter) table.getRowSorter()).setSortsOnUpdates(false);
        NSwingUtils.setPreferredViewRows(this.table, 8);
        tableModel.initColumnWidths(table);

        table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // Intermediate events while the selection is still changing are ignored, so each
                // row change saves and loads once.
                if (e.getValueIsAdjusting()) return;

                // Writes the panel state into the row being left, then refreshes that row so its
                // sub account and default columns show the edits. The range check guards against a
                // model that has since been replaced with a shorter list.
                if (lastLoadedSelection != null)
                {
                    subAccountSelectionPanel.saveTo(lastLoadedSelection);
                    if (lastLoadedModelRow >= 0 && lastLoadedModelRow < tableModel.getRowCount()) tableModel.fireTableRowsUpdated(lastLoadedModelRow, lastLoadedModelRow);
                }

                int row = table.getSelectedRow();

                if (row >= 0)
                {
                    // Sorting is enabled, so the view row must be mapped to the model row before
                    // looking up its object.
                    int index = table.convertRowIndexToModel(row);
                    lastLoadedSelection = tableModel.getObjectAt(index);
                    lastLoadedModelRow  = index;
                }
                else
                {
                    lastLoadedSelection = null;
                    lastLoadedModelRow  = -1;
                }

                // A null selection resets the panel to a blank use-all state.
                subAccountSelectionPanel.loadFrom(lastLoadedSelection);
            }
        });
    }

    /**
     * called by parent container, to let me know the sub account list has changed. load my sub accounts for each account accordingly
     * ( remove any sub accounts that no longer exist ) 
     */
    public void subAccountsChanged(List<SubAccount> list)
    {
        // Flushes pending panel edits first. The returned list holds only non-default entries;
        // entries that use all sub accounts with the exchange default have no selection or default
        // to prune.
        List<SubAccountByAccount> acctList = savePrivate();

        for (SubAccountByAccount acct : acctList)
        {
            List<SubAccount> current = acct.getSelectedSubAccounts();
            // Keeps the new master list's order and only the sub accounts that were selected
            // before and still exist. If none remain, the selection becomes empty. Only accounts
            // with a non-empty selection are pruned; a use-all account's default is checked
            // against the whole new list.
            List<SubAccount> newList = new ArrayList<SubAccount>(list);
            if (current != null && !current.isEmpty())
            {
                // Example: with a new list [A, B, C] and a previous selection [C, A, X], newList
                // becomes [A, C].
                newList.retainAll(current); //only keep what's in the new list
                acct.setSelectedSubAccounts(newList);
            }

            SubAccount defaultSubAccount = acct.getDefaultSubAccount();

            // For a use-all entry newList is the whole new master list; for a selected entry it is
            // the pruned selection. A default outside it is cleared, and the entry falls back to
            // the exchange default.
            if (defaultSubAccount != null && !newList.contains(defaultSubAccount))
            {
                acct.setDefaultSubAccount(null);
                acct.setOverrideExchangeDefaultSubAccount(false);
            }
        }

        // The panel's current object is the same instance as lastLoadedSelection, so the panel
        // picks up the pruning done above when it restores the override state.
        subAccountSelectionPanel.subAccountsChanged(list);
        // Repainting makes the table re-read its display strings from the updated objects.
        table.repaint();
    }
    /**
     * Selecting view row 0 fires the selection listener, which loads that row into the panel. Row
     * heights and column widths are then set again for the new content.
     */
    public void load(List<SubAccountByAccount> list)
    {
        loadList(list);

        if (table.getRowCount() > 0) table.setRowSelectionInterval(0, 0);

        NSwingUtils.initPreferredRowHeight(table);
        NSwingUtils.setPreferredViewRows(table, 6);
        tableModel.initColumnWidths(table);
    }
    private void loadList(List<SubAccountByAccount> list)
    {
        // Putting a value for an existing key is not a structural change, so this loop and the one
        // below can update values while iterating keySet. Resetting to null keeps entries from an
        // earlier load from surviving.
        for (OEMessageAccount acct : this.acctSubAccountsMap.keySet())
        {
            this.acctSubAccountsMap.put(acct, null);
        }

        // A null list leaves every account on the use-all default built below.
        if (list != null)
        {
            for (SubAccountByAccount subAccountByAcct : list)
            {
                OEMessageAccount acct = subAccountByAcct.getAccount();

                if (acct != null)
                {
                    // Stores the result of clone(), not the caller's object. An account missing
                    // from the map becomes a new key and a new row. If an account appears twice,
                    // the later entry wins.
                    this.acctSubAccountsMap.put(acct, (SubAccountByAccount) subAccountByAcct.clone());
                }
            }
        }

        //create subAccountByAccount for any account not already defined
        for (OEMessageAccount acct : this.acctSubAccountsMap.keySet())
        {
            SubAccountByAccount subAccountByAcct = this.acctSubAccountsMap.get(acct);

            if (subAccountByAcct == null)
            {
                // This fresh entry (use all, exchange default) is exactly the state savePrivate
                // leaves out of its result.
                subAccountByAcct = new SubAccountByAccount();
                subAccountByAcct.setAccount(acct);
                subAccountByAcct.setUseAllSubAccounts();
                subAccountByAcct.setOverrideExchangeDefaultSubAccount(false);

                this.acctSubAccountsMap.put(acct, subAccountByAcct);
            }
        }

        ArrayList<SubAccountByAccount> sortedList = new ArrayList<SubAccountByAccount>(this.acctSubAccountsMap.values());

        Collections.sort(sortedList, sortComparator);
        // The first clearSelection fires the listener while the old list is still in the model, so
        // the loaded row is saved and detached. The second clears any selection left after the
        // list is replaced.
        table.clearSelection();
        tableModel.setObjectList(sortedList);
        table.clearSelection();
    }
    /**
     * called by parent container to retrieve my settings. return a list of SubAccountsByAccount for any account
     * that is configured differently than the default
     */
    public List<SubAccountByAccount> save()
    {
        return savePrivate();
    }
    private List<SubAccountByAccount> savePrivate()
    {
        // Commits an active cell edit before the model is read.
        if (this.table.isEditing())
        {
            this.table.getCellEditor().stopCellEditing();
        }

        // Captures edits to the displayed row that have not yet been saved by a row change.
        if (lastLoadedSelection != null)
        {
            subAccountSelectionPanel.saveTo(lastLoadedSelection);
            if (lastLoadedModelRow >= 0 && lastLoadedModelRow < tableModel.getRowCount()) tableModel.fireTableRowsUpdated(lastLoadedModelRow, lastLoadedModelRow);
        }

        List<SubAccountByAccount> list = new ArrayList<SubAccountByAccount>();

        // Fills list from the table model's rows.
        tableModel.getObjectList(list);        
        
        // Iterates backwards so remove(x) does not shift entries that have not been visited yet.
        // Example: rows A (use all, exchange default), B (use all, default S1) and C (selected
        // [S1, S2], exchange default) give [B, C].
        for (int x=list.size()-1; x>=0; x--)
        {
            SubAccountByAccount subAccountByAcct = list.get(x);
            if (subAccountByAcct.isUseAllSubAccounts() && !subAccountByAcct.isOverrideExchangeDefaultSubAccount()) 
            {
                list.remove(x);
                this.acctSubAccountsMap.put(subAccountByAcct.getAccount(), null);
            }
        }
        
        return list;
    }
    /**
     * Called after a list edit in the panel. It redraws the selected row, and because updates do
     * not re-sort, the row stays where it is.
     */
    private void repaintCurrentTableRow()
    {
        int row = table.getSelectedRow();

        if (row >= 0)
        {
            int index = this.table.convertRowIndexToModel(row);
            tableModel.fireTableRowsUpdated(index, index);
        }
    }

    private class AcctComparator implements Comparator<SubAccountByAccount>
    {
        StringComparator stringComparator = new StringComparator();

        /**
         * Nulls sort first: compare(null, x) is -1 and compare(null, null) is 0. Two non-null
         * entries are compared by account display string using StringComparator.
         */
        public int compare(SubAccountByAccount o1, SubAccountByAccount o2)
        {
            if (o1 == null)
            {
                return (o2 == null ? 0 : -1);
            }
            else if (o2 == null)
            {
                return 1;
            }
            String s1 = SubAccountByAccount.getAccountDisplayString(o1);
            String s2 = SubAccountByAccount.getAccountDisplayString(o2);

            return stringComparator.compare(s1, s2);
        }
    }

    private class SubAccountByAcctTableModel extends ArrayListTableModel<SubAccountByAccount>
    {
        /**
         * Three read-only columns. Each header is paired by position with the property key that
         * getPropertyValue switches on.
         */
        public SubAccountByAcctTableModel()
        {
            super();

            ArrayList<String> headers = new ArrayList<String>(3);

            headers.add(ACCOUNT_LABEL);
            headers.add(SUB_ACCOUNTS_LABEL);
            headers.add(DEFAULT_SUB_ACCOUNT_LABEL);

            ArrayList<String> propertyList = new ArrayList<String>(3);

            propertyList.add("acct");             //column 0
            propertyList.add("subAccts");         //column 1
            propertyList.add("default");          //column 2

            this.setColumns(headers, propertyList);
            setDefaultEditable(false);
        }
        public void initColumnWidths(JTable table)
        {
            NSwingUtils.setColumnPreferredWidth(table, 0, 120, 150);
            NSwingUtils.setColumnPreferredWidth(table, 1, 350, 500);
            NSwingUtils.setColumnPreferredWidth(table, 2, 120, 150);
        }
        /**
         * The default column shows the stored sub account only when the override flag is set, and
         * otherwise shows EXCHANGE_DEFAULT_CELL. A null entry, an unknown property or an override
         * without a stored default yields "", so no cell renders null.
         */
        protected Object getPropertyValue(SubAccountByAccount subAccountByAcct, String property)
        {
            Object value = null;

            if (subAccountByAcct != null)
            {
                if (property.equals("acct"))
                {
                    value = subAccountByAcct.getAccountDisplayString();
                }
                else if (property.equals("default"))
                {
                    if (subAccountByAcct.isOverrideExchangeDefaultSubAccount())
                    {
                        value = subAccountByAcct.getDefaultSubAccount();
                    }
                    else
                    {
                        value = EXCHANGE_DEFAULT_CELL;
                    }
                }
                else if (property.equals("subAccts"))
                {
                    value = subAccountByAcct.getSubAccountsDisplayString();
                }
            }

            if (value == null) value = "";

            return value;
        }
        protected void setPropertyValue(SubAccountByAccount obj, String property, Object value) 
        {
            
        }
    }

    /**
     * A two-list picker. The available list always holds the whole sorted master list, with items
     * already chosen disabled; the selected list holds the chosen items. The radio buttons choose
     * all or selected sub accounts, and the lower section chooses an override default. List moves
     * write into currentSubAccountByAcct at once; radio and combo choices reach it only through
     * saveTo.
     */
    private class SubAccountSelectionPanel extends JPanel
    {
        private DisableListModel<SubAccount> availableModel;
        private DisableSelectList            availableList;
        private DisableListModel<SubAccount> selectedModel;
        private DisableSelectList            selectedList;
        private JRadioButton                 useAllRadio                 = new JRadioButton(USE_ALL_SUB_ACCOUNTS);
        private JRadioButton                 useSelectedRadio            = new JRadioButton(USE_SELECTED_SUB_ACCOUNTS);
        private NLabel                       accountNameField            = new NLabel();
        private StringComparator             sorter                      = new StringComparator();
        private JLabel                       defaultSubAccountLabel      = new JLabel(DEFAULT_SUB_ACCOUNT_LABEL);
        private JRadioButton                 exchangeRadio               = new JRadioButton(USE_EXCHANGE_DEFAULT_LABEL);
        private JRadioButton                 overrideRadio               = new JRadioButton(USE_ACCT_DEFAULT_LABEL);
        private JComboBox                    defaultSubAccountCombo      = new JComboBox();

        /**
         * The object given to loadFrom; the outer panel also holds it as lastLoadedSelection.
         */
        private SubAccountByAccount     currentSubAccountByAcct     = null;
        /**
         * Sorted master list. It backs the available list and the use-all choices of the default
         * combo, and subAccountsChanged refills it in place.
         */
        private List<SubAccount>        completeSubAccountList      = new ArrayList<SubAccount>();

        /**
         * initData must run before initComponents, because the list models are built from
         * completeSubAccountList.
         */
        public SubAccountSelectionPanel()
        {
            initData();
            initComponents();
            setUseAll(true);
        }

        private void initData()
        {
            this.completeSubAccountList = OESubAccountsData.getSubAccountList();
            Collections.sort(this.completeSubAccountList, this.sorter);
        }
        private void initComponents()
        {
            accountNameField.setFontStyle(Font.BOLD, 2);
            accountNameField.setForeground(LAFSettings.getReadOnlyLabelColor());

            JPanel selectPanel  = initSubAccountSelectionPanel();
            JPanel defaultPanel = initDefaultSubAccountPanel();
            JPanel panel = new JPanel(new FormLayout("10px, fill:default:grow, 10px", "5px, default, 5dlu, fill:default:grow, 10dlu, default, 5px"));

            panel.add(accountNameField, cell.xy(2, 2, "C,C"));
            panel.add(selectPanel, cell.xy(2, 4));
            panel.add(defaultPanel, cell.xy(2, 6));
            panel.setBorder(ViewDefaults.getTitleBorder(null));

            this.setLayout(new BorderLayout());
            this.add(panel, BorderLayout.CENTER);
        }
        private JPanel initSubAccountSelectionPanel()
        {
            ButtonGroup buttonGroup = new ButtonGroup();

            buttonGroup.add(useAllRadio);
            buttonGroup.add(useSelectedRadio);

            this.initRadioButton(useAllRadio);
            this.initRadioButton(useSelectedRadio);

            useAllRadio.setSelected(true);

            useAllRadio.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    setUseAll(true);
                }
            });
            useSelectedRadio.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    setUseAll(false);
                }
            });

            availableModel = new DisableListModel<SubAccount>(completeSubAccountList.toArray(new SubAccount[completeSubAccountList.size()]));
            availableList = new DisableSelectList(availableModel);
            availableList.setVisibleRowCount(8);

            // A double-click moves the clicked selection into the chosen list.
            availableList.addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    if (e.getClickCount() == 2)
                    {
                        doMoveRight();
                    }
                }
            });

            // Built with the master array and then emptied by replaceAll, so the selected list
            // starts with nothing chosen.
            selectedModel = new DisableListModel<SubAccount>(completeSubAccountList.toArray(new SubAccount[completeSubAccountList.size()]));
            selectedList = new DisableSelectList(selectedModel);
            selectedList.setVisibleRowCount(8);
            this.selectedModel.replaceAll(new ArrayList<SubAccount>());

            // A double-click moves the selection back out of the chosen list.
            selectedList.addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    if (e.getClickCount() == 2)
                    {
                        doMoveLeft();
                    }
                }
            });

            JButton moveRight = new JButton(ViewDefaults.getMoveRightImageIcon());
            JButton moveLeft  = new JButton(ViewDefaults.getMoveLeftImageIcon());

            moveRight.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // The move runs in a later event-dispatch turn rather than inside the button's
                    // action handler.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            doMoveRight();
                        }
                    });
                }
            });
            moveLeft.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            doMoveLeft();
                        }
                    });
                }
            });

            JPanel rightLeftPanel = new JPanel(new FormLayout("5px, fill:[50px,default], 5px", "5px:grow, fill:[24px,default], 10px, fill:[24px,default], 5px:grow"));

            rightLeftPanel.add(moveRight, cell.xy(2, 2));
            rightLeftPanel.add(moveLeft, cell.xy(2, 4));

            // Columns 1 and 5 are grouped, so both lists get the same width, between 100 and 200
            // pixels.
            FormLayout layout = new FormLayout("fill:[100px, default, 200px]:grow, 5px, default, 5px, fill:[100px, default, 200px]:grow", "default, 5px, fill:default:grow");

            layout.addGroupedColumn(1);
            layout.addGroupedColumn(5);
            
            JPanel panel = new JPanel(layout);

            JScrollPane completeScrollPane  = new JScrollPane(availableList);
            JScrollPane selectedScrollPane  = new JScrollPane(selectedList);

            panel.add(useAllRadio, cell.xy(1, 1, "C,C"));
            panel.add(useSelectedRadio, cell.xy(5, 1, "C,C"));
            panel.add(completeScrollPane, cell.xy(1, 3));
            panel.add(rightLeftPanel, cell.xy(3, 3));
            panel.add(selectedScrollPane, cell.xy(5, 3));

            return panel;
        }
        private JPanel initDefaultSubAccountPanel()
        {
            ButtonGroup group = new ButtonGroup();

            group.add(exchangeRadio);
            group.add(overrideRadio);
            exchangeRadio.setSelected(true);

            initRadioButton(exchangeRadio);
            initRadioButton(overrideRadio);

            JPanel panel = new JPanel(new FormLayout("5px, default, 10px, left:default, 3px, left:default:grow", "default, 10px, default, 5px, default, 5px, default"));

            panel.add(defaultSubAccountLabel, cell.xyw(2, 1, 5));
            panel.add(exchangeRadio, cell.xyw(4, 3, 3, "L,C"));
            panel.add(overrideRadio, cell.xy(4, 5));
            panel.add(defaultSubAccountCombo, cell.xy(6, 5));

            exchangeRadio.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    updateState();
                }
            });
            overrideRadio.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    updateState();
                }
            });

            return panel;
        }
        /**
         * The combo is only usable while the override radio is selected.
         */
        private void updateState()
        {
             defaultSubAccountCombo.setEnabled(overrideRadio.isSelected());
        }
        /**
         * DefaultComboBoxModel built from a non-empty Vector selects its first item, so the index
         * is reset to -1. The earlier choice comes back only if the new list still holds it.
         * Example: with S2 selected and a new list [S1, S3], nothing is selected. A null list
         * gives an empty combo.
         */
        public void initDefaultSubAccountCombo(List<SubAccount> list)
        {
            SubAccount selected = (SubAccount) defaultSubAccountCombo.getSelectedItem();

            if (list != null)
            {
                defaultSubAccountCombo.setModel(new DefaultComboBoxModel(new Vector<SubAccount>(list)));
            }
            else
            {
                defaultSubAccountCombo.setModel(new DefaultComboBoxModel());
            }

            defaultSubAccountCombo.setSelectedIndex(-1);

            if (selected != null && list != null && list.contains(selected))
            {
                defaultSubAccountCombo.setSelectedItem(selected);
            }
        }
        /**
         * Under use-all the default may be any master sub account; otherwise it must be one of the
         * chosen ones.
         */
        private void updateDefaultSubAccounts()
        {
            if (isUseAll())
            {
                initDefaultSubAccountCombo(completeSubAccountList);
            }
            else
            {
                initDefaultSubAccountCombo(getSelectedSubAccounts());
            }
        }
        private void initRadioButton(JRadioButton radio)
        {
            NSwingUtils.setMargin(radio, new Insets(0, 0, 0, 0));
        }
        /**
         * this is called to keep my lists as a subset/superset of the master sub accounts list
         */
        public void subAccountsChanged(List<SubAccount> allSubAccounts)
        {
            boolean useSelected = isUseSelected();
            List<SubAccount> prevSelectedSubs = new ArrayList<SubAccount>(getSelectedSubAccounts());
            List<SubAccount> newSelectedSubs  = new ArrayList<SubAccount>(allSubAccounts);

            // Keeps the master list's order and only the previously chosen items that still exist.
            newSelectedSubs.retainAll(prevSelectedSubs);

            this.completeSubAccountList.clear();
            this.completeSubAccountList.addAll(allSubAccounts);
            Collections.sort(this.completeSubAccountList, this.sorter);

            this.availableModel.replaceAll(this.completeSubAccountList);

            this.resetDefaults();
            this.setAccountName(this.currentSubAccountByAcct);
            // setSelectedSubAccounts below settles the final mode: selected only if some earlier
            // choice survived, otherwise use-all.
            this.setUseSelected(useSelected);
            this.setSelectedSubAccounts(newSelectedSubs);
            this.updateDefaultSubAccounts();

            // resetDefaults selected the exchange radio, so the override is restored from the
            // object, which the outer panel has already pruned.
            if (this.currentSubAccountByAcct != null && this.currentSubAccountByAcct.isOverrideExchangeDefaultSubAccount())
            {
                this.overrideRadio.setSelected(true);
                this.defaultSubAccountCombo.setSelectedItem(this.currentSubAccountByAcct.getDefaultSubAccount());
            }
            this.updateState();
        }
        /**
         * Blanks the name, returns to use-all with nothing chosen and no disabled items, selects
         * the exchange radio, and refills the combo with the whole master list.
         */
        private void resetDefaults()
        {
            this.accountNameField.setText(" ");
            this.setUseAll(true);
            this.availableModel.clearDisabledList();
            this.selectedModel.clearDataList();
            this.exchangeRadio.setSelected(true);
            this.updateDefaultSubAccounts();
        }
        /**
         * Resetting first ensures nothing from the previous row lingers. A use-selected entry with
         * an empty list ends up in use-all mode, because setSelectedSubAccounts falls back to
         * use-all.
         */
        public void loadFrom(SubAccountByAccount subAccountByAcct)
        {
            this.resetDefaults();
            this.currentSubAccountByAcct = subAccountByAcct;
            
            if (subAccountByAcct != null)
            {
                this.setAccountName(subAccountByAcct);

                if (subAccountByAcct.isUseSelectedSubAccounts())
                {
                    setUseAll(false); //load the selected sub accounts
                    setSelectedSubAccounts(subAccountByAcct.getSelectedSubAccounts());
                }

                if (subAccountByAcct.isOverrideExchangeDefaultSubAccount())
                {
                    exchangeRadio.setSelected(false);
                    overrideRadio.setSelected(true);
                    // The selection is loaded first, so the combo's choices already exist. A
                    // non-editable JComboBox ignores an item missing from its model, so a default
                    // outside the choices leaves the combo empty.
                    defaultSubAccountCombo.setSelectedItem(subAccountByAcct.getDefaultSubAccount());
                }
                else
                {
                    exchangeRadio.setSelected(true);
                    overrideRadio.setSelected(false);
                    defaultSubAccountCombo.setSelectedItem((SubAccount) null);
                }                
            }

            updateState();
        }
        /**
         * Revalidates the parent so the centred label is laid out again for the new text length.
         */
        private void setAccountName(SubAccountByAccount subAccountByAcct)
        {
            String display = " ";
            
            if (subAccountByAcct != null)
            {   
                display = SubAccountByAccount.getAccountDisplayString(subAccountByAcct);
            }

            accountNameField.setText(display);
            accountNameField.invalidate();
            accountNameField.getParent().revalidate();
        }
        /**
         * Resets the object to defaults and then applies the panel state. Example: if the override
         * radio is chosen but the combo is empty, the exchange default is stored. Use-selected
         * with an empty list is stored as use-all.
         */
        public void saveTo(SubAccountByAccount subAccountByAcct)
        {
            if (subAccountByAcct != null)
            {
                subAccountByAcct.setUseAllSubAccounts();
                subAccountByAcct.setSelectedSubAccounts(null);
                subAccountByAcct.setOverrideExchangeDefaultSubAccount(false);
                subAccountByAcct.setDefaultSubAccount(null);

                if (this.isUseSelected())
                {
                    subAccountByAcct.setUseSelectedSubAccounts();
                    subAccountByAcct.setSelectedSubAccounts(this.getSelectedSubAccounts());
                }

                SubAccount selectedDefault = (SubAccount) this.defaultSubAccountCombo.getSelectedItem();

                if (this.overrideRadio.isSelected() && selectedDefault != null)
                {
                    subAccountByAcct.setOverrideExchangeDefaultSubAccount(true);
                    subAccountByAcct.setDefaultSubAccount(selectedDefault);
                }
                else
                {
                    subAccountByAcct.setOverrideExchangeDefaultSubAccount(false);
                    subAccountByAcct.setDefaultSubAccount(null);
                }
            }
        }
        /**
         * Merges the highlighted available items with those already chosen, sorts them, disables
         * them in the available list and shows them as chosen. The current object and the combo
         * choices are updated at once.
         */
        private void doMoveRight()
        {
            int[]              selectedIndices = availableList.getSelectedIndices();
            List<SubAccount>   selectList      = this.availableModel.getSelectionList(selectedIndices);
            List<SubAccount>   prevList        = selectedModel.getDataList();
            List<SubAccount>   acctList        = new ArrayList<SubAccount>(selectList.size() + prevList.size());

            acctList.addAll(selectList);
            acctList.addAll(prevList);

            Collections.sort(acctList, this.sorter);

            this.availableModel.setDisabledList(acctList);
            this.selectedModel.replaceAll(acctList);
            this.updateCurrentSubAccountByAcct();
            this.updateDefaultSubAccounts();
        }
        /**
         * Removing every chosen item makes isUseSelected false. The object is then stored as
         * use-all, even though the selected radio stays on.
         */
        private void doMoveLeft()
        {
            int[]              selectedIndices   = this.selectedList.getSelectedIndices();
            List<SubAccount>   selectedListLocal = this.selectedModel.getSelectionList(selectedIndices);

            this.availableModel.removeDisabledList(selectedListLocal);
            this.selectedModel.removeAll(selectedListLocal);
            this.updateCurrentSubAccountByAcct();
            this.updateDefaultSubAccounts();
        }
        /**
         * Keeps the table row in step with list moves while the panel stays loaded.
         */
        private void updateCurrentSubAccountByAcct()
        {
            if (this.currentSubAccountByAcct != null)
            {
                if (this.isUseSelected())
                {
                    this.currentSubAccountByAcct.setUseSelectedSubAccounts();
                    this.currentSubAccountByAcct.setSelectedSubAccounts(this.getSelectedSubAccounts());
                }
                else
                {
                    this.currentSubAccountByAcct.setUseAllSubAccounts();
                    this.currentSubAccountByAcct.setSelectedSubAccounts(null);                    
                }
                OESubAccountByAccountPrefs.this.repaintCurrentTableRow();
            }
        }
        /**
         * Both lists are enabled only in selected mode. The combo choices follow the mode.
         */
        private void setUseAll(boolean useAll)
        {
            this.useAllRadio.setSelected(useAll);
            this.useSelectedRadio.setSelected(!useAll);
            this.availableList.setEnabled(!useAll);
            this.selectedList.setEnabled(!useAll);
            this.updateDefaultSubAccounts();
        }
        private void setUseSelected(boolean useSelected)
        {
            setUseAll(!useSelected);
        }
        public boolean isUseAll()
        {
            return !isUseSelected();
        }
        /**
         * Selected mode counts only with at least one item chosen, so selected with an empty list
         * is treated as use-all everywhere.
         */
        public boolean isUseSelected()
        {
            return (this.useSelectedRadio.isSelected() && getSelectedCount() > 0);
        }
        private int getSelectedCount()
        {
            List<SubAccount> list = getSelectedSubAccounts();
            
            if (list != null) return list.size();
            
            return 0;
        }
        /**
         * Sorts the given list itself, so the caller's list is reordered. A null or empty list
         * leaves the panel in use-all mode.
         */
        public void setSelectedSubAccounts(List<SubAccount> list)
        {
            this.availableModel.clearDisabledList();
            this.selectedModel.clearDataList();            
            this.setUseAll(true);
            
            if (list != null && !list.isEmpty())
            {
                Collections.sort(list, sorter);
                this.availableModel.setDisabledList(list);
                this.selectedModel.replaceAll(list);
                this.setUseAll(false);
            }
        
            this.updateDefaultSubAccounts();
        }
        /**
         * Returns the selected model's data list.
         */
        public List<SubAccount> getSelectedSubAccounts()
        {
            return this.selectedModel.getDataList();
        }
    }
}
