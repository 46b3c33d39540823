/*
 * Renders allocation account list entries by type: empty commission entries in italics, trading
 * accounts in italics with a marker and tooltip, other ABCommissionInfo entries with an allocation
 * tooltip, and anything else exactly as the base AccountRenderer does. Each path first lets the
 * base renderer set up the component, then adjusts its font, text or tooltip.
 */
package com.rentazo.allocationBunching.view;

import com.rentazo.allocationBunching.data.commission.ABCommissionInfo;
import com.rentazo.allocationBunching.data.commission.EmptyABCommissionInfo;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.view.oe.renderers.AccountRenderer;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JList;

/**
 * This class renders the allocation accounts' names.
 * "Trading" accounts and empty entries are shown in italics,
 * and trading accounts are denoted with a tooltip.
 */
public class AllocationAccountRenderer extends AccountRenderer {

    /**
     * Constructor for AllocationAccountRenderer
     */
    public AllocationAccountRenderer() {
    }
    
    
	public Component getListCellRendererComponent(
	    JList list,
	    Object value,
	    int index,
	    boolean isSelected,
	    boolean cellHasFocus)
	{    	
		// The empty type is tested first, so it takes its own path even when it is also an
		// ABCommissionInfo.
		if (value instanceof EmptyABCommissionInfo)
		{
			return getEmptyAccountListCellRendererComponent(list, value, index, isSelected, cellHasFocus);		
		}
		else if (value instanceof ABCommissionInfo)
		{
			return getTradingAccountListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		}
		else
		{			
			return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		}	   	   		
	}
	
	protected Component getTradingAccountListCellRendererComponent(
		    JList list,
		    Object value,
		    int index,
		    boolean isSelected,
		    boolean cellHasFocus)
	{
		// The base call runs first so the changes below override what it set on this component,
		// which is returned for every row.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		ABCommissionInfo abcInfo = (ABCommissionInfo)value;		
        if (abcInfo.getTradingAccount()) {
            // Italic copy of the list font keeping its name and size, so plain Dialog 12 becomes
            // italic Dialog 12; the text gains a " (t)" suffix, turning ACC1 into ACC1 (t), unless
            // CompanyBrand.isSAC() is true.
            Font f = list.getFont();
            setFont(new Font(f.getName(), Font.ITALIC, f.getSize()));
            if (CompanyBrand.isSAC()) {
                setText(value.toString());
            } else {
                setText(value.toString() + " (t)");
            }
            setToolTipText("Trading Account");
        } else {
            setToolTipText("Allocation Account");
        }

		return this;
	}

	protected Component getEmptyAccountListCellRendererComponent(
		    JList list,
		    Object value,
		    int index,
		    boolean isSelected,
		    boolean cellHasFocus)
	{
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);		
		Font f = list.getFont();
		setFont(new Font(f.getName(), Font.ITALIC, f.getSize()));

		setText(value.toString());
		return this;
	}
	
}
