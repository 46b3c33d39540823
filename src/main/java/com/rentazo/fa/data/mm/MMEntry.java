package com.rentazo.fa.data.mm;

import com.rentazo.fa.data.MontageEntry;
import com.rentazo.fa.data.MontageEntryOptions;
import com.rentazo.fa.data.NumberFormatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One depth of book entry as the server sends it: a market maker's or an ECN's quote, or an order
 * in the book, with its aggregate number (the key updates refer to), side, price in the server
 * price base, size and time. A put with a size of zero asks to remove the entry.
 */
public class MMEntry implements MontageEntry {

	/** sub type bits of the ECN and exchange books */
	private static final int ECN_MASK = 0x3ff89b6;
	/** the NYSE open book bit; an entry with it is an order book entry, not a market maker */
	private static final int NYOB_MASK = 0x400;
	private static final int SPECIALIST_MASK = 0x1000;

	protected String id;
	protected int subTypeMask;
	protected Object aggrNum;
	protected boolean isSell;
	protected long price;
	private int serverPriceBase;
	private int displayPriceBase;
	protected long size;
	protected long minExec;
	protected int time;
	protected int creationTime;
	protected boolean pegType;
	protected int numOrders;
	private int position;
	private boolean clippable = true;
	private boolean crossed;
	private boolean selected;
	protected int style;
	private final List<MMCalendarSpreadPrice> calendarSpreadPrices = new ArrayList<MMCalendarSpreadPrice>();

	/**
	 * An empty entry, such as a row made for an implied price.
	 */
	public MMEntry() {
		this("", 0, new Object(), false, 0L, 0, 0, 0L, 0L, 0, false, 0, 0);
	}

	/**
	 * @param type 0 for a bid, otherwise an ask
	 * @param pegType non-zero for a pegged order
	 */
	public MMEntry(String id, int subTypeMask, Object aggrNum, int type, long price, int serverPriceBase,
			int displayPriceBase, long size, long minExec, int time, int pegType, int numOrders, int position) {
		this(id, subTypeMask, aggrNum, type != 0, price, serverPriceBase, displayPriceBase, size, minExec, time,
				pegType != 0, numOrders, position);
	}

	public MMEntry(String id, int subTypeMask, Object aggrNum, boolean isSell, long price, int serverPriceBase,
			int displayPriceBase, long size, long minExec, int time, boolean pegType, int numOrders, int position) {
		this.id = id;
		this.subTypeMask = subTypeMask;
		this.aggrNum = aggrNum;
		this.isSell = isSell;
		this.price = price;
		this.serverPriceBase = serverPriceBase;
		this.displayPriceBase = displayPriceBase;
		this.size = size;
		this.minExec = minExec;
		this.time = time;
		this.creationTime = time;
		this.pegType = pegType;
		this.numOrders = numOrders;
		this.position = position;
	}

	/**
	 * @return true when the entry names its contributor, its key and a known price base
	 */
	public boolean isValid() {
		return id != null && aggrNum != null && NumberFormatUtil.PriceBaseEnum.lookup(serverPriceBase) != null;
	}

	/**
	 * @return true when the entry asks to remove the entry of its aggregate number
	 */
	public boolean isRemoveRequest() {
		return size <= 0;
	}

	@Override
	public Object getAggrNum() {
		return aggrNum;
	}

	@Override
	public String getID() {
		return id;
	}

	@Override
	public String getID(MontageEntryOptions inEntryOptions) {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	@Override
	public boolean getIsSell() {
		return isSell;
	}

	@Override
	public boolean getIsECN() {
		if ("EDGX".equals(id) || "EDGA".equals(id)) {
			return true;
		}
		return (subTypeMask & ECN_MASK) != 0;
	}

	/**
	 * @return true for a market maker's quote
	 */
	public boolean getIsMM() {
		return (subTypeMask & NYOB_MASK) == 0 || (subTypeMask & SPECIALIST_MASK) != 0;
	}

	@Override
	public long getPrice() {
		return price;
	}

	@Override
	public long getPrice(int inServerPriceBase) {
		return NumberFormatUtil.convertPriceBase(price, serverPriceBase, inServerPriceBase);
	}

	public void setPrice(long price) {
		this.price = price;
	}

	@Override
	public double getPriceDoubleValue() {
		return NumberFormatUtil.getDoubleValue(price, serverPriceBase, displayPriceBase);
	}

	@Override
	public double getDoubleValue() {
		return getPriceDoubleValue();
	}

	@Override
	public int getServerPriceBase() {
		return serverPriceBase;
	}

	public void setServerPriceBase(int serverPriceBase) {
		this.serverPriceBase = serverPriceBase;
	}

	@Override
	public int getDisplayPriceBase() {
		return displayPriceBase;
	}

	public void setDisplayPriceBase(int displayPriceBase) {
		this.displayPriceBase = displayPriceBase;
	}

	public long getSize() {
		return size;
	}

	@Override
	public long getSize(MontageEntryOptions inEntryOptions) {
		return getSize();
	}

	public void setSize(long size) {
		this.size = size;
	}

	@Override
	public long getSizeToAddToTotal() {
		return getSize();
	}

	public long getMinExec() {
		return minExec;
	}

	public boolean getPegType() {
		return pegType;
	}

	@Override
	public int getNumOrders() {
		return numOrders;
	}

	public void setNumOrders(int numOrders) {
		this.numOrders = numOrders;
	}

	@Override
	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	@Override
	public int getCreationTime() {
		return creationTime;
	}

	@Override
	public int getSubTypeMask() {
		return subTypeMask;
	}

	public void setSubTypeMask(int subTypeMask) {
		this.subTypeMask = subTypeMask;
	}

	@Override
	public int getStyle() {
		return style;
	}

	@Override
	public int getPosition() {
		return position;
	}

	@Override
	public void setPosition(int inPosition) {
		this.position = inPosition;
	}

	@Override
	public boolean isClippable() {
		return clippable;
	}

	public void setClippable(boolean clippable) {
		this.clippable = clippable;
	}

	@Override
	public boolean isCrossed() {
		return crossed;
	}

	@Override
	public void setCrossed(boolean inCrossed) {
		this.crossed = inCrossed;
	}

	/**
	 * A pegged order is shown with the IXP marker.
	 */
	@Override
	public boolean isIXPEntry() {
		return pegType;
	}

	@Override
	public void setSelected(boolean inSelected) {
		this.selected = inSelected;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Only the user's own orders sort to the top of their price.
	 */
	@Override
	public boolean sortToTopOfPriceRange() {
		return false;
	}

	/**
	 * @return true when this entry's price is below the other's (above it for an ask)
	 */
	public boolean isLessThan(MontageEntry inEntry, MontageEntryOptions entryOptions) {
		return isSell ? getPriceDoubleValue() > inEntry.getPriceDoubleValue()
				: getPriceDoubleValue() < inEntry.getPriceDoubleValue();
	}

	/**
	 * @return true when this entry sorts ahead of the other: a better price, then a larger size
	 */
	public boolean isGreaterThan(MontageEntry inEntry, MontageEntryOptions entryOptions, boolean askSort) {
		final double mine = getPriceDoubleValue();
		final double theirs = inEntry.getPriceDoubleValue();
		if (mine != theirs) {
			return askSort ? mine < theirs : mine > theirs;
		}
		return getSize(entryOptions) > inEntry.getSize(entryOptions);
	}

	public void addCalendarSpreadPrice(MMCalendarSpreadPrice data) {
		synchronized (calendarSpreadPrices) {
			calendarSpreadPrices.add(data);
		}
	}

	@Override
	public List<MMCalendarSpreadPrice> getCalendarSpreadPrice() {
		synchronized (calendarSpreadPrices) {
			return new ArrayList<MMCalendarSpreadPrice>(calendarSpreadPrices);
		}
	}

	@Override
	public void clearCalendarSpreadPrice() {
		synchronized (calendarSpreadPrices) {
			calendarSpreadPrices.clear();
		}
	}

	@Override
	public MontageEntry copy() {
		final MMEntry copy = new MMEntry(id, subTypeMask, aggrNum, isSell, price, serverPriceBase, displayPriceBase,
				size, minExec, time, pegType, numOrders, position);
		copy.creationTime = creationTime;
		copy.clippable = clippable;
		copy.crossed = crossed;
		copy.style = style;
		return copy;
	}

	@Override
	public void cleanup() {
		clearCalendarSpreadPrice();
	}

	@Override
	public String toString() {
		return "id: " + id + " aggrNum: " + aggrNum + " subTypeMask: " + subTypeMask + (isSell ? " ask " : " bid ")
				+ "price: " + price + " size: " + size + " numOrders: " + numOrders + " time: " + time + " position: "
				+ position;
	}
}
