/*
 * Static helpers that tag output with "[Trader Status]" and send it to the shared console output,
 * or post it as a "ServerMessage" event through the event registry.
 */
package com.rentazo.common.data.traderstatus;

import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.util.StringOut;

public class TraderStatusStreamUtil {

	public static void sendSystemServerMessage(Object source, String message) {
		ServerMessageEvent ev = new ServerMessageEvent(source, 11, 0X10D8, 30,
				message);
		EventRegistry.postEvent("ServerMessage", ev);
	}

	public static void logDebugMessage(String message) {
		// Debug lines print only when the debug level is above 1 or the JVM system property
		// TraderStatus is "true".
		if (OEDebug.debug > 1 || Boolean.getBoolean("TraderStatus")) {
			StringOut.printInfo("[Trader Status] " + message);
		}
	}

	public static void logException(String message, Exception exception) {
		StringOut.printException("[Trader Status] " + message, exception);
	}

	public static void logMessage(String message) {
		StringOut.println("[Trader Status] " + message);
	}

}
