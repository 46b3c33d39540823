package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JMenuItem;

/**
 * Toggles the bottom panel of a BasketFrame. The frame is either given through setParentFrame or
 * found from the first event and then kept.
 */
public class ShowBottomAction extends ViewAction {
    protected BasketFrame parentFrame;

    public void setParentFrame(BasketFrame aFrame) {
        parentFrame = aFrame;
    }

    protected BasketFrame findParentFrame(ActionEvent e) {
        // find parent BasketFrame if we are called from a View ToolBar button
        // We will find the frame by first finding the View, then ask for the frame.
        // This depends upon the ToolBar ActionEvent setting the View into the ActionEvent
        // so that we can locate it here.
        BasketFrame foundParentFrame = null;
        // The root frame is tried first; the event source is consulted only when that gives
        // nothing.
        ILFrame container = getRootILFrame();
        if (container instanceof BasketFrame)
            foundParentFrame = (BasketFrame) container;

        if (foundParentFrame == null) {
            Object source = e.getSource();
            // For toolbar menu items the owning View is preferred. Without one, the frame is found
            // through the toolbar that holds the item's button.
            if (source instanceof NTBMenuItem) {

                View parentView = ((NTBMenuItem) source).getParentView();
                if (parentView != null)
                    foundParentFrame = (BasketFrame) View.getParentILFrame(parentView);
                else {
                    AbstractButton abtn = ((NTBMenuItem) source).getButton();
                    if (abtn instanceof ToolBarButton)
                        foundParentFrame = (BasketFrame) View.getParentILFrame(((ToolBarButton) abtn).getParentToolBar());
                }

            } else if (source instanceof JButton) {
                JButton button = (JButton) source;
                foundParentFrame = (BasketFrame) View.getParentILFrame(button);
            } else if (source instanceof JMenuItem) {

                JMenuItem jmItem = (JMenuItem) source;
                foundParentFrame = (BasketFrame) View.getParentILFrame(jmItem);
            }
        }
        // Null when no frame could be found from any source.
        return foundParentFrame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // While no frame is known, each action retries the lookup. Once one is found it is reused
        // for all later events, whatever their source.
        if (parentFrame == null)
            parentFrame = findParentFrame(e);

        if (parentFrame != null)
            parentFrame.showHideBottomPanel();
    }
}
