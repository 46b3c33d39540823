/*
 * Base type for a set of review popups under one parent window: review messages are routed to
 * frames by review ID, and close notices arrive through Guava's @Subscribe.
 */
package com.rentazo.fa.view.review.frame;

import com.google.common.eventbus.Subscribe;
import com.rentazo.fa.data.oe.OEMessage;

import java.awt.Font;

import javax.swing.JFrame;

public abstract class ReviewFrames {

	/**
	 * A null parent gives the shared do-nothing instance, so every method still works without a
	 * window; otherwise each call builds a new, separate set.
	 */
	public static final ReviewFrames buildFor(JFrame parentFrame) {
		return (parentFrame == null)
			? ReviewFramesEmpty.INSTANCE
			: new ReviewFramesRegular(parentFrame);
	}
	
	public abstract void handleReviewMessage(final OEMessage message, final Font currentFont);
	
	@Subscribe
	public abstract void handleReviewFrameMessage(final ReviewClosedMessage message);

	
	public abstract void dispose();
	public abstract int size();
	
}
