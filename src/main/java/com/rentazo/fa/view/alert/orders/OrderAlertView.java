/*
 * Puts an OrderAlertTableModel and an OrderAlertTable inside the inherited AlertView and handles
 * mouse input. A right-click opens the popup and first moves the selection to the clicked row; a
 * double-click toggles whether an alert is active. Edit, copy-and-edit and delete act on selected
 * rows, after converting view rows to model rows. Delete asks for confirmation and then sends one
 * delete message per alert. Rows are not removed here; the model drops them only in its
 * alertRemoved callback.
 */
package com.rentazo.fa.view.alert.orders;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.alert.Alert;
import com.rentazo.fa.data.alert.AlertServerMessageUtil;
import com.rentazo.fa.view.SoundOptionsDialog;
import com.rentazo.fa.view.SoundOptionsTabKeyProvider;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.alert.AlertView;

import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.table.TableColumn;

/**
 * This class is the container for the alert panel.
 *
 */
public class OrderAlertView extends AlertView {

    /**
     * Created by the field initializer, which runs before the constructor body, so init can use
     * it.
     */
    private OrderAlertTableModel tableModel = new OrderAlertTableModel();
    private OrderTableMouseListener orderTableMouseListener = new OrderTableMouseListener();

    public OrderAlertView() {
        super("OrderAlert");
        init();
    }

    public void init() {
        // table, scrollPane and popupMenu are inherited from AlertView.
        table = new OrderAlertTable(tableModel);
        table.setName("table.alert.order");

        setTable(table);
        table.addMouseListener(orderTableMouseListener);
        // The viewport also listens, so a right-click in the empty area below the rows still opens
        // the popup; in that case the row is -1.
        scrollPane.getViewport().addMouseListener(orderTableMouseListener);

    }


    /**
     * Release any registered listeners or other resources allocated by this object
     * before it is set for garbage collection.
     */
    @Override
    public void cleanup()
    {

        super.cleanup();
        table.removeMouseListener(orderTableMouseListener);
        scrollPane.getViewport().removeMouseListener(orderTableMouseListener);

        // Removes a listener registered under the column model's string form.
        EventRegistry.removeListener(table.getColumnModel().toString(), this);
    }

    /**
     * Responsible for handling mouse events for items in the table. Right-clicking on
     * items creates a popup menu which allows alerts to be deleted.
     */
    private class OrderTableMouseListener implements MouseListener {
        @Override
        public void mouseClicked(MouseEvent e)
        {

        }

        @Override
        public void mouseEntered(MouseEvent e)
        {

        }

        @Override
        public void mouseExited(MouseEvent e)
        {

        }

        /**
         * Called from both press and release, because platforms differ on which event is the popup
         * trigger. adjustMenuItems receives -1 when the click is outside the rows.
         */
        private boolean showPopup(MouseEvent me) {
            boolean handledEvent = false;
            if ( me.isPopupTrigger() && popupMenu != null ) {
                int row = table.rowAtPoint(me.getPoint());
                if ( row >= 0 ) {
                    // add row to the table row selection, even if it is in the old selection. Otherwise,
                    // when only one row is selected, a delete will only delete the selected row and not the
                    // row that was right-clicked
                    int selectedRow = table.getSelectedRow();
                    if (row != selectedRow) {
                        table.setRowSelectionInterval(row, row); // this really switches the selection
                    }
                }

                // enable/disable alert items based on the active status of the item.
                popupMenu.adjustMenuItems(row, true);

                popupMenu.show(me.getComponent(), me.getX(), me.getY());

                handledEvent = true;
            }

            return handledEvent;
        }


        @Override
        public void mousePressed(MouseEvent e)
        {
            boolean handledEvent = showPopup(e);
            if (!handledEvent) {
                Point point = new Point(e.getX(), e.getY());
                int row = table.rowAtPoint(point);
                if (row != -1) {
                    // A press with a click count of 2 or more toggles the clicked alert's active
                    // flag on the Alert itself.
                    if (e.getClickCount() >= 2) {
                        int modelRow = table.convertRowIndexToModel(row);
                        Alert alert = tableModel.getAlertAt(modelRow);
                        alert.setActive(!alert.isActive());
                    }
                }
            }

        }

        @Override
        public void mouseReleased(MouseEvent e)
        {
            showPopup(e);
        }
    }

    public void copyAndEditAction() {
        // getSelectedRow returns the first selected view row, and -1 when nothing is selected.
        int row = table.getSelectedRow();
        if ( row == -1 ) {
            return;
        }
        int modelRow = table.convertRowIndexToModel(row);
        Alert alert = tableModel.getAlertAt(modelRow);
        // Opens the editor with a copy of the alert's message; the last argument is 1 here, while
        // modifyAlert receives 2.
        OrderAlertEditDialog.copyAndEditAlert(View.getParentILFrame(this).getFrame(), alert.getMessage(), 1);

    }

    public void editAlertAction(ActionEvent e) {
        int row = table.getSelectedRow();
        if ( row == -1 ) {
            return;
        }
        int modelRow = table.convertRowIndexToModel(row);
        Alert alert = tableModel.getAlertAt(modelRow);

        // Holding Shift forces the normal alert editor, even for audio alerts.
        boolean isShiftKeyDown  = ( (e.getModifiers() & ActionEvent.SHIFT_MASK) == ActionEvent.SHIFT_MASK);
        // Alerts whose id contains "audio:Order.Status." open the sound options dialog on the
        // order-entry tab instead of the alert editor.
        if ( isShiftKeyDown == false && alert.getId().contains("audio:Order.Status.")) {
            new SoundOptionsDialog(new SoundOptionsTabKeyProvider() {
             @Override
            public String getSoundOptionsTabKey() {
                return "ORDER_ENTRYTypeName";
            }

            @Override
            public Container getParentContainer() {
                return View.getParentILFrame(OrderAlertView.this).getFrame();
            }
        }, true);
        }
        else {
            if ( alert != null ) {
                OrderAlertEditDialog.modifyAlert(View.getParentILFrame(this).getFrame(), alert, 2);
            }
        }

    }

    @Override
    public void removeAlert(int... rows) {
        if(rows.length > 0)
        {
            // The count shown is rows.length, which includes rows that resolve to no alert.
            final int response = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete " + rows.length + " alert(s)?",
                                                               "Confirm Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

            if(response == JOptionPane.YES_OPTION)
            {
                // All rows are resolved to alerts before any delete is sent. Rows whose lookup
                // returns null are skipped.
                List<Alert> alertsToDelete = new ArrayList<>(rows.length);

                for(int row : rows)
                {
                    int modelRow = table.convertRowIndexToModel(row);
                    Alert alert = tableModel.getAlertAt(modelRow);
                    if ( alert != null ) {
                        alertsToDelete.add(alert);
                    }
                }

                for(Alert alert : alertsToDelete)
                {
                    AlertServerMessageUtil.sendDeleteAlert(alert.getId());
                }


            }
        }
    }

    /**
     * Empty body: column widths are left as loaded from the layout.
     */
    public void adjustTableColumnWidths() {

    }

    /**
     * Returns the width of the column header text plus padding.
     */
    private int determineColumnWidth(TableColumn col, FontMetrics fm)
    {
        int columnIndex    = col.getModelIndex();
        Object headerValue = col.getHeaderValue();
        int max            = fm.stringWidth((String) headerValue);

        return (max + 20);
    }
}
