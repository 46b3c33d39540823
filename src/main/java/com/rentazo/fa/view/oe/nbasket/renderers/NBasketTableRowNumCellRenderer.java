/*
 * Renders the row number column. Each render shows the row's 1-based position in the table view,
 * writes that number into the row's RowNumberOEBAD attribute, and replaces the text with EXP or
 * ERR when the base class finds the symbol expired or its subscription failed. No strike line is
 * drawn here; instead, an invalid symbol gets black text on a yellow warning background. A
 * selected row also gets a small right-pointing triangle at the cell's right edge.
 */
package com.rentazo.fa.view.oe.nbasket.renderers;

import com.rentazo.fa.data.oe.basket.RowNumberOEBAD;
import com.rentazo.util.ScaleUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class NBasketTableRowNumCellRenderer extends NBasketTableCellRenderer
{
    private final static Color WARN_BG = new Color(255, 220, 0);

    /*
     * (non-Javadoc)
     * 
     * @see com.rentazo.fa.view.oe.nbasket.renderers.NBasketTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
     * java.lang.Object, boolean, boolean, int, int)
     */
    public Component getTableCellRendererComponent(
            JTable inTable,
            Object inValue,
            boolean inIsSelected,
            boolean inHasFocus,
            int inRow,
            int inColumn)
    {
        // inRow is the view index, so the number follows the displayed order: row 0 shows "1".
        int number = inRow + 1;
        String str = Integer.toString(inRow + 1);

        if (inValue instanceof RowNumberOEBAD)
        {
            RowNumberOEBAD rowAttr = (RowNumberOEBAD)inValue;
            rowAttr.setRowNumber(number);
            rowAttr.setRowNumberString(str);
            rowAttr.setIsNewBasket(true);
        }       

        // Passing the string instead of the attribute makes the label show the number. The base
        // call also sets the expired and invalid flags that are checked below.
        super.getTableCellRendererComponent(inTable, str, inIsSelected, inHasFocus, inRow, inColumn);

        // don't draw expired line, just draw the EXP label
        if (isExpiredSymbol)
        {
            // Expired takes precedence when both flags are set.
            setText("EXP");
        }
        else if (isInValidSymbol)
        {
            setText("ERR");
        }

        return this;
    }

    /**
     * Don't draw expire line
     */
    protected void drawExpiredLineIfNeeded(Graphics g, int cellRectX, int cellRectY, int cellRectWidth,
            int cellRectHeight)
    {

    }  
    
    /**
     * Uses warning colors for invalid symbols.
     */
    protected void initBgFgColors()
    {
        super.initBgFgColors();

        // use warning colors
        if (isInValidSymbol)
        {
            fgColor = Color.BLACK;
            bgColor = WARN_BG;
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
    	// Reports the row number from the last render call.
    	return Integer.toString(row + 1);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rentazo.fa.view.oe.nbasket.renderers.NBasketTableCellRenderer#paintComponent(java.awt.Graphics)
     */
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        
        if (isSelected)
        {
            int w = getWidth();
            int h = getHeight();
            
            // Cells no wider than 20 or no taller than 15 get no arrow. Otherwise the arrow leaves
            // 4 pixels above and below and ends 1 pixel from the right edge; a height of 20 gives
            // an arrow 12 pixels high.
            if (w > 20 && h > 15)
            {
	            int arrowWidth = ScaleUtil.deriveSize(5);
	                    
	            int arrowH = h - 8;
	            int x = w - arrowWidth - 1;            
	            int y = 4;
	            
	            Polygon arrow = getArrowPointing(SwingUtilities.EAST, arrowWidth, arrowH);
	            Graphics2D g2 = (Graphics2D)g;
	            
	            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	            g2.setColor(fgColor);
	            // The polygon is built at the origin, so the graphics origin moves to the arrow's
	            // corner and then moves back for any later painting.
	            g2.translate(x, y);
	            g2.fillPolygon(arrow);
	            g2.translate(-x, -y);                
            }
        }
    } 
    
    /**
     * Builds a triangular arrow shape.
     * 
     * @param pointingDir
     *            it specifies where is the arrow pointing towards
     * @return Polygon - the polygon data used to build the arrow
     */
    protected Polygon getArrowPointing(int pointingDir, int w, int h)
    {
        int x = 0;
        int y = 0;

        Polygon polygon = new Polygon();
        
        // Rounded half of the size, used to place the tip: h 12 gives 25/4 = 6, and h 13 gives
        // 27/4 = 6.
        int halfH = (2 * h + 1) / 4;
        int halfW = (2 * w + 1) / 4;

        if (pointingDir == SwingUtilities.WEST)
        {
            polygon.addPoint(x + w, y);
            polygon.addPoint(x, y + halfH);            
            polygon.addPoint(x + w, y + h);
        }
        else if (pointingDir == SwingUtilities.EAST)
        {
            polygon.addPoint(x, y);
            polygon.addPoint(x + w, y + halfH);
            polygon.addPoint(x, y + h);
        }
        else if (pointingDir == SwingUtilities.NORTH)
        {
            polygon.addPoint(x, y + h);
            polygon.addPoint(x + halfW, y);
            polygon.addPoint(x + w, y + h);
        }
        else if (pointingDir == SwingUtilities.SOUTH)
        {
            polygon.addPoint(x, y);
            polygon.addPoint(x + halfW, y + h);
            polygon.addPoint(x + w, y);
        }

        // Any direction other than the four handled above returns an empty polygon.
        return polygon;
    }
}
