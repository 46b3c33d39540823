/*
 * Parameters renderer whose isValidColumn accepts only cells holding a ColumnValue with field ID
 * 45. Any other value, null included, is rejected. A static function builds one renderer for
 * whatever table it is given.
 */
package com.rentazo.fa.view.tm.table.resource.renderer;

import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;

import java.util.function.Function;

public class ApprovedDestinationListTMRenderer extends ParametersTMRenderer {

    public ApprovedDestinationListTMRenderer(TMTable tmTable) {
        super(tmTable);
    }

    @Override
    public boolean isValidColumn(Object cellValue) {
        if (cellValue instanceof ColumnValue) {
            ColumnValue columnValue = (ColumnValue) cellValue;
            TMField field = columnValue.getField();
            return field.getID() == 45;
        } else {
            return false;
        }
    }
    
    public final static  Function<TMTable, ApprovedDestinationListTMRenderer> targetApprovedDestsRenderer = 
    																	tmTable -> new ApprovedDestinationListTMRenderer(tmTable);

}
