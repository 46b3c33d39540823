package com.rentazo.common.data.traderstatus;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The service's answer to a create: the new stream's ID, or why there is none.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateTraderStatusStreamResponse {

    private String streamId;
    private String failureReason;

    public String getStreamId() {
        return streamId;
    }

    public String getFailureReason() {
        return failureReason;
    }
}
