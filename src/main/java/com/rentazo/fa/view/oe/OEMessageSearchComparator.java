/*
 * Orders OEMessage objects by a list of field IDs, stopping at the first field whose comparison is
 * not zero. compareFields reduces OEField.compareTo to -1, 0 or 1. setSearchIds replaces the key
 * list used by later compares.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldEnumeration;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;

import java.util.Comparator;

public class OEMessageSearchComparator implements Comparator {

	/**
	 * The array constructor and setSearchIds keep the caller's array itself, so later changes to
	 * it affect ordering.
	 */
	int[] compareFieldIds = null;

	OEMessageSearchComparator(int fieldId) {
		compareFieldIds = new int[1];
		compareFieldIds[0] = fieldId;
	}

	OEMessageSearchComparator(int[] fieldIDs) {
		compareFieldIds = fieldIDs;
	}

	/**
	 * A compareTo result of 5 becomes 1, -3 becomes -1, and 0 stays 0.
	 */
	public int compareFields(OEField field1, OEField field2) {
		int returnValue = -1;
		if (field1.compareTo(field2) == 0) {		
			returnValue = 0;
		} else if (field1.compareTo(field2) > 0) {
			returnValue = 1;
		}
		return returnValue;
	}

	public void setSearchIds(int[] ids) {
		compareFieldIds = ids;
	}

	public int compare(Object object1, Object object2) {
		// Stays -1 when either object is not an OEMessage. A message that lacks a field sorts
		// before one that has it.
		int returnValue = -1;
		if ((object1 instanceof OEMessage) && (object2 instanceof OEMessage)) {
			OEMessage message1 = (OEMessage) object1;
			OEMessage message2 = (OEMessage) object2;

			OEField field1, field2;

			// With ids {A, B}: if message1 has A and message2 lacks it, the result is 1 and the
			// loop stops. If both lack A, the result is 0 and B decides.
			for (int i = 0; i < compareFieldIds.length; i++) {
				if ((field1 = message1.findField(compareFieldIds[i])) != null) {
					// The second field is looked up by the first field's own ID.
					if ((field2 = message2.findField(field1.getID())) != null) {
						// Enumeration fields are compared only when they are also OEFieldLong.
						if (field1 instanceof OEFieldEnumeration) {
							if (field1 instanceof OEFieldLong) {
								returnValue = compareFields(field1, field2);
							}
						} else {
							returnValue = compareFields(field1, field2);
						}
					} else {
						returnValue = 1;
					}
				} else if (message2.findField(compareFieldIds[i]) != null) {
					returnValue = -1;
				} else {
					returnValue = 0;
				}

				if (returnValue != 0) {
					break;
				}
			}
		}
		return returnValue;
	}
}
