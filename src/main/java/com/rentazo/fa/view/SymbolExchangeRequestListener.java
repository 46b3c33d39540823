/*
 * Receives the list of exchanges found for a symbol and settles on one of them on the Swing event
 * thread. With several exchanges and no default (0), it asks the user through
 * SymbolConflictResolutionDialog. Otherwise it uses the default, or the only exchange if there is
 * exactly one. addSymbolAndExit stores the chosen exchange on the SymbologyInfo and hands its
 * subscribed string, together with passThruParams, to the reply listener. Error codes 261 and 4352
 * also reach the listener, leaving the exchange unchanged.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.data.SymbolExchangeReplyListener;
import com.rentazo.fa.data.future.spreads.FuturesExchangeRequestListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.ExchangeCode;

import java.awt.Component;
import java.awt.Container;
import java.util.List;

import javax.swing.SwingUtilities;

public class SymbolExchangeRequestListener implements FuturesExchangeRequestListener
{
    private Component parentComp;
    private int defaultExchange;
    private SymbologyInfo symbologyInfo;
    private Object passThruParams;
    private SymbolExchangeReplyListener listener;

    public SymbolExchangeRequestListener(Component parentComp, int defaultExchange,
            SymbologyInfo symbologyInfo, Object passThruParams, SymbolExchangeReplyListener listener)
    {
        this.parentComp = parentComp;
        this.defaultExchange = defaultExchange;
        this.symbologyInfo = symbologyInfo;
        this.passThruParams = passThruParams;
        this.listener = listener;
    }

    public void exchangesReceived(final java.util.List<ExchangeCode> exchanges)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // Looked up up front so that it serves as the result for both the non-zero default
                // case and the empty-list case.
                ExchangeCode code = ExchangeCode.getExchangeCode(defaultExchange);
                if (exchanges.size() > 1 && defaultExchange == 0)
                {
                    SymbolConflictResolutionDialog symbolConflictDialog = new SymbolConflictResolutionDialog(
                            (Container)parentComp, symbologyInfo, exchanges);
                    code = symbolConflictDialog.getSelectedExchange();
                    // Null means the dialog was cancelled; focus goes back to the parent, and the
                    // reply listener is not called.
                    if (code == null)
                    {
                        parentComp.requestFocus();
                    }
                    else
                    {
                        addSymbolAndExit(symbologyInfo, code);
                    }
                }
                else if (exchanges.size() > 1 && defaultExchange != 0)
                {
                    addSymbolAndExit(symbologyInfo, code);
                }
                else if (exchanges.size() == 1)
                {
                    addSymbolAndExit(symbologyInfo, exchanges.get(0));
                }
                else
                {
                    // Reached with an empty list, which falls back to the code derived from
                    // defaultExchange.
                    addSymbolAndExit(symbologyInfo, code);
                }
            }
        });
    }

    private void addSymbolAndExit(SymbologyInfo symbologyInfo, ExchangeCode exchange)
    {
        // A null exchange leaves the symbol's existing exchange code as it is, but the listener is
        // still notified.
        if (exchange != null)
        {
            symbologyInfo.setExchangeCode(exchange.getExchangeCodeInt());
        }

        listener.updateItem(symbologyInfo.getSubscribedString(), passThruParams);
    }

    public void errorReceived(final int errorCode)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // Only these two codes lead to a reply; any other error code produces no callback.
                if (errorCode == 261 || errorCode == 4352)
                {
                    addSymbolAndExit(symbologyInfo, null);
                }
            }
        });
    }
}
