package com.rentazo.fa.view;

import com.rentazo.fa.view.common.ui.ColorConstants;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.BasicStroke;

import javax.swing.BorderFactory;
import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * Split pane divider drawn flat in the panel colour, with a dotted grip line along its middle.
 */
public class ILSplitPaneDivider extends BasicSplitPaneDivider {

    /**
     * A dash pattern of one pixel drawn, two skipped.
     */
    private static final Stroke GRIP = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1, new float[] { 1, 2 }, 0);

    public ILSplitPaneDivider(BasicSplitPaneUI ui) {
        super(ui);
        setBorder(BorderFactory.createEmptyBorder());
    }

    @Override
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            int w = getWidth();
            int h = getHeight();
            g2.setColor(LAFSettings.getPanelBgColor());
            g2.fillRect(0, 0, w, h);
            g2.setColor(ColorConstants.black80);
            g2.setStroke(GRIP);
            if (orientation == JSplitPane.HORIZONTAL_SPLIT) {
                g2.drawLine(w / 2, h / 4, w / 2, h - h / 4);
            } else {
                g2.drawLine(w / 4, h / 2, w - w / 4, h / 2);
            }
        } finally {
            g2.dispose();
        }
        super.paint(g);
    }
}
