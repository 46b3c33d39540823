/*
 * Opens the filter list dialog for the FilterView whose toolbar button or menu item fired the
 * action. The dialog is seeded from that view's table: its change listener, current filters and
 * minimum match count.
 */
package com.rentazo.fa.view.filter;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

public class FilterSelectAction extends ViewAction {

    protected FilterView filterView;

    /**
     * When the source is neither kind, or has no FilterView parent, the view stored by an earlier
     * call stays in the field and is returned.
     */
    protected FilterView getFilterView(ActionEvent e) {
        Object source = e.getSource();
        if (source instanceof ToolBarButton) {
            ToolBarButton tbb = (ToolBarButton) source;
            ToolBar tb = tbb.getParentToolBar();
            if (tb != null) {
                View v = tb.getParentView();
                if (v instanceof FilterView) {
                    filterView = (FilterView) v;
                }
            }
        } else if (source instanceof NTBMenuItem) {
            NTBMenuItem menuItem = (NTBMenuItem) source;
            View v = menuItem.getParentView();
            if (v instanceof FilterView) {
                filterView = (FilterView) v;
            }
        }
        return filterView;
    }

    public void actionPerformed(ActionEvent e) {
        getFilterView(e);

        // Nothing opens until some event has resolved a view.
        if (filterView != null) {
            FilterTable viewTable = (FilterTable) filterView.getTable();
            FilterListDialog fld = new FilterListDialog(
                    View.getParentILFrame(filterView).getFrame(),
                    viewTable.getFilterChangeListener(),
                    viewTable.getCurrentFilters(),
                    viewTable.getMinNumFiltersToMatch(),
                    false,
                    false);
        }
    }
}
