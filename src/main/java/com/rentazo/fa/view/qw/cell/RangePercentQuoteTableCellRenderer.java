package com.rentazo.fa.view.qw.cell;

/**
 * Used to display a percent from low to high price for the day.
 */
public class RangePercentQuoteTableCellRenderer extends PercentQuoteTableCellRenderer
{
	/**
	 * Lower band boundary for this renderer, kept below the upper boundary of 0.6.
	 */
	protected float getLowToMidBoundary()
	{
		return 0.4f;
	}

	protected float getMidToHighBoundary()
	{
		return 0.6f;
	}
}
