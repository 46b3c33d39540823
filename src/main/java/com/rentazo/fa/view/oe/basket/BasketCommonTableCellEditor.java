/*
 * Lets basket table cell editors be released through one cleanup call.
 */
package com.rentazo.fa.view.oe.basket;

public interface BasketCommonTableCellEditor
{
    public void cleanup();
}
