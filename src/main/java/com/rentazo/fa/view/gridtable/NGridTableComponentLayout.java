package com.rentazo.fa.view.gridtable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;

// this should be used by the GridTable to sample the header to determine how to 
// draw the components in the component row.
// It will sample the header for the size of the "name" area and then size the 
// children as it sees fit.
public class NGridTableComponentLayout implements LayoutManager
{
    /**
     * Layout positions the components given to the constructor; this list is not consulted.
     */
    protected List<Component>   layoutComponents  = new Vector<>();
    protected int               nameWidthPercent  = 50;
    protected NGridTableHeader  header;
    protected JComponent        nameComponent;
    protected JComponent        valueComponent;
    protected JComponent        cellEditor;

    public NGridTableComponentLayout(
        NGridTableHeader head,
        JComponent name,
        JComponent value)
    {
        this(head, name, value, null);
    }

    public NGridTableComponentLayout(
        NGridTableHeader head,
        JComponent name,
        JComponent value,
        JComponent editor)
    {
        header = head;
        nameComponent = name;
        valueComponent = value;
        cellEditor = editor;
    }

    public void setHeader(
        NGridTableHeader head)
    {
        header = head;
    }

    public void addLayoutComponent(
        String name,
        Component comp)
    {
        layoutComponents.add(comp);
    }

    public void layoutContainer(
        Container parent)
    {
        // Nothing is positioned without a header. The name spans from the larger left inset up to
        // nameWidth. The value and editor share the range from nameWidth to totalWidth minus the
        // larger right inset. For example, total 100, name 50 and insets 2 give name x=2 width 48,
        // and value x=50 width 48. Height is the name component's preferred height.
        if (header != null)
        {
            Insets insets = header.getInsets();
            int totalWidth = header.getTotalWidth();
            int nameWidth = header.getNameWidth();
            Dimension dim = nameComponent.getPreferredSize();
            int cellHeight = dim.height;
            Insets parentInsets = parent.getInsets();
            // adjust the left and right inset to the biggest or the one
            // specified
            int leftInset = Math.max(parentInsets.left, insets.left);
            int rightInset = Math.max(parentInsets.right, insets.right);
            nameComponent.setBounds(leftInset, 0, nameWidth - leftInset,
                cellHeight);
            valueComponent.setBounds(nameWidth, 0,
                totalWidth - nameWidth - rightInset, cellHeight);

            if (cellEditor != null)
            {
                cellEditor.setBounds(nameWidth, 0,
                    totalWidth - nameWidth - rightInset, cellHeight);
            }
        }
    }

    /**
     * These sizes are fixed and do not depend on the header.
     */
    public Dimension minimumLayoutSize(
        Container parent)
    {
        return new Dimension(10, 10);
    }

    public Dimension preferredLayoutSize(
        Container parent)
    {
        return new Dimension(100, 100);
    }

    public void removeLayoutComponent(
        Component comp)
    {
    }
}
