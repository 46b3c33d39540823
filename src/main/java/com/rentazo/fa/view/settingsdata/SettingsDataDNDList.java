/*
 * Shows a list of settings entries in a Swing list with drag and drop, multiple selection and
 * optional alphabetical sorting. The inner model keeps its entries in its own array list,
 * overrides size and element lookup, and fires interval events so the list repaints. Adding an
 * entry through the model first drops any existing entry with the same settings name. The reset
 * overload takes the source or destination container from the tabbed-pane holder and fills the
 * model from its settings collections according to the copy type. One reused label draws each
 * entry by its sort name.
 */
package com.rentazo.fa.view.settingsdata;

import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.DNDListener;
import com.rentazo.fa.view.DNDTransferHandler;
import com.rentazo.fa.view.DoubleClickMouseListener;
import com.rentazo.settingsdata.api.HasASettingsData;
import com.rentazo.settingsdata.api.LogFile2;
import com.rentazo.settingsdata.api.SettingsDataContainer;
import com.rentazo.settingsdata.api.SettingsDataUser;
import com.rentazo.settingsdata.api.SettingsUserObject;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;

public class SettingsDataDNDList extends JList<HasASettingsData>
{
   /**
    * Holds this list's data: every add, remove and lookup below goes through it, not through the
    * JList default model.
    */
   private final SortableDefaultListModel zmodel;
   private final SDCTabbedPaneContainer sdcTabs;
   /**
    * Stays null when init cannot create the handler, and dragging is then left off.
    */
   private DNDTransferHandler dndHandler;

   /**
    * The DNDListener goes to the transfer handler, and doAlphaSort sets whether the model keeps
    * its entries sorted.
    */
   public SettingsDataDNDList(SDCTabbedPaneContainer sdcTabs, boolean doAlphaSort, DNDListener dnd)
   {
      this.sdcTabs = sdcTabs;
      setName("cu.SettingsDataDNDList");
      setCellRenderer(new SettingsDataRenderer());
      zmodel = new SortableDefaultListModel(doAlphaSort);
      setModel(zmodel);
      init(dnd);
   }

   private void init(DNDListener dnd)
   {
      ToolTipManager.sharedInstance().registerComponent(this);
      // This name replaces the one set in the constructor.
      setName("SettingsDataDNDList");
      setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      try
      {
         // Creating the handler can throw ClassNotFoundException; the stack trace is printed and
         // the list carries on without drag support.
         dndHandler = new DNDTransferHandler(dnd);
         setTransferHandler(dndHandler);
         setDragEnabled(true);
      } catch(ClassNotFoundException ex)
      {
         ex.printStackTrace();
      }
   }

   public boolean contains(HasASettingsData element) { return zmodel.contains(element); }

   public void removeElementAt(int index) { zmodel.removeElementAt(index); }

   public void insertElementAt(HasASettingsData element, int index) { zmodel.insertElementAt(element, index); }

   public HasASettingsData elementAt(int index) { return zmodel.getElementAt(index); }

   /**
    * Empties the model, which fires one removal event over the old range, then refreshes the UI
    * delegate.
    */
   public void clear()
   {
      LogFile2.println("bb Do something here to redraw the list.");
      zmodel.clear();
      updateUI();
   }

   public int elementCount() { return zmodel.getSize(); }

   /**
    * Skips an element already present by equality; the model's add also drops an entry with the
    * same settings name.
    */
   public void addElement(HasASettingsData s) { if(!contains(s)) zmodel.add(s); }

   public void addValues(HasASettingsData... filters) { zmodel.addAll(filters); }

   public void addElements(List<HasASettingsData> inElements) { zmodel.addAll(inElements); }

   /**
    * Removes from the highest selected index down so lower indices stay valid, then selects the
    * row that moved into the first removed position, clamped to the last row. For example, with
    * five rows and rows 3 and 4 selected, row 4 then row 3 go, three remain, and row 2 is
    * selected; a list left empty has nothing selected.
    */
   public void removeSelectedValues()
   {
      int firstSelected = -1;
      int[] indexes = getSelectedIndices();
      if(indexes.length > 0)
      {
         firstSelected = indexes[0];
      }
      for(int i = indexes.length - 1; i >= 0; i--)
      {
         zmodel.removeElementAt(indexes[i]);
      }
      if(firstSelected >= elementCount())
      {
         firstSelected = elementCount()-1;
      }
      if(firstSelected >= 0)
      {
         setSelectedIndex(firstSelected);
      }
   }

   /**
    * Copies the entries in model order into a new list, so changes to that list do not touch the
    * model.
    */
   public List<HasASettingsData> getAllValues()
   {
      ArrayList<HasASettingsData> returnList = new ArrayList<>();
      int numOfElements = zmodel.getSize();
      for(int ii = 0; ii < numOfElements; ii++)
      {
         returnList.add(zmodel.getElementAt(ii));
      }
      return returnList;
   }

   /**
    * Removes each given entry by equality; entries not in the list are ignored.
    */
   public void removeElements(List<HasASettingsData> inElements)
   {
      for(HasASettingsData sd : inElements)
      {
         removeElement(sd);
      }
   }

   /**
    * Removes each selected entry through the model one at a time; unlike removeSelectedValues it
    * sets no new selection.
    */
   public void removeElements()
   {
      for(HasASettingsData selItem : getSelectedValuesList())
      {
         zmodel.remove(selItem);
      }
   }

   /**
    * Returns false when the element is absent, otherwise removes it at its index and returns true.
    */
   public boolean removeElement(HasASettingsData elem)
   {
      int index = zmodel.indexOf(elem);
      if(index == -1)
         return false;
      removeElementAt(index);
      return true;
   }

   /**
    * Walks every index and keeps the selected ones, so the result follows list order.
    */
   public Vector<HasASettingsData> getSelectedElements()
   {
      Vector<HasASettingsData> returnList = new Vector<>();
      int numOfElements = elementCount();
      for(int i = 0; i < numOfElements; i++)
      {
         if( isSelectedIndex(i) )
         {
            HasASettingsData elem = elementAt(i);
            returnList.add(elem);
         }
      }
      return returnList;
   }

   public void setDoubleClickButton(JButton button)
   {
      DoubleClickMouseListener doubleClickListener = new DoubleClickMouseListener(button);
      addMouseListener(doubleClickListener);
   }

   public boolean isAlphaSort() { return zmodel.isSorting(); }

   /**
    * Turning sorting on re-sorts the current entries at once; turning it off keeps the current
    * order.
    */
   public void setAlphaSort(boolean b)
   {
      zmodel.setDoSorting(b);
   }

   /**
    * Gives the index of the first cell whose top edge is at or below y. For example, with 20-pixel
    * rows starting at 0, y = 25 returns 2, because row 1 starts at 20 and row 2 at 40; y = 0
    * returns 0.
    */
   public int getClosestCell(double y)
   {
      Rectangle cellRect;
      double cellY;

      int foundCell;
      // Returns the element count when no cell starts at or below y
      for(foundCell=0;foundCell<elementCount();foundCell++)
      {
         cellRect = this.getCellBounds(foundCell,foundCell);
         cellY = cellRect.getY();
         if (cellY >= y)
         {
            break;
         }
      }
      return foundCell;

   }

   /**
    * Scans cells until one starts at or below y and returns its bounds; when none does, the last
    * cell's bounds come back. An empty list yields a one-pixel-high strip across the list's width
    * at the top.
    */
   public Rectangle getClosestCellBounds(double y)
   {
      Rectangle cellRect = null;
      int fc = -1;

      for(int i=0;i<elementCount() && fc==-1;i++)
      {
         cellRect = this.getCellBounds(i,i);
         double cellY = cellRect.getY();
         if (cellY >= y)
            fc = i;
      }
      if(cellRect == null)
      {
         cellRect = new Rectangle(0, 0, this.getWidth(), 1);
      }
      return cellRect;

   }

   public void setOkToDropOnSelf(boolean value) { dndHandler.setOkToDropOnSelf(value); }

   /**
    * Compares each entry's settings name with sdName and returns the first matching SettingsData,
    * or null when none matches; each entry must give a non-null SettingsData.
    */
   public static SettingsData getSettingsDataFromList(List<HasASettingsData> sdList, String sdName)
   {
      SettingsData retval = null;
      Iterator<HasASettingsData> iter = sdList.iterator();
      while(iter.hasNext())
      {
         SettingsData sd = iter.next().getSettingsData();
         if(sd.getSettingsName().equals(sdName))
         {
            retval = sd;
            break;
         }
      }
      return retval;
   }

   public void reset()
   {
      clear();
   }
   /**
    * Clears first, so a missing container or user object leaves the list empty; isSrc picks the
    * source or destination container. COPY_AUTH loads collection A, COPY_2017 loads the 2017
    * collections when present, and COPY_BOTH merges the two; a copy type with no case here adds
    * nothing.
    */
   public void reset(SSUserInfoPanel.CopyType copyType, int scType, boolean isSrc)
   {
      clear();
      SettingsDataContainer sdc = isSrc ? sdcTabs.getSrcData() : sdcTabs.getDestData();
      SettingsUserObject userObj = sdc == null ? null : sdc.getSettingsUserObject();
      if(userObj == null)
         return;
      switch(copyType)
      {
         case COPY_AUTH:
            SettingsCollection[] scA = userObj.getSettingsCollectionA();
            zmodel.addAll(getListOfHasASettingsData(scA, scType));
            break;
         case COPY_2017:
            SettingsCollection[] scA2017 = userObj.getSettingsCollectionA2017();
            if(scA2017 != null)
            {
               zmodel.addAll(getListOfHasASettingsData(scA2017, scType));
            }
            else
               LogFile2.println("no 2017 data");
            break;
         case COPY_BOTH:
            // Reuses the variables declared in the earlier cases, which share the switch block's
            // scope.
            scA = userObj.getSettingsCollectionA();
            List<HasASettingsData> list1 = getListOfHasASettingsData(scA, scType);
            final List<HasASettingsData> listBoth = new ArrayList<>();
            listBoth.addAll(list1);
            scA2017 = userObj.getSettingsCollectionA2017();
            if(scA2017 != null)
            {
               List<HasASettingsData> list2 = getListOfHasASettingsData(scA2017, scType);

               // Only 2017 entries with a name not yet in listBoth are added, so when a name is in
               // both sets the entry from collection A is kept.
               list2.forEach(hsd ->
               {
                  if(!listContainsName(listBoth, hsd.getSettingsData().getSettingsName()))
                  {
                     listBoth.add(hsd);
                  }
               });
            }
            else
               LogFile2.println("no 2017 data for 'Both'");
            zmodel.addAll(listBoth);
            break;
      }
   }

   private static boolean listContainsName(List<HasASettingsData> list, String sName)
   {
      boolean retval = false;
      for(HasASettingsData hsd : list)
      {
         if(hsd.getSettingsData().getSettingsName().equals(sName))
         {
            retval = true;
            break;
         }
      }
      return retval;
   }

   /**
    * scType picks one collection by its index in the array; -1 gathers the settings lists of
    * indices 0 to 48 in order, so the array must then hold at least 49 non-null collections.
    */
   private static List<HasASettingsData> getListOfHasASettingsData(SettingsCollection[] scA, int scType)
   {
      List<HasASettingsData> retval = new ArrayList<>();
      SettingsCollection sc;
      if(scType == -1)
      {
         for(int type = 0; type < 49; type++) // -1 collects every settings collection type
         {
            sc = scA[type];
            List<SettingsData> list = sc.getSettingsList();
            retval.addAll(list);
         }
      }
      else
      {
         sc = scA[scType];
         List<SettingsData> list = sc.getSettingsList();
         retval.addAll(list);
      }
      return retval;
   }

   @Override
   public String toString()
   {
      List<HasASettingsData> retval = getAllValues();
      return retval.toString();
   }

   /**
    * Clears the model and wraps each string in a new SettingsData, adding them one at a time so
    * each add sorts when sorting is on.
    */
   public void updateValuesFromStringList(List<String> list)
   {
      zmodel.clear();
      list.forEach(str ->
      {
         zmodel.add(new HasASettingsDataImpl(new SettingsData(0, str, false)));
      });
   }

   /**
    * Keeps entries in its own ArrayList and leaves the storage inherited from DefaultListModel
    * unused, so all access must go through the methods defined here; each change fires the
    * matching interval event.
    */
   private class SortableDefaultListModel extends DefaultListModel<HasASettingsData>
   {
      private final List<HasASettingsData> sdList = new ArrayList<>();
      private boolean doSort = false;

      public SortableDefaultListModel(boolean doSort)
      {
         this.doSort = doSort;
      }

      /**
       * Sorts with SettingsDataUser.comparator only while sorting is on; the add methods call it
       * so the list stays ordered.
       */
      private void doSort() { if(doSort) Collections.sort(sdList, SettingsDataUser.comparator); }

      /**
       * Looks up an entry in sdList by settings name and removes the SettingsData found; a null
       * name or no match leaves the list unchanged.
       */
      private void removeElement(String sdName)
      {
         if(sdName == null)
            return;
         SettingsData sd = SettingsDataDNDList.getSettingsDataFromList(sdList, sdName);
         if(sd != null)
            sdList.remove(sd);
      }

      @Override
      public int getSize() { return sdList.size(); }

      @Override
      public HasASettingsData getElementAt(int index) { return sdList.get(index); }

      @Override
      public void removeElementAt(int index)
      {
         sdList.remove(index);
         fireIntervalRemoved(this, index, index);
      }

      /**
       * A same-named entry is removed first, so index counts positions after that removal; no sort
       * follows, so the element stays where it was put.
       */
      @Override
      public void insertElementAt(HasASettingsData elem, int index)
      {
         if(elem == null)
            return;
         removeElement(elem.getSettingSortName());
         sdList.add(index, elem);
         fireIntervalAdded(this, index, index);
      }

      public void add(HasASettingsData elem)
      {
         if(elem == null)
            return;
         removeElement(elem.getSettingSortName()); //try to remove it first in case it's a duplicate
         if(sdList.add(elem))
         {
            // Sorting happens before the event, so the event is fired at the element's final
            // position, not at the end of the list.
            doSort();
            int index = sdList.indexOf(elem);
            fireIntervalAdded(this, index, index);
         }
      }

      /**
       * Appends all elements, sorts if enabled and fires one single-index add event at the first
       * element's position; an empty array does nothing. Unlike add, it removes no same-named
       * entries.
       */
      public void addAll(HasASettingsData... elements)
      {
         List<HasASettingsData> list = Arrays.asList(elements);
         if(list.size() > 0)
         {
            HasASettingsData firstElement = list.get(0);
            sdList.addAll(list);
            doSort();
            int index = sdList.indexOf(firstElement);
            fireIntervalAdded(this, index, index);
         }
      }

      /**
       * Same steps as the array form, for a list.
       */
      public void addAll(List<HasASettingsData> elements)
      {
         if(elements.size() > 0)
         {
            HasASettingsData firstElement = elements.get(0);
            sdList.addAll(elements);
            doSort();
            int index = sdList.indexOf(firstElement);
            fireIntervalAdded(this, index, index);
         }
      }

      public int indexOf(HasASettingsData element) { return sdList.indexOf(element); }

      @Override
      public void clear()
      {
         // The last index is read before clearing so the removal event covers the whole old range,
         // for example 0 to 4 for five entries; an empty model fires nothing.
         int index = sdList.size() - 1;
         sdList.clear();
         if(index >= 0)
            fireIntervalRemoved(this, 0, index);
      }

      public void remove(HasASettingsData element)
      {
         // The index is read before removal so the event names the slot the element held.
         int index = sdList.indexOf(element);
         sdList.remove(element);
         fireIntervalRemoved(this, index, index);
      }

      public boolean contains(HasASettingsData elem) { return sdList.contains(elem); }

      public boolean isSorting() { return doSort; }

      public void setDoSorting(boolean doSort)
      {
         this.doSort = doSort;
         doSort();
      }

      @Override
      public String toString() { return sdList.toString(); }
   }

   /**
    * One opaque label serves every cell, so each call must set text, colours and font again;
    * without opacity the background colour would not show.
    */
   private class SettingsDataRenderer extends JLabel implements ListCellRenderer<HasASettingsData>
   {
      public SettingsDataRenderer() { setOpaque(true); }

      @Override
      public Component getListCellRendererComponent(JList<? extends HasASettingsData> list, HasASettingsData hsd, int index, boolean isSelected, boolean cellHasFocus)
      {
         // Shows the sort name and copies the list's selection or normal colours so selected rows
         // stand out.
         setText(hsd.getSettingSortName());
         if(isSelected)
         {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
         }
         else
         {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
         }
         setFont(list.getFont());
         return this;
      }
   }
}
