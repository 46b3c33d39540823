/*
 * A push button that shows either a hold label with the hold icon or, once held, a release or held
 * label with the release icon. setHeld stores the flag, logs it with the button name, and calls
 * updateText, which derives both text and icon from the flag.
 */
package com.rentazo.fa.view.action;

import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;

import javax.swing.Icon;
import javax.swing.JButton;

@SuppressWarnings("serial")
public class HeldButton extends JButton {
	private static final ResourceHandler resources = Resource
			.getResource(IdeaLinkBundle.class);

	/**
	 * Labels are read once from the bundle when the class loads, and every instance shares them.
	 */
	public static final String LABEL_HELD = resources.getResourceString("held.string.held");
	private static final String LABEL_HOLD = resources.getResourceString("held.string.hold");
	private static final String LABEL_RELEASE = resources.getResourceString("held.string.release");

	public Icon holdImageIcon;
	public Icon releaseImageIcon;

	private boolean isReleasable;
	private boolean held;
	
	public HeldButton(boolean isReleasable) {
		setName(LABEL_HELD);
		
		this.isReleasable = isReleasable;
		
		holdImageIcon = ImageUtil.loadSVGIcon(
				"/com/rentazo/fa/resources/images/SVG/hold.svg",
				Integer.valueOf(14));

		releaseImageIcon = ImageUtil.loadSVGIcon(
				"/com/rentazo/fa/resources/images/SVG/release.svg",
				Integer.valueOf(14));
		
		// size the button to its maximum required text width and icon width,
		// which will be "released"
		setHeld(true);
		// Passing the computed size back to setPreferredSize freezes it. After setHeld(false)
		// switches to the hold text, the button keeps the width it had while held and does not
		// resize.
		setPreferredSize(getPreferredSize());
		setHeld(false);
		
	}
	
	private void updateText() {
		if (held) {
			// isReleasable is fixed at construction. It only decides which of the two held labels
			// appears, and the icon is the same either way.
			if (isReleasable)
				setText(LABEL_RELEASE);
			else
				setText(LABEL_HELD);
			setIcon(releaseImageIcon);
		} else {
			setText(LABEL_HOLD);
			setIcon(holdImageIcon);
		}
	}
	
	public boolean isHeld() {
		return held;
	}

	public void setHeld(boolean held) {
		StringOut.println("HeldButton{" + getName() + "}.setHeld(): held=" + held);
		this.held = held;
		updateText();
	}
	
}
