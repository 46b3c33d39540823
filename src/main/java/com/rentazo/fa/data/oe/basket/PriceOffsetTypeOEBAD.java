/*
 * Maps a price offset type between its int code and localized labels, which are loaded from the
 * resource bundle when the class initializes. setValue accepts a number or a label. When the
 * sibling target price type is static, setValue ignores the input and forces dollars;
 * PriceTypeOEBAD applies the same rule from its side.
 */
package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.text.NumberFormat;

public class PriceOffsetTypeOEBAD extends IntegerOEBAD {

    public static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    public static final String BASIS_STRING = theStringBundle.getString("POTOEBAD_Basis");
    public static final String CENTS_STRING = theStringBundle.getString("POTOEBAD_Cents");
    public static final String DOLLARS_STRING = theStringBundle.getString("POTOEBAD_Dollars");
    public static final String TICKS_STRING = theStringBundle.getString("POTOEBAD_Ticks");

    public static final int CENTS_TYPE = 1;
    public static final int BASIS_TYPE = 2;
    public static final int DOLLARS_TYPE = 3;
    public static final int TICKS_TYPE = 4;

    /**
     * Choice lists without and with ticks. Dollars appears in neither and is reached through the
     * static rule or a typed label or number.
     */
    protected static String stringOptions[] = { CENTS_STRING, BASIS_STRING };
    protected static String stringOptions2[] = { CENTS_STRING, BASIS_STRING, TICKS_STRING };

    public PriceOffsetTypeOEBAD() {
        super();
    }

    public PriceOffsetTypeOEBAD(OEBasketAttributeDataID iD) {
        super(iD);
    }

    public static String[] getStringOptions() {
        return (stringOptions);
    }

    public static String[] getStringOptions2() {
        return (stringOptions2);
    }

    /**
     * Returns an empty string for 0 or any code outside 1 to 4.
     */
    public String toString() {
        String returnString = "";

        int priceType = getIntValue();

        switch (priceType) {
        case CENTS_TYPE:
            returnString = CENTS_STRING;
            break;
        case BASIS_TYPE:
            returnString = BASIS_STRING;
            break;
        case DOLLARS_TYPE:
            returnString = DOLLARS_STRING;
            break;
        case TICKS_TYPE:
            returnString = TICKS_STRING;
            break;
        }

        return (returnString);
    }

    public void setValue(String value) {
        int priceType = (int) getSiblingValue(BasketConstants.TARGET_PRICE_TYPE);

        if (priceType != PriceTypeOEBAD.STATIC_PRICE_TYPE) {
            int newValue;

            // Numeric input is tried first with the default locale's NumberFormat. The code is
            // stored without a range check, so "7" stores 7 and then displays as an empty string.
            try {
                NumberFormat format = NumberFormat.getInstance();
                newValue = format.parse(value).intValue();
                setIntValue(newValue);
            } catch (Exception e) {
                // A failed parse falls back to a case-insensitive label match, which stores 0 for
                // an unknown label; null or empty input clears the value.
                if ((value != null) && (value.length() != 0)) {
                    int priceOffsetType = findPriceOffsetType(value);
                    setIntValue(priceOffsetType);
                } else {
                    setValue((Integer) null);
                }

            }
        } else {
            // A static price is always offset in dollars
            setIntValue(DOLLARS_TYPE);
        }
    }

    /**
     * Case-insensitive lookup against the localized labels; returns 0 when nothing matches.
     */
    public static int findPriceOffsetType(String value) {
        int priceOffsetType = 0;

        if (BASIS_STRING.equalsIgnoreCase(value)) {
            priceOffsetType = BASIS_TYPE;
        } else if (CENTS_STRING.equalsIgnoreCase(value)) {
            priceOffsetType = CENTS_TYPE;
        } else if (DOLLARS_STRING.equalsIgnoreCase(value)) {
            priceOffsetType = DOLLARS_TYPE;
        } else if (TICKS_STRING.equalsIgnoreCase(value)) {
            priceOffsetType = TICKS_TYPE;
        }

        return (priceOffsetType);
    }

}
