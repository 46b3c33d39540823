package com.rentazo.fa.view.oe.pairsNew;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPairMgr;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.StringComparator;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PairsLookupBar extends JPanel implements ActionListener, ChangeListener {
	private static final String FILTERS = "Filters";
	private static final String DESTINATIONS = "Destinations";
	private static final String CUSTOM_GROUPS = "Custom Groups";
	private static final String MONITORED_PAIRS = "Monitored Pairs";
	private static final String LEG_SYMBOLS = "Leg Symbols";

	private CheckBoxComparator checkboxComparator = new CheckBoxComparator();
	private StringComparator stringComparator = new StringComparator();

	private Border firstButtonBorder = BorderFactory.createMatteBorder(1, 0, 1, 0, LAFSettings.getWindowBorderColor());
	private Border buttonBorder = BorderFactory.createMatteBorder(0, 0, 1, 0, LAFSettings.getWindowBorderColor());
	private CellConstraints cell = new CellConstraints();
	private Insets zeroInsets = new Insets(0, 0, 0, 0);

	// reference to the ticket we use to populate ourselves
	private PairsTicket pairsTicket = null;
	private List<MonitoredPair> allMPairsList = null;

	// all buttons mapped by their pair names
	private final HashMap<String, PairsLookupButton> pairNameToButtonMap = new HashMap<>();

	// fields used and maintained for selecting and filtering purposes
	private FilterCategory destinationsCategory = new FilterCategory(DESTINATIONS);
	private FilterCategory customGroupsCategory = new FilterCategory(CUSTOM_GROUPS);
	private FilterCategory legSymbolsCategory = new FilterCategory(LEG_SYMBOLS);

	// filter the symbols for the Target auto-fill feature
	private SymbolData leg1SymbolFilter = null;
	private SymbolData leg2SymbolFilter = null;

	// panels holding the filter check boxes and the pair buttons
	private JPanel filterPanel = new JPanel();
	private JPanel pairsPanel = new JPanel();

	private Font currentFont = LAFSettings.getThemeFont();

	// creates a new instance of PairsLookupBar
	PairsLookupBar(PairsTicket pairsTicket) {
		super(new BorderLayout());
		putClientProperty("disableTexturePaint", Boolean.TRUE); // disable texture painting
		this.pairsTicket = pairsTicket;
		filterPanel.putClientProperty("disableTexturePaint", Boolean.TRUE); // disable texture painting
		pairsPanel.putClientProperty("disableTexturePaint", Boolean.TRUE); // disable texture painting
		filterPanel.setBorder(ViewDefaults.getTitleBorder(FILTERS, 2));
		pairsPanel.setBorder(ViewDefaults.getTitleBorder(MONITORED_PAIRS, 2));
		setLayout(new FormLayout("fill:default:grow", "default, 2dlu, default"));
		add(filterPanel, cell.xy(1, 1));
		add(pairsPanel, cell.xy(1, 3));

		// This registration has to be removed with dispose, or the manager keeps the bar alive and
		// keeps refreshing it.
		MonitoredPairMgr.addChangeListener(this);

		// populate the lookup summary
		refreshLayout(false);
	}

	/**
	 * The filters are read at the next rebuild. Passing null for either leg makes a Target ticket
	 * show no pairs.
	 */
	public void setSymbolFilter(SymbolData leg1Filter, SymbolData leg2Filter) {
		this.leg1SymbolFilter = leg1Filter;
		this.leg2SymbolFilter = leg2Filter;

		// ensure the symbols for the Target feature are auto-selected accordingly
		refreshLayout(true);
	}

	public void setCurrentFont(Font font) {
		if (font != null) {
			// The component tree is only walked again when the font actually changes.
			// refreshLayout applies the font to components it has just created.
			if (!Util.equals(this.currentFont, font)) {
				this.currentFont = font;
				View.changeFontStatic(PairsLookupBar.this, this.currentFont);
			}
		}
	}

	/**
	 * Disposes all buttons and check boxes and stops listening to the pair manager. The bar must
	 * not be refreshed after this, since pairsTicket is null.
	 */
	public void dispose() {
		clearGroups();
		MonitoredPairMgr.removeChangeListener(this);
		this.pairsTicket = null;
	}

	// checks to see if updates need to be posted to each individual lookup bar button
	public void updateQuotesIfNeeded() {
		for (PairsLookupButton button : this.pairNameToButtonMap.values()) {
			button.updateQuotesIfNeeded();
		}
	}

	/**
	 * List update events may arrive off the Swing thread, so the rebuild is queued to run on it.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		// this container is listening to the synthetic symbol list update events
		if (SyntheticSymbolEvent.isListUpdateEvent(e)) {
			// refresh the whole summary layout
			SwingUtilities.invokeLater(() -> {
				// the bar may have been disposed before this queued rebuild runs
				if (this.pairsTicket != null) {
					refreshLayout(true);
				}
			});
		}
	}

	// rebuilds the filters and the pair lookup buttons
	private void refreshLayout(boolean reselectFilters) {
		// create the groups to refresh everything
		createGroups(reselectFilters);

		// layout the filters panel
		layoutFiltersPanel();

		// layout the pairs panel
		layoutPairsPanel();

		// ensure a font change has occurred if it needs to
		View.changeFontStatic(this, this.currentFont); // change everything recursively
	}

	// adds and up-sorts corresponding pair buttons to the pairs panel based on selected filters
	private void layoutPairsPanel() {
		// The pairs shown are an intersection across categories, while the checked filters inside
		// one category are combined as a union. A category with nothing checked puts no limit on
		// the result. For example, checking destination A gives {p1, p2} and checking group G
		// gives {p2, p3}, so only p2 is shown. With no boxes checked at all, every button is
		// shown.
		HashSet<String> pairNames = new HashSet<>(this.pairNameToButtonMap.keySet());
		HashSet<String> destFilterPairNames = new HashSet<>();
		HashSet<String> groupsFilterPairNames = new HashSet<>();
		HashSet<String> legSymbolsFilterPairNames = new HashSet<>();

		// retrieve the pair names of the selected filters in each category
		this.destinationsCategory.getFilterPairNames(destFilterPairNames);
		this.customGroupsCategory.getFilterPairNames(groupsFilterPairNames);
		this.legSymbolsCategory.getFilterPairNames(legSymbolsFilterPairNames);

		// throw only the matching filter pair names (intersection of sets) into the main lookup pairs list that the user sees...
		if (destFilterPairNames.size() > 0) {
			// Only a non-empty filter set may narrow the result. Calling retainAll with an empty
			// set would hide every pair.
			pairNames.retainAll(destFilterPairNames);
		}
		if (groupsFilterPairNames.size() > 0) {
			pairNames.retainAll(groupsFilterPairNames);
		}
		if (legSymbolsFilterPairNames.size() > 0) {
			pairNames.retainAll(legSymbolsFilterPairNames);
		}

		// sort that intersection - alphabetically
		List<String> sortedList = new ArrayList<>(pairNames);
		Collections.sort(sortedList, this.stringComparator);

		this.pairsPanel.removeAll();
		FormLayout layout = new FormLayout("fill:default:grow");
		this.pairsPanel.setLayout(layout);

		// order and add all matching and relevant buttons to the shared panel
		boolean isFirstButton = true;
		for (String groupName : sortedList) {
			PairsLookupButton button = this.pairNameToButtonMap.get(groupName);
			if (button != null) {
				if (isFirstButton) {
					// Only the first button gets a top line. Every button has a bottom line, so
					// the lines between neighbouring buttons are never doubled.
					button.setBorder(this.firstButtonBorder); // top line
					isFirstButton = false;
				} else {
					button.setBorder(this.buttonBorder); // add bottom border to all other buttons
				}
				// appendRow followed by getRowCount gives the 1-based index of the row just added.
				// Every button or panel therefore goes into its own new row.
				layout.appendRow(RowSpec.decode("default"));
				int row = layout.getRowCount();
				this.pairsPanel.add(button, this.cell.xy(1, row));
			}
		}
		// The panel was emptied and refilled, so it has to be laid out and painted again, or the
		// old buttons stay on screen.
		this.pairsPanel.invalidate();
		revalidate();
		repaint();
	}

	// adds all filter categories to the main filter panel
	private void layoutFiltersPanel() {
		this.filterPanel.removeAll();
		FormLayout layout = new FormLayout("fill:default:grow");
		this.filterPanel.setLayout(layout);
		JPanel panel;
		int row = 0;

		// layout "Destinations" panel
		if (this.destinationsCategory.getEntryCount() > 0) {
			panel = layoutCategoryPanel(this.destinationsCategory);
			if (panel != null) {
				layout.appendRow(RowSpec.decode("default"));
				row = layout.getRowCount();
				this.filterPanel.add(panel, this.cell.xy(1, row));
			}
		}

		// layout "Custom Groups" panel
		if (this.customGroupsCategory.getEntryCount() > 0) {
			panel = layoutCategoryPanel(this.customGroupsCategory);
			if (panel != null) {
				layout.appendRow(RowSpec.decode("default"));
				row = layout.getRowCount();
				this.filterPanel.add(panel, this.cell.xy(1, row));
			}
		}

		// layout "Leg Symbols" panel
		if (this.legSymbolsCategory.getEntryCount() > 0) {
			panel = layoutCategoryPanel(this.legSymbolsCategory);
			if (panel != null) {
				layout.appendRow(RowSpec.decode("default"));
				row = layout.getRowCount();
				this.filterPanel.add(panel, this.cell.xy(1, row));
			}
		}

		// lay out the filters panel completely
		this.filterPanel.invalidate();
	}

	// layout an inner panel representing a single filter panel's categories and check boxes
	private JPanel layoutCategoryPanel(FilterCategory parentCategory) {
		JPanel panel = null;
		FilterCheckBox checkbox;
		int row = 0;

		if (parentCategory.getEntryCount() > 0) {
			FormLayout layout = new FormLayout("2dlu, 8dlu, fill:default:grow, 2dlu", "2px, default, 2px");
			panel = new JPanel(layout);

			JLabel categoryLabel = new JLabel(parentCategory.getCategoryName());
			panel.add(categoryLabel, this.cell.xyw(2, 2, 2, "F,C"));

			for (Iterator<FilterCheckBox> iter = parentCategory.getEntries().iterator(); iter.hasNext();) {
				checkbox = iter.next();
				layout.appendRow(RowSpec.decode("default"));
				row = layout.getRowCount();
				panel.add(checkbox, this.cell.xy(3, row));
			}
			layout.appendRow(RowSpec.decode("2dlu"));
		}
		return panel;
	}

	// clear all of the groups and their content
	private void clearGroups() {
		this.destinationsCategory.clearEntries();
		this.customGroupsCategory.clearEntries();
		this.legSymbolsCategory.clearEntries();
		for (PairsLookupButton button : this.pairNameToButtonMap.values()) {
			button.dispose();
		}
		this.pairNameToButtonMap.clear();
	}

	// creates the pair buttons and the filter categories for this container
	private void createGroups(boolean reselectFilters) {
		// This disposes the previous buttons and check boxes before new ones are built. Every
		// rebuild creates new, unselected check boxes, so filter selections are not kept across a
		// refresh.
		clearGroups();

		List<MonitoredPair> allMPairs = MonitoredPairMgr.getPairsList();
		HashMap<String, PairsLookupButton> allPairButtonMap = new HashMap<>();
		for (MonitoredPair pair : allMPairs) {
			String pairName = pair.getName();
			StringOut.println("Add the pair  " + pairName);
			PairsLookupButton button = new PairsLookupButton(pair);
			button.addActionListener(this);
			allPairButtonMap.put(pairName, button);
		}

		// filter the pairs list down if the ticket is a "Target" ticket
		if (this.pairsTicket.isTargetTicket() && reselectFilters) {
			// Target filtering only applies when reselectFilters is true. The constructor passes
			// false, so the first build lists every pair even on a Target ticket.
			this.allMPairsList = new ArrayList<>();
			PairsLookupButton button;
			for (MonitoredPair pair : allMPairs) {
				if (isTargetTicketSymbolMatch(pair)) {
					StringOut.println("Adding buttons for targets...." + pair.getName());
					this.allMPairsList.add(pair);
				} else {
					// get rid of this (no symbols match with this list of leg symbols)
					button = allPairButtonMap.remove(pair.getName());
					// The button of a rejected pair is disposed here. It never reaches
					// pairNameToButtonMap, so clearGroups will not see it later.
					button.dispose();
				}
			}
		} else {
			this.allMPairsList = allMPairs;
		}

		// From here on the map holds only the buttons of the pairs in allMPairsList, keyed by pair
		// name.
		this.pairNameToButtonMap.putAll(allPairButtonMap);
		allPairButtonMap.clear();
		List<String> pairGroups;

		// Create and populate main categories
		for (MonitoredPair pair : this.allMPairsList) {
			String pairName = pair.getName();

			// create and populate custom groups category
			pairGroups = getCustomGroupsList(pair);
			if (pairGroups != null && pairGroups.size() > 0) {
				for (String group : pairGroups) {
					this.customGroupsCategory.addEntry(group, pairName);
				}
			}
		}

		// create and set the destinations category
		for (MonitoredPair pair : this.allMPairsList) {
			String pairName = pair.getName();
			String destName = pair.getDest();
			this.destinationsCategory.addEntry(destName, pairName);
		}

		// The leg symbol text becomes the filter name, so pairs with the same legs share one check
		// box.
		for (MonitoredPair pair : this.allMPairsList) {
			String pairName = pair.getName();
			String legSymbols = getLegSymbolsString(pair);
			legSymbolsCategory.addEntry(legSymbols, pairName);
		}

		// Entries are added in pair order and have to be sorted afterwards, so the check boxes
		// appear alphabetically.
		this.destinationsCategory.sort();
		this.customGroupsCategory.sort();
		this.legSymbolsCategory.sort();
	}

	// called by the lookup bar to determine the candidate pairs to show depending on if we are importing a Target order or not
	private boolean isTargetTicketSymbolMatch(MonitoredPair pair) {
		// A ticket that is not a Target ticket accepts every pair.
		if (!this.pairsTicket.isTargetTicket()) {
			return true;
		}
		// Both leg filters are required. If either one is unset, a Target ticket matches no pair
		// at all.
		if (pair == null || this.leg1SymbolFilter == null || this.leg2SymbolFilter == null) {
			return false;
		}

		SymbolData sd1 = pair.getSubscribedSymbolData1();
		SymbolData sd2 = pair.getSubscribedSymbolData2();

		if (sd1 == null || sd2 == null) {
			StringOut.println("PairsLookupBar.isTargetTicketSymbolMatch " + pair.getName());
			// This fallback is used when subscribed symbol data is not available. It compares the
			// leg filters with the pair's subscribe strings for legs 0 and 1 instead.
			String ssymbol1 = pair.getSymbolSubscribeString(0);
			String ssymbol2 = pair.getSymbolSubscribeString(1);
			if (ssymbol1 != null && ssymbol2 != null) {
				StringOut.println("Using SymbolDataUtil.isMatchForExchangeAndAnySymbology because SD1 or SD2 is NULL");
				boolean isMatch1 = SymbolDataUtil.isMatchForExchangeAndAnySymbology(this.leg1SymbolFilter, ssymbol1);
				boolean isMatch2 = SymbolDataUtil.isMatchForExchangeAndAnySymbology(this.leg2SymbolFilter, ssymbol2);
				return isMatch1 && isMatch2;
			} else {
				if (sd1 == null) {
					StringOut.println("SD1 = NULL");
				} else {
					StringOut.println("SD1 = " + sd1.getRentazoSymbol());
				}
				if (sd2 == null) {
					StringOut.println("SD2 = NULL");
				} else {
					StringOut.println("SD2 = " + sd2.getRentazoSymbol());
				}
				return false;
			}
		}
		return this.leg1SymbolFilter.equalsIgnoreCenter(sd1) && this.leg2SymbolFilter.equalsIgnoreCenter(sd2);
	}

	private String getLegSymbolsString(MonitoredPair mPair) {
		StringBuilder legSymbols = new StringBuilder();
		String symbol;
		for (int legIndex = 0; legIndex < mPair.getLegCount(); legIndex++) {
			if (legIndex > 0) {
				legSymbols.append("-");
			}
			symbol = mPair.getSymbol(legIndex);
			// A missing leg symbol shows up as "?". For example, legs "ibm" and "" produce
			// "IBM-?", and legs "ibm" and "msft" produce "IBM-MSFT".
			if (symbol == null || symbol.length() == 0) {
				symbol = "?";
			}
			legSymbols.append(symbol);
		}
		return legSymbols.toString().toUpperCase();
	}

	private List<String> getCustomGroupsList(MonitoredPair mpair) {
		ArrayList<String> groups = null;
		if (mpair != null) {
			String groupsString = mpair.getGroups();
			if (groupsString != null && groupsString.length() > 0) {
				groups = new ArrayList<>();
				// Groups are a comma separated list. Names are trimmed, and blank or repeated
				// names are dropped, so " A, ,A,B" becomes [A, B].
				String[] tokens = groupsString.split(",");
				for (String name : tokens) {
					String group = name.trim();
					if (group.length() > 0 && !groups.contains(group)) {
						groups.add(group);
					}
				}

				// The method returns null rather than an empty list when no group name is left.
				if (groups != null && groups.size() == 0) {
					groups = null;
				}
			}
		}
		return groups;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source instanceof PairsLookupButton) {
			// load the ticket from the monitored pair of the pressed lookup button
			MonitoredPair mPair = ((PairsLookupButton) source).getMonitoredPair();
			// Loading the ticket is deferred until the button's own event handling has finished.
			SwingUtilities.invokeLater(() -> this.pairsTicket.loadFromMonitoredPairAction(mPair, PairsViewParams.getDefaultTicketInstance()));
		} else if (source instanceof FilterCheckBox && !(source instanceof FilterCategory)) {
			// selection states for this filter (checkbox) has changed
			layoutPairsPanel();
		}
	}

	private class FilterCategory {
		private String categoryName = null; // destination name, group name, etc...
		private final List<String> filterNames = new ArrayList<>(); // list of destination names, groups names, etc...

		// members for running the filter
		private final List<FilterCheckBox> filterCheckBoxes = new ArrayList<>(); // sorted list of filter check boxes
		/**
		 * Maps each filter name to the pair names filed under it. The same pair can be listed more
		 * than once, which does no harm because callers collect the names into a set.
		 */
		private final HashMap<String, List<String>> lookupMap = new HashMap<>();

		public FilterCategory(String name) {
			this.categoryName = name;
		}

		public String getCategoryName() {
			return this.categoryName;
		}

		// accesses the lookup table based on what filterNames (destinations, custom groups, etc...) are selected and adds corresponding pair names to the given set
		public void getFilterPairNames(HashSet<String> pairNames) {
			FilterCheckBox checkbox;
			String name;
			List<String> pairs;
			for (Iterator<FilterCheckBox> iter = this.filterCheckBoxes.iterator(); iter.hasNext();) {
				checkbox = iter.next();
				if (checkbox.isSelected()) {
					name = checkbox.getFilterName();
					// retrieve the mapped pair names and aggregate them
					pairs = this.lookupMap.get(name);
					if (pairs != null && pairs.size() > 0) {
						for (String pname : pairs) {
							pairNames.add(pname);
						}
					}
				}
			}
		}

		public boolean containsEntry(String name) {
			return this.filterNames.contains(name);
		}

		public List<FilterCheckBox> getEntries() {
			return this.filterCheckBoxes;
		}

		public void clearEntries() {
			for (FilterCheckBox cb : this.filterCheckBoxes) {
				cb.dispose();
			}
			this.filterCheckBoxes.clear();
			this.filterNames.clear();
			this.lookupMap.clear();
		}

		public int getEntryCount() {
			return this.filterCheckBoxes.size();
		}

		public void addEntry(String filterName, String pairName) {
			FilterCheckBox checkBox;
			// filterNames and filterCheckBoxes get exactly one entry for each distinct filter
			// name.
			if (!containsEntry(filterName)) {
				checkBox = new FilterCheckBox(filterName, PairsLookupBar.this);
				this.filterNames.add(filterName);
				this.filterCheckBoxes.add(checkBox);
			}

			// add the lookup entry
			List<String> pairNameList = this.lookupMap.get(filterName);
			if (pairNameList == null) {
				pairNameList = new ArrayList<>();
				this.lookupMap.put(filterName, pairNameList);
			}
			pairNameList.add(pairName);
		}

		/**
		 * Both lists are sorted with the same string ordering, so names and check boxes keep the
		 * same order.
		 */
		public void sort() {
			Collections.sort(this.filterNames, PairsLookupBar.this.stringComparator);
			Collections.sort(this.filterCheckBoxes, PairsLookupBar.this.checkboxComparator);
		}
	}

	// check box instances are used to filter the lookup pair buttons that we see
	private class FilterCheckBox extends JCheckBox implements ActionListener {

		private ActionListener listener = null;
		private String filterName = null;

		public FilterCheckBox(String name, ActionListener listener) {
			super(name);
			this.listener = listener;
			this.filterName = name;
			setFocusable(false);
			NSwingUtils.setMargin(this, zeroInsets);
			addActionListener(this);
			updateSelectedState();
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The colours are updated before the bar is told, and the bar then re-filters the
			// pairs using the new selection state.
			updateSelectedState();
			this.listener.actionPerformed(e);
		}

		/**
		 * Overridden so that selecting the box from code also changes its colours. Programmatic
		 * selection does not fire actionPerformed.
		 */
		@Override
		public void setSelected(boolean b) {
			super.setSelected(b);
			updateSelectedState();
		}

		public String getFilterName() {
			return this.filterName;
		}

		protected void updateSelectedState() {
			boolean selected = isSelected();
			if (selected) {
				NSwingUtils.setOpaque(this, true);
				setBackground(LAFSettings.getSelectedTextBgColor());
				setForeground(LAFSettings.getSelectedTextFgColor());
			} else {
				NSwingUtils.setOpaque(this, false);
				setBackground(LAFSettings.getPanelBgColor());
				setForeground(LAFSettings.getLabelFgColor());
			}
		}

		/**
		 * This detaches the box from the bar and from itself so a discarded box no longer triggers
		 * a re-layout.
		 */
		public void dispose() {
			removeActionListener(this);
			setText(null);
			this.filterName = null;
			this.listener = null;
		}
	}

	// orders filter check boxes by their filter names
	private static class CheckBoxComparator implements Comparator<FilterCheckBox> {
		/**
		 * Uses the same ordering as FilterCategory.filterNames, so the two sorted lists stay
		 * aligned.
		 */
		private StringComparator stringComparator = new StringComparator();

		@Override
		public int compare(FilterCheckBox cb1, FilterCheckBox cb2) {
			String name1 = cb1.getFilterName();
			String name2 = cb2.getFilterName();
			return this.stringComparator.compare(name1, name2);
		}
	}
}
