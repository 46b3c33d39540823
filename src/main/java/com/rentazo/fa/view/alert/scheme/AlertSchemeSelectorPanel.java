/*
 * Builds a bordered panel where the user picks an alert scheme from a combo box filled from the
 * shared AlertSchemeCollection, with a preview panel underneath that follows the selection.
 * Choosing an item fires the combo's action listener, which passes the selected scheme to the
 * preview. setAlertScheme picks the given scheme, else the collection default, else nothing, and
 * then refreshes the preview. The edit button opens the scheme preferences dialog, rebuilds the
 * combo list from the collection and restores the earlier selection. checkValid treats an empty
 * selection as an error: it adds a message, restyles the label and beeps.
 */
package com.rentazo.fa.view.alert.scheme;

import com.rentazo.fa.data.alert.AlertScheme;
import com.rentazo.fa.data.alert.AlertSchemeCollection;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.alert.orders.AlertValidation;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.UIResourceFactory;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class AlertSchemeSelectorPanel extends JPanel implements AlertValidation {
	/**
	 * Shared by every instance; createButton uses it to look up the edit button's resources under
	 * the key alertEdit.
	 */
	private static ResourceHandler resourceHandler = ResourceManager
			.getResourceHandler("com.rentazo.fa.resources.ImageBundle",
					IdeaLinkResourceLocationIdentifier
							.getResourceLocationIdentifier());

	private JButton schemeEditButton = UIResourceFactory.createButton(
			resourceHandler, "alertEdit", false);

	private final static String MANAGE_SCHEMES = "Manage Schemes";
	private final static String ALERT_SCHEME = "Alert Scheme";
	private final static String SCHEME_ERROR = "Missing selection for Alert Scheme";

	private NLabel alertSchemeLabel = new NLabel(ALERT_SCHEME);
	private JComboBox<AlertScheme> alertSchemeComboBox = new JComboBox<>();
	private JButton manageSchemesButton = new JButton("Manage Alert Schemes");

	private AlertSchemePreviewPanel alertSchemePreview = new AlertSchemePreviewPanel();
	private Container parent = null;

	public AlertSchemeSelectorPanel(Container parent) {
		this.parent = parent;

		initComponents();
	}

	public void dispose() {
		// Intentionally empty.
	}

	public void initComponents() {
		// Column one fills and grows with the combo, column two takes the edit button's width, and
		// row two holds the preview across both columns.
		setLayout(new MigLayout("", "[fill,grow][]", "[][]"));
		setBorder(ViewDefaults.getTitleBorder("Scheme"));

		// Replaces the combo made by the field initializer, so the model, listener and name below
		// belong to this instance only.
		alertSchemeComboBox = new JComboBox<>();
		// DefaultComboBoxModel copies the array, so later changes to the collection appear only
		// after the model is rebuilt, as ManageSchemesAction does.
		alertSchemeComboBox.setModel(new DefaultComboBoxModel<>(
				AlertSchemeCollection.instance().valuesAsArray()));

		// set the default in the drop down
		alertSchemeComboBox.setSelectedItem(AlertSchemeCollection.instance()
				.getDefaultAlertScheme());
		alertSchemeComboBox.setMaximumRowCount(15);

		schemeEditButton.addActionListener(new ManageSchemesAction());
		schemeEditButton.setContentAreaFilled(false);
		schemeEditButton.setToolTipText(MANAGE_SCHEMES);

		// The listener is added after the default is selected, so that first selection does not
		// reach the preview here; setAlertScheme refreshes it explicitly.
		alertSchemeComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateAlertSchemePreview();
			}
		});

		add(alertSchemeComboBox, "cell 0 0");
		add(schemeEditButton, "cell 1 0");
		// Spans two columns and one row, so the preview sits under both the combo and the edit
		// button.
		add(alertSchemePreview, "cell 0 1 2 1");
		setComponentNames();
	}

	private void setComponentNames() {
		alertSchemeComboBox.setName("combo.box.alert.scheme");
		manageSchemesButton.setName("button.manage.schemes");
	}

	/**
	 * Index -1 means nothing is selected, for example after clearForm or when the collection was
	 * empty. A null list is allowed: the label is still marked and the beep still sounds. A valid
	 * selection resets the label to its normal style.
	 */
	public boolean checkValid(ArrayList<String> errorMsgList) {
		boolean valid = true;
		if (alertSchemeComboBox.getSelectedIndex() == -1) {
			valid = false;
			if (errorMsgList != null) {
				errorMsgList.add(SCHEME_ERROR);
			}
			alertSchemeLabel.setFontStyleError();
		} else {
			// clear error
			alertSchemeLabel.setFontStyleNormal();
		}
		if (!valid) {
			Toolkit.getDefaultToolkit().beep();
		}
		return valid;
	}

	public void clearForm() {
		alertSchemeComboBox.setSelectedItem(null);
	}

	/**
	 * On a non-editable JComboBox, a scheme that is not in the model is not selected and the
	 * previous selection stays. The last call refreshes the preview from whatever ends up
	 * selected.
	 */
	public void setAlertScheme(AlertScheme scheme) {
		if (scheme != null) {
			alertSchemeComboBox.setSelectedItem(scheme);
		} else {
			AlertScheme defaultScheme = AlertSchemeCollection.instance()
					.getDefaultAlertScheme();
			if (defaultScheme != null) {
				alertSchemeComboBox.setSelectedItem(defaultScheme);
			} else {
				alertSchemeComboBox.setSelectedIndex(-1);
			}
		}

		updateAlertSchemePreview();
	}

	/**
	 * Returns null when the selection index is -1.
	 */
	public AlertScheme getAlertScheme() {
		return (AlertScheme) alertSchemeComboBox.getSelectedItem();
	}

	/**
	 * When nothing is selected, null is passed to the preview.
	 */
	private void updateAlertSchemePreview() {
		AlertScheme scheme = (AlertScheme) alertSchemeComboBox
				.getSelectedItem();
		alertSchemePreview.setAlertScheme(scheme);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isCriteriaValid(List<String> errorMessages,
			boolean isTemplate) {
		// Reports valid for any arguments; the scheme selection is checked in checkValid.
		return true;
	}

	/**
	 * Remembers the current scheme, lets the preferences dialog change the collection, then shows
	 * the new list with that scheme reselected if it still exists.
	 */
	class ManageSchemesAction extends AbstractAction {
		@Override
		public void actionPerformed(ActionEvent e) {
			// save off prior selection so that we can set the combo later
			AlertScheme lastScheme = (AlertScheme) alertSchemeComboBox
					.getSelectedItem();

			// open prefs up where user can potentially changed items in the
			// scheme combo
			AlertSchemePrefs.invokeAlertSchemePrefsDialog(parent, lastScheme);

			// set the model on (now new) scheme list
			alertSchemeComboBox.setModel(new DefaultComboBoxModel<>(
					AlertSchemeCollection.instance().valuesAsArray()));
			// DefaultComboBoxModel built from a non-empty array selects its first item, so
			// clearing here keeps that item from standing in for a scheme that was removed.
			alertSchemeComboBox.setSelectedIndex(-1);

			// now - set the combo back to the prior selection
			if (lastScheme != null) {
				// Matching uses equals against the new list; if the scheme was deleted, the combo
				// stays empty and checkValid will then fail.
				alertSchemeComboBox.setSelectedItem(lastScheme);
			}
		}
	}
}
