/*
 * Maps a target price type between its int code and localized labels. It also keeps the sibling
 * target price offset type consistent with the price type. setValue records the type before
 * parsing so it can detect a move into or out of static, then switches the offset type between
 * dollars and cents.
 */
package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

public class PriceTypeOEBAD extends IntegerOEBAD {

    public static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    public static final String LAST_STRING = theStringBundle.getString("PTOEBAD_Last");
    public static final String BID_STRING = theStringBundle.getString("PTOEBAD_Bid");
    public static final String ASK_STRING = theStringBundle.getString("PTOEBAD_Ask");
    public static final String MID_STRING = theStringBundle.getString("PTOEBAD_Mid");
    public static final String STATIC_STRING = theStringBundle.getString("PTOEBAD_Static");
    public static final String ENTRY_STRING = theStringBundle.getString("PTOEBAD_Entry");

    public static final int LAST_PRICE_TYPE = 1;
    public static final int BID_PRICE_TYPE = 2;
    public static final int ASK_PRICE_TYPE = 3;
    public static final int MID_PRICE_TYPE = 4;
    public static final int ENTRY_PRICE_TYPE = 5;
    public static final int STATIC_PRICE_TYPE = 6;

    /**
     * The plain list omits entry; the second list inserts it just before static.
     */
    protected static String stringOptions[] = { LAST_STRING, BID_STRING, ASK_STRING, MID_STRING, STATIC_STRING };
    protected static String stringOptionsWithEntry[] = { LAST_STRING, BID_STRING, ASK_STRING, MID_STRING, ENTRY_STRING, STATIC_STRING };

    public PriceTypeOEBAD() {
        super();
    }

    public PriceTypeOEBAD(OEBasketAttributeDataID iD) {
        super(iD);
    }

    public static String[] getStringOptions() {
        return (stringOptions);
    }

    public static String[] getStringOptionsWithEntry() {
        return (stringOptionsWithEntry);
    }

    /**
     * Returns an empty string for 0 or any unknown code.
     */
    public String toString() {
        String returnString = "";

        int priceType = getIntValue();

        switch (priceType) {
        case LAST_PRICE_TYPE:
            returnString = LAST_STRING;
            break;
        case BID_PRICE_TYPE:
            returnString = BID_STRING;
            break;
        case ASK_PRICE_TYPE:
            returnString = ASK_STRING;
            break;
        case MID_PRICE_TYPE:
            returnString = MID_STRING;
            break;
        case ENTRY_PRICE_TYPE:
            returnString = ENTRY_STRING;
            break;
        case STATIC_PRICE_TYPE:
            returnString = STATIC_STRING;
            break;
        }

        return (returnString);
    }

    /**
     * Case-insensitive match against the localized labels; returns 0 when nothing matches, which
     * toString then shows as empty.
     */
    public static int findPriceType(String value) {
        int priceType = 0;

        if (LAST_STRING.equalsIgnoreCase(value)) {
            priceType = LAST_PRICE_TYPE;
        } else if (BID_STRING.equalsIgnoreCase(value)) {
            priceType = BID_PRICE_TYPE;
        } else if (ASK_STRING.equalsIgnoreCase(value)) {
            priceType = ASK_PRICE_TYPE;
        } else if (MID_STRING.equalsIgnoreCase(value)) {
            priceType = MID_PRICE_TYPE;
        } else if (STATIC_STRING.equalsIgnoreCase(value)) {
            priceType = STATIC_PRICE_TYPE;
        } else if (ENTRY_STRING.equalsIgnoreCase(value)) {
            priceType = ENTRY_PRICE_TYPE;
        }

        return (priceType);
    }

    public void setValue(String value) {
        // Read before the change so the transitions below can be detected.
        int originalValue = getIntValue();

        int newValue;
        try {
            // Numbers are parsed first with the inherited formatter. A failed parse tries a label
            // instead, and null or empty input clears the value.
            newValue = formatter.parse(value).intValue();
            setIntValue(newValue);
        } catch (Exception e) {
            if ((value != null) && (value.length() != 0)) {
                int priceType = findPriceType(value);
                setIntValue(priceType);
            } else {
                setValue((Integer) null);
            }

        }

        int currentValue = getIntValue();

        // Entering static forces the offset type to dollars. Example: type 1 with offset 1, set to
        // the static label, becomes type 6 with offset 3. Setting static again when it is already
        // static changes nothing here.
        if ((currentValue == PriceTypeOEBAD.STATIC_PRICE_TYPE) && (originalValue != currentValue)) {
            // Then set the price offset type to dollars, if it is not set
            int priceOffsetType = (int) getSiblingValue(BasketConstants.TARGET_PRICE_OFFSET_TYPE);

            if (priceOffsetType != PriceOffsetTypeOEBAD.DOLLARS_TYPE) {
                setSiblingValue(BasketConstants.TARGET_PRICE_OFFSET_TYPE, PriceOffsetTypeOEBAD.DOLLARS_TYPE);
            }
        } else if ((originalValue == PriceTypeOEBAD.STATIC_PRICE_TYPE) && (currentValue != PriceTypeOEBAD.STATIC_PRICE_TYPE)) {

            // Then switch the price offset type from dollars back to cents
            int priceOffsetType = (int) getSiblingValue(BasketConstants.TARGET_PRICE_OFFSET_TYPE);

            // Leaving static reverts a dollars offset to cents. Example: going from 6 to 2 turns
            // offset 3 into 1. A basis or ticks offset is left alone.
            if (priceOffsetType == PriceOffsetTypeOEBAD.DOLLARS_TYPE) {
                setSiblingValue(BasketConstants.TARGET_PRICE_OFFSET_TYPE, PriceOffsetTypeOEBAD.CENTS_TYPE);
            }

        }
    }

}
