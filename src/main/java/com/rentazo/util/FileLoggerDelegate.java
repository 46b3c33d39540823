/*
 * Logging delegate that prefixes messages with a timestamp and puts them on an in-memory queue. A
 * daemon FileLoggerWriteThread, started by the constructor, takes them off through drainTo and
 * writes them to a file. Each print, println, trace and stackTrace variant first filters by one of
 * three rules: the userLevel switch, a numeric level compared with devLevel, or a user name
 * matched against user. The constructor also redirects System.out and System.err into the same
 * queue, line by line, so the queue is the one point shared between calling threads and the
 * writer.
 */
package com.rentazo.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public class FileLoggerDelegate implements StringOutDelegate, MessageQueueProvider {
    /**
     * Unbounded blocking deque: producers call add from any thread without blocking, and drainTo
     * below is the consumer side used by the writer thread.
     */
    private final BlockingDeque<String> messageQueue = new LinkedBlockingDeque<>();
    private final String lineSeparator = System.getProperty("line.separator", "\n");
    /**
     * When true, privatePrint and privatePrintln discard everything, so no message of any kind
     * reaches the queue, whatever its level or user.
     */
    private boolean userLevel = false;
    /**
     * Stays -1 unless the debug system property is set; see the level checks for how it filters.
     */
    private int devLevel = -1;
    /**
     * Messages addressed by user name are kept only when the name equals this exactly; it starts
     * empty.
     */
    private String user = "";
    private FileLoggerWriteThread writerThread;
    private boolean logging = true;
    private boolean shouldAppendToExistingFile = false;


    public FileLoggerDelegate(String userName, String domain) {
        // Integer.getInteger reads the debug system property, e.g. -Ddebug=2, and returns null
        // when it is absent or not a number, leaving devLevel at -1.
        Integer tempInt = Integer.getInteger("debug");
        if (null != tempInt) {
            devLevel = tempInt;
        }
        setSystemOuts();
        writerThread = new FileLoggerWriteThread(userName, domain, this);
        // As a daemon the writer does not keep the JVM alive; close() is what makes it write out
        // the rest of the queue and close the file.
        writerThread.setDaemon(true);
        writerThread.start();
    }

    protected void setSystemOuts() {
        // Both System.out and System.err get this one PrintStream and its single line buffer, so
        // their output is joined into the same lines.
        final PrintStream ps = new PrintStream(
            new OutputStream() {
                private final StringBuilder string = new StringBuilder();

                /**
                 * Buffers the byte and logs the buffered line once a newline is written.
                 *
                 * @param b
                 * @throws IOException
                 */
                @Override
                public void write(int b) throws IOException {
                    // Each byte is cast straight to a char and appended. A line is queued only
                    // when its newline arrives, with the newline kept in the text, which is why
                    // privatePrint rather than privatePrintln is used. Text after the last newline
                    // stays buffered.
                    string.append((char) b);
                    if (b == '\n') {
                        privatePrint("[SysOut] " + string.toString());
                        string.setLength(0);
                    }
                }
            }
        );
        System.setOut(ps);
        System.setErr(ps);
    }

    @Override
    public String getLogFile() {
        return null;
    }

    private static ThreadLocal<SimpleDateFormat> timeFormatterPerThread = new ThreadLocal<SimpleDateFormat>() {
        public SimpleDateFormat initialValue() {
            return new SimpleDateFormat("HH:mm:ss::SSS zzz");
        }
    };

    private void privatePrintln(String string) {
        if (!userLevel) {
            String timeString = getDateTimeString();
            // Timestamp prefix plus the platform line separator; the text is queued rather than
            // written, so the caller never waits on file I/O.
            final String printString = '[' + timeString + "] " + string + lineSeparator;
            messageQueue.add(printString);
        }
    }

    /**
     * @return the current datetime appropriately formatted for printing to the log file.
     */
    private String getDateTimeString() {
        Date dateStringCreator = new Date();
        dateStringCreator.setTime(System.currentTimeMillis());
        SimpleDateFormat timeFormatter = timeFormatterPerThread.get();

        String dateTimeString;
        dateTimeString = timeFormatter.format(dateStringCreator);
        return dateTimeString;
    }

    /**
     * Like privatePrintln but with no line separator, so consecutive print calls each get a
     * timestamp yet run together on one line until a newline appears in the text.
     */
    private void privatePrint(String string) {
        if (!userLevel) {
            String timeString = getDateTimeString();
            final String printString = '[' + timeString + "] " + string;
            messageQueue.add(printString);
        }
    }

    @Override
    public PrintWriter getPrintWriter(boolean create) {
        return null;
    }

    @Override
    public PrintWriter getPrintWriter() {
        return null;
    }

    @Override
    public void setPrintWriter(PrintWriter writer) {

    }

    @Override
    public void printException(Throwable throwable) {
        // Only the userLevel rule applies here; privatePrintException then goes through
        // println(String), which checks it again.
        if (!userLevel) {
            privatePrintException(throwable);
        }
    }

    @Override
    public void printException(int dLevel, Throwable throwable) {
        // Level rule shared by every numeric variant: a message passes when its level is at or
        // below devLevel, or when devLevel is 0, which lets everything through. With the default
        // -1 only levels of -1 or lower pass; with devLevel 3, levels 3, 1 and -5 pass but 4 does
        // not.
        if (dLevel <= devLevel || 0 == devLevel) {
            privatePrintException(throwable);
        }
    }

    @Override
    public void printException(String userName, Throwable throwable) {
        // compareTo returns 0 only for exactly equal strings, so this is a case-sensitive match
        // against user.
        if (userName.compareTo(user) == 0) {
            privatePrintException(throwable);
        }
    }

    private void privatePrintException(Throwable throwable) {
        // A null throwable is ignored; otherwise the printed stack trace, causes included, becomes
        // one queued message.
        if (throwable != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            throwable.printStackTrace(pw);
            println(sw.toString());
        }
    }

    @Override
    public void println(int dLevel, byte[] bytes) {
        if (dLevel <= devLevel || 0 == devLevel) {
            privatePrintln(Debug.calcByteString(bytes, 0, bytes.length, 32));
        }
    }

    @Override
    public void println(int dLevel, String outString) {
        if (dLevel <= devLevel || 0 == devLevel) {
            privatePrintln(outString);
        }
    }

    @Override
    public void println(int dLevel, Object obj) {
        if (dLevel <= devLevel || 0 == devLevel) {
            privatePrintln(obj.toString());
        }
    }

    @Override
    public void println(String userName, byte[] bytes) {
        if (userName.compareTo(user) == 0) {
            privatePrintln(Debug.calcByteString(bytes, 0, bytes.length, 32));
        }
    }

    @Override
    public void println(String userName, String outString) {
        if (userName.compareTo(user) == 0) privatePrintln(outString);
    }

    @Override
    public void println(String userName, String subType, String outString) {
        // This overload and the next skip a null user name; subType has no effect on whether or
        // how the message is written.
        if (userName != null) {
            if (userName.compareTo(user) == 0) {
                privatePrintln(outString);
            }
        }
    }

    @Override
    public void println(String userName, Object obj) {
        if (userName != null) {
            if (userName.compareTo(user) == 0) {
                // A null object is skipped here rather than printed.
                if (obj != null) {
                    privatePrintln(obj.toString());
                }
            }
        }
    }

    @Override
    public void println(String outString) {
        if (!userLevel) privatePrintln(outString);
    }

    @Override
    public void println(byte[] bytes) {
        // No userLevel test here, but privatePrintln still applies it.
        privatePrintln(Debug.calcByteString(bytes, 0, bytes.length, 32));
    }

    @Override
    public void println(Object object) {
        println(object.toString());
    }

    @Override
    public void println(int iOut) {
        if (!userLevel) privatePrintln(String.valueOf(iOut));
    }

    @Override
    public void print(int dLevel, String outString) {
        if (dLevel <= devLevel || 0 == devLevel) {
            privatePrint(outString);
        }
    }

    @Override
    public void print(String userName, String outString) {
        if (userName.compareTo(user) == 0) privatePrint(outString);
    }

    @Override
    public void print(String outString) {
        if (!userLevel) privatePrint(outString);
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
        // The off notice is queued before the flag is cleared, and the on notice after it is set.
        if (!logging) {
            println("Logging has been turned off.");
        }
        this.logging = logging;
        if (logging) {
            println("Logging has been turned on.");
        }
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
    public StackTraceElement[] getStackTraceElements() {
        // A fresh Throwable captures the current call stack, with this method as element 0.
        Throwable t = new Throwable();
        return t.getStackTrace();
    }

    /**
     * Formats one frame as line=N, a tab and comma, Class.method,source=File, or returns an empty
     * string when the index is past the end of the stack.
     */
    private String getStackTraceElement(StackTraceElement[] elements, int elementIndex) {
        StringBuffer buffer = new StringBuffer();
        if (elementIndex < elements.length) {
            StackTraceElement element = elements[elementIndex];
            buffer.append("line=");
            buffer.append(element.getLineNumber());
            buffer.append("\t,");
            buffer.append(element.getClassName());
            buffer.append(".");
            buffer.append(element.getMethodName());
            buffer.append(",source=");
            buffer.append(element.getFileName());
        }
        return buffer.toString();
    }

    private String getTrace() {
        StackTraceElement[] es = getStackTraceElements();
        // Index 3 skips getStackTraceElements, getTrace and the trace method itself, so the frame
        // reported is the code that called trace.
        return getStackTraceElement(es, 3);
    }


    @Override
    public void trace(int debugLevel, String message) {
        // Two separate messages are queued, the text and then the caller's location, each filtered
        // by the same rule.
        println(debugLevel, message);
        println(debugLevel, getTrace());
    }

    @Override
    public void trace(String userName, String message) {
        println(userName, message);
        println(userName, getTrace());
    }

    @Override
    public void trace(String message) {
        println(message);
        println(getTrace());
    }

    private String getStackTrace() {
        StringBuffer buffer = new StringBuffer();
        StackTraceElement[] stackTraceElement = new Throwable().getStackTrace();
        buffer.append("\nStack Trace\n");
        // Starts at 2 to drop getStackTrace and the stackTrace method calling it, so the listing
        // begins at the caller; the whole listing is queued as one message.
        for (int i = 2; i < stackTraceElement.length; i++) {
            buffer.append("\tat ");
            buffer.append(stackTraceElement[i]);
            buffer.append(lineSeparator);
        }
        return buffer.toString();
    }

    @Override
    public void stackTrace(String message) {
        println(message);
        println(getStackTrace());
    }

    @Override
    public void stackTrace(int dLevel, String message) {
        println(dLevel, message);
        println(dLevel, getStackTrace());
    }

    @Override
    public void stackTrace(String userName, String message) {
        println(userName, message);
        println(userName, getStackTrace());
    }

    @Override
    public String dumpLog(){
        return "";
    }

    @Override
    public void close() {
        // Only signals the writer thread; this returns before the queued messages are written.
        if (writerThread != null) {
            writerThread.close();
        }
    }

    @Override
    public int drainTo(Collection<String> receiverList, int maxElements) {
        // Called by the writer thread. take blocks until at least one message exists, then the
        // rest are moved without waiting, up to maxElements in total: with maxElements 1000 and
        // one message taken, at most 999 more are drained.
        int result = 0;
        boolean wasInterrupted = false;
        String firstMessage = null;
        try {
            try {
                firstMessage = messageQueue.take();
            } catch (InterruptedException e) {
                // allow thread to exit cleanly, but flush out the rest of the messages in the queue.
                wasInterrupted = true;
            }
        } finally {
            if (null != firstMessage) {
                receiverList.add(firstMessage);
                ++result;
            }
            // Runs even when the wait was interrupted, so messages already queued are still handed
            // over, and the restored flag lets the writer's loop see the interrupt and stop.
            result += messageQueue.drainTo(receiverList, maxElements - result);
            if (wasInterrupted) {
                // reset the interrupted flag to maintain the correct contract.
                Thread.currentThread().interrupt();
            }
        }
        return result;
    }

    @Override
    public int drainTo(Collection<String> receiverList) {
        // Same as the bounded version but without a limit: everything queued is drained after the
        // first message.
        int result = 0;
        boolean wasInterrupted = false;
        String firstMessage = null;
        try {
            try {
                firstMessage = messageQueue.take();
            } catch (InterruptedException e) {
                // allow thread to exit cleanly, but flush out the rest of the messages in the queue.
                wasInterrupted = true;
            }
        } finally {
            if (null != firstMessage) {
                receiverList.add(firstMessage);
                ++result;
            }
            result += messageQueue.drainTo(receiverList);
            if (wasInterrupted) {
                // reset the interrupted flag to maintain the correct contract.
                Thread.currentThread().interrupt();
            }
        }
        return result;
    }
}
