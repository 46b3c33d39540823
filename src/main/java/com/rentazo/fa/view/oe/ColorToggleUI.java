/*
 * A Metal toggle button UI that takes its selected and focus colours from client properties on the
 * button it was built for. When a property is missing or is not a Color, the Metal default is
 * used.
 */
package com.rentazo.fa.view.oe;

import java.awt.Color;

import javax.swing.JToggleButton;
import javax.swing.plaf.metal.MetalToggleButtonUI;

/**
 * This ToggleButtonUI allows setting select and focus colors on a JToggleButton
 * via JComponent#putClientProperty method. Use the following constants as key value
 * for the JToggleButton#putClientProperty method:
 *
 * <UL>
 * <LI>TOGGLE_SELECT_COLOR
 * <LI>TOGGLE_FOCUS_COLOR
 * </UL>
 */

public class ColorToggleUI extends MetalToggleButtonUI {
   public static final String TOGGLE_SELECT_COLOR = "selectColor";
   public static final String TOGGLE_FOCUS_COLOR  = "focusColor";

   /**
    * Bound at construction; colours always come from this button's properties, not from the
    * component being painted.
    */
   private JToggleButton      toggleButton;

   //---------------------------------------------------------------------------------------------------------------------------------------
   public ColorToggleUI(JToggleButton button) {
      super();
      this.toggleButton = button;
   }

   //---------------------------------------------------------------------------------------------------------------------------------------
   public JToggleButton getButton() {
      return toggleButton;
   }

   //---------------------------------------------------------------------------------------------------------------------------------------
   protected Color getSelectColor() {
      Object color = toggleButton.getClientProperty(TOGGLE_SELECT_COLOR);

      // A null or non-Color value, such as a colour name string, falls through to the Metal
      // default.
      if (color instanceof Color) {
         return (Color) color;
      }

      return super.getSelectColor();
   }

   //---------------------------------------------------------------------------------------------------------------------------------------
   protected Color getFocusColor() {
      // Same lookup and fallback as getSelectColor, keyed by TOGGLE_FOCUS_COLOR.
      Object color = toggleButton.getClientProperty(TOGGLE_FOCUS_COLOR);

      if (color instanceof Color) {
         return (Color) color;
      }
      return super.getFocusColor();
   }

}
