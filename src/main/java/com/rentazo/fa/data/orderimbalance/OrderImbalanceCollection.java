package com.rentazo.fa.data.orderimbalance;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.event.orderimbalance.OrderImbalancedChangedEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class handles the Order Imbalance information for the specified Datasource.  
 *  
 */
public class OrderImbalanceCollection {

	/**
	 * Source of the OrderImbalanceSubscriber that startCollection and stopCollection look up. The
	 * cast there throws if a different subscriber is registered under that key.
	 */
	protected DataSource userData;
	/**
	 * Keyed by symbol and exchange. Every lookup builds a fresh OIKey, so a hit depends on OIKey's
	 * equals and hashCode.
	 */
	protected HashMap<OIKey,OrderImbalance> orderImbalanceMap = new HashMap<OIKey,OrderImbalance>();
	protected OIChangedListener oiChangedListener = new OIChangedListener(this);
	
	public OrderImbalanceCollection(DataSource userData)
	{
		setUserData(userData);
	}
	
	/**
	 * Adds the listeners and subscribes for data.
	 *
	 */
	public void startCollection()
	{
		OrderImbalanceSubscriber oiSubscriber = (OrderImbalanceSubscriber)userData.getSubscriber(OrderImbalanceSubscriber.userDataKey);
		// The listener is registered before subscribing, so events caused by the subscription
		// already have a receiver.
		EventRegistry.addListener("OrderImbalancedChangedEvent", oiChangedListener);
		oiSubscriber.subscribeAll();
	}
	
	/**
	 * Removes the listeners and unsubscribes from data.
	 */
	public void stopCollection()
	{
		OrderImbalanceSubscriber oiSubscriber = (OrderImbalanceSubscriber)userData.getSubscriber(OrderImbalanceSubscriber.userDataKey);
		EventRegistry.removeListener("OrderImbalancedChangedEvent", oiChangedListener.getTarget());
		oiSubscriber.unsubscribeAll();
		orderImbalanceMap.clear(); // Drop all collected order imbalances.
	}
	
	public DataSource getUserData() {
		return userData;
	}
	
	public void setUserData(DataSource userData) {
		this.userData = userData;
	}

    /**
     * gets the Order Imbalance from the collections
     * 
     * @param symbolString
     * @param exchange
     * @return Returns the current OrderImbalance for this exchange and symbol, null if it doesn't exist. 
     */
    public OrderImbalance getOrderImbalance(String symbolString, int exchange)
    {
        OrderImbalance returnOrderImbalance;
        
        // Returns null before the first event for this pair, and again after stopCollection clears
        // the map.
        returnOrderImbalance = orderImbalanceMap.get(new OIKey(symbolString, exchange));
        
        return returnOrderImbalance;
    }
    
    
    /**
     * Notify who ever cares that this was changed.
     * @param orderImbalance
     */
    protected void notifyOrderImbalanceChanged(OrderImbalance orderImbalance)
    {
    	
    }
	
    /**
     * Listens to the Changed event, and sorts it out.  
     */
	class OIChangedListener extends EREventListener{

		public OIChangedListener(Object source) {
			super(source);
		}

		@Override
		public void doEvent(EventObject event) {
            // Events of any other type are ignored.
            if(event instanceof OrderImbalancedChangedEvent) doEvent((OrderImbalancedChangedEvent)event);
		}

		/**
		 * Put this on the event registry, business logic for symbol attributed data changed event.
		 * 
		 * @param event
		 *            The event to process.
		 */
		public void doEvent(OrderImbalancedChangedEvent event)
		{
	        OrderImbalance orderImbalance;
	        String symbolString = event.getSymbolString();
			SymbolData symbolData = event.getSymbolData();
	        // The exchange is taken from symbolData, not from the event.
	        orderImbalance = orderImbalanceMap.get(new OIKey(symbolString, symbolData.getExchangeInt()));
	        
	        // The first event for a pair creates and stores the entry. Later events update that
	        // same object in place, so references handed out earlier see the new values.
	        if (orderImbalance == null)
	        {
	        	orderImbalance = new OrderImbalance(symbolString, symbolData.getExchangeInt());
	        	orderImbalanceMap.put(new OIKey(symbolString, symbolData.getExchangeInt()), orderImbalance);
	        }

	        orderImbalance.updateFields(symbolData);
	        
	        // Called after the fields are updated, so the hook sees the new values.
	        notifyOrderImbalanceChanged(orderImbalance);
		}
	}

	/**
	 * Get a list of the symbols that are in collection.
	 * 
	 * @return A collection of Order Imbalance objects.
	 */
	public Collection<OrderImbalance> getAllOrderImbalances()
	{
		Collection<OrderImbalance> values = orderImbalanceMap.values();
		// Copies into a new list, so later additions to the map or a clear do not change what the
		// caller holds. The OrderImbalance objects themselves are shared.
		ArrayList<OrderImbalance> returnList = new ArrayList<OrderImbalance>();
		
		try
		{
			Iterator<OrderImbalance> oi = values.iterator();

		
			while (oi.hasNext())
			{
				returnList.add(oi.next());
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return returnList;
	}
	
}
