/*
 * Callback contract for being told of a new pretrade order size, together with the object that set
 * it.
 */
package com.rentazo.fa.view.oe.pretrade;

public interface PretradeOrderSizeListener {
    public void pretradeOrderSizeChanged(Object source, int orderSize);
}
