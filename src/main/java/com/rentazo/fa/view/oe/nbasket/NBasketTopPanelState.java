/*
 * Holds a filter mask so a filter panel's state can be saved and restored.
 */
package com.rentazo.fa.view.oe.nbasket;

public class NBasketTopPanelState {

    private int filterMask;

    public int  getFilterMask() {
        return filterMask;
    }

    public void setFilterMask(int filterMask) {
        this.filterMask = filterMask;
    }

}
