/*
 * Collects helpers for multi-leg orders: raw message-type checks, readers that turn optional
 * numeric fields into Optional values, option lookups from symbol data, reusable predicates and
 * functions, a builder for an MLS cancel message, and orderings that sort legs. Most helpers read
 * fields straight from an OrderMessage and return empty or a default when a field is missing.
 * Several static functions are composed from ones declared earlier in the class, so their
 * declaration order matters.
 */
package com.rentazo.fa.data.tm.multileg;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldIDs;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.calculator.field.quantity.QuantityCalculator;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.field.OEFields;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.symbol.CompleteSymbolKey;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.resources.ResourceHandler;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;
import java.util.stream.Stream;

public class Multilegs {

    public static int START_LEGNO = 1;
    public static int START_LEGNO_BUY_WRITE = 0;

    private static final int DEFAULT_PAIRS_LEG_COUNT = 2;

    static final ResourceHandler STRINGS = Resource.getResource(IdeaLinkBundle.class);
    /**
     * Resolved once when the class loads. STRINGS must be declared first because static fields
     * initialize in order, and CALL_PUT later picks between these two labels.
     */
    static final String CALL = STRINGS.getResourceString("SNAD_CALL");
    static final String PUT = STRINGS.getResourceString("SNAD_PUT");

    /**
     * <p>
     * Evaluates option spread message type
     * and does not validate if the order is an instance of {@link Multileg#SPREAD}
     * </p>
     */
    public static boolean isOptionSpreadType(OrderMessage message) {
        return message.isMessageType(2);
    }

    /**
     * <p>
     * Evaluates pairs message type
     * and does not validate if the order is an instance of {@link Multileg#PAIRS}
     * </p>
     */
    public static boolean isPairsType(OrderMessage message) {
        return message.isMessageType(512);
    }

    /**
     * Evaluates FX swap message type
     */
    public static boolean isFXSwapType(OrderMessage message) {
        return message.isFXSwapOrder();
    }

    /**
     * <p>
     * Evaluates monitor pairs message type
     * and does not validate if it is a PAIRS order
     * </p>
     */
    public static boolean isMonitorPairsType(OrderMessage message) {
        // Requires both the pairs message type and a non-null string in field 1348, so a pairs
        // order lacking that field returns false.
        return isPairsType(message) && message.getString(1348) != null;
    }

    public static boolean isMultiLegSpreadType(OrderMessage message) {
        return message.isMessageType(131072);
    }

    public static boolean isEquityLegType(OrderMessage message) {
        return message.isMessageType(1024);
    }

    /**
     * @param message order message
     * @return the ratio of a particular order leg or {@link OptionalDouble#empty()} if no
     * {@link OEFieldIDs#dOE_LEG_RATIOQTY} field could be found for this order
     */
    public static OptionalDouble legRatio(OrderMessage message) {
        OEFieldDouble legRatio = message.getOEFieldDouble(OEFieldIDs.dOE_LEG_RATIOQTY);
        if (legRatio != null) {
            return OptionalDouble.of(legRatio.getDouble());
        } else {
            return OptionalDouble.empty();
        }
    }

    public static Optional<Long> legOriginalQtyMLS(OrderMessage message) {
        // A missing field yields empty rather than zero, so callers can tell an absent quantity
        // from a real zero; the cumulative, submitted and leaves readers below follow the same
        // pattern.
        OEFieldLong orginalQtyL = message.getLong(250);
        if (orginalQtyL != null) {
            return Optional.of(orginalQtyL.getLongInteger());
        }
        return Optional.empty();
    }

    public static Optional<Long> legCumulativeQtyMLS(OrderMessage message) {
        OEFieldLong cumulativeQtyL = message.getLong(438);
        if (cumulativeQtyL != null) {
            return Optional.of(cumulativeQtyL.getLongInteger());
        }
        return Optional.empty();
    }

    /**
     * SUBMIT_QTY from ORDER
     */
    public static Optional<Long> legSubmittedQtyMLS(OrderMessage message) {
        // Field 22 is also where createCancelMessageMLS stores the quantity computed across legs,
        // so on such a cancel message this returns that consolidated value.
        OEFieldLong sharesL = message.getLong(22);
        if (sharesL != null) {
            return Optional.of(sharesL.getLongInteger());
        }
        return Optional.empty();
    }

    /**
     * Leaves quantity of an MLS leg
     */
    public static Optional<Long> legLeavesQtyMLS(OrderMessage message) {
        // createCancelMessageMLS writes the leaves quantity computed across legs into field 37,
        // which this reader then returns.
        OEFieldLong leavesQtyL = message.getLong(37);
        if (leavesQtyL != null) {
            return Optional.of(leavesQtyL.getLongInteger());
        }
        return Optional.empty();
    }

    public static Optional<Double> legRatioMLS(OrderMessage message) {
        // Null, blank or unparsable text all give empty. Double.valueOf ignores surrounding
        // whitespace, so " 1.5 " yields 1.5 while "abc" yields empty.
        String mlsRatio = message.getString(841);
        if (mlsRatio == null) {
            return Optional.empty();
        }
        if (mlsRatio.trim().isEmpty()) {
            return Optional.empty();
        }
        try {
            return Optional.of(Double.valueOf(mlsRatio));
        } catch (NumberFormatException e) {
            return Optional.empty();
        }
    }

    public static boolean optionSpreadHasEquityLeg(Stream<AbstractCalculatorProvider> calculatorProviders) {
        // Each provider is tested directly by IS_OPTION_SPREAD_EQUITY, which takes an
        // OrderMessage. The search stops at the first match, an empty stream gives false, and the
        // stream is consumed.
        return calculatorProviders
                .anyMatch(IS_OPTION_SPREAD_EQUITY);
    }

    public static final Function<SymbolData, OptionData> OPTION_DATA_FUN = Multilegs::optionDataFrom;

    public static OptionData optionDataFrom(SymbolData symbolData) {

        // Returns the OptionData only when attribute 3868 is an OptionDataAD holding an
        // OptionData. Every other case, including a missing attribute, gives null, so callers must
        // check for null.
        SymbolAttributeData sad = symbolData.getAttribute(3868);
        if (sad instanceof OptionDataAD) {
            Object value = sad.getValue();
            if (value instanceof OptionData optionData) {
                return optionData;
            }
        }

        return null;
    }

    public static final Function<OptionData, Double> STRIKE_PRICE = optionData -> optionData.getStrikePrice();
    public static final Function<OptionData, String> EXPIRE_DATE = optionData -> optionData.getExpireDateDisplayString();
    /**
     * Maps a call to the localized CALL label and anything else to PUT.
     */
    public static final Function<OptionData, String> CALL_PUT = optionData -> optionData.isCall() ? CALL : PUT;

    /**
     * Defaults to 1 when the message has no leg ratio field, so a leg without one counts at a
     * one-to-one ratio.
     */
    public static final ToDoubleFunction<OrderMessage> LEG_RATIO = message -> legRatio(message)
            .orElse(1);

    public static final Predicate<CompleteSymbolKey> IS_OPTION_SYMBOL_KEY = symbolKey -> {
        if (symbolKey == null) {
            return false;
        }

        return symbolKey.getSymbolData().isOption();
    };

    /**
     * <p>
     * Evaluates to <code>true</code> if option underlying is not an equity leg
     * </p>
     */
    public static final Predicate<OrderMessage> IS_OPTION_SPREAD_NON_EQUITY = message -> {

        if (message == null) {
            return false;
        }

        // Checks only the spread type and the option flag; unlike the equity predicate below, it
        // does not look at the equity leg type.
        return Multilegs.isOptionSpreadType(message) && message.isOption();
    };

    /**
     * <p>
     * Evaluates to <code>true</code> if option underlying is equity leg
     * </p>
     */
    public static final Predicate<OrderMessage> IS_OPTION_SPREAD_EQUITY = message -> {
        if (message == null) {
            return false;
        }

        // All three must hold: the spread message type, the equity leg message type, and not being
        // an option. A null message gives false.
        return Multilegs.isOptionSpreadType(message) && Multilegs.isEquityLegType(message) && !message.isOption();
    };
    static final Function<SymbolData, String> OPTION_UNDERLIER_FUN = symbolData -> {
        OptionData optionData = optionDataFrom(symbolData);
        // Turns a missing OptionData into an empty string, so functions composed from this one
        // never return null for the underlier.
        return optionData != null ? optionData.getUnderlierDisplayString() : "";
    };

    public static Predicate<OrderMessage> IS_FUTURE_ANY_TYPE = message -> message.isFuture() || message.isFutureSpread() || message.isFutureSpreadOutright();
    public static Predicate<OrderMessage> IS_MULTILEG_SPREAD_TYPE = Multilegs::isMultiLegSpreadType;
    /**
     * Aliases the same predicate instance as IS_MULTILEG_SPREAD_TYPE, so it must stay below that
     * field.
     */
    public static Predicate<OrderMessage> IS_SYNTHETIC = IS_MULTILEG_SPREAD_TYPE;
    /**
     * Accepts any future-related message or any message matching one of the Multileg types.
     */
    public static Predicate<OrderMessage> IS_FUTURE_OR_MULTILEG = IS_FUTURE_ANY_TYPE.or(Multileg.IS_MULTILEG_ANY_TYPE);

    /**
     * Both compositions first take the symbol data from the key and then apply the option
     * function. They must stay below OPTION_UNDERLIER_FUN and OPTION_DATA_FUN, which they
     * reference during initialization.
     */
    public static final Function<CompleteSymbolKey, String> SYMBOL_KEY_UNDERLIER_FUN = OPTION_UNDERLIER_FUN.compose(CompleteSymbolKey::getSymbolData);
    public static final Function<CompleteSymbolKey, OptionData> SYMBOL_KEY_TO_OPTION_DATA_FUN = OPTION_DATA_FUN.compose(CompleteSymbolKey::getSymbolData);

    /**
     * creates a cancel message based on Multileg head data and its legs
     */
    public static OrderMessage createCancelMessageMLS(OrderMessage headMessage, Collection<OrderMessage> legs) {

        OrderMessage message = null;

        // The head is copied shallowly and the fields below are added to that copy, so the result
        // starts from the head's own fields and gains values taken from the legs.
        OEMessage messageCopy = headMessage.toOEMessage().copyShallow();

        //we get some fields from the leg (first child of the head)
        OrderMessage firstLeg = Iterables.getFirst(legs, headMessage);

        // If legs is empty, getFirst falls back to the head itself, so these values then come from
        // the head message.
        final String side = firstLeg.getString(844);

        if (side != null) {
            // A side value of "1" maps to trade type 1, and any other non-null value, not only
            // "2", maps to trade type 2. A null side adds no trade type field.
            messageCopy.addField(side.equals("1") ? new OEFieldTradeType(1) : new OEFieldTradeType(2));
        }

        messageCopy.addField(firstLeg.findField(42));
        messageCopy.addField(firstLeg.findField(24));

        // These quantities are computed across all legs by QuantityCalculator using consolidated
        // fields rather than copied from the first leg. The original quantity goes into field 22
        // and the leaves quantity into field 37.
        long originalQuantity = QuantityCalculator.mlsQuantity(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-24638"), legs);
        messageCopy.addField(new OEFieldLong(22, originalQuantity));

        long leavesQuantity = QuantityCalculator.mlsQuantity(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-36883"), legs);
        messageCopy.addField(new OEFieldLong(37, leavesQuantity));

        messageCopy.addField(firstLeg.findField(9));
        messageCopy.addField(firstLeg.findField(106));
        messageCopy.addField(firstLeg.findField(65314));
        messageCopy.addField(firstLeg.findField(45));

        message = messageCopy;

        return message;
    }

    /**
     * checks the leg consistency of multi-leg orders; any other order is valid
     */
    public static boolean isValidMultilegOrder(OrderMessage message) {
        if (!Multileg.isMultilegAnyType(message)) {
            /*
             * not a multileg,
             */
            return true;
        }

        /*
         * else, need to check for the count/leg_no
         * tag 678 LEG_COUNT, tag 682 LEG_NO
         *
         */
        return OEMessage.isMultiLegOrderConsistent(message);
    }

    public static String getMultilegOrderType(OrderMessage message) {
        Optional<Multileg> multilegType = Multileg.getMultilegType(message);
        if (multilegType.isPresent()) {
            // Returns the enum constant name, such as "SPREAD". Because getMultilegType checks FX
            // swap first, then pairs, spread and MLS, an order matching several types reports the
            // earliest one in that order.
            return multilegType.get().toString();
        }
        return "MULTILEG_UNKNOWN_TYPE";
    }

    public static int getLegCount(OrderMessage message) {

        // Field 1349 takes precedence over field 678. A message with 1349 = 3 and 678 = 4 reports
        // 3, and a message with neither reports 2.
        OEFieldLong syntheticLegCount = message.getLong(1349);
        if (syntheticLegCount != null) {
            return syntheticLegCount.getInteger();
        }

        OEFieldLong legCount = message.getLong(678);
        if (legCount != null) {
            return legCount.getInteger();
        }

        return DEFAULT_PAIRS_LEG_COUNT;
    }

    public final static Function<OrderMessage, String> ORDER_ID_WITH_MLS_LEGNO = order -> {
        String orderId = OrderMessages.getOrderId(order);
        if (Multileg.isTail(Multileg.MLS, order)) {
            OEFieldLong fieldLong = order.getLong(682);
            if (fieldLong != null) {
                // Prefixes the order ID with the leg number padded to two digits, so leg 3 of
                // order ABC becomes "03_MLS_ABC". Leg numbers above 99 print in full, and non-MLS
                // orders and heads keep the plain ID.
                orderId = String.format("%02d_MLS_%s", fieldLong.getInteger(), orderId);
            }
        }
        return orderId;
    };

    public final static Function<OrderMessage, String> MULTILEG_ID = order -> OrderMessages.getString(order, 684, OrderMessages::getOrderId);

    /**
     * ordering based off:
     * 682 - Leg No
     * 26931 - Consolidated leg no
     * 253 (crossExchange #)
     */
    public static class LegNoMessageOrdering extends Ordering<OrderMessage> {

        private final List<Integer> fieldIds = ImmutableList.of(
                682,
                26931,
                253
        );

        /**
         * Compares its two arguments for order.  Returns a negative integer,
         * zero, or a positive integer as the first argument is less than, equal
         * to, or greater than the second.
         */
        @Override
        public int compare(OrderMessage left, OrderMessage right) {
            // Fields are consulted in list order and the first non-zero comparison wins, so two
            // messages tie only when all three fields compare equal under OEFields.compareFields.
            for (Integer fieldId : fieldIds) {
                int result = OEFields.compareFields(fieldId, left, right);
                if (result != 0) {
                    return result;
                }
            }
            return 0;
        }

    }

    public static class LegNoProviderOrdering extends Ordering<CalculatorProvider> {

        /**
         * One message ordering instance is created per provider ordering and reused for every
         * comparison.
         */
        private final LegNoMessageOrdering messageLegNoOrdering = new LegNoMessageOrdering();


        /**
         * Compares its two arguments for order.  Returns a negative integer,
         * zero, or a positive integer as the first argument is less than, equal
         * to, or greater than the second.
         */
        @Override
        public int compare(CalculatorProvider left, CalculatorProvider right) {
            // Providers sort by their underlying order messages, giving the same leg order as
            // LegNoMessageOrdering.
            return messageLegNoOrdering.compare(left.getOrderMessage(), right.getOrderMessage());
        }
    }
}
