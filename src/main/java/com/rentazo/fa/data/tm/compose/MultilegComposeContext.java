/*
 * Collects the leg order messages that share one parent id and builds a single synthetic parent
 * order message from them. createContextFrom takes the parent id and starting leg count from a
 * message but does not store that message. Legs therefore arrive through addMessage, after which
 * isComplete can be polled and createParentMessage called. Legs are kept in a map keyed by order
 * id, so a repeat message for one order replaces the earlier entry instead of raising the count.
 * The built parent stays cached for getParentMessage until dispose clears both the cache and the
 * legs.
 */
package com.rentazo.fa.data.tm.compose;

import com.google.common.base.Functions;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.rentazo.fa.data.oe.ImmutableOrderMessage;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessageBuilder;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.multileg.Multilegs;
import com.rentazo.fa.data.tm.symbol.util.OrderMessageSymbols;
import com.rentazo.util.StringOut;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Accrues all incoming constituent order messages that make up a specific multileg instrument/strategy.
 */
public class MultilegComposeContext {
    static final String SPREAD_SUFFIX = " SPREAD ";
    static final String MISSING_UNDERLIER = "MISSING_UNDERLIER";
    static final Multilegs.LegNoMessageOrdering LEG_NO_ORDERING = new Multilegs.LegNoMessageOrdering();
    static final Joiner PAIRS_SYMBOL_JOINER = Joiner.on("/");

    /**
     * Sorted map keyed by order id, so iteration, debug output and getLegMessages follow order-id
     * order, not leg order.
     */
    final Map<String, OrderMessage> orderLegs;
    final String parentId;
    final String syntheticId;
    private int expectedLegCount;
    /**
     * Holds the result of the last createParentMessage call; it is absent before the first call
     * and after dispose.
     */
    private Optional<OrderMessage> cachedParent;

    private MultilegComposeContext(String parentId, int expectedLegCount) {
        this.orderLegs = Maps.newTreeMap();
        this.expectedLegCount = 0;
        this.cachedParent = Optional.absent();
        this.syntheticId = parentId;
        this.parentId = parentId;
        this.expectedLegCount = expectedLegCount;
    }

    public void dispose() {
        this.cachedParent = Optional.absent();

        this.orderLegs.clear();
    }

    public void addMessage(OrderMessage message) {

        // only legs belonging to this parent are accrued
        String messageParentId = message.getString(684);

        if (!parentId.equals(messageParentId)) {
            return;
        }
        OEFieldLong legNoField = message.getLong(682);

        if (legNoField != null) {
            // The expected count only grows: a context created for 2 legs that receives a leg
            // whose field 682 reads 3 then waits for 3 legs.
            this.expectedLegCount = Math.max(this.expectedLegCount, legNoField.getInteger());
        }
        String mainId = OrderMessages.getOrderId(message);

        orderLegs.put(mainId, message);
    }

    /**
     * Unlike addMessage, this neither checks the parent id nor adjusts the expected count; it
     * inserts or replaces the entry for the message's order id.
     */
    public void updateMessage(OrderMessage message) {
        String mainId = OrderMessages.getOrderId(message);

        orderLegs.put(mainId, message);
    }

    public void removeMessage(OrderMessage message) {
        String mainId = OrderMessages.getOrderId(message);

        orderLegs.remove(mainId);
    }

    public boolean isEmpty() {
        return orderLegs.isEmpty();
    }

    /**
     * Requires an exact match, so a non-empty context holding more or fewer legs than expected is
     * not complete; an empty one never is, even when zero legs are expected.
     */
    public boolean isComplete() {
        if (this.isEmpty()) {
            return false;
        }

        return orderLegs.size() == expectedLegCount;
    }

    public int getExpectedLegCount() {
        return expectedLegCount;
    }

    public int getReceivedLegCount() {
        return orderLegs.size();
    }

    public String getParentId() {
        return parentId;
    }

    public boolean hasOrders() {
        return !orderLegs.isEmpty();
    }

    /**
     * Returns an immutable snapshot, so later adds or removes do not show in the returned list.
     */
    public List<OrderMessage> getLegMessages() {
        return ImmutableList.copyOf(getPendingLegsNoCopy());
    }

    private Iterable<OrderMessage> getPendingLegsNoCopy() {
        return orderLegs.values();
    }

    Optional<OrderMessage> getParentMessage() {
        return cachedParent;
    }


    /**
     * Builds the parent from whatever legs are held, whether or not isComplete holds, and caches
     * it. Legs are copied into a HashMap and their order ids sorted by LEG_NO_ORDERING applied to
     * the messages. The first leg in that order supplies the copied fields, and the same order
     * fixes the sequence of per-leg fields.
     */
    Optional<OrderMessage> createParentMessage() {
        if (isEmpty()) {
            return Optional.absent();
        }

        HashMap<String, OrderMessage> legMap = Maps.newHashMap();

        legMap.putAll(this.orderLegs);

        Iterable<String> sortedKeys = getSortedKeysByValue(legMap, LEG_NO_ORDERING);

        if (Iterables.isEmpty(sortedKeys)) {
            return  Optional.absent();
        }

        OrderMessage firstLeg = legMap.get(sortedKeys.iterator().next());

        // Message type 65160 gets parentId in fields 26931 and 253 and syntheticId, which equals
        // parentId, in 61769; the six addField calls copy fields from the first leg only.
        OrderMessageBuilder parentBuilder =
                ImmutableOrderMessage.
                        builder()
                        .setType(65160)
                        .setString(26931, parentId)
                        .setString(253, parentId)
                        .setString(61769, syntheticId)
                        .setInteger(678, expectedLegCount)
                        .addField(firstLeg.findField(104))
                        .addField(firstLeg.findField(681))
                        .addField(firstLeg.findField(462))
                        .addField(firstLeg.findField(844))
                        .addField(firstLeg.findField(842))
                        .addField(firstLeg.findField(843))
                ;

        String parentSymbol = "";

        // If the first leg is an option strategy, the symbol is an underlier spread symbol.
        // Otherwise the first non-empty field 1348 among the legs is used and also copied to field
        // 1348 of the parent. Failing both, the leg symbols are joined into a pairs symbol.
        if (firstLeg.isOptionStrategy()) {
            parentSymbol = createOptionSpreadSymbol(legMap.values());
        } else {
            parentSymbol = findSyntheticSymbolName(legMap.values());

            if (parentSymbol.isEmpty()) {
                parentSymbol = createPairsSpreadSymbol(sortedKeys, legMap);
            } else {
                parentBuilder.setString(1348, parentSymbol);
            }
        }
        // The chosen symbol goes into both field 19 and field 787.
        parentBuilder.setString(19, parentSymbol);
        parentBuilder.setString(787, parentSymbol);

        // Adds one field 65184 per leg, in sorted leg order, each holding that leg's secondary
        // symbol.
        for (String sortedKey : sortedKeys) {
            OrderMessage legMessage = legMap.get(sortedKey);

            String legSymbol = OrderMessageSymbols.getSecondarySymbol(legMessage);

            OEField legSymbolField = new OEFieldString(65184, legSymbol);

            parentBuilder.addField(legSymbolField);
        }

        OrderMessage parent = parentBuilder.build();

        cachedParent = Optional.of(parent);

        return cachedParent;
    }

    /**
     * Takes the first leg passing IS_OPTION_SPREAD_NON_EQUITY in the collection's iteration order.
     * For field 388 "U" and field 683 "I" the result is "U SPREAD [I]". When no leg passes,
     * MISSING_UNDERLIER is returned.
     */
    private String createOptionSpreadSymbol(Collection<OrderMessage> messages) {
        return messages.stream().
                filter(Multilegs.IS_OPTION_SPREAD_NON_EQUITY).
                findFirst().
                map(m -> {
                    String underlyer = m.getString(388);
                    String info = m.getString(683);

                    StringBuilder bob = new StringBuilder();

                    bob.append(underlyer);
                    bob.append(SPREAD_SUFFIX);
                    bob.append("[").append(info).append("]");

                    return bob.toString();
                }).
                orElse(MISSING_UNDERLIER);

    }

    /**
     * For legs in sorted order whose getSymbol values are "A" then "B", the result is "&A/B".
     */
    private String createPairsSpreadSymbol(Iterable<String> sortedKeys,
                                           Map<String, OrderMessage> legMap) {
        List<String> legSymbols = Lists.newArrayListWithCapacity(Iterables.size(sortedKeys));

        Iterator<String> keyIterator = sortedKeys.iterator();
        while (keyIterator.hasNext()) {
            String nextKey = keyIterator.next();

            OrderMessage nextLeg = legMap.get(nextKey);

            legSymbols.add(getSymbol(nextLeg));
        }

        String legSymbol = PAIRS_SYMBOL_JOINER.join(legSymbols);

        // pairs spread symbols are flagged with a leading '&'
        return "&" + legSymbol;
    }

    /**
     * Prints the report directly, whereas debugPrintWaitingInfo builds the same kind of report and
     * returns it to the caller.
     */
    void debugPrintCompleteInfo() {

        StringBuilder builder = new StringBuilder(this.getClass().getSimpleName());

        builder.append(" Info: parentId=").append(getParentId());
        builder.append(" has received all required leg order messages.");
        builder.append("  Received Leg Count=").append(getReceivedLegCount()).append(".");
        builder.append("  Expected Leg Count=").append(getExpectedLegCount()).append(".");
        builder.append("  Received Legs...");

        for (OrderMessage orderMessage : orderLegs.values()) {
            builder.append(legMessageInfo(orderMessage));
        }

        StringOut.println(builder.toString());
    }

    String debugPrintWaitingInfo() {
        StringBuilder builder = new StringBuilder(this.getClass().getSimpleName());

        builder.append(" Warn: parentId=").append(getParentId());
        builder.append(" is waiting for required leg order messages.");
        builder.append("  Received Leg Count=").append(getReceivedLegCount()).append(".");
        builder.append("  Expected Leg Count=").append(getExpectedLegCount()).append(".");
        builder.append("  Received Legs...");

        for (OrderMessage orderMessage : orderLegs.values()) {
            builder.append(legMessageInfo(orderMessage));
        }

        return builder.toString();
    }


    /**
     * Summarises one leg by its fields 19, 26931 and 682 for the debug reports.
     */
    private String legMessageInfo(OrderMessage orderMessage) {
        return MoreObjects.toStringHelper(orderMessage.getClass()).
                add("szOE_SYMBOL", orderMessage.getString(19)).
                add("szMSG_KEY", orderMessage.getString(26931)).
                add("iOE_LEGNO", orderMessage.getLongValue(682)).
                toString();
    }

    public String toDebugString() {
        MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this);

        helper.add("parentId", parentId);
        helper.add("syntheticId", syntheticId);
        helper.add("#legs expected", getExpectedLegCount());
        helper.add("#legs received", getReceivedLegCount());

        if (cachedParent.isPresent()) {
            helper.add("parent OrderMessage", cachedParent.get().toString(2));
        } else {
            helper.add("parent OrderMessage", "Not Available");
        }
        for (Map.Entry<String, OrderMessage> entry : orderLegs.entrySet()) {
            helper.add(entry.getKey(), legMessageInfo(entry.getValue()));
        }
        return helper.toString();
    }

    /**
     * Returns the first non-null, non-empty field 1348 found; the empty string tells
     * createParentMessage that no leg carries one.
     */
    private static String findSyntheticSymbolName(Iterable<OrderMessage> legMessages) {
        for (OrderMessage message : legMessages) {
            String msgSyntheticSymbol = message.getString(1348);
            if (msgSyntheticSymbol != null && !msgSyntheticSymbol.isEmpty()) {
                return msgSyntheticSymbol;
            }
        }
        return "";
    }

    /**
     * Option-strategy legs contribute field 388, all others field 19.
     */
    private static String getSymbol(OrderMessage message) {
        return message.isOptionStrategy() ? message.getString(388) : message.getString(19);
    }

    /**
     * Sorts the map's keys by comparing the values they map to; immutableSortedCopy is stable, so
     * keys whose values compare equal keep the map's key iteration order.
     */
    private static <K, V> Iterable<K> getSortedKeysByValue(final Map<K, V> map, Ordering<V> ordering) {
        return ordering.onResultOf(Functions.forMap(map)).immutableSortedCopy(map.keySet());
    }

    /**
     * The message is not added as a leg here; it only seeds the parent id and the starting
     * expected count.
     */
    public static MultilegComposeContext createContextFrom(OrderMessage orderMessage) {
        int legCount = Multilegs.getLegCount(orderMessage);
        String parentId = OrderMessages.getParentId(orderMessage);

        return new MultilegComposeContext(parentId, legCount);
    }
}
