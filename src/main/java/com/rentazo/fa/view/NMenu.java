/*
 * Sets the theme's menu font, read from LAFSettings at that moment, on the menu when it is built
 * and on each item passed through add(JMenuItem).
 */
package com.rentazo.fa.view;

import com.rentazo.fa.view.laf.LAFSettings;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Menu drawn in the theme's menu font, items included.
 */
public class NMenu extends JMenu
{
    public NMenu()
    {
        super();
        setFont(LAFSettings.getMenuFont());
    }

    public NMenu(String text)
    {
        super(text);
        setFont(LAFSettings.getMenuFont());
    }

    @Override
    public JMenuItem add(JMenuItem item)
    {
        item.setFont(LAFSettings.getMenuFont());
        return super.add(item);
    }
}
