/*
 * Declares the operations on a set of subscribed symbols: finding or creating SymbolData by
 * symbology, by string or by index, attaching and detaching change listeners, and resolving or
 * refreshing symbols whose answers come back through listener callbacks. Registering a listener
 * yields a SymbolData, and removal takes that SymbolData rather than the symbology, so callers
 * keep it between the two calls. Several register and remove variants take a doFlush flag
 * alongside a separate flush(). Further methods renew, re-resolve or refresh subscriptions in
 * bulk.
 */
package com.rentazo.fa.data;

import com.rentazo.api.SDKSymbolSubscribedInfo;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.event.SymbologyInfo;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The user's portfolio of subscribed symbols: it resolves symbols, hands out their SymbolData,
 * keeps the listeners of each symbol and renews the subscriptions after a reconnect.
 * PortfolioDataImpl is the implementation; it is registered as a Subscriber of the server
 * connections.
 */
public interface PortfolioData extends Subscriber
{
    void addDefaultField(FieldID fieldID);
    NServerConnection getServerConnection();
    void flush();
    void addSubscriptionFailedListener(SubscriptionFailedListener listener);
    void removeSubscriptionFailedListener(SubscriptionFailedListener listener);
    void notifySubscriptionFailedListeners(String subscribeString);
    void reportSDKSymbolSubscribe(TSymInfo symbolInfo, SDKSymbolSubscribedInfo info);
    String getCycleString(SymbolData symbolData);
    String getSubscribeString(String symbolString);
    /**
     * Renewal is offered both by symbology and by an existing SymbolData.
     */
    void renewSymbolSubscription(SymbologyInfo symbologyInfo);
    void renewSymbolSubscription(SymbolData symbolData);
    void renewOrphanOptionSubscription(SymbolData symbolData);
    /**
     * renewOEFields and stopRenewOEFields form a start and stop pair for the order-entry fields.
     */
    void renewOEFields();
    void stopRenewOEFields();
    SymbolData getOrCreateSymbolData(SymbologyInfo symbologyInfo);
    SymbolData getSymbol(String symbol);
    int size();
    SymbolData elementAt(int index);
    Iterator<SymbolData> symbolIterator();
    void subscribeFID(SymbolData symbolData, FieldID inField);
    void printAll();
    String dumpAllCompact(boolean currencyFxSymbols);
    /**
     * Getter and setter of one level that governs subscription-count printing.
     */
    int getPrintSubscriptionCountLevel();
    void setPrintSubscriptionCountLevel(int printSubscriptionCountLevel);
    String getDefaultSymbology();
    void setDefaultSymbology(String defaultSymbology);
    /**
     * Every overload returns a SymbolData, the form that removeSymbolChangedListener later takes;
     * the shorter ones omit additional fields, option data or the flush flag.
     */
    SymbolData addSymbolChangedListener(SymbologyInfo symbologyInfo, OptionData optionData, NSymbolChangedListener listener);
    SymbolData addSymbolChangedListener(SymbologyInfo symbologyInfo, NSymbolChangedListener listener);
    SymbolData addSymbolChangedListener(SymbologyInfo symbologyInfo, Collection<FieldID> additionalFields, NSymbolChangedListener listener);
    SymbolData addSymbolChangedListener(SymbologyInfo symbologyInfo, Collection<FieldID> additionalFields, NSymbolChangedListener listener, boolean doFlush);
    /**
     * Takes an array so several listeners can be attached in one call.
     */
    SymbolData addSymbolChangedListener(SymbologyInfo symbologyInfo, Collection<FieldID> additionalFields, NSymbolChangedListener[] listeners, boolean doFlush);
    /**
     * Widest variant: option data and the isOrphanOption flag are passed along with the extra
     * fields to subscribe.
     */
    SymbolData addSymbolChangedListener(SymbologyInfo symbologyInfo, Collection<FieldID> origAdditionalFields, OptionData optionData, NSymbolChangedListener listener, boolean doFlush, boolean isOrphanOption);
    /**
     * The overloads without doFlush leave the flush choice to the implementation.
     */
    void removeSymbolChangedListener(SymbolData symbolData, NSymbolChangedListener listener);
    void removeSymbolChangedListener(SymbolData symbolData, NSymbolChangedListener[] listeners, boolean doFlush);
    void removeSymbolChangedListener(SymbolData symbolData, NSymbolChangedListener listener, boolean doFlush);
    /**
     * The answer arrives through NSymbolResolveListener.symbolResolved, with error 0 when resolved
     * and null symbol information when nothing was found.
     */
    void resolveSymbol(SymbologyInfo symbologyInfo, NSymbolResolveListener listener);
    /**
     * forceResolve is passed on to the implementation.
     */
    void resolveSymbol(SymbologyInfo symbologyInfo, NSymbolResolveListener listener, boolean forceResolve);
    /**
     * The answer arrives through NSymbolRefreshListener.symbolRefreshed with the error and the
     * SymbolData.
     */
    void refreshSymbol(SymbologyInfo symbologyInfo, TSymInfo tSymInfo, NSymbolRefreshListener listener);
    SymbolData addListenerToDummySymbolData(SymbologyInfo symbologyInfo, NSymbolChangedListener listener);
    SymbolData getSymbol(SymbologyInfo symbologyInfo);
    Iterator<SymbolData> getSymbolDatas(TSymInfo symInfo);
    NSymbolResolveListener getNewSymbolResolveListener();
    void getOrphanOptionDataRefresh(SymbolData symbolData);
    List<SymbolData> getSubscribedSymbolDatas();
    void reResolveEverything();
    void clearOptionChains();
    void refreshSingleSymbol(String symbolString);
    /**
     * resolveAll selects between re-resolving all such symbols and only some of them.
     */
    void reResolveBloombergSymbols(boolean resolveAll);
    void reResolveSAPISymbols(boolean resolveAll);
    void refreshFieldSubscriptions();
    SymbolData findBloombergSubscribedSymbolData(String bbgSymbologySymbol);
    void setCopyOnDuplicates(boolean copyOnDuplicates);
    void scheduleResetTime(SymbolData symbolData);
    void printSymbolCache();
    void stopNotification(SymbolData symbolData, NSymbolChangedListener listener);
}
