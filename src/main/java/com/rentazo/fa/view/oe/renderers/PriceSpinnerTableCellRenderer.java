/*
 * Supplies the price settings a SpinnerTableCellRenderer needs: the field ID 61729, a fixed price
 * increment type with the default price increment as its starting step, and a rule that turns the
 * spinner off for some rows.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.spinnerkeys.IncrementType;
import com.rentazo.fa.view.oe.OELogTableModel;
import com.rentazo.fa.view.spinnerkeys.SpinnerKeysDefaults;

import javax.swing.table.TableModel;

public class PriceSpinnerTableCellRenderer extends SpinnerTableCellRenderer {

    int getFieldID() {
        return 61729;
    }

    IncrementType getInitialIncrementType() {
        return IncrementType.PRICE_FIXED;
    }

    Number getInitialIncrementValue() {
        return SpinnerKeysDefaults.PRICE_INCREMENT_ONE_CENT;
    }


    /**
     * Starts at true and turns false only when the model is an OELogTableModel whose row holds an
     * order message of type 0, 4 or 11; other models, null rows and null messages all allow
     * enabling.
     */
    boolean allowEnable(TableModel inTableModel, int inRow) {
        //do not allow enabling for orders without a price

        boolean retval = true;
        if (inTableModel instanceof OELogTableModel) {
            OELogTableModel model = (OELogTableModel)inTableModel;
            final MessageTableRowAdaptor row = model.getRow(inRow);
            if (row != null) {
                OEMessage rowMessage = row.getOrderMessage();
                if (rowMessage != null) {
                    switch (rowMessage.getOrderType()) {

                        case 0:
                        case 4:
                        case 11:
                        {
                            retval = false;
                            break;
                        }
                    }
                }
            }
        }
        return retval;
    }


}
