/*
 * A Swing action titled Manage Pairs that opens a PairsManagerDialog for a pairs ticket. When the
 * dialog reports a non-null pair, the action loads that pair into the ticket with the default
 * ticket parameters.
 */
package com.rentazo.fa.view.oe.pairsNew;

import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;

import java.awt.event.ActionEvent;

@SuppressWarnings("serial")
public class PairsManagerAction extends ViewAction
{
    protected PairsTicket pairsView;

    /**
     * Leaves pairsView null, so the action does nothing until setPairsView is called.
     */
    public PairsManagerAction()
    {
    }

    public PairsManagerAction(View view)
    {
        super();
        // The view must be a PairsTicket; any other View makes this cast throw ClassCastException.
        this.pairsView = (PairsTicket) view;
        this.setParentFrame(view.getMainFrame());
        this.putValue(NAME, "Manage Pairs");
    }

    public void setPairsView(PairsTicket pPairsView)
    {
        this.pairsView = pPairsView;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        this.doAction();
    }

    private void doAction()
    {
        if (this.pairsView != null)
        {
            // The completion callback ignores ccode and acts only on a non-null pair, so a null
            // result leaves the ticket unchanged.
            PairsManagerDialog dialog = new PairsManagerDialog(pairsView, new RequestCompleteListener<MonitoredPair>()
                                                                      {
                                                                          @Override
                                                                          public void handleRequestComplete(MonitoredPair mpair, int ccode)
                                                                          {
                                                                              if (mpair != null)
                                                                              {
                                                                                  pairsView.loadFromMonitoredPairAction(mpair, PairsViewParams.getDefaultTicketInstance());
                                                                              }
                                                                          }
                                                                      });
            dialog.setVisible(true);
        }
    }
}
