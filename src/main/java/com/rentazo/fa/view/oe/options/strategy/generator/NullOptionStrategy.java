/*
 * A named two-leg strategy whose createStrategy leaves the model untouched, so generating it
 * changes no legs.
 */
package com.rentazo.fa.view.oe.options.strategy.generator;

import com.rentazo.fa.data.oc.OptionChain;

import java.awt.Component;

public class NullOptionStrategy extends AbstractOptionStrategy {
	public NullOptionStrategy (String name) {
		super(name, 2);
	}

	@Override
	public void createStrategy(Component c, OptionChain optionChain,
			String optionSymbol, String[] params, OptionStrategyModel model) {
	}
}
