package com.rentazo.log.cache;

import com.rentazo.util.logs.cache.LogCacheManager;
import com.rentazo.util.logs.cache.LogCacheManagerUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stores exceptions in the metric log cache and sends each to the server at once, off the thread
 * that logged it. Exceptions given before the cache is set wait in the queue.
 */
public class MetricExceptionThread extends Thread {

    private final BlockingQueue<String> queue = new LinkedBlockingQueue<>();
    private final String fileName;
    private volatile LogCacheManager logCacheManager;
    private volatile boolean closed = false;

    /**
     * @param fileName the metric log file name the exceptions are stored under
     */
    public MetricExceptionThread(String fileName) {
        super("MetricExceptionThread");
        this.fileName = fileName;
    }

    public void setLogCacheManager(LogCacheManager logCacheManager) {
        this.logCacheManager = logCacheManager;
        synchronized (this) {
            notifyAll();
        }
    }

    /**
     * Queues an exception, given as the lines of its trace.
     */
    public void sendException(String[] lines) {
        if (!closed && lines != null && lines.length > 0) {
            queue.add(String.join(System.lineSeparator(), lines));
        }
    }

    @Override
    public void run() {
        while (!closed) {
            try {
                synchronized (this) {
                    while (logCacheManager == null && !closed) {
                        wait();
                    }
                }
                String message = queue.take();
                LogCacheManager manager = logCacheManager;
                if (manager != null) {
                    int entryID = MetricLogThread.nextEntryID();
                    manager.insertLogDetails(entryID, fileName, LogCacheManagerUtil.getMDUserID(),
                            LogType.LogEvent.EXCEPTION.getType(), LogCacheManagerUtil.getSubType("EXCEPTION", message), message);
                    manager.sendException(fileName, message, entryID);
                }
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    public void close() {
        closed = true;
        queue.clear();
        interrupt();
    }
}
