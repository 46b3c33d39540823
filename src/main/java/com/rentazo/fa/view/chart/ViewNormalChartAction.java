/*
 * Toolbar or menu action that returns the enclosing multi-chart view to its normal view, then
 * moves keyboard focus back to the symbol text field of that view's parent. The view is resolved
 * from the first suitable event source and kept in a field, so later events reuse it.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

public class ViewNormalChartAction extends ViewAction
{
    // generated serial ID
    private static final long serialVersionUID = 3991136667271423360L;
    
    protected MultiChartView multiChartView = null;

    /**
     * While nothing is cached, a toolbar button is traced through its parent toolbar to that
     * toolbar's view and a menu item through its own parent view; a result that is not a
     * MultiChartView leaves the cache null so the next event tries again.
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
            parentView.viewNormal();
            parentView.getParentView().requestFocusSymbolText();
        }
    }
}
