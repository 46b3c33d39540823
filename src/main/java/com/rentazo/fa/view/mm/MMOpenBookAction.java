package com.rentazo.fa.view.mm;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

/**
 * Action that opens the book in the MMParentView the event came from.
 */
public class MMOpenBookAction extends ViewAction {

	private static final long serialVersionUID = -5967271246646656187L;

	/**
	 * Resolved from the first event that finds a parent view and kept from then on.
	 */
	protected MMParentView mmParentView = null;

	/**
	 * Only a NeboToggleButton (through its ToolBar) or an NTBMenuItem can lead to a view. Any
	 * other source, or a view that is not an MMParentView, gives null.
	 */
	protected MMParentView findMMParentView(final ActionEvent e) {
		MMParentView foundMMParentView = null;
		// Try to get the NeboToggleButton from the source
		final Object source = e.getSource();
		if (source instanceof NeboToggleButton) {
			final NeboToggleButton ntb = (NeboToggleButton) source;

			// Get the ToolBar component from this button
			// (not a javax.swing.JToolBar)
			final ToolBar toolBar = ntb.getParentToolBar();
			if (toolBar != null) {

				// Get the view that contains this toolbar
				final View view = toolBar.getParentView();
				if (view instanceof MMParentView) {

					// Then we are running in an MMParentView
					foundMMParentView = (MMParentView) view;
				}
			}
		}
		// Try to get the NTBMenuItem from the source.
		if (source instanceof NTBMenuItem) {
			final NTBMenuItem menuItem = (NTBMenuItem) source;

			// Get the view that contains this menu item
			final View view = menuItem.getParentView();
			if (view instanceof MMParentView) {

				// Then we are running in a MMParentView
				foundMMParentView = (MMParentView) view;
			}
		}
		return foundMMParentView;
	}

	public void actionPerformed(final ActionEvent e) {

		if (mmParentView == null) {
			mmParentView = findMMParentView(e);
		}

		if (mmParentView != null) {
			final String cmd = e.getActionCommand();
			// Only this command updates the subtype mask; focus is reset for every command.
			if (cmd.equals("mm.OpenBook")) {
				mmParentView.updateSubTypeMask(true);
			}
			mmParentView.setInitialFocus();
		}
	}

}
