/*
 * Compose actor that assembles multileg orders from their legs before passing anything to
 * AbstractCompose. Legs are grouped by parent id into MultilegComposeContext objects. Once a
 * context reports complete, a built parent message plus all its legs goes to the base class as a
 * PENDING_ORDER batch, and later leg updates go through as PENDING_ORDER_DELTA. Deletes send
 * PENDING_ORDER_REMOVE for the leg and, when its context empties, for the parent too. Ticks-away
 * subscriptions for MLS legs are requested from the symbol provider when a group completes and
 * cancelled when it is removed.
 */
package com.rentazo.fa.data.tm.compose;

import akka.actor.ActorRef;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.calculator.compute.ComputeDomain;
import com.rentazo.fa.data.tm.composite.UnitComposite;
import com.rentazo.fa.data.tm.multileg.Multileg;
import com.rentazo.fa.data.tm.multileg.actor.TicksAwayRequestSymbols;
import com.rentazo.fa.data.tm.service.ServiceDomain;
import com.rentazo.fa.data.tm.service.ServiceInstruction;
import com.rentazo.fa.data.tm.service.ServiceMessage;
import com.rentazo.fa.data.tm.service.ServiceMessages;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class MultilegCompose extends AbstractCompose {

    /**
     * Parent id to leg context; an entry is created by the first leg of a parent and removed when
     * its context empties, on clear or on invalidation.
     */
    private final Map<String, MultilegComposeContext> multilegContexts = Maps.newHashMap();

    public MultilegCompose(final BasketType basketType, final ComputeDomain assemblerType,
            final ActorRef aggregateBuilderRef) {
        super(basketType, assemblerType, aggregateBuilderRef);
    }

    @Override
    void clear() {
        super.clear();
        multilegContexts.clear();
    }

    @Override
    String composeIdFrom(final OrderMessage orderMessage) {
        // Uses the string value under key 684, with OrderMessages::getOrderId supplied as the
        // alternative source.
        return OrderMessages.getString(orderMessage, 684, OrderMessages::getOrderId);
    }

    @Override
    void serviceMessage(final ServiceMessage serviceMessage) {
        final ServiceInstruction instruction = serviceMessage.getServiceInstruction();
        switch (instruction) {
        case ADD:
            addServiceMessage(serviceMessage);
            break;
        case UPDATE:
            updateServiceMessage(serviceMessage);
            break;
        case DELETE:
            deleteServiceMessage(serviceMessage);
            break;
        default:
            break;
        }
    }

    private void addServiceMessage(final ServiceMessage serviceMessage) {
        for (final OrderMessage orderMessage : serviceMessage) {
            addLegMessage(orderMessage);
        }
    }

    private void updateServiceMessage(final ServiceMessage serviceMessage) {
        for (final OrderMessage orderMessage : serviceMessage) {
            updateLegMessage(orderMessage);
        }
    }

    private void deleteServiceMessage(final ServiceMessage serviceMessage) {
        for (final OrderMessage orderMessage : serviceMessage) {
            deleteLegMessage(orderMessage);
        }
    }

    @Override
    void invalidateServiceDomain(final ServiceDomain serviceDomain) {
        // Every held leg and each existing parent is collected into one PENDING_ORDER_REMOVE
        // batch, and every context is disposed. That batch is passed to the base class before its
        // own invalidation runs.
        final ImmutableList.Builder<OrderMessage> removeBuilder = ImmutableList.builder();

        for (final MultilegComposeContext multilegContext : multilegContexts.values()) {
            for (final OrderMessage legOrderMessage : multilegContext.getLegMessages()) {
                multilegContext.removeMessage(legOrderMessage);
                removeBuilder.add(legOrderMessage);
            }

            Optional<OrderMessage> parentOrderMessageOptional = multilegContext.getParentMessage();
            if (parentOrderMessageOptional.isPresent()) {
                removeBuilder.add(parentOrderMessageOptional.get());
            }

            multilegContext.dispose();
        }

        multilegContexts.clear();
        super.serviceMessage(ServiceMessages.newMessage(ActorInfo.PENDING_ORDER_REMOVE, removeBuilder.build()));
        super.invalidateServiceDomain(serviceDomain);
    }

    private void addLegMessage(final OrderMessage orderMessage) {
        final String parentId = OrderMessages.getParentId(orderMessage);
        // Legs without a parent id cannot be grouped, so they are logged and dropped.
        if (parentId == null) {
            debug.error("Null szOE_PARENT_ID for " + orderMessage.toString(2));
            return;
        }

        MultilegComposeContext mContext = multilegContexts.get(parentId);
        if (mContext == null) {
            // The first leg seen for a parent creates that parent's context.
            mContext = MultilegComposeContext.createContextFrom(orderMessage);
            multilegContexts.put(parentId, mContext);
        }

        mContext.addMessage(orderMessage);

        // Completeness is checked after each added leg; nothing is sent while the group is
        // partial.
        if (mContext.isComplete()) {
            final OrderMessage parentMessage = mContext.createParentMessage().orNull();
            // If the parent cannot be built, nothing is sent and the legs stay in the context.
            if (parentMessage == null) {
                debug.error("Creation of Multileg head/parent OrderMessage failed for " + parentId);
                return;
            }
            final List<OrderMessage> legOrderMessages = mContext.getLegMessages();
            // The subscription request is sent before the batch, which carries the parent first
            // and then the legs.
            mlsTicksAwaySubscribe(parentMessage, legOrderMessages);
            super.serviceMessage(ServiceMessages.newMessage(ActorInfo.PENDING_ORDER,
                    ImmutableList.<OrderMessage> builder().add(parentMessage).addAll(legOrderMessages).build()));
        }
    }

    private void updateLegMessage(final OrderMessage legOrderMessage) {
        final String parentId = OrderMessages.getParentId(legOrderMessage);
        MultilegComposeContext mContext = multilegContexts.get(parentId);
        if (mContext == null) {
            // An update for an unknown parent is treated as an add, so it can start a new context.
            addLegMessage(legOrderMessage);
        } else {
            mContext.updateMessage(legOrderMessage);
            // Updates to a partial group are only stored; the delta sent for a complete group
            // holds just the updated leg.
            if (mContext.isComplete()) {
                super.serviceMessage(ServiceMessages.newMessage(ActorInfo.PENDING_ORDER_DELTA, legOrderMessage));
            }
        }

    }

    private void deleteLegMessage(final OrderMessage orderMessage) {
        final ImmutableList.Builder<OrderMessage> removeBuilder = ImmutableList.builder();
        // The deleted leg is always in the removal batch, even when no context exists for its
        // parent. Example: deleting the last leg of a group gives a batch of that leg plus the
        // parent, then the context is disposed and removed.
        removeBuilder.add(orderMessage);

        final String parentId = OrderMessages.getParentId(orderMessage);
        MultilegComposeContext mContext = multilegContexts.get(parentId);
        if (mContext != null) {
            mContext.removeMessage(orderMessage);
            if (mContext.isEmpty()) {
                final Optional<OrderMessage> parentOrderMessageOptional = mContext.getParentMessage();
                if (parentOrderMessageOptional.isPresent()) {
                    removeBuilder.add(parentOrderMessageOptional.get());
                }
                multilegContexts.remove(parentId);
                mContext.dispose();
            }
        } else {
            debug.warn("On delete, no context found for parentId=" + parentId);
        }

        final List<OrderMessage> removedMessages = removeBuilder.build();
        mlsTicksAwayUnsubscribe(removedMessages);
        super.serviceMessage(ServiceMessages.newMessage(ActorInfo.PENDING_ORDER_REMOVE, removedMessages));
    }

    private void mlsTicksAwayUnsubscribe(final List<OrderMessage> orderMessages) {
        final List<OrderMessage> mlsOrderMessages = orderMessages.stream().filter(Multileg.MLS)
                .collect(Collectors.toList());
        final List<OrderMessage> parents = mlsOrderMessages.stream().filter(Multileg.MLS::isHead)
                .collect(Collectors.toList());
        final List<OrderMessage> legs = mlsOrderMessages.stream().filter(Multileg.MLS::isTail)
                .collect(Collectors.toList());

        // Needs exactly one MLS head and at least one MLS tail among the removed messages, so a
        // delete that leaves other legs in the context sends no unsubscribe request.
        if (parents.size() == 1 && !legs.isEmpty()) {
            final TicksAwayRequestSymbols multilegRequestSymbols = TicksAwayRequestSymbols
                    .unsubscribeRequest(getSelf(), parents.iterator().next(), legs);
            TMSystem.symbolProvider().tell(multilegRequestSymbols, getSelf());
        }
    }

    private void mlsTicksAwaySubscribe(final OrderMessage parentMessage, final List<OrderMessage> legOrderMessages) {
        // Only MLS legs are sent with the parent; if none are MLS, no request is made.
        final List<OrderMessage> mlsOrderMessages = legOrderMessages.stream().filter(Multileg.MLS)
                .collect(Collectors.toList());
        if (!mlsOrderMessages.isEmpty()) {
            final TicksAwayRequestSymbols multilegRequestSymbols = TicksAwayRequestSymbols
                    .subscribeRequest(getSelf(), parentMessage, mlsOrderMessages);
            TMSystem.symbolProvider().tell(multilegRequestSymbols, getSelf());
        }
    }

    @Override
    boolean isDependencyComplete(final UnitComposite unitComposite) {
        // Besides orders, the composite must hold synthetics before its dependencies count as
        // complete; a null composite never does.
        if (unitComposite == null) {
            return false;
        }
        if (!unitComposite.hasOrders()) {
            return false;
        }
        if (!unitComposite.hasSynthetics()) {
            return false;
        }
        return true;
    }
}
