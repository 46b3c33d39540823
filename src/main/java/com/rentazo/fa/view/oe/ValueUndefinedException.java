package com.rentazo.fa.view.oe;

/**
 * Records which field has an incorrect or absent value, with a hint and the control to fix it.
 */

public class ValueUndefinedException extends Exception {
	/**
	 * -1 only until the constructor assigns it. The hint and control may be null.
	 */
	int fieldID = -1;
	Object hint = null;
	Object hintControl = null;
	
	public ValueUndefinedException (int id, Object hint, Object hintControl) {
		// No message is passed, so getMessage() is null; the details live in the fields.
		super();
		fieldID = id;
		this.hint = hint;
		this.hintControl = hintControl;
	}
	public int getFieldID() {
		return fieldID;
	}
	public Object getHint() {
		return hint;
	}
	public Object getHintControl() {
		return hintControl;
	}
}
