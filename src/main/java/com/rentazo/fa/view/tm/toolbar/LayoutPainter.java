/*
 * Measures and paints a JXButton's content: an icon image given at construction, or else the
 * button's own icon, followed by optional text. provideShape sizes the content from the icon and
 * text dimensions. doPaint places them inside the button's insets. Both methods switch to the
 * button's font for measuring and restore the caller's font afterwards. When the content is wider
 * than the space inside the insets, the text is drawn with a gradient paint that fades toward
 * transparent. A disabled button shows a gray scale copy of the icon image, built once and reused.
 * getLabelPosition places text around the button's icon according to its text position settings.
 */
package com.rentazo.fa.view.tm.toolbar;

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
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXButton;
import org.jdesktop.swingx.painter.AbstractAreaPainter;
import org.jdesktop.swingx.util.PaintUtils;

/**
 * Paints the icon image (or the button's icon) and the text of a JXButton.
 * Text that does not fit within the button is faded out; when the button is
 * disabled the icon image is drawn in gray scale.
 */
public class LayoutPainter extends AbstractAreaPainter<JXButton>
{
    /**
     * Drawn in place of the button's icon when not null; it is final, so the gray scale copy made
     * from it stays valid once built.
     */
    private final BufferedImage iconImage;
    private final String        text;
    /**
     * When false, the text takes no width and is not drawn.
     */
    private boolean showText = true;

    /**
     * Gray scale copy of iconImage, created the first time a disabled button with an icon image is
     * painted.
     */
    private BufferedImage disableImage;

    public LayoutPainter( BufferedImage iconImage, String text )
    {
        this.iconImage = iconImage;
        this.text = text;
        setAntialiasing( true );
    }

    /**
     * Set as the graphics color before a disabled button's icon image and text are drawn; the fade
     * paint is then built from it too.
     */
    private Color disableTextColor = SystemColor.textInactiveText;

    @Override protected Shape provideShape( Graphics2D g, JXButton button, int width, int height )
    {
        Font oldFont = g.getFont();
        g.setFont( button.getFont() );
        FontMetrics metrics = g.getFontMetrics();

        int stringWidth = 0;
        if( isShowText())
        {
             stringWidth = SwingUtilities.computeStringWidth( metrics, text );
        }
        int stringHeight = metrics.getHeight();

        // Content width is the icon width plus the text width, and height is the larger of the
        // two; with neither image nor icon only the text counts. Example: a 16x16 image and text
        // 50 wide and 15 high give 66 by 16.
        int totalHeight = stringHeight;
        int totalWidth = stringWidth;

        if( iconImage != null )
        {
            totalHeight = Math.max( iconImage.getHeight(), stringHeight );
            totalWidth = iconImage.getWidth() + stringWidth;
        }
        else
        {
            Icon icon = button.getIcon();
            if( icon != null )
            {
                totalHeight = Math.max( icon.getIconHeight(), stringHeight );
                totalWidth = icon.getIconWidth() + stringWidth;
            }
        }

        // The insets are subtracted from the content size before it goes to calculateLayout.
        Insets insets = button.getInsets();
        totalHeight -= (insets.top + insets.bottom);
        totalWidth -= (insets.left + insets.right);

        // Restores the caller's font so that measuring leaves the graphics font unchanged.
        g.setFont( oldFont );

        return calculateLayout( totalWidth, totalHeight, width, height );
    }

    @Override protected void doPaint( Graphics2D g, JXButton button, int width, int height )
    {
        Font oldFont = g.getFont();
        g.setFont( button.getFont() );
        FontMetrics metrics = g.getFontMetrics();

        Insets insets = button.getInsets();
        int heightActual = height - (insets.top + insets.bottom);
        int widthActual = width - (insets.left + insets.right);

        Rectangle gClip = g.getClipBounds();
        // With no clip, the clip is set to the whole painted area so the intersection test below
        // has bounds to use.
        if( gClip == null )
        {
            Rectangle rect = new Rectangle( 0,0,width,height );
            g.setClip( rect );
            gClip = rect;
        }
        // Content area inside the insets; when the clip misses it nothing is drawn, but the font
        // is still restored.
        Rectangle pClip = new Rectangle( insets.left, insets.top, widthActual, heightActual );
        if( gClip.intersects( pClip ))
        {
            int stringWidth = 0;
            if( isShowText())
            {
                stringWidth = SwingUtilities.computeStringWidth( metrics, text );
            }
            int widthNeeded = stringWidth;
            boolean doFade = false;

            int fontBaseline = metrics.getAscent() - metrics.getDescent();
            // Adding half of ascent minus descent to the vertical middle centers the text.
            // Example: top inset 2, content height 20, ascent 12 and descent 3 give a baseline at
            // 2 + 10 + 4 = 16.
            int yTextLoc = insets.top + heightActual / 2 + fontBaseline / 2;
            int xIconLoc = insets.left;
            int xTextLoc = xIconLoc + button.getIconTextGap();

            if( iconImage != null && button.getHorizontalAlignment() == javax.swing.SwingConstants.CENTER )
            {
                // Example: content width 60 and image width 16 move the image right by 30 - 8 =
                // 22.
                xIconLoc += widthActual / 2 - iconImage.getWidth() / 2;
            }

            // When the button has an icon, the label position from the button's text positions
            // replaces the centered text point computed above.
            if( button.getIcon() != null )
            {
                Point p = getLabelPosition( button, metrics );
                // Only the y value lasts, because the image and icon branches below set xTextLoc
                // again from the drawn icon.
                yTextLoc = p.y;
                xTextLoc = p.x;
            }

            if( iconImage != null )
            {
                xTextLoc = xIconLoc + iconImage.getWidth() + button.getIconTextGap();
                int yIconLoc = insets.top + heightActual / 2 - iconImage.getHeight() / 2;

                // The needed width counts the image, the gap and the text; text wider than the
                // content area is faded.
                widthNeeded = iconImage.getWidth() + button.getIconTextGap() + stringWidth;
                doFade = widthNeeded > pClip.width;
                BufferedImage drawImage = iconImage;
                if( !button.isEnabled() )
                {
                    // The gray scale copy is built on first need with a ColorConvertOp into the
                    // gray color space and reused for later paints.
                    if( disableImage == null )
                    {
                        BufferedImageOp grayScaleOp = new ColorConvertOp(
                                ColorSpace.getInstance( ColorSpace.CS_GRAY ), null );
                        disableImage = grayScaleOp.filter( iconImage, null );
                    }
                    drawImage = disableImage;
                    g.setColor( disableTextColor );
                }
                g.drawImage( drawImage, xIconLoc, yIconLoc, null );
            }
            else if( button != null )
            {
                Icon icon = button.getIcon();
                if( icon != null )
                {
                    int yIconLoc = insets.top + heightActual / 2 - icon.getIconHeight() / 2;
                    xTextLoc = xIconLoc + icon.getIconWidth() + button.getIconTextGap();

                    // The icon's width counts toward widthNeeded only when the text sits left or
                    // right of it; for other positions only the text width is compared.
                    int horizontalTextPosition = button.getHorizontalTextPosition();
                    if( horizontalTextPosition == javax.swing.SwingConstants.LEFT ||
                        horizontalTextPosition == javax.swing.SwingConstants.RIGHT )
                    {
                        widthNeeded = icon.getIconWidth() + button.getIconTextGap() + stringWidth;
                    }

                    doFade = widthNeeded > pClip.width;
                    icon.paintIcon( button, g, xIconLoc, yIconLoc );
                }
            }

            if( isShowText())
            {
                if( doFade )
                {
                    // Fading clips to the content area and swaps in the gradient paint, then
                    // restores the previous paint and clip so later painting is unaffected.
                    Paint oldPaint = g.getPaint();
                    Paint paintFade = createTextFadePaint( g.getColor(), pClip.width * 2, 0 );
                    Shape oldClip = g.getClip();
                    g.clip( pClip );
                    g.setPaint( paintFade );
                    g.drawString( text, xTextLoc, yTextLoc );
                    g.setPaint( oldPaint );
                    g.setClip( oldClip );
                }
                else
                {
                    g.drawString( text, xTextLoc, yTextLoc );
                }
            }
        }
        g.setFont( oldFont );
    }

    public void setShowText( boolean showText )
    {
        this.showText = showText;
    }

    public boolean isShowText()
    {
        return showText;
    }

    private Paint createTextFadePaint( Color color, int width, int height )
    {
        // A horizontal gradient in the given color runs from full alpha at 0, through alpha 207,
        // 160 and 128 at 40%, 55% and 57%, to zero from 59% on. It is resized to the given width
        // and height, and doPaint passes twice the content width and a height of 0.
        LinearGradientPaint lgp = new LinearGradientPaint( new Point( 0, 0 ), new Point( 1, 0 ),
                                                           new float[] {0.0f, 0.40f, 0.55f, 0.57f, 0.59f, 1.0f },
                                                           new Color[] {
                                                                   GraphicUtil.deriveAlpha( color, 255 ),
                                                                   GraphicUtil.deriveAlpha( color, 207 ),
                                                                   GraphicUtil.deriveAlpha( color, 160 ),
                                                                   GraphicUtil.deriveAlpha( color, 128 ),
                                                                   GraphicUtil.deriveAlpha( color, 0 ),
                                                                   GraphicUtil.deriveAlpha( color, 0 )
                                                           });

        return PaintUtils.resizeGradient( lgp, width, height );
    }

    /**
     * Get the point where the label should be shown.  This takes into account
     * the icon position and the text position that are set.
     * The arguments, and the button's icon, should not be null.
     *
     * @param b the button whose label is positioned
     * @param fm the metrics of the button's font
     * @return the location of the text
     */
    private Point getLabelPosition( JXButton b, FontMetrics fm )
    {
        Point textLoc = new Point();
        int verticalTextPosition = b.getVerticalTextPosition();
        int horizontalTextPosition = b.getHorizontalTextPosition();
        int gap = b.getIconTextGap();
        int iconHeight = b.getIcon().getIconHeight();
        int iconWidth = b.getIcon().getIconWidth();
        int textHeight = fm.getHeight();
        int textWidth = fm.stringWidth( this.text );
        Insets insets = b.getInsets();

        // Set the vertical position and base line of text
        if( verticalTextPosition == javax.swing.SwingConstants.TOP )
        {
            if( horizontalTextPosition != javax.swing.SwingConstants.CENTER )
            {
                // With the text at the top and beside the icon, its y matches the icon's top edge.
                textLoc.y = 0;
            }
            else
            {
                // The text in this case is above the icon
                textLoc.y = -(textHeight + gap);
            }
        }
        else if( verticalTextPosition == javax.swing.SwingConstants.CENTER )
        {
            int fontBaseline = fm.getAscent() - fm.getDescent();
            // Example: icon height 16, ascent 12 and descent 3 give 8 + 4 = 12.
            textLoc.y = iconHeight / 2 + fontBaseline / 2;
        }
        else
        {
            // In this case the text is vertically on the bottom
            if( horizontalTextPosition != javax.swing.SwingConstants.CENTER )
            {
                textLoc.y = iconHeight - textHeight;
            }
            else
            {
                // The text in this case is below the icon
                textLoc.y = iconHeight + gap;
            }
        }
        if( horizontalTextPosition == javax.swing.SwingConstants.LEFT )
        {
            // Left of the icon: the whole text width plus the gap before the icon's left edge.
            textLoc.x = -(textWidth + gap);
        }
        else if( horizontalTextPosition == javax.swing.SwingConstants.CENTER )
        {
            // insets.left is subtracted here because it is added back below, so the text ends up
            // centered on the full button width.
            textLoc.x = b.getWidth() / 2 - textWidth / 2 - insets.left;
        }
        else
        {
            // Right and any other position place the text just past the icon plus the gap.
            // Example: icon width 16, gap 4 and left inset 3 give x = 23.
            textLoc.x = iconWidth + gap;
        }

        // All positions so far are relative to the icon's top-left corner at the insets; adding
        // the insets turns them into button coordinates.
        textLoc.x += insets.left;
        textLoc.y += insets.top;

        return textLoc;
    }

    public String getText()
    {
        return this.text;
    }
}
