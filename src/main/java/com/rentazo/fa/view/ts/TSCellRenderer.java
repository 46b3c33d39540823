/*
 * Paints one cell of a time-and-sales table, colouring the text by column kind and price movement
 * and aligning prices on their decimal separator. The table calls getTableCellRendererComponent to
 * load the cell's state into fields, then paints the same instance, so the fields describe only
 * the cell currently being drawn. paintComponent first calls initPaintVariables to fetch the
 * colour scheme and refresh the fonts, then fills the background, picks the foreground and draws
 * the text. getDecimalIndex decides where a price string splits.
 */
package com.rentazo.fa.view.ts;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The component is a simple extension of JLabel, that is used simply to
 * paint the cell in the table. The component does not contain the cell.
 */
public class TSCellRenderer
    extends DefaultTableCellRenderer
{
    private static final boolean EMPHASIZE_PRIMARY_MKT_CENTERS = false;
    private static final String EMPTY_STRING = "";

    /**
     * Per-cell state set by getTableCellRendererComponent and read by paintComponent.
     */
    private JTable table;
    private String value;
    private boolean isSelected;
    private boolean hasFocus;
    private int row;
    private int column;

    // optimize font references
    private Font tableFont;
    private Font boldTableFont;
    private Font italicsTableFont;

    private FontMetrics tableFontMetrics = getFontMetrics(tableFont);
    private FontMetrics boldFontMetrics = getFontMetrics(boldTableFont);
    private FontMetrics italicsFontMetrics = getFontMetrics(italicsTableFont);

    private ColorScheme colorScheme;
    /**
     * Desktop text rendering hints read once at construction; when the toolkit supplies none this
     * is null and painting adds no hints.
     */
    private Map<?,?> desktopFontHints;

    public TSCellRenderer()
    {
        super();

        Toolkit tk = Toolkit.getDefaultToolkit();
        Object hintsObj = tk.getDesktopProperty("awt.font.desktophints");
        desktopFontHints = (Map<?,?>) hintsObj;
    }

    /**
     * Stores the cell state used by paintComponent and returns this renderer.
     *
     * @return renderer reference
     */
    @Override
    public Component getTableCellRendererComponent(final JTable table,
                                                   final Object value,
                                                   final boolean isSelected,
                                                   final boolean hasFocus,
                                                   final int row,
                                                   final int column)
    {
        this.table = table;
        // Cell values must be Strings, since another type fails this cast; null becomes the empty
        // string so measuring and drawing need no null checks.
        this.value = (String) value;
        if (this.value == null)
        {
            this.value = EMPTY_STRING;
        }
        this.isSelected = isSelected;
        this.hasFocus = hasFocus;
        this.row = row;
        this.column = column;

        return this;
    }

    /**
     * Caches the plain, italic and bold fonts with their metrics so painting does not recompute
     * them per cell; the style is OR-ed in, so an already bold font stays bold when italic is
     * added.
     */
    @Override
    public void setFont(final Font font)
    {
        this.tableFont = font;
        this.tableFontMetrics = getFontMetrics(tableFont);

        this.italicsTableFont = font.deriveFont(font.getStyle() | Font.ITALIC);
        this.italicsFontMetrics = getFontMetrics(this.italicsTableFont);

        this.boldTableFont = font.deriveFont(font.getStyle() | Font.BOLD);
        this.boldFontMetrics = getFontMetrics(boldTableFont);
    }

    protected void setColorScheme(ColorScheme colorScheme)
    {
        this.colorScheme = colorScheme;
    }

    /**
     * The colour scheme is fetched from the root view only while none is set and then kept, so a
     * later scheme change there is not picked up unless setColorScheme is called. Fonts are
     * re-derived only when the table's font is a different object from the cached one. Returns the
     * root view, which paintComponent casts to TSView.
     */
    protected View initPaintVariables()
    {
        // get colorscheme
        View rootView = ViewUtil.getRootView(this.table);
        if (this.colorScheme == null)
        {
            ColorScheme currentScheme = rootView.getCurrentColorScheme();
            setColorScheme(currentScheme);
        }
        if (this.table!=null)
        {
            Font newTableFont = this.table.getFont();
            if (this.tableFont != newTableFont)
            {
                setFont(newTableFont);
            }
        }
        return rootView;
    }

    @Override
    public void paintComponent(final Graphics g)
    {
        // assigns: theview / colorscheme / colorscheme.getColor("FG")
        TSView tsView = (TSView) initPaintVariables();
        Color fgColor = this.colorScheme.getColor("FG");
        Color bgColor;
        // Even rows use BG and odd rows BG1 to stripe the table; selection overrides both.
        if (this.row % 2 == 0)
        {
            bgColor = this.colorScheme.getColor("BG");
        }
        else
        {
            bgColor = this.colorScheme.getColor("BG1");
        }
        if (this.isSelected)
        {
            bgColor = this.table.getSelectionBackground();
        }

        TSViewTableModel model = (TSViewTableModel) this.table.getModel();
        TableColumnModel columnModel = this.table.getColumnModel();
        TableColumn tablecolumn = columnModel.getColumn(this.column);
        int modelColumn = tablecolumn.getModelIndex();
        // Colour and layout key on the model's column ID, reached through the view column's model
        // index, so they follow a column even after the user reorders columns.
        int columnID = model.getColumnID(modelColumn);

        final int cellRectWidth = getWidth();
        final int cellRectHeight = getHeight();

        switch (columnID)
        {
        case 2:
        {
            // A price of Double.MAX_VALUE from the model leaves the text FG. Otherwise SAME is
            // used unless a previous price exists and differs, giving UP when higher and DOWN when
            // lower; e.g. 10.5 after 10.25 is UP.
            double tradePrice = model.getTradePrice(this.row);
            if (tradePrice != java.lang.Double.MAX_VALUE)
            {
                fgColor = this.colorScheme.getColor("SAME");
                double previousPrice = model.getPreviousTradePrice(this.row);
                if (previousPrice != java.lang.Double.MAX_VALUE)
                {
                    if (tradePrice > previousPrice)
                    {
                        fgColor = this.colorScheme.getColor("UP");
                    }
                    else
                    {
                        if (tradePrice < previousPrice)
                        {
                            fgColor = this.colorScheme.getColor("DOWN");
                        }
                    }
                }
            }
        }
            break;

        case 3:
        case 4:
        case 14:
            fgColor = this.colorScheme.getColor("FG");
            break;

        case 5:
        case 6:
        case 12:
            fgColor = this.colorScheme.getColor("BID");
            break;

        case 7:
        case 8:
        case 13:
            fgColor = this.colorScheme.getColor("ASK");
            break;

        case 9:
        {
            // Column 9 takes its colour from the row type in the model, whereas column 10 tests
            // the cell text itself.
            String theType = model.getType(this.row);
            if ("B".equalsIgnoreCase(theType))
            {
                fgColor = this.colorScheme.getColor("BID");
            }
            else
            {
                if ("A".equalsIgnoreCase(theType))
                {
                    fgColor = this.colorScheme.getColor("ASK");
                }
            }
        }
            break;

        case 10:
        {
            if ("T".equalsIgnoreCase(this.value))
            {
                fgColor = this.colorScheme.getColor("FG");
            }
            else
            {
                if ("B".equalsIgnoreCase(this.value))
                {
                    fgColor = this.colorScheme.getColor("BID");
                }
                else
                {
                    if ("A".equalsIgnoreCase(this.value))
                    {
                        fgColor = this.colorScheme.getColor("ASK");
                    }
                }
            }
        }
            break;

        default:
            break;
        }

        Font theFont  = tableFont; // for optimization
        FontMetrics fontMetrics = tableFontMetrics;
        // The ascent is used as the baseline y, so text sits against the top of the cell instead
        // of being vertically centred.
        int fontHeight = fontMetrics.getAscent();

        // fill background
        g.setColor(bgColor);
        g.fillRect(0, 0, cellRectWidth, cellRectHeight);

        g.setColor(fgColor);
        g.setFont(theFont);

        // apply anti-aliasing hints
        if (this.desktopFontHints != null)
        {
            // Anti-aliasing hints apply only to fonts larger than 10; smaller fonts are drawn
            // without them.
            int fontsize = theFont.getSize();
            if (fontsize>10)
            {
                ((Graphics2D) g).addRenderingHints(this.desktopFontHints);    // anti-aliased
            }
        }

        boolean bStringDrawn = false;
        // handle special case columns first
        switch (columnID)
        {
          case 2:
          case 5:
          case 7:
        {
            // Drawing the left part so it ends at the cell's midpoint and the right part from
            // there lines up the separators of every row in the column; e.g. in an 80-pixel cell
            // "12.25" draws "12" ending at x 40 and ".25" from x 40. With no separator the whole
            // string ends at the midpoint.
            bStringDrawn = true;

            // format string into numeric part and fraction part
            int displayPriceBase = tsView.getSymbolData()
                .getDisplayPriceBase();
            boolean isFraction = !NumberFormatUtil
                .isDecimal(displayPriceBase);
            int decimalPoint = getDecimalIndex(this.value, displayPriceBase,
                isFraction);

            final String leftString;
            final String rightString;

            if (decimalPoint >= 0)
            {
                leftString = this.value.substring(0, decimalPoint);
                rightString = this.value.substring(decimalPoint);
            }
            else
            {
                leftString = this.value;
                rightString = EMPTY_STRING;
            }

            int midPoint = cellRectWidth / 2;
            int stringWidth = fontMetrics.stringWidth(leftString);
            g.drawString(leftString, midPoint - stringWidth, fontHeight);
            g.drawString(rightString, midPoint, fontHeight);
            break;
        }
        case 10:
        case 11:
        {
            // Flag and column 11 values are centred horizontally.
            bStringDrawn = true;
            int stringWidth = fontMetrics.stringWidth(this.value);
            g.drawString(this.value, (cellRectWidth / 2) - (stringWidth / 2), fontHeight);
            break;
        }
        default:
            break;
        }
        if (!bStringDrawn)
        {
            // All other columns are right-aligned with a 5-pixel margin.
            int stringWidth = fontMetrics.stringWidth(this.value);
            g.drawString(this.value, cellRectWidth - stringWidth - 5, fontHeight);
        }
    }

    public int calcStringWidth(String inString)
    {
        // Uses the cached plain-font metrics, so the result matches what paintComponent measures.
        return this.tableFontMetrics.stringWidth(inString);
    }

    /**
     * Returns the index where a price's fractional part begins, or -1. It tries a period, then an
     * apostrophe, a dash and a space in turn. The apostrophe and dash searches start at index 1,
     * so a leading character such as a minus sign is never taken as the separator. Empty input
     * returns -1.
     */
    protected int getDecimalIndex(String inString, int displayPriceBase,
                                  boolean isFraction)
    {
        int index = -1;

        if (inString.length() > 0)
        {
            index = inString.indexOf(".");
            if (index < 0)
            {
                index = inString.indexOf("'", 1);
            }
            if (index < 0)
            {
                index = inString.indexOf("-", 1);
            }
            if (index < 0)
            {
                index = inString.indexOf(" ");
            }
            if (index < 0)
            {
                // Without any separator, fraction bases under the Exchange format take a fixed
                // number of trailing characters as the fraction: one for bases 2, 4 and 8, two for
                // 16, 32 and 64, three for the other listed bases. For example, "1012" at base 32
                // splits into "10" and "12". Other bases leave -1.
                if (isFraction
                    && (NumberFormatUtil.getSystemFormatType() == NumberFormatUtil.PriceFormatType.Exchange))
                {
                    switch (displayPriceBase)
                    {
                    case 2:
                    case 4:
                    case 8:
                        index = inString.length() - 1;
                        break;

                    case 16:
                    case 32:
                    case 64:
                        index = inString.length() - 2;
                        break;

                    case 33:
                    case 65:
                    case 34:
                    case 66:
                    case 35:
                    case 67:
                    case 68:
                    case 69:
                    case 70:
                    case 71:
                        index = inString.length() - 3;
                        break;

                    default:
                        break;
                    }
                }
            }

        }

        return index;
    }

    @Override
    public String toString()
    {
        // Gives the text of the cell last passed to getTableCellRendererComponent.
        return this.value;
    }
}
