/*
 * Runs a Callable on the Swing event thread: directly if already on it, otherwise blocking in
 * invokeAndWait. Any exception is printed, not rethrown.
 */
package com.rentazo.fa.view.util;

import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

public class NeoSwingUtilities {
	public static void insureEDT (Callable<Void> func) {
		if (SwingUtilities.isEventDispatchThread()) {
			callFunction (func);
		} else {
			try {
				SwingUtilities.invokeAndWait (() -> { callFunction(func);});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static void callFunction(Callable<Void> func) {
		try {
			func.call();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
