package com.rentazo.connection;

import com.rentazo.util.StringOut;

import java.io.IOException;

/**
 * Calls readResponse repeatedly until asked to stop. A read error ends the loop; unless the
 * connection was being stopped, the connection is then told it was lost (expectedly, when it was
 * being closed). A dummy connection has no server behind it to lose, so its errors only end the
 * loop.
 */
public class ReadServerThread extends Thread {

    protected final ServerConnection connection;
    protected final boolean dummyConnection;
    protected volatile boolean stopping = false;
    // false from the start: a reader that is started but not yet running already counts as
    // connected (ServerConnection.isConnected), so requests sent right after a logon go out
    protected volatile boolean stopped = false;
    private volatile boolean failedToRead = false;

    public ReadServerThread(ServerConnection connection, boolean dummyConnection) {
        super("ReadServerThread {" + connection + "}");
        this.connection = connection;
        this.dummyConnection = dummyConnection;
        setDaemon(true);
    }

    /**
     * Only sets the flag; it takes effect once the current read returns. stopReading also
     * interrupts the thread and closes nothing.
     */
    public void flushAndStop() {
        stopping = true;
    }

    @Override
    public void run() {
        stopped = false;
        while (!stopping) {
            try {
                connection.readResponse();
                // set from the fail-over timer; checked once a read returns
                if (failedToRead) {
                    throw new IOException("Timeout. No data received from server.");
                }
            } catch (Exception e) {
                if (!stopping) {
                    stopping = true;
                    StringOut.println("SECURITY", "Read from " + connection + " failed: " + e);
                    if (!dummyConnection) {
                        connection.setConnectionLost(connection.getConnectionClosing());
                    }
                }
            }
        }
        stopped = true;
    }

    public boolean getStopped() {
        return stopped;
    }

    public void failedToReadTimeout() {
        failedToRead = true;
    }
}
