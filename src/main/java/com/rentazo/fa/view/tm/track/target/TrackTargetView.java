/*
 * Tracking view for targets that adds nothing to the shared track view; it only passes the
 * tracking panel on.
 */
package com.rentazo.fa.view.tm.track.target;

import com.rentazo.fa.view.tm.track.AbstractTMTrackView;

/**
 * Tracking implementation for Account targets.
 *
 */
public class TrackTargetView extends AbstractTMTrackView {

    private static final long serialVersionUID = 1L;

    public TrackTargetView(TrackTargetTMPanel trackingPanel) {
        super(trackingPanel);
    }

}
