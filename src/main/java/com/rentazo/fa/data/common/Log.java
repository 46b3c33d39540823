package com.rentazo.fa.data.common;

import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.util.StringOut;

/**
 * The debug log of the multi-leg, pairs and FX trading code, written through {@link StringOut}.
 * The level is a bit mask: {@link #isSet(long)} tests bit n, and {@link #put(Object, long, String)}
 * writes only when its bit is set. The named channels each have a bit of their own (ui 4, calc 5,
 * oe 6, msg 7, mkt 8, mktlo 9, ctor 10); errors are always written. The level starts at 0.
 * <p>
 * Each line names its channel and its source: a String as given, a Class by its simple name, any
 * other object by its class's simple name. Text with arguments is a {@link String#format} pattern.
 */
public final class Log {

    private static final long UI = 4L;
    private static final long CALC = 5L;
    private static final long OE = 6L;
    private static final long MSG = 7L;
    private static final long MKT = 8L;
    private static final long MKTLO = 9L;
    private static final long CTOR = 10L;

    private static volatile long level = 0L;

    private Log() {
    }

    /** Keeps the level as it is: it starts at 0 and changes only through {@link #set(long)}. */
    public static void init() {
    }

    public static long getLevel() {
        return level;
    }

    public static void set(long newLevel) {
        level = newLevel;
    }

    /** @return whether bit n of the level is set */
    public static boolean isSet(long n) {
        return n >= 0 && n < 64 && (level & (1L << n)) != 0;
    }

    public static void put(Object source, long n, String text) {
        if (isSet(n)) {
            write(Long.toString(n), source, text);
        }
    }

    public static void err(Object source, String text, Throwable throwable) {
        write("ERR", source, text + (throwable == null ? "" : ": " + throwable));
        if (throwable != null) {
            StringOut.printException(throwable);
        }
    }

    public static void err(Object source, String text, Object... args) {
        write("ERR", source, format(text, args));
    }

    public static void ui(Object source, String text, Object... args) {
        channel(UI, "UI", source, text, args);
    }

    public static void calc(Object source, String text, Object... args) {
        channel(CALC, "CALC", source, text, args);
    }

    public static void oe(Object source, String text, Object... args) {
        channel(OE, "OE", source, text, args);
    }

    public static void mkt(Object source, String text, Object... args) {
        channel(MKT, "MKT", source, text, args);
    }

    public static void mktlo(Object source, String text, Object... args) {
        channel(MKTLO, "MKTLO", source, text, args);
    }

    public static void ctor(Object source, String text) {
        channel(CTOR, "CTOR", source, text);
    }

    /**
     * Writes the text followed by the message as the order debug level shows it; a null message
     * writes the text alone.
     */
    public static void msg(Object source, String text, OEMessage message) {
        if (isSet(MSG)) {
            write("MSG", source, message == null ? text : text + " " + message);
        }
    }

    private static void channel(long n, String name, Object source, String text, Object... args) {
        if (isSet(n)) {
            write(name, source, format(text, args));
        }
    }

    private static String format(String text, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return String.valueOf(text);
        }
        try {
            return String.format(text, args);
        } catch (java.util.IllegalFormatException e) {
            return text;
        }
    }

    private static void write(String channel, Object source, String text) {
        StringOut.println("[" + channel + "] " + sourceName(source) + ": " + text);
    }

    private static String sourceName(Object source) {
        if (source == null) {
            return "";
        }
        if (source instanceof String) {
            return (String) source;
        }
        if (source instanceof Class) {
            return ((Class<?>) source).getSimpleName();
        }
        return source.getClass().getSimpleName();
    }
}
