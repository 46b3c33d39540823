/*
 * A two-column Swing table model for the flex view: parameter name and value. The value column
 * holds each row's FlexPropertyData, and that column both displays and edits it. Rows live in this
 * class's own Vector, every mutation fires tableDataChanged, and the parent rule locks a row while
 * its parent's data is not in the row's parent condition vector. Every column reports String as
 * its class.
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
public class FlexViewTableModel extends DefaultTableModel implements ChangeListener {

    Logger log = LoggerFactory.getLogger(FlexViewTableModel.class);

    protected final static ResourceHandler stringBundle = Resource.getResource(AlgoGeneticsLangBundle.class);

    protected final static String PARAMETER_NAME_COLUMN_NAME = stringBundle.getString("AGFlex_AlgoParam");
    protected final static String VALUE_COLUMN_NAME = stringBundle.getString("AGFlex_Value");

    // Column indexes.
    protected static final int PARAMETER_NAME_COLUMN_INDEX = 0;
    protected static final int VALUE_COLUMN_INDEX = 1;

    protected static final int NUM_COLS = 2;

    /**
     * The only row storage used; DefaultTableModel's own data vector stays empty.
     */
    protected Vector<FlexViewTableRow> rows = new Vector<FlexViewTableRow>();

    @Override
    public int getRowCount() {
        // Guards the call the DefaultTableModel constructor makes before rows is initialised.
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
            case VALUE_COLUMN_INDEX :
                return VALUE_COLUMN_NAME;
            default :
                throw new IllegalArgumentException("Unhandled column: " + column);
        }
    }

    @Override
    public Class<?> getColumnClass(int col) {
        return String.class;
    }

    /**
     * Returns the first row's FlexPropertyData, in row order, whose ID equals param's parent ID,
     * or null. Every value in column 1 must be a FlexPropertyData, or the cast fails.
     */
    protected FlexPropertyData getParentParam(FlexPropertyData param) {
        FlexPropertyData parentParam = null;
        for (int i = 0; i < this.getRowCount(); i++) {
            FlexPropertyData fpd = (FlexPropertyData)getValueAt(i, VALUE_COLUMN_INDEX);
            if (fpd.getParamID() == param.getParentParamID()) {
                parentParam = fpd;
                break;
            }
        }
        return parentParam;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // A parent whose current data is missing from the child's condition vector locks the whole
        // row; for example, condition ["On"] against parent data "Off" returns false. A negative
        // row skips this check.
        if (rowIndex >= 0) {
            FlexViewTableRow row = rows.get(rowIndex);
            FlexPropertyData fpd = (FlexPropertyData)row.getDefaultValue();
            FlexPropertyData parentParam = getParentParam(fpd);
            Vector<String> parentConditionVector = fpd.getParentConditionVector();
            if ((parentParam != null) && (parentConditionVector != null)) {
                if (!parentConditionVector.contains(parentParam.getData().toString())) {
                    return false;
                }
            }
        }
        // Only the value column can be edited, and only when the parent check above passes; the
        // name column never can.
        if (columnIndex >= VALUE_COLUMN_INDEX) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // An out-of-range row or an unknown column yields null instead of an exception.
        if (rowIndex < rows.size()) {
            FlexViewTableRow row = rows.get(rowIndex);
            switch (columnIndex) {
                case PARAMETER_NAME_COLUMN_INDEX :
                    return row.getParameterName();
                case VALUE_COLUMN_INDEX :
                    return row.getDefaultValue();
                default :
                    break;
            }
        }
        return null;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (rowIndex < rows.size()) {
            FlexViewTableRow row = rows.get(rowIndex);
            switch (columnIndex) {
                case VALUE_COLUMN_INDEX :
                    // Edits replace the row's default value, the same object getParentParam reads,
                    // so the new value immediately affects whether child rows can be edited.
                    row.setDefaultValue(aValue);
                    break;
                default :
                    break;
            }

            // Fires even when the column was ignored, so the whole table redraws after any call.
            fireTableDataChanged();
        }
    }

    public void addRow(FlexViewTableRow row) {
        rows.add(row);
        fireTableDataChanged();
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

    @Override
    public void stateChanged(ChangeEvent event) {
    }
}
