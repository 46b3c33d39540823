package com.rentazo.common.data.traderstatus;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The service's answer to a modify: whether the stream's targets changed, or why not.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModifyStatusStreamResponse {

    private boolean streamModified;
    private String failureReason;

    public boolean isStreamModified() {
        return streamModified;
    }

    public String getFailureReason() {
        return failureReason;
    }
}
