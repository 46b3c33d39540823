package com.rentazo.fa.data.oe.account;

/**
 * A source of the user's accounts. Listeners get the accounts once subscribed, and again when
 * they change.
 */
public interface AccountProvider
{

   void addListener(AccountProviderListener listener);

   void removeListener(AccountProviderListener listener);

   /** starts delivering the accounts to the listeners */
   void subscribe();

   /** stops delivering and lets go of the source */
   void cleanup();
}
