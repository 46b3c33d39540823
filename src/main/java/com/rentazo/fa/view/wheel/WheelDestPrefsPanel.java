/*
 * Builds the Wheel Destinations preferences panel. With the privilege it holds a Launch Wheel
 * Manager button, shown disabled next to an error message when the single sign-on check or the
 * access token fails. Without the privilege it is an empty panel. The button opens the modal Wheel
 * Manager dialog and disposes it once it closes.
 */
package com.rentazo.fa.view.wheel;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.Dialog;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class WheelDestPrefsPanel
{
	private static final String TITLE = "Wheel Destinations";
	private boolean hasPrivilege = false;
	private JPanel wheelPanel = null;

	public WheelDestPrefsPanel() {
		// wheelButton is usable here even though it is declared below, because field initializers
		// run before the constructor body.
		hasPrivilege = hasWheelManagerPrivilege();
		if (hasPrivilege) {
			wheelButton.addActionListener(e -> handleOpenWheelManager());

			String error = null;

			// Single sign-on is checked before the token, so only the first failing check's
			// message is shown.
			if (!WheelAdminHtmlFrame.validateSingleSignOnEnvironment()) {
				error = "The Wheel Manager requires a Single Sign On login and environment.";
			} else if (UserData.getMasterUser() == null || UserData.getMasterUser().getUserAccessToken() == null) {
				error = "The Wheel Manager was unable to get the authorization Token.";
			}

			// on error show the disabled button next to the error text
			if (error != null) {
				// disabled mode
				wheelButton.setEnabled(false);
				NLabel errorLabel = new NLabel(error);
				errorLabel.setFontStyleError();
				wheelPanel = new JPanel(new FormLayout("5dlu, default, 5dlu, fill:default:grow, 5dlu",
						"3dlu, default, 4dlu"));
				wheelPanel.add(wheelButton, "2,2");
				wheelPanel.add(errorLabel, "4,2");
			} else {
				// ready to use
				wheelButton.setEnabled(true);
				wheelPanel = new JPanel(new FormLayout("5dlu, center:default:grow, 5dlu", "3dlu, default, 4dlu"));
				wheelPanel.add(wheelButton, "2,2");
			}
			wheelPanel.setBorder(ViewDefaults.getTitleBorder("Wheel Destinations"));

		} else {
			// Without the privilege the panel has no button and no border.
			wheelPanel = new JPanel();
		}
	}

	public JPanel getPanel()
	{
		return wheelPanel;
	}

	private JButton wheelButton = new JButton(" Launch Wheel Manager ");

	public boolean hasWheelManagerPrivilege()
	{
		boolean hasPrivilege = false;

		OEConnected connectedMessage = OEServerConnectionImpl.getConnectedMessage();
		if (connectedMessage != null) {
			// Stays false when there is no connected message.
			hasPrivilege = connectedMessage.allows(144115188075855872L);
		}
		return hasPrivilege;
	}

	private void handleOpenWheelManager() {
		WheelDestPrefsDialog dialog = new WheelDestPrefsDialog(SwingUtilities.windowForComponent(wheelButton),
				Dialog.ModalityType.APPLICATION_MODAL);
		// With APPLICATION_MODAL, setVisible blocks until the dialog closes; the dispose that
		// follows does nothing if the dialog was already disposed.
		dialog.setVisible(true);
		dialog.dispose();
	}

}
