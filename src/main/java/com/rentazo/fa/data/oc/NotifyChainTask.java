package com.rentazo.fa.data.oc;

import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs each second on the main timer: when the chain's underlier changed since the last run (the
 * change bits gathered in the mask), it marks the chain's options for recalculation, at most
 * once a second however often the underlier ticks.
 */
public class NotifyChainTask extends TimerTask {
    private volatile OptionChain optionChain;
    private final AtomicInteger changeTypeMask;
    private final AtomicBoolean doOnPClose;

    /**
     * @param changeTypeMask the change bits the chain gathers between runs
     * @param doOnPClose set when the underlier's previous close changed
     */
    public NotifyChainTask(OptionChain optionChain, AtomicInteger changeTypeMask, AtomicBoolean doOnPClose) {
        this.optionChain = optionChain;
        this.changeTypeMask = changeTypeMask;
        this.doOnPClose = doOnPClose;
    }

    @Override
    public void run() {
        OptionChain chain = optionChain;
        if (chain == null) {
            return;
        }
        int changeType;
        synchronized (changeTypeMask) {
            changeType = changeTypeMask.getAndSet(0);
        }
        boolean onPClose = doOnPClose.getAndSet(false);
        if (changeType != 0 || onPClose) {
            chain.doNotifyChainOfUnderlierValueDirty(changeType, onPClose);
        }
    }

    /** Drops the chain; a run after this does nothing. */
    public void dispose() {
        optionChain = null;
    }
}
