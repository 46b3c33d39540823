package com.rentazo.fa.event;

/**
 * The customer field lists are being requested, one request per company. Posted on the
 * {@link ServerEventBus}.
 */
public class CustomerFieldListReadStartEvent
{

    private final int companyCount;

    public CustomerFieldListReadStartEvent(int companyCount)
    {
        this.companyCount = companyCount;
    }

    public int getCompanyCount()
    {
        return companyCount;
    }
}
