package com.rentazo.fa.data.oc;

import java.util.BitSet;
import java.util.HashSet;
import java.util.Set;

/**
 * Which options of a chain to show: those of the expiries in the month mask (the bits are the
 * chain's expiry indexes; null for all), at most the level away from the money, of the centers in
 * the center mask, of the option types and exercise styles chosen (null for all), on the exchange
 * (or the exchanges added; none for any), passing the chosen root conflict selection, and of the
 * root (null for any).
 */
public class OptionDataFilter {
    private BitSet expireDatesMask;
    private final int level;
    private final int centerMask;
    private OptionTypeBitSet optionTypeBitSet;
    private OptionExerciseTypeBitSet exerciseTypeBitSet;
    private final Set<Integer> exchanges = new HashSet<Integer>();
    private OptionConflictData conflictData;
    private OptionRootData rootData;

    public OptionDataFilter(BitSet expireDatesMask, Integer level, int centerMask, OptionTypeBitSet optionTypeBitSet,
            OptionExerciseTypeBitSet exerciseTypeBitSet, OptionConflictData conflictData, OptionRootData rootData) {
        this(expireDatesMask, level, centerMask, optionTypeBitSet, exerciseTypeBitSet, -1, conflictData, rootData);
    }

    /**
     * @param exchange the exchange of the options, 0 or less for any
     */
    public OptionDataFilter(BitSet expireDatesMask, Integer level, int centerMask, OptionTypeBitSet optionTypeBitSet,
            OptionExerciseTypeBitSet exerciseTypeBitSet, int exchange, OptionConflictData conflictData, OptionRootData rootData) {
        this.expireDatesMask = expireDatesMask;
        this.level = level == null ? Integer.MAX_VALUE : level.intValue();
        this.centerMask = centerMask;
        this.optionTypeBitSet = optionTypeBitSet;
        this.exerciseTypeBitSet = exerciseTypeBitSet;
        if (exchange > 0) {
            exchanges.add(Integer.valueOf(exchange));
        }
        this.conflictData = conflictData;
        this.rootData = rootData;
    }

    /** @return the expiries shown (the chain's expiry indexes), null for all */
    public BitSet getExpireDatesMask() {
        return expireDatesMask;
    }

    public void setExpireDatesMask(BitSet expireDatesMask) {
        this.expireDatesMask = expireDatesMask;
    }

    public void setOptionTypeBitSet(OptionTypeBitSet optionTypeBitSet) {
        this.optionTypeBitSet = optionTypeBitSet;
    }

    public void setExerciseTypeBitSet(OptionExerciseTypeBitSet exerciseTypeBitSet) {
        this.exerciseTypeBitSet = exerciseTypeBitSet;
    }

    /** Adds an exchange the options may be on. */
    public void addExchange(int exchange) {
        if (exchange > 0) {
            exchanges.add(Integer.valueOf(exchange));
        }
    }

    /** @return true when the option passes the filter (the month mask is applied by the chain) */
    public boolean isValid(OptionData optionData) {
        if (optionData == null) {
            return false;
        }
        if (optionData.getLevelInTheMoney() > level) {
            return false;
        }
        if ((optionData.getCenterMask() & centerMask) == 0) {
            return false;
        }
        if (!typeValid(optionData.getOptionType()) || !exerciseValid(optionData.getExerciseType())) {
            return false;
        }
        if (!exchanges.isEmpty() && !exchanges.contains(Integer.valueOf(optionData.getExchangeInt()))) {
            return false;
        }
        if (conflictData != null && !conflictData.isValid(optionData)) {
            return false;
        }
        return rootData == null || rootData.equals(new OptionRootData(optionData));
    }

    /** @return true when the root passes the type, style, exchange and conflict selection */
    public boolean isValid(OptionRootData root) {
        if (root == null) {
            return false;
        }
        if (!typeValid(root.getRootOptionType()) || !exerciseValid(root.getRootExerciseType())) {
            return false;
        }
        if (!exchanges.isEmpty() && !exchanges.contains(Integer.valueOf(root.getRootExchange()))) {
            return false;
        }
        return conflictData == null || conflictData.isValid(root);
    }

    /** An option of unknown type (negative) passes any type selection. */
    private boolean typeValid(int optionType) {
        return optionTypeBitSet == null || optionType < 0 || optionTypeBitSet.get(optionType);
    }

    /** An option of unknown style (negative) passes any style selection. */
    private boolean exerciseValid(int exerciseType) {
        return exerciseTypeBitSet == null || exerciseType < 0 || exerciseTypeBitSet.get(exerciseType);
    }

    /** Drops what the filter refers to; it is not used afterwards. */
    public void dispose() {
        expireDatesMask = null;
        optionTypeBitSet = null;
        exerciseTypeBitSet = null;
        exchanges.clear();
        conflictData = null;
        rootData = null;
    }
}
