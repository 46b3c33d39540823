package com.rentazo.fa.view.oe.consolidator.auxiliary.position;

/**
 * Checked exception. RebalancePanel catches it from its first calculation and only prints it, so
 * the panel is still built.
 */
public class MissingCurrencyException extends Exception {
	/**
	 * Constructs a MissingCurrencyException with no detail message.
	 */
	public MissingCurrencyException() {
		super();
	}

	/**
	 * Constructs a MissingCurrencyException with the specified detail message.
	 *
	 * @param s the detail message
	 */
	public MissingCurrencyException(String s) {
		super(s);
	}

	/**
	 * Constructs a MissingCurrencyException with the specified cause.
	 *
	 * @param cause the cause
	 */
	public MissingCurrencyException(Throwable cause) {
		super(cause);
	}

	/**
	 * Constructs a MissingCurrencyException with the specified detail message and cause.
	 *
	 * @param s the detail message
	 * @param cause the cause
	 */
	public MissingCurrencyException(String s, Throwable cause) {
		super(s, cause);
	}
}
