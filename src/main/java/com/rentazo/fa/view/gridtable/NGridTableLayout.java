package com.rentazo.fa.view.gridtable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays out the rows of an NGridTableBody in as many columns as the body's header shows. The rows
 * fill the columns left to right, then move down: with 3 columns, rows 0, 1 and 2 form the first
 * line and row 3 starts the second. Each cell is the header's total width wide and one cell height
 * tall.
 */
public class NGridTableLayout implements LayoutManager
{
    protected int cellHeight = 16;

    public void setCellHeight(
        int height)
    {
        cellHeight = height;
    }

    public int getCellHeight()
    {
        return cellHeight;
    }

    public void addLayoutComponent(
        String name,
        Component comp)
    {
    }

    public void removeLayoutComponent(
        Component comp)
    {
    }

    /**
     * The header decides the column count and the cell width. Without one (a body not inside an
     * NGridTableBody) everything stays in a single column of the container's width.
     */
    private NGridTableHeader getHeader(
        Container parent)
    {
        return (parent instanceof NGridTableBody) ? ((NGridTableBody) parent).getHeader() : null;
    }

    private int getNumberOfColumns(
        Container parent)
    {
        NGridTableHeader header = getHeader(parent);
        return (header == null) ? 1 : Math.max(1, header.getNumberOfColumns());
    }

    private int getCellWidth(
        Container parent)
    {
        NGridTableHeader header = getHeader(parent);
        if (header == null)
        {
            Insets insets = parent.getInsets();
            return parent.getWidth() - insets.left - insets.right;
        }
        return header.getTotalWidth();
    }

    /**
     * A row is at least one cell height tall, and never shorter than the tallest name, so that a
     * name with an icon is not cut.
     */
    private int getRowHeight(
        Container parent)
    {
        int height = cellHeight;
        int count = parent.getComponentCount();
        for (int i = 0; i < count; i++)
        {
            Component comp = parent.getComponent(i);
            if (comp instanceof NGridTableComponent)
            {
                NGridTableComponent row = (NGridTableComponent) comp;
                Insets insets = row.getInsets();
                int nameHeight = row.getNameComponent().getPreferredSize().height + insets.top + insets.bottom;
                height = Math.max(height, nameHeight);
            }
        }
        return height;
    }

    public void layoutContainer(
        Container parent)
    {
        Insets insets = parent.getInsets();
        int numColumns = getNumberOfColumns(parent);
        int cellWidth = getCellWidth(parent);
        int rowHeight = getRowHeight(parent);
        int count = parent.getComponentCount();
        for (int i = 0; i < count; i++)
        {
            Component comp = parent.getComponent(i);
            int column = i % numColumns;
            int row = i / numColumns;
            comp.setBounds(insets.left + column * cellWidth, insets.top + row * rowHeight, cellWidth, rowHeight);
        }
    }

    public Dimension preferredLayoutSize(
        Container parent)
    {
        Insets insets = parent.getInsets();
        int numColumns = getNumberOfColumns(parent);
        int count = parent.getComponentCount();
        int rows = (count + numColumns - 1) / numColumns;
        NGridTableHeader header = getHeader(parent);
        int width = (header == null) ? 0 : numColumns * header.getTotalWidth();
        return new Dimension(insets.left + insets.right + width,
            insets.top + insets.bottom + rows * getRowHeight(parent));
    }

    public Dimension minimumLayoutSize(
        Container parent)
    {
        Insets insets = parent.getInsets();
        NGridTableHeader header = getHeader(parent);
        int width = (header == null) ? 0 : header.getTotalWidth();
        return new Dimension(insets.left + insets.right + width, insets.top + insets.bottom + cellHeight);
    }
}
