package com.rentazo.fa.data;

/**
 * Tells that the symbol list of a customer field has been received anew.
 */
public class CustomerFieldSymbolListChangedEvent
{
    private final CustomerFieldSymbolList customerFieldSymbolList;

    public CustomerFieldSymbolListChangedEvent(CustomerFieldSymbolList inCustomerFieldSymbolList)
    {
        customerFieldSymbolList = inCustomerFieldSymbolList;
    }

    public CustomerFieldSymbolList getCustomerFieldSymbolList()
    {
        return customerFieldSymbolList;
    }
}
