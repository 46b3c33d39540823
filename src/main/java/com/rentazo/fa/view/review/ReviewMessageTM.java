/*
 * Review message backed by a tree-table node, built the same way as the order-entry variant. A new
 * message of type 1337 or 1339 gets six fields read from the node, followed by the reviewed flag
 * or the review-ID field. The send methods pass the result to OEServerConnectionImpl.sendMessage.
 * The node is held by reference, so each build reads its field values at that moment.
 */
package com.rentazo.fa.view.review;

import com.google.common.base.MoreObjects;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;

final class ReviewMessageTM extends ReviewMessage
{
	private final TreeTableNode node;


	ReviewMessageTM(TreeTableNode node)
	{
		this.node = node;
	}

	@Override
	public OEMessage buildReviewedMessage(boolean reviewed)
	{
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
     * Reads tags 17, 253, 60, 29, 19 and 26 from the node with findOEField, using the same tags
     * and order as the order-entry variant.
     */
    private final void addMessageFields(OEMessage message)
	{
        message.addField(node.findOEField(17));
        message.addField(node.findOEField(253));
        message.addField(node.findOEField(60));
        message.addField(node.findOEField(29));
        message.addField(node.findOEField(19));
        message.addField(node.findOEField(26));
    }

	@Override
	public String toString()
	{
		return MoreObjects.toStringHelper(ReviewMessageTM.class)
				.add("node", node)
				.toString();
	}
}
