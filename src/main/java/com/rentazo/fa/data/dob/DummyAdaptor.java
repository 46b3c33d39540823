package com.rentazo.fa.data.dob;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.mm.NDepthSubscription;
import com.rentazo.fa.data.mm.NDepthSubscriptionID;

class DummyAdaptor extends DepthOfBookAdaptor
{
    static final DepthOfBookAdaptor INSTANCE = new DummyAdaptor();

    private DummyAdaptor(){}

    @Override
    public void subscribe(DepthOfBookAdaptor oldAdaptor)
    {}

    @Override
    public void unsubscribe()
    {
    }

    @Override
    public boolean isSubscribed()
    {
        return false;
    }

    @Override
    public boolean isSubscribedTo(SymbolData data)
    {
        return false;
    }

    @Override
    public NDepthSubscriptionID getSubscriptionID()
    {
        // A SingleInstrumentAdaptor replacing this one therefore passes a null old ID to the
        // portfolio.
        return null;
    }

    /**
     * The fixed value agrees with the identity-based equals of the single instance.
     */
    public int hashCode()
    {
        return 0x030939A3;
    }

    public boolean equals(Object obj)
    {
        return this == obj;
    }

    public String toString()
    {
        return "DummyAdaptor.class";
    }

    @Override
    public void unsubscribe(SymbolData data)
    {

    }

    public void changeSubscription(NDepthSubscription subscriptionInfo, NDepthSubscriptionID subscriptionID){

    }
}
