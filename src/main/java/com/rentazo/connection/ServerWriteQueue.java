package com.rentazo.connection;

import com.rentazo.fa.data.MDSecureSocketData;
import com.rentazo.util.StringOut;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A single writer thread drains the queue, so callers of addPacket never wait on the socket.
 */
public class ServerWriteQueue extends Thread {

    /** group, message, request ID, client address, client port, one 0xFF byte and the data length */
    private static final int HEADER_SIZE = 19;

    private final BlockingQueue<ServerWritePacket> writeQueue = new LinkedBlockingQueue<ServerWritePacket>();
    private final NDataOutputStream dataOutputStream;
    private final ServerConnection connection;
    private final boolean logSends = Boolean.getBoolean("logSends");

    public ServerWriteQueue(ServerConnection connection, NDataOutputStream dataOutputStream) {
        super(ServerWriteQueue.class.getSimpleName() + " " + connection);
        if (dataOutputStream == null) {
            throw new IllegalArgumentException("parameter 'dataOutputStream' cannot be null");
        }
        this.connection = connection;
        this.dataOutputStream = dataOutputStream;
        setDaemon(true);
    }

    public void addPacket(ServerWritePacket packet) {
        writeQueue.add(packet);
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            try {
                writePacket(writeQueue.take());
            } catch (InterruptedException e) {
                interrupt();
            } catch (Exception e) {
                StringOut.printException(e);
            }
        }
    }

    /**
     * Writes the frame little-endian: group, message, request ID, client address, client port,
     * one 0xFF byte, data length, then the data. A packet with a secure socket key goes out
     * encrypted as one block, preceded by the block's length, as the login frames do.
     */
    private void writePacket(ServerWritePacket packet) throws IOException {
        byte[] data = packet.getData() == null ? new byte[0] : packet.getData();
        ByteBuffer frame = ByteBuffer.allocate(HEADER_SIZE + data.length);
        frame.order(ByteOrder.LITTLE_ENDIAN);
        frame.putShort(packet.getGroup());
        frame.putShort(packet.getMessage());
        frame.putInt(packet.getRequestID());
        frame.putInt(connection.clientAddress);
        frame.putShort((short) connection.clientPort);
        frame.put((byte) 0xFF);
        frame.putInt(data.length);
        frame.put(data);

        MDSecureSocketData secureSocketData = packet.getSecureSocketData();
        synchronized (dataOutputStream) {
            if (secureSocketData != null) {
                byte[] encrypted = secureSocketData.encrypt(frame.array());
                dataOutputStream.writeByteSwappedInt(encrypted.length);
                dataOutputStream.write(encrypted);
            } else {
                dataOutputStream.write(frame.array());
            }
            if (packet.isDoFlush()) {
                dataOutputStream.flush();
            }
        }

        // Messages with ID 0 (the keep-alive) are never logged.
        if (logSends && packet.getMessage() != 0) {
            StringOut.println("MESSAGE", "Sending:" + packet);
        }
    }

    /**
     * Once the loop ends, packets still queued are never written.
     */
    public void cancel() {
        interrupt();
    }
}
