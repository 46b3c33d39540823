package com.rentazo.fa.data.tm.support;

import com.rentazo.fa.data.oe.OrderMessage;

/**
 * Told by a {@link PSpeaker} of the order messages of the query it is subscribed to. A query
 * starts with {@link #queryStart()}, brings its messages and ends with {@link #queryComplete()};
 * later changes arrive as adds, updates and removes. The calls come from the speaker's actor
 * thread.
 */
public interface PServiceListener {

    void addOrderMessage(OrderMessage orderMessage);

    void updateOrderMessage(OrderMessage orderMessage);

    void removeOrderMessage(OrderMessage orderMessage);

    void queryStart();

    void queryComplete();
}
