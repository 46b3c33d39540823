package com.rentazo.fa.data.scrollticker;

/**
 * Data of the scrolling ticker's hidden credits track: the key symbol that shows it (RBKEY) and
 * the lines it shows (RB63). The original track is hidden data that is not part of this build,
 * so the key is a lone NUL, which ends a symbol on the wire and so is in no symbol string, and
 * the track has no lines.
 */
public final class TickerConstants {

    public static final byte[] RBKEY = { 0 };

    public static final byte[][] RB63 = new byte[0][];

    private TickerConstants() {
    }
}
