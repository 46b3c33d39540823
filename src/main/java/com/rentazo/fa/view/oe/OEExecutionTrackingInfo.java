/*
 * Mutable holder passed along with messages to the tracking frame and view, carrying a historical
 * date, a filter-criteria message and an integer position query key. Unset fields read as null, or
 * 0 for the key.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEMessage;

/**
 * Provide useful execution tracking info.
 * 
 */
public class OEExecutionTrackingInfo
{
	OEFieldDateTime historicalDate;
	OEMessage filterCriteria;
	int posQueryKey;

	public OEFieldDateTime getHistoricalDate()
	{
		return historicalDate;
	}

	public void setHistoricalDate(OEFieldDateTime historicalDate)
	{
		this.historicalDate = historicalDate;
	}

	public OEMessage getFilterCriteria()
	{
		return filterCriteria;
	}

	public void setFilterCriteria(OEMessage filterCriteria)
	{
		this.filterCriteria = filterCriteria;
	}

	public int getPosQueryKey()
	{
		return posQueryKey;
	}

	public void setPosQueryKey(int posQueryKey)
	{
		this.posQueryKey = posQueryKey;
	}
}
