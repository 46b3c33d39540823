package com.rentazo.fa.view.oe;

/**
 * Receives the processed order count during an import, then a finish notice.
 */
public interface DoneAwayImportListener
{
	/**
	 * called to set the number of orders that have been processed 
	 * @param numProcessed - number of orders processed
	 */
	public void setProcessedCount(int numProcessed);
	/**
	 * called when the import is detected to be done
	 */
	public void importFinished();
}
