/*
 * Keys order groups by destination, ex-destination display text and a flag saying whether the algo
 * strategy may be changed. When the message lacks the last two, they are worked out first; then
 * the base class copies fields 42, 1244 and 65080.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.group;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.tm.confirm.OrderConfirmMessage;

public class DestBrokerGroupKey extends ActionGroupKey {

	public static final Integer[] KEYS = { 42, 1244, 65080 };

	public DestBrokerGroupKey(OrderConfirmMessage target) {
		super(target);
	}

	@Override
	public Integer[] getKeys() {
		return DestBrokerGroupKey.KEYS;
	}

	@Override
	protected void initializeProperties(OrderConfirmMessage target) {

		// if algoDestinationName does not exist calculate it
		// and add it to the target properties
		OEField exDestDisplayField = target.getField(1244);
		OEField replaceableField = target.getField(65080);
		if (replaceableField == null || exDestDisplayField == null) {
			String dest = "";
			String brokerStrategy = "";
			AlgoStrategy strategy = null;
			boolean strategyEditable = false;

			OEField destField = target.getField(42);
			if (destField != null) {
				dest = destField.toString();
			}
			OEField exDest = target.getField(106);
			if (exDest != null) {
				brokerStrategy = exDest.toString();
			}
			// A missing, "N" or "None" broker strategy has no algo to look up, so the strategy
			// counts as editable. Example: with no field 106, the key gets the flag true and an
			// empty 1244 string.
			if (brokerStrategy.equals("N") || brokerStrategy.equals("None") || brokerStrategy.length() == 0) {
				strategyEditable = true;
			} else {
				strategy = AlgoStrategyUtil.getAlgoStrategy(dest, target.getSymbolData(), brokerStrategy);

				// check here if strategy is replaceable
				if (strategy != null) {
					strategyEditable = strategy.isMutableOnChangeOrder();
				}
			}

			// The flag goes on both the key and the message, so later reads from the message see
			// it too.
			if (replaceableField == null) {
				OEFieldBoolean field = new OEFieldBoolean(65080, strategyEditable);
				setKeyValue(65080, field);
				target.addField(field);
			}

			if (exDestDisplayField == null) {
				if (strategy != null) {
					// Adding the field to the message lets the base step below copy it into the
					// key.
					target.addField(new OEFieldString(1244, strategy.getDisplayName()));
				} else if (brokerStrategy != null) {

					// Without an algo this value is set on the key only; the message itself still
					// has no 1244 field.
					super.setKeyValue(1244, new OEFieldString(1244, brokerStrategy));
				}
			}
		}
		super.initializeProperties(target);

	}

}
