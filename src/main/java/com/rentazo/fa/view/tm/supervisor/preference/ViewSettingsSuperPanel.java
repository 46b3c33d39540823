/*
 * Builds a preferences panel for trade-manager views, with four titled sections stacked
 * vertically: a merge-orders checkbox, radio buttons for how account names are shown, one checkbox
 * per static view, and summary options (filtering, wave, multileg symbol style). The constructor
 * creates and lays out every control, and callers then use the paired setters and getters to load
 * stored preferences into the controls and read the user's choices back. The static-view
 * checkboxes are kept in a map keyed by lowercase basket type, so `getViewSelection` can find one
 * by string. The static-view section is hidden whenever a static view has the SUPERVISOR basket
 * type.
 */
package com.rentazo.fa.view.tm.supervisor.preference;

import com.google.common.collect.Iterables;
import com.google.common.collect.Streams;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.MultilegSymbolType;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.account.AccountField;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.tm.container.TMPanel;
import com.rentazo.resources.ResourceHandler;

import java.awt.Component;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

public class ViewSettingsSuperPanel extends JPanel {
	static final ResourceHandler TM_STRINGS = Resource.getResource(TradeManagerLangBundle.class);

	static final String VERTICAL = TM_STRINGS.getString("tm.label.vertical");

	static final String HORIZONTAL = TM_STRINGS.getString("tm.label.horizontal");

	static final String STATIC_VIEWS = TM_STRINGS.getString("tm.prefs.views.static_views");

	static final String SHOW_TARGET_ORDERS = TM_STRINGS.getString("tm.view.show.targetorders");

	static final String ENABLE_SUMMARY = TM_STRINGS.getString("tm.view.enable.summary");

	static final String ENABLE_WAVE = TM_STRINGS.getString("tm.view.enable.summary.wave");

	static final String MULTILEG_SPREAD_SETTINGS_TITLE = TM_STRINGS.getString("tm.view.summary.multileg.title");

	static final String MULTILEG_HEAD_SYMBOL = TM_STRINGS.getString("tm.view.summary.multileg.headsymbol");

	static final String MULTILEG_LEG_SYMBOL = TM_STRINGS.getString("tm.view.summary.multileg.leg");

	static final String MULTILEG_HEAD_LEG_SYMBOL = TM_STRINGS.getString("tm.view.summary.multileg.headsymbolleg");

	static final String WARNINGS_TITLE = TM_STRINGS.getString("tm.view.summary.warnings.title");

	static final String SUMMARY_TITLE = TM_STRINGS.getString("tm.view.summary.title");

	static final String GENERAL_TITLE = TM_STRINGS.getString("tm.general.General_Title");

	static final String ENABLE_SUMMARY_FILTERING = TM_STRINGS.getString("tm.view.summary.pref.enable_filtering");

	/**
	 * Filled only by createStaticViewsPanel and keyed by lowercase basket type; if two views share
	 * a basket type, the later checkbox replaces the earlier one in the map, though both stay on
	 * screen.
	 */
	private final Map<String, JCheckBox> viewSelectMap = new HashMap<>();

	private final JCheckBox mergeOrders;
	private final JCheckBox summaryFilterEnabled;
	private final JCheckBox waveEnabled;

	private final JPanel accountNameDisplayPanel;

	/**
	 * Holds one radio button per AccountField; getAccountNameDisplay decodes the action command of
	 * whichever button is selected.
	 */
	private final ButtonGroup accountBG = new ButtonGroup();

	/**
	 * Stays empty until createSummaryViewsPanel adds the title label and the three multileg radio
	 * buttons.
	 */
	private final JPanel multilegPanel = new JPanel(new MigLayout("flowy, gap 0 0, ins 0"));

	private final ButtonGroup multilegGroup = new ButtonGroup();

	private final JRadioButton headSymbol = new JRadioButton(MULTILEG_HEAD_SYMBOL);

	private final JRadioButton legSymbol = new JRadioButton(MULTILEG_LEG_SYMBOL);

	private final JRadioButton headLegSymbol = new JRadioButton(MULTILEG_HEAD_LEG_SYMBOL);

	public ViewSettingsSuperPanel(final String panelName, final Iterable<TMPanel> staticViews, final Iterable<TMPanel> viewList) {
		mergeOrders = new JCheckBox(SHOW_TARGET_ORDERS);
		summaryFilterEnabled = new JCheckBox(ENABLE_SUMMARY_FILTERING);
		waveEnabled = new JCheckBox(ENABLE_WAVE);

		multilegGroup.add(headSymbol);
		multilegGroup.add(legSymbol);
		multilegGroup.add(headLegSymbol);
		// Leg-only is preselected so the group starts with a selection, and it matches the
		// fallback that getMultilegSymbolType returns.
		legSymbol.setSelected(true);// the default

		setName(panelName);
		setLayout(new MigLayout("hidemode 2, flowy, fillx"));

		// Also fills viewSelectMap, so getViewSelection answers only after this call; staticViews
		// is iterated again below, so it must be re-iterable.
		final JPanel viewSelectionPanel = createStaticViewsPanel(staticViews, viewList);

		final JPanel miscSettingsPanel = new JPanel(new MigLayout());
		miscSettingsPanel.add(mergeOrders);
		miscSettingsPanel.setBorder(ViewDefaults.getTitleBorder(GENERAL_TITLE));

		final JPanel summaryViews = createSummaryViewsPanel();
		// Must be kept in a field because setAccountNameDisplay later scans this panel's children
		// to find the matching button.
		accountNameDisplayPanel = createAccountNameDisplayPanel();

		add(miscSettingsPanel, "pushx, growx");
		add(accountNameDisplayPanel, "pushx, growx");
		add(viewSelectionPanel, "pushx, growx");
		add(summaryViews, "pushy, ay top, pushx, growx");

		setNames();

		// Any static view with SUPERVISOR basket type hides the whole view-selection section; its
		// checkboxes still exist and keep their selection.
		boolean isSupervisorVisible = Streams.stream(staticViews).filter(p -> p.getBasketType() == BasketType.SUPERVISOR).findFirst()
				.isPresent();
		viewSelectionPanel.setVisible(!isSupervisorVisible);
	}

	private JPanel createAccountNameDisplayPanel() {
		JPanel panel = new JPanel(new MigLayout("ins 0, gap 0 0"));

		// One radio button per AccountField, all in accountBG, so exactly one is chosen once
		// SHORT_NAME has been preselected below.
		for (AccountField accountName : AccountField.values()) {
			JRadioButton button = new JRadioButton(accountName.getDisplayName());
			button.setName("button." + accountName.getDisplayName());
			// The enum's toString is stored as the action command; setAccountNameDisplay compares
			// against it and getAccountNameDisplay passes it to accountNameFromCmd.
			button.setActionCommand(accountName.toString());
			panel.add(button, "growx, pushx");
			accountBG.add(button);

			if (accountName.equals(AccountField.SHORT_NAME)) {
				button.setSelected(true);
			}
		}

		panel.setBorder(ViewDefaults.getTitleBorder("Overview Account Display"));
		return panel;
	}

	public void setMergeOrders(final boolean isMergeOrders) {
		mergeOrders.setSelected(isMergeOrders);
	}

	public void setWaveEnabled(final boolean isWaveEnabled) {
		waveEnabled.setSelected(isWaveEnabled);
	}

	public boolean getWaveEnabled() {
		return waveEnabled.isSelected();
	}

	public void setSummaryFilterEnabled(final boolean isSummaryFilter) {
		summaryFilterEnabled.setSelected(isSummaryFilter);
	}

	public boolean getSummaryFilterEnabled() {
		return summaryFilterEnabled.isSelected();
	}

	/**
	 * Scans the panel's radio buttons and selects the first whose action command equals the
	 * field's toString; if none matches, the current selection is left unchanged, and a null
	 * argument throws.
	 */
	public void setAccountNameDisplay(final AccountField accountName) {
		for (int i = 0; i < accountNameDisplayPanel.getComponentCount(); i++) {
			Component component = accountNameDisplayPanel.getComponent(i);
			if (component instanceof JRadioButton) {
				JRadioButton button = (JRadioButton) component;
				if (accountName.toString().equals(button.getActionCommand())) {
					button.setSelected(true);
					return;
				}
			}
		}
	}

	/**
	 * Relies on accountBG having a selection, which the constructor sets by preselecting
	 * SHORT_NAME.
	 */
	public AccountField getAccountNameDisplay() {
		return AccountField.accountNameFromCmd(accountBG.getSelection().getActionCommand());
	}

	private JPanel createStaticViewsPanel(final Iterable<TMPanel> staticViews, final Iterable<TMPanel> viewList) {
		// "wrap 2" lays the checkboxes out in two columns, filled row by row.
		final JPanel panel = new JPanel(new MigLayout("wrap 2"));

		for (final TMPanel viewPanel : staticViews) {
			final TMView viewType = viewPanel.getViewType();

			// The three details views get no checkbox and no map entry, so getViewSelection
			// returns false for them.
			if (viewType == TMView.TARGETS_DETAILS || viewType == TMView.ORDERS_DETAILS || viewType == TMView.PORTFOLIO_DETAILS) {
				continue;
			}

			final JCheckBox jcbView = new JCheckBox(viewPanel.getTabName());
			// The component name and the map key use the same lowercase basket type.
			jcbView.setName(viewPanel.getBasketType().toLowerCase());

			// Each checkbox sits in a horizontal box with trailing glue so it stays left-aligned
			// within its grid cell.
			final JPanel zPanel = new JPanel();
			zPanel.setLayout(new BoxLayout(zPanel, BoxLayout.X_AXIS));
			zPanel.add(jcbView);
			zPanel.add(Box.createHorizontalGlue());

			panel.add(zPanel);

			// Starts checked only when viewList holds a panel equal to this one.
			jcbView.setSelected(Iterables.contains(viewList, viewPanel));
			viewSelectMap.put(viewPanel.getBasketType().toLowerCase(), jcbView);
		}

		panel.setBorder(ViewDefaults.getTitleBorder(STATIC_VIEWS));
		return panel;
	}

	private JPanel createSummaryViewsPanel() {
		JPanel summaryViewsPanel = new JPanel(new MigLayout());

		final JLabel multilegLabel = new JLabel(MULTILEG_SPREAD_SETTINGS_TITLE);
		// Derived from this panel's font: bold and two points larger, so a 12-point font gives a
		// 14-point title.
		multilegLabel.setFont(getFont().deriveFont(Font.BOLD, getFont().getSize() + 2));

		multilegPanel.add(multilegLabel);
		multilegPanel.add(headSymbol, "gapleft indent");
		multilegPanel.add(legSymbol, "gapleft indent");
		multilegPanel.add(headLegSymbol, "gapleft indent");

		summaryViewsPanel.add(summaryFilterEnabled, "wrap 1px");
		summaryViewsPanel.add(waveEnabled);
		// The multileg block is docked on the east side, with the filter and wave checkboxes
		// stacked on the left.
		summaryViewsPanel.add(multilegPanel, "dock east, gapleft 30");
		summaryViewsPanel.setBorder(ViewDefaults.getTitleBorder(SUMMARY_TITLE));

		return summaryViewsPanel;
	}

	/**
	 * Returns false both for an unknown name and for a view whose checkbox is unchecked.
	 */
	public boolean getViewSelection(final String viewName) {
		boolean viewSelected = false;

		final JCheckBox selectBox = viewSelectMap.get(viewName);

		if (selectBox != null) {
			viewSelected = selectBox.isSelected();
		}

		return viewSelected;
	}

	public boolean getMergeOrders() {
		return mergeOrders.isSelected();
	}

	public MultilegSymbolType getMultilegSymbolType() {
		// Only one radio button can be selected, so the order of these checks only matters for
		// reaching the leg-only fallback.
		if (headSymbol.isSelected()) {
			return MultilegSymbolType.MULTILEG_SYMBOL_HEAD;
		} else if (headLegSymbol.isSelected()) {
			return MultilegSymbolType.MULTILEG_SYMBOL_HEADLEG;
		}
		return MultilegSymbolType.MULTILEG_SYMBOL_LEG;
	}

	public void setMultilegSymbolType(final MultilegSymbolType multilegSymbolType) {
		// The default branch handles MULTILEG_SYMBOL_LEG and any other constant; a null argument
		// throws at the switch.
		switch (multilegSymbolType) {
		case MULTILEG_SYMBOL_HEAD:
			headSymbol.setSelected(true);
			break;
		case MULTILEG_SYMBOL_HEADLEG:
			headLegSymbol.setSelected(true);
			break;
		default:
			legSymbol.setSelected(true);
			break;
		}
	}

	// Assigns component names so the controls can be looked up by name
	private void setNames() {
		if (headLegSymbol != null) {
			headLegSymbol.setName("radioButton.head.legs");
		}

		if (headSymbol != null) {
			headSymbol.setName("radioButton.head.only");
		}

		if (legSymbol != null) {
			legSymbol.setName("radioButton.legs.only");
		}

		if (mergeOrders != null) {
			mergeOrders.setName("checkBox.merge.orders");
		}

		if (waveEnabled != null) {
			waveEnabled.setName("checkBox.wave.enabled");
		}

		if (summaryFilterEnabled != null) {
			summaryFilterEnabled.setName("checkBox.summary.filter.enabled");
		}

	}
}
