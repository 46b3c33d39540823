/*
 * Swing action that reloads the symbol subscriptions table and puts the returned row count into
 * the tab view's total label.
 */
package com.rentazo.fa.view.systemstatus.symbolsubs;

import com.rentazo.fa.view.ViewAction;

import java.awt.event.ActionEvent;

public class SymbolSubsRefreshAction extends ViewAction
{
    protected SymbolSubscriptionsView symbolSubscriptionsView;

    public SymbolSubsRefreshAction()
    {
    }


    public void actionPerformed(ActionEvent e)
    {
        int symCount = 0;
        // The view is fetched from the tab singleton on first use and then cached; while it stays
        // null, the action does nothing.
        if (symbolSubscriptionsView == null)
        {
            symbolSubscriptionsView = SymbolSubsStatusTabView.getInstance().getSymbolSubscriptionsView();
        }

        if (symbolSubscriptionsView != null)
        {
            symCount = symbolSubscriptionsView.getTableModel().setSymbolDatas();
            SymbolSubsStatusTabView.getInstance().updateSymCount(symCount);
        }
    }
}
