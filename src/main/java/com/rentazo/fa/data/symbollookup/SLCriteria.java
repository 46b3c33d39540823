/*
 * Holds the parameters of one symbol lookup: the search text and how to match it, which instrument
 * types, extended types and exchanges to filter on, and paging. It also carries the outcome of
 * running the lookup: an error code plus start and end times. Filters only grow through the add
 * methods, which skip nulls and duplicates. getCopy gives a copy with its own filter collections
 * and cleared outcome fields. equals and hashCode look only at the count-query flag and the
 * sequence id.
 */
package com.rentazo.fa.data.symbollookup;

import com.rentazo.fa.data.ExtendedSymType;
import com.rentazo.fa.data.InstrumentTypeEnum;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SLCriteria  implements Cloneable {

	/**
	 * When true, toString writes only search by, match type and text, leaving out types, paging
	 * and exchanges.
	 */
	private boolean		isCountQuery					= false;

	private SearchBy	searchBy						= SearchBy.ALL;
	private SearchMatchType		searchMatchType			= SearchMatchType.CONTAINS;
	private String		searchText						= null;

	private List<InstrumentTypeEnum>	symbolTypes		= new ArrayList<InstrumentTypeEnum>();
	private HashMap<InstrumentTypeEnum, List <ExtendedSymType>> extendedTypesMap	= new HashMap<InstrumentTypeEnum, List<ExtendedSymType>>();
	private List<ExchangeCode>			exchanges		= new ArrayList<ExchangeCode>();

	private int startIndex = 0;
	private int pageIndex = 0;
	/**
	 * getPageSize reads this as is, or one less when startIndex is 0.
	 */
	private int prefPageSize = 500;
	private boolean includeNonEntitledExchanges = true;
	private boolean expandIssuerGroups = true;
	/**
	 * Stays null until setSequenceId is called; equals and hashCode treat null as its own value.
	 */
	private Long sequenceID = null;
	
	/**
	 * getCopy resets these three to 0, and getQueryElapsedTime reads a zero time as "not yet
	 * recorded".
	 */
	private int	queryErrorCode		= 0;
	private long	queryStartTime	= 0;
	private long	queryEndTime	= 0;

	public SLCriteria() {
		super();
	}

	/**
	 * Starts from a field-by-field clone, so the search text, sequence id and the element objects
	 * are shared. Then it gives the copy its own lists and map, so adding filters to one object
	 * does not change the other.
	 */
	public SLCriteria getCopy(){
		SLCriteria copy = null;
		try{
			copy = (SLCriteria) this.clone();
			copy.queryErrorCode = 0;
			copy.queryStartTime	= 0;
			copy.queryEndTime	= 0;
			// Without these new lists the copy and the original would share the same list objects.
			copy.exchanges = new ArrayList<ExchangeCode>(exchanges);
			copy.symbolTypes = new ArrayList<InstrumentTypeEnum>(symbolTypes);
			copy.extendedTypesMap =  new HashMap<InstrumentTypeEnum, List<ExtendedSymType>>();
			for(InstrumentTypeEnum symbolType : extendedTypesMap.keySet() ){
				List<ExtendedSymType> extList = extendedTypesMap.get(symbolType);
				// Null or empty extended-type lists are dropped, so the copy's map can have fewer
				// keys than the original's.
				if(extList != null && extList.size() > 0){
					copy.extendedTypesMap.put(symbolType, new ArrayList<ExtendedSymType>(extList));
				}
			}
		}
		catch(CloneNotSupportedException e){
			// When this exception is caught the method returns null. Object.clone does not throw
			// it here, because the class implements Cloneable.
			e.printStackTrace();
		}
		return copy;
	}

	public boolean isCountQuery() {
		return isCountQuery;
	}

	public void setIsCountQuery( boolean isCountQuery ) {
		this.isCountQuery = isCountQuery;
	}

	public void setPrefPageSize( int prefPageSize ){
		this.prefPageSize = prefPageSize;
	}
	
	public void setStartIndex( int startIndex ){
		this.startIndex = startIndex;
	}
	
	public int getStartIndex(){
		return startIndex;
	}
	
	public void setPageIndex( int pageIndex ){
		this.pageIndex = pageIndex;
	}
	
	public int getPageIndex(){
		return pageIndex;
	}
	
	/**
	 * With the default prefPageSize of 500, startIndex 0 gives 499 and startIndex 500 gives 500.
	 */
	public int getPageSize(){
		if(this.startIndex == 0){
			return (prefPageSize - 1);
		}
		return prefPageSize;
	}

	public int getQueryErrorCode() {
		return queryErrorCode;
	}

	public void setQueryErrorCode(int queryErrorCode) {
		this.queryErrorCode = queryErrorCode;
	}
	
	public long getQueryStartTime() {
		return queryStartTime;
	}

	public void setQueryStartTime(long startTime) {
		this.queryStartTime = startTime;
	}

	public long getQueryEndTime() {
		return queryEndTime;
	}

	public void setQueryEndTime(long endTime) {
		this.queryEndTime = endTime;
	}

	/**
	 * A zero time is replaced by the current time. Start 1000, end 0 and now 1500 give 500; both
	 * zero give 0.
	 */
	public long getQueryElapsedTime(){
		long start = this.queryStartTime;
		long end = this.queryEndTime;
		if(start == 0 || end == 0){
			long now = System.currentTimeMillis();
			if(start == 0){
				start = now;
			}
			if(end == 0){
				end = now;
			}
		}
		return (end - start); 
	}
	
	public void setSequenceId( long inSequenceID ){
		this.sequenceID = Long.valueOf(inSequenceID);
	}
	
	/**
	 * setSequenceId must be called first, because unboxing the initial null throws
	 * NullPointerException.
	 */
	public long getSequenceID(){
		return this.sequenceID.longValue();
	}

	public boolean isValidForSearch() {
		boolean isValid = true;

		// Search text is invalid
		if ( (searchText == null) || (searchText.length() == 0)  ) {
			isValid = false;
		}

		return isValid;
	}

	/**
	 * Same test as the no-argument version, but also prints a message when the text is null or
	 * empty.
	 */
	public boolean isValidForSearch( boolean verbose ) {
		boolean isValid = true;

		// Search text is invalid
		if ( (searchText == null) || (searchText.length() == 0)  ) {
			StringOut.println("Symbol Lookup error - Search text cannot be empty");
			isValid = false;
		}

		return isValid;
	}

	public SearchBy getSearchBy() {
		// The setter never stores null, so this check only protects the default.
		if(searchBy == null){
			searchBy = SearchBy.ALL;
		}
		return searchBy;
	}

	public void setSearchBy( SearchBy inSearchBy ) {
		if(inSearchBy == null){
			searchBy = SearchBy.ALL;			
		}
		else {
			searchBy = inSearchBy;
		}
	}

	public SearchMatchType getSearchMatchType() {
		if(searchMatchType == null){
			searchMatchType = SearchMatchType.CONTAINS;
		}
		return searchMatchType;
	}

	public void setSearchMatchType( SearchMatchType inSearchMatchType ) {
		if(inSearchMatchType == null){
			searchMatchType = SearchMatchType.CONTAINS;			
		}
		else {
			searchMatchType = inSearchMatchType;
		}
		return;
	}

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText( String searchText ) {
		this.searchText = searchText;
	}

	/**
	 * Null and an already present type are ignored, and insertion order is kept. toString lists
	 * types in that order.
	 */
	public void addSymbolType( InstrumentTypeEnum instrumentType ) {
		if ( (instrumentType != null) && (symbolTypes.contains(instrumentType) == false) ) {
			symbolTypes.add(instrumentType);
		}
	}

	/**
	 * Returns the live list, so changes a caller makes alter this criteria.
	 */
	public List<InstrumentTypeEnum> getSymbolTypes() {
		return symbolTypes;
	}

	/**
	 * Returns null for a null type or when no extended type was added for it. Otherwise returns
	 * the live list.
	 */
	public List<ExtendedSymType> getExtendedSymbolTypes( InstrumentTypeEnum symbolType ) {
		List<ExtendedSymType> mkts = null;
		if(symbolType != null){
			mkts = extendedTypesMap.get(symbolType);
		}
		return mkts;
	}

	public void addExtendedSymbolType( InstrumentTypeEnum symbolType, ExtendedSymType extendedSymbolType ) {
		if (symbolType == null || extendedSymbolType == null ) {
			return;
		}
			
		// Registers the base type too, so the extended type shows up under it in toString.
		addSymbolType(symbolType);
		
		List <ExtendedSymType> extList = extendedTypesMap.get(symbolType);
		
		if(extList == null){
			extList = new ArrayList<ExtendedSymType>();
			extendedTypesMap.put(symbolType, extList);
		}
		
		if(extList.contains(extendedSymbolType) == false){
			extList.add(extendedSymbolType);
		}
	}

	public void addExchange( ExchangeCode exchange ) {
		if ( (exchange != null) && (exchanges.contains(exchange) == false) ) {
			exchanges.add(exchange);
		}
	}

	public boolean hasSpecificExchanges() {
		return (exchanges.size() > 0);
	}
	public List<ExchangeCode> getExchanges() {
		return exchanges;
	}

	public boolean isIncludeNonEntitledExchanges() {
		return includeNonEntitledExchanges;
	}
	
	public void setIncludeNonEntitledExchanges(boolean includeNonEntitledExchanges) {
		this.includeNonEntitledExchanges = includeNonEntitledExchanges;
	}

	public boolean isExpandIssuerGroups() {
		return expandIssuerGroups;
	}
	
	public void setExpandIssuerGroups(boolean expandIssuerGroups) {
		this.expandIssuerGroups = expandIssuerGroups;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (isCountQuery ? 1231 : 1237);
		result = prime * result + ((sequenceID == null) ? 0 : sequenceID.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof SLCriteria)) {
			return false;
		}
		SLCriteria other = (SLCriteria) obj;
		if (isCountQuery != other.isCountQuery) {
			return false;
		}
		if (sequenceID == null) {
			if (other.sequenceID != null) {
				return false;
			}
		} else if (!sequenceID.equals(other.sequenceID)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		if (isCountQuery) {
			sb.append(searchBy).append('|');
			sb.append(searchMatchType).append('|');
			sb.append(searchText).append('|');
		}
		else {
			sb.append(searchBy).append('|');
			sb.append(searchMatchType).append('|');
			sb.append(searchText).append('|');
			if (symbolTypes != null && symbolTypes.size() > 0) {
				sb.append("Types").append("[");
				int count = 0;
				for(InstrumentTypeEnum type : symbolTypes){
					if(count > 0){
						sb.append(",");
					}
					sb.append(type.getDisplayString());
					count++;
					if(extendedTypesMap != null && extendedTypesMap.size() > 0){
						List<ExtendedSymType> extList = extendedTypesMap.get(type); 
						if(extList != null && extList.size() > 0){
							sb.append("[");
							int count2 = 0;
							for(ExtendedSymType extType : extList){
								if(count2 > 0){
									sb.append(",");
								}
								sb.append(extType.getShortName());
								count2++;
							}
							sb.append("]");
						}
					}
				}
				sb.append("]");
				sb.append('|');
			}
			// Uses getPageSize, so the first page shows one less than prefPageSize.
			sb.append(getStartIndex()).append('|');
			sb.append(getPageSize()).append('|');
			sb.append(getExchangesToString());
		}
		
		return sb.toString();
	}

	/**
	 * Joins the numeric exchange codes with commas and no trailing separator, for example "5,12";
	 * returns an empty string when the list is empty.
	 */
	private String getExchangesToString() {
		if ( exchanges.size() == 0 ) {
			return "";
		}

		StringBuilder builder = new StringBuilder();
		for ( ExchangeCode exchange : exchanges) {
			if ( builder.length() > 0 ) {
				builder.append(',');
			}

			int exch = exchange.getExchangeCodeInt();
			builder.append(Integer.toString(exch));
		}

		return builder.toString();
	}

}
