/*
 * Builds one renderer for each basket column that is drawn in its own way, and stores it under the
 * text of that column's BasketConstants toString. Those renderers cover the row number, the
 * symbol, the inside market flag and the quote price columns, which all use
 * BasketDoubleTableCellRenderer. The table is static and shared by all instances, and loadObjects
 * is public here.
 */
package com.rentazo.fa.resources.oe.basket;

import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.view.oe.basket.BasketDoubleTableCellRenderer;
import com.rentazo.fa.view.oe.basket.BasketTableRowNumCellRenderer;
import com.rentazo.fa.view.oe.basket.BasketTableSymbolCellRenderer;
import com.rentazo.fa.view.oe.basket.BooleanBasketTableCellRenderer;
import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * Maps each basket column with its own rendering, keyed by the text of its BasketConstants value,
 * to the table cell renderer that draws it. Every other column gets a plain
 * BasketTableCellRenderer from BasketTableCellDefinitions.
 */
public class OEBasketFieldRendererBundle extends ClassResourceBundle {

    /**
     * Static, so every instance sees the same renderer map, and setObjectTable replaces it for all
     * of them.
     */
    protected static Hashtable<String, Object> objectTable;

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        OEBasketFieldRendererBundle.objectTable = objectTable;
    }

    @Override
    public void loadObjects() {
        // ROWNUM has an entry here but none in OEBasketFieldEditorBundle, so it has a renderer of
        // its own and no editor entry.
        loadObject(BasketConstants.ROWNUM.toString(), new BasketTableRowNumCellRenderer());
        loadObject(BasketConstants.SYMBOL.toString(), new BasketTableSymbolCellRenderer());
        loadObject(BasketConstants.INSIDE_MARKET.toString(), new BooleanBasketTableCellRenderer());
        // Price, tick and net columns of the quote fields.
        loadObject(BasketConstants.LAST_PRICE.toString(), new BasketDoubleTableCellRenderer());
        // Each quote price column gets its own instance of the same double renderer class.
        loadObject(BasketConstants.BID_PRICE.toString(), new BasketDoubleTableCellRenderer());
        loadObject(BasketConstants.ASK_PRICE.toString(), new BasketDoubleTableCellRenderer());
        loadObject(BasketConstants.MID_PRICE.toString(), new BasketDoubleTableCellRenderer());
        loadObject(BasketConstants.TICK_INCREMENT.toString(), new BasketDoubleTableCellRenderer());
        loadObject(BasketConstants.TICK_VALUE.toString(), new BasketDoubleTableCellRenderer());
        loadObject(BasketConstants.HIGH_PRICE.toString(), new BasketDoubleTableCellRenderer());
        loadObject(BasketConstants.LOW_PRICE.toString(), new BasketDoubleTableCellRenderer());
        loadObject(BasketConstants.LAST_PLUS_PRICE.toString(), new BasketDoubleTableCellRenderer());
        loadObject(BasketConstants.NET_PLUS.toString(), new BasketDoubleTableCellRenderer());
        loadObject(BasketConstants.NET.toString(), new BasketDoubleTableCellRenderer());
        loadObject(BasketConstants.OPEN_PRICE.toString(), new BasketDoubleTableCellRenderer());
        // The previous close column ends the quote fields given the double renderer.
        loadObject(BasketConstants.PCLOSE.toString(), new BasketDoubleTableCellRenderer());
    }
}
