/*
 * Passes pending-order updates from the data feed to the chart controller. queryUpdate acts only
 * on OEPendingMessage payloads and picks an action by message ID. Two IDs add the message, two
 * clear all pending data, one removes the message on the JavaFX thread, and any other ID is
 * ignored. A lost connection also clears the pending data.
 */
package com.rentazo.fa.view.pvbchart;

import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEPendingMessage;
import com.rentazo.fa.data.oe.pending.server.PendingDataListener;
import com.rentazo.fa.event.oe.PendingEvent;
import com.rentazo.util.StringOut;

import javafx.application.Platform;

public class PVBPendingListener implements PendingDataListener {
	private PVBChartController controller;

	public PVBPendingListener(PVBChartController controller) {
		this.controller = controller;
	}

	@Override
	public void queryUpdate(PendingEvent updateEvent) {
		OEMessage message = updateEvent.getOrderMessage();
		if (message != null && message instanceof OEPendingMessage) {
			final OEPendingMessage pendingMessage = (OEPendingMessage) message;
			switch (message.getID()) {
			case 26918:
			case 26928:
				controller.addPendingMessage(pendingMessage);
				break;
			case 26922:
			case 26923:
				controller.clearPending();
				break;
			case 26927:
				// Removal is queued to the JavaFX thread, while add and clear run on whatever
				// thread delivers the event.
				Platform.runLater(() -> {
					controller.removePendingMessage(pendingMessage);
				});
				break;
			default:
				break;
			}
		} else
			StringOut.println("OEPendingView: message =  null");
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

	@Override
	public void lostConnection() {
		controller.clearPending();
	}

}
