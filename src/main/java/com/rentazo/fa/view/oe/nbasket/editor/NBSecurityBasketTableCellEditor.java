/*
 * Shows a basket row's security identifier in a read-only text field. When editing starts, the
 * row's model entry is looked up. If the entry has symbol data, the field's text is replaced with
 * the symbol's alternate ID for the entry's ID source type, or emptied when the entry has no ID
 * source.
 */
package com.rentazo.fa.view.oe.nbasket.editor;

import com.rentazo.fa.data.IDSource;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.IDSourceOEBAD;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeData;
import com.rentazo.fa.view.oe.nbasket.NBasketTableModel;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

public class NBSecurityBasketTableCellEditor extends DefaultCellEditor {
	
	public NBSecurityBasketTableCellEditor() {
		super(new JTextField());
	}	
	
	private OEFieldDestination getDestination(String destinationString) {
		
		OEFieldDestination returnDest = null;
		OEDestinations destinations = OEServerConnection.getDestinations();
		
		if (destinations != null) {
			returnDest = destinations.findDestination(destinationString);	
		}
		
		return returnDest;
	}
	
	/**
	 * Expects a model row index, since the caller converts the view row first; returns null
	 * without a table.
	 */
	public BasketEntry findBasketEntry(JTable table, int row) {
		BasketEntry entry = null;
		if (table != null) {
			NBasketTableModel model = (NBasketTableModel) table.getModel();
			entry = model.getEntryAt(row);
		}
		return entry;
	}
	
	public Component getTableCellEditorComponent(
			JTable table, Object value, boolean isSelected, int row, int column) {
		
		// Called first so the text field is set up from value; its text is then overwritten below
		// when the entry has symbol data.
		Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
		
		BasketEntry basketEntry = this.findBasketEntry(table, table.convertRowIndexToModel(row));
		
		if (basketEntry != null) {
			SymbolData symbolData = basketEntry.getSymbolDataBlocking();
			if (symbolData != null) {		
				
				String destString = getDestString(basketEntry) ;
				populateSecurity(basketEntry, symbolData, destString);
			}
		}			
		return comp;
	}

	private String getDestString(BasketEntry basketEntry) {
		
		String destString = "";
		OEBasketAttributeData destAttribute = basketEntry.getAttribute(BasketConstants.DESTINATION);
		
		if (destAttribute != null) {
			destString = destAttribute.toString();
		}
		
		return destString;
	}	
	
	/**
	 * Returns null if the entry has no ID source attribute.
	 */
	private IDSource getSourceID(BasketEntry basketEntry) {
		
		IDSource idSource = null;
		
		IDSourceOEBAD idSourceAD = (IDSourceOEBAD) basketEntry.getAttribute(BasketConstants.ID_SOURCE);
		if (idSourceAD != null) {
			idSource = (IDSource) idSourceAD.getValue();
		}
		
		return idSource;
	}
	
	/**
	 * Makes the field non-editable on every edit that has symbol data; the alternate ID is looked
	 * up by the ID source's type string.
	 */
	private void populateSecurity(BasketEntry basketEntry, SymbolData symbolData, String destinationString) {
		
		IDSource idSource = getSourceID(basketEntry);

	    JTextField securityTF = (JTextField)this.getComponent();
	    securityTF.setEditable(false);
	    
	    if (idSource != null) {
	    	if (symbolData != null) {
				String sourceIDType = idSource.getTypeID();
				String securityID = symbolData.getAlternateID(sourceIDType);
				securityTF.setText(securityID);	
	    	}
	    } else {
	    	// With no ID source there is no identifier type to look up, so the field is cleared.
	    	securityTF.setText("");
	    }
	}    	
}
