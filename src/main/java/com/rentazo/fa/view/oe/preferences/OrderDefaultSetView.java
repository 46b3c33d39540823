package com.rentazo.fa.view.oe.preferences;

import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.view.View;

import java.awt.event.ItemListener;
import java.util.List;

/**
 * A view class for displaying data from an OrderDefaultSet instance.
 */
public abstract class OrderDefaultSetView extends View implements ItemListener {

	private static final long serialVersionUID = 537136481600811450L;
	/** A list of the exchange default sets. */
	protected List<OrderDefaultSet> exchangeSets = null;

	/**
	 * Updates the data in the order default set based on the current view
	 * @param defaultSet the default set in which to store view data
	 * @return the updated order default set
	 */
	public abstract OrderDefaultSet saveTo(OrderDefaultSet defaultSet);
	
	public abstract void applyToAction();

	/**
	 * @return the name of the default set
	 */
	public abstract String getDefaultSetName();

	/**
	 * Sets the default set
	 */
	public abstract void setData(OrderDefaultSet defaultSet);

	/**
	 * Specifies the list of exchange default sets.
	 * @param defaultSets - a list of OrderDefaultSets
	 */
	public void setExchangeDefaultSets(final List<OrderDefaultSet> defaultSets) {
		// Keeps the caller's list itself, not a copy, so later changes to that list are seen here.
		// A null argument is stored as given.
		this.exchangeSets = defaultSets;
	}

	/**
	 * @return a list of OrderDefaultSet objects for the exchanges
	 */
	public List<OrderDefaultSet> getExchangeDefaultSets() {
		// Returns the same list that was stored, or null if setExchangeDefaultSets has not been
		// called.
		return this.exchangeSets;
	}

	/**
	 * Some labels end with a colon.  This method strips the colon from the
	 * label (if present).
	 * @param label - the label to fix
	 * @return a fixed label
	 */
	public static String fixLabel(final String label) {
		// A null label is returned as null.
		if (label != null) {
			if (label.endsWith(":")) {
				// Only one trailing colon is removed: "Price::" gives "Price:", and ":" gives "".
				return label.substring(0, label.length() - 1);
			}
		}

		return label;
	}
}
