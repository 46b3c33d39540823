/*
 * Reviewer backed by a tree-table composite whose orders are exposed as OrderCalculatorProvider
 * entries. A composite with targets is judged by aggregating all its orders into a tri-state.
 * Otherwise only the first order counts, and only when the composite has orders and no synthetics.
 * The static canReview(OrderMessage) holds the per-order rules on strategy type and on hold,
 * cancel and fill state.
 */
package com.rentazo.fa.view.review;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OrderEntryFieldStrings;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.review.Reviews;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.composite.Composite;

final class ReviewerTM extends Reviewer
{
	private final Composite provider;


	ReviewerTM(Composite provider)
	{
		this.provider = provider;
	}

	@Override
	public final boolean canReview()
	{
		if (!provider.hasSynthetics() && provider.hasOrders())
		{
			// Only the first order decides; a null entry, or one without an order message, cannot
			// be reviewed.
			final OrderCalculatorProvider entry = Lists.newArrayList(provider.getOrders()).get(0);

			if (entry == null || entry.getOrderMessage() == null)
			{
				return false;
			}
			else
			{
				return canReview(entry.getOrderMessage());
			}
		}
		else
		{
			return false;
		}
	}

	@Override
	public final boolean isEditable()
	{
		// A composite with targets is never editable, even when it is reviewable.
		return !provider.hasTargets() && canReview();
	}

	@Override
	public final boolean isReviewed()
	{
		if (provider.hasTargets())
		{
			// With targets, PARTIAL and SELECTED both count as reviewed.
			return getTargetState() != ReconTriStateCheckBox.TriState.UNSELECTED;
		}
		else if (!provider.hasSynthetics() && provider.hasOrders())
		{
			final OrderCalculatorProvider entry = Lists.newArrayList(provider.getOrders()).get(0);
			final OEFieldBoolean field = entry.getOEFieldBoolean(1338);
			return field == null ? false : field.getBoolean();
		}
		else
		{
			return false;
		}
	}

	@Override
	public final ReconTriStateCheckBox.TriState getState()
	{
		return provider.hasTargets() ? getTargetState() : ReconTriStateCheckBox.TriState.of(isReviewed());
	}

	private final ReconTriStateCheckBox.TriState getTargetState()
	{
		final Iterable<OrderCalculatorProvider> orders = provider.getOrders();
		final boolean hasReviews = Reviews.hasReviewed(orders);
		final boolean hasUnreviewed = Reviews.hasUnreviewed(orders);

		// When Reviews reports both reviewed and unreviewed orders the result is PARTIAL, and when
		// it reports only reviewed ones the result is SELECTED. Every other case, including
		// neither, gives UNSELECTED.
		if (hasReviews && hasUnreviewed)
		{
			return ReconTriStateCheckBox.TriState.PARTIAL;
		}
		else if (hasReviews && !hasUnreviewed)
		{
			return ReconTriStateCheckBox.TriState.SELECTED;
		}
		else if (!hasReviews && hasUnreviewed)
		{
			return ReconTriStateCheckBox.TriState.UNSELECTED;
		}
		else
		{
			return ReconTriStateCheckBox.TriState.UNSELECTED;
		}
	}

	public static boolean canReview(OrderMessage message)
	{
		if (message.isOptionStrategy()
				|| message.isFx()
				|| message.isFutureSpreadOutright()
				|| message.isFXSwapOrder()
				|| message.isPairsOrder())
		{
			return false;
		}

		final OEField held = message.findField(892);
		final OEField cField = message.findField(25);
		final OEField fills = message.findField(65284);

		// An order counts as canceled when field 25's display text contains STATUS_CANCELED;
		// nullToEmpty turns a null display string into an empty one so contains cannot throw.
		final boolean isCanceled = cField != null && Strings.nullToEmpty(cField.getDisplayString()).contains(OrderEntryFieldStrings.STATUS_CANCELED);
		final boolean hasFills = fills != null && fills.getDataAsInt() != 0;
		final boolean isHeld = held != null && held.getDataAsInt() == 1;

		// Example: a held order that is canceled and has 5 fills passes both tests and returns
		// true, while a held order that is not canceled returns false.
		if (isHeld && !isCanceled)
		{
			return false;
		}
		else if (isCanceled && !hasFills)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
}
