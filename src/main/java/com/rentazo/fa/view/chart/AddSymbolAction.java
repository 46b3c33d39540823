package com.rentazo.fa.view.chart;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

/**
 * Listen for the add new symbol menu item or button to be pressed, and call
 * the correct method on the MultiChartView it belongs to.
 */
public class AddSymbolAction extends ViewAction {

	private static final long serialVersionUID = -1270300847791401348L;
	protected MultiChartView multiChartView = null;

	/**
	 * Caches the first MultiChartView found, and later events reuse it whatever their source.
	 * Returns null when the source's parent view is not a MultiChartView.
	 */
	protected MultiChartView getMultiChartView(final ActionEvent e) {
		if (null == multiChartView) {
			// Get MultiChartView reference, as the parent View of the pressed
			// menu item or toggle button.
			final Object source = e.getSource();
			if (source instanceof NTBMenuItem) {
				final NTBMenuItem menuItem = (NTBMenuItem) source;
				final View v_MultiChart = menuItem.getParentView();
				if (v_MultiChart instanceof MultiChartView) {
					multiChartView = (MultiChartView) v_MultiChart;
				}
			}
			// This is a separate check rather than an else branch, so a toggle button's toolbar is
			// looked at even after the menu-item test.
			if (source instanceof NeboToggleButton) {
				final NeboToggleButton ntb = (NeboToggleButton) source;
				final ToolBar parentToolbar = ntb.getParentToolBar();
				if (null != parentToolbar) {
					// Get parent resource of ToolBar, which should be
					// MultiChartView, which in turn will let us add a new
					// symbol.
					final View v_MultiChart = parentToolbar.getParentView();
					if (v_MultiChart instanceof MultiChartView) {
						multiChartView = (MultiChartView) v_MultiChart;
					}
				}
			}
		}
		return multiChartView;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		final MultiChartView multiChartView = this.getMultiChartView(e);
		if (null != multiChartView) {
			// Adds the overlay first, then moves focus to the parent view's symbol text.
			multiChartView.addSymbolOverlay();
			multiChartView.getParentView().requestFocusSymbolText();
		}
	}
}
