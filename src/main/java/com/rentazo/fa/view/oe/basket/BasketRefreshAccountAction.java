package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JMenuItem;

/**
 * Refreshes the accounts of a BasketFrame. The frame is either given through setParentFrame or
 * looked up on the first action and then kept.
 */
public class BasketRefreshAccountAction extends ViewAction {
    protected BasketFrame parentFrame;

    public void setParentFrame(BasketFrame parentFrameIn) {
        parentFrame = parentFrameIn;
    }

    /**
     * The root frame wins if it is a BasketFrame. Otherwise only a JButton or JMenuItem source is
     * searched, and any other source gives null. A frame that is not a BasketFrame throws
     * ClassCastException.
     */
    protected BasketFrame findParentFrame(ActionEvent e) {
        BasketFrame foundParentFrame = null;
        ILFrame container = getRootILFrame();
        if (container instanceof BasketFrame) 
        	foundParentFrame = (BasketFrame) container;
        if (foundParentFrame == null) {
            Object source = e.getSource();
            if (source instanceof JButton) {
                JButton button = (JButton) source;
                foundParentFrame =  (BasketFrame) View.getParentILFrame(button);                
            } else if (source instanceof JMenuItem) {
                JMenuItem jmItem = (JMenuItem) source;
                foundParentFrame =  (BasketFrame) View.getParentILFrame(jmItem);            	
            }
        }
        return foundParentFrame;
    }

    /**
     * A null result is not kept, so the lookup is tried again on the next action and nothing is
     * refreshed until then.
     */
    public void actionPerformed(ActionEvent e) {
        if (parentFrame == null) 
        	parentFrame = findParentFrame(e);
        
        if (parentFrame != null) 
        	parentFrame.refreshAccounts();
    }
}
