package com.rentazo.fa.data.log;

import com.rentazo.util.HomeDirectoryUtil;
import com.rentazo.util.StringOut;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * Writes every log line of a signed-in user to one file of that user, named
 * user-domain-debug.log in the log directory; the file is started afresh each session.
 */
public class FileLoggerThread extends LogThread {

    private PrintWriter writer;

    FileLoggerThread(String userId, String domain) {
        super(FileLoggerThread.class.getSimpleName());
        final File logFile = new File(HomeDirectoryUtil.findLogDirectory(), userId + '-' + domain + "-debug.log");
        try {
            writer = NPrintWriter.getNPrintWriter(new FileOutputStream(logFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    boolean log(String string) {
        if (StringOut.isLogging() && writer != null) {
            writer.print(string);
            writer.flush();
        }
        return true;
    }

    @Override
    void finished() {
        if (writer != null) {
            writer.close();
        }
    }
}
