package com.rentazo.common.data.traderstatus;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The latest status message of each target, as the status stream delivered it. A part that shows
 * the statuses asks for a target's text; from then on the cache has an interested party, which is
 * what lets the stream start. Resetting the cache also forgets the interest.
 */
public class TraderStatusCache {

    private static final Map<Long, SimplifiedStatusMessageForStream> statusCache = new ConcurrentHashMap<Long, SimplifiedStatusMessageForStream>();
    private static volatile boolean interestedParty = false;

    public static boolean hasInterestedParty() {
        return interestedParty;
    }

    /**
     * The status text of the target, or null when none has arrived.
     */
    public static String getStatusMessageText(Long targetID) {
        interestedParty = true;
        if (targetID == null) {
            return null;
        }
        SimplifiedStatusMessageForStream status = statusCache.get(targetID);
        return status == null ? null : status.getMessage();
    }

    /**
     * Keeps the latest status of each target in the entry.
     */
    public static void updateCache(LatestTraderStatusStreamResponse response) {
        for (SimplifiedStatusMessageForStream status : response.getTargetList(true)) {
            if (status != null && status.getTargetId() != null) {
                statusCache.put(status.getTargetId(), status);
            }
        }
    }

    public static void remove(Long targetID) {
        if (targetID != null) {
            statusCache.remove(targetID);
        }
    }

    public static void resetCache() {
        statusCache.clear();
        interestedParty = false;
    }

    /**
     * A copy of the cache.
     */
    public static Map<Long, SimplifiedStatusMessageForStream> getStatusCache() {
        return new HashMap<Long, SimplifiedStatusMessageForStream>(statusCache);
    }
}
