/*
 * Keeps the legs of a futures spread as a string field, each leg symbol stored once with a buy or
 * sell side in the order it was first added. getValue renders the legs as signed symbols. When the
 * parent symbol data reports it is complete, each leg is subscribed once through the master user's
 * portfolio. A per-leg listener stores the first symbol data that arrives for that leg and then
 * notifies the parent's listeners. The legsSubscribed flag makes the subscription run once, and
 * getLegSymbolData returns null until it has run.
 */
package com.rentazo.fa.data;

import com.rentazo.fa.data.oe.FuturesSpreadUtil;
import com.rentazo.fa.event.SymbologyInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class FutureSpreadInfoAD extends StringAD {
    /**
     * Maps a leg symbol to true when the leg is sold; every symbol in orderedList has an entry
     * here, since addLegInfo adds both together.
     */
    private ConcurrentHashMap<String, Boolean> sideMapping = new ConcurrentHashMap<String, Boolean>();
    /**
     * Fixes leg order, so leg indexes used by getLeg and the subscription match the order legs
     * were added.
     */
    private ArrayList<String> orderedList = new ArrayList<String>();
    /**
     * Filled only by listener callbacks after subscription, so a leg may be missing here for a
     * while.
     */
    private HashMap<String, SymbolData> legSymbolDataMap = new HashMap<String, SymbolData>();
    private AtomicBoolean legsSubscribed = new AtomicBoolean(false);
    public FutureSpreadInfoAD(int fieldID) {
        super(fieldID);
    }

    /**
     * For example, adding ("A", false) then ("B", true) gives "1 A, -1 B"; with no legs the result
     * is an empty string.
     */
    public Object getValue() {
        StringBuffer stringBuffer = new StringBuffer();
        Iterator<String> iterator = orderedList.iterator();
        while (iterator.hasNext()) {
            String symbolString = iterator.next();
            Boolean booleanValue = sideMapping.get(symbolString);
            // Unboxing cannot meet null here, because only symbols put into sideMapping are added
            // to orderedList.
            boolean isSell = booleanValue.booleanValue();
            if (isSell) {
                stringBuffer.append(-1);
            } else {
                stringBuffer.append(1);
            }
            stringBuffer.append(" ");
            stringBuffer.append(symbolString);
            if (iterator.hasNext()) {
                stringBuffer.append(", ");
            }
        }
        return stringBuffer.toString();
    }

    public void addLegInfo(String symbolString, boolean isSell) {
        Boolean valueInMap = sideMapping.get(symbolString);

        // A duplicate symbol is ignored, so it keeps its first side and position.
        if (valueInMap == null) {
            sideMapping.put(symbolString, isSell);
            orderedList.add(symbolString);
        }
    }

    public boolean getLegInfo(String symbolString) {
        return isSell(symbolString);
    }

    /**
     * An unknown symbol reports false, which makes isBuy and isFrontSide treat it as a buy leg.
     */
    public boolean isSell(String symbolString) {
        if (sideMapping == null) {
            return false;
        } else {
            Boolean bs = sideMapping.get(symbolString);
            if (bs != null) {
                return bs;
            } else {
                return false;
            }
        }
    }

    public boolean isBuy(String symbolString) {
        return !isSell(symbolString);	
    }

    public boolean isFrontSide(String symbolString) {
        return isBuy(symbolString);
    }

    public String getLeg(int index) {
        String retval = null;
        int size = orderedList.size();
        // Any index outside 0 to size-1, including on an empty list, yields null rather than an
        // exception.
        if (size > 0 && index >= 0 && index <=size-1) {
            retval = orderedList.get(index);
        }
        return retval;
    }
    
    /**
     *
     * @param index of leg beginning at zero.
     * @return either the leg's SymbolData or null if the legs are not subscribed yet or no data has arrived for the leg
     */
    public SymbolData getLegSymbolData(int index) {
        SymbolData legSymbolData = null;
        if (legsSubscribed.get()) {
        String legSymbol = getLeg(index);
        if (legSymbol != null && !legSymbol.isEmpty()) {
                legSymbolData = legSymbolDataMap.get(legSymbol);
            }
        }
        return legSymbolData;
    }
    
    public int getLegCount() {
        return orderedList.size();
    }

    @Override
    public void parentDataIsComplete() {
        super.parentDataIsComplete();
        subscribeLegs();
    }

    void subscribeLegs() {
        // compareAndSet lets only the first call subscribe, even if parentDataIsComplete runs more
        // than once.
        if (legsSubscribed.compareAndSet(false, true)) {
            for (int legIndex = 0; legIndex < getLegCount(); legIndex++) {
                String legSymbol = getLeg(legIndex);
                subscribeLeg(legSymbol, legIndex);
            }
        }
    }

    void subscribeLeg(final String legSymbol, final int legIndex) {
        if (legSymbol == null || legSymbol.isEmpty()) {
            return;
        }

        SymbolData sd = legSymbolDataMap.get(legSymbol);

        // A leg that already has data is not subscribed again.
        if (sd == null) {
            SymbologyInfo symbologyInfo = getLegSubscribeSymbologyInfo(legSymbol, legIndex);
            SpreadLegSymbolListener legSymbolListener = new SpreadLegSymbolListener(legSymbol);
            UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, legSymbolListener);
        }
    }

    SymbologyInfo getLegSubscribeSymbologyInfo(final String legSymbol, final int legIndex) {
        SymbologyInfo symbologyInfo = new SymbologyInfo(legSymbol);
        symbologyInfo.setIdType("T");
        SymbolData parentSpreadSymbolData = getParent();
        // Without a parent the exchange code is left unset and only the symbol and id type are
        // used.
        if (parentSpreadSymbolData != null) {
            int legExchange = FuturesSpreadUtil.getLegExchange(parentSpreadSymbolData, legIndex);
            symbologyInfo.setExchangeCode(legExchange);
        }
        symbologyInfo.updateSubscribedString();
        return symbologyInfo;
    }

    private void setSpreadLegSymbolData(String legSymbol, SymbolData legSymbolData) {
        if (legSymbol != null && legSymbolData != null) {
            legSymbolDataMap.put(legSymbol, legSymbolData);

             // A later value for the same leg replaces the earlier one before the parent is
             // notified.
             doNotifySymbolChanged();
        }
    }

    private class SpreadLegSymbolListener implements NSymbolChangedListener {
        String legSymbol;

        public SpreadLegSymbolListener(String legSymbol) {
            this.legSymbol = legSymbol;
        }

        @Override
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            SymbolData legSymbolData = event.getSymbolData();
            // Events without symbol data leave the listener registered, so it keeps waiting for
            // the first real data.
            if (legSymbolData != null ) {
                setSpreadLegSymbolData(legSymbol, legSymbolData);
                // only the first data for the leg is needed
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(legSymbolData, this);
            }
        }

        @Override
        public int getChangeTypeMask() {
            return 1;
        }
    }

    private void doNotifySymbolChanged() {
        SymbolData parentSD = getParent();

        // With no parent there is nobody to notify, and the leg data is only stored.
        if(parentSD != null) {
            // The event carries the parent itself, so listeners of the spread learn that one of
            // its legs now has data.
            parentSD.notifySymbolChangedListeners(new NSymbolChangedEvent(0, 2, parentSD));
        }
    } // doNotifySymbolChanged
}
