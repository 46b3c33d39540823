package com.rentazo.fa.view.tb;

import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.Color;
import java.awt.SystemColor;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class implements a JCheckBoxMenuItem that represents a JToggleButton.
 * As the button is toggled and untoggled, the menu item mimics the
 * menu item is checked and unchecked.
 */

public class NTBJCheckBoxMenuItem extends JCheckBoxMenuItem
        implements ChangeListener
{
    protected View parentView;      //parentView is the View that created the MenuItem;
    protected AbstractButton button;       //button this MenuItem represents.

    /**
     * Leaves button null, which makes stateChanged a no-op and doClick a plain click.
     */
    public NTBJCheckBoxMenuItem()
    {
    }

    public NTBJCheckBoxMenuItem(AbstractButton button, View parentView)
    {
        // calls JCheckBoxMenuItem's constructor to set the text and icon
        super(button.getText(), button.getIcon());

        this.button = button;
        setToolTipText(button.getToolTipText());
        setActionCommand(button.getActionCommand());

        // Copies only the listeners present now; listeners added to the button later are not
        // mirrored.
        ActionListener[] actionListeners = button.getListeners(ActionListener.class);

        for (ActionListener actionListener : actionListeners)
        {
            addActionListener(actionListener);
        }

        MouseListener[] mouseListeners = button.getMouseListeners();
        for (MouseListener mouseListener : mouseListeners)
        {
            addMouseListener(mouseListener);
        }

        setEnabled(button.isEnabled());
        setParentView(parentView);

        button.addChangeListener(this);
        // A null event syncs selection, icon and background immediately rather than waiting for
        // the first change.
        stateChanged(null);

        setFont(LAFSettings.getMenuFont());
    }

    public View getParentView()
    {
        return parentView;
    }

    public void setParentView(View parentView)
    {
        this.parentView = parentView;
    }

    @Override
    public void doClick(int pressTime)
    {
        // Toggles the represented button before the click, so the copied listeners run after its
        // selection has changed.
        if (button instanceof JToggleButton)
        {
            boolean isSelected = !(button.isSelected());
            button.setSelected(isSelected);
            // The click flips this item's own model, so it is set opposite to the button here.
            setSelected(!button.isSelected());
        }
        super.doClick(pressTime);
    }

    @Override
    public void stateChanged(ChangeEvent e)
    {
        if (button != null)
        {
            // Falls back to SystemColor.menu when the look and feel defines no "menu" color.
            // Selected items use a darker shade of it.
            Color color = UIManager.getColor("menu");
            if (color == null)
            {
                color = SystemColor.menu;
            }

            boolean isSelected = button.isSelected();
            setSelected(isSelected);

            Icon newIcon = button.getIcon();

            if (isSelected)
            {
                // The selected icon replaces the plain icon only when the button has one.
                Icon selectedIcon = button.getSelectedIcon();
                if (selectedIcon != null)
                {
                    newIcon = selectedIcon;
                }
                setBackground(color.darker());

            }
            else
            {
                setBackground(color);
            }

            setIcon(newIcon);
        }
    }

    public AbstractButton getButton()
    {
        return button;
    }
}
