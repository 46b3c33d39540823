/*
 * Swing split-pane UI delegate that keeps BasicSplitPaneUI behaviour but uses an
 * ILSplitPaneDivider; createUI returns a fresh instance each time.
 */
package com.rentazo.fa.view;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class ILSplitPaneUI extends BasicSplitPaneUI {
   public static ComponentUI createUI (JComponent x) {
      return new ILSplitPaneUI ();
   }

   public BasicSplitPaneDivider createDefaultDivider() {
      return new ILSplitPaneDivider(this);
   }
}
