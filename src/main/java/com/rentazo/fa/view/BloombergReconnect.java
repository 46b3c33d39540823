/*
 * Action listener that asks the master user to reconnect Bloomberg, first showing a yes/no
 * confirmation when it was built with showConfirm set. The component given to setParentFrame is
 * used only as the owner of that dialog.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Reconnects bloomberg, optionally after asking the user to confirm <p/>
 * 
 * 
 */
public class BloombergReconnect implements ActionListener {

	private static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class,
		IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	private static final String BBG_RECONNECT_MESSAGE_STR = theStringBundle.getString("AA_BBG_Reconnect_Message");
	private static final String BBG_RECONNECT_TITLE_STR = theStringBundle.getString("AA_BBG_Reconnect_Title");
	private boolean showConfirm = false;
	/**
	 * Null until setParentFrame is called; whatever is set here is passed as the confirmation
	 * dialog's parent.
	 */
	private Component parentFrame = null;

	public BloombergReconnect(boolean showConfirm) {
		this.showConfirm = showConfirm;
	}

	public void setParentFrame(Component parentFrame) {
		this.parentFrame = parentFrame;
	}

	public void actionPerformed(ActionEvent e) {
		// Starts true so that without confirmation the reconnect always runs; with confirmation
		// only a Yes answer keeps it true, and any other answer cancels.
		boolean doReconnect = true;
		if (showConfirm) {
			doReconnect =
				NOptionPane.showConfirmDialog(parentFrame, BBG_RECONNECT_MESSAGE_STR, BBG_RECONNECT_TITLE_STR,
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
		}
		if (doReconnect)
			((UserData) UserData.getMasterUser()).reconnectBloomberg(true);
	}
}
