/*
 * Toolbar or menu action that makes the enclosing multi-chart view show all of its data points,
 * then returns keyboard focus to the symbol text field of that view's parent. The target view is
 * found from the event source on first use and cached in a field, so later events reuse it
 * whatever their source.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

public class ViewAllChartAction extends ViewAction
{
    // generated serial ID
    private static final long serialVersionUID = 5379417105423101922L;

    protected MultiChartView multiChartView = null;

    /**
     * Resolves the view only while the cache is empty: a toolbar button goes through its parent
     * toolbar, a menu item through its own parent view. Any other source, or a parent that is not
     * a MultiChartView, yields null and the lookup is retried on the next event.
     */
    protected MultiChartView getMultiChartView(ActionEvent e)
    {
        Object source;

        if (multiChartView == null)
        {
            source = e.getSource();
            if (source instanceof ToolBarButton)
            {
                ToolBarButton button = (ToolBarButton) source;
                ToolBar toolBar = button.getParentToolBar();
                if (toolBar != null)
                {
                    View parentView = toolBar.getParentView();
                    if (parentView instanceof MultiChartView)
                    {
                        multiChartView = (MultiChartView) parentView;
                    }
                }
            }
            else if (source instanceof NTBMenuItem)
            {
                NTBMenuItem menuItem = (NTBMenuItem)source;
                View menuParentView = menuItem.getParentView();
                if (menuParentView instanceof MultiChartView)
                {
                    multiChartView = (MultiChartView)menuParentView;
                }
            }
        }

        return multiChartView;
    }

    public void actionPerformed(ActionEvent e)
    {
        MultiChartView parentView = getMultiChartView(e);
        if (parentView != null)
        {
            parentView.viewAllDataPoints();
            parentView.getParentView().requestFocusSymbolText();
        }
    }
}
