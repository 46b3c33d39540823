/*
 * Document model for a currency amount field that filters typed or pasted text down to digits,
 * commas and one decimal point, and expands K to thousands. It starts out holding "0" and tells
 * the owning EntryValidation to revalidate after every removal.
 */
package com.rentazo.fa.view.oe.fx;

import com.rentazo.fa.view.oe.fx.ui.EntryValidation;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class CcyAmountDocument extends PlainDocument {
	int numberOfDecimals;
	EntryValidation entryValidation;
	Double amount;

	public CcyAmountDocument(EntryValidation entryValidation) {
		this.entryValidation = entryValidation;
		try {
			// Calls super directly so the initial zero bypasses the filtering in insertString.
			super.insertString(0, String.valueOf('0'),null);
		} catch (BadLocationException e) {
			
		}
	}

	
	// supports K suffix (thousands) when not entered at the start and before any decimal point
	public void insertString( int offset, String  str, AttributeSet attr ) throws BadLocationException {
		StringBuilder sb = new StringBuilder();
		int i;
		// Tracks whether a decimal point is already present, so any later dot, whether in the
		// document or in str, is dropped.
		boolean decimalFound = getText(0, getLength()).contains(".");

		for (i = 0; i < str.length(); ++i) {
			char c = str.charAt(i);
			// K counts only when str goes in past the start; typing k after 25 gives 25000, while
			// k at offset 0 is dropped.
			if (offset > 0) {
				if (! decimalFound ) {
					if (c == 'K' || c == 'k') {
						sb.append("000");
					}
				}
			}
			if ( Character.isDigit(c) || c == ',' ) {
				sb.append(c);
			}
			if (c == '.') {
				if (! decimalFound) {
					sb.append(c);
					decimalFound = true;
				}
			}
		}
		
		super.insertString(offset, sb.toString(), attr);
	}
	
	
	public void remove(int offset, int length) throws BadLocationException {
		// When a leading $ is affected, the remaining text is reduced to digits only, dropping
		// commas and any decimal point.
		boolean fixDollar = offset == 0 && getLength() > 0  && getText(0, 1).equals("$");
		super.remove(offset, length);
		if (fixDollar == true) {
			StringBuilder sb = new StringBuilder();
			// reformat string
			String currentText = getText(0, getLength());
			for (int idx = 0; idx < getLength(); ++idx) {
				char c = currentText.charAt(idx);
				if ( Character.isDigit(c) ) {
					sb.append(c);
				}
			}
	        super.replace(0, getLength(), sb.toString(), null);
		}
        entryValidation.isEntryValid();
	}
}
