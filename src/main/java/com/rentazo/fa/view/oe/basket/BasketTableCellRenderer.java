/*
 * Base renderer for basket table cells. getTableCellRendererComponent records the cell being drawn
 * (table, value, row, column, selection and focus) in fields and returns this one shared
 * component. paintComponent then uses those fields to look up per-cell colours from the table's
 * BasketTableModel and OEColorDefaults. It also keeps cached font metrics in step with the table
 * font, which subclasses can use through drawString.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.oe.OEColorDefaults;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This is the default implementation for a renderer.  It is generally designed to be extended rather than used
 * directly.
 */
public class BasketTableCellRenderer extends DefaultTableCellRenderer
{
    /**
     * These fields describe the last cell passed to getTableCellRendererComponent. Each call
     * overwrites them, so they are valid only until the next cell is rendered.
     */
    protected JTable theTable;
    protected Object theCellObject;
    protected boolean isSelected;
    protected boolean isEditable;
    protected boolean hasFocus;
    protected int row;
    protected int column;
    protected Object value;

    /**
     * The font cache is filled by setTableFont. fontHeight holds only the ascent, which drawString
     * uses as the baseline y.
     */
    protected Font tableFont;
    protected FontMetrics fontMetrics;
    protected int fontHeight;

    public BasketTableCellRenderer()
    {
        setBorder(new EmptyBorder(0, 0, 0, 0));
    }

    /**
     * Compares font references, not font values, so the metrics are recomputed only when the table
     * hands out a different Font object.
     */
    protected void intPaintVariables()
    {
        if (theTable != null)
        {
            Font newTableFont = theTable.getFont();
            if (tableFont != newTableFont)
            {
                setTableFont(newTableFont);
            }
        }
    }

    /**
     * theCellObject is cleared on every call, so no object from an earlier cell carries over. The
     * superclass then sets text and default colours before this shared component is returned.
     */
    public Component getTableCellRendererComponent(JTable inTable, Object inValue, boolean inIsSelected, boolean inHasFocus, int inRow, int inColumn)
    {
        theTable = inTable;

        theCellObject = null;

        isSelected = inIsSelected;
        hasFocus = inHasFocus;
        row = inRow;
        column = inColumn;
        value = inValue;

        super.getTableCellRendererComponent(inTable, inValue, inIsSelected, inHasFocus, inRow, inColumn);

        return this;
    }

    /**
     * Overridden so that any font change also refreshes fontMetrics and fontHeight.
     */
    public void setFont(Font tableFont)
    {
        super.setFont(tableFont);
        setTableFont(tableFont);
    }

    public void setTableFont(Font tableFont)
    {
        this.tableFont = tableFont;   
        fontMetrics = getFontMetrics(tableFont);
        fontHeight = fontMetrics.getAscent();
    }

    /**
     * The table's model must be a BasketTableModel, or the cast fails. Only cells that are neither
     * selected nor focused get custom colours. Selected or focused cells keep the colours set by
     * the superclass.
     */
    public void paintComponent(Graphics g)
    {
        BasketTableModel model = (BasketTableModel) theTable.getModel();

        if (!isSelected && !hasFocus)
        {
            Color bgColor = null;
            Color fgColor = null;

            String key = model.getColorKeyStringAt(row, column);

            // For a key "k", the background comes from "k" and the foreground from "k.foreground".
            if (key != null && key.length() > 0)
            {
                bgColor = OEColorDefaults.getColor(key);
                fgColor = OEColorDefaults.getColor(key + "." + "foreground");
            }

            // If either colour is missing, both fall back to white on black, so a half-defined
            // pair is never applied.
            if (bgColor == null || fgColor == null)
            {
                bgColor = Color.white;
                fgColor = Color.black;
            }

            setBackground(bgColor);
            setForeground(fgColor);
        }

        // Any exception while painting is printed and not rethrown, so it does not propagate out
        // of the paint call.
        try
        {
            intPaintVariables();

            super.paintComponent(g);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Pads 2 px from the left edge by default. For a cell 100 px wide and a string 30 px wide,
     * RIGHT gives x = 100 - 30 - 2 = 68 and CENTER gives x = 35. Any other justify value keeps x =
     * 2. Needs fontMetrics, which setTableFont sets.
     */
    protected void drawString(Graphics g, String cellString, int justify)
    {
        int xPos = 2;

        // assume it's left justify
        int stringWidth = fontMetrics.stringWidth(cellString);
        int cellRectWidth = getWidth();

        switch (justify)
        {
            case SwingConstants.LEFT: // leave it alone
                break;
            case SwingConstants.RIGHT:
                xPos = cellRectWidth - stringWidth - 2;
                break;
            case SwingConstants.CENTER:
                xPos = (cellRectWidth - stringWidth) / 2;
                break;
        }

        g.drawString(cellString, xPos, fontHeight);
    }

    /**
     * BasketTableColumnModel calls this hook when a column is cleaned up or removed. It does
     * nothing at this level.
     */
    public void cleanup()
    {

    }

    /**
     * Gives the text of the value most recently passed in for rendering.
     */
    public String toString()
    {
        return value.toString();
    }
}
