/*
 * Provides the price renderer with the symbol data and order message for the row being drawn, but
 * only when the table is an OEAVTable backed by an OELogTableModel; in every other case it returns
 * null.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.message.SymbolOrderMessage;
import com.rentazo.fa.view.oe.OEAccountView;
import com.rentazo.fa.view.oe.OELogTableModel;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class OEPriceFieldCellRenderer extends PriceFieldCellRenderer {

  protected SymbolOrderMessage getSymbolOrderMessage(JTable table, Object value, int row, int column) {
    if (table instanceof OEAccountView.OEAVTable) {
      final TableModel model = ((OEAccountView.OEAVTable) table).getModel();
      if (model instanceof OELogTableModel) {
        final MessageTableRowAdaptor rowObject = ((OELogTableModel) model).getRow(row);
        // A missing row also yields null.
        if (rowObject != null) {
          final SymbolData sd = rowObject.getSymbolData();
          final OrderMessage message = rowObject.getOrderMessage();
          return new SymbolOrderMessage(sd, message);
        }
      }
    }

    return null;
  }
}
