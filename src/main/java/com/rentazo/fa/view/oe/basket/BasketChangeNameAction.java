/*
 * Action that asks the owning BasketFrame to rename its current basket. The frame comes from
 * setParentFrame when set. Otherwise the first action looks for it: first the root ILFrame if that
 * is a BasketFrame, else the frame containing the button or menu item that fired the event. The
 * frame found is kept for later actions.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JMenuItem;

public class BasketChangeNameAction extends ViewAction
{


    protected BasketFrame parentFrame;

    public BasketChangeNameAction()
    {
    }

    public void setParentFrame(BasketFrame parentFrame_)
    {
        parentFrame = parentFrame_;
    }


    /**
     * Returns null when the root frame is not a BasketFrame and the source is neither a JButton
     * nor a JMenuItem.
     */
    protected BasketFrame findParentFrame(ActionEvent e)
    {
        BasketFrame foundParentFrame = null;

        ILFrame container = getRootILFrame();

        if (container instanceof BasketFrame)
        {
            foundParentFrame = (BasketFrame) container;
        }

        if (foundParentFrame == null)
        {
            Object source = e.getSource();
            if (source instanceof JButton)
            {
                JButton button = (JButton) source;
                foundParentFrame = (BasketFrame) View.getParentILFrame(button);
            }
            else if (source instanceof JMenuItem)
            {
                JMenuItem jmItem  = (JMenuItem) source;
                foundParentFrame = (BasketFrame) View.getParentILFrame(jmItem);
            }
        }
        return foundParentFrame;
    }

    /**
     * Invoked when an action occurs.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (parentFrame == null)
        {
            parentFrame = findParentFrame(e);
        }
        
        if (parentFrame != null)
        {
            parentFrame.changeCurrentBasketName();
        }
    }
}
