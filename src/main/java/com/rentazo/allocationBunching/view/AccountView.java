/*
 * Shows account messages as rows in a sortable, multi-select table. The constructor passes the
 * default column set to the superclass, and init must then run to install listeners, key rows by
 * two field IDs and sort the first column ascending. writeMessage adds a row for message IDs 75,
 * 83 and 89 and clears the table on 258. The selection getters map the JTable's selected indices
 * back to row adaptors. createTable sets up the table and swaps in a renderer that thickens the
 * borders of selected cells.
 */
package com.rentazo.allocationBunching.view;

import com.rentazo.allocationBunching.data.fields.AccountFields;
import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.view.common.ui.NSwingUtils;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

public class AccountView extends AllocateAccountView {

    private static final long serialVersionUID = 1864602950489876040L;

    JMenuItem insertFieldMI;

    JMenuItem editFieldMI;

    /**
     * Looked up once, when the class loads.
     */
    public static String ACCOUNT_VIEW_NAME = resourceHandler.getResourceString("tab.name.order.accountview");

    /**
     * Both arrays are shared statics, and the column getters return these same arrays, not copies.
     */
    private static OELogViewItem[] columnfieldIDs = AccountFields.columnfieldIDs;

    private static OELogViewItem[] allColumnfieldIDs = AccountFields.allColumnfieldIDs;

    /**
     * 
     * @param frameID
     *            the frame id where this view is in
     */
    public AccountView(String frameID) {
        // Only static values can be passed here, because instance fields cannot be used before
        // super returns.
        super(frameID, columnfieldIDs);
    }

    public void init() {
        installListeners();
        // Row lookup uses the two field IDs from getKeyIDParts, so a subclass that overrides that
        // method changes which fields identify a row.
        tableModel.setRowLookupKeys(getKeyIDParts());
        // resortColumn reapplies the current sort later.
        columnModel.setSortColumnAscending(0, true);
    }

    /**
     * the ids of the fields that are used to identify a row
     */
    protected Object[] getKeyIDParts() {
        // Autoboxed to Integer; a new array is built on each call, so one caller cannot change the
        // keys another caller sees.
        Object[] keyIDParts = {65345, 65346};
        return keyIDParts;
    }

    public void deinit() {
    }

    public String getViewName() {
        return ACCOUNT_VIEW_NAME;
    }

    public String getViewID() {
        return "account.view.ids";
    }

    /**
     * @return Returns the allColumnfieldIDs.
     */
    public OELogViewItem[] getAllColumnFields() {
        return allColumnfieldIDs;
    }

    /**
     * @return Returns the columnfieldIDs.
     */
    public OELogViewItem[] getColumnFields() {
        return columnfieldIDs;
    }

    /**
     * @param message
     */
    public void writeMessage(OEMessage message) {

        int type = message.getID();
        // Any other ID falls through the switch with no effect.
        switch (type) {

            case 75:
                tableModel.addRow(new MessageTableRowAdaptor(message));
                break;

            case 83:
            case 89:
                tableModel.addRow(new MessageTableRowAdaptor(message));
                break;

            // Clears every row instead of adding one.
            case 258:
                clear();
                break;
        }

    }

    public void resortColumn() {
        columnModel.reSortColumn();
    }

    public void clear() {
        tableModel.clearTable();
    }

    public void addListSelectionListener(ListSelectionListener lslNew) {
        tableView.getSelectionModel().addListSelectionListener(lslNew);
    }

    public void doMouseReleased(MouseEvent me) {

    }

    public void doMousePressed(MouseEvent me) {}

    public void doMouseClicked(MouseEvent me) {}

    public void trackExecution(int[] rows) {}

    public void trackOrder(int row) {}

    public void doMouseDoubleClicked(MouseEvent e) {}

    /**
     * Called from init; it adds no listeners and only clears rowPopupMenu.
     */
    protected void installListeners() {
        // make sure this is null always for now
        rowPopupMenu = null;
    }

    public MessageTableRowAdaptor getSelectedRow() {
        int rowIndex = 0;
        MessageTableRowAdaptor message = null;

        // JTable returns -1 when nothing is selected; if getRow throws
        // ArrayIndexOutOfBoundsException for that or any stale index, null is returned.
        rowIndex = tableView.getSelectedRow();
        try {
            message = tableModel.getRow(rowIndex);
        } catch (java.lang.ArrayIndexOutOfBoundsException e) {
            message = null;
        }
        return message;
    }

    public Vector<MessageTableRowAdaptor> getSelectedRows() {
        Vector<MessageTableRowAdaptor> retVector = new Vector<MessageTableRowAdaptor>();
        // View indices from JTable go to the model unchanged; an empty selection yields an empty
        // vector.
        int[] rows = tableView.getSelectedRows();
        if (rows.length > 0) {
            for (int rowIndex : rows) {
                retVector.addElement(tableModel.getRow(rowIndex));
            }
        }
        return retVector;
    }

    public JScrollPane createTable() {
        // The superclass builds tableView and the scroll pane, so the settings below must run
        // after this call.
        JScrollPane scrollPane = super.createTable();

        tableView.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        tableView.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        tableView.setPreferredScrollableViewportSize(new Dimension(450, 200));

        NSwingUtils.initPreferredRowHeight(tableView);
        // Sizes the viewport to 5.5 rows of the row height set on the line above, so the row
        // height must be set first.
        NSwingUtils.setPreferredViewRows(tableView, 5.5);

        // Set after super.createTable, so it replaces whatever renderer the superclass put in
        // cellRenderer.
        cellRenderer = new ColorRenderer() {
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);

                // draw thick top and bottom borders on selected cells
                int cellRectX = 0;
                int cellRectY = 0;
                int cellRectWidth = getWidth();
                int cellRectHeight = getHeight();

                if (isSelected) {
                    g.setColor(focusColor);

                    // Lines at y = 0, 1 and 2 form a 3-pixel top border across the full cell
                    // width.
                    g.drawLine(cellRectX, cellRectY, cellRectWidth, cellRectY);
                    g.drawLine(cellRectX, cellRectY + 1, cellRectWidth, cellRectY + 1);
                    g.drawLine(cellRectX, cellRectY + 2, cellRectWidth, cellRectY + 2);

                    // For a 20-pixel cell these land at y = 19, 18 and 17, the bottom three pixel
                    // rows.
                    g.drawLine(cellRectX, cellRectHeight - 1, cellRectWidth, cellRectHeight - 1);
                    g.drawLine(cellRectX, cellRectHeight - 2, cellRectWidth, cellRectHeight - 2);
                    g.drawLine(cellRectX, cellRectHeight - 3, cellRectWidth, cellRectHeight - 3);

                }
            }
        };

        return scrollPane;
    }

}
