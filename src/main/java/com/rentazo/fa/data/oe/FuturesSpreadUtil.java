/*
 * Builds futures spread data for order entry and display. Leg symbols and sides come from
 * whichever of three spread-leg attributes a SymbolData carries, checked in a fixed order (4140,
 * then 1803, then 1811). Maturity strings are made from an expiry calendar or from a symbol's
 * trailing month code and year digits. An order message is expanded into nested leg messages:
 * addLegMessages picks the attribute path, getLegMessage fills each leg, checkAddLegTargetFields
 * attaches target IDs, addLegMessage embeds each leg, and then header and footer fields are
 * written on the parent. The nested Builder subscribes to leg symbols through the master user's
 * portfolio and caches the SymbolData it receives, so that build can later embed legs into one leg
 * message.
 */
package com.rentazo.fa.data.oe;

import com.google.common.base.Strings;
import com.rentazo.fa.data.FutureSpreadInfoAD;
import com.rentazo.fa.data.FutureSpreadLegsAD;
import com.rentazo.fa.data.FutureSpreadRatioAD;
import com.rentazo.fa.data.FutureSpreadRatioInfo;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Only static helpers and constants live at this level, and the private constructor blocks
 * instantiation, so the nested Builder holds the only per-instance state.
 */
public class FuturesSpreadUtil {

    private FuturesSpreadUtil() {
        // defaults to private constructor
    }

    /**
     * Drops the text between the first and second semicolons, both included, and joins the two
     * outer parts with a space, so "A;B;C" becomes "A C". A null input, or one with fewer than two
     * semicolons, is returned unchanged.
     */
    public static String getOptionDisplayRemoveExchange(String rentazoOptionSymbolNoPipe) {
        String symbol = rentazoOptionSymbolNoPipe;
        if (symbol != null) {
            final int firstSemicolon = symbol.indexOf(';');
            if (firstSemicolon != -1) {
                final int secondSemicolon = symbol.indexOf(';', firstSemicolon + 1);
                if (secondSemicolon != -1) {
                    final String front = symbol.substring(0, firstSemicolon);
                    final String back = symbol.substring(secondSemicolon + 1);
                    symbol = front + " " + back;
                }
            }
        }
        return symbol;
    }


    /**
     * Collects only the top-level leg symbols: no output maps are filled and nested spread legs
     * are not expanded.
     */
    public static List<String> getFuturesSpreadSymbolStringList(SymbolData spreadSymbol) {
        return getFuturesSpreadSymbolStringList(spreadSymbol, null, null, false);
    }

    /**
     * create a list of leg symbols from a future spread symbol data
     * @param spreadSymbol
     * @return
     */
    public static List<String> getFuturesSpreadSymbolStringList(SymbolData spreadSymbol, Map<String, String> pipeSymbolMap, Map<String, SymbolData> symbolDataMap, boolean includeNestedSpreadLegs) {
        // The result keeps the attribute's leg order. A spread leg that is itself expanded is
        // followed directly by its own nested leg symbols, so the list can hold more entries than
        // the spread has legs.
        List<String> futuresSpreadSymbolStringList = new ArrayList<>();
        // At most one of these three attributes is used, chosen in the order of the if chain
        // below: the legs attribute wins over the info attribute, and the info attribute wins over
        // the ratio attribute. If none is present, an empty list is returned.
        FutureSpreadLegsAD futureSpreadLegsAD = (FutureSpreadLegsAD) spreadSymbol.getAttribute(4140);
        FutureSpreadInfoAD futureSpreadInfoAD = (FutureSpreadInfoAD) spreadSymbol.getAttribute(1803);
        FutureSpreadRatioAD futureSpreadRatioAD = (FutureSpreadRatioAD) spreadSymbol.getAttribute(1811);

        // Only this path fills symbolDataMap, which is keyed by the leg's subscribe symbol, and
        // only this path can recurse. Null legs are skipped.
        if (futureSpreadLegsAD != null) {
            for (int legNum = 0; legNum < futureSpreadLegsAD.getLegCount(); ++legNum) {
                final FutureSpreadLegsAD.SpreadLeg leg = futureSpreadLegsAD.getLeg(legNum);
                if (leg != null) {
                    final String symbol = leg.getSubscribeSymbol();
                    futuresSpreadSymbolStringList.add(symbol);

                    //include the SymbolData in the output map if supplied.  Also look for UDS Spread leg SymbolData.
                    SymbolData sd = leg.getSymbolData();
                    if (sd != null) {
                        if (symbolDataMap != null) {
                            symbolDataMap.put(symbol, sd);
                        }
                        // Recursion only happens when the leg's own SymbolData is a future option
                        // spread and the caller asked for nested legs. The same maps are passed
                        // down, so nested legs are added to them as well.
                        if (sd.isFutureOptionSpread() && includeNestedSpreadLegs) {
                            final List<String> nestedList = FuturesSpreadUtil.getFuturesSpreadSymbolStringList(sd, pipeSymbolMap, symbolDataMap, includeNestedSpreadLegs);
                            if (!nestedList.isEmpty()) {
                                futuresSpreadSymbolStringList.addAll(nestedList);
                            }
                        }
                    }
                }
            }
        } else if (futureSpreadInfoAD != null) {
            // Only this path fills pipeSymbolMap. It maps each leg symbol to the subscribed string
            // that createLegSymbologyInfo builds, with the exchange code filled from the spread
            // when the leg symbol lacks one.
            for (int legNum = 0; legNum < futureSpreadInfoAD.getLegCount(); ++legNum) {
                final String symbol = futureSpreadInfoAD.getLeg(legNum);

                //FutureSpreadInfoAD SymbolData doesn't include the subscribedString.  Add the SymbolologyInfo.
                if (pipeSymbolMap != null) {
                    SymbologyInfo symbologyInfo = FuturesSpreadUtil.createLegSymbologyInfo(spreadSymbol, symbol, legNum);
                    pipeSymbolMap.put(symbol, symbologyInfo.getSubscribedString());
                }
                futuresSpreadSymbolStringList.add(symbol);
            }
        } else if (futureSpreadRatioAD != null) {
            // The ratio path adds only the symbols of non-null ratio entries and fills neither
            // map.
            for (int legNum = 0; legNum < futureSpreadRatioAD.getLegCount(); ++legNum) {
                final FutureSpreadRatioInfo futureSpreadRatioInfo = futureSpreadRatioAD.getValue(legNum);
                if (futureSpreadRatioInfo != null) {
                    final String symbol = futureSpreadRatioInfo.getSymbol();
                    futuresSpreadSymbolStringList.add(symbol);
                }
            }
        }

        return futuresSpreadSymbolStringList;
    }

    /**
     * Returns the first attribute present, checked in the same 4140, 1803, 1811 order as the
     * leg-list and order-building methods. It returns null when the SymbolData has none of them.
     */
    public static SymbolAttributeData getFutureSpreadLegsAttribute(SymbolData symbolData) {

        SymbolAttributeData retval = symbolData.getAttribute(4140);
        if (retval == null) {

            retval = symbolData.getAttribute(1803);
        }

        if (retval == null) {

            retval = symbolData.getAttribute(1811);
        }

        return retval;
    }



    /**
     * An inter-commodity spread reads leg 0 from the ratio attribute, and a future spread reads
     * leg 0 from the info attribute. If that gives null, the symbol name is used instead.
     */
    @Deprecated
    public static String getFirstFutureFromSpread(SymbolData spreadSymbol) {
        String future = null;
        if (spreadSymbol.isInterCommoditySpread()) {
            future = getFutureFromICSpread(spreadSymbol, 0);
        } else if (spreadSymbol.isFutureSpread()) {
            future = getFutureFromFutureSpread(spreadSymbol, 0);
        }

        // Fallback: the first '-' separated token of the symbol name, so "AAA-BBB" gives "AAA".
        // The display string is used when there is no rentazo symbol.
        if (future == null) {
            // get the first future from symbol names
            String spread = spreadSymbol.getRentazoSymbol();
            if (spread == null) {
                spread = spreadSymbol.getDisplaySymbolString();
            }
            StringTokenizer st = new StringTokenizer(spread, "-");
            if (st.hasMoreTokens()) {
                future = st.nextToken();
            }
        }

        return future;
    }

    /**
     * Mirrors getFirstFutureFromSpread, but uses leg index 1 and the second name token.
     */
    @Deprecated
    public static String getSecondFutureFromSpread(SymbolData spreadSymbol) {

        String future = null;
        if (spreadSymbol.isInterCommoditySpread()) {
            future = getFutureFromICSpread(spreadSymbol, 1);
        } else if (spreadSymbol.isFutureSpread()) {
            future = getFutureFromFutureSpread(spreadSymbol, 1);

        }


        if (future == null) {
            // get the second future from symbol names
            String spread = spreadSymbol.getRentazoSymbol();
            if (spread == null) {
                spread = spreadSymbol.getDisplaySymbolString();
            }
            // Each token overwrites the previous one. A name with no '-' therefore returns its
            // only token, the same value the first-future method gives.
            StringTokenizer st = new StringTokenizer(spread, "-");
            if (st.hasMoreTokens()) {
                future = st.nextToken();
            }
            if (st.hasMoreTokens()) {
                future = st.nextToken();
            }
        }

        return future;
    }

    /**
     * Returns null when the ratio attribute is missing or has no entry at the index.
     */
    @Deprecated
    private static String getFutureFromICSpread(SymbolData spreadSymbol, int index) {
        String future = null;
        final FutureSpreadRatioAD futureSpreadRatioAD = (FutureSpreadRatioAD) spreadSymbol.getAttribute(1811);
        if (futureSpreadRatioAD != null) {
            final FutureSpreadRatioInfo futureSpreadRatioInfo = futureSpreadRatioAD.getValue(index);
            if (futureSpreadRatioInfo != null) {
                future = futureSpreadRatioInfo.getSymbol();
            }
        }
        return future;
    }

    /**
     * Returns null when the info attribute is missing; otherwise it returns whatever getLeg gives
     * for the index.
     */
    @Deprecated
    private static String getFutureFromFutureSpread(SymbolData spreadSymbol, int index) {
        String future = null;
        final FutureSpreadInfoAD futureSpreadInfoAD = (FutureSpreadInfoAD) spreadSymbol.getAttribute(1803);
        if (futureSpreadInfoAD != null) {
            future = futureSpreadInfoAD.getLeg(index);
        }
        return future;
    }


    /**
     * Cuts the contract at '@' or, failing that, at the first space. It then removes the last
     * digit run and the single character before it, taken to be the month code. For example,
     * "CLZ4@E" is cut to "CLZ4", the year "4" is found, and 4 - (1 + 1) characters are kept,
     * giving "CL". Null or empty input is returned as is.
     */
    public static String getIssuerFromContract(String contract) {

        String issuer = contract;

        // is it a future contract?
        if (!Strings.isNullOrEmpty(issuer)) {
            int index = issuer.indexOf('@');
            if (index < 0) {
                // check for IC spreads
                index = issuer.indexOf(' ');
            }
            // A separator at index 1 is passed over, and the next space after it is used as the
            // cut point instead.
            if (index == 1) {
                index = issuer.indexOf(' ', index + 1);
            }
            if (index >= 0) {
                issuer = issuer.substring(0, index);
            }

            // When the contract has no digits, matchLength is 0, so only the last character is
            // removed.
            final String matchString = getYearFromContract(issuer);
            final int matchLength = matchString.length();

            issuer = issuer.substring(0, issuer.length() - (matchLength + 1));
        }

        return issuer;
    }

    /**
     * Returns the last run of digits in the string, so "AB12C34" gives "34". It returns "" when
     * there are no digits or the input is null or empty.
     */
    private static String getYearFromContract(String contract) {
        String year = "";
        if (!Strings.isNullOrEmpty(contract)) {
            final Pattern pattern = Pattern.compile("(\\d+)");
            final Matcher matcher = pattern.matcher(contract);
            while (matcher.find()) {
                year = matcher.group(1); // Result from last match will eventually be returned.
            }
        }
        return year;
    }

    /**
     * Three-letter month names shared by both getMaturityMonthYear overloads.
     */
    private final static String JANUARY = "JAN";
    private final static String FEBRUARY = "FEB";
    private final static String MARCH = "MAR";
    private final static String APRIL = "APR";
    private final static String MAY = "MAY";
    private final static String JUNE = "JUN";
    private final static String JULY = "JUL";
    private final static String AUGUST = "AUG";
    private final static String SEPTEMBER = "SEP";
    private final static String OCTOBER = "OCT";
    private final static String NOVEMBER = "NOV";
    private final static String DECEMBER = "DEC";

    /**
     * Quantity ratio used for every leg built from the info attribute, which carries no per-leg
     * ratio.
     */
    public static final double DEFAULT_RATIO = 1.0d;

    /**
     * Get month/year as formatted string
     * @param symbolData SymbolData object for data.
     * @return String
     */
    public static String getMaturity(SymbolData symbolData) {
        // Returns "" when the expiry calendar is null or the symbol cannot be parsed.
        String maturity = "";
        // LME futures, LME future spreads, future option spreads and multi-leg futures take their
        // maturity from the expiry date in the exchange time zone. The next branch does the same
        // for future and inter-commodity spreads.
        if (SymbolDataUtil.isLMEFuture(symbolData) || SymbolDataUtil.isLMEFutureSpread(symbolData)
                || symbolData.isFutureOptionSpread() || symbolData.isFutureMultiLeg()) {

            GregorianCalendar cal = SymbolDataUtil.getExpireDateExchangeTz(symbolData);
            maturity = getMaturityMonthYear(cal);

        } else if (symbolData.isFutureSpread() || symbolData.isInterCommoditySpread()) {
            GregorianCalendar cal = SymbolDataUtil.getExpireDateExchangeTz(symbolData);
            maturity = getMaturityMonthYear(cal);
        } else {
            // Every other instrument is parsed from its symbol text. The display string is used
            // when there is no rentazo symbol.
            String rentazoFutureSymbol = symbolData.getRentazoSymbol();
            if (rentazoFutureSymbol == null) {
                rentazoFutureSymbol = symbolData.getDisplaySymbolString();
            }
            maturity = parseMaturityForRentazoFutureSymbol(rentazoFutureSymbol);
        }

        return maturity;
    }

    /**
     * Given a Rentazo future symbol, return the display maturity string as MMMyy
     * @param rentazoFutureSymbol
     * @return
     */
    private static String parseMaturityForRentazoFutureSymbol(String rentazoFutureSymbol) {
        // Trace for "DCQ2.1": the suffix is cut to give "DCQ2", the scan stops at 'Q' (index 2),
        // so yearIndex is 3, the month code is "Q" and the year code is "2". Those are passed to
        // the code-based getMaturityMonthYear.
        String maturity = "";
        if (rentazoFutureSymbol == null || rentazoFutureSymbol.isEmpty()) {
            return maturity;
        }

        // drop a trailing ".n" suffix before parsing the month and year codes
        int x = rentazoFutureSymbol.lastIndexOf('.');
        // A dot at index 0 or 1 is not treated as a suffix, so a very short symbol is left whole.
        if (x >= 2) {
            rentazoFutureSymbol = rentazoFutureSymbol.substring(0, x);
        }

        // trailing digits are taken as the year, the character before them as the month code
        final int length = rentazoFutureSymbol.length();
        // When the last character is not a digit, yearIndex becomes the length, the year code is
        // empty, and "" is returned. When every character is a digit, the loop never breaks:
        // yearIndex stays at length - 1, the month code is a digit, and the month lookup returns
        // "".
        if (length >= 2) {
            int yearIndex = length - 1;
            for (int i = length - 1; i >= 0; i--) {
                char charCurrent = rentazoFutureSymbol.charAt(i);
                if (!Character.isDigit(charCurrent)) {
                    yearIndex = i + 1;
                    break;
                }
            }

            final int monthIndex = yearIndex - 1;
            if (monthIndex >= 0) {
                final String monthCode = rentazoFutureSymbol.substring(monthIndex, yearIndex);
                final String yearCode = rentazoFutureSymbol.substring(yearIndex, length);

                // The year code must hold 1 to 4 digits. Longer runs are rejected because they
                // cannot be spliced into a four-digit year.
                if (yearCode.length() >= 1 && yearCode.length() <= 4) {
                    maturity = getMaturityMonthYear(monthCode, yearCode);
                }
            }
        }

        return maturity;
    }

    /**
     * Given the month code and year code, formats them for display as a string.
     * A year that would fall before the current date is moved 10 years ahead.
     *
     * @param monthCode
     * @param yearCode
     * @return
     */
    private static String getMaturityMonthYear(String monthCode, String yearCode) {
        // Example:
        // rentazoFutureSymbol = 'DCQ2'
        // monthCode = 'Q'
        // yearCode = '2'

        String month = "";
        // The month letter must be one of the twelve codes below, F through Z. Any other code
        // returns "" before the year is worked out.
        String year = "";

        if (monthCode.equals("F")) {
            month = JANUARY;
        } else if (monthCode.equals("G")) {
            month = FEBRUARY;
        } else if (monthCode.equals("H")) {
            month = MARCH;
        } else if (monthCode.equals("J")) {
            month = APRIL;
        } else if (monthCode.equals("K")) {
            month = MAY;
        } else if (monthCode.equals("M")) {
            month = JUNE;
        } else if (monthCode.equals("N")) {
            month = JULY;
        } else if (monthCode.equals("Q")) {
            month = AUGUST;
        } else if (monthCode.equals("U")) {
            month = SEPTEMBER;
        } else if (monthCode.equals("V")) {
            month = OCTOBER;
        } else if (monthCode.equals("X")) {
            month = NOVEMBER;
        } else if (monthCode.equals("Z")) {
            month = DECEMBER;
        } else {
            return "";
        }

        // If the year is shorter than 4 characters, pre-pend it with the leading
        // characters of the current year
        DateFormat dateFormat = new SimpleDateFormat("yyyy");
        Date date = new Date();
        String dateStr = dateFormat.format(date);
        // The year code replaces the trailing digits of the current four-digit year. A one-digit
        // code replaces only the last digit, and a four-digit code replaces the whole year.
        int yearIndex = dateStr.length() - yearCode.length();
        year = dateStr.substring(0, yearIndex) + yearCode;

        // newDate keeps today's month, day and time but takes the built year. It is read after
        // date was captured, so the current year itself is never "before" and is kept. An earlier
        // year is moved ten years ahead: if the current year ends in 5 and the code is 4, the
        // built year is one year back, and 10 is added to give nine years ahead.
        Calendar newDate = Calendar.getInstance();
        newDate.set(Calendar.YEAR, Integer.valueOf(year).intValue());
        // check to see if the date is going to be before today, if so add 10
        // years to the year being displayed
        // This is to compensate for the fact that the first year digit will
        // roll from 9 back to 0
        if (newDate.getTime().before(date)) {
            int iYear = Integer.valueOf(year);
            iYear = iYear + 10;
            // Both branches keep characters 2 and 3, which assumes a four-digit year.
            year = Integer.toString(iYear).substring(2, 4);
        } else {
            year = year.substring(2, 4);
        }

        return month + year;
    }

    /**
     * Calendar.MONTH is zero-based, hence the + 1. An out-of-range month leaves the month part
     * empty.
     */
    private static String getMaturityMonthYear(GregorianCalendar cal) {
        if (cal == null) {
            return "";
        }
        final int mm = cal.get(Calendar.MONTH) + 1;

        String month = "";

        if (mm == 1) {
            month = JANUARY;
        } else if (mm == 2) {
            month = FEBRUARY;
        } else if (mm == 3) {
            month = MARCH;
        } else if (mm == 4) {
            month = APRIL;
        } else if (mm == 5) {
            month = MAY;
        } else if (mm == 6) {
            month = JUNE;
        } else if (mm == 7) {
            month = JULY;
        } else if (mm == 8) {
            month = AUGUST;
        } else if (mm == 9) {
            month = SEPTEMBER;
        } else if (mm == 10) {
            month = OCTOBER;
        } else if (mm == 11) {
            month = NOVEMBER;
        } else if (mm == 12) {
            month = DECEMBER;
        }

        final int year = cal.get(Calendar.YEAR);
        // The year is forced to exactly two characters: leading digits are dropped, or zeros are
        // prepended, so year 5 gives "05" and 12345 gives "45".
        StringBuilder yy = new StringBuilder(Integer.toString(year));
        while (yy.length() > 2) {
            yy.deleteCharAt(0);
        }
        while (yy.length() < 2) {
            yy.insert(0, '0');
        }

        return month + yy.toString();
    }

    /**
     * Add down order messages for the future spread legs
     *
     * @param orderMessage
     * @param futureSpreadData
     * @param futuresSpreadSymbolDataList
     */
    public static void addLegMessages(OEMessage orderMessage, SymbolData futureSpreadData, List<SymbolData> futuresSpreadSymbolDataList) {

        // Each leg is stored under its security ID. When two legs share a key, the later one
        // replaces the earlier one.
        HashMap<String, SymbolData> futuresSpreadSymbolDataMap = new HashMap<>();
        for (SymbolData symbolData : futuresSpreadSymbolDataList) {
            final String symbol = symbolData.getSecurityID();
            futuresSpreadSymbolDataMap.put(symbol, symbolData);

            // Each leg is also keyed as "rentazoSymbol,exchange", the same form
            // getSpreadLegMessages builds when the subscribe symbol is not found.
            final String rentazoWithExchange = symbolData.getRentazoSymbol() + "," + symbolData.getExchangeInt();
            futuresSpreadSymbolDataMap.put(rentazoWithExchange, symbolData);
        }
        addLegMessages(orderMessage, futureSpreadData, futuresSpreadSymbolDataMap);
    }

    /**
     * No UDS targets are passed, so leg target IDs come only from the parent order's fields.
     */
    public static void addLegMessages(OEMessage orderMessage, SymbolData futureSpreadData, Map<String, SymbolData> futuresSpreadSymbolDataMap) {
        addLegMessages(orderMessage, futureSpreadData, futuresSpreadSymbolDataMap, null);
    }

    /**
     * Add down order messages for the future spread legs
     *
     * @param orderMessage
     * @param spreadSymbolData
     * @param spreadLegSymbolDataMap
     * @param udsTargets
     */
    public static void addLegMessages(OEMessage orderMessage, SymbolData spreadSymbolData, Map<String, SymbolData> spreadLegSymbolDataMap, List<NTarget> udsTargets) {
        // Non-futures orders are left untouched. Otherwise the leg messages are built first, then
        // embedded in the order with their target IDs, and only then are the header fields (leg
        // count and mask) and footer fields written.
        if (SymbolDataUtil.isFuturesRelated(spreadSymbolData)) {
            final boolean hasTargets = udsTargets != null && !udsTargets.isEmpty();

            // A side value of 2 is treated as a sell: it inverts every leg's sell flag below and
            // in getSpreadLegMessages.
            OEFieldLong sideField = (OEFieldLong) orderMessage.findField(26);
            int mainSpreadSide = sideField.getInteger();

            final FutureSpreadLegsAD spreadAD = (FutureSpreadLegsAD) spreadSymbolData.getAttribute(4140);
            final FutureSpreadInfoAD futureSpreadInfoAD = (FutureSpreadInfoAD) spreadSymbolData.getAttribute(1803);
            final FutureSpreadRatioAD futureSpreadRatioAD = (FutureSpreadRatioAD) spreadSymbolData.getAttribute(1811);

            int legIndex = 0;
            final List<OEMessage> legMessageList = new ArrayList<>();
            if (spreadAD != null) {
                // Nested UDS legs are expanded only when there are no targets, because targets are
                // matched to leg messages by position and expanding would change the count.
                final boolean expandNestedUDS = spreadSymbolData.isFutureOptionSpread() && !hasTargets;
                final List<OEMessage> messages = getSpreadLegMessages(orderMessage, spreadSymbolData, spreadLegSymbolDataMap, spreadAD, expandNestedUDS);
                legMessageList.addAll(messages);
                // A count mismatch is only logged. Targets are still applied by position, and the
                // header records the number of messages actually built.
                if (hasTargets && udsTargets.size() != legMessageList.size()) {
                    StringOut.printError("FuturesSpreadUtil - UDS Leg Targets count does not match the number of leg OEMessages");
                }
            } else if (futureSpreadInfoAD != null) {
                // Legs whose SymbolData is not in the map are skipped but still use up a legIndex
                // value. Leg numbers written into the messages can then have gaps, while target
                // matching uses the position in legMessageList.
                for (legIndex = 0; legIndex < futureSpreadInfoAD.getLegCount(); ++legIndex) {
                    final String symbol = futureSpreadInfoAD.getLeg(legIndex);
                    boolean isSell = futureSpreadInfoAD.isSell(symbol);
                    final double qtyRatio = DEFAULT_RATIO;
                    final SymbolData symbolData = spreadLegSymbolDataMap.get(symbol);
                    if (symbolData != null) {
                        if (mainSpreadSide == 2) {
                            isSell = !isSell;
                        }
                        final OEMessage legMessage = getLegMessage(orderMessage, spreadSymbolData, symbolData, legIndex, isSell, qtyRatio);
                        legMessageList.add(legMessage);
                    }
                }
            } else if (futureSpreadRatioAD != null) {
                // Same as the info path, except that each leg carries its own sell flag and
                // quantity ratio.
                for (legIndex = 0; legIndex < futureSpreadRatioAD.getLegCount(); ++legIndex) {
                    final FutureSpreadRatioInfo leg = futureSpreadRatioAD.getLeg(legIndex);
                    boolean isSell = leg.isSell();
                    final double qtyRatio = leg.getQuantityRatio();
                    final String symbol = leg.getSymbol();
                    final SymbolData symbolData = spreadLegSymbolDataMap.get(symbol);
                    if (symbolData != null) {
                        if (mainSpreadSide == 2) {
                            isSell = !isSell;
                        }
                        final OEMessage legMessage = getLegMessage(orderMessage, spreadSymbolData, symbolData, legIndex, isSell, qtyRatio);
                        legMessageList.add(legMessage);
                    }
                }
            }

            // Add the legs to the order.
            for (legIndex = 0; legIndex < legMessageList.size(); ++legIndex) {
                final OEMessage legMessage = legMessageList.get(legIndex);
                // Targets are looked up by the message's position in the list, not by its leg
                // number.
                checkAddLegTargetFields(orderMessage, legMessage, legIndex, udsTargets);
                addLegMessage(orderMessage, legMessage);
            }

            // Add the leg header.
            addLegsHeaderMessage(orderMessage, legMessageList.size(), spreadSymbolData);

            // The footer buy flag is taken from the parent's side, not from any leg.
            addLegsFooterMessage(orderMessage, spreadSymbolData, mainSpreadSide);
        }
    }

    /**
     * Sets the target id of a leg message, taken from the UDS targets when there is one for the leg,
     * otherwise from the parent order's leg messages or client target id fields.
     *
     * @param parentOrderMessage
     * @param legMessage
     * @param legIndex
     * @param udsTargets
     */
    private static void checkAddLegTargetFields(OEMessage parentOrderMessage, OEMessage legMessage, int legIndex, List<NTarget> udsTargets) {
        // Precedence: the UDS target at the same index if that list covers the index; otherwise
        // the 36903 value from the parent's matching nested 673 message; otherwise the 195 field
        // at the same index. If the UDS entry exists but it or its ID is null, nothing is set and
        // the fallbacks are not tried.
        if (parentOrderMessage == null || legMessage == null || legIndex < 0) {
            return;
        }
        if (udsTargets != null && !udsTargets.isEmpty() && legIndex < udsTargets.size()) {
            NTarget target = udsTargets.get(legIndex);
            if (target != null) {
                final Long targetId = target.getTargetID();
                if (targetId != null) {
                    legMessage.replaceField(new OEFieldLong(36903, targetId));
                }
            }
        } else {
            Long targetId = null;
            List<OEFieldMessage> parentLegFields = parentOrderMessage.getNestedMessageList(673);
            if (legIndex < parentLegFields.size()) {
                OEFieldMessage parentLegFieldMessage = parentLegFields.get(legIndex);
                OEMessage parentLegMessage = parentLegFieldMessage.getMessage();
                targetId = parentLegMessage.getLongValue(36903);
            }
            if (targetId == null) {
                // Only an OEFieldLong at the same position is used. Other field types at that
                // index leave the leg without a target ID.
                final List<OEField> targetIdList = parentOrderMessage.findFieldsList(195);
                if (legIndex < targetIdList.size() && targetIdList.get(legIndex) instanceof OEFieldLong) {
                    OEFieldLong targetField = (OEFieldLong) targetIdList.get(legIndex);
                    targetId = targetField.getLongInteger();
                }
            }
            if (targetId != null) {
                legMessage.replaceField(new OEFieldLong(36903, targetId));
            }
        }
    }


    /**
     * Create a leg OEMessage for every leg in the SpreadLegsAD
     *
     * @param orderMessage
     * @param spreadSymbolData
     * @param spreadSymbolDataMap
     * @param spreadAD
     * @param expandNestedUDS
     * @return
     */
    private static List<OEMessage> getSpreadLegMessages(OEMessage orderMessage, SymbolData spreadSymbolData, Map<String, SymbolData> spreadSymbolDataMap, FutureSpreadLegsAD spreadAD, boolean expandNestedUDS) {

        // Writes the spread description onto the parent, then starts the recursive build with a
        // ratio of 1 and leg index 0, so nested ratios multiply from 1.
        OEFieldLong sideField = (OEFieldLong) orderMessage.findField(26);
        int orderSide = sideField.getInteger();

        boolean orderIsSell = false;
        if (orderSide == 2) {
            orderIsSell = true;
        }

        if (spreadAD != null) {
            final String desc = spreadAD.getDescription();
            if (desc != null && !desc.isEmpty()) {
                String info = spreadSymbolData.getRentazoSymbol() + " = " + desc;
                // Long text is cut to 124 characters plus "...", which keeps it at exactly 127
                // characters.
                if (info.length() > 127) {
                    info = info.substring(0, 124) + "...";
                }
                orderMessage.replaceField(new OEFieldString(683, info));
            }
        }

        return getSpreadLegMessages(orderMessage, spreadSymbolData, spreadSymbolDataMap, spreadAD, orderIsSell, 1, 0, expandNestedUDS);
    }

    /**
     * Returns the messages in leg order. legIndex continues from startLegIndex through nested
     * expansions, so nested legs are numbered right after the legs before them. A null spreadAD
     * gives an empty list.
     */
    private static List<OEMessage> getSpreadLegMessages(OEMessage orderMessage, SymbolData spreadSymbolData, Map<String, SymbolData> spreadSymbolDataMap, FutureSpreadLegsAD spreadAD, boolean parentIsSell, double parentRatio, int startLegIndex, boolean expandNestedUDS) {
        final List<OEMessage> legMessages = new ArrayList<>();
        int legIndex = startLegIndex;
        if (spreadAD != null) {
            // Add the legs.
            for (int legNum = 0; legNum < spreadAD.getLegCount(); ++legNum) {
                final FutureSpreadLegsAD.SpreadLeg leg = spreadAD.getLeg(legNum);
                boolean legIsSell = leg.isSell();
                double legRatio = leg.getQuantityRatio();
                final String legSymbol = leg.getSubscribeSymbol();
                // The map is first searched by subscribe symbol, then by "symbol,exchange", which
                // matches the second key the list-based addLegMessages stores. An exchange of 0 on
                // the leg is replaced by getLegExchange before building that key.
                SymbolData legSymbolData = spreadSymbolDataMap.get(legSymbol);
                if (legSymbolData == null) {
                    int legExchange = leg.getExchange();
                    if (legExchange == 0) {
                        legExchange = FuturesSpreadUtil.getLegExchange(spreadSymbolData, legNum);
                    }
                    final String rentazoWithExchange = leg.getSymbol() + "," + legExchange;
                    legSymbolData = spreadSymbolDataMap.get(rentazoWithExchange);
                }
                // A leg that neither key finds is skipped and does not advance legIndex.
                if (legSymbolData != null) {
                    // Sell flags are inverted through each selling level, so a sell leg inside a
                    // spread that is itself sold becomes a buy.
                    if (parentIsSell) {
                        legIsSell = !legIsSell;
                    }
                    // Ratios multiply down the levels: an outer leg ratio of 2 over a nested leg
                    // ratio of 3 gives a leg quantity ratio of 6.
                    double cumulativeRatio = legRatio * parentRatio;

                    if (legSymbolData.isFutureOptionSpread()) {
                        // An unexpanded future option spread leg becomes a single message and gets
                        // no delta field.
                        if (!expandNestedUDS) {
                            final OEMessage spreadLegMessage = getLegMessage(orderMessage, spreadSymbolData, legSymbolData, legIndex, legIsSell, cumulativeRatio);
                            legMessages.add(spreadLegMessage);
                            ++legIndex;
                        } else {
                            // Add the nested legs.
                            final FutureSpreadLegsAD nestedSpreadAD = (FutureSpreadLegsAD) legSymbolData.getAttribute(4140);
                            // false is passed for expansion, so only one level is flattened and
                            // deeper UDS legs become single messages. The nested spread's own legs
                            // attribute drives this call, and a null attribute adds nothing.
                            final List<OEMessage> nestedSpreadLegNessages = getSpreadLegMessages(orderMessage, legSymbolData, spreadSymbolDataMap, nestedSpreadAD, legIsSell, cumulativeRatio, legIndex, false);
                            legMessages.addAll(nestedSpreadLegNessages);
                            legIndex += nestedSpreadLegNessages.size();
                        }
                    } else {
                        final OEMessage legMessage = getLegMessage(orderMessage, spreadSymbolData, legSymbolData, legIndex, legIsSell, cumulativeRatio);

                        // add the leg delta
                        final Double legDelta = leg.getDelta();
                        // Only deltas above 1e-9 are sent, rounded to six decimals, so zero and
                        // negative deltas are left out.
                        if (legDelta != null && legDelta > 0.000000001) {
                            double legDeltaD = Util.strictRound(legDelta, 6);
                            legMessage.addField(new OEFieldDouble(1625, legDeltaD));
                        }

                        legMessages.add(legMessage);
                        ++legIndex;
                    }
                }
            }
        }

        return legMessages;
    }

    /**
     * The leg count and mask are written with replaceField. Inter-commodity spreads get 0x10000
     * added to the base mask of 8192.
     */
    private static void addLegsHeaderMessage(OEMessage orderMessage, int numLegs, SymbolData sd) {
        orderMessage.replaceField(new OEFieldLong(678, numLegs));
        long mask = 8192L;
        if (sd != null && sd.isInterCommoditySpread()) {
            mask |= 0x10000L;
        }
        orderMessage.replaceField(new OEFieldLong(681, mask));
    }

    /**
     * Returns a leg OEMessage for the given leg symbol, with the symbol, side, leg ratio,
     * symbology and related leg fields set.
     *
     * @param orderMessage    the spread order that this leg belongs to.
     * @param futureSpreadData spread symbolData.
     * @param symbolData      leg symbolData.
     * @param legIndex        what is the index of this leg in the parent spread order.
     * @param isSell          specifies if the given leg is a sell or a buy.
     * @param legRatioQty      qty ratio of this leg wrt parent spread qty.
     * @return the leg OEMessage
     */
    public static OEMessage getLegMessage(OEMessage orderMessage, SymbolData futureSpreadData, SymbolData symbolData, int legIndex, boolean isSell, double legRatioQty) {
        // Leg numbers in the message are one-based, so leg index 0 is sent as 1, both in
        // createOrderLeg and in field 682.
        final OEMessage legMessage = OEMessageFactory.createOrderLeg(legIndex + 1, null);

        legMessage.addField(new OEFieldLong(682, legIndex + 1));

        legMessage.addField(new OEFieldString(19, symbolData.getRentazoSymbol()));

        // Trade type 2 marks a sell and 1 a buy, matching the side value 2 checked by the callers.
        if (isSell) {
            legMessage.addField(new OEFieldTradeType(2));
        } else {
            legMessage.addField(new OEFieldTradeType(1));
        }

        //Only send leg qty for these spread types
        if (futureSpreadData != null && (futureSpreadData.isFutureOptionSpread() || futureSpreadData.isFutureMultiLeg() || futureSpreadData.isInterCommoditySpread())) {
            // Quantity is rounded and made positive. With 5 shares and a ratio of -1.5,
            // Math.round(-7.5) gives -7 and abs gives 7; with 3 shares and a ratio of 0.5,
            // Math.round(1.5) gives 2. Other spread types get no leg quantity here.
            final int mainQty = orderMessage.getNumShares();
            final long legQty = Math.round(mainQty * legRatioQty);
            final int legQtyInt = (int) Math.abs(legQty);

            legMessage.setNumShares(legQtyInt);

            // copy the text field from the order
            OEField stringField = orderMessage.findField(24);
            // The text is copied only when field 24 is a string field.
            if (stringField instanceof OEFieldString) {
                legMessage.addField(new OEFieldString(24, ((OEFieldString) stringField).getString()));
            }
        }

        // The ratio is rounded to six decimals and keeps its sign, even though the quantity above
        // is always positive.
        legRatioQty = Util.strictRound(legRatioQty, 6);
        legMessage.addField(new OEFieldDouble(674, legRatioQty));

        // The maturity string is added only for non-option legs. Option legs get their option
        // fields at the end instead.
        if (!symbolData.isAnyOption()) {
            legMessage.addField(new OEFieldString(377, getMaturity(symbolData)));
        }

        OEUtil.appendSymbology(symbolData, legMessage);

        OEUtil.addSecurityType(legMessage, symbolData);

        OEUtil.addInstrumentType(legMessage, symbolData);

        OEUtil.addFuturesMaturityDay(legMessage, symbolData);

        OEUtil.addContractSize(legMessage, symbolData);

        OEUtil.addTickValue(legMessage, symbolData);

        // add pclose for leg
        OEUtil.addPCloseOrOther(legMessage, symbolData, !isSell);

        OEUtil.addCMEMultiplier(legMessage, futureSpreadData, symbolData);

        // For option legs, add the leg option fields.
        if (symbolData.isAnyOption()) {
            OEUtil.addOptionFields(legMessage, symbolData);
        }

        return legMessage;
    }

    /**
     * Add the given leg OEMessage to the parent spread order OEMessage.
     *
     * @param orderMessage
     * @param legMessage
     */
    private static void addLegMessage(OEMessage orderMessage, OEMessage legMessage) {
        // The leg is embedded as the serialized bytes of its message, so fields added to
        // legMessage after this call are not part of the embedded field. Legs are appended in call
        // order.
        OEFieldMessage legMessageField = new OEFieldMessage(legMessage.getBytes());
        orderMessage.addField(legMessageField);
    }

    /**
     * Adds the spread level contract size, CME multiplier, tick value and pclose or other fields to the order.
     */
    private static void addLegsFooterMessage(OEMessage orderMessage, SymbolData futureSpreadData, int mainSpreadSide) {
        // Contract size is added only for future spreads, while the multiplier, tick value and
        // pclose fields are added for every spread reaching here.
        if (futureSpreadData.isFutureSpread()) {
            OEUtil.addContractSize(orderMessage, futureSpreadData);
        }
        OEUtil.addCMEMultiplier(orderMessage, futureSpreadData);
        OEUtil.addTickValue(orderMessage, futureSpreadData);
        OEUtil.addPCloseOrOther(orderMessage, futureSpreadData, OEUtil.isTradeTypeBuy(mainSpreadSide));
    }

    /**
     * Creates a SymbologyInfo object using the provided spreadSymbolData and legIndex
     *
     * @param spreadSymbolData
     * @param legSymbolSubscribeString
     * @param legNum
     * @return
     */
    public static SymbologyInfo createLegSymbologyInfo(SymbolData spreadSymbolData, String legSymbolSubscribeString, int legNum) {
        // The id type is set to "T". When the subscribe string has no exchange code, the leg's
        // exchange from getLegExchange is filled in. updateSubscribedString must run after these
        // edits so that getSubscribedString reflects them, which getFuturesSpreadSymbolStringList
        // relies on.
        SymbologyInfo symbologyInfo = new SymbologyInfo(legSymbolSubscribeString);
        symbologyInfo.setIdType("T");
        String exchangeCode = symbologyInfo.getExchangeCode();
        if ((exchangeCode == null || exchangeCode.length() == 0) && spreadSymbolData != null) {
            int legExchange = FuturesSpreadUtil.getLegExchange(spreadSymbolData, legNum);
            symbologyInfo.setExchangeCode(legExchange);
        }
        symbologyInfo.updateSubscribedString();
        return symbologyInfo;
    }

    /**
     * Returns the exchange of the given leg, which differs from the spread exchange for some cross-exchange spreads.
     *
     * @param spreadSymbolData
     * @param legNum
     * @return
     */
    public static int getLegExchange(SymbolData spreadSymbolData, int legNum) {
        // Four spread exchange values map leg 0 and all later legs to fixed exchanges. For spread
        // exchange 34, leg 0 gives 29 and legs 1, 2 and so on give 19. Any other exchange is
        // returned unchanged for every leg.
        int spreadExchange = spreadSymbolData.getExchangeInt();
        int legExchange = spreadExchange;
        switch (spreadExchange) {
            case 34:
                if (legNum == 0) {
                    legExchange = 29;
                } else {
                    legExchange = 19;
                }
                break;
            case 35:
                if (legNum == 0) {
                    legExchange = 20;
                } else {
                    legExchange = 19;
                }
                break;
            case 36:
                if (legNum == 0) {
                    legExchange = 20;
                } else {
                    legExchange = 29;
                }
                break;
            case 37:
                if (legNum == 0) {
                    legExchange = 26;
                } else {
                    legExchange = 162;
                }
                break;
            default:
                break;
        }
        return legExchange;
    }

    /**
     * Call subscribeLegs, directly or through the SymbolData constructor, before build, since
     * build reads sd and the map that symbolChanged fills. A single listener instance serves every
     * leg subscription.
     */
    public static class Builder implements NSymbolChangedListener {
        // keys  = "symbolString"
        HashMap<String, SymbolData> legSymbolDataMap = new HashMap<>();
        boolean isLegSymbolDataReady = false;

        /**
         * The spread whose legs build expands. symbolChanged saves and restores it around nested
         * subscriptions.
         */
        SymbolData sd;

        /**
         * Leaves sd unset; subscribeLegs must be called before build.
         */
        public Builder() {
        }

        /**
         * Subscribes to the spread's legs right away. Their SymbolData arrives later through
         * symbolChanged.
         */
        public Builder(SymbolData sd) {
            debug(getClass().getName() + " created for: " + sd.getSubscribedSymbolString());
            subscribeLegs(sd);
        }

        /**
         * Embeds one nested leg message per top-level leg of sd into legMessage and writes the leg
         * count as field 678. Each nested leg is looked up in the cache under the same key that
         * subscribeLegs subscribed with.
         */
        public void build(int legIndex, OEMessage legMessage) {

            debug(getClass().getName() + " embedding legs for:" + sd.getSubscribedSymbolString());

            int index = 0;
            boolean isSell = legMessage.getLongValue(Integer.valueOf(26)) == 2L;
            // The parent leg's field 22 value, used only when a nested leg gets no share count
            // from getLegMessage.
            Long size = legMessage.getLongValue(22);

            // Only top-level legs are listed, matching the leg numbers used for side, ratio and
            // exchange lookups.
            List<String> list = FuturesSpreadUtil.getFuturesSpreadSymbolStringList(sd);
            legMessage.addField(new OEFieldLong(678, list.size()));
            for (int legNum = 0; legNum < list.size(); ++legNum) {
                String legSymbol = list.get(legNum);
                SymbologyInfo symInfo = new SymbologyInfo(legSymbol);

                String exchStr = symInfo.getExchangeCode();
                if (exchStr == null || exchStr.isEmpty()) {
                    int legExchange = FuturesSpreadUtil.getLegExchange(sd, legNum);
                    symInfo.setExchangeCode(legExchange);
                }

                SymbolData legSymbolData = legSymbolDataMap.get(symInfo.getSubscribedString());
                isSell = isLegSideSell(legNum, legSymbolData, legMessage, sd);

                FutureSpreadLegsAD spreadAD = (FutureSpreadLegsAD) sd.getAttribute(4140);
                // Uses the legs attribute ratio when present, otherwise 1.0.
                double legRatio = spreadAD != null ? spreadAD.getLeg(legNum).getQuantityRatio() : 1.0;
                OEMessage nestedLegMessage = getLegMessage(legMessage, sd, legSymbolData, index++, isSell, legRatio);
                // Both 1349 and 678 carry the same nested leg count on every nested message.
                nestedLegMessage.addField(new OEFieldLong(1349, list.size()));
                nestedLegMessage.addField(new OEFieldLong(678, list.size()));

                // getLegMessage sets shares only for certain spread types. For others the quantity
                // is rounded here from the parent size, so a size of 10 with ratio 0.5 gives 5.
                if (nestedLegMessage.getNumShares() == 0) {
                    long legQty = Math.round(size * legRatio);
                    nestedLegMessage.addField(new OEFieldLong(22, legQty));
                }

                // Nested legs use the mask 139264 rather than 8192. 0x10000 is added when the leg
                // itself, not the spread, is an inter-commodity spread.
                long mask = 139264L;
                if (legSymbolData != null && legSymbolData.isInterCommoditySpread()) {
                    mask |= 0x10000L;
                }
                nestedLegMessage.replaceField(new OEFieldLong(681, mask));

                addLegMessage(legMessage, nestedLegMessage);

            }

        }

        /**
         * Reads the leg's base sell flag with the same 4140, 1803, 1811 precedence as
         * addLegMessages, then inverts it when the given order's side is 2. Non-futures spreads
         * always give false.
         */
        static boolean isLegSideSell(int legNum, SymbolData legSymbolData, OEMessage orderMessage, SymbolData futureSpreadData) {
            boolean isSell = false;

            if (SymbolDataUtil.isFuturesRelated(futureSpreadData)) {
                final FutureSpreadLegsAD spreadAD = (FutureSpreadLegsAD) futureSpreadData.getAttribute(4140);
                final FutureSpreadInfoAD futureSpreadInfoAD = (FutureSpreadInfoAD) futureSpreadData.getAttribute(1803);
                final FutureSpreadRatioAD futureSpreadRatioAD = (FutureSpreadRatioAD) futureSpreadData.getAttribute(1811);

                if (spreadAD != null) {
                    FutureSpreadLegsAD.SpreadLeg sleg = spreadAD.getLeg(legNum);
                    isSell = sleg.isSell();
                } else if (futureSpreadInfoAD != null) {
                    final String symbol = futureSpreadInfoAD.getLeg(legNum);
                    isSell = futureSpreadInfoAD.isSell(symbol);
                } else if (futureSpreadRatioAD != null) {
                    final FutureSpreadRatioInfo leg = futureSpreadRatioAD.getLeg(legNum);
                    isSell = leg.isSell();
                }

                OEFieldLong sideField = (OEFieldLong) orderMessage.findField(26);
                int mainSpreadSide = sideField.getInteger();

                if (mainSpreadSide == 2) {
                    isSell = !isSell;
                }
            }
            return isSell;
        }

        /**
         * Replaces sd and registers this listener for each top-level leg. The exchange code is
         * filled in the same way createLegSymbologyInfo does, so the subscribed keys match build's
         * lookups.
         */
        public void subscribeLegs(SymbolData sd) {
            this.sd = sd;
            List<String> legSymbols = FuturesSpreadUtil.getFuturesSpreadSymbolStringList(sd);
            for (int legNum = 0; legNum < legSymbols.size(); ++legNum) {
                String legSymbol = legSymbols.get(legNum);
                SymbologyInfo symInfo = new SymbologyInfo(legSymbol);
                debug(getClass().getName() + " subscribing to: " + legSymbol);

                String exchStr = symInfo.getExchangeCode();
                if (exchStr == null || exchStr.isEmpty()) {
                    int legExchange = FuturesSpreadUtil.getLegExchange(sd, legNum);
                    symInfo.setExchangeCode(legExchange);
                }

                UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symInfo, this);
            }
        }

        /**
         * After dispose the map is null, so symbolChanged only unregisters late arrivals and
         * stores nothing.
         */
        public void dispose() {
            legSymbolDataMap.clear();
            legSymbolDataMap = null;
        }

        @Override
        public int getChangeTypeMask() {
            // Change-type mask passed to the portfolio for this listener's subscriptions.
            return 25;
        }

        @Override
        public void symbolChanged(SymbologyInfo symbologyInfo, final NSymbolChangedEvent event) {
            // Only events with error 0 and SymbolData are handled; failed lookups leave no cache
            // entry for that leg.
            if (event.getError() == 0 && event.getSymbolData() != null) {
                SymbolData sd = event.getSymbolData();
                if (legSymbolDataMap == null) {
                    UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
                    return;
                }
                // Stored under the subscribed symbol string, then the listener is removed, so each
                // leg is received only once.
                legSymbolDataMap.put(sd.getSubscribedSymbolString(), sd);
                debug(getClass().getName() + " recv'd: " + sd.getDisplaySymbolString());
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);

                // A leg that is itself a future spread has its own legs subscribed into the same
                // map. sd is saved and restored because subscribeLegs overwrites it.
                if (sd.isFutureSpread()) {
                    SymbolData spread = this.sd;
                    subscribeLegs(sd);
                    this.sd = spread;
                }
            }

        }

        /**
         * Writes a log line through StringOut.println.
         */
        private void debug(String s) {
            StringOut.println(s);
        }
    }
}
