/*
 * Holds the four short quantities, as strings, sent to the page.
 */
package com.rentazo.fa.view.cfshtml;

public class ShortQtyObject 
{
	public String startingShortQty;
	public String tradedShortQty;
	public String pendingShortQty;
	public String remainingShortQty;
}
