/*
 * Keeps the trader status targets for one stream subscription and drives the stream through
 * TraderStatusManager. Incoming order data goes into a working list and map by target id; a
 * separate stream list holds the ids the stream is queried for. checkShouldStartOrUpdateStream
 * compares the two and either starts a new stream from the working ids or asks for a modify when
 * the id sets differ. Both lists and the map are guarded by one lock, and each read hands back a
 * copy. Equality and hash code follow only the stream target id set.
 */
package com.rentazo.common.data.traderstatus;

import com.rentazo.common.data.tpp.TPPEntitlement;
import com.rentazo.common.data.tpp.TPPStream;
import com.rentazo.common.data.tpp.TPPSubscribers;
import com.rentazo.common.data.tpp.TPPSubscription;
import com.rentazo.fa.data.UserAndDomain;
import com.rentazo.fa.data.UserDataImpl;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.oe.OrderMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class TraderStatusSubscription extends TPPSubscription {


	/**
	 * Guards the stream list, the working list and the working map together, so an id and its
	 * message are added or removed as one step.
	 */
	private final Object targetDataLock = new Object();
	private final List<Long> streamTargetIdList = new ArrayList<Long>();
	/**
	 * Keeps ids in the order they were first added, with no duplicates; each id in it also has an
	 * entry in the working map.
	 */
	private final List<Long> workingTargetIdList = new ArrayList<Long>();
	private final Map<Long, OrderMessage> workingTargetMap = new HashMap<Long, OrderMessage>();

	private UserAndDomain userAndDomain = null;
	private TPPEntitlement streamSubscribeEntitlement = null;
	private TPPEntitlement streamStartEntitlement = null;
	private TPPEntitlement streamStopEntitlement = null;
	private TPPEntitlement streamModifyEntitlement = null;

	private final String STREAM_SUBSCRIBE_KEY = "rentazo_trader-status-stream-subscribe";
	private final String STREAM_START_KEY = "rentazo_trader-status-stream-start";
	private final String STREAM_STOP_KEY = "rentazo_trader-status-stream-stop";
	private final String STREAM_MODIFY_KEY = "rentazo_trader-status-stream-modify";

	private final String DEFAULT_SERVICE_CREATE_STREAM_URL = "/status/stream/create";
	private final String DEFAULT_SERVICE_START_STREAM_URL = "/status/stream/request";
	private final String DEFAULT_SERVICE_STOP_STREAM_URL = "/status/stream/delete";
	private final String DEFAULT_SERVICE_MODIFY_STREAM_URL = "/status/stream/modify";

	private String baseUrl = null;

	/**
	 * Counts startStream calls on this instance, only to number the debug log lines.
	 */
	private final AtomicLong instanceCount = new AtomicLong(0L);

	public static final long FORCE_DELTA_ALL_QUERY_ID = 618L;

	/**
	 * baseUrl must be set before the entitlement getters run, because each getter builds its
	 * entitlement from it; that entitlement is then kept.
	 */
	public TraderStatusSubscription(TPPSubscribers subscribers, String baseUrl) {
		super(subscribers);

		this.baseUrl = baseUrl;
		userAndDomain = UserDataImpl.getMasterUser().getUserAndDomain();
		streamSubscribeEntitlement = getSubscribeEntitlement();
		streamStartEntitlement = getStartEntitlement();
		streamStopEntitlement = getStopEntitlement();
		streamModifyEntitlement = getModifyEntitlement();
	}

	/**
	 * targetIDs must not be null, since ArrayList.addAll throws NullPointerException on it.
	 */
	public TraderStatusSubscription(List<Long> targetIDs,
			TPPSubscribers subscribers, String baseUrl) {
		super(subscribers);

		this.baseUrl = baseUrl;
		streamTargetIdList.addAll(targetIDs);
		userAndDomain = UserDataImpl.getMasterUser().getUserAndDomain();

		streamSubscribeEntitlement = getSubscribeEntitlement();
		streamStartEntitlement = getStartEntitlement();
		streamStopEntitlement = getStopEntitlement();
		streamModifyEntitlement = getModifyEntitlement();
	}

	/**
	 * Uses the given user and domain in place of the master user's.
	 */
	public TraderStatusSubscription(List<Long> targetIDs, UserAndDomain uAndD,
			TPPSubscribers subscribers, String baseUrl) {
		super(subscribers);

		this.baseUrl = baseUrl;
		streamTargetIdList.addAll(targetIDs);
		userAndDomain = uAndD;

		streamSubscribeEntitlement = getSubscribeEntitlement();
		streamStartEntitlement = getStartEntitlement();
		streamStopEntitlement = getStopEntitlement();
		streamModifyEntitlement = getModifyEntitlement();
	}

	public OrderMessage getTarget(Long targetId) {
		OrderMessage o = null;
		synchronized (targetDataLock) {
			o = workingTargetMap.get(targetId);
		}
		return o;
	}

	public List<Long> getWorkingTargetIDsCopy() {
		List<Long> l = null;
		synchronized (targetDataLock) {
			l = new ArrayList<Long>(workingTargetIdList);
		}
		return l;
	}

	/**
	 * A null id changes nothing and returns null. Otherwise the message replaces any earlier one
	 * for that id, and the previous message (or null) is returned.
	 */
	public OrderMessage addOrReplaceTarget(Long targetID, OrderMessage message) {
		OrderMessage prevMessage = null;
		if (targetID != null) {
			synchronized (targetDataLock) {
				if (!workingTargetIdList.contains(targetID)) {
					workingTargetIdList.add(targetID);
				}
				prevMessage = workingTargetMap.put(targetID, message);
			}
		}
		return prevMessage;
	}

	/**
	 * Merges the delta into the stored message and stores what merge returns. Returns false for a
	 * null id or an id with no stored message, so a delta for an unknown target is dropped, not
	 * added.
	 */
	public boolean deltaTarget(Long targetID, OrderMessage deltaMessage) {
		boolean updated = false;
		if (targetID != null) {
			synchronized (targetDataLock) {
				OrderMessage targetMessage = workingTargetMap.get(targetID);
				if (targetMessage != null) {
					OrderMessage updatedMessage = targetMessage
							.merge(deltaMessage);
					workingTargetMap.put(targetID, updatedMessage);
					updated = true;
				}
			}
		}

		return updated;
	}

	public void removeTarget(Long targetID) {
		if (targetID != null) {
			synchronized (targetDataLock) {
				// targetID is a Long, so this calls List.remove(Object) and removes by value, not
				// by index.
				workingTargetIdList.remove(targetID);
				workingTargetMap.remove(targetID);
			}
		}
	}

	public List<Long> getStreamTargetIDsCopy() {
		List<Long> l = null;
		synchronized (targetDataLock) {
			l = new ArrayList<Long>(streamTargetIdList);
		}
		return l;
	}

	public Set<Long> getStreamTargetIDsSet() {
		Set<Long> s = null;
		synchronized (targetDataLock) {
			s = new HashSet<Long>(streamTargetIdList);
		}
		return s;
	}

	/**
	 * A null or empty list leaves the stream target list empty.
	 */
	public void setStreamTargetIDs(List<Long> targetIDs) {
		synchronized (targetDataLock) {
			streamTargetIdList.clear();

			if ((targetIDs != null) && (!targetIDs.isEmpty())) {
				streamTargetIdList.addAll(targetIDs);
			}
		}
	}

	public void clearStreamTargetIDs() {
		synchronized (targetDataLock) {
			streamTargetIdList.clear();
		}
	}

	@Override
	public TPPStream createTPPStream() {
		return new TraderStatusStream(this);
	}

	public void checkShouldStartOrUpdateStream() {
		List<Long> streamList;
		List<Long> workingList;

		// The lock is reentrant, so holding it here while both copy methods take it again keeps
		// the two copies consistent with each other.
		synchronized (targetDataLock) {
			streamList = getStreamTargetIDsCopy();
			workingList = getWorkingTargetIDsCopy();
		}

		// For a non-empty working list the start and modify checks exclude each other: start when
		// the stream is missing, unsubscribed or not running; modify only when it is subscribed
		// and running.
		if (shouldStartStream(workingList)) {
			TraderStatusStreamUtil.logDebugMessage("Check Start or Update Stream - need to start query");

			startStream(workingList);

		} else if (canModifyStream(workingList)) {
			// A modify is sent only when the working ids and the stream ids differ as sets.
			if (checkTargetsQueryChanged(workingList, streamList)) {
				TraderStatusStreamUtil.logDebugMessage("Check Start or Update Stream - targets changed, update stream query");
				modifyStream(workingList);
			} else {
				TraderStatusStreamUtil.logDebugMessage("Check Start or Update Stream - query targets not changed");
			}
		}
	}

	/**
	 * Returns false when the cache reports no interested party, when there are no working targets,
	 * or when a check throws; the exception is logged, not rethrown.
	 */
	private boolean shouldStartStream(List<Long> workingTargetList) {
		try {
			if (!TraderStatusCache.hasInterestedParty()) {
				return false;
			}

			TPPStream stream = getStream();
			return (!workingTargetList.isEmpty())
					&& ((stream == null) || (!stream.isSubscribed()) || (!stream
							.isRunning()));
		} catch (Exception ex) {
			TraderStatusStreamUtil.logException("shouldStartStream()", ex);
		}

		return false;
	}

	private boolean canModifyStream(List<Long> workingTargetList) {
		try {
			if (!TraderStatusCache.hasInterestedParty()) {
				return false;
			}

			TPPStream stream = getStream();
			return (!workingTargetList.isEmpty()) && (stream != null)
					&& (stream.isSubscribed()) && (stream.isRunning());
		} catch (Exception ex) {
			TraderStatusStreamUtil.logException("canModifyStream()", ex);
		}

		return false;
	}

	/**
	 * Order and duplicates are ignored: working [3, 1, 1] and queried [1, 3] both give the set {1,
	 * 3}, so nothing changed. If building the sets throws, the result is false.
	 */
	private boolean checkTargetsQueryChanged(List<Long> workingIDs,
			List<Long> queriedIDs) {
		boolean queryChanged = false;

		try {
			HashSet<Long> queriedSet = new HashSet<Long>(queriedIDs);
			HashSet<Long> workingSet = new HashSet<Long>(workingIDs);

			queryChanged = !workingSet.equals(queriedSet);

		} catch (Exception ex) {
			TraderStatusStreamUtil.logException("checkTargetsQueryChanged()",
					ex);
		}

		return queryChanged;
	}

	private void startStream(List<Long> workingTargetList) {
		// Any existing stream is closed first, so the new subscription does not run alongside an
		// old one.
		stopSubscription();

		TraderStatusStreamUtil.logDebugMessage("Start Stream : "
				+ instanceCount.incrementAndGet());
		TraderStatusStreamUtil.logDebugMessage("    --> targetIds: "
				+ workingTargetList.toString());
		// start subscription
		if (registerSubscription()) {
			startSubScription();
		}

		// getStream still being null after both steps counts as a failure; it is logged and posted
		// as a server message.
		if (getStream() != null) {
			TraderStatusStreamUtil
					.logDebugMessage("Streaming = Trader Status Stream is subscribed "
							+ getStream().isSubscribed());
		} else {
			String errorMessage = "Failed to start Trader Status Stream";
			TraderStatusStreamUtil.logDebugMessage("Streaming = "
					+ errorMessage);
			TraderStatusStreamUtil.sendSystemServerMessage(this, errorMessage);
		}
	}

	private void modifyStream(List<Long> targetIDList) {
		TraderStatusStreamUtil.logDebugMessage("Request Modify Stream : ");
		TraderStatusStreamUtil.logDebugMessage("    --> targetIds: "
				+ targetIDList.toString());

		if (modifySubScription(targetIDList)) {
			TraderStatusStreamUtil.logDebugMessage("Stream Modified");
		} else {
			TraderStatusStreamUtil
					.logDebugMessage("Request Modify Stream failed");
		}
	}

	/**
	 * Builds the entitlement on first use and keeps it; the constructors call each getter once, so
	 * the stored field is normally set already.
	 */
	private TPPEntitlement getSubscribeEntitlement() {
		if (streamSubscribeEntitlement == null) {
			streamSubscribeEntitlement = new TraderStatusEntitlement(
					STREAM_SUBSCRIBE_KEY, DEFAULT_SERVICE_CREATE_STREAM_URL,
					baseUrl);
		}
		return streamSubscribeEntitlement;
	}

	private TPPEntitlement getStartEntitlement() {
		if (streamStartEntitlement == null) {
			streamStartEntitlement = new TraderStatusEntitlement(
					STREAM_START_KEY, DEFAULT_SERVICE_START_STREAM_URL,
					baseUrl);
		}
		return streamStartEntitlement;
	}

	private TPPEntitlement getModifyEntitlement() {
		if (streamModifyEntitlement == null) {
			streamModifyEntitlement = new TraderStatusEntitlement(
					STREAM_MODIFY_KEY, DEFAULT_SERVICE_MODIFY_STREAM_URL,
					baseUrl);
		}
		return streamModifyEntitlement;
	}

	private TPPEntitlement getStopEntitlement() {
		if (streamStopEntitlement == null) {
			streamStopEntitlement = new TraderStatusEntitlement(
					STREAM_STOP_KEY, DEFAULT_SERVICE_STOP_STREAM_URL, baseUrl);
		}
		return streamStopEntitlement;
	}

	/**
	 * Subscribes with a copy of the working ids, not the stream ids. Returns true only when the
	 * manager exists and returns a subscribed stream.
	 */
	public boolean registerSubscription() {
		TraderStatusManager tsm = TraderStatusManager.getTraderStatusManager();
		if (tsm != null) {
			TPPStream stream = tsm.subscribStream(this,
					getSubscribeEntitlement(), getWorkingTargetIDsCopy());
			return (stream != null) ? stream.isSubscribed() : false;
		}
		return false;
	}

	// If you want to retry to start the stream
	public void reStartSubscription() {
		TraderStatusManager tsm = TraderStatusManager.getTraderStatusManager();
		if (tsm != null) {
			// register subscription
			TPPStream stream = tsm.subscribStream(this,
					getSubscribeEntitlement(), getWorkingTargetIDsCopy());
			// start subscription
			if ((stream != null) && (stream.isSubscribed())) {
				tsm.startStream(this, getStartEntitlement());
			}
		}
	}

	public void startSubScription() {
		TraderStatusManager tsm = TraderStatusManager.getTraderStatusManager();
		if (tsm != null) {
			tsm.startStream(this, getStartEntitlement());
		}
	}

	/**
	 * False when there is no manager, otherwise the manager's own result.
	 */
	public boolean modifySubScription(List<Long> targetIDs) {
		TraderStatusManager tsm = TraderStatusManager.getTraderStatusManager();
		if (tsm != null) {
			return (tsm.modifyStream(this, getModifyEntitlement(), targetIDs));
		}
		return false;
	}

	public void stopSubscription() {
		TraderStatusManager tsm = TraderStatusManager.getTraderStatusManager();
		if (tsm != null) {
			tsm.closeStream(this, getStopEntitlement());
		}
	}

	/**
	 * Unlike stopSubscription, this also clears the working list, the working map and the stream
	 * target list.
	 */
	public void disposeSubscription() {
		TraderStatusManager tsm = TraderStatusManager.getTraderStatusManager();
		if (tsm != null) {
			tsm.closeStream(this, getStopEntitlement());
		}

		synchronized (targetDataLock) {
			workingTargetIdList.clear();
			workingTargetMap.clear();
		}

		clearStreamTargetIDs();
	}

	@Override
	public UserAndDomain getUserAndDomain() {
		return (userAndDomain);
	}

	@Override
	public CryptStore getToken(TPPEntitlement entitlement) {
		if (entitlement != null) {
			return entitlement.getToken();
		}
		return null;
	}

	@Override
	public int hashCode() {
		Set<Long> s = getStreamTargetIDsSet();

		return s.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof TraderStatusSubscription) {
			TraderStatusSubscription inSub = (TraderStatusSubscription) o;
			Set<Long> s1 = inSub.getStreamTargetIDsSet();
			Set<Long> s2 = getStreamTargetIDsSet();

			if (s1.size() == s2.size()) {
				for (Long l : s1) {
					if (!s2.contains(l)) {
						return false;
					}
				}
				return true;
			}
		}

		return false;
	}

	@Override
	public String toString() {
		StringBuilder ret = new StringBuilder();
		ret.append("TraderStatusSubscription - ");
		ret.append("streamID: ").append(getId());

		String targets = "";
		synchronized (targetDataLock) {
			targets = getStreamTargetIDsSet().toString();
		}

		ret.append("streamTargetIDs: ").append(targets);

		return (ret.toString());
	}

}
