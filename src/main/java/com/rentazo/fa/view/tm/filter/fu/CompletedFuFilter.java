package com.rentazo.fa.view.tm.filter.fu;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.calculator.PendingCalculators;
import com.rentazo.fa.data.tm.calculator.field.TargetStatusCalculator;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.treetable.TreeTableRow;

import java.util.function.Predicate;

/**
 * Passes a row when any provider in its composite is complete. Portfolio messages are judged by
 * target status and all other messages by pending state. The row's calculated value is never read.
 */
public class CompletedFuFilter extends FuFilter {

	public CompletedFuFilter() {
		super(FuType.COMPLETED);
	}

	@Override
	public boolean apply(final TreeTableRow input) {
		return input.getRowComposite().stream().anyMatch(IS_COMPLETE);
	}
	
	/**
	 * Tests if the target is completed
	 */
	private static final Predicate<AbstractCalculatorProvider> IS_TARGET_COMPLETE = 
			calculatorProvider -> TargetStatusCalculator.isTargetCompleted(calculatorProvider);
	
	/**
	 * determine if the order has completed
	 * checks pending completed and pending done for day calculators
	 */
	private static final Predicate<AbstractCalculatorProvider> IS_ORDER_COMPLETE = calculatorProvider -> { 
		final OrderMessage orderMessage = calculatorProvider.getOrderMessage();
		// Either condition is enough: a message that is done for day but not completed still
		// counts as complete.
		return PendingCalculators.isPendingCompleted(orderMessage) || PendingCalculators.isPendingDoneForDay(orderMessage);
	};
	
	/**
	 * Chooses the test per provider, so a row that mixes portfolio and order providers passes if
	 * any single one meets its own test.
	 */
	private static final Predicate<AbstractCalculatorProvider> IS_COMPLETE = calculatorProvider -> {
			return OrderMessages.isPortfolioMessage(calculatorProvider) ? IS_TARGET_COMPLETE.test(calculatorProvider) :
			IS_ORDER_COMPLETE.test(calculatorProvider);
	};
}
