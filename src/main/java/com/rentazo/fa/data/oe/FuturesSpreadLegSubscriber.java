package com.rentazo.fa.data.oe;

import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Subscribes the legs of a futures spread so an order for the spread can carry a message per leg:
 * the leg data arrive asynchronously, and the order waits for them before it is sent.
 */
public class FuturesSpreadLegSubscriber implements NSymbolChangedListener {

    private final SymbolData spreadSymbolData;
    /** the leg symbols by the string each was subscribed under */
    private final Map<String, String> legsBySubscription = new ConcurrentHashMap<String, String>();
    /** the data of each leg that has arrived, by leg symbol */
    private final Map<String, SymbolData> legSymbolDataMap = new ConcurrentHashMap<String, SymbolData>();
    private final List<SymbolData> subscribed = new ArrayList<SymbolData>();
    private CountDownLatch legsPending = new CountDownLatch(0);

    public FuturesSpreadLegSubscriber(SymbolData spreadSymbolData) {
        this.spreadSymbolData = spreadSymbolData;
    }

    /**
     * @return true when the spread has legs, which are then being subscribed
     */
    public boolean subscribe() {
        List<String> legSymbols = FuturesSpreadUtil.getFuturesSpreadSymbolStringList(spreadSymbolData);
        if (legSymbols.isEmpty()) {
            return false;
        }
        Map<String, SymbologyInfo> subscriptions = new HashMap<String, SymbologyInfo>();
        for (int legNum = 0; legNum < legSymbols.size(); legNum++) {
            SymbologyInfo symbologyInfo =
                    FuturesSpreadUtil.createLegSymbologyInfo(spreadSymbolData, legSymbols.get(legNum), legNum);
            if (!subscriptions.containsKey(symbologyInfo.getSubscribedString())) {
                subscriptions.put(symbologyInfo.getSubscribedString(), symbologyInfo);
                legsBySubscription.put(symbologyInfo.getSubscribedString(), legSymbols.get(legNum));
            }
        }
        legsPending = new CountDownLatch(subscriptions.size());
        for (SymbologyInfo symbologyInfo : subscriptions.values()) {
            SymbolData legData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, this);
            if (legData != null) {
                synchronized (subscribed) {
                    subscribed.add(legData);
                }
            }
        }
        return true;
    }

    @Override
    public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
        String leg = legsBySubscription.remove(symbologyInfo.getSubscribedString());
        if (leg == null && event.getSymbolData() != null) {
            leg = legsBySubscription.remove(event.getSymbolData().getSubscribedSymbolString());
        }
        if (leg == null) {
            return;
        }
        if (event.getError() == 0 && event.getSymbolData() != null) {
            legSymbolDataMap.put(leg, event.getSymbolData());
        } else {
            StringOut.println("Futures spread leg " + leg + " not available, error " + event.getError());
        }
        legsPending.countDown();
    }

    @Override
    public int getChangeTypeMask() {
        return 1;
    }

    /**
     * Waits until every leg has answered, or the time is up.
     *
     * @return true when every leg answered in time
     */
    public boolean waitAllSymbolDataReady(long timeoutMillis) {
        try {
            return legsPending.await(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /** @return the data of the legs that have arrived, by leg symbol */
    public Map<String, SymbolData> getLegSymbolToSymbolDataMap() {
        return new HashMap<String, SymbolData>(legSymbolDataMap);
    }

    /** ends the leg subscriptions */
    public void dispose() {
        synchronized (subscribed) {
            for (SymbolData legData : subscribed) {
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(legData, this);
            }
            subscribed.clear();
        }
        legsBySubscription.clear();
        legSymbolDataMap.clear();
    }
}
