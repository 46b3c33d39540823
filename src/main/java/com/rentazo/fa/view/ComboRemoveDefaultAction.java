/*
 * Deletes the combo frame's stored default layout when this action fires. The frame is located as
 * in the make-default action, but with a shorter fallback. The first frame found is cached in
 * parentFrame for later events.
 */
package com.rentazo.fa.view;

import java.awt.event.ActionEvent;

import javax.swing.JButton;

public class ComboRemoveDefaultAction extends ViewAction {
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

        if (foundParentFrame == null) {
            // then try old way:
            Object source = e.getSource();
            // Only a JButton source is traced; any other source leaves the result null, so nothing
            // is removed.
            if (source instanceof JButton) {
                JButton button = (JButton) source;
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

        if (parentFrame != null) {
            parentFrame.removeComboDefaultLayout();
        }
    }

}
