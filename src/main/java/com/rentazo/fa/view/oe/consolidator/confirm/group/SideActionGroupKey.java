/*
 * Keys groups on the side field alone and titles them with the side's display text; ordering comes
 * from SideGroupStrategy's default comparator, not from the title.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.group;

import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.tm.confirm.OrderConfirmMessage;

public class SideActionGroupKey extends ActionGroupKey {

	public static final Integer[] KEYS = { 26 };

	public SideActionGroupKey(OrderConfirmMessage target) {
		super(target);
	}

	@Override
	public String getTitle() {
		// Needs side field 26 to have been on the message, since getKeyValue returns null
		// otherwise.
		Integer side = ((OEFieldLong) getKeyValue(26)).getInteger();
		return getSideText(side);
	}

	/**
	 * Codes 1, 99, 2, 3 and 6 each have their own text, and any other code gives the empty string;
	 * for example, 3 gives SSHORT_STRING.
	 */
	public static String getSideText(Integer side) {
		switch (side) {
		case 1:
			return OrderEntryStrings.BUY_STRING;

		case 99:
			return OrderEntryStrings.BCOVER_STRING;

		case 2:
			return OrderEntryStrings.SELL_STRING;

		case 3:
			return OrderEntryStrings.SSHORT_STRING;

		case 6:
			return OrderEntryStrings.SSX_STRING;
		}
		return OrderEntryStrings.EMPTY_STRING;
	}

	@Override
	public Integer[] getKeys() {
		return SideActionGroupKey.KEYS;
	}

	@Override
	public int compareTo(Object o) {
		return SideGroupStrategy.DEFAULT_GROUP_COMPARATOR.compare(this, o);
	}

}
