/*
 * Supplies copy and drag support for order tables. createTransferable packs the selected rows'
 * messages from an OEAVTable, along with its owning view and the header items of the visible
 * columns in on-screen order, into a TransferableOrder. canImport accepts a transfer only if it
 * offers the OEMESSAGE flavor.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class OrderTransferHandler extends TransferHandler {
    private static final long serialVersionUID = 8940714266813308949L;

    public int getSourceActions( JComponent c ) {
        return COPY_OR_MOVE;
    }

    public boolean canImport( JComponent comp, DataFlavor[] flavor ) {
        // Returns true once any offered flavor equals OEMESSAGE_FLAVOR; an empty array returns
        // false.
        boolean canImport = false;

        for ( int i = 0; i < flavor.length && !canImport; i++ ) {
            if ( flavor[i].equals( TransferableOrder.OEMESSAGE_FLAVOR ) ) {
                canImport = true;
                break;
            }
        }
        return canImport;
    }

    public Transferable createTransferable( JComponent comp ) {
        TransferableOrder returnTransferable = new TransferableOrder();

        // Any component other than an OEAVTable gets an empty TransferableOrder with no view,
        // messages or field order.
        if ( comp instanceof OEAccountView.OEAVTable ) {
            OEAccountView.OEAVTable table = ( ( OEAccountView.OEAVTable )comp );
            OEAccountView view = table.getView();
            returnTransferable.setView( view );

            int[] selectedRows = table.getSelectedRows();
            OELogTableModel tableModel = ( OELogTableModel )table.getModel();
            for ( int row : selectedRows ) {
                OEMessage message = tableModel.getRowMessage( row );
                returnTransferable.addMessage( message );
            }

            // setup field order
            List<OELogViewItem> order = getColumnOrder( table );
            returnTransferable.setFieldOrder( order );
        }
        return returnTransferable;
    }

    /**
     * Walks columns in view order and maps each to its model index, keeping only OELogViewItem
     * headers, so reordered columns export in their displayed order.
     */
    private List<OELogViewItem> getColumnOrder( OEAccountView.OEAVTable table ) {
        OELogTableModel tableModel = ( OELogTableModel )table.getModel();
        List<OELogViewItem> order = new Vector<OELogViewItem>();
        TableColumnModel tcm = table.getColumnModel();
        for ( int i = 0; i < tcm.getColumnCount(); i++ ) {
            TableColumn tc = tcm.getColumn( i );
            Object headerItem = tableModel.getHeaderItemAt( tc.getModelIndex() );

            if ( headerItem instanceof OELogViewItem ) {
                order.add( ( OELogViewItem )headerItem );
            }
        }
        return order;
    }
}
