package com.rentazo.fa.view;

import com.rentazo.fa.event.CycleEventManager;

/**
 * Contract for the app's top-level parent: color scheme, connection status light and symbol
 * changes, on top of CommonParent.
 */
public abstract interface NeboParent
extends CommonParent
{
    /**
     * Sets the current default color scheme for the app
     * 
     * @param colorScheme the new color scheme
     */
    public abstract void setCurrentColorScheme(ColorScheme colorScheme);

    /**
     * Changes the connection status/traffic light
     * 
     * @param status the new status
     */
    public abstract void setStatus(int status);

    /**
     * Changes the current symbol
     * 
     * @param newSymbol the new symbol
     * @param cycleWindowEvent the cycle event associated with the change
     */
    public abstract void changeSymbol(String newSymbol, CycleEventManager.CycleWindowEvent cycleWindowEvent);
}
