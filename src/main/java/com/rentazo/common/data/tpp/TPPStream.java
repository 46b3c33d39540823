package com.rentazo.common.data.tpp;

import java.util.List;

/**
 * A stream from a third party provider service: subscribe creates it for a list of targets,
 * start opens it, modify changes its targets and stop ends it.
 */
public interface TPPStream {

    /** True once a subscribe has given the stream an ID, until stop. */
    boolean isSubscribed();

    /** True while entries are expected to arrive. */
    boolean isRunning();

    /** Answers the stream's ID, or null when the service gave none. */
    String subscribe(TPPEntitlement entitlement, List<Long> targetList);

    void start(TPPEntitlement entitlement);

    boolean modify(TPPEntitlement entitlement, List<Long> targetIds);

    void stop(TPPEntitlement entitlement);
}
