/*
 * Builds a settings panel where the user picks one split view, picks where its summary sits, and
 * edits that summary's rollup fields on a card. The constructor reduces the given panels to
 * distinct split panels. `updateCardPanels` then adds one card per split panel, keyed by tab name,
 * and caches a `RollupFieldsContainer` for each summary that is a `RollupTMPanel`. Combo box
 * events arrive through `actionPerformed`, and a summary change rebuilds the cards. `doOkClicked`
 * pushes each cached container's choices to its provider, and `cleanup` detaches the listeners and
 * disposes the containers.
 */
package com.rentazo.fa.view.tm.preferences;

import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Streams;
import com.rentazo.fa.data.tm.template.SummaryLocation;
import com.rentazo.fa.view.tm.container.SplitTMPanel;
import com.rentazo.fa.view.tm.container.TMPanel;
import com.rentazo.fa.view.tm.container.TableTMPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class RollupTMSettings extends JPanel implements ActionListener {

	/**
	 * This panel listens to both combo boxes, so these commands tell their events apart in
	 * `actionPerformed`.
	 */
	static final String COMBO_PANEL_CHG_CMD = "PanelSelectionChanged";
	static final String COMBO_SUMMARY_CHG_CMD = "SummarySelectionChanged";

	private final JComboBox<SplitTMPanel> panelSelection = new JComboBox<SplitTMPanel>();
	private final JComboBox<SummaryLocation> summarySelection = new JComboBox<SummaryLocation>(SummaryLocation.values());
	private final CardLayout cardLayout = new CardLayout();
	private final JPanel cardPanels = new JPanel(cardLayout);
	/**
	 * Holds only split panels whose summary is currently a `RollupTMPanel`. It is rebuilt by each
	 * `updateCardPanels` call.
	 */
	private final Map<SplitTMPanel, RollupFieldsContainer> panelsCache = Maps.newHashMap();
	private final List<SplitTMPanel> splitPanels;

	public RollupTMSettings(Iterable<TMPanel> viewPanels, TMPanel focusedPanel) {
		if (viewPanels == null) {
			throw new IllegalArgumentException("viewPanels cannot be null.");
		}
		// Each entry becomes its SplitTMPanel, either itself or the one enclosing it, and entries
		// with neither are dropped. Two panels inside the same split panel both map to it, and the
		// duplicate is dropped.
		splitPanels = Streams.stream(viewPanels)
				.map(f -> (f instanceof SplitTMPanel) ? (SplitTMPanel)f : (f instanceof Component) ? TMPanel.findSplitTMPanel((Component)f).orElse(null) : null)
				.filter(Objects::nonNull)
				.distinct()
				.collect(Collectors.toList());
		// With no split panels, only the message is shown. The combo boxes and listeners are never
		// set up, and the cache stays empty.
		if (splitPanels.isEmpty()) {
			setInfoPanel("No rollup views enabled.  Please refer to the \"Show\" menu located in the top toolbar.");
			return;
		}
		panelSelection.setModel(new DefaultComboBoxModel<SplitTMPanel>(Iterables.toArray(splitPanels, SplitTMPanel.class)));
		panelSelection.setActionCommand(COMBO_PANEL_CHG_CMD);
		panelSelection.addActionListener(this);

		summarySelection.setActionCommand(COMBO_SUMMARY_CHG_CMD);
		summarySelection.addActionListener(this);

		// Any other focused panel leaves the model's default selection, the first split panel.
		if (focusedPanel instanceof SplitTMPanel) {
			panelSelection.setSelectedItem((SplitTMPanel)focusedPanel);
		}

		setLayout(new MigLayout("ins 0"));
		add(panelSelection, "gapx 4px, pushx, growx");
		add(new JLabel("Summary:"), "split 2");
		add(summarySelection, "pushx, growx, gapx 0px 10px, wrap");
		add(cardPanels, "spanx, growx, wrap");
		// Cards must exist before the search field can be focused and before
		// `updatePanelSelection` shows the selected card.
		updateCardPanels();
		setFocusToSearch();
		updatePanelSelection();
	}

	private void setInfoPanel(String string) {
		setLayout(new BorderLayout());
		add(new JLabel(string), BorderLayout.NORTH);
	}

	private void setFocusToSearch() {
		// Does nothing when no panel is selected or its summary has no cached container.
		getSelectedPanel().map(p -> panelsCache.get(p)).filter(Objects::nonNull).ifPresent(c -> c.setFocusToSearch());
	}

	public void doOkClicked() {
		// Only summaries that are `RollupTMPanel`s have containers here, so other split panels are
		// left unchanged.
		for (RollupFieldsContainer container : panelsCache.values()) {
			container.applySelectedFields();
		}
	}

	public void cleanup() {
		panelSelection.removeActionListener(this);
		summarySelection.removeActionListener(this);

		for (RollupFieldsContainer rPanel : panelsCache.values()) {
			rPanel.dispose();
		}
		panelsCache.clear();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Any other command is ignored.
		switch (e.getActionCommand()) {
		case COMBO_PANEL_CHG_CMD:
			updatePanelSelection();
			break;
		case COMBO_SUMMARY_CHG_CMD:
			updateSummarySelection();
			break;
		}
	}

	private void updateSummarySelection() {
		getSelectedPanel().ifPresent(p -> {
			// The location is set first so the rebuild sees the new summary. The card is shown
			// again afterwards because rebuilding replaces all cards.
			p.setSummaryLocation(getSelectedSummaryLocation());
			updateCardPanels();
			cardLayout.show(cardPanels, p.getTabName());
		});

	}

	private void updatePanelSelection() {
		getSelectedPanel().ifPresent(splitPanel -> {
			// Detach while syncing so the programmatic selection does not fire a summary change
			summarySelection.removeActionListener(this);
			summarySelection.setSelectedItem(splitPanel.getSummaryLocation());
			summarySelection.addActionListener(this);
			cardLayout.show(cardPanels, splitPanel.getTabName());
		});
	}

	private SummaryLocation getSelectedSummaryLocation() {
		int selectedIndex = summarySelection.getSelectedIndex();
		// With nothing selected the index is -1, and `getItemAt` returns null.
		return summarySelection.getItemAt(selectedIndex);
	}

	private Optional<SplitTMPanel> getSelectedPanel() {
		int selectedIndex = panelSelection.getSelectedIndex();
		// An empty result means nothing is selected, and callers then skip their work.
		return Optional.ofNullable(panelSelection.getItemAt(selectedIndex));
	}

	private void updateCardPanels() {
		// Reuse existing containers so unsaved field selections survive a rebuild
		final Map<SplitTMPanel, RollupFieldsContainer> tempPanelsCache = Maps.newHashMap(panelsCache);
		cardPanels.removeAll();
		panelsCache.clear();

		splitPanels.stream().forEach(p -> {
			// A split panel without a summary gets an empty placeholder card so `show` by tab name
			// still finds one. A summary that is not a `RollupTMPanel` gets no card.
			if (p.getSummary().isPresent()) {
				TableTMPanel summaryPanel = p.getSummary().get();
				if (summaryPanel instanceof RollupTMPanel) {
					final RollupFieldsContainer rollupContainer;
					// A new container is created only for a split panel not cached before the
					// rebuild.
					if (tempPanelsCache.get(p) == null) {
						rollupContainer = new RollupFieldsContainer((RollupTMPanel)summaryPanel);
					}
					else {
						rollupContainer = tempPanelsCache.get(p);
					}
					panelsCache.put(p, rollupContainer);
					cardPanels.add(rollupContainer, p.getTabName());
				}
			}
			else {
				cardPanels.add(new JPanel(), p.getTabName());
			}
		});
		// Containers whose summary is gone are no longer cached, so release them here
		tempPanelsCache.forEach((p, c) -> {
			// Compared by identity. A split panel whose summary was removed has no new entry, so
			// `get` returns null, and its old container is disposed.
			if (panelsCache.get(p) != c) {
				c.dispose();
			}
		});
		// Cards were removed and added, so the layout must be recomputed.
		revalidate();
	}
}
