/*
 * Builds ServiceMessages and reads the ActorInfo they carry, which alone decides a message's
 * instruction and service domain. Callers either pass an info directly or pass a service domain
 * and get that domain's add or remove info. instructionOf and serviceDomainOf map any info back to
 * what a receiver does and which service it belongs to. The query start and complete sets let
 * callers spot query boundaries with a single membership test.
 */
package com.rentazo.fa.data.tm.service;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;

import java.util.Set;

/**
 * Makes and reads {@link ServiceMessage}s.
 */
public final class ServiceMessages {

    /**
     * Infos that open a query on each of the four services; the same four map to QUERY_START in
     * instructionOf.
     */
    private static final Set<ActorInfo> QUERY_START = Sets.immutableEnumSet(
            ActorInfo.PENDING_ORDER_QUERY_START,
            ActorInfo.PORTFOLIO_QUERY_START,
            ActorInfo.POS_QUERY_START,
            ActorInfo.TRADER_ACTION_START);

    /**
     * Infos that close a query on each service; isQueryComplete tests only membership here,
     * whatever instruction an info maps to.
     */
    private static final Set<ActorInfo> QUERY_COMPLETE = Sets.immutableEnumSet(
            ActorInfo.PENDING_ORDER_QUERY_COMPLETE,
            ActorInfo.PORTFOLIO_QUERY_COMPLETE,
            ActorInfo.POS_QUERY_COMPLETE,
            ActorInfo.TRADER_ACTION_STOP);

    private ServiceMessages() {
    }

    /**
     * @return a message of the kind holding no order message, such as the start of a query
     */
    public static ServiceMessage empty(ActorInfo info) {
        // The list is empty, so such a message is told apart only by its info, as with a query
        // start or a channel clear.
        return new ServiceMessage(info, ImmutableList.of());
    }

    public static ServiceMessage newMessage(ActorInfo info, OrderMessage orderMessage) {
        // Wraps exactly one order message; ImmutableList.of throws NullPointerException for a null
        // one.
        return new ServiceMessage(info, ImmutableList.of(orderMessage));
    }

    public static ServiceMessage newMessage(ActorInfo info, Iterable<? extends OrderMessage> orderMessages) {
        return new ServiceMessage(info, orderMessages);
    }

    /**
     * @return a message adding the order messages of the service
     */
    public static ServiceMessage newAddMessage(ServiceDomain serviceDomain, Iterable<? extends OrderMessage> orderMessages) {
        // For example, POSITION yields POS_PL, which instructionOf maps to ADD.
        return new ServiceMessage(addInfoOf(serviceDomain), orderMessages);
    }

    /**
     * @return a message removing the order messages of the service
     */
    public static ServiceMessage newRemoveMessage(ServiceDomain serviceDomain, Iterable<? extends OrderMessage> orderMessages) {
        // For example, PENDING yields PENDING_ORDER_REMOVE, which instructionOf maps to DELETE.
        return new ServiceMessage(removeInfoOf(serviceDomain), orderMessages);
    }

    public static boolean isQueryStart(ServiceMessage serviceMessage) {
        // Never sees a null info, since the ServiceMessage constructor rejects one.
        return QUERY_START.contains(serviceMessage.info());
    }

    public static boolean isQueryComplete(ServiceMessage serviceMessage) {
        return QUERY_COMPLETE.contains(serviceMessage.info());
    }

    private static ActorInfo addInfoOf(ServiceDomain serviceDomain) {
        // PORTFOLIO and any domain not listed fall to the default, so any further domain would get
        // portfolio infos.
        switch (serviceDomain) {
            case PENDING:
                return ActorInfo.PENDING_ORDER;
            case POSITION:
                return ActorInfo.POS_PL;
            case TRADERACTION:
                return ActorInfo.TRADER_ACTION;
            case PORTFOLIO:
            default:
                return ActorInfo.PORTFOLIO_TARGET;
        }
    }

    private static ActorInfo removeInfoOf(ServiceDomain serviceDomain) {
        switch (serviceDomain) {
            case PENDING:
                return ActorInfo.PENDING_ORDER_REMOVE;
            case POSITION:
                return ActorInfo.POS_CLEAR_POSITION;
            case TRADERACTION:
                return ActorInfo.TRADER_ACTION_REMOVE;
            case PORTFOLIO:
            default:
                return ActorInfo.PORTFOLIO_TARGET_REMOVE;
        }
    }

    /**
     * The order messages a query found, and new ones, are added; changed ones update those held;
     * removed and cleared ones are deleted.
     */
    static ServiceInstruction instructionOf(ActorInfo info) {
        // The query complete infos of pending, portfolio and position map to ADD, so orders
        // carried with a completion are added like new ones. QUERY_INVALID and CHANNEL_CLEAR tell
        // the receiver to drop everything held, and any info not listed maps to NONE.
        switch (info) {
            case PENDING_ORDER:
            case PENDING_ORDER_QUERY_COMPLETE:
            case PORTFOLIO_TARGET:
            case PORTFOLIO_QUERY_COMPLETE:
            case POS_PL:
            case POS_HISTORY:
            case POS_QUERY_COMPLETE:
                return ServiceInstruction.ADD;
            case PENDING_ORDER_DELTA:
            case PENDING_ORDER_OSU_DELTA:
            case PORTFOLIO_TARGET_MODIFY:
            case PORTFOLIO_TARGET_DELTA:
            case TRADER_ACTION:
            case TRADER_ACTION_REMOVE:
                return ServiceInstruction.UPDATE;
            case PENDING_ORDER_REMOVE:
            case PORTFOLIO_TARGET_REMOVE:
            case POS_CLEAR_POSITION:
            case POS_CLEAR_HISTORY:
                return ServiceInstruction.DELETE;
            case PENDING_ORDER_QUERY_START:
            case PORTFOLIO_QUERY_START:
            case POS_QUERY_START:
            case TRADER_ACTION_START:
                return ServiceInstruction.QUERY_START;
            case QUERY_INVALID:
            case CHANNEL_CLEAR:
                return ServiceInstruction.CLEAR;
            default:
                return ServiceInstruction.NONE;
        }
    }

    static ServiceDomain serviceDomainOf(ActorInfo info) {
        // Only the infos listed give PENDING, POSITION or TRADERACTION; every other info yields
        // PORTFOLIO unless it is added to a case here.
        switch (info) {
            case PENDING_ORDER:
            case PENDING_ORDER_DELTA:
            case PENDING_ORDER_OSU_DELTA:
            case PENDING_ORDER_REMOVE:
            case PENDING_ORDER_QUERY_START:
            case PENDING_ORDER_QUERY_COMPLETE:
                return ServiceDomain.PENDING;
            case POS_PL:
            case POS_HISTORY:
            case POS_CLEAR_POSITION:
            case POS_CLEAR_HISTORY:
            case POS_QUERY_START:
            case POS_QUERY_COMPLETE:
                return ServiceDomain.POSITION;
            case TRADER_ACTION_START:
            case TRADER_ACTION_STOP:
                return ServiceDomain.TRADERACTION;
            default:
                return ServiceDomain.PORTFOLIO;
        }
    }
}
