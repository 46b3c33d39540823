/*
 * Builds a Swing panel that edits a group of TM settings: whether rounding is disabled, four
 * quantity percentages, a minimum share amount, four position-view checkboxes and a target-exec
 * checkbox. The constructor stacks five titled sections in one column, but it loads no values. A
 * caller passes a TMProperties to setDefaults, which copies stored values, or fallbacks, into the
 * controls. applyDefaults goes the other way and writes each control's state back under the same
 * property keys, so the two methods must keep their key strings in step. The controls are fields
 * so that the layout code and both methods work on the same instances.
 */
package com.rentazo.fa.view.tm.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.tm.TMProperties;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Panel for TM General Preferences.
 */
public final class TMGeneralPreferences extends JPanel {
	private static final ResourceHandler STRINGS = Resource.getResource( TradeManagerLangBundle.class);

	/**
	 * These texts are read from the bundle once, when the class is loaded, and every label and
	 * checkbox below takes its caption from them.
	 */
	private static String GENERAL_TITLE = STRINGS.getString("tm.general.General_Title");
	private static String TITLE = STRINGS.getString("tm.general.QUANTITY_AUTO_FILL_Title");
	private static String ROUNDING_TITLE = STRINGS.getString("tm.general.RoundingLabel");
	private static String ROUNDING_SETTINGS_MOVED = STRINGS.getString("tm.general.rounding.settings.moved");
	private static String ROUNDING_DISABLE = STRINGS.getString("tm.general.rounding.disable");
	private static String TOTAL_LESS_LABEL = STRINGS.getString("tm.general.TotalLessThan");
	private static String CLOSE_ENTIRE_LABEL = STRINGS.getString("tm.general.CloseEntire");
	private static String PERCENTAGE_TITLE = STRINGS.getString("tm.general.PercentageLabel");
	private static String SHARES_LABEL = STRINGS.getString("tm.general.SharesLabel");
	private static String OVERRIDE_LABEL = STRINGS.getString("tm.general.OverrideLabel");
	private static String POS_VIEW_TITLE = STRINGS.getString( "tm.general.position.view");
	private static String CYCLE_POS_QTY = STRINGS.getString( "tm.general.cycle.qty.ticket");
	private static String CYCLE_POS_CONTRA_SIDE = STRINGS.getString( "tm.general.cycle.contra.side");
	private static String CYCLE_POS_REFID = STRINGS.getString( "tm.general.cycle.pos.refid");
	private static String CYCLE_POS_ACCOUNT = STRINGS.getString( "tm.general.cycle.pos.account");
	private static String TARGET_EXEC_TITLE = STRINGS.getString( "tm.general.target.exec.title");
	private static String TARGET_EXEC_PROPERTY = STRINGS.getString( "tm.general.target.exec.property");  


	/**
	 * Each spinner gets its Integer model only in getPercentagePanel, so getPercentString's cast
	 * depends on init having run first.
	 */
	private final JSpinner percentOne = new JSpinner();
	private final JSpinner percentTwo = new JSpinner();
	private final JSpinner percentThree = new JSpinner();
	private final JSpinner percentFour = new JSpinner();
	/**
	 * The selection state is stored under dash2.view.disable.rounding; setDefaults falls back to
	 * true when that key is absent.
	 */
	JCheckBox disableRounding = new JCheckBox(ROUNDING_DISABLE);

	private final NumberField numSharesField = new NumberField(6);
	/**
	 * A plain label placed after the shares label in the override row; no property is read or
	 * written for it.
	 */
	private final JLabel closeAllRadio = new JLabel(CLOSE_ENTIRE_LABEL);

	private final JCheckBox cycleQtyChkBx = new JCheckBox( CYCLE_POS_QTY);
	private final JCheckBox cycleContraChkBx = new JCheckBox( CYCLE_POS_CONTRA_SIDE);
	private final JCheckBox cyclePosRefIdChkBx = new JCheckBox( CYCLE_POS_REFID);
	private final JCheckBox cyclePosAcctChkBx = new JCheckBox( CYCLE_POS_ACCOUNT);
	private final JCheckBox targetExec = new JCheckBox(TARGET_EXEC_PROPERTY);

	/**
	 * Only builds the UI; the controls show their constructor state until setDefaults is called.
	 */
	public TMGeneralPreferences() {
		init();
	}

	protected void init() {
		JPanel roundingPanel = getRoundingPanel();
		JPanel percentPanel = getPercentagePanel();
		JPanel overridePanel = getOverridePanel();
		JPanel positionViewPanel = getPositionViewPanel();
		JPanel targetExecPanel = getTargetExecPanel();

		CellConstraints cell = new CellConstraints();
		// Rounding takes its preferred width in column 1, column 2 is a fixed 5px gap, and the
		// percentage panel in column 3 grows to take the rest of the width.
		JPanel roundPercentPanel = new JPanel(new FormLayout("default, 5px, fill:default:grow",
		"fill:default:grow"));
		roundPercentPanel.add(roundingPanel, cell.xy(1, 1));
		roundPercentPanel.add(percentPanel, cell.xy(3, 1));

		// layout main panel
		setLayout(new FormLayout("fill:default:grow",
		"default, 5px, default, 5px, default, 5px, default, 5px, default, 5px"));
		// Content sits on the odd rows 1, 3, 5, 7 and 9, with the 5px gap rows between them and a
		// trailing gap at row 10.
		add(ViewDefaults.getTitleDivider(TITLE, 0), cell.xy(1, 1));
		add(roundPercentPanel, cell.xy(1, 3));
		add(overridePanel, cell.xy(1, 5));
		add(positionViewPanel, cell.xy(1, 7));
		add(targetExecPanel, cell.xy(1,9));

		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		setName(GENERAL_TITLE);
		setOpaque(false);

		// Runs after the section builders, so for spinners two to four the names set here replace
		// the ones given in getPercentagePanel.
		setComponentNames();
	}

	/**
	 * For the first spinner this names its editor, not the spinner, so the spinner itself keeps
	 * the name "spinner.percent.one".
	 */
	private void setComponentNames() {
		percentOne.getEditor().setName("spinner.1");
		percentTwo.setName("spinner.2");
		percentThree.setName("spinner.3");
		percentFour.setName("spinner.4");

		numSharesField.setName("field.number.shares");
		cycleQtyChkBx.setName("checkbox.cycle.qty");
		cycleContraChkBx.setName("checkbox.contra.side");
		cyclePosRefIdChkBx.setName("checkbox.pos.refid");
		cyclePosAcctChkBx.setName("checkbox.pos.acct");
		disableRounding.setName("checkbox.disable.rounding");
		targetExec.setName("fine.i.will.also.fix.z.hobo.suit");	
	}

	protected JPanel getRoundingPanel() {
		// Two equal-height rows: the notice label on top and the disable checkbox below.
		JPanel roundPanel = new JPanel(new GridLayout(2, 1));
		roundPanel.setBorder(ViewDefaults.getTitleBorder(ROUNDING_TITLE));
		JLabel settingsMovedLabel = new JLabel(ROUNDING_SETTINGS_MOVED);
		// The wider right inset keeps the notice text apart from the titled border.
		settingsMovedLabel.setBorder(new EmptyBorder(3, 10, 3, 25));
		roundPanel.add(settingsMovedLabel);
		roundPanel.add(disableRounding);
		return roundPanel;
	}

	protected JPanel getPercentagePanel() {
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setOpaque(false);
		JPanel percentPanel = new JPanel(new GridLayout(4, 1));
		percentPanel.setOpaque(false);
		mainPanel.setBorder(ViewDefaults.getTitleBorder(PERCENTAGE_TITLE));

		// Each model starts at 100 and allows whole numbers from 0 to 100 in steps of 1;
		// setDefaults then replaces the start value.
		percentOne.setModel(new SpinnerNumberModel(100, 0, 100, 1));
		percentOne.setName("spinner.percent.one");
		percentPanel.add(percentOne);
		percentTwo.setModel(new SpinnerNumberModel(100, 0, 100, 1));
		percentTwo.setName("spinner.percent.two");
		percentPanel.add(percentTwo);
		percentThree.setModel(new SpinnerNumberModel(100, 0, 100, 1));
		percentThree.setName("spinner.percent.three");
		percentPanel.add(percentThree);
		percentFour.setModel(new SpinnerNumberModel(100, 0, 100, 1));
		percentFour.setName("spinner.percent.four");
		percentPanel.add(percentFour);

		// WEST keeps the spinners at their preferred width instead of stretching them across the
		// panel.
		mainPanel.add(percentPanel, BorderLayout.WEST);
		return mainPanel;
	}

	protected JPanel getOverridePanel() {
		JPanel mainPanel = new JPanel(new BorderLayout());

		JPanel overridePanel = new JPanel();
		overridePanel.setOpaque(false);
		overridePanel.setLayout(new BoxLayout(overridePanel, BoxLayout.Y_AXIS));

		JPanel topPanel = new JPanel();
		topPanel.setOpaque(false);
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));

		JLabel totalLessLabel = new JLabel(TOTAL_LESS_LABEL);
		JLabel sharesLabel = new JLabel(SHARES_LABEL);

		topPanel.add(totalLessLabel);
		topPanel.add(numSharesField);
		topPanel.add(sharesLabel);
		topPanel.add(closeAllRadio);
		// Glue takes up the leftover width so the row's items stay packed to the left.
		topPanel.add(Box.createHorizontalGlue());

		// Pinning the minimum and maximum to the preferred size stops the horizontal BoxLayout
		// from stretching or squeezing the field.
		Dimension dim = numSharesField.getPreferredSize();
		numSharesField.setMinimumSize(dim);
		numSharesField.setMaximumSize(dim);

		// This row holds only glue, so it adds no visible content.
		JPanel middlePanel = new JPanel();
		middlePanel.setOpaque(false);
		middlePanel.setLayout(new BoxLayout(middlePanel, BoxLayout.X_AXIS));
		middlePanel.add(Box.createHorizontalGlue());

		overridePanel.add(topPanel);
		overridePanel.add(middlePanel);

		mainPanel.add(overridePanel, BorderLayout.NORTH);
		mainPanel.setBorder(ViewDefaults.getTitleBorder(OVERRIDE_LABEL));
		mainPanel.setOpaque(false);
		return mainPanel;
	}


	private JPanel getPositionViewPanel() {
		// "wrap 1" gives a single column, so each checkbox sits on its own row.
		JPanel mainPanel = new JPanel( new MigLayout( "wrap 1"));
		mainPanel.setBorder(ViewDefaults.getTitleBorder( POS_VIEW_TITLE));
		mainPanel.add( cycleQtyChkBx);
		mainPanel.add( cycleContraChkBx);
		mainPanel.add( cyclePosRefIdChkBx);
		mainPanel.add( cyclePosAcctChkBx);
		return mainPanel;
	}

	private JPanel getTargetExecPanel() {
		JPanel panel = new JPanel(new MigLayout( "wrap 1"));
		panel.setBorder(ViewDefaults.getTitleBorder( TARGET_EXEC_TITLE));
		panel.add( targetExec);
		return panel;
	} 


	/**
	 * Each control takes its stored value or a fallback. For example, with no
	 * dash2.view.quantity.percent2 key, spinner two shows 75; the full fallback set is 100, 75, 50
	 * and 25, with 100 minimum shares, rounding disabled, and all five other checkboxes cleared.
	 */
	public void setDefaults(TMProperties defaults) {
		boolean disableRoundingProperty =
				defaults.getBooleanProperty("dash2.view.disable.rounding", true);
		disableRounding.setSelected(disableRoundingProperty);

		int percent = defaults.getIntProperty("dash2.view.quantity.percent1", 100);
		percentOne.setValue(percent);
		percent = defaults.getIntProperty("dash2.view.quantity.percent2", 75);
		percentTwo.setValue(percent);
		percent = defaults.getIntProperty("dash2.view.quantity.percent3", 50);
		percentThree.setValue(percent);
		percent = defaults.getIntProperty("dash2.view.quantity.percent4", 25);
		percentFour.setValue(percent);

		int overrideAmount = defaults.getIntProperty("dash2.view.quantity.minimum.shares", 100);
		numSharesField.setValue(overrideAmount);

		boolean cycleOpenPosQty = defaults.getBooleanProperty( "dash2.view.general.cycle.open.pos.to.ord.ticket", false);
		cycleQtyChkBx.setSelected( cycleOpenPosQty);

		boolean cycleOpenPosContraSide = defaults.getBooleanProperty( "dash2.view.general.cycle.open.pos.contra.side", false);
		cycleContraChkBx.setSelected( cycleOpenPosContraSide);

		boolean cycleOpenPosRefId = defaults.getBooleanProperty( "dash2.view.general.cycle.open.pos.refid", false);
		cyclePosRefIdChkBx.setSelected( cycleOpenPosRefId);

		boolean cycleOpenPosAcct = defaults.getBooleanProperty( "dash2.view.general.cycle.open.pos.account", false);
		cyclePosAcctChkBx.setSelected( cycleOpenPosAcct);

		boolean targetExecEnabled = defaults.getBooleanProperty( "tm.general.target.exec", false);
		targetExec.setSelected( targetExecEnabled);	
	}

	public void applyDefaults(TMProperties defaults) {

		// Boxing to Boolean lets toString produce the text "true" or "false" that setDefaults
		// reads back through getBooleanProperty.
		Boolean disableRoundingValue = disableRounding.isSelected();
		defaults.setProperty("dash2.view.disable.rounding", disableRoundingValue.toString());

		// A percentage is written only when the spinner has a value; a null leaves the stored
		// value unchanged.
		String percentStr = getPercentString(percentOne);
		if (percentStr != null) {
			defaults.setProperty("dash2.view.quantity.percent1", percentStr);
		}

		percentStr = getPercentString(percentTwo);
		if (percentStr != null) {
			defaults.setProperty("dash2.view.quantity.percent2", percentStr);
		}

		percentStr = getPercentString(percentThree);
		if (percentStr != null) {
			defaults.setProperty("dash2.view.quantity.percent3", percentStr);
		}

		percentStr = getPercentString(percentFour);
		if (percentStr != null) {
			defaults.setProperty("dash2.view.quantity.percent4", percentStr);
		}

		// The field text is stored as is, without parsing. Empty or null text skips the write, so
		// the previous minimum stays in the properties.
		String overrideAmountString = numSharesField.getText();
		if ((overrideAmountString != null) && (overrideAmountString.length() > 0)) {
			defaults.setProperty("dash2.view.quantity.minimum.shares", overrideAmountString);
		} 

		Boolean cycleOpenPosQty = cycleQtyChkBx.isSelected();
		defaults.setProperty( "dash2.view.general.cycle.open.pos.to.ord.ticket", cycleOpenPosQty.toString());

		Boolean cycleOpenPosContraSide = cycleContraChkBx.isSelected();
		defaults.setProperty( "dash2.view.general.cycle.open.pos.contra.side", cycleOpenPosContraSide.toString());

		Boolean cycleOpenPosRefId = cyclePosRefIdChkBx.isSelected();
		defaults.setProperty( "dash2.view.general.cycle.open.pos.refid", cycleOpenPosRefId.toString());

		Boolean cycleOpenPosAcct = cyclePosAcctChkBx.isSelected();
		defaults.setProperty( "dash2.view.general.cycle.open.pos.account", cycleOpenPosAcct.toString());

		Boolean isTargetExec = targetExec.isSelected();
		defaults.setProperty( "tm.general.target.exec", isTargetExec.toString());
	}

	/**
	 * Returns the spinner's Integer as a decimal string, such as "75", or null when the spinner
	 * has no value. The cast holds because getPercentagePanel installs Integer-based
	 * SpinnerNumberModels.
	 */
	protected String getPercentString(JSpinner percentSpinner) {
		String percentStr = null;
		Integer percentVal = (Integer) percentSpinner.getValue();
		if (percentVal != null) {
			percentStr = percentVal.toString();
		}
		return percentStr;
	}

	/**
	 * Shows the panel in a frame after loading it from a newly constructed TMProperties;
	 * setDefaults runs before pack so the controls show values when first laid out.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		TMGeneralPreferences panel = new TMGeneralPreferences();
		TMProperties defaults = new TMProperties();
		panel.setDefaults(defaults);
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(panel, BorderLayout.CENTER);
		frame.pack();
		frame.setVisible(true);
	}
}
