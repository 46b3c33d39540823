package com.rentazo.common.data.traderstatus;

import com.rentazo.common.data.tpp.TPPEntitlement;
import com.rentazo.common.data.tpp.TPPStream;

import java.util.List;

/**
 * Runs the requests of trader status subscriptions on their streams. Each subscription keeps one
 * stream, which is subscribed, started, modified and stopped again as its targets come and go.
 */
public class TraderStatusManager {

    private static final TraderStatusManager manager = new TraderStatusManager();

    public static TraderStatusManager getTraderStatusManager() {
        return manager;
    }

    /**
     * Creates the stream of the subscription's targets with the service; answers the stream, which
     * is subscribed when that worked.
     */
    public TPPStream subscribStream(TraderStatusSubscription subscription, TPPEntitlement entitlement, List<Long> targetIDs) {
        TPPStream stream = subscription.getOrCreateStream();
        stream.subscribe(entitlement, targetIDs);
        return stream;
    }

    public void startStream(TraderStatusSubscription subscription, TPPEntitlement entitlement) {
        TPPStream stream = subscription.getStream();
        if (stream != null) {
            stream.start(entitlement);
        }
    }

    public boolean modifyStream(TraderStatusSubscription subscription, TPPEntitlement entitlement, List<Long> targetIDs) {
        TPPStream stream = subscription.getStream();
        return stream != null && stream.modify(entitlement, targetIDs);
    }

    /**
     * Stops the stream; a subscription that never subscribed has none to stop.
     */
    public void closeStream(TraderStatusSubscription subscription, TPPEntitlement entitlement) {
        TPPStream stream = subscription.getStream();
        if (stream != null) {
            stream.stop(entitlement);
        }
    }
}
