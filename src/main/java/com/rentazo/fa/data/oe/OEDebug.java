package com.rentazo.fa.data.oe;

/**
 * Debug switches of the order entry code. {@link #debug} is the logging level: 0 logs nothing
 * extra, each higher level logs more; it is set from the "debug" system property when the order
 * server connection loads.
 */
public final class OEDebug {

    /** the order entry logging level */
    public static volatile int debug = 0;

    /** lets the order log be exported whatever the user's entitlements say, for support */
    public static volatile boolean oeLogExportOverride = false;

    private OEDebug() {
    }
}
