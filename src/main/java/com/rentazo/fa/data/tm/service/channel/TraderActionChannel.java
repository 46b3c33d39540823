/*
 * Caches trader-action messages keyed by target id and keeps them current from start, stop and
 * remove service messages, while query requests go straight to the bridge actor. Add and update
 * both run an auto-accept check first, which may send an accept for an unaccepted target assigned
 * to the logged-on user. An update is a delta: it is merged into the cached source message by
 * dropping every UPDATE_FIELDS id from the source and laying the delta's fields over it. A delta
 * with no cached source is reported on the error bus instead. Replays send the whole cache as one
 * PORTFOLIO_TARGET message.
 */
package com.rentazo.fa.data.tm.service.channel;

import akka.actor.ActorRef;

import com.google.common.collect.ImmutableSet;
import com.rentazo.fa.data.oe.ImmutableOrderMessage;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessageBuilder;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.bus.ErrorEnvelope;
import com.rentazo.fa.data.tm.bus.ErrorTopic;
import com.rentazo.fa.data.tm.service.ServiceDomain;
import com.rentazo.fa.data.tm.service.ServiceMessage;
import com.rentazo.fa.data.tm.service.ServiceMessages;
import com.rentazo.fa.data.tm.service.bridge.TraderActionBridge;
import com.rentazo.fa.data.tm.service.traderaction.TraderActionQueryRequest;

import java.util.Set;

public class TraderActionChannel extends AbstractChannel {
  /**
   * Built from this actor's context and self reference; getBridgeRef hands out this same
   * reference.
   */
  private final ActorRef portfolioBridgeRef = getActorRefFor(TraderActionBridge.create(getContext(), getSelf()));

  @Override
  boolean isOnReceiveHandled(final Object message) throws Exception {
    if (message instanceof ServiceMessage) {
      serviceMessage((ServiceMessage)message);
    } else if (message instanceof TraderActionQueryRequest) {
      // forward keeps the original sender, so the bridge sees the requester as sender.
      portfolioBridgeRef.forward(message, getContext());
    } else {
      return false;
    }
    return true;
  }

  private void serviceMessage(final ServiceMessage serviceMessage) {
    switch (serviceMessage.info()) {
      case TRADER_ACTION_START:
        queryStart(serviceMessage);
        break;
      case TRADER_ACTION_STOP:
        // Unlike a start, a stop leaves the cache in place.
        addServiceMessage(serviceMessage);
        break;

     case TRADER_ACTION_REMOVE:
        removeServiceMessage(serviceMessage);
        break;

      // Any other info is ignored.
      default:
        // do nothing
    }
  }

  @Override
  ServiceDomain getServiceDomain() {
    return ServiceDomain.TRADERACTION;
  }

  private void queryStart(final ServiceMessage serviceMessage) {
    // Clearing before the broadcast means later deltas only find source messages received after
    // this start.
    orderMessages.clear();
    tellBroadcast(serviceMessage);
  }

  @Override
  void addOrderMessage(final OrderMessage orderMessage) {
    // Runs for every message before caching, so re-adding a target that is already cached
    // re-checks auto-accept and replaces the entry.
    processAutoAccept(orderMessage);
    final Long targetId = OrderMessages.getTargetId(orderMessage);
    orderMessages.put(targetId, orderMessage);
  }

  @Override
  OrderMessage updateOrderMessage(final OrderMessage orderMessage) {
    processAutoAccept(orderMessage);
    final Long targetId = OrderMessages.getTargetId(orderMessage);
    // Removing first leaves no entry if the delta cannot be applied; the merged result is put back
    // under the same id.
    final OrderMessage currentMessage = orderMessages.remove(targetId);
    // a delta message without a source message cannot be applied
    if (currentMessage == null) {
      final String busMessage = "Portfolio Service Failure (1022/1030). " +
        "Received delta message (targetId=" + targetId + ") which has no source message. " +
        "Please refresh data. (tag:NEOCLEZ-217)";
      // The failure goes to both the error bus and the debug log, the log also dumping the delta
      // at level 2, and null is returned.
      TMSystem.errorBus().publish(ErrorEnvelope.create(ErrorTopic.ORDER_SERVICE, "Error: " + busMessage));
      debug.error(busMessage + "<<LEVEL_2>>" + orderMessage.toString(2));
      return null;
    }
    final OrderMessage updatedMessage = updatePortfolioTargetMessage(currentMessage, orderMessage);
    orderMessages.put(targetId, updatedMessage);
    return updatedMessage;
  }

  @Override
  OrderMessage removeOrderMessage(final OrderMessage orderMessage) {
    final Long deleteTargetId = OrderMessages.getTargetId(orderMessage);
    // Removal is by target id only; the incoming message is returned, not the cached one.
    orderMessages.remove(deleteTargetId);
    return orderMessage;
  }

  @Override
  void replayDataTo(final ActorRef listener) {
    listener.tell(ServiceMessages.newMessage(ActorInfo.PORTFOLIO_TARGET, orderMessages.values()), getSelf());
  }

  @Override
  ActorRef getBridgeRef() {
    return portfolioBridgeRef;
  }

  private static OrderMessage updatePortfolioTargetMessage(final OrderMessage currentMessage,
                                                           final OrderMessage updateMessage) {
    // The result keeps the current message's type, whatever type the delta has.
    final OrderMessageBuilder builder = ImmutableOrderMessage.builder().setType(currentMessage.getType());
    // remove fields based on our approved list
    final Iterable<OEField> fields = currentMessage.getAllFields();
    for (final OEField field: fields) {
      // Example: current fields {60, 9} and delta {9}. Field 60 is listed in UPDATE_FIELDS and is
      // dropped because the delta no longer carries it. Field 9 is unlisted, so it is kept here
      // and then replaced by the delta's 9 below.
      if (!UPDATE_FIELDS.contains(field.getID())) {
        builder.addField(field);
      }
    }
    // now add the original fields from the update message, these will replace the current fields
    final Iterable<OEField> updateFields = updateMessage.getAllFields();
    for (final OEField updateField: updateFields) {
      builder.replaceField(updateField);
    }
    return builder.build();
  }

  @SuppressWarnings("unused")
  private static OrderMessage deltaPortfolioTargetMessage(final OrderMessage oldMessage,
                                                          final OrderMessage deltaMessage) {
    return oldMessage.merge(deltaMessage);
  }

  private static void processAutoAccept(final OrderMessage message) {
    if (message == null) {
      return;
    }

    // auto accept only applies to messages carrying a target state (field 36904)
    final OEFieldLong fieldLong = message.getLong(36904);
    if (fieldLong == null) {
      return;
    }

    final int targetState = fieldLong.getInteger();
    // only target state 36911 is processed, others are ignored
    if (targetState != 36911) {
      return;
    }

    // A missing 36905 field skips auto-accept, just as an already accepted target does.
    final OEFieldBoolean isAcceptedField = message.getBoolean(36905);
    if (isAcceptedField == null) {
      return;
    }

    final boolean isAccepted = isAcceptedField.getBoolean();
    if (isAccepted) {
      return;
    }

    // get default settings
    final OrderEntryDefaults defaults = OESettingsData.getDefaults();
    // Read on each call and false when unset, so no accept is sent unless the setting is enabled.
    final boolean doAutoAccept = defaults.getBooleanProperty(null, "tms.autoAccept", false);
    if (doAutoAccept) {
      final String assignedUserName = getAssignedUserName(message);
      final String userName = TargetUtil.getLogonUserName();
      // A null assigned user never matches, so a target with neither field 517 nor 9 is not
      // auto-accepted.
      if (assignedUserName != null && assignedUserName.equals(userName)) {
        TargetUtil.sendAcceptTarget(message);
      }
    }
  }

  private static String getAssignedUserName(final OrderMessage oeMessage) {
    // Field 517 takes precedence; field 9 is read only when 517 has no string, and null is
    // returned when neither has one.
    String assignedUser = oeMessage.getString(517);
    if (assignedUser == null) {
      assignedUser = oeMessage.getString(9);
    }
    return assignedUser;
  }

  /**
   * Ids of fields that a delta fully owns: the merge drops them from the cached message, so each
   * survives only if the delta carries it. Unlisted fields survive unless the delta supplies a
   * replacement.
   */
  public static final Set<Integer> UPDATE_FIELDS = ImmutableSet.<Integer>builder()
    .add(60)
    .add(348)
    .add(790)
    .add(517)
    .add(36903)
    .add(22)
    .add(36873)
    .add(31)
    .add(1338)
    .add(709)
    .add(596)
    .add(597)
    .add(598)
    .add(599)
    .add(600)
    .add(36944)
    .add(717)
    .add(61)
    .add(112)
    .add(111)
    .add(595)
    .add(36904)
    .add(36905)
    .add(384)
    .add(104)
    .add(45)
    .add(1338)
    .add(1321)
    .add(1320)
    .add(280)
    .add(283)
    .add(284)
    .add(285)
    .add(286)
    .add(1006)
    .add(36981)
    .build();
}
