package com.rentazo.fa.view.autocomplete;

import java.util.Collection;
import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Abstract implementation of the AutoCompleteDictionary interface that serves
 * as a helper class for dictionary implementations.
 */
public abstract class ObjectDictionary extends TreeSet implements
		AutoCompleteDictionary {

	/**
	 * Class constructor.
	 */
	public ObjectDictionary() {
		super();
	}

	/**
	 * Class constructor.
	 * 
	 * @param c
	 *            Custom comparator
	 */
	public ObjectDictionary(Comparator c) {
		super(c);
	}

	/**
	 * Class constructor.
	 * 
	 * @param c
	 *            Collection of objects
	 */
	public ObjectDictionary(Collection c) {
		super(c);
	}

	/**
	 * Class constructor.
	 * 
	 * @param s
	 *            {@link java.util.SortedSet} of objects
	 */
	public ObjectDictionary(SortedSet s) {
		super(s);
	}

	/**
	 * Subclasses need to implement this method to return the string
	 * representation of a given object.
	 * 
	 * @param obj
	 *            Object
	 * @return String representation of the given object.
	 */
	abstract protected String toString(Object obj);

	// Interface implementation.
	/**
	 * Adds a new entry to the dictionary.
	 * 
	 * @param s
	 *            New entry
	 */
	public void addEntry(Object s) {
		super.add(s);
	}

	/**
	 * Removes an entry from the dictionary.
	 * 
	 * @param s
	 *            Entry to be removed.
	 * @return {@code true} only if the entry was found and successfully
	 *         removed, {@code false} otherwise.
	 */
	public boolean removeEntry(Object s) {
		return super.remove(s);
	}

	/**
	 * Adds a collection of objects to the dictionary.
	 * 
	 * @param c
	 *            Collection of objects
	 * @return {@code true} if the dictionary changed as a result of the call.
	 */
	public boolean addAll(Collection c) {
		return super.addAll(c);
	}

	/**
	 * Removes all of the elements from this set. The set will be empty after
	 * this call returns.
	 */
	public void clear() {
		super.clear();
	}

	/**
	 * Looks up the dictionary for a match with the given key.
	 * 
	 * @param curr
	 *            Key.
	 * @return If there is a match, the match; otherwise, <code>null</code>.
	 */
	public String lookup(String curr) {
		if ("".equals(curr)) {
			return null;
		}

		try {
			// Entries ordered at or after curr. The first is the smallest such entry, which need
			// not start with curr. Example: with {"apple", "banana"}, "b" gives "banana", "az"
			// also gives "banana", and "c" gives null. Natural String ordering is case-sensitive.
			SortedSet tailSet = tailSet(curr);

			if (tailSet == null || tailSet.size() <= 0) {
				return null;
			} else {
				return toString(tailSet.first());
			}

		} catch (Exception e) {
			// Errors from tailSet are printed and give null. These include a null key or a key not
			// comparable with the entries.
			e.printStackTrace();

			return null;
		}
	}

}
