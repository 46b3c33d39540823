package com.rentazo.fa.data.log;

import com.rentazo.util.StringOut;

import java.io.PrintWriter;

/**
 * Writes the dump log.
 */
public class DumpLogThread extends LogThread {
    DumpLogThread() {
        super(DumpLogThread.class.getSimpleName());
    }

    /**
     * Nothing is written while logging is off or no dump file could be opened; the line is taken
     * all the same.
     */
    @Override
    boolean log(String string) {
        if (StringOut.isLogging()) {
            PrintWriter writer = NStringOutDelegate.NStringOut.getDumpPrintWriter();
            if (writer != null) {
                writer.print(string);
                writer.flush();
            }
        }
        return true;
    }
}
