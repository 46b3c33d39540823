package com.rentazo.fa.data.syntheticSymbol.multileg;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import com.rentazo.fa.data.MontageEntry;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.mm.MMSubCollectionData;
import com.rentazo.fa.data.mm.NDepthChangedListener;
import com.rentazo.fa.data.mm.NDepthPortfolio;
import com.rentazo.fa.data.mm.NDepthSubscription;
import com.rentazo.fa.data.mm.NDepthSubscriptionID;
import com.rentazo.fa.data.oe.pending.OEMontageEntry;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.InsufficientLiquidityException;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.mm.MMSortInfo;
import com.rentazo.util.StringOut;
import com.rentazo.util.TimeStats;

/**
 * Keeps the depth of book of one leg of a multi-leg entity, so that a leg whose top of book does
 * not hold enough quantity can be priced at the volume weighted average of the levels it would
 * take. Every change of the book sets the entity's dirty flag, which makes the entity recalculate.
 */
public class DOBSubscriber implements NDepthChangedListener
{
    private static final int SCALE = 15;

    private final AtomicBoolean isMktDataDirty;
    private final String subscribeString;
    private final NDepthSubscriptionID subscriptionID;
    private final Map<String, Level> bids = new LinkedHashMap<String, Level>();
    private final Map<String, Level> asks = new LinkedHashMap<String, Level>();
    private final TimeStats timeStats;
    private volatile ActionListener debugListener;
    private volatile boolean subscribed;
    private volatile int errorState;

    /** One quote of the book: its price and size. */
    private static final class Level
    {
        final double price;
        final long size;
        final String id;

        Level(double price, long size, String id)
        {
            this.price = price;
            this.size = size;
            this.id = id;
        }
    }

    /**
     * Subscribes the depth of book of the symbol.
     *
     * @param isMktDataDirty set on each change of the book
     * @param subscribeString the symbol of the leg
     */
    public DOBSubscriber(AtomicBoolean isMktDataDirty, String subscribeString)
    {
        this.isMktDataDirty = isMktDataDirty;
        this.subscribeString = subscribeString;
        this.timeStats = new TimeStats("DOB " + subscribeString);
        this.subscriptionID = NDepthSubscriptionID.getNextID();
        subscribe();
    }

    private void subscribe()
    {
        if (subscribeString == null || subscribeString.isEmpty())
        {
            return;
        }
        NDepthPortfolio portfolio = NDepthPortfolio.getMasterUserPortfolio();
        if (portfolio == null)
        {
            StringOut.println("No depth of book portfolio, depth of " + subscribeString + " not subscribed");
            return;
        }
        NDepthSubscription subscription = new NDepthSubscription.Builder().subTypeMask(10241).showECN(true).showMM(true).build();
        portfolio.addDepthChangedListener(new SymbologyInfo(subscribeString), subscription, this, subscriptionID, null);
        subscribed = true;
    }

    /** Ends the subscription and forgets the book. */
    public void unsubscribe()
    {
        if (subscribed)
        {
            subscribed = false;
            NDepthPortfolio portfolio = NDepthPortfolio.getMasterUserPortfolio();
            if (portfolio != null)
            {
                portfolio.removeDepthChangedListener(subscriptionID);
            }
        }
        synchronized (this)
        {
            bids.clear();
            asks.clear();
        }
        debugListener = null;
    }

    public boolean isSubscribed()
    {
        return subscribed;
    }

    /** @return the time taken by the updates of the book */
    public TimeStats getTimeStats()
    {
        return timeStats;
    }

    /** The listener is told (with an action event) after each change of the book. */
    public void setDebugListener(ActionListener debugListener)
    {
        this.debugListener = debugListener;
    }

    public void removeDebugListener()
    {
        debugListener = null;
    }

    /**
     * Prices the quantity the leg needs from the book: the volume weighted average price of the
     * best levels that together hold it. The spread's bid sells its buy legs (at their bids) and
     * buys its sell legs (at their asks); its ask does the opposite.
     *
     * @param spread the spread priced, for messages
     * @param isBid true when the spread's bid is priced
     * @param qtyRequired the quantity the leg needs
     * @param sd the leg's symbol data, for messages
     * @param isBuy true for a buy leg
     * @return the average price
     * @throws InsufficientLiquidityException when the book holds less than the quantity
     */
    public BigDecimal getVolumeWeightedAveragePrice(MultiLegSpread spread, boolean isBid, BigDecimal qtyRequired, SymbolData sd,
            boolean isBuy) throws InsufficientLiquidityException
    {
        String symbol = sd != null ? sd.getDisplaySymbolString() : subscribeString;
        if (qtyRequired == null || qtyRequired.signum() <= 0)
        {
            throw new InsufficientLiquidityException(qtyRequired, qtyRequired, symbol, isBid);
        }
        boolean takeBids = isBid == isBuy;
        List<Level> levels = sortedLevels(takeBids);
        BigDecimal remaining = qtyRequired;
        BigDecimal notional = BigDecimal.ZERO;
        for (Level level : levels)
        {
            if (remaining.signum() <= 0)
            {
                break;
            }
            if (level.size <= 0)
            {
                continue;
            }
            BigDecimal taken = remaining.min(BigDecimal.valueOf(level.size));
            notional = notional.add(BigDecimal.valueOf(level.price).multiply(taken, MathContext.DECIMAL64));
            remaining = remaining.subtract(taken);
        }
        if (remaining.signum() > 0)
        {
            throw new InsufficientLiquidityException(qtyRequired, remaining, symbol, isBid);
        }
        return notional.divide(qtyRequired, SCALE, RoundingMode.HALF_UP);
    }

    /** @return the levels of one side, best first (highest bid, lowest ask) */
    private synchronized List<Level> sortedLevels(boolean takeBids)
    {
        List<Level> list = new ArrayList<Level>((takeBids ? bids : asks).values());
        Comparator<Level> byPrice = new Comparator<Level>()
        {
            @Override
            public int compare(Level a, Level b)
            {
                return Double.compare(a.price, b.price);
            }
        };
        Collections.sort(list, takeBids ? Collections.reverseOrder(byPrice) : byPrice);
        return list;
    }

    /** @return the book as text, best levels first, for the debug panel */
    public String dump()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Depth of book ").append(subscribeString).append(subscribed ? "" : " (not subscribed)");
        if (errorState != 0)
        {
            sb.append(" error ").append(errorState);
        }
        sb.append("\n");
        List<Level> bidLevels = sortedLevels(true);
        List<Level> askLevels = sortedLevels(false);
        sb.append(String.format("%-10s %10s %14s | %14s %10s %-10s%n", "Bid ID", "Size", "Price", "Price", "Size", "Ask ID"));
        int rows = Math.max(bidLevels.size(), askLevels.size());
        for (int i = 0; i < rows; i++)
        {
            Level bid = i < bidLevels.size() ? bidLevels.get(i) : null;
            Level ask = i < askLevels.size() ? askLevels.get(i) : null;
            sb.append(String.format("%-10s %10s %14s | %14s %10s %-10s%n", bid == null ? "" : bid.id, bid == null ? "" : bid.size,
                    bid == null ? "" : bid.price, ask == null ? "" : ask.price, ask == null ? "" : ask.size, ask == null ? "" : ask.id));
        }
        sb.append(timeStats);
        return sb.toString();
    }

    private static String key(MontageEntry entry)
    {
        Object aggr = entry.getAggrNum();
        return aggr != null ? aggr.toString() : entry.getID();
    }

    private void changed()
    {
        isMktDataDirty.set(true);
        ActionListener listener = debugListener;
        if (listener != null)
        {
            listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "dob"));
        }
    }

    @Override
    public void refreshComplete(MMSubCollectionData subCollection)
    {
        changed();
    }

    @Override
    public void entryPut(SymbologyInfo symbol, MontageEntry entry)
    {
        if (entry == null || entry instanceof OEMontageEntry)
        {
            return;
        }
        timeStats.start();
        synchronized (this)
        {
            Level level = new Level(entry.getPriceDoubleValue(), entry.getSize(null), entry.getID());
            String key = key(entry);
            if (entry.getIsSell())
            {
                asks.put(key, level);
            }
            else
            {
                bids.put(key, level);
            }
        }
        timeStats.stop();
        changed();
    }

    @Override
    public void entryChanged(SymbologyInfo symbol, MontageEntry entry)
    {
        entryPut(symbol, entry);
    }

    @Override
    public void entryRemoved(SymbologyInfo symbol, MontageEntry entry)
    {
        if (entry == null)
        {
            return;
        }
        synchronized (this)
        {
            (entry.getIsSell() ? asks : bids).remove(key(entry));
        }
        changed();
    }

    @Override
    public void clearAllEntries(SymbologyInfo symbol)
    {
        synchronized (this)
        {
            bids.clear();
            asks.clear();
        }
        changed();
    }

    @Override
    public void receivedError(SymbologyInfo symbol, int errorState)
    {
        this.errorState = errorState;
        StringOut.println("Depth of book error " + errorState + " for " + subscribeString);
        changed();
    }

    @Override
    public void collectionSorted(MMSortInfo e)
    {
        isMktDataDirty.set(true);
    }

    @Override
    public String toString()
    {
        int bidCount;
        int askCount;
        synchronized (this)
        {
            bidCount = bids.size();
            askCount = asks.size();
        }
        return "DOBSubscriber[" + subscribeString + ", bids " + bidCount + ", asks " + askCount + (subscribed ? "" : ", unsubscribed") + "]";
    }
}
