/*
 * A checked exception with a message and an optional cause, which callers must catch or declare.
 */
package com.rentazo.fa.data.cos;

/**
 * A trigger whose condition can't be evaluated.
 */
public class IllegalTriggerConditionException extends Exception {

	private static final long serialVersionUID = 1L;

	public IllegalTriggerConditionException(String message) {
		super(message);
	}

	public IllegalTriggerConditionException(String message, Throwable cause) {
		super(message, cause);
	}
}
