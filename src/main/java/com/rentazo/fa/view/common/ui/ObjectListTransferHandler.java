/*
 * Base drag-and-drop handler that moves lists of objects between Swing components; subclasses
 * decide what is exported (getExportList) and how a drop is applied (importList). On export,
 * createTransferable wraps the list and the source component in an ObjectListData inside a private
 * Transferable under a custom list flavor. On drop, canImport accepts only that flavor carrying a
 * non-empty list, and importData works out the drop row for a JList or JTable, records the
 * destination and calls importList.
 */
package com.rentazo.fa.view.common.ui;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.TransferHandler;

public abstract class ObjectListTransferHandler<T> extends TransferHandler {
    /**
     * Returned by getSourceActions for every component; by default the drag offers both copy and
     * move.
     */
    int sourceAction = TransferHandler.COPY|TransferHandler.MOVE;

    /**
     * Handles a drop of the given list.
     * @param listData the dropped objects
     * @param row the drop index, or -1 if unknown
     * @param source the component the data was dragged from
     */
    public abstract boolean importList(List<T> listData, int row, JComponent source);

    /**
     * The objects to drag; a null or empty list makes createTransferable return null, so no drag
     * starts.
     */
    public abstract List<T> getExportList();

    @Override
    public int getSourceActions(JComponent c)
    {
        return sourceAction;
    }

    @Override
    public boolean canImport(TransferHandler.TransferSupport support)
    {
        // TransferHandler's default delegates to canImport(JComponent, DataFlavor[]) below, so the
        // flavor is checked first; the data is then fetched to require a non-empty list.
        boolean canImport = super.canImport(support);
        if (canImport)
        {
            canImport = false;
            try
            {
                Transferable transferable = support.getTransferable();
                Object obj = transferable.getTransferData(ObjectListTransferable.OBJECT_LIST_FLAVOR);

                if (obj instanceof ObjectListData)
                {
                    @SuppressWarnings("unchecked")
                    ObjectListData<T> data = (ObjectListData)obj;
                    if (data.getList() != null && data.getList().size() > 0)
                    {
                        canImport = true;
                    }
                }
            }
            catch (Exception e)
            {
                // Any failure while reading the data is printed and rejects the drop.
                e.printStackTrace();
            }
        }
        return canImport;
    }

    @Override
    public boolean canImport(JComponent comp, DataFlavor[] transferFlavors)
    {
        boolean canImport = false;

        for (int i = 0; i < transferFlavors.length && !canImport; i++)
        {
                if (transferFlavors[i].equals(ObjectListTransferable.OBJECT_LIST_FLAVOR))
                {
                    canImport = true;
                }
        }

        return canImport;
    }

    @Override
    public boolean importData(TransferHandler.TransferSupport support)
    {
        boolean status = false;

        if (canImport(support))
        {
            try
            {
                Component destination = support.getComponent();
                Transferable transferable = support.getTransferable();
                // getDropLocation throws IllegalStateException for a clipboard paste, so a paste
                // ends in the catch below and returns false.
                TransferHandler.DropLocation location = support.getDropLocation();
                // Stays -1 when the drop target is neither a JList nor a JTable.
                int index = -1;

                if (location != null)
                {
                    if (location instanceof JList.DropLocation)
                    {
                            JList.DropLocation jlocation = (JList.DropLocation)location;
                            index = jlocation.getIndex();
                    }
                    else if (location instanceof JTable.DropLocation)
                    {
                        JTable.DropLocation tlocation = (JTable.DropLocation)location;
                        index = tlocation.getRow();
                    }
                }
                @SuppressWarnings("unchecked")
                ObjectListData<T> data = (ObjectListData<T>)transferable.getTransferData(ObjectListTransferable.OBJECT_LIST_FLAVOR);

                if(data != null && (destination instanceof JComponent))
                {
                    // The destination is stored on the same ObjectListData that the source
                    // created; importList itself receives only the list, the index and the source.
                    data.setDestination((JComponent)destination);
                    // allow implementation to handle the drop
                    status = importList(data.getList(), index, data.getSource());
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        return status;
    }

    @Override
    protected Transferable createTransferable(JComponent sourceComponent)
    {
        ObjectListTransferable<T>tdata = null;
        List<T> list = getExportList();

        // An empty export yields null, which stops the transfer before it starts.
        if (list != null && list.size() > 0)
        {
            ObjectListData<T> data = new ObjectListData<T>();

            data.setList(list);
            data.setSource(sourceComponent);
            tdata = new ObjectListTransferable<T>(data);
        }
        return tdata;
    }


    public static class ObjectListData<T>
    {
        private List<T> list;
        private JComponent source;
        private JComponent destination;
        public List<T> getList() {
            return list;
        }
        public void setList(List<T> list) {
            this.list = list;
        }
        public JComponent getSource() {
            return source;
        }

        public void setSource(JComponent source) {
            this.source = source;
        }

        public JComponent getDestination() {
            return destination;
        }

        public void setDestination(JComponent destination) {
            this.destination = destination;
        }
    }

    private static class ObjectListTransferable<T> implements Transferable {
        public static String OBJECT_LIST_FLAVOR_NAME = "ObjectListFlavor";
        /**
         * Built from a MIME type and a display name; getTransferData compares only the MIME type.
         */
        public static DataFlavor OBJECT_LIST_FLAVOR = new DataFlavor("application/x-java-object-list", OBJECT_LIST_FLAVOR_NAME);
        public final DataFlavor[] flavors = { OBJECT_LIST_FLAVOR };

        private final ObjectListData<T> data;

        public ObjectListTransferable (ObjectListData<T>data)
        {
            this.data = data;

        }
        @Override
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
        {
            // A flavor with any other MIME type gets null rather than an
            // UnsupportedFlavorException.
            if (flavor.isMimeTypeEqual(OBJECT_LIST_FLAVOR.getMimeType()))
            {
                return data;
            }
            return null;
        }

        @Override
        public DataFlavor[] getTransferDataFlavors() {
            return flavors;
        }

        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            // Uses DataFlavor.equals, which is stricter than the MIME-only match in
            // getTransferData.
            for (DataFlavor supported : flavors)
            {
                if (supported.equals(flavor))
                {
                    return true;
                }
            }
            return false;
        }
    }
}
