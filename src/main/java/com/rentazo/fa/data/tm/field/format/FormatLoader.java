package com.rentazo.fa.data.tm.field.format;

import com.rentazo.util.UserContext;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Supplies the {@link Format} a trade manager column shows its values with. A loader is shared by
 * every field that names it, while a {@link Format} is not safe to share between the threads that
 * compute and paint the columns, so each call hands out its own copy of the loader's format.
 */
public abstract class FormatLoader {

    private volatile Format prototype;

    /**
     * @return a new copy of this loader's format, in the default locale
     */
    public Format getFormat() {
        Format format = prototype;
        if (format == null) {
            format = createFormat();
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
            if (userContext.getTimeZone() != null) {
                dateFormat.setTimeZone(userContext.getTimeZone());
            }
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
