/*
 * A one-click text cell editor for basket tables. It builds a borderless JTextField and listens to
 * that field's own key events. When a keystroke reaches the field while it does not have focus,
 * the editor pulls focus into the field.
 */
package com.rentazo.fa.view.oe.basket;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class BasketTableCellEditor extends DefaultCellEditor implements KeyListener
{
    protected static EmptyBorder emptyBorder = new EmptyBorder(0, 0, 0, 0);

    public BasketTableCellEditor()
    {
        super(new JTextField());
        // One click, not the default two, starts editing a cell.
        setClickCountToStart(1);
        Component comp = getComponent();
        ((JTextField) comp).setBorder(emptyBorder);
        ((JTextField) comp).addKeyListener(this);
    }

    public void setKeyListener(KeyListener keyListener)
    {
        Component comp = getComponent();
        ((JTextField) comp).addKeyListener(this);
    }

    public boolean isCellEditable(EventObject anEvent)
    {
        return super.isCellEditable(anEvent);
    }

    /**
     * A key event can arrive while the field lacks focus, for example when typing starts the edit.
     * Requesting focus here lets the following keystrokes land in the field.
     */
    public void keyTyped(KeyEvent e)
    {
        Component comp = getComponent();
        if (!comp.hasFocus())
        {
            comp.requestFocus();
        }
    }

    public void keyPressed(KeyEvent e)
    {
        Component comp = getComponent();
        if (!comp.hasFocus())
        {
            comp.requestFocus();
        }
    }

    /**
     * Only typed and pressed keys need the focus check, so release events are ignored.
     */
    public void keyReleased(KeyEvent e)
    {
    }
}
