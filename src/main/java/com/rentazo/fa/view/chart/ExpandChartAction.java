/*
 * Handles an expand-charts command fired from a toolbar button or menu item. It finds the
 * MultiChartView that owns the source and caches it, then tells it to expand its charts and calls
 * requestFocusSymbolText on that view's parent.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

public class ExpandChartAction extends ViewAction
{

    private static final long serialVersionUID = 8549576182616383534L;
    protected MultiChartView multiChartView;

    protected MultiChartView getMultiChartView(ActionEvent e)
    {
        // The lookup runs only while the cache is empty; after the first success every later event
        // reuses the cached view whatever its source, while a failed lookup leaves null and is
        // retried on the next event.
        if (multiChartView == null)
        {
            Object source = e.getSource();
            if (source instanceof ToolBarButton)
            {
                ToolBarButton tbb = (ToolBarButton)source;
                ToolBar toolBar = tbb.getParentToolBar();
                if (toolBar != null)
                {
                    View parentView = toolBar.getParentView();
                    if (parentView instanceof MultiChartView)
                        multiChartView = (MultiChartView)parentView;
                }
            } else if (source instanceof NTBMenuItem)
            {
                NTBMenuItem menuItem = (NTBMenuItem)source;
                View menuParentView = menuItem.getParentView();
                if (menuParentView instanceof MultiChartView)
                    multiChartView = (MultiChartView)menuParentView;
            }
        }
        return multiChartView;
    }

    public void actionPerformed(ActionEvent e)
    {
        MultiChartView parentView = getMultiChartView(e);
        // Events whose source leads to no MultiChartView are ignored.
        if (parentView != null)
        {
            parentView.expandCharts();
            parentView.getParentView().requestFocusSymbolText();
        }
    }

}
