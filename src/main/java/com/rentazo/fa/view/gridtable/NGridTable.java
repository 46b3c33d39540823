package com.rentazo.fa.view.gridtable;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.SymbolTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;

/**
 * A table of name and value pairs. The header on top holds the name width and the width of one
 * name/value cell, which the user can drag; the body below it lays the pairs out in as many
 * columns as fit the table's width. Callers put the table in a vertical scroll pane: it follows
 * the viewport's width and grows in height as the columns get fewer.
 */
public class NGridTable extends JPanel implements Scrollable
{
    protected static final String NAME_WIDTH_LID = "NameWidth";
    protected static final String TOTAL_WIDTH_LID = "TotalWidth";

    protected NGridTableHeader header;
    protected NGridTableBody body;

    /** The listener last handed to setMouseListener, which the body reports its mouse events to. */
    private MouseListener bodyMouseListener;

    public NGridTable()
    {
        header = new NGridTableHeader(this);
        body = new NGridTableBody(header, this);
        init();
    }

    /**
     * Puts the header and the body in place. A subclass that replaces the body calls this again to
     * show the new one.
     */
    protected void init()
    {
        removeAll();
        setLayout(new BorderLayout());
        add(header, BorderLayout.NORTH);
        add(body, BorderLayout.CENTER);
        Font font = getFont();
        if (font != null)
        {
            header.setFont(font);
            body.setFont(font);
        }
        body.setBackground(getBackground());
        body.setForeground(getForeground());
        if (bodyMouseListener != null)
        {
            body.addMouseListener(bodyMouseListener);
        }
        header.layoutHeader();
    }

    public NGridTableBody getGridTableBody()
    {
        return body;
    }

    public NGridTableHeader getGridTableHeader()
    {
        return header;
    }

    /** The body hands the keys typed into it on to this field. */
    public void setSymbolTextField(
        SymbolTextField symbolTextField)
    {
        body.setSymbolTextField(symbolTextField);
    }

    public int getNumberOfComponents()
    {
        return (body == null) ? 0 : body.getNumberOfComponents();
    }

    public void addComponent(
        String name,
        JComponent c)
    {
        body.addComponent(name, c);
        componentsChanged();
    }

    public void addComponent(
        String name,
        JComponent c,
        Icon columnIcon)
    {
        body.addComponent(name, c, null, columnIcon);
        componentsChanged();
    }

    public void addComponent(
        String name,
        JComponent c,
        Icon columnIcon,
        JComponent cellEditor)
    {
        body.addComponent(name, c, null, columnIcon, cellEditor);
        componentsChanged();
    }

    public void removeAllComponents()
    {
        body.removeAllComponents();
        componentsChanged();
    }

    /**
     * The header's column count depends on the number of pairs, so it is laid out again.
     */
    private void componentsChanged()
    {
        header.layoutHeader();
        validateParent();
    }

    public int getNameWidth()
    {
        return header.getNameWidth();
    }

    public void setNameWidth(
        int width)
    {
        header.setNameWidth(width);
        header.layoutHeader();
    }

    public int getTotalWidth()
    {
        return header.getTotalWidth();
    }

    public void setTotalWidth(
        int width)
    {
        header.setTotalWidth(width);
        header.layoutHeader();
    }

    /**
     * Lays the body out again after the header's widths or column count changed, and lets an
     * enclosing scroll pane take the new height.
     */
    public void validateParent()
    {
        if (body != null)
        {
            body.revalidate();
            body.repaint();
        }
        revalidate();
        repaint();
    }

    /**
     * The body reports its mouse events to ml, in the body's coordinates; ml replaces the listener
     * given before.
     */
    public void setMouseListener(
        MouseListener ml)
    {
        if (bodyMouseListener != null)
        {
            body.removeMouseListener(bodyMouseListener);
        }
        bodyMouseListener = ml;
        if (ml != null)
        {
            body.addMouseListener(ml);
        }
    }

    public void loadLayout(
        String name,
        SettingsData layout)
    {
        int nameWidth = layout.getInt(name + NAME_WIDTH_LID, getNameWidth());
        int totalWidth = layout.getInt(name + TOTAL_WIDTH_LID, getTotalWidth());
        header.setNameWidth(nameWidth);
        header.setTotalWidth(totalWidth);
        header.layoutHeader();
    }

    public void saveLayout(
        String name,
        SettingsData layout)
    {
        layout.putInt(name + NAME_WIDTH_LID, getNameWidth());
        layout.putInt(name + TOTAL_WIDTH_LID, getTotalWidth());
    }

    /**
     * The font reaches the header, whose font new names take, and the body, whose cell height
     * follows it.
     */
    public void setFont(
        Font font)
    {
        super.setFont(font);
        // The panel's constructor sets a font before the header and body exist.
        if (header != null && body != null && font != null)
        {
            header.setFont(font);
            body.setFont(font);
            validateParent();
        }
    }

    public void setBackground(
        Color c)
    {
        super.setBackground(c);
        if (body != null)
        {
            body.setBackground(c);
        }
    }

    public void setForeground(
        Color c)
    {
        super.setForeground(c);
        if (body != null)
        {
            body.setForeground(c);
        }
    }

    //------------------
    // Scrollable

    public Dimension getPreferredScrollableViewportSize()
    {
        return getPreferredSize();
    }

    public int getScrollableUnitIncrement(
        Rectangle visibleRect,
        int orientation,
        int direction)
    {
        return Math.max(1, body.getCellHeight());
    }

    public int getScrollableBlockIncrement(
        Rectangle visibleRect,
        int orientation,
        int direction)
    {
        return Math.max(1, visibleRect.height - body.getCellHeight());
    }

    /**
     * The table takes the viewport's width, which decides how many columns it shows.
     */
    public boolean getScrollableTracksViewportWidth()
    {
        return true;
    }

    /**
     * A table shorter than the viewport is stretched to fill it, so the background reaches the
     * bottom.
     */
    public boolean getScrollableTracksViewportHeight()
    {
        Container parent = getParent();
        return (parent instanceof JViewport) && (parent.getHeight() > getPreferredSize().height);
    }
}
