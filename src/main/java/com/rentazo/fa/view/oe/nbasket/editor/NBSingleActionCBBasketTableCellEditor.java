/*
 * Combo-box basket cell editor that differs from its parent only by supplying a new
 * NBSingleActionCB.
 */
package com.rentazo.fa.view.oe.nbasket.editor;

import com.rentazo.fa.view.oe.nbasket.NBSingleActionCB;

public class NBSingleActionCBBasketTableCellEditor extends NBComboBoxBasketTableCellEditor
{

    public NBSingleActionCBBasketTableCellEditor()
    {
        super(new NBSingleActionCB());
    }

}
