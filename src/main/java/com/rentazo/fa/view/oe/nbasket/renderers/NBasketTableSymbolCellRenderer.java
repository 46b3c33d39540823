/*
 * Symbol-column cell renderer that adds no behaviour of its own: its constructor and rendering
 * method both pass straight through to the basket table's base renderer.
 */
package com.rentazo.fa.view.oe.nbasket.renderers;

import java.awt.Component;

import javax.swing.JTable;

public class NBasketTableSymbolCellRenderer
        extends NBasketTableCellRenderer
{
    public NBasketTableSymbolCellRenderer()
    {
        super();
    }

    @Override
    public Component getTableCellRendererComponent(JTable inTable, Object inValue, boolean inIsSelected, boolean inHasFocus,
                                                   int inRow, int inColumn)
    {
        return super.getTableCellRendererComponent(inTable, inValue, inIsSelected, inHasFocus, inRow, inColumn);
    }
}
