/*
 * Toolbar or menu action that finds the order tracking frame behind the control that fired it and
 * asks that frame's action listener to open field selection.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Triggers the field selection for the order tracking table.
 */
public class OrderTrackingFieldsAction extends ViewAction {

    @Override
    public void actionPerformed(ActionEvent e) {
        // If no frame is found, the event is ignored.
        OEOrderTrackingFrame oeOrderTrackingFrame = getParentFrame(e);
        if (oeOrderTrackingFrame != null) {
	        // Fire a "Select Fields..." action at the parent frame's action listener.
	        ActionListener actionListener = oeOrderTrackingFrame.getActionListener();
	        // The frame's listener receives this action as the source and "Select Fields..." as
	        // the command.
	        ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,"Select Fields...");
	        actionListener.actionPerformed(ae);
        }
    }
    
    /**
     * A toolbar button reaches the view through its toolbar, and a menu item reaches it directly.
     * Other sources, a button with no toolbar, or a view that is not an order tracking view give
     * null.
     */
    private OEOrderTrackingFrame getParentFrame(ActionEvent e) {
        OEOrderTrackingFrame oeOrderTrackingFrame = null;
        Object source = e.getSource();
        View parentView = null;
        if (source instanceof ToolBarButton) {
            ToolBar toolBar = ((ToolBarButton) source).getParentToolBar();
            if (toolBar != null) {
                parentView = toolBar.getParentView();
            }
        } else if (source instanceof NTBMenuItem) {
            parentView = ((NTBMenuItem) source).getParentView();
        }
        if (parentView instanceof OrderTrackingView) {
            oeOrderTrackingFrame = ((OrderTrackingView) parentView).getParentFrame();
        }
        return oeOrderTrackingFrame;
    }
}
