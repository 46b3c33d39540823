package com.rentazo.fa.data.oe.basket;

/**
 * Remembers the last basket sent (name, size multiplier and row count), so sending the same
 * basket again can be questioned.
 */
public final class LastBasketSent {
    private static String lastBasketName = null;
    private static double lastMultiplier = 0.0;
    private static int lastEntryCount = -1;

    private LastBasketSent() {
    }

    public static synchronized boolean isLastBasketSent(String basketName, double multiplier, int entryCount) {
        return (lastBasketName != null) && lastBasketName.equals(basketName) && (Double.compare(lastMultiplier, multiplier) == 0)
                && (lastEntryCount == entryCount);
    }

    public static synchronized void setLastBasketSent(String basketName, double multiplier, int entryCount) {
        lastBasketName = basketName;
        lastMultiplier = multiplier;
        lastEntryCount = entryCount;
    }
}
