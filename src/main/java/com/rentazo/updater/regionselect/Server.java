/*
 * Holds one server's host, its port as a string and an integer priority, all set in the
 * constructor and only read through getters.
 */
package com.rentazo.updater.regionselect;

public class Server {
	private String server;
	private String port;
	private int priority;

	public Server(String server, String port, int priority) {
		this.server	 = server;
		this.port 	 = port;
		this.priority = priority;
	}

	public String getServer() {
		return server;
	}

	public String getPort() {
		return port;
	}

	public int getPriority() {
		return priority;
	}
	
}
