package com.rentazo.fa.data.orderimbalance;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.Subscriber;

/**
 * This class handles subscribing for order imbalance data.
 * 
 * 
 */
public class OrderImbalanceSubscriber implements Subscriber {

    /** the key used to identify the user data used by the subscriber */
    public static final String userDataKey = "OrderImbalanceSubscriber";

    /** the data intended to be managed */
    private transient DataSource userData;

    /**
     * Remembers the last request, so renewSubscriptions resends the subscribe only while
     * subscribed.
     */
    private boolean subscribed = false;

    public OrderImbalanceSubscriber()
    {
        super();
    }

    @Override
    public void renewSubscriptions(int serviceType)
    {
    	// serviceType is not consulted. Every renewal resends the one subscribe request.
    	if (subscribed )
    	{
    		subscribeAll();
    	}
    }

    /* documentation pulled from implemented interface */
    @Override
    public Object getUserDataKey()
    {
        return userDataKey;
    }
    
    /* documentation pulled from implemented interface */
    @Override
    public void setUserData(DataSource userData)
    {
        this.userData = userData;
    }
    

    /**
     * Subscribes for all order imbalance data.
     *
     */
    public void subscribeAll()
    {
    	// The flag is set before the connection check. With no current connection nothing is sent,
    	// but a later renewSubscriptions will send it.
    	subscribed = true;
        NServerConnection connection = userData.getCurrentServerConnection();
        
        if(connection != null)
        {
            int requestID = NServerConnection.getNewRequestID();
            // Both requests carry an empty body. Subscribe and unsubscribe differ only in the
            // second code passed to send.
            byte[] data = new byte[0];
           
            connection.send((short) 32, (short) 3303, requestID,
			           data, true);
        }
    }

    /**
     * Unsubscribes from all order imbalance data.
     *
     */
    public void unsubscribeAll()
    {
    	// Cleared even when no connection exists, so a renewal will not resubscribe.
    	subscribed = false;
        NServerConnection connection = userData.getCurrentServerConnection();
        
        if(connection != null)
        {
            int requestID = NServerConnection.getNewRequestID();
            byte[] data = new byte[0];
           
            connection.send((short) 32, (short) 3304, requestID,
			           data, true);
        }
    }
    

    /* documentation pulled from implemented interface */
    @Override
    public boolean serviceTypeSupported(int serviceType)
    {
        // Must agree with servicesSupported.
        return serviceType == 32;
    }

    /** an array of all the requests types supported by this stream service */
    private int[] servicesSupported = { 32 };

    /* documentation pulled from implemented interface */
    @Override
    public int[] getServiceTypesSupported()
    {

        return servicesSupported;
    }
    @Override
    public void cleanup(){    	
    }
}
