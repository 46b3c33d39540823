package com.rentazo.fa.data.syntheticSymbol.multileg.pairs;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.event.SymbologyInfo;

/**
 * The pair of a working pairs order, priced live for the trade manager: its destination (42) and
 * strategy (106) and synthetic symbol name (1348, else 843) come from the parent order, its legs'
 * symbols (19 on exchange 29) from the leg orders. It subscribes its legs while it has listeners,
 * and is disposed when the last one is removed.
 */
public class OrderMonitoredPair extends MonitoredPair
{
    private static final AtomicInteger INSTANCE_NUMS = new AtomicInteger(21000);

    private final String instanceNumStr;
    private final AtomicBoolean disposed = new AtomicBoolean(false);

    /**
     * @param parent the pairs parent order
     * @param legs the leg orders, by leg number
     */
    public OrderMonitoredPair(OrderMessage parent, List<OEMessage> legs)
    {
        super(new MonitoredPairBean(legs == null ? 2 : Math.max(2, legs.size())));
        instanceNumStr = Integer.toString(INSTANCE_NUMS.incrementAndGet());
        if (legs != null)
        {
            for (int i = 0; i < legs.size(); i++)
            {
                OEMessage leg = legs.get(i);
                setSymbol(i, leg.getSymbol());
                setSymbolSubscribeString(i, subscribeString(leg));
            }
        }
        setUuid("order-pair-" + instanceNumStr);
        if (parent != null)
        {
            setDest(parent.getString(42));
            setExDest(parent.getString(106));
        }
        setName(pairName(parent));
        associateHandler(true);
    }

    private static String subscribeString(OEMessage leg)
    {
        String symbol = leg.getSymbol();
        OEFieldLong exchange = leg.getLong(29);
        if (symbol == null || exchange == null || exchange.getInteger() <= 0)
        {
            return symbol;
        }
        SymbologyInfo info = new SymbologyInfo(symbol);
        info.setExchangeCode(exchange.getInteger());
        return info.getSubscribedString();
    }

    private String pairName(OrderMessage parent)
    {
        String name = parent == null ? null : parent.getString(1348);
        if (name == null || name.isEmpty())
        {
            name = parent == null ? null : parent.getString(843);
        }
        if (name == null || name.isEmpty())
        {
            StringBuilder sb = new StringBuilder("&");
            for (int i = 0; i < getLegCount(); i++)
            {
                if (i > 0)
                {
                    sb.append('/');
                }
                sb.append(getSymbol(i));
            }
            name = sb.toString();
        }
        return name;
    }

    /** @return the number telling this pair apart in debug output */
    public String getInstanceNumStr()
    {
        return instanceNumStr;
    }

    /** @return the pair's calculated market data, or null once it is disposed */
    public SymbolData getSymbolData()
    {
        return disposed.get() ? null : getSyntheticSymbolData();
    }

    public boolean isDisposed()
    {
        return disposed.get();
    }

    @Override
    public synchronized void addListener(NSymbolChangedListener listener)
    {
        if (!disposed.get())
        {
            super.addListener(listener);
        }
    }

    /**
     * Removes the listener; removing the last one disposes the pair.
     *
     * @return the number of listeners left
     */
    @Override
    public synchronized int removeListener(NSymbolChangedListener listener)
    {
        if (disposed.get())
        {
            return 0;
        }
        int left = super.removeListener(listener);
        if (left == 0 && disposed.compareAndSet(false, true))
        {
            cleanup();
        }
        return left;
    }

    /** @return a line describing the pair in the cache under the key */
    public String toDebugString(String key)
    {
        return "PairsTM.mpair." + instanceNumStr + " key:" + key + " name:" + getName() + " listeners:" + getListenerCount()
                + (disposed.get() ? " DISPOSED" : "");
    }
}
