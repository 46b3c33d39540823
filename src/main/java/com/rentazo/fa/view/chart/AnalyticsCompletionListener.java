package com.rentazo.fa.view.chart;

/**
 * Notified when an analytics request starts and when it completes.
 */
public interface AnalyticsCompletionListener {
	/**
	 * Called when a request begins; requestCompleted follows when it ends.
	 */
	public void requestStarted();
	public void requestCompleted();
}
