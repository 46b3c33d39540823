package com.rentazo.fa.view.util;

import com.google.common.collect.ImmutableSet;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEMessage;

import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Objects;
import java.util.TimeZone;

/**
 * A non-empty, immutable set of {@link OEMessage}s.
 */
final class OEMessagesFull extends OEMessages {
	
	private static class MessageDatePair {
		// eastern time zone shared by all pairs
		private static final TimeZone timeZone = TimeZone.getTimeZone("America/New_York");

		private final OEMessage message;
		private final GregorianCalendar calendar;
		
		MessageDatePair(OEMessage m, OEFieldDateTime field) {
			this.message = m;
			// The calendar is computed once per pair. All pairs use the same zone, so comparisons
			// between them are consistent.
			this.calendar = field.getCalendar(timeZone);
		}

		public boolean before(MessageDatePair next) {
			// The comparison is strict. On equal times the pair found first stays most recent, and
			// the set's iteration order decides ties.
			return this.calendar.before(next.calendar);
		}

		public OEMessage getMessage() {
			return message;
		}
	}
	
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//	Protected and private fields
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private final ImmutableSet<OEMessage> messages;

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//	Construction
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Package private; instances are made through the {@link OEMessages} factory methods.
	 *
	 * @param messages
	 *            cannot be null
	 */
	OEMessagesFull(ImmutableSet<OEMessage> messages) {
		// The set is stored as given. The factories only ever pass a non-empty ImmutableSet.
		this.messages = messages;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//	Public methods
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public OEMessage findMostRecent() {
		// scan each message and find the most recent in transaction time
		MessageDatePair mostRecent = null;
		// do a scan
		for (OEMessage m : messages) {

			// get the date from the message field; messages without one are skipped
			OEField fieldByTag = m.findField(110);
			// Only an OEFieldDateTime counts. A missing field or a field of another type skips the
			// message.
			if (fieldByTag instanceof OEFieldDateTime) {
				OEFieldDateTime dt = (OEFieldDateTime) fieldByTag;
				MessageDatePair next = new MessageDatePair(m, dt);
				if (mostRecent != null) {
					mostRecent = mostRecent.before(next) ? next : mostRecent;
				} else {
					mostRecent = next;
				}
			}
		}
		// dummy message if no message has a transaction time
		return mostRecent == null ? OEMessages.DUMMY_MESSAGE.copy() : mostRecent.getMessage().copy();
	}

	@Override
	public int size() {
		return messages.size();
	}

	@Override
	public boolean isEmpty() {
		// This is always false, because the factories build this class only from non-empty input.
		return false;
	}

	@Override
	public boolean contains(OEMessage otherMessage) {
		if(otherMessage == null) {
			return false;
		}

		for(OEMessage m : messages) {
			// otherMessage goes first, so its fields drive the comparison.
			if(OEMessages.equals(otherMessage, m)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Equality is based on the contained message set.
	 */
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof OEMessagesFull)) {
			return false;
		}
		OEMessagesFull that = (OEMessagesFull) obj;
		// Set equality uses OEMessage.equals, not the looser OEMessages.equals that contains uses.
		return messages.equals(that.messages);
	}

	/**
	 * Hash code is based on the contained message set.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(messages);
	}

	@Override
	public String toString() {
		return messages.toString();
	}
}
