package com.rentazo.connection;

import com.rentazo.util.StringOut;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps track of requests that we've sent to a server and are waiting a response. When the
 * response is received, the request is matched up by its ID, the time the server took is checked,
 * and the listeners are told that it is complete.
 */
public class PendingRequestCollection {

    /** milliseconds between runs of the dead request check */
    private static final int DEAD_SLEEP_TIME = 60000;
    /** 20 minutes: a tracked request not answered by then is dropped */
    protected static final long MAX_RESPONSE_TIME = 1200000L;
    /** a tracked reply slower than this is logged */
    protected static final long SLOW_RESPONSE_TIME = 5000L;

    /** One daemon timer thread runs the dead request check for every collection. */
    private static final Timer mainTimer = new Timer("PendingRequestCollection Timer", true);

    private final Hashtable<Integer, PendingRequest> requests = new Hashtable<Integer, PendingRequest>();
    private final List<PendingRequestCompleteListener> completeListeners = new CopyOnWriteArrayList<PendingRequestCompleteListener>();

    public PendingRequestCollection() {
        mainTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                checkRequests();
            }
        }, DEAD_SLEEP_TIME, DEAD_SLEEP_TIME);
    }

    public PendingRequest get(int requestID) {
        return requests.get(requestID);
    }

    /**
     * A request with an ID already in the collection replaces the earlier entry.
     */
    public void addRequest(PendingRequest request) {
        requests.put(request.getRequestID(), request);
    }

    /**
     * A reply came in for the request ID: the request is dropped and its listeners are told. An
     * unknown or already removed ID is ignored.
     */
    public void removeRequest(int requestID) {
        PendingRequest pendingRequest = requests.remove(requestID);
        if (pendingRequest != null) {
            if (pendingRequest.isTrackResponseTime()) {
                long responseTime = pendingRequest.calcRoundTripTime();
                if (responseTime > SLOW_RESPONSE_TIME) {
                    StringOut.println("MESSAGE", "slow response (" + responseTime + " ms): " + describe(pendingRequest));
                }
            }
            for (PendingRequestCompleteListener listener : completeListeners) {
                listener.pendingRequestComplete(pendingRequest);
            }
        }
    }

    public int size() {
        return requests.size();
    }

    public Enumeration<PendingRequest> elements() {
        return requests.elements();
    }

    public void addPendingRequestCompleteListener(PendingRequestCompleteListener listener) {
        completeListeners.add(listener);
    }

    public void removePendingRequestCompleteListener(PendingRequestCompleteListener listener) {
        completeListeners.remove(listener);
    }

    /**
     * One line per pending request.
     */
    public void printRequests(StringBuilder sb) {
        Enumeration<PendingRequest> requestsEnum = requests.elements();
        while (requestsEnum.hasMoreElements()) {
            sb.append(describe(requestsEnum.nextElement())).append('\n');
        }
    }

    public void printRequests() {
        StringOut.println("MESSAGE", "Pending requests: " + requests.size());
        Enumeration<PendingRequest> requestsEnum = requests.elements();
        while (requestsEnum.hasMoreElements()) {
            StringOut.println("MESSAGE", describe(requestsEnum.nextElement()));
        }
    }

    /**
     * PendingRequest.toString(true) reads the request data, which may be too short for its
     * message; such a request is described by its numbers alone.
     */
    private static String describe(PendingRequest pendingRequest) {
        try {
            return pendingRequest.toString(true);
        } catch (RuntimeException e) {
            return "requestID:" + pendingRequest.getRequestID() + " group:" + pendingRequest.getGroup()
                    + " message:" + pendingRequest.getMessage();
        }
    }

    /**
     * Drops the requests that track their response time and have waited longer than
     * MAX_RESPONSE_TIME. Requests that don't track it stay until removeRequest is called.
     */
    protected void checkRequests() {
        long cutoffTime = System.currentTimeMillis() - MAX_RESPONSE_TIME;
        Vector<PendingRequest> deadRequests = new Vector<PendingRequest>();
        Enumeration<PendingRequest> requestsEnum = requests.elements();
        while (requestsEnum.hasMoreElements()) {
            PendingRequest pendingRequest = requestsEnum.nextElement();
            if (pendingRequest.isTrackResponseTime() && pendingRequest.getCreationTime() < cutoffTime) {
                deadRequests.add(pendingRequest);
            }
        }
        for (PendingRequest pendingRequest : deadRequests) {
            StringOut.println("MESSAGE", "dead request: " + describe(pendingRequest));
            requests.remove(pendingRequest.getRequestID());
        }
    }
}
