/*
 * Edits a basket row's currency through a CurrencyComboBox whose items depend on the row's
 * destination. Each time editing starts, the box is emptied first. If the row has symbol data and
 * its destination is known to the server connection, the box is filled with the sorted allowed
 * currencies behind an empty currency. The entry's currency attribute is then reset to the
 * symbol's default.
 */
package com.rentazo.fa.view.oe.basket;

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
 * Extends combobox editor
 * Specifically functions with currency fields in that it computes
 * the currency choice list and the default value.
 */
public class CurrencyBasketTableCellEditor extends ComboBoxBasketTableCellEditor {
  //cache the blankCurrency property and the empty vector for reuse
  private static boolean blankCurrency = Boolean.getBoolean("blankCurrency");
  /**
   * Only used to build the combo box; the real items are set on each edit.
   */
  protected static Vector<?> dummyVector = new Vector<>();

  public CurrencyBasketTableCellEditor() {
    super(new CurrencyComboBox(dummyVector));
  }

	/**
	 * Returns null when the server connection has no destinations or none matches the string.
	 */
	protected OEFieldDestination getDestination( final String destinationString )
	{
		OEFieldDestination returnDest = null;
		OEDestinations destinations = OEServerConnection.getDestinations();
		if( destinations != null )
		{
			returnDest = destinations.findDestination(destinationString);
		}
		return returnDest;
	}

  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                                               int row, int column) {
    CurrencyComboBox currencyCombo = (CurrencyComboBox) getComponent();
    // Emptying first means a row without symbol data or a known destination offers no currencies
    // instead of the previous row's list.
    currencyCombo.setItems(new Vector());
    // The superclass records table and row, which findBasketEntry needs.
    Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
    BasketEntry basketEntry = findBasketEntry(row);
    if( basketEntry != null )
    {
      SymbolData symbolData = basketEntry.getSymbolDataBlocking();
      if( symbolData != null )
      {
        String destString = getDestString( basketEntry );
        populateComboBox(symbolData, destString, basketEntry);
      }
    }
    return comp;
  }

	private String getDestString( BasketEntry basketEntry )
  {
    // An entry without a destination attribute yields the empty string.
    String destString = "";
    OEBasketAttributeData destAttribute = basketEntry.getAttribute(BasketConstants.DESTINATION);
    if( destAttribute != null )
    {
      destString = destAttribute.toString();
    }
    return destString;
  }

	/**
   * Compute and set the valid currency strings for a destination
   */
  protected void populateComboBox(SymbolData symbolData, String destinationString, final BasketEntry entry)
  {
    CurrencyComboBox currencyCombo = (CurrencyComboBox) getComponent();
		OEFieldDestination destF = getDestination(destinationString);
		if( destF != null )
		{
			OEDestinations destinations = OEServerConnection.getDestinations();
			if( destinations != null )
			{
				List<Currency> currencies = destinations.getAllowedCurrencies(destF);
				Collections.sort(currencies);
				// The empty currency is inserted after sorting so it stays first.
				currencies.add(0, Currencies.getEmptyCurrency());
				currencyCombo.setItems(currencies);
				// Starting an edit overwrites the entry's currency with the symbol's default; the
				// blankCurrency system property is passed as the flag to default to none.
				String strCurrencyValue = getDefaultCurrencyString(symbolData, blankCurrency);
				CurrencyOEBAD currencyOEBAD = (CurrencyOEBAD) entry.getAttribute(BasketConstants.CURRENCY);
				if (currencyOEBAD != null) {
					currencyOEBAD.setValue(strCurrencyValue, symbolData);
				}
			}
		}
  }

	/**
	 * Lists active destination names, not currencies; a null destination leaves a null slot before
	 * the sort.
	 */
	public String[] getOptions() {
		List<OEFieldDestination> destinationNames = OEServerConnection.getActiveDestinations(false);
		String[] options = new String[destinationNames.size()];
		for (int i = 0; i < options.length; i++) {
			OEFieldDestination dest = destinationNames.get(i);
			if (dest != null) {
				options[i] = dest.getDestination();
			}
		}
		Util.sortStringArray(options, true);
		return options;
	}
}
