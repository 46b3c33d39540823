/*
 * Keeps one live depth-of-book adaptor for a caller and swaps it when the symbol changes. It
 * starts on the shared DummyAdaptor. subscribe builds a new adaptor through
 * DepthOfBookAdaptor.buildAdaptor and lets it subscribe while handing it the old one. Only then
 * does it tell the old one to unsubscribe, so the new listener is registered before the old one
 * goes. unsubscribe() drops back to the dummy, and the status queries are forwarded to whichever
 * adaptor is current.
 */
package com.rentazo.fa.data.dob;

import com.google.common.base.Optional;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.mm.NDepthChangedListener;
import com.rentazo.fa.data.mm.NDepthSubscription;
import com.rentazo.fa.data.mm.NDepthSubscriptionID;

public class DepthOfBook
{
    /**
     * Never null: subscribe replaces it and unsubscribe() resets it to DummyAdaptor.INSTANCE.
     */
    private DepthOfBookAdaptor adaptor;
    private final DepthOfBookListener listener;
    private SymbolData symbolData;

    /**
     * constructor (no listener specified, default {@link #DUMMY_LISTENER})
     */
    public DepthOfBook()
    {
        this(DUMMY_LISTENER, DummyAdaptor.INSTANCE);
    }

    /**
     * constructor
     *
     * @param listener   {@link DepthOfBookListener}
     */
    public DepthOfBook(DepthOfBookListener listener)
    {
        this(listener, DummyAdaptor.INSTANCE);
    }

    private DepthOfBook(DepthOfBookListener listener, DepthOfBookAdaptor adaptor)
    {
        this.listener = listener;
        this.adaptor = adaptor;
    }

    /**
     * subscribes to the specified {@link SymbolData}
     *
     * @param symbolData {@link SymbolData}
     * @param subscription {@link NDepthSubscription}
     * @param listener {@link NDepthChangedListener}
     * @param subscriptionId {@link NDepthSubscriptionID}
     */
    public void subscribe(SymbolData symbolData, NDepthSubscription subscription, NDepthChangedListener listener, Optional<NDepthSubscriptionID> subscriptionId)
    {
        // Recorded before the early return, so getSymbolData reports the latest requested symbol
        // even when no new adaptor is built.
        this.symbolData = symbolData;
        if (isSubscribedTo(symbolData)) return;
        final DepthOfBookAdaptor oldAdaptor = adaptor;
        // May be the dummy when any input is null; the old adaptor is still unsubscribed below,
        // which leaves nothing live.
        adaptor = DepthOfBookAdaptor.buildAdaptor(symbolData, this.listener, subscription, listener, subscriptionId);
        adaptor.subscribe(oldAdaptor);
        unsubscribe(oldAdaptor, symbolData);
    }

    public void changeSubscription(NDepthSubscription subscriptionInfo, NDepthSubscriptionID subscriptionID)
    {
        adaptor.changeSubscription(subscriptionInfo, subscriptionID);
    }

    public void unsubscribe(DepthOfBookAdaptor inAdaptor, SymbolData aSymbolData)
    {
        inAdaptor.unsubscribe(aSymbolData);
    }

    public void unsubscribe()
    {
        adaptor.unsubscribe();
        adaptor = DummyAdaptor.INSTANCE;
    }

    public boolean isSubscribed()
    {
        return adaptor.isSubscribed();
    }
    public boolean isSubscribedTo(SymbolData symbolData)
    {
        return adaptor.isSubscribedTo(symbolData);
    }

    public static interface DepthOfBookListener
    {
        public abstract void requestResubscribe(SymbolData symbolData);
        public abstract boolean isAsianMontage();
    }

    public static final DepthOfBookListener DUMMY_LISTENER = new DepthOfBookListener()
    {
        public void requestResubscribe(SymbolData symbolData)
        {

        }

        @Override
        public boolean isAsianMontage()
        {
            return false;
        }
    };


    public SymbolData getSymbolData()
    {
        return symbolData;
    }
}
