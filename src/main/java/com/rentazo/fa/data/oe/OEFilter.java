package com.rentazo.fa.data.oe;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A message whose fields select other messages: a message matches when, for every field id the
 * filter holds, it has a field of that id equal to one of the filter's values (the same value, or
 * the same text as shown, ignoring case). A filter without fields matches every message.
 */
public class OEFilter extends OEMessage {

    public OEFilter() {
        super();
    }

    public void setSymbol(String symbol) {
        replaceField(new OEFieldString(19, symbol));
    }

    public boolean isMatch(OEMessage message) {
        if (message == null) {
            return false;
        }
        Set<Integer> fieldIDs = new LinkedHashSet<Integer>();
        for (OEField field : getAllFields()) {
            fieldIDs.add(field.getID());
        }
        for (Integer fieldID : fieldIDs) {
            if (!matchesField(message, fieldID)) {
                return false;
            }
        }
        return true;
    }

    private boolean matchesField(OEMessage message, int fieldID) {
        List<OEField> wanted = findFieldsList(fieldID);
        for (OEField field : message.findFieldsList(fieldID)) {
            String value = field.getDisplayString();
            for (OEField filterField : wanted) {
                if (field.equals(filterField) || value != null && value.equalsIgnoreCase(filterField.getDisplayString())) {
                    return true;
                }
            }
        }
        return false;
    }
}
