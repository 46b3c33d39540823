/*
 * Turns symbol-change notifications into two overridable hooks. Trade/bid/ask events reach
 * doSymbolTradeBidAsk only when their type bits overlap tradeBidAskFlag, and every other event
 * reaches doSymbol with the symbol's original string. Both default hooks do nothing, so subclasses
 * supply the behavior. A static map hands out one lock object per string key, shared by all
 * instances.
 */
package com.rentazo.fa.event;

import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NSymbolTradeBidAskChangedEvent;
import com.rentazo.fa.data.TradeBidAskInfo;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

/**
 * Base listener for symbol changes; subclasses override doSymbol and doSymbolTradeBidAsk.
 */
public class SymbolListener implements Serializable, NSymbolChangedListener
{
    /**
     * Returns a shared lock object for the given key, creating it on first use.
     */
    public static synchronized Object getListenerLock(String listener)
    {
        // The whole method is synchronized on the class, so two callers asking for the same key
        // always receive the same lock object and never race to create two.
        Object result = listenerLocks.get(listener);
        if(result == null)
        {
            result = new Object();
            listenerLocks.put(listener, result);
        }
        return result;
    }

    /**
     * @param message the original symbol string of the changed symbol.
     */
    public void doSymbol(String message)
    {
    }

    public void doSymbolTradeBidAsk(TradeBidAskInfo e)
    {
    }

    public int getTradeBidAskFlag()
    {
        return tradeBidAskFlag;
    }

    public void setTradeBidAskFlag(int tradeBidAskFlag)
    {
        this.tradeBidAskFlag = tradeBidAskFlag;
    }

    public boolean isAlive()
    {
        return isAlive;
    }

    public void setAlive(boolean isAlive)
    {
        this.isAlive = isAlive;
    }

    @Override
    public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event)
    {
        if(event instanceof NSymbolTradeBidAskChangedEvent)
        {
            TradeBidAskInfo tbaInfo = ((NSymbolTradeBidAskChangedEvent)event).getTradeBidAskInfo();
            // only forward trade/bid/ask types this listener is interested in
            if((tbaInfo.getType() & getTradeBidAskFlag()) != 0)
                doSymbolTradeBidAsk(tbaInfo);
        }
        else
        {
            // Only this branch reads symbologyInfo; the trade branch ignores it.
            doSymbol(symbologyInfo.getOriginalString());
        }
    }

    @Override
    public int getChangeTypeMask()
    {
        return changeTypeMask;
    }

    /**
     * With the default of 1, only types with bit 0 set are forwarded: for example, type 3 & 1 = 1
     * is forwarded, while type 2 & 1 = 0 is dropped.
     */
    protected int            tradeBidAskFlag = 1;
    /**
     * getChangeTypeMask reports 0 until setChangeTypeMask is called.
     */
    private int              changeTypeMask = 0;
    protected static  Map<String,Object>   listenerLocks = new Hashtable<String,Object>();
    protected boolean        isAlive         = true;

    public void setChangeTypeMask(int changeTypeMask)
    {
        this.changeTypeMask = changeTypeMask;
    }
}
