package com.rentazo.util.network;

/**
 * listener for ping and trace route latency updates
 */
public interface TraceRouteLatencyListener
{
	/**
	 * called when a new latency measurement is available
	 * @param destinationAddress the IP address being tested
	 * @param latency the latency measurement data
	 */
	public void onLatencyUpdate( String destinationAddress, TraceRouteLatency latency );
}
