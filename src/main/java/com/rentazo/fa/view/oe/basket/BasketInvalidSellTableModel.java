/*
 * Table model for sell orders that exceed a position, backing BasketInvalidSellDialog. Rows are
 * kept in a Vector of InvalidSellOrder, and getValueAt derives each cell from the row object. The
 * quantity header and the sign of the position depend on the side set through setSide. Continue is
 * the only writable column, and sort reorders the Vector in place by any column's displayed value.
 * When CompanyBrand.isSAC() is true, only the symbol, position and quantity columns are shown.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.oe.basket.InvalidSellOrder;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.Util;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class BasketInvalidSellTableModel extends AbstractTableModel
{
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(
            "com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier()); // $NON-NLS-1$

    public final static String SYMBOL_COLUMN_NAME = "Symbol"; // $NON-NLS-1$

    public final static String POSITION_COLUMN_NAME = "Position"; // $NON-NLS-1$

    public final static String QUANTITY_COLUMN_NAME_SHORT = "Total SELL Quantity"; // $NON-NLS-1$

    public final static String QUANTITY_COLUMN_NAME_COVER = "Total BUY Quantity"; // $NON-NLS-1$

    public final static String QUANTITY_COLUMN_NAME_SELL = "Total SSHORT Quantity"; // $NON-NLS-1$

    public final static String QUANTITY_COLUMN_NAME_BUY = "Total BCOVER Quantity"; // $NON-NLS-1$

    public final static String CONTINUE_COLUMN_NAME = "Continue"; // $NON-NLS-1$

    public final static String INFO_COLUMN_NAME = "Info"; // $NON-NLS-1$

    public final static int SYMBOL_COLUMN_INDEX = 0;

    public final static int POSITION_COLUMN_INDEX = 1;

    public final static int QUANTITY_COLUMN_INDEX = 2;

    public final static int CONTINUE_COLUMN_INDEX = 3;

    public final static int INFO_COLUMN_INDEX = 4;

    public final static int NUM_COLS = 5;

    /**
     * Header for the quantity column; it starts with the same text that setSide gives side 2.
     */
    private String quanityTitle = "Total SELL Quantity";

    /**
     * Side code. Sides 2 and 3 show the position unchanged; any other value, including the initial
     * 0, shows it negated.
     */
    private int side = 0;

    public int getSide()
    {
        return this.side;
    }

    /**
     * Maps 2, 1, 3 and 99 to their quantity headers; any other code changes the side but keeps the
     * previous header. No table event is fired, so a header already on screen is not refreshed
     * here.
     */
    public void setSide(final int side)
    {
        this.side = side;
        if (side == 2)
        {
            this.quanityTitle = "Total SELL Quantity";
        }
        else if (side == 1)
        {
            this.quanityTitle = "Total BUY Quantity";
        }
        else if (side == 3)
        {
            this.quanityTitle = "Total SSHORT Quantity";
        }
        else if (side == 99)
        {
            this.quanityTitle = "Total BCOVER Quantity";
        }
    }

    protected Vector<InvalidSellOrder> rows;

    public BasketInvalidSellTableModel()
    {
        this.rows = new Vector<InvalidSellOrder>();
    }

    public int getRowCount()
    {
        return this.rows.size();
    }

    public int getColumnCount()
    {
        // Returning 3 hides the Continue and Info columns, since JTable only asks for indices
        // below this count.
        return (CompanyBrand.isSAC()) ? 3 : NUM_COLS;
    }

    public String getColumnName(int column)
    {
        switch (column)
        {
            case SYMBOL_COLUMN_INDEX:
                return SYMBOL_COLUMN_NAME;
            case POSITION_COLUMN_INDEX:
                return POSITION_COLUMN_NAME;
            case QUANTITY_COLUMN_INDEX:
                return this.quanityTitle;
            case CONTINUE_COLUMN_INDEX:
                return CONTINUE_COLUMN_NAME;
            case INFO_COLUMN_INDEX:
                return INFO_COLUMN_NAME;
            default:
                // Any index outside 0 to 4 throws instead of returning a name.
                throw new NullPointerException("Unhandled column: " + column); // $NON-NLS-1$
        }
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        InvalidSellOrder row = this.rows.get(rowIndex);
        switch (columnIndex)
        {
            case SYMBOL_COLUMN_INDEX:
                return row.getSymbol();
            case POSITION_COLUMN_INDEX:
            {
                long position = row.getPosition();
                // A position of -1 means unknown and is shown as text rather than a number.
                // Otherwise, for example, position 500 shows as 500 for side 2 and as -500 for
                // side 1.
                if (position == -1)
                    return "Unknown"; // $NON-NLS-1$
                // sides 2 and 3 show the position as is, the others negated
                if ((this.side == 2) || (this.side == 3))
                    return row.getPosition();
                else
                    return -row.getPosition();
            }
            case QUANTITY_COLUMN_INDEX:
            {
                return row.getQuantity();
            }
            case CONTINUE_COLUMN_INDEX:
                return row.getButtonText();
            case INFO_COLUMN_INDEX:
            {
                String str = ""; // $NON-NLS-1$
                // A security missing from the portfolio takes precedence over a reversed position;
                // with neither flag set the cell is an empty string.
                if (row.isSecurityNotInPortfolio())
                    str = "This security is currently not in your portfolio"; // $NON-NLS-1$
                else
                    if (row.isReversePosition())
                        str = "This will reverse your position"; // $NON-NLS-1$
                return str;
            }
            default:
                return null;
        }
    }

    /**
     * Only a String written to the Continue column is kept, as the row's button text. Other
     * columns and value types are ignored, and no listener is notified.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        InvalidSellOrder row = this.rows.get(rowIndex);
        switch (columnIndex)
        {
            case CONTINUE_COLUMN_INDEX:
                if (aValue instanceof String)
                {
                    row.setButtonText((String) aValue);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each add fires a full data-changed event, so adding rows one at a time refreshes the whole
     * table once per row.
     */
    public void addRow(InvalidSellOrder row)
    {
        this.rows.add(row);
        fireTableDataChanged();
    }

    public void clear()
    {
        this.rows.clear();
        fireTableDataChanged();
    }

    /**
     * Sorts by the displayed values of one column. It builds parallel arrays of row indices and
     * comparable cell values and passes both to Util.shuttlesort. It then copies the rows in the
     * order left in indices, forward for ascending and backward for descending, and replaces the
     * Vector contents while holding the Vector's lock.
     */
    @SuppressWarnings("unchecked")
    public void sort(int columnIndex, boolean ascending)
    {
        synchronized (rows)
        {
            int[] indices = new int[getRowCount()];
            Comparable[] sortables = new Comparable[getRowCount()];
            for (int row = 0; row < getRowCount(); row++)
            {
                indices[row] = row;
                Object value = getValueAt(row, columnIndex);
                // The "Unknown" text cannot be compared with Long values, so it becomes
                // Long.MIN_VALUE and sorts before every known position when ascending.
                if (columnIndex == POSITION_COLUMN_INDEX && !(value instanceof Long))
                    value = Long.MIN_VALUE;
                sortables[row] = (Comparable) value;
            }

            Util.shuttlesort(indices, sortables);
            Vector<InvalidSellOrder> newSortedItems = new Vector<InvalidSellOrder>(getRowCount());
            if (ascending)
            {
                for (int i = 0; i < indices.length; i++)
                {
                    newSortedItems.add(this.rows.get(indices[i]));
                }
            }
            else
            {
                for (int i = indices.length - 1; i >= 0; i--)
                {
                    newSortedItems.add(this.rows.get(indices[i]));
                }
            }
            // Clearing and refilling keeps the same Vector instance, and listeners are told only
            // once, after the new order is in place.
            this.rows.clear();
            this.rows.addAll(newSortedItems);
            fireTableDataChanged();
        }
    }
}
