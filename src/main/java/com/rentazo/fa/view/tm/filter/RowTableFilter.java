/*
 * Filters table rows against a node selected in the tree. Construction gathers the node's
 * key-field values, taken from its components or, for a TARGETS basket, from its targets, plus the
 * non-empty tag-684 strings of its order messages. apply keeps a row only if every gathered value
 * is found in the row, either as an equal calculated value or through an order id among those
 * strings. A null node or the all node gives an empty filter that accepts every row.
 */
package com.rentazo.fa.view.tm.filter;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.calculator.row.RowKey;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.filter.TableFilter;
import com.rentazo.fa.data.tm.treetable.TreeTableRow;
import com.rentazo.fa.view.tm.table.tree.AbstractTreeTableNode;

import java.util.List;
import java.util.Set;

public class RowTableFilter extends TableFilter {
	/**
	 * Distinct non-null values, each carrying the field it was calculated from; when empty the
	 * filter accepts every row and reports itself empty.
	 */
	private final List<CalculatorValue> filterValues;

	/**
	 * Non-empty tag-684 strings from the selected node's order messages; apply checks row order
	 * ids against them as a fallback match.
	 */
	private final Set<String> secondaryParentKeys;

	private BasketType basketType = null;

	/**
	 * nullary constructor supports root node filter only: filter is empty so all rows match
	 */
	public RowTableFilter() {
		this.filterValues = ImmutableList.of();
		this.secondaryParentKeys = ImmutableSet.of();
	}

	/**
	 * constructor supports matching based on parent node values and composite orderId for fills
	 */
	public RowTableFilter(final AbstractTreeTableNode selectedNode, final BasketType type) {
		// This must be assigned before calculateFilterValues runs, because that method reads it to
		// choose between the node's targets and its components.
		basketType = type;
		filterValues = calculateFilterValues(selectedNode);
		secondaryParentKeys = calculateSecondaryParentKeys(selectedNode);
	}

	private List<CalculatorValue> calculateFilterValues(final AbstractTreeTableNode node) {
		if (node == null || AbstractTreeTableNode.isAllNode(node)) {
			return ImmutableList.of();
		}

		// Each match field is applied to every component, so two fields and three components yield
		// up to six values before nulls are dropped and duplicates merged.
		return extractMatchFields(node).stream()
		      .flatMap( f -> basketType != null && basketType == BasketType.TARGETS ?
		            node.getTargets().stream().map(c -> f.calculateComponentValue(c)) :
		            node.stream().map(c -> f.calculateComponentValue(c)))
		      .filter(CalculatorValues::notNullValue)
		      .distinct()
		      .collect(ImmutableList.toImmutableList());
	}

	private Set<String> calculateSecondaryParentKeys(final AbstractTreeTableNode node) {
		if (node == null || AbstractTreeTableNode.isAllNode(node)) {
			return ImmutableSet.of();
		}
		
		// non-empty values of tag 684 of the node's order messages
		return node.stream().map(c -> c.getOrderMessage())
		      .map(m -> m.getString(684))
		      .filter(s -> !Strings.isNullOrEmpty(s))
		      .collect(ImmutableSet.toImmutableSet());
	}
	
	private List<TMField> extractMatchFields(final AbstractTreeTableNode selectedNode) {
		ImmutableList.Builder<TMField> builder = ImmutableList.builder();
		
		RowKey rowKey = selectedNode.getRowKey();
		if (rowKey.isFlatView()) {
			// flat view: add all filter match keys
			builder.addAll(rowKey.getFilterFields());
		}
		else {
			// hierarchy view: take current node's field and all parents' fields up to 'ALL ROW NODE'
			builder.add(rowKey.getField());
			RowKey parentKey = rowKey.getParentKey();
			while (parentKey != null && !RowKey.ALL_ROW_KEY.equals(parentKey)) {
				builder.add(parentKey.getField());
				parentKey = parentKey.getParentKey();
			}
		}
		
		// Fields were added leaf first, so reversing puts the topmost parent's field first; for
		// example, [C, B, A] becomes [A, B, C].
		return builder.build().reverse();
	}
	
	@Override
	public boolean apply(final TreeTableRow treeTableRow) {
		if (filterValues.isEmpty()) {
			return true;
		}

		boolean matches = false;
		// for each filter: 1) match value directly; 2) match orderId
		for (final CalculatorValue filterValue : filterValues) {
			final TMField matchField = filterValue.getField();
			matches = treeTableRow.getRowComposite().stream()
			      .map(c -> matchField.calculateComponentValue(c))
			      .filter(CalculatorValues::notNullValue)
			      .anyMatch(v -> v.equals(filterValue));
			
			// The fallback ignores which filter value is being checked: any component whose order
			// id is among the secondary keys satisfies it.
			if (!matches) {
				// see if we can match on our secondary composite row keys
				matches = treeTableRow.getRowComposite().stream()
				      .map(c -> c.getOrderMessage())
				      .anyMatch(m -> secondaryParentKeys.contains(OrderMessages.getOrderId(m)));
			}
			
			// One unmatched value rejects the row, so the values combine with AND, and the loop
			// ends at the first failure with matches false.
			if (!matches) {
				break;
			}
		}
		
		return matches;
	}
	
	@Override
	public FilterDomain getFilterDomain() {
		return FilterDomain.ROW;
	}
	
	@Override
	public boolean isEmpty() {
		return filterValues.isEmpty();
	}
	
	@Override
	public String toDebugString() {
		return MoreObjects.toStringHelper(this.getClass())
	         .add("filterDomain", getFilterDomain())
	         .add("filterValues", filterValues)
	         .toString();
	}
}
