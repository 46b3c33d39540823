/*
 * Null-object reviewer for null input; every query answers false or UNSELECTED, so callers need no
 * null checks.
 */
package com.rentazo.fa.view.review;

final class ReviewerNull extends Reviewer
{
	/**
	 * Shared instance; the private constructor prevents any others.
	 */
	static final Reviewer INSTANCE = new ReviewerNull();
	static final String WARNING = "query to empty reviewer";


	private ReviewerNull()
	{
	}

	@Override
	public final boolean canReview()
	{
		return false;
	}

	@Override
	public final boolean isEditable()
	{
		return false;
	}

	@Override
	public final boolean isReviewed()
	{
		return false;
	}

	@Override
	public final ReconTriStateCheckBox.TriState getState()
	{
		return ReconTriStateCheckBox.TriState.UNSELECTED;
	}

	@Override
	public final String toString()
	{
		return "OEEmptyReviewer";
	}
}
