/*
 * Parameters renderer that matches only cells whose ColumnValue field ID equals the ID given when
 * it is built. The factories bind that ID ahead of time. For example, withField(45) returns a
 * function that, given any table, builds a renderer matching field 45 on it.
 */
package com.rentazo.fa.view.tm.table.resource.renderer;

import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;

import java.util.function.BiFunction;
import java.util.function.Function;

public class AbstractTextTMRenderer extends ParametersTMRenderer {
    private final int fieldID;

    public AbstractTextTMRenderer(TMTable tmTable, int fieldID) {
        super(tmTable);
        this.fieldID = fieldID;
    }

    @Override
    public boolean isValidColumn(Object cellValue) {
        if (cellValue instanceof ColumnValue) {
            ColumnValue columnValue = (ColumnValue) cellValue;
            TMField field = columnValue.getField();
            // Any cell value that is not a ColumnValue, null included, never matches.
            return field.getID() == this.fieldID;
        } else {
            return false;
        }
    }

    public final static BiFunction<TMTable, Integer, AbstractTextTMRenderer> textRenderer = (tmTable, fieldID) -> new AbstractTextTMRenderer(tmTable,
                                                                                                                   fieldID);

    public static Function<TMTable, AbstractTextTMRenderer> withField(int fieldID) {
        return tmTable -> textRenderer.apply(tmTable, fieldID);
    }

}
