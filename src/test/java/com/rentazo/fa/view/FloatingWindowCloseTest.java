package com.rentazo.fa.view;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.junit.jupiter.api.Test;

/**
 * A floating screen closed from its window's title bar is disposed, so its view lets go of its
 * subscriptions and listeners.
 */
class FloatingWindowCloseTest {

    @Test
    void closingTheWindowDisposesTheScreen() throws Exception {
        ILFrame[] screen = new ILFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            screen[0] = new ILFrame("Screen", null, NFrameType.SDI);
            screen[0].setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            JFrame window = (JFrame) screen[0].getFrame();
            window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
        });
        assertTrue(screen[0].getDisposeCalled());
    }

    /**
     * A click outside an interactable tool tip closes it, and its window is disposed.
     */
    @Test
    void aClickOutsideTheToolTipDisposesIt() throws Exception {
        InteractableToolTip[] tip = new InteractableToolTip[1];
        SwingUtilities.invokeAndWait(() -> tip[0] = new InteractableToolTip(new Point(0, 0), "<b>KO</b> 62.50"));
        new Robot().mouseMove(400, 300);
        SwingUtilities.invokeAndWait(() -> tip[0].dispatchEvent(
                new MouseEvent(tip[0], MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 400, 300, 1, false)));
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(tip[0].isDisplayable());
    }
}
