package com.rentazo.fa.view.tm.track.traderactions;

import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.view.tm.track.AbstractTMTrackFieldsAction;
import com.rentazo.fa.view.tm.track.AbstractTrackTable;
import com.rentazo.fa.view.tm.track.AbstractTrackTableModel;

/**
 * Tracking implementation for targets.
 *
 */
public class TrackTraderActionsTable extends AbstractTrackTable {

    public TrackTraderActionsTable(AbstractTrackTableModel tableModel) {
        // The model is the one owned by TrackTraderActionsTMPanel, which hands it to this table.
        super(tableModel);
    }

    /**
     * Get the view type.
     * @return TMView.TRACK_TRADER_ACTIONS
     */
    @Override
    public TMView getViewType() {
        // Must match the view type of TrackTraderActionsTMFieldView so the field chooser and the
        // table agree.
        return TMView.TRACK_TRADER_ACTIONS;
    }

    /**
     * Get the Track Trader Actions field action.
     * @return a new {@link TrackTraderActionsTMFieldsAction}
     */
    @Override
    protected AbstractTMTrackFieldsAction getFieldsAction() {
        return new TrackTraderActionsTMFieldsAction();
    }

}
