package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.data.IDSource;
import com.rentazo.fa.data.IDSources;

/**
 * Attribute holding the source of the security ID sent with the order (field 440). The value is
 * an IDSource; text is matched against the known sources by ID, name or full name.
 */
public class IDSourceOEBAD extends OEBasketAttributeData {
    protected IDSource idSource;

    public IDSourceOEBAD() {
        this(BasketConstants.ID_SOURCE);
    }

    public IDSourceOEBAD(OEBasketAttributeDataID iD) {
        super(iD);
    }

    /**
     * Orders by the source's own order; an empty value sorts first.
     */
    @Override
    public int compareTo(Object o) {
        int compareValue = 0;
        if (o instanceof IDSourceOEBAD) {
            IDSource other = ((IDSourceOEBAD) o).idSource;
            if ((idSource != null) && (other != null)) {
                compareValue = idSource.compareTo(other);
            } else if (idSource != null) {
                compareValue = 1;
            } else if (other != null) {
                compareValue = -1;
            }
        }
        return compareValue;
    }

    @Override
    public Object getValue() {
        return idSource;
    }

    @Override
    public void setValue(Object value) {
        if (value == null) {
            idSource = null;
        } else if (value instanceof IDSource) {
            idSource = (IDSource) value;
        } else if (value instanceof String) {
            setValue((String) value);
        }
    }

    /**
     * Empty text clears the source; text matching no source clears it as well.
     */
    @Override
    public void setValue(String value) {
        idSource = findIDSource(value);
    }

    public static IDSource findIDSource(String value) {
        IDSource found = null;
        if ((value != null) && (value.trim().length() > 0)) {
            String text = value.trim();
            for (IDSource source : IDSources.getIDSources()) {
                if (text.equalsIgnoreCase(source.getID()) || text.equalsIgnoreCase(source.getName())
                        || text.equalsIgnoreCase(source.getFullName())) {
                    found = source;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Saved by source ID.
     */
    @Override
    public String getLayoutString() {
        return (idSource == null) ? null : idSource.getID();
    }

    @Override
    public String toString() {
        String returnString = "";
        if ((idSource != null) && (idSource.toString() != null)) {
            returnString = idSource.toString();
        }
        return returnString;
    }
}
