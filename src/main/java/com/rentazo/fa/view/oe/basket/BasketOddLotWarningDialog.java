/*
 * Shows a confirmation that lists basket rows whose order quantities are odd lots, and records
 * whether the user answered Yes. The constructor places a message at the top and a read-only
 * five-column table in the centre, fed by the private BasketOddLotTableModel. The question and the
 * Yes and No buttons go at the bottom, and then the dialog makes itself visible. Either button
 * disposes the dialog, but actionPerformed sets okButtonClicked only for Yes. Callers read the
 * answer through getOkButtonClicked.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.oe.basket.BasketOddLotSizeWarningRow;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NTable;
import com.rentazo.fa.view.SortTableColumnModel;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class BasketOddLotWarningDialog extends NDialog implements ActionListener {

    protected final static String TITLE_STR = "Verify Warnings";
    protected final static String MESSAGE_STR = "Some order quantities are in Odd Lots.";
    protected final static String PROCEED_LABEL = "Do you want to continue with these orders?";
    /**
     * YES_STR is both the Yes button's label and the action command that actionPerformed matches,
     * so changing it changes both.
     */
    protected final static String YES_STR = "Yes";

    /**
     * Stays false unless the Yes button fires; if the dialog goes away any other way, the flag
     * stays false.
     */
    protected boolean okButtonClicked = false;

    protected JPanel panel;
    protected NTable table;
    protected BasketOddLotTableModel model;
    protected SortTableColumnModel columnModel;
    protected JLabel messageLabel;
    protected JScrollPane scrollPane;

    public BasketOddLotWarningDialog(Container frame, List<BasketOddLotSizeWarningRow> oddLotRows) {
        super(frame, TITLE_STR, true);

        setResizable(true);
        getContentPane().setLayout(new BorderLayout());

        messageLabel = new JLabel(MESSAGE_STR);
        // The empty border adds a 10-pixel left inset. In BorderLayout.NORTH only the preferred
        // height of 30 (scaled) is used, and the width stretches to the dialog.
        messageLabel.setBorder(new EmptyBorder(1,10,1,1));
        messageLabel.setPreferredSize(new Dimension(ScaleUtil.deriveSize(100),ScaleUtil.deriveSize(30)));
        getContentPane().add(messageLabel, BorderLayout.NORTH);

        // All rows are added before the table is built, so the table starts with the full list.
        model = new BasketOddLotTableModel();

        for(BasketOddLotSizeWarningRow row : oddLotRows) {
            model.addRow(row);
        }


        table = new NTable(model);
        columnModel = new SortTableColumnModel(table);
        table.setColumnModel(columnModel);
        // createDefaultColumnsFromModel must follow setColumnModel so the five columns land in the
        // SortTableColumnModel, where setColumnWidths then finds them by name.
        table.createDefaultColumnsFromModel();
        table.setBackground(Color.white);
        table.setAutoCreateColumnsFromModel(true);
        table.setColumnSelectionAllowed(false);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setShowGrid(false);
        table.setIntercellSpacing(new Dimension(0,0));
        table.setFont(LAFSettings.getDialogFont());
        // Row height equals the dialog font's point size with no padding; for example, 12-point
        // text gives 12-pixel rows.
        table.setRowHeight(LAFSettings.getDialogFont().getSize());

        setColumnWidths();

       scrollPane = new JScrollPane(table);
       getContentPane().add(scrollPane, BorderLayout.CENTER);


        //add the proceed question with the Yes and No buttons

        JPanel confirmQuestionPanel = new JPanel(new BorderLayout());
        JLabel proceedLabel = new JLabel(PROCEED_LABEL);
        proceedLabel.setBorder(new EmptyBorder(1,10,1,1));
        proceedLabel.setPreferredSize(new Dimension(ScaleUtil.deriveSize(100),ScaleUtil.deriveSize(30)));
        // The question sits above the buttons inside one panel, and that panel fills the dialog's
        // SOUTH area.
        confirmQuestionPanel.add(proceedLabel, BorderLayout.NORTH);


        JButton yesButton = new JButton(YES_STR);
        // The No button's text does not match YES_STR, so its event only disposes the dialog.
        JButton cancelButton = new JButton("No");
        yesButton.addActionListener(this);
        cancelButton.addActionListener(this);

        List<Component> buttonList = new ArrayList<Component>();
        buttonList.add(yesButton);
        buttonList.add(cancelButton);
        JPanel buttonPanel = createButtonPanel(buttonList);

        confirmQuestionPanel.add(buttonPanel, BorderLayout.SOUTH);

        getContentPane().add(confirmQuestionPanel, BorderLayout.SOUTH);


        View.changeFontStatic(getContentPane(), LAFSettings.getDialogFont());

        // The starting size is 380 by 205 before scaling, and the user can resize it because
        // setResizable(true) was called above.
        setSize(ScaleUtil.deriveSize(380), ScaleUtil.deriveSize(205));
        setDefaultLocation(frame);
        // getOkButtonClicked reflects the user's answer only after one of the buttons has fired.
        setVisible(true);

    }

    /**
     * Each column's minimum and maximum are the same, which fixes widths of 40, 70, 80, 100 and
     * 100 before scaling. With AUTO_RESIZE_OFF, the columns stay at those widths.
     */
    protected void setColumnWidths() {
        TableColumn tc = table.getColumn(BasketOddLotTableModel.ROW_COLUMN_NAME);
        if (tc != null) {
            tc.setMinWidth(ScaleUtil.deriveSize(40));
            tc.setMaxWidth(ScaleUtil.deriveSize(40));
        }
        tc = table.getColumn(BasketOddLotTableModel.SYMBOL_COLUMN_NAME);
        if (tc != null) {
            tc.setMinWidth(ScaleUtil.deriveSize(70));
            tc.setMaxWidth(ScaleUtil.deriveSize(70));
        }
        tc = table.getColumn(BasketOddLotTableModel.ORDER_SIZE_COLUMN_NAME);
        if (tc != null) {
            tc.setMinWidth(ScaleUtil.deriveSize(80));
            tc.setMaxWidth(ScaleUtil.deriveSize(80));
        }
        tc = table.getColumn(BasketOddLotTableModel.ROUND_LOT_COLUMN_NAME);
        if (tc != null) {
            tc.setMinWidth(ScaleUtil.deriveSize(100));
            tc.setMaxWidth(ScaleUtil.deriveSize(100));
        }
        tc = table.getColumn(BasketOddLotTableModel.TRADE_LOT_COLUMN_NAME);
        if (tc != null) {
            tc.setMinWidth(ScaleUtil.deriveSize(100));
            tc.setMaxWidth(ScaleUtil.deriveSize(100));
        }
    }

    /**
     * Handles user clicking YES/NO button - Save boolean that says whether the YES button was clicked and
     * calls dispose to destroy the JDialog.
     * @param ae an ActionEvent object
     */
    public void actionPerformed(ActionEvent ae) {
        // A JButton's action command defaults to its text, so the Yes button sends YES_STR. Any
        // other command, including the No button's, skips the flag and only disposes.
        String command = ae.getActionCommand();
        if (YES_STR.equals(command)) {
            okButtonClicked = true;
        }
        dispose();
    }

    /**
     * Whether or not the OK button was clicked
     * @return okButtonClicked
     */
    public boolean getOkButtonClicked() {
        return okButtonClicked;
    }

    /**
     * A read-only model: it overrides neither isCellEditable nor setValueAt, so the
     * AbstractTableModel defaults leave every cell uneditable.
     */
    private class BasketOddLotTableModel extends AbstractTableModel {

        public final static String ROW_COLUMN_NAME = "Row";
        public final static String SYMBOL_COLUMN_NAME = "Symbol";
        public final static String ORDER_SIZE_COLUMN_NAME = "Order Size";
        public final static String ROUND_LOT_COLUMN_NAME = "Round Lot Size";
        public final static String TRADE_LOT_COLUMN_NAME = "Trade Lot Size";

        /**
         * The indices must match the switch cases in getColumnName and getValueAt and stay below
         * NUM_COLS.
         */
        public final static int ROW_COLUMN_INDEX = 0;
        public final static int SYMBOL_COLUMN_INDEX = 1;
        public final static int ORDER_SIZE_COLUMN_INDEX = 2;
        public final static int ROUND_LOT_COLUMN_INDEX = 3;
        public final static int TRADE_LOT_COLUMN_INDEX = 4;
        public final static int NUM_COLS = 5;

        protected List<BasketOddLotSizeWarningRow> rows = new Vector<BasketOddLotSizeWarningRow>();

        public BasketOddLotTableModel() {
            super();
        }

        public int getRowCount() {
            return rows.size();
        }

        public int getColumnCount() {
            return NUM_COLS;
        }

        public String getColumnName(int column) {
            switch (column) {
                case ROW_COLUMN_INDEX: return ROW_COLUMN_NAME;
                case SYMBOL_COLUMN_INDEX: return SYMBOL_COLUMN_NAME;
                case ORDER_SIZE_COLUMN_INDEX: return ORDER_SIZE_COLUMN_NAME;
                case ROUND_LOT_COLUMN_INDEX: return ROUND_LOT_COLUMN_NAME;
                case TRADE_LOT_COLUMN_INDEX: return TRADE_LOT_COLUMN_NAME;
                // Any index outside 0 to 4 throws rather than returning a name.
                default: throw new NullPointerException("Unhandled column: " + column);
            }
        }

        @SuppressWarnings("Duplicates")
        public Object getValueAt(int rowIndex, int columnIndex) {
            BasketOddLotSizeWarningRow row = rows.get(rowIndex);
            switch (columnIndex) {
                // Each column maps to one getter of BasketOddLotSizeWarningRow. The Row column
                // shows the row's own stored number, not its position in this table.
                case ROW_COLUMN_INDEX: return row.getRowNumber();
                case SYMBOL_COLUMN_INDEX: return row.getSymbol();
                case ORDER_SIZE_COLUMN_INDEX: return row.getOrderSize();
                case ROUND_LOT_COLUMN_INDEX: return row.getRoundLotSize();
                case TRADE_LOT_COLUMN_INDEX: return row.getTradeLotSize();
                default: return null;
            }
        }

        public void addRow(BasketOddLotSizeWarningRow row) {
            // Fires a whole-table change for each added row.
            rows.add(row);
            fireTableDataChanged();
        }

        /**
         * Clear all the rows
         */
        public void clear() {
                // Empties the list, then fires a data change so the table redraws with zero rows.
                rows.clear();
                fireTableDataChanged();
        }
    }


}
