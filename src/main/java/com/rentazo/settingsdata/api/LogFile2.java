package com.rentazo.settingsdata.api;

import com.rentazo.util.Debug;
import com.rentazo.util.StringOut;

/**
 * The log of the settings data layer. Lines go to {@link StringOut} under the SETTINGS_DATA type;
 * lines given a level are written only when StringOut's developer level lets them through, and
 * byte dumps only at level {@link #DUMP_LEVEL}.
 */
public final class LogFile2 {

    private static final String TYPE = "SETTINGS_DATA";
    /** The level byte arrays are dumped at. */
    public static final int DUMP_LEVEL = 2;

    private LogFile2() {
    }

    public static void println(String text) {
        StringOut.println(TYPE, text);
    }

    public static void println(int level, String text) {
        StringOut.println(level, text);
    }

    public static void printException(Throwable throwable) {
        StringOut.printException(throwable);
    }

    public static void printStackTrace(Throwable throwable) {
        StringOut.printException(throwable);
    }

    public static void printStackTrace(Throwable throwable, String message) {
        StringOut.println(TYPE, message);
        StringOut.printException(throwable);
    }

    /**
     * Writes the bytes in hex, 32 to a line, after the label.
     */
    public static void dumpByteArray(byte[] data, String label) {
        if (data == null) {
            StringOut.println(DUMP_LEVEL, label + ": null");
        } else {
            StringOut.println(DUMP_LEVEL, label + " (" + data.length + " bytes)" + System.lineSeparator()
                    + Debug.calcByteString(data, 0, data.length, 32));
        }
    }

    /**
     * Writes where the log goes and at what level.
     */
    public static void status() {
        println("LogFile2 status: log=" + StringOut.getLogFile() + ", devLevel=" + StringOut.getDevLevel()
                + ", logging=" + StringOut.isLogging());
    }
}
