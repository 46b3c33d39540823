package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEMessage;

/**
 * One attribute (cell) of a basket entry, identified by an OEBasketAttributeDataID. The attribute
 * knows the entry that holds it, so it can read and write its sibling attributes, the entry's
 * symbol data and the order message sent for the entry.
 * <p/>
 * The field bundle keeps one prototype per column; entries get their own copies through clone.
 */
public abstract class OEBasketAttributeData implements Cloneable, Comparable<Object> {
    /**
     * Key suffix under which the value is stored in a layout.
     */
    protected static final String VALUE_LID = ".v";

    /**
     * Raised while an attribute writes itself to a layout, so that toString can give the saved
     * (subscribed) form rather than the display form.
     */
    protected static boolean savingLayout = false;

    protected OEBasketAttributeDataID iD;
    protected BasketEntry parentBasketEntry;
    protected String name;

    public OEBasketAttributeData() {
    }

    public OEBasketAttributeData(OEBasketAttributeDataID iD) {
        setID(iD);
    }

    public abstract Object getValue();

    public abstract void setValue(Object value);

    public abstract void setValue(String value);

    public abstract int compareTo(Object o);

    public OEBasketAttributeDataID getID() {
        return iD;
    }

    public void setID(OEBasketAttributeDataID iD) {
        this.iD = iD;
    }

    public BasketEntry getParentBasketEntry() {
        return parentBasketEntry;
    }

    public void setParentBasketEntry(BasketEntry parentBasketEntry) {
        this.parentBasketEntry = parentBasketEntry;
    }

    /**
     * The name of a broker strategy parameter held in this attribute; null for ordinary columns.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The order message field this attribute is copied to, from the column definition; 0 when the
     * column maps to no message field.
     */
    public int getOEMessageID() {
        int oeMessageID = 0;
        if (iD != null) {
            BasketTableField field = OEBasketFieldList.get(iD);
            if ((field != null) && (field.getOEMessageID() != null)) {
                oeMessageID = field.getOEMessageID().intValue();
            }
        }
        return oeMessageID;
    }

    /**
     * Attributes outside the basket domain only reflect the order message or the symbol data, so
     * they are not written to layouts.
     */
    public boolean isTransient() {
        return (iD == null) || !iD.isBasketField();
    }

    public String getDisplayString() {
        return toString();
    }

    /**
     * The text saved in a layout and read back by setLayoutValue.
     */
    public String getLayoutString() {
        return toString();
    }

    public void setLayoutValue(String value) {
        setValue(value);
    }

    public void loadLayout(String name, SettingsData layout) {
        String value = layout.get(name + VALUE_LID);
        if (value != null) {
            setLayoutValue(value);
        }
    }

    public void saveLayout(String name, SettingsData layout) {
        savingLayout = true;
        try {
            if (!isTransient()) {
                String saveValue = getLayoutString();
                if (saveValue != null) {
                    layout.put(name + VALUE_LID, saveValue);
                }
            }
        } finally {
            savingLayout = false;
        }
    }

    /**
     * Attributes that carry no filter value match every filter; OrderSideOEBAD matches by side.
     */
    public boolean matchesFilter(int filterMask) {
        return true;
    }

    /**
     * Releases what the attribute holds; subclasses with subscriptions extend this.
     */
    public void cleanup() {
        parentBasketEntry = null;
    }

    public SymbolData getSymbolDataBlocking() {
        SymbolData symbolData = null;
        if (parentBasketEntry != null) {
            symbolData = parentBasketEntry.getSymbolDataBlocking();
        }
        return symbolData;
    }

    public SymbolData getSymbolDataNoWait() {
        SymbolData symbolData = null;
        if (parentBasketEntry != null) {
            symbolData = parentBasketEntry.getSymbolDataNoWait();
        }
        return symbolData;
    }

    /**
     * The order message the entry was sent as, or null when it has not been sent.
     */
    public OEMessage findOEMessage() {
        OEMessage message = null;
        if ((parentBasketEntry != null) && (parentBasketEntry.getID() != null)) {
            message = parentBasketEntry.findOEMessage();
        }
        return message;
    }

    public OEBasketAttributeData findSiblingAttribute(OEBasketAttributeDataID siblingID) {
        OEBasketAttributeData sibling = null;
        if (parentBasketEntry != null) {
            sibling = parentBasketEntry.getAttribute(siblingID);
        }
        return sibling;
    }

    public OEBasketAttributeData findOrCreateSiblingAttribute(OEBasketAttributeDataID siblingID) {
        OEBasketAttributeData sibling = null;
        if (parentBasketEntry != null) {
            sibling = parentBasketEntry.findOrCreateAttribute(siblingID);
        }
        return sibling;
    }

    /**
     * The sibling's number, or 0 when the sibling is missing or not numeric.
     */
    public double getSiblingValue(OEBasketAttributeDataID siblingID) {
        double value = 0.0;
        if (parentBasketEntry != null) {
            value = parentBasketEntry.getAttributeDoubleValue(siblingID);
        }
        return value;
    }

    public void setSiblingValue(OEBasketAttributeDataID siblingID, int value) {
        if (parentBasketEntry != null) {
            parentBasketEntry.setAttributeValue(siblingID, Integer.valueOf(value));
        }
    }

    public double sumFinalChildren(OEBasketAttributeDataID attributeID) {
        double value = 0.0;
        if (parentBasketEntry != null) {
            value = parentBasketEntry.sumFinalChildrenAttributes(attributeID);
        }
        return value;
    }

    public double sumSiblingOrFinalChildren(OEBasketAttributeDataID attributeID) {
        double value = 0.0;
        if (parentBasketEntry != null) {
            value = parentBasketEntry.sumSiblingOrFinalChildrenAttributes(attributeID);
        }
        return value;
    }

    public double sumAttributesAtLevel(OEBasketAttributeDataID attributeID, int level) {
        double value = 0.0;
        if (parentBasketEntry != null) {
            value = parentBasketEntry.sumAttributesAtLevel(attributeID, level);
        }
        return value;
    }

    /**
     * A shallow copy that keeps the ID and parent; BasketEntry re-parents the copy when it adds
     * it. Returns null only if cloning is refused.
     */
    @Override
    public Object clone() {
        Object copy = null;
        try {
            copy = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy;
    }

    /**
     * The value as text, "" when there is none.
     */
    @Override
    public String toString() {
        Object value = getValue();
        return (value == null) ? "" : value.toString();
    }
}
