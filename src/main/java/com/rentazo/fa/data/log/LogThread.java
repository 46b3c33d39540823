package com.rentazo.fa.data.log;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * Writes queued log lines on a thread of its own, so that logging never waits on a file. Each
 * subclass writes to its own log. A line the subclass does not take is kept and tried again.
 */
public abstract class LogThread extends Thread {

    private static final long RETRY_MILLIS = 500;

    private final BlockingDeque<String> lines = new LinkedBlockingDeque<>();
    private volatile boolean closed = false;

    protected LogThread(String name) {
        super(name);
    }

    /**
     * Queues a line, which is to carry its own line separator. Nothing is queued once closed.
     */
    public void addString(String string) {
        if (!closed && string != null) {
            lines.add(string);
        }
    }

    /**
     * @param string the line to write
     * @return true when the line is taken, false to have it tried again later
     */
    abstract boolean log(String string);

    @Override
    public void run() {
        try {
            while (!closed) {
                final String line = lines.poll(RETRY_MILLIS, TimeUnit.MILLISECONDS);
                if (line != null && !log(line)) {
                    lines.offerFirst(line);
                    Thread.sleep(RETRY_MILLIS);
                }
            }
        } catch (InterruptedException e) {
            // closed
        }
        flush();
        finished();
    }

    /**
     * Writes what is still queued; lines refused now are dropped.
     */
    private void flush() {
        String line;
        while ((line = lines.poll()) != null) {
            log(line);
        }
    }

    /**
     * Called on this thread once the last lines are written.
     */
    void finished() {
    }

    /**
     * Stops the thread once the queued lines are written.
     */
    public void close() {
        closed = true;
        interrupt();
    }
}
