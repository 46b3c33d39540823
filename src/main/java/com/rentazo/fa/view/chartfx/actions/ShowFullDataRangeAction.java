/*
 * Toolbar action that asks the enclosing chart view to show all of its data; it does nothing if no
 * chart view is found.
 */
package com.rentazo.fa.view.chartfx.actions;

import com.rentazo.fa.view.chartfx.JFXChartView;

import java.awt.event.ActionEvent;

public class ShowFullDataRangeAction extends FXChartToolBarAction {

    @Override
    public void actionPerformed(ActionEvent e) {
        JFXChartView parent = findParent(e);
        if(parent != null) {
            parent.viewAllData();
        }
    }
}
