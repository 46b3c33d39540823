/*
 * Static holder for the "sun.java.command" property name and a restartApplication method; the
 * private constructor blocks instances.
 */
package com.rentazo.fa.view.util;

import java.io.IOException;

public class RestartService {
	public static final String SUN_JAVA_COMMAND = "sun.java.command";

	private RestartService() {}

	public static void restartApplication(Runnable runBeforeRestart) throws IOException {

	}
}
