/*
 * Wraps one order message together with the string key under which it is cached and ordered, and
 * turns its fields into cell values for supervisor columns. The one-argument create reads the key
 * from the message itself.
 */
package com.rentazo.fa.view.tm.supervisor;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.context.fields.SuperField;

public class SuperData implements Comparable<SuperData> {
	private final OrderMessage orderMessage;
	private final String key;

	private SuperData(final String key, final OrderMessage orderMessage) {
		this.key = key;
		this.orderMessage = orderMessage;
	}

	public String getKey() {
		return key;
	}

	public OrderMessage getOrderMessage() {
		return orderMessage;
	}

	/**
	 * Looks up the column's field id. A missing field gives an empty string, long and double
	 * fields give boxed numbers, a date-time field returns the field object, and every other type
	 * returns its display string.
	 */
	public Object getColumnValue(final SuperField field) {
		final OEField oeField = orderMessage.findField(field.getId());
		if (oeField == null) {
			return "";
		}

		if (oeField instanceof OEFieldLong) {
			return((OEFieldLong)oeField).getLongInteger();
		}

		if (oeField instanceof OEFieldDouble) {
			return((OEFieldDouble)oeField).getDouble();
		}
		
		if (oeField instanceof OEFieldDateTime) {
			return (OEFieldDateTime)oeField;
		}

		return oeField.getDisplayString();
	}

	@Override
	public int compareTo(SuperData o) {
		return key.compareTo(o.getKey());
	}

	public static SuperData create(final OrderMessage orderMessage) {
		// the key is held in field 26931
		final String key = orderMessage.getString(26931);
		return create(key, orderMessage);
	}

	public static SuperData create(final String key, final OrderMessage orderMessage) {
		return new SuperData(key, orderMessage);
	}
}
