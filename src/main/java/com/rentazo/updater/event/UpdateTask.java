package com.rentazo.updater.event;

import ch.qos.logback.classic.Logger;

import com.rentazo.updater.RentazoUpdate;

import java.util.TimerTask;

/**
 * Runs once per schedule. A TimerTask cannot be rescheduled, so UpdateTimer creates a new one each
 * time.
 */
class UpdateTask extends TimerTask {
    private Logger log;
    public UpdateTask(Logger log) {
        this.log = log;
    }

    /**
     * The action to be performed by this timer task.
     */
    @Override
    public void run() {
        log.info("Check for updates");
        RentazoUpdate.performUpdate(log,false,false);
    }

}
