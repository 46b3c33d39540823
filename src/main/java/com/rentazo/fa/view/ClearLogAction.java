/*
 * Clears either a filter table's log or an alert view's log, depending on mode. Filter mode comes
 * from the constructor flag or from setFilterTable. It is also set at action time when the
 * action's toolbar belongs to a FilterView. Otherwise the alert view is taken from the setter or
 * found from the event source.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.view.alert.AlertMainView;
import com.rentazo.fa.view.filter.FilterTable;
import com.rentazo.fa.view.filter.FilterView;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

public class ClearLogAction extends ViewAction
{
  protected AlertMainView alertView;
  protected FilterTable filterTable;
  private boolean isFilter;

  public ClearLogAction(boolean isFilter)
  {
    this.isFilter = isFilter;
  }

  public ClearLogAction()
  {
    this(false);
  }

  public void setAlertView(AlertMainView alertView)
  {
    this.alertView = alertView;
  }

  public void setFilterTable(FilterTable filterTable)
  {
    this.filterTable = filterTable;
    isFilter = true;
  }

  protected AlertMainView findAlertView(ActionEvent e)
  {
    AlertMainView foundAlertView = null;
    Object source = e.getSource();
    // Toolbar buttons reach the view through their toolbar, while menu items reach it directly;
    // any other source, or a view that is not an alert view, gives null.
    if (source instanceof ToolBarButton)
    {
      ToolBarButton button = (ToolBarButton) source;
      ToolBar toolBar = button.getParentToolBar();
      if (toolBar != null)
      {
        View parentView = toolBar.getParentView();
        if (parentView instanceof AlertMainView)
        {
          foundAlertView = (AlertMainView) parentView;
        }
      }
    }
    else if (source instanceof NTBMenuItem)
    {
      NTBMenuItem menuItem = (NTBMenuItem) source;
      View parentView = menuItem.getParentView();
      if (parentView instanceof AlertMainView)
      {
        foundAlertView = (AlertMainView) parentView;
      }
    }
    return foundAlertView;
  }


  public void actionPerformed(ActionEvent e)
  {
    // getSource here is the action's own source, not the event's. A FilterView toolbar switches
    // this action into filter mode for good and takes that view's table.
    if ((getSource() instanceof ToolBar))
    {
      ToolBar toolBar = (ToolBar) getSource();
      if (toolBar.getParentView() instanceof FilterView)
      {
        FilterView filterView = (FilterView) toolBar.getParentView();
        filterTable = (FilterTable) filterView.getTable();
        isFilter = true;
      }
    }
    if (isFilter)
    {
      if(filterTable != null)
      {
        filterTable.clearLog();
      }
    }
    else
    {
      if (alertView == null)
      {
        // A view found here is kept, so later events reuse it without searching again.
        alertView = findAlertView(e);
      }
      if (alertView != null)
      {
        alertView.clearAlertLog();
      }
    }
  }
}
