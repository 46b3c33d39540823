package com.rentazo.util;

import java.util.HashMap;
import java.util.Iterator;

/**
 * This class provides mechanism for establishing and retrieving price increments
 * for a given price on a specific exchange.
 * 
 * Add rules
 * -------------------------------------------------
 * ExchangeIncrements.addRule( exchangeID, IncrementTableID, ruleString ); 
 * 
 * Get increments and boundaries
 * -------------------------------------------------
 * ...if you want the boundary value
 * double boundary = ExchangeIncrements.getBoundary( exchangeID, IncrementTableID, price );
 * 
 * ...if you want the increment value
 * double increment = ExchangeIncrements.getIncrement( exchangeID, IncrementTableID, price, displayExponent );
 */
public class ExchangeIncrements {
    /**
     * Keyed by exchange ID. Each entry holds that exchange's increment tables by table ID, and is
     * shared by every caller in the process.
     */
    private static HashMap<Integer, IncrementTableToRuleListMap> exhangeMap = new HashMap<Integer, IncrementTableToRuleListMap>();

    /**
     * Parses the rule string and adds it to the IncrementTable associated with the
     * exchangeID.
     * <p>
     * @param exchangeID integer code representing a given exchange
     * @param tableID A string identifier used to identify the increment table for which this rule is part.
     * @param ruleString string containing boundary:increment (eg. "100:.05")
     */
    public static void addRule(int exchangeID, String tableID, String ruleString) {
        // An exchange ID of -1, a null argument, or a rule with no colon is dropped without a
        // message. "100:.05" splits at the first colon into "100" and ".05".
        if ((exchangeID != -1) && (tableID != null) && (ruleString != null)) {
            int index = ruleString.indexOf(":");
            if (index != -1) {
                String boundryString = ruleString.substring(0, index);
                String incrementString = ruleString.substring(index + 1);
                addRule(exchangeID, tableID, boundryString, incrementString);
            }
        }
    }

    /**
     * Adds an increment rule.
     * <p>
     * @param exchangeID integer code representing a given exchange
     * @param tableID A string identifier used to identify the increment table for which this rule is part.
     * @param boundryString The boundry for the increment
     * @param incrementString the increment string
     */

    public static void addRule(int exchangeID, String tableID, String boundryString, String incrementString) {
        // An unparsable boundary or increment is logged and the rule is skipped instead of
        // throwing to the caller.
        try {
            double boundry = Double.parseDouble(boundryString);
            double increment = Double.parseDouble(incrementString);
            addRule(exchangeID, tableID, boundry, increment);
        } catch (NumberFormatException e) {
            StringOut.println("Unable to parse number for [boundary:increment] rule for exchange: " + exchangeID);
            StringOut.printException(e);
        }
    }

    /**
     * Adds an exchange increment rule.
     * <p>
     * @param exchangeID integer code representing a given exchange
     * @param tableID A string identifier used to identify the increment table for which this rule is part.
     * @param boundry The boundry for the increment
     * @param increment the increment value
     */
    public static void addRule(int exchangeID, String tableID, double boundry, double increment) {
        // The exchange's table map is created on its first rule, so later lookups for that
        // exchange find it.
        IncrementTableToRuleListMap exchangeTables = exhangeMap.get(exchangeID);
        if (exchangeTables == null) {
            exchangeTables = new IncrementTableToRuleListMap();
            exhangeMap.put(exchangeID, exchangeTables);
        }

        exchangeTables.addRule(tableID, boundry, increment);
    }

    /**
     * Get the increment for a specific exchange and price.
     * @param exchangeID integer code representing a given exchange
     * @param tableID A string identifier used to identify the increment table to use.
     * @param price the price to check
     * @param displayExponent the number of zeros after the radix point.
     * @return the increment value for the given exchange, tableID and price, or -1 if the exchange has no tables.
     */

    public static double getIncrement(int exchangeID, String tableID, double price, int displayExponent) {
        // -1 means the exchange has no tables at all. What comes back for an unknown table or
        // price is decided by IncrementTableToRuleListMap.
        double increment = -1;
        IncrementTableToRuleListMap exchangeTables = exhangeMap.get(exchangeID);
        if (exchangeTables != null) {
            increment = exchangeTables.getIncrement(tableID, price, displayExponent);
        }
        return (increment);
    }

    /**
     * Get the boundary for a specific exchange and price.
     * <p>
     * @param exchangeID integer code representing a given exchange
     * @param tableID A string identifier used to identify the increment table to use.
     * @param price the price to check
     * @return the increment boundary for the given exchange and price, or NaN if the exchange has no tables.
     */
    public static double getBoundary(int exchangeID, String tableID, double price) {
        // NaN, not -1, marks an exchange with no tables. Test the result with Double.isNaN,
        // because NaN == NaN is false.
        double boundary = Double.NaN;
        IncrementTableToRuleListMap exchangeTables = exhangeMap.get(exchangeID);
        if (exchangeTables != null) {
            boundary = exchangeTables.getBoundary(tableID, price);
        }
        return (boundary);
    }

    /**
     * Writes every exchange's tables to StringOut as one block. Exchanges appear in HashMap
     * iteration order, which is not fixed.
     */
    public static void dumpRules() {
        StringBuffer stringBuffer = new StringBuffer();
        Iterator<Integer> exchangeIterator = exhangeMap.keySet().iterator();
        while (exchangeIterator.hasNext()) {
            Integer exchange = exchangeIterator.next();
            stringBuffer.append("Exchange " + exchange + "\n");
            IncrementTableToRuleListMap map = exhangeMap.get(exchange);
            map.dumpRules(stringBuffer);
        }
        StringOut.println(stringBuffer.toString());

    }

    /**
     * Runs sortTables on every exchange's table map. The resulting order is decided there.
     */
    public static void sortTables() {
        Iterator<Integer> exchangeIterator = exhangeMap.keySet().iterator();
        while (exchangeIterator.hasNext()) {
            Integer exchange = exchangeIterator.next();
            IncrementTableToRuleListMap map = exhangeMap.get(exchange);
            map.sortTables();
        }

    }
}
