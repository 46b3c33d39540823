/*
 * Runs the registered ModifyOrderRule checks in insertion order and reports the edit valid only if
 * every rule passes.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.rules;

import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmRow;

import java.util.ArrayList;
import java.util.Iterator;

public class OrderModificationGuard {

	private ArrayList<ModifyOrderRule> rules;

	public OrderModificationGuard() {
		this.rules = new ArrayList();
	}

	public void addRule(ModifyOrderRule rule) {
		if (rule != null) {
			this.rules.add(rule);
		}
	}

	public void removeRule(ModifyOrderRule rule) {
		if (rule != null) {
			this.rules.remove(rule);
		}
	}

	public boolean validate(OrderConfirmRow order, int key, Object value) throws OrderModificationException {
		if (order != null) {
			Iterator it = this.rules.iterator();

			while (it.hasNext()) {
				ModifyOrderRule rule = (ModifyOrderRule) it.next();
				// Stops at the first rule returning false, and a thrown OrderModificationException
				// skips the remaining rules. A null order or an empty rule list passes.
				boolean valid = rule.validate(order, key, value);
				if (valid == false)
					return false;
			}
		}
		return true;
	}

}
