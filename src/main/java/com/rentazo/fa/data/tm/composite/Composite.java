package com.rentazo.fa.data.tm.composite;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.tm.calculator.field.TargetStatusCalculator;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.ProviderDomain;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.multileg.Multileg;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The orders and targets one row of the trade manager stands for: its targets, its orders, and
 * the synthetic heads of its multileg orders. The calculators compute the row's values from them.
 */
public interface Composite {

    Collection<TargetCalculatorProvider> getTargets();

    Collection<OrderCalculatorProvider> getOrders();

    /**
     * @return the synthetic heads of the multileg orders of the row
     */
    Collection<OrderCalculatorProvider> getSynthetics();

    default boolean hasTargets() {
        return !getTargets().isEmpty();
    }

    default boolean hasOrders() {
        return !getOrders().isEmpty();
    }

    default boolean hasSynthetics() {
        return !getSynthetics().isEmpty();
    }

    /**
     * @return true if the row stands for no order or target
     */
    default boolean isEmpty() {
        return !hasTargets() && !hasOrders() && !hasSynthetics();
    }

    default int getNumTargets() {
        return getTargets().size();
    }

    default int getNumOrders() {
        return getOrders().size();
    }

    /**
     * @return the id of the row
     */
    String getID();

    /**
     * @return true for a row that sums up other rows
     */
    boolean isSummary();

    /**
     * @return true for a row whose values the user edits
     */
    boolean isEditable();

    /**
     * @return true if the row holds the head of a multileg order of the kind
     */
    default boolean isHeadFor(Multileg multileg) {
        return Stream.concat(getSynthetics().stream(), getOrders().stream())
                .anyMatch(p -> multileg.isHead(p.getOrderMessage()));
    }

    /**
     * @return true if the row holds a leg of a multileg order of the kind
     */
    default boolean isTailFor(Multileg multileg) {
        return getOrders().stream().anyMatch(p -> multileg.isTail(p.getOrderMessage()));
    }

    /**
     * @return the targets, then the orders, then the synthetic heads of the row
     */
    default Stream<AbstractCalculatorProvider> stream() {
        return Stream.of(getTargets().stream(), getOrders().stream(), getSynthetics().stream())
                .flatMap(s -> s);
    }

    default Stream<OrderCalculatorProvider> orderStream() {
        return getOrders().stream();
    }

    default Stream<TargetCalculatorProvider> targetStream() {
        return getTargets().stream();
    }

    default Stream<OrderCalculatorProvider> syntheticStream() {
        return getSynthetics().stream();
    }

    /**
     * @return the targets of the row that are neither completed nor canceled
     */
    default List<TargetCalculatorProvider> getActiveTargets() {
        return getTargets().stream()
                .filter(t -> !TargetStatusCalculator.isTargetCompleted(t) && !TargetStatusCalculator.isTargetCanceled(t))
                .collect(Collectors.toList());
    }

    /**
     * @return the first target, order or synthetic head of the row, as the domain names
     */
    default Optional<AbstractCalculatorProvider> findFirst(ProviderDomain domain) {
        switch (domain) {
            case TARGET:
                return getTargets().stream().<AbstractCalculatorProvider>map(p -> p).findFirst();
            case ORDER:
                return getOrders().stream().<AbstractCalculatorProvider>map(p -> p).findFirst();
            case SYNTHETIC:
                return getSynthetics().stream().<AbstractCalculatorProvider>map(p -> p).findFirst();
            default:
                return Optional.empty();
        }
    }

    /**
     * @return the symbol data of the first target or order that has some
     */
    default Optional<SymbolData> firstSymbolData() {
        return stream().map(AbstractCalculatorProvider::getSymbolData).filter(Objects::nonNull).findFirst();
    }

    /**
     * @return the field of the first target or order whose message has it
     */
    default Optional<OEField> getOEField(int fieldId) {
        return stream().map(p -> p.getOEField(fieldId)).filter(Objects::nonNull).findFirst();
    }
}
