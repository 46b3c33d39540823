/*
 * A checked exception, so callers must catch or declare it; the no-argument form fills in a fixed
 * message.
 */
package com.rentazo.fa.data.oe;

/**
 * The user canceled the order server login.
 */
public class OEUserCancelException extends Exception {

    private static final long serialVersionUID = 8157335813052146395L;

    public OEUserCancelException() {
        super("Order server login canceled by the user");
    }

    public OEUserCancelException(String message) {
        super(message);
    }
}
