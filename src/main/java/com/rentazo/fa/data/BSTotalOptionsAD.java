package com.rentazo.fa.data;

import com.rentazo.fa.event.SymbologyInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The total bid size of an option over all the exchanges it is quoted on: the latest bid size
 * each exchange (center) of the parent quoted, added up. It listens to the quotes of its parent
 * as a peer listener from the first time it is read.
 */
public class BSTotalOptionsAD extends LongAD implements NSymbolChangedListener
{
    private static final long serialVersionUID = 1L;

    private final transient Map<Integer, Long> sizeByCenter = new ConcurrentHashMap<>();
    private transient volatile SymbolData listeningTo;

    public BSTotalOptionsAD()
    {
    }

    public BSTotalOptionsAD(int inID)
    {
        super(inID);
    }

    public BSTotalOptionsAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    /**
     * Whether a quote is of the side this attribute totals.
     */
    protected boolean isOwnSide(TradeBidAskInfo inInfo)
    {
        return inInfo.isBid();
    }

    /**
     * Starts listening to the quotes of the parent the first time the total is read.
     */
    @Override
    public long getLongValue()
    {
        SymbolData symbolData = getParent();
        if (symbolData != null && symbolData != listeningTo)
        {
            stopListening();
            listeningTo = symbolData;
            symbolData.addPeerSymbolChangedListener(symbolData.getSymbologyInfo(), this);
        }
        return super.getLongValue();
    }

    @Override
    public Object getValue()
    {
        return Long.valueOf(getLongValue());
    }

    private void stopListening()
    {
        SymbolData previous = listeningTo;
        if (previous != null)
        {
            previous.removePeerSymbolChangedListener(this);
            listeningTo = null;
        }
    }

    @Override
    public void symbolChanged(SymbologyInfo inSymbologyInfo, NSymbolChangedEvent inEvent)
    {
        if (inEvent instanceof NSymbolTradeBidAskChangedEvent)
        {
            TradeBidAskInfo info = ((NSymbolTradeBidAskChangedEvent) inEvent).getTradeBidAskInfo();
            if (info != null && isOwnSide(info) && info.getSize() != null)
            {
                sizeByCenter.put(info.getCenter(), info.getSize().getLongValue());
                long total = 0;
                for (Long size : sizeByCenter.values())
                {
                    total += size;
                }
                setValue(total);
            }
        }
    }

    /**
     * Every change of the parent; symbolChanged keeps the quotes.
     */
    @Override
    public int getChangeTypeMask()
    {
        return 0xFFFFFFFF;
    }

    @Override
    public void cleanup()
    {
        stopListening();
        sizeByCenter.clear();
        super.cleanup();
    }
}
