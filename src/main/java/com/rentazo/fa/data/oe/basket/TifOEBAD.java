package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.data.oe.OEFieldTerm;

import java.util.Vector;

/**
 * String attribute holding a time in force, in the names OEFieldTerm reads (DAY, GTC ...). The
 * names are fixed text and are not looked up in the resource bundle.
 */
public class TifOEBAD extends StringOEBAD {
    public static final String DAY_STRING = "DAY"; // $NON-NLS$
    public static final String GTC_STRING = "GTC"; // $NON-NLS$
    public static final String OPG_STRING = "OPG"; // $NON-NLS$
    public static final String IOC_STRING = "IOC"; // $NON-NLS$
    public static final String FOK_STRING = "FOK"; // $NON-NLS$
    public static final String FAK_STRING = "FAK"; // $NON-NLS$
    public static final String GTX_STRING = "GTX"; // $NON-NLS$
    public static final String DAY_PLUS_STRING = "DAY+"; // $NON-NLS$
    public static final String NOW_STRING = "NOW"; // $NON-NLS$
    public static final String EXP_STRING = "EXP"; // $NON-NLS$

    /**
     * The classic basket choices. stringOptionsNew adds the terms the new basket offers; terms that
     * need an expiry date or time (GTD, GTT) are not offered, since a basket row carries none.
     */
    protected static String stringOptions[] = {
        DAY_STRING,
        GTC_STRING,
        OPG_STRING,
        IOC_STRING,
        FOK_STRING
    };

    protected static String stringOptionsNew[] = {
        DAY_STRING,
        GTC_STRING,
        OPG_STRING,
        IOC_STRING,
        FOK_STRING,
        FAK_STRING,
        GTX_STRING,
        DAY_PLUS_STRING,
        NOW_STRING,
        EXP_STRING
    };

    public TifOEBAD() {
        this(BasketConstants.TIF);
    }

    public TifOEBAD(OEBasketAttributeDataID iD) {
        super(iD, true);
    }

    public static String[] getStringOptions() {
        return stringOptions;
    }

    public static String[] getStringOptionsNew() {
        return stringOptionsNew;
    }

    /**
     * A new Vector each call, so callers may change it.
     */
    public static Vector<String> getStringOptionsNewVector() {
        Vector<String> options = new Vector<String>();
        for (String option : stringOptionsNew) {
            options.add(option);
        }
        return options;
    }

    /**
     * Sets the term from its order message code; a code with no name leaves the value unchanged.
     */
    public void setValue(final int oeTerm) {
        String term = OEFieldTerm.getDisplayString(oeTerm);
        if (!term.equals(String.valueOf(oeTerm))) {
            setValue(term);
        }
    }
}
