/*
 * Review message backed by the order-entry message held in this object. Each build call creates a
 * new message of type 1337 (reviewed flag) or 1339 (review request) and copies six fields from the
 * held message into it. It then appends the field from the matching ReviewMessage helper. Each
 * send call builds that message and passes it to OEServerConnectionImpl.sendMessage.
 */
package com.rentazo.fa.view.review;

import com.google.common.base.MoreObjects;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;

final class ReviewMessageOE extends ReviewMessage
{
	private final OEMessage message;


	ReviewMessageOE(OEMessage message)
	{
		this.message = message;
	}

	@Override
	public OEMessage buildReviewedMessage(boolean reviewed)
	{
		// This local variable shadows the field; only addMessageFields reads this.message.
		final OEMessage message = OEMessageFactory.createOEMessage(1337);

		addMessageFields(message);

		final OEField oeField = buildReviewedField(reviewed);
		message.addField(oeField);

		return message;
	}

	@Override
	public final void sendReviewedMessage(boolean reviewed)
	{
		final OEMessage message = buildReviewedMessage(reviewed);
		OEServerConnectionImpl.sendMessage(message);
	}

	@Override
	public OEMessage buildRequestMessage(int reviewID)
	{
		final OEMessage message = OEMessageFactory.createOEMessage(1339);

		addMessageFields(message);

		final OEField oeField = buildReviewField(reviewID);
		message.addField(oeField);

		return message;
	}

	@Override
	public final void sendRequestMessage(int reviewID)
	{
		final OEMessage message = buildRequestMessage(reviewID);
		OEServerConnectionImpl.sendMessage(message);
	}

	@Override
	public final boolean isValidMessage()
	{
		return true;
	}

    /**
     * Copies tags 17, 253, 60, 29, 19 and 26, in that order, from the held message, so both
     * message types start with the same fields.
     */
    private final void addMessageFields(OEMessage message) {
        message.addField(this.message.findField(17));
        message.addField(this.message.findField(253));
        message.addField(this.message.findField(60));
        message.addField(this.message.findField(29));
        message.addField(this.message.findField(19));
        message.addField(this.message.findField(26));
    }

	@Override
	public final String toString()
	{
		return MoreObjects.toStringHelper(ReviewMessageOE.class)
				.add("message", message)
				.toString();
	}
}
