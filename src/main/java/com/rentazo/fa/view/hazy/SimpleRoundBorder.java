/*
 * Border that paints a rounded, vertically graded fill based on the system control colour, with a
 * rounded outline in the control-shadow colour. paintBorder limits drawing to the given rectangle,
 * shifts the origin to its corner, and restores both in a finally block. paintBlendedBackground
 * draws into an offscreen image that is then copied at the shifted origin.
 */
package com.rentazo.fa.view.hazy;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.SystemColor;
import java.awt.image.BufferedImage;

import javax.swing.border.Border;

public class SimpleRoundBorder implements Border {

  /**
   * Stays null until the first getBorderInsets call, which creates 4-pixel insets on every side;
   * the same object is returned each time.
   */
  Insets borderInsets;

  public Insets getBorderInsets(Component c) {
    if (borderInsets == null) {
      borderInsets = new Insets(4, 4, 4, 4);
    }
    return borderInsets;
  }

  public void setBorderInsets(Insets insets) {
    borderInsets = insets;
  }

  /**
   * Reports itself as not opaque because the area outside the rounded corners is left unpainted.
   */
  public boolean isBorderOpaque() {
    return false;
  }


  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {

    // Saves the clip and narrows it to the border rectangle, so the finally block can restore the
    // caller's clip and origin even if painting throws.
    Shape clip = g.getClip();
    g.clipRect(x, y, width, height);
    g.translate(x, y);
    try {

      Color controlColor = SystemColor.control;
      Color border = SystemColor.controlShadow;

      int w = width;
      int h = height;

      Graphics2D g2 = (Graphics2D) g;
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

      paintBlendedBackground(g, controlColor, false, w, h);
    } finally {
      g.translate(-x, -y);
      g.setClip(clip);
    }
  }

  @SuppressWarnings({"MagicNumber"})
  protected void paintBlendedBackground( Graphics g, Color buttonColor, boolean isSelected, int vWidth, int vHeight ) {
    // Bright is the base colour brightened twice; dark is each channel scaled to 85%, truncated,
    // for example 200 becomes 170.
    Color brightColor = buttonColor.brighter().brighter();
    Color darkColor = new Color( Math.max( (int) ( buttonColor.getRed() * 0.85 ), 0 ),
                                 Math.max( (int) ( buttonColor.getGreen() * 0.85 ), 0 ),
                                 Math.max( (int) ( buttonColor.getBlue() * 0.85 ), 0 ) );

    // A zero width or height makes the BufferedImage constructor throw IllegalArgumentException.
    BufferedImage vBuffer = new BufferedImage( vWidth, vHeight, BufferedImage.TYPE_INT_ARGB );
    Graphics2D bg = vBuffer.createGraphics();

    // Stops at 4%, 6%, 10% and 95% of the height; at 100 pixels the fill is bright down to y 4,
    // base colour at 6, dark at 10, then blends back to bright by y 95.
    float[] fractions = new float[] {.04f, .06f, .1f, .95f};

    Color[] colors = new Color[] {brightColor, buttonColor, darkColor, brightColor};

    Paint vPaint = new LinearGradientPaint( 0, 0, 0, vHeight, fractions, colors );

    bg.setPaint( vPaint );
    // The fill starts one pixel in from the left, and the outline uses width and height minus one
    // so the stroke stays inside the image; both have 6-pixel corner arcs.
    bg.fillRoundRect( 1, 0, vWidth - 1, vHeight, 6, 6 );
    bg.setColor(SystemColor.controlShadow);
    bg.drawRoundRect( 0, 0, vWidth - 1, vHeight - 1, 6, 6);
    bg.dispose();

    g.drawImage( vBuffer, 0, 0, null );
  }
}
