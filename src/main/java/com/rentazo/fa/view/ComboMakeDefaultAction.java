/*
 * Saves the enclosing combo frame's default layout when this action fires. The frame comes from
 * setParentFrame or, failing that, is looked up from the event. Once found, it is kept in
 * parentFrame, so later events skip the lookup.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;

public class ComboMakeDefaultAction extends ViewAction {
    protected ComboFrame parentFrame;

    public void setParentFrame(ComboFrame parentFrame) {
        this.parentFrame = parentFrame;
    }

    protected ComboFrame findParentFrame(ActionEvent e) {
        ComboFrame foundParentFrame = null;

        ILFrame container = getRootILFrame();
        if (container instanceof ComboFrame) {
            foundParentFrame = (ComboFrame) container;
        }

        // When the root frame is not a combo frame, the lookup falls back on the event source. An
        // NTBMenuItem is traced through its parent view or, if it has none, through its button's
        // toolbar. Any other button is passed directly to View.getParentILFrame.
        if (foundParentFrame == null) {
            // then try old way:
            Object source = e.getSource();
            if (source instanceof NTBMenuItem) {
                View parentView = ((NTBMenuItem) source).getParentView();
                if (parentView != null) {
                    // Each cast requires the frame found to be a ComboFrame; any other ILFrame
                    // type throws ClassCastException.
                    foundParentFrame = (ComboFrame) View.getParentILFrame(parentView);
                } else { // fall back on top toolbar for visibility against launcher menu
                    AbstractButton abtn = ((NTBMenuItem) source).getButton();
                    if (abtn instanceof ToolBarButton) {
                        foundParentFrame = (ComboFrame) View.getParentILFrame(((ToolBarButton) abtn).getParentToolBar());
                    }
                }
            } else if (source instanceof AbstractButton) {
                AbstractButton button = (AbstractButton) source;
                foundParentFrame = (ComboFrame) View.getParentILFrame(button);
            }
        }
        return foundParentFrame;
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        if (parentFrame == null) {
            parentFrame = findParentFrame(e);
        }

        // If no frame was found, the event is ignored and the next event tries the lookup again.
        if (parentFrame != null) {
            parentFrame.saveComboDefaultLayout();
        }
    }

}
