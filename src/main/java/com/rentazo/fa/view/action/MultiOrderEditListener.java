/*
 * Listener for multi-order edits: it filters entries by order side and handles override value
 * events, and it defines the integer side codes used by setFilter.
 */
package com.rentazo.fa.view.action;

import java.util.EventListener;

public interface MultiOrderEditListener extends EventListener {
    // side - one of SIDE values
    void setFilter(int side, boolean all);

    // handle an override value event
    void overrideValueActionPerformed(OverrideValueEvent event);
    
    public static final int BUY_SIDE = 1;

    public static final int COVER_SIDE = 99;

    public static final int SELL_SIDE = 2;

    public static final int SHORT_SIDE = 3;

    public static final int SHRTX_SIDE = 6;

    public static final int MULTI_SIDE = 0;
}
