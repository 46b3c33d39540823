/*
 * Provides a DefaultCellEditor around a combo box whose selected item is the cell value, with
 * editing starting on a single click. An optional string array fills the combo's items. Each
 * editing start records the table and cell so findBasketEntry and resetSecurityID act on the
 * current row, and resetComplete, the ResetSecurityIDListener callback, refreshes that row on the
 * Swing event thread. getDefaultCurrencyString gives subclasses a currency default for a symbol.
 */
package com.rentazo.fa.view.oe.nbasket.editor;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.ResetSecurityIDListener;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.oe.nbasket.NBasketTableModel;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 *
 * A table cell editor based on a combo box that
 * returns the selected value of the combo box.
 *
 */
public class NBComboBoxBasketTableCellEditor extends DefaultCellEditor
     implements ItemListener, ResetSecurityIDListener
{

	/**
	 * One static border instance is shared by all editors of this class.
	 */
	private static EmptyBorder emptyBorder = new EmptyBorder( 0, 0, 0, 0 );

	private String[] options;
	/**
	 * Assigned only by the no-argument constructor; the other two constructors declare a local of
	 * the same name, so for them this field stays null.
	 */
	private JComboBox comboBox;

	/* cell editor variables */
	protected JTable table;
	protected Object value;
	protected boolean isSelected;
	protected int row, column;
	/**
	 * A single click starts editing, instead of the double click DefaultCellEditor uses for combo
	 * boxes.
	 */
	private int CLICK_COUNT_TO_START = 1; // number of clicks to start to edit a cell

	public NBComboBoxBasketTableCellEditor()
	{
		super( new NJComboBox() );
		this.setClickCountToStart( CLICK_COUNT_TO_START );
		comboBox = ( JComboBox )getComponent();
		comboBox.addItemListener( this );
		comboBox.setBorder( emptyBorder );
	}

	/**
	 * The supplied combo is used as given, gaining only the item listener and the empty border.
	 */
	public NBComboBoxBasketTableCellEditor( JComboBox inComboBox )
	{
		super( inComboBox );
		this.setClickCountToStart( CLICK_COUNT_TO_START );
		JComboBox comboBox = ( JComboBox )getComponent();
		comboBox.addItemListener( this );
		comboBox.setBorder( emptyBorder );
	}

	/**
	 * Options are added before the item listener is registered, so item events fired while the
	 * list is filled do not reach this editor.
	 */
	public NBComboBoxBasketTableCellEditor( String[] options )
	{
		super( new NJComboBox() );
		this.setClickCountToStart( CLICK_COUNT_TO_START );
		setOptions( options );
		JComboBox comboBox = ( JComboBox )getComponent();
		comboBox.addItemListener( this );
		comboBox.setBorder( emptyBorder );
	}

	/**
	 * Returns the value of the editor.
	 */
	public Object getCellEditorValue()
	{
		// The selected item is returned as is, with no conversion, so the cell receives the
		// combo's item object.
		JComboBox comboBox = ( JComboBox )getComponent();
		return comboBox.getSelectedItem();
	}

	public String[] getOptions()
	{
		return options;
	}

	public void setOptions( String[] options )
	{
		this.options = options;
		// A null array is stored but leaves the combo's current items in place.
		if ( options != null )
		{
			JComboBox comboBox = ( JComboBox )getComponent();
			comboBox.removeAllItems();
			for ( int i = 0; i < options.length; i++ )
			{
				comboBox.addItem( options[ i ] );
			}
		}
	}

	// implement TableCellEditor
	public Component getTableCellEditorComponent( JTable table, Object value,
		boolean isSelected, int row, int column )
	{
		// Recorded so findBasketEntry() and resetComplete refer to the cell being edited.
		this.table = table;
		this.value = value;
		this.isSelected = isSelected;
		this.row = row;
		this.column = column;

		return super.getTableCellEditorComponent( table, value,
			isSelected, row, column );
	}

	public BasketEntry findBasketEntry()
	{
		return findBasketEntry( row );
	}

	public BasketEntry findBasketEntry( int row )
	{
		BasketEntry entry = null;
		// Before the first edit the table is null, so the lookup yields null.
		if ( table != null )
		{
			NBasketTableModel model = ( NBasketTableModel )table.getModel();
			entry = model.getEntryAt( row );
		}
		return entry;
	}

	// implement interface 'ItemListener'
	public void itemStateChanged( ItemEvent e )
	{
	}

	protected String getDefaultCurrencyString( SymbolData symbolData, boolean useEmpty )
	{
		// A null symbol gives null; otherwise Currencies decides the string, using useEmpty as
		// passed.
		if ( symbolData != null )
		{
			return Currencies.getCurrencyString( symbolData, useEmpty );
		}
		else
		{
			return null;
		}
	}

	void resetSecurityID()
	{
		BasketEntry entry = findBasketEntry();
		if ( entry != null )
		{
			// This editor is passed as the ResetSecurityIDListener, so the entry can call
			// resetComplete on it.
			entry.resetSecurityID( this );
		}
	}

	public void resetComplete()
	{

		// The refresh is queued on the Swing event thread; table and row are read when it runs, so
		// an edit started on another row meanwhile changes which row is refreshed.
		SwingUtilities.invokeLater( new Runnable()
				{
					public void run()
					{
						NBasketTableModel model =
							( NBasketTableModel )table.getModel();
						// Only the single recorded row is reported as updated, not the whole
						// table.
						model.fireTableRowsUpdated( row, row );
					}
				}
			);
	}

}
