/*
 * Holds a process-wide list of ExtendedSymType entries and a map from id to entry that is built
 * from that list. The static initializer seeds both from ExtendedSymTypeEnum, so id lookups work
 * right away. initExtendedSymTypeList can later replace the list with supplied entries after a
 * NONE entry, sort it by short name and rebuild the map. Lookups by id, directly or through
 * attribute 2358 of a SymbolData, read only the map, so they reflect the list as of the last
 * rebuild.
 */
package com.rentazo.fa.data;

import com.rentazo.util.StringComparator;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ExtendedSymTypeList {

	/**
	 * Throwing here means even a reflective call cannot create an instance.
	 */
	private ExtendedSymTypeList() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * Filled only by initExtendedSymTypeMap. The static block fills it from the fallback list, so
	 * lookups by id work before initExtendedSymTypeList has run.
	 */
	static final HashMap<Integer, ExtendedSymType> extendedSymTypeMap = new HashMap<>(); // id: extType
	/**
	 * Holds the ccode passed to the last initExtendedSymTypeList call; it stays 0 until that call
	 * happens.
	 */
	static int extnededSymTypeListRequestCcode = 0;
	static final List<ExtendedSymType> extendedSymTypeList = new ArrayList<>();
	static {
		// The seed follows enum declaration order, so NONE comes first, and the list is not sorted
		// until initExtendedSymTypeList runs.
		ExtendedSymTypeEnum inType;
		for (ExtendedSymTypeEnum symType : ExtendedSymTypeEnum.values()) {
			inType = symType;
			extendedSymTypeList.add(new ExtendedSymType(inType.getId(), inType.getShortString(), inType.getDisplayString()));
		}
		initExtendedSymTypeMap();
	}

	public static List<ExtendedSymType> getList() {
		// Returns a copy, so callers can reorder or trim the result without changing the shared
		// list, although its elements are the same objects.
		return new ArrayList<>(extendedSymTypeList);
	}

	public static ExtendedSymType getExtendedSymTypeForID(final int id) {
		return getExtendedSymTypeForID(id, false);
	}

	/**
	 * A negative id always gives null, even when createIfNotFound is set. An unknown id with the
	 * flag set gives a placeholder, so id 500 becomes "subtype:500" for both names. The
	 * placeholder is not stored in the map, so each such call returns a new object.
	 */
	public static ExtendedSymType getExtendedSymTypeForID(final int id, final boolean createIfNotFound) {
		ExtendedSymType type = null;
		if (id >= 0) {
			type = extendedSymTypeMap.get(id);
			if (type == null && createIfNotFound) {
				String name = "subtype:" + id;
				type = new ExtendedSymType(id, name, name);
			}
		}
		return type;
	}

	public static int getExtendedSymTypeNoneId() {
		return ExtendedSymTypeEnum.NONE.getId();
	}

	/**
	 * Returns null when sd is null, when attribute 2358 is absent or not a LongAD, or when its
	 * value has no map entry.
	 */
	public static ExtendedSymType getExtendedSymTypeForSymbolData(final SymbolData sd) {
		ExtendedSymType type = null;
		if (sd != null) {
			// attribute 2358 holds the extended symbol type id
			final SymbolAttributeData sad = sd.getAttribute(2358);
			if (sad != null && sad instanceof LongAD) {
				type = ExtendedSymTypeList.getExtendedSymTypeForID(((LongAD) sad).getIntValue());
			}
		}
		return type;
	}

	/**
	 * Builds into a local map and then swaps the contents in, skipping negative ids. When two
	 * entries share an id, the later one in list order wins.
	 */
	private static void initExtendedSymTypeMap() {
		HashMap<Integer, ExtendedSymType> map = new HashMap<>();
		int id;
		for (ExtendedSymType extType : extendedSymTypeList) {
			id = extType.getId();
			if (id >= 0) {
				map.put(id, extType);
			}
		}
		extendedSymTypeMap.clear();
		extendedSymTypeMap.putAll(map);
	}

	private static ExtendedSymType createNoneExtendedSymType() {
		String shortName = ExtendedSymTypeEnum.NONE.getShortString();
		String longName = ExtendedSymTypeEnum.NONE.getDisplayString();
		return new ExtendedSymType(ExtendedSymTypeList.getExtendedSymTypeNoneId(), shortName, longName);
	}

	/**
	 * ccode is recorded even when the list is not replaced. A null or empty list keeps the current
	 * entries but still re-sorts them and rebuilds the map.
	 */
	public static void initExtendedSymTypeList(final List<ExtendedSymType> extSymTypeList, final int ccode) {
		extnededSymTypeListRequestCcode = ccode;
		if (extSymTypeList != null && extSymTypeList.size() > 0) {
			extendedSymTypeList.clear();
			extendedSymTypeList.add(createNoneExtendedSymType());
			extendedSymTypeList.addAll(extSymTypeList);
		}
		// Null entries sort first. Otherwise the entries are ordered by short name through
		// StringComparator's compare.
		final Comparator comparator = new StringComparator() {
			@Override
			public int compare(final Object o1, final Object o2) {
				int cmp = 0;
				if (o1 == null) {
					cmp = o2 == null ? 0 : -1;
				} else {
					if (o2 == null) {
						cmp = 1;
					} else {
						// extract shortname strings and do a string comparison
						String s1 = ((ExtendedSymType) o1).getShortName();
						String s2 = ((ExtendedSymType) o2).getShortName();
						cmp = super.compare(s1, s2);
					}
				}
				return cmp;
			}
		};
		// The sort has to come before initExtendedSymTypeMap, so that when ids collide the map
		// keeps the entry that is last in sorted order.
		Collections.sort(extendedSymTypeList, comparator);
		initExtendedSymTypeMap();
		// A non-zero code is only logged, and the supplied list has already been applied by this
		// point.
		if (ccode != 0) {
			StringOut.println("Extended Symbol Type List request error code: " + ccode);
		}
	}
}
