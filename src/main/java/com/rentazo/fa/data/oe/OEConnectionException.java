package com.rentazo.fa.data.oe;

/**
 * The order server connection needed for a request is not there or not logged in.
 */
public class OEConnectionException extends Exception {

    private static final long serialVersionUID = -1544932006123446711L;

    public OEConnectionException(String message) {
        super(message);
    }
}
