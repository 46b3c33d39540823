/*
 * Keeps the latest status and an ended flag in one shared instance and passes them to the displays
 * through InvokeSwing.now. The displays list doubles as the lock that addDisplay and end share, so
 * a display registered while start-up is ending is never missed.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.data.ProgressUpdater;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Carries the start-up progress (logon, settings, layout) to whatever shows it: each status line
 * is logged and handed to the NProgressMgr displays, and end tells them start-up is over.
 */
public final class NProgressMgrWorker implements ProgressUpdater {

    /**
     * Shows the start-up progress.
     */
    public interface ProgressDisplay {
        void statusChanged(String status);

        void progressEnded();
    }

    private static final NProgressMgrWorker INSTANCE = new NProgressMgrWorker();

    /**
     * Copy-on-write lets updateStatus loop over the list without the lock while displays come and
     * go.
     */
    private final List<ProgressDisplay> displays = new CopyOnWriteArrayList<>();
    private volatile String status = "";
    private volatile boolean ended = false;

    private NProgressMgrWorker() {
    }

    public static NProgressMgrWorker getInstance() {
        return INSTANCE;
    }

    public void addDisplay(ProgressDisplay display) {
        boolean alreadyEnded;
        // A display either joins before end copies the list, or sees ended here and is ended
        // directly.
        synchronized (displays) {
            alreadyEnded = ended;
            if (!alreadyEnded) {
                displays.add(display);
            }
        }
        // A new display first gets the current status, which is empty before any update.
        display.statusChanged(status);
        if (alreadyEnded) {
            InvokeSwing.now(display::progressEnded);
        }
    }

    public void removeDisplay(ProgressDisplay display) {
        displays.remove(display);
    }

    public String getStatus() {
        return status;
    }

    public boolean isEnded() {
        return ended;
    }

    @Override
    public void updateStatus(String newStatus) {
        status = newStatus == null ? "" : newStatus;
        // A later status reopens start-up, but displays cleared by end are not re-added.
        ended = false;
        StringOut.println("STARTUP", status.replace('\n', ' '));
        for (ProgressDisplay display : displays) {
            // The lambda reads the field when it runs, so it may show a newer status.
            InvokeSwing.now(() -> display.statusChanged(status));
        }
    }

    /**
     * Start-up is over: the displays stop and let go.
     */
    public void end() {
        List<ProgressDisplay> ending;
        synchronized (displays) {
            ended = true;
            // Copying before clearing lets progressEnded run outside the lock.
            ending = new ArrayList<>(displays);
            displays.clear();
        }
        for (ProgressDisplay display : ending) {
            InvokeSwing.now(display::progressEnded);
        }
    }
}
