package com.rentazo.fa.qa;

import com.rentazo.fa.data.log.NStringOutDelegate;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Writes the user's steps to the QA log: windows opened, activated and closed, mouse clicks,
 * key strokes and focus changes, each with the component it concerns. Installed on the toolkit at
 * startup unless qa.ui.loggingoff is set. Typed text is not logged, only the keys that act (action
 * keys and keys with Ctrl or Alt).
 */
public class UILoggingAWTEventListener implements AWTEventListener
{
    @Override
    public void eventDispatched(AWTEvent event)
    {
        String entry = null;
        switch (event.getID())
        {
            case WindowEvent.WINDOW_OPENED:
                entry = "Window opened: " + describe(((WindowEvent) event).getWindow());
                break;
            case WindowEvent.WINDOW_ACTIVATED:
                entry = "Window activated: " + describe(((WindowEvent) event).getWindow());
                break;
            case WindowEvent.WINDOW_CLOSING:
                entry = "Window closing: " + describe(((WindowEvent) event).getWindow());
                break;
            case WindowEvent.WINDOW_CLOSED:
                entry = "Window closed: " + describe(((WindowEvent) event).getWindow());
                break;
            case MouseEvent.MOUSE_CLICKED:
            {
                MouseEvent mouseEvent = (MouseEvent) event;
                entry = "Mouse clicked (button " + mouseEvent.getButton() + ", count " + mouseEvent.getClickCount() + "): "
                        + describe(mouseEvent.getComponent());
                break;
            }
            case KeyEvent.KEY_PRESSED:
            {
                KeyEvent keyEvent = (KeyEvent) event;
                if (keyEvent.isActionKey() || keyEvent.isControlDown() || keyEvent.isAltDown()
                        || keyEvent.getKeyCode() == KeyEvent.VK_ENTER || keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE)
                {
                    String modifiers = KeyEvent.getModifiersExText(keyEvent.getModifiersEx());
                    entry = "Key pressed: " + (modifiers.isEmpty() ? "" : modifiers + "+") + KeyEvent.getKeyText(keyEvent.getKeyCode())
                            + " in " + describe(keyEvent.getComponent());
                }
                break;
            }
            case FocusEvent.FOCUS_GAINED:
                entry = "Focus gained: " + describe(((FocusEvent) event).getComponent());
                break;
            default:
                break;
        }

        if (entry != null)
        {
            NStringOutDelegate.NStringOut.printQA(entry);
        }
    }

    /**
     * @return the component's class, name and visible text (the title of a window, the text of a
     *         button or label; never the content of a text field)
     */
    private static String describe(Component component)
    {
        if (component == null)
        {
            return "none";
        }
        StringBuilder text = new StringBuilder(component.getClass().getSimpleName());
        if (component.getName() != null)
        {
            text.append(" name=").append(component.getName());
        }
        String label = null;
        if (component instanceof Frame)
        {
            label = ((Frame) component).getTitle();
        }
        else if (component instanceof Dialog)
        {
            label = ((Dialog) component).getTitle();
        }
        else if (component instanceof AbstractButton)
        {
            label = ((AbstractButton) component).getText();
        }
        else if (component instanceof JLabel)
        {
            label = ((JLabel) component).getText();
        }
        if (label != null && !label.isEmpty())
        {
            text.append(" \"").append(label).append('"');
        }
        if (!(component instanceof Window))
        {
            Window window = SwingUtilities.getWindowAncestor(component);
            if (window != null)
            {
                text.append(" in ").append(window.getClass().getSimpleName());
            }
        }
        return text.toString();
    }
}
