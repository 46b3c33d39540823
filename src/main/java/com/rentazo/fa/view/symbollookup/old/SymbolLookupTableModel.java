/*
 * Holds the rows of a symbol lookup result and shows them as a read-only Swing table of twelve
 * columns, whose header names are loaded from a localised resource bundle. Each column name is
 * tied to a static index field, and getColumnName and getValueAt translate a column position into
 * a row getter by comparing against those indices. setColumnOrder rewrites the indices so the same
 * rows appear under a caller-chosen column order. addRow, clear and sort change the row list and
 * then notify listeners, so an attached JTable repaints.
 */
package com.rentazo.fa.view.symbollookup.old;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.Util;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class SymbolLookupTableModel extends AbstractTableModel {

	/**
	 * The column-name constants below read from this handler while the class initialises, and
	 * static initialisers run in textual order, so this field must stay declared above them.
	 */
	private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.SymbolLookupBundleOld", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    public static final String EXCHANGE_COLUMN_NAME = SymbolLookupTableModel.theStringBundle.getString("SLTM_ExchangeColumn");
    public static final String ENTITLED_COLUMN_NAME = SymbolLookupTableModel.theStringBundle.getString("SLTM_EntitledColumn");
    public static final String CURRENCY_COLUMN_NAME = SymbolLookupTableModel.theStringBundle.getString("SLTM_CurrencyColumn");
    public static final String TYPE_COLUMN_NAME = SymbolLookupTableModel.theStringBundle.getString("SLTM_TypeColumn");
    public static final String COMPANY_COLUMN_NAME = SymbolLookupTableModel.theStringBundle.getString("SLTM_CompanyColumn");
    public static final String TICKER_COLUMN_NAME = SymbolLookupTableModel.theStringBundle.getString("SLTM_TickerColumn");
    public static final String BLOOMBERG_COLUMN_NAME = SymbolLookupTableModel.theStringBundle.getString("SLTM_BloombergColumn");
    public static final String RIC_COLUMN_NAME = SymbolLookupTableModel.theStringBundle.getString("SLTM_RicColumn");
    public static final String SEDOL_COLUMN_NAME = SymbolLookupTableModel.theStringBundle.getString("SLTM_SedolColumn");
    public static final String ISIN_COLUMN_NAME = SymbolLookupTableModel.theStringBundle.getString("SLTM_IsinColumn");
    public static final String CUSIP_COLUMN_NAME = SymbolLookupTableModel.theStringBundle.getString("SLTM_CusipColumn");
    public static final String GLA_COLUMN_NAME = SymbolLookupTableModel.theStringBundle.getString("SLTM_GlaColumn");

    /**
     * Matches the starting values of the index fields (exchange 0 through GLA 11), so applying
     * this array through setColumnOrder reproduces the initial layout.
     */
    public static final String[] DEFAULT_ORDER = { SymbolLookupTableModel.EXCHANGE_COLUMN_NAME,
            SymbolLookupTableModel.ENTITLED_COLUMN_NAME, SymbolLookupTableModel.CURRENCY_COLUMN_NAME, SymbolLookupTableModel.TYPE_COLUMN_NAME,
            SymbolLookupTableModel.COMPANY_COLUMN_NAME, SymbolLookupTableModel.TICKER_COLUMN_NAME, SymbolLookupTableModel.BLOOMBERG_COLUMN_NAME,
            SymbolLookupTableModel.RIC_COLUMN_NAME, SymbolLookupTableModel.SEDOL_COLUMN_NAME, SymbolLookupTableModel.ISIN_COLUMN_NAME,
            SymbolLookupTableModel.CUSIP_COLUMN_NAME, SymbolLookupTableModel.GLA_COLUMN_NAME };

    /**
     * The index fields are static and mutable, so every instance of this model shares one column
     * mapping, and setColumnOrder on any instance changes it for all of them.
     */
    private static int EXCHANGE_COLUMN_INDEX = 0;
    public static int ENTITLED_COLUMN_INDEX = 1;
    private static int CURRENCY_COLUMN_INDEX = 2;
    private static int TYPE_COLUMN_INDEX = 3;
    private static int COMPANY_COLUMN_INDEX = 4;
    private static int TICKER_COLUMN_INDEX = 5;
    private static int BLOOMBERG_COLUMN_INDEX = 6;
    private static int RIC_COLUMN_INDEX = 7;
    private static int SEDOL_COLUMN_INDEX = 8;
    private static int ISIN_COLUMN_INDEX = 9;
    private static int CUSIP_COLUMN_INDEX = 10;
    private static int GLA_COLUMN_INDEX = 11;

    /**
     * Must equal the length of DEFAULT_ORDER, because setColumnOrder ignores any array whose
     * length differs from getColumnCount.
     */
    public static final int NUM_COLS = 12;

    private Vector<SymbolLookupRow> rows = new Vector<SymbolLookupRow>();

    @Override
    public int getRowCount() {
        return this.rows.size();
    }

    @Override
    public int getColumnCount() {
        return NUM_COLS;
    }

    /**
     * Gives each index field the position of its name in the array. For example, an array that
     * starts with the ticker name and then the exchange name sets TICKER_COLUMN_INDEX to 0 and
     * EXCHANGE_COLUMN_INDEX to 1, so getValueAt(r, 0) returns the ticker. A name missing from the
     * array leaves its index at its previous value.
     */
    public void setColumnOrder(String[] inColumnOrder) {
        // An array of the wrong length is ignored silently: no index changes and no event is
        // fired.
        if (inColumnOrder.length == getColumnCount()) { // sanity check
            for (int i = 0; i < inColumnOrder.length; i++) {
                if (inColumnOrder[i].equals(EXCHANGE_COLUMN_NAME)) {
                    EXCHANGE_COLUMN_INDEX = i;
                } else if (inColumnOrder[i].equals(ENTITLED_COLUMN_NAME)) {
                    ENTITLED_COLUMN_INDEX = i;
                } else if (inColumnOrder[i].equals(CURRENCY_COLUMN_NAME)) {
                    CURRENCY_COLUMN_INDEX = i;
                } else if (inColumnOrder[i].equals(TYPE_COLUMN_NAME)) {
                    TYPE_COLUMN_INDEX = i;
                } else if (inColumnOrder[i].equals(COMPANY_COLUMN_NAME) || inColumnOrder[i].equals("Company Name")) {
                    COMPANY_COLUMN_INDEX = i;
                } else if (inColumnOrder[i].equals(TICKER_COLUMN_NAME)) {
                    TICKER_COLUMN_INDEX = i;
                } else if (inColumnOrder[i].equals(BLOOMBERG_COLUMN_NAME)) {
                    BLOOMBERG_COLUMN_INDEX = i;
                } else if (inColumnOrder[i].equals(RIC_COLUMN_NAME)) {
                    RIC_COLUMN_INDEX = i;
                } else if (inColumnOrder[i].equals(SEDOL_COLUMN_NAME)) {
                    SEDOL_COLUMN_INDEX = i;
                } else if (inColumnOrder[i].equals(ISIN_COLUMN_NAME)) {
                    ISIN_COLUMN_INDEX = i;
                } else if (inColumnOrder[i].equals(CUSIP_COLUMN_NAME)) {
                    CUSIP_COLUMN_INDEX = i;
                } else if (inColumnOrder[i].equals(GLA_COLUMN_NAME)) {
                    GLA_COLUMN_INDEX = i;
                } else {
                    // Indices assigned for earlier entries stay changed when this is thrown, and
                    // no structure event is fired.
                    throw new NullPointerException("Unknown column: " + inColumnOrder[i]);
                }
            }

            // A structure change makes an attached JTable rebuild its columns, so it reads the new
            // names and positions.
            fireTableStructureChanged();
        }

    }

    @Override
    public String getColumnName(int inColumn) {
        // Reverse lookup through the same index fields. If two indices hold the same value, the
        // first matching branch decides the name.
        if (inColumn == EXCHANGE_COLUMN_INDEX) {
            return EXCHANGE_COLUMN_NAME;
        } else if (inColumn == ENTITLED_COLUMN_INDEX) {
            return ENTITLED_COLUMN_NAME;
        } else if (inColumn == CURRENCY_COLUMN_INDEX) {
            return CURRENCY_COLUMN_NAME;
        } else if (inColumn == TYPE_COLUMN_INDEX) {
            return TYPE_COLUMN_NAME;
        } else if (inColumn == COMPANY_COLUMN_INDEX) {
            return COMPANY_COLUMN_NAME;
        } else if (inColumn == TICKER_COLUMN_INDEX) {
            return TICKER_COLUMN_NAME;
        } else if (inColumn == BLOOMBERG_COLUMN_INDEX) {
            return BLOOMBERG_COLUMN_NAME;
        } else if (inColumn == RIC_COLUMN_INDEX) {
            return RIC_COLUMN_NAME;
        } else if (inColumn == SEDOL_COLUMN_INDEX) {
            return SEDOL_COLUMN_NAME;
        } else if (inColumn == ISIN_COLUMN_INDEX) {
            return ISIN_COLUMN_NAME;
        } else if (inColumn == CUSIP_COLUMN_INDEX) {
            return CUSIP_COLUMN_NAME;
        } else if (inColumn == GLA_COLUMN_INDEX) {
            return GLA_COLUMN_NAME;
        }

        // Thrown for any position that matches no index, such as 12 or -1.
        throw new NullPointerException("Unhandled column: " + inColumn);
    }

    /**
     * Returns the ticker whatever position the ticker column is shown at.
     */
    public String getSymbolAt(int inRow) {
        SymbolLookupRow row = this.rows.get(inRow);
        return row.getTicker();
    }

    @Override
    public boolean isCellEditable(int inRow, int inColumn) {
        return false;
    }

    public SymbolLookupRow getRowAt(int inRowIndex) {
        return this.rows.get(inRowIndex);
    }

    @Override
    public Object getValueAt(int inRow, int inColumn) {
        // A row index outside 0..getRowCount()-1 makes Vector.get throw
        // ArrayIndexOutOfBoundsException.
        SymbolLookupRow row = this.rows.get(inRow);

        if (inColumn == EXCHANGE_COLUMN_INDEX) {
            return row.getExchange();
        } else if (inColumn == ENTITLED_COLUMN_INDEX) {
            return row.getEntitled();
        } else if (inColumn == CURRENCY_COLUMN_INDEX) {
            return row.getCurrency();
        } else if (inColumn == TYPE_COLUMN_INDEX) {
            return row.getType(true);
        } else if (inColumn == COMPANY_COLUMN_INDEX) {
            return row.getCompanyName();
        } else if (inColumn == TICKER_COLUMN_INDEX) {
            return row.getTicker();
        } else if (inColumn == BLOOMBERG_COLUMN_INDEX) {
            return row.getBloomberg();
        } else if (inColumn == RIC_COLUMN_INDEX) {
            return row.getRIC();
        } else if (inColumn == SEDOL_COLUMN_INDEX) {
            return row.getSEDOL();
        } else if (inColumn == ISIN_COLUMN_INDEX) {
            return row.getISIN();
        } else if (inColumn == CUSIP_COLUMN_INDEX) {
            return row.getCUSIP();
        } else if (inColumn == GLA_COLUMN_INDEX) {
            return row.getGLA();
        }

        // A column matching no index yields an empty cell instead of an exception, unlike
        // getColumnName.
        return null;
    }

    /**
     * Each added row fires a full data change, so the table refreshes once per call.
     */
    public void addRow(SymbolLookupRow inRow) {
        this.rows.add(inRow);
        fireTableDataChanged();
    }

    public void clear() {
        this.rows.clear();
        fireTableDataChanged();
    }

    /**
     * Sorts the rows by the value shown in one column position. The column values are copied,
     * Util.shuttlesort rearranges the index array, and the rows are rebuilt in index order.
     * Ascending reads the indices front to back and descending reads them back to front. For
     * example, if shuttlesort turns [0,1,2] into [1,0,2] for tickers B, A, C, ascending gives A,
     * B, C and descending gives C, B, A.
     */
    public void sort(int inColumn, boolean inAscending) {
        // Vector's own methods lock on the vector, so holding this lock keeps addRow and clear
        // from other threads out until the reorder is done.
        synchronized (this.rows) {
            int[] indices = new int[getRowCount()];
            String[] strings = new String[getRowCount()];

            for (int i = 0; i < getRowCount(); i++) {
                indices[i] = i;
                // The cast requires the chosen column's getter to return a String or null.
                strings[i] = (String) getValueAt(i, inColumn);
            }

            Util.shuttlesort(indices, strings);

            Vector<SymbolLookupRow> newItems = new Vector<SymbolLookupRow>(getRowCount());

            if (inAscending) {
                for (int i = 0; i < indices.length; i++) {
                    newItems.add(this.rows.get(indices[i]));
                }
            } else {
                for (int i = indices.length - 1; i >= 0; i--) {
                    newItems.add(this.rows.get(indices[i]));
                }
            }
            // The contents are replaced in place rather than swapping the vector, so the object
            // used as the lock stays the same.
            this.rows.clear();
            this.rows.addAll(newItems);
            fireTableDataChanged();
        }
    }
}
