/*
 * Action that opens the manage-baskets dialog on the BasketFrame it belongs to. A frame given
 * through setParentFrame is used first; otherwise one is looked up from the root frame or from the
 * button or menu item that fired the event. The frame found is cached for later calls.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JMenuItem;

public class ManageBasketsAction extends ViewAction {

    protected BasketFrame parentFrame;

    public void setParentFrame(BasketFrame parentFrame) {
        this.parentFrame = parentFrame;
    }

    /**
     * @return the parent frame
     */
    protected BasketFrame findParentFrame(ActionEvent e) {
        BasketFrame foundParentFrame = null;
        ILFrame container = getRootILFrame();
        if (container instanceof BasketFrame) {
            foundParentFrame = (BasketFrame) container;
        }
        if (foundParentFrame == null) {
            Object source = e.getSource();
            if (source instanceof JButton) {
                JButton button = (JButton) source;
                foundParentFrame = (BasketFrame) View.getParentILFrame(button);
            } else if (source instanceof JMenuItem) {
                JMenuItem jmItem = (JMenuItem) source;
                foundParentFrame = (BasketFrame) View.getParentILFrame(jmItem);
            }
        }
        return foundParentFrame;
    }

    public void actionPerformed(ActionEvent e) {
        // The lookup runs only until a frame has been found; after that the cached frame is reused
        // even for events from other sources.
        if (parentFrame == null) {
            parentFrame = findParentFrame(e);
        }
        // With no frame found, the action does nothing.
        if (parentFrame != null) {
            parentFrame.showManageBasketsDialog();
        }
    }
}
