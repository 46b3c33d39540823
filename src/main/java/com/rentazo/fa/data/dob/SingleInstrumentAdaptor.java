/*
 * Subscribes one instrument's depth to the master user portfolio under a subscription ID. The ID
 * comes from the constructor or is drawn from NDepthSubscriptionID.getNextID on first subscribe,
 * and unsubscribe removes the listener by that same ID.
 */
package com.rentazo.fa.data.dob;

import com.google.common.base.Optional;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.mm.NDepthChangedListener;
import com.rentazo.fa.data.mm.NDepthPortfolio;
import com.rentazo.fa.data.mm.NDepthSubscription;
import com.rentazo.fa.data.mm.NDepthSubscriptionID;
import com.rentazo.fa.event.SymbologyInfo;

public class SingleInstrumentAdaptor extends DepthOfBookAdaptor
{
    private final SymbologyInfo info;
    private final NDepthSubscription subscription;
    private final NDepthChangedListener listener;
    /**
     * Absent until supplied or assigned in subscribe; once present it stays present, so
     * isSubscribed keeps returning true after unsubscribe.
     */
    private Optional<NDepthSubscriptionID> subscriptionID;

    public SingleInstrumentAdaptor(SymbologyInfo info, NDepthSubscription subscription, NDepthChangedListener listener, Optional<NDepthSubscriptionID> subscriptionId)
    {
        this.info = info;
        this.subscription = subscription;
        this.listener = listener;
        this.subscriptionID = subscriptionId;
    }

    /**
     * Removes the portfolio listener as unsubscribe() does, so it goes even when the adaptor that
     * replaces this one did not take it over.
     */
    @Override
    public void unsubscribe(SymbolData data)
    {
        unsubscribe();
    }

    public void subscribe(DepthOfBookAdaptor oldAdaptor)
    {
        final NDepthPortfolio portfolio = NDepthPortfolio.getMasterUserPortfolio();
        // On a second subscribe the held ID is reused, so the same ID is registered again rather
        // than a fresh one.
        if(!subscriptionID.isPresent()) subscriptionID = Optional.of(NDepthSubscriptionID.getNextID());
        NDepthSubscriptionID id = subscriptionID.get();
        NDepthSubscriptionID oldId = oldAdaptor.getSubscriptionID();
        // The old adaptor's ID goes along with the new one; it is null when the previous adaptor
        // was the dummy.
        portfolio.addDepthChangedListener(info, subscription, listener, id, oldId);
    }

    public void unsubscribe()
    {
        // Without an ID there is nothing to look up, so the call returns early.
        if(!subscriptionID.isPresent()) return;
        final NDepthPortfolio portfolio = NDepthPortfolio.getMasterUserPortfolio();
        portfolio.removeDepthChangedListener(subscriptionID.get());
    }

    /**
     * Acts on the ID passed in, not on the one this adaptor holds.
     */
    public void changeSubscription(NDepthSubscription subscriptionInfo, NDepthSubscriptionID subscriptionID){
        final NDepthPortfolio portfolio = NDepthPortfolio.getMasterUserPortfolio();
        portfolio.changeDepthSubscription(subscriptionInfo, subscriptionID);
    }

    public boolean isSubscribed()
    {
        return subscriptionID.isPresent();
    }
    @Override
    public boolean isSubscribedTo(SymbolData data)
    {
        // Always false, so DepthOfBook.subscribe never short-circuits on this adaptor and rebuilds
        // it on every call.
        return false;
    }

    @Override
    public NDepthSubscriptionID getSubscriptionID()
    {
        return subscriptionID.orNull();
    }

}
