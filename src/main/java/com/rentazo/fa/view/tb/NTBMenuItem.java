/*
 * Provides a menu item that stands in for a toolbar button: it copies the button's text, icon,
 * tooltip, action command and action listeners, and listens to the button so its selection, icon
 * and background follow the button's state. Clicking the item flips a toggle button's selection
 * before the normal click fires the copied listeners.
 */
package com.rentazo.fa.view.tb;

import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.systemstatus.oedest.OEDestStatusTabView;
import com.rentazo.fa.view.systemstatus.systemmessages.ServiceMessagesStatusTabView;
import com.rentazo.fa.view.systemstatus.systemmessages.SystemMessagesStatusTabView;

import java.awt.Color;
import java.awt.SystemColor;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class implements a JMenuItem that represents a JToggleButton.
 * As the button is toggled and untoggled, the menu item mimics the
 * menu item is checked and unchecked.
 */

public class NTBMenuItem extends JMenuItem implements ChangeListener
{
    protected View parentView;      //parentView is the View that created the MenuItem;
    protected AbstractButton button;       //button this MenuItem represents.

    /**
     * With no button, stateChanged does nothing.
     */
    public NTBMenuItem()
    {
        // nothing to do
    }

    public NTBMenuItem(AbstractButton button)
    {
        this(button, null);
    }

    public NTBMenuItem(AbstractButton button, View parentView)
    {
        // calls JMenuItem's constructor to set the text and icon
        super(button.getText(), button.getIcon());

        this.button = button;
        setToolTipText(button.getToolTipText());
        setActionCommand(button.getActionCommand());

        // Listeners are copied once; any added to the button later are not seen by this item.
        ActionListener[] actionListeners = button.getListeners(ActionListener.class);
        for (ActionListener actionListener : actionListeners)
        {
            addActionListener(actionListener);
        }

        MouseListener[] mouseListeners = button.getMouseListeners();
        for (MouseListener mouseListener : mouseListeners)
        {
            // Mouse listeners are copied unless the parent view is one of the three system status
            // tab views, in which case none are copied.
            boolean isSytemView = parentView instanceof SystemMessagesStatusTabView || parentView instanceof OEDestStatusTabView || parentView instanceof ServiceMessagesStatusTabView;
            if (!isSytemView)
            {
                addMouseListener(mouseListener);
            }
        }

        setEnabled(button.isEnabled());
        setParentView(parentView);

        button.addChangeListener(this);
        // Called once with null to pull the button's current state into the item straight away.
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
        // Only toggle buttons are flipped; for other buttons the click just fires the copied
        // listeners.
        if (button instanceof JToggleButton)
        {
            boolean isSelected = !(button.isSelected());
            button.setSelected(isSelected);
        }
        super.doClick(pressTime);
    }

    @Override
    public void stateChanged(ChangeEvent e)
    {
        if (button != null)
        {
            // Falls back to the system menu colour when the look and feel defines no "menu"
            // colour.
            Color color = UIManager.getColor("menu");
            if (color == null)
            {
                color = SystemColor.menu;
            }

            boolean isSelected = button.isSelected();
            setSelected(isSelected);

            Icon newIcon = button.getIcon();

            // The selected icon replaces the normal one only when the button is selected and has
            // one.
            if (isSelected)
            {
                Icon selectedIcon = button.getSelectedIcon();
                if (selectedIcon != null)
                {
                    newIcon = selectedIcon;
                }
            }

            // For a NeboToggleButton under that look and feel the icon is cleared after the
            // selected-icon choice, so the item shows text only.
            if (LookAndFeelUtil.isMorganMarketsLAF() && button instanceof NeboToggleButton)
            {
                newIcon = null;
            }

            setIcon(newIcon);

            // A selected button is shown with a darker background than the menu colour.
            if (isSelected)
            {
                setBackground(color.darker());

            }
            else
            {
                setBackground(color);
            }
        }
    }

    public AbstractButton getButton()
    {
        return button;
    }
}
