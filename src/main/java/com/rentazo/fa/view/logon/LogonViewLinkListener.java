package com.rentazo.fa.view.logon;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.browser.BrowserFrame;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Makes a label of the logon window a link: a click opens its page in the browser, and the
 * pointer becomes a hand over it. Without a page given, the link is to the privacy policy.
 */
public class LogonViewLinkListener extends MouseAdapter {

	private static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	private final String url;

	public LogonViewLinkListener() {
		this(theStringBundle.getString("privacyPolicyURL"));
	}

	public LogonViewLinkListener(String url) {
		this.url = url;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		BrowserFrame.launchURL(url);
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		((Component) e.getSource()).setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	@Override
	public void mouseExited(MouseEvent e) {
		((Component) e.getSource()).setCursor(Cursor.getDefaultCursor());
	}
}
