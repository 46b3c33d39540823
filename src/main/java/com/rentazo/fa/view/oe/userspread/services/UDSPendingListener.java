/*
 * Receives pending-order updates, either one message or a whole list, each tagged with an event
 * type.
 */
package com.rentazo.fa.view.oe.userspread.services;

import com.rentazo.fa.data.oe.OEMessage;

import java.util.List;

public interface UDSPendingListener {

    void pendingMessageEvent(int eventType, OEMessage pendingOrderMessage);

    void pendingMessageListEvent(int eventType, List<OEMessage> pendingOrderList);

}
