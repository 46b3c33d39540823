/*
 * Opens the market impact window for an order entry view when one of its toolbar menu items fires,
 * and does nothing unless the source, its view and that view's frame have the expected types. It
 * fetches the cached frame for that parent or creates one, asks the view to fire its market impact
 * data, and then shows the frame.
 */
package com.rentazo.fa.view.oe.marketImpact;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

public class MarketImpactAction extends ViewAction
{
   
   public MarketImpactAction()
   {
      super();
   }
   
   @Override
   public void actionPerformed(ActionEvent e)
   {
      
      Object source = e.getSource();
      if (source instanceof NTBMenuItem)
      {
         View sourceView = ((NTBMenuItem) source).getParentView();
         if (sourceView instanceof OEView)
         {
            // use the MainFrame of the OEView; if it isn't a market impact
            // parent frame nothing is done
            OEView oeView = (OEView) sourceView;
            MainFrame oeFrame = oeView.getMainFrame();
            
            if (oeFrame instanceof MarketImpactParentFrame)
            {
               MarketImpactParentFrame parent = (MarketImpactParentFrame) oeFrame;
               // The starting value is never read, because getInstance overwrites it on each of
               // its three paths.
               AtomicBoolean needsBoundSet = new AtomicBoolean(true);
               MarketImpactFrame miFrame = MarketImpactFrame.getInstance(parent, needsBoundSet);
               
               oeView.fireMarketImpactDataChanged();
               
               if (needsBoundSet.get())
               {
                  // With invokeLater, the sizing runs after this handler returns and so after the
                  // setVisible call below.
                  SwingUtilities.invokeLater(() -> miFrame.initDefaultSizeAndLocation());
               }
               
               miFrame.setVisible(true);
            }
         }
      }
   }
   
}
