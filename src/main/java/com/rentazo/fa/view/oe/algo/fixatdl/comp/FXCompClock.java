/*
 * Provides a date/time parameter field that builds one of three widgets on first use: an
 * NTimeSpinner, an AlgoParamTimeButton, or a TimeOffsetConfigure in template mode. initComponent
 * (run through getFieldComponent) must come first, because it sets hasDate, hasTime, hasSeconds
 * and parameterFormat, which every later setter and display method reads. Values enter through
 * setControlValue, which converts them with FXAlgoUtil.toTimeStampValue into a TimeDate, resolves
 * offsets, moves past times to today and loads the widget. getControlValue turns the widget's
 * calendar back into a TimeDate. lastNonNullValue keeps the last value shown before the field was
 * cleared, and the component state is saved as an epoch-millisecond string.
 */
package com.rentazo.fa.view.oe.algo.fixatdl.comp;

import com.rentazo.fa.data.oe.algo.AlgoDateTimeHelper;
import com.rentazo.fa.data.oe.algo.fixatdl.FXAlgoUtil;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterDateTimeT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterUTCTimeOnlyT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterUTCTimestampT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.TimeDate;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlClockT;
import com.rentazo.fa.view.AlgoParamTimeButton;
import com.rentazo.fa.view.TimeOffsetConfigure;
import com.rentazo.fa.view.common.ui.NTimeSpinner;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.swing.JComponent;

public class FXCompClock extends FXComponent implements ItemListener {
    /**
     * Zone used for template values, both when loading them in setControlValue and when saving
     * them in getComponentState.
     */
    private static final TimeZone GMT_TZ = TimeZone.getTimeZone("GMT0");
    /**
     * Each instance has its own formatters. The plain patterns serve toDisplayValue and the
     * spinner fallback in toSummaryDisplayValue.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private final SimpleDateFormat timeFormatHHMMSS = new SimpleDateFormat("HH:mm:ss");
    private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MMM d, HH:mm");
    private final SimpleDateFormat dateTimeFormatHHMMSS = new SimpleDateFormat("MMM d, HH:mm:ss");
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d");

    /**
     * Patterns with a zone suffix, picked by getDisplayValueFormat for summary text.
     */
    private final SimpleDateFormat timeFormatTz = new SimpleDateFormat("HH:mm z");
    private final SimpleDateFormat timeFormatHHMMSSTz = new SimpleDateFormat("HH:mm:ss z");
    private final SimpleDateFormat dateTimeFormatTz = new SimpleDateFormat("MMM d, HH:mm z");
    private final SimpleDateFormat dateTimeFormatHHMMSSTz = new SimpleDateFormat("MMM d, HH:mm:ss z");
    private final SimpleDateFormat dateFormatTz = new SimpleDateFormat("MMM d");

    /**
     * After initComponent, exactly one of component and templateComponent is set. component holds
     * whichever of timeButton or timeSpinner was built.
     */
    private ControlClockT control = null;
    private JComponent component = null;
    private AlgoParamTimeButton timeButton = null;
    private NTimeSpinner timeSpinner = null;
    private TimeOffsetConfigure templateComponent = null;
    private boolean rentazoClock = false;
    /**
     * These default to true and are reset on each first build from the parameter. Without time,
     * hasSeconds is forced to false.
     */
    private boolean hasDate = true;
    private boolean hasTime = true;
    private boolean hasSeconds = true;
    private String parameterFormat = null;
    /**
     * Updated whenever the widget holds a value, and also captured just before a null clears it,
     * so getLastNotNullControlValue still returns what was on screen.
     */
    private Object lastNonNullValue = null;

    public FXCompClock(ControlClockT control) {
        super(control);
        this.control = control;
        rentazoClock = control.isRentazoClock();
    }

    public void dispose() {
        super.dispose();
        timeButton = null;
        timeSpinner = null;
        control = null;
        component = null;
        templateComponent = null;
    }

    /**
     * UTC timestamp and time-only parameters get today's date, read in the local market zone. In
     * init mode 1, a time already past becomes "now": an init value of 09:30 read at 10:00 gives a
     * timestamp below currentTimeMillis, so "now" is returned. An init string that fails to parse
     * returns null.
     */
    public TimeDate getInitValue() {
        String value = control.getInitValue();
        if (value != null && value.length() != 0) {
            TimeDate timedate = FXAlgoUtil.toTimeStampValue(value, this.parameterFormat, this.control.getLocalMktTz());
            if (timedate != null) {
                ParameterT parameter = getParameter();
                if (parameter instanceof ParameterUTCTimestampT || parameter instanceof ParameterUTCTimeOnlyT) {
                    timedate.setTodaysDate(control.getLocalMktTz());
                }
                if (control.getInitValueMode() == 1) {
                    if (timedate.getTimestamp() != null) {
                        long now = System.currentTimeMillis();
                        if (timedate.getTimestamp() < now) {
                            return new TimeDate("now");
                        }
                    }
                }
            }
            return timedate;
        } else {
            // With no init string, defaults are chosen in this order: start means now, end means
            // close, duration means today at midnight, then a guess from the label, then the
            // template, Rentazo or plain defaults.
            if (isStartTime()) {
                return new TimeDate("now");
            } else if (isEndTime()) {
                return new TimeDate("close");
            } else if (isDurationTime()) {
                // Midnight today, with every time field at zero, stands for a zero-length duration
                // on the spinner.
                GregorianCalendar calendar = new GregorianCalendar();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                return new TimeDate(calendar.getTimeInMillis());
            }

            // Only used when the parameter does not flag start or end itself. For example, the
            // label "Start Time:" normalizes to "starttime" and gives "now".
            if (!isTimeTypeSpecified()) {
                if (isStartTimeLabel(getLabel())) {
                    return new TimeDate("now");
                } else if (isEndTimeLabel(getLabel())) {
                    return new TimeDate("close");
                }
            }

            if (isTemplate()) {
                return null;
            } else if (isRentazoClock()) {
                return new TimeDate("close");
            } else {
                return new TimeDate("now");
            }
        }
    }

    /**
     * Builds lazily and returns the spinner or button if one exists, otherwise the template
     * widget.
     */
    public JComponent getFieldComponent() {
        initComponent();
        if (this.component != null) {
            return this.component;
        } else {
            return this.templateComponent;
        }
    }

    public void initComponent() {
        // The guard makes repeated calls do nothing, so the widgets are built only once.
        if ((this.component == null) && (this.templateComponent == null)) {
            ParameterT parameter = getParameter();
            this.hasDate = true;
            this.hasTime = true;
            this.hasSeconds = true;
            this.parameterFormat = null;
            if (parameter instanceof ParameterDateTimeT) {
                this.hasDate = ((ParameterDateTimeT) parameter).hasDate();
                this.hasTime = ((ParameterDateTimeT) parameter).hasTime();
                this.parameterFormat = ((ParameterDateTimeT) parameter).getFormatString();
            }

            if (!this.hasTime) {
                this.hasSeconds = false;
            }

            boolean useTimeOffsetComp = isTemplate();
            if (!useTimeOffsetComp) {
                // A spinner is used only when the parameter has a time and either the control asks
                // for a spinner or the parameter is a duration. Date-only parameters always get
                // the button.
                if (this.hasTime && (this.control.isUseTimeSpinner() || isDurationTime())) {
                    this.timeSpinner = new NTimeSpinner(this.hasSeconds, this.hasDate);
                    // Starts empty. initComponentValue fills in the value below.
                    this.timeSpinner.setCalendar(null);
                    this.component = this.timeSpinner;
                } else {
                    this.timeButton = new AlgoParamTimeButton(true, true) {
                        @Override
                        public Dimension getPreferredSize() {
                            Insets insets = getInsets();
                            FontMetrics fm = getFontMetrics(getFont());
                            // The width is at least that of " 23:59:59 " plus the left and right
                            // insets, so the widest time text fits. Because the minimum size
                            // returns the preferred size, the layout cannot shrink the button
                            // below this.
                            int w = fm.stringWidth(" 23:59:59 ") + insets.left + insets.right;
                            Dimension dim = super.getPreferredSize();
                            if (dim.width < w) {
                                dim.width = w;
                            }
                            return dim;
                        }

                        @Override
                        public Dimension getMinimumSize() {
                            return getPreferredSize();
                        }
                    };
                    this.timeButton.setDateTimeMode(this.hasDate, this.hasTime);
                    if (isStartTime()) {
                        // Start times show "NOW" instead of blank
                        this.timeButton.setWantsNow(true);
                    }
                    this.timeButton.setCalendar(new GregorianCalendar());
                    if (!this.hasSeconds) {
                        this.timeButton.setSeconds(false);
                    }
                    this.component = this.timeButton;
                }

                // The field is enabled before its value is set, so the handleEnableChanged call
                // below sees the final enabled state.
                setEnabled(true);
                this.initComponentValue();

                // Only non-Rentazo buttons track enable changes. handleEnableChanged does nothing
                // for Rentazo clocks anyway.
                if (!isRentazoClock()) {
                    if (timeButton != null) {
                        // Only the button shows NOW text, so only the button needs to follow
                        // changes to the enabled state.
                        timeButton.addPropertyChangeListener("enabled", new PropertyChangeListener() {
                            public void propertyChange(PropertyChangeEvent evt) {
                                handleEnableChanged();
                            }
                        });
                    }
                }
                // Sets the NOW text once for the starting state, since the listener only fires on
                // later changes.
                handleEnableChanged();
            } else {
                // Template mode builds only this widget, with no timeButton or timeSpinner, and
                // does not set the enabled state here.
                this.templateComponent = new TimeOffsetConfigure(this.hasDate, isStartTime(), isEndTime(), isOtherTime(), false, this.hasSeconds, isWheelTemplate());
            }
        }

    }

    private void handleEnableChanged() {
        if (isRentazoClock() || isTemplate()) {
            // Rentazo clock doesn't show anything
            // Templates don't get messed with at all
        } else {
            // NOW text shows only while the button is enabled and the parameter is not an end
            // time. Otherwise a single space blanks it.
            if (this.timeButton != null) {
                if (this.timeButton.isEnabled() && !isEndTime()) {
                    // Leave it alone so that "NOW" shows.
                    this.timeButton.setNowText("NOW");
                } else {
                    // Blank out the "NOW" text on the button.
                    this.timeButton.setNowText(" ");
                }
            }
        }
    }

    /**
     * Value precedence: the FIX field value when that policy applies, then getInitValue if that
     * gave null or the use-value policy is set, and finally a constant value on the parameter,
     * which overrides both.
     */
    private void initComponentValue() {
        if (this.component != null) {
            Object value = null;
            if (isInitPolicyUseFixField()) {
                Object fixValue = getInitFixFieldValue();
                value = fixValue;
            }
            if ((value == null) || (isInitPolicyUseValue())) {
                value = getInitValue();
            }

            ParameterT parameter = getParameter();
            if (parameter != null && parameter.hasConstantValue()) {
                value = parameter.getConstantValue();
            }

            TimeDate timedate = FXAlgoUtil.toTimeStampValue(value, this.parameterFormat, null);
            // A required parameter with no usable value falls back to the current time. An
            // optional one stays null, so setControlValue clears the widget.
            if (timedate == null && !isOptionalParameter()) {
                timedate = new TimeDate(System.currentTimeMillis());
            }

            // The exchange zone is pushed to the widget before the value is set, so the calendar
            // is read in that zone.
            TimeZone tz = AlgoDateTimeHelper.getSymbolExchangeTimeZone(getSymbolData(), null);
            if (tz != null) {
                if (this.timeButton != null) {
                    this.timeButton.setExchangeTimeZone(tz);
                } else if (this.timeSpinner != null) {
                    this.timeSpinner.setExchangeTimeZone(tz);
                }
            }

            setControlValue(timedate);
        } else if (this.templateComponent != null) {
            // A null value lets setControlValue pick the template's start ("now") or end ("close")
            // default.
            setControlValue(null);
        }
    }

    /**
     * Each widget branch loads the widget and records lastNonNullValue. Template mode instead
     * rewrites the value into a string for TimeOffsetConfigure.
     */
    public void setControlValue(Object value) {
        if (timeButton != null) {
            value = checkNullValueString(value);
            TimeDate timedate = FXAlgoUtil.toTimeStampValue(value, this.parameterFormat, null);
            if (timedate == null) {
                // Reads the current value before clearing it, so getLastNotNullControlValue still
                // returns what was on screen.
                Object currentValue = getControlValue();
                if (currentValue != null) {
                    this.lastNonNullValue = currentValue;
                }
                timeButton.setCalendar(null);
            } else {
                if (!isRentazoClock()) {
                    // On the button, start times resolve offsets with false and other times with
                    // true. Rentazo clocks always use false.
                    if (isStartTime()) {
                        timedate.resolveTimeOffsetTimestamp(false, getSymbolData());
                    } else {
                        timedate.resolveTimeOffsetTimestamp(true, getSymbolData());
                    }
                } else {
                    timedate.resolveTimeOffsetTimestamp(false, getSymbolData());
                }

                // Change tickets keep their stored date, and date-only parameters skip this.
                // Otherwise a time already past in the exchange zone is moved to today's date.
                if (!isChangeTicket() && this.hasTime) {
                    timedate.setTodaysDateIfPast(AlgoDateTimeHelper.getSymbolExchangeTimeZone(getSymbolData(), null));
                }
                timeButton.setCalendar(timedate.getLocalCalendar());

                Object currentValue = getControlValue();
                if (currentValue != null) {
                    this.lastNonNullValue = currentValue;
                }
            }
        } else if (timeSpinner != null) {
            value = checkNullValueString(value);
            TimeDate timedate = FXAlgoUtil.toTimeStampValue(value, this.parameterFormat, null);
            if (timedate == null) {
                Object currentValue = getControlValue();
                if (currentValue != null) {
                    this.lastNonNullValue = currentValue;
                }
                timeSpinner.setCalendar(null);
            } else {
                if (!isRentazoClock()) {
                    // Unlike the button, the spinner does not treat start times differently:
                    // non-Rentazo clocks always resolve with true.
                    timedate.resolveTimeOffsetTimestamp(true, getSymbolData());
                } else {
                    timedate.resolveTimeOffsetTimestamp(false, getSymbolData());
                }

                if (!isChangeTicket() && this.hasTime) {
                    timedate.setTodaysDateIfPast(AlgoDateTimeHelper.getSymbolExchangeTimeZone(getSymbolData(), null));
                }
                timeSpinner.setCalendar(timedate.getLocalCalendar());

                Object currentValue = getControlValue();
                if (currentValue != null) {
                    this.lastNonNullValue = currentValue;
                }
            }
        } else if (templateComponent != null) {
            // A null value on a template becomes "close" for end times and "now" for start times.
            // Other kinds stay null and leave the widget unchanged.
            if (value == null) {
                if (isEndTime()) {
                    value = "close";
                } else if (isStartTime()) {
                    value = "now";
                }
            }

            TimeDate timedate = FXAlgoUtil.toTimeStampValue(value, this.parameterFormat, GMT_TZ);
            if (timedate != null) {
                if (timedate.isFixedTime()) {
                    ParameterT parameter = getParameter();
                    // A fixed time is put on today's date and turned into the parameter's wire
                    // string. If that conversion gives null, the original value is kept.
                    if (timedate != null && parameter != null && this.hasTime) {
                        timedate.setTodaysDate(null);
                        String stringValue = parameter.parameterValueToWireValue(timedate, control);
                        if (stringValue != null) {
                            value = stringValue;
                        }
                    }
                } else if (timedate.isOffsetTime()) {
                    value = timedate.getTimeOffsetString();
                }
            }

            // Any value that is still not a String, such as an unparsed object, is ignored and the
            // template keeps its current contents.
            if (value instanceof String) {
                this.templateComponent.setValue(value, GMT_TZ, false);
            }
        }
    }

    /**
     * Button and spinner return null when their calendar is empty. The template value is read in
     * the default zone and parsed with the pattern yyyyMMdd-HH:mm:ss.
     */
    public Object getControlValue() {
        if (this.timeButton != null) {
            GregorianCalendar calendar = this.timeButton.getCalendar();
            if (calendar == null) {
                return null;
            }
            return FXAlgoUtil.toTimeStampValue(calendar, null, null);
        } else if (this.timeSpinner != null) {
            GregorianCalendar calendar = this.timeSpinner.getCalendar();
            if (calendar == null) {
                return null;
            }
            return FXAlgoUtil.toTimeStampValue(calendar, null, null);
        } else if (this.templateComponent != null) {
            String timeOffsetString = this.templateComponent.getValue(TimeZone.getDefault());
            TimeDate timedate = FXAlgoUtil.toTimeStampValue(timeOffsetString, "yyyyMMdd-HH:mm:ss", null);
            return timedate;
        } else {
            return null;
        }
    }

    public String toDisplayValue() {
        if (this.timeButton != null) {
            return timeButton.getText();
        } else if (this.timeSpinner != null) {
            Date date = this.timeSpinner.getDate();
            // Without a parameterFormat, the spinner has no display text and the method returns
            // null.
            if (date != null && this.parameterFormat != null) {
                if (this.hasSeconds) {
                    return this.timeFormatHHMMSS.format(date);
                } else {
                    return this.timeFormat.format(date);
                }
            }
        } else if (this.templateComponent != null) {
            return this.templateComponent.getValue(false);
        }
        return null;
    }

    public String toSummaryDisplayValue() {
        if (this.timeButton != null) {
            // When the button shows NOW, that text is returned as it stands rather than formatted.
            if (this.timeButton.isNow()) {
                return this.timeButton.getText();
            } else {
                SimpleDateFormat formatter = getDisplayValueFormat();
                Calendar cal = timeButton.getCalendar();
                if (formatter != null && cal != null) {
                    Date date = cal.getTime();
                    return formatter.format(date);
                } else {
                    return timeButton.getText();
                }
            }
        } else if (this.timeSpinner != null) {
            Date date = this.timeSpinner.getDate();
            if (date != null && this.parameterFormat != null) {
                SimpleDateFormat formatter = getDisplayValueFormat();
                if (formatter != null) {
                    return formatter.format(date);
                } else if (this.hasSeconds) {
                    return this.timeFormatHHMMSS.format(date);
                } else {
                    return this.timeFormat.format(date);
                }
            }
        } else if (this.templateComponent != null) {
            return this.templateComponent.getValue(false);
        }
        return null;
    }

    /**
     * Maps the three flags to a zone-suffixed pattern. For example, date and time without seconds
     * gives "MMM d, HH:mm z". With neither date nor time, the time-only default is kept.
     */
    private SimpleDateFormat getDisplayValueFormat() {
        SimpleDateFormat format = this.timeFormatTz;
        if (this.hasDate) {
            if (this.hasTime) {
                if (this.hasSeconds) {
                    format = this.dateTimeFormatHHMMSSTz;
                } else {
                    format = this.dateTimeFormatTz;
                }
            } else {
                format = this.dateFormatTz;
            }
        } else if (this.hasTime) {
            if (this.hasSeconds) {
                format = this.timeFormatHHMMSSTz;
            } else {
                format = this.timeFormatTz;
            }
        }

        return format;
    }

    public Object getLastNotNullControlValue() {
        return this.lastNonNullValue;
    }

    /**
     * Only the button is wired. Its item events re-run the state rules through itemStateChanged.
     */
    public void initActions() {
        if (this.timeButton != null) {
            this.timeButton.addItemListener(this);
        } else if (this.timeSpinner != null) {
            // no actions
        } else if (this.templateComponent != null) {
            // no actions
        }
    }

    /**
     * ------------- Action performed handler  ---------------
     */
    public void itemStateChanged(ItemEvent e) {
        updateStateRules();
    }

    public String getComponentState() {
        String value = null;
        // Nothing is saved when the control is backed by an order parameter. Otherwise widgets
        // save the timestamp as a string and templates save their value in GMT.
        if (!hasOrderParameter()) {
            if (this.component != null) {
                Object controlValue = getControlValue();
                if (controlValue instanceof TimeDate) {
                    Long timestamp = ((TimeDate) controlValue).getTimestamp();
                    value = FXAlgoUtil.toStringValue(timestamp);
                }
            } else if (templateComponent != null) {
                // TODO: template may not want this
                value = this.templateComponent.getValue(GMT_TZ);
            }
        }
        return value;
    }

    public void loadComponentState(String stateString) {
        if (stateString != null) {
            if (this.component != null) {
                // A state string that does not parse as a number is ignored, so the widget keeps
                // its current value.
                Long timestamp = FXAlgoUtil.toLongValue(stateString);
                if (timestamp != null) {
                    setControlValue(timestamp);
                }
            } else if (templateComponent != null) {
                // TODO: template may not want this
                setControlValue(stateString);
            }
        }
    }

    /**
     * A missing parameter counts as optional, so initComponentValue leaves the field empty instead
     * of using the current time.
     */
    private boolean isOptionalParameter() {
        boolean isOptional = true;
        ParameterT parameter = getParameter();
        if (parameter != null) {
            isOptional = parameter.isOptional();
        }
        return isOptional;
    }

    /**
     * Lower-cases the label and strips spaces, asterisks and colons before matching. For example,
     * " Effective Time: " becomes "effectivetime", which matches. A null label becomes "" and
     * matches nothing.
     */
    private boolean isStartTimeLabel(String label) {
        String label2 = "";
        if (label != null) {
            label2 = label.trim().toLowerCase();
            label2 = label2.replace(" ", "");
            label2 = label2.replace("*", "");
            label2 = label2.replace(":", "");
        }
        // special handling for cases where the parameter does not explicitly
        // indicate whether it is a start or end time:
        boolean found = false;
        found = label2.startsWith("start");
        if (!found) {
            found = label2.startsWith("effective");
        }
        return found;
    }

    /**
     * Uses the same normalization as isStartTimeLabel. For example, "End *" becomes "end" and
     * matches.
     */
    private boolean isEndTimeLabel(String label) {
        String label2 = "";
        if (label != null) {
            label2 = label.trim().toLowerCase();
            label2 = label2.replace(" ", "");
            label2 = label2.replace("*", "");
            label2 = label2.replace(":", "");
        }
        // special handling for cases where the parameter does not explicitly
        // indicate whether it is a start or end time:
        return label2.startsWith("end");
    }

    /**
     * This and the type checks below return false for any parameter that is not a
     * ParameterDateTimeT.
     */
    private boolean isStartTime() {
        boolean isStartTime = false;
        ParameterT parameter = getParameter();
        if (parameter instanceof ParameterDateTimeT) {
            isStartTime = ((ParameterDateTimeT) parameter).isStartTime();
        }
        return isStartTime;
    }

    private boolean isEndTime() {
        boolean isEndTime = false;
        ParameterT parameter = getParameter();
        if (parameter instanceof ParameterDateTimeT) {
            isEndTime = ((ParameterDateTimeT) parameter).isEndTime();
        }
        return isEndTime;
    }

    private boolean isDurationTime() {
        boolean isDuration = false;
        ParameterT parameter = getParameter();
        if (parameter instanceof ParameterDateTimeT) {
            isDuration = ((ParameterDateTimeT) parameter).isDuration();
        }
        return isDuration;
    }

    private boolean isOtherTime() {
        boolean isOtherTime = false;
        ParameterT parameter = getParameter();
        if (parameter instanceof ParameterDateTimeT) {
            isOtherTime = ((ParameterDateTimeT) parameter).isOtherTime();
        }
        return isOtherTime;
    }

    private boolean isTimeTypeSpecified() {
        boolean isSpecified = false;
        ParameterT parameter = getParameter();
        if (parameter instanceof ParameterDateTimeT) {
            isSpecified = ((ParameterDateTimeT) parameter).isTimeTypeSpecified();
        }
        return isSpecified;
    }

    private boolean isRentazoClock() {
        return this.rentazoClock;
    }

    /**
     * On a symbol change, re-initializes the value of an end time control
     * (not for templates or change tickets).
     */
    public void symbolDataChanged() {
        if (isTemplate() || isChangeTicket()) {
            return;
        }

        // Re-running initComponentValue sets the new symbol's exchange zone on the widget and
        // resolves the end time again against it.
        if (isEndTime()) {
            this.initComponentValue();
        }
    }
}
