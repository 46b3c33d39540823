/*
 * Holds one aggregated row of a montage view: a raw long price, its range bounds and their lazily
 * converted double forms, sizes, counts and value totals, plus the list of OEMontageEntry orders
 * folded into the row and its calendar spread data. Each long price is turned into a double by
 * NumberFormatUtil using the server and display price bases, and the result is cached with
 * Double.MAX_VALUE meaning not yet computed. Any setter of a price or a base resets those caches.
 * addEntry, addOrderEntry and addOrderEntries grow the totals as quotes or orders merge in. getID
 * and getOrderID build the shown label from the entry count and the order list, and
 * updateViewEntryWithImpliedData writes implied or calculated spread prices into the spread data.
 */
package com.rentazo.fa.data.mm;

import com.google.common.base.Optional;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.oe.pending.OEMontageEntry;
import com.rentazo.util.StringOut;

import java.util.ArrayList;

public class MMViewEntry
{
	protected static final String EMPTY_ID = "0";

	/**
	 * Label that getOrderID returns instead of an ID when the row's orders differ in account name
	 * or destination.
	 */
	protected static final String MULTIORDER_ID = "[MultiOrder]";

	protected String iD;

	/**
	 * When present, getPriceDouble returns this value instead of converting the long price, and
	 * getPriceString formats it with the other rounding method.
	 */
	protected Optional<Double> priceDoublePrecomputed = Optional.absent();

	protected long price;

	protected long upperPrice;

	protected long lowerPrice;

	/**
	 * Cached double form of price; Double.MAX_VALUE marks it as not computed, so setPrice and both
	 * price-base setters put that value back to force a new conversion.
	 */
	protected double priceD = Double.MAX_VALUE;

	protected double upperPriceD = Double.MAX_VALUE;

	protected double lowerPriceD = Double.MAX_VALUE;

	/**
	 * Passed with each raw long price to NumberFormatUtil for conversion and display formatting;
	 * changing either base drops all three cached doubles.
	 */
	protected int serverPriceBase = 44;

	protected int displayPriceBase = 44;

	protected long size;

	protected long orderSize;

	protected int numOrders;

	protected String displaySize;

	protected int time;

	protected long totalSize;

	protected double totalValue;

	protected int numberOfEntries;

	protected int rangePriceBase = 44;

	protected boolean showIDAsNumber = false;

	/**
	 * Bit flags that setStyle ORs in; nothing in this class clears a bit once set.
	 */
	protected int style = 0;

	protected String destination = null;

	protected boolean includesOrder = false;

	protected boolean symbolFlag = false;

	protected boolean crossed;

	protected Object aggrNum;

	protected String mask;

	private int position;

	protected int offset = 0;

	protected boolean dummy = false;

	private MMCalendarSpreadData mmCalendarSpreadData; // Used for Calendar Spread Montage Data

	boolean isCalendarSpreadMMEntry = false;

	protected OEMontageEntry orderEntry;

	/**
	 * Orders merged into this row; entries are appended by setOrderEntry and addOrderEntries and
	 * never removed here, and the list's size drives getOrderCount, getID and getOrderID.
	 */
	protected ArrayList<OEMontageEntry> orderEntryList = new ArrayList<OEMontageEntry>();

	/**
	 * Only Integer values reach this list, because addFieldID ignores any other type.
	 */
	protected ArrayList<Integer> fieldIDList = new ArrayList<Integer>();

	/**
	 * Starts with an empty ID and fresh spread data, and is not flagged as a calendar spread
	 * entry.
	 */
	public MMViewEntry()
	{
		setID("");
		setCalendarSpreadData(new MMCalendarSpreadData());
		setIsCalendarSpreadMMEntry(false);
	}

	/**
	 * Uses the given spread data and flags the row as a calendar spread entry from the start.
	 */
	public MMViewEntry(final MMCalendarSpreadData calendarSpreadData)
	{
		setID("");
		setCalendarSpreadData(calendarSpreadData);
		setIsCalendarSpreadMMEntry(true);
	}

	/**
	 * Builds a row for one quote shown by display text, so size and totalSize stay 0;
	 * numberOfEntries starts at 1 so later merges count up from this first quote.
	 */
	public MMViewEntry(final MMCalendarSpreadData calendarSpreadData, final String iD, final long price, final String displaySize,
	        final int time, final String dest)
	{
		setID(iD);
		setPrice(price);
		setDisplaySize(displaySize);
		setTime(time);
		numberOfEntries = 1;
		destination = dest;
		setCalendarSpreadData(calendarSpreadData);
		setIsCalendarSpreadMMEntry(false);
	}

	/**
	 * Numeric-size form; setSize also sets totalSize to the same value.
	 */
	public MMViewEntry(final MMCalendarSpreadData calendarSpreadData, final String iD, final long price, final long size,
	        final int time, final String dest)
	{
		setID(iD);
		setPrice(price);
		setSize(size);
		setTime(time);
		numberOfEntries = 1;
		destination = dest;
		setCalendarSpreadData(calendarSpreadData);
		setIsCalendarSpreadMMEntry(false);
	}

	public OEMontageEntry getOrderEntry()
	{
		return orderEntry;
	}

	public int getOrderCount()
	{
		return orderEntryList.size();
	}

	/**
	 * A null argument clears includesOrder but leaves earlier orders in the list, so getOrderCount
	 * does not change; a non-null order is appended even if the list already holds it.
	 */
	public void setOrderEntry(final OEMontageEntry orderEntry)
	{
		this.orderEntry = orderEntry;
		includesOrder = orderEntry != null;
		if(orderEntry != null)
		{
			orderEntryList.add(orderEntry);
			includesOrder = orderEntryList.size() > 0;
		}
	}

	/**
	 * Matches on equal aggregation numbers, and only when the given order's number is a String; a
	 * null order or a number of any other type gives false.
	 */
	public boolean containsOrder(final OEMontageEntry orderEntry)
	{
		boolean found = false;
		if(orderEntry != null)
		{
			Object aggr = orderEntry.getAggrNum();
			if(aggr instanceof String)
			{
				String aggrStr = (String) aggr;
				for(OEMontageEntry entry : orderEntryList)
				{
					if(aggrStr.equals(entry.getAggrNum()))
					{
						found = true;
						break;
					}
				}
			}
		}
		return found;
	}

	public boolean isIncludesOrder()
	{
		return includesOrder;
	}

	/**
	 * True only when the count of merged entries equals the number of orders, e.g. 2 entries with
	 * 2 orders in the list.
	 */
	public boolean isOnlyIncludesOrder()
	{
		return isIncludesOrder() && (getNumberOfEntries() == getOrderCount()) ? true : false;
	}

	/**
	 * Clearing the flag also drops the current order reference, but the order list keeps its
	 * contents.
	 */
	public void setIncludesOrder(final boolean includesOrder)
	{
		this.includesOrder = includesOrder;
		if(!includesOrder)
		{
			orderEntry = null;
		}
	}

	public boolean getShowIDAsNumber()
	{
		return showIDAsNumber;
	}

	public void setShowIDAsNumber(final boolean showIDAsNumber)
	{
		this.showIDAsNumber = showIDAsNumber;
	}

	/**
	 * In number mode the label starts as the entry count, adds the NYLQ size if one was recorded,
	 * then appends the order ID when there are several entries or replaces the label with it when
	 * there is one; e.g. 3 entries with NYLQ 500 gives "3 NYLQ(500) " followed by the order ID.
	 * Otherwise the stored ID is used, unless there is more than one order.
	 */
	public String getID()
	{
		String returnID = iD;
		if(showIDAsNumber)
		{
			returnID = Integer.toString(numberOfEntries);
			if(includesNYLQ)
			{
				returnID = returnID + " NYLQ(" + nylqSize + ")";
			}
			if(includesOrder && orderEntry != null)
			{
				if(numberOfEntries > 1)
				{
					returnID = returnID + " " + getOrderID();
				} else
				{
					returnID = getOrderID();
				} //end of numberOfEntries
			} //end of includesOrder && orderEntry != null
		} else
		//end of showIDAsNumber
		{
			if(orderEntryList.size() > 1)
			{
				returnID = getOrderID();
			}
		}
		return returnID;
	}

	public void setID(final String iD)
	{
		this.iD = iD;
	}

	public long getPrice()
	{
		return price;
	}

	public void setPrice(final long price)
	{
		this.price = price;
		priceD = Double.MAX_VALUE;
	}

	public long getSize()
	{
		return size;
	}

	/**
	 * Overwrites totalSize with the same value, so calling this after merges discards the
	 * accumulated total.
	 */
	public void setSize(final long size)
	{
		this.size = size;
		setTotalSize(size);
	}

	public long getOrderSize()
	{
		return orderSize;
	}

	public void setOrderSize(final long orderSize)
	{
		this.orderSize = orderSize;
	}

	public int getNumOrders()
	{
		return numOrders;
	}

	public void setNumOrders(final int numOrders)
	{
		this.numOrders = numOrders;
	}

	public int getTime()
	{
		return time;
	}

	public void setTime(final int time)
	{
		this.time = time;
	}

	public long getTotalSize()
	{
		return totalSize;
	}

	public void setTotalSize(final long totalSize)
	{
		this.totalSize = totalSize;
	}

	public double getTotalValue()
	{
		return totalValue;
	}

	public void setTotalValue(final double totalValue)
	{
		this.totalValue = totalValue;
	}

	/**
	 * totalValue grows only in addEntry; with totalSize 0 this double division yields NaN or
	 * infinity instead of throwing.
	 */
	public double getAvgPx()
	{
		return totalValue / totalSize;
	}

	public int getNumberOfEntries()
	{
		return numberOfEntries;
	}

	/**
	 * In number mode, once the count passes 1, the stored ID is overwritten with the count text.
	 */
	public void incrementNumberOfEntries()
	{
		numberOfEntries++;
		if((numberOfEntries > 1) && showIDAsNumber)
		{
			setID(Integer.toString(numberOfEntries));
		} //end of showIDAsNumber
	}

	/**
	 * Assigns the count directly, without the ID update that incrementNumberOfEntries performs.
	 */
	public void getNumberOfEntries(final int numberOfEntries)
	{
		this.numberOfEntries = numberOfEntries;
	}

	public long getUpperPrice()
	{
		return upperPrice;
	}

	public void setUpperPrice(final long upperPrice)
	{
		this.upperPrice = upperPrice;
		upperPriceD = Double.MAX_VALUE;
	}

	/**
	 * Converts once per change of upperPrice or a base, then reuses the cached value.
	 */
	public double getUpperPriceDouble()
	{
		if(upperPriceD == Double.MAX_VALUE)
		{
			upperPriceD = NumberFormatUtil.getDoubleValue(getUpperPrice(), getServerPriceBase(), getDisplayPriceBase());
		}
		return upperPriceD;
	}

	public long getLowerPrice()
	{
		return lowerPrice;
	}

	public void setLowerPrice(final long lowerPrice)
	{
		this.lowerPrice = lowerPrice;
		lowerPriceD = Double.MAX_VALUE;
	}

	public double getLowerPriceDouble()
	{
		if(lowerPriceD == Double.MAX_VALUE)
		{
			lowerPriceD = NumberFormatUtil.getDoubleValue(getLowerPrice(), getServerPriceBase(), getDisplayPriceBase());
		}
		return lowerPriceD;
	}

	/**
	 * Both bounds are inclusive on the raw longs: with lower 100 and upper 200, both 100 and 200
	 * are in range.
	 */
	public boolean isInRange(final long inPrice)
	{
		boolean inRange = false;
		if((inPrice <= upperPrice) && (inPrice >= lowerPrice))
		{
			inRange = true;
		}
		return inRange;
	}

	/**
	 * Same inclusive check on the converted doubles, which are computed on first use.
	 */
	public boolean isDoubleInRange(final double inPrice)
	{
		boolean inRange = false;
		if((inPrice <= getUpperPriceDouble()) && (inPrice >= getLowerPriceDouble()))
		{
			inRange = true;
		}
		return inRange;
	}

	/**
	 * Merges another quote: displayed size and total size grow separately, the count rises by one,
	 * and value grows by inSize times this row's price, so getAvgPx weights every merged size at
	 * this row's price.
	 */
	public void addEntry(final long inSize, final long inTotalSizeIncrement, final int inNumOrders)
	{
		size += inSize;
		totalSize += inTotalSizeIncrement;
		incrementNumberOfEntries();
		numOrders += inNumOrders;
		totalValue += inSize * getPriceDouble();
	}

	/**
	 * Order form of a merge: size goes to orderSize rather than size, exactly one order is
	 * counted, and totalValue is left unchanged.
	 */
	public void addOrderEntry(final long inSize, final long inTotalSizeIncrement)
	{
		orderSize += inSize;
		totalSize += inTotalSizeIncrement;
		incrementNumberOfEntries();
		numOrders += 1;
	}

	public ArrayList<OEMontageEntry> getOrderEntries()
	{
		return orderEntryList;
	}

	/**
	 * numOrders grows by only one through addOrderEntry, however many orders the other row
	 * carries.
	 */
	public void addOrderEntries(final MMViewEntry inViewEntry)
	{
		if(inViewEntry != null)
		{
			ArrayList<OEMontageEntry> inEntries = inViewEntry.getOrderEntries();
			for(OEMontageEntry entry : inEntries)
			{
				orderEntryList.add(entry);
			}

			//need to cache our current count of numberOfEntries so we can set it correctly
			//we set it back because addOrderEntry increments it - we want it to be the sum of the two
			int count = numberOfEntries + inViewEntry.getNumberOfEntries();

			addOrderEntry(inViewEntry.getOrderSize(), inViewEntry.getTotalSize());

			numberOfEntries = count;
		}

	}

	public void addFieldID(final Object fieldID)
	{
		if(fieldID instanceof Integer)
		{
			fieldIDList.add(((Integer) fieldID).intValue());
		}
	}

	public int getFieldIDCount()
	{
		return fieldIDList.size();
	}

	/**
	 * An out-of-range index gives null; in range it gives the stored value, with Integer.MIN_VALUE
	 * only for a null element.
	 */
	public Integer getFieldIDAt(final int index)
	{
		Integer value = null;
		if((index >= 0) && (index < fieldIDList.size()))
		{
			value = fieldIDList.get(index);
			if(value instanceof Integer)
			{
				return value.intValue();
			} else
			{
				return Integer.MIN_VALUE;
			}
		}
		return value;
	}

	/**
	 * No lower bound is applied, so the total can go negative.
	 */
	public void subtractFromTotalSize(final int inSize)
	{
		totalSize -= inSize;
	}

	/**
	 * Zero is ignored and other values only add bits.
	 */
	public void setStyle(final int inStyle)
	{
		if(inStyle != 0)
		{
			style |= inStyle;
		}
	}

	public int getStyle()
	{
		return style;
	}

	public String getDisplaySize()
	{
		return displaySize;
	}

	public void setDisplaySize(final String displaySize)
	{
		this.displaySize = displaySize;
	}

	protected boolean isIXP = false;

	public boolean isIXP()
	{
		return isIXP;
	}

	public void setIXP(final boolean isIXP)
	{
		this.isIXP = isIXP;
	}

	protected long nylqSize = 0;

	protected boolean includesNYLQ = false;

	/**
	 * Records the size and sets the flag that getID shows in number mode; nothing here clears the
	 * flag.
	 */
	public void includesNYLQ(final long size)
	{
		includesNYLQ = true;
		nylqSize = size;
	}

	public boolean doesIncludesNYLQ()
	{
		return includesNYLQ;
	}

	public String getDestination()
	{
		return destination;
	}

	public void setDestination(final String destination)
	{
		this.destination = destination;
	}

	public int getServerPriceBase()
	{
		return serverPriceBase;
	}

	public void setServerPriceBase(final int priceBase)
	{
		serverPriceBase = priceBase;
		priceD = Double.MAX_VALUE;
		upperPriceD = Double.MAX_VALUE;
		lowerPriceD = Double.MAX_VALUE;
	}

	public int getDisplayPriceBase()
	{
		return displayPriceBase;
	}

	public void setDisplayPriceBase(final int priceBase)
	{
		displayPriceBase = priceBase;
		priceD = Double.MAX_VALUE;
		upperPriceD = Double.MAX_VALUE;
		lowerPriceD = Double.MAX_VALUE;
	}

	/**
	 * Once set, this value overrides the long price in getPriceDouble and getPriceString; nothing
	 * here removes it.
	 */
	public void setPriceDouble(final double price)
	{
		priceDoublePrecomputed = Optional.of(price);
	}

	public boolean isPrecomputedPrice()
	{
		return priceDoublePrecomputed.isPresent();
	}

	public double getPriceDouble()
	{
		if(priceDoublePrecomputed.isPresent())
		{
			return priceDoublePrecomputed.get().doubleValue();
		}
		if(priceD == Double.MAX_VALUE)
		{
			priceD = NumberFormatUtil.getDoubleValue(getPrice(), getServerPriceBase(), getDisplayPriceBase());
		}
		return priceD;
	}

	/**
	 * A precomputed price is rounded on its own, while a converted price is formatted using the
	 * two price bases.
	 */
	public String getPriceString()
	{
		return priceDoublePrecomputed.isPresent() ? NumberFormatUtil.roundDoubleTo2Min8Max(
		        priceDoublePrecomputed.get().doubleValue()) : NumberFormatUtil.roundDoubleToDollarDisplay(
		        getPriceDouble(), getServerPriceBase(), getDisplayPriceBase());
	}

	public boolean isSymbolFieldFlag()
	{
		return symbolFlag;
	}

	public void setSymbolFieldFlag(final boolean symbolFlag)
	{
		this.symbolFlag = symbolFlag;
	}

	public boolean isCrossed()
	{
		return crossed;
	}

	public void setCrossed(final boolean crossed)
	{
		this.crossed = crossed;
	}

	public Object getAggrNum()
	{
		return aggrNum;
	}

	public void setAggrNum(final Object aggrNum)
	{
		this.aggrNum = aggrNum;
	}

	public String getMask()
	{
		return mask;
	}

	public void setMask(final String mask)
	{
		this.mask = mask;
	}

	public int getOffset()
	{
		return offset;
	}

	public void setOffset(final int offset)
	{
		this.offset = offset;
	}

	public boolean isDummyEntry()
	{
		return dummy;
	}

	public void setDummyEntry(final boolean dummy)
	{
		this.dummy = dummy;
	}

	/**
	 * With several orders that all share the first order's account and destination, the label is
	 * the first order's cached ID plus " x" and the count, e.g. "ABC x3"; any mismatch gives
	 * MULTIORDER_ID. A single order gives its cached ID and no orders give the stored ID. If the
	 * first order's account or destination is null, no comparison runs and the " x" form is used.
	 */
	protected String getOrderID()
	{
		String returnID = iD;
		if(orderEntryList.size() > 1)
		{
			boolean multiorder = false;
			OEMontageEntry montageEntry = orderEntryList.get(0);
			String firstAcct = montageEntry.getAccountName();
			String firstDest = montageEntry.getDestination();
			if((firstAcct != null) && (firstDest != null))
			{
				// The loop stops at the first order whose account or destination differs from the
				// first one.
				for(int i = 1; (i < orderEntryList.size()) && !multiorder; i++) { //if another order

					montageEntry = orderEntryList.get(i);
					if((!firstAcct.equals(montageEntry.getAccountName())) || (!firstDest.equals(montageEntry.getDestination()))) {
						multiorder = true;
					}
				}

			} //end of firstAcct != null && firstDest != null
			if(multiorder)
			{
				returnID = MULTIORDER_ID;
			} else
			//end of multiorder
			{
				montageEntry = orderEntryList.get(0);
				returnID = montageEntry.getCachedID() + " x" + Integer.toString(orderEntryList.size());
			}
		} else
		//end of if more than one order
		{
			if(orderEntryList.size() > 0)
			{
				OEMontageEntry montageEntry = orderEntryList.get(0);
				returnID = montageEntry.getCachedID();
			}
		}
		//end of single order
		return returnID;
	}

	/**
	 * The check against the previous data only writes to console output and has no effect on what
	 * is stored; the stored object must be non-null for updateViewEntryWithImpliedData to work.
	 */
	public void setCalendarSpreadData(final MMCalendarSpreadData calendarSpreadData)
	{
		if(mmCalendarSpreadData != null)
		{
			if(mmCalendarSpreadData.getCPBid().doubleValue() == -6.2)
			{
				StringOut.println("STOP!");
			}
		}

		this.mmCalendarSpreadData = calendarSpreadData;
	}

	public MMCalendarSpreadData getCalendarSpreadData()
	{
		return this.mmCalendarSpreadData;
	}

	public void setIsCalendarSpreadMMEntry(final boolean isCalendarSpreadMMEntry)
	{
		this.isCalendarSpreadMMEntry = isCalendarSpreadMMEntry;
	}

	public boolean isCalendarSpreadMMEntry()
	{
		return this.isCalendarSpreadMMEntry;
	}

	/**
	 * Stores the implied or calculated price and quantity of the given data on the
	 * bid or ask side of the calendar spread data and marks this entry as a calendar spread entry.
	 */
	public void updateViewEntryWithImpliedData(final MMCalendarSpreadPrice impliedData)
	{
		// Picks one of four slots by bid or ask and by calculated or implied; each stores the
		// price, its display text formatted with this row's price bases, a populated flag and the
		// quantity, then flags the row as a spread entry.
		if(impliedData.isBid())
		{
			if(impliedData.isCalculated())
			{
				mmCalendarSpreadData.setCPBid(impliedData.getPrice());
				mmCalendarSpreadData.setCPBidString(NumberFormatUtil.roundDoubleToDollarDisplay(impliedData.getPrice(),
				        getServerPriceBase(), getDisplayPriceBase()));
				mmCalendarSpreadData.setIsCPBidPopulated(true);
				mmCalendarSpreadData.setCQBid(impliedData.getQuantity());
			} else
			//end of isCalculated
			{
				mmCalendarSpreadData.setIPBid(impliedData.getPrice());
				mmCalendarSpreadData.setIPBidString(NumberFormatUtil.roundDoubleToDollarDisplay(impliedData.getPrice(),
				        getServerPriceBase(), getDisplayPriceBase()));
				mmCalendarSpreadData.setIsIPBidPopulated(true);
				mmCalendarSpreadData.setIQBid(impliedData.getQuantity());
			} //end of else implied
			setIsCalendarSpreadMMEntry(true);
		} else
		//end of isBid
		{
			if(impliedData.isCalculated())
			{
				mmCalendarSpreadData.setCPAsk(impliedData.getPrice());
				mmCalendarSpreadData.setCPAskString(NumberFormatUtil.roundDoubleToDollarDisplay(impliedData.getPrice(),
				        getServerPriceBase(), getDisplayPriceBase()));
				mmCalendarSpreadData.setIsCPAskPopulated(true);
				mmCalendarSpreadData.setCQAsk(impliedData.getQuantity());
			} else
			//end of isCalculated
			{
				mmCalendarSpreadData.setIPAsk(impliedData.getPrice());
				mmCalendarSpreadData.setIPAskString(NumberFormatUtil.roundDoubleToDollarDisplay(impliedData.getPrice(),
				        getServerPriceBase(), getDisplayPriceBase()));
				mmCalendarSpreadData.setIsIPAskPopulated(true);
				mmCalendarSpreadData.setIQAsk(impliedData.getQuantity());
			} //end of else implied
			setIsCalendarSpreadMMEntry(true);
		} //end of isBid else
	}

	public void setPosition(final int position)
	{
		this.position = position;
	}

	public int getPosition()
	{
		return position;
	}

}
