package com.rentazo.fa.data.oe.account;

/**
 * A node that groups accounts; it has no account number of its own.
 */
public class GroupAccountNode extends AccountNode
{

   private static final long serialVersionUID = 5630918221766154190L;

   public GroupAccountNode(int depthIndex, String longName, String displayName, String fullPath, boolean keepSorted)
   {
      super(depthIndex, longName, displayName, fullPath, keepSorted);
   }

   /** @return 0: a group has no account number */
   @Override
   public int getAccountNumber()
   {
      return 0;
   }

   @Override
   public boolean isLeaf()
   {
      return false;
   }

   @Override
   public boolean isGroup()
   {
      return true;
   }
}
