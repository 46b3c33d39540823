/*
 * Writes console lines that start with a prefix built from the window title and an optional
 * subclass name.
 */
package com.rentazo.fa.view.html;

import com.rentazo.fa.data.html.HtmlMessageBusConstants;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.util.StringOut;

/**
 * Base class for printing HTML logs to the console
 *
 */
public class HtmlDebugPrint implements HtmlMessageBusConstants {

	private String debugPrintPrefix;

	public HtmlDebugPrint() {
		debugPrintPrefix = "";
	}

	public HtmlDebugPrint(String uniqueWindowTitle, String subClassName) {
		initPrefix(uniqueWindowTitle, subClassName);
	}

	public void initPrefix(String uniqueWindowTitle, String subClassName) {
		String title = uniqueWindowTitle;
		if ((subClassName != null) && !subClassName.isEmpty()) {
			title = title + " " + subClassName;
		}
		// For example, the title "Main" and the name "Monitor" give the prefix "Main Monitor - ",
		// and an empty name gives "Main - ".
		debugPrintPrefix = title + " - ";
	}

	public void print(String text) {
		print(text, 0);
	}

	/**
	 * Level 0 always prints. Higher levels print only when OEDebug.debug reaches minLevel or the
	 * system property debugHtmlViews is true.
	 */
	public void print(String text, int minLevel) {
		if ((minLevel == 0)
				|| ((OEDebug.debug >= minLevel) || Boolean
						.getBoolean("debugHtmlViews"))) {
			StringOut.println(debugPrintPrefix + text);
		}
	}

	/**
	 * Exceptions are printed regardless of debug level.
	 */
	public void printException(String text, Exception ex) {
		StringOut.println(debugPrintPrefix + text);
		StringOut.printException(ex);
	}
}
