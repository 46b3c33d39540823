/*
 * Identifies a basket attribute by an attribute domain and a type id, and saves or loads that pair
 * in SettingsData under keys built from a caller-given name plus short suffixes. Equality and
 * hashing use only the domain and the primary type id, so instances can key hash tables of fields.
 * When it is built from an array of types, the first entry becomes the primary type id, and
 * getOETypeID returns the whole array.
 */
package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.SettingsData;

/**
 * <p/>
 * Description: Used Internally to identify the Basket Attributes by attribute domain and type id.
 */
public class OEBasketAttributeDataID {
    protected int attributeDomain;
    protected int typeID;
    /**
     * Set only by setTypeID(int[]); setTypeID(int) leaves it as it was.
     */
    protected int[] allOETypes;

    // LIDs
    protected static final String FIELD_NAME_LID = ".fn";
    protected static final String FIELD_TYPE_LID = ".ft";
    protected static final String DOMAIN_LID = ".id";
    protected static final String ID_VALUE_LID = ".iv";

    public OEBasketAttributeDataID(int attributeDomain, int typeID) {
        this.setAttributeDomain(attributeDomain);
        this.setTypeID(typeID);
    }

    public OEBasketAttributeDataID(int attributeDomain, int[] typeID) {
        this.setAttributeDomain(attributeDomain);
        setTypeID(typeID); // This also sets allOETypes
    }

    public int getAttributeDomain() {
        return attributeDomain;
    }

    public void setAttributeDomain(int attributeDomain) {
        this.attributeDomain = attributeDomain;
    }

    /**
     * Returns the int[] when one was supplied, and otherwise the boxed primary type id, so callers
     * must check which type they got back.
     */
    public Object getOETypeID() {
        Object returnObject = null;
        if (allOETypes != null) {
            returnObject = allOETypes;
        } else {
            returnObject = getTypeID();
        }
        return returnObject;
    }

    public int getTypeID() {
        return typeID;
    }

    public void setTypeID(int typeID) {
        this.typeID = typeID;
    }

    public void setTypeID(int[] typeID) {
        // The first element becomes the primary id; an empty array throws
        // ArrayIndexOutOfBoundsException before allOETypes is assigned.
        this.typeID = typeID[0];
        allOETypes = typeID;
    }

    public String getIDString() {
        // For example, domain 1 and type 42 give ".id1.iv42".
        return DOMAIN_LID + getAttributeDomain() + ID_VALUE_LID + getTypeID();
    }

    public void loadLayout(String name, SettingsData layout) {
        int newAttributeDomain = layout.getInt(name + DOMAIN_LID, -1);
        setAttributeDomain(newAttributeDomain);
        // Domain 2 entries are matched by field name and type through FieldIDList; if a stored
        // name is not found, the type id keeps its previous value.
        if (newAttributeDomain == 2) {
            String fieldName = layout.get(name + FIELD_NAME_LID);
            int fieldType = layout.getInt(name + FIELD_TYPE_LID, -1);
            if (fieldName != null) {
                FieldID analyticField = FieldIDList.get(fieldName, fieldType);
                if (analyticField != null) {
                    setTypeID(analyticField.getID());
                }
            } else {
                // With no stored name, reads the numeric id key, which defaults to -1.
                int newID = layout.getInt(name + ID_VALUE_LID, -1);
                setTypeID(newID);
            }
        } else {
            int newID = layout.getInt(name + ID_VALUE_LID, -1);
            setTypeID(newID);
        }
    }

    public void saveLayout(String name, SettingsData layout) {
        layout.putInt(name + DOMAIN_LID, getAttributeDomain());
        // Domain 2 writes name and type instead of the numeric id; if FieldIDList has no entry for
        // the id, neither key is written.
        if (isAnalyticField()) { // search FieldLists to see if we can try and match by name
            FieldID analyticField = FieldIDList.get(getTypeID());
            if (analyticField != null) {
                String fieldName = analyticField.getTitle();
                int fieldType = analyticField.getType();
                layout.put(name + FIELD_NAME_LID, fieldName);
                layout.putInt(name + FIELD_TYPE_LID, fieldType);
            }
        } else {
            layout.putInt(name + ID_VALUE_LID, getTypeID());
        }
    }

    public String toString() {
        return getIDString();
    }

    public int hashCode() {
        int returnCode = 0;
        // Domain shifted into the upper bits, plus the type id; domain 1 and type 5 give 65541.
        // This matches equals, which compares the same two values.
        returnCode = getAttributeDomain() << 16;
        returnCode += getTypeID();
        return returnCode;
    }

    public boolean equals(Object inObject) {
        boolean isEqual = false;
        // allOETypes is ignored, so ids built from different type arrays with the same first entry
        // are equal.
        if (inObject instanceof OEBasketAttributeDataID) {
            if (getTypeID() == ((OEBasketAttributeDataID) inObject).getTypeID() &&
                getAttributeDomain() == ((OEBasketAttributeDataID) inObject).getAttributeDomain()) {
                isEqual = true;
            }
        }
        return isEqual;
    }

    public int[] getAllOETypes() {
        return allOETypes;
    }

    public boolean isAnalyticField() {
        return getAttributeDomain() == 2;
    }

    public boolean isBasketField() {
        return getAttributeDomain() == 0;
    }

    public boolean isOEField() {
        return getAttributeDomain() == 1;
    }
}
