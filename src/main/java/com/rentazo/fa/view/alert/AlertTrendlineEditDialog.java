/*
 * Modal dialog that edits one trendline alert in place. editAlert supplies the item and fills the
 * description, always-on checkbox, scheme selector and action settings from it. OK runs doOKButton
 * and then addAlert, which checks the scheme and writes the action, always-on flag and scheme key
 * back into that same item. The caller then reads getOkButtonClicked and getAlert. The action
 * button exists only when user feature 18 is enabled; it opens AlertActionConfigDialog, replaces
 * the settings on save, and a plugin with a known name disables the always-on checkbox.
 */
package com.rentazo.fa.view.alert;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.alert.AlertActionSettings;
import com.rentazo.fa.data.alert.AlertTrendlineDataItem;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.alert.scheme.AlertSchemeSelectorPanel;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class AlertTrendlineEditDialog extends NDialog implements ActionListener {
	protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	protected static ResourceHandler resourceHandler = ResourceManager.getResourceHandler("com.rentazo.fa.resources.ImageBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	protected static final String OK_STRING = theStringBundle.getString("OK_Str");
	protected static final String CANCEL_STRING = theStringBundle.getString("Cancel_Str");
	protected static final String TITLE_STRING = theStringBundle.getString("ATLEDTitle_String");
	protected static final String ADD_ACTION_STRING = theStringBundle.getString("AddActionString");
	protected static final String EDIT_ACTION_STRING = theStringBundle.getString("EditActionString");
	protected static final String ALWAYS_ON_STR = theStringBundle.getString("AlertAlwaysOnString");
    protected static final String WARNING_STRING1 = theStringBundle.getString("ATLEDWarning_String1");
    protected static final String WARNING_STRING2 = theStringBundle.getString("ATLEDWarning_String2");

    protected static final String EMPTY_STRING = "";

	private CellConstraints cell = new CellConstraints();

    protected JCheckBox alwaysOnCB;

    protected AlertTrendlineDataItem alertTrendlineDataItem = null;

	protected JButton actionEditButton;
    protected boolean okButtonClicked = false;
	protected AlertActionSettings settings;
	protected JPanel alertDescriptionPanel = null;
    protected JPanel warningPanel;
    protected Container frame = null;

    protected JLabel descriptionLabel;
	protected NeoPluginNamedList actionNamedList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());
	private AlertSchemeSelectorPanel schemePanel = null;

	/**
	 * The components are added before pack so the dialog takes their size, and resizing stays off
	 * while the description panel has a fixed size.
	 */
	public AlertTrendlineEditDialog(Container frame) {
		super(frame, TITLE_STRING, true);
		this.frame = frame;

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		addComponents();
		setResizable(false);
		pack();
		setDefaultLocation(frame);
	}

	/**
	 * Sets the fields the other methods use: getOptionsPanel creates alwaysOnCB and
	 * actionEditButton, createDescriptionPanel creates descriptionLabel and schemePanel is created
	 * here, so setComponentNames has to run last. Row 7 of the main layout stays empty.
	 */
	public void addComponents() {
		JPanel buttonPanel = createOkCancelButtonPanel(this, this);
		JPanel optionsPanel = getOptionsPanel();

		alertDescriptionPanel = createDescriptionPanel();
        warningPanel = createWarningPanel();
        // Nothing in this class makes the warning visible.
        warningPanel.setVisible(false);

        JPanel mainPanel = new JPanel(new FormLayout("fill:pref:grow", "pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref"));
        mainPanel.add(warningPanel, cell.xy(1, 1));

		mainPanel.add(alertDescriptionPanel, cell.xy(1, 3));
		mainPanel.add(optionsPanel, cell.xy(1, 5));
        schemePanel = new AlertSchemeSelectorPanel(frame);
        mainPanel.add(schemePanel, cell.xy(1, 9));

        getContentPane().setLayout(new FormLayout("5dlu, fill:pref:grow, 5dlu", "1dlu, pref, 5dlu, pref"));
        getContentPane().add(mainPanel, cell.xy(2, 2));
		getContentPane().add(buttonPanel, cell.xyw(1, 4, 3));

		setComponentNames();
	}

	private void setComponentNames() {
		alwaysOnCB.setName("checkbox.always.on");
		// the action button only exists when the alert actions feature is enabled
		if (actionEditButton != null) {
			actionEditButton.setName("button.action");
		}
	}

	private JPanel createDescriptionPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		descriptionLabel = new JLabel();
		panel.add(descriptionLabel, BorderLayout.CENTER);
		// Preferred, minimum and maximum size are all set to 400 by 50, so the panel keeps that
		// size whatever description text it holds.
		Dimension dim = panel.getPreferredSize();
		dim.width = 400;
		dim.height = 50;
		panel.setPreferredSize(dim);
		panel.setMinimumSize(dim);
		panel.setMaximumSize(dim);
		panel.setBorder(ViewDefaults.getTitleBorder("Trendline"));
		return panel;
	}

    private JPanel createWarningPanel() {
        JPanel panel = new JPanel(new GridLayout(2, 1));
        JLabel warningLabel1 = new JLabel(WARNING_STRING1);
        warningLabel1.setHorizontalAlignment(JLabel.CENTER);
        JLabel warningLabel2 = new JLabel(WARNING_STRING2);
        warningLabel2.setHorizontalAlignment(JLabel.CENTER);
        panel.add(warningLabel1);
        panel.add(warningLabel2);
        return panel;
    }
        
	/**
	 * Column 4 holds the checkbox and column 6 the action button, and the grow columns around them
	 * centre the pair. Without feature 18 actionEditButton stays null, and setComponentNames and
	 * updateActionNames check for that.
	 */
	protected JPanel getOptionsPanel() {
		alwaysOnCB = new JCheckBox(ALWAYS_ON_STR);
		alwaysOnCB.setSelected(false);
		JPanel panel = new JPanel(new FormLayout("0px:grow, default, 5dlu, default, 5dlu, default, 0px:grow, default", "pref"));
		panel.add(alwaysOnCB, cell.xy(4, 1));
		if (UserData.getMasterUser().isFeatureEnabled(18)) {
			actionEditButton = new JButton(ADD_ACTION_STRING);
			actionEditButton.addActionListener(new ActionConfigButtonListener());
			panel.add(actionEditButton, cell.xy(6, 1));
		}
		return panel;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// Commands are compared with the localized OK and Cancel labels.
		String command = ae.getActionCommand();

		if (OK_STRING.equals(command)) {
			okButtonClicked = doOKButton();
			if (okButtonClicked) {
                // When addAlert rejects the input the dialog stays open so the user can correct
                // the scheme.
                if (!addAlert()) {
                    return;
                }
				// OK only hides the dialog, while Cancel disposes it.
				setVisible(false);  // close the dialog box
			}
		} else if (CANCEL_STRING.equals(command)) {
			okButtonClicked = false;
			dispose();
		}

	}

	/**
	 * Sets the checkbox from the item first; updateActionNames may then clear and disable it again
	 * when the item's action names a known plugin, and pack resizes the dialog to the new
	 * description.
	 */
	public void editAlert(AlertTrendlineDataItem alertTrendlineDataItem) {

        this.alertTrendlineDataItem = alertTrendlineDataItem;

        String description = alertTrendlineDataItem.toString();

        // initialize the checkbox
        alwaysOnCB.setSelected(alertTrendlineDataItem.isAlwaysOn());

        descriptionLabel.setText(description);

		settings = alertTrendlineDataItem.getAction();
        schemePanel.setAlertScheme(alertTrendlineDataItem.getAlertScheme());
		updateActionNames();

        pack();
	}

    /**
     * if a problem occurred and there should not be a trend added return false
     * @return boolean
     */
	protected boolean doOKButton() {
		// The base dialog has no checks of its own, so OK always goes on to addAlert.
		return true;
	}

    /**
     * Returns the item given to editAlert, which addAlert has changed in place, or null if
     * editAlert was never called.
     */
    public AlertTrendlineDataItem getAlert() {
        if (alertTrendlineDataItem != null) {
            return alertTrendlineDataItem;
        } else {
            return null;
        }
    }

    /**
     * if a problem occurred and there should not be a trend added return false
     * @return boolean
     */
	protected boolean addAlert() {
        // The scheme panel decides validity, and an item must also be present before anything is
        // written.
        boolean alertAdded = schemePanel.checkValid(null);

        if (alertTrendlineDataItem == null) {
            alertAdded = false;
        }
        if (alertAdded) {
			// Changes made through the action dialog reach the item only here, once OK passes
			// validation.
			alertTrendlineDataItem.setAction(settings);
			alertTrendlineDataItem.setAlwaysOn(alwaysOnCB.isSelected());
            // With no scheme selected the item keeps the scheme key it already had.
            if (schemePanel.getAlertScheme() != null) {
                alertTrendlineDataItem.setAlertScheme(schemePanel.getAlertScheme().getKey());
            }
        }
        return alertAdded;
	}

	public boolean getOkButtonClicked() {
		return okButtonClicked;
	}

	/**
	 * Example: settings whose plugin ID is found in actionNamedList set the button text to that
	 * plugin's name and uncheck and disable the checkbox. An unknown or empty ID, or feature 18
	 * being off, resets the text to ADD_ACTION_STRING and re-enables the checkbox without changing
	 * whether it is checked.
	 */
	protected void updateActionNames() {
		boolean isActionEnabled = UserData.getMasterUser().isFeatureEnabled(18);
		if (isActionEnabled && settings != null && settings.getPluginID() != null && settings.getPluginID().length() > 0) {
			NeoPluginDescription description = actionNamedList.findPluginFromID(settings.getPluginID());
			if (description != null) {
				actionEditButton.setText(description.getName());
				alwaysOnCB.setSelected(false);
				alwaysOnCB.setEnabled(false);
			} else {
				actionEditButton.setText(ADD_ACTION_STRING);
				alwaysOnCB.setEnabled(true);
			}
		} else {
			if (actionEditButton != null) {
				actionEditButton.setText(ADD_ACTION_STRING);
			}
			alwaysOnCB.setEnabled(true);
		}
	}

	private class ActionConfigButtonListener implements ActionListener {
		public ActionConfigButtonListener() {
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() instanceof JButton) {
				// Calls getSymbolData on the item, so an item from editAlert is needed here.
				AlertActionConfigDialog dialog = new AlertActionConfigDialog(frame, EMPTY_STRING, settings, alertTrendlineDataItem.getSymbolData());
				// The settings are replaced only when the config dialog reports a save;
				// updateActionNames then refreshes the button text and the checkbox.
				if (dialog.getSaveButtonPressed()) {
					settings = dialog.getActionSettings();
					updateActionNames();
				}
			}
		}
	}


}
