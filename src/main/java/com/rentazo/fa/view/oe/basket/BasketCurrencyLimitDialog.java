/*
 * Dialog that lists orders exceeding currency limits, one row per BasketCurrencyLimitErrorRow, and
 * asks the user to approve all trades or cancel the basket. The constructor fills a private table
 * model, wraps it in an NTable with a SortTableColumnModel and fixed column widths, adds the two
 * buttons and makes the dialog visible. Either button disposes the dialog. Afterwards,
 * getOkButtonClicked reports whether the approve button was pressed, which is the only way its
 * flag becomes true.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.oe.basket.BasketCurrencyLimitErrorRow;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NTable;
import com.rentazo.fa.view.SortTableColumnModel;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/*
    @purpose: This is to display orders that exceed currency limits.
*/
public class BasketCurrencyLimitDialog extends NDialog implements ActionListener
{

    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * Two decimals with thousands grouping, e.g. 1234567.5 is shown as "1,234,567.50" and 0.5 as
     * "0.50".
     */
    private static final NumberFormat DOUBLE_FORMAT = new DecimalFormat("###,###,###,##0.00");

    protected static final String TITLE_STR = "Currency Limits Exceeded";
    protected static final String MESSAGE_STR = "The following orders exceed Currency Limits";

    /**
     * The approve button's text, which is also its default action command, so actionPerformed
     * matches on it.
     */
    protected static final String PROCEED_STR = "Approve All Trades";
    protected static final String CANCEL_BASKET_STR         = theStringBundle.getString("BISD_CancelBasket");

    /**
     * Stays false unless the approve button is pressed.
     */
    protected boolean okButtonClicked = false;

    protected JPanel panel;
    protected NTable table;
    protected BasketCurrencyLimitTableModel model;
    protected SortTableColumnModel columnModel;
    protected JLabel messageLabel;
    protected JScrollPane scrollPane;


    public BasketCurrencyLimitDialog(Container frame, List<BasketCurrencyLimitErrorRow> invalidRows)
    {
        super(frame, TITLE_STR, true);

        setResizable(true);

        getContentPane().setLayout(new BorderLayout());

        messageLabel = new JLabel(MESSAGE_STR);
        // Only the 30-pixel height counts in the NORTH slot, where BorderLayout stretches the
        // width.
        messageLabel.setPreferredSize(new Dimension(100,30));
        getContentPane().add(messageLabel, BorderLayout.NORTH);

        model = new BasketCurrencyLimitTableModel();

        // Populate data set
        Iterator<BasketCurrencyLimitErrorRow> iterator = invalidRows.iterator();

        // Each addRow fires a full data-changed event; no table is attached yet, so nothing
        // repaints.
        while (iterator.hasNext())
        {
            BasketCurrencyLimitErrorRow row = iterator.next();
            model.addRow(row);
        }

        table = new NTable(model);

        // The custom column model is installed before the columns are created, so they land in it,
        // with header names from getColumnName.
        columnModel = new SortTableColumnModel(table);
        table.setColumnModel(columnModel);
        table.createDefaultColumnsFromModel();
        table.setAutoCreateColumnsFromModel(true);
        table.setColumnSelectionAllowed(false);
        // With auto-resize off, the fixed widths set below hold, and the scroll pane scrolls
        // sideways if needed.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setShowGrid(false);

        table.setIntercellSpacing(new Dimension(0, 0));

        setColumnWidths();

        scrollPane = new JScrollPane(table);
        getContentPane().add(scrollPane, BorderLayout.CENTER);

        // Proceed button comes first
        JButton changeButton = new JButton(PROCEED_STR);
        JButton cancelButton = new JButton(CANCEL_BASKET_STR);

        changeButton.addActionListener(this);
        cancelButton.addActionListener(this);

        List<Component> buttonList = new ArrayList<Component>();
        buttonList.add(changeButton);
        buttonList.add(cancelButton);

        JPanel buttonPanel = createButtonPanel(buttonList);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // A width of 360 pixels leaves room for the 350 pixels of fixed columns: 70 + 100 + 70 +
        // 110.
        setSize(360, 205);

        setDefaultLocation(frame);

        setVisible(true);
    }

    /**
     * Each column gets equal minimum and maximum widths, so the user cannot resize it; columns are
     * found by the header names the model reports.
     */
    protected void setColumnWidths()
    {
        TableColumn tc =  table.getColumn(BasketCurrencyLimitTableModel.SYMBOL_COLUMN_NAME);

        if (tc != null)
        {
            tc.setMinWidth(70);
            tc.setMaxWidth(70);
        }

        tc =  table.getColumn(BasketCurrencyLimitTableModel.TRADE_COST_COLUMN_NAME);
        if (tc != null)
        {
            tc.setMinWidth(100);
            tc.setMaxWidth(100);
        }

        tc =  table.getColumn(BasketCurrencyLimitTableModel.CURRENCY_LIMIT_COLUMN_NAME);
        if (tc != null)
        {
            tc.setMinWidth(70);
            tc.setMaxWidth(70);
        }

        tc =  table.getColumn(BasketCurrencyLimitTableModel.CURRENCY_NAME_COLUMN_NAME);
        if (tc != null)
        {
            tc.setMinWidth(110);
            tc.setMaxWidth(110);
        }
    }

    @Override
    public void actionPerformed(ActionEvent ae)
    {
        // Cancel, or any command other than the approve text, just closes the dialog with the flag
        // left false.
        String command = ae.getActionCommand();
        if (PROCEED_STR.equals(command))
        {
            okButtonClicked = true;
        }
        dispose();
    }

    public boolean getOkButtonClicked()
    {
        return okButtonClicked;
    }

    /**
     * Read-only model over the error rows; column indices 0 to 3 map to symbol, trade cost, limit
     * and currency name.
     */
    private class BasketCurrencyLimitTableModel extends AbstractTableModel
    {
        public static final String SYMBOL_COLUMN_NAME = "Symbol";
        public static final String TRADE_COST_COLUMN_NAME = "Trade Cost";
        public static final String CURRENCY_LIMIT_COLUMN_NAME = "Limit";
        public static final String CURRENCY_NAME_COLUMN_NAME ="Currency";

        public static final int SYMBOL_COLUMN_INDEX =0;
        public static final int TRADE_COST_COLUMN_INDEX =1;
        public static final int CURRENCY_LIMIT_COLUMN_INDEX =2;
        public static final int CURRENCY_NAME_COLUMN_INDEX =3;

        public static final int NUM_COLS =4;
        /**
         * A Vector, on which sort synchronizes while it rebuilds the list.
         */
        protected List<BasketCurrencyLimitErrorRow> rows ;


        public BasketCurrencyLimitTableModel()
        {
            rows = new Vector<BasketCurrencyLimitErrorRow>();
        }

        @Override
        public int getRowCount()
        {
            return rows.size();
        }

        @Override
        public int getColumnCount()
        {
            return NUM_COLS;
        }

        @Override
        public String getColumnName(int column)
        {
            switch(column)
            {
                case SYMBOL_COLUMN_INDEX:
                    return SYMBOL_COLUMN_NAME;
                case TRADE_COST_COLUMN_INDEX:
                    return TRADE_COST_COLUMN_NAME;
                case CURRENCY_LIMIT_COLUMN_INDEX:
                    return CURRENCY_LIMIT_COLUMN_NAME;
                case CURRENCY_NAME_COLUMN_INDEX:
                    return CURRENCY_NAME_COLUMN_NAME;
                default:
                    // Any index outside 0 to 3 is rejected by throwing.
                    throw new NullPointerException("Unhandled column: " + column);
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            BasketCurrencyLimitErrorRow row = rows.get(rowIndex);
            switch(columnIndex)
            {
                case SYMBOL_COLUMN_INDEX:
                {
                    return row.getSymbol();
                }
                case TRADE_COST_COLUMN_INDEX:
                {
                    // Cost and limit are returned as formatted strings, not as numbers.
                    return DOUBLE_FORMAT.format(row.getTradeCost());
                }
                case CURRENCY_LIMIT_COLUMN_INDEX:
                {
                    return DOUBLE_FORMAT.format(row.getCurrencyLimit());
                }
                case CURRENCY_NAME_COLUMN_INDEX:
                {
                    return row.getCurrencyName();
                }
                default:
                {
                    return null;
                }
            }
        }

        public void addRow(BasketCurrencyLimitErrorRow row_)
        {
            rows.add(row_);
            fireTableDataChanged();
        }

        public void clear()
        {
            rows.clear();
            fireTableDataChanged();
        }

        /**
         * Sorts the rows by the values getValueAt shows for one column. The indices start as
         * 0..n-1, Util.shuttlesort reorders them against the keys, and the rows are rebuilt in
         * that order or its reverse. For example, indices [2, 0, 1] give rows 2, 0, 1 ascending
         * and 1, 0, 2 descending. Every value in the column must be Comparable.
         */
        public void sort(int columnIndex_, boolean ascending)
        {

            int[] indices;
            synchronized (rows)
            {
                indices = new int[getRowCount()];
                Comparable[] sortables = new Comparable[getRowCount()];

                for (int row = 0; row < getRowCount(); row++)
                {
                    indices[row] = row;
                    sortables[row] = (Comparable) getValueAt(row, columnIndex_);
                }

                Util.shuttlesort(indices, sortables);

                Vector<BasketCurrencyLimitErrorRow> newSortedItems = new Vector<BasketCurrencyLimitErrorRow>(getRowCount());
                if (ascending)
                {
                    for (int i = 0; i < indices.length; i++)
                    {
                        newSortedItems.add(rows.get(indices[i]));
                    }
                }
                else
                {
                    for (int i = indices.length - 1; i >= 0; i--)
                    {
                        newSortedItems.add(rows.get(indices[i]));
                    }
                }
                // The sorted rows replace the contents of the same list, so the model keeps its
                // list object.
                rows.clear();
                rows.addAll(newSortedItems);
                fireTableDataChanged();
            }
        }

    }
}
