package com.rentazo.fa.view;

import com.rentazo.fa.data.oe.algo.AlgoDateTimeHelper;
import com.rentazo.fa.resources.ImageBundle;
import com.rentazo.fa.resources.Resource;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.Util;

import java.awt.Insets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.swing.Icon;

/**
 * Custom button to hold time and perform validations.
 */
public class AlgoParamTimeButton extends TimeButton {
    /**
     * Text shown while the button is in the now state; setNowText replaces it.
     */
    private String nowText = "NOW";

    /**
     * Per-thread formatters, because SimpleDateFormat is not thread-safe and updateTooltipText
     * changes the formatter's time zone.
     */
    private static final ThreadLocal<DateFormat> toolTipDateOnlyFormat = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("MMM d, yyyy");
        }
    };

    private static final ThreadLocal<DateFormat> toolTipDateTimeFormat = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("MMM d,  h:mm:ss a  z");
        }
    };

    private static final ThreadLocal<DateFormat> toolTipTimeOnlySecFormat = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("h:mm:ss a  z");
        }
    };

    private static final ThreadLocal<DateFormat> toolTipTimeOnlyFormat = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("h:mm a  z");
        }
    };

    protected static ResourceHandler imageHandler = Resource.getResource(ImageBundle.class);
    private Icon infoIcon = null;
    private boolean useSmallerIcon = false;
    private boolean isNow = true; // default to isNow
    private boolean validateIsToday = true;
    /**
     * Null means not decided yet; wantsNow fills it from isNow on first use.
     */
    private Boolean wantsNow = null;
    private Insets marginInsets = null;
    private Insets iconMarginInsets = null;

    protected TimeZone exchangeTimeZone = null;

    public AlgoParamTimeButton() {
        this(true);
    }

    public AlgoParamTimeButton(boolean timeAndDate) {
        this(timeAndDate, false);
    }

    public AlgoParamTimeButton(boolean timeAndDate, boolean useSmallerIcon) {
        super(timeAndDate);
        this.useSmallerIcon = useSmallerIcon;
        if (useSmallerIcon) {
            marginInsets = getMargin();
            marginInsets.left = 4; // move it in some more so the text is centered
            marginInsets.right = 4;
            // The icon margins are one pixel tighter vertically, clamped at zero. For example, top
            // 2 becomes 1 and top 0 stays 0.
            int top = Math.max(marginInsets.top - 1, 0);
            int bottom = Math.max(marginInsets.bottom - 1, 0);
            iconMarginInsets = new Insets(top, marginInsets.left, bottom, marginInsets.right);
        }
        infoIcon = initIcon();
    }

    public void setValidateIsToday(boolean validateIsToday) {
        this.validateIsToday = validateIsToday;
    }

    public void setNowText(String nowText) {
        this.nowText = nowText;
        if (isNow()) {
            setText(nowText);
        }
    }

    public void setExchangeTimeZone(TimeZone tz) {
        exchangeTimeZone = tz;
        // Reapplies the current calendar so the not-today icon and tooltip are recomputed for the
        // new zone. In the now state getCalendar returns null, so the button stays in the now
        // state.
        setCalendar(getCalendar());
    }

    @Override
    public void setCalendar(GregorianCalendar calendar) {
        // The icon is cleared first so that only the not-today check below can set it again.
        setIcon(null); // reset
        if (calendar != null) {
            isNow = false;
            super.setCalendar(calendar);
            // check to see if the calender date is today or not if validateIsToday is true
            if (validateIsToday && hasDate()) {
                if (!AlgoDateTimeHelper.isToday(calendar.getTimeInMillis(), exchangeTimeZone)) {
                    setIcon(infoIcon);
                }
            }
        } else {
            // Stores the current time but shows the now text. When the system property
            // dontDoOatsNowTime is true, the now state is not entered here.
            super.setCalendar(new GregorianCalendar());
            // clients can use a system property to prevent it from
            // going on to now behavior by not setting it to now
            if (!Boolean.getBoolean("dontDoOatsNowTime")) {
                isNow = true;
                setText(nowText);
            }
        }
        updateTooltipText();
        // Margins are swapped only for buttons built with useSmallerIcon; the other buttons keep
        // their insets null.
        if (getIcon() != null) {
            if (iconMarginInsets != null) {
                setMargin(iconMarginInsets);
            }
        } else {
            if (marginInsets != null) {
                setMargin(marginInsets);
            }
        }
    }

    @Override
    public GregorianCalendar getCalendar() {
        // Null tells callers to use the current time instead of a fixed one.
        if (isNow()) {
            return null;
        }
        return super.getCalendar();
    }

    private void updateTooltipText() {
        // Clears the old tooltip, so a build that produces no text leaves none.
        setToolTipText(null);
        StringBuilder tooltip = new StringBuilder();
        GregorianCalendar calendar = getCalendar();
        if (calendar != null) {
            // Date and time is the default, and it is also used when the button has neither part.
            DateFormat formatter = toolTipDateTimeFormat.get();
            if (hasDate() && !hasTime()) { // dates only
                formatter = toolTipDateOnlyFormat.get();
            } else if (!hasDate() && hasTime()) { // time only
                if (seconds) { // time only w/secs
                    formatter = toolTipTimeOnlySecFormat.get();
                } else { // time only w/o secs
                    formatter = toolTipTimeOnlyFormat.get();
                }
            }
            // The main text is always in the local zone; the exchange time is appended only when
            // it differs.
            formatter.setTimeZone(TimeZone.getDefault());
            tooltip.append(formatter.format(calendar.getTime()));

            TimeZone timeZone = calendar.getTimeZone();

            // have the time and an exchange timezone and the time zones differ
            if (hasTime() && (exchangeTimeZone != null) && !isSameTimeZone(exchangeTimeZone, timeZone)) {
                GregorianCalendar exchangeCalendar = new GregorianCalendar();
                exchangeCalendar.setTimeZone(exchangeTimeZone);
                exchangeCalendar.setTimeInMillis(calendar.getTimeInMillis());
                formatter.setTimeZone(exchangeTimeZone);
                tooltip.append("  ( Exchange  ");
                tooltip.append(formatter.format(exchangeCalendar.getTime()));
                tooltip.append(" )");
                // Restores the local zone because the formatter is shared by every button on this
                // thread.
                formatter.setTimeZone(TimeZone.getDefault());
            }
        } else {
            tooltip.append(nowText);
        }
        // warn when the date is not today in the exchange time zone
        if (validateIsToday && hasDate() && (calendar != null)) {
            if (!AlgoDateTimeHelper.isToday(calendar.getTimeInMillis(), exchangeTimeZone)) {
                tooltip.append(" \nThis date is not today in the Exchange time zone.");
            }
        }
        // have some tooltip to set
        if (tooltip.length() > 0) {
            setToolTipText(tooltip.toString());
        }
    }

    /**
     * Zones are compared by display name, and two nulls count as equal.
     */
    private boolean isSameTimeZone(TimeZone tz1, TimeZone tz2) {
        if (tz1 == null) {
            return tz2 == null;
        }
        if (tz2 == null) {
            return false;
        }
        String tzString1 = tz1.getDisplayName();
        String tzString2 = tz2.getDisplayName();
        return Util.isEqual(tzString1, tzString2);
    }

    public Icon getInfoIcon() {
        return infoIcon;
    }

    /**
     * Returns whether the button wants the current time.<br>
     * <br>
     * Unless set explicitly, the value is taken from {@link #isNow()} on the first call.<br>
     *
     * @return boolean
     */
    @Override
    public boolean wantsNow() {
        // Captures isNow once. Later changes do not affect the result unless setWantsNow is
        // called.
        if (wantsNow == null) {
            wantsNow = isNow();
        }
        return wantsNow.booleanValue();
    }

    public void setWantsNow(boolean isWantsNow) {
        wantsNow = isWantsNow;
    }

    /**
     * Check if the entered time is now or not. <br>
     *
     * @return boolean
     */
    @Override
    public boolean isNow() {
        // The system property is read on every call and overrides the stored flag.
        boolean returnIsNow = isNow;
        // clients can use a system property to prevent it from
        // going on to now behavior by only allowing 'now' if the user actually types it in
        if (Boolean.getBoolean("dontDoOatsNowTime")) {
            returnIsNow = false;
        }
        return returnIsNow;
    }

    private Icon initIcon() {
        // Always 16 pixels; useSmallerIcon changes only the margins.
        return ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/informational001.svg", 16);
    }
}
