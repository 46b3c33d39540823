/*
 * Holds the stream's owner, domain, ID and its complete new target list; Jackson writes the four
 * fields under their own names, since fields are visible and getters are hidden.
 */
package com.rentazo.common.data.traderstatus;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the status service to replace the targets of a stream.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class ModifyStatusStreamRequest {

    private final String userName;
    private final String domain;
    private final String streamId;
    private final List<Long> targetIds;

    public ModifyStatusStreamRequest(String userName, String domain, String streamId, List<Long> targetIds) {
        this.userName = userName;
        this.domain = domain;
        this.streamId = streamId;
        // Copies the caller's list, so later changes to it don't alter the request, and turns null
        // into an empty list, so the request always carries a list.
        this.targetIds = targetIds == null ? new ArrayList<Long>() : new ArrayList<Long>(targetIds);
    }
}
