/*
 * Lets a view pin or unpin the accounts view and report whether it is pinned.
 */
package com.rentazo.fa.view.oe.acct;

public interface AccountsLayerPinnable {

    void unPinAccountsView();

    void pinAccountsView();

    boolean getPinned();
}
