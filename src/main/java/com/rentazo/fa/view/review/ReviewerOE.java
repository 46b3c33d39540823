/*
 * Reviewer backed by an order-entry message, which decides reviewability itself.
 */
package com.rentazo.fa.view.review;

import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEMessage;

final class ReviewerOE extends Reviewer
{
	private final OEMessage message;


	ReviewerOE(OEMessage message)
	{
		this.message = message;
	}

	@Override
	public final boolean canReview()
	{
		return message.canReview();
	}

	@Override
	public final boolean isEditable()
	{
		// Editability uses the same test as canReview.
		return message.canReview();
	}

	@Override
	public final boolean isReviewed()
	{
		// Reads tag 1338, the tag ReviewMessage writes for the reviewed flag; a missing field
		// counts as not reviewed.
		final OEFieldBoolean field = message.getBoolean(1338);
		return field == null ? false : field.getBoolean();
	}

	@Override
	public final ReconTriStateCheckBox.TriState getState()
	{
		return isReviewed() ? ReconTriStateCheckBox.TriState.SELECTED : ReconTriStateCheckBox.TriState.UNSELECTED;
	}
}
