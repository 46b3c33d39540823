/*
 * Keeps a line-based connection to a local updater service on the loopback interface and hands its
 * update notifications to registered handlers until disconnect is called. The run loop first finds
 * a port by probing downward from a first port with a ping, restarting the service when repeated
 * searches fail. It then connects, sends the last update check time and starts a HealthPinger that
 * kills and restarts the service when a ping goes unanswered. The reader passes ping responses to
 * the pinger and other messages to the handlers. The one-permit initializationSemaphore is held
 * while unconnected, so sendMessage can only write once run has published the socket and writer
 * fields.
 */
package com.rentazo.fa.data.updater;

import com.rentazo.fa.data.SystemCheck;
import com.rentazo.updater.lightweight.UpdaterMessage;
import com.rentazo.updater.lightweight.UpdaterMessageInfo;
import com.rentazo.util.StringOut;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/*
 * This class connects to the updater service on a local port. In the event of disconnect, it will
 * poll ports that are in proximity to the first port number, searching downward from it in rounds of
 * increasing depth. If unable to connect to UpdaterService, UpdaterServiceClient will kill and restart
 * UpdaterService and then once again attempt to retry reconnecting.
 */

public class UpdaterServiceClient implements Runnable
{
	/**
	 * Property read by startUpdaterServiceClient; when it is absent, the client connects except in
	 * develop mode, where the jar version contains "0.0.0".
	 */
	public static final String CONNECT_UPDATER_SERVICE_VM_ARG = "updater.service.connect";

	/**
	 * Overrides the default first port 61860; only values above zero are used.
	 */
	public static final String UPDATER_SERVICE_FIRST_PORT_VM_ARG = "updater.service.first.port";
	/**
	 * Minutes slept between search passes in findUpdaterServicePort; the default is kept as a
	 * string because it is parsed with Integer.parseInt.
	 */
	public static final String UPDATER_SERVICE_PORT_SEARCH_SLEEP_MIN_INTERVAL_VM_ARG = "updater.service.port.search.sleep.min.interval";
	public static final String UPDATER_SERVICE_PORT_SEARCH_SLEEP_MIN_INTERVAL_DEFAULT = "20";
	/**
	 * Dot-separated integers, each giving how many ports below the first port one search round
	 * covers.
	 */
	public static final String UPDATER_SERVICE_PORT_SEARCH_DEPTH_PATTERN_VM_ARG = "updater.service.port.search.depth.pattern";

	/**
	 * Minutes between health pings; Integer.getInteger falls back to the default when the property
	 * is missing or unparsable.
	 */
	public static final String UPDATER_SERVICE_PING_MIN_INTERVAL_VM_ARG = "updater.service.ping.min.interval";
	public static final int UPDATER_SERVICE_PING_MIN_INTERVAL_DEFAULT = 60;

	/**
	 * Seconds to pause before reconnecting after a connection that ended less than one second
	 * after it opened.
	 */
	public static final String UPDATER_SERVICE_RECONNECT_SLEEP_SEC_INTERVAL_VM_ARG = "updater.service.reconnect.sleep.sec.interval";
	public static final int UPDATER_SERVICE_RECONNECT_SLEEP_SEC_INTERVAL_DEFAULT = 5;

	/**
	 * Called by processMessage for the four UPDATE_* message types only.
	 */
	public interface UpdaterMessageHandler
	{
		void processMessage(UpdaterMessage updaterMessage);
	}

	/**
	 * Singleton assigned once by startUpdaterServiceClient and read by the static helpers.
	 */
	private static UpdaterServiceClient updaterServiceClient = null;

	/**
	 * Set only by disconnect; run checks it after each connection ends, and it stops run from
	 * taking the initialization permit back.
	 */
	private AtomicBoolean isDisconnecting = new AtomicBoolean(false);

	/**
	 * Carries a "[localPort]" suffix while connected; originalIdentity keeps the bare name for
	 * restoring it.
	 */
	private String identity;
	private String originalIdentity;

	/**
	 * Single permit taken in the constructor and released by run once connected, so sendMessage
	 * waits until a writer exists; run takes it back when a connection drops.
	 */
	protected Semaphore initializationSemaphore = new Semaphore(1);

	/**
	 * Acquiring the only permit of a fresh semaphore returns at once unless the thread is
	 * interrupted.
	 */
	public UpdaterServiceClient(String identity)
	{
		this.originalIdentity = this.identity = identity;

		try
		{
			initializationSemaphore.acquire();
			StringOut.println(String.format("%s grabbed initialization semaphore:%d in ctor", this.identity, initializationSemaphore.hashCode()));
		}
		catch (InterruptedException e)
		{
			StringOut.println(String.format("Error: %s initially acquiring semaphore:%d should not have failed: %s", this.identity, initializationSemaphore.hashCode(), e));
		}
	}

	/**
	 * Null is ignored; duplicates are kept, so a handler added twice is notified twice.
	 */
	public void addUpdaterMessageHandler(UpdaterMessageHandler updaterMessageHandler)
	{
		if (updaterMessageHandler != null)
		{
			synchronized (updaterMessageHandlerList)
			{
				updaterMessageHandlerList.add(updaterMessageHandler);
			}
		}
	}

	/**
	 * Guarded by its own monitor; notifyUpdaterMessageHandlers iterates only over a copy.
	 */
	private List<UpdaterMessageHandler> updaterMessageHandlerList = new ArrayList<>();
	/**
	 * Set by run for the current connection and cleared in its finally block; read by isConnected,
	 * sendMessage, disconnect and HealthPinger.
	 */
	private Socket socket = null;
	private PrintWriter out = null;

	@Override
	public void run()
	{
		Thread.currentThread().setName(originalIdentity);

		// Read once per run call, so changing the property later has no effect on this loop.
		int sleepIntervalSec = Integer.getInteger(UPDATER_SERVICE_RECONNECT_SLEEP_SEC_INTERVAL_VM_ARG, UPDATER_SERVICE_RECONNECT_SLEEP_SEC_INTERVAL_DEFAULT);
		StringOut.println(String.format("%s reconnect sleep interval:%d seconds", identity, sleepIntervalSec));

		// Set when a connection lasted under one second, so the next pass sleeps before searching
		// again.
		boolean doSleepOnRestartAttempt = false;
		do
		{
			HealthPinger healthPinger = null;

			if (doSleepOnRestartAttempt)
			{
				StringOut.println(String.format("%s reconnect sleep for %d seconds", identity, sleepIntervalSec));
				UpdaterUtil.sleep(sleepIntervalSec * 1000);
				StringOut.println(String.format("%s reconnect sleep complete", identity));

				doSleepOnRestartAttempt = false;
			}

			// Blocks until some port answers a ping, possibly for hours while the service is
			// restarted; it never returns a negative port.
			int serverPortNumber = findUpdaterServicePort();

			// A fresh connection is opened because the probe in findAndValidateUpdaterService
			// closes its own socket after validating the port.
			try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), serverPortNumber))
			{
				try (Scanner in = new Scanner(socket.getInputStream());
					PrintWriter out = new PrintWriter(socket.getOutputStream(), true))
				{
					long connectTime = System.currentTimeMillis();

					// The fields are published before the permit is released below, so a sender
					// that gets the permit finds a non-null writer.
					this.socket = socket;
					this.out = out;

					StringOut.println(String.format("%s connected to port %d, listening on port %d", identity, socket.getPort(), socket.getLocalPort()));

					// For example, a local port of 50123 gives "UpdaterServiceClient[50123]" as
					// the identity and thread name.
					identity = originalIdentity + "[" + socket.getLocalPort() + "]";
					Thread.currentThread().setName(identity);

					// now connected, so mark initialization complete
					initializationSemaphore.release();
					StringOut.println(String.format("%s released initialization semaphore:%d in run, ready to listen", identity, initializationSemaphore.hashCode()));

					// send the last update check time to the updater service
					UpdaterMessage updateCheckTimeMessage = new UpdaterMessage(UpdaterMessageInfo.UPDATE_CHECK_TIME, UpdaterUtil.getUpdaterCheckTime());
					StringOut.println(String.format("%s send update_check_time to updater: %s", identity, updateCheckTimeMessage));
					out.println(updateCheckTimeMessage);

					// the health pinger sends periodic pings; responses are read here and handed to it
					String inputLine;
					// A new pinger is created per connection because a finished Thread cannot be
					// started again.
					healthPinger = new HealthPinger();
					StringOut.println(String.format("%s starting HealthPinger", identity));
					healthPinger.start();

					// Scanner suppresses IOExceptions, so a stream closed by the service or by
					// disconnect ends this loop instead of reaching the catch below.
					while (in.hasNextLine())
					{
						inputLine = in.nextLine();
						// A null result is only logged and the loop keeps reading.
						UpdaterMessage updaterServiceMessage = UpdaterMessage.newInstance(inputLine);

						if (updaterServiceMessage == null)
						{
							StringOut.println(String.format("Error: %s expected a response, but got none. Raw message: %s", identity, inputLine));
						}
						else
						{
							StringOut.println(String.format("%s successfully got a response: %s", identity, inputLine));

							// if message is a PING_RESPONSE, then do not process as usual; else process message normally
							if (updaterServiceMessage.getType() == UpdaterMessageInfo.PING_RESPONSE && UpdaterUtil.isValidPingResponse(updaterServiceMessage))
							{
								healthPinger.pingReceived();
							}
							else
							{
								processMessage(updaterServiceMessage);
							}
						}
					}

					StringOut.println(String.format("%s was interrupted. isDisconnecting? %s", identity, isDisconnecting.get()));

					// if we've been interrupted, then prepare to reconnect (if not interrupted for a reason)
					if (!isDisconnecting.get())
					{
						try
						{
							// Blocks while a sendMessage call holds the permit, until that send
							// returns it.
							initializationSemaphore.acquire();
							identity = originalIdentity;
							StringOut.println(String.format("%s grabbed initialization semaphore:%d while trying to reconnect.", identity, initializationSemaphore.hashCode()));
							Thread.currentThread().setName(originalIdentity);
						}
						catch (InterruptedException e)
						{
							StringOut.println(String.format("Error: %s failed to grab initialization semaphore:%d while trying to reconnect.", identity, initializationSemaphore.hashCode()));
						}
					}

					// prevent busy loop back-to-back attempts to reconnect with Updater Service
					if ((System.currentTimeMillis() - connectTime) < 1000)
					{
						StringOut
							.println(String.format("%s The read operation wasn't successful in too short of a time frame, indicative of connection issues, so sleep before attempting reconnect.", identity));
						doSleepOnRestartAttempt = true;
					}
				}
			}
			catch (IOException ioe)
			{
				// Connection failures leave the sleep flag unset, so the next pass goes straight
				// to the port search, which has its own pauses.
				StringOut.println(String.format("%s couldn't connect on port: %d  %s", identity, serverPortNumber, ioe.getMessage()));
			}
			finally
			{
				// stop the health pinger if it was started
				if (healthPinger != null)
				{
					StringOut.println(String.format("%s interrupting healthpinger", identity));
					// The interrupt breaks the pinger out of its sleep or its semaphore wait and
					// ends its loop.
					healthPinger.interrupt();
				}

				healthPinger = null;
				// In this block socket and out name the fields, because the try-with-resources
				// variables are out of scope here.
				socket = null;
				out = null;
			}
		} while (!isDisconnecting.get());

		StringOut.println(String.format("%s terminating", identity));
		// reset thread name
		Thread.currentThread().setName(originalIdentity + " " + "idle");
	}

	/**
	 * Copying the field to a local keeps the null check and isClosed on the same socket if another
	 * thread clears the field meanwhile.
	 */
	public boolean isConnected()
	{
		Socket currentSocket = socket;
		return currentSocket != null && !currentSocket.isClosed() && !isDisconnecting.get();
	}

	/**
	 * Waits up to 10 seconds for the permit, which is only free while a connection is open or
	 * after the run loop has ended, and returns it after writing; an InterruptedException while
	 * waiting is logged as not initialized.
	 */
	public void sendMessage(UpdaterMessage outgoingMessage)
	{
		try
		{
			if (initializationSemaphore.tryAcquire(10000, TimeUnit.MILLISECONDS))
			{
				StringOut.println(String.format("%s grabbed initialization semaphore:%d to send message: %s", identity, initializationSemaphore.hashCode(), outgoingMessage));

				// The writer can still be null here, for example after the run loop has ended and
				// cleared the field.
				if (out != null)
				{
					out.println(outgoingMessage.getJSONString());
					StringOut.println(String.format("%s sent: %s", identity, outgoingMessage));
				}
				else
				{
					StringOut.println(String.format("Error: %s writer closed, so failed to send: %s", identity, outgoingMessage));
				}

				initializationSemaphore.release();
				StringOut.println(String.format("%s released initialization semaphore:%d after sending message: %s", identity, initializationSemaphore.hashCode(), outgoingMessage));
			}
			else
			{
				StringOut.println(String.format("Error: %s not yet initialized, timed out. Failed to send: %s", identity, outgoingMessage));
			}
		}
		catch (Exception e)
		{
			StringOut.println(String.format("Error: %s not yet initialized. Failed to send: %s", identity, outgoingMessage));
		}
	}

	/**
	 * Only UPDATE_PENDING, UPDATE_AVAILABLE, UPDATE_SERVER_UNREACHABLE and UPDATE_IN_PROGRESS
	 * reach the handlers; every other type is only logged.
	 */
	public void processMessage(UpdaterMessage incomingMessage)
	{
		if (incomingMessage == null)
		{
			StringOut.println(String.format("Error: %s no incoming message provided", identity));
			return;
		}

		//send all known notifications to all handlers
		switch (incomingMessage.getType())
		{
		case UPDATE_PENDING:
			StringOut.println(String.format("%s processed a UPDATE_PENDING message: %s", identity, incomingMessage));
			notifyUpdaterMessageHandlers(incomingMessage);
			break;

		case UPDATE_AVAILABLE:
			StringOut.println(String.format("%s processed a UPDATE_AVAILABLE message: %s", identity, incomingMessage));
			notifyUpdaterMessageHandlers(incomingMessage);
			break;

		case UPDATE_SERVER_UNREACHABLE:
			StringOut.println(String.format("%s processed a UPDATE_SERVER_UNREACHABLE message: %s", identity, incomingMessage));
			notifyUpdaterMessageHandlers(incomingMessage);
			break;

		case UPDATE_IN_PROGRESS:
			StringOut.println(String.format("%s processed a UPDATE_IN_PROGRESS message: %s", identity, incomingMessage));
			notifyUpdaterMessageHandlers(incomingMessage);
			break;

		default:
			StringOut.println(String.format("Error: %s received unknown message: %s", identity, incomingMessage));
			break;
		}
	}

	private void notifyUpdaterMessageHandlers(UpdaterMessage updaterMessage)
	{
		// create copy of current handlers, in thread-safe manner, to avoid synchronization and concurrent modification issues
		// during iteration of the list if a handler were to attempt to remove itself as part of processMessage call
		List<UpdaterMessageHandler> copyHandlerList;
		synchronized (updaterMessageHandlerList)
		{
			copyHandlerList = new ArrayList<>(updaterMessageHandlerList);
		}

		for (UpdaterMessageHandler handler : copyHandlerList)
		{
			// catch any exceptions thrown by a handler, logging them, and continue with the next handler
			try
			{
				handler.processMessage(updaterMessage);
			}
			catch (Exception ex)
			{
				// Only the message is logged here; the exception follows through printException.
				StringOut.println(handler.getClass().getSimpleName() + " exception handling message: " + updaterMessage.toString());
				StringOut.printException(ex);
			}
		}
	}

	/**
	 * getAndSet lets only the first call close the socket; closing it ends run's read loop. When
	 * no connection is open, run sees the flag only after its next connection attempt finishes.
	 */
	public void disconnect()
	{
		if (!isDisconnecting.getAndSet(true))
		{
			Socket currentSocket = socket;
			if (currentSocket != null)
			{
				try
				{
					currentSocket.close();
					socket = null;

					StringOut.println(String.format("%s disconnected", identity));
				}
				catch (IOException e)
				{
					StringOut.println(String.format("Error: %s couldn't close socket: %s", identity, socket));
				}
			}
		}
		else
		{
			StringOut.println(String.format("Error: %s logic error, tried to disconnect already disconnected client.", identity));
		}
	}

	/**
	 * Runs on its own thread for one connection, writing pings through the enclosing client's
	 * writer while run's reader thread reports responses through pingReceived.
	 */
	class HealthPinger extends Thread
	{
		/**
		 * A fresh one-permit semaphore per ping: the pinger holds the permit, and pingReceived
		 * gives it back so the timed tryAcquire succeeds.
		 */
		protected Semaphore pingSemaphore = null;

		public void run()
		{
			setName("UpdaterServiceClient.HealthPinger");

			boolean isInterrupted = false;
			int pingSleepMinuteInterval = Integer.getInteger(UPDATER_SERVICE_PING_MIN_INTERVAL_VM_ARG, UPDATER_SERVICE_PING_MIN_INTERVAL_DEFAULT);
			StringOut.println("HealthPinger: sleep interval: " + pingSleepMinuteInterval);

			UpdaterMessage pingMessage = new UpdaterMessage(UpdaterMessageInfo.PING_UPDATER, true);
			String pingJSONString = pingMessage.getJSONString();

			do
			{
				try
				{
					StringOut.println("HealthPinger: sending a ping");
					// Because the field is nulled between rounds, a response arriving while the
					// pinger sleeps finds no semaphore and is only logged, so it cannot count for
					// the next ping.
					pingSemaphore = new Semaphore(1);

					pingSemaphore.acquire();
					StringOut.println(String.format("HealthPinger: grabbed semaphore %d", pingSemaphore.hashCode()));
					// Writes through the enclosing client's out field, the writer of the current
					// connection.
					out.println(pingJSONString);
					StringOut.println(String.format("HealthPinger: ping sent. attempting to grab semaphore %d", pingSemaphore.hashCode()));

					// if we cannot grab the ping received semaphore in the interim, then we force UpdaterService down
					if (pingSemaphore.tryAcquire(5, TimeUnit.SECONDS))
					{
						pingSemaphore.release();
						StringOut.println(String.format("HealthPinger: grabbed and released semaphore %d", pingSemaphore.hashCode()));
					}
					else
					{
						StringOut.println("HealthPinger: ping not received in a reasonable time. Deliberately killing Updater Service.");
						UpdaterUtil.killAndRestartUpdaterService(true);
						// regardless of whether new updater service will get started, this pinger is done
						break;
					}

					StringOut.println(String.format("HealthPinger: now sleeping for %d minutes", pingSleepMinuteInterval));
					// The default of 60 minutes gives a sleep of 3,600,000 ms.
					sleep(pingSleepMinuteInterval * 60 * 1000);
				}
				catch (InterruptedException ie)
				{
					isInterrupted = true;
					StringOut.println("Note: HealthPinger thread was interrupted.");
				}

				pingSemaphore = null;
			} while (!isInterrupted);

			pingSemaphore = null;
			StringOut.println("UpdaterServiceClient.HealthPinger terminating");
		}

		/**
		 * Called on run's reader thread; releasing the permit lets the pinger's pending tryAcquire
		 * return true.
		 */
		public void pingReceived()
		{
			try
			{
				if (pingSemaphore != null)
				{
					pingSemaphore.release();
					StringOut.println(String.format("HealthPinger: ping received. semaphore %d released.", pingSemaphore.hashCode()));
				}
				else
				{
					StringOut.println("Error: HealthPinger: ping received, but no semaphore exists.");
				}
			}
			catch (Exception e)
			{
				StringOut.println(String.format("Error: HealthPinger: ping received, but unable to handle it. %s", e.getMessage()));
			}
		}
	}

	/**
	 * False when the client was never started, for example when it was disabled by property or
	 * develop mode.
	 */
	public static boolean isUpdaterServiceAvailable()
	{
		if (updaterServiceClient != null)
		{
			return updaterServiceClient.isConnected();
		}
		else
		{
			return false;
		}
	}

	/**
	 * Creates the singleton at most once; later calls are only logged. The handler is added before
	 * the thread starts, so it sees the first messages.
	 */
	public static void startUpdaterServiceClient(UpdaterMessageHandler updaterMessageHandlerView)
	{
		if (updaterServiceClient == null)
		{
			boolean isDevelopMode = SystemCheck.getRentazoJarVersion().contains("0.0.0");
			Boolean defaultValue =  isDevelopMode ? false : true;
			// Boolean.parseBoolean treats any value other than "true", ignoring case, as false, so
			// an explicit property overrides develop mode either way.
			boolean startService = Boolean.parseBoolean(System.getProperty(CONNECT_UPDATER_SERVICE_VM_ARG, defaultValue.toString()));
			if (startService)
			{
				updaterServiceClient = new UpdaterServiceClient("UpdaterServiceClient");

				updaterServiceClient.addUpdaterMessageHandler(updaterMessageHandlerView);

				new Thread(updaterServiceClient).start();
			}
			else
			{
				StringOut.println(String.format("Did not start UpdaterServiceClient because: develop mode=%s %s=%s",
					isDevelopMode, CONNECT_UPDATER_SERVICE_VM_ARG, System.getProperty(CONNECT_UPDATER_SERVICE_VM_ARG)));
			}
		}
		else
		{
			StringOut.println("Error: startUpdaterServiceClient logic error, updaterServiceClient already exists");
		}
	}

	/**
	 * Synchronizing on the client makes concurrent static senders queue behind each other, each
	 * waiting up to 10 seconds for the permit.
	 */
	public static void sendMessageToUpdaterService(UpdaterMessage outgoingMessage)
	{
		if (updaterServiceClient != null)
		{
			synchronized (updaterServiceClient)
			{
				updaterServiceClient.sendMessage(outgoingMessage);
			}
		}
		else
		{
			StringOut.println(String.format("Error: updaterServiceClient missing, couldn't send: %s", outgoingMessage));
		}
	}

	/**
	 * Loops until a port answers. Each pass runs up to four searches with a sleep between them,
	 * three sleeps in all, so the default of 20 minutes waits 60 minutes before the service is
	 * killed and restarted and a new pass begins.
	 */
	public static int findUpdaterServicePort()
	{
		final int MAX_LOOPS = 4;
		int sleepMinutesBetweenLoops;

		// Starts the service first if it is not running, so the first search has something to
		// find.
		UpdaterUtil.ensureUpdaterServiceIsRunning(true);

		int firstPort = 61860;

		try
		{
			// "-1" stands for no override; zero or negative values keep 61860.
			int newFirstPort = Integer.parseInt(System.getProperty(UPDATER_SERVICE_FIRST_PORT_VM_ARG, "-1"));
			if (newFirstPort > 0)
			{
				StringOut.println(String.format("UpdaterServiceClient using custom %s=%d", UPDATER_SERVICE_FIRST_PORT_VM_ARG, newFirstPort));
				firstPort = newFirstPort;
			}
			sleepMinutesBetweenLoops = Integer.parseInt(System.getProperty(UPDATER_SERVICE_PORT_SEARCH_SLEEP_MIN_INTERVAL_VM_ARG, UPDATER_SERVICE_PORT_SEARCH_SLEEP_MIN_INTERVAL_DEFAULT));
		}
		catch (NumberFormatException nfe)
		{
			StringOut.println(String.format("Error: UpdaterServiceClient failed to parse: %s=%s or %s=%s",
				UPDATER_SERVICE_FIRST_PORT_VM_ARG, System.getProperty(UPDATER_SERVICE_FIRST_PORT_VM_ARG),
				UPDATER_SERVICE_PORT_SEARCH_SLEEP_MIN_INTERVAL_VM_ARG, System.getProperty(UPDATER_SERVICE_PORT_SEARCH_SLEEP_MIN_INTERVAL_VM_ARG)));
			// A bad value in either property resets both settings, so a valid custom port is
			// dropped if the sleep interval fails to parse.
			sleepMinutesBetweenLoops = Integer.parseInt(UPDATER_SERVICE_PORT_SEARCH_SLEEP_MIN_INTERVAL_DEFAULT);
			firstPort = 61860;
		}

		int portNumber;

		while (true)
		{
			for (int i = 0; i < MAX_LOOPS; i++)
			{
				portNumber = findAndValidateUpdaterService(firstPort);
				if (portNumber > -1)
				{
					return portNumber;
				}

				// No sleep after the last search; the pass goes straight to the restart.
				if (i < (MAX_LOOPS-1))
				{
					StringOut.println(String.format("UpdaterServiceClient on loop:%d, failed to connect to UpdaterService. Sleeping for %s minutes.", (i+1), sleepMinutesBetweenLoops));
					UpdaterUtil.sleep(sleepMinutesBetweenLoops*60*1000);
				}
			}

			StringOut.println(String.format("UpdaterServiceClient tried too many times. Updater will be killed and restarted."));
			UpdaterUtil.killAndRestartUpdaterService(true);
		}
	}

	/**
	 * Probes ports downward from firstPort, restarting at firstPort each round. A depth of n
	 * covers n+1 ports: with depth 2 the ports are 61860, 61859 and 61858, after which
	 * portsToCheck drops to -1 and the next depth starts. After the last depth fails, it returns
	 * -1.
	 */
	public static int findAndValidateUpdaterService(int firstPort)
	{
		boolean isConnected = false;
		int portNumber = firstPort;
		int[] portSearchDepthPattern = getPortSearchDepthPattern();
		int portSearchDepthPatternIdx = 0;
		int portsToCheck = portSearchDepthPattern[portSearchDepthPatternIdx];
		// Only the first ten refused connections per call are logged, followed by one notice that
		// further messages are throttled.
		int reconnectMessageThrottle = 10;

		do
		{
			// An open port counts only if it answers a ping with a valid PING_RESPONSE.
			try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), portNumber))
			{
				try (Scanner in = new Scanner(socket.getInputStream());
					PrintWriter out = new PrintWriter(socket.getOutputStream(), true))
				{
					final int PAUSE_READ_TIME = 500;
					// Up to five polls of available(), each empty poll followed by a 500 ms sleep,
					// so a silent port costs about 2.5 seconds.
					int readAttempts = 5;

					// Polling available() keeps the probe from blocking indefinitely in nextLine
					// on a port that never answers.
					InputStream is = socket.getInputStream();

					UpdaterMessage pingMessage = new UpdaterMessage(UpdaterMessageInfo.PING_UPDATER, true);
					out.println(pingMessage.getJSONString());

					boolean foundInput = false;
					do
					{
						if (is.available() > 0)
						{
							foundInput = true;
						}
						else
						{
							UpdaterUtil.sleep(PAUSE_READ_TIME);
						}
					} while (--readAttempts > 0 && !foundInput);

					if (foundInput)
					{
						// nextLine can still throw NoSuchElementException if the stream ends
						// without a full line; it is caught below.
						String inputLine = in.nextLine();
						UpdaterMessage pingResponseMessage = UpdaterMessage.newInstance(inputLine);

						// validate that a PING_RESPONSE was received
						if (pingResponseMessage != null && (pingResponseMessage.getType() == UpdaterMessageInfo.PING_RESPONSE) && UpdaterUtil.isValidPingResponse(pingResponseMessage))
						{
							isConnected = true;
						}
						else
						{
							StringOut.println(String.format("Error: Expected PING_RESPONSE, but got : %d  %s", portNumber, pingResponseMessage));
						}
					}
					else
					{
						StringOut.println(String.format("Warning: UpdaterServiceClient connected, but didn't receive input from server on port: %d", portNumber));
					}
				}
			}
			catch (NoSuchElementException nsee)
			{
				StringOut.println(String.format("Warning: UpdaterServiceClient connected, but didn't recognize server on port: %d %s", portNumber, nsee.getMessage()));
			}
			catch (IOException ioe)
			{
				if (reconnectMessageThrottle > 0)
				{
					StringOut.println(String.format("UpdaterServiceClient couldn't connect on port: %d  %s", portNumber, ioe.getMessage()));
					reconnectMessageThrottle--;

					if (reconnectMessageThrottle <= 0)
					{
						StringOut.println("UpdaterServiceClient couldn't connect messages throttled.");
					}
				}
			}

			// On success the loop exits with portNumber still holding the port that answered.
			if (!isConnected)
			{
				portNumber--;
				portsToCheck--;
				if (portsToCheck < 0)
				{

					portNumber = firstPort;

					if (portSearchDepthPatternIdx >= (portSearchDepthPattern.length - 1))
					{
						StringOut.println("UpdaterServiceClient sniffer failed to connect to UpdaterService.");
						return -1;
					}
					else
					{
						portSearchDepthPatternIdx++;
						portsToCheck = portSearchDepthPattern[portSearchDepthPatternIdx];
						StringOut.println(String.format("UpdaterServiceClient sniffer starting on a new round of: %d", portsToCheck));
					}
				}
			}
		} while (!isConnected);

		return portNumber;
	}

	/**
	 * Takes the pattern from the property when present; if any element fails to parse, the whole
	 * default pattern is used instead.
	 */
	private static int[] getPortSearchDepthPattern()
	{
		// Nineteen depths adding up to 274, so one fully failed search makes 293 connection
		// attempts and reaches 128 ports below the first port.
		final String defaultSearchDepthPattern = "2.2.2.4.4.4.4.4.8.8.8.8.16.16.4.16.4.32.128";
		int[] portSearchDepthPattern = null;

		// first, check to see if a custom pattern was given as a system property
		String customDepthPattern = System.getProperty(UPDATER_SERVICE_PORT_SEARCH_DEPTH_PATTERN_VM_ARG);
		if (customDepthPattern != null)
		{
			StringOut.println("UpdaterServiceClient using custom search depth pattern: " + customDepthPattern);
			try
			{
				portSearchDepthPattern = Arrays.stream(customDepthPattern.split("\\.")).mapToInt(Integer::parseInt).toArray();
			}
			catch (Exception e)
			{
				// log the error, but don't print the stack trace
				StringOut.println(String.format("Error: UpdaterServiceClient search depth pattern %s failed to parse. %s", customDepthPattern, e.getMessage()));
			}
		}

		// if unable to get the custom depth, fall back to the default
		if (portSearchDepthPattern == null)
		{
			portSearchDepthPattern = Arrays.stream(defaultSearchDepthPattern.split("\\.")).mapToInt(Integer::parseInt).toArray();
		}

		return portSearchDepthPattern;
	}
}
