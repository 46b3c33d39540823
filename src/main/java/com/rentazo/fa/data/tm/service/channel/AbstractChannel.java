/*
 * Akka actor base for a channel that sits between a bridge actor and a set of listener actors. Its
 * onReceive handles listener add and remove, shutdown, query invalidation, replay and
 * remove-by-exchange itself, offers other messages to the isOnReceiveHandled hook, and forwards
 * the rest to the bridge. Subclasses store order messages through the add, update and remove
 * hooks, while the ServiceMessage helpers apply each contained OrderMessage and then broadcast the
 * outcome to every listener. The updateCache list is scratch state shared by those helpers: each
 * fills it, broadcasts it and clears it within one message. After SHUTDOWN the actor switches to a
 * behavior that only waits for the bridge to end.
 */
package com.rentazo.fa.data.tm.service.channel;

import akka.actor.AbstractActor;
import akka.actor.ActorRef;
import akka.actor.Terminated;
import akka.actor.TypedActor;
import akka.actor.UntypedAbstractActor;

import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.actor.message.ActorMessage;
import com.rentazo.fa.data.tm.debug.DebugId;
import com.rentazo.fa.data.tm.multileg.Multilegs;
import com.rentazo.fa.data.tm.service.RemoveByExchange;
import com.rentazo.fa.data.tm.service.ServiceDomain;
import com.rentazo.fa.data.tm.service.ServiceMessage;
import com.rentazo.fa.data.tm.service.ServiceMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public abstract class AbstractChannel extends UntypedAbstractActor {

  /**
   * Started in preStart and stopped in postStop, tagged "channel" and prefixed by this instance.
   */
  final DebugId debug = DebugId.builder().setPrefixObject(this)
    .setPath(getContext()).setTag("channel").toDebugId();
  /**
   * A HashSet, so a repeated LISTENER_ADD from the same sender is only logged. The first listener
   * triggers QUERY_SUBSCRIBE to the bridge and the last one removed triggers QUERY_UNSUBSCRIBE.
   */
  final Set<ActorRef> listeners = new HashSet<>();
  /**
   * The base class only reads its values when removing by exchange and clears it on QUERY_INVALID
   * and postStop.
   */
  final HashMap<Object, OrderMessage> orderMessages = new HashMap<>();
  /**
   * Empty between messages, because every method that fills it clears it after broadcasting.
   */
  final List<OrderMessage> updateCache = new ArrayList<>();

  /** concrete channel implemented functions **/
  abstract void addOrderMessage(OrderMessage orderMessage);

  /**
   * A null result means the update could not be applied; updateServiceMessage logs it and leaves
   * it out of the broadcast.
   */
  abstract OrderMessage updateOrderMessage(OrderMessage orderMessage);

  /** Remove OrderMessage from Channel
   *
   * @param deleteConfirmation - OrderMessage identifying the OrderMessage to delete.
   * @return OrderMessage that was removed, or null if it could not be deleted
   */
  abstract OrderMessage removeOrderMessage(OrderMessage deleteConfirmation);

  /**
   * The bridge is watched, sent SHUTDOWN and the subscribe queries, and receives every message
   * this channel does not handle.
   */
  abstract ActorRef getBridgeRef();

  /**
   * Called for CHANNEL_REPLAY senders and for each listener added after the first.
   */
  abstract void replayDataTo(ActorRef listener);

  abstract ServiceDomain getServiceDomain();

  @Override
  public void preStart() throws Exception {
    super.preStart();
    // Watching makes the bridge's termination arrive as Terminated, which the shutdown behavior
    // uses to stop this actor.
    getContext().watch(getBridgeRef());
    debug.start(getSelf());
  }

  @Override
  public void postStop() throws Exception {
    super.postStop();
    orderMessages.clear();
    listeners.clear();
    updateCache.clear();
    debug.stop(getSelf());
  }

  /** Overriding OnReceive of super class as finalized function to prevent concrete channels from having to override onRecieve() */
  @Override
  public final void onReceive(Object message) throws Exception {

    if (message.equals(ActorInfo.LISTENER_ADD)) {
      addListener(getSender());
    }
    else if (message.equals(ActorInfo.LISTENER_REMOVE)) {
      removeListener(getSender());
    }
    else if (message.equals(ActorInfo.SHUTDOWN)) {
      // The behavior is switched before SHUTDOWN goes to the bridge, so the bridge's reply reaches
      // the shutdown procedure rather than this method.
      getContext().become(createShutdownProcedure());
      getBridgeRef().tell(ActorInfo.SHUTDOWN, getSelf());
    }
    else if (message.equals(ActorInfo.QUERY_INVALID)) {
      queryClear();
    }
    else if (message.equals(ActorInfo.CHANNEL_REPLAY)) {
      replayDataTo(getSender());
    }
    else if (message instanceof RemoveByExchange) {
      deleteMessagesByExchange((RemoveByExchange) message);
    }
    else if (!isOnReceiveHandled(message)) {
      // forward keeps the original sender, so the bridge can reply to it directly.
      getBridgeRef().forward(message, getContext());
    }
  }

  private void queryClear() {
    // Listeners are told to invalidate before the local store is emptied.
    tellBroadcast(ActorMessage.obtain(ActorInfo.QUERY_INVALID, getServiceDomain()));
    orderMessages.clear();
    debug.info(ActorInfo.QUERY_INVALID + " received.  Clearing OrderMessages on ServiceDomain=" + getServiceDomain());
  }

  private void invalidateListener(ActorRef listener) {
    listener.tell(ActorMessage.obtain(ActorInfo.CHANNEL_CLEAR, getServiceDomain()), getSelf());
  }

  void addServiceMessage(ServiceMessage message) {
    for (OrderMessage orderMessage : message) {
      addOrderMessage(orderMessage);
    }
    // The whole incoming ServiceMessage is broadcast as received, whatever the add hook did.
    tellBroadcast(message);
  }

  void updateServiceMessage(ServiceMessage message) {
    for (OrderMessage updateMessage : message) {
      OrderMessage updatedMessage = updateOrderMessage(updateMessage);
      if (updatedMessage != null) {
        // Only applied updates are broadcast: with three updates of which one returns null, the
        // broadcast carries two.
        updateCache.add(updatedMessage);
      }
      else {
        debug.error("[updateServiceMessage] Unable to apply update... " + updateMessage.toString(2));
      }
    }

    // A broadcast is sent even when no update applied, carrying the original info with an empty
    // list.
    tellBroadcast(ServiceMessages.newMessage(message.info(), updateCache));
    updateCache.clear();
  }

  void removeServiceMessage(ServiceMessage message) {
    for (OrderMessage deleteMessage : message) {
      OrderMessage deletedMessage = removeOrderMessage(deleteMessage);
      if (deletedMessage != null) {
        updateCache.add(deletedMessage);
      }
      else {
        debug.error("[updateServiceMessage] Unable to delete... " + deleteMessage.toString(2));
      }
    }

    tellBroadcast(ServiceMessages.newMessage(message.info(), updateCache));
    updateCache.clear();
  }

  /**
   * Unlike tellBroadcast, which sends with this actor as sender, this keeps the original sender.
   */
  void forwardBroadcast(Object message) {
    for (ActorRef listener : listeners) {
      listener.forward(message, getContext());
    }
  }

  void tellBroadcast(Object message) {
    for (ActorRef listener : listeners) {
      listener.tell(message, getSelf());
    }
  }

  private void addListener(ActorRef listener) {
    if (listener == null) {
      debug.error("[addListener] listener is null.");
      return;
    }
    if (listeners.add(listener)) {
      debug.infoFormat("Added listener %s", listener);

      // A size of one means this is the first listener, so the channel subscribes to the bridge.
      // Later listeners get a replay of current data instead.
      if (listeners.size() == 1) {
        debug.info("Sending QUERY_SUBSCRIBE to " + getBridgeRef());
        getBridgeRef().tell(ActorInfo.QUERY_SUBSCRIBE, getSelf());
      }
      else {
        replayDataTo(listener);
      }
    }
    else {
      debug.warnFormat("[addListener] Mapping already exists for listener %s", listener);
    }
  }


  private void removeListener(ActorRef listener) {
    if (listener == null) {
      debug.error("[removeListener] listener is null.");
    }
    if (listeners.remove(listener)) {
      debug.infoFormat("Removed listener %s", listener);

      // With no listeners left the channel unsubscribes from the bridge; otherwise only the
      // departing listener is told CHANNEL_CLEAR.
      if (listeners.isEmpty()) {
        debug.info("Sending QUERY_UNSUBSCRIBE to " + getBridgeRef());
        getBridgeRef().tell(ActorInfo.QUERY_UNSUBSCRIBE, getSelf());
      }
      else {
        invalidateListener(listener);
      }
    }
    else {
      debug.warnFormat("[removeListener] No mapping for listener %s", listener);
    }
  }

  void deleteMessagesByExchange(Set<Integer> badExchanges) {

    // Matches are collected first and removed in a second loop, so removal stays out of the
    // iteration over orderMessages.values().
    for (OrderMessage msg : orderMessages.values()) {
      // field 29 holds the exchange id
      OEFieldLong exchangeField = msg.getLong(29);
      if (exchangeField == null) {
        continue;
      }
      // For example, with badExchanges {5} and messages on exchanges 5, 7 and one without the
      // field, only the first is collected.
      Integer msgExchange = exchangeField.getInteger();

      if (badExchanges.contains(msgExchange)) {
        updateCache.add(msg);
      }
    }

    for (OrderMessage deleteMessage : updateCache) {
      removeOrderMessage(deleteMessage);
    }

    // Every collected message is broadcast as removed, whatever removeOrderMessage returns.
    tellBroadcast(ServiceMessages.newRemoveMessage(getServiceDomain(), updateCache));

    // The size is logged before the cache is cleared, so it reports how many messages were
    // matched.
    debug.infoFormat("REMOVE_BY_EXCHANGE: ServiceDomain=%s, RemoveSize=%d", getServiceDomain().toString(), updateCache.size());

    updateCache.clear();
  }

  /** Override.  Intercept message before forwarding to bridge
   *
   * @return return true if message has been handled
   * @throws Exception
   */
  boolean isOnReceiveHandled(Object message) throws Exception {return false;}

  ActorRef getActorRefFor(Object proxy) {
    // Resolves the actor behind a typed-actor proxy through the TypedActor extension of this
    // context.
    return TypedActor.get(getContext()).getActorRefFor(proxy);
  }

  boolean isNullOrEmpty(Object object) {
     // Returns true for null or an Iterable with no elements; any other object, including an empty
     // array, gives false.
     if (Objects.isNull(object))
       return true;
     if (object instanceof Iterable)
       return Iterables.isEmpty((Iterable<?>)object);
     return false;
  }

  boolean isValidOrderMessage(OrderMessage msg) {
    // A message with a missing or empty order ID is logged and rejected.
    if (Strings.isNullOrEmpty(OrderMessages.getOrderId(msg))) {
      debug.error("Missing Order ID field in message=" + msg.toString(2));
      return false;
    }

    if(!Multilegs.isValidMultilegOrder(msg))
    {
      debug.error("Invalid Multileg OrderMessage . Multileg type = " + Multilegs.getMultilegOrderType(msg)
                + OEMessage.getMultilegOrderConsistency(msg)
                + ", OrderMessage = " + msg.toString(2));
    }
    return true;
  }

  /** Wait for bridge termination or unsubscribe acknowledgement, ignoring all other messages
   */
  private AbstractActor.Receive createShutdownProcedure() {
    // Either the watched bridge's Terminated or its unsubscribe acknowledgement stops this actor.
    // All else is logged and dropped, including listener requests.
    return receiveBuilder()
      .match(Terminated.class, terminated -> {
        debug.info("[ShutdownProcedure] " + terminated + " received from " + getSender() + ".  Shutdown complete.");
        getContext().stop(getSelf());
      })
      .matchEquals(ActorInfo.QUERY_UNSUBSCRIBE_ACK, ack -> {
        debug.info("[ShutdownProcedure] " + ack + " received from " + getSender() + ".  Shutdown complete.");
        getContext().stop(getSelf());
      })
      .matchAny(m -> {
        debug.info("[ShutdownProcedure] SHUTDOWN in progress.  Ignoring message " + m.toString());
      })
      .build();
  }
}
