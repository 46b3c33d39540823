/*
 * An action listener that opens a modal date-time picker from a button and writes the chosen date
 * back to a done-away parent. actionPerformed skips the work while an OEAccountOptionsDoneAway
 * parent is showing an error dialog. Otherwise calendarActionPerformed places the dialog near the
 * source, seeds it from the button's text and the current time of day, and on acceptance checks
 * the date against an optional OATS received-time field. The weekend-enabled choice lives in a
 * static field, so it carries over between dialogs and across all instances.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.view.DateTimeDialog;
import com.rentazo.util.NCalendar;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class OEAccountDoneAwayCalendarAction implements ActionListener {

    /**
     * Shared by all instances; used only to format the two times in the conflict message.
     */
    static SimpleDateFormat dateTime12HourFormat = new SimpleDateFormat("hh:mm:ss a M/d/yy");
    Container parent;
    private OEFieldDateTime oatsReceivedTimeField = null;
    /**
     * Static, so a weekend choice made in one dialog is the starting state of the next one, from
     * any instance.
     */
    private static boolean lastWeekendEnabledState = false;

    public OEAccountDoneAwayCalendarAction(Container parent) {
        this.parent = parent;
    }

    public void actionPerformed(ActionEvent e) {
        // skip the event while the parent is showing an error dialog
        boolean doActionPerfomed = true;
        if (parent instanceof OEAccountOptionsDoneAway) {
            doActionPerfomed = !((OEAccountOptionsDoneAway) parent).isErrorDialogShowing();
        }
        if (doActionPerfomed) {
            calendarActionPerformed(e);
        }
    }

    /**
     * Positioning depends on the event. For a mouse event on a button, the click point is offset
     * by the button's screen location: a click at (10,4) on a button at (200,300) opens at
     * (210,304). A mouse event from anything else uses the raw point. A non-mouse event from a
     * button uses the button's top-left corner, and anything else uses the default location.
     */
    public void calendarActionPerformed(AWTEvent e) {
        DoneAwayTimeDialog cd;
        if (e instanceof MouseEvent) {
            Point point = ((MouseEvent) e).getPoint();
            Object obj = e.getSource();
            if (obj instanceof JButton) {
                Point screenPoint = ((JButton) obj).getLocationOnScreen();
                point.x += screenPoint.x;
                point.y += screenPoint.y;
                cd = new DoneAwayTimeDialog(parent, getHistoryGC(((JButton) obj).getText()), new Point(point.x, point.y));
            } else {
                cd = new DoneAwayTimeDialog(parent, new Point(point.x, point.y));
            }
        } else {
            Object obj = e.getSource();
            if (obj instanceof JButton) {
                Point screenPoint = ((JButton) obj).getLocationOnScreen();
                cd = new DoneAwayTimeDialog(parent, getHistoryGC(((JButton) obj).getText()), new Point(screenPoint.x, screenPoint.y));
            } else {
                cd = new DoneAwayTimeDialog(parent);
            }
        }
        Calendar calendar = Calendar.getInstance();
        cd.lockCalendar(new NCalendar(), 1);
        cd.setWeekEndsValid(lastWeekendEnabledState);
        // Seeds the time fields with the current time of day, so the picker opens at "now" on
        // whatever date the button text gave.
        cd.setCalendarComponent(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
        cd.setCalendarComponent(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
        cd.setCalendarComponent(Calendar.SECOND, calendar.get(Calendar.SECOND));

        cd.setVisible(true); // modal dialog
        DateFormat df = DateFormat.getDateInstance();
        // The date is applied only when getButtonAction returns 1 and the source is a button whose
        // parent implements OEAccountDoneAwayInterface.
        if (cd.getButtonAction() == 1) {
            Object obj = e.getSource();
            if (obj instanceof JButton && (parent instanceof OEAccountDoneAwayInterface)) {
                OEAccountDoneAwayInterface doneAway = (OEAccountDoneAwayInterface) parent;
                // set the date
                // do we have a conflict with OATS Received Date?
                Date orderDate = cd.getSelectedDate();
                // The conflict check applies only to target-related parents. On a conflict the
                // prompt is shown and the order date is cleared, and the button text is left as it
                // was.
                if (doneAway.isTargetRelated() && isOATSConflicting(orderDate)) {
                    showOATSConflictPrompt(orderDate);
                    doneAway.setOrderDate(null);

                } else {
                    // The button text is rewritten with the default date format, the same one
                    // getHistoryGC parses, so the next open starts on this date.
                    doneAway.setOrderDate(orderDate);
                    ((JButton) obj).setText(df.format(doneAway.getOrderDate()));
                }
            }
        }
        cd.dispose();
    }

    /**
     * Parses the button text with the default date format. Unparsable text is ignored, leaving the
     * calendar as NCalendar's constructor set it.
     */
    private GregorianCalendar getHistoryGC(String sDate) {
        GregorianCalendar gc = new NCalendar();

        try {
            DateFormat df = DateFormat.getDateInstance();
            Date date = df.parse(sDate);
            gc.setTime(date);
        } catch (ParseException pe) {
        }
        return gc;
    }

    /**
     * Picker dialog that adds a weekend checkbox, clamps later-today times to now, and resets the
     * time when the date moves onto today.
     */
    private class DoneAwayTimeDialog extends DateTimeDialog {

        public DoneAwayTimeDialog(Container parent, GregorianCalendar gc, Point point) {
            super(parent, gc, point, true, true, true);
        }

        /**
         * Last date seen by the change listener, used to spot a move onto today from another day.
         */
        private GregorianCalendar previousDate;

        public DoneAwayTimeDialog(Container parent, Point point) {
            this(parent, new NCalendar(), point);
        }

        private JCheckBox weekendCheckBox;

        public DoneAwayTimeDialog(Container parent) {
            super(parent, new NCalendar(), new Point(0, 0), true, true, true);
            // With no source to anchor on, the dialog is placed relative to the parent.
            setDefaultLocation(parent);
        }

        /**
         * initComponents, setCalendarDate and getCustomLeftButtonPanel all call
         * checkInitWeekEndCheckBox, so whichever runs first creates the checkbox and they all
         * share it.
         */
        public void initComponents(GregorianCalendar cal) {
            super.initComponents(cal);
            addDateChangeListener(new MyDateChangeListener());
            checkInitWeekEndCheckBox();
        }

        protected JComponent getCustomLeftButtonPanel() {
            checkInitWeekEndCheckBox();
            return weekendCheckBox;
        }

        /**
         * True when the day of year and the year match the local clock.
         */
        public boolean isToday(Calendar cal) {
            int dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
            Calendar now = Calendar.getInstance();
            int currentDayOfYear = now.get(Calendar.DAY_OF_YEAR);
            if (currentDayOfYear == dayOfYear && now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
                return true;
            } else {
                return false;
            }
        }

        public void setCalendarDate(GregorianCalendar gc) {
            // Works on a clone, so the caller's calendar is not changed.
            GregorianCalendar newGC = (GregorianCalendar) gc.clone();
            if (isToday(gc)) {
                // current system time
                GregorianCalendar now = new GregorianCalendar();
                // a time later today is clamped to the current time
                if (gc.getTimeInMillis() > now.getTimeInMillis()) {
                    newGC.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
                    newGC.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
                    newGC.set(Calendar.SECOND, now.get(Calendar.SECOND));
                }

            }
            checkInitWeekEndCheckBox();
            // if the selected date is on a weekend, just enable it
            boolean weekend = isWeekendDate(newGC);
            // A weekend date forces weekends valid and the box checked for this dialog only; the
            // shared state changes only when the user clicks the box.
            setWeekEndsValid(weekend || lastWeekendEnabledState);
            weekendCheckBox.setSelected(weekend || lastWeekendEnabledState);
            super.setCalendarDate(newGC);
        }

        private void checkInitWeekEndCheckBox() {
            // lazy checkbox init
            if (weekendCheckBox == null) {
                weekendCheckBox = new JCheckBox("Enable Weekend Dates");
                // A click updates both this dialog's validity and the shared static state.
                weekendCheckBox.addActionListener((e) -> {
                    boolean allowWeekends = weekendCheckBox.isSelected();
                    setWeekEndsValid(allowWeekends);
                    lastWeekendEnabledState = allowWeekends;
                });
            }
        }

        private boolean isWeekendDate(GregorianCalendar calendar) {
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            // 7 and 1 are the values of Calendar.SATURDAY and Calendar.SUNDAY.
            return day == 7 || day == 1;
        }

        class MyDateChangeListener implements ChangeListener {

            public MyDateChangeListener() {
            }

            /**
             * On the first change, or when the date moves onto today from another day, the time
             * fields reset to the current time. Otherwise the calendar's own time is written back
             * unchanged, so switching between past days keeps the chosen time.
             */
            public void stateChanged(ChangeEvent e) {
                GregorianCalendar cal = (GregorianCalendar) e.getSource();
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int minute = cal.get(Calendar.MINUTE);
                int second = cal.get(Calendar.SECOND);
                if (isToday(cal)) {
                    if (previousDate == null || !isToday(previousDate)) {
                        Calendar calendar = GregorianCalendar.getInstance();
                        hour = calendar.get(Calendar.HOUR_OF_DAY);
                        minute = calendar.get(Calendar.MINUTE);
                        second = calendar.get(Calendar.SECOND);
                    }
                }
                previousDate = (GregorianCalendar) cal.clone();
                setCalendarComponent(Calendar.HOUR_OF_DAY, hour);
                setCalendarComponent(Calendar.MINUTE, minute);
                setCalendarComponent(Calendar.SECOND, second);
            }
        }
    }

    public OEFieldDateTime getOatsReceivedTimeField() {
        return oatsReceivedTimeField;
    }

    public void setOatsReceivedTimeField(OEFieldDateTime receivedTimeField) {
        this.oatsReceivedTimeField = receivedTimeField;
    }

    /**
     * Without a received-time field there is no conflict. Otherwise only an order date strictly
     * earlier than the received time conflicts; an equal time passes. orderDate must be non-null.
     */
    boolean isOATSConflicting(Date orderDate) {
        if (oatsReceivedTimeField == null) {
            return false;
        }
        return (orderDate.getTime() < oatsReceivedTimeField.getTime());
    }

    /**
     * Returns without showing anything if either value is missing; otherwise shows both times in
     * the 12-hour format as a multi-line error dialog.
     */
    void showOATSConflictPrompt(Date orderDate) {
        if (orderDate == null || oatsReceivedTimeField == null) {
            return;
        }

        StringBuilder message = new StringBuilder();
        message.append("Valid From Date ");
        message.append(dateTime12HourFormat.format(orderDate));
        message.append("\n");
        message.append("cannot be prior to the");
        message.append("\n\"Oats Received Time\": ");
        message.append(dateTime12HourFormat.format(oatsReceivedTimeField.getDate()));
        message.append("\nResetting to current date");
        JOptionPane.showMessageDialog(parent, message.toString(), "Invalid date!", JOptionPane.ERROR_MESSAGE);
    }

}
