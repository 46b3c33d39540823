/*
 * Shows bunch rows in a table whose content is driven entirely by incoming messages: writeMessage
 * adds a row, clears the table, or marks every row dirty and redraws, depending on the message ID.
 * The visible and full column sets come from ViewBunchFields statics shared by every instance.
 * init starts a draw delay on the table model and deinit ends it, so the two calls are meant to be
 * paired. Column widths are recomputed on the Swing event thread once rows exist, whether after
 * the first row arrives or after a full redraw.
 */
package com.rentazo.allocationBunching.view;

import com.rentazo.allocationBunching.data.fields.ViewBunchFields;
import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public class BunchView extends AllocateAccountView {

    JMenuItem insertFieldMI;
    JMenuItem editFieldMI;

    /**
     * Static initializers run in textual order, so resourceHandler must stay above
     * BUNCH_VIEW_NAME, which reads its tab name through it.
     */
    public static ResourceHandler resourceHandler = ResourceManager.getResourceHandler(
            "com.rentazo.allocationBunching.resources.AllocationBunchingBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    public static String BUNCH_VIEW_NAME =
            resourceHandler.getResourceString("tab.name.order.trades");

    /**
     * Kept static because it is passed to the superclass constructor, where no instance field
     * could yet be read.
     */
    private static OELogViewItem[] columnfieldIDs = ViewBunchFields.columnfieldIDs;
    private static OELogViewItem[] allColumnfieldIDs = ViewBunchFields.allColumnfieldIDs;
    /**
     * Set to true when the table is cleared for IDs 55 and 57, and back to false on IDs 47 and 58.
     */
    protected boolean refresh = false;

    public BunchView(String frameID) {
        super(frameID, columnfieldIDs);
        tableView.setName("oe.allocation.table.bunch.view");
        View.changeFontStatic(this, LAFSettings.getDialogFont());
        // An empty table is skipped here; its widths are computed when the first row is added in
        // writeMessage.
        if (tableModel.getRowCount() > 0) {
            initColumnSizes(); // for viewbunch list view
        }
    }


    public void init() {
        installListeners();
        // Must be balanced by deinit, which ends the delay started here.
        tableModel.startDrawDelay(2000);
    }


    public void deinit() {
        tableModel.endDrawDelay();
    }

    private OEMessage addComputables(OEMessage message) {
        return message;
    }

    public String getViewName() {
        return BUNCH_VIEW_NAME;
    }

    public String getViewID() {
        return "account.view.bunch";
    }

    public OELogViewItem[] getAllColumnFields() {
        return allColumnfieldIDs;
    }

    public OELogViewItem[] getColumnFields() {
        return columnfieldIDs;
    }

    /**
     * Message IDs outside the handled cases fall through to the empty default and are ignored.
     */
    public void writeMessage(OEMessage message) {
        final int type = message.getID();
        switch (type) {
            case 47:
            case 58:
                refresh = false;
                // Marks every row dirty and fires a data-changed event so the JTable re-renders
                // all rows, then resizes columns if at least one row exists.
                tableModel.setAllDirty();
                tableModel.fireTableDataChanged();
                if (tableModel.getRowCount() >= 1) {
                    initColumnSizes(); // for viewbunch list view
                }
                break;
            case 55:
            case 57:
                refresh = true;
                // Empties the model; no column sizing is needed for an empty table.
                clearTable();
                break;
            case 83: {
                // Wraps the message produced by OEMessageFactory in a MessageTableRowAdaptor;
                // addComputables returns its argument unchanged.
                message = addComputables(OEMessageFactory.createOEMessage(message));
                tableModel.addRow(new MessageTableRowAdaptor(message), false);
                // Checking for exactly one row resizes columns only when the first row arrives,
                // not on every insert; for example, the third row added skips it.
                if (tableModel.getRowCount() == 1) {
                    initColumnSizes(); // for viewbunch list view
                }
                break;
            }
            default:
        }
    }

    public void clearTable() {
        tableModel.clearTable();
    }

    /**
     * The mouse handlers and tracking hooks have empty bodies, so clicks and row tracking have no
     * effect in this view.
     */
    public void doMouseReleased(MouseEvent me) {

    }

    public void doMousePressed(MouseEvent me) {
    }

    public void doMouseClicked(MouseEvent me) {
    }

    public void trackExecution(int[] row) {
    }

    public void trackOrder(int row) {
    }

    public void doMouseDoubleClicked(MouseEvent e) {
    }

    protected void installListeners() {
        // Clearing rowPopupMenu leaves this view without a row popup menu.
        rowPopupMenu = null;
    }

    private void initColumnSizes() {
        // Deferred with invokeLater so the width computation runs on the event thread after the
        // pending table events have been processed.
        SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        NSwingUtils.initColumnWidths(tableView, 40, 200);
                    }
                }
        );
    }

    public JScrollPane createTable() {

        JScrollPane jScrollPane = super.createTable();
        tableView.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // With auto-resize off the JTable keeps the computed column widths instead of squeezing
        // them to fit, and the scroll pane scrolls horizontally.
        tableView.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        return jScrollPane;
    }

}
