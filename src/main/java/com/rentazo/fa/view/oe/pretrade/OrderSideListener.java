/*
 * A callback that is told the new order side, passed as an int.
 */
package com.rentazo.fa.view.oe.pretrade;

public interface OrderSideListener {
    void orderSideChanged(int side);
}
