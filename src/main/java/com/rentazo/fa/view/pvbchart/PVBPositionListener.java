/*
 * Passes position updates to the chart controller. queryUpdate takes the message from the event's
 * row adaptor and, for an OEPositionMessage, chooses an action by ID. One ID removes the message
 * on the JavaFX thread, one adds it, two clear all positions, one only logs, and any other ID does
 * nothing. Add and remove happen only when field 253 of the message holds a non-null string.
 */
package com.rentazo.fa.view.pvbchart;

import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEPositionMessage;
import com.rentazo.fa.data.oe.positions.PositionDataListener;
import com.rentazo.fa.event.oe.PositionEvent;
import com.rentazo.util.StringOut;

import javafx.application.Platform;

public class PVBPositionListener implements PositionDataListener {

	private PVBChartController controller;

	public PVBPositionListener(PVBChartController controller) {
		this.controller = controller;
	}

	@Override
	public int getQueryType() {
		return 4;
	}

	@Override
	public void lostConnection() {
		// A lost connection empties the controller's positions.
		controller.clearPositions();
	}

	@Override
	public boolean validateMessage(OEMessage message) {
		return true;
	}

	@Override
	public void queryUpdate(PositionEvent updateEvent) {
		MessageTableRowAdaptor rowAdaptor = updateEvent.getMessageTableRowAdaptor();
		if (rowAdaptor != null) {
			// The instanceof test also screens out a null order message.
			if (rowAdaptor.getOrderMessage() instanceof OEPositionMessage) {
				OEPositionMessage message = (OEPositionMessage) rowAdaptor.getOrderMessage();
				if (message != null) {
					String id = null;
					switch (message.getID()) {
					case 24576:
						id = message.getString(253);
						if (id != null) {
							// Removal is queued to the JavaFX thread, while the add at 409 runs on
							// the delivering thread; PVBPendingListener splits its calls the same
							// way.
							Platform.runLater(() -> {
								controller.removePositionMessage(message);
							});
						}
						break;
					case 24589:
						id = message.getString(253);
						if (id != null) {
							controller.addPositionMessage(message);
						}
						break;
					case 24624:
						controller.clearPositions();
						break;
					case 24630:
						StringOut.println("requery");
						break;
					case 24631:
						controller.clearPositions();
						break;
					}
				}
			}
		}
	}
}
