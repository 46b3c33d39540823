package com.rentazo.fa.view;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

/**
 * Captures double clicks and activates the given button.
 */
public class DoubleClickMouseListener extends MouseAdapter {

    protected JButton activateButton;


    public DoubleClickMouseListener(JButton activateButton) {
        super();
        this.activateButton = activateButton;
    }


    /**
     * Checks the press for a double click.
     *
     * @param me MouseEvent
     */
    public void mousePressed(MouseEvent me) {
        checkDoubleClick(me);
    }

    /**
     * Clicks the button on a double click with the left button.
     *
     * @param me MouseEvent
     */
    private void checkDoubleClick(MouseEvent me) {

        if (!me.isPopupTrigger()) {
            int clickCount = me.getClickCount();
            // Any press with a count of 2 or more fires, so a triple click activates the button
            // twice. Popup-trigger presses never do.
            if (clickCount > 1 && me.getButton() == MouseEvent.BUTTON1) {
                activateButton.doClick();
            }
        }
    }

}
