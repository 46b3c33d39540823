/*
 * Sends every log call through static methods to one replaceable StringOutDelegate, and formats
 * byte counts for display. Each static method reads the volatile delegate field at call time and
 * passes its arguments on unchanged, so a delegate installed with setDelegate receives all later
 * output. Settings such as level and user live in each delegate. The built-in console delegate
 * applies a filter to most calls before writing: the developer level for level-tagged calls, the
 * current user for name-tagged ones, and the user-level flag for untagged ones. It then adds a
 * time stamp and writes under a lock to a writer over System.out that it creates on first use.
 */
package com.rentazo.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The log every part of the program writes to. Each call is handed to the installed
 * {@link StringOutDelegate}; until one is set with {@link #setDelegate(StringOutDelegate)} the
 * lines go to the console.
 */
public class StringOut {

    /** Units used by {@link StringOut#formatBytes(long, BinaryUnit)}. */
    public enum BinaryUnit {
        /** Powers of 1000: kB, MB, GB... */
        SI(1000, "kMGTPE", "B"),
        /** Powers of 1024: KiB, MiB, GiB... */
        IEC(1024, "KMGTPE", "iB");

        private final int base;
        /**
         * One letter per power of the base, starting at the first power; formatBytes takes the
         * letter at index exponent minus one.
         */
        private final String prefixes;
        private final String suffix;

        BinaryUnit(int base, String prefixes, String suffix) {
            this.base = base;
            this.prefixes = prefixes;
            this.suffix = suffix;
        }
    }

    /** The delegate all output goes to. */
    protected static volatile StringOutDelegate delegate = new ConsoleDelegate();

    /**
     * Protected rather than private, so the class can be subclassed although it only has static
     * members.
     */
    protected StringOut() {
    }

    /**
     * A null argument is ignored, so the field never becomes null and the forwarding calls below
     * need no check. Level, user and writer settings stay with the old delegate and are not copied
     * to the new one.
     */
    public static void setDelegate(StringOutDelegate newDelegate) {
        if (newDelegate != null) {
            delegate = newDelegate;
        }
    }

    /**
     * The console delegate returns null, since it writes to no file.
     */
    public static String getLogFile() {
        return delegate.getLogFile();
    }

    // ----- println -----

    public static void println(String outString) {
        delegate.println(outString);
    }

    public static void println(Object object) {
        delegate.println(object);
    }

    public static void println(byte[] bytes) {
        delegate.println(bytes);
    }

    public static void println(int iOut) {
        delegate.println(iOut);
    }

    public static void println(int dLevel, String outString) {
        delegate.println(dLevel, outString);
    }

    public static void println(int dLevel, Object obj) {
        delegate.println(dLevel, obj);
    }

    public static void println(int dLevel, byte[] bytes) {
        delegate.println(dLevel, bytes);
    }

    /**
     * The first argument is a user name or a log type, as the delegate reads it.
     */
    public static void println(String userName, String outString) {
        delegate.println(userName, outString);
    }

    public static void println(String userName, Object obj) {
        delegate.println(userName, obj);
    }

    public static void println(String userName, byte[] bytes) {
        delegate.println(userName, bytes);
    }

    public static void println(String userName, String subType, String outString) {
        delegate.println(userName, subType, outString);
    }

    // ----- print -----

    public static void print(String outString) {
        delegate.print(outString);
    }

    public static void print(int dLevel, String outString) {
        delegate.print(dLevel, outString);
    }

    public static void print(String userName, String outString) {
        delegate.print(userName, outString);
    }

    /**
     * Formats as {@link String#format(String, Object...)} does and prints the result; the format
     * supplies its own line end (%n).
     */
    public static void format(String format, Object... args) {
        // The text is built here even if the delegate then drops it, and goes through print, so no
        // line end is added.
        delegate.print(String.format(format, args));
    }

    /**
     * The window, info, warning and error calls reach the delegate separately, but
     * StringOutDelegate's defaults turn each into a plain println; the console delegate therefore
     * hides them when user level is on.
     */
    public static void printWindow(String message) {
        delegate.printWindow(message);
    }

    public static void printInfo(String message) {
        delegate.printInfo(message);
    }

    public static void printWarning(String message) {
        delegate.printWarning(message);
    }

    public static void printError(String message) {
        delegate.printError(message);
    }

    // ----- exceptions and traces -----

    public static void printException(Throwable throwable) {
        delegate.printException(throwable);
    }

    public static void printException(int dLevel, Throwable throwable) {
        delegate.printException(dLevel, throwable);
    }

    public static void printException(String userName, Throwable throwable) {
        delegate.printException(userName, throwable);
    }

    /**
     * The console delegate's frame skipping relies on this exact depth: the delegate method is
     * called from here, so the caller of this method is the first frame printed.
     */
    public static void stackTrace(String message) {
        delegate.stackTrace(message);
    }

    public static void stackTrace(int dLevel, String message) {
        delegate.stackTrace(dLevel, message);
    }

    public static void stackTrace(String userName, String message) {
        delegate.stackTrace(userName, message);
    }

    // ----- levels -----

    public static int getDevLevel() {
        return delegate.getDevLevel();
    }

    /**
     * Changes only the current delegate; a delegate set later starts from its own level.
     */
    public static void setDevLevel(int dLevel) {
        delegate.setDevLevel(dLevel);
    }

    public static void setUserLevel(boolean uLevel) {
        delegate.setUserLevel(uLevel);
    }

    public static void setUser(String uName) {
        delegate.setUser(uName);
    }

    public static boolean isLogging() {
        return delegate.isLogging();
    }

    public static void setLogging(boolean logging) {
        delegate.setLogging(logging);
    }

    /**
     * Formats a byte count with one decimal in the given unit, for example 1536 bytes gives
     * "1.5 kB" in SI and "1.5 KiB" in IEC; counts below one unit stay in bytes ("512 B").
     */
    public static String formatBytes(long bytes, BinaryUnit unit) {
        int base = unit.base;
        // Math.abs(Long.MIN_VALUE) stays negative and would pass the check below, so that one
        // value is replaced by Long.MAX_VALUE to send it down the scaling path.
        long abs = (bytes == Long.MIN_VALUE) ? Long.MAX_VALUE : Math.abs(bytes);
        if (abs < base) {
            // The signed count is kept, so -512 gives "-512 B".
            return bytes + " B";
        }
        int exp = 0;
        // A double copy keeps the sign: -2048 in IEC divides once to -2.0 and prints "-2.0 KiB".
        double value = bytes;
        // For example, 5,000,000 in SI becomes 5000.0 and then 5.0, which ends with exp 2 and the
        // letter 'M'. Once the prefixes run out the number just grows, so output never goes past
        // the last letter.
        while (Math.abs(value) >= base && exp < unit.prefixes.length()) {
            value /= base;
            exp++;
        }
        // exp is at least 1 here, because the absolute value was at least one unit, so charAt
        // never reads index -1; Locale.US makes the decimal mark a dot.
        return String.format(Locale.US, "%.1f %c%s", value, unit.prefixes.charAt(exp - 1), unit.suffix);
    }

    /**
     * The delegate used until another is set: writes timestamped lines to System.out. The
     * developer level starts from the "debug" system property (-1 without it); a level-tagged line
     * is written when its level is at most that level, or always when the level is 0. With the
     * user level on, only the lines for the current user are written.
     */
    private static final class ConsoleDelegate implements StringOutDelegate {
        private static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");
        /**
         * SimpleDateFormat keeps mutable state and is not thread-safe, so each logging thread gets
         * its own instance.
         */
        private final ThreadLocal<SimpleDateFormat> timeFormat =
                ThreadLocal.withInitial(() -> new SimpleDateFormat("HH:mm:ss::SSS zzz"));
        /**
         * The settings are volatile, so a setter called on one thread is seen by logging threads
         * without a lock.
         */
        private volatile int devLevel = Integer.getInteger("debug", -1);
        private volatile boolean userLevel = false;
        /**
         * Starts empty, so only calls whose user name is "" match until setUser is called.
         */
        private volatile String user = "";
        private volatile boolean logging = true;
        private volatile boolean shouldAppendToExistingFile = false;
        private PrintWriter writer;

        /**
         * With developer level 2, levels 0 to 2 print and 3 does not; with the default -1, a
         * level-0 line is dropped; with developer level 0, every level prints.
         */
        private boolean levelPasses(int dLevel) {
            return dLevel <= devLevel || devLevel == 0;
        }

        /**
         * A null name never matches, and after setUser(null) no name matches.
         */
        private boolean userPasses(String userName) {
            return userName != null && userName.equals(user);
        }

        /**
         * The logging flag is checked before any formatting. The line is built outside the lock,
         * and print and flush run inside it, so lines from different threads don't mix.
         */
        private void write(String text, boolean newLine) {
            if (!logging) {
                return;
            }
            String line = '[' + timeFormat.get().format(new Date()) + "] " + text + (newLine ? LINE_SEPARATOR : "");
            PrintWriter out = getPrintWriter();
            synchronized (this) {
                out.print(line);
                out.flush();
            }
        }

        private String exceptionText(Throwable throwable) {
            StringWriter sw = new StringWriter();
            // The stack trace text already ends with a line end, so the callers pass newLine
            // false.
            throwable.printStackTrace(new PrintWriter(sw));
            return sw.toString();
        }

        private String bytesText(byte[] bytes) {
            // The array must not be null, since its length is read; the whole array is passed,
            // with 32 as the last argument.
            return Debug.calcByteString(bytes, 0, bytes.length, 32);
        }

        private String stackText() {
            StringBuilder buffer = new StringBuilder("Stack Trace").append(LINE_SEPARATOR);
            StackTraceElement[] elements = new Throwable().getStackTrace();
            // skip stackText, the delegate method and StringOut's static method
            for (int i = 3; i < elements.length; i++) {
                // When a delegate method is called directly rather than through StringOut,
                // starting at index 3 also skips the direct caller's own frame.
                buffer.append("\tat ").append(elements[i]).append(LINE_SEPARATOR);
            }
            return buffer.toString();
        }

        private String traceText() {
            StackTraceElement[] elements = getStackTraceElements();
            // skip getStackTraceElements, traceText and the trace method
            if (elements.length <= 3) {
                return "";
            }
            // Element 3 is the code that called the trace method on this delegate, since StringOut
            // has no trace wrapper. The result looks like "line=42\t,pkg.Foo.bar,source=Foo.java".
            StackTraceElement element = elements[3];
            return "line=" + element.getLineNumber() + "\t," + element.getClassName() + "." + element.getMethodName()
                    + ",source=" + element.getFileName();
        }

        @Override
        public String getLogFile() {
            return null;
        }

        @Override
        public PrintWriter getPrintWriter(boolean create) {
            // With create false the field is returned as is, which is null before the first write
            // or after setPrintWriter(null).
            return create ? getPrintWriter() : writer;
        }

        @Override
        public synchronized PrintWriter getPrintWriter() {
            // Created only once, because the check and the assignment hold the same monitor.
            if (writer == null) {
                writer = new PrintWriter(new PrintStream(System.out), true);
            }
            return writer;
        }

        @Override
        public synchronized void setPrintWriter(PrintWriter writer) {
            // Later writes go to this writer; null makes the next write create a new console
            // writer.
            this.writer = writer;
        }

        @Override
        public void printException(Throwable throwable) {
            if (throwable != null && !userLevel) {
                write(exceptionText(throwable), false);
            }
        }

        @Override
        public void printException(int dLevel, Throwable throwable) {
            if (throwable != null && levelPasses(dLevel)) {
                write(exceptionText(throwable), false);
            }
        }

        @Override
        public void printException(String userName, Throwable throwable) {
            if (throwable != null && userPasses(userName)) {
                write(exceptionText(throwable), false);
            }
        }

        @Override
        public void println(int dLevel, byte[] bytes) {
            if (levelPasses(dLevel)) {
                write(bytesText(bytes), true);
            }
        }

        @Override
        public void println(int dLevel, String outString) {
            if (levelPasses(dLevel)) {
                write(outString, true);
            }
        }

        @Override
        public void println(int dLevel, Object obj) {
            if (levelPasses(dLevel)) {
                write(String.valueOf(obj), true);
            }
        }

        @Override
        public void println(String userName, byte[] bytes) {
            if (userPasses(userName)) {
                write(bytesText(bytes), true);
            }
        }

        /**
         * Without the user level the first argument is read as a log type and the line is written
         * after it; with it, only the current user's lines are written.
         */
        @Override
        public void println(String userName, String outString) {
            // With user level off, println("LOGIN", "ok") writes "LOGIN: ok". With user level on
            // it writes "ok" only when "LOGIN" is the current user.
            if (!userLevel) {
                write(userName + ": " + outString, true);
            } else if (userPasses(userName)) {
                write(outString, true);
            }
        }

        @Override
        public void println(String userName, String subType, String outString) {
            if (!userLevel) {
                write(userName + " " + subType + ": " + outString, true);
            } else if (userPasses(userName)) {
                write(outString, true);
            }
        }

        @Override
        public void println(String userName, Object obj) {
            // Unlike the String overload, this one has no log-type form: it writes only when the
            // name equals the current user, whether user level is on or off.
            if (userPasses(userName)) {
                write(String.valueOf(obj), true);
            }
        }

        @Override
        public void println(String outString) {
            if (!userLevel) {
                write(outString, true);
            }
        }

        @Override
        public void println(byte[] bytes) {
            if (!userLevel) {
                write(bytesText(bytes), true);
            }
        }

        @Override
        public void println(Object object) {
            // String.valueOf turns null into "null", and going through println(String) applies the
            // same user-level check.
            println(String.valueOf(object));
        }

        @Override
        public void println(int iOut) {
            println(String.valueOf(iOut));
        }

        @Override
        public void print(int dLevel, String outString) {
            if (levelPasses(dLevel)) {
                write(outString, false);
            }
        }

        @Override
        public void print(String userName, String outString) {
            if (userPasses(userName)) {
                write(outString, false);
            }
        }

        @Override
        public void print(String outString) {
            if (!userLevel) {
                write(outString, false);
            }
        }

        @Override
        public int getDevLevel() {
            return devLevel;
        }

        @Override
        public boolean isUserLevel() {
            return userLevel;
        }

        @Override
        public void setDevLevel(int dLevel) {
            devLevel = dLevel;
        }

        @Override
        public void setUserLevel(boolean uLevel) {
            userLevel = uLevel;
        }

        @Override
        public String getUser() {
            return user;
        }

        @Override
        public void setUser(String uName) {
            user = uName;
        }

        @Override
        public boolean isLogging() {
            return logging;
        }

        @Override
        public void setLogging(boolean logging) {
            this.logging = logging;
        }

        @Override
        public boolean isShouldAppendToExistingFile() {
            return shouldAppendToExistingFile;
        }

        @Override
        public void setShouldAppendToExistingFile(boolean shouldAppendToExistingFile) {
            this.shouldAppendToExistingFile = shouldAppendToExistingFile;
        }

        @Override
        public void trace(int debugLevel, String message) {
            if (levelPasses(debugLevel)) {
                // The caller line goes on its own line below the message, and write adds the final
                // line end.
                write(message + LINE_SEPARATOR + traceText(), true);
            }
        }

        @Override
        public void trace(String userName, String message) {
            if (userPasses(userName)) {
                write(message + LINE_SEPARATOR + traceText(), true);
            }
        }

        @Override
        public void trace(String message) {
            if (!userLevel) {
                write(message + LINE_SEPARATOR + traceText(), true);
            }
        }

        @Override
        public void stackTrace(String message) {
            if (!userLevel) {
                // Passes false because stackText already ends each frame with a line end.
                write(message + LINE_SEPARATOR + stackText(), false);
            }
        }

        @Override
        public void stackTrace(int dLevel, String message) {
            if (levelPasses(dLevel)) {
                write(message + LINE_SEPARATOR + stackText(), false);
            }
        }

        @Override
        public void stackTrace(String userName, String message) {
            if (userPasses(userName)) {
                write(message + LINE_SEPARATOR + stackText(), false);
            }
        }

        /** The console keeps no copy of what it wrote. */
        @Override
        public String dumpLog() {
            return "";
        }

        @Override
        public synchronized void close() {
            // Only flushes: the writer and System.out under it stay open, so logging keeps working
            // after close.
            if (writer != null) {
                writer.flush();
            }
        }
    }
}
