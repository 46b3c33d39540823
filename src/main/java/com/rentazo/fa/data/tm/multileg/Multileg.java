package com.rentazo.fa.data.tm.multileg;

import com.rentazo.fa.data.oe.OrderMessage;

import java.util.Arrays;
import java.util.Optional;
import java.util.function.Predicate;

/**
 * Multi leg taxonomy of order type classification, covering concepts like head, tail or leg.
 * In a nutshell, {@link #IS_MULTILEG_HEAD} synthetically resembles a combination of legs and has a nested grouping in its child elements.
 */
public enum Multileg implements Predicate<OrderMessage> {

    /**
     * Pairs order, containing 2 legs/sides
     */
    PAIRS(512),
    /**
     * {@link #isSyntheticHead(OrderMessage) Synthetic} head of option spread
     */
    SPREAD(2),
    /**
     * {@link #isSyntheticHead(OrderMessage) Synthetic} head of MLS
     */
    MLS(131072),
    /**
     * {@link #isSyntheticHead(OrderMessage) Synthetic} head of FX swap order
     */
    FX_SWAP(16384);

    private final int messageType;
    /**
     * Predicate evaluating <code>true</code> whether this order is any kind of multi-leg type
     */
    public static final Predicate<OrderMessage> IS_MULTILEG_ANY_TYPE = Arrays.stream(values())
            .<Predicate<OrderMessage>>map(m -> m)
            .reduce(Predicate::or)
            .orElse(x -> true);

    /**
     * {@link #IS_MULTILEG_HEAD} is just an alias for {@link #IS_SYNTHETIC_HEAD}
     */
    public static final Predicate<OrderMessage> IS_SYNTHETIC_HEAD = Multileg::isSyntheticHead;
    /**
     * Convenience predicate checking if the type of order is {@link #MLS}
     */
    public static final Predicate<OrderMessage> IS_MLS = Multileg::isMLS;
    public static final Predicate<OrderMessage> IS_MULTILEG_HEAD = IS_SYNTHETIC_HEAD;
    /**
     * A tail matches one of the constants but is not a synthetic head, for example a message
     * carrying parent id 684. This relies on IS_SYNTHETIC_HEAD and IS_MULTILEG_ANY_TYPE being
     * declared above.
     */
    public static final Predicate<OrderMessage> IS_MULTILEG_TAIL = IS_SYNTHETIC_HEAD.negate().and(IS_MULTILEG_ANY_TYPE);

    Multileg(int messageType) {
        this.messageType = messageType;
    }

    @Override
    public boolean test(OrderMessage input) {
        // Only the message type is checked here, so a head and its legs of the same type both
        // pass.
        return isTypeOf(input);
    }

    /**
     * @return <code>true</code> if this {@link Multileg} instance is of the same message type as a given order message
     */
    public boolean isTypeOf(OrderMessage message) {
        return message.isMessageType(messageType);
    }

    public int messageType() {
        return messageType;
    }

    public boolean isHead(OrderMessage message) {
        return isHead(this, message);
    }

    public boolean isTail(OrderMessage message) {
        return isTail(this, message);
    }

    /**
     * Leg is an alias of tail.
     */
    public boolean isLeg(OrderMessage message) {
        return isTail(message);
    }

    public static boolean isPairs(OrderMessage message) {
        return PAIRS.isTypeOf(message);
    }

    public static boolean isSpread(OrderMessage message) {
        return SPREAD.isTypeOf(message);
    }

    public static boolean isMLS(OrderMessage message) {
        return MLS.isTypeOf(message);
    }

    public static boolean isMultilegAnyType(OrderMessage message) {
        // FX swaps are recognised here by isFXSwapOrder(), not by FX_SWAP's message type, which
        // test() uses.
        return isFXSwap(message) || isPairs(message) || isSpread(message) || isMLS(message);
    }

    /**
     * <p>
     * Predicate evaluating <em>true</em> whether this order message is a "synthetic" head
     * representation of any multi leg type supported.
     * </p>
     * A synthetic multi leg head is an order message without a parent id that matches any multi leg type.
     */
    public static boolean isSyntheticHead(OrderMessage message) {
        //A leg carries a parent id (field 684).
        //If an order message instance has one it cannot be a synthetic head.
        String parentId = message.getString(684);
        // Any non-null parent id rules out a head, even an empty one.
        if (parentId != null) {
            return false;
        }

        //The synthetic to-be-constructed head doesn't have any parent ID, but still needs to be checked
        //if specific message qualifiers are met.
        //If message contains any of the above multi-leg qualifiers, let's refer to it as synthetic head;
        //otherwise test will evaluate to <em>false</em>
        return isMultilegAnyType(message);
    }

    public static boolean isHeadAnyType(OrderMessage message) {
        return isSyntheticHead(message);
    }

    public static boolean isLegAnyType(OrderMessage message) {
        //same as head, can only be determined if it's not a synthetic head and matches any of the multileg qualifiers.
        return !isSyntheticHead(message) && isMultilegAnyType(message);
    }

    /**
     * <p>
     * Same as {@link #isHeadAnyType(OrderMessage)}, but allows narrowing the multileg up to a particular type
     * </p>
     * <p>
     * Determine if a given order message is head of an multi leg order type.
     * </p>
     *
     * @param multileg major type
     * @param message  order message to be queried
     * @return <code>true</code> if <code>message</code> head type is an instance of same type as <code>multileg</code>
     */
    public static boolean isHead(Multileg multileg, OrderMessage message) {
        // Both conditions must hold: no parent id, and this type's message type. A parentless MLS
        // message is a head for MLS, but not for SPREAD unless it also carries the spread type.
        return isSyntheticHead(message) && multileg.test(message);
    }

    public static boolean isTail(Multileg multileg, OrderMessage message) {
        //whether tail or leg, isSyntheticHead() always evaluates to false
        return !isSyntheticHead(message) && multileg.test(message);
    }

    public static Optional<Multileg> getMultilegType(OrderMessage message) {
        Multileg multilegType = null;
        // Priority order is FX swap, pairs, spread, then MLS. A message matching several types
        // reports the first match, and the result is empty when none match.
        if (isFXSwap(message)) {
            multilegType = FX_SWAP;
        } else if (isPairs(message)) {
            multilegType = PAIRS;
        } else if (isSpread(message)) {
            multilegType = SPREAD;
        } else if (isMLS(message)) {
            multilegType = MLS;
        }
        return Optional.ofNullable(multilegType);
    }

    public static boolean isFXSwap(OrderMessage message) {
        return message.isFXSwapOrder();
    }
}
