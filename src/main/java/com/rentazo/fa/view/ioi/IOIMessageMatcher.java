/*
 * Decides which IOI messages pass a set of user-configured filters, acting as a Glazed Lists
 * Matcher over a message list. Setters store broker, symbol, side, quantity, group and pending
 * criteria in mutable fields, and matches reads them afresh for each message. A criterion left at
 * its empty, null, zero or disabled default lets every message through. matches runs the checks in
 * a fixed order and stops at the first failure, so later checks only see messages that passed
 * earlier ones. Nothing here notifies a list when a setter changes a filter.
 */
package com.rentazo.fa.view.ioi;

import ca.odell.glazedlists.matchers.Matcher;

import com.google.common.base.Strings;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.ioi.message.IOIField;
import com.rentazo.fa.data.ioi.message.IOIFieldInteger;
import com.rentazo.fa.data.ioi.message.IOIFieldString;
import com.rentazo.fa.data.ioi.message.IOIMessage;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * This class provides filtering criteria for IOI messages.  When attached to an IOI message source,
 * it will selectively allow messages to pass through based on the values of matching parameters.
 */
public class IOIMessageMatcher implements Matcher<IOIMessage> {
    // logical operations for quantity filter
    private static final int EQ = 0;
    /**
     * Operator codes chosen by quantityMatches; EQ is 0, so a filter string with no leading '<' or
     * '>' compares for equality by default.
     */
    private static final int LT = 1;
    private static final int GT = 2;
    private static final int LE = 3;
    private static final int GE = 4;
    private static final int NE = 5;

    private String brokerMatch = "";  // configured filter for broker name

    /**
     * null disables the symbol check; otherwise a message passes if any of four symbol fields
     * matches it.
     */
    private SymbolData symbolMatch = null;  // configured filter for symbol match

    private String quantityMatch = "";  // configured filter for quantity

    /**
     * 0 disables the side check; any other value must equal the Integer held in field 619.
     */
    private int sideMatch = 0;  // configured filter for matching side
    
    private Set<String> groupMatch = new HashSet<>();  // configured filter for symbol group match

    /**
     * Derived in setGroupMatch from whether the cleaned set is non-empty, so an empty group list
     * lets every symbol through.
     */
    private boolean isGroupFilterEnabled = false;  // boolean to enable filter by group

    /**
     * Consulted only while isPendingFilterEnabled is true; membership relies on IOIMessage
     * equality and hashing.
     */
    private Set<IOIMessage> pendingIOIMessages = new HashSet<>();

    private boolean isPendingFilterEnabled = false;

    /**
     * logical match of all set filters
     *
     * @param item {@link IOIMessage}
     * @return boolean true if matches
     */
    @Override
    public boolean matches(IOIMessage item) {
        // Every flag starts false, so a check skipped after an earlier failure keeps the final
        // conjunction false.
        boolean quantityMatches = false;
        boolean groupMatches = false;
        boolean symbolMatches = false;
        boolean pendingMatches = false;
        boolean sideMatches = false;
        boolean brokerMatches = brokerMatches(item);

        if (brokerMatches) {
            symbolMatches = symbolMatches(item);
            if (symbolMatches) {
                // Side is checked alongside group rather than gating it, but its result still
                // joins the final conjunction.
                sideMatches = sideMatches(item);
                groupMatches = groupMatches(item);
                if (groupMatches) {
                    quantityMatches = quantityMatches(item);
                    if (quantityMatches) {
                        // With the pending filter on, only messages held in the pending set pass;
                        // with it off this step always passes.
                        pendingMatches = isPendingFilterEnabled ? pendingIOIMessages.contains(item) : true;
                    }
                }
            }
        }
        return brokerMatches && symbolMatches && groupMatches && quantityMatches && pendingMatches && sideMatches;
    }

    /**
     * Matches Broker for message
     *
     * @param item {@link IOIMessage}
     * @return boolean true if broker matches
     */
    private boolean brokerMatches(IOIMessage item) {
        boolean matches = true;
        // An empty broker filter passes everything; otherwise a message without field 625 fails,
        // and one with it must equal the trimmed filter exactly, case included.
        if (brokerMatch.length() > 0) {
            matches = false;
            IOIFieldString brokerField = (IOIFieldString) item.getField(625);
            if (brokerField != null)
                matches = brokerField.getData().equals(brokerMatch);
        }
        return matches;
    }

    private boolean sideMatches(IOIMessage ioiMsg) {
        boolean retval = true;
        // A message with no field 619, or whose data is not an Integer, keeps retval true and
        // passes even when a side is set.
        if (sideMatch != 0) {
            IOIField fld = ioiMsg == null ? null : ioiMsg.getField(619);
            Object data = fld == null ? null : fld.getData();
            if (data instanceof Integer) {
                int tmpVal = (Integer) data;
                retval = tmpVal == sideMatch;
            }
        }
        return retval;
    }
    
    /**
     * Matches symbol of message to symbol match
     *
     * @param item {@link IOIMessage}
     * @return boolean true if symbols match
     */
    private boolean symbolMatches(IOIMessage item) {
        boolean matches = true;
        if (symbolMatch != null) {
            matches = false;
    
            // Field 623 is tried first against every symbology of symbolMatch; the first
            // successful comparison stops the search.
            IOIFieldString symbolField = (IOIFieldString) item.getField(623);
            if (symbolField != null)
                matches = SymbolDataUtil.isMatchForAnySymbology(symbolMatch, symbolField.getData());
            // Fallbacks compare the display symbol, ignoring case and surrounding spaces in the
            // field, with fields 65444, 65455 and 65440 in that order.
            if (!matches) {
                IOIFieldString ricField = (IOIFieldString) item.getField(65444);
                if (ricField != null)
                    matches = symbolMatch.getDisplaySymbolString().equalsIgnoreCase(ricField.getData().trim());
            }
            if (!matches) {
                IOIFieldString bbgField = (IOIFieldString) item.getField(65455);
                if (bbgField != null) {
                    matches = symbolMatch.getDisplaySymbolString().equalsIgnoreCase(bbgField.getData().trim());
                }
            }
            if (!matches) {
                IOIFieldString tSymField = (IOIFieldString) item.getField(65440);
                if (tSymField != null) {
                    matches = symbolMatch.getDisplaySymbolString().equalsIgnoreCase(tSymField.getData().trim());
                }
            }
        }
        return matches;
    }

    private String getTSymRentazoSymbol(SymbolData symbolData) {
        TSymInfo tSym = symbolData.getTSymInfo();
        if (tSym != null)
            return tSym.getSymbol();
        return null;
    }

    /**
     * match symbol to the symbol group list.
     *
     * @param item {@link IOIMessage}
     * @return boolean true if group matches
     */
    private boolean groupMatches(IOIMessage item) {
        if (! isGroupFilterEnabled)
            return true;

        // The group check uses only field 623; a message lacking it fails whenever a group filter
        // is on. Set entries were upper-cased in setGroupMatch, while the field data is compared
        // exactly as stored.
        IOIFieldString symbolField = (IOIFieldString) item.getField(623);

        if (symbolField == null)
            return false;
        
        return groupMatch.contains(symbolField.getData());
    }

    /**
     * logical match of quantity to configured quantity filter
     *
     * @param item {@link IOIMessage}
     * @return boolean true if quantity match succeeds.
     */
    private boolean quantityMatches(IOIMessage item) {
        boolean matches = true;
        // An empty quantity string passes everything; otherwise a message without field 638 fails.
        if (quantityMatch.length() > 0) {
            matches = false;
            IOIFieldInteger sizeField = (IOIFieldInteger) item.getField(638);
            if (sizeField != null) {
                int messageQuantity = sizeField.getIntValue();
                // The operator comes from the first one or two characters. For ">=500", '>' then
                // '=' gives GE with the number at index 2, and "<>100" gives NE. "<7" gives LT
                // from index 1, and "250", with no leading '<' or '>', keeps EQ and parses from
                // index 0.
                int prefix = 0;
                int numStart = 0;
                char char0 = quantityMatch.charAt(0);
                // For a one-character filter char1 stays NUL, so the inner switch falls to its
                // default.
                char char1 = '\0';
                if (quantityMatch.length() > 1)
                    char1 = quantityMatch.charAt(1);
                switch (char0) {
                    case '>':
                        switch (char1) {
                            case '=':
                                prefix = GE;
                                numStart = 2;
                                break;
                            default:
                                prefix = GT;
                                numStart = 1;
                                break;
                        }
                        break;
                    case '<':
                        switch (char1) {
                            case '>':
                                prefix = NE;
                                numStart = 2;
                                break;
                            case '=':
                                prefix = LE;
                                numStart = 2;
                                break;
                            default:
                                prefix = LT;
                                numStart = 1;
                                break;
                        }
                        break;
                }
                // If parsing throws NumberFormatException, matches stays false and the message is
                // rejected.
                try {
                    String numberStr = quantityMatch.substring(numStart);
                    int filterNumber = Util.parseInt(numberStr);
                    switch (prefix) {
                        case EQ:
                            // Example: with ">=500" and a message quantity of 500, GE applies and
                            // 500 >= 500 passes, while 499 would fail.
                            if (messageQuantity == filterNumber)
                                matches = true;
                            break;
                        case LT:
                            if (messageQuantity < filterNumber)
                                matches = true;
                            break;
                        case GT:
                            if (messageQuantity > filterNumber)
                                matches = true;
                            break;
                        case LE:
                            if (messageQuantity <= filterNumber)
                                matches = true;
                            break;
                        case GE:
                            if (messageQuantity >= filterNumber)
                                matches = true;
                            break;
                        case NE:
                            if (messageQuantity != filterNumber)
                                matches = true;
                            break;
                    }
                } catch (NumberFormatException skip) {
                }
            }
        }
        return matches;
    }

    /**
     * set Broker Filter
     *
     * @param value broker name
     */
    public void setBrokerMatch(String value) {
        // Stored trimmed, and null becomes empty, which disables the broker check.
        brokerMatch = value == null ? "" : value.trim();
    }

    public void setSideMatch(int value) {
        sideMatch = value;
    }

    /**
     * sets the symbol group match
     *
     * @param groupMatch collection of match strings
     */
    public void setGroupMatch(Collection<String> groupMatch) {
        // Replaces the previous set. Nulls become empty strings, entries are upper-cased and
        // empties dropped, so {"ibm", null, ""} becomes {"IBM"} and turns the group filter on.
        this.groupMatch = groupMatch.stream().
                map(s -> Strings.nullToEmpty(s).toUpperCase()).
                filter(s -> !s.isEmpty()).
                collect(Collectors.toSet());
        this.isGroupFilterEnabled = !this.groupMatch.isEmpty();
    }

    void setPendingIOIMessages(Collection<IOIMessage> pendingMessages) {
        // Toggles membership rather than adding: a pending message is removed and a new one added,
        // so a message listed twice in one call ends up unchanged.
        for (IOIMessage message : pendingMessages) {
            if (pendingIOIMessages.contains(message)) {
                pendingIOIMessages.remove(message);
            } else
                pendingIOIMessages.add(message);
        }
    }

    /**
     * removes all symbol group name filters, will pass all symbols
     */
    public void clearGroupMatch() {
        // Also empties the pending set; isPendingFilterEnabled is not changed, so an enabled
        // pending filter then passes no messages.
        isGroupFilterEnabled = false;
        groupMatch.clear();
        pendingIOIMessages.clear();
    }

    /**
     * get configured symbol match
     *
     * @return SymbolData symbol match
     */
    public SymbolData getSymbolMatch() {
        return symbolMatch;
    }

    /**
     * set symbol match
     *
     * @param symbolMatch symbol to match, matches all if null
     */
    public void setSymbolMatch(SymbolData symbolMatch) {
        this.symbolMatch = symbolMatch;
    }

    /**
     * get configured quantity match
     *
     * @return quantityMatch String Format: [><=<=>=<>]([0-9]+)
     */
    public String getQuantityMatch() {
        return quantityMatch;
    }

    /**
     * Set quantity match
     *
     * @param quantityMatch Format: [><=<=>=<>]([0-9]+)
     */
    public void setQuantityMatch(String quantityMatch) {
        // Stored as given, untrimmed; quantityMatches reads the operator from its leading
        // characters on each call.
        this.quantityMatch = quantityMatch;
    }

    public void setIsPendingFilter(boolean isPendingFilter) {
        StringOut.println("setIsPendingFilter " + (isPendingFilter ? "enabled" : "disabled"));
        this.isPendingFilterEnabled = isPendingFilter;
    }

    public void setPendingData(Collection<IOIMessage> pending) {
        // Replaces the pending set outright, unlike setPendingIOIMessages, which toggles entries.
        pendingIOIMessages.clear();
        pendingIOIMessages.addAll(pending);
    }

    /**
     * Provide string representation of current filters
     *
     * @return string representation of filter
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Symbol filter: ");
        builder.append(symbolMatch);
        builder.append("\n");
        builder.append("Broker filter: ");
        builder.append(brokerMatch);
        builder.append("\n");
        // When the pending filter is on, the group line is replaced by a pending note and the
        // group size is not shown.
        if (!isPendingFilterEnabled) {
            builder.append("Group filter: ");
            builder.append(groupMatch.size());
            builder.append(" symbols \n");
        }
        else {
            builder.append("Group filter set to Pending symbols");
        }
        return builder.toString();
    }
}
