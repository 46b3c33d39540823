package com.rentazo.util;

import java.io.PrintWriter;

/**
 * Receives everything that is written through {@link StringOut}. The overloads that take an int
 * are filtered by the developer level, those that take a user name by the current user.
 */
public interface StringOutDelegate {

    String getLogFile();

    PrintWriter getPrintWriter(boolean create);

    PrintWriter getPrintWriter();

    void setPrintWriter(PrintWriter writer);

    void printException(Throwable throwable);

    void printException(int dLevel, Throwable throwable);

    void printException(String userName, Throwable throwable);

    void println(int dLevel, byte[] bytes);

    void println(int dLevel, String outString);

    void println(int dLevel, Object obj);

    void println(String userName, byte[] bytes);

    void println(String userName, String outString);

    void println(String userName, String subType, String outString);

    void println(String userName, Object obj);

    void println(String outString);

    void println(byte[] bytes);

    void println(Object object);

    void println(int iOut);

    void print(int dLevel, String outString);

    void print(String userName, String outString);

    void print(String outString);

    /** Logs a window event; plain delegates write it as a line. */
    default void printWindow(String message) {
        println(message);
    }

    /** Logs an informational message; plain delegates write it as a line. */
    default void printInfo(String message) {
        println(message);
    }

    /** Logs a warning; plain delegates write it as a line. */
    default void printWarning(String message) {
        println(message);
    }

    /** Logs an error; plain delegates write it as a line. */
    default void printError(String message) {
        println(message);
    }

    int getDevLevel();

    boolean isUserLevel();

    void setDevLevel(int dLevel);

    void setUserLevel(boolean uLevel);

    String getUser();

    void setUser(String uName);

    boolean isLogging();

    void setLogging(boolean logging);

    boolean isShouldAppendToExistingFile();

    void setShouldAppendToExistingFile(boolean shouldAppendToExistingFile);

    /**
     * Element 0 is this method, element 1 its caller.
     */
    default StackTraceElement[] getStackTraceElements() {
        return new Throwable().getStackTrace();
    }

    void trace(int debugLevel, String message);

    void trace(String userName, String message);

    void trace(String message);

    void stackTrace(String message);

    void stackTrace(int dLevel, String message);

    void stackTrace(String userName, String message);

    /**
     * @return the contents of the current log
     */
    String dumpLog();

    /** Writes what is pending and closes the log. */
    void close();
}
