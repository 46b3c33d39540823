/*
 * Fields action for target tracking. Each call to getTrackFieldView builds a new
 * TrackTargetTMFieldView bound to the given panel.
 */
package com.rentazo.fa.view.tm.track.target;

import com.rentazo.fa.view.tm.track.AbstractTMTrackFieldView;
import com.rentazo.fa.view.tm.track.AbstractTMTrackFieldsAction;
import com.rentazo.fa.view.tm.track.AbstractTrackTMPanel;

public class TrackTargetTMFieldsAction extends AbstractTMTrackFieldsAction {

    public TrackTargetTMFieldsAction() {
    }

    @Override
    protected AbstractTMTrackFieldView getTrackFieldView(AbstractTrackTMPanel panel) {
        return new TrackTargetTMFieldView(panel);
    }
}
