/*
 * Callback that receives the source button and its linked state after a click.
 */
package com.rentazo.fa.view.oe.acct;

public interface AccountLinkButtonChangedListener {
    void accountLinkButtonChanged(AccountLinkButton source, boolean linked);
}
