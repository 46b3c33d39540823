/*
 * Builds and caches per-destination metadata for extra order fields, parsed from the custom FIX
 * info message that the server connection supplies for each destination. On first use,
 * initMappings runs doInit once under a lock. doInit queries each destination with the none and
 * dummy ex-destinations, which fills the show-always and no-algo tables keyed by destination and
 * parses every strategy definition into algoMapping keyed by destination~exDestination. Each
 * strategy is then combined into mainDestExDestInfoMap. getInfo merges the show-always entries
 * with either the no-algo entries or one strategy's entries, ORs their bit flags and caches the
 * result, while clearEntries empties every table so the next call rebuilds from the server.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.NStringTokenizer;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class OEDestinationExtraInfoMapping
{
	/*	This class, when indexed by destination name, returns a Map that provides the ExtraInfo meta-data. */

	private static final String DELIMITER = "~";
	/**
	 * Replaces a blank or none-valued destination or ex-destination inside keys, so destination d1
	 * with the none ex-destination maps to D1~[NONE].
	 */
	private static final String NONE_KEY = "[NONE]";
	/**
	 * Ex-destination that doInit passes to getInfo to force a destination's strategy fields to be
	 * parsed into algoMapping; getInfo never stores its combined result for this value in
	 * mainDestExDestInfoMap.
	 */
	private static final String DUMMY_TOKEN = "dummyToken";

	/**
	 * Holds the combined results built by getInfo; getInfo hands out clone() results, not these
	 * instances.
	 */
	private final Map<String, OEDestinationExtraInfo> mainDestExDestInfoMap; // dest~exDest → destinationExtraInfo
	/**
	 * Filled wholesale by the 3-argument getExtraInfo: one parse of a destination's message stores
	 * every strategy it defines, not only the one asked for.
	 */
	private final Map<String, OEDestinationExtraInfo> algoMapping; // dest~exDest → algo destinationExtraInfo
	/**
	 * Keyed by upper-case trimmed destination alone; holds visible entries flagged show-always but
	 * not show-no-algo, or an empty placeholder when the destination has no FIX info, so the
	 * server is not queried again.
	 */
	private final Map<String, OEDestinationExtraInfo> destShowAlwaysInfoMapping; // dest → destinationExtraInfo
	/**
	 * Same keying as the show-always table; holds the visible entries flagged show-no-algo, or an
	 * empty placeholder.
	 */
	private final Map<String, OEDestinationExtraInfo> destNoAlgoInfoMapping; // dest → destinationExtraInfo

	/**
	 * Guards the one-time build in initMappings and the reset in clearEntries; being reentrant
	 * lets doInit's nested calls back into initMappings take it again on the same thread.
	 */
	private final Lock dataLock = new ReentrantLock();
	private boolean isInitialized;
	/**
	 * Set while doInit runs, so nested initMappings calls made by doInit's own lookups return at
	 * once instead of starting a second build.
	 */
	private boolean isInitializing;

	public OEDestinationExtraInfoMapping()
	{
		super();
		destShowAlwaysInfoMapping = new ConcurrentHashMap<String, OEDestinationExtraInfo>();
		destNoAlgoInfoMapping = new ConcurrentHashMap<String, OEDestinationExtraInfo>();
		algoMapping = new ConcurrentHashMap<String, OEDestinationExtraInfo>();
		mainDestExDestInfoMap = new ConcurrentHashMap<String, OEDestinationExtraInfo>();
		isInitialized = false;
		isInitializing = false;
	}

	/**
	 * Returns the same live algoMapping as getAlgoMapping, the field itself, so later parsing and
	 * clearEntries show through to the caller.
	 */
	public Map<String, OEDestinationExtraInfo> getMapping()
	{
		initMappings();
		return algoMapping;
	}

	public Map<String, OEDestinationExtraInfo> getAlgoMapping()
	{
		initMappings();
		return algoMapping;
	}

	/**
	 * Returns the show-always table keyed by destination only, not algo entries.
	 */
	public Map<String, OEDestinationExtraInfo> getDestAndAlgoMapping()
	{
		initMappings();
		return destShowAlwaysInfoMapping;
	}

	public Map<String, OEDestinationExtraInfo> getDestOnlyMapping()
	{
		initMappings();
		return destNoAlgoInfoMapping;
	}
	
	/**
	 * Returns the cache of combined destination~exDestination results; entries that getInfo adds
	 * after the build appear in it too.
	 */
	public Map<String, OEDestinationExtraInfo> getDestExDestMapping() {
		initMappings();
		return mainDestExDestInfoMap;		
	}

	/**
	 * Double-checked lazy build: the second check inside the lock stops a thread that waited from
	 * building again, and the isInitializing test skips the nested calls made during doInit on the
	 * owning thread. If doInit throws, isInitialized stays false and isInitializing is reset, so
	 * the next call tries again.
	 */
	private void initMappings()
	{
		if (isInitialized == false)
		{
			dataLock.lock();

			try
			{
				if (isInitialized == false && isInitializing == false)
				{
					isInitializing = true;
					try
					{
						doInit();
						isInitialized = true;
					}
					finally
					{
						isInitializing = false;
					}
				}
			}
			finally
			{
				dataLock.unlock();
			}
		}
	}

	/**
	 * Fills the tables in two passes. The first pass uses the none ex-destination to load each
	 * destination's show-always and no-algo entries and the dummy ex-destination to parse all its
	 * strategies into algoMapping; the second builds the combined entry for each parsed strategy
	 * so later getInfo calls hit the cache.
	 */
	private void doInit()
	{
		OEDestinations destinations = OEServerConnection.getDestinations();
		Enumeration<OEField> iterator = destinations == null ? null : destinations.findDestinations();// all
																									 // destinations
		if (iterator != null)
		{
			while (iterator.hasMoreElements())
			{
				OEFieldDestination destField = (OEFieldDestination) iterator.nextElement();
				getInfo(destField.getDestination(), OrderEntryStrings.NONE_STRING);
				getInfo(destField.getDestination(), DUMMY_TOKEN);
			}
		}
		// build the combined info for every algo entry found above
		for (String key : algoMapping.keySet())
		{
			OEDestinationExtraInfo algoInfo = algoMapping.get(key);
			String exdest = algoInfo.getExDestination();
			// Skips strategies whose ex-destination equals the dummy token, since getInfo would
			// not cache them anyway.
			if (DUMMY_TOKEN.equalsIgnoreCase(exdest))
				continue;
			// getInfo can add further algoMapping entries while this loop runs; the
			// ConcurrentHashMap key set iterator tolerates that without
			// ConcurrentModificationException.
			getInfo(algoInfo.getDestination(), algoInfo.getExDestination());
		}
	}

	/**
	 * Stores info under its normalized destination~exDestination key; a second info for the same
	 * pair replaces the first.
	 */
	private void addInfo(OEDestinationExtraInfo info, Map<String, OEDestinationExtraInfo> mapping)
	{
		String destination = info.getDestination();
		String exDestination = info.getExDestination();
		String mapkey = getDestExDestKey(destination, exDestination);
		mapping.put(mapkey, info);
	}

	/**
	 * Returns a clone of the cached combined info for a destination and ex-destination, building
	 * it on a cache miss; null only for a null or empty destination. A blank or none
	 * ex-destination merges show-always with no-algo entries, any other merges show-always with
	 * that strategy's entries, and the bit flags are the OR of both parts, e.g. 0x2 and 0x8 give
	 * 0xA.
	 */
	public OEDestinationExtraInfo getInfo(String destination, String exDestination)
	{
		if (destination == null || destination.length() == 0)
		{
			return null;
		}
		String mapkey = getDestExDestKey(destination, exDestination);

		OEDestinationExtraInfo returnInfo = mainDestExDestInfoMap.get(mapkey);

		if (returnInfo == null)
		{
			returnInfo = new OEDestinationExtraInfo();

			// Blank or none ex-destination is normalized to NONE_STRING so the stored info agrees
			// with the key, which getDestExDestKey already maps to [NONE].
			if (Util.isEmpty(exDestination, true) || OrderEntryStrings.NONE_STRING.equalsIgnoreCase(exDestination))
			{ // [NONE] destination
				exDestination = OrderEntryStrings.NONE_STRING;
				OEDestinationExtraInfo destShowAlwaysInfo = getDestinationShowAlwaysInfo(destination);
				OEDestinationExtraInfo destNoAlgoInfo = getDestinationNoAlgoInfo(destination);
				returnInfo.addEntries(destShowAlwaysInfo);
				returnInfo.addEntries(destNoAlgoInfo);
				// Only sorted here; the strategy branch below also calls refreshOrdinals after
				// merging.
				returnInfo.sortEntryListByOrdinal();
				long flags = 0;
				if (destShowAlwaysInfo != null)
				{
					flags |= destShowAlwaysInfo.getBitFlags();
				}
				if (destNoAlgoInfo != null)
				{
					flags |= destNoAlgoInfo.getBitFlags();
				}
				returnInfo.setBitFlags(flags);
			}
			else
			{
				// Get Info for all entries to be shown (Regardless of whether they go to algo or no algo)
				OEDestinationExtraInfo destShowAlwaysInfo = getDestinationShowAlwaysInfo(destination);
				// Sort entries by ordinal in order to get the entries in the correct order when refreshOrdinals is called
				// below. Otherwise entries following those that does not have a set ordinal will be placed out of order.
				if (destShowAlwaysInfo != null)
				{
					destShowAlwaysInfo.sortEntryListByOrdinal();
				}

				// Get Info for Algo Only entries that should be shown with this destination (Each of these entry's names
				// match a
				// specific Algo name for the current destination)
				OEDestinationExtraInfo destAlgoOnlyInfo = getAlgoOnlyInfo(destination, exDestination);
				if (destAlgoOnlyInfo != null)
				{
					destAlgoOnlyInfo.sortEntryListByOrdinal();
				}

				returnInfo.addEntries(destShowAlwaysInfo);
				returnInfo.addEntries(destAlgoOnlyInfo);
				returnInfo.refreshOrdinals();
				long flags = 0;
				if (destShowAlwaysInfo != null)
				{
					flags |= destShowAlwaysInfo.getBitFlags();
				}
				if (destAlgoOnlyInfo != null)
				{
					flags |= destAlgoOnlyInfo.getBitFlags();
				}
				returnInfo.setBitFlags(flags);
			}

			// The destination is stored as passed, not upper-cased, while the key is upper-cased;
			// exDestination is NONE_STRING in the none case.
			returnInfo.setDestination(destination);
			returnInfo.setExDestination(exDestination);
			// keep the dummy destination Info out of the mainDestExDestInfoMap.
			if (!DUMMY_TOKEN.equalsIgnoreCase(exDestination))
			{
				mainDestExDestInfoMap.put(mapkey, returnInfo);
			}
		}

		if (returnInfo != null)
		{
			// Callers receive the clone() result rather than the cached reference.
			returnInfo = returnInfo.clone();
		}

		return returnInfo;
	}

	/**
	 * Visible entries flagged show-no-algo for a destination, through the per-destination cache.
	 */
	private OEDestinationExtraInfo getDestinationNoAlgoInfo(String destination)
	{
		return getExtraInfo(destination, false, true, destNoAlgoInfoMapping);
	}

	/**
	 * Visible entries flagged show-always but not show-no-algo, through the per-destination cache.
	 */
	private OEDestinationExtraInfo getDestinationShowAlwaysInfo(String destination)
	{
		return getExtraInfo(destination, true, false, destShowAlwaysInfoMapping);
	}

	/**
	 * Entries of one strategy, through algoMapping.
	 */
	private OEDestinationExtraInfo getAlgoOnlyInfo(String destination, String exDestination)
	{
		return getExtraInfo(destination, exDestination, algoMapping);
	}

	/**
	 * Looks up per-destination entries in map by upper-case trimmed destination and, on a miss,
	 * builds them from the 6676 tag table of the destination's custom FIX info. The two flags pick
	 * which entries are kept; with both set, an entry flagged both ways is added once, by the
	 * first test. Whatever is built, including an empty placeholder when the destination or its
	 * message is missing, is cached, so the server is asked once per destination.
	 */
	private OEDestinationExtraInfo getExtraInfo(String destination, boolean showAlways, boolean showNoAlgo,
			Map<String, OEDestinationExtraInfo> map)
	{
		if (Util.isEmpty(destination))
		{
			return null;
		}

		// Calls made during doInit return here without rebuilding, because isInitializing is set.
		initMappings();

		String tmpDestination = destination.toUpperCase().trim();
		OEDestinationExtraInfo returnInfo = null;
		if (map != null)
		{
			// The key is upper-cased and trimmed, so " d1 " and "D1" share an entry.
			returnInfo = map.get(tmpDestination);
		}

		if (returnInfo == null)
		{
			OEDestinations destinations = OEServerConnection.getDestinations();
			OEFieldDestination fieldDestination = destinations == null ? null : destinations.findDestination(tmpDestination);
			if (fieldDestination != null)
			{
				OEMessage message = fieldDestination.getCustomFixInfo();

				if (message != null)
				{
					OEDestinationExtraInfo info = new OEDestinationExtraInfo();
					info.setDestination(tmpDestination);

					// Get collection of FIX Tags from the destination's custom FIX info
					Map<Integer, OEDestinationExtraInfoEntry> hashMap = getV3FixTags(message);
					// iterate through all FIX Tags, keeping only the visible ones that match the requested kind
					Iterator<OEDestinationExtraInfoEntry> entryIterator = hashMap.values().iterator();
					// Values come from a HashMap, so entries are added in no set order; getInfo
					// sorts them by ordinal afterwards.
					while (entryIterator.hasNext())
					{
						OEDestinationExtraInfoEntry entry = entryIterator.next();
						if (showNoAlgo)
						{
							if (entry.isHidden() == false && entry.isShowNoAlgo())
							{
								info.addEntry(entry);
							}
						}
						if (showAlways)
						{
							if (entry.isHidden() == false && entry.isShowAlways() && entry.isShowNoAlgo() == false)
							{
								info.addEntry(entry);
							}
						}
					}
					if (map != null)
					{
						map.put(tmpDestination, info);
					}
	
					returnInfo = info;
				}
			}

			if (returnInfo == null)
			{
				// No destination or no FIX info: an empty placeholder is cached so repeated
				// lookups skip the server.
				OEDestinationExtraInfo placeHolderInfo = new OEDestinationExtraInfo();
				placeHolderInfo.setDestination(tmpDestination);
				placeHolderInfo.setEmpty(true);
				if (map != null)
				{
					map.put(tmpDestination, placeHolderInfo);
				}
				returnInfo = placeHolderInfo;
			}
		}

		if (returnInfo != null)
		{
			returnInfo = returnInfo.clone();
		}

		return returnInfo;
	}

	/**
	 * Looks up one strategy's info in mapping by destination~exDestination. On a miss it parses
	 * every strategy the destination's message defines into mapping and looks again; a pair still
	 * absent yields null and leaves nothing cached, so a later call parses the message again. Both
	 * arguments must be non-null.
	 */
	private OEDestinationExtraInfo getExtraInfo(String destination, String exDestination,
			Map<String, OEDestinationExtraInfo> mapping)
	{
		initMappings();

		String tmpDestination = destination.toUpperCase().trim();
		String tmpExDestination = exDestination.toUpperCase().trim();
		String mapkey = getDestExDestKey(tmpDestination, tmpExDestination);

		OEDestinationExtraInfo returnInfo = mapping.get(mapkey);
		if (returnInfo == null)
		{
			OEDestinations destinations = OEServerConnection.getDestinations();
			if (destinations != null)
			{
				OEFieldDestination fieldDestination = destinations.findDestination(tmpDestination);
				if (fieldDestination != null)
				{
					OEMessage message = fieldDestination.getCustomFixInfo();
					if (message != null)
					{
						// Order matters: addInfo replaces by key, so a strategy defined in more
						// than one of these fields keeps the definition from the last one read,
						// the 6755 field.
						addEntries(message, tmpDestination, 6488, mapping);
						addEntries(message, tmpDestination, 6671, mapping);
						addEntriesV3(message, tmpDestination, 6696, mapping);
						addEntriesV4(message, tmpDestination, 6755, mapping);

						returnInfo = mapping.get(mapkey);
					}
				}
			}

			if (returnInfo == null)
			{
				OEDestinationExtraInfo placeHolderInfo = new OEDestinationExtraInfo();
				placeHolderInfo.setDestination(tmpDestination);
				placeHolderInfo.setExDestination(tmpExDestination);
				placeHolderInfo.setEmpty(true);
			}
		}

		if (returnInfo != null)
		{
			returnInfo = returnInfo.clone();
		}

		return returnInfo;
	}

	/**
	 * Parses each string field with the given ID as a V2 strategy definition and stores the result
	 * under its destination~exDestination key.
	 */
	private void addEntries(OEMessage message, String destination, int fieldID, Map<String, OEDestinationExtraInfo> mapping)
	{
		Enumeration<OEField> enumeration = message.findFields(fieldID);
		while (enumeration.hasMoreElements())
		{
			OEFieldString field = (OEFieldString) enumeration.nextElement();
			if (field != null)
			{
				String fieldString = field.getString();
				if (fieldString != null)
				{
					OEDestinationExtraInfo oeDestinationExtraInfo = createEntries_V2(message, destination, fieldString);
					
					if(oeDestinationExtraInfo != null)
						addInfo(oeDestinationExtraInfo, mapping);
				}

			}
		}
	}

	/**
	 * Builds the V3 tag table from every 6676 field, keyed by the first pipe token; a repeated key
	 * keeps the last row. Each entry's ordinal is taken from its getExDestTagID().
	 */
	private Map<Integer, OEDestinationExtraInfoEntry> getV3FixTags(OEMessage message)
	{
		Map<Integer, OEDestinationExtraInfoEntry> fixTagHashMap = new HashMap<Integer, OEDestinationExtraInfoEntry>();
		Enumeration<OEField> enumeration = message.findFields(6676);

		while (enumeration.hasMoreElements())
		{
			OEFieldString field = (OEFieldString) enumeration.nextElement();
			if (field != null)
			{
				String fieldString = field.getString();
				OEDestinationExtraInfoEntry entry = parseV3FieldString(fixTagHashMap, fieldString);
				if (entry != null)
				{
					entry.setOrdinal(entry.getExDestTagID());
				}
			}

		}
		return fixTagHashMap;
	}

	/**
	 * Parses one row of the form exDestTagID|fixTag|title|type, optionally followed by options,
	 * display options, select flag and comment in that order; e.g. 12|5001|Urgency|T gives key 12,
	 * FIX tag 5001, title Urgency and type T. A non-numeric ID or FIX tag prints the exception,
	 * adds nothing and returns null.
	 */
	private OEDestinationExtraInfoEntry parseV3FieldString(Map<Integer, OEDestinationExtraInfoEntry> fixTagHashMap,
			String fieldString)
	{
		OEDestinationExtraInfoEntry returnEntry = null;
		if (fieldString != null)
		{
			try
			{
				OEDestinationExtraInfoEntry extraInfoEntry = new OEDestinationExtraInfoEntry();
				NStringTokenizer tokenizer = new NStringTokenizer(fieldString, "|");
				String exDestTagIDString = tokenizer.nextToken();
				int exDestTagID = USNumberFormatUtil.parseInt(exDestTagIDString);
				extraInfoEntry.setExDestTagIDV2(exDestTagID);

				String fixTagString = tokenizer.nextToken();
				int fixTagID = USNumberFormatUtil.parseInt(fixTagString);
				extraInfoEntry.setFixTagID(fixTagID);

				String description = tokenizer.nextToken();
				extraInfoEntry.setTitle(description);

				String type = tokenizer.nextToken();
				extraInfoEntry.setType(type);

				if (tokenizer.hasMoreTokens())
				{
					String values = tokenizer.nextToken();
					extraInfoEntry.setOptions(values);

					// The first option becomes the default; a single option leaves only that
					// default and clears the option list.
					String[] options = extraInfoEntry.getOptions();
					if (options != null && options.length > 0)
					{
						extraInfoEntry.setDefaultValue(options[0]);
					}
					if (options != null && options.length == 1)
					{
						extraInfoEntry.setOptions((String[]) null);
					}
				}
				if (tokenizer.hasMoreTokens())
				{
					String displayOptions = tokenizer.nextToken();
					extraInfoEntry.setDisplayOptions(displayOptions);
				}
				if (tokenizer.hasMoreTokens())
				{
					String selectFlag = tokenizer.nextToken();
					extraInfoEntry.setFlag(selectFlag);
				}
				if (tokenizer.hasMoreTokens())
				{
					String comment = tokenizer.nextToken();
					extraInfoEntry.setComment(comment);
				}
				// Records the field ID of the V3 strategy format on the entry.
				extraInfoEntry.setVersion(6696);
				fixTagHashMap.put(exDestTagID, extraInfoEntry);
				returnEntry = extraInfoEntry;
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
		}
		return returnEntry;
	}

	/**
	 * Parses each strategy string in fieldID against the V3 tag table. Tokens split on both '~'
	 * and ':', the first naming the strategy and the rest being tag or tag*flags; e.g.
	 * VWAP~12*0x4:13 gives entry 12 with flags 4, then entry 13, with ordinals 0 and 1. Tag IDs
	 * absent from the table are skipped without using up an ordinal, and the last info built is
	 * returned.
	 */
	private OEDestinationExtraInfo addEntriesV3(OEMessage message, String destination, int fieldID,
			Map<String, OEDestinationExtraInfo> mapping)
	{
		OEDestinationExtraInfo info = null;

		Map<Integer, OEDestinationExtraInfoEntry> hashMap = getV3FixTags(message);

		Enumeration<OEField> fieldEnumeration = message.findFields(fieldID);
		while (fieldEnumeration.hasMoreElements())
		{
			OEFieldString field = (OEFieldString) fieldEnumeration.nextElement();
			if (field != null)
			{
				String fieldString = field.getString();
				if (fieldString != null)
				{
					StringTokenizer tokenizer = new StringTokenizer(fieldString, "~:");
					info = new OEDestinationExtraInfo();
					if (tokenizer.hasMoreTokens())
					{
						String exDestString = tokenizer.nextToken();
						info.setDestination(destination);
						info.setExDestination(exDestString);
						int ordinal = 0;

						while (tokenizer.hasMoreTokens())
						{
							String token = tokenizer.nextToken(); // tag*flag (new) or just tag (old)
							if (token != null)
							{
								try
								{
									OEDestinationExtraInfoEntry entry = cloneEntryAndSetFlag(hashMap, token);
									if (entry != null)
									{
										entry.setAlgoName(exDestString);
										entry.setOrdinal(ordinal++);
										info.addEntry(entry);
									}
								}
								catch (Exception e)
								{
									e.printStackTrace();
									ServerMessageEvent event = new ServerMessageEvent(new Object(),
											8,
											1005, 30, "Destination "
													+ destination + " Strategy " + exDestString + " contains bad data.");
									EventRegistry.postEvent("ServerMessage", event);
								}
							}
						}

						addInfo(info, mapping);
					}
				}

			}
		}

		return info;
	}
	
	/**
	 * Same table as getV3FixTags, read from the same 6676 fields, but rows carry version 6755 and
	 * ordinals are left for addEntriesV4 to assign.
	 */
	private Map<Integer, OEDestinationExtraInfoEntry> getV4FixTags(OEMessage message)
	{
		Map<Integer, OEDestinationExtraInfoEntry> fixTagHashMap = new HashMap<Integer, OEDestinationExtraInfoEntry>();
		Enumeration<OEField> enumeration = message.findFields(6676);

		while (enumeration.hasMoreElements())
		{
			OEFieldString field = (OEFieldString) enumeration.nextElement();
			if (field != null)
			{
				String fieldString = field.getString();
				parseV4FieldString(fixTagHashMap, fieldString);
			}
		}
		return fixTagHashMap;
	}
	
	/**
	 * Same row layout as parseV3FieldString; differs only in the version it records and in
	 * returning nothing.
	 */
	private void parseV4FieldString(Map<Integer, OEDestinationExtraInfoEntry> fixTagHashMap, String fieldString)
	{
		if (fieldString != null)
		{
			try
			{
				OEDestinationExtraInfoEntry extraInfoEntry = new OEDestinationExtraInfoEntry();
				NStringTokenizer tokenizer = new NStringTokenizer(fieldString, "|");
				String exDestTagIDString = tokenizer.nextToken();
				int exDestTagID = USNumberFormatUtil.parseInt(exDestTagIDString);
				extraInfoEntry.setExDestTagIDV2(exDestTagID);

				String fixTagString = tokenizer.nextToken();
				int fixTagID = USNumberFormatUtil.parseInt(fixTagString);
				extraInfoEntry.setFixTagID(fixTagID);

				String description = tokenizer.nextToken();
				extraInfoEntry.setTitle(description);

				String type = tokenizer.nextToken();
				extraInfoEntry.setType(type);

				if (tokenizer.hasMoreTokens())
				{
					String values = tokenizer.nextToken();
					extraInfoEntry.setOptions(values);

					String[] options = extraInfoEntry.getOptions();
					if (options != null && options.length > 0)
					{
						extraInfoEntry.setDefaultValue(options[0]);
					}
					if (options != null && options.length == 1)
					{
						extraInfoEntry.setOptions((String[]) null);
					}
				}
				if (tokenizer.hasMoreTokens())
				{
					String displayOptions = tokenizer.nextToken();
					extraInfoEntry.setDisplayOptions(displayOptions);
				}
				if (tokenizer.hasMoreTokens())
				{
					String selectFlag = tokenizer.nextToken();
					extraInfoEntry.setFlag(selectFlag);
				}
				if (tokenizer.hasMoreTokens())
				{
					String comment = tokenizer.nextToken();
					extraInfoEntry.setComment(comment);
				}
				extraInfoEntry.setVersion(6755);
				fixTagHashMap.put(exDestTagID, extraInfoEntry);
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Parses V4 strategy strings like addEntriesV3, except the strategy name may carry its own
	 * flags; e.g. VWAP*0x10~12*2 sets the info flags to 16 and entry 12's flags to 2.
	 */
	private OEDestinationExtraInfo addEntriesV4(OEMessage message, String destination, int fieldID,
			Map<String, OEDestinationExtraInfo> mapping)
	{
		OEDestinationExtraInfo info = null;

		Map<Integer, OEDestinationExtraInfoEntry> hashMap = getV4FixTags(message);

		Enumeration<OEField> fieldEnumeration = message.findFields(fieldID);
		while (fieldEnumeration.hasMoreElements())
		{
			OEFieldString field = (OEFieldString) fieldEnumeration.nextElement();
			if (field != null)
			{
				String fieldString = field.getString();
				if (fieldString != null)
				{
					StringTokenizer tokenizer = new StringTokenizer(fieldString, "~:");
					info = new OEDestinationExtraInfo();
					if (tokenizer.hasMoreTokens())
					{
						String exDestStringWithFlags = tokenizer.nextToken();
						
						// Splits the name from its flags on '*'; without a '*' the flags stay 0,
						// and a decimal value that fails to parse also leaves 0.
						StringTokenizer algotokenizer = new StringTokenizer(exDestStringWithFlags, "*");
						String exDestString = algotokenizer.nextToken();
						long exDestTagBitFlag = 0;
						if(algotokenizer.hasMoreTokens())
						{
							String bitToken = algotokenizer.nextToken();
							if(bitToken != null) 
							{
								if(bitToken.startsWith("0x")) {
									exDestTagBitFlag = Long.parseLong(bitToken.substring(2), 16);
								} else {
									try {
										exDestTagBitFlag = Long.parseLong(bitToken);
									} catch(NumberFormatException e) {
										// ignore
									}
								}	
							}
						}
						
						info.setDestination(destination);
						info.setExDestination(exDestString);
						info.setBitFlags(exDestTagBitFlag);
						int ordinal = 0;

						while (tokenizer.hasMoreTokens())
						{
							String token = tokenizer.nextToken(); // tag*flag (new) or just tag (old)
							if (token != null)
							{
								try
								{
									OEDestinationExtraInfoEntry entry = cloneEntryAndSetFlag(hashMap, token);
									if (entry != null)
									{
										entry.setAlgoName(exDestString);
										entry.setOrdinal(ordinal++);
										info.addEntry(entry);
									}
								}
								catch (Exception e)
								{
									e.printStackTrace();
									ServerMessageEvent event = new ServerMessageEvent(new Object(),
											8,
											1005, 30, "Destination "
													+ destination + " Strategy " + exDestString + " contains bad data.");
									EventRegistry.postEvent("ServerMessage", event);
								}
							}
						}

						addInfo(info, mapping);
					}
				}
			}
		}
		return info;
	}
	
	/**
	 * Turns tag or tag*flags into a clone() of the table entry for that tag; e.g. 12*0x4 gives
	 * entry 12 with flags 4 and 12*12 gives flags 12. Returns null for an empty string or an
	 * unknown tag, and without a flags part the clone keeps its own flags. Malformed flags throw
	 * NumberFormatException to the caller, whose catch reports the strategy as bad data.
	 */
	private OEDestinationExtraInfoEntry cloneEntryAndSetFlag(Map<Integer, OEDestinationExtraInfoEntry> hashMap, String idFlagString)
	{
		OEDestinationExtraInfoEntry returnEntry = null;
		if (idFlagString != null && idFlagString.length() > 0)
		{
			StringTokenizer tokenizer = new StringTokenizer(idFlagString, "*");
			String idString = tokenizer.nextToken();
			String bitToken = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : null;
			long exDestTagBitFlag = 0;
			
			if (idString != null)
			{
				returnEntry =  hashMap.get(Util.parseInt(idString));
				if(returnEntry != null) {
					// The caller's per-strategy settings, such as algo name and ordinal, go onto
					// this clone() result, not onto the table entry.
					returnEntry = (OEDestinationExtraInfoEntry) returnEntry.clone();
					if (bitToken != null) {
						if(bitToken.startsWith("0x")) {
							exDestTagBitFlag = Long.parseLong(bitToken.substring(2), 16);
							
						} else {
							exDestTagBitFlag = Long.parseLong(bitToken);
						}
						returnEntry.setBitFlags(exDestTagBitFlag);
					}
				}
			}
		}
		return returnEntry;
	}

	private OEDestinationExtraInfo createEntries(OEMessage message, String destination, String fieldString)
	{
		System.out.println("createEntries");
		OEDestinationExtraInfo info = null;

		StringTokenizer tokenizer = new StringTokenizer(fieldString, "~:");
		if (tokenizer.hasMoreTokens())
		{
			info = new OEDestinationExtraInfo();

			String exDestString = tokenizer.nextToken();
			info.setDestination(destination);
			info.setExDestination(exDestString);

			while (tokenizer.hasMoreElements())
			{
				OEDestinationExtraInfoEntry extraInfoEntry = new OEDestinationExtraInfoEntry();
				info.addEntry(extraInfoEntry);

				String exDestTagString = tokenizer.nextToken();
				try
				{
					int exDestTagID = USNumberFormatUtil.parseInt(exDestTagString);
					extraInfoEntry.setExDestTagID(exDestTagID);

					OEField fixTagField = message.findField(exDestTagID);
					if (fixTagField instanceof OEFieldString)
					{
						String fixTagString = ((OEFieldString) fixTagField).getString();
						int fixTagID = USNumberFormatUtil.parseInt(fixTagString);
						extraInfoEntry.setFixTagID(fixTagID);
					}

					OEField descriptionField = message.findField(exDestTagID + 1);
					if (descriptionField instanceof OEFieldString)
					{
						String descriptionString = ((OEFieldString) descriptionField).getString();
						extraInfoEntry.setTitle(descriptionString);
					}

					OEField optionsField = message.findField(exDestTagID + 2);
					if (optionsField instanceof OEFieldString)
					{
						String optionsString = ((OEFieldString) optionsField).getString();
						extraInfoEntry.setOptions(optionsString);

						String[] options = extraInfoEntry.getOptions();
						if (options != null && options.length > 0)
						{
							extraInfoEntry.setDefaultValue(options[0]);
						}
						if (options != null && options.length == 1)
						{
							extraInfoEntry.setOptions((String[]) null);
						}
					}

					OEField typeField = message.findField(exDestTagID + 3);
					if (typeField instanceof OEFieldLong)
					{
						int type = ((OEFieldLong) typeField).getInteger();
						extraInfoEntry.setType(type);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		return info;
	}

	/**
	 * Parses a V2 strategy string: the first token, split on '~' or ':', names the strategy, and
	 * each further token is a base field ID N, optionally with *flags. Field N holds the FIX tag
	 * number as text, N+1 the title, N+2 the options and N+3 a long type, so 5000*0x2 reads fields
	 * 5000 to 5003 and sets flags 2. Returns null if the string has no tokens.
	 */
	private OEDestinationExtraInfo createEntries_V2(OEMessage message, String destination, String fieldString)
	{
		OEDestinationExtraInfo info = null;

		StringTokenizer tokenizer = new StringTokenizer(fieldString, "~:");
		if (tokenizer.hasMoreTokens())
		{
			info = new OEDestinationExtraInfo();

			String exDestString = tokenizer.nextToken();
			info.setDestination(destination);
			info.setExDestination(exDestString);
			int ordinal = 0;

			while (tokenizer.hasMoreElements())
			{
				OEDestinationExtraInfoEntry extraInfoEntry = new OEDestinationExtraInfoEntry();

				String exDestTagString = tokenizer.nextToken();
				long exDestTagBitFlag = 0;
				StringTokenizer pairTokenizer = new StringTokenizer(exDestTagString, "*");
				if (pairTokenizer.hasMoreElements())
				{
					String token = pairTokenizer.nextToken();
					exDestTagString = token;
					if (pairTokenizer.hasMoreElements())
					{
						token = pairTokenizer.nextToken();
						String hexPrefix = "0x";
						try
						{
							if (token != null)
							{
								if (token.startsWith(hexPrefix))
								{
									token = token.substring(2);
									exDestTagBitFlag = Long.parseLong(token, 16);
								}
								else
								{
									exDestTagBitFlag = Long.parseLong(token);
								}
							}
						}
						catch (Exception e)
						{
							StringOut.printException(e);
						}
					}
				}

				try
				{
					// If N does not parse, none of the fields below are read for this entry.
					int exDestTagID = USNumberFormatUtil.parseInt(exDestTagString);
					extraInfoEntry.setExDestTagID(exDestTagID);
					extraInfoEntry.setBitFlags(exDestTagBitFlag);

					OEField fixTagField = message.findField(exDestTagID);
					if (fixTagField instanceof OEFieldString)
					{
						String fixTagString = ((OEFieldString) fixTagField).getString();
						int fixTagID = USNumberFormatUtil.parseInt(fixTagString);
						extraInfoEntry.setFixTagID(fixTagID);
					}

					OEField descriptionField = message.findField(exDestTagID + 1);
					if (descriptionField instanceof OEFieldString)
					{
						String descriptionString = ((OEFieldString) descriptionField).getString();
						extraInfoEntry.setTitle(descriptionString);
					}

					OEField optionsField = message.findField(exDestTagID + 2);
					if (optionsField instanceof OEFieldString)
					{
						String optionsString = ((OEFieldString) optionsField).getString();
						extraInfoEntry.setOptions(optionsString);

						String[] options = extraInfoEntry.getOptions();
						if (options != null && options.length > 0)
						{
							extraInfoEntry.setDefaultValue(options[0]);
						}
						if (options != null && options.length == 1)
						{
							extraInfoEntry.setOptions((String[]) null);
						}
					}

					OEField typeField = message.findField(exDestTagID + 3);
					if (typeField instanceof OEFieldLong)
					{
						int type = ((OEFieldLong) typeField).getInteger();
						extraInfoEntry.setType(type);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				// indicate the index for how this field will be listed
				extraInfoEntry.setOrdinal(ordinal++);
				info.addEntry(extraInfoEntry);
			}
		}
		return info;
	}

	public void createDefaults()
	{
	}

	/**
	 * Empties all four tables under the lock and clears isInitialized, so the next getter or
	 * lookup runs doInit again against the current server data.
	 */
	public void clearEntries()
	{
		dataLock.lock();
		try
		{
			algoMapping.clear();
			destNoAlgoInfoMapping.clear();
			destShowAlwaysInfoMapping.clear();
			mainDestExDestInfoMap.clear();
			isInitialized = false;
		}
		finally
		{
			dataLock.unlock();
		}
	}

	/**
	 * Normalizes a destination and ex-destination into a cache key: blank or none values become
	 * [NONE], the rest is upper-cased and trimmed. For example (" d1 ", NONE_STRING) gives
	 * D1~[NONE] and ("d1", "vwap") gives D1~VWAP.
	 */
	private String getDestExDestKey(String dest, String exDest)
	{
		if (Util.isEmpty(dest, true) || OrderEntryStrings.NONE_STRING.equalsIgnoreCase(dest))
		{
			dest = NONE_KEY;
		}
		if (Util.isEmpty(exDest, true) || OrderEntryStrings.NONE_STRING.equalsIgnoreCase(exDest))
		{
			exDest = NONE_KEY;
		}

		return dest.toUpperCase().trim() + DELIMITER + exDest.toUpperCase().trim();
	}
}
