package com.rentazo.fa.data.oe.account;

import com.rentazo.fa.data.oe.OEMessageAccount;

import java.util.List;
import java.util.Optional;

/**
 * An entry for the account tree: the names from the root to the entry and, for an account, its
 * account message. An entry without an account is a group.
 */
public class AccountData
{

   private final List<String> path;
   private final OEMessageAccount messageAccount;

   /** @param path the names from the root to the group */
   public AccountData(List<String> path)
   {
      this(path, null);
   }

   /**
    * @param path the names from the root to the account, the account's own name last
    * @param messageAccount the account
    */
   public AccountData(List<String> path, OEMessageAccount messageAccount)
   {
      this.path = path;
      this.messageAccount = messageAccount;
   }

   public List<String> getPath()
   {
      return path;
   }

   public Optional<OEMessageAccount> getMessageAccount()
   {
      return Optional.ofNullable(messageAccount);
   }
}
