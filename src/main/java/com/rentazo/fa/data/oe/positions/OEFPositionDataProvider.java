package com.rentazo.fa.data.oe.positions;

import com.rentazo.fa.data.oe.OEConnectionException;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.event.oe.PositionEvent;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Submits and cancels position queries for an aggregation group. Each group keeps one listener and
 * one sub-collection on the subscribed symbol.
 */
public class OEFPositionDataProvider
        implements OEFieldDataProvider {
    public static final Logger oelog = LoggerFactory.getLogger("OEFieldDataProvider.oe.connection");

    public OEFPositionDataProvider() {
    }

    public void removeQuery(int groupID, AGSubscribedSymbol subscribedSymbol) {
        if (subscribedSymbol != null) {
            OEFieldDataCollectionAggregationGroups dataCollection =
                    OEFieldDataCollectionAggregationGroups.getInstance();

            
            // Removal only happens when a query can still be built for the group. Building it also
            // creates the listener if none exists.
            PositionQuery query = getQuery(dataCollection, groupID, subscribedSymbol);
            if (query != null) {
            	try{ 
                    PositionDataCollection positionDataCollection = PositionDataCollection.getInstance();

                    //remove the position data listener of this group
                    PositionDataListener listener = getQueryListener(dataCollection, groupID, subscribedSymbol);
                    if (listener != null) {
                        List<PositionDataListener> previousListeners = new ArrayList<PositionDataListener>();
                        previousListeners.add(listener);

                        PositionDataSubCollection subCollection = subscribedSymbol.getAggregationGroupDataCollection(groupID);
                        // Listeners are removed only for a group whose sub-collection exists and
                        // holds a query key above zero.
                        if (subCollection != null && subCollection.getQueryKey() > 0) {
                        	positionDataCollection.removeListeners(previousListeners);
                        }
                        subCollection = null;
                        listener = null;
                    }
            	} catch (Exception e) {
                    StringOut.printException(e);
                }
            }
        }
    }


    public void submitQuery(boolean resubmitQuery, int groupID, AGSubscribedSymbol subscribedSymbol) {
        OEFieldDataCollectionAggregationGroups dataCollection =
                OEFieldDataCollectionAggregationGroups.getInstance();

        // The query is built before authentication, so a listener is cached on the symbol even if
        // authentication then fails.
        PositionQuery query = getQuery(dataCollection, groupID, subscribedSymbol);

        if (query != null) {    
            try {
		    		// An authentication failure is logged at debug level only, and the submit is
		    		// dropped without notifying the listener.
		    		try		{
		    			dataCollection.authenticateToOEServer(groupID,subscribedSymbol);
		    		} catch(OEConnectionException ex)
		    		{
		    			oelog.debug(ex.getMessage());
		    			return;
		    		}   
                    PositionDataCollection positionDataCollection = PositionDataCollection.getInstance();
 
		    		PositionDataListener listener=getQueryListener(dataCollection, groupID, subscribedSymbol);
                    if (listener != null) {
                        PositionDataSubCollection subCollection = subscribedSymbol.getAggregationGroupDataCollection(groupID);
                		// On resubmit, or when the query names other accounts than the one the
                		// listener is on (a new choice of accounts), the listener is removed first, so
                		// it is not registered twice for the group. This is skipped while the group
                		// has no sub-collection.
                		if (resubmitQuery || !query.equals(positionDataCollection.getQuery(List.of(listener)))) {
                        	List<PositionDataListener> previousListeners = new ArrayList<PositionDataListener>();
                            previousListeners.add(listener);

                            if (subCollection != null) {
                            	positionDataCollection.removeListeners(previousListeners);
                            }
                            // the group's traded net came from the old query: the new one may bring
                            // none for the symbol, and Exposed Net would still add it
                            subscribedSymbol.tradedNetQuantity.keySet().removeIf(key -> key.endsWith("-" + groupID));
                		}
                		// The sub-collection returned for the new query replaces the one stored
                		// for this group.
                		subCollection = positionDataCollection.submitQuery(query, listener);
                        subscribedSymbol.setAggregationGroupID(groupID, subCollection);
                    }


            } catch (Exception e) {
                StringOut.printException(e);
            }
        } else {
            //no query could be built, report it to the listener
            PositionDataCollection.getInstance();
        	PositionDataListener listener = getQueryListener(dataCollection, groupID, subscribedSymbol);
            UpdateReceivedEvent updateReceivedEvent = new UpdateReceivedEvent(this, null);
            PositionEvent positionEvent = new PositionEvent(updateReceivedEvent, 4);
            listener.queryUpdate(positionEvent);
        }
    }

	/**
	 * Returns null when createAccountInfo gives no account info. The query type comes from the
	 * group's listener, so subscribedSymbol is expected to be non-null.
	 */
	protected PositionQuery getQuery(OEFieldDataCollectionAggregationGroups dataCollection, 
			int aggregationGroupID,
			AGSubscribedSymbol subscribedSymbol) {
			
		PositionQuery query = null;
		PositionDataListener listener = getQueryListener(dataCollection, aggregationGroupID, subscribedSymbol);
				
		OEMessage accountInfo = dataCollection.createAccountInfo(listener.getQueryType(), aggregationGroupID, subscribedSymbol);
		if (accountInfo!=null) {
			query = new PositionQuery(accountInfo, listener.getQueryType());
		}			
				
	
		return query;
	}

    /**
     * Creates the group's listener on first call and stores it on the symbol, so later calls share
     * it. Returns null when subscribedSymbol is null.
     */
    protected PositionDataListener getQueryListener(OEFieldDataCollectionAggregationGroups dataCollection,
                                               int groupID,
                                               AGSubscribedSymbol subscribedSymbol) {
        PositionDataListener listener = null;
        if (subscribedSymbol != null) {
            //if this subscribed stock has a listener then it has an open position query

            listener = subscribedSymbol.getAggregationGroupDataListener(groupID);

            if (listener == null) {
                // the query names this symbol alone (see createAccountInfo), so its listener keeps to
                // it: the start of the query (24631) clears no other symbol's fields
                listener = new AGPositionDataChangeListener(new ConcurrentHashMap<String, AGSubscribedSymbol>(
                        Map.of(subscribedSymbol.getLookupKey(), subscribedSymbol)), groupID);

                subscribedSymbol.setAggregationGroupDataListeners(groupID, listener);

            }
        }
        return listener;
    }
}
