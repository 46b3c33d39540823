package com.rentazo.fa.view.qw.cell;

public class VolAvePercentQuoteTableCellRenderer extends PercentQuoteTableCellRenderer {

	/**
	 * The mid range spans 0.80 to 1.20, that is 20% on either side of 1.0.
	 */
	@Override
	protected float getLowToMidBoundary ()
	{
		return 0.80f;
	}
	
	@Override
	protected float getMidToHighBoundary ()
	{
		return 1.20f;
	}
	@Override	
	protected String getLeftString (float percentFloat, String currentLeftString)
	{
		// no up and down hints for the Volume/Average column
		return currentLeftString;
	}

	@Override
	protected String getRightString (float percentFloat, String currentRightString)
	{
		// no up and down hints for the Volume/Average column
		return currentRightString;
	}
	
}
