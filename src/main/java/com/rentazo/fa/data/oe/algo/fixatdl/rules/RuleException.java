package com.rentazo.fa.data.oe.algo.fixatdl.rules;

/**
 * A FIXatdl rule that cannot be evaluated, such as one referring to an Edit or a control that does
 * not exist.
 */
public class RuleException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public RuleException(String message) {
        super(message);
    }
}
