/*
 * Pairs a method name string with the Runnable that goes with it.
 */
package com.rentazo.fa.view.util;

class MethodRunnable {
	final String method;
	final Runnable runnable;

	public MethodRunnable(String method, Runnable runnable) {
		this.method = method;
		this.runnable = runnable;
	}
}
