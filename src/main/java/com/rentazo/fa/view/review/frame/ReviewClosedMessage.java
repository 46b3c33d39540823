/*
 * Immutable notice that names a closing review frame and its review ID; ReviewFramesRegular
 * receives it on its event bus and drops that frame.
 */
package com.rentazo.fa.view.review.frame;

final class ReviewClosedMessage {
	
	private final OEReviewFrame source; 
	private final int reviewID;
	
	ReviewClosedMessage(OEReviewFrame source, int reviewID) {
		this.source = source;
		this.reviewID = reviewID;
	}

	public final OEReviewFrame getSource() {
		return source;
	}

	public final int getReviewID() {
		return reviewID;
	}

}
