package com.rentazo.connection;

import com.google.common.io.CountingInputStream;
import com.google.common.io.CountingOutputStream;
import com.rentazo.connection.debug.DebugFrame;
import com.rentazo.fa.data.MDSecureSocketData;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.io.IOException;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The socket side of a server connection: it reads the server's packets into a read queue on the
 * read thread, and hands them out tick by tick on the queue thread.
 *
 * A packet stands between two sync markers (BE B0 BE BA) as, low byte first, its 2-byte type,
 * 2-byte size, 2-byte tick count and 2-byte sequence, then the body. Types 1 and 4 carry new
 * information, and type 4 is compressed. The body holds the ticks one after another, or, on a
 * connection that uses POE 4.1 headers, one POE41Packet. Once a connection is secured, each
 * packet comes encrypted as one block preceded by the block's 4-byte length.
 */
public abstract class NConnection {

    /** Opens a debug window for each direction of each subconnection. */
    protected static boolean DEBUG = false;
    /** Also writes what the debug windows show to the log. */
    protected static boolean LOGGING = false;

    private static final long failOverTimeout = 1000 * 60;
    private static final int DEFAULT_READ_QUEUE_SIZE = 1000;

    protected Socket socket;
    protected CountingInputStream countingInputStream;
    protected CountingOutputStream countingOutputStream;
    protected NDataInputStream dataInputStream;
    protected NDataOutputStream dataOutputStream;
    protected ReadServerThread readThread;
    protected ReadPacketQueueThread readPacketQueueThread;
    protected LinkedBlockingQueue<ReadPacket> readPacketQueue;

    /** Encrypts what is sent while the login is secured, and stays set on a secure connection. */
    protected MDSecureSocketData loginSecureSocketData;
    protected ReadUNEncryptData readUNEncryptData = new ReadUNEncryptData();
    /** Set once the server has accepted a secure login: from then on packets come encrypted. */
    protected volatile boolean isSecure = false;

    protected String description = "";
    protected final boolean isIncludeSubConnectionType;
    protected DebugFrame debugWindow;
    protected DebugFrame debugWriteWindow;

    private final int readQueueMaxSize;
    private volatile long lastReadTime = 0;
    private boolean failOnNoRead = false;
    private Timer failOverTimer;

    public NConnection() {
        isIncludeSubConnectionType = false;
        readQueueMaxSize = DEFAULT_READ_QUEUE_SIZE;
    }

    public NConnection(ServerInfo serverInfo, NServerConnection.SubConnectionType subConnectionType) {
        isIncludeSubConnectionType = true;
        description = subConnectionType.getName();
        readQueueMaxSize = subConnectionType.getReadQueueMaxSize();
    }

    /**
     * A fresh, empty read queue that holds the subconnection type's number of packets; reading
     * waits while it is full.
     */
    protected void initializeReadQueue() {
        readPacketQueue = new LinkedBlockingQueue<ReadPacket>(readQueueMaxSize);
    }

    /**
     * Whether packet bodies are POE 4.1 packets rather than ticks.
     */
    public abstract boolean use41Headers();

    public abstract int processTick(int errorCode, byte[] tickPacket, int index, boolean bNewInfo, int requestID,
                                    int serviceID) throws IOException;

    public abstract void processPOE41Packet(POE41Packet packet) throws IOException;

    /**
     * Reads one packet and puts it on the read queue. Runs on the read thread.
     */
    public void readResponse() throws IOException, InterruptedException {
        // stamped before blocking, so a read that waits past failOverTimeout lets the timer fire
        setLastReadTime(System.currentTimeMillis());

        NDataInputStream in = dataInputStream;
        if (isSecure) {
            int blockSize = in.readByteSwappedInt();
            if (blockSize < 0) {
                throw new IOException("Invalid encrypted block size: " + blockSize);
            }
            byte[] block = new byte[blockSize];
            in.readFully(block);
            readUNEncryptData.decryptNotFlipped(block);
            in = readUNEncryptData;
        }

        findSyncPacket(in);
        short packetType = in.readByteSwappedShort();
        // BE B0 read as a type means another marker has begun: its BE BA follows
        while (packetType == (short) 0xB0BE) {
            in.readShort();
            packetType = in.readByteSwappedShort();
        }
        int packetSize = in.readUnsignedByteSwappedShort();
        int numTicks = in.readByteSwappedShort();
        int sequence = in.readByteSwappedShort();
        byte[] body = new byte[packetSize];
        in.readFully(body);
        findSyncPacket(in);

        if (debugWindow != null) {
            debugWindow.println("type:" + packetType + " size:" + packetSize + " ticks:" + numTicks + " seq:0x"
                    + Integer.toHexString(sequence & 0xFFFF));
        }
        readPacketQueue.put(new ReadPacket(packetType, numTicks, body));
    }

    /**
     * Reads until the sync marker BE B0 BE BA has been consumed.
     */
    private static void findSyncPacket(NDataInputStream in) throws IOException {
        int matched = 0;
        final byte[] marker = {(byte) 0xBE, (byte) 0xB0, (byte) 0xBE, (byte) 0xBA};
        while (matched < marker.length) {
            byte read = in.readByte();
            if (read == marker[matched]) {
                matched++;
            } else {
                matched = read == marker[0] ? 1 : 0;
            }
        }
    }

    /**
     * Hands a packet's ticks to processTick in order, each call returning where the next tick
     * starts, or hands the whole body to processPOE41Packet. Runs on the queue thread.
     */
    public void processPacket(ReadPacket packet) throws IOException {
        boolean bNewInfo = packet.packetType == 0x0001 || packet.packetType == 0x0004;
        byte[] body = packet.body;
        if (packet.packetType == 0x0004) {
            body = Util.inflateDynamicSize(body, 0);
            if (body == null) {
                StringOut.println("Dropped a compressed packet that did not inflate on " + this);
                return;
            }
        }

        if (use41Headers()) {
            processPOE41Packet(new POE41Packet(body));
            return;
        }

        int index = 0;
        for (int i = 0; i < packet.numTicks && index < body.length; i++) {
            index = processTick(0, body, index, bNewInfo, 0, 0);
        }
    }

    protected byte readByte() throws IOException {
        return dataInputStream.readByte();
    }

    protected void readArray(byte[] inArray) throws IOException {
        dataInputStream.readFully(inArray);
    }

    protected int readBSInt() throws IOException {
        return dataInputStream.readByteSwappedInt();
    }

    protected short readBSShort() throws IOException {
        return dataInputStream.readByteSwappedShort();
    }

    /**
     * Writers lock the output stream so that concurrent writes don't interleave.
     */
    protected void writeBSInt(int inInt) throws IOException {
        synchronized (dataOutputStream) {
            dataOutputStream.writeByteSwappedInt(inInt);
        }
    }

    protected void write(byte[] data) throws IOException {
        synchronized (dataOutputStream) {
            dataOutputStream.write(data);
        }
        if (debugWriteWindow != null) {
            debugWriteWindow.println("wrote " + data.length + " bytes");
        }
    }

    public void flush() {
        try {
            synchronized (dataOutputStream) {
                dataOutputStream.flush();
            }
        } catch (IOException e) {
            StringOut.printException(e);
        }
    }

    /**
     * Writes the bytes as they are and flushes.
     */
    public void writeInfo(byte[] inArray) throws IOException {
        write(inArray);
        synchronized (dataOutputStream) {
            dataOutputStream.flush();
        }
    }

    protected void setSecure() {
        isSecure = true;
    }

    public Socket getSocket() {
        return socket;
    }

    public int getReadQueueSize() {
        LinkedBlockingQueue<ReadPacket> queue = readPacketQueue;
        return queue == null ? 0 : queue.size();
    }

    public long getByteCountIn() {
        CountingInputStream counter = countingInputStream;
        return counter == null ? 0 : counter.getCount();
    }

    public long getByteCountOut() {
        CountingOutputStream counter = countingOutputStream;
        return counter == null ? 0 : counter.getCount();
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    /**
     * With failOnNoRead set, a timer checks every minute that the read thread has read in the last
     * minute, and makes it fail when it hasn't. Set at most once; false cancels the check.
     */
    public void setFailOnNoRead(boolean failOnNoRead) {
        this.failOnNoRead = failOnNoRead;
        if (failOnNoRead && failOverTimer == null) {
            failOverTimer = new Timer("FailOver " + description, true);
            failOverTimer.scheduleAtFixedRate(new FailOverTask(), failOverTimeout, failOverTimeout);
        } else if (!failOnNoRead && failOverTimer != null) {
            failOverTimer.cancel();
            failOverTimer = null;
        }
    }

    public boolean isFailOnNoRead() {
        return failOnNoRead;
    }

    /**
     * Runs on the timer thread. A lastReadTime of 0 means nothing has been read yet.
     */
    private class FailOverTask extends TimerTask {
        @Override
        public void run() {
            ReadServerThread thread = readThread;
            long theLastReadTime = getLastReadTime();
            if (thread != null && theLastReadTime != 0
                    && System.currentTimeMillis() - theLastReadTime > failOverTimeout && !thread.getStopped()) {
                thread.failedToReadTimeout();
            }
        }
    }

    /**
     * One packet as read off the wire, waiting on the read queue.
     */
    public static final class ReadPacket {
        private final int packetType;
        private final int numTicks;
        private final byte[] body;

        ReadPacket(int packetType, int numTicks, byte[] body) {
            this.packetType = packetType;
            this.numTicks = numTicks;
            this.body = body;
        }
    }
}
