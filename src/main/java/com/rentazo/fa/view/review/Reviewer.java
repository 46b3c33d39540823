/*
 * Answers review queries for either a tree-table composite or an order-entry message: whether the
 * order can be reviewed or edited, whether it is reviewed, and the checkbox tri-state. The
 * factories return the shared ReviewerNull for null input.
 */
package com.rentazo.fa.view.review;

import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.tm.composite.Composite;

public abstract class Reviewer
{
	public static final Reviewer of(Composite composite)
	{
		if (composite == null)
		{
			return ReviewerNull.INSTANCE;
		}
		else
		{
			return new ReviewerTM(composite);
		}
	}

	public static final Reviewer of(OEMessage message)
	{
		if (message == null)
		{
			return ReviewerNull.INSTANCE;
		}
		else
		{
			return new ReviewerOE(message);
		}
	}

	public abstract boolean canReview();
	public abstract boolean isEditable();
	public abstract boolean isReviewed();
	public abstract ReconTriStateCheckBox.TriState getState();
}
