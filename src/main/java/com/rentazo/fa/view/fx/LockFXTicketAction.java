/*
 * Locks or unlocks the FX ticket that fired the event, taking the selected state of the firing
 * toggle control as the lock flag.
 */
package com.rentazo.fa.view.fx;

import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;
import javax.swing.JCheckBoxMenuItem;

public class LockFXTicketAction extends FxTicketAction {
	private boolean isLocked = false;

	protected void initToggleState(ActionEvent e) {
		// Reset first so an event from a control of another type reports unlocked rather than the
		// previous state.
		isLocked = false;

		Object source = e.getSource();

			if (source instanceof ToolBarButton) {
				ToolBarButton toolBarButton = (ToolBarButton) source;
				isLocked = toolBarButton.getModel().isSelected();
			}
			else if (source instanceof NTBMenuItem) {
				NTBMenuItem menuItem = (NTBMenuItem) source;
				isLocked = menuItem.getModel().isSelected();
			}
			else if (source instanceof NeboToggleButton) {
				isLocked = ((NeboToggleButton) source).getModel().isSelected();
			}
			else if (source instanceof JCheckBoxMenuItem) {
				isLocked = ((JCheckBoxMenuItem) source).getModel().isSelected();
			}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		initView(e);
		// Both steps run before the view is called: initView binds the ticket and initToggleState
		// reads the current selection.
		initToggleState(e);
		if(this.fxTicketLiteViewNew != null) {
			this.fxTicketLiteViewNew.handleLockAction(isLocked);
		}
	}
}
