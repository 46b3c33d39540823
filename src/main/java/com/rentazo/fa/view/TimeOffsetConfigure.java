/*
 * Builds a panel where a time is chosen either as an offset from "Now" or "Close" (a sign combo
 * plus a time-only TimeButton) or as a "Fixed" time in an AlgoParamTimeButton. The mode combo
 * drives updateState, which shows either the offset panel or the fixed button in the same layout
 * cell and enables the sign only for Close. setValue parses a semicolon-delimited string such as
 * "Close;-;00:15:00" into the controls. getValue writes them back in that form, or as a
 * yyyyMMdd-HH:mm:ss stamp for fixed times. The boolean overloads choose New York time when true,
 * and the no-argument getValue uses it.
 */
package com.rentazo.fa.view;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.algoGenetics.AGInputParameter;
import com.rentazo.fa.data.oe.algo.AlgoDateTimeHelper;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

/** a panel to configure start/end time for algorithms */
public class TimeOffsetConfigure extends JPanel implements ActionListener {
    /**
     * Separator between mode, sign and offset in value strings; it is public and mutable, so
     * changing it affects parsing and output for every instance.
     */
    public static String DELIMETER = ";";
    private static final TimeZone easternTZ = TimeZone.getTimeZone("America/New_York");
    private static String[] mathValues = {"+", "-"};
    /**
     * The literal entries are also compared in updateState, setValueAsTimeOffset, getValue and
     * isFixed, so renaming one means changing every use.
     */
    private static String[] timeValues = {"Now", "Close", "Fixed"};
    /**
     * Used when removeFixedStatic is true, leaving no way to select a fixed time.
     */
    private static String[] timeValuesNoStatic = {"Now", "Close"};
    private JComboBox field;
    private JComboBox math;
    private TimeButton minSecOffset;
    private AlgoParamTimeButton timeButton;
    private JPanel variablePanel;
    /**
     * When true, the mode column gets an 80px minimum width in its form spec.
     */
    private boolean adjustPreferredSize = true;


    /** Creates a new instance of TimeOffsetConfigure */
    public TimeOffsetConfigure(String title, boolean timeAndDate, boolean showSeconds) {
        // The title sets the initial mode: titles starting with "End" or "*End" start on Close,
        // and all others start on Now. Listeners are attached last, so the initial selection fires
        // nothing and updateState is called explicitly.
        initControls(timeAndDate, showSeconds, false);
        if (title.startsWith("End") || title.startsWith("*End")) {
            field.setSelectedItem("Close");
        } else {
            field.setSelectedItem("Now");
        }
        updateState();
        initListeners();
    }

    /** Creates a new instance of TimeOffsetConfigure */
    public TimeOffsetConfigure(boolean timeAndDate, boolean isStartTime, boolean isEndTime,
                               boolean isFixedTime, boolean showSeconds) {
        this(timeAndDate, isStartTime, isEndTime, isFixedTime, true, showSeconds);
    }

    public TimeOffsetConfigure(boolean timeAndDate, boolean isStartTime, boolean isEndTime,
                               boolean isFixedTime, boolean adjustPreferredSize, boolean showSeconds) {
        this(timeAndDate, isStartTime, isEndTime, isFixedTime, adjustPreferredSize, showSeconds, false);
    }

    public TimeOffsetConfigure(boolean timeAndDate, boolean isStartTime, boolean isEndTime,
                               boolean isFixedTime, boolean adjustPreferredSize, boolean showSeconds, boolean removeFixedStatic) {
        // Assigned before initControls because that method reads it to choose the layout.
        this.adjustPreferredSize = adjustPreferredSize;
        initControls(timeAndDate, showSeconds, removeFixedStatic);
        // End takes precedence over fixed, and Now is the default.
        if (isEndTime) {
            field.setSelectedItem("Close");
        } else if (isFixedTime) {
            field.setSelectedItem("Fixed");
        } else {
            field.setSelectedItem("Now");
        }
        updateState();
        initListeners();
    }

    private void initListeners() {
        field.addActionListener(this);
    }

    private void initControls(boolean timeAndDate, boolean showSeconds, boolean removeFixedStatic) {
        if (removeFixedStatic) {
            // With "Fixed" missing from the list, updateState never shows the fixed-time button.
            field = new JComboBox(timeValuesNoStatic);
        } else {
            field = new JComboBox(timeValues);
        }
        math = new JComboBox(mathValues);
        math.setPrototypeDisplayValue("+ ");     // needed for better display layout
        math.setEnabled(false);
        // The offset is a time-only button; "0" matches neither time pattern, so it starts at
        // 00:00:00.
        minSecOffset = new TimeButton(false);
        minSecOffset.setSeconds(showSeconds);
        minSecOffset.setTime("0");
        timeButton = new LocalTimeButton(timeAndDate);
        timeButton.setTime("0");
        CellConstraints cell = new CellConstraints();
        // put the variable fields inside a panel
        variablePanel = new JPanel(new FormLayout("default, 2px, default", "fill:default"));
        variablePanel.add(math, cell.xy(1, 1));
        variablePanel.add(minSecOffset, cell.xy(3, 1));

        if (adjustPreferredSize) {
            // add panel with the fixed field and variable comps
            setLayout(new FormLayout("fill:[80px,default], 2px, left:default:grow", "fill:default"));
        } else {
            setLayout(new FormLayout("fill:default, 2px, left:default:grow", "fill:default"));
        }
        // variablePanel and timeButton share cell (3,1); updateState keeps one of them visible for
        // each of the three modes.
        add(field, cell.xy(1, 1));
        add(variablePanel, cell.xy(3, 1));
        add(timeButton, cell.xy(3, 1));

    }

    public void setEditable(boolean choice) {
        minSecOffset.setEnabled(choice);
        timeButton.setEnabled(choice);
    }

    /**
     * Explicitly set sizes are ignored, so the computed size below is what gets used.
     */
    public void setPreferredSize(Dimension pref) {
        return;
    }

    /**
     * Raises the height to that of the taller of the two overlapping controls, so the panel is
     * tall enough for whichever one is shown.
     */
    public Dimension getPreferredSize() {
        Dimension pref = super.getPreferredSize();
        Dimension dim1 = variablePanel.getPreferredSize();
        Dimension dim2 = timeButton.getPreferredSize();
        if (pref.height < dim1.height) {
            pref.height = dim1.height;
        }
        if (pref.height < dim2.height) {
            pref.height = dim2.height;
        }

        return pref;
    }

    public void actionPerformed(ActionEvent e) {
        updateState();
    }

    /**
     * Now shows the offset panel with the sign locked to "+", Close makes the sign editable, and
     * Fixed shows only the fixed-time button. Any other value leaves visibility unchanged.
     */
    private void updateState() {
        String selectedItem = (String) field.getSelectedItem();

        if ("Now".equalsIgnoreCase(selectedItem)) {
            variablePanel.setVisible(true);
            timeButton.setVisible(false);
            math.setEnabled(false);
            math.setSelectedIndex(0);
        } else if ("Close".equalsIgnoreCase(selectedItem)) {
            variablePanel.setVisible(true);
            timeButton.setVisible(false);
            math.setEnabled(true);
        } else if ("Fixed".equalsIgnoreCase(selectedItem)) {
            variablePanel.setVisible(false);
            timeButton.setVisible(true);
            math.setEnabled(false);
        }
    }

    /**
     * Pads to three colon-separated fields with "00" and drops any beyond three; for example,
     * "9:30" becomes "9:30:00".
     */
    private String convertTimeText(String inText) {
        System.out.println("in text: " + inText);
        Pattern delimiter = Pattern.compile(":");
        String[] tokens = delimiter.split(inText);
        StringBuffer stringBuffer = new StringBuffer();
        for (int index = 0; index < 3; index++) {
            if (index < tokens.length) {
                stringBuffer.append(tokens[index]);
            } else {
                stringBuffer.append("00");
            }
            if (index != 2) {
                stringBuffer.append(':');
            }
        }
        System.out.println("out text: " + stringBuffer.toString());
        return stringBuffer.toString();
    }

    /**
     * Given the time parameters, will set either a fixed time or an offset time.
     * 
     * @param  timeParameters - Time value as an array of strings. Either 1 or 2-3 parameters
     * @param  valueTimeZone - Time zone for the 1st option to use, if null, will use local time zone
     * @param  setToToday - boolean to set parsed date to today
     * @param  fixOnlyOldDatesToToday - boolean to set parsed date to today if before today, otherwise will keep parsed
     *         date
     */
    private void setValueAsTimeOffset(String[] timeParameters, TimeZone valueTimeZone, boolean setToToday,
                                      boolean fixOnlyOldDatesToToday) {
        // A single non-empty token that is not an offset is a fixed time. It is shown either as a
        // raw input-parameter reference or as a time string parsed with the given zone and date
        // options.
        boolean isOffsetTime = AlgoDateTimeHelper.isOffsetTime(timeParameters);
        if (timeParameters.length == 1 && timeParameters[0].length() > 0 && !isOffsetTime) {    // fixed type and time
            field.setSelectedItem("Fixed");

            if (AGInputParameter.isInputParameterReference(timeParameters[0])) {
                // is an input parameter reference
                timeButton.setText(timeParameters[0]);
            } else {
                timeButton.setTime(timeParameters[0], valueTimeZone, setToToday, fixOnlyOldDatesToToday);
            }
        }
        if (isOffsetTime) {
            // Offset tokens begin with the mode, and anything other than "Now" is treated as
            // Close.
            if (timeParameters[0].equalsIgnoreCase("Now")) {
                field.setSelectedItem("Now");
            } else {
                field.setSelectedItem("Close");
            }
        }

        // Example: "Close;-;00:15:00" splits into three tokens, selecting Close, "-" and an offset
        // of 00:15:00. With two or fewer tokens, such as "Now;+" or a fixed time, the sign falls
        // back to "+" and the offset to "0".
        if (timeParameters.length > 2) {    // only look if there is enough length to determine the offset sign
            if (timeParameters[1].equalsIgnoreCase("+")) {
                math.setSelectedItem("+");
            } else {
                math.setSelectedItem("-");
            }
        } else {
            math.setSelectedItem("+");
        }

        if (timeParameters.length >= 3) {
            // The offset is parsed as a local time-only value, and text that matches neither
            // pattern becomes 00:00:00.
            minSecOffset.setTime(timeParameters[2]);
        } else {
            minSecOffset.setTime("0");
        }

    }

    private void setValueAsTimeValue(String[] timeParameters) {
    }

    public void setValue(Object obj, boolean initValueIsEasternTime, boolean setToToday) {
        setValue(obj, initValueIsEasternTime, setToToday, false);
    }

    /**
     * true maps to New York time; false maps to null, meaning the local zone.
     */
    public void setValue(Object obj, boolean initValueIsEasternTime, boolean setToToday, boolean fixOnlyOldDatesToToday) {
        TimeZone initTimeZone = null;
        if (initValueIsEasternTime) {
            initTimeZone = easternTZ;
        }
        setValue(obj, initTimeZone, setToToday, fixOnlyOldDatesToToday);
    }

    public void setValue(Object value, TimeZone valueTimeZone, boolean setToToday) {
        setValue(value, valueTimeZone, setToToday, false);
    }

    public void setValue(Object value, TimeZone valueTimeZone, boolean setToToday, boolean fixOnlyOldDatesToToday) {
        // Values that are not strings are ignored; a string is split on DELIMETER first.
        if (value instanceof String) {
            Pattern delimiter = Pattern.compile(DELIMETER);
            String[] tokens = delimiter.split((String) value);

            if (tokens.length > 0) {
                setValueAsTimeOffset(tokens, valueTimeZone, setToToday, fixOnlyOldDatesToToday);
            } else {

                delimiter = Pattern.compile(":");
                tokens = delimiter.split((String) value);
                if (tokens.length > 0) {
                    setValueAsTimeValue(tokens);
                } else {
                    delimiter = Pattern.compile(",");
                    tokens = delimiter.split((String) value);
                    if (tokens.length > 0) {
                        setValueAsTimeValue(tokens);
                    }
                }
            }
            updateState();
        }
    }

    public String getValue() {
        return getValue(true);
    }

    public String getValue(boolean getEasternTime) {
        TimeZone desiredTimeZone = null;
        if (getEasternTime) {
            desiredTimeZone = easternTZ;
        }
        return getValue(desiredTimeZone);
    }

    /**
     * Offset modes are written as mode, sign and offset joined by DELIMETER, where the offset is
     * the offset button's label, or "0" when that label is empty. Fixed mode writes the raw
     * parameter reference, or the value formatted in the desired zone, or "NOW" when the calendar
     * is null.
     */
    public String getValue(TimeZone desiredTimeZone) {
        StringBuffer buf = new StringBuffer();
        Object item = field.getSelectedItem();
        // A missing mode is treated as Now and a missing sign as "+".
        if (item == null) {
            item = timeValues[0];
        }
        if (!"Fixed".equals(item)) {
            buf.append(item);
            item = math.getSelectedItem();
            if (item == null) {
                item = mathValues[0];
            }
            buf.append(DELIMETER).append(item.toString());
            String offset = minSecOffset.getText();
            if (offset == null || offset.length() <= 0) {
                offset = "0";
            }
            buf.append(DELIMETER).append(offset);
        } else {

            if (AGInputParameter.isInputParameterReference(timeButton.getText())) {
                // is an input parameter reference
                buf.append(timeButton.getText());
            } else {
                // A null zone leaves the formatter in the local zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
                if (desiredTimeZone != null) {
                    sdf.setTimeZone(desiredTimeZone);
                }

                if (timeButton.getCalendar() == null) {
                    buf.append("NOW");
                } else {
                    buf.append(sdf.format(timeButton.getCalendar().getTime()));
                }
            }
        }
        return buf.toString();
    }

    public String toString() {
        return getValue();
    }

    public JComboBox getTimeField() {
        return field;
    }

    public JButton getMinuteOffsetField() {
        return minSecOffset;
    }

    public JButton getFixedTimeField() {
        return timeButton;
    }

    public boolean isFixed() {
        // Requires a selected mode.
        return field.getSelectedItem().equals("Fixed");
    }

    /**
     * Fixed-time button with fixed margins and a minimum width wide enough for a full clock string
     * plus the info icon.
     */
    private class LocalTimeButton extends AlgoParamTimeButton {
        private Insets insets = new Insets(2, 4, 2, 4);

        /** Creates a new instance of LocalTimeButton */
        LocalTimeButton(boolean timeAndDate) {
            super(timeAndDate, true);
            // The insets field is already set here, because field initializers run before the
            // constructor body.
            super.setMargin(insets);
        }

        public Dimension getPreferredSize() {
            Dimension pref = super.getPreferredSize();
            Insets insets = getInsets();
            Icon icon = getInfoIcon();
            FontMetrics fm = getFontMetrics(getFont());
            //  leave room for info icon...
            int width = fm.stringWidth("23:24:25 ");
            width = width + insets.left + insets.right;
            if (icon != null) {
                width = width + icon.getIconWidth();
                width = width + getIconTextGap();
            }
            if (pref.width < width) {
                pref.width = width;
            }
            return pref;
        }

        public void setMargin(Insets insets) {
            super.setMargin(insets);
        }

        /**
         * Returns the fixed margins as the insets, which the width calculation above also uses.
         */
        public Insets getInsets() {
            return insets;
        }
    }

    /**
     * Manual preview showing one panel, which starts on Now because its title does not begin with
     * End.
     */
    public static void main(String[] args) {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ignoreIt) {
        }
        JFrame frame = new JFrame();
        TimeOffsetConfigure timeOffsetConfigure = new TimeOffsetConfigure("Time Test", true, true);
        frame.getContentPane().add(timeOffsetConfigure);
        frame.setSize(400, 500);
        frame.setVisible(true);

    }

}
