/*
 * Extends the quote table model with an optional mode that blanks the rows of futures options and
 * non-OPRA options that have neither a bid nor an ask. While hideFutureOptionRows is set,
 * getValueAt returns null in every column of such a row; otherwise values pass through from the
 * superclass unchanged.
 */
package com.rentazo.fa.view.oc;

import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.view.QuoteTableModel;
import com.rentazo.fa.view.qw.QWTable;

import java.util.List;

public class OCQuoteTableModel extends QuoteTableModel {


    /**
     * This is read on every getValueAt call, so a change through this public field or its setter
     * applies on the next cell read without reloading data.
     */
    public boolean hideFutureOptionRows = false;

    public OCQuoteTableModel(List<ILFieldID> inColumnIDs, boolean symbolIsEditable, QWTable table) {
        super(inColumnIDs, symbolIsEditable, table);
    }

    public OCQuoteTableModel(List<ILFieldID> inColumnIDs, boolean symbolIsEditable, String[] symbols, QWTable table) {
        super(inColumnIDs, symbolIsEditable, symbols, table);
    }

    public void setHideFutureOptionRows(boolean hideRows) {
        this.hideFutureOptionRows = hideRows;
    }



    @Override
    public Object getValueAt( int row, int column )
    {
        Object value = super.getValueAt( row, column );

        // Null values skip the symbol lookup. For example, with the flag on, a futures option
        // whose bid attribute is missing and whose ask prints as an empty string returns null for
        // every column; a non-empty bid or ask keeps the row's values.
        if( hideFutureOptionRows && (value != null) ) {
            SymbolData sd = getSymbolAt( row );
            if( (sd != null) && (sd.isFutureOption() || sd.isOptionNonOPRA()) )
            {
                // field ids of the bid and ask attributes
                SymbolAttributeData bid = sd.getAttribute( 35 );
                SymbolAttributeData ask = sd.getAttribute( 34 );

                if( ((bid == null) || bid.toString().isEmpty())  &&
                    ((ask == null) || ask.toString().isEmpty())   )
                {
                    value = null;
                }
            }
        }
        return value;
    }
}
