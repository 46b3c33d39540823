package com.rentazo.fa.view;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.event.SortChangedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.event.KeyListener;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * SortTableColumnModel is a DefaultTableColumnModel that
 * tracks the sorted column and the sort order.
 *
 */
//--------------------------------------------------------------------------------------------------------------------
public class SortTableColumnModel
		extends DefaultTableColumnModel
{
	//----------------------------------------------------------------------------------------------------------------
	protected static ResourceHandler resourceHandler = ResourceManager.getResourceHandler("com.rentazo.fa.resources.FieldIDBundle",
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	/**
	 * Every column added through addColumn gets this preferred width, replacing whatever width it
	 * had beforehand.
	 */
	public static final int DEFAULT_COLUMN_WIDTH = 60;
	protected TableColumn sortColumn;

	protected boolean ascending;

	protected boolean bShowHeader = true;

	protected JTableHeader tableHeader = null;

	protected boolean sortIconVisible = false;

	protected JTable table; // needed for access to default header renderer

	protected KeyListener keyListener;

	//----------------------------------------------------------------------------------------------------------------
	public SortTableColumnModel( JTable inTable )
	{
		this( inTable, true );
	}

	//----------------------------------------------------------------------------------------------------------------
	public SortTableColumnModel( JTable inTable, boolean inbShowHeader )
	{
		super();
		bShowHeader = inbShowHeader;
		table = inTable;
	}

	//----------------------------------------------------------------------------------------------------------------
	public void setKeyListener( KeyListener listener )
	{
		keyListener = listener;
	}

	//----------------------------------------------------------------------------------------------------------------
	public void setTableHeader( JTableHeader headerRenderer )
	{
		tableHeader = headerRenderer;
	}

	//----------------------------------------------------------------------------------------------------------------
	public boolean isHeaderSortIconVisible()
	{
		return sortIconVisible;
	}

	//----------------------------------------------------------------------------------------------------------------
	public void setHeaderSortIconVisible( boolean visible )
	{
		sortIconVisible = visible;
		table.getTableHeader().repaint();
	}

	//----------------------------------------------------------------------------------------------------------------
	public boolean getAscending()
	{
		return ascending;
	}

	//----------------------------------------------------------------------------------------------------------------
	public void setAscending( boolean isAscending )
	{
		ascending = isAscending;
	}

	//----------------------------------------------------------------------------------------------------------------
	public void setSortColumn( int inSortColumnIndex )
	{
		// Sorts ascending on a newly chosen column; choosing the current sort column again flips
		// the direction instead.
		setSortColumn( inSortColumnIndex, true );
	}

	//----------------------------------------------------------------------------------------------------------------
	public void setSortColumn( int inSortColumnIndex, boolean notifyOthers )
	{
		setSortColumn( inSortColumnIndex, true, notifyOthers );
	}

	//----------------------------------------------------------------------------------------------------------------
	public void setSortColumnNoToggle( int inSortColumnIndex, boolean isAscending, boolean notifyOthers )
	{
	    // Applies isAscending as given, even when the column is already the sort column.
	    setSortColumn(inSortColumnIndex, isAscending, notifyOthers, false);
	}
	
	//----------------------------------------------------------------------------------------------------------------
	public void setSortColumn( int inSortColumnIndex, boolean isAscending, boolean notifyOthers )
	{
	    setSortColumn(inSortColumnIndex, isAscending, notifyOthers, true);
	}

	//----------------------------------------------------------------------------------------------------------------
    private void setSortColumn( int inSortColumnIndex, boolean isAscending, boolean notifyOthers, boolean toggleIfSameColumn )
	{
		// An empty model or a negative index leaves the sort column, direction and icon as they
		// are, and posts no event.
		if ( tableColumns.size() <= 0 || inSortColumnIndex < 0 )
		{
			return; // no work to do
		}

		// check current sort column for toggle and to remove sort icon if changed
		TableColumn newSortColumn = getColumn( inSortColumnIndex );
		// Columns are compared by object, not index. On a match the isAscending argument is
		// ignored and the current direction is flipped.
		if ( toggleIfSameColumn && newSortColumn == sortColumn ) // toggle if sorting on same col
		{
			isAscending = ! ascending; // toggle
		}

		// unset sort icon on previous sort column
		setHeaderSortIconVisible( false );

		// update the sort column. note column *index* is against table -- not model.
		sortColumn = newSortColumn;

		// now set the sort icon in proper direction on this column
		ascending = isAscending;
		// The header is repainted through the table, so this model needs a non-null table before
		// any sort is set.
		setHeaderSortIconVisible( true );

		if ( notifyOthers )
		{
			// The event is posted under this model's toString() value.
			notifySortChanged();
		}
	}

	//----------------------------------------------------------------------------------------------------------------
	public void notifySortChanged()
	{
		SortChangedEvent se = new SortChangedEvent( this );
		EventRegistry.postEvent( toString(), se );
	}

	//----------------------------------------------------------------------------------------------------------------
	public void setSortColumnAscending( int inSortColumnIndex, boolean isAscending )
	{
		// update sort order (asc / desc)
		ascending = isAscending;

		// update sort column if it's changing, and set sort icon
		if ( tableColumns.size() > 0 )
		{
			// No negative-index check here, unlike setSortColumn; an index outside the model
			// throws from getColumn.
			TableColumn newSortColumn = getColumn( inSortColumnIndex );
			if ( newSortColumn != sortColumn ) // only set the values if changing
			{
				// hide sort indicator on last sorted column
				setHeaderSortIconVisible( false );
				// update the sort column if it's changing; we must track in table column since model column may be changing position in the table
				sortColumn = newSortColumn;
			}
			// set icon -- even if this is same column, we need to make sure that table has updated sort image (asc/desc) correctly
			setHeaderSortIconVisible( true );
		}
	}

	//----------------------------------------------------------------------------------------------------------------
	public void setSortColumn( TableColumn inSortColumn )
	{
		// Only stores the column; no icon repaint and no event, so the header shows the change
		// only on its next repaint.
		sortColumn = inSortColumn;
	}

	//----------------------------------------------------------------------------------------------------------------
	public TableColumn getSortColumn()
	{
		return sortColumn;
	}

	//----------------------------------------------------------------------------------------------------------------
	public int getSortColumnIndex()
	{
		// Returns the column's current view position, or -1 when no sort column is set or it is no
		// longer in the model. Example: columns A, B, C with B sorted gives 1.
		int index = -1;
		boolean bFound = false;
		// This only excludes code that synchronizes on the same column list.
		synchronized ( tableColumns )
		{
			for ( TableColumn tc : tableColumns )
			{
				++index;
				if ( tc == sortColumn )
				{
					bFound = true;
					break;
				}
			}
		}
		// Without this, a missing column would report the last position, size minus one.
		if ( !bFound )
		{
			index = -1;
		}

		return index;
	}

    @Override
	//----------------------------------------------------------------------------------------------------------------
    public void addColumn( TableColumn aColumn )
    {
		SortTableHeaderRenderer sortRenderer = null;
        // Sort icons exist only when the header is shown; otherwise columns keep their own header
        // renderer.
        if ( bShowHeader )
		{
			// need to create delegate renderer so we delegate appropriately (to main or teardown table renderer)
			DefaultTableCellRenderer defaultHeaderRenderer = null;
			if ( table != null )
			{
				// The cast requires the header's default renderer to be a
				// DefaultTableCellRenderer.
				defaultHeaderRenderer = (DefaultTableCellRenderer) table.getTableHeader().getDefaultRenderer();
			}
			// create special renderer for sort column
			sortRenderer = new SortTableHeaderRenderer( defaultHeaderRenderer ); // wrap current renderer (so multiple teardowns/reinstantiations work)
			aColumn.setHeaderRenderer( sortRenderer );
		}

        aColumn.setPreferredWidth( DEFAULT_COLUMN_WIDTH );
        // Subclasses can call superAddColumn to add a column without the renderer and width set
        // here.
        superAddColumn( aColumn );
    }

    //----------------------------------------------------------------------------------------------------------------
    protected void superAddColumn( TableColumn aColumn )
	{
		  super.addColumn( aColumn );
	}

    //----------------------------------------------------------------------------------------------------------------
    public Icon getHeaderIcon( int index )
    {
        // No header icon by default; the renderer adds one only when a subclass returns it.
        return null;
    }
}
