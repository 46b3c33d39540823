package com.rentazo.fa.data.mlsyield;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Represents a symbol that is configured to display Yield Analysis.
 * It is subscribed to on-demand by SymbolData. If the YA table has entries 
 * for this symbol, the underlying subscription is active and yield is
 * calculated for all available prices. 
 * 
 */
public class MLSYieldSymbol
{
	// Rentazo symbol ID (no exchange)
	private String  rentazoSymbol;
	// exchange number for this symbol
	private int exchange;
	// symbol type number from TIS (SymbolTable)
	private int    type;
	// currency type number from TIS (SymbolTable)
	private int    country;
	// base price representation, for example SymInfo.BASE_16 = 16 (not the dropped quote format)
	private int    base;
	// the symbol name of the CTD bond for this bond
	private String ctdBond;
	// RIC code for this symbol from TIS
	private String altRIC;
	// BLT code for this symbol from TIS
	private String altBLT;
	/**
	 *  normalized close price of symbol
	 */
	private long   closePrice;
	/**
	 * value of base for the display price, otherwise -1. Important for fractional symbols (-32, -non32). Set when consumer is subscribed. 
	 */
	private int displayPriceBase = -1;

	/**
	 * Reference to TSymInfo for this symbol. Null when there are no consumers subscribed.
	 */
	private TSymInfo tSymInfo;
	/**
	 * Synchronization object for {@link #yieldMap} access.
	 */
	private Object yieldMapLock = new Object();
	/**
	 * Map of long price and corresponding yield value at that price. 
	 * The long price is based on specified price base of this symbol. 
	 */
	private HashMap<Long, Double> yieldMap = new HashMap<Long, Double>();
	
	/**
	 * Synchronization object for {@link #consumers} access. 
	 */
	private Object consumerLock = new Object();
	/**
	 * List of consumer of this symbol's yield values. If this list is empty, 
	 * there is no reason to be subscribed to dig feed. 
	 */
	private List<String> consumers = new ArrayList<String>();
	/**
	 * Reference back to the provider that uses this. Set when symbol is added to this provider.
	 */
	private MLSYieldProvider provider = null;
	
	/**
	 * JVM debug property -- display tables of price and yield values in log as they arrive in a feed update.
	 */
	private static final boolean DEBUG_YIELD_VALUES = Boolean.getBoolean( "debugYieldValues" );
	
	/**
	 * Set the provider that owns this symbol
	 * @param provider
	 */
	void setProvider(MLSYieldProvider provider)
	{
		this.provider = provider;
	}
	
	/**
	 * Clear all yield analysis data for all prices on this symbol. 
	 */
	public void dispose()
	{
		// After this, tSymInfo is null, so no notifications are sent and handleReconnect does
		// nothing.
		yieldMap.clear();
		consumers.clear();
		tSymInfo = null;
		provider = null;
	}
	/**
	 * Get the Rentazo symbol ID for this yield symbol (no exchange)
	 * @return Rentazo symbol ID
	 */
	public String getRentazoSymbol()
	{
		return rentazoSymbol;
	}
	/**
	 * set the Rentazo symbol ID for this symbol (no exchange)
	 * @param symbol Rentazo symbol ID
	 */
	public void setRentazoSymbol(String symbol)
	{
		this.rentazoSymbol = symbol;
	}
	/**
	 * Get the exchange ID number for this symbol
	 * @return exchange ID number
	 */
	public int getExchange() 
	{
		return exchange;
	}
	/**
	 * Set the exchange ID number for this symbol
	 * @param exchange ID number
	 */
	public void setExchange(int exchange)
	{
		this.exchange = exchange;
	}
	/**
	 * Get the symbol type of this yield symbol as defined in TIS.
	 * @return symbol type number
	 */
	public int getType()
	{
		return type;
	}
	/**
	 * Set the symbol type number of this yield symbol, as defined in TIS.
	 * @param type
	 */
	public void setType(int type)
	{
		this.type = type;
	}
	/**
	 * Get the country or currency type hint of this symbol, as defined in TIS.
	 * @return
	 */
	public int getCountry()
	{
		return country;
	}
	/**
	 * Set the currency type of this symbol, as defined in TIS.
	 * @param country
	 */
	public void setCountry(int country)
	{
		this.country = country;
	}
	/**
	 * Get the base price representation for this symbol, for example SymInfo.BASE_16 = 16 (not the dropped quote format)
	 * @return base price representation number
	 */
	public int getBase()
	{
		return base;
	}
	/**
	 * Set the base price representation for this symbol.
	 * @param base price representation number, for example SymInfo.BASE_16 = 16
	 */
	public void setBase(int base)
	{
		this.base = base;
	}
	/**
	 * Get the symbol name of the CTD bond for this bond (if known).
	 * @return 
	 */
	public String getCTDBond()
	{
		return ctdBond;
	}
	/**
	 * Set the symbol name of the CTD bond for this bond (if known).
	 * @param ctdBond
	 */
	public void setCTDBond(String ctdBond)
	{
		this.ctdBond = ctdBond;
	}
	/**
	 * Get the RIC code for this symbol 
	 * @return RIC code for this symbol
	 */
	public String getAltRIC()
	{
		return altRIC;
	}
	/**
	 * Set the RIC code for this symbol
	 * @param altRIC RIC code for this symbol
	 */
	public void setAltRIC(String altRIC)
	{
		this.altRIC = altRIC;
	}
	/**
	 * Get the BLT code for this symbol 
	 * @return BLT code for this symbol
	 */
	public String getAltBLT()
	{
		return altBLT;
	}
	/**
	 * Set the BLT code for this symbol
	 * @param altBLT BLT code for this symbol
	 */
	public void setAltBLT(String altBLT) 
	{
		this.altBLT = altBLT;
	}
	/**
	 * Get the normalized close price of symbol
	 * @return normalized close price
	 */
	public long getClosePrice() 
	{
		return closePrice;
	}
	/**
	 * Set the normalized close price of symbol.
	 * @param closePrice price in normalized format using TIS base price
	 */
	public void setClosePrice(long closePrice)
	{
		this.closePrice = closePrice;
	}
	/**
	 * Get yield value calculated on the given long price, which is based on
	 * base price representation of symbol, for example SymInfo.BASE_16 = 16 (not the dropped quote format)
	 * @param longPrice 
	 * @return yield value as Double or null if not found
	 */
	public Double getYieldValue(long longPrice)
	{
		Double value;
		
		synchronized (yieldMapLock)
		{
			// Returns null both when there is no entry and when null was stored as the value,
			// because putYieldValue accepts null.
			value = yieldMap.get(longPrice);
		}
		
		return value;
	}

	/**
	 * Get yield value for a given price value. The price Double is standard value with no
	 * specified decimal format. Base representation is applied to it to get the long value key in yieldMap.
	 * @param inPriceDbl
	 * @return yield value as Double or null if not found
	 */
	public Double getYieldValue(Double inPriceDbl)
	{
		if (inPriceDbl == null)
		{
			return null;
		}
		
		// Must use the same base as the keys stored in yieldMap. Otherwise an equal price maps to
		// a different key and null comes back.
		long longPrice = NumberFormatUtil.getLongValue(inPriceDbl, base);
		
		return getYieldValue(longPrice);
	}

	/**
	 * Put price and yield value to be used in the yield map. Assumes price has the
	 * symbol's base price representation, for example SymInfo.BASE_16 = 16 (not the dropped quote format)
	 * @param longPrice
	 * @param yieldValue
	 * @return previous yield value associated with specified key, or null if there was no mapping for the key
	 */
	public Double putYieldValue(long longPrice, Double yieldValue)
	{
		Double value;
		
		synchronized (yieldMapLock)
		{
			// Changes only the map. Unlike setPriceYieldValues, no SymbolData listeners are
			// notified.
			value = yieldMap.put(longPrice, yieldValue);
		}
		
		return value;
	}

	/**
	 * Clear all yield values for this symbol.
	 */
	public void clearYieldValues() 
	{
		StringOut.println("MLSYieldSymbol clear yield values for: " + toStringSummary());
		// While subscribed, consumers are still notified, so they see the empty map.
		setPriceYieldValues( null );
	}
	
	/**
	 * Set the long price-based yield value map for this symbol. This replaces
	 * any existing yield value map for this symbol.
	 * @param inYieldMap
	 */
	void setPriceYieldValues(Map<Long, Double> inYieldMap)
	{
		// Clear and putAll happen under one lock, so getYieldValue never sees a half-replaced map.
		// The entries are copied, so later changes to inMapYield itself do not reach yieldMap.
		synchronized (yieldMapLock)
		{
			// A null map leaves yieldMap empty, which is how clearYieldValues works.
			yieldMap.clear();
			
			if (inYieldMap != null)
			{
				yieldMap.putAll(inYieldMap);
			}
		}

		// tell FAP side about the update, if the FA side is currently subscribed
		if ( tSymInfo != null )
		{
			// Runs after the lock is released, so listeners that read yield values through
			// getYieldValue do not wait on it.
			notifyYieldValueUpdate( tSymInfo );
		}
		
		if ( DEBUG_YIELD_VALUES )
		{
			debugPrintYieldMap();
		}
		else
		{
			StringOut.println("MLSYieldSymbol " + (inYieldMap == null ? 0 : inYieldMap.size()) + " yield values for " + toStringSummary());
		}
		
	}

	/**
	 * Notify FAP internals that symbol data has been updated for yield table values.
	 * Check each SymbolData for TSymInfo match. 
	 */
	void notifyYieldValueUpdate(TSymInfo tSymInfo)
	{
		if (tSymInfo == null) 
		{
			return;
		}
		
		// always use normalized TSymInfo
		tSymInfo = tSymInfo.getRentazoTSymInfo();

		List<SymbolData> allMatchesList = null;
		// find all SymbolData objects (probably only one) that match the given TSymInfo, and create list
		Iterator<SymbolData> symbolDataIter = UserData.getMasterUser().getPortfolio().getSymbolDatas( tSymInfo );

		// All matches are copied into a list before any listener runs, so listeners run after
		// portfolio iteration has finished.
		if ( symbolDataIter != null )
		{
			while ( symbolDataIter.hasNext() )
			{
				SymbolData symbolData = symbolDataIter.next();
				if ( allMatchesList == null ) allMatchesList = new ArrayList<SymbolData>();
				allMatchesList.add( symbolData );
			}
		}
		
		// update attributes on each SymbolData (probably only one), then notify and return 
		if ( allMatchesList != null && !allMatchesList.isEmpty() )
		{
			for ( SymbolData symbolData: allMatchesList )
			{
				checkYieldAttrAndNotify( symbolData );
			}
		}	
		
	}
	
	/**
	 * Refresh the bid/ask attributes on this SymbolData, make sure the CTD bond and yield ask/bid
	 * attributes exist (creating them if missing), then notify the symbol changed listeners.
	 * @param symbolData object from Master User SymbolData Portfolio
	 */
	private void checkYieldAttrAndNotify(SymbolData symbolData)
	{
		SymbolAttributeData bask, bbid;

		// nothing important to say about the bid/ask but used for row buy and sell zones, so it's safer to keep it refreshed 
		bask = symbolData.getAttribute( 34 );
		if ( bask != null ) bask.setValue();
		bbid = symbolData.getAttribute( 35 );
		if ( bbid != null ) bbid.setValue();

		// Whatever is stored under this ID must be an MLSYieldCTDBondAD, or the cast throws
		// ClassCastException. The same holds for the yield ask and bid IDs below.
		MLSYieldCTDBondAD ctdBondAttr = (MLSYieldCTDBondAD) symbolData.getAttribute( 4161 );
		if ( ctdBondAttr == null )
		{
			ctdBondAttr = new MLSYieldCTDBondAD();
			symbolData.putAttribute( ctdBondAttr );
		}

		// reuse the existing yield attributes in SymbolData
		MLSYieldAD askAttr = (MLSYieldAD) symbolData.getAttribute( provider.getYieldAskAttrID() );
		if ( askAttr == null )
		{
			askAttr = new MLSYieldAD( provider.getYieldAskAttrID() );
			symbolData.putAttribute( askAttr );
		}
		MLSYieldAD bidAttr = (MLSYieldAD) symbolData.getAttribute( provider.getYieldBidAttrID() );
		if ( bidAttr == null )
		{
			bidAttr = new MLSYieldAD( provider.getYieldBidAttrID() );
			symbolData.putAttribute( bidAttr );
		}
		
		// touch the attributes, then notify listeners of the change
		if ( askAttr != null || bidAttr != null || ctdBondAttr != null  )
		{
			if ( askAttr != null )
			{
				askAttr.toString();
			}
			if ( bidAttr != null )
			{
				bidAttr.toString();
			}
			if ( ctdBondAttr != null )
			{
				ctdBondAttr.toString();
			}
			// Listeners are notified for every matching SymbolData, even when the attributes
			// already existed.
			symbolData.notifySymbolChangedListeners( new NSymbolChangedEvent(0, 26, symbolData));
		}
	}
	
	
	/**
	 * Debug method to nicely print price and yield value in log.
	 */
	private void debugPrintYieldMap()
	{
		StringBuilder builder = new StringBuilder();
		HashMap<Long, Double> yieldMapCopy;
		synchronized (yieldMapLock)
		{
			yieldMapCopy = new HashMap<Long, Double>( yieldMap );
		}
		List<Long> priceLongList = new ArrayList<Long>( yieldMapCopy.keySet() );
		Collections.sort( priceLongList );
		long basemultiplier = NumberFormatUtil.getPriceBaseMultiplier( base );
		int maxFractionDigits = NumberFormatUtil.getMaxNumFractionDigits( displayPriceBase );
		
		builder.append( "MLSYieldSymbol " ).append( yieldMapCopy.size() ).append( " yield values for " ).append( toStringSummary() );
		builder.append( ", base multiplier/divisor: " ).append( basemultiplier );
		builder.append( ", maxFractionDigits: " ).append( maxFractionDigits );
		builder.append( "\n" );

		double priceDbl;
		long longPrice, longPrice2;
		String priceStr;
		Double yield;
		String warning;
		
		for ( long priceLong: priceLongList )
		{
			longPrice = priceLong;
			priceStr = null;
			yield = yieldMapCopy.get( priceLong );
			warning = null;
			
			// Checks the round trip from long price to double and back. A mismatch means lookups
			// by double price through getYieldValue(Double) would miss this entry.
			if ( displayPriceBase != -1 )
			{
				priceDbl = NumberFormatUtil.getDoubleValue( longPrice, base, displayPriceBase );
				priceStr = NumberFormatUtil.toString( priceDbl, displayPriceBase, displayPriceBase );
				longPrice2 = NumberFormatUtil.getLongValue( priceDbl, base );
				if ( longPrice != longPrice2 )
				{
					warning = " --> Yield long price " + longPrice + " should be " + longPrice2;
				}
			}
			else
			{
				long multiplier = NumberFormatUtil.getPriceBaseMultiplier( base );
				// For example, with a multiplier of 100 a long price of 9950 gives 99.5.
				priceDbl = (double) longPrice/multiplier;
				// Rounding to 9 digits removes binary noise from the division before converting
				// back to a long.
				priceDbl = Util.strictRound( priceDbl, 9 );
				priceStr = priceDbl + "";
				longPrice2 = NumberFormatUtil.getLongValue( priceDbl, base );
				if ( longPrice != longPrice2 )
				{
					warning = " --> Yield long price " + longPrice + " should be " + longPrice2;
				}
			}
			builder
			  .append( "MLSYield Value: " )
			  .append( " long price=" ).append( longPrice )
			  .append( ", priceDbl=" ).append( priceDbl )
			  .append( ", priceStr=" ).append( priceStr )
			  .append( ", yield=" ).append( yield );
			
			if ( warning != null )
			{
				builder.append( warning );
			}
			
			builder.append( "\n" );
		}
		
		StringOut.println( builder.toString() );
	}
	
	/**
	 * Subscribes consumer to this yield symbol to receive updates. When the first consumer subscribes,
	 * we proceed to actually subscribe the symbol to the yield feed subscriber.
	 * @param consumerIdentifier 
	 * @param symbolData 
	 */
	void subscribeConsumer(String consumerIdentifier, SymbolData symbolData)
	{
		if (consumerIdentifier == null || consumerIdentifier.isEmpty())
		{
			StringOut.println("MLSYieldSymbol subscribe error bad parameter: consumerIdentifier is null or empty");
			return;
		}
		
		if (symbolData == null || symbolData.getTSymInfo() == null )
		{
			StringOut.println("MLSYieldSymbol subscribe error bad parameter: symbolData or symbolData TSymInfo is null");
			return;
		}
		
		StringOut.println("MLSYieldSymbol subscribe consumer \"" + consumerIdentifier + "\" " + toStringSummary());
		
		// remember display price base of symbol, unless already set
		if ( displayPriceBase == -1 )
		{
			// Taken only from the first consumer's SymbolData and kept even after every consumer
			// unsubscribes. debugPrintYieldMap relies on it being -1 until then.
			displayPriceBase = symbolData.getDisplayPriceBase();
		}
		
		int count;
		synchronized (consumerLock)
		{
			// Checking the count inside the lock means only the call that moves the size from 0 to
			// 1 starts the feed subscription.
			consumers.add(consumerIdentifier);
			count = consumers.size();
		}

		// if first consumer of this symbol, subscribe to the yield feed subscriber now
		if ( count == 1 )
		{
			StringOut.println( "MLSYieldSymbol consumer count=1, subscribe now " + toStringSummary() );
			// Stored normalized. A non-null tSymInfo marks the symbol as subscribed, which gates
			// notifications in setPriceYieldValues and the resubscribe in handleReconnect.
			this.tSymInfo = symbolData.getTSymInfo().getRentazoTSymInfo();
			MLSYieldSubscriber.subscribeYieldSymbol(provider.getProviderId(), this.tSymInfo);
		}
		else
		{
			// already subscribed
			StringOut.println( "MLSYieldSymbol consumer count=" + count + " " + toStringSummary() );
		}
	}

	/**
	 * Unsubscribes consumer from this yield symbol. When the last consumer unsubscribes,
	 * we proceed to actually remove the symbol from the yield feed subscriber.
	 * @param consumerIdentifier
	 * @param symbolData
	 */
	void unsubscribeConsumer(String consumerIdentifier, SymbolData symbolData)
	{
		if (consumerIdentifier == null || consumerIdentifier.isEmpty())
		{
			StringOut.println("MLSYieldSymbol unsubscribe error bad parameter: consumerIdentifier is null or empty");
			return;
		}
		
		if (symbolData == null || symbolData.getTSymInfo() == null )
		{
			StringOut.println("MLSYieldSymbol unsubscribe error bad parameter: symbolData or symbolData TSymInfo is null");
			return;
		}
		
		StringOut.println("MLSYieldSymbol unsubscribe consumer \"" + consumerIdentifier + "\" " + toStringSummary());
		
		int count;
		synchronized (consumerLock)
		{
			// consumers is a list, not a set, so the same identifier can appear more than once and
			// each remove drops only one occurrence. Subscribe and unsubscribe calls must
			// therefore pair up, or the count never returns to 0 and the feed stays subscribed.
			consumers.remove(consumerIdentifier);
			count = consumers.size();
		}

		// if last consumer of this symbol, tell yield feed subscriber to remove it
		if ( count == 0 )
		{
			StringOut.println( "MLSYieldSymbol consumer count=0, unsubscribe now " + toStringSummary() );
			// Unsubscribes with the caller's TSymInfo, normalized the same way as at subscribe
			// time, rather than the stored one.
			TSymInfo tSymInfo = symbolData.getTSymInfo().getRentazoTSymInfo();
			// Cleared before the feed unsubscribe. A yield update arriving after this point still
			// replaces the map, but setPriceYieldValues no longer notifies SymbolData.
			this.tSymInfo = null;
			MLSYieldSubscriber.unsubscribeYieldSymbol(provider.getProviderId(), tSymInfo);
		}
		else
		{
			// still subscribed for other consumers
			StringOut.println( "MLSYieldSymbol consumer count=" + count + " " + toStringSummary() );
		}
	}

	/**
	 * Convenience method to force a refresh of the yield values for this symbol. Re-uses
	 * the subscribe method but does not require edit to # of consumers.
	 * @param tSymInfo
	 */
	void refreshSymbol(TSymInfo tSymInfo)
	{
		if (tSymInfo == null)
		{
			StringOut.println("MLSYieldSymbol refreshSymbol error bad parameter: tSymInfo is null");
			return;
		}
		
		StringOut.println("MLSYieldSymbol refreshSymbol " + toStringSummary());
		
		int count;
		synchronized (consumerLock)
		{
			count = consumers.size();
		}

		// Resubscribing only makes sense while at least one consumer is registered. The consumer
		// count itself is left unchanged.
		if ( count > 0 )
		{
			// The given TSymInfo is stored as is, without normalizing. handleReconnect passes the
			// already normalized stored one.
			this.tSymInfo = tSymInfo;
			MLSYieldSubscriber.subscribeYieldSymbol(provider.getProviderId(), this.tSymInfo);
		}
		else
		{
			StringOut.println( "MLSYieldSymbol refreshSymbol called but consumer count=0" + count + " " + toStringSummary() );
		}
	}
	
	/**
	 * Opportunity to process dig channel disconnect. No-op for now.
	 */
	void handleDisconnect()
	{
	}
	
	/**
	 * Convenience method to refresh the yield values for this symbol on reconnect, but not subscribing for clients. Re-uses
	 * the subscribe method.
	 */
	void handleReconnect()
	{
		// if not currently subscribed (consumer count 0), do nothing
		if ( this.tSymInfo == null )
		{
			return;
		}
		
		// otherwise subscribe again to get the most recent yield values
		refreshSymbol( this.tSymInfo );
	}


	/**
	 * For debug
	 */
	@Override
	public String toString() {
		return "MLSYieldSymbol [symbol=" + rentazoSymbol + ", exchange=" + exchange + ", type=" + type + ", country="
				+ country + ", base=" + base + ", ctd=" + ctdBond + ", ric=" + altRIC + ", blt=" + altBLT
				+ ", closePrice=" + closePrice + "]";
	}
	/**
	 * For log printing
	 */
	public String toStringSummary() 
	{
		return "[symbol=" + rentazoSymbol + ", exchange=" + exchange + "]";
	}


	/**
	 * hashCode based on symbol + exchange 
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + exchange;
		int symbolHash = 0;
		if (rentazoSymbol != null)
		{
			for (int i = 0; i < rentazoSymbol.length(); i++)
			{
				symbolHash = prime * symbolHash + Character.toLowerCase(Character.toUpperCase(rentazoSymbol.charAt(i)));
			}
		}
		result = prime * result + symbolHash;
		return result;
	}

	/**
	 * equals based on symbol + exchange, case-insensitive
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MLSYieldSymbol other = (MLSYieldSymbol) obj;
		if (exchange != other.exchange)
			return false;
		// The symbol comparison ignores case. The exchange must match exactly.
		if (rentazoSymbol == null) {
			if (other.rentazoSymbol != null)
				return false;
		} else if (!rentazoSymbol.equalsIgnoreCase(other.rentazoSymbol))
			return false;
		return true;
	}

	
}
