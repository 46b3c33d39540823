package com.rentazo.fa.data.ioi;

import com.rentazo.common.data.TSymInfo;

/**
 * A symbol the user has pending orders in, with the symbol information the IOIs in it are matched
 * against and the number of those orders.
 */
public class IOIResolvedSymbol
{
	private final String symbol;
	private final TSymInfo tSymInfo;
	private int orderCount;

	public IOIResolvedSymbol(String symbol, TSymInfo tSymInfo)
	{
		this.symbol = symbol;
		this.tSymInfo = tSymInfo;
	}

	public String getSymbol()
	{
		return symbol;
	}

	public TSymInfo getTSymInfo()
	{
		return tSymInfo;
	}

	/** @return the number of pending orders in the symbol */
	public int getOrderCount()
	{
		return orderCount;
	}

	void addOrder()
	{
		orderCount++;
	}

	@Override
	public String toString()
	{
		return symbol + " (" + orderCount + (orderCount == 1 ? " order)" : " orders)");
	}
}
