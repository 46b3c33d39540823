/*
 * Shows, in place of the cell's own value, the first peg restriction field found among the row
 * message's fields with id 30; when there is none, the cell object becomes null.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldRestrictions;
import com.rentazo.fa.data.oe.OEMessage;

import java.awt.Component;
import java.util.Enumeration;

import javax.swing.JTable;

public class PegTypeOETableCellRenderer extends StringOETableCellRenderer {
	
	@Override
	public Component getTableCellRendererComponent(
			JTable inTable,
			Object inValue,
			boolean inIsSelected, 
			boolean inHasFocus, 
			int inRow, 
			int inColumn) {
		super.getTableCellRendererComponent(inTable, inValue, inIsSelected, inHasFocus, inRow, inColumn);
		// This must follow the super call, which sets the row field that getPegType reads.
		theCellObject =  getPegType(); 
		return this;
	}
	
	protected OEField getPegType() {
		OEField pegField = null;
    Object obj = tableModel.getRowMessage(row);
    if ( obj != null ) {
    	if ( obj instanceof OEMessage ) {
    		OEMessage sourceMessage = (OEMessage)obj;
    		// Only the first restriction whose isPeg is true is used; other fields with id 30 are
    		// skipped.
    		Enumeration enumeration = sourceMessage.findFields(30);
    		while (enumeration.hasMoreElements()) {
    			 Object field = enumeration.nextElement();
       		 if ( field instanceof OEFieldRestrictions ) {
       			 OEFieldRestrictions rest = (OEFieldRestrictions)field;
       			 if ( rest.isPeg() ) {
       				 pegField = rest;
       				 break;
       			 }
       		 }
    		}
    	}
    }
    return pegField;
	}

}
