/*
 * A tree node holding a selected flag and a partial flag for a three-state check box. Selecting a
 * node pushes the same state to every descendant, and updateDisplay derives a parent's state from
 * its direct children.
 */
package com.rentazo.fa.view.algoGenetics.nodes;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

public class TriStateCheckBoxTreeNode extends DefaultMutableTreeNode {

   protected boolean isSelected = false;
   protected boolean isPartial = false;
   
   public TriStateCheckBoxTreeNode() {
       this(null);
   }
   
   public TriStateCheckBoxTreeNode(Object userObject) {
       this(userObject, true, false, false);
   }
   
   public TriStateCheckBoxTreeNode(Object userObject, boolean allowsChildren, boolean isSelected, boolean isPartial ) {
       super(userObject, allowsChildren);
       this.isSelected = isSelected;
       this.isPartial = isPartial;
   }
   
   /**
    * Clears partial on this node and, recursively, on all its descendants.
    */
   public void setSelected( boolean isSelected ) {
       this.isSelected = isSelected;
       isPartial = false;
       if( children != null ) {
          Enumeration<?> e = children.elements();
          while ( e.hasMoreElements() ) {
             TriStateCheckBoxTreeNode node = (TriStateCheckBoxTreeNode)e.nextElement();
             node.setSelected(isSelected);
             updateDisplay();
          }
       }
   }
   
   public boolean isSelected() {
       return isSelected;
   }
   
   public void clearPartial() {
       isPartial = false;
   }
   
   public boolean isPartial() {
      return isPartial;
   }
   
   /**
    * Any partial child makes this node partial at once. Otherwise, all children selected gives
    * selected, none selected gives unselected, and a mix gives partial; e.g. children (selected,
    * unselected) leave isPartial true and isSelected false. A node with no children list is left
    * unchanged.
    */
   public void updateDisplay() {
      if( children != null ) {
         boolean foundSelectedChild = false;
         boolean foundUnselectedChild = false;
         Enumeration<?> e = children.elements();
         while ( e.hasMoreElements() ) {
            TriStateCheckBoxTreeNode node = (TriStateCheckBoxTreeNode)e.nextElement();
            if( node.isPartial() ) {
               isPartial = true;
               isSelected = false;
               return;
            } else {
               if( node.isSelected() )
                  foundSelectedChild = true;
               else
                  foundUnselectedChild = true;
            }
         }
         if( foundSelectedChild && foundUnselectedChild ) {
            isPartial = true;
            isSelected = false;
         } else {
            if( foundSelectedChild ) {
               isPartial = false;
               isSelected = true;
            } else {
               isPartial = false;
               isSelected = false;
            }
         }
      }
   }
 
 }
