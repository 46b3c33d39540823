/*
 * Log thread whose log step prints each string to the OE print writer and flushes at once, only
 * while StringOut logging is on; it returns true even when nothing is written.
 */
package com.rentazo.fa.data.log;

import com.rentazo.util.StringOut;

import java.io.PrintWriter;

public class OELogThread extends LogThread {
    OELogThread() {
        super(OELogThread.class.getSimpleName());
    }

    @Override
    boolean log(String string) {
        if (StringOut.isLogging()) { // NSTRINGOUT
            PrintWriter writer = NStringOutDelegate.NStringOut.getOEPrintWriter();
            if (writer != null) {
                writer.print(string); // NSTRINGOUT
                writer.flush(); // NSTRINGOUT
            }
        }
        return true;
    }
}
