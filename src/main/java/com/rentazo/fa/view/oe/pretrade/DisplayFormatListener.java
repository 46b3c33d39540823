/*
 * Callback that receives whether values should be shown in basis points.
 */
package com.rentazo.fa.view.oe.pretrade;

public interface DisplayFormatListener {
    void setDoBasisPoints(boolean doBasisPoints);
}
