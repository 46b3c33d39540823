/*
 * Runs a server-side pending-data query for one aggregation group of a subscribed symbol.
 * getQueryListener supplies the listener cached on the symbol per group, and getQuery builds a
 * PendingQuery from the account info the shared data collection makes for that listener's query
 * type. submitQuery authenticates, drops the old registration on resubmit or when the query
 * changed, then submits and stores the resulting sub-collection on the symbol. If no query can be
 * built, it sends the listener a PendingEvent instead. removeQuery unregisters the listener when a
 * query can be built.
 */
package com.rentazo.fa.data.oe.positions;

import com.rentazo.fa.data.oe.OEConnectionException;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.pending.server.PendingDataCollection;
import com.rentazo.fa.data.oe.pending.server.PendingDataListener;
import com.rentazo.fa.data.oe.pending.server.PendingDataSubCollection;
import com.rentazo.fa.data.oe.pending.server.PendingQuery;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.event.oe.PendingEvent;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OEFPendingServerDataProvider
        implements OEFieldDataProvider {
    /**
     * The logger name is the same string OEFPositionDataProvider uses, so both providers write to
     * one log category.
     */
    public static final Logger oelog = LoggerFactory.getLogger("OEFieldDataProvider.oe.connection");

    public OEFPendingServerDataProvider() {
    }

    public void removeQuery(int groupID, AGSubscribedSymbol subscribedSymbol) {
        if (subscribedSymbol != null) {
            OEFieldDataCollectionAggregationGroups dataCollection =
                    OEFieldDataCollectionAggregationGroups.getInstance();

            
            // The query only acts as a gate here: when no account info can be built for the group,
            // nothing is removed.
            PendingQuery query = getQuery(dataCollection, groupID, subscribedSymbol);
            if (query != null) {
            	try{ 
                    PendingDataCollection positionDataCollection = PendingDataCollection.getInstance();

                    //remove the pending data listener of this group
                    PendingDataListener listener = getQueryListener(dataCollection, groupID, subscribedSymbol);
                    if (listener != null) {
                        List<PendingDataListener> previousListeners = new ArrayList<PendingDataListener>();
                        previousListeners.add(listener);

                        PendingDataSubCollection subCollection = subscribedSymbol.getAggregationGroupPendingDataCollection(groupID);
                        // Listeners are removed only for a group whose pending sub-collection exists.
                        if (subCollection != null) {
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


    /**
     * subscribedSymbol must be non-null. For a null symbol getQuery calls getQueryType on a null
     * listener, and that call sits outside the try block.
     */
    public void submitQuery(boolean resubmitQuery, int groupID, AGSubscribedSymbol subscribedSymbol) {
        OEFieldDataCollectionAggregationGroups dataCollection =
                OEFieldDataCollectionAggregationGroups.getInstance();

        PendingQuery query = getQuery(dataCollection, groupID, subscribedSymbol);

        if (query != null) {    
            try {
		    		// A failed authentication is logged at debug level and returns before anything
		    		// is removed or submitted.
		    		try		{
		    			dataCollection.authenticateToOEServer(groupID,subscribedSymbol);
		    		} catch(OEConnectionException ex)
		    		{
		    			oelog.debug(ex.getMessage());
		    			return;
		    		}   
                    PendingDataCollection pendingDataCollection = PendingDataCollection.getInstance();
 
		    		// This returns the same listener getQuery already found or created, so the
		    		// query type the query was built with matches it.
		    		PendingDataListener listener=getQueryListener(dataCollection, groupID, subscribedSymbol);
                    if (listener != null) {
                        PendingDataSubCollection subCollection = subscribedSymbol.getAggregationGroupPendingDataCollection(groupID);
                		// On resubmit, or when the query names other accounts than the one the
                		// listener is on (a new choice of accounts), the listener is removed first, so
                		// it is not registered twice for the group. This is skipped while the group
                		// has no sub-collection.
                		if (resubmitQuery || !query.equals(pendingDataCollection.getQuery(List.of(listener)))) {
                        	List<PendingDataListener> previousListeners = new ArrayList<PendingDataListener>();
                            previousListeners.add(listener);

                            if (subCollection != null) {
                            	// Example: a resubmit for group 3 whose sub-collection exists
                            	// unregisters the listener and clears its symbol-keyed quantities
                            	// for group 3. With no sub-collection both steps are skipped and
                            	// the query is only submitted again.
                            	pendingDataCollection.removeListeners(previousListeners);
                            	// the quantities the old query brought, kept under the symbol (26931), go
                            	// with it: the new query may bring none for the symbol
                            	OEMessage symbolKey = OEMessageFactory.createOEMessage();
                            	symbolKey.addField(new OEFieldString(26931, query.getQueryMessage().getSymbol()));
                            	subscribedSymbol.removePendingQuantityPendingServer(symbolKey, groupID);
                            }
                		}
                		// The query is submitted on every call that has a listener, including when
                		// it is unchanged and the listener stayed registered.
                		subCollection = pendingDataCollection.submitQuery(query, listener);
                        subscribedSymbol.setAggregationGroupID(groupID, subCollection);
                    }


            } catch (Exception e) {
                StringOut.printException(e);
            }
        } else {
            // no query could be built, report it to the listener
            PendingDataCollection.getInstance();
        	PendingDataListener listener = getQueryListener(dataCollection, groupID, subscribedSymbol);
            UpdateReceivedEvent updateReceivedEvent = new UpdateReceivedEvent(this, null);
            // The event carries this provider as its source, no data, and the code 4, and goes
            // straight to the listener's queryUpdate.
            PendingEvent pendingEvent = new PendingEvent(updateReceivedEvent, 4);
            listener.queryUpdate(pendingEvent);
        }
    }

	protected PendingQuery getQuery(OEFieldDataCollectionAggregationGroups dataCollection, 
			int aggregationGroupID,
			AGSubscribedSymbol subscribedSymbol) {
			
		PendingQuery query = null;
		// The listener is resolved first because it sets the query type, and resolving it caches a
		// new listener on the symbol if the group has none.
		PendingDataListener listener = getQueryListener(dataCollection, aggregationGroupID, subscribedSymbol);
				
		OEMessage accountInfo = dataCollection.createAccountInfo(listener.getQueryType(), aggregationGroupID, subscribedSymbol);
		// Null account info means no query, so the method returns null and submitQuery takes its
		// no-query branch.
		if (accountInfo!=null) {
			query = PendingQuery.newQuery(accountInfo, listener.getQueryType());
		}			
				
	
		return query;
	}

    /**
     * Listeners are created lazily and stored on the symbol per group, so later calls for that
     * group get the same object that submitQuery and removeQuery hand to the collection.
     */
    protected PendingDataListener getQueryListener(OEFieldDataCollectionAggregationGroups dataCollection,
                                               int groupID,
                                               AGSubscribedSymbol subscribedSymbol) {
        PendingDataListener listener = null;
        if (subscribedSymbol != null) {
            //if this subscribed stock has a listener then it has an open pending query

            listener = subscribedSymbol.getAggregationGroupPendingDataListener(groupID);

            if (listener == null) {
                // A new listener receives the whole shared symbolDatas map, the group and the
                // symbol.
                listener = new AGPendingServerDataChangeListener(dataCollection.symbolDatas, groupID, subscribedSymbol);

                subscribedSymbol.setAggregationGroupDataListeners(groupID, listener);

            }
        }
        return listener;
    }
}
