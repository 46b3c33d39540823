/*
 * Checked exception type that carries only a caller-supplied message text.
 */
package com.rentazo.ipc.exception;

public class PipeNotFoundException extends Exception {

	public PipeNotFoundException(String string) {
		super(string);
	}

}
