/*
 * Single-method callback taking a SelectMMOrderEvent.
 */
package com.rentazo.fa.view.mm;

import com.rentazo.fa.event.mm.SelectMMOrderEvent;

public interface SelectOrderListener {

    void selectOrder(SelectMMOrderEvent event);
}
