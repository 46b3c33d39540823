package com.rentazo.util.network;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * One hop of a trace route (or one pinged destination), with the round trips measured to it:
 * count, losses, last, minimum, maximum and average.
 */
public class Server
{

	private final int ttl;
	private final byte[] ttlAddress;
	private final byte[] destinationAddress;
	private int sent = 0;
	private int lost = 0;
	private int mostRecent = -1;
	private int min = Integer.MAX_VALUE;
	private int max = -1;
	private long total = 0;
	private String resolvedAddress;

	/** A destination pinged directly, at the given hop count. */
	public Server(int ttl)
	{
		this(ttl, null, null);
	}

	/**
	 * @param ttl                the hop number
	 * @param ttlAddress         the address that answered at that hop
	 * @param destinationAddress the address the route leads to
	 */
	public Server(int ttl, byte[] ttlAddress, byte[] destinationAddress)
	{
		this.ttl = ttl;
		this.ttlAddress = (ttlAddress != null) ? ttlAddress.clone() : null;
		this.destinationAddress = (destinationAddress != null) ? destinationAddress.clone() : null;
	}

	public int getTtl()
	{
		return ttl;
	}

	public byte[] getTTLAddress()
	{
		return ttlAddress;
	}

	public byte[] getDestinationAddress()
	{
		return destinationAddress;
	}

	/** Records a reply: its round trip when it succeeded, a loss otherwise. */
	public synchronized void addResponseTime(ICMP_Response response)
	{
		if (response != null && response.isSuccess())
		{
			addRoundTripTime(response.getRoundTripTime());
		}
		else
		{
			addTimeout();
		}
	}

	public synchronized void addRoundTripTime(int roundTripMillis)
	{
		sent++;
		mostRecent = roundTripMillis;
		min = Math.min(min, roundTripMillis);
		max = Math.max(max, roundTripMillis);
		total += roundTripMillis;
	}

	public synchronized void addTimeout()
	{
		sent++;
		lost++;
		mostRecent = -1;
	}

	private int received()
	{
		return sent - lost;
	}

	public synchronized double getPercentPacketLoss()
	{
		return (sent == 0) ? 0.0 : (100.0 * lost) / sent;
	}

	public synchronized double getAverageRoundTrip()
	{
		return (received() == 0) ? 0.0 : (double) total / received();
	}

	public synchronized String getAvgRRTString()
	{
		return (received() == 0) ? "*" : String.format("%.1f", getAverageRoundTrip());
	}

	public synchronized String getMostRecentRRTString()
	{
		return (mostRecent < 0) ? "*" : Integer.toString(mostRecent);
	}

	public synchronized String getMinRRTString()
	{
		return (received() == 0) ? "*" : Integer.toString(min);
	}

	public synchronized String getMaxRRTString()
	{
		return (received() == 0) ? "*" : Integer.toString(max);
	}

	/**
	 * @return the host name of the hop's address when it has one, else the address itself
	 */
	public synchronized String getResolvedAddress()
	{
		if (resolvedAddress == null)
		{
			if (ttlAddress == null)
			{
				return "";
			}
			try
			{
				resolvedAddress = InetAddress.getByAddress(ttlAddress).getCanonicalHostName();
			}
			catch (UnknownHostException e)
			{
				resolvedAddress = PingUtil.getIPAddressFromBytes(ttlAddress);
			}
		}
		return resolvedAddress;
	}

	/**
	 * @return the measurements so far as seen from the given destination
	 */
	public synchronized TraceRouteLatency toLatency(String destination)
	{
		int received = received();
		return new TraceRouteLatency(destination, getPercentPacketLoss(), getAverageRoundTrip(), mostRecent,
				(received == 0) ? -1 : min, (received == 0) ? -1 : max, ttl);
	}
}
