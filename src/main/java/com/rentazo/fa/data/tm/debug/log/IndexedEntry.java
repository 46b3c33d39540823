/*
 * Pairs a line of text with a one-based index. Entries are ordered by index alone, whether used as
 * a Comparable or as a Guava Ordering.
 */
package com.rentazo.fa.data.tm.debug.log;

import com.google.common.base.Joiner;
import com.google.common.collect.Ordering;

public class IndexedEntry extends Ordering<IndexedEntry> implements Comparable<IndexedEntry> {

	final Integer index;
	final String string;
	
	private IndexedEntry(Integer index, String string) {
		this.index = index;
		this.string = string;
	}

	public Integer getIndex() {
		return this.index;
	}
	
	public String getString() {
		return this.string;
	}

	@Override
	public int compare(IndexedEntry left, IndexedEntry right) {
		return Integer.compare(left.index, right.index);
	}

	@Override
	public int compareTo(IndexedEntry o) {
		// Equal indexes compare as 0 whatever the text, so a sorted set keeps only one entry per
		// index.
		return index.compareTo(o.index);
	}
	
	@Override
	public String toString() {
		return string;
	}

	public String toIndexString() {
		return Joiner.on(':').join(index, string);
	}

	public static IndexedEntry fromZeroBase(int index, String string) {
		// Adds one, so fromZeroBase(0, "a") has index 1 and toIndexString gives "1:a".
		return new IndexedEntry(index + 1, string);
	}

	public static IndexedEntry fromOneBase(int index, String string) {
		return new IndexedEntry(index, string);
	}
}
