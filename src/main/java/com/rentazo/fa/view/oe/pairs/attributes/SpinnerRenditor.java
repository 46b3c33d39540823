/*
 * Edits a pairs leg's price cell in a table by normalizing the incoming value and then handing it
 * to the inherited PriceRenditor editor. Typed strings are parsed using the leg symbol's server
 * and display price bases. An empty cell on a JPMMLSPNLNEUTRALDIFFERENCEStrategyTicket leg is
 * prefilled from the symbol's data.
 */
package com.rentazo.fa.view.oe.pairs.attributes;

import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.view.common.ui.xtable.XTableModel;
import com.rentazo.fa.view.common.ui.xtable.XTableRow;
import com.rentazo.fa.view.oe.mls.strategy.JPMMLSPNLNEUTRALDIFFERENCEStrategyTicket;
import com.rentazo.fa.view.oe.pairs.PairsLeg;
import com.rentazo.fa.view.oe.pairs.PairsValueTransformer;
import com.rentazo.fa.view.oe.pairs.table.PriceRenditor;

import java.awt.Component;
import java.text.ParseException;

import javax.swing.JTable;

class SpinnerRenditor extends PriceRenditor
{
   PairsValueTransformer valueTransformer;

    public SpinnerRenditor(PairsValueTransformer valueTransformer)
    {
        super(false, true, false);
        this.valueTransformer = valueTransformer;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        XTableModel<? extends XTableRow> model = (XTableModel<? extends XTableRow>) table.getModel();
        // The row is stored in the inherited rowObject field before the superclass builds the
        // editor.
        rowObject = model.getRow(row);
        if (rowObject instanceof PairsLeg)
        {
            getDecimalPlaces();
            // A non-blank String is parsed and replaced by its plain double text, so a string the
            // formatter reads as 12.5 is passed on as "12.5"; on a parse error the original text
            // is kept.
            if (value != null && !value.toString().trim().isEmpty())
            {
                if (value instanceof String)
                {
                    try
                    {
                        UniversalNumberFormat nf = new UniversalNumberFormat();
                        nf.setPriceBases(((PairsLeg)rowObject).getSymbolData().getServerPriceBase(),
                                ((PairsLeg)rowObject).getSymbolData().getDisplayPriceBase());
                        Double d = nf.parse(value.toString().trim()).doubleValue();
                        value = String.valueOf(d);
                    }
                    catch (ParseException e)
                    {
                        Log.err(this, "Unable to parse: " + value);
                    }
                }
            }
            else if (((PairsLeg)rowObject).getParent() instanceof JPMMLSPNLNEUTRALDIFFERENCEStrategyTicket)
            {
                // For a blank cell on this strategy ticket, the editor opens with the symbol's
                // price attribute picked by the leg's buy or sell side; if that attribute is
                // absent, the blank value is kept.
                int priceID = ((PairsLeg)rowObject).isBuySide() ? 35 : 34;
                PriceAD p = ((PriceAD)((PairsLeg)rowObject).getSymbolData().getAttribute(priceID));
                if (p != null)
                {
                    Double mktPrice = p.getDoubleValue();
                    value = mktPrice;
                }
            }
        }
        // Rows that are not PairsLeg objects reach PriceRenditor with their value unchanged.
        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    
}
