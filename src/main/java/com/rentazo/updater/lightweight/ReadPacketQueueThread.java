/*
 * Takes packets off a blocking queue on its own thread and hands each one to the connection's
 * processPacket until flushAndStop is called. An InterruptedException or IOException from take or
 * processPacket is logged and reported through processConnectionError, and the loop keeps running
 * unless stopping is set. When the loop ends, the queue is cleared.
 */
package com.rentazo.updater.lightweight;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReadPacketQueueThread extends Thread
{
	private Logger log = LoggerFactory.getLogger(getClass());

	protected NConnection connection;
	protected LinkedBlockingQueue<NeboPacket> readPacketQueue;
	protected boolean stopping = false;
	/**
	 * Starts true and is false only while run is executing; getStopped reads it.
	 */
	protected boolean stopped = true;
	protected boolean dummyConnection;
	protected String serverInfo;

	public ReadPacketQueueThread(NConnection connection, LinkedBlockingQueue<NeboPacket> readPacketQueue, String label)
	{
		super();
		this.readPacketQueue = readPacketQueue;
		this.connection = connection;
		serverInfo = "";
		if (connection != null)
		{
			serverInfo = " {" + connection.toString() + "}";
		}
		setName("ReadPacketQueueThread" + serverInfo + " > " + label);
	}

	public void flushAndStop()
	{
		log.debug("Request for flushAndStop");
		stopping = true;
		// The interrupt wakes a take that is blocked on an empty queue, so the loop can see
		// stopping and exit.
		interrupt();
	}

	@Override
	public void run()
	{
		log.debug("Enter run of ReadPacketQueueThread for: " + serverInfo);
		stopped = false;
		while (!stopping)
		{
			try
			{
				NeboPacket packet = readPacketQueue.take();

				if (packet != null)
				{
					connection.processPacket(packet);
				}
				if (packet == null)
				{
					log.debug(" read null packet  ");
				}
			}
			catch (InterruptedException ie)
			{
				// Also reached when flushAndStop interrupts a blocked take, so a requested stop is
				// reported to the connection as an interrupted connection.
				Socket s = connection.getSocket();
				String msg = "Connection to \"" + (s != null ? s.getInetAddress() + ":" + s.getPort() : "<Unknown>") + "\" was interrupted";
				log.debug(msg);
				connection.processConnectionError(msg);
			}
			catch (IOException ioe)
			{
				log.error(ioe.getLocalizedMessage(), ioe);
				// let the connection know there was a problem
				connection.processConnectionError(ioe.getLocalizedMessage());

			}
		}
		stopped = true;
		log.debug("exiting ReadPacketQueueThread for " + serverInfo);
		serverInfo = "";
		// Any packets still queued when the loop ends are dropped.
		readPacketQueue.clear();
	}

	public boolean getStopped()
	{
		return stopped;
	}
}
