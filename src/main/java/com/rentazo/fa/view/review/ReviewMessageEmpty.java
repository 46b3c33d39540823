/*
 * Null-object review message that the ReviewMessage factories return for null or invalid sources.
 * Build methods return OEMessages.DUMMY_MESSAGE, send methods only print a notice through
 * StringOut, and isValidMessage reports false.
 */
package com.rentazo.fa.view.review;

import com.google.common.base.MoreObjects;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.view.util.OEMessages;
import com.rentazo.util.StringOut;

final class ReviewMessageEmpty extends ReviewMessage
{
	/**
	 * Single shared instance; the private constructor keeps it the only one.
	 */
	static final ReviewMessage INSTANCE = new ReviewMessageEmpty();

	private ReviewMessageEmpty()
	{
	}

	@Override
	public OEMessage buildReviewedMessage(boolean reviewed)
	{
		return OEMessages.DUMMY_MESSAGE;
	}

	@Override
	public final void sendReviewedMessage(boolean reviewed)
	{
		StringOut.println("Invalid review message, cannot send");
	}

	@Override
	public OEMessage buildRequestMessage(int reviewID)
	{
		return OEMessages.DUMMY_MESSAGE;
	}

	@Override
	public final void sendRequestMessage(int reviewID)
	{
		StringOut.println("Invalid review message, cannot send");
	}

	@Override
	public final boolean isValidMessage()
	{
		return false;
	}

	@Override
	public final String toString()
	{
		return MoreObjects.toStringHelper(ReviewMessageEmpty.class)
				.toString();
	}
}
