package com.rentazo.fa.data.oe;

import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.SymbolStringList;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.fields.OEColumnFields;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * The Class OESearchCriteria.
 */
public class OESearchCriteria {

    public static final String DATA_FILTERED_BY = "Data filtered by:";
    public static final String COL_FILTERS_ARE = "  Column Filters=";
    public static final String DEFAULT_HISTORY_RANGE = "DefaultHistoryRange";
    public static final String MAIN_ORDER_ID_LABEL = "Main Order ID:";

    /**
     * Boolean.getBoolean is true only when the system property of this name is "true" in any case.
     * It is read once at class load, so later changes to the property have no effect.
     */
    private static final boolean alwaysSubmitTypedSymbol = Boolean.getBoolean("alwaysSubmitTypedSymbol");
    private static final String ASTERISK = "*";
    private static final String DIGIT_DELIM = ",";
    private static final String EMPTY_STRING = "";
    // this array must always be processed in order with , first
    private static final String[] INVALID_CHAR_LIST = { ",", "\\(", "\\)" };
    /**
     * Replacement for '*' in filters: any run, possibly empty, of non-whitespace characters.
     */
    private static final String RE_NON_WORD = "\\S*";

    /**
     * historyDates is guarded by its own monitor in the add, remove and find methods. The other
     * maps are not synchronized.
     */
    protected Map<String, HistoryRange> historyDates = new HashMap<String, HistoryRange>();
    protected Map<String, SymbolStringList> symbolLists = new HashMap<String, SymbolStringList>();
    private Map<String, Collection<String>> userLists = new HashMap<String, Collection<String>>();
    private Map<String, Collection<String>> destinationLists = new HashMap<String, Collection<String>>();
    private Map<String, Collection<String>> accountLists = new HashMap<String, Collection<String>>();
    private Map<OELogViewItem, Collection<Integer>> exchangeLists = new HashMap<OELogViewItem, Collection<Integer>>();

    private Map<OELogViewItem, String> searchMap = new HashMap<OELogViewItem, String>();
    /**
     * The tool bar setters store their text in searchMap under these column items. setFilter for
     * the same item therefore replaces the tool bar value, and the reverse.
     */
    private OELogViewItem defaultUserData = OEColumnFields.userData;
    private OELogViewItem defaultMainOrderID = OEColumnFields.mainOrderId;
    private OELogViewItem defaultSymbol = OEColumnFields.symbolWAlt;
    private OELogViewItem defaultIssuer = OEColumnFields.issuer;
    private OELogViewItem defaultUserName = OEColumnFields.username;
    private OELogViewItem defaultDest = OEColumnFields.destination;
    private OELogViewItem defaultExchange = OEColumnFields.exchange;
    protected SymbolData symbolData = null;

    /**
     * Adds the history range. This will bracket the range by the history start
     * and history end
     * 
     * @param key
     *            mapping key
     * @param historyStart
     *            the start time
     * @param historyEnd
     *            the end time
     */
    public void addHistoryRange(String key, long historyStart, long historyEnd) {
        synchronized (historyDates) {
            historyDates.put(key, new HistoryRange(historyStart, historyEnd));
        }
    }

    /**
     * Add a user name list to the search criteria.
     * 
     * @param key
     *            mapping key
     * @param list
     *            - collection of user names
     */
    public void addUserList(String key, Collection<String> list) {
        userLists.put(key, list);
    }

    /**
     * Remove a user list from the map.
     * 
     * @param key
     *            The list to remove.
     */
    public void removeUserList(String key) {
        userLists.remove(key);
    }

    /**
     * @return The map of userlist keys to collection of user names.
     */
    public Map<String, Collection<String>> getUserList() {
        return userLists;
    }

    /**
     * Add a destination list to the search criteria.
     * 
     * @param key
     *            mapping key
     * @param list
     *            - collection of destinations
     */
    public void addDestinationList(String key, Collection<String> list) {
        destinationLists.put(key, list);
    }

    /**
     * Remove a destination list from the map.
     * 
     * @param key
     *            The list to remove.
     */
    public void removeDestinationList(String key) {
        destinationLists.remove(key);
    }

    /**
     * Remove an account list from the map.
     * 
     * @param key
     *            The list to remove.
     */
    public void removeAccountList(String key) {
        accountLists.remove(key);
    }

    /**
     * Add an account list to the search criteria.
     * 
     * @param key
     *            mapping key
     * @param list
     *            - collection of account names
     */
    public void addAccountList(String key, Collection<String> list) {
        accountLists.put(key, list);
    }

    /**
     * Get all the accounts in the Account List as an ArrayList.
     * 
     * @return all accounts of all account lists
     */
    public ArrayList<String> getAllAccountsAsList() {
        ArrayList<String> returnList = new ArrayList<String>();
        // Values come in HashMap order. An account in several lists appears once per list.
        for (Collection<String> accounts : accountLists.values()) {
            returnList.addAll(accounts);
        }
        return returnList;
    }

    /**
     * @return The map of destinationlist keys to collection of destinations.
     */
    public Map<String, Collection<String>> getDestinationList() {
        return destinationLists;
    }

    /**
     * Add an exchange list to the local map
     * 
     * @param key
     *            mapping key
     * @param list
     *            - collection of exchange codes
     */
    public void addExchangeList(OELogViewItem key, Collection<Integer> list) {
        exchangeLists.put(key, list);
    }

    /**
     * Remove an exchange list from the local map.
     * 
     * @param key
     *            The list to remove.
     */
    public void removeExchangeList(String key) {
        exchangeLists.remove(key);
    }

    /**
     * @return The map of exchange list keys to exchange codes.
     */
    public Map<OELogViewItem, Collection<Integer>> getExchangeList() {
        return exchangeLists;
    }

    /**
     * @return The map of symbols list names to symbols.
     */
    public Map<String, SymbolStringList> getSymbolList() {
        return symbolLists;
    }

    /**
     * Add a symbol list to the local map
     * 
     * @param key
     *            mapping key
     * @param list
     *            - collection of symbols
     */
    public void addSymbolList(String key, SymbolStringList list) {
        symbolLists.put(key, list);
    }

    /**
     * Remove a symbol list from the local map.
     * 
     * @param key
     *            The list to remove.
     */
    public void removeSymbolList(String key) {
        symbolLists.remove(key);
    }

    /**
     * the the number of ranges defined
     */
    public int getNumberOfRanges() {
        return historyDates.size();
    }

    /**
     * Remove a history range from the map
     * 
     * @param key
     */
    public void removeHistoryRange(String key) {
        synchronized (historyDates) {
            historyDates.remove(key);
        }
    }

    /**
     * Gets the history start.
     * 
     * @return the history start
     */
    public Date getHistoryStart() {
        return findEarliestDate();
    }

    /**
     * Gets the history end.
     * 
     * @return the history end
     */
    public Date getHistoryEnd() {
        return findLatestDate();
    }

    /**
     * Finds the earliest date in the list
     */
    protected Date findEarliestDate() {
        // With no ranges this returns new Date(Long.MAX_VALUE). The earliest start and the latest
        // end may come from different ranges, so the span also covers any gap between them.
        long earliestGMT = Long.MAX_VALUE;
        synchronized (historyDates) {
            for (HistoryRange range : historyDates.values()) {
                earliestGMT = Math.min(earliestGMT, (range.historyStart));
            }
        }
        return new Date(earliestGMT);
    }

    /**
     * Finds the latest date in the list
     */
    public Date findLatestDate() {
        // With no ranges this returns new Date(Long.MIN_VALUE).
        long latestGMT = Long.MIN_VALUE;
        synchronized (historyDates) {
            for (HistoryRange range : historyDates.values()) {
                latestGMT = Math.max(latestGMT, (range.historyEnd));
            }
        }
        return new Date(latestGMT);
    }

    /**
     * checks the user list
     * 
     * @param message
     *            the message to check
     * @return true if the user name matches
     */
    protected boolean matchesUserList(OEMessage message) {
        // empty lists match all users
        boolean matches = false;
        String messageUserName = message.getUsername();
        matches = matchesList(userLists, messageUserName);
        return matches;
    }

    /**
     * checks the destination list
     * 
     * @param message
     *            the message to check
     * @return true if the destination matches
     */
    private boolean matchesDestinationList(OEMessage message) {
        // empty lists match all users
        boolean matches = false;
        String messageDestName = message.getDestination();
        matches = matchesList(destinationLists, messageDestName);
        return matches;
    }

    /**
     * checks the symbol list
     * 
     * @param message
     *            the message to check
     * @return true if the symbol matches
     */
    private boolean matchesSymbolList(OEMessage message) {
        // empty lists match all users
        boolean matches = false;

        // get the symbol and find the first with a value
        String symbol = null;
        // Message type 2 is checked by the symbol of the leg from OEUtil.getLegFromMessage. Trade
        // messages are checked by their alternate ID in the portfolio's default symbology. When
        // neither yields a symbol, the message's own symbol is used.
        if (message.isMessageType(2)) {
            OEMessage msg = OEUtil.getLegFromMessage(message);
            if (msg != null) {
                symbol = msg.getSymbol();
            }
        } else if (message instanceof OETradeMessage) {
            String symbologySymbol = UserData.getMasterUser().getPortfolio().getDefaultSymbology();
            symbol = ((OETradeMessage) message).getAlternateID(symbologySymbol);
        }
        if (symbol == null) {
            symbol = message.getSymbol();
        }

        // now that we have a symbol
        matches = matchesSymbolList(symbolLists, symbol);
        return matches;
    }

    /**
     * Does this string match one of the pased in symbologies from the list
     * 
     * @param list
     *            The symbology list
     * @param inString
     *            the symbol string to look for
     * @return if the string matches any of the values
     */
    protected boolean matchesSymbolList(Map<String, SymbolStringList> list, String inString) {
        boolean matches = false;
        // With no symbol lists the tool bar symbol text decides. It is compared whole and
        // case-insensitively here, not as a pattern. With no tool bar symbol, every symbol
        // matches.
        if (list.size() == 0) {
            // use the tool bar symbol if it is set
            String dsym = getDefaultSymbol();
            if (dsym == null || dsym.isEmpty()) {
                matches = true;
            } else if (inString != null && inString.equalsIgnoreCase(dsym)) {
                matches = true;
            }
            return matches;
        }

        // With symbol lists present, a null symbol never matches, null lists are skipped, and a
        // hit in any one list is enough.
        if (inString != null) {
            // walk the symbolStrings and find a match
            for (Iterator<SymbolStringList> iterator = list.values().iterator(); iterator.hasNext() && !matches;) {
                SymbolStringList symbolStringList = iterator.next();
                if (symbolStringList != null) {
                    matches = symbolStringList.contains(inString);
                }
            }
        }
        return matches;
    }

    /**
     * Does this string match one of the values in the lists, ignoring case.
     * Empty lists match everything.
     * 
     * @param list
     *            The lists of values
     * @param inString
     *            the string to look for
     * @return if the string matches any of the values
     */
    protected static boolean matchesList(Map<String, Collection<String>> list, String inString) {
        boolean matches = false;
        // An empty map matches any value, null included. Otherwise a null value never matches, and
        // a value matches when any collection holds it ignoring case. A map holding only empty or
        // null collections matches nothing.
        if (list.size() == 0) {
            matches = true;
        }
        if (inString == null && list.size() == 0) {
            matches = true;
        }

        if (inString != null) {
            // walk the lists and find a match
            for (Iterator<Collection<String>> iterator = list.values().iterator(); iterator.hasNext() && !matches;) {
                Collection<String> listCollection = iterator.next();
                if (listCollection != null) {
                    for (Iterator<String> userIterator = listCollection.iterator(); userIterator.hasNext() && !matches;) {
                        String userID = userIterator.next();
                        matches = inString.equalsIgnoreCase(userID);
                    }
                }
            }
        }
        return matches;
    }

    /**
     * Does this log record match the selected criteria
     * 
     * @param rowAdaptor
     *            the record to check
     * @return if it matches or not
     */
    public boolean isMatch(MessageTableRowAdaptor rowAdaptor) {
        boolean matches = true;

        boolean isPosition = false;

        // verify the message has a time
        OEMessage message = rowAdaptor.getOrderMessage();
        OEFieldDateTime messageDateField = message.getDateTime();
        // A message without a date/time is never filtered out: matches keeps its initial true and
        // no check runs. Otherwise the checks run in the order user, destination, symbol list,
        // tool bar filters, and stop at the first failure.
        if (messageDateField != null) {
            matches = true; // always match now
            isPosition = message.getID() == 89; // check if this is a Position

            // check the lists and the tool bar filters
            if (matches || isPosition) {
                matches = matchesUserList(message);
                if (matches) {
                    matches = matchesDestinationList(message);
                    if (matches) {
                        matches = matchesSymbolList(message);
                        if (matches) {
                            matches = matchesToolBarSettings(rowAdaptor);
                        } // matchesToolBarSettings
                    } // matchesSymbolList
                } // matchesDestinationList
            } // matchesUserList
        } // messageDateField

        return matches;
    }

    /**
     * Checks the user, destination and symbol lists against the message.
     * 
     * This is meant for Action/Filters does not care about date
     * 
     * @param message
     *            the message to check
     */
    public boolean isActionFilterMatch(OEMessage message) {
        boolean matches = true;

        OEFieldDateTime messageDateField = message.getDateTime();
        // if history ranges - look at it
        if (messageDateField != null && !historyDates.containsKey(DEFAULT_HISTORY_RANGE)) {
            matches = true; // always match here
        }
        // check the lists
        if (matches) {
            matches = matchesUserList(message);
            if (matches) {
                matches = matchesDestinationList(message);
                if (matches) {
                    matches = matchesSymbolList(message);
                }
            }
        }
        return matches;
    }

    /**
     * Checks every tool bar and column filter against the row.
     * 
     * @param rowAdaptor
     *            the row to check
     * @return true if all filters match
     */
    public boolean matchesToolBarSettings(MessageTableRowAdaptor rowAdaptor) {
        OEMessage message = rowAdaptor.getOrderMessage();

        Set<OELogViewItem> set = searchMap.keySet();

        // With no filters set, every row matches. Otherwise match is reset for each entry and the
        // loop breaks at the first failing entry, so all stored filters must pass. The setters
        // never store blank text, so the blank check below is only a guard.
        boolean match = set.isEmpty();
        for (Iterator<OELogViewItem> iterator = set.iterator(); iterator.hasNext();) {
            OELogViewItem logViewItem = iterator.next();
            String searchFilterString = searchMap.get(logViewItem);

            if (searchFilterString == null || searchFilterString.trim().length() <= 0) {
                continue; // nothing to do
            }

            // create reg-ex for the filter
            Pattern regExPattern = null;

            match = false;// reset (could be true) We must reset for each
                          // LogViewItem
            try {
                // A filter that does not compile is logged and leaves regExPattern null. The
                // string test below then falls back to plain case-insensitive equality with the
                // untouched filter text.
                regExPattern = getRegExPattern(searchFilterString);
            } catch (Exception e) {
                StringOut.println("Invalid regular expression in OESearchCriteria: " + e.getMessage());
            }

            Object object = null;
            // For the symbol column the row is judged by doesSymbolMatch against the tool bar
            // SymbolData, not by the filter text. object stays null, so the value comparison is
            // skipped.
            if (logViewItem.getMessageInfoID() == 19) {// 19 = Symbol
                match = doesSymbolMatch(rowAdaptor);
            } else {
                object = rowAdaptor.findField(logViewItem.getType(), logViewItem.getAllTypes());
            }
            String actualValue = null;

            // When the field cannot be found in the row, match stays false and the break below
            // rejects the row.
            if (object != null) {
                // get the string value of the field
                // regular OE Field
                if (object instanceof OEFieldExchange) {
                    actualValue = Integer.toString(((OEFieldExchange) object).getInteger());
                } else if (object instanceof OEField) {
                    actualValue = ((OEField) object).getDisplayString();
                } else if (object instanceof SymbolAttributeData) {
                    actualValue = ((SymbolAttributeData) object).getFormattedString();
                } else if (object instanceof String) {
                    actualValue = (String) object;
                }

                // check Symbol Exchange
                if (object instanceof OEField) {
                    int type = ((OEField) object).getID();
                    // Symbol exchange on a trade message is decided by doesSymbolMatch rather than
                    // by the field text.
                    if (type == 571 && message instanceof OETradeMessage) {
                        match = doesSymbolMatch(rowAdaptor);
                        if (!match) {
                            break;
                        }
                        continue;
                    }
                }

                // Commas and parentheses are stripped from both sides before the numeric test, so
                // a value of "1,250" or "(1250)" equals a filter of "1250". Equality is on double
                // values, so "1.50" matches "1.5".
                String searchString = searchFilterString;
                // try numbers (strip ,) both strings
                for (int i = 0; i < INVALID_CHAR_LIST.length; i++) {
                    // this array must always be processed in order with ,
                    // first
                    actualValue = actualValue.replaceAll(INVALID_CHAR_LIST[i], EMPTY_STRING);
                    searchString = searchString.replaceAll(INVALID_CHAR_LIST[i], EMPTY_STRING);
                }

                // check if both are numbers
                try {
                    // If both sides parse as numbers, the result is decided here and the pattern
                    // is never tried, so a filter of "10" does not match a value of "100". The
                    // pattern or string test runs only when either side fails to parse.
                    double actual = Double.parseDouble(actualValue);
                    double search = Double.parseDouble(searchString);
                    if (actual == search) {
                        match = true;
                    }
                } catch (NumberFormatException nfe) {
                    if (regExPattern != null) {
                        try {// try reg ex patterns
                            // matches() needs the whole value to match, so a filter without '*'
                            // acts as a whole, case-insensitive match unless it holds other
                            // pattern characters. The value tested has its commas and parentheses
                            // already removed.
                            Matcher matcher = regExPattern.matcher(actualValue);
                            if (matcher.matches()) {
                                match = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {// check if string is equal
                        if (searchFilterString.equalsIgnoreCase(actualValue)) {
                            match = true;
                        }
                    }
                }
            }

            if (!match) {
                break;
                // return it does not match
            }
        }
        return match;
    }

    /**
     * Checks the tool bar symbol against the symbol of the row.
     * 
     * @param rowAdaptor
     *            the row to check
     * @return true if the symbol matches
     */
    private boolean doesSymbolMatch(MessageTableRowAdaptor rowAdaptor) {
        boolean matches = false;

        // Without a tool bar SymbolData nothing matches.
        if (symbolData == null || rowAdaptor == null) {
            return matches;
        }
        int filterExchange = symbolData.getExchangeInt();
        // -1 marks an unknown row exchange. Only values above zero on both sides take part in the
        // exchange check at the end.
        int messageExchange = -1;
        if (rowAdaptor.getSymbolData() != null) {
            messageExchange = rowAdaptor.getSymbolData().getExchangeInt();
        }

        if (rowAdaptor.getSymbolData() != null) {

            // The tests run in order: TSymInfo equality, then alternate IDs in the default
            // symbology, then the filter's symbology string against the trade message's alternate
            // ID. Each later test runs only when the earlier ones gave no match.
            if (symbolData.getTSymInfo() != null && rowAdaptor.getSymbolData().getTSymInfo() != null) {
                // check TSymInfo
                matches = symbolData.getTSymInfo().equals(rowAdaptor.getSymbolData().getTSymInfo());
            }

            if (!matches) {
                SymbolData rowAdaptorSymbolData = rowAdaptor.getSymbolData();
                String defaultSymbology = UserData.getMasterUser().getPortfolio().getDefaultSymbology();
                String rowAdaptorAltSymbolString = (rowAdaptorSymbolData).getAlternateID(defaultSymbology);
                String altSymbolString = symbolData.getAlternateID(defaultSymbology);

                if (altSymbolString != null && rowAdaptorAltSymbolString != null) {
                    matches = altSymbolString.equals(rowAdaptorAltSymbolString);
                } else {
                    SymbologyInfo symbolDataSI = symbolData.getSymbologyInfo();
                    String symbolString = symbolDataSI.getSymbologySymbolString();

                    if (rowAdaptor.getOrderMessage() instanceof OETradeMessage) {
                        OETradeMessage tradeMessage = (OETradeMessage) rowAdaptor.getOrderMessage();
                        String altSymbol = tradeMessage.getAlternateID(defaultSymbology);
                        if (altSymbol != null) {
                            String filterRentazoID = symbolData.getRentazoSymbol();
                            if (filterRentazoID != null) {
                                matches = symbolString.equals(altSymbol);
                            }
                        }
                    }
                }
            }
        } else {// if ( rowAdaptor.getSymbolData() == null){

            // A row without SymbolData can match only when it holds a trade message. Its exchange
            // then comes from long field 29.
            if (rowAdaptor.getOrderMessage() instanceof OETradeMessage) {
                OETradeMessage tradeMessage = (OETradeMessage) rowAdaptor.getOrderMessage();

                // get Exchange
                OEFieldLong field = tradeMessage.getLong(29);
                if (field != null) {
                    messageExchange = field.getInteger();
                }

                // This flag compares the typed symbol with the filter's security ID. Without it,
                // alternate ID "T" is compared with getRentazoSymbol() of the filter.
                if (alwaysSubmitTypedSymbol) {
                    String messageRentazoID = tradeMessage.getSymbol();
                    if (messageRentazoID != null) {
                        String filterRentazoID = symbolData.getSecurityID();
                        if (filterRentazoID != null) {
                            matches = messageRentazoID.equals(filterRentazoID);
                        }
                    }
                } else {
                    String messageRentazoID = tradeMessage.getAlternateID("T");
                    if (messageRentazoID != null) {
                        String filterRentazoID = symbolData.getRentazoSymbol();
                        if (filterRentazoID != null) {
                            matches = messageRentazoID.equals(filterRentazoID);
                        }
                    }
                }
            }
        }
        if (matches) {
            // A symbol match is vetoed only when the tool bar symbol is not a spread or multi-leg
            // type, both exchanges are above zero, and they differ.
            if (SymbolDataUtil.isSpreadOrMultiLegType(symbolData) == false) {
                if (filterExchange > 0 && messageExchange > 0) {
                    if (filterExchange != messageExchange) {
                        matches = false;
                    }
                }
            }
        }
        return matches;
    }

    /**
     * Builds the case-insensitive pattern for a tool bar or column filter. Throws
     * PatternSyntaxException when the text is not a valid expression.
     */
    private Pattern getRegExPattern(String compareValue) throws PatternSyntaxException {
        Pattern returnPattern = null;
        // A '*' becomes \S*, a run of zero or more non-whitespace characters, so "AB*" matches
        // "ABC" but not "AB C". Other pattern characters in the filter keep their regular
        // expression meaning, e.g. "A.B" matches "AXB". Without '*', only commas are removed
        // before compiling, so "1,000" compiles as "1000".
        if (compareValue.indexOf(ASTERISK) > -1) {
            String regExp = literalReplace(compareValue, ASTERISK, RE_NON_WORD);
            // Regexp=\S*91282CBB6\S*
            returnPattern = Pattern.compile(regExp, Pattern.CASE_INSENSITIVE);// create
                                                                              // Pattern
        } else {
            // remove "," for numbers
            String newValue = compareValue.replaceAll(DIGIT_DELIM, EMPTY_STRING);
            returnPattern = Pattern.compile(newValue, Pattern.CASE_INSENSITIVE);
        }
        return returnPattern;
    }

    /**
     * A String.replaceAll() method that is not regular expressions bound to the
     * match strings. (I.e. the asterisks in " * " are literally interpreted as
     * " * " and not "zero or more occurrences of the previous expression" i.e.
     * the previous character in the original string.)
     */
    private String literalReplace(String start, String replaceThis, String replacement) {

        StringBuffer buffer = new StringBuffer(start);
        int startIndex = 0;
        int deleteEndIndex;
        // Replaces literal matches. Example: "A*B*" with "*" and "\S*" gives "A\S*B\S*". The
        // search resumes after the inserted text, so a replacement holding the target is not
        // rescanned.
        startIndex = buffer.indexOf(replaceThis, startIndex);
        while (startIndex > -1) {

            deleteEndIndex = startIndex + replaceThis.length();
            buffer.delete(startIndex, deleteEndIndex);
            buffer.insert(startIndex, replacement);
            // Increment startIndex to avoid infinite loop.
            startIndex += replacement.length();
            startIndex = buffer.indexOf(replaceThis, startIndex);
        }
        return buffer.toString();
    }

    public void setFilter(OELogViewItem logViewItem, String searchValue) {
        // Null or blank text removes the filter, so searchMap never holds a blank value. Non-blank
        // text is stored untrimmed.
        if (searchValue != null && searchValue.trim().length() > 0) {
            searchMap.put(logViewItem, searchValue);
        } else {
            searchMap.remove(logViewItem);
        }
    }

    public void setToolBarRefID(String toolBarRefID) {
        if (toolBarRefID != null && toolBarRefID.trim().length() > 0) {
            searchMap.put(defaultUserData, toolBarRefID);
        } else {
            searchMap.remove(defaultUserData);
        }
    }

    public void setToolBarMainOrderID(String toolBarMainOrderID) {
        if (toolBarMainOrderID != null && toolBarMainOrderID.trim().length() > 0) {
            searchMap.put(defaultMainOrderID, toolBarMainOrderID);
        } else {
            searchMap.remove(defaultMainOrderID);
        }
    }

    public void setToolBarSymbolData(SymbolData symbolData) {
        this.symbolData = symbolData; // exact
    }

    // Exact match or null
    public SymbolData getToolBarSymbolData() {
        return symbolData; // exact
    }

    // Partial match
    public void setToolBarSymbol(String toolBarSymbol) {
        if (toolBarSymbol != null && toolBarSymbol.trim().length() > 0) {
            searchMap.put(defaultSymbol, toolBarSymbol);
        } else {
            searchMap.remove(defaultSymbol);
        }
    }

    // Partial match
    public void setToolBarIssuer(String toolBarIssuer) {
        if (toolBarIssuer != null && toolBarIssuer.trim().length() > 0) {
            searchMap.put(defaultIssuer, toolBarIssuer);
        } else {
            searchMap.remove(defaultIssuer);
        }
    }

    // Partial match
    public void setToolBarUserName(String toolBarUserName) {
        if (toolBarUserName != null && toolBarUserName.trim().length() > 0) {
            searchMap.put(defaultUserName, toolBarUserName);
        } else {
            searchMap.remove(defaultUserName);
        }
    }

    // Partial match
    public void setToolBarDest(String toolBarDestString) {
        if (toolBarDestString != null && toolBarDestString.trim().length() > 0) {
            searchMap.put(defaultDest, toolBarDestString);
        } else {
            searchMap.remove(defaultDest);
        }
    }

    /**
     * Clears every exchange list, not only the tool bar one, and drops any single tool bar
     * exchange code. exchangeCodeList must not be null. An empty list leaves no exchange list at
     * all.
     */
    public void setToolBarExchange(List<Integer> exchangeCodeList) {
        exchangeLists.clear();// restore
        if (exchangeCodeList.size() > 0) { // set up
            exchangeLists.put(defaultExchange, exchangeCodeList);
        }
        searchMap.remove(defaultExchange);
    }

    // Partial match
    public void setToolBarExchange(int exchangeCode) {
        // Zero clears the filter. The code is stored as decimal text, which matchesToolBarSettings
        // compares numerically with the integer of an OEFieldExchange field. The exchange lists
        // are not touched.
        if (exchangeCode != 0) {
            searchMap.put(defaultExchange, Integer.toString(exchangeCode));
        } else {
            searchMap.remove(defaultExchange);
        }
    }

    /**
     * Only tool bar and column filter text is cleared. Lists, history ranges and the tool bar
     * SymbolData stay.
     */
    public void clear() {
        searchMap.clear();
    }

    /**
     * True when no tool bar or column filter text is set, even if lists or ranges are.
     */
    public boolean isEmpty() {
        return searchMap.isEmpty();
    }

    // internal class

    class HistoryRange {
        long historyStart;
        long historyEnd;

        /**
         * Instantiates a new history range.
         * 
         * @param historyStart
         *            the start
         * @param historyEnd
         *            the end
         */
        public HistoryRange(long historyStart, long historyEnd) {
            this.historyStart = historyStart;
            this.historyEnd = historyEnd;
        }

        /**
         * Checks if is in range.
         * 
         * @param messageGMT
         *            the message time to check in GMT
         * @return are we in range
         */
        public boolean isInRange(long messageGMT) {
            boolean inRange = false;
            // Both bounds are inclusive.
            if (messageGMT >= historyStart && messageGMT <= historyEnd) {
                inRange = true;
            }
            return inRange;
        }
    }

    public String getDefaultUserData() {
        return searchMap.get(defaultUserData);
    }

    public String getDefaultMainOrderID() {
        return searchMap.get(defaultMainOrderID);
    }

    public String getDefaultSymbol() {
        return searchMap.get(defaultSymbol);
    }

    public String getDefaultUserName() {
        return searchMap.get(defaultUserName);
    }

    public String getDefaultDest() {
        return searchMap.get(defaultDest);
    }

    public String getDefaultIssuer() {
        return searchMap.get(defaultIssuer);
    }

    private String getDefaultExchange() {
        return searchMap.get(defaultExchange);
    }

    /**
     * @return the tool bar exchange code, or 0 if none is set
     */
    public int getDefaultExchangeInt() {
        // Zero when no code is set or the stored text is not an integer.
        int retval = 0;
        String numStr = getDefaultExchange();
        if (numStr != null && numStr.trim().length() > 0) {
            try {
                retval = Integer.parseInt(numStr);
            } catch (NumberFormatException e) {
            }
        }
        return retval;
    }

    /**
     * @return the first filter that is not one of the tool bar filters, or an
     *         empty string
     */
    public String getOtherString() {
        String retval = "";

        Set<OELogViewItem> searchKeys = searchMap.keySet();

        // searchMap is a HashMap, so when several other filters are set, which one is reported is
        // not fixed. Tool bar items are skipped because the banner shows them under their own
        // labels.
        for (OELogViewItem searchKey : searchKeys) {
            if (searchKey.equals(defaultDest)) {
                continue;
            }
            if (searchKey.equals(defaultExchange)) {
                continue;
            }
            if (searchKey.equals(defaultIssuer)) {
                continue;
            }
            if (searchKey.equals(defaultSymbol)) {
                continue;
            }
            if (searchKey.equals(defaultUserData)) {
                continue;
            }
            if (searchKey.equals(defaultUserName)) {
                continue;
            }
            if (searchKey.equals(defaultMainOrderID)) {
                continue;
            }

            retval = "  " + searchKey.getTitle() + ": " + searchMap.get(searchKey);
            break;
        }

        return retval;
    }

    /**
     * Appends the phrase followed by every non-empty value of the list, each
     * value followed by a comma.
     * 
     * @param sb
     *            the builder to append to
     * @param phrase
     *            the label put before the first value
     * @param list
     *            the values to append
     */
    private static void conditionalAppend(StringBuilder sb, String phrase, List<String> list) {
        // Nothing, not even the phrase, is written for a null or all-blank list.
        if (list != null) {
            for (String valueStr : list) {
                if (valueStr != null && valueStr.trim().length() > 0) {
                    sb.append(phrase);// only before the first value
                    phrase = EMPTY_STRING;
                    sb.append(valueStr.trim());
                    sb.append(DIGIT_DELIM);
                }
            }
        }
    }

    private static ArrayList<String> getListFromString(String str) {
        ArrayList<String> retval = null;
        // Null or empty text gives null, which conditionalAppend treats as no values.
        if (str != null && !str.isEmpty()) {
            retval = new ArrayList<String>();
            retval.add(str);
        }
        return retval;
    }

    /**
     * Creates the proper banner string to show the filters in effect
     * 
     * @param symbols
     *            the symbols to filter by
     * @param destinations
     *            the destinations to filter by
     * @param refIds
     *            the ref ids to filter by
     * @param issuers
     *            the issuers to filter by
     * @param usernames
     *            the user names to filter by
     * @param exchanges
     *            the exchanges to filter by
     * @param orderIds
     *            the main order ids to filter by
     * @return the banner string
     */
    public static String getFilterBannerString(List<String> symbols, List<String> destinations, List<String> refIds, List<String> issuers, List<String> usernames,
            List<String> exchanges, List<String> orderIds) {

        // add in the page fields
        StringBuilder retval = new StringBuilder(EMPTY_STRING);

        conditionalAppend(retval, "  Symbol: ", symbols);
        conditionalAppend(retval, "  Issuer: ", issuers);
        conditionalAppend(retval, "  User: ", usernames);
        conditionalAppend(retval, "  Dest: ", destinations);
        conditionalAppend(retval, "  Ref ID: ", refIds);
        conditionalAppend(retval, "  Main Order ID: ", orderIds);
        conditionalAppend(retval, "  Exchange: ", exchanges);

        // set the flag if there is something
        if (retval.length() > 0) {
            // The last character is always the comma written after the final value. Example:
            // symbols IBM and MSFT with destination X give "Data filtered by:  Symbol: IBM,MSFT,
            // Dest: X". Sections follow the order of the calls above, not the parameter order.
            retval.insert(0, DATA_FILTERED_BY);
            retval.deleteCharAt(retval.length() - 1);
        }
        return retval.toString();
    }

    /**
     * Creates the proper banner string to show the filters in effect
     * 
     * @param symbol
     *            the symbol to filter by
     * @param destination
     *            the destination to filter by
     * @param refId
     *            the ref id to filter by
     * @param issuer
     *            the issuer to filter by
     * @param username
     *            the user name to filter by
     * @param exchange
     *            the exchange to filter by
     * @param orderId
     *            the main order id to filter by
     * @return the banner string
     */
    public static String getFilterBannerString(String symbol, String destination, String refId, String issuer, String username, String exchange, String orderId) {

        // build the lists of each so that we don't duplicate code
        ArrayList<String> sList = getListFromString(symbol);
        ArrayList<String> dList = getListFromString(destination);
        ArrayList<String> rList = getListFromString(refId);
        ArrayList<String> iList = getListFromString(issuer);
        ArrayList<String> uList = getListFromString(username);
        ArrayList<String> eList = getListFromString(exchange);
        ArrayList<String> oList = getListFromString(orderId);

        return getFilterBannerString(sList, dList, rList, iList, uList, eList, oList);
    }

    /**
     * Replaces the list content by the value if the value is not empty.
     * 
     * @param alist
     *            the list to update
     * @param value
     *            the value to set
     */
    private static void conditionalAdd(ArrayList<String> alist, String value) {
        // A null or empty value leaves the list unchanged. Otherwise the value becomes the only
        // entry.
        if (value != null && value.isEmpty() == false) {
            alist.clear();// lets only show the last data set
            alist.add(value);
        }
    }

    /**
     * Creates the proper banner string to show the filters in effect
     * 
     * @return the banner string
     */
    public String getFilterBannerString() {
        // null means not a position view.
        return getFilterBannerString(null);
    }

    /**
     * Creates the banner string from the lists and tool bar filters in effect.
     * 
     * @param isPositionQuery
     *            true if the banner is for a position view
     * @return the banner string
     */
    public String getFilterBannerString(Boolean isPositionQuery) {

        // build the lists of each so that we don't duplicate code
        ArrayList<String> sList = new ArrayList<String>();
        Collection<SymbolStringList> symbols = getSymbolList().values();

        for (SymbolStringList symbol : symbols) {
            List<String> strList = symbol.getSymbolStrings();
            if (strList != null && strList.size() > 0) {
                sList.addAll(strList);
            }
        }

        // the tool bar value replaces the list if set
        conditionalAdd(sList, getDefaultSymbol());

        // destinations
        ArrayList<String> dList = new ArrayList<String>();

        Collection<Collection<String>> collectionList;

        collectionList = getDestinationList().values();

        for (Collection<String> strcol : collectionList) {
            for (Iterator<String> iterator = strcol.iterator(); iterator.hasNext();) {
                String str = iterator.next();
                if (str != null && str.length() > 0) {
                    dList.add(str);
                }
            }
        }

        // the tool bar value replaces the list if set
        conditionalAdd(dList, getDefaultDest());

        // usersID ref
        ArrayList<String> rList = new ArrayList<String>();
        // add the one from the tool bar
        conditionalAdd(rList, getDefaultUserData());

        // Order ID
        ArrayList<String> oList = new ArrayList<String>();
        // add the one from the tool bar
        conditionalAdd(oList, getDefaultMainOrderID());
        // In a position view a main order ID filter is still listed, but with a note in place of
        // its value.
        if (isPositionQuery != null && isPositionQuery == true && oList.isEmpty() == false) {
            String str = "(filter not supported in this view)";
            oList.set(0, str);
        }

        // issuers
        ArrayList<String> iList = new ArrayList<String>();
        // add the one from the tool bar
        conditionalAdd(iList, getDefaultIssuer());

        // usernames
        ArrayList<String> userList = new ArrayList<String>();

        collectionList = getUserList().values();
        for (Collection<String> strcol : collectionList) {
            for (Iterator<String> iterator = strcol.iterator(); iterator.hasNext();) {
                String str = iterator.next();
                if (str != null && str.length() > 0) {
                    userList.add(str);
                }
            }
        }

        // the tool bar value replaces the list if set
        conditionalAdd(userList, getDefaultUserName());

        // Exchanges
        ArrayList<String> eList = new ArrayList<String>();

        Collection<Collection<Integer>> exchangeList = getExchangeList().values();

        for (Collection<Integer> exchInt : exchangeList) {
            for (Iterator<Integer> iterator = exchInt.iterator(); iterator.hasNext();) {
                Integer value = iterator.next();
                // Codes with no ExchangeCode give an empty name, which conditionalAppend leaves
                // out of the banner.
                ExchangeCode ec = ExchangeCode.getExchangeCode(value.intValue());
                String exchangeStr = ec == null ? "" : ec.getExchangeName();
                eList.add(exchangeStr);
            }
        }

        // With no tool bar exchange the code is 0. An empty name here leaves the listed exchanges
        // in place.
        ExchangeCode ec = ExchangeCode.getExchangeCode(getDefaultExchangeInt());
        String exchangeStr = ec == null ? "" : ec.getExchangeName();

        conditionalAdd(eList, exchangeStr);

        String retval = getFilterBannerString(sList, dList, rList, iList, userList, eList, oList);

        String otherString = getOtherString();
        // The other filter is appended after the standard sections. When those are all empty, it
        // needs the DATA_FILTERED_BY prefix itself.
        if (!otherString.trim().equals(EMPTY_STRING)) {
            if (retval.trim().equals(EMPTY_STRING)) {
                retval = DATA_FILTERED_BY + otherString;
            } else {
                retval += otherString;
            }
        }

        return retval;
    }

    @Override
    public String toString() {
        return getFilterBannerString();
    }
}
