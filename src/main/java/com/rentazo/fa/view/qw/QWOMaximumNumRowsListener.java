package com.rentazo.fa.view.qw;

// Receives the maximum number of rows to be set on a quote window table.
public interface QWOMaximumNumRowsListener {
	/**
	 * Implementations receive the new limit as a plain int; no range is checked here.
	 */
	public void setMaxNumOfRows(int maxNumOfRows);
}
