/*
 * Totals the match counts that come back for a symbol lookup, tied to the criteria that produced
 * them. Each call to addResultsMatchCount adds one count to the grand total and to totals by
 * exchange, by symbol type, and by symbol and extended type together. It also adds to per-exchange
 * breakdowns under each symbol type and each combined type. Count getters return 0 for unseen
 * keys, while list and map getters return null.
 */
package com.rentazo.fa.data.symbollookup;

import com.rentazo.fa.data.InstrumentTypeEnum;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SLResultsCount {

    private SLCriteria criteria = null;
    private int totalResultsCount = 0;

    /**
     * Maps an int type id to its enum. Ids that InstrumentTypeEnum.lookup cannot resolve are never
     * stored here.
     */
    private HashMap<Integer, InstrumentTypeEnum> symbolTypes = new HashMap<>();
	/**
	 * For each symbol type id, the distinct extended type ids seen, in arrival order.
	 */
	private HashMap<Integer, List<Integer>> extendedTypes = new HashMap<>();
	private HashMap<Integer, Integer> exchangeCounts = new HashMap<>();
	private HashMap<Integer, Integer> symbolTypeCounts = new HashMap<>();
	/**
	 * Symbol type id to a map of exchange id to count.
	 */
	private HashMap<Integer, HashMap<Integer, Integer>> symbolTypeExchangeCountsMap = new HashMap<>();
	private HashMap<Integer, Integer> extendedTypeCounts = new HashMap<>();
	/**
	 * Keyed by getExtendedTypeKey, each value holding counts by exchange id.
	 */
	private HashMap<Integer, HashMap<Integer, Integer>> extendedTypeExchangeCountsMap = new HashMap<>();

	public SLResultsCount(SLCriteria criteria) {
		this.criteria = criteria;
	}

    public SLCriteria getCriteria(){
        return criteria;
    }
	
	public int getTotalResultsCount() {
		return totalResultsCount;
	}

    /**
     * Returns a new list whose order follows the HashMap and is not sorted.
     */
    public List<Integer> getExchangeList() {
        return new ArrayList<Integer>(exchangeCounts.keySet());
	}

	public int getExchangeTotalCount( int exchange ) {
		int count = 0;
		Integer countInt = exchangeCounts.get(exchange);
		if ( countInt != null) {
			count += countInt.intValue();
		}
		return count;
	}

    public List<InstrumentTypeEnum> getSymbolTypes() {
        return new ArrayList<InstrumentTypeEnum>(symbolTypes.values());
    }

    /**
     * Returns null for an unseen symbol type, and returns the internal list otherwise.
     */
    public List<Integer> getExtendedTypes(int symbolType) {
        return extendedTypes.get(symbolType);
	}

	public int getSymbolTypeCount( int symbolType ) {
		int count = 0;
		Integer countInt = symbolTypeCounts.get(symbolType);
		if ( countInt != null) {
			count += countInt.intValue();
		}
		return count;
	}
	
	public int getExtendedTypeCount( int symbolType, int extendedType ) {
	    int combinedTypeKey = getExtendedTypeKey(symbolType, extendedType);
		int count = 0;
		Integer countInt = extendedTypeCounts.get(combinedTypeKey);
		if ( countInt != null) {
			count += countInt.intValue();
		}
		return count;
	}

	public HashMap<Integer, Integer> getSymbolTypeExchangeCounts( int symbolType ) {
		return symbolTypeExchangeCountsMap.get(symbolType);
	}

	/**
	 * Expects the combined key from getExtendedTypeKey, not a plain extended type id.
	 */
	public HashMap<Integer, Integer> getExtendedTypeExchangeCounts( int combinedTypeKey ) {
		return extendedTypeExchangeCountsMap.get(combinedTypeKey);
	}
	
    /**
     * Type 3 with extended type 12 gives 30012. Keys stay distinct only while extendedType is
     * between 0 and 9999.
     */
    public static int getExtendedTypeKey(int symbolType, int extendedType) {
        return (symbolType * 10000) + extendedType;
    }
	
	// Counts, by symbolType, extendedType, and exchange
	public void addResultsMatchCount( int symbolType, int extendedType, int exchangeId, int matchCount ) {

		// Example: calls (1,5,7,10) and then (1,6,7,4) give a total of 14, exchange 7 at 14 and
		// type 1 at 14, with key 10005 at 10 and 10006 at 4. Both type-exchange and
		// combined-exchange maps record exchange 7.
		addSymbolType(symbolType);
		addExtendedType(symbolType, extendedType);
		int combinedTypeKey = getExtendedTypeKey(symbolType, extendedType);

		// Increment Total
		totalResultsCount += matchCount;


		HashMap<Integer, Integer>  countMap = null;

		countMap = this.exchangeCounts;
		addCount(countMap, Integer.valueOf(exchangeId), matchCount);

		countMap = this.symbolTypeCounts;
		addCount(countMap, Integer.valueOf(symbolType), matchCount);

		countMap = this.extendedTypeCounts;
		addCount(countMap, Integer.valueOf(combinedTypeKey), matchCount);

		countMap = this.symbolTypeExchangeCountsMap.get(symbolType);
		if ( countMap == null ) {
			countMap = new HashMap <Integer,Integer>();
			this.symbolTypeExchangeCountsMap.put( symbolType, countMap );
		}
		addCount( countMap, Integer.valueOf(exchangeId), matchCount);

		countMap = this.extendedTypeExchangeCountsMap.get(combinedTypeKey);
		if ( countMap == null ) {
			countMap = new HashMap <Integer,Integer>();
			this.extendedTypeExchangeCountsMap.put(combinedTypeKey, countMap );
		}
		addCount( countMap, Integer.valueOf(exchangeId), matchCount );
	}

	/**
	 * A missing key starts at 0, so the first add stores matchCount itself.
	 */
	private void addCount( HashMap< Integer,Integer > countsMap, Integer countKey, int matchCount ) {
		Integer totalCount = countsMap.get(countKey);

		if ( totalCount == null ) {
			totalCount = Integer.valueOf(0);
		}
		totalCount += Integer.valueOf(matchCount);
		countsMap.put(countKey, totalCount );
	}

	private void addSymbolType( int symbolType ) {
		Integer symbolTypeId = Integer.valueOf(symbolType);
		if ( symbolTypes.containsKey(symbolTypeId) ) {
			return;
		}
		// An unknown type id is only logged. Its counts are still recorded, but getSymbolTypes
		// leaves it out.
		InstrumentTypeEnum instrumentTypeEnum = InstrumentTypeEnum.lookup(symbolType);
        if(instrumentTypeEnum != null) {
			symbolTypes.put(symbolTypeId, instrumentTypeEnum);
		}
        else{
			StringOut.println("SymbolLookup - Unknown symbol type (InstrumentType) " + symbolType);
        }
	}

	private void addExtendedType( int symbolType, int extendedType ) {

		List<Integer> list = extendedTypes.get(symbolType);
		if (list == null) {
			list = new ArrayList<Integer>();
			extendedTypes.put(symbolType, list);
		}
		if (list.contains(extendedType) == false) {
			list.add(Integer.valueOf(extendedType));
		}
	}
}
