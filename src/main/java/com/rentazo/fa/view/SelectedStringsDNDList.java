/*
 * Shows strings in a JList whose inner model keeps them in its own ArrayList, optionally sorted
 * without regard to case, and fires Swing interval events so the view repaints. The outer list's
 * add, remove and lookup methods delegate to that model. Removal and retrieval by selection match
 * the JList's selected indices against the model's order. Drag and drop goes through a
 * DNDTransferHandler built from the given listener, and two helpers turn a drop Y coordinate into
 * a target cell index or its bounds.
 */
package com.rentazo.fa.view;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;

public class SelectedStringsDNDList extends JList<String>
{
    public static final String DELIMITER = "#@#";
    private final SortableDefaultListModel zmodel;
    private DNDTransferHandler dndHandler;

	/**
	 * 
	 * @param doAlphaSort if true, then elements added to the list are kept sorted alphabetically,
	 * ignoring case.
	 */
	public SelectedStringsDNDList(boolean doAlphaSort, DNDListener dnd)
    {
        super();
        // The model must be built before setModel. Its getSize and getElementAt read zlist rather
        // than the DefaultListModel storage, so content must only change through the model methods
        // defined here.
        zmodel=new SortableDefaultListModel(doAlphaSort);
        setModel(zmodel);
        init(dnd);
    }

    private void init(DNDListener dnd)
    {
        ToolTipManager.sharedInstance().registerComponent(this);
        setName("SelectedStringsDNDList");
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        try
		{
			// If the handler constructor throws ClassNotFoundException, the trace is printed,
			// dndHandler stays null and dragging stays off.
			dndHandler=new DNDTransferHandler(dnd);
			setTransferHandler(dndHandler);
			setDragEnabled(true);
		}
		catch (ClassNotFoundException ex)
		{
			ex.printStackTrace();
		}
    }

    public boolean contains(String elem)
    {
    	return zmodel.contains(elem);
    }

    public int indexOf(String elem)
    {
    	return zmodel.indexOf(elem);
    }
    
    public void removeElementAt(int index)
    {
        zmodel.removeElementAt(index);
    }

    public void insertElementAt(String location, int index)
    {
        zmodel.insertElementAt(location, index);
    }

    public String elementAt(int index)
    {
        return zmodel.getElementAt(index);
    }


    public void clear()
	{
    	zmodel.clear();
	}

    public int elementCount()
    {
        return zmodel.getSize();
    }

    public void addElement(String s)
    {
    	// Only this single-element path skips strings already present by equals; addValues and
    	// addElements append duplicates as given.
    	if (contains(s)) return;
    	zmodel.add(s);
    }

    public void addValues(String... filters)
	{
		zmodel.addAll(filters);
	}

	public void addElements(java.util.List<String> inElements)
    {
       zmodel.addAll(inElements);
    }

    public void removeSelectedValues()
    {
        int firstSelected=-1;
        
      	// getSelectedIndices is ascending, so removing from the last index backwards keeps the
      	// lower indices valid. With {1,3} selected, 3 goes first; removing 1 first would shift the
      	// old item 3 down to 2.
      	int[] indexes = getSelectedIndices();
        if (indexes.length > 0)
        {
           	firstSelected = indexes[0];
        }
        
        for (int i = indexes.length - 1; i>=0; --i)
        	zmodel.removeElementAt(indexes[i]);
        
        // Reselects the first removed position, clamped to the new last row. Removing rows 3 and 4
        // of 5 leaves 3 rows, so 3 becomes 2. An emptied list gives -1 and selects nothing.
        if (firstSelected >= elementCount()) firstSelected = elementCount()-1;
        if (firstSelected >=0) setSelectedIndex(firstSelected);
    }

	public void removeAllValues()
	{
		zmodel.clear();
	}

	public Object[] getAllValues()
	{
	   	Vector<Object> returnList=new Vector<Object>();
        int numOfElements=zmodel.getSize();

        for (int i = 0; i < numOfElements; i++)
        {
   			Object value=zmodel.getElementAt(i);
   			returnList.addElement(value);
        }
        
        return returnList.toArray();
	}
	
	public void removeElements(java.util.List<String> inElements)
	{
       for (String str : inElements) 
       {
        	removeElement(str);   
       }   		
	}
	
    public void removeElements()
	{
        // Removes by value, which takes out the first equal string in the model rather than the
        // selected row itself.
        for (String selectedItem : getSelectedValuesList())
        {
        	zmodel.remove(selectedItem);   
        }
	}

    public boolean removeElement(String obj)
	{
      	int index = zmodel.indexOf(obj);
    	if (index==-1) return false;
    	removeElementAt(index);
    	return true;
	}

    
	public Vector<String> getSelectedStrings()
    {
    	Vector<String> returnList=new Vector<String>();
        int numOfElements=elementCount();
        boolean selected;
        String elementString;
        
        for (int i = 0; i < numOfElements; i++)
        {
            selected=isSelectedIndex(i);
            if (selected)
            {
            	elementString=elementAt(i);
            	returnList.add(elementString);
            }
        }
        
        return returnList;
    }

    public java.util.List<String> getStrings()
	{
	   	java.util.List<String> returnList=new Vector<String>();
        int numOfElements=elementCount();
        String elementString;
        
        for (int i = 0; i < numOfElements; i++)
        {
        	elementString=elementAt(i);
        	returnList.add(elementString);
        }
        return returnList;
	}
        
    public void setDoubleClickButton(JButton button)
    {
        DoubleClickMouseListener doubleClickListener = new DoubleClickMouseListener(button);
        addMouseListener(doubleClickListener);
    }    
    


		
	class CaseInsensitiveComparator implements Comparator<String>
	{
		@Override
		public int compare(String o1, String o2)
		{
			// A null sorts before any string. When both are null, the result is -1 whichever way
			// round they are passed.
			if (o1 == null) return -1;
			if (o2 == null) return 1;
			return o1.compareToIgnoreCase(o2);
		}
		
	}

	public class SortableDefaultListModel extends DefaultListModel<String>
	{
		
		private final CaseInsensitiveComparator cic = new CaseInsensitiveComparator();
		
		private final List<String> zlist = new ArrayList<String>();
		
		private boolean doSort=false;
		
		public SortableDefaultListModel(boolean doSort)
		{
			this.doSort=doSort;
		}

        public SortableDefaultListModel()
        {
            this.doSort=false;
        }

        
		@Override
		public int getSize()
		{
			return zlist.size();
		}

		@Override
		public String getElementAt(int index)
		{		
			return zlist.get(index);
		}

		@Override
		public void removeElementAt(int index)
		{
			zlist.remove(index);
			fireIntervalRemoved(this,index,index);
		}

		@Override
		public void insertElementAt(String element, int index)
		{
			zlist.add(index, element);
			fireIntervalAdded(this,index,index);
		}

		public void add(String element)
		{
			// After sorting, indexOf finds the first equal string. With duplicates, the fired
			// index can be that of an earlier copy.
			if 	(zlist.add(element))
			{
				if (doSort)
				{
					Collections.sort(zlist, cic);
				}
				int index=zlist.indexOf(element);
				fireIntervalAdded(this,index,index);
			}
		}

		public void addAll(String ...elements)
		{
			addAll(Arrays.asList(elements));
		}
		
		public void addAll(List<String> elements)
		{
	    	if (elements.size()>0)
	    	{
				// New items are appended and then, if sorting, sorted. The added interval is
				// reported as the last elements.size() slots: 3 existing plus 2 new fires 3..4.
				// When sorting, a contents-changed event over 0..4 follows because the new items
				// may have landed anywhere.
				zlist.addAll(elements);
				if (doSort) Collections.sort(zlist, cic);
				int index=zlist.size()-elements.size();
				fireIntervalAdded(this,index,zlist.size()-1);
				if (doSort) fireContentsChanged(this,0,zlist.size()-1);
	    	}
		}

		public int indexOf(String element)
		{
			return zlist.indexOf(element);
		}

		@Override
		public void clear()
		{
			// The last index is read before clearing so the removed interval covers 0..size-1.
			// Clearing an empty model fires nothing.
			int index=zlist.size()-1;
			zlist.clear();
			if (index>=0)
			{
				fireIntervalRemoved(this,0,index);
			}
		}

		public void remove(String element)
		{
			// The position is looked up before removal because the event must report where the
			// element was.
			int index=zlist.indexOf(element);
			zlist.remove(element);
			fireIntervalRemoved(this,index,index);
		}

		public boolean contains(String object)
		{
			return zlist.contains(object);
		}

		public boolean isSorting()
		{
			return doSort;
		}

		public void setDoSorting(boolean doSort)
		{
			this.doSort = doSort;
			// Switching sorting off keeps the current order; switching it on sorts once and
			// repaints every row.
			if (doSort)
			{
				Collections.sort(zlist, cic);
				if (!zlist.isEmpty())
				{
					fireContentsChanged(this,0,zlist.size()-1);
				}
			}
		}

		@Override
		public String toString()
		{
			return "model list="+zlist.toString();
		}

	
	}
	
	public boolean isAlphaSort()
	{
		return zmodel.isSorting();
	}

	public void setAlphaSort(boolean b)
	{
		zmodel.setDoSorting(b);
	}
	
	/**
	 * Returns the index of the first cell whose top is at or below the given Y value,
	 * or the element count if there is none.
	 * @param y the location you are trying to drop the component
	 * @return the index of the closest location to drop (cursor position does not have to be dead ON)
	 */
	public int getClosestCell(double y)
	{
		// Linear scan returning the first cell whose top is at or below y. With tops 0, 20 and 40,
		// y=25 gives 2 and y=50 gives 3, the element count, meaning a drop after the last row.
		int foundCell=0;

		for (foundCell = 0; foundCell < elementCount(); foundCell++)
	    {
	        Rectangle cellRect = getCellBounds(foundCell, foundCell);
	        double cellY=cellRect.y;        
	        if (cellY >= y) break;
	    }
		return foundCell;
	}
	
	public Rectangle getClosestCellBounds(double y)
	{
		Rectangle cellRect=null;
		// foundCell ends the loop at the first match. If no top reaches y, cellRect keeps the last
		// cell's bounds. Only an empty list gets the one-pixel-high rectangle spanning the list
		// width.
		int foundCell=-1;

		for (int i = 0; i < elementCount() && foundCell==-1; i++)
	    {
	        cellRect = getCellBounds(i, i);
	        double cellY=cellRect.y;    
	        if (cellY >= y) foundCell=i;
	    }
		if (cellRect==null) cellRect=new Rectangle(0,0,getWidth(),1);
		return cellRect;
	}

	public void setOkToDropOnSelf(boolean value)
	{
		dndHandler.setOkToDropOnSelf(value);
	}
	
    @Override
    public String toString()
    {
            return zmodel.toString();    	
    }

}
