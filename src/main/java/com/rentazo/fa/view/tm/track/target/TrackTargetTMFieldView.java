/*
 * Field view for the target tracking table: it reuses the shared track field view and only
 * supplies a localized title and the TRACK_TARGET view type.
 */
package com.rentazo.fa.view.tm.track.target;

import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.tm.track.AbstractTMTrackFieldView;
import com.rentazo.fa.view.tm.track.AbstractTrackTMPanel;
import com.rentazo.resources.ResourceHandler;

public class TrackTargetTMFieldView extends AbstractTMTrackFieldView {

    private static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);

    /**
     * Resolved once at class load, so every instance returns the same string for the rest of the
     * run.
     */
    private static final String TITLE_TRACK_TARGET = STRINGS.getString("tm.view.name.track_target");

    public TrackTargetTMFieldView(AbstractTrackTMPanel abstractTrackTMPanel) {
        super(abstractTrackTMPanel);
    }

    @Override
    public String getViewName() {
        return TITLE_TRACK_TARGET;
    }

    @Override
    public TMView getViewType() {
        return TMView.TRACK_TARGET;
    }
}
