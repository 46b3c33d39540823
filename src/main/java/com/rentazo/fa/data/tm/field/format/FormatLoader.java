package com.rentazo.fa.data.tm.field.format;

import com.rentazo.util.UserContext;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Supplies the {@link Format} a trade manager column shows its values with. A loader is shared by
 * every field that names it, while a {@link Format} is not safe to share between the threads that
 * compute and paint the columns, so each call hands out its own copy of the loader's format.
 */
public abstract class FormatLoader {

    private volatile Format prototype;

    // settings made on the loader, applied to each format it makes; null when not set
    private volatile String negativePrefix;
    private volatile String negativeSuffix;
    private volatile Integer maximumFractionDigits;
    private volatile Integer minimumFractionDigits;
    private volatile TimeZone timeZone;

    /**
     * @return a new copy of this loader's format, in the default locale
     */
    public Format getFormat() {
        Format format = prototype;
        if (format == null) {
            format = applySettings(createFormat());
            prototype = format;
        }
        return (Format) format.clone();
    }

    /**
     * @param userContext the user's locale and time zone; null for the defaults
     * @return a new copy of this loader's format, fitted to the user's locale and time zone
     */
    public Format getFormat(UserContext userContext) {
        Format format = getFormat();
        if (userContext == null) {
            return format;
        }
        Locale locale = userContext.getLocale();
        if (format instanceof DecimalFormat && locale != null) {
            ((DecimalFormat) format).setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(locale));
        }
        if (format instanceof SimpleDateFormat) {
            SimpleDateFormat dateFormat = (SimpleDateFormat) format;
            if (locale != null) {
                dateFormat.setDateFormatSymbols(java.text.DateFormatSymbols.getInstance(locale));
            }
            // a loader set to a time zone (GMT columns) keeps it
            if (timeZone == null && userContext.getTimeZone() != null) {
                dateFormat.setTimeZone(userContext.getTimeZone());
            }
        }
        return format;
    }

    /**
     * Sets the text number formats put before a negative number, such as "-" or "(".
     */
    public void setNegativePrefix(String negativePrefix) {
        this.negativePrefix = negativePrefix;
        reset();
    }

    /**
     * Sets the text number formats put after a negative number, such as ")".
     */
    public void setNegativeSuffix(String negativeSuffix) {
        this.negativeSuffix = negativeSuffix;
        reset();
    }

    public void setMaximumFractionDigits(int maximumFractionDigits) {
        this.maximumFractionDigits = maximumFractionDigits;
        reset();
    }

    public void setMinimumFractionDigits(int minimumFractionDigits) {
        this.minimumFractionDigits = minimumFractionDigits;
        reset();
    }

    /**
     * Sets the time zone date formats show their times in.
     */
    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
        reset();
    }

    /**
     * Applies the settings made on the loader: the negative affixes and fraction digits to number
     * formats, the time zone to date formats.
     */
    private Format applySettings(Format format) {
        if (format instanceof DecimalFormat) {
            DecimalFormat decimalFormat = (DecimalFormat) format;
            if (negativePrefix != null) {
                decimalFormat.setNegativePrefix(negativePrefix);
            }
            if (negativeSuffix != null) {
                decimalFormat.setNegativeSuffix(negativeSuffix);
            }
            if (maximumFractionDigits != null) {
                decimalFormat.setMaximumFractionDigits(maximumFractionDigits);
            }
            if (minimumFractionDigits != null) {
                decimalFormat.setMinimumFractionDigits(minimumFractionDigits);
            }
        }
        if (format instanceof DateFormat && timeZone != null) {
            ((DateFormat) format).setTimeZone(timeZone);
        }
        return format;
    }

    /**
     * Drops the format made so far, so that the next call makes it again from the loader's
     * settings.
     */
    protected void reset() {
        prototype = null;
    }

    /**
     * @return a new format with this loader's settings
     */
    protected abstract Format createFormat();

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
