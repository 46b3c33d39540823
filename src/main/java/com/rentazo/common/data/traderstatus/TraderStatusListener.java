package com.rentazo.common.data.traderstatus;

import java.util.Set;

/**
 * Told when the statuses of targets changed, or when the stream reported an error.
 */
public interface TraderStatusListener {

    void notifyListener(Set<Long> targetIDs);

    void notifyListenerError(TraderStatusStreamError error);
}
