/*
 * Receives position query events and forwards their messages to an FXOrderCollection: one id
 * removes a position, one adds an average-position message, and one adds a position. The message
 * comes from the event's row adaptor and is cast to OEPositionMessage. A null adaptor, a null
 * message or any other id does nothing.
 */
package com.rentazo.fa.view.chartfx;

import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEPositionMessage;
import com.rentazo.fa.data.oe.positions.PositionDataListener;
import com.rentazo.fa.event.oe.PositionEvent;
import com.rentazo.util.StringOut;

/**
 * class to add listener events for changes to stock postions
 *
 */
public class FXChartPositionDataListener implements PositionDataListener {

	private static final Boolean DEBUG = Boolean.getBoolean("fx.chart.dev.mode");
	
	private FXOrderCollection orderCollection;
	
	/**
	 * Constructor 
	 * @param orderCollection the collection container that keeps the position data and
	 * interfaces with the FXChart object
	 */
	public FXChartPositionDataListener(FXOrderCollection orderCollection) {
		this.orderCollection = orderCollection;
	}

    /* (non-Javadoc)
     * @see com.rentazo.fa.data.oe.positions.PositionDataListener#getQueryType()
     */
    @Override
	public int getQueryType() {
        return 12;
    }


	/* (non-Javadoc)
	 * @see com.rentazo.fa.data.oe.positions.PositionDataListener#lostConnection()
	 */
    @Override
	public void lostConnection() {
    	// Not implemented
    }

    /* (non-Javadoc)
     * @see com.rentazo.fa.data.oe.positions.PositionDataListener#validateMessage(com.rentazo.fa.data.oe.OEMessage)
     */
	@Override
	public boolean validateMessage(OEMessage message) {
		// Every message is accepted.
		return true;
	}

	
	/* (non-Javadoc)
	 * @see com.rentazo.fa.data.oe.positions.PositionDataListener#queryUpdate(com.rentazo.fa.event.oe.PositionEvent)
	 */
	@Override
	public void queryUpdate(PositionEvent event) {

		MessageTableRowAdaptor rowAdaptor = event.getMessageTableRowAdaptor();

		if (rowAdaptor != null) {
			// The cast expects the adaptor's message to be an OEPositionMessage; any other type
			// throws ClassCastException.
			OEPositionMessage message = (OEPositionMessage) rowAdaptor.getOrderMessage();
			if (message != null) {
				String id = null;
				switch (message.getID()) {
					case 24576:
						// The removal happens only when field 253 holds a string; otherwise the
						// message is dropped without logging.
						id = message.getString(253);
						if (id != null) {
							if (DEBUG) {
								StringOut.println("Position message removed");
							}
							orderCollection.removePosition(message);
						}
						break;
					case 24588:
						// Unlike the other two cases, this one forwards the message without
						// checking field 253.
						orderCollection.addAveragePosMessage(message);
						break;
					case 24589:
						// The same field-253 check guards the add, so a position is added only
						// when that field is present.
						id = message.getString(253);
						if (id != null) {
							if (DEBUG) {
								StringOut.println("Position message added");
							}
							orderCollection.addPositionMessage(message);
						}
						break;
					default:
						break;
				}
			}
		}
	}

}
