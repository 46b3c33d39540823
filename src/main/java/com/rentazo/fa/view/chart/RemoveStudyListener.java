/*
 * Calls removeStudy on the MultiChartView given at construction for every action event, ignoring
 * the event itself.
 */
package com.rentazo.fa.view.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class RemoveStudyListener implements ActionListener{
    MultiChartView mChartView;
    public RemoveStudyListener (MultiChartView chartView){
        mChartView = chartView;
    }
    public void actionPerformed(ActionEvent e) {
        mChartView.removeStudy();
    }    
}
