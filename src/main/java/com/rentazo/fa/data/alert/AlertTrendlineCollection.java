/*
 * Singleton holding trendline items in a static concurrent map keyed by trendline ID; adding an
 * item with an existing ID replaces the old one.
 */
package com.rentazo.fa.data.alert;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AlertTrendlineCollection {
	private static Map<String, AlertTrendlineDataItem> alertHash = new ConcurrentHashMap<String, AlertTrendlineDataItem>();

	private static class LazyInitializationHolder {
		static final AlertTrendlineCollection instance = new AlertTrendlineCollection();
	}

	private AlertTrendlineCollection(){};

	public static AlertTrendlineCollection instance() {
		return LazyInitializationHolder.instance;
	}

	public void add(AlertTrendlineDataItem item) {
		alertHash.put(item.getTrendlineID(), item);
	}

	public AlertTrendlineDataItem get(String id) {
		return alertHash.get(id);
	}

	/**
	 * Map order is unspecified, and an empty map throws NoSuchElementException.
	 */
	public AlertTrendlineDataItem getFirst() {
		return alertHash.values().iterator().next();
	}
}
