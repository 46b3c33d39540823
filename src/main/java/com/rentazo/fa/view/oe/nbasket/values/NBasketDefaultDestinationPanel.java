/*
 * Builds the destination and broker-strategy part of a basket defaults editor: a check box, a
 * combo of destinations shared by every distinct exchange/instrument pair in the basket, a combo
 * of all their destinations, and a strategy combo whose choice drives a broker strategy parameter
 * panel. Both destination combos are filled once during construction and hold a blank item at
 * index 0 meaning no choice, so picking in one combo resets the other and refills the strategy
 * list. The setDefault methods preselect the combos from values already in entries and then
 * disable them, while setDestination and setStrategy copy the current choice into a given entry.
 * Several handlers detach this listener while they change a combo's selection, because those
 * changes fire action events that would otherwise re-enter actionPerformed.
 */
package com.rentazo.fa.view.oe.nbasket.values;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEFieldComparator;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketEntryList;
import com.rentazo.fa.data.oe.basket.BrokerStrategyOptionsOEBAD;
import com.rentazo.fa.data.oe.basket.DestinationOEBAD;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeData;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.view.NPanel;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.oe.DestinationComboBox;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.nbasket.NBasketEntryOEDefaultsUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * Serves as the single ActionListener for both destination combos, the check box and the strategy
 * combo; parentFrame supplies the font and shows or hides the algo panel.
 */
public class NBasketDefaultDestinationPanel extends NPanel implements ActionListener {
	/**
	 * Gates the section: while unchecked, the combos are disabled and the parent hides the algo
	 * panel.
	 */
	private final JCheckBox destinationCheckBox = new JCheckBox("Dest/Strategy", false);

	private final NPanel destinationPanel = new NPanel();

	private final JLabel commonDestinationLabel = new JLabel(" Common Basket Destinations");

	/**
	 * Typed Object so the blank String placeholder can sit beside destination entries; after it
	 * come the destinations available to every distinct exchange/instrument pair.
	 */
	private final NJComboBox<Object> commonDestinationComboBox = new NJComboBox<Object>();

	private final JLabel allDestinationLabel = new JLabel(" All Basket Destinations");

	/**
	 * Holds the blank item followed by the union of destinations across the basket; a non-blank
	 * selection here wins over the common combo in getSelectedAlgoDestination.
	 */
	private final NJComboBox<Object> allDestinationComboBox = new NJComboBox<Object>();

	/**
	 * Each combo has its own renderer, bound in initDestinationColorRenderers to that combo and to
	 * that combo's own DestinationColors.
	 */
	private final DestinationComboBox.DestColorRenderer allDestRenderer = new DestinationComboBox.DestColorRenderer(true);

	private final DestinationComboBox.DestColorRenderer commonDestRenderer = new DestinationComboBox.DestColorRenderer(true);

	private final JLabel strategyLabel = new JLabel(" Strategy");

	private final AlgoStrategyComboBox strategyComboBox = new AlgoStrategyComboBox();

	/**
	 * Created in the constructor with the parent's font before init runs; rebuilt through
	 * createBrokerStrategySettingsPanel whenever the destination or strategy changes, and saves
	 * its parameters into entries in setDefaultBrokerStrategy.
	 */
	private final NBasketDefaultBrokerStrategyPanel algoParameterPanel;

	private CellConstraints cell = new CellConstraints();

	/**
	 * Replaced by populateDestinations; after sorting it matches the combo items minus the blank
	 * at index 0.
	 */
	private List<Object> allDestinationList = new ArrayList<Object>();

	/**
	 * Also used by getDestination to tell whether a choice from the all combo is shared by every
	 * exchange/instrument pair.
	 */
	private List<Object> commonDestinationList = new ArrayList<Object>();

	/**
	 * Receive the sorted lists at the end of populateDestinations, so the renderers have each
	 * combo's destination list.
	 */
	private DestinationComboBox.DestinationColors allDestinationColors = new DestinationComboBox.DestinationColors();
	private DestinationComboBox.DestinationColors commonDestinationColors = new DestinationComboBox.DestinationColors();

	/**
	 * Read only by populateDestinations during construction; setDefault(BasketEntryList) works on
	 * its own list argument.
	 */
	private final BasketEntryList entryList;

	private final NBasketDefaultMainPanel parentFrame;

	/**
	 * The parent must already return its default font, because the strategy panel is built from it
	 * before init lays out and fills the combos.
	 */
	public NBasketDefaultDestinationPanel(final BasketEntryList basketEntryList, final NBasketDefaultMainPanel parentFrame) {
		this.entryList = basketEntryList;
		this.parentFrame = parentFrame;

		this.algoParameterPanel = new NBasketDefaultBrokerStrategyPanel(this.parentFrame.getDefaultFont());
		init();
	}

	/**
	 * Changes the combos and the parent's algo panel visibility but not the check box, so
	 * setDefaults can lock the combos without touching the check box state.
	 */
	private void setAllEnabled(final boolean isEnabled) {
		this.commonDestinationComboBox.setEnabled(isEnabled);
		this.allDestinationComboBox.setEnabled(isEnabled);
		this.strategyComboBox.setEnabled(isEnabled);

		this.parentFrame.setAlgoPanelVisible(isEnabled);
	}

	private void init() {

		// Two grouped columns of equal width, each at least 100dlu, with a 10dlu gap; rows 1 and 5
		// take labels and rows 3 and 7 take combos.
		final FormLayout layout = new FormLayout("fill:[100dlu, default], 10dlu, fill:[100dlu, default]", "pref, 1dlu, pref, 1dlu, pref, 1dlu, pref");
		layout.addGroupedColumn(1);
		layout.addGroupedColumn(3);

		this.destinationPanel.setLayout(layout);

		// A fixed prototype makes each combo size its preferred width from this text instead of
		// its items, so all three combos come out the same width.
		this.commonDestinationComboBox.setPrototypeDisplayValue("mmmmmmmmmmmmmmm");
		this.allDestinationComboBox.setPrototypeDisplayValue("mmmmmmmmmmmmmmm");
		this.strategyComboBox.setPrototypeDisplayValue("mmmmmmmmmmmmmmm");

		initDestinationColorRenderers();

		this.destinationPanel.add(this.commonDestinationLabel, this.cell.xy(1, 1, "l,t"));
		this.destinationPanel.add(this.commonDestinationComboBox, this.cell.xy(1, 3));

		this.destinationPanel.add(this.allDestinationLabel, this.cell.xy(3, 1, "l,t"));
		this.destinationPanel.add(this.allDestinationComboBox, this.cell.xy(3, 3));

		this.destinationPanel.add(this.strategyLabel, this.cell.xy(1, 5, "l,t"));
		this.destinationPanel.add(this.strategyComboBox, this.cell.xy(1, 7));

		// Filling runs before the listeners are attached, so adding items, which selects the first
		// one, does not reach actionPerformed.
		populateDestinations();

		this.allDestinationComboBox.addActionListener(this);
		this.commonDestinationComboBox.addActionListener(this);
		// The strategy combo gets this listener only once clearStrategy, populateStrategyList or
		// setDefaults has run.
		this.destinationCheckBox.addActionListener(this);
	}

	private void initDestinationColorRenderers() {
		this.allDestinationComboBox.setRenderer(this.allDestRenderer);
		this.commonDestinationComboBox.setRenderer(this.commonDestRenderer);

		this.allDestRenderer.setDestinationColors(this.allDestinationColors);
		this.commonDestRenderer.setDestinationColors(this.commonDestinationColors);

		this.allDestRenderer.setComboBox(this.allDestinationComboBox);
		this.commonDestRenderer.setComboBox(this.commonDestinationComboBox);
	}

	public JPanel getDestPanel() {
		return this.destinationPanel;
	}

	public JPanel getAlgoPanel() {
		return this.algoParameterPanel;
	}

	/**
	 * Builds an exchange~instrument-type key with -1 for any missing part: exchange 5 with type 2
	 * gives "5~2", and exchange 5 without TSymInfo gives "5~-1". Entries sharing a key share one
	 * destination list, so populateDestinations fetches each key's list once.
	 */
	@SuppressWarnings("deprecation")
	private String getExchangeInstrumentKey(final SymbolData sd) {
		int exchangeID = -1;
		int instrument = -1;

		if (sd != null) {
			exchangeID = sd.getExchangeInt();

			final TSymInfo info = sd.getTSymInfo();
			if (info != null) {
				instrument = info.getType();
			}
		}

		return Integer.toString(exchangeID) + "~" + Integer.toString(instrument);
	}

	/**
	 * Computes the common list as the intersection and the all list as the union of the
	 * destination lists of each distinct key; entries without SymbolData are skipped. Keys with
	 * lists {A,B,C} and {B,C,D} give common {B,C} and all {A,B,C,D}. With no SymbolData at all,
	 * both combos hold only the blank item.
	 */
	private void populateDestinations() {
		boolean firstTime = true;

		HashSet<String> completed = new HashSet<String>();

		this.allDestinationList = new ArrayList<Object>();
		this.commonDestinationList = new ArrayList<Object>();

		Iterator<BasketEntry> basketIterator = this.entryList.iterator();
		while (basketIterator.hasNext()) {
			BasketEntry entry = basketIterator.next();

			SymbolData sd = entry.getSymbolDataNoWait();
			if (sd != null) {
				final String key = getExchangeInstrumentKey(sd);
				if (!completed.contains(key)) {
					completed.add(key);

					Collection<Object> destList = NeoDestinationComboBox.getList(sd, CustomDestinationUtils.Context.OTHER,
																				 OESettingsData.getDefaults(), true);

					// The first list seeds the intersection; starting from an empty list would
					// leave every later retainAll empty.
					if (firstTime) {
						this.commonDestinationList.addAll(destList);

						firstTime = false;
					} else {
						this.commonDestinationList.retainAll(destList);
					}

					// Dropping items already present before appending keeps the union free of
					// duplicates by equals.
					destList.removeAll(this.allDestinationList);

					this.allDestinationList.addAll(destList);
				}
			}
		}

		// Looks for two different items with identical text; if any exist, both renderers are told
		// to show real destination names. Only the all list is checked, since the common list is
		// always a subset of it.
		boolean hasDuplicates = false;

		HashSet<String> duplicateAliasNames = new HashSet<String>();
		for (Object item : this.allDestinationList) {
			if (item == null) {
				continue;
			}

			String itemText = item.toString();
			if (duplicateAliasNames.contains(itemText)) {
				hasDuplicates = true;
				break;
			} else {
				duplicateAliasNames.add(itemText);
			}
		}

		this.allDestRenderer.setShowRealDestNameIfAlias(hasDuplicates);
		this.commonDestRenderer.setShowRealDestNameIfAlias(hasDuplicates);

		// Both lists use the same comparator, so the two combos present destinations in the same
		// order.
		Collections.sort(this.allDestinationList, new OEFieldComparator());
		Collections.sort(this.commonDestinationList, new OEFieldComparator());

		// init for none
		this.allDestinationComboBox.addItem(" ");
		// Index 0 is this blank item in both combos, which is why every selection check in the
		// class uses getSelectedIndex() > 0 to mean a real destination was chosen.
		for (Object dest : this.allDestinationList) {
			this.allDestinationComboBox.addItem(dest);
		}

		// init for none
		this.commonDestinationComboBox.addItem(" ");
		for (Object dest : this.commonDestinationList) {
			this.commonDestinationComboBox.addItem(dest);
		}

		// Runs after sorting, so the color tables see the same order as the combo items.
		this.allDestinationColors.setDestinationList(this.allDestinationList);
		this.commonDestinationColors.setDestinationList(this.commonDestinationList);
	}

	/**
	 * The two destination combos are mutually exclusive: a choice in one resets the other to its
	 * blank item with this listener detached, since otherwise each reset would trigger the other
	 * branch and blank the user's own choice. A blank choice clears the strategy combo and empties
	 * the parameter panel.
	 */
	public void actionPerformed(final ActionEvent e) {
		if (e.getSource() == this.commonDestinationComboBox) {
			// setting the selected index calls the action listener
			// so remove the listener and add it back
			this.allDestinationComboBox.removeActionListener(this);
			this.allDestinationComboBox.setSelectedIndex(0);
			this.allDestinationComboBox.addActionListener(this);

			if (this.commonDestinationComboBox.getSelectedIndex() > 0) {
				populateStrategyList();
			} else {
				clearStrategy();
			}

		} else if (e.getSource() == this.allDestinationComboBox) {
			// setting the selected index calls the action listener
			// so remove the listener and add it back
			this.commonDestinationComboBox.removeActionListener(this);
			this.commonDestinationComboBox.setSelectedIndex(0);
			this.commonDestinationComboBox.addActionListener(this);

			if (this.allDestinationComboBox.getSelectedIndex() > 0) {
				populateStrategyList();
			} else {
				clearStrategy();
			}

		} else if (e.getSource() == this.strategyComboBox) {
			updateAlgoParameterPanel();

		} else if (e.getSource() == this.destinationCheckBox) {
			final boolean isEnabled = isDestinationSelected();
			this.commonDestinationComboBox.setEnabled(isEnabled);
			this.allDestinationComboBox.setEnabled(isEnabled);
			this.strategyComboBox.setEnabled(isEnabled);

			this.parentFrame.setAlgoPanelVisible(isEnabled);
		}
	}

	/**
	 * The listener is detached so removeAllItems, which changes the selection, does not re-enter
	 * updateAlgoParameterPanel; the panel is then reset with empty destination and strategy names.
	 */
	private void clearStrategy() {
		this.strategyComboBox.removeActionListener(this);

		this.strategyComboBox.removeAllItems();
		this.algoParameterPanel.createBrokerStrategySettingsPanel("", "", null);

		this.strategyComboBox.addActionListener(this);
	}

	/**
	 * A custom destination offers only its configured strategy, looked up by custom name and
	 * stored strategy, or an empty list if that lookup returns null; other destinations get the
	 * full list for their name. A null destination also yields an empty list. The panel is rebuilt
	 * explicitly because the listener is detached while the list changes.
	 */
	private void populateStrategyList() {
		this.strategyComboBox.removeActionListener(this);

		final AlgoDestination algoDest = getSelectedAlgoDestination(); // populate the strategy drop down list
		AlgoStrategyList strategyList = null;

		if (algoDest != null) {
			if (algoDest.isCustomDestination()) {
				// use the configured strategy
				strategyList = new AlgoStrategyList();

				// get the custom dest strategy name
				AlgoStrategy customDestStrategy = AlgoStrategyUtil.getAlgoStrategy(algoDest.getCustomDestinationName(), algoDest.getCustomDestination().getStrategy());
				if (customDestStrategy != null) {
					strategyList.add(customDestStrategy);
				}
			} else {
				// custom dest is false
				strategyList = AlgoStrategyUtil.getStrategyList(algoDest.getName(), null, true, true);
			}
		}

		if (strategyList == null) {
			strategyList = new AlgoStrategyList();
		}

		this.strategyComboBox.setAlgoStrategyList(strategyList);

		// select the first item
		if (strategyList.size() > 0) {
			this.strategyComboBox.setSelectedIndex(0);
		}

		updateAlgoParameterPanel();

		this.strategyComboBox.addActionListener(this);
	}

	/**
	 * Reports the check box, not whether a destination combo has a selection.
	 */
	public boolean isDestinationSelected() {
		return this.destinationCheckBox.isSelected();
	}

	/**
	 * JCheckBox.setSelected fires no action event, so the enabled state is applied here directly.
	 */
	public void setSelected(final boolean isSelectAll) {
		this.destinationCheckBox.setSelected(isSelectAll);
		setAllEnabled(isSelectAll);

	}

	/**
	 * Returns the name to store as the entry's destination: the custom name for custom
	 * destinations, otherwise the plain name, or null when nothing is selected. A choice from the
	 * all combo that is not in the common list may not apply to this entry, so the entry's own
	 * destination list is fetched and null is returned if it lacks the choice.
	 */
	private String getDestination(BasketEntry entry) {
		String destName = null;

		AlgoDestination algoDest = getSelectedAlgoDestination();

		if (algoDest != null && this.allDestinationComboBox.getSelectedIndex() > 0) {
			Object selectedObj = this.allDestinationComboBox.getSelectedItem();
			if (!this.commonDestinationList.contains(selectedObj)) {
				SymbolData sd = entry.getSymbolDataNoWait();

				@SuppressWarnings("deprecation")
				Collection<Object> destCollection = NeoDestinationComboBox.getList(sd, CustomDestinationUtils.Context.OTHER,
				                                                                   OESettingsData.getDefaults(), true);

				if (destCollection != null) {
					if (!destCollection.contains(selectedObj)) {
						algoDest = null;
					}
				}
			}
		}

		if (algoDest != null) {
			if (algoDest.isCustomDestination()) {
				destName = algoDest.getCustomDestinationName();
			} else {
				destName = algoDest.getName();
			}
		}
		return destName;
	}

	/**
	 * Returns false and leaves the entry untouched when getDestination gives null; otherwise
	 * writes the name into the entry's destination attribute, which must be a DestinationOEBAD,
	 * then re-derives the entry's currency and ID source defaults.
	 */
	public boolean setDestination(BasketEntry entry) {
		final String destination = getDestination(entry);

		boolean isChanged = true;
		if (destination != null) {
			final DestinationOEBAD destinationOEBAD = (DestinationOEBAD) entry.getAttribute(BasketConstants.DESTINATION);
			destinationOEBAD.setValue(destination);

			// Ensure the correct currency and ID Source fields are saved for the new entry
			NBasketEntryOEDefaultsUtil.setDefaultCurrency(entry);
			NBasketEntryOEDefaultsUtil.setDefaultIDSource(entry);
		} else {
			isChanged = false;
		}

		return isChanged;
	}

	/**
	 * Takes effect only when a strategy is selected and getDestination gives a name for this
	 * entry, so an entry whose destination was not set is not given a strategy either.
	 */
	public void setStrategy(BasketEntry entry) {
		setDefaultBrokerStrategy(entry);
	}

	public JCheckBox getDestinationCheckBox() {
		return this.destinationCheckBox;
	}

	/**
	 * Passes false so the none strategy is kept and written out: it leaves the strategy as an
	 * empty string with empty OrderAttributes instead of the panel's parameters. Any other
	 * strategy stores its display name plus the panel's current parameters; initAlgoStrategy runs
	 * afterwards in both cases.
	 */
	private void setDefaultBrokerStrategy(final BasketEntry entry) {
		final AlgoStrategy algoStrategy = getSelectedAlgoStrategy(false);
		final String destination = getDestination(entry);
		if (algoStrategy != null && destination != null) {
			entry.setAttributeValue(BasketConstants.BROKER_STRATEGY, algoStrategy.getDisplayName());

			if (!algoStrategy.isNoneStrategy()) {
				this.algoParameterPanel.saveToBasketEntry(entry);
			} else {
				entry.setAttributeValue(BasketConstants.BROKER_STRATEGY, "");
				entry.setAttributeValue(BasketConstants.BROKER_STRATEGY_FIELD_OPTIONS, new OrderAttributes());
			}

			entry.initAlgoStrategy();
		}
	}

	/**
	 * Returns null rather than empty attributes, so setAlgoParameterDefaults leaves the panel as
	 * populateStrategyList built it when the entry holds no parameters.
	 */
	private OrderAttributes getAlgoParametersFromBasketEntry(final BasketEntry basketEntry) {
		final BrokerStrategyOptionsOEBAD parmsAttr = (BrokerStrategyOptionsOEBAD) basketEntry.getAttribute(BasketConstants.BROKER_STRATEGY_FIELD_OPTIONS);

		if (parmsAttr != null) {
			final OrderAttributes attributes = (OrderAttributes) parmsAttr.getValue();

			if (attributes != null && !attributes.isEmpty()) {
				return attributes;
			}
		}

		return null;
	}

	/**
	 * Preselects the panel from one entry's destination, strategy attribute and non-empty
	 * parameters.
	 */
	public void setDefault(final BasketEntry entry) {
		final AlgoDestination algoDest = entry.getAlgoDestination();
		final OEBasketAttributeData strategyOEBAD = entry.getAttribute(BasketConstants.BROKER_STRATEGY);

		final OrderAttributes attributes = getAlgoParametersFromBasketEntry(entry);

		SymbolData sd = entry.getRealSymbolDataNoWait();

		setDefaults(algoDest, strategyOEBAD, attributes, sd);
	}

	/**
	 * Skips empty entries and entries without a destination. If two remaining destinations differ
	 * in display name, ignoring case, all defaults are dropped and the combo goes blank. Otherwise
	 * strategy and parameters come from the first entry with a strategy attribute, unless a later
	 * one differs, which drops both but keeps the destination. Entries on X with S1 and X with S2
	 * select X and the first strategy; entries on X and Y select nothing.
	 */
	public void setDefault(final BasketEntryList entryList) {
		AlgoDestination algoDestPrevious = null;
		OEBasketAttributeData strategyOEBADPrevious = null;

		OrderAttributes attributes = null;
		SymbolData sd = null;

		boolean isDestFirstTime = true;
		boolean isStratFirstTime = true;
		boolean isStrategySame = true;

		Iterator<BasketEntry> basketIterator = entryList.iterator();
		while (basketIterator.hasNext()) {
			BasketEntry entry = basketIterator.next();

			if (!entry.isEmpty()) {
				final AlgoDestination algoDest = entry.getAlgoDestination();
				if (algoDest != null) {
					if (isDestFirstTime) {
						isDestFirstTime = false;
						algoDestPrevious = algoDest;

						// SymbolData comes from the first entry with a destination; later entries
						// only have to match its destination name.
						sd = entry.getRealSymbolDataNoWait();
					} else {
						if (!algoDestPrevious.getDisplayName().equalsIgnoreCase(algoDest.getDisplayName())) {
							algoDestPrevious = null;
							strategyOEBADPrevious = null;
							attributes = null;
							sd = null;
							break;
						}

						algoDestPrevious = algoDest;
					}

					final OEBasketAttributeData strategyOEBAD = entry.getAttribute(BasketConstants.BROKER_STRATEGY);
					if (strategyOEBAD != null) {
						if (isStratFirstTime) {
							strategyOEBADPrevious = strategyOEBAD;
							attributes = getAlgoParametersFromBasketEntry(entry);

							isStratFirstTime = false;

						} else if (isStrategySame) {
							if (!strategyOEBADPrevious.getDisplayString().equalsIgnoreCase(strategyOEBAD.getDisplayString())) {
								strategyOEBADPrevious = null;
								isStrategySame = false;

								attributes = null;
							} else {
								strategyOEBADPrevious = strategyOEBAD;
							}
						}
					}
				}
			}
		}

		setDefaults(algoDestPrevious, strategyOEBADPrevious, attributes, sd);
	}

	/**
	 * Selecting in the all combo fires actionPerformed, which refills the strategy list for this
	 * destination before setDefaults applies the saved strategy. An object equal to no item leaves
	 * the selection and strategy list as they were.
	 */
	private void setDestination(final AlgoDestination algoDest) {
		Object dest = null;

		if (algoDest.isCustomDestination()) {
			dest = algoDest.getCustomDestinationName();
		} else {
			dest = algoDest.getDestinationField();
		}

		this.allDestinationComboBox.setSelectedItem(dest);
	}

	/**
	 * A missing or empty strategy falls back to the first strategy, matching what
	 * populateStrategyList preselected.
	 */
	private void setStrategyDefault(final OEBasketAttributeData strategyOEBAD) {
		if (strategyOEBAD != null && strategyOEBAD.getDisplayString().length() > 0) {
			this.strategyComboBox.setSelectedStrategy(strategyOEBAD.getDisplayString());
		} else {
			if (this.strategyComboBox.getItemCount() > 0) {
				this.strategyComboBox.setSelectedIndex(0);
			}
		}
	}

	/**
	 * Acts only when saved parameters exist; the destination name is read from the all combo,
	 * where setDestination placed it, and the panel is rebuilt with the saved attributes instead
	 * of blank ones.
	 */
	private void setAlgoParameterDefaults(final OrderAttributes attributes, final SymbolData sd) {
		if (attributes != null) {
			String destName = null;
			if (this.allDestinationComboBox.getSelectedIndex() > 0) {
				final AlgoDestination algoDest = getSelectedAlgoDestination();
				if (algoDest != null) {
					destName = algoDest.isCustomDestination() ? algoDest.getCustomDestinationName() : algoDest.getName();
				}
			}
			final String strategy = this.strategyComboBox.getSelectedStrategyName();
			this.algoParameterPanel.setSymbolData(sd);
			this.algoParameterPanel.createBrokerStrategySettingsPanel(destName, strategy, attributes);
		}
	}

	/**
	 * The strategy listener is detached while the saved strategy is selected, so
	 * updateAlgoParameterPanel does not rebuild the panel with empty parameters over the saved
	 * ones. Every path ends with the combos disabled and the algo panel hidden until
	 * setSelected(true) or checking the box enables them.
	 */
	private void setDefaults(final AlgoDestination algoDest, final OEBasketAttributeData strategyOEBAD, final OrderAttributes attributes, final SymbolData sd) {
		if (algoDest != null) {
			setDestination(algoDest);
			this.strategyComboBox.removeActionListener(this);

			setStrategyDefault(strategyOEBAD);
			setAlgoParameterDefaults(attributes, sd);

			this.strategyComboBox.addActionListener(this);
		} else {
			// Selecting the blank item fires actionPerformed, which clears the strategy combo and
			// the parameter panel.
			this.allDestinationComboBox.setSelectedIndex(0);
		}
		setAllEnabled(false);
	}

	/**
	 * Passes true, so the none strategy builds the panel with a null strategy name; the
	 * destination name follows the same custom-or-plain rule as getDestination.
	 */
	private void updateAlgoParameterPanel() {
		final AlgoDestination algoDest = getSelectedAlgoDestination();
		final AlgoStrategy algoStrategy = getSelectedAlgoStrategy(true);

		String strategyName = null;
		String destName = null;

		if (algoDest != null) {
			if (algoDest.isCustomDestination()) {
				destName = algoDest.getCustomDestinationName();
			} else {
				destName = algoDest.getName();
			}
		}

		if (algoStrategy != null) {
			strategyName = algoStrategy.getName();
		}

		this.algoParameterPanel.createBrokerStrategySettingsPanel(destName, strategyName, null);
	}

	/**
	 * The all combo wins when both have a selection, though actionPerformed keeps only one set.
	 * OEFieldDestination items are looked up by their destination value, other items by their
	 * text; null is returned when both combos are on the blank item.
	 */
	private AlgoDestination getSelectedAlgoDestination() {
		AlgoDestination algoDest = null;

		Object selectedDestination = null;
		if (this.allDestinationComboBox.getSelectedIndex() > 0) {
			selectedDestination = this.allDestinationComboBox.getSelectedItem();
		} else {
			if (this.commonDestinationComboBox.getSelectedIndex() > 0) {
				selectedDestination = this.commonDestinationComboBox.getSelectedItem();
			}
		}

		if (selectedDestination instanceof OEFieldDestination) {
			final OEFieldDestination dest = (OEFieldDestination) selectedDestination;
			algoDest = AlgoStrategyUtil.getAlgoDestination(dest.getDestination(), null, false);
		} else {
			if (selectedDestination != null) {
				algoDest = AlgoStrategyUtil.getAlgoDestination(selectedDestination.toString(), null, false);
			}
		}

		return algoDest;
	}

	/**
	 * convertNoneToNull lets display code treat the none strategy as no strategy, while
	 * setDefaultBrokerStrategy passes false to write it out explicitly.
	 */
	private AlgoStrategy getSelectedAlgoStrategy(boolean convertNoneToNull) {
		AlgoStrategy algoStrategy = this.strategyComboBox.getSelectedStrategy();

		if (algoStrategy != null && algoStrategy.isNoneStrategy() && convertNoneToNull) {
			algoStrategy = null;
		}

		return algoStrategy;
	}

	private class DestinationRenderer extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(final JList<? extends Object> list, final Object value, final int index, final boolean isSelected,
		                                              final boolean cellHasFocus) {
			String name = null;
			OEFieldDestination destField = null;
			if (value instanceof OEFieldDestination) {
				destField = (OEFieldDestination) value;
			}

			if (destField != null) {
				final String displayText = destField.getDisplayString();
				final String destText = destField.getDestination();
				if (!displayText.equalsIgnoreCase(destText)) {
					name = displayText + " (" + destText + ")";
				} else {
					name = displayText;
				}
			}

			if (name == null && value != null) {
				name = value.toString();
			}

			return super.getListCellRendererComponent(list, name, index, isSelected, cellHasFocus);
		}
	}

}
