package com.rentazo.fa.view.oe.currencies;

import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.util.StringComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * ComboBox that works with Currency objects.
 * 
 */

@SuppressWarnings({
    "serial", "unchecked", "rawtypes"
})
public class CurrencyCodeComboBox extends JComboBox
{
    // keyed by currency code
    private HashMap<String, Currency> currencyCodeMap = new HashMap<String, Currency>();
    // keyed by currency full name
    private HashMap<String, Currency> currencyFullNameMap = new HashMap<String, Currency>();
    private List<String> items = new ArrayList<String>();
    private final boolean useFullName;


    public CurrencyCodeComboBox(boolean activeOnly, boolean useFullName)
    {
        super();
        this.useFullName = useFullName;

        if (activeOnly)
        {
            setCurrencyList(Currencies.getActiveCurrencies());
        }
        else
        {
            setCurrencyList(Currencies.getCurrencies());
        }
        // Shows up to 15 rows before the popup scrolls.
        setMaximumRowCount(15);

    }


    public void setCurrencyList(Collection<Currency> currencyList)
    {
        items.clear();
        currencyCodeMap.clear();
        currencyFullNameMap.clear();

        if (currencyList != null)
        {
            for (Currency currency : currencyList)
            {

                String value = null;
                if (this.useFullName)
                {
                    value = currency.getFullName();
                }
                else
                {
                    value = currency.getName();
                }

                this.items.add(value);
                // Both maps are filled whatever the display mode, so lookups accept either form. A
                // repeated code or name keeps the last currency, while the list still shows every
                // entry.
                this.currencyCodeMap.put(currency.getName(), currency);
                this.currencyFullNameMap.put(currency.getFullName(), currency);
            }
        }

        // A new model replaces the old one, so the previous selection is lost.
        Collections.sort(this.items, new StringComparator());
        setModel(new DefaultComboBoxModel(items.toArray()));
    }


    public Currency getSelectedCurrency()
    {
        Currency currency = null;
        // Any location where a combo box is used, should be able to use this method to see what
        // was selected.
        // A combo will either be in full or abbreviated mode and the code needs to deal with both
        String value = (String) this.getSelectedItem();
        // Returns null when nothing is selected or the text matches no currency in the current
        // list.
        if (value != null)
        {
            if (this.useFullName)
            {
                currency = this.currencyFullNameMap.get(value);
            }
            else
            {
                currency = this.currencyCodeMap.get(value);
            }
        }

        return currency;
    }


    public void setSelectedCurrency(Currency currency)
    {
        String item = null;
        if (currency != null)
        {
            // Depending on the display mode (i.e. full or abbreviated name), set the selected item
            // accordingly
            if (this.useFullName)
            {
                item = currency.getFullName();
            }
            else
            {
                item = currency.getName();
            }

        }

        // A null item clears the selection. For an uneditable box, an item not in the list leaves
        // the current selection unchanged.
        setSelectedItem(item);

    }


    public void setSelectedCurrency(String currencyCodeOrFullName)
    {
        Currency currency = findCurrency(currencyCodeOrFullName);
        setSelectedCurrency(currency);
    }


    private Currency findCurrency(String currencyCodeOrFullName)
    {
        Currency currency = null;
        if (currencyCodeOrFullName != null)
        {
            // Depending on the display mode (i.e. full or abbreviated name), get the Currency
            // object accordingly
            if (this.useFullName)
            {
                // Tries the map for the display mode first, then the other one, so either a code
                // or a full name is accepted.
                currency = this.currencyFullNameMap.get(currencyCodeOrFullName);
                if (currency == null)
                {
                    currency = this.currencyCodeMap.get(currencyCodeOrFullName);
                }

            }
            else
            {
                currency = this.currencyCodeMap.get(currencyCodeOrFullName);
                if (currency == null)
                {
                    currency = this.currencyFullNameMap.get(currencyCodeOrFullName);
                }

            }
        }

        return currency;

    }

}
