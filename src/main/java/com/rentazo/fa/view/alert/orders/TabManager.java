package com.rentazo.fa.view.alert.orders;

import java.awt.Component;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * Shows a chosen subset of a fixed set of tabs. Each title is paired with its component by
 * position; the tabs shown always keep the order the titles were given in, and the selected tab
 * stays selected while it remains shown.
 */
public class TabManager
{
    private final JTabbedPane tabbedPane;
    private final List<String> titles;
    private final JComponent[] components;

    public TabManager(JTabbedPane tabbedPane, String[] titles, JComponent[] components)
    {
        this.tabbedPane = tabbedPane;
        this.titles = Arrays.asList(titles.clone());
        this.components = components.clone();
    }

    /**
     * Shows the tabs with the given titles, in their original order; titles that are not managed
     * here are ignored.
     */
    public void setTabs(String[] visibleTitles)
    {
        List<String> visible = Arrays.asList(visibleTitles);
        Component selected = tabbedPane.getSelectedComponent();
        tabbedPane.removeAll();
        for (int i = 0; i < titles.size(); i++)
        {
            if (visible.contains(titles.get(i)))
            {
                tabbedPane.addTab(titles.get(i), components[i]);
            }
        }
        int index = (selected == null) ? -1 : tabbedPane.indexOfComponent(selected);
        if (index >= 0)
        {
            tabbedPane.setSelectedIndex(index);
        }
    }
}
