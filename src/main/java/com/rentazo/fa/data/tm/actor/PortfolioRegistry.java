/*
 * Keeps a shared table of target order messages fed by portfolio channels, and a second table of
 * which target ids each channel sent. When a channel goes away, only the targets no other channel
 * still holds are dropped. ADD and UPDATE store a message under its target id and DELETE removes
 * it. A QUERY_INVALID or CHANNEL_CLEAR signal about the portfolio domain clears the sending
 * channel's share.
 */
package com.rentazo.fa.data.tm.actor;

import akka.actor.AbstractActor;
import akka.actor.ActorRef;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.actor.message.ActorMessage;
import com.rentazo.fa.data.tm.service.ServiceDomain;
import com.rentazo.fa.data.tm.service.ServiceMessage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The standing listener of every portfolio channel: it keeps each channel subscribed to its query
 * from the moment the registry opens it, whatever views come and go, and holds the latest message
 * of every target the channels send, by target id.
 */
public class PortfolioRegistry extends AbstractActor {

    private final Map<Long, OrderMessage> targets = new HashMap<>();

    /**
     * Keyed by the sending channel's ref. It lets a channel's targets be found when that channel
     * is cleared, and tells whether another channel still holds an id.
     */
    private final Map<ActorRef, Set<Long>> channelTargets = new HashMap<>();

    @Override
    public void postStop() {
        targets.clear();
        channelTargets.clear();
    }

    @Override
    public Receive createReceive() {
        return receiveBuilder()
                .match(ServiceMessage.class, this::serviceMessage)
                .match(ActorMessage.class, this::actorMessage)
                .matchAny(this::unhandled)
                .build();
    }

    private void serviceMessage(ServiceMessage serviceMessage) {
        switch (serviceMessage.getServiceInstruction()) {
            case ADD:
            case UPDATE:
                for (OrderMessage orderMessage : serviceMessage) {
                    Long targetId = OrderMessages.getTargetId(orderMessage);
                    if (targetId != null) {
                        targets.put(targetId, orderMessage);
                        // The sender is recorded even when the id is already stored from another
                        // channel, so both channels count as holding it.
                        channelTargets.computeIfAbsent(getSender(), k -> new HashSet<>()).add(targetId);
                    }
                }
                break;
            case DELETE:
                for (OrderMessage orderMessage : serviceMessage) {
                    Long targetId = OrderMessages.getTargetId(orderMessage);
                    if (targetId != null) {
                        // The target leaves the shared table at once, even if other channels still
                        // list its id in their sets.
                        targets.remove(targetId);
                        Set<Long> ids = channelTargets.get(getSender());
                        if (ids != null) {
                            ids.remove(targetId);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * A channel whose query is no longer valid, or that dropped this listener, holds no targets.
     */
    private void actorMessage(ActorMessage actorMessage) {
        if ((actorMessage.info == ActorInfo.QUERY_INVALID || actorMessage.info == ActorInfo.CHANNEL_CLEAR)
                && actorMessage.value == ServiceDomain.PORTFOLIO) {
            Set<Long> ids = channelTargets.remove(getSender());
            if (ids != null) {
                for (Long id : ids) {
                    // An id still listed under another channel stays. For example, if channels A
                    // and B both sent target 7 and A is cleared, target 7 remains for B.
                    if (!isHeldByAnyChannel(id)) {
                        targets.remove(id);
                    }
                }
            }
        }
    }

    private boolean isHeldByAnyChannel(Long targetId) {
        for (Set<Long> ids : channelTargets.values()) {
            if (ids.contains(targetId)) {
                return true;
            }
        }
        return false;
    }
}
