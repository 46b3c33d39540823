/*
 * Compose actor for multifuture orders that, on top of AbstractCompose, keeps the order ids of
 * head orders currently held in parents. Heads are recorded on add and dropped on delete. The set
 * is cleared on clear, on service-domain invalidation and when the symbol type changes. In
 * head-leg symbol mode, a composite counts as dependency-complete only if it holds a head or an
 * order whose parent is a recorded head.
 */
package com.rentazo.fa.data.tm.compose;

import akka.actor.ActorRef;

import com.google.common.base.Strings;
import com.google.common.collect.Sets;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.MultilegSymbolType;
import com.rentazo.fa.data.tm.calculator.compute.ComputeDomain;
import com.rentazo.fa.data.tm.calculator.provider.ProviderDomain;
import com.rentazo.fa.data.tm.calculator.row.RowKey;
import com.rentazo.fa.data.tm.composite.UnitComposite;
import com.rentazo.fa.data.tm.multileg.Multifuture;
import com.rentazo.fa.data.tm.service.ServiceDomain;

import java.util.Set;

public class MultifutureCompose extends AbstractCompose {

    /**
     * Order ids of head orders added and not yet deleted; after a clear it refills only as new
     * head messages arrive.
     */
    private final Set<String> parents = Sets.newHashSet();
    /**
     * Changed only by MultilegSymbolType messages, which ComposeSelector sends to this child only
     * in the SUMMARY domain.
     */
    private MultilegSymbolType multilegSymbolType = MultilegSymbolType.getDefault();

    public MultifutureCompose(final BasketType basketType, final ComputeDomain assemblerType,
            final ActorRef aggregateBuilderRef) {
        super(basketType, assemblerType, aggregateBuilderRef);
    }

    @Override
    void clear() {
        super.clear();
        parents.clear();
    }

    @Override
    boolean isOnReceiveHandled(Object message) {
        if (message instanceof MultilegSymbolType) {
            final MultilegSymbolType oldMultilegSymbolType = multilegSymbolType;
            this.multilegSymbolType = (MultilegSymbolType) message;

            // Only a real change clears the parents; repeating the current value keeps them.
            // Returning true keeps the message from the base class.
            if (oldMultilegSymbolType != this.multilegSymbolType) {
                parents.clear();
            }
            return true;
        }
        return super.isOnReceiveHandled(message);
    }

    @Override
    void addMessage(final ProviderDomain domain, final OrderMessage orderMessage) {
        super.addMessage(domain, orderMessage);
        // The base class stores the message first; only heads are then recorded as parents.
        if (Multifuture.isHead(orderMessage)) {
            parents.add(OrderMessages.getOrderId(orderMessage));
        }
    }

    @Override
    UnitComposite deleteMessage(final ProviderDomain domain, final OrderMessage orderMessage) {
        final UnitComposite unitComposite = super.deleteMessage(domain, orderMessage);

        if (Multifuture.isHead(orderMessage)) {
            parents.remove(OrderMessages.getOrderId(orderMessage));
        }

        return unitComposite;
    }

    @Override
    String composeIdFrom(final OrderMessage orderMessage) {
        final String orderId = OrderMessages.findOrderId(orderMessage);
        final String parentId = OrderMessages.getParentId(orderMessage);
        // Key is the parent id then the order id joined by RowKey.PATH_JOINER; an empty parent id
        // is turned into null first, so empty and missing parent ids are treated the same.
        return RowKey.PATH_JOINER.join(Strings.emptyToNull(parentId), orderId);
    }

    @Override
    void invalidateServiceDomain(final ServiceDomain serviceDomain) {
        super.invalidateServiceDomain(serviceDomain);
        parents.clear();
    }

    @Override
    boolean isDependencyComplete(final UnitComposite unitComposite) {
        // A null composite or one without orders is never complete, whatever the symbol type.
        if (unitComposite == null) {
            return false;
        }
        if (!unitComposite.hasOrders()) {
            return false;
        }
        if (multilegSymbolType != MultilegSymbolType.MULTILEG_SYMBOL_HEADLEG) {
            // Only the head-leg symbol type requires a known parent.
            return true;
        }

        // Example in head-leg mode: a composite with one leg whose parent id is P is complete only
        // while a head with order id P is in parents; a composite containing a head is complete at
        // once.
        return unitComposite.getOrders().stream().map(o -> o.getOrderMessage())
                .anyMatch(m -> (Multifuture.isHead(m) ? true : parents.contains(OrderMessages.getParentId(m))));
    }

}
