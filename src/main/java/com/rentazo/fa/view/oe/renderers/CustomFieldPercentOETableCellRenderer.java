/*
 * Shows a custom field as a percentage. An OEFieldLong uses its own display string. Any other
 * value is parsed as a double, multiplied by 100, rounded to two places and given a "%" suffix, so
 * "0.1234" becomes 12.34%. Unparseable text returns null, which makes the superclass format the
 * cell itself.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.oe.OEFieldLong;

public class CustomFieldPercentOETableCellRenderer extends DoubleOETableCellRenderer {

    protected String getStringToDraw() {
        String cellString = null;
        if (theCellObject instanceof OEFieldLong) {
            cellString = ((OEFieldLong) theCellObject).getDisplayString();
        } else if (theCellObject != null) {
            cellString = theCellObject.toString();
            try {
                Double d = Double.parseDouble(cellString);
                cellString = NumberFormatUtil.roundDoubleTo((d * 100), 2) + "%";
            } catch (NumberFormatException nfe) {
                cellString = null;
            }
        }
        return cellString;
    }

}
