package com.rentazo.fa.data.oe;

import com.rentazo.fa.data.analytics.AnalyticsField;

/**
 * A column showing one order analytics field: its id is the field's, and its values come from
 * the analytics service for the order of each row.
 */
public class AnalyticsLogViewItem extends OELogViewItem {

	private static final long serialVersionUID = -3372913045418219466L;

	private static final String ANALYTICS_RENDERER = "com.rentazo.fa.view.oe.renderers.OEAnalyticsTableCellRenderer";

	private final int[] analyticsFieldIds;

	public AnalyticsLogViewItem(AnalyticsField field) {
		super(field.getId(), field.getId(), field.getDisplayName(), ANALYTICS_RENDERER);
		this.analyticsFieldIds = new int[] { field.getId() };
	}

	/** @return the ids of the analytics fields the column shows */
	public int[] getAnalyticsFieldIds() {
		return analyticsFieldIds.clone();
	}
}
