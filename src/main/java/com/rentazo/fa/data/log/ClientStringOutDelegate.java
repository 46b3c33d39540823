package com.rentazo.fa.data.log;

import com.rentazo.log.cache.LogType;
import com.rentazo.util.Debug;
import com.rentazo.util.StringOutDelegate;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The client's log delegate: a {@link StringOutDelegate} that also takes typed log events, QA and
 * custom metric lines, and keeps a dump log. The developer-level and user-filtered overloads are
 * served here: a line written at a level passes when the level is at most the developer level, or
 * when that level is 0; a line written for a user passes when that user is the current one. The
 * level starts at the "debug" system property, -1 without it.
 */
public interface ClientStringOutDelegate extends StringOutDelegate {

    void println(LogType.LogEvent logEvent, String outString);

    void printQA(String message);

    void printCustomMetric(String subType, String message);

    PrintWriter getDumpPrintWriter();

    /** The developer level, user level and user of each delegate. */
    final class Filter {
        private static final Map<ClientStringOutDelegate, Filter> FILTERS = Collections.synchronizedMap(new WeakHashMap<>());

        private volatile int devLevel = Integer.getInteger("debug", -1);
        private volatile boolean userLevel = false;
        private volatile String user = "";

        private Filter() {
        }

        static Filter of(ClientStringOutDelegate delegate) {
            return FILTERS.computeIfAbsent(delegate, d -> new Filter());
        }

        boolean levelPasses(int dLevel) {
            return dLevel <= devLevel || devLevel == 0;
        }

        boolean userPasses(String userName) {
            return userName != null && userName.equals(user);
        }

        static String bytesText(byte[] bytes) {
            return bytes == null ? "null" : Debug.calcByteString(bytes, 0, bytes.length, 32);
        }
    }

    @Override
    default int getDevLevel() {
        return Filter.of(this).devLevel;
    }

    @Override
    default void setDevLevel(int dLevel) {
        Filter.of(this).devLevel = dLevel;
    }

    @Override
    default boolean isUserLevel() {
        return Filter.of(this).userLevel;
    }

    @Override
    default void setUserLevel(boolean uLevel) {
        Filter.of(this).userLevel = uLevel;
    }

    @Override
    default String getUser() {
        return Filter.of(this).user;
    }

    @Override
    default void setUser(String uName) {
        Filter.of(this).user = uName;
    }

    @Override
    default void println(int dLevel, String outString) {
        if (Filter.of(this).levelPasses(dLevel)) {
            println(LogType.LogEvent.DEBUG, outString);
        }
    }

    @Override
    default void println(int dLevel, Object obj) {
        println(dLevel, String.valueOf(obj));
    }

    @Override
    default void println(int dLevel, byte[] bytes) {
        if (Filter.of(this).levelPasses(dLevel)) {
            println(LogType.LogEvent.DEBUG, Filter.bytesText(bytes));
        }
    }

    @Override
    default void print(int dLevel, String outString) {
        println(dLevel, outString);
    }

    @Override
    default void println(String userName, byte[] bytes) {
        if (Filter.of(this).userPasses(userName)) {
            println(Filter.bytesText(bytes));
        }
    }

    @Override
    default void println(String userName, Object obj) {
        if (Filter.of(this).userPasses(userName)) {
            println(String.valueOf(obj));
        }
    }

    @Override
    default void print(String userName, String outString) {
        if (Filter.of(this).userPasses(userName)) {
            println(outString);
        }
    }

    @Override
    default void println(byte[] bytes) {
        println(Filter.bytesText(bytes));
    }

    @Override
    default void println(Object object) {
        println(String.valueOf(object));
    }

    @Override
    default void println(int iOut) {
        println(String.valueOf(iOut));
    }

    /**
     * The client log is written in timestamped entries, so a print is an entry of its own.
     */
    @Override
    default void print(String outString) {
        println(outString);
    }

    @Override
    default void printException(int dLevel, Throwable throwable) {
        if (Filter.of(this).levelPasses(dLevel)) {
            printException(throwable);
        }
    }

    @Override
    default void printException(String userName, Throwable throwable) {
        if (Filter.of(this).userPasses(userName)) {
            printException(throwable);
        }
    }

    /**
     * Logs the message with the time and the stack it was called from.
     */
    @Override
    default void stackTrace(String message) {
        println(LogType.LogEvent.STACK_TRACE, message + NStringOutDelegate._getStackTrace());
    }

    @Override
    default void stackTrace(int dLevel, String message) {
        if (Filter.of(this).levelPasses(dLevel)) {
            stackTrace(message);
        }
    }

    @Override
    default void stackTrace(String userName, String message) {
        if (Filter.of(this).userPasses(userName)) {
            stackTrace(message);
        }
    }
}
