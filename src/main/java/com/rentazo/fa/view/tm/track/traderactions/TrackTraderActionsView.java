/*
 * Tracking view for trader actions that adds nothing to the shared track view; its constructor
 * only forwards the panel.
 */
package com.rentazo.fa.view.tm.track.traderactions;

import com.rentazo.fa.view.tm.track.AbstractTMTrackView;

/**
 * Tracking implementation for Account targets.
 *
 */
public class TrackTraderActionsView extends AbstractTMTrackView {

    private static final long serialVersionUID = 1L;

    public TrackTraderActionsView(TrackTraderActionsTMPanel trackingPanel) {
        super(trackingPanel);
    }
}
