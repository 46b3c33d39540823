/*
 * Builds a list of IDSource entries from a resource bundle once, then looks entries up by name or
 * by key. The bundle's key list is tokenized into keys. Each key K yields an entry only when both
 * the KName and KFullName resources exist; KTooltip and the type ID suffix are added only when
 * non-empty. The list is first built when getIDSources is called, through a holder class, so the
 * resource handler must be ready by then.
 */
package com.rentazo.fa.data;

import com.rentazo.fa.resources.IDSourceBundle;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IDSources {
	public static ResourceHandler resourceHandler = ResourceManager.getResourceHandler(
			IDSourceBundle.class,
			IdeaLinkResourceLocationIdentifier
					.getResourceLocationIdentifier());

	/**
	 * The JVM initializes this holder only when idSources is first read, which gives lazy,
	 * thread-safe loading that runs once without explicit locks.
	 */
	private static class LazyInitializationFieldHolder {
		static final List<IDSource> idSources = populateIDSources();
	}


	private static String[] getIDSourceKeys()
	{
		String[] seKeys = new String[0];
		String items = resourceHandler.getResourceString(IDSourceBundle.ID_SOURCE_KEYS);
		if (items != null) {
			seKeys = ResourceHandler.tokenize(items);
		}
		return seKeys;
	}


	private static IDSource getIDSourceResource(String key)
	{
		IDSource idSource = null;
		String name = resourceHandler.getResourceString(key + "Name");
		String fullName = resourceHandler.getResourceString(key + "FullName");
		if ((fullName != null) && (name != null))
		{
			idSource = new IDSource(key, name, fullName);
			String toolTip = resourceHandler.getResourceString(key + "Tooltip");
			if (toolTip != null && toolTip.length() > 0)
				idSource.setToolTip(toolTip);


			String typeID = resourceHandler.getResourceString(key + IDSourceBundle.TYPEID);
			if (typeID != null && typeID.length() > 0)
				idSource.setTypeID(typeID);
		}
		return idSource;
	}


	private static List<IDSource> populateIDSources() {
		List<IDSource> result = new ArrayList<IDSource>();

		for (String key : getIDSourceKeys()) {
			IDSource idSource = getIDSourceResource(key);
			if (idSource != null) {
				result.add(idSource);
			}
		}
		return result;
	}


	public static List<IDSource> getIDSources()
	{
		return LazyInitializationFieldHolder.idSources;

	}


	/**
	 * A key without "Name" gets it appended, so "X" and "XName" both resolve the same name
	 * resource. That name is then matched against each entry's short name.
	 */
	public static IDSource getIDSourceByID(String key)
	{
		String tmpKey = key;
		if (key.indexOf("Name") == -1) {
			tmpKey = key + "Name";
		}
		String idSourceName = resourceHandler.getString(tmpKey);
		return getIDSourceByName(idSourceName);
	}


	/**
	 * Returns the first entry whose short name equals the argument. Returns null when the argument
	 * is null or nothing matches.
	 */
	public static IDSource getIDSourceByName(String idSourceName) {
		IDSource result = null;

		if (idSourceName != null) {
			Iterator<IDSource> iterator = getIDSources().iterator();
			while (iterator.hasNext()) {
				IDSource idSource = iterator.next();
				if (idSourceName.equals(idSource.getName())) {
					result = idSource;
					break;
				}
			}
		}

		return result;
	}

	private IDSources() {
		throw new AssertionError();
	}

}
