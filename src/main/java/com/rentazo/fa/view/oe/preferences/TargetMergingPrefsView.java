/*
 * Lets the user edit a list of target-merging groups in a preferences panel, where each group
 * pairs a scanned-accounts string with one destination account. Rows live in the inner table
 * model's vector. The Add, Edit and Remove buttons change that vector through a setup dialog or a
 * confirmation, then re-sort it with the column model's current sort settings and reselect the
 * affected row by finding its destination account. Button enablement follows the table selection.
 * load appends rows read from the master user's settings collection 0 under indexed keys, and save
 * writes the current rows back under the same keys together with a count.
 */
package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.tm.targetmerge.TargetMergingConstants;
import com.rentazo.fa.view.NTable;
import com.rentazo.fa.view.SortTableColumnModel;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.preferences.PreferencePanel;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * The table, header and column model fields are assigned in createTablePanel, so every listener
 * and helper relies on the constructor having finished.
 */
public class TargetMergingPrefsView extends PreferencePanel implements TargetMergingConstants
{
    private static final long        serialVersionUID                    = -4333291197884541044L;

    public static final String       TARGET_MERGING_STR                  = OrderEntryStrings.resourceHandler.getString("target.merging");

    public static final String       TARGET_MERGING_GROUP_SETUP_STR      = OrderEntryStrings.resourceHandler.getString("target.merging.group.setup");

    public static final String       ADD_STRING                          = OrderEntryStrings.resourceHandler.getString("target.merging.add");
    public static final String       EDIT_STRING                         = OrderEntryStrings.resourceHandler.getString("target.merging.edit");
    public static final String       REMOVE_SELECTED_STRING              = OrderEntryStrings.resourceHandler.getString("target.merging.remove.selected");

    public static final String       COL_NAM_ACCOUNTS_TO_BE_SCANNED      = OrderEntryStrings.resourceHandler.getString("target.merging.accounts.to.be.scanned");
    public static final String       COL_NAM_DESTINATION_ACCOUNT         = OrderEntryStrings.resourceHandler.getString("target.merging.destination.account");

    /**
     * These are the model's column positions, which getColumnName and getValueAt map to the header
     * strings and row fields; NUM_COLS must match the number of handled indices or getColumnName
     * throws for the extra column.
     */
    private static int               COL_INDEX_ACCOUNTS_TO_BE_SCANNED    = 0;
    private static int               COL_INDEX_DESTINATION_ACCOUNT       = 1;

    private static int               NUM_COLS                            = 2;

    private JTable                   targetMergingGroupTable;
    private JTableHeader             targetMergingTableHeader;

    private SortTableColumnModel     targetMergingColumnModel;

    /**
     * This single model instance is shared by the table, the sort and every add, edit, remove,
     * load and save path.
     */
    private TargetMergingTableModel  targetMergingTableModel             = new TargetMergingTableModel();

    private final JButton            addButton                           = new JButton(ADD_STRING);
    private final JButton            editButton                          = new JButton(EDIT_STRING);
    private final JButton            removeButton                        = new JButton(REMOVE_SELECTED_STRING);

    /**
     * The font is applied last, once all child components exist.
     */
    public TargetMergingPrefsView()
    {
        init();
        View.changeFontStatic(this, LAFSettings.getDialogFont());
    }

    /**
     * Order matters: initGUI creates the table and header that initListeners and
     * updateButtonStates dereference, and the first updateButtonStates disables Edit and Remove
     * because nothing is selected yet.
     */
    private void init()
    {
        setName(TARGET_MERGING_STR);

        initGUI();
        initListeners();
        updateButtonStates();

        addComponentNames();
        initPreferenceSearchTags();
    }

    private void initGUI()
    {
        createTablePanel();
        setColumnWidths();
    }

    @Override
    public void setFont(Font font)
    {
        super.setFont(font);
        // The table is null until createTablePanel runs, so a font set earlier only reaches the
        // panel; after that the row height is recomputed for the new font.
        if (targetMergingGroupTable != null)
        {
            NSwingUtils.initRowHeight(targetMergingGroupTable, font);
        }
    }

    private void createTablePanel()
    {
        targetMergingGroupTable = new NTable(targetMergingTableModel);

        targetMergingGroupTable.setPreferredScrollableViewportSize(new Dimension(ScaleUtil.deriveSize(300), ScaleUtil.deriveSize(150)));

        targetMergingTableHeader = targetMergingGroupTable.getTableHeader();
        targetMergingTableHeader.setResizingAllowed(true);

        // The sort column model replaces the table's own, and columns are then created from the
        // model into it.
        targetMergingColumnModel = new SortTableColumnModel(targetMergingGroupTable);
        targetMergingColumnModel.setTableHeader(targetMergingTableHeader);
        targetMergingGroupTable.setColumnModel(targetMergingColumnModel);
        targetMergingGroupTable.createDefaultColumnsFromModel();

        // Several rows may be selected for removal, but cell and column selection are off so that
        // clicks select whole rows.
        targetMergingGroupTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        targetMergingGroupTable.setColumnSelectionAllowed(false);
        targetMergingGroupTable.setCellSelectionEnabled(false);
        targetMergingGroupTable.setRowSelectionAllowed(true);

        targetMergingGroupTable.setShowGrid(false);

        JScrollPane scrollPane = new JScrollPane(targetMergingGroupTable);

        // The titled panel sits in the growing centre cell 2,2 with 6dlu margins around it.
        setLayout(new FormLayout("6dlu, fill:default:grow, 6dlu", "6dlu, fill:default:grow, 6dlu, default"));

        JPanel targetMergingPanel = new JPanel(new FormLayout("3dlu, fill:default:grow, 3dlu", "3dlu, fill:default:grow, 3dlu, default, 3dlu"));
        JPanel buttonPanel = createButtonPanel();

        targetMergingPanel.setBorder(ViewDefaults.getTitleBorder(TARGET_MERGING_GROUP_SETUP_STR));

        targetMergingPanel.add(scrollPane, "2,2");
        targetMergingPanel.add(buttonPanel, "2,4");

        add(targetMergingPanel, "2,2");
    }

    private JPanel createButtonPanel()
    {
        // The three buttons sit in columns 1, 3 and 5 with 3dlu gaps below a 2dlu top gap;
        // wrapping them at BorderLayout.NORTH keeps them at preferred height.
        FormLayout buttonLayout = new FormLayout("default, 3dlu, default, 3dlu, default", "2dlu, pref");
        JPanel buttonPanel = new JPanel(buttonLayout);

        buttonPanel.add(addButton, "1,2");
        buttonPanel.add(editButton, "3,2");
        buttonPanel.add(removeButton, "5,2");

        JPanel buttonMainPanel = new JPanel(new BorderLayout());

        buttonMainPanel.add(buttonPanel, BorderLayout.NORTH);

        return buttonMainPanel;
    }

    protected void setColumnWidths()
    {
        TableColumn tableColumn;

        // Columns are looked up by header text, which serves as their default identifier; only the
        // scanned-accounts column gets a preferred width of 400, so the destination column is left
        // to the table's resize policy.
        tableColumn = targetMergingGroupTable.getColumn(COL_NAM_ACCOUNTS_TO_BE_SCANNED);
        if (tableColumn != null)
        {
            tableColumn.setPreferredWidth(400);
        }
    }

    private void initListeners()
    {
        targetMergingGroupTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // Intermediate events during a drag selection are skipped, so button states are
                // recomputed once per final selection.
                if (e.getValueIsAdjusting())
                {
                    return;
                }

                updateButtonStates();
            }
        });

        targetMergingTableHeader.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent event)
            {
                TargetMergingRow targetMergingRow;
                int row;

                Point p = event.getPoint();

                // A click outside every column gives -1 and is ignored.
                int index = targetMergingColumnModel.getColumnIndexAtX(p.x);

                if (index >= 0)
                {
                    // The selected row object is captured before sorting because sorting reorders
                    // the model and invalidates the index; with several rows selected, only the
                    // first is kept.
                    int selectedRow = targetMergingGroupTable.getSelectedRow();
                    targetMergingRow = selectedRow >= 0 ? targetMergingTableModel.getRowAt(selectedRow) : null;

                    // This makes the clicked column the sort column; sortTable then reads the
                    // column and direction back from the column model.
                    targetMergingColumnModel.setSortColumn(index, true);
                    sortTable();
                    updateButtonStates();

                    // restore the selection of the previously selected row after sorting
                    if (targetMergingRow != null)
                    {
                        // The row is found again by destination account, compared
                        // case-insensitively with the first match winning, so when two groups
                        // share a destination the first one after sorting is selected.
                        row = getDestinationAccountRow(targetMergingRow.getDestinationAccount());

                        if (row != -1)
                        {
                            targetMergingGroupTable.setRowSelectionInterval(row, row);
                        }
                    }
                }
            }
        });

        addButton.addActionListener(ev -> doAdd());

        editButton.addActionListener(ev -> doEdit());

        removeButton.addActionListener(ev -> doRemoveSelected());
    }

    private void updateButtonStates()
    {
        // Edit needs exactly one selected row because doEdit works on getSelectedRow; Remove
        // accepts any non-empty selection.
        editButton.setEnabled(targetMergingGroupTable.getSelectedRowCount() == 1);
        removeButton.setEnabled(targetMergingGroupTable.getSelectedRowCount() > 0);
    }

    private void addComponentNames()
    {
        targetMergingGroupTable.setName("target.merging.table");
        addButton.setName("target.merging.button.add");
        editButton.setName("target.merging.button.edit");
        removeButton.setName("target.merging.button.remove");
    }

    /**
     * Collects every row's destination account, in current model order, to pass to the setup
     * dialog.
     */
    private List<String> getCurrentDestinationAccountsList()
    {
        List<String> accountsList;
        TargetMergingRow row;

        accountsList = new ArrayList<String>();

        for (int i = 0; i < targetMergingTableModel.getRowCount(); i++)
        {
            row = targetMergingTableModel.getRowAt(i);

            accountsList.add(row.getDestinationAccount());
        }

        return accountsList;
    }

    private void doAdd()
    {
        String destinationAccountName;
        String accountsCommaSeparated;

        TargetMergingGroupSetupDialog targetMergingGroupSetupDialog;
        TargetMergingRow targetMergingRow;

        List<String> currentDestinationAccounts = getCurrentDestinationAccountsList();

        // No existing row is passed here, unlike doEdit; the dialog's results are read only when
        // OK was clicked, so a cancel leaves the model unchanged.
        targetMergingGroupSetupDialog = new TargetMergingGroupSetupDialog(SwingUtilities.windowForComponent(targetMergingGroupTable), currentDestinationAccounts, null);

        if (targetMergingGroupSetupDialog.isOkClicked())
        {
            destinationAccountName = targetMergingGroupSetupDialog.getSelectedDestinationAccount();
            accountsCommaSeparated = targetMergingGroupSetupDialog.getSelectedAccountsToBeScanned();

            targetMergingRow = new TargetMergingRow(accountsCommaSeparated, destinationAccountName);

            targetMergingTableModel.addRow(targetMergingRow);

            // The new row is appended, so it is selected at the end first and then located again
            // by destination after sorting. For example, adding destination "B" to rows "A" and
            // "C" places it at index 2; an ascending sort on that column moves it to index 1, and
            // the selection follows it there.
            int index = targetMergingGroupTable.getRowCount() - 1;
            targetMergingGroupTable.setRowSelectionInterval(index, index);

            sortTable();
            updateButtonStates();

            int row = getDestinationAccountRow(destinationAccountName);

            if (row != -1)
            {
                targetMergingGroupTable.setRowSelectionInterval(row, row);
            }
        }
    }

    private void doEdit()
    {
        String destinationAccountName;
        String accountsCommaSeparated;

        TargetMergingGroupSetupDialog targetMergingGroupSetupDialog;
        TargetMergingRow targetMergingRow;

        List<String> currentDestinationAccounts = getCurrentDestinationAccountsList();

        int selectedRow = targetMergingGroupTable.getSelectedRow();

        // This is reachable only with exactly one row selected, because the Edit button is enabled
        // only then; the row object is edited in place, so nothing is added or removed.
        targetMergingRow = targetMergingTableModel.getRowAt(selectedRow);

        targetMergingGroupSetupDialog = new TargetMergingGroupSetupDialog(SwingUtilities.windowForComponent(targetMergingGroupTable), currentDestinationAccounts, targetMergingRow);

        if (targetMergingGroupSetupDialog.isOkClicked())
        {
            destinationAccountName = targetMergingGroupSetupDialog.getSelectedDestinationAccount();
            accountsCommaSeparated = targetMergingGroupSetupDialog.getSelectedAccountsToBeScanned();

            targetMergingRow.setAccountsToBeScanned(accountsCommaSeparated);
            targetMergingRow.setDestinationAccount(destinationAccountName);

            // The setters change the row object directly without notifying the model, so the table
            // has to be told explicitly that its data changed.
            targetMergingTableModel.fireTableDataChanged();

            sortTable();
            updateButtonStates();

            int row = getDestinationAccountRow(destinationAccountName);

            if (row != -1)
            {
                targetMergingGroupTable.setRowSelectionInterval(row, row);
            }
        }
    }

    private void doRemoveSelected()
    {
        int reply;
        int selectedRow;
        int[] selectedRows;

        // The indices are read before the dialog opens and come back from JTable in ascending
        // order.
        selectedRows = targetMergingGroupTable.getSelectedRows();

        reply = JOptionPane.showConfirmDialog(this, "Remove the selected row(s)?", "Target Merging", JOptionPane.YES_NO_OPTION);

        if (reply == JOptionPane.YES_OPTION)
        {
            selectedRow = -1;

            // Rows are removed from the highest index down, so earlier removals don't shift the
            // positions still to be removed. selectedRow ends as the first selected index minus
            // one: with rows 2 and 4 selected out of 6, row 4 and then row 2 go, leaving
            // selectedRow at 1, the row just above the first removed one.
            for (int index = (targetMergingGroupTable.getSelectedRowCount() - 1); index >= 0; index--)
            {
                selectedRow = selectedRows[index] - 1;
                targetMergingTableModel.removeRow(selectedRows[index]);
            }

            // If the first removed row was row 0, selectedRow is -1, so the new first row is
            // selected when rows remain; an emptied table gets no selection.
            if ((selectedRow < 0) && (targetMergingGroupTable.getRowCount() > 0))
            {
                selectedRow = 0;
            }

            if (selectedRow > -1)
            {
                targetMergingGroupTable.setRowSelectionInterval(selectedRow, selectedRow);
            }

            updateButtonStates();
        }
    }

    private void sortTable()
    {
        // With no sort column yet (-1), sorting falls back to column 0, the scanned-accounts
        // column, in the column model's current direction.
        int sortIndex = targetMergingColumnModel.getSortColumnIndex();

        sortIndex = sortIndex == -1 ? 0 : sortIndex;

        boolean isAscending = targetMergingColumnModel.getAscending();
        targetMergingTableModel.sort(sortIndex, isAscending);
    }

    /**
     * Appends the stored groups to the model, with the count key bounding the indexed keys it
     * reads. For example, a count of 2 reads AccountsToBeScanned_0 and _1 and DestinationAccount_0
     * and _1, and missing keys become empty strings. Nothing happens if the collection or the
     * TARGET_MERGING_SETTINGS entry is absent.
     */
    public void load()
    {
        SettingsCollection settingsCollection;
        SettingsData settingsData;
        TargetMergingRow row;

        int count;

        String destinationAccount;
        String accountsToBeScanned;

        settingsCollection = UserData.getMasterUser().getSettingsCollection(0);

        if (settingsCollection != null)
        {
            settingsData = settingsCollection.get("TARGET_MERGING_SETTINGS");

            if (settingsData != null)
            {
                count = settingsData.getInt("TargetMergingGroupCount", 0);

                for (int i = 0; i < count; i++)
                {
                    accountsToBeScanned = settingsData.get("AccountsToBeScanned_" + i, "");
                    destinationAccount = settingsData.get("DestinationAccount_" + i, "");
                    row = new TargetMergingRow(accountsToBeScanned, destinationAccount);

                    targetMergingTableModel.addRow(row);
                }

                // Selecting the first row enables Edit and Remove straight after loading.
                if (targetMergingGroupTable.getRowCount() > 0)
                {
                    targetMergingGroupTable.setRowSelectionInterval(0, 0);
                }

                updateButtonStates();
            }
        }
    }

    /**
     * Writes the rows in their current display order, so a later load restores that order. If the
     * settings entry is missing, a new one with the same name is created and handed to
     * saveSetting.
     */
    public void save()
    {
        SettingsCollection settingsCollection;
        SettingsData settingsData;
        TargetMergingRow row;

        settingsCollection = UserData.getMasterUser().getSettingsCollection(0);

        if (settingsCollection != null)
        {
            settingsData = settingsCollection.get("TARGET_MERGING_SETTINGS");

            if (settingsData == null)
            {
                settingsData = new SettingsData(0, "TARGET_MERGING_SETTINGS");
            }

            settingsData.putInt("TargetMergingGroupCount", targetMergingTableModel.getRowCount());

            for (int i = 0; i < targetMergingTableModel.getRowCount(); i++)
            {
                row = targetMergingTableModel.getRowAt(i);
                settingsData.put("AccountsToBeScanned_" + i, row.getAccountsToBeScanned());
                settingsData.put("DestinationAccount_" + i, row.getDestinationAccount());
            }

            UserData.getMasterUser().saveSetting(settingsData);
        }
    }

    /**
     * Holds one group's data. doEdit changes an instance in place, so the model and the table
     * share the same object.
     */
    public final class TargetMergingRow
    {
        private String accountsToBeScanned;
        private String destinationAccount;

        public TargetMergingRow(String accountsToBeScanned, String destinationAccount)
        {
            this.accountsToBeScanned = accountsToBeScanned;
            this.destinationAccount = destinationAccount;
        }

        public String getAccountsToBeScanned()
        {
            return accountsToBeScanned;
        }

        public void setAccountsToBeScanned(String accountsToBeScanned)
        {
            this.accountsToBeScanned = accountsToBeScanned;
        }

        public String getDestinationAccount()
        {
            return destinationAccount;
        }

        public void setDestinationAccount(String destinationAccount)
        {
            this.destinationAccount = destinationAccount;
        }
    }

    /**
     * A read-only model over a vector of rows; each mutation fires a full data-changed event,
     * which makes JTable clear its selection, so callers reselect afterwards.
     */
    private class TargetMergingTableModel extends AbstractTableModel
    {
        private static final long             serialVersionUID = 7864969055829136342L;
        private Vector<TargetMergingRow>      myRows           = new Vector<TargetMergingRow>();

        public int getRowCount()
        {
            return myRows.size();
        }

        public int getColumnCount()
        {
            return NUM_COLS;
        }

        public String getColumnName(int column)
        {
            if (column == COL_INDEX_ACCOUNTS_TO_BE_SCANNED)
            {
                return COL_NAM_ACCOUNTS_TO_BE_SCANNED;
            }
            if (column == COL_INDEX_DESTINATION_ACCOUNT)
            {
                return COL_NAM_DESTINATION_ACCOUNT;
            }

            // Any other index is rejected with an exception that names it.
            throw new NullPointerException("Unhandled column in Target Merging: " + column);
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            return false;
        }

        public TargetMergingRow getRowAt(int rowIndex)
        {
            return myRows.get(rowIndex);
        }

        public Object getValueAt(int rowIndex, int columnIndex)
        {
            TargetMergingRow row;

            row = myRows.get(rowIndex);

            if (columnIndex == COL_INDEX_ACCOUNTS_TO_BE_SCANNED)
            {
                return row.getAccountsToBeScanned();
            }
            if (columnIndex == COL_INDEX_DESTINATION_ACCOUNT)
            {
                return row.getDestinationAccount();
            }

            // Unknown columns show as empty cells.
            return null;
        }

        public void addRow(TargetMergingRow row)
        {
            myRows.add(row);
            fireTableDataChanged();
        }

        public void removeRow(int row)
        {
            myRows.remove(row);
            fireTableDataChanged();
        }

        /**
         * Sorts by building parallel arrays of row positions and column strings and passing both
         * to Util.shuttlesort; the loops below then read indices as original positions in
         * ascending string order. Descending order walks that result backwards: for strings C, A,
         * B, the indices read 1, 2, 0 ascending and 0, 2, 1 descending.
         */
        public void sort(int columnIndex, boolean ascending)
        {
            synchronized (myRows)
            {
                int[] indices = new int[getRowCount()];
                String[] strings = new String[getRowCount()];

                for (int row = 0; row < getRowCount(); row++)
                {
                    indices[row] = row;
                    // The cast holds because both columns return String fields of the row.
                    strings[row] = (String) getValueAt(row, columnIndex);
                }

                // do sort
                Util.shuttlesort(indices, strings);

                // save order in a new vector
                Vector<TargetMergingRow> newSortedItems = new Vector<TargetMergingRow>(getRowCount());
                if (ascending)
                {
                    for (int i = 0; i < indices.length; i++)
                    {
                        newSortedItems.add(myRows.get(indices[i]));
                    }
                }
                else
                {
                    for (int i = indices.length - 1; i >= 0; i--)
                    {
                        newSortedItems.add(myRows.get(indices[i]));
                    }
                }

                // move contents of sorted vector to the original vector
                myRows.clear();
                myRows.addAll(newSortedItems);

                fireTableDataChanged();
            }
        }
    }

    /**
     * A linear search for the first row whose destination matches case-insensitively; it returns
     * -1 when none does, and callers then leave the selection as it is.
     */
    private int getDestinationAccountRow(String destinationAccount)
    {
        int row = -1;

        for (int index = 0; index < targetMergingTableModel.getRowCount(); index++)
        {
            TargetMergingRow targetMergingRow = targetMergingTableModel.getRowAt(index);

            if (destinationAccount.equalsIgnoreCase(targetMergingRow.getDestinationAccount()))
            {
                row = index;
                break;
            }
        }

        return row;
    }

}
