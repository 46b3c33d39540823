/*
 * Serves one client socket on its own thread: run reads newline-delimited requests, hands each to
 * serviceRequest and writes back any response as a JSON line, while other threads may push
 * messages to the same client through broadcastMessageToClients. A one-permit semaphore orders the
 * two: the constructor takes the permit and run releases it only after the writer exists, so a
 * broadcast waits until the connection can be written to. When the read loop ends,
 * UpdaterService.servicerTerminated is called with this servicer, then the writer and socket are
 * closed.
 */
package com.rentazo.updater.service;

import com.rentazo.updater.RentazoUpdate;
import com.rentazo.updater.lightweight.UpdaterMessage;
import com.rentazo.updater.lightweight.UpdaterMessageInfo;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Scanner;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class UpdaterServicer implements Runnable {

    public static final String UPDATER_SERVICER_VALID_PING_COUNT_VM_ARG = "updater.servicer.valid.ping.count";

    /**
     * With the system property set to N, the first N pings are answered and every later one is
     * ignored; unset, the count starts at Integer.MAX_VALUE.
     */
    private int    pingsRemaining = Integer.getInteger(UPDATER_SERVICER_VALID_PING_COUNT_VM_ARG, Integer.MAX_VALUE);

    private Socket     socket   = null;
    private PrintWriter out      = null;

    private String connectionInfo;

    private Thread servicerThread = null;

    /**
     * Its single permit is held from construction until run has created the writer, and is then
     * borrowed briefly by each broadcast.
     */
    protected Semaphore initializationSemaphore = new Semaphore(1);

    private static Logger logger = LoggerFactory.getLogger(UpdaterServicer.class);

    /**
     * Must run on the accepting thread before run starts, so that the permit is already taken when
     * any broadcast can see this servicer.
     */
    UpdaterServicer(Socket socket) {
        this.connectionInfo = "UpdaterServicer: " + socket.getPort() + "<-->" + socket.getLocalPort();
        this.socket = socket;

        try {
            // If this acquire is interrupted the permit stays free, so a broadcast can get in
            // before run; the null check on out in broadcastMessageToClients then reports the send
            // as failed.
            this.initializationSemaphore.acquire();
            logger.debug("{} grabbed initialization semaphore:{} in ctor", this.connectionInfo,
                         this.initializationSemaphore.hashCode());
        } catch (InterruptedException ie) {
            logger.error("{} initially acquiring semaphore:{} should not have failed: {}",
                         this.connectionInfo,
                         this.initializationSemaphore.hashCode(),
                         ie);
        }
    }

    public int getPort() {
        if (socket != null) {
            return socket.getPort();
        }
        return 0;
    }

    @Override
    public void run() {
        // The thread is kept so that stopServicer can interrupt it.
        servicerThread = Thread.currentThread();
        servicerThread.setName(connectionInfo);
        logger.debug("{} connected.", connectionInfo);

        try {
            Scanner in = new Scanner(socket.getInputStream());
            out = new PrintWriter(socket.getOutputStream(), true);

            // The writer is assigned before this release, so a broadcast that gets the permit
            // finds out set.
            initializationSemaphore.release();
            logger.debug("{} released initialization semaphore:{} in run",
                         this.connectionInfo,
                         this.initializationSemaphore.hashCode());

            // The loop ends when the client closes its side or the stream is closed; any
            // exception, including one escaping serviceRequest, leaves through the catch below.
            while (in.hasNextLine()) {

                String request = in.nextLine();
                logger.debug("{} received request : {}", connectionInfo, request);

                // A null response means nothing is written back for this request.
                UpdaterMessage response = serviceRequest(request);
                if (response != null) {
                    logger.debug("{} sending response : {}", connectionInfo, response);
                    out.println(response.getJSONString());
                }
            }
            in.close();
        } catch (Exception e) {
            logger.error("Error: {}{}", connectionInfo, e);
        } finally {
            try {
                if (socket != null) {
                    // Called only while the socket has not been cleared, so a second pass through
                    // this cleanup does not report the servicer twice.
                    UpdaterService.servicerTerminated(this);
                }
                if (out != null) {
                    out.close();
                    out = null;
                }
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
            } catch (IOException e) {
                // ignored
            }
            logger.debug("Closed connection: {}", connectionInfo);
            // The thread name is reset because the same thread may go on to run other work.
            servicerThread.setName("UpdaterServicer: idle");
        }
    }

    /**
     * Closing the writer closes the socket's output stream, and with it the socket, so the read
     * blocked in run ends even if the interrupt alone would not wake it.
     */
    public void stopServicer() {
        if (servicerThread != null) {
            logger.debug("Interrupting servicer {}", connectionInfo);
            servicerThread.interrupt();
            if (out != null) {
                out.close();
            }
            out = null;
        }
    }

    /**
     * Returns null for commands that need no reply, for ignored pings, unknown types and requests
     * that fail with IOException or NullPointerException; other runtime exceptions, such as a
     * payload that is not a String, propagate to run and end the connection.
     */
    public UpdaterMessage serviceRequest(String request) {
        UpdaterMessage responseMessage = null;
        try {
            UpdaterMessage newMessage = UpdaterMessage.newInstance(request);
            switch (newMessage.getType()) {
                case PING_UPDATER:
                    // Post-decrement: with a count of 2, the first ping sees 2 and the second sees
                    // 1, so both are answered, and the third sees 0 and is dropped.
                    if (pingsRemaining-- <= 0) {
                        logger.debug("{} intentionally ignored a ping request, in order to feign sickness: {} ",
                                     connectionInfo,
                                     request);
                        return null;
                    }
                    responseMessage = new UpdaterMessage(UpdaterMessageInfo.PING_RESPONSE, "mutton");
                    break;
                case UPDATE_CHECK_TIME:
                    RentazoUpdate.updateCheckForUpdateTime((String) newMessage.getPayload());
                    return null;
                case CHECK_FOR_UPDATES_NOW:
                    RentazoUpdate.checkForUpdatesNow();
                    return null;
                default:
                    logger.error("Error: {} unknown request: {}", this.connectionInfo, request);
                    responseMessage = null;
                    break;
            }
        } catch (IOException | NullPointerException e) {
            // The failure is only logged, so the client receives no reply for this request.
            logger.error("Error: {} failed to serve request : {} {} ", this.connectionInfo, request, e);
        }
        return responseMessage;
    }

    /**
     * Each call writes one JSON line to this servicer's client and takes the permit around the
     * write, so it never runs between the constructor and the writer being set up in run.
     */
    public void broadcastMessageToClients(UpdaterMessage outgoingMessage) {
        try {
            // A servicer whose run has not reached its release within ten seconds skips the
            // message with an error rather than blocking the caller longer.
            if (initializationSemaphore.tryAcquire(10000, TimeUnit.MILLISECONDS)) {
                logger.debug("{} grabbed initialization semaphore:{} before sending message {}",
                             this.connectionInfo,
                             this.initializationSemaphore.hashCode(),
                             outgoingMessage);
                // out is null once run's cleanup or stopServicer has closed the writer.
                if (out != null) {
                    out.println(outgoingMessage.getJSONString());
                    logger.debug("{} sending to client, message: {}", this.connectionInfo, outgoingMessage);
                } else {
                    logger.error("Error: {} writer closed, so failed to send: {}", this.connectionInfo, outgoingMessage);
                }
                initializationSemaphore.release();
                logger.debug("{} released initialization semaphore:{} before sending message {}",
                             this.connectionInfo,
                             this.initializationSemaphore.hashCode(),
                             outgoingMessage);
            } else {
                logger.error("Error: {} not yet initialized, timed out. Failed to send: {}",
                             this.connectionInfo,
                             outgoingMessage);
            }
        } catch (Exception e) {
            logger.error("Error: {} not yet initialized. Failed to send: {}",
                         this.connectionInfo,
                         outgoingMessage,
                         e);
        }
    }
}
