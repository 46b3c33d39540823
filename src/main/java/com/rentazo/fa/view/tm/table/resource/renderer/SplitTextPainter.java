/*
 * Paints a text label at the left edge and an icon flush right inside the insets, with a vertical
 * separator one gap to the left of the icon. When the text, icon, both gaps and the separator need
 * more than the clip width, the text is drawn with a horizontal gradient that fades out before the
 * separator. doPaint records the separator x for getSplitLocation. It caches the gradient and
 * rebuilds it only when the painted width changes. provideShape computes a content size and passes
 * it to calculateLayout.
 */
package com.rentazo.fa.view.tm.table.resource.renderer;

import com.rentazo.fa.view.common.ui.GraphicUtil;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.jdesktop.swingx.painter.AbstractAreaPainter;

public class SplitTextPainter<T>
        extends AbstractAreaPainter<T>
{
    private static final Color TRANSPARENT   = new Color(0, 0, 0, 0);

    /**
     * Black at 196/255 alpha, used for the separator line.
     */
    private static final Color SEP_COLOR    = new Color(0, 0, 0, 196);

    private Paint              textPaint;                                // paint for text
    private final BufferedImage iconImage;
    private final String       text;

    private int                gap           = 0;                        // gap beside the separator
    private int                separatorWidth = 1;

    private int                splitLocX = 0;

    /**
     * Width of the last paint. A different width discards the cached gradient, whose endpoints
     * depend on the separator position.
     */
    private int                lastWidth     = 0;

    public SplitTextPainter(BufferedImage iconImage, String text)
    {
        this.iconImage = iconImage;
        this.text = text;
    }

    public void setGap(int gap)
    {
        this.gap = gap;
    }

    public void setSeparatorWidth(int separatorWidth)
    {
        this.separatorWidth = separatorWidth;
    }

    public int getSeparatorWidth()
    {
        return separatorWidth;
    }

    @Override
    protected Shape provideShape(Graphics2D g, T comp, int width, int height)
    {
        // first compute shape based on original desired size of image
        FontMetrics metrics = g.getFontMetrics();
        int stringWidth = SwingUtilities.computeStringWidth(metrics, text);
        int stringHeight = metrics.getHeight();
        int totalHeight =
                Math.max(iconImage.getHeight(),
                        stringHeight);

        int totalWidth = iconImage.getWidth() + stringWidth;

        Insets insets = getInsets();
        totalHeight -= (insets.top + insets.bottom);
        totalWidth -= insets.left + insets.right;
        // For example, an icon 10 px wide, text 40 px, insets of 4 on each side, gap 4 and
        // separator 1 give 10 + 40 - 8 + 8 + 1 = 51.
        totalWidth += gap * 2; // gap between icon and text + gap after separator
        totalWidth += separatorWidth;

        return calculateLayout(totalWidth, totalHeight, width, height);
    }

    @Override
    protected void doPaint(Graphics2D g, T component, int width, int height)
    {
        // recompute the cached text paint when the width changes
        if (lastWidth != width) {
            lastWidth = width;
            textPaint = null;
        }

        FontMetrics metrics = g.getFontMetrics();

        Insets insets = getInsets();
        int heightActual = height - (insets.top + insets.bottom);
        int widthActual = width - (insets.left + insets.right);

        // clipping region
        Rectangle clip = new Rectangle(insets.left, insets.top, widthActual, heightActual);
        // Replaces any existing clip with the area inside the insets.
        g.setClip(clip);

        // fade the text when the needed width exceeds the available width
        int stringWidth = SwingUtilities.computeStringWidth(metrics, text);
        int widthNeeded = iconImage.getWidth() + gap * 2 + separatorWidth
                + stringWidth;
        // For example, icon 10, gap 4, separator 1 and text 80 need 99 px; a clip 90 px wide
        // triggers the fade.
        boolean  doFade = (widthNeeded > clip.width);

        // compute text and locations
        int fontBaseline = metrics.getAscent() - metrics.getDescent();
        // The baseline goes half of ascent minus descent below the vertical center. With ascent
        // 12, descent 3, height 20 and no insets, that is 10 + 4 = 14.
        int yTextLoc = insets.top + heightActual / 2 + (fontBaseline / 2);
        int yIconLoc = insets.top + heightActual / 2 - iconImage.getHeight() / 2;
        int xTextLoc = insets.left;
        // The icon is flush right inside the right inset and centered vertically.
        int xIconLoc = width - insets.right - iconImage.getWidth();

        g.drawImage(iconImage, xIconLoc, yIconLoc, null);

        // compute division for icon and separator
        Color oldColor = g.getColor();
        g.setColor(SEP_COLOR);
        // The separator is one gap left of the icon. The line runs the full height, but the clip
        // keeps it inside the insets.
        splitLocX = xIconLoc - gap;
        // draw vertical separator
        g.drawLine(splitLocX, 0, splitLocX,
                height);

        g.setColor(oldColor);

        // text fits, draw it without gradient
        if (!doFade)
        {
            g.drawString(text, xTextLoc, yTextLoc);
        } else
        {
            // compute gradient paint
            int availTextWidth = (splitLocX - gap) - xTextLoc;
            if (textPaint == null)
            {
                textPaint = calculateTextPaint(xTextLoc, availTextWidth, g.getColor());
            }
            // cache old paint and swap new for drawing
            Paint oldPaint = g.getPaint();
            g.setPaint(textPaint);
            g.drawString(text, xTextLoc, yTextLoc);
            g.setPaint(oldPaint);
        }

    }

    /**
     * Gradient stops: the full font color at 0, colors from GraphicUtil.deriveAlpha with 100 at
     * 0.4 and with 50 at 0.8, and transparent at the end.
     */
    private Paint calculateTextPaint(int textLocX, int textWidth, Color fontColor)
    {
        // paint for text
        LinearGradientPaint paint = new LinearGradientPaint(
                new Point(textLocX, 0), new Point(textLocX + textWidth, 0),
                new float[] { 0f, 0.4f, 0.8f, 1f }, new Color[] {
                        fontColor, GraphicUtil.deriveAlpha(fontColor, 100),
                        GraphicUtil.deriveAlpha(fontColor, 50), TRANSPARENT });
        return paint;
    }

    public int getSplitLocation()
    {
        // Zero until the first paint, then the separator x from the most recent paint.
        return splitLocX;
    }

}
