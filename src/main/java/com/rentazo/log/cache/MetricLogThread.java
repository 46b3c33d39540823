package com.rentazo.log.cache;

import com.rentazo.util.logs.cache.LogCacheManager;
import com.rentazo.util.logs.cache.LogCacheManagerUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Writes log events into the metric log cache. Events are queued by insert and written by this
 * thread once a {@link LogCacheManager} is set; until then they wait in the queue. Each event is
 * stored under this session's file name with the next entry ID, its type as
 * {@link LogCacheManagerUtil#getCorrectType} settles it and its sub type (the category, or what
 * {@link LogCacheManagerUtil#getSubType} reads from the message).
 */
public class MetricLogThread extends Thread {

    private static final AtomicInteger ENTRY_ID = new AtomicInteger(0);
    private static final long POLL_MILLIS = 500;

    private final BlockingQueue<Entry> queue = new LinkedBlockingQueue<>();
    private final String fileName;
    private volatile LogCacheManager logCacheManager;
    private volatile boolean closed = false;

    public MetricLogThread() {
        super("MetricLogThread");
        fileName = "MetricLog_" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date());
    }

    /**
     * @return the name the events of this session are stored under
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * @return the ID for the next event stored in the cache
     */
    static int nextEntryID() {
        return ENTRY_ID.incrementAndGet();
    }

    /**
     * Sets the cache the queued events are written to, and records this session's file name in it.
     */
    public void setLogCacheManager(LogCacheManager logCacheManager) {
        if (logCacheManager != null) {
            logCacheManager.insertNewFileName(fileName);
        }
        this.logCacheManager = logCacheManager;
    }

    public void insert(String type, String message) {
        insert(type, null, message);
    }

    public void insert(String type, String category, String message) {
        if (!closed && message != null) {
            queue.add(new Entry(type, category, message));
        }
    }

    @Override
    public void run() {
        List<Entry> batch = new ArrayList<>();
        while (!closed) {
            try {
                LogCacheManager manager = logCacheManager;
                if (manager == null) {
                    TimeUnit.MILLISECONDS.sleep(POLL_MILLIS);
                    continue;
                }
                Entry first = queue.poll(POLL_MILLIS, TimeUnit.MILLISECONDS);
                if (first == null) {
                    continue;
                }
                batch.add(first);
                queue.drainTo(batch);
                write(manager, batch);
                batch.clear();
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    private void write(LogCacheManager manager, List<Entry> entries) {
        String userID = LogCacheManagerUtil.getMDUserID();
        for (Entry entry : entries) {
            String type = LogCacheManagerUtil.getCorrectType(entry.type, entry.message);
            String subType = (entry.category != null) ? entry.category : LogCacheManagerUtil.getSubType(type, entry.message);
            manager.insertLogDetails(nextEntryID(), fileName, userID, type, subType, entry.message);
        }
    }

    /**
     * Stops the thread. Unless it stops for an error, the events still queued are written first.
     */
    public void close(boolean isStopForError) {
        closed = true;
        interrupt();
        LogCacheManager manager = logCacheManager;
        if (!isStopForError && manager != null) {
            List<Entry> rest = new ArrayList<>();
            queue.drainTo(rest);
            write(manager, rest);
        }
        queue.clear();
    }

    private static final class Entry {
        final String type;
        final String category;
        final String message;

        Entry(String type, String category, String message) {
            this.type = type;
            this.category = category;
            this.message = message;
        }
    }
}
