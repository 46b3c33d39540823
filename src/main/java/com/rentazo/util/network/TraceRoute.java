package com.rentazo.util.network;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.helpers.OEEnvironment;
import com.rentazo.fa.util.OSUtil;
import com.rentazo.util.StringOut;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * trace route implemented in java using ICMP sockets from Windows native DLLs via JNA
 *<p>
 * also reports ping latency and trace route on macOS using the system commands
 */
public class TraceRoute
{
	/**
	 * size of the ICMP echo data
	 */
	public static final int PACKET_SIZE = 64;

	/**
	 * single ICMP tests timeout in 5 seconds
	 */
	public final static int ICMP_TIMEOUT_MS = 5*1000;

	/**
	 * max number of hops
	 */
	private final static int	MAX_TTL			= 30;

	/**
	 * the header for the table
	 */
	private String				HEADER			= String.format("%-3s %-5s %6s %5s %5s %5s %-25s", "Hop", "Loss%", "Avg",
																		"Now", "Min", "Max", "Address");

	/**
	 * each test creates an ICMP request. To help thread safety, we will put the
	 * handle in a thread local
	 */
	private final ThreadLocal<Pointer> icmpHandle = ThreadLocal.withInitial(() -> Icmp.INSTANCE.IcmpCreateFile());

	private ThreadFactory		factory			= new ThreadFactoryBuilder().setDaemon(true).setNameFormat("trace-route-%d").build();
	/**
	 * No more than 10 hop pings run at once. Extra hops wait in the queue, and that wait counts
	 * against the 5 second invokeAll limit.
	 */
	private ExecutorService		executor		= Executors.newFixedThreadPool(10,factory);
	private ScheduledExecutorService		scheduler		= Executors.newScheduledThreadPool(4,factory);

	/**
	 * singleton instance of the trace route
	 */
	private static class LazyInitializationHolder {
		/**
		 * The holder class is initialized on the first call to instance(), so the singleton is
		 * built once, lazily, without locking.
		 */
		static final TraceRoute instance = new TraceRoute();
	}
	
	/**
	 * instantiate this class as a singleton
	 * @return the instance to work with
	 */
	public static TraceRoute instance() {
		return LazyInitializationHolder.instance;
	}

	/**
	 * start the tracing
	 */
	public void start()
	{
		// The property is in seconds and defaults to 300. Any value under 60 disables testing.
		Integer frequencySeconds	= Integer.getInteger("trace.route.interval.seconds", 5*60);

		// Windows sends ICMP through native calls. macOS runs the system ping and traceroute
		// commands instead.
		if(!OSUtil.isWindows() && !OSUtil.isMac()) {
			StringOut.println("STATISTICS","Trace route/ping latency testing is not available on this OS");
			return;
		}

		if(frequencySeconds == null || frequencySeconds.intValue() < 60) {
			StringOut.println("STATISTICS","Trace route testing is disabled, frequency: " + frequencySeconds + " < 60sec");
			return;
		}

		OEEnvironment	env		= UserData.getPreferredOEEnviroment();
		String			mdIP	= UserData.getAuthenticationIP(env);
		String			oeIP	= UserData.getOEAuthenticationIP(env);
		// Both addresses must be non-null, because ConcurrentHashMap rejects null keys. If both
		// are the same address, the OE key replaces the MD key.
		ipToKeyMap.put(mdIP, MD_IP_KEY);
		ipToKeyMap.put(oeIP, OE_IP_KEY);

		// Route discovery can take up to 29 probes of 5 seconds each, so it runs on its own daemon
		// threads to keep start() from blocking.
		if(OSUtil.isWindows()) {
			Thread		mdInit		= factory.newThread(new TraceRouteInitThread(mdIP, frequencySeconds));
			mdInit.start();
			Thread		oeInit		= factory.newThread(new TraceRouteInitThread(oeIP, frequencySeconds));
			oeInit.start();
		} else {
			// These are four periodic tasks, one for each scheduler thread.
			schedulePingLatency(mdIP, frequencySeconds);
			schedulePingLatency(oeIP, frequencySeconds);
			scheduleMacTraceRoute(mdIP, frequencySeconds);
			scheduleMacTraceRoute(oeIP, frequencySeconds);
		}
	}

	/**
	 * used to stop all ping/trace route tests
	 */
	public void stop() {
		// Pending scheduled runs are cancelled and running tasks are interrupted. Neither executor
		// can accept tasks afterwards.
		executor.shutdownNow();
		scheduler.shutdownNow();
	}

	private ICMP_Response execPing(byte[] ipAddress, int ttl, int sendDataSize, int timeout) {
		// Initialize the IP Address structure
		Icmp.IpAddrByVal ipaddr = new Icmp.IpAddrByVal();
		// The clone keeps the native struct from sharing the caller's array.
		ipaddr.bytes = ipAddress.clone();

		//Create buffer for echo reply data: reply struct + send data (based on JNA layout)
		int replyDataSize = sendDataSize + (new Icmp.IcmpEchoReply()).size();

		// Create send data buffer
		Pointer sendData = new Memory(sendDataSize);
		// Memory is not zero-filled. Clearing it gives an all-zero payload.
		sendData.clear(sendDataSize);

		// Create reply data buffer
		Pointer replyData = new Memory(replyDataSize);
		replyData.clear(replyDataSize);

		// Initialize the IP Option Structure
		Icmp.IpOptionInformationByRef ipOption = new Icmp.IpOptionInformationByRef();
		// The cast keeps the low 8 bits, so TTL 128 goes out as 0x80.
		ipOption.ttl = (byte)ttl;
		ipOption.tos = 0;
		ipOption.flags = 0;
		ipOption.optionsSize = 0;
		ipOption.optionsData = null;

		// Each pool thread gets its own ICMP handle from the thread local.
		Pointer hIcmp = this.icmpHandle.get();

		int returnCode = Icmp.INSTANCE.IcmpSendEcho(
			hIcmp,
			ipaddr,
			sendData,
			(short)sendDataSize,
			ipOption,
			replyData,
			replyDataSize,
			timeout
		);

		Icmp.IcmpEchoReply echoReply = new Icmp.IcmpEchoReply(replyData);

		String address = PingUtil.getIPAddressFromBytes(echoReply.address.bytes);
		String message = PingUtil.getStatusText(echoReply.status);

		// no reply was returned by IcmpSendEcho, the response is reported as unsuccessful
		if(returnCode == 0 && echoReply.status == 0) {
			if(echoReply.roundTripTime > timeout) {
				message = "Request timed out";
			}

			// Masking turns the signed byte into a TTL from 0 to 255.
			return new ICMP_Response(echoReply, false, address, message, echoReply.status, sendDataSize, echoReply.roundTripTime, echoReply.options.ttl & 0xff);
		}
		else {
			// Any non-zero status counts as failure, but the reply still carries the address of
			// the router that answered.
			boolean isSuccess = (echoReply.status == 0);
			return new ICMP_Response(echoReply, isSuccess, address, message, echoReply.status, sendDataSize, echoReply.roundTripTime, echoReply.options.ttl & 0xff);
		}
	}

	/**
	 * Finds the route once by sending probes with TTL 1, 2, ... until the destination answers. The
	 * hops found are then pinged on the schedule.
	 */
	private class TraceRouteInitThread implements Runnable
	{
		private String	ipStr;
		private int		interval;

		public TraceRouteInitThread( String ip, int ttlIntervalSeconds )
		{
			this.ipStr		= ip;
			this.interval	= ttlIntervalSeconds;
		}

		@Override public void run()
		{
			StringOut.println("STATISTICS","Starting trace route on ip " + ipStr + " on " + interval + " second intervals");
			InetAddress			address			= null;
			byte[]				destIPAddress	= null;
			try {
				address			= InetAddress.getByName(ipStr);
				destIPAddress	= address.getAddress();
			} catch (UnknownHostException e1) {
				StringOut.printException(e1);
			}
			
			if(address == null || destIPAddress == null)
				return;

			HashMap<Integer,Server> serversByTTL		= new HashMap<Integer, Server>();
			HashMap<String,Server>	serversByAddress	= new HashMap<String, Server>();
			// Because i < MAX_TTL, this probes TTL 1 through 29.
			for (int i = 1; i  < MAX_TTL; i++)
			{
				ICMP_Response	response	= execPing(address.getAddress(), i, PACKET_SIZE, ICMP_TIMEOUT_MS);

				Server			server		= new Server(i, response.getICMPEchoReply().address.bytes, address.getAddress());
				
				String			ttlServerString	= PingUtil.getIPAddressFromBytes(response.getICMPEchoReply().address.bytes);
				if(!ttlServerString.equals("0.0.0.0")) {
					Server	ttlServer	= serversByAddress.get(ttlServerString);
	
					// haven't received a response from this address yet, add the first trace route node at that ttl
					if(ttlServer == null)  {
						serversByTTL.put(i, server);
						serversByAddress.put(ttlServerString, server);
					}
	
					// stop once the destination itself has responded
					if(Arrays.equals(destIPAddress, response.getICMPEchoReply().address.bytes)) {
						break;
					}
				}
			}

			
			// the route has been established, start up a scheduled thread to 
			// execute the traceroute at the configured interval, and capture the results 
			if(!serversByTTL.isEmpty()) {
				TraceRouteThread trThread = new TraceRouteThread(ipStr, serversByTTL.values());
				scheduler.scheduleAtFixedRate(trThread, 0, interval, TimeUnit.SECONDS);
			}
			else {
				StringOut.println("STATISTICS","Trace route could not find a route to address " + ipStr);
			}
		}
	}

	private class TraceRouteThread extends Thread
	{
		private Collection<Server>	servers;
		private String				destAddress;

		public TraceRouteThread( String ipStr, Collection<Server> servers )
		{
			this.servers	= servers;
			this.destAddress	= ipStr;
		};

		@Override public void run()
		{
			List<Callable<List<ICMP_Response>>>	todo	= new ArrayList<Callable<List<ICMP_Response>>>();
			for (Server server : servers)
			{
				Callable<List<ICMP_Response>> pingerTask = new PingerCallable(server);
				todo.add(pingerTask);
			}

			// execute all of the trace routes, and wait for completion
			try {
				// Tasks still running after 5 seconds are cancelled. The futures are ignored
				// because each task records its result on its Server.
				executor.invokeAll(todo, 5, TimeUnit.SECONDS); // Wait for 5 seconds
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
				return;
			}

			StringBuilder builder = new StringBuilder("<trace_route>" + System.lineSeparator());
			builder.append("Trace Route to " + destAddress + System.lineSeparator());

			// output in a standardized table format
			builder.append(HEADER + System.lineSeparator());

			// Sorted by TTL so the table lists hops nearest first.
			servers.stream().sorted((a,b) -> Integer.compare(a.getTtl(), b.getTtl()))
				.map(server -> String.format("%3d %-4.1f%% %6s %5s %5s %5s %-25s%n",
					server.getTtl(),
					server.getPercentPacketLoss(),
					server.getAvgRRTString(),
					server.getMostRecentRRTString(),
					server.getMinRRTString(),
					server.getMaxRRTString(),
					server.getResolvedAddress()))
				.forEach(s -> builder.append(s));

			builder.append("</trace_route>");
			StringOut.println("STATISTICS", builder.toString());

			// fire latency update from the last server (highest TTL = furthest hop = destination)
			servers.stream()
				.sorted((a, b) -> Integer.compare(b.getTtl(), a.getTtl()))
				.findFirst()
				.ifPresent(lastHop -> fireLatencyUpdate(destAddress, lastHop.toLatency(destAddress)));
		}
	}

	private class PingerCallable implements Callable<List<ICMP_Response>>
	{
		private Server server;

		public PingerCallable( Server server )
		{
			this.server = server;
		}

		@Override public List<ICMP_Response> call() throws Exception
		{
			List<ICMP_Response> replys	= new ArrayList<ICMP_Response>();
			// TTL 128 lets the probe reach the hop's address instead of expiring on the way.
			ICMP_Response response = execPing( server.getTTLAddress(), 128, PACKET_SIZE, ICMP_TIMEOUT_MS );

			server.addResponseTime(response);
			replys.add(response);

			return replys;
		}
	}

	// ===== macOS ping/trace route helpers =====

	/**
	 * address key for market data ping/trace route tests
	 */
	public static final String MD_IP_KEY = "MD";
	/**
	 * address key for order entry ping/trace route tests
	 */
	public static final String OE_IP_KEY = "OE";

	/**
	 * map of destination address to latest latency result
	 */
	private final Map<String,TraceRouteLatency>			latestLatencyByIP	= new ConcurrentHashMap<String,TraceRouteLatency>();
	/**
	 * map of IP address to address key (MD or OE)
	 */
	private final Map<String,String>					ipToKeyMap			= new ConcurrentHashMap<String,String>();
	/**
	 * list of latency listeners
	 */
	private final List<TraceRouteLatencyListener>	latencyListeners	= new CopyOnWriteArrayList<TraceRouteLatencyListener>();

	/**
	 * add a listener for latency updates
	 * @param listener listener to add
	 */
	public void addLatencyListener( TraceRouteLatencyListener listener ) {
		// Duplicates are ignored. The copy-on-write list lets updates iterate while listeners are
		// added or removed.
		if(listener != null && !latencyListeners.contains(listener))
			latencyListeners.add(listener);
	}

	/**
	 * remove a latency listener
	 * @param listener listener to remove
	 */
	public void removeLatencyListener( TraceRouteLatencyListener listener ) {
		latencyListeners.remove(listener);
	}

	/**
	 * get the latest latency measurement for an IP address
	 * @param ipAddress the destination IP address
	 * @return the latest latency, or null if not yet measured
	 */
	public TraceRouteLatency getLatestLatency( String ipAddress ) {
		return latestLatencyByIP.get(ipAddress);
	}

	/**
	 * get the latest latency measurement for a host key (MD or OE)
	 * @param hostKey the host key
	 * @return the latest latency, or null if not yet measured
	 */
	public TraceRouteLatency getLatestLatencyByKey( String hostKey ) {
		// Returns the first address mapped to the key. A null or unknown key gives null.
		for(Map.Entry<String,String> entry : ipToKeyMap.entrySet()) {
			if(entry.getValue().equals(hostKey))
				return latestLatencyByIP.get(entry.getKey());
		}
		return null;
	}

	/**
	 * fire a latency update to all listeners and store the result
	 */
	private void fireLatencyUpdate( String destinationIP, TraceRouteLatency latency ) {
		// The result is stored before notifying, so a listener that calls getLatestLatency sees
		// the new value.
		latestLatencyByIP.put(destinationIP, latency);

		for(TraceRouteLatencyListener listener : latencyListeners) {
			// Catching here means one failing listener skips neither the others nor the rest of
			// the scheduled run.
			try {
				listener.onLatencyUpdate(destinationIP, latency);
			} catch(Exception e) {
				StringOut.printException(e);
			}
		}
	}

	/**
	 * run a process with a timeout
	 * @param pb the process builder
	 * @param timeoutMs timeout in milliseconds
	 * @return the process output lines, or null if timed out or failed
	 */
	private List<String> runProcess( ProcessBuilder pb, long timeoutMs ) {
		try {
			// Merging stderr into stdout lets one reader drain both, so the child cannot block on
			// a full error pipe.
			pb.redirectErrorStream(true);
			Process process = pb.start();
			List<String> lines = new ArrayList<String>();

			try(BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String line;
				// readLine blocks until the process closes its output, so the timeout below only
				// bounds the wait after that.
				while((line = reader.readLine()) != null) {
					lines.add(line);
				}
			}

			boolean finished = process.waitFor(timeoutMs, java.util.concurrent.TimeUnit.MILLISECONDS);
			if(!finished) {
				// Callers treat null as a timeout or failure.
				process.destroyForcibly();
				return null;
			}
			return lines;
		} catch(InterruptedException e) {
			// stop() interrupts the run: keep the flag so the caller ends without a report.
			Thread.currentThread().interrupt();
			return null;
		} catch(Exception e) {
			StringOut.printException(e);
			return null;
		}
	}

	/**
	 * schedule periodic ping latency tests using the system ping command
	 */
	private void schedulePingLatency( String destAddress, int interval ) {
		StringOut.println("STATISTICS", "Starting ping latency on ip " + destAddress + " on " + interval + " second intervals");
		PingLatencyThread pingThread = new PingLatencyThread(destAddress);
		scheduler.scheduleAtFixedRate(pingThread, 0, interval, TimeUnit.SECONDS);
	}

	/**
	 * schedule periodic macOS traceroute tests using the system traceroute command
	 */
	private void scheduleMacTraceRoute( String destAddress, int interval ) {
		StringOut.println("STATISTICS", "Starting macOS traceroute to " + destAddress + " on " + interval + " second intervals");
		MacTraceRouteThread trThread = new MacTraceRouteThread(destAddress);
		scheduler.scheduleAtFixedRate(trThread, 0, interval, TimeUnit.SECONDS);
	}

	/**
	 * macOS traceroute using the system traceroute command, output is logged as a table
	 */
	private class MacTraceRouteThread implements Runnable
	{
		private final String destAddress;
		/**
		 * Only lines that start with a hop number match, so the "traceroute to" header is skipped.
		 */
		private final Pattern HOP_PATTERN = Pattern.compile("^\\s*(\\d+)\\s+(.+)$");
		private final Pattern RTT_VALUE = Pattern.compile("([\\d.]+)\\s*ms");

		MacTraceRouteThread( String destAddress )
		{
			this.destAddress = destAddress;
		}

		@Override
		public void run()
		{
			try {
				// Flags: -n skips name lookup, -w 5 waits 5 s per probe, -q 1 sends one probe per
				// hop, and -m caps hops at 30. Worst case is 30 × 5 = 150 s, hence the 155000 ms
				// limit.
				ProcessBuilder pb = new ProcessBuilder("/usr/sbin/traceroute", "-n", "-w", "5", "-q", "1", "-m",
						String.valueOf(MAX_TTL), destAddress);
				List<String> lines = runProcess(pb, 155000);
				if(Thread.currentThread().isInterrupted())
					return;
				if(lines == null) {
					StringOut.println("STATISTICS", "macOS traceroute to " + destAddress + " timed out");
					return;
				}

				StringBuilder builder = new StringBuilder("<trace_route>" + System.lineSeparator());
				builder.append("Trace Route to ").append(destAddress).append(System.lineSeparator());
				builder.append(String.format("%-3s %6s %-40s", "Hop", "RTT", "Address")).append(System.lineSeparator());

				for(String line : lines) {
					Matcher hopMatcher = HOP_PATTERN.matcher(line);
					if(hopMatcher.matches()) {
						int hop = Integer.parseInt(hopMatcher.group(1));
						String remainder = hopMatcher.group(2).trim();

						// first round-trip value on the line, or '*' if the hop did not answer
						Matcher rttMatcher = RTT_VALUE.matcher(remainder);
						String rttStr = "*";
						if(rttMatcher.find()) {
							rttStr = rttMatcher.group(1) + "ms";
						}

						// whatever is left after removing timings and timeouts is the hop address
						String address = remainder.replaceAll("[\\d.]+\\s*ms", "").replaceAll("\\*", "").trim();
						if(address.isEmpty()) {
							address = "*";
						}
						builder.append(String.format("%3d %6s %-40s", hop, rttStr, address)).append(System.lineSeparator());
					}
				}

				builder.append("</trace_route>");
				StringOut.println("STATISTICS", builder.toString());

			} catch(Exception e) {
				StringOut.printException(e);
			}
		}
	}

	private class PingLatencyThread implements Runnable
	{
		private final String destAddress;
		private final Server server;
		private final Pattern RTT_PATTERN = Pattern.compile(
				"round-trip\\s+min/avg/max/stddev\\s*=\\s*([\\d.]+)/([\\d.]+)/([\\d.]+)/([\\d.]+)\\s*ms");

		public PingLatencyThread( String destAddress )
		{
			this.destAddress = destAddress;
			// One Server per destination, so loss and average cover every run since start.
			this.server = new Server(1);
		}

		@Override
		public void run()
		{
			try {
				// macOS ping reads -W in milliseconds, so the reply wait is 5000 ms. The 7000 ms
				// process limit leaves 2 s of slack.
				ProcessBuilder pb = new ProcessBuilder("/sbin/ping", "-c", "1", "-W", String.valueOf(ICMP_TIMEOUT_MS), destAddress);
				List<String> lines = runProcess(pb, 7000);
				if(Thread.currentThread().isInterrupted())
					return;
				if(lines == null) {
					// A timed-out run counts as loss and still notifies listeners.
					server.addTimeout();
					fireLatencyUpdate(destAddress, server.toLatency(destAddress));
					return;
				}

				// find the round-trip summary line and extract avg latency
				String pingOutput = String.join(System.lineSeparator(), lines);
				StringOut.println("STATISTICS", "<ping_latency>" + System.lineSeparator() + "Ping to " + destAddress + System.lineSeparator() + pingOutput + "</ping_latency>");

				Matcher rttMatcher = RTT_PATTERN.matcher(pingOutput);
				if(rttMatcher.find()) {
					// Group 2 is the average. With one packet it equals min and max. For example,
					// "12.6" rounds to 13.
					int currentRTT = (int)Math.round(Double.parseDouble(rttMatcher.group(2)));
					server.addRoundTripTime(currentRTT);
				} else {
					// When no reply arrives, the round-trip summary line is absent.
					server.addTimeout();
				}

				fireLatencyUpdate(destAddress, server.toLatency(destAddress));

			} catch(Exception e) {
				StringOut.printException(e);
			}
		}
	}
}
