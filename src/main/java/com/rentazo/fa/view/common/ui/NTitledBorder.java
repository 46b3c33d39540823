package com.rentazo.fa.view.common.ui;

import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.util.ScaleUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.FontUIResource;

/**
 * A border with a title line, alignment and font size options, and a drop-shadow box around the content.
 */
public class NTitledBorder implements Border {

    private String title;
    private int titleAlignment; // SwingConstants CENTER, LEFT or RIGHT
    private float alpha = 0.8f;

    private Color titleColor; // aka Label
    /**
     * These gradient arrays are static, so every instance shares them. Each has three stops to
     * match the three entries in fractions.
     */
    private static Color[] topColors = new Color[] {ColoredButtonUtil.black40, ColoredButtonUtil.black10, ColoredButtonUtil.black0};
    private static Color[] bottomColors = new Color[] {ColoredButtonUtil.black0, ColoredButtonUtil.black10, ColoredButtonUtil.black40};
    private static Color[] leftColors = new Color[] {ColoredButtonUtil.black40, ColoredButtonUtil.black10, ColoredButtonUtil.black0};
    private static Color[] rightColors = new Color[] {ColoredButtonUtil.black0, ColoredButtonUtil.black10, ColoredButtonUtil.black40};

    private static Color[] outlineColors = new Color[] {ColoredButtonUtil.black40, ColoredButtonUtil.black30};
    private static Color[] outlineColorsDarkBg = new Color[] {ColoredButtonUtil.white30, ColoredButtonUtil.white40};

    private static final Color TITLE_LINE_COLOR = new Color(16, 64, 160, 120);
    /**
     * Static and shared: setTitleLineColor overwrites these entries, so all instances paint title
     * lines with the colour set by the most recently constructed border.
     */
    private static Color[] leftTitleLineColors = new Color[] {ColoredButtonUtil.black0, TITLE_LINE_COLOR};
    private static Color[] rightTitleLineColors = new Color[] {TITLE_LINE_COLOR, ColoredButtonUtil.black0};

    /**
     * LinearGradientPaint needs as many fractions as colours, so every three-colour array above
     * pairs with these stops.
     */
    private static float[] fractions = new float[] {0.0F, 0.5F, 1.0F};

    private Font titleFont;
    private Map desktopHints; // desktop font rendering hints
    private static final int SHADOW_TOP_INSET = 6; //space for the drop shadow black bar
    private static final int SHADOW_BOTTOM_INSET = 6;
    private static final int SHADOW_LEFT_INSET = 4;
    private static final int SHADOW_RIGHT_INSET = 4;

    /**
     * Creates an empty border with the specified title.
     * @param title the title the border should display
     */
    public NTitledBorder(String title) {
        this(title, SwingConstants.CENTER, ScaleUtil.deriveSizeFloat(10));
    }

    /**
     * Creates an empty border with the specified title and font size.
     * @param title the title the border should display
     * @param size the Font size
     */
    public NTitledBorder(String title, float size) {
        this(title, SwingConstants.CENTER, size);
    }

    /**
     * Creates an empty border with the specified title and justification.
     * @param title the title the border should display
     * @param titleAlignment the justification of the title string.
     */
    public NTitledBorder(String title, int titleAlignment) {
        this(title, titleAlignment, ScaleUtil.deriveSizeFloat(10));
    }

    /**
     * Creates an empty border with the specified title, justification, and font size.
     * @param title the title the border should display
     * @param titleAlignment the justification of the title string.
     * @param size the Font size
     */
    public NTitledBorder(String title, int titleAlignment, float size) {
        this.title = title;
        this.titleAlignment = titleAlignment;
        final JLabel label = new JLabel();
        titleColor = label.getForeground();
        setTitleFont(getTitleFont().deriveFont(size));
        if (LAFSettings.isNimbusLookAndFeel()) {
            setTitleLineColor(LAFSettings.getDividerTitleLineColor());
        } else {
            setTitleLineColor(TITLE_LINE_COLOR);
        }
        final Toolkit tk = Toolkit.getDefaultToolkit();
        desktopHints = (Map) tk.getDesktopProperty("awt.font.desktophints");

    }

    /**
     * Creates an empty border with the specified title, justification, and font sizing strategy.
     * @param title the title the border should display
     * @param titleAlignment the justification of the title string.
     * @param useDefaultSize the Strategy for sizing the Font size
     */
    public NTitledBorder(String title, int titleAlignment, boolean useDefaultSize) {
        this.title = title;
        this.titleAlignment = titleAlignment;
        final JLabel label = new JLabel();
        titleColor = label.getForeground();
        if (useDefaultSize) {
            setTitleFont(getTitleFont());
        } else {
            setTitleFont(getTitleFont().deriveFont(ScaleUtil.deriveSizeFloat(10)));
        }

        if (LAFSettings.isNimbusLookAndFeel()) {
            setTitleLineColor(LAFSettings.getDividerTitleLineColor());
        } else {
            setTitleLineColor(TITLE_LINE_COLOR);
        }
        final Toolkit tk = Toolkit.getDefaultToolkit();
        desktopHints = (Map) tk.getDesktopProperty("awt.font.desktophints");
    }

    /**
     * Sets the title of the border.
     * @param title the title the border should display
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the title of the border.
     */
    public String getTitle() {
        return title;
    }

    public void setTitleLabelColor(Color titleColor) {
        this.titleColor = titleColor;
    }

    private void setTitleLineColor(Color titleLineColor) {
        // The colour is paired with a fully transparent copy, so each title line fades in from its
        // outer end toward the title text.
        final Color trans = GraphicUtil.deriveAlpha(titleLineColor, 0);
        leftTitleLineColors[0] = trans;
        leftTitleLineColors[1] = titleLineColor;
        rightTitleLineColors[0] = titleLineColor;
        rightTitleLineColors[1] = trans;
    }

    /**
     * Returns the insets of this border: the title height plus the drop shadow space.
     *
     * @return the <code>insets</code> object.
     */
    public Insets getBorderInsets(Component c) {
        final Font font = getTitleFont();
        int titleHeight = 0;
        if (title != null && title.length() > 0) {
            // The title band is the font size plus 8 pixels, e.g. a 10pt font gives 18. A null or
            // empty title gives no band, only the shadow inset.
            titleHeight = font.getSize() + 8;
        }
        // With an 18-pixel title band the insets are (24, 4, 6, 4).
        return new Insets(titleHeight + SHADOW_TOP_INSET, SHADOW_LEFT_INSET, SHADOW_BOTTOM_INSET, SHADOW_RIGHT_INSET);
    }

    public Rectangle getTitleAreaBoundsOnScreen(Component c) {
        final Font font = getTitleFont();
        int titleHeight = 0;
        if (title != null && title.length() > 0) {
            titleHeight = font.getSize() + 8;
        }
        Rectangle rect = new Rectangle();
        c.getBounds(rect);
        final Point pt = c.getLocationOnScreen();
        rect.x = pt.x + 1;
        rect.y = pt.y + 1;
        // The rectangle is the title band inset by one pixel on every side, in screen coordinates,
        // e.g. an 18-pixel band gives a 16-pixel-high rectangle.
        rect.height = titleHeight - 2;
        rect.width -= 2;
        return rect;
    }

    /**
     * Returns the default font for this border.
     */
    private Font getDefaultFont() {
        final Object fontProperty = UIManager.getDefaults().get("TitledBorder.font");
        if (fontProperty instanceof FontUIResource) {
            final FontUIResource fontUI = (FontUIResource) fontProperty;
            return fontUI.deriveFont((float) fontUI.getSize());
        } else if (fontProperty instanceof Font) {
            return (Font) fontProperty;
        } else {
            //get fall-back plain font.
            return new Font(Font.DIALOG, Font.PLAIN, 10);
        }
    }

    //
    // Implementing the Border Interface
    //

    /**
     * Returns whether or not the border is opaque.
     */
    public boolean isBorderOpaque() {
        return false;
    }

    /**
     * Paints the border for the specified component
     * with the specified position and size.
     * @param c  the component for which this border is being painted
     * @param g  the paint graphics
     * @param x  the x position of the painted border
     * @param y  the y position of the painted border
     * @param width the width of the painted border
     * @param height  the height of the painted border
     */
    public void paintBorder(final Component c, final Graphics g, final int x, final int y, final int width, final int height) {

        // All hint, font, paint and clip changes go to this copy, which is disposed at the end, so
        // the caller's Graphics is left unchanged.
        Graphics2D g2 = (Graphics2D) g.create();
        if (desktopHints != null) {
            g2.addRenderingHints(desktopHints);
        }
        g2.setFont(getTitleFont());

        Insets insets = getBorderInsets(c);
        // After these subtractions top holds only the title height and the other sides are 0. The
        // box painter then starts the shadow directly below the title.
        insets.top -= SHADOW_TOP_INSET;
        insets.bottom -= SHADOW_BOTTOM_INSET;
        insets.left -= SHADOW_LEFT_INSET;
        insets.right -= SHADOW_RIGHT_INSET;

        if (!LookAndFeelUtil.isFlat()) {
            FontMetrics fm = g2.getFontMetrics();
            int stringWidth = SwingUtilities.computeStringWidth(fm, title);

            int gap = 4;
            // With no text the gap is dropped so the left and right lines meet in the middle.
            if (stringWidth <= 0) {
                gap = 0;
            }

            int r1Left = 0;
            // Centred layout, e.g. width 200, text 60, gap 4: the left line ends at 66, the label
            // starts at 70, the right line runs from 134 to 200, and lineWidth is 66.
            int r1Right = width / 2 - stringWidth / 2 - gap;
            int r2Left = r1Right + stringWidth + gap * 2;
            int r2Right = width;

            int labelOffset = r1Right + gap;
            int lineWidth = r2Right - r2Left;

            int justification = getTitleAlignment();
            // With LEFT alignment there is no left line. The label starts at x=1 and the right
            // line starts one gap after the text.
            if (justification == SwingConstants.LEFT) {
                r1Right = 0;
                r1Left = 0;
                labelOffset = 1;
                r2Left = labelOffset + stringWidth + gap;
                lineWidth = r2Right - r2Left;
            } else if (justification == SwingConstants.RIGHT) {
                r1Left = 0;
                r1Right = width - stringWidth - gap;
                labelOffset = r1Right + gap - 1;
                r2Right = 0;
                r2Left = 0;
                lineWidth = r1Right - r1Left;
            }

            // height minus descent is ascent plus leading. The baseline sits 2 pixels lower, e.g.
            // height 13 and descent 3 give 12, and titleCenter gives 9.
            int titleLineBaseLine = fm.getHeight() - fm.getDescent() + 2;
            int titleCenter = titleLineBaseLine / 2 + 1 + 2;

            if (title != null && title.length() > 0) {

                if (!LookAndFeelUtil.isFlat()) {
                    // When the text is as wide as the border, lineWidth is 0 or negative and the
                    // lines are skipped.
                    if ((justification != SwingConstants.LEFT) && (lineWidth > 0)) {
                        final Paint tPaintLr = new LinearGradientPaint(0, 0, lineWidth, 0, ColoredButtonUtil.lineFractions, leftTitleLineColors); //lr = left-to-right
                        g2.setPaint(tPaintLr);
                        g2.drawLine(r1Left, titleCenter, r1Right, titleCenter);

                    }
                }

                Color color = titleColor;
                // Under Nimbus the look-and-feel label colour replaces titleColor, so
                // setTitleLabelColor has no visible effect there.
                if (LAFSettings.isNimbusLookAndFeel()) {
                    color = LAFSettings.getLabelFgColor();
                }
                g2.setPaint(color);
                g2.drawString(title, labelOffset, titleLineBaseLine);

                if (!LookAndFeelUtil.isFlat()) {
                    if ((justification != SwingConstants.RIGHT) && (lineWidth > 0)) {
                        Paint tPaintRl = new LinearGradientPaint(r2Left, 0, r2Right, 0, ColoredButtonUtil.lineFractions, rightTitleLineColors); //rl=right-to-left
                        g2.setPaint(tPaintRl);
                        g2.drawLine(r2Left, titleCenter, r2Right, titleCenter);
                    }
                } else {
                    int lum = ImageUtil.getLuminosity(c.getBackground());
                    if (lum < 50) {
                        g2.setPaint(ColoredButtonUtil.white20);
                        g2.fillRect(r1Left, titleCenter - titleLineBaseLine / 2 - 2, r2Right - 1, titleCenter + titleLineBaseLine / 2 + 1);
                        g2.setPaint(ColoredButtonUtil.white40);
                        g2.drawRect(r1Left, titleCenter - titleLineBaseLine / 2 - 2, r2Right - 1, titleCenter + titleLineBaseLine / 2 + 1);
                    } else {
                        g2.setPaint(ColoredButtonUtil.black20);
                        g2.fillRect(r1Left, titleCenter - titleLineBaseLine / 2 - 2, r2Right - 1, titleCenter + titleLineBaseLine / 2 + 1);
                        g2.setPaint(ColoredButtonUtil.black40);
                        g2.drawRect(r1Left, titleCenter - titleLineBaseLine / 2 - 2, r2Right - 1, titleCenter + titleLineBaseLine / 2 + 1);
                    }
                }
            }

        } else { //(isFlat

            // The flat look draws a filled header strip instead of gradient lines.
            paintFlatTitleHeader(c, g2, insets, x, y, width, height);

        }

        //paint box
        paintBlendedBackgroundPressed(c, g2, insets, x, y, width, height, true);

        g2.dispose();

    }

    /**
     * Returns the justification for the border.
     * @return the justification of the border
     */
    public int getTitleAlignment() {
        return titleAlignment;
    }

    public void setTitleAlignment(int justification) {
        this.titleAlignment = justification;
    }

    /**
     * Returns the alpha of the border.
     * @return the alpha value
     */
    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /**
     * Returns the font for this border, falling back to the default font when none is set.
     * @return the font of the border
     */
    public Font getTitleFont() {
        // The default font is resolved once and cached. A later look-and-feel change is not picked
        // up unless setTitleFont is called.
        if (titleFont == null) {
            titleFont = getDefaultFont();
        }
        return titleFont;
    }

    /**
     * Sets the font of the border.
     * @param font the font of the border
     */
    public void setTitleFont(Font font) {
        this.titleFont = font;
    }

    /*
     * Paint the title header in the flat look
     */
    private void paintFlatTitleHeader(Component c, Graphics2D g2, Insets insets, int x, int y, int width,
        int height) {

        FontMetrics fm = g2.getFontMetrics();
        int stringWidth = SwingUtilities.computeStringWidth(fm, title);
        // This uses the same baseline formula as the non-flat title, so both looks place text at
        // the same height.
        int yPos1 = fm.getHeight() - fm.getDescent() + 2;
        int r2Height = fm.getHeight() + 4;
        // The insets passed in have 0 left and right, so the strip spans the full border width.
        int r2Width = width - insets.left - insets.right;
        int justification = getTitleAlignment();
        // The label is centred in the strip, e.g. strip 200 and text 60 give offset 70. LEFT and
        // RIGHT keep a 5-pixel margin.
        int labelOffset = (r2Width - stringWidth) / 2;
        if (justification == SwingConstants.LEFT) {
            labelOffset = 5;
        } else if (justification == SwingConstants.RIGHT) {
            labelOffset = r2Width - stringWidth - 5;
        }
        int r2X = x + insets.left;
        int r2Y = y;

        if (title != null && title.length() > 0) {
            Color color = titleColor;
            if (LAFSettings.isNimbusLookAndFeel()) {
                color = LAFSettings.getLabelFgColor();
            }
            // A luminosity below 50 counts as a dark background, which gets white overlays instead
            // of black ones.
            int lum = ImageUtil.getLuminosity(c.getBackground());
            if (lum < 50) {
                g2.setPaint(ColoredButtonUtil.white20);
                g2.fillRect(r2X, r2Y, r2Width, r2Height);
                g2.setPaint(ColoredButtonUtil.white40);
                g2.drawRect(r2X, r2Y, r2Width - 1, r2Height - 1);
            } else {
                g2.setPaint(ColoredButtonUtil.black20);
                g2.fillRect(r2X, r2Y, r2Width, r2Height);
                g2.setPaint(ColoredButtonUtil.black40);
                g2.drawRect(r2X, r2Y, r2Width - 1, r2Height - 1);
            }
            // The text is drawn after the strip fill, so the glyphs lie over the fill.
            g2.setPaint(color);
            g2.drawString(title, labelOffset, r2Y + yPos1);
        }
    }

    /*
     * Paint the drop shadow box and outline
     */
    private void paintBlendedBackgroundPressed(
        Component c2, Graphics2D bg2d, Insets insets,
        int xOffset, int yOffset, int width, int height, boolean drawOutline) {

        // The box occupies the area below the title band. The shadow bars are painted inside it,
        // not in the shadow insets.
        int h = height - insets.top - insets.bottom;
        int w = width - insets.left - insets.right;
        int y1 = yOffset + insets.top;
        int y2 = y1 + h;
        int x1 = xOffset + insets.left;
        int x2 = x1 + w;
        int bumperY = SHADOW_TOP_INSET;
        int bumperX = SHADOW_LEFT_INSET;

        Color compBg = c2.getBackground();
        // If the box cannot hold two shadow bars in each direction, it is only filled with the
        // component background.
        if (h < bumperY * 2 || w < bumperX * 2) {
            //Nothing fits here!
            if (h > 0 && w > 0) {
                bg2d.setColor(compBg);
                bg2d.fillRect(x1, y1, w, h);
            }
            return;
        }

// BACKGROUND BEGIN ////////////////////////////////////////////////////////////////////

        int cornerHeight = ColoredButtonUtil.ARCH_HEIGHT;
        int cornerWidth = ColoredButtonUtil.ARCH_WIDTH;

        // Rounded corners are dropped when the box cannot hold two of them in either direction.
        if (h <= cornerHeight * 2 || w <= cornerWidth * 2) {
            cornerHeight = 0;
            cornerWidth = 0;
        }

        // Antialiasing is set on the disposable copy only.
        bg2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        Shape prevClip = bg2d.getClip();
        // The shape is taller than the clip, so only its top edge and top corners show inside the
        // bumper strip.
        int heightT = Math.max(bumperY, cornerHeight) + cornerHeight;
        int widthT = w;
        Paint paintT = new LinearGradientPaint(0, y1, 0, y1 + bumperY, fractions, topColors);
        bg2d.setPaint(paintT);
        // clip() intersects with the current clip. Each bar restores prevClip afterwards so the
        // next bar is not clipped by this one.
        bg2d.clip(new Rectangle(x1, y1, w, bumperY));

        boolean flat = LookAndFeelUtil.isFlat();
        if (!flat) {
            bg2d.fillRoundRect(x1, y1, widthT, heightT, cornerWidth, cornerHeight); //top arch
        } else {
            bg2d.fillRect(x1, y1, widthT, heightT); //top arch
        }
        bg2d.setClip(prevClip);

        paintT = new LinearGradientPaint(0, y2 - bumperY - 1, 0, y2, fractions, bottomColors);
        bg2d.setPaint(paintT);
        bg2d.clip(new Rectangle(x1, y2 - bumperY, w, bumperY));
        if (!flat) {
            bg2d.fillRoundRect(x1, y2 - heightT, widthT, heightT, cornerWidth, cornerHeight); //bottom arch
        } else {
            bg2d.fillRect(x1, y2 - heightT, widthT, heightT); //bottom arch
        }
        bg2d.setClip(prevClip);

        heightT = h;
        widthT = Math.max(bumperX, cornerWidth) + cornerWidth;

        paintT = new LinearGradientPaint(x1, 0, x1 + bumperX, 0, fractions, leftColors);
        bg2d.setPaint(paintT);
        // The side bars skip the first and last pixel row, leaving those rows to the top and
        // bottom bars.
        bg2d.clip(new Rectangle(x1, y1 + 1, bumperX, h - 2));
        if (!flat) {
            bg2d.fillRoundRect(x1, y1, widthT, heightT, cornerWidth, cornerHeight); //side arch
        } else {
            bg2d.fillRect(x1, y1, widthT, heightT); //side arch
        }
        bg2d.setClip(prevClip);

        paintT = new LinearGradientPaint(x2 - bumperX - 1, 0, x2, 0, fractions, rightColors);
        bg2d.setPaint(paintT);
        bg2d.clip(new Rectangle(x2 - bumperX, y1 + 1, bumperX, h - 2));
        if (!flat) {
            bg2d.fillRoundRect(x2 - widthT, y1, widthT, heightT, cornerWidth, cornerHeight); //side arch
        } else {
            bg2d.fillRect(x2 - widthT, y1, widthT, heightT); //side arch
        }
        bg2d.setClip(prevClip);

// BACKGROUND END //////////////////////////////////////////////////////////////////////

// DROP BORDER BEGIN ////////////////////////////////////////////////////////////////////

        if (drawOutline) {
            LinearGradientPaint outlinePaint = null;

            int lum = ImageUtil.getLuminosity(compBg);
            if (lum < 50) {
                outlinePaint = new LinearGradientPaint(0, y1, 0, y2, ColoredButtonUtil.lineFractions, outlineColorsDarkBg);
            } else {
                outlinePaint = new LinearGradientPaint(0, y1, 0, y2, ColoredButtonUtil.lineFractions, outlineColors);
            }

            bg2d.setPaint(outlinePaint);
            if (!flat) {
                // Width and height are reduced by 1 because the stroke extends one pixel right and
                // down from the given size.
                bg2d.drawRoundRect(x1, y1, w - 1, h - 1, cornerWidth, cornerHeight); //outline arch
            } else {
                bg2d.drawRect(x1, y1, w - 1, h - 1);
            }
        }

// DROP BORDER END //////////////////////////////////////////////////////////////////////

    }


}
