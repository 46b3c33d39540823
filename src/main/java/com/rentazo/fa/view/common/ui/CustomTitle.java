package com.rentazo.fa.view.common.ui;

import com.rentazo.fa.view.ExcludeAutoFont;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.util.ScaleUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Common title component that paints a title, optionally between divider lines.
 *
 */
public class CustomTitle extends JComponent implements PropertyChangeListener, ExcludeAutoFont {

    //**************************************************************************
    //*  fields                                                                *
    //**************************************************************************
    private static final Color TITLE_LINE_COLOR = new Color(16, 64, 160, 120);
    /**
     * Shared with the line painters and rewritten in place by setTitleLineColorPrivate. The left
     * gradient runs from transparent at x=0 to the line colour next to the text, so the line fades
     * out towards the edge.
     */
    private Color[] leftTitleLineColors = {ColoredButtonUtil.black0, TITLE_LINE_COLOR};
    /**
     * The mirror of the left colours: full line colour next to the text, fading to transparent at
     * the right end.
     */
    private Color[] rightTitleLineColors = {TITLE_LINE_COLOR, ColoredButtonUtil.black0};
    /**
     * LinearGradientPaint needs one fraction per colour, in increasing order, so this two-stop
     * array must stay the same length as both colour arrays.
     */
    private static final float[] lineFractions = {0f, 1f};

    private ArrayList<ActionListener> doubleClickListeners = new ArrayList<ActionListener>();

    /** The Title Provider for this title */
    private final ShelfTitleProvider titleProvider;

    /** The current desktop properties (see the awt.font.desktophints property) */
    private Map<?,?> desktopHints;

    /** the alpha to draw at */
    private float alpha = 1;

    /** The title color */
    private Color titleColor = Color.BLACK;
    private Color titleColorBGLine = GraphicUtil.deriveAlpha(titleColor,50);
    private Color titleColorBG = GraphicUtil.deriveAlpha(titleColor,30);
    /**
     * Becomes true only through the public setTitleColor. After that, the divider painting stops
     * swapping in the Nimbus label colour.
     */
    private boolean titleColorCustomSet = false;

    /** The horizontal justification (from the SwingConstants values) */
    private int hAlignment = SwingConstants.CENTER;

    private boolean showLine = true;
    private boolean canEditTitle = true;

    //**************************************************************************
    //*  constructors                                                          *
    //**************************************************************************

    /**
     * Create the CustomTitle with centered justification
     *
     * @param titleProvider the ShelfTitleProvider provider that will be responsible for handling the title
     * editing code
     */
    public CustomTitle(ShelfTitleProvider titleProvider) {
        // Passing false means the font becomes a scaled 10 point size rather than the provider's
        // own size.
        this(titleProvider, SwingConstants.CENTER, false);
    }

    /**
     * Create the CustomTitle
     *
     * @param titleProvider the ShelfTitleProvider provider that will be responsible for handling the title
     * editing code
     * @param alignment how to justify the title (e.g. SwingContants.LEFT)
     */
    public CustomTitle(ShelfTitleProvider titleProvider, int alignment) {
        this(titleProvider, alignment, false);
    }

    /**
     * Create the CustomTitle
     *
     * @param titleProvider
     *            the ShelfTitleProvider provider that will be responsible for
     *            handling the title editing code
     * @param alignment
     *            how to justify the title (e.g. SwingContants.LEFT)
     * @param useTitleDefaultFontSize
     *            use the Title Provider Default Font Size or not
     *
     */
    public CustomTitle(ShelfTitleProvider titleProvider, int alignment, boolean useTitleDefaultFontSize) {
        Toolkit tk = Toolkit.getDefaultToolkit();
        // Read once at construction, so later desktop changes are not picked up. The value may be
        // null, and painting checks for that.
        desktopHints = (Map<?,?>)tk.getDesktopProperty("awt.font.desktophints");


        this.titleProvider = titleProvider;
        // With a null provider the inherited component font is kept.
        if (titleProvider != null) {
            if (useTitleDefaultFontSize) {
                // Use the default: Title Provider Font Size
                setFont(this.titleProvider.getFont());
            } else {
                // Default to a scaled 10 point title font
                setFont(this.titleProvider.getFont().deriveFont((float) ScaleUtil.deriveSize(10)));
            }
        }

        // The private setters leave titleColorCustomSet false. The order matters: setting the
        // title colour also recolours the lines, so the line colour is reset afterwards.
        setTitleColorPrivate(Color.BLACK);
        setTitleLineColorPrivate(TITLE_LINE_COLOR);

        // Under Nimbus both the text and line colours are replaced with the look-and-feel values.
        if (LAFSettings.isNimbusLookAndFeel()) {
            setTitleColorPrivate(LAFSettings.getLabelFgColor());
            setTitleLineColorPrivate(LAFSettings.getDividerTitleLineColor());
        }


        setTitleHorizontalAlignment(alignment);


        MouseListener mlx = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Any click count of two or more fires, so the third click of a triple click fires
                // again.
                if (e.getClickCount() >= 2) {
                    // Listeners must not add or remove listeners while being notified. Changing
                    // the ArrayList during this loop throws ConcurrentModificationException.
                    for (ActionListener listener : doubleClickListeners) {
                        // Each listener gets its own event, with the command string
                        // "double.click".
                        ActionEvent ae = new ActionEvent(CustomTitle.this, ActionEvent.ACTION_PERFORMED, "double.click");
                        listener.actionPerformed(ae);
                    }
                }
            }
        };
        addMouseListener(mlx);

    }

    //**************************************************************************
    //*  interface methods                                                     *
    //**************************************************************************

    public void setTitleColor(Color titleColor) {
        // This also replaces the divider line colours with ones derived from the new title colour.
        titleColorCustomSet = true;
        setTitleColorPrivate(titleColor);
    }

    private void setTitleColorPrivate(Color titleColor) {
        this.titleColor = titleColor;
        setTitleLineColorPrivate(titleColor);
    }

    /**
     * The two background colours use alpha 35 and 30 out of 255. The arrays are changed in place,
     * so gradients built afterwards use the new colours.
     */
    private void setTitleLineColorPrivate(Color lineColor) {
        Color transparentColor = GraphicUtil.deriveAlpha(lineColor,0);
        this.titleColorBGLine = new Color(lineColor.getRed(), lineColor.getGreen(), lineColor.getBlue(), 35);
        this.titleColorBG = new Color(lineColor.getRed(), lineColor.getGreen(), lineColor.getBlue(), 30);
        leftTitleLineColors[0] = transparentColor;
        leftTitleLineColors[1] = lineColor;
        rightTitleLineColors[0] = lineColor;
        rightTitleLineColors[1] = transparentColor;
    }
    /**
     * Set the horizontal alignment for the title
     *
     * @param alignment one of the SwingConstants horizontal alignment values
     */
    public void setTitleHorizontalAlignment(int alignment) {
        // The value is not checked. Anything other than LEFT or RIGHT is painted centred.
        hAlignment = alignment;
    }

    /**
     * Get the alignment for the tile
     *
     * @return one of the SwingConstants horizontal alignment values
     */
    public int getTitleHorizontalAlignment() {
        return hAlignment;
    }

    /**
     * Get the alpha for this
     *
     * @return alpha transparency level 0 - 1
     */
    public float getAlpha() {
        return alpha;
    }

    /**
     * Set the alpha transparency level of this
     *
     * @param alpha transparency level 0 - 1
     */
    public void setAlpha(float alpha) {
        // AlphaComposite rejects values outside 0 to 1, so a bad value only fails later, at paint
        // time.
        this.alpha = alpha;
        repaint();
    }

    /**
     * Get the title
     *
     * @return the current title
     */
    public String getTitle() {
        return titleProvider.getTitle();
    }

    /**
     * Set the title
     *
     * @param title the title to set
     */
    public void setTitle(String title) {
        // When editing is disabled the call is silently ignored and the provider keeps its title.
        if (isCanEditTitle()) {
            titleProvider.setTitle(title);
            repaint();
        }
    }

    public boolean isCanEditTitle() {
        return canEditTitle;
    }

    public void setCanEditTitle(boolean canEditTitle) {
        this.canEditTitle = canEditTitle;
    }

    public void setVisibleDividerLine(boolean b) {
        showLine = b;
    }

    //**************************************************************************
    //*  abstract methods implementation                                       *
    //**************************************************************************
    /**
     * Provide the actual preferred size for this
     *
     * @return the preferred size
     */
    @Override
    public Dimension getPreferredSize() {
        FontMetrics metrics = getFontMetrics(getFont());
        int width = SwingUtilities.computeStringWidth(metrics, titleProvider.getTitle());
        // Text height plus 4 pixels of padding. For example, ascent 10 and descent 3 give a height
        // of 17.
        int height = metrics.getAscent() + metrics.getDescent() + 4;
        if (height < 1)
            height = 1;
        return new Dimension(width, height);
    }

    /**
     * Provide the actual minimum size for this
     *
     * @return the minimum size
     */
    @Override
    public Dimension getMinimumSize() {
        // The minimum equals the preferred size, so layouts never shrink the title below its text.
        return getPreferredSize();
    }

    //**************************************************************************
    //*  interface methods implementation                                      *
    //**************************************************************************

    /**
     * Takes the new property value as the alpha transparency level.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The new value must be a Float. Any other type throws ClassCastException, and null throws
        // NullPointerException on unboxing.
        setAlpha((Float) evt.getNewValue());
    }

    //**************************************************************************
    //*  public methods                                                        *
    //**************************************************************************
    public void addDoubleClickListener(ActionListener listener) {
        doubleClickListeners.add(listener);
    }

    public void removeDoubleClickListener(ActionListener listener) {
        doubleClickListeners.remove(listener);
    }

    //**************************************************************************
    //*  protected methods                                                     *
    //**************************************************************************

    /**
     * The paintComponent override
     *
     * @param g the graphics context to draw to
     */
    @Override
    protected void paintComponent(Graphics g) {
        // Work on a copy so the hints, composite and paint set below never leak into the caller's
        // Graphics. The copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();

        // Anti-aliasing on...
        GraphicUtil.installAntiAliasing(g2);

        if (desktopHints != null) {
            // Added after anti-aliasing is installed, so the desktop text hints win where the two
            // overlap.
            g2.addRenderingHints(desktopHints);
        }

        g2.setFont(getFont());

        // Paint at the correct alpha transparency level
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));

        // Paint the title line and text
        String title = titleProvider.getTitle();
        // A null title is treated as empty, so the width and length checks below still work.
        if (title == null)
            title = "";

        if(!LookAndFeelUtil.isFlat()){
            paintDividerLineHeader(g2, title);
        }else{
            paintFlatTitleHeader(g2, title);
        }

        // Get rid of the temporary graphics copy
        g2.dispose();
    }

    /**
     * Paint a generic header with no divider lines over the top.
     *
     * @param g2
     *            the graphics context to draw to
     * @param title
     *            the string
     */
    private void paintFlatTitleHeader(Graphics2D g2, String title) {
        // the client area
        final Insets insets = getInsets();
        int h = getHeight() - insets.top - insets.bottom;
        int w = getWidth() - insets.left - insets.right;
        FontMetrics metrics = g2.getFontMetrics();
        int stringWidth = SwingUtilities.computeStringWidth(metrics, title);
        int alignment = getTitleHorizontalAlignment();
        // Centred start. For example, w=100 and stringWidth=40 give 30. The result goes negative
        // when the text is wider than the client area.
        int textStart = (w - stringWidth) / 2;
        if (alignment == SwingConstants.LEFT) {
            // Left and right alignment keep a fixed 5 pixel margin from the edge.
            textStart = 5;
        } else if (alignment == SwingConstants.RIGHT) {
            textStart = w - stringWidth - 5;
        }
        // the start postion of the divider
        int x = 0 + insets.left;
        int y = 0 + insets.top;

        Color color = titleColor;
        if (LAFSettings.isNimbusLookAndFeel()) {
            color = LAFSettings.getLabelFgColor();
        }
        if (title != null && title.length() > 0) {
            int fontHeight = metrics.getAscent();
            // The baseline is centred using the full height less the bottom inset. For example,
            // height 20, bottom 0 and ascent 12 give (20+12)/2-1 = 15.
            int textY = (getHeight() - insets.bottom + fontHeight) / 2 - 1;
            g2.setPaint(color);
            g2.drawString(title, textStart, textY);
        }
        // Dark backgrounds get a light overlay and light ones a dark overlay. The overlay is
        // painted after the text, so it tints the text as well.
        int lum = ImageUtil.getLuminosity(getBackground());
        if (lum < 50) {
            g2.setPaint(ColoredButtonUtil.white30);
            g2.fillRect(x, y, w, h);
            g2.setPaint(ColoredButtonUtil.white40);
            g2.drawRect(x, y, w - 1, h - 1);
        } else {
            g2.setPaint(ColoredButtonUtil.black30);
            g2.fillRect(x, y, w, h);
            g2.setPaint(ColoredButtonUtil.black40);
            g2.drawRect(x, y, w - 1, h - 1);
        }
    }


    private void paintDividerLineHeader(Graphics2D g2, String title) {
        // Find the middle of the width
        int width = getWidth();


        // Calculate the starting and ending points of the divider line, along
        // with the string width and pointer
        FontMetrics metrics = g2.getFontMetrics();
        int stringWidth = SwingUtilities.computeStringWidth(metrics, title);
        // A 4 pixel gap on each side of the text. With no text the gap is 0, so the two lines
        // meet.
        int hgap = 4;
        if (stringWidth <= 0)
            hgap = 0;

        int alignment = getTitleHorizontalAlignment();
        int lineOneStart = 0;
        // For example, width 200 and stringWidth 40 give lineOneEnd 76, textStart 80, lineTwoStart
        // 124 and lineWidth 76.
        int lineOneEnd = (width / 2) - (stringWidth / 2) - hgap;

        int lineTwoStart = lineOneEnd + stringWidth + (hgap * 2);
        int lineTwoEnd = width;

        int textStart = lineOneEnd + hgap;
        int lineWidth = lineTwoEnd - lineTwoStart;

        // Special case for left aligning by always putting the title text at 1
        if (alignment == SwingConstants.LEFT) {
            lineOneEnd = 0;
            lineOneStart = 0;
            textStart = 1;
            lineTwoStart = textStart + stringWidth + hgap;
            lineWidth = lineTwoEnd - lineTwoStart;
        } else if (alignment == SwingConstants.RIGHT) {
            lineOneStart = 0;
            lineOneEnd = width - stringWidth - hgap;
            textStart = lineOneEnd + hgap - 1;
            lineTwoEnd = 0;
            lineTwoStart = 0;
            lineWidth = lineOneEnd - lineOneStart;
        }

        // Now paint the first divider line and text
        int baseline = metrics.getHeight() - metrics.getDescent() + 2;
        int lineY = baseline / 2 + 3;

        if (alignment != SwingConstants.LEFT) {
            if (lineWidth > 0 && showLine) {
                // The gradient spans 0 to lineWidth. When centred, that is the right line's
                // length, which matches the left line's length apart from rounding.
                Paint tPaintLr = new LinearGradientPaint(0, 0, lineWidth, 0, lineFractions, leftTitleLineColors);
                g2.setPaint(tPaintLr);
                g2.drawLine(lineOneStart, lineY, lineOneEnd, lineY);
            }
        }

        if (title != null && title.length() > 0) {
            Color color = titleColor;
            // A custom colour set through setTitleColor always wins over the Nimbus label colour.
            if (!titleColorCustomSet && LAFSettings.isNimbusLookAndFeel()) {
                color = LAFSettings.getLabelFgColor();
            }
            g2.setPaint(color);
            g2.drawString(title, textStart, baseline);
        }

        // Now paint the second divider line
        if (alignment != SwingConstants.RIGHT) {
            if (lineWidth > 0 && showLine) {
                // With an empty centred title both lines end and start at the same x. For example,
                // width 200 puts both at 100, and this moves the right line to 101.
                if (stringWidth == 0 && alignment == SwingConstants.CENTER)
                    lineTwoStart++;

                // LinearGradientPaint throws when its start and end points are equal, so
                // zero-length or reversed lines are skipped.
                if (lineTwoEnd > lineTwoStart) {
                    Paint tPaintRl = new LinearGradientPaint(lineTwoStart, 0, lineTwoEnd, 0, lineFractions, rightTitleLineColors);
                    g2.setPaint(tPaintRl);
                    g2.drawLine(lineTwoStart, lineY, lineTwoEnd, lineY);
                }
            }
        }
    }

}
