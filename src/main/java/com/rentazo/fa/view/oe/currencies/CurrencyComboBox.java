/*
 * Combo box whose items are Currency objects, by default the full list from Currencies, read once
 * when the class loads. Selecting by string and testing membership by string both resolve the text
 * first as an ID and then as a name, and then check the current model, so only currencies actually
 * listed can be selected.
 */
package com.rentazo.fa.view.oe.currencies;

import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.view.common.ui.NJComboBox;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

/**
 * ComboBox that works with Currency objects.
 * 
 */
@SuppressWarnings({
    "unchecked", "rawtypes"
})
public class CurrencyComboBox extends NJComboBox
{

    boolean useFullName = false;
    static Collection<Currency> items = Currencies.getCurrencies();


    public CurrencyComboBox(ComboBoxModel aModel)
    {
        super(aModel);

    }


    public CurrencyComboBox(Object[] items)
    {
        super(items);
    }


    public CurrencyComboBox(Vector<?> items)
    {
        super(items);
    }


    public CurrencyComboBox()
    {
        super(items.toArray());
    }


    public CurrencyComboBox(boolean useFullName)
    {
        super(items.toArray());
        setUseFullName(useFullName);
    }


    public void setUseFullName(boolean useFullName)
    {
        this.useFullName = useFullName;
    }


    public boolean isUseFullName()
    {
        return this.useFullName;
    }


    public void setSelectedCurrency(String currencyString)
    {
        if (currencyString != null)
        {
            Currency currency = Currencies.getCurrencyByID(currencyString);
            if (currency == null)
            {
                currency = Currencies.getCurrencyByName(currencyString);
            }

            // The cast requires a DefaultComboBoxModel; a model of any other type given through
            // the constructor or setModel fails here with ClassCastException.
            DefaultComboBoxModel model = (DefaultComboBoxModel) getModel();

            int index = model.getIndexOf(currency);
            // A string unknown to Currencies, or known but not in this list, clears the selection
            // to null, while a null string leaves the selection unchanged.
            if (index == -1)
            {
                currency = null;
            }

            this.setSelectedItem(currency);
        }

    }


    public Currency getSelectedCurrency()
    {
        return (Currency) this.getSelectedItem();
    }


    public void setItems(List<?> newItems)
    {
        // The new model selects its first item, or nothing when the list is empty.
        setModel(new DefaultComboBoxModel(newItems.toArray()));
    }


    public boolean containsCurrency(String currencyString)
    {
        boolean hasCcy = false;
        // Uses the same ID-then-name lookup as setSelectedCurrency, but only reports whether the
        // model holds the currency and never changes the selection; null input gives false.
        if (currencyString != null)
        {
            Currency currency = Currencies.getCurrencyByID(currencyString);
            if (currency == null)
            {
                currency = Currencies.getCurrencyByName(currencyString);
            }

            DefaultComboBoxModel model = (DefaultComboBoxModel) getModel();

            int index = model.getIndexOf(currency);
            if (index != -1)
            {
                hasCcy = true;
            }
        }

        return hasCcy;
    }

}
