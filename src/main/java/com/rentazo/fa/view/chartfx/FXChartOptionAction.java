/*
 * Opens the chart options dialog for the chart view that owns the toolbar button or menu item that
 * fired the action; events from any other source, or from a non-chart view, do nothing.
 */
package com.rentazo.fa.view.chartfx;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class FXChartOptionAction extends ViewAction implements ActionListener {

	/**
	 * Returns null when the source type is not recognised, the button has no toolbar, or the
	 * owning view is not a JFXChartView.
	 */
	private JFXChartView getParent(ActionEvent e) {
		JFXChartView parentView = null;
		Object source = e.getSource();
		if ( source instanceof ToolBarButton ) {
			ToolBarButton aButton = (ToolBarButton) source;
			ToolBar toolBar = aButton.getParentToolBar();
			if ( toolBar != null ) {
				View tParentView = toolBar.getParentView();
				if ( tParentView instanceof JFXChartView ) {
					parentView = (JFXChartView) tParentView;
				}
			}
		} else if ( source instanceof NTBMenuItem ) {
			NTBMenuItem menuItem = (NTBMenuItem) source;
			View menuParentView = menuItem.getParentView();
			if ( menuParentView instanceof JFXChartView ) {
				parentView = (JFXChartView) menuParentView;
			}
		}

		return parentView;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JFXChartView parentView = getParent(e);
		if ( parentView != null ) {
			// The dialog shows itself from its constructor, so no reference to it needs to be
			// kept.
			new FXChartOptionsDialog(parentView, parentView.getSettings());
		}
	}

}
