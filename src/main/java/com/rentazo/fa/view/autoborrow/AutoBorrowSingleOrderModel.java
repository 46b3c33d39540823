/*
 * Callback contract through which the single-order auto-borrow handler reads the order's short
 * locate, quantity, symbol, account and providers, decides visibility and provider changes, and
 * reports provider changes, locate results and clears back to the order screen.
 */
package com.rentazo.fa.view.autoborrow;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEAutoBorrowProvider;
import com.rentazo.fa.data.oe.OEMessageAccount;

import java.util.Vector;

/**
 * Interface to be used to implement an auto borrow single order model.
 */
public interface AutoBorrowSingleOrderModel
{
    public String getShortLocate();

    public int getOrderQuantity(boolean includeSharesLocated);

    public SymbolData getSymbolData();

    public OEMessageAccount getAccount();

    public Vector<OEAutoBorrowProvider> getAutoBorrowProviders();

    public boolean shouldShowAutoLocate();

    public boolean allowProviderChange();

    public void autoBorrowProviderChanged(OEAutoBorrowProvider provider);

    public void autoLocateComplete(boolean success, AutoBorrowData autoBorrowData);

    public void autoLocateCleared(AutoBorrowData autoBorrowData);

}
