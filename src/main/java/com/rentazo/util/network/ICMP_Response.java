/*
 * Holds the unpacked fields of one ICMP echo reply together with the raw JNA reply structure,
 * whether the request succeeded, and a text message. Every field is final and set only by the
 * constructor.
 */
package com.rentazo.util.network;

/**
 * The outcome of one ICMP echo request.
 */
public class ICMP_Response
{

	/**
	 * The native reply structure is kept alongside the copied values, so callers can reach fields
	 * that are not copied out.
	 */
	private final Icmp.IcmpEchoReply icmpEchoReply;
	private final boolean success;
	private final String address;
	private final String message;
	private final int status;
	private final int dataSize;
	private final int roundTripTime;
	private final int ttl;

	public ICMP_Response(Icmp.IcmpEchoReply icmpEchoReply, boolean success, String address, String message, int status,
			int dataSize, int roundTripTime, int ttl)
	{
		this.icmpEchoReply = icmpEchoReply;
		this.success = success;
		this.address = address;
		this.message = message;
		this.status = status;
		this.dataSize = dataSize;
		this.roundTripTime = roundTripTime;
		this.ttl = ttl;
	}

	public Icmp.IcmpEchoReply getICMPEchoReply()
	{
		return icmpEchoReply;
	}

	public boolean isSuccess()
	{
		return success;
	}

	/** @return the address that answered */
	public String getAddress()
	{
		return address;
	}

	public String getMessage()
	{
		return message;
	}

	public int getStatus()
	{
		return status;
	}

	public int getDataSize()
	{
		return dataSize;
	}

	/** @return the round trip in milliseconds */
	public int getRoundTripTime()
	{
		return roundTripTime;
	}

	public int getTtl()
	{
		return ttl;
	}

	@Override
	public String toString()
	{
		return "Reply from " + address + ": bytes=" + dataSize + " time=" + roundTripTime + "ms TTL=" + ttl + " " + message;
	}
}
