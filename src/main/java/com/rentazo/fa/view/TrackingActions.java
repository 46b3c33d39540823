package com.rentazo.fa.view;

import com.rentazo.fa.event.oe.OEMessageReceivedEvent;

/**
 * Opens order, execution and review tracking for a view: the tracking request goes to the
 * TrackingMainFrame that holds the view, which shows the tracking frame for it.
 */
public final class TrackingActions {

    private TrackingActions() {
    }

    /**
     * Nothing happens when the view is not inside a TrackingMainFrame.
     */
    public static void showTrackingFrame(View parentView, OEMessageReceivedEvent trackEvent) {
        ILFrame frame = View.getParentILFrame(parentView);
        if (frame instanceof TrackingMainFrame) {
            ((TrackingMainFrame) frame).handleMessage(trackEvent);
        }
    }
}
