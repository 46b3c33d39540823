/*
 * Keeps one pending-orders listener per aggregation group of a subscribed symbol registered with
 * the master pending-orders list. submitQuery authenticates for the group, then gets the listener
 * cached on the symbol or creates one, adds it unless it is already present, and asks for a global
 * refresh. removeQuery takes that same listener off the list, but only while the server connection
 * is authenticated. Both methods print and swallow any exception.
 */
package com.rentazo.fa.data.oe.positions;

import com.rentazo.fa.data.oe.OEConnectionException;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.pending.OEPendingOrdersCollection;
import com.rentazo.fa.data.oe.pending.OEPendingOrdersListener;
import com.rentazo.util.StringOut;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OEFPendingDataProvider
		implements OEFieldDataProvider {
	public static final Logger oelog = LoggerFactory.getLogger("OEFPendingDataProvider.oe.connection");

	public OEFPendingDataProvider() {
	}

	public void removeQuery(int groupID, AGSubscribedSymbol subscribedSymbol) {
		try{
			// Without authentication nothing is removed, and the listener stays on the master
			// list.
			if (!OEServerConnection.isAuthenticated())
				return;
	
			OEFieldDataCollectionAggregationGroups dataCollection =
					OEFieldDataCollectionAggregationGroups.getInstance();
			OEPendingOrdersCollection pendingOrdersCollection = OEPendingOrdersCollection.getMasterList();
	
			// Looking the listener up also creates and caches one on the symbol if the group has
			// none yet.
			OEPendingOrdersListener listener = getPendingListener(dataCollection, groupID, subscribedSymbol);
			if (listener != null) {
				pendingOrdersCollection.removeListener(listener);
				listener = null;
			}
		} catch (Exception e) {
            StringOut.printException(e);
        }
	}

	public void submitQuery(boolean resubmitQuery, int groupID, AGSubscribedSymbol subscribedSymbol) {
		try{
			OEFieldDataCollectionAggregationGroups dataCollection =
					OEFieldDataCollectionAggregationGroups.getInstance();


			for (AGSubscribedSymbol symbol : dataCollection.symbolDatas.values()) {
			}

			try		{
				// A failed authentication is logged at debug level and ends the call before any
				// listener is registered.
				dataCollection.authenticateToOEServer(groupID,subscribedSymbol);
			} catch(OEConnectionException ex)
			{
				oelog.debug(ex.getMessage());
				return;
			}

			
			OEPendingOrdersListener listener = getPendingListener(dataCollection, groupID, subscribedSymbol);
			OEPendingOrdersCollection pendingOrdersCollection = OEPendingOrdersCollection.getMasterList();
			// The containment check keeps a repeated submit from adding the same cached listener
			// twice.
			if(!pendingOrdersCollection.containsListener(listener))
				pendingOrdersCollection.addListener(listener);

			pendingOrdersCollection.sendGlobalRefresh();
		} catch (Exception e) {
            StringOut.printException(e);
        }
	}

	protected OEPendingOrdersListener getPendingListener(OEFieldDataCollectionAggregationGroups dataCollection,
			int groupID,
			AGSubscribedSymbol subscribedSymbol) {
		OEPendingOrdersListener pendingListener = null;
		// A null symbol gives a null listener. Otherwise one listener is created per group and
		// reused, so add and remove act on the same object.
		if (subscribedSymbol != null) {
			pendingListener = subscribedSymbol.getAggregationGroupPendingChangeListener(groupID);

			if (pendingListener == null) {
				pendingListener = new AGPendingDataChangeListener(dataCollection.symbolDatas, groupID);
				subscribedSymbol.setAggregationGroupPendingChangeListener(groupID, pendingListener);
			}
		}
		return pendingListener;
	}
}
