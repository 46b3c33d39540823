/*
 * Draws a small volume bar chart inside a table cell. Each render call parses the cell's string
 * value, split on pipes, into a list of longs. It skips empty tokens, the MULTIPLE marker and
 * tokens that do not parse. paintComponent then draws one bar per value, each scaled to the
 * largest value and the row laid out centered across the cell width. The list is replaced on every
 * render call and read at paint time, so the shared instance paints whatever row it rendered last.
 */
package com.rentazo.fa.view.tm.table.resource.renderer;

import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.StringCalculatorValue;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.swing.JTable;

public class VolumeProfileTMRenderer extends TMRenderer implements AlignmentTableCellRenderer
{

    /**
     * String.split takes a regex, and a bare "|" is an alternation that matches the empty string,
     * so the pipe must be escaped to split "10|20|30" into three tokens.
     */
    private static final String PIPE = "\\|";

    /**
     * Rebuilt as a new list on every render call and read by paintComponent and getMaxVolume.
     */
    private List<Long> averageVolumes;

    /**
     * the greatest volume among the bars, used as the full bar height
     */
    private Long maxVolume;

    public VolumeProfileTMRenderer(final TMTable displayProvider)
    {
        super(displayProvider);
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column)
    {
        // The value is cast without a check, so it must always be a ColumnValue.
        final ColumnValue columnValue = (ColumnValue) value;

        final CalculatorValue entryValue = columnValue.getCalculatorValue();
        this.averageVolumes = new ArrayList<Long>();

        // A null value or a NULL basic type leaves the list empty, so nothing is drawn beyond the
        // base paint.
        if (entryValue != null && entryValue.getBasicValueType() != CalculatorValue.BasicValueType.NULL)
        {
            setValueBorder(columnValue, row, column, isSelected);

            final Object rawValue = entryValue.getRawValue();
            if (rawValue instanceof String)
            {
                final String strValue = (String) rawValue;

                final String[] tokens = strValue.split(PIPE);
                for (final String volumeString : tokens)
                {
                    // Empty tokens and the MULTIPLE marker, compared ignoring case, add no bar.
                    if ((!volumeString.isEmpty()) && !volumeString.equalsIgnoreCase(StringCalculatorValue.MULTIPLE))
                    {
                        try
                        {
                            final Long avgVolume = Long.valueOf(volumeString);
                            this.averageVolumes.add(avgVolume);
                        }
                        catch (final NumberFormatException nfe)
                        {
                            // A token that does not parse, such as "12a", is left out and its
                            // stack trace printed; the other bars still draw.
                            nfe.printStackTrace();
                        }
                    }
                }
            }

        }
        // The renderer itself is the component; the bars are drawn later in paintComponent.
        return this;
    }

    /**
     * Recomputes the maximum from the current list each call, starting from 0, so an empty list
     * gives 0.
     */
    public long getMaxVolume()
    {

        this.maxVolume = 0l;
        for (final Long volume : this.averageVolumes)
        {
            this.maxVolume = Math.max(this.maxVolume, volume);
        }

        return this.maxVolume;
    }

    /**
     * Alignment hints have no effect on this renderer.
     */
    @Override
    public void setAlignmentHint(final AlignmentHint alignmentHint)
    {
    }

    @Override
    public void paintComponent(final Graphics g)
    {
        final Graphics2D g2d = (Graphics2D) g;
        super.paintComponent(g2d);

        // A null or empty list leaves only the base painting.
        if (this.averageVolumes != null && !this.averageVolumes.isEmpty())
        {
            final int size = this.averageVolumes.size();
            // Worked example: width 101 and 3 bars give barWidth 100 / 3 = 33, remaining width 101
            // - 99 = 2 and offset 1, so the bars start at x = 1, 34 and 67.
            final int barWidth = (getWidth() - 1) / size; // get the bar width, from the total width minus the edges and divided by the total number of bars
            final int remainingWidth = getWidth() - (barWidth * size); // get how much padding, how many pixels left over
            final int offset = remainingWidth / 2; // divide remaining width by 2 to get offset
            final int height = getHeight();

            int x = offset;
            final long max = getMaxVolume();
            for (final Long volumeBar : this.averageVolumes)
            {
                final double percent = volumeBar.doubleValue() / max;
                // With cell height 40, max 200 and a volume of 50, percent is 0.25 and barHeight
                // 10, so the bar spans y = 30 with a drawn height of 9.
                final int barHeight = (int) (height * percent);
                g2d.setColor(getForeground());
                // Each bar is filled at half opacity in the foreground color, then outlined at
                // full opacity.
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
                g2d.fillRect(x, height - barHeight, barWidth, barHeight - 1);
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
                g2d.drawRect(x, height - barHeight, barWidth, barHeight - 1);
                x += barWidth;
            }
        }
    }

    public static Function<TMTable, VolumeProfileTMRenderer> volumeProfileRenderer = displayProvider -> new VolumeProfileTMRenderer(displayProvider);
}
