package com.rentazo.fa.data.chart;

import javax.swing.tree.MutableTreeNode;

/**
 * An entry of the study menus: a study, or a collection of studies (which may hold further
 * collections).
 */
public interface StudyItem extends MutableTreeNode
{
    String getTitle();

    void setTitle(String title);

    /**
     * @return true if the entry is shown on the study menus
     */
    boolean getMenuDisplay();

    void setMenuDisplay(boolean menuDisplay);
}
