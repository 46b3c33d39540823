package com.rentazo.fa.view.oe.pairs;

import com.rentazo.fa.data.oe.OEMessage;

/**
 * Subclasses map values in both directions between OE messages and pairs attributes. The context
 * is static, so one value is shared by every transformer.
 */
public abstract class PairsValueTransformer {
    private static Object context;
    private static OEMessage message;

    /** Returns the value from an OE message that is tied to a BasketAttribute */
    public abstract Object getOEValue(Object attributeValue);

    /** Returns the Attribute value that is tied to an OE value */
    public abstract Object getAttributeValue(Object oeValue);


    public static Object getContext() { return context; }
    public static void setContext(Object context) { PairsValueTransformer.context = context; }
}
