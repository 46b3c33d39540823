/*
 * Routes objects pushed by the trader status stream. A latest-status response first updates
 * TraderStatusCache and then passes its target ids to the listener. A stream error goes to the
 * listener's error method, and anything else is only logged. handleStreamResponse returns false
 * for every input.
 */
package com.rentazo.common.data.traderstatus;

import com.rentazo.common.data.tpp.TPPSubscribers;

public class TraderStatusResponseHandler implements TPPSubscribers {

    TraderStatusListener listener = null;
    
    public TraderStatusResponseHandler(TraderStatusListener listener)
    {
        this.listener =  listener;
    }
    
    @Override
    public boolean handleStreamResponse(Object obj) 
    {
        if(obj instanceof LatestTraderStatusStreamResponse)
        {
            LatestTraderStatusStreamResponse latestStatusStreamResponse = (LatestTraderStatusStreamResponse)obj;
            TraderStatusCache.updateCache(latestStatusStreamResponse);
            listener.notifyListener(latestStatusStreamResponse.getTargetIds(true));
        }
        else  if (obj instanceof TraderStatusStreamError)
        {
            TraderStatusStreamError error = (TraderStatusStreamError) obj;
            listener.notifyListenerError(error);
        }
        else
        {
            TraderStatusStreamUtil.logDebugMessage("Unknown response from Trader Status streaming service "+obj.toString());
        }
        return false;
    }
     
}
