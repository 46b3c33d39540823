/*
 * Builds the details view's rows. Each unit composite becomes one level-0 row per target and one
 * per synthetic, then one row per order placed under the last such parent. Providers are attached
 * to those rows in rowKeyCalculators. addUnitComposites replaces a unit's keys and reports them in
 * the add cache, and createRowComposites turns keys into DefaultRowComposite objects. The basket
 * type decides portfolio mode, in which order keys are prefixed by target id and multifuture legs
 * hang under target rows.
 */
package com.rentazo.fa.data.tm.calculator.row;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.MultilegSymbolType;
import com.rentazo.fa.data.tm.calculator.UpdateType;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.composite.DefaultRowComposite;
import com.rentazo.fa.data.tm.composite.UnitComposite;
import com.rentazo.fa.data.tm.field.RollupField;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.multileg.Multifuture;
import com.rentazo.fa.data.tm.multileg.Multileg;
import com.rentazo.fa.data.tm.multileg.Multilegs;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class DetailsRowModel extends AbstractRowModel {

    /**
     * Fields are resolved once from integer keys. They serve as the field tag on built row keys,
     * and SYMBOL_FID also computes each row's title from its provider.
     */
    private static final TMField TARGET_ID_FID = TMFields.getFieldByIntegerKey(36903);
    private static final TMField SYMBOL_FID = TMFields.getFieldByIntegerKey(19);
    private static final TMField MAIN_ID_FID = TMFields.getFieldByIntegerKey(26931);
    private static final TMField PARENT_ID_FID = TMFields.getFieldByIntegerKey(684);

    /**
     * Decides whether order key ids start with the target id and whether a multifuture leg may
     * hang under a target row.
     */
    private final boolean isPortfolioModel;

    public DetailsRowModel(BasketType basketType) {
        this.isPortfolioModel = basketType.isPortfolioOrTarget();
    }


    @Override
    public void addUnitComposites(Collection<UnitComposite> unitComposites) {
        flushKeyCaches();

        for (UnitComposite unitComposite : unitComposites) {
            addComposite(unitComposite);
        }

        for (RowKey deleteRowKey : this.deleteRowsCache) {
            this.rowKeyCalculators.remove(deleteRowKey);
        }
    }

    /**
     * Calculates the RowKeys of the UnitComposite, replaces its previous RowKeys
     * and marks them as added.
     */
    private void addComposite(UnitComposite unitComposite) {
        // The returned set is the shared buildCache, so putAll and addAll must copy it before the
        // next calculateRowKeys call clears it.
        final Set<RowKey> rowKeys = calculateRowKeys(unitComposite);

        // Only the unit-to-key mapping is replaced; rowKeyCalculators entries created for this
        // unit's earlier keys are not removed here.
        this.unitRowKeys.removeAll(unitComposite);
        this.unitRowKeys.putAll(unitComposite, rowKeys);

        this.addRowsCache.addAll(rowKeys);
    }

    @Override
    RowCalculator.RowComposites createRowComposites(final Set<RowKey> rowKeys, final UpdateType updateType) {
        // Keys without a calculator are logged and skipped, so the result can hold fewer
        // composites than there are keys.
        for (RowKey rowKey : rowKeys) {
            final RowCalculatorProviders calculatorComposite = this.rowKeyCalculators.get(rowKey);
            if (calculatorComposite != null) {
                final DefaultRowComposite customComposite = new DefaultRowComposite(
                        rowKey,
                        rowKey.getKeyDomain(),
                        updateType,
                        calculatorComposite.getTargets(),
                        calculatorComposite.getOrders(),
                        calculatorComposite.getSynthetics());
                this.compositesCache.add(customComposite);
            } else {
                this.debug.warn(RowCalculatorProviders.class.getSimpleName() + " not found for rowKey=" + rowKey);
            }
        }
        RowCalculator.RowComposites calculationComposites = new RowCalculator.RowComposites(this.compositesCache);

        // Emptied after wrapping so the next call starts from an empty list.
        this.compositesCache.clear();

        return calculationComposites;
    }

    @Override
    void setRollupFields(Iterable<RollupField> rollupFields) {
        // rebuild the model from the current unit composites
        Set<UnitComposite> unitCompositesCopy = ImmutableSet.copyOf(this.unitRowKeys.keySet());
        clear();
        addUnitComposites(unitCompositesCopy);
    }

    @Override
    boolean isRangeFormat() {
        return false;
    }

    @Override
    void setMultilegSymbolType(MultilegSymbolType multilegSymbolType) {
    }

    /**
     * Reused on every call and cleared at the start of calculateRowKeys.
     */
    private final Set<RowKey> buildCache = new HashSet<>();
    /**
     * Targets are built first, then synthetics, then orders. parentRowKey ends up on the last
     * target or synthetic built, so with targets T1, T2 and one synthetic S, every order hangs
     * under S.
     */
    private Set<RowKey> calculateRowKeys(UnitComposite unitComposite) {
        this.buildCache.clear();

        // ___________________________
        // Build Target/'P' Rows
        // ___________________________

        RowKey parentRowKey = null;
        // Add Targets
        for (TargetCalculatorProvider target : unitComposite.getTargets()) {
            String targetId = OrderMessages.getTargetIdString(target.getOrderMessage());
            String title = SYMBOL_FID.calculateComponentValue(target).getDisplayString();
            RowKey targetRowKey = RowKey
                    .detailsBuilder()
                    .id(targetId)
                    .title(title)
                    .level(0)
                    .field(TARGET_ID_FID)
                    .build();

            buildCache.add(targetRowKey);

            appendTarget(targetRowKey, target);
            parentRowKey = targetRowKey;
        }

        // ___________________________
        // Build Synthetic/'S' Rows
        // ___________________________
        // Add Synthetics
        for (OrderCalculatorProvider synthetic : unitComposite.getSynthetics()) {
            String syntheticId = OrderMessages.getString(synthetic.getOrderMessage(), Integer.valueOf(684), OrderMessages::getOrderId);
            String title = SYMBOL_FID.calculateComponentValue(synthetic).getDisplayString();
            RowKey syntheticRowKey = RowKey
                    .detailsBuilder()
                    .id(syntheticId)
                    .title(title)
                    .level(0)
                    .field(MAIN_ID_FID)
                    .build();

            buildCache.add(syntheticRowKey);

            appendSynthetic(syntheticRowKey, synthetic);
            parentRowKey = syntheticRowKey;
        }
        // ___________________________
        // Build Order Rows
        // ___________________________
        boolean isMultifutureLegWithLegTarget = false;
        for (OrderCalculatorProvider order : unitComposite.getOrders()) {
            OrderMessage orderMessage = order.getOrderMessage();

            // Multifuture tails are detected only in units without synthetics. Such a leg's parent
            // key is built from its parent order id, but it is not added to buildCache.
            final boolean isMultifutureLeg = !unitComposite.hasSynthetics() && Multifuture.isTail(orderMessage);
            if (isMultifutureLeg) {
                String parentOrderId = OrderMessages.getParentId(orderMessage);
                RowKey parentKeyOfLeg = RowKey
                        .detailsBuilder()
                        .id(parentOrderId)
                        .level(0)
                        .field(MAIN_ID_FID)
                        .build();
                String targetId = OrderMessages.getTargetIdString(orderMessage);

                // favor a target/portfolio parent
                if (isPortfolioModel && !targetId.isEmpty()) {
                    isMultifutureLegWithLegTarget = true;
                    parentKeyOfLeg = RowKey
                            .detailsBuilder()
                            .id(targetId)
                            .level(0)
                            .field(TARGET_ID_FID)
                            .build();
                }

                parentRowKey = parentKeyOfLeg;
            }

            // RowKey representing the OrderMessage
            String orderId = Multilegs.ORDER_ID_WITH_MLS_LEGNO.apply(orderMessage);
            // The key id joins a prefix and the order id with RowKey.PATH_JOINER. The prefix is
            // the target id in portfolio mode, the multileg id for any multileg order, and
            // otherwise the order's parent id with empty turned to null.
            String keyId;
            if (isPortfolioModel) {
                String targetId = OrderMessages.getTargetIdString(orderMessage);
                keyId = RowKey.PATH_JOINER.join(targetId, orderId);
            } else {
                if (Multileg.isMultilegAnyType(orderMessage)) {
                    String syntheticId = Multilegs.MULTILEG_ID.apply(orderMessage);
                    keyId = RowKey.PATH_JOINER.join(syntheticId, orderId);
                } else {
                    String parentId = Strings.emptyToNull(orderMessage.getString(684));
                    keyId = RowKey.PATH_JOINER.join(parentId, orderId);
                }
            }

            // For example, an order under a level-0 target or synthetic gets level 1, and an order
            // with no parent gets 0.
            int level = parentRowKey != null ? (parentRowKey.level + 1) : 0;
            // A single Order (Only Root)
            // Children Order (Only Children)
            // OrderChain (Root + Chains)
            TMField field = (!unitComposite.hasTargets() && (level > 0 || unitComposite.hasSynthetics())) ? PARENT_ID_FID : MAIN_ID_FID;

            String title = SYMBOL_FID.calculateComponentValue(order).getDisplayString();
            // Need to set the parent key here for the legs that don't have a parent
            RowKey orderRowKey = RowKey
                    .detailsBuilder()
                    .id(keyId)
                    .title(title)
                    .level(level)
                    .field(field)
                    .parentKey(parentRowKey)
                    .build();

            buildCache.add(orderRowKey);
            // Append to parent
            if (parentRowKey != null && (!isMultifutureLeg || isMultifutureLegWithLegTarget)) {
                appendOrder(parentRowKey, order);
            }

            // Append to RowKey
            appendOrder(orderRowKey, order);
        }

        return this.buildCache;
    }

    private void appendTarget(RowKey rowKey, TargetCalculatorProvider target) {
        // computeIfAbsent creates the row's RowCalculatorProviders from its key on first use.
        // appendOrder and appendSynthetic do the same and differ only in the attach call.
        final RowCalculatorProviders calculatorComposite = this.rowKeyCalculators.computeIfAbsent(rowKey, RowCalculatorProviders::new);
        calculatorComposite.attachTarget(target);
    }

    private void appendOrder(RowKey rowKey, OrderCalculatorProvider order) {
        final RowCalculatorProviders calculatorComposite = this.rowKeyCalculators.computeIfAbsent(rowKey, RowCalculatorProviders::new);
        calculatorComposite.attachOrder(order);
    }

    private void appendSynthetic(RowKey rowKey, OrderCalculatorProvider synthetic) {
        final RowCalculatorProviders calculatorComposite = this.rowKeyCalculators.computeIfAbsent(rowKey, RowCalculatorProviders::new);
        calculatorComposite.attachSynthetic(synthetic);
    }





}
