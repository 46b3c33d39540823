package com.rentazo.fa.data.tm.portfolio;

import com.rentazo.fa.data.oe.OrderMessage;

/**
 * A target message the user made, to create or modify a target.
 */
public interface TargetMessage {

    /**
     * @return the message of the target, built from the values given so far
     */
    OrderMessage getOrderMessage();

    /**
     * Sends the target to the portfolio service.
     */
    void sendToService();
}
