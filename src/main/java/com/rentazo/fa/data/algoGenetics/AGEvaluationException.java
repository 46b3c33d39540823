package com.rentazo.fa.data.algoGenetics;

/**
 * A node could not be evaluated: missing data, a bad value or an unresolved reference.
 */
public class AGEvaluationException extends Exception {

    private static final long serialVersionUID = -3418064273290186535L;

    public AGEvaluationException(String message) {
        super(message);
    }

    public AGEvaluationException(String message, Throwable cause) {
        super(message, cause);
    }
}
