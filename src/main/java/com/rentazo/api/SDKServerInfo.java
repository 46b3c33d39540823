/*
 * Describes one server connection by kind, address and port; all three are fixed at construction.
 */
package com.rentazo.api;

/**
 * The server a connection event is about: its kind, address and port.
 */
public class SDKServerInfo {

	/**
	 * The two kinds of server a connection can reach: market data or order entry.
	 */
	public enum ConnectionType {
		MARKET_DATA, ORDER_ENTRY
	}

	private final ConnectionType connectionType;
	private final String ipAddress;
	private final int port;

	public SDKServerInfo(ConnectionType connectionType, String ipAddress, int port) {
		this.connectionType = connectionType;
		this.ipAddress = ipAddress;
		this.port = port;
	}

	public ConnectionType getConnectionType() {
		return connectionType;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public int getPort() {
		return port;
	}

	@Override
	public String toString() {
		// Joins the parts as "TYPE address:port"; a null type or address prints as "null".
		return connectionType + " " + ipAddress + ":" + port;
	}
}
