package com.rentazo.api.symbol;

import com.google.common.base.Strings;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.rentazo.api.BaseServiceImpl;
import com.rentazo.api.InternalSDKSnapshotSubscription;
import com.rentazo.api.SDKServiceFactory;
import com.rentazo.api.SDKSymbolSubscribedInfo;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.NSymbolResolveListener;
import com.rentazo.fa.data.PortfolioData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringComparator;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Implements the SDKSymbolService API interface.
 */
public class SymbolServiceImpl extends BaseServiceImpl implements SDKSymbolService {

	/**
	 * Guards both subscriptionList and subscriptionMap. The two must always be changed together
	 * under this lock so that a subscription is never in one and missing from the other.
	 */
	private final Object subscriptionLock = new Object();

	private final List<SymbolSubscription> subscriptionList = new ArrayList<SymbolSubscription>();

	/**
	 * Maps a grouping key to all subscriptions made with it. ArrayListMultimap keeps duplicate
	 * values and accepts a null key.
	 */
	private final Multimap<SymbolSubcriptionKey, SymbolSubscription> subscriptionMap = ArrayListMultimap.create();

	private AtomicBoolean shutdown = new AtomicBoolean(false);

	/**
	 * Shared by every service instance, so keys are unique within the JVM. Counting starts from
	 * the clock in milliseconds at class load, and the first key issued is one above that.
	 */
	private static AtomicLong subscriptionIds = new AtomicLong(System.currentTimeMillis());

	/**
	 * Built once on first request and then reused. getFields also reads it to drop base fields
	 * from the other field types.
	 */
	private List<SymbolFieldDefRecord> baseFields = null;

	public SymbolServiceImpl(SDKServiceFactory factory) {
		super(factory);
	}

	@Override
	public void shutdown() {
		// getAndSet makes the teardown run only once, even if shutdown is called repeatedly or
		// from several threads.
		if (!shutdown.getAndSet(true)) {
			List<SymbolSubscription> list = new ArrayList<SymbolSubscription>();

			// Lock, make a copy, and then clear the lists and maps. No more
			// subscriptions can be added at this time.
			synchronized (subscriptionLock) {
				if (subscriptionList != null) {
					list.addAll(subscriptionList);
					subscriptionList.clear();
				}
				if (subscriptionMap != null) {
					subscriptionMap.clear();
				}
			}
			// The current list of subscriptions are then disposed of.
			// Note that there may have been subscriptions that are currently
			// being executed, this can cause other listeners to be notified
			// after the subscription is disposed.
			for (SymbolSubscription subscription : list) {
				// Disposal happens after the lock is released, so the lock is not held while each
				// subscription is torn down.
				subscription.dispose();
			}

			// The base service is shut down only after every subscription has been disposed.
			super.shutdown();
		}
	}

	/**
	 * Called to allocate a new key for subscribing. The allocated key should be used for multiple subscriptions that
	 * you want to later group in like criteria
	 * 
	 * @return A new subscription key for the subscription clients may choose to deal with subscriptions as groups of
	 *         like criteria.
	 */
	@Override
	public SymbolSubcriptionKey allocateSubscriptionKey() {
		// incrementAndGet gives each caller a distinct id, even under concurrent calls.
		long id = subscriptionIds.incrementAndGet();
		return new SymbolSubcriptionKey(id);
	}

	/**
	 * Creates a subscription to symbol information based on the passed criteria.
	 * 
	 * @param subscribeCriteria
	 *            Specifies the symbol specific criteria used to make the subscription
	 * @param symbolListener
	 *            Listener that will receive the symbol subscription updates.
	 */
	@Override
	public void subscribeSymbol(SymbolSubscriptionCriteria subscribeCriteria, SymbolRecordListener symbolListener) {
		subscribeSymbolPrivate(subscribeCriteria, symbolListener);
	}

	/**
	 * Creates a subscription to symbol information based on the passed criteria.
	 * 
	 * @param symbologyInfo
	 *            Specifies criteria needed to identify the symbol to subscribe
	 * @param listener
	 *            Callback that will receive the symbol data.
	 */
	@Override
	public void subscribeSymbol(SymbologyInfo symbologyInfo, SymbolRecordListener listener) {
		SymbolSubscriptionCriteria.Builder subscribeCriteriaBuilder = new SymbolSubscriptionCriteria.Builder(
				symbologyInfo);
		subscribeSymbolPrivate(subscribeCriteriaBuilder.build(), listener);

	}

	/**
	 * Creates a subscription to symbol information based on the passed criteria.
	 * 
	 * @param symbologyInfo
	 *            Specifies criteria needed to identify the symbol to subscribe.
	 * @param listener
	 *            Callback that will receive the symbol data.
	 * @param subscriptionKey
	 *            The key for this subscription if part of a grouped subscription.
	 * 
	 */
	@Override
	public void subscribeSymbol(SymbologyInfo symbologyInfo, SymbolRecordListener listener,
			SymbolSubcriptionKey subscriptionKey) {
		SymbolSubscriptionCriteria.Builder subscribeCriteriaBuilder = new SymbolSubscriptionCriteria.Builder(
				symbologyInfo);
		subscribeCriteriaBuilder.subscriptionKey(subscriptionKey);
		subscribeSymbolPrivate(subscribeCriteriaBuilder.build(), listener);
	}

	/**
	 * Creates a subscription to symbol information based on the passed criteria.
	 * 
	 * @param symbologyInfo
	 *            Specifies criteria needed to identify the symbol to subscribe.
	 * @param listener
	 *            Callback that will receive the symbol data.
	 * @param additionalFields
	 *            List of additional fields to subscribe for this symbol, set to null if not to include additional fields
	 *            to the default.
	 * 
	 */
	@Override
	public void subscribeSymbol(SymbologyInfo symbologyInfo, SymbolRecordListener listener,
			List<SymbolFieldDefRecord> additionalFields) {
		SymbolSubscriptionCriteria.Builder subscribeCriteriaBuilder = new SymbolSubscriptionCriteria.Builder(
				symbologyInfo);
		subscribeCriteriaBuilder.fields(additionalFields);
		subscribeSymbolPrivate(subscribeCriteriaBuilder.build(), listener);
	}

	/**
	 * Creates a subscription to symbol information based on the passed criteria.
	 * 
	 * @param symbologyInfo
	 *            Specifies criteria needed to identify the symbol to subscribe.
	 * @param listener
	 *            Callback that will receive the symbol data.
	 * @param additionalFields
	 *            List of additional fields to subscribe for this symbol, set to null if not to include additional fields
	 *            to the default.
	 * @param subscriptionKey
	 *            The key for this subscription if part of a grouped subscription.
	 * 
	 */
	@Override
	public void subscribeSymbol(SymbologyInfo symbologyInfo, SymbolRecordListener listener,
			List<SymbolFieldDefRecord> additionalFields, SymbolSubcriptionKey subscriptionKey) {
		SymbolSubscriptionCriteria.Builder subscribeCriteriaBuilder = new SymbolSubscriptionCriteria.Builder(
				symbologyInfo);
		subscribeCriteriaBuilder.fields(additionalFields);
		subscribeCriteriaBuilder.subscriptionKey(subscriptionKey);
		subscribeSymbolPrivate(subscribeCriteriaBuilder.build(), listener);
	}

	/**
	 * Creates a subscription to symbol information based on the passed criteria.
	 * 
	 * @param symbologyInfo
	 *            Specifies criteria needed to identify the symbol to subscribe.
	 * @param listener
	 *            Callback that will receive the symbol data.
	 * @param additionalFields
	 *            List of additional fields to subscribe for this symbol, set to null if not to include additional fields
	 *            to the default.
	 * @param subscriptionKey
	 *            The key for this subscription if part of a grouped subscription.
	 * @param fieldSubscribeTimeout
	 *            Timeout for the field subscription.
	 * 
	 */
	@Override
	public void subscribeSymbol(SymbologyInfo symbologyInfo, SymbolRecordListener listener,
			List<SymbolFieldDefRecord> additionalFields, SymbolSubcriptionKey subscriptionKey,
			int fieldSubscribeTimeout) {
		SymbolSubscriptionCriteria.Builder subscribeCriteriaBuilder = new SymbolSubscriptionCriteria.Builder(
				symbologyInfo);
		subscribeCriteriaBuilder.fields(additionalFields);
		subscribeCriteriaBuilder.subscriptionKey(subscriptionKey);
		subscribeCriteriaBuilder.fieldTimeout(fieldSubscribeTimeout);
		subscribeSymbolPrivate(subscribeCriteriaBuilder.build(), listener);
	}

	/**
	 * Marks subscriptions whose listener is an InternalSDKSnapshotSubscription, so code can tell
	 * them apart with instanceof.
	 */
	private class InternalSymbolSubscription extends SymbolSubscription implements InternalSDKSnapshotSubscription {
		public InternalSymbolSubscription(SymbolServiceImpl symbolServiceImpl, SymbologyInfo symbologyInfo,
				SymbolRecordListener listener, SymbolSubcriptionKey subscriptionKey,
				Collection<SymbolFieldDefRecord> optionalFieldIds, int fieldSubscribeTimeout, int updateInterval) {
			super(symbolServiceImpl, symbologyInfo, listener, subscriptionKey, optionalFieldIds, fieldSubscribeTimeout,
					updateInterval);
		}
	}

	private void subscribeSymbolPrivate(SymbolSubscriptionCriteria subscribeCriteria, SymbolRecordListener listener) {
		// After shutdown, subscribing does nothing and the listener is never called.
		if (!shutdown.get()) {
			SymbolSubscription subscription = null;
			if (listener instanceof InternalSDKSnapshotSubscription) {

				subscription = new InternalSymbolSubscription(this, subscribeCriteria.getSymbologyInfo(), listener,
						subscribeCriteria.getSubscriptionKey(), subscribeCriteria.getFields(),
						subscribeCriteria.getFieldTimeout(), subscribeCriteria.getUpdateInterval());

			} else {
				subscription = new SymbolSubscription(this, subscribeCriteria.getSymbologyInfo(), listener,
						subscribeCriteria.getSubscriptionKey(), subscribeCriteria.getFields(),
						subscribeCriteria.getFieldTimeout(), subscribeCriteria.getUpdateInterval());
			}

			// Empty names are passed on as null, so an empty string and a missing value are
			// treated the same.
			subscription.setOnBehalfOfUsername(Strings.emptyToNull(subscribeCriteria.getOnBehalfOfUsername()),
					Strings.emptyToNull(subscribeCriteria.getOnBehalfOfDomain()));

			// The map and the list are updated under one lock. The portfolio listener is
			// registered only after the lock is released.
			synchronized (subscriptionLock) {
				SymbolSubcriptionKey subscriptionKey = subscribeCriteria.getSubscriptionKey();

				// Add to the key lookup map specifically for subscribing by key.
				subscriptionMap.put(subscriptionKey, subscription);

				// Add to the list (used when unsubscribing a set of the same criteria)
				subscriptionList.add(subscription);
			}
			// Create the subscription.
			((UserData) factory.getUserData()).getPortfolio().addSymbolChangedListener(
					subscribeCriteria.getSymbologyInfo(), subscription);
		}
	}

	/**
	 * Remove a previous symbol subscription based on the subscription criteria.
	 * 
	 * @param symbologyInfo
	 *            The symbol of the subscription.
	 * @param listener
	 *            The record listener for the subscription.
	 */
	@Override
	public void unsubscribeSymbol(SymbologyInfo symbologyInfo, SymbolRecordListener listener) {
		// After shutdown this does nothing, because shutdown already cleared and disposed all
		// subscriptions.
		if (!shutdown.get()) {
			// Create a fake subscription to find the underlying subscription to remove.
			SymbolSubscription dummySubscription = new SymbolSubscription(this, symbologyInfo, listener, null, null,
					3000, 0);
			SymbolSubscription subscription = null;

			// The subscription may be existing, so we need to lock so we can synchronize on the removal
			synchronized (subscriptionLock) {
				// Try to find existing subscription
				int index = subscriptionList.indexOf(dummySubscription);
				// indexOf matches the probe built above through SymbolSubscription.equals. The
				// probe's null key and fields, 3000 and 0 only satisfy the constructor, so a
				// lookup succeeds only if equals ignores them. Just the first match is removed, so
				// a duplicate subscription of the same symbol and listener needs a second call.
				if (index != -1) {
					// Remove it from the list.
					subscription = subscriptionList.remove(index);
					// If it was found
					if (subscription != null) {
						// Remove it from the key map.
						SymbolSubcriptionKey subscriptionKey = subscription.getSubscriptionKey();
						// Removes only this one entry; other subscriptions under the same key stay
						// grouped.
						subscriptionMap.remove(subscriptionKey, subscription);
					}
				}
			}
			if (subscription != null) {
				// Unsubscribe runs outside the lock.
				subscription.unsubscribe();
			} else {
				// Subscription was not in the list
				String msg = "Could not find the specified subscription to unsubscribe";
				// A missing subscription only prints a stack trace. Nothing is thrown to the
				// caller.
				Exception exception = new Exception(msg);
				exception.printStackTrace();
			}
		}
	}

	/**
	 * Removes all subscriptions that were made with the given subscription key.
	 * 
	 * @param subscriptionKey
	 *            The subscription key used to make the subscriptions.
	 */
	@Override
	public void unsubscribeSymbol(SymbolSubcriptionKey subscriptionKey) {
		// After shutdown, unsubscribing by key does nothing.
		if (!shutdown.get()) {
			synchronized (subscriptionLock) {
				// removeAll returns an empty collection for an unknown key, so the loop then does
				// nothing. Unlike the single-subscription path, unsubscribe here runs while the
				// lock is held.
				Collection<SymbolSubscription> removedSubscriptions = subscriptionMap.removeAll(subscriptionKey);
				for (SymbolSubscription symbolSubscription : removedSubscriptions) {
					subscriptionList.remove(symbolSubscription);
					symbolSubscription.unsubscribe();
				}
			}
		}
	}

	@Override
	public void resolveSymbol(SymbolResolveCriteria resolveCriteria, SymbolRecordListener symbolListener) {
		((UserData) factory.getUserData()).getPortfolio().resolveSymbol(resolveCriteria.getSymbologyInfo(),
				new SymbolResolveListener(symbolListener));
	}

	@Override
	public void reportSymbolSubscribeOnBehalfOf(SymbolRecord symbolRecord, String onBehalfOfUsername,
			String onBehalfOfDomain) {
		// All three arguments must be non-null. Otherwise only a message is printed and nothing is
		// reported.
		if ((null != symbolRecord) && (null != onBehalfOfUsername) && (null != onBehalfOfDomain)) {
			if ((null == factory.getUserData()) || (null == ((UserData) factory.getUserData()).getPortfolio())) {
				// Without user data or portfolio there is no way to report, so just return.
				return;
			}

			// Get the SymbolData object so we can be notified of status and so that we have access to the Symbologyinfo.
			SymbolData sd = (SymbolData) symbolRecord.getSymbolData();

			if (null != sd) {
				// No need to report on behalf of the user since the symbol is subscribed through Bloomberg.
				if (sd.isSubscribedThroughBloomberg()) {
					return;
				}

				PortfolioData portfolio = ((UserData) factory.getUserData()).getPortfolio();

				TSymInfo tSymInfo = sd.getTSymInfo();
				// Reports immediately only when the symbol resolved with error code 0 and the
				// request is complete. Any other state falls back to re-resolving through the
				// SymbologyInfo overload, which reports from its resolve callback.
				if (null != tSymInfo && (tSymInfo.getErrorCode() == 0) && sd.isRequestComplete()) {
					SDKSymbolSubscribedInfo info = new SDKSymbolSubscribedInfo(onBehalfOfUsername, onBehalfOfDomain);
					portfolio.reportSDKSymbolSubscribe(tSymInfo, info);
				} else {
					// If this is null, the overload prints its null-parameter message and reports
					// nothing.
					SymbologyInfo symbologyInfo = sd.getSymbologyInfo();

					/*
					 * The request is not complete yet, so resolve the symbol again and when it is completed, if there
					 * is no error and the tSymInfo is not null, report the subscription.
					 */
					reportSymbolSubscribeOnBehalfOf(symbologyInfo, onBehalfOfUsername, onBehalfOfDomain);
				}
			}

		} else {

			StringOut.println("reportSymbolSubscribeOnBehalfOf called with null parameter");
		}
	}

	@Override
	public void reportSymbolSubscribeOnBehalfOf(SymbologyInfo symbologyInfo, String onBehalfOfUsername,
			String onBehalfOfDomain) {
		if ((null != symbologyInfo) && (null != onBehalfOfUsername) && (null != onBehalfOfDomain)) {
			if ((null == factory.getUserData()) || (null == ((UserData) factory.getUserData()).getPortfolio())) {
				// Without user data or portfolio there is no way to report, so just return.
				return;
			}

			final PortfolioData portfolio = ((UserData) factory.getUserData()).getPortfolio();
			// Reporting is asynchronous and happens in the resolve callback. A result with error 0
			// but a null tSymInfo reports nothing and prints nothing.
			portfolio.resolveSymbol(symbologyInfo, new NSymbolResolveListener() {
				@Override
				public void symbolResolved(int error, SymbologyInfo symbologyInfo, TSymInfo tSymInfo) {
					if (error != 0) {
						StringOut.println("reportSymbolSubscribeOnBehalfOf resolve error - " + error);
					} else if (tSymInfo != null) {
						SDKSymbolSubscribedInfo info = new SDKSymbolSubscribedInfo(onBehalfOfUsername,
								onBehalfOfDomain);
						portfolio.reportSDKSymbolSubscribe(tSymInfo, info);
					}
				}

			});
		} else {
			StringOut.println("reportSymbolSubscribeOnBehalfOf called with null parameter");
		}
	}

	@Override
	public List<SymbolFieldDefRecord> getSymbolFields(SymbolFieldTypeEnum fieldType) {
		// A null or unlisted field type returns null, not an empty list.
		List<SymbolFieldDefRecord> list = null;
		if (SymbolFieldTypeEnum.BASE == fieldType) {
			list = getBaseFields();
		} else if (SymbolFieldTypeEnum.EXTENDED == fieldType) {
			// Hidden fields are excluded, and getFields also removes every base field.
			list = getFields(fieldType.getInternalFieldTypeMapping(), false);
		} else if (SymbolFieldTypeEnum.FILTER == fieldType) {
			list = getFields(fieldType.getInternalFieldTypeMapping(), false);
		} else if (SymbolFieldTypeEnum.CUSTOMER == fieldType) {
			list = getFields(fieldType.getInternalFieldTypeMapping(), false);
		}
		return list;
	}

	@Override
	public SymbolFieldDefRecord getSymbolField(SymbolFieldDefRecord.Key fieldKey) {
		SymbolFieldDefRecord fieldDef = null;

		// fieldKey and its type must be non-null. An id not found for that type returns null.
		int id = fieldKey.getId();
		SymbolFieldTypeEnum type = fieldKey.getType();

		FieldID internalField = FieldIDList.get(id, type.getInternalFieldTypeMapping());

		if (internalField != null) {
			fieldDef = new SymbolFieldDefRecord(internalField);
		}

		return fieldDef;
	}

	private List<SymbolFieldDefRecord> getBaseFields() {
		// The cached list itself is returned to every caller, so a caller that modifies it changes
		// what later callers get.
		if (baseFields == null) {

			List<SymbolFieldDefRecord> list = new ArrayList<SymbolFieldDefRecord>();

			ResourceHandler resourceHandler = ResourceManager.getResourceHandler("com.rentazo.fa.resources.FieldIDBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
			String fieldIDs = resourceHandler.getResourceString("symbolDefaultFields");
			// The resource string lists field ids separated by '~'.
			String[] fieldIDArray = ResourceHandler.tokenize(fieldIDs, "~");
			for (int i = 0; i < fieldIDArray.length; i++) {
				FieldID fid = FieldIDList.get(fieldIDArray[i]);
				Integer fieldKey = fid.getID();
				// Entries whose ID is null are skipped.
				if (fieldKey != null) {
					list.add(new SymbolFieldDefRecord(fid, SymbolFieldTypeEnum.BASE));
				}
			}

			// Sorted by field name, the same order getFields uses.
			Collections.sort(list, new FieldNameComparator());

			baseFields = list;
		}
		return baseFields;
	}

	private List<SymbolFieldDefRecord> getFields(int fieldType, boolean includeHidden) {
		List<SymbolFieldDefRecord> list = new ArrayList<SymbolFieldDefRecord>();
		FieldID[] fields = FieldIDList.elements(fieldType, includeHidden);
		for (int x = 0; x < fields.length; x++) {
			if (fields[x] != null) {
				list.add(new SymbolFieldDefRecord(fields[x]));
			}
		}

		List<SymbolFieldDefRecord> base = getBaseFields();
		// removeAll uses SymbolFieldDefRecord.equals. Base records are built with type BASE, so
		// base fields are dropped only if equals matches records built both ways.
		list.removeAll(base);

		Collections.sort(list, new FieldNameComparator());

		return list;
	}

	/**
	 * Orders by name with StringComparator. Null records sort before non-null ones, and two nulls
	 * compare equal.
	 */
	private static class FieldNameComparator implements Comparator<SymbolFieldDefRecord> {

		StringComparator stringComparator = new StringComparator();

		@Override
		public int compare(SymbolFieldDefRecord o1, SymbolFieldDefRecord o2) {
			if (o1 == null) {
				return (o2 == null) ? 0 : -1;
			} else if (o2 == null) {
				return 1;
			}
			String s1 = o1.getName();
			String s2 = o2.getName();
			return stringComparator.compare(s1, s2);
		}

	}
}
