package com.rentazo.fa.data.oe;

/**
 * What the keep-alive thread does at each interval.
 */
public interface KeepAliveAction
{
    /** sends the keep-alive */
    void keepAlive();

    /** @return whether a keep-alive is due now; false skips this interval */
    boolean doKeepAlive();

    /** called once when the thread stops */
    void doCleanUp();
}
