/*
 * Builds a combined depth-of-book feed for a multi-leg spread by subscribing one child adaptor per
 * leg. Child callbacks turn montage entries into MLSDobEntry records on a bounded queue. A queue
 * thread drains that queue and applies each change or removal to its leg's LegData under a striped
 * lock. Every 200 ms a timer locks all legs, runs the transform over every LegData and passes the
 * resulting sort info to the outer listener. subscribe waits up to about 1200 ms for FX rates,
 * then builds the legs and starts both services; unsubscribe stops the children and the services.
 */
package com.rentazo.fa.data.dob.mls;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.util.concurrent.AbstractExecutionThreadService;
import com.google.common.util.concurrent.AbstractScheduledService;
import com.google.common.util.concurrent.Service;
import com.google.common.util.concurrent.ServiceManager;
import com.google.common.util.concurrent.Striped;
import com.rentazo.fa.data.MontageEntry;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.dob.DepthOfBook;
import com.rentazo.fa.data.dob.DepthOfBookAdaptor;
import com.rentazo.fa.data.dob.mls.fx.FXRate;
import com.rentazo.fa.data.dob.mls.fx.FXRates;
import com.rentazo.fa.data.mm.NDepthChangedListener;
import com.rentazo.fa.data.mm.NDepthSubscription;
import com.rentazo.fa.data.mm.NDepthSubscriptionID;
import com.rentazo.fa.data.oe.pending.OEMontageEntry;
import com.rentazo.fa.data.oe.review.ReviewLog;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MLSDestProvider;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MLSDestProviders;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpreadMgr;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.mm.MMSortInfo;
import com.rentazo.util.StringOut;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MLSAdaptor extends DepthOfBookAdaptor {
	/**
	 * Size of the lock pool; legs that hash to the same stripe share one lock.
	 */
	static final int MAX_STRIPES = 75;
	private final MultiLegSpread spread;
	private final DepthOfBook.DepthOfBookListener resubscribeListener;
	private final MLSDobTransform transform;
	private final NDepthSubscription subscription;
	private final NDepthChangedListener listener;
	private final ServiceManager manager;
	/**
	 * Holds at most 1000 pending entries; once it is full, queueEntry blocks the child adaptor's
	 * callback thread.
	 */
	private final BlockingQueue<MLSDobEntry> entryDeque = new ArrayBlockingQueue<>(1000);
	/**
	 * Sentinel compared by identity in QueueThread; it is never applied to a leg.
	 */
	private final MLSDobEntry queueEnd = MLSDobEntry.buildEmpty();
	private final List<DepthOfBookAdaptor> adapters;
	/**
	 * Keyed by each leg's display string, which must match MLSDobEntry.getSymbol() or the queue
	 * thread drops the entry.
	 */
	private final Map<String, LegData> datas;
	/**
	 * Locks are looked up by LegData object, so fireSort and QueueThread find the same stripe for
	 * a given leg.
	 */
	private final Striped<Lock> striped = Striped.lock(MAX_STRIPES);
	private final ChangeListener spreadListener;
	
	public MLSAdaptor(final MultiLegSpread spread,
					  final DepthOfBook.DepthOfBookListener resubscribeListener,
					  final MLSDobTransform transform,
					  final NDepthSubscription subscription, 
					  final NDepthChangedListener listener) {
		this.spread = spread;
		this.resubscribeListener = resubscribeListener;
		this.transform = transform;
		this.listener = listener;
		this.subscription = subscription;
		adapters = Lists.newArrayList();
		datas = Maps.newHashMap();
		manager = new ServiceManager(Lists.newArrayList(new SortTimer(), new QueueThread()));
		spreadListener = new ChangeListener() {
			@Override
			public void stateChanged(final ChangeEvent event) {
				// Events from any other source are ignored.
				if (!(event.getSource() instanceof SyntheticSymbolEvent)) {
					return;
				}
				final SyntheticSymbolEvent sse = (SyntheticSymbolEvent) event.getSource();
				if (!(sse.getSyntheticSymbol() instanceof MultiLegSpread)) {
					return ;
				}
				
				if (sse.typeEquals(SyntheticSymbolEvent.Type.MODIFY) ||
					sse.typeEquals(SyntheticSymbolEvent.Type.MODIFY_HTML)) {
					// Only a modify of this adaptor's own spread asks for a resubscribe, passing
					// the spread data carried by the event.
					if (sse.getSyntheticSymbol().equals(spread)) { 
						MLSAdaptor.this.resubscribeListener.requestResubscribe(((MultiLegSpread) sse.getSyntheticSymbol()).getSyntheticSymbolData());
					}
				}
			}
		};
	}

	@Override
	public synchronized void subscribe(final  DepthOfBookAdaptor oldAdaptor) {
		// Any service that has left NEW means a subscribe has already started, so later calls
		// return without doing anything.
		for (Service.State state : manager.servicesByState().keys()) {
			if (state != Service.State.NEW) {
				return;
			}
		}

		final MLSDestProvider provider = MLSDestProviders.getMLSDestProvider(spread.getDest());
		// With no provider, nothing is registered or started and the adaptor stays unsubscribed.
		if (provider == null) {
			StringOut.println("Error - could not find MLSDestProvider for dest: " + spread.getDest());
			return;
		}
		
		MultiLegSpreadMgr.addChangeListener(spreadListener);
		// Shadows the field and carries the view ID of the subscription given to the constructor.
		final NDepthSubscription subscription = buildLocalDepthSubscription();
		
		// Also shadows the field: child adaptors report raw entries to this listener, while the
		// field listener only receives sorted results from fireSort.
		final NDepthChangedListener listener = new NDepthChangedListener.NDepthChangedAdapter() {
			public void clearAllEntries(final SymbologyInfo symbologyInfo) {}

			// A change is handled exactly like a put.
			public void entryChanged(final SymbologyInfo symbologyInfo, final MontageEntry entry) {
				entryPut(symbologyInfo, entry);
			}

			public void entryPut(final SymbologyInfo symbologyInfo, final MontageEntry entry) {
				synchronized (entry) {
					// OEMontageEntry instances are never queued.
					if (entry instanceof OEMontageEntry) {
						return;
					}
				
					queueEntry(MLSDobEntry.buildFrom(symbologyInfo.getDisplayString(), entry));
				}
			}
			
			@Override
			public void entryRemoved(final SymbologyInfo symbologyInfo, MontageEntry entry) {
				synchronized (entry) {
					queueEntry(MLSDobEntry.buildRemoval(symbologyInfo.getDisplayString(), entry));
				}
			}
		}; 
	
		// Runs on the common pool, so subscribe returns before any leg is built.
		CompletableFuture.supplyAsync(() -> {
				final List<FXRate> fxRates = FXRates.buildRatesFor(spread);
				final long startTime = System.currentTimeMillis();
				long elapsedTime = 0;
				boolean complete = false;
				
				// wait up to 1200 ms for every FX rate to resolve or fail
				do {
					boolean allReady = true;
					for (final FXRate fxRate : fxRates) {
						// A rate counts as settled once it has either a value or an error.
						final boolean ready = fxRate.hasRate() || fxRate.hasError();
						if (!ready) {
							allReady = false;
							break;
						}
					}
					
					if (allReady) {
						complete = true;
					} else {
						try {
							Thread.sleep(100);
							elapsedTime = (System.currentTimeMillis() - startTime);
						} catch (Exception e) {}
					}
				} while (!complete && elapsedTime < 1200L);
				
				return fxRates;
			}).thenAccept(fxRates -> {
				// fxRates.get(i) assumes the list has one rate per leg index.
				for (int i = 0; i < spread.getLegCount(); i++) {
					final SymbolData symbolData = buildSymbolData(spread.getSymbolSubscribeString(i));
					final SymbologyInfo info = symbolData.getSymbologyInfo();
					BigDecimal orderRatio = spread.getLegRatio(i);
					if (spread.getAttribute("Ignore_Ratios_When_Pricing") != null) {
						// When this attribute is present, every leg is weighted 1 at scale 15
						// instead of its own ratio.
						orderRatio = BigDecimal.ONE.setScale(15);
					}
					
					final AtomicBoolean fxRateHandled = new AtomicBoolean(false);
					// The provider may set fxRateHandled; its final value is stored in the leg's
					// LegData.
					final List<BigDecimal> multipliers = provider.getDOBLegMultipliers(spread, i, symbolData, fxRates, fxRateHandled);
					// Case-insensitive match on the leg's Side attribute; any value other than BUY
					// gives false.
					final boolean isBuy = spread.getAttribute(i, "Side").toString().equalsIgnoreCase("BUY"); 
					final LegData data = new LegData(i, info.getDisplayString(), info.getExchangeCode(), orderRatio, multipliers, fxRates.get(i), fxRateHandled.get(), isBuy);
					datas.put(info.getDisplayString(), data);
					// Every child shares the local subscription and the queueing listener; its own
					// book updates go to the dummy listener.
					final DepthOfBookAdaptor adaptor = DepthOfBookAdaptor.buildAdaptor(symbolData, DepthOfBook.DUMMY_LISTENER, subscription, listener, Optional.absent());
					adaptor.subscribe(oldAdaptor);
					adapters.add(adaptor);
				}
				
				// Services start only after datas holds every leg, so the timer and the queue
				// thread see the full map.
				manager.startAsync();
				try {
					// A timeout is ignored and the services keep starting.
					manager.awaitHealthy(1, TimeUnit.SECONDS);
				} catch (TimeoutException e) {}
			});
	}
	
	public static final NDepthSubscription buildDepthSubscription() {
		return new NDepthSubscription.Builder()
			.subTypeMask(10241)
			.showECN(true)
			.showMM(true)
			.build();
	}
	
	/**
	 * Same request as buildDepthSubscription, plus this adaptor's view ID.
	 */
	public final NDepthSubscription buildLocalDepthSubscription() {
		return new NDepthSubscription.Builder()
			.subTypeMask(10241)
			.showECN(true)
			.showMM(true)
			.viewID(subscription.getViewID())
			.build();
	}

	@Override
	public void unsubscribe(final SymbolData data) {
		unsubscribe();
	}

	@Override
	public void unsubscribe() {
		for (final DepthOfBookAdaptor adapter : adapters) {
			adapter.unsubscribe();
		}
		MultiLegSpreadMgr.removeChangeListener(spreadListener);
		manager.stopAsync();
	}

	@Override
	public boolean isSubscribed() {
		// Returns true only while every service is still NEW.
		for (final Service.State state : manager.servicesByState().keys()) {
			if (state != Service.State.NEW) {
				return false;
			}
		}
		
		return true;
	}

	@Override
	public boolean isSubscribedTo(final SymbolData data) {
		if (data == null) {
			return false;
		}
		
		// Matches by comparing the spread name with the symbol's display string.
		return spread.getName().equals(data.getDisplaySymbolString());
	}

	@Override
	public NDepthSubscriptionID getSubscriptionID() {
		return null;
	}

	@Override
	public void changeSubscription(final NDepthSubscription subscriptionInfo, final NDepthSubscriptionID subscriptionID) {}

	private SymbolData buildSymbolData(final String subscriptionString) {
		final SymbologyInfo info = new SymbologyInfo(Strings.nullToEmpty(subscriptionString));
		return UserData.getMasterUser().getPortfolio().getOrCreateSymbolData(info);
	}
	
	private void fireSort() {
		// While the spread pauses calculation, that timer tick does nothing.
		if (spread.pauseCalc) {
			return;
		}
		
		try {
			// Holding every leg's lock keeps the queue thread from changing any leg while the
			// transform reads them.
			lockAll();

			final MMSortInfo info = transform.apply(datas.values());
			listener.collectionSorted(info);
		} finally {
			unlockAll();
		}
				
	}
	
	private void lockAll() {
		// bulkGet returns the stripes in a fixed order, so every caller takes them in the same
		// sequence.
		for (Lock lock : striped.bulkGet(datas.values())) {
			synchronized (lock) {
				lock.lock();
			}
		}
	}
	
	private void unlockAll() {
		for (Lock lock : striped.bulkGet(datas.values())) {
			synchronized (lock) {
				lock.unlock();
			}
		}
	}

	private void queueEntry(final MLSDobEntry entry) {
		Log.mktlo(this, "queueEntry, mls montage, %s", entry);
		try {
			// Blocks while the queue is full; on interruption the entry is logged and dropped.
			entryDeque.put(entry);
		} catch (InterruptedException e) {
			ReviewLog.write(e);
		}
	}
	
	@Override
	public String toString() {
		final MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(MLSAdaptor.class);
		for (final LegData data : datas.values()) {
			helper.add("\nleg data", data);
		}
		
		return helper.toString();
	}
	
	private class SortTimer extends AbstractScheduledService {
		@Override
		protected void runOneIteration() throws Exception {
			try {
				// Exceptions are caught and logged here, so one failed calculation does not stop
				// the scheduled service.
				fireSort();
			} catch (Exception e) {
				Log.err(this, "Exception during MLS Depth-of-Book calculations", e);
			}
		}

		@Override
		protected Scheduler scheduler() {
			// First run comes 200 ms after start, then one every 200 ms.
			return Scheduler.newFixedRateSchedule(200, 200, TimeUnit.MILLISECONDS);
		}
	}
	
	private class QueueThread extends AbstractExecutionThreadService {
		@Override
		protected void run() throws Exception {
			MLSDobEntry entry = null;
			ReviewLog.write("Queue thread is running");
			
			// take blocks until an entry arrives; the loop ends only when the sentinel is taken.
			while ((entry = entryDeque.take()) != queueEnd) {
				final LegData data = datas.get(entry.getSymbol());
				if (data == null) {
					continue;
				}
				
				// Same stripe that lockAll takes for this leg, so updates wait while a sort is
				// running.
				final Lock lock = striped.get(data);
				
				try {
					lock.lock();
					try {
						if (entry.isRemoveRequest()) {
							data.removeEntry(entry);
						} else {
							data.changeEntry(entry);
						}
					} finally {
						lock.unlock();
					}
				} catch (Exception e) {}
			}
		}

		/**
		 * Clearing the queue first leaves room for the sentinel, so put cannot block. The thread
		 * then exits at its next take and skips any pending entries.
		 */
		protected void triggerShutdown() {
			try {
				synchronized(entryDeque) {
					entryDeque.clear();
					entryDeque.put(queueEnd);
				}
			} catch (Exception e) {}
		}
	}
}
