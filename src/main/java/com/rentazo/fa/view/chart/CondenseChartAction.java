/*
 * Toolbar or menu action that condenses the charts of the multi-chart view it belongs to, then
 * moves keyboard focus back to the enclosing view's symbol text field. The target view is worked
 * out from the event source the first time and then cached.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

public class CondenseChartAction extends ViewAction
{
	private static final long serialVersionUID = -3457645616346787715L;

	protected MultiChartView multiChartView;

	/**
	 * Finds the view through a toolbar button's toolbar or a menu item's parent view. The first
	 * view found is cached and reused for every later event, whatever its source; while nothing is
	 * found, this returns null and caches nothing.
	 */
	protected MultiChartView getMultiChartView(final ActionEvent e)
	{
		if (multiChartView == null)
		{
			final Object source = e.getSource();
			if (source instanceof ToolBarButton)
			{
				final ToolBar toolBar = ((ToolBarButton) source).getParentToolBar();
				if (toolBar != null)
				{
					final View parentView = toolBar.getParentView();
					if (parentView instanceof MultiChartView)
					{
						multiChartView = (MultiChartView) parentView;
					}
				}
			} else if (source instanceof NTBMenuItem)
			{
				final NTBMenuItem menuItem = (NTBMenuItem) source;
				final View menuParentView = menuItem.getParentView();
				if (menuParentView instanceof MultiChartView)
				{
					multiChartView = (MultiChartView) menuParentView;
				}
			}
		}
		return multiChartView;
	}

	@Override
	public void actionPerformed(final ActionEvent e)
	{
		final MultiChartView parentView = getMultiChartView(e);
		// If no multi-chart view can be found, the action does nothing.
		if (parentView != null)
		{
			parentView.condenseCharts();
			parentView.getParentView().requestFocusSymbolText();
		}

	}
}
