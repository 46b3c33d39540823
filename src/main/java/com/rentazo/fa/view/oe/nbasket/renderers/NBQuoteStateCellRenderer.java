/*
 * Turns a basket symbol attribute into a quote/trade status text through SymbolDataUtil and lets
 * the base renderer draw that text; any other value shows as an empty cell.
 */
package com.rentazo.fa.view.oe.nbasket.renderers;

import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.oe.basket.OEBasketSymbolDataAD;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Renderer for quote/trade status columns.
 */
public class NBQuoteStateCellRenderer extends NBasketTableCellRenderer {
    
    public Component getTableCellRendererComponent(JTable inTable, Object inValue, boolean inIsSelected, boolean inHasFocus, int inRow, int inColumn) {
        String text = getCellText(inValue);
        return super.getTableCellRendererComponent(inTable, text, inIsSelected, inHasFocus, inRow, inColumn);
    }
    
    /**
     * The attribute's display string is passed as the status code, and the cell shows whatever
     * text SymbolDataUtil returns for it.
     */
    String getCellText(Object inValue){
        String cellText = "";
        if (inValue instanceof OEBasketSymbolDataAD){
            OEBasketSymbolDataAD attr = (OEBasketSymbolDataAD) inValue;
            
            if (attr != null) {
                String code = attr.getDisplayString();
                cellText = SymbolDataUtil.getQuoteTradeStatusString(code);
            }
        } 
        return cellText;
    }
}
