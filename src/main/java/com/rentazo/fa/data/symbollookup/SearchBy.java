/*
 * Lists the fields a symbol lookup can search by, each with a display label, a layout string, an
 * integer query code and, for identifier searches, an alt-id code. The two lookup methods map a
 * layout string or a query code back to a constant by scanning values() in declaration order, and
 * return null when nothing matches. SymbolLookupCheck writes ISSUER's query code into its test
 * request.
 */
package com.rentazo.fa.data.symbollookup;

public enum SearchBy
{
	ALL(SLConstants.ALL_STR, "all", SLConstants.SEARCH_BY_ALL, null)
	, DESC(SLConstants.DESC_STR, "desc", SLConstants.SEARCH_BY_DESCRIPTION, null)
	, ISSUER(SLConstants.ISSUER_STR, "issuer", SLConstants.SEARCH_BY_ISSUER, null)
	, TICKER(SLConstants.TICKER_STR, "sym-ticker", SLConstants.SEARCH_BY_TICKER, "T")
	, BLOOMBERG(SLConstants.BLOOMBERG_STR, "sym-bloomberg", SLConstants.SEARCH_BY_BLOOMBERG, "BLT")
	, RIC(SLConstants.RIC_STR, "sym-ric", SLConstants.SEARCH_BY_RIC, "R")
	, SEDOL(SLConstants.SEDOL_STR, "sym-sedol", SLConstants.SEARCH_BY_SEDOL, "S")
	, ISIN(SLConstants.ISIN_STR, "sym-isin", SLConstants.SEARCH_BY_ISIN, "I")
	, CUSIP(SLConstants.CUSIP_STR, "sym-cusip", SLConstants.SEARCH_BY_CUSIP, "P")
	, GL(SLConstants.GL_STR, "sym-gl", SLConstants.SEARCH_BY_GL, "GLA")
	, FIGI(SLConstants.FIGI_STR, "sym-figi", SLConstants.SEARCH_BY_FIGI, "BGID")
	;
	
	private final int queryValue;
	private final String displayName;
	private final String symbolAltId;
	private final String layoutValue;
	
	SearchBy(String inDisplayText, String inLayoutValue, int inQueryValue, String inSymbolAltId)
	{
		this.displayName = inDisplayText;
		this.layoutValue = inLayoutValue;
		this.queryValue = inQueryValue;
		this.symbolAltId = inSymbolAltId;
	}
	
	public int getQueryValue()
	{
		return queryValue;
	}
	
	public String getDisplayName()
	{
		return displayName;
	}
	
	/**
	 * Only ALL, DESC and ISSUER have a null alt id, so they return false here; every other
	 * constant is an identifier search.
	 */
	public boolean isAltIdSearch()
	{
		return symbolAltId != null;
	}
	
	public String getSymbolAltId()
	{
		return symbolAltId;
	}
	
	/**
	 * Returns the display label instead of the constant name, so string concatenation shows the
	 * label.
	 */
	@Override
	public String toString()
	{
		return getDisplayName();
	}
	
	public String getLayoutValue()
	{
		return layoutValue;
	}

	/**
	 * Calls equals on each constant's non-null layout value, so a null argument returns null
	 * instead of throwing. Matching is case-sensitive: "sym-ISIN" finds nothing.
	 */
	public static SearchBy lookupLayoutValue(String inLayoutValue)
	{
		for(SearchBy value : values())
			if( value.getLayoutValue().equals(inLayoutValue) )
				return value;
		return null;
	}

	/**
	 * If two constants shared a query code, the first one declared would be returned.
	 */
	public static SearchBy lookupValue(int inValue)
	{
		for(SearchBy value : values())
			if( value.getQueryValue() == inValue )
				return value;
		return null;
	}
}
