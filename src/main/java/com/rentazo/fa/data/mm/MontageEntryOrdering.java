/*
 * Orders MontageEntry lists for display. Used as a Comparator, it sorts either in place or into a
 * copy. When both entries carry a non-zero position it compares positions. Otherwise it compares
 * prices and, on equal prices, prefers entries flagged sortToTopOfPriceRange, then larger size,
 * then the smaller time value. The isAsk and isVerticalView flags decide which of these
 * comparisons are reversed.
 */
package com.rentazo.fa.data.mm;

import com.rentazo.fa.data.MontageEntry;
import com.rentazo.fa.data.MontageEntryOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MontageEntryOrdering implements Comparator<MontageEntry>
{
	/**
	 * Passed to getSize for size tie-breaks; after dispose it is null.
	 */
	private MontageEntryOptions entryOptions;

	// true if this refers to the ask order of a MontageEntryCollection.
	// (ascending instead of descending )
	private final boolean isAsk;

	/**
	 * Together with isAsk, decides which comparisons are reversed.
	 */
	private final boolean isVerticalView;

	public MontageEntryOrdering(final MontageEntryOptions entryOptions, final boolean isAsk, final boolean isVerticalView)
	{
		this.entryOptions = entryOptions;
		this.isAsk = isAsk;
		this.isVerticalView = isVerticalView;
	}

	public void dispose()
	{
		this.entryOptions = null;
	}

	/**
	 * Sorts in place
	 * @param userArray array to be sorted
	 */
	public void sort(final List<MontageEntry> userArray)
	{
		if(userArray != null)
		{
			Collections.sort(userArray, this);
		}
	}

	/**
	 * Returns null for null input and never changes the list passed in.
	 */
	public List<MontageEntry> sortedCopy(final List<MontageEntry> userArray)
	{
		List<MontageEntry> copy = null;
		if(userArray != null)
		{
			copy = new ArrayList<MontageEntry>(userArray);
			Collections.sort(copy, this);
		}
		return copy;
	}

	//
	// For use by the ArrayList Collections.sort
	//
	@Override
	public int compare(final MontageEntry entry1, final MontageEntry entry2)
	{
		int returnValue = 0;
		int pos1 = entry1.getPosition();
		int pos2 = entry2.getPosition();
		// Zero means no position, so position order applies only when both entries have one.
		if((pos1 != 0) && (pos2 != 0))
		{
			returnValue = positionCompare(entry1, entry2);
		} else
		{
			returnValue = classicCompare(entry1, entry2);
		}

		return returnValue;
	}

	private int positionCompare(final MontageEntry entry1, final MontageEntry entry2)
	{
		int returnValue = 0;

		int pos1 = entry1.getPosition();
		int pos2 = entry2.getPosition();

		if(pos1 > pos2)
		{
			returnValue = 1;
		} else if(pos1 < pos2)
		{
			returnValue = -1;
		}

		// In a vertical ask view, higher positions sort first.
		if(isAsk && isVerticalView)
			returnValue *= -1;
		return returnValue;
	}

	private int classicCompare(final MontageEntry entry1, final MontageEntry entry2)
	{
		int returnValue = 0;

		boolean pricesSame = false;

		//
		// Price Comparison
		//
		double price1 = entry1.getPriceDoubleValue();
		double price2 = entry2.getPriceDoubleValue();
		if(price1 > price2)
			returnValue = 1;
		else if(price1 < price2)
			returnValue = -1;
		else
		{
			pricesSame = true;
		}

		//
		// Prefer OE Entries, then Size, then Time
		//
		if(pricesSame)
		{
			//
			// OE Comparison
			//
			returnValue = checkForOEEntries(entry1, entry2);

			// Larger sizes come first, then the smaller time value; neither tie-break is reversed
			// by side or view.
			if(returnValue == 0)
			{
				long size1 = entry1.getSize(entryOptions);
				long size2 = entry2.getSize(entryOptions);
				if(size1 > size2)
					returnValue = -1;
				else if(size1 < size2)
					returnValue = 1;
				else
				{
					int time1 = entry1.getTime();
					int time2 = entry2.getTime();
					if(time1 > time2)
						returnValue = 1;
					else if(time1 < time2)
						returnValue = -1;
					else
						returnValue = 0;
				}
			}
		}

		//
		// prices are not the same, check if we need to reverse the comparison
		//
		if(!pricesSame)
		{
			// Bids always end up descending: for 10.5 against 10.0 the raw 1 becomes -1, so the
			// higher bid comes first. A horizontal ask keeps lower prices first, and a vertical
			// ask is also flipped so that higher prices come first.
			if(isAsk && isVerticalView || !isAsk)
			{
				returnValue *= -1;
			}
		}

		return returnValue;
	}

	private int checkForOEEntries(final MontageEntry entry1, final MontageEntry entry2)
	{
		int returnValue = 0;

		boolean sortToTop1 = entry1.sortToTopOfPriceRange();
		boolean sortToTop2 = entry2.sortToTopOfPriceRange();

		// entries that sort to the top of their price range come first
		if(sortToTop1 && !sortToTop2)
			returnValue = -1;
		else if(!sortToTop1 && sortToTop2)
			returnValue = 1;

		// In a vertical ask view, flagged entries go last within their price level rather than
		// first.
		if(isAsk && isVerticalView)
			returnValue *= -1;

		return returnValue;
	}
}
