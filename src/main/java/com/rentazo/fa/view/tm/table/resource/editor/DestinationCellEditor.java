/*
 * Edits a row's destination with a NeoDestinationComboBox in the trade-manager context. When
 * editing starts, it narrows the choices using the node's first symbol, a comma-separated list
 * stored in field 1790, and the integer in field 1302 as the settle type. Items pass back
 * unchanged on commit. Choosing "Setup..." also opens the destinations preferences dialog on the
 * event thread. isCellEditable checks the cell's position, then the node type, editability,
 * symbol, column format and destination lock.
 */
package com.rentazo.fa.view.tm.table.resource.editor;

import com.google.common.collect.Streams;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.treetable.ColumnFormat;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OETicketDestinationsPrefsPanel;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.TMTableUtil;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;
import com.rentazo.fa.view.tm.table.tree.EditableTreeTableNode;
import com.rentazo.util.Util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Optional;
import java.util.function.Function;
import java.util.regex.Pattern;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class DestinationCellEditor extends NJComboBoxAbstractCellEditor {

    /**
     * A lock on this field makes the cell read-only.
     */
    private static final TMField DESTINATION_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-42");

    Pattern delimiter = Pattern.compile(",");

    /**
     * One filter is reused for every edit and cleared each time a symbol is found.
     */
    NeoDestinationComboBox.DestinationFilter filter = new NeoDestinationComboBox.DestinationFilter();

    public DestinationCellEditor(TMTable tmTable) {
        super(new NeoDestinationComboBox(tmTable.getComponent(), CustomDestinationUtils.Context.TRADE_MANAGER));
        getNeoComboBox().setAutoCompleteEnabled(true);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // reset the filter
        getNeoComboBox().setDestinationFilter(null);
        if (value instanceof ColumnValue) {
            ColumnValue columnValue = (ColumnValue) value;

            // needed for display symbol context
            Streams.stream(columnValue.getTreeTableNode().firstSymbolData()).forEach(s -> {
                // we need this to set the context for the context aware destinations
                getNeoComboBox().setSymbol(s, OESettingsData.getDefaults());

                // then set the destination filter
                filter.clearDestinations();
                Optional<OEFieldString> textField = columnValue.getTreeTableNode().getOEFieldString(1790);
                if (textField.isPresent()) {
                    String targetDestCSV = textField.get().getDataAsString();
                    if (Util.isNotEmpty(targetDestCSV)) {
                        // Example: "A,B" adds "A" and "B". Parts are not trimmed, so "A, B" adds "
                        // B" with its leading space.
                        String[] destList = delimiter.split(targetDestCSV);
                        for (String destName : destList) {
                            filter.addDestination(destName);
                        }
                    }
                }
                // The filter is installed even when no names were added.
                getNeoComboBox().setDestinationFilter(filter);
                final Optional<OEField> settleTypeField = columnValue.getTreeTableNode().getOEField(1302);
                if (settleTypeField.isPresent()) {
                    final int settleType = settleTypeField.get().getDataAsInt();
                    TMTableUtil.updateDestinationsBySettlementType(settleType, getNeoComboBox());
                }

            });


        }
        // The superclass builds the component, converting the value through
        // transformValueToComboItem.
        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    @Override
    protected Object transformValueToComboItem(Object value) {
        if (value instanceof ColumnValue) {
            // A ColumnValue is shown as its string form; any other value goes to the combo box as
            // is.
            return value.toString();
        }
        return value;
    }

    @Override
    protected Object transformComboItemToValue(Object value) {
        return value;
    }

    @Override
    public boolean stopCellEditing() {
        Object selectedObject = getNeoComboBox().getSelectedItem();
        // With nothing selected, editing stops without the setup check.
        if (selectedObject == null) {
            return super.stopCellEditing();
        }

        String destString = findDisplayString(selectedObject);

        // Case-insensitive match; the setup entry still ends the edit normally.
        if ("Setup...".equalsIgnoreCase(destString)) {
            doSetupDialog(editor.getParent());
        }
        return super.stopCellEditing();
    }

    @Override
    public boolean isCellEditable(EventObject eventObject) {
        // A null event, or one not raised by a JTable, never starts editing.
        if (eventObject == null) {
            return false;
        }

        Object source = eventObject.getSource();
        if (!(source instanceof JTable)) {
            return false;
        }

        JTable table = (JTable) source;
        int row;
        int column;
        if (eventObject instanceof MouseEvent) {
            MouseEvent mouseEvent = (MouseEvent) eventObject;
            Point mouseLoc = mouseEvent.getPoint();
            column = table.columnAtPoint(mouseLoc);
            row = table.rowAtPoint(mouseLoc);
        } else {
            // With no selection these are -1, which the range check below rejects.
            row = table.getSelectedRow();
            column = table.getSelectedColumn();
        }

        if (row >= 0 && column >= 0 &&
                row < table.getRowCount() && column < table.getColumnCount()) {
            // The indices are passed to the model's getValueAt exactly as read from the table.
            Object value = table.getModel().getValueAt(row, column);
            return isEditableColumnValue(column, value);
        }
        return false;
    }

    private boolean isEditableColumnValue(int column, Object value) {
        if (!(value instanceof ColumnValue)) {
            return false;
        }

        ColumnValue columnValue = (ColumnValue) value;
        TreeTableNode node = columnValue.getTreeTableNode();

        if (!(node instanceof EditableTreeTableNode)) {
            return false;
        }

        if (!node.isEditable()) {
            return false;
        }

        Optional<SymbolData> symbol = node.firstSymbolData();
        if (symbol.isPresent() && symbol.get().isCashItem()) {
            return false;
        }

        ColumnFormat columnFormat = node.getTreeTableRow().getColumnFormat();
        // Example: a format of size 5 makes column 5 and above read-only.
        if (column >= columnFormat.size()) {
            return false;
        }

        return !node.isLocked(DESTINATION_FID);
    }

    private void doSetupDialog(final Container parent) {
        // invokeLater lets stopCellEditing return and the edit finish before the dialog opens.
        SwingUtilities.invokeLater(() -> OETicketDestinationsPrefsPanel.showAsDialog(
                parent, OESettingsData.loadDefaults(),
                3,
                CustomDestinationUtils.Context.TRADE_MANAGER));
    }

    /**
     * Returns null for null, and otherwise the destination's display string, the string itself, or
     * toString.
     */
    private String findDisplayString(Object object) {
        String str = null;
        if (object instanceof OEFieldDestination) {
            str = ((OEFieldDestination)object).getDisplayString();
        } else if (object instanceof String) {
            str = (String)object;
        } else if (object != null) {
            str = object.toString();
        }
        return str;
    }

    private NeoDestinationComboBox getNeoComboBox() {
        // The editor is the NeoDestinationComboBox that the constructor hands to the superclass.
        return (NeoDestinationComboBox) editor;
    }


    /**
     * Factory that creates an editor for the given TMTable's component.
     */
    public static Function<TMTable, DestinationCellEditor> DESTINATION_CELL_EDITOR = DestinationCellEditor::new;
}
