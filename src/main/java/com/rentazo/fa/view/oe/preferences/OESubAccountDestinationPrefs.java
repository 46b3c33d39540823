/*
 * Lets the user choose, for each order destination, either all sub accounts or a chosen subset,
 * plus an optional default sub account that replaces the exchange default. The destinations come
 * from the server connection at construction. load copies saved entries into a map keyed by
 * destination, gives missing destinations use-all entries, and shows them sorted in a read-only
 * table. When the table selection changes, the inner selection panel's controls are first written
 * into the previously loaded entry, then the newly selected row is loaded into the panel.
 * lastLoadedSelection and lastLoadedModelRow carry that state between the selection listener, save
 * and apply-to. save returns only the entries that differ from the defaults.
 */
package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.SubAccountDestination;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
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
 * Panel to set the default sub accounts for each destination in use.
 */
public class OESubAccountDestinationPrefs extends JPanel {
    private static final String BORDER_TITLE_STRING = "Available Sub Accounts by Destination";

    private static final String USE_ALL_SUB_ACCOUNTS = "Use All Sub Accounts";
    private static final String USE_SELECTED_SUB_ACCOUNTS = "Use Selected Sub Accounts";

    private static final String DESTINATION_LABEL = "Destination";
    private static final String DEFAULT_SUB_ACCOUNT_LABEL = "Default Sub Account";

    private static final String SUB_ACCOUNTS_LABEL = "Sub Accounts";

    private static final String USE_EXCHANGE_DEFAULT_LABEL = "Use exchange default Sub Account";
    private static final String USE_DEST_DEFAULT_LABEL = "Use this destination default  Sub Account";

    /**
     * Shown in the Default Sub Account column when an entry does not override the exchange
     * default.
     */
    private static final String EXCHANGE_DEFAULT_CELL = "[ default ]";

    /**
     * Label for the button to apply the current destination's selections to all other destinations.
     */
    private static final String APPLY_TO_OTHER_DESTS = "Apply to Other Destinations";


    /**
     * Mapping of destination to SubAccountDestination
     */
    private HashMap<AlgoDestination, SubAccountDestination> destSubAccountsMap = new HashMap<AlgoDestination, SubAccountDestination>();

    /**
     * Created in initDestTable, which initComponents runs first, so every later method can use it
     * without a null check.
     */
    private DestSubAccountTableModel tableModel = null;

    private JTable table = null;

    /**
     * One CellConstraints is shared by every layout add; its xy and xyw calls reconfigure and
     * return this same object, so it is only used inline in add calls.
     */
    private CellConstraints cell = new CellConstraints();


    /**
     * String comparator for sorting the destinations available
     */
    private DestComparator sortComparator = new DestComparator();


    /**
     * Created by a field initializer, so it exists before the constructor body lays it out; its
     * own constructor reads the global sub account list.
     */
    private SubAccountSelectionPanel subAccountSelectionPanel = new SubAccountSelectionPanel();


    /**
     * the destination currently loaded into the selection panel and its model row;
     * the panel's values are saved back into it when the table selection changes
     */
    private SubAccountDestination lastLoadedSelection = null;
    /**
     * Model index rather than view index, because the row sorter can move the row in the view; -1
     * means nothing is loaded.
     */
    private int lastLoadedModelRow = -1;


    /**
     * Enabled or disabled by the table selection listener to follow whether a row is selected.
     */
    private JButton applyToOtherButton = new JButton(APPLY_TO_OTHER_DESTS);


    /**
     * Creates a new instance of OESubAccountDestinationPrefs
     */
    public OESubAccountDestinationPrefs() {
        // The table is built before the destination map is filled; map values stay null markers
        // until load replaces them.
        initComponents();
        initDestinations();
    }

    /**
     * set the font and update the table row height
     */
    public void setFont(Font font) {
        super.setFont(font);
        // setFont can run from the JPanel constructor while Swing installs look-and-feel defaults,
        // before the table field is assigned, hence the null check.
        if (table != null) {
            NSwingUtils



                    .initRowHeight(table, font);
        }
    }

    /**
     * initialize the destination list
     */
    private void initDestinations() {
        // With no destinations available the map stays empty, and only entries passed to load can
        // become rows.
        OEDestinations destinations = OEServerConnection.getDestinations();
        if (destinations != null) {
            List<OEFieldDestination> list = destinations.getDestinationList();
            for (OEFieldDestination dest : list) {
                String display = dest.getDisplayString();
                // One display string, matched ignoring case, is left out; each other destination
                // is added with a null value as a marker that loadList later replaces.
                if (!"JPMS-FLEX".equalsIgnoreCase(display)) {
                    AlgoDestination algoDest = new AlgoDestination(dest);
                    destSubAccountsMap.put(algoDest, null);
                }
            }
        }
    }

    /**
     * initialize the ui components
     */
    private void initComponents() {
        // The table must exist before it is wrapped in the scroll pane below.
        initDestTable();

        // Columns are 5px margins around one growing column; the rows give the table at least
        // 100px and the selection panel 200px, and both grow.
        JPanel mainPanel = new JPanel(new FormLayout("5px, fill:default:grow, 5px",
                "5px, fill:100px:grow, 10px, fill:200px:grow, 5px"));
        mainPanel.add(new JScrollPane(table), cell.xy(2, 2));
        mainPanel.add(subAccountSelectionPanel, cell.xy(2, 4));
        mainPanel.setBorder(ViewDefaults.getTitleBorder(BORDER_TITLE_STRING));

        // button panel
        JPanel buttonPanel = new JPanel(new FormLayout("10px:grow, default, 10px:grow", "10px, default, 3px"));
        buttonPanel.add(applyToOtherButton, cell.xy(2, 2));

        // main layout
        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);

        // Empty border of 10px top, left and right and 5px bottom around the whole preferences
        // panel.
        setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));

        applyToOtherButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                handleApplyToAction();
            }
        });
    }

    /**
     * initialize the table model for the destinations
     */
    private void initDestTable() {
        tableModel = new DestSubAccountTableModel();
        table = new JTable(tableModel);

        // Single selection, so the selection panel edits exactly one destination at a time.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        NSwingUtils

                .showGrid(table, false);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        // Lets the user sort by clicking a header; turning off sorts-on-updates keeps rows where
        // they are when fireTableRowsUpdated runs after a save, so the selected row does not jump
        // while it is being edited.
        table.setAutoCreateRowSorter(true);
        ((TableRowSorter) table.getRowSorter()).setSortsOnUpdates(false);

        // Eight rows at construction; load later changes this to six once the rows are known.
        NSwingUtils

                .setPreferredViewRows(table, 8);

        tableModel.initColumnWidths(table);

        // add the listener exactly once
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Only the final selection is handled, so a mouse drag does not save and load the
                // panel once for every intermediate row.
                if (e.getValueIsAdjusting()) // skip intermediate changes immediately after mouse
                {
                    return;
                }
                // The outgoing entry is saved before the new one is loaded; without this, the
                // default sub account choice for that destination would be lost, since it is
                // written only by saveTo.
                if (lastLoadedSelection != null) {
                    subAccountSelectionPanel.saveTo(lastLoadedSelection);
                    if (lastLoadedModelRow >= 0) {
                        // The remembered row can lie beyond the end after setObjectList installs a
                        // shorter list, so the repaint is limited to existing rows.
                        if (lastLoadedModelRow < tableModel.getRowCount()) // sanity
                        {
                            tableModel.fireTableRowsUpdated(lastLoadedModelRow, lastLoadedModelRow);
                        }
                    }
                }

                int row = table.getSelectedRow();
                if (row >= 0) {
                    // getSelectedRow returns a view index; with sorting active, view row 0 may be
                    // model row 3, so it is converted before indexing the model.
                    row = table.convertRowIndexToModel(row);
                    lastLoadedSelection = tableModel.getObjectAt(row);
                    lastLoadedModelRow = row;

                    applyToOtherButton.setEnabled(true);
                } else {
                    lastLoadedSelection = null;
                    lastLoadedModelRow = -1;

                    applyToOtherButton.setEnabled(false);
                }
                // With no selection this passes null, which leaves the panel reset to a blank
                // use-all state.
                subAccountSelectionPanel.loadFrom(lastLoadedSelection);
            }
        });

    }//end initDestTable

    /**
     * Copies the current destination's settings to others through a dialog, after first committing
     * any pending panel edits.
     */
    private void handleApplyToAction() {
        SubAccountDestination current = lastLoadedSelection;
        // The enabled check matches the listener, which enables the button only while a row is
        // selected.
        if ((current != null) && applyToOtherButton.isEnabled()) {
            // force the current selection to be saved
            save();

            List<SubAccountDestination> allDests = new ArrayList<SubAccountDestination>();
            // Every table entry, including the current one, is passed to the dialog along with the
            // window that owns the button.
            tableModel.getObjectList(allDests);

            OESubAccountDestinationApplyTo.invokeApplyToDialog(SwingUtilities.getWindowAncestor(applyToOtherButton),
                    current, allDests);

            // just in case, do it because it is cheap
            table.repaint();
        }
    }


    /**
     * called when the global sub account list changes, update our select sub accounts in each destination
     */
    public void subAccountsChanged(List<SubAccount> list) {
        // regardless of ui, update existing sub accounts
        List<SubAccountDestination> destList = savePrivate();
        // remove any select subaccounts from each dest that no longer exist
        for (SubAccountDestination dest : destList) {
            List<SubAccount> current = dest.getSelectedSubAccounts();
            List<SubAccount> allowed = list;
            if (current != null) {
                // Only a non-empty selection is filtered; the result follows the order of the new
                // global list. Example: global [A, B, C] and selected [C, X] gives [C].
                if (current.size() > 0) {
                    List<SubAccount> newList = new ArrayList<SubAccount>(list);
                    newList.retainAll(current);
                    dest.setSelectedSubAccounts(newList);
                    // With no selection the whole global list counts as allowed when the default
                    // is checked below.
                    allowed = newList;
                }
            }
            // also verify the default
            SubAccount defaultSubAccount = dest.getDefaultSubAccount();
            if (defaultSubAccount != null) {
                // A default outside the allowed set is cleared together with the override flag, so
                // the row shows the exchange default. Example: selected [A, X] pruned to [A] with
                // default X clears it.
                if (!allowed.contains(defaultSubAccount)) {
                    dest.setDefaultSubAccount(null);
                    dest.setOverrideExchangeDefaultSubAccount(false);
                }
            }
        }

        // update values in the subAccountSelectionPanel
        subAccountSelectionPanel.subAccountsChanged(list);

        // regardless of ui, update table ui if it needs it
        table.repaint();
    }

    /**
     * load sub accounts information for each destination
     */
    public void load(List<SubAccountDestination> list) {
        // loadList fills the model; selecting view row 0 then fires the listener, which loads the
        // first row in the current sort order into the panel.
        loadList(list);
        if (table.getRowCount() > 0) {
            table.setRowSelectionInterval(0, 0);
        }
        // set the table preferred table height and column widths
        NSwingUtils



                .initPreferredRowHeight(table);
        NSwingUtils

                .setPreferredViewRows(table, 6);
        tableModel.initColumnWidths(table);
    }

    /**
     * Load the provided save list. If <i>this</i> does not contain a destination found in <code>list</code>
     * the destination is ignored. If <i>this</i> does contain a destination not found in <code>list</code>
     * it is added using defaults.
     */
    private void loadList(List<SubAccountDestination> list) {
        // mark all Dest to the default: null
        for (AlgoDestination dest : destSubAccountsMap.keySet()) {
            // Replacing the value of an existing key is not a structural change, so this does not
            // disturb the keySet iteration.
            destSubAccountsMap.put(dest, null);
        }

        if (list != null) {
            // for each dest in the param, set it into our hash
            for (SubAccountDestination subAccountDest : list) {
                AlgoDestination dest = subAccountDest.getDestination();
                if (dest != null) {
                    // A clone is stored, so panel edits change the map's copy and not the object
                    // passed in; an entry whose destination is null is skipped.
                    destSubAccountsMap.put(dest, (SubAccountDestination) subAccountDest.clone());
                }
            }
        }

        // for all default marked Dest, set real defaults. ie, changes the marker from null to a real entry
        for (AlgoDestination dest : destSubAccountsMap.keySet()) {
            SubAccountDestination subAccountDest = destSubAccountsMap.get(dest);
            // Destinations still holding the null marker get a use-all entry with no default
            // override.
            if (subAccountDest == null) {
                subAccountDest = new SubAccountDestination();
                subAccountDest.setDestination(dest);
                subAccountDest.setUseAllSubAccounts();
                subAccountDest.setOverrideExchangeDefaultSubAccount(false);
                destSubAccountsMap.put(dest, subAccountDest);
            }
        }

        ArrayList<SubAccountDestination> sortedList = new ArrayList<SubAccountDestination>(destSubAccountsMap.values());
        // Rows are ordered by destination display string using DestComparator.
        Collections.sort(sortedList, sortComparator);
        // Clearing before the rows are replaced lets the listener write the panel into the
        // outgoing entry and reset lastLoadedSelection; the second clear drops any selection left
        // after the model change.
        table.clearSelection();
        tableModel.setObjectList(sortedList);
        table.clearSelection();
    }

    public List<SubAccountDestination> save() {
        return savePrivate();
    }

    private List<SubAccountDestination> savePrivate() {
        // Ends any active cell edit before the rows are read.
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }

        // the lastLoadedSelection needs to get forced
        if (lastLoadedSelection != null) {
            subAccountSelectionPanel.saveTo(lastLoadedSelection);
            if (lastLoadedModelRow >= 0) {
                if (lastLoadedModelRow < tableModel.getRowCount()) // sanity
                {
                    tableModel.fireTableRowsUpdated(lastLoadedModelRow, lastLoadedModelRow);
                }
            }
        }

        List<SubAccountDestination> list = new ArrayList<SubAccountDestination>();
        tableModel.getObjectList(list);
        // Walking backward lets remove(x) run without shifting indexes that have not been visited.
        // Entries that use all sub accounts without an override are dropped and their map value is
        // reset to the null marker. Example: five rows, two using selected sub accounts and one
        // with an override, return three entries.
        for (int x = list.size() - 1; x >= 0; x--)  // don't need to send down anything defaulted
        {
            SubAccountDestination subAccountDest = list.get(x);
            if (subAccountDest.isUseAllSubAccounts()) {
                if (!subAccountDest.isOverrideExchangeDefaultSubAccount()) {
                    list.remove(x);
                    // and set default to the map
                    destSubAccountsMap.put(subAccountDest.getDestination(), null);
                }
            }
        }
        return list;
    }//end save

    /**
     * fire an update for the current selection in the list.
     */
    private void repaintCurrentTableRow() {
        // Converts the view row to the model row before firing, because the model event needs a
        // model index.
        int row = table.getSelectedRow();
        if (row >= 0) {
            row = table.convertRowIndexToModel(row);
            tableModel.fireTableRowsUpdated(row, row);
        }
    }

    /**
     * Compare destinations using the display string
     */
    private class DestComparator implements Comparator<SubAccountDestination> {
        StringComparator stringComparator = new StringComparator();

        public int compare(SubAccountDestination o1, SubAccountDestination o2) {
            // A null entry sorts before any non-null entry, and two nulls compare as equal.
            if (o1 == null) {
                return (o2 == null ? 0 : -1);
            }
            if (o2 == null) {
                return 1;
            }

            // Non-null entries are ordered by their destination display strings through
            // StringComparator.
            String s1 = SubAccountDestination.getDestinationDisplayString(o1);
            String s2 = SubAccountDestination.getDestinationDisplayString(o2);
            return stringComparator.compare(s1, s2);
        }//end compare
    }//end class DestComparator

    /**
     * Table model for Selected on-the-destination sub accounts
     */
    private class DestSubAccountTableModel extends ArrayListTableModel<SubAccountDestination> {
        /**
         * The three headers match, by position, the property keys that getPropertyValue switches
         * on; turning off default editing makes the table read-only.
         */
        public DestSubAccountTableModel() {
            ArrayList<String> headers = new ArrayList<String>(3);
            headers.add(DESTINATION_LABEL);
            headers.add(SUB_ACCOUNTS_LABEL);
            headers.add(DEFAULT_SUB_ACCOUNT_LABEL);

            ArrayList<String> propertyList = new ArrayList<String>(3);
            propertyList.add("dest");
            propertyList.add("subAccts");
            propertyList.add("default");

            setColumns(headers, propertyList);
            setDefaultEditable(false);
        }//end constructor

        /**
         * Column indexes follow the header order built in the constructor, with the Sub Accounts
         * column given the largest values.
         */
        public void initColumnWidths(JTable table) {
            NSwingUtils

                    .setColumnPreferredWidth(table, 0, 120, 150);

            NSwingUtils

                    .setColumnPreferredWidth(table, 1, 350, 500);

            NSwingUtils


                    .setColumnPreferredWidth(table, 2, 120, 150);
        }

        /**
         * Maps each property key to a cell value: the display string for dest, the SubAccount
         * object or the exchange-default marker for default, and a display string for subAccts. A
         * null result becomes an empty string, so an override with no default shows a blank cell.
         */
        protected Object getPropertyValue(SubAccountDestination subAccountDest, String property) {
            Object value = null;
            if (subAccountDest != null) {
                if (property.equals("dest")) {
                    value = subAccountDest.getDestinationDisplayString();
                } else if (property.equals("default")) {
                    if (subAccountDest.isOverrideExchangeDefaultSubAccount()) {
                        value = subAccountDest.getDefaultSubAccount();
                    } else {
                        value = EXCHANGE_DEFAULT_CELL;
                    }
                } else if (property.equals("subAccts")) {
                    value = subAccountDest.getSubAccountsDisplayString();
                }
            }
            if (value == null) {
                value = "";
            }
            return value;
        }

        /**
         * Left empty because the model is read-only; edits go through the selection panel instead.
         */
        protected void setPropertyValue(SubAccountDestination obj, String property, Object value) {
            // not editable
        }
    }//end class DestSubAccountTableModel


    /**
     * Panel with the set of controls for select a destination's selected sub accounts and its default sub account
     */
    private class SubAccountSelectionPanel extends JPanel {
        /**
         * The global list of sub accounts. The local select and destination subaccount lists should be a subset of these.
         * This list is sorted by sub account name.
         */
        private List<SubAccount> completeSubAccountList = new ArrayList<SubAccount>();

        /**
         * Holds the full global list; entries moved to the selected side are passed to
         * setDisabledList instead of being removed.
         */
        private DisableListModel<SubAccount> availableModel;
        private DisableSelectList availableList;

        /**
         * Built from the full global array and then emptied at construction, so it starts with no
         * selected sub accounts.
         */
        private DisableListModel<SubAccount> selectedModel;
        private DisableSelectList selectedList;

        private JRadioButton useAllRadio = new JRadioButton(USE_ALL_SUB_ACCOUNTS);
        private JRadioButton useSelectedRadio = new JRadioButton(USE_SELECTED_SUB_ACCOUNTS);

        private NLabel destinationNameField = new NLabel();

        private StringComparator sorter = new StringComparator();

        private JLabel defaultSubAccountLabel = new JLabel(DEFAULT_SUB_ACCOUNT_LABEL);
        private JRadioButton exchangeRadio = new JRadioButton(USE_EXCHANGE_DEFAULT_LABEL);
        private JRadioButton overrideRadio = new JRadioButton(USE_DEST_DEFAULT_LABEL);
        private JComboBox defaultSubAccountCombo = new JComboBox();


        /**
         * The entry shown in the panel; the move actions write the mode and selection into it
         * directly.
         */
        private SubAccountDestination currentSubAccountDest = null;


        public SubAccountSelectionPanel() {
            initData();
            initComponents();
            // Called only after the components exist, because it enables and disables the lists
            // and rebuilds the combo.
            setUseAll(true);
        }//end constructor

        private void initData() {
            // Sorts the list object returned by getSubAccountList in place, and keeps that object
            // as the complete list.
            completeSubAccountList = OESubAccountsData.getSubAccountList();
            Collections.sort(completeSubAccountList, sorter);
        }

        private void initComponents() {
            destinationNameField.setFontStyle(Font.BOLD, 2);
            destinationNameField.setForeground(LAFSettings.getReadOnlyLabelColor());

            JPanel selectPanel = initSubAccountSelectionPanel();
            JPanel defaultPanel = initDefaultSubAccountPanel();

            // Rows hold the destination name, the selection controls and the default controls,
            // with spacing rows between them.
            JPanel panel = new JPanel(new FormLayout("10px, fill:default:grow, 10px",
                    "5px, default, 5dlu, fill:default:grow, 10dlu, default, 5px"));
            panel.add(destinationNameField, cell.xy(2, 2, CellConstraints.CENTER, CellConstraints.CENTER));
            panel.add(selectPanel, cell.xy(2, 4));
            panel.add(defaultPanel, cell.xy(2, 6));
            panel.setBorder(ViewDefaults.getTitleBorder(null));


            setLayout(new BorderLayout());
            add(panel, BorderLayout.CENTER);
        }


        private JPanel initSubAccountSelectionPanel() {
            ButtonGroup buttonGroup = new ButtonGroup();
            buttonGroup.add(useAllRadio);
            buttonGroup.add(useSelectedRadio);

            initRadioButton(useAllRadio);
            initRadioButton(useSelectedRadio);

            useAllRadio.setSelected(true);

            useAllRadio.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setUseAll(true);
                }//end actionPerformed
            });

            useSelectedRadio.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setUseAll(false);
                }//end actionPerformed
            });
            // The model starts from an array snapshot of the sorted global list.
            availableModel = new DisableListModel<SubAccount>(
                    completeSubAccountList.toArray(new SubAccount[completeSubAccountList.size()]));
            availableList = new DisableSelectList(availableModel);
            availableList.setVisibleRowCount(8);
            availableList.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    // A double click moves the highlighted sub accounts to the selected side, the
                    // same as the right arrow button.
                    if ((e.getClickCount() == 2)) {
                        doMoveRight();
                    }
                }//end mouseClicked
            });

            selectedModel = new DisableListModel<SubAccount>(
                    completeSubAccountList.toArray(new SubAccount[completeSubAccountList.size()]));
            selectedList = new DisableSelectList(selectedModel);
            selectedList.setVisibleRowCount(8);

            selectedModel.replaceAll(new ArrayList<SubAccount>());

            selectedList.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    if ((e.getClickCount() == 2)) {
                        doMoveLeft();
                    }
                }//end mouseClicked
            });//end anon class MouseListener

            JButton moveRight = new JButton(ViewDefaults.getMoveRightImageIcon());
            JButton moveLeft = new JButton(ViewDefaults.getMoveLeftImageIcon());

            moveRight.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The move runs in a later event-queue task, not inside the button's action
                    // event.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            doMoveRight();
                        }
                    });
                }//end actionPerformed
            });

            moveLeft.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            doMoveLeft();
                        }
                    });
                }//end actionPerformed
            });

            // move right and left button layout in its on panel
            JPanel rightLeftPanel =
                    new JPanel(new FormLayout("5px, fill:[50px,default], 5px", "5px:grow, fill:[24px,default], 10px, fill:[24px,default], 5px:grow"));
            rightLeftPanel.add(moveRight, cell.xy(2, 2));
            rightLeftPanel.add(moveLeft, cell.xy(2, 4));

            // Columns 1 and 5 are grouped, so both lists keep equal widths within the 100 to 200px
            // bounds; each radio button sits above its own list.
            FormLayout layout = new FormLayout(
                    "fill:[100px, default, 200px]:grow, 5px, default, 5px, fill:[100px, default, 200px]:grow", "default, 5px, fill:default:grow");
            layout.addGroupedColumn(1);
            layout.addGroupedColumn(5);
            JPanel panel = new JPanel(layout);

            JScrollPane completeScrollPane = new JScrollPane(availableList);
            JScrollPane selectedScrollPane = new JScrollPane(selectedList);

            panel.add(useAllRadio, cell.xy(1, 1, CellConstraints.CENTER, CellConstraints.CENTER));
            panel.add(useSelectedRadio, cell.xy(5, 1, CellConstraints.CENTER, CellConstraints.CENTER));
            panel.add(completeScrollPane, cell.xy(1, 3));
            panel.add(rightLeftPanel, cell.xy(3, 3));
            panel.add(selectedScrollPane, cell.xy(5, 3));

            return panel;
        }//end initSubAccountSelectionPanel


        private JPanel initDefaultSubAccountPanel() {
            ButtonGroup group = new ButtonGroup();
            group.add(exchangeRadio);
            group.add(overrideRadio);
            // The exchange default starts selected, so the combo begins disabled once updateState
            // runs.
            exchangeRadio.setSelected(true);

            initRadioButton(exchangeRadio);
            initRadioButton(overrideRadio);

            JPanel panel = new JPanel(
                            new FormLayout("5px, default, 10px, left:default, 3px, left:default:grow",
                                    "default, 10px, default, 5px, default, 5px, default"));
            // default sub account label
            panel.add(defaultSubAccountLabel, cell.xyw(2, 1, 5));
            // radios and combo
            panel.add(exchangeRadio, cell.xyw(4, 3, 3, "L,C"));

            panel.add(overrideRadio, cell.xy(4, 5));
            panel.add(defaultSubAccountCombo, cell.xy(6, 5));

            // The radios only change whether the combo is enabled; nothing is written to the entry
            // until saveTo runs.
            ActionListener listener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    updateState();
                }
            };

            exchangeRadio.addActionListener(listener);
            overrideRadio.addActionListener(listener);

            return panel;
        }//end initDefaultSubAccountPanel


        private void updateState() {
            defaultSubAccountCombo.setEnabled(overrideRadio.isSelected());
        }

        /**
         * Rebuilds the combo from list and keeps the previous choice only if it is still in the
         * list. DefaultComboBoxModel selects its first element when given a non-empty vector, so
         * the index is cleared first. Example: previous B, new list [A, C] leaves nothing
         * selected; a null list gives an empty combo.
         */
        public void initDefaultSubAccountCombo(List<SubAccount> list) {
            SubAccount selected = (SubAccount) defaultSubAccountCombo.getSelectedItem();

            if (list != null) {
                defaultSubAccountCombo.setModel(new DefaultComboBoxModel(new Vector<SubAccount>(list)));
            } else {
                defaultSubAccountCombo.setModel(new DefaultComboBoxModel());
            }
            defaultSubAccountCombo.setSelectedIndex(-1);

            if (selected != null && list != null) {
                if (list.contains(selected)) {
                    defaultSubAccountCombo.setSelectedItem(selected);
                }
            }
        }//end initDefaultSubAccountCombo

        private void updateDefaultSubAccounts() {
            // isUseAll is also true when the selected radio is on but the list is empty, so the
            // combo then offers every sub account.
            if (isUseAll()) {
                initDefaultSubAccountCombo(completeSubAccountList);
            } else {
                initDefaultSubAccountCombo(getSelectedSubAccounts());
            }
        }//end updateDefaultSubAccounts

        private void initRadioButton(JRadioButton radio) {
            NSwingUtils

                    .setMargin(radio, new Insets(0, 0, 0, 0));
        }

        /**
         * called when the global sub accounts have changed, update our list values.
         */
        public void subAccountsChanged(List<SubAccount> allSubAccounts) {
            // Read before resetDefaults forces use-all mode.
            boolean useSelected = isUseSelected();

            // get the selected while we have them
            List<SubAccount> prevSelectedSubs = new ArrayList<SubAccount>(getSelectedSubAccounts());

            // recreate this list with only the subs from allSubAccounts that were already selected
            List<SubAccount> newSelectedSubs = new ArrayList<SubAccount>(allSubAccounts);
            // The result keeps the order of allSubAccounts and drops any sub account that no
            // longer exists.
            newSelectedSubs.retainAll(prevSelectedSubs);

            // Reset the components
            completeSubAccountList.clear();
            // The list is updated in place, so updateDefaultSubAccounts and later moves see the
            // new contents.
            completeSubAccountList.addAll(allSubAccounts);
            Collections.sort(completeSubAccountList, sorter);

            // model/ui update
            availableModel.replaceAll(completeSubAccountList);

            // The order is reset, then restore: name, mode, selection, combo choices, then the
            // default override.
            resetDefaults();

            // restore previous state
            setDestinationName(currentSubAccountDest);

            // setSelectedSubAccounts sets the mode again from whether its list is empty, so the
            // final mode follows newSelectedSubs. Example: selected [X] with X removed from the
            // global list ends in use-all.
            setUseSelected(useSelected);
            setSelectedSubAccounts(newSelectedSubs);
            updateDefaultSubAccounts();

            // The override is read back from the entry, whose default the outer subAccountsChanged
            // has already checked against the new list.
            if (currentSubAccountDest != null && currentSubAccountDest.isOverrideExchangeDefaultSubAccount()) {
                overrideRadio.setSelected(true);
                defaultSubAccountCombo.setSelectedItem(currentSubAccountDest.getDefaultSubAccount());
            }
            updateState();
        }//end subAccountsChanged

        /**
         * Resets ui components in the panel. Does not reset the current sub account destination.
         */
        private void resetDefaults() {
            // A single space rather than empty text keeps the label's height.
            destinationNameField.setText(" ");

            setUseAll(true);

            availableModel.clearDisabledList();
            selectedModel.clearDataList();

            exchangeRadio.setSelected(true);
            updateDefaultSubAccounts();
        }

        public void loadFrom(SubAccountDestination subAccountDest) {
            // Resets first, so loading null, or an entry without a selection or override, leaves
            // the use-all, exchange-default state.
            resetDefaults();
            currentSubAccountDest = subAccountDest;
            if (subAccountDest != null) {
                setDestinationName(subAccountDest);
                if (subAccountDest.isUseSelectedSubAccounts()) {
                    setUseAll(false);
                    // setSelectedSubAccounts sorts the list it receives in place, which here is
                    // the entry's own list.
                    setSelectedSubAccounts(subAccountDest.getSelectedSubAccounts());
                }
                if (subAccountDest.isOverrideExchangeDefaultSubAccount()) {
                    exchangeRadio.setSelected(false);
                    overrideRadio.setSelected(true);
                    // A non-editable JComboBox ignores an item that is not in its model, so a
                    // default outside the current choices leaves the combo empty.
                    defaultSubAccountCombo.setSelectedItem(subAccountDest.getDefaultSubAccount());
                } else {
                    exchangeRadio.setSelected(true);
                    overrideRadio.setSelected(false);
                    defaultSubAccountCombo.setSelectedItem(null);
                }
            }
            updateState();
        }


        /**
         * Shows the entry's destination name, or a blank when there is none. The parent is
         * revalidated because the bold text's width changes; this runs only after the constructor
         * has added the label to its panel.
         */
        private void setDestinationName(SubAccountDestination subAccountDest) {
            String display = " ";
            if (subAccountDest != null) {
                display = SubAccountDestination.getDestinationDisplayString(subAccountDest);
            }
            destinationNameField.setText(display);
            destinationNameField.invalidate();
            destinationNameField.getParent().revalidate();
        }

        /**
         * Resets the entry to use-all with no override, then applies the controls. A selected mode
         * with an empty list is stored as use-all, and an override with no combo choice is stored
         * as the exchange default.
         */
        public void saveTo(SubAccountDestination subAccountDest) {
            if (subAccountDest != null) {
                subAccountDest.setUseAllSubAccounts();
                subAccountDest.setSelectedSubAccounts(null);

                subAccountDest.setOverrideExchangeDefaultSubAccount(false);
                subAccountDest.setDefaultSubAccount(null);

                if (isUseSelected()) {
                    subAccountDest.setUseSelectedSubAccounts();
                    subAccountDest.setSelectedSubAccounts(getSelectedSubAccounts());
                }

                SubAccount selectedDefault = (SubAccount) defaultSubAccountCombo.getSelectedItem();
                if (overrideRadio.isSelected() && (selectedDefault != null)) {
                    subAccountDest.setOverrideExchangeDefaultSubAccount(true);
                    subAccountDest.setDefaultSubAccount(selectedDefault);
                } else {
                    subAccountDest.setOverrideExchangeDefaultSubAccount(false);
                    subAccountDest.setDefaultSubAccount(null);
                }
            } // end only if subAccountDest is not null
        }//end saveTo

        /**
         * Merges the highlighted available items with those already selected, sorts them, marks
         * them disabled on the available side and shows them on the selected side.
         */
        private void doMoveRight() {
            int[] selectedIndices = availableList.getSelectedIndices();

            List<SubAccount> selectList = availableModel.getSelectionList(selectedIndices);
            List<SubAccount> prevList = selectedModel.getDataList();

            List<SubAccount> destList = new ArrayList<SubAccount>(selectList.size() + prevList.size());
            destList.addAll(selectList);
            destList.addAll(prevList);

            Collections.sort(destList, sorter);
            availableModel.setDisabledList(destList);
            selectedModel.replaceAll(destList);

            // update the destination object to preserve selections when loading from a new sub dest selection
            updateCurrentSubAccountDest();

            updateDefaultSubAccounts();

        }//end doMoveRight

        /**
         * Removes the highlighted selected items and enables them again on the available side; if
         * the list becomes empty, isUseSelected turns false and the entry is stored as use-all.
         */
        private void doMoveLeft() {
            int[] selectedIndices = this.selectedList.getSelectedIndices();

            List<SubAccount> selectedList = selectedModel.getSelectionList(selectedIndices);
            availableModel.removeDisabledList(selectedList);

            selectedModel.removeAll(selectedList);

            // update the destination object to preserve selections when loading from a new sub dest selection
            updateCurrentSubAccountDest();

            updateDefaultSubAccounts();
        }//end doMoveLeft

        /**
         * Update our currentSubAccountDest object. Update the table if necessary.
         */
        private void updateCurrentSubAccountDest() {
            if (currentSubAccountDest != null) {
                if (isUseSelected()) {
                    currentSubAccountDest.setUseSelectedSubAccounts();
                    currentSubAccountDest.setSelectedSubAccounts(getSelectedSubAccounts());
                } else {
                    currentSubAccountDest.setUseAllSubAccounts();
                    currentSubAccountDest.setSelectedSubAccounts(null);
                }
                // Refreshes the selected table row so its Sub Accounts text reflects the change.
                repaintCurrentTableRow();
            }
        }

        private void setUseAll(boolean useAll) {
            useAllRadio.setSelected(useAll);
            useSelectedRadio.setSelected(!useAll);

            // The lists can be used only in selected mode; the combo choices are then rebuilt for
            // the new mode.
            availableList.setEnabled(!useAll);
            selectedList.setEnabled(!useAll);

            updateDefaultSubAccounts();
        }

        private void setUseSelected(boolean useSelected) {
            setUseAll(!useSelected);
        }

        /**
         * equal in inverse to isUseSelected
         */
        public boolean isUseAll() {
            return !isUseSelected();
        }

        /**
         * @return true if the "useSelectedRadio" is pressed AND there is something in the selected list.
         *         If nothing selected, then we should assume the user wants every sub account for the destination,
         *         so essentially USE ALL is selected
         */
        public boolean isUseSelected() {
            // Example: selected radio on with [A] gives true; selected radio on with an empty list
            // gives false, which counts as use-all.
            return (useSelectedRadio.isSelected() && (getSelectedCount() > 0));
        }

        private int getSelectedCount() {
            List<SubAccount> list = getSelectedSubAccounts();
            if (list != null) {
                return list.size();
            }
            return 0;
        }


        /**
         * Clears both sides and switches to use-all first, so a null or empty list ends in use-all
         * mode; a non-empty list is sorted in place, shown, and switches to selected mode.
         */
        public void setSelectedSubAccounts(List<SubAccount> list) {
            // handle clear up front
            availableModel.clearDisabledList();
            selectedModel.clearDataList();
            setUseAll(true);

            if (list != null && list.size() > 0) {
                Collections.sort(list, sorter);
                availableModel.setDisabledList(list);
                selectedModel.replaceAll(list);

                setUseAll(false);
            }
            updateDefaultSubAccounts();
        }

        /**
         * @return the sub accounts in the select list
         */
        public List<SubAccount> getSelectedSubAccounts() {
            return selectedModel.getDataList();
        }
    }//end class SubAccountSelectionPanel


}
