/*
 * Orders tree-table rows so that shallower rows sort before deeper ones, and rows on the same
 * level are ordered by a wrapped GlazedLists ComparatorChain.
 */
package com.rentazo.fa.view.tm.data;

import ca.odell.glazedlists.impl.sort.ComparatorChain;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;
import com.google.common.primitives.Ints;
import com.rentazo.fa.data.tm.treetable.TreeTableRow;

import java.util.Comparator;

public class TreeTableRowOrdering
		extends
        Ordering<TreeTableRow> {

    private final ComparatorChain<TreeTableRow> delegate;

	/**
	 * With an empty chain, rows on the same level compare as equal.
	 */
	public TreeTableRowOrdering() {
		this.delegate = new ComparatorChain<>(ImmutableList.of());
	}

	public TreeTableRowOrdering(
            final Comparator<TreeTableRow> comparator) {
		// An existing chain is reused as it is rather than wrapped in another chain.
		if (comparator instanceof ComparatorChain) {
            this.delegate = (ComparatorChain<TreeTableRow>) comparator;
        } else {
            this.delegate = new ComparatorChain<TreeTableRow>(ImmutableList.of(comparator));
        }
	}

    public TreeTableRowOrdering(
            final ComparatorChain<TreeTableRow> comparator) {
        this.delegate = comparator;
    }

    @Override
	public int compare(
            final TreeTableRow left,
            final TreeTableRow right) {
		// Level decides first: for example, level 1 against level 3 gives a negative result
		// whatever the delegate would say.
		int result = Ints
				.compare(left.getLevel(), right.getLevel());
		if (result != 0) {
			return result;
		}

		return this.delegate.compare(left, right);
    }

}
