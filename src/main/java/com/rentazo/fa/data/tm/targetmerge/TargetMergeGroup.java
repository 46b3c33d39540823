package com.rentazo.fa.data.tm.targetmerge;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.util.OEUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The targets of one account group that can be merged into one target of the group's destination
 * account: those of one symbol on one exchange. The group keeps the merged target up to date as
 * targets are added, updated and removed, and remembers whether it changed since it was last asked.
 */
public class TargetMergeGroup {

    /**
     * The symbol fields a merged target copies from its first target when the symbol's data is not
     * at hand: symbol, exchange, price base, security type, instrument type, symbol source, country
     * and subscribed symbol.
     */
    private static final int[] SYMBOL_FIELDS = { 19, 29, 350, 245, 1344, 568, 569, 787 };

    private final TargetMergeAccountGroup accountGroup;
    private final String groupKey;
    /** Targets by their portfolio target id (36903), in the order they came. */
    private final Map<Long, OrderMessage> targets = new LinkedHashMap<>();
    private OrderMessage mergedTarget;
    private boolean changed = false;

    /**
     * @param accountGroup the accounts the targets come from and go to
     * @param targets      the targets of the group, at least one; the first decides the group's key
     */
    public TargetMergeGroup(TargetMergeAccountGroup accountGroup, List<OrderMessage> targets) {
        if (targets == null || targets.isEmpty()) {
            throw new IllegalArgumentException("A target merge group needs at least one target");
        }
        this.accountGroup = Objects.requireNonNull(accountGroup);
        this.groupKey = generateGroupKey(accountGroup, targets.get(0));
        for (OrderMessage target : targets) {
            this.targets.put(targetId(target), target);
        }
        merge();
    }

    /**
     * @return the key of the group a target belongs to: the destination account's key, the symbol
     *         and the exchange of the target
     */
    public static String generateGroupKey(TargetMergeAccountGroup accountGroup, OrderMessage target) {
        final OEFieldLong exchange = target.getLong(29);
        return accountGroup.getGroupKey() + '|' + target.getSymbol() + '|'
                + (exchange == null ? "" : String.valueOf(exchange.getInteger()));
    }

    public String getGroupKey() {
        return groupKey;
    }

    public TargetMergeAccountGroup getAccountGroup() {
        return accountGroup;
    }

    /**
     * @return the group's targets, in the order they came; a copy
     */
    public synchronized List<OrderMessage> getTargets() {
        return new ArrayList<>(targets.values());
    }

    /**
     * @return the target made from all the group's targets, for the destination account
     */
    public synchronized OrderMessage getMergedTarget() {
        return mergedTarget;
    }

    /**
     * @return the symbol of the group's targets
     */
    public synchronized String getSymbol() {
        return first().getSymbol();
    }

    /**
     * @return the exchange of the group's targets (field 29), or 0 if they carry none
     */
    public synchronized int getExchange() {
        final OEFieldLong exchange = first().getLong(29);
        return exchange == null ? 0 : exchange.getInteger();
    }

    /**
     * Adds a target or replaces the group's copy of it; a target equal to the one held changes
     * nothing.
     */
    public synchronized void addOrUpdateTarget(OrderMessage target) {
        final OrderMessage previous = targets.put(targetId(target), target);
        if (!target.equals(previous)) {
            merge();
            changed = true;
        }
    }

    /**
     * Removes a target; the group's last target stays, as a group is never empty.
     */
    public synchronized void removeTarget(OrderMessage target) {
        final Long id = targetId(target);
        if (targets.containsKey(id) && targets.size() > 1) {
            targets.remove(id);
            merge();
            changed = true;
        }
    }

    /**
     * @return true if the group changed since this was last called
     */
    public synchronized boolean getIsChangedAndClear() {
        final boolean wasChanged = changed;
        changed = false;
        return wasChanged;
    }

    private OrderMessage first() {
        return targets.values().iterator().next();
    }

    private void merge() {
        final OrderMessage master = first();
        final SymbolData symbolData = OEUtil.getSymbolDataFromMessage(master.toOEMessage());
        final OrderMessage merged = TargetMerger.mergeTargets(getTargets(), symbolData,
                accountGroup.getMergeToAccountName());
        if (symbolData == null && merged != null) {
            final OEMessage message = merged.toOEMessage();
            for (int id : SYMBOL_FIELDS) {
                final OEField field = master.findField(id);
                if (field != null && message.findField(id) == null) {
                    message.replaceField(field);
                }
            }
            mergedTarget = message;
        } else {
            mergedTarget = merged;
        }
    }

    private static Long targetId(OrderMessage target) {
        return TargetUtil.getPortfolioTargetIdValue(target);
    }

    @Override
    public String toString() {
        return "TargetMergeGroup[" + groupKey + ", targets=" + targets.size() + "]";
    }
}
