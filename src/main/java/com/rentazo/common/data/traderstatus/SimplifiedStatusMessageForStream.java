package com.rentazo.common.data.traderstatus;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The latest status message of one target, as the status stream sends it.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SimplifiedStatusMessageForStream {

    private Long targetId;
    private String userName;
    private Long timeStamp;
    private String message;
    private boolean messageRemoved;

    public Long getTargetId() {
        return targetId;
    }

    /**
     * The text to show: the message, or "(message removed)".
     */
    public String getMessage() {
        return messageRemoved ? "(message removed)" : message;
    }

    @Override
    public String toString() {
        return "{targetId=" + targetId + ", userName=" + userName + ", timeStamp=" + timeStamp + ", message=" + getMessage() + "}";
    }
}
