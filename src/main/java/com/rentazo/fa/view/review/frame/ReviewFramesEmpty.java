/*
 * Do-nothing set used when there is no parent window: it ignores every message and close notice,
 * holds no frames and always reports size zero.
 */
package com.rentazo.fa.view.review.frame;

import com.google.common.eventbus.Subscribe;
import com.rentazo.fa.data.oe.OEMessage;

import java.awt.Font;

final class ReviewFramesEmpty extends ReviewFrames {

	/**
	 * Single shared instance, since the private constructor blocks any other.
	 */
	static final ReviewFrames INSTANCE = new ReviewFramesEmpty();
	
	private ReviewFramesEmpty() {}

	@Override
	public final void handleReviewMessage(OEMessage message, Font font) {}

	@Override
	@Subscribe
	public final void handleReviewFrameMessage(ReviewClosedMessage message) {}

	@Override
	public final void dispose() {}
	
	@Override
	public final int size() { return 0; }

}
