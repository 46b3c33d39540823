/*
 * Derives a download rate limit from system properties read once at class load and sizes the
 * transfer buffer from it. getBandwidthBytesPerSec prefers download.mbps over
 * download.bytes.per.second and returns Long.MAX_VALUE for no limit; getBufferSize divides that
 * rate by SLEEP_DURATION_MS and caps it at 65536 bytes.
 */
package com.rentazo.updater.lightweight;

import java.text.NumberFormat;
import java.text.ParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ConnectionConstants: holds global constants that apply to every connection.
 */
public class ConnectionConstants {
	private static final Logger log = LoggerFactory.getLogger("ConnectionConstants");

	// For use in buffered file dl
	private final static int MAX_BUFFER_SIZE = (int) Math.pow(2, 16);

	/**
	 * Read once at class initialization, so later changes to these properties have no effect;
	 * Long.getLong gives null when the property is absent or not a number.
	 */
	private static String mbps = System.getProperty("download.mbps");
	private static Long rawSpeedLimit = Long.getLong("download.bytes.per.second");

	public static int getBufferSize() {
		int buffer = MAX_BUFFER_SIZE;
		long bandwidth = getBandwidthBytesPerSec();
		// Without a limit the full 65536 is used; otherwise 0.5 Mbps gives 62500 bytes/s and 62500
		// / 10 a 6250-byte buffer.
		if (bandwidth > 0 && bandwidth < Long.MAX_VALUE) {
			long calculatedBuffer = bandwidth / SLEEP_DURATION_MS;
			if (calculatedBuffer > MAX_BUFFER_SIZE) {
				buffer = MAX_BUFFER_SIZE;
			} else {
				// max buffer is less than max int, so this is safe
				buffer = (int) calculatedBuffer;
			}
		}
		return buffer;
	}

	public static long getBandwidthBytesPerSec() {
		long maxBytesPerSec = Long.MAX_VALUE;
		if (mbps != null) {
			try {
				// The default locale's NumberFormat reads the leading number and ignores trailing
				// text; text with no leading number throws ParseException, which is logged and
				// leaves the rate unlimited.
				double mbpsSpeedLimit = NumberFormat.getInstance().parse(mbps).doubleValue();
				if (mbpsSpeedLimit < 0.5) {
					log.warn("download.mbps cannot be smaller that 0.5");
					mbpsSpeedLimit = 0.5;
				}
				// Megabits to bytes: 8 Mbps becomes 8 * 1000000 / 8 = 1000000 bytes per second.
				maxBytesPerSec = (long) (mbpsSpeedLimit * 1000000 / 8.);
			} catch (ParseException pe) {
				log.error(pe.getLocalizedMessage(), pe);
			}
		} else if (rawSpeedLimit != null && rawSpeedLimit > 0) {
			// Reached only when download.mbps is absent and the byte rate is positive.
			maxBytesPerSec = rawSpeedLimit;
		}
		return maxBytesPerSec;
	}

	/**
	 * Public and mutable; getBufferSize divides by it, so it must stay above zero.
	 */
	public static long SLEEP_DURATION_MS = 10;
}
