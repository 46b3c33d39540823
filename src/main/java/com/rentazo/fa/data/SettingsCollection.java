/*
 * Holds a user's named settings in a thread-safe map keyed by lower-cased name, so lookups ignore
 * case and a setting added under an existing name replaces the earlier one. Once listCompleted is
 * called with autoRequestBodies on, it queues each setting's body request on one shared background
 * thread and registers itself as a populate listener. settingPopulated then shrinks the pending
 * list, so isListBodiesCompleted turns true only after the list is complete and every queued
 * setting has reported back. Only the settings map survives serialization; domain and user IDs are
 * fetched lazily from a DataSource when first asked for.
 */
package com.rentazo.fa.data;

import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.util.StringComparator;
import com.rentazo.util.StringOut;
import com.rentazo.util.ThreadFactories;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SettingsCollection implements Serializable, NSettingsPopulatedListener, Iterable<SettingsData>
{
	private static final long serialVersionUID = 9177828776170053376L;
	
	/**
	 * Static cache of the home layout name, shared by every collection and filled on the first
	 * getHomeLayout call that finds startup properties.
	 */
	private static String HOME_LAYOUT = null;
	public static final String JPMM_HOME_LAYOUT = "jpmm-home";

	/**
	 * Declares "settings" as the only serialized field, so type, IDs, flags and the pending list
	 * are not written and come back as defaults after a read.
	 */
	private static final ObjectStreamField[] serialPersistentFields = { new ObjectStreamField("settings",
			Hashtable.class) };

	/**
	 * Keys are always the setting's name in lower case: add("Report") can then be found by
	 * get("REPORT").
	 */
	private ConcurrentHashMap<String, SettingsData> settingsHash = new ConcurrentHashMap<>();
	/**
	 * Settings whose bodies were queued by listCompleted and have not yet reported back through
	 * settingPopulated.
	 */
	private List<SettingsData> notCompletedSettings = Collections.synchronizedList(new ArrayList<SettingsData>());
	private boolean listComplete;
	private int type;
	private boolean autoRequestBodies = false;
	private Object settingsHelper;
	private String domainID;
	private CryptStore userID;

	/**
	 * One worker thread for all collections, so body requests from every collection run one at a
	 * time in queue order.
	 */
	private static final ExecutorService reqBodyExecutor = Executors.newSingleThreadExecutor(ThreadFactories.newFactory("RequestSettingsBodyTask"));

	public SettingsCollection()
	{
	}

	public SettingsCollection(String aDomainID, String aUserID)
	{
		domainID = aDomainID;
		userID = new CryptStore(aUserID);
	}

	private void writeObject(ObjectOutputStream out) throws IOException
	{
		// Copies the live map into a Hashtable to match the declared persistent field type.
		ObjectOutputStream.PutField fields = out.putFields();
		fields.put("settings", new Hashtable<>(settingsHash));
		out.writeFields();
	}

	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		// Field initializers do not run when a Serializable class is deserialized, so both
		// collections are rebuilt here; without this settingsHash would be null.
		ObjectInputStream.GetField fields = in.readFields();
		settingsHash = new ConcurrentHashMap<>();
		notCompletedSettings = Collections.synchronizedList(new ArrayList<SettingsData>());
		Hashtable<String, SettingsData> saved = (Hashtable<String, SettingsData>) fields.get("settings", null);
		if (saved != null)
		{
			settingsHash.putAll(saved);
		}
	}

	//---------------------------[getHomeLayout()]--------------------------------

	/**
	 * getHomeLayout
	 *
	 * @Return SettingsData
	 *
	 *	Either get the jpm home layout for Morgan Markets clients, or the layout
	 *	named by the startup property "home.layout" (default "home").
	 */
	public SettingsData getHomeLayout()
	{
		// Branded clients always get the fixed layout name and never touch the cached property.
		if (CompanyBrand.isMorganMarketsClient())
		{
			return get(JPMM_HOME_LAYOUT);
		}

		// If startup properties are still null, HOME_LAYOUT stays null, get(null) returns null and
		// the lookup is retried on the next call.
		if (HOME_LAYOUT == null)
		{
			Properties p = UserDataImpl.getStartupProperties();
			if (p != null)
			{
				HOME_LAYOUT = p.getProperty("home.layout", "home");

				StringOut.println("aliasing "+HOME_LAYOUT+" as home layout");						
			}
		} 
		
		return get(HOME_LAYOUT);
	}


	//---------------------------[add()]--------------------------------

	public void add(SettingsData setting)
	{
		// Nameless settings are dropped silently because a key cannot be built from them.
		if (setting == null || setting.getName() == null)
		{
			return;
		}

		String key = setting.getName().toLowerCase();

		settingsHash.put(key, setting);

	}

	//---------------------------[get()]--------------------------------

	public SettingsData get(String name)
	{
		SettingsData retval = null;

		if (name != null)
		{
			String key = name.toLowerCase();
			retval = settingsHash.get(key);
		}

		return retval;
	}

	//---------------------------[contains()]--------------------------------

	public boolean contains(String name)
	{
		// Unlike get, a null name here throws NullPointerException from toLowerCase.
		String key = name.toLowerCase();
		return settingsHash.containsKey(key);
	}

	//---------------------------[contains()]--------------------------------

	public boolean contains(SettingsData setting)
	{
		String key = setting.getName().toLowerCase();
		return settingsHash.containsKey(key);
	}

	//---------------------------[elements()]--------------------------------

	public Enumeration<SettingsData> elements()
	{
		return settingsHash.elements();
	}

	//---------------------------[size()]--------------------------------

	public int size()
	{
		return settingsHash.size();
	}

	public void removeAll()
	{
		settingsHash.clear();
	}

	//	-----------------------------------------------------------------------
	//	remove a settingsData object from the hash table
	//	-----------------------------------------------------------------------
	public void remove(SettingsData setting)
	{
		String key = setting.getName().toLowerCase();
		settingsHash.remove(key);
	}

	//---------------------------[setType()]--------------------------------

	protected void setType(int aValue)
	{
		type = aValue;
	}

	//---------------------------[getType()]--------------------------------

	public int getType()
	{
		return type;
	}

	//---------------------------[getSettingNames()]--------------------------------

	public String[] getSettingNames()
	{
		List<String> list = getSettingNamesNoSort();
		// Sorts a fresh list built from the map values, so the map itself is untouched.
		Collections.sort(list, new StringComparator());

		String[] retval = new String[list.size()];
		retval = list.toArray(retval);
		return retval;
	}  //end getSettingNames

	public List<String> getSettingNamesNoSort()
	{
		ArrayList<String> retval = new ArrayList<>();

		// Uses this class's iterator, so names come back in the map's unspecified order with their
		// original case.
		forEach(sd -> retval.add(sd.getName()));

		return retval;
	}

	//---------------------------[isAutoRequestBodies()]--------------------------------

	public boolean isAutoRequestBodies()
	{
		return autoRequestBodies;
	}

	//---------------------------[setAutoRequestBodies()]--------------------------------

	public void setAutoRequestBodies(boolean autoRequestBodies)
	{
		this.autoRequestBodies = autoRequestBodies;
	}

	//--------------------------------------------------
	// When the list of set names has been fully populated, this is called.
	//	In this case, it's used to signal when to queue all of the settings objects
	//--------------------------------------------------

	private static int requestedCount = 0;

	public void listCompleted()
	{
		// With autoRequestBodies off, nothing is added to the pending list, so setting
		// listComplete alone makes isListBodiesCompleted true. With it on, listComplete is set
		// only after every setting is registered, so the body check cannot pass before the pending
		// list is filled.
		if (autoRequestBodies)
		{
			forEach(sd -> {
				// The setting is registered and listed before its request is queued, so a populate
				// callback cannot arrive before it is in the list and leave a stale entry.
				addNotCompleteSetting(sd);

				reqBodyExecutor.execute(() -> {
					try
					{
						sd.getProperties(false);

						// The counter is static and touched only on the single worker thread; for
						// example the 500th and 1000th requests across all collections are each
						// followed by a one-second pause.
						requestedCount++;

						//rate limit requests: pause after every 500
						if (requestedCount % 500 == 0)
						{
							try
							{
								Thread.sleep(1000);
							}
							catch (InterruptedException e)
							{
								//	ignore
							}
						}
					}
					catch (Exception e)
					{
						// A failing request is logged and the worker moves on, but that setting
						// stays pending unless it is populated some other way.
						StringOut.printException(e);
					}
				});
			});
		}
		//either way, this is the point in time when we want to do 'listComplete' stuff.
		listComplete = true;
	}

	//-------------------------------[addNotCompleteSetting()]-------------------------------

	private void addNotCompleteSetting(SettingsData setting)
	{
		notCompletedSettings.add(setting);
		setting.addNSettingsPopulatedListener(this);
	}

	//---------------------------[getSettingsHelper()]--------------------------------

	public Object getSettingsHelper()
	{
		return settingsHelper;
	}

	//---------------------------[setSettingsHelper()]--------------------------------

	public void setSettingsHelper(Object settingsHelper)
	{
		this.settingsHelper = settingsHelper;
	}

	//---------------------------[isListComplete()]--------------------------------

	public boolean isListComplete()
	{
		return listComplete;
	}

	public boolean isListBodiesCompleted()
	{
		// Stays false while the name list is incomplete, even if no bodies are pending.
		boolean bodiesCompleted = false;
		if (isListComplete())
		{
			int numberNotCompleted = notCompletedSettings.size();
			if (numberNotCompleted == 0)
			{
				bodiesCompleted = true;
			}
		}
		return bodiesCompleted;
	}

	protected void reSaveAllSettings(DataSource userData)
	{
		for (SettingsData settingsData : settingsHash.values())
		{
			if (settingsData != null)
			{
				userData.saveSetting(settingsData);
			}
		}
	}

	public List<SettingsData> getSettingsList()
	{
		ArrayList<SettingsData> settingsList = new ArrayList<>();

		settingsList.addAll(settingsHash.values());
		return settingsList;
	}

	public String getDomainID(DataSource userData)
	{
		// The first call caches the DataSource's domain; later calls ignore their argument.
		if (domainID == null)
		{
			domainID = userData.getDomain();
		}
		return domainID;
	}

	@Deprecated
	public String getUserID(DataSource userData)
	{
		if (userID == null)
		{
			// The ID store from the constructor or first lookup is kept; the DataSource is
			// consulted only when none is set.
			userID = userData.getUserIDStore();
		}
		return userID.getString();
	}

	public CryptStore getUserIDStore(DataSource userData)
	{
		if (userID == null)
		{
			userID = userData.getUserIDStore();
		}
		return userID;
	}

	@Override
	public void settingPopulated(SettingsData settingsData)
	{
		// Callback from a setting registered in addNotCompleteSetting; removes it by equality from
		// the pending list.
		notCompletedSettings.remove(settingsData);
	}

	@Override
	public Iterator<SettingsData> iterator()
	{
		return settingsHash.values().iterator();
	}

	@Override
	public String toString()
	{
		// Joins user ID store, domain, type and the map's text with "___" separators for logging.
		return userID + "___" + domainID + "___" + type + "___" + settingsHash.toString();
	}

	public void debugDump()
	{
		System.out.println("settingsHash=");
		settingsHash.forEach((key,sd) -> System.out.println("key="+key+", sd="+sd));

		System.out.println("\n notCompletedSettings=");
		notCompletedSettings.forEach(item -> System.out.println(item));
	}
}
