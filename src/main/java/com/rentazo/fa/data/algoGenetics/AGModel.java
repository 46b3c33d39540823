/*
 * Keeps the process-wide registry of strategy trees, flex algorithm names and trading group
 * settings, and converts strategies between tree, XML and compressed message form. The static
 * state is filled lazily by init, which loads stored settings once (strategies in parallel on a
 * local pool) while other threads wait on a latch until loading ends; most getters run init before
 * returning shared state. Remote lookups for trading groups, flex settings and strategy XML send a
 * settings request and block up to 20 seconds on a latch that a listener releases. XML travels in
 * messages as deflated bytes split across fields 759 to 769, and is read back by joining those
 * fields and inflating them.
 */
package com.rentazo.fa.data.algoGenetics;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.SafeXMLDecoder;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.AlgoGeneticsExtraInfoEntry;
import com.rentazo.fa.data.oe.OEDestinationExtraInfo;
import com.rentazo.fa.data.oe.OEDestinationExtraInfoEntry;
import com.rentazo.fa.data.oe.OEDestinationExtraInfoMapping;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldData;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.AlgoGeneticsLangBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;
import com.rentazo.util.ThreadFactories;

import java.beans.XMLEncoder;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.swing.tree.DefaultMutableTreeNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AGModel {

	/**
	 * Looked up once at class initialization; the localized constants below all read their text
	 * from it.
	 */
	private static final ResourceHandler stringBundle = Resource.getResource(AlgoGeneticsLangBundle.class);

	public static final String ALGO_GENETICS_DEST_NAME = stringBundle.getString("AGM_AlgoGenetics");
	public static final String PROMPT_RESPONSE_CANCEL = stringBundle.getString("Cancel_Str");
	public static final String FLEX_DEST_NAME = stringBundle.getString("AGM_Flex");
	public static final String FLEX_DISPLAY_STRING = stringBundle.getString("AGM_Flex");
	public static final String NEW_FLEX_DISPLAY_STRING = stringBundle.getString("AGM_NewFlexAlgo");
	public static final String NEW_FLEX_NAME_STRING = stringBundle.getString("AGM_UnnamedFlexAlgo");
	public static final String ENTERING_NODE_STRING = stringBundle.getString("AGM_EnteringNode");
	public static final String LEAVING_NODE_STRING = stringBundle.getString("AGM_LeavingNode");
	public static final String ERROR_PREFIX_STRING = stringBundle.getString("AGM_ErrorPrefix");
	public static final String SUBMIT_TO_DEST_STRING = stringBundle.getString("AGM_SubmitToDest");
	public static final String SEQUENCE_COMPLETE_STRING = stringBundle.getString("AGM_SequenceComplete");
	public static final String BASE_ALGO_DEST = "JPMS-FLEX";
	public static final String ERROR_INDICATOR = "ERROR_INDICATOR";
	public static final String LAYOUT_ID = "AlgoGenetics";
	public static final String NAME_ID = "Name";
	public static final String DATA_MODEL_ID = "dataModel";
	public static final String VIEW_MODEL_ID = "viewModel";
	public static final String DELIM = ":";
	public static final String TRADING_GROUP_SIZE_ID = "TradingGroupSize";
	public static final String TRADING_GROUP_ID = "TradingGroup";
	public static final String TRADING_GROUP_DELAY_ID = "TradingGroupDelay";
	public static final String PROMPT_WINDOW_OPEN = "ReplyRequested";
	public static final String PROMPT_WINDOW_CLOSED = "ReplyIgnored";
	public static final String MACRO_PREFIX = "$";
	public static final String ORDER_SYMBOL_MACRO = "$SYM";
	public static final int DEFAULT_TRADING_GROUP_DELAY = 45;

	/**
	 * Keys inside a flex algorithm's settings; getFlexAlgorithm joins PARAM, an index, DOT and
	 * NAME or DEFAULT, giving keys such as p0.name and p0.default.
	 */
	public static final String BASE_ALGO = "base.algo";
	public static final String NUM_PARAMS = "num.params";
	public static final String PARAM = "p";
	public static final String DOT = ".";
	public static final String DATA_TYPE = "data.type";
	public static final String NAME = "name";
	public static final String DISPLAY = "display";
	public static final String DEFAULT = "default";

	public static final int INPUT_PARAM_LIMIT = 25;
	public static final int CANCEL_ORDER_INDEX = 0;
	public static final int SEND_TO_DEST_INDEX = 1;
	public static final int DO_NOTHING_INDEX = 2;
	public static final int PROMPT_USER_INDEX = 3;

	/**
	 * Aliases of the localized entering and leaving node texts, so traversal messages use the same
	 * wording as ENTERING_NODE_STRING and LEAVING_NODE_STRING.
	 */
	public static final String GRAPH_TRAVERSAL_NODE_ENTRY = ENTERING_NODE_STRING;
	public static final String GRAPH_TRAVERSAL_NODE_EXIT = LEAVING_NODE_STRING;

	/**
	 * procedural data storage
	 */
	private static ConcurrentMap<String, DefaultMutableTreeNode> dataModels;
	/**
	 * Created as a Vector in init, so single calls such as add, remove and contains each lock the
	 * list; getFlexAlgoNames hands out this same list, not a copy.
	 */
	private static List<String> flexAlgoNames; // .toString() will provide the String name

	// these fields provide lazy initialization for this class
	private final static AtomicBoolean isInitialized = new AtomicBoolean(false);
	/**
	 * Counted down once, in the finally block of the first init, so threads that lose the race in
	 * init block until loading has ended, whether it succeeded or threw.
	 */
	private final static CountDownLatch initializerLatch = new CountDownLatch(1);
	/**
	 * Holds the thread running the first init only while loading runs; init compares each caller's
	 * parentThread with it so loader tasks acting for that thread do not wait on the latch they
	 * themselves hold up.
	 */
	private volatile static Thread initializerThread = null;

	/**
	 * Replaced wholesale by setTradingGroup, and cleared and refilled in place by
	 * loadTradingGroupsFromSettings.
	 */
	private static List<String> tradingGroup = new ArrayList<String>();
	private static int tradingGroupDelay = DEFAULT_TRADING_GROUP_DELAY;
	private static Logger log = LoggerFactory.getLogger(AGModel.class);

	private static boolean enforceMacroTranslation = false;

	/**
	 * Runs the one-time load first, so the returned map is not null; it is the live shared
	 * registry, and changes made through it are seen by every caller.
	 */
	public static ConcurrentMap<String, DefaultMutableTreeNode> getDataModels() {
		init();
		return dataModels;
	}

	/**
	 * Variant for loader tasks: passing the initializing thread lets a pool thread reach the map
	 * while init is still running instead of waiting on the latch.
	 */
	public static ConcurrentMap<String, DefaultMutableTreeNode> getDataModels(Thread parentThread) {
		init(parentThread);
		return dataModels;
	}

	/**
	 * Returns executable strategies that route to the given exchange. A code with no ExchangeCode
	 * match leaves exchangeName null, and then every executable strategy is returned. Roots whose
	 * container holds no StartNodeData are skipped, and a root whose user object is not an
	 * AGDataContainer raises ClassCastException.
	 */
	public static Map<String, DefaultMutableTreeNode> getStrategiesForExchange(int exchange) {
		String exchangeName = null;
		ExchangeCode exCode = ExchangeCode.findExchangeCode(exchange);
		if (exCode != null) {
			exchangeName = exCode.getExchangeName();
		}

		Map<String, DefaultMutableTreeNode> rValue = new HashMap<String, DefaultMutableTreeNode>();

		// Go through all known available strategies
		Set<String> keySet = getDataModels().keySet();

		// Iterates a live key view of the concurrent map, so strategies added or removed meanwhile
		// may or may not be seen, without ConcurrentModificationException.
		for (String dataModelName : keySet) {
			DefaultMutableTreeNode dataModel = getDataModels().get(dataModelName);
			AGDataContainer rootDataContainer = (AGDataContainer) dataModel.getUserObject();
			if (rootDataContainer != null && rootDataContainer.getData() instanceof StartNodeData) {
				// Check that the start node has the executable property set to true to still consider this strategy...
				StartNodeData startNodeData = (StartNodeData) rootDataContainer.getData();
				if (startNodeData.isExecutable()) {
					if (exchangeName != null) {
						// Check if the strategy uses this exchange
						Vector<String> excAcroList = calcExchanges(dataModel);
						if (excAcroList != null && excAcroList.contains(exchangeName)) {
							rValue.put(dataModelName, dataModel);
						}
					}
					else {
						// just put them all in...
						rValue.put(dataModelName, dataModel);
					}
				}
			}
		}

		return rValue;
	}

	/**
	 * Collects the distinct exchange names reachable from the destinations in one strategy tree,
	 * keeping first-seen order; null destinations from getDestinations are skipped.
	 */
	private static Vector<String> calcExchanges(DefaultMutableTreeNode root) {
		Vector<String> exchanges = new Vector<String>();
		OEDestinations dests = OEServerConnection.getDestinations();
		List<OEFieldDestination> oeDests = getDestinations(dests, root);

		for (OEFieldDestination dest : oeDests) {
			if (dest != null) {
				Vector<String> destExchanges = dests.findExchanges(dest);
				for (String element : destExchanges) {
					if (!exchanges.contains(element)) {
						exchanges.add(element);
					}
				}
			}
		}
		return exchanges;
	}

	/**
	 * Walks the whole tree depth first and gathers the destinations named by destination and flex
	 * nodes, plus the rebalance destinations listed in smart-order nodes. Each name is resolved
	 * through dests, and contains drops repeats, so a destination used by several nodes appears
	 * once.
	 */
	private static List<OEFieldDestination> getDestinations(OEDestinations dests, DefaultMutableTreeNode root) {
		List<OEFieldDestination> rList = new ArrayList<OEFieldDestination>();

		Enumeration<?> e = root.depthFirstEnumeration();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode currentDMT = (DefaultMutableTreeNode) e.nextElement();

			// Every node's user object must be an AGDataContainer; any other object raises
			// ClassCastException here.
			AGDataContainer dc = (AGDataContainer) currentDMT.getUserObject();

			// we are interested in dest nodes
			AGDataNode tmp = dc.getData();
			if (tmp instanceof DestNodeData || tmp instanceof FlexNodeData) {
				String destStr;

				if (tmp instanceof DestNodeData) {
					DestNodeData dnd = (DestNodeData) tmp;
					destStr = dnd.getDest();
				}
				else {
					FlexNodeData fnd = (FlexNodeData) tmp;
					destStr = fnd.getDest();
				}

				OEFieldDestination oeDest = dests.findDestination(destStr);
				if (!rList.contains(oeDest)) {
					rList.add(oeDest);
				}
			}
			else if (tmp instanceof SmartOrdersNodeData) {
				// get destinations which might not be automatically included by the above
				SmartOrdersNodeData sorData = (SmartOrdersNodeData) tmp;
				List<DestNodeData> tmpList = sorData.getRebalanceDestinations();
				if (tmpList != null) {
					for (DestNodeData destConfig : tmpList) {
						OEFieldDestination oeDest = dests.findDestination(destConfig.getDest());
						if (!rList.contains(oeDest)) {
							rList.add(oeDest);
						}
					}
				}
			}

		}

		return rList;
	}

	public static List<String> getFlexAlgoNames() {
		init();
		return flexAlgoNames;
	}

	/**
	 * If the algory name is already in the list, it will not be added again.
	 * 
	 * @param name The name of the Flex algorithm as displayed in the Administrator
	 */
	public static void addFlexAlgoName(String name) {
		if (!getFlexAlgoNames().contains(name)) {
			getFlexAlgoNames().add(name);
		}
	}

	/**
	 * Removes the first equal entry, if any; an unknown name is ignored.
	 */
	public static void deleteFlexAlgoName(String name) {
		getFlexAlgoNames().remove(name);
	}

	/**
	 * Stores the caller's list itself, without copying, and does not run init; if init runs later
	 * and trading group settings exist, it clears and refills this same list.
	 */
	public static void setTradingGroup(List<String> list) {
		tradingGroup = list;
	}

	public static List<String> getTradingGroup() {
		init();
		return tradingGroup;
	}

	/**
	 * Does not run init, so a value set before the first getter call is overwritten by init when
	 * stored trading group settings exist.
	 */
	public static void setTradingGroupDelay(int delay) {
		tradingGroupDelay = delay;
	}

	public static int getTradingGroupDelay() {
		init();
		return tradingGroupDelay;
	}

	/**
	 * lazy load fields for this class
	 */
	public static void init() {
		init(Thread.currentThread());
	}

	/**
	 * Runs the loading at most once per class lifetime. compareAndSet lets exactly one caller
	 * proceed; any later caller returns at once if it acts for the loading thread, otherwise it
	 * waits on the latch until loading ends. isInitialized stays true even when loading throws, so
	 * a failed load is not retried and the maps keep whatever was loaded.
	 */
	public static void init(Thread parentThread) {
		if (!isInitialized.compareAndSet(false, true)) {
			// if already initialized then check to see if initialization is happening in a different thread.
			// NOTE: if calling Thread == initializerThread then return without waiting. This allows a Thread to get past
			// initialization instead of blocking on the await call on the CountDownLatch, which for the same Thread would cause a deadlock.
			if (parentThread != initializerThread) {
				try {
					initializerLatch.await();
				}
				catch (InterruptedException e) {
					// Restores the interrupt flag and returns before loading has finished, so this
					// caller may see partly filled state.
					Thread.currentThread().interrupt();
				}
			}
			return;
		}

		// Recorded before any loading so pool tasks calling add with this thread as parentThread
		// pass straight through init.
		initializerThread = Thread.currentThread();

		try {
			// NOTE: use ConcurrentMap to avoid having to use synchronized blocks when using get and put.
			dataModels = new ConcurrentHashMap<String, DefaultMutableTreeNode>();
			// The collections are created before loading because the parallel loader tasks put
			// into dataModels while init is still running.
			flexAlgoNames = new Vector<String>();
			DataSource userData = UserData.getMasterUser();

			// Load strategies from settings
			log.debug("loading strategies: ");
			// Strategies load first and this call blocks until they are done or timed out; only
			// then are flex names and the trading group read.
			loadSequencesFromSettings(initializerThread, userData);

			// Load flex from settings
			log.debug("loading flex algorithms: ");
			loadFlexAlgorithmsFromSettings(userData);

			// Load trading groups from settings
			log.debug("loading trading group: ");
			loadTradingGroupsFromSettings(userData);
		}
		finally {
			// Cleared before releasing the latch; from then on no caller matches it, and later
			// callers pass the already-open latch without blocking.
			initializerThread = null;
			initializerLatch.countDown();
		}
	}

	/**
	 * Reads the trading group from settings collection 20 under key TradingGroup: a size, one
	 * member per indexed key, and the delay. For a size of 3 the members come from TradingGroup0,
	 * TradingGroup1 and TradingGroup2. Without that setting the current list and delay stay as
	 * they are.
	 */
	private static void loadTradingGroupsFromSettings(DataSource userData) {
		int count = 0;

		SettingsCollection groupSettingsCollection = userData.getSettingsCollection(20);
		SettingsData sd = groupSettingsCollection.get(TRADING_GROUP_ID);
		if (sd != null) {
			int tradingGroupSize = sd.getInt(TRADING_GROUP_SIZE_ID, 0);
			tradingGroup.clear();

			for (int i = 0; i < tradingGroupSize; i++) {
				tradingGroup.add(sd.get(TRADING_GROUP_ID + i));
				count++;
			}
			// Falls back to DEFAULT_TRADING_GROUP_DELAY (45) when the key is absent.
			tradingGroupDelay = sd.getInt(TRADING_GROUP_DELAY_ID, DEFAULT_TRADING_GROUP_DELAY);
		}
		log.debug(count + " trader(s) loaded");
	}

	/**
	 * Each setting name in collection 19 becomes a flex algorithm name; only names are loaded
	 * here, and the details are fetched on demand by getFlexAlgoSettings.
	 */
	private static void loadFlexAlgorithmsFromSettings(DataSource userData) {
		int count = 0;

		SettingsCollection flexSettingsCollection = userData.getSettingsCollection(19);
		for (String algoName : flexSettingsCollection.getSettingNames()) {
			flexAlgoNames.add(algoName);
			count++;
			log.debug("Name: " + algoName);
		}
		log.debug(count + " flex algorithm(s) loaded");
	}

	/**
	 * Loads every stored strategy of collection 18 in parallel and waits for them before
	 * returning. Each task parses the setting's dataModel XML and registers it under the setting's
	 * Name value; a setting with no dataModel is deleted from the user's settings instead.
	 */
	private static void loadSequencesFromSettings(final Thread parentThread, final DataSource userData) {
		final AtomicInteger loadedCount = new AtomicInteger(0); // exists as a local hand to make it effectively final in the inner runnable (below).

		final SettingsCollection sequenceSettingsCollection = userData.getSettingsCollection(18);

		if (sequenceSettingsCollection != null) {
			String[] settingNames = sequenceSettingsCollection.getSettingNames();
			if (settingNames != null && settingNames.length > 0) {
				// create local executor to load these items in parallel...
				ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 20, 5L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
						ThreadFactories.newPoolFactory(AGModel.class), new ThreadPoolExecutor.CallerRunsPolicy());

				// set the latch to the number of entries to load
				final CountDownLatch tasksDoneLatch = new CountDownLatch(settingNames.length);

				// The pool has no queue and at most 20 threads; under CallerRunsPolicy a task that
				// finds every thread busy runs on the initializing thread itself, so tasks run
				// both on pool threads and on the loading thread.
				for (final String key : settingNames) {
					executor.execute(new Runnable() {
						@Override
						public void run() {
							SettingsData sd = sequenceSettingsCollection.get(key);
							String name = sd.get(NAME_ID);
							String dataModel = sd.get(DATA_MODEL_ID);
							log.debug("Name: " + name);
							log.debug(DATA_MODEL_ID + ": " + dataModel);
							if (dataModel != null) {
								// Passes parentThread so the nested init call recognizes the
								// loading thread and does not block on the latch that only opens
								// after this method returns.
								add(parentThread, name, dataModel);
								loadedCount.incrementAndGet();
							}
							else {
								log.debug("throwing away layout without " + DATA_MODEL_ID + " tag");
								// Removes the unusable setting from storage so later loads no
								// longer meet it.
								userData.deleteSetting(sd);
							}

							// decrement the latch after loading this setting
							tasksDoneLatch.countDown();
						}
					});
				}

				// Stops accepting new tasks; tasks already handed to the pool still run to the
				// end.
				executor.shutdown();

				try {
					// scale the time to wait with the number of tasks to load
					int timeoutSeconds = 5 * settingNames.length;
					// Waits 5 seconds per setting, e.g. 60 seconds for 12 strategies; the result
					// of await is not checked, so after the timeout init carries on with whatever
					// strategies were registered, and late tasks may still add more.
					tasksDoneLatch.await(timeoutSeconds, TimeUnit.SECONDS);
				}
				catch (InterruptedException e) {
					StringOut.println("Timed out waiting to load AG strategies");
					Thread.currentThread().interrupt();
				}
			}
		}

		// loadedCount counts settings that had a dataModel, including ones whose XML add then
		// rejected.
		log.debug(loadedCount.get() + " strategy(s) loaded");
	}

	/**
	 * Parses strategyXml and registers the tree under name, replacing any strategy of that name.
	 * Nothing is stored when the XML is null, does not decode to a DefaultMutableTreeNode, or
	 * reports any decode error through the errors list. parentThread is forwarded to init so
	 * loader threads are not blocked during the initial load.
	 */
	public static void add(Thread parentThread, String name, String strategyXml) {
		log.debug("strategy added: " + name);

		if (strategyXml != null) {
			List<String> errors = new ArrayList<String>();
			Object root = fromXML(strategyXml, errors);

			if (root != null && root instanceof DefaultMutableTreeNode && errors.size() == 0) {
				getDataModels(parentThread).put(name, (DefaultMutableTreeNode) root);
			}
			else {
				log.error("unable to read strategy");
			}

		}

	}

	/**
	 * Same as the three-argument form but runs init for the current thread, so a loader pool task
	 * calling it while init runs would wait on the latch its own load holds closed.
	 */
	public static void add(String name, String strategyXml) {
		log.debug("strategy added: " + name);

		if (strategyXml != null) {
			List<String> errors = new ArrayList<String>();
			Object root = fromXML(strategyXml, errors);

			if (root != null && root instanceof DefaultMutableTreeNode && errors.size() == 0) {
				getDataModels().put(name, (DefaultMutableTreeNode) root);
			}
			else {
				log.error("unable to read strategy");
			}

		}

	}

	/**
	 * Stores the tree as given, without validation or copying; ConcurrentHashMap rejects a null
	 * name or strategy with NullPointerException.
	 */
	public static void add(String name, DefaultMutableTreeNode strategy) {
		log.debug("strategy added: " + name);
		getDataModels().put(name, strategy);
	}

	/**
	 * Removal and insertion are two separate map calls, so another thread can briefly see neither
	 * name; when oldName equals newName the entry simply ends up holding the new strategy.
	 */
	public static void replace(String oldName, String newName, DefaultMutableTreeNode strategy) {
		log.debug("strategy replaced: " + oldName + ", " + newName);
		getDataModels().remove(oldName);
		getDataModels().put(newName, strategy);
	}

	public static void delete(String name) {
		log.debug("strategy deleted: " + name);
		getDataModels().remove(name);
	}

	/**
	 * Fetches a user's trading group from the server and returns its members in index order; the
	 * list is empty if the request times out, is interrupted, or the settings carry no properties.
	 */
	public static List<String> getTradingGroupMembers(String parentId, String authDomain, String authUserId) {
		List<String> rValue = new ArrayList<String>();
		SettingsData tradeGroupSettingsData = getTradingGroupSettings(parentId, authDomain, authUserId);

		if (tradeGroupSettingsData != null) {
			int tradingGroupSize = tradeGroupSettingsData.getInt(TRADING_GROUP_SIZE_ID, 0);
			for (int i = 0; i < tradingGroupSize; i++) {
				rValue.add(tradeGroupSettingsData.get(TRADING_GROUP_ID + i));
			}
		}

		return rValue;
	}

	/**
	 * Returns the default when no settings come back, and otherwise the stored delay, which itself
	 * defaults when its key is missing.
	 */
	public static int getTradingGroupDelay(String parentId, String authDomain, String authUserId) {
		int rValue = DEFAULT_TRADING_GROUP_DELAY;
		SettingsData tradeGroupSettingsData = getTradingGroupSettings(parentId, authDomain, authUserId);

		if (tradeGroupSettingsData == null) {
			log.error("Unable to retrieve trading delay for: " + authDomain + ":" + authUserId + ", using default value= "
					+ DEFAULT_TRADING_GROUP_DELAY);
		}
		else {
			rValue = tradeGroupSettingsData.getInt(TRADING_GROUP_DELAY_ID, DEFAULT_TRADING_GROUP_DELAY);
		}

		return rValue;
	}

	/**
	 * Sends an asynchronous request for entry TradingGroup of the user's settings collection 20
	 * and blocks the calling thread up to 20 seconds. The listener is given the reference and the
	 * latch; the reply is used only if the latch was released in time and the stored settings have
	 * properties, else null is returned.
	 */
	private static SettingsData getTradingGroupSettings(String parentId, String authDomain, String authUserId) {

		// Request the desired algorithm data
		NServerConnection connection = UserData.getMasterUser().getCurrentServerConnection();
		AtomicReference<SettingsData> tradeGroupSettingsReference = new AtomicReference<SettingsData>(null);
		CountDownLatch syncLatch = new CountDownLatch(1);
		long startTime = System.currentTimeMillis();

		// Ask for the settings...
		connection.requestSetting(authDomain, authUserId, 20, TRADING_GROUP_ID,
				new SettingsAvailableListener(tradeGroupSettingsReference, syncLatch));

		// Wait for the settings to come back...
		SettingsData settingsData = null;
		try {
			// A false result means the timeout elapsed; an interruption lands in the catch below
			// and also yields null.
			boolean dataReceived = syncLatch.await(20L, TimeUnit.SECONDS);
			if (dataReceived) {
				if (log.isDebugEnabled()) {
					long deltaTime = System.currentTimeMillis() - startTime;

					StringBuilder messageBuffer = new StringBuilder();
					messageBuffer.append("[parentId=").append(parentId).append("] ");
					messageBuffer.append("elapsed time = ").append(deltaTime)
							.append(" milliseconds to read trading group data, domain = ");
					messageBuffer.append(authDomain).append(", user = ").append(authUserId);
					log.debug(messageBuffer.toString());
				}

				if (tradeGroupSettingsReference.get() != null && tradeGroupSettingsReference.get().getProperties() != null) {
					settingsData = tradeGroupSettingsReference.get();
				}

			}
			else {
				if (log.isWarnEnabled()) {
					StringBuilder msgBuffer = new StringBuilder();
					msgBuffer.append("[parentId=").append(parentId)
							.append("] timed out while reading trading group settings for user '").append(authUserId);
					msgBuffer.append("' in domain ").append(authDomain).append(" from the authentication server");

					log.warn(msgBuffer.toString());
				}
			}

		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}

		return settingsData;
	}

	/**
	 * Builds a flex algorithm from stored settings in two passes. First each extra-info entry of
	 * the base algorithm becomes a property with its default value; then each stored parameter
	 * overrides the value of the property with the same title. With num.params 2 the names come
	 * from p0.name and p1.name and the values from p0.default and p1.default. Returns null when no
	 * settings arrive or no base algorithm is set; with no extra info for the base algorithm the
	 * result has no properties.
	 */
	public static FlexAlgorithm getFlexAlgorithm(String parentId, String authDomain, String authUserId, String algoName) {
		FlexAlgorithm rValue = null;

		SettingsData algoSettingsData = getFlexAlgoSettings(parentId, authDomain, authUserId, algoName);

		if (algoSettingsData != null) {

			String baseAlgorithm = algoSettingsData.get(BASE_ALGO);

			if (baseAlgorithm != null && baseAlgorithm.length() > 0) {
				rValue = new FlexAlgorithm(algoName, baseAlgorithm);

				OEDestinationExtraInfoMapping mapping = OEServerConnection.getOEDestinationExtraInfoMapping();
				OEDestinationExtraInfo info = mapping.getInfo(BASE_ALGO_DEST, baseAlgorithm);
				if (info != null) {
					Iterator<OEDestinationExtraInfoEntry> iterator = info.entries();
					while (iterator.hasNext()) {
						OEDestinationExtraInfoEntry entry = iterator.next();
						// Exclude sub-destinations!
						if (entry.getType() != 6) {
							rValue.addProperty(new FlexProperty(entry.getTitle(), entry.getDefaultValue()));
						}
					}

					// The info is standard for the base algorithm
					// The settings are specific to this algorithm

					int parameterCount = algoSettingsData.getInt(NUM_PARAMS, 0);
					for (int i = 0; i < parameterCount; i++) {
						String parameterName = algoSettingsData.get(PARAM + i + DOT + NAME);
						FlexProperty property = rValue.getProperty(parameterName);
						// Stored parameters that name no property of the base algorithm are
						// ignored.
						if (property != null) {
							String parameterValue = algoSettingsData.get(PARAM + i + DOT + DEFAULT);
							property.setValue(parameterValue);
						}
					}
				}

			}

		}
		return rValue;
	}

	/**
	 * Same request-and-wait pattern as getTradingGroupSettings, for collection 19 and the given
	 * algorithm name, but the reference's value is returned as it stands once the wait ends,
	 * without checking for properties.
	 */
	public static SettingsData getFlexAlgoSettings(String parentId, String authDomain, String authUserId, String algoName) {

		// Request the desired algorithm data
		NServerConnection connection = UserData.getMasterUser().getCurrentServerConnection();
		CountDownLatch syncLatch = new CountDownLatch(1);
		long startTime = System.currentTimeMillis();
		AtomicReference<SettingsData> flexAlgoSettingsReference = new AtomicReference<SettingsData>(null);

		// Ask for the settings...
		connection.requestSetting(authDomain, authUserId, 19, algoName, new SettingsAvailableListener(
				flexAlgoSettingsReference, syncLatch));

		// Wait for the settings to come back...
		try {
			boolean dataReceived = syncLatch.await(20L, TimeUnit.SECONDS);
			if (dataReceived) {
				if (log.isDebugEnabled()) {
					long deltaTime = System.currentTimeMillis() - startTime;

					StringBuilder messageBuffer = new StringBuilder();
					messageBuffer.append("[parentId=").append(parentId).append("] ");
					messageBuffer.append("elapsed time = ").append(deltaTime)
							.append(" milliseconds to read flex algorithm data for ").append(algoName);
					messageBuffer.append("', domain = ").append(authDomain).append(", user = ").append(authUserId);

					log.debug(messageBuffer.toString());
				}
			}
			else {
				if (log.isWarnEnabled()) {
					StringBuilder msgBuffer = new StringBuilder();
					msgBuffer.append("[parentId=").append(parentId)
							.append("] timed out while reading settings for FLEX algorithm '").append(algoName);
					msgBuffer.append("' for user ").append(authUserId).append(" in domain ").append(authDomain)
							.append(" from the authentication server");

					log.warn(msgBuffer.toString());
				}
			}

		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}

		return flexAlgoSettingsReference.get();
	}

	/**
	 * Requests a stored strategy from collection 18 and waits up to 20 seconds; the listener is
	 * given the buffer, the model name and the latch. Returns the buffered text, or null on
	 * timeout, interruption, or an empty reply, which is logged as a sequence that does not exist.
	 */
	public static String getStrategyXml(String parentId, String authDomain, String authUserId, String sequenceName, String model) {
		String xmlContent = null;
		NServerConnection connection = UserData.getMasterUser().getCurrentServerConnection();
		StringBuffer xmlBuffer = new StringBuffer();
		CountDownLatch syncLatch = new CountDownLatch(1);
		long startTime = System.currentTimeMillis();

		connection.requestSetting(authDomain, authUserId, 18, sequenceName, new XMLRetrievedListener(
				xmlBuffer, model, syncLatch));

		try {
			boolean responseReceived = syncLatch.await(20L, TimeUnit.SECONDS);
			if (responseReceived) {
				if (log.isDebugEnabled()) {
					long deltaTime = System.currentTimeMillis() - startTime;

					StringBuilder messageBuffer = new StringBuilder();
					// parentId is optional here: the prefix is logged only for a non-empty value.
					if (parentId != null && !parentId.isEmpty()) {
						messageBuffer.append("[parentId=").append(parentId).append("] ");
					}
					messageBuffer.append("elapsed time = ").append(deltaTime).append(" milliseconds to read ").append(model)
							.append(" for sequence '");
					messageBuffer.append(sequenceName).append("', domain = ").append(authDomain).append(", user = ")
							.append(authUserId);
					log.debug(messageBuffer.toString());
				}

				if (xmlBuffer.length() > 0) {
					xmlContent = xmlBuffer.toString();
				}
				else {
					if (log.isDebugEnabled()) {
						StringBuilder messageBuffer = new StringBuilder();
						if (parentId != null && !parentId.isEmpty()) {
							messageBuffer.append("[parentId=").append(parentId).append("] ");
						}
						messageBuffer.append("sequence '").append(sequenceName).append("' does not exist, domain = ")
								.append(authDomain);
						messageBuffer.append(", user = ").append(authUserId);

						log.debug(messageBuffer.toString());
					}
				}
			}
			else {
				if (log.isWarnEnabled()) {
					StringBuilder messageBuffer = new StringBuilder();
					if (parentId != null && !parentId.isEmpty()) {
						messageBuffer.append("[parentId=").append(parentId).append("] ");
					}
					messageBuffer.append("timed out while reading sequence '").append(sequenceName);
					messageBuffer.append("' for user ").append(authUserId).append(" in domain ").append(authDomain)
							.append(" from the authentication server");

					log.warn(messageBuffer.toString());
				}
			}

		}
		catch (InterruptedException e) {
			log.debug("thread interrupted while awaiting settings data", e);
			Thread.currentThread().interrupt();
		}

		return xmlContent;
	}

	/**
	 * Serializes the object graph with XMLEncoder, whose exceptions go to an AGExceptionListener
	 * built on errors rather than being thrown, so callers must check errors as well as the
	 * returned string. The bytes are read back as UTF-8; null is returned only if an exception
	 * escapes.
	 */
	public static String toXML(Object rootNode, List<String> errors) {
		String xmlString = null;

		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			XMLEncoder enc = new XMLEncoder(out);
			enc.setExceptionListener(new AGExceptionListener(errors));
			enc.writeObject(rootNode);
			// close flushes the finished XML document into the stream, so the stream must be read
			// only after this call.
			enc.close();

			xmlString = out.toString("UTF-8");
		}
		catch (Exception e) {
			log.error("Error writing as xml, e: ", e);
		}

		log.debug("to xml: " + xmlString);
		return xmlString;
	}

	/**
	 * Decodes XML with SafeXMLDecoder, limited to a DefaultMutableTreeNode root and the
	 * allow-listed classes. Any exception, including a null xmlString failing in the resource
	 * expression, is logged and gives null; problems reported during decoding go to the
	 * AGExceptionListener built on errors.
	 */
	public static Object fromXML(String xmlString, List<String> errors) {
		Object rootNode = null;

		// the decoder is closed automatically
		try (SafeXMLDecoder dec = new SafeXMLDecoder(xmlString.getBytes(StandardCharsets.UTF_8), new AGExceptionListener(errors),
				DefaultMutableTreeNode.class, SAFE_XML_ALLOWED_CLASS_NAMES, SAFE_XML_ALLOWED_CLASS_PREFIXES)) {
			rootNode = dec.readObject();
		}
		catch (Exception e) {
			log.error("Error reading as xml, e: ", e);
		}

		return rootNode;
	}

	/**
	 * Compares the order's destination with the localized AlgoGenetics destination name, ignoring
	 * case; a null message or destination gives false.
	 */
	public static boolean isAlgoGeneticsOrder(OrderMessage message) {
		boolean isAlgoOrder = false;
		if (message != null) {
			String destination = message.getDestination();
			if (destination != null) {
				isAlgoOrder = ALGO_GENETICS_DEST_NAME.compareToIgnoreCase(destination) == 0;
			}
		}
		return isAlgoOrder;
	}

	/**
	 * Replaces the logger used by every static method from then on.
	 */
	public static void setLogger(Logger logger) {
		log = logger;
	}

	/**
	 * @param strategyName is the key used to point to the method the Action server should use to invoke the strategy.
	 * @return the extra info describing the strategy's inputs, or null if the strategy is unknown or has no inputs
	 */
	public static OEDestinationExtraInfo getExtraInfo(String strategyName) {
		// Returns null when the strategy is unknown or its start node has no inputs; otherwise one
		// entry per input parameter, in input order.
		OEDestinationExtraInfo info = null;

		DefaultMutableTreeNode root = getDataModels().get(strategyName);
		if (root == null) {
			log.error("No strategy found for: " + strategyName);
		}
		else {
			try {
				AGDataContainer dc = (AGDataContainer) root.getUserObject();
				StartNodeData data = (StartNodeData) dc.getData();
				if (data.getInputs() != null && data.getInputs().size() > 0) {
					info = new OEDestinationExtraInfo();
					info.setDestination(AGModel.ALGO_GENETICS_DEST_NAME);
					info.setExDestination(strategyName);
					// Inputs take consecutive IDs from 731 up to 756, so at most 26 are described:
					// the first input gets 731, the second 732, and the 27th finds id 757 and ends
					// the method with the entries built so far.
					int id = 731;
					for (AGInputParameter param : data.getInputs()) {
						if (id > 756) {
							log.error("Strategy: " + strategyName + " contains too many inputs. Excess inputs ignored. ");
							return info;
						}

						AlgoGeneticsExtraInfoEntry entry = new AlgoGeneticsExtraInfoEntry();
						// Parameter data types other than the four tested below keep type 4.
						int entryDataType = 4;
						if (param.getDataType() == AGInputParameter.DataType.INTEGER) {
							entryDataType = 9;
						}
						else if (param.getDataType() == AGInputParameter.DataType.DOUBLE) {
							entryDataType = 10;
						}
						else if (param.getDataType() == AGInputParameter.DataType.TIME_OFFSET) {
							entryDataType = 11;
						}
						else if (param.getDataType() == AGInputParameter.DataType.TIME_OF_DAY) {
							entryDataType = 5;
						}

						entry.setType(entryDataType);
						entry.setTitle(param.getName());
						entry.setDefaultValue(param.getDefaultValue());
						entry.setExDestTagID(id);

						// Strategy Editor uses custom fix msg not ex dest fix tag - manually set the value
						entry.setFixTagID(id);
						// The same id serves as ex-destination tag, FIX tag and custom message ID;
						// the post-increment advances it only after all three are set.
						entry.setCustomFixMessageID(id++);

						// Store options as names of choices separated by ~; only choices whose
						// "selected" flag is set (or unset) are exposed
						if (param.getChoices() != null) {
							StringBuffer options = new StringBuffer();
							// Example: choices A, B, C with selections true, false, null give the
							// options string A~C; with no selection list every choice is included.
							// Selections are matched to choices by position.
							for (int i = 0; i < param.getChoices().size(); i++) {
								Boolean b = true;
								if (param.getSelections() != null) {
									b = param.getSelections().get(i);
								}
								if (b == null || b == true) {
									if (options.length() > 0) {
										options.append("~");
									}
									options.append(param.getChoices().get(i));
								}
							}
							entry.setOptions(options.toString());
						}

						info.getEntryList().add(entry);
					}
				}
			}
			catch (Exception e) {
				// Any failure while building, such as a user object that is not an AGDataContainer
				// holding StartNodeData, is logged here, and info is returned as far as it got.
				log.error("Root node for strategy: " + strategyName + " does not contain StartNodeData (" + root.getUserObject() + ")");
			}
		}

		return info;
	}

	private static final Set<String> SAFE_XML_ALLOWED_CLASS_NAMES;
	private static final Set<String> SAFE_XML_ALLOWED_CLASS_PREFIXES;

	static {
		// Exact class names the decoder may instantiate, in addition to those matched by prefix.
		SAFE_XML_ALLOWED_CLASS_NAMES = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(DefaultMutableTreeNode.class
				.getName(), "java.util.ArrayList", "java.util.HashMap", "java.util.HashSet", "java.util.LinkedHashMap",
				"java.util.LinkedHashSet", "java.util.TreeMap", "java.util.Vector", "java.util.concurrent.ConcurrentHashMap")));

		// Any class whose name starts with this package prefix, subpackages included, is accepted,
		// which covers the node data and container types stored in strategy trees.
		SAFE_XML_ALLOWED_CLASS_PREFIXES = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
				"com.rentazo.fa.data.algoGenetics.")));
	}

	// the decompression buffer starts at 25x the compressed length and grows when the XML needs more
	public static final int XML_EXPANSION_RATIO_WORST_CASE = 25;
	/**
	 * 48 × 1024 bytes per message field; with eleven fields, 759 to 769, a message holds at most
	 * 540,672 compressed bytes.
	 */
	public static final int XML_BLOCK_SIZE = 49152;
	public static final String XML_TOO_BIG_MSG = "Model XML is too big to put in message";

	/**
	 * reads from various RexFlex fields and combines the data from each field into a single byte array.
	 * Decompresses the byte array into an XML string.
	 *
	 * @param message the OE Message that should have an XML file stored in the message
	 * @return the retrieved XML file
	 */
	public static String getXMLContentFromMessage(OEMessage message) {
		// Reads fields 759 to 769 in order and stops at the first one missing, so the blocks must
		// occupy consecutive fields from 759, as addCompressedDataToMessage writes them.
		List<byte[]> compressedBlocks = new ArrayList<>();
		int compressedSize = 0;

		for (int fieldId = 759; fieldId <= 769; fieldId++) {
			OEFieldData field = (OEFieldData) message.findField(fieldId);
			if (field == null) {
				break;
			}

			byte[] payload = field.getData();
			// Each block is copied, so the joined array does not share storage with the field's
			// data.
			compressedBlocks.add(Arrays.copyOf(payload, payload.length));

			compressedSize += payload.length;
			log.debug("field= " + (fieldId) + " length: " + payload.length);
		}

		String result = null;
		// No fields, or only empty ones, give null without trying to inflate.
		if (compressedSize > 0) {
			byte[] compressedAggregateBlock = new byte[compressedSize];
			int endOfData = 0;
			for (byte[] tmpBlock : compressedBlocks) {
				System.arraycopy(tmpBlock, 0, compressedAggregateBlock, endOfData, tmpBlock.length);
				endOfData += tmpBlock.length;
			}

			result = decompress(compressedAggregateBlock);
		}

		return result;
	}

	/**
	 * decompresses the combined string of bytes
	 *
	 * @param compressedBytes the compressed bytes from the RexFlex fields
	 * return a String representing the uncompressed XML file
	 */
	public static String decompress(byte[] compressedBytes) {
		// Inflates a zlib stream into UTF-8 text, or returns null on malformed data.
		long startTime = System.nanoTime();

		int compressedSize = compressedBytes.length;
		// Decompressor to decompress xml bytes.
		Inflater decompresser = new Inflater();
		decompresser.setInput(compressedBytes, 0, compressedSize);

		// start the buffer at the usual worst case; it is doubled while the XML does not fit
		byte[] outputBuffer = new byte[compressedSize * XML_EXPANSION_RATIO_WORST_CASE];

		// keep track of the resultant length of the decompressed xml string
		int resultLength = 0;
		try {
			// Example: 2,000 compressed bytes start a 50,000-byte buffer; for 120,000 bytes of
			// text the first inflate fills 50,000, the buffer grows to 100,000 and then 200,000,
			// and each further inflate appends at resultLength.
			resultLength = decompresser.inflate(outputBuffer);
			// Stops when the stream ends, or when the inflater needs more input or a preset
			// dictionary, in which case the text decoded so far is returned.
			while (!decompresser.finished() && !decompresser.needsInput() && !decompresser.needsDictionary()) {
				outputBuffer = Arrays.copyOf(outputBuffer, outputBuffer.length * 2);
				resultLength += decompresser.inflate(outputBuffer, resultLength, outputBuffer.length - resultLength);
			}
		}
		catch (DataFormatException e) {
			StringOut.println("Unable to decompress byte array", e);
			return null;
		}
		finally {
			// Frees the inflater's native resources on every path, including the early return.
			decompresser.end();
		}

		String result = null;
		try {
			result = new String(outputBuffer, 0, resultLength, "UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			StringOut.println("Unable to create string from decompressed xml", e);
		}

		if (result != null) {
			long deltaTime = System.nanoTime() - startTime;

			// result.length() counts characters, so for non-ASCII text the logged decompressed
			// length is smaller than the byte count.
			if (Log.isSet(2L)) {
				String text = String.format("original length = %,d bytes, decompressed length = %,d bytes, decompression took %,d nanoseconds",
						compressedSize, result.length(), deltaTime);
				Log.put(null, 2L, text);
			}
		}

		return result;
	}

	/**
	 * convenience method to both convert the string to a compressed byte[] and add it to the message that is passed in
	 *
	 * @param message the message that xml data should be added to
	 * @param xml     the String representation of the raw XML data (non compressed)
	 */
	public static void addXMLContentToMessage(OEMessage message, String xml) throws IllegalArgumentException {
		// Compresses and splits in one call; IllegalArgumentException from either step reaches the
		// caller, and a too-large result leaves the fields already added on the message.
		byte[] compressedData = compress(xml);
		addCompressedDataToMessage(message, compressedData);
	}

	/**
	 * Deflates the UTF-8 bytes of input at the default level in a single deflate call and returns
	 * exactly the compressed bytes.
	 */
	public static byte[] compress(String input) {
		long startTime = System.nanoTime();

		// convert to byte[] for compression
		byte[] inputBuffer;
		try {
			inputBuffer = input.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			log.error("Unable to get UTF-8 byte encoding of xml data", e);
			throw new IllegalArgumentException(e.getMessage());
		}

		// The output buffer is the size of the input and deflate runs once, so the result holds at
		// most as many bytes as the input.
		byte[] outputBuffer = new byte[inputBuffer.length];

		// Compressor with the default level of compression
		Deflater compresser = new Deflater();
		compresser.setInput(inputBuffer);
		compresser.finish();

		// Compress the data
		int compressedDataLength = compresser.deflate(outputBuffer);
		compresser.end();

		// Get only the compressed data portion out as byte[], and not the entire outputBuffer
		byte[] result = new byte[compressedDataLength];
		// Trims to the written length so callers get no unused bytes from the end of the buffer.
		System.arraycopy(outputBuffer, 0, result, 0, compressedDataLength);

		long deltaTime = System.nanoTime() - startTime;
		if (Log.isSet(2L)) {
			String text = String.format("original length = %,d bytes, compressed length = %,d bytes, compression ratio ~ %d:1, " +
					"compression took %,d nanoseconds", inputBuffer.length, compressedDataLength,
					Math.round((double) inputBuffer.length / compressedDataLength), deltaTime);
			Log.put(null, 2L, text);
		}

		return result;
	}

	/**
	 * adds the passed in byte array to the message that is passed in, breaking it up into multiple fields
	 *
	 * @param message       the message that xml data should be added to
	 * @param compressedXML the byte[] of raw XML data - should already be compressed
	 */
	public static void addCompressedDataToMessage(OEMessage message, byte[] compressedXML) throws IllegalArgumentException {
		// Splits the bytes into blocks of at most XML_BLOCK_SIZE, one per field from 759. Example:
		// 100,000 bytes fill fields 759 and 760 with 49,152 each and field 761 with 1,696. An
		// empty array still adds one empty field 759.
		int compressedDataLength = compressedXML.length;
		boolean done = false;
		byte[] payload;
		int offset = 0;

		for (int fieldId = 759; fieldId <= 769; fieldId++) {
			// if data is over 48kB, break it up into other fields (48kB max for each field)
			if (compressedDataLength > XML_BLOCK_SIZE) {
				payload = new byte[XML_BLOCK_SIZE];
			}
			else {
				payload = new byte[compressedDataLength];
			}

			System.arraycopy(compressedXML, offset, payload, 0, payload.length);
			log.debug("field= " + fieldId + " length: " + payload.length);
			message.addField(new OEFieldData(fieldId, payload));

			compressedDataLength -= payload.length;

			if (compressedDataLength <= 0) {
				done = true;
				break;
			}

			// offset advances by a full block, which matches the data because only the last block
			// can be shorter.
			offset += XML_BLOCK_SIZE;
		}

		// if we broke out of the loop but didn't get all the data, then the strategy cannot be put in the field list (too big)
		if (!done) {
			log.error(XML_TOO_BIG_MSG);
			throw new IllegalArgumentException(XML_TOO_BIG_MSG);
		}
	}

	/*
	 * enforceMacroTranslation has a default value of false. If set to true, Algogenetics will not execute unless
	 * all macros can be translated for sending to an exchange. 
	 */
	public static boolean enforceMacroTranslation() {
		return enforceMacroTranslation;
	}

	/**
	 * Applies process-wide to every later call of enforceMacroTranslation().
	 */
	public static void setEnforceMacroTranslation(boolean enforceMacroTranslation) {
		AGModel.enforceMacroTranslation = enforceMacroTranslation;
	}

}
