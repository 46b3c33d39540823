package com.rentazo.fa.data.chart;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A pane of a chart in the study setup tree: its children are the studies drawn in the pane, or a
 * placeholder while it has none.
 */
public class ChartPaneStudies extends DefaultMutableTreeNode
{
    private static final long serialVersionUID = 1L;

    public ChartPaneStudies(String title)
    {
        super(title);
    }

    /**
     * Removes the children that are not studies (the placeholders).
     */
    public void removeEmptyNodes()
    {
        List<DefaultMutableTreeNode> placeholders = new ArrayList<DefaultMutableTreeNode>();
        Enumeration<?> childEnum = children();
        while (childEnum.hasMoreElements())
        {
            Object child = childEnum.nextElement();
            if (!(child instanceof StudyInfoData) && child instanceof DefaultMutableTreeNode)
            {
                placeholders.add((DefaultMutableTreeNode) child);
            }
        }
        for (DefaultMutableTreeNode placeholder : placeholders)
        {
            remove(placeholder);
        }
    }
}
