/*
 * Contract for a cache that maps a symbology description to its resolved TSymInfo, with clearing,
 * logging and disposal.
 */
package com.rentazo.fa.data.symbol.cache;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.event.SymbologyInfo;

public interface ResolvedSymbolCache
{
	void removeSymbol(final SymbologyInfo primarySymbol);

	TSymInfo getSymbol(final SymbologyInfo primarySymbol);

	void addSymbol(final SymbologyInfo primarySymbologyInfo,
			final TSymInfo symbolInfo);

	void clear();

	void printCache();

	void dispose();

	/**
	 * Both implementations here key entries by this upper-cased form, so symbologies whose keys
	 * differ only in letter case share one entry.
	 */
	default String getMapKey(final SymbologyInfo primarySymbolInfo)
	{
		return SymbologyInfo.getResolvedSymbolCacheKey(primarySymbolInfo)
			.toUpperCase();
	}
}
