/*
 * Exposes one symbol attribute, chosen by this object's type id, as a basket attribute. It reads
 * the attribute each time from the symbol data of the sibling SYMBOL attribute in the same row.
 * Every read goes through findSymbolAttributeData, so values follow that symbol data, and a
 * missing symbol or attribute yields null, an empty string or 0.0.
 */
package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.data.CustomAD;
import com.rentazo.fa.data.NumberAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;

public class OEBasketSymbolDataAD extends OEBasketAttributeData implements BasketNumberIdentifier {

    public OEBasketSymbolDataAD() {
    }

    public OEBasketSymbolDataAD(OEBasketAttributeDataID iD) {
        setID(iD);
    }

    public int compareTo(Object o) {
        // Rows without a symbol attribute sort before rows that have one; when both lack it, or
        // the other object is of another type, the result is 0.
        int returnValue = 0;
        if (o instanceof OEBasketSymbolDataAD) {
            SymbolAttributeData symbolAD = findSymbolAttributeData();
            SymbolAttributeData inSymbolAD = ((OEBasketSymbolDataAD) o).findSymbolAttributeData();
            if (symbolAD != null && inSymbolAD != null) {
                returnValue = symbolAD.compareTo(inSymbolAD);
            } else {
                if (symbolAD == null && inSymbolAD != null) {
                    return -1;
                } else if (inSymbolAD == null && symbolAD != null) {
                    return 1;
                }
            }
        }
        return returnValue;
    }

    public SymbolAttributeData findSymbolAttributeData() {
        SymbolAttributeData symbolAD = null;
        // The sibling with the SYMBOL id must be a SymbolOEBAD, otherwise the cast throws
        // ClassCastException.
        SymbolOEBAD symbolOEBAD = (SymbolOEBAD) findSiblingAttribute(BasketConstants.SYMBOL);
        if (symbolOEBAD != null) {
            SymbolData symbolData = symbolOEBAD.getSymbolDataBlocking();
            if (symbolData != null) {
                // This object's type id selects which attribute of the symbol data is returned.
                symbolAD = symbolData.getAttribute(getID().getTypeID());
            }
        }
        return symbolAD;
    }

    public Object getValue() {
        Object returnValue = null;
        SymbolAttributeData symbolAD = findSymbolAttributeData();
        if (symbolAD != null) {
            returnValue = symbolAD.getValue();
        }
        return returnValue;
    }

    public void setValue(Object value) {
    }

    public void setValue(String value) {
    }

    public String toString() {
        String returnValue = "";
        SymbolAttributeData symbolAD = findSymbolAttributeData();
        if (symbolAD != null) {
            // CustomAD values use their formatted string; other attributes use toString.
            if (symbolAD instanceof CustomAD) {
                returnValue = ((CustomAD) symbolAD).getFormattedString();
            } else {
                returnValue = symbolAD.toString();
            }
        }
        return returnValue;
    }

    public double getDoubleValue() {
        double returnValue = 0.00;
        SymbolAttributeData symbolAD = findSymbolAttributeData();
        if (symbolAD != null) {
            // Non-number attributes give 0.0, the same as a missing attribute.
            if (symbolAD.isNumberAttribute()) {
                returnValue = ((NumberAD) symbolAD).getDoubleValue();
            }
        }
        return returnValue;
    }
}
