/*
 * Turns the raw parts of an ICMP echo reply into text: address bytes into dotted form, and
 * IP_STATUS codes into messages.
 */
package com.rentazo.util.network;

/**
 * Helpers for reading ICMP replies.
 */
public final class PingUtil
{

	/**
	 * Only static helpers, so no instance is needed.
	 */
	private PingUtil()
	{
	}

	/**
	 * @return the dotted form of an IPv4 address, for example "10.0.0.1"
	 */
	public static String getIPAddressFromBytes(byte[] bytes)
	{
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < bytes.length; i++)
		{
			if (i > 0)
			{
				builder.append('.');
			}
			builder.append(bytes[i] & 0xFF);
		}
		return builder.toString();
	}

	/**
	 * @return the text of an IP_STATUS code of an echo reply
	 */
	public static String getStatusText(int status)
	{
		switch (status)
		{
			case 0: return "Success";
			case 11001: return "Reply buffer too small";
			case 11002: return "Destination net unreachable";
			case 11003: return "Destination host unreachable";
			case 11004: return "Destination protocol unreachable";
			case 11005: return "Destination port unreachable";
			case 11006: return "No resources";
			case 11007: return "Bad option";
			case 11008: return "Hardware error";
			case 11009: return "Packet too big";
			case 11010: return "Request timed out";
			case 11011: return "Bad request";
			case 11012: return "Bad route";
			case 11013: return "TTL expired in transit";
			case 11014: return "TTL expired during reassembly";
			case 11015: return "Parameter problem";
			case 11016: return "Source quench";
			case 11017: return "Option too big";
			case 11018: return "Bad destination";
			case 11050: return "General failure";
			// Codes not listed fall back to the number, so 11019 gives "Error 11019".
			default: return "Error " + status;
		}
	}
}
