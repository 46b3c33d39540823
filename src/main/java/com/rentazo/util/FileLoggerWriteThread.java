/*
 * Background thread that repeatedly pulls batches of timestamped messages from a
 * MessageQueueProvider and writes them to a per-user log file, flushing after each batch. An
 * interrupt, sent by close(), ends the loop, after which it drains whatever remains once more and
 * closes the file.
 */
package com.rentazo.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class FileLoggerWriteThread extends Thread {

    private static final int MESSAGE_BLOCK_SIZE = 1_000;

    private final List<String> messages = new ArrayList<>();

    private final MessageQueueProvider provider;

    private final File logFile;

    private PrintWriter writer;

    public FileLoggerWriteThread(String userName, String domain, MessageQueueProvider provider) {
        // The file is userName-domain-debug.log in the directory
        // HomeDirectoryUtil.findLogDirectory returns; PrintWriter(File) creates it or truncates an
        // existing one.
        this.logFile = new File(HomeDirectoryUtil.findLogDirectory(),
                                userName + '-' + domain + "-debug.log");
        this.provider = provider;
        try {
            writer = new PrintWriter(logFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        setName(getClass().getSimpleName());
        while (!isInterrupted()) {
            // Blocks until at least one message is queued; an interrupt during that wait returns
            // with the flag set, so the loop ends after this batch.
            provider.drainTo(messages, MESSAGE_BLOCK_SIZE);
            for (String message : messages) {
                writer.print(message);
            }
            writer.flush();
            messages.clear();
        }
        // we were interrupted, so flush out the rest in a single drain.
        provider.drainTo(messages);
        for (String message : messages) {
            writer.print(message);
        }
        messages.clear();
        writer.flush();
        writer.close();
    }

    public void close() {
        interrupt();
    }
}
