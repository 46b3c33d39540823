package com.rentazo.fa.view.oe.pretrade;

/**
 * Notified by Strategy.setPOV, only for POV strategies, on the caller's thread.
 */
public interface StrategyChangeListener {
    /**
     * The strategy pov value has changed
     */
    public void strategyChanged();
}
