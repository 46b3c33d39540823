/*
 * Base for a socket connection to one server: it opens the socket and buffered data streams,
 * starts a ServerWriteQueue that does the writing, and starts a ReadServerThread and a
 * ReadPacketQueueThread for reading. Subclasses supply loginNoAuth, disconnect and processTick.
 * doConnect, either directly, through connect, or through construction with bConnect true, must
 * run before send, flush or reading, since those use the streams and write queue it creates.
 * Request IDs come from one static counter shared by every connection.
 */
package com.rentazo.updater.lightweight;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ServerConnection extends NConnection
{
	private Logger log = LoggerFactory.getLogger(getClass());

	protected static final int END_PACKET = 32767;
	protected static final int INVALID_PACKET_SIZE = 1024;
	protected static final int packetHeaderSize = 16;
	protected static final int MAX_NAME_SIZE = 64;
	protected byte[] nameBuffer = new byte[MAX_NAME_SIZE];

	protected String ipAddress;
	protected int ipPort;
	protected int clientAddress;
	protected int clientPort;

	protected ServerInfo serverInfo;
	protected int serverType;
	protected Object connectObject = new Object();
	protected boolean connectionClosing = false;
	protected byte[] tempReadBuffer = new byte[4096];

	/** for writing messages from client to the server */
	protected ServerWriteQueue serverWriteQueue;

	protected static final int LOGIN_TIMEOUT = 10000;

	public ServerConnection(ServerInfo server, boolean bConnect)
	{
		super();
		init(server, bConnect);
	}

	/**
	 * setFailOnNoRead and the registration with serverInfo happen even when connect fails, because
	 * connect only logs the failure.
	 */
	protected void init(ServerInfo serverInfo, boolean bConnect)
	{
		this.serverInfo = serverInfo;

		if (bConnect)
			connect();

		setFailOnNoRead(true);
		serverInfo.setConnection(this);
	}

	public boolean connect()
	{
		boolean connected = false;

		try
		{
			doConnect();
			connected = true;
		}
		catch (Exception e)
		{
			log.error(e.getLocalizedMessage(), e);
		}

		// True only if doConnect completed without throwing.
		return connected;
	}

	public void doConnect() throws IOException
	{
		// The order matters: the socket comes first, then the streams wrapped in buffers, and then
		// the write queue, which takes the output stream and is started here so that send can be
		// used.
		socket = NSocket.createSocket(serverInfo.getIpAddress(), serverInfo.getPort(), true);
		dataInputStream = new NDataInputStream(new BufferedInputStream(socket.getInputStream()));
		dataOutputStream = new NDataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		serverWriteQueue = new ServerWriteQueue(this, dataOutputStream);

		serverWriteQueue.start();

		InetAddress myAddress = socket.getLocalAddress();
		clientAddress = myAddress.hashCode();
		clientPort = socket.getLocalPort();

		log.debug("connection:" + toString());
	}

	public abstract int loginNoAuth() throws IOException;

	protected int readNonBlockingBSInt() throws IOException
	{
		// Returned unchanged if four bytes never become available within LOGIN_TIMEOUT.
		int returnCode = 8204;
		long startTime = System.currentTimeMillis();
		long currentTime = startTime;
		int bytesAvailable;

		bytesAvailable = dataInputStream.available();
		// Polls available() about every 10 ms until 4 bytes are buffered or 10000 ms have passed.
		// For example, with 2 bytes at 9995 ms it polls again, and it stops once currentTime -
		// 10000 is no longer below startTime. An interrupt is logged and polling goes on.
		while (bytesAvailable < 4 && currentTime - LOGIN_TIMEOUT < startTime)
		{
			bytesAvailable = dataInputStream.available();
			currentTime = System.currentTimeMillis();

			if (bytesAvailable < 4)
			{
				// wait needs the stream's monitor; it is used only as a 10 ms pause.
				synchronized (dataInputStream)
				{
					try
					{
						dataInputStream.wait(10);
					}
					catch (InterruptedException ie)
					{
						log.error(ie.getLocalizedMessage(), ie);
					}
				}
			}
		}

		if (bytesAvailable >= 4)
		{
			returnCode = readBSInt();
		}
		return returnCode;
	}

	@Override
	public void flush()
	{
		try
		{
			// Synchronizing on a null stream, before any connect, throws NullPointerException, and
			// that is caught below.
			synchronized (dataOutputStream)
			{
				try
				{
					dataOutputStream.flush();
				}
				catch (IOException ie)
				{
					log.error(ie.getLocalizedMessage(), ie);
				}
			}
		}
		catch (NullPointerException n)
		{
			log.error("dataOutputStream is null");
		}
	}

	public void closeConnection()
	{
		log.debug("Closing connection");
		connectionClosing = true;
		disconnect();
	}

	public abstract void disconnect();

	protected Object readSync = new Object();

	public void startReading(String connectionLabel)
	{
		// Both threads are created and started under readSync, so stopReading never sees only one
		// of them set.
		synchronized (readSync)
		{
			readPacketQueueThread = new ReadPacketQueueThread(this, queue, connectionLabel);
			readPacketQueueThread.start();
			readThread = new ReadServerThread(this, connectionLabel);
			readThread.start();
		}
	}

	public void stopReading()
	{
		synchronized (readSync)
		{
			if (readThread != null)
			{
				// flushAndStop on ReadServerThread only sets a flag, so the interrupt is added.
				// The threads are not joined and may briefly keep running after their references
				// are cleared.
				readThread.flushAndStop();
				readThread.interrupt();
				readThread = null;
			}

			if (readPacketQueueThread != null)
			{
				readPacketQueueThread.flushAndStop();
				readPacketQueueThread.interrupt();
				readPacketQueueThread = null;
			}
		}
	}

	private static int lastRequestID = 2;
	protected static Object requestIDSync = new Object();

	/**
	 * The counter starts at 2, so the first ID issued is 3; the synchronized increment keeps IDs
	 * distinct across threads and connections until int overflow.
	 */
	public static int getNewRequestID()
	{
		int i;
		synchronized (requestIDSync)
		{
			i = ++lastRequestID;
		}
		return i;
	}

	@Override
	public abstract int processTick(int returnValue, byte[] errTo, int senderAddress, boolean doReturnTicks, int listenerCode, int stockCode) throws IOException;

	/** queues the packet for the write thread */
	public void send(short inGroup, short inMessage, int inRequestID, byte[] inData, boolean doFlush)
	{
		// Does not write directly; it needs serverWriteQueue, which is created by doConnect.
		serverWriteQueue.addPacket(new ServerWritePacket(inGroup, inMessage, inRequestID, inData, doFlush));
	}

	public int getLocalPort()
	{
		int myPort = 0;
		// Returns 0 when no socket has been created.
		if (socket != null)
		{
			myPort = socket.getLocalPort();
		}
		return myPort;
	}

	public byte[] getLocalIPAddress()
	{
		InetAddress myAddress = socket.getLocalAddress();
		return myAddress.getAddress();
	}

	public ServerInfo getServerInfo()
	{
		return serverInfo;
	}

	@Override
	public String toString()
	{
		if (serverInfo != null)
		{
			return serverInfo.toString();
		}
		else
		{
			return super.toString();
		}
	}
}
