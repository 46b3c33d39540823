package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OETradeMessage;

/**
 * The renderer for SLED Prices
 */
public class SledPriceOETableCellRenderer extends StrategyExecutionPriceOETableCellRenderer {


    /**
     * gets the proper Price display string based on object type
     *
     * @param inValue
     *     the cell value to convert
     * @return the converted string
     */
    protected String getPriceString(Object inValue) {
        // Only a double field with ID 1343 is formatted. Any other double field shows empty text,
        // other values show their toString and null shows empty text.
        String value = "";
        if (inValue instanceof OEFieldDouble) {
            OEFieldDouble inValueField = (OEFieldDouble) inValue;
            if (inValueField.getID() == 1343) {
                //the raw value is formatted with the row's display price base
                int base = getDisplayPriceBaseForSledField();
                double price = inValueField.getDouble();
                value = NumberFormatUtil.roundDoubleToDollarDisplay(price, base);
            }
        } else if (inValue != null) {
            value = inValue.toString();
        }
        return value;
    }

    /**
     * Uses field 350 of the row's trade message as the display price base when it is a long field;
     * otherwise the default of 24 applies.
     */
    private int getDisplayPriceBaseForSledField() {
        int base = 24; //default base for SLED price
        Object obj = tableModel.getRowMessage(row);
        if (obj instanceof OETradeMessage) {
            OEField baseField = ((OETradeMessage) obj).findField(350);
            if (baseField instanceof OEFieldLong) {
                base = ((OEFieldLong) baseField).getInteger();
            }
        }
        return base;
    }


}
