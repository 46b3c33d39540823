/*
 * Turns a typed percentage into an order quantity for a tree-table row, using the keys t and T
 * that it registers. The result is that percent of the row's quantity field, capped at its leaves
 * field. The row is held weakly, so a discarded row yields 0.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;

import java.lang.ref.WeakReference;

public class TTransformAction extends TextFieldTransformAction<Number> {
	
	private static final TMField QUANTITY = TMFields.getFieldByIntegerKey(22);
	private static final TMField LEAVES = TMFields.getFieldByIntegerKey(36872);
	
	private final WeakReference<TreeTableNode> ref;
	
	public TTransformAction(TreeTableNode data){
		ref = new WeakReference<TreeTableNode>(data);
		keys.add('t');
		keys.add('T');
	}
	
	public Number transformValue(Number value) {
		float orderQuantity = 0;
		TreeTableNode node = ref.get();
		if(node == null){
			return orderQuantity;
		}
		
		CalculatorValue leavesValue = node.getOrCalculateValue(LEAVES);
		
		int leaves = leavesValue.getInteger();
		// With no leaves left, or with input above 100, the result stays 0. For example, 50 on a
		// quantity of 300 with 120 leaves gives 150, which is then capped to 120.
		if(leaves > 0){
			try{
				final int quantity = value.intValue();
				if(quantity <= 100){
					final float percent = quantity / 100f;
		
					CalculatorValue originalValue = node.getOrCalculateValue(QUANTITY);
		
					final int shares = originalValue.getInteger();
					orderQuantity = (percent) * shares;
					if( (int)orderQuantity  > leaves  ){
						orderQuantity = leaves;
					}
				}	
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		return orderQuantity;
	}
}
