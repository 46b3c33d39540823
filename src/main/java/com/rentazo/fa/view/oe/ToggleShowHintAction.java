/*
 * Shows or hides hints on the order-entry view that contains the control that fired the event. The
 * event source is resolved to a button and its frame, the frame is traced through one of two frame
 * types to an order-entry view, and the button's selected state decides whether that view's hints
 * are visible.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;

public class ToggleShowHintAction extends ViewAction {

	@Override
	public void actionPerformed(ActionEvent e) {
		OEView oeView = null;
		
		AbstractButton button = null;
		Object source = e.getSource();
		ILFrame parentFrame = null;
		View parentView = null;
		
		
		// A toggle button gives both the state and the frame, while a menu item supplies its
		// button and the frame comes from its parent view.
		if(source instanceof NeboToggleButton){
			button = (AbstractButton)source;
			parentFrame = View.getParentILFrame(button);
			
		}
		else if(source instanceof NTBMenuItem){
			NTBMenuItem menuItem = (NTBMenuItem)source;
			button = menuItem.getButton();
			parentView = menuItem.getParentView();
			parentFrame = View.getParentILFrame(parentView);
		}
		
		// Any other source, or a control outside a frame, leaves the hints unchanged.
		if(button == null || parentFrame == null){
			return;
		}
		
		if(parentFrame instanceof OEParentFrame){
			OEParentFrame oeFrame = (OEParentFrame)parentFrame;
			OEMasterView masterView = oeFrame.getMasterView();
			if(masterView != null){
				oeView = masterView.getOEView();
			}
		}
		else if(parentFrame instanceof OEMMParentFrame){
			OEMMParentFrame oeMMFrame = (OEMMParentFrame)parentFrame;
			OEMMView oeMMView = oeMMFrame.getOEMMView();
			if(oeMMView != null){
				OEViewBaseline oeViewBase = oeMMView.getOEView();
				if(oeViewBase != null){
					oeView = oeViewBase.getOEView();
				}
			}
		}
		// Only an OEViewBasic takes the hint setting, so any other view type, or a frame of
		// neither type, changes nothing.
		if(oeView != null && oeView instanceof OEViewBasic){
			OEViewBasic oevb = (OEViewBasic)oeView;
			
			if(button.isSelected()){
				oevb.setHintsVisible(true);
			}else{
				oevb.setHintsVisible(false);
			}
			
		}
	}
}
