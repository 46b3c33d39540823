/*
 * Tracks the query life cycle of one view from two inputs. Service messages start and complete
 * queries and add, update, delete or clear order messages; row composites tell how big each row is
 * and which order ids it holds. When a query starts and no other is running, the row data is
 * reset, so the counts cover a whole batch of overlapping queries. On each completion the parent
 * learns how many rows and providers were computed, which services still run, and which received
 * messages no row holds. Validation messages that are not empty are forwarded to the parent as
 * they are.
 */
package com.rentazo.fa.data.tm.treetable;

import akka.actor.AbstractActor;
import akka.japi.Creator;

import com.google.common.collect.ForwardingList;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.calculator.row.RowKey;
import com.rentazo.fa.data.tm.composite.RowComposite;
import com.rentazo.fa.data.tm.service.ServiceDomain;
import com.rentazo.fa.data.tm.service.ServiceMessage;
import com.rentazo.fa.data.tm.service.ServiceMessages;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Watches the service messages and rows of one view and tells its parent, the row speaker, how
 * its queries stand: when one starts, when they are complete, and which targets the server
 * validated.
 */
public class TreeTableRowOracle extends AbstractActor {

    /**
     * Names the view in each QueryComplete.
     */
    private final TMView tmView;
    /** The services whose query has started and not yet completed. */
    private final Set<ServiceDomain> runningQueries = EnumSet.noneOf(ServiceDomain.class);
    /** The rows computed since the first query started, with their size. */
    private final Map<RowKey, Integer> rowSizes = new HashMap<>();
    /** The order messages the services sent and did not remove, by order id. */
    private final Map<String, OrderMessage> receivedMessages = new LinkedHashMap<>();
    /** The order ids of the rows' targets, orders and synthetics, by row. */
    private final Map<RowKey, Set<String>> rowOrderIds = new HashMap<>();

    /**
     * Private, so the actor is built through TreeTableRowOracleCreator.
     */
    private TreeTableRowOracle(TMView tmView) {
        this.tmView = Objects.requireNonNull(tmView);
    }

    @Override
    public Receive createReceive() {
        return receiveBuilder()
                .match(ServiceMessage.class, this::serviceMessage)
                .match(RowComposite.class, this::rowComposite)
                .matchEquals(ActorInfo.CLEAR, m -> clear())
                .matchAny(this::unhandled)
                .build();
    }

    private void serviceMessage(ServiceMessage serviceMessage) {
        // Done first, so the order messages carried by this same service message are already
        // counted when a completion is reported.
        receiveMessages(serviceMessage);
        if (ServiceMessages.isQueryStart(serviceMessage)) {
            ServiceDomain serviceDomain = serviceMessage.getServiceDomain();
            // Rows are reset only when no query is running. Example: service A starts and resets
            // the rows, service B starts while A runs and resets nothing, so the counts sent when
            // both complete cover the rows of both.
            if (runningQueries.isEmpty()) {
                rowSizes.clear();
                rowOrderIds.clear();
            }
            runningQueries.add(serviceDomain);
            getContext().getParent().tell(new QueryStart(serviceDomain), getSelf());
        } else if (ServiceMessages.isQueryComplete(serviceMessage)) {
            ServiceDomain serviceDomain = serviceMessage.getServiceDomain();
            // Removed before the message is built, so isComplete is true when this was the last
            // running query.
            runningQueries.remove(serviceDomain);
            // rowCount is the number of distinct row keys seen and providerCount the sum of their
            // sizes. Example: two rows of sizes 2 and 3 give 2 rows and 5.
            getContext().getParent().tell(new QueryComplete(tmView, serviceDomain, runningQueries, rowSizes.size(),
                    rowSizes.values().stream().mapToInt(Integer::intValue).sum(), findMissingMessages()), getSelf());
        } else if (serviceMessage.info() == ActorInfo.PORTFOLIO_TARGET_VALIDATE && !serviceMessage.isEmpty()) {
            getContext().getParent().tell(new ValidateMessages(serviceMessage), getSelf());
        }
    }

    private void rowComposite(RowComposite rowComposite) {
        // A later composite with the same key replaces its size and ids, so each row counts once.
        rowSizes.put(rowComposite.getRowKey(), rowComposite.getSize());
        rowOrderIds.put(rowComposite.getRowKey(),
                Stream.of(rowComposite.getTargets().stream(), rowComposite.getOrders().stream(), rowComposite.getSynthetics().stream())
                        .flatMap(s -> s)
                        .map(p -> OrderMessages.getOrderId(p.getOrderMessage()))
                        .collect(ImmutableSet.toImmutableSet()));
    }

    /**
     * Keeps the messages the services add or change, and forgets those they remove.
     */
    private void receiveMessages(ServiceMessage serviceMessage) {
        // Other instructions leave the received messages as they are.
        switch (serviceMessage.getServiceInstruction()) {
            case ADD:
            case UPDATE:
                // Keyed by order id, so an update replaces the message of the same order and keeps
                // its place in the insertion order.
                serviceMessage.forEach(m -> receivedMessages.put(OrderMessages.getOrderId(m), m));
                break;
            case DELETE:
                serviceMessage.forEach(m -> receivedMessages.remove(OrderMessages.getOrderId(m)));
                break;
            case CLEAR:
                receivedMessages.clear();
                break;
            default:
                break;
        }
    }

    /**
     * @return the received messages no row shows: those that miss a parent, a sibling or a field
     *         their row needs
     */
    private List<OrderMessage> findMissingMessages() {
        // Example: received ids A, B and C, and rows holding {A} and {C, D}, give only B's
        // message; D is ignored because it was never received.
        Set<String> placedIds = rowOrderIds.values().stream().flatMap(Set::stream).collect(Collectors.toSet());
        return receivedMessages.entrySet().stream()
                .filter(e -> !placedIds.contains(e.getKey()))
                .map(Map.Entry::getValue)
                .collect(ImmutableList.toImmutableList());
    }

    /**
     * Forgets all state, running queries included, so the next query start resets the rows again.
     */
    private void clear() {
        runningQueries.clear();
        rowSizes.clear();
        receivedMessages.clear();
        rowOrderIds.clear();
    }

    /**
     * Builds the actor, whose constructor is private, from the view alone.
     */
    public static class TreeTableRowOracleCreator implements Creator<TreeTableRowOracle> {
        /**
         * Creator is serializable, so the class fixes its serial version.
         */
        private static final long serialVersionUID = 1L;
        final TMView tmView;

        public TreeTableRowOracleCreator(TMView tmView) {
            this.tmView = tmView;
        }

        @Override
        public TreeTableRowOracle create() throws Exception {
            return new TreeTableRowOracle(tmView);
        }
    }

    /**
     * A query of the service has started.
     */
    public static final class QueryStart {
        private final ServiceDomain serviceDomain;

        QueryStart(ServiceDomain serviceDomain) {
            this.serviceDomain = serviceDomain;
        }

        public ServiceDomain getServiceDomain() {
            return serviceDomain;
        }

        @Override
        public String toString() {
            return "Query started: " + serviceDomain;
        }
    }

    /**
     * A query of the service has completed; the view's queries are complete when no other is
     * still running.
     */
    public static final class QueryComplete {
        private final TMView tmView;
        private final ServiceDomain serviceDomain;
        /**
         * Copied, so later starts and completions in the oracle do not change a message already
         * sent.
         */
        private final ImmutableSet<ServiceDomain> runningQueries;
        private final int rowCount;
        private final int providerCount;
        private final ImmutableList<OrderMessage> missingOrderMessages;

        QueryComplete(TMView tmView, ServiceDomain serviceDomain, Set<ServiceDomain> runningQueries, int rowCount,
                int providerCount, List<OrderMessage> missingOrderMessages) {
            this.tmView = tmView;
            this.serviceDomain = serviceDomain;
            this.runningQueries = ImmutableSet.copyOf(runningQueries);
            this.rowCount = rowCount;
            this.providerCount = providerCount;
            this.missingOrderMessages = ImmutableList.copyOf(missingOrderMessages);
        }

        /**
         * @return the order messages received that no row shows, as a dependency they need is
         *         missing
         */
        public List<OrderMessage> getMissingOrderMessages() {
            return missingOrderMessages;
        }

        /**
         * True when the completed query was the last one running for the view.
         */
        public boolean isComplete() {
            return runningQueries.isEmpty();
        }

        public ServiceDomain getServiceDomain() {
            return serviceDomain;
        }

        public int getRowCount() {
            return rowCount;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            // Example: rows of sizes 2 and 3, with service X still running, read as the view name,
            // then the service, then query complete, 2 rows, 5 orders and targets, then Waiting
            // for [X]...
            sb.append(tmView.getDisplayName()).append(": ").append(serviceDomain).append(" query complete, ")
              .append(rowCount).append(" rows, ").append(providerCount).append(" orders and targets.");
            // The missing count is added only when some received message is in no row.
            if (!missingOrderMessages.isEmpty()) {
                sb.append(' ').append(missingOrderMessages.size()).append(" messages not shown.");
            }
            if (!isComplete()) {
                sb.append(" Waiting for ").append(runningQueries).append("...");
            }
            return sb.toString();
        }
    }

    /**
     * Targets the server validated, as it sent them.
     */
    public static final class ValidateMessages extends ForwardingList<OrderMessage> {
        private final ImmutableList<OrderMessage> messages;

        /**
         * Copied, so the list does not follow later changes of the service message it came from.
         */
        ValidateMessages(Iterable<OrderMessage> messages) {
            this.messages = ImmutableList.copyOf(messages);
        }

        @Override
        protected List<OrderMessage> delegate() {
            return messages;
        }
    }
}
