/*
 * Empty form of OEMessages, used through INSTANCE, which the factory methods return for null or
 * empty input. Each query answers as if there were no messages. findMostRecent returns a copy of
 * the shared dummy message rather than the message itself.
 */
package com.rentazo.fa.view.util;

import com.rentazo.fa.data.oe.OEMessage;

/**
 * An empty {@link OEMessages}, used as a singleton.
 */
final class OEMessagesEmpty extends OEMessages {

	static final OEMessagesEmpty INSTANCE = new OEMessagesEmpty();

	private OEMessagesEmpty() {
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//	Public methods
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public OEMessage findMostRecent() {
		return OEMessages.DUMMY_MESSAGE.copy();
	}

	@Override
	public int size() {
		return 0;
	}

	@Override
	public boolean isEmpty() {
		return true;
	}

	@Override
	public boolean contains(OEMessage otherMessage) {
		return false;
	}

	@Override
	public String toString() {
		return "OEMessages.empty()";
	}

	@Override
	public int hashCode() {
		return 1699562831; // arbitrary
	}

	@Override
	public boolean equals(Object obj) {
		// Identity comparison is enough because the private constructor leaves INSTANCE as the
		// only object this class creates.
		return (this == obj);
	}
}
