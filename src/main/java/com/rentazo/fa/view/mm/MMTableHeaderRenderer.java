package com.rentazo.fa.view.mm;

import com.rentazo.fa.view.NTableHeaderRenderer;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * MMTableHeaderRenderer allows a unique renderer for MM order spinner
 */
public class MMTableHeaderRenderer extends NTableHeaderRenderer
{
    
    /**
     * Stays null until setBidAskIcon is called. Passing null to setIcon renders the header with no
     * icon.
     */
    Icon sortBidAskIcon;

    public MMTableHeaderRenderer(JTable table)
    {
        super(table);
    }

    /**
     * Overridden super method that puts the locally set bid/ask icon
     * on the rendered header component.
     */
     @Override
     public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
     {
         Component comp = null;
         // The icon is applied again on every render, so a new icon from setBidAskIcon shows on
         // the next repaint. Components of any other type get no icon.
         comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
          
         if (comp instanceof NTableHeaderRenderer ) {
             ((NTableHeaderRenderer)comp).setIcon(sortBidAskIcon);
         }
         else if (comp instanceof DefaultTableCellRenderer) {
             ((DefaultTableCellRenderer)comp).setIcon(sortBidAskIcon);
         } 
         return comp;

     }   
     
    /**
     * Stores the icon only. The header shows it the next time it is rendered.
     */
    public void setBidAskIcon(Icon icon) { sortBidAskIcon = icon; }
    
}
