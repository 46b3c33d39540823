/*
 * Holds one symbol's depth-of-book entries, keyed by aggregate number, and passes every add,
 * update and removal on to each registered MMSubCollectionData view. Refresh entries come in
 * through putMMEntry. Incremental changes come through updateMMEntry and putMMEntry(entry, false),
 * and these are dropped until setRefreshCompleted(true). A timer task on a shared thread compares
 * the book with the level-one best bid and ask and moves stale or self-crossed entries into a
 * clipped cache; a later update with a positive size restores them. A pending-order query built
 * from the subscription's accounts feeds the user's own orders into pendingOrdersHash and the
 * views, and the query is rebuilt after each logon or when the account set changes.
 */
package com.rentazo.fa.data.mm;

import com.google.common.primitives.Ints;
import com.rentazo.fa.data.BooleanAD;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.MontageEntry;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SettingsDataUtil;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.noclipexchange.NoClipExchangeList;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OELogonDoneNotifier;
import com.rentazo.fa.data.oe.OELogonDoneSubscriber;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.pending.OEMontageEntry;
import com.rentazo.fa.data.oe.pending.server.PendingDataCollection;
import com.rentazo.fa.data.oe.pending.server.PendingDataListener;
import com.rentazo.fa.data.oe.pending.server.PendingQuery;
import com.rentazo.fa.event.oe.PendingEvent;
import com.rentazo.settingsdata.api.LogFile2;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registered as a logon-done notifier in the constructor, so each completed logon rebuilds the
 * pending query through notifyLogonDone; logon failures and disconnects are only logged.
 */
public class MMCollectionData implements OELogonDoneNotifier {
	/**
	 * Label fragments used by println2, so every clipping log line has the same field order.
	 */
	private static final String CLIPPING_STR = "CLIPPING : ";
	private static final String AGGR_NUM_STR = "\t aggrNum: ";
	private static final String SUBTYPE_MASK_STR = " subTypeMask: ";
	private static final String SIZE_STR = " size: ";
	private static final String NUM_ORDERS_STR = " numOrders:";
	private static final String TICK_TIME_STR = " tickTime: ";

	private final static String SKIP_CLIP_EXCHANGES_FNAME = "skipClipExchanges.txt";
	/**
	 * Timer period in milliseconds for the first check and for any check that finds no level-one
	 * data; once data is found the period becomes dobCheckSeconds * 1000.
	 */
	private final static int FAST_MILLIS_BETWEEN_CLIPPING_CHECKS = 500;

	/**
	 * Loaded once when the class initializes and shared by every instance; a symbol whose exchange
	 * code is in this array never gets a clipping task.
	 */
	private final static int[] SKIP_CLIP_EXCHANGES = getSkipClipExchanges();
	/**
	 * A single Timer thread serves every instance, and each instance schedules its own DeadMMTask
	 * on it, so the tasks run one after another and a slow check delays the checks of all other
	 * symbols.
	 */
	private final static Timer MAIN_TIMER = new Timer("MMCollectionData DeadMM");

	/**
	 * The live book. Its monitor is also the lock for clippedEntriesHash and for every position
	 * reordering, so both hashes change together under one lock.
	 */
	private final Hashtable<Object, MontageEntry> entriesHash = new Hashtable<Object, MontageEntry>();
	/**
	 * Entries taken out by clipping. They are kept so that updateMMEntry can find them by
	 * aggregate number and return them to the live book; clearAllEntries empties this hash.
	 */
	private final Hashtable<Object, MontageEntry> clippedEntriesHash = new Hashtable<Object, MontageEntry>();
	/**
	 * The user's own orders from the pending query, keyed by the string in field 253 of the order
	 * message. This hash is guarded by its own monitor, not by entriesHash.
	 */
	private final Hashtable<Object, MontageEntry> pendingOrdersHash = new Hashtable<Object, MontageEntry>();

	/**
	 * One slot per bit of a subtype mask: slot i holds the wall-clock milliseconds of the last
	 * change to any entry whose mask has bit i set.
	 */
	private final long timeChanged[] = new long[32];
	/**
	 * A copy-on-write list, so the fan-out loops and the timer thread iterate over a snapshot and
	 * do not fail when a view is added or removed during a pass.
	 */
	private final List<MMSubCollectionData> subCollections = new CopyOnWriteArrayList<MMSubCollectionData>();
	private final DataSource userData;
	private final OELogonDoneSubscriber logonDoneSubscriber;

	/**
	 * These three values are read once from the depth-of-book settings. dobAgeSeconds is how long
	 * an entry priced beyond the level-one best may stay before it is clipped, and dobCheckSeconds
	 * is the timer period once market data is present.
	 */
	private final boolean isDobClippingEnabled;
	private final int dobCheckSeconds;
	private final int dobAgeSeconds;

	private SymbolData symbolData;
	/**
	 * When true, cleanup() also calls cleanup() on every live entry.
	 */
	private boolean entryCleanup;
	/**
	 * Gate for incremental changes. It is false after construction and after clearAllEntries, and
	 * only setRefreshCompleted(true) opens it.
	 */
	private boolean refreshCompleted;
	private boolean isLogonDoneSubscribed;
	/**
	 * The task currently scheduled on MAIN_TIMER; it is replaced on every reschedule. When it is
	 * null, isClipOff reports true and runClipping does nothing.
	 */
	private DeadMMTask deadMMThread;
	private PendingQuery pendingQuery;
	/**
	 * Non-null while a pending query is submitted. unsubscribePendingSubscription sets it to null,
	 * but that method leaves pendingQuery unchanged.
	 */
	private MontagePendingDataListener pendingListener;
	private boolean isAtBest = false;

	/**
	 * Same as the three-argument constructor, with the clipping task created.
	 */
	public MMCollectionData(SymbolData symbolData, DataSource userData) {
		this(symbolData, userData, true);
	}

	/**
	 * The settings fields are assigned before scheduling because the DeadMMTask constructor reads
	 * isDobClippingEnabled. Logon subscription comes last, after the object is fully set up.
	 */
	public MMCollectionData(SymbolData symbolData, DataSource dataSource, boolean createDeadMMThread) {
		this.symbolData = symbolData;

		// A null source falls back to the master user, which is then used for the settings lookup
		// and for the server clock in checkForDeadMM.
		this.userData = (dataSource == null ? UserData.getMasterUser() : dataSource);

		SettingsData dobSD = SettingsDataUtil.getDepthOfBookSettingsData(this.userData);

		this.isDobClippingEnabled = dobSD.getBoolean("DepthOfBookClippingEnabled", true);
		this.dobAgeSeconds = dobSD.getInt("DepthOfBookClippingAgeSeconds", 15);
		this.dobCheckSeconds = dobSD.getInt("DepthOfBookClippingCheckSeconds", 15);

		// If the caller passes false or the exchange is in the skip list, deadMMThread stays null.
		// Otherwise the first check runs after 500 ms.
		if (createDeadMMThread && !isSymbolInSkipClipExchangeList(symbolData))
			this.scheduleClippingTaskTime(FAST_MILLIS_BETWEEN_CLIPPING_CHECKS);
		else
			LogFile2.println("Not clipping " + symbolData.getSubscribedSymbolString());

		// From this point notifyLogonDone may be called at any later logon.
		this.logonDoneSubscriber = new OELogonDoneSubscriber(this);
		logonDoneSubscriber.subscribe();
		isLogonDoneSubscribed = true;
	}

	/**
	 * Closes quietly: null is allowed and any exception from close is swallowed.
	 */
	private static void closeStream(AutoCloseable inStream) {
		try {
			if (inStream != null) {
				inStream.close();
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Converts the list to an int array so Ints.contains can search it; an empty list gives an
	 * empty array, and then no exchange is skipped.
	 */
	private static int[] getSkipClipExchanges() {
		int[] returnExchanges = null;
		List<Integer> exchangesList = NoClipExchangeList.getNoClipExchangesList();
		// Convert from List to array
		returnExchanges = exchangesList.stream().mapToInt(Integer::intValue).toArray();

		return returnExchanges;
	}

	/**
	 * A linear search of the shared array for the symbol's exchange code; a null array means no
	 * exchange is skipped.
	 */
	private boolean isSymbolInSkipClipExchangeList(SymbolData symbolData) {
		boolean inList = false;

		if (SKIP_CLIP_EXCHANGES != null) {
			int symbolExchange = symbolData.getExchangeInt();
			inList = Ints.contains(SKIP_CLIP_EXCHANGES, symbolExchange);
		}

		return inList;
	}

	public SymbolData getSymbolData() {
		return symbolData;
	}

	/**
	 * Replaces the symbol used for rounding, logging, level-one lookups and the auction check; the
	 * pending listener keeps the symbol it was created with.
	 */
	public void setSymbolData(SymbolData symbolData) {
		this.symbolData = symbolData;
	}

	public DataSource getUserData() {
		return this.userData;
	}

	/**
	 * Passes null so the rebuild uses the subscription stored in the current listener; nothing
	 * happens if no listener exists.
	 */
	@Override
	public void notifyLogonDone(OEMessage message) {
		resubscribePendingSubscription(null);
	}

	/**
	 * The hash removal comes first, so the reorder loop no longer sees the removed entry. Then the
	 * remaining entries on the same side at or after its position move up one: removing position 2
	 * turns 3 into 2 and 4 into 3. The incoming entry's position and side drive the shift, and it
	 * is also the object handed to the views.
	 */
	private MMEntry remove(MMEntry inMMEntry) {
		MMEntry foundEntry = remove(inMMEntry.getAggrNum());

		reOrderPositionsRemove(inMMEntry);
		removeFromSubcollections(inMMEntry);

		return foundEntry;
	}

	/**
	 * Looks in the live hash first, then in the clipped hash, so a clipped entry can also be
	 * deleted for good. Returns null when the key is in neither hash.
	 */
	private MMEntry remove(Object aggrNum) {
		MMEntry foundEntry = null;

		/*
		 * Remove from the main hash, falling back to the clipped hash.
		 */
		synchronized (entriesHash) {
			foundEntry = (MMEntry) entriesHash.remove(aggrNum);
			if (foundEntry == null) {
				foundEntry = (MMEntry) clippedEntriesHash.remove(aggrNum);
			}
		}

		if (MMDebugUtil.isEnabled()) {
			if (foundEntry != null) {
				MMDebugUtil.println("Removed MM entry: " + symbolData.getSubscribedSymbolString() + "\t"
						+ foundEntry.toString(), false);
			} else {
				MMDebugUtil.println("Remove MM entry not found: " + symbolData.getSubscribedSymbolString() + AGGR_NUM_STR
						+ aggrNum, false);
			}
		}

		return foundEntry;
	}

	/**
	 * On a refresh, positions are kept exactly as sent. On an update, a new entry at position p
	 * first pushes the other same-side entries at p or beyond down by one. An existing entry with
	 * the same aggregate number is replaced in the hash.
	 */
	private void put(MMEntry inMMEntry, boolean isRefresh) {
		if (MMDebugUtil.isEnabled()) {
			MMDebugUtil.println("Putting MM entry: " + symbolData.getSubscribedSymbolString() + "\t"
					+ inMMEntry.toString());
		}

		if (!isRefresh)
			reOrderPositionsAdd(inMMEntry);

		entriesHash.put(inMMEntry.getAggrNum(), inMMEntry);
		addToSubcollections(inMMEntry);
	}

	/**
	 * Passes zero for both the order count and the new position.
	 */
	public void updateMMEntry(Object aggrNum, int subTypeMask, long size, int tickTime) {
		updateMMEntry(aggrNum, subTypeMask, size, tickTime, 0, 0);
	}

	/**
	 * Always passes alwaysLog as true.
	 */
	private static void println2(String msg, Object aggrNum, int subTypeMask, long size, int tickTime, int numOrders) {
		println2(msg, aggrNum, subTypeMask, size, tickTime, numOrders, true);
	}

	private static void println2(String msg, Object aggrNum, int subTypeMask, long size, int tickTime, int numOrders,
			boolean alwaysLog) {
		MMDebugUtil.println(CLIPPING_STR + msg + AGGR_NUM_STR + aggrNum + SUBTYPE_MASK_STR + subTypeMask + SIZE_STR
				+ size + TICK_TIME_STR + tickTime + NUM_ORDERS_STR + numOrders, alwaysLog);
	}

	/**
	 * The whole update runs under the entriesHash lock. An unknown aggregate number is only
	 * logged, a positive size updates or restores the entry, and a zero or negative size deletes
	 * it. Every known entry, whether updated or deleted, stamps timeChanged for its subtype bits.
	 */
	public void updateMMEntry(Object aggrNum, int subTypeMask, long size, int tickTime, int numOrders, int position) {
		synchronized (entriesHash) {
			// Until the refresh completes, changes are logged and dropped, so they cannot touch
			// positions or clipping times.
			if (!isRefreshCompleted()) {
				// updates arriving before the refresh is complete are ignored
				println2("Received update before refresh complete: " + symbolData.getSubscribedSymbolString(), aggrNum,
						subTypeMask, size, tickTime, numOrders);
				return;
			}

			boolean addToEntries = false;
			MMEntry mmEntry = (MMEntry) entriesHash.get(aggrNum);

			/*
			 * The entry may have been clipped; look in the clipped cache so it
			 * can be moved back to the entries.
			 */
			if (mmEntry == null) {
				// Flags the entry for re-insertion. This only matters when the clipped hash
				// actually holds the key; otherwise mmEntry is still null and the update is
				// ignored.
				mmEntry = (MMEntry) clippedEntriesHash.get(aggrNum);
				addToEntries = true;
			}

			// /IF WE HAVE A REGULAR MM
			if (mmEntry != null) {
				// A size of zero or less is treated as a deletion.
				if (size > 0) {
					int previousPosition = mmEntry.getPosition();
					// The position is set before the reorder runs. The reorder loop skips this
					// entry by identity, so only the other entries shift.
					mmEntry.setPosition(position);
					reOrderPositionsChanged(mmEntry, previousPosition, position);

					mmEntry.setSize(size);
					mmEntry.setNumOrders(numOrders);
					mmEntry.setSubTypeMask(subTypeMask);

					// A tick time of zero keeps the previous time, so the clipping age is measured
					// from the last nonzero tick.
					if (tickTime != 0) {
						mmEntry.setTime(tickTime);
					}

					if (MMDebugUtil.isEnabled()) {
						MMDebugUtil.println("Updating MM entry: " + symbolData.getSubscribedSymbolString() + "\t"
								+ mmEntry.toString());
					}

					/*
					 * If this guy was clipped and now is no longer clipped,
					 * then he needs to be added to the list.
					 */
					if (addToEntries) {
						MMDebugUtil.println("Moved from clipped cache: " + symbolData.getSubscribedSymbolString() + "\t"
								+ mmEntry.toString(), true);
						// The key is removed from the clipped hash before put, so the entry is
						// never in both hashes. Put runs with isRefresh false, so the other
						// entries on its side make room at its position.
						clippedEntriesHash.remove(aggrNum);
						this.put(mmEntry, false);
					} else {
						// An entry that is already live is sent to the views as an update rather
						// than a new put.
						updateSubcollections(mmEntry);
					}
				} else {
					// remove also searches the clipped hash, so a clipped entry that gets a zero
					// size is dropped for good.
					remove(mmEntry);
				}

				// / SET THE CHANGED TIME.
				updateTimeChanged(mmEntry);
			} else {
				/*
				 * if it isn't an mm, don't touch the changed time.
				 */
				if (MMDebugUtil.isEnabled()) {
					println2("Received update for non-existent MM entry: " + symbolData.getSubscribedSymbolString(),
							aggrNum, subTypeMask, size, tickTime, numOrders, false);
				}
			}
		}
	}

	/**
	 * Shifts the other same-side entries between the old and new positions by one. Moving an entry
	 * from 2 to 5 gives a delta of -1, so entries at 3, 4 and 5 become 2, 3 and 4. Moving from 5
	 * to 2 gives +1, so entries at 2, 3 and 4 become 3, 4 and 5. An old position of 0 means the
	 * entry had no rank, and nothing shifts.
	 */
	private void reOrderPositionsChanged(MMEntry inEntry, int previousPosition, int newPosition) {
		if (previousPosition != 0 && previousPosition != newPosition) {
			int changeDelta = 1;
			int minPosition = Math.min(previousPosition, newPosition);
			int maxPosition = Math.max(previousPosition, newPosition);

			if (minPosition == previousPosition)
				changeDelta = -1;

			boolean isSell = inEntry.getIsSell();

			synchronized (entriesHash) {
				Collection<MontageEntry> entryList = entriesHash.values();

				for (MontageEntry entry : entryList) {
					if (inEntry != entry && entry.getIsSell() == isSell) {
						int entryPosition = entry.getPosition();

						if (entryPosition >= minPosition && entryPosition <= maxPosition)
							entry.setPosition(entryPosition + changeDelta);
					}
				}
			}
		}
	}

	/**
	 * Makes room for a new ranked entry. Inserting at 3 when others hold 1 to 4 turns 3 into 4 and
	 * 4 into 5. Position 0 shifts nothing, and only the incoming object itself is excluded by
	 * identity.
	 */
	private void reOrderPositionsAdd(MMEntry inEntry) {
		int inEntryPosition = inEntry.getPosition();

		if (inEntryPosition != 0) {
			boolean isSell = inEntry.getIsSell();

			synchronized (entriesHash) {
				Collection<MontageEntry> entryList = entriesHash.values();

				for (MontageEntry entry : entryList) {
					if (inEntry != entry && entry.getIsSell() == isSell) {
						int entryPosition = entry.getPosition();

						if (entryPosition >= inEntryPosition)
							entry.setPosition(++entryPosition);
					}
				}
			}
		}
	}

	/**
	 * The mirror of reOrderPositionsAdd: every same-side entry at or after the removed position
	 * moves up one. Position 0 shifts nothing.
	 */
	private void reOrderPositionsRemove(MMEntry inEntry) {
		int inEntryPosition = inEntry.getPosition();

		if (inEntryPosition != 0) {
			boolean isSell = inEntry.getIsSell();

			synchronized (entriesHash) {
				Collection<MontageEntry> entryList = entriesHash.values();

				for (MontageEntry entry : entryList) {
					if (inEntry != entry && entry.getIsSell() == isSell) {
						int entryPosition = entry.getPosition();

						if (entryPosition >= inEntryPosition)
							entry.setPosition(--entryPosition);
					}
				}
			}
		}
	}

	/**
	 * Treated as a refresh.
	 */
	public void putMMEntry(MMEntry inEntry) {
		// A refresh put passes the refresh-complete gate and keeps its position as sent.
		putMMEntry(inEntry, true);
	}

	/**
	 * Could be refresh or update; updates are ignored until the refresh has
	 * completed.
	 */
	public void putMMEntry(MMEntry inEntry, boolean isRefresh) {
		/*
		 * Ignore any messages until the refresh complete message comes out.
		 * These may be timestamped messages and throw off clipping logic.
		 */
		if (!isRefreshCompleted() && !isRefresh) {
			println2("Received put before refresh complete: " + symbolData.getSubscribedSymbolString(),
					inEntry.getAggrNum(), inEntry.getSubTypeMask(), inEntry.getSize(), inEntry.getTime(),
					inEntry.getNumOrders());
			return;
		}

		// /SAVE THE SUB TYPE SPECIFIC TIME
		updateTimeChanged(inEntry);

		// MM or ORDER SPECIFIC CHANGES
		boolean removeRequest = inEntry.isRemoveRequest();

		if (!removeRequest)
			this.put(inEntry, isRefresh);
		else
			this.remove(inEntry);
	}

	/**
	 * Destroys the local symbol data cache.
	 */
	public void clearAllEntries() {
		// The views are emptied first. Then both hashes are cleared and the gate is closed under
		// the lock, so any update arriving before the next refresh completes is dropped.
		for (MMSubCollectionData subCollection : subCollections) {
			subCollection.removeAllMMEntries();
		}

		if (MMDebugUtil.isEnabled()) {
			MMDebugUtil.println("Clearing all entries: " + symbolData.getSubscribedSymbolString());
		}

		synchronized (entriesHash) {
			entriesHash.clear();
			clippedEntriesHash.clear();
			setRefreshCompleted(false);
		}

		// The pending query is taken down and nulled, so a later setNewSubscriptionInfo builds a
		// fresh query.
		if (this.pendingQuery != null) {
			unsubscribePendingSubscription();
			LogFile2.println("** NULLING PENDING QUERY 2" + symbolData.getSubscribedSymbolString() + " **");
			this.pendingQuery = null;
		}
	}

	/**
	 * Each of these three helpers passes the same entry object to every view, in list order.
	 */
	private void removeFromSubcollections(MontageEntry inEntry) {
		for (MMSubCollectionData subCollection : subCollections) {
			subCollection.remove(inEntry);
		}
	}

	private void updateSubcollections(MontageEntry inEntry) {
		for (MMSubCollectionData subCollection : subCollections) {
			subCollection.update(inEntry);
		}
	}

	private void addToSubcollections(MontageEntry inEntry) {
		for (MMSubCollectionData subCollection : subCollections) {
			subCollection.put(inEntry);
		}
	}

	/**
	 * @return true if changed since the time stamp supplied AND within the
	 *         supplied sub type mask.
	 */
	public boolean hasChanged(long time, int subTypeMask) {
		boolean bChanged = false;
		int mask = 1;

		for (int i = 0; i < this.timeChanged.length && !bChanged; ++i) {
			if ((subTypeMask & mask) != 0) {
				bChanged = time < this.timeChanged[i];
			}

			mask <<= 1;
		}

		return bChanged;
	}

	/**
	 * Uses wall-clock milliseconds, not the server clock. A mask of 0 changes no slot.
	 */
	private void updateTimeChanged(MMEntry inEntry) {
		long currentTime = System.currentTimeMillis();
		int subTypeMask = inEntry.getSubTypeMask();

		int mask = 1;
		for (int i = 0; i < this.timeChanged.length; ++i) {
			if ((subTypeMask & mask) != 0) {
				this.timeChanged[i] = currentTime;
			}

			mask <<= 1;
		}
	}

	/*
	 * LAYER ON THE PENDING QUERIES FOR MONTAGE
	 */

	public void doPendingSubscription(NDepthSubscription subscriptionInfo, SymbolData symbolData,
			PendingQuery oldPendingQuery) {
		// The merge branch runs only while a listener is live. resubscribePendingSubscription
		// nulls the listener before calling this method, so from that path the fresh-query branch
		// below runs even though an old query is passed.
		if (oldPendingQuery != null && this.pendingListener != null) {
			LogFile2.println("** PENDING QUERY IS NOT NULL 1 " + symbolData.getSubscribedSymbolString() + " **");
			if (subscriptionInfo.isShowOrders()) {
				Set<Integer> accounts = getAccountList(subscriptionInfo);

				OEMessage oldQueryMessage = oldPendingQuery.getQueryMessage();
				// The account numbers are read from field 60 of the old query message; only
				// OEFieldLong values count.
				Vector<OEField> oldAccountFields = oldQueryMessage.findFieldsVector(60);
				for (OEField oldAccountField : oldAccountFields) {
					if (oldAccountField instanceof OEFieldLong) {
						accounts.remove(((OEFieldLong) oldAccountField).getInteger());
					}
				}
				// Rebuilds only when an account is wanted that the old query lacks, and the new
				// query is the union of both sets. For example, old {10, 20} and wanted {20, 30}
				// leave {30}, so the query is rebuilt with {10, 20, 30}. If nothing new is wanted,
				// the old query stays.
				if (accounts.size() > 0) {
					unsubscribePendingSubscription();

					// Add the accounts back in, as they should appear in the
					// query
					for (OEField oldAccountField : oldAccountFields) {
						if (oldAccountField instanceof OEFieldLong) {
							accounts.add(((OEFieldLong) oldAccountField).getInteger());
						}
					}

					// A query always covers exactly one symbol and that symbol's exchange.
					ArrayList<String> symbols = new ArrayList<String>();
					symbols.add(symbolData.getRentazoSymbol());

					ArrayList<Integer> exchanges = new ArrayList<Integer>();
					exchanges.add(symbolData.getExchangeInt());

					this.pendingQuery = createMontagePendingQuery(accounts, symbols, exchanges,
							isMLSChildFeatureSupported());

					// A new listener is created for each query. It keeps the subscription and
					// symbol so a later resubscribe can rebuild the query; pending events then
					// arrive in its queryUpdate.
					this.pendingListener = new MontagePendingDataListener(subscriptionInfo, symbolData);
					PendingDataCollection.getInstance().submitQuery(pendingQuery, pendingListener);
				}
			}
		} else if (subscriptionInfo.isShowOrders()) {
			Set<Integer> accounts = getAccountList(subscriptionInfo);

			// An empty account set submits nothing and leaves pendingQuery as it was.
			if (accounts.size() > 0) {
				ArrayList<String> symbols = new ArrayList<String>();
				symbols.add(symbolData.getRentazoSymbol());

				ArrayList<Integer> exchanges = new ArrayList<Integer>();
				exchanges.add(symbolData.getExchangeInt());

				this.pendingQuery = createMontagePendingQuery(accounts, symbols, exchanges,
						isMLSChildFeatureSupported());

				this.pendingListener = new MontagePendingDataListener(subscriptionInfo, symbolData);
				PendingDataCollection.getInstance().submitQuery(pendingQuery, pendingListener);
			}
		} else
			this.pendingQuery = null;
	}

	/**
	 * Adds the modifier field 26929 to the query message: 2 normally, and 130 when child orders
	 * are requested.
	 */
	private PendingQuery createMontagePendingQuery(final Collection<Integer> inAccounts, final List<String> inSymbols,
			final List<Integer> inExchanges, boolean includeMLSChildOrders) {
		OEMessage queryMessage = OEMessageFactory.createPendingQueryMessage(inAccounts, null, null, inSymbols,
				inExchanges, null, 1);

		int modifier = 2;

		if (includeMLSChildOrders) {
			modifier = 130;
		}

		queryMessage.addField(new OEFieldLong(26929, modifier));

		return PendingQuery.newQuery(queryMessage, 1);
	}

	/**
	 * Does nothing without a listener. Otherwise it unregisters the listener, drops the cached
	 * orders, and removes own-order entries from every view. pendingQuery is left for the caller
	 * to clear.
	 */
	public void unsubscribePendingSubscription() {
		if (this.pendingListener != null) {
			PendingDataCollection.getInstance().removeListener(pendingListener);

			synchronized (this.pendingOrdersHash) {
				this.pendingOrdersHash.clear();
			}

			for (MMSubCollectionData subCollection : subCollections) {
				subCollection.removeAllOEMontageEntries();
			}

			this.pendingListener = null;
		}
	}

	/**
	 * Acts only when both a listener and a query exist. The old query is saved before the
	 * teardown, because unsubscribing clears the listener and the field is nulled before the
	 * rebuild.
	 */
	private void resubscribePendingSubscription(NDepthSubscription inNewSubscriptionInfo) {
		if (this.pendingListener != null) {
			NDepthSubscription subscriptionInfo = inNewSubscriptionInfo;

			if (subscriptionInfo == null) {
				subscriptionInfo = this.pendingListener.getSubscriptionInfo();
			}

			SymbolData symbolData = this.pendingListener.getSymbolData();

			if (this.pendingQuery != null) {
				PendingQuery oldPendingQuery = this.pendingQuery;
				unsubscribePendingSubscription();
				LogFile2.println("** NULLING PENDING QUERY 2" + symbolData.getSubscribedSymbolString() + " **");
				this.pendingQuery = null;
				doPendingSubscription(subscriptionInfo, symbolData, oldPendingQuery);
			}
		}
	}

	/**
	 * Compares the resolved sets of account numbers, not the subscriptions themselves, so
	 * differently worded subscriptions that resolve to the same accounts match.
	 */
	public static boolean accountsMatch(NDepthSubscription subscriptionInfo1, NDepthSubscription subscriptionInfo2) {
		Set<Integer> list1 = getAccountList(subscriptionInfo1);
		Set<Integer> list2 = getAccountList(subscriptionInfo2);

		return list1.equals(list2);
	}

	/**
	 * Show-all takes every known account. Otherwise the display names are resolved, and unknown
	 * names are skipped. If neither applies the result is an empty set, so doPendingSubscription
	 * submits no query. The set also drops duplicate numbers.
	 */
	private static Set<Integer> getAccountList(NDepthSubscription subscriptionInfo) {
		Set<Integer> accounts = new HashSet<Integer>();

		if (subscriptionInfo.isShowAllAccounts()) {
			OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
			Collection<OEMessageAccount> orderAccounts = accountCollection.getAccountList();

			for (OEMessageAccount oeAccount : orderAccounts) {
				try {
					accounts.add(oeAccount.getAccountNumber());
				} catch (Exception ignored) {
					// / REALLY, WE SHOULD NEVER GET HERE.
				}
			}
		} else if (subscriptionInfo.getAccounts() != null && subscriptionInfo.getAccounts().size() > 0) {
			OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
			for (String account : subscriptionInfo.getAccounts()) {
				OEMessageAccount oeAccount = accountCollection.getAccountByDisplayName(account);

				if (oeAccount != null) {
					try {
						accounts.add(oeAccount.getAccountNumber());
					} catch (Exception ignored) {
						// / REALLY, WE SHOULD NEVER GET HERE.
					}
				}
			}
		}

		return accounts;
	}

	/**
	 * An existing view is reused when both the subscription hash code and the view ID match.
	 * Matching uses hash equality, not equals.
	 */
	public MMSubCollectionData createSubCollection(NDepthSubscription subscriptionInfo, MMEntryChangedListener listener) {
		MMSubCollectionData tempSubCollection = null;
		boolean subCollectionFound = false;

		if (this.subCollections.size() > 0) {
			for (MMSubCollectionData oldSubCollection : subCollections) {
				if ((oldSubCollection.getSubscriptionInfo().hashCode() == subscriptionInfo.hashCode())
						&& (oldSubCollection.getSubscriptionInfo().getViewID() == subscriptionInfo.getViewID())) {
					tempSubCollection = oldSubCollection;
					subCollectionFound = true;

					// Removing the listener before it is added again below keeps it from being
					// registered twice on a reused view.
					if (tempSubCollection.listenerExists(listener)) {
						tempSubCollection.removeChangedListener(listener);
					}

					break;
				}
			}
		}

		// A new view is created only when no match was found, and it is appended to the list.
		MMSubCollectionData subCollection = subCollectionFound ? tempSubCollection : new MMSubCollectionData(this,
				subscriptionInfo);

		if (!subCollectionFound)
			subCollections.add(subCollection);

		if (listener != null)
			subCollection.addChangedListener(listener);

		// Also runs for reused subcollections, so a new listener gets the entries and own orders.
		refreshSubcollection(subCollection);
		refreshOEEntries(subCollection);

		return subCollection;
	}

	/**
	 * Puts only live entries into the view, under the entriesHash lock. Clipped entries are not
	 * replayed.
	 */
	public void refreshSubcollection(MMSubCollectionData subCollection) {
		synchronized (entriesHash) {
			Collection<MontageEntry> entryList = entriesHash.values();

			for (MontageEntry entry : entryList) {
				subCollection.put(entry);
			}
		}
	}

	/**
	 * Null is ignored. The view is cleaned up before it leaves the list.
	 */
	public void removeSubCollection(MMSubCollectionData inSubCollection) {
		if (null != inSubCollection && null != subCollections) {
			inSubCollection.cleanup();
			this.subCollections.remove(inSubCollection);
		}
	}

	public void setEntryCleanup(boolean entryCleanup) {
		this.entryCleanup = entryCleanup;
	}

	/**
	 * Runs only when setEntryCleanup(true) was called. It cleans each live entry but does not
	 * clear the hash.
	 */
	private void doEntryCleanup() {
		if (this.entryCleanup) {
			synchronized (entriesHash) {
				Collection<MontageEntry> entryList = entriesHash.values();

				for (MontageEntry entry : entryList) {
					entry.cleanup();
				}
			}
		}
	}

	/**
	 * Steps in order: logon unsubscribe, pending-query teardown, view cleanup, entry cleanup, then
	 * cancelling the timer task. The list of views and the entry hashes are not emptied here.
	 */
	public void cleanup() {
		if (logonDoneSubscriber != null) {
			logonDoneSubscriber.unsubscribe();
			isLogonDoneSubscribed = false;
		}

		unsubscribePendingSubscription();

		for (MMSubCollectionData subCollection : subCollections) {
			subCollection.cleanup();
		}

		doEntryCleanup();
		cleanupClippingTask();
	}

	/**
	 * Asks are the entries whose getIsSell is true, and bids those whose getIsSell is false.
	 */
	private MMEntry[] getAskSort() {
		return getSort(true);
	}

	private MMEntry[] getBidSort() {
		return getSort(false);
	}

	/**
	 * Sorts copies, so the clipping pass works on a snapshot. Entries that remove() finds are the
	 * stored objects, while the arrays keep holding the copies.
	 */
	private MMEntry[] getSort(boolean isAsk) {
		// returns a deep copy
		List<MontageEntry> entryListCopy = getEntryListDeepCopy(isAsk);
		MMSubCollectionData.sort(entryListCopy, null, isAsk, false);

		MMEntry[] sortedArray = new MMEntry[entryListCopy.size()];
		sortedArray = entryListCopy.toArray(sortedArray);

		return sortedArray;
	}

	/*
	 * COPIES ALL ENTRIES ON THE GIVEN SIDE
	 */
	private List<MontageEntry> getEntryListDeepCopy(boolean isSell) {
		// Presizing to the whole hash is an upper bound, since only one side is copied.
		List<MontageEntry> entryCollection = null;
		synchronized (entriesHash) {
			entryCollection = new ArrayList<MontageEntry>(entriesHash.size());

			Iterator<MontageEntry> it = entriesHash.values().iterator();
			while (it.hasNext()) {
				MontageEntry entry = it.next();
				if (entry.getIsSell() == isSell) {
					entryCollection.add(entry.copy());
				}
			}
		}

		return entryCollection;
	}

	/**
	 * Rounds an ask to cents before it is compared with the level-one ask. Only prices above 1 are
	 * rounded. The price gets a 0.04-cent nudge, and an odd-lot stock quote is raised one cent:
	 * 10.234 becomes 1023.44, rounds to 1023, then 1024, giving 10.24. Other quotes are rounded to
	 * the symbol's fraction digits.
	 */
	private double calcRoundedAskPrice(MMEntry mmEntry) {
		double mmEntryPrice = mmEntry.getPriceDoubleValue();
		double roundedEntryPrice = mmEntryPrice;

		SymbolData sd = getSymbolData();

		if (sd != null && mmEntryPrice > 1) {
			// add a bit of fudge factor.
			double entryPrice100 = mmEntryPrice * 100;
			entryPrice100 += .04;
			long entryPrice100Long = Math.round(entryPrice100);

			long size = mmEntry.getSize();

			if ((size < 100) && sd.isStock()) {
				entryPrice100Long++;
				roundedEntryPrice = entryPrice100Long / 100d;
			} else {
				roundedEntryPrice = roundBestPrice(mmEntry.getPriceDoubleValue());
			}
		}

		return roundedEntryPrice;
	}

	/**
	 * Walks asks from the best one. A clippable ask priced below the level-one best is clipped if
	 * it is older than dobAgeSeconds on the server clock. It is also clipped if the same ID's best
	 * bid is at or above it and that bid is at least as recent. The scan stops at the first ask
	 * not below the best ask, or at the first non-clippable ask.
	 */
	private void checkAsk(MMEntry[] bidSort, MMEntry[] askSort, double bestPrice, int timeStamp) {
		bestPrice = roundBestPrice(bestPrice);
		// A zero best ask after rounding skips the pass.
		if (bestPrice == 0)
			return;

		// MAKE SURE TO LEAVE THE CHECK FOR DEAD CROSS IN THE MMCOLLECTION SO
		// ONLY ONE CHECK HITS THE MM's FOR EACH OF BID AND ASK
		MMEntry mmEntry;
		String mmID;
		double roundedEntryPrice;
		boolean checkForClipping;
		long askSec;
		long bidSec;
		double bidPrice;
		boolean needsToBeClipped;
		long secOverTimeout;
		MMEntry foundEntry;
		boolean doneChecking;
		MMEntry bestMMIDBid;

		// The lock is re-entrant; checkIntegrity already holds it when it calls this method.
		synchronized (entriesHash) {
			askSort: {
				doneChecking = false;
				for (int i = 0; !doneChecking && i < askSort.length; i++) {
					mmEntry = askSort[i];

					if (mmEntry != null) {
						if (mmEntry.isClippable()) {
							roundedEntryPrice = calcRoundedAskPrice(mmEntry);
							checkForClipping = false;

							// / IF THE ROUNDED PRICE FOR THE MM IN THE BOOK IS
							// LESS THAN THE BEST ASK FLAGGED FOR LEVEL 1 OR IF
							// CHECKFORCLIPPING IS SET TRUE... FIND THE BEST BID
							// FOR THIS PARTICULAR MM AND IF THE BID/ASK OVENTER
							// HAS CROSSED ITSELF, ONLY CLIP THE ENTRY WITH THE
							// LESSER OF THE LATEST TIME.

							if (roundedEntryPrice < bestPrice || checkForClipping) {
								mmID = mmEntry.getID();
								askSec = mmEntry.getTime();
								needsToBeClipped = false;

								/*
								 * THE ENTRY IS OLDER THAN THE CLIPPING AGE
								 */
								if ((timeStamp - this.dobAgeSeconds) > askSec) {
									needsToBeClipped = true;
									secOverTimeout = timeStamp - this.dobAgeSeconds - askSec;
									MMDebugUtil.println("DEAD MM ask -- L2 price :" + roundedEntryPrice
											+ " is less than L1 BASK: " + bestPrice + " : "
											+ getSymbolData().getSubscribedSymbolString() + "\t" + mmEntry.toString()
											+ " currentTime: " + timeStamp + " sec over timeout: " + secOverTimeout,
											true);
								} else {
									// / CHECK TO SEE IF THE A/B MM'S HAVE
									// CROSSED.
									bestMMIDBid = findBestMM(mmID, bidSort);

									if ((bestMMIDBid != null) && (bestMMIDBid.getPrice() >= mmEntry.getPrice())) {
										bidPrice = bestMMIDBid.getPriceDoubleValue();
										bidSec = bestMMIDBid.getTime();

										MMDebugUtil.println("SELF CROSSED MM: "
												+ getSymbolData().getSubscribedSymbolString() + "\t"
												+ mmEntry.toString() + " " + mmID + " has crossed itself. askPrice:"
												+ mmEntry.getPriceDoubleValue() + " bidPrice:" + bidPrice + " ask : "
												+ mmEntry.toString() + " bid : " + bestMMIDBid.toString(), true);

										// The bid is the same age or newer, so the ask is treated
										// as the stale side. On equal times, checkBid has already
										// clipped the bid, so both sides go.
										if (bidSec >= askSec) {
											needsToBeClipped = true;
										}
									}
								}

								// / MUST CHECK IF NO FURTHER ASK MMS NEED TO BE
								// CLIPPED.
								if (needsToBeClipped) {
									foundEntry = remove(mmEntry);

									if (foundEntry != null) {
										MMDebugUtil.println(CLIPPING_STR
												+ getSymbolData().getSubscribedSymbolString() + "\t"
												+ foundEntry.toString(), true);
										// The stored object returned by remove goes into the
										// clipped cache, under its aggregate number.
										clippedEntriesHash.put(foundEntry.getAggrNum(), foundEntry);
									}
								}
							} else {
								// / SHOW OVER, NO MORE MM's TO CHECK.
								break askSort;
							}
						} else// nonclip ECN, quit checking
						{
							doneChecking = true;
						}
					}
				}
			}
		}
	}

	/**
	 * Sorted arrays put the best quote first, so the first entry with a matching ID is that ID's
	 * best quote. Returns null when the ID is absent.
	 */
	private MMEntry findBestMM(String mmID, MMEntry[] sortEntries) {
		MMEntry sortEntry;
		String sortID;
		MMEntry bestMM = null;

		for (int i = 0; i < sortEntries.length && bestMM == null; i++) {
			sortEntry = sortEntries[i];
			sortID = sortEntry.getID();

			if (mmID.equals(sortID)) {
				bestMM = sortEntry;
			}
		}

		return bestMM;
	}

	/**
	 * Truncates a bid to cents. An odd-lot stock bid is lowered one cent: 10.239 becomes 1023.9,
	 * then 1023, then 1022, giving 10.22. So an odd-lot bid must sit one cent further through the
	 * level-one bid to be checked. Prices of 1 or less use the other rounding rule.
	 */
	private double calcRoundedBidPrice(MMEntry mmEntry) {
		double mmEntryPrice = mmEntry.getPriceDoubleValue();
		double roundedEntryPrice = mmEntryPrice;

		SymbolData sd = getSymbolData();

		if (sd != null && mmEntryPrice > 1) {
			// take the integer part of it
			double entryPrice100 = mmEntryPrice * 100;
			long entryPrice100Long = (long) entryPrice100;

			long size = mmEntry.getSize();

			if ((size < 100) && sd.isStock()) {
				entryPrice100Long--;
				roundedEntryPrice = entryPrice100Long / 100.;
			} else {
				roundedEntryPrice = roundBestPrice(mmEntry.getPriceDoubleValue());
			}
		}

		return roundedEntryPrice;
	}

	/**
	 * The mirror of checkAsk for bids priced above the level-one best bid. It runs before
	 * checkAsk, on the same snapshots.
	 */
	private void checkBid(MMEntry[] bidSort, MMEntry[] askSort, double bestPrice, int timeStamp) {
		bestPrice = roundBestPrice(bestPrice);
		if (bestPrice == 0)
			return;

		// / MAKE SURE TO LEAVE THE CHECK FOR CROSSING IN THE MMCOLLECTIONDATA
		// SO THAT ONLY ONE CHECK HITS THE MM's
		MMEntry mmEntry;
		String mmID;
		double roundedEntryPrice;
		double bidPrice;
		long bidSec;
		double askPrice;
		long askSec;
		boolean needsToBeClipped;
		boolean checkForClipping;
		MMEntry foundEntry;
		boolean doneChecking;
		MMEntry bestMMIDAsk;
		long secOverTimeout;

		synchronized (entriesHash) {
			bidSort: {
				doneChecking = false;
				for (int i = 0; !doneChecking && i < bidSort.length; i++) {
					mmEntry = bidSort[i];

					if (mmEntry != null) {
						if (mmEntry.isClippable()) {
							roundedEntryPrice = calcRoundedBidPrice(mmEntry);
							checkForClipping = false;

							// / IF THE ROUNDED PRICE FOR THE MM IN THE BOOK IS
							// GREATER THAN THE BEST BID FLAGGED FOR LEVEL 1 OR IF
							// CHECKFORCLIPPING IS SET TRUE... FIND THE BEST ASK
							// FOR THIS PARTICULAR MM AND IF THE BID/ASK OVENTER
							// HAS CROSSED ITSELF, ONLY CLIP THE ENTRY WITH THE
							// LESSER OF THE LATEST TIME.

							if (roundedEntryPrice > bestPrice || checkForClipping) {
								// / GET THE BID'S MMID..
								mmID = mmEntry.getID();
								bidSec = mmEntry.getTime();
								bidPrice = mmEntry.getPriceDoubleValue();
								needsToBeClipped = false;

								// / IF THIS BID HAS GONE STALE, IT'LL HAVE AN
								// OLD TIMESTAMP BUT NOT BE CHANGING THE BEST
								// BID...
								if (((timeStamp - this.dobAgeSeconds) > bidSec)) {
									needsToBeClipped = true;
									secOverTimeout = timeStamp - this.dobAgeSeconds - bidSec;

									MMDebugUtil.println("DEAD MM bid -- L2 price :" + roundedEntryPrice
											+ " is greater than L1 BBID: " + bestPrice + " : "
											+ getSymbolData().getSubscribedSymbolString() + "\t" + mmEntry.toString()
											+ " currentTime: " + timeStamp + " sec over timeout: " + secOverTimeout,
											true);
								} else {
									// / THE BID IS FRESH.. BUT ..
									bestMMIDAsk = findBestMM(mmID, askSort);

									// / CHECK TO SEE IF THE A/B MM'S HAVE
									// CROSSED.
									if (bestMMIDAsk != null) {
										askPrice = bestMMIDAsk.getPriceDoubleValue();
										askSec = bestMMIDAsk.getTime();

										if (bestMMIDAsk.getPrice() <= mmEntry.getPrice()) {
											MMDebugUtil.println("SELF CROSSED MM: "
													+ getSymbolData().getSubscribedSymbolString() + "\t"
													+ mmEntry.toString() + " " + mmID + " has crossed itself. bid:"
													+ bidPrice + " ask:" + askPrice + " bid : " + mmEntry.toString()
													+ " ask : " + bestMMIDAsk.toString(), true);

											// The ask is the same age or newer, so the bid is
											// clipped.
											if (askSec >= bidSec) {
												needsToBeClipped = true;
											}
										}
									}
								}

								// / MUST CHECK IF NO FURTHER BID MMS NEED TO BE
								// CLIPPED.
								if (needsToBeClipped) {
									foundEntry = remove(mmEntry);

									if (foundEntry != null) {
										MMDebugUtil.println(CLIPPING_STR
												+ getSymbolData().getSubscribedSymbolString() + "\t"
												+ foundEntry.toString(), true);

										// As on the ask side, the stored object is cached.
										clippedEntriesHash.put(foundEntry.getAggrNum(), foundEntry);
									}
								}
							}

							else {
								// / NO NEED TO CHECK, FALL OUT
								break bidSort;
							}
						} else// nonclip ECN, quit checking
						{
							doneChecking = true;
						}
					}
				}
			}
		}
	}

	/**
	 * Uses Util.strictRound with the maximum fraction digits for the symbol's server price base.
	 * Without a symbol, the price is returned unchanged.
	 */
	private double roundBestPrice(double bestPrice) {
		double returnPrice = bestPrice;

		if (symbolData != null) {
			int maxSigDigits = NumberFormatUtil.getMaxNumFractionDigits(symbolData.getServerPriceBase());

			returnPrice = Util.strictRound(bestPrice, maxSigDigits);
		}

		return returnPrice;
	}

	/**
	 * The return value sets the timer period: true moves the task to dobCheckSeconds, false keeps
	 * 500 ms. Symbols excluded by the subscription-source test get no check and report false.
	 */
	private boolean checkIntegrity() {
		boolean marketDataReturned = false;

		// No clip checking for quotes subscribed through Bloomberg
		if (symbolData != null && !symbolData.isSubscribedThroughBloomberg()) {
			boolean isMarketOpen = symbolData.isMarketOpen();
			if (isMarketOpen) {
				synchronized (entriesHash) {
					MMEntry[] bidSort = getBidSort();
					MMEntry[] askSort = getAskSort();

					// The best bid and ask passed to the views come from the snapshot taken before
					// this pass clipped anything.
					marketDataReturned = checkForDeadMM(bidSort, askSort);
					if (bidSort.length > 0 && askSort.length > 0) {
						long bestBid = bidSort[0].getPrice();
						long bestAsk = askSort[0].getPrice();
						checkIntegrityOfSubCollections(bestBid, bestAsk);
					}
				}
			} else {
				synchronized (entriesHash) {
					MMEntry[] bidSort = getBidSort();
					MMEntry[] askSort = getAskSort();

					// With the market closed, only ECN entries are compared. Crossed entries on
					// the losing side are flagged and then clipped, and data is always reported so
					// the slower period applies.
					checkForCrossedMarketIgnoreMM(bidSort, askSort);

					clipCrossedEntries(bidSort);
					clipCrossedEntries(askSort);

					marketDataReturned = true;
				}
			}
		}

		return marketDataReturned;
	}

	private void checkIntegrityOfSubCollections(long bestBid, long bestAsk) {
		for (MMSubCollectionData subCollection : subCollections) {
			subCollection.checkIntegrity(bestBid, bestAsk);
		}
	}

	/**
	 * Returns true if there was market data to check.
	 */
	private boolean checkForDeadMM(MMEntry[] bidSort, MMEntry[] askSort) {
		boolean marketDataReturned = false;

		// / GET THE TIME
		DataSource dataSource = getUserData();

		if (dataSource == null)
			return marketDataReturned;

		NServerConnection connection = dataSource.getCurrentServerConnection();

		if (connection == null)
			return marketDataReturned;

		int timeStamp = connection.calcCurrentServerSeconds();

		// / GET THE BID AND ASK FROM L1
		PriceAD bestBidAD = (PriceAD) symbolData.getAttribute(35);
		PriceAD bestAskAD = (PriceAD) symbolData.getAttribute(34);

		if (bestBidAD != null) {
			double bestBid = bestBidAD.getDoubleValue();

			if (0 != bestBid) {
				marketDataReturned = true;
				checkBid(bidSort, askSort, bestBid, timeStamp);
			}
		}

		if (bestAskAD != null) {
			double bestAsk = bestAskAD.getDoubleValue();

			if (0 != bestAsk) {
				marketDataReturned = true;
				checkAsk(bidSort, askSort, bestAsk, timeStamp);
			}
		}

		return marketDataReturned;
	}

	/**
	 * Clips from the top of the array and stops at the first entry not flagged crossed, so flagged
	 * entries behind an unflagged one stay. Here the array's copy, not the stored object, goes
	 * into the clipped cache.
	 */
	private void clipCrossedEntries(MontageEntry[] entrySort) {
		boolean entryIsCrossed = true;

		for (int i = 0; i < entrySort.length && entryIsCrossed; i++) {
			if (entrySort[i].isCrossed()) {
				remove((MMEntry) entrySort[i]);
				clippedEntriesHash.put(entrySort[i].getAggrNum(), entrySort[i]);

				MMDebugUtil.println("CLIPPING : " + getSymbolData().getSubscribedSymbolString() + "\t"
						+ entrySort[i].toString(), true);
			} else
				entryIsCrossed = false;
		}
	}

	/**
	 * Returns -1 when no ECN entry exists at or after startIndex.
	 */
	private static int findNextECN(MontageEntry[] sort, int startIndex) {
		int foundIndex = -1;

		for (int i = startIndex; i < sort.length && foundIndex == -1; i++) {
			if (sort[i].getIsECN())
				foundIndex = i;
		}

		return foundIndex;
	}

	/**
	 * Only ECN entries are considered when looking for a crossed market.
	 */
	public static void checkForCrossedMarketIgnoreMM(MontageEntry[] bidSort, MontageEntry[] askSort) {
		markAllUncrossed(bidSort, askSort);

		if (bidSort.length > 0 && askSort.length > 0) {
			int firstBidEntryIndex = findNextECN(bidSort, 0);
			int firstAskEntryIndex = findNextECN(askSort, 0);

			if ((firstBidEntryIndex != -1 && firstAskEntryIndex != -1)) {
				// Uses raw long prices from the best ECN bid and ask. Example: ECN bids 105 (t
				// 100), 103 (t 90), 100; ECN asks 101 (t 80), 102 (t 70), 104 (t 60). 105 > 101,
				// so the market is crossed.
				if (bidSort[firstBidEntryIndex].getPrice() > askSort[firstAskEntryIndex].getPrice()) {
					int maxBidTime = 0;
					int nextBidEntryIndex = firstBidEntryIndex;
					// Walks ECN bids above the best ECN ask and keeps the newest clippable time.
					// In the example the walk stops at 100, index 2, with maxBidTime 100.
					for (; nextBidEntryIndex != -1
							&& bidSort[nextBidEntryIndex].getPrice() > askSort[firstAskEntryIndex].getPrice(); nextBidEntryIndex = findNextECN(
							bidSort, nextBidEntryIndex + 1)) {
						if (bidSort[nextBidEntryIndex].isClippable()) {
							maxBidTime = Math.max(maxBidTime, bidSort[nextBidEntryIndex].getTime());
						}
					}

					if (nextBidEntryIndex == -1)
						nextBidEntryIndex = bidSort.length;

					// Walks ECN asks below the best ECN bid. In the example all three asks are
					// below 105, so the index runs off the end and becomes 3, with maxAskTime 80.
					int maxAskTime = 0;
					int nextAskEntryIndex = firstAskEntryIndex;
					for (; nextAskEntryIndex != -1
							&& askSort[nextAskEntryIndex].getPrice() < bidSort[firstBidEntryIndex].getPrice(); nextAskEntryIndex = findNextECN(
							askSort, nextAskEntryIndex + 1)) {
						if (askSort[nextAskEntryIndex].isClippable()) {
							maxAskTime = Math.max(maxAskTime, askSort[nextAskEntryIndex].getTime());
						}
					}

					if (nextAskEntryIndex == -1)
						nextAskEntryIndex = askSort.length;

					// aggressor side is the side with the greater max time
					if (maxBidTime > maxAskTime) {
						// The newer side wins, so every clippable ask from the top through the
						// index is flagged; in the example, all three asks. On equal times the
						// bids are flagged.
						markCrossed(askSort, nextAskEntryIndex);
					}
					// aggressor side is the side with the greater max time
					else {
						markCrossed(bidSort, nextBidEntryIndex);
					}
				}
			}
		}
	}

	/**
	 * Returns -1 when no clippable entry exists at or after inIndex.
	 */
	private static int findNextClippableMMEntry(MontageEntry[] montageSort, int inIndex) {
		int foundIndex = -1;
		for (int i = inIndex; i < montageSort.length && foundIndex == -1; i++) {
			if (montageSort[i].isClippable()) {
				foundIndex = i;
			}
		}

		return foundIndex;
	}

	/**
	 * Searches backward from inIndex and returns -1 when none is found.
	 */
	private static int findNextClippableMMEntryAsianAsk(MontageEntry[] montageSort, int inIndex) {
		int foundIndex = -1;
		for (int i = inIndex; i >= 0 && foundIndex == -1; i--) {
			if (montageSort[i].isClippable()) {
				foundIndex = i;
			}
		}

		return foundIndex;
	}

	/**
	 * Like the ECN-only version, but it starts from the best clippable entry on each side and
	 * steps through every entry, counting times only from clippable ones. Asks are compared with
	 * the first clippable bid's price.
	 */
	public static void checkForCrossedMarket(MontageEntry[] bidSort, MontageEntry[] askSort) {
		markAllUncrossed(bidSort, askSort);

		if (bidSort.length > 0 && askSort.length > 0) {
			int bidIndex = findNextClippableMMEntry(bidSort, 0);
			int startBidIndex = bidIndex;
			int askIndex = findNextClippableMMEntry(askSort, 0);

			if ((bidIndex != -1 && askIndex != -1)) {
				// is the crossed
				if (bidSort[bidIndex].getPrice() > askSort[askIndex].getPrice()) {
					// get the max bid time -- crossed levels of bid
					int maxBidTime = 0;
					while (bidIndex < bidSort.length && bidSort[bidIndex].getPrice() > askSort[askIndex].getPrice()) {
						if (bidSort[bidIndex].isClippable()) {
							maxBidTime = Math.max(maxBidTime, bidSort[bidIndex].getTime());
						}
						bidIndex++;
					}

					// get the max ask time
					int maxAskTime = 0;
					while (askIndex < askSort.length && askSort[askIndex].getPrice() < bidSort[startBidIndex].getPrice()) {
						if (askSort[askIndex].isClippable()) {
							maxAskTime = Math.max(maxAskTime, askSort[askIndex].getTime());
						}

						askIndex++;
					}

					// aggressor side is the side with the greater max time
					if (maxBidTime > maxAskTime) {
						markCrossed(askSort, askIndex);
					}
					// aggressor side is the side with the greater max time
					else {
						markCrossed(bidSort, bidIndex);
					}
				}
			}
		}
	}

	/**
	 * Treats the ask array as ordered with the best ask last. It takes the last clippable ask,
	 * walks asks toward the front, and flags asks from the stop index to the end.
	 */
	public static void checkForCrossedMarketAsian(MontageEntry[] bidSort, MontageEntry[] askSort) {
		markAllUncrossed(bidSort, askSort);

		if (bidSort.length > 0 && askSort.length > 0) {
			int bidIndex = findNextClippableMMEntry(bidSort, 0);
			int startBidIndex = bidIndex;
			int askIndex = findNextClippableMMEntryAsianAsk(askSort, askSort.length - 1);

			if ((bidIndex != -1 && askIndex != -1)) {
				// is the crossed
				if (bidSort[bidIndex].getPrice() > askSort[askIndex].getPrice()) {
					// get the max bid time -- crossed levels of bid
					int maxBidTime = 0;
					while (bidIndex < bidSort.length && bidSort[bidIndex].getPrice() > askSort[askIndex].getPrice()) {
						if (bidSort[bidIndex].isClippable()) {
							maxBidTime = Math.max(maxBidTime, bidSort[bidIndex].getTime());
						}

						bidIndex++;
					}

					// get the max ask time
					int maxAskTime = 0;
					while (askIndex >= 0 && askSort[askIndex].getPrice() < bidSort[startBidIndex].getPrice()) {
						if (askSort[askIndex].isClippable()) {
							maxAskTime = Math.max(maxAskTime, askSort[askIndex].getTime());
						}

						askIndex--;
					}

					// aggressor side is the side with the greater max time
					if (maxBidTime > maxAskTime) {
						markCrossedAsianAsk(askSort, askIndex);
					}
					// aggressor side is the side with the greater max time
					else {
						markCrossed(bidSort, bidIndex);
					}
				}
			}
		}
	}

	/**
	 * Clears every flag first, so the flags reflect only the current pass.
	 */
	private static void markAllUncrossed(MontageEntry[] bidSort, MontageEntry[] askSort) {
		for (int i = 0; i < bidSort.length; i++) {
			bidSort[i].setCrossed(false);
		}
		for (int i = 0; i < askSort.length; i++) {
			askSort[i].setCrossed(false);
		}
	}

	/**
	 * Flags each clippable entry from index 0 through index inclusive; an index past the end flags
	 * the whole array.
	 */
	private static void markCrossed(MontageEntry[] mmSort, int index) {
		for (int i = 0; i <= index && i < mmSort.length; i++) {
			if (mmSort[i].isClippable()) {
				mmSort[i].setCrossed(true);
			}
		}
	}

	/**
	 * Flags clippable entries from index to the end. The i > -1 test skips the -1 start left when
	 * the backward walk runs off the front.
	 */
	private static void markCrossedAsianAsk(MontageEntry[] mmSort, int index) {
		for (int i = index; i < mmSort.length; i++) {
			if (i > -1 && mmSort[i].isClippable()) {
				mmSort[i].setCrossed(true);
			}
		}
	}

	public boolean isRefreshCompleted() {
		return refreshCompleted;
	}

	public void setRefreshCompleted(boolean refreshCompleted) {
		setRefreshCompleted(refreshCompleted, true);
	}

	/**
	 * Only setting true notifies the views; setting false just closes the gate.
	 */
	public void setRefreshCompleted(boolean refreshCompleted, boolean doLog) {
		if (doLog) {
			StringOut.println("MMCollectionData.setRefreshCompleted " +
					refreshCompleted + " for symbol " + symbolData.getSubscribedSymbolString());
		}

		this.refreshCompleted = refreshCompleted;

		if (refreshCompleted) {
			notifyRefreshComplete();
		}
	}

	private void notifyRefreshComplete() {
		for (MMSubCollectionData subCollection : subCollections) {
			subCollection.refreshComplete();
		}
	}

	/**
	 * The period of a scheduled task is fixed, so run() changes it by cancelling this task and
	 * scheduling a replacement. Example: the first run at 500 ms finds data, so millis becomes
	 * 15000 and the task is replaced. If data later disappears, the period returns to 500.
	 */
	private class DeadMMTask extends TimerTask {
		private final int millisBetweenClippingChecks;
		/**
		 * Starts from the clipping setting. Once it becomes true it stays true, and a task that is
		 * off never reschedules; it keeps firing and doing nothing.
		 */
		boolean clipOff;

		public DeadMMTask(int millisBetweenClippingChecks) {
			this.clipOff = !isDobClippingEnabled;
			this.millisBetweenClippingChecks = millisBetweenClippingChecks;
			LogFile2.println("isDobClippingEnabled=" + isDobClippingEnabled + ", millisBetweenClippingChecks="
					+ millisBetweenClippingChecks);
		}

		public boolean isClipOff() {
			if (!clipOff && symbolData != null) {
				// clipping is switched off once the symbol is in auction
				SymbolAttributeData auctionAD = symbolData.getAttribute(1809);
				boolean value = auctionAD == null ? false : ((BooleanAD) auctionAD).getBooleanValue();

				if (value)
					this.clipOff = true;
			}

			return this.clipOff;
		}

		@Override
		public void run() {
			// Throwable is caught because an exception escaping a TimerTask ends the Timer thread,
			// and that thread is shared by every instance.
			try {
				if (!isClipOff()) {
					int millis = FAST_MILLIS_BETWEEN_CLIPPING_CHECKS;

					boolean marketDataReturned = checkIntegrity();

					if (marketDataReturned) {
						millis = dobCheckSeconds * 1000;
					}

					if (millis != millisBetweenClippingChecks) {
						rescheduleClippingTaskTime(millis);
					}
				}
			} catch (Throwable ex) {
				LogFile2.printStackTrace(ex, "MMCollectionData ERROR:");
			}
		}

		/**
		 * Cancels whatever task the outer field holds and schedules a new one with the new period.
		 */
		private void rescheduleClippingTaskTime(int millisBetweenClippingChecks) {
			if (deadMMThread != null) {
				deadMMThread.cancel();
				deadMMThread = null;
			}

			scheduleClippingTaskTime(millisBetweenClippingChecks);
		}
	}

	/**
	 * Keeps the subscription and symbol so resubscribePendingSubscription can rebuild the query
	 * from them.
	 */
	private class MontagePendingDataListener implements PendingDataListener {
		private final NDepthSubscription subscriptionInfo;
		private final SymbolData symbolData;

		public MontagePendingDataListener(NDepthSubscription subscriptionInfo, SymbolData symbolData) {
			this.subscriptionInfo = subscriptionInfo;
			this.symbolData = symbolData;
		}

		@Override
		public int getQueryType() {
			// Reads the outer field, so it returns 0 once pendingQuery is nulled.
			return (pendingQuery != null ? pendingQuery.getQueryType() : 0);
		}

		@Override
		public void lostConnection() {
			// Drops the cached orders and the view entries, but the listener and query stay in
			// place.
			synchronized (pendingOrdersHash) {
				pendingOrdersHash.clear();
			}

			for (MMSubCollectionData subCollection : subCollections) {
				subCollection.removeAllOEMontageEntries();
			}
		}

		@Override
		public boolean validateMessage(OEMessage obj) {
			return true;
		}

		@Override
		public void queryUpdate(PendingEvent obj) {
			// Locks on the listener itself, so this listener handles one event at a time.
			synchronized (this) {
				MontageEntry foundEntry;
				/*
				 * The order message carried by the pending event.
				 */
				OEMessage message = obj.getOrderMessage();

				if (message != null) {
					OEMontageEntry entry;
					int messageID = message.getID();

					switch (messageID) {
					// Messages 26918 and 26928 update a known order in place. For an unknown
					// order, a new entry is added only when the event type is 1; other event types
					// for unknown orders are ignored.
					case 26918:
					case 26928:
						Object aggrId = message.getString(253);

						synchronized (pendingOrdersHash) {
							entry = (OEMontageEntry) pendingOrdersHash.get(aggrId);
						}

						if (entry != null) {
							entry.setMessage(message);
							updateSubcollections(entry);
						} else {
							if (obj.getEventType() == 1) {
								entry = new OEMontageEntry(message);

								synchronized (pendingOrdersHash) {
									pendingOrdersHash.put(aggrId, entry);
								}

								addToSubcollections(entry);
							}
						}

						break;
					// Message 26927 removes the order with that field-253 key from the cache and
					// the views; an unknown key is ignored.
					case 26927: {
						Object id = message.getString(253);

						synchronized (pendingOrdersHash) {
							foundEntry = pendingOrdersHash.remove(id);
						}

						if (foundEntry != null)
							removeFromSubcollections(foundEntry);

						break;
					}
					default:
						break;
					}
				}
			}
		}

		public NDepthSubscription getSubscriptionInfo() {
			return this.subscriptionInfo;
		}

		public SymbolData getSymbolData() {
			return this.symbolData;
		}
	}

	public int getSubcollectionCount() {
		return subCollections.size();
	}

	/**
	 * The first run comes one period after scheduling, then the task repeats at a fixed rate.
	 * deadMMThread is overwritten without being cancelled, so callers cancel any previous task
	 * first.
	 */
	private void scheduleClippingTaskTime(int millisBetweenClippingChecks) {
		deadMMThread = new DeadMMTask(millisBetweenClippingChecks);
		MAIN_TIMER.scheduleAtFixedRate(deadMMThread, millisBetweenClippingChecks, millisBetweenClippingChecks);
	}

	/**
	 * purge removes the cancelled task from the shared timer's queue.
	 */
	private void cleanupClippingTask() {
		if (deadMMThread != null) {
			deadMMThread.cancel();
			deadMMThread = null;
			MAIN_TIMER.purge();
		}
	}

	@Override
	public void notifyLogonFailed(OEMessage inResponse) {
		LogFile2.println("notifyLogonFailed()");
	}

	@Override
	public void notifyDisconnect(OEMessage inResponse) {
		LogFile2.println("notifyDisconnect()");
	}

	/**
	 * Runs a check on the caller's thread; this can also reschedule the timer task.
	 */
	public void runClipping() {
		if (deadMMThread != null) {
			deadMMThread.run();
		}
	}

	/**
	 * Reports clipping as off when no task exists.
	 */
	public boolean isClipOff() {
		if (deadMMThread != null) {
			return deadMMThread.isClipOff();
		} else {
			return true;
		}
	}

	public PendingQuery getPendingQuery() {
		return pendingQuery;
	}

	/**
	 * Replays every cached own order into one view, under the pendingOrdersHash lock, and logs
	 * each entry.
	 */
	public void refreshOEEntries(MMSubCollectionData subCollection) {
		LogFile2.println("refreshOEEntries");

		synchronized (pendingOrdersHash) {
			Collection<MontageEntry> orders = pendingOrdersHash.values();

			// Adds every cached order to the given subcollection.
			for (MontageEntry entry : orders) {
				LogFile2.println("replayOrdersToSubcollections : " + entry);
				subCollection.put(entry);
			}
		}
	}

	public void replayOrdersToSubcollections() {
		LogFile2.println("replayOrdersToSubcollections");

		for (MMSubCollectionData subCollection : subCollections) {
			refreshOEEntries(subCollection);
		}
	}

	/**
	 * Subscribes only when cleanup has cleared the flag.
	 */
	public void resubscribeLogonDoneSubscriber() {
		if (!isLogonDoneSubscribed)
			logonDoneSubscriber.subscribe();
	}

	/**
	 * With a live listener, the query is rebuilt only when the resolved account sets differ.
	 * Without a listener, a query is built only when none exists. A query with no listener is left
	 * alone.
	 */
	public void setNewSubscriptionInfo(NDepthSubscription inSubscriptionInfo) {
		if (this.pendingListener != null) {
			NDepthSubscription subscriptionInfo = this.pendingListener.getSubscriptionInfo();
			boolean accountsMatch = accountsMatch(subscriptionInfo, inSubscriptionInfo);

			if (!accountsMatch) {
				resubscribePendingSubscription(inSubscriptionInfo);
			}
		} else if (this.pendingQuery == null) {
			doPendingSubscription(inSubscriptionInfo, this.symbolData, this.pendingQuery);
		}
	}

	public void setIsAtBest(boolean inIsAtBest) {
		this.isAtBest = inIsAtBest;
	}

	public boolean isAtBest() {
		return isAtBest;
	}

	/**
	 * Feature 104 on the master user decides whether the query modifier includes child orders.
	 */
	public static boolean isMLSChildFeatureSupported() {
		return UserData.getMasterUser().isFeatureEnabled(104);
	}
}
