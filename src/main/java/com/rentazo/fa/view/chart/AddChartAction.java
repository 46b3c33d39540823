package com.rentazo.fa.view.chart;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

/**
 * Action that adds a new study to the MultiChartView its pressed toolbar button or menu item
 * belongs to.
 */
public class AddChartAction extends ViewAction {

	private static final long serialVersionUID = -3403021883847322787L;
	protected MultiChartView multiChartView = null;

	/**
	 * Looks up the view once and caches it. Returns null, and tries again on the next event, if
	 * the source is neither a ToolBarButton nor an NTBMenuItem or its parent is not a
	 * MultiChartView.
	 */
	protected MultiChartView getMultiChartView(final ActionEvent e) {
		if (null == multiChartView) {
			// Get MultiChartView reference, as the parent View of the Button of
			// the pressed ToolBarButton.
			final Object source = e.getSource();
			if (source instanceof ToolBarButton) {
				final ToolBarButton tbb = (ToolBarButton) source;
				final ToolBar parentToolbar = tbb.getParentToolBar();
				if (null != parentToolbar) {
					// Get parent resource of ToolBar, which should be
					// MultiChartView, which in turn will let us add a new
					// study.
					final View v_MultiChart = parentToolbar.getParentView();
					if (v_MultiChart instanceof MultiChartView) {
						multiChartView = (MultiChartView) v_MultiChart;
					}
				}
			}
			else if (source instanceof NTBMenuItem)
			{
				final NTBMenuItem menuItem = (NTBMenuItem)source;
				final View v_MultiChart = menuItem.getParentView();
				if (v_MultiChart instanceof MultiChartView) {
					multiChartView = (MultiChartView) v_MultiChart;
				}
			}
		}
		return multiChartView;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		final MultiChartView multiChartView = this.getMultiChartView(e);
		if (null != multiChartView) {
			multiChartView.addNewStudy();
			// After adding, focus moves to the parent view's symbol text.
			multiChartView.getParentView().requestFocusSymbolText();
		}
	}
}
