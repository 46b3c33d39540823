package com.rentazo.fa.data.oe.account;

import com.rentazo.fa.data.oe.OEMessage;

import java.util.Collection;

/**
 * An {@link AccountProviderListener} that ignores every delivery; extend it to handle only some.
 */
public class AccountProviderAdapter implements AccountProviderListener
{

   @Override
   public void addAccounts(Collection<AccountData> accounts)
   {
      // ignored unless overridden
   }

   /** @return null: no tree node is made */
   @Override
   public AccountNode addAccount(AccountData account)
   {
      return null;
   }

   @Override
   public void clearAccounts()
   {
      // ignored unless overridden
   }

   @Override
   public void accountsComplete()
   {
      // ignored unless overridden
   }

   @Override
   public void setUserInfo(OEMessage userInfo)
   {
      // ignored unless overridden
   }

   @Override
   public void setServerConnectionName(String serverConnectionName)
   {
      // ignored unless overridden
   }
}
