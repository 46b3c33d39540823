package com.rentazo.fa.view.autocomplete;

import java.util.Collection;

/**
 * Encapsulates a data structure that holds a collection of strings and can
 * return the most probably completion when given a partial match.
 *
 */
public interface AutoCompleteDictionary {

	/**
	 * Add an entry to the dictionary.
	 *
	 * @param entry
	 *            the entry to add
	 */
	void addEntry( Object entry );


	/**
	 * Remove an entry from the dictionary.
	 *
	 * @param entry
	 *            the entry to remove
	 * @return true if the entry was found, false if it was not in the dictionary
	 */
	boolean removeEntry( Object entry );

	/**
	 * Add a Collection of entries to the dictionary.
	 *
	 * @param entries
	 *            the entries to add
	 * @return true on success, false on failure
	 */
	boolean addAll( Collection<? extends Object> entries );


	/**
	 * Find an entry in the dictionary that matches the given search term.
	 *
	 * @param searchTerm
	 *            the string to match
	 * @return the auto-completion term, or null if not found
	 */
	String lookup( String searchTerm );


	/**
	 * Clears out the entire dictionary.
	 */
	void clear();
}
