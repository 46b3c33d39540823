/*
 * Receives pending-order query events and applies them to an FXOrderCollection. Two message ids
 * add the message as an OEPendingMessage, one id removes the pending order, and three other ids
 * only print a debug line. Unknown ids are ignored, and a missing message is logged.
 */
package com.rentazo.fa.view.chartfx;

import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEPendingMessage;
import com.rentazo.fa.data.oe.pending.server.PendingDataListener;
import com.rentazo.fa.event.oe.PendingEvent;
import com.rentazo.util.StringOut;

public class FXChartPendingDataListener implements PendingDataListener {

	private static final Boolean DEBUG = Boolean.getBoolean("fx.chart.dev.mode");

	private FXOrderCollection orderCollection;

	/**
	 * Constructor
	 * @param orderCollection
	 */
	public FXChartPendingDataListener(FXOrderCollection orderCollection) {
		this.orderCollection = orderCollection;
	}
	
	@Override
	public void queryUpdate(PendingEvent pendingEvent) {
		OEMessage message = pendingEvent.getOrderMessage();
		
		if (message != null) {
			// The ids are compared as raw numbers; the debug lines are the only labels the code
			// gives them.
			switch (message.getID()) {
				case 26918:
					if (DEBUG) {
						StringOut.println("OEMessageInfo.PENDING_ORDER");
					}
					// The cast expects a message with this id to be an OEPendingMessage; any other
					// type throws ClassCastException.
					orderCollection.addPendingMessage((OEPendingMessage)(message));
					break;
				case 26920:
					if (DEBUG) {
						StringOut.println("OEMessageInfo.PENDING_ORDER_QUERY_START");
					}
					break;
				case 26921:
					if (DEBUG) {
						StringOut.println("OEMessageInfo.PENDING_ORDER_QUERY_COMPLETE");
					}
					break;
				case 26923:
					if (DEBUG) {
						StringOut.println("OEMessageInfo.PENDING_QUERY_CLEAR");
					}
					break;
				case 26927:
					if (DEBUG) {
						StringOut.println("OEMessageInfo.PENDING_ORDER_REMOVE");
					}
					orderCollection.removePendingOrder(message);
					break;
				case 26928:
					if (DEBUG) {
						StringOut.println("OEMessageInfo.PENDING_ORDER_DELTA");
					}
					// This id goes through the same addPendingMessage call as the first case.
					orderCollection.addPendingMessage((OEPendingMessage)(message));
					break;
				default:
					break;
			}
		} else {
			StringOut.println("OEPendingView: message =  null");
		}

	}

	@Override
	public void lostConnection() {
		// Not supported
	}

	@Override
	public int getQueryType() {
		return 1;
	}

	@Override
	public boolean validateMessage(OEMessage message) {
		// Every message is accepted.
		return true;
	}

}
