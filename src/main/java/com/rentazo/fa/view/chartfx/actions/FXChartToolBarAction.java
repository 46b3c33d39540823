/*
 * Base for chart toolbar actions that find their chart view by walking from the clicked toolbar
 * button to its toolbar and then to that toolbar's parent view.
 */
package com.rentazo.fa.view.chartfx.actions;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.chartfx.JFXChartView;

import java.awt.event.ActionEvent;

abstract class FXChartToolBarAction extends ViewAction {
    private JFXChartView parent;

    protected JFXChartView findParent(ActionEvent e) {
        // The view is cached after the first successful lookup; until a lookup succeeds, null is
        // returned and the walk is retried on the next event.
        if (parent == null) {
            Object source = e.getSource();
            if (source instanceof ToolBarButton) {
                ToolBar toolBar = ((ToolBarButton) source).getParentToolBar();
                if (toolBar != null) {
                    View parentView = toolBar.getParentView();
                    if (parentView instanceof JFXChartView) {
                        parent = (JFXChartView) parentView;
                    }
                }
            }
        }
        return parent;
    }
}
