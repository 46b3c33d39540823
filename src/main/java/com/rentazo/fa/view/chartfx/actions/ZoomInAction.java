/*
 * Toolbar action that zooms the enclosing chart view in; it does nothing when the button is not
 * inside a chart view.
 */
package com.rentazo.fa.view.chartfx.actions;

import com.rentazo.fa.view.chartfx.JFXChartView;

import java.awt.event.ActionEvent;

public class ZoomInAction extends FXChartToolBarAction {

    @Override
    public void actionPerformed(ActionEvent e) {
        JFXChartView parent = findParent(e);
        if(parent != null) {
            parent.zoomIn();
        }
    }
}
