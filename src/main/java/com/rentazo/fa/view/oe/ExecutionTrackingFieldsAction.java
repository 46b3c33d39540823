/*
 * Opens field selection for execution tracking: it finds the OEExecutionTrackingView that owns the
 * firing toolbar button or menu item and passes a synthetic "Select Fields..." action to that
 * view's listener.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ExecutionTrackingFieldsAction extends ViewAction {

    /**
     * Does nothing when no owning view is found.
     */
    public void actionPerformed(ActionEvent e) {
        OEExecutionTrackingView oeExecutionTrackingView = getParentView(e);

        if (oeExecutionTrackingView != null) {
            ActionListener actionListener = oeExecutionTrackingView.getActionListener();
            // The listener receives a new event with this action as its source and "Select
            // Fields..." as its command, not the original event.
            ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Select Fields...");
            actionListener.actionPerformed(ae);
        }
    }

    /**
     * Takes the view from the button's toolbar or directly from the menu item. An
     * ExecutionTrackingView leads on to its own parent view, an OEExecutionTrackingView is used as
     * is, and anything else gives null.
     */
    private OEExecutionTrackingView getParentView(ActionEvent e) {
        OEExecutionTrackingView oeExecutionTrackingView = null;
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

        if (parentView instanceof ExecutionTrackingView) {
            oeExecutionTrackingView = ((ExecutionTrackingView) parentView).getParentView();
        } else if (parentView instanceof OEExecutionTrackingView) {
            oeExecutionTrackingView = (OEExecutionTrackingView) parentView;
        }

        return oeExecutionTrackingView;
    }
}
