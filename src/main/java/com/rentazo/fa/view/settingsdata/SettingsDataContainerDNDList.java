/*
 * Shows SettingsDataContainer entries in a multi-selection Swing list with drag and drop through
 * DNDTransferHandler, drawing each row as user, domain and server display name. The entries live
 * in the inner model's own ArrayList; the list's methods delegate to that model, which fires
 * interval events so the view updates. When sorting is on, the model keeps entries ordered
 * case-insensitively by display name. Duplicates are handled differently by path: addElement skips
 * entries that isTheSame matches, insertElementAt first drops any entry with the same user name,
 * and the bulk adds check nothing. Helper methods also map a y coordinate to a row index or row
 * bounds.
 */
package com.rentazo.fa.view.settingsdata;

import com.rentazo.fa.view.DNDListener;
import com.rentazo.fa.view.DNDTransferHandler;
import com.rentazo.fa.view.DoubleClickMouseListener;
import com.rentazo.settingsdata.api.LogFile2;
import com.rentazo.settingsdata.api.SettingsDataContainer;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;

public class SettingsDataContainerDNDList extends JList<SettingsDataContainer> { 

	/**
	 * Holds every entry; the list reads its size and elements only through this model.
	 */
	private final SortableSettingsDataContainerListModel 	zmodel ;
	/**
	 * Stays null when creating the handler throws ClassNotFoundException, and setOkToDropOnSelf
	 * dereferences it.
	 */
	private DNDTransferHandler 								dndHandler ;

	// --------------------------------------------------------------------------
	
	public SettingsDataContainerDNDList( final boolean doAlphaSort, final DNDListener dnd ) {

		super(); 
		setName( "cu.UserObjectDNDList" ) ;
		
		setCellRenderer(new SettingsDataContainerRenderer()) ; 
		
		// Created before init so the transfer handler is attached to a list that already has its
		// model.
		zmodel = new SortableSettingsDataContainerListModel( doAlphaSort ) ;
		setModel( zmodel );
		
		init( dnd ) ;
	}

	// --------------------------------------------------------------------------

	private void init( final DNDListener dnd ) {

		// Registration lets the list show tooltips.
		ToolTipManager.sharedInstance().registerComponent(this);

		// Replaces the name set in the constructor, so the list's final name is this one.
		setName( "UserObjectDNDList" ) ;
		setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );

		try {

			dndHandler = new DNDTransferHandler( dnd ) ;
			setTransferHandler( dndHandler ) ; 

			setDragEnabled( true ) ; 

		} catch (ClassNotFoundException ex) {

			ex.printStackTrace();
		} 
	}

	// --------------------------------------------------------------------------

	public boolean contains(final SettingsDataContainer element) {

	    // Matches with SettingsDataContainer.isTheSame, not equals.
	    return zmodel.contains( element ) ;
	    
	}

	// --------------------------------------------------------------------------
	
    public void removeElementAt( int index ) { zmodel.removeElementAt( index ) ;       }
	/**
	 * The model first removes any entry whose user name matches case-insensitively, so the index
	 * applies to the list after that removal, and no sort follows the insert.
	 */
	public void insertElementAt( SettingsDataContainer element, int index ) { zmodel.insertElementAt( element, index ) ;  }

	public SettingsDataContainer elementAt( int index ) {
		return zmodel.getElementAt( index ) ;
	}
	
	public void clear() { 
		
		LogFile2.println( "aa Do something here to redraw the list." );
		zmodel.clear() ; 
		
		// Rebuilds the list's UI delegate after the model has fired its removal event.
		this.updateUI() ;
	}
	
	public int elementCount() {
		return zmodel.getSize() ;
	}
	
	public void addElement(SettingsDataContainer obj) { 
		
		// Keeps out an entry that isTheSame as one already shown; with sorting on, the model
		// places it in sorted order.
		if ( !contains( obj ) ) {
			
			zmodel.add(obj) ; 
		}
	}
	
	// --------------------------------------------------------------------------

	public boolean wasChangeMade() {
		// Reports true whenever the list has any entry; clearChangeMade resets this by emptying
		// the list.
		return zmodel.getSize() > 0 ;
	}

	// --------------------------------------------------------------------------

	public void clearChangeMade() {
		zmodel.clear() ;
	}

	// --------------------------------------------------------------------------	

	public void addValues(final SettingsDataContainer... filters) {
		// Unlike addElement, no duplicate check is made here or in addElements.
		zmodel.addAll( filters );
	}

	// --------------------------------------------------------------------------	

	public void addElements(final List<SettingsDataContainer> inElements) {
		zmodel.addAll( inElements );
	}

	// --------------------------------------------------------------------------	

	public void removeSelectedValues() {

		int firstSelected = -1 ;
		int[] indexes = getSelectedIndices() ;
		
		if ( indexes.length > 0 ) {
			
			firstSelected = indexes[0] ;
		}

		// Removing from the highest index down keeps the lower selected indices valid; for
		// selection [1,3] in five rows, row 3 goes first, then row 1.
		for (int i = indexes.length - 1; 0 <= i; i--) {

			zmodel.removeElementAt( indexes[i] );
		}

		// Clamps the new selection to the last row; for selection [3,4] in five rows, three
		// remain, so 3 becomes 2, and an emptied list gives -1, which selects nothing.
		if ( firstSelected >= elementCount() ) {
			
			firstSelected = elementCount() -1 ;
		}
		
		if ( firstSelected >= 0 ) {
			
			setSelectedIndex( firstSelected );
		}
	}

	// --------------------------------------------------------------------------

	public void removeAllValues() {
		zmodel.clear();
	}

	// --------------------------------------------------------------------------

	public List<SettingsDataContainer> getAllValues() {

		final ArrayList<SettingsDataContainer> returnList = new ArrayList<>(); 
		
		final int numOfElements = zmodel.getSize() ;
		
		for ( int ii = 0 ; ii < numOfElements; ii++ ) {
			returnList.add( zmodel.getElementAt( ii ) ) ;
		}

    	return returnList ;
	}
	
	// --------------------------------------------------------------------------
	
    /**
     * bulk delete.
     * 
     * @param inElements
     */
    public void removeElements(final List<SettingsDataContainer> inElements) {
    	for (final SettingsDataContainer sd : inElements) {
			// Each element is found with indexOf, which uses equals rather than isTheSame; absent
			// elements are skipped.
			removeElement( sd );
		}
    }

    // --------------------------------------------------------------------------

    public void removeElements() {
		for (final SettingsDataContainer selectedItem : getSelectedValuesList()) {
			// Removes the current selection by value through the model, which fires one event per
			// removed row.
			zmodel.remove( selectedItem );
		}
    }

	// --------------------------------------------------------------------------
    
   public boolean removeElement( final SettingsDataContainer elem ) {
	   
	   final int index = zmodel.indexOf( elem );
	   
	   if ( index == -1 ) {
		   return false;
	   }

	   removeElementAt( index );
	   return true;
   }

   
	// --------------------------------------------------------------------------

    public Vector<SettingsDataContainer> getSelectedElements() {

    	// Collected in row order by testing each index against the selection.
    	final Vector<SettingsDataContainer> returnList = new Vector<SettingsDataContainer>() ;
    	
    	final int numOfElements = elementCount() ;
    	
    	for ( int ii = 0 ; ii < numOfElements; ii++ ) {
    		
    		if ( isSelectedIndex( ii ) ) {
    			
    			final SettingsDataContainer elem = elementAt( ii ) ;
    			returnList.add( elem ) ;
    		}
    	}

    	return returnList ;
    }

	// --------------------------------------------------------------------------
    
    public void setDoubleClickButton(final JButton button) {
    	final DoubleClickMouseListener doubleClickListener = new DoubleClickMouseListener( button ) ;
    	addMouseListener( doubleClickListener ) ;
    }

	// --------------------------------------------------------------------------
    
	public boolean isAlphaSort() {
		return zmodel.isSorting();
	}

	// --------------------------------------------------------------------------
    
	public void setAlphaSort(final boolean b) {
		// Turning sorting on re-sorts the current entries at once; turning it off leaves their
		// order as it is.
		zmodel.setDoSorting(b);
	}
	
	// --------------------------------------------------------------------------

    public int getClosestCell(final double y) {

        // Returns the first row whose top edge is at or below y, or elementCount() when none is;
        // for 20-pixel rows with tops 0, 20 and 40, y=25 gives 2, y=50 gives 3 and an empty list
        // gives 0.
        int foundCell = 0 ;

        Rectangle cellRect ;
        
        for (; foundCell < elementCount(); foundCell++) {
			cellRect = getCellBounds(foundCell, foundCell) ;
			final double cellY = cellRect.getY() ;

	        if (cellY >= y) {
	        	break;
	        }
		}

	    return foundCell ;
    }

	// --------------------------------------------------------------------------

    public Rectangle getClosestCellBounds(final double y) {

        Rectangle cellRect = null ;
        int foundCell = -1 ;
        
        // The loop ends at the first row whose top is at or below y; if none qualifies, cellRect
        // keeps the last row's bounds.
        for (int i = 0; ((i < elementCount()) && (foundCell == -1)); i++) {
			cellRect = getCellBounds(i, i);
			final double cellY = cellRect.getY() ;

	        if (cellY >= y) {
	        	foundCell = i ;
	        }
		}

        if ( cellRect == null ) {
        	
        	// With no rows, a one-pixel strip at the top across the list's width is returned.
        	cellRect = new Rectangle( 0, 0, getWidth(), 1 ) ;
        }
        
    	return cellRect ;
    }

	// --------------------------------------------------------------------------
 
    public void setOkToDropOnSelf(final boolean value) {
    	dndHandler.setOkToDropOnSelf( value ) ;
    }
    
	// --------------------------------------------------------------------------
 
    public void reset() {
    	clear();
    }

	// --------------------------------------------------------------------------
    
   public boolean isEmpty() {
	   
	   final int size = zmodel.getSize() ;
	   return size <= 0 ;
   }

   // --------------------------------------------------------------------------

   @Override
	public String toString() {
		final List<SettingsDataContainer> retval = getAllValues() ;
		return retval.toString() ;
	}

	// --------------------------------------------------------------------------   

	/**
	 * Gets the first user object that has a positive userID.
	 * 
	 * @return null if there is none
	 */
	public SettingsDataContainer getNextValidUser() {
		SettingsDataContainer retval = null;
		
		// Scans in model order, so with sorting on this is the first qualifying entry by display
		// name.
		for ( int ii = 0; ii < zmodel.getSize(); ++ii) {
			
			final SettingsDataContainer sdc = elementAt(ii);

			if (sdc.getUserIDLong() > 0) {
				
				retval = sdc;
				
				break ;
			}
			
		}

		return retval;
	}

	// --------------------------------------------------------------------------
	
	
	/**
	 * @return null if not there, otherwise the element in the list with the same userName
	 */
	public static SettingsDataContainer getSettingsDataContainerFromList( final java.util.List<SettingsDataContainer> sdcList, final String userName) {
		SettingsDataContainer retval = null;
		
		Iterator<SettingsDataContainer> iter = sdcList.iterator();
		while (iter.hasNext()) {
			SettingsDataContainer sdc = iter.next();
			// User names match case-insensitively, and the first match in list order wins.
			if (sdc.getUser().equalsIgnoreCase(userName)) {

				retval = sdc;
				break;
			}
		}

		return retval;
	}

	// --------------------------------------------------------------------------
    
	/**
	 * Adds the ability to sort an arrayList.
	 */
	private class SortableSettingsDataContainerListModel extends DefaultListModel<SettingsDataContainer> {

		/**
		 * Holds the model's contents; getSize and getElementAt read from here, and every change
		 * fires an interval event by hand.
		 */
		private final List<SettingsDataContainer> 	sdcList 		= new ArrayList<SettingsDataContainer>() ;  
		private boolean 				doSort 			= false ;

		public SortableSettingsDataContainerListModel( final boolean doSort ) {
			this.doSort = doSort ;
		}

		// --------------------------------------------------------------------------
		
		private void doSort() {
			
			if ( doSort ) {
				
				// Sorts in place with nulls first and the rest by display name, ignoring case.
				Collections.sort(sdcList, new SettingsDataContainerComparator());
			}
		}

		// --------------------------------------------------------------------------
		
		/**
		 * Removes the entry with this user name and tells the JList.
		 */
		private void removeElement(final String userName) {

			if ( userName == null ) {
				return ;
			}
			
			// Finds the first entry whose user name equals this one, ignoring case.
			SettingsDataContainer sdc = getSettingsDataContainerFromList( sdcList, userName);
			
			if ( sdc != null ) {
				
				// Goes through remove so the list is told which row went away.
				remove( sdc ) ;
			}
		}
		
		// --------------------------------------------------------------------------

		public int getSize() {
			return sdcList.size() ;
		}

		// --------------------------------------------------------------------------

		public SettingsDataContainer getElementAt(final int index) {
			return sdcList.get( index) ;
		}

		// --------------------------------------------------------------------------

		public void removeElementAt(final int index) {

			sdcList.remove( index) ;
			
			// Fired after the removal, with the index the entry had.
			fireIntervalRemoved(this, index, index);
		}

		// --------------------------------------------------------------------------

		public void insertElementAt(final SettingsDataContainer elem, final int index) {
			
			if ( elem == null ) {
				return;
			}
			
			// Makes this insert a replacement: an existing entry with the same user name is
			// removed before the new one goes in.
			removeElement( elem.getUser() ) ;

			sdcList.add( index, elem) ;
			
			fireIntervalAdded(this, index, index);
		}

		// --------------------------------------------------------------------------
		
		public void add(final SettingsDataContainer elem) {

			if ( elem == null ) {
				return;
			}

			// ArrayList.add always returns true, so a non-null element is always added, then
			// sorted into place.
			if ( sdcList.add(elem)) {

				doSort() ;
				
				// Looked up after sorting, so the event names the element's final row; indexOf
				// returns the first equal entry, which may be an earlier one.
				final int index = sdcList.indexOf(elem) ;
				fireIntervalAdded(this, index, index);
			
			}
		}

		// --------------------------------------------------------------------------

		public void addAll( final SettingsDataContainer... elements) {
			
			// Only one event is fired, for the row where the first given element ends up, even
			// when several are added; an empty array changes nothing.
			List<SettingsDataContainer> list = Arrays.asList( elements) ; 
			
			if ( list.size() > 0) {

				final SettingsDataContainer firstElement = list.get(0);
				
				sdcList.addAll(list) ;

				doSort() ;
				
				final int index = sdcList.indexOf(firstElement);
				fireIntervalAdded(this, index, index);
			}
		}

		// --------------------------------------------------------------------------
		
		public void addAll( final List<SettingsDataContainer> elements) {

			// Same as the array version: one single-row event for the first element's final
			// position.
			if ( elements.size() > 0) {

				final SettingsDataContainer firstElement = elements.get(0);
				
				sdcList.addAll( elements ) ;
				
				doSort() ;
				
				final int index = sdcList.indexOf( firstElement) ;
				fireIntervalAdded( this, index, index);
			}
		}

		// --------------------------------------------------------------------------
		
		public int indexOf(final SettingsDataContainer element) {
			return sdcList.indexOf( element) ;
		}

		// --------------------------------------------------------------------------
		
		public void clear() {
			
			// Taken before clearing so the event covers the old rows; four entries give rows 0 to
			// 3, and an empty list fires nothing.
			final int index = sdcList.size() - 1;
			sdcList.clear();
			
			if ( index >= 0) {
				fireIntervalRemoved( this, 0, index);
			}
			
		}

		// --------------------------------------------------------------------------
		
		public void remove(final SettingsDataContainer element) {
			
			// Looked up before removal, since the element has no index afterwards.
			final int index = sdcList.indexOf(element);
			sdcList.remove(element);
			
			fireIntervalRemoved(this, index, index);
		}

		// --------------------------------------------------------------------------
	    
	    public boolean contains( final SettingsDataContainer elem ) {
	    	
	    	boolean retval = false ;
	    	
	    	for ( SettingsDataContainer sdc : sdcList ) {
	    		
	    		// Uses the same isTheSame test as the list's addElement check.
	    		if ( SettingsDataContainer.isTheSame( sdc, elem ) ) {
	    			
	    			retval = true ;
	    			break ;
	    		}
	    	}
	    	
	        return retval ;
	    }

		// --------------------------------------------------------------------------
		
		public boolean isSorting() {
			return doSort ;
		}

		// --------------------------------------------------------------------------
		
		public void setDoSorting(final boolean doSort) {

			this.doSort	= doSort ;
			
			// Applies the new setting to the current contents at once.
			doSort() ;
		}

		// --------------------------------------------------------------------------
		
		public String toString() {
			return sdcList.toString() ;
		}
	}

	// --------------------------------------------------------------------------
	
	private class SettingsDataContainerRenderer extends SSUserGridRow implements ListCellRenderer<SettingsDataContainer> {

		// --------------------------------------------------------------------------

		public SettingsDataContainerRenderer() {
			super( false ) ;
		}

		// --------------------------------------------------------------------------

		public Component getListCellRendererComponent(final JList<? extends SettingsDataContainer> list,
				final SettingsDataContainer sdc,
				final int index, final boolean isSelected, final boolean cellHasFocus) {
 
			// The three grid cells are the user, the domain and the server display name from the
			// settings user object.
			final String[] textA = new String[3] ;
			textA[0] = sdc.getUser() ;
			textA[1] = sdc.getDomain() ;
			textA[2] = sdc.getSettingsUserObject().getDisplayServerName() ;
						
			setGridValues( textA ) ;
 
			// ----
			if (isSelected) {
				// The same renderer object draws every row, so colours are set on each call;
				// otherwise a selected row's colours would carry over to the next.
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			setFont(list.getFont()) ;

			return this ;
		}

	}

	// --------------------------------------------------------------------------

   private static class SettingsDataContainerComparator implements Comparator<SettingsDataContainer> {
	
		public int compare(final SettingsDataContainer o1, final SettingsDataContainer o2) {
			
			// A null first argument sorts first even when both are null; otherwise a null second
			// argument sorts last.
			if ( o1 == null ) {
				return -1 ;
				
			} else if ( o2 == null ) {
				return 1 ;
			}
				
			final String str1 = o1.getDisplayName();
			final String str2 = o2.getDisplayName();
			
			// Compares display names ignoring case, so "alice" and "Alice" compare as equal.
			return str1.compareToIgnoreCase( str2);
		}
	}

	// --------------------------------------------------------------------------

}
