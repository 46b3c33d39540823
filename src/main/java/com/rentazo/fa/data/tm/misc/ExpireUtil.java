/*
 * Decides which order expire codes a destination accepts and clears an order row's expire value
 * when its destination cannot take it. destinationAllowsExpire builds the accepted set from the
 * destination's flag checks; clearOrderExpireIfNecessary reads the row's value, resolves the
 * destination, possibly through a custom destination's parent, and then asks
 * destinationAllowsExpire. getExpireList gives the full sorted list of known codes.
 */
package com.rentazo.fa.data.tm.misc;

import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.Sets;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;

import java.util.Set;
import java.util.SortedSet;

public class ExpireUtil {

    public ExpireUtil() {
        // Do Nothing
    }

    /**
     * Only these five exact codes match; the comparison is case-sensitive, and a null term throws
     * NullPointerException from the switch.
     */
    public static boolean isGTD(String term) {
        switch (term) {
            case "GTD":
            case "GTW":
            case "GTM":
            case "GTY":
            case "GTT":
                return true;
            default:
                return false;
        }
    }

    /**
     * The accepted set is rebuilt on each call and the answer is a plain membership test, so an
     * expire string that no branch adds, or that differs in case, is rejected.
     */
    public static boolean destinationAllowsExpire(OEFieldDestination dest, String expire) {
        // With no destination there is nothing to check against, so any expire is accepted.
        if (dest == null) return true; //TODO log error if here
        Set<String> expireCollection = Sets.newHashSet();
        String destString = dest.getDestination();
        // "DAY" is accepted unless the destination name starts with this prefix, compared after
        // upper-casing.
        if (!destString.toUpperCase().startsWith("JPMS-SOR")) {
            expireCollection.add("DAY");
        }
        if (dest.allows(128)) expireCollection.add("GTC");
        if (dest.allows(131072)) expireCollection.add("OPG");
        if (dest.allows(256)) expireCollection.add("FOK");
        if (dest.allows(262144)) expireCollection.add("IOC");
        // "GTD" is accepted when either of two flags is set, one checked through allows and one
        // through allows3.
        if (dest.allows(512) || dest.allows3(8192)) expireCollection.add("GTD");
        if (dest.allows(16384)) expireCollection.add("DAY+");
        if (dest.allows(2048)) expireCollection.add("GTT");
        if (dest.allows2(33554432)) expireCollection.add("GTX");
        if (dest.allows2(256)) expireCollection.add("NOW");
        if (dest.allows2(524288)) expireCollection.add("EXP");

        // If a check here throws an out-of-bounds exception, the trace is printed and the codes
        // collected so far still decide the answer.
        try {
            if (dest.allows3(2)) expireCollection.add("P-Exch");
            if (dest.allows3(4)) expireCollection.add("Pre/Reg");
            if (dest.allows3(8)) expireCollection.add("Reg");
            if (dest.allows3(16)) expireCollection.add("AfterHours");
            if (dest.allows3(32)) expireCollection.add("Pre-Open");
            if (dest.allows3(512)) expireCollection.add("FAK");
        } catch (ArrayIndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
        if (expireCollection.contains(expire)) return true;
        return (false);
    }

    /**
     * Nested holder class: the JVM initializes it only on first access, so the set is built on the
     * first getExpireList call and shared afterwards.
     */
    private static class LazeExpireListInstance {
        /**
         * Natural order is plain string comparison, so "DAY" precedes "DAY+"; the built set is
         * immutable, so callers cannot change it.
         */
        final static SortedSet<String> TIF_COLLECTION = ImmutableSortedSet.<String>naturalOrder()
                .add(OrderEntryStrings.EMPTY_STRING)
                .add("DAY")
                .add("DAY+")
                .add("GTC")
                .add("GTD")
                .add("GTX")
                .add("GTT")
                .add("OPG")
                .add("FAK")
                .add("FOK")
                .add("IOC")
                .add("NOW")
                .add("EXP")
                .add("P-Exch")
                .add("Pre/Reg")
                .add("Reg")
                .add("AfterHours")
                .add("Pre-Open")
                .build();
    }

    /**
     * Get order expire durations (day, day+, gtc, ...).
     *
     * @return A sorted collection of all known expire durations.
     */
    public static SortedSet<String> getExpireList() {
        return LazeExpireListInstance.TIF_COLLECTION;
    }

    //TODO move this to a group class that represents an order group
    public static boolean clearOrderExpireIfNecessary(TreeTableNode node, String dest) {
        // The field is looked up on each call from its string ID.
        TMField ORDER_EXPIRE_FID = (TMField) FieldIDList.getFieldIDByStringID("CONSOLIDATED_FIELD-61767", 7);
        String ordExpireStr = null;
        if (node != null) {
            // A value the user edited takes priority; the calculated value is used only when no
            // edited one exists.
            CalculatorValue ordExpireCode = node.getEditedValue(ORDER_EXPIRE_FID);
            if (ordExpireCode == null) {
                ordExpireCode = node.getOrCalculateValue(ORDER_EXPIRE_FID);
            }
            if (ordExpireCode != null && !ordExpireCode.getDisplayString().equals(OrderEntryStrings.EMPTY_STRING)) {
                ordExpireStr = ordExpireCode.getDisplayString();
            } else {
                return false;
            }

            OEDestinations destinations = OEServerConnection.getDestinations();
            // No check is made when the destination list is unavailable or the destination is
            // null, empty or the none string; the method then returns false and leaves the value.
            if (destinations != null && dest != null && !dest.equals(OrderEntryStrings.EMPTY_STRING) && !dest.equalsIgnoreCase(OrderEntryStrings.NONE_STRING)) {
                OEFieldDestination destination = destinations.findDestination(dest);
                if (destination == null) { //the dest could be custom dest. In that case, we need to find the parent via the "found" custom dest
                    CustomDestination customDest = CustomDestinationUtils.findCustomDestination(dest);
                    if (customDest != null) {
                        destination = customDest.getParentDest();
                    }
                }
                if (destination != null) {
                    // For example, an expire of "GTC" on a destination lacking the flag that adds
                    // "GTC" is replaced by the empty string as an edited value, and the method
                    // reports true.
                    if (!destinationAllowsExpire(destination, ordExpireStr)) {
                        CalculatorValue newValue = CalculatorValues.valueOf(ORDER_EXPIRE_FID, OrderEntryStrings.EMPTY_STRING);
                        node.setEditedValue(newValue);
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
