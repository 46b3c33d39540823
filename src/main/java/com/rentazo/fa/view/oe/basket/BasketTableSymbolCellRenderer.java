/*
 * Renderer for symbol cells that passes every argument unchanged to BasketTableCellRenderer, so it
 * draws exactly like the base renderer.
 */
package com.rentazo.fa.view.oe.basket;

import java.awt.Component;

import javax.swing.JTable;

public class BasketTableSymbolCellRenderer extends BasketTableCellRenderer
{
    public Component getTableCellRendererComponent(JTable inTable, Object inValue, boolean inIsSelected, boolean inHasFocus, int inRow, int inColumn)
    {
        return super.getTableCellRendererComponent(inTable, inValue, inIsSelected, inHasFocus, inRow, inColumn);
    }
}
