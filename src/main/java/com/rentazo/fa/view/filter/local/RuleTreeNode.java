/*
 * Tree node carrying a long identifier and a mutability flag; RuleTreeView uses the identifier as
 * the attribute key when saving and rebuilding the tree, and checks the flag before replacing a
 * node's rule.
 */
package com.rentazo.fa.view.filter.local;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Adds a unique identifier to the regular node so
 * that they are easier to identify
 */
public class RuleTreeNode extends DefaultMutableTreeNode
{
   private long UID = 0;
   private boolean isMutable = true;

   public RuleTreeNode()
   {
      super();
      // Nodes made in the same millisecond share a UID; RuleTreeView.addNode lowers the root's by
      // one when it matches the new node's.
      setUID(System.currentTimeMillis());
   }

   public RuleTreeNode(Object userObject)
   {
      super(userObject);
      setUID(System.currentTimeMillis());
   }

   public RuleTreeNode(Object userObject, boolean allowsChildren)
   {
      super(userObject, allowsChildren);
      setUID(System.currentTimeMillis());
   }

   public long getUID()
   {
      return UID;
   }

   public void setUID(long uid)
   {
      this.UID = uid;
   }

   public boolean isMutable()
   {
      return isMutable;
   }

   public void setIsMutable(boolean isMutable)
   {
      this.isMutable = isMutable;
   }

}
