package com.rentazo.fa.view.toolbar;

import com.rentazo.fa.view.common.ui.GraphicUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.SystemColor;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorConvertOp;

import javax.swing.Icon;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXButton;
import org.jdesktop.swingx.painter.AbstractAreaPainter;
import org.jdesktop.swingx.util.PaintUtils;

/**
 * A customized button painter for the flexome tool bar providers.
 */
public class LayoutPainter extends AbstractAreaPainter<JXButton>
{
    /**
     * Exactly one constructor source is set. Only the BufferedImage path gets the grayscale
     * disabled image; with no icon the button's own icon is used.
     */
    private final BufferedImage iconImage;
    private Icon icon;
    private final String text;
    private boolean showText = true;

    /** Image used for this panel, set when disabled */
    private BufferedImage disableImage;

    /**
     * Construct a custom painter
     *
     * @param icon The source of the image to be drawn
     * @param text The text to be written along side the icon
     */
    public LayoutPainter(Icon icon, String text)
    {
        this.icon = icon;
        iconImage = null;
        this.text = text;
    }

    /**
     * Construct a custom painter use the buffered image instead to allow for manipulation of the data
     *
     * @param iconImage The buffered image to draw
     * @param text The text to be written along side the icon
     */
    public LayoutPainter(BufferedImage iconImage, String text)
    {
        // icon stays null here, so getIcon falls back to the button's icon when painting.
        this.iconImage = iconImage;
        this.text = text;
    }

    /**
     * Used to indicate the color when in a disabled state
     */
    private Color disableTextColor = SystemColor.textInactiveText;

    /**
     * @return the icon used for this painter
     */
    protected Icon getIcon()
    {
        return icon;
    }

    @Override
    protected Shape provideShape(Graphics2D g, JXButton button, int width, int height)
    {
        // The button font is installed only to measure text and is restored before returning.
        Font oldFont = g.getFont();

        g.setFont(button.getFont());
        FontMetrics metrics = g.getFontMetrics();

        int stringWidth = 0;

        if (isShowText())
        {
            stringWidth = SwingUtilities.computeStringWidth(metrics, text);
        }
        int stringHeight = metrics.getHeight();

        int totalHeight = stringHeight;
        int totalWidth = stringWidth;

        // An image sits beside the text, so widths add and the height is the larger of the two. An
        // Icon is treated as stacked, so both add: a 16x16 icon with 40x14 text gives 56x30.
        if (iconImage != null)
        {
            totalHeight = Math.max(iconImage.getHeight(), stringHeight);
            totalWidth = iconImage.getWidth() + stringWidth;
        }
        else
        {
            // might have been set after we were created
            Icon icon = getIcon();
            if (icon == null)
            {
                icon = button.getIcon();
            }
            if (icon != null)
            {
                totalHeight = icon.getIconHeight() + stringHeight;
                totalWidth = icon.getIconWidth() + stringWidth;
            }
        }

        Insets insets = button.getInsets();

        // Insets are added to the content size before layout.
        totalHeight += insets.top + insets.bottom;
        totalWidth += insets.left + insets.right;

        g.setFont(oldFont);
        return calculateLayout(totalWidth, totalHeight, width, height);

    }

    @Override
    protected void doPaint(Graphics2D g, JXButton button, int width, int height)
    {
        Font oldFont = g.getFont();

        g.setFont(button.getFont());
        FontMetrics metrics = g.getFontMetrics();

        Insets insets = button.getInsets();

        int heightActual = height - (insets.top + insets.bottom);
        int widthActual = width - (insets.left + insets.right);

        // get the clip bounds
        Rectangle gClip = g.getClipBounds();
        // With no clip, the full painter bounds become the clip so the intersection test below has
        // something to compare.
        if (gClip == null)
        {
            Rectangle rect = new Rectangle(0, 0, width, height);
            g.setClip(rect);
            gClip = rect;
        }

        // get the painter clip bounds
        Rectangle pClip = new Rectangle(insets.left, insets.top, widthActual, heightActual);

        if (gClip.intersects(pClip))
        {
            int stringWidth = 0;

            if (isShowText())
            {
                stringWidth = SwingUtilities.computeStringWidth(metrics, text);
            }

            int widthNeeded = stringWidth;

            boolean doFade = false;

            if (iconImage != null)
            {
                int horizontalTextPosition = button.getHorizontalTextPosition();
                if (horizontalTextPosition == SwingConstants.LEFT || horizontalTextPosition == SwingConstants.RIGHT)
                {
                    widthNeeded = iconImage.getWidth() + button.getIconTextGap() + stringWidth;
                }

                // Fade when icon, gap and text don't fit the inner width. For example, 16 + 4 + 60
                // = 80 > 70 fades.
                doFade = (widthNeeded > pClip.width);

                int yIconLoc = insets.top + heightActual / 2 - iconImage.getHeight() / 2;
                int xIconLoc = insets.left;

                Point iP = getIconPosition(button, iconImage.getHeight(), iconImage.getWidth(), heightActual, widthActual);
                yIconLoc = iP.y;
                xIconLoc = iP.x;

                Icon icon = getIcon();
                if (icon == null)
                {
                    icon = button != null ? button.getIcon() : null;
                }
                // The Icon is painted first and the BufferedImage is then drawn at the same point
                // on top of it.
                if (icon != null)
                {
                    icon.paintIcon(button, g, xIconLoc, yIconLoc);
                }
                BufferedImage drawImage = iconImage;

                if (!button.isEnabled())
                {
                    // The grayscale copy is made once and reused for every later disabled paint.
                    if (disableImage == null)
                    {
                        BufferedImageOp grayScaleOp = new ColorConvertOp(ColorSpace
                          .getInstance(ColorSpace.CS_GRAY), null);
                        disableImage = grayScaleOp.filter(iconImage, null);
                    }

                    drawImage = disableImage;
                    // This color feeds the fade paint, which is built from g.getColor(); the
                    // non-fading branch keeps it as well.
                    g.setColor(disableTextColor);
                }

                g.drawImage(drawImage, xIconLoc, yIconLoc, null);
            }
            else if (button != null)
            {
                Icon icon = getIcon();
                if (icon == null)
                {
                    icon = (button != null ? button.getIcon() : null);
                }
                if (icon != null)
                {
                    int horizontalTextPosition = button.getHorizontalTextPosition();
                    if (horizontalTextPosition == SwingConstants.LEFT || horizontalTextPosition == SwingConstants.RIGHT)
                    {
                        widthNeeded = icon.getIconWidth() + button.getIconTextGap() + stringWidth;
                    }

                    doFade = widthNeeded > pClip.width;

                    int yIconLoc = insets.top + heightActual / 2 - icon.getIconHeight() / 2;
                    int xIconLoc = insets.left;

                    Point iP = getIconPosition(button, icon.getIconHeight(), icon.getIconWidth(), heightActual, widthActual);
                    yIconLoc = iP.y;
                    xIconLoc = iP.x;

                    icon.paintIcon(button, g, xIconLoc, yIconLoc);
                }
            }

            if (isShowText())
            {

                int yTextLoc = 10;
                int xTextLoc = 10;

                Point p = getLabelPosition(button, metrics);
                yTextLoc = p.y;
                xTextLoc = p.x;

                if (doFade)
                {
                    Paint oldPaint = g.getPaint();
                    // The gradient is resized to twice the inner width, and its stop fractions
                    // apply to that span. Alpha falls from 255 at 0 to 207 at 0.4 and reaches 0 at
                    // 0.59.
                    Paint paintFade = createTextFadePaint(g.getColor(), pClip.width * 2, 0);

                    // The clip stays at pClip after the text is drawn.
                    g.setClip(pClip);
                    g.setPaint(paintFade);
                    g.drawString(text, xTextLoc, yTextLoc);
                    g.setPaint(oldPaint);
                }
                else
                {
                    if (iconImage == null || button.isEnabled())
                    {
                        g.setColor(button.getForeground());
                    }
                    g.drawString(text, xTextLoc, yTextLoc);
                }
            }
        }

        // Restores the caller's font for later painting on g.
        g.setFont(oldFont);

    }

    /**
     * Sets the show text property, which is true by default.
     *
     * @param showText true to show the text passed into the constructor, false to hide the text.
     */
    public void setShowText(boolean showText)
    {
        this.showText = showText;
    }

    /**
     * @return if the label is currently being painted
     */
    public boolean isShowText()
    {
        return showText;
    }

    /**
     * Constructs a linear gradient paint used for fading in the text during painting
     *
     * @param color The color transition from (typical is black)
     * @param width Width of the button/painter in pixels
     * @param height Height of the button/painter in pixels
     * @return The Paint object for setting up the graphics pen
     */
    private Paint createTextFadePaint(Color color, int width, int height)
    {

        // Defined on a unit span from 0 to 1 so resizeGradient can stretch it to the requested
        // width.
        Point start = new Point(0, 0);
        Point end = new Point(1, 0);

        LinearGradientPaint lgp = null;
        lgp = new LinearGradientPaint(start, end, new float[] {
          0.0f, 0.4f, .55f, .57f, .59f, 1.0f
        }, new Color[] {
          GraphicUtil.deriveAlpha(color, 255),
          GraphicUtil.deriveAlpha(color, 207),
          GraphicUtil.deriveAlpha(color, 160),
          GraphicUtil.deriveAlpha(color, 128),
          GraphicUtil.deriveAlpha(color, 0),
          GraphicUtil.deriveAlpha(color, 0),
        });

        return PaintUtils.resizeGradient(lgp, width, height);
    }

    /**
     * Logic for determining where to position the image icon based on the buttons layout
     *
     * @param button The button used for this painter
     * @param iconHeight Height of the icon (already accounting for insets)
     * @param iconWidth Width of the icon (already accounting for insets)
     * @param height Height of the area to paint
     * @param width width of the area to paint
     * @return The coordinates of where to place the icon
     */
    private Point getIconPosition(JXButton button, int iconHeight, int iconWidth, int height, int width)
    {
        Point iconLoc = new Point();

        int verticalPosition = button.getVerticalAlignment();
        int horizontalPosition = button.getHorizontalAlignment();
        Insets insets = button.getInsets();

        // Any vertical alignment other than TOP or CENTER is treated as bottom: y = height -
        // iconHeight + insets.bottom. For example, 30 - 16 + 2 = 16.
        if (verticalPosition == SwingConstants.TOP)
        {
            iconLoc.y = insets.top;
        }
        else if (verticalPosition == SwingConstants.CENTER)
        {
            iconLoc.y = insets.top + height / 2 - iconHeight / 2;
        }
        else
        {
            iconLoc.y = height - (iconHeight - insets.bottom);
        }

        if (horizontalPosition == SwingConstants.LEFT)
        {
            iconLoc.x = insets.left;
        }
        else if (horizontalPosition == SwingConstants.CENTER)
        {
            // Any horizontal alignment other than LEFT or CENTER is treated as right, using width
            // - iconWidth + insets.right.
            iconLoc.x = insets.left + width / 2 - iconWidth / 2;
        }
        else
        {
            iconLoc.x = width - (iconWidth - insets.right);
        }

        return iconLoc;

    }

    /**
     * overall logic for figuring out the label position after all other drawings are completed
     *
     * @param button The button used for this painter
     * @param fm The current fontmetrics used by the provider
     * @return The X, Y coordinates where to position the text
     */
    private Point getLabelPosition(JXButton button, FontMetrics fm)
    {
        // drawString takes y as the text baseline, so y values below are baselines relative to the
        // painter origin, and x gets insets.left added at the end.
        Point textLoc = new Point();

        int verticalTextPosition = button.getVerticalTextPosition();

        int horizontalTextPosition = button.getHorizontalTextPosition();

        int gap = button.getIconTextGap();

        int iconHeight = 0;
        int iconWidth = 0;

        Icon icon = getIcon();

        if (icon == null)
        {
            icon = (button != null ? button.getIcon() : null);
        }
        if (icon != null)
        {
            iconHeight = icon.getIconHeight();
            iconWidth = icon.getIconWidth();
        }
        else
        {
            // With no icon, the button height stands in for the icon height and the text is forced
            // to vertical center.
            iconHeight = button.getHeight();
            verticalTextPosition = SwingConstants.CENTER;
        }

        int textHeight = fm.getHeight();
        int textWidth = SwingUtilities.computeStringWidth(fm, text);

        Insets insets = button.getInsets();

        if (verticalTextPosition == SwingConstants.TOP)
        {
            if (horizontalTextPosition != SwingConstants.CENTER)
            {
                textLoc.y = 0;
            }
            else
            {
                // Text above a centered icon uses a negative baseline, one text height plus the
                // gap above the origin.
                textLoc.y = -(textHeight + gap);
            }
        }
        else if (verticalTextPosition == SwingConstants.CENTER)
        {
            if (horizontalTextPosition == SwingConstants.LEFT || icon == null)
            {
                // Centers the baseline on the icon. Ascent 12 and descent 3 give 9, and with a 16
                // px icon y = 8 + 4 = 12.
                int fontBaseline = fm.getAscent() - fm.getDescent();
                textLoc.y = iconHeight / 2 + fontBaseline / 2;
            }
            else if (horizontalTextPosition != SwingConstants.CENTER)
            {
                int fontBaseline = fm.getAscent() - fm.getDescent();
                textLoc.y = (button.getHeight() + fontBaseline + gap) / 2;
            }
            else
            {
                // Text below a centered icon: the baseline is one text height past the icon's
                // bottom.
                textLoc.y = iconHeight + textHeight;
            }
        }
        else
        {
            if (horizontalTextPosition != SwingConstants.CENTER)
            {
                int fontBaseline = fm.getAscent() - fm.getDescent();
                textLoc.y = (button.getHeight() + fontBaseline + gap) / 2;
            }
            else
            {
                textLoc.y = iconHeight + textHeight;
            }
        }

        if (horizontalTextPosition == SwingConstants.LEFT)
        {
            // Text left of the icon starts at a negative x, text width plus gap before the origin.
            textLoc.x = -(textWidth + gap);
        }
        else if (horizontalTextPosition == SwingConstants.CENTER)
        {
            // insets.left is subtracted here because it is added back to every case below, leaving
            // the text centered on the button.
            textLoc.x = (button.getWidth() / 2) - textWidth / 2 - insets.left;
        }
        else
        {
            textLoc.x = iconWidth;
            if (icon != null)
            {
                textLoc.x += gap;
            }
        }

        textLoc.x += insets.left;

        return textLoc;

    }

}
