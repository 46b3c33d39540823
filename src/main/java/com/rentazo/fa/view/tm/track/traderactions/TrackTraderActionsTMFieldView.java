/*
 * Field view for the trader actions tracking table: it reuses the shared track field view and only
 * supplies a localized title and the TRACK_TRADER_ACTIONS view type.
 */
package com.rentazo.fa.view.tm.track.traderactions;

import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.tm.track.AbstractTMTrackFieldView;
import com.rentazo.fa.view.tm.track.AbstractTrackTMPanel;
import com.rentazo.resources.ResourceHandler;

public class TrackTraderActionsTMFieldView extends AbstractTMTrackFieldView {

    private static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);

    /**
     * Read once at class load from the trade manager language bundle, so every instance returns
     * the same title for the rest of the run.
     */
    private static final String TITLE_TRACK_TRADER_ACTIONS = STRINGS.getString("tm.view.name.track_trader_actions");

    public TrackTraderActionsTMFieldView(AbstractTrackTMPanel abstractTrackTMPanel) {
        super(abstractTrackTMPanel);
    }

    @Override
    public String getViewName() {
        return TITLE_TRACK_TRADER_ACTIONS;
    }

    @Override
    public TMView getViewType() {
        return TMView.TRACK_TRADER_ACTIONS;
    }
}
