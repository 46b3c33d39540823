/*
 * Holds the column geometry that every grid row and header strip reads: totalWidth per column and
 * nameWidth, the name part inside it. The number of columns is the header's inner width divided by
 * totalWidth, and a resize rebuilds one NGridTableHeaderColumnResizer per column. A press near a
 * name/value divider or a column edge starts a resize, dragging paints a guide line, and release
 * turns the movement into new widths. Each change ends in layoutHeader, which asks the parent
 * table to revalidate.
 */
package com.rentazo.fa.view.gridtable;

import com.rentazo.fa.view.View;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class NGridTableHeader extends JComponent implements
    ComponentListener, MouseListener, MouseMotionListener
{
    /**
     * SLOP gives a hit zone of one pixel each side of a boundary, because the test uses strict
     * comparisons. MIN_NAME_SIZE is the smallest name width and the smallest value width.
     */
    protected static final int  MIN_NAME_SIZE = 10, SLOP = 2;

    protected int               totalWidth    = 100, nameWidth = 50;
    protected NGridTable        table;
    /**
     * -1 means no resize is in progress; otherwise it holds the boundary's column index.
     */
    protected int               resizingColumnIndex = -1;
    protected boolean           nameIsResizing      = false;
    protected int               pressOffset         = 0;
    protected int               currentMouseX       = 0;
    protected int               startMouseX         = 0;
    protected JPanel            mainPanel;

    public NGridTableHeader(
        NGridTable gridTable)
    {
        // construct a header and set all the sizes and such
        table = gridTable;
        mainPanel = new JPanel(new GridLayout());
        setLayout(new BorderLayout());
        // WEST keeps the panel at its preferred width, which is numColumns times totalWidth, since
        // every resizer prefers totalWidth.
        add(mainPanel, BorderLayout.WEST);
        addComponentListener(this);
        addMouseListener(this);
        View.addViewMouseMotionListener(this, this);
        View.addViewMouseListener(this, this);
        layoutHeader();
    }

    public void setTotalWidth(
        int width)
    {
        totalWidth = width;
    }

    public int getTotalWidth()
    {
        return totalWidth;
    }

    public void setNameWidth(
        int width)
    {
        nameWidth = width;
    }

    public int getNameWidth()
    {
        return nameWidth;
    }

    public void componentHidden(
        ComponentEvent e)
    {
    }

    public void componentMoved(
        ComponentEvent e)
    {
    }

    /**
     * Example: a width of 430 with insets of 5 gives 420 / 100 = 4 columns at totalWidth 100,
     * capped to 3 if the table holds 3 components. The result is never below 1, and a zero
     * totalWidth is treated as 1 to avoid dividing by zero.
     */
    public int getNumberOfColumns()
    {
        Dimension size = getSize();
        Insets insets = getInsets();
        int width = getTotalWidth();

        if (width == 0)
        {
            width = 1;
        }

        int numColumns = (size.width - insets.left - insets.right) / width;
        int maxNumColumns = table.getNumberOfComponents();

        if (numColumns > maxNumColumns)
        {
            numColumns = maxNumColumns;
        }

        if (numColumns < 1)
        {
            numColumns = 1;
        }

        return numColumns;
    }

    public void layoutHeader()
    {
        int numColumns = getNumberOfColumns();
        // Resizers are rebuilt rather than resized, so the new strips read the current widths.
        mainPanel.removeAll();

        for (int i = 0; i < numColumns; i++)
        {
            NGridTableHeaderColumnResizer resizer = new NGridTableHeaderColumnResizer(
                this);
            mainPanel.add(resizer);
        }

        validateParent();
    }

    public void validateParent()
    {
        // The revalidation is passed on only when the parent is an NGridTable.
        Container parent = getParent();

        if (parent != null && parent instanceof NGridTable)
        {
            ((NGridTable) parent).validateParent();
        }
    }

    public boolean isOverResizeArea(
        Point point)
    {
        boolean isInArea = false;
        int numColumns = getNumberOfColumns();
        int cellWidth = getTotalWidth();

        // With totalWidth 100 and nameWidth 50, name dividers are at 50, 150, 250 and so on, and
        // column edges at 100, 200 and so on. The x = 0 edge is skipped, and the loop's inclusive
        // bound also tests the last column's right edge.
        for (int i = 0; i <= numColumns && !isInArea; i++)
        {
            int x = (cellWidth * i) + getNameWidth();

            if (((point.x > x - SLOP) && (point.x < x + SLOP)))
            {
                isInArea = true;
            }
            else if (i != 0)
            {
                x = (cellWidth * i);

                if (((point.x > x - SLOP) && (point.x < x + SLOP)))
                {
                    isInArea = true;
                }
            }
        }

        return isInArea;
    }

    public void setCorrectCursor(
        Point point)
    {
        if (isOverResizeArea(point))
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
        }
        else
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    public void paint(
        Graphics g)
    {
        super.paint(g);
        this.paintDragColumn(g);
    }

    public void paintDragColumn(
        Graphics g)
    {
        if (resizingColumnIndex != -1)
        {
            // pressOffset keeps the guide on the boundary rather than under the cursor.
            int headerX = currentMouseX + pressOffset;
            g.drawLine(headerX, 0, headerX, getHeight());
        }
    }

    public void componentResized(
        ComponentEvent e)
    {
        layoutHeader();
    }

    public void componentShown(
        ComponentEvent e)
    {
    }

    public void mouseClicked(
        MouseEvent e)
    {
    }

    public void mouseEntered(
        MouseEvent e)
    {
        Point point = e.getPoint();
        setCorrectCursor(point);
    }

    public void mouseExited(
        MouseEvent e)
    {
    }

    protected void setResizingColumnIndex(
        int index)
    {
        resizingColumnIndex = index;
    }

    public void mousePressed(
        MouseEvent e)
    {
        Point point = e.getPoint();
        findSelectedColumn(point);
    }

    /**
     * Uses the same boundary test as isOverResizeArea and records the first hit. It stores which
     * kind of boundary was hit and its x, so release can measure how far the boundary moved.
     */
    public void findSelectedColumn(
        Point point)
    {
        resizingColumnIndex = -1;
        int numColumns = getNumberOfColumns();
        int cellWidth = getTotalWidth();

        for (int i = 0; i <= numColumns && resizingColumnIndex == -1; i++)
        {
            int x = (cellWidth * i) + getNameWidth();

            if (((point.x > x - SLOP) && (point.x < x + SLOP)))
            {
                resizingColumnIndex = i;
                nameIsResizing = true;
                pressOffset = x - point.x;
                startMouseX = x;
            }
            else if (i != 0)
            {
                x = (cellWidth * i);

                if (((point.x > x - SLOP) && (point.x < x + SLOP)))
                {
                    resizingColumnIndex = i;
                    nameIsResizing = false;
                    pressOffset = x - point.x;
                    startMouseX = x;
                }
            }
        }
    }

    public void mouseReleased(
        MouseEvent e)
    {
        if (resizingColumnIndex != -1)
        {
            Point point = e.getPoint();
            // diff is how far the grabbed boundary moved.
            int diff = point.x + pressOffset - startMouseX;
            int currentNameWidth = getNameWidth();

            if (nameIsResizing)
            {
                // The divider at index i has i + 1 name dividers at or left of it, so the move is
                // shared among them. Example: divider 1 at 150 dragged to 180 gives 30 / 2 = 15;
                // nameWidth goes from 50 to 65 and totalWidth from 100 to 115, putting the divider
                // at 115 + 65 = 180.
                int newNameWidth = currentNameWidth + diff / (resizingColumnIndex + 1);

                if (newNameWidth < MIN_NAME_SIZE)
                {
                    newNameWidth = MIN_NAME_SIZE;
                }

                diff = newNameWidth - currentNameWidth;
                setNameWidth(newNameWidth);
                int newTotalWidth = getTotalWidth();
                // totalWidth grows by the same clamped amount, so the value part keeps its width.
                newTotalWidth += diff;
                setTotalWidth(newTotalWidth);
            }
            else
            {
                int currentTotalWidth = getTotalWidth();
                // Edge i spans i columns. Example: edge 2 at 200 dragged to 260 gives 60 / 2 = 30,
                // so totalWidth becomes 130. Integer division drops remainders.
                int newTotalWidth = currentTotalWidth + diff / resizingColumnIndex;

                // Keeps the value part at least MIN_NAME_SIZE wide.
                if (newTotalWidth < MIN_NAME_SIZE + currentNameWidth)
                {
                    newTotalWidth = MIN_NAME_SIZE + currentNameWidth;
                }

                diff = newTotalWidth - currentTotalWidth;
                setTotalWidth(newTotalWidth);
            }

            resizingColumnIndex = -1;
            layoutHeader();
        }
    }

    public void mouseDragged(
        MouseEvent e)
    {
        Point point = e.getPoint();
        // Only the x coordinate is tracked; the repaint redraws the guide line at the new
        // position.
        currentMouseX = point.x;
        repaint();
    }

    public void mouseMoved(
        MouseEvent e)
    {
        Point point = e.getPoint();
        setCorrectCursor(point);
    }
}
