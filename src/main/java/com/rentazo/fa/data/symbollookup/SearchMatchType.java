/*
 * Lists the ways a search term can be matched, pairing each with a display label, a layout string
 * and a query code. The lookup methods map either value back by scanning values() and return null
 * when nothing matches.
 */
package com.rentazo.fa.data.symbollookup;

public enum SearchMatchType
{
	/**
	 * Query codes don't follow declaration order: ENDS_WITH is 0, so lookupValue(0) returns
	 * ENDS_WITH, and ordinal() can't replace getQueryValue().
	 */
	BEGINS_WITH(SLConstants.BEGINS_WITH_STR, "beginsWith", 1)
	, CONTAINS(SLConstants.CONTAINS_STR, "contains", 2)
	, ENDS_WITH(SLConstants.ENDS_WITH_STR, "endsWith", 0)
	;

	private final String displayName;
	private final int queryValue;
	private final String layoutValue;

	SearchMatchType(String inDisplayName, String inLayoutValue, int inQueryValue)
	{
		this.displayName = inDisplayName;
		this.layoutValue = inLayoutValue;
		this.queryValue = inQueryValue;
	}
	
	public String getDisplayName()
	{
		return displayName;
	}

	public int getQueryValue()
	{
		return queryValue;
	}
	
	@Override
	public String toString()
	{
		return getDisplayName();
	}
	
	public String getLayoutValue()
	{
		return layoutValue;
	}

	public static SearchMatchType lookupLayoutValue(String inLayoutValue)
	{
		for(SearchMatchType value : values())
			if( value.getLayoutValue().equals(inLayoutValue) )
				return value;
		return null;
	}

	public static SearchMatchType lookupValue(int inValue)
	{
		for(SearchMatchType value : values())
			if( value.getQueryValue() == inValue )
				return value;
		return null;
	}
}
