package com.rentazo.fa.data.tm.service;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ForwardingList;
import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;

import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Order messages of one service that the trade manager's actors pass on, tagged with what
 * happened to them ({@link #info()}), for instance the targets a query found or the orders
 * removed. Made by {@link ServiceMessages}.
 */
public final class ServiceMessage extends ForwardingList<OrderMessage> {

    private final ActorInfo info;
    private final ImmutableList<OrderMessage> orderMessages;

    ServiceMessage(ActorInfo info, Iterable<? extends OrderMessage> orderMessages) {
        this.info = Objects.requireNonNull(info);
        this.orderMessages = ImmutableList.copyOf(orderMessages);
    }

    @Override
    protected List<OrderMessage> delegate() {
        return orderMessages;
    }

    /**
     * @return what happened to the order messages
     */
    public ActorInfo info() {
        return info;
    }

    /**
     * @return what the receiver does with the order messages
     */
    public ServiceInstruction getServiceInstruction() {
        return ServiceMessages.instructionOf(info);
    }

    /**
     * @return the service the order messages come from
     */
    public ServiceDomain getServiceDomain() {
        return ServiceMessages.serviceDomainOf(info);
    }

    /**
     * @return a message of the same kind holding the order messages the test accepts
     */
    public ServiceMessage filter(Predicate<OrderMessage> predicate) {
        return new ServiceMessage(info, orderMessages.stream().filter(predicate).collect(ImmutableList.toImmutableList()));
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("info", info).add("size", orderMessages.size()).toString();
    }
}
