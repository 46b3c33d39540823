package com.rentazo.fa.data.oe.positions;

import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.pending.OEPendingOrdersListener;

import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentMap;

/**
 * When a callback happens from the Server to receive data on positions, this class handles the details
 */
public class AGPendingDataChangeListener implements OEPendingOrdersListener
{
    /**
     * Aggregation group whose selected accounts decide which orders are counted.
     */
    int groupID;

    /**
     * Shared map from lookup key to subscribed symbol. It is held by reference, so entries added
     * or removed elsewhere are seen here.
     */
    ConcurrentMap<String, AGSubscribedSymbol> symbolDatas;

    public AGPendingDataChangeListener(ConcurrentMap<String, AGSubscribedSymbol> symbolDatas, int groupID)
    {
        this.groupID = groupID;
        this.symbolDatas = symbolDatas;
    }

    public int getGroupID()
    {
        return groupID;
    }

    /**
     * Filter out based on accounts selected
     */
    protected boolean validAccount(OrderMessage message)
    {
        // An order passes only when field 60 is an OEFieldLong and its int value is in the account
        // set selected for this group and symbol. A missing field, another field type, or a null
        // account set all reject the order. The symbol may be absent from the map, and its null is
        // still passed to getSelectedAccounts.
        boolean isValid = false;

        // Field 60 holds the account of the order
        OEField account = message.findField(60);
        if (account instanceof OEFieldLong)
        {
            OEFieldDataCollectionAggregationGroups dataCollection = OEFieldDataCollectionAggregationGroups.getInstance();
            String symbol = OEFieldDataCollectionAggregationGroups.getLookupKey(message);
            AGSubscribedSymbol subscribedSymbol = symbolDatas.get(symbol);
            HashSet<Integer> accountsList = dataCollection.getSelectedAccounts(getGroupID(), subscribedSymbol);
            if ((accountsList != null) && accountsList.contains(account.getDataAsInt()))
            {
                isValid = true;
            }
        }

        return isValid;
    }

    /**
     * When a new Pending message is sent, other than the pending message sent from the server then we don't care about
     * those
     */
    @Override
    public void addedPendingOrder(OrderMessage orderMessage)
    {
        // The null check must come first because validAccount dereferences the message.
        if ((orderMessage == null) || (!validAccount(orderMessage)))
        { // Invalid message due to parameters or accounts selected
            return;
        }

        String symbol = OEFieldDataCollectionAggregationGroups.getLookupKey(orderMessage);
        AGSubscribedSymbol subscribedSymbol = symbolDatas.get(symbol);

        // Symbols not in the map are ignored. Listeners are notified only when addPendingQuantity
        // reports a change.
        if ((subscribedSymbol != null) && (subscribedSymbol.addPendingQuantity(orderMessage, getGroupID())))
        { // Something has changed .... notify Listeners
            notifySymbols(subscribedSymbol);
        }
    }

    /**
     * Sends one change event to every SymbolData that shares this subscribed symbol. With three
     * SymbolData entries, three events are sent.
     */
    public void notifySymbols(AGSubscribedSymbol subscribedSymbol)
    { // Something has changed .... notify Listeners

        Iterator<SymbolData> commonSymbolDatas = subscribedSymbol.getSymbolDataList();
        while (commonSymbolDatas.hasNext())
        {
            SymbolData symbolData = commonSymbolDatas.next();
            symbolData.notifySymbolChangedListeners(new NSymbolChangedEvent(0, 2, symbolData));
        }
    }

    /**
     * When a removed Pending message is sent, other than the pending message sent from the server then we don't care about
     * those
     */
    @Override
    public void removedPendingOrder(OrderMessage orderMessage)
    {
        if ((orderMessage == null) || (!validAccount(orderMessage)))
        { // Invalid message due to parameters or accounts selected
            return;
        }

        String symbol = OEFieldDataCollectionAggregationGroups.getLookupKey(orderMessage);
        AGSubscribedSymbol subscribedSymbol = symbolDatas.get(symbol);

        if ((subscribedSymbol != null) && subscribedSymbol.removePendingQuantity(orderMessage, getGroupID()))
        { // Something has changed .... notify Listeners
            notifySymbols(subscribedSymbol);
        }
    }

    /**
     * An updated Pending order is treated here as an add so that the message will be replaced within our list
     */
    @Override
    public void updatedPendingOrder(OrderMessage orderMessage)
    {
        if ((orderMessage == null) || (!validAccount(orderMessage)))
        { // Invalid message due to parameters or accounts selected
            return;
        }

        String symbol = OEFieldDataCollectionAggregationGroups.getLookupKey(orderMessage);
        AGSubscribedSymbol subscribedSymbol = symbolDatas.get(symbol);

        if ((subscribedSymbol != null) && subscribedSymbol.addPendingQuantity(orderMessage, getGroupID()))
        { // Something has changed .... notify Listeners
            notifySymbols(subscribedSymbol);
        }
    }

}
