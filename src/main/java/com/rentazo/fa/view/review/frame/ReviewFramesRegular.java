/*
 * Keeps one review popup per review ID under a parent window. A review message's ID is read from
 * field 1340; the open frame with that ID gets the message, or a new frame is built, shown and
 * stored, with its layout loaded from saved settings when they exist. Each new frame is given this
 * object's private event bus, on which this object is registered, so a ReviewClosedMessage removes
 * the closed frame from the list.
 */
package com.rentazo.fa.view.review.frame;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.view.common.ui.NPopup;

import java.awt.Font;
import java.util.List;

import javax.swing.JFrame;

final class ReviewFramesRegular extends ReviewFrames {

	private static final String DEFAULT_LID = "Default";
	
	private final List<OEReviewFrame> frames;

	private final EventBus eventBus;
	private final JFrame parentFrame;
	
	ReviewFramesRegular(JFrame parentFrame) {
		this.frames = Lists.newArrayList();
		this.eventBus = new EventBus();
		this.parentFrame = parentFrame;
		// Registering here is what lets the @Subscribe close handler receive notices that frames
		// post on this bus.
		this.eventBus.register(this);
	}
	
	@Override
	public final void handleReviewMessage(OEMessage message, Font currentFont) {
		if(message == null) {
			return;
		}
		
		OEField reviewIDField = message.findField(1340);
		
		if(reviewIDField == null) {
			return;
		}
		
		int reviewID = reviewIDField.getDataAsInt();
		
		// IDs 0 through 2 never open a frame; negative IDs and IDs from 3 up go on.
		if(0 <= reviewID && reviewID <= 2) {
			return;
		}

		OEReviewFrame frame;

		// get the existing reviewframe if it is already open...
		for(OEReviewFrame iFrame : frames) {
			if(iFrame.getReviewID() == reviewID) {
				frame = iFrame;
				frame.addToShow(message);
				return;
			}
		}
		
		// if we got here, need to build the frame and show the message
		frame = buildReviewFrame(reviewID, currentFont);
		frame.show(message);
		frames.add(frame);
	}

	@Override
	public final void dispose() {
		for(OEReviewFrame frame : frames) {
			if(frame != null) frame.dispose();
		}
		frames.clear();
	}
	
	@Override
	public final int size() { return frames.size(); }

	
	private final OEReviewFrame buildReviewFrame(int reviewID, Font font) {
		OEReviewFrame frame = new OEReviewFrame(parentFrame, reviewID, eventBus);
		// Built hidden so it only appears when the caller shows it with its first message.
		frame.setVisible(false);
		frame.setFont(font);
		
		// The layout loads only when both the name and its saved settings exist; for example, a
		// layout ID "Review" looks up "ReviewDefault".
		Optional<String> reviewName = getSettingsDataName(frame);
		Optional<SettingsData> reviewData = getSettingsData(frame);

		if(reviewName.isPresent() && reviewData.isPresent()) {
			frame.loadLayout(reviewName.get(), reviewData.get());
		}
		
		return frame;
	}
	
	private final <E extends NPopup> Optional<SettingsData> getSettingsData(E trackingFrame) {
		Optional<String> name = getSettingsDataName(trackingFrame);
		
		if(!name.isPresent()) return Optional.absent();
		
		// Settings come from the master user's collection 0; a missing collection or entry gives
		// absent and the frame keeps its default layout.
		SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection(0);
		
		return setColl != null
			? Optional.fromNullable(setColl.get(name.get()))
			: Optional.<SettingsData>absent();
	}

	private final <E extends NPopup> Optional<String> getSettingsDataName(E trackingFrame) {
		if(trackingFrame == null) {
			return Optional.absent();
		}

		String windowID = trackingFrame.getLayoutID();

		if(Strings.isNullOrEmpty(windowID)) {
			return Optional.absent();
		}
		
		return Optional.of(Joiner.on("").join(windowID, DEFAULT_LID));
	}

	@Override
	@Subscribe
	public final void handleReviewFrameMessage(ReviewClosedMessage message) {
		if(frames.isEmpty()) { return; }
		// Removal matches the frame object carried in the message; a frame not in the list leaves
		// the list unchanged.
		frames.remove(message.getSource());
	}

}
