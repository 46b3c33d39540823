/*
 * Holds price-grouping settings and computes the lower and upper edges of a price band around a
 * given price. The price methods switch on groupingType and move the price by groupingValue units,
 * either fixed steps (cent type) or hundredths of a percent of the price (basis-point type),
 * leaving it unchanged for every other type. loadLayout and saveLayout read and write each
 * instance field under the caller's name prefix plus a fixed suffix, so one name must be used for
 * both. The instance fields are all primitives, so a clone is fully independent of its source.
 */
package com.rentazo.fa.data.mm;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SettingsData;

public class MMGroupCriteria implements Cloneable
{
	/**
	 * Suffixes appended to the caller's name to form each settings key; loadLayout and saveLayout
	 * must use the same ones for values to round-trip.
	 */
	protected final static String GROUPTYPE_LID = "GroupType";
	protected final static String GROUPVALUE_LID = "GroupValue";
	protected final static String CENTSVALUE_LID = "CentsValue";
	protected final static String BASISVALUE_LID = "BasisValue";
	protected final static String COLLAPSE_ORDERS_LID = "CollapseOrders";
	protected final static String COLLAPSE_MARKET_LID = "CollapseMarket";
	private final static String AT_BEST_LID = "AtBest";

	public static final int GROUP_TYPE_NONE = 0;
	public static final int GROUP_TYPE_COLLAPSE = 1;
	public static final int GROUP_TYPE_COLLAPSE_CENT = 2;
	public static final int GROUP_TYPE_COLLAPSE_BASISPOINT = 3;
    public static final int GROUP_TYPE_DEPTH_TRADING = 4;

	protected int groupingType = GROUP_TYPE_NONE;
	protected int groupingValue = 0;
	/**
	 * These defaults match the fallbacks passed in loadLayout.
	 */
	protected int centsValue = 5;
	protected int basisValue = 20;
	protected boolean collapseOrders = false;
	protected boolean collapseMarketData = false;
	protected boolean isAtBest = false;


	/**
	 * Step per unit of groupingValue in the one-argument price methods; the three-argument ones
	 * divide the price-base multiplier by it instead.
	 */
	protected static final int centMultiplier = 100;

	public MMGroupCriteria()
	{
	}

	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

	public int getGroupingType()
	{
		return groupingType;
	}

	public void setGroupingType(int groupingType)
	{
		this.groupingType = groupingType;
	}

	public int getGroupingValue()
	{
		return groupingValue;
	}

	public void setGroupingValue(int groupingValue)
	{
		this.groupingValue = groupingValue;
	}

	public int getCentsValue()
	{
		return centsValue;
	}

	public void setCentsValue(int centsValue)
	{
		this.centsValue = centsValue;
	}

	public int getBasisValue()
	{
		return basisValue;
	}

	public void setBasisValue(int basisValue)
	{
		this.basisValue = basisValue;
	}

	public void setAtBest(boolean atBest)
	{
		isAtBest = atBest;
	}

	public boolean isAtBest()
	{
		return isAtBest;
	}

	public void setCollapseOrders(boolean collapseOrders)
	{
		this.collapseOrders = collapseOrders;
	}

	public boolean getCollapseOrders()
	{
		return this.collapseOrders;
	}

	/**
	 * Unlike getCollapseOrders, this is false whenever grouping is off, whatever flag is stored.
	 */
	public boolean isCollapseOrders()
	{
		return groupingType != GROUP_TYPE_NONE && collapseOrders;
	}

	public void setCollapseMarketData(boolean collapseMarketData)
	{
		this.collapseMarketData = collapseMarketData;
	}

	public boolean getCollapseMarketData()
	{
		return this.collapseMarketData;
	}

	public boolean isCollapseMarketData()
	{
		return groupingType != GROUP_TYPE_NONE && collapseMarketData;
	}

	/**
	 * Example: cent type, groupingValue 2, inPrice 10000 gives 10000 - 200 = 9800; basis-point
	 * type, groupingValue 20, inPrice 50000 gives step 20 * 5 = 100, so 49900.
	 */
	public long calcLowerPrice(long inPrice)
	{
		long lowerPrice = inPrice;
		long lowercents;
		long oneHundrethOfPercent;

		switch (groupingType)
		{
			case GROUP_TYPE_COLLAPSE_CENT:
				lowerPrice = inPrice - (groupingValue * centMultiplier);
				break;

			case GROUP_TYPE_COLLAPSE_BASISPOINT:
				// Integer division truncates, so any price below 10000 gives a zero step and comes
				// back unchanged.
				oneHundrethOfPercent = inPrice / 10000;
				lowercents = groupingValue * oneHundrethOfPercent;
				lowerPrice = inPrice - lowercents;
				break;
		}
		return lowerPrice;
	}

	/**
	 * The cent step scales with the price base: if the multiplier were 10000, each unit of
	 * groupingValue would move the price by 100.
	 */
	public long calcLowerPrice(long startPrice,long inPrice, int inPriceBase)
	{
		long lowerPrice = inPrice;
		long lowercents;
		long oneHundrethOfPercent;

		switch (groupingType)
		{
			case GROUP_TYPE_COLLAPSE_CENT:
				lowerPrice = inPrice - (groupingValue * (NumberFormatUtil.getPriceBaseMultiplier(inPriceBase)/centMultiplier));
				break;

			case GROUP_TYPE_COLLAPSE_BASISPOINT:
				oneHundrethOfPercent = inPrice / 10000;
				lowercents = groupingValue * oneHundrethOfPercent;
				// A start price of zero or less flips the direction; for a negative inPrice the
				// step is negative too (-50000 gives -5 per unit), so groupingValue 20 yields
				// -50000 + -100 = -50100.
				if (startPrice <= 0)
				{
					lowerPrice = inPrice + lowercents;
				} else
				{
					lowerPrice = inPrice - lowercents;
				}
				break;
		}
		return lowerPrice;
	}

	public long calcUpperPrice(long inPrice)
	{
		long upperPrice = inPrice;
		long uppercents;
		long oneHundrethOfPercent;

		switch (groupingType)
		{
			case GROUP_TYPE_COLLAPSE_CENT:
				upperPrice = inPrice + (groupingValue * centMultiplier);
				break;

			case GROUP_TYPE_COLLAPSE_BASISPOINT:
				oneHundrethOfPercent = inPrice / 10000;
				uppercents = groupingValue * oneHundrethOfPercent;
				upperPrice = inPrice + uppercents;
				break;
		}
		return upperPrice;
	}

	public long calcUpperPrice(long startPrice,long inPrice, int inPriceBase)
	{
		long upperPrice = inPrice;
		long uppercents;
		long oneHundrethOfPercent;

		switch (groupingType)
		{
			case GROUP_TYPE_COLLAPSE_CENT:
				upperPrice = inPrice + (groupingValue * (NumberFormatUtil.getPriceBaseMultiplier(inPriceBase)/centMultiplier));
				break;

			case GROUP_TYPE_COLLAPSE_BASISPOINT:
				oneHundrethOfPercent = inPrice / 10000;
				uppercents = groupingValue * oneHundrethOfPercent;
				// Mirrors the lower-price rule, but zero here counts as non-negative, so a zero
				// start price adds the step in both methods.
				if (startPrice >= 0)
				{
					upperPrice = inPrice + uppercents;
				} else
				{
					upperPrice = inPrice - uppercents;
				}
				break;
		}
		return upperPrice;
	}

	public void loadLayout(String name,
			SettingsData layout)
	{
		// Any exception from the reads is printed and swallowed; fields read before the failure
		// keep their new values and the rest keep their old ones.
		try
		{
			groupingType = layout.getInt(name + GROUPTYPE_LID, GROUP_TYPE_NONE);
			groupingValue = layout.getInt(name + GROUPVALUE_LID, 0);
			centsValue = layout.getInt(name + CENTSVALUE_LID, 5);
			basisValue = layout.getInt(name + BASISVALUE_LID, 20);
			collapseOrders = layout.getBoolean(name + COLLAPSE_ORDERS_LID, false);
			collapseMarketData = layout.getBoolean(name + COLLAPSE_MARKET_LID, false);
			isAtBest = layout.getBoolean(name + AT_BEST_LID, false);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void saveLayout(String name, SettingsData layout)
	{
		// Values are stored as strings and read back by loadLayout through getInt and getBoolean.
		layout.put(name + GROUPTYPE_LID, Integer.toString(groupingType));
		layout.put(name + GROUPVALUE_LID, Integer.toString(groupingValue));
		layout.put(name + CENTSVALUE_LID, Integer.toString(centsValue));
		layout.put(name + BASISVALUE_LID, Integer.toString(basisValue));
		layout.put(name + COLLAPSE_ORDERS_LID, Boolean.toString(collapseOrders));
		layout.put(name + COLLAPSE_MARKET_LID, Boolean.toString(collapseMarketData));
		layout.put(name + AT_BEST_LID, Boolean.toString(isAtBest));

    }
}
