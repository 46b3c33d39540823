/*
 * Callback receiving a newly selected MontageEntry and exposing a view type.
 */
package com.rentazo.fa.view.mm;

import com.rentazo.fa.data.MontageEntry;

public interface NewSelectedOrderListener {

    void newSelectedOrder(MontageEntry mo);

    int getViewType();

}
