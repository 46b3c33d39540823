package com.rentazo.fa.view.ts;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.NCalendarComponent;
import com.rentazo.fa.view.NTimeComponent;
import com.rentazo.fa.view.NiDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.NCalendar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/***********************************************************************************************************************
 * Date and time dialog that provides separate components for the start and end calendar and time objects of a range.
 * 
 **********************************************************************************************************************/
public class TSDateTimeDialog extends NiDialog implements ActionListener {
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // // Statics
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * String Resource Bundle.
     */
    protected static final ResourceHandler stringBundle = ResourceManager.getResourceHandler(
            IdeaLinkBundle.class.getName(), IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * String Title of the Dialog.
     */
    private static final String DIALOG_TITLE = stringBundle.getString("TS_DateTimeDialogTitle");
    /**
     * String message: Ok.
     */
    protected static final String OK_STRING = stringBundle.getString("OK_Str");
    /**
     * String message: Cancel.
     */
    protected static final String CANCEL_STRING = stringBundle.getString("Cancel_Str");
    /**
     * String message: Seconds.
     */
    protected static final String INCLUDE_SECONDS_STRING = stringBundle.getString("CD_IncludeSeconds");
    /**
     * String message for the start of the range.
     */
    protected static final String START_TIME_STRING = stringBundle.getString("TS_DateTimeDialogStart");
    /**
     * String message for the end of the range;
     */
    protected static final String END_TIME_STRING = stringBundle.getString("TS_DateTimeDialogEnd");

    /**
     * Constant signifying that no button was clicked.
     */
    public static final int BUTTON_ACTION_NONE = -1;
    /**
     * Constant signifying an cancel button was clicked.
     */
    public static final int BUTTON_ACTION_CANCEL = 0;
    /**
     * Constant signifying an ok button was clicked.
     */
    public static final int BUTTON_ACTION_OK = 1;

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // // Instance Variables
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * GUI Components.
     */
    private NCalendarComponent startTimeCalendar;
    private NTimeComponent startTimeClock;
    private NCalendarComponent endTimeCalendar;
    private NTimeComponent endTimeClock;

    /**
     * The Action that the user took as a result of the dialog.
     */
    public int buttonAction = BUTTON_ACTION_NONE;
    /**
     * Minimum Date for this dialog. Dates previous to this will not be allowed to be selected.
     */
    protected GregorianCalendar minCalendar = null;
    /**
     * Maximum Date for this dialog. Dates after to this will not be allowed to be selected.
     */
    protected GregorianCalendar maxCalendar = null;

    /**
     * Standard cancel jbutton.
     */
    protected JButton jbCancel = new JButton(CANCEL_STRING);
    /**
     * Standard ok jbutton.
     */
    protected JButton jbOk = new JButton(OK_STRING);

    private StartTimeChangeListener startListener = new StartTimeChangeListener();
    private EndTimeChangeListener endListener = new EndTimeChangeListener();

    /**
     * Guards dispose() so the component cleanup and super.dispose() run only once, however many
     * times dispose() is called.
     */
    private AtomicBoolean isDisposed = new AtomicBoolean(false);

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // // Constructors / Destructor
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Construct a generic date time dialog. This dialog will not be associated with a parent.
     */
    public TSDateTimeDialog() {
        // The (0,0) point is a placeholder; setDefaultLocation(null) then replaces the position
        // this constructor sets.
        this(null, new NCalendar(), new NCalendar(), new Point(0, 0));
        setDefaultLocation(null);
    }

    /**
     * Constructor.
     * 
     * @param parent
     *            parent of this dialog
     * 
     * @param point
     *            Point on the component to popup the dialog
     */
    public TSDateTimeDialog(Container parent, Point point) {
        this(parent, new NCalendar(), new NCalendar(), point);
    }

    /**
     * Constructor.
     * 
     * @param parent
     *            parent of this dialog
     */
    public TSDateTimeDialog(Container parent) {
        // As in the no-argument constructor, the (0,0) point is overridden right away by
        // setDefaultLocation(parent).
        this(parent, new NCalendar(), new NCalendar(), new Point(0, 0), true, true, true);
        setDefaultLocation(parent);
    }

    /**
     * Constructor.
     * 
     * @param parent
     *            dialogs parent
     * 
     * @param start
     *            default starting date and time
     * 
     * @param end
     *            default ending date and time
     * 
     * @param point
     *            Point on the component to popup the dialog
     */
    public TSDateTimeDialog(Container parent, GregorianCalendar start, GregorianCalendar end, Point point) {
        this(parent, start, end, point, true, true, true);
    }

    /**
     * Constructor.
     * 
     * @param parent
     *            dialogs parent
     * 
     * @param start
     *            default starting date and time
     * 
     * @param end
     *            default ending date and time
     * 
     * @param point
     *            Point on the component to popup the dialog
     * 
     * @param showCalendar
     *            together with showTime, selects the layout of the button bar
     * 
     * @param showTime
     *            together with showCalendar, selects the layout of the button bar
     * 
     * @param showSeconds
     *            currently unused
     */
    public TSDateTimeDialog(Container parent, GregorianCalendar start, GregorianCalendar end, Point point,
            boolean showCalendar, boolean showTime, boolean showSeconds) {
        super(parent, TSDateTimeDialog.DIALOG_TITLE, true);

        getContentPane().setLayout(new BorderLayout());

        // main panels, contain panels representing times.
        JPanel startTimePanel = new JPanel();
        startTimePanel.setLayout(new BorderLayout());

        JPanel startTimeHeader = getHeader(START_TIME_STRING);
        // The calendar and the clock are both built from the same start value and share one
        // listener. Either component changing start re-runs the range check.
        startTimeCalendar = new NCalendarComponent(start);
        startTimeCalendar.addDateChangeListener(startListener);

        startTimeClock = new NTimeComponent(start);
        startTimeClock.addDateChangeListener(startListener);

        startTimePanel.add(startTimeCalendar, BorderLayout.WEST);
        startTimePanel.add(startTimeClock, BorderLayout.EAST);
        startTimePanel.add(startTimeHeader, BorderLayout.NORTH);

        // ----------------------------------------------------------------------------------------------------------

        JPanel endTimePanel = new JPanel();
        endTimePanel.setLayout(new BorderLayout());

        JPanel endTimeHeader = getHeader(END_TIME_STRING);
        // The end components share endListener, which mirrors startListener but adjusts start
        // instead of end.
        endTimeCalendar = new NCalendarComponent(end);
        endTimeCalendar.addDateChangeListener(endListener);

        endTimeClock = new NTimeComponent(end);
        endTimeClock.addDateChangeListener(endListener);

        endTimePanel.add(endTimeCalendar, BorderLayout.WEST);
        endTimePanel.add(endTimeClock, BorderLayout.EAST);
        endTimePanel.add(endTimeHeader, BorderLayout.NORTH);

        // Buttons
        // ----------------------------------------------------------------------------------------------------------
        jbOk.addActionListener(this);
        jbCancel.addActionListener(this);

        // button panel
        JPanel jpButtons = new LAFButtonbarPanel();
        FormLayout layout = null;

        // showCalendar and showTime only choose the button-bar layout. With both set, the last
        // column is a fixed 5px, so the buttons sit right-aligned. Otherwise both outer columns
        // grow and the buttons are centred. The top gap is 3px under the system look and feel and
        // 2px otherwise.
        if (showCalendar && showTime) {
            if (LAFSettings.isSystemLookAndFeel()) {
                layout = new FormLayout("5px:grow, fill:[80px,default], 5px, fill:[80px,default], 5px",
                        "3px, default, 2px");
            } else {
                layout = new FormLayout("5px:grow, fill:[80px,default], 5px, fill:[80px,default], 5px",
                        "2px, default, 2px");
            }
        } else {
            if (LAFSettings.isSystemLookAndFeel()) {
                layout = new FormLayout("5px:grow, fill:[80px,default], 5px, fill:[80px,default], 5px:grow",
                        "3px, default, 2px");
            } else {
                layout = new FormLayout("5px:grow, fill:[80px,default], 5px, fill:[80px,default], 5px:grow",
                        "2px, default, 2px");
            }
        }

        // Grouping columns 2 and 4 gives the OK and Cancel buttons equal widths.
        layout.addGroupedColumn(2);
        layout.addGroupedColumn(4);
        jpButtons.setLayout(layout);

        // Cell constraints are "column,row". Columns 2 and 4 are the button columns; row 2 sits
        // between the spacer rows.
        jpButtons.add(jbOk, "2,2");
        jpButtons.add(jbCancel, "4,2");

        getContentPane().add(startTimePanel, BorderLayout.NORTH);
        getContentPane().add(endTimePanel, BorderLayout.CENTER);
        getContentPane().add(jpButtons, BorderLayout.SOUTH);

        // The dialog font is applied before pack() so the packed size fits the final font.
        View.changeFontStatic(getContentPane(), LAFSettings.getDialogFont());
        pack();

        // Called after pack() because the overridden setLocation keeps the current width and
        // height and only moves the dialog.
        setLocation(point);
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // // Methods
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void dispose() {
        // Each component's cleanup runs here even if close() already ran it, since close() only
        // hides the dialog and does not dispose it.
        if (isDisposed.compareAndSet(false, true)) {
            if (startTimeCalendar != null) {
                startTimeCalendar.cleanup();
            }

            if (startTimeClock != null) {
                startTimeClock.cleanup();
            }

            if (endTimeCalendar != null) {
                endTimeCalendar.cleanup();
            }

            if (endTimeClock != null) {
                endTimeClock.cleanup();
            }

            super.dispose();
        }
    }

    /**
     * Draw a header for a time component
     * 
     * @param title
     *            string title
     * 
     * @return A JPanel to be added to a parent component.
     */
    private JPanel getHeader(String title) {
        JPanel panel = new JPanel(new FormLayout("5px:grow, default, 5px:grow", "6px, default, 3px"));
        NLabel header = new NLabel(title);
        panel.add(header, "2,2");
        return panel;
    }

    /**
     * Get an updated gregorian calendar build by the calendar and time components on this dialog.
     * 
     * @return GregorianCalendar the updated Gregorian Calendar.
     */
    public GregorianCalendar getStartGC() {
        // The date comes from the calendar component and the hour, minute and second come from the
        // clock. Milliseconds keep the calendar component's value. For example, a calendar value
        // at 00:00:00 and a clock at 14:30:15 give that day at 14:30:15.
        GregorianCalendar returnCal = startTimeCalendar.getGC(); // get calendar date
        GregorianCalendar timeCal = startTimeClock.getGC(); // get clock
        // set clock
        returnCal.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
        returnCal.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
        returnCal.set(Calendar.SECOND, timeCal.get(Calendar.SECOND));
        return returnCal;
    }

    /**
     * Set the starting Calendar Object (notify listeners).
     * 
     * @param start
     *            Starting Calendar Object.
     */
    public void setStartGC(GregorianCalendar start) {
        // Notifies listeners, so this goes through the start/end range check. Pass notify=false
        // through the two-argument form to skip that.
        setStartGC(start, true);
    }

    /**
     * Get an updated gregorian calendar build by the calendar and time components on this dialog.
     * 
     * @return GregorianCalendar the updated Gregorian Calendar.
     */
    public GregorianCalendar getEndGC() {
        // Same combination as getStartGC, using the end calendar for the date and the end clock
        // for the time of day.
        GregorianCalendar returnCal = endTimeCalendar.getGC(); // get calendar date
        GregorianCalendar timeCal = endTimeClock.getGC(); // get clock
        // set clock
        returnCal.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
        returnCal.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
        returnCal.set(Calendar.SECOND, timeCal.get(Calendar.SECOND));
        return returnCal;
    }

    /**
     * Set the ending Calendar Object (notify listeners).
     * 
     * @param end
     *            Ending Calendar Object.
     */
    public void setEndGC(GregorianCalendar end) {
        setEndGC(end, true);
    }

    /**
     * Set the minimum date that a user can select dates for. All dates previous to this date wont be allowed to be
     * selected.
     * 
     * @param minCal
     *            Calendar Object representing the minimum date.
     */
    public void setMinimumCalendar(GregorianCalendar minCal) {

        // The components are updated before the clone below. A null minCal therefore reaches the
        // components first and ends in a NullPointerException at clone() at the latest.
        if (startTimeCalendar != null) {
            startTimeCalendar.setMinimumCalendar(minCal);
        }

        if (startTimeClock != null) {
            startTimeClock.setMinimumCalendar(minCal);
        }

        if (endTimeCalendar != null) {
            endTimeCalendar.setMinimumCalendar(minCal);
        }

        if (endTimeClock != null) {
            endTimeClock.setMinimumCalendar(minCal);
        }

        // A copy is stored, so later changes to the caller's object do not affect it.
        // getMinimumCalendar returns this stored copy itself, not a new one.
        minCalendar = (GregorianCalendar) minCal.clone();
    }

    /**
     * Get the minimum calendar object as set by the user.
     * 
     * @return GregorianCalendar timestamp represent the minimum date.
     */
    public GregorianCalendar getMinimumCalendar() {
        // Null until setMinimumCalendar has been called.
        return minCalendar;
    }

    /**
     * Set the maximum date that a user can select dates from. All dates after this date wont be allowed to be selected.
     * 
     * @param maxCal
     *            Calendar Object representing the maximum date.
     */
    public void setMaximumCalendar(GregorianCalendar maxCal) {
        if (startTimeCalendar != null) {
            startTimeCalendar.setMaximumCalendar(maxCal);
        }

        if (startTimeClock != null) {
            startTimeClock.setMaximumCalendar(maxCal);
        }

        if (endTimeCalendar != null) {
            endTimeCalendar.setMaximumCalendar(maxCal);
        }

        if (endTimeClock != null) {
            endTimeClock.setMaximumCalendar(maxCal);
        }

        // A copy is stored, as in setMinimumCalendar. A null maxCal fails at clone() after the
        // components have been updated.
        maxCalendar = (GregorianCalendar) maxCal.clone();
    }

    /**
     * Get the maximum calendar object as set by the user. if none has been selected then null is returned.
     * 
     * @return GregorianCalendar timestamp represent the maximum date.
     */
    public GregorianCalendar getMaximumCalendar() {
        return maxCalendar;
    }

    /**
     * Set the "Now" flag for the start clock.
     * 
     * @param now
     *            boolean reflecting the state of the now flag.
     */
    public void setStartNow(boolean now) {
        if (startTimeClock != null) {
            startTimeClock.setNow(now);
        }
    }

    /**
     * Get the "now" flag for the start time.
     * 
     * @return boolean state flag.
     */
    public boolean getStartNow() {
        // Reports false when the start clock does not exist.
        boolean isNow = false;
        if (startTimeClock != null) {
            isNow = startTimeClock.isNow();
        }
        return isNow;
    }

    /**
     * Set the "Now" flag for the end clock.
     * 
     * @param now
     *            boolean reflecting the state of the now flag.
     */
    public void setEndNow(boolean now) {
        if (endTimeClock != null) {
            endTimeClock.setNow(now);
        }
    }

    /**
     * Get the "now" flag for the end time.
     * 
     * @return boolean state flag.
     */
    public boolean getEndNow() {
        // Reports false when the end clock does not exist.
        boolean isNow = false;
        if (endTimeClock != null) {
            isNow = endTimeClock.isNow();
        }
        return isNow;
    }

    /**
     * Set the weekend valid flag.
     * 
     * @param valid
     *            boolean flag reflecting the overall state of the weekend valid flag.
     */
    public void setWeekEndsValid(boolean valid) {
        if (startTimeCalendar != null) {
            startTimeCalendar.setWeekEndsValid(valid);
        }

        if (endTimeCalendar != null) {
            endTimeCalendar.setWeekEndsValid(valid);
        }
    }

    /**
     * Set the highlight color for the current day in the calendar.
     * 
     * @param color
     *            Color to highlight the current day in the calendar.
     */
    public void setHighlightColor(Color color) {
        if (startTimeCalendar != null) {
            startTimeCalendar.setHighlightColor(color);
        }

        if (endTimeCalendar != null) {
            endTimeCalendar.setHighlightColor(color);
        }
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // // Interface Method Implementation
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Button listener.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == jbCancel) {
            // buttonAction is set before close() so it is already current once the dialog is
            // hidden.
            buttonAction = BUTTON_ACTION_CANCEL;
            // close() only hides the dialog and cleans up the components. The dialog is not
            // disposed here.
            close();
        } else if (source == jbOk) {
            buttonAction = BUTTON_ACTION_OK;
            close();
        }
    }

    /**
     * Relocate the window to a new location.
     * 
     * @param point
     *            Point where the dialog should be located.
     */
    @Override
    public void setLocation(Point point) {
        // Moves the dialog but keeps its current size. A null point throws NullPointerException.
        Rectangle rect = getBounds();
        setBounds(point.x, point.y, rect.width, rect.height);
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // // Helpers
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private void close() {
        // Hides without disposing. dispose() may later run the same component cleanup again.
        setVisible(false);
        if (startTimeCalendar != null) {
            startTimeCalendar.cleanup();
        }

        if (startTimeClock != null) {
            startTimeClock.cleanup();
        }

        if (endTimeCalendar != null) {
            endTimeCalendar.cleanup();
        }

        if (endTimeClock != null) {
            endTimeClock.cleanup();
        }
    }

    /**
     * Set the starting Calendar Object.
     * 
     * @param start
     *            Starting Calendar Object.
     * 
     * @param notify
     *            boolean flag that reflects if listeners should be notified
     */
    public void setStartGC(GregorianCalendar start, boolean notify) {
        // The calendar and the clock both receive the full value; each keeps the part it shows.
        // Listeners pass notify=false so writing the corrected value does not fire them again.
        if (startTimeCalendar != null) {
            startTimeCalendar.setCalendarDate(start, notify);
        }

        if (startTimeClock != null) {
            startTimeClock.setCalendarDate(start, notify);
        }
    }

    /**
     * Set the ending Calendar Object.
     * 
     * @param end
     *            Ending Calendar Object.
     * 
     * @param notify
     *            boolean flag that reflects if listeners should be notified
     */
    public void setEndGC(GregorianCalendar end, boolean notify) {
        // Mirrors setStartGC(start, notify) for the end components.
        if (endTimeCalendar != null) {
            endTimeCalendar.setCalendarDate(end, notify);
        }

        if (endTimeClock != null) {
            endTimeClock.setCalendarDate(end, notify);
        }
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Listeners
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /*******************************************************************************************************************
     * The listener listens for state changes in either the start Calendar or start Clock Component. It then takes an
     * action based on its methodology and the state of the mutual components. If an exception would occur where the
     * starting time becomes after the ending time, the ending time is updated to the starting time.
     * 
     ******************************************************************************************************************/

    private class StartTimeChangeListener implements ChangeListener {
        /**
         * Runs for changes in either start component. It may pull the end date and time forward so
         * that end is never before start, and snaps a "Now" start clock to today.
         */
        @Override
        public void stateChanged(ChangeEvent e) {
            // get state variables
            GregorianCalendar startTime = getStartGC();
            GregorianCalendar endTime = getEndGC();
            // today is only used for the "Now" handling below.
            GregorianCalendar today = new GregorianCalendar();
            boolean modifyStart = false;
            boolean modifyEnd = false;

            // check if the start clock is currently on "NOW"
            if (startTimeClock.isNow()) {
                // if the day is not today..
                if (startTime.get(Calendar.DAY_OF_YEAR) != today.get(Calendar.DAY_OF_YEAR)) {

                    // if this event migrated from the start clock..
                    if (e.getSource() == startTimeClock) {
                        // The clock itself changed while on "Now", so the start date follows it to
                        // today.
                        startTime.set(Calendar.YEAR, today.get(Calendar.YEAR));
                        startTime.set(Calendar.DAY_OF_YEAR, today.get(Calendar.DAY_OF_YEAR));
                        modifyStart = true; // flag for later
                    }
                    // the event came from another component, turn off the now flag of the start clock
                    else {
                        // Another component moved the date away from today, so the start can no
                        // longer be "Now".
                        startTimeClock.setNow(false);
                    }
                }
            }

            // start day is after the end date? reset end date to the start date.
            if (startTime.get(Calendar.YEAR) > endTime.get(Calendar.YEAR)
                    || (startTime.get(Calendar.YEAR) == endTime.get(Calendar.YEAR)
                        && startTime.get(Calendar.DAY_OF_YEAR) > endTime.get(Calendar.DAY_OF_YEAR))) {
                // Only the date part of end moves. Its time of day is then checked by the same-day
                // block below.
                endTime.set(Calendar.YEAR, startTime.get(Calendar.YEAR));
                endTime.set(Calendar.DAY_OF_YEAR, startTime.get(Calendar.DAY_OF_YEAR));
                modifyEnd = true;
            }

            // dates are same day, ensure the start time is not after the end time
            if (startTime.get(Calendar.YEAR) == endTime.get(Calendar.YEAR)
                    && startTime.get(Calendar.DAY_OF_YEAR) == endTime.get(Calendar.DAY_OF_YEAR)) {

                // Seconds since midnight, for example 14:30:15 gives 14*3600 + 30*60 + 15 = 52215.
                int startSec = (startTime.get(Calendar.HOUR_OF_DAY) * 3600);
                startSec += startTime.get(Calendar.MINUTE) * 60;
                startSec += startTime.get(Calendar.SECOND);

                int endSec = (endTime.get(Calendar.HOUR_OF_DAY) * 3600);
                endSec += endTime.get(Calendar.MINUTE) * 60;
                endSec += endTime.get(Calendar.SECOND);

                // modify the end time to be the start time.
                if (startSec > endSec) {
                    // End is raised to exactly the start time, giving a zero-length range rather
                    // than a reversed one.
                    endTime.set(Calendar.HOUR_OF_DAY, startTime.get(Calendar.HOUR_OF_DAY));
                    endTime.set(Calendar.MINUTE, startTime.get(Calendar.MINUTE));
                    endTime.set(Calendar.SECOND, startTime.get(Calendar.SECOND));

                    modifyEnd = true;
                }
            }

            // make the updates if necessary
            if (modifyStart) {
                // notify=false keeps this write from re-entering this listener. The "Now" flag is
                // set again right after the date write.
                setStartGC(startTime, false); // force setting
                startTimeClock.setNow(true);
            }

            if (modifyEnd) {
                // both clocks on "NOW": leave the end time alone
                if (startTimeClock.isNow() && endTimeClock.isNow()) {
                    return;
                }

                // update the end time calendar.
                setEndGC(endTime, false);

            }
        }
    }

    /*******************************************************************************************************************
     * The listener listens for state changes in either the end Calendar or clock Component. It then takes an action
     * based on its methodology and the state of the mutual components. If an exception would occur where the ending
     * time becomes before the start time, the start date is updated to the end date.
     * 
     ******************************************************************************************************************/

    private class EndTimeChangeListener implements ChangeListener {
        /**
         * Mirror of the start listener. Here an end before start moves the start back to the end,
         * and a "Now" end clock is snapped to today.
         */
        @Override
        public void stateChanged(ChangeEvent e) {
            // get the state variables
            GregorianCalendar startTime = getStartGC();
            GregorianCalendar endTime = getEndGC();
            GregorianCalendar today = new GregorianCalendar();
            boolean modifyStart = false;
            boolean modifyEnd = false;

            // check to see if it's now?
            if (endTimeClock.isNow()) {

                // if it's not today..
                if (endTime.get(Calendar.DAY_OF_YEAR) != today.get(Calendar.DAY_OF_YEAR)) {
                    // did this event come from the end clock ? ie: the user clicked on the button.
                    if (e.getSource() == endTimeClock) {
                        // The end clock changed while on "Now", so the end date follows it to
                        // today.
                        endTime.set(Calendar.YEAR, today.get(Calendar.YEAR));
                        endTime.set(Calendar.DAY_OF_YEAR, today.get(Calendar.DAY_OF_YEAR));
                        modifyEnd = true; // flag for later

                    } // if this event migrated from another component, set now=false.
                    else {
                        // Another component moved the end date away from today, so "Now" is
                        // cleared.
                        endTimeClock.setNow(false);
                    }
                }
            }

            if (startTime.get(Calendar.YEAR) > endTime.get(Calendar.YEAR)
                    || (startTime.get(Calendar.YEAR) == endTime.get(Calendar.YEAR)
                        && startTime.get(Calendar.DAY_OF_YEAR) > endTime.get(Calendar.DAY_OF_YEAR))) {
                // Only the start date moves here. The same-day block below then fixes its time of
                // day.
                startTime.set(Calendar.YEAR, endTime.get(Calendar.YEAR));
                startTime.set(Calendar.DAY_OF_YEAR, endTime.get(Calendar.DAY_OF_YEAR));
                modifyStart = true;
            }

            // dates are same day, ensure the start time is not after the end time
            if (startTime.get(Calendar.YEAR) == endTime.get(Calendar.YEAR)
                    && startTime.get(Calendar.DAY_OF_YEAR) == endTime.get(Calendar.DAY_OF_YEAR)) {

                int startSec = (startTime.get(Calendar.HOUR_OF_DAY) * 3600);
                startSec += startTime.get(Calendar.MINUTE) * 60;
                startSec += startTime.get(Calendar.SECOND);

                int endSec = (endTime.get(Calendar.HOUR_OF_DAY) * 3600);
                endSec += endTime.get(Calendar.MINUTE) * 60;
                endSec += endTime.get(Calendar.SECOND);

                // modify the start time to be the end time.
                if (startSec > endSec) {
                    // Start is lowered to exactly the end time, giving a zero-length range.
                    startTime.set(Calendar.HOUR_OF_DAY, endTime.get(Calendar.HOUR_OF_DAY));
                    startTime.set(Calendar.MINUTE, endTime.get(Calendar.MINUTE));
                    startTime.set(Calendar.SECOND, endTime.get(Calendar.SECOND));

                    modifyStart = true;
                }

            }

            // make the updates if necessary
            if (modifyStart) {
                // notify=false keeps the start listener from firing in response. Unlike the start
                // listener, there is no guard here for both clocks being on "Now".
                setStartGC(startTime, false); // force update
            }

            if (modifyEnd) {
                // Written without notification, then the "Now" flag is set again after the date
                // write.
                setEndGC(endTime, false); // force update
                endTimeClock.setNow(true);
            }

        }
    }
}
