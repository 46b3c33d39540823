package com.rentazo.event;

import java.util.EventObject;

/**
 * The result of an RSA (token) authentication step: 0 when it succeeded, else the server's code,
 * with its message.
 */
public class RSAAuthenticationEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final int messageType;
    private final String message;

    public RSAAuthenticationEvent(Object source, int messageType, String message) {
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
