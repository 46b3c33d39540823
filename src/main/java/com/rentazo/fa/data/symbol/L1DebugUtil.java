/*
 * Writes one debug line per level 1 price or size update, prefixed "L1:" and the symbol's
 * subscribed string. Each public method checks isLogged first, so nothing is built or printed
 * unless ENABLED is true and symbol data is given; with ENABLED false every call does nothing.
 */
package com.rentazo.fa.data.symbol;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.util.StringOut;

/**
 * Debug output of the level 1 prices and sizes as they are read; off.
 */
public final class L1DebugUtil {

    /**
     * A compile-time constant, so setting it true turns logging on for every symbol at once.
     */
    private static final boolean ENABLED = false;

    private L1DebugUtil() {
    }

    /**
     * Keeps null symbol data away from log, which reads its symbol string.
     */
    private static boolean isLogged(SymbolData symbolData) {
        return ENABLED && symbolData != null;
    }

    private static void log(SymbolData symbolData, String text) {
        StringOut.println("L1: " + symbolData.getSubscribedSymbolString() + " " + text);
    }

    public static void logNewPrice(SymbolData symbolData, int priceID, long price) {
        if (isLogged(symbolData)) {
            log(symbolData, "price " + priceID + "=" + price);
        }
    }

    public static void logNewSize(SymbolData symbolData, int sizeID, long size) {
        if (isLogged(symbolData)) {
            log(symbolData, "size " + sizeID + "=" + size);
        }
    }

    public static void logNewPriceAndSize(SymbolData symbolData, int priceID, long price, int sizeID, long size) {
        if (isLogged(symbolData)) {
            log(symbolData, "price " + priceID + "=" + price + " size " + sizeID + "=" + size);
        }
    }

    /**
     * The fractional size is printed as a double beside the whole size.
     */
    public static void logNewPriceAndSizeWithFractional(SymbolData symbolData, int priceID, long price, int sizeID,
            long size, int fractionalSizeID, double fractionalSize) {
        if (isLogged(symbolData)) {
            log(symbolData, "price " + priceID + "=" + price + " size " + sizeID + "=" + size + " fractional size "
                    + fractionalSizeID + "=" + fractionalSize);
        }
    }
}
