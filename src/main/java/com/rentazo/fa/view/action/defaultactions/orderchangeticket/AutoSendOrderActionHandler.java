/*
 * Pairs an order ticket action meant to follow an automatic send with a listener that is told how
 * the send ended. Both notify methods pass a null payload and a completion code, and do nothing
 * while no listener is set.
 */
package com.rentazo.fa.view.action.defaultactions.orderchangeticket;

import com.rentazo.fa.data.plugin.action.OrderTicketAction;
import com.rentazo.fa.event.RequestCompleteListener;

public class AutoSendOrderActionHandler {
	/**
	 * Not read by either notify method; it is reached only through the getter and setter.
	 */
	private OrderTicketAction afterSendAction;
	private RequestCompleteListener<Object> afterSendRequestCompleteListener;

	public AutoSendOrderActionHandler(OrderTicketAction afterSendAction, RequestCompleteListener<Object> afterSendRequestCompleteListener) {
		this.afterSendAction = afterSendAction;
		this.afterSendRequestCompleteListener = afterSendRequestCompleteListener;
	}

	public OrderTicketAction getAfterSendAction() {
		return afterSendAction;
	}

	public void setAfterSendAction(OrderTicketAction afterSendAction) {
		this.afterSendAction = afterSendAction;
	}

	public RequestCompleteListener<Object> getAfterSendRequestCompleteListener() {
		return afterSendRequestCompleteListener;
	}

	public void setAfterSendRequestCompleteListener(RequestCompleteListener<Object> afterSendRequestCompleteListener) {
		this.afterSendRequestCompleteListener = afterSendRequestCompleteListener;
	}

	/**
	 * Maps the flag to a code: true becomes 0 and false becomes -1.
	 */
	public void notifyAutoSendComplete(boolean complete) {
		if (afterSendRequestCompleteListener != null) {
			afterSendRequestCompleteListener.handleRequestComplete(null, complete ? 0 : -1);
		}
	}
	
	/**
	 * Forwards the caller's code unchanged, so values other than 0 and -1 can reach the listener.
	 */
	public void notifyAutoSendComplete(int ccode) {
		if (afterSendRequestCompleteListener != null) {
			afterSendRequestCompleteListener.handleRequestComplete(null, ccode);
		}
	}
}
