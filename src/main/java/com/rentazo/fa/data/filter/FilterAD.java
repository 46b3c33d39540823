/*
 * Shows a symbol's place in a filter as text such as "3 of 40", and orders values by that rank.
 * The symbol comes from the parent SymbolData. The filter is found in the main FilterList stored
 * in the user data, using this value's name, and that list's name lookup is keyed by long name.
 * Every comparison computes both ranks again on each call; nothing is cached.
 */
package com.rentazo.fa.data.filter;

import com.rentazo.fa.data.StringAD;
import com.rentazo.fa.data.SymbolData;

public class FilterAD extends StringAD {
	private static final long serialVersionUID = -2976743929713444469L;


	/**
	 * Shown when there is no parent, no filter has this name, or the symbol is not in the filter's
	 * results.
	 */
	protected static final String NOT_FOUND = "N/A";

	public FilterAD() {
		super();
	}

	public FilterAD(int inID) {
		super(inID);
	}

	public FilterAD(SymbolData parent, int inID) {
		super(parent, inID);
	}

	public Object getValue() {
		String currentValue = NOT_FOUND;

		if (parent != null ) {
			String symbolString = parent.getRentazoSymbol();
			// The main list is fetched on every read, so filters added to it or removed from it
			// show on the next call.
			FilterList filterList = (FilterList)getUserData().getSubscriber(FilterList.userDataKey);
			Filter filter = filterList.getFilter(getName());

			if ( filter != null ) {
				currentValue = processFilterResults(symbolString, parent.getExchangeInt(), filter); 
			}
		}
		
		return currentValue;
	}

	/**
	 * Example: a symbol with rank 3 in a filter holding 40 rows gives "3 of 40".
	 */
	protected String processFilterResults(String symbol, int exchange, Filter filter) {
		String returnString = NOT_FOUND;

		FilterResult result = filter.findFilterResult(symbol, exchange);
		if ( result != null ) {
			int resultsSize = filter.getResultsSize();
			int currentRank = result.getRank();
			returnString = currentRank + " of " + resultsSize; 
		}

		return returnString;
	}

	/**
	 * A symbol that is not in the results leaves result null, and the exception from getRank is
	 * swallowed along with any other, so Integer.MAX_VALUE is returned. Unranked values therefore
	 * sort after every ranked one, and two unranked values compare equal.
	 */
	protected int calcCurrentRank () {
		int currentRank = Integer.MAX_VALUE;
		
		try {
            String symbolString = parent.getRentazoSymbol();
            FilterList filterList = (FilterList)getUserData().getSubscriber(FilterList.userDataKey);
            Filter filter = filterList.getFilter(getName());
            if ( filter != null ) {
			    FilterResult result = filter.findFilterResult (symbolString, parent.getExchangeInt());
			    currentRank = result.getRank();
		    }
		} catch (Exception e) {
		}
		return currentRank;
	}

	/**
	 * A null or non-FilterAD argument is caught and printed, and the result is false; the four
	 * comparisons below follow the same pattern.
	 */
	public boolean isLessThan(Comparable inSortable) {
        boolean bIsLessThan = false;
        try {
            FilterAD inFilterAD = (FilterAD) inSortable;
			
			int inRank = inFilterAD.calcCurrentRank();
			int thisRank = calcCurrentRank();

			if (thisRank < inRank) {
				bIsLessThan = true;
			}
        } catch (NullPointerException npe) {
            npe.printStackTrace();
		} catch (ClassCastException cce) {
            cce.printStackTrace();
		}

        return bIsLessThan;
    }

	public boolean isGreaterThan(Comparable inSortable) {
        boolean bIsGTThan = false;
        try {
            FilterAD inFilterAD = (FilterAD)inSortable;
            
			int inRank = inFilterAD.calcCurrentRank();
			int thisRank = calcCurrentRank();

			if (thisRank > inRank) {
				bIsGTThan = true;
			}
        } catch (NullPointerException npe) {
            // Just eat it
            npe.printStackTrace();
		} catch (ClassCastException cce) {
            cce.printStackTrace();
		}

        return bIsGTThan;
    }

    public boolean isLessThanOrEqualTo(Comparable inSortable) {
        boolean bIsLTEqualThan = false;
        try {
            FilterAD inFilterAD = (FilterAD)inSortable;

			int inRank = inFilterAD.calcCurrentRank();
			int thisRank = calcCurrentRank();

            if (thisRank <= inRank) {
                bIsLTEqualThan = true;
            }
        } catch (NullPointerException npe) {
            // Just eat it
            npe.printStackTrace();
		} catch (ClassCastException cce) {
            cce.printStackTrace();
		}

        return bIsLTEqualThan;
    }

    public boolean isGreaterThanOrEqualTo(Comparable inSortable) {
		boolean bIsGTThan = false;
        try {
            FilterAD inFilterAD = (FilterAD) inSortable;

			int inRank = inFilterAD.calcCurrentRank();
			int thisRank = calcCurrentRank();

			if (thisRank >= inRank) {
				bIsGTThan = true;
			}

        } catch (NullPointerException npe) {
            // Just eat it
            npe.printStackTrace();
		} catch (ClassCastException cce) {
            cce.printStackTrace();
		}

        return bIsGTThan;
    }

   	public boolean isEqualTo(Comparable inSortable) {
        boolean bIsEqualTo = false;
        try {
            FilterAD inFilterAD = (FilterAD)inSortable;

            int inRank = inFilterAD.calcCurrentRank();
			int thisRank = calcCurrentRank();

			if (thisRank == inRank) {
                bIsEqualTo = true;
            }

        } catch (NullPointerException npe) {
            // Just eat it
            npe.printStackTrace();
		} catch (ClassCastException cce) {
            cce.printStackTrace();
		}

        return bIsEqualTo;
    }
}
