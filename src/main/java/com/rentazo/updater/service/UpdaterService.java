/*
 * Runs a TCP listener thread that accepts connections and hands each accepted socket to an
 * UpdaterServicer on a fixed thread pool. Each servicer is kept in a static map keyed by its port,
 * so static methods can broadcast to every connected servicer. Client-side static helpers find the
 * listener by scanning ports downward from a first port, sending a ping and checking the reply,
 * and only then send their own messages. A single-permit semaphore makes startService block until
 * run() has bound its port. MiniClient and the spawn, broadcast and test methods are diagnostics
 * that run several clients on a pool and count the replies they receive through a shared
 * AtomicInteger.
 */
package com.rentazo.updater.service;

import com.rentazo.updater.lightweight.UpdaterMessage;
import com.rentazo.updater.lightweight.UpdaterMessageInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Updater service has Autoupdater static functions send lightweight messages over a port
 * so the autoupdaterService is aware of things that happen outside its vm JVM
 */
public class UpdaterService implements Runnable{

	/**
	 * System property read by findOpenPort and getFirstPort; a positive integer value replaces the
	 * default 61860 as the top of the downward port search.
	 */
	public static final String UPDATER_SERVICE_FIRST_PORT_VM_ARG = "updater.service.first.port";
	
	/**
	 * Size of the fixed pool that run() creates; any connections beyond this wait in the pool's
	 * queue until a thread is free.
	 */
	private static final int MAX_CLIENTS = 20;
	private Thread updaterServiceThread = null;
	/**
	 * Static map shared by every instance and by the static helpers, keyed by servicer port. Every
	 * access synchronizes on the map itself, because the accept thread, terminating servicers and
	 * broadcasts reach it from different threads.
	 */
	private static HashMap<Integer, UpdaterServicer> servicers = new HashMap<>();
	/**
	 * Set by run() once bound, so stopService can close it; closing it makes accept() throw and
	 * ends the accept loop.
	 */
	private ServerSocket listenerSocket = null;
	/**
	 * Start-up handshake with one permit: the constructor takes it, run() gives it back after
	 * binding, and startService waits for it.
	 */
	private Semaphore initializationSemaphore = new Semaphore(1);
	private AtomicBoolean serviceRunning = new AtomicBoolean(false);
	private static Logger logger = LoggerFactory.getLogger(UpdaterService.class);
	
	/**
	 * Taking the only permit here is what makes startService's acquire wait until run() has bound
	 * the listener; if this acquire is interrupted, no permit is held and startService will not
	 * wait.
	 */
	public UpdaterService(){
		try {
			initializationSemaphore.acquire();
			logger.debug ("UpdaterService grabbed initialization semaphore:{} in ctor", initializationSemaphore.hashCode());
		} catch (InterruptedException ie) {
			logger.error("UpdaterService failed to get semaphore:{} in constructor: {}", initializationSemaphore.hashCode(), ie);
		}
	}
	
	/**
	 * The "-1" default fails the > 0 test, so a missing, zero or negative property keeps 61860; a
	 * non-numeric value is logged and also keeps 61860.
	 */
	public static int findOpenPort() {
		int firstPort = 61860;
		try {
			int newFirstPort = Integer.parseInt (System.getProperty(UPDATER_SERVICE_FIRST_PORT_VM_ARG, "-1"));
			if (newFirstPort > 0) {
				logger.debug ("UpdaterService using custom {}={}", UPDATER_SERVICE_FIRST_PORT_VM_ARG, newFirstPort);
				firstPort = newFirstPort;
			}
		} catch (NumberFormatException nfe) {
			logger.error("UpdaterService failed to parse: {}={}", UPDATER_SERVICE_FIRST_PORT_VM_ARG, System.getProperty(UPDATER_SERVICE_FIRST_PORT_VM_ARG));
		}

		return (findOpenPort (firstPort));
	}

	/**
	 * Tries to bind each port, counting down from firstPort, and returns the first that binds;
	 * try-with-resources closes the probe socket at once so run() can bind the port again.
	 * Example: 61860 busy, 61859 free gives 61859. If no port down to 1 binds, the loop ends and
	 * returns 0.
	 */
	public static int findOpenPort(int firstPort) {
		int portNumber = firstPort;
		while (portNumber > 0) {
			try (ServerSocket serverSocket = new ServerSocket (portNumber);) {
				logger.debug("UpdaterService chose port: {}", portNumber);
				return (portNumber);
			} catch (IOException e) {
				logger.debug("UpdaterService can't listen on port {}  {}", portNumber, e.getMessage());
				--portNumber;
				continue;
			}
		}

		return (portNumber);
	}

	/**
	 * The new thread runs run(), which releases the permit only after binding, so the acquire
	 * below blocks until the listener exists. The permit is then handed straight back, and
	 * serviceRunning turns true only after binding.
	 */
	public void startService() {
		if (updaterServiceThread != null) {
			logger.error ("UpdaterService logic error. updaterServiceThread shouldn't exist yet.");
		} else {
			updaterServiceThread = new Thread(this, "UpdaterService");
		}
		updaterServiceThread.start();
		try {
			initializationSemaphore.acquire();
			logger.debug ("UpdaterService grabbed initialization semaphore:{} when starting service.", initializationSemaphore.hashCode());
		} catch (InterruptedException ie) {
			logger.error("UpdaterService failed to get semaphore:{} in constructor: {}", initializationSemaphore.hashCode(), ie);
		}
		// this service is launched in a semaphore, releasing immediately is just a way to synchronous setup an asynchronous call
		initializationSemaphore.release();
		logger.debug ("UpdaterService released initialization semaphore:{} when starting service.", initializationSemaphore.hashCode());
		serviceRunning.set(true);
	}

	
	/**
	 * Interrupts the thread and closes the listener, which makes accept() throw so run() shuts
	 * down its pool, then stops every registered servicer while holding the map lock.
	 */
	public void stopService() {
		logger.debug ("UpdaterService being stopped");
		updaterServiceThread.interrupt();
		if (listenerSocket != null) {
			try {
				listenerSocket.close();
			} catch (IOException e) {
				logger.error ("Unable to close listener socket {}", listenerSocket);
			}
		}

		synchronized (servicers) {
			for (UpdaterServicer updaterServicer: servicers.values()) {
				logger.debug ("UpdaterService forcefully disconnecting servicer on port:{}", updaterServicer.getPort());
				updaterServicer.stopServicer();
			}
		}

		// Draining leaves zero permits, so a later startService on this same instance waits for
		// the new run() to bind, just as it does after the constructor.
		initializationSemaphore.drainPermits();
		updaterServiceThread = null;
		serviceRunning.set(false);
	}

	public boolean isServiceRunning() {
		return serviceRunning.get();
	}

	/**
	 * Removes the servicer's entry by its port; an absent entry, for example one already removed,
	 * is only logged.
	 */
	public static void servicerTerminated(UpdaterServicer updaterServicer) {
		synchronized (servicers) {
			Object removedObject = servicers.remove(updaterServicer.getPort());
			if (removedObject == null) {
				logger.error("Servicer on port {} was not mapped.", updaterServicer.getPort());
			} else {
				logger.debug("UpdaterService removed servicer on port {}", updaterServicer.getPort());
			}
		}
	}
	
	@Override
	public void run()  {
		// A port is accepted only if findOpenPort returns it three times, one second apart.
		// Example: 61860 is chosen, still free after 1s, but taken after 2s, so the check returns
		// 61859 and the whole search repeats. A result of 0 (nothing free) also repeats the
		// search.
		int chosenPort = 0;
		do {
			chosenPort = findOpenPort();

			for (int i=0; i<2; i++) {
				sleep (1000);
				if (findOpenPort() != chosenPort) {
					chosenPort = 0;
				}
			}
		} while (chosenPort == 0);

		// A new pool is created for each run() call and shut down when the accept loop ends.
		ExecutorService pool = Executors.newFixedThreadPool(MAX_CLIENTS);
		boolean listening = false;
		// ServerSocket(port) binds on all local addresses, while the clients in this class connect
		// through the loopback address.
		try (ServerSocket listener = new ServerSocket(chosenPort);) {
			logger.debug ("Updater listening on port: {}", chosenPort);
			// store listener socket so we can close in STOPSERVICE, if gracefully shutting down
			listenerSocket = listener;

			// Releasing only after the bind succeeds lets startService return with the listener
			// ready. The listening flag separates a failed bind from a later close of the socket.
			initializationSemaphore.release();
			listening = true;
			logger.debug("UpdaterService released initialization semaphore:{}, ready to listen.", initializationSemaphore.hashCode());

			// Leaves only through an IOException from accept(), such as the one caused by
			// stopService closing the listener.
			while (true) {
				// The servicer goes into the map before it is executed, so broadcasts can reach it
				// from the moment it starts running.
				UpdaterServicer updaterServicer = new UpdaterServicer(listener.accept());
				synchronized (servicers) {
					servicers.put(updaterServicer.getPort(), updaterServicer);
					logger.debug("UpdaterService stored servicer on port {}", updaterServicer.getPort());
				}
                pool.execute(updaterServicer);
			}
		} catch (IOException ioe) {
			logger.debug("UpdaterService interrupted: {}", ioe.getMessage());
			// shutdown() lets servicers already submitted finish but accepts no new tasks.
			pool.shutdown();
			// If the bind itself failed (another process took the port after the checks), run()
			// starts the whole port selection again, while startService is still waiting on the
			// permit.
			if (!listening) {
				// the chosen port could not be bound, so choose again
				run();
			}
		}
    }

	/**
	 * An interruption just ends the sleep early; the exception is discarded.
	 */
	private static void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (Exception e) {
			;
		}
	}

	/**
	 * True only for a non-null message whose payload is a String equal to the fixed literal; a
	 * payload of any other type, or null, gives false.
	 */
	public static boolean isValidPingResponse(UpdaterMessage message) {
		if (message == null) {
			return false;
		}

		Object payload = message.getPayload();
		if (payload instanceof String) {
			String stringValue = (String)payload;
			if (stringValue.equals("mutton")) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Broadcasts a message to all the updaterServicers
	 * @return number of servicers the message was handed to
	 */
	public static int broadcastMessageToClients(UpdaterMessage message) {
		int numClientsNotified = 0;

		// Holding the map lock for the whole loop keeps servicers from being added or removed
		// mid-iteration; the count is of servicers handed the message, not of confirmed
		// deliveries.
		synchronized (servicers) {
			for (UpdaterServicer updaterServicer: servicers.values()) {
				logger.debug ("UpdaterService broadcasting to servicer on port {}, {}", updaterServicer.getPort(), message);
				updaterServicer.broadcastMessageToClients(message);
				++numClientsNotified;
			}
		}

		logger.debug ("UpdaterService was able to broadcast message to {} clients. {}", numClientsNotified, message);
		return numClientsNotified;
	}
	
	/**
	 * Starts a listener in this JVM, then scans for it as a client would;
	 * findAndValidateUpdaterService loops until some port answers, so this blocks until then.
	 */
	public static UpdaterService spawnServerAndFindItAndValidateIt(boolean stopService) {
		UpdaterService updaterService = new UpdaterService();
		updaterService.startService();

		findAndValidateUpdaterService();

		if (stopService) {
			updaterService.stopService();
		}

		return updaterService;
	}

	/**
	 * Same parsing as findOpenPort, without logging: missing, non-positive or non-numeric values
	 * give 61860.
	 */
	private static int getFirstPort() {
		try {
			int newFirstPort = Integer.parseInt (System.getProperty(UPDATER_SERVICE_FIRST_PORT_VM_ARG, "-1"));
			if (newFirstPort > 0) {
				return newFirstPort;
			}
		} catch (NumberFormatException nfe) {
			;
		}
		return 61860;
	}

	/**
	 * Loops until some port answers a ping with a valid PING_RESPONSE and has no other way out. It
	 * scans downward from the first port in rounds that grow wider each time.
	 */
	public static int findAndValidateUpdaterService() {
		boolean isConnected = false;

		int firstPort = getFirstPort();
		int portNumber = firstPort;
		// Width of each round. A round with width 2 tries first, first-1 and first-2 before
		// portsToCheck drops below zero, so each round tries width+1 ports; after the last entry,
		// rounds of 257 ports repeat.
		int[] portSearchDepth = {2, 2, 2, 4, 4, 4, 4, 4, 8, 8, 8, 8, 16, 16, 16, 32, 64, 128, 256};
		int portSearchDepthIdx = 0;
		int portsToCheck = portSearchDepth[portSearchDepthIdx];
		int pauseTime, readAttempts;

		do {
			// Reset for every port tried. The wait loop below checks for input at most 5 times
			// with a 500 ms sleep after each empty check, so a silent port costs about 2.5
			// seconds.
			pauseTime = 500;
			readAttempts = 5;
			try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), portNumber);
					Scanner in = new Scanner(socket.getInputStream());
					PrintWriter out = new PrintWriter(socket.getOutputStream(), true);) {

				// available() is checked on the raw stream before the Scanner reads, so nextLine
				// is never called on a server that has sent nothing.
				InputStream is = socket.getInputStream();

				UpdaterMessage pingMessage = new UpdaterMessage(UpdaterMessageInfo.PING_UPDATER, true);
				out.println (pingMessage.getJSONString());
				boolean foundInput = false;
				do {
					if (is.available() > 0) {
						foundInput = true;
					} else {
						sleep (pauseTime);
					}
				} while (--readAttempts > 0 && !foundInput);

				if (foundInput) {
					// If the stream ends without a complete line, nextLine throws
					// NoSuchElementException, which is caught below as a server that was not
					// recognized.
					String inputLine = in.nextLine();
					UpdaterMessage pingResponseMessage = UpdaterMessage.newInstance(inputLine);

					// Both the message type and the payload must match; a reply that cannot be
					// parsed (null) also fails.
					if ((pingResponseMessage == null
							|| pingResponseMessage.getType() != UpdaterMessageInfo.PING_RESPONSE)
							|| !isValidPingResponse(pingResponseMessage)) {
						logger.error("Expected PING_RESPONSE, but got : {}  {}", portNumber, pingResponseMessage);
					} else {
						isConnected = true;
					}
				} else {
					logger.warn("Client connected, but didn't receive input from server on port: {}", portNumber);
				}
			} catch (NoSuchElementException nsee) {
				logger.warn("Client connected, but didn't recognize server on port: {} {}", portNumber, nsee.getMessage());
			} catch (IOException ioe) {
				logger.debug("Client couldn't connect on port: {}  {}", portNumber, ioe.getMessage());
			}

			// On failure, steps down one port. When the round's budget runs out, the search starts
			// again at the first port with the next width, staying on the last width once it is
			// reached.
			if (!isConnected) {
				--portNumber;
				if (--portsToCheck < 0) {
					// restart from the first port with a wider search depth
					portNumber = firstPort;
					if (portSearchDepthIdx < (portSearchDepth.length - 1)) {
						++portSearchDepthIdx;
					}
					portsToCheck = portSearchDepth[portSearchDepthIdx];
					logger.debug ("Client sniffer starting on a new round of: {}", portsToCheck);
				}
			}

			
		} while (!isConnected);

		// portNumber is decremented only on failure, so this is the port that answered.
		return portNumber;
	}
	
	/**
	 * Finds the listener (optionally started here first), then opens a new connection, sends one
	 * line and reads exactly one reply line. Returns null if the connection fails.
	 */
	public static UpdaterMessage negotiatePortAndSendMessage (UpdaterMessage requestMessage, boolean startService) {
		UpdaterMessage responseMessage = null;
		UpdaterService updaterService = null;
		if (startService) {
			updaterService = new UpdaterService();
			updaterService.startService();
		}

		int updaterServiceListeningPort = findAndValidateUpdaterService();

		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), updaterServiceListeningPort);
			 Scanner in = new Scanner(socket.getInputStream());
			 PrintWriter out = new PrintWriter(socket.getOutputStream(), true);) {

			out.println(requestMessage.getJSONString());
			String inputLine = in.nextLine();
			responseMessage = UpdaterMessage.newInstance(inputLine);
		} catch (IOException ioe) {
			logger.debug("Client couldn't connect on port: {}  {}", updaterServiceListeningPort, ioe.getMessage());
		}

		// Stops only an instance started by this call; without startService, the listener found
		// must belong to someone else.
		if (startService)
		updaterService.stopService();

		return responseMessage;
	}

	/**
	 * Test client that connects to the validated listener and decrements the shared counter for
	 * each line it can parse. Each time a connection ends, it reconnects unless disconnect() has
	 * been called.
	 */
	public static class MiniClient implements Runnable {
		private AtomicInteger counter;
		private AtomicBoolean isDisconnecting = new AtomicBoolean(false);
		private String identity;
		private int originalIdentity;
		/**
		 * Held from construction until run() connects, and taken again while reconnecting, so
		 * sendMessage and the outer methods that wait on it block until a connection is up.
		 */
		protected Semaphore initializationSemaphore = new Semaphore(1);
		private Socket socket = null;
		private PrintWriter out = null;
		
		public MiniClient(int identity, AtomicInteger counter) {
			originalIdentity = identity;
			this.identity = String.valueOf(identity);
			this.counter = counter;
			try {
				initializationSemaphore.acquire();
				logger.debug("MiniClient{} grabbed initialization semaphore:{} in ctor", identity, initializationSemaphore.hashCode());
			} catch (InterruptedException e) {
				logger.error("MiniClient{} initially acquiring semaphore:{} should not have failed: {}", identity, initializationSemaphore.hashCode(), e);
			}
		}

		@Override
		public void run() {
			Thread.currentThread().setName("MiniClient" + identity);

			// Each pass blocks in findAndValidateUpdaterService until some listener validates,
			// then serves a new connection until its input ends.
			do {
				int serverPortNumber = UpdaterService.findAndValidateUpdaterService();

				try (Socket newSocket = new Socket (InetAddress.getLoopbackAddress(), serverPortNumber);
					 Scanner in = new Scanner(newSocket.getInputStream());
					 PrintWriter newOut = new PrintWriter(newSocket.getOutputStream(), true);) {

					socket = newSocket;
					out = newOut;
					logger.debug("MiniClient{} listening on port {}", identity, socket.getLocalPort());
					// Adds the local port to the name used in logs; it is reset to the original
					// number before reconnecting, so suffixes do not pile up.
					identity = identity +  "[" + socket.getLocalPort() + "]";
					Thread.currentThread().setName("MiniClient" + identity);
					initializationSemaphore.release();
					logger.debug("MiniClient{} released initialization semaphore:{} in run, ready to listen", identity, initializationSemaphore.hashCode());
					// hasNextLine turns false when the server closes the connection or
					// disconnect() closes the socket.
					while (in.hasNextLine()) {
						String inputLine = in.nextLine();
						UpdaterMessage pingResponseMessage = UpdaterMessage.newInstance(inputLine);
						
						if (pingResponseMessage == null) {
							logger.error("MiniClient{} expected a response, but got none.", identity);
						} else {
							// Any message that parses counts toward the counter, whatever its
							// type.
							counter.decrementAndGet();
							logger.debug ("MiniClient{} successfully got a response. Still waiting for: {} overall messages", identity, counter.get());
						}
					}
					logger.debug("MiniClient{} was interrupted. isDisconnecting? {}", identity, isDisconnecting.get());
					// The permit is taken back so sends wait while the client reconnects; when
					// disconnecting it stays released and the outer loop ends.
					if (!isDisconnecting.get()) {
						try {
							identity = String.valueOf(originalIdentity);
							Thread.currentThread().setName("MiniClient" + identity);
							initializationSemaphore.acquire();
							logger.debug("MiniClient{} grabbed initialization semaphore:{} while trying to reconnect.", identity, initializationSemaphore.hashCode());
						} catch (InterruptedException e) {
							logger.error("MiniClient{} failed to grab initialization semaphore:{} while trying to reconnect.", identity, initializationSemaphore.hashCode());
						}
					}
				} catch (IOException ioe) {
					logger.debug("MiniClient{} couldn't connect on port: {}  {}", identity, serverPortNumber, ioe.getMessage());
				} finally {
					// Clearing out lets a concurrent sendMessage see that there is no writer
					// instead of writing to a closed stream.
					socket = null;
					out = null;
				}
			} while (!isDisconnecting.get());

			logger.debug("MiniClient{} terminating", identity);
			Thread.currentThread().setName("MiniClient idle");
		}
		
		public void sendMessage (UpdaterMessage outgoingMessage) {
			try {
				// Waits up to 10 seconds for a live connection and returns the permit right after
				// writing, so a reconnect in run() cannot take it mid-write.
				if (initializationSemaphore.tryAcquire (10, TimeUnit.SECONDS)) {
					logger.debug("MiniClient{} grabbed initialization semaphore:{} to send message: {}",
							identity, initializationSemaphore.hashCode(),
							outgoingMessage);

					if (out != null) {
						out.println(outgoingMessage.getJSONString());
						logger.debug ("MiniClient{} sent: {}", identity, outgoingMessage);
					} else {
						logger.error("MiniClient{} writer closed, so failed to send: {}", identity, outgoingMessage);
					}

					initializationSemaphore.release();
					logger.debug("MiniClient{} released initialization semaphore:{} after sending message: {}",
							identity, initializationSemaphore.hashCode(),
							outgoingMessage);
				} else {
					logger.error("MiniClient{} not yet initialized, timed out. Failed to send: {}", identity, outgoingMessage);
				}
			} catch (Exception e) {
				logger.error ("MiniClient{} not yet initialized. Failed to send: {}", identity, outgoingMessage);
			}
		}

		/**
		 * getAndSet lets only the first call act. Closing the socket ends hasNextLine in run(),
		 * which then sees isDisconnecting and leaves its loop.
		 */
		public void disconnect() {
			if (!isDisconnecting.getAndSet(true)) {
				if (socket != null) {
					try {
						socket.close();
						socket = null;
						logger.debug("MiniClient{} disconnected", identity);
					} catch (IOException e) {
						logger.error("MiniClient{} couldn't close socket: {}", identity, socket);
					}
				}
			} else {
				logger.error("MiniClient{} logic error, tried to disconnect already disconnected mini client.", identity);
			}
		}
	}

	/**
	 * Load test in which each client sends messageCount pings and the counter, shared by all
	 * clients, counts down to zero; sendMessage's 10-second wait covers clients that have not
	 * connected yet. Polls once a second with no timeout.
	 */
	public static int spawnMultipleClients (int clientCount, int messageCount) {
		// Example: 3 clients and 4 messages give 12 expected replies; the product is computed in
		// int.
		AtomicInteger messagesRemaining = new AtomicInteger(clientCount * messageCount);
		UpdaterService updaterService = new UpdaterService();
		updaterService.startService();
		ExecutorService pool = Executors.newFixedThreadPool(clientCount);
		List<MiniClient> miniClients = new ArrayList<>(clientCount);

		for (int i=0; i<clientCount; ++i) {
			MiniClient miniClient = new MiniClient(i, messagesRemaining);
			miniClients.add (miniClient);
			pool.execute(miniClient);
		}
		
		UpdaterMessage messageToSend = new UpdaterMessage (UpdaterMessageInfo.PING_UPDATER, true);
		for (int i=0; i<messageCount; ++i) {
			for (MiniClient miniClient: miniClients) {
				miniClient.sendMessage (messageToSend);
			}
		}

		do {
			sleep(1000);
		} while (messagesRemaining.get() > 0);

		for (MiniClient miniClient: miniClients) {
			miniClient.disconnect();
		}
		
		pool.shutdown();

		updaterService.stopService();
		
		// Total sent minus the number still outstanding, read after the wait ends.
		return ((clientCount * messageCount) - messagesRemaining.get());
	}

	/**
	 * spawns minClient threads, then broadcasts all messages through the autoupdater
	 * @param clientCount
	 * @param messageCount
	 * @return total number of successful recipient messages
	 */
	public static int broadcastToTestClients(int clientCount, int messageCount) throws InterruptedException {
		// Same counting as spawnMultipleClients, but the messages come from service broadcasts,
		// each of which goes to every registered servicer.
		AtomicInteger messagesRemaining = new AtomicInteger(clientCount * messageCount);
		UpdaterService updaterService = new UpdaterService();
		updaterService.startService();
		ExecutorService pool = Executors.newFixedThreadPool(clientCount);
		List<MiniClient> miniClients = new ArrayList<>(clientCount);

		for (int i=0; i<clientCount; ++i) {
			MiniClient miniClient = new MiniClient(i, messagesRemaining);
			miniClients.add (miniClient);
			pool.execute(miniClient);
			// Acquiring and then releasing the client's permit waits until its run() has
			// connected, so all clients are connected before any broadcast is sent.
			try {
				logger.debug ("broadcastToTestClients trying to get initialization semaphore:{} for MiniClient{}", miniClient.initializationSemaphore.hashCode(), miniClient.identity);
				miniClient.initializationSemaphore.acquire();
				miniClient.initializationSemaphore.release();
				logger.debug ("broadcastToTestClients got and released initialization semaphore:{} for MiniClient{}", miniClient.initializationSemaphore.hashCode(), miniClient.identity);
			} catch (InterruptedException ie) {
				logger.error ("broadcastToTestClients failed to get initialization semaphore:{} for MiniClient{}", miniClient.initializationSemaphore.hashCode(), miniClient.identity);
				throw ie;
			}
		}

		// mini clients work on their own, they're initialized
		UpdaterMessage messageToSend = new UpdaterMessage (UpdaterMessageInfo.UPDATE_PENDING, true);
		for (int i=0; i<messageCount; ++i) {
			broadcastMessageToClients(messageToSend);
		}

		do {
			sleep(1000);
		} while (messagesRemaining.get() > 0);

		for (MiniClient miniClient: miniClients) {
			miniClient.disconnect();
		}

		pool.shutdown();

		updaterService.stopService();

		return ((clientCount * messageCount) - messagesRemaining.get());
	}

	/**
	 * Starts a listener, gives outside clients 10 seconds to connect, broadcasts once and stops,
	 * returning how many servicers were handed the message.
	 */
	public static int broadcastToRemoteClient(UpdaterMessage messageToSend) {
		UpdaterService updaterService = new UpdaterService();
		updaterService.startService();
		
		sleep (10000);
		
		int messageReceivedCount = broadcastMessageToClients(messageToSend);

		updaterService.stopService();

		return messageReceivedCount;
	}

	/**
	 * Diagnostic that sends messages from minClient to server, bounces the server, and then messages fail until they reconnect
	 * @return true once all rounds of messages were received
	 */
	public static boolean testClientReconnectAfterServerBounce(int clientCount, boolean reuseService) throws InterruptedException {
		// Four phases, each expecting clientCount replies with the counter reset before it: client
		// pings, a server broadcast, then both again after the service is stopped and started.
		// There is no timeout, so the method either returns true or keeps waiting.
		AtomicInteger messagesRemaining = new AtomicInteger(clientCount);
		UpdaterService updaterService = new UpdaterService();
		updaterService.startService();
		ExecutorService pool = Executors.newFixedThreadPool(clientCount);
		List<MiniClient> miniClients = new ArrayList<>(clientCount);

		for (int i=0; i<clientCount; ++i) {
			MiniClient miniClient = new MiniClient(i, messagesRemaining);
			miniClients.add (miniClient);
			pool.execute(miniClient);
			try {
				logger.debug ("testClientReconnectAfterServerBounce trying to get initialization semaphore:{} for MiniClient{}", miniClient.initializationSemaphore.hashCode(), miniClient.identity);
				miniClient.initializationSemaphore.acquire();
				miniClient.initializationSemaphore.release();
				logger.debug ("testClientReconnectAfterServerBounce got and released initialization semaphore:{} for MiniClient{}", miniClient.initializationSemaphore.hashCode(), miniClient.identity);
			} catch (InterruptedException ie) {
				logger.error ("testClientReconnectAfterServerBounce failed to get initialization semaphore:{} for MiniClient{}", miniClient.initializationSemaphore.hashCode(), miniClient.identity);
				throw ie;
			}
		}

		// all miniclients known to be active as confirmed by getting semaphore (it's released immediately after)
		UpdaterMessage clientMessageToSend = new UpdaterMessage (UpdaterMessageInfo.PING_UPDATER, true);
		for (MiniClient miniClient: miniClients) {
			miniClient.sendMessage (clientMessageToSend);
		}
		do {
			sleep(1000);
		} while (messagesRemaining.get() > 0);
		// getting here means all the client ping messages were successful

		messagesRemaining.set(clientCount);
		UpdaterMessage serverMessageToSend = new UpdaterMessage (UpdaterMessageInfo.UPDATE_PENDING, true);
		broadcastMessageToClients(serverMessageToSend);
		do {
			sleep (1000);
		} while (messagesRemaining.get() > 0);
		// getting here means all the server broadcast messages were successful

		updaterService.stopService();
		// With reuseService, the same instance is restarted, which works because stopService
		// drained the permit and cleared the thread; otherwise a new instance is started.
		if (!reuseService) {
			updaterService = new UpdaterService();
		}
		updaterService.startService();

		messagesRemaining.set(clientCount);
		// After the restart, each client must find the new listener and reconnect; sendMessage
		// waits up to 10 seconds per client for that.
		for (MiniClient miniClient: miniClients) {
			miniClient.sendMessage (clientMessageToSend);
		}
		do {
			sleep(1000);
		} while (messagesRemaining.get() > 0);
		// getting here means the client pings after the server bounce were successful

		messagesRemaining.set(clientCount);
		broadcastMessageToClients(serverMessageToSend);
		do {
			sleep (1000);
		} while (messagesRemaining.get() > 0);

		for (MiniClient miniClient: miniClients) {
			miniClient.disconnect();
		}

		pool.shutdown();
		updaterService.stopService();

		return true;
	}
}
