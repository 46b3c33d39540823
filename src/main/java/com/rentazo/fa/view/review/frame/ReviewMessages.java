/*
 * Collects review messages under the instance lock, starting empty from buildEmpty; adding skips
 * nulls, other message IDs and messages already held, while hasReviews and contains only query the
 * list.
 */
package com.rentazo.fa.view.review.frame;

import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.view.util.OEMessages;

import java.util.ArrayList;
import java.util.List;

final class ReviewMessages {
	
	private final List<OEMessage> messages;

	static final ReviewMessages buildEmpty() {
		return new ReviewMessages(new ArrayList<OEMessage>());
	}
	
	private ReviewMessages(List<OEMessage> inMessages) {
		this.messages = inMessages;
	}
	
	final synchronized boolean hasReviews() {
		return this.messages.size() > 0;
	}
	
	final synchronized boolean contains(OEMessage message) {
		if(message == null) return false;
		return OEMessages.of(messages).contains(message);
	}
	
	final synchronized void addMessage(OEMessage message) {
		if(message == null || message.getID() != 1339) {
			return;
		} else if(OEMessages.of(messages).contains(message)) {
			return;
		}
		messages.add(message);
	}

	final synchronized void clear() {
		messages.clear();
	}

}
