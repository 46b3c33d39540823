/*
 * Keeps process-wide singletons: one Metrics that configures the JVM's ThreadMXBean, and three
 * metrics actors in the TMSystem actor system. Each singleton lives in its own holder class, so it
 * is created on first access. The thread and AWT actors both receive the same ThreadMXBean taken
 * from metrics().
 */
package com.rentazo.fa.data.metrics;

import akka.actor.ActorRef;
import akka.actor.Props;

import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.debug.DebugId;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

public class Metrics {

	private final DebugId debug = DebugId.fromClass(this).toDebugId();

	private final ThreadMXBean threadMXBean;

	public static void startMetrics() {
		// Touching each accessor forces its holder class to initialise, which creates the actors
		// in this order. Repeat calls create nothing new.
		netRef();
		threadRef();
		awtRef();
	}

	private Metrics() {
		// Runs only once, from LazyMetricsInstance.
		threadMXBean = initThreadBean();
	}

	private ThreadMXBean initThreadBean() {
		// If getThreadMXBean itself throws, null is returned. Otherwise the bean is returned even
		// when a later step fails, and that failure is logged.
		ThreadMXBean threadMXBean = null;
		boolean isMonitoringSupported = false;
		try {
			threadMXBean = ManagementFactory.getThreadMXBean();
			if (!threadMXBean.isThreadCpuTimeSupported()) {
				debug.warn("VM does not support thread CPU time monitoring.");
			}
			boolean isEnabled = threadMXBean.isThreadCpuTimeEnabled();
			if (!isEnabled) {
				// The CPU-time switch is tried even when it is unsupported; the exception that
				// would cause is caught and logged.
				threadMXBean.setThreadCpuTimeEnabled(true);
			}
			isMonitoringSupported = threadMXBean.isThreadContentionMonitoringSupported();
			if (!isMonitoringSupported) {
				debug.warn("VM does not support contention monitoring");
			}
			isEnabled = threadMXBean.isThreadContentionMonitoringEnabled();
			if (!isEnabled && isMonitoringSupported) {
				threadMXBean.setThreadContentionMonitoringEnabled(true);
			}
		} catch (Exception e) {
			debug.exception(e);
		}
		return threadMXBean;
	}

	public static ActorRef netRef() {
		return LazyNetInstance.netRef;
	}

	public static ActorRef threadRef() {
		return LazyThreadInstance.threadRef;
	}

	public static ActorRef awtRef() {
		return LazyAwtInstance.awtRef;
	}

	public static Metrics metrics() {
		return LazyMetricsInstance.metrics;
	}

	/**
	 * Holder idiom: the JVM runs this static initializer once, on the first access to the field.
	 */
	private static class LazyMetricsInstance {
		private static final Metrics metrics = new Metrics();
	}

	private static class LazyNetInstance {
		static final ActorRef netRef = TMSystem.system()
		                                       .actorOf(
		                                       Props.create(NetMetrics.class),
		                                       PathId.fromClass(NetMetrics.class).toAkkaId()
		                                       );
	}

	private static class LazyThreadInstance {
		/**
		 * Creating this actor also calls metrics(), so the first access here builds Metrics as
		 * well.
		 */
		static final ActorRef threadRef = TMSystem.system()
		                                          .actorOf(
		                                          Props.create(ThreadMetrics.class, metrics().threadMXBean),
		                                          PathId.fromClass(ThreadMetrics.class).toAkkaId()
		                                          );
	}

	private static class LazyAwtInstance {
		static final ActorRef awtRef = TMSystem.system()
		                                       .actorOf(
		                                       Props.create(AWTMetrics.class, metrics().threadMXBean),
		                                       PathId.fromClass(AWTMetrics.class).toAkkaId()
		                                       );
	}

}
