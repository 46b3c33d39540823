/*
 * Holds the user name, domain and stream ID that name the stream to delete; Jackson writes the
 * three fields under their own names, since field visibility is ANY and getters are hidden.
 */
package com.rentazo.common.data.traderstatus;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * Asks the status service to delete a stream.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class DeleteTraderStatusStreamRequest {

    private final String userName;
    private final String domain;
    private final String streamId;

    public DeleteTraderStatusStreamRequest(String userName, String domain, String streamId) {
        this.userName = userName;
        this.domain = domain;
        this.streamId = streamId;
    }
}
