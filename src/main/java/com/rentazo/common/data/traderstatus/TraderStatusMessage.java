/*
 * Holds one trader status entry as a mutable bean: its id, user name, target id, millisecond
 * timestamp, text and a removal flag. Readers get a display-ready timestamp and a placeholder text
 * for removed entries. Fields are set one by one through setters or copied with clone().
 */
package com.rentazo.common.data.traderstatus;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TraderStatusMessage {
    private Long   statusMessageId   = null;
    private String userName          = null;
    private Long   targetId          = null;
    private Long   timeStamp         = null;
    private String message           = null;
    private boolean messageRemoved = false;
    @JsonIgnore
    private String timeStampFormatted = null;
    @JsonIgnore
    SimpleDateFormat formatter = new SimpleDateFormat("hh:mm:ssa M/d/yy");

    public Long getStatusMessageId()
    {
        return statusMessageId;
    }

    public void setStatusMessageId(Long statusMessageId)
    {
        this.statusMessageId = statusMessageId;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public Long getTargetId()
    {
        return targetId;
    }

    public void setTargetId(Long targetId)
    {
        this.targetId = targetId;
    }

    public Long getTimeStamp()
    {
        return timeStamp;
    }

    public void setTimeStamp(Long timeStamp)
    {
        this.timeStamp = timeStamp;
    }

    /**
     * timeStamp must be set before the first call, because a null value fails when unboxed for new
     * Date. The text is built once, lower-cased and cached, so 2:05:09 PM becomes 02:05:09pm
     * followed by month, day and two-digit year. Later calls return the cached text.
     */
    public String getTimeStampFormatted()
    {
        if (timeStampFormatted == null) {
            timeStampFormatted = formatter.format(new Date(timeStamp));
            timeStampFormatted = timeStampFormatted.toLowerCase();
        }
        return timeStampFormatted;
    }

    public boolean isMessageRemoved()
    {
        return messageRemoved;
    }

    public void setMessageRemoved(boolean messageRemoved)
    {
        this.messageRemoved = messageRemoved;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    /**
     * While messageRemoved is true the stored text is hidden behind a fixed placeholder.
     * toFullString shows the same placeholder because it reads through this getter.
     */
    public String getMessage()
    {
        return (messageRemoved?"(message removed)":message);
    }
    
    public String toFullString()
    {
        return "StatusMessage{" + "statusMessageId=" + getStatusMessageId() + ", userName='" + getUserName() + '\'' +
                ", targetId=" + getTargetId() + ", timeStamp=" + getTimeStamp() + ", message='" +
                getMessage() + '\'' +", messageRemoved="+isMessageRemoved() + '}';
    }
    
    /**
     * Copies the six data fields through the setters. The cached formatted timestamp is not
     * copied, so the copy rebuilds it on first request.
     */
    public TraderStatusMessage clone()
    {
        TraderStatusMessage m = new TraderStatusMessage();
        m.setMessage(message);
        m.setTargetId(targetId);
        m.setStatusMessageId(statusMessageId);
        m.setMessageRemoved(messageRemoved);
        m.setTimeStamp(timeStamp);
        m.setUserName(userName);
        return m;
    }
}
