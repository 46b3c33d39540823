/*
 * Models one row of an order basket as a concurrent map of typed attribute objects keyed by ID,
 * placed in a parent/child tree whose depths are given by the BLOTTER_LEVEL to EXECUTION_LEVEL
 * constants. generateOEMessage reads those attributes, the resolved symbol data and the
 * destination and strategy settings to build an outbound order message, recording missing fields
 * and errors as it goes; a message is kept for executeBasketEntry only when nothing was recorded.
 * Tree sums such as calculateSharesLeftToExecute combine completed and pending quantities across
 * levels, and doBasketOrderDone adds a finished child's traded shares to its parent and posts a
 * completion event. Security ID, ID source and currency conversion rate are refreshed through a
 * per-entry Akka actor, and entries save to and load from SettingsData layouts under dotted key
 * suffixes. A static fixed-size thread pool runs post-processing tasks for all entries.
 */
package com.rentazo.fa.data.oe.basket;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.UntypedAbstractActor;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.AltIdVerifierBase;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.CustomerFieldCompanyID;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.IDSource;
import com.rentazo.fa.data.IDSources;
import com.rentazo.fa.data.NIntVector;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.algoGenetics.AGModel;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.filter.Filter;
import com.rentazo.fa.data.filter.FilterList;
import com.rentazo.fa.data.oc.OCPortfolio;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oc.OptionDataRefreshListener;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.DataOEMessageFactory;
import com.rentazo.fa.data.oe.ExchangeUtil;
import com.rentazo.fa.data.oe.FuturesSpreadUtil;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldExchange;
import com.rentazo.fa.data.oe.OEFieldFactory;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOptionExerciseType;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldRestrictions;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEMessageUserVerifier;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoLog;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.algo.fixatdl.rules.TicketBridge;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.fileblackbox.BasketActorSystem;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.PluginAbility;
import com.rentazo.fa.data.plugin.PluginAbilityCollection;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleLeggedOrderAction;
import com.rentazo.fa.data.plugin.strategy.slicing.OrderSlicingStrategy;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.oe.basket.BasketEntryCompletedEvent;
import com.rentazo.fa.resources.oe.CurrencyBundle;
import com.rentazo.fa.resources.oe.basket.OEBasketFieldBundle;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Basket entry contains the attributes necessary to represent a single line in
 * the basket. Each particular attribute is represented by an
 * OEBasketAttributeData keyed by an OEBasketAttributeDataID. The BasketEntry
 * turns its attributes into OEMessages and records the fields that are missing
 * or in error.
 */
public class BasketEntry implements Cloneable, BasketOrderDoneListener {
	/**
	 * Prefix for every message that validateBrokerStrategyOptions copies from the strategy's
	 * validation log into the OE error list.
	 */
	protected static final String BROKER_STRATEGY_SETTINGS = "Broker Strategy Settings";
	/**
	 * Follows the symbol string and a colon when addPriceInfo finds no price for a symbol that
	 * isValidSymbol rejects, so a symbol string XYZ yields "XYZ:Unknown Symbol".
	 */
	protected static final String INVALID_SYMBOL = "Unknown Symbol";
	/**
	 * Sent by addSettleCcy as the settlement currency when the attribute exists but its display
	 * string is null.
	 */
	protected static final String EMPTY_STRING = "";

	/**
	 * Tree depths stored through setLevel; sumAttributesAtLevel relies on every child sitting
	 * exactly one level below its parent, so the children of a SLICE_LEVEL entry are at
	 * EXECUTION_LEVEL.
	 */
	public final static int BLOTTER_LEVEL = 0;
	public final static int SUMMARY_LEVEL = 1;
	public final static int SLICE_LEVEL = 2;
	public final static int EXECUTION_LEVEL = 3;
	/**
	 * Thread count of the shared post-processing pool created when the class loads.
	 */
	public static final int POSTPROCESSPOOLSIZE = 3;

	/**
	 * One pool shared by every entry. The initializer calls resetPostProcessService while this
	 * field is still null, so no older pool is shut down at that point.
	 */
	private static ExecutorService postProcessService = resetPostProcessService(POSTPROCESSPOOLSIZE);

	/**
	 * Returns whichever pool is current; a caller that kept the reference across
	 * resetPostProcessService holds a pool that is shutting down.
	 */
	static ExecutorService getPostProcessService() {
		return postProcessService;
	}

	/**
	 * Queues the task on the shared pool; the Future's get() returns null on success or rethrows
	 * the task's exception wrapped by the executor. A pool already shut down rejects the task.
	 */
	public static Future<?> submitPostProcessTask(Runnable task) {
		return postProcessService.submit(task);
	}

	/**
	 * Callable variant whose Future yields the task's String result.
	 */
	public static Future<String> submitPostProcessTask(Callable<String> task) {
		return postProcessService.submit(task);
	}

	/**
	 * Installs a new pool with poolSize core and maximum threads and an unbounded queue, so extra
	 * tasks wait in the queue instead of creating threads or being rejected. The old pool is shut
	 * down only afterwards: its queued and running tasks still finish, but it takes no new work.
	 * Synchronized so two concurrent resets cannot both capture and replace the same old pool.
	 */
	static synchronized ExecutorService resetPostProcessService(int poolSize) {
		ExecutorService oldPostProcessService = postProcessService;

		// Because core and maximum sizes are equal, the 10-second keep-alive does not retire any
		// thread; core threads time out only when that is enabled, which is not done here.
		postProcessService = new ThreadPoolExecutor(poolSize, poolSize, 10, TimeUnit.SECONDS, new LinkedBlockingQueue());

		if (oldPostProcessService != null) {
			oldPostProcessService.shutdown();
		}
		return postProcessService;
	}

	/**
	 * ConcurrentHashMap, so each ID maps to at most one attribute (a later put replaces the
	 * earlier one) and neither key nor value may be null.
	 */
	protected Map<OEBasketAttributeDataID, OEBasketAttributeData> attributes = new ConcurrentHashMap<OEBasketAttributeDataID, OEBasketAttributeData>();;
	/**
	 * IDs of child orders sent and not yet reported done. Children add to it through setID and
	 * loadPendingExecutions adds saved ones; doBasketOrderDone removes one per finished child.
	 * Null until the first add.
	 */
	protected List<BasketID> pendingExecutions;
	/**
	 * Single tree parent used for level sums and for completion roll-up; separate from
	 * allParentEntries.
	 */
	protected BasketEntry parentEntry;
	/**
	 * Extra parents collected by addParentEntry and read only by sumAttributesForAllParents; null
	 * until the first add.
	 */
	protected Set<BasketEntry> allParentEntries;
	/**
	 * Null until the first child is added, so callers of getChildrenEntries must handle null.
	 */
	protected List<BasketEntry> childrenEntries;
	/**
	 * Wave execution ID plus order ID; setID stores it and also registers the order-done listener
	 * under the order ID.
	 */
	protected BasketID iD;
	protected int level;
	protected boolean isTarget = false;
	protected boolean isSavedFile = false;
	/**
	 * Message built by generateOEMessage and the share count it was built for; the message is left
	 * null when the build records any missing field or error, and executeBasketEntry then sends
	 * nothing.
	 */
	protected transient OEMessage oeMessageToBeExecuted;
	protected transient int sharesLeftToExecute;
	/**
	 * OE message field IDs found empty while building, for example by addStringFieldInfo or
	 * addOptionInfo.
	 */
	protected NIntVector oeMissingFields = new NIntVector();
	/**
	 * Display titles of basket columns that must be filled before the order can be sent.
	 */
	protected List<String> missingBasketFields = new ArrayList<String>();
	/**
	 * Descriptive errors collected during a build. Unlike the two missing-field lists,
	 * generateOEMessage does not clear these, so a caller rebuilding an order clears them with
	 * clearOEErrors first.
	 */
	protected List<String> oeErrors = new ArrayList<String>();
	/**
	 * Analytic fields to request along with the symbol subscription.
	 */
	protected Collection<FieldID> analyticFields;

	/**
	 * Looked up from the master user by getOCPortfolio on first use and cached.
	 */
	private OCPortfolio ocPortfolio;
	/**
	 * Only stored and returned in this class; callers decide what it gates.
	 */
	private boolean canExecute = true;
	/**
	 * True only when the JVM system property blankCurrency is set to true; doResetSecurityID then
	 * uses the display symbol when no alternate ID exists.
	 */
	private boolean blankCurrency = Boolean.getBoolean("blankCurrency");
	/**
	 * State of the one-shot forex subscription started by subscribeCurrencySymbol: the listener
	 * fills currencySymbolData and conversionRate, while the latch lets the subscribing thread
	 * wait up to five seconds.
	 */
	private SymbolData currencySymbolData;
	private CurrencySymbolListener currencySymbolListener;
	/**
	 * Volatile because the listener may clear it from a different thread than the one waiting on
	 * it.
	 */
	private volatile CountDownLatch currencySubscriptionCompleteLatch = null;
	/**
	 * Zero means no rate has arrived; generateOEMessage then leaves out the conversion fields.
	 */
	private double conversionRate = 0.0;
	/**
	 * Currency name read from symbol attribute 258 by subscribeCurrencySymbol and compared with
	 * the usd_key name in generateOEMessage.
	 */
	private String currencyName;

	/**
	 * Set as a side effect by addDestination and getDestination when a destination resolves to a
	 * custom destination, then read by addBrokerStrategy and addBrokerStrategyOptions to route to
	 * the parent destination and its strategy. Being an instance field, it carries over between
	 * builds on the same entry.
	 */
	private CustomDestination customDest = null;

	/**
	 * Leaves analyticFields null; the reset actor is still created by its field initializer.
	 */
	public BasketEntry() {
	}

	/**
	 * Stores the analytic fields that subscribeSymbol callers pass on to the symbol attribute.
	 */
	public BasketEntry(Collection<FieldID> analyticFields) {
		setAnalyticFields(analyticFields);
	}

	/**
	 * Links the attribute back to this entry before storing it, replacing any attribute that has
	 * the same ID.
	 */
	public void putAttribute(OEBasketAttributeData attribute) {
		attribute.setParentBasketEntry(this);
		attributes.put(attribute.getID(), attribute);
	}

	/**
	 * Returns null for a null ID. An absent analytic attribute is created on first access and its
	 * field subscribed, so a plain read can grow the map and start a market-data request; an
	 * absent non-analytic attribute stays absent.
	 */
	public OEBasketAttributeData getAttribute(OEBasketAttributeDataID id) {
		OEBasketAttributeData returnAD = null;
		if (id != null) {
			returnAD = attributes.get(id);
			if (returnAD == null && id.isAnalyticField()) {
				returnAD = putAttribute(id);
				subscribeAnalyticField(id);
			}
		}

		return returnAD;
	}

	/**
	 * Drops the attribute without calling its cleanup, unlike cleanup() and the symbol-change
	 * reset.
	 */
	public void removeAttribute(OEBasketAttributeDataID attributeID) {
		attributes.remove(attributeID);
	}

	/**
	 * Merges the INITIAL_QUANTITY attribute.
	 */
	public void merge(BasketEntry inEntry) {
		merge(inEntry, BasketConstants.INITIAL_QUANTITY);
	}

	/**
	 * Adds the other entry's integer value into this entry's, e.g. 200 here and 300 there leave
	 * 500 here; nothing changes when either side lacks the attribute. Both attributes must be
	 * IntegerOEBAD instances or the casts fail.
	 */
	public void merge(BasketEntry inEntry, OEBasketAttributeDataID intAttributeID) {
		IntegerOEBAD inAD = (IntegerOEBAD) inEntry.getAttribute(intAttributeID);
		IntegerOEBAD thisAD = (IntegerOEBAD) getAttribute(intAttributeID);

		if (inAD != null && thisAD != null) {
			int inSize = inAD.getIntValue();
			int thisSize = thisAD.getIntValue();
			int newSize = inSize + thisSize;

			thisAD.setIntValue(newSize);
		}
	}

	public boolean isSavedFile() {
		return (isSavedFile);
	}

	public void setSavedFile(boolean isSavedFile) {
		this.isSavedFile = isSavedFile;
	}

	/**
	 * Clones this entry, makes the copy a child of this one and appends it to this entry's
	 * children. With clearChildren false the copy gets its own list holding the same child objects
	 * as this entry; with true it has no children.
	 */
	public BasketEntry createDuplicateChild(boolean clearChildren) {
		BasketEntry childEntry = null;
		childEntry = (BasketEntry) clone();
		if (childEntry != null) {
			childEntry.setParentEntry(this);

			if (clearChildren) {
				childEntry.childrenEntries = null;
			} else if (childrenEntries != null) {
				childEntry.childrenEntries = new ArrayList<BasketEntry>();
				childEntry.childrenEntries.addAll(childrenEntries);
			}

			if (childrenEntries == null) {
				childrenEntries = new ArrayList<BasketEntry>();
			}

			childrenEntries.add(childEntry);
		}

		return childEntry;
	}

	/**
	 * Shallow super.clone() followed by replacing the parts the copy must own: a new reset actor,
	 * copied pending IDs, cloned attributes re-parented to the copy, and a new children list
	 * holding the same child objects. Fields not reassigned here, such as oeErrors,
	 * missingBasketFields, oeMissingFields, allParentEntries and parentEntry, still refer to the
	 * original's objects. Returns null only if cloning is refused, which Cloneable prevents.
	 */
	public Object clone() {
		BasketEntry returnObject = null;
		try {

			returnObject = (BasketEntry) super.clone();
			// A new actor is needed because the copied ActorRef would send the copy's reset
			// requests to the actor bound to the original entry.
			returnObject.resetSecIdActor = BasketActorSystem.system().actorOf(Props.create(ResetSecurityIDActor.class, returnObject));
			if (pendingExecutions != null) {
				returnObject.pendingExecutions = new ArrayList<BasketID>();
				for (BasketID pendingBasketID : pendingExecutions) {
					BasketID newBasketID = (BasketID) pendingBasketID.clone();
					returnObject.pendingExecutions.add(newBasketID);
				}
			}

			// clone attributes
			returnObject.attributes = new ConcurrentHashMap<OEBasketAttributeDataID, OEBasketAttributeData>();
			Collection<OEBasketAttributeData> dataEntries = attributes.values();
			for (OEBasketAttributeData attribute : dataEntries) {
				OEBasketAttributeData newAttribute = (OEBasketAttributeData) attribute.clone();
				// putAttribute re-parents the cloned attribute to the copy; setValue then copies
				// the source attribute's value onto it.
				returnObject.putAttribute(newAttribute);
				newAttribute.setValue(attribute.getValue());
			}

			// clone children entries
			if (childrenEntries != null) {
				returnObject.childrenEntries = new ArrayList<BasketEntry>();
				returnObject.childrenEntries.addAll(childrenEntries);
			}
		} catch (CloneNotSupportedException e) {
			// should never happen
			e.printStackTrace();
		}

		return returnObject;
	}

	/**
	 * Last symbol data seen by the symbol getters or given to setSymbolData; returned when the
	 * entry has no SYMBOL attribute.
	 */
	private SymbolData symbolData = null;

	/**
	 * Reads straight from the symbol attribute without waiting and without updating the cached
	 * symbolData.
	 */
	public SymbolData getRealSymbolDataNoWait() {
		SymbolData sd = null;
		SymbolOEBAD symbolAD = (SymbolOEBAD) getAttribute(BasketConstants.SYMBOL);
		if (symbolAD != null)
			sd = symbolAD.getRealSymbolDataNoWait();
		return sd;
	}

	/**
	 * Blocking lookup through the symbol attribute. A null result returns null without touching
	 * the cache; a non-null one refreshes the cache. With no SYMBOL attribute the cached value,
	 * possibly from setSymbolData, is returned.
	 */
	public SymbolData getSymbolDataBlocking() {
		SymbolData sd = null;
		SymbolOEBAD symbolAD = (SymbolOEBAD) getAttribute(BasketConstants.SYMBOL);
		if (symbolAD != null) {
			sd = symbolAD.getSymbolDataBlocking();
			if (sd == null) {
				return null;
			} else {
				symbolData = sd;
			}

		}
		return symbolData;
	}

	/**
	 * Same caching rules as getSymbolDataBlocking, but asks the attribute for its current value
	 * without blocking.
	 */
	public SymbolData getSymbolDataNoWait() {

		SymbolData sd = null;
		SymbolOEBAD symbolAD = (SymbolOEBAD) getAttribute(BasketConstants.SYMBOL);
		if (symbolAD != null) {
			sd = symbolAD.getSymbolDataNoWait();
			if (sd == null) {
				return null;
			} else {
				symbolData = sd;
			}
		}
		return symbolData;
	}

	public void setSymbolData(SymbolData sd) {
		symbolData = sd;
	}

	/**
	 * Blocks while the symbol resolves and falls back to 22 when nothing resolves.
	 */
	public int getDisplayPriceBase() {
		int displayPriceBase = 22;
		SymbolData symbolData = getSymbolDataBlocking();
		if (symbolData != null) {
			displayPriceBase = symbolData.getDisplayPriceBase();
		}
		return displayPriceBase;
	}

	/**
	 * Returns -1 when no symbol data resolves.
	 */
	public int getServerPriceBase() {
		int serverPriceBase = -1;
		SymbolData symbolData = getSymbolDataBlocking();
		if (symbolData != null) {
			serverPriceBase = symbolData.getServerPriceBase();
		}
		return serverPriceBase;
	}

	/**
	 * Null when there is no SYMBOL attribute; toString returns this value.
	 */
	public String getSymbolString() {
		String returnString = null;
		SymbolOEBAD symbolAD = (SymbolOEBAD) getAttribute(BasketConstants.SYMBOL);
		if (symbolAD != null) {
			returnString = symbolAD.toString();
		}
		return returnString;
	}

	/**
	 * Subscribe form of the symbol; calculatePrice also uses it as the key for per-symbol default
	 * decimal places.
	 */
	public String getSymbolSubscribeString() {
		String retval = null;
		SymbolOEBAD symbolAD = (SymbolOEBAD) getAttribute(BasketConstants.SYMBOL);
		if (symbolAD != null) {
			retval = symbolAD.getSymbolSubscribeString();
		}
		return retval;
	}

	/**
	 * Returns the existing attribute or one created from the field table, or null when the table
	 * has no field for the ID. For analytic IDs getAttribute has already created it.
	 */
	public OEBasketAttributeData addIfNotExists(OEBasketAttributeDataID attributeID) {
		OEBasketAttributeData oldAttribute = getAttribute(attributeID);
		if (oldAttribute == null) {
			oldAttribute = putAttribute(attributeID);
		}

		return oldAttribute;
	}

	/**
	 * Creates the attribute through the BasketTableField registered for the ID in
	 * OEBasketFieldList and stores it, replacing any attribute with that ID. Returns null and
	 * stores nothing when there is no field or it yields no instance.
	 */
	public OEBasketAttributeData putAttribute(OEBasketAttributeDataID attributeID) {
		OEBasketAttributeData attribute = null;
		BasketTableField field = OEBasketFieldList.get(attributeID);
		if (field != null) {
			attribute = field.createNewInstanceOfAD();
			if (attribute != null) {
				putAttribute(attribute);
			}
		}
		return attribute;
	}

	/**
	 * Requests the field on the symbol's current data without waiting; nothing happens while the
	 * symbol has not resolved.
	 */
	public void subscribeAnalyticField(FieldID analyticField) {
		SymbolData symbolData = getRealSymbolDataNoWait();
		if (symbolData != null) {
			symbolData.subscribeFID(analyticField);
		}
	}

	/**
	 * For an analytic table field, maps its type ID to a FieldID. Fields of type 1 first subscribe
	 * the user's filter whose title matches the field's title; the field itself is then requested
	 * on the symbol. The ID must have a table field, since the lookup result is used unchecked.
	 */
	public void subscribeAnalyticField(OEBasketAttributeDataID attributeID) {
		BasketTableField basketTableField = OEBasketFieldList.get(attributeID);
		if (basketTableField.isAnalyticField()) {
			FieldID analyticField = FieldIDList.get(basketTableField.getID().getTypeID());
			if (analyticField.getType() == 1) {
				FilterList filterList = (FilterList) UserData.getMasterUser().getSubscriber("FilterList");
				Filter filter = filterList.getFilter(analyticField.getTitle());
				if (filter != null) {
					filter.subscribe(false);
				}
			}

			subscribeAnalyticField(analyticField);
		}
	}

	/**
	 * Keeps and returns an existing attribute with the same ID; the passed attribute is stored and
	 * returned only when none exists.
	 */
	public OEBasketAttributeData addIfNotExists(OEBasketAttributeData attribute) {
		OEBasketAttributeData oldAttribute = getAttribute(attribute.getID());
		if (oldAttribute == null) {
			putAttribute(attribute);
			oldAttribute = attribute;
		}

		return oldAttribute;
	}

	/**
	 * True only when symbol, side, order side and account all match under attributesEqual; stops
	 * at the first mismatch.
	 */
	public boolean isSameSSA(BasketEntry inEntry) {
		boolean sameSSA = attributesEqual(inEntry, BasketConstants.SYMBOL);
		if (sameSSA) {
			sameSSA = attributesEqual(inEntry, BasketConstants.SIDE);
		}
		if (sameSSA) {
			sameSSA = attributesEqual(inEntry, BasketConstants.ORDER_SIDE);
		}
		if (sameSSA) {
			sameSSA = attributesEqual(inEntry, BasketConstants.ACCOUNT);
		}
		return (sameSSA);
	}

	/**
	 * This entry must have a parent because it is dereferenced; a null parent on the other entry
	 * simply gives false.
	 */
	public boolean isSameParent(BasketEntry inEntry) {
		return parentEntry.equals(inEntry.parentEntry);
	}

	/**
	 * Two missing attributes count as equal and one missing as unequal; when both exist, compareTo
	 * decides, with 0 meaning equal.
	 */
	public boolean attributesEqual(BasketEntry inEntry, OEBasketAttributeDataID attributeID) {
		boolean attributesAreEqual = true;
		OEBasketAttributeData thisAttribute = getAttribute(attributeID);
		OEBasketAttributeData inAttribute = inEntry.getAttribute(attributeID);
		if (thisAttribute != null && inAttribute != null) {
			int comparedValue = thisAttribute.compareTo(inAttribute);
			if (comparedValue != 0) {
				attributesAreEqual = false;
			}
		} else if (thisAttribute == null && inAttribute != null) {
			attributesAreEqual = false;
		} else if (thisAttribute != null && inAttribute == null) {
			attributesAreEqual = false;
		}

		return attributesAreEqual;
	}

	/**
	 * Empties the list but keeps it non-null; the removed children keep their own parent links.
	 */
	public void clearChildren() {
		if (childrenEntries != null)
			childrenEntries.clear();
	}

	/**
	 * Sets the child's parent before adding it; a child added twice is listed twice.
	 */
	public void addChildEntry(BasketEntry inEntry) {
		inEntry.setParentEntry(this);
		if (childrenEntries == null) {
			childrenEntries = new ArrayList<BasketEntry>();
		}
		childrenEntries.add(inEntry);
	}

	/**
	 * Removes the first matching child; the removed entry keeps its parentEntry link.
	 */
	public void removeChildEntry(BasketEntry inEntry) {

		if (childrenEntries != null) {
			childrenEntries.remove(inEntry);
		}
	}

	public List<BasketEntry> getChildrenEntries() {
		return (childrenEntries);
	}

	/**
	 * Recursive total over the whole subtree that counts only leaf entries, e.g. child A (leaf,
	 * 100) and child B (leaves 50 and 30 below it) give 100 + 50 + 30 = 180, with B's own value
	 * skipped. Non-numeric attributes add nothing. A child that is this entry itself is logged and
	 * skipped.
	 */
	public double sumFinalChildrenAttributes(OEBasketAttributeDataID attributeIDToSum) {
		double returnValue = 0.0;

		List<BasketEntry> childrenEntries = getChildrenEntries();
		if (childrenEntries != null) {
			for (BasketEntry childEntry : childrenEntries) {
				if (childEntry != this) {
					OEBasketAttributeData childBAD = childEntry.getAttribute(attributeIDToSum);
					if (childBAD instanceof BasketNumberIdentifier) {
						if (childEntry.getChildrenEntries() == null || childEntry.getChildrenEntries().isEmpty()) {
							double childValue = ((BasketNumberIdentifier) childBAD).getDoubleValue();
							returnValue += childValue;
						}
					}

					// Recursing into a leaf adds 0, so each leaf value is counted once, by the
					// check above.
					returnValue += childEntry.sumFinalChildrenAttributes(attributeIDToSum);
				} else {
					StringOut.println("Error! BasketEntry is child of itself" + childEntry.toString());
				}
			}
		}

		return returnValue;
	}

	/**
	 * Sums numeric values over allParentEntries, not over parentEntry; returns 0 when none were
	 * added.
	 */
	protected double sumAttributesForAllParents(OEBasketAttributeDataID attributeID) {
		double returnValue = 0.0;
		if (allParentEntries != null) {
			for (BasketEntry parent : allParentEntries) {
				OEBasketAttributeData attributeAD = parent.getAttribute(attributeID);
				if (attributeAD instanceof BasketNumberIdentifier) {
					returnValue += ((BasketNumberIdentifier) attributeAD).getDoubleValue();
				}
			}
		}
		return returnValue;
	}

	/**
	 * Sums the attribute over the entries at the target level reachable from here. With target
	 * SLICE_LEVEL: a summary entry (1) sums its children's values, a blotter entry (0) recurses
	 * into its children, a slice entry (2) returns its own value, and an execution entry (3)
	 * defers to its parent and so yields that slice's own value rather than a total. Non-numeric
	 * or missing attributes count as 0.
	 */
	protected double sumAttributesAtLevel(OEBasketAttributeDataID attributeID, int level) {
		double returnValue = 0.0;
		int thisLevel = getLevel();

		if (thisLevel == level - 1) {
			// if our child is at the level we're searching for, then sum the
			// attributeIDs for that set of children
			if (childrenEntries != null) {
				for (BasketEntry basketEntry : childrenEntries) {
					OEBasketAttributeData attributeAD = basketEntry.getAttribute(attributeID);
					if (attributeAD instanceof BasketNumberIdentifier) {
						returnValue += ((BasketNumberIdentifier) attributeAD).getDoubleValue();
					}
				}
			}
		} else if (thisLevel == level) {
			// We're at the responsible level - therefore get the
			// attribute's value and return it directly
			OEBasketAttributeData attributeAD = getAttribute(attributeID);
			if (attributeAD instanceof BasketNumberIdentifier) {
				returnValue = ((BasketNumberIdentifier) attributeAD).getDoubleValue();
			}
		} else if (thisLevel < level - 1) {
			// Recurse
			if (childrenEntries != null) {
				for (BasketEntry basketEntry : childrenEntries) {
					double childValue = basketEntry.sumAttributesAtLevel(attributeID, level);
					returnValue += childValue;
				}
			}
		} else if (thisLevel > level) {
			// Pass-through if we're higher
			if (getParentEntry() != null) {
				returnValue = getParentEntry().sumAttributesAtLevel(attributeID, level);
			}
		}

		return returnValue;
	}

	/**
	 * Prefers this entry's own numeric value; only when it is missing or non-numeric does it sum
	 * the leaf descendants.
	 */
	public double sumSiblingOrFinalChildrenAttributes(OEBasketAttributeDataID attributeIDToSum) {
		double returnValue = 0.0;
		OEBasketAttributeData siblingAD = getAttribute(attributeIDToSum);

		if (siblingAD instanceof BasketNumberIdentifier) {
			returnValue = ((BasketNumberIdentifier) siblingAD).getDoubleValue();
		} else {
			returnValue = this.sumFinalChildrenAttributes(attributeIDToSum);
		}

		return returnValue;
	}

	/**
	 * An entry without the attribute matches every filter.
	 */
	public boolean matchesFilter(int filterMask, OEBasketAttributeDataID attributeID) {
		boolean matches = true;
		OEBasketAttributeData orderAD = getAttribute(attributeID);
		if (orderAD != null) {
			matches = orderAD.matchesFilter(filterMask);
		}
		return matches;
	}

	/**
	 * Same result as addIfNotExists(ID): the existing attribute, else a new one from the field
	 * table, else null.
	 */
	public OEBasketAttributeData findOrCreateAttribute(OEBasketAttributeDataID attributeID) {
		OEBasketAttributeData foundAD = null;

		foundAD = getAttribute(attributeID);
		if (foundAD == null) {
			BasketTableField tableField = OEBasketFieldList.get(attributeID);
			if (tableField != null) {
				foundAD = tableField.createNewInstanceOfAD();
				if (foundAD != null) {
					putAttribute(foundAD);
				}
			}
		}

		return foundAD;
	}

	/**
	 * Blocks on symbol resolution; ExchangeUtil receives null when nothing resolves.
	 */
	public boolean isListed() {
		SymbolData sd = getSymbolDataBlocking();
		return ExchangeUtil.isListed(sd);
	}

	/**
	 * Subscription error text from the symbol attribute; addSymbolInfo reports it when no symbol
	 * data resolves.
	 */
	private String getSubscribeErrorString() {
		String retval = null;
		SymbolOEBAD symbolOEBAD = (SymbolOEBAD) getAttribute(BasketConstants.SYMBOL);
		if (symbolOEBAD != null) {
			retval = symbolOEBAD.getSubscribeErrorString();
		}
		return retval;
	}

	public boolean isOTC() {
		SymbolData sd = getSymbolDataBlocking();
		return ExchangeUtil.isOTC(sd);
	}

	/**
	 * An unresolved symbol counts as decimal, so offsets are converted from cents by default.
	 */
	private boolean isDecimal() {
		SymbolData symbolData = getSymbolDataBlocking();
		boolean decimal = true;
		if (symbolData != null) {
			decimal = NumberFormatUtil.isDecimal(symbolData.getDisplayPriceBase());
		}
		return decimal;
	}

	/**
	 * Tears the entry down: cleans each attribute, drops the order-done listener, empties the
	 * children, stops this entry's reset actor and clears the attribute map and tree links.
	 * Stopping the actor ends reset processing for this entry.
	 */
	public void cleanup() {
		Collection<OEBasketAttributeData> dataEntries = attributes.values();
		for (OEBasketAttributeData attribute : dataEntries) {
			attribute.cleanup();
		}

		removeListeners();
		clearChildren();
		BasketActorSystem.system().stop(resetSecIdActor);

		attributes.clear();
		if (allParentEntries != null) {
			allParentEntries = null;
		}

		parentEntry = null;

		pendingExecutions = null;
	}

	/**
	 * When the symbol attribute reports that the given symbol data requires a reset, every
	 * attribute except symbol, order side and pricing formula is cleaned and removed. Returns
	 * whether that happened; the cached symbolData field is not touched.
	 */
	public boolean doSymbolChangeResetCheck(SymbolData useThisSymbolData) {
		boolean wasReset = false;
		SymbolOEBAD symbolAttr = (SymbolOEBAD) getAttribute(BasketConstants.SYMBOL);

		if (symbolAttr != null) {
			if (symbolAttr.checkNeedsSymbolChangedReset(useThisSymbolData)) {
				StringOut.println("Basket entry symbol changed - resetting attributes");
				wasReset = true;
				List<OEBasketAttributeDataID> excludedFromResetOnSymbolChange = new ArrayList<OEBasketAttributeDataID>();
				excludedFromResetOnSymbolChange.add(BasketConstants.SYMBOL);
				excludedFromResetOnSymbolChange.add(BasketConstants.ORDER_SIDE);
				excludedFromResetOnSymbolChange.add(BasketConstants.PRICING_FORMULA);
				symbolDataChangedClearAttributes(excludedFromResetOnSymbolChange);
			}
		}

		return wasReset;
	}

	/**
	 * Rebuilds the map with only the excluded IDs. Kept attributes are put back directly, so their
	 * parent link is unchanged; dropped ones get cleanup().
	 */
	private void symbolDataChangedClearAttributes(List<OEBasketAttributeDataID> excludeFromReset) {
		List<OEBasketAttributeData> keepAttrList = new ArrayList<OEBasketAttributeData>();
		Collection<OEBasketAttributeData> dataEntries = attributes.values();
		for (OEBasketAttributeData attr : dataEntries) {
			if (excludeFromReset.contains(attr.getID())) {
				keepAttrList.add(attr);
			} else {
				attr.cleanup();
			}
		}
		attributes.clear();
		for (OEBasketAttributeData attr : keepAttrList) {
			attributes.put(attr.getID(), attr);
		}

	}

	/**
	 * Passes the analytic fields to the symbol attribute's subscription; does nothing without a
	 * SYMBOL attribute.
	 */
	public void subscribeSymbol(Collection<FieldID> analyticFields) {
		SymbolOEBAD symbolOEBAD = (SymbolOEBAD) getAttribute(BasketConstants.SYMBOL);
		if (symbolOEBAD != null) {
			symbolOEBAD.subscribe(analyticFields);
		}
	}

	/**
	 * The parent must already be set, because only then is the ID recorded as pending on it.
	 * generateOEMessage calls this on every build, so each build registers another listener and
	 * another pending ID on the parent.
	 */
	public void setID(BasketID iD) {
		this.iD = iD;
		addListeners();
		if (parentEntry != null) {
			parentEntry.addPendingExecution(iD);
		}
	}

	/**
	 * Creates the list on first use; duplicate IDs are kept.
	 */
	protected void addPendingExecution(BasketID inID) {
		if (pendingExecutions == null) {
			pendingExecutions = new ArrayList<BasketID>();
		}
		pendingExecutions.add(inID);
	}

	/**
	 * Removes one matching ID; does nothing when the list is null or lacks it.
	 */
	protected void removePendingExecution(BasketID inID) {
		if (pendingExecutions != null) {
			pendingExecutions.remove(inID);
		}
	}

	public BasketID getID() {
		return iD;
	}

	/**
	 * Collects OE field IDs; generateOEMessage clears the list at the start of each build.
	 */
	public void addOEMissingField(int oeFieldID) {
		oeMissingFields.addElement(oeFieldID);
	}

	public void clearOEMissingFields() {
		oeMissingFields.setSize(0);
	}

	public NIntVector getOEMissingFields() {
		return oeMissingFields;
	}

	/**
	 * Collects column titles; generateOEMessage clears the list at the start of each build.
	 */
	public void addMissingBasketField(String basketFieldID) {
		missingBasketFields.add(basketFieldID);

	}

	public void clearMissingBasketFields() {
		missingBasketFields.clear();
	}

	public List<String> getMissingBasketFields() {
		return missingBasketFields;
	}

	/**
	 * Registers this entry with the master orders collection under its order ID so that
	 * doBasketOrderDone runs when that order finishes; does nothing before an ID is set.
	 */
	public void addListeners() {
		if (iD != null) {
			BasketOrdersCollection.getMasterList().setOrderDoneListener(iD.getOrderID(), this);
		}
	}

	public void removeListeners() {
		if (iD != null) {
			BasketOrdersCollection.getMasterList().removeOrderDoneListener(iD.getOrderID(), this);
		}
	}

	public BasketEntry getParentEntry() {
		return parentEntry;
	}

	public void setParentEntry(BasketEntry parentEntry) {
		this.parentEntry = parentEntry;
	}

	/**
	 * Completion callback. It always unregisters; with a parent it adds the shares traded (order
	 * size minus leaves, each truncated to int, e.g. 500 - 120 = 380) to the parent's completed
	 * quantity, detaches itself from the parent's children and pending IDs, and posts a completion
	 * event. An entry without a parent only unregisters.
	 */
	public void doBasketOrderDone() {
		removeListeners();
		if (parentEntry != null) {
			OEFieldDoubleOEBAD leavesAD = (OEFieldDoubleOEBAD) getAttribute(BasketConstants.LEAVES_QUANTITY);
			IntegerOEBAD totalOrderSize = (IntegerOEBAD) getAttribute(BasketConstants.ORDER_SIZE);

			if (leavesAD != null && totalOrderSize != null) {
				IntegerOEBAD parentCompletedFilledAD = (IntegerOEBAD) parentEntry.findOrCreateAttribute(BasketConstants.COMPLETED_ORDERS_QUANTITY);
				if (parentCompletedFilledAD != null) {
					int sharesTraded = (int) totalOrderSize.getDoubleValue() - (int) leavesAD.getDoubleValue();
					parentCompletedFilledAD.add(sharesTraded);
				}

			}

			parentEntry.removeChildEntry(this);
			parentEntry.removePendingExecution(getID());
			if (getID() != null) {
				String executionWaveID = getID().getWaveExecutionID();
				synchronized (executionWaveID) {
					BasketEntryCompletedEvent event = new BasketEntryCompletedEvent(this, this);
					// The event name is the fixed prefix plus the wave ID, so each wave's
					// listeners get their own event stream.
					EventRegistry.postEvent("BasketEntryCompletedEvent" + executionWaveID, event);
				}
			}
		}
	}

	/**
	 * Returns 0.0 when the attribute is missing or not numeric.
	 */
	public double getAttributeDoubleValue(OEBasketAttributeDataID attributeID) {
		double returnValue = 0.0;

		OEBasketAttributeData attribute = getAttribute(attributeID);
		if (attribute instanceof BasketNumberIdentifier) {
			returnValue = ((BasketNumberIdentifier) attribute).getDoubleValue();
		}

		return returnValue;
	}

	/**
	 * Complete once filled quantity reaches order size, e.g. 500 filled of 500; false when either
	 * attribute is missing.
	 */
	public boolean isEntryCompleted() {
		boolean entryCompleted = false;
		QuantityFilledOEBAD quantityFilledOEBAD = (QuantityFilledOEBAD) getAttribute(BasketConstants.FILLED_QUANTITY);
		if (quantityFilledOEBAD != null) {
			IntegerOEBAD sizeAD = (IntegerOEBAD) getAttribute(BasketConstants.ORDER_SIZE);
			if (sizeAD != null) {
				int filledSize = quantityFilledOEBAD.getIntValue();
				int orderSize = sizeAD.getIntValue();
				if (filledSize >= orderSize) {
					entryCompleted = true;
				}
			}
		}

		return entryCompleted;
	}

	public boolean isTarget() {
		return (isTarget);
	}

	public void setIsTarget(boolean isTarg) {
		isTarget = isTarg;
	}

	public int getLevel() {
		return (level);
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Looks up the sent message in the master orders collection by this entry's BasketID.
	 */
	public OEMessage findOEMessage() {
		BasketID basketID = getID();
		return BasketOrdersCollection.getMasterList().getOEMessage(basketID);
	}

	/**
	 * Does nothing when no message is found for this entry.
	 */
	public void cancelOrder() {
		OEMessage oeMessage = findOEMessage();
		cancelOrder(oeMessage);
	}

	/**
	 * Builds a cancel from the original message and its ref ID and sends it with a user verifier
	 * built from the original message.
	 */
	protected void cancelOrder(OEMessage sourceMessage) {
		if (sourceMessage != null) {

			String refID = OESettingsData.getRefID(sourceMessage);

			OEMessage cancelMessage = OEMessageFactory.createCancelMessage(sourceMessage, refID);
			OEServerConnection.sendMessage(cancelMessage, new OEMessageUserVerifier(sourceMessage));
		}
	}

	/**
	 * Sends a price change only when a message exists for this entry.
	 */
	public void changeOrder(double newPrice) {
		OEMessage oeMessage = findOEMessage();
		if (oeMessage != null) {
			changePriceTo(oeMessage, newPrice);
		}
	}

	/**
	 * Rounds the new price for display first; when it equals the message's entry price nothing is
	 * sent. Otherwise a new message is built from the source's field 60, given the connection ID,
	 * the new price, the original order ID and copied identifying fields, and then sent.
	 */
	public void changePriceTo(OEMessage sourceMessage, double newPrice) {

		newPrice = NumberFormatUtil.roundToDollarDisplay(newPrice);
		double currentPrice = sourceMessage.findEntryPrice();

		// New price is the same, do nothing
		if (currentPrice == newPrice) {
		} else {

			OEMessage newOEMessage = DataOEMessageFactory.createOEMessage(56, sourceMessage.findField(60));
			newOEMessage.replaceField(new OEFieldLong(51, OEServerConnection.getConnectionID()));

			// The price goes to field 61 unless the source message has field 63, which addStopInfo
			// fills with the stop price; then the change targets field 63.
			int priceFieldID = 61;
			OEField field = sourceMessage.findField(63);
			if (field != null)
				priceFieldID = 63;

			newOEMessage.replaceField(new OEFieldDouble(priceFieldID, newPrice));

			// Built from the source's field 17, the field generateOEMessage fills with the order
			// ID.
			OEFieldOrderID orderID = new OEFieldOrderID(sourceMessage.findField(17));

			newOEMessage.replaceField(orderID);

			// Copies from the source: 60 (account number per addAccountInfo), 29 (exchange), 104
			// (ref ID), 19 (symbol), 24 (account name), 26 (read back as order side in
			// generateOEMessage) and 87.
			newOEMessage.replaceField(sourceMessage.findField(60));
			newOEMessage.replaceField(sourceMessage.findField(29));
			newOEMessage.replaceField(sourceMessage.findField(104));
			newOEMessage.replaceField(sourceMessage.findField(19));
			newOEMessage.replaceField(sourceMessage.findField(24));
			newOEMessage.replaceField(sourceMessage.findField(26));
			newOEMessage.replaceField(sourceMessage.findField(87));

			// Adds the current market price, blocking while the symbol resolves.
			OEUtil.addCurrentPrice(newOEMessage, getSymbolDataBlocking());

			OEServerConnection.sendMessage(newOEMessage);
		}
	}

	/**
	 * Converts an offset by type. Type 2 takes priceOffset hundredths of a percent of price, e.g.
	 * 50.00 with 20 gives 50.00 / 10000 * 20 = 0.10. Type 4 counts ticks of the symbol's increment
	 * at that price, e.g. 3 ticks of 0.01 give 0.03; without symbol data the raw offset comes
	 * back. Any other type is divided by 100 when doCentsConversion is set, e.g. 25 gives 0.25,
	 * and is otherwise returned unchanged.
	 */
	public static double calculateOffsetInCents(double price, double priceOffset, int priceOffsetType, boolean doCentsConversion, SymbolData symbolData) {
		double offsetInCents = priceOffset;

		if (priceOffsetType == 2) {
			double oneHundrethOfPercent = price / 10000.0;
			offsetInCents = priceOffset * oneHundrethOfPercent;
		} else if (priceOffsetType == 4) {
			if (symbolData != null) {
				// The offset is rounded to whole ticks; a count below 0 or above 999999 becomes a
				// single tick.
				int numberOfTicks = (int) Math.round(priceOffset);
				if (numberOfTicks < 0 || numberOfTicks > 999999) {
					numberOfTicks = 1;
				}

				// Adding BigDecimal values built from the increment's string form keeps sums such
				// as 3 x 0.01 exact instead of accumulating binary rounding error.
				BigDecimal bdValue = new BigDecimal(0);
				BigDecimal bdIncrement = new BigDecimal(String.valueOf(symbolData.getTickIncrement(price)));
				for (int i = 0; i < numberOfTicks; i++) {
					bdValue = bdValue.add(bdIncrement);
				}
				offsetInCents = bdValue.doubleValue();
			}
		} else {
			double numberOfCents = priceOffset;
			if (numberOfCents == priceOffset && doCentsConversion) {
				// convert to dollars
				offsetInCents = priceOffset / 100.0;
			} else {
				offsetInCents = priceOffset;
			}
		}

		return offsetInCents;
	}

	/**
	 * Maps price types 1 to 4 to the last, bid, ask and mid attributes; other types and missing
	 * attributes give 0.0. A present attribute must be an OEBasketSymbolDataAD.
	 */
	protected double findAttributePrice(int priceType) {
		double attributePrice = 0.0;

		OEBasketAttributeDataID basketADID = null;

		switch (priceType) {
		case 1:
			basketADID = BasketConstants.LAST_PRICE;
			break;
		case 2:
			basketADID = BasketConstants.BID_PRICE;
			break;
		case 3:
			basketADID = BasketConstants.ASK_PRICE;
			break;
		case 4:
			basketADID = BasketConstants.MID_PRICE;
			break;
		default:
			break;
		}

		if (basketADID != null) {
			OEBasketAttributeData priceAD = getAttribute(basketADID);
			if (priceAD != null) {
				attributePrice = ((OEBasketSymbolDataAD) priceAD).getDoubleValue();
			}
		}

		return attributePrice;
	}

	/**
	 * Uses an entry price of 0.0, so type 5 prices from zero.
	 */
	private double calculatePrice(int priceType, double priceOffset, int priceOffsetType, boolean inside) {
		return calculatePrice(priceType, priceOffset, priceOffsetType, inside, 0.0);
	}

	/**
	 * Waits for the symbol refresh, then picks a base: types 1 to 4 use the matching market
	 * attribute plus the converted offset, type 6 uses the offset itself as the price, and type 5
	 * uses entryPrice plus the converted offset; any other type gives 0. The result may be clamped
	 * inside bid/ask and is then rounded. Example: bid 10.00 and offset 5 of type 1 on a decimal
	 * symbol give 10.05; with inside set and ask 10.03 it becomes 10.03.
	 */
	public double calculatePrice(int priceType, double priceOffset, int priceOffsetType, boolean inside, double entryPrice) {
		waitForSymbolRefresh();

		double returnPrice = 0.0;
		OEBasketAttributeDataID basketADID = null;

		switch (priceType) {
		case 1:
			basketADID = BasketConstants.LAST_PRICE;
			break;
		case 2:
			basketADID = BasketConstants.BID_PRICE;
			break;
		case 3:
			basketADID = BasketConstants.ASK_PRICE;
			break;
		case 4:
			basketADID = BasketConstants.MID_PRICE;
			break;
		default:
			break;
		}
		SymbolData symbolData = getSymbolDataBlocking();

		int decimalplace = 2;
		if (priceType != 6 && priceType != 5 && basketADID != null) {
			double attributePrice = 0.0;
			OEBasketAttributeData priceAD = getAttribute(basketADID);
			// A missing or non-symbol-data attribute leaves the base at 0, so only the offset
			// remains.
			if (priceAD instanceof OEBasketSymbolDataAD) {
				attributePrice = ((OEBasketSymbolDataAD) priceAD).getDoubleValue();
			}

			double centOffset = calculateOffsetInCents(attributePrice, priceOffset, priceOffsetType, isDecimal(), symbolData);

			returnPrice = attributePrice + centOffset;
		} else if (priceType == 6) {
			returnPrice = priceOffset;
		} else if (priceType == 5) {
			double centOffset = calculateOffsetInCents(entryPrice, priceOffset, priceOffsetType, isDecimal(), symbolData);

			returnPrice = entryPrice + centOffset;
		}
		// Decimal places come from the symbol's display price base; without symbol data, from the
		// order-entry defaults keyed by the subscribe string (default "2"), or 2 when that string
		// is null.
		if (symbolData != null) {
			int priceBase = symbolData.getDisplayPriceBase();
			decimalplace = NumberFormatUtil.getMaxNumFractionDigits(priceBase);
		} else {
			OrderEntryDefaults defaults = OESettingsData.getDefaults();
			String oeDefaultSetKey = getSymbolSubscribeString();
			if (oeDefaultSetKey != null) {
				String decimalPlaceString = defaults.getProperty(oeDefaultSetKey, "oe.default.decimal.places", "2");
				decimalplace = Integer.parseInt(decimalPlaceString);
			}
		}

		// Inside the market keeps the price above within the bid and ask
		if (inside) {
			returnPrice = getInsidePrice(returnPrice);
		}

		// Rounding follows the clamp, so a clamped price is rounded too.
		returnPrice = Util.round(returnPrice, decimalplace);

		return returnPrice;
	}

	/**
	 * Clamps the price into the bid/ask range, testing the ask first; when either attribute is
	 * missing the price comes back unchanged. With bid 9.98 and ask 10.02, 10.05 becomes 10.02 and
	 * 9.90 becomes 9.98.
	 */
	private double getInsidePrice(double returnPrice) {
		OEBasketSymbolDataAD bidPriceAD = (OEBasketSymbolDataAD) getAttribute(BasketConstants.BID_PRICE);
		OEBasketSymbolDataAD askPriceAD = (OEBasketSymbolDataAD) getAttribute(BasketConstants.ASK_PRICE);

		if (bidPriceAD != null && askPriceAD != null) {
			double bidPrice = bidPriceAD.getDoubleValue();
			double askPrice = askPriceAD.getDoubleValue();
			if (returnPrice > askPrice) {
				returnPrice = askPrice;
			} else if (returnPrice < bidPrice) {
				returnPrice = bidPrice;
			}
		}

		return returnPrice;
	}

	final private static int TIME_OUT = 2000; // How long to wait for symbol
												// refresh

	protected void waitForSymbolRefresh() {
		// Polls every 100 ms until the symbol request completes or TIME_OUT has elapsed, so
		// callers wait at most about two seconds plus the time each getSymbolDataBlocking call
		// takes. An interrupt is printed and polling continues.
		long startTime = System.currentTimeMillis();
		long nowTime = startTime;
		while (!hasSymbolRefreshReturned() && (nowTime - TIME_OUT) < startTime) {
			try {
				Thread.sleep(100);
				nowTime = System.currentTimeMillis();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * False until symbol data exists and reports its request complete.
	 */
	protected boolean hasSymbolRefreshReturned() {
		boolean returned = false;
		SymbolData symbolData = getSymbolDataBlocking();
		if (symbolData != null) {
			returned = symbolData.isRequestComplete();
		}
		return returned;
	}

	/**
	 * Creates the attribute if needed; nothing is set when the field table has no entry for the
	 * ID.
	 */
	public void setAttributeValue(OEBasketAttributeDataID attributeID, Object value) {
		OEBasketAttributeData attribute = findOrCreateAttribute(attributeID);
		if (attribute != null) {
			attribute.setValue(value);
		}
	}

	public OEMessage getOeMessageToBeExecuted() {
		return oeMessageToBeExecuted;
	}

	public void setOeMessageToBeExecuted(OEMessage oeMessageToBeExecuted) {
		this.oeMessageToBeExecuted = oeMessageToBeExecuted;
	}

	public int getSharesLeftToExecute() {
		return (sharesLeftToExecute);
	}

	public void setSharesLeftToExecute(int sharesLeftToExecute) {
		this.sharesLeftToExecute = sharesLeftToExecute;
	}

	/**
	 * Sends the message prepared by generateOEMessage. The shares left are added to this entry's
	 * pending quantity first, whether or not a message exists. The basket ID (field 28422) and the
	 * best-guess server time in fields 434 and 435 are stamped just before sending.
	 */
	public void executeBasketEntry(String basketId) {
		IntegerOEBAD pendingOrders = (IntegerOEBAD) findOrCreateAttribute(BasketConstants.PENDING_ORDERS_QUANTITY);
		if (pendingOrders != null) {
			pendingOrders.add(getSharesLeftToExecute());
		}

		OEMessage orderMessage = getOeMessageToBeExecuted();
		if (orderMessage != null) {
			if (basketId != null) {
				orderMessage.replaceField(new OEFieldString(28422, basketId));
			}

			long sentTime = OEServerConnection.getOEServerDateTimeBestGuess();
			orderMessage.replaceField(new OEFieldDateTime(434, sentTime));
			orderMessage.replaceField(new OEFieldDateTime(435, sentTime));

			OEUtil.addWheelFields(orderMessage, getSymbolDataNoWait());
			OEServerConnection.sendMessage(orderMessage);
		}
	}

	/**
	 * Shares still to send are order size minus pending at execution level minus completed at
	 * slice level, truncated and floored at 0, e.g. 1000 - 300 - 200 = 500. An order size of 0
	 * returns 0.
	 */
	public int calculateSharesLeftToExecute() {
		int sharesLeft = 0;

		// How many have we completed?
		double quantityCompleted = sumAttributesAtLevel(BasketConstants.COMPLETED_ORDERS_QUANTITY, SLICE_LEVEL);

		// How many are still pending?
		double pendingQuantity = sumAttributesAtLevel(BasketConstants.PENDING_ORDERS_QUANTITY, EXECUTION_LEVEL);

		// What is the net size we want to execute?
		double orderSize = getAttributeDoubleValue(BasketConstants.ORDER_SIZE);

		if (orderSize != 0) {
			sharesLeft = (int) (orderSize - pendingQuantity - quantityCompleted);

			if (sharesLeft < 0) {
				sharesLeft = 0;
			}
		}

		return sharesLeft;
	}

	/**
	 * Builds the order message for sharesLeft shares. A single-legged action on the entry supplies
	 * the message and its order type and side; otherwise they come from the entry's attributes.
	 * Each step records missing fields or errors instead of failing, and the message is kept for
	 * executeBasketEntry only when nothing was recorded. Side effects: ORDER_SIZE becomes
	 * sharesLeft, a new BasketID is assigned through setID, and customDest may change.
	 */
	protected void generateOEMessage(String executionWaveID, int sharesLeft, String basketName, String strategyCode, String basketCountStr, boolean dropMode) {
		OEMessage orderMessage = null;
		boolean entryHasAction = false;

		// Only the first action of a single-legged action is used.
		PluginOEBAD actionAttribute = (PluginOEBAD) getAttribute(BasketConstants.SINGLE_ACTION);
		if (actionAttribute != null && actionAttribute.getValue() != null) {
			SingleLeggedOrderAction singleLeggedAction = (SingleLeggedOrderAction) actionAttribute.getValue();
			Iterator<NeoAction> actionIterator = singleLeggedAction.actionIterator();
			if (actionIterator.hasNext()) {
				OrderAction singleAction = (OrderAction) actionIterator.next();

				OrderAttributes oeAttributes = (OrderAttributes) singleAction.getAttributes();
				// Symbol data is handed to the action under key 65335, the same key the strategy
				// and slicing steps below use.
				oeAttributes.put(Integer.valueOf(65335), getSymbolDataBlocking());
				orderMessage = singleAction.createOEMessage();
				// A peg type in attribute 309 becomes a restrictions field on the action's
				// message.
				IntegerAttribute pegType = (IntegerAttribute) oeAttributes.get(309);
				if (pegType != null) {
					OEFieldRestrictions pegTypeRest = new OEFieldRestrictions(pegType.getInteger());
					orderMessage.addField(pegTypeRest);
				}
				entryHasAction = true;
			}
		}

		// Order size and the two missing-field lists are reset for this build; oeErrors is not.
		setAttributeValue(BasketConstants.ORDER_SIZE, sharesLeft);
		clearOEMissingFields();
		clearMissingBasketFields();

		if (orderMessage == null) {
			// Without an action, the build starts from a fresh message of type 23 for the entry's
			// account.
			orderMessage = DataOEMessageFactory.createOEMessage(23, getAccountInfo());
		}

		// Each build gets a fresh GUID as basket order ID, paired with the wave ID in the new
		// BasketID.
		String basketOrderID = Util.generateGUID();

		setID(new BasketID(executionWaveID, basketOrderID));

		String destination = null;
		String brokerStrategy = null;
		int orderSide = 0;
		// Order ID made from the connection ID and the next sequence number.
		OEFieldOrderID orderID = new OEFieldOrderID(17, OEServerConnection.getConnectionID(), OEServerConnection.getSequenceNumber());

		orderMessage.replaceField(new OEFieldString(543, basketOrderID));
		orderMessage.replaceField(new OEFieldString(215, executionWaveID));
		orderMessage.replaceField(new OEFieldString(542, basketName));
		orderMessage.replaceField(new OEFieldString(686, basketCountStr));

		if (strategyCode != null) {
			orderMessage.replaceField(new OEFieldString(541, strategyCode));
		}

		// Force the action to new
		orderMessage.replaceField(new OEFieldAction(1));

		orderMessage.replaceField(OESettingsData.getIDNum());

		// Force no restrictions
		orderMessage.replaceField(new OEFieldRestrictions(0));

		orderMessage.replaceField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
		orderMessage.replaceField(new OEFieldString(17, orderID.toString()));

		// Conversion fields are added only for a currency other than the usd_key one whose rate
		// has already arrived; until doResetSecurityID has run, conversionRate is 0 and nothing is
		// added.
		if (!CurrencyBundle.getCurrencyName("usd_key").equals(currencyName) && conversionRate != 0.0) {
			orderMessage.replaceField(new OEFieldDouble(514, conversionRate));
			orderMessage.replaceField(new OEFieldLong(515, 77));
		}

		// Writes the symbol fields or records why it cannot; the returned symbol data gates the
		// whole block below.
		SymbolData symbolData = addSymbolInfo(orderMessage, dropMode);
		// Stays true when no destination resolves, so addSettlementType then accepts every
		// settlement type.
		boolean isSettleUnrestricted = true;

		if (symbolData != null) {
			boolean destSupportsSpecialHandling = false;
			DestinationOEBAD destOEBAD = (DestinationOEBAD) getAttribute(BasketConstants.DESTINATION);
			if (destOEBAD != null && destOEBAD.getDisplayString() != null) {
				// Resolves the displayed destination for the symbol's exchange to learn whether it
				// supports special handling instructions and unrestricted-short settlement.
				String realDestName = OEServerConnection.getRealDestinationName(destOEBAD.getDisplayString(), symbolData.getExchangeInt());
				destSupportsSpecialHandling = OEDestinations.supportsSpecialHandlingInstructions(realDestName);
				isSettleUnrestricted = OEDestinations.isUnrestrictedShortDestination(realDestName);
			}

			// Broker instructions (field 713) go only to such destinations and only for stocks and
			// options.
			if (destSupportsSpecialHandling && (symbolData.isStock() || symbolData.isOption())) {
				StringOEBAD brkrInstOEBAD = (StringOEBAD) getAttribute(BasketConstants.BRKR_INST);
				if (brkrInstOEBAD != null && !brkrInstOEBAD.getDisplayString().isEmpty()) {
					orderMessage.replaceField(new OEFieldString(713, brkrInstOEBAD.getDisplayString()));
				}
			}

			// urgency
			UrgencyOEBAD urgencyOEBAD = (UrgencyOEBAD) getAttribute(BasketConstants.URGENCY);
			if (urgencyOEBAD != null) {
				String wireValue = urgencyOEBAD.getWireValue();
				if (wireValue != null && !wireValue.isEmpty()) {
					orderMessage.replaceField(new OEFieldString(277, wireValue));
				}
			}

			// An empty memo, like the empty custom texts below, is left out rather than sent
			// blank.
			StringOEBAD memoOEBAD = (StringOEBAD) getAttribute(BasketConstants.MEMO);
			if (memoOEBAD != null && !memoOEBAD.getDisplayString().isEmpty()) {
				orderMessage.replaceField(new OEFieldString(883, memoOEBAD.getDisplayString()));
			}

			// sub account
			OEBasketAttributeData subAccountOEBAD = getAttribute(BasketConstants.SUB_ACCOUNT);
			// A sub account failing checkValidSubAccount becomes an OE error; otherwise the
			// matching sub account's name is sent, or the display string itself when no sub
			// account has that display name.
			if (subAccountOEBAD != null) {
				String subAccountString = subAccountOEBAD.getDisplayString();
				if (subAccountString != null) {
					String error = NBasketEntryUtil.checkValidSubAccount(this);
					if (error != null) {
						addOEError(error);
					} else {
						SubAccount sub = OESubAccountsData.getSubAccountByDisplayName(subAccountString);
						if (sub == null) {
							orderMessage.replaceField(new OEFieldString(1327, subAccountString));
						} else {
							orderMessage.replaceField(new OEFieldString(1327, sub.getName()));
						}
					}
				}
			}

			// "Custom 1" of type 'STRING'
			StringOEBAD custom1OEBAD = (StringOEBAD) getAttribute(BasketConstants.CUSTOMTEXT1);
			if (custom1OEBAD != null && !custom1OEBAD.getDisplayString().isEmpty()) {
				orderMessage.replaceField(new OEFieldString(1318, custom1OEBAD.getDisplayString()));
			}

			// "Custom 2" of type 'STRING'
			StringOEBAD custom2OEBAD = (StringOEBAD) getAttribute(BasketConstants.CUSTOMTEXT2);
			if (custom2OEBAD != null && !custom2OEBAD.getDisplayString().isEmpty()) {
				orderMessage.replaceField(new OEFieldString(1319, custom2OEBAD.getDisplayString()));
			}

			// "Custom 3" of type 'STRING'
			StringOEBAD custom3OEBAD = (StringOEBAD) getAttribute(BasketConstants.CUSTOMTEXT3);
			if (custom3OEBAD != null && !custom3OEBAD.getDisplayString().isEmpty()) {
				orderMessage.replaceField(new OEFieldString(1563, custom3OEBAD.getDisplayString()));
			}

			// Symbology type, country code, display symbol, subscribed string, exchange and the
			// getVolAve20 value are copied from the symbol data.
			orderMessage.replaceField(new OEFieldString(568, symbolData.getSymbologyInfo().getIdType()));
			orderMessage.replaceField(new OEFieldString(569, symbolData.getCountryCode()));
			orderMessage.replaceField(new OEFieldString(570, symbolData.getDisplaySymbolString()));
			orderMessage.replaceField(new OEFieldString(787, symbolData.getSymbologyInfo().getSubscribedString()));
			orderMessage.replaceField(new OEFieldLong(29, symbolData.getExchangeInt()));
			orderMessage.replaceField(new OEFieldLong(1201, symbolData.getVolAve20()));

			// The tick increment is taken at the price held in symbol attribute 116, which must be
			// a PriceAD.
			double currentPrice = ((PriceAD) symbolData.getAttribute(116)).getDoubleValue();
			orderMessage.replaceField(new OEFieldDouble(1202, symbolData.getTickIncrement(currentPrice)));

			int orderType = 0;

			// With an action, order type and side are read back from fields 27 and 26 of the
			// action's message; otherwise the attribute-driven helpers add them along with
			// destination, strategy and TIF.
			if (entryHasAction) {
				OEFieldLong orderTypeField = (OEFieldLong) orderMessage.findField(27);
				if (orderTypeField != null) {
					orderType = orderTypeField.getInteger();
				}
				OEFieldLong orderSideField = (OEFieldLong) orderMessage.findField(26);
				if (orderSideField != null) {
					orderSide = orderSideField.getInteger();
				}
			} else {
				// Regular Basket Entry Addition
				orderType = addOrderTypeInfo(orderMessage);

				destination = addDestination(orderMessage);

				// The strategy depends on the destination just resolved and the options depend on
				// both, so these calls keep this order.
				brokerStrategy = addBrokerStrategy(orderMessage, destination);
				addBrokerStrategyOptions(orderMessage, destination, brokerStrategy, symbolData);
				addTIFInfo(orderMessage);
				orderSide = addOrderSideInfo(orderMessage);
			}

			SymbolAttributeData issuerAD = symbolData.getAttribute(1589);
			if (issuerAD != null)
				orderMessage.replaceField(new OEFieldString(882, issuerAD.toString()));

			addNumSharesInfo(orderMessage, sharesLeft);

			// Account type depends on the order side found above, so this step must follow the
			// side step.
			addAccountInfo(orderMessage, orderSide);

			// Options get option and position fields and, only for order type 1, price fields;
			// futures, futures spreads and all other symbols always get price fields.
			if (symbolData.isOption()) {
				addOptionInfo(orderMessage);
				addContractSizeAndTickValueInfo(orderMessage, orderSide);

				if (orderType == 1) {
					addPriceInfo(orderMessage, orderType);
					addCurrentPriceInfo(orderMessage);
				}

			} else if (symbolData.isFuture()) {
				addContractSizeAndTickValueInfo(orderMessage, orderSide);
				addPriceInfo(orderMessage, orderType);
				addCurrentPriceInfo(orderMessage);
			} else if (SymbolDataUtil.isFuturesRelated(symbolData) && SymbolDataUtil.isSpreadOrMultiLegType(symbolData)) {
				HashMap<String, SymbolData> futuresSpreadSymbolDataMap = new HashMap<String, SymbolData>();
				HashMap<String, String> pipeSymbolMap = new HashMap<String, String>();
				List<String> futuresSpreadSymbolStringList = FuturesSpreadUtil.getFuturesSpreadSymbolStringList(symbolData, pipeSymbolMap, futuresSpreadSymbolDataMap, true);

				for (int count = 0; count < futuresSpreadSymbolStringList.size(); count++) {
					String symbolLegStr = futuresSpreadSymbolStringList.get(count);
					String symbolLegPipeStr = pipeSymbolMap.get(symbolLegStr);
					SymbolData legSymbolData = futuresSpreadSymbolDataMap.get(symbolLegStr);
					// Legs are looked up under their plain string first, then under their pipe
					// form.
					if (legSymbolData == null && symbolLegPipeStr != null) {
						legSymbolData = futuresSpreadSymbolDataMap.get(symbolLegPipeStr);
					}

					// An unresolved leg is subscribed through a temporary symbol attribute, read
					// blocking, cached under its plain string and unsubscribed.
					if (legSymbolData == null) {
						SymbolOEBAD legSymbolOEBAD = new SymbolOEBAD();
						if (symbolLegPipeStr != null) {
							legSymbolOEBAD.updateItem(symbolLegPipeStr);
						} else {
							legSymbolOEBAD.updateItem(symbolLegStr);
						}

						legSymbolData = legSymbolOEBAD.getSymbolData(true);
						futuresSpreadSymbolDataMap.put(symbolLegStr, legSymbolData);
						legSymbolOEBAD.unSubscribe();
					}
				}

				FuturesSpreadUtil.addLegMessages(orderMessage, symbolData, futuresSpreadSymbolDataMap);

				addContractSizeAndTickValueInfo(orderMessage, orderSide);
				addPriceInfo(orderMessage, orderType);
				addCurrentPriceInfo(orderMessage);
			} else {
				addPriceInfo(orderMessage, orderType);
				addCurrentPriceInfo(orderMessage);
			}

		}

		// The steps from here on run even when no symbol data resolved.
		if (FeatureData.useClearingBroker()) {
			addClearingBroker(orderMessage);
		}

		// Settlement currency
		addSettleCcy(orderMessage);
		// END: Settlement currency

		addCurrencyInfo(orderMessage);

		// isSettleUnrestricted is still true unless a resolved destination said otherwise.
		addSettlementType(orderMessage, isSettleUnrestricted);

		addUserDataInfo(orderMessage);

		addSlicingStratey(orderMessage);

		// Runs late, so any attribute mapped to an OE field ID overwrites the value the earlier
		// steps set for that field.
		addMiscAttributes(orderMessage);

		// verify that required values are present if needed
		// Used in cases where Ref ID is mandatory
		checkRefIDMandatory();

		// Drop mode labels the order as coming from the file-order processor; the same flag makes
		// a missing alternate ID an error in addSymbolInfo.
		String orderSource = "baskets";
		if (dropMode) {
			orderSource = "file-order-processor";
		}
		OEUtil.appendOrderSource(orderMessage, orderSource);

		// Validation sees the finished message, and any error it reports blocks the order. With an
		// action, or without symbol data, destination and strategy are still null here.
		validateBrokerStrategyOptions(orderMessage, destination, brokerStrategy, symbolData);

		// if the basket entry is set to be a target basket, then
		// we must handle the special Target Share & Target Ref ID fields
		if (isTarget()) {
			// Target fields 270 and 271 are added only when the shares left do not exceed the
			// overfill threshold, e.g. overfill 100 with 80 shares left adds them and 120 does
			// not; empty target IDs then count as missing OE fields. The threshold is parsed with
			// the default locale's NumberFormat, and a parse failure is printed and the fields
			// omitted.
			OEBasketAttributeData overfillData = getAttribute(BasketConstants.TARGET_SHARES_OVERFILL);

			try {
				long sharesOverfill = NumberFormat.getInstance().parse(overfillData.getDisplayString()).longValue();
				if (sharesLeft <= sharesOverfill) {
					addStringFieldInfo(orderMessage, 270, BasketConstants.TARGET_ID);
					addStringFieldInfo(orderMessage, 271, BasketConstants.TARGET_REF_ID);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		NIntVector missingFields = getOEMissingFields();
		List<String> missingBasketFields = getMissingBasketFields();
		// Any missing OE field, missing column or error leaves no message to execute; the field
		// IDs and errors are printed, the missing column titles are not.
		if (missingFields.size() == 0 && missingBasketFields.isEmpty() && oeErrors.isEmpty()) {
			setSharesLeftToExecute(sharesLeft);
			setOeMessageToBeExecuted(orderMessage);
		} else {
			setOeMessageToBeExecuted(null);
			StringOut.println("Basket execution error.  Entry is missing fields:");
			for (int i = 0; i < missingFields.size(); i++) {
				StringOut.println("fieldID:" + missingFields.elementAt(i));
			}

			for (String description : oeErrors) {
				StringOut.println("error:" + description);
			}
		}
	}

	/**
	 * Returns the blocking symbol data, or null. A missing alternate ID is an error only when the
	 * verifier forbids sending or in drop mode; otherwise the symbol string is sent. Without
	 * symbol data the subscription error, or a generic text, is recorded. The symbol column is
	 * also marked missing except for the missing-identifying-codes error, which is then reported
	 * only once.
	 */
	protected SymbolData addSymbolInfo(OEMessage orderMessage, boolean dropMode) {
		String symbolString = null;
		String errorStr = null;
		SymbolData symbolData = getSymbolDataBlocking();
		if (symbolData != null) {
			String altError = AltIdVerifierBase.getSimpleErrorMsg(symbolData);
			if (altError != null && (AltIdVerifierBase.dontAllowSendOnMissingAltIds() || dropMode)) {
				errorStr = altError;
			} else {
				symbolString = symbolData.getRentazoSymbol();
			}
		} else {
			String tmp = getSubscribeErrorString();
			errorStr = (tmp != null ? tmp : "subscription error - unknown symbol");
		}
		if (errorStr != null) {
			addOEError(errorStr);
		}

		if (symbolString != null) {
			orderMessage.replaceField(new OEFieldString(19, symbolString));
		} else {
			if (errorStr == null || !errorStr.contains("The identifying codes are missing for "))
				addMissingBasketField(OEBasketFieldBundle.SYMBOL_TITLE);
		}
		// Price base, security type, instrument type, futures maturity and symbology are written
		// whenever symbol data exists, even if an error was recorded.
		if (symbolData != null) {
			orderMessage.replaceField(new OEFieldLong(350, symbolData.getDisplayPriceBase()));

			int securityType = OEUtil.getSecurityType(symbolData);
			orderMessage.replaceField(new OEFieldLong(245, securityType));
			OEUtil.addInstrumentType(orderMessage, symbolData);
			OEUtil.addFuturesMaturityDay(orderMessage, symbolData);
			OEUtil.appendSymbology(symbolData, orderMessage);
		}
		return symbolData;
	}

	/**
	 * Null when there is no ACCOUNT attribute.
	 */
	public OEMessageAccount getAccountInfo() {
		OEMessageAccount messageAccount = null;
		AccountOEBAD accountAD = (AccountOEBAD) getAttribute(BasketConstants.ACCOUNT);
		if (accountAD != null) {
			messageAccount = accountAD.getAccountValue();
		}
		return messageAccount;

	}

	/**
	 * Same lookup for the ACCT_SHORT attribute.
	 */
	public OEMessageAccount getAccountShortInfo() {
		OEMessageAccount messageAccount = null;
		AcctShortOEBAD accountAD = (AcctShortOEBAD) getAttribute(BasketConstants.ACCT_SHORT);
		if (accountAD != null) {
			messageAccount = accountAD.getAccountValue();
		}
		return messageAccount;
	}

	/**
	 * An attribute whose display string is empty counts as unset.
	 */
	protected boolean refIDIsSet() {
		boolean hasRefID = false;
		OEBasketAttributeData refidAD = getAttribute(BasketConstants.REFERENCEID);

		if (refidAD != null && !refidAD.getDisplayString().isEmpty()) {
			hasRefID = true;
		}

		return hasRefID;
	}

	/**
	 * Used in cases where refid may be mandatory
	 */
	protected void checkRefIDMandatory() {
		// Only consulted when ref IDs are mandatory; then a missing or empty ref ID marks the
		// column missing.
		if (OERefIDsData.isRefIDMandatory()) {
			if (!refIDIsSet()) {
				addMissingBasketField("Ref. ID");
			}
		}
	}

	// Settlement currency
	protected void addSettleCcy(OEMessage orderMessage) {
		// Added only when the attribute exists; a null display string is sent as empty. Uses
		// addField rather than replaceField.
		String settleCcy = null;
		OEBasketAttributeData settleCcyAD = getAttribute(BasketConstants.SETTLEMENTCURRENCY);
		if (settleCcyAD != null) {
			settleCcy = settleCcyAD.getDisplayString();
			if (settleCcy == null) {
				settleCcy = EMPTY_STRING;
			}

			orderMessage.addField(new OEFieldString(1216, settleCcy));
		}
	}

	/**
	 * Accepts only names SettlementType recognizes; SWAP and TRS also need an unrestricted
	 * destination. Rejected values are only logged, so the order still goes out without the field.
	 */
	protected void addSettlementType(OEMessage orderMessage, boolean isUnrestricted) {
		String settleTypeString = null;
		OEBasketAttributeData settleTypeAD = getAttribute(BasketConstants.SETTLEMENT_TYPE);
		if (settleTypeAD != null) {
			settleTypeString = settleTypeAD.getDisplayString();
			if (Util.isNotEmpty(settleTypeString)) {
				if (SettlementType.isValid(settleTypeString)) {
					SettlementType settleType = SettlementType.valueOf(settleTypeString);
					boolean isValid = isUnrestricted || (settleType != SettlementType.SWAP && settleType != SettlementType.TRS);
					if (isValid) {
						orderMessage.addField(new OEFieldLong(1302, settleType.getValue()));
					} else {
						StringOut.println("Destination doesn't support settlement type: " + settleTypeString);
					}
				} else {
					StringOut.println("Invalid settlement type: " + settleTypeString);
				}
			}
		}
	}

	/**
	 * If the account type has bit value 2 set the message type is 2, else 1, e.g. 3 gives 2 and 1
	 * gives 1; order sides 3, 99 and 6 override it with 4. Any exception while reading or writing
	 * these fields marks the account missing, though fields written before the exception stay in
	 * the message.
	 */
	protected void addAccountInfo(OEMessage orderMessage, int orderSide) {
		OEMessageAccount messageAccount = getAccountInfo();

		if (messageAccount != null) {
			try {

				int accountType = messageAccount.getAccountType();
				if ((accountType & 2) != 0) {
					accountType = 2;
				} else {
					accountType = 1;
				}

				if (orderSide == 3 || orderSide == 99 || orderSide == 6) {
					accountType = 4;
				}

				orderMessage.replaceField(new OEFieldString(24, messageAccount.getAccountName()));
				orderMessage.replaceField(new OEFieldLong(60, messageAccount.getAccountNumber()));
				orderMessage.replaceField(new OEFieldAccountType(accountType));
			} catch (Exception e) {
				messageAccount = null;
			}
		}

		if (messageAccount == null) {
			addMissingBasketField(OEBasketFieldBundle.ACCOUNT_TITLE);
		}
	}

	/**
	 * Returns the destination code, or null after recording an error. When the algo destination or
	 * the stored destination resolves to a custom destination, customDest is set as a side effect.
	 * The message then routes to the custom destination's parent and also names the custom
	 * destination. On the algo path, a non-custom destination clears customDest.
	 */
	private String addDestination(OEMessage orderMessage) {
		String userErrorString = null;
		String debugLogErrorString = null;
		String returnDestination = null;

		DestinationOEBAD destOEBAD = (DestinationOEBAD) getAttribute(BasketConstants.DESTINATION);
		if (destOEBAD == null) {
			userErrorString = "Basket entry Destination is missing";
			debugLogErrorString = "Basket DestinationOEBAD field is missing";
		} else {
			OEFieldDestination destField = null;
			final String origDestStr = destOEBAD.getOriginalDestString(); // original
																			// destination
																			// name
			final AlgoDestination algoDest = getAlgoDestination(this);

			// An algo destination takes precedence over the destination stored in the attribute.
			if (algoDest != null) {
				// null for a non-custom destination
				customDest = algoDest.getCustomDestination();
				destField = algoDest.getDestinationField();
				if (destField == null) {
					userErrorString = "Algo Destination was not found (orig dest name \"" + origDestStr + "\")";
					debugLogErrorString = "AlgoDestination has OEFieldDestination null (orig dest name \"" + origDestStr + "\")";
				}
			} else {
				// On this path customDest changes only when a destination field resolves; when
				// none does, it keeps its earlier value.
				destField = destOEBAD.getDestinationValue();
				if (destField != null) {
					customDest = CustomDestinationUtils.findCustomDestination(destField.getDestination());
				}
				if (destField == null) {
					if (origDestStr == null || origDestStr.isEmpty()) {
						userErrorString = "Destination is missing (orig dest name \"" + origDestStr + "\")";
					} else {
						userErrorString = "Destination was not found (orig dest name \"" + origDestStr + "\")";
					}
					debugLogErrorString = "DestinationOEBAD is present but has OEFieldDestination null (orig dest name \"" + origDestStr + "\")";
				}
			}

			if (destField != null) {
				// A destination that is found but not active is still an error.
				if (OEServerConnectionImpl.isActiveDestination(destField)) {
					returnDestination = destField.getDestination();
					
					if (customDest != null) {
						orderMessage.addField(new OEFieldString(888, customDest.getDestName()));
						orderMessage.addField(new OEFieldString(42, customDest.getParentDest().getDestination()));
						orderMessage.addField(new OEFieldString(885, customDest.getParentDest().getDisplayString()));
					} else {
						orderMessage.addField(new OEFieldString(42, destField.getDestination()));
						orderMessage.addField(new OEFieldString(885, destField.getDisplayString()));
					}
					
					
				} else {
					userErrorString = "Destination " + destField.getDestination() + " is not active";
					debugLogErrorString = userErrorString;
				}
			}
		}

		// Every failure path ends here: the user-facing text becomes an OE error naming the
		// symbol, and the detail text goes only to the log.
		if (returnDestination == null) {
			if (userErrorString == null) {
				userErrorString = "Destination is missing or was not found";
			}
			addOEError("Basket Destination Error - " + userErrorString + " for basket entry symbol: " + getSymbolString());

			if (debugLogErrorString != null) {
				StringOut.println("Basket Destination Error details - " + debugLogErrorString + " for basket entry symbol: " + getSymbolString());
			}
		}

		return returnDestination;
	}

	private void addClearingBroker(OEMessage orderMessage) {
		// Runs only when the clearing-broker feature is on; an empty value sends nothing.
		OEBasketAttributeData attr = getAttribute(BasketConstants.CLEARINGBROKER);
		if (attr != null) {
			String clrBkr = attr.getDisplayString();
			if (clrBkr != null && !clrBkr.isEmpty()) {
				orderMessage.addField(new OEFieldString(826, clrBkr));
			}
		}
	}

	/**
	 * Returns the strategy name used, even when it proved invalid, so the option and validation
	 * steps see the same name. A custom destination overrides both the lookup destination (its
	 * parent) and the strategy name. A valid instruction goes to field 173, a valid strategy to
	 * 106 with its display name in 1244, and an unknown name other than "None" becomes an error.
	 * Nothing is added without a destination.
	 */
	protected String addBrokerStrategy(OEMessage orderMessage, String destination) {
		String brokerStrategy = null;

		if (destination != null) {
			if (customDest != null) {
				destination = customDest.getParentDest().getDestination();
				brokerStrategy = customDest.getStrategy();
			} else {
				BrokerStrategyOEBAD brokerStrategyOEBAD = (BrokerStrategyOEBAD) getAttribute(BasketConstants.BROKER_STRATEGY);
				if (brokerStrategyOEBAD != null) {
					brokerStrategy = (String) brokerStrategyOEBAD.getValue();
				}
			}

			if (brokerStrategy != null && brokerStrategy.length() > 0) {
				AlgoStrategy strategy = getValidBrokerStrategy(destination, brokerStrategy);

				if (strategy != null) {
					if (strategy.isInstruction()) {
						orderMessage.addField(new OEFieldString(173, strategy.getName()));
					} else {
						orderMessage.addField(new OEFieldString(106, strategy.getName()));
						orderMessage.addField(new OEFieldString(1244, strategy.getDisplayName()));
					}
				} else if (!isNoneStrategy(brokerStrategy)) {
					addOEError("Broker strategy is unknown or not available - " + brokerStrategy);
				}
			}
		}
		return brokerStrategy;
	}

	/**
	 * Case-insensitive, so "none" and "NONE" also match; lets "None" pass without an error after
	 * getValidBrokerStrategy rejects it.
	 */
	private boolean isNoneStrategy(String brokerStrategy) {
		return brokerStrategy != null && "None".equalsIgnoreCase(brokerStrategy);
	}

	/**
	 * Each path runs the same cycle: loadFrom, prepareValuesForOrder, saveTo, transfer into the
	 * message, dispose. A custom destination uses its parent destination, its strategy and its
	 * saved settings; otherwise the user's saved options are used when present with a named
	 * strategy; failing both, a fresh attribute set gives the strategy's defaults. The custom and
	 * saved-options paths suppress the defaults even when they transfer nothing.
	 */
	@SuppressWarnings("unused")
	protected void addBrokerStrategyOptions(OEMessage orderMessage, String destName, String strategyName, SymbolData symbolData) {
		boolean doDefaultInit = true;

		boolean hasStrategyName = (strategyName != null && strategyName.length() > 0 && !strategyName.equalsIgnoreCase("None"));
		BrokerStrategyOptionsOEBAD strategyOptionsOEBAD = (BrokerStrategyOptionsOEBAD) getAttribute(BasketConstants.BROKER_STRATEGY_FIELD_OPTIONS);
		// Reads the attribute's attributes field directly; non-empty means the user saved options
		// for the strategy.
		boolean hasBrokerOptions = strategyOptionsOEBAD != null && strategyOptionsOEBAD.attributes != null && !strategyOptionsOEBAD.attributes.isEmpty();

		if (customDest != null) { // custom destination
			doDefaultInit = false;

			destName = customDest.getParentDest().getDestination();
			strategyName = customDest.getStrategy();

			OrderAttributes attributes = new OrderAttributes();

			// Keys 42 and 106 match the destination and strategy fields written by addDestination
			// and addBrokerStrategy, and 65335 carries the symbol data.
			attributes.put(new StringAttribute(42, destName));
			attributes.put(new StringAttribute(106, strategyName));
			attributes.put(Integer.valueOf(65335), symbolData);

			AlgoStrategy strategy = AlgoStrategyUtil.getAlgoStrategy(destName, strategyName);
			if (strategy != null) {
				// load custom dest settings data

				SettingsData customDestSettingsData = CustomDestinationUtils.getCustomDestSettingsData(customDest.getDestName(), false);
				// Without saved custom settings nothing is transferred, yet dispose still runs.
				if (customDestSettingsData != null) {
					strategy.loadFrom(customDestSettingsData);

					strategy.prepareValuesForOrder(symbolData, true);
					strategy.saveTo(attributes, symbolData);
					strategy.transfer(attributes, orderMessage, symbolData, true);
				}
				strategy.dispose();
			}
		} else {
			if (hasBrokerOptions && hasStrategyName) { // normal strategy
				OrderAttributes attributes = (OrderAttributes) strategyOptionsOEBAD.getValue();

				if (attributes != null) {
					doDefaultInit = false;

					attributes.put(new StringAttribute(42, destName));
					attributes.put(new StringAttribute(106, strategyName));
					attributes.put(Integer.valueOf(65335), symbolData);

					AlgoStrategy strategy = AlgoStrategyUtil.getAlgoStrategy(destName, strategyName);
					if (strategy != null) {

						strategy.loadFrom(attributes);

						strategy.prepareValuesForOrder(symbolData, true);
						strategy.saveTo(attributes, symbolData);
						strategy.transfer(attributes, orderMessage, symbolData, true);
						strategy.dispose();
					}
				}
			}
		}

		// set default values
		if (doDefaultInit && hasStrategyName) {
			// Defaults need a real strategy name; an empty name or "None" skips them.
			OrderAttributes attributes = new OrderAttributes();

			attributes.put(new StringAttribute(42, destName));
			attributes.put(new StringAttribute(106, strategyName));
			attributes.put(Integer.valueOf(65335), symbolData);

			AlgoStrategy strategy = AlgoStrategyUtil.getAlgoStrategy(destName, strategyName);
			if (strategy != null) {
				strategy.loadFrom(attributes);

				strategy.prepareValuesForOrder(symbolData, true);
				strategy.saveTo(attributes, symbolData);
				strategy.transfer(attributes, orderMessage, symbolData, true);
				strategy.dispose();
			}
		}

	}

	protected void validateBrokerStrategyOptions(OEMessage orderMessage, String destName, String strategyName, SymbolData symbolData) {
		// Reloads the strategy from the finished message and validates it against a ticket bridge
		// over the message and symbol. When errors exist, errors and warnings alike become OE
		// errors; warnings alone add nothing. Its parameters are then written to field 1307. No
		// strategy means no validation and no field.
		AlgoStrategy strategy = AlgoStrategyUtil.getAlgoStrategy(destName, strategyName);
		if (strategy != null) {
			strategy.loadFrom(orderMessage, false);

			AlgoLog log = new AlgoLog();
			strategy.validate(log, false, new TicketBridge(orderMessage, symbolData));
			if (log.hasErrors()) {
				List<AlgoLog.Entry> list = log.getErrorList();
				for (AlgoLog.Entry entry : list) {
					addOEError(BROKER_STRATEGY_SETTINGS + " - " + entry.toString());
				}
				list = log.getWarningList();
				for (AlgoLog.Entry entry : list) {
					addOEError(BROKER_STRATEGY_SETTINGS + " - " + entry.toString());
				}
			}
			strategy.addParametersField(orderMessage, 1307);

			strategy.dispose();
		}
	}

	protected AlgoStrategy getValidBrokerStrategy(String destination, String brokerStrategy) {
		// A none strategy counts as not found.
		AlgoStrategy strategy = AlgoStrategyUtil.getAlgoStrategyOrInstruction(destination, brokerStrategy);
		if (strategy != null && strategy.isNoneStrategy()) {
			strategy = null;
		}

		return strategy;
	}

	protected String addStringFieldInfo(OEMessage orderMessage, int oeFieldID, OEBasketAttributeDataID basketFieldID) {
		// Returns the value; a missing or empty value records the OE field ID as missing instead
		// of adding the field.
		String stringValue = null;
		StringOEBAD stringAD = (StringOEBAD) getAttribute(basketFieldID);
		if (stringAD != null) {
			stringValue = (String) stringAD.getValue();
		}
		if (stringValue != null && stringValue.length() > 0) {
			OEFieldString oeField = new OEFieldString(oeFieldID, stringValue);
			orderMessage.replaceField(oeField);
		} else {
			addOEMissingField(oeFieldID);
		}

		return stringValue;
	}

	protected int addOrderTypeInfo(OEMessage orderMessage) {
		// Returns the OE order-type code, or -1 with the order-type column marked missing.
		int orderType = -1;

		String orderTypeString = null;
		OrderTypeOEBAD orderAD = (OrderTypeOEBAD) getAttribute(BasketConstants.ORDER_TYPE);
		if (orderAD != null) {
			orderTypeString = (String) orderAD.getValue();
		}
		if (orderTypeString != null && orderTypeString.length() > 0) {
			OEFieldOrderType oeFieldOrderType = new OEFieldOrderType(orderTypeString);
			orderType = oeFieldOrderType.getInteger();
			orderMessage.replaceField(new OEFieldOrderType(orderTypeString));
		} else {
			addMissingBasketField(OEBasketFieldBundle.ORDER_TYPE_TITLE);
		}
		return orderType;
	}

	protected void warnIfStopPricePresent() {
		// Only logs; the stop price stays out of the message, and addMiscAttributes also skips
		// STOP_PRICE.
		OEBasketAttributeData priceAD = getAttribute(BasketConstants.STOP_PRICE);
		if (priceAD != null) {
			double stopPrice = ((DoubleOEBAD) priceAD).getDoubleValue();
			if (stopPrice > 0.0) {
				SymbolData sd = getSymbolDataNoWait();
				StringOut.println("Warning - Stop price not sent on " + sd + " because order type was not STOP/SLMT.");
			}
		}

	}

	protected void addStopInfo(OEMessage orderMessage, int orderType) {
		// A positive stop price goes to field 63; for order type 2 it also overwrites field 61,
		// which addPriceInfo has just set to the computed price. A missing or non-positive stop
		// price marks the stop column missing.
		boolean fieldMissing = false;
		OEBasketAttributeData priceAD = getAttribute(BasketConstants.STOP_PRICE);
		if (priceAD == null) {
			fieldMissing = true;
		} else {
			double stopPrice = ((DoubleOEBAD) priceAD).getDoubleValue();
			if (stopPrice > 0.0) {
				orderMessage.replaceField(new OEFieldDouble(63, stopPrice));

				if (orderType == 2) {
					orderMessage.replaceField(new OEFieldDouble(61, stopPrice));
				}
			} else {
				fieldMissing = true;
			}
		}

		if (fieldMissing) {
			addMissingBasketField(OEBasketFieldBundle.STOP_PRICE_TITLE);
		}
	}

	private static boolean isMarketOrder(int orderType) {
		// Order types 0, 2, 4 and 9 are the ones allowed to go out without a limit price.
		boolean isMarketOrder = false;
		switch (orderType) {
		case 0:
		case 2:
		case 4:
		case 9:
			isMarketOrder = true;
			break;
		default:
			break;
		}
		return isMarketOrder;
	}

	private double findZeroPrice(OEMessage orderMessage, int orderType) {
		// For those types a zero price falls back to the last price, which is also written to
		// field 61; other types, or no last price, give 0.
		double newPrice = 0.0;

		if (isMarketOrder(orderType)) {
			OEBasketAttributeData priceAD = getAttribute(BasketConstants.LAST_PRICE);
			if (priceAD != null) {
				double lastPrice = ((OEBasketSymbolDataAD) priceAD).getDoubleValue();
				newPrice = lastPrice;
				orderMessage.replaceField(new OEFieldDouble(61, lastPrice));
			}
		}

		return newPrice;
	}

	protected double findPrice(OEMessage orderMessage, int orderType) {

		// Defaults when attributes are missing: offset 0, offset type 1, not inside, price type 6.
		// With type 6 the offset itself is the price, so an entry with no pricing attributes gets
		// 0, then the last price if its order type allows it.
		PriceTypeOEBAD priceTypeAD = (PriceTypeOEBAD) getAttribute(BasketConstants.TARGET_PRICE_TYPE);

		DoubleOEBAD priceOffsetAD = (DoubleOEBAD) getAttribute(BasketConstants.TARGET_PRICE_OFFSET);
		PriceOffsetTypeOEBAD priceOffsetTypeAD = (PriceOffsetTypeOEBAD) getAttribute(BasketConstants.TARGET_PRICE_OFFSET_TYPE);
		BooleanOEBAD insideMarketAD = (BooleanOEBAD) getAttribute(BasketConstants.INSIDE_MARKET);

		double priceOffset = 0.0;
		if (priceOffsetAD != null) {
			priceOffset = priceOffsetAD.getDoubleValue();
		}

		int priceOffsetType = 1;
		if (priceOffsetTypeAD != null) {
			priceOffsetType = priceOffsetTypeAD.getIntValue();
		}

		boolean insideMarket = false;
		if (insideMarketAD != null) {
			insideMarket = insideMarketAD.getBooleanValue();
		}

		double price = 0.0;
		int priceType = 6;
		if (priceTypeAD != null) {
			priceType = priceTypeAD.getIntValue();
		}

		price = calculatePrice(priceType, priceOffset, priceOffsetType, insideMarket);

		if (price == 0.0) {
			price = findZeroPrice(orderMessage, orderType);
		}

		return price;
	}

	protected void addCurrentPriceInfo(OEMessage orderMessage) {
		// Adds nothing while the symbol is unresolved.
		SymbolData symbolData = getSymbolDataBlocking();
		if (symbolData != null) {
			OEUtil.addCurrentPrice(orderMessage, symbolData);
		}
	}

	private OEFieldDestination getDestination(String destinationString) {
		// Resolves a destination name: first the server's destination list, then a synthetic entry
		// with ID 0 for the algo-genetics name, then a custom destination's parent. The custom
		// lookup runs only when customDest is null and stores its result there.
		OEFieldDestination returnDest = null;
		if (destinationString != null) {
			OEDestinations destinations = OEServerConnection.getDestinations();
			if (destinations != null) {
				returnDest = destinations.findDestination(destinationString);
			}

			if (returnDest == null && destinationString.equalsIgnoreCase(AGModel.ALGO_GENETICS_DEST_NAME)) {
				returnDest = new OEFieldDestination(0, destinationString);
			}
			
			if (returnDest == null) {
				if (customDest == null) {
					customDest = CustomDestinationUtils.findCustomDestination(destinationString);
				}

				if (customDest != null) {
					returnDest = customDest.getParentDest();
				}
			}
		}
		return returnDest;
	}

	protected void addCurrencyInfo(OEMessage orderMessage) {
		// ID source: a missing or empty attribute falls back to the first ID source the message's
		// destination allows (ID "8" for the algo-genetics destination when none are listed),
		// otherwise the attribute's value is used; field 440 is set or deleted to match. Currency
		// 348 is forced to the usd_key currency for OPRA options, else taken from the CURRENCY
		// attribute. Security ID 441 follows the rules below.
		SymbolData symbolData = getSymbolDataBlocking();
		if (symbolData != null) {
			OEUtil.addCurrency(orderMessage, symbolData);
			OEUtil.addInstrumentType(orderMessage, symbolData);

			IDSourceOEBAD idSourceOEBAD = (IDSourceOEBAD) getAttribute(BasketConstants.ID_SOURCE);
			IDSource idSource = null;
			// The attribute's toString is compared with "", so a present but blank attribute also
			// triggers the fallback.
			if (idSourceOEBAD == null || "".equals(idSourceOEBAD.toString())) {
				String destinationString = orderMessage.getDestination();
				OEFieldDestination destF = getDestination(destinationString);
				if (destF != null) {
					OEDestinations destinations = OEServerConnection.getDestinations();
					if (destinations != null) {
						List<IDSource> idSources = destinations.getAllowedIDSources(destF);
						if (!idSources.isEmpty()) {
							idSource = idSources.get(0);
						} else if (destinationString.equalsIgnoreCase(AGModel.ALGO_GENETICS_DEST_NAME)) {
							idSource = IDSources.getIDSourceByID("8");
							idSources.add(idSource);
						}

						if (idSource != null) {
							orderMessage.replaceField(new OEFieldString(440, idSource.getID()));
						} else {
							orderMessage.deleteField(440);
						}
					}
				}
			} else {
				idSource = (IDSource) idSourceOEBAD.getValue();
				if (idSource != null) {
					orderMessage.replaceField(new OEFieldString(440, idSource.getID()));
				} else {
					orderMessage.deleteField(440);
				}
			}

			CurrencyOEBAD currencyOEBAD = (CurrencyOEBAD) getAttribute(BasketConstants.CURRENCY);

			if (symbolData.isOptionOPRA()) {
				orderMessage.replaceField(new OEFieldString(348, Currencies.getCurrencyByID("usd_key").getName()));
			} else if (currencyOEBAD != null) {
				Currency currency = (Currency) currencyOEBAD.getValue();
				if (currency != null) {
					orderMessage.replaceField(new OEFieldString(348, currency.getName()));
				}
			}

			// Just delete security ID if its a spread or multileg item
			if (!SymbolDataUtil.isSpreadOrMultiLegType(symbolData)) {
				// A blank attribute derives the ID from the symbol's alternate ID for the source
				// type, or the symbol's security ID for options; no source deletes the field. A
				// non-blank attribute whose value is null or empty also deletes it.
				StringOEBAD securityIDOEBAD = (StringOEBAD) getAttribute(BasketConstants.SECURITY_ID);
				if (securityIDOEBAD == null || "".equals(securityIDOEBAD.toString())) {
					if (idSource != null) {
						String sourceIDType = idSource.getTypeID();

						String securityID = symbolData.getAlternateID(sourceIDType);

						if (symbolData.isOption()) {
							securityID = symbolData.getSecurityID();
						}
						orderMessage.replaceField(new OEFieldString(441, securityID));
					} else {
						orderMessage.deleteField(441);
					}
				} else {
					String securityID = (String) securityIDOEBAD.getValue();
					if (securityID == null || securityID.length() == 0) {
						orderMessage.deleteField(441);
					} else {
						orderMessage.replaceField(new OEFieldString(441, securityID));
					}
				}
			} else {
				orderMessage.deleteField(441);
			}
		}
	}

	protected void addPriceInfo(OEMessage orderMessage, int orderType) {
		// A zero price is accepted only for futures-related symbols. Otherwise a non-zero price
		// sets field 61 and stop handling runs for types 2 and 3. A zero price on a non-market
		// order marks Price missing for a valid symbol, or records an unknown-symbol error; market
		// types with zero price add nothing.
		double price = findPrice(orderMessage, orderType);
		if (price != 0.0 || SymbolDataUtil.isFuturesRelated(getSymbolDataBlocking())) {
			orderMessage.replaceField(new OEFieldDouble(61, price));
			if (orderType == 3 || orderType == 2) {
				addStopInfo(orderMessage, orderType);

			} else {
				warnIfStopPricePresent();
			}
		} else if (!isMarketOrder(orderType)) {
			if (isValidSymbol()) {
				// market orders can have a zero order price, others need one
				addMissingBasketField("Price");
			} else {

				String unknownErrorString = getSymbolString() + ":" + INVALID_SYMBOL;
				addOEError(unknownErrorString);
			}
		}
	}

	public void addOEError(String errorString) {
		// Any entry here blocks the order in generateOEMessage.
		oeErrors.add(errorString);
	}

	private boolean isValidSymbol() {
		// Needs the basic request done, without waiting. Valid with symbol info and error code 0,
		// or with error code 0x1100 and a positive exchange.
		boolean isValid = false;
		SymbolData symbolData = getSymbolDataNoWait();
		if (symbolData != null && symbolData.isRequestCompleteBasic()) {
			int errorCode = symbolData.getErrorCode();
			int exchange = symbolData.getExchangeInt();
			TSymInfo tSymInfo = symbolData.getTSymInfo();
			if (tSymInfo != null && errorCode == 0) {
				isValid = true;
			}
			if (!isValid && errorCode == 0x1100 && exchange > 0) {
				isValid = true;
			}
		}
		return isValid;
	}

	protected void addNumSharesInfo(OEMessage orderMessage, int sharesLeft) {
		// do not include this quantity if it is 0, as it will be invalid.
		if (sharesLeft != 0) {
			orderMessage.replaceField(new OEFieldLong(22, sharesLeft));
		} else {
			addMissingBasketField(OEBasketFieldBundle.ORDER_SIZE_TITLE);
		}
	}

	protected void addTIFInfo(OEMessage orderMessage) {
		// A missing or empty TIF marks the TIF column missing.
		StringOEBAD tifAD = (StringOEBAD) getAttribute(BasketConstants.TIF);

		String tifString = tifAD != null ? (String) tifAD.getValue() : null;
		if (tifString != null && tifString.length() > 0) {
			orderMessage.replaceField(new OEFieldTerm(tifString));
		} else {
			addMissingBasketField(OEBasketFieldBundle.TIF_TITLE);
		}
	}

	protected void addContractSizeAndTickValueInfo(OEMessage orderMessage, int tradeType) {

		// tradeType is the order side; OEUtil.isTradeTypeBuy turns it into the flag passed to
		// addPCloseOrOther.
		SymbolData sd = getSymbolDataBlocking();

		OEUtil.addContractSize(orderMessage, sd);
		OEUtil.addTickValue(orderMessage, sd);
		OEUtil.addPCloseOrOther(orderMessage, sd, OEUtil.isTradeTypeBuy(tradeType));
		OEUtil.addCMEMultiplier(orderMessage, sd);
	}

	protected void addOptionInfo(OEMessage orderMessage) {
		// May wait up to OPTION_DATA_SLEEP_TIME for option data. With it, adds the underlier
		// symbol, exchange (only when non-zero) and price, then expiry month and day, strike,
		// call/put as 1/0 and exercise type; without it, four core OE fields are recorded missing.
		// Position fields are added either way.
		OptionDataAD optionsAD = getOptionDataAD();

		if (optionsAD != null) {
			OptionData optionData = (OptionData) optionsAD.getValue();

			// Get the underlying symbol and price
			SymbolData underlierSymbolData = ensureUnderlierSymbolDataIsAvailableForNonAwtThreads(optionData);
			if (underlierSymbolData != null) {
				if (underlierSymbolData.getRentazoSymbol() != null) {
					String underlyer = underlierSymbolData.getRentazoSymbol();
					orderMessage.addField(new OEFieldString(388, underlyer));
				}

				int underlyerExchange = underlierSymbolData.getExchangeInt();
				if (underlyerExchange != 0) {
					orderMessage.addField(new OEFieldExchange(694, underlyerExchange));
				}

				double underlyerPrice = ((PriceAD) underlierSymbolData.getAttribute(116)).getDoubleValue();
				orderMessage.addField(new OEFieldDouble(687, underlyerPrice));

				// The underlier subscription made for this build is released as soon as its values
				// are read.
				cleanupUnderlierSymbolData(optionData);
			}

			// Add the expiration month
			String expireMonth = optionData.getExpireMonthOEString();
			orderMessage.addField(new OEFieldString(377, expireMonth));

			// Add the expire day
			String expireDay = optionData.getExpireDayOEString();
			orderMessage.addField(new OEFieldString(836, expireDay));

			// Add the Strike price
			double strikePrice = optionData.getStrikePrice();
			orderMessage.addField(new OEFieldDouble(379, strikePrice));

			// Add whether the option is call or put
			int callPut = optionData.isCall() ? 1 : 0;
			orderMessage.addField(new OEFieldLong(378, callPut));

			// Add the exercise type
			orderMessage.addField(new OEFieldOptionExerciseType(1397, optionData.getExerciseType()));
		} else {
			addOEMissingField(388);
			addOEMissingField(377);
			addOEMissingField(379);
			addOEMissingField(378);
		}

		addOptionPositionInfo(orderMessage);
		addEquityPositionInfo(orderMessage);
	}

	/**
	 * Guards underlierSymbolData, the subscription this entry made itself, so that it can be
	 * removed later.
	 */
	private final Lock underlierSymbolDataLock = new ReentrantLock();
	private SymbolData underlierSymbolData = null;
	/**
	 * The same listener instance must be passed when removing the subscription.
	 */
	private final NSymbolChangedListener underlierSymbolDataListener = new BasketUnderlierSymbolDataListener();

	private void cleanupUnderlierSymbolData(OptionData optionData) {
		// Removes only a subscription this entry holds; does nothing when it holds none.
		underlierSymbolDataLock.lock();
		try {
			if (underlierSymbolData != null) {
				optionData.getUserData().getPortfolio().removeSymbolChangedListener(underlierSymbolData, underlierSymbolDataListener);
				underlierSymbolData = null;
			}
		} finally {
			underlierSymbolDataLock.unlock();
		}
	}

	/**
	 * Ensures that the underlier symbol data is subscribed and refreshed so it
	 * can be used to build the order message from threads other than the AWT
	 * thread.
	 */
	private SymbolData ensureUnderlierSymbolDataIsAvailableForNonAwtThreads(OptionData optionData) {
		// Detect if we need to subscribe and do so if necessary
		SymbolData underlierSymbolData = optionData.getUnderlierSymbolData();
		// Subscribes only when the option data has no underlier or it is not subscribed.
		if (underlierSymbolData == null || !underlierSymbolData.isSubscribed()) {
			underlierSymbolDataLock.lock();
			try {
				this.underlierSymbolData = optionData.getUserData().getPortfolio().addSymbolChangedListener(optionData.getUnderlierSubscribeSymbologyInfo(), underlierSymbolDataListener);
				underlierSymbolData = this.underlierSymbolData;
			} finally {
				underlierSymbolDataLock.unlock();
			}
		}

		// make sure the request is complete
		if (underlierSymbolData != null) {
			// Blocks until the underlier's request completes.
			if (!underlierSymbolData.isRequestComplete()) {
				underlierSymbolData.synchronousWaitForSymbolRefresh();
			}
		}

		return underlierSymbolData;
	}

	/**
	 * Handles the orphan option data requested by updateOptionsFields. On error 0 it stops
	 * listening, attaches the option data to the symbol when missing, defaults zero option and
	 * equity positions to open and cover or creates those attributes, and finally releases the
	 * orphan subscription. A non-zero error leaves it registered and changes nothing.
	 */
	class MyOptionDataRefreshListener implements OptionDataRefreshListener {
		public void dataRefreshed(OptionData refreshOptionData) {
			if (refreshOptionData != null) {
				if (refreshOptionData.getError() == 0) {
					try {
						refreshOptionData.removeOptionDataRefreshListener(this);

						// Add or refresh the optionDataAD
						SymbolData symbolData = getSymbolDataBlocking();
						if (symbolData != null) {
							OptionDataAD optionDataAD = (OptionDataAD) symbolData.getAttribute(3868);
							if (optionDataAD == null) {
								// need to add OptionDataAD to SymbolData
								refreshOptionData.addOptionDataAttribute(symbolData);
							}
						}

						OptionPositionOEBAD optionPositionOEBAD = (OptionPositionOEBAD) getAttribute(BasketConstants.OPTION_POSITION);
						if (optionPositionOEBAD != null) {
							if (optionPositionOEBAD.getIntValue() == 0) {
								optionPositionOEBAD.setValue(OptionsStrings.OPEN_LABEL);
							}
						} else {
							optionPositionOEBAD = new OptionPositionOEBAD();
							optionPositionOEBAD.setParentBasketEntry(BasketEntry.this);
							putAttribute(optionPositionOEBAD);
						}

						EquityPositionOEBAD equityPositionOEBAD = (EquityPositionOEBAD) getAttribute(BasketConstants.EQUITY_POSITION);
						if (equityPositionOEBAD != null) {
							if (equityPositionOEBAD.getIntValue() == 0) {
								equityPositionOEBAD.setValue(OptionsStrings.COVER_LABEL);
							}
						} else {
							equityPositionOEBAD = new EquityPositionOEBAD();
							equityPositionOEBAD.setParentBasketEntry(BasketEntry.this);
							putAttribute(equityPositionOEBAD);
						}
					} finally {
						// Runs even if the updates above throw.
						getOCPortfolio().unsubscribeOrphanOptionData(refreshOptionData, this);
					}
				}
			}
		}
	}

	private static final long OPTION_DATA_SLEEP_TIME = 10000; // 10 seconds
	/**
	 * Monitor for getOptionDataAD; holding it serializes option-data lookups on this entry, and it
	 * is the object waited on.
	 */
	private Object optionDataReturnSemaphore = new Object();

	private OptionDataAD getOptionDataAD() {
		// Returns the option data attached to the symbol as attribute 3868. When it is missing and
		// the user has an OCPortfolio, waits on the semaphore up to OPTION_DATA_SLEEP_TIME, less
		// if notified or interrupted, then reads once more, so a build can block here.
		OptionDataAD optionsAD = null;

		synchronized (optionDataReturnSemaphore) {
			SymbolData sd = getSymbolDataBlocking();
			if (sd != null) {
				optionsAD = (OptionDataAD) sd.getAttribute(3868);
				// if it was a recently orphaned option it might not have the
				// optiondata attached so we have to go get it
				if (optionsAD == null) {
					OCPortfolio ocPortfolio = (OCPortfolio) sd.getUserData().getSubscriber("OCPortfolio");
					if (ocPortfolio != null) {
						try {
							optionDataReturnSemaphore.wait(OPTION_DATA_SLEEP_TIME);
						} catch (InterruptedException e) {
						}

						optionsAD = (OptionDataAD) sd.getAttribute(3868);
					}
				}
			}
		}
		return optionsAD;
	}

	protected void addOptionPositionInfo(OEMessage orderMessage) {
		// -1 means no usable value; future options may omit it, other options mark the column
		// missing.
		int optionPosition = -1;
		OptionPositionOEBAD optionPositionAD = (OptionPositionOEBAD) getAttribute(BasketConstants.OPTION_POSITION);
		if (optionPositionAD != null) {
			optionPosition = optionPositionAD.getOEMessageTypeValue();
		}
		if (optionPosition != -1) {
			orderMessage.addField(new OEFieldLong(376, optionPosition));
		} else {
			// future options may have no option position
			if (!orderMessage.isFutureOption()) {
				addMissingBasketField(OEBasketFieldBundle.OPTION_POSITION_TITLE);
			}
		}
	}

	protected void addEquityPositionInfo(OEMessage orderMessage) {
		// Optional: added only when the attribute maps to a value other than -1.
		int equityPosition = -1;
		EquityPositionOEBAD equityPositionAD = (EquityPositionOEBAD) getAttribute(BasketConstants.EQUITY_POSITION);
		if (equityPositionAD != null) {
			equityPosition = equityPositionAD.getOEMessageTypeValue();
		}
		if (equityPosition != -1) {
			orderMessage.addField(new OEFieldLong(395, equityPosition));
		}
	}

	protected int addOrderSideInfo(OEMessage orderMessage) {
		// Returns the OE side code. An attribute whose int value is -1 becomes an error and adds
		// no field; code 0 marks the side missing; any other code sets the trade-type field.
		int orderSide = 0;
		OrderSideOEBAD orderSideAD = (OrderSideOEBAD) getAttribute(BasketConstants.ORDER_SIDE);
		if (orderSideAD != null) {
			orderSide = orderSideAD.getOEMessageTypeValue();
		}

		if (orderSideAD != null && orderSideAD.getIntValue() == -1) {
			String orderSideStr = (orderSideAD.toString() == null ? "missing" : orderSideAD.toString());
			addOEError("Order Side is unknown - " + orderSideStr);
			return orderSide;
		}

		if (orderSide != 0) {
			orderMessage.replaceField(new OEFieldTradeType(orderSide));
		} else {
			addMissingBasketField(OEBasketFieldBundle.SIDE_TITLE);
		}
		return orderSide;
	}

	protected static void addUserDataInfo(OEMessage orderMessage) {
		// A non-empty ref ID goes to field 104 unless the CompanyBrand check in the condition
		// holds.
		String refID = OESettingsData.getRefID(orderMessage);
		if (refID != null && refID.length() > 0 && !CompanyBrand.isSAC()) {
			orderMessage.replaceField(new OEFieldString(104, refID));
		}
	}

	/**
	 * This method will load the slicing plugin
	 */

	@SuppressWarnings("unchecked")
	protected void addSlicingStratey(OEMessage orderMessage) {
		// Runs only for a named plugin in the user's slicing list that is an OrderSlicingStrategy
		// with a finish ability, and only with resolved symbol data. Unless the price type is 6,
		// the price-type name goes to 265 and the formatted offset to 266, e.g. type 2 with offset
		// 5 on a decimal symbol gives "bid" and an offset of 0.05. The message is marked as a
		// strategy and handed to the plugin with the symbol data before the ability runs.
		StringOEBAD slicingStrategyAD = (StringOEBAD) getAttribute(BasketConstants.SLICING_STRATEGY);
		if (slicingStrategyAD != null) {
			String sliceName = (String) slicingStrategyAD.getValue();

			NeoPluginNamedList completeSlicingsList = NeoPluginNamedListCollection.getCompleteOrderSlicingsList(UserData.getMasterUser());
			NeoPluginDescription pluginDescr = completeSlicingsList.findPluginFromName(sliceName);
			if (pluginDescr != null) {

				NeoPlugin plugin = pluginDescr.getPlugin();

				if (plugin instanceof OrderSlicingStrategy) {
					PluginAbilityCollection abilityCollection = plugin.getAbilityCollection();
					if (abilityCollection != null) {
						PluginAbility ability = abilityCollection.getFinishAbility();
						if (ability != null) {
							OrderAttributes attributes = (OrderAttributes) plugin.getAttributes();
							SymbolData symbolData = getSymbolDataBlocking();
							if (symbolData != null) {
								PriceTypeOEBAD priceTypeAD = (PriceTypeOEBAD) getAttribute(BasketConstants.TARGET_PRICE_TYPE);
								int priceType = 6;
								if (priceTypeAD != null) {
									priceType = priceTypeAD.getIntValue();
								}

								if (priceType != 6) {
									String oePriceType = findOEMessageFieldPriceTypeValue(priceType);
									PriceOffsetTypeOEBAD priceOffsetTypeAD = (PriceOffsetTypeOEBAD) getAttribute(BasketConstants.TARGET_PRICE_OFFSET_TYPE);

									// Defaults to 0 here but to 1 in findPrice;
									// calculateOffsetInCents treats both the same since neither is
									// 2 or 4.
									int priceOffsetType = 0;
									if (priceOffsetTypeAD != null) {
										priceOffsetType = priceOffsetTypeAD.getIntValue();
									}
									DoubleOEBAD priceOffsetAD = (DoubleOEBAD) getAttribute(BasketConstants.TARGET_PRICE_OFFSET);
									double priceOffset = 0.0;

									double centOffset = 0.0;

									if (priceOffsetAD != null) {
										double attributePrice = findAttributePrice(priceType);

										priceOffset = priceOffsetAD.getDoubleValue();

										centOffset = calculateOffsetInCents(attributePrice, priceOffset, priceOffsetType, isDecimal(), symbolData);
									}
									orderMessage.replaceField(new OEFieldString(265, oePriceType));
									orderMessage.replaceField(new OEFieldString(266, StrictRoundDecimalFormat.defaultDollarFormat(centOffset)));
								}
								orderMessage.setStrategy();
								attributes.put(Integer.valueOf(65335), symbolData);
								attributes.put(Integer.valueOf(1), orderMessage);
								ability.performAbility(plugin);
							}
						}
					}

				}
			}
		}
	}

	protected String findOEMessageFieldPriceTypeValue(int basketOffsetType) {
		// Types 5 and 6 have no name and give an empty string.
		String priceTypeString = "";
		switch (basketOffsetType) {

		case 1:
			priceTypeString = "last";
			break;
		case 2:
			priceTypeString = "bid";
			break;
		case 3:
			priceTypeString = "ask";
			break;
		case 4:
			priceTypeString = "mid";
			break;
		default:
			break;
		}

		return priceTypeString;
	}

	protected void addMiscAttributes(OEMessage orderMessage) {
		// Copies each attribute with a non-zero OE field ID and a non-empty value into a field
		// created by the factory, when types match: strings into string fields, numbers into
		// double fields, numbers truncated into long fields (12.7 becomes 12). Mismatched types
		// are skipped. STOP_PRICE is excluded so that only addStopInfo sends it.
		Collection<OEBasketAttributeData> dataEntries = attributes.values();
		for (OEBasketAttributeData attribute : dataEntries) {
			int oeMessageID = attribute.getOEMessageID();
			if ((oeMessageID != 0) && (attribute.getValue() != null) && !attribute.getValue().equals("") && (attribute.getID() != BasketConstants.STOP_PRICE)) {
				Object attributeValue = attribute.getValue();
				OEField oeField = OEFieldFactory.createField(oeMessageID, null);
				if ((oeField instanceof OEFieldString) && (attributeValue instanceof String)) {
					((OEFieldString) oeField).setString((String) attributeValue);
					orderMessage.replaceField(oeField);
				} else if ((oeField instanceof OEFieldDouble) && (attributeValue instanceof Number)) {
					((OEFieldDouble) oeField).setDouble(((Number) attributeValue).doubleValue());
					orderMessage.replaceField(oeField);
				} else if ((oeField instanceof OEFieldLong) && (attributeValue instanceof Number)) {
					((OEFieldLong) oeField).setInteger((int) ((Number) attributeValue).doubleValue());
					orderMessage.replaceField(oeField);
				}
			}
		}
	}

	/**
	 * Settings key suffixes: an entry saved under name e3 keeps attribute slot 0 under e3.a0, the
	 * slot count under e3.NA, the level under e3.l, its IDs under e3.w and e3.o, and pending
	 * execution 1 under e3.NP1.w and e3.NP1.o.
	 */
	protected final static String NUM_ATTRIBUTES_LID = ".NA";
	protected final static String BASKET_ENTRY_ATTRIBUTE_LID = ".a";
	public final static String ATTRIBUTE_ID_LID = ".i";
	public final static String LEVEL_LID = ".l";
	public final static String WAVE_ID_LID = ".w";
	public final static String ORDER_ID_LID = ".o";
	public final static String PENDING_EXECUTIONS_LID = ".p";
	public final static String PENDING_EXECUTIONS_NUM_LID = ".NP";

	public void loadLayoutSymbolAttrFirst(String name, SettingsData layout) {
		int i;

		// First pass of a two-pass load: restores only the SYMBOL attribute so the symbol is in
		// place before loadLayoutExcludeSymbol restores the rest. Slot IDs start as -1 and slots
		// whose type ID stays -1 are skipped.
		int numAttributes = layout.getInt(name + NUM_ATTRIBUTES_LID, 0);
		for(i = 0; i < numAttributes; i++){
			OEBasketAttributeDataID attributeID = new OEBasketAttributeDataID(-1, -1);
			attributeID.loadLayout(name + BASKET_ENTRY_ATTRIBUTE_LID + i, layout);
			if(attributeID.getTypeID() != -1 && BasketConstants.SYMBOL.equals(attributeID)){
				OEBasketAttributeData attribute = findOrCreateAttribute(attributeID);
				if(attribute != null){
					attribute.loadLayout(name + BASKET_ENTRY_ATTRIBUTE_LID + i, layout);
				}
			}
		}
	}

	public void loadLayoutExcludeSymbol(String name, SettingsData layout) {
		int i;
		// Second pass: restores every non-symbol attribute, then the level, ID and pending
		// executions. setID needs the parent set already to register as pending on it, and loaded
		// pending IDs are appended to any already present.
		int numAttributes = layout.getInt(name + NUM_ATTRIBUTES_LID, 0);
		for(i = 0; i < numAttributes; i++){
			OEBasketAttributeDataID attributeID = new OEBasketAttributeDataID(-1, -1);
			attributeID.loadLayout(name + BASKET_ENTRY_ATTRIBUTE_LID + i, layout);
			if(attributeID.getTypeID() != -1 && !BasketConstants.SYMBOL.equals(attributeID)){
				OEBasketAttributeData attribute = findOrCreateAttribute(attributeID);
				if(attribute != null){
					attribute.loadLayout(name + BASKET_ENTRY_ATTRIBUTE_LID + i, layout);
				}
			}
		}


		int newLevel = layout.getInt(name + LEVEL_LID, 0);
		setLevel(newLevel);

		String waveID = layout.get(name + WAVE_ID_LID);
		String orderID = layout.get(name + ORDER_ID_LID);
		if ((waveID != null) && (orderID != null)) {
			BasketID newID = new BasketID(waveID, orderID);

			// setID also adds the listeners
			setID(newID);
		}

		loadPendingExecutions(name, layout);
	}

	protected void loadPendingExecutions(String name, SettingsData layout) {
		int i;
		int numPending = layout.getInt(name + PENDING_EXECUTIONS_NUM_LID, 0);
		for (i = 0; i < numPending; i++) {
			String waveID = layout.get(name + PENDING_EXECUTIONS_NUM_LID + i + WAVE_ID_LID);
			String orderID = layout.get(name + PENDING_EXECUTIONS_NUM_LID + i + ORDER_ID_LID);
			if ((waveID != null) && (orderID != null)) {
				BasketID newID = new BasketID(waveID, orderID);
				addPendingExecution(newID);
			}
		}

	}

	public void saveLayout(String name, SettingsData layout) {

		// Writes attributes in map iteration order under consecutive slot numbers, then the slot
		// count, level, ID and pending IDs. ID keys are written only when an ID is set, so a
		// reloaded entry without them gets no ID.
		int i = 0;
		Collection<OEBasketAttributeData> dataEntries = attributes.values();
		for (OEBasketAttributeData attribute : dataEntries) {
			attribute.getID().saveLayout(name + BASKET_ENTRY_ATTRIBUTE_LID + i, layout);
			attribute.saveLayout(name + BASKET_ENTRY_ATTRIBUTE_LID + i, layout);
			i++;
		}

		layout.putInt(name + NUM_ATTRIBUTES_LID, i);
		layout.putInt(name + LEVEL_LID, getLevel());

		if (iD != null) {
			String waveID = iD.getWaveExecutionID();
			String orderID = iD.getOrderID();

			layout.put(name + WAVE_ID_LID, waveID);
			layout.put(name + ORDER_ID_LID, orderID);
		}

		savePendingExecutions(name, layout);
	}

	protected void savePendingExecutions(String name, SettingsData layout) {
		// The count is written only for a non-null list; loading treats a missing count as 0.
		if (pendingExecutions != null) {
			int i;
			int numPending = pendingExecutions.size();
			layout.putInt(name + PENDING_EXECUTIONS_NUM_LID, numPending);
			for (i = 0; i < numPending; i++) {
				BasketID basketID = pendingExecutions.get(i);
				String waveID = basketID.getWaveExecutionID();
				String orderID = basketID.getOrderID();
				layout.put(name + PENDING_EXECUTIONS_NUM_LID + i + WAVE_ID_LID, waveID);
				layout.put(name + PENDING_EXECUTIONS_NUM_LID + i + ORDER_ID_LID, orderID);
			}
		}
	}

	public boolean isExecutionParentEntry(BasketID inBasketID) {
		int i;
		// True when the ID is among this entry's pending executions, compared with equals.
		boolean isExecParent = false;

		if (pendingExecutions != null) {
			int numPending = pendingExecutions.size();
			for (i = 0; i < numPending && !isExecParent; i++) {
				BasketID basketID = pendingExecutions.get(i);
				if (basketID.equals(inBasketID)) {
					isExecParent = true;
				}
			}
		}

		return isExecParent;
	}

	public boolean hasSymbol() {
		// Blocks while the symbol resolves.
		SymbolData sd = getSymbolDataBlocking();
		return sd != null ? true : false;
	}

	public boolean hasSymbolString() {
		// Does not wait: checks only the symbol attribute's string.
		String sd = getSymbolString();
		return sd != null && sd.isEmpty() == false ? true : false;
	}

	/**
	 * adds a possible new parent to a basket entry.
	 * 
	 * @param parentEntry
	 *            The new parent entry.
	 */
	public void addParentEntry(BasketEntry parentEntry) {
		// A null parent is ignored and the set drops duplicates.
		if (parentEntry != null) {
			if (allParentEntries == null) {
				allParentEntries = new HashSet<BasketEntry>();
			}
			allParentEntries.add(parentEntry);
		}
	}

	public int calcUnslicedAmount() {
		// Blotter size minus the order sizes already sliced under the parent, floored at 0, e.g.
		// 1000 - 600 = 400. Requires a BLOTTER_ORDER_SIZE attribute and a parent.
		int orderSize = 0;
		IntegerOEBAD orderSizeAD = (IntegerOEBAD) getAttribute(BasketConstants.BLOTTER_ORDER_SIZE);
		int originalSize = orderSizeAD.getIntValue();
		double slicedAmount = getParentEntry().sumAttributesAtLevel(BasketConstants.ORDER_SIZE, BasketEntry.SLICE_LEVEL);
		orderSize = (int) (originalSize - slicedAmount);

		if (orderSize < 0) {
			orderSize = 0;
		}

		return orderSize;
	}

	public int calcOriginalVsLeavesOrderSize(boolean useOriginalQuantity) {
		// Size this entry may take: the original size when asked or without a parent; otherwise
		// the original minus what the other slices hold, e.g. 1000 - (600 - 200) = 600 when this
		// entry is one of those slices with 200. Floored at 0.
		int orderSize = 0;
		IntegerOEBAD orderSizeAD = (IntegerOEBAD) getAttribute(BasketConstants.BLOTTER_ORDER_SIZE);
		int originalSize = orderSizeAD.getIntValue();
		if (useOriginalQuantity || getParentEntry() == null) {
			orderSize = originalSize;
		} else {
			double slicedAmount = getParentEntry().sumAttributesAtLevel(BasketConstants.ORDER_SIZE, BasketEntry.SLICE_LEVEL);
			double thisOrderSize = getAttributeDoubleValue(BasketConstants.ORDER_SIZE);
			slicedAmount -= thisOrderSize;
			orderSize = (int) (originalSize - slicedAmount);

			if (orderSize < 0) {
				orderSize = 0;
			}
		}

		return orderSize;
	}

	@Override
	public String toString() {
		// May return null.
		return getSymbolString();
	}

	public OCPortfolio getOCPortfolio() {
		// Looked up once from the master user and cached.
		if (ocPortfolio == null) {
			ocPortfolio = (OCPortfolio) UserData.getMasterUser().getSubscriber("OCPortfolio");
		}
		return ocPortfolio;
	}

	public Collection<FieldID> getAnalyticFields() {
		return analyticFields;
	}

	public void setAnalyticFields(Collection<FieldID> analyticFields) {
		this.analyticFields = analyticFields;
	}

	public String getAttributesDebugString() {
		// One key=value line per attribute, for logging.
		StringBuffer sbuf = new StringBuffer();
		for (OEBasketAttributeDataID key : attributes.keySet()) {
			sbuf.append("key=" + key + ", value=" + attributes.get(key) + "\n");
		}

		return sbuf.toString();
	}

	public String getDebugString() {
		// Prints id, level and parent, plus attributes whose key strings end in .iv5, .iv12 and
		// .iv7 under the labels dest, orig and shares.
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("id= " + iD);
		sbuf.append(", level= " + level);
		sbuf.append(", parent= " + parentEntry);
		for (OEBasketAttributeDataID key : attributes.keySet()) {
			if (key.toString().endsWith(".iv5")) {
				sbuf.append(", dest= " + attributes.get(key));
			}
			if (key.toString().endsWith(".iv12")) {
				sbuf.append(", orig= " + attributes.get(key));
			}
			if (key.toString().endsWith(".iv7")) {
				sbuf.append(", shares= " + attributes.get(key));
			}
		}

		return sbuf.toString();
	}

	public int getBasketOrderSide() {
		// Basket side from the ORDER_SIDE value; a single-legged action's attribute 26, when
		// present, overrides it after conversion to the basket scale.
		int orderSide = (int) (getAttributeDoubleValue(BasketConstants.ORDER_SIDE));
		PluginOEBAD actionAttribute = (PluginOEBAD) getAttribute(BasketConstants.SINGLE_ACTION);
		if (actionAttribute != null && actionAttribute.getValue() != null) {
			SingleLeggedOrderAction singleLeggedAction = (SingleLeggedOrderAction) actionAttribute.getValue();
			Iterator<NeoAction> actionIterator = singleLeggedAction.actionIterator();
			if (actionIterator.hasNext()) {
				OrderAction singleAction = (OrderAction) actionIterator.next();

				OrderAttributes attributes = (OrderAttributes) singleAction.getAttributes();
				IntegerAttribute orderTypeAttribute = (IntegerAttribute) attributes.getAttribute(26);
				if (orderTypeAttribute != null) {
					orderSide = orderTypeAttribute.getInteger();
					orderSide = OrderSideOEBAD.getBasketMessageTypeValue(orderSide);
				}
			}
		}
		return orderSide;
	}

	public int getBasketOrderSideOE() {
		// Same side converted to the OE message scale.
		int orderSide = getBasketOrderSide();
		return OrderSideOEBAD.convertBasketValueToOEMessageValue(orderSide);
	}

	/**
	 * Set the order side. Adds orderside field to orderMessage if needed
	 * 
	 * @param orderSide
	 */
	public void setBasketOrderSide(int orderSide) {
		// Requires an ORDER_SIDE attribute. When a message is already built, addOrderSideInfo
		// rewrites its trade type and may add to the missing or error lists, but the message is
		// not rebuilt.
		OEBasketAttributeData attribute = getAttribute(BasketConstants.ORDER_SIDE);
		attribute.setValue(orderSide);

		if (oeMessageToBeExecuted != null) {
			addOrderSideInfo(oeMessageToBeExecuted);
		}
	}

	public void setBasketOrderShortLocation(String shortLocation, String approval) {
		// When the CompanyBrand check or feature 70 is on, a blank location is replaced by the
		// account's default locate firm when one exists. The result goes into the SHORT_LOCATION
		// attribute if present and into field 384 of any built message; a non-empty approval goes
		// to field 167.
		if (CompanyBrand.isSAC() || UserData.getMasterUser().isFeatureEnabled(70)) {
			String trimmedLocation = (shortLocation != null ? shortLocation.trim() : "");
			if (trimmedLocation.length() == 0) {
				// find the account short location
				AccountOEBAD accountAD = (AccountOEBAD) getAttribute(BasketConstants.ACCOUNT);
				if (accountAD != null) {
					OEMessageAccount messageAccount = accountAD.getAccountValue();
					if (messageAccount != null) {
						String defaultLocate = messageAccount.getDefaultLocateFirm();
						if (defaultLocate != null) {
							// then it is blank, and the requestor wants an
							// override
							shortLocation = defaultLocate;
						}
					}
				}
			}
		}
		OEBasketAttributeData attribute = getAttribute(BasketConstants.SHORT_LOCATION);
		if (attribute != null) {
			attribute.setValue(shortLocation);
		}

		if (oeMessageToBeExecuted != null) {
			if (oeMessageToBeExecuted.findField(384) == null) {
				oeMessageToBeExecuted.addField(new OEFieldString(384, shortLocation));
			} else {
				oeMessageToBeExecuted.replaceField(new OEFieldString(384, shortLocation));
			}

			if (approval != null && approval.length() > 0) {
				if (oeMessageToBeExecuted.findField(167) == null) {
					oeMessageToBeExecuted.addField(new OEFieldString(167, approval));
				} else {
					oeMessageToBeExecuted.replaceField(new OEFieldString(167, approval));
				}
			}
		}
	}

	public List<String> getOEErrors() {
		return oeErrors;
	}

	public void clearOEErrors() {
		oeErrors.clear();
	}

	public void setCanExecute(boolean canExecute) {
		this.canExecute = canExecute;
	}

	public boolean canExecute() {
		return canExecute;
	}

	public boolean isEmpty() {
		// Empty means no symbol string.
		String symbolString = getSymbolString();
		return symbolString == null || symbolString.isEmpty() ? true : false;
	}

	private void unsubscribeCurrencySymbol() {
		// Drops the currency listener and releases any thread waiting on the latch, so a waiter
		// wakes as soon as the rate arrives.
		if (currencySymbolData != null) {
			UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(currencySymbolData, currencySymbolListener);
			currencySymbolData = null;
		}

		if (currencySubscriptionCompleteLatch != null) {
			currencySubscriptionCompleteLatch.countDown();
			currencySubscriptionCompleteLatch = null;
		}
	}

	private void subscribeCurrencySymbol(SymbolData securitySymbolData) {
		// Cancels any earlier subscription and resets the rate, then reads the currency name from
		// symbol attribute 258. For a known currency other than the usd_key one, subscribes to its
		// forex symbol against the default currency and waits up to five seconds; on timeout the
		// rate stays 0. For the usd_key or an unknown currency the rate stays 0 but currencyName
		// is still set.
		unsubscribeCurrencySymbol();

		conversionRate = 0.0;

		SymbolAttributeData attribute = securitySymbolData.getAttribute(258);
		if (attribute != null && attribute.getValue() != null) {
			currencyName = attribute.toString();
			Currency currency = Currencies.getCurrencyByName(currencyName);

			if (currency != null && !CurrencyBundle.getCurrencyName("usd_key").equals(currencyName)) {
				SymbologyInfo symbolInfo = new SymbologyInfo(currency.getForexSymbol(Currencies.getDefaultCurrencyName()));
				symbolInfo.setExchangeCode(95);

				currencySymbolListener = new CurrencySymbolListener(currency);
				// The local reference is kept because the listener may clear the field during
				// addSymbolChangedListener; the null check then skips the wait when the rate has
				// already arrived.
				CountDownLatch latch = new CountDownLatch(1);
				currencySubscriptionCompleteLatch = latch;
				UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbolInfo, currencySymbolListener);

				if (currencySubscriptionCompleteLatch != null) {
					try {
						latch.await(5, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						StringOut.println("Failed to subscribe to currency " + currencyName + " within 5 seconds");
					}
				}
			}
		}
	}

	/**
	 * One-shot listener: the first change computes the rate from the forex price and then
	 * unsubscribes itself.
	 */
	private class CurrencySymbolListener implements NSymbolChangedListener {
		private Currency currency;

		CurrencySymbolListener(Currency currency) {
			this.currency = currency;
		}

		public int getChangeTypeMask() {
			return 1;
		}

		public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
			// Kept in the field so unsubscribeCurrencySymbol can remove the listener from this
			// symbol.
			currencySymbolData = event.getSymbolData();
			SymbolAttributeData attributeData = currencySymbolData.getAttribute(116);
			if (attributeData instanceof PriceAD) {
				conversionRate = currency.getConversionRate(symbologyInfo, (PriceAD) attributeData);
			}
			unsubscribeCurrencySymbol();
		}
	}

	public void resetSecurityID(ResetSecurityIDListener listener) {
		// Queues a reset on this entry's actor, so resets for one entry run one at a time off the
		// caller's thread; a null listener is replaced by the private marker message.
		resetSecIdActor.tell(listener != null ? listener : dummyActorMessage, ActorRef.noSender());
	}

	/**
	 * One actor per entry, bound to it: created when the entry is constructed, or in clone() for a copy.
	 */
	private ActorRef resetSecIdActor = BasketActorSystem.system().actorOf(Props.create(ResetSecurityIDActor.class, this));
	/**
	 * Marker meaning a reset without a listener; the actor matches it by identity.
	 */
	private final Object dummyActorMessage = new Object();

	/**
	 * A non-static inner class, so Props.create receives the owning entry as the enclosing
	 * instance for the constructor. Messages other than a listener or the marker are ignored.
	 */
	class ResetSecurityIDActor extends UntypedAbstractActor {
		@Override
		public void onReceive(Object msg) throws Exception {
			if (msg instanceof ResetSecurityIDListener) {
				doResetSecurityID((ResetSecurityIDListener) msg);
			} else if (msg == dummyActorMessage) {
				doResetSecurityID(null);
			}
		}
	}

	private void doResetSecurityID(ResetSecurityIDListener listener) {
		// Does the work only with symbol data: waits for the refresh, refreshes the currency rate
		// (up to five seconds), fills a missing ID source from the destination's first allowed
		// source, creates a missing security ID from that source, then refreshes the security ID
		// value. The listener is notified in every case, even when nothing resolved.
		SymbolData symbolData = getSymbolDataBlocking();
		if (symbolData != null) {
			waitForSymbolRefresh();
			subscribeCurrencySymbol(symbolData);

			StringRetainCaseOEBAD securityOEBAD = (StringRetainCaseOEBAD) getAttribute(BasketConstants.SECURITY_ID);
			IDSourceOEBAD idSourceOEBAD = (IDSourceOEBAD) getAttribute(BasketConstants.ID_SOURCE);
			if (idSourceOEBAD == null || idSourceOEBAD.getValue() == null) {
				DestinationOEBAD destinationOEBAD = (DestinationOEBAD) getAttribute(BasketConstants.DESTINATION);
				if (destinationOEBAD != null && destinationOEBAD.getDestinationValue() != null) {
					String destinationString = destinationOEBAD.getDestinationValue().getDestination();
					OEFieldDestination destF = getDestination(destinationString);
					if (destF != null) {
						OEDestinations destinations = OEServerConnection.getDestinations();
						if (destinations != null) {
							List<IDSource> idSources = destinations.getAllowedIDSources(destF);
							IDSource idSource = null;
							if (!idSources.isEmpty()) {
								idSource = idSources.get(0);
							} else if (destinationString.equalsIgnoreCase(AGModel.ALGO_GENETICS_DEST_NAME)) {
								idSource = IDSources.getIDSourceByID("8");
								idSources.add(idSource);
							}

							if (idSource != null) {
								idSourceOEBAD = new IDSourceOEBAD(BasketConstants.ID_SOURCE);
								idSourceOEBAD.setValue(idSource);
								putAttribute(idSourceOEBAD);
							}
						}
					}
				}
			}

			// A new security ID takes the alternate ID for the source type, or the symbol's
			// security ID for options.
			if (securityOEBAD == null && idSourceOEBAD != null) {
				IDSource idSource = (IDSource) idSourceOEBAD.getValue();
				if (idSource != null) {
					String sourceIDType = idSource.getTypeID();

					String securityID = symbolData.getAlternateID(sourceIDType);

					if (symbolData.isOption()) {
						securityID = symbolData.getSecurityID();
					}

					securityOEBAD = new StringRetainCaseOEBAD(BasketConstants.SECURITY_ID);
					securityOEBAD.setValue(securityID);
					putAttribute(securityOEBAD);
				}
			}

			// Refresh step for every symbol type: a found alternate ID replaces the value; when
			// none exists the value is kept, or with blankCurrency set the display symbol is used;
			// a source attribute without a value blanks the ID.
			if (securityOEBAD != null && idSourceOEBAD != null) {
				IDSource idSource = (IDSource) idSourceOEBAD.getValue();
				if (idSource != null) {
					String sourceIDType = idSource.getTypeID();

					String securityID = symbolData.getAlternateID(sourceIDType);

					if (securityID == null) {
						if (blankCurrency) {
							securityID = symbolData.getDisplaySymbolString();
							securityOEBAD.setValue(securityID);
						}
					} else {
						securityOEBAD.setValue(securityID);
					}
				} else {
					securityOEBAD.setValue("");
				}
			}
		}

		if (listener != null) {
			listener.resetComplete();
		}
	}

	public CustomerFieldCompanyID getCompanyName() {
		// Null without an account.
		CustomerFieldCompanyID companyID = null;
		AccountOEBAD accountAD = (AccountOEBAD) getAttribute(BasketConstants.ACCOUNT);
		if (accountAD != null) {
			OEMessageAccount messageAccount = accountAD.getAccountValue();
			if (messageAccount != null) {
				companyID = new CustomerFieldCompanyID(messageAccount);
			}
		}

		return companyID;
	}

	public Integer getCompanyId() {
		// 0 when no account is set.
		int companyID = 0;
		AccountOEBAD accountAD = (AccountOEBAD) getAttribute(BasketConstants.ACCOUNT);
		if (accountAD != null) {
			OEMessageAccount messageAccount = accountAD.getAccountValue();
			if (messageAccount != null) {
				companyID = messageAccount.getCompanyId();
			}
		}

		return companyID;
	}

	public AlgoStrategy initAlgoStrategy() {
		return initAlgoStrategy(this);
	}

	public static AlgoStrategy initAlgoStrategy(BasketEntry entry) {
		// Resolves the algo strategy for the entry: the destination comes from the original string
		// or the destination field, and the order-instruction attribute is consumed by
		// fopInstructionStrategyNotEqual first. A custom destination supplies its own strategy and
		// name; otherwise the broker strategy value is used. If that name finds nothing and the
		// instruction differs, the instruction is tried. A none strategy gives null, and a found
		// strategy's display name is written back to BROKER_STRATEGY.
		SymbolData sd = entry.getSymbolDataBlocking();
		AlgoStrategy algoStrategy = null;
		AlgoDestination algoDest = null;
		String strategyName = null;
		String destName = null;

		DestinationOEBAD destOEBAD = (DestinationOEBAD) entry.getAttribute(BasketConstants.DESTINATION);
		BrokerStrategyOEBAD brokerStrategyOEBAD = (BrokerStrategyOEBAD) entry.getAttribute(BasketConstants.BROKER_STRATEGY);
		StringOEBAD orderInstructionOEBAD = (StringOEBAD) entry.getAttribute(BasketConstants.ORDER_INSTRUCTION);

		if (destOEBAD != null) {
			String destStr = destOEBAD.getOriginalDestString();
			if (destStr == null) {
				OEFieldDestination destField = destOEBAD.getDestinationValue();
				if (destField != null) {
					destStr = destField.getDestination();
				}
			}

			if (destStr != null) {
				algoDest = AlgoStrategyUtil.getAlgoDestination(destStr, sd, false);
			}
		}
		final boolean notEqualStrategyInstruction = fopInstructionStrategyNotEqual(entry, brokerStrategyOEBAD, orderInstructionOEBAD);
		// fopInstructionStrategyNotEqual() may have changed this
		brokerStrategyOEBAD = (BrokerStrategyOEBAD) entry.getAttribute(BasketConstants.BROKER_STRATEGY);
		if (algoDest != null) {
			if (algoDest.isCustomDestination()) {
				strategyName = algoDest.getCustomDestination().getStrategy();
				destName = algoDest.getCustomDestinationName();

			} else {
				destName = algoDest.getName();
				if (brokerStrategyOEBAD != null) {
					strategyName = (String) brokerStrategyOEBAD.getValue();
				}
			}

			if (strategyName != null && strategyName.length() > 0) {
				algoStrategy = AlgoStrategyUtil.getAlgoStrategyOrInstruction(destName, sd, strategyName);
				if (algoStrategy == null && notEqualStrategyInstruction) {
					final String instruction = (String) orderInstructionOEBAD.getValue();
					algoStrategy = AlgoStrategyUtil.getAlgoStrategyOrInstruction(destName, sd, instruction);
				}
				if (algoStrategy != null && algoStrategy.isNoneStrategy()) {
					algoStrategy = null;
				}
			}
		}

		if (algoStrategy != null && brokerStrategyOEBAD != null) {
			// update the basket entry field
			brokerStrategyOEBAD.setValue(algoStrategy.getDisplayName());
		}

		return algoStrategy;
	}

	private static boolean fopInstructionStrategyNotEqual(BasketEntry entry, BrokerStrategyOEBAD brokerStrategyOEBAD, StringOEBAD orderInstructionOEBAD) {
		// Always removes the order-instruction attribute when present. Copies the instruction into
		// BROKER_STRATEGY when that is missing or empty; returns true only when both are non-empty
		// and differ, e.g. strategy A with instruction B.
		boolean notEqual = false;
		if (orderInstructionOEBAD != null) {
			entry.removeAttribute(BasketConstants.ORDER_INSTRUCTION);
			final String instruction = (String) orderInstructionOEBAD.getValue();
			if (brokerStrategyOEBAD == null) {
				entry.setAttributeValue(BasketConstants.BROKER_STRATEGY, instruction);
			} else { // compare strategies
				String strategy = (String) brokerStrategyOEBAD.getValue();
				if (strategy == null || strategy.length() == 0) {
					entry.setAttributeValue(BasketConstants.BROKER_STRATEGY, instruction);
				} else if (instruction != null && instruction.length() > 0 && !strategy.equals(instruction)) {
					notEqual = true;
				}
			}
		}

		return notEqual;
	}

	public AlgoDestination getAlgoDestination() {
		return getAlgoDestination(this);
	}

	/**
	 * @return null if destination not specified or not found
	 */
	public static AlgoDestination getAlgoDestination(BasketEntry entry) {
		// Uses symbol data without waiting, unlike initAlgoStrategy, and prefers the original
		// destination string over the destination field.
		SymbolData sd = entry.getRealSymbolDataNoWait();
		AlgoDestination algoDest = null;

		DestinationOEBAD destOEBAD = (DestinationOEBAD) entry.getAttribute(BasketConstants.DESTINATION);
		if (destOEBAD != null) {
			String destStr = destOEBAD.getOriginalDestString();
			if (destStr != null) {
				algoDest = AlgoStrategyUtil.getAlgoDestination(destStr, sd, false);
			} else {
				OEFieldDestination destField = destOEBAD.getDestinationValue();
				if (destField != null) {
					algoDest = AlgoStrategyUtil.getAlgoDestination(destField.getDestination(), sd, false);
				}
			}
		}
		return algoDest;
	}

	protected void updateOptionsFields(SymbolData symbolData) {
		// For any option, requests orphan option data with a refresh listener. When both position
		// attributes exist, options get open and cover defaults for null or zero values, while
		// other symbols get both blanked.
		if (symbolData.isAnyOption()) {
			getOCPortfolio().requestOrphanOptionData(symbolData, true, new MyOptionDataRefreshListener());
		}

		OptionPositionOEBAD optionPositionOEBAD = (OptionPositionOEBAD) getAttribute(BasketConstants.OPTION_POSITION);
		EquityPositionOEBAD equityPositionOEBAD = (EquityPositionOEBAD) getAttribute(BasketConstants.EQUITY_POSITION);
		if (optionPositionOEBAD != null && equityPositionOEBAD != null) {
			if (symbolData.isAnyOption()) {
				Integer currentValue = (Integer) optionPositionOEBAD.getValue();
				if (currentValue == null || currentValue.intValue() == 0) {
					optionPositionOEBAD.setValue(OptionsStrings.OPEN_LABEL);
				}

				currentValue = (Integer) equityPositionOEBAD.getValue();
				if (currentValue == null || currentValue.intValue() == 0) {
					equityPositionOEBAD.setValue(OptionsStrings.COVER_LABEL);
				}
			} else {
				optionPositionOEBAD.setValue("");
				equityPositionOEBAD.setValue("");
			}
		}
	}
}
