/*
 * Builds the refine-search side panel of the symbol lookup view. It has a title bar with a clear
 * button above a scrollable column holding a symbol type section and an exchange section, each a
 * grid of checkboxes labelled with result counts. Count results come in through
 * loadFromCountResults, which rebuilds both sections. Clicks go back as refinementCriteriaChanged
 * calls on the parent view, which can then pull the checked filters into a criteria object through
 * getSearchCriteria. Symbol type clicks also narrow which exchanges are shown and recount them.
 * Both inner sections read the outer panel's comparator sort mode, non-entitled-exchange setting,
 * preselected layout symbol types and exchange catalog.
 */
package com.rentazo.fa.view.symbollookup;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.ExtendedSymType;
import com.rentazo.fa.data.ExtendedSymTypeList;
import com.rentazo.fa.data.InstrumentTypeEnum;
import com.rentazo.fa.data.symbollookup.SLCriteria;
import com.rentazo.fa.data.symbollookup.SLExchanges;
import com.rentazo.fa.data.symbollookup.SLResultsCount;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.DividerTitle;
import com.rentazo.fa.view.common.ui.NCollapsiblePanel;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringComparator;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SLRefinementPanel extends JPanel {

	private final static ResourceHandler resources = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.SymbolLookupBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	private final static String SELECT_DESELECT_AMERICAS = resources.getString("SLR_SelectAmericas");
	private final static String SELECT_DESELECT_EMEA = resources.getString("SLR_SelectEmea");
	private final static String SELECT_DESELECT_APAC = resources.getString("SLR_AsiaPac");
	private final static String REFINE_SEARCH = resources.getString("SLR_RefineSearch");
	private final static String SYMBOL_TYPES = resources.getString("SLR_SymbolTypes");
	private final static String EXCHANGES = resources.getString("SLR_Exchanges");
	private final static String EQUITY = resources.getString("SLR_Equity");
	private final static String LME_SINGLE = resources.getString("SLR_Single");

	/**
	 * One constraints object is reused for every add call in this panel and its inner panels.
	 */
	private CellConstraints cell = new CellConstraints();
	private Insets zeroInsets = new Insets(0, 0, 0, 0);
	private Font normalFont = LAFSettings.getThemeFont();
	/**
	 * Font given to exchange checkboxes that the catalog marks as not entitled.
	 */
	private Font italicFont = normalFont.deriveFont(normalFont.getStyle() | Font.ITALIC);
	/**
	 * Foreground for unchecked non-entitled exchanges: the label color blended with gray at
	 * weights 0.6 and 0.4. The next field does the same with the selected-text color for checked
	 * ones.
	 */
	private Color notEntitledColor = LAFTheme.blendColor(LAFSettings.getLabelFgColor(), Color.GRAY, 0.6, 0.4);
	private Color selectedNotEntitledColor = LAFTheme.blendColor(LAFSettings.getSelectedTextFgColor(), Color.GRAY, 0.6, 0.4);
	/**
	 * Shared by both inner sections; loadPrefs switches it between name and count order, and a
	 * change only shows after a rebuild.
	 */
	private BaseCountCheckBoxComparator comparator = new BaseCountCheckBoxComparator();
	private JPanel refinementContentPanel = null;
	private SymbolTypeRefinementPanel symbolTypeRefinement = null;
	private ExchangeRefinementPanel exchangeRefinementPanel = null;

	private SymbolLookupView parentView;
	/**
	 * Symbol types whose checkboxes start checked each time the symbol section is rebuilt.
	 */
	private List<InstrumentTypeEnum> layoutSymbolTypes = new ArrayList<>();
	private Integer securityType = null;
	private boolean sortByCount = false;
	/**
	 * Read by the exchange section's getSearchCriteria to decide whether to fall back to all
	 * visible entitled exchanges.
	 */
	private boolean hideNonEntitledExchanges = false;
	private SLExchanges exchanges = null;
	/**
	 * Last count results loaded, kept so loadPrefs can rebuild with a new sort order; null before
	 * the first load and after clearResults.
	 */
	private SLResultsCount countResults = null;

	SLRefinementPanel(SymbolLookupView parentView, Integer securityType, SLExchanges exchanges) {

		this.parentView = parentView;

		this.securityType = securityType;
		this.exchanges = exchanges;

		// Security type 1 preselects ITS_FUT and 3 preselects ITS_STK; null or any other value
		// starts with nothing preselected.
		if (securityType != null) {

			if (securityType == 1) {
				layoutSymbolTypes.add(InstrumentTypeEnum.ITS_FUT);
			} else if (securityType == 3) {
				layoutSymbolTypes.add(InstrumentTypeEnum.ITS_STK);
			}
		}

		// Both sections start empty; their checkboxes only appear once loadFromCountResults is
		// called.
		initComponents();
	}

	/**
	 * Releases every checkbox through clearResults; the sub-panels themselves stay in place.
	 */
	public void dispose() {
		clearResults();
	}

	private void initComponents() {

		symbolTypeRefinement = new SymbolTypeRefinementPanel();
		exchangeRefinementPanel = new ExchangeRefinementPanel();

		final NLabel title = new NLabel(REFINE_SEARCH);
		title.setFontStyle(1, Font.BOLD);
		title.setForeground(LAFSettings.getReadOnlyLabelColor());
		title.setBorder(BorderFactory.createEmptyBorder(5, 6, 5, 0));

		// build the button(s)
		final NColoredButton clearRefinementButton = new NColoredButton();
		clearRefinementButton.setBackground(LAFSettings.getPanelBgColor());
		final Icon icon = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/textclear.svg", LAFSettings.getToolBarIconHeight());
		if (icon != null) {
			clearRefinementButton.setIcon(icon);
		}
		clearRefinementButton.setFocusable(false);
		clearRefinementButton.setToolTipText("Clear Filter");
		clearRefinementButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				clearRefinementCriteria();
			}
		});

		// Three columns: the title, a growing gap of at least 5px, then the clear button pushed to
		// the right edge.
		final JPanel titlePanel = new JPanel(new FormLayout("default, 5px:grow, default", "default"));
		titlePanel.add(title, cell.xy(1, 1));
		titlePanel.add(clearRefinementButton, cell.xy(3, 1));

		// Row 1 holds symbol types, row 2 is a 5px gap, row 3 holds exchanges, and the growing
		// empty row 4 takes spare height so both sections stay at the top.
		final FormLayout layout = new FormLayout("fill:default:grow", "default, 5px, default, 0px:grow");
		refinementContentPanel = new JPanel(layout);
		refinementContentPanel.add(symbolTypeRefinement, cell.xy(1, 1));
		refinementContentPanel.add(exchangeRefinementPanel, cell.xy(1, 3));

		setLayout(new BorderLayout());

		add(titlePanel, BorderLayout.NORTH);
		add(new JScrollPane(refinementContentPanel), BorderLayout.CENTER);

		setMinimumSize(new Dimension(50, 50));
	}

	/**
	 * Applies preferences and refreshes only what changed. A new sort mode rebuilds both sections
	 * from the stored counts, if there are any. A new entitled-only mode asks the parent to rerun,
	 * since exchange criteria depend on it. A rebuild creates fresh unchecked boxes, so every
	 * check except the layout symbol type preselection is lost.
	 */
	public void loadPrefs(SLPrefs prefs) {

		boolean prevSortByCount = sortByCount;
		int newSortBy = prefs.getSortRefinementBy();
		// Sort value 1 means by count; any other value means by display name.
		if (newSortBy == 1) {
			sortByCount = true;
		} else {
			sortByCount = false;
		}
		// Set before the rebuild below so that the rebuild already sorts with the new mode.
		comparator.setSortByCount(sortByCount);

		SLPrefs.ShowExchangeMode mode = prefs.getShowExchangeMode();
		boolean prevHideNonEntitled = hideNonEntitledExchanges;
		boolean newHideNonEntitled = false;
		// Only ENTITLED_ONLY hides non-entitled exchanges; null or any other mode shows them all.
		if ((mode != null) & (mode == SLPrefs.ShowExchangeMode.ENTITLED_ONLY)) {
			newHideNonEntitled = true;
		}
		hideNonEntitledExchanges = newHideNonEntitled;

		if ((prevSortByCount != sortByCount) && (countResults != null)) {
			// sort by was changed
			loadFromCountResults(countResults);
		}
		if (prevHideNonEntitled != newHideNonEntitled) {

			// show / hide non-entitled was changed
			parentView.refinementCriteriaChanged();
		}

	}

	/**
	 * Replaces the preselected symbol types only when a security type was given; otherwise the
	 * call does nothing. Entries are copied into this panel's own list, so a null or empty
	 * argument leaves it empty. The change shows at the next symbol section rebuild.
	 */
	public void setLayoutSymbolTypes(List<InstrumentTypeEnum> layoutSymbolTypes) {
		if (securityType != null) {
			this.layoutSymbolTypes.clear();
			if (layoutSymbolTypes != null) {
				if (layoutSymbolTypes.size() > 0) {
					this.layoutSymbolTypes.addAll(layoutSymbolTypes);
				}
			}
		}
	}

	/**
	 * Reports a minimum width of 100 whatever was set, keeping the superclass height, so the 50
	 * set in initComponents only affects height.
	 */
	@Override
	public Dimension getMinimumSize() {
		Dimension dim = super.getMinimumSize();
		dim.width = 100;
		return dim;
	}

	/**
	 * Unchecks both sections, then notifies the parent once. setSelected fires no action events,
	 * so neither section's listener runs during the reset.
	 */
	private void clearRefinementCriteria() {

		symbolTypeRefinement.clearRefinementCriteria();
		exchangeRefinementPanel.clearRefinementCriteria();

		parentView.refinementCriteriaChanged();
	}

	/**
	 * Forgetting the stored counts means a later sort change in loadPrefs has nothing to rebuild;
	 * both sections then dispose all their checkboxes.
	 */
	public void clearResults() {

		countResults = null;
		symbolTypeRefinement.clearResults();
		exchangeRefinementPanel.clearResults();
	}

	/**
	 * The symbol section loads first. The exchange section then resets its symbol type filter to
	 * none, so after a reload every exchange shows with its total count.
	 */
	public void loadFromCountResults(SLResultsCount countResults) {

		this.countResults = countResults;

		symbolTypeRefinement.loadFromCountResults(countResults);
		exchangeRefinementPanel.loadFromCountResults(countResults);
	}

	public void getSearchCriteria(SLCriteria criteria) {

		// A count query gets no refinements from either section; only a full query is narrowed by
		// the checked boxes.
		if (!criteria.isCountQuery()) {
			symbolTypeRefinement.getSearchCriteria(criteria);
			exchangeRefinementPanel.getSearchCriteria(criteria);
		}
	}

	/**
	 * Shared contract of both sections: rebuild from counts, drop all checkboxes, and add checked
	 * filters to a criteria object.
	 */
	private abstract class RefinementBasePanel extends JPanel {

		abstract void getSearchCriteria(SLCriteria criteria);

		abstract void loadFromCountResults(SLResultsCount countResults);

		abstract void clearResults();

	}

	/**
	 * Shows one checkbox per symbol type with a positive count, each followed by indented
	 * checkboxes for its extended types. Checking a type checks or unchecks all of its extended
	 * types. Every click passes the current type and extended-type selection to the exchange
	 * section before notifying the parent.
	 */
	private class SymbolTypeRefinementPanel extends RefinementBasePanel implements ActionListener {

		private List<SymbolTypeCheckBox> checkboxes = new ArrayList<>();
		/**
		 * Extended type checkboxes keyed by symbol type id; a list may be empty when none of that
		 * type's extended types had a positive count.
		 */
		private HashMap<Integer, List<ExtendedTypeCheckBox>> extendedTypeCheckboxMap = new HashMap<>();

		private DividerTitle titleDivider;

		public SymbolTypeRefinementPanel() {
			super();
			setMinimumSize(new Dimension(50, 50));
		}

		/**
		 * Adds each checked symbol type. For each checked extended type it adds both the parent
		 * symbol type and the pair, so an extended type never reaches the criteria without its
		 * type.
		 */
		@Override
		public void getSearchCriteria(SLCriteria criteria) {

			for (SymbolTypeCheckBox checkbox : checkboxes) {

				InstrumentTypeEnum symbolType = checkbox.symbolType;
				int id = symbolType.getId();
				if (checkbox.isSelected()) {
					criteria.addSymbolType(symbolType);
				}

				// add the selected extended types
				List<ExtendedTypeCheckBox> extendedTypeCheckboxes = extendedTypeCheckboxMap.get(id);
				if ((extendedTypeCheckboxes != null) && (extendedTypeCheckboxes.size() > 0)) {
					for (ExtendedTypeCheckBox extCheckbox : extendedTypeCheckboxes) {
						if (extCheckbox.isSelected()) {
							criteria.addSymbolType(symbolType);
							criteria.addExtendedSymbolType(symbolType, extCheckbox.extType);
						}
					}
				}
			}
		}

		/**
		 * Handles clicks from both symbol type and extended type checkboxes, which forward their
		 * events here after recoloring themselves.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {

			Object src = e.getSource();

			// Only a symbol type click cascades; an extended type click leaves its parent box
			// unchanged.
			if (src instanceof SymbolTypeCheckBox) {

				// toggle all extended types
				SymbolTypeCheckBox checkbox = (SymbolTypeCheckBox) src;
				boolean selected = checkbox.isSelected();
				List<ExtendedTypeCheckBox> extList = extendedTypeCheckboxMap.get(checkbox.symbolType.getId());
				if ((extList != null) && (extList.size() > 0)) {
					for (ExtendedTypeCheckBox extCheckbox : extList) {
						extCheckbox.setSelected(selected);
					}
				}

			}

			List<InstrumentTypeEnum> selected = new ArrayList<>();
			List<Integer> selectedExt = new ArrayList<>();

			for (SymbolTypeCheckBox checkbox : checkboxes) {

				// A visible type with at least one checked extended type is sent only as
				// extended-type keys, and its own check is ignored, so the exchange section counts
				// its results once. Example: type A checked with its extended X checked sends only
				// A's X key, while type B checked with nothing under it goes into the plain list.
				boolean extendedTypeFiltered = false;
				if (checkbox.isVisible()) {
					List<ExtendedTypeCheckBox> extList = extendedTypeCheckboxMap.get(checkbox.symbolType.getId());
					if ((extList != null) && (extList.size() > 0)) {

						for (ExtendedTypeCheckBox extCheckbox : extList) {
							if (extCheckbox.isSelected()) {

								int symbolType = checkbox.symbolType.getId();
								int extendedType = extCheckbox.extType.getId();
								// Key built by SLResultsCount from the symbol type id and extended
								// type id, the form getExtendedTypeExchangeCounts is later queried
								// with.
								selectedExt.add(SLResultsCount.getExtendedTypeKey(symbolType, extendedType));
								extendedTypeFiltered = true;
							}
						}
					}
				}

				if (!extendedTypeFiltered) {
					if (checkbox.isSelected()) {
						selected.add(checkbox.symbolType);
					}
				}
			}

			// Exchange visibility is updated before the parent is notified, so criteria read
			// during that notification already skip newly hidden exchanges.
			exchangeRefinementPanel.setSelectedSymbolTypes(selected, selectedExt);
			parentView.refinementCriteriaChanged();
		}

		/**
		 * Rebuilds the whole section. It disposes the old boxes, creates new ones from the counts,
		 * sorts them with the shared comparator, lays them out and adds a collapsible title with
		 * the total.
		 */
		@Override
		public void loadFromCountResults(SLResultsCount countResults) {

			clearPrevCheckBoxes();

			List<SymbolTypeCheckBox> tmpCheckboxes = new ArrayList<>();

			// first create the symbol type checkboxes
			for (InstrumentTypeEnum symbolTypeEnum : countResults.getSymbolTypes()) {

				int count = countResults.getSymbolTypeCount(symbolTypeEnum.getId());
				// Types with a count of zero or less get no checkbox.
				if (count > 0) {
					SymbolTypeCheckBox cb = new SymbolTypeCheckBox(symbolTypeEnum, count, this);
					tmpCheckboxes.add(cb);

					// Component name is the label minus its trailing count, e.g. 'Name (42)'
					// becomes 'Name ' with the space before the parenthesis kept.
					cb.setName(cb.getText().split("\\([0-9]+\\)$")[0]);

					// Types in layoutSymbolTypes start checked. setSelected fires no action event,
					// so the exchange section is not filtered by them until a click.
					if (layoutSymbolTypes.contains(symbolTypeEnum)) {
						cb.setSelected(true);
					}
				}
			}

			// checkboxes was emptied by clearPrevCheckBoxes, so after addAll it holds exactly this
			// sorted set.
			Collections.sort(tmpCheckboxes, comparator);
			checkboxes.addAll(tmpCheckboxes);

			// second, create the extended type checkboxes for each symbol type
			for (InstrumentTypeEnum symbolTypeEnum : countResults.getSymbolTypes()) {

				List<Integer> extendedTypes = countResults.getExtendedTypes(symbolTypeEnum.getId());
				boolean doExtendedTypes = false;

				// Extended checkboxes are built when the list has more than one id, or a single id
				// other than 0: [0] gives none, while [5] and [0, 5] give checkboxes.
				if (extendedTypes != null) {

					if (extendedTypes.size() > 0) {

						if (extendedTypes.size() > 1) {
							doExtendedTypes = true;
						} else {
							if ((extendedTypes.size() == 1) && (extendedTypes.get(0) != 0)) {
								doExtendedTypes = true;
							}
						}
					}

				}

				if (doExtendedTypes) {

					List<ExtendedTypeCheckBox> extCheckboxes = new ArrayList<>();
					for (Integer extendedId : extendedTypes) {
						// The checkbox constructor dereferences this result, reading its names and
						// id.
						ExtendedSymType extendedType = ExtendedSymTypeList.getExtendedSymTypeForID(extendedId, true);
						int count = countResults.getExtendedTypeCount(symbolTypeEnum.getId(), extendedId);
						if (count > 0) {
							ExtendedTypeCheckBox etcb = new ExtendedTypeCheckBox(symbolTypeEnum, extendedType, count, this);
							extCheckboxes.add(etcb);
							etcb.setName(etcb.getText().split("\\([0-9]+\\)$")[0]);
						}
					}

					Collections.sort(extCheckboxes, comparator);
					// Stored even when empty, which happens when every extended type of this type
					// had a zero count.
					extendedTypeCheckboxMap.put(symbolTypeEnum.getId(), extCheckboxes);
				}

			}

			// Columns are a 5px margin, a 20px indent, the growing content column and a 5px
			// margin. Type boxes span columns 2-3 while extended boxes sit in column 3 only, which
			// indents them.
			FormLayout layout = new FormLayout("5px, 20px, fill:100px:grow, 5px");
			JPanel mainPanel = new JPanel(layout);

			// Rows are appended as boxes are placed, each box going in the row just added.
			// Example: types A (two extended) and B (none) give row 1 spacer, row 2 A, rows 3 and
			// 4 A's extended types, row 5 B and row 6 spacer.
			layout.appendRow(RowSpec.decode("5px"));
			int row = 0;
			for (SymbolTypeCheckBox checkbox : checkboxes) {
				layout.appendRow(RowSpec.decode("default"));
				row = layout.getRowCount();
				mainPanel.add(checkbox, cell.xyw(2, row, 2));
				List<ExtendedTypeCheckBox> list = extendedTypeCheckboxMap.get(checkbox.symbolType.getId());
				if ((list != null) && (list.size() > 0)) {
					for (ExtendedTypeCheckBox extCheckbox : list) {
						layout.appendRow(RowSpec.decode("default"));
						row = layout.getRowCount();
						mainPanel.add(extCheckbox, cell.xy(3, row));
					}
				}
			}
			layout.appendRow(RowSpec.decode("5px"));

			// add without a constraint places mainPanel in the BorderLayout center.
			setLayout(new BorderLayout());
			add(mainPanel);

			// The title total sums the symbol type counts only; extended type counts are not added
			// on top.
			int totalCount = 0;
			for (SymbolTypeCheckBox checkbox : checkboxes) {
				totalCount = totalCount + checkbox.getCount();
			}
			String title = SYMBOL_TYPES + " (" + totalCount + ")";

			titleDivider = ViewDefaults.getTitleDivider(title, 2);
			add(new NCollapsiblePanel(titleDivider), BorderLayout.NORTH);

			// Applied to the whole section because every component in it was just created.
			View.changeFontStatic(this, LAFSettings.getThemeFont());
		}

		/**
		 * Unchecks every box without firing events; the exchange section's filter is reset
		 * separately by its own clearRefinementCriteria.
		 */
		public void clearRefinementCriteria() {

			for (SymbolTypeCheckBox checkbox : checkboxes) {
				checkbox.setSelected(false);
			}

			for (List<ExtendedTypeCheckBox> extList : extendedTypeCheckboxMap.values()) {
				if ((extList != null) && (extList.size() > 0)) {
					for (ExtendedTypeCheckBox extCheckbox : extList) {
						extCheckbox.setSelected(false);
					}
				}
			}
		}

		@Override
		public void clearResults() {
			clearPrevCheckBoxes();
		}

		/**
		 * Removes every child including the title, disposes each checkbox and empties both
		 * collections; the section stays blank until the next load.
		 */
		private void clearPrevCheckBoxes() {
			removeAll();

			for (SymbolTypeCheckBox checkbox : checkboxes) {
				checkbox.dispose();
			}

			for (List<ExtendedTypeCheckBox> extList : extendedTypeCheckboxMap.values()) {
				if ((extList != null) && (extList.size() > 0)) {
					for (ExtendedTypeCheckBox extCheckbox : extList) {
						extCheckbox.dispose();
					}
					extList.clear();
				}
			}

			checkboxes.clear();
			extendedTypeCheckboxMap.clear();
		}

	}

	/**
	 * Shows exchanges grouped as Americas, EMEA and APAC, each group headed by a toggle that
	 * checks or unchecks the whole group. Which exchanges are visible, and the count each one
	 * shows, follows the symbol type filter pushed in by the symbol section.
	 */
	private class ExchangeRefinementPanel extends RefinementBasePanel implements ActionListener {

		private JCheckBox toggleAmericasCheckbox = new JCheckBox(SELECT_DESELECT_AMERICAS);
		private JCheckBox toggleEmeaCheckbox = new JCheckBox(SELECT_DESELECT_EMEA);
		private JCheckBox toggleApacCheckbox = new JCheckBox(SELECT_DESELECT_APAC);
		private List<ExchangeCheckBox> americasExchangeCheckboxList = new ArrayList<>();
		private List<ExchangeCheckBox> emeaExchangeCheckboxList = new ArrayList<>();
		private List<ExchangeCheckBox> apacExchangeCheckboxList = new ArrayList<>();
		/**
		 * All exchange boxes in the order Americas, EMEA, APAC, each region sorted by the
		 * comparator.
		 */
		private List<ExchangeCheckBox> allExchangeCheckboxList = new ArrayList<>();

		/**
		 * This section's own copy of the counts, separate from the outer field of the same name;
		 * null before the first load.
		 */
		private SLResultsCount countResults = null;
		/**
		 * Symbol types whose full per-exchange counts apply; null or empty means no type filter.
		 */
		private List<InstrumentTypeEnum> showSymbolTypesAny = null;
		/**
		 * Combined symbol and extended type keys whose per-exchange counts apply; null or empty
		 * means no extended filter.
		 */
		private List<Integer> showSymbolTypeExtTypes = null;

		/**
		 * Null until the first load; updateExchangeVisibleState skips the title update while it is
		 * null.
		 */
		private DividerTitle dividerTitle = null;

		public ExchangeRefinementPanel() {

			super();
			setMinimumSize(new Dimension(50, 50));

			NSwingUtils.setMargin(toggleAmericasCheckbox, zeroInsets);
			NSwingUtils.setMargin(toggleEmeaCheckbox, zeroInsets);
			NSwingUtils.setMargin(toggleApacCheckbox, zeroInsets);
			toggleAmericasCheckbox.setFont(LAFSettings.getThemeFont());
			toggleEmeaCheckbox.setFont(LAFSettings.getThemeFont());
			toggleApacCheckbox.setFont(LAFSettings.getThemeFont());

			toggleAmericasCheckbox.setName("america.checkbox");
			toggleEmeaCheckbox.setName("emea.checkbox");
			toggleApacCheckbox.setName("apac.checkbox");

			// The section listens to its own region toggles; exchange boxes reach the same
			// listener through BaseCountCheckBox.
			toggleAmericasCheckbox.addActionListener(this);
			toggleEmeaCheckbox.addActionListener(this);
			toggleApacCheckbox.addActionListener(this);
		}

		/**
		 * Adds each checked exchange that is visible, so a checked exchange hidden by the symbol
		 * type filter is left out. With nothing added and entitled-only on, every visible entitled
		 * exchange is added instead. With the setting off and nothing checked, no exchange is
		 * added at all.
		 */
		@Override
		public void getSearchCriteria(SLCriteria criteria) {

			boolean exchangeWasSelected = false;

			for (ExchangeCheckBox checkbox : allExchangeCheckboxList) {
				if (checkbox.isSelected() && checkbox.isVisible()) {
					exchangeWasSelected = true;
					criteria.addExchange(checkbox.exchangeCode);
				}
			}

			if (!exchangeWasSelected && hideNonEntitledExchanges) {

				// none were selected explicitly, so include all visible entitled exchanges (only done if "show only entitled" is turned on)
				for (ExchangeCheckBox checkbox : allExchangeCheckboxList) {
					if (checkbox.isVisible() && checkbox.isEntitled) {
						criteria.addExchange(checkbox.exchangeCode);
					}
				}
			}
		}

		@Override
		public void actionPerformed(ActionEvent e) {

			// Source is a region toggle or an exchange box; either way the parent is notified
			// once, after any group change.
			Object src = e.getSource();

			if (src == toggleAmericasCheckbox) {
				// The group's boxes change through setSelected, which fires no per-box events.
				setRegionExchangesSelected(americasExchangeCheckboxList, toggleAmericasCheckbox.isSelected());
			} else if (src == toggleEmeaCheckbox) {
				setRegionExchangesSelected(emeaExchangeCheckboxList, toggleEmeaCheckbox.isSelected());
			} else if (src == toggleApacCheckbox) {
				setRegionExchangesSelected(apacExchangeCheckboxList, toggleApacCheckbox.isSelected());
			}

			parentView.refinementCriteriaChanged();
		}

		/**
		 * Stores the filter lists as given, without copying them, and recomputes visibility and
		 * counts at once.
		 */
		public void setSelectedSymbolTypes(List<InstrumentTypeEnum> showSymbolTypesAny, List<Integer> showSmbolTypeExtTypes) {
			this.showSymbolTypesAny = showSymbolTypesAny;
			this.showSymbolTypeExtTypes = showSmbolTypeExtTypes;
			updateExchangeVisibleState();
		}

		@Override
		public void loadFromCountResults(SLResultsCount countResults) {

			// A reload starts with no symbol type filter, so every loaded exchange shows with its
			// total count.
			this.countResults = countResults;
			showSymbolTypesAny = null;
			showSymbolTypeExtTypes = null;

			List<ExchangeCheckBox> tmpAmericaCheckboxes = new ArrayList<>();
			List<ExchangeCheckBox> tmpEmeaCheckboxes = new ArrayList<>();
			List<ExchangeCheckBox> tmpApacCheckboxes = new ArrayList<>();

			List<Integer> exchangeList = countResults.getExchangeList();

			for (Integer exchangeId : exchangeList) {

				int count = countResults.getExchangeTotalCount(exchangeId);
				// Codes come from the lookup catalog first. An id found only in the global
				// ExchangeCode list is added to the catalog and logged. An id found in neither is
				// logged and skipped.
				ExchangeCode exchangeCode = exchanges.getExchangeCode(exchangeId);
				if (exchangeCode == null) {
					exchangeCode = ExchangeCode.findExchangeCode(exchangeId);
					if (exchangeCode != null) {
						exchanges.addMissingSymbolLookupExchange(exchangeCode);
						printMsg("Error - Exchange is available in global list but not in Symbol Lookup exchange list: " + exchangeCode.toString() + "\n(maybe the ServerConstants.EXCHANGE_LOOKUP flag is not set)");
					}
				}

				if (exchangeCode != null) {

					ExchangeCheckBox cb = new ExchangeCheckBox(exchangeCode, count, this);

					// Regions are tested in the order Americas, EMEA, APAC, so an exchange in more
					// than one lands in the first. A code matching none of the three gets a
					// checkbox that is placed in no list and so is never shown.
					if (exchanges.isAmericasExchange(exchangeId)) {
						tmpAmericaCheckboxes.add(cb);

					} else if (exchanges.isEmeaExchange(exchangeId)) {
						tmpEmeaCheckboxes.add(cb);

					} else if (exchanges.isApacExchange(exchangeId)) {
						tmpApacCheckboxes.add(cb);
					}

				} else {
					printMsg("Error - Unknown exchange number in count search results: " + exchangeId);
				}
			}

			// Sorted before the old boxes are cleared; clearPrevCheckBoxes also unchecks the
			// region toggles.
			Collections.sort(tmpAmericaCheckboxes, comparator);
			Collections.sort(tmpEmeaCheckboxes, comparator);
			Collections.sort(tmpApacCheckboxes, comparator);

			clearPrevCheckBoxes();

			americasExchangeCheckboxList.addAll(tmpAmericaCheckboxes);
			emeaExchangeCheckboxList.addAll(tmpEmeaCheckboxes);
			apacExchangeCheckboxList.addAll(tmpApacCheckboxes);
			allExchangeCheckboxList.addAll(tmpAmericaCheckboxes);
			allExchangeCheckboxList.addAll(tmpEmeaCheckboxes);
			allExchangeCheckboxList.addAll(tmpApacCheckboxes);

			FormLayout layout = new FormLayout("5px, 20px, fill:100px:grow, 5px");
			JPanel mainPanel = new JPanel(layout);
			layout.appendRow(RowSpec.decode("5px"));

			// A region with no exchanges gets neither a toggle row nor box rows. The toggle spans
			// columns 2-3 and its exchanges sit in column 3 beneath it.
			if (americasExchangeCheckboxList.size() > 0) {
				layout.appendRow(RowSpec.decode("default"));
				int row = layout.getRowCount();
				mainPanel.add(toggleAmericasCheckbox, cell.xyw(2, row, 2));
				for (ExchangeCheckBox checkbox : americasExchangeCheckboxList) {
					layout.appendRow(RowSpec.decode("default"));
					row = layout.getRowCount();
					mainPanel.add(checkbox, cell.xy(3, row));
					checkbox.setName(checkbox.getText().split("\\([0-9]+\\)$")[0]);
				}
			}

			if (emeaExchangeCheckboxList.size() > 0) {
				layout.appendRow(RowSpec.decode("default"));
				int row = layout.getRowCount();
				mainPanel.add(toggleEmeaCheckbox, cell.xyw(2, row, 2));
				for (ExchangeCheckBox checkbox : emeaExchangeCheckboxList) {
					layout.appendRow(RowSpec.decode("default"));
					row = layout.getRowCount();
					mainPanel.add(checkbox, cell.xy(3, row));
					checkbox.setName(checkbox.getText().split("\\([0-9]+\\)$")[0]);
				}
			}

			if (apacExchangeCheckboxList.size() > 0) {
				layout.appendRow(RowSpec.decode("default"));
				int row = layout.getRowCount();
				mainPanel.add(toggleApacCheckbox, cell.xyw(2, row, 2));
				for (ExchangeCheckBox checkbox : apacExchangeCheckboxList) {
					layout.appendRow(RowSpec.decode("default"));
					row = layout.getRowCount();
					mainPanel.add(checkbox, cell.xy(3, row));
					checkbox.setName(checkbox.getText().split("\\([0-9]+\\)$")[0]);
				}
			}

			layout.appendRow(RowSpec.decode("5px"));

			dividerTitle = ViewDefaults.getTitleDivider(EXCHANGES, 2);
			// Font applied only to the title; the checkboxes set their own fonts when built.
			View.changeFontStatic(dividerTitle, LAFSettings.getThemeFont());

			setLayout(new BorderLayout());
			add(new NCollapsiblePanel(dividerTitle), BorderLayout.NORTH);
			add(mainPanel, BorderLayout.CENTER);

			updateExchangeVisibleState();
		}

		/**
		 * Recomputes each exchange box's visibility and count from the current filter. It then
		 * hides empty region toggles and retitles the section with the sum of the visible counts.
		 */
		private void updateExchangeVisibleState() {

			boolean hasSymbolTypeFilter = (showSymbolTypesAny != null) && (showSymbolTypesAny.size() > 0);
			boolean hasExtendedTypeFilter = (showSymbolTypeExtTypes != null) && (showSymbolTypeExtTypes.size() > 0);

			if (!hasSymbolTypeFilter && !hasExtendedTypeFilter) {

				// no symbol types (or extended types) are selected, so include all exchanges
				for (ExchangeCheckBox checkbox : allExchangeCheckboxList) {

					// Without stored counts every box shows 0.
					int totalExchangeCount = 0;
					if (countResults != null) {
						totalExchangeCount = countResults.getExchangeTotalCount(checkbox.exchangeCode.getExchangeCodeInt());
					}

					checkbox.setCount(totalExchangeCount);
					checkbox.setVisible(true);
				}

			} else {

				// Sums per-exchange counts over all filtered symbol types and extended keys. An
				// exchange is shown when any filter lists it, even if its summed count is 0.
				// Example: type counts {7: 3} plus extended counts {7: 2, 9: 4} give {7: 5, 9: 4},
				// so exchange 7 shows 5, 9 shows 4, and exchange 8 is hidden with count 0.
				HashMap<Integer, Integer> showExchangeCountsMap = new HashMap<>();

				if (hasSymbolTypeFilter) {

					for (InstrumentTypeEnum symbolTypeEnum : showSymbolTypesAny) {

						HashMap<Integer, Integer> exchangeCounts = countResults.getSymbolTypeExchangeCounts(symbolTypeEnum.getId());
						if (exchangeCounts != null) {

							for (Integer exchangeId : exchangeCounts.keySet()) {

								Integer totalCount = showExchangeCountsMap.get(exchangeId);
								if (totalCount == null) {
									totalCount = 0;
								}

								Integer count = exchangeCounts.get(exchangeId);
								if (count != null) {
									totalCount = totalCount + count;
								}
								showExchangeCountsMap.put(exchangeId, totalCount);
							}

						}
					}
				}

				if (hasExtendedTypeFilter) {

					for (Integer typeKey : showSymbolTypeExtTypes) {

						HashMap<Integer, Integer> exchangeCounts = countResults.getExtendedTypeExchangeCounts(typeKey);
						if (exchangeCounts != null) {

							for (Integer exchangeId : exchangeCounts.keySet()) {

								Integer totalCount = showExchangeCountsMap.get(exchangeId);
								if (totalCount == null) {
									totalCount = 0;
								}
								Integer count = exchangeCounts.get(exchangeId);
								if (count != null) {
									totalCount = totalCount + count;
								}
								showExchangeCountsMap.put(exchangeId, totalCount);
							}

						}
					}
				}

				for (ExchangeCheckBox checkbox : allExchangeCheckboxList) {

					int id = checkbox.exchangeCode.getExchangeCodeInt();

					boolean showExchange = showExchangeCountsMap.containsKey(id);

					if (showExchange) {
						checkbox.setVisible(true);
						checkbox.setCount(showExchangeCountsMap.get(id));
					} else {
						checkbox.setVisible(false);
						checkbox.setCount(0);
					}
				}

			}

			// A region toggle is shown only while at least one of its exchanges is visible.
			updateRegionCheckBoxVisible(americasExchangeCheckboxList, toggleAmericasCheckbox);
			updateRegionCheckBoxVisible(emeaExchangeCheckboxList, toggleEmeaCheckbox);
			updateRegionCheckBoxVisible(apacExchangeCheckboxList, toggleApacCheckbox);
			
			if (dividerTitle != null) {
				
				int totalCount = 0;
				for (ExchangeCheckBox checkbox : allExchangeCheckboxList) {
					if (checkbox.isVisible()) {
						totalCount = totalCount + checkbox.getCount();
					}
				}
				
				String title = EXCHANGES + " (" + totalCount + ")";
				dividerTitle.setTitle(title);
			}
		}

		private void setRegionExchangesSelected(List<ExchangeCheckBox> regionExchangeCheckboxList, boolean selected) {

			for (ExchangeCheckBox checkbox : regionExchangeCheckboxList) {
				checkbox.setSelected(selected);
			}

		}

		private void updateRegionCheckBoxVisible(List<ExchangeCheckBox> regionExchangeCheckboxList, JCheckBox regionCheckBox) {

			boolean foundVisible = false;
			for (ExchangeCheckBox checkbox : regionExchangeCheckboxList) {
				if (checkbox.isVisible()) {
					foundVisible = true;
					break;
				}
			}

			regionCheckBox.setVisible(foundVisible);
		}

		/**
		 * Resets the type filter first, so every exchange is visible again with its total, then
		 * unchecks every exchange box and region toggle.
		 */
		public void clearRefinementCriteria() {

			setSelectedSymbolTypes(null, null);
			for (ExchangeCheckBox checkbox : allExchangeCheckboxList) {
				checkbox.setSelected(false);
			}

			toggleAmericasCheckbox.setSelected(false);
			toggleApacCheckbox.setSelected(false);
			toggleEmeaCheckbox.setSelected(false);

		}

		@Override
		public void clearResults() {
			clearPrevCheckBoxes();
		}

		/**
		 * Removes every child including the title, disposes the boxes, empties all four lists and
		 * unchecks the region toggles; the toggles themselves are kept for reuse.
		 */
		private void clearPrevCheckBoxes() {

			removeAll();

			for (ExchangeCheckBox checkbox : allExchangeCheckboxList) {
				checkbox.dispose();
			}

			americasExchangeCheckboxList.clear();
			emeaExchangeCheckboxList.clear();
			apacExchangeCheckboxList.clear();
			allExchangeCheckboxList.clear();

			toggleAmericasCheckbox.setSelected(false);
			toggleApacCheckbox.setSelected(false);
			toggleEmeaCheckbox.setSelected(false);

		}
	}

	/**
	 * Labelled with the type's display string, except ITS_STK, which shows the EQUITY resource
	 * text.
	 */
	private class SymbolTypeCheckBox extends BaseCountCheckBox {

		InstrumentTypeEnum symbolType = null;

		public SymbolTypeCheckBox(InstrumentTypeEnum symbolType, int count, ActionListener listener) {
			super(symbolType.getDisplayString(), count, listener);
			if (symbolType == InstrumentTypeEnum.ITS_STK) {
				setDisplayName(EQUITY);
			}
			this.symbolType = symbolType;
		}

		@Override
		public void dispose() {
			super.dispose();
			symbolType = null;
		}

	}

	/**
	 * Starts from the extended type's long name. Id 0 shows the symbol type's display string for
	 * ITS_STK and the LME_SINGLE text for ITS_LME. Any other type shows '[General]' and sorts by
	 * '---' instead of its label. A nonzero id under ITS_STK shows the type's display string, a
	 * dash and the short name, while other types keep the long name.
	 */
	private class ExtendedTypeCheckBox extends BaseCountCheckBox {

		private ExtendedSymType extType = null;

		public ExtendedTypeCheckBox(InstrumentTypeEnum symbolType, ExtendedSymType extType, int count, ActionListener listener) {

			super(extType.getLongName(), count, listener);

			this.extType = extType;

			if (extType.getId() == 0) {

				if (symbolType == InstrumentTypeEnum.ITS_STK) {
					setDisplayName(symbolType.getDisplayString());
				} else if (symbolType == InstrumentTypeEnum.ITS_LME) {
					setDisplayName(LME_SINGLE);
				} else {
					setDisplayName("[General]");
					setDisplayNameForSorting("---");
				}

			} else {
				if (symbolType == InstrumentTypeEnum.ITS_STK) {
					setDisplayName(symbolType.getDisplayString() + "-" + extType.getShortName());
				}
			}

		}

		@Override
		public void dispose() {
			super.dispose();
			extType = null;
		}

	}

	/**
	 * Labelled with the exchange description. Entitlement is read once from the catalog at
	 * construction; a non-entitled exchange gets the italic font and gray-blended colors.
	 */
	private class ExchangeCheckBox extends BaseCountCheckBox {

		private ExchangeCode exchangeCode = null;
		private boolean isEntitled = true;

		public ExchangeCheckBox(ExchangeCode exchangeCode, int count, ActionListener actionListener) {
			super(exchangeCode.getExchangeDescription(), count, actionListener);

			this.exchangeCode = exchangeCode;

			int exchangeId = exchangeCode.getExchangeCodeInt();
			isEntitled = exchanges.isEntitledExchange(exchangeId);
			setFont(isEntitled ? normalFont : italicFont);
			// Called again here because the call from the base constructor returned early, before
			// the code and entitlement were set.
			updateSelectedState();
		}

		@Override
		public void updateSelectedState() {

			super.updateSelectedState();

			// called from the base constructor before the exchange code is set
			if (exchangeCode == null) {
				return;
			}

			// Base colors are applied first; a non-entitled box then replaces only the foreground,
			// keeping the selected background.
			if (!isEntitled) {
				boolean selected = super.isSelected();
				if (selected) {
					setForeground(selectedNotEntitledColor);
				} else {
					setForeground(notEntitledColor);
				}
			}
		}

		@Override
		public void dispose() {
			super.dispose();
			exchangeCode = null;
		}

	}

	/**
	 * Checkbox whose text is a display name followed by a count in parentheses, and whose colors
	 * follow its checked state. It listens to itself and forwards each click to the owning
	 * section.
	 */
	private class BaseCountCheckBox extends JCheckBox implements ActionListener {

		private int count = 0;
		private ActionListener listener = null;
		private String displayName = null;
		private String sortingDisplayName = null;

		public BaseCountCheckBox(String displayName, int count, ActionListener listener) {
			this.count = count;
			this.listener = listener;
			this.displayName = displayName;

			addActionListener(this);

			updateSelectedState();
			updateCheckBoxText();
			NSwingUtils.setMargin(this, zeroInsets);
			setFont(LAFSettings.getThemeFont());
		}

		/**
		 * Recolors first, then forwards the same event, so the section sees this box as the event
		 * source.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			updateSelectedState();
			listener.actionPerformed(e);
		}

		/**
		 * Programmatic checks fire no action events, so recoloring happens here too; region
		 * toggles, preselection and clear actions depend on this.
		 */
		@Override
		public void setSelected(boolean b) {
			super.setSelected(b);
			updateSelectedState();
		}

		public void setDisplayName(String displayName) {
			this.displayName = displayName;
			updateCheckBoxText();
		}

		public String getDisplayName() {
			return displayName;
		}

		/**
		 * Changes the name the comparator sorts by without changing the visible text.
		 */
		public void setDisplayNameForSorting(String sortingDisplayName) {
			this.sortingDisplayName = sortingDisplayName;
		}

		public String getDisplayNameForSorting() {
			if (sortingDisplayName != null) {
				return sortingDisplayName;
			} else {
				return getDisplayName();
			}
		}

		/**
		 * Rewrites the label with the new count, e.g. display name 'Name' and count 5 give 'Name
		 * (5)'.
		 */
		public void setCount(int count) {
			this.count = count;
			updateCheckBoxText();
		}

		public int getCount() {
			return count;
		}

		private void updateCheckBoxText() {
			setText(getDisplayName() + " (" + count + ")");
		}

		/**
		 * Checked boxes become opaque with selection colors; unchecked ones turn transparent on
		 * the panel background with label colors.
		 */
		protected void updateSelectedState() {
			boolean selected = super.isSelected();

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
		 * Detaches the self-listener and the section listener and blanks the text. The box is not
		 * removed from its parent here; both sections call removeAll before disposing.
		 */
		public void dispose() {
			removeActionListener(this);
			setText(null);
			listener = null;
		}
	}

	/**
	 * Orders by count, largest first, when sortByCount is set; e.g. counts 5 and 12 put the 12 box
	 * first. Otherwise it orders by sort name through StringComparator. Collections.sort is
	 * stable, so ties keep their list order.
	 */
	private static class BaseCountCheckBoxComparator implements Comparator<BaseCountCheckBox> {

		private StringComparator stringComparator = new StringComparator();
		private boolean sortByCount = false;

		public void setSortByCount(boolean sortByCount) {
			this.sortByCount = sortByCount;
		}

		@Override
		public int compare(BaseCountCheckBox cb1, BaseCountCheckBox cb2) {

			if (sortByCount) {
				Integer count1 = cb1.getCount();
				Integer count2 = cb2.getCount();
				return count2.compareTo(count1); // reversed order - want largest at top
			} else {
				String str1 = cb1.getDisplayNameForSorting();
				String str2 = cb2.getDisplayNameForSorting();
				return stringComparator.compare(str1, str2);
			}

		}
	}

	/**
	 * Every log line from this panel carries the same prefix and goes through StringOut.
	 */
	private static void printMsg(String msg) {
		StringOut.println("SymbolLookup - " + msg);
	}

}
