package com.rentazo.fa.data.oe;

import com.rentazo.util.Util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A destination the order server routes to (field 142, sOE_DESTPLUS). The data holds the zero
 * terminated destination name, then its four capability words (OEA_DEST_..., OEA_DEST2_...,
 * OEA_DEST3_... and OEA_DEST4_... bits), each 8 bytes little endian, then its lists (see
 * {@link #getItems(int)}), each zero terminated with its items separated by '|'. A destination is
 * shown by its display name when the server maps one to it, otherwise by its name.
 */
public class OEFieldDestination extends OEField {

	private static final long serialVersionUID = -4818017993632625227L;

	public static final int FIELD_ID = 142;

	/** lists of a destination: the exchanges it trades on */
	static final int EXCHANGES = 0;
	/** sub destinations for listed symbols */
	static final int SUBDEST_LISTED = 1;
	/** sub destinations for OTC symbols */
	static final int SUBDEST_OTC = 2;
	/** ex-destinations (strategies); the default one is marked with a leading '*' */
	static final int EX_DESTINATIONS = 3;
	/** routing instructions, each "instruction:exchange,exchange" or just "instruction" */
	static final int INSTRUCTIONS = 4;
	/** codes of the currencies it takes orders in */
	static final int CURRENCIES = 5;
	/** ids of the symbol id sources it takes */
	static final int ID_SOURCES = 6;
	/** IOI brokers whose indications it trades */
	static final int IOI_BROKERS = 7;

	private static final char ITEM_SEPARATOR = '|';

	private static final int FLAG_WORDS = 4;
	private static final int FLAG_SIZE = 8;

	/** name shown for the destination, null when it is shown by its name */
	private String displayName;

	/** the server's custom FIX information for this destination, null until received */
	private transient OEMessage customFixInfo;

	public OEFieldDestination(OEField field) {
		super(field);
		if (field instanceof OEFieldDestination) {
			this.displayName = ((OEFieldDestination) field).displayName;
			this.customFixInfo = ((OEFieldDestination) field).customFixInfo;
		}
	}

	/**
	 * A destination known by name only: it allows nothing until flags are set.
	 *
	 * @param fieldID field id
	 * @param destination destination name
	 */
	public OEFieldDestination(int fieldID, String destination) {
		super(fieldID, encode(destination == null ? "" : destination, new long[FLAG_WORDS]));
	}

	public OEFieldDestination(int fieldID, byte[] data) {
		super(fieldID, data);
	}

	public OEFieldDestination(int fieldID, ByteBuffer buffer, int dataLen) {
		super(fieldID, buffer, dataLen);
	}

	private static byte[] encode(String destination, long[] flags) {
		final byte[] name = destination.getBytes(StandardCharsets.UTF_8);
		final byte[] bytes = new byte[name.length + 1 + FLAG_WORDS * FLAG_SIZE];
		System.arraycopy(name, 0, bytes, 0, name.length);
		for (int i = 0; i < FLAG_WORDS; i++) {
			System.arraycopy(long8byte(flags[i]), 0, bytes, name.length + 1 + i * FLAG_SIZE, FLAG_SIZE);
		}
		return bytes;
	}

	/** @return the destination name */
	public String getDestination() {
		return Util.createStringFromBytes(data, 0, StandardCharsets.UTF_8.name());
	}

	private int flagsOffset() {
		if (data == null) {
			return -1;
		}
		for (int i = 0; i < data.length; i++) {
			if (data[i] == 0) {
				return i + 1;
			}
		}
		return -1;
	}

	/** @param word 0 to 3 */
	private synchronized long getFlagWord(int word) {
		final int offset = flagsOffset();
		if (offset < 0 || data.length < offset + (word + 1) * FLAG_SIZE) {
			return 0L;
		}
		final byte[] bytes = new byte[FLAG_SIZE];
		System.arraycopy(data, offset + word * FLAG_SIZE, bytes, 0, FLAG_SIZE);
		return byteToLong(bytes);
	}

	private synchronized void setFlagWord(int word, long value) {
		final int offset = flagsOffset();
		if (offset < 0 || data.length < offset + FLAG_WORDS * FLAG_SIZE) {
			final long[] flags = new long[FLAG_WORDS];
			for (int i = 0; i < FLAG_WORDS; i++) {
				flags[i] = getFlagWord(i);
			}
			flags[word] = value;
			data = encode(getDestination(), flags);
		} else {
			final byte[] newData = data.clone();
			System.arraycopy(long8byte(value), 0, newData, offset + word * FLAG_SIZE, FLAG_SIZE);
			data = newData;
		}
		hashCode = 0;
	}

	/**
	 * @param list one of the lists (EXCHANGES...)
	 * @return the items of the list, empty when the destination has none
	 */
	synchronized List<String> getItems(int list) {
		final int flagsOffset = flagsOffset();
		if (flagsOffset < 0) {
			return Collections.emptyList();
		}
		int offset = flagsOffset + FLAG_WORDS * FLAG_SIZE;
		for (int i = 0; offset < data.length; i++) {
			int end = offset;
			while (end < data.length && data[end] != 0) {
				end++;
			}
			if (i == list) {
				final String items = new String(data, offset, end - offset, StandardCharsets.UTF_8);
				return items.isEmpty() ? Collections.emptyList()
						: Arrays.asList(items.split(Pattern.quote(String.valueOf(ITEM_SEPARATOR))));
			}
			offset = end + 1;
		}
		return Collections.emptyList();
	}

	public long getFlags() {
		return getFlagWord(0);
	}

	public void setFlags(long flags) {
		setFlagWord(0, flags);
	}

	public long getFlags2() {
		return getFlagWord(1);
	}

	public void setFlags2(long flags) {
		setFlagWord(1, flags);
	}

	public long getFlags3() {
		return getFlagWord(2);
	}

	public void setFlags3(long flags) {
		setFlagWord(2, flags);
	}

	public long getFlags4() {
		return getFlagWord(3);
	}

	public void setFlags4(long flags) {
		setFlagWord(3, flags);
	}

	/** @return true when every bit of mask is set in the first capability word (OEA_DEST_...) */
	public boolean allows(long mask) {
		return (getFlags() & mask) == mask;
	}

	/** @return true when every bit of mask is set in the second capability word (OEA_DEST2_...) */
	public boolean allows2(long mask) {
		return (getFlags2() & mask) == mask;
	}

	/** @return true when every bit of mask is set in the third capability word (OEA_DEST3_...) */
	public boolean allows3(long mask) {
		return (getFlags3() & mask) == mask;
	}

	/** @return true when every bit of mask is set in the fourth capability word */
	public boolean allows4(long mask) {
		return (getFlags4() & mask) == mask;
	}

	/** @return true for a destination that routes through the wheel (OEA_DEST3_WHEEL) */
	public boolean isWheelDestination() {
		return allows3(0x100000);
	}

	/**
	 * @param orderType an order type (OE_OTYPE_...)
	 * @return 0 when this destination takes the order type, otherwise the capability bit it lacks
	 */
	public int verifyOrderType(int orderType) {
		final int needed;
		switch (orderType) {
		case 0:
			needed = 0x0008; // market
			break;
		case 1:
			needed = 0x0010; // limit
			break;
		case 2:
			needed = 0x0040; // stop
			break;
		case 3:
			needed = 0x80000; // stop limit
			break;
		default:
			return 0;
		}
		return allows(needed) ? 0 : needed;
	}

	/**
	 * @param term a time in force (OE_TERM_...)
	 * @return 0 when this destination takes the term, otherwise the capability bit it lacks
	 */
	public int verifyTerm(int term) {
		final int needed;
		switch (term) {
		case 1:
			needed = 0x0080; // good till cancel
			break;
		case 3:
			needed = 0x0100; // fill or kill
			break;
		case 5:
			needed = 0x0200; // good till date
			break;
		default:
			return 0;
		}
		return allows(needed) ? 0 : needed;
	}

	/** @return the server's custom FIX information for this destination, or null */
	public OEMessage getCustomFixInfo() {
		return customFixInfo;
	}

	public void setCustomFixInfo(OEMessage customFixInfo) {
		this.customFixInfo = customFixInfo;
	}

	/** @param displayName the name to show, null to show the destination name */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	@Override
	public String getDisplayString() {
		return (displayName == null || displayName.isEmpty()) ? getDestination() : displayName;
	}

	@Override
	public boolean isLessThan(Comparable inSortable) {
		return (inSortable instanceof OEFieldDestination) && compareNames(inSortable) < 0;
	}

	@Override
	public boolean isGreaterThan(Comparable inSortable) {
		return (inSortable instanceof OEFieldDestination) && compareNames(inSortable) > 0;
	}

	@Override
	public boolean isLessThanOrEqualTo(Comparable inSortable) {
		return (inSortable instanceof OEFieldDestination) && compareNames(inSortable) <= 0;
	}

	@Override
	public boolean isGreaterThanOrEqualTo(Comparable inSortable) {
		return (inSortable instanceof OEFieldDestination) && compareNames(inSortable) >= 0;
	}

	/** destinations are the same when their names are, whatever their capabilities */
	@Override
	public boolean isEqualTo(Comparable inSortable) {
		return (inSortable instanceof OEFieldDestination) && compareNames(inSortable) == 0;
	}

	private int compareNames(Comparable<?> other) {
		return getDestination().compareToIgnoreCase(((OEFieldDestination) other).getDestination());
	}
}
