package com.rentazo.fa.view.tm.table.tree;

import ca.odell.glazedlists.impl.sort.ComparatorChain;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.multileg.Multileg;

import java.util.Comparator;

public class TreeTableNodeOrdering extends Ordering<AbstractTreeTableNode> {

	/**
	 * Compared with == below, so only this exact field instance marks an MLS row.
	 */
	private static final TMField MLS_FID = TMFields
			.getFieldByStringKey("CONSOLIDATED_FIELD-684");
	private final ComparatorChain<AbstractTreeTableNode> delegate;

	public TreeTableNodeOrdering() {
		super();
		delegate = new ComparatorChain(ImmutableList.of());
	}

	public TreeTableNodeOrdering(Comparator<AbstractTreeTableNode> comparator) {
		super();
		// An existing ComparatorChain is used as is rather than wrapped in another chain.
		if (comparator instanceof ComparatorChain) {
			delegate = (ComparatorChain) comparator;
		} else {
			delegate = new ComparatorChain(ImmutableList.of(comparator));
		}
	}

	/**
	 * Orders by level, then MLS legs by their natural order, then according
	 * to the delegate.
	 */
	@Override
	public int compare(AbstractTreeTableNode left, AbstractTreeTableNode right) {
		// sort according to level first
		int result = Integer.compare(left.getLevel(), right.getLevel());
		// Nodes of different levels never reach the delegate; lower levels sort first.
		if (result != 0) {
			return result;
		}

		// check whether both nodes are mls legs
		if (isMlsLeg(left) && isMlsLeg(right)) {
			// compare mls legs by their natural order first
			result = left.compareTo(right);
			// Legs with equal natural order fall through to the delegate.
			if (result != 0) {
				return result;
			}
		}

		result = delegate.compare(left, right);

		return result;
	}

	private static boolean isMlsLeg(AbstractTreeTableNode node) {
		boolean isMlsFieldId = node.getRowKey().getField() == MLS_FID;
		if (!isMlsFieldId) {
			return false;
		}
		return AbstractTreeTableNode.isMultilegTailNode(node, Multileg.MLS);
	}
}
