package com.rentazo.fa.view;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.filefilters.CustomDelimiterFilter;
import com.rentazo.fa.view.filefilters.FileFilterConstants;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

/**
 * a more options pane for auto export <p/>
 * 
 */
public class AutoExportOptionsPane extends View {
	/** good ol' fashioned string bundle */
	protected static ResourceHandler theStringBundle = ResourceManager
		.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier
			.getResourceLocationIdentifier());

	protected final static String AUTO_EXP_ON_STRING = theStringBundle.getString("AEOP_AutoExportOn");
	protected final static String AUTO_EXP_OFF_STRING = theStringBundle.getString("AEOP_AutoExportOff");
	protected final static String TIME_INTERVAL_STRING = theStringBundle.getString("AEOP_TimeInterval");
	protected final static String SECONDS_STRING = theStringBundle.getString("AEOP_Seconds");
	protected final static String DEST_FILE_STRING = theStringBundle.getString("AEOP_DestFile");
	protected final static String BROWSE_STRING = theStringBundle.getString("AEOP_Browse");

	protected final static String SET_TIME_INTERVAL_STRING = theStringBundle.getString("AEOP_SetTimeInterval");

	protected final static String ON_STRING = theStringBundle.getString("AEOP_On");
	protected final static String OFF_STRING = theStringBundle.getString("AEOP_Off");
	protected final static String AUTO_EXPORT_STRING = theStringBundle.getString("AEOP_AutoExport");

	/** the auto export this pane manipulates */
	protected AutoExport autoExport;

	/** the file */
	protected JTextField fileNameField;

	/** the time out values we will pay attention to */
	protected JSpinner timeSpinner;

	/** this is the power button */
	protected JToggleButton powerButton;

	/** the model for the time spinner */
	protected SpinnerNumberModel spinnerModel;

	/** save the filter */
	CustomDelimiterFilter filter = null;

	/**
	 * setupPanels reads autoExport immediately, so the field is assigned before the layout is
	 * built.
	 */
	public AutoExportOptionsPane(AutoExport ae) {
		if (ae != null) {
			autoExport = ae;
		}

		setupPanels();
	}

	/** do the layout */
	protected void setupPanels() {
		setLayout(new BorderLayout());

		JPanel mainPanel = new JPanel(new MigLayout("fillx"));

		// first panel
		JPanel optionsPanel = new JPanel();
		optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));

		// first row
		powerButton = new JToggleButton();
		// The button starts in the auto export's current on/off state. The text set below holds
		// only until the first toggle, when the listener replaces it.
		powerButton.setSelected(autoExport.isOn());

		if (autoExport.isOn()) {
			powerButton.setText(" " + AUTO_EXP_ON_STRING + " ");
		} else {
			powerButton.setText(AUTO_EXP_OFF_STRING);
		}

		powerButton.addActionListener(new ExportToggleActionListener());

		// A fill column at least 80dlu wide (or the button's preferred width) sits between two
		// growing 10dlu columns. This keeps the button centred; "2,1" puts it in that middle
		// column.
		JPanel powerButtonPanel = new JPanel(new FormLayout("10dlu:grow, fill:[80dlu, pref], 10dlu:grow", "default"));

		powerButtonPanel.add(powerButton, "2,1");



		// second row
		JPanel timePanel = new JPanel();
		timePanel.setBorder(ViewDefaults.getTitleBorder(TIME_INTERVAL_STRING));
		timePanel.setLayout(new BoxLayout(timePanel, BoxLayout.X_AXIS));

		JLabel unitsLabel = new JLabel(SECONDS_STRING);

		// setup the spinner
		int timeInt = autoExport.getTimeInterval();
		// The spinner allows 1 to 60 seconds in steps of 1. SpinnerNumberModel rejects a starting
		// value outside that range, so the stored interval must already be within 1..60.
		spinnerModel = new SpinnerNumberModel(timeInt, 1, 60, 1);
		timeSpinner = new JSpinner(spinnerModel);

		timePanel.add(Box.createHorizontalStrut(60));
		timePanel.add(timeSpinner);
		timePanel.add(Box.createHorizontalStrut(10));
		timePanel.add(unitsLabel);
		timePanel.add(Box.createHorizontalStrut(60));

		optionsPanel.add(Box.createVerticalStrut(10));
		optionsPanel.add(powerButtonPanel);
		optionsPanel.add(Box.createVerticalStrut(10));
		optionsPanel.add(timePanel);
		optionsPanel.add(Box.createVerticalStrut(10));

		// second panel
		JPanel browsePanel = new JPanel(new BorderLayout());

		// set the label for this
		browsePanel.setBorder(ViewDefaults.getTitleBorder(DEST_FILE_STRING));

		fileNameField = new JTextField();
		fileNameField.setEditable(true);
		fileNameField.setText(autoExport.getFileName());

		// set the filter for the field
		filter = autoExport.getFilter();

		JButton browseButton = new JButton(BROWSE_STRING);
		browseButton.addActionListener(new BrowseButtonActionListener());

		browsePanel.add(fileNameField, BorderLayout.CENTER);

		// tweak the layout to put the browse button in a different spot
		JPanel fileButtonPanel = new JPanel();
		fileButtonPanel.setLayout(new BoxLayout(fileButtonPanel, BoxLayout.X_AXIS));
		fileButtonPanel.add(browseButton);
		fileButtonPanel.add(Box.createHorizontalGlue());

		browsePanel.add(fileButtonPanel, BorderLayout.SOUTH);

		mainPanel.add(optionsPanel, "growx, center, wrap");
		mainPanel.add(browsePanel, "growx, center, wrap");

		add(mainPanel, BorderLayout.CENTER);
	}

	/**
	 * Nothing edited in this pane reaches the auto export until this runs. It copies the on/off
	 * state, the interval, the file and the filter in one pass.
	 */
	public void commitChanges() {
		// take all the data meaningful to the auto export
		// back to the auto export
		autoExport.setIsOn(powerButton.isSelected());
		autoExport.setTimeInterval((spinnerModel.getNumber()).intValue());

		String filePath = fileNameField.getText();
		// An empty path clears both the file and the filter, so a filter never stays without a
		// file.
		if ((filePath == null) || ("".equals(filePath))) {
			autoExport.setFile(null);
			autoExport.setFilter(null);
		} else {
			// if the filter is not null and the file is accepted by
			// the filter, then use that filter (should only get the filter
			// right when the file is filled)
			if ((filter != null) && (filter.accept(new File(filePath)))) {
				// This keeps the filter chosen in the browse dialog, but only if the path still
				// matches it. A path edited by hand to another type fails the check and falls
				// through.
				autoExport.setFilter(filter);
			} else // otherwise, lets just default based on the extension
			{
				// Without a usable filter, one is picked from the path's extension.
				autoExport.setFilter(FileFilterConstants.getAppropriateFilterId(filePath));
			}

			// The file is set only after its filter has been settled.
			autoExport.setFile(new File(filePath));
		}
	}

	/** this class listens for when this button is toggled */
	class ExportToggleActionListener implements ActionListener {
		/** @see ActionListener#actionPerformed(ActionEvent) */
		public void actionPerformed(ActionEvent e) {
			// add "auto" before the on off of what we are auto exporting
			Object obj = e.getSource();
			// The on/off text is rebuilt from the button's new selected state each time it is
			// clicked.
			if (obj instanceof JToggleButton) {
				String text = "";

				JToggleButton tb = (JToggleButton) obj;

				if (tb.isSelected()) {
					text = ON_STRING;
				} else {
					text = OFF_STRING;
				}

				tb.setText(AUTO_EXPORT_STRING + text);
			}
		}
	}

	/** this class listens for when the browse button is pressed */
	class BrowseButtonActionListener implements ActionListener {
		/** @see ActionListener#actionPerformed(ActionEvent) */
		public void actionPerformed(ActionEvent e) {
			// The dialog gets the auto export's table model along with this pane.
			ExportDialog ed = new ExportDialog(AutoExportOptionsPane.this, autoExport.getTableModel());

			File file = ed.doFileDialog();

			if (file != null) {
				// A cancelled dialog returns null, which leaves both the field and the filter as
				// they were.
				filter = ed.getFilter();

				try {
					// If the canonical path cannot be read, the field keeps its old text while
					// filter holds the new choice. commitChanges checks the filter against the
					// field's text, so a mismatch falls back to the extension default.
					fileNameField.setText(file.getCanonicalPath());
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}
}
