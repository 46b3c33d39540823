/*
 * A JButton that draws a green check icon at its left edge while checked, and starts out checked.
 * Each click first flips the checked state, then passes the event to listeners that were added
 * through this class's own addActionListener. Those listeners are kept in a private list rather
 * than in Swing's listener list.
 */
package com.rentazo.fa.view.common.ui;

import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * A button that draws a green checkmark on its left if toggled on.
 */
public class CheckmarkButton extends JButton
{
    /**
     * Shared by all instances and loaded on the first construction.
     */
    protected static Icon checkmark;
    private boolean isChecked = true;
    private List<ActionListener> listeners = new ArrayList<ActionListener>();

    public CheckmarkButton(String text)
    {
        // The leading spaces leave room for the check icon drawn at x = 4.
        super("   " + text);

        setHorizontalAlignment(SwingConstants.LEFT);

        if (checkmark == null)
        {
            checkmark = ViewDefaults.getGreenCheck();
        }

        // The only listener registered with Swing, so the toggle always happens before the
        // forwarded listeners run and they see the new state.
        super.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                isChecked = !isChecked;
                for (ActionListener l : listeners)
                {
                    l.actionPerformed(e);
                }
            }
        });
    }

    @Override
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        if (isChecked)
        {
            // The icon is centered vertically, then moved down 2 pixels. For example, a height of
            // 24 and an icon of 16 give a y of (24 - 16) / 2 + 2 = 6.
            checkmark.paintIcon(this, g, 4, (getSize().height - checkmark.getIconHeight()) / 2 + 2);
        }
    }

    public boolean isChecked()
    {
        return isChecked;
    }

    public void setChecked(boolean isChecked)
    {
        // Does not notify listeners, and repaint is needed because painting depends on this flag.
        this.isChecked = isChecked;
        repaint();
    }

    @Override
    public void addActionListener(ActionListener l)
    {
        // Stored privately, so getActionListeners does not return these listeners.
        listeners.add(l);
    }

    @Override
    public void removeActionListener(ActionListener l)
    {
        listeners.remove(l);
    }
}
