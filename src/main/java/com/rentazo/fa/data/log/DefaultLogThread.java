package com.rentazo.fa.data.log;

import com.rentazo.util.StringOut;

import java.io.PrintWriter;

/**
 * Writes the debug log.
 */
public class DefaultLogThread extends LogThread {
    DefaultLogThread() {
        super(DefaultLogThread.class.getSimpleName());
    }

    /**
     * Nothing is written while logging is off or no log file could be opened; the line is taken
     * all the same.
     */
    @Override
    boolean log(String string) {
        if (StringOut.isLogging()) {
            PrintWriter writer = NStringOutDelegate.NStringOut.getPrintWriter();
            if (writer != null) {
                writer.print(string);
                writer.flush();
            }
        }
        return true;
    }
}
