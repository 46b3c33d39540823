package com.rentazo.fa.data.tm.bus;

/**
 * Wraps an error in an {@link ErrorMessage} of a topic, to be published on the {@link ErrorBus}.
 */
public final class ErrorEnvelope {

    private ErrorEnvelope() {
    }

    public static ErrorMessage create(ErrorTopic errorTopic, Object error) {
        return ErrorMessage.create(errorTopic, error);
    }
}
