package com.rentazo.common.mobile;

/**
 * The domain a field ID belongs to; the same number means different fields in different domains.
 */
public enum MCFieldDomainType
{
    MOBILE(1),
    ORDER_ENTRY(2),
    MARKET_DATA(3),
    MARKET_DATA_USER_INFO(4);

    private final int value;

    MCFieldDomainType(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
