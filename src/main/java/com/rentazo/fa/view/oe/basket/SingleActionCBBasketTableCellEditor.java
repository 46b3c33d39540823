package com.rentazo.fa.view.oe.basket;

/**
 * This is the table cell editor for an action that produces a single order.
 */
public class SingleActionCBBasketTableCellEditor extends ComboBoxBasketTableCellEditor
{
    public SingleActionCBBasketTableCellEditor()
    {
        // Each editor owns its own combo box, filled when the editor is built.
        super(new SingleActionCB());
    }
}
