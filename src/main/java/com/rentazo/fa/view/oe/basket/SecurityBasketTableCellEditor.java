/*
 * Shows a read-only security id in a basket table cell. When editing starts, the row's BasketEntry
 * is fetched from the table's BasketTableModel, and its symbol data is fetched with a blocking
 * call. The text field is then filled with the symbol's alternate id of the type named by the
 * entry's ID_SOURCE attribute. If the entry has no id source, the field is cleared. If there is no
 * entry or no symbol data, the field keeps the text that DefaultCellEditor set from the cell
 * value.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.IDSource;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.IDSourceOEBAD;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeData;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * The SecurityBasketTableCellEditor shows the security id of the entry's
 * symbol for the entry's id source, in a text field that is not editable.
 */
public class SecurityBasketTableCellEditor extends DefaultCellEditor
{
    public SecurityBasketTableCellEditor()
    {
        super( new JTextField() );
    }

    /**
     * Returns null when the server connection has no destinations or none matches the given name.
     */
    protected OEFieldDestination getDestination( String destinationString )
    {
        OEFieldDestination returnDest = null;
        OEDestinations destinations = OEServerConnection.getDestinations();

        if ( null != destinations )
        {
            returnDest = destinations.findDestination( destinationString );

        }

        return returnDest;
    }


    /**
     * Returns null when the table is null; otherwise the model must be a BasketTableModel or the
     * cast fails.
     */
    public BasketEntry findBasketEntry( JTable table, int row )
    {
        BasketEntry entry = null;
        if ( table != null )
        {
            BasketTableModel model = (BasketTableModel)table.getModel();
            entry = model.getEntryAt( row );
        }
        return entry;
    }    

    public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
    {
        // The superclass runs first so that populateSecurity can overwrite the text
        // DefaultCellEditor put in the field.
        Component comp = super.getTableCellEditorComponent( table, value, isSelected, row, column );
        BasketEntry basketEntry = findBasketEntry(table,row);        
        if ( basketEntry != null )
        {
            SymbolData symbolData =basketEntry.getSymbolDataBlocking();
            if (null != symbolData)
            {
                String destString = getDestString(basketEntry);
                populateSecurity(basketEntry,symbolData, destString);                
            }
        }

        return comp;
    }

	private String getDestString(BasketEntry basketEntry)
	{
		// An entry without a DESTINATION attribute gives an empty string rather than null.
		String destString = "";
		OEBasketAttributeData destAttribute =basketEntry.getAttribute( BasketConstants.DESTINATION );
		if(null != destAttribute)
		{
			destString = destAttribute.toString();
		}		
		return destString;
	}
	
	private IDSource getSourceID(BasketEntry basketEntry)
	{
		// Stays null when the entry has no ID_SOURCE attribute, which makes populateSecurity clear
		// the field.
		IDSource idSource = null;
		IDSourceOEBAD idSourceAD = (IDSourceOEBAD) basketEntry.getAttribute( BasketConstants.ID_SOURCE );
		if ( null != idSourceAD )
		{
			idSource = (IDSource)idSourceAD.getValue();
		}		
		return idSource;
	}
	
    protected void populateSecurity( BasketEntry basketEntry, SymbolData symbolData, String destinationString)
    {
		IDSource idSource = getSourceID(basketEntry);

        JTextField securityTF = (JTextField)getComponent();
        // Editing is turned off on every call, so the user can only view the id.
        securityTF.setEditable( false );
        if ( null != idSource)
        {
	        if( null != symbolData)
	        {
	        	//look up the symbol's alternate id of the same type
	        	//as the entry's id source
	        	String sourceIDType = idSource.getTypeID();  	
	            String securityID  = symbolData.getAlternateID( sourceIDType);
	            securityTF.setText( securityID );
	        }
        }
        else
        {
        	securityTF.setText("");
        }

    }

}
