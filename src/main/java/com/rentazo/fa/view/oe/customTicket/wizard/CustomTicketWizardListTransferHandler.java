/*
 * Generic Swing drag-and-drop support for lists, passing objects inside one JVM through a single
 * custom data flavor. On drag, createTransferable wraps the subclass's export list and the source
 * component in an ObjectListData. On drop, canImport accepts only that flavor carrying a non-empty
 * list. importData then finds the JList insertion index, records the destination on the shared
 * data object and passes the list to the subclass's importList. The dropped data is the same
 * ObjectListData instance the source created, not a copy made by this code.
 */
package com.rentazo.fa.view.oe.customTicket.wizard;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

/**
 * Handle drag-n-drop into/out of a JList.
 * <p/>
 * Subclasses supply the exported objects and handle the dropped objects
 * through the two abstract methods below.
 *
 * @param <T> Type of objects represented by JList
 */
public abstract class CustomTicketWizardListTransferHandler<T> extends TransferHandler {
    /**
     * Returned for every component, so this handler offers both copy and move for any source.
     */
    int sourceAction = TransferHandler.COPY_OR_MOVE;

    /**
     * @param list objects being dropped
     * @param index insertion position of the drop location, or -1 if not dropping on an item
     * @param source component the items originated from
     * @return true if the import was successful, false otherwise
     */
    public abstract boolean importList(List<T> list, int index, JComponent source);

    /**
     * @return list of objects to be exported to destination JList
     */
    public abstract List<T> getExportList();

    ///
    ///  CORE METHODS
    ///
    @Override
    public int getSourceActions(JComponent c) {
        return sourceAction;
    }

    /**
     * The inherited check calls the flavor-array overload below, which accepts only
     * OBJECT_LIST_FLAVOR. The data is then fetched to reject null or empty lists.
     */
    @Override
    public boolean canImport(TransferHandler.TransferSupport support) {
        // Check for flavor
        boolean canImport = super.canImport(support);

        // Fetch the Transferable and its data...
        if (canImport) {
            canImport = false;
            try {
                Transferable transferable = support.getTransferable();
                Object obj = transferable.getTransferData(ObjectListTransferable.OBJECT_LIST_FLAVOR);
                if (obj instanceof ObjectListData) {
                    ObjectListData<T> data = (ObjectListData<T>)obj;
                    if (data.getList() != null && data.getList().size() > 0) {
                        canImport = true;
                    }
                }
            }
            catch (Exception e) {
                // Any failure while fetching the data is printed and treated as "cannot import",
                // rather than passed to Swing.
                e.printStackTrace();
            }
        }
        return canImport;
    }

    /**
     * Accepts the drop as soon as any offered flavor equals OBJECT_LIST_FLAVOR. The component
     * argument is not consulted.
     */
    @Override
    public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
        boolean canImport = false;
        for (int i = 0; i < transferFlavors.length && !canImport; i++) {
            if (transferFlavors[i].equals(ObjectListTransferable.OBJECT_LIST_FLAVOR)) {
                canImport = true;
            }
        }
        return canImport;
    }

    @Override
    public boolean importData(TransferHandler.TransferSupport support) {
        boolean status = false;
        if (canImport(support)) {
            try {
                Component destination = support.getComponent();

                Transferable transferable = support.getTransferable();
                TransferHandler.DropLocation location = support.getDropLocation();

                // Stays at -1 for drops that are not on a JList, and the subclass receives that
                // value as "not dropping on an item".
                int index = -1;
                if (location != null && location instanceof JList.DropLocation) {
                    index = ((JList.DropLocation)location).getIndex();
                }

                ObjectListData<T> data = (ObjectListData<T>)transferable.getTransferData(ObjectListTransferable.OBJECT_LIST_FLAVOR);
                if (data != null && destination instanceof JComponent) {
                    // The destination is stored on the shared data object before importList runs.
                    // Code holding the same ObjectListData can then see where the items went.
                    data.setDestination((JComponent)destination);
                    status = importList(data.getList(), index, data.getSource());
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    /**
     * Returns null when the subclass exports nothing or an empty list, and TransferHandler then
     * starts no drag.
     */
    @Override
    protected Transferable createTransferable(JComponent sourceComponent) {
        ObjectListTransferable<T> transferable = null;
        List<T> list = getExportList();
        if (list != null && list.size() > 0) {
            ObjectListData<T> data = new ObjectListData<T>();
            data.setList(list);
            data.setSource(sourceComponent);
            transferable = new ObjectListTransferable<T>(data);
        }
        return transferable;
    }

    ///
    /// INNER CLASSES
    ///
    public static class ObjectListData<T> {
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

    /**
     * Transferable carrying an ObjectListData
     */
    private static class ObjectListTransferable<T> implements Transferable {
        public static String OBJECT_LIST_FLAVOR_NAME = "ObjectListFlavor";
        /**
         * MIME type and human-readable name that identify this list transfer. Both canImport
         * methods and getTransferData depend on them.
         */
        public static DataFlavor OBJECT_LIST_FLAVOR = new DataFlavor("application/x-java-object-list", OBJECT_LIST_FLAVOR_NAME);

        public final DataFlavor[] flavors = {
                OBJECT_LIST_FLAVOR,
        };

        private final ObjectListData<T> data;

        /**
         * Construct a Transferable for the given ObjectListData
         *
         * @param data data to transfer
         */
        public ObjectListTransferable(ObjectListData<T> data) {
            this.data = data;
        }

        /**
         * Matches on MIME type alone and returns null, not an exception, for any other flavor.
         * Callers above therefore check the result's type or nullness.
         */
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
            if (flavor.isMimeTypeEqual(ObjectListTransferable.OBJECT_LIST_FLAVOR.getMimeType())) {
                return data;
            }
            else {
                return null;
            }
        }

        public DataFlavor[] getTransferDataFlavors() {
            return flavors;
        }

        /**
         * Uses full DataFlavor equality. This is stricter than the MIME-only comparison in
         * getTransferData.
         */
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            for (DataFlavor supported : flavors) {
                if (supported.equals(flavor)) {
                    return true;
                }
            }
            return false;
        }
    }

}
