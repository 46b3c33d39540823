package com.rentazo.fa.view.oe.editors;

import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.message.SymbolOrderMessage;
import com.rentazo.fa.view.oe.OEAccountView;
import com.rentazo.fa.view.oe.OELogTableModel;
import com.rentazo.fa.view.oe.OEMultiLegOrderUtils;
import com.rentazo.util.StringOut;

import java.util.Collection;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Supports editing of order price cells in the account view.
 */
public class OEPriceFieldCellEditor extends PriceFieldCellEditor {
    /**
     * Price editor for the account view table. It resolves the row's symbol and order, and it can
     * replace a multi-leg order as a whole.
     */
    public OEPriceFieldCellEditor() {
        super(true);
    }

    /**
     * Gets the selected symbol.
     *
     * @param table  the table the symbol is mapped to
     * @param value  the price that was changed
     * @param row    the row number of the table
     * @param column the column number of the column
     * @return the selected symbol
     */
    protected SymbolOrderMessage getSymbolOrderMessage(JTable table, Object value, int row, int column) {
        // Returns null unless the table is an OEAVTable backed by an OELogTableModel and the row
        // exists.
        if (table instanceof OEAccountView.OEAVTable) {
            TableModel model = ((OEAccountView.OEAVTable) table).getModel();
            if (model instanceof OELogTableModel) {
                MessageTableRowAdaptor rowObject = ((OELogTableModel) model).getRow(row);
                if (rowObject != null) {
                    SymbolData sd = rowObject.getSymbolData();
                    OrderMessage message = rowObject.getOrderMessage();
                    return new SymbolOrderMessage(sd, message);
                }
            }
        }

        return null;
    }

    /**
     * Gets the price value that is to be changed.
     *
     * @param symbolOrderMessage a the selected symbol order message
     * @param value              the price that was changed in the editor
     * @return the price that should be changed in the server
     */
    protected Double getPriceValue(SymbolOrderMessage symbolOrderMessage, Object value) {

        // Only an OEFieldPrice yields a price, and it is the base price rather than a display
        // form. Null and every other type are logged and give null.
        if (value instanceof OEFieldPrice) {
            OEFieldPrice originalField = (OEFieldPrice) value;
            return originalField.getBasePrice();
        }
        else if (value == null) {
            StringOut.println("OEPriceFieldCellEditor.  Cannot edit price.  value is null.");
            return null;
        }

        StringOut.format("OEPriceFieldCellEditor.  Cannot edit price.  Expected type=%s but received type=%s.%n", OEFieldPrice.class.toString(), value.getClass().toString());
        return null;
    }

    @Override
    protected void getPairsOrderAndShowTicket(JTable table, SymbolOrderMessage symbolOrderMessage) {

        // This does nothing unless the table is an OEAVTable backed by an OELogTableModel. It also
        // does nothing when the order has no siblings.
        if (table instanceof OEAccountView.OEAVTable) {
            TableModel model = ((OEAccountView.OEAVTable) table).getModel();
            if (model instanceof OELogTableModel) {
                Collection<OEMessage> siblings = OEMultiLegOrderUtils.getSiblingList((OELogTableModel) model, symbolOrderMessage.toOEMessage());
                if (!siblings.isEmpty()) {
                    OEMultiLegOrderUtils.replaceMultiLegOrder(table, siblings);
                }
            }
        }

    }

}
