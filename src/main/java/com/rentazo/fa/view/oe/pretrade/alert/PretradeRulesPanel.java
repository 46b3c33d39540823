/*
 * Builds the Pretrade page of the order entry preferences: three alert thresholds with enable
 * boxes, a general section with the after-hours spread cost switch and a default specified POV,
 * and an analytics section with start and end times, a strategy and a POV. The constructor loads
 * every control from an OrderEntryDefaults, and saveTo writes them back. POV values appear as 0 to
 * 100 in the spinners but are stored as fractions. The analytics controls are always built and
 * shown, but are named and saved only when enabledForJPMSAnalytics is true.
 */
package com.rentazo.fa.view.oe.pretrade.alert;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.algo.AlgoDateTimeHelper;
import com.rentazo.fa.data.oe.algo.AlgoStrategyEmpty;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.AlgoParamTimeButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.preferences.PreferencePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

public class PretradeRulesPanel extends PreferencePanel {

	private JFormattedTextField percentADVField;
	private JFormattedTextField percentERVField;
	private JFormattedTextField volAvePerWField;
	private JSpinner defaultSpecPOVField;
	private JCheckBox useSpreadCostBox;
	private JCheckBox enableADV;
	private JCheckBox enableERV;
	private JCheckBox enableVolAvePerW;
	
	private AlgoParamTimeButton startTimeField;
	private AlgoParamTimeButton endTimeField;
	private AlgoStrategyComboBox strategyField;
	private JSpinner jpmaPOVField;	

	/**
	 * Read once when the panel is built, so a later change to the user's features does not affect
	 * an open panel.
	 */
	private final boolean enabledForJPMSAnalytics = UserData.getMasterUser().isFeatureEnabled(110);
	
	/**
	 * Saved times use this pattern, e.g. 09:30:00, which init later hands back to the time
	 * buttons.
	 */
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
	
	private static final String PRETRADE_VWAP_STRATEGY = "VWAP";
	private static final String PRETRADE_TWAP_STRATEGY = "TWAP";
	private static final String PRETRADE_POV_STRATEGY = "POV";
	
	
	/**
	 * The fields are created before init because init both fills and lays them out.
	 */
	public PretradeRulesPanel(OrderEntryDefaults defaults) {

		super();
		
		percentADVField = new JFormattedTextField(Integer.valueOf(0));
		percentERVField = new JFormattedTextField(Integer.valueOf(0));
		volAvePerWField = new JFormattedTextField(Integer.valueOf(0));
		defaultSpecPOVField = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 100.0, 1.0));
		useSpreadCostBox = new JCheckBox("Use Spread Cost After Hours");
		enableADV = new JCheckBox();
		enableERV = new JCheckBox();
		enableVolAvePerW = new JCheckBox();
		
		this.setName("Pretrade");
		init(defaults);
        View.changeFontStatic(this, LAFSettings.getDialogFont());
		initPreferenceSearchTags();
	}

	private void init(OrderEntryDefaults defaults)
	{
		// Missing text values default to "", so those fields show empty rather than 0.
		String advValue = defaults.getProperty(null, "oe.key.pretrade.percent.adv", "");
		String ervValue = defaults.getProperty(null, "oe.key.pretrade.percent.erv", "");
		String volAveValue = defaults.getProperty(null, "oe.key.pretrade.volavepercentw", "");
		boolean isADVEnabled = defaults.getBooleanProperty(null, "oe.key.pretrade.percent.adv.enabled", false);
		boolean isERVEnabled = defaults.getBooleanProperty(null, "oe.key.pretrade.percent.erv.enabled", false);
		boolean isVolAvePerWEnabled = defaults.getBooleanProperty(null, "oe.key.pretrade.volavepercentw.enabled", false);
		// Spread cost after hours defaults to on when it has never been saved, while the three
		// alert flags default to off.
		boolean useSpreadCostAfterHours = defaults.getBooleanProperty(null, "oe.key.pretrade.spreadcost.afterhours", true);
		double defaultSpecifiedPOV = defaults.getDoubleProperty(null, "oe.key.pretrade.default.specified.pov", .20);
		
		percentADVField.setText(advValue);
		percentERVField.setText(ervValue);
		volAvePerWField.setText(volAveValue);
		useSpreadCostBox.setSelected(useSpreadCostAfterHours);
		// Stored as a fraction and shown as a percent: the .20 default appears as 20.0 in a
		// spinner limited to 0..100 in steps of 1.
		defaultSpecPOVField.setValue(defaultSpecifiedPOV * 100.0);
		
		JLabel percentADVLabel = new JLabel(getTitle(65512));
		JLabel percentERVLabel = new JLabel(getTitle(65492));
		JLabel volAvePerWLabel = new JLabel(getTitle(48912));
		JLabel defaultSpecPOVLabel = new JLabel("Specified POV Default");
		
		enableADV.setSelected(isADVEnabled);
		enableERV.setSelected(isERVEnabled);
		enableVolAvePerW.setSelected(isVolAvePerWEnabled);
		// Field enablement is synced to the stored flags before the listeners are attached, so the
		// initial state does not depend on an action event.
		setADVEnabled(isADVEnabled);
		setERVEnabled(isERVEnabled);
		setVolAvePerWEnabled(isVolAvePerWEnabled);
		enableADV.addActionListener(new ADVEnableActionListener());
		enableERV.addActionListener(new ERVEnableActionListener());
		enableVolAvePerW.addActionListener(new VolAvePerWEnableActionListener());
				
		this.setLayout(new MigLayout("", "[grow]", "[]10[]10[]"));
		
		JPanel generalPanel = new JPanel(new MigLayout("", "20[][]", ""));
		generalPanel.setBorder(ViewDefaults.getTitleBorder("General"));

		generalPanel.add(useSpreadCostBox, "span 2, wrap");
		generalPanel.add(defaultSpecPOVField);
		generalPanel.add(defaultSpecPOVLabel);
		
		add(generalPanel, "growx, wrap");
		
		// Five columns: label, ">", a fixed 50-pixel field, "%" and the enable box; "skip 4" puts
		// the Enable header above the box column, and sgx label gives the three labels one width.
		JPanel alertsPanel = new JPanel(new MigLayout("", "20[][][50!][][]", ""));
		alertsPanel.setBorder(ViewDefaults.getTitleBorder("Alerts"));
		
		alertsPanel.add(new JLabel("Enable"), "skip 4, wrap");

		alertsPanel.add(percentADVLabel, "align right, sgx label");
		alertsPanel.add(new JLabel(">"));
		alertsPanel.add(percentADVField, "growx");
		alertsPanel.add(new JLabel("%"), "");
		alertsPanel.add(enableADV, "align center, wrap");

		alertsPanel.add(percentERVLabel, "align right, sgx label");
		alertsPanel.add(new JLabel(">"));
		alertsPanel.add(percentERVField, "growx");
		alertsPanel.add(new JLabel("%"), "");
		alertsPanel.add(enableERV, "align center, wrap");

		alertsPanel.add(volAvePerWLabel, "align right, sgx label");
		alertsPanel.add(new JLabel(">"));
		alertsPanel.add(volAvePerWField, "growx");
		alertsPanel.add(new JLabel("%"), "");
		alertsPanel.add(enableVolAvePerW, "align center, wrap");

		add(alertsPanel, "growx, wrap");

		
		// JPM Analytics strategy section
		startTimeField = new AlgoParamTimeButton(false, true);
		endTimeField = new AlgoParamTimeButton(false, true);
		strategyField = new AlgoStrategyComboBox();
		jpmaPOVField = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 100.0, 1.0));
		
		// Set up the start, stop and strategy fields.
		startTimeField.setSeconds(false);
		endTimeField.setSeconds(false);
		
		String startTimeValue = defaults.getProperty(null, "oe.key.pretrade.jpma.start.time", "");
		
		if(startTimeValue.equals("")) {
			//if there is no start time set, leave the start empty
			startTimeField.setCalendar(null);
		} else {
			startTimeField.setTime(startTimeValue);
			startTimeField.setWantsNow(true);
		}
		
		String endTimeValue = defaults.getProperty(null, "oe.key.pretrade.jpma.end.time", "");
		
		if(endTimeValue.equals(""))
		{
			//if there is no end time set, default to the 16:00:00 market close in local time
			endTimeValue = AlgoDateTimeHelper.convertToLocalTime("16:00:00"); 
			// convertToLocalTime can yield "", in which case the end field is left empty instead
			// of set.
			if(endTimeValue.equals("")) {
				endTimeField.setCalendar(null);
			} else {
				endTimeField.setTime(endTimeValue, false, false);
			}
		} else {
			endTimeField.setTime(endTimeValue);
		}
		
		// Each entry holds only a name, so the combo box lists VWAP, TWAP and POV; the stored
		// name, or null when none was saved, picks the selection.
		AlgoStrategyList pretradeList = new AlgoStrategyList();
		pretradeList.add(new AlgoStrategyEmpty(PRETRADE_VWAP_STRATEGY));
		pretradeList.add(new AlgoStrategyEmpty(PRETRADE_TWAP_STRATEGY));
		pretradeList.add(new AlgoStrategyEmpty(PRETRADE_POV_STRATEGY));
		strategyField.setAlgoStrategyList(pretradeList);
		strategyField.setSelectedItem(defaults.getProperty(null, "oe.key.pretrade.jpma.strategy", null));
		
		// Same fraction convention as the specified POV: a stored 0.15 shows as 15.0.
		double defaultJPMAPOV = defaults.getDoubleProperty(null, "oe.key.pretrade.jpma.pov", 0.0);
        jpmaPOVField.setValue(defaultJPMAPOV * 100.0);
		
		JPanel jpmAnalyticsPanel = new JPanel(new MigLayout("", "20[][]20[][][]", ""));
		jpmAnalyticsPanel.setBorder(ViewDefaults.getTitleBorder("Analytics Settings"));

		jpmAnalyticsPanel.add(new JLabel("Start Time"), "align right");
		jpmAnalyticsPanel.add(startTimeField,"growx, sgx field");
		jpmAnalyticsPanel.add(new JLabel("End Time"),"align right");
		jpmAnalyticsPanel.add(endTimeField,"growx, sgx field, wrap");
		jpmAnalyticsPanel.add(new JLabel("  Strategy"), "align right");
		jpmAnalyticsPanel.add(strategyField,"growx, sgx field");
		jpmAnalyticsPanel.add(new JLabel("POV"), "align right");
		jpmAnalyticsPanel.add(jpmaPOVField,"growx, sgx field");
		jpmAnalyticsPanel.add(new JLabel("%"), "wrap");

		add(jpmAnalyticsPanel, "growx, wrap");
		
		// Runs after every control, the analytics ones included, has been created.
		addComponentNames();
		
		this.setBorder(ViewDefaults.getTitleBorder("", 0, 5));
	}
	
	
	private void addComponentNames()
	{
		percentADVField.setName("pretrade.field.percent.adv");
		percentERVField.setName("pretrade.field.percent.erv");
		volAvePerWField.setName("pretrade.field.volavepercentw");
		defaultSpecPOVField.getEditor().setName("pretrade.field.specified.pov");
		useSpreadCostBox.setName("pretrade.check.spread.cost.after.hours");
		enableADV.setName("pretrade.check.enable.adv");
		enableERV.setName("pretrade.check.enable.erv");
		enableVolAvePerW.setName("pretrade.check.enable.volavepercentw");
		// The analytics controls keep no name when the feature is off.
		if (enabledForJPMSAnalytics)
		{
			startTimeField.setName("pretrade.JPMA.starttime");
			endTimeField.setName("pretrade.JPMA.endtime");
			strategyField.setName("pretrade.JPMA.strategy");
			jpmaPOVField.setName("pretrade.JPMA.pov");
		}
	}

	/**
	 * Falls back to "unknown" when FieldIDList has no entry for the ID, so a label never gets null
	 * text.
	 */
	private String getTitle(int fid)
	{
		String title = "unknown";

		FieldID fieldID = FieldIDList.get(fid);
		if (fieldID != null)
		{
			title = fieldID.getTitle();
		}
		return title;
	}
	
	/**
	 * The three threshold keys, the spread cost key and the specified POV key are removed first,
	 * so a threshold that is disabled, blank or not a number ends up absent, which is how
	 * PretradeMonitor skips that check.
	 */
	public void saveTo(OrderEntryDefaults defaults) {
		
		String value;

		defaults.remove(null, "oe.key.pretrade.percent.adv");
		defaults.remove(null, "oe.key.pretrade.percent.erv");
		defaults.remove(null, "oe.key.pretrade.volavepercentw");
		defaults.remove(null, "oe.key.pretrade.spreadcost.afterhours");
		defaults.remove(null, "oe.key.pretrade.default.specified.pov");
		
		value = percentADVField.getText();
		// Written whether or not the threshold value is kept, so the checkbox state survives even
		// with an empty field.
		defaults.setProperty(null, "oe.key.pretrade.percent.adv.enabled", Boolean.toString(enableADV.isSelected()));
		// The checkbox, not the field's enabled state, decides; a value left in the field after
		// unchecking is not saved.
		if (value != null && !value.isEmpty() && enableADV.isSelected())
		{
		      try
		      {
		    	 // Trimmed before the check, so " 5 " is stored as "5"; "2.5" passes and is stored
		    	 // as written, though PretradeMonitor truncates it to 2.
		    	 value = value.trim();
		         checkNumber(value);
		         defaults.setProperty(null, "oe.key.pretrade.percent.adv", value);
		      }
		      catch (ParseException pe)
		      {
		         // On a bad number only the stack trace is printed and the key stays removed; the
		         // remaining settings are still saved.
		         pe.printStackTrace();
		      }			
		}

		value = percentERVField.getText();
		defaults.setProperty(null, "oe.key.pretrade.percent.erv.enabled", Boolean.toString(enableERV.isSelected()));
		if (value != null && !value.isEmpty() && enableERV.isSelected())
		{
		      try
		      {
		    	 value = value.trim();
		         checkNumber(value);
		         defaults.setProperty(null, "oe.key.pretrade.percent.erv", value);
		      }
		      catch (ParseException pe)
		      {
		         pe.printStackTrace();
		      }			
		}

		value = volAvePerWField.getText();
		defaults.setProperty(null, "oe.key.pretrade.volavepercentw.enabled", Boolean.toString(enableVolAvePerW.isSelected()));
		if (value != null && !value.isEmpty() && enableVolAvePerW.isSelected())
		{
		      try
		      {
		    	 value = value.trim();
		         checkNumber(value);
		         defaults.setProperty(null, "oe.key.pretrade.volavepercentw", value);
		      }
		      catch (ParseException pe)
		      {
		         pe.printStackTrace();
		      }			
		}
		
		Object povObject = defaultSpecPOVField.getValue();
		if ((povObject != null) && ((povObject instanceof Double)))
		{
			// The spinner shows a percent: 25.0 is stored as "0.25", which init multiplies back by
			// 100.
			Double povValue = (Double) povObject;
			
			// convert to 'actual' percentage value
			povValue /= 100.0;
			
			defaults.setProperty(null, "oe.key.pretrade.default.specified.pov", Double.toString(povValue));
		}
		
		boolean useSpreadCost = useSpreadCostBox.isSelected();
		// After the removal above, this key is always written back.
		defaults.setProperty(null, "oe.key.pretrade.spreadcost.afterhours", Boolean.toString(useSpreadCost));
		
		// The analytics keys are not removed beforehand, so any key not written below keeps its
		// earlier stored value.
		if (enabledForJPMSAnalytics)
		{
			if (startTimeField.isNow())
			{
				// An empty start time is what init reads as no start, leaving the start field
				// empty on the next load.
				defaults.setProperty(null, "oe.key.pretrade.jpma.start.time", "");
			}
			else do {
				// Inside a do/while(false) so that break can leave early, skipping the write when
				// the calendar yields no Date.
				Object startTimeObj = startTimeField.getCalendar().getTime();
				if (startTimeObj == null || !(startTimeObj instanceof Date))
				{
					break;
				}			
				defaults.setProperty(null, "oe.key.pretrade.jpma.start.time", timeFormat.format(startTimeObj));
			} while(false);
			
			// Same early-exit block for the end time; there is no "now" case here.
			do {
				Object endTimeObj = endTimeField.getCalendar().getTime();
				if (endTimeObj == null || !(endTimeObj instanceof Date))
				{
					break;
				}			
				defaults.setProperty(null, "oe.key.pretrade.jpma.end.time", timeFormat.format(endTimeObj));
			} while(false);
	
			// A null selection leaves the stored strategy unchanged.
			if (strategyField.getSelectedStrategyName() != null)
			{
				 defaults.setProperty(null, "oe.key.pretrade.jpma.strategy", strategyField.getSelectedStrategyName());
			}

			
			Object jpmaPOVObject = jpmaPOVField.getValue();
			if ((jpmaPOVObject != null) && ((jpmaPOVObject instanceof Double)))
			{
				Double jpomaPOVValue = (Double) jpmaPOVObject;
				
				// convert to 'actual' percentage value
				jpomaPOVValue /= 100.0;
				
				defaults.setProperty(null, "oe.key.pretrade.jpma.pov", Double.toString(jpomaPOVValue));
			}	

		}
	}
	
	/**
	 * Throws unless the whole of value parses as a number.
	 */
	private static void checkNumber(String value) throws ParseException {
		// Parses from index 0 and compares where parsing stopped with the length: "12abc" stops at
		// 2 of 5 and throws, while "12" ends at 2 of 2 and passes. The default locale decides
		// which grouping and decimal marks are accepted.
		ParsePosition pos = new ParsePosition(0);
		NumberFormat.getInstance().parse(value, pos);
		if (pos.getIndex() != value.length())
		{
			throw new ParseException(value, pos.getIndex());
		}
	}
	
	private void setADVEnabled(boolean isEnabled) {
		percentADVField.setEnabled(isEnabled);
	}
	
	private void setERVEnabled(boolean isEnabled) {
		percentERVField.setEnabled(isEnabled);
	}
	
	private void setVolAvePerWEnabled(boolean isEnabled) {
		volAvePerWField.setEnabled(isEnabled);
	}
	
	/**
	 * Each of the three listeners mirrors its checkbox onto the matching text field's enabled
	 * state; saveTo reads the checkbox, not the field.
	 */
	class ADVEnableActionListener implements ActionListener 
	{
		@Override
		public void actionPerformed(ActionEvent e) 
		{
			PretradeRulesPanel.this.setADVEnabled(enableADV.isSelected());
		}
	}
		
	class ERVEnableActionListener implements ActionListener 
	{
		@Override
		public void actionPerformed(ActionEvent e) 
		{
			PretradeRulesPanel.this.setERVEnabled(enableERV.isSelected());
		}
	}
	
	class VolAvePerWEnableActionListener implements ActionListener 
	{
		@Override
		public void actionPerformed(ActionEvent e) 
		{
			PretradeRulesPanel.this.setVolAvePerWEnabled(enableVolAvePerW.isSelected());
		}
	}
}
