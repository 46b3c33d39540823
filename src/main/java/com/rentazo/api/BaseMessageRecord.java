package com.rentazo.api;

import com.rentazo.fa.data.oe.OEMessage;

/**
 * Base of the SDK records that carry an order entry message. The message is handed out as an
 * Object, so SDK clients need none of the order entry classes.
 */
public class BaseMessageRecord implements Cloneable {
	protected OEMessage oeMessage = null;

	public Object getOEMessage() {
		return oeMessage;
	}

	/**
	 * @param obj the OEMessage of the record, or null to clear it
	 */
	public void setOEMessage(Object obj) {
		oeMessage = (OEMessage) obj;
	}
}
