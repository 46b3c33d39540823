/*
 * Narrows the parameters renderer to OEField cells with ID 45; null and other types are rejected.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.oe.OEField;

public class InfoTextOETableCellRenderer extends ParametersOETableCellRenderer {

    @Override
    public boolean isValidColumn(final Object cellValue) {
        return cellValue instanceof OEField &&
            ((OEField) cellValue).getID() == 45;

    }
}
