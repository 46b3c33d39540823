package com.rentazo.util.network;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

/**
 * The ICMP echo functions of the Windows IP helper library (iphlpapi.dll), through JNA. Only
 * loaded on Windows, where TraceRoute uses it.
 */
public interface Icmp extends Library
{

	Icmp INSTANCE = Native.load("iphlpapi", Icmp.class);

	/**
	 * @return a handle for IcmpSendEcho
	 */
	Pointer IcmpCreateFile();

	/**
	 * Sends one echo request and waits for the replies.
	 *
	 * @return the number of replies written to replyBuffer, 0 when none
	 */
	int IcmpSendEcho(Pointer icmpHandle, IpAddrByVal destinationAddress, Pointer requestData, short requestSize,
			IpOptionInformationByRef requestOptions, Pointer replyBuffer, int replySize, int timeout);

	/** An IPv4 address, passed by value. */
	@Structure.FieldOrder({"bytes"})
	class IpAddrByVal extends Structure implements Structure.ByValue
	{
		public byte[] bytes = new byte[4];
	}

	/** IP_OPTION_INFORMATION. */
	@Structure.FieldOrder({"ttl", "tos", "flags", "optionsSize", "optionsData"})
	class IpOptionInformation extends Structure
	{
		public byte ttl;
		public byte tos;
		public byte flags;
		public byte optionsSize;
		public Pointer optionsData;
	}

	/** IP_OPTION_INFORMATION passed by reference. */
	class IpOptionInformationByRef extends IpOptionInformation implements Structure.ByReference
	{
	}

	/** ICMP_ECHO_REPLY. */
	@Structure.FieldOrder({"address", "status", "roundTripTime", "dataSize", "reserved", "data", "options"})
	class IcmpEchoReply extends Structure
	{
		public IpAddrByVal address;
		public int status;
		public int roundTripTime;
		public short dataSize;
		public short reserved;
		public Pointer data;
		public IpOptionInformation options;

		public IcmpEchoReply()
		{
			super();
		}

		/** Reads the reply IcmpSendEcho wrote at the pointer. */
		public IcmpEchoReply(Pointer pointer)
		{
			super(pointer);
			read();
		}
	}
}
