package com.rentazo.fa.data.mm;

import com.rentazo.util.StringOut;

/**
 * Debug output of the depth of book (entries put, updated, removed and clipped). It is off; lines
 * that must always show are logged all the same.
 */
public final class MMDebugUtil {

	private static final String PREFIX = "MM: ";
	private static final boolean ENABLED = false;

	private MMDebugUtil() {
	}

	public static boolean isEnabled() {
		return ENABLED;
	}

	/**
	 * Logs the line when depth debugging is on.
	 */
	public static void println(String message) {
		println(message, false);
	}

	/**
	 * @param alwaysLog log the line even when depth debugging is off
	 */
	public static void println(String message, boolean alwaysLog) {
		if (alwaysLog || ENABLED) {
			StringOut.println(PREFIX + message);
		}
	}
}
