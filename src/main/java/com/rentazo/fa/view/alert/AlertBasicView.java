/*
 * Shows basic alerts in an AlertBasicTable backed by AlertBasicTableModel and handles user actions
 * on it. init builds the table, attaches the mouse listener and installs import handlers on both
 * the table and its scroll pane, so drops on either are accepted. Edit and copy read the selected
 * row after converting it to a model index. Delete confirms first, gathers every alert under the
 * chosen rows and asks the server to remove each one. The inner mouse listener opens the popup
 * menu or, on a double click over a cell, flips that cell's active state; cleanup detaches the
 * listener and unregisters from the event registry.
 */
package com.rentazo.fa.view.alert;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.alert.Alert;
import com.rentazo.fa.data.alert.AlertBasicDataItem;
import com.rentazo.fa.data.alert.AlertServerMessageUtil;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.View;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JOptionPane;

public class AlertBasicView extends AlertView {

    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    protected static final String SYMBOL_LABEL = theStringBundle.getString("ABV_Symbol");
    protected static final String HIGH_ALERT_LABEL = theStringBundle.getString("ABV_HighAlert");
    protected static final String LOW_ALERT_LABEL = theStringBundle.getString("ABV_LowAlert");
    protected static final String VOL_ALERT_LABEL = theStringBundle.getString("ABV_VolAlert");
    protected static final String BLOCK_ALERT_LABEL = theStringBundle.getString("ABV_BlockAlert");
    protected static final String NEW_LOW_LABEL = theStringBundle.getString("ABV_NewLow");
    protected static final String NEW_HIGH_LABEL = theStringBundle.getString("ABV_NewHigh");
    protected static final String LOG_ALERT_LABEL = theStringBundle.getString("ABV_LogAlert");
    protected static final String LOG_LIST_LABEL = theStringBundle.getString("ABV_LogList");
    protected static final String LOG_TOGGLE_LABEL = theStringBundle.getString("ABV_LogToggleLabel");

    protected static final int COL_SYMBOL = 0;
    protected static final int COL_HIGH = 1;
    protected static final int COL_LOW = 2;
    protected static final int COL_VOLUME = 3;
    protected static final int COL_BLOCK = 4;
    protected static final int COL_ACTIVE = 5;

    /**
     * A single model serves the view for its whole life; the table, editAlert, removeAlert and the
     * mouse listener all read it.
     */
    protected AlertBasicTableModel abtm = new AlertBasicTableModel();

    /**
     * Held in a field so cleanup can remove the same instance that init added.
     */
    protected BasicTableMouseListener basicTableMouseListener = new BasicTableMouseListener();

    public AlertBasicView() {
        // init runs inside the constructor, so scrollPane must already exist once AlertView's
        // constructor finishes.
        super("BasicAlert");
        init();
    }

    public void init() {
        table = new AlertBasicTable(abtm);
        table.setName("table.alert.basic");

        setTable(table);

        table.addMouseListener(basicTableMouseListener);

        // The table's handler receives the table itself as the drop component. The scroll pane's
        // handler is given the table so it can reach the model when the drop lands outside the
        // rows.
        table.setTransferHandler(new AlertBasicTableTransferHandler());
        scrollPane.setTransferHandler(new AlertBasicTableTransferHandler((AlertBasicTable)table));
    }

    public AlertBasicDataItem editAlert() {
        // Returns null when nothing is selected. The view row is converted so that sorting or
        // filtering does not pick the wrong model row.
        int row = table.getSelectedRow();
        AlertBasicDataItem alert = null;

        if (row >= 0) {
            row = table.convertRowIndexToModel(row);

            alert = abtm.getAlertAt(row);
        }
        return alert;
    }

    public void copyAndEditAction() {
        int row = table.getSelectedRow();
        if (row >= 0) {
            row = table.convertRowIndexToModel(row);

            AlertBasicDataItem abdi = abtm.getAlertAt(row);
            if (abdi != null) {
                // Opens only when a row is selected and the model returns an item for it.
                new AlertBasicEditDialog(View.getParentILFrame(this).getFrame(), false, new BasicAlertEditListener(), abdi);
            }
        }
    }

    @Override
    public void removeAlert(int... rows) {
        // rows are view indexes, and an empty call shows no dialog. The message counts rows, not
        // alerts, since one row can hold several alerts; the list starts with room for four per
        // row and grows as needed.
        if (rows.length > 0) {
            int response = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete " + rows.length + " alert(s)?", "Confirm Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (response == JOptionPane.YES_OPTION) {
                List<Alert> alertsToDelete = new ArrayList<Alert>(rows.length*4);
                for (int row : rows) {
                    int modelRow = table.convertRowIndexToModel(row);
                    AlertBasicDataItem abdi = abtm.getAlertAt(modelRow);
                    if (abdi != null) {
                        Collection<Alert> alerts = abdi.getAlerts();
                        for (Alert a : alerts) {
                            alertsToDelete.add(a);
                        }
                    }
                }

                // ask the server to delete each collected alert
                for (Alert alert : alertsToDelete) {
                    // Only a server request is made here; this method leaves the model unchanged.
                    AlertServerMessageUtil.sendDeleteAlert(alert.getId());
                }
            }
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();
        table.removeMouseListener(basicTableMouseListener);
        // The column model's toString serves as the registry key, so it must match the key the
        // view was registered under.
        EventRegistry.removeListener(table.getColumnModel().toString(), this);
    }

    class BasicTableMouseListener implements MouseListener {

        @Override
        public void mouseClicked(MouseEvent e) {}

        @Override
        public void mouseEntered(MouseEvent e) {}

        @Override
        public void mouseExited(MouseEvent e) {}

        private boolean showPopup(MouseEvent me)
        {
            boolean handledEvent = false;

            // Popup triggers fire on press on some platforms and on release on others, so this is
            // called from both handlers. The row may be -1 below the last row and is passed to
            // adjustMenuItems unchanged.
            if (me.isPopupTrigger() && popupMenu != null)
            {
                Point point = new Point(me.getX(), me.getY());
                int row = table.rowAtPoint(point);

                popupMenu.adjustMenuItems(row, true);

                popupMenu.show(me.getComponent(), me.getX(), me.getY());
                handledEvent = true;
            }

            return handledEvent;
        }

        @Override
        public void mousePressed(MouseEvent e) {
            boolean handledEvent = showPopup(e);

            if (!handledEvent) {
                // where's the mouse?
                Point point = new Point(e.getX(), e.getY());
                int row = table.rowAtPoint(point);
                int col = table.columnAtPoint(point);

                if (e.getButton() != MouseEvent.BUTTON1) {
                    //not left button, select it
                    table.getSelectionModel().setSelectionInterval(row, row);
                }

                // the row/col can each be -1 if the mouse is outside the cells.
                if ((col != -1) && (row != -1)) {
                    // Each press with a click count of 2 or more toggles again, so a triple click
                    // flips the state twice and leaves it unchanged.
                    if (e.getClickCount() >= 2) { // Double click on a column's row

                        // Convert row and column from view to model.
                        row = table.convertRowIndexToModel(row);
                        col = table.convertColumnIndexToModel(col);

                        // Toggle the alert's active state
                        boolean isActive = abtm.isAlertActive(row, col);
                        abtm.setAlertActive(!isActive, row, col);
                    }
                }
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // Checks only for a popup; a release that is not a trigger does nothing.
            showPopup(e);
        }
    }
}
