package com.rentazo.fa.view.oe;

/**
 * Used in the scope of ValueUndefinedException when the field has an incorrect value.
 */

public class ValueIncorrectException  extends ValueUndefinedException {
	// field specific error message
	String errorMessage = null;
	
	/**
	 * The message is kept apart from Throwable's, which stays null; read it with
	 * getErrorMessage().
	 */
	public ValueIncorrectException(int fieldID, Object hint, Object control, String message) {
		super (fieldID, hint, control);
		errorMessage = message;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
}
