/*
 * Sends history requests for a user's symbols and hands the filled bar collections to listeners.
 * requestHistory, subscribeBar and subscribeTickRange each build a collection through
 * createCollection, which subscribes it and adds it to subscribedCollections, and then call send.
 * send registers a one-shot EventRegistry listener under a name built from a new request ID and
 * then sends the request; on reply that listener trims the bars to the range and notifies both the
 * collection's data received event and the caller's listener. Collections leave the list through
 * unsubscribeBarCollection once their count drops to 0 or below, or through cleanup for a whole
 * symbol. setUserData must come first: requestHistory reports a missing symbol while it is unset.
 */
package com.rentazo.fa.data.chart.historycollection;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.RsiDate;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolSubscriber;
import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.BarCollectionUtil;
import com.rentazo.fa.data.chart.HistoryCollection;
import com.rentazo.fa.data.chart.HistoryRequestOptions;
import com.rentazo.fa.data.chart.NHistoryListener;
import com.rentazo.fa.data.chart.NHistoryReturnedEvent;
import com.rentazo.fa.data.chart.barcollection.BarCollectionFactory;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.StringOut;

import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The history subscriber of a user ("HistoryCollection"): sends the history requests over the
 * user's server connection, hands the filled bar collections to the listeners, and keeps the
 * collections handed out until they are given back, so they can stop following trades then.
 */
public class HistoryCollectionImpl implements HistoryCollection, SymbolSubscriber
{
    public static final String USER_DATA_KEY = "HistoryCollection";

    /**
     * Prefix of the per-request event names; send appends the request ID, so request 42 listens on
     * HistoryDataReceivedEvent42 and replies to other requests do not reach it.
     */
    private static final String HISTORY_RECEIVED_EVENT = "HistoryDataReceivedEvent";

    private DataSource userData;
    /**
     * Iteration in cleanup works on a snapshot of this copy-on-write list, so removing entries
     * inside the loop throws no ConcurrentModificationException.
     */
    private final List<BarCollection> subscribedCollections = new CopyOnWriteArrayList<BarCollection>();

    public Object getUserDataKey()
    {
        return USER_DATA_KEY;
    }

    @Override
    public void setUserData(DataSource userData)
    {
        this.userData = userData;
    }

    @Override
    public void requestHistory(SymbologyInfo symbologyInfo, NHistoryRequest historyRequest, NHistoryListener listener)
    {
        // A missing user data, portfolio, symbol or symbol info ends here with NO_SYMBOL_ERROR
        // before any collection is made, so nothing is subscribed or listed; on this path the
        // listener is called directly and must not be null.
        SymbolData symbolData = userData == null || userData.getPortfolio() == null ? null : userData.getPortfolio().getSymbol(symbologyInfo);
        if (symbolData == null || symbolData.getTSymInfo() == null)
        {
            listener.historyReturned(symbologyInfo, historyRequest, new NHistoryReturnedEvent(NHistoryReturnedEvent.NO_SYMBOL_ERROR, null));
            return;
        }
        BarCollection barCollection = createCollection(symbolData, historyRequest.getHistoryRequestOptions(),
                historyRequest.getTradeBidAskTickType(), historyRequest.isListenForTrades());
        barCollection.setCanAddTodaysData(historyRequest.isAddTodaysData());
        RsiDate startTime = historyRequest.getStartTime();
        RsiDate stopTime = historyRequest.getStopTime();
        if (startTime != null)
        {
            barCollection.setStartTime(startTime);
        }
        if (stopTime != null)
        {
            barCollection.setStopTime(stopTime);
        }
        // the history runs back from the end of the range (now, without one); bars, not ticks,
        // with a start but no stop run back from the start, so they are not cut to after it
        boolean backFromStart = stopTime == null && startTime != null && !historyRequest.getHistoryRequestOptions().isTick();
        // Example: daily bars with a start and no stop send the start as request time and a null
        // range start, so send trims nothing; ticks with the same range send a null request time
        // and are trimmed to the start on reply.
        RsiDate requestTime = backFromStart ? startTime : stopTime;
        send(symbolData, symbologyInfo, barCollection, requestTime, backFromStart ? null : startTime, stopTime, historyRequest.getHistoryRequestOptions().getFid(),
                historyRequest, listener);
    }

    @Override
    public BarCollection subscribeBar(SymbolData symbolData, HistoryRequestOptions options, int fid, RsiDate stopDate, boolean listensForTrades,
            NHistoryListener listener)
    {
        // The tick type is fixed at 1 and there is no range start, so the stop date serves as
        // request time and the reply is not trimmed.
        BarCollection barCollection = createCollection(symbolData, options, 1, listensForTrades);
        NHistoryRequest historyRequest = new NHistoryRequest.Builder(options).stopTime(stopDate).listenForTrades(listensForTrades).build();
        send(symbolData, symbolData.getSymbologyInfo(), barCollection, stopDate, null, stopDate, fid, historyRequest, listener);
        return barCollection;
    }

    @Override
    public BarCollection subscribeTickRange(SymbolData symbolData, HistoryRequestOptions options, int stopSeconds, int startSeconds,
            int tradeType, boolean listensForTrades, NHistoryListener listener)
    {
        // Seconds are widened to long before multiplying; as int, values above 2,147,483 seconds
        // would overflow.
        RsiDate startTime = new RsiDate(startSeconds * 1000L);
        RsiDate stopTime = new RsiDate(stopSeconds * 1000L);
        BarCollection barCollection = createCollection(symbolData, options, tradeType, listensForTrades);
        barCollection.setStartTime(startTime);
        barCollection.setStopTime(stopTime);
        NHistoryRequest historyRequest = new NHistoryRequest.Builder(options).startTime(startTime).stopTime(stopTime).tradeBidAskTickType(tradeType)
                .listenForTrades(listensForTrades).build();
        // With both ends set, the reply is trimmed on both sides.
        send(symbolData, symbolData.getSymbologyInfo(), barCollection, stopTime, startTime, stopTime, options.getFid(), historyRequest, listener);
        return barCollection;
    }

    @Override
    public void unsubscribeBarCollection(BarCollection barCollection)
    {
        // Only collections this object listed are released, and only when unsubscribe leaves a
        // count of 0 or below; a collection subscribed more than once stays listed until that
        // happens.
        if (barCollection != null && subscribedCollections.contains(barCollection) && barCollection.unsubscribe() <= 0)
        {
            subscribedCollections.remove(barCollection);
            barCollection.cleanup();
        }
    }

    /**
     * Releases the collections of a symbol that is no longer used.
     */
    public void cleanup(SymbolData symbolData)
    {
        // Matches by identity and skips unsubscribe, so a matching collection is released whatever
        // its count.
        for (BarCollection barCollection : subscribedCollections)
        {
            if (barCollection.getSymbolData() == symbolData)
            {
                subscribedCollections.remove(barCollection);
                barCollection.cleanup();
            }
        }
    }

    private BarCollection createCollection(SymbolData symbolData, HistoryRequestOptions options, int tradeBidAskTickType, boolean listensForTrades)
    {
        BarCollection barCollection = BarCollectionFactory.getInstance(userData, symbolData, (HistoryRequestOptions) options.clone());
        barCollection.setTradeBidAskTickType(tradeBidAskTickType);
        barCollection.setListensForTrades(listensForTrades);
        // Subscribing and listing happen before anything is sent, so a failure in send can undo
        // both through unsubscribeBarCollection.
        barCollection.subscribe();
        subscribedCollections.add(barCollection);
        return barCollection;
    }

    /**
     * Sends the request; when the bars are in, cuts them to the range, if any, and tells the
     * listener and whoever waits for the collection's data received event.
     */
    private void send(SymbolData symbolData, final SymbologyInfo symbologyInfo, final BarCollection barCollection, RsiDate requestTime,
            final RsiDate rangeStart, final RsiDate rangeStop, int fid, final NHistoryRequest historyRequest, final NHistoryListener listener)
    {
        TSymInfo symInfo = symbolData.getTSymInfo();
        if (symInfo == null)
        {
            // The collection is marked completed with the error but stays subscribed and listed
            // until it is given back.
            barCollection.setErrorCode(NHistoryReturnedEvent.NO_SYMBOL_ERROR);
            barCollection.setCompleted(true);
            if (listener != null)
            {
                listener.historyReturned(symbologyInfo, historyRequest, new NHistoryReturnedEvent(NHistoryReturnedEvent.NO_SYMBOL_ERROR,
                        barCollection));
            }
            return;
        }
        final int requestID = NServerConnection.getNewRequestID();
        final String eventName = HISTORY_RECEIVED_EVENT + requestID;
        // Registered before the request goes out, so a reply that comes back at once still finds
        // the listener.
        EventRegistry.addListener(eventName, new EREventListener(this)
        {
            @Override
            public void doEvent(EventObject event)
            {
                // Removing the registration first makes the listener handle its request ID only
                // once.
                EventRegistry.removeListener(eventName, HistoryCollectionImpl.this);
                if (rangeStart != null)
                {
                    BarCollectionUtil.trimToTime(barCollection, rangeStart);
                }
                // A stop without a start was already sent as the request time, so cutting after
                // the stop only happens when both ends are set.
                if (rangeStop != null && rangeStart != null)
                {
                    BarCollectionUtil.trimAfterTime(barCollection, rangeStop);
                }
                NHistoryReturnedEvent returnedEvent = new NHistoryReturnedEvent(barCollection.getErrorCode(), barCollection);
                // The collection's data received event fires before the caller's listener, and
                // both get the same event object.
                EventRegistry.postEvent(barCollection.calcDataReceivedEventString(), returnedEvent);
                if (listener != null)
                {
                    listener.historyReturned(symbologyInfo, historyRequest, returnedEvent);
                }
            }
        });
        try
        {
            BarCollectionUtil.sendHistoryRequest(userData, barCollection, symInfo, requestTime, fid, requestID);
        }
        catch (RuntimeException e)
        {
            // Undoes the listener registration and the subscription made for this request, logs
            // the failure and rethrows it to the caller.
            EventRegistry.removeListener(eventName, this);
            unsubscribeBarCollection(barCollection);
            StringOut.printException("HistoryCollection: request for " + symbolData.getSubscribedSymbolString() + " failed", e);
            throw e;
        }
    }
}
