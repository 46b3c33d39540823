/*
 * Action that, when fired from a window that is a PretradeFrame, asks that frame's view to export
 * its pretrade data; from any other window, or none, it does nothing.
 */
package com.rentazo.fa.view.oe.pretrade.debug;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.oe.pretrade.PretradeFrame;

import java.awt.event.ActionEvent;

public class ExportPretradeStrategiesAction extends ViewAction
{

   public void actionPerformed(final ActionEvent e)
   {

      PretradeFrame frame = null;
      MainFrame parentFrame = getParentMainFrame(e);
      if (parentFrame != null && parentFrame instanceof PretradeFrame)
         frame = (PretradeFrame) parentFrame;

      if (frame != null)
         frame.getView().exportPretradeData();

   }
}
