/*
 * Holds one selectable notify field, with its title and message id fixed from a NotifyFieldInfo at
 * construction. It also keeps mutable selection, rank and reindex state. Changes to selection and
 * rank are announced to listeners under the property names "selected" and "rank".
 */
package com.rentazo.fa.view.oe.target.notify;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class NotifyFieldsItem
{
   /**
    * Fires events with this item as the source; PropertyChangeSupport skips the event when the old
    * and new values are equal.
    */
   private final PropertyChangeSupport support = new PropertyChangeSupport(this);
   private boolean isSelected = false;
   /**
    * -1 stands for an item that has not been given a rank yet.
    */
   private int rank = -1;
   private boolean needsReindex = false;

   private final String title;
   private final int msgID;

   public NotifyFieldsItem(NotifyFieldInfo nfi)
   {
      this.title = nfi.getTitle();
      this.msgID = nfi.getMsgId();
   }

   public String getTitle()
   {
      return this.title;
   }

   public int getMsgId()
   {
      return this.msgID;
   }

   public boolean getSelected()
   {
      return this.isSelected;
   }

   public void setSelected(boolean aSelected)
   {
      boolean oldValue = this.isSelected;
      this.isSelected = aSelected;
      support.firePropertyChange("selected", oldValue, aSelected);
   }

   public int getRank()
   {
      return this.rank;
   }

   public void setRank(int anIndex)
   {
      int oldValue = this.rank;
      this.rank = anIndex;
      support.firePropertyChange("rank", oldValue, anIndex);
   }

   public boolean getNeedsReindex()
   {
      return this.needsReindex;
   }

   public void setNeedsReindex(boolean needReIndex)
   {
      // Unlike selected and rank, this flag fires no property change, so listeners never see it
      // change.
      this.needsReindex = needReIndex;
   }


   public boolean isEditable()
   {
      return false;
   }

   /**
    * Follows isEditable, which returns false, so this is false as well.
    */
   public boolean isRange()
   {
      return isEditable();
   }

   @Override
   public String toString()
   {
      return this.title;
   }

   public void addPropertyChangeListener(PropertyChangeListener listener)
   {
      support.addPropertyChangeListener(listener);
   }

   public void removePropertyChangeListener(PropertyChangeListener listener)
   {
      support.removePropertyChangeListener(listener);
   }




}
