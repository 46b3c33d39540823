package com.rentazo.fa.view.oe.consolidator.resource;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.fa.view.tm.TradeManagerView;

import java.awt.event.ActionEvent;

/**
 * Hides the TM Shelf.
 */

public class CBHideShelfAction extends ViewAction {

    private final static long serialVersionUID = 2640217074921808476L;
    private TradeManagerView view = null;
	
	public CBHideShelfAction(TradeManagerView view) {
		this.view = view;
		putValue(NAME, "CBHideShelfAction");
	}

	public CBHideShelfAction() {
		putValue(NAME, "CBHideShelfAction");
	}

	/**
	 *  Toggle the hide/show shelf state.
	 * @param e event
	 */
	public void actionPerformed(ActionEvent e) {
		
		// derive the parent TradeManagerView reference if the parent is not already set.
		Object source = e.getSource();
		// A view given to the constructor, or one resolved from an earlier event, is reused.
		// Unknown sources leave it null, and then nothing toggles.
		if (view == null) {
			if (source instanceof NeboToggleButton) {
			 	ToolBar toolBar = ((NeboToggleButton)source).getParentToolBar();
				if (toolBar != null) {
				 	View parentView = toolBar.getParentView();
					if (parentView instanceof TradeManagerView) {
						view = (TradeManagerView) parentView;
					}
				}
			}
			else if (source instanceof NTBMenuItem) {
				NTBMenuItem menuItem = (NTBMenuItem) source;
				View parentView = menuItem.getParentView();
				if (parentView instanceof TradeManagerView) {
					view = (TradeManagerView) parentView;
				}
			}
			else if (source instanceof TradeManagerView) {
				view = (TradeManagerView) source;
			}
		}
		if (view != null) {
			
			// set the button tool tip text, if pertinent
			if (source instanceof NeboToggleButton) {
			 	NeboToggleButton button = (NeboToggleButton) source;
				toggleToolTipText(button);
			}			
			view.toggleShelf();
			// Focus is reset after the toggle, since showing or hiding the shelf changes the
			// layout.
			view.setInitialFocus();
		}
	}
	
	/**
	 * Toggle the tool tip text based upon the button's current selection.
	 * @param ntb button
	 */
	private void toggleToolTipText(NeboToggleButton ntb) {
		// The text names the action of the next click: a selected button offers Show, an
		// unselected one offers Hide.
		if (ntb.isSelected()) {
			ntb.setToolTipText("Show Order Management Tools");
		}
		else {
			ntb.setToolTipText("Hide Order Management Tools");
		}	
	}
}
