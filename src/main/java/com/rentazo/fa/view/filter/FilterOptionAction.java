/*
 * Opens the options dialog for the FilterView that owns the toolbar button or menu item firing the
 * action. Auto export is stopped while the modal dialog is open and started again afterwards if it
 * is on. On OK, the dialog's view options and autocycle seconds are applied to the view.
 */
package com.rentazo.fa.view.filter;

import com.rentazo.fa.view.AutoExport;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

public class FilterOptionAction extends ViewAction {
  /**
   * getFilterView overwrites this only when the event source resolves to a FilterView; otherwise
   * the value from an earlier call, or null at first, is kept.
   */
  protected FilterView filterView;

  protected FilterView getFilterView(ActionEvent e) {
    // There are two sources: a ToolBarButton reaches its view through its parent toolbar, while an
    // NTBMenuItem reports its parent view directly.
    Object source = e.getSource();
    // invoked from toolbar button?
    if (source instanceof ToolBarButton) {
      ToolBarButton button = (ToolBarButton) source;
      ToolBar toolBar = button.getParentToolBar();
      if (toolBar != null) {
        View parentView = toolBar.getParentView();
        if (parentView instanceof FilterView) {
          filterView = (FilterView) parentView;
        }
      }
    }
    else if (source instanceof NTBMenuItem) {
      NTBMenuItem menuItem = (NTBMenuItem) source;
      View parentView = menuItem.getParentView();
      if (parentView instanceof FilterView) {
        filterView = (FilterView) parentView;
      }
    }
    return filterView;
  }

  public void actionPerformed(ActionEvent e) {

    // The return value is not used; the method works through the filterView field it sets.
    getFilterView(e);

    if (filterView != null) {
      AutoExport autoExport = filterView.getTable().getAutoExport();

         // Stopped before the dialog is built, because the dialog's constructor shows it modally
         // and returns only once it is closed.
         autoExport.stopAutoExport();

      FilterTable table = (FilterTable) filterView.getTable();

      FilterOptionsDialog dialog =
            new FilterOptionsDialog(View.getParentILFrame(filterView).getFrame(),
                                    filterView.getLogView(),
                                    filterView.getViewOptions(),
                                    autoExport,
                                    table.getFilterChangeOptionsListener(),
                                    table.getNumSymbolsToDisplay(),
                                    table.getExchangeList(),
                                    table.isAllExchanges(),
                                    table.getGroupListName(),
                                    table.getTableFont(),
                                    table.getCurrentColorScheme(),
                                    table,
                                    FilterTable.getMaxNumRows(),
                                    filterView.getAutocycleSeconds());

      // Cancel and closing the window both leave the flag false, so the view keeps its options.
      if (dialog.getOkButtonClicked()) {
        // Set the view options on the filter view
        filterView.setViewOptions(dialog.getViewOptions());
        filterView.setAutocycleSeconds(dialog.getAutocycleSeconds());
      }

        // Checked after the dialog, whose auto-export pane may have committed changes on OK, and
        // restarted whichever button closed it.
        if (autoExport.isOn()) {
            autoExport.startAutoExport();
        }
    }
  }
}
