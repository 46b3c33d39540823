/*
 * Callbacks that give the quantity calculator its symbol, account and side, and receive the
 * quantity it produces.
 */
package com.rentazo.fa.view.oe.calculator;

import com.rentazo.fa.data.oe.OEMessageAccount;

public interface QuantityCalculatorListener {
    String getSymbolForCalculator();

    OEMessageAccount getAccountForCalculator();

    int getSideForCalculator();

    void fireQuantityUpdated(long quantity);    
    
}
