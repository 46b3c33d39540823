package com.rentazo.fa.view.oe;

/**
 * <P>
 * Signaled when the symbol to monitor for the OEAccountUpdates viewer has changed.
 * </p>
 */
public interface OEAccountUpdatesSymbol {
    /**
     * signal that a new symbol is ready to be monitored
     */
    public void newUpdateSymbol(String symbol);
}
