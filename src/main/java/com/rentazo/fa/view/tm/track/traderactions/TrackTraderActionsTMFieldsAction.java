/*
 * Fields action for trader action tracking. Each call to getTrackFieldView creates a fresh
 * TrackTraderActionsTMFieldView for the given panel.
 */
package com.rentazo.fa.view.tm.track.traderactions;

import com.rentazo.fa.view.tm.track.AbstractTMTrackFieldView;
import com.rentazo.fa.view.tm.track.AbstractTMTrackFieldsAction;
import com.rentazo.fa.view.tm.track.AbstractTrackTMPanel;

public class TrackTraderActionsTMFieldsAction extends AbstractTMTrackFieldsAction {

    public TrackTraderActionsTMFieldsAction() {
    }

    @Override
    protected AbstractTMTrackFieldView getTrackFieldView(AbstractTrackTMPanel panel) {
        return new TrackTraderActionsTMFieldView(panel);
    }
}
