/*
 * Builds a Swing form for choosing a chart's two symbols and its data period, and turns the user's
 * entries back into a HistoryRequestOptions. The constructor lays out the fields, fills them from
 * the given ChartOptions through setDialogInfo, and then lets the data-period combo drive
 * adjustMenus, which swaps the visible inputs and reloads their values. The combo's selected
 * string is the shared state: isIntraday and getTimeInterval derive an interval code from it, and
 * getNumOfDays, setNumOfDays and getChartRequestOptions read whichever field that code makes
 * current. Each symbol field has a MyActionListener, so getSymbolString and getSymbolString2 can
 * report the chosen symbols.
 */
package com.rentazo.fa.view.chart;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.chart.HistoryRequestOptions;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.lang.ChartLangBundle;
import com.rentazo.fa.view.NPanel;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.common.ui.DividerTitle;
import com.rentazo.util.Util;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.text.NumberFormatter;

public class ChartTimeFrame extends JComponent implements
	ActionListener {

    private static ResourceBundle resource = ResourceBundle.getBundle(ChartLangBundle.class.getName());

    private static final String NUM_TICKS_STRING = resource.getString("CTF_NumTicks");
    private static final String NUM_BARS_STRING = resource.getString("CTF_NumBars");
    private static final String DAYS_STRING = resource.getString("CTF_Days");
    private static final String WEEKS_STRING = resource.getString("CTF_Weeks");
    private static final String MONTH_STRING = resource.getString("CTF_Months");
    private static final String TICK_STRING = resource.getString("CTF_Tick");
    private static final String DAILY_STRING = resource.getString("CTF_Daily");
    private static final String WEEKLY_STRING = resource.getString("CTF_Weekly");
    private static final String MONTHLY_STRING = resource.getString("CTF_Monthly");
    private static final String SYMBOL_STRING = resource.getString("CTF_Symbol");
    private static final String SYMBOL2_STRING = resource.getString("CTF_Symbol2");
    private static final String DATAPERIOD_STRING = resource.getString("CTF_DataPeriod");
    private static final String MINUTE_STRING = resource.getString("CTF_Minutes");

    protected final static String DAYS_PANEL = "Just Days";

    protected final static String DAYS_TICK_PANEL = "Days and Tick";

    /**
     * Order matters: DefaultComboBoxModel selects the first entry, so Daily is the starting
     * selection until setDialogInfo picks another.
     */
    private Object[] timeFrameCBList = {DAILY_STRING, WEEKLY_STRING,
	    MONTHLY_STRING, TICK_STRING, MINUTE_STRING};

    private DefaultComboBoxModel timeFrameCBModel = new DefaultComboBoxModel(
	    timeFrameCBList);

    protected JRadioButton numOfBarsRB;

    protected JRadioButton numOfDaysRB;

    protected JFormattedTextField numOfDaysRBTF;

    protected JFormattedTextField numOfBarsRBTF;

    protected JSpinner numOfMinutesPerBarTF;

    protected CardLayout cardLayout;

    // For TICK charts. Default is false
    protected JCheckBox showFormT;
    /**
     * Pre and post minute fields are used only for the tick period, and they are added to the
     * panel only when the user has feature 60 enabled.
     */
    private JFormattedTextField numPreMinutes;
    private JFormattedTextField numPostMinutes;

    private JLabel numOfMinutesPerBarLabel = new JLabel("Minutes Per Bar:");
    private JLabel numPreMinutesLabel = new JLabel("Pre Minutes:");
    private JLabel numPostMinutesLabel = new JLabel("Post Minutes:");

    MyActionListener myActionListenerForSymbol1;
    MyActionListener myActionListenerForSymbol2;
    protected SymbolTextField symbolTF;
    protected SymbolTextField symbolTF2;
    protected JFormattedTextField numOfDaysTF;
    protected JComboBox timeFrameCB;
    protected ChartOptions chartOptions;
    protected JLabel numOfDaysLabel;
    protected JLabel timeFrameLabel;

    /**
     * addPanes must run first because it creates every component that the later steps touch. The
     * combo listener is added only after setDialogInfo has chosen the initial entry, so
     * adjustMenus runs once at the end instead of once for each programmatic selection.
     */
    public ChartTimeFrame(ChartOptions chartOptions) {
	super();
	this.chartOptions = chartOptions;
	addPanes();
	timeFrameCB.addActionListener(this);
	// When an order is being analyzed, only intraday periods stay: Daily, Weekly and Monthly are
	// always removed, and Tick is removed as well when the stored interval is 1005, which leaves
	// Minute alone. Removing the selected entry can change the selection and fire this class's
	// listener.
	if (chartOptions.isAnalyzingOrder()) {
	    int time = chartOptions.getHistoryRequestOptions()
		    .getTimeInterval();
	    if (time == 1005) {
		timeFrameCB.removeItem(TICK_STRING);
	    }
	    timeFrameCB.removeItem(DAILY_STRING);
	    timeFrameCB.removeItem(WEEKLY_STRING);
	    timeFrameCB.removeItem(MONTHLY_STRING);
	}
	adjustMenus();
    }

    /**
     * Returns the resolved symbol once the field has sent a change notification, and the field's
     * text in upper case before that.
     */
    public String getSymbolString() {
	return myActionListenerForSymbol1.getSubscribedString();
    }

    public String getSymbolString2() {
	return myActionListenerForSymbol2.getSubscribedString();
    }

    /**
     * Maps the combo selection to an interval code. For example, Tick selected gives isIntraday
     * false and so 1000. Minute, or any string other than the four fixed periods, counts as
     * intraday and gives 1005.
     */
    protected int getTimeInterval() {
	int timeInterval = 1001;

	String tfString = (String) timeFrameCB.getSelectedItem();

	if (!isIntraday()) {
	    if (DAILY_STRING.equals(tfString))
		timeInterval = 1001;
	    else if (WEEKLY_STRING.equals(tfString))
		timeInterval = 1002;
	    else if (MONTHLY_STRING.equals(tfString))
		timeInterval = 1003;
	    else if (TICK_STRING.equals(tfString))
		timeInterval = 1000;
	} else
	    timeInterval = 1005;

	return timeInterval;
    }

    /**
     * Works on the object returned by clone() rather than the options held by chartOptions, so
     * fields this method does not set keep their stored values. Example: Weekly with "52" in the
     * days field gives interval 1002, dailyNumOfDays and numOfBars both 52, and barSize 0.
     */
    public HistoryRequestOptions getChartRequestOptions() {
	// Read before the branches, so it already comes from the days field that matches the selected
	// period.
	int numOfDays = getNumOfDays();
	HistoryRequestOptions requestOptions = (HistoryRequestOptions) chartOptions
		.getHistoryRequestOptions().clone();

	int timeInterval = 1001;

	String tfString = (String) timeFrameCB.getSelectedItem();
	// Stays 0 for every non-intraday period; only the intraday branch replaces it with the spinner
	// value.
	int barSize = 0;

	// Each of Daily, Weekly and Monthly stores the same count as both the day count and the bar
	// count.
	if (!isIntraday()) {
	    if (DAILY_STRING.equals(tfString)) {
		timeInterval = 1001;
		requestOptions.setDailyNumOfDays(numOfDays);
		requestOptions.setNumOfBars(numOfDays);
	    } else if (WEEKLY_STRING.equals(tfString)) {
		timeInterval = 1002;
		requestOptions.setDailyNumOfDays(numOfDays);
		requestOptions.setNumOfBars(numOfDays);
	    } else if (MONTHLY_STRING.equals(tfString)) {
		timeInterval = 1003;
		requestOptions.setDailyNumOfDays(numOfDays);
		requestOptions.setNumOfBars(numOfDays);
	    } else if (TICK_STRING.equals(tfString)) {
		timeInterval = 1000;
		requestOptions.setTickNumOfDays(numOfDays);
		// The radio pair records whether the user limited the request by days or by tick count.
		boolean isDaysRequest = numOfDaysRB.isSelected();
		requestOptions.setDaysRequest(isDaysRequest);

		// Bit 0x20 mirrors the Show FormT box: when it is ticked, fid is 1 | 0x20 = 0x21 (33),
		// otherwise 1. setDialogInfo reads the same bit back.
		int fid = 1;
		if (isShowFormT())
		    fid |= 0x20;
		requestOptions.setFid(fid);

		// NUM OF BARS
		String numOfBarsString = numOfBarsRBTF.getText();
		// If the tick count does not parse, the exception is swallowed and the cloned numOfBars is
		// kept.
		try {
		    int numBars = Util.parseInt(numOfBarsString);
		    requestOptions.setNumOfBars(numBars);
		    requestOptions.setTickNumOfDays(numOfDays);
		} catch (NumberFormatException e) {
		}

		// POST MINUTES
		String postMinTimeString = numPostMinutes.getText();
		// If the pre or post minutes fail to parse, the error is printed and the stored value is
		// kept, so one bad field does not block the rest of the request.
		try {
		    int postMinuteTime = Util.parseInt(postMinTimeString);
		    requestOptions.setPostMinutes(postMinuteTime);
		} catch (Exception e) {
		    e.printStackTrace();
		}

		// PRE MINUTES
		String preMinTimeString = numPreMinutes.getText();
		try {
		    int preMinuteTime = Util.parseInt(preMinTimeString);
		    requestOptions.setPreMinutes(preMinuteTime);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }

	} else {
	    // A bar count that fails to parse skips setNumOfBars and setFid(1) and leaves their cloned
	    // values. The interval and barSize are already set by then, so they still apply.
	    try {
		timeInterval = 1005;
		Number numOfMinutesPerBar = ((SpinnerNumberModel) numOfMinutesPerBarTF
			.getModel()).getNumber();
		// The spinner model limits this to 1 through 999.
		barSize = numOfMinutesPerBar.intValue();

		requestOptions.setIntradayNumOfDays(numOfDays);
		boolean isDaysRequest = numOfDaysRB.isSelected();
		requestOptions.setDaysRequest(isDaysRequest);

		String numOfBarsString = numOfBarsRBTF.getText();
		int numBars = Util.parseInt(numOfBarsString);
		requestOptions.setNumOfBars(numBars);

		requestOptions.setFid(1);
	    } catch (NumberFormatException e) {
		e.printStackTrace();
	    }
	}// else intraday

	// Set after all branches so that every path, including a failed parse, ends with a consistent
	// interval and bar size.
	requestOptions.setBarSize(barSize);
	requestOptions.setTimeInterval(timeInterval);
	return requestOptions;
    }

    /**
     * Tick (1000) and intraday (1005) keep their day count in the radio-button field, and all
     * other periods use the plain days field. Text that throws NumberFormatException gives 0.
     */
    protected int getNumOfDays() {
	int returnValue = 0;
	JTextField selectedTF = numOfDaysTF;

	int timeInterval = getTimeInterval();
	if ((timeInterval == 1000)
		|| (timeInterval == 1005)) {
	    selectedTF = numOfDaysRBTF;
	}
	// Get Num of Days
	String tfString = selectedTF.getText();
	try {
	    returnValue = Util.parseInt(tfString);
	} catch (NumberFormatException e) {
	}

	return returnValue;
    }

    /**
     * Writes to the same field that getNumOfDays reads for the current period, so the two stay
     * symmetric.
     */
    protected void setNumOfDays(int days) {
	JTextField selectedTF = numOfDaysTF;
	int timeInterval = getTimeInterval();
	if ((timeInterval == 1000)
		|| (timeInterval == 1005)) {
	    selectedTF = numOfDaysRBTF;
	}
	// Set Num of Days
	selectedTF.setText(String.valueOf(days));

    }

    protected boolean isShowFormT() {
	return showFormT.isSelected();
    }

    protected void addPanes() {

	// symbol panel
	JPanel symbolPanel = createSymbolPanel();
	NPanel.addCentered(symbolPanel, this);

	setDialogInfo();
    }

    protected JPanel createSymbolPanel() {

	// Column 1 holds the labels, column 2 is a gap, and column 3 holds the fields, at least 50dlu
	// wide. The row spec expands to 21 rows, with content on rows 1, 2, 4, 6, 7, 9 and every odd
	// row through 21, and gap rows between them. This matches the indexes used in the add calls
	// below.
	FormLayout layout = new FormLayout(
		"d, $lcgap, [50dlu, p]",
		"p, 2*(p, $nlgap), p, 7*(p, $nlgap), p");

	PanelBuilder builder = new PanelBuilder(layout);

	CellConstraints cc = new CellConstraints();
	JLabel symbolLabel = new JLabel(SYMBOL_STRING);
	symbolTF = new SymbolTextField();
	// The index argument is not stored, so both listeners are created the same way.
	myActionListenerForSymbol1 = new MyActionListener(0, symbolTF);
	symbolTF.addSymbolTextFieldChangedListener(myActionListenerForSymbol1);

	JLabel symbolLabel2 = new JLabel(SYMBOL2_STRING);
	symbolTF2 = new SymbolTextField();
	myActionListenerForSymbol2 = new MyActionListener(0, symbolTF2);
	symbolTF2.addSymbolTextFieldChangedListener(myActionListenerForSymbol2);

	builder.add(symbolLabel, cc.xy(1, 2, "right, default"));
	builder.add(symbolTF, cc.xy(3, 2));

	builder.add(symbolLabel2, cc.xy(1, 4, "right, default"));
	builder.add(symbolTF2, cc.xy(3, 4));

	timeFrameLabel = new JLabel(DATAPERIOD_STRING);
	timeFrameLabel.setHorizontalAlignment(SwingConstants.LEFT);
	timeFrameCB = new JComboBox(timeFrameCBModel);
	timeFrameCB.setEditable(false);
	timeFrameCB.setSize(20, 20);

	builder.add(new DividerTitle("", .01f), cc.xyw(1, 6, 3));

	builder.add(timeFrameLabel, cc.xy(1, 7, "right, default"));
	builder.add(timeFrameCB, cc.xy(3, 7));

	numOfDaysLabel = new JLabel(DAYS_STRING);
	numOfDaysLabel.setHorizontalAlignment(SwingConstants.LEFT);

	// daily options
	numOfDaysTF = new JFormattedTextField(NumberFormat.getIntegerInstance());
	((NumberFormatter) numOfDaysTF.getFormatter()).setAllowsInvalid(true);

	builder.add(numOfDaysLabel, cc.xy(1, 9));
	builder.add(numOfDaysTF, cc.xy(3, 9));

	// tick chart options ---------------------------

	numPreMinutes = new JFormattedTextField(NumberFormat.getIntegerInstance());
	((NumberFormatter) numPreMinutes.getFormatter())
		.setAllowsInvalid(false);

	numPostMinutes = new JFormattedTextField(
		NumberFormat.getIntegerInstance());
	((NumberFormatter) numPostMinutes.getFormatter())
		.setAllowsInvalid(false);

	// intraday options

	// minutes per bar
	numOfMinutesPerBarTF = new JSpinner(new SpinnerNumberModel(1, 1, 999,
		1));
	// The spinner's editor also gets a strict formatter, so typed text cannot go outside what
	// NumberFormat accepts.
	JFormattedTextField txt = ((JSpinner.NumberEditor) numOfMinutesPerBarTF
		.getEditor()).getTextField();
	((NumberFormatter) txt.getFormatter())
		.setAllowsInvalid(false);

	numOfBarsRBTF = new JFormattedTextField(
		NumberFormat.getIntegerInstance());
	((NumberFormatter) numOfBarsRBTF.getFormatter())
		.setAllowsInvalid(false);

	numOfDaysRBTF = new JFormattedTextField(
		NumberFormat.getIntegerInstance());
	((NumberFormatter) numOfDaysRBTF.getFormatter()).setAllowsInvalid(false);

	numOfDaysRB = new JRadioButton(DAYS_STRING);
	numOfBarsRB = new JRadioButton(NUM_TICKS_STRING);
	// Typing in a count field selects its radio button, and clicking a radio button focuses its
	// field and selects all of its text. Both directions keep the chosen option and the edited
	// field in step.
	numOfBarsRBTF.addKeyListener(new KeyAdapter() {
	    public void keyTyped(KeyEvent e) {
		numOfBarsRB.setSelected(true);
	    }
	});
	numOfBarsRB.setHorizontalAlignment(SwingConstants.LEFT);
	numOfBarsRB.addActionListener(new ActionListener() {

	    public void actionPerformed(ActionEvent e) {
		numOfBarsRBTF.requestFocus();
		numOfBarsRBTF.setSelectionStart(0);
		numOfBarsRBTF.setSelectionEnd(numOfBarsRBTF.getText().length());
	    }
	});

	numOfDaysRBTF.addKeyListener(new KeyAdapter() {
	    public void keyTyped(KeyEvent e) {
		numOfDaysRB.setSelected(true);
	    }
	});
	numOfDaysRB.setHorizontalAlignment(SwingConstants.LEFT);
	numOfDaysRB.addActionListener(new ActionListener() {

	    public void actionPerformed(ActionEvent e) {
		numOfDaysRBTF.requestFocus();
		numOfDaysRBTF.setSelectionStart(0);
		numOfDaysRBTF.setSelectionEnd(numOfDaysRBTF.getText().length());
	    }
	});

	// checkbox to show form T

	showFormT = new JCheckBox("Show FormT");
	// ButtonGroup
	ButtonGroup dayTickGroup = new ButtonGroup();
	dayTickGroup.add(numOfBarsRB);
	dayTickGroup.add(numOfDaysRB);

	builder.add(numOfMinutesPerBarLabel, cc.xy(1, 11));
	builder.add(numOfMinutesPerBarTF, cc.xy(3, 11));

	builder.add(numOfDaysRB, cc.xy(1, 13));
	builder.add(numOfDaysRBTF, cc.xy(3, 13));
	builder.add(numOfBarsRB, cc.xy(1, 15));
	builder.add(numOfBarsRBTF, cc.xy(3, 15));
	builder.add(showFormT, cc.xy(1, 17));

	if (UserData.getMasterUser().isFeatureEnabled(60)) {
	    builder.add(numPreMinutesLabel, cc.xy(1, 19, "right, default"));
	    builder.add(numPreMinutes, cc.xy(3, 19));
	    builder.add(numPostMinutesLabel, cc.xy(1, 21, "right, default"));
	    builder.add(numPostMinutes, cc.xy(3, 21));
	}

	return builder.getPanel();
    }

    /**
     * Releases both symbol fields; call it when this component is discarded.
     */
    public void dispose() {
	symbolTF.dispose();
	symbolTF2.dispose();
    }

    /**
     * A null symbol shows as an empty string.
     */
    protected String getDisplayString(SymbolData inSymbol) {
	String returnString = "";
	if (inSymbol != null) {
	    returnString = inSymbol.getDisplaySymbolString();
	}
	return returnString;
    }

    /**
     * Requires getSymbolDatas to return at least two entries, because indexes 0 and 1 are read
     * without a check. An interval code outside the five cases leaves the combo on its current
     * entry.
     */
    protected void setDialogInfo() {
	SymbolData[] symbols = chartOptions.getSymbolDatas();

	symbolTF.setText(getDisplayString(symbols[0]), true, false, false);
	symbolTF2.setText(getDisplayString(symbols[1]), true, false, false);
	HistoryRequestOptions requestOptions = chartOptions
		.getHistoryRequestOptions();
	int timeInterval = requestOptions.getTimeInterval();
	switch (timeInterval) {
	case 1000:
	    timeFrameCB.setSelectedItem(TICK_STRING);
	    break;
	case 1001:
	    timeFrameCB.setSelectedItem(DAILY_STRING);
	    break;
	case 1002:
	    timeFrameCB.setSelectedItem(WEEKLY_STRING);
	    break;
	case 1003:
	    timeFrameCB.setSelectedItem(MONTHLY_STRING);
	    break;
	case 1005:
	    timeFrameCB.setSelectedItem(MINUTE_STRING);
	    break;
	}

	if (requestOptions.isDaysRequest()) {
	    numOfDaysRB.setSelected(true);
	} else {
	    numOfBarsRB.setSelected(true);
	}
	// Both day fields get the generic day count first; adjustMenus later overwrites them with the
	// count stored for the selected period.
	numOfDaysTF.setText(Integer.toString(requestOptions.getNumOfDays()));
	numOfDaysRBTF
		.setText(Integer.toString(requestOptions.getNumOfDays()));
	numOfBarsRBTF.setText(Integer.toString(requestOptions.getNumOfBars()));

	if (timeInterval == 1005) {
	    int barSize = requestOptions.getBarSize();
	    // A stored bar size of 0 is shown as 1, the spinner's minimum.
	    if (barSize == 0) {
		barSize = 1;
	    }
	    numOfMinutesPerBarTF.setValue(barSize);
	}

	// for form t
	int fid = requestOptions.getFid();
	// Only turns the box on. When the bit is clear, the box keeps its unselected default.
	if (((fid & 0x20) != 0)) {
	    showFormT.setSelected(true);
	}
    }

    public void actionPerformed(java.awt.event.ActionEvent e) {
	adjustMenus();
    }

    /**
     * Shows the inputs for the current period and reloads their values from the stored options,
     * not from the fields, so switching periods replaces what was typed. Tick shows the days and
     * ticks radio fields, the FormT box and the pre and post minutes. Daily, Weekly and Monthly
     * show one count field labelled Days, Weeks or Months. The default case, intraday, shows the
     * minutes-per-bar spinner and the days and bars radio fields.
     */
    public void adjustMenus() {

	int timeInterval = getTimeInterval();
	switch (timeInterval) {
	case 1000:
	    numOfDaysLabel.setText(DAYS_STRING);
	    // Both day fields get the tick count, so whichever radio button is in use shows the same
	    // number.
	    String tickDays = Integer.toString(chartOptions
		    .getHistoryRequestOptions().getTickNumOfDays());
	    numOfDaysTF.setText(tickDays);
	    numOfDaysRBTF.setText(tickDays);
	    numOfBarsRB.setText(NUM_TICKS_STRING);
	    showFormT.setVisible(true);
	    String preMinutes = Integer.toString(chartOptions
		    .getHistoryRequestOptions().getPreMinutes());
	    numPreMinutes.setText(preMinutes);
	    String postMinutes = Integer.toString(chartOptions
		    .getHistoryRequestOptions().getPostMinutes());
	    numPostMinutes.setText(postMinutes);
	    numOfMinutesPerBarLabel.setVisible(false);
	    numOfMinutesPerBarTF.setVisible(false);
	    numOfDaysLabel.setVisible(false);
	    numOfDaysTF.setVisible(false);
	    numOfDaysRB.setVisible(true);
	    numOfDaysRBTF.setVisible(true);
	    numOfBarsRB.setVisible(true);
	    numOfBarsRBTF.setVisible(true);
	    numPreMinutesLabel.setVisible(true);
	    numPreMinutes.setVisible(true);
	    numPostMinutesLabel.setVisible(true);
	    numPostMinutes.setVisible(true);
	    break;
	case 1001:
	    numOfDaysLabel.setText(DAYS_STRING);
	    // Daily, Weekly and Monthly all read the daily day count, so one stored value serves all
	    // three periods.
	    numOfDaysTF.setText(Integer.toString(chartOptions
		    .getHistoryRequestOptions().getDailyNumOfDays()));
	    numOfMinutesPerBarLabel.setVisible(false);
	    numOfMinutesPerBarTF.setVisible(false);
	    numOfDaysLabel.setVisible(true);
	    numOfDaysTF.setVisible(true);
	    numOfDaysRB.setVisible(false);
	    numOfDaysRBTF.setVisible(false);
	    numOfBarsRB.setVisible(false);
	    numOfBarsRBTF.setVisible(false);
	    showFormT.setVisible(false);
	    numPreMinutesLabel.setVisible(false);
	    numPreMinutes.setVisible(false);
	    numPostMinutesLabel.setVisible(false);
	    numPostMinutes.setVisible(false);
	    break;
	case 1002:
	    numOfDaysLabel.setText(WEEKS_STRING);
	    numOfDaysTF.setText(Integer.toString(chartOptions
		    .getHistoryRequestOptions().getDailyNumOfDays()));
	    numOfMinutesPerBarLabel.setVisible(false);
	    numOfMinutesPerBarTF.setVisible(false);
	    numOfDaysLabel.setVisible(true);
	    numOfDaysTF.setVisible(true);
	    numOfDaysRB.setVisible(false);
	    numOfDaysRBTF.setVisible(false);
	    numOfBarsRB.setVisible(false);
	    numOfBarsRBTF.setVisible(false);
	    showFormT.setVisible(false);
	    numPreMinutesLabel.setVisible(false);
	    numPreMinutes.setVisible(false);
	    numPostMinutesLabel.setVisible(false);
	    numPostMinutes.setVisible(false);
	    break;
	case 1003:
	    numOfDaysLabel.setText(MONTH_STRING);
	    numOfDaysTF.setText(Integer.toString(chartOptions
		    .getHistoryRequestOptions().getDailyNumOfDays()));
	    numOfMinutesPerBarLabel.setVisible(false);
	    numOfMinutesPerBarTF.setVisible(false);
	    numOfDaysLabel.setVisible(true);
	    numOfDaysTF.setVisible(true);
	    numOfDaysRB.setVisible(false);
	    numOfDaysRBTF.setVisible(false);
	    numOfBarsRB.setVisible(false);
	    numOfBarsRBTF.setVisible(false);
	    showFormT.setVisible(false);
	    numPreMinutesLabel.setVisible(false);
	    numPreMinutes.setVisible(false);
	    numPostMinutesLabel.setVisible(false);
	    numPostMinutes.setVisible(false);
	    break;
	default:
	    numOfDaysLabel.setText(DAYS_STRING);
	    String intradayDays = Integer.toString(chartOptions
		    .getHistoryRequestOptions().getIntradayNumOfDays());
	    numOfDaysTF.setText(intradayDays);
	    numOfDaysRBTF.setText(intradayDays);
	    // The same radio button is labelled for ticks in the tick case and for bars here.
	    numOfBarsRB.setText(NUM_BARS_STRING);
	    int barSize = chartOptions.getHistoryRequestOptions().getBarSize();
	    if (barSize == 0) {
		barSize = 1;
	    }
	    numOfMinutesPerBarTF.setValue(barSize);
	    showFormT.setVisible(false);
	    numOfMinutesPerBarLabel.setVisible(true);
	    numOfMinutesPerBarTF.setVisible(true);
	    numOfDaysLabel.setVisible(false);
	    numOfDaysTF.setVisible(false);
	    numOfDaysRB.setVisible(true);
	    numOfDaysRBTF.setVisible(true);
	    numOfBarsRB.setVisible(true);
	    numOfBarsRBTF.setVisible(true);
	    numPreMinutesLabel.setVisible(false);
	    numPreMinutes.setVisible(false);
	    numPostMinutesLabel.setVisible(false);
	    numPostMinutes.setVisible(false);
	    break;
	}

	// Repaints the label's area at once so the relabelled text appears without waiting for the
	// normal repaint.
	paintImmediately(numOfDaysLabel.getBounds());
    }

    protected boolean isIntraday() {

	String selectedTimeValue = (String) timeFrameCB.getSelectedItem();

	// Intraday is the fallback, so Minute, or a null selection from an empty combo, counts as
	// intraday.
	boolean bIsIntraday = true; // default to intraday

	if (WEEKLY_STRING.equals(selectedTimeValue)) {
	    bIsIntraday = false;

	} else if (MONTHLY_STRING.equals(selectedTimeValue)) {
	    bIsIntraday = false;
	} else if (TICK_STRING.equals(selectedTimeValue)) {
	    bIsIntraday = false;
	} else if (DAILY_STRING.equals(selectedTimeValue)) {
	    bIsIntraday = false;
	}
	return bIsIntraday;
    }

    // //////////////////////////////////////////////////////////////////////////////////
    // SYMBOL TRACKING
    // //////////////////////////////////////////////////////////////////////////////////

    private class MyActionListener implements SymbolTextFieldChangedListener {

	private SymbolTextField textField = null;
	/**
	 * Once it is set, this flag is never cleared, so every later call returns the resolved string
	 * instead of the live field text.
	 */
	private boolean symbolReceivedFromSymbolTextFieldNotification = false;
	String subscribedString = null;

	public MyActionListener(int symbolIndex, SymbolTextField textField) {
	    this.textField = textField;
	}

	public boolean symbolHasBeenReceived() {
	    return symbolReceivedFromSymbolTextFieldNotification;
	}

	public String getSubscribedString() {
	    if (symbolHasBeenReceived())
		return subscribedString;
	    return textField.getText().toUpperCase();
	}

	/**
	 * Stores the original string from SymbologyInfo and marks the symbol as received.
	 */
	public void symbolChanged(String newSubscribeSymbol) {
	    SymbologyInfo symbologyInfo = new SymbologyInfo(newSubscribeSymbol);
	    symbologyInfo.getSymbologySymbolString();
	    subscribedString = symbologyInfo.getOriginalString();
	    symbolReceivedFromSymbolTextFieldNotification = true;
	}

	public void targetChanged(NTarget newTarget) {
	}
    }
}
