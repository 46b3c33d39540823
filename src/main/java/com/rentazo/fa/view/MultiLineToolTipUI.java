/*
 * Paints and sizes tooltips whose text contains newline or carriage-return characters, and leaves
 * single-line text to BasicToolTipUI. Both paint and getPreferredSize split the text on '\n' and
 * '\r', so empty lines between separators are dropped. Each line advances by the font ascent plus
 * leading. createUI returns one shared instance for every tooltip, and the desktop font hints read
 * in its constructor are applied before each paint.
 */
package com.rentazo.fa.view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolTipUI;

/**
 * A ToolTip UI which can paint multiline tooltips.
 *  
 */
public class MultiLineToolTipUI extends BasicToolTipUI {
    /**
     * Added to the summed line heights in getPreferredSize, while LEFT_RIGHT_INSETS is added to
     * the widest line's width.
     */
    private static final int TOP_BOTTOM_INSETS = 8;

    private static final int LEFT_RIGHT_INSETS = 16;

    /**
     * Holds no per-tooltip state apart from the desktop hints, so one instance serves every
     * JToolTip.
     */
    protected static MultiLineToolTipUI sharedInstance = new MultiLineToolTipUI();

    protected Map<?, ?> desktopFontHints;

    public static ComponentUI createUI(JComponent c) {
        return sharedInstance;
    }

    public MultiLineToolTipUI() {
        super();
        Toolkit tk = Toolkit.getDefaultToolkit();
        // May be null when the toolkit offers no desktop text hints; paint then skips applying
        // them.
        desktopFontHints = (Map<?, ?>) tk.getDesktopProperty("awt.font.desktophints");
    }

    public void paint(Graphics g, JComponent c) {
        if (desktopFontHints!=null){
            ((Graphics2D)g).addRenderingHints(desktopFontHints);
        }
        String text = ((JToolTip) c).getTipText();
        if (!isTextMultiLine(text)) {
            super.paint(g, c);
            return;
        }
        Font f = c.getFont();
        FontMetrics fm = g.getFontMetrics(f);
        Dimension d = c.getSize();
        Color bg = UIManager.getColor("ToolTip.background");
        Color fg = UIManager.getColor("ToolTip.foreground");
        // If either UI default is missing, both fall back together, to black text on the color
        // (255,240,180).
        if (fg == null || bg == null) {
            fg = Color.BLACK;
            bg = new Color(255, 240, 180);
        }
        g.setColor(bg);
        g.fillRect(0, 0, d.width, d.height);
        g.setColor(fg);
        g.setFont(f);
        Rectangle textR = new Rectangle();
        Rectangle iconR = new Rectangle();
        Rectangle viewR = new Rectangle(c.getSize());
        // The drawable area is the component size minus its insets, and every line is laid out in
        // this same rectangle.
        Insets viewInsets = c.getInsets();
        viewR.x = viewInsets.left;
        viewR.y = viewInsets.top;
        viewR.width -= (viewInsets.left + viewInsets.right);
        viewR.height -= (viewInsets.top + viewInsets.bottom);
        int lineOffset = 0;
        if (text != null && text.length() > 0) {
            StringTokenizer str = new StringTokenizer(text, "\n\r");
            while (str.hasMoreTokens()) {
                String token = str.nextToken();
                // Each line is laid out at the top-left of viewR, so textR.y is the same every
                // time and vertical placement comes only from lineOffset; a line wider than viewR
                // is clipped.
                String clippedText = SwingUtilities.layoutCompoundLabel(fm, token, null, SwingUtilities.TOP,
                        SwingUtilities.LEFT, SwingUtilities.TOP, SwingUtilities.LEFT, viewR, iconR, textR, 0);
                // Text is shifted 6 pixels right of its laid-out x.
                int xNdx = textR.x + 6;
                int yNdx = textR.y + fm.getAscent() + lineOffset;
                // Lines use the component's foreground color, which replaces the fg chosen before
                // the loop.
                g.setColor(c.getForeground());
                g.drawString(clippedText, xNdx, yNdx);
                lineOffset += fm.getAscent() + fm.getLeading();
            }
        }
    }

    public Dimension getPreferredSize(JComponent c) {
        String tipText = ((JToolTip) c).getTipText();
        if (!isTextMultiLine(tipText)) {
            return super.getPreferredSize(c);
        }
        Font font = c.getFont();
        if (font == null) {
            return new Dimension(0, 0);
        }
        FontMetrics fontMetrics = c.getFontMetrics(font);
        Rectangle textR = new Rectangle();
        Rectangle iconR = new Rectangle();
        // An effectively unbounded view, so measuring never clips a line.
        Rectangle viewR = new Rectangle(Short.MAX_VALUE, Short.MAX_VALUE);
        StringTokenizer str = new StringTokenizer(tipText, "\n\r");
        int plotHeight = 0;
        int plotWidth = 0;
        while (str.hasMoreTokens()) {
            String token = str.nextToken();
            SwingUtilities.layoutCompoundLabel(fontMetrics, token, null, SwingUtilities.TOP, SwingUtilities.LEFT,
                    SwingUtilities.TOP, SwingUtilities.LEFT, viewR, iconR, textR, 0);
            plotHeight += fontMetrics.getAscent() + fontMetrics.getLeading();
            plotWidth = Math.max(fontMetrics.stringWidth(token), plotWidth);
        }
        // Example: three lines with ascent 12 and leading 2 give a height of 3*14+8=50, and a
        // widest line of 120 pixels gives a width of 136.
        textR.height = plotHeight + TOP_BOTTOM_INSETS;
        textR.width = plotWidth + LEFT_RIGHT_INSETS;
        return textR.getSize();
    }

    /**
     * True only for non-empty text that contains at least one '\n' or '\r'.
     */
    private boolean isTextMultiLine(String text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        if (text.indexOf('\n') == -1 && text.indexOf('\r') == -1) {
            return false;
        }
        return true;
    }
}
