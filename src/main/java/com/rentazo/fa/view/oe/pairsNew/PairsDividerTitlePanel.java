/*
 * Paints a tinted, outlined strip over a panel's inner area as a title-bar background that
 * contrasts with its own background. It is a JPanel that keeps normal child layout, adding only
 * the fill in paintComponent.
 */
package com.rentazo.fa.view.oe.pairsNew;

import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.common.ui.GraphicUtil;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public class PairsDividerTitlePanel extends JPanel {
        public PairsDividerTitlePanel() {
        super();
    }
          public PairsDividerTitlePanel(LayoutManager layoutManager) {
          super(layoutManager);
      }
          /**
           * Drawn after super.paintComponent so the tint sits over the plain background. It covers
           * only the area inside the insets, leaving any border space untouched.
           */
          @Override
          protected void paintComponent(Graphics g) {
          super.paintComponent(g);
          Graphics2D g2 = (Graphics2D)g;
          GraphicUtil.installAntiAliasing(g2);

          Insets insets = getInsets();
          int h = getHeight() - insets.top - insets.bottom;
          int w = getWidth() - insets.left - insets.right;
          int x = 0 + insets.left;
          int y = 0 + insets.top;
            // Light fill on dark backgrounds, dark fill on light ones
            int lum = ImageUtil.getLuminosity(getBackground());
            // Luminosity below 50 counts as dark. The outline uses w - 1 and h - 1 so its right
            // and bottom edges fall inside the filled area.
            if (lum < 50) {
                g2.setPaint(ColoredButtonUtil.white20); // off-white
                g2.fillRect(x, y, w, h);
                g2.setPaint(ColoredButtonUtil.white40);
                g2.drawRect(x, y, w - 1, h - 1);
            } else {
                g2.setPaint(ColoredButtonUtil.black20); // off-black
                g2.fillRect(x, y, w, h);
                g2.setPaint(ColoredButtonUtil.black40);
                g2.drawRect(x, y, w - 1, h - 1);
            }
        }
      }
