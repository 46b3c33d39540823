/*
 * Shows HTML text in a non-modal dialog at a given point, and keeps it open until the user clicks
 * outside it. The constructor registers a toolkit-wide mouse listener. When that listener sees a
 * click beyond the dialog's bounds, it hides the dialog, closes it and unregisters itself.
 */
package com.rentazo.fa.view;

import java.awt.AWTEvent;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JTextPane;

public class InteractableToolTip extends JDialog {
    private JTextPane textArea;

    public InteractableToolTip(Point location, String text) {
        // prepare the ttp
        setModal(false);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        textArea = new JTextPane();
        textArea.setContentType("text/html");
        textArea.setText(text);
        add(textArea);
        pack();
        setVisible(true);
        // The location is applied after the dialog is shown, so it may appear briefly at the
        // default spot first.
        setLocation(location);

        // Registering with the toolkit means clicks in any window of the application reach the
        // listener, not just clicks in this dialog.
        Toolkit.getDefaultToolkit().addAWTEventListener(
                new ITTGloablMouseListener(),
                AWTEvent.MOUSE_EVENT_MASK
        );

    }

    /**
     * Global mouse listener that hides and closes the tooltip when a click lands outside it,
     * then removes itself.
     */
    private class ITTGloablMouseListener implements AWTEventListener
    {
        @Override
        public void eventDispatched(AWTEvent e) {

            // Presses, releases and other mouse events under the mask are ignored.
            if(e.getID() != MouseEvent.MOUSE_CLICKED)
                return;

            // The pointer's screen position is compared with getBounds, which for a top-level
            // window is also in screen coordinates.
            Point mousePoint = MouseInfo.getPointerInfo().getLocation();
            if(!getBounds().contains(mousePoint))
            {
                setVisible(false);
                // Sending WINDOW_CLOSING lets the dialog's default close operation dispose it.
                dispatchEvent(new WindowEvent(InteractableToolTip.this, WindowEvent.WINDOW_CLOSING));
                Toolkit.getDefaultToolkit().removeAWTEventListener(this);
            }
        }
    }
}
