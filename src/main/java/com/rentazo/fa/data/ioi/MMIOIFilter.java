package com.rentazo.fa.data.ioi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.ExchangeCode;

/**
 * The IOI filter of a market maker (depth) window: only the IOIs in the window's symbol, of the
 * brokers it names by name.
 */
public class MMIOIFilter extends IOIFilter
{
	private volatile String symbolFilter;
	private volatile List<String> brokerFilter;

	/** @param subscribeString the subscribe string of the window's symbol; null for any symbol */
	public void setSymbolFilter(String subscribeString)
	{
		symbolFilter = subscribeString == null || subscribeString.trim().isEmpty() ? null : subscribeString.trim();
	}

	public String getSymbolFilter()
	{
		return symbolFilter;
	}

	/** @param brokers the names of the brokers shown; null for all */
	public void setBrokerFilterList(List<String> brokers)
	{
		brokerFilter = brokers == null ? null : new ArrayList<String>(brokers);
		setBrokerNames(brokers == null ? null : new HashSet<String>(brokers));
	}

	/** @return the names of the brokers shown, null for all */
	public List<String> getBrokerFilter()
	{
		List<String> list = brokerFilter;
		return list == null ? null : new ArrayList<String>(list);
	}

	/** @param exchanges the exchanges shown; null for all */
	public void setExchangeFilterList(List<ExchangeCode> exchanges)
	{
		setExchangeFilter(exchanges, exchanges == null);
	}

	@Override
	public boolean accept(IOIFilterableMessage message)
	{
		return super.accept(message) && symbolMatches(message);
	}

	private boolean symbolMatches(IOIFilterableMessage message)
	{
		String filter = symbolFilter;
		if (filter == null)
		{
			return true;
		}
		SymbologyInfo wanted = new SymbologyInfo(filter);
		SymbologyInfo ioiSymbology = message.getSubscribeSymbologyInfo();
		if (filter.equalsIgnoreCase(ioiSymbology.getSubscribedString()))
		{
			return true;
		}
		TSymInfo tSymInfo = message.getTSymInfo();
		if (tSymInfo != null)
		{
			String matching = tSymInfo.getMatchingString();
			if (matching != null && filter.equalsIgnoreCase(matching))
			{
				return true;
			}
		}
		String symbol = message.getSymbol();
		String wantedSymbol = wanted.getSymbologySymbolString();
		return symbol != null && wantedSymbol != null && symbol.equalsIgnoreCase(wantedSymbol);
	}
}
