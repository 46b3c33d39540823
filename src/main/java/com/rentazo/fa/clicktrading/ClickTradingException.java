/*
 * Unchecked exception for click-trading failures, with an optional wrapped cause.
 */
package com.rentazo.fa.clicktrading;

public class ClickTradingException extends RuntimeException {

	public ClickTradingException(final String message, final Throwable throwable) {
		super(message, throwable);
	}

	public ClickTradingException(final String message) {
		super(message);
	}

}
