package com.rentazo.fa.data.oc;

import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import com.rentazo.common.data.NTimer;

/**
 * Runs each second on the main timer (it schedules itself when made): when the underlier's last
 * price left the chain's current at-the-money range, it has the chain calculate its levels in the
 * money again.
 */
public class CalculateLevelsTask extends TimerTask {
    private static final long PERIOD_MILLIS = 1000L;

    private volatile OptionChain optionChain;
    private final AtomicBoolean needToCalculateLevels;

    /**
     * @param needToCalculateLevels set by the chain when its levels are out of date
     */
    public CalculateLevelsTask(OptionChain optionChain, AtomicBoolean needToCalculateLevels) {
        this.optionChain = optionChain;
        this.needToCalculateLevels = needToCalculateLevels;
        NTimer.getMainTimer().schedule(this, PERIOD_MILLIS, PERIOD_MILLIS);
    }

    @Override
    public void run() {
        OptionChain chain = optionChain;
        if (chain != null && needToCalculateLevels.getAndSet(false)) {
            chain.calculateLevels();
        }
    }

    /** Drops the chain; a run after this does nothing. */
    public void dispose() {
        optionChain = null;
    }
}
