package com.rentazo.fa.view.oe.nbasket.editor;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.CurrencyOEBAD;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeData;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.view.oe.currencies.CurrencyComboBox;
import com.rentazo.util.Util;

import java.awt.Component;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;

/**
 * A table cell editor based on a currency combo box that
 * offers the currencies allowed by the entry's destination.
 */
public class NBCurrencyBasketTableCellEditor extends NBComboBoxBasketTableCellEditor
{

	/**
	 * Read once at class load from the system property "blankCurrency". It is true only when that
	 * property equals "true", ignoring case.
	 */
	private static boolean blankCurrency = Boolean.getBoolean( "blankCurrency" );

	/**
	 * Shared empty vector used only to construct the combo. Items are replaced on every edit.
	 */
	private static Vector dummyVector = new Vector();

	public NBCurrencyBasketTableCellEditor()
	{
		super( new CurrencyComboBox( dummyVector ) );
	}// end constructor

	private OEFieldDestination getDestination( String destinationString )
	{
		OEFieldDestination returnDest = null;
		OEDestinations destinations = OEServerConnection.getDestinations();
		if ( destinations != null )
		{
			// Returns null when the server connection has no destinations.
			returnDest = destinations.findDestination( destinationString );
		} // end if()

		return returnDest;
	}// end method getDestination()

	public Component getTableCellEditorComponent( JTable table, Object value,
		boolean isSelected, int row, int column )
	{
		CurrencyComboBox currencyCombo = ( CurrencyComboBox )this.getComponent();
		// Emptied first, so if the entry, symbol data or destination is missing, no currencies
		// from the previous row remain.
		currencyCombo.setItems( new Vector() );

		// The superclass call must come first. It stores the table that findBasketEntry below
		// reads.
		Component comp = super
							.getTableCellEditorComponent( table, value, isSelected, row, column );
		BasketEntry basketEntry = findBasketEntry( row );
		if ( basketEntry != null )
		{
			SymbolData symbolData = basketEntry.getSymbolDataBlocking();
			if ( symbolData != null )
			{
				String destString = getDestString( basketEntry );
				populateComboBox( symbolData, destString, basketEntry );
			} // end if()
		} // end if()

		return comp;
	}// end method getTableCellEditorComponent()

	private String getDestString( BasketEntry basketEntry )
	{
		String destString = "";
		OEBasketAttributeData destAttribute = basketEntry
			.getAttribute( BasketConstants.DESTINATION );
		if ( destAttribute != null )
		{
			destString = destAttribute.toString();
		} // end if()

		return destString;
	}// end method getDestString()

	private void populateComboBox( SymbolData symbolData, String destinationString,
		BasketEntry entry )
	{
		CurrencyComboBox currencyCombo = ( CurrencyComboBox )this.getComponent();
		OEFieldDestination destF = getDestination( destinationString );

		if ( destF != null )
		{
			OEDestinations destinations = OEServerConnection.getDestinations();
			if ( destinations != null )
			{
				List<Currency> currencies = destinations.getAllowedCurrencies( destF );
				// Sorted first and then given the empty currency at index 0, so the blank choice
				// stays at the top.
				Collections.sort( currencies );
				currencies.add( 0, Currencies.getEmptyCurrency() );
				currencyCombo.setItems( currencies );

				// determine the default value
				String strCurrencyValue =
					getDefaultCurrencyString( symbolData, blankCurrency );
				// The CURRENCY attribute must be a CurrencyOEBAD. When it is absent or already
				// holds a currency, the default is not written.
				CurrencyOEBAD currencyOEBAD = ( CurrencyOEBAD )entry
												.getAttribute( BasketConstants.CURRENCY );
				if ( currencyOEBAD != null && Util.isEmpty( currencyOEBAD.toString(), true ) )
					currencyOEBAD.setValue( strCurrencyValue, symbolData );
			} // end if()
		} // end if()
	}// end method populateComboBox()

	public String[] getOptions()
	{
		List<OEFieldDestination> destinationNames =
			OEServerConnection.getActiveDestinations( false );
		// The array has one slot per active destination. A null destination leaves its slot null.
		String[] options = new String[ destinationNames.size() ];
		for ( int i = 0; i < options.length; i++ )
		{
			OEFieldDestination dest = destinationNames.get( i );
			if ( dest != null )
			{
				options[ i ] = dest.getDestination();
			} // end if()
		} // end for()

		Util.sortStringArray( options, true );

		return options;
	}// end method getOptions()

}// end class NBCurrencyBasketTableCellEditor
