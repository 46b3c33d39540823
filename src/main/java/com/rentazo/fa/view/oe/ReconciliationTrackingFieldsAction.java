/*
 * Forwards a toolbar-button or menu-item action to the owning review frame's own listener as a
 * "Select Fields..." command, finding the frame through the source's parent view. For any other
 * source, or a view that is not an OEReviewView, nothing happens.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.review.frame.OEReviewFrame;
import com.rentazo.fa.view.review.frame.OEReviewView;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ReconciliationTrackingFieldsAction extends ViewAction {

    @Override
    public void actionPerformed(ActionEvent e) {
        OEReviewFrame reviewFrame = getParentFrame(e);
        if (reviewFrame != null) {
            ActionListener actionListener = reviewFrame.getActionListener();
            // The command string is what the frame's listener receives, with this action as the
            // event source.
            ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Select Fields...");
            actionListener.actionPerformed(ae);
        }
    }

    /**
     * Returns null when the source is another type or the toolbar has no parent view, because
     * instanceof on a null view is false.
     */
    private OEReviewFrame getParentFrame(ActionEvent e) {
        OEReviewFrame reviewFrame = null;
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

        if (parentView instanceof OEReviewView) {
            reviewFrame = ((OEReviewView) parentView).getParentFrame();
        }

        return reviewFrame;
    }
}
