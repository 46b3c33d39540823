/*
 * Paints a bump pattern that fills the component inside its insets. Its colors come from the
 * current look and feel's "controlDkShadow" and "control" defaults, with fixed fallbacks when they
 * are missing. setPanelBackground rebuilds the Bumps with a new color, and a null color falls back
 * to the control color.
 */
package com.rentazo.fa.view.action;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class ActionDNDPanel extends JComponent {
   private Bumps focusBumps;
   private static final int inset = 0;
   /* LookAndFeel Defaults */
   private Color controlColor;
   private Color controlDarkShadowColor;

   /**
    * The colors are read once, here, so a later look-and-feel change does not affect an existing
    * panel.
    */
   public ActionDNDPanel() {
      super();
      LookAndFeel laf = UIManager.getLookAndFeel();
      UIDefaults uid = laf.getDefaults();
      controlDarkShadowColor = (Color)uid.get("controlDkShadow");
      if (controlDarkShadowColor == null) {
         controlDarkShadowColor = Color.BLACK;
      }
      controlColor = (Color)uid.get("control");
      if (controlColor == null) {
         controlColor = new Color(0xAEB2C3);
      }
      // Creates the initial Bumps; paint relies on focusBumps being set, and it is set here.
      setPanelBackground(controlColor);
   }

   private void createFocusBumps(Color color) {
      Color theColor = color;
      if (theColor == null) {
         theColor = controlColor;
      }
      focusBumps = new Bumps(10, 10, Color.white, controlDarkShadowColor, theColor);
   }

   /**
    * Sets the bump area to the current size minus the insets on every paint, so the pattern
    * follows resizing. For example, a 100x40 panel with 2-pixel insets paints a 96x36 area
    * starting at (2,2).
    */
   public void paint(Graphics g) {
      super.paint(g);
      Insets insets = getInsets();
      Dimension size = getSize();
      int drawX = 0;
      int drawY = 0;

      if(insets != null) {
         size.width -= insets.left + insets.right;
         size.height -= insets.top + insets.bottom;
         drawX = insets.left;
         drawY = insets.top;
      }

      focusBumps.setBumpArea(size);
      focusBumps.paintIcon(this, g, drawX, drawY);
   }

   public void setPanelBackground(Color color) {
       createFocusBumps(color);
   }
}
