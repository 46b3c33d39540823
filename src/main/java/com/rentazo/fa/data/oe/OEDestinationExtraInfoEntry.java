/*
 * Describes one extra-info field of an order-entry destination: its title, type, value, options,
 * flags and tag IDs. String-based setters parse a type name, tilde-terminated options and a
 * hexadecimal flag string into these fields. Setting an exDest tag ID may also set the custom
 * message ID, and getOrderAttributeID and getAttribute pass that ID on. Flag queries read one of
 * two flag words, chosen by whether an algo name has been set. The static date and time methods
 * only delegate to AlgoDateTimeHelper.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.algo.AlgoDateTimeHelper;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class OEDestinationExtraInfoEntry implements Cloneable {
    public final static String ADD_STRING      = "+";
    public final static String SUBTRACT_STRING = "-";
    public final static String NOW_STR         = "NOW";
    public final static String NOW_STRING      = "Now";
    public final static String CLOSE_STRING    = "Close";
    public final static String STATIC_STRING   = "Fixed";

    /**
     * Type names accepted by setType(String); each one maps to a numeric type code there.
     */
    private static final String INT_TYPE       = "Int";
    private static final String DATE_TYPE      = "Date";
    private static final String DOUBLE_TYPE    = "Double";
    private static final String STRING_TYPE    = "String";
    private static final String TIME_TYPE      = "Time";

    private static final String TIMEHHMMSS_TYPE = "Time_HHMMSS";

    private static final String PRICE_TYPE     = "Price";
    private static final String GRAPHIC_TYPE   = "Graphic";
    private static final String BOOLEAN_TYPE   = "Bool";

    /**
     * Shared formatter that always prints exactly two integer digits, e.g. 5 as "05"; with at most
     * two digits DecimalFormat keeps the low-order ones, so 123 prints as "23".
     */
    private static NumberFormat numberFormat2 = new DecimalFormat();
    static {
        numberFormat2.setMaximumIntegerDigits(2);
        numberFormat2.setMinimumIntegerDigits(2);
    }

    // the order in which the extra info fields were received
    private int ordinal           = 0;

    /**
     * Option strings in the order they were parsed or supplied; may be null until one of the
     * setOptions overloads is called.
     */
    private String[] options;
    /**
     * Flags used by getFlag whenever an algo name is set or no flag was given through setFlag.
     */
    private long     algoSpecificFlags;

    public int getOrdinal(){ return ordinal; }
    public void setOrdinal(int ordinal){ this.ordinal = ordinal; }

    public long getBitFlags(){
        return algoSpecificFlags;
    }

    public void setBitFlags(long bitFlags){
        algoSpecificFlags = bitFlags;
    }

    /**
    * Gets the options of this entry.
    *
    * @return The options value
    */
    public String[] getOptions() {
        return options;
    }

    /**
    * Sets the options of this entry.
    *
    * @param opts The new options value
    */
    public void setOptions(String[] opts) {
        options = opts;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String inTitle) {
        title = inTitle;
    }

    private int    type;

    public int getType() {
        return type;
    }

    public void setType(int inType) {
        type = inType;
    }

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String string) {
        value = string;
    }


    private int    fixTagID;
    private int    customFixMessageID;     // if there is a custom id, then set this.

    /**
     * Raw exDest tag ID as last passed to either setter, kept even when it maps to no custom
     * message ID.
     */
    private int exDestTagID;

    public void setFixTagID(int inFixId) {
        fixTagID = inFixId;
    }

    public int getFixTagID() {
        return fixTagID;
    }


    /**
     * Splits on '~' and keeps only segments that a tilde ends, so "a~b~c" gives [a, b] and "a~~"
     * gives [a, ""]; a string without any tilde yields an empty array, and null input throws
     * NullPointerException.
     */
    public void setOptions(String inString) {
        ArrayList list = new ArrayList(0);
        String tempString = "";
        int len = inString.length();

        // parse the tilde separated options, and place in list.
        for (int i = 0; i < len; i++) {
            char ch = inString.charAt(i);

            if (ch == '~') {
                list.add(tempString);
                tempString = "";
            } else {
                tempString += ch;
            }
        }

        // Reuses len as the segment count, which is what sizes the returned array.
        len = list.size();

        // convert to a static list of Strings
        String[] stringArr = new String[len];
        for (int i = 0; i < len; i++) {
            stringArr[i] = (String) list.get(i);
        }

        setOptions(stringArr);
    }



    /**
     * Gets the customFixMessageID of this entry.
     *
     * @return The customFixMessageID value
     */
    public int getCustomFixMessageID() {
        return customFixMessageID;
    }

    /**
     * Sets the customFixMessageID of this entry.
     *
     * @param x The new customFixMessageID value
     */
    public void setCustomFixMessageID(int x) {
        customFixMessageID = x;
    }

    /**
     * @return exDestTagID
     */
    public int getExDestTagID() {
        return exDestTagID;
    }

    /**
     * Maps compact indexes to custom message IDs: 0 to 9 give 352 to 361, 10 to 38 give 401 to
     * 429, 40 to 49 give 1400 to 1409; e.g. 12 gives 403 and 45 gives 1405.
     */
    public void setExDestTagIDV2(int inXID){
        exDestTagID = inXID;
        int fixMessageID = -1;
        switch(exDestTagID){
        case 0:
            fixMessageID = 352;
            break;
        case 1:
            fixMessageID = 353;
            break;
        case 2:
            fixMessageID = 354;
            break;
        case 3:
            fixMessageID = 355;
            break;
        case 4:
            fixMessageID = 356;
            break;
        case 5:
            fixMessageID = 357;
            break;
        case 6:
            fixMessageID = 358;
            break;
        case 7:
            fixMessageID = 359;
            break;
        case 8:
            fixMessageID = 360;
            break;
        case 9:
            fixMessageID = 361;
            break;
        case 10:
            fixMessageID = 401;
            break;
        case 11:
            fixMessageID = 402;
            break;
        case 12:
            fixMessageID = 403;
            break;
        case 13:
            fixMessageID = 404;
            break;
        case 14:
            fixMessageID = 405;
            break;
        case 15:
            fixMessageID = 406;
            break;
        case 16:
            fixMessageID = 407;
            break;
        case 17:
            fixMessageID = 408;
            break;
        case 18:
            fixMessageID = 409;
            break;
        case 19:
            fixMessageID = 410;
            break;
        case 20:
            fixMessageID = 411;
            break;
        case 21:
            fixMessageID = 412;
            break;
        case 22:
            fixMessageID = 413;
            break;
        case 23:
            fixMessageID = 414;
            break;
        case 24:
            fixMessageID = 415;
            break;
        case 25:
            fixMessageID = 416;
            break;
        case 26:
            fixMessageID = 417;
            break;
        case 27:
            fixMessageID = 418;
            break;
        case 28:
            fixMessageID = 419;
            break;
        case 29:
            fixMessageID = 420;
            break;
        case 30:
            fixMessageID = 421;
            break;
        case 31:
            fixMessageID = 422;
            break;
        case 32:
            fixMessageID = 423;
            break;
        case 33:
            fixMessageID = 424;
            break;
        case 34:
            fixMessageID = 425;
            break;
        case 35:
            fixMessageID = 426;
            break;
        case 36:
            fixMessageID = 427;
            break;
        case 37:
            fixMessageID = 428;
            break;
        case 38:
            fixMessageID = 429;
            break;
        case 40:
            fixMessageID = 1400;
            break;
        case 41:
            fixMessageID = 1401;
            break;
        case 42:
            fixMessageID = 1402;
            break;
        case 43:
            fixMessageID = 1403;
            break;
        case 44:
            fixMessageID = 1404;
            break;
        case 45:
            fixMessageID = 1405;
            break;
        case 46:
            fixMessageID = 1406;
            break;
        case 47:
            fixMessageID = 1407;
            break;
        case 48:
            fixMessageID = 1408;
            break;
        case 49:
            fixMessageID = 1409;
            break;
        default:
        }
        // Any index outside the table, 39 included, leaves the previously set custom message ID as
        // it was instead of resetting it.
        if(fixMessageID != -1){
            setCustomFixMessageID(fixMessageID);
        }
    }

    /**
     * @param inXID
     */
    public void setExDestTagID(int inXID){
        // Maps tag IDs that start at 6528 and step by 4 to custom message IDs: step k from 0 to 9
        // gives 352 + k and step k from 10 to 19 gives 401 + (k - 10), e.g. 6536 gives 354 and
        // 6572 gives 402.
        exDestTagID = inXID;

        int fixMessageID = -1;
        switch(exDestTagID){
        case 6528:
            fixMessageID = 352;
            break;
        case 6532:
            fixMessageID = 353;
            break;
        case 6536:
            fixMessageID = 354;
            break;
        case 6540:
            fixMessageID = 355;
            break;
        case 6544:
            fixMessageID = 356;
            break;
        case 6548:
            fixMessageID = 357;
            break;
        case 6552:
            fixMessageID = 358;
            break;
        case 6556:
            fixMessageID = 359;
            break;
        case 6560:
            fixMessageID = 360;
            break;
        case 6564:
            fixMessageID = 361;
            break;
        case 6568:
            fixMessageID = 401;
            break;
        case 6572:
            fixMessageID = 402;
            break;
        case 6576:
            fixMessageID = 403;
            break;
        case 6580:
            fixMessageID = 404;
            break;
        case 6584:
            fixMessageID = 405;
            break;
        case 6588:
            fixMessageID = 406;
            break;
        case 6592:
            fixMessageID = 407;
            break;
        case 6596:
            fixMessageID = 408;
            break;
        case 6600:
            fixMessageID = 409;
            break;
        case 6604:
            fixMessageID = 410;
            break;

        default:
        }
        // Unlisted IDs, including values between the steps such as 6530, keep whatever custom
        // message ID was set before.
        if(fixMessageID != -1){
            setCustomFixMessageID(fixMessageID);
        }
    }


    private String defaultValue;
    /**
     * @return default value of this field
     */
    public synchronized String getDefaultValue() {
        return defaultValue;
    }



    /**
     * @param string
     */
    public synchronized void setDefaultValue(String string) {
        defaultValue = string;
    }

    /**
     * Wraps the given value in an attribute keyed by the custom message ID, so that ID must be set
     * first, directly or through an exDest tag setter, or the key is 0.
     */
    public StringAttribute getAttribute(String inValStr) {
        return new StringAttribute(getOrderAttributeID(), inValStr);

    }

    public int getOrderAttributeID() {
        return getCustomFixMessageID();
    }




    private String algoName;

    public void setAlgoName(String s){
        algoName = s;
    }


    /**
     * Sets the code Int=1, Date=2, Double=3, String=4, Time=5, Graphic=6, Price=7, Bool=8,
     * Time_HHMMSS=11. Matching is case-sensitive, and an unknown or null name leaves the current
     * type unchanged.
     */
    public void setType(String inStr) {
        if (INT_TYPE.equals(inStr)) {
            setType(1);
        }

        if (DATE_TYPE.equals(inStr)) {
            setType(2);
        }

        if (DOUBLE_TYPE.equals(inStr)) {
            setType(3);
        }

        if (STRING_TYPE.equals(inStr)) {
            setType(4);
        }

        if (TIME_TYPE.equals(inStr)) {
            setType(5);
        }

        if(TIMEHHMMSS_TYPE.equals(inStr)){
            setType(11);
        }

        if (PRICE_TYPE.equals(inStr)) {
            setType(7);
        }

        if (GRAPHIC_TYPE.equals(inStr)) {
            setType(6);
        }

        if (BOOLEAN_TYPE.equals(inStr)) {
            setType(8);
        }
    }

    public void setVersion(int version){
        this.version = version;
    }

    private String displayOptions;
    private int version;

    /**
     * @param string
     */
    public void setDisplayOptions(String string) {
        displayOptions = string;
    }

    public String getDisplayOptions() {
        return displayOptions;
    }

    /**
     * Reads the hex digits after the first "0x" and stores them as the no-algo flags, e.g. "0x82"
     * gives 130, which sets the mutable and show-no-algo bits.
     */
    public void setFlag(String inFlag){
        try {
            if(inFlag != null && inFlag.length() > 0 ){

                // Text with no "0x" leaves the flags unchanged, as does null or empty input.
                int index = inFlag.indexOf("0x");
                if(index != -1){
                    String flagIntString = inFlag.substring(index + "0x".length());
                    // Anything after the prefix that is not a hex int, such as "0xZZ", throws here
                    // and is caught below, so the flags stay as they were.
                    int flagInt = Integer.parseInt(flagIntString, 16);
                    setFlag(flagInt);
                }

            }
        } catch (NumberFormatException e) {
                    e.printStackTrace();
        }
    }
    private String comment;

    public void setComment(String inStr) {
        comment = inStr;
    }
    public String getComment(){
        return comment;
    }

    /**
     * Null until setFlag is called; getFlag uses it only while no algo name has been set.
     */
    private Integer noAlgoFlags;
    private long getFlag() {

        // The no-algo flags win only when both conditions hold. Once setAlgoName gets a non-null
        // name, the algo-specific bits are used, even if setFlag was called.
        if (noAlgoFlags != null && this.algoName == null){
            return noAlgoFlags;
        } else {
            return algoSpecificFlags;
        }
    }

    public void setFlag(int inFlag) {
        noAlgoFlags = inFlag;
    }

    public boolean isMutable() {

        // Bit 0x02 of the active flag word, e.g. flags 0x22 give true here and true for
        // isShowAlways.
        return (getFlag() & 0x02) != 0;
    }

    public boolean isShowAlways() {

        return (getFlag() & 0x20) != 0;
    }

    /* isShowNoAlgo = means this field should be shown within the 'Default' algo (ie when no algo is present)
    */
    public boolean isShowNoAlgo() {

        return (getFlag() & 0x80) != 0;
    }

    public boolean isHidden() {

        return (getFlag() & 0x10) != 0;
    }

    /**
     * Bit 0x01 of the active flag word; the other flag queries each test one fixed bit in the same
     * way.
     */
    public boolean isRequired() {
        return (getFlag() & 0x1) != 0;
    }

    /**
     * True if any bit of the mask is set, not all of them, e.g. mask 0x11 with flags 0x10 gives
     * true.
     */
    public boolean isFlag(int inFlag) {
        return (getFlag() & inFlag) != 0;
    }

    public boolean isStartTime() {
        boolean flag = false;
        // Only Date (2), Time (5) and Time_HHMMSS (11) fields can count as start times, whatever
        // their title.
        if(getType() == 5 || getType() == 11 || getType() == 2){
            flag = isStartTimeLabel(getTitle());
        }
        return  flag;
    }

    public boolean isEndTime() {
        boolean flag = false;
        if(getType() == 5 || getType() == 11 || getType() == 2){
            flag = isEndTimeLabel(getTitle());
        }
        return  flag;
    }

    /**
     * Normalizes the title by trimming, lowercasing and removing spaces and asterisks, so "* Start
     * Time" becomes "starttime"; a null title becomes "" and never matches.
     */
    private boolean isStartTimeLabel(String label) {
        String label2 = "";
        if (label != null) {
            label2 = label.trim().toLowerCase();
            label2 = label2.replace(" ", "");
            label2 = label2.replace("*", "");
        }
        boolean found = "starttime".equals(label2);
        if (!found) {
               // Any normalized title that begins with "start" or "effective" also matches, e.g.
               // "Effective Date".
               found = label2.startsWith("start");
        }
        if (!found) {
            found = label2.startsWith("effective");
        }
        return found;
    }

    /**
     * Normalizes like the start-time check but keeps asterisks, so "* End Time" becomes "*endtime"
     * and does not match, while "End Date" does.
     */
    private boolean isEndTimeLabel(String label) {
        String label2 = "";
        if (label != null) {
            label2 = label.trim().toLowerCase();
            label2 = label2.replace(" ", "");
        }
        boolean found = "endtime".equals(label2);
        if (!found) {
            found = label2.startsWith("end");
        }
        return found;
    }

    /**
     * Each static method from here on forwards its arguments to AlgoDateTimeHelper.
     */
    public static String convertToServerTime(String inStr){
        return AlgoDateTimeHelper.convertToServerTime(inStr);
    }

    public static String convertToLocalTime(String inStr) {
        return AlgoDateTimeHelper.convertToLocalTime(inStr);
    }

    public static long getDateGMTMilliseconds(String inString, boolean assumeServerDate){
        return AlgoDateTimeHelper.getDateGMTMilliseconds(inString, assumeServerDate);
    }

    public static long getDateGMTMillisecondsFromTime(String inString, boolean assumeServerTime){
        return AlgoDateTimeHelper.getDateGMTMillisecondsFromTime(inString, assumeServerTime);
    }

    public static GregorianCalendar findCalendar(String inString, TimeZone inTimeZone){
        return AlgoDateTimeHelper.findCalendar(inString, inTimeZone);
    }

    /**
     * Passes null as the start calendar to the helper.
     */
    public static GregorianCalendar findCalendar(SymbolData symbolData, String[] sessionParms, TimeZone timezone, OEDestinationExtraInfoEntry startTimeEntry) {
        return AlgoDateTimeHelper.findCalendar(symbolData, null, sessionParms, timezone);
    }

    public static GregorianCalendar findCalendar(SymbolData symbolData, GregorianCalendar startCal, String[] sessionParms, TimeZone timezone, OEDestinationExtraInfoEntry startTimeEntry) {
        return AlgoDateTimeHelper.findCalendar(symbolData, startCal, sessionParms, timezone);
    }



    /**
     * Copies all fields with Object.clone, then gives the copy its own options array, so changing
     * an element of one array leaves the other alone. The strings themselves are shared.
     */
    public Object clone(){

        Object returnObject=null;
        try {
            returnObject = super.clone();
            if(this.getOptions()!=null){
                ((OEDestinationExtraInfoEntry)returnObject).options=new String[this.getOptions().length];
                for(int i=0; i<((OEDestinationExtraInfoEntry)returnObject).options.length; i++ ){
                    ((OEDestinationExtraInfoEntry)returnObject).options[i]=this.options[i];
                }
                // Nested inside the options check, so the flag object is reassigned only when
                // options are non-null; otherwise the copy keeps the field that Object.clone gave
                // it.
                if ( noAlgoFlags != null ){
                    ((OEDestinationExtraInfoEntry) returnObject).noAlgoFlags = noAlgoFlags.intValue();
                }

            }
        } catch (CloneNotSupportedException e){
            // The class implements Cloneable, so super.clone does not throw here; if it did, null
            // would be returned.
            e.printStackTrace();
        }

        return returnObject;

    }

    /**
     * Produces e.g. "fixTag= 0, title= Start, value=null, type= 5, exDestID= 6528, customFixID=
     * 352, options= a b"; displayOptions is added only when non-empty.
     */
    public String toString() {
        StringBuffer sbuf = new StringBuffer(
                                           "fixTag= " + fixTagID + ", title= " +
                                           title + ", value=" + value);

        sbuf.append(", type= " + type + ", exDestID= " + exDestTagID + ", customFixID= " +
                    customFixMessageID);

        if (options != null) {
            sbuf.append(", options=");
            for (int i = 0; i < options.length; i++) {
                sbuf.append(" " + options[i]) ;
            }
        }

        if (displayOptions != null && displayOptions.length() > 0) {
            sbuf.append(", displayOptions=" +  displayOptions);
        }

        return sbuf.toString();
    }


    /**
     * Hashes only the two tag IDs, matching equals, so entries that differ only in title, value or
     * options hash alike.
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + exDestTagID;
        result = prime * result + fixTagID;
        return result;
    }


    /**
     * Two entries are equal when exDestTagID and fixTagID match, whatever their other fields,
     * including instances of subclasses.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof OEDestinationExtraInfoEntry))
            return false;
        OEDestinationExtraInfoEntry other = (OEDestinationExtraInfoEntry) obj;
        if (exDestTagID != other.exDestTagID)
            return false;
        if (fixTagID != other.fixTagID)
            return false;
        return true;
    }

}
