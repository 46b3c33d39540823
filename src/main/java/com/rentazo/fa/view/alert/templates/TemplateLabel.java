package com.rentazo.fa.view.alert.templates;

import com.rentazo.fa.view.common.ui.ColoredButtonUtil;

import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * A text cell of the alert templates grid. Like HyperlinkLabel it draws grid lines on the chosen
 * edges, dark on a light background and light on a dark one.
 */
public class TemplateLabel extends JLabel {
    private final boolean top;
    private final boolean bottom;
    private final boolean left;
    private final boolean right;

    private static final Border border = new EmptyBorder(1, 2, 1, 2);

    public TemplateLabel(String text, boolean top, boolean bottom, boolean left, boolean right) {
        super(text);
        this.top = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
        setBorder(border);
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        int lum = ColoredButtonUtil.getLuminence(getBackground());
        g.setColor(lum > 150 ? ColoredButtonUtil.black170 : ColoredButtonUtil.white170);
        if (top) {
            g.drawLine(0, 0, getWidth(), 0);
        }
        if (bottom) {
            g.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1);
        }
        if (left) {
            g.drawLine(0, 0, 0, getHeight());
        }
        if (right) {
            g.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1);
        }
    }
}
