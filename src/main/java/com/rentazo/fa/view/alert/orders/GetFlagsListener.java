/*
 * Callback interface that delivers a list of OEField flags once they are received.
 */
package com.rentazo.fa.view.alert.orders;

import com.rentazo.fa.data.oe.OEField;

import java.util.List;

public interface GetFlagsListener {
    void doFlagsReceived(List<OEField> flags);
}
