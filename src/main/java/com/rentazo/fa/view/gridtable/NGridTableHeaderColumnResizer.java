/*
 * Draws one column's strip in the header as two empty labels with GrabBorder. They are positioned
 * by the same NGridTableComponentLayout as data rows, so the strip's split matches the cells below
 * it. It stores no widths: every get and set goes to the shared header, so all strips follow one
 * geometry. Its size is fixed at totalWidth by 10 pixels.
 */
package com.rentazo.fa.view.gridtable;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class NGridTableHeaderColumnResizer extends JComponent
{
    protected static final String EMPTY_STRING  = "";

    protected NGridTableHeader  header;
    protected int               defaultHeaderHeight = 10;
    protected JLabel            namePanel;
    protected JLabel            valuePanel;

    public NGridTableHeaderColumnResizer(
        NGridTableHeader head)
    {
        header = head;
        namePanel = new JLabel(EMPTY_STRING);
        namePanel.setBorder(new GrabBorder());
        valuePanel = new JLabel(EMPTY_STRING);
        valuePanel.setBorder(new GrabBorder());
        NGridTableComponentLayout layout = new NGridTableComponentLayout(header,
            namePanel, valuePanel);
        setLayout(layout);
        add(EMPTY_STRING, namePanel);
        add(EMPTY_STRING, valuePanel);
        redoSizes();
    }

    public void setTotalWidth(
        int width)
    {
        header.setTotalWidth(width);
    }

    public int getTotalWidth()
    {
        return header.getTotalWidth();
    }

    public void setNameWidth(
        int width)
    {
        header.setNameWidth(width);
    }

    public int getNameWidth()
    {
        return header.getNameWidth();
    }

    protected void redoSizes()
    {
        Dimension dim = new Dimension(getNameWidth(), defaultHeaderHeight);
        namePanel.setPreferredSize(dim);

        // The value label prefers the rest of the column after the name.
        dim = new Dimension(getTotalWidth()-getNameWidth(), defaultHeaderHeight);

        valuePanel.setPreferredSize(dim);
    }

    /**
     * Maximum, minimum and preferred sizes are all the same, so the strip keeps a fixed size.
     */
    public Dimension getMaximumSize()
    {
        return getPreferredSize();
    }

    public Dimension getMinimumSize()
    {
        return getPreferredSize();
    }

    public Dimension getPreferredSize()
    {
        return new Dimension(getTotalWidth(), defaultHeaderHeight);
    }
}
