package com.rentazo.fa.view;

import com.rentazo.util.NCalendar;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A dialog that shows a date/time widget which includes a calendar
 */
public class DateTimeDialog extends CalendarDialog {
    /**
     * Constructs a new DateTimeDialog.
     */
    public DateTimeDialog() {
            // The origin point is followed by setDefaultLocation, which decides the placement.
            this((Container) null, new NCalendar(), new Point(0, 0));
            setDefaultLocation(null);
    }

    /**
     * Constructs a new DateTimeDialog, with a specific location.
     */
    public DateTimeDialog(ILFrame parent, Point point) {
        this(parent, new NCalendar(), point);
    }
    /**
     * Constructs a new DateTimeDialog, with a specific location.
     */
    public DateTimeDialog(Frame parent, Point point) {
        this(parent, new NCalendar(), point);
    }
	
    /**
     * Constructs a new DateTimeDialog, with a specific location.
     */
    public DateTimeDialog(Container parent, Point point) {
            this(parent, new NCalendar(), point);
    }

    /**
     * Constructs a new DateTimeDialog.
     */
    public DateTimeDialog(Frame parent) {
        // Calendar hidden, time shown with seconds.
        this(parent, new NCalendar(), new Point(0, 0), false, true, true);
        setDefaultLocation(parent);
    }

    /**
     * Constructs a new DateTimeDialog.
     */
    public DateTimeDialog(Container parent) {
            this(parent, new NCalendar(), new Point(0, 0), false, true, true);
            setDefaultLocation(parent);
    }

    /**
     * Constructs a new DateTimeDialog.
     */
    public DateTimeDialog(ILFrame parent) {
            // Delegates to the frame of the ILFrame, so parent must not be null.
            this(parent.getFrame());
    }

	/**
	 * constructs a dialog with the initial date set to gc
	 */
	public DateTimeDialog(Container parent, GregorianCalendar gc, Point point) {
		// Defaults are no calendar, time with seconds, and no time zone.
		this(parent, gc, point, false, true, true);
	}

	/**
	 * constructs a dialog with the initial date set to gc
	 */
	public DateTimeDialog(Container parent, GregorianCalendar gc, Point point, boolean showCalendar, boolean showTime,
            boolean showSeconds) {
            // The time zone is hidden unless asked for.
            this(parent, gc, point, showCalendar, showTime, showSeconds, false);
    }

	/**
	 * constructs a dialog with the initial date set to gc, optionally showing the time zone
	 */
	public DateTimeDialog(Container parent, GregorianCalendar gc, Point point, boolean showCalendar, boolean showTime,
			boolean showSeconds, boolean showZone) {

            super(parent, gc, point, showCalendar, showTime, showSeconds);
            
            // Check if Time component is added or not, if not then return with just the calendar.
            NTimeComponent time = getTimeComponent();
            // The zone flag is applied only when a time component was built.
            if (time != null) {
            	time.setVisibleZone(showZone);
            }
    }

    /**
     * Constructs a new DateTimeDialog.
     */
    public DateTimeDialog(ILFrame parent, GregorianCalendar gc, Point point) {
            this(parent.getFrame(), gc, point);
    }

    /**
     * Creates a calendar-only dialog initialized from the given date text.
     */
    public static DateTimeDialog newDateTimeDialog(Container container,
            String dateText, Point point) {

            // Calendar only; time and seconds are hidden.
            return new DateTimeDialog(container, getCalendar(dateText), point,
                            true, false, false);
    }

    /**
     * Parses the date text; the current date is kept if it can't be parsed.
     */
    public static GregorianCalendar getCalendar(String sDate) {
            // Parse failures keep this initial value, so a calendar is always returned.
            GregorianCalendar gc = new NCalendar();

            try {
                    DateFormat df = DateFormat.getDateInstance();
                    // Same format DateButton uses for its date part. Parsing reads from the start
                    // and may stop early, so text like "date, time" yields just the date.
                    Date date = df.parse(sDate);
                    gc.setTime(date);
            } catch (ParseException e) {
            }
            return gc;
    }

}
