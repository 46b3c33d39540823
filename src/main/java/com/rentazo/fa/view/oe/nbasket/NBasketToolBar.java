/*
 * Basket window toolbar that only passes the parent view to ToolBar.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;

public class NBasketToolBar extends ToolBar {
    public NBasketToolBar(View parentView) {
        super(parentView);
    }
}
