/*
 * Combo-box editor for a basket row's order side. Each time the items are refreshed, it lists only
 * buy and sell for futures-related or option symbols and the full side list otherwise, converting
 * each entry to its display string.
 */
package com.rentazo.fa.view.oe.nbasket.editor;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.oe.basket.OrderSideOEBAD;
import com.rentazo.fa.view.common.ui.NJComboBox;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

public class NBSideComboBoxTableCellEditor extends NBComboBoxAbstractTableCellEditor
{
    public NBSideComboBoxTableCellEditor()
    {
    }
    
    public NBSideComboBoxTableCellEditor(NJComboBox combo)
    {
        super(combo);
    }
    
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		return super.getTableCellEditorComponent(table, value, isSelected, row, column);
	}
    
    protected void updateComboBoxItems(JTable table, Object value, int row, int column)
    {
        // Ignores its arguments; the list depends only on the basketEntry field held by the parent
        // editor.
        setComboItems(getSideList());
    }
    
    private List<String> getSideList()
    {
        String[] options = null;

        // With no entry, or no symbol data available yet, the full side list is used.
        if (basketEntry != null)
        {
            SymbolData sd = basketEntry.getRealSymbolDataNoWait();
            if (sd != null)
            {
                // check for futures related symbols or options
                if (SymbolDataUtil.isFuturesRelated(sd) || sd.isAnyOption())
                {
                    options = OrderSideOEBAD.getBuySellOnlyStrings();
                }                   
            }
        }
        
        if (options == null)
        	options = OrderSideOEBAD.getNBStringOptions();
        
    	ArrayList<String> list = new ArrayList<>();
    	for (int i=0; i<options.length; i++)
    	{
			// Each option goes through the same conversion used for cell values, so items and the
			// displayed value match as strings.
			String item = (String)transformValueToComboItem(options[i]);
			list.add(item);
    	}
    	return list;                            
    }
    
    protected Object transformValueToComboItem(Object value)
    {
    	return transformValueToString(value);
    }
    
    /**
     * Items are already the strings stored as values, so nothing is converted back.
     */
    protected Object transformComboItemToValue(Object value)
    {
    	return value;
    }
}
