package com.rentazo.fa.data.oe.account;

import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageAccountGroup;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the account tree: an account or a group of accounts, with the account message it
 * stands for. Children of a node that keeps them sorted are ordered by display name.
 */
public abstract class AccountNode extends DefaultMutableTreeNode implements Comparable<AccountNode>
{

   private static final long serialVersionUID = -8224745412099232453L;

   /** depth below the root, which is at -1 */
   private final int depthIndex;

   private String longName;
   private String displayName;
   /** the names from the root to this node, concatenated */
   private String fullPath;
   private final boolean keepSorted;
   private boolean selected;

   /** the account this node stands for, null for a group without one */
   protected OEMessageAccount messageAccount;

   protected AccountNode(int depthIndex, String longName, String displayName, String fullPath, boolean keepSorted)
   {
      super();
      this.depthIndex = depthIndex;
      this.longName = longName;
      this.displayName = displayName;
      this.fullPath = fullPath;
      this.keepSorted = keepSorted;
   }

   /** @return the account number, 0 for a group */
   public abstract int getAccountNumber();

   public OEMessageAccount getMessage()
   {
      return messageAccount;
   }

   public void setMessage(OEMessageAccount messageAccount)
   {
      this.messageAccount = messageAccount;
      setUserObject(messageAccount);
   }

   /** @return true for a node that groups other nodes */
   public boolean isGroup()
   {
      return messageAccount == null || messageAccount instanceof OEMessageAccountGroup;
   }

   public int getDepthIndex()
   {
      return depthIndex;
   }

   public String getLongName()
   {
      return longName;
   }

   public void setLongName(String longName)
   {
      this.longName = longName;
   }

   public String getDisplayName()
   {
      return displayName;
   }

   public void setDisplayName(String displayName)
   {
      this.displayName = displayName;
   }

   public String getFullPath()
   {
      return fullPath;
   }

   public void setFullPath(String fullPath)
   {
      this.fullPath = fullPath;
   }

   public boolean isSelected()
   {
      return selected;
   }

   public void setSelected(boolean selected)
   {
      this.selected = selected;
   }

   /** @return the child nodes, in order */
   public List<AccountNode> getAccounts()
   {
      final List<AccountNode> accounts = new ArrayList<>(getChildCount());
      for (int i = 0; i < getChildCount(); i++)
      {
         accounts.add((AccountNode) getChildAt(i));
      }
      return accounts;
   }

   /**
    * Adds a child, in display name order when this node keeps its children sorted, else last. A
    * node that already is a child stays where it is.
    */
   public void addAccountNode(AccountNode node)
   {
      if (node.getParent() == this)
      {
         return;
      }
      int index = getChildCount();
      if (keepSorted)
      {
         index = 0;
         while (index < getChildCount()
               && String.valueOf(((AccountNode) getChildAt(index)).getDisplayName())
                     .compareToIgnoreCase(String.valueOf(node.getDisplayName())) <= 0)
         {
            index++;
         }
      }
      insert(node, index);
   }

   /** adds a child at the given position */
   public void insertAccountNode(AccountNode node, int index)
   {
      insert(node, index);
   }

   /** removes a child */
   public void removeAccount(AccountNode node)
   {
      if (node.getParent() == this)
      {
         remove(node);
      }
   }

   /** orders nodes by display name, ignoring case, as sorted children are kept */
   @Override
   public int compareTo(AccountNode other)
   {
      return String.valueOf(displayName).compareToIgnoreCase(String.valueOf(other.getDisplayName()));
   }

   @Override
   public String toString()
   {
      return displayName;
   }
}
