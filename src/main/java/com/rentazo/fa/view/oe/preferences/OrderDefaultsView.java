package com.rentazo.fa.view.oe.preferences;

import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.preferences.PreferencePanel;

import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;

/**
 * <p>
 * This class provides a collection of tabs of OrderDefaultSetView objects.  It
 * encapsulates functionality common to all tabbed views of OrderDefaultSet
 * properties.
 * </p>
 * <p/>
 * <ul>
 * <li>
 * This view collects information from the view by querying the default set views. For this
 * reason, subclasses should override {@link #saveModifiedOrderDefaultSets()} and
 * {@link #getViewByName(String)} to provide these capabilities.
 * </li>
 * <li>
 * This class is related to {@link OrderEntryDefaults}.
 * </li>
 * </ul>
 */
public abstract class OrderDefaultsView extends PreferencePanel implements ItemListener {

	private static final long serialVersionUID = -3643953010432162386L;

	/**
	 * Collection of default sets shown by this view.
	 */
	protected final Collection<OrderDefaultSet> defaultSets;
	/**
	 * Reference to the defaults object from which the default sets are looked up.
	 */
	protected final OrderEntryDefaults defaults;

	/** Active security type - if any. */
	protected int securityType = 0;

	/**
	 * Creates an instance containing the set of order default sets to be
	 * displayed as tabs within this viewer
	 * @param defaults the container of default sets
	 * @param orderDefaultSets the defaults sets to keep track of.
	 */
	public OrderDefaultsView(final OrderEntryDefaults defaults,
			final Collection<OrderDefaultSet> orderDefaultSets) {
		super();
		// The given collection is kept as is, not copied. saveTo later iterates it and writes each
		// set back.
		this.defaultSets = orderDefaultSets;
		this.defaults = defaults;
	}

	/**
	 * Creates an instance that will obtain the order default set with the
	 * given ID from the defaults.
	 * @param defaults the container of default sets
	 * @param setId the ID of the default set to look up.
	 */
	public OrderDefaultsView(final OrderEntryDefaults defaults,
			final String setId) {
		// defaults must be assigned before getDefaultSets runs, because that method reads
		// this.defaults. getDefaultSets is public and overridable, so a subclass override runs
		// here before the subclass's own fields are initialised.
		this.defaults = defaults;
		// A single ID is wrapped in a one-element array and looked up like several IDs.
		this.defaultSets = this.getDefaultSets(new String[] {setId});
	}

	/**
	 * Creates an instance that will obtain the order default sets with the
	 * given IDs from the defaults.
	 * @param defaults the container of default sets
	 * @param orderDefaultSets the IDs of the default sets to keep track of.
	 */
	public OrderDefaultsView(final OrderEntryDefaults defaults,
			final String[] orderDefaultSets) {
		// The same ordering rule applies: this.defaults is read by getDefaultSets on the next
		// line.
		this.defaults = defaults;
		this.defaultSets = this.getDefaultSets(orderDefaultSets);
	}

   /**
    * Creates an instance using forexDefaultSet. This constructor takes
    * the default set directly instead of looking it up in defaults.
    * @param defaults contains OrderDefaultSets.
    * @param forexDefaultSet contains FIS settings.
    */
	public OrderDefaultsView(final OrderEntryDefaults defaults, final OrderDefaultSet forexDefaultSet) {
		this.defaults = defaults;
		// The given set is used directly, with no lookup in defaults. Wrapping it in a list lets
		// saveTo treat it like any other collection of sets.
		final ArrayList<OrderDefaultSet> forexSetHolder = new ArrayList<OrderDefaultSet>(); 
		forexSetHolder.add(forexDefaultSet);
		this.defaultSets = forexSetHolder;
	}

	/**
	 * Updates all OrderDefault objects collected by this class with its
	 * modified counterpart.
	 * @param defaults the defaults to update
	 */
	public void saveTo(final OrderEntryDefaults defaults) {
		// The subclass copies the view's edits into the sets first. Otherwise the unedited sets
		// would be put back into defaults.
		saveModifiedOrderDefaultSets();

		// Writes to the defaults argument, which may differ from the defaults field that the sets
		// were looked up from.
		for (final OrderDefaultSet defaultSet : this.defaultSets) {
			defaults.putOrderDefaultSet(defaultSet.getID(), defaultSet, false);
		}

		// Called once after every set has been put, not once per set.
		defaults.updateOrderDefaultSetsKey();
	}
	
	/**
	 * Looks up the order default sets with the given IDs.
	 * @param orderDefaultSetIDs IDs of the default sets we want to look up.
	 *
	 * @return A Collection of order default sets as specified by orderDefaultSetIDs
	 */
	public Collection<OrderDefaultSet> getDefaultSets(final String[] orderDefaultSetIDs) {
		// Needs this.defaults to be non-null. The constructors that take IDs assign it before
		// calling this.
		return this.defaults.getOrderDefaultSets(orderDefaultSetIDs);
	}

	/**
	 * @param orderDefaultSetID the ID of the order default set for which to obtain the view
	 *
	 * @return The view representing the specified order default set
	 */
	public abstract OrderDefaultSetView getViewByName(final String orderDefaultSetID);

	/**
	 * Initialises the GUI
	 */
	public abstract void initGUI();

	/** Method for saving all order entry default sets that have been modified in the current view. */
	protected abstract void saveModifiedOrderDefaultSets();
}
