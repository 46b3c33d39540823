/*
 * Models a time condition node whose mode decides when the condition is met. The mode string can
 * be market open, market close, time of day, a window before a time of day, or a duration since
 * first evaluation. It is combined with an offset, a math value (a sign, or the window minutes), a
 * logic string and a timezone. getTimeUntilMet turns these into milliseconds from now and stores
 * the result, plus the deltas to both window edges, in fields the plain getters return. getText
 * builds a cached display string that propertyChange clears on every event. Duration mode counts
 * from nodeStartTime, which the first getTimeUntilMet call sets and preEvaluationInitializeData
 * resets to 0, so each evaluation round restarts the duration.
 */
package com.rentazo.fa.data.algoGenetics;

import com.rentazo.fa.data.MinSinceOpenAD;
import com.rentazo.fa.data.SymbolData;

import java.beans.PropertyChangeEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.slf4j.LoggerFactory;

public class TimeNodeData extends AGDataNode {
    /**
     * Mode names and display words are looked up by key from stringBundle when the class loads, so
     * every mode comparison in this class matches these looked-up values rather than fixed
     * literals.
     */
    public static final String OPEN = stringBundle.getString("TND_Open"), //$NON-NLS-1$

            CLOSE = stringBundle.getString("TND_Close"), //$NON-NLS-1$

            TIME_OF_DAY = stringBundle.getString("TND_TimeOfDay"), //$NON-NLS-1$

            WITHIN = stringBundle.getString("TND_Within"), //$NON-NLS-1$

            DURATION = stringBundle.getString("TND_Duration"), //$NON-NLS-1$

            TIME = stringBundle.getString("TND_Time"), //$NON-NLS-1$

            MINUTES_BEFORE = stringBundle.getString("TND_MinutesBefore"); //$NON-NLS-1$

    /**
     * HH:mm both checks and parses time-of-day offsets, while HH:mm:ss only checks duration
     * offsets, which getTimeUntilMet splits by hand.
     */
    private static final String TIME_FORMAT_PATTERN = "HH:mm", //$NON-NLS-1$

            DURATION_FORMAT_PATTERN = "HH:mm:ss";


    /**
     * Defaults describe a market-open condition with a zero offset; math holds "+" or "-" for open
     * and close, but a minute count for the within mode.
     */
    private String logic = ">", //$NON-NLS-1$

            time = OPEN,

            math = " ", //$NON-NLS-1$

            offset = "0", //$NON-NLS-1$

            timezone = " ";

    /**
     * Zero means not yet started; the duration mode measures from this instant.
     */
    private long nodeStartTime = 0;

    /**
     * Written only by the integer and NumberFormatException paths of validateOffset; the duration
     * and time-of-day checks return without touching it.
     */
    private boolean isValid = false;

    /**
     * Cached result of getText; null forces the next getText call to rebuild it.
     */
    private String timeText = null;

    /**
     * Filled only in the within mode, and zeroed at the start of every getTimeUntilMet call, so
     * other modes leave both at 0.
     */
    private long deltaToStartOfWithin, deltaToEndOfWithin;

    private long timeUntilMet;


    /**
     * Set only by main, to print trace output during evaluation.
     */
    private static boolean s_isTest = false;


    public TimeNodeData() {
        super("Time", AGNodeType.CONDITION); //$NON-NLS-1$
    }


    public String getLogic() {
        return logic;
    }


    public void setLogic(String logic) {
        this.logic = logic;
    }


    public String getMath() {
        return math;
    }


    public void setMath(String math) {
        this.math = math;
    }


    public String getOffset() {
        return offset;
    }


    public void setOffset(String offset) {
        this.offset = offset;
    }


    public String getTime() {
        return time;
    }


    public void setTime(String time) {
        this.time = time;
    }


    public String getTimezone() {
        return timezone;
    }


    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }


    @Override
    public void propertyChange(PropertyChangeEvent evt) {

        // Routes the four own properties to their setters and passes any other event on to the
        // superclass.
        if (evt.getPropertyName().equals("math")) { //$NON-NLS-1$
            log.debug("propertyChanged=" + evt.getPropertyName()); //$NON-NLS-1$
            setMath((String) evt.getNewValue());
        } else if (evt.getPropertyName().equals("offset")) { //$NON-NLS-1$
            log.debug("propertyChanged=" + evt.getPropertyName()); //$NON-NLS-1$
            setOffset((String) evt.getNewValue());
            // on form set server timezone
            setTimezone(TimeZone.getDefault().getID());
        } else if (evt.getPropertyName().equals("time")) { //$NON-NLS-1$
            log.debug("propertyChanged=" + evt.getPropertyName()); //$NON-NLS-1$
            setTime((String) evt.getNewValue());
        } else if (evt.getPropertyName().equals("logic")) {
            setLogic((String) evt.getNewValue()); //$NON-NLS-1$
            log.debug("propertyChanged=" + evt.getPropertyName());
        } else {
            super.propertyChange(evt);
        }
        // Runs after every branch, the superclass one included, so the next getText call rebuilds
        // the text from the new values.
        this.timeText = null;
    }


    public boolean validateOffset() {
        // The current offset is checked on every call. Only the integer branch and the
        // NumberFormatException path assign isValid.
        return this.validateOffset(offset);
    }


    /**
     * Checks offsetIn against the current mode, after both have passed through translateMacro.
     */
    public boolean validateOffset(final String offsetIn) {
        String tmpOffset;
        String tmpTime;
        String checkValue;

        try {
            tmpTime = this.translateMacro(time);
            tmpOffset = this.translateMacro(offsetIn);

            log.debug("Validating " + tmpTime + " " + offsetIn); //$NON-NLS-1$ //$NON-NLS-2$

            if (tmpTime.equals(DURATION)) {

                final SimpleDateFormat dateFormat = new SimpleDateFormat(DURATION_FORMAT_PATTERN);

                try {
                    // A successful lenient parse returns true at once, so isValid keeps whatever
                    // value it had before.
                    dateFormat.parse(tmpOffset.trim().toLowerCase());
                    return true;
                } catch (ParseException except) {
                    return false;
                }

            }
            if (tmpTime.equals(TIME_OF_DAY) || tmpTime.equals(WITHIN)) {

                checkValue = tmpOffset.trim().toLowerCase();
                if (checkValue.length() == 0) {
                    return false;
                }
                final char lastChar = checkValue.charAt(checkValue.length() - 1);
                // A bare a or p suffix is widened to am or pm, so "9:30p" becomes "9:30pm" before
                // parsing.
                if (lastChar == 'A' || lastChar == 'P' || lastChar == 'a' || lastChar == 'p') {
                    checkValue += "m"; //$NON-NLS-1$
                }

                final SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_FORMAT_PATTERN);

                try {
                    // A successful parse only shows the text begins with a readable hour and
                    // minute. For "9:30 am" the split below yields hours "9" and minutes "30", so
                    // true is returned. Text without a colon fails the parse and returns false.
                    dateFormat.parse(checkValue);

                    final int colon = checkValue.indexOf(':');
                    final String hours = checkValue.substring(0, colon);
                    int end = checkValue.indexOf(' ', colon);

                    if (end == -1) {
                        end = checkValue.length();
                    }

                    final String minutes = checkValue.substring(colon + 1, end);

                    // verify, but value not used
                    Integer.parseInt(hours);
                    // A NumberFormatException from either parseInt reaches the outer catch, which
                    // sets isValid to false and returns it.
                    Integer.parseInt(minutes);

                    return true;
                } catch (ParseException except) {
                }
                return false;
            } else {
                // Every other mode expects an integer offset; validateInteger's answer is stored
                // in isValid and returned.
                this.isValid = validateInteger(tmpOffset);
            }
        } catch (NumberFormatException ex) {
            log.debug("validation failed: " + ex); //$NON-NLS-1$
            this.isValid = false;
        }
        return this.isValid;
    }


    /**
     * True only for the open and close modes, the ones getTimeUntilMet resolves from the symbol's
     * market times.
     */
    public boolean isSymbolDataRequired() {
        String tmpTime;

        tmpTime = this.translateMacro(time);

        if (!tmpTime.equals(OPEN) && !tmpTime.equals(CLOSE)) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Returns milliseconds until the condition time; a negative value means that time has already
     * passed.
     */
    public long getTimeUntilMet(final SymbolData symbolDataIn) throws AGEvaluationException {
        long iOffset, timeOfCondition;
        String tmpTime;
        String tmpOffset;


        // Clears the previous outcome so within deltas from an earlier call never survive a switch
        // to another mode.
        this.timeUntilMet = this.deltaToStartOfWithin = this.deltaToEndOfWithin = 0;
        // Only the first call after preEvaluationInitializeData stamps the start, so later calls
        // keep the duration anchored to it.
        if (this.nodeStartTime == 0) {
            this.nodeStartTime = System.currentTimeMillis();
        }

        tmpTime = this.translateMacro(time);
        tmpOffset = this.translateMacro(offset);

        if (tmpTime.equals(TIME_OF_DAY) || tmpTime.equals(WITHIN)) {

            try {
                final long offsetTime = TimeNodeData.getTimeOfDay(tmpOffset, this.timezone);
                if (s_isTest) {
                    System.out.println("offset date and time= " + new Date(offsetTime)); //$NON-NLS-1$
                }

                final long now = System.currentTimeMillis();
                if (tmpTime.equals(WITHIN)) {
                    // Here math is a minute count. With math "5" and an end of 10:00, the window
                    // opens at 09:55. timeUntilMet becomes the delta to 09:55, and
                    // deltaToEndOfWithin keeps the delta to 10:00.
                    final int threshold = Integer.parseInt(this.math);
                    final long end = offsetTime;
                    final long begin = end - threshold * 60L * 1000L;

                    this.deltaToEndOfWithin = end - now;
                    this.deltaToStartOfWithin = begin - now;
                    this.timeUntilMet = this.deltaToStartOfWithin;

                    if (s_isTest) {
                        System.out.println("now= " + now); //$NON-NLS-1$
                        System.out.println("begin= " + begin + " (delta=" //$NON-NLS-1$ //$NON-NLS-2$
                        + this.deltaToStartOfWithin
                        + " ~" //$NON-NLS-1$
                        + this.deltaToStartOfWithin / 1000 / 60 + "min)"); //$NON-NLS-1$
                        System.out.println("end= " + end + " (delta= " //$NON-NLS-1$ //$NON-NLS-2$
                        + this.deltaToEndOfWithin
                        + " ~" //$NON-NLS-1$
                        + this.deltaToEndOfWithin / 1000 / 60 + "min)"); //$NON-NLS-1$
                    }
                } else {

                    this.timeUntilMet = offsetTime - now;
                    if (s_isTest) {
                        System.out.println("time until met= " + this.timeUntilMet //$NON-NLS-1$
                        + "( ~" //$NON-NLS-1$
                        + this.timeUntilMet / 1000 / 60 + "min)"); //$NON-NLS-1$
                    }
                }
            } catch (ParseException ex) {
                // ParseException can only come from getTimeOfDay, and NumberFormatException only
                // from parsing math.
                throw new AGEvaluationException("unexpected format for time offset: " + tmpOffset); //$NON-NLS-1$
            } catch (final NumberFormatException ex) {
                throw new AGEvaluationException("Expected within minutes (integer), received: " + this.math); //$NON-NLS-1$
            }
        } else if (tmpTime.equals(DURATION)) {
            try {
                // The offset is split on colons into hour, minute and second. "01:02:30" gives
                // (1*60+2)*60+30 = 3750 seconds, so the condition is met 3,750,000 ms after
                // nodeStartTime.
                final StringTokenizer st = new StringTokenizer(tmpOffset, ":"); //$NON-NLS-1$
                final int hour = Integer.parseInt(st.nextToken());
                final int minute = Integer.parseInt(st.nextToken());
                final int second = Integer.parseInt(st.nextToken());

                final long duration = ((hour * 60L + minute) * 60L + second) * 1000L;
                this.timeUntilMet = this.nodeStartTime + duration - System.currentTimeMillis();
            } catch (final NumberFormatException ex) {
                throw new AGEvaluationException("Expecting offset in \"HH:MM:SS\" format"); //$NON-NLS-1$
            }
        } else {
            // support minutes
            iOffset = 0;
            try {
                // Every other mode reads the offset as whole minutes; "30" becomes 1,800,000 ms.
                iOffset = Long.parseLong(tmpOffset);
                iOffset *= 60 * 1000; // bring to msec
            } catch (final NumberFormatException ex) {
                throw new AGEvaluationException("Expected offset as minutes (integer), received: " + tmpOffset); //$NON-NLS-1$
            }

            // Both null checks throw the same exception, since open and close times come only from
            // the symbol's attribute.
            if (symbolDataIn == null) {
                throw new AGEvaluationException("Market times are dependent on symbol/exchange"); //$NON-NLS-1$
            }
            // The attribute is fetched by key and cast to MinSinceOpenAD, whose market start and
            // end are compared against System.currentTimeMillis below.
            final MinSinceOpenAD minSinceOpen = (MinSinceOpenAD) symbolDataIn
                    .getAttribute(3855);
            if (minSinceOpen == null) {
                throw new AGEvaluationException("Market times are dependent on symbol/exchange"); //$NON-NLS-1$
            }

            // If the mode is neither open nor close, timeOfCondition stays 0 before the offset is
            // applied.
            timeOfCondition = 0;
            if (tmpTime.equals(OPEN)) {
                timeOfCondition = minSinceOpen.getStartOfMarketGMT();
            } else if (tmpTime.equals(CLOSE)) {
                timeOfCondition = minSinceOpen.getEndOfMarketGMT();
            }

            // Any math other than "+" or "-" leaves the offset unapplied. With close at T, math
            // "-" and offset "30", the condition time is T minus 1,800,000 ms.
            if (this.math.equals("+")) //$NON-NLS-1$
            {
                timeOfCondition += iOffset;
            } else if (this.math.equals("-")) //$NON-NLS-1$
            {
                timeOfCondition -= iOffset;
            }
            this.timeUntilMet = timeOfCondition - System.currentTimeMillis();
            log.debug("timeOfCondition= " + new Date(timeOfCondition)); //$NON-NLS-1$
        }

        log.debug(this.getText() + ": time until met= " + this.timeUntilMet); //$NON-NLS-1$

        return this.timeUntilMet;
    }


    /**
     * Returns the value stored by the last getTimeUntilMet(SymbolData) call without recomputing
     * it.
     */
    public long getTimeUntilMet() {
        return this.timeUntilMet;
    }


    @Override
    public String getText() {
        // Built once from the translated time and offset, then served from the cache until
        // propertyChange clears it.
        if (this.timeText == null) {
            this.timeText = this.getText(this.translateMacro(this.time), this.translateMacro(this.offset));
        }
        return this.timeText;
    }


    public String getText(final String timeStringIn, final String offsetIn) {
        // Whenever cached text exists it is returned and both arguments are ignored. The null
        // check on this.time tests the field, while the branches below test timeStringIn.
        if (this.timeText == null) {
            StringBuilder resultBuffer = new StringBuilder(TIME + " "); //$NON-NLS-1$
            if (this.time != null) {

                if (timeStringIn.equals(WITHIN)) {
                    resultBuffer.append(WITHIN + " " + this.math + " " + MINUTES_BEFORE + " " + offsetIn); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

                } else if (timeStringIn.equals(DURATION)) {
                    // One leading zero is dropped, so "01:02:30" shows as "1:02:30". The buffer is
                    // replaced, so duration text carries no TIME prefix.
                    final String tmpOffset = offsetIn.substring(offsetIn.charAt(0) == '0' ? 1 : 0);

                    resultBuffer = new StringBuilder(DURATION + " " + this.logic + " " + tmpOffset); //$NON-NLS-1$ //$NON-NLS-2$
                } else {

                    resultBuffer.append(this.logic);

                    if (timeStringIn.equals(TIME_OF_DAY)) {
                        final String tmpOffset = offsetIn.substring(offsetIn.charAt(0) == '0' ? 1 : 0);
                        resultBuffer.append(" " + tmpOffset); //$NON-NLS-1$
                    } else {
                        resultBuffer.append(" " + timeStringIn); //$NON-NLS-1$

                        // A plain minute offset is shown as hours and minutes: 90 gives " 1h 30m"
                        // and 60 gives " 1h". An input parameter reference is shown as it stands.
                        if (offsetIn.length() > 0 && !offsetIn.equals("0")) //$NON-NLS-1$
                        {
                            if (AGInputParameter.isInputParameterReference(offsetIn)) {
                                resultBuffer.append(" " + this.math + " " + offsetIn); //$NON-NLS-1$ //$NON-NLS-2$
                            } else {
                                try {
                                    int minutes = Integer.parseInt(offsetIn);
                                    final int hours = minutes / 60;
                                    minutes = minutes - hours * 60;
                                    resultBuffer.append(" " + this.math //$NON-NLS-1$
                                            + (hours > 0 ? " " + hours + "h" : "") //$NON-NLS-1$ //$NON-NLS-2$
                                    + (minutes > 0 ? " " + minutes + "m" : "")); //$NON-NLS-1$ //$NON-NLS-2$
                                } catch (final NumberFormatException e) {
                                    // An unparsable offset is logged, and the text keeps only the
                                    // logic and mode.
                                    log.error("", e); //$NON-NLS-1$
                                }
                            }
                        }
                    }
                }
            }
            this.timeText = resultBuffer.toString();
        }
        return this.timeText;
    }


    /**
     * Both within deltas are meaningful only after getTimeUntilMet ran in within mode; otherwise
     * they are 0.
     */
    public long getDeltaToStartOfWithin() {
        return this.deltaToStartOfWithin;
    }


    public long getDeltaToEndOfWithin() {
        return this.deltaToEndOfWithin;
    }


    /**
     * Returns twelve hours in milliseconds when an already parsed "HH:mm" value carries an
     * afternoon suffix and an hour below 12, otherwise 0.
     */
    private static long afternoonOffset(final String time) {
        final String value = time.trim().toLowerCase();
        if (!value.endsWith("p") && !value.endsWith("pm")) { //$NON-NLS-1$ //$NON-NLS-2$
            return 0;
        }
        // The hour is read before the colon, so "3:15 pm" adds 43,200,000 ms while "12:05 pm" adds
        // nothing.
        final int hours = Integer.parseInt(value.substring(0, value.indexOf(':')).trim());
        return hours < 12 ? 12L * 60L * 60L * 1000L : 0;
    }


    /**
     * Turns an "HH:mm" time in the given zone into epoch milliseconds for the current day.
     * Otherwise it falls back to a full yyyyMMdd-HH:mm:ss timestamp.
     */
    public static long getTimeOfDay(final String time, final String timeZoneString) throws ParseException {
        long result;

        final TimeZone timeZone = TimeZone.getTimeZone(timeZoneString);

        LoggerFactory.getLogger(TimeNodeData.class).debug("Timezone: " + timeZoneString + ", " + timeZone.getID());

        try {
            // The calendar is truncated to midnight of the current day in its own zone, and the
            // parsed time of day is added to that instant as an offset.
            final Calendar cal = GregorianCalendar.getInstance(TimeZone.getTimeZone("UST"));

            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MILLISECOND, 0);

            final SimpleDateFormat simpleParser = new SimpleDateFormat(TIME_FORMAT_PATTERN);
            simpleParser.setTimeZone(timeZone);

            // The pattern carries no date, so date.getTime() is the hour and minute counted from
            // the epoch instant, shifted by the zone's offset on the epoch day.
            final Date date = simpleParser.parse(time);

            result = cal.getTimeInMillis() + date.getTime() + afternoonOffset(time);

            // This daylight adjustment looks at the current moment, not at the parsed time.
            if (timeZone.inDaylightTime(new Date())) {
                result = result - timeZone.getDSTSavings();
            }
        } catch (final ParseException ex) {
            // Date and time should be in format: yyyymmdd-hh:mm:ss
            final SimpleDateFormat compoundParser = new SimpleDateFormat("yyyyMMdd-HH:mm:ss"); //$NON-NLS-1$
            // Fallback timestamps are always read in New York time, whatever zone was passed; a
            // failure here propagates as ParseException.
            compoundParser.setTimeZone(TimeZone.getTimeZone("America/New_York")); //$NON-NLS-1$

            final Date date = compoundParser.parse(time);

            result = date.getTime();
        }

        return result;
    }


    /**
     * Runs a duration check without symbol data. It prints the expected 3750000 and then the
     * computed value, which can be a few milliseconds lower because nodeStartTime is stamped just
     * before the clock is read again.
     */
    public static void main(final String args[]) {
        s_isTest = true;

        final TimeNodeData data = new TimeNodeData();

        data.time = WITHIN;
        data.math = "5"; //$NON-NLS-1$
        // 5 min leave unmet
        data.timezone = "CET"; //$NON-NLS-1$

        final String tzHour = "09:"; //$NON-NLS-1$
        final boolean testWithin = false;
        final boolean testTimeOfDay = false;
        final boolean testTimeZone = false;
        final boolean testDuration = true;

        try {
            if (testDuration) {
                data.setTime(DURATION);

            }
            data.setOffset("01:02:30"); //$NON-NLS-1$

            System.out.println("time until met= 3750000"); //$NON-NLS-1$
            System.out.println("time until met= " + data.getTimeUntilMet(null)); //$NON-NLS-1$
        } catch (final AGEvaluationException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void preEvaluationInitializeData() {
        super.preEvaluationInitializeData();
        // Resetting the start makes the next getTimeUntilMet restart the duration from that
        // moment.
        this.nodeStartTime = 0;
    }


    @Override
    void initializeActionMask(EnumSet<AGNodeAction> eventMask) {
        // Registers the node to be evaluated again when its time expires.
        eventMask.add(AGNodeAction.EVALUATE_ON_TIME_EXPIRATION);

    }


    @Override
    public int hashCode() {
        // Combines the superclass hash with the five settings. Start time, deltas, validity and
        // cached text are left out, as in equals.
        int result = super.hashCode();
        result = 31 * result + (null == this.time ? 0 : this.time.hashCode());
        result = 31 * result + (null == this.timezone ? 0 : this.timezone.hashCode());
        result = 31 * result + (null == this.logic ? 0 : this.logic.hashCode());
        result = 31 * result + (null == this.math ? 0 : this.math.hashCode());
        result = 31 * result + (null == this.offset ? 0 : this.offset.hashCode());
        return result;
    }


    @Override
    public boolean equals(Object otherObject) {
        // Equal when the superclass agrees and the other object is a TimeNodeData whose time,
        // timezone, logic, math and offset match, with null-safe comparison.
        boolean result = (this == otherObject);

        if (!result) {
            result = super.equals(otherObject);
            if (result) {
                if (otherObject instanceof TimeNodeData) {
                    final TimeNodeData otherNode = (TimeNodeData) otherObject;

                    result = (null == this.time ? null == otherNode.time : this.time.equals(otherNode.time));

                    if (result) {
                        result = (null == this.timezone ? null == otherNode.timezone : this.timezone
                                .equals(otherNode.timezone));
                    }

                    if (result) {
                        result = (null == this.logic ? null == otherNode.logic : this.logic.equals(otherNode.logic));
                    }

                    if (result) {
                        result = (null == this.math ? null == otherNode.math : this.math.equals(otherNode.math));
                    }

                    if (result) {
                        result = (null == this.offset ? null == otherNode.offset : this.offset
                                .equals(otherNode.offset));
                    }
                } else {
                    result = false;
                }
            }
        }

        return result;
    }
}
