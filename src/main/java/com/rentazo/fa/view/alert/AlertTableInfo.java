/*
 * Builds the option arrays for alert field pickers: the number fields from FieldIDList, plus
 * customer fields and the field with ID 3841 when asked for, sorted and turned into display
 * strings, with an optional blank entry first.
 */
package com.rentazo.fa.view.alert;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.resources.ResourceHandler;

import java.util.Collections;
import java.util.Vector;

public class AlertTableInfo {
	protected static ResourceHandler resourceHandler;

	public static String[] getFields() {
		return getFields(false, false, false);
	}

	public static String[] getFieldsPlusBlank() {
		return getFields(true, false, false);
	}

    public static String[] getFieldsPlusBlankWithCustomer() {
        return getFields(true, false, true);
    }

    public static String[] getFieldsPlusSymbol() {
        return getFields(true, true, false);
    }

	private static String[] getFields(boolean withBlankSelection, boolean withSymbol, boolean withCustomer) {
		Vector<FieldID> fieldListVector = FieldIDList.findAllNumberFields(false, withCustomer);

        if (withSymbol) {
            FieldID fid = FieldIDList.get(3841);
            fieldListVector.addElement(fid);
        }

		Collections.sort(fieldListVector);

        // With a blank choice every field moves one slot down, so three fields give a four-entry
        // array whose index 0 holds " ".
        int offset = withBlankSelection ? 1 : 0;

		String[] fieldArray = new String[fieldListVector.size() + offset];
		for (int i = 0; i < fieldListVector.size(); i++) {
			FieldID	fid	= fieldListVector.elementAt(i);
			fieldArray[i + offset] = fid.toString();
		}
		if (withBlankSelection) {
            fieldArray[0] = " ";
		}
		return fieldArray;
	}
}
