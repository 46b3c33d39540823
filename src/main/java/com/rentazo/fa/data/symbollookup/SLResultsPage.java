/*
 * Turns one page of symbol-lookup rows into grouped display rows. Callers add rows with
 * addSymbolResult, set the total count, then call processResults once. It strips the context rows
 * fetched beyond the page and detects issuer groups that cross either page edge. It then groups
 * the remaining rows by issuer and exchange into issuer rows or lone symbol rows, and builds the
 * flattened display list. updateDisplayedResults rebuilds that flat list from resultsTopOnly, so
 * it is called again after an issuer row's expanded state changes, and the getters hand out copies
 * of the internal lists.
 */
package com.rentazo.fa.data.symbollookup;

import com.rentazo.fa.data.InstrumentTypeEnum;
import com.rentazo.util.ExchangeCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class SLResultsPage implements SLConstants {
	private SLCriteria criteria = null;
	/**
	 * Raw symbol rows in fetch order; after processResults it holds only the rows on this page,
	 * which is what getPageLastIndex and hasMorePages count.
	 */
	private final List<SLRowSymbol> resultsSymbol = new ArrayList<SLRowSymbol>();

	/**
	 * Top-level tree of issuer rows, ungrouped symbol rows and any continuation markers, in the
	 * order each group was first seen.
	 */
	private final List<SLRow> resultsTopOnly = new ArrayList<SLRow>();
	/**
	 * Flattened view of resultsTopOnly, with the children of expanded issuer rows inserted after
	 * their parent.
	 */
	private final List<SLRow> resultsDisplay = new ArrayList<SLRow>();

	/**
	 * Keys in the order each issuer/exchange pair was first seen, since the HashMap below keeps no
	 * order.
	 */
	private final List<SLIssuerExchange> issuerResults = new ArrayList<SLIssuerExchange>();
	/**
	 * Each value is either a lone SLRowSymbol or a List of them; the instanceof checks in
	 * processResults tell the two apart.
	 */
	private final HashMap<SLIssuerExchange, Object> issuerResultsMap = new HashMap<SLIssuerExchange, Object>();

	private int startIndex = 0;
	private int totalMatchCount = 0;
	private boolean issuerContinuesFromPrevPage = false;
	private boolean issuerContinuesToNextPage = false;

	public SLResultsPage(final SLCriteria givenCriteria) {
		criteria = givenCriteria;
		startIndex = criteria.getStartIndex();
	}

	public void dispose() {
		resultsSymbol.clear();
		resultsTopOnly.clear();
		resultsDisplay.clear();
		issuerResults.clear();
		issuerResultsMap.clear();
		criteria = null;
	}

	public List<SLRow> getResultsDisplay() {
		final ArrayList<SLRow> ret = new ArrayList<SLRow>(resultsDisplay);
		return ret;
	}

	public List<SLRow> getResultsTopLevelTree() {
		final ArrayList<SLRow> ret = new ArrayList<SLRow>(resultsTopOnly);
		return ret;
	}

	public List<SLRow> getResultsNoIssuers() {
		final ArrayList<SLRow> ret = new ArrayList<SLRow>(resultsSymbol);
		return ret;
	}

	public int getPageStartIndex() {
		return startIndex;
	}

	public int getPageLastIndex() {
		// Example: start 20 with 20 rows on the page gives 39, and an empty page gives startIndex
		// - 1. The value only reflects the page after processResults has removed the context rows.
		return startIndex + resultsSymbol.size() - 1;
	}

	public boolean hasPrevPages() {
		return startIndex > 0;
	}

	public boolean hasMorePages() {
		final int pageLastIndex = getPageLastIndex();
		final int totalLastIndex = totalMatchCount - 1;
		// Example: a last index of 39 against 45 total matches (last index 44) reports more pages.
		return pageLastIndex < totalLastIndex;
	}

	public boolean doesIssuerContinueToNextPage() {
		return issuerContinuesToNextPage;
	}

	public int getResultsCountMinusIssuerRows() {
		return resultsSymbol.size();
	}

	public int getTotalMatchCount() {
		return totalMatchCount;
	}

	public void setTotalMatchCount(final int totalMatchCount) {
		this.totalMatchCount = totalMatchCount;
	}

	public void addSymbolResult(final SLRowSymbol row) {
		resultsSymbol.add(row);
	}

	public void processResults(final boolean expandIssuerGroups) {
		SLRowSymbol rowBeforeFirst = null;
		SLRowSymbol rowAfterLast = null;

		final int startIndex = criteria.getStartIndex();
		final int pageSize = criteria.getPageSize();

		// The results carry one extra row on each side of the page, used to detect issuer groups
		// that span page boundaries.
		if (startIndex != 0 && resultsSymbol.size() > 0) {
			// Only pages past the first carry a leading context row, and it is kept aside for the
			// edge comparison below.
			rowBeforeFirst = resultsSymbol.remove(0);
		}

		// Drops everything past pageSize from the end, so the row at index pageSize is removed
		// last and rowAfterLast ends as the row directly after the page. Example: pageSize 20 with
		// 21 rows left removes one row.
		while (resultsSymbol.size() > pageSize) {
			rowAfterLast = resultsSymbol.remove(resultsSymbol.size() - 1);
		}

		SLRowSymbol firstRow = null;
		SLRowSymbol lastRow = null;
		if (resultsSymbol.size() > 0) {
			firstRow = resultsSymbol.get(0);
			lastRow = resultsSymbol.get(resultsSymbol.size() - 1);
		}

		// A group continues from the previous page when the context row shares the issuer (or the
		// ticker, via groupIssuer) and the exchange number with this page's first row.
		if (rowBeforeFirst != null && firstRow != null
				&& Objects.equals(groupIssuer(rowBeforeFirst), groupIssuer(firstRow))
				&& rowBeforeFirst.getExchangeInt() == firstRow.getExchangeInt()) {
			issuerContinuesFromPrevPage = true;
		}

		if (rowAfterLast != null && lastRow != null
				&& Objects.equals(groupIssuer(rowAfterLast), groupIssuer(lastRow))
				&& rowAfterLast.getExchangeInt() == lastRow.getExchangeInt()) {
			issuerContinuesToNextPage = true;
		}
		for (final SLRowSymbol row : resultsSymbol) {
			final String issuer = groupIssuer(row);

			final ExchangeCode exchangeCode = row.getExchangeCode();
			final SLIssuerExchange issuerExchange = new SLIssuerExchange(issuer,
					exchangeCode);
			// Lookup relies on SLIssuerExchange equality; the key uses the exchange code, while
			// the edge checks above compare getExchangeInt.
			final Object value = issuerResultsMap.get(issuerExchange);

			if (value != null) {
				if (value instanceof List<?>) {
					final List<SLRowSymbol> list = (List<SLRowSymbol>) value;
					list.add(row);
				} else if (value instanceof SLRowSymbol) {
					// On the second row for a key, the lone row is promoted to a list holding both
					// rows in arrival order.
					final SLRowSymbol origValue = (SLRowSymbol) value;
					final List<SLRowSymbol> list = new ArrayList<SLRowSymbol>();
					list.add(origValue);
					list.add(row);
					issuerResultsMap.put(issuerExchange, list);
				}
			} else {
				issuerResults.add(issuerExchange);
				final InstrumentTypeEnum symbolType = row.getSymbolType();
				// These four types always start a list, so even a single contract of them gets an
				// issuer row; other types stay a lone row until a second one arrives.
				if (symbolType == InstrumentTypeEnum.ITS_FUT
						|| symbolType == InstrumentTypeEnum.ITS_FSP
						|| symbolType == InstrumentTypeEnum.ITS_ICS
						|| symbolType == InstrumentTypeEnum.ITS_OSP) {
					final List<SLRowSymbol> list = new ArrayList<SLRowSymbol>();
					list.add(row);
					issuerResultsMap.put(issuerExchange, list);
				} else {
					issuerResultsMap.put(issuerExchange, row);
				}
			}
		}

		// Walks the keys in first-seen order so the tree keeps result order: lists become issuer
		// rows, and lone rows go in as they are.
		for (final SLIssuerExchange issuerExchange : issuerResults) {
			final Object value = issuerResultsMap.get(issuerExchange);
			if (value instanceof List<?>) {
				final List<SLRowSymbol> list = (List<SLRowSymbol>) value;
				if (list.size() > 0) {
					issuerResultsMap.put(issuerExchange, list);
					// The issuer row is seeded from the first child, then every child, including
					// that one, is attached, which also sets each child's parent.
					final SLRowIssuer issuerRow = new SLRowIssuer(list.get(0));
					issuerRow.setExpanded(expandIssuerGroups);
					resultsTopOnly.add(issuerRow);
					for (final SLRowSymbol symbolRow : list) {
						issuerRow.addChildSymbolRow(symbolRow);
					}
				}
			} else if (value instanceof SLRowSymbol) {
				final SLRowSymbol symbolRow = (SLRowSymbol) value;
				resultsTopOnly.add(symbolRow);
			}
		}

		// Markers go first and last in the tree, outside the groups, and reuse the edge rows for
		// their issuer and exchange.
		if (issuerContinuesFromPrevPage && firstRow != null) {
			final SLRowIssuerContinues row = new SLRowIssuerContinues(firstRow);
			row.setContinuesToPrev();
			resultsTopOnly.add(0, row);
		}

		if (issuerContinuesToNextPage && lastRow != null) {
			final SLRowIssuerContinues row = new SLRowIssuerContinues(lastRow);
			row.setContinuesToNext();
			resultsTopOnly.add(row);
		}

		updateDisplayedResults();
	}

	/**
	 * Rows without an issuer group by ticker, so two such rows only share a group when their
	 * tickers match.
	 */
	private static String groupIssuer(final SLRowSymbol row) {
		final String issuer = row.getIssuer();
		return issuer != null ? issuer : row.getTicker();
	}

	public SLCriteria getSearchCriteria() {
		return criteria;
	}

	/**
	 * Builds the new list fully before swapping its contents into resultsDisplay.
	 */
	public void updateDisplayedResults() {
		final List<SLRow> displayList = new ArrayList<SLRow>();
		for (final SLRow row : resultsTopOnly) {
			displayList.add(row);
			if (row instanceof SLRowIssuer) {
				final SLRowIssuer issuerRow = (SLRowIssuer) row;
				if (issuerRow.isExpanded()) {
					final List<SLRowSymbol> list = issuerRow.getChildrenSymbolRows();
					if (list != null && list.size() > 0) {
						for (final SLRowSymbol symbolRow : list) {
							displayList.add(symbolRow);
						}
					}
				}
			}
		}

		this.resultsDisplay.clear();
		this.resultsDisplay.addAll(displayList);
	}
}
