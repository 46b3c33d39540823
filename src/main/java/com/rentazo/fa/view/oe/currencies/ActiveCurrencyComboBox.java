/*
 * Currency combo box limited to active currencies, optionally headed by a blank "None" entry that
 * an empty selection maps to. The active list and its blank-headed copy are read once, when the
 * class loads, and shared by every instance.
 */
package com.rentazo.fa.view.oe.currencies;

import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.ComboBoxModel;

@SuppressWarnings({
    "unchecked", "rawtypes"
})
public class ActiveCurrencyComboBox extends CurrencyComboBox
{

    static Collection<Currency> activeItems = Currencies.getActiveCurrencies();
    static Currency blankCcy = new Currency("None", "", "");
    static List activeItemsWithBlank = new ArrayList<Currency>(activeItems);
    static
    {
        // The blank goes only into the copy, at index 0, so activeItems stays without it.
        activeItemsWithBlank.add(0, blankCcy);
    }

    // True only when the includeBlank constructor asked for the blank; the other constructors
    // leave it false.
    private boolean hasBlank = false;

    public ActiveCurrencyComboBox(ComboBoxModel aModel)
    {
        super(aModel);

    }


    public ActiveCurrencyComboBox(Object[] items)
    {
        super(items);

    }


    public ActiveCurrencyComboBox(Vector<?> items)
    {
        super(items);

    }


    public ActiveCurrencyComboBox()
    {
        super(activeItems.toArray());
    }


    public ActiveCurrencyComboBox(boolean includeBlank)
    {
        // The blank "None" item is first here only when includeBlank is true.
        super(includeBlank ? activeItemsWithBlank.toArray() : activeItems.toArray());
        hasBlank = includeBlank;
    }


    @Override
    public void setSelectedCurrency(String currencyString)
    {
        // With a blank present, null or whitespace-only input selects index 0, the "None" entry;
        // any other input, or any input when there is no blank, goes to the superclass lookup.
        if (hasBlank && (currencyString == null || currencyString.trim().isEmpty()))
        {
            if (this.getItemCount() >= 1)
            {
                setSelectedIndex(0);
            }
        }
        else
        {
            super.setSelectedCurrency(currencyString);
        }
    }

}
