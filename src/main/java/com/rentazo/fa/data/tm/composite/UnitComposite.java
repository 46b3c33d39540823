package com.rentazo.fa.data.tm.composite;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;

import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * The orders and targets of one compose unit, such as a target with its orders or a multileg
 * order with its legs, on the symbols of one symbol group. The rows of a view are made from these.
 */
public class UnitComposite implements Composite {

    private final String id;
    private final SymbolGroup symbolGroup;
    private final ImmutableList<TargetCalculatorProvider> targets;
    private final ImmutableList<OrderCalculatorProvider> orders;
    private final ImmutableList<OrderCalculatorProvider> synthetics;

    private UnitComposite(String id, SymbolGroup symbolGroup, Collection<TargetCalculatorProvider> targets,
            Collection<OrderCalculatorProvider> orders, Collection<OrderCalculatorProvider> synthetics) {
        this.id = id;
        this.symbolGroup = symbolGroup;
        this.targets = ImmutableList.copyOf(targets);
        this.orders = ImmutableList.copyOf(orders);
        this.synthetics = ImmutableList.copyOf(synthetics);
    }

    /**
     * Makes the providers of the messages; the orders are the legs the synthetic heads and the
     * multileg orders are looked up among.
     */
    public static UnitComposite create(String id, SymbolGroup symbolGroup, Collection<OrderMessage> targetMessages,
            Collection<OrderMessage> orderMessages, Collection<OrderMessage> syntheticMessages) {
        return new UnitComposite(id, symbolGroup,
                CalculatorProvider.createTargets(targetMessages, symbolGroup),
                CalculatorProvider.createOrders(orderMessages, symbolGroup, orderMessages),
                CalculatorProvider.createOrders(syntheticMessages, symbolGroup, orderMessages));
    }

    /**
     * @return the target, order or synthetic head of the unit that stands for the message
     */
    public Optional<AbstractCalculatorProvider> findCalculatorProvider(OrderMessage orderMessage) {
        if (OrderMessages.isPortfolioMessage(orderMessage)) {
            String targetId = OrderMessages.getTargetIdString(orderMessage);
            return targets.stream().filter(t -> Objects.equals(t.getId(), targetId))
                    .<AbstractCalculatorProvider>map(t -> t).findFirst();
        }
        String orderId = CalculatorProvider.idFrom(orderMessage);
        return Stream.concat(orders.stream(), synthetics.stream())
                .filter(o -> Objects.equals(o.getId(), orderId))
                .<AbstractCalculatorProvider>map(o -> o).findFirst();
    }

    public SymbolGroup getSymbolGroup() {
        return symbolGroup;
    }

    @Override
    public Collection<TargetCalculatorProvider> getTargets() {
        return targets;
    }

    @Override
    public Collection<OrderCalculatorProvider> getOrders() {
        return orders;
    }

    @Override
    public Collection<OrderCalculatorProvider> getSynthetics() {
        return synthetics;
    }

    @Override
    public String getID() {
        return id;
    }

    @Override
    public boolean isSummary() {
        return false;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("targets", targets.size())
                .add("orders", orders.size())
                .add("synthetics", synthetics.size())
                .toString();
    }
}
