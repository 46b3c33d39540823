package com.rentazo.util;

import java.util.Collection;

/**
 * Hands queued log lines to a writer thread (see {@link FileLoggerWriteThread}).
 */
public interface MessageQueueProvider {

    /**
     * Blocks for the first message, then moves at most maxElements queued messages into receiverList.
     *
     * @return the number of messages moved
     */
    int drainTo(Collection<String> receiverList, int maxElements);

    /**
     * Moves every queued message into receiverList.
     *
     * @return the number of messages moved
     */
    int drainTo(Collection<String> receiverList);
}
