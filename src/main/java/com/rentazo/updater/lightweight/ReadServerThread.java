/*
 * Runs a loop on its own thread that calls the connection's readResponse until it is stopped. Any
 * exception, including the timeout raised after failedToReadTimeout is called, sets stopping, is
 * passed to processConnectionError and is logged, so the first failure ends the thread.
 * flushAndStop only sets the flag, so the loop ends once the current readResponse returns.
 */
package com.rentazo.updater.lightweight;

import java.io.IOException;
import java.net.SocketException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReadServerThread extends Thread
{
	private Logger log = LoggerFactory.getLogger(getClass());

	protected ServerConnection connection;
	/**
	 * Volatile so that a flag set from another thread is seen by the loop.
	 */
	protected volatile boolean stopping = false;
	protected boolean stopped = true;
	private volatile boolean failedToRead = false;

	public ReadServerThread(ServerConnection connection, String label)
	{
		super();
		this.connection = connection;
		String serverInfo = "";
		if (connection != null)
		{
			serverInfo = " {" + connection.toString() + "}";
		}
		setName("ReadServerThread " + serverInfo + " > " + label);
	}

	public void flushAndStop()
	{
		stopping = true;
	}

	@Override
	public void run()
	{
		String serverInfo = "";
		if (connection != null)
		{
			serverInfo = " {" + connection.toString() + "}";
		}
		log.debug("Enter run of ReadServerThread for: " + serverInfo);
		stopped = false;
		while (!stopping)
		{
			try
			{
				connection.readResponse();
				// Checked only after readResponse returns, so a timeout flagged mid-read takes
				// effect after that read; the IOException is then handled by the general catch.
				if (failedToRead)
				{
					throw new IOException("Timeout. No data received from server.");
				}
			}
			catch (SocketException se)
			{
				stopping = true;
				connection.processConnectionError(se.getMessage());
				log.error(se.getMessage() + " " + connection.getServerInfo());
			}
			catch (Exception e)
			{
				stopping = true;
				// let the connection know there was a problem
				connection.processConnectionError(e.getMessage());
				log.error(e.getLocalizedMessage(), e);
			}
		}
		stopped = true;
		serverInfo = "";
		if (connection != null)
		{
			serverInfo = " {" + connection.toString() + "}";
		}
		log.debug("exiting ReadServerThread for " + serverInfo);
	}

	public boolean getStopped()
	{
		return stopped;
	}

	public void failedToReadTimeout()
	{
		failedToRead = true;
	}

}
