package com.rentazo.fa.data.mm;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Identifies one view's depth subscription, so it can be changed or removed later.
 */
public final class NDepthSubscriptionID {

	private static final AtomicInteger NEXT_ID = new AtomicInteger();

	private final int id;

	private NDepthSubscriptionID(int id) {
		this.id = id;
	}

	/**
	 * @return a new id, different from every one given before
	 */
	public static NDepthSubscriptionID getNextID() {
		return new NDepthSubscriptionID(NEXT_ID.incrementAndGet());
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof NDepthSubscriptionID && ((NDepthSubscriptionID) obj).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public String toString() {
		return "NDepthSubscriptionID[" + id + "]";
	}
}
