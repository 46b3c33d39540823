/*
 * Order provider for an MLS order that also carries its sibling providers, copied into its own
 * list at construction.
 */
package com.rentazo.fa.data.tm.calculator.provider;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.List;

public class MLSOrderCalculatorProvider extends OrderCalculatorProvider{
    private static final long serialVersionUID = 1L;

    List<CalculatorProvider>    legMessageList;


    public MLSOrderCalculatorProvider(String id, OrderMessage message, SymbolGroup sg, List<OrderCalculatorProvider> legMessages) {
        super(id, message, sg);
        try {
            // When legMessages is null the copy throws, the message is printed, and legMessageList
            // stays null, so getSiblingMessages then returns null.
            this.legMessageList = new ArrayList<>(legMessages);
        }
        catch(Exception ex) {
            StringOut.println("missing legMessages for " + id);
        }
    }
    /**
     * Returns the internal list itself, so changes a caller makes are seen by this provider.
     */
    public List<CalculatorProvider> getSiblingMessages() {
        return legMessageList;
    }
}
