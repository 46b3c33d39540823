package com.rentazo.fa.data.oe.account;

import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageAccountGroup;
import com.rentazo.util.StringOut;

/**
 * Creates the nodes of the account tree.
 */
public final class AccountNodeFactory
{

   private AccountNodeFactory()
   {
   }

   /**
    * @return a group node of this name, or null when its group account cannot be made
    */
   public static AccountNode createGroupNode(int depthIndex, String name, String fullPath, boolean keepSorted)
   {
      try
      {
         final GroupAccountNode node = new GroupAccountNode(depthIndex, name, name, fullPath, keepSorted);
         node.setMessage(new OEMessageAccountGroup(name));
         return node;
      }
      catch (Exception e)
      {
         StringOut.printException(e);
         return null;
      }
   }

   /**
    * @return the node of an account, a group node for a group account, or null when the
    *         account's name cannot be read
    */
   public static AccountNode createAccountNode(int depthIndex, OEMessageAccount account, String fullPath, boolean keepSorted)
   {
      try
      {
         final AccountNode node;
         if (account instanceof OEMessageAccountGroup)
         {
            node = new GroupAccountNode(depthIndex, account.getAccountName(), account.getDisplayName(), fullPath, keepSorted);
         }
         else
         {
            node = new UserAccountNode(depthIndex, account.getAccountName(), account.getDisplayName(), fullPath, keepSorted,
                  account.getAccountNumber());
         }
         node.setMessage(account);
         return node;
      }
      catch (Exception e)
      {
         StringOut.printException(e);
         return null;
      }
   }
}
