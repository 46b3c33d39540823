package com.rentazo.connection;

import com.rentazo.util.StringOut;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Takes packets off the read queue one at a time and hands each to the connection on this
 * thread, so processing never blocks the socket reader.
 */
public class ReadPacketQueueThread extends Thread {

    protected final NConnection connection;
    protected final LinkedBlockingQueue<NConnection.ReadPacket> readPacketQueue;
    protected volatile boolean stopping = false;

    public ReadPacketQueueThread(NConnection connection, LinkedBlockingQueue<NConnection.ReadPacket> readPacketQueue) {
        super("ReadPacketQueueThread {" + connection + "}");
        this.connection = connection;
        this.readPacketQueue = readPacketQueue;
        setDaemon(true);
    }

    /**
     * The interrupt wakes a blocked take so the loop sees the flag. Packets still queued are
     * discarded.
     */
    public void flushAndStop() {
        stopping = true;
        interrupt();
    }

    @Override
    public void run() {
        while (!stopping) {
            try {
                connection.processPacket(readPacketQueue.take());
            } catch (InterruptedException ie) {
                // only flushAndStop interrupts this thread
            } catch (Exception e) {
                // a bad packet is dropped; the next one is processed
                StringOut.printException(e);
            }
        }
        readPacketQueue.clear();
    }
}
