/*
 * Defines the operations every depth-of-book adaptor supports and picks the concrete adaptor for a
 * symbol. buildAdaptor returns the dummy when any input is missing, an MLSAdaptor for multi-leg
 * spreads, and a SingleInstrumentAdaptor for everything else.
 */
package com.rentazo.fa.data.dob;

import com.google.common.base.Optional;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.dob.mls.MLSAdaptor;
import com.rentazo.fa.data.dob.mls.MLSDobTransform;
import com.rentazo.fa.data.mm.NDepthChangedListener;
import com.rentazo.fa.data.mm.NDepthSubscription;
import com.rentazo.fa.data.mm.NDepthSubscriptionID;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpreadMgr;

public abstract class DepthOfBookAdaptor
{
    /**
     * The outgoing adaptor is passed in so the new one can read its subscription ID before the
     * caller unsubscribes it.
     */
    public abstract void subscribe(DepthOfBookAdaptor oldAdaptor);

    public abstract void unsubscribe();

    public abstract void unsubscribe(SymbolData symbolData);

    public abstract boolean isSubscribed();

    public abstract boolean isSubscribedTo(SymbolData symbolData);

    public abstract NDepthSubscriptionID getSubscriptionID();

    public static DepthOfBookAdaptor buildAdaptor(SymbolData symbolData, DepthOfBook.DepthOfBookListener resubscribeListener, NDepthSubscription subscription, NDepthChangedListener listener, Optional<NDepthSubscriptionID> subscriptionId)
    {
        if (!isValid(symbolData, subscription, listener))return DummyAdaptor.INSTANCE;
        // Spreads are looked up by display symbol and given a transform built for that spread; the
        // optional subscription ID is not passed to this branch.
        if (MultiLegSpreadMgr.isMultiLegSpread(symbolData))
        {
            final MultiLegSpread spread = MultiLegSpreadMgr.getSpread(symbolData.getDisplaySymbolString());
            final MLSDobTransform transform = MLSDobTransform.buildFor(spread, resubscribeListener);
            return new MLSAdaptor(spread, resubscribeListener, transform, subscription, listener);
        }

        return new SingleInstrumentAdaptor(symbolData.getSymbologyInfo(), subscription, listener, subscriptionId);
    }

    /**
     * True only when the symbol, its symbology info, the subscription and the listener are all
     * non-null.
     */
    private static boolean isValid(SymbolData symbolData, NDepthSubscription subscription, NDepthChangedListener listener)
    {
        return !(symbolData == null
                || symbolData.getSymbologyInfo() == null
                || subscription == null
                || listener == null);
    }

    public abstract void changeSubscription(NDepthSubscription subscriptionInfo, NDepthSubscriptionID subscriptionID);
}
