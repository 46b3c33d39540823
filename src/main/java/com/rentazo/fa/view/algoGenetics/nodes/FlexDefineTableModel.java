/*
 * A four-column Swing table model for flex parameters: name, base default, a Boolean display flag,
 * and a new default that holds a FlexPropertyData. The rows live in this class's own Vector
 * instead of DefaultTableModel's storage, so every accessor and mutator is overridden to use that
 * list, and each change fires tableDataChanged. Column 3 also drives the parent/child rules. A row
 * is locked while its parent parameter's current data is not among the values in the row's parent
 * condition vector, and getParentRowIndex maps a row to the index of its parent row.
 */
package com.rentazo.fa.view.algoGenetics.nodes;

import com.rentazo.fa.data.algoGenetics.FlexPropertyData;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.AlgoGeneticsLangBundle;
import com.rentazo.resources.ResourceHandler;

import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Model for the property details table.
 */
public class FlexDefineTableModel extends DefaultTableModel implements ChangeListener {

    /**
     * The header for column 1 is the base-default label; getColumnName never returns
     * DEFAULT_COLUMN_NAME.
     */
    Logger log = LoggerFactory.getLogger(FlexDefineTableModel.class);

    protected static ResourceHandler stringBundle = Resource.getResource(AlgoGeneticsLangBundle.class);

    protected static final String PARAMETER_NAME_COLUMN_NAME = stringBundle.getString("AGFlex_AlgoParam");
    protected static final String BASE_DEFAULT_COLUMN_NAME = stringBundle.getString("AGFlex_BaseDefault");
    protected static final String DEFAULT_COLUMN_NAME = stringBundle.getString("AGFlex_Default");
    protected static final String DISPLAY_COLUMN_NAME = stringBundle.getString("AGFlex_Display");
    protected static final String NEW_DEFAULT_COLUMN_NAME = stringBundle.getString("AGFlex_NewDefault");

    // Column indexes.
    protected static final int PARAMETER_NAME_COLUMN_INDEX = 0;
    protected static final int DEFAULT_COLUMN_INDEX = 1;
    protected static final int DISPLAY_COLUMN_INDEX = 2;
    protected static final int NEW_DEFAULT_COLUMN_INDEX = 3;

    protected static final int NUM_COLS = 4;

    /**
     * The only row storage used, read and changed through the overrides below.
     */
    protected final Vector<FlexDefineTableRow> rows = new Vector<FlexDefineTableRow>();

    @Override
    public int getRowCount() {
        // The DefaultTableModel constructor calls this override before this class's field
        // initializers run, when rows is still null, so zero is reported then.
        int numRows = 0;
        if (rows != null) {
            numRows = rows.size();
        }
        return numRows;
    }

    @Override
    public int getColumnCount() {
        return NUM_COLS;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case PARAMETER_NAME_COLUMN_INDEX :
                return PARAMETER_NAME_COLUMN_NAME;
            case DEFAULT_COLUMN_INDEX :
                return BASE_DEFAULT_COLUMN_NAME;
            case DISPLAY_COLUMN_INDEX :
                return DISPLAY_COLUMN_NAME;
            case NEW_DEFAULT_COLUMN_INDEX :
                return NEW_DEFAULT_COLUMN_NAME;
            default :
                throw new IllegalArgumentException("Unhandled column: " + column);
        }
    }

    @Override
    public Class<?> getColumnClass(int col) {
        if (col == DISPLAY_COLUMN_INDEX) {
            return Boolean.class;
        } else {
            return String.class;
        }
    }

    /**
     * Scans column 3 in row order and returns the first FlexPropertyData whose ID equals the
     * parent ID of param, or null when there is none. Every row's new default must be a
     * FlexPropertyData, or the cast fails.
     */
    protected FlexPropertyData getParentParam(FlexPropertyData param) {
        FlexPropertyData parentParam = null;
        for (int i = 0; i < this.getRowCount(); i++) {
            FlexPropertyData fpd = (FlexPropertyData)getValueAt(i, NEW_DEFAULT_COLUMN_INDEX);
            if (fpd.getParamID() == param.getParentParamID()) {
                parentParam = fpd;
                break;
            }
        }
        return parentParam;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // The parent condition is checked first and can lock a whole row. For example, a child
        // with condition vector ["Yes"] whose parent's data reads "No" cannot be edited in any
        // column. A row without a parent or without a condition vector skips this check.
        if (rowIndex >= 0) {
            FlexDefineTableRow row = rows.get(rowIndex);
            FlexPropertyData fpd = (FlexPropertyData)row.getNewDefaultValue();
            FlexPropertyData parentParam = getParentParam(fpd);
            Vector<String> parentConditionVector = fpd.getParentConditionVector();
            if ((parentParam != null) && (parentConditionVector != null)) {
                if (!parentConditionVector.contains(parentParam.getData().toString())) {
                    return false;
                }
            }
        }
        // Only the display and new-default columns can be edited; the name and base default
        // columns are read-only.
        if (columnIndex >= DISPLAY_COLUMN_INDEX) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // An out-of-range row or an unknown column yields null instead of an exception.
        if (rowIndex < rows.size()) {
            FlexDefineTableRow row = rows.get(rowIndex);
            switch (columnIndex) {
                case PARAMETER_NAME_COLUMN_INDEX :
                    return row.getParameterName();
                case DEFAULT_COLUMN_INDEX :
                    return row.getDefaultValue();
                case DISPLAY_COLUMN_INDEX :
                    return row.isDisplayedParameter();
                case NEW_DEFAULT_COLUMN_INDEX :
                    return row.getNewDefaultValue();
                default :
                    break;
            }
        }
        return null;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (rowIndex < rows.size()) {
            FlexDefineTableRow row = rows.get(rowIndex);
            switch (columnIndex) {
                case DISPLAY_COLUMN_INDEX :
                    // The value must be a non-null Boolean; unboxing a null throws.
                    row.setDisplayedParameter((boolean)(((Boolean)aValue)));
                    break;
                case NEW_DEFAULT_COLUMN_INDEX :
                    row.setNewDefaultValue(aValue);
                    break;
                default :
                    break;
            }

            // This fires even for columns the switch ignores, so any call makes the table redraw.
            fireTableDataChanged();
        }
    }

    /**
     * Returns -1 when the row has no parent in this model. Otherwise it finds the parent's
     * FlexPropertyData and then scans again for the first row whose ID matches it.
     */
    public int getParentRowIndex(FlexDefineTableRow childRow) {
        int parentRowIndex = -1;
        FlexPropertyData fpd = (FlexPropertyData)childRow.getNewDefaultValue();
        FlexPropertyData parentParam = getParentParam(fpd);
        if (parentParam != null) {
            int parentParamID = parentParam.getParamID();

            for (int i = 0; i < rows.size(); i++) {
                FlexDefineTableRow row = rows.get(i);
                FlexPropertyData param = (FlexPropertyData)row.getNewDefaultValue();
                if (param.getParamID() == parentParamID) {
                    parentRowIndex = i;
                    break;
                }
            }
        }
        return parentRowIndex;
    }

    public void addRow(FlexDefineTableRow row) {
        rows.add(row);
        fireTableDataChanged();
    }

    public FlexDefineTableRow getRow(int rowIndex) {
        // An index outside the list throws from Vector.get.
        return rows.get(rowIndex);
    }

    @Override
    public void removeRow(int row) {
        rows.remove(row);
        fireTableDataChanged();
    }

    public void clear() {
        rows.clear();
        fireTableDataChanged();
    }

    /**
     * Registered change events have no effect on this model.
     */
    public void stateChanged(ChangeEvent event) {
    }
}
