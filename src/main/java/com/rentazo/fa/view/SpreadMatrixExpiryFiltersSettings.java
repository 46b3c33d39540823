/*
 * Keeps one spread matrix row's filter state as a mutable bean: issuer and exchange identity, a
 * row type, and month-code or expiry-code filters held both as comma-separated strings and as
 * lists. The instance build methods derive display text from that state. They write into
 * issuer_exchange_shortName or into the shared displayMonthsOrExpiryRow, which each build method
 * clears before writing. Static helpers check that a month-code selection is exactly the four
 * quarterly codes, split comma-separated input into lists, and append a formatted date to a
 * symbol. The static months_map turns single-letter month codes into month abbreviations for
 * display.
 */
package com.rentazo.fa.view;

import com.rentazo.util.ExchangeCode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the expiry filter settings of a spread matrix row: month codes or expiry codes,
 * together with the issuer and exchange they apply to.
 */
public class SpreadMatrixExpiryFiltersSettings implements SpreadMatrixExpiryFiltersConstants {

    //common
    private String issuer = "";
    /**
     * Derived by formatIssuerExchange as "issuer (exchange short name)"; the setter can also
     * overwrite it directly.
     */
    private String issuer_exchange_shortName = ""; //for display purposes and default name generation
    private String startContractID;
    private String filterStartContractID;
    /**
     * Integer exchange key read by formatIssuerExchange; the setExchange(ExchangeCode) overload
     * does not change it.
     */
    private int exchange = 0; //TODO, need to hide int logic and supply a Front-End Exchange text equivalent
    private String exchangeDesc;
    /**
     * Set and read only through its own accessors; setExchange(ExchangeCode) does not store its
     * argument here.
     */
    private ExchangeCode exchangeCode;
    private String exchangeShortName = "";

    //conditionally visible
    private String rowType = "months";
    /**
     * Shared output of buildMonth_and_monthCodes_forDisplay and buildExpiryCodes_true_forDisplay,
     * so whichever ran last decides what is shown.
     */
    private String displayMonthsOrExpiryRow = ""; //display value for rowType=months, or rowType=expiry

    //Row Type = Month Filter Attributes
    private boolean monthCodesQuarterllies = false;
    private String monthCodes_FILTER = "";
    /**
     * Setters store the caller's list reference, so later changes to that list show through this
     * object; the same holds for the other list fields.
     */
    private List<String> monthCodes_FILTER_list = new ArrayList<String>();

    //Row Type = Expiry Filter Attributes
    private String expiryCodes_true_str_rentazo_FILTER = "";
    private List<String> expiryCodes_true_str_rentazo_FILTER_list = new ArrayList<String>();

    //Other Attributes
    private String expiryCodes_true_str = "";
    private List<String> expiryCode_true_list = new ArrayList<String>();
    private List<String> expiryCode_false_list = new ArrayList<String>();

    /**
     * Constructor
     */
    public SpreadMatrixExpiryFiltersSettings() {
    }

    /**
     * Method to build the issuer_shortName
     */
    public void formatIssuerExchange() {
        // Overwrites any short name set earlier by setExchange(ExchangeCode), and issuer and
        // exchange must be set before this call. Example: issuer "ABC" with a looked-up short name
        // "XYZ" gives "ABC (XYZ)".
        this.exchangeShortName = ExchangeCode.getExchangeNameFromExchangeInt(this.exchange);
        this.issuer_exchange_shortName = this.getIssuer() + " (" + this.exchangeShortName + ")";
    }

    /**
     * Method to build the String to display.  Builds month codes from the month_codes list which is of type "F,G,J"
     * and spits back out as "Jan (F), Feb (G) etc."
     */
    public void buildMonth_and_monthCodes_forDisplay(String monthCodesStr) {
        String month;
        this.displayMonthsOrExpiryRow = "";
        // Codes are split on bare commas and not trimmed, so input must have no spaces: "F,G"
        // works while "F, G" yields " G".
        String[] mcodes = monthCodesStr.split(",");
        for(int i = 0; i < mcodes.length; i++ ) {
            // A code missing from months_map gives null, which is concatenated as the text "null".
            month = months_map.get(mcodes[i]);
            // Example: "F,Z" builds "Jan (F)", then ", ", then "Dec (Z)", giving "Jan (F), Dec
            // (Z)".
            this.displayMonthsOrExpiryRow += month + " (" + mcodes[i] + ")";
            // The separator follows every code except the last, so there is no trailing comma.
            if ( i < mcodes.length-1) {
                this.displayMonthsOrExpiryRow += ", ";
            }
        }
    }

    /**
     * Builds the display string from a comma separated list of expiry codes.
     * @param expiryCodes_true_str
     */
    public void buildExpiryCodes_true_forDisplay(String expiryCodes_true_str) {
       this.displayMonthsOrExpiryRow = "";
       // Only reformats the argument; the parameter shadows the expiryCodes_true_str field, which
       // is left unchanged. Example: "A1,B2" becomes "A1, B2".
       this.displayMonthsOrExpiryRow = expiryCodes_true_str.replaceAll(",", ", ");
    }

    //SECTION: Getters/Setters
    public List<String> getExpiryCode_true_list() {
        return expiryCode_true_list;
    }

    public void setExpiryCode_true_list(List<String> expiryCode_true_list) {
        this.expiryCode_true_list = expiryCode_true_list;
    }

    public String getDisplayMonthsOrExpiryRow() {
        return displayMonthsOrExpiryRow;
    }

    public void setDisplayMonthsOrExpiryRow(String displayMonthsOrExpiryRow) {
        this.displayMonthsOrExpiryRow = displayMonthsOrExpiryRow;
    }

    public String getIssuer_exchangeShortName() {
        return issuer_exchange_shortName;
    }

    public void setIssuer_exchangeShortName(String issuer_exchangeShortName) {
        this.issuer_exchange_shortName = issuer_exchangeShortName;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public int getExchange() {
        return exchange;
    }

    public void setExchange(int exchange) {
        this.exchange = exchange;
    }

    public boolean getMonthCodesQuarterllies() {
        return monthCodesQuarterllies;
    }

    public void setMonthCodesQuarterllies(boolean monthCodesQuarterllies) {
        this.monthCodesQuarterllies = monthCodesQuarterllies;
    }

    public String getMonthCodes_FILTER() {
        return monthCodes_FILTER;
    }

    public void setMonthCodes_FILTER(String monthCodes_FILTER) {
        this.monthCodes_FILTER = monthCodes_FILTER;
    }

    public List<String> getMonthCodes_FILTER_list() {
        return monthCodes_FILTER_list;
    }

    public void setMonthCodes_FILTER_list(List<String> monthCodes_FILTER_list) {
        this.monthCodes_FILTER_list = monthCodes_FILTER_list;
    }

    public String getRowType() {
        return rowType;
    }

    public void setRowType(String rowType) {
        this.rowType = rowType;
    }

    public String getExpiryCodes_true_str_rentazo_FILTER() {
        return expiryCodes_true_str_rentazo_FILTER;
    }

    public void setExpiryCodes_true_str_rentazo_FILTER(String expiryCodes_true_str_rentazo_FILTER) {
        this.expiryCodes_true_str_rentazo_FILTER = expiryCodes_true_str_rentazo_FILTER;
    }

    public List<String> getExpiryCodes_true_str_rentazo_FILTER_list() {
        return expiryCodes_true_str_rentazo_FILTER_list;
    }

    public void setExpiryCodes_true_str_rentazo_FILTER_list(List<String> expiryCodes_true_str_rentazo_FILTER_list) {
        this.expiryCodes_true_str_rentazo_FILTER_list = expiryCodes_true_str_rentazo_FILTER_list;
    }

    public String getExpiryCodes_true_str() {
        return expiryCodes_true_str;
    }

    public void setExpiryCodes_true_str(String expiryCodes_true_str) {
        this.expiryCodes_true_str = expiryCodes_true_str;
    }

    public List<String> getExpiryCode_false_list() {
        return expiryCode_false_list;
    }

    public void setExpiryCode_false_list(List<String> expiryCode_false_list) {
        this.expiryCode_false_list = expiryCode_false_list;
    }

    public String getExchangeShortName() {
        return exchangeShortName;
    }

    public void setExchangeShortName(String exchangeShortName) {
        this.exchangeShortName = exchangeShortName;
    }

    public ExchangeCode getExchangeCode() {
        return exchangeCode;
    }

    public void setExchangeCode(ExchangeCode exchangeCode) {
        this.exchangeCode = exchangeCode;
    }

    public String getStartContractID() {
        return startContractID;
    }

    public void setStartContractID(String startContractID) {
        this.startContractID = startContractID;
    }

    public String getFilterStartContractID() {
        return filterStartContractID;
    }

    public void setFilterStartContractID(String filterStartContractID) {
        this.filterStartContractID = filterStartContractID;
    }

    public void setExchange(ExchangeCode exchangeCode) {
        // Null clears both derived names to null; in either branch the int exchange and
        // exchangeCode fields keep their values.
        if (exchangeCode == null) {
            setExchangeDesc(null);
            setExchangeShortName(null);
        } else {
            setExchangeDesc(exchangeCode.getExchangeDescription());
            setExchangeShortName(exchangeCode.getExchangeName());
        }
    }

    public String getExchangeDesc() {
        return exchangeDesc;
    }

    public void setExchangeDesc(String exchangeDesc) {
        this.exchangeDesc = exchangeDesc;
    }
    //END SECTION: Getters/Setters

    /**
     * Validator method
     * Check the month_codes to ensure that all 4 quarterlies are selected
     * @param months the month codes to check
     */
    public static boolean validateQuarterlliesList( String[] months ) {
        boolean success = true;
        int qCounter = 0;

        // A null array throws NullPointerException at the loop, and a null element throws it in
        // the switch.
        for ( String m : months ) {
            // Codes without a case, such as "#", neither fail the check nor count toward the
            // quarterlies.
            switch ( m ) {
                case "F":  success = false; break;
                case "G":  success = false; break;
                // H, M, U and Z are the codes counted; every other month letter sets success to
                // false.
                case "H":  qCounter++; break;
                case "J":  success = false; break;
                case "K":  success = false; break;
                case "M":  qCounter++; break;
                case "N":  success = false; break;
                case "Q":  success = false; break;
                case "U":  qCounter++; break;
                case "V":  success = false; break;
                case "X":  success = false; break;
                case "Z":  qCounter++; break;
            }
        }
        //Requirements: Only Quarterlies & All 4 Quarterlies selected
        if (success & qCounter == 4) {
            return true;
        }
        return false;
    }

    /**
     *
     * @param csv csv list e.g. F, G, # etc.
     * @return the split values as a list
     */
    public static List<String> buildList(String csv) {
        List<String> list = new ArrayList<String>();
        // String.split drops trailing empty strings and keeps spaces: "F,G," gives [F, G], "F, G"
        // gives [F, " G"], and "" gives one empty string.
        String[] str_array = csv.split(",");
        // Arrays.asList returns a fixed-size list backed by the array, so add or remove on the
        // result throws UnsupportedOperationException.
        list = Arrays.asList(str_array);
        return list;
    }

    /**
     * TODO: this can belong to view
     * @param dispSymbolStr
     * @param jDt
     * @return the disp_text
     */
    public static String buildDispSymbolText( String dispSymbolStr, int jDt ) {
        String dispText = "";
        // The sum is read as a seven-digit year and day-of-year. Example: jDt 84032 gives 2024032,
        // which is year 2024, day 32.
        int julianDtInt    = jDt + 1940000;
        String julianDtStr = String.valueOf(julianDtInt);

        SimpleDateFormat sdf  = new SimpleDateFormat("yyyyDDD");
        // The month name follows the default locale. In an English locale day 32 of 2024 formats
        // as "01Feb24", so "SYM" becomes "SYM - 01Feb24".
        SimpleDateFormat sdf1 = new SimpleDateFormat("ddMMMyy");
        Date             dt   = null;

        // Parse Julian Date to ddMMMyy format
        try {
            dt = sdf.parse(julianDtStr); //now it is the datetime object
        } catch (ParseException e) {
            e.printStackTrace(); //TODO handle
        }
        String jDate_ddMMMyy = sdf1.format(dt);
        dispText = dispSymbolStr + " - " + jDate_ddMMMyy;
        return dispText;
    }


    @Override
    public String toString() {
            // Only issuer, start contract and the integer exchange appear; the filter strings and
            // lists are left out.
            return "issuer=" + this.issuer
                          + ", startContractID="+ this.startContractID
                          + ", exchange=" + this.exchange;
    }


    //static HashMaps
    public final static Map<String, String> months_map = new HashMap<String, String>();
    /**
     * Holds the same twelve letters as the keys of months_map, for membership checks without the
     * month names.
     */
    public final static Set<String>         months_set = new HashSet<String>();

    static { //TODO Could be adapted for INTL years
        // Filled once when the class loads, before any instance build method can look codes up.
        months_map.put("F", "Jan");
        months_map.put("G", "Feb");
        months_map.put("H", "Mar");
        months_map.put("J", "Apr");
        months_map.put("K", "May");
        months_map.put("M", "Jun");
        months_map.put("N", "Jul");
        months_map.put("Q", "Aug");
        months_map.put("U", "Sep");
        months_map.put("V", "Oct");
        months_map.put("X", "Nov");
        months_map.put("Z", "Dec");

        months_set.add("F");
        months_set.add("G");
        months_set.add("H");
        months_set.add("J");
        months_set.add("K");
        months_set.add("M");
        months_set.add("N");
        months_set.add("Q");
        months_set.add("U");
        months_set.add("V");
        months_set.add("X");
        months_set.add("Z");
    }

}
