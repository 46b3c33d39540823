/*
 * An Akka actor that turns the selected orders into one execution subscription per order, sent to
 * the order entry server, and remembers each subscription's client id. Selections arrive as a list
 * of calculator providers or as a tree table row. Order messages, such as those the bridge
 * forwards from position broadcasts, are kept only if their client id matches a current
 * subscription. They are then turned into rows, deduplicated by key in arrival order, and passed
 * to the listener through the status filter. A status-filter message clears the listener and
 * replays every stored row through the new filter, and shutdown unregisters the bridge.
 */
package com.rentazo.fa.view.tm.monitor;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.TypedActor;
import akka.actor.TypedProps;
import akka.actor.UntypedAbstractActor;
import akka.japi.Creator;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.rentazo.fa.data.oe.ImmutableOrderMessage;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.actor.message.ActorMessage;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.monitor.StatusFilters;
import com.rentazo.fa.data.tm.service.position.PositionServiceListener;
import com.rentazo.fa.data.tm.treetable.TreeTableRow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

public class MonitorDataProvider extends UntypedAbstractActor {
    /**
     * Static, so all instances draw from the same sequence; each subscription takes the next value
     * as its client id.
     */
    public static final AtomicLong LOG_ID = new AtomicLong(2105344000L);
    private final MonitorDataListener execDataListener;
    /**
     * Client ids of the latest subscription batch only; a new selection replaces them rather than
     * appending.
     */
    private ArrayList<Integer> clientIds = new ArrayList<>();
    private final Set<Integer> orderStatusFilter = Sets.newHashSet();
    /**
     * A linked set drops rows whose key was already seen and keeps arrival order for replays.
     */
    private final Set<MonitorData> monitorMessages = Sets.newLinkedHashSet();
    /**
     * Field initializers run before the constructor body, so the bridge already exists when the
     * constructor registers it.
     */
    private final PositionServiceListener bridge = createDataBridge();

    public MonitorDataProvider(MonitorDataListener execDataListener) {
        this.execDataListener = execDataListener;
        TMSystem.positionProvider().addBroadcastListener(bridge);
    }

    @Override
    public void onReceive(Object msg) throws Exception {
        // The first element decides whether the list holds calculator providers; stored rows are
        // cleared before the new subscriptions go out.
        if (msg instanceof ArrayList && ((ArrayList<?>) msg).get(0) instanceof OrderCalculatorProvider) {
            monitorMessages.clear();
            @SuppressWarnings("unchecked")
            Collection<OrderMessage> selectedOrderMessages = ((ArrayList<OrderCalculatorProvider>) msg).
                    stream().map(AbstractCalculatorProvider::getOrderMessage).collect(Collectors.toList());
            sendOrderLogQueryFor(selectedOrderMessages);
        } else if (msg instanceof TreeTableRow) {
            // Only the first order of the row's composite is subscribed.
            OrderMessage selectedMessage = Iterables.getFirst((((TreeTableRow) msg).getRowComposite()).getOrders(), null).getOrderMessage();
            sendOrderLogQueryFor(ImmutableList.of(selectedMessage));
        } else if (msg instanceof OrderMessage) {
            OrderMessage orderMessage = (OrderMessage) msg;
            // Messages from other or earlier subscriptions are dropped here, before any row is
            // created.
            if (!clientIdMatches(orderMessage)) {
                return;
            }
            int messageId = orderMessage.getID();
            switch (messageId) {
                // Messages with this id are dropped without creating a row.
                case 24578:
                    return;
                default:
                    MonitorData monitorData = MonitorData.create(orderMessage);
                    if ( monitorData == null) return;
                    // add returns false for a key already stored, so a later message with the same
                    // key neither replaces the row nor reaches the listener.
                    if ( monitorMessages.add(monitorData) ) {
                        sendData(monitorData);
                    }
                    break;
            }
        } else if (msg.equals(ActorInfo.SHUTDOWN)) {
            TMSystem.positionProvider().removeBroadcastListener(bridge);
        } else if (msg instanceof ActorMessage) {
            ActorMessage message = (ActorMessage) msg;
            switch (message.info) {
                case FILTER_STATUS:
                    setStatusFilter((String) message.value);
                    break;
            }
        }
    }

    private void sendOrderLogQueryFor(Iterable<OrderMessage> selectedOrderMessages ) {
        // Clearing first means messages for earlier subscriptions stop matching once new ones are
        // sent.
        clientIds.clear();
        for (OrderMessage message : selectedOrderMessages) {
            OrderMessage subscribeMessage = createExecSubscribeMessage(message);
            // The id is read back from the same field that clientIdMatches checks on incoming
            // messages.
            clientIds.add(Integer.valueOf(subscribeMessage.getLong(24581).getInteger()));
            OEServerConnection.sendMessage(subscribeMessage, 1017);
        }
    }

    private void sendData(MonitorData monitorData) {
        // With no filter every row passes; a status outside ALL_STATUS always passes; otherwise it
        // must be in the filter. With filter {2}, status 2 passes and other ALL_STATUS values are
        // dropped.
        if (orderStatusFilter.isEmpty()) {
            execDataListener.addData(monitorData);
        } else {
            Integer orderStatusId = monitorData.getOrderStatusId();
            if (!StatusFilters.ALL_STATUS.contains(orderStatusId)) {
                execDataListener.addData(monitorData);
            } else if (orderStatusFilter.contains(orderStatusId)) {
                execDataListener.addData(monitorData);
            }
        }
    }

    private void setStatusFilter(String statusFilter) {
        // The listener is cleared before the replay so that rows are not shown twice.
        execDataListener.clearData();
        orderStatusFilter.clear();
        orderStatusFilter.addAll(StatusFilters.decodeStatusFilter(statusFilter));
        for (MonitorData monitorData : monitorMessages) {
            sendData(monitorData);
        }
    }


    private boolean clientIdMatches(OrderMessage orderMessage) {
        OEFieldLong clientIdField = orderMessage.getLong(24581);
        if (clientIdField == null) {
            return false;
        }
        if (!clientIds.contains(clientIdField.getInteger())) {
            return false;
        }
        return true;
    }

    /**
     * Each call takes a fresh client id from LOG_ID, and the order's id is written into two
     * fields.
     */
    private static OrderMessage createExecSubscribeMessage(OrderMessage message) {
        ImmutableOrderMessage.Builder builder = ImmutableOrderMessage.builder();
        builder.setType(24579, 1);
        builder.setLong(24581, LOG_ID.getAndIncrement());
        builder.setLong(24608, 1000L);
        builder.setLong(24609, 0L);
        builder.setLong(24612, 0L);
        builder.setInteger(24655, 2);
        builder.setInteger(24616, Integer.MAX_VALUE);
        String mainOrderId = OrderMessages.getOrderId(message);
        builder.setString(26931, mainOrderId);
        builder.setString(253, mainOrderId);
        return builder.build();
    }


    public static ActorRef create(MonitorDataListener execDataListener) {
        // The listener becomes the constructor argument, and the actor is named with the unique id
        // built from this class.
        return TMSystem.system().actorOf(
                Props.create(MonitorDataProvider.class, execDataListener),
                PathId.fromClass(MonitorDataProvider.class).toAkkaUniqueId());
    }

    private PositionServiceListener createDataBridge() {
        // The typed actor is a child of this actor's context, and its bridge holds this actor's
        // ref, so broadcasts come back as ordinary messages handled by onReceive.
        return (PositionServiceListener) TypedActor.get(getContext()).typedActorOf(
                new TypedProps(PositionServiceListener.class, new Creator<PositionServiceListener>() {
                    @Override
                    public PositionServiceListener create() throws Exception {
                        return new MonitorDataBridge(getSelf());
                    }
                }),
                PositionServiceListener.class.getSimpleName());
    }

}
