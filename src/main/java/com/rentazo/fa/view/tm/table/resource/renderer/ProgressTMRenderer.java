/*
 * Renders a table cell as its usual text with a translucent bar over it. The bar's length is the
 * cell's numeric value taken as a percentage of the cell width. getTableCellRendererComponent
 * pulls that number into the progress field and stores the row's side color in overlayColor before
 * handing off to the base renderer. paintComponent later reads both fields to draw the text, the
 * bar and the border. Because both fields are overwritten on every configure call, the component
 * reflects only the cell configured most recently, so each paint must follow its matching
 * configure call, as with any Swing renderer.
 */
package com.rentazo.fa.view.tm.table.resource.renderer;

import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.tm.TMProperties;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.border.Border;

/**
 * renderer to display a double value as a progress bar Note : progress value can be between 0 and 100.
 */
public class ProgressTMRenderer
        extends TMRenderer
{

    private static final long      serialVersionUID = -7593211760197702331L;
    /**
     * Percentage used for the bar width: 0 draws no bar and 100 fills the cell. The value is not
     * clamped here; it is scaled directly into a pixel width.
     */
    protected int                  progress = 0;
    /**
     * The row's side color, refreshed on every configure call; getBarColor darkens it for the bar.
     */
    private Color                  overlayColor = Color.GRAY;

    public ProgressTMRenderer(TMTable displayProvider)
    {
        super(displayProvider);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        CalculatorValue formatValue = null;
        // Reset first so that a null value, an unparsable string or a non-numeric type shows no
        // bar instead of the previous cell's bar.
        progress = 0;
        if (value instanceof ColumnValue)
        {
            ColumnValue columnValue = (ColumnValue) value;
            formatValue = columnValue.getCalculatorValue();
        } else if (value instanceof CalculatorValue)
        {
            formatValue = (CalculatorValue) value;
        }
        if (formatValue != null)
        {
            CalculatorValue.BasicValueType type = formatValue.getBasicValueType();
            switch (type)
            {
                case DOUBLE:
                    // Adding 0.5 and then truncating rounds positive values half up: 42.5 gives 43
                    // and 42.4 gives 42. Because the cast truncates toward zero, -0.7 gives 0.
                    progress = (int) (formatValue.getDouble() + 0.5);
                    break;
                case INTEGER:
                case LONG:
                    // Both integer and long values are read through getInteger.
                    progress = formatValue.getInteger();
                    break;
                default: // other types do not match a number... default to zero progress.
                    progress = 0;
                    break;
            }
        } else if (value instanceof String)
        {
            try
            {
                // Only whole-number strings parse: "75" gives 75, while "75.5" throws and the
                // progress stays 0.
                progress = Integer.valueOf(value.toString()).intValue();
            } catch (NumberFormatException e)
            {
                // ignore
            }
        }
        // Stored for paintComponent so the bar follows the side color of the row being rendered.
        overlayColor = tmTable.getSideColor(row);
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

    @Override
    void setValueBorder(ColumnValue columnValue, int rowIndex, int modelColumnIndex, boolean isSelected)
    {
        // A one-pixel frame on every side, contrasting with the background: brighter when the cell
        // is selected, darker otherwise.
        Color borderColor = isSelected ? getBackground().brighter() : getBackground().darker();
        Border border = BorderFactory.createMatteBorder(1, 1, 1, 1, borderColor);

        TMProperties properties = tmTable.getTMDefaultProperties();
        if (properties != null)
        {
            // add horizontal and vertical grid lines to renderers if selected in configuration
            int showHorzGrid = (properties.getBooleanProperty("dash2.view.show.horz.grid", false)) ? 1 : 0;
            // Each flag becomes a line thickness of 0 or 1 pixel on the bottom and right edges.
            // The grid border is the outer one, so its lines sit outside the matte frame.
            int showVertGrid = (properties.getBooleanProperty("dash2.view.show.vert.grid", false)) ? 1 : 0;
            Border gridBorder = BorderFactory.createMatteBorder(0, 0, showHorzGrid, showVertGrid, Color.gray);
            border = BorderFactory.createCompoundBorder(gridBorder, border);
        }
        setBorder(border);
    }

    // we don't want to use the TMRenderer.paintComponent here and will instead write our own routine.
    @Override
    protected void paintComponent(Graphics g)
    {
        // Draws on a copy so the hints, composite and colors set here do not leak into the
        // caller's Graphics; the copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        if (DESKTOP_HINTS != null)
        {
            g2.addRenderingHints(DESKTOP_HINTS);
        }
        int _x = 0;
        int _y = 0;
        int _width = getSize().width;
        int _height = getSize().height;

        // The background is filled only when the component is opaque; otherwise whatever lies
        // beneath shows through.
        if (isOpaque())
        {
            g2.setColor(getBackground());
            g2.fillRect(_x, _y, _width, _height);
        }

        String displayValue = getText();
        FontMetrics metrics = g.getFontMetrics();
        int stringWidth = metrics.stringWidth(displayValue);

        // paint text
        g2.setColor(getForeground());
        // Centered by default: with a cell 100 px wide and text 30 px wide, x is 50 - 15 = 35.
        int textLocX = getWidth() / 2 - stringWidth / 2;
        // The baseline is placed at the ascent, so the text sits at the top of the cell rather
        // than being centered vertically.
        int textLocY = metrics.getAscent();

        AlignmentHint hint = getAlignmentHint();
        // LEFT gives a 2 px left inset, and RIGHT or DECIMAL puts the text flush right with 2 px
        // to spare. Any other hint keeps the centered x.
        if (hint != AlignmentHint.CENTER)
        {
            if (hint == AlignmentHint.LEFT)
            {
                textLocX = 2;
            } else if (hint == AlignmentHint.RIGHT || hint == AlignmentHint.DECIMAL)
            {
                textLocX = getWidth() - stringWidth - 2;
            }

        }

        g2.drawString(displayValue, textLocX, textLocY);

        // paint progress bar... this is done using an AlphaComposite to ensure that it is drawn as an overlay.
        int x1 = (int) ((this.progress / 100f) * getWidth());
        // The bar is progress percent of the cell width, for example 40 on a 150 px cell gives 60
        // px. Drawing it with SrcOver at 0.45 alpha lets the text and background show through.
        AlphaComposite alpha = AlphaComposite.SrcOver.derive(0.45f);
        Composite composite = g2.getComposite();
        g2.setComposite(alpha);
        g2.setColor(getBarColor());
        g2.fillRect(_x, _y, x1, _height);
        // The previous composite is restored so the border is painted without the translucency.
        g2.setComposite(composite);

        // The border is painted after the bar so the bar cannot cover it.
        super.paintBorder(g2);
        g2.dispose();

    }

    // it draws the progress bar in a darker shade than the table's side color used for the row.
    protected Color getBarColor()
    {
        return overlayColor.darker();
    }

    /**
     * A factory that builds a new renderer for a given table, for use wherever a Function from
     * TMTable to a renderer is expected.
     */
    public static Function<TMTable, ProgressTMRenderer> progressRenderer = (displayProvider) ->
    {
        return new ProgressTMRenderer(displayProvider);
    };
}
