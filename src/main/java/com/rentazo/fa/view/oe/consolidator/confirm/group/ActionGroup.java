/*
 * Collects order-confirm messages under one key. addTarget passes each matching message to an
 * OrderDetailGrouper, which splits them into OrderGroups. revalidate then copies those groups into
 * this node. Call revalidate after the last addTarget: getOrderGroups, getChildren and recalculate
 * all read that copy, and it stays null until then. cleanup tears down the order groups, the
 * sub-grouper and the parent as well.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.group;

import com.rentazo.fa.data.tm.confirm.OrderConfirmMessage;
import com.rentazo.fa.view.oe.consolidator.confirm.actions.RecalculateOrderGroupSummaries;
import com.rentazo.fa.view.oe.consolidator.confirm.listeners.OrderConfirmController;
import com.rentazo.fa.view.oe.consolidator.confirm.models.ActionGroupSummaryTableModel;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderGroup;

import java.util.ArrayList;
import java.util.List;

public class ActionGroup implements OrderActionGroup {

	private ActionGroupKey key;

	private List<OrderGroup> orderGroups;

	private OrderActionGroup parent;

	private ActionGroupSummaryTableModel summary;

	private OrderDetailGrouper subGrouper;

	public ActionGroup(ActionGroupKey key, OrderConfirmController controller) {
		super();
		this.key = key;
		this.summary = new ActionGroupSummaryTableModel();
		this.subGrouper = new OrderDetailGrouper(controller);
	}

	/**
	 * A message whose key does not match is dropped silently, and so is every message when the key
	 * is null.
	 */
	public void addTarget(OrderConfirmMessage target, boolean isRegroup) {
		if (matches(target)) {

			subGrouper.addTarget(target, isRegroup);

		}
	}

	public boolean matches(OrderConfirmMessage target) {
		boolean matches = false;
		if (key != null && target != null) {
			matches = key.matches(target);
		}
		return matches;
	}

	public ActionGroupKey getKey() {
		return key;
	}

	/**
	 * Takes a fresh list from the sub-grouper, so messages added after this call only show up
	 * after the next call.
	 */
	public void revalidate() {
		this.orderGroups = subGrouper.getGroups();
	}

	public String getTitle() {

		return key != null ? key.getTitle() : "";

	}

	public List<OrderGroup> getOrderGroups() {
		return orderGroups;
	}

	@Override
	public OrderActionGroup getParent() {
		return parent;
	}

	public void setParent(OrderActionGroup parent) {
		this.parent = parent;
	}

	@Override
	public List<OrderActionGroup> getChildren() {
		// Copies into a new list, so callers can change it without touching orderGroups; before
		// revalidate this throws because the list is null.
		return new ArrayList<>(this.getOrderGroups());
	}

	/**
	 * Recalculates each stored OrderGroup with one shared calculator; the summary model held here
	 * is not touched.
	 */
	public void recalculate() {

		RecalculateOrderGroupSummaries calc = new RecalculateOrderGroupSummaries();
		for (OrderGroup group : orderGroups) {
			calc.recalculate(group);
		}
	}

	public ActionGroupSummaryTableModel getSummary() {
		return summary;
	}

	/**
	 * Cleaning the parent here carries the teardown up the tree as well as down to the children.
	 */
	@Override
	public void cleanup() {
		this.key = null;

		this.summary = null;

		if (orderGroups != null) {
			for (OrderGroup group : orderGroups) {
				group.cleanup();
			}
			orderGroups.clear();
			orderGroups = null;
		}

		if (subGrouper != null) {
			subGrouper.cleanup();
			subGrouper = null;

		}
		if (parent != null) {
			parent.cleanup();
			parent = null;
		}
	}

}
