package com.rentazo.fa.idle;

/**
 * Told by the SystemIdleHandler when the user goes idle (away from the desk) and comes back.
 */
public interface SystemIdleListener
{
    /**
     * called when the system goes idle
     */
    void fireSystemIdle();

    /**
     * called when the system ceases being idle
     */
    void fireSystemActive();
}
