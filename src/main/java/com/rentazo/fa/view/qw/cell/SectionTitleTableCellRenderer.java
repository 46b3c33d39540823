package com.rentazo.fa.view.qw.cell;

import com.rentazo.fa.view.laf.LookAndFeelUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.HashMap;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

/**
 * Used to render a single string section title spanning the width of the table.
 */
public class SectionTitleTableCellRenderer extends QuoteTableCellRenderer
{
    /**
     * Maps each raw "::" title to its padded form, so the padded string is built once per distinct
     * title. Entries are never removed.
     */
    private final HashMap<String, String> cachedTitles = new HashMap<String, String>();

    public SectionTitleTableCellRenderer()
    {
        // Title cells draw across column boundaries, so inset clipping is turned off.
        doInsetClip = false;
    }

    /* (non-Javadoc)
    * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
    */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // don't use autocycles in a title cell and no clipping for you
        isAutocycleRow = false;
        // Set again after the superclass call, so title cells never get an autocycle prefix or
        // inset clip.
        doInsetClip = false;

        return this;
    }

    /* (non-Javadoc)
    * @see java.awt.Component#setBounds(int, int, int, int)
    */
    @Override
    public void setBounds(int x, int y, int w, int h)
    {
        // make sure we span the entire horizontal extent of the table
        int fullWidth = theTable.getWidth();
        // y is forced to 0 and the width to the full table width, so the title spans every column.
        // Only x comes from the caller.
        super.setBounds(x, 0, fullWidth, h);
    }

    private Font sectionFont = null;

    public void setTableFont(Font tableFont)
    {
        super.setTableFont(tableFont);
        // Once set here, the lazy font choice in drawString is skipped, so the same bold-only
        // look-and-feel choice is made here.
        sectionFont = deriveSectionFont(tableFont);
    }

    private static Font deriveSectionFont(Font font)
    {
        if (LookAndFeelUtil.isMorganMarketsLAF())
        {
            // bold only, no italic
            return font.deriveFont(Font.BOLD);
        }
        return font.deriveFont(Font.BOLD | Font.ITALIC);
    }

    @Override
    public void paintComponent(Graphics g)
    {
        if (desktopFontHints != null)
        {
            // apply desktop hints
            ((Graphics2D) g).addRenderingHints(desktopFontHints);
        }
        // Hints are added before the superclass paints, so the text drawn there uses them.
        super.paintComponent(g);
    }


    protected void drawString(Graphics g)
    {
        String cellString = null;
        Object value = getCellValue();
        if (value != null)
        {
            cellString = value.toString();
        }
        if (cellString == null)
        {
            cellString = "";
        }
        else if (cellString.startsWith("::"))
        {
            // we need to pad any titles so there's some spacing in between other cells, which are padded by default pixels
            String tmp = cachedTitles.get(cellString);
            if (tmp == null)
            {
                tmp = " " + cellString.substring("::".length());
                cachedTitles.put(cellString, tmp);
            }
            cellString = tmp;
        }

        // Shifting left by this column's offset puts x = 0 at the table's left edge. With widths
        // 80 and 60, column 2 shifts by -140.
        int x = getColumnX(column);
        // we draw a viewport that's the size of the entire table.  offset to drawing
        // as if we were in a single table cell for this column.
        g.translate(-x, 0);

        // get a title font
        if (sectionFont == null)
        {
            sectionFont = deriveSectionFont(g.getFont());
        }
        g.setFont(sectionFont);


        if (hasFocus && isEditable)
        {
            g.setColor(Color.BLACK);
        }
        else
        {
            Color fgColor = colorScheme.getColor("FG");                                                                                                                                            // Default foreground color
            g.setColor(fgColor);
        }

        if (cellString != null && !cellString.isEmpty())
        {
            // The baseline is one pixel above fontHeight.
            g.drawString(cellString, 0, fontHeight - 1);
        }
    }

    /**
     * When selected: HILITE lines at the top and bottom, plus a 75% foreground line just above the
     * bottom. Otherwise: two 75% foreground lines along the bottom. The composite is restored at
     * the end so later painting is not translucent.
     */
    protected void drawHighlight(Graphics g, int cellRectX, int cellRectY, int cellRectWidth, int cellRectHeight)
    {
        //hilite the border above and below the inset
        Composite prevComp = ((Graphics2D) g).getComposite();

        if (isSelected)
        {
            Color highlightColor = colorScheme.getColor("HILITE");
            g.setColor(highlightColor);

            // top bounds when selected
            g.drawLine(cellRectX, cellRectY,
                    cellRectX + cellRectWidth - 1, cellRectY);
            // bottom bounds when selected
            g.drawLine(cellRectX, cellRectY + cellRectHeight - 1,
                    cellRectX + cellRectWidth - 1,
                    cellRectY + cellRectHeight - 1);


            ((Graphics2D) g).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.75f));
            g.setColor(colorScheme.getColor("FG"));
            g.drawLine(cellRectX, cellRectY + cellRectHeight - 2,
                    cellRectX + cellRectWidth - 1,
                    cellRectY + cellRectHeight - 2);

        }
        else
        {
            // bottom bounds when not selected
            ((Graphics2D) g).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.75f));
            g.setColor(colorScheme.getColor("FG"));
            g.drawLine(cellRectX, cellRectY + cellRectHeight - 1,
                    cellRectX + cellRectWidth - 1,
                    cellRectY + cellRectHeight - 1);

            g.drawLine(cellRectX, cellRectY + cellRectHeight - 2,
                    cellRectX + cellRectWidth - 1,
                    cellRectY + cellRectHeight - 2);
        }
        ((Graphics2D) g).setComposite(prevComp);
    }

    // x offset of the given column, honouring the component orientation
    private int getColumnX(int column)
    {
        int x = 0;

        TableColumnModel cm = theTable.getColumnModel();
        if (getComponentOrientation().isLeftToRight())
        {
            for (int i = 0; i < column; i++)
            {
                x += cm.getColumn(i).getWidth();
            }
        }
        else
        {
            for (int i = cm.getColumnCount() - 1; i > column; i--)
            {
                x += cm.getColumn(i).getWidth();
            }
        }
        return x;
    }

    /* (non-Javadoc)
       * @see com.rentazo.fa.view.qw.cell.QuoteTableCellRenderer#getCellText()
       */
    String getCellText()
    {
        return null;
    }

}
