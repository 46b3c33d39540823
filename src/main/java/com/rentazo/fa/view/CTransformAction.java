/*
 * Turns a typed number into an order quantity when triggered by 'c' or 'C': a value up to 100 is
 * read as a percentage of the node's target shares, less the quantity already exposed.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;

import java.lang.ref.WeakReference;

public class CTransformAction extends TextFieldTransformAction<Number> {

	private static final TMField SHARES = TMFields.getFieldByIntegerKey(22);
	private static final TMField EXPOSED = TMFields.getFieldByIntegerKey(36871);
	/**
	 * Held weakly so this action does not keep the node alive; once the node is gone the transform
	 * yields 0.
	 */
	private final WeakReference<TreeTableNode> ref;

	public CTransformAction(TreeTableNode node) {
		ref = new WeakReference<TreeTableNode>(node);
		keys.add('c');
		keys.add('C');

	}

	@Override
	public Number transformValue(Number value) {
		float orderQuantity = 0;

		TreeTableNode node = ref.get();
		if (node == null)
			return orderQuantity;


		// Values above 100 skip the calculation and return 0. Example: 50 with target 1000 and
		// exposed 200 gives 0.5 * 1000 - 200 = 300; with exposed 700 the result of -200 is clamped
		// to 0.
		int quantity = value.intValue();
		if (quantity <= 100) {
			float percent = (float) quantity / 100;
			CalculatorValue targetValue = node.getOrCalculateValue(SHARES);
			CalculatorValue exposedValue = node.getOrCalculateValue(EXPOSED);

			if (targetValue == null || exposedValue == null) {
				return orderQuantity;
			}

			int target = targetValue.getInteger();
			int exposed = exposedValue.getInteger();

			orderQuantity = percent * target - exposed;
			if (orderQuantity < 0) {
				orderQuantity = 0;
			}
		}
		return orderQuantity;
	}

}
