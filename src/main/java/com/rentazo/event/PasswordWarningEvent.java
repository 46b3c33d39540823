package com.rentazo.event;

import java.util.EventObject;

/**
 * A password warning from the server (for example that it is about to expire), with its code and
 * text.
 */
public class PasswordWarningEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final int messageType;
    private final String message;

    public PasswordWarningEvent(Object source, int messageType, String message) {
        super(source);
        this.messageType = messageType;
        this.message = message;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getMessage() {
        return message;
    }
}
