package com.rentazo.util.network;

/**
 * latency data point from a ping or trace route test
 */
public class TraceRouteLatency
{
	/**
	 * All fields are final, so an instance never changes after a listener receives it.
	 */
	private final String	destinationAddress;
	private final double	packetLossPercent;
	private final double	avgLatencyMs;
	private final int		currentLatencyMs;
	private final int		minLatencyMs;
	private final int		maxLatencyMs;
	private final int		hopCount;

	public TraceRouteLatency( String destinationAddress, double packetLossPercent,
			double avgLatencyMs, int currentLatencyMs, int minLatencyMs, int maxLatencyMs, int hopCount ) {
		this.destinationAddress = destinationAddress;
		this.packetLossPercent	= packetLossPercent;
		this.avgLatencyMs		= avgLatencyMs;
		this.currentLatencyMs	= currentLatencyMs;
		this.minLatencyMs		= minLatencyMs;
		this.maxLatencyMs		= maxLatencyMs;
		this.hopCount			= hopCount;
	}

	/** get the destination IP address */
	public String getDestinationAddress() { return destinationAddress; }
	/** get the packet loss percentage */
	public double getPacketLossPercent() { return packetLossPercent; }
	/** get the average latency in ms */
	public double getAvgLatencyMs() { return avgLatencyMs; }
	/** get the current latency in ms, negative if unknown */
	public int getCurrentLatencyMs() { return currentLatencyMs; }
	/** get the min latency in ms */
	public int getMinLatencyMs() { return minLatencyMs; }
	/** get the max latency in ms */
	public int getMaxLatencyMs() { return maxLatencyMs; }
	/** get the number of hops */
	public int getHopCount() { return hopCount; }

	/**
	 * get a formatted summary line for display in the UI
	 * e.g. "Latency: 12ms (avg 12ms)", with "  Loss: 10.0%" appended when packets were lost
	 * @return formatted summary string
	 */
	public String getSummary()
	{
		// A negative current latency means no measurement and shows as "*". Zero shows as "0ms".
		String currentStr = currentLatencyMs >= 0 ? currentLatencyMs + "ms" : "*";
		// The average is rounded to whole milliseconds, e.g. 12.6 shows as "13ms". A negative
		// value shows as "*".
		String avgStr = avgLatencyMs >= 0 ? String.format("%.0fms", avgLatencyMs) : "*";

		String base = String.format("Latency: %s (avg %s)", currentStr, avgStr);

		// The loss suffix appears only when loss is above zero, e.g. 10.0 adds "  Loss: 10.0%".
		if(packetLossPercent > 0.0)
		{
			return String.format("%s  Loss: %.1f%%", base, packetLossPercent);
		}

		return base;
	}

	/**
	 * get a compact single-line summary for the nav label, e.g. "12ms"
	 * @return compact summary string
	 */
	public String getCompactSummary()
	{
		// Only the current latency is shown, with the same "*" rule for negative values.
		return currentLatencyMs >= 0 ? currentLatencyMs + "ms" : "*";
	}

}
