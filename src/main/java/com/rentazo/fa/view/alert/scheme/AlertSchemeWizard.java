/*
 * Wizard dialog that edits one AlertScheme through a single panel wrapping AlertSchemePanel. A
 * null scheme is replaced by a new one at level NONE with system defaults. The scheme is stored
 * before super.init() so it is ready for the panel built in addPanels. Next and finish check the
 * current panel first and then write its fields into the shared scheme. Previous saves without
 * checking. After any move, the newly shown panel reloads from that same scheme object, which
 * getAlertScheme returns.
 */
package com.rentazo.fa.view.alert.scheme;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.alert.AlertScheme;
import com.rentazo.fa.view.WizardDialog;

import java.awt.Container;

import javax.swing.JPanel;

public class AlertSchemeWizard extends WizardDialog {
	protected static final String TITLE = "Alert Scheme Settings";
	private AlertScheme alertScheme = null;

	public AlertSchemeWizard(Container parent, AlertScheme alertScheme) {
		super(parent, TITLE);
		setLocation(600, 400);
		// Reassigns the parameter; the field takes the final value on the next line.
		if (alertScheme == null) {
			alertScheme = new AlertScheme();
			alertScheme.setAlertLevel(AlertScheme.AlertLevel.NONE);
			alertScheme.resetSystemDefaults();
		}
		this.alertScheme = alertScheme;
		super.init();
	}

	public AlertScheme getAlertScheme() {
		return alertScheme;
	}

	@Override
	protected void resize() {
		// Sizes the dialog to its panels' preferred size.
		pack();
	}

	@Override
	protected void addPanels() {
		addPanel(new AlertSchemeGeneralPanel(this, alertScheme));
	}

	@Override
	protected void showNextPane() {
		// An invalid panel keeps the wizard on the current pane, and nothing is saved.
		if (!isCurrentPanelValid()) {
			return;
		}
		saveCurrentPanelToAlertScheme();
		super.showNextPane();
		loadCurrentPanelFromAlertScheme();
	}

	@Override
	public void showPreviousPane() {
		// Going back saves without checking, so partly entered values are kept.
		saveCurrentPanelToAlertScheme();
		super.showPreviousPane();
		loadCurrentPanelFromAlertScheme();
	}

	@Override
	protected boolean finish() {
		// Returns false without saving while the current panel fails its check.
		if (!isCurrentPanelValid()) {
			return false;
		}
		saveCurrentPanelToAlertScheme();
		return true;
	}

	private void checkPanelsChanged() {
	}

	private boolean isCurrentPanelValid() {
		boolean valid = true;
		JPanel panel = getCurrentPanel();
		if (panel instanceof AlertSchemeWizardPanel) {
			valid = ((AlertSchemeWizardPanel) panel).checkValid();
		}
		return valid;
	}

	private void saveCurrentPanelToAlertScheme() {
		JPanel panel = getCurrentPanel();
		if (panel instanceof AlertSchemeWizardPanel) {
			((AlertSchemeWizardPanel) panel).saveToAlertScheme();
			checkPanelsChanged();
		}
	}

	private void loadCurrentPanelFromAlertScheme() {
		JPanel panel = getCurrentPanel();
		if (panel instanceof AlertSchemeWizardPanel) {
			((AlertSchemeWizardPanel) panel).loadFromAlertScheme();
			checkPanelsChanged();
		}
	}

	/**
	 * Base for wizard pages that copy form fields to and from the scheme shared with the dialog.
	 */
	private abstract class AlertSchemeWizardPanel extends JPanel {
		protected WizardDialog parent;
		protected AlertScheme alertScheme;

		public abstract void loadFromAlertScheme();

		public abstract void saveToAlertScheme();

		public abstract boolean checkValid();

		public AlertSchemeWizardPanel(WizardDialog parent,
				AlertScheme alertScheme) {
			this.parent = parent;
			this.alertScheme = alertScheme;
		}
	}

	private class AlertSchemeGeneralPanel extends AlertSchemeWizardPanel {
		private CellConstraints cell = new CellConstraints();
		private AlertSchemePanel schemePanel = new AlertSchemePanel();

		public AlertSchemeGeneralPanel(WizardDialog parent,
				AlertScheme alertScheme) {
			super(parent, alertScheme);
			initComponents();
			if (alertScheme == null) {
				alertScheme = new AlertScheme();
			}
			// Fills the form from the scheme as soon as the panel is built.
			loadFromAlertScheme();
		}

		private void initComponents() {
			setLayout(new FormLayout("fill:default:grow",
					"fill:default:grow"));
			add(schemePanel, cell.xy(1, 1));
		}

		@Override
		public boolean checkValid() {
			return schemePanel.checkValid();
		}

		@Override
		public void loadFromAlertScheme() {
			schemePanel.loadFrom(alertScheme);
		}

		@Override
		public void saveToAlertScheme() {
			// Writes the form values into the same AlertScheme object that getAlertScheme returns.
			schemePanel.saveTo(alertScheme);
		}
	}
}
