/*
 * Provides the buy or sell price controls, inherited from NPriceOffsetPanel, for the basket
 * defaults dialog. It loads those controls from an entry's pricing formula and writes the chosen
 * price type, operator and offset back through NBasketEntryUtil. For a list of entries it shows a
 * formula only when every entry that has one shares the same layout string; otherwise it resets
 * the controls.
 */
package com.rentazo.fa.view.oe.nbasket.values;

import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketEntryList;
import com.rentazo.fa.data.oe.basket.NBasketEntryUtil;
import com.rentazo.fa.data.oe.basket.PricingFormulaOEBAD;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.common.ui.NPriceOffsetPanel;

import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * This class creates the panel used to select a default price
 * for a group of selected rows in the Basket appliacation
 **/
public class NBasketDefaultPricePanel extends NPriceOffsetPanel {

    protected static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());

    // the panel titles for the buy and sell panels
    private static final String BUY_STRING = "Buy/Cover Price";
    private static final String SELL_STRING = "Sell/Short Price";
    private boolean isBuyPanel = false;

    public NBasketDefaultPricePanel(boolean isBuyPanel, boolean usesCheckBox) {
        // The side flag chooses the panel title; the price-type and operator sets come from the
        // superclass side.
        super((isBuyPanel ? BUY_STRING : SELL_STRING), usesCheckBox, LAST_BID_ASK, PRICE_OPERATORS_1);
        this.isBuyPanel = isBuyPanel;
    }

    public void updatePrice(BasketEntry basketEntry) {

        String priceType = getPriceType();
        String operator = getPriceOffsetOperator();
        double offset = getPriceOffsetValue();

        // isBuyPanel decides which half of the entry's formula, buy or sell, receives the values.
        NBasketEntryUtil.setPriceFormula(basketEntry, isBuyPanel, priceType, operator, offset);

    }

    public void setDefault(BasketEntry entry) {
        PricingFormulaOEBAD pricingFormulaAD = (PricingFormulaOEBAD)entry.getAttribute(BasketConstants.PRICING_FORMULA);
        setDefaults(pricingFormulaAD);
    }

    /**
     * Entries without a formula are skipped, so entries with "X", none and "X" show "X", but
     * adding a "Y" yields null and a reset. An empty list also resets.
     */
    public void setDefault(BasketEntryList entryList) {
        boolean isFirstTime = true;
        PricingFormulaOEBAD previousPricingData = null;
        Iterator<BasketEntry> basketIterator = entryList.iterator();
        while(basketIterator.hasNext()) {
            BasketEntry entry = basketIterator.next();
            PricingFormulaOEBAD pricingFormulaAD = (PricingFormulaOEBAD)entry.getAttribute(BasketConstants.PRICING_FORMULA);

            if(pricingFormulaAD == null) {
                continue;
            }

            if(isFirstTime) {
                previousPricingData = pricingFormulaAD;
                isFirstTime = false;
            } else {
                // Comparing only with the previous formula is enough, because every earlier
                // formula already matched it; case is ignored.
                if(!pricingFormulaAD.getLayoutString().equalsIgnoreCase(previousPricingData.getLayoutString())) {
                    previousPricingData = null;
                    break;
                }

                previousPricingData = pricingFormulaAD;
            }
        }
        setDefaults(previousPricingData);
    }
    
    private void setDefaults(PricingFormulaOEBAD pricingFormulaAD) {
        if(pricingFormulaAD != null) {
            PricingFormulaOEBAD.PricingData pricingData = (isBuyPanel) ? pricingFormulaAD.getBuyPricingData() : pricingFormulaAD.getSellPricingData();
            setPriceType(pricingData.getPriceType());
            setPriceOffsetOperator(pricingData.getOperator());
            setPriceOffsetValue(pricingData.getOffset());
        } else {
            // With no shared formula, the controls fall back to the first price type.
            setPriceType(0);
            updateMathState();
        }

        // Runs in both branches so the controls' enabled state matches whatever was just loaded.
        updateEnabledState();
    }
}
