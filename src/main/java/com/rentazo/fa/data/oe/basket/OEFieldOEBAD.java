/*
 * Presents one field of the OE message returned by findOEMessage as a basket attribute value. The
 * attribute ID's OE type ID picks the field, either as a single Integer field number or as an
 * int[] of candidate numbers. getValue and toString return that field's display string.
 * getDoubleValue reads the number from long or double fields. Each call looks the field up again,
 * so the result follows the current message.
 */
package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;

public class OEFieldOEBAD extends OEBasketAttributeData implements BasketNumberIdentifier {
	public OEFieldOEBAD() {
	}

	public OEFieldOEBAD(OEBasketAttributeDataID id) {
		super(id);
	}

	public int compareTo(Object obj) {
		return 0;
	}
	
	public OEField findOEField() {
		return findOEField(getID().getOETypeID());
	}
	
	/**
	 * An int[] is tried in order and stops at the first match. A null message, no match, or an ID
	 * that is neither Integer nor int[] returns null.
	 */
	public OEField findOEField(Object oeFieldID) {
		OEField returnField = null;
		OEMessage message = findOEMessage();
		if ((message != null)) {
			if (oeFieldID instanceof Integer) {
				returnField = message.findField(((Integer) oeFieldID).intValue());
			}
			else if (oeFieldID instanceof int[]) {
				// first field found in the message wins
				int fields[] = (int[]) oeFieldID;
				for (int i = 0; ((i < fields.length) && (returnField == null)); i++) {
					returnField = message.findField(fields[i]);
				}
			}
		}
		return returnField;
	}

	/**
	 * When no field is found this returns null, while toString returns "" in the same case.
	 */
	public Object getValue() {
		String displayString = null;
		OEField field = findOEField();
		if (field != null) {
			displayString = field.getDisplayString();
		}
		return displayString;
	}

	public String toString() {
		String displayString = "";
		OEField field = findOEField();
		if (field != null) {
			displayString = field.getDisplayString();
		}
		return displayString;
	}


	public void setValue(String value) {
		
	}

	public void setValue(Object value) {
	}


	/**
	 * Long fields are widened through getInteger. A missing field, or any other field type, yields
	 * 0.
	 */
	public double getDoubleValue() {
		double doubleValue = 0;
		OEField field = findOEField();
		if (field instanceof OEFieldLong) {
			doubleValue = ((OEFieldLong) field).getInteger();
		}
		else if (field instanceof OEFieldDouble) {
			doubleValue = ((OEFieldDouble) field).getDouble();
		}
		return doubleValue;
	}	
}
