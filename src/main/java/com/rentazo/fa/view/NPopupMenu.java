package com.rentazo.fa.view;

import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.Component;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;

/**
 * Popup menu drawn in the theme's menu font. Subclasses build their items in preShowInit, which
 * show calls; a caller that wants to add items of its own calls preShowInit first and then
 * show(invoker, x, y, true), which shows the menu as built.
 */
public class NPopupMenu extends JPopupMenu
{
    public NPopupMenu()
    {
        super();
    }

    public NPopupMenu(String label)
    {
        super(label);
    }

    /**
     * Prepares the menu for invoker before it is shown: subclasses fill their items here and
     * call this last, which sets the invoker and the theme font.
     */
    public void preShowInit(Component invoker, int x, int y)
    {
        setInvoker(invoker);
        applyMenuFont(this);
    }

    /**
     * @param extendedMenu true to show the menu as already prepared by preShowInit, false to
     *                     prepare and show it as show(invoker, x, y) does
     */
    public void show(Component invoker, int x, int y, boolean extendedMenu)
    {
        if (extendedMenu)
        {
            applyMenuFont(this);
            super.show(invoker, x, y);
        }
        else
        {
            show(invoker, x, y);
        }
    }

    @Override
    public void show(Component invoker, int x, int y)
    {
        applyMenuFont(this);
        super.show(invoker, x, y);
    }

    /**
     * Gives the disabled items of menu, at every depth, the theme's disabled text colour and the
     * others the theme's label colour.
     */
    protected static void applyDisabledForeground(MenuElement menu)
    {
        for (MenuElement element : menu.getSubElements())
        {
            Component c = element.getComponent();
            if (c instanceof JMenuItem)
                c.setForeground(c.isEnabled() ? LAFSettings.getLabelFgColor() : LAFSettings.getDisabledTextFgColor());
            applyDisabledForeground(element);
        }
    }

    private static void applyMenuFont(MenuElement menu)
    {
        for (MenuElement element : menu.getSubElements())
        {
            Component c = element.getComponent();
            if (c instanceof JMenuItem)
                c.setFont(LAFSettings.getMenuFont());
            applyMenuFont(element);
        }
    }
}
