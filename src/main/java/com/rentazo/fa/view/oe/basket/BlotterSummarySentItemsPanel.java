/*
 * Reuses the summary grid and refresh timer of BlotterSummaryItemsPanel but totals sent quantities
 * instead of filled ones and shows its own title. Both overrides take effect during the superclass
 * constructor, which lays out and calculates before this constructor body runs. They read only
 * static data and the given entry, so they work at that point.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.IntegerOEBAD;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

/**
 * Panel that will show the summary table for the sent items of the blotter
 */
public class BlotterSummarySentItemsPanel extends BlotterSummaryItemsPanel {

	protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(
	    "com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier
	        .getResourceLocationIdentifier());
	
	protected static final String TITLE_STRING = theStringBundle.getString("BSSIP_Title");	

	public BlotterSummarySentItemsPanel(BlotterSummaryTable table) {
		super(table);
	}
	
	public String getTitleString() {
		return TITLE_STRING;
	}
	
	/**
	 * A missing SENT_QUANTITY yields 0, which excludes the entry from every total.
	 */
	protected double getItemValue(BasketEntry basketEntry) {
		double returnValue = 0.0;
		IntegerOEBAD sentAD = (IntegerOEBAD)basketEntry.getAttribute(BasketConstants.SENT_QUANTITY);
		if (sentAD != null)
			returnValue = sentAD.getDoubleValue();
		return returnValue;
	}	
}
