package com.rentazo.fa.view.qw.cell;

import com.rentazo.fa.data.FormattingHintable;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.fields.AlignmentHint;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.util.HashMap;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

/**
 * This class is used to render a cell in the Totals row.
 */
public class TotalsRowTableCellRenderer extends QuoteTableCellRenderer
{
    /**
     * Keyed by the raw "::+" title value; holds the display form with the prefix replaced by a
     * leading space. Entries are only ever added, one per distinct title.
     */
    private final HashMap<String, String> cachedTitles = new HashMap<String, String>();
    /**
     * Width of the column being painted, as passed to setBounds; value strings are laid out within
     * it.
     */
    private int cellWidth = 0;
    private int fullWidth = 0;

    /**
     * Price base.
     */
    private Integer serverPriceBase = null;

    private Integer displayPriceBase = null;

    //Calculate these before render time, so we're not always instantiating new Objects.
    private Insets performanceInsets = new Insets(0,0,0,0);

    /**
     * Default Constructor
     */
    public TotalsRowTableCellRenderer()
    {
        // Totals cells draw outside their own column (titles start at the table's left edge), so
        // inset clipping starts off.
        doInsetClip = false;
    }

    /**
     * Sets the price base.
     *
     * @param serverPriceBase
     */
    public void setPriceBase(Integer serverPriceBase, Integer displayPriceBase)
    {
        this.serverPriceBase = serverPriceBase;
        this.displayPriceBase = displayPriceBase;
    }

    /**
     * Returns a cell renderer for the Totals row.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // The super call runs first so the two flags below override whatever it set; the totals
        // row never autocycles or clips.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        this.isAutocycleRow = false;
        this.doInsetClip = false;
        return this;
    }

    public void setBounds(int x, int y, int w, int h)
    {
        // The component is stretched to the whole table width at y 0, while the real column width
        // is kept in cellWidth. E.g. an 800-wide table with a 120-wide column paints over 800
        // pixels but aligns values within 120.
        fullWidth = theTable.getWidth();
        cellWidth = w;
        super.setBounds(x, 0, fullWidth,h);
    }

    public int getCellWidth()
    {
        return cellWidth;
    }

    public void setTableFont(Font tableFont)
    {
        // Bold and italic are ORed into the existing style, so a plain 12pt font becomes bold
        // italic 12pt. Applying it twice changes nothing.
        int style = tableFont.getStyle();
        style |= Font.BOLD;
        style |= Font.ITALIC;
        super.setTableFont(tableFont.deriveFont(style));
    }

    /**
     * Returns the table font, initialising it from the graphics context if not yet set.
     */
    private Font getMyFont(Graphics g)
    {
        Font font = tableFont;
        // On the first paint with no font set, the graphics font is adopted, made bold and italic
        // by setTableFont.
        if (font == null)
        {
            setTableFont(g.getFont());
        }
        return tableFont;
    }

    /**
     * Applies the desktop font rendering hints before painting.
     */
    public void paintComponent(Graphics g)
    {
        // The hints must be on the graphics before super paints, or the text is drawn without
        // them.
        if(desktopFontHints != null)
        {
            ((Graphics2D) g).addRenderingHints(desktopFontHints);
        }
        super.paintComponent(g);
    }

    public void drawString(Graphics g)
    {
        boolean isTotalValueCell = true;
        //Get the string to draw
        String s = null;
        String cellString = null;

        //start with the cell value
        Object value = getCellValue();

        if(value != null)
        {
            s = value.toString();
        }
        if(s == null)
        {
            s = "";
        }

        cellString = s;
        // A value starting with "::+" is a row title, not a total. E.g. "::+Total" is shown as "
        // Total" and drawn from the table's left edge.
        if(s.startsWith("::+"))
        {
            isTotalValueCell = false;

            //Try getting the cached one
            String tmp = cachedTitles.get(s);
            if(tmp == null)
            {
                //Not cached, strip the prefix and insert a space.
                tmp = " " + cellString.substring("::+".length());

                //Cache it
                cachedTitles.put(cellString, tmp);
            }
            cellString = tmp;
        }

        //Now we can draw the string
        Font font = getMyFont(g);
        g.setFont(font);

        if (hasFocus && isEditable)
        {
            g.setColor(Color.BLACK);
        }
        else {
            g.setColor(colorScheme.getColor("FG"));
        }

        try
        {
            // An empty or null value draws nothing.
            if (cellString != null && !cellString.isEmpty())
            {
                if (!isTotalValueCell)
                {
                    // Title cells are drawn from the left edge of the table.
                    int x = getColumnX(column);
                    // Shifts left by the column's x so the title starts at the table's left edge,
                    // then shifts back so later painting is not offset. E.g. columns 0 and 1 at
                    // 100 and 80 wide give x = 180 for column 2.
                    g.translate(-x, 0);
                    g.drawString(cellString, 0, fontHeight);
                    g.translate(x, 0);
                }
                else
                {
                    drawValueString(g, cellString);
                }
            }
        }
        catch (Exception ex){}
    }

    public void drawValueString(Graphics g, String cellString)
    {
        //Now we can draw the string
        final Graphics2D g2d = (Graphics2D) g;

        // Reuses performanceInsets rather than allocating an Insets on every paint.
        final Insets insets = getInsets(performanceInsets);

        int cellRectWidth = getCellWidth() - insets.right;

        if(cellString == null)
        {
            cellString = "";
        }

        // Only a separator after the first character splits the string. A leading separator (index
        // 0) or none falls through to the fraction check. E.g. "123.45" splits into "123" and
        // ".45".
        int decimalPoint = getDecimalIndex(cellString, decimalSeparator, 0, false);
        boolean isFraction = NumberFormatUtil.isFractionString(cellString);
        boolean isQtr32ndFraction = false;

        if(serverPriceBase!= null)
        {
            isQtr32ndFraction = NumberFormatUtil.is32QRTRFraction(serverPriceBase);
        }
        String leftString = "";
        String rightString = "";
        if(decimalPoint > 0)
        {
            // drawing a decimal aligned 'cellString'
            leftString = cellString.substring(0, decimalPoint);
            rightString = cellString.substring(decimalPoint);
        }
        else if(isFraction)
        {
            // drawing a fraction 'cellString'
            if(cellString.indexOf("/") > 0)
            {
                leftString = "";
                rightString = cellString;
            }
            else
            {
                leftString = cellString;
                rightString = "";
            }
        }
        // Half the usable width. E.g. a 120-wide column with a right inset of 4 gives 58.
        int midPoint = cellRectWidth / 2;

        final AlignmentHint hint = getAlignmentHint(null);
        // The decimal hint wins over fraction handling.
        if(hint == AlignmentHint.DECIMAL)
        {
            drawDecimalAlignedString(g, leftString, rightString, midPoint, isQtr32ndFraction, isFraction);
        }
        else if (isFraction || isQtr32ndFraction)
        {
            // fraction string
            if (theTable != null && theTable instanceof FormattingHintable)
            {
                drawAlignedFractionString(g2d, leftString, rightString, isQtr32ndFraction, isFraction);
            }
            else
            {
                drawLeftAlignedDecimalBasedString(g, leftString, rightString, isQtr32ndFraction, isFraction);
            }
        }
        else
        {
            // Plain number string, aligned according to the column's alignment hint.
            drawAlignedString(g2d, cellString, hint);
        }
    }


    /**
     * Draws the selection highlight lines and a translucent separator line at the top of the cell.
     */
    protected void drawHighlight(Graphics g, int cellRectX, int cellRectY, int cellRectWidth, int cellRectHeight)
    {
        if (isSelected)
        {
            Color highlightColor = colorScheme.getColor("HILITE");
            g.setColor(highlightColor);
            g.drawLine(cellRectX, cellRectY, cellRectX + cellRectWidth - 1, cellRectY);
            g.drawLine(cellRectX, cellRectY + cellRectHeight - 1, cellRectX + cellRectWidth - 1, cellRectY + cellRectHeight - 1);
        }

        // The top separator is drawn at 25% opacity, then the previous composite is restored so
        // later painting is opaque.
        Composite prev = ((Graphics2D) g).getComposite();
        ((Graphics2D) g).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .25F));
        g.setColor(colorScheme.getColor("FG"));

        g.drawLine(cellRectX, cellRectY, cellRectX + cellRectWidth - 1, cellRectY);
        ((Graphics2D) g).setComposite(prev);
    }


    /**
     * Looks up the X position of a column.
     * Used to negate x offset for std clipped drawing we borrow
     * from other cell renderers.
     */
    private int getColumnX(int column)
    {
        int x = 0;
        TableColumnModel cm = theTable.getColumnModel();
        // Left-to-right sums the widths of the columns before this one. Right-to-left sums the
        // columns after it, from the last down to column + 1.
        if(getComponentOrientation().isLeftToRight())
        {
            for(int i = 0; i < column;i++)
            {
                x += cm.getColumn(i).getWidth();
            }
        }
        else
        {
            for(int i = cm.getColumnCount()-1; i > column;i--)
            {
                x += cm.getColumn(i).getWidth();
            }
        }
        return x;
    }
    /**
     * No text string.
     */
    String getCellText()
    {
        return null;
    }
}
