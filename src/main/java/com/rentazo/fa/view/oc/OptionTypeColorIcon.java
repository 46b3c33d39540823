/*
 * Paints a fixed 18 by 12 pixel badge: a filled background, a one-pixel black border, and short
 * text in a 9-point Dialog font centred in the foreground colour. Colours and text are fixed at
 * construction, so each distinct badge needs its own instance.
 */
package com.rentazo.fa.view.oc;

import com.rentazo.fa.view.common.ui.ColorConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.SwingConstants;

public class OptionTypeColorIcon implements Icon, SwingConstants {
    private static final int WIDTH = 18;
    private static final int HEIGHT = 12;

    private final String text;
    private final Color fgColor;
    private final Color bgColor;
    private Font font = null;

    public OptionTypeColorIcon(Color fgColor, Color bgColor, String text) {
        this.fgColor = fgColor;
        this.bgColor = bgColor;
        this.text = text;

        font = new Font("Dialog", Font.PLAIN, 9);
    }

    @Override
	public int getIconHeight() {
        return HEIGHT;
    }

    @Override
	public int getIconWidth() {
        return WIDTH;
    }

    @Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
        // Drawing happens on a copy, so the hints, colour and font set below stay out of the
        // caller's Graphics; dispose at the end releases the copy.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Toolkit tk = Toolkit.getDefaultToolkit();
        @SuppressWarnings("unchecked")
        Map<RenderingHints.Key, ?> desktopHints = (Map<RenderingHints.Key, ?>) tk.getDesktopProperty("awt.font.desktophints");
        if (desktopHints != null) {
            g2.addRenderingHints(desktopHints);
        }

        g2.setColor(bgColor);
        g2.fillRect(x, y, WIDTH, HEIGHT);
        g2.setColor(ColorConstants.black100);
        // drawRect covers one pixel more than its width and height, so the minus one keeps the
        // border inside the 18 by 12 area.
        g2.drawRect(x, y, WIDTH - 1, HEIGHT - 1);
        g2.setFont(font);
        FontMetrics fm = g2.getFontMetrics();
        // With an ascent of 9, baselineOffset is (12-9)/2+1 = 2 and the baseline lands at y+10;
        // text wider than 18 pixels starts left of x.
        int baselineOffset = (HEIGHT - fm.getAscent()) / 2 + 1;
        int x1 = x + (WIDTH - fm.stringWidth(text)) / 2;
        int y1 = y + HEIGHT - baselineOffset;
        g2.setColor(fgColor);
        g2.drawString(text, x1, y1);

        g2.dispose();
    }

}
