package com.rentazo.fa.data;

/**
 * Listens to the symbol lists of the customer fields it registered for with CustomerFieldGroups.
 */
public interface CustomerFieldSymbolListChangedListener
{
    void customerFieldSymbolListChanged(CustomerFieldSymbolListChangedEvent inEvent);
}
