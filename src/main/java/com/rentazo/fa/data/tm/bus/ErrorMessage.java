package com.rentazo.fa.data.tm.bus;

import com.google.common.base.MoreObjects;

import java.util.Objects;

/**
 * A message of the {@link ErrorBus}: its topic and the error, a text or an exception.
 */
public class ErrorMessage {

    public final ErrorTopic errorTopic;
    public final Object message;

    protected ErrorMessage(ErrorTopic errorTopic, Object message) {
        this.errorTopic = Objects.requireNonNull(errorTopic);
        this.message = Objects.requireNonNull(message);
    }

    public static ErrorMessage create(ErrorTopic errorTopic, Object message) {
        return new ErrorMessage(errorTopic, message);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("topic", errorTopic).add("message", message).toString();
    }
}
