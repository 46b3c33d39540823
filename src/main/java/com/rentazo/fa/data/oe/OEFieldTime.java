/*
 * Holds a time of day packed into one integer, with the hour in the low byte, the minute in the
 * next byte and the second in the third. It is created under field ID 14 when built from a Date or
 * from separate parts. setTime writes the packed value through int4byte and the getters read it
 * back through byteToInt, so those two conversions must agree. The comparison methods order times
 * by hour, then minute, then second, and return false rather than throw when given null or
 * anything that is not an OEFieldTime.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.util.NCalendar;

import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class OEFieldTime extends OEField {
    protected OEFieldTime() {
        super();
    }

    public OEFieldTime(OEField field) {
        super(field);
    }

    public OEFieldTime(Date date) {
        super(14);
        setTime(date);
    }

    public OEFieldTime(int hour, int minute, int second) {
        super(14);
        setTime( hour, minute, second );
    }

    public OEFieldTime(int fieldID, byte[] data) {
        super(fieldID, data);
    }

    public OEFieldTime(int fieldID, ByteBuffer data, int dataLen) {
        super(fieldID, data, dataLen);
    }

    /**
     * Each part keeps only its low 8 bits, so a value above 255 wraps, e.g. minute 300 is stored
     * as 44. Example: 13:05:30 packs to (30 << 16) + (5 << 8) + 13 = 1967373.
     */
    public void setTime(int hour, int minute, int second) {
        int num = (second << 16) & 0xff0000;
        num += (minute << 8) & 0xff00;
        num += hour & 0xFF;

        this.data = int4byte(num);
    }

    /**
     * Only hour, minute and second are set on a new calendar; the date and the millisecond field
     * keep whatever that calendar started with.
     */
    public Date getDate() {
        GregorianCalendar cal = new NCalendar();
        cal.set(Calendar.HOUR_OF_DAY, getHour());
        cal.set(Calendar.MINUTE, getMinute());
        cal.set(Calendar.SECOND, getSecond());

        return cal.getTime();
    }

    /**
     * The date and the milliseconds of the given Date are dropped; only hour, minute and second,
     * as this calendar reads them, are stored.
     */
    public void setTime(Date date) {
        Calendar cal = new NCalendar();
        cal.setTime(date);

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);

        setTime(hour, minute, second);
    }

    private static int HOUR_MASK = 0x000000ff;

    public int getHour() {
        int dataTime = byteToInt(data);

        return (dataTime & HOUR_MASK);
    }

    private static int MINUTE_MASK = 0x0000ff00;

    public int getMinute() {
        int dataTime = byteToInt(data);

        // The minute occupies bits 8 to 15, so it is masked and then shifted down; the packed
        // value 1967373 gives 5.
        return (dataTime & MINUTE_MASK) >> 8;
    }

    private static int SECOND_MASK = 0x00ff0000;

    public int getSecond() {
        int dataTime = byteToInt(data);

        // The second occupies bits 16 to 23; the packed value 1967373 gives 30.
        return (dataTime & SECOND_MASK) >> 16;
    }

    @Override
    public String getDisplayString() {
        // A SHORT time format in the default locale usually omits seconds, so two times a few
        // seconds apart can display the same.
        DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);

        return df.format(getDate());
    }

    /**
     * Compares the hour first, then the minute, then the second. A null or non-OEFieldTime
     * argument raises an exception that is caught here, and the result is false.
     */
    @Override
    public boolean isLessThan( Comparable inSortable ) {
        boolean bIsLessThan = false;
        try {
            int myHour = getHour();
            int myMin = getMinute();
            int mySec = getSecond();
            int inHour = ( ( OEFieldTime ) inSortable ).getHour();
            int inMin = ( ( OEFieldTime ) inSortable ).getMinute();
            int inSec = ( ( OEFieldTime ) inSortable ).getSecond();

            if ( myHour < inHour ) {
                bIsLessThan = true;
            } else if ( myHour == inHour && myMin < inMin ) {
                bIsLessThan = true;
            } else if ( myHour == inHour && myMin == inMin && mySec < inSec ) {
                bIsLessThan = true;
            }
        } 
        catch ( NullPointerException | ClassCastException e ) { }

        return bIsLessThan;
    }


    /**
     * Mirror of isLessThan with each comparison reversed; a bad argument also gives false.
     */
    @Override
    public boolean isGreaterThan( Comparable inSortable ) {
        boolean bIsGTThan = false;
        try {
            int myHour = getHour();
            int myMin = getMinute();
            int mySec = getSecond();
            int inHour = ( ( OEFieldTime ) inSortable ).getHour();
            int inMin = ( ( OEFieldTime ) inSortable ).getMinute();
            int inSec = ( ( OEFieldTime ) inSortable ).getSecond();

            if ( myHour > inHour ) {
                bIsGTThan = true;
            } else if ( myHour == inHour && myMin > inMin ) {
                bIsGTThan = true;
            } else if ( myHour == inHour && myMin == inMin && mySec > inSec ) {
                bIsGTThan = true;
            }
        } 
        catch ( NullPointerException | ClassCastException e ) { }

        return bIsGTThan;
    }


    /**
     * Follows the same order as isLessThan, but equality is allowed only at the seconds step,
     * which is reached only when hour and minute match. A bad argument gives false here as well,
     * so this method is not the negation of isGreaterThan for such input.
     */
    @Override
    public boolean isLessThanOrEqualTo( Comparable inSortable ) {
        boolean bIsLTEqualThan = false;
        try {
            int myHour = getHour();
            int myMin = getMinute();
            int mySec = getSecond();
            int inHour = ( ( OEFieldTime ) inSortable ).getHour();
            int inMin = ( ( OEFieldTime ) inSortable ).getMinute();
            int inSec = ( ( OEFieldTime ) inSortable ).getSecond();

            if ( myHour < inHour ) {
                bIsLTEqualThan = true;
            } else if ( myHour == inHour && myMin < inMin ) {
                bIsLTEqualThan = true;
            } else if ( myHour == inHour && myMin == inMin && mySec <= inSec ) {
                bIsLTEqualThan = true;
            }
        } 
        catch ( NullPointerException | ClassCastException e ) { }

        return bIsLTEqualThan;
    }


    @Override
    public boolean isGreaterThanOrEqualTo( Comparable inSortable ) {
        boolean bIsGTThan = false;
        try {
            int myHour = getHour();
            int myMin = getMinute();
            int mySec = getSecond();
            int inHour = ( ( OEFieldTime ) inSortable ).getHour();
            int inMin = ( ( OEFieldTime ) inSortable ).getMinute();
            int inSec = ( ( OEFieldTime ) inSortable ).getSecond();

            if ( myHour > inHour ) {
                bIsGTThan = true;
            } else if ( myHour == inHour && myMin > inMin ) {
                bIsGTThan = true;
            } else if ( myHour == inHour && myMin == inMin && mySec >= inSec ) {
                bIsGTThan = true;
            }
        } 
        catch ( NullPointerException | ClassCastException e ) { }

        return bIsGTThan;
    }


    /**
     * True only when all three parts match; any other argument type gives false.
     */
    @Override
    public boolean isEqualTo( Comparable inSortable ) {
        boolean bIsEqualTo = false;
        try {
            int myHour = getHour();
            int myMin = getMinute();
            int mySec = getSecond();
            int inHour = ( ( OEFieldTime ) inSortable ).getHour();
            int inMin = ( ( OEFieldTime ) inSortable ).getMinute();
            int inSec = ( ( OEFieldTime ) inSortable ).getSecond();

            if ( myHour == inHour && myMin == inMin && mySec == inSec ) {
                bIsEqualTo = true;
            }
        } 
        catch ( NullPointerException | ClassCastException e ) { }

        return bIsEqualTo;
    }

}
