/*
 * Renders table header cells by handing each call to the header's current default renderer, or to
 * itself when there is none, then setting colors, tooltip, font, icon and text on that delegate.
 * For a DefaultTableCellRenderer the returned component is the delegate itself, so these setters
 * show in the cell being painted. When the column model is a SortTableColumnModel, the icon is
 * built from up to four pieces, joined side by side through ImageUtil: a custom-field icon on the
 * far left, then a click-trading icon, the model's header icon and an ascending or descending sort
 * icon. Text passes through breakupText, which subclasses can override to fit the column width.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.data.CustomFieldID;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.oe.CustomMDLogViewItem;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.view.oe.OELogTableModel;
import com.rentazo.fa.view.qw.QWTable;

import java.awt.Component;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

//--------------------------------------------------------------------------------------------------------------------
public class SortTableHeaderRenderer
		extends DefaultTableCellRenderer
{
	//----------------------------------------------------------------------------------------------------------------
	protected DefaultTableCellRenderer origDelegate;

	//----------------------------------------------------------------------------------------------------------------
	public SortTableHeaderRenderer()
	{
		// With no wrapped renderer the instance stands in as its own delegate.
		this( null );
	}

	//----------------------------------------------------------------------------------------------------------------
	public SortTableHeaderRenderer( DefaultTableCellRenderer inDefault )
	{
		super();
		if ( inDefault != null )
		{
			origDelegate = inDefault;
		}
		else
		{
			origDelegate = this;
		}
	}

	//----------------------------------------------------------------------------------------------------------------
	private DefaultTableCellRenderer findDelegate( JTable inTable )
	{
		// Starts from this renderer so that a null table makes it paint itself; otherwise the
		// header's default renderer is looked up on every call, so a header renderer swapped in
		// later is still used. That renderer must be a DefaultTableCellRenderer or the cast fails.
		DefaultTableCellRenderer delegate = this;
		if ( inTable != null )
		{
			delegate = (DefaultTableCellRenderer) inTable.getTableHeader().getDefaultRenderer();
		}

		return delegate;
	}

	//----------------------------------------------------------------------------------------------------------------
	@Override
	public Component getTableCellRendererComponent( JTable inTable, Object inValue, boolean inIsSelected, boolean inHasFocus, int inRow, int inCol )
	{
		Component comp = null;
		DefaultTableCellRenderer delegate = findDelegate( inTable );
		// When this renderer is itself the header's default renderer, calling the delegate would
		// re-enter this method without end, so the superclass paints instead.
		if ( this == delegate ) // if not wrapping a custom renderer (e.g., wrapped renderer so we must always call it first)
		{
			comp = super.getTableCellRendererComponent( inTable, inValue, inIsSelected, inHasFocus, inRow, inCol );
		}
		else
		{
			comp = delegate.getTableCellRendererComponent( inTable, inValue, inIsSelected, inHasFocus, inRow, inCol );
		}
		
		if ( inTable != null )
		{
			// Header colors are copied only when ViewUtil finds a root View for the table and the
			// table has a header.
			View view = ViewUtil.getRootView( inTable );
			if ( view != null )
			{
				JTableHeader header = inTable.getTableHeader();
				if ( header != null )
				{
					// use the header's colors
					delegate.setForeground( header.getForeground() );
					delegate.setBackground( header.getBackground() );
				}
			}
		}

		delegate.setHorizontalTextPosition( SwingConstants.LEADING ); // we need the dad gum icon in the middle so we get text  || icon || icon

		// A null value becomes empty text, so the tooltip and the label never show the word null.
		String text = ( inValue == null ) ? "" : inValue.toString();
		delegate.setToolTipText( text );
		delegate.setFont( inTable.getFont() ); // explicitly set the font always here as it may have changed

		TableColumnModel tcm = inTable.getColumnModel();
		// a sort column model may need sort and header icons shown
		if ( tcm instanceof SortTableColumnModel )
		{
			SortTableColumnModel stcm = (SortTableColumnModel) tcm;
			// The index counts the model's columns in display order and is -1 when no sort column
			// is set or it is no longer in the model, so the test below then matches no column.
			int sortColumn = stcm.getSortColumnIndex();
			Icon headerIcon = null;
			Icon sortIcon = null;
			Icon clickTradingIcon = null;
			Icon customFieldIcon = null;
			Icon newIcon = null;
			if (inTable instanceof QWTable.QWKeyedTable)
			{
				// The header value must be a String here, or the cast fails.
				String headerValue = (String)stcm.getColumn(inCol).getHeaderValue();
				clickTradingIcon = ((QWTable.QWKeyedTable)inTable).getColumnClickTradingIcon( headerValue );
				FieldID fieldID = ((QWTable.QWKeyedTable)inTable).getColumnFieldID(inCol);
				if (fieldID instanceof CustomFieldID){
					customFieldIcon = WrappingHeaderCellRenderer.CUSTOM_FIELD_COLUMN_ICON;
				}
			}
			else if(inTable.getModel() instanceof OELogTableModel){
				OELogTableModel oeTableModel = (OELogTableModel) inTable.getModel();
				// The view column is turned into a model index before asking the log model for its
				// header item, since columns may have been moved.
				TableColumn column = stcm.getColumn(inCol);
				if(column != null){
					OELogViewItem logViewItem = oeTableModel.getHeaderItem(column.getModelIndex());
					if(logViewItem instanceof CustomMDLogViewItem){
						customFieldIcon = WrappingHeaderCellRenderer.CUSTOM_FIELD_COLUMN_ICON;
					}
				}
			}
			if ( stcm.isHeaderSortIconVisible() && sortColumn == inCol )
			{
				if ( stcm.getAscending() )
				{
					sortIcon = getAscendingSortIcon();
				}
				else
				{
					sortIcon = getDescendingSortIcon();
				}
			}
			headerIcon = stcm.getHeaderIcon( inCol );
			// A gap of zero makes the joined icons touch.
			int gap = 0;
			// Example: a sorted column with click-trading and header icons gives click-trading,
			// header and sort images left to right in one image.
			if ( headerIcon != null && sortIcon != null && clickTradingIcon !=null )
			{
				// combine the images side by side into one
				BufferedImage bi = ImageUtil.appendImage( ImageUtil.toBufferedImage( delegate, clickTradingIcon ), ImageUtil.toBufferedImage( delegate, headerIcon ), gap, 0 );
				bi = ImageUtil.appendImage( bi, ImageUtil.toBufferedImage( delegate, sortIcon ), gap, 0 );
				newIcon = new ImageIcon( bi );
			}
			else if ( sortIcon != null ) // sort icon is visible
			{
				// Reached with a click-trading icon only when the header icon is null, since the
				// case with all three was taken above.
				if ( clickTradingIcon != null ) // column with h&s icons is sorted
				{
					BufferedImage bi2 = ImageUtil.appendImage( ImageUtil.toBufferedImage( delegate, clickTradingIcon ), ImageUtil.toBufferedImage( delegate, sortIcon ), gap, 0 );
					newIcon = new ImageIcon( bi2 );
				}
				else if ( headerIcon != null ) // there's a header icon -- append new sort icon to header icon
				{
					BufferedImage bi2 = ImageUtil.appendImage( ImageUtil.toBufferedImage( delegate, headerIcon ), ImageUtil.toBufferedImage( delegate, sortIcon ), gap, 0 );
					newIcon = new ImageIcon( bi2 );
				}
				else // just sort icon
				{
					newIcon = sortIcon;
				}
			}
			else // no sort icon, just column icon
			{
				if ( clickTradingIcon != null ) // column with h&s icons
				{
					if ( headerIcon != null ) // column with header & h&s icons
					{
						BufferedImage bi2 = ImageUtil.appendImage( ImageUtil.toBufferedImage( delegate, clickTradingIcon ), ImageUtil.toBufferedImage( delegate, headerIcon ), gap, 0 );
						newIcon = new ImageIcon( bi2 );
					}
					else
					{
						newIcon = clickTradingIcon;
					}
				}
				else if ( headerIcon != null )
				{
					newIcon = headerIcon;
				}
			}
			// The custom-field icon always goes leftmost, ahead of whatever was built above.
			if ( customFieldIcon != null ){//insert the icon to the left of the other icon
				if ( newIcon != null ){
					BufferedImage bi2 = ImageUtil.appendImage( ImageUtil.toBufferedImage( delegate, customFieldIcon ), ImageUtil.toBufferedImage( delegate, newIcon ), gap, 0 );
					newIcon = new ImageIcon( bi2 );
				}
				else{
					newIcon = customFieldIcon;
				}
			}
			delegate.setHorizontalTextPosition( SwingConstants.LEADING ); // we need the dad gum icon in the middle again
			// Setting null when no piece applies clears any icon left on the reused renderer by an
			// earlier header cell.
			delegate.setIcon( newIcon );
		}

		// Width is read through the view column index, the same index the table passed in.
		int width = inTable.getColumnModel().getColumn( inCol ).getWidth();
		delegate.setText( breakupText( text, width, delegate ) );
		return comp;
	}

	//----------------------------------------------------------------------------------------------------------------
	public String breakupText( String text, int columnWidth, DefaultTableCellRenderer origRenderer )
	{
		// Returns the text unchanged; the width and renderer are there for overriding classes that
		// wrap the text.
		return text;
	}

	//----------------------------------------------------------------------------------------------------------------
	protected Icon getAscendingSortIcon()
	{
		// UIManager gives null when the look and feel defines no such icon, and a null sort icon
		// is then handled as if the column were unsorted.
		return UIManager.getIcon( "Table.ascendingSortIcon" );
	}

	//----------------------------------------------------------------------------------------------------------------
	protected Icon getDescendingSortIcon()
	{
		return UIManager.getIcon( "Table.descendingSortIcon" );
	}
}
