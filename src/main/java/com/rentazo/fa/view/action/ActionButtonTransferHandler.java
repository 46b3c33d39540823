package com.rentazo.fa.view.action;

import com.rentazo.util.StringOut;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Action button transfer handler.<br>
 * This class handles drag and drop for action buttons. In particular it defines the export of the drag process
 * which consists in making sure the button exported is selected in case action buttons are toggle buttons.
 */
public class ActionButtonTransferHandler extends TransferHandler {
    /**
     * The key is ignored. No property name is passed to TransferHandler, so transfers rely on the
     * overrides below.
     */
    public ActionButtonTransferHandler(String key) {

    }

    /**
     * Identifies the set of source actions associated with a component.
     *
     * @param c a component
     * @return bitwise OR'ed actions
     */
    public int getSourceActions(JComponent c) {
        StringOut.println("ActionButtonTransferHandler.getSourceActions");
        // Drags from action buttons may be either moves or copies.
        return MOVE | COPY;
    }

    /**
     * Checks whether an import of specified data flavors is accepted by target component.
     *
     * @param c           a component
     * @param transferFlv list of flavors to be imported
     * @return {@code true} if the data can be imported, {@code false} otherwise
     */
    public boolean canImport(JComponent c, DataFlavor[] transferFlv) {
        boolean canImport = false;

        if (c instanceof ActionButtonPanel) {
            // Only ActionButtonPanel targets accept a drop. The loop stops at the first
            // ACTION_BUTTON_FLAVOR match, and an empty flavor array gives false.
            for (int i = 0; (i < transferFlv.length) && !canImport; i++) {
                if (transferFlv[i].equals(ActionButtonPanel.ACTION_BUTTON_FLAVOR)) {
                    canImport = true;
                }
            }
        }
        StringOut.println("ActionButtonTransferHandler.canImport:" + canImport);
        return canImport;
    }

    /**
     * Creates a <code>Transferable</code> to use as the source for a data transfer.
     *
     * @param component The component holding the data to be transferred
     * @return the component itself if it is an action button panel, or
     *         <code>null</code> otherwise
     */
    public Transferable createTransferable(JComponent component) {
        StringOut.println("ActionButtonTransferHandler.createTransferable");
        Transferable returnTransferable = null;
        if (component instanceof ActionButtonPanel) {
            // The panel itself is the Transferable, so the same object reaches exportDone as its
            // data argument.
            returnTransferable = (ActionButtonPanel) component;
        }
        return returnTransferable;
    }

    /**
     * Perform a transfer from a Transferable.
     *
     * @param c <code>JComponent </code> that when dropped upon
     * @return true if successfully completed, false if not.
     */
    public boolean importData(JComponent c, Transferable t) {
        StringOut.println("ActionButtonTransferHandler.importData");
        if (c instanceof ActionButtonPanel) {
            if (t.isDataFlavorSupported(ActionButtonPanel.ACTION_BUTTON_FLAVOR)) {
                ActionButtonPanel buttonPanel;
                try {
                    // If reading the flavor fails, the drop is reported as not imported.
                    buttonPanel = (ActionButtonPanel) t.getTransferData(ActionButtonPanel.ACTION_BUTTON_FLAVOR);
                } catch (UnsupportedFlavorException re) {
                    return false;
                } catch (IOException ioe) {
                    return false;
                }
                return true;
            } else {
                return false;
            }
        }
        return false;
    }


    /**
     * Selects the exported component in case it was selected.
     *
     * @param source component
     * @param data   data
     * @param action state
     */
    public void exportDone(JComponent source, Transferable data, int action) {
        // Dragging can clear a toggle button's selection. A toggle that was selected before the
        // drag and is now unselected is clicked again. doClick fires the button's listeners as a
        // user click would.
        if (data instanceof ActionToggleButtonPanel) {
            ActionToggleButtonPanel actionToggleButtonPanel = (ActionToggleButtonPanel) data;
            if (actionToggleButtonPanel.wasSelected() && !actionToggleButtonPanel.button.isSelected())
                actionToggleButtonPanel.button.doClick();
        }

        System.err.println("ActionButtonTransferHandler.exportDone");
    }
}
