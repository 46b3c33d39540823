/*
 * Text field that selects all its text when it gains focus and, when it loses focus, calls its
 * action listeners with an action event whose command is "FocusLost". Each constructor calls init,
 * which registers the field as its own focus listener. getLocationOnScreen returns (0, 0) instead
 * of failing.
 */
package com.rentazo.fa.view.common.ui.notused;

import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * Description: A JTextField that will fire an ActionPerformed event when focus is lost
 */
public class FocusChangeTextField extends JTextField implements FocusListener {
    public FocusChangeTextField() {
        super();
        init();
    }

    public FocusChangeTextField(String text) {
        super(text);
        init();
    }

    public FocusChangeTextField(String text, int columns) {
        super(text, columns);
        init();
    }

    public FocusChangeTextField(Document doc, String text, int columns) {
        super(doc, text, columns);
        init();
    }

    public FocusChangeTextField(int columns) {
        super(columns);
        init();
    }

    protected void init() {
        this.addFocusListener(this);
    }

    /**
     * The superclass call throws when the component is not showing; any exception here yields the
     * origin.
     */
    public Point getLocationOnScreen() {
        Point p = null;

        try {
            p = super.getLocationOnScreen();
        } catch (Exception e) {
            p = new Point();
        }

        return p;
    }

    public void focusGained(FocusEvent e) {
        selectAll();
    }

    public void focusLost(FocusEvent e) {
        // The listener list stores class and listener in pairs, so it is walked from the end in
        // steps of two and the last added action listener is called first.
        Object[] listeners = listenerList.getListenerList();
        int modifiers = 0;
        // The event carries the time of the most recent event and no modifiers.
        ActionEvent actionEvent = new ActionEvent(this,
                ActionEvent.ACTION_PERFORMED, "FocusLost",
                EventQueue.getMostRecentEventTime(), modifiers);
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ActionListener.class) {
                ((ActionListener) listeners[i + 1]).actionPerformed(actionEvent);
            }
        }
    }


}
