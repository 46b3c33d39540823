package com.rentazo.fa.view;

import com.rentazo.fa.view.laf.LAFSettings;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * Menu bar whose menus take the theme's menu font.
 */
public class NMenuBar extends JMenuBar
{
    public NMenuBar()
    {
        super();
        setFont(LAFSettings.getMenuFont());
    }

    @Override
    public JMenu add(JMenu menu)
    {
        menu.setFont(LAFSettings.getMenuFont());
        return super.add(menu);
    }
}
