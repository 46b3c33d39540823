/*
 * Shows a held GregorianCalendar as the button's text and, when clicked, opens a DateTimeDialog to
 * edit it, firing an item-state-changed event when the dialog returns with OK. The hasDate,
 * hasTime and seconds flags decide the text format: date-only mode uses the locale's short date
 * format, and every other mode uses AlgoDateTimeHelper.getTimeString. Calendar updates go through
 * setCalendar or setTimeInMillis, which refresh the label through the overridden setText; that
 * setText drops all text while text display is off. The setTime overloads parse HH:mm:ss or
 * yyyyMMdd-HH:mm:ss strings into a new calendar, optionally reading them in a given time zone.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.data.oe.algo.AlgoDateTimeHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * A button showing a time (and optionally a date) that opens a date/time dialog when pressed.
 */
public class TimeButton extends JButton implements ActionListener {
    /**
     * Per-thread short date format used for date-only text, kept in a ThreadLocal because
     * DateFormat instances must not be shared between threads.
     */
    private static final ThreadLocal<DateFormat> toolTipDateOnlyFormat = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return DateFormat.getDateInstance(DateFormat.SHORT);
        }
    };

    protected static final String COLON_STRING = ":";
    /**
     * Current value; may be null, in which case getTimeText returns an empty string and
     * getTimeInMillis returns 0.
     */
    protected GregorianCalendar calendar;
    /**
     * Moment of construction or of the last resetTimeToNow, used by isValueInPast as its reference
     * point.
     */
    protected long creationTime;
    protected String title;
    /**
     * True when date and time are both shown; ORed with seconds, it becomes the flag passed to
     * getTimeString.
     */
    protected boolean timeAndDate;
    protected boolean hasDate;
    protected boolean hasTime;
    /**
     * When false, getCalendar zeroes the seconds field of the held calendar before returning it.
     */
    protected boolean seconds = true;
    /**
     * Chooses between the explicit min/max bounds and the default lock on the current time in
     * actionPerformed.
     */
    protected boolean minMaxSet = false;
    protected GregorianCalendar minCalendar = null;
    protected GregorianCalendar maxCalendar = null;
    boolean isShowText = true;
    /**
     * alwaysOnTop is applied to the dialog; alwaysOnTopAdjustParent also lowers an always-on-top
     * parent window while the dialog is open and restores it afterwards.
     */
    private boolean alwaysOnTop = false;
    private boolean alwaysOnTopAdjustParent = false;

    public TimeButton() {
        this(true);
    }

    /**
     * Starts at the current time, with hasDate mirroring timeAndDate and time shown. The button
     * registers itself as its own listener so that a click opens the dialog.
     */
    public TimeButton(boolean timeAndDate) {
        this.timeAndDate = timeAndDate;
        hasDate = timeAndDate;
        hasTime = true;

        addActionListener(this);

        creationTime = System.currentTimeMillis();
        calendar = new GregorianCalendar();
    }

    public boolean hasDate() {
        return hasDate;
    }

    public boolean hasTime() {
        return hasTime;
    }

    /**
     * Changing modes does not refresh the label; call updateTimeText afterwards to redisplay in
     * the new format.
     */
    public void setDateTimeMode(boolean hasDate, boolean hasTime) {
        this.hasTime = hasTime;
        this.hasDate = hasDate;

        timeAndDate = hasDate && hasTime;
    }

    /**
     * Set Minimum calendar and maximum calendar
     *
     */
    public void setRestrictCalendar(GregorianCalendar minCalendar, GregorianCalendar maxCalendar) {
        // Once set, actionPerformed passes these bounds to the dialog as they are, instead of
        // locking it on the current time.
        minMaxSet = true;
        this.minCalendar = minCalendar;
        this.maxCalendar = maxCalendar;
    }

    public String toDisplayString() {
        return getText();
    }

    /**
     * Returns calendar as a GregorianCalendar object.
     *
     * @return GregorianCalendar object
     */
    public GregorianCalendar getCalendar() {
        // Mutates the stored calendar itself, so the seconds are cleared for anyone else holding
        // the same instance.
        if (!seconds && calendar != null) {
            calendar.set(Calendar.SECOND, 0);
        }
        return calendar;
    }

    private void setCalendar2(GregorianCalendar calendar2) {
        // Refreshes the label from the field that setCalendar has already assigned.
        setText(getTimeText());
    }

    /**
     * Sets calendar to the value represented by calendar.
     *
     */
    public void setCalendar(GregorianCalendar calendar) {
        // Stores the reference itself; null is accepted and produces an empty label.
        this.calendar = calendar;
        setCalendar2(calendar);
    }

    public void updateTimeText() {
        setText(getTimeText());
    }


    public void setCalendarAlwaysOnTop(boolean alwaysOnTop) {
        this.alwaysOnTop = alwaysOnTop;
    }
    
    public void setCalendarAlwaysOnTopAdjustParent() {
        alwaysOnTop = true;
        alwaysOnTopAdjustParent = true;
        
    }

    /**
     * Returns a string representation of the dateTime.
     *
     * @return String
     */
    public String getTimeText() {
        if (calendar == null) {
            return "";
        }

        // Date-only mode uses the short locale date format. Every other combination, including
        // time-only, goes through getTimeString, which gets the fuller flag when date and time are
        // both on or seconds are wanted.
        if (hasDate && !hasTime) {
            return toolTipDateOnlyFormat.get().format(calendar.getTime());
        } else {
            return AlgoDateTimeHelper.getTimeString(calendar, timeAndDate || seconds);
        }
    }

    /**
     * Returns time in milliseconds.
     *
     * @return long
     */
    public long getTimeInMillis() {
        if (calendar != null) {
            return calendar.getTimeInMillis();
        } else {
            return 0;
        }
    }

    /**
     * Sets time in milliseconds.
     */
    public void setTimeInMillis(long timeInMillis) {
        // Requires a non-null calendar; the label is rebuilt with the same rules as getTimeText.
        calendar.setTimeInMillis(timeInMillis);

        if (hasDate && !hasTime) {
            String buttonString = toolTipDateOnlyFormat.get().format(calendar.getTime());
            setText(buttonString);
        } else {
            String buttonString = AlgoDateTimeHelper.getTimeString(calendar, timeAndDate || seconds);
            setText(buttonString);
        }
    }

    /**
     * Respond to event by showing a dialog to set the variable <code>calendar</code> with a calendar
     * describing the date and time desired.
     *
     * @param e An <code>ActionEvent</code>
     */
    public void actionPerformed(ActionEvent e) {

        // The dialog opens at the button's screen position, starting from the current calendar and
        // the current display modes.
        DateTimeDialog dtd = new DateTimeDialog(this, calendar, getLocationOnScreen(), hasDate, hasTime, seconds);


        if (!minMaxSet) {
            GregorianCalendar currentCal = new GregorianCalendar();
            // Without explicit bounds, the dialog is locked around a fresh calendar holding the
            // current time.
            dtd.lockCalendar(currentCal, 2);
        } else {
            dtd.setMinimumCalendar(minCalendar);
            dtd.setMaximumCalendar(maxCalendar);
        }

        if (title != null) {
            dtd.setTitle(title);
        }

        // Here wantsNow and isNow both return false, so this branch matters only in subclasses
        // that override them.
        if (wantsNow() && isNow()) {
            dtd.setNow(isNow());
        }

        boolean parentWasAlwaysOnTop = false;
        ILFrame parentFrame = null;
        JDialog parentDialog = null;
        // A parent dialog takes precedence over a parent ILFrame. Only a parent that was actually
        // always-on-top is lowered, so the new dialog is not hidden behind it.
        if (alwaysOnTopAdjustParent) {
            parentDialog = View.getParentDialog(this);
            if (parentDialog != null) {
                parentWasAlwaysOnTop = parentDialog.isAlwaysOnTop();
                if (parentWasAlwaysOnTop) {
                    parentDialog.setAlwaysOnTop(false);
                }
            } else {
                parentFrame = View.getParentILFrame(this);
                if (parentFrame != null) {
                    parentWasAlwaysOnTop = parentFrame.isAlwaysOnTop();
                    if (parentWasAlwaysOnTop) {
                        parentFrame.setAlwaysOnTop(false);
                    }
                }
            }
        }
        // Queued on the event thread, so it runs after the setVisible call below has started.
        SwingUtilities.invokeLater(() -> dtd.setAlwaysOnTop(alwaysOnTop));
        dtd.setVisible(true);

        // Any other result leaves the value unchanged and fires no event.
        if (dtd.getButtonAction() == 1) { // OK button was pressed

            GregorianCalendar newCal = dtd.getGC();

            if (wantsNow() && dtd.isNow()) {
                // A "now" choice is stored as a null calendar, so the label becomes empty and
                // getTimeInMillis reports 0.
                setCalendar(null);
            } else {
                setCalendar(newCal);
            }

            // Item listeners are told of the change, with the button itself given as the changed
            // item.
            ItemEvent evt = new ItemEvent(this,
                ItemEvent.ITEM_STATE_CHANGED,
                this,
                ItemEvent.SELECTED);
            fireItemStateChanged(evt);
        }
        // The parent's always-on-top state is restored, and the parent brought to the front,
        // whether or not OK was pressed.
        if (alwaysOnTopAdjustParent && parentWasAlwaysOnTop){
            if (parentDialog != null) {
                parentDialog.setAlwaysOnTop(true);
                parentDialog.toFront();
            }
            else if (parentFrame != null) {
                parentFrame.setAlwaysOnTop(true);
                parentFrame.toFront();
            }
        }

        // Disposed only after its result has been read.
        dtd.dispose();
    }

    public boolean isTimeAndDate() {
        return timeAndDate;
    }

    /**
     * Compares against creationTime rather than the current clock; a null calendar never counts as
     * past.
     */
    public boolean isValueInPast() {
        boolean isPast = false;

        if (getCalendar() != null) {
            if (getCalendar().getTimeInMillis() < creationTime) {
                isPast = true;
            }
        }
        return isPast;
    }

    /**
     * Sets creationTime and the displayed value to the same instant.
     */
    public void resetTimeToNow() {
        creationTime = System.currentTimeMillis();
        setTimeInMillis(creationTime);
    }

    public void setSeconds(boolean showSeconds) {
        seconds = showSeconds;
    }

    public boolean isSeconds() {
        return seconds;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Turning text on reapplies the current calendar to rebuild the label. Turning it off clears
     * the label through super, because the overridden setText would ignore the call.
     */
    public void setShowText(boolean isShowText) {
        this.isShowText = isShowText;
        if (isShowText) {
            setCalendar(calendar);
        } else {
            super.setText("");
        }
    }

    /**
     * While text display is off, every call is dropped, including the internal refreshes.
     */
    public void setText(String text) {
        if (isShowText) {
            super.setText(text);
        }
    }

    /**
     * Hooks for subclasses; returning false here turns off the "now" handling in actionPerformed.
     */
    public boolean wantsNow() {
        return false;
    }

    public boolean isNow() {
        return false;
    }

    /**
     * Set the given time string as NY time. Will init the time in 'Eastern Time'.
     */
    public void setTime(String timeStr) {
        // Defaults to New York time and keeps the parsed date rather than moving it to today.
        setTime(timeStr, true, false);
    }

    /**
     * Given the time string, will set the time. If given, will init the time in 'Eastern Time' based on the second
     * param.
     */
    public void setTime(String timeStr, boolean setEasternTime, boolean setToToday) {
        TimeZone tz = null;
        if (setEasternTime) {
            // Otherwise tz stays null and the local zone applies.
            tz = TimeZone.getTimeZone("America/New_York");
        }
        setTime(timeStr, tz, setToToday);
    }

    /**
     * Will init the time based on tz param. If the tz param is null, a fixed time assumes of user's local time.
     */
    public void setTime(String timeStr, TimeZone tz, boolean setToToday) {
        setTime(timeStr, tz, setToToday, false);
    }

    /**
     * Will init the time based on tz param. If the tz param is null, a fixed time assumes of user's local time.
     */
    public void setTime(String timeStr, TimeZone valueTimeZone, boolean setToToday, boolean fixOnlyOldDatesToToday) {
        // Tries HH:mm:ss first, then yyyyMMdd-HH:mm:ss, and falls back to midnight if both fail.
        // For example, "09:30:00" keeps only hour, minute and second, which are then copied onto a
        // fresh local calendar for the current day.
        boolean tmpTimeAndDate = false;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        GregorianCalendar cal = new GregorianCalendar();
        if (valueTimeZone != null) {
            cal.setTimeZone(valueTimeZone);
        }
        // The formatter parses with this calendar, so a given zone makes the string read as that
        // zone's wall clock.
        sdf.setCalendar(cal);
        try {
            Date d = sdf.parse(timeStr);
            cal.setTime(d);
        } catch (ParseException e) {
            sdf = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
            sdf.setCalendar(cal);
            try {
                Date d = sdf.parse(timeStr);
                cal.setTime(d);
                if (fixOnlyOldDatesToToday) {
                    long valueMillis = cal.getTimeInMillis();
                    // The helper's old-date adjustment, called with a null zone, takes precedence
                    // over setToToday.
                    valueMillis = AlgoDateTimeHelper.fixOldDatesToToday(valueMillis, (TimeZone) null);
                    cal.setTimeInMillis(valueMillis);
                } else if (setToToday) {
                    // Replaces only year, month and day, keeping the parsed clock time in the
                    // chosen zone.
                    GregorianCalendar nowCal = new GregorianCalendar();
                    cal.set(Calendar.YEAR, nowCal.get(Calendar.YEAR));
                    cal.set(Calendar.MONTH, nowCal.get(Calendar.MONTH));
                    cal.set(Calendar.DAY_OF_MONTH, nowCal.get(Calendar.DAY_OF_MONTH));
                }
                // A full date-time string switches the button into date-and-time display.
                tmpTimeAndDate = true;
            } catch (ParseException e1) {
                // Neither pattern matched and cal still holds the current moment, so only its
                // clock fields are reset. For example, the "0" used by TimeOffsetConfigure ends
                // here and yields 00:00:00.
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
            }
        }
        // newCal is in the local zone. A date-time value is copied as an instant, while a
        // time-only value's hour, minute and second, read in the value's zone, are written onto
        // today's local date.
        GregorianCalendar newCal = new GregorianCalendar();
        if (tmpTimeAndDate) {
            newCal.setTimeInMillis(cal.getTimeInMillis());
        } else {
            newCal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
            newCal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
            newCal.set(Calendar.SECOND, cal.get(Calendar.SECOND));
        }
        //do one refresh to get the button time right!
        timeAndDate = tmpTimeAndDate;
        // timeAndDate is assigned first so that the refreshed label already uses the new format.
        setCalendar(newCal);
    }
}
