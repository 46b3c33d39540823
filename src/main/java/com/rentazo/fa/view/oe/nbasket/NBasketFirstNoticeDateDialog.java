/*
 * Shows a modal dialog listing the basket orders caught by the first notice day check, so the
 * caller learns whether the user chose to go on. The constructor first builds the two-column table
 * model from the error rows, which also sets the hard-stop flag. Only then does it build the
 * label, table and buttons, which read that flag. Because the dialog is modal and made visible at
 * the end of construction, the constructor returns only after a button disposes it, and the caller
 * then reads getOkButtonClicked.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.basket.BasketErrorRow;
import com.rentazo.fa.data.oe.basket.BasketFirstNoticeDateErrorRow;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NTable;
import com.rentazo.fa.view.SortTableColumnModel;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class NBasketFirstNoticeDateDialog extends NDialog implements ActionListener {
    private static final long serialVersionUID = 1L;
    private static final String TITLE_STR = OrderEntryStrings.resourceHandler.getString("title.FirstNoticeDate");
    private static final String PROCEED_STR = NBasketFirstNoticeDateDialog.theStringBundle.getString("BVD_Approve_All");
    private static final String CANCEL_BASKET_STR = NBasketFirstNoticeDateDialog.theStringBundle.getString("BISD_CancelBasket");
    /**
     * Created in initTableModel; initDialogBox assumes it is already set.
     */
    private NTable table;

    /**
     * Set true only by the proceed button; it stays false when cancel is pressed.
     */
    private boolean okButtonClicked = false;
    /**
     * Starts true, so a list with no first notice date rows shows the hard-stop text and no
     * proceed button.
     */
    private boolean isHardStop = true;

    public NBasketFirstNoticeDateDialog(Container frame, List<? extends BasketErrorRow> errorRowList) {
        super(frame, TITLE_STR, true);
        setResizable(true);
        getContentPane().setLayout(new BorderLayout());

        // The order matters: initTableModel creates the table and sets isHardStop, and
        // initDialogBox reads both.
        initTableModel(errorRowList);
        initDialogBox(frame);
    }

    /**
     * Picks the label text from isHardStop: a warning plus a question when the user may continue,
     * a flat refusal in a hard stop.
     */
    private String getMessageString() {
        if (!isHardStop) {
            return "<html>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;The following orders are on or past the First Notice Day.<br>" +
                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Do you want to continue?</html>";
        } else {
            return "<html>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;The following orders cannot be on or past the First Notice Day" +
                    "</html>";
        }
    }

    private void initDialogBox(Container frame) {
        final JLabel messageLabel = new JLabel(this.getMessageString());

        messageLabel.setPreferredSize(new Dimension(100, 30));

        this.getContentPane().add(messageLabel, BorderLayout.NORTH);

        // The sorting column model is installed before columns are created from the model, so the
        // created columns belong to it.
        final SortTableColumnModel columnModel = new SortTableColumnModel(this.table);
        this.table.setColumnModel(columnModel);
        this.table.createDefaultColumnsFromModel();
        this.table.setAutoCreateColumnsFromModel(true);
        this.table.setColumnSelectionAllowed(false);
        this.table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        this.table.setShowGrid(false);
        this.table.setIntercellSpacing(new Dimension(0, 0));

        final JScrollPane scrollPane = new JScrollPane(this.table);

        this.getContentPane().add(scrollPane, BorderLayout.CENTER);

        final JButton changeButton = new JButton(PROCEED_STR);
        final JButton cancelButton = new JButton(CANCEL_BASKET_STR);

        changeButton.addActionListener(this);
        cancelButton.addActionListener(this);

        // In a hard stop, cancelling the basket is the only choice left to the user.
        if (this.isHardStop) {
            changeButton.setVisible(false);
        }

        List<Component> buttonList = new ArrayList<Component>();
        buttonList.add(changeButton);
        buttonList.add(cancelButton);
        final JPanel buttonPanel = createButtonPanel(buttonList);

        this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        View.changeFontStatic(this.getContentPane(), LAFSettings.getDialogFont());

        // Runs after the columns exist, since widths are applied to columns addressed by model
        // index.
        setColumnWidths();
        this.setSize(ScaleUtil.deriveSize(400), ScaleUtil.deriveSize(300));

        setDefaultLocation(frame);
        // The dialog is modal, so this call blocks until actionPerformed disposes it; the
        // constructor therefore returns only after the user has chosen.
        setVisible(true);
    }

    /**
     * Copies only BasketFirstNoticeDateErrorRow entries into a fresh model and drops other error
     * row types. For example, rows [other, first-notice row with hard stop false, first-notice row
     * with hard stop true] give a two-row table and isHardStop false, taken from the first
     * matching row.
     */
    private void initTableModel(List<? extends BasketErrorRow> errorRowList) {
        boolean firstTime = true;

        BasketFirstNoticeDateTableModel model = new BasketFirstNoticeDateTableModel();
        for (BasketErrorRow row : errorRowList) {
            // Only first notice date rows are shown; the first one decides the hard stop
            if (row instanceof BasketFirstNoticeDateErrorRow) {
                if (firstTime) {
                    this.isHardStop = ((BasketFirstNoticeDateErrorRow) row).getIsPastFirstNoticeDateHardStop();
                    firstTime = false;
                }
                model.addRow((BasketFirstNoticeDateErrorRow) row);
            }
        }
        this.table = new NTable(model);
    }

    private void setColumnWidths() {

        NSwingUtils.setColumnPreferredWidth(this.table, BasketFirstNoticeDateTableModel.ROW_NUM_COLUMN_INDEX, 60, 70); // Row #
        NSwingUtils.setColumnPreferredWidth(this.table, BasketFirstNoticeDateTableModel.SYMBOL_COLUMN_INDEX, 90, 100); // Symbol

    }

    /**
     * Both buttons share this listener. A JButton's action command defaults to its text, so
     * comparing it with PROCEED_STR tells proceed from cancel. Every button closes the dialog.
     */
    public void actionPerformed(ActionEvent ae) {
        final String command = ae.getActionCommand();

        if (PROCEED_STR.equals(command)) {
            this.okButtonClicked = true;
        }

        this.dispose();
    }

    /**
     * @return Returns the okButtonClicked.
     */
    public boolean getOkButtonClicked() {
        return this.okButtonClicked;
    }

    /**
     * Read-only two-column model of the row number and symbol of each first notice date row, in
     * the order the rows were added.
     */
    private class BasketFirstNoticeDateTableModel extends AbstractTableModel {
        private static final long serialVersionUID = 1L;
        public static final String ROW_NUM_COLUMN_NAME = "Row #";
        public static final String SYMBOL_COLUMN_NAME = "Symbol";

        public static final int ROW_NUM_COLUMN_INDEX = 0;
        public static final int SYMBOL_COLUMN_INDEX = 1;
        public static final int NUM_COLS = 2;

        private List<BasketFirstNoticeDateErrorRow> rows = new ArrayList<BasketFirstNoticeDateErrorRow>();

        /*
         * (non-Javadoc)
         * @see javax.swing.table.TableModel#getRowCount()
         */
        @Override
        public int getRowCount() {
            return this.rows.size();
        }

        /*
         * (non-Javadoc)
         * @see javax.swing.table.TableModel#getColumnCount()
         */
        @Override
        public int getColumnCount() {
            return NUM_COLS;
        }

        /*
         * (non-Javadoc)
         * @see javax.swing.table.AbstractTableModel#getColumnName(int)
         */
        @Override
        public String getColumnName(final int column) {
            switch (column) {
                case ROW_NUM_COLUMN_INDEX:
                    return ROW_NUM_COLUMN_NAME;
                case SYMBOL_COLUMN_INDEX:
                    return SYMBOL_COLUMN_NAME;
                default:
                    // Only indexes 0 and 1 have names; any other index throws.
                    throw new NullPointerException("Unhandled column: " + column);
            }
        }

        /*
         * (non-Javadoc)
         * @see javax.swing.table.TableModel#getValueAt(int, int)
         */
        @Override
        public Object getValueAt(final int rowIndex, final int columnIndex) {
            BasketFirstNoticeDateErrorRow row = this.rows.get(rowIndex);
            switch (columnIndex) {
                case ROW_NUM_COLUMN_INDEX:
                    return row.getRowNum();
                case SYMBOL_COLUMN_INDEX:
                    return row.getSymbol();
                default:
                    // Unknown columns yield null here instead of throwing as getColumnName does.
                    return null;
            }
        }

        public void addRow(BasketFirstNoticeDateErrorRow row) {
            this.rows.add(row);
            // Fires a full data change on every add so any attached table refreshes; here all rows
            // are added before the table is built.
            this.fireTableDataChanged();
        }
    }
}
