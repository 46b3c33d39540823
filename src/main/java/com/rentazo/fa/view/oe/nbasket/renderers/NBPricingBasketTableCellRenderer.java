package com.rentazo.fa.view.oe.nbasket.renderers;

import com.rentazo.fa.data.oe.basket.OrderPriceOEBAD;
import com.rentazo.fa.data.oe.basket.PricingFormulaOEBAD;

import java.awt.Font;
import java.awt.Graphics;

/**
 * Renderer for pricingFormula columns in the order entry window. It handles the
 * drawing for priceAttr is using a pricing formula for this row, if its not then
 * it does nothing.
 */
public class NBPricingBasketTableCellRenderer extends NBasketTableCellRenderer {

    /**
     * Italic when the value, an OrderPriceOEBAD or PricingFormulaOEBAD, reports a pricing formula.
     * Any other value keeps the font from super.
     */
    protected void initPaintVariables(Graphics g) {
    	super.initPaintVariables(g);
    	if (value instanceof OrderPriceOEBAD) {
            OrderPriceOEBAD attr = (OrderPriceOEBAD) value;
    		if (attr.isUsingPricingFormula()){
    			initStyleForUsingFormula();
    		} else {
    			initStyleForNotUsingFormula();
    		}
    	} else if (value instanceof PricingFormulaOEBAD) {
            PricingFormulaOEBAD attr = (PricingFormulaOEBAD) value;
    		if (attr.isUsingPricingFormula()){
    			initStyleForUsingFormula();
    		} else {
    			initStyleForNotUsingFormula();
    		}
    	}
    }

    private void initStyleForNotUsingFormula(){
    }
    
    private void initStyleForUsingFormula(){
    	if (tableFont != null){
        	// OR keeps bold: BOLD (1) | ITALIC (2) gives 3, bold italic.
        	Font font = tableFont.deriveFont(tableFont.getStyle() | Font.ITALIC); // italic
        	setFont(font);
    	}
    }
}
