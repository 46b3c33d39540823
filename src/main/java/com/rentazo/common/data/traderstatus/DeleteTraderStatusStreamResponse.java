package com.rentazo.common.data.traderstatus;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The service's answer to a delete: whether the stream is gone, or why not.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeleteTraderStatusStreamResponse {

    private boolean streamDeleted;
    private String failureReason;

    public boolean getStreamDeleted() {
        return streamDeleted;
    }

    public String getFailureReason() {
        return failureReason;
    }
}
