/*
 * Settings panel that wraps a SystemStatusOptionsPane seeded with the current severity level.
 * After the surrounding dialog closes, the caller checks getOkButtonClicked and only then reads
 * getSeverityLevel. doOkClicked sets the flag and doCancelClicked clears it.
 */
package com.rentazo.fa.view.systemstatus;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.common.ui.SettingsPanel;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * This is the option dialog for the System Status Frame
 *
 **/
public class SystemStatusOptionsDialog extends SettingsPanel {

	protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());


	protected static final String OK_STRING = theStringBundle.getString("OK_Str");

	protected static final String SSOD_TITLE = theStringBundle.getString("SSOD_Title");


	protected SystemStatusOptionsPane ssOptionsPane;
	protected boolean okButtonClicked = false;

	public SystemStatusOptionsDialog(Container frame, boolean modal, int severityLevel) {
		setLayout(new BorderLayout());

		JPanel infoPanel = new JPanel();
		infoPanel.setLayout(new BorderLayout());

		ArrayList<JPanel> panels = new ArrayList<JPanel>();

		ssOptionsPane = new SystemStatusOptionsPane(severityLevel);
		infoPanel.add(ssOptionsPane, BorderLayout.CENTER);
		add(infoPanel, BorderLayout.CENTER);

		setTitle(SSOD_TITLE);
	}

	/**
	 * Reads the pane's current value, which reflects edits even after cancel, so callers check the
	 * OK flag first.
	 */
	public int getSeverityLevel() {
		return ssOptionsPane.getSeverityLevel();
	}

	public boolean getOkButtonClicked() {
		return okButtonClicked;
	}

	/**
	 * Does nothing; the panel holds nothing that needs releasing.
	 */
	public void dispose() {
	}

	public void doCancelClicked() {
		okButtonClicked = false;
	}

	public void doOkClicked() {
		okButtonClicked = true;
	}
}
