/*
 * Popup for a MultiChartView that records where it was opened, in the chart view's own
 * coordinates, and on a selection asks the chart view to create the chosen study at that point.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.view.NPopupMenu;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class StudiesPopup extends NPopupMenu implements ActionListener {
   protected MultiChartView chartView;
   protected Point lastClick = new Point();

   public StudiesPopup( MultiChartView chartView ) {
      this.chartView = chartView;
   } 

	public void actionPerformed( ActionEvent e ) {
		String cmd = e.getActionCommand();
		// The command is the chosen item's text, i.e. the study title.
		chartView.newStudy( cmd, lastClick );
	}

   public void show( Component invoker, int x, int y) {
      Point iPoint = invoker.getLocationOnScreen();
      Point mcvPoint = chartView.getLocationOnScreen();
      lastClick.x = x;
      lastClick.y = y;
      // (x, y) is relative to the invoker; shifting by the two screen origins makes it relative to
      // the chart view. Invoker at (100,200), chart view at (80,150), click (10,5) gives (30,55).
      lastClick.translate(iPoint.x - mcvPoint.x, iPoint.y - mcvPoint.y);
      super.show( invoker, x, y );
   }

   /**
    * Returns the same Point instance that each show overwrites.
    */
   public Point getLastClick() {
      return lastClick;
   }
 
} // end class StudiesPopup
