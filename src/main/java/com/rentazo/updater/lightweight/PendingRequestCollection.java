package com.rentazo.updater.lightweight;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps track of requests that we've sent to a server and are waiting a
 * response. When the response is received, we can then match up the description
 * of what was requests as well as some information about the amount of time it
 * took for the server to respond.
 */
public class PendingRequestCollection
{
	private Logger log = LoggerFactory.getLogger(getClass());

	/** milliseconds between when we run the dead request thread */
	private static final int DEAD_SLEEP_TIME = 60000;
	private final Hashtable<Integer, PendingRequest> requests;
	/**
	 * Static, so one timer thread runs the dead-request check for every collection in the JVM.
	 */
	private static Timer mainTimer = new Timer("PendingRequestCollection Timer");
	private final Hashtable<Integer, ServerStatus> serverStatusTable;
	private final DeadRequestsTask deadRequestsTask;
	// 20 minutes
	protected static final long MAX_RESPONSE_TIME = 1200000L;

	public PendingRequestCollection()
	{
		super();
		requests = new Hashtable<Integer, PendingRequest>();
		serverStatusTable = new Hashtable<Integer, ServerStatus>();
		deadRequestsTask = new DeadRequestsTask();
		// The first check runs one minute after construction and then every minute. With the 20
		// minute limit, a request is dropped between 20 and 21 minutes after it was created.
		mainTimer.scheduleAtFixedRate(deadRequestsTask, DEAD_SLEEP_TIME, DEAD_SLEEP_TIME);
	}

	public PendingRequest get(int requestID)
	{
		return requests.get(requestID);
	}

	/**
	 * A valid reply came in for request ID. Get rid of it, and calculate the
	 * response time
	 * 
	 * @param requestID
	 *            the id of the request that came back
	 */
	public void removeRequest(int requestID)
	{
		// An unknown or already removed ID is ignored, so a late reply for an expired request does
		// nothing.
		PendingRequest pendingRequest = requests.remove(Integer.valueOf(requestID));

		if (pendingRequest != null)
		{
			log.debug("removing request " + requestID + " total time: " + pendingRequest.getElapsedTime() + "ms");
			updateStatus(pendingRequest);
		}
	}

	/**
	 * Add a new pending request to our collection
	 * 
	 * @param request
	 *            the request to track
	 */
	public void addRequest(PendingRequest request)
	{
		// A request with an ID already in the collection replaces the earlier entry.
		requests.put(request.getRequestID(), request);
	}

	/**
	 * get the server status for the group of a particular request. Create it
	 * if it doesn't exist
	 * 
	 * @param pendingRequest
	 *            cannot be null
	 * @return the ServerStatus for 'pendingRequest'. Will never be null
	 */
	protected ServerStatus findServerStatus(PendingRequest pendingRequest)
	{
		int group = pendingRequest.getGroup();
		// One ServerStatus per group, created the first time that group is seen.
		return serverStatusTable.computeIfAbsent(group, ServerStatus::new);
	}

	/**
	 * Calculate the round trip time based on the pending request and update
	 * the server status with it, logging slow responses.
	 */
	protected void updateStatus(PendingRequest pendingRequest)
	{
		if (pendingRequest != null && pendingRequest.isTrackResponseTime())
		{
			ServerStatus serverStatus = findServerStatus(pendingRequest);
			long responseTime = pendingRequest.calcRoundTripTime();
			int status = serverStatus.addResponse(responseTime);
			// Any status other than 1 from addResponse is treated as slow and logged.
			if (status != 1)
				log.warn("slow response:" + pendingRequest.toString(true));
		}
	}

	/**
	 * go through the collection of requests to see if any have gone stale.
	 */
	protected void checkRequests()
	{
		long currentTime = System.currentTimeMillis();
		// Example: at currentTime 1,500,000 the cutoff is 300,000. A request created at 250,000 is
		// dead and records a response time of 1,250,000 ms.
		long cutoffTime = currentTime - MAX_RESPONSE_TIME;
		Vector<PendingRequest> deadRequests = null;

		Enumeration<?> reqeustsEnum = requests.elements();
		while (reqeustsEnum.hasMoreElements())
		{
			PendingRequest pendingRequest = (PendingRequest) reqeustsEnum.nextElement();
			// Requests that don't track response time never expire here. They stay until
			// removeRequest is called.
			if (pendingRequest.isTrackResponseTime())
			{
				long creationTime = pendingRequest.getCreationTime();
				if (creationTime < cutoffTime)
				{
					ServerStatus serverStatus = findServerStatus(pendingRequest);
					// An unanswered request counts as a response as long as its age, so the
					// group's status reflects servers that stop replying.
					serverStatus.addResponse(currentTime - creationTime);
					log.debug("dead request :" + pendingRequest.toString(true));
					// Removal waits until the scan is done, so the collection is not changed while
					// it is enumerated.
					if (deadRequests == null)
						deadRequests = new Vector<PendingRequest>();
					deadRequests.addElement(pendingRequest);
				}
			}
		}
		// remove the dead requests from the collection
		if (deadRequests != null)
		{
			Enumeration<?> deadenum = deadRequests.elements();
			while (deadenum.hasMoreElements())
			{
				PendingRequest pendingRequest = (PendingRequest) deadenum.nextElement();
				requests.remove(Integer.valueOf(pendingRequest.getRequestID()));
			}
		}
	}

	/**
	 * Cancels only this collection's task. The shared timer thread keeps running for other
	 * collections.
	 */
	public void stopDeadRequestThread()
	{
		if (deadRequestsTask != null)
			deadRequestsTask.cancel();
	}

	/**
	 * Small subclass to let us run a task after a specifed period of time in
	 * order to remove requests that have not had a response in a long time.
	 */
	@SuppressWarnings("synthetic-access")
	class DeadRequestsTask extends TimerTask
	{
		public DeadRequestsTask()
		{
			super();
		}

		@Override
		public void run()
		{
			checkRequests();
		}
	}
}
