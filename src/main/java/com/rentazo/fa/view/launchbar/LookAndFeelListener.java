/*
 * Switches the Swing look and feel to the given LAF class, then refreshes the component tree of
 * every frame that WindowManager currently reports.
 */
package com.rentazo.fa.view.launchbar;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.WindowManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class LookAndFeelListener implements ActionListener
{
   private UIManager.LookAndFeelInfo lafInfo;

   public LookAndFeelListener(UIManager.LookAndFeelInfo lafInfo)
   {
      this.lafInfo = lafInfo;
   }

   public void actionPerformed(ActionEvent event)
   {
      // If setLookAndFeel throws, the exception is swallowed; no frame is updated and the previous
      // look and feel stays in place.
      try
      {
         // The look and feel must be installed before the trees are updated, or the old UI
         // delegates would be kept.
         UIManager.setLookAndFeel(lafInfo.getClassName());

         MainFrame[] frameArray = WindowManager.getInstance().getCurrentFrames();
         for (MainFrame aFrameArray : frameArray)
         {
            SwingUtilities.updateComponentTreeUI(aFrameArray.getFrame());
         }
      }
      catch (UnsupportedLookAndFeelException | ClassNotFoundException | InstantiationException | IllegalAccessException e)
      { // This should never really happen, but we need to catch it...
      }
   }
}
