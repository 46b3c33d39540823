package com.rentazo.common.data.traderstatus;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the status service to create a stream of the statuses of the given targets.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class CreateTraderStatusStreamRequest {

    private final String userName;
    private final String domain;
    private final List<Long> targetIds;

    public CreateTraderStatusStreamRequest(String userName, String domain, List<Long> targetIds) {
        this.userName = userName;
        this.domain = domain;
        this.targetIds = new ArrayList<Long>(targetIds);
    }
}
