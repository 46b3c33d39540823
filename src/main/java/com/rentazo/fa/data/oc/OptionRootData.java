package com.rentazo.fa.data.oc;

import java.util.BitSet;
import java.util.GregorianCalendar;

/**
 * One option root of a chain for one expiry: the root symbol (as root conflicts name it), the
 * expiry, the exchange, and the option type and exercise style of its options.
 */
public class OptionRootData {
    private final String rootSymbolString;
    private final String rootPlusExpireString;
    private final GregorianCalendar rootExpire;
    private final int rootExchange;
    private final int rootOptionType;
    private final int rootExerciseType;

    /** The root of the option. */
    public OptionRootData(OptionData optionData) {
        this.rootSymbolString = optionData.getChainConflictRootSymbol();
        this.rootPlusExpireString = optionData.getRootPlusDateString(true);
        this.rootExpire = optionData.getExpireDate();
        this.rootExchange = optionData.getExchangeInt();
        this.rootOptionType = optionData.getOptionType();
        this.rootExerciseType = optionData.getExerciseType();
    }

    public String getRootSymbolString() {
        return rootSymbolString;
    }

    /** @return the root with its expiry, as the expiry lists show it */
    public String getRootPlusExpireStringStyle2() {
        return rootPlusExpireString != null ? rootPlusExpireString : rootSymbolString;
    }

    public GregorianCalendar getRootExpire() {
        return rootExpire;
    }

    public int getRootExchange() {
        return rootExchange;
    }

    public int getRootOptionType() {
        return rootOptionType;
    }

    /** @return the exercise style: 1 American, 0 European, -1 unknown */
    public int getRootExerciseType() {
        return rootExerciseType;
    }

    private long expireMillis() {
        return rootExpire == null ? 0L : rootExpire.getTimeInMillis();
    }

    /** @return the option type of the root alone, or null for no root */
    public static OptionTypeBitSet getOptionTypeBitSet(OptionRootData root) {
        if (root == null || root.rootOptionType < 0) {
            return null;
        }
        OptionTypeBitSet set = new OptionTypeBitSet();
        set.set(root.rootOptionType);
        return set;
    }

    /** @return the exercise style of the root alone, or null for no root */
    public static OptionExerciseTypeBitSet getExerciseTypeBitSet(OptionRootData root) {
        if (root == null || root.rootExerciseType < 0) {
            return null;
        }
        OptionExerciseTypeBitSet set = new OptionExerciseTypeBitSet();
        set.set(root.rootExerciseType);
        return set;
    }

    /**
     * @return a filter of the options of the root (of its type and style, on the exchange) in the
     *         months of the mask
     */
    public static OptionDataFilter getOptionFilter(BitSet monthMask, int level, int centerMask, int exchange,
            OptionConflictData conflictData, OptionRootData root) {
        return new OptionDataFilter(monthMask, Integer.valueOf(level), centerMask, getOptionTypeBitSet(root), getExerciseTypeBitSet(root),
                exchange, conflictData, root);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof OptionRootData)) {
            return false;
        }
        OptionRootData other = (OptionRootData) o;
        return rootExchange == other.rootExchange && rootOptionType == other.rootOptionType && rootExerciseType == other.rootExerciseType
                && expireMillis() == other.expireMillis()
                && (rootSymbolString == null ? other.rootSymbolString == null : rootSymbolString.equalsIgnoreCase(other.rootSymbolString));
    }

    @Override
    public int hashCode() {
        int result = rootSymbolString == null ? 0 : rootSymbolString.toUpperCase().hashCode();
        result = 31 * result + Long.hashCode(expireMillis());
        result = 31 * result + rootExchange;
        result = 31 * result + rootOptionType;
        return 31 * result + rootExerciseType;
    }

    @Override
    public String toString() {
        return getRootPlusExpireStringStyle2();
    }
}
