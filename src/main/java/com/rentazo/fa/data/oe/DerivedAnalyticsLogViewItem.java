package com.rentazo.fa.data.oe;

/**
 * A column whose value is computed, for each row, from order analytics fields, such as the
 * percent of the market volume an order took: the row is computed again whenever one of those
 * fields changes.
 */
public class DerivedAnalyticsLogViewItem extends OELogViewItem {

	private static final long serialVersionUID = 5512698305826347601L;

	private final int[] analyticsFieldIds;

	/**
	 * @param analyticsFieldIds the analytics fields the value is computed from
	 */
	public DerivedAnalyticsLogViewItem(int messageInfoID, int[] analyticsFieldIds, String displayName,
			String cellRendererClassName) {
		super(messageInfoID, messageInfoID, displayName, cellRendererClassName);
		this.analyticsFieldIds = analyticsFieldIds;
	}

	/** @return the ids of the analytics fields the value is computed from */
	public int[] getAnalyticsFieldIds() {
		return analyticsFieldIds;
	}
}
