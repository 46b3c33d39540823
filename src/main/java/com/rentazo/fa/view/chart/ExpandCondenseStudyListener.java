package com.rentazo.fa.view.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;

/**
 * When a study change view command has been activated, this listener
 * will handle the operation.
 * 
 */
public class ExpandCondenseStudyListener extends AbstractAction implements
				ActionListener {

	/**
	 * The multi-chart view to operate upon.
	 */
	MultiChartView mChartView;
						
	
	/**
	 * Constructor.
	 */
	public ExpandCondenseStudyListener(MultiChartView aMChartView) {
		mChartView = aMChartView;
	}
								
	
	/**
	 * Handler a study view change operation request.
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();

		// One handler serves both menu items and keystrokes. A command matches either the exact
		// menu string or the key text of E, C, A or N, ignoring case. A command that matches none
		// of these does nothing.
		if (cmd.equals(StudiesMenu.getExpandMenuString())
				|| cmd.equalsIgnoreCase(KeyEvent.getKeyText(KeyEvent.VK_E))) {
			mChartView.expandCharts();
			
		} else if (cmd.equals(StudiesMenu.getCondenseMenuString())
				|| cmd.equalsIgnoreCase(KeyEvent.getKeyText(KeyEvent.VK_C))) {
			mChartView.condenseCharts();
			
		} else if (cmd.equals(StudiesMenu.getViewAllMenuString())
				|| cmd.equalsIgnoreCase(KeyEvent.getKeyText(KeyEvent.VK_A))) {
			mChartView.viewAllDataPoints();
			
		} else if (cmd.equals(StudiesMenu.getViewNormalMenuString())
				|| cmd.equalsIgnoreCase(KeyEvent.getKeyText(KeyEvent.VK_N))) {
			mChartView.viewNormal();
		}
	}
}
