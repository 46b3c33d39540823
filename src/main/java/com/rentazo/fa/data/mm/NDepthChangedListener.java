/*
 * Receives change events for a depth collection keyed by symbol: put, changed and removed entries,
 * clearing all entries, errors, finished sorts and completed refreshes of a sub-collection.
 * NDepthChangedAdapter gives every callback an empty body, so a listener can extend it and
 * override only the events it needs.
 */
package com.rentazo.fa.data.mm;

import com.rentazo.fa.data.MontageEntry;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.mm.MMSortInfo;

public interface NDepthChangedListener
{
	public void refreshComplete(final MMSubCollectionData subCollection);

	public void entryPut(final SymbologyInfo symbol, final MontageEntry inEntry);

	public void entryChanged(final SymbologyInfo symbol, final MontageEntry inEntry);

	public void entryRemoved(final SymbologyInfo symbol, final MontageEntry entry);

	public void clearAllEntries(final SymbologyInfo symbol);

	public void receivedError(final SymbologyInfo symbol, final int errorState);

	public void collectionSorted(final MMSortInfo e);

	/**
	 * Every method does nothing, so a subclass that overrides only entryRemoved still satisfies
	 * the whole interface.
	 */
	public static class NDepthChangedAdapter implements NDepthChangedListener
	{
		public void refreshComplete(final MMSubCollectionData subCollection)
		{/* override if necessary */
		}

		public void entryPut(final SymbologyInfo symbol, final MontageEntry inEntry)
		{/* override if necessary */
		}

		public void entryChanged(final SymbologyInfo symbol, final MontageEntry inEntry)
		{/* override if necessary */
		}

		@Override
		public void entryRemoved(final SymbologyInfo symbol, final MontageEntry entry)
		{/* override if necessary */
		}

		public void clearAllEntries(final SymbologyInfo symbol)
		{/* override if necessary */
		}

		public void receivedError(final SymbologyInfo symbol, final int errorState)
		{/* override if necessary */
		}

		public void collectionSorted(final MMSortInfo e)
		{/* override if necessary */
		}
	}
}
