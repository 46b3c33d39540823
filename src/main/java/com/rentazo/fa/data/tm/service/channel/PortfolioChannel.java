/*
 * Caches portfolio targets keyed by target ID and applies incoming service messages to that cache:
 * targets are added, modified, merged from deltas, removed, or passed on unchanged for validation.
 * Trader actions are merged into the cached target. While the cache is empty, as it is right after
 * a query start, trader actions are parked per target ID and replayed once query completion has
 * added targets. Adds and modifies also run an auto-accept check that can send an accept for
 * targets assigned to the logged-on user. Query requests are forwarded to a bridge actor created
 * with this channel.
 */
package com.rentazo.fa.data.tm.service.channel;

import akka.actor.ActorRef;

import com.google.common.collect.HashBiMap;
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
import com.rentazo.fa.data.tm.service.PortfolioService;
import com.rentazo.fa.data.tm.service.ServiceDomain;
import com.rentazo.fa.data.tm.service.ServiceMessage;
import com.rentazo.fa.data.tm.service.ServiceMessages;
import com.rentazo.fa.data.tm.service.bridge.PortfolioBridge;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioQueryRequest;

import java.util.Set;

public class PortfolioChannel extends AbstractChannel {

    /**
     * One bridge actor per channel, built from this actor's context and self; getBridgeRef returns
     * the same reference.
     */
    private final ActorRef portfolioBridgeRef = getActorRefFor(PortfolioBridge.create(getContext(),
                                                                                      getSelf()));
    /**
     * Parked trader actions, at most one per target ID, so a later action for the same target
     * replaces the earlier one. As a bimap it lets a parked message be removed by value through
     * inverse(), and HashBiMap rejects putting a value that is already held under a different key.
     */
    private final HashBiMap<Long, ServiceMessage> unmatchedTraderActions = HashBiMap.create();

    @Override
    boolean isOnReceiveHandled(final Object message) throws Exception {
        // Returns false for anything other than service messages and query requests so the caller
        // can handle it; forwarding lets the bridge reply to the original requester.
        if (message instanceof ServiceMessage) {
            serviceMessage((ServiceMessage) message);
        } else if (message instanceof PortfolioQueryRequest) {
            portfolioBridgeRef.forward(message,
                                       getContext());
        } else {
            return false;
        }
        return true;
    }

    private void serviceMessage(ServiceMessage serviceMessage) {
        // Unknown infos are ignored. Query completion is first stored like a target, which fills
        // the cache, and only then checked against parked trader actions, so the actions can find
        // their targets.
        switch (serviceMessage.info()) {
            case PORTFOLIO_QUERY_START:
                queryStart(serviceMessage);
                break;
            case PORTFOLIO_QUERY_COMPLETE:
                addServiceMessage(serviceMessage);
                checkForUnmatchedTraderActions(serviceMessage);
                break;
            case PORTFOLIO_TARGET:
                addServiceMessage(serviceMessage);
                break;
            case PORTFOLIO_TARGET_MODIFY:
                updateServiceMessage(serviceMessage);
                break;
            case PORTFOLIO_TARGET_DELTA:
                deltaServiceMessage(serviceMessage);
                break;
            case PORTFOLIO_TARGET_VALIDATE:
                validateServiceMessage(serviceMessage);
                break;
            case PORTFOLIO_TARGET_REMOVE:
                removeServiceMessage(serviceMessage);
                break;
            case TRADER_ACTION:
                addTraderActionMessage(serviceMessage);
                break;
            case TRADER_ACTION_REMOVE:
                removeTraderActionMessage(serviceMessage);
                break;
            default:
                break;
        }
    }

    private void checkForUnmatchedTraderActions(final ServiceMessage serviceMessage) {
        // An empty cache after completion means no targets arrived, so parked actions stay parked.
        if (orderMessages.isEmpty()) {
            return;
        }
        // Passing the completion message makes addTraderActionMessage look up each of its entries
        // that is not itself a trader action in the parked map by target ID.
        if (!unmatchedTraderActions.isEmpty()) {
            addTraderActionMessage(serviceMessage);
        }
    }

    private void addTraderActionMessage(final ServiceMessage serviceMessage) {
        //If orderMessages is empty, then we are currently still receiving the bulk data from the channel
        //Save this action message until we receive a query complete
        if (orderMessages.isEmpty()) {
            addServiceMessageToUnmatchedTraderActions(serviceMessage);
            return;
        }
        // Each trader-action entry applies the whole service message. Other entries, such as
        // targets from a query completion, instead replay any action parked under their target ID.
        for (OrderMessage orderMessage : serviceMessage) {

            if (OrderMessages.isTraderActionMessage(orderMessage)) {
                traderActionServiceMessage(serviceMessage);
            } else {
                Long targetID = OrderMessages.getTargetId(orderMessage);
                // A target with nothing parked is skipped.
                ServiceMessage taMessage = unmatchedTraderActions.get(targetID);
                if (taMessage != null) {
                    traderActionServiceMessage(taMessage);
                }
            }
        }
    }

    private void removeTraderActionMessage(final ServiceMessage serviceMessage) {
        // A removal that arrives while the cache is empty cancels the parked actions for its targets.
        if (orderMessages.isEmpty()) {
            for (OrderMessage orderMessage : serviceMessage) {
                unmatchedTraderActions.remove(OrderMessages.getTargetId(orderMessage));
            }
            return;
        }
        // With targets cached, the action fields are stripped from each target and the results are
        // broadcast.
        removeTraderActionServiceMessage(serviceMessage);
    }

    private void addServiceMessageToUnmatchedTraderActions(final ServiceMessage serviceMessage) {
        // Each entry is wrapped in its own service message with the original info, so a
        // multi-target message is parked as separate per-target actions.
        for (OrderMessage orderMessage : serviceMessage) {
            final Long id = OrderMessages.getTargetId(orderMessage);
            unmatchedTraderActions.put(id,
                                       ServiceMessages.newMessage(serviceMessage.info(), orderMessage));
        }
    }

    /**
     * Merges each action into its cached target, collects the results in the shared updateCache
     * and broadcasts them as one message with the action's info. Entries whose target is missing
     * are logged and left out of the broadcast.
     */
    void traderActionServiceMessage(final ServiceMessage serviceMessage) {
        for (OrderMessage orderMessage : serviceMessage) {

            OrderMessage updatedMessage = traderActionOrderMessage(orderMessage);
            if (updatedMessage != null) {
                updateCache.add(updatedMessage);
            } else {
                debug.error("[updateServiceMessage] Unable to apply update... "
                            + orderMessage.toString(2));
            }
        }

        tellBroadcast(ServiceMessages.newMessage(serviceMessage.info(),
                                                 updateCache));
        // updateCache is shared, so it is emptied right after the broadcast; leaving it filled
        // would resend these updates with the next batch.
        updateCache.clear();
        // Removes the parked entry whose value equals this message, so a replayed action is not
        // replayed again; if no parked value equals it, nothing changes.
        unmatchedTraderActions.inverse().remove(serviceMessage);
    }

    /**
     * Mirrors traderActionServiceMessage, but strips the action fields from each cached target
     * instead of adding them.
     */
    void removeTraderActionServiceMessage(final ServiceMessage serviceMessage) {
        for (OrderMessage orderMessage : serviceMessage) {

            OrderMessage updatedMessage = removeTraderActionOrderMessage(orderMessage);
            if (updatedMessage != null) {
                updateCache.add(updatedMessage);
            } else {
                debug.error("[updateServiceMessage] Unable to apply update... "
                            + orderMessage.toString(2));
            }
        }

        tellBroadcast(ServiceMessages.newMessage(serviceMessage.info(),
                                                 updateCache));
        updateCache.clear();
        unmatchedTraderActions.inverse().remove(serviceMessage);
    }


    @Override
    ServiceDomain getServiceDomain() {
        return ServiceDomain.PORTFOLIO;
    }

    private void queryStart(ServiceMessage serviceMessage) {
        // Emptying the cache also marks the bulk load as under way: trader actions arriving before
        // the first target is stored are parked rather than applied.
        orderMessages.clear();
        tellBroadcast(serviceMessage);

    }

    private void deltaServiceMessage(ServiceMessage serviceMessage) {

        // A delta for an uncached target under force-all-delta comes back null and is left out.
        // The remaining results are broadcast together, and the shared buffer is then cleared.
        for (OrderMessage orderMessage : serviceMessage) {

            OrderMessage updatedMessage = deltaOrderMessage(orderMessage);
            if (updatedMessage != null) {
                updateCache.add(updatedMessage);
            }
        }
        tellBroadcast(ServiceMessages.newMessage(serviceMessage.info(),
                                                 updateCache));
        updateCache.clear();

    }

    private void validateServiceMessage(ServiceMessage serviceMessage) {
        // The cache is not touched; the message is rewrapped with the same info and broadcast.
        tellBroadcast(ServiceMessages.newMessage(serviceMessage.info(),
                                                 serviceMessage));
    }

    @Override
    void addOrderMessage(OrderMessage orderMessage) {
        // The auto-accept check runs before storing; a target with the same ID replaces the cached
        // one.
        processAutoAccept(orderMessage);

        Long targetId = OrderMessages.getTargetId(orderMessage);
        orderMessages.put(targetId,
                          orderMessage);
    }

    @Override
    OrderMessage updateOrderMessage(OrderMessage orderMessage) {

        // Auto-accept is checked even when the update is then rejected for having no cached
        // target.
        processAutoAccept(orderMessage);

        Long targetId = OrderMessages.getTargetId(orderMessage);

        // Removing first means a failed lookup leaves the map unchanged, while a found target is
        // put back below in merged form.
        OrderMessage currentMessage = orderMessages.remove(targetId);
        // No cached target: the failure goes to the error bus and the log, null is returned and
        // nothing is stored.
        if (currentMessage == null) {

            final String busMessage = "Portfolio Service Failure (1022/1030). Received delta message (targetId="
                                      + targetId + ") which has no source message. "
                                      + "Please refresh data. (tag:NEOCLEZ-217)";

            TMSystem.errorBus().publish(ErrorEnvelope.create(ErrorTopic.ORDER_SERVICE,
                                                             "Error: " + busMessage));
            debug.error(busMessage + "<<LEVEL_2>>"
                        + orderMessage.toString(2));
            return null;
        }

        // Fields listed in UPDATE_FIELDS are taken only from the update, so a listed field that
        // the update omits is cleared.
        final OrderMessage updatedMessage = updatePortfolioTargetMessage(currentMessage,
                                                                         orderMessage);
        orderMessages.put(targetId,
                          updatedMessage);
        return updatedMessage;
    }

    OrderMessage traderActionOrderMessage(OrderMessage orderMessage) {

        Long targetId = OrderMessages.getTargetId(orderMessage);

        // Same remove-then-put pattern as updateOrderMessage: a trader action for an unknown
        // target is reported and yields null, with no change to the cache.
        OrderMessage currentMessage = orderMessages.remove(targetId);
        if (currentMessage == null) {

            final String busMessage = "Portfolio Service Failure (1022/1030). Received trader action (targetId="
                                      + targetId + ") which has no source message.";

            TMSystem.errorBus().publish(ErrorEnvelope.create(ErrorTopic.ORDER_SERVICE,
                                                             "Error: " + busMessage));
            debug.error(busMessage + "<<LEVEL_2>>"
                        + orderMessage.toString(2));
            return null;
        }

        final OrderMessage updatedMessage = addTraderActionInfo(currentMessage,
                                                                orderMessage);
        orderMessages.put(targetId,
                          updatedMessage);
        return updatedMessage;
    }

    OrderMessage removeTraderActionOrderMessage(OrderMessage orderMessage) {

        Long targetId = OrderMessages.getTargetId(orderMessage);

        // Like traderActionOrderMessage, but the cached target keeps everything except the trader
        // action fields.
        OrderMessage currentMessage = orderMessages.remove(targetId);
        if (currentMessage == null) {

            final String busMessage = "Portfolio Service Failure (1022/1030). Received trader action (targetId="
                                      + targetId + ") which has no source message.";

            TMSystem.errorBus().publish(ErrorEnvelope.create(ErrorTopic.ORDER_SERVICE,
                                                             "Error: " + busMessage));
            debug.error(busMessage + "<<LEVEL_2>>"
                        + orderMessage.toString(2));
            return null;
        }

        final OrderMessage updatedMessage = removeTraderActionInfo(currentMessage,
                                                                   orderMessage);
        orderMessages.put(targetId,
                          updatedMessage);
        return updatedMessage;
    }

    private OrderMessage deltaOrderMessage(OrderMessage orderMessage) {

        final Long targetId = OrderMessages.getTargetId(orderMessage);

        // Three outcomes. A cached target is merged and stored. A missing target under
        // force-all-delta gives null, so nothing is broadcast for it. Any other missing target is
        // logged, and the delta itself is returned, so it is broadcast but not stored.
        final OrderMessage currentMessage = orderMessages.remove(targetId);
        if (currentMessage == null) {

            if (PortfolioService.isForceAllDelta(orderMessage)) {
                // Can get delta where no pre-existing message
                return null;
            }

            debug.error("[delta] No OrderMessage found for targetId="
                        + targetId);
            return orderMessage;
        }

        final OrderMessage updatedMessage = deltaPortfolioTargetMessage(currentMessage,
                                                                        orderMessage);
        orderMessages.put(targetId,
                          updatedMessage);
        return updatedMessage;
    }

    @Override
    OrderMessage removeOrderMessage(final OrderMessage orderMessage) {

        final Long deleteTargetId = OrderMessages.getTargetId(orderMessage);
        // Removing an unknown target ID changes nothing; the incoming message is returned either
        // way.
        orderMessages.remove(deleteTargetId);

        return orderMessage;
    }

    @Override
    void replayDataTo(final ActorRef listener) {
        // Sends every cached target in one PORTFOLIO_TARGET message with this channel as sender;
        // parked trader actions are not included.
        listener.tell(ServiceMessages.newMessage(ActorInfo.PORTFOLIO_TARGET,
                                                 orderMessages.values()),
                      getSelf());
    }

    @Override
    ActorRef getBridgeRef() {
        return portfolioBridgeRef;
    }

    private static OrderMessage updatePortfolioTargetMessage(final OrderMessage currentMessage,
                                                             final OrderMessage updateMessage) {

        // Example: a cached target with fields 60 and 999, updated by a message holding only 45,
        // ends up with 999 and 45. Field 60 is dropped because it is in UPDATE_FIELDS and absent
        // from the update, while 999 is not listed and survives.
        final OrderMessageBuilder builder = ImmutableOrderMessage.builder().setType(currentMessage.getType());

        final Iterable<OEField> fields = currentMessage.getAllFields();
        for (OEField field : fields) {
            if (!UPDATE_FIELDS.contains(field.getID())) {
                builder.addField(field);
            }
        }

        final Iterable<OEField> updateFields = updateMessage.getAllFields();
        for (OEField updateField : updateFields) {
            builder.replaceField(updateField);
        }

        return builder.build();
    }

    private static OrderMessage addTraderActionInfo(final OrderMessage currentMessage,
                                                    final OrderMessage updateMessage) {

        // Unlike updatePortfolioTargetMessage, every cached field is kept; the action's fields are
        // applied afterwards through replaceField, so they come last in the order of steps.
        final OrderMessageBuilder builder = ImmutableOrderMessage.builder().setType(currentMessage.getType());

        final Iterable<OEField> fields = currentMessage.getAllFields();
        for (OEField field : fields) {
            builder.addField(field);
        }

        final Iterable<OEField> updateFields = updateMessage.getAllFields();
        for (OEField updateField : updateFields) {
            builder.replaceField(updateField);
        }

        return builder.build();
    }

    private static OrderMessage removeTraderActionInfo(final OrderMessage currentMessage,
                                                       final OrderMessage updateMessage) {

        final OrderMessageBuilder builder = ImmutableOrderMessage.builder().setType(currentMessage.getType());

        final Iterable<OEField> fields = currentMessage.getAllFields();
        for (OEField field : fields) {

            // Trader action fields are dropped, all others are kept
            switch (field.getFieldId()) {
                case 38150:
                case 38156:
                case 38157:
                case 38160:
                case 38161:
                case 38162:
                case 38163:
                case 38164:
                case 38165:
                case 38166:
                case 38167:
                case 38168:
                case 38169:
                case 38170:
                case 38171:
                case 38172:
                    continue;
                default:
                    builder.addField(field);
                    break;
            }
        }

        return builder.build();
    }

    /*
     * Merges the delta fields into the existing message.
     */
    private static OrderMessage deltaPortfolioTargetMessage(OrderMessage oldMessage,
                                                            OrderMessage deltaMessage) {

        return oldMessage.merge(deltaMessage);
    }

    private static void processAutoAccept(OrderMessage message) {

        // Accept is sent only if all of these hold: field 36904 equals 36911, field 36905 is
        // present and false, the tms.autoAccept setting is true (false when unset), and the
        // assigned user equals the logged-on user name.
        if (message == null) {
            return;
        }

        final OEFieldLong fieldLong = message.getLong(36904);
        if (fieldLong == null) {
            return;
        }

        int targetState = fieldLong.getInteger();

        if (targetState != 36911) {
            return;
        }

        final OEFieldBoolean isAcceptedField = message.getBoolean(36905);
        if (isAcceptedField == null || isAcceptedField.getBoolean()) {
            //Nothing to do when the accepted flag is missing or already set
            return;
        }

        final OrderEntryDefaults defaults = OESettingsData.getDefaults();
        boolean doAutoAccept = defaults.getBooleanProperty(null,
                                                           "tms.autoAccept",
                                                           false);
        String assignedUserName = getAssignedUserName(message);
        // A null assigned user never matches, and the name comparison is case-sensitive.
        if (doAutoAccept && assignedUserName != null && assignedUserName.equals(TargetUtil.getLogonUserName())) {
            TargetUtil.sendAcceptTarget(message);
        }
    }

    private static String getAssignedUserName(OrderMessage oeMessage) {
        // Field 517 takes precedence; field 9 is used only when 517 is absent, and null comes back
        // when neither is set.
        String assignedUser = oeMessage.getString(517);
        if (assignedUser == null) {
            assignedUser = oeMessage.getString(9);
        }
        return assignedUser;
    }

    /**
     * Field IDs that updatePortfolioTargetMessage takes only from the update message, so cached
     * values for these IDs are discarded on every modify. The set is immutable.
     */
    public static final Set<Integer> UPDATE_FIELDS = new ImmutableSet.Builder<Integer>().add(60)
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
