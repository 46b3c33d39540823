/*
 * Builds a set of made-up accounts on each subscribe and hands them to every registered listener.
 * Each listener gets them through clear, add and complete, in that order. With maxMockItems at n
 * it makes n groups of n accounts each, so the default of 5 gives 25 accounts. A listener must be
 * added before subscribe is called to receive that delivery.
 */
package com.rentazo.fa.data.oe.account;

import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageAccountRoot;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers made-up accounts, for trying the account views without an order server: a number of
 * groups, each holding that number of cash accounts.
 */
public class MockAccountProvider implements AccountProvider
{

   /**
    * A copy-on-write list lets subscribe loop over a snapshot while listeners are added or removed
    * on another thread, without a ConcurrentModificationException.
    */
   private final List<AccountProviderListener> listeners = new CopyOnWriteArrayList<>();

   private int maxMockItems = 5;

   /** @param maxMockItems number of groups, and of accounts in each group */
   public void setMaxMockItems(int maxMockItems)
   {
      this.maxMockItems = maxMockItems;
   }

   @Override
   public void addListener(AccountProviderListener listener)
   {
      // A listener already in the list is not added again, so one subscribe does not hand it the
      // accounts twice.
      if (!listeners.contains(listener))
      {
         listeners.add(listener);
      }
   }

   @Override
   public void removeListener(AccountProviderListener listener)
   {
      listeners.remove(listener);
   }

   @Override
   public void subscribe()
   {
      final List<AccountData> accounts = new ArrayList<>();
      // Numbers run on across groups. With 5 items, group 2 holds MOCK6 to MOCK10.
      int accountNumber = 1;
      for (int group = 1; group <= maxMockItems; group++)
      {
         final String groupName = "Group " + group;
         for (int item = 1; item <= maxMockItems; item++, accountNumber++)
         {
            final String accountName = "MOCK" + accountNumber;
            final OEMessage message = OEMessageFactory.createOEMessage(75);
            message.addField(new OEFieldString(24, accountName));
            message.addField(new OEFieldLong(60, accountNumber));
            message.addField(new OEFieldAccountType(1));
            try
            {
               // The path is root, group, account, which places each account one level below its
               // group.
               accounts.add(new AccountData(Arrays.asList(OEMessageAccountRoot.ROOT_DISPLAY_NAME, groupName, accountName),
                     new OEMessageAccount(message)));
            }
            catch (Exception e)
            {
               // An account whose message cannot be wrapped is skipped, and the rest are still
               // delivered.
               StringOut.printException(e);
            }
         }
      }
      for (AccountProviderListener listener : listeners)
      {
         listener.clearAccounts();
         listener.addAccounts(accounts);
         listener.accountsComplete();
      }
   }

   @Override
   public void cleanup()
   {
      listeners.clear();
   }
}
