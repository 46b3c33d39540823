/*
 * Records which features have been used as bits in one process-wide 64-bit mask, held in a single
 * lazily created instance. Callers OR feature constants in with set, test them with get, and read
 * the result as a number or as an upper-case hex string.
 */
package com.rentazo.util;

import java.util.concurrent.atomic.AtomicLong;

public class FeatureUsageMask {
    public static final String FEATURE_USAGE_MASK = "feature-usage-mask";
    public static final long RTD_EXCEL            = 0x1;
    public static final long CHARTS               = 0x2;
    public static final long ACCOUNT_PLUS         = 0x4;
    public static final long OE_NOTIFY            = 0x8;
    public static final long IOI                  = 0x10;
    public static final long FILTER               = 0x20;
    public static final long R_FILTER             = 0x40;
    public static final long TRADE_SUPERVISOR     = 0x80;
    public static final long FLOATING_MODE        = 0x100;
    public static final long DOCKING_MODE         = 0x200;
    public static final long ORDER_TICKET_UPDATE_ACTION = 0x400;



    private AtomicLong mask;

    private FeatureUsageMask() {
        mask = new AtomicLong(0);
    }

    /**
     * The holder class is initialized only on the first getInstance call, so the JVM's class
     * initialization creates the one instance lazily and thread-safely.
     */
    private static class SingletonHolder {
        private static final FeatureUsageMask INSTANCE = new FeatureUsageMask();
    }

    public static FeatureUsageMask getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public String asString() {
        return toString();
    }

    public void set(long bit) {
        // Atomic OR, so concurrent set calls for different bits never lose each other's updates.
        mask.updateAndGet(current -> current | bit);
    }

    public boolean get(long bit) {
        // With several bits passed, this is true when any one of them is set.
        return (bit & mask.get()) != 0;
    }

    public void clear() {
        mask.set(0);
    }

    @Override
    public String toString() {
        // For example, CHARTS and IOI set gives 0x12.
        return "0x" + Long.toHexString(mask.get()).toUpperCase();
    }

    public long getMask() {
        return mask.get();
    }
}
