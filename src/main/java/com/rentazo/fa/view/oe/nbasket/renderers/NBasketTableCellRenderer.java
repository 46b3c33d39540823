package com.rentazo.fa.view.oe.nbasket.renderers;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeData;
import com.rentazo.fa.data.oe.basket.OrderSideOEBAD;
import com.rentazo.fa.data.oe.basket.SymbolOEBAD;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.nbasket.NBasketTableModel;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Base renderer for basket table cells. getTableCellRendererComponent captures the cell state, and
 * colors are resolved at paint time from that state. Cells of expired or invalid symbols get a
 * strike line.
 */
public class NBasketTableCellRenderer extends DefaultTableCellRenderer
{
    /**
     * Read once per renderer instance. It is true only when the system property is set to "true".
     */
    protected boolean usePartialSideColor = Boolean.getBoolean("BasketsUsePartialSideColor");

    protected JTable theTable;
    protected Object theCellObject;

    protected boolean isSelected;
    protected boolean isEditable;
    protected boolean hasFocus;

    protected int row;
    protected int column;
    protected Object value;

    protected Color bgColor;
    protected Color fgColor;
    protected Color bgSelectedColor;
    protected Color fgSelectedColor;
    protected Color bgNormalLineColor;
    protected Color fgNormalLineColor;

    protected Font tableFont;
    protected FontMetrics fontMetrics;
    protected int fontHeight;

    // true if the quotes for the symbol have expired
    protected boolean isExpiredSymbol = false;

    // if we got error while subscribing for symbol - its not a valid symbol
    protected boolean isInValidSymbol = false;

    protected Border focusBorder;
    /**
     * A 1px empty border keeps the same insets as the 1px focus line border, so text does not
     * shift when focus moves.
     */
    protected Border notFocusBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);

    protected Map<?, ?> desktopFontHints;

    /**
     * Create a new <code>NBasketTableCellRenderer</code>.
     */
    public NBasketTableCellRenderer()
    {
        super();
        setBorder(notFocusBorder);
        Toolkit tk = Toolkit.getDefaultToolkit();
        // May be null; paintComponent only applies the hints when present.
        this.desktopFontHints = (Map<?, ?>)tk.getDesktopProperty("awt.font.desktophints");
    }

    /**
     * 
     * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object,
     *      boolean, boolean, int, int)
     */
    public Component getTableCellRendererComponent(
            JTable inTable,
            Object inValue,
            boolean inIsSelected,
            boolean inHasFocus,
            int inRow,
            int inColumn)
    {
        theTable = inTable;        

        // Created once, from the first table's selection foreground. Later tables or look-and-feel
        // changes do not refresh it.
        if (this.focusBorder == null)
        {
            this.focusBorder = BorderFactory.createLineBorder(inTable.getSelectionForeground());
        }

        // While this is null, getBasketEntry falls back to the table model's entry for the current
        // row.
        theCellObject = null;
        isSelected = inIsSelected;
        hasFocus = inHasFocus;
        row = inRow;
        column = inColumn;
        value = inValue;  
        
        // Must run after row is set, because the basket entry lookup uses it.
        initSymbolDataState();

        super.getTableCellRendererComponent(inTable, inValue, inIsSelected, inHasFocus, inRow, inColumn);

        // Set after the superclass call, which installs its own border, so this choice wins.
        if (inHasFocus)
        {
            this.setBorder(focusBorder);
        }
        else
        {
            this.setBorder(notFocusBorder);
        }

        return this;
    }

    /**
     * Determines if we should paint the side color for this record
     */
    protected boolean isPaintSideColor()
    {
        // Returns false only when the column uses selection colors, partial side coloring is on,
        // and the value is neither a symbol nor a side attribute.
        if (!isPaintSelectedColor())    // if we don't color selected colors for this row, stick with normal colors
        {
            return true;
        }

        // paint the normal side color if we are not using partial color painting
        if (!usePartialSideColor)
        {
            return true;
        }

        // only return true if our attribute is the symbol field or side color field
        return (value instanceof SymbolOEBAD) || (value instanceof OrderSideOEBAD);
    }    

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.Component#setFont(java.awt.Font)
     */
    public void setFont(java.awt.Font inFont)
    {
        super.setFont(inFont);
        setTableFont(inFont);
    }

    /**
     * Stores the font and its metrics for painting.
     */
    public void setTableFont(Font inFont)
    {
        tableFont = inFont;
        fontMetrics = getFontMetrics(tableFont);
        // fontHeight holds the ascent, not the full line height.
        fontHeight = fontMetrics.getAscent();
    }

    protected boolean isPaintSelectedColor()
    {
        // don't color the first column for selections
        return column != 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
     */
    public void paintComponent(Graphics g)
    {        
        // Desktop hints are applied first so the explicit antialiasing hint below overrides
        // theirs.
        if (desktopFontHints != null)
        {
            ((Graphics2D)g).addRenderingHints(desktopFontHints);
        }

        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Any failure is printed and swallowed, so one bad cell does not abort painting of the
        // rest of the table.
        try
        {
            // Must run before the colors below are set. It reads the row, column and value
            // captured by the last getTableCellRendererComponent call.
            initBgFgColors();

            if (isSelected)
            {
                if (!isPaintSelectedColor())
                {
                    setBackground(bgColor);
                    setForeground(fgColor);
                }
                else
                {
                    setBackground(bgSelectedColor);
                    setForeground(fgSelectedColor);
                }
            }
            else
            {
                setBackground(bgColor);
                setForeground(fgColor);
            }

            // Refreshes the fonts before the superclass paints, so subclass drawing uses the
            // current table font.
            initPaintVariables(g);
            super.paintComponent(g);

            // Drawn last so the strike line lies over the text.
            drawExpiredLineIfNeeded(g, 0, 0, getWidth(), getHeight());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    protected void initBgFgColors()
    {
        // Alternates background by row index for striping.
        boolean isOdd = (row % 2) != 0;

        Color bg = isOdd ? LAFSettings.getColorScheme().getBackgroundColorOdd() : LAFSettings.getColorScheme()
            .getBackgroundColorEven();
        Color fg = LAFSettings.getColorScheme().getForegroundColor();

        fgNormalLineColor = fg;
        bgNormalLineColor = bg;

        // check symbol attribute data to see if the entry has foreground and background colors to override the
        // table defaults
        NBasketTableModel model = (NBasketTableModel)theTable.getModel();

        // An override applies only when both the key color and its ".foreground" color are
        // defined.
        String key = model.getColorKeyStringAt(theTable.convertRowIndexToModel(row),
            theTable.convertColumnIndexToModel(column));

        if ((key != null) && (key.length() > 0))
        {
            Color bg2 = OEColorDefaults.getColor(key);
            Color fg2 = OEColorDefaults.getColor(key + "." + "foreground");

            // only override the default color settings if they exist in the color defaults
            if ((fg2 != null) && (bg2 != null))
            {
                fg = fg2;
                bg = bg2;
            }
        }        

        fgColor = fg;
        bgColor = bg;

        // get the selection foreground and background
        fgSelectedColor = theTable.getSelectionForeground();
        bgSelectedColor = theTable.getSelectionBackground();

        fgSelectedColor = LAFSettings.getSelectedTextFgColor();
        bgSelectedColor = LAFSettings.getSelectedTextBgColor();

        // Cells that do not get the side color fall back to the plain alternating colors, dropping
        // any color-key override.
        if (!isPaintSideColor())
        {
            bgColor = bgNormalLineColor;
            fgColor = fgNormalLineColor;
        }        
    }    

    /**
     * helper method for initializing the state before painting.
     */
    protected void initPaintVariables(Graphics g)
    {
        if (theTable != null)
        {
            /*
             * The renderer's 'setFont' method is not called when the table's font changes, so the tableFont
             * variable is not updated with the new font. Fix it by checking if the font changed.
             */
            Font newTableFont = theTable.getFont();

            // A reference comparison: any new Font instance triggers a metrics refresh, even if it
            // is equal.
            if (tableFont != newTableFont)
            {
                setTableFont(newTableFont);
            }
        }
    }

    /**
     * Draws a strike line to show that quotes for this security expired.
     */
    protected void drawExpiredLineIfNeeded(Graphics g, int cellRectX, int cellRectY, int cellRectWidth,
            int cellRectHeight)
    {

        if (isExpiredSymbol || isInValidSymbol)
        {
            Graphics2D g2d = (Graphics2D)g;

            Color origColor = g2d.getColor();
            Composite origComposite = g2d.getComposite();
            // The strike line is drawn at 65% opacity. The original composite and color are
            // restored afterwards.
            g2d.setComposite(AlphaComposite.SrcOver.derive(0.65f));

            Color color = getExpireLineColor();
            g.setColor(color);

            int middleY = cellRectY + cellRectHeight / 2;
            // Two adjacent lines make the strike 2px thick. Each ends at cellRectWidth - 1.
            g.drawLine(cellRectX, middleY, cellRectWidth - 1, middleY);

            // make the line wider to get better visual effect
            g.drawLine(cellRectX, middleY + 1, cellRectWidth - 1, middleY + 1);

            g2d.setComposite(origComposite);
            g2d.setColor(origColor);
        }
    }

    private Color getExpireLineColor()
    {
        Color fg = fgColor;
        if (fg != null)
        {
            Color color = fg;
            int lumFg = ImageUtil.getLuminosity(fg);
            // Luminosity at or below 128 (dark text) gives a dark gray line, brighter text gives
            // light gray, and a null foreground returns null.
            if (lumFg <= 128)
            {
                color = Color.DARK_GRAY;
            }
            else
            {
                color = Color.LIGHT_GRAY;
            }
            fg = color;
        }
        return fg;
    }

    /**
     * Derived renderer can override this method to initialize any state variables before paintComponent() method is
     * called.
     */
    protected void initSymbolDataState()
    {
        isExpiredSymbol = false;
        isInValidSymbol = false;

        SymbolData symData = getSymbolData();
        if (symData != null)
        {
            isExpiredSymbol = symData.isExpired();
        }
        else // symData not available - might happen when we are subscribing for the symbol or the symbol is invalid
        {   
            // Subscribe errors are checked only when there is no symbol data, so isExpiredSymbol
            // and isInValidSymbol are never both true.
            SymbolOEBAD symbolAD = (SymbolOEBAD)getBasketEntry().getAttribute(BasketConstants.SYMBOL);
            if (symbolAD != null)
            {
                String error = symbolAD.getSubscribeErrorString();
                if ((error != null) && (error.length() > 0))
                {
                    isInValidSymbol = true;
                }
            }
        }
    }  

    /**
     * Gets the current symbol data (from the parent basket entry of attribute. May return null if the symbol is not
     * subscribed or if there is problem with this symbol.
     */
    public SymbolData getSymbolData()
    {
        SymbolData symbolData = null;

        BasketEntry entry = getBasketEntry();

        if (entry != null)
        {
            symbolData = entry.getRealSymbolDataNoWait();
        }

        return symbolData;
    }

    /**
     * Gets the basket entry of the cell object, or of the current row in the table model.
     */
    private BasketEntry getBasketEntry()
    {
        BasketEntry entry = null;

        if (theCellObject instanceof OEBasketAttributeData)
        {
            entry = ((OEBasketAttributeData)theCellObject).getParentBasketEntry();
        }
        else if (theCellObject instanceof BasketEntry)
        {
            entry = (BasketEntry)theCellObject;
        }
        else
        {
            // get the appropriate model index from the JTable index
            int mrow = theTable.convertRowIndexToModel(row);
            entry = ((NBasketTableModel)theTable.getModel()).getBasketEntryAt(mrow);
        }

        return entry;
    }

    /**
     * in custom renderers (inheriting this class) this method is intended to cleanup remaining or overhead resources
     */
    public void cleanup()
    {

    }
    
    public String toString()
    {
        return value.toString();
    }

    
}
