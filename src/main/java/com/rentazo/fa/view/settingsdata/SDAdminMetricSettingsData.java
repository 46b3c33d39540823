/*
 * Builds an admin tab that sets or resets two per-user metric logging settings: the logging types
 * and the logging interval in minutes. Each setting has its own checkbox, and its control is
 * enabled only while that box is ticked. On save, the tab checks that users are selected and at
 * least one box is ticked, then asks for confirmation. It then runs a background thread that
 * passes each valid user to processData, which saves or deletes each ticked setting and records
 * one result line per action for a final results dialog. The checkboxes are static, so every
 * instance of this class shares them, and they are read during processing rather than when save is
 * pressed.
 */
package com.rentazo.fa.view.settingsdata;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.NumberSpinner;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.util.SendLogTypePanel;
import com.rentazo.settingsdata.api.LogFile2;
import com.rentazo.settingsdata.api.SettingsDataContainer;
import com.rentazo.settingsdata.api.StatusComponent;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * This class provides the ability to set or reset the metric logging settings (types and iteration)
 * for selected users.
 *
 */
public class SDAdminMetricSettingsData extends SDAdminTabPanelWithNoLeftSide {
//CSOFF: VisibilityModifier
//CSOFF: JavadocVariable

	private static final String LOG_TYPES  		= "<html><b>Types:</b></html>";
	private static final String LOG_TIME   		= "<html><b>Iteration (in minutes):</b></html>";
	private static final String DEFAULT_TYPES 	= "<html><b>*Default = QA, WINDOW, LOGIN, STATISTICS, CONFIGURATION</b></html>";
	/**
	 * These become the setting name and the "Name" property; getSettingsData picks METRIC_TYPE
	 * when isType is true and METRIC_INTERVAL otherwise.
	 */
	private static final String METRIC_TYPE     = "MetricLoggingType";
	private static final String METRIC_INTERVAL = "MetricLoggingTime";
	// Checkboxes
	private static JCheckBox cbxSlctLogTypes;
	/**
	 * Both checkboxes are assigned only when the left panel is built, so createLeftPanel must have
	 * run before adminTabSave is called with users selected.
	 */
	private static JCheckBox cbxSlctLogTimes;
	private static NLabel defaultTypeLbl = new NLabel(DEFAULT_TYPES);

	// Panels
	SendLogTypePanel logTypePanel;

	/**
	 * Starts disabled and follows the iteration checkbox; processData reads its value once per
	 * user while that box is ticked.
	 */
	SpinnerSkin.StyledNumberSpinner timeSpinner;

//CSON: JavadocVariable
//CSON: VisibilityModifier

	/**
	 * Constructor to initialize this admin tool view.
	 *
	 * @param sdcTabs - The parent tabbedpane object
	 * @param tabText - The tool tip text of the tab when moused over
	 * @param panelTitle - The Titled Border of the right side panel to display
	 * @param desc - Tooltips for the left side labels
	 */
	public SDAdminMetricSettingsData(SDCTabbedPaneContainer sdcTabs, String tabText, String panelTitle,
			String desc) {
		super(sdcTabs, tabText, panelTitle, desc);
	}

/*
 * (non-Javadoc)
 * 
 * @see com.rentazo.fa.view.settingsdata.SDAdminTabPanelWithNoLeftSide#createLeftPanel(java.lang.String, java.lang.String)
 */
@Override
protected JPanel createLeftPanel(String panelTitle, String desc) {
	// Content sits in column 2 and rows 2, 4 and 6; the odd rows and outer columns are 2dlu
	// spacers, and column 2 grows with the panel width.
	CellConstraints cell = new CellConstraints();
	JPanel panel         = new JPanel(new FormLayout("2dlu, fill:default:grow, 2dlu",
							"2dlu, default, 2dlu, default, 2dlu, default"));

	panel.add(getLabel("Select the metric setting to update:"), cell.xy(2,2));
	panel.add(initLogTypePanel(),  cell.xy(2,4));
	panel.add(initLogTimePanel(),  cell.xy(2,6));

	// Placing the form at BorderLayout.NORTH keeps it at its preferred height instead of
	// stretching it over the whole tab.
	JPanel retval = new JPanel(new BorderLayout());
		   retval.add(panel, BorderLayout.NORTH);

	return retval;
}

private JPanel initLogTimePanel() {
	// The model starts at 30, allows 0 to 480 and steps by 1; a value of 0 is accepted because
	// processData treats it as a request to delete the interval setting.
	NumberSpinner.NeoSpinnerNumberModel numberSpinner = new NumberSpinner.NeoSpinnerNumberModel(30, 0, 480, 1, true);
	timeSpinner 						= SpinnerSkin.createStyledNumberSpinner(SpinnerSkin.Style.NORMAL, 4, "#", numberSpinner);
	cbxSlctLogTimes 					= new JCheckBox(LOG_TIME);
	// Disabled to match the checkbox, which starts unticked.
	timeSpinner.setEnabled(false);

	CellConstraints cell = new CellConstraints();
	JPanel retval        = new JPanel(new FormLayout("2dlu, default, 2dlu, default, 2dlu",
			                   "2dlu, fill:default:grow, 2dlu, default, 2dlu, default, 2dlu"));
    retval.add(cbxSlctLogTimes, cell.xy(2, 2));
	retval.add(timeSpinner,     cell.xy(4, 2));
	retval.add(new NLabel("*Default 30 minutes, minimum = 1, max = 480 (8 hours)"), cell.xy(2, 4));
	retval.add(new NLabel("**If left blank or set to 0, resets iteration to default"), cell.xy(2, 6));

	cbxSlctLogTimes.addActionListener(new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent e) {
			timeSpinner.setEnabled(cbxSlctLogTimes.isSelected());
		}
	});

	retval.setBorder(ViewDefaults.getTitleBorder());
	retval.setName("sa2.tab.metric.panel.iteration");

	return retval;
}

private JPanel initLogTypePanel() {
	CellConstraints cell = new CellConstraints();
	JPanel panel         = new JPanel(new FormLayout("2dlu, fill:default:grow, 2dlu",
							   "2dlu, default, 2dlu, fill:default:grow, 2dlu, default"));

	logTypePanel          = new SendLogTypePanel(false, true);
	JScrollPane scrollPane= new JScrollPane(logTypePanel);
	// The vertical scroll bar is always shown, so the layout does not shift when the list of types
	// grows past the visible area.
	scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
	cbxSlctLogTypes       = new JCheckBox(LOG_TYPES);
	// The type checkboxes start disabled and are enabled only while the Types box is ticked,
	// through the listener below.
	logTypePanel.setCbxsEnabled(false);

	cbxSlctLogTypes.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			logTypePanel.setCbxsEnabled(cbxSlctLogTypes.isSelected());
		}
	});

	panel.add(cbxSlctLogTypes, cell.xy(2, 2));
	panel.add(scrollPane,      cell.xy(2, 4));
	panel.add(defaultTypeLbl,  cell.xy(2, 6));
	panel.setBorder(ViewDefaults.getTitleBorder());
	panel.setName("sa2.tab.metric.panel.type");

	return panel;
}

/*
 * (non-Javadoc)
 *
 * @see com.rentazo.fa.view.settingsdata.SDAdminTab#adminTabSave()
 */
@Override
public void adminTabSave() {
	// There are three outcomes: no users selected, no setting ticked, or a confirmed run on a
	// worker thread; a declined confirmation does nothing.
	List<SettingsDataContainer> sdcList = this.getSettingsDataContainerList();
	if (sdcList.isEmpty()) {
		String msg = "There are no users selected.";
		LogFile2.println(msg);
		JOptionPane.showMessageDialog(this, msg);
	}
	else if (!cbxSlctLogTypes.isSelected() && !cbxSlctLogTimes.isSelected()) {
		String msg = "There is no meteric selected to change.";
		LogFile2.println(msg);
		JOptionPane.showMessageDialog(this, msg);
	}
	else {
		String listStr = SettingsDataUtils.getStringFromList(sdcList);
		String msg =
			"<html>" + "Are you sure you want to SET/RESET the Metric Settings for the selected users?<br>" + listStr + "</html>";
		int reply = JOptionPane.showConfirmDialog(this, msg, "Confirm", JOptionPane.YES_NO_OPTION);

		if (reply != JOptionPane.YES_OPTION) {
			// no do nothing
		}
		else {
			// The per-user writes run off the event dispatch thread; the wait cursor covers the
			// whole batch and is reset once every user has been handled.
			Thread t = new Thread(() -> {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				doMoveOnAnotherThread(sdcList);
				setCursor(Cursor.getDefaultCursor());
			});
			t.start();
		}
	}
}

private void doMoveOnAnotherThread(List<SettingsDataContainer> destUserList) {
	ArrayList<String>  resultsList  = new ArrayList<>();
	StatusComponent    statusComp   = sdcTabs.getStatusComponent();
	// The total time is logged in whole seconds using integer division, so 2,500 ms is logged as
	// 2.
	long               beginMillis  = System.currentTimeMillis();

	for (SettingsDataContainer destUser : destUserList) {
		statusComp.setStatusLater("Getting data for " + destUser.getDisplayName());
		long id = destUser.getUserIDLong();
		// Users with a non-positive id get a skip line in the results and are not written to.
		if (id <= 0) {
			resultsList.add("Skipping invalid user=" + destUser.getDisplayName());
		}
		else {
			processData(resultsList, statusComp, destUser);
		}
	}

	LogFile2.println("TOTAL seconds =" + (System.currentTimeMillis() - beginMillis) / 1000);
	SettingsDataUtils.showSaveResultsDialogLater(resultsList, statusComp);
}

/**
 * The types step and the interval step are independent, and each catches its own exceptions. A
 * failure in one step is reported for this user only and does not stop the other step or the
 * remaining users.
 */
private void processData(ArrayList<String> resultsList, StatusComponent statusComp, SettingsDataContainer destUser) {
	String user   = destUser.getUser();
	String domain = destUser.getDomain();

	if (cbxSlctLogTypes.isSelected()) {
		// When reset is chosen, a METRIC_TYPE setting is built and deleted; otherwise the selected
		// types are saved as a single string.
		if (logTypePanel.isReset()) {
			try {
				SettingsData sd = getSettingsData(user, domain, "someDeleteVlaue", true);
				settingDelete(sd, destUser);
				String msg      = "Types deleted for user " + user;
				statusComp.setStatusLater(msg);
				resultsList.add(msg);
			}
			catch (Exception e) {
				String msg      = "Types delete failed for user " + user;
				statusComp.setStatusLater(msg);
				resultsList.add(msg);
				LogFile2.printException(e);
			}
		}
		else {
			try {
				String       values = logTypePanel.getSelectedAsString();
				SettingsData sd     = getSettingsData(user, domain, values, true);
				settingSave(sd, destUser);
				String msg          = "Types saved for user " + user;
				statusComp.setStatusLater(msg);
				resultsList.add(msg);
			}
			catch (Exception e) {
				String msg      = "Types save failed for user " + user;
				statusComp.setStatusLater(msg);
				resultsList.add(msg);
				LogFile2.printException(e);
			}
		}
	}

	if (cbxSlctLogTimes.isSelected()) {
		try {
			// The typed text is committed to the model before reading it. Any exception here falls
			// into the catch below and is reported as an iteration failure for this user.
			timeSpinner.commitEdit();

			// A blank field or a value of 0 deletes the interval setting; any other value, such as
			// 45, is saved as the text "45".
			if (timeSpinner.isEmptyText() || (Integer) timeSpinner.getValue() == 0) {
				SettingsData sd = getSettingsData(user, domain, "someDeleteVlaue", false);
				settingDelete(sd, destUser);
				String msg       = "Iteration deleted for user " + user;
				statusComp.setStatusLater(msg);
				resultsList.add(msg);
			}
			else {
				SettingsData sd = getSettingsData(user, domain, parseString((Integer) timeSpinner.getValue()), false);
				settingSave(sd, destUser);
				String msg       = "Iteration saved for user " + user;
				statusComp.setStatusLater(msg);
				resultsList.add(msg);
			}
		}
		catch (Exception e) {
			String msg      = "Iteration save/delete failed for user " + user;
			statusComp.setStatusLater(msg);
			resultsList.add(msg);
			LogFile2.printException(e);
		}
	}
}

/**
 * Writes go to the 2017 tables when the user is flagged for them, and through the settings server
 * otherwise.
 */
private void settingSave(SettingsData sd, SettingsDataContainer destUser) {
	// save data to destination user file/database
	if (destUser.getUses2017Tables()) {
		LogFile2.println("Saving changes to 2017.x data.");
		destUser.saveSetting2017(sd);
	}
	else {
		LogFile2.println("Saving changes to Setting Server data.");
		destUser.saveSetting(sd);
	}
}

/**
 * Deletion follows the same two paths as settingSave, but only the settings-server path also
 * inserts the reset-data tag.
 */
private void settingDelete(SettingsData sd, SettingsDataContainer destUser) throws Exception {
	// drop data from destination user database
	if (destUser.getUses2017Tables()) {
		LogFile2.println("Delete changes to 2017.x data.");
		destUser.deleteSetting2017(sd);
	}
	else {
		LogFile2.println("Delete changes to Setting Server data.");
		destUser.deleteSetting(sd);
		// force settings server to load the newly changed data on the next start up
		destUser.insertResetDataTag();
	}
}

/**
 * Returns the decimal text of the int, so 480 becomes "480".
 */
private static String parseString(int intValue) {
	String retval = null;
	try {
		retval = Integer.toString(intValue);
	}
	catch (NumberFormatException e) { }

	return retval;
}

/**
 * Builds a SettingsData aimed at one user and domain, with "Name" set to the chosen setting name
 * and "value" set to the given text. The properties are logged before the object is returned.
 */
private static SettingsData getSettingsData(String userId, String domain, String value, boolean isType) {
	String sName = (isType) ? METRIC_TYPE : METRIC_INTERVAL;

	Properties props = new Properties();
	props.setProperty("Name",  sName);
	props .setProperty("value", value);

	LogFile2.println("props=" + props);

	SettingsData retval = new SettingsData(0, sName, false);

	retval.setProperties(props);
	retval.setDomain(domain);
	retval.setUserID(userId);

	return retval;
}

}
