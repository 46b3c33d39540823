/*
 * Splits a list of order-confirm messages into top-level ActionGroups, one for each distinct key
 * the strategy produces. It then has each group regroup its own messages and sorts the groups with
 * the strategy's comparator.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.group;

import com.rentazo.fa.data.tm.confirm.OrderConfirmMessage;
import com.rentazo.fa.view.oe.consolidator.confirm.listeners.OrderConfirmController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ActionGrouper {

	public static final ActionGroupStrategy DEFAULT_STRATEGY = new ActionGroupStrategy();

	private ActionGroupStrategy strategy;

	private List<OrderConfirmMessage> targets;

	private OrderConfirmController controller;

	public ActionGrouper(OrderConfirmController controller, ActionGroupStrategy strategy) {
		super();
		setStrategy(strategy);
		this.controller = controller;
	}

	public ActionGrouper(OrderConfirmController controller) {
		super();
		this.controller = controller;
	}

	public ActionGroupStrategy getStrategy() {
		return strategy == null ? DEFAULT_STRATEGY : strategy;
	}

	public void setStrategy(ActionGroupStrategy strategy) {
		this.strategy = strategy;
	}

	public List<OrderConfirmMessage> getTargets() {
		return targets;
	}

	public void setTargets(List<OrderConfirmMessage> targets) {
		this.targets = targets;
	}

	/**
	 * setTargets must be called first, because the loop reads the list directly. Keys are looked
	 * up by equals and hashCode, so messages with the same key text share a group, and the list
	 * keeps first-seen order until the final sort. revalidate runs only after every message is
	 * added, so each group's snapshot is complete. Example: with the default side key, messages
	 * with sides 1, 2, 1 give two groups, the first holding two messages.
	 */
	public List<ActionGroup> getGroups(boolean isRegroup) {
		HashMap<ActionGroupKey, ActionGroup> groups = new HashMap<ActionGroupKey, ActionGroup>();
		ArrayList<ActionGroup> list = new ArrayList<ActionGroup>();

		ActionGroupStrategy strategy = getStrategy();
		for (OrderConfirmMessage target : targets) {
			ActionGroupKey key = strategy.getKey(target);
			ActionGroup group = groups.get(key);
			if (group == null) {
				group = new ActionGroup(key, controller);
				groups.put(key, group);
				list.add(group);
			}

			
			group.addTarget(target, isRegroup);
		}
		for (ActionGroup group : list) {
			group.revalidate();
		}

		Comparator comparator = strategy.getGroupComparator();
		Collections.sort(list, comparator);
		return list;
	}

	public void cleanup() {
		this.strategy = null;
		targets = null;
		controller = null;
	}
}
