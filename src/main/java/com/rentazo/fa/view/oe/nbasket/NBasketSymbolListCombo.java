/*
 * Combo box listing the user's basic group lists as basket sources. It is filled once at
 * construction, starts with nothing selected, and has auto-complete enabled.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.rentazo.fa.view.common.ui.NJComboBox;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

public class NBasketSymbolListCombo extends NJComboBox<NBasketSymbolList>
{
    public NBasketSymbolListCombo()
    {
        setPrototypeDisplayValue("mmmmmmmmmmmm");
        fillComboMenu();

        setAutoCompleteEnabled(true);
    }

    /**
     * A plain string is wrapped in a throwaway list with no group whose display name is that
     * string, so the combo can size its width from it. Null or empty clears the prototype.
     */
    public void setPrototypeDisplayValue(final String prototypeDisplayValue)
    {
        if ((prototypeDisplayValue != null)
                && (prototypeDisplayValue.length() != 0))
        {
            super.setPrototypeDisplayValue(new NBasketSymbolList(null)
            {
                public String getDisplayName()
                {
                    return prototypeDisplayValue;
                }
            });
        }
        else
        {
            super.setPrototypeDisplayValue(null);
        }
    }

    /**
     * Returns null while nothing is selected, which is the state right after construction.
     */
    public NBasketSymbolList getSelectedSymbolList()
    {
        return (NBasketSymbolList) getSelectedItem();
    }

    private void fillComboMenu()
    {
        Vector<NBasketSymbolList> symbolListsVector = NBasketSymbolList.getBasketSymbolLists();
        setModel(new DefaultComboBoxModel<NBasketSymbolList>(symbolListsVector));
        // Index -1 leaves the box empty, so the user must choose a list rather than getting the
        // first one by default.
        setSelectedIndex(-1);
    }

}
