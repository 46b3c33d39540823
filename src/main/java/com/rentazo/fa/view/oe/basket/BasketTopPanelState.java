/*
 * Holds the filter mask that a basket top panel saves and restores.
 */
package com.rentazo.fa.view.oe.basket;

public class BasketTopPanelState
{
    protected int filterMask;             

    public int getFilterMask()
    {
        return filterMask;
    }

    public void setFilterMask(int filterMask)
    {
        this.filterMask = filterMask;
    }
}
