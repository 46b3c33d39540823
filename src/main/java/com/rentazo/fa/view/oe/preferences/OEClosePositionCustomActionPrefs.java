/*
 * Shows the close-position custom actions in a read-only table and lets the user add, edit, remove
 * and reorder them. loadValues fills the table from settings data and saveValues writes it back
 * through OEClosePositionCustomActionUtil. Add and Edit open a document-modal dialog that edits
 * either a new action or a copy, validates every field, and only then writes into that object.
 * Each change rebuilds a list from the table, alters it, and pushes it through loadTableFromList,
 * which renumbers sort indexes, sorts and reloads the model. Moving single rows or whole
 * same-group blocks is offered only while custom ordering is ticked, and ExpiresTIFManager refills
 * the expires choices whenever the chosen destination changes.
 */
package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.ClosePositionCustomAction;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.ArrayListTableModel;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.oe.OETermComboBox;
import com.rentazo.fa.view.oe.OEView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Settings panel above "Close Position Custom Actions". Creates, edits and displays existing actions. This panel also implements ordering functionality.
 */
@SuppressWarnings("synthetic-access")
public class OEClosePositionCustomActionPrefs extends JPanel implements ActionListener
{

    private static final String PREFS_BORDER_TITLE = "Close Position Custom Actions";
    private static final String DIALOG_TITLE = "Close Position Custom Action";

    private static final String ADD_STRING = "Add";
    private static final String EDIT_STRING = "Edit";
    private static final String REMOVE_STRING = "Remove";
    /**
     * Shown in the destination column and as the first destination choice. saveTo treats index 0
     * of the destination combo as this choice and stores a null destination with the
     * exchange-default flag set.
     */
    private static final String USE_EXCHANGE_DEFAULT = "(use exchange default)";
    private static final String REQUIRED = "required";

    private static final String CUSTOM_ORDERING = "Enable Custom Ordering";

    /**
     * Column headers. The CustomActionTableModel constructor lists them in a different order, sort
     * index first, and pairs each one with a PROP_ key.
     */
    private static final String HEADER_DISPLAY_NAME = "Action Display Name";
    private static final String HEADER_GROUP_NAME = "Group Name";
    private static final String HEADER_DESTINATION = "Custom Destination";
    private static final String HEADER_ORDER_TYPE = "Order Type";
    private static final String HEADER_REF_PRICE = "Reference Price";
    private static final String HEADER_PERCENT = "Position %";
    private static final String HEADER_EXPIRES_TIF = "Expires";
    private static final String HEADER_SORT_INDEX = "Sort";

    /**
     * Property keys that pair with the headers. getPropertyValue matches on them to pick the value
     * for each column, and a key with no matching branch yields an empty string.
     */
    private static final String PROP_DISPLAY_NAME = "name";
    private static final String PROP_GROUP_NAME = "groupname";
    private static final String PROP_DESTINATION = "dest";
    private static final String PROP_ORDER_TYPE = "ordertype";
    private static final String PROP_REF_PRICE = "refprice";
    private static final String PROP_PERCENT = "percent";
    private static final String PROP_EXPIRES_TIF = "expires";
    private static final String PROP_SORT_INDEX = "sortindex";

    /**
     * The same two icons serve both the single-action and the group move buttons; the group
     * buttons add the text "Group" to tell them apart.
     */
    private final Icon moveUpIcon = ViewDefaults.getMoveUpImageIcon();
    private final Icon moveDownIcon = ViewDefaults.getMoveDownImageIcon();

    private CustomActionTableModel tableModel = null;  // extension of ArrayListTableModel
    /**
     * Single-selection table over tableModel. The move and edit code uses the selected row to
     * index both the table and the lists built from it.
     */
    private JTable table = null;

    private JPanel buttonPanel;
    private JButton addButton = new JButton(ADD_STRING);
    private JButton editButton = new JButton(EDIT_STRING);
    private JButton removeButton = new JButton(REMOVE_STRING);

    /**
     * Created in initComponents with icons and starting disabled. updateButtonStates enables them
     * only when custom ordering is on and the move stays in bounds.
     */
    private JButton moveActionUpButton;
    private JButton moveActionDnButton;

    private JButton moveGroupUpButton;
    private JButton moveGroupDnButton;
    private JCheckBox customSortCheckBox = new JCheckBox(CUSTOM_ORDERING);

    /**
     * Cleared by the first load that brings at least one row, so the dialog font is reapplied once
     * rows exist.
     */
    private boolean isFirstLoad = true;

    /**
     * initComponents must run first, since updateButtonStates reads the table and buttons it
     * creates. The final call leaves Edit, Remove and the move buttons disabled because nothing is
     * selected yet.
     */
    public OEClosePositionCustomActionPrefs()
    {
        initComponents();
        // Set the font here to support look and feel. This is necessary in addition
        // to content added to the settings oe panel.
        View.changeFontStatic(this, LAFSettings.getDialogFont());
        updateButtonStates();
    }

    @Override
    public void setFont(Font font)
    {
        super.setFont(font);
        // Row height, preferred visible rows (8) and column widths (between 40 and 200) are sized
        // only when the table holds rows. An empty table keeps its defaults until a later font
        // change; see isFirstLoad.
        if ((table != null) && (tableModel.getObjectCount() > 0))
        {
            NSwingUtils.initRowHeight(table, font, 4);
            NSwingUtils.setPreferredViewRows(table, 8);
            NSwingUtils.initColumnWidths(table, 40, 200, true);    // TODO:  put min/max width in constants
        }
    }

    /**
     * Builds the table, the button row and the listeners. The panel itself handles every button
     * and the checkbox through actionPerformed.
     */
    private void initComponents()
    {
        tableModel = new CustomActionTableModel();
        table = new JTable(tableModel);
        // Single selection matters here: edit, the move actions and the button-state logic read
        // only getSelectedRow.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        NSwingUtils.showGrid(table, false);

        table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);

        moveActionUpButton = new JButton(moveUpIcon);
        moveActionUpButton.setHorizontalAlignment(SwingConstants.LEFT);
        moveActionUpButton.setEnabled(false);
        moveActionUpButton.setFocusable(false);

        moveActionDnButton = new JButton(moveDownIcon);
        moveActionDnButton.setHorizontalAlignment(SwingConstants.LEFT);
        moveActionDnButton.setEnabled(false);
        moveActionDnButton.setFocusable(false);

        moveGroupUpButton = new JButton("Group", moveUpIcon);
        moveGroupUpButton.setHorizontalAlignment(SwingConstants.LEFT);
        moveGroupUpButton.setEnabled(false);
        moveGroupUpButton.setFocusable(false);

        moveGroupDnButton = new JButton("Group", moveDownIcon);
        moveGroupDnButton.setHorizontalAlignment(SwingConstants.LEFT);
        moveGroupDnButton.setEnabled(false);
        moveGroupDnButton.setFocusable(false);

        CellConstraints cell = new CellConstraints();
        // Even-numbered columns hold the controls in this order: Add, Edit, Remove, the checkbox,
        // two action arrows, two group arrows. Odd columns are fixed gaps, with a wider 15dlu gap
        // before the checkbox and a last column that grows to absorb spare width.
        buttonPanel = new JPanel(new FormLayout(
                "5px, default, 3dlu, default, 3dlu, default, 15dlu, default, 5dlu, default, 3dlu, default, 5dlu, default, 3dlu, default, 5px:grow", "5px, fill:default, 5px"));
        buttonPanel.add(addButton, cell.xy(2, 2));
        buttonPanel.add(editButton, cell.xy(4, 2));
        buttonPanel.add(removeButton, cell.xy(6, 2));

        buttonPanel.add(customSortCheckBox, cell.xy(8, 2));

        buttonPanel.add(moveActionUpButton, cell.xy(10, 2));
        buttonPanel.add(moveActionDnButton, cell.xy(12, 2));

        buttonPanel.add(moveGroupUpButton, cell.xy(14, 2));
        buttonPanel.add(moveGroupDnButton, cell.xy(16, 2));

        // Three columns and three rows. The scroll pane takes the growing middle cell and the
        // button row sits underneath at its default height.
        JPanel mainPanel = new JPanel(new FormLayout("5px, fill:default:grow, 5px", "5px, fill:default:grow, default"));
        mainPanel.add(new JScrollPane(table), cell.xy(2, 2));
        mainPanel.add(buttonPanel, cell.xy(2, 3));

        setLayout(new BorderLayout());
        add(mainPanel);

        setBorder(ViewDefaults.getTitleBorder(PREFS_BORDER_TITLE));

        addButton.addActionListener(this);
        editButton.addActionListener(this);
        removeButton.addActionListener(this);

        moveActionUpButton.addActionListener(this);
        moveActionDnButton.addActionListener(this);

        moveGroupUpButton.addActionListener(this);
        moveGroupDnButton.addActionListener(this);
        customSortCheckBox.addActionListener(this);

        // Button states follow the selection. Events still adjusting during a drag are skipped, so
        // the update runs once when the selection settles.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {

            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                if (e.getValueIsAdjusting())
                {
                    return;
                }
                updateButtonStates();
            }
        });

    }

    /**
     * Reads the stored actions and ticks Enable Custom Ordering when any action carries a sort
     * index other than -1. It then loads the table, so the checkbox is already set when
     * loadTableFromList decides how to sort.
     */
    public void loadValues()
    {

        List<ClosePositionCustomAction> actionList = OEClosePositionCustomActionUtil.loadActionListFromSettingsData();
        boolean isCustomSort = false;
        for (ClosePositionCustomAction action : actionList)
        {
            if (action.getCustomSortIndex() != -1)
            {
                isCustomSort = true;
                break;
            }

        }
        customSortCheckBox.setSelected(isCustomSort);
        loadTableFromList(actionList);
    }

    /**
     * Before saving, renumbers the table's actions 0, 1, 2... in table order when custom ordering
     * is on, or sets every index to -1 when it is off.
     */
    public void saveValues()
    {
        List<ClosePositionCustomAction> actionList = getListFromTable();
        checkCustomSortIndexes(actionList, true);  // true = clear if not custom
        OEClosePositionCustomActionUtil.saveActionListToSettingsData(actionList);
    }

    /**
     * With custom ordering on, indexes follow list position; for example, three actions get 0, 1
     * and 2. With it off, indexes become -1 only when resetIfNotCustom is true; otherwise they are
     * left as they are.
     */
    private void checkCustomSortIndexes(List<ClosePositionCustomAction> actionList, boolean resetIfNotCustom)
    {
        boolean enableCustomSorting = customSortCheckBox.isSelected();
        if (enableCustomSorting)
        {
            int index = 0;
            for (ClosePositionCustomAction action : actionList)
            {
                action.setCustomSortIndex(index);
                index++;
            }
        }
        else if (resetIfNotCustom)
        {
            for (ClosePositionCustomAction action : actionList)
            {
                action.setCustomSortIndex(-1);
            }
        }
    }

    /**
     * Renumbers, sorts and reloads the model from actionList. Callers then reselect rows by object
     * rather than by index.
     */
    @SuppressWarnings({
            "AssignmentToMethodParameter"
    })
    private void loadTableFromList(List<ClosePositionCustomAction> actionList)
    {
        boolean enableCustomSorting = customSortCheckBox.isSelected();
        // The first pass makes the current order the custom index when custom ordering is on, so
        // the sort receives indexes that match what is on screen. The second pass renumbers after
        // sorting so the displayed indexes run 0..n-1 again.
        checkCustomSortIndexes(actionList, false);
        OEClosePositionCustomActionUtil.sortActionList(actionList, enableCustomSorting);
        checkCustomSortIndexes(actionList, false);
        // Selection is cleared before and after replacing the rows so no stale row index survives
        // the reload; callers reselect through setSelectedItem.
        table.clearSelection();
        tableModel.setObjectList(actionList);
        table.clearSelection();

        // See setFont. The font is reapplied once, on the first non-empty load, so the table
        // sizing that is skipped while the table is empty can run.
        if (isFirstLoad && (!actionList.isEmpty()))
        {
            isFirstLoad = false;
            View.changeFontStatic(this, LAFSettings.getDialogFont());
        }
        updateButtonStates();
    }

    /**
     * Returns the table's actions as a new list, dropping null entries and entries without a
     * display name. It loads the filtered list back into the model so list positions and table
     * rows agree.
     */
    @SuppressWarnings({
            "AssignmentToMethodParameter"
    })
    private List<ClosePositionCustomAction> getListFromTable()
    {
        // Finishes any cell edit in progress before the rows are read.
        if (table.isEditing())
        {
            table.getCellEditor().stopCellEditing();
        }

        List<ClosePositionCustomAction> list = new ArrayList<ClosePositionCustomAction>();
        tableModel.getObjectList(list);

        // Walks backwards so removing an entry does not shift the indexes still to be visited.
        for (int x = list.size() - 1; x >= 0; x--)
        {
            ClosePositionCustomAction template = list.get(x);
            if ((template == null) || (template.getDisplayName() == null))
            {
                list.remove(x);
            }
        }
        // Writing the filtered list back keeps the model in step with the returned list, so row
        // numbers taken from the table match list positions.
        tableModel.setObjectList(list);

        return list;
    }

    // ---------------------------------------
    // ActionListener methods
    // ---------------------------------------

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Dispatches on the event source. Any cell edit is finished first, and button states are
        // recomputed after every handled action.
        Object src = e.getSource();
        if (table.isEditing())
        {
            table.getCellEditor().stopCellEditing();
        }
        if (src == addButton)
        {
            addAction();
        }
        else if (src == editButton)
        {
            editAction();
        }
        else if (src == removeButton)
        {
            removeAction();
        }
        else if (src == moveActionUpButton)
        {
            moveRowUpAction();
        }
        else if (src == moveActionDnButton)
        {
            moveRowDownAction();
        }
        else if (src == moveGroupUpButton)
        {
            moveGroupUpAction();
        }
        else if (src == moveGroupDnButton)
        {
            moveGroupDownAction();
        }
        else if (src == customSortCheckBox)
        {
            // Toggling custom ordering reloads the current rows, which renumbers or re-sorts them
            // under the new setting. Indexes are not reset to -1 here, only on save.
            loadTableFromList(getListFromTable());
        }
        updateButtonStates();
    }

    // ---------------------------------------
    // private
    // ---------------------------------------

    private void updateButtonStates()
    {

        // Starts with every move button off. It enables Edit and Remove when a row is selected
        // and, only under custom ordering, enables each move that stays within bounds.
        moveActionUpButton.setEnabled(false);
        moveActionDnButton.setEnabled(false);

        moveGroupUpButton.setEnabled(false);
        moveGroupDnButton.setEnabled(false);
        int selectedRow = table.getSelectedRow();

        // With nothing selected, Edit and Remove are off and no move is possible.
        if (selectedRow == -1)
        {
            removeButton.setEnabled(false);
            editButton.setEnabled(false);
            return;
        }
        removeButton.setEnabled(true);
        editButton.setEnabled(true);
        // Without custom ordering the order comes from sorting, so no move button is enabled.
        if (!customSortCheckBox.isSelected())
        {
            return;
        }
        // Example: with rows A(g1), B(g1), C(no group) and B selected, the group spans rows 0 to
        // 1. Action-up is on because B is not the group top, and action-down is off because B is
        // the group's last row. Group-up is off because the group starts at row 0, and group-down
        // is on because row 1 is not the last table row.
        int lastTableRow = table.getRowCount() - 1;
        boolean isGroup = false;
        boolean isGroupTopRow = false;
        boolean isGroupLastRow = false;
        int groupTopRow = -1;
        int groupLastRow = -1;

        // Group bounds come from scanning the whole table for the first and last row with the same
        // name. These match the block only while group members are contiguous.
        ClosePositionCustomAction selectedItem = getTemplateAtTableRow(selectedRow);
        String group = selectedItem.getOptionalGroupNameOrEmpty();
        isGroup = !group.isEmpty();

        if (isGroup)
        {
            groupTopRow = getGroupFirstRow(group);
            groupLastRow = getGroupLastRow(group);
            isGroupTopRow = (selectedRow == groupTopRow);
            isGroupLastRow = (selectedRow == groupLastRow);
        }

        // A grouped action moves only inside its group. An ungrouped one can move up unless it is
        // on row 0, and down unless it is on the last row.
        boolean enableActionUp = ((isGroup && !isGroupTopRow)) || ((!isGroup) && (selectedRow != 0));
        boolean enableActionDn = ((isGroup && !isGroupLastRow)) || ((!isGroup) && (selectedRow != lastTableRow));

        moveActionUpButton.setEnabled(enableActionUp);
        moveActionDnButton.setEnabled(enableActionDn);
        // Group moves need a group, and a group already at the top or bottom of the table cannot
        // move further that way.
        moveGroupUpButton.setEnabled(isGroup && (groupTopRow != 0));
        moveGroupDnButton.setEnabled(isGroup && (groupLastRow != lastTableRow));
    }

    /**
     * Opens the dialog on a fresh action, passing every existing action for the duplicate-name
     * check. On OK the action is placed right after the last row of its group, or at the end when
     * it has no group or the group is new.
     */
    private void addAction()
    {
        ClosePositionCustomAction newItem = new ClosePositionCustomAction();

        List<ClosePositionCustomAction> othersList = getOthersList(null);
        ClosePositionCustomActionDialog dialog = new ClosePositionCustomActionDialog(SwingUtilities.windowForComponent(table));
        if (dialog.doEdit(newItem, othersList))
        {
            List<ClosePositionCustomAction> list = getListFromTable();
            String groupName = newItem.getOptionalGroupNameOrEmpty();
            // An ungrouped action is appended at the end of the list.
            if (!groupName.isEmpty())
            {
                List<Integer> matchingGroupRows = new ArrayList<Integer>();
                getGroupRows(groupName, matchingGroupRows);
                if (matchingGroupRows.isEmpty())
                {
                    list.add(newItem);
                }
                else
                {
                    // Example: group rows found at 1 and 2 give an insert position of 3, directly
                    // below the group.
                    int lastGroupRow = matchingGroupRows.get(matchingGroupRows.size() - 1);
                    list.add(lastGroupRow + 1, newItem);
                }
            }
            else
            {
                list.add(newItem);
            }
            loadTableFromList(list);
            setSelectedItem(newItem);
        }

        // The dialog is disposed on both OK and cancel.
        dialog.dispose();
        updateButtonStates();
    }

    /**
     * Edits a copy, so cancelling leaves the table row unchanged. On OK the copy takes the
     * original's row if the group is unchanged; otherwise it goes after the last row of its new
     * group, or to the end.
     */
    private void editAction()
    {
        int selectedRow = table.getSelectedRow();
        if (selectedRow == -1)
        {
            return;
        }
        ClosePositionCustomAction action = getTemplateAtTableRow(selectedRow);
        String origGroup = action.getOptionalGroupNameOrEmpty();
        // The edited action itself is left out, so keeping its own name does not count as a
        // duplicate.
        List<ClosePositionCustomAction> othersList = getOthersList(action);

        ClosePositionCustomAction copyOfAction = action.getCopyForEdit();
        ClosePositionCustomActionDialog dialog = new ClosePositionCustomActionDialog(SwingUtilities.windowForComponent(table));
        if (dialog.doEdit(copyOfAction, othersList))
        {
            List<ClosePositionCustomAction> list = getListFromTable();
            // The original is removed before the group search, so the search runs over the
            // remaining rows and never finds the edited action itself.
            list.remove(selectedRow);

            String groupNow = copyOfAction.getOptionalGroupNameOrEmpty();

            // The comparison uses the empty-or-name form, so going from no group to no group also
            // counts as unchanged.
            if (origGroup.equals(groupNow))
            {
                list.add(selectedRow, copyOfAction);
            }
            else
            {
                if (!groupNow.isEmpty())
                {
                    List<Integer> matchingGroupRows = new ArrayList<Integer>();
                    getGroupRows(groupNow, matchingGroupRows, list);

                    if (matchingGroupRows.isEmpty())
                    {
                        list.add(copyOfAction);
                    }
                    else
                    {
                        int lastGroupRow = matchingGroupRows.get(matchingGroupRows.size() - 1);
                        list.add(lastGroupRow + 1, copyOfAction);
                    }
                }
                else
                {
                    list.add(copyOfAction);  // not with a group
                }
            }

            loadTableFromList(list);
            setSelectedItem(copyOfAction);
        }

        dialog.dispose();
        updateButtonStates();
    }

    /**
     * Asks for confirmation and deletes the selected rows from the model, then reloads. It
     * reselects the row at the old top position, or the new last row if that position now lies
     * past the end.
     */
    private void removeAction()
    {

        int[] rows = table.getSelectedRows();
        if ((rows != null) && (rows.length > 0))
        {
            // Only a Yes answer deletes; any other response, including closing the box, leaves the
            // rows unchanged.
            int response = JOptionPane.showConfirmDialog(table, "Delete the selected Close Position Action  \nAre you sure? ", "Delete?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (response != JOptionPane.YES_OPTION)
            {
                return;
            }

            int topRow = rows[0];
            // Deletes from the highest row down so the indexes of rows still to delete do not
            // shift.
            for (int x = rows.length - 1; x >= 0; x--)
            {
                int row = rows[x];
                int modelRow = table.convertRowIndexToModel(row);
                tableModel.deleteObject(modelRow);
            }
            List<ClosePositionCustomAction> list = getListFromTable();
            loadTableFromList(list);

            // Example: deleting the last of five rows leaves topRow 4 with a row count of 4, so
            // row 3 is selected. Deleting the only row leaves topRow -1 and nothing is selected.
            if (topRow >= table.getRowCount())
            {
                topRow--;
            }
            if (topRow >= 0)
            {
                table.setRowSelectionInterval(topRow, topRow);
            }
        }
    }

    /**
     * A grouped action swaps with the row above inside its group. An ungrouped one is treated as a
     * one-row block and moved past the whole block above it.
     */
    private void moveRowUpAction()
    {
        int selectedRow = table.getSelectedRow();
        int prevRow = selectedRow - 1;
        ClosePositionCustomAction selectedAction = getTemplateAtTableRow(selectedRow);
        String group = selectedAction.getOptionalGroupNameOrEmpty();
        // Ungrouped rows form a one-row block, so the group move gives the wanted result.
        if (group.isEmpty())
        {
            moveGroupUpAction();
        }
        else
        {
            // Uses positions in the list from getListFromTable, which match table rows. The button
            // is enabled only when the row is not its group's top, so prevRow is still inside the
            // group.
            List<ClosePositionCustomAction> list = getListFromTable();
            list.remove(selectedRow);
            list.add(prevRow, selectedAction);
            loadTableFromList(list);
            setSelectedItem(selectedAction);
        }
    }

    /**
     * Mirror of moveRowUpAction. A grouped action swaps with the next row in its group; an
     * ungrouped one moves past the whole block below.
     */
    private void moveRowDownAction()
    {

        int selectedRow = table.getSelectedRow();
        ClosePositionCustomAction selectedAction = getTemplateAtTableRow(selectedRow);
        String group = selectedAction.getOptionalGroupNameOrEmpty();
        if (group.isEmpty())
        {
            moveGroupDownAction();
        }
        else
        {
            int nextRow = selectedRow + 1;
            List<ClosePositionCustomAction> list = getListFromTable();
            list.remove(selectedRow);
            list.add(nextRow, selectedAction);
            loadTableFromList(list);
            setSelectedItem(selectedAction);
        }
    }

    /**
     * Moves the contiguous block holding the selected row above the block just before it, then
     * reselects the same action.
     */
    private void moveGroupUpAction()
    {

        int selectedRow = table.getSelectedRow();
        ClosePositionCustomAction selectedAction = getTemplateAtTableRow(selectedRow);
        List<ClosePositionCustomAction> list = getListFromTable();
        List<Integer> groupRowsToMove = new ArrayList<Integer>();
        List<Integer> groupRowsBefore = new ArrayList<Integer>();

        // The selected row's contiguous block in ascending order, so index 0 is its top row.
        getGroupRows(selectedRow, groupRowsToMove);
        int topGroupRow = groupRowsToMove.get(0);
        // The block above is the contiguous group ending at topGroupRow - 1, or that single row if
        // it has no group. Its size is how far each moved row goes up. At row 0 the lookup finds
        // nothing, so the offset is 0 and nothing moves.
        getGroupRows(topGroupRow - 1, groupRowsBefore);
        int rowOffset = groupRowsBefore.size();
        // Example: rows A(g1), B(g1), C(none), D(g2), E(g2) with D selected. Rows 3 and 4 each
        // move up by 1, giving A, B, D, C, E and then A, B, D, E, C. Top-down order keeps earlier
        // moves from shifting rows still to move.
        for (int x = 0; x < groupRowsToMove.size(); x++)  // from top of group to end of group
        {
            int fromRow = groupRowsToMove.get(x);
            int toRow = fromRow - rowOffset;
            ClosePositionCustomAction action = list.remove(fromRow);
            list.add(toRow, action);
        }
        loadTableFromList(list);
        setSelectedItem(selectedAction);
    }

    /**
     * Moves the contiguous block holding the selected row below the block just after it, then
     * reselects the same action.
     */
    private void moveGroupDownAction()
    {

        int selectedRow = table.getSelectedRow();
        ClosePositionCustomAction selectedAction = getTemplateAtTableRow(selectedRow);
        List<ClosePositionCustomAction> list = getListFromTable();
        List<Integer> groupRowsToMove = new ArrayList<Integer>();
        List<Integer> groupRowsAfter = new ArrayList<Integer>();

        getGroupRows(selectedRow, groupRowsToMove);
        int bottomGroupRow = groupRowsToMove.get(groupRowsToMove.size() - 1);
        // The block just below, or nothing if the group ends on the last row, which gives an
        // offset of 0.
        getGroupRows(bottomGroupRow + 1, groupRowsAfter);
        int rowOffset = groupRowsAfter.size();

        // Bottom-up order stops earlier moves from shifting later ones. Example: rows A(g1),
        // B(g1), C(none) with A selected. B goes from 1 to 2, giving A, C, B, then A goes from 0
        // to 1, giving C, A, B.
        for (int x = groupRowsToMove.size() - 1; x >= 0; x--)  // from end of group to top of group
        {
            int fromRow = groupRowsToMove.get(x);
            int toRow = fromRow + rowOffset;
            ClosePositionCustomAction action = list.remove(fromRow);
            list.add(toRow, action);
        }
        loadTableFromList(list);
        setSelectedItem(selectedAction);
    }

    /**
     * Converts the view row to a model row before reading; callers must pass a valid view row.
     */
    private ClosePositionCustomAction getTemplateAtTableRow(int row)
    {
        int modelRow = table.convertRowIndexToModel(row);
        return tableModel.getObjectAt(modelRow);
    }

    /**
     * Compares the empty-or-name forms, so two ungrouped actions count as the same group.
     */
    private boolean isSameGroup(ClosePositionCustomAction itemA, ClosePositionCustomAction itemB)
    {
        String itemAGroup = itemA.getOptionalGroupNameOrEmpty();
        String itemBGroup = itemB.getOptionalGroupNameOrEmpty();
        return itemAGroup.equals(itemBGroup);
    }

    /**
     * Collects, in ascending order, the contiguous run of rows sharing the reference row's group.
     * An out-of-range reference adds nothing, and an ungrouped reference adds only itself.
     */
    private void getGroupRows(int referenceRow, List<Integer> groupRows)
    {
        if ((referenceRow < 0) || (referenceRow >= table.getRowCount()))
        {
            return;
        }
        ClosePositionCustomAction referenceItem = getTemplateAtTableRow(referenceRow);
        groupRows.add(referenceRow);

        // Ungrouped rows are returned alone even when their neighbours are also ungrouped.
        String groupName = referenceItem.getOptionalGroupName();
        if ((groupName == null) || groupName.isEmpty())
        {
            return;
        }

        // Prepending keeps the list ascending while walking upward. Each walk stops at the first
        // row of another group.
        for (int row = referenceRow - 1; row >= 0; row--)
        {
            ClosePositionCustomAction itemAbove = getTemplateAtTableRow(row);
            if (isSameGroup(referenceItem, itemAbove))
            {
                groupRows.add(0, row);
            }
            else
            {
                break;
            }
        }

        for (int row = referenceRow + 1; row < table.getRowCount(); row++)
        {
            ClosePositionCustomAction itemBelow = getTemplateAtTableRow(row);
            if (isSameGroup(referenceItem, itemBelow))
            {
                groupRows.add(row);
            }
            else
            {
                break;
            }
        }
    }

    /**
     * Index of the first table row in the named group, or -1 when no row has it.
     */
    private int getGroupFirstRow(String groupName)
    {
        for (int row = 0; row < table.getRowCount(); row++)
        {
            ClosePositionCustomAction action = getTemplateAtTableRow(row);
            String actionGroup = action.getOptionalGroupNameOrEmpty();
            if (actionGroup.equals(groupName))
            {
                return row;
            }
        }
        return -1;
    }

    /**
     * Index of the last table row in the named group, or -1 when no row has it.
     */
    private int getGroupLastRow(String groupName)
    {
        for (int row = table.getRowCount() - 1; row >= 0; row--)
        {
            ClosePositionCustomAction action = getTemplateAtTableRow(row);
            String actionGroup = action.getOptionalGroupNameOrEmpty();
            if (actionGroup.equals(groupName))
            {
                return row;
            }
        }
        return -1;
    }

    /**
     * Gathers every table row in the named group, contiguous or not, in ascending order. An empty
     * name matches all ungrouped rows.
     */
    private void getGroupRows(String groupName, List<Integer> groupRows)    // used for add
    {
        for (int row = 0; row < table.getRowCount(); row++)
        {
            ClosePositionCustomAction action = getTemplateAtTableRow(row);
            String actionGroup = action.getOptionalGroupNameOrEmpty();
            if (actionGroup.equals(groupName))
            {
                groupRows.add(row);
            }
        }
    }

    /**
     * Same as the two-argument form, but scans the given list instead of the table. This lets
     * editAction search the rows left after the edited action is removed.
     */
    private void getGroupRows(String groupName, List<Integer> groupRows, List<ClosePositionCustomAction> actionsList)
                                                // used for edit to avoid choosing "self"
        {
        for (int row = 0; row < actionsList.size(); row++)
        {
            ClosePositionCustomAction action = actionsList.get(row);
            String actionGroup = action.getOptionalGroupNameOrEmpty();
            if (actionGroup.equals(groupName))
            {
                groupRows.add(row);
            }
        }
    }

    /**
     * Snapshot of the model's actions minus excludeAction, matched by identity; null excludes
     * nothing.
     */
    @SuppressWarnings({
            "AssignmentToMethodParameter"
    })
    private List<ClosePositionCustomAction> getOthersList(ClosePositionCustomAction excludeAction)
    {
        List<ClosePositionCustomAction> list = new ArrayList<ClosePositionCustomAction>();
        tableModel.getObjectList(list);
        if (excludeAction != null)
        {
            // Stops after the first identical entry; an action that is equal but not the same
            // object stays in the list.
            for (int x = list.size() - 1; x >= 0; x--)
            {
                ClosePositionCustomAction action = list.get(x);
                if (action == excludeAction)
                {
                    list.remove(x);
                    break;
                }
            }
        }
        return list;
    }

    /**
     * Selects the row showing this action, found by model index and mapped to a view row. It
     * clears the selection if the action is not in the model.
     */
    private void setSelectedItem(ClosePositionCustomAction action)
    {
        boolean found = false;
        int modelIndex = tableModel.getObjectIndex(action);
        if (modelIndex != -1)
        {
            // Maps the model index to a view row; -1 means the row is not currently shown.
            int selectRow = table.convertRowIndexToView(modelIndex);
            if (selectRow != -1)
            {
                found = true;
                table.setRowSelectionInterval(selectRow, selectRow);
            }
        }
        if (!found)
        {
            table.clearSelection();
        }
    }

    // --------------------------------------
    // Instances of this class are contained in this panel
    // --------------------------------------
    @SuppressWarnings("rawtypes")
    private class CustomActionTableModel extends ArrayListTableModel<ClosePositionCustomAction>
    {

        /**
         * Columns are read-only. Every value comes from getPropertyValue, and changes go through
         * the dialog.
         */
        public CustomActionTableModel()
        {
            setDefaultEditable(false);

            ArrayList<String> headers = new ArrayList<String>();
            headers.add(HEADER_SORT_INDEX);
            headers.add(HEADER_GROUP_NAME);
            headers.add(HEADER_DISPLAY_NAME);
            headers.add(HEADER_DESTINATION);
            headers.add(HEADER_ORDER_TYPE);
            headers.add(HEADER_REF_PRICE);
            headers.add(HEADER_PERCENT);
            headers.add(HEADER_EXPIRES_TIF);

            // Must stay in the same order as headers, because the two lists are paired by position
            // when passed to setColumns.
            ArrayList<String> propertyList = new ArrayList<String>();
            propertyList.add(PROP_SORT_INDEX);
            propertyList.add(PROP_GROUP_NAME);
            propertyList.add(PROP_DISPLAY_NAME);
            propertyList.add(PROP_DESTINATION);
            propertyList.add(PROP_ORDER_TYPE);
            propertyList.add(PROP_REF_PRICE);
            propertyList.add(PROP_PERCENT);
            propertyList.add(PROP_EXPIRES_TIF);

            setColumns(headers, propertyList);
        }

        /**
         * Maps a property key to the value shown in its column. The destination shows the
         * exchange-default text when that flag is set, and the percent is shown as text.
         */
        @Override
        protected Object getPropertyValue(ClosePositionCustomAction template, String property)
        {
            Object value = null;
            if (template != null)
            {
                if (property.equals(PROP_DISPLAY_NAME))
                {
                    value = template.getDisplayName();
                }
                else if (property.equals(PROP_GROUP_NAME))
                {
                    value = template.getOptionalGroupName();
                }
                else if (property.equals(PROP_DESTINATION))
                {

                    if (template.isUseExchCloseDest())
                    {
                        value = USE_EXCHANGE_DEFAULT;
                    }
                    else
                    {
                        value = template.getDestination();
                    }
                }
                else if (property.equals(PROP_ORDER_TYPE))
                {
                    value = template.getOrderType();
                }
                else if (property.equals(PROP_REF_PRICE))
                {
                    value = template.getReferencePrice();
                }
                else if (property.equals(PROP_PERCENT))
                {
                    value = Integer.toString(template.getPositionPercent());
                }
                else if (property.equals(PROP_EXPIRES_TIF))
                {
                    value = template.getExpiresTermDisplay();
                }
                else if (property.equals(PROP_SORT_INDEX))
                {

                    // With custom ordering off, the sort column shows "-" for every row. When it
                    // is on, an index of -1 shows as a blank.
                    if (!customSortCheckBox.isSelected())
                    {
                        value = "-";  // no need to display sort indexes
                    }
                    else
                    {
                        int index = template.getCustomSortIndex();
                        value = (index == -1) ? " " : Integer.toString(index);
                    }
                }
            }

            // A null from a getter, or a null template, displays as an empty string.
            if (value == null)
            {
                value = "";
            }
            return value;
        }

        /**
         * Left empty because the columns are not editable; values change only through the dialog.
         */
        @Override
        protected void setPropertyValue(ClosePositionCustomAction template, String property, Object value)
        {
            // Not supported. Uses dialog to set values.
        }
    }

    // --------------------------------------
    // Instances of this class are contained in this panel
    // --------------------------------------
    @SuppressWarnings("unchecked")
    private class ClosePositionCustomActionDialog extends NDialog implements ActionListener
    {

        /**
         * The error labels beside each input stay empty until checkValid writes a message in them.
         */
        private JTextField displayNameField;
        private JTextField groupNameField;
        private NJComboBox<AlgoDestination> customDestComboBox;
        private NJComboBox<ClosePositionCustomAction.OrderTypeEnum> orderTypeComboBox;
        private NJComboBox<ClosePositionCustomAction.RefPriceEnum> refPriceComboBox;
        private JSpinner percentSpinner;
        private OETermComboBox expiresComboBox;
        private JLabel displayNameErrorLabel;
        private JLabel groupNameOptionalLabel;
        private JLabel customDestErrorLabel;
        private JLabel orderTypeErrorLabel;
        private JLabel refPriceErrorLabel;
        private JLabel percentErrorLabel;
        private JLabel expiresErrorLabel;
        /**
         * Owns the expires label and combo; disposed with the dialog.
         */
        private ExpiresTIFManager expiresTIFManager = new ExpiresTIFManager();
        /**
         * True while fields are set in code, so the destination and order-type handlers return
         * without reacting.
         */
        private boolean isLoading = false;
        /**
         * Result of the last doEdit. It is set true only after checkValid passes and saveTo has
         * written the fields.
         */
        private boolean okPressed = false;
        /**
         * The object saveTo writes into on OK; the caller passes either a fresh action or a copy.
         */
        private ClosePositionCustomAction action = null;
        /**
         * Upper-cased names of the other actions, for a case-insensitive duplicate check.
         */
        private HashSet<String> otherActionDisplayNames = new HashSet<String>();
        private ClosePositionCustomAction.OrderTypeEnum[] allOrderTypes = null;
        private ClosePositionCustomAction.RefPriceEnum[] allRefPrices = null;
        /**
         * Reference price held while a market order type forces None, and restored when the combo
         * is enabled again.
         */
        private ClosePositionCustomAction.RefPriceEnum lastRefPrice = null;
        /**
         * Destinations by name, filled by initDestinations. loadFrom uses it to turn a stored
         * destination name back into a combo item.
         */
        HashMap<String, AlgoDestination> customDestNameMap = null;
        private Window myParent = null;

        public ClosePositionCustomActionDialog(Window parent)
        {
            // DOCUMENT_MODAL makes setVisible(true) in doEdit block until the dialog is hidden.
            super(parent, DIALOG_TITLE, Dialog.ModalityType.DOCUMENT_MODAL);
            myParent = parent;
            initComponents();

            // Listeners are attached after initComponents, so the initial selections made there do
            // not fire them.
            orderTypeComboBox.addActionListener((ActionEvent e) -> {
                handleOrderTypeChanged();
            });

            customDestComboBox.addActionListener((ActionEvent e) -> {
                handleDestinationChanged();
            });
        }

        /**
         * Clears the expires manager's listener list before releasing the window.
         */
        @Override
        public void dispose()
        {
            expiresTIFManager.dispose();
            super.dispose();
        }

        /**
         * Builds the labels, inputs and error labels, and lays them out in three columns: label,
         * input, and error or note.
         */
        private void initComponents()
        {
            JLabel displayNameLabel = new JLabel(HEADER_DISPLAY_NAME);
            displayNameField = new JTextField(16);
            displayNameErrorLabel = initInvalidLabel();

            JLabel groupNameLabel = new JLabel(HEADER_GROUP_NAME);
            groupNameField = new JTextField(16);
            groupNameOptionalLabel = new NLabel("(optional)");

            customDestNameMap = new HashMap<String, AlgoDestination>();
            List<AlgoDestination> customDestList = OEClosePositionCustomActionUtil.initDestinations(customDestNameMap);
            // Index 0 of the destination combo is this exchange-default entry; loadFrom, saveTo
            // and checkValid rely on that position.
            AlgoDestination useExchangeDefaultCloseDest = new AlgoDestination(USE_EXCHANGE_DEFAULT, USE_EXCHANGE_DEFAULT);
            customDestList.add(0, useExchangeDefaultCloseDest);
            AlgoDestination[] customDestArray = customDestList.toArray(new AlgoDestination[customDestList.size()]);
            JLabel customDestLabel = new JLabel(HEADER_DESTINATION);
            customDestComboBox = new NJComboBox<AlgoDestination>(customDestArray);
            customDestErrorLabel = initInvalidLabel();
            // The exchange-default entry sets the width the combo reserves.
            customDestComboBox.setPrototypeDisplayValue(useExchangeDefaultCloseDest);

            initOrderTypeLists();
            JLabel orderTypeLabel = new JLabel(HEADER_ORDER_TYPE);
            orderTypeComboBox = new NJComboBox<ClosePositionCustomAction.OrderTypeEnum>(allOrderTypes);
            // No order type is chosen at first, so a new action must pick one to pass checkValid.
            orderTypeComboBox.setSelectedItem(null);
            orderTypeErrorLabel = initInvalidLabel();

            initRefPriceLists();
            JLabel refPriceLabel = new JLabel(HEADER_REF_PRICE);
            refPriceComboBox = new NJComboBox<ClosePositionCustomAction.RefPriceEnum>(allRefPrices);
            // Reference price starts at None until an order type that needs one is chosen.
            refPriceComboBox.setSelectedItem(ClosePositionCustomAction.RefPriceEnum.None);
            refPriceErrorLabel = initInvalidLabel();

            JLabel percentLabel = new JLabel(HEADER_PERCENT);
            // Range 1 to 100 in steps of 1, starting at 100, matching the range checkValid
            // accepts.
            percentSpinner = new JSpinner(new SpinnerNumberModel(100, //initial value
                                                                 1, //min
                                                                 100, //max
                                                                 1));                //step
            percentSpinner.setValue(100);
            percentErrorLabel = initInvalidLabel();

            JLabel expiresLabel = expiresTIFManager.getExpiresLabel();
            expiresComboBox = expiresTIFManager.getExpireCombo();
            expiresErrorLabel = initInvalidLabel();

            CellConstraints cell = new CellConstraints();
            JPanel buttonPanel = createOkCancelButtonPanel(this, this);
            // Labels go in column 2, inputs in column 4, and error or note labels in column 6. The
            // seven field rows sit on even rows 2 to 14, with growing margins weighted 25 above
            // and 75 below.
            JPanel mainPanel = new JPanel(new FormLayout(
                    "6dlu:grow, default, 6dlu, default, 3dlu, [80dlu,default]:grow, 6dlu:grow",
                    "6dlu:grow(25), default, 3dlu, default, 3dlu, default, 3dlu, default, 3dlu, default, 3dlu, default, 3dlu, default, 6dlu:grow(75)"));

            mainPanel.add(displayNameLabel, cell.xy(2, 2));
            mainPanel.add(displayNameField, cell.xy(4, 2));
            mainPanel.add(displayNameErrorLabel, cell.xy(6, 2));

            mainPanel.add(groupNameLabel, cell.xy(2, 4));
            mainPanel.add(groupNameField, cell.xy(4, 4));
            mainPanel.add(groupNameOptionalLabel, cell.xy(6, 4));

            mainPanel.add(customDestLabel, cell.xy(2, 6));
            mainPanel.add(customDestComboBox, cell.xy(4, 6));
            mainPanel.add(customDestErrorLabel, cell.xy(6, 6));

            mainPanel.add(orderTypeLabel, cell.xy(2, 8));
            mainPanel.add(orderTypeComboBox, cell.xy(4, 8));
            mainPanel.add(orderTypeErrorLabel, cell.xy(6, 8));

            mainPanel.add(refPriceLabel, cell.xy(2, 10));
            mainPanel.add(refPriceComboBox, cell.xy(4, 10));
            mainPanel.add(refPriceErrorLabel, cell.xy(6, 10));

            mainPanel.add(percentLabel, cell.xy(2, 12));
            mainPanel.add(percentSpinner, cell.xy(4, 12));
            mainPanel.add(percentErrorLabel, cell.xy(6, 12));

            mainPanel.add(expiresLabel, cell.xy(2, 14));
            mainPanel.add(expiresComboBox, cell.xy(4, 14));
            mainPanel.add(expiresErrorLabel, cell.xy(6, 14));

            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(mainPanel, BorderLayout.CENTER);
            getContentPane().add(buttonPanel, BorderLayout.SOUTH);

            View.changeFontStatic(this, LAFSettings.getDialogFont());
        }

        /**
         * Creates an empty label whose colour blends the theme label colour with red, for
         * validation messages.
         */
        private JLabel initInvalidLabel()
        {
            // todo - create an invalid label registry????
            NLabel label = new NLabel();
            label.setForeground(LAFTheme.blendColor(LAFSettings.getLabelFgColor(), Color.RED, 0.2, 0.8));
            return label;
        }

        private void initOrderTypeLists()
        {
            allOrderTypes = ClosePositionCustomAction.OrderTypeEnum.values();
        }

        private void initRefPriceLists()
        {
            allRefPrices = ClosePositionCustomAction.RefPriceEnum.values();
        }

        /**
         * If Market, reference price must be None.  Both combo boxes are live but we must
         * avoid these changing each other.
         */
        void handleOrderTypeChanged()
        {
            // Skipped while fields are set in code. Market types force the reference price to None
            // and disable its combo. The value in use before disabling is kept in lastRefPrice and
            // restored when a non-market type re-enables the combo. Example: Limit with price X,
            // then Market (None, disabled), then Limit again restores X.
            if (isLoading)
            {
                return;
            }
            // The enabled state before this change tells whether the combo is being switched off
            // or back on.
            boolean wasEnabled = refPriceComboBox.isEnabled();
            ClosePositionCustomAction.RefPriceEnum refPrice = (ClosePositionCustomAction.RefPriceEnum) refPriceComboBox.getSelectedItem();
            ClosePositionCustomAction.OrderTypeEnum orderType = (ClosePositionCustomAction.OrderTypeEnum) orderTypeComboBox.getSelectedItem();
            if ((orderType != null) && orderType.isMarketPrice())
            {
                refPriceComboBox.setSelectedItem(ClosePositionCustomAction.RefPriceEnum.None);
                refPriceComboBox.setEnabled(false);
            }
            else
            {
                refPriceComboBox.setEnabled(true);
            }

            boolean isEnabled = refPriceComboBox.isEnabled();

            if (wasEnabled && !isEnabled)             // disabled
            {
                lastRefPrice = refPrice;
            }
            else if (!wasEnabled && isEnabled)        // re-enabled
            {
                refPriceComboBox.setSelectedItem(lastRefPrice);
            }
        }

        /**
         * Must be called from UI Thread.
         */
        public boolean doEdit(ClosePositionCustomAction newOrEditAction, List<ClosePositionCustomAction> othersActions)
        {
            // Resets the result, records the target action and the other names, loads the fields,
            // sizes the dialog and shows it. The return value reports whether OK passed
            // validation.
            okPressed = false;
            action = newOrEditAction;
            otherActionDisplayNames.clear();
            if ((othersActions != null) && (!othersActions.isEmpty()))
            {
                for (ClosePositionCustomAction other : othersActions)
                {
                    // Upper-cased so checkValid can compare names regardless of case.
                    otherActionDisplayNames.add(other.getDisplayName().toUpperCase());
                }
            }
            loadFrom(action);
            pack();
            Dimension dim = getSize();
            // Grows the packed size by 80 pixels each way; for example, a 300 by 200 dialog opens
            // at 380 by 280.
            setSize(dim.width + 80, dim.height + 80);
            setLocationRelativeTo(myParent);
            // Blocks here until actionPerformed hides the dialog.
            setVisible(true);
            // Modal dialog stops at above line

            // action will be updated if okPressed
            return okPressed;
        }

        // ---------------------------------------
        // actionPerformed response methods
        // ---------------------------------------
        @Override
        public void actionPerformed(ActionEvent e)
        {
            // On OK, a failed check keeps the dialog open with the messages shown. Otherwise, or
            // on cancel, the dialog is hidden, which lets doEdit return.
            if (e.getSource() == super.getOKButton())
            {
                if (!checkValid())
                {
                    return;
                }
                // Only a valid OK writes into the action; cancel leaves it untouched.
                saveTo(action);
                okPressed = true;
            }
            else
            {
                okPressed = false;
            }
            setVisible(false);
        }

        /**
         * Resets every input to its blank or default state, with percent at 100.
         */
        private void clearFields()
        {
            displayNameField.setText(null);
            groupNameField.setText(null);
            // Index 0 is the exchange-default entry.
            customDestComboBox.setSelectedIndex(0);
            orderTypeComboBox.setSelectedItem(null);
            refPriceComboBox.setSelectedItem(null);
            percentSpinner.setValue(100);
            expiresComboBox.setSelectedItem(null);
            expiresTIFManager.initExpire(null);
        }

        /**
         * Fills the inputs from the action with the handlers muted. It then runs the destination
         * and order-type handlers once, so the order type list, expires list and reference price
         * state match the loaded values.
         */
        private void loadFrom(ClosePositionCustomAction action)
        {
            // Restores the previous flag rather than forcing false, so a nested call leaves an
            // outer load still muted.
            boolean prevIsLoading = isLoading;
            isLoading = true;
            try
            {
                clearFields();
                if (action != null)
                {
                    displayNameField.setText(action.getDisplayName());
                    groupNameField.setText(action.getOptionalGroupName());

                    AlgoDestination algoDest = null;

                    if (action.isUseExchCloseDest())
                    {
                        customDestComboBox.setSelectedIndex(0);
                    }
                    else
                    {
                        String customDestName = action.getDestination();
                        // A name missing from the map gives null, which leaves no valid
                        // destination selected and makes checkValid report it as required.
                        algoDest = customDestNameMap.get(customDestName);
                        customDestComboBox.setSelectedItem(algoDest);
                    }
                    orderTypeComboBox.setSelectedItem(action.getOrderType());
                    refPriceComboBox.setSelectedItem(action.getReferencePrice());

                    // Clamped to the spinner's 1 to 100 range; for example, a stored 0 loads as 1
                    // and 150 as 100.
                    int percent = action.getPositionPercent();
                    if (percent < 1)
                    {
                        percent = 1;
                    }
                    if (percent > 100)
                    {
                        percent = 100;
                    }
                    percentSpinner.setValue(percent);

                    // algoDest is null for the exchange-default choice, which gives an expires
                    // list holding only DAY.
                    expiresTIFManager.initExpire(algoDest);
                    expiresComboBox.setSelectedItem(action.getExpiresTermDisplay());
                }
            }
            finally
            {
                isLoading = prevIsLoading;
            }
            // Called after the flag is restored so the handlers actually run.
            // handleDestinationChanged also calls handleOrderTypeChanged itself.
            handleDestinationChanged();
            handleOrderTypeChanged();
        }

        /**
         * Copies the validated inputs into the action; blank names are stored as null.
         */
        private void saveTo(ClosePositionCustomAction action)
        {
            String displayName = cleanString(displayNameField.getText());
            action.setDisplayName(displayName);

            String groupName = cleanString(groupNameField.getText());
            action.setOptionalGroupName(groupName);

            // The exchange-default entry at index 0 is stored as a null destination plus the flag;
            // any other entry stores its custom destination name.
            if (customDestComboBox.getSelectedIndex() == 0)
            {
                action.setDestination(null);
                action.setUseExchCloseDest(true);
            }
            else
            {
                AlgoDestination algoDest = (AlgoDestination) customDestComboBox.getSelectedItem();
                action.setDestination(algoDest.getCustomDestinationName());
                action.setUseExchCloseDest(false);
            }

            ClosePositionCustomAction.OrderTypeEnum orderType = (ClosePositionCustomAction.OrderTypeEnum) orderTypeComboBox.getSelectedItem();
            action.setOrderType(orderType);

            // Market types store None regardless of what the disabled combo shows. This relies on
            // checkValid having already rejected a missing order type.
            if (orderType.isMarketPrice())
            {
                action.setReferencePrice(ClosePositionCustomAction.RefPriceEnum.None);
            }
            else
            {
                action.setReferencePrice((ClosePositionCustomAction.RefPriceEnum) refPriceComboBox.getSelectedItem());
            }

            action.setPositionPercent(getPercentInt(percentSpinner));

            // The chosen expires text is turned into a term number with OEFieldTerm.getTerm.
            String expires = (String) expiresComboBox.getSelectedItem();
            int term = OEFieldTerm.getTerm(expires);
            action.setExpiresTerm(term);

        }

        /**
         * Returns 0 for a null spinner value, which checkValid then rejects as out of range.
         */
        private int getPercentInt(JSpinner percentSpinner)
        {
            Integer percentVal = (Integer) percentSpinner.getValue();
            if (percentVal != null)
            {
                return percentVal;
            }
            return 0;
        }

        /**
         * Clears all messages, then checks each field and sets a message next to each failing one,
         * so every problem shows at once.
         */
        private boolean checkValid()
        {
            boolean valid = true;

            displayNameErrorLabel.setText("");
            customDestErrorLabel.setText("");
            orderTypeErrorLabel.setText("");
            refPriceErrorLabel.setText("");
            percentErrorLabel.setText("");
            expiresErrorLabel.setText("");

            // The trimmed name must be non-blank and, ignoring case, not used by another action.
            String display = cleanString(displayNameField.getText());
            if (display == null)
            {
                displayNameErrorLabel.setText(REQUIRED);
                valid = false;
            }
            else if (otherActionDisplayNames.contains(display.toUpperCase()))
            {
                displayNameErrorLabel.setText("name already used");
                valid = false;
            }

            // Index 0 needs no destination; any other position must hold a non-null item.
            if (customDestComboBox.getSelectedIndex() != 0)
            {
                AlgoDestination algoDest = (AlgoDestination) customDestComboBox.getSelectedItem();
                if (algoDest == null)
                {
                    customDestErrorLabel.setText(REQUIRED);
                    valid = false;
                }
            }

            ClosePositionCustomAction.OrderTypeEnum orderType = (ClosePositionCustomAction.OrderTypeEnum) orderTypeComboBox.getSelectedItem();
            if (orderType == null)
            {
                orderTypeErrorLabel.setText(REQUIRED);
                valid = false;
            }

            ClosePositionCustomAction.RefPriceEnum refPrice = (ClosePositionCustomAction.RefPriceEnum) refPriceComboBox.getSelectedItem();
            // Limit-priced types need a reference price other than None. With no order type
            // chosen, a missing reference price is also flagged, with wording that refers to limit
            // orders.
            if (orderType != null)
            {
                if (orderType.isLimitPrice() && ((refPrice == null) || (refPrice == ClosePositionCustomAction.RefPriceEnum.None)))
                {
                    refPriceErrorLabel.setText(REQUIRED);
                    valid = false;
                }
            }
            else
            {
                if ((refPrice == null) || (refPrice == ClosePositionCustomAction.RefPriceEnum.None))
                {
                    refPriceErrorLabel.setText("required if Limit");
                    valid = false;
                }
            }

            // Example: a value of 0 or 101 fails, while 1 to 100 passes.
            int percent = getPercentInt(percentSpinner);
            if ((percent < 1) || (percent > 100))
            {
                percentErrorLabel.setText(REQUIRED);
                valid = false;
            }

            // The expires combo must have a selection.
            String expires = (String) expiresComboBox.getSelectedItem();
            if (expires == null)
            {
                expiresErrorLabel.setText(REQUIRED);
                valid = false;
            }

            return valid;
        }

        /**
         * Trims the text and turns an empty result into null; for example, "  Scale out " becomes
         * "Scale out" and "   " becomes null.
         */
        private String cleanString(String str)
        {
            if (str != null)
            {
                str = str.trim();
                if (str.length() == 0)
                {
                    str = null;
                }
            }
            return str;
        }

        /**
         * Rebuilds the order types offered for the selected destination, keeping the current type
         * if it is still offered. It then refreshes the expires choices and updates the reference
         * price state. Skipped while loading.
         */
        private void handleDestinationChanged()
        {
            if (isLoading)
            {
                return;
            }

            AlgoDestination algoDest = (AlgoDestination) customDestComboBox.getSelectedItem();
            // Muted so replacing the order-type model does not trigger handleOrderTypeChanged
            // partway. The flag is cleared afterwards and the handler called once.
            isLoading = true;
            try
            {
                ClosePositionCustomAction.OrderTypeEnum selectedOrderType = (ClosePositionCustomAction.OrderTypeEnum) orderTypeComboBox.getSelectedItem();
                List<ClosePositionCustomAction.OrderTypeEnum> orderTypeList = getOrderTypesSupported(algoDest);
                ClosePositionCustomAction.OrderTypeEnum[] orderTypeArray = orderTypeList.toArray(
                        new ClosePositionCustomAction.OrderTypeEnum[orderTypeList.size()]); // only allow orderTypes in list
                orderTypeComboBox.removeAllItems();
                orderTypeComboBox.setModel(new DefaultComboBoxModel<ClosePositionCustomAction.OrderTypeEnum>(orderTypeArray));
                // A new DefaultComboBoxModel selects its first entry, so the selection is cleared
                // first. Otherwise a previous type that is no longer offered would quietly become
                // the first allowed type.
                orderTypeComboBox.setSelectedItem(null);
                orderTypeComboBox.setSelectedItem(selectedOrderType); // will set to null if not in list
                // The expires choices follow the destination as well.
                expiresTIFManager.initExpire(algoDest);
            }
            finally
            {
                isLoading = false;
            }
            handleOrderTypeChanged();
        }

        /**
         * Order types the destination accepts. With no destination field, all four are offered.
         * Otherwise each type whose allows or allows2 check passes is offered, falling back to
         * Market and Limit when none pass.
         */
        private List<ClosePositionCustomAction.OrderTypeEnum> getOrderTypesSupported(AlgoDestination algoDest)
        {
            List<ClosePositionCustomAction.OrderTypeEnum> orderTypesSupported = new ArrayList<ClosePositionCustomAction.OrderTypeEnum>();
            OEFieldDestination destination = null;
            if (algoDest != null)
            {
                destination = algoDest.getDestinationField();
            }
            // Covers both no selection and a selected entry without a destination field.
            if (destination == null)
            {
                orderTypesSupported.add(ClosePositionCustomAction.OrderTypeEnum.MARKET);
                orderTypesSupported.add(ClosePositionCustomAction.OrderTypeEnum.LIMIT);
                orderTypesSupported.add(ClosePositionCustomAction.OrderTypeEnum.MOC);
                orderTypesSupported.add(ClosePositionCustomAction.OrderTypeEnum.LOC);
            }
            else
            {
                // Each order type is offered only when the destination's check accepts the
                // constant given with it.
                if (destination.allows(8))
                {
                    orderTypesSupported.add(ClosePositionCustomAction.OrderTypeEnum.MARKET);
                }
                if (destination.allows(16))
                {
                    orderTypesSupported.add(ClosePositionCustomAction.OrderTypeEnum.LIMIT);
                }
                if (destination.allows(1048576))
                {
                    orderTypesSupported.add(ClosePositionCustomAction.OrderTypeEnum.MOC);
                }
                if (destination.allows2(67108864))
                {
                    orderTypesSupported.add(ClosePositionCustomAction.OrderTypeEnum.LOC);
                }

                // Keeps the list non-empty so the combo always offers something.
                if (orderTypesSupported.size() == 0)
                {
                    orderTypesSupported.add(ClosePositionCustomAction.OrderTypeEnum.MARKET);
                    orderTypesSupported.add(ClosePositionCustomAction.OrderTypeEnum.LIMIT);
                }
            }
            return orderTypesSupported;
        }
    }

    // -----------------------------------------------------------------------------------------------------------
    // ExpiresTIFManager
    // Manages the expiresLabel and ExpiresCombo pair.
    // An ExpiresCombo is more complex than a regular "JComboBox".
    // Time-in-force (TIF) is an index number which matches a String such as DAY, IOC, etc.
    // Valid expire indexes are found for a specified Destination.
    // -----------------------------------------------------------------------------------------------------------
    private static class ExpiresTIFManager
    {
        /**
         * The label and combo are created once here and handed to the dialog, which places them in
         * its layout.
         */
        private JLabel expiresLabel = new JLabel(HEADER_EXPIRES_TIF);
        private ExpiresComboBox expireCombo = new ExpiresComboBox(this);
        /**
         * Cleared on dispose.
         */
        private final List<ActionListener> externalListeners = new ArrayList<ActionListener>();

        @SuppressWarnings("ThisEscapedInObjectConstruction")
        public ExpiresTIFManager()
        {

        }

        public void dispose()
        {
            externalListeners.clear();
        }

        public JLabel getExpiresLabel()
        {
            return expiresLabel;
        }

        public OETermComboBox getExpireCombo()
        {
            return expireCombo;
        }

        /**
         * Replaces the combo's choices for the destination and keeps the current choice if it is
         * still offered, falling back to DAY.
         */
        public void initExpire(AlgoDestination algoDest)
        {
            // Remembered so the same term can be reselected after the model is replaced.
            @SuppressWarnings("UnnecessaryLocalVariable")
            Object selection = expireCombo.getSelectedItem();  // save selection

            Vector<String> expireList;
            // With no destination or no destination field, the list starts empty and becomes just
            // DAY.
            if ((algoDest != null) && (algoDest.getDestinationField() != null))
            {
                OEFieldDestination destField = algoDest.getDestinationField();

                // rebuild the expire combo with the new values
                expireList = OEView.getExpireList(destField);

                // GTD terms are not offered
                for (int x = expireList.size() - 1; x >= 0; x--)
                {
                    String item = expireList.get(x);
                    if (OETermComboBox.isGTD(item))
                    {
                        expireList.remove(x);
                    }
                }
            }
            else
            {
                expireList = new Vector<String>();
            }
            // The list is never left empty; DAY is the fallback entry.
            if (expireList.isEmpty())
            {
                expireList.add("DAY");
            }
            // Sorted alphabetically, so the order follows the text rather than any term numbers.
            Collections.sort(expireList);
            expireCombo.setModel(new DefaultComboBoxModel<String>(expireList));

            // restore selection (if possible)
            expireCombo.setSelectedIndex(-1);
            // The new model selects its first entry, so the index is reset to -1 first. That lets
            // the -1 check below tell whether the old choice was restored.
            expireCombo.setSelectedItem(selection);

            // Example: with IOC selected before, a new list without IOC leaves the index at -1, so
            // DAY is chosen.
            if (expireCombo.getSelectedIndex() == -1)
            {
                expireCombo.setSelectedItem("DAY");
            }
        }

        /**
         * Subclass of OETermComboBox with no added behaviour, created with the manager as its
         * parent argument.
         */
        private class ExpiresComboBox extends OETermComboBox
        {

            public ExpiresComboBox(Object parent)
            {
                super(parent);
            }
        }
    }


}
