package com.rentazo.fa.data.oe.account;

import com.rentazo.fa.data.oe.OEMessage;

import java.util.Collection;

/**
 * Receives the accounts an {@link AccountProvider} delivers.
 */
public interface AccountProviderListener
{

   /** a batch of accounts and groups */
   void addAccounts(Collection<AccountData> accounts);

   /** @return the tree node made for the account, or null */
   AccountNode addAccount(AccountData account);

   /** the accounts delivered so far are gone */
   void clearAccounts();

   /** every account has been delivered */
   void accountsComplete();

   /** the user's information from the order server */
   void setUserInfo(OEMessage userInfo);

   /** the name of the order server connection the accounts come from */
   void setServerConnectionName(String serverConnectionName);
}
