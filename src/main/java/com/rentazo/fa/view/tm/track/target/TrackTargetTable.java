package com.rentazo.fa.view.tm.track.target;

import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.view.tm.track.AbstractTMTrackFieldsAction;
import com.rentazo.fa.view.tm.track.AbstractTrackTable;
import com.rentazo.fa.view.tm.track.AbstractTrackTableModel;

/**
 * Tracking implementation for targets.
 *
 */
public class TrackTargetTable extends AbstractTrackTable{

    public TrackTargetTable(AbstractTrackTableModel tableModel) {
        // The model is the one owned by TrackTargetTMPanel, which hands it to this table.
        super(tableModel);
    }

    /**
     * Get the view type.
     * @return TMView.TRACK_TARGET
     */
    @Override
    public TMView getViewType() {
        // Must match the view type of TrackTargetTMFieldView so the field chooser and the table
        // agree.
        return TMView.TRACK_TARGET;
    }

    /**
     * Get the Track Target field action.
     * @return a new {@link TrackTargetTMFieldsAction}
     */
    @Override
    protected AbstractTMTrackFieldsAction getFieldsAction() {
        return new TrackTargetTMFieldsAction();
    }

}
