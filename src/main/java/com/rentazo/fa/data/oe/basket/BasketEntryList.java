/*
 * Holds a basket of order entries in two views, basketEntryList in insertion order and
 * accountHashtable grouped by account display string, and turns them into sent orders.
 * generateDifference compares an initial and a target list by account and symbol, and fills this
 * list with buy, buy-to-cover, sell and sell-short entries for the gaps. executeEntries runs a
 * fixed chain of checks (password, restricted symbols, positions, currency, notional, first notice
 * date, hard-to-borrow), builds an order message for each executable entry and sends the messages,
 * optionally wrapped per company. A check that finds problems notifies its listeners, then polls
 * every 100 ms until a setter such as setVerificationResponse replaces the pending value -1, so
 * the answer must come from another thread.
 */
package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.CustomerFieldID;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.NIntVector;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.DataOEMessageFactory;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEDataUtil;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.helpers.HardToBorrowHelper;
import com.rentazo.fa.data.oe.helpers.PositionAwareExchanges;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.oe.basket.BlackBoxEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.FirstNoticeDateUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.SecurityPrefsVerifyUSDValue;
import com.rentazo.util.StringOut;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Spliterators;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class BasketEntryList
{
	private static final ResourceHandler stringBundle = ResourceManager.getResourceHandler(
			IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier() );
	/**
	 * Looked up once when the class loads; this is the message of every cancellation that
	 * executeEntries throws.
	 */
	protected static final String CANCELLED_MSG = stringBundle.getString("BEV_OrdersCancelledByUser");

	protected static final String EMPTY_STRING = "";

	/**
	 * Single-space locate that createDummyShortLocates gives to easy-to-borrow rows, so
	 * addShortLocates still has a value to set on those entries.
	 */
	protected static final String DUMMY_SHORT_LOCATE = " ";

	/**
	 * Account key used by findOrCreateAccountEntryList and findAccountEntryList for entries with
	 * no ACCOUNT attribute, so all such entries share one group.
	 */
	protected static final String DEFAULT_ACCOUNT_ID = " ";

	protected static final String SLASH = "/";
	/**
	 * Error text that checkHardToBorrowValues adds, through removeList, to each entry handed back
	 * by setHTBNoShortResponse.
	 */
	protected static final String HTB_SYMBOL_STRING = "Symbol is hard to borrow";

	/**
	 * Answer codes shared by the verification steps: -1 means waiting for a listener, 1 cancels
	 * the basket, 2 is what a check returns when it found nothing to ask about, and 0 lets
	 * execution go on with step-specific changes (restricted entries disabled, oversized sells
	 * switched to shorts, locates attached). The setters below end the waits from another thread.
	 */
	protected final AtomicInteger restrictedResult = new AtomicInteger(2);
	/**
	 * Result of verifyCompanyPositions in the current executeEntries run. It is reset to 2 at the
	 * start of each run, so a 0 from an earlier run cannot trigger changeInvalidSellsToShorts when
	 * the company-position field is absent.
	 */
	protected int companyPositionsResult = 2;
	/**
	 * Set to -1 by verifyCompanyPositions before it notifies listeners, then polled until
	 * setInvalidSellResponse stores the answer.
	 */
	protected final AtomicInteger invalidSellResponse = new AtomicInteger(-1);
	/**
	 * Shared by the password, currency, notional and first-notice-date checks. They run one after
	 * another inside executeEntries, so one pending slot serves all of them.
	 */
	protected final AtomicInteger verificationResponse = new AtomicInteger(-1);
	/**
	 * Outcome of checkHardToBorrowValues in the current run; a 0 makes executeEntries attach short
	 * locates before sending.
	 */
	protected int htbResult = 2;
	/**
	 * Both htb answers are reset to -1 before the hard-to-borrow prompt. The wait ends only after
	 * setHTBResponse and setHTBNoShortResponse have both been called.
	 */
	protected final AtomicInteger htbResponse = new AtomicInteger(-1);
	protected final AtomicInteger htbNoShortResponse = new AtomicInteger(-1);
	/**
	 * Locate rows handed back through setHTBResponse; createDummyShortLocates appends to this list
	 * and addShortLocates reads it.
	 */
	protected List<BasketHTBRow> returnedHTBList;
	/**
	 * Entries handed back through setHTBNoShortResponse; checkHardToBorrowValues disables each of
	 * them with HTB_SYMBOL_STRING unless the basket was cancelled.
	 */
	protected List<BasketEntry> returnedHTBNoShortList;
	/**
	 * Read by executeEntries together with OESettingsData.requirePass(); setting it to false skips
	 * the password prompt.
	 */
	protected final AtomicBoolean isPasswordConfirmBeforeSend = new AtomicBoolean(true);
	/**
	 * Insertion-ordered view filled by addEntry. The verification checks and the duplicate methods
	 * walk this list, while size(), the difference logic and the default iterator() walk the
	 * per-account groups.
	 */
	protected List<BasketEntry> basketEntryList;
	/**
	 * Set to false by each executeEntries run that gets past row validation, and true only when
	 * short locates were attached in that run.
	 */
	protected boolean htbHandled = false;
	/**
	 * Chooses which view iterator() walks: basketEntryList when true, the per-account groups when
	 * false.
	 */
	protected final boolean useEntryList;
	/**
	 * addEntrySameSSA and addEntrySameSA write only here, so this table can hold entries that
	 * basketEntryList lacks.
	 */
	protected final Map<String, EntryByAccountList> accountHashtable = new ConcurrentHashMap<String, EntryByAccountList>();
	protected final List<BasketRestrictedOrderListener> basketRestrictedOrderListeners = new ArrayList<BasketRestrictedOrderListener>();
	protected final List<BasketInvalidSellOrderListener> basketInvalidSellOrderListeners = new ArrayList<BasketInvalidSellOrderListener>();
	protected final List<BasketVerificationListeners> basketVerificaitonLimitListeners = new ArrayList<BasketVerificationListeners>();
	protected final List<BasketHTBListener> basketHTBListeners = new ArrayList<BasketHTBListener>();

	/**
	 * Defaults to iterating the per-account groups.
	 */
	public BasketEntryList()
	{
		this(false);
	}

//////////////////////////////////////////////////////////////////////////////////////////////////////////
	public BasketEntryList(boolean useEntryList)
	{
		basketEntryList = new ArrayList<BasketEntry>();
		this.useEntryList = useEntryList;
	}

//////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void removeEntry(BasketEntry entry)
	{
		// Uses the creating lookup, so removing an entry whose account has no group leaves a new
		// empty group for that account in accountHashtable.
		EntryByAccountList entries = findOrCreateAccountEntryList(entry);
		entries.remove(entry);
		basketEntryList.remove(entry);
	}

	public boolean getIsPasswordConfirmBeforeSend()
	{
		return isPasswordConfirmBeforeSend.get();
	}

	public void setIsPasswordConfirmBeforeSend(boolean isConfirmBeforeSend)
	{
		isPasswordConfirmBeforeSend.set(isConfirmBeforeSend);
	}

//////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void addEntry(BasketEntry entry)
	{
		// Adds to both views so basketEntryList and the account group stay in step; an ArrayList
		// keeps duplicates, so the same object added twice appears twice in basketEntryList.
		EntryByAccountList entries = findOrCreateAccountEntryList(entry);
		entries.addEntry(entry);
		basketEntryList.add(entry);
	}

//////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void addEntrySameSSA(BasketEntry entry, int level)
	{
		// Merges into the account group only; the entry is not added to basketEntryList, so checks
		// that walk that list do not see it.
		EntryByAccountList entries = findOrCreateAccountEntryList(entry);
		entries.addEntrySameSSA(entry, level);
	}

	public void addEntrySameSA(BasketEntry entry, OEBasketAttributeDataID mergeAttributeID)
	{
		EntryByAccountList entries = findOrCreateAccountEntryList(entry);
		entries.addEntrySameSA(entry, mergeAttributeID);
	}

	/**
	 * Keys on the display string of the ACCOUNT attribute, falling back to DEFAULT_ACCOUNT_ID, and
	 * stores a new empty group the first time a key is used.
	 */
	protected EntryByAccountList findOrCreateAccountEntryList(BasketEntry entry)
	{
		String accountID = DEFAULT_ACCOUNT_ID;

		final AccountOEBAD accountAD = (AccountOEBAD) entry.getAttribute(BasketConstants.ACCOUNT);
		if (accountAD != null)
		{
			accountID = accountAD.getDisplayString();
		}
		EntryByAccountList entries = accountHashtable.get(accountID);
		if (entries == null)
		{
			entries = new EntryByAccountList(accountID);
			accountHashtable.put(accountID, entries);
		}

		return entries;
	}

	/**
	 * Same key rule as findOrCreateAccountEntryList but read-only: returns null when no group
	 * exists for the entry's account.
	 */
	protected EntryByAccountList findAccountEntryList(BasketEntry entry)
	{
		String accountID = DEFAULT_ACCOUNT_ID;

		final AccountOEBAD accountAD = (AccountOEBAD) entry.getAttribute(BasketConstants.ACCOUNT);
		if (accountAD != null)
		{
			accountID = accountAD.getDisplayString();
		}
		return accountHashtable.get(accountID);
	}

	/**
	 * Looks up a group by an account key that is already resolved, as used when comparing another
	 * list's groups; returns null when absent.
	 */
	protected EntryByAccountList getBasketSymbolEntryList(String accountID)
	{
		return accountHashtable.get(accountID);
	}

//////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void clearAllEntries()
	{
		// Clears both views together so they stay consistent.
		accountHashtable.clear();
		basketEntryList.clear();
	}

	/**
	 * Returns the live table, so changes made by callers affect this list.
	 */
	protected Map<String, EntryByAccountList> getAccountHashtable()
	{
		return accountHashtable;
	}

	/**
	 * Returns the live list; entries added through it bypass accountHashtable.
	 */
	public List<BasketEntry> getEntryList()
	{
		return basketEntryList;
	}

	/**
	 * Both branches return a BasketEntryIterator snapshot, and executeEntries casts to that type
	 * to read its size. The boolean constructor copies basketEntryList, the other copies the
	 * account groups.
	 */
	public Iterator<BasketEntry> iterator()
	{
		if (this.useEntryList)
		{
			return new BasketEntryIterator(this.useEntryList);
		}
		return new BasketEntryIterator();
	}

//////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void generateDifference(BasketEntryList initialList, BasketEntryList targetList)
	{
		// Clears first because both passes append order entries through addEntry. The target pass
		// runs first and puts a fresh group for every target account into this table.
		clearAllEntries();
		generateTargetDifferences(initialList, targetList);
		generateInitialDifferences(initialList, targetList);
	}

	/**
	 * Handles symbols held initially but absent from the target: each such entry with a nonzero
	 * INITIAL_QUANTITY goes to generateOrders with a target of 0. For example, an initial 300
	 * yields a sell of 300 and an initial -200 a buy-to-cover of 200. Accounts that have no group
	 * in the target list are skipped whole.
	 */
	protected void generateInitialDifferences(BasketEntryList initialList,
											  BasketEntryList targetList)
	{
		Map<String, EntryByAccountList> initialAccountTable = initialList.getAccountHashtable();
		Iterator<EntryByAccountList> initialAccountIterator = initialAccountTable.values().iterator();
		// Now generate all the new symbols that appeared within the initial list.
		// These will be sold in total.
		while (initialAccountIterator.hasNext())
		{
			final EntryByAccountList initialSymbolEntryList = initialAccountIterator.next();
			final EntryByAccountList targetSymbolEntryList = targetList.getBasketSymbolEntryList(initialSymbolEntryList.getAccountID());
			if (targetSymbolEntryList == null)
			{
				continue;
			}

			Iterator<BasketEntry> initialSymbolIterator = initialSymbolEntryList.iterator();
			while (initialSymbolIterator.hasNext())
			{
				final BasketEntry initialBasketEntry = initialSymbolIterator.next();
				final BasketEntry targetBasketEntry = targetSymbolEntryList.getEntry(initialBasketEntry.getSymbolString());
				if (targetBasketEntry == null && initialBasketEntry != null)
				{
					// Symbol is not present in the list. We need to sell the initial quantities.
					final PositionSizeOEBAD initialSizeAD = (PositionSizeOEBAD) initialBasketEntry.getAttribute(BasketConstants.INITIAL_QUANTITY);
					if (initialSizeAD != null)
					{
						final int initialSize = initialSizeAD.getIntValue();
						if (initialSize != 0) // Its not 0. Generate the SELL order.
						{
							generateOrders(initialBasketEntry, initialSize, 0);
						}
					}
				}
			}
		}
	}

	/**
	 * For each target entry that has a TARGET_QUANTITY, reads the INITIAL_QUANTITY of the same
	 * symbol in the same account of the initial list (0 when missing) and calls generateOrders.
	 * Target entries without a target quantity produce nothing; symbols found only in the initial
	 * list are left to generateInitialDifferences.
	 */
	protected void generateTargetDifferences(BasketEntryList initialList, BasketEntryList targetList)
	{
		Map<String, EntryByAccountList> targetAccountTable = targetList.getAccountHashtable();
		Map<String, EntryByAccountList> thisAccountTable = getAccountHashtable();
		Collection<EntryByAccountList> targetEntries = targetAccountTable.values();
		for (EntryByAccountList targetSymbolEntryList : targetEntries)
		{
			EntryByAccountList initialSymbolEntryList = initialList.getBasketSymbolEntryList(targetSymbolEntryList.getAccountID());
			// Replaces any existing group for this account in this list with an empty one, so each
			// target account starts empty before orders are added to it.
			EntryByAccountList thisSymbolEntryList = new EntryByAccountList(targetSymbolEntryList.getAccountID());
			thisAccountTable.put(targetSymbolEntryList.getAccountID(), thisSymbolEntryList);
			Iterator<BasketEntry> targetSymbolIterator = targetSymbolEntryList.iterator();
			while (targetSymbolIterator.hasNext()) // Iterate within the symbol list next
			{
				final BasketEntry targetBasketEntry = targetSymbolIterator.next();
				int initialSize = 0;
				int targetSize = 0;
				if (initialSymbolEntryList != null)
				{
					final BasketEntry initialBasketEntry = initialSymbolEntryList.getEntry(targetBasketEntry.getSymbolString());
					if (initialBasketEntry != null)
					{
						final PositionSizeOEBAD initialSizeAD = (PositionSizeOEBAD) initialBasketEntry.getAttribute(BasketConstants.INITIAL_QUANTITY);
						if (initialSizeAD != null)
						{
							initialSize = initialSizeAD.getIntValue();
						}
					}
				}

				if (targetBasketEntry != null)
				{
					final PositionSizeOEBAD targetSizeAD = (PositionSizeOEBAD) targetBasketEntry.getAttribute(BasketConstants.TARGET_QUANTITY);

					if (targetSizeAD != null)
					{
						targetSize = targetSizeAD.getIntValue();
						generateOrders(targetBasketEntry, initialSize, targetSize);
					}
				}
			}
		}
	}

	/**
	 * Walks every account group and sets DISPLAY_SIZE to 0 where it is larger than ORDER_SIZE; for
	 * example, order 100 with display 200 becomes display 0. Equal values are kept, and entries
	 * missing either attribute are left alone.
	 */
	public void validateDisplaySize()
	{
		Map<String, EntryByAccountList> accountTable = getAccountHashtable();
		Iterator<EntryByAccountList> it = accountTable.values().iterator();

		while (it.hasNext())
		{
			EntryByAccountList symbolEntryList = it.next();

			Iterator<BasketEntry> symbolIt = symbolEntryList.iterator();
			while (symbolIt.hasNext())
			{
				final BasketEntry basketEntry = symbolIt.next();

				if (basketEntry != null)
				{
					final IntegerOEBAD orderSizeAD = (IntegerOEBAD) basketEntry.getAttribute(BasketConstants.ORDER_SIZE);
					final IntegerOEBAD displaySizeAD = (IntegerOEBAD) basketEntry.getAttribute(BasketConstants.DISPLAY_SIZE);

					if (orderSizeAD != null)
					{
						int orderSize = orderSizeAD.getIntValue();
						if (displaySizeAD != null)
						{
							int displaySize = displaySizeAD.getIntValue();

							if (orderSize < displaySize)
								displaySizeAD.setIntValue(0);
						}
					}
				}
			}
		}
	}

	/**
	 * Turns a move from initialSize to targetSize (negative means short) into one or two order
	 * entries. Traces: -100 to 50 gives buy-to-cover 100 plus buy 50; 100 to 150 buys 50; 150 to
	 * 100 sells 50; -100 to -40 buy-covers 60; -100 to -150 sells short 50; 100 to -50 sells 100
	 * then sells short 50; equal sizes give nothing.
	 */
	protected void generateOrders(BasketEntry targetBasketEntry, int initialSize, int targetSize)
	{
		if (targetSize > 0) // We need to buy
		{
			if (initialSize < 0) // Its short. Buy-to-cover
			{
				generateBuyCover(targetBasketEntry, initialSize);
				generateBuy(targetBasketEntry, targetSize); // We need to buy on top of the buy-to-cover
			}

			// Starting from a flat or long position only the difference is traded.
			if (initialSize >= 0)
			{
				if (targetSize > initialSize) // Buy more
				{
					generateBuy(targetBasketEntry, targetSize - initialSize);
				}
				else if (targetSize < initialSize) // Sell some
				{
					generateSell(targetBasketEntry, initialSize - targetSize);
				}
			}
		}
		else // We need to sell
		{
			if (initialSize < 0) // Its short. We might need to buy to reduce the short position
			{
				if (targetSize > initialSize) // Buy more
				{
					generateBuyCover(targetBasketEntry, targetSize - initialSize);
				}
				else if (targetSize < initialSize) // Sell more
				{
					generateSellShort(targetBasketEntry, initialSize - targetSize);
				}
			}
			else
			// Long. Might need to sell
			{
				if (initialSize > 0)
				{
					generateSell(targetBasketEntry, initialSize);
				}
				if (targetSize < 0) // Sell short now
				{
					generateSellShort(targetBasketEntry, targetSize);
				}
			}
		}
	}

	/**
	 * Works on a clone of the source entry rather than the entry itself. It drops
	 * INITIAL_QUANTITY, sets the side code, stores the absolute size as BLOTTER_ORDER_SIZE (so -50
	 * becomes 50), adds a fresh PERCENT_SLICED attribute and files the result into this list
	 * through addEntry.
	 */
	protected void generateOrder(BasketEntry targetBasketEntry, int orderType, int orderSize)
	{
		BasketEntry transaction = (BasketEntry) targetBasketEntry.clone();
		transaction.removeAttribute(BasketConstants.INITIAL_QUANTITY);
		OrderSideOEBAD orderTypeAD = new OrderSideOEBAD(BasketConstants.ORDER_SIDE);
		orderTypeAD.setIntValue(orderType);
		transaction.putAttribute(orderTypeAD);
		final BlotterOrderSizeOEBAD orderSizeAD = new BlotterOrderSizeOEBAD(BasketConstants.BLOTTER_ORDER_SIZE);
		orderSizeAD.setIntValue(Math.abs(orderSize));
		transaction.putAttribute(orderSizeAD);
		transaction.putAttribute(new PercentSlicedOEBAD(BasketConstants.PERCENT_SLICED));

		addEntry(transaction);
	}

	/**
	 * Side codes passed to generateOrder: 2 here for buy-to-cover, then 1 for buy, 4 for sell and
	 * 8 for sell short in the next three methods. The same 4 and 8 appear as the sell and short
	 * sides in the checks below.
	 */
	protected void generateBuyCover(BasketEntry targetBasketEntry, int orderSize)
	{
		generateOrder(targetBasketEntry, 2, orderSize);
	}

	protected void generateBuy(BasketEntry targetBasketEntry, int orderSize)
	{
		generateOrder(targetBasketEntry, 1, orderSize);
	}

	protected void generateSell(BasketEntry targetBasketEntry, int orderSize)
	{
		generateOrder(targetBasketEntry, 4, orderSize);
	}

	protected void generateSellShort(BasketEntry targetBasketEntry, int orderSize)
	{
		generateOrder(targetBasketEntry, 8, orderSize);
	}

	/**
	 * Sums each account group's own count, so the result reflects accountHashtable, including
	 * entries added by addEntrySameSSA, rather than basketEntryList.
	 */
	public int sizeNonEmptyEntries()
	{
		int returnSize = 0;

		Map<String, EntryByAccountList> accountTable = getAccountHashtable();
		for (EntryByAccountList entryList : accountTable.values())
		{
			returnSize += entryList.sizeNonEmptyEntries();
		}
		return returnSize;
	}

	/**
	 * Uses the same source as sizeNonEmptyEntries but counts all entries of each group; it can
	 * differ from getEntryList().size() when entries were added to only one view.
	 */
	public int size()
	{
		int returnSize = 0;

		Map<String, EntryByAccountList> accountTable = getAccountHashtable();
		for (EntryByAccountList entryList : accountTable.values())
		{
			returnSize += entryList.size();
		}
		return returnSize;
	}

	/**
	 * Detaches each entry from its parent, if it has one; the iterator is a snapshot, so the
	 * unlinking does not disturb the walk.
	 */
	public void removeAsChildren()
	{
		Iterator<BasketEntry> iterator = iterator();
		while (iterator.hasNext())
		{
			BasketEntry childBasketEntry = iterator.next();
			BasketEntry parentEntry = childBasketEntry.getParentEntry();
			if (parentEntry != null)
			{
				parentEntry.removeChildEntry(childBasketEntry);
			}
		}
	}

	/**
	 * Builds a new list that iterates account groups and holds the result of createDuplicateChild
	 * for each entry, in iterator() order; the flag is passed straight through to each entry.
	 */
	public BasketEntryList createDuplicateChildList(boolean clearChildren)
	{
		BasketEntryList returnList = new BasketEntryList();

		Iterator<BasketEntry> iterator = iterator();
		while (iterator.hasNext())
		{
			BasketEntry thisBasketEntry = iterator.next();

			BasketEntry cloneBasketEntry = thisBasketEntry.createDuplicateChild(clearChildren);
			returnList.addEntry(cloneBasketEntry);
		}
		return returnList;
	}

	/**
	 * Copies the chosen view into allEntries when it is built, so adds or removes on the list do
	 * not affect a walk in progress, and size() reports the count at creation; remove() is not
	 * supported.
	 */
	class BasketEntryIterator implements Iterator<BasketEntry>
	{
		protected final List<BasketEntry> allEntries = new ArrayList<BasketEntry>();
		protected final Iterator<BasketEntry> entryIterator;

		public BasketEntryIterator()
		{
			Map<String, EntryByAccountList> accountTable = getAccountHashtable();
			Iterator<EntryByAccountList> accountIterator = accountTable.values().iterator();
			while (accountIterator.hasNext())
			{
				EntryByAccountList entryList = accountIterator.next();
				Iterator<BasketEntry> entryListIterator = entryList.iterator();
				while (entryListIterator.hasNext())
				{
					BasketEntry entry = entryListIterator.next();
					allEntries.add(entry);
				}
			}
			entryIterator = allEntries.iterator();
		}

		/**
		 * The argument is not read; this form copies basketEntryList instead of the account
		 * groups.
		 */
		public BasketEntryIterator(boolean isNewBasket)
		{
			List<BasketEntry> basketList = getEntryList();
			Iterator<BasketEntry> entryListIterator = basketList.iterator();
			while (entryListIterator.hasNext())
			{
				BasketEntry entry = entryListIterator.next();
				allEntries.add(entry);
			}
			entryIterator = allEntries.iterator();
		}

		@Override
		public void remove()
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean hasNext()
		{
			return entryIterator.hasNext();
		}

		@Override
		public BasketEntry next()
		{
			return entryIterator.next();
		}

		/**
		 * Lets executeEntries build its row/total label without a second pass.
		 */
		public int size()
		{
			return allEntries.size();
		}
	}

	/**
	 * Clones each entry of basketEntryList into a new list that iterates account groups; entries
	 * held only in accountHashtable are not copied.
	 */
	public BasketEntryList createDuplicateList()
	{
		BasketEntryList returnList = new BasketEntryList();

		for (BasketEntry entry : this.basketEntryList)
		{
			BasketEntry childEntry = (BasketEntry) entry.clone();
			returnList.addEntry(childEntry);
		}
		return returnList;
	}

	/**
	 * Same as createDuplicateList() except that the new list's iteration mode comes from
	 * isNewBasket.
	 */
	public BasketEntryList createDuplicateList(boolean isNewBasket)
	{
		BasketEntryList returnList = new BasketEntryList(isNewBasket);

		for (BasketEntry entry : this.basketEntryList)
		{
			BasketEntry childEntry = (BasketEntry) entry.clone();
			returnList.addEntry(childEntry);
		}
		return returnList;
	}

	/**
	 * Passes each entry of the other list, in that list's iterator order, through addEntrySameSSA,
	 * so none of them lands in basketEntryList.
	 */
	public void addEntryListSameSSA(BasketEntryList inEntryList, int level)
	{
		Iterator<BasketEntry> iterator = inEntryList.iterator();
		while (iterator.hasNext())
		{
			final BasketEntry entry = iterator.next();
			addEntrySameSSA(entry, level);
		}
	}

	/**
	 * Returns null when the entry's account has no group here; otherwise it returns the group's
	 * own match, which may also be null.
	 */
	public BasketEntry findEntryWithSameSSA(BasketEntry inEntry)
	{
		BasketEntry basketEntry = null;
		final EntryByAccountList entries = findAccountEntryList(inEntry);
		if (entries != null)
		{
			basketEntry = entries.findEntryWithSameSSA(inEntry);
		}

		return basketEntry;
	}

	public BasketEntry findEntryWithSameParent(BasketEntry inEntry)
	{
		BasketEntry basketEntry = null;
		final EntryByAccountList entries = findAccountEntryList(inEntry);
		if (entries != null)
		{
			basketEntry = entries.findEntryWithSameParent(inEntry);
		}
		return basketEntry;
	}

	/**
	 * Collects the non-matching entries first and removes them afterwards, because removing from
	 * basketEntryList inside the for-each would make the ArrayList iterator throw
	 * ConcurrentModificationException. Every entry in newFilteredOutList is removed, including any
	 * it held before the call.
	 */
	public void applyFilter(int filterMask, OEBasketAttributeDataID attributeID,
							List<BasketEntry> newFilteredOutList)
	{
		for (BasketEntry basketEntry : this.basketEntryList)
		{
			if (basketEntry.matchesFilter(filterMask, attributeID) == false)
			{
				newFilteredOutList.add(basketEntry);
			}
		}

		for (BasketEntry filteredBasketList : newFilteredOutList)
		{
			removeEntry(filteredBasketList);
		}
	}

	/**
	 * Leaves the entries in the basket: it marks each one as not executable and records the error
	 * when it is non-null. executeEntries then reports those rows in notExecutedRows instead of
	 * sending them.
	 */
	protected void removeList(List<BasketEntry> inList, String error)
	{
		if (inList == null)
		{
			return;
		}
		for (BasketEntry basketEntry : inList)
		{
			basketEntry.setCanExecute(false);
			if (error != null)
			{
				basketEntry.addOEError(error);
			}
		}
	}

	/**
	 * Marks restricted entries as not executable instead of removing them, using the same
	 * OEDataUtil.isRestricted test on the converted side and the DESTINATION value as
	 * verifyRestrictedPositions.
	 */
	protected void removeRestricted()
	{
		for (BasketEntry basketEntry : this.basketEntryList)
		{
			final SymbolData symbolData = basketEntry.getSymbolDataBlocking();
			if (symbolData != null)
			{
				final int side = OrderSideOEBAD.convertBasketValueToOEMessageValue(basketEntry.getBasketOrderSide());
				final DestinationOEBAD destAD = (DestinationOEBAD) basketEntry.getAttribute(BasketConstants.DESTINATION);
				final String destStr = destAD.getValue().toString();
				if (OEDataUtil.isRestricted(side, symbolData, destStr, basketEntry.getCompanyName()))
				{
					basketEntry.setCanExecute(false);
				}
			}
		}
	}

	/**
	 * Keeps a running total of sell sizes (sides 4 and 32) per display symbol in list order, and
	 * switches to side 8 every entry whose running total exceeds the company position. For
	 * example, position 500 with sells of 300 and then 400 leaves the first and switches the
	 * second (total 700). ORDER_SIZE values that are not Integer count as 0.
	 */
	protected void removeCurrencyWarnedEntries()
	{
		final Map<String, Long> orderSizes = new HashMap<String, Long>();
		for (BasketEntry basketEntry : this.basketEntryList)
		{
			int side = basketEntry.getBasketOrderSide();
			if (side == 4 || side == 32)
			{
				final OEBasketAttributeData attribute = basketEntry.getAttribute(BasketConstants.ORDER_SIZE);
				long shares = 0;
				final Object value = attribute.getValue();
				if (value instanceof Integer)
				{
					shares = ((Integer) value).longValue();
				}

				SymbolData symbolData = basketEntry.getSymbolDataBlocking();
				final String symbolStr = symbolData.getDisplaySymbolString();
				final Long orderSize = orderSizes.get(symbolStr);
				long size = 0;
				if (orderSize != null)
				{
					size = orderSize.longValue();
				}

				long newSize = size + shares;
				orderSizes.put(symbolStr, newSize);

				final long position = symbolData.findPosition(basketEntry.getCompanyName(), true);
				if (newSize > position)
				{
					basketEntry.setBasketOrderSide(8);
				}
			}
		}
	}

	/**
	 * Applies the same running-total rule as removeCurrencyWarnedEntries; executeEntries runs it
	 * when the position check was answered with 0. Futures-related symbols and options keep their
	 * side, and symbol data is read without waiting.
	 */
	protected void changeInvalidSellsToShorts()
	{
		final Map<String, Long> orderSizes = new HashMap<String, Long>();
		for (BasketEntry basketEntry : this.basketEntryList)
		{
			final int side = basketEntry.getBasketOrderSide();
			if (side == 4 || side == 32)
			{
				final OEBasketAttributeData attribute = basketEntry.getAttribute(BasketConstants.ORDER_SIZE);
				long shares = 0;
				final Object value = attribute.getValue();
				if (value instanceof Integer)
				{
					shares = ((Integer) value).longValue();
				}

				final SymbolData symbolData = basketEntry.getSymbolDataNoWait();
				final String symbolStr = symbolData.getDisplaySymbolString();
				final Long orderSize = orderSizes.get(symbolStr);
				long size = 0;
				if (orderSize != null)
				{
					size = orderSize.longValue();
				}

				long newSize = size + shares;
				orderSizes.put(symbolStr, newSize);

				final long position = symbolData.findPosition(basketEntry.getCompanyName(), true);
				if (newSize > position && !SymbolDataUtil.isFuturesRelated(symbolData) && !symbolData.isAnyOption())
				{
					basketEntry.setBasketOrderSide(8);
				}
			}
		}
	}

	/**
	 * Applies each returned locate row to every entry whose symbol data equals the row's symbol.
	 * With several matching rows the setter runs once per row in list order, so the last one is
	 * applied last. Nothing happens when no rows were returned.
	 */
	protected void addShortLocates()
	{
		if (returnedHTBList != null)
		{
			for (BasketEntry basketEntry : this.basketEntryList)
			{
				final SymbolData symbolData = basketEntry.getSymbolDataBlocking();

				for (BasketHTBRow htbRow : this.returnedHTBList)
				{
					if (symbolData != null && symbolData.equals((htbRow.getSymbol())))
					{
						basketEntry.setBasketOrderShortLocation(htbRow.getShortLocate(),
								htbRow.getApprovalCode());
					}
				}
			}
		}
	}

	/**
	 * Read after executeEntries to learn whether short locates were attached in the last run.
	 */
	public boolean isHTBHandled()
	{
		return htbHandled;
	}

	public void executeEntries(BasketData basketData,
							   AbstractMap<Integer, BasketExecutionError> notExecutedRows,
							   String executionWaveID,
							   String basketName,
							   String strategyCode)
			throws BasketExecutionException, Exception
	{
		// Delegates with isFileOrderDrop set to false.
		executeEntries(basketData, notExecutedRows, executionWaveID, basketName, strategyCode, false);
	}

	/**
	 * Runs the checks in a fixed order and throws BasketExecutionException with CANCELLED_MSG when
	 * one of them ends in cancellation. Password, notional and first-notice-date checks run only
	 * when feature 143 is on; restricted and company-position checks run only when their custom
	 * fields exist; currency and hard-to-borrow checks always run. It then builds a message for
	 * each executable entry, throws one combined exception if any row had errors, and only then
	 * sends. Rows are counted from 0 in iterator() order, and that index keys notExecutedRows.
	 */
	public void executeEntries(BasketData basketData,
							   AbstractMap<Integer, BasketExecutionError> notExecutedRows,
							   String executionWaveID,
							   String basketName,
							   String strategyCode,
							   boolean isFileOrderDrop)
			throws BasketExecutionException, Exception
	{
		BasketExecutionException exception = null;

		final boolean isNewBasketEnabled = UserData.getMasterUser().isFeatureEnabled(143);
		if(isNewBasketEnabled)
		{
			if (OESettingsData.requirePass() && isPasswordConfirmBeforeSend.get())
			{
				int requirePasswordResults = verifyRequirePassword();
				// Only -1 and 1 cancel; 2 and any other answer fall through to the remaining
				// checks.
				switch (requirePasswordResults)
				{
					default:
						break;
					case -1:
					case 1:
						StringOut.println("Basket will be cancelled because of Password Verification Requirement Failure");
						throw new BasketExecutionException(CANCELLED_MSG);
				}
			}
		}

		final CustomerFieldID restrictedField = CustomerFieldID.getRestrictedFieldID();
		if (restrictedField != null)
		{
			// A listener answer of 0 keeps the basket but disables restricted entries; 2 means
			// nothing was restricted.
			restrictedResult.set(verifyRestrictedPositions());
			if (restrictedResult.get() == 1)
			{
				throw new BasketExecutionException(CANCELLED_MSG);
			}
			if (restrictedResult.get() == 0)
			{
				removeRestricted();
			}
		}
		companyPositionsResult = 2;
		final CustomerFieldID companyPositionField = (CustomerFieldID) FieldIDList.get(30050, 4);
		if (companyPositionField != null)
		{
			companyPositionsResult = verifyCompanyPositions();
			if (companyPositionsResult == 1 || companyPositionsResult == -1)
			{
				throw new BasketExecutionException(CANCELLED_MSG);
			}
		}
		// Also reached when the field is absent, but then the value is the 2 set above, so only an
		// answer of 0 converts oversized sells to shorts.
		if (companyPositionsResult == 0)
		{
			changeInvalidSellsToShorts();
		}
		// Runs for every basket, whether or not feature 143 is on.
		final int currencyLimitResult = verifyCurrencyLimits();
		switch (currencyLimitResult)
		{
		case -1:
		case 1:
			throw new BasketExecutionException(CANCELLED_MSG);
		}
		if(isNewBasketEnabled)
		{
			final boolean requireFrontEndHardStop = OESettingsData.isRequireFrontEndHardStop();
			if (requireFrontEndHardStop == true)
			{
				final long hardStopLimit = OESettingsData.getValueFrontEndHardStop();
				// A limit of 0 or less turns the notional check off.
				if (hardStopLimit > 0)
				{
					final int notionalLimitResult = verifyNotionalLimits(hardStopLimit);
					switch (notionalLimitResult)
					{
					case -1:
					case 1:
						throw new BasketExecutionException(CANCELLED_MSG);
					}
				}
			}
			final int firstNoticeDate = verifyFirstNoticeDate();
			switch (firstNoticeDate)
			{
			case -1:
			case 1:
				throw new BasketExecutionException(CANCELLED_MSG);
			}
		}
		// 1 or -1 cancels; 0 makes the send step below attach short locates.
		htbResult = checkHardToBorrowValues();
		if (htbResult == 1 || htbResult == -1)
		{
			throw new BasketExecutionException(CANCELLED_MSG);
		}

		int i = 0;
		for (Iterator<BasketEntry> iterator = iterator(); iterator.hasNext(); )
		{
			// Label of the form row/total, for example "3/10" for the third of ten entries, passed
			// into the order message; the total is the snapshot size.
			StringBuilder basketCountStr = new StringBuilder(Integer.toString(i + 1));
			basketCountStr.append(SLASH);
			basketCountStr.append(((BasketEntryIterator) iterator).size());
			BasketEntry basketEntry = iterator.next();
			if (basketEntry.canExecute() == true)
			{
				basketEntry.setLevel(3);

				BasketEntry parentEntry = basketEntry.getParentEntry();
				// Entries without a parent entry are skipped here and get no row in
				// notExecutedRows at this point.
				if (parentEntry != null)
				{
					// The message is sized to the parent's calculateSharesLeftToExecute result,
					// not the entry's own size; 0 or less records NO_SHARES_LEFT_ERR_STRING for
					// the row instead.
					int sharesLeft = parentEntry.calculateSharesLeftToExecute();
					if (sharesLeft > 0)
					{
						basketEntry.generateOEMessage(executionWaveID, sharesLeft, basketName, strategyCode, basketCountStr.toString(), isFileOrderDrop);

						// Missing order fields, missing basket fields and other OE errors all go
						// into one exception, created on first need, each tagged with the row
						// index i.
						final NIntVector missingFields = basketEntry.getOEMissingFields();
						if (missingFields.size() > 0)
						{
							if (exception == null)
							{
								exception = new BasketExecutionException("There are errors in the basket");
							}
							exception.addOrderError(i, missingFields);
						}
						final List<String> missingBasketFields = basketEntry.getMissingBasketFields();
						if (missingBasketFields.size() > 0)
						{
							if (exception == null)
							{
								exception = new BasketExecutionException("There are errors in the basket");
							}
							exception.addBasketFieldOrderError(i, missingBasketFields);
						}
						final List<String> errors = basketEntry.getOEErrors();
						if (errors.size() > 0)
						{
							if (exception == null)
							{
								exception = new BasketExecutionException("There are errors in the basket");
							}
							exception.addOrderError(i, errors);
						}
					}
					else
					{
						notExecutedRows.put(i, new BasketExecutionError(basketEntry, BasketExecutionError.NO_SHARES_LEFT_ERR_STRING));
					}
				}
			}
			else
			{
				// Non-executable rows report their first recorded OE error, such as one added by
				// removeList, or ORDER_NOT_SENT_STRING when there is none.
				String errorMessage = BasketExecutionError.ORDER_NOT_SENT_STRING;
				List<String> errorMessages = basketEntry.getOEErrors();
				if (errorMessages != null && errorMessages.size() > 0)
				{
					errorMessage = errorMessages.get(0);
				}
				notExecutedRows.put(i, new BasketExecutionError(basketEntry, errorMessage));

			}

			i++;
		}
		// Throwing here, before any order is sent, means a single bad row blocks the whole basket.
		if (exception != null)
		{
			throw exception;
		}

		// Reset on each run so a true from an earlier run does not persist.
		htbHandled = false;
		if (htbResult == 0)
		{
			addShortLocates();
			htbHandled = true;
		}

		if (basketData != null)
		{
			basketData.validateOrders(this);
		}

		i = 0;
		// anyMatch stops at the first entry whose company needs compliance; the stream reads its
		// own iterator() snapshot.
		final Stream<BasketEntry> stream =
				StreamSupport.stream(Spliterators.spliteratorUnknownSize(iterator(), 0),
						false);
		final boolean requireCompliance = stream
				.anyMatch(basketEntry -> DataOEMessageFactory.isComplianceRequired(basketEntry.getCompanyId().intValue()));

		if (requireCompliance)
		{
			// Groups sendable entries by company id in iterator order. Each company's list is then
			// sent between a start and a stop wrapper that share one fresh id, with companies
			// taken in HashMap key order.
			Map<Integer, List<BasketEntry>> basketCompanyMap = new HashMap<Integer, List<BasketEntry>>();

			for (Iterator<BasketEntry> iterator = iterator(); iterator.hasNext(); )
			{
				final BasketEntry basketEntry = iterator.next();

				//basket entries that have linked errors should not be included in basket allocation.
				if (basketEntry.getOeMessageToBeExecuted() != null)
				{
					basketCompanyMap.computeIfAbsent(basketEntry.getCompanyId(), key -> new LinkedList<BasketEntry>()).add
							(basketEntry);
				}
				else
				{
					// i counts rows in the same iterator() order as the validation loop, and only
					// rows with no earlier error are filled, so a NO_SHARES_LEFT or not-sent
					// message recorded above is kept.
					final Object previousError = notExecutedRows.get(i);
					if (previousError == null)
					{
						notExecutedRows.put(i, new BasketExecutionError(basketEntry, BasketExecutionError.SHORT_CANCELLED_STRING));
					}
				}
				i++;
			}

			for (Integer companyId: basketCompanyMap.keySet())
			{
				List<BasketEntry> basketEntries = basketCompanyMap.get(companyId);

				// A company that needs no compliance gets a null id, so its entries are sent with
				// null and no wrapper messages.
				String basketId = getBasketId(companyId);
				sendBasketStart(basketId, companyId);

				basketEntries.forEach(entry -> entry.executeBasketEntry(basketId));
				sendBasketStop(basketId, companyId);
			}
		}
		else
		{
			// Without compliance, each sendable entry is sent on its own with a null basket id.
			for (Iterator<BasketEntry> iterator = iterator(); iterator.hasNext(); )
			{
				final BasketEntry basketEntry = iterator.next();

				//basket entries that have linked errors should not be included in basket allocation.
				if (basketEntry.getOeMessageToBeExecuted() != null)
				{
					basketEntry.executeBasketEntry(null);
				}
				else
				{
					final Object previousError = notExecutedRows.get(i);
					if (previousError == null)
					{
						notExecutedRows.put(i, new BasketExecutionError(basketEntry, BasketExecutionError.SHORT_CANCELLED_STRING));
					}
				}
				i++;
			}
		}
	}

	private String getBasketId(int companyId)
	{
		// A random UUID for companies that need compliance, otherwise null, which makes
		// sendBasketStart and sendBasketStop send nothing.
		return DataOEMessageFactory.isComplianceRequired(companyId) ? UUID.randomUUID().toString() : null;
	}

	private void sendBasketStart(String basketId, Integer companyId)
	{
		// Sent before the company's entries with wrapper code 1; sendBasketStop sends code 2 with
		// the same id after them.
		if(DataOEMessageFactory.isComplianceRequired(companyId.intValue()) && basketId != null)
		{
			OEMessage message = DataOEMessageFactory.createBasketWrapperMessage(1, basketId, companyId);
			OEServerConnection.sendMessage(message);
		}
	}

	private void sendBasketStop(String basketId, Integer companyId)
	{
		if(DataOEMessageFactory.isComplianceRequired(companyId.intValue()) && basketId != null)
		{
			OEMessage message = DataOEMessageFactory.createBasketWrapperMessage(2, basketId, companyId);
			OEServerConnection.sendMessage(message);
		}
	}

	protected void addExecutionAttributes()
	{
		// Makes sure every entry carries each field listed by OEBasketFieldList.elements(1),
		// adding only the ones it lacks.
		final BasketTableField[] oeFields = OEBasketFieldList.elements(1);
		for (Iterator<BasketEntry> iterator = iterator(); iterator.hasNext(); )
		{
			final BasketEntry basketEntry = iterator.next();
			for (BasketTableField field : oeFields)
			{
				basketEntry.addIfNotExists(field.getID());
			}
		}
	}

	public void setRestrictedResponse(int response)
	{
		// Called by a listener to end the wait in verifyRestrictedPositions; any value other than
		// -1 ends it, and the atomic makes the write visible to the waiting thread.
		restrictedResult.set(response);
	}

	public void setInvalidSellResponse(int response)
	{
		// Ends the wait in verifyCompanyPositions; the stored value becomes that method's result.
		invalidSellResponse.set(response);
	}

	public void setVerificationResponse(int response)
	{
		// Ends the wait of whichever of the password, currency, notional or first-notice-date
		// checks is running.
		verificationResponse.set(response);
	}

	public void addBasketRestrictedOrderListener(BasketRestrictedOrderListener listener)
	{
		// The listener lists are plain ArrayLists; adding or removing while a notify loop walks a
		// list would make its iterator throw ConcurrentModificationException.
		basketRestrictedOrderListeners.add(listener);
	}

	public void removeBasketRestrictedOrderListener(BasketRestrictedOrderListener listener)
	{
		basketRestrictedOrderListeners.remove(listener);
	}

	public List<BasketRestrictedOrderListener> getBasketRestrictedOrderListeners()
	{
		return basketRestrictedOrderListeners;
	}

	public void addBasketVerificationListener(BasketVerificationListeners listener)
	{
		basketVerificaitonLimitListeners.add(listener);
	}

	public void removeBasketVerificationListener(BasketVerificationListeners listener)
	{
		basketVerificaitonLimitListeners.remove(listener);
	}

	public List<BasketVerificationListeners> getBasketVerificationListeners()
	{
		return basketVerificaitonLimitListeners;
	}

	public void addBasketInvalidSellOrderListener(BasketInvalidSellOrderListener bisol)
	{
		basketInvalidSellOrderListeners.add(bisol);
	}

	public void removeBasketInvalidSellOrderListener(BasketInvalidSellOrderListener bisol)
	{
		basketInvalidSellOrderListeners.remove(bisol);
	}

	public List<BasketInvalidSellOrderListener> getBasketInvalidSellOrderListeners()
	{
		return basketInvalidSellOrderListeners;
	}

	protected void notifyBasketRestrictedOrderListeners(List<BasketRestrictedRow> invalidOrders)
	{
		for (BasketRestrictedOrderListener listener : basketRestrictedOrderListeners)
		{
			// Each listener gets its own event wrapping the same invalidOrders list.
			listener.handleRestrictedOrders(new BasketRestrictedOrderEvent(this, invalidOrders));
		}
	}

	protected void notifyBasketInvalidSellOrderListeners(List<BasketInvalidSellRow> invalidSells)
	{
		for (BasketInvalidSellOrderListener listener : basketInvalidSellOrderListeners)
		{
			listener.handleInvalidSellOrders(new BasketInvalidSellOrderEvent(this, invalidSells));
		}
	}

	/**
	 * A null list stands for a password prompt, and only PASSWORD_RESTRICTED reaches
	 * handleRequirePassword. With a list, the event type picks the handler and other types are
	 * dropped.
	 */
	protected void notifyBasketVerificationListeners(List<? extends BasketErrorRow> invalidBasketEntries,
													 BlackBoxEvent.Type eventType)
	{
		for (BasketVerificationListeners listener : basketVerificaitonLimitListeners)
		{
			if (invalidBasketEntries == null)
			{
				BasketVerificationEvent event = new BasketVerificationEvent(this, eventType);
				if (eventType == BlackBoxEvent.Type.PASSWORD_RESTRICTED)
					listener.handleRequirePassword(event);
			}
			else
			{
				BasketVerificationEvent event = new BasketVerificationEvent(this, invalidBasketEntries, eventType);
				switch (eventType)
				{
				case NOTIONAL_LIMIT:
					listener.handleNotionalLimitProblems(event);
					break;
				case CURRENCY_LIMIT:
					listener.handleCurrencyLimitProblems(event);
					break;
				case FIRST_NOTICE_DATE:
					listener.handleFirstNoticeDateProblems(event);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Adds a row (display symbol and 0-based index in iterator() order) for each entry that
	 * OEDataUtil.isRestricted flags; entries without symbol data are skipped but still counted.
	 * With any rows it notifies listeners and waits for setRestrictedResponse; with none it
	 * returns 2.
	 */
	protected int verifyRestrictedPositions()
	{
		int returnVal = 2;
		List<BasketRestrictedRow> invalidOrders = new Vector<BasketRestrictedRow>();

		int i = 0;
		for (Iterator<BasketEntry> iterator = iterator(); iterator.hasNext(); )
		{
			final BasketEntry basketEntry = iterator.next();
			final SymbolData symbolData = basketEntry.getSymbolDataBlocking();
			if (symbolData != null)
			{
				final int side = OrderSideOEBAD.convertBasketValueToOEMessageValue(basketEntry.getBasketOrderSide());
				final DestinationOEBAD destAD = (DestinationOEBAD) basketEntry.getAttribute(BasketConstants.DESTINATION);
				final String destStr = destAD.getValue().toString();
				if (OEDataUtil.isRestricted(side, symbolData, destStr, basketEntry.getCompanyName()))
				{
					invalidOrders.add(new BasketRestrictedRow(symbolData.getDisplaySymbolString(), i));
				}
			}
			i++;
		}

		final int k = invalidOrders.size();
		if (k > 0)
		{
			restrictedResult.set(-1);
			notifyBasketRestrictedOrderListeners(invalidOrders);
			// Interrupts are logged and the wait goes on; only a listener's answer ends the loop.
			while (restrictedResult.get() == -1)
			{
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException ie)
				{
					StringOut.stackTrace(ie.getMessage());
				}
			}
			returnVal = restrictedResult.get();
		}

		return returnVal;
	}

	/**
	 * Worked values: 4 orders give 2,000 ms, raised to 5,000; 15 give 7,500; 30 give 15,000, cut
	 * to 10,000; an empty list gets 5,000.
	 */
	protected long getMaxWaitTime(long listSize)
	{
		//assumes half a second per entry, at least 5 seconds and no more than 10 seconds
		long maxTime = listSize * 500;
		if (maxTime < 5000)
		{
			maxTime = 5000;
		}
		else if (maxTime > 10000)
		{
			maxTime = 10000;
		}

		return maxTime;
	}

	/**
	 * Runs when the server's connected message forces it, taking the hard-stop flag from that
	 * message. Otherwise it runs only when oe.key.verifyPastFirstNoticeDate is true in the
	 * defaults, taking the flag from oe.key.verifyPastFirstNoticeDateHardStop, and it returns 2
	 * when the defaults are missing or the check is off. Futures-related and option entries whose
	 * session first notice date is today or past are listed, listeners are asked, and their answer
	 * is returned.
	 */
	protected int verifyFirstNoticeDate()
	{
		int returnVal = -1;
		OEConnected connMsg = OEServerConnection.getConnectedMessage();
		final boolean forceVerify = (connMsg != null) && connMsg.isForce2VerifyFirstNoticeDate();
		boolean normalVerify = false;

		boolean isPastFirstNoticeDateHardStop = false;
		if (forceVerify)
		{
			isPastFirstNoticeDateHardStop = connMsg.isForce2VerifyFirstNoticeDateHardStop();
		}
		else
		{
			final OrderEntryDefaults defaults = OESettingsData.getDefaults();
			if (defaults == null)
			{
				return 2;
			}
			normalVerify = Boolean.valueOf(defaults.getProperty(null, "oe.key.verifyPastFirstNoticeDate"));
			if (normalVerify == false)
			{
				return 2;
			}
			isPastFirstNoticeDateHardStop = defaults.getBooleanProperty(null, "oe.key.verifyPastFirstNoticeDateHardStop", false);
		}

		List<BasketFirstNoticeDateErrorRow> firstDayList = new ArrayList<BasketFirstNoticeDateErrorRow>();
		GregorianCalendar firstNoticeDate = null;
		int rowNum = 0;
		for (BasketEntry basketEntry : this.basketEntryList)
		{
			final SymbolData symbolData = basketEntry.getSymbolDataNoWait();
			// Incremented before the checks, so rows are numbered from 1 and skipped entries still
			// use up a number.
			++rowNum;
			if (symbolData != null && (SymbolDataUtil.isFuturesRelated(symbolData) || symbolData.isAnyOption()))
			{
				firstNoticeDate = FirstNoticeDateUtil.getSessionFirstNoticeDate(symbolData);
				if (firstNoticeDate != null)
				{
					if (FirstNoticeDateUtil.isTodayFirstNoticeDateOrPast(symbolData, firstNoticeDate))
					{
						firstDayList.add(new BasketFirstNoticeDateErrorRow(rowNum, symbolData.getDisplaySymbolString(), isPastFirstNoticeDateHardStop));
					}
				}
			}
		}
		if (firstDayList.size() > 0)
		{
			verificationResponse.set(-1);
			notifyBasketVerificationListeners(firstDayList, BlackBoxEvent.Type.FIRST_NOTICE_DATE);
			// Blocks this thread until a listener calls setVerificationResponse.
			while (verificationResponse.get() == -1)
			{
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException ie)
				{
					StringOut.stackTrace(ie.getMessage());
				}
			}
			returnVal = verificationResponse.get();
		}
		else
		{
			returnVal = 2;
		}
		return returnVal;
	}

	/**
	 * Values each non-spread, non-multileg entry in USD in parallel (rows numbered from 1; spreads
	 * are only logged). Values above hardStopLimit become hard stops, and a value of -1, meaning
	 * not valued in time or failed, becomes a soft stop. With a limit of 1,000,000: 1,500,000 is a
	 * hard stop, -1 is a soft stop and 900,000 passes. Returns 2 when nothing is flagged, else the
	 * listener's answer.
	 */
	protected int verifyNotionalLimits(long hardStopLimit)
	{
		int returnVal = 1;
		int rowNum = 1;
		List<ValidatingOrderInfo> orderInfoList = new ArrayList<ValidatingOrderInfo>();
		for (BasketEntry basketEntry : this.basketEntryList)
		{
			SymbolData symbolData = basketEntry.getSymbolDataNoWait();
			if(SymbolDataUtil.isSpreadOrMultiLegType(symbolData))
			{
				StringOut.println("getNotionalUSDValue is not applicable to spread, pairs and other multileg order types (see row " + rowNum + " : " + symbolData.getDisplaySymbolString() + ")");
			}
			else
			{
				orderInfoList.add(new ValidatingOrderInfo(rowNum, basketEntry, symbolData, getVerifyOEMessage(basketEntry)));
			}
			++rowNum;
		}

		// Returns once every value is ready or the time from getMaxWaitTime runs out; unfinished
		// orders keep -1.
		calculateValueUSD(orderInfoList, getMaxWaitTime(orderInfoList.size()));

		List<BasketNotionalLimitErrorRow> hardStopEntries = new ArrayList<BasketNotionalLimitErrorRow>();
		List<BasketNotionalLimitErrorRow> softStopEntries = new ArrayList<BasketNotionalLimitErrorRow>();
		for (ValidatingOrderInfo info: orderInfoList)
		{
			long valueNotionalUSD = info.getOrderValue();
			if (valueNotionalUSD > hardStopLimit)
			{
				hardStopEntries.add(new BasketNotionalLimitErrorRow(info.getRowNumber(), info.getOrderSymbolData().getDisplaySymbolString(), valueNotionalUSD, hardStopLimit, false));
			}
			else if (valueNotionalUSD == -1L)
			{
				//the order could not be valued, so it is reported as a soft stop
				softStopEntries.add(new BasketNotionalLimitErrorRow(info.getRowNumber(), info.getOrderSymbolData().getDisplaySymbolString(), valueNotionalUSD, hardStopLimit, true));
			}
		}
		// Soft stops are appended after the hard stops, and the stable sort then orders all rows
		// by row number.
		hardStopEntries.addAll(softStopEntries);
		Collections.sort(hardStopEntries, new BasketNotionalLimitErrorComparator());
		if (hardStopEntries.size() > 0)
		{
			verificationResponse.set(-1);
			notifyBasketVerificationListeners(hardStopEntries, BlackBoxEvent.Type.NOTIONAL_LIMIT);
			while (verificationResponse.get() == -1)
			{
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException ie)
				{
					StringOut.stackTrace(ie.getMessage());
				}
			}
			returnVal = verificationResponse.get();
		}
		else
		{
			returnVal = 2;
		}
		return returnVal;
	}

	/**
	 * Re-reads OESettingsData.requirePass(); when it is set, sends a PASSWORD_RESTRICTED event
	 * with no rows and waits for setVerificationResponse, otherwise returns 2.
	 */
	protected int verifyRequirePassword()
	{
		int returnVal = 1;

		if (OESettingsData.requirePass())
		{
			verificationResponse.set(-1);
			notifyBasketVerificationListeners(null, BlackBoxEvent.Type.PASSWORD_RESTRICTED);
			while (verificationResponse.get() == -1)
			{
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException ie)
				{
					StringOut.stackTrace(ie.getMessage());
				}
			}
			returnVal = verificationResponse.get();
		}
		else
		{
			returnVal = 2;
		}
		return returnVal;
	}

	/**
	 * Builds a type-23 message for the entry's account, used here by the currency and notional
	 * checks. The order type returned by addOrderTypeInfo feeds addPriceInfo, and ORDER_SIZE is
	 * truncated into field 22, so 150.7 becomes 150.
	 */
	protected OEMessage getVerifyOEMessage(BasketEntry basketEntry)
	{
		OEMessage orderMessage = DataOEMessageFactory.createOEMessage(23,
			basketEntry.getAccountInfo());
		int orderType = basketEntry.addOrderTypeInfo(orderMessage);
		basketEntry.addOrderSideInfo(orderMessage);
		basketEntry.addPriceInfo(orderMessage, orderType);
		basketEntry.addCurrencyInfo(orderMessage);

		double size = basketEntry.getAttributeDoubleValue(BasketConstants.ORDER_SIZE);
		orderMessage.addField(new OEFieldLong(22, (int) size));

		return orderMessage;
	}

	/**
	 * Checks only stocks for which OESettingsData.requireVerifyCurrencyLimits holds. The currency
	 * comes from field 348 of the verify message, with "NONE" when that field is absent or blank,
	 * and entries whose currency has no configured limit are skipped. A trade cost above the
	 * limit, or a cost of -1, adds a row; a limit of 250,000 and a cost of 300,000 flags it.
	 * Returns 2 when nothing is flagged.
	 */
	protected int verifyCurrencyLimits()
	{
		int returnVal = 1;
		List<BasketCurrencyLimitErrorRow> invalidCurrencyBasketEntries = new ArrayList<BasketCurrencyLimitErrorRow>();
		for (BasketEntry basketEntry : this.basketEntryList)
		{
			//verify currency limit for stocks only
			SymbolData symbolData = basketEntry.getRealSymbolDataNoWait();
			if ((symbolData != null) && symbolData.isStock() &&
				OESettingsData.requireVerifyCurrencyLimits(symbolData))
			{
				OEMessage orderMessage = getVerifyOEMessage(basketEntry);

				OEFieldString currencyField = (OEFieldString) orderMessage.findField(348);
				String currencyName = currencyField == null ? "NONE" : currencyField.getDisplayString();
				if (currencyName == null ||
					currencyName.trim().length() == 0)
				{
					currencyName = "NONE";
				}

				Long currencyLimit = OESettingsData.getCurrencyLimit(currencyName, symbolData);
				if (currencyLimit != null)
				{
					double tradeCost = OEUtil.computeTradeCost(orderMessage, symbolData);
					if ((tradeCost > currencyLimit.longValue()) || (tradeCost == -1))
					{
						invalidCurrencyBasketEntries.add(new BasketCurrencyLimitErrorRow(symbolData.getDisplaySymbolString(),
							tradeCost, currencyLimit.longValue(), currencyName));
					}
				}
			}
		}
		if (invalidCurrencyBasketEntries.size() > 0)
		{
			verificationResponse.set(-1);
			notifyBasketVerificationListeners(invalidCurrencyBasketEntries, BlackBoxEvent.Type.CURRENCY_LIMIT);
			while (verificationResponse.get() == -1)
			{
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException ie)
				{
					StringOut.stackTrace(ie.getMessage());
				}
			}
			returnVal = verificationResponse.get();
		}
		else
		{
			returnVal = 2;
		}
		return returnVal;
	}

	/**
	 * The first pass totals sell sizes (sides 4 and 32) per display symbol. The second pass takes
	 * sells that are not futures-related or options and not routed to an unrestricted short
	 * destination, and compares that total with the company position. remove() hands the total
	 * only to the first qualifying entry of a symbol, so each symbol is reported at most once;
	 * sells of 300 and 400 against 500 held give one row for 700. Returns 2 when nothing is
	 * flagged.
	 */
	protected int verifyCompanyPositions()
	{
		int returnVal = 2;
		final Map<String, Long> orderSizes = new HashMap<String, Long>();
		List<BasketInvalidSellRow> invalidSells = new ArrayList<BasketInvalidSellRow>();

		for (BasketEntry basketEntry : this.basketEntryList)
		{
			final int side = basketEntry.getBasketOrderSide();

			if (side == 4 || side == 32)
			{
				final OEBasketAttributeData attribute = basketEntry.getAttribute(BasketConstants.ORDER_SIZE);
				long shares = 0;
				final Object value = attribute.getValue();
				if (value instanceof Integer)
				{
					shares = ((Integer) value).longValue();
				}

				final SymbolData symbolData = basketEntry.getSymbolDataBlocking();
				final String symbolStr = symbolData.getDisplaySymbolString();
				final Long orderSize = orderSizes.get(symbolStr);
				long size = 0;
				if (orderSize != null)
				{
					size = orderSize;
				}

				final long newSize = size + shares;
				orderSizes.put(symbolStr, newSize);
			}
		}

		for (BasketEntry basketEntry : this.basketEntryList)
		{
			final int side = basketEntry.getBasketOrderSide();
			final SymbolData symbolData = basketEntry.getSymbolDataNoWait();

			if ((side == 4 || side == 32)
					&& !SymbolDataUtil.isFuturesRelated(symbolData)
					&& !symbolData.isAnyOption())
			{
				final DestinationOEBAD destAD = (DestinationOEBAD) basketEntry.getAttribute(BasketConstants.DESTINATION);
				final boolean isSwapRoute = OEDestinations.isUnrestrictedShortDestination(destAD.getValue()
						.toString());
				if (!isSwapRoute)
				{
					boolean enforcePosition = true;
					// When position-aware exchanges are enabled, the exchange decides whether the
					// position is enforced; otherwise it is enforced.
					if (PositionAwareExchanges.isEnabled())
					{
						enforcePosition = PositionAwareExchanges.enforcePositionOnExchange(symbolData);
					}

					if (enforcePosition)
					{
						final String symbolStr = symbolData.getDisplaySymbolString();
						final Long lShares = orderSizes.remove(symbolStr);
						long shares = 0;
						if (lShares != null)
						{
							shares = lShares;
						}
						final long position = symbolData.findPosition(basketEntry.getCompanyName(), true);
						{
							if (position < shares)
							{
								// A position of -1 is still flagged unless the system property
								// sellOnDownCFieldServer is true; entries already marked not
								// executable are not flagged.
								if ((position != -1 || !Boolean.getBoolean("sellOnDownCFieldServer")) && basketEntry.canExecute())
								{
									invalidSells.add(new BasketInvalidSellRow(symbolStr, position, shares, false, false));
								}
							}
						}
					}
				}
			}
		}
		if (invalidSells.size() > 0)
		{
			invalidSellResponse.set(-1);
			notifyBasketInvalidSellOrderListeners(invalidSells);
			while (invalidSellResponse.get() == -1)
			{
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException ie)
				{
					StringOut.stackTrace(ie.getMessage());
				}
			}
			returnVal = invalidSellResponse.get();
		}
		return returnVal;
	}

	public void setHTBResponse(int response, List<BasketHTBRow> list)
	{
		// Stores the list before the answer; the atomic write makes the list visible to the thread
		// that sees the answer.
		returnedHTBList = list;
		htbResponse.set(response);
	}

	public void setHTBNoShortResponse(int response, List<BasketEntry> list)
	{
		// Same ordering as setHTBResponse: list first, then the answer that ends the wait.
		returnedHTBNoShortList = list;
		htbNoShortResponse.set(response);
	}

	public void addBasketHTBListener(BasketHTBListener bhtbl)
	{
		basketHTBListeners.add(bhtbl);
	}

	public void removeBasketHTBListener(BasketHTBListener bhtbl)
	{
		basketHTBListeners.remove(bhtbl);
	}

	public List<BasketHTBListener> getBasketHTBListeners()
	{
		return basketHTBListeners;
	}

	protected void notifyBasketHTBListeners(List<BasketHTBRow> htbList,
			Vector<BasketEntry> htbRemoveList,
			Vector<BasketHTBRow> etbList)
	{
		for (BasketHTBListener listener : basketHTBListeners)
		{
			listener.handleHTBEvent(new BasketHTBEvent(this, htbList, htbRemoveList, etbList));
		}

	}

	/**
	 * Examines sides 8 and 64 with HardToBorrowHelper. A result of 0 puts the entry in htbList
	 * when the account allows the override, the entry lacks a locate (or shortLocateAll is set)
	 * and shorting is restricted; without the override the entry goes to htbAndNoShortLocateList.
	 * A result of 1 puts the entry in etbList with its locate. Returns 2 when no one was asked,
	 * else the htb answer, or 0 once easy-to-borrow rows get dummy locates.
	 */
	protected int checkHardToBorrowValues()
	{
		boolean shortLocateAll = Boolean.valueOf(OESettingsData.getDefaults().getProperty(null, "oe.key.shortlocateall"));
		// The oe.key.shortlocateall setting applies only when CompanyBrand.isSAC() returns true.
		if (!CompanyBrand.isSAC())
		{
			shortLocateAll = false;
		}
		int returnVal = 2;

		Vector<BasketHTBRow> htbList = null;
		Vector<BasketEntry> htbAndNoShortLocateList = null;
		Vector<BasketHTBRow> etbList = null;
		for (BasketEntry basketEntry : this.basketEntryList)
		{
			final int side = basketEntry.getBasketOrderSide();
			if (side == 8 || side == 64)
			{
				final SymbolData symbolData = basketEntry.getSymbolDataBlocking();
				AccountOEBAD accountAD = (AccountOEBAD) basketEntry.getAttribute(BasketConstants.ACCOUNT);
				OEMessageAccount accountMessage = null;
				if (accountAD != null)
				{
					accountMessage = accountAD.getAccountValue();
				}
				final long shortAmount = basketEntry.getSharesLeftToExecute();

				switch (HardToBorrowHelper.isHardToBorrowSymbol(accountMessage, shortAmount, symbolData, true, basketEntry.getCompanyName()))
				{
				case 0:
					// A locate counts as present only when SHORT_LOCATION holds a non-empty
					// string.
					boolean hasShortLocate = false;
					OEBasketAttributeData attribute = basketEntry.getAttribute(BasketConstants.SHORT_LOCATION);
					if (attribute != null)
					{
						final String shortLocate = (String) attribute.getValue();
						if (shortLocate != null && shortLocate.length() > 0)
						{
							hasShortLocate = true;
						}
					}
					boolean unrestrictedShorting = false;
					boolean allowShortOverride = false;
					if (accountMessage != null)
					{
						try
						{
							final DestinationOEBAD destAD = (DestinationOEBAD) basketEntry.getAttribute(BasketConstants.DESTINATION);
							final boolean isUnrestrictedDest = OEDestinations.isUnrestrictedShortDestination(destAD.getValue()
									.toString());
							unrestrictedShorting = accountMessage.isTypeUnrestrictedShort() || isUnrestrictedDest;
							int accountType = accountMessage.getAccountType();
							// Override permission is bit 0x20000000 of the account type.
							allowShortOverride = (accountType & 0x20000000) != 0;
						}
						catch (Exception e)
						{
							// incomplete destination or account details leave both flags unset
						}
					}
					// Without override permission, the entry goes to htbAndNoShortLocateList
					// whatever locate it has.
					if (allowShortOverride)
					{
						if ((hasShortLocate == false || shortLocateAll == true) && unrestrictedShorting == false)
						{
							if (htbList == null)
							{
								htbList = new Vector<BasketHTBRow>();
							}
							final BasketHTBRow basketRow = new BasketHTBRow(symbolData, basketEntry.getAccountInfo());
							htbList.add(basketRow);
						}
					}
					else
					{
						if (htbAndNoShortLocateList == null)
						{
							htbAndNoShortLocateList = new Vector<BasketEntry>();
						}
						htbAndNoShortLocateList.add(basketEntry);
					}
					break;
				case 1:
					if (etbList == null)
					{
						etbList = new Vector<BasketHTBRow>();
					}
					final BasketHTBRow basketRow = new BasketHTBRow(symbolData, basketEntry.getAccountInfo());
					basketRow.setShortLocate(findShortLocate(basketEntry));
					etbList.add(basketRow);
					break;
				default:
					break;
				}
			}
		}
		// An etbList on its own triggers the prompt only when shortLocateAll is set.
		if (htbList != null || htbAndNoShortLocateList != null || (etbList != null && shortLocateAll == true))
		{
			htbResponse.set(-1);
			htbNoShortResponse.set(-1);
			notifyBasketHTBListeners(htbList, htbAndNoShortLocateList, etbList);
			// Waits for both setHTBResponse and setHTBNoShortResponse; the result comes from
			// htbResponse alone.
			while (htbResponse.get() == -1 || htbNoShortResponse.get() == -1)
			{
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException ie)
				{
					StringOut.stackTrace(ie.getMessage());
				}
			}
			returnVal = htbResponse.get();
		}

		// Unless the basket is cancelled, easy-to-borrow rows get dummy locates and 0 is returned,
		// so executeEntries attaches locates even when the listener answered 2.
		if (returnVal != 1 && etbList != null)
		{
			createDummyShortLocates(etbList);
			returnVal = 0;
		}
		if (returnVal != 1 && returnedHTBNoShortList != null)
		{
			removeList(returnedHTBNoShortList, HTB_SYMBOL_STRING);
		}
		return returnVal;
	}

	/**
	 * Returns the entry's SHORT_LOCATION value. When the attribute exists but holds null, it falls
	 * back to the account's default locate firm; with no attribute it returns null.
	 */
	private String findShortLocate(BasketEntry basketEntry)
	{
		String shortLocate = null;
		final OEBasketAttributeData attribute = basketEntry.getAttribute(BasketConstants.SHORT_LOCATION);
		if (attribute != null)
		{
			shortLocate = (String) attribute.getValue();

			if (shortLocate == null)
			{
				final AccountOEBAD accountAD = (AccountOEBAD) basketEntry.getAttribute(BasketConstants.ACCOUNT);
				if (accountAD != null)
				{
					shortLocate = accountAD.getAccountValue().getDefaultLocateFirm();
				}
			}
		}
		return shortLocate;
	}

	/**
	 * Gives each row DUMMY_SHORT_LOCATE and appends it to returnedHTBList, creating the list when
	 * no response supplied one, so addShortLocates later sets it on the matching entries.
	 */
	protected void createDummyShortLocates(Collection<BasketHTBRow> dummyList)
	{
		if (returnedHTBList == null)
		{
			returnedHTBList = new Vector<BasketHTBRow>();
		}

		for (BasketHTBRow htbRow : dummyList)
		{
			htbRow.setShortLocate(DUMMY_SHORT_LOCATE);
			returnedHTBList.add(htbRow);
		}
	}

	//Used to help calculate the USD value of orders
	private class ValidatingOrderInfo
	{
		/**
		 * orderValue stays -1 until setOrderValue runs, and verifyNotionalLimits reads -1 as not
		 * valued. isReady is set after the value, so a thread that sees it true also sees the
		 * value.
		 */
		BasketEntry basketEntry = null;
		SymbolData orderSymbolData = null;
		OrderMessage orderMessage = null;
		long orderValue = -1;
		int rowNumber = 0;
		AtomicBoolean isReady = new AtomicBoolean(false);

		ValidatingOrderInfo(int rowNum, BasketEntry basketEntry, SymbolData orderSymbolData, OrderMessage orderMessage)
		{
			rowNumber = rowNum;
			this.basketEntry = basketEntry;
			this.orderSymbolData = orderSymbolData;
			this.orderMessage = orderMessage;
		}

		public BasketEntry getBasketEntry()
		{
			return basketEntry;
		}

		public SymbolData getOrderSymbolData()
		{
			return orderSymbolData;
		}

		public OrderMessage getOrderMessage()
		{
			return orderMessage;
		}

		public int getRowNumber()
		{
			return rowNumber;
		}

		public long getOrderValue()
		{
			return orderValue;
		}

		public boolean isReady()
		{
			return isReady.get();
		}

		public void setOrderValue(long orderValue)
		{
			this.orderValue = orderValue;
			isReady.set(true);
		}
	}


	/**
	 * Layout keys: name+"n" holds the entry count and name+".e"+i prefixes entry i, so for name
	 * "b" the keys are "bn", "b.e0", "b.e1" and so on.
	 */
	protected static final String NUM_ENTRIES_LID = "n";
	protected static final String ENTRY_ID_LID = ".e";



	/**
	 * Entries are validated in parallel, and invokeAll waits for all of them. Exceptions are
	 * merged in basket order into the first one found. Each call uses its own pool sized to the
	 * processor count and shuts it down when done. An interrupt or an execution failure is
	 * logged and reported as a BasketExecutionException.
	 */
	public void validateForExecution(String basketName, String strategyCode, boolean dropMode) throws BasketExecutionException
	{
		int i = 0;
		int size = this.basketEntryList.size();
		List<Callable<BasketExecutionException>> todo = new ArrayList<Callable<BasketExecutionException>>();
		for(BasketEntry basketEntry: this.basketEntryList)
		{
			Callable<BasketExecutionException> entry = new BasketEntryValidateForExecutionFuture(basketEntry, basketName,
					strategyCode, size, i++, dropMode);
			todo.add(entry);
		}

		final ExecutorService executor = Executors.newFixedThreadPool(Runtime.getRuntime()
				.availableProcessors());
		try
		{
			List<Future<BasketExecutionException>> results = executor.invokeAll(todo);
			BasketExecutionException basketException = null;

			for(Future<BasketExecutionException> obj : results){
				BasketExecutionException beException = obj.get();
				if (beException != null)
				{
					if (basketException != null)
					{
						basketException.addErrors(beException);
					}
					else
					{
						basketException = beException;
					}
				}
			}

			if (basketException != null)
			{
				throw basketException;
			}
		}
		catch (InterruptedException | ExecutionException e)
		{
			StringOut.printException(e);
			throw new BasketExecutionException("There are errors in the basket");
		}
		finally
		{
			// Runs on every exit, including the throws above.
			executor.shutdown();
		}
	}

	/**
	 * Compares by identity, not equals, and looks only in basketEntryList.
	 */
	public boolean contains(BasketEntry inBasketEntry)
	{
		boolean matchFound = false;

		for(BasketEntry entry: this.basketEntryList)
		{
			if(entry == inBasketEntry)
			{
				matchFound = true;
				break;
			}
		}
		return matchFound;
	}

	/**
	 * Loads in two passes: every entry first reads its symbol-related attributes, then each reads
	 * the rest and is added. A count of 0, or no stored count, adds nothing. The keys match those
	 * that saveLayout writes.
	 */
	public void loadLayout(String name, SettingsData layout, Collection<FieldID> analyticFields)
	{
		List<BasketEntry> list = new ArrayList<BasketEntry>();
		int numEntries = layout.getInt(name + NUM_ENTRIES_LID, 0);
		for(int i = 0; i < numEntries; i++)
		{
			BasketEntry basketEntry = new BasketEntry(analyticFields);
			basketEntry.loadLayoutSymbolAttrFirst(name + ENTRY_ID_LID + i, layout);
			list.add(basketEntry);
		}
		for (int i = 0; i < numEntries; i++)
		{
			BasketEntry basketEntry = list.get(i);
			basketEntry.loadLayoutExcludeSymbol(name + ENTRY_ID_LID + i, layout);
			addEntry(basketEntry);
		}
	}

	/**
	 * Writes entries in iterator() order under name.e0, name.e1 and so on, and stores the count
	 * last, so the count equals the number of entries written.
	 */
	public void saveLayout(String name, SettingsData layout)
	{
		int i = 0;
		Iterator<BasketEntry> iterator = iterator();
		while(iterator.hasNext())
		{
			iterator.next().saveLayout(name + ENTRY_ID_LID + i, layout);
			i++;
		}
		layout.putInt(name + NUM_ENTRIES_LID, i);
	}

	/**
	 * Returns the first entry in iterator() order that reports being the execution parent for
	 * basketID; returns null for a null id or when nothing matches.
	 */
	public BasketEntry findExecutionParentEntry(BasketID basketID)
	{
		BasketEntry foundEntry = null;
		if(basketID != null)
		{
			Iterator<BasketEntry> iterator = iterator();
			while(iterator.hasNext() && foundEntry == null)
			{
				BasketEntry thisEntry = iterator.next();
				if(thisEntry.isExecutionParentEntry(basketID) )
				{
					foundEntry = thisEntry;
				}
			}
		}
		return foundEntry;
	}

	public void clearChildren()
	{
		Iterator<BasketEntry> iterator = iterator();
		while(iterator.hasNext())
		{
			iterator.next().clearChildren();
		}
	}

	public void setLevel(int inLevel)
	{
		Iterator<BasketEntry> iterator = iterator();
		while(iterator.hasNext())
		{
			iterator.next().setLevel(inLevel);
		}
	}

	public void cleanup()
	{
		Iterator<BasketEntry> iterator = iterator();
		while(iterator.hasNext())
		{
			iterator.next().cleanup();
		}
	}

	//Sorts BasketNotionalLimitErrorRow entries by basket entry row position only
	private static class BasketNotionalLimitErrorComparator implements Comparator<BasketNotionalLimitErrorRow>
	{
		@Override
		public int compare(BasketNotionalLimitErrorRow o1, BasketNotionalLimitErrorRow o2)
		{
			if (o1.getRowNum() > o2.getRowNum())
			{
				return 1;
			}
			else if (o1.getRowNum() < o2.getRowNum())
			{
				return -1;
			}

			return 0;
		}

	}

	/**
	 * Starts one task per order on CompletableFuture's default async executor, each storing its
	 * USD value through setOrderValue; a task that throws is logged and leaves its order unready
	 * at -1. The caller polls every 100 ms and takes 100 ms off the budget per unready poll, so
	 * 5,000 ms allows about 50 polls. It returns when all orders are ready or the budget is used
	 * up, even if tasks are still running.
	 */
	private void calculateValueUSD(List<ValidatingOrderInfo> list, long maxWaitMsec)
	{
		for (ValidatingOrderInfo info : list)
		{
			CompletableFuture.runAsync(() -> { try
			{
				SecurityPrefsVerifyUSDValue valueUSDCalculator = new SecurityPrefsVerifyUSDValue();
				long retValue = valueUSDCalculator.calculateValueUSDBlocking(info.getOrderSymbolData(), info.getOrderMessage());
				info.setOrderValue(retValue);
				valueUSDCalculator.dispose();
			}
			catch (Exception ex)
			{
				StringOut.printException(ex);
			}
			});
		}

		long maxTime = maxWaitMsec;
		boolean isAllReady = false;
		do
		{
			isAllReady = true;
			for (ValidatingOrderInfo info : list)
			{
				if (info.isReady() == false)
				{
					isAllReady = false;
					break;
				}
			}
			if (isAllReady == false)
			{
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
					// keep waiting until the time limit is reached
				}
				maxTime -= 100;
			}
		}
		while (isAllReady == false && maxTime > 0);
	}
}
