package com.rentazo.fa.view.mm;

import javax.swing.JTable;

/**
 * Table of the market maker (montage) view. In the dual view two tables share one model, one
 * showing its bid columns and the other its ask columns; in the single view one table shows both.
 * Cells are drawn by the view's cell renderer.
 */
public class MMTable extends JTable {

    /**
     * Which side's columns the table shows.
     */
    public enum ViewState {
        BID, ASK, BOTH
    }

    private ViewState viewState = ViewState.BOTH;

    public MMTable(MMViewModel model, MMViewCellRenderer renderer) {
        super(model);
        setDefaultRenderer(Object.class, renderer);
        setDefaultRenderer(Number.class, renderer);
    }

    public ViewState getViewState() {
        return viewState;
    }

    /**
     * Takes effect when the columns are next built from the model.
     */
    public void setViewState(ViewState viewState) {
        this.viewState = viewState;
    }
}
