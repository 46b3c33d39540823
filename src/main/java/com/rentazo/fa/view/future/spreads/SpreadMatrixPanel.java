/*
 * Holds at most one SpreadMatrixTablePanel and swaps it on request; the no-argument GridLayout
 * lets that lone child fill the panel.
 */
package com.rentazo.fa.view.future.spreads;

import java.awt.GridLayout;

import javax.swing.JPanel;

public class SpreadMatrixPanel extends JPanel
{
   private static final long serialVersionUID = -2734564124380903590L;
   SpreadMatrixTablePanel spreadMatrixTablePanel = null;

   public SpreadMatrixPanel()
   {
      setLayout(new GridLayout());
   }
   
   /**
    * Accepts null: the old panel is removed and nothing is added, leaving the container empty.
    */
   public void replaceSpreadMatrixTablePanel(SpreadMatrixTablePanel spreadMatrixTablePanel)
   {
      removeTablePanel();
      this.spreadMatrixTablePanel = spreadMatrixTablePanel;
      addTablePanel();
   }

   private void removeTablePanel()
   {
      if (spreadMatrixTablePanel != null) 
      {
         remove(spreadMatrixTablePanel);
         invalidate();
      }
   }

   private void addTablePanel()
   {
      if (spreadMatrixTablePanel != null) 
      {
         add(spreadMatrixTablePanel);
         revalidate();
      }
   }
}
