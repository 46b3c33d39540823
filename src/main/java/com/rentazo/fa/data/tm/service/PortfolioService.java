/*
 * Routes incoming order messages for one portfolio service instance to its listeners, and tracks
 * the client query ids and context ids that tie server responses to subscriptions. Bus events pass
 * the service filter in handleMessage, then processMessage dispatches by message ID to fire*
 * methods, most of which call the listener matched by the message and then every broadcast
 * listener. Supervisor message IDs go through handleSupervisorMessage and reach listeners as actor
 * messages. The contextIDs bimap is shared by unsubscribe, supervisor handling, query checks and
 * context-failure handling, and records which client query id owns each context id. Answers to the
 * query checks from getQueryCheckMessages make flagged listeners re-query or refresh their
 * context.
 */
package com.rentazo.fa.data.tm.service;

import akka.actor.ActorRef;
import akka.actor.TypedActor;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.rentazo.fa.data.oe.ImmutableOrderMessage;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessageBuilder;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.query.AbstractQueryRequest;
import com.rentazo.fa.data.tm.query.PortfolioQueryId;
import com.rentazo.fa.data.tm.query.QueryId;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioMessageReceivedEvent;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioQueryRequest;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioServiceListener;
import com.rentazo.fa.data.tm.user.UserStates;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.StreamSupport;

public class PortfolioService extends AbstractService<PortfolioServiceListener, PortfolioQueryId> {
	/**
	 * The two 64K-wide id ranges: the top 16 bits identify the range and the low 16 bits count
	 * within it, which is what the masks in isTradeManagerPortfolioType and
	 * isTargetPluginPortfolioType test.
	 */
	public static final int PORTFOLIO_ID_START = 0x7a7a0000;
	public static final int PORTFOLIO_ID_END =   0x7a7affff;
	public static final int PLUGIN_ID_START =    0x12120000;
	public static final int PLUGIN_ID_END =      0x1212ffff;
	/**
	 * Maps a client query id to its context id in both directions. Being a bimap, each context id
	 * belongs to at most one client query id, so the inverse lookup in
	 * handleOverviewQueryCheckResponse is unambiguous.
	 */
	private final BiMap<Integer, String> contextIDs;
	private final int idStart;
	private final int idEnd;

	public PortfolioService(final int serviceId) {
		super(serviceId);
		this.contextIDs = HashBiMap.create();
		// Service 1022 draws client query ids from the portfolio range, and every other service id
		// draws from the plugin range. idCurrent starts at the range start, so the first id handed
		// out is the range start itself.
		this.idStart = serviceId == 1022 ? PORTFOLIO_ID_START : PLUGIN_ID_START;
		this.idEnd =   serviceId == 1022 ? PORTFOLIO_ID_END :   PLUGIN_ID_END;
		idCurrent = idStart;
	}

	@Override
	public void postStop() {
		// Context registrations live only in this instance, so they are dropped before the base
		// class cleanup runs.
		contextIDs.clear();
		super.postStop();
	}

	/**
	 * Gets the next sequental and unique clientQueryId for clients to use when subscribing to a new QueryRequest.
	 * @return int clientQueryId
	 */
	@Override
	Integer nextClientQueryId() {
		// Wrap-around check. When idCurrent is 0x7a7affff it is returned and bumped to 0x7a7b0000.
		// On the next call that value exceeds idEnd, so counting restarts at 0x7a7a0000. At most
		// 65536 ids are live before reuse.
		if (idCurrent > idEnd) {
			idCurrent = idStart;
		}
		return idCurrent++;
	}

	@Override
	public String getServiceEventKey() {
		return "PortfolioMessageReceivedEvent";
	}	

	@Override
	Optional<PortfolioQueryId> createQueryId(OrderMessage orderMessage) {
		// The type field carries the client query id and field 36920 the server query id. Both are
		// required, and a missing one yields empty rather than a partial id. The context id from
		// field 37635 may be absent, which marks a standard, non-context query.
		OEField clientQueryIdField = orderMessage.getType();
		OEField serverQueryIdField = orderMessage.getLong(36920);
		if (clientQueryIdField == null || serverQueryIdField == null) {
			debug.error("Missing queryId fields. " + orderMessage.toString(2));
			return Optional.empty();
		}
		Integer clientQueryId = clientQueryIdField.getDataAsInt();
		Integer serverQueryId = serverQueryIdField.getDataAsInt();
		String contextId = orderMessage.getString(37635);
		PortfolioQueryId qid = new PortfolioQueryId(clientQueryId, serverQueryId, contextId);
		return Optional.of(qid);
	}

	@Override
	OrderMessage createQueryClearMessage(QueryId queryId) {
		PortfolioQueryId pQueryId = (PortfolioQueryId) queryId;
		final ImmutableOrderMessage.Builder messageBuilder = ImmutableOrderMessage.builder();

		// Context queries are cleared with type 37645 and must name their context id. Standard
		// queries use type 36922 and carry only the two query ids.
		if (pQueryId.contextId != null) {
			messageBuilder
				.setType(37645, queryId.clientQueryId)
				.setString(37635, pQueryId.contextId)
				.setInteger(36920, queryId.serverQueryId);
		}
		else {
			messageBuilder
				.setType(36922, queryId.clientQueryId)
				.setInteger(36920, queryId.serverQueryId);

		}
		return messageBuilder.build();
	}

	@Override
	public void subscribe(AbstractQueryRequest queryRequest, PortfolioServiceListener listener) {
		// The base subscription always happens first. The user status registration below is only
		// added for service 1022 and only for non-context PortfolioQueryRequest instances.
		super.subscribe(queryRequest, listener);

		if (serviceId != 1022) {
			return;
		}
		if (!(queryRequest instanceof PortfolioQueryRequest)) {
			return;
		}
		PortfolioQueryRequest portfolioRequest = (PortfolioQueryRequest) queryRequest;
		if (portfolioRequest.isContextQuery()) {
			return;
		}
		TargetUtil.registerUserStatus();
	}

	/**
	 * Unregisters a {@link PortfolioServiceListener} and removes the listener's
	 * clientQueryId from the service.
	 * @param listener
	 */
	@Override
	public void unsubscribe(final PortfolioServiceListener listener) {
		if (listener == null) {
			return;
		}
		Integer clientQueryId = getClientQueryIdFrom(listener);
		// Removing from contextIDs both tests and unregisters in one step. A non-null result means
		// the listener held a context query, which is torn down here instead of by the base class
		// unsubscribe.
		String contextId = contextIDs.remove(clientQueryId);
		if (contextId != null) {
			// It's a context query
			unwatchListener(clientQueryId, listener);
			// The acknowledgement is sent before the client id leaves the transient set, the same
			// tear-down the base path would perform for a standard query.
			sendQueryAckToListener(listener, ActorInfo.QUERY_UNSUBSCRIBE_ACK);
			transientClientQueryIDs.remove(clientQueryId);
			debug.infoFormat("Unregistered context.  clientQueryId=%d, contextId=%s", clientQueryId, contextId);
		}
		else {
			// It's a standard query
			super.unsubscribe(listener);
		}
	}

	/**
	 * Responsible for handling all {@link OEMessageReceivedEvent} messages published to the bus.
	 * @param event {@link OEMessageReceivedEvent}
	 */
	@Override
	public void handleMessage(final OEMessageReceivedEvent event) {
		// Filter only the appropriate message events
		if (!(event instanceof PortfolioMessageReceivedEvent)) {
			return;
		}
		PortfolioMessageReceivedEvent messageEvent = (PortfolioMessageReceivedEvent)event;
		// Several service instances share the bus, so each one only handles events tagged with its
		// own serviceId.
		if (messageEvent.getServiceId() != this.serviceId) {
			return;
		}
		super.handleMessage(event);
	}

	@Override
	void processMessage(OrderMessage message) {
		// Unsupported messages stop here without reaching the base class. Every supported message
		// falls through to super.processMessage after the switch, including those ignored by an
		// empty case.
		if (!isSupportedOrderMessage(message)) {
			return;
		}
		int messageID = message.getID();
		switch (messageID) {
			case 1571:
				fireValidate(message); break;
			case 20480:
				break;

			case 36896:
				// Target create and modify messages are rewritten by the field-copying helper
				// before dispatch, so listeners receive the returned copy rather than the
				// original.
				message = MockSchonfeldTargetFields.copyCustomToNewTargetFields(message);
				fireCreateNewTarget(message);
				break;

			case 36898:
				message = MockSchonfeldTargetFields.copyCustomToNewTargetFields(message);
				fireModifyTarget(message);
				break;

			case 36943:
				fireRemoveTarget(message);
				break;

			case 36925:
				fireDeltaTarget(message);
				break;

			case 36929:
				firePortfolioInfo(message);
				break;

			case 36933:
				firePortfolioInfoRecalc(message);
				break;

			case 36935:
				fireTargetInfo(message);
				break;

			case 36919:
				fireQueryStart(message);
				break;

			case 36921:
				fireQueryComplete(message);
				break;

			case 36923:
				handleQueryCheckResponse(message);
				break;

			case 36970:
				handleQueryCheckResponse2(message);
				break;

			case 36899:
				fireUserStatus(message);
				break;

			case 36949:
				fireReQuery(message);
				break;

			case 36975:
				handleQueryClearExchanges(message);
				break;

			case 36906:
			case 535:
			case 870:
				break;

			case 36952:
				firePortfolioNotification(message);
				break;

			case 38146:
				fireTraderAction(message);
				break;

			case 38147:
				fireTraderActionRemove(message);
				break;

			default:
				// Supervisor IDs 37632 to 37657 are only handled on service 1022. Other unhandled
				// IDs in 36897 to 36942 are logged as unknown, and anything else is ignored
				// silently.
				if (serviceId == 1022 && messageID >= 37632 && messageID <= 37657) {
					handleSupervisorMessage(messageID, message);
				}
				else if (messageID > 36896 && messageID <= 36942) {
					// Let us know if we need to support specific new or modified messages within this range
					debug.warn("Unknown PORTFOLIO message: " + messageID);
				}
		}
		super.processMessage(message);
	}

	private void handleSupervisorMessage(int messageId, OrderMessage orderMessage) {
		switch (messageId) {
			case 37632:
				int clientQueryId = orderMessage.getType().getDataAsInt();
				String contextId = orderMessage.getString(37635);
				try {
					// forcePut replaces any earlier client id bound to the same context id. A
					// plain put would throw when a second query registered an existing context id.
					contextIDs.forcePut(clientQueryId, contextId);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				// Both the registration and the 37644 branch break out of the switch, so the
				// message is still forwarded to the listener through tellActorMessage.
				debug.info("Registered context.  clientQueryId=" + clientQueryId + ", contextId=" + contextId);
				break;
			case 37644:
				updateQueryIDs(orderMessage);
				break;
			case 37650:
			case 37651:
				// If we receive an event/completion message for a contextId that
				// we haven't saved a reference for, then it means our Portfolio
				// service instance was not the originator of the request for this
				// contextId, so we must check if we have any outstanding queries
				// for that contextId (from other service instances) that need to be
				// cleared via 37645
				if (isQueryIdMatch(orderMessage)) {
					break;
				}
				Optional<PortfolioQueryId> qidOptional = createQueryId(orderMessage);
				if (qidOptional.isPresent()) {
					PortfolioQueryId qid = qidOptional.get();
					if (qid.contextId != null) {
						sendQueryClearToService(qid);
					}
				}
				return; // return instead of break
			case 37656:
				// Check responses are handled entirely here and never forwarded to a listener
				// actor.
				handleOverviewQueryCheckResponse(orderMessage);
				return; // return instead of break
			default:
				// Any other supervisor message reaches a listener only when both its client and
				// server query ids match a known mapping.
				if (!isQueryIdMatch(orderMessage)) {
					return;
				}
				break;
		}
		tellActorMessage(orderMessage);
	}

	private void tellActorMessage(OrderMessage om) {
		PortfolioServiceListener listener = getListenerByOrderMessage(om);
		if (listener == null) {
			debug.error("Unknown supervisor listener for clientQueryId: " + om.getType().getDataAsInt());
			return;
		}
		tellActorListener(listener, om);
	}

	private void tellActorListener(PortfolioServiceListener listener, Object message) {
		// Listeners are reached through their actor reference, so delivery is asynchronous on the
		// listener's mailbox. A listener that is not a typed actor cannot receive supervisor
		// messages.
		boolean isTypedActor = TypedActor.get(TMSystem.system()).isTypedActor(listener);
		if (!isTypedActor) {
			debug.error("PortfolioMessageListener does not appear to be a TypedActor: "  + listener.toString());
			return;
		}
		ActorRef listenerRef = TypedActor.get(TMSystem.system()).getActorRefFor(listener);
		if (listenerRef == null) {
			debug.error("Could not find TypedActor for " + listener.toString());
			return;
		}
		// Sending with getSelf() as sender lets the listener actor reply to this service.
		listenerRef.tell(message, getSelf());
	}

	private boolean isQueryIdMatch(OrderMessage orderMessage) {
		OEField clientQueryIdField = orderMessage.getType();
		if (clientQueryIdField == null) {
			debug.error("Missing clientQueryId for OrderMessage ID=" + getDebugMessageId(orderMessage));
			return false;
		}
		OEField serverQueryIdField = orderMessage.getLong(36920);
		if (serverQueryIdField == null) {
			debug.error("Missing serverQueryId for OrderMessage ID=" + getDebugMessageId(orderMessage));
			return false;
		}
		Integer clientQueryId = clientQueryIdField.getDataAsInt();
		Integer serverQueryId = serverQueryIdField.getDataAsInt();
		// The client id alone selects the stored mapping. The server id must then equal the stored
		// one, which rejects responses to an older query that reused the same client id.
		PortfolioQueryId queryId = getQueryId(clientQueryId);
		if (queryId == null) {
			StringBuilder builder = new StringBuilder()
				.append("\n**Received serverQueryId=").append(serverQueryId)
				.append(" but no mapping found for clientQueryId=").append(clientQueryId)
				.append(" for OrderMessage ID=").append(getDebugMessageId(orderMessage))
				.append("\n** The recieved OrderMessage has a QueryId=").append(createQueryId(orderMessage).map(q -> q.toString()).orElse("<ERROR>"))
				.append("\n** Here are the known QueryId mappings...");
			// The error dump lists every known mapping so the mismatch can be diagnosed from the
			// log alone.
			for (PortfolioQueryId qId : queryIDs.values()) {
				builder.append("\n\t").append(qId);
			}
			builder.append("\n...End known QueryId mappings.\n.\n.\n.\n");
			debug.error(builder.toString());
			return false;
		}
		if (!Objects.equals(serverQueryId, queryId.serverQueryId)) {
					debug.error(
							"Received serverQueryId=" + serverQueryId
							+ " but it does not match the expected "
							+ "QueryId=" + queryId.toString()
							+ " for OrderMessage ID=" + getDebugMessageId(orderMessage)
					);
					return false;
				}
		return true;
	}

	private void fireQueryStart(OrderMessage message) {
		PortfolioServiceListener listener;
		// updateQueryIDs records the client-to-server id pairing from the message. An empty result
		// means the ids could not be read, and no listener is notified.
		Optional<PortfolioQueryId> qidOptional = updateQueryIDs(message);
		if (!qidOptional.isPresent()) {
			return;
		}
		PortfolioQueryId qid = qidOptional.get();
		int clientQueryId = qid.clientQueryId;
		int serverQueryId = qid.serverQueryId;
		listener = getListenerByClientId(clientQueryId);
		if (listener != null) {
			debug.info("Sending portfolioQueryStarted() to " + listener.toString()
			+ " for clientQueryId=" + clientQueryId
			+ ", serverQueryId=" + serverQueryId);
			listener.portfolioQueryStarted();
		}
		else if (!transientClientQueryIDs.contains(clientQueryId)) {
			debug.warn("In fireQueryStart(), listener not found for"
					+ " clientQueryId=" + clientQueryId
					+ ", serverQueryId=" + serverQueryId);
		}
		for (PortfolioServiceListener globalListener : broadcastListeners) {
			globalListener.portfolioQueryStarted();
		}
	}

	private void fireQueryComplete(OrderMessage message) {
		PortfolioServiceListener listener;
		OEField clientQueryIdField = message.getType();
		OEField serverQueryIdField = message.getLong(36920);
		if (clientQueryIdField == null|| serverQueryIdField == null) {
			debug.error("In fireQueryComplete(), message is missing required queryId fields --> "
					+ message.toString(2));
			return;
		}
		int clientQueryId = clientQueryIdField.getDataAsInt();
		int serverQueryId = serverQueryIdField.getDataAsInt();
		listener = getListenerByClientId(clientQueryId);
		if(listener != null) {
			debug.info("Sending portfolioQueryFinished() to listener=" + listener.toString()
			+ " for clientQueryId=" + clientQueryId
			+ ", serverQueryId=" + serverQueryId);
				listener.portfolioQueryFinished();
		}
		else if (!transientClientQueryIDs.remove(clientQueryId)) {
			debug.warn("In fireQueryComplete(), listener not found for"
					+ " clientQueryId=" + clientQueryId
					+ ", serverQueryId=" + serverQueryId);
		}
		for (PortfolioServiceListener globalListener : broadcastListeners) {
			globalListener.portfolioQueryFinished();
		}
	}

	private void fireCreateNewTarget(OrderMessage message) {
		PortfolioServiceListener listener = getListenerByOrderMessage(message);
		if (listener != null){
			listener.targetCreate(message);
		}
		for (PortfolioServiceListener globalListener : broadcastListeners) {
			globalListener.targetCreate(message);
		}
	}

	private void fireModifyTarget(OrderMessage modifyMessage) {
		PortfolioServiceListener destListener = getListenerByOrderMessage(modifyMessage);
		if (destListener != null){
			destListener.targetModify(modifyMessage);
		}
		for (PortfolioServiceListener globalListener : broadcastListeners) {
			globalListener.targetModify(modifyMessage);
		}
	}

	private void fireTraderAction(OrderMessage message) {
		// Trader actions go to every registered listener regardless of query id, and broadcast
		// listeners are not notified.
		for (PortfolioServiceListener listener : listeners.values()) {
			listener.targetTraderAction(message);
		}
	}

	private void fireTraderActionRemove(OrderMessage message) {
		for (PortfolioServiceListener listener : listeners.values()) {
			listener.targetTraderActionRemove(message);
		}
	}

	private void fireRemoveTarget(OrderMessage message) {
		PortfolioServiceListener listener = getListenerByOrderMessage(message);
		if (listener != null){
			listener.targetRemove(message);
		}
		for (PortfolioServiceListener globalListener : broadcastListeners) {
			globalListener.targetRemove(message);
		}
	}

	public static boolean isForceAllDelta(OrderMessage message) {
		// A delta counts as force-all only when field 36920 holds the fixed value 0x26a. That
		// field normally carries the server query id.
		return message.containsOEField(36920)
				&& message.getLongValue(36920) == 0x26a;
	}

	private void fireDeltaTarget(OrderMessage message) {
		if (isForceAllDelta(message)) {
			// Force-all deltas go to every registered listener instead of only the listener
			// matched by query id.
			for (PortfolioServiceListener listener : listeners.values()) {
				listener.targetDelta(message);
			}
		}
		else {
			PortfolioServiceListener listener = getListenerByOrderMessage(message);
			if (listener != null){
				listener.targetDelta(message);
			}
		}
		for (PortfolioServiceListener globalListener : broadcastListeners) {
			globalListener.targetDelta(message);
		}
	}

	private void firePortfolioInfo(OrderMessage message) {
		PortfolioServiceListener listener = getListenerByOrderMessage(message);
		if (listener != null){
			listener.summarizedPortfolioInfo(message);
		}
		for (PortfolioServiceListener globalListener : broadcastListeners) {
			globalListener.summarizedPortfolioInfo(message);
		}
	}

	private void firePortfolioInfoRecalc(OrderMessage message) {
		PortfolioServiceListener listener = getListenerByOrderMessage(message);
		if (listener != null){
			listener.summarizedPortfolioInfoRecalc(message);
		}
		for (PortfolioServiceListener globalListener : broadcastListeners) {
			globalListener.summarizedPortfolioInfoRecalc(message);
		}
	}

	private void fireTargetInfo(OrderMessage message) {
		PortfolioServiceListener listener = getListenerByOrderMessage(message);
		if (listener != null){
			listener.summarizedTargetInfo(message);
		}
		for (PortfolioServiceListener globalListener : broadcastListeners) {
			globalListener.summarizedTargetInfo(message);
		}
	}

	private void firePortfolioNotification(OrderMessage message) {
		// Notifications have no per-query target and only reach broadcast listeners.
		for (PortfolioServiceListener globalListener : broadcastListeners) {
			globalListener.portfolioNotify(message);
		}
	}

	private void fireValidate(OrderMessage message) {
		PortfolioServiceListener listener = getListenerByOrderMessage(message);
		if (listener != null){
			listener.targetValidate(message);
		}
		for (PortfolioServiceListener globalListener : broadcastListeners) {
			globalListener.targetValidate(message);
		}
	}

	@Override
	Collection<OrderMessage> getQueryCheckMessages() {
		ImmutableList.Builder<OrderMessage> builder = ImmutableList.builder();
		// Standard queries are checked together in one message. Context queries that already have
		// a server id each get their own 37656 check.
		OrderMessage queryCheck = createPortfolioQueryCheck2(queryIDs.values(), this.serviceId);
		if (queryCheck != null) {
			builder.add(queryCheck);
		}

		Collection<OrderMessage> contextQueryChecks = createContextQueryChecks(queryIDs.values());
		if (!contextQueryChecks.isEmpty()) {
			for (OrderMessage contextQueryCheck : contextQueryChecks) {
				builder.add(contextQueryCheck);
			}
		}
		else {
			// When no context query has a server id yet, the registered contexts are checked by
			// sending 37656 messages directly to the server. Those messages are not part of the
			// returned collection.
			Iterable<OrderMessage> contextChecks = createContextChecks(this.contextIDs);
			for (OrderMessage contextCheck : contextChecks) {
				OEServerConnection.sendMessage(contextCheck, serviceId);
			}
		}
		return builder.build();
	}

	private void handleQueryCheckResponse(OrderMessage message) {
		replyQueryCheckResponded();
		OEFieldBoolean notFound = message.getBoolean(36924);
		// Only a true value in boolean field 36924 marks the server query id in field 36920 for
		// re-query.
		if (notFound != null && notFound.getBoolean()) {
			OEFieldLong serverQueryIdField = message.getLong(36920);
			if (serverQueryIdField != null) {
				debug.info(Strings.padEnd(": QUERY_BAD", 25, ' ') + serverQueryIdField.getInteger());
				resendQuery(serverQueryIdField.getInteger());
			}
		}
		// Any check response proves the service is reachable, so an unavailable service is marked
		// available and all queries are refreshed.
		if (!isServiceAvailable()) {
			setServiceAvailable(true, message.toString(1));
			refreshAllQueries();
		}
	}

	private void handleQueryCheckResponse2(OrderMessage message) {
		replyQueryCheckResponded();
		// This response form lists each bad server query id as a repeated long field 26937, and
		// each one triggers a re-query.
		message
			.streamOfLong(26937)
			.mapToInt(f -> f.getInteger())
			.forEach(badServerQueryId -> {
				debug.info(Strings.padEnd(": QUERY_BAD", 25, ' ') + badServerQueryId);
				resendQuery(badServerQueryId);
			});
		if (!isServiceAvailable()) {
			setServiceAvailable(true, message.toString(1));
			refreshAllQueries();
		}
	}

	private void handleOverviewQueryCheckResponse(OrderMessage message) {
		StreamSupport.stream(message.findFieldsIterable(26937).spliterator(), false)
				.map(field -> ((OEFieldLong) field).getInteger())
				.filter(Objects::nonNull)
				.filter(i -> i != 0)
				.forEach(badServerQueryId -> {
					debug.info(Strings.padEnd(": QUERY_BAD", 25, ' ') + badServerQueryId);
					resendQuery(badServerQueryId);
				});

		Boolean isContextFail = message.getBooleanValue(37657);
		if (isContextFail != null && isContextFail) {
			String contextId = message.getString(37635);
			if (contextId != null) {
				// The bimap inverse maps the failed context id back to its client query id.
				// Contexts that are not registered here are ignored.
				Integer clientQueryId = contextIDs.inverse().get(contextId);
				if (clientQueryId != null) {
					debug.warn("Context failure for contextId=" + contextId + ", clientQueryId=" + clientQueryId);
					resendContext(clientQueryId);
				}
			}
		}
	}

	private void resendQuery(Integer serverQueryId) {
		if (serverQueryId == null) {
			return;
		}
		// More than one mapping can share a server query id, and every one with both ids set
		// triggers its listener's refreshQuery.
		queryIDs
			.values()
			.stream()
			.filter(queryId -> {
				if (queryId.clientQueryId == null) {
					return false;
				}
				if (queryId.serverQueryId == null) {
					return false;
				}
				return queryId.serverQueryId.equals(serverQueryId);
			})
			.map(queryId -> queryId.clientQueryId)
			.forEach(clientQueryId -> {
				PortfolioServiceListener messageListener = getListenerByClientId(clientQueryId);
				if (messageListener == null) {
					debug.error("resendQuery failed. PortfolioMessageListener not found for serverQueryId: " + serverQueryId);
					return;
				}
				debug.info("Sending portfolioReQuery() to listener=" + messageListener + " for bad serverQueryId=" + serverQueryId);
				messageListener.refreshQuery();
			});
	}

	private void resendContext(Integer clientQueryId) {
		PortfolioServiceListener messageListener = getListenerByClientId(clientQueryId);
		if (messageListener == null) {
			debug.error("In resendContextQuery(). PortfolioMessageListener not found for clientQueryId: " + clientQueryId);
			return;
		}
		// Context listeners are told to refresh through an actor message, not through a direct
		// call as in resendQuery.
		tellActorListener(messageListener, "act.super.context.refresh");
	}

	public static OrderMessage createPortfolioQueryCheck2(Iterable<PortfolioQueryId> queryIDs, int serviceId) {
		// With no query ids at all no check is built, and the caller skips the null. If every id
		// is a context id, a message with only the type set is still returned.
		if (Iterables.isEmpty(queryIDs)) {
			return null;
		}
		OrderMessageBuilder builder = ImmutableOrderMessage.builder();
		builder.setType(36970);
		for (PortfolioQueryId queryId : queryIDs) {
			if (queryId.contextId != null) {
				continue;
			}
			// Each standard query becomes one field 24633 of the form server|client. For example,
			// server id 42 and client id 0x7a7a0003 give "42|2054815747".
			String checkKey = Joiner.on('|').join(queryId.serverQueryId, queryId.clientQueryId);
			builder.addField(new OEFieldString(24633, checkKey));
		}
		return builder.build();
	}

	private static Collection<OrderMessage> createContextQueryChecks(Iterable<PortfolioQueryId> queryIDs) {
		ImmutableList.Builder<OrderMessage> msgBuilder = ImmutableList.builder();
		for (PortfolioQueryId queryId : queryIDs) {
			// Only queries with both a server id and a context id are checked this way. Registered
			// contexts without a server id are covered by createContextChecks.
			if (queryId.serverQueryId == null || queryId.contextId == null) {
				continue;
			}
			msgBuilder.add(
				ImmutableOrderMessage.builder()
					.setType(37656, queryId.clientQueryId)
					.setString(37635, queryId.contextId)
					.setInteger(36920, queryId.serverQueryId)
					.build()
			);
		}
		return msgBuilder.build();
	}

	private Collection<OrderMessage> createContextChecks(Map<Integer, String> contextIDs) {
		ImmutableList.Builder<OrderMessage> msgBuilder = ImmutableList.builder();
		for (Map.Entry<Integer, String> entry : contextIDs.entrySet()) {
			msgBuilder.add(
				ImmutableOrderMessage.builder()
					.setType(37656, entry.getKey())
					.setString(37635, entry.getValue())
					.build()
			);
		}
		return msgBuilder.build();
	}

	private void fireUserStatus(OrderMessage message) {
		if (this.serviceId != 1022) {
			debug.info("PORTFOLIO_USER_STATUS ignored by serviceId = " + this.serviceId);
			return;
		}
		// When a flag field is absent, busy and off-desk stay false and auto-accept stays true.
		// The result is written to the shared UserStates, not to any listener.
		boolean isOffDesk = false;
		boolean isBusy = false;
		boolean isAutoAccept = true; //TODO: how should this default work?
		OEFieldBoolean isBusyField = message.getBoolean(36901);
		if (isBusyField != null) {
			isBusy = isBusyField.getBoolean();
		}
		OEFieldBoolean isOffDeskField = message.getBoolean(36902);
		if (isOffDeskField != null) {
			isOffDesk = isOffDeskField.getBoolean();
		}
		OEFieldBoolean isAutoAcceptField = message.getBoolean(36900);
		if (isAutoAcceptField != null) {
			isAutoAccept = isAutoAcceptField.getBoolean();
		}
		UserStates.setBusy(isBusy);
		UserStates.setOffDesk(isOffDesk);
		UserStates.setAutoAccept(isAutoAccept);
	}

	@Override
	boolean isSupportedOrderMessage(OrderMessage orderMessage) {
		OEField typeField = orderMessage.getType();
		// Messages whose type value falls in either client id range, or whose type field ID is
		// 36952, are accepted here. All others are left to the base class rule.
		boolean isPortfolioType = (typeField != null &&
				(isTradeManagerPortfolioType(typeField)
				|| isTargetPluginPortfolioType(typeField)
				|| isTargetNotificationType(typeField)));
		if (isPortfolioType) {
			return true;
		}
		return super.isSupportedOrderMessage(orderMessage);
	}

	public static boolean isTradeManagerPortfolioType(OEField typeField) {
		int clientQueryId = typeField.getDataAsInt();
		// Masking keeps the top 16 bits. For example, 0x7a7a0005 & 0xffff0000 equals 0x7a7a0000,
		// so any client id from the portfolio range passes.
		return (clientQueryId & 0xffff0000) == PortfolioService.PORTFOLIO_ID_START;
	}

	public static boolean isTargetPluginPortfolioType(OEField typeField) {
		int clientQueryId = typeField.getDataAsInt();
		return (clientQueryId & 0xffff0000) == PortfolioService.PLUGIN_ID_START;
	}

	public static boolean isTargetNotificationType(OEField typeField) {
		return typeField.getID() == 36952;
	}

}
