package com.rentazo.allocationBunching.data.commission;

/**
 * The security types a commission applies to, each with its OE security type value (field 245).
 */
public enum SecurityType
{
    STOCK(3, "Stock"),
    OPTION(2, "Option"),
    FUTURE(1, "Future"),
    FUTURE_OPTION(4, "Future Option");

    private final int oeValue;
    private final String displayName;

    private SecurityType(int oeValue, String displayName)
    {
        this.oeValue = oeValue;
        this.displayName = displayName;
    }

    public int getOEValue()
    {
        return oeValue;
    }

    /**
     * Any value without a type of its own (forex, bonds, unknown) is charged as a stock, the same
     * as a message that carries no security type.
     */
    public static SecurityType getByOEValue(int oeValue)
    {
        for (SecurityType securityType : values()) {
            if (securityType.oeValue == oeValue) {
                return securityType;
            }
        }
        return STOCK;
    }

    /**
     * The name shown in the commission rule dialog.
     */
    @Override
    public String toString()
    {
        return displayName;
    }
}
