/*
 * Connects Windows named-pipe clients to the symbol data layer and streams quote field values to
 * them. Two acceptor threads each create instances of one pipe direction: an outbound pub pipe and
 * an inbound cmd pipe. The two halves are paired by client process id, and each complete pair
 * becomes a ClientSession with its own reader thread for commands and writer thread that drains a
 * bounded outbound queue. Topics share per-symbol subscriptions in symbolMap, and change callbacks
 * only mark symbols dirty. A single scheduler thread turns dirty symbols into batched updates,
 * times out silent clients and expires grace periods, which let a reconnecting process resume its
 * topics.
 */
package com.rentazo.fa.data.rtd.pipe;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NumberAD;
import com.rentazo.fa.data.PortfolioData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.TimeAD;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.FeatureUsageMask;
import com.rentazo.util.StringOut;
import com.sun.jna.Native;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinBase;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.win32.StdCallLibrary;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Server side of the Rentazo RTD named-pipe bridge.
 *
 * <p>
 * Listens for inbound named-pipe connections, manages pub/cmd pairs, owns
 * Rentazo data subscriptions, and runs diff-based update scheduling.
 *
 * <p>
 * Pipe handling uses Windows APIs via JNA.
 *
 * <pre>
 *   RtdPipeServer server = RtdPipeServer.startServer();
 *   // later
 *   server.stop();
 * </pre>
 */
public class RtdPipeServer implements Runnable {
	/**
	 * Open modes for CreateNamedPipe: the pub pipe can only be written by the server and the cmd
	 * pipe can only be read by it.
	 */
	private static final int PIPE_ACCESS_OUTBOUND = 2;
	private static final int PIPE_ACCESS_INBOUND = 1;
	/**
	 * Byte type, byte read mode and blocking wait mode are all zero, so the flags OR-ed together
	 * in acceptAndServe come to 0.
	 */
	private static final int PIPE_TYPE_BYTE = 0;
	private static final int PIPE_READMODE_BYTE = 0;
	private static final int PIPE_WAIT = 0;
	/**
	 * Each size serves twice: as the pipe buffer hint for its direction and as the size of the
	 * matching buffered Java stream in establishSession.
	 */
	private static final int OUT_BUFFER_SIZE = 65536;
	private static final int IN_BUFFER_SIZE = 65536;
	/**
	 * Access flags used only by wakeAcceptorPipe, so that it opens each pipe's client end in the
	 * direction that pipe accepts.
	 */
	private static final int GENERIC_READ = -2147483648;
	private static final int GENERIC_WRITE = 1073741824;
	private static final int OPEN_EXISTING = 3;
	/**
	 * A pid may hold only one half of its pair for this long. The check runs on scheduler ticks,
	 * so the close can come up to one update interval later than this.
	 */
	private static final long PENDING_PAIR_TIMEOUT_MS = 3000L;

	/**
	 * This is a base name. The two real pipes add -pub and -cmd to it (see PipeRole), and the
	 * property is read once at class load.
	 */
	public static final String PIPE_NAME = System.getProperty("rtdPipeName", "\\\\.\\pipe\\neovest-rtd");
	private static final String TAG = RtdPipeServer.class.getSimpleName();
	// Can be overridden via system property.
	private static final String MAX_PIPE_INSTANCES_PROPERTY = "rtdMaxPipeInstances";
	/**
	 * The value is matched against OFF, SUMMARY or DETAIL. Only OFF versus not-OFF changes
	 * behaviour in this class.
	 */
	private static final String LATENCY_TELEMETRY_MODE_PROPERTY = "rtdLatencyTelemetryMode";

	// =========================================================================
	// Tuning
	// =========================================================================
	private static final long DEFAULT_UPDATE_INTERVAL_MS = 500L;
	/**
	 * Updates above this count in one tick are split into several PUBLISH_BATCH messages, with
	 * critical topics first.
	 */
	private static final int MAX_UPDATES_PER_BATCH = 50;
	/**
	 * This is the per-session capacity of outboundQueue. An offer that fails at this size
	 * disconnects the session instead of blocking the caller.
	 */
	private static final int MAX_OUTBOUND_QUEUE_SIZE = 4096;
	/**
	 * A disconnected session keeps its topics for this long while it waits for the same pid to
	 * reconnect.
	 */
	private static final long GRACE_PERIOD_MS = 30_000L;
	/**
	 * Any inbound message, heartbeats included, restarts this clock. A session silent for longer
	 * than this is pushed into grace by onUpdateTick.
	 */
	private static final long CLIENT_TIMEOUT_MS = 15_000L;
	/**
	 * This also caps the property override: getMaxPipeInstances clamps larger values down to it.
	 */
	private static final int DEFAULT_MAX_PIPE_INSTANCES = 255;
	private static final long LATENCY_SUMMARY_PERIOD_MS = 60_000L;
	/**
	 * The mode is resolved once when the class initialises, so changing the property later has no
	 * effect.
	 */
	private static final LatencyTelemetryMode LATENCY_TELEMETRY_MODE = resolveLatencyTelemetryMode();
	/**
	 * Lower-case names of fields whose values are sent every time they are collected. These fields
	 * skip the unchanged-value filter and lead oversized batch splits.
	 */
	private static final Set<String> CRITICAL_FIELD_NAMES = Collections.unmodifiableSet(
			new HashSet<>(Arrays.asList("last", "bid", "ask", "mid")));

	// =========================================================================
	// State
	// =========================================================================

	private volatile boolean running = false;

	// rawSymbol → SymbolSubscription (shared across all clients that ask for it)
	private final Map<String, SymbolSubscription> symbolMap = new ConcurrentHashMap<>();

	/**
	 * A single listener instance is registered for every subscribed symbol, so symbolChanged has
	 * to find the subscription again by symbol string.
	 */
	private final RtdSymbolListener symbolListener = new RtdSymbolListener();
	/**
	 * Produces ids S1, S2 and so on. Every accepted pair takes a new id, including one that
	 * resumes a grace session.
	 */
	private final AtomicInteger sessionCounter = new AtomicInteger(0);
	/**
	 * Holds sessions with a live pipe pair. onUpdateTick iterates a copy of this set.
	 */
	private final Set<ClientSession> activeSessions = ConcurrentHashMap.newKeySet();
	/**
	 * Holds disconnected sessions waiting for their pid. Only positive pids are stored, and there
	 * can be at most one session per pid.
	 */
	private final Map<Integer, ClientSession> graceSessionsByPid = new ConcurrentHashMap<>();
	/**
	 * Holds half-formed pairs keyed by pid. Each read-modify-write on it is done under the map's
	 * own monitor.
	 */
	private final Map<Integer, PendingPipeConnection> pendingConnections = new ConcurrentHashMap<>();
	/**
	 * The lifetime counters are reported in log lines and are never reset.
	 */
	private final AtomicLong reconnectCount = new AtomicLong(0L);
	private final AtomicLong subscribeOps = new AtomicLong(0L);
	private final AtomicLong unsubscribeOps = new AtomicLong(0L);
	private final AtomicLong writeFailures = new AtomicLong(0L);
	private final AtomicLong queueOverflows = new AtomicLong(0L);
	/**
	 * Latency accumulators, updated only when telemetry is not OFF. Each emitted summary resets
	 * them to zero.
	 */
	private final AtomicLong latencyPublishBatchQueued = new AtomicLong(0L);
	private final AtomicLong latencyPublishUpdatesQueued = new AtomicLong(0L);
	private final AtomicLong latencyQueueDelayTotalMs = new AtomicLong(0L);
	private final AtomicLong latencyQueueDelayMaxMs = new AtomicLong(0L);
	private final AtomicLong latencySendDurationTotalMs = new AtomicLong(0L);
	private final AtomicLong latencySendDurationMaxMs = new AtomicLong(0L);
	/**
	 * Starts at construction time, so the first summary comes at least one full period after
	 * startup.
	 */
	private final AtomicLong latencySummaryLastEmitMs = new AtomicLong(System.currentTimeMillis());

	/**
	 * Created in run(). It also hosts the grace expiry tasks, so those tasks only get scheduled
	 * while it is running.
	 */
	private ScheduledExecutorService scheduler;
	private ScheduledFuture<?> updateFuture;

	// =========================================================================
	// Lifecycle
	// =========================================================================

	/**
	 * Create and immediately start the pipe server on a background thread.
	 *
	 * @return the running server instance (call {@link #stop()} to shut it down)
	 */
	public static RtdPipeServer startServer() {
		// The server thread is not a daemon, so it keeps the JVM alive until run() returns after
		// stop().
		RtdPipeServer server = new RtdPipeServer();
		Thread t = new Thread(server, "RtdPipeServer");
		t.start();
		StringOut.println("RtdPipeServer: server thread started, pipe=" + PIPE_NAME);
		System.out.println("RtdPipeServer: server thread started, pipe=" + PIPE_NAME);
		return server;
	}

	/** For manual/standalone testing. */
	public static void main(String[] args) throws Exception {
		StringOut.println("RtdPipeServer: starting in standalone mode");
		System.out.println("RtdPipeServer: starting in standalone mode, pipe=" + PIPE_NAME);
		startServer();
		// block the main thread indefinitely
		Thread.currentThread().join();
	}

	/**
	 * Starts the scheduler before the acceptors so that the first sessions already have it for
	 * grace tasks. It then blocks until both acceptor loops end, which happens once running is
	 * false and each waiting connect has been woken.
	 */
	@Override
	public void run() {
		running = true;
		startUpdateScheduler();
		Thread pubAcceptor = new Thread(() -> acceptLoop(PipeRole.PUB), "RtdPipeServer-Acceptor-Pub");
		Thread cmdAcceptor = new Thread(() -> acceptLoop(PipeRole.CMD), "RtdPipeServer-Acceptor-Cmd");
		pubAcceptor.setDaemon(true);
		cmdAcceptor.setDaemon(true);
		pubAcceptor.start();
		cmdAcceptor.start();
		try {
			pubAcceptor.join();
			cmdAcceptor.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		stopUpdateScheduler();
		StringOut.println("RtdPipeServer: server stopped.");
	}

	// =========================================================================
	// Accept loop
	// =========================================================================

	private void acceptLoop(PipeRole role) {
		// These flags limit logging to one waiting line per accept cycle and one error line per
		// run of failures. A successful accept resets both.
		boolean waitingLogged = false;
		boolean errorLogged = false;
		while (running) {
			try {
				if (!waitingLogged) {
					StringOut.println("RtdPipeServer: waiting for C# shim to connect on " + role.pipeName);
					waitingLogged = true;
				}
				acceptAndServe(role);  // blocks until one client connects (or error)
				waitingLogged = false;
				errorLogged = false;
			} catch (Exception e) {
				if (running && !errorLogged) {
					StringOut.println(
							"RtdPipeServer: " + role + " acceptor error \u00e2\u20ac\u201c " + e.getMessage()
									+ " (will keep retrying silently)");
					errorLogged = true;
				}
			}
		}
	}

	/**
	 * Request graceful shutdown of the server.
	 * Safe to call from any thread.
	 */
	public void stop() {
		// Clearing running before waking the acceptors makes them drop the dummy connection
		// instead of pairing it. shutdownAll then tears down every session without starting grace.
		running = false;
		wakeAcceptor();
		shutdownAll();
		stopUpdateScheduler();
	}

	/**
	 * Each role is one direction of a client's pair: PUB carries messages from server to client
	 * and CMD carries commands from client to server.
	 */
	private enum PipeRole {
		PUB(PIPE_NAME + "-pub", PIPE_ACCESS_OUTBOUND),
		CMD(PIPE_NAME + "-cmd", PIPE_ACCESS_INBOUND);

		final String pipeName;
		final int accessMode;

		PipeRole(String pipeName, int accessMode) {
			this.pipeName = pipeName;
			this.accessMode = accessMode;
		}
	}

	/**
	 * Holds whichever half of a pid's pair arrived first. createdAtMs counts from that first half.
	 */
	private static class PendingPipeConnection {
		WinNT.HANDLE pubHandle;
		WinNT.HANDLE cmdHandle;
		final long createdAtMs = System.currentTimeMillis();
	}

	/**
	 * Creates a fresh instance of the role's pipe on each call, so concurrent clients get separate
	 * instances up to maxPipeInstances. Only the buffer for the pipe's own direction is non-zero.
	 * The handle is closed here unless it has been passed on to finalizeOrStorePending.
	 */
	private void acceptAndServe(PipeRole role) throws IOException {
		int maxPipeInstances = getMaxPipeInstances();
		Kernel32 k32 = Kernel32.INSTANCE;
		WinNT.HANDLE hPipe = k32.CreateNamedPipe(role.pipeName, role.accessMode, PIPE_TYPE_BYTE | PIPE_READMODE_BYTE | PIPE_WAIT, maxPipeInstances,
				role == PipeRole.PUB ? OUT_BUFFER_SIZE : 0,
				role == PipeRole.CMD ? IN_BUFFER_SIZE : 0,
				0, null);

		if (WinBase.INVALID_HANDLE_VALUE.equals(hPipe)) {
			throw new IOException("CreateNamedPipe failed for " + role.pipeName + ", error=" + k32.GetLastError());
		}

		boolean handedOff = false;
		try {
			// The null overlapped argument makes this call block until a client opens this
			// instance.
			boolean connected = k32.ConnectNamedPipe(hPipe, null);
			if (!connected) {
				int err = k32.GetLastError();
				// ERROR_PIPE_CONNECTED: the client connected before ConnectNamedPipe was called
				if (err != 535) {
					throw new IOException("ConnectNamedPipe failed for " + role.pipeName + ", error=" + err);
				}
			}

			// After stop(), the dummy client from wakeAcceptor arrives here. Returning leaves
			// handedOff false, so the finally block closes the handle.
			if (!running) {
				return;
			}

			// A failed lookup yields -1. Such connections still pair with each other under key -1,
			// but they are never kept for grace resume.
			int clientPid = resolveClientPid(hPipe);
			StringOut.println("RtdPipeServer: " + role + " pipe connected, pid=" + clientPid);
			if (role == PipeRole.PUB) {
				finalizeOrStorePending(clientPid, hPipe, null);
			} else {
				finalizeOrStorePending(clientPid, null, hPipe);
			}
			handedOff = true;
		} finally {
			if (!handedOff) {
				closePipeHandle(hPipe);
			}
		}
	}

	/**
	 * Both acceptor threads call this method. The synchronized block makes store-or-complete
	 * atomic, so exactly one caller sees both halves. Example: the pub half for pid 500 is stored
	 * first; when the cmd half for pid 500 arrives, the entry is complete and is removed, and the
	 * cmd acceptor thread builds the session.
	 */
	private void finalizeOrStorePending(int clientPid, WinNT.HANDLE hPub, WinNT.HANDLE hCmd) {
		WinNT.HANDLE readyPub = null;
		WinNT.HANDLE readyCmd = null;
		synchronized (pendingConnections) {
			PendingPipeConnection pending = pendingConnections.computeIfAbsent(clientPid,
					k -> new PendingPipeConnection());

			if (hPub != null) {
				pending.pubHandle = hPub;
			}
			if (hCmd != null) {
				pending.cmdHandle = hCmd;
			}

			if (pending.pubHandle != null && pending.cmdHandle != null) {
				readyPub = pending.pubHandle;
				readyCmd = pending.cmdHandle;
				pendingConnections.remove(clientPid);
			}
		}

		// establishSession runs outside the lock, so setting up one session does not stall pairing
		// on the other acceptor.
		if (readyPub != null) {
			establishSession(clientPid, readyPub, readyCmd);
		}
	}

	/**
	 * Runs on each tick and closes both halves of any pair older than PENDING_PAIR_TIMEOUT_MS. For
	 * example, an entry created at t=1000 is closed by the first tick after t=4000. The monitor
	 * keeps finalizeOrStorePending from completing a pair while it is being removed.
	 */
	private void sweepStalePendingConnections() {
		long nowMs = System.currentTimeMillis();
		synchronized (pendingConnections) {
			Iterator<Map.Entry<Integer, PendingPipeConnection>> it = pendingConnections.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<Integer, PendingPipeConnection> entry = it.next();
				if (nowMs - entry.getValue().createdAtMs > PENDING_PAIR_TIMEOUT_MS) {
					StringOut.println("RtdPipeServer: pipe pairing for pid=" + entry.getKey()
							+ " timed out \u00e2\u20ac\u201c closing orphaned handle(s).");
					closePipeHandle(entry.getValue().pubHandle);
					closePipeHandle(entry.getValue().cmdHandle);
					it.remove();
				}
			}
		}
	}

	/**
	 * Wraps the handles in buffered data streams, then either resumes the grace session for this
	 * pid or creates a new session. Order matters here: grace is cancelled first, SESSION_INFO is
	 * sent next, the writer starts before the session joins activeSessions, and the reader starts
	 * last. Until handedOff is set, any failure closes both handles here.
	 */
	private void establishSession(int clientPid, WinNT.HANDLE hPub, WinNT.HANDLE hCmd) {
		boolean handedOff = false;
		try {
			String sessionId = "S" + sessionCounter.incrementAndGet();
			DataInputStream dis = new DataInputStream(
					new BufferedInputStream(new HandleInputStream(hCmd), IN_BUFFER_SIZE));
			DataOutputStream dos = new DataOutputStream(
					new BufferedOutputStream(new HandleOutputStream(hPub), OUT_BUFFER_SIZE));
			PipeCodec pipeCodec = new PipeCodec(dis, dos);

			ClientSession session = acquireSession(sessionId, clientPid, pipeCodec, hPub, hCmd);
			cancelGracePeriod(session);
			// A resumed session already has topics, and this new connection has seen none of their
			// values. Forcing publishAll makes the next tick send them all.
			if (!session.topicById.isEmpty()) {
				session.publishAll.set(true);
			}

			StringOut.println("RtdPipeServer[" + sessionId + " pid=" + clientPid + "]: sending SESSION_INFO");
			try {
				// This write goes straight to the codec before the writer thread exists, so
				// SESSION_INFO is the first message on the pub pipe.
				pipeCodec.sendSessionInfo(sessionId);
			} catch (IOException e) {
				// The session has already left grace, so the normal disconnect path takes it over
				// and closes the handles.
				handedOff = true;
				handleSessionDisconnect(session, "SESSION_INFO write failed", true);
				throw e;
			}
			StringOut.println("RtdPipeServer[" + sessionId + " pid=" + clientPid + "]: SESSION_INFO sent");
			startWriterThread(session);
			activeSessions.add(session);
			StringOut.println("RtdPipeServer[" + sessionId + " pid=" + clientPid + "]: C# shim connected.");

			// When the read loop ends for any reason, the finally block starts a grace-period
			// disconnect. beginDisconnect turns this into a no-op if the writer or a timeout has
			// already done it.
			Thread readerThread = new Thread(() -> {
				try {
					readLoop(session);
				} catch (IOException e) {
					StringOut.println("RtdPipeServer[" + session.sessionId + " pid=" + session.clientPid
							+ "]: reader loop ended with error \u00e2\u20ac\u201c " + e.getMessage());
				} finally {
					handleSessionDisconnect(session, "C# shim disconnected", true);
				}
			}, "RtdPipeServer-" + sessionId);
			readerThread.setDaemon(true);
			readerThread.start();
			handedOff = true;
		} catch (IOException e) {
			StringOut.println("RtdPipeServer: failed to establish session for pid=" + clientPid + " \u00e2\u20ac\u201c "
					+ e.getMessage());
		} finally {
			if (!handedOff) {
				closePipeHandle(hPub);
				closePipeHandle(hCmd);
			}
		}
	}

	// =========================================================================
	// HandleInputStream / HandleOutputStream
	// =========================================================================

	private static class HandleInputStream extends InputStream {
		/**
		 * Blocking InputStream over a pipe handle. The BufferedInputStream wrapped around it in
		 * establishSession issues the large reads.
		 */
		private final WinNT.HANDLE hPipe;

		HandleInputStream(WinNT.HANDLE h) {
			hPipe = h;
		}

		@Override
		public int read() throws IOException {
			byte[] buf = new byte[1];
			int n = read(buf, 0, 1);
			return n == -1 ? -1 : (buf[0] & 0xFF);
		}

		/**
		 * ReadFile takes no offset, so each call reads into a new len-byte array and copies into
		 * buf at off. Broken or disconnected pipe errors are reported as end of stream rather than
		 * as an exception.
		 */
		@Override
		public int read(byte[] buf, int off, int len) throws IOException {
			IntByReference bytesRead = new IntByReference(0);
			// ReadFile doesn't take an offset parameter; use temp buffer
			byte[] tmp = new byte[len];
			boolean ok = Kernel32.INSTANCE.ReadFile(hPipe, tmp, len, bytesRead, null);
			if (!ok) {
				int err = Kernel32.INSTANCE.GetLastError();
				if (err == 109 || err == 233) {
					// ERROR_BROKEN_PIPE / ERROR_PIPE_NOT_CONNECTED
					return -1;
				}
				throw new IOException("ReadFile failed, error=" + err);
			}
			int n = bytesRead.getValue();
			System.arraycopy(tmp, 0, buf, off, n);
			return n;
		}
	}

	/**
	 * Blocking OutputStream over a pipe handle. Each write copies the requested slice into a fresh
	 * array because WriteFile has no offset argument.
	 */
	private static class HandleOutputStream extends OutputStream {
		private final WinNT.HANDLE hPipe;

		HandleOutputStream(WinNT.HANDLE h) {
			hPipe = h;
		}

		@Override
		public void write(int b) throws IOException {
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] buf, int off, int len) throws IOException {
			byte[] tmp = new byte[len];
			System.arraycopy(buf, off, tmp, 0, len);
			IntByReference bytesWritten = new IntByReference(0);
			boolean ok = Kernel32.INSTANCE.WriteFile(hPipe, tmp, len, bytesWritten, null);
			if (!ok) {
				throw new IOException("WriteFile failed, error=" + Kernel32.INSTANCE.GetLastError());
			}
		}
	}

	/**
	 * Returns -1 whenever the lookup fails. Because Throwable is caught, this includes failures to
	 * bind the function through JNA.
	 */
	private int resolveClientPid(WinNT.HANDLE hPipe) {
		try {
			IntByReference pidRef = new IntByReference();
			boolean ok = Kernel32Ex.INSTANCE.GetNamedPipeClientProcessId(hPipe, pidRef);
			if (!ok) {
				return -1;
			}
			return pidRef.getValue();
		} catch (Throwable e) {
			return -1;
		}
	}

	/**
	 * Separate JNA stdcall binding for GetNamedPipeClientProcessId. The library is loaded the
	 * first time INSTANCE is used.
	 */
	private interface Kernel32Ex extends StdCallLibrary {
		Kernel32Ex INSTANCE = Native.load("kernel32", Kernel32Ex.class);

		boolean GetNamedPipeClientProcessId(WinNT.HANDLE hPipe, IntByReference pidRef);
	}

	// =========================================================================
	// Read loop (runs on Reader-<sessionId> thread)
	// =========================================================================

	private void readLoop(ClientSession session) throws IOException {
		// Re-reads the codec after each message, so once detachConnection nulls it the loop stops.
		// A read IOException ends the loop quietly and leaves the disconnect to the reader
		// thread's finally block. Every message, whatever its type, refreshes the timeout clock.
		PipeCodec c = session.codec.get();
		while (running && c != null) {
			PipeMessage msg;
			try {
				msg = c.read();
			} catch (IOException e) {
				return;
			}
			session.lastMessageReceivedMs.set(System.currentTimeMillis());
			handleMessage(session, msg);
			c = session.codec.get();
		}
	}

	/**
	 * Removes any grace entry for the pid up front. The entry is reused only if it is still in
	 * GRACE with the same pid; otherwise a brand new session is built. A resumed session keeps its
	 * topics and dirty symbols but takes the new id, codec and handles.
	 */
	private ClientSession acquireSession(String sessionId, int clientPid, PipeCodec pipeCodec, WinNT.HANDLE hPub,
			WinNT.HANDLE hCmd) {
		ClientSession existing = clientPid > 0 ? graceSessionsByPid.remove(clientPid) : null;
		if (existing != null && existing.canResume(clientPid)) {
			existing.attachConnection(sessionId, clientPid, pipeCodec, hPub, hCmd);
			reconnectCount.incrementAndGet();
			return existing;
		}

		return new ClientSession(sessionId, clientPid, pipeCodec, hPub, hCmd);
	}

	/**
	 * beginDisconnect lets only the first caller tear down a connection, whether that is the
	 * reader, the writer, the tick or shutdown. The teardown clears queued output and closes both
	 * handles. It then parks the session for grace if startGrace is set and the server is running;
	 * otherwise it releases every topic at once.
	 */
	private void handleSessionDisconnect(ClientSession session, String reason, boolean startGrace) {
		if (!session.beginDisconnect()) {
			return;
		}

		activeSessions.remove(session);
		// Queued messages are thrown away. A resumed session relies on publishAll to refresh the
		// client instead of replaying them.
		session.clearOutboundQueue();
		WinNT.HANDLE[] handles = session.detachConnection();
		closePipeHandle(handles[0]);
		closePipeHandle(handles[1]);

		// A session whose pid is not positive still gets a grace timer but can never be resumed,
		// because acquireSession only looks up positive pids. Its topics stay until the timer
		// fires.
		if (startGrace && running) {
			if (session.clientPid > 0) {
				graceSessionsByPid.put(session.clientPid, session);
			}
			StringOut.println("RtdPipeServer[" + session.sessionId + " pid=" + session.clientPid + "]: " + reason
					+ ". Starting grace period (" + (GRACE_PERIOD_MS / 1000L) + "s). activeSessions="
					+ activeSessions.size() + ", graceSessions=" + graceSessionsByPid.size() + ".");
			startGracePeriod(session);
		} else {
			if (session.graceFuture != null && !session.graceFuture.isDone()) {
				session.graceFuture.cancel(false);
				session.graceFuture = null;
			}
			graceSessionsByPid.remove(session.clientPid, session);
			StringOut.println("RtdPipeServer[" + session.sessionId + " pid=" + session.clientPid + "]: " + reason
					+ ". activeSessions=" + activeSessions.size() + ", graceSessions=" + graceSessionsByPid.size()
					+ ", subscribeOps=" + subscribeOps.get() + ", unsubscribeOps=" + unsubscribeOps.get()
					+ ", writeFailures=" + writeFailures.get() + ", queueOverflows=" + queueOverflows.get() + ".");
			unsubscribeAll(session);
		}
	}

	/**
	 * Does nothing while a live writer exists. The compareAndSet lets only one of two racing
	 * callers start a thread.
	 */
	private void startWriterThread(ClientSession session) {
		Thread current = session.writerThread.get();
		if (current != null && current.isAlive()) {
			return;
		}

		Thread writerThread = new Thread(() -> writerLoop(session), "RtdPipeServer-Writer-" + session.sessionId);
		writerThread.setDaemon(true);
		if (session.writerThread.compareAndSet(current, writerThread)) {
			writerThread.start();
		}
	}

	/**
	 * Polls with a 500 ms timeout so it rechecks running and the disconnect flag at least twice a
	 * second. The first send IOException counts as a write failure and puts the session into
	 * grace. On exit, writerThread is cleared only if it still points at this thread.
	 */
	private void writerLoop(ClientSession session) {
		try {
			while (running && !session.isDisconnecting()) {
				OutboundEnvelope envelope = session.outboundQueue.poll(500L, TimeUnit.MILLISECONDS);
				if (envelope == null) {
					continue;
				}

				PipeCodec codec = session.codec.get();
				if (codec == null) {
					continue;
				}

				long sendStartMs = System.currentTimeMillis();
				envelope.action.send(codec);
				if (isLatencyTelemetryEnabled() && "PUBLISH_BATCH".equals(envelope.actionName)) {
					long sendEndMs = System.currentTimeMillis();
					// Queue delay runs from enqueue to the start of the send. Both durations are
					// clamped at zero in case the wall clock steps back.
					long queueDelayMs = Math.max(0L, sendStartMs - envelope.queuedAtMs);
					long sendDurationMs = Math.max(0L, sendEndMs - sendStartMs);
					latencyQueueDelayTotalMs.addAndGet(queueDelayMs);
					updateMax(latencyQueueDelayMaxMs, queueDelayMs);
					latencySendDurationTotalMs.addAndGet(sendDurationMs);
					updateMax(latencySendDurationMaxMs, sendDurationMs);
				}
			}
		} catch (InterruptedException ignored) {
			Thread.currentThread().interrupt();
		} catch (IOException e) {
			writeFailures.incrementAndGet();
			handleSessionDisconnect(session, "outbound write failed: " + e.getMessage(), true);
		} finally {
			session.writerThread.compareAndSet(Thread.currentThread(), null);
		}
	}

	/**
	 * Never blocks. Once the session is detached or disconnecting it returns false without
	 * queuing. A full queue disconnects the whole session into grace rather than dropping just
	 * this message.
	 */
	private boolean enqueueOutbound(ClientSession session, OutboundAction action, String actionName) {
		if (session.codec.get() == null || session.isDisconnecting()) {
			return false;
		}

		int payloadSize = 0;
		// Only batch actions carry an update count; every other envelope records 0.
		if (action instanceof BatchOutboundAction) {
			payloadSize = ((BatchOutboundAction) action).payloadSize;
		}

		OutboundEnvelope envelope = new OutboundEnvelope(actionName, System.currentTimeMillis(), payloadSize, action);
		boolean queued = session.outboundQueue.offer(envelope);
		if (!queued) {
			queueOverflows.incrementAndGet();
			handleSessionDisconnect(session, "outbound queue overflow while queuing " + actionName, true);
		} else if (isLatencyTelemetryEnabled() && "PUBLISH_BATCH".equals(actionName)) {
			latencyPublishBatchQueued.incrementAndGet();
			latencyPublishUpdatesQueued.addAndGet(payloadSize);
		}
		return queued;
	}

	/**
	 * Accepts null and the invalid-handle value, so callers can pass whatever they hold. Errors
	 * from disconnect are ignored, so the handle is still closed.
	 */
	private void closePipeHandle(WinNT.HANDLE hPipe) {
		if (hPipe == null || WinBase.INVALID_HANDLE_VALUE.equals(hPipe)) {
			return;
		}
		try {
			Kernel32.INSTANCE.DisconnectNamedPipe(hPipe);
		} catch (Throwable ignored) {
		}
		try {
			Kernel32.INSTANCE.CloseHandle(hPipe);
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Un-block ConnectNamedPipe by opening a temporary client handle.
	 * The acceptor then sees that the server is no longer running and closes the pipe.
	 */
	private void wakeAcceptor() {
		wakeAcceptorPipe(PipeRole.PUB.pipeName, GENERIC_READ);
		wakeAcceptorPipe(PipeRole.CMD.pipeName, GENERIC_WRITE);
	}

	/**
	 * If no instance is waiting, CreateFile fails and closePipeHandle ignores the invalid handle
	 * it returns.
	 */
	private void wakeAcceptorPipe(String pipeName, int desiredAccess) {
		WinNT.HANDLE clientHandle = Kernel32.INSTANCE.CreateFile(
				pipeName,
				desiredAccess,
				0, null, OPEN_EXISTING, 0, null);
		closePipeHandle(clientHandle);
	}

	/**
	 * Reads the property on every call. Blank, unparsable or below-1 values give the default, and
	 * larger values are clamped: 1000 becomes 255 while 8 stays 8.
	 */
	private int getMaxPipeInstances() {
		String raw = System.getProperty(MAX_PIPE_INSTANCES_PROPERTY);
		if (raw == null || raw.trim().isEmpty()) {
			return DEFAULT_MAX_PIPE_INSTANCES;
		}
		try {
			int parsed = Integer.parseInt(raw.trim());
			if (parsed < 1) {
				StringOut.println("RtdPipeServer: invalid " + MAX_PIPE_INSTANCES_PROPERTY + "=" + raw
						+ " \u00e2\u20ac\u201c using default " + DEFAULT_MAX_PIPE_INSTANCES);
				return DEFAULT_MAX_PIPE_INSTANCES;
			}
			return Math.min(parsed, DEFAULT_MAX_PIPE_INSTANCES);
		} catch (NumberFormatException e) {
			StringOut.println("RtdPipeServer: invalid " + MAX_PIPE_INSTANCES_PROPERTY + "=" + raw
					+ " \u00e2\u20ac\u201c using default " + DEFAULT_MAX_PIPE_INSTANCES);
			return DEFAULT_MAX_PIPE_INSTANCES;
		}
	}

	/**
	 * Trims and upper-cases the property before matching, so " summary " selects SUMMARY. Any
	 * other value logs a line and falls back to OFF.
	 */
	private static LatencyTelemetryMode resolveLatencyTelemetryMode() {
		String raw = System.getProperty(LATENCY_TELEMETRY_MODE_PROPERTY);
		if (raw == null || raw.trim().isEmpty()) {
			return LatencyTelemetryMode.OFF;
		}
		String normalized = raw.trim().toUpperCase();
		try {
			return LatencyTelemetryMode.valueOf(normalized);
		} catch (IllegalArgumentException e) {
			StringOut.println("RtdPipeServer: invalid " + LATENCY_TELEMETRY_MODE_PROPERTY + "=" + raw
					+ " \u00e2\u20ac\u201c using OFF");
			return LatencyTelemetryMode.OFF;
		}
	}

	private static boolean isLatencyTelemetryEnabled() {
		return LATENCY_TELEMETRY_MODE != LatencyTelemetryMode.OFF;
	}

	// =========================================================================
	// Message dispatch
	// =========================================================================

	private void handleMessage(ClientSession session, PipeMessage msg) {
		// A null message or a missing type gets an error with seq 0, since there is no usable seq
		// to echo.
		if (msg == null || msg.getType() == null) {
			sendError(session, 0, "PROTOCOL_ERROR", "null or missing type");
			return;
		}
		switch (msg.getType()) {
		case "SUBSCRIBE":
			handleSubscribe(session, msg);
			break;
		case "UNSUBSCRIBE":
			handleUnsubscribe(session, msg);
			break;
		case "UNSUBSCRIBE_ALL":
			handleUnsubscribeAll(session, msg);
			break;
		case "HEARTBEAT":
			handleHeartbeat(session, msg);
			break;
		default:
			sendError(session, msg.getSeq(), "PROTOCOL_ERROR", "Unknown message type: " + msg.getType());
			break;
		}
	}

	// =========================================================================
	// SUBSCRIBE
	// =========================================================================

	private void handleSubscribe(ClientSession session, PipeMessage msg) {
		// Checks run in order: payload fields, data type (QUOTE only, and the default when
		// absent), a non-blank symbol, a known field, an available portfolio, and a symbol that
		// resolves. Each failure sends its own error code and stops. On success the topic is
		// registered under the resolved string, and OK is queued only after addTopic returns.
		PipeMessage.Payload p = msg.getPayload();
		if (p == null || p.topicId == null || p.symbol == null || p.field == null) {
			sendError(session, msg.getSeq(), "PROTOCOL_ERROR", "SUBSCRIBE missing required payload fields");
			return;
		}
		String dataType = p.dataType != null ? p.dataType : "QUOTE";
		if (!"QUOTE".equals(dataType)) {
			sendError(session, msg.getSeq(), "INVALID_DATA_TYPE", "Unsupported dataType: " + dataType);
			return;
		}

		String requestedSymbol = p.symbol.trim();
		if (requestedSymbol.length() == 0) {
			StringOut.println("RtdPipeServer: SUBSCRIBE rejected \u00e2\u20ac\u201c blank symbol (topicId=" + p.topicId
					+ ", field=" + p.field + ")");
			sendError(session, msg.getSeq(), "SYMBOL_NOT_FOUND", "Blank symbol");
			return;
		}

		// FieldIDList.get() is case-sensitive - try exact match first, then capitalised
		FieldID fieldID = FieldIDList.get(p.field);
		if (fieldID == null && p.field.length() > 0) {
			// Example: "BID" or "bid" fails the exact lookup and is retried as "Bid". An empty
			// field skips the retry and is rejected.
			String normalised = Character.toUpperCase(p.field.charAt(0))
					+ p.field.substring(1).toLowerCase();
			fieldID = FieldIDList.get(normalised);
		}
		if (fieldID == null) {
			StringOut.println("RtdPipeServer: SUBSCRIBE rejected \u00e2\u20ac\u201c unknown field: " + p.field
					+ " (topicId=" + p.topicId + ", symbol=" + requestedSymbol + ")");
			sendError(session, msg.getSeq(), "FIELD_NOT_FOUND", "Unknown field: " + p.field);
			return;
		}

		StringOut.println("RtdPipeServer: SUBSCRIBE topicId=" + p.topicId
				+ "  symbol=" + requestedSymbol
				+ "  field=" + p.field
				+ "  fieldId=" + fieldID.getID());

		PortfolioData portfolio = safeGetPortfolio();
		if (portfolio == null) {
			StringOut.println("RtdPipeServer: SUBSCRIBE rejected \u00e2\u20ac\u201c portfolio not available (user not ready)");
			sendError(session, msg.getSeq(), "INTERNAL_ERROR", "Portfolio not available \u00e2\u20ac\u201c Rentazo not fully initialised");
			return;
		}

		try {
			// The resolved string, not the requested one, keys symbolMap. Requests that resolve to
			// the same string therefore share one subscription.
			String resolvedSymbol = portfolio.getSubscribeString(requestedSymbol);
			if (resolvedSymbol == null || resolvedSymbol.trim().length() == 0) {
				StringOut.println("RtdPipeServer: SUBSCRIBE rejected \u00e2\u20ac\u201c symbol did not resolve (topicId="
						+ p.topicId + ", symbol=" + requestedSymbol + ")");
				sendError(session, msg.getSeq(), "SYMBOL_NOT_FOUND", "Symbol not found: " + requestedSymbol);
				return;
			}
			StringOut.println("RtdPipeServer: resolved symbol: " + requestedSymbol + " -> " + resolvedSymbol);
			addTopic(session, p.topicId, resolvedSymbol, p.field, fieldID);
			sendOk(session, msg.getSeq());
		} catch (Exception e) {
			StringOut.printException(e);
			StringOut.println("RtdPipeServer: SUBSCRIBE failed for " + requestedSymbol + " \u00e2\u20ac\u201c " + e);
			sendError(session, msg.getSeq(), "INTERNAL_ERROR",
					e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName());
		}
	}

	// =========================================================================
	// UNSUBSCRIBE
	// =========================================================================

	private void handleUnsubscribe(ClientSession session, PipeMessage msg) {
		PipeMessage.Payload p = msg.getPayload();
		if (p == null || p.topicId == null) {
			sendError(session, msg.getSeq(), "PROTOCOL_ERROR", "UNSUBSCRIBE missing topicId");
			return;
		}
		// An id this session does not hold is reported as an error instead of being ignored.
		if (!session.topicById.containsKey(p.topicId)) {
			sendError(session, msg.getSeq(), "TOPIC_NOT_SUBSCRIBED", "topicId not active: " + p.topicId);
			return;
		}
		removeTopic(session, p.topicId);
		sendOk(session, msg.getSeq());
	}

	// =========================================================================
	// UNSUBSCRIBE_ALL
	// =========================================================================

	private void handleUnsubscribeAll(ClientSession session, PipeMessage msg) {
		// unsubscribeAll also sets publishAll, so topics added afterwards are sent in full on the
		// next tick.
		unsubscribeAll(session);
		sendOk(session, msg.getSeq());
	}

	private void handleHeartbeat(ClientSession session, PipeMessage msg) {
		// The ack goes through the outbound queue, so it follows any batches already queued for
		// this session.
		enqueueOutbound(session, codec -> codec.sendHeartbeatAck(msg.getSeq()), "HEARTBEAT_ACK");
	}

	// =========================================================================
	// Subscription helpers
	// =========================================================================

	private void addTopic(ClientSession session, int topicId, String symbol, String fieldName, FieldID fieldID) {
		// Reusing a topicId first detaches the old entry, so a topic can move to another symbol or
		// field under the same id.
		RtdTopicEntry existing = session.topicById.remove(topicId);
		if (existing != null) {
			detachTopicFromSymbol(existing);
		}

		// ConcurrentHashMap runs compute atomically per key, so the listener is registered once
		// per resolved symbol and the topic joins the subscription before a concurrent removal
		// can drop it. If subscribeSymbol throws, no entry is stored and handleSubscribe reports
		// INTERNAL_ERROR.
		RtdTopicEntry[] added = new RtdTopicEntry[1];
		SymbolSubscription symSub = symbolMap.compute(symbol, (s, sub) -> {
			SymbolSubscription target = sub != null ? sub : new SymbolSubscription(subscribeSymbol(s));
			added[0] = new RtdTopicEntry(session, topicId, symbol, fieldName, fieldID, target.getSymbolData());
			target.addTopic(added[0]);
			return target;
		});

		// added[0] is always set at this point, because compute either throws or runs the lambda,
		// which assigns it.
		RtdTopicEntry entry = added[0];
		// The entry is indexed in the session only after it has joined the shared subscription.
		session.topicById.put(topicId, entry);
		subscribeOps.incrementAndGet();

		// Subscribe the FID on the data layer so Rentazo fires notifications
		symSub.getSymbolData().subscribeFID(fieldID);

		// Mark dirty so we publish an initial value.
		session.dirtySymbols.add(symbol);

		StringOut.println("RtdPipeServer: addTopic  topicId=" + topicId
				+ "  symbol=" + symbol
				+ "  field=" + fieldName);
	}

	/**
	 * Dropping the cached last value means a later topic with the same id is published even if its
	 * value matches the old one.
	 */
	private void removeTopic(ClientSession session, int topicId) {
		RtdTopicEntry entry = session.topicById.remove(topicId);
		if (entry == null) {
			return;
		}
		unsubscribeOps.incrementAndGet();
		session.clearTopicCache(topicId);

		detachTopicFromSymbol(entry);

		StringOut.println("RtdPipeServer: removeTopic  topicId=" + topicId
				+ "  symbol=" + entry.getSymbol());
	}

	private void detachTopicFromSymbol(RtdTopicEntry entry) {
		// This runs atomically per key against the compute in addTopic, so a subscription is
		// dropped, with its listener, only while it has no topics.
		symbolMap.computeIfPresent(entry.getSymbol(), (s, symSub) -> {
			symSub.removeTopic(entry);
			if (!symSub.isEmpty()) {
				return symSub;
			}
			// The listener is removed while the map entry is being dropped, inside the per-key
			// atomic section.
			unsubscribeSymbol(symSub.getSymbolData());
			return null;
		});
	}

	private void unsubscribeAll(ClientSession session) {
		// Iterates a copy of the ids because removeTopic removes from topicById. Clearing the
		// dirty set and the value cache afterwards leaves nothing stale for the next tick.
		StringOut.println("RtdPipeServer[" + session.sessionId + " pid=" + session.clientPid + "]: unsubscribeAll \u00e2\u20ac\u201c "
				+ session.topicById.size() + " topics");
		for (Integer topicId : new ArrayList<>(session.topicById.keySet())) {
			removeTopic(session, topicId);
		}
		session.dirtySymbols.clear();
		session.lastPublishedByTopic.clear();
		session.publishAll.set(true);
	}

	/**
	 * Merges active and grace sessions into one set, so a session present in both is handled once.
	 * Both maps are emptied first, unpaired handles are closed, and then every session is
	 * released.
	 */
	private void shutdownAll() {
		Set<ClientSession> sessions = ConcurrentHashMap.newKeySet();
		sessions.addAll(activeSessions);
		sessions.addAll(graceSessionsByPid.values());
		activeSessions.clear();
		graceSessionsByPid.clear();

		synchronized (pendingConnections) {
			for (PendingPipeConnection pending : pendingConnections.values()) {
				closePipeHandle(pending.pubHandle);
				closePipeHandle(pending.cmdHandle);
			}
			pendingConnections.clear();
		}

		if (sessions.isEmpty()) {
			return;
		}

		for (ClientSession session : sessions) {
			if (session.isDisconnecting()) {
				// Sessions in grace have already been torn down, so only their topics remain.
				unsubscribeAll(session);
				continue;
			}
			// startGrace is false here, so the session's topics are released immediately rather
			// than after a timer.
			handleSessionDisconnect(session, "server shutdown cleanup", false);
		}
	}

	// =========================================================================
	// Rentazo data layer
	// =========================================================================

	private SymbolData subscribeSymbol(String symbol) {
		// Called inside symbolMap.compute, so the listener is registered at most once per resolved
		// symbol. An exception here propagates up to handleSubscribe.
		return UserData.getMasterUser().getPortfolio().addSymbolChangedListener(
				new SymbologyInfo(symbol), symbolListener);
	}

	/**
	 * When no portfolio can be obtained, the listener removal is skipped without an error.
	 */
	private void unsubscribeSymbol(SymbolData symbolData) {
		PortfolioData portfolio = safeGetPortfolio();
		if (portfolio != null) {
			portfolio.removeSymbolChangedListener(symbolData, symbolListener);
		}
	}

	/**
	 * Turns any exception from the user or portfolio lookup into null. handleSubscribe reports
	 * null as INTERNAL_ERROR.
	 */
	private PortfolioData safeGetPortfolio() {
		try {
			return UserData.getMasterUser().getPortfolio();
		} catch (Exception e) {
			StringOut.println("RtdPipeServer: could not get portfolio \u00e2\u20ac\u201c " + e.getMessage());
			return null;
		}
	}

	// =========================================================================
	// Update scheduler
	// =========================================================================

	private void startUpdateScheduler() {
		// Long.getLong falls back to 500 when the property is absent or unparsable. intervalSource
		// only checks for a non-blank string, so a malformed value is logged as vmoption but the
		// scheduler runs at the default.
		String intervalOverride = System.getProperty("rtdUpdateTime");
		long intervalMs = Long.getLong("rtdUpdateTime", DEFAULT_UPDATE_INTERVAL_MS);
		String intervalSource = (intervalOverride == null || intervalOverride.trim().isEmpty())
				? "default"
				: "vmoption";
		String maxInstancesOverride = System.getProperty(MAX_PIPE_INSTANCES_PROPERTY);
		String maxInstancesSource = (maxInstancesOverride == null || maxInstancesOverride.trim().isEmpty())
				? "default"
				: "vmoption";
		int maxPipeInstances = getMaxPipeInstances();
		// One daemon thread runs every tick and every grace expiry, so these tasks never overlap
		// each other.
		scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "RtdPipeServer-UpdateScheduler");
			t.setDaemon(true);
			return t;
		});
		// With fixed delay, each tick starts intervalMs after the previous tick has finished, so
		// slow ticks stretch the cycle instead of piling up.
		updateFuture = scheduler.scheduleWithFixedDelay(this::onUpdateTick,
				intervalMs, intervalMs, TimeUnit.MILLISECONDS);
		StringOut.println("RtdPipeServer: update scheduler started, interval=" + intervalMs + "ms"
				+ ", source=" + intervalSource
				+ ", rawProperty=" + intervalOverride
				+ ", maxPipeInstances=" + maxPipeInstances
				+ ", maxPipeInstancesSource=" + maxInstancesSource
				+ ", maxPipeInstancesRaw=" + maxInstancesOverride
				+ ", latencyTelemetryMode=" + LATENCY_TELEMETRY_MODE
				+ ", latencyTelemetryEnabled=" + isLatencyTelemetryEnabled());
	}

	private void stopUpdateScheduler() {
		// Runs from both stop() and the end of run(). The null checks cover a stop() that comes
		// before run() has created the scheduler.
		if (updateFuture != null) updateFuture.cancel(false);
		if (scheduler != null) scheduler.shutdownNow();
	}

	private enum LatencyTelemetryMode {
		OFF,
		SUMMARY,
		DETAIL
	}

	/**
	 * For each active session, iterated over a copy: a silent session goes into grace, a session
	 * that is detached or has no topics is skipped, and otherwise the changed topics are
	 * collected, valued and queued. An exception for one session sets its publishAll so the next
	 * tick resends everything, and the remaining sessions are still processed.
	 */
	private void onUpdateTick() {
		emitLatencySummaryIfDue();
		sweepStalePendingConnections();
		for (ClientSession session : new ArrayList<>(activeSessions)) {
			if (hasTimedOut(session)) {
				handleSessionDisconnect(session, "client timeout after " + CLIENT_TIMEOUT_MS + "ms", true);
				continue;
			}
			PipeCodec c = session.codec.get();
			if (c == null || session.topicById.isEmpty()) {
				continue;
			}
			try {
				FeatureUsageMask.getInstance().set(1L);
				List<RtdTopicEntry> toUpdate = collectTopicsToUpdate(session);
				if (toUpdate.isEmpty()) {
					continue;
				}
				Map<Integer, Object> updates = buildUpdates(toUpdate);
				if (updates.isEmpty()) {
					continue;
				}
				sendBatch(session, c, updates);
			} catch (Exception e) {
				StringOut.println("RtdPipeServer[" + session.sessionId + " pid=" + session.clientPid
						+ "]: update tick error \u00e2\u20ac\u201c " + e.getMessage());
				session.publishAll.set(true);
			}
		}
	}

	/**
	 * Example: if the last message came at t=10000, the first tick after t=25000 disconnects the
	 * session.
	 */
	private boolean hasTimedOut(ClientSession session) {
		return (System.currentTimeMillis() - session.lastMessageReceivedMs.get()) > CLIENT_TIMEOUT_MS;
	}

	private List<RtdTopicEntry> collectTopicsToUpdate(ClientSession session) {
		List<RtdTopicEntry> result = new ArrayList<>();
		// A pending full publish wins and empties the dirty set and the published-value cache,
		// since every topic is sent anyway.
		if (session.publishAll.getAndSet(false)) {
			session.dirtySymbols.clear();
			session.lastPublishedByTopic.clear();
			result.addAll(session.topicById.values());
			return result;
		}
		// Each dirty symbol is removed before its topics are read, so a change flagged during this
		// loop is either picked up now or left for the next tick. Topics of other sessions on the
		// same symbol are skipped; they come through those sessions' own dirty sets.
		Iterator<String> it = session.dirtySymbols.iterator();
		while (it.hasNext()) {
			String symbol = it.next();
			it.remove();
			SymbolSubscription sub = symbolMap.get(symbol);
			if (sub == null) continue;
			for (RtdTopicEntry entry : sub.getTopics()) {
				if (entry.getSession() == session) {
					result.add(entry);
				}
			}
		}
		return result;
	}

	/**
	 * Skips null values, which mean a lookup failure. Non-critical values pass only if they differ
	 * from the last value sent for the topic. Critical values always pass and refresh the cache,
	 * and the result lists them first. Example: bid 10.5 twice in a row is sent both times, while
	 * a non-critical field at 300 twice is sent only the first time.
	 */
	private Map<Integer, Object> buildUpdates(List<RtdTopicEntry> topics) {
		Map<Integer, Object> critical = new LinkedHashMap<>();
		Map<Integer, Object> nonCritical = new LinkedHashMap<>();
		for (RtdTopicEntry entry : topics) {
			Object value = getFieldValue(entry);
			if (value == null) {
				continue;
			}
			if (!isCriticalField(entry.getFieldName())) {
				if (!entry.getSession().shouldPublishNonCritical(entry.getTopicId(), value)) {
					continue;
				}
				nonCritical.put(entry.getTopicId(), value);
				continue;
			}
			critical.put(entry.getTopicId(), value);
			entry.getSession().rememberPublishedValue(entry.getTopicId(), value);
		}

		Map<Integer, Object> result = new LinkedHashMap<>(critical.size() + nonCritical.size());
		result.putAll(critical);
		result.putAll(nonCritical);
		return result;
	}
	/**
	 * The match ignores case.
	 */
	private static boolean isCriticalField(String fieldName) {
		if (fieldName == null) {
			return false;
		}
		String normalized = fieldName.toLowerCase();
		if (CRITICAL_FIELD_NAMES.contains(normalized)) {
			return true;
		}
		// Compound last/bid/ask fields ending in "+tradetime" are critical as well.
		int plusPos = normalized.indexOf('+');
		if (plusPos > 0) {
			String base = normalized.substring(0, plusPos);
			return ("last".equals(base) || "bid".equals(base) || "ask".equals(base))
					&& normalized.endsWith("+tradetime");
		}
		return false;
	}

	/**
	 * Looks the topic up again by id, so a topic removed since buildUpdates counts as non-critical
	 * here.
	 */
	private static boolean isCriticalTopic(ClientSession session, Integer topicId) {
		RtdTopicEntry entry = session.topicById.get(topicId);
		return entry != null && isCriticalField(entry.getFieldName());
	}

	/**
	 * Up to 50 updates go out as one batch in map order. Larger sets are cut into chunks of 50,
	 * critical entries first, and the last critical chunk is topped up with non-critical ones.
	 * Example: 70 critical and 40 non-critical updates give batches of 50, then 50 (20 critical
	 * plus 30 non-critical), then 10.
	 */
	private void sendBatch(ClientSession session, PipeCodec c, Map<Integer, Object> updates)
			throws IOException {
		if (updates.isEmpty()) {
			return;
		}

		if (updates.size() <= MAX_UPDATES_PER_BATCH) {
			List<PipeMessage.Payload.TopicUpdate> batch = new ArrayList<>(updates.size());
			for (Map.Entry<Integer, Object> e : updates.entrySet()) {
				batch.add(makeTopicUpdate(e.getKey(), e.getValue()));
			}
			enqueueBatch(session, batch);
			return;
		}

		List<Map.Entry<Integer, Object>> criticalEntries = new ArrayList<>();
		List<Map.Entry<Integer, Object>> nonCriticalEntries = new ArrayList<>();
		for (Map.Entry<Integer, Object> e : updates.entrySet()) {
			if (isCriticalTopic(session, e.getKey())) {
				criticalEntries.add(e);
			} else {
				nonCriticalEntries.add(e);
			}
		}

		List<PipeMessage.Payload.TopicUpdate> batch = new ArrayList<>(MAX_UPDATES_PER_BATCH);
		for (Map.Entry<Integer, Object> e : criticalEntries) {
			batch.add(makeTopicUpdate(e.getKey(), e.getValue()));
			if (batch.size() >= MAX_UPDATES_PER_BATCH) {
				enqueueBatch(session, batch);
				batch = new ArrayList<>(MAX_UPDATES_PER_BATCH);
			}
		}

		for (Map.Entry<Integer, Object> e : nonCriticalEntries) {
			batch.add(makeTopicUpdate(e.getKey(), e.getValue()));
			if (batch.size() >= MAX_UPDATES_PER_BATCH) {
				enqueueBatch(session, batch);
				batch = new ArrayList<>(MAX_UPDATES_PER_BATCH);
			}
		}

		if (!batch.isEmpty()) {
			enqueueBatch(session, batch);
		}
	}

	private void enqueueBatch(ClientSession session, List<PipeMessage.Payload.TopicUpdate> batch) {
		// The copy gives the queued action its own list, independent of whatever the caller does
		// with batch afterwards.
		List<PipeMessage.Payload.TopicUpdate> payload = new ArrayList<>(batch);
		enqueueOutbound(session,
				new BatchOutboundAction(payload.size(), codec -> codec.sendPublishBatch(payload)),
				"PUBLISH_BATCH");
	}

	/**
	 * The compareAndSet on the last-emit time lets only one caller emit per period. The counters
	 * are reset even when nothing was queued. Averages are per queued batch: for example, 4
	 * batches with 200 ms of total queue delay log queueDelayAvgMs=50.
	 */
	private void emitLatencySummaryIfDue() {
		if (!isLatencyTelemetryEnabled()) {
			return;
		}

		long nowMs = System.currentTimeMillis();
		long lastMs = latencySummaryLastEmitMs.get();
		if ((nowMs - lastMs) < LATENCY_SUMMARY_PERIOD_MS) {
			return;
		}
		if (!latencySummaryLastEmitMs.compareAndSet(lastMs, nowMs)) {
			return;
		}

		long batches = latencyPublishBatchQueued.getAndSet(0L);
		long updates = latencyPublishUpdatesQueued.getAndSet(0L);
		long queueDelayTotalMs = latencyQueueDelayTotalMs.getAndSet(0L);
		long queueDelayMaxMs = latencyQueueDelayMaxMs.getAndSet(0L);
		long sendDurationTotalMs = latencySendDurationTotalMs.getAndSet(0L);
		long sendDurationMaxMs = latencySendDurationMaxMs.getAndSet(0L);

		if (batches == 0L) {
			return;
		}

		long queueDelayAvgMs = queueDelayTotalMs / batches;
		long sendDurationAvgMs = sendDurationTotalMs / batches;
		StringOut.println("RtdPipeServer: latency summary"
				+ " mode=" + LATENCY_TELEMETRY_MODE
				+ " periodMs=" + LATENCY_SUMMARY_PERIOD_MS
				+ " batches=" + batches
				+ " updates=" + updates
				+ " queueDelayAvgMs=" + queueDelayAvgMs
				+ " queueDelayMaxMs=" + queueDelayMaxMs
				+ " sendDurationAvgMs=" + sendDurationAvgMs
				+ " sendDurationMaxMs=" + sendDurationMaxMs
				+ " writeFailures=" + writeFailures.get()
				+ " queueOverflows=" + queueOverflows.get());
	}

	/**
	 * Lock-free maximum: retries the compareAndSet until the stored value is at least candidate.
	 */
	private static void updateMax(AtomicLong holder, long candidate) {
		while (true) {
			long current = holder.get();
			if (candidate <= current) {
				return;
			}
			if (holder.compareAndSet(current, candidate)) {
				return;
			}
		}
	}

	private PipeMessage.Payload.TopicUpdate makeTopicUpdate(int topicId, Object value) {
		PipeMessage.Payload.TopicUpdate u = new PipeMessage.Payload.TopicUpdate();
		u.topicId = topicId;
		u.value = value;
		// valueType is derived from the value's Java type, so the client can decode it.
		u.valueType = resolveValueType(value);
		return u;
	}

	/**
	 * Returns null only when data or field is missing or an exception occurs. Otherwise it returns
	 * a display value: fixed text for symbol errors or flagged symbols, "waiting..." before the
	 * attribute exists, a double for number attributes, the text form for time attributes, and
	 * otherwise the raw value or an empty string.
	 */
	private Object getFieldValue(RtdTopicEntry entry) {
		try {
			SymbolData sd = entry.getSymbolData();
			if (sd == null || entry.getFieldID() == null) return null;

			if (sd.getErrorCode() != 0) {
				StringOut.println("RtdPipeServer: symbol error " + sd.getErrorCode()
						+ " for " + entry.getSymbol());
				return "Symbol Not Found";
			}
			if (SymbolDataUtil.isBloombergSymbol(sd)) {
				StringOut.println("RtdPipeServer: " + entry.getSymbol()
						+ " is subscribed via BBG DAPI and may not be exported.");
				// The topic is removed from its session here, so this text is the last value the
				// client gets for it.
				removeTopic(entry.getSession(), entry.getTopicId());
				return "Not Allowed";
			}

			SymbolAttributeData attr = sd.getAttribute(entry.getFieldID().getID());
			if (attr == null) return "waiting...";

			if (attr.isNumberAttribute()) {
				double d = ((NumberAD) attr).getDoubleValue();
				// A NaN number is sent as 0.0.
				return Double.isNaN(d) ? 0.0 : d;
			} else if (attr instanceof TimeAD) {
				return attr.toString();
			}
			Object val = attr.getValue();
			return val != null ? val : "";
		} catch (Exception e) {
			StringOut.printException(e);
			return null;
		}
	}

	private static String resolveValueType(Object value) {
		// Anything not matched below, including the fixed status texts, is tagged STRING.
		if (value instanceof Double) return "DOUBLE";
		if (value instanceof Long) return "LONG";
		if (value instanceof Integer) return "INT";
		if (value instanceof Boolean) return "BOOL";
		return "STRING";
	}

	// =========================================================================
	// Grace period management
	// =========================================================================

	private void startGracePeriod(ClientSession session) {
		// Without a running scheduler no timer is set. Each call bumps the grace generation, and
		// the task acts only if nothing has bumped it since and no connection is attached. On
		// expiry it releases all topics, removes the pid mapping only if it still points at this
		// session, and marks the session closed so it cannot resume.
		if (scheduler == null || scheduler.isShutdown()) return;

		final int graceGeneration = session.markDisconnected();
		session.graceFuture = scheduler.schedule(() -> {
			if (!session.shouldExpireGrace(graceGeneration)) {
				return;
			}
			StringOut.println("RtdPipeServer[" + session.sessionId + " pid=" + session.clientPid
					+ "]: grace period expired \u00e2\u20ac\u201c unsubscribing session topics.");
			unsubscribeAll(session);
			graceSessionsByPid.remove(session.clientPid, session);
			session.markClosed();
		}, GRACE_PERIOD_MS, TimeUnit.MILLISECONDS);
	}

	/**
	 * Also called for brand new sessions, where it only bumps the generation. For a resumed
	 * session that bump already defeats an expiry task about to run; cancelling just avoids the
	 * wakeup.
	 */
	private void cancelGracePeriod(ClientSession session) {
		graceSessionsByPid.remove(session.clientPid, session);
		session.markConnected();
		if (session.graceFuture != null && !session.graceFuture.isDone()) {
			session.graceFuture.cancel(false);
			session.graceFuture = null;
			StringOut.println("RtdPipeServer[" + session.sessionId + " pid=" + session.clientPid
					+ "]: grace period cancelled \u00e2\u20ac\u201c client reconnected.");
		}
	}

	// =========================================================================
	// Send helpers
	// =========================================================================

	private void sendOk(ClientSession session, int inboundSeq) {
		// Replies echo the inbound seq so the client can match each one to its command.
		enqueueOutbound(session, codec -> codec.sendOk(inboundSeq), "OK");
	}

	private void sendError(ClientSession session, int inboundSeq, String code, String message) {
		enqueueOutbound(session, codec -> codec.sendError(inboundSeq, code, message), "ERROR");
	}

	// =========================================================================
	// Inner: Rentazo symbol-change callback
	// =========================================================================

	private class RtdSymbolListener implements NSymbolChangedListener {
		// all change-type bits set
		@Override
		public int getChangeTypeMask() { return -1; }

		@Override
		public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
			// Runs on the data layer's thread and only flags the symbol dirty for each session
			// with a topic on it; values are read on the next tick. Notifications whose subscribed
			// string is not a symbolMap key have no effect.
			String symbol = symbologyInfo.getSubscribedString();
			SymbolSubscription subscription = symbolMap.get(symbol);
			if (subscription == null) {
				return;
			}
			for (RtdTopicEntry entry : subscription.getTopics()) {
				entry.getSession().dirtySymbols.add(symbol);
			}
		}
	}

	// =========================================================================
	// Inner data-holder classes
	// =========================================================================

	private static class ClientSession {

		/**
		 * These change when a grace session is resumed, hence volatile.
		 */
		private volatile String sessionId;
		private volatile int clientPid;
		private final BlockingQueue<OutboundEnvelope> outboundQueue =
				new LinkedBlockingQueue<>(MAX_OUTBOUND_QUEUE_SIZE);
		private final Map<Integer, RtdTopicEntry> topicById = new ConcurrentHashMap<>();
		/**
		 * Holds the last value sent per topic id, as consulted by buildUpdates. A full publish
		 * empties it so everything is sent again.
		 */
		private final Map<Integer, Object> lastPublishedByTopic = new ConcurrentHashMap<>();
		private final Set<String> dirtySymbols = ConcurrentHashMap.newKeySet();
		/**
		 * Starts true so the first tick that finds topics sends every one of them.
		 */
		private final AtomicBoolean publishAll = new AtomicBoolean(true);
		private final AtomicReference<PipeCodec> codec = new AtomicReference<>();
		private final AtomicReference<WinNT.HANDLE> pubPipeHandle = new AtomicReference<>();
		private final AtomicReference<WinNT.HANDLE> cmdPipeHandle = new AtomicReference<>();
		private final AtomicReference<Thread> writerThread = new AtomicReference<>();
		/**
		 * attachConnection resets this, so each new connection gets the full timeout before its
		 * first message.
		 */
		private final AtomicLong lastMessageReceivedMs = new AtomicLong(0L);
		/**
		 * Bumped by both grace start and reconnect. A grace task whose number no longer matches
		 * does nothing.
		 */
		private final AtomicInteger graceGeneration = new AtomicInteger(0);
		/**
		 * Lets only one caller tear down a connection. attachConnection clears it, and markClosed
		 * sets it for good.
		 */
		private final AtomicBoolean disconnectStarted = new AtomicBoolean(false);
		/**
		 * Starts CLOSED, but the constructor's attachConnection sets it to CONNECTED straight
		 * away.
		 */
		private final AtomicReference<SessionState> state = new AtomicReference<>(SessionState.CLOSED);
		private volatile ScheduledFuture<?> graceFuture;

		ClientSession(String sessionId, int clientPid, PipeCodec pipeCodec, WinNT.HANDLE hPub, WinNT.HANDLE hCmd) {
			attachConnection(sessionId, clientPid, pipeCodec, hPub, hCmd);
		}

		/**
		 * Serves both new sessions and resumes. It swaps in the id, pid, codec and handles,
		 * restarts the timeout clock, re-arms disconnect handling and discards anything queued for
		 * the previous connection.
		 */
		void attachConnection(String sessionId, int clientPid, PipeCodec pipeCodec,
				WinNT.HANDLE hPub, WinNT.HANDLE hCmd) {
			this.sessionId = sessionId;
			this.clientPid = clientPid;
			this.codec.set(pipeCodec);
			this.pubPipeHandle.set(hPub);
			this.cmdPipeHandle.set(hCmd);
			this.lastMessageReceivedMs.set(System.currentTimeMillis());
			this.disconnectStarted.set(false);
			this.state.set(SessionState.CONNECTED);
			clearOutboundQueue();
		}

		boolean canResume(int clientPid) {
			return this.clientPid == clientPid && state.get() == SessionState.GRACE;
		}

		void markConnected() {
			graceGeneration.incrementAndGet();
		}

		int markDisconnected() {
			state.set(SessionState.GRACE);
			return graceGeneration.incrementAndGet();
		}

		/**
		 * Both checks matter: the generation rules out a grace period superseded by a reconnect or
		 * a later grace, and the null codec confirms no connection is attached.
		 */
		boolean shouldExpireGrace(int generation) {
			return graceGeneration.get() == generation && codec.get() == null;
		}

		boolean beginDisconnect() {
			return disconnectStarted.compareAndSet(false, true);
		}

		boolean isDisconnecting() {
			return disconnectStarted.get();
		}

		void markClosed() {
			disconnectStarted.set(true);
			state.set(SessionState.CLOSED);
		}

		void clearOutboundQueue() {
			outboundQueue.clear();
		}

		/**
		 * Stores the new value unconditionally and reports whether it differs by equals. A first
		 * value, compared with null, always passes.
		 */
		boolean shouldPublishNonCritical(int topicId, Object value) {
			Object previous = lastPublishedByTopic.put(topicId, value);
			return !Objects.equals(previous, value);
		}

		void rememberPublishedValue(int topicId, Object value) {
			lastPublishedByTopic.put(topicId, value);
		}

		void clearTopicCache(int topicId) {
			lastPublishedByTopic.remove(topicId);
		}

		/**
		 * Nulling the codec stops readLoop, writer sends and tick work for this session. getAndSet
		 * hands each handle to exactly one caller to close.
		 */
		WinNT.HANDLE[] detachConnection() {
			codec.set(null);
			return new WinNT.HANDLE[] {
					pubPipeHandle.getAndSet(null),
					cmdPipeHandle.getAndSet(null)
			};
		}
	}

	/**
	 * CONNECTED after attach, GRACE while waiting for a reconnect, and CLOSED before the first
	 * attach and after grace expiry. Only GRACE allows a resume.
	 */
	private enum SessionState {
		CONNECTED,
		GRACE,
		CLOSED
	}

	/**
	 * Wraps a send so that enqueueOutbound can read the update count for telemetry.
	 */
	private static class BatchOutboundAction implements OutboundAction {
		private final int payloadSize;
		private final OutboundAction delegate;

		BatchOutboundAction(int payloadSize, OutboundAction delegate) {
			this.payloadSize = payloadSize;
			this.delegate = delegate;
		}

		@Override
		public void send(PipeCodec codec) throws IOException {
			delegate.send(codec);
		}
	}

	/**
	 * The unit stored in outboundQueue: the action plus its name and enqueue time, which feed the
	 * latency figures.
	 */
	private static class OutboundEnvelope {
		private final String actionName;
		private final long queuedAtMs;
		private final int payloadSize;
		private final OutboundAction action;

		OutboundEnvelope(String actionName, long queuedAtMs, int payloadSize, OutboundAction action) {
			this.actionName = actionName;
			this.queuedAtMs = queuedAtMs;
			this.payloadSize = payloadSize;
			this.action = action;
		}
	}

	@FunctionalInterface
	private interface OutboundAction {
		void send(PipeCodec codec) throws IOException;
	}

	/**
	 * Represents one client topic. There is no equals override, so entries from two sessions with
	 * the same topic id stay distinct within a SymbolSubscription.
	 */
	private static class RtdTopicEntry {
		private final ClientSession session;
		private final int topicId;
		private final String symbol;
		private final String fieldName;
		private final FieldID fieldID;
		/**
		 * Taken from the shared subscription when the topic is added, so every entry on a symbol
		 * reads the same SymbolData.
		 */
		private final SymbolData symbolData;

		RtdTopicEntry(ClientSession session, int topicId, String symbol, String fieldName,
				FieldID fieldID, SymbolData symbolData) {
			this.session = session;
			this.topicId = topicId;
			this.symbol = symbol;
			this.fieldName = fieldName;
			this.fieldID = fieldID;
			this.symbolData = symbolData;
		}

		ClientSession getSession() { return session; }
		int getTopicId() { return topicId; }
		String getSymbol() { return symbol; }
		String getFieldName() { return fieldName; }
		FieldID getFieldID() { return fieldID; }
		SymbolData getSymbolData() { return symbolData; }
	}

	/**
	 * One data-layer subscription per resolved symbol, shared by all topics of all sessions.
	 * getTopics returns a snapshot, so callers can iterate while topics change.
	 */
	private static class SymbolSubscription {
		private final SymbolData symbolData;
		private final Set<RtdTopicEntry> topics = ConcurrentHashMap.newKeySet();

		SymbolSubscription(SymbolData symbolData) { this.symbolData = symbolData; }

		SymbolData getSymbolData() { return symbolData; }
		Collection<RtdTopicEntry> getTopics() { return new ArrayList<>(topics); }
		boolean isEmpty() { return topics.isEmpty(); }
		void addTopic(RtdTopicEntry e) { topics.add(e); }
		void removeTopic(RtdTopicEntry e) { topics.remove(e); }
	}
}
