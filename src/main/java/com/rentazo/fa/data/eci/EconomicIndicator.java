package com.rentazo.fa.data.eci;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One economic indicator (a symbol such as a jobs or inflation figure) and the latest value of
 * each of its fields, as the economic indicator service sends them.
 */
public class EconomicIndicator {

    private final String name;
    private final Map<String, Object> fieldValues = new LinkedHashMap<String, Object>();

    public EconomicIndicator(String name) {
        this.name = name;
    }

    /**
     * @return the indicator's symbol
     */
    public String getName() {
        return name;
    }

    /**
     * @return the indicator's display name (its {@link EconomicIndicatorField#DISPLAY_NAME}
     *         field), its symbol until that has come
     */
    public synchronized String getDescription() {
        final Object description = fieldValues.get(EconomicIndicatorField.DISPLAY_NAME);
        return description == null ? name : description.toString();
    }

    /**
     * @return the names of the fields the indicator has values for
     */
    public synchronized Iterator<String> getAvailableFieldNames() {
        return new ArrayList<String>(fieldValues.keySet()).iterator();
    }

    /**
     * @return the field's latest value (a String or a Double), null when there is none
     */
    public synchronized Object getFieldValue(String fieldName) {
        return fieldValues.get(fieldName);
    }

    synchronized void setFieldValue(String fieldName, Object value) {
        fieldValues.put(fieldName, value);
    }

    @Override
    public synchronized String toString() {
        return name + " " + fieldValues;
    }
}
