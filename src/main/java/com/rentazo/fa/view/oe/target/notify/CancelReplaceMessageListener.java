/*
 * Callbacks for cancel and replace requests, called from CancelReplaceMessageProvider's worker
 * thread.
 */
package com.rentazo.fa.view.oe.target.notify;

import com.rentazo.fa.data.oe.OrderMessage;

public interface CancelReplaceMessageListener
{

    public void cancelRequest(OrderMessage oeMessage);

    public void replaceRequest(OrderMessage oeMessage);

}
