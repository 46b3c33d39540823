package com.rentazo.fa.data.mm;

import com.rentazo.fa.data.MontageEntry;
import com.rentazo.fa.event.mm.MMSortInfo;

/**
 * Told of the changes of one depth sub-collection (one view's filtered part of a symbol's depth).
 */
public interface MMEntryChangedListener {

	void refreshComplete(MMSubCollectionData subCollection);

	void entryPut(MontageEntry entry);

	void entryChanged(MontageEntry entry);

	void entryRemoved(MontageEntry entry);

	void clearAllEntries();

	void collectionSorted(MMSortInfo sortInfo);
}
