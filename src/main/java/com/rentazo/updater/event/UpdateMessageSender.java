/*
 * Turns update-check progress into messages broadcast to clients through UpdaterService. Two
 * atomic flags carry state between calls: the first updateIsAvailable call sets one, and
 * updatesStaged sets the other, which later stops finished from reporting that nothing is pending.
 * The checkNow flag is fixed at construction and gates every broadcast except the staged-updates
 * one.
 */
package com.rentazo.updater.event;

import ch.qos.logback.classic.Logger;

import com.rentazo.updater.lightweight.UpdaterMessage;
import com.rentazo.updater.lightweight.UpdaterMessageInfo;
import com.rentazo.updater.service.UpdaterService;
import com.rentazo.updater.util.SystemUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class UpdateMessageSender {
	/**
	 * Set once and never cleared, so each instance reports a pending update at most once.
	 */
	AtomicBoolean updatePendingSent;
	AtomicBoolean updatesStagedSent;
    Logger logger;
    boolean checkNow;

    public UpdateMessageSender(Logger log, boolean checkNow) {
        this.logger=log;
        this.updatePendingSent=new AtomicBoolean();
        this.updatesStagedSent = new AtomicBoolean();
        this.checkNow=checkNow;
    }

    public void updateIsAvailable() {
        // getAndSet sets the flag even when checkNow is false, so no later call on this instance
        // will broadcast either.
        if (!updatePendingSent.getAndSet(true)) {
            if (checkNow) {
                logger.debug("Tell client update available");
                UpdaterMessage updatesPendingMessage = new UpdaterMessage(UpdaterMessageInfo.UPDATE_PENDING, true);
                UpdaterService.broadcastMessageToClients(updatesPendingMessage);
            }
        }
    }
    public void updatesStaged(String stagedVersionsInfo) {
        // Broadcasts on every call, whether or not checkNow is set.
        updatesStagedSent.getAndSet(true);
        UpdaterMessage updatesDownloadedMessage = new UpdaterMessage(UpdaterMessageInfo.UPDATE_AVAILABLE, stagedVersionsInfo);
        UpdaterService.broadcastMessageToClients(updatesDownloadedMessage);
    }

    public void finished() {
        if (checkNow) {
            if (!SystemUtil.updatesDownloaded()) {
                // Sends UPDATE_PENDING false only when checkNow is set,
                // SystemUtil.updatesDownloaded() returns false and updatesStaged has not run on
                // this instance.
                if (!updatesStagedSent.get()) {
                    logger.debug("Tell client no updates available");
                    UpdaterMessage updatesPendingMessage = new UpdaterMessage(UpdaterMessageInfo.UPDATE_PENDING, false);
                    UpdaterService.broadcastMessageToClients(updatesPendingMessage);
                }
            }
        }
    }

    public void updateIsInProgress() {

        // Unlike updateIsAvailable, this is not deduplicated and broadcasts on every call while
        // checkNow is set.
        if (checkNow) {
            logger.debug("Tell client update currenty running");
            UpdaterMessage updatesPendingMessage = new UpdaterMessage(UpdaterMessageInfo.UPDATE_IN_PROGRESS, true);
            UpdaterService.broadcastMessageToClients(updatesPendingMessage);
        }
        
    }
}
