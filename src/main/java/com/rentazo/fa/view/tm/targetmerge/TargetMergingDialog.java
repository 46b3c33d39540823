/*
 * Shows target merge groups in a table as a merged-target row followed directly by its member
 * target rows, and in check-box mode lets the user choose which rows to include and send one merge
 * order per group. The constructor picks the mode. With no message, every group from
 * TargetMergeCollection is listed with Include check boxes and a Merge button. With a message,
 * only the groups holding that message's target are listed, with no check boxes and a Close
 * button. The table model, renderers and editor all read the same row messages, and the Include
 * editor writes field 65258 straight into them, after which updateMergeButton recounts the groups.
 * Sending walks the rows again, regroups them by the head-row marker and target count, and builds
 * an order message for each group with at least two included targets.
 */
package com.rentazo.fa.view.tm.targetmerge;

import com.google.common.base.Strings;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.ImmutableOrderMessage;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessageBuilder;
import com.rentazo.fa.data.tm.targetmerge.TargetMergeCollection;
import com.rentazo.fa.data.tm.targetmerge.TargetMergeGroup;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.OEMessageUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

public class TargetMergingDialog extends NDialog
{
    private static final String TARGET_MERGING_STR = "Target Merging";
    /**
     * Marker written into field 65259 of each merged-target row; the renderers and editor compare
     * against it, while getTargetMergeMessageList only checks that field for non-null.
     */
    private final String MERGED_TARGET_STR = "Merged Target";
    /**
     * A target price whose display string equals this, or is empty, is shown as MKT.
     */
    private final String ZERO_DECIMAL_STRING = "0.00";
    /**
     * Column indexes as laid out in check-box mode; Merge is column 0 in both modes, but Include
     * exists only in check-box mode.
     */
    private final int MERGE_COLUMN = 0;
    private final int INCLUDE_COLUMN = 1; // only applicable to check box
    // merging
    private final int SIDE_COLUMN = 5;

    /**
     * Headers for check-box mode, 13 columns. trackColumnNames is the same list without Include,
     * so in track mode every column after Merge sits one index lower, and the two getValueAt
     * switches follow this.
     */
    private String checkColumnNames[] = new String[] { "Merge", "Include", "#Tgts", "Symbol", "NetQty", "Side", "TgtPx",
            "CompQty", "TgtLvsQty", "#Buys", "#Sells", "Account", "AssgnUser" };
    private String trackColumnNames[] = new String[] { "Merge", "#Tgts", "Symbol", "NetQty", "Side", "TgtPx", "CompQty",
            "TgtLvsQty", "#Buys", "#Sells", "Account", "AssgnUser" };

    private JTable targetMergingTable;
    private JTableHeader targetMergingTableHeader;
    private TargetMergingTableModel targetMergingTableModel = new TargetMergingTableModel();

    private ColorCellRenderer colorCellRenderer = new ColorCellRenderer();

    private MergeWithIconRenderer mergeWithIconRenderer = new MergeWithIconRenderer();
    private CheckBoxCellRenderer checkBoxCellRenderer = new CheckBoxCellRenderer();
    private CheckBoxCellEditor checkBoxCellEditor = new CheckBoxCellEditor();

    /**
     * Non-null selects track mode; its field 36903 value picks which groups are shown.
     */
    private OrderMessage trackMergeMessage = null;

    /**
     * Filled by setTargetMergeData; sendSelectedTargetMergeGroupsToServer pairs it with the
     * table's groups by position, so its order must match the order of groups in the table.
     */
    private List<TargetMergeGroup> allTargetMergeGroups = null;

    private boolean trackMerge = false;
    /**
     * Set only by the Merge action; Cancel and Close dispose the dialog without setting it.
     */
    private boolean okClicked = false;

    /**
     * Stays null in track mode, where no Merge button is built; updateMergeButton is reached only
     * from the Include editor, which is installed only in check-box mode.
     */
    private JButton mergeButton = null;

    /**
     * Opens in check-box merge mode, with no tracked message.
     */
    public TargetMergingDialog(Container parent)
    {
        this(parent, null);
    }

    public TargetMergingDialog(Container parent, OrderMessage trackMergeMessage)
    {
        super(parent, TARGET_MERGING_STR, true);
        this.trackMergeMessage = trackMergeMessage;
        // trackMerge must be set before initGUI, because the column count, renderers and buttons
        // are all chosen from it.
        this.trackMerge = (this.trackMergeMessage != null);
        initGUI();
        toFront();
        pack();
        setLocationRelativeTo(parent);
        setResizable(true);
        // Rows are loaded after the table exists, and each addRow fires a data change so the table
        // shows them. The Merge button starts enabled, since updateMergeButton runs only after a
        // check box is toggled.
        setTargetMergeData();
    }

    private JPanel createMainPanel()
    {
        JPanel mainPanel = new JPanel();
        mainPanel.setBorder(ViewDefaults.getTitleBorder(TARGET_MERGING_STR));
        return mainPanel;
    }

    private JComponent createTablePanel()
    {
        targetMergingTable = new JTable(targetMergingTableModel);
        targetMergingTable.setName("tm.table.target.merge");
        // The preferred viewport of 1000 by 350 pixels is what pack() in the constructor uses to
        // size the dialog.
        targetMergingTable.setPreferredScrollableViewportSize(new Dimension(1000, 350));

        targetMergingTableHeader = targetMergingTable.getTableHeader();
        targetMergingTableHeader.setResizingAllowed(true);

        targetMergingTable.createDefaultColumnsFromModel();
        // Single-row selection, so whole rows highlight rather than single cells.
        targetMergingTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        targetMergingTable.setColumnSelectionAllowed(false);
        targetMergingTable.setCellSelectionEnabled(false);
        targetMergingTable.setRowSelectionAllowed(true);
        targetMergingTable.setShowGrid(false);

        // Side is column 4 in track mode and column 5 in check-box mode, so the side colouring
        // goes on whichever applies.
        int column = trackMerge ? 4 : 5;
        targetMergingTable.getColumnModel().getColumn(column).setCellRenderer(colorCellRenderer);

        // Only check-box mode has an Include column to render and edit as a check box.
        if (!trackMerge)
        {
            targetMergingTable.getColumnModel().getColumn(INCLUDE_COLUMN).setCellRenderer(checkBoxCellRenderer);
            targetMergingTable.getColumnModel().getColumn(INCLUDE_COLUMN).setCellEditor(checkBoxCellEditor);
        }

        // The Merge column renderer is installed in both modes.
        targetMergingTable.getColumnModel().getColumn(MERGE_COLUMN).setCellRenderer(mergeWithIconRenderer);

        JScrollPane scrollPane = new JScrollPane(targetMergingTable);
        return scrollPane;
    }

    private void initGUI()
    {
        // Dialog grid: 5px margins around a growing centre cell, with the button panel in row 4
        // below the table; the "2,2" and "2,4" constraints below are column,row cells of this
        // layout.
        setLayout(new FormLayout("5px, fill:default:grow, 5px", "5px, fill:default:grow, 5px, default"));

        // create the main panel and add the table to it
        JPanel mainPanel = createMainPanel();
        mainPanel.setLayout(new FormLayout("5px, fill:default:grow, 5px", "5px, fill:default:grow, 5px"));
        JComponent tablePanel = createTablePanel();
        mainPanel.add(tablePanel, "2,2");

        JPanel buttonPanel = null;
        JButton cancelButton = new JButton(new CancelListener());
        cancelButton.setName("tm.button.cancel");
        // Track mode only views groups, so it gets a single Close button (the Cancel action
        // relabelled) and no Merge button.
        if (trackMerge)
        {
            cancelButton.setText("Close");
            buttonPanel = createButtonPanel(cancelButton);
        }
        else
        {
            mergeButton = new JButton(new MergeListener());
            mergeButton.setName("tm.button.merge");
            buttonPanel = createButtonPanel(mergeButton, cancelButton);
        }
        add(mainPanel, "2,2");
        add(buttonPanel, "2,4");
    }

    class MergeListener extends AbstractAction
    {
        public MergeListener()
        {
            putValue(Action.NAME, "Merge");
        }

        public void actionPerformed(ActionEvent e)
        {
            // Records the choice before hiding; unlike Cancel, this does not dispose the dialog.
            okClicked = true;
            setVisible(false);
        }
    }

    class CancelListener extends AbstractAction
    {
        public CancelListener()
        {
            putValue(Action.NAME, CANCEL_STRING);
        }

        public void actionPerformed(ActionEvent e)
        {
            // Closes without setting okClicked, so isOkClicked stays false.
            dispose();
        }
    }

    public boolean isOkClicked()
    {
        return okClicked;
    }

    /**
     * Holds one OEMessage per row, in the order addRow received them; cell values are read from
     * message fields on each call, so a changed field shows the next time the table paints.
     */
    private class TargetMergingTableModel extends AbstractTableModel
    {
        private static final long serialVersionUID = 7864969055829136342L;
        private Vector<OEMessage> myRows = new Vector<OEMessage>();

        public int getRowCount()
        {
            return myRows.size();
        }

        public int getColumnCount()
        {
            return trackMerge ? trackColumnNames.length : checkColumnNames.length;
        }

        @Override
        public String getColumnName(int column)
        {
            return trackMerge ? trackColumnNames[column] : checkColumnNames[column];
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            // Column 1 is reported editable in either mode; in check-box mode that column is the
            // Include check box.
            if (columnIndex == INCLUDE_COLUMN)
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        public OEMessage getRowAt(int rowIndex)
        {
            // Vector.get throws ArrayIndexOutOfBoundsException for an index outside 0 to size-1;
            // the walks that step past a head row depend on its count matching the rows that
            // follow it.
            return myRows.get(rowIndex);
        }

        public Object getValueAt(int rowIndex, int columnIndex)
        {
            if (trackMerge)
            {
                return trackMergeGetValueAt(rowIndex, columnIndex);
            }
            else
            {
                return checkMergeGetValueAt(rowIndex, columnIndex);
            }
        }

        /**
         * Track-mode column map: the same values as checkMergeGetValueAt, one index lower because
         * there is no Include column; for example, Side is column 4 here and 5 there.
         */
        private Object trackMergeGetValueAt(int rowIndex, int columnIndex)
        {
            OEMessage rowMessage = getRowAt(rowIndex);
            switch (columnIndex)
            {
            case MERGE_COLUMN:
                return getMerge(rowMessage);
            case 1:
                return getNumTgts(rowMessage);
            case 2:
                return getSymbol(rowMessage);
            case 3:
                return getNetQty(rowMessage);
            case 4:
                return getSide(rowMessage);
            case 5:
                return getTgtPx(rowMessage);
            case 6:
                return getCompQty(rowMessage);
            case 7:
                return getTgtLvsQty(rowMessage);
            case 8:
                return getNumBuys(rowMessage);
            case 9:
                return getNumSells(rowMessage);
            case 10:
                return getAccount(rowMessage);
            case 11:
                return getAssgnUserName(rowMessage);
            default:
                return null;
            }
        }

        /**
         * Check-box mode column map; any index past 12 yields null, which shows as an empty cell.
         */
        private Object checkMergeGetValueAt(int rowIndex, int columnIndex)
        {
            OEMessage rowMessage = getRowAt(rowIndex);
            switch (columnIndex)
            {
            case MERGE_COLUMN:
                return getMerge(rowMessage);
            case INCLUDE_COLUMN:
                return getInclude(rowMessage);
            case 2:
                return getNumTgts(rowMessage);
            case 3:
                return getSymbol(rowMessage);
            case 4:
                return getNetQty(rowMessage);
            case 5:
                return getSide(rowMessage);
            case 6:
                return getTgtPx(rowMessage);
            case 7:
                return getCompQty(rowMessage);
            case 8:
                return getTgtLvsQty(rowMessage);
            case 9:
                return getNumBuys(rowMessage);
            case 10:
                return getNumSells(rowMessage);
            case 11:
                return getAccount(rowMessage);
            case 12:
                return getAssgnUserName(rowMessage);
            default:
                return null;
            }
        }

        private String getMerge(OEMessage rowMessage)
        {
            // Set only on merged rows by addTargetGroupToTable, as "Merge n"; target rows show
            // whatever field 65257 their message carries.
            return rowMessage.getString(65257);
        }

        private Boolean getInclude(OEMessage rowMessage)
        {
            // May be null, since addTargetGroupToTable sets field 65258 only in check-box mode.
            return rowMessage.getBooleanValue(65258);
        }

        private String getNumTgts(OEMessage rowMessage)
        {
            // On a merged row, field 65505 also serves as the count of member rows that follow it,
            // as read by updateMergeButton and getTargetMergeMessageList.
            return OEMessageUtil.getDisplayString(65505, rowMessage);
        }

        private String getSymbol(OEMessage rowMessage)
        {
            return rowMessage.getSymbol();
        }

        private String getNetQty(OEMessage rowMessage)
        {
            return OEMessageUtil.getDisplayString(65260, rowMessage);
        }

        private String getSide(OEMessage rowMessage)
        {
            // Maps trade type 1, 2, 3 and 99 to the BUY, SELL, SSHORT and BCOVER strings;
            // ColorCellRenderer colours the cell by these same strings, and any other type yields
            // null, shown as an empty cell.
            int tradeType = rowMessage.getTradeType();
            switch (tradeType)
            {
            case 1:
                return OrderEntryStrings.BUY_STRING;
            case 2:
                return OrderEntryStrings.SELL_STRING;
            case 3:
                return OrderEntryStrings.SSHORT_STRING;
            case 99:
                return OrderEntryStrings.BCOVER_STRING;
            default:
                return null;
            }
        }

        private String getTgtPx(OEMessage rowMessage)
        {
            // Example: a display string of "" or "0.00" is shown as MKT, while "12.50" is shown as
            // is; the isEmpty call requires a non-null result.
            String tgtPx = OEMessageUtil.getDisplayString(61, rowMessage);
            if (tgtPx.isEmpty() || tgtPx.equals(ZERO_DECIMAL_STRING))
            {
                tgtPx = "MKT";
            }
            return tgtPx;
        }

        private String getCompQty(OEMessage rowMessage)
        {
            return OEMessageUtil.getDisplayString(36876, rowMessage);
        }

        private String getTgtLvsQty(OEMessage rowMessage)
        {
            return OEMessageUtil.getDisplayString(36872, rowMessage);
        }

        private String getNumBuys(OEMessage rowMessage)
        {
            return OEMessageUtil.getDisplayString(65494, rowMessage);
        }

        private String getNumSells(OEMessage rowMessage)
        {
            return OEMessageUtil.getDisplayString(65497, rowMessage);
        }

        private String getAccount(OEMessage rowMessage)
        {
            return OEMessageUtil.getDisplayString(24, rowMessage);
        }

        private String getAssgnUserName(OEMessage rowMessage)
        {
            // Uppercases the name unless it is null or exactly "Multiple"; for example, "abc"
            // becomes "ABC", while "Multiple" keeps its case.
            String assignedUserName = rowMessage.getAssignedUsername();
            if (assignedUserName != null && !assignedUserName.equals("Multiple"))
            {
                assignedUserName = assignedUserName.toUpperCase();
            }
            return assignedUserName;
        }

        public void addRow(OEMessage row)
        {
            // Rows must arrive as a merged row followed directly by its targets;
            // fireTableDataChanged after each add refreshes the whole table.
            myRows.add(row);
            fireTableDataChanged();
        }
    }

    public class ColorCellRenderer extends DefaultTableCellRenderer
    {
        private static final long serialVersionUID = 3899016862226929978L;

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column)
        {
            Component cellComponent = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                    column);

            // Colours by the exact side strings from getSide: buy dark green, sell red, buy cover
            // green and short sell dark yellow. These backgrounds are set after the default
            // renderer runs, so they also replace the selection highlight.
            if (OrderEntryStrings.BUY_STRING.equals(value))
            {
                cellComponent.setBackground(Color.GREEN.darker());
            }
            else if (OrderEntryStrings.SELL_STRING.equals(value))
            {
                cellComponent.setBackground(Color.RED);
            }
            else if (OrderEntryStrings.BCOVER_STRING.equals(value))
            {
                cellComponent.setBackground(Color.GREEN);
            }
            else if (OrderEntryStrings.SSHORT_STRING.equals(value))
            {
                cellComponent.setBackground(Color.YELLOW.darker());
            }

            // set the foreground color for the text in the cell
            cellComponent.setForeground(Color.BLACK);

            return cellComponent;
        }
    }

    public class MergeWithIconRenderer extends DefaultTableCellRenderer
    {
        private static final long serialVersionUID = 3491147425240222601L;

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column)
        {
            // Does not call the default renderer's method, so it sets the text, icon and colours
            // itself; the cast expects the String from getMerge.
            setText((String) value);

            // Looks the row up by view index, which matches the model index because no row sorter
            // is installed.
            OEMessage oeMessage = targetMergingTableModel.getRowAt(row);
            String mergedTarget = oeMessage.getString(65259);
            if (mergedTarget != null && mergedTarget.equals(MERGED_TARGET_STR))
            {
                // Only merged rows get the down-arrow icon, with the text placed on its leading
                // side; the icon is loaded on every paint of such a cell.
                Icon downIcon = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/down-arrow.svg", 10);
                setHorizontalAlignment(SwingConstants.LEADING);
                setHorizontalTextPosition(SwingConstants.LEADING);
                setIcon(downIcon);
            }
            else
            {
                // One renderer instance draws every cell, so the icon must be cleared on rows that
                // are not merged.
                setIcon(null);
            }

            if (isSelected)
            {
                setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            }
            else
            {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }

            return this;
        }
    }

    private class CheckBoxCellRenderer extends JCheckBox implements TableCellRenderer
    {
        private static final long serialVersionUID = 400019033346979547L;

        CheckBoxCellRenderer()
        {
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column)
        {
            OEMessage oeMessage = targetMergingTableModel.getRowAt(row);
            String mergedTarget = oeMessage.getString(65259);
            if (mergedTarget != null && mergedTarget.equals(MERGED_TARGET_STR))
            {
                // a merged target row has its check box on the left
                setHorizontalAlignment(SwingConstants.LEFT);
            }
            else
            {
                setHorizontalAlignment(SwingConstants.CENTER);
            }

            // Shows the Boolean from getInclude; the same component instance is reused for every
            // cell.
            if (value instanceof Boolean)
            {
                Boolean boolValue = (Boolean) value;
                setSelected(boolValue.booleanValue());
            }

            if (isSelected)
            {
                setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            }
            else
            {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }

            return this;
        }
    }

    private class CheckBoxCellEditor extends DefaultCellEditor implements ItemListener
    {
        private final JCheckBox checkBox;

        public CheckBoxCellEditor()
        {
            // DefaultCellEditor built on a check box; this class also listens to that box, so each
            // toggle updates the Merge button and ends the edit at once.
            super(new JCheckBox());
            checkBox = (JCheckBox) getComponent();
            checkBox.addItemListener(this);
        }

        @Override
        public Object getCellEditorValue()
        {
            return Boolean.valueOf(checkBox.isSelected());
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
                int column)
        {
            OEMessage oeMessage = targetMergingTableModel.getRowAt(row);
            // Field 65258 is flipped when editing starts, not when the value is committed, because
            // the model keeps AbstractTableModel's empty setValueAt, so this replace is what
            // records the change. For example, a checked row clicked once becomes unchecked in its
            // message. This requires field 65258 to be set, as addTargetGroupToTable does in
            // check-box mode.
            Boolean include = oeMessage.getBooleanValue(65258);
            // need to replace the value in the appropriate OEMessage
            oeMessage.replaceField(new OEFieldBoolean(65258, !include.booleanValue()));

            String mergedTarget = oeMessage.getString(65259);
            if (mergedTarget != null && mergedTarget.equals(MERGED_TARGET_STR))
            {
                // a merged target row has its check box on the left
                checkBox.setHorizontalAlignment(SwingConstants.LEFT);
            }
            else
            {
                checkBox.setHorizontalAlignment(SwingConstants.CENTER);
            }

            // super sets the box from the passed cell value; the component it returns is the same
            // checkBox.
            JCheckBox cBox = (JCheckBox) super.getTableCellEditorComponent(table, value, isSelected, row, column);
            // If the edited row is not the table's selected row, isSelected is inverted before the
            // background is chosen; for example, false on another row becomes true and gives the
            // selection background.
            if (row != table.getSelectedRow())
            {
                isSelected = !isSelected;
            }
            if (isSelected)
            {
                checkBox.setBackground(table.getSelectionBackground());
            }
            else
            {
                checkBox.setBackground(table.getBackground());
            }
            return cBox;
        }

        @SuppressWarnings("synthetic-access")
        @Override
        public void itemStateChanged(ItemEvent e)
        {
            // Each toggle recounts the groups before editing stops, so the button reflects the
            // field just flipped in getTableCellEditorComponent.
            updateMergeButton();

            super.fireEditingStopped();
        }
    }

    private void updateMergeButton()
    {
        // the merge button is only enabled when at least one merge group is
        // selected
        // A target group has the rule that for a target group to be valid, a
        // minimum of two targets must be checked

        boolean enable = false;
        int rowCount = targetMergingTableModel.getRowCount();
        // Looks for a head row: one that is included and has a non-empty merge name, which only
        // merged rows get from addTargetGroupToTable. The scan ends at the first valid group. When
        // a head is not included, its members are visited one by one by this loop and skipped
        // unless they carry a merge name.
        for (int rowIndex = 0; rowIndex < rowCount && !enable; rowIndex++)
        {
            OEMessage message = targetMergingTableModel.getRowAt(rowIndex);
            String mergeName = message.getString(65257);
            Boolean included = message.getBooleanValue(65258);

            // the added safety of checking for null values because of the
            // boolean value
            // the field is always added to the output and if the underlying
            // value is null then
            // a call to getBoolean returns null and then auto unboxing is
            // applied
            // causing a null point exception
            if (included != null && Boolean.TRUE.equals(included) && !Strings.isNullOrEmpty(mergeName))
            {
                int numSelected = 0;

                // Field 65505 on the head gives how many member rows follow, and rowIndex advances
                // through them here so the outer loop resumes after the group. Example: a checked
                // head with count 3 and members checked, unchecked, checked reaches numSelected 2
                // on the third member, which enables the button.
                long count = message.getLongValue(65505);
                for (int index = 0; index < count; index++)
                {
                    rowIndex++;
                    message = targetMergingTableModel.getRowAt(rowIndex);
                    included = message.getBooleanValue(65258);
                    if (included != null && Boolean.TRUE.equals(included))
                    {
                        numSelected++;
                    }

                    if (numSelected > 1)
                    {
                        // at least two selected so this target merge group is
                        // valid
                        enable = true;
                        break;
                    }
                }
            }
        }

        mergeButton.setEnabled(enable);
    }

    private void setTargetMergeData()
    {
        // Kept for sendSelectedTargetMergeGroupsToServer, which pairs it with the table's groups
        // by position.
        allTargetMergeGroups = TargetMergeCollection.getInstance().getTargetMergeGroupList();

        if (!trackMerge)
        {
            // Check-box mode lists every group, labelled Merge 1, Merge 2 and so on in list order.
            for (int index = 0; index < allTargetMergeGroups.size(); index++)
            {
                TargetMergeGroup group = allTargetMergeGroups.get(index);
                addTargetGroupToTable(group, index + 1);
            }
        }
        else
        {
            // Track mode keeps only the groups containing a target whose field 36903 equals the
            // tracked message's, each labelled Merge 1. The break stops checking a group's other
            // targets once one matches, so a group is added at most once.
            long trackMergeTargetID = OEMessageUtil.getLongAsLong(36903, trackMergeMessage);

            for (TargetMergeGroup group : allTargetMergeGroups)
            {
                List<OrderMessage> availableTargets = group.getTargets();
                for (OrderMessage orderMessage : availableTargets)
                {
                    long targetID = OEMessageUtil.getLongAsLong(36903, orderMessage);
                    if (targetID == trackMergeTargetID)
                    {
                        addTargetGroupToTable(group, 1);
                        break;
                    }
                }
            }
        }
    }

    void addTargetGroupToTable(TargetMergeGroup group, int index)
    {
        // add the merged target row
        OEMessage mergedTargetMessage = group.getMergedTarget().toOEMessage().deepCopy();
        // Marks the head row; getTargetMergeMessageList starts a new group at each row whose field
        // 65259 is non-null, and the renderers and editor compare this field with
        // MERGED_TARGET_STR.
        mergedTargetMessage.setString(65259, MERGED_TARGET_STR);
        // Include flags are set only in check-box mode, where every row starts checked.
        if (!trackMerge)
        {
            mergedTargetMessage.replaceField(new OEFieldBoolean(65258, true));
        }

        mergedTargetMessage.setString(65257, "Merge " + index);
        targetMergingTableModel.addRow(mergedTargetMessage);

        // add the associated targets that make up the merged target
        List<OrderMessage> availableTargets = group.getTargets();
        // Member rows follow their head directly; the group walks take field 65505 on the head as
        // the number of these rows.
        for (OrderMessage orderMessage : availableTargets)
        {
            OEMessage targetMessage = orderMessage.toOEMessage().deepCopy();
            if (!trackMerge)
            {
                targetMessage.replaceField(new OEFieldBoolean(65258, true));
            }
            targetMergingTableModel.addRow(targetMessage);
        }
    }

    public void sendSelectedTargetMergeGroupsToServer()
    {
        Vector<Vector<OEMessage>> targetMergeGroupMessageList = getTargetMergeMessageList();

        // Sends nothing unless the table holds exactly as many groups as the collection, because
        // groups are matched to allTargetMergeGroups by index; in check-box mode both come from
        // the same list in the same order.
        if (allTargetMergeGroups.size() == targetMergeGroupMessageList.size())
        {
            for (int index = 0; index < targetMergeGroupMessageList.size(); index++)
            {
                Vector<OEMessage> oeMessageList = targetMergeGroupMessageList.get(index);
                int numberOfTargetMerges = getTargetIDsForThisGroup(oeMessageList).size();
                // The count is of target IDs to send, so the merged row is not counted. Example: a
                // checked merged row plus two checked targets gives 2, and the group is sent.
                if (numberOfTargetMerges > 1)
                {
                    TargetMergeGroup targetMergeList = allTargetMergeGroups.get(index);
                    // do merge process
                    OrderMessage orderMessage = getGroupMergeOrderMessage(oeMessageList, targetMergeList);

                    // Prints each outgoing message to standard output before it is sent.
                    System.out.println(orderMessage.toOEMessage().toString(2));
                    System.out.println();

                    OEServerConnection.sendMessage(orderMessage);
                }
            }
        }
    }

    /**
     * Rebuilds the groups from table order. Each row with a non-null field 65259 opens a list
     * holding that row and the next count rows, where count is its field 65505. Example: a head at
     * row 0 with count 2 gives rows 0, 1 and 2, and the scan resumes at row 3.
     */
    private Vector<Vector<OEMessage>> getTargetMergeMessageList()
    {
        Vector<Vector<OEMessage>> targetMergeGroupList = new Vector<Vector<OEMessage>>();
        int rowCount = targetMergingTableModel.getRowCount();
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++)
        {
            OEMessage oeMessage = targetMergingTableModel.getRowAt(rowIndex);
            String mergedTarget = oeMessage.getString(65259);
            if (mergedTarget != null)
            {
                Vector<OEMessage> groupList = new Vector<OEMessage>();
                groupList.add(oeMessage);

                long count = oeMessage.getLongValue(65505);
                for (int index = 0; index < count; index++)
                {
                    rowIndex++;
                    oeMessage = targetMergingTableModel.getRowAt(rowIndex);
                    groupList.add(oeMessage);
                }

                targetMergeGroupList.add(groupList);
            }
        }
        return targetMergeGroupList;
    }

    /**
     * Builds one message of type 36980 holding the connection ID in field 51, the merged row's
     * field 61 price, the group exchange in field 29 and the merge-to account in field 60, then
     * one field 36903 for each included target ID, in row order.
     */
    private OrderMessage getGroupMergeOrderMessage(Vector<OEMessage> messageList, TargetMergeGroup targetMergeGroup)
    {
        OrderMessageBuilder orderMessageBuilder = ImmutableOrderMessage.builder()
                .setType(36980).addField(getConnectID())
                .addField(getMergedPrice(messageList)).addField(getExchange(targetMergeGroup))
                .addField(getAccount(targetMergeGroup));

        Vector<Long> targetIDsList = getTargetIDsForThisGroup(messageList);
        for (Long targetID : targetIDsList)
        {
            orderMessageBuilder.addField(new OEFieldLong(36903, targetID.longValue()));
        }
        return orderMessageBuilder.build();
    }

    private OEFieldLong getExchange(TargetMergeGroup targetMergeGroup)
    {
        return new OEFieldLong(29, targetMergeGroup.getExchange());
    }

    private OEFieldDouble getMergedPrice(Vector<OEMessage> messageList)
    {
        // Reads the price from the group's own merged row, the first in its list.
        return messageList.get(0).getPrice(61);
    }

    private OEFieldLong getConnectID()
    {
        return new OEFieldLong(51, OEServerConnection.getConnectionID(17));
    }

    private OEFieldLong getAccount(TargetMergeGroup targetMergeGroup)
    {
        int accountNumber = getAccountNumber(targetMergeGroup.getAccountGroup().getMergeToAccount());
        return new OEFieldLong(60, accountNumber);
    }

    private int getAccountNumber(OEMessageAccount account)
    {
        int accountNumber = 0;

        try
        {
            // Any exception from the lookup, including a null account, leaves the number at 0, so
            // field 60 is then sent as 0.
            accountNumber = account.getAccountNumber();
        }
        catch (Exception exception)
        {
        }

        return accountNumber;
    }

    /**
     * Returns the field 36903 values of included member rows, but only when the head row is itself
     * included. An unchecked head, a null list or an empty list gives an empty result, so the
     * group is not sent. Members without field 36903 are skipped.
     */
    private Vector<Long> getTargetIDsForThisGroup(Vector<OEMessage> messageList)
    {
        Vector<Long> targetIDsList = new Vector<Long>();
        if (messageList != null && messageList.size() > 0)
        {
            // first item in the list is always the merged target
            OEMessage message = messageList.get(0);
            Boolean included = message.getBooleanValue(65258);
            if (included != null && Boolean.TRUE.equals(included))
            {
                // start at 1 because we don't care about the merged target
                for (int index = 1; index < messageList.size(); index++)
                {
                    message = messageList.get(index);
                    included = message.getBooleanValue(65258);
                    if (included != null && Boolean.TRUE.equals(included))
                    {
                        OEFieldLong targetIdField = message.getLong(36903);
                        if (targetIdField != null)
                        {
                            long targetId = targetIdField.getLongInteger();
                            targetIDsList.add(targetId);
                        }
                    }
                }
            }
        }
        return targetIDsList;
    }
}
