package com.rentazo.fa.view.oe.nbasket.editor;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.DestinationOEBAD;
import com.rentazo.fa.data.oe.basket.OrderTypeOEBAD;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.oe.OEView;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

/**
 * This is a <code>TableCellEditor</code> for OrderType columns.
 * 
 */
public class NBOrderTypeBasketTableCellEditor extends NBComboBoxAbstractTableCellEditor
{
    public NBOrderTypeBasketTableCellEditor() { }
    
    public NBOrderTypeBasketTableCellEditor(NJComboBox combo)
    {
        super(combo);
    }
    
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }
    
    protected void updateComboBoxItems(JTable table, Object value, int row, int column)
    {
        setComboItems(getOrderTypeList());
    }
    
    /**
     * This method returns a list of order types that are valid for the destination
     * <b>and</b> that appear in the list of order types of the system.
     * 
     * It also provides an empty space as the first entry in the list. The empty entry
     * ensures that an invalid order type is not submitted in the case where a valid
     * order type is not selected.
     * 
     * @return List<String> of order types.
     */
    private List<String> getOrderTypeList()
    {
        // We want to take a list of all the order types in the system, and
        // eliminate any that are not valid for the selected destination.
        List<OEFieldOrderType> allowedOrderTypes = OrderTypeOEBAD.getListOrderTypes();
        List<String> orderTypes = new ArrayList<String>();
        
        // With no basket entry, destinations, destination or symbol, the full system list is
        // offered without filtering.
        if (basketEntry != null)
        {
            DestinationOEBAD destinationAD = (DestinationOEBAD)basketEntry.getAttribute(BasketConstants.DESTINATION);
            OEDestinations destinations = OEServerConnection.getDestinations();
            if (destinations != null)
            {
                OEFieldDestination destination = destinationAD.getDestinationValue();
                SymbolData symbolData = basketEntry.getSymbolDataNoWait();
                if (destination != null && symbolData != null)
                {
                    List<OEFieldOrderType> orderTypesList = OEView.getOrderTypeList(destination, symbolData, true);
                    // Keeps only the types valid for this destination and symbol, in the system
                    // list's order.
                    allowedOrderTypes.retainAll(orderTypesList);
                }
            }
        }
        if (allowedOrderTypes.size() > 0)
        {
            for (OEFieldOrderType orderType : allowedOrderTypes)
            {
                // Display strings are the combo items, and transformComboItemToValue hands them
                // back unchanged.
                orderTypes.add(orderType.getDisplayString());
            }
        }
        // A blank entry is always first, even when no order types remain, so nothing is chosen by
        // default.
        orderTypes.add(0, " ");
        return orderTypes;
    }

    protected Object transformValueToComboItem(Object value)
    {
        return transformValueToString(value);
    }

    protected Object transformComboItemToValue(Object value)
    {
        return value;
    }
}
