/*
 * A check box that, when marked partial, paints a grey 7x7 square over itself to show a mixed
 * state; the square's top edge is at 7 px on Windows and 8 px elsewhere.
 */
package com.rentazo.fa.view.algoGenetics.nodes;

import com.rentazo.fa.util.OSUtil;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JCheckBox;

public class TriStateCheckBoxTreeCheckBox extends JCheckBox {
   
   private static int yValue = 7;
   
   private boolean partial;
   
   public TriStateCheckBoxTreeCheckBox() {
      super();
      yValue = (OSUtil.isWindows() ? 7 : 8);
   }

   public void setPartial( boolean b ) {
      partial = b;
   }
   
   public void paintComponent(Graphics g) {
      super.paintComponent(g);
      if (partial) {
         g.setColor(Color.GRAY);
         g.fillRect(7,yValue,7,7);
      }
   }
}
