/*
 * Callback contract for parent order changes: each order message is reported as an addition, an
 * update or a deletion.
 */
package com.rentazo.fa.view.oe.mls;

import com.rentazo.fa.data.oe.OrderMessage;

public interface AlgoParentOrderListener {
    void addParentOrder(OrderMessage msg);
    void updateParentOrder(OrderMessage msg);
    void deleteParentOrder(OrderMessage msg);
}
