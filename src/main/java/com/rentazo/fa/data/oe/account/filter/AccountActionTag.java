package com.rentazo.fa.data.oe.account.filter;

/**
 * Marks what works with account actions: the account actions themselves (the filter buttons of
 * the account views) and the panels that hold and apply them.
 */
public interface AccountActionTag
{
}
