/*
 * Builds review messages for an order, taken from either a tree-table node or an order-entry
 * message, and returns a shared empty implementation when the source is null or MessageValidator
 * rejects it. Subclasses assemble outgoing messages from the source's fields. The protected
 * helpers here append either the review-ID field (tag 1340) or the reviewed flag (tag 1338).
 */
package com.rentazo.fa.view.review;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;

import java.security.SecureRandom;

public abstract class ReviewMessage
{
	private static final SecureRandom RANDOM = new SecureRandom();

	public static final ReviewMessage of(TreeTableNode node)
	{
		if (node == null)
		{
			return ReviewMessageEmpty.INSTANCE;
		}

		final MessageValidator validator = MessageValidator.of(node);

		if (!validator.isValid())
		{
			return ReviewMessageEmpty.INSTANCE;
		}

		return new ReviewMessageTM(node);
	}

	public static final ReviewMessage of(OEMessage message)
	{
		if (message == null)
		{
			return ReviewMessageEmpty.INSTANCE;
		}

		final MessageValidator validator = MessageValidator.of(message);

		if (!validator.isValid())
		{
			return ReviewMessageEmpty.INSTANCE;
		}

		// Wraps the result of message.copy() rather than the argument itself.
		return new ReviewMessageOE(message.copy());
	}

	public static final int getReviewID()
	{
		// Any int can be returned, including negative values, and nothing here tracks uniqueness
		// between calls.
		return RANDOM.nextInt();
	}

	protected final OEField buildReviewField(int reviewID)
	{
		return new OEFieldLong(1340, reviewID);
	}

	protected final OEField buildReviewedField(boolean reviewed)
	{
		return new OEFieldBoolean(1338, reviewed);
	}

	public abstract OEMessage buildReviewedMessage(boolean reviewed);
	public abstract void sendReviewedMessage(boolean reviewed);
	public abstract OEMessage buildRequestMessage(int reviewID);
	public abstract void sendRequestMessage(int reviewID);
	public abstract boolean isValidMessage();
}
