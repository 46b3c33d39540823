package com.rentazo.common.data.traderstatus;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * One entry of the status stream: the latest status of some targets, or a heartbeat that only
 * shows the stream is alive.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class LatestTraderStatusStreamResponse {

    private String streamId;
    private String userName;
    private boolean isHeartbeat;
    private List<SimplifiedStatusMessageForStream> targetList;

    public String getStreamId() {
        return streamId;
    }

    public String getUserName() {
        return userName;
    }

    public boolean getIsHeartbeat() {
        return isHeartbeat;
    }

    /**
     * @param nonNull with true, an entry without targets gives an empty list rather than null
     */
    public List<SimplifiedStatusMessageForStream> getTargetList(boolean nonNull) {
        if (targetList == null) {
            return nonNull ? Collections.<SimplifiedStatusMessageForStream>emptyList() : null;
        }
        return new ArrayList<SimplifiedStatusMessageForStream>(targetList);
    }

    /**
     * The IDs of the targets in this entry, in the order they came.
     *
     * @param nonNull with true, an entry without targets gives an empty set rather than null
     */
    public Set<Long> getTargetIds(boolean nonNull) {
        if (targetList == null) {
            return nonNull ? Collections.<Long>emptySet() : null;
        }
        Set<Long> ids = new LinkedHashSet<Long>();
        for (SimplifiedStatusMessageForStream status : targetList) {
            if (status != null && status.getTargetId() != null) {
                ids.add(status.getTargetId());
            }
        }
        return ids;
    }
}
