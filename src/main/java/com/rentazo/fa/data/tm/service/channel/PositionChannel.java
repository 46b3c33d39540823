/*
 * Caches position messages for the position service domain, keyed by order id, and relays them to
 * listeners. A PositionQueryRequest records the requested accounts and the roll-up flag, then goes
 * on to the bridge actor. Position replies come back as ServiceMessages and are routed by their
 * info. Each update passes through injectSubscribedAccountsInto, which reads the account list and
 * flag set by the latest query, so a query must arrive before its data for account fields to be
 * added.
 */
package com.rentazo.fa.data.tm.service.channel;

import akka.actor.ActorRef;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.query.QueryId;
import com.rentazo.fa.data.tm.service.ServiceDomain;
import com.rentazo.fa.data.tm.service.ServiceMessage;
import com.rentazo.fa.data.tm.service.ServiceMessages;
import com.rentazo.fa.data.tm.service.bridge.PositionBridge;
import com.rentazo.fa.data.tm.service.position.PositionQueryRequest;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class PositionChannel extends AbstractChannel {
  /**
   * Replaced, not extended, by each query; while it is empty no account fields are injected.
   */
  private final List<Integer> accountList = Lists.newArrayList();
  private final ActorRef positionBridge = getActorRefFor(PositionBridge.create(getContext(), getSelf()));
  /**
   * Set, together with accountList, only by setPositionQuery.
   */
  private boolean isAggregateAccounts = false;

  @Override
  boolean isOnReceiveHandled(final Object message) throws Exception {
    // Any other type returns false, so the message counts as not handled by this channel.
    if (message instanceof ServiceMessage) {
      serviceMessage((ServiceMessage)message);
    } else if (message instanceof PositionQueryRequest) {
      setPositionQuery((PositionQueryRequest)message);
    } else if (message instanceof QueryId) {
      forwardBroadcast(message);
    } else {
      return false;
    }
    return true;
  }

  @Override
  ActorRef getBridgeRef() {
    return positionBridge;
  }

  @Override
  void replayDataTo(final ActorRef listener) {
    listener.tell(ServiceMessages.newMessage(ActorInfo.POS_PL, orderMessages.values()), getSelf());
  }

  private void setPositionQuery(final PositionQueryRequest positionQuery) {
    // Clearing first keeps accounts from an earlier query out of the new list.
    accountList.clear();
    Iterables.addAll(accountList, positionQuery.getAccounts());
    isAggregateAccounts = positionQuery.isRollupAccountsPL();
    // forward keeps the original sender, so the bridge sees the requester rather than this channel
    // as sender.
    positionBridge.forward(positionQuery, getContext());
  }

  private void serviceMessage(final ServiceMessage serviceMessage) {
    switch (serviceMessage.info()) {
      // query data message
      case POS_QUERY_START:
        queryStart(serviceMessage);
        break;
      // Completion takes the same update path as the response data messages below.
      case POS_QUERY_COMPLETE:
        updateServiceMessage(serviceMessage);
        break;
      // response data message
      case POS_PL:
        updateServiceMessage(serviceMessage);
        break;
      case POS_HISTORY:
        updateServiceMessage(serviceMessage);
        break;
      // command data message
      case POS_CLEAR_POSITION:
        removeServiceMessage(serviceMessage);
        break;
      case POS_CLEAR_HISTORY:
        bustServiceMessage(serviceMessage);
        break;
      // Any other info is ignored.
      default:
        // do nothing
    }
  }

  @Override
  ServiceDomain getServiceDomain() {
    return ServiceDomain.POSITION;
  }

  private void queryStart(final ServiceMessage serviceMessage) {
    // Dropping the cache before broadcasting the start means a later replay holds only positions
    // received for the new query.
    orderMessages.clear();
    tellBroadcast(serviceMessage);
  }

  private void bustServiceMessage(final ServiceMessage serviceMessage) {
    // Each entry added is the cached position matching that message's client key, or null when
    // none matches.
    for (final OrderMessage orderMessage: serviceMessage) {
      updateCache.add(bustOrderMessage(orderMessage));
    }
    // updateCache serves as scratch space: nulls from unmatched messages are dropped here, and the
    // cache is cleared at the end so the next command starts empty. For example, a command with
    // three messages where only the second key is cached broadcasts a one-message list, and if
    // none match nothing is sent.
    final List<OrderMessage> bustedMessages = updateCache.stream().filter(Objects::nonNull).collect(Collectors.toList());
    if (!bustedMessages.isEmpty()) {
      tellBroadcast(ServiceMessages.newMessage(serviceMessage.info(), bustedMessages));
    }
    updateCache.clear();
  }

  @Override
  void addOrderMessage(final OrderMessage orderMessage) {
    // Messages rejected by isValidOrderMessage are not cached; otherwise a message whose order id
    // is already cached replaces the old entry.
    if (!isValidOrderMessage(orderMessage)) {
      return;
    }

    final String orderId = OrderMessages.getOrderId(orderMessage);
    orderMessages.put(orderId, orderMessage);
  }

  @Override
  OrderMessage removeOrderMessage(final OrderMessage orderMessage) {
    final String orderId = OrderMessages.getOrderId(orderMessage);
    orderMessages.remove(orderId);
    // The incoming message is returned, not the cached entry that was removed.
    return orderMessage;
  }

  @Override
  OrderMessage updateOrderMessage(final OrderMessage orderMessage) {
    // Add the subscribed accounts as fields 61746
    final OrderMessage updatedMessage = injectSubscribedAccountsInto(orderMessage);
    // The injected message, not the incoming one, is both cached and returned.
    addOrderMessage(updatedMessage);
    return updatedMessage;
  }

  private OrderMessage bustOrderMessage(final OrderMessage orderMessae) {
    final Optional<String> clientPositionKeyOptional = clientPositionKey(orderMessae);
    if (!clientPositionKeyOptional.isPresent()) {
      return null;
    }

    final String clientPositionKey = clientPositionKeyOptional.get();
    // Linear scan that returns the first cached message whose field 24585 equals the key; the
    // cached entry is left in place.
    for (final OrderMessage posMessage: orderMessages.values()) {
      final String findPosKey = posMessage.getString(24585);
      if (clientPositionKey.equals(findPosKey)) {
        return posMessage;
      }
    }
    return null;
  }

  private OrderMessage injectSubscribedAccountsInto(final OrderMessage message) {
    // Injection needs all three: a non-empty account list, the roll-up flag set, and a message
    // accepted by OrderMessages.isPLMessage; otherwise the message is returned unchanged.
    if (accountList.isEmpty()) {
      return message;
    }
    if (!isAggregateAccounts) {
      return message;
    }
    if (!OrderMessages.isPLMessage(message)) {
      return message;
    }

    final ImmutableList.Builder<OEField> accountFields = ImmutableList.builder();
    // One field per account in list order, e.g. accounts [7, 12] add two 61746 fields holding 7
    // and 12.
    for (final Integer account: accountList) {
      accountFields.add(new OEFieldLong(61746, account.intValue()));
    }
    return message.addOEFields(accountFields.build());
  }

  // the client position key is held in field 24585
  static Optional<String> clientPositionKey(final OrderMessage message) {
    // Absent when the message has no string at that field.
    return Optional.fromNullable(message.getString(24585));
  }
}
