package com.rentazo.fa.view.autocomplete;

import java.util.Collection;
import java.util.Comparator;
import java.util.SortedSet;

/**
 * Default implementation of the AutoCompleteDictionary interface.
 */
public class DefaultDictionary extends ObjectDictionary {

	/**
	 * Class constructor.
	 */
	public DefaultDictionary() {
		super();
	}

	/**
	 * Class constructor.
	 * 
	 * @param c
	 *            Custom comparator.
	 */
	public DefaultDictionary(Comparator c) {
		super(c);
	}

	/**
	 * Class constructor.
	 * 
	 * @param c
	 *            Collection of objects.
	 */
	public DefaultDictionary(Collection c) {
		super(c);
	}

	/**
	 * Class constructor.
	 * 
	 * @param s
	 *            {@link java.util.SortedSet} of objects.
	 */
	public DefaultDictionary(SortedSet s) {
		super(s);
	}

	/**
	 * Adds a new entry to the dictionary.
	 * 
	 * @param s
	 *            New entry.
	 */
	public void addEntry(Object s) {
		// Backed by a TreeSet, so a duplicate entry is ignored. Entries must be comparable under
		// the set's ordering.
		super.add(s);
	}

	/**
	 * Removes an entry from the dictionary.
	 * 
	 * @param s
	 *            Entry to be removed.
	 */
	public boolean removeEntry(Object s) {
		return super.remove(s);
	}

	/**
	 * Returns the string representation of the given object.
	 * 
	 * @param obj
	 *            Object.
	 */
	protected String toString(Object obj) {
		// Used by lookup to turn the found entry into text. A null entry throws
		// NullPointerException here.
		return obj.toString();
	}

}
