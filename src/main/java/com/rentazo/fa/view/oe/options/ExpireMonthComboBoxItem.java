/*
 * Combo-box entry for an option expiry date, wrapping a calendar, an optional option root and a
 * temporary flag. The shown text is the root's own expiry text when a root is given and the
 * formatted date otherwise, and temporary entries appear in brackets. Equality and hashing use
 * only the two display strings, so the calendar, root and flag do not count.
 */
package com.rentazo.fa.view.oe.options;

import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionRootData;

import java.util.GregorianCalendar;

public class ExpireMonthComboBoxItem {
    private final GregorianCalendar calendar;
    private final String displayString;
    private final String dateDisplayString;
    private final boolean isTemp;
    private final OptionRootData optionRoot;

    public ExpireMonthComboBoxItem(final GregorianCalendar calendar) {
        // Same as the two-argument form with isTemp false, giving a normal entry with no root.
        this(calendar, false);
    }

    public ExpireMonthComboBoxItem(final GregorianCalendar calendar, final boolean isTemp) {
        this.calendar = calendar;
        this.isTemp = isTemp;
        this.optionRoot = null;
        // With no root, both strings hold the same formatted date.
        displayString = OptionData.getExpireDateDisplayString(calendar);
        dateDisplayString = OptionData.getExpireDateDisplayString(calendar);
    }

    public ExpireMonthComboBoxItem(final GregorianCalendar calendar, final OptionRootData optionRoot) {
        this(calendar, false, optionRoot);
    }

    public ExpireMonthComboBoxItem(final GregorianCalendar calendar, final boolean isTemp,
                                   final OptionRootData optionRoot) {
        this.calendar = calendar;
        this.isTemp = isTemp;
        this.optionRoot = optionRoot;
        // dateDisplayString always holds the plain date, even when a root supplies the shown text.
        displayString = optionRoot != null ? optionRoot.getRootPlusExpireStringStyle2() : OptionData.getExpireDateDisplayString(calendar);
        dateDisplayString = OptionData.getExpireDateDisplayString(calendar);
    }

    public String toString() {
        if (!isTemp) {
            return displayString;
        } else {
            // Temporary entries show in brackets, e.g. "[ X ]" for display text X.
            return "[ " + displayString + " ]";
        }
    }

    public GregorianCalendar getCalendar() {
        return calendar;
    }

    public OptionRootData getOptionRoot() {
        return optionRoot;
    }

    /**
     * Returns the month string, the same value as getOEMonthString.
     */
    public String getOEDateString() {
        return getOEMonthString();
    }

    public String getOEMonthString() {
        return OptionData.getExpireMonthOEString(calendar);
    }

    public String getOEDayString() {
        return OptionData.getExpireDayOEString(calendar);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((dateDisplayString == null) ? 0 : dateDisplayString.hashCode());
        result = prime * result + ((displayString == null) ? 0 : displayString.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ExpireMonthComboBoxItem)) {
            return false;
        }
        final ExpireMonthComboBoxItem other = (ExpireMonthComboBoxItem) obj;
        if (dateDisplayString == null) {
            if (other.dateDisplayString != null) {
                return false;
            }
        } else if (!dateDisplayString.equals(other.dateDisplayString)) {
            return false;
        }
        if (displayString == null) {
            if (other.displayString != null) {
                return false;
            }
        } else if (!displayString.equals(other.displayString)) {
            return false;
        }
        return true;
    }
}
