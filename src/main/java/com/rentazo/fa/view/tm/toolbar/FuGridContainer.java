/*
 * Builds a toolbar shelf with a toggle button and a label container that turn FU filtering on or
 * off for a set of FuFilterDataProvider tables. The selected filter list is shared state. The
 * constructor seeds it when a tree table view is given, loadTemplate rebuilds it from stored keys,
 * and the right-click dialog replaces it when hidden. Switching the button on pushes the list to
 * every registered provider, and switching it off pushes null; both also flip the label state.
 * saveTemplate writes the filter keys and loadTemplate reads them back, while cleanup releases
 * providers, shelf, dialog and view.
 */
package com.rentazo.fa.view.tm.toolbar;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.filter.resource.FUFilterBundle;
import com.rentazo.fa.data.tm.template.TemplateBuilder;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.tm.TreeTableView;
import com.rentazo.fa.view.tm.filter.ColumnFilterDataProvider;
import com.rentazo.fa.view.tm.filter.FuFilterDataProvider;
import com.rentazo.fa.view.tm.filter.fu.AssignedFuFilter;
import com.rentazo.fa.view.tm.filter.fu.FUSelectDialog;
import com.rentazo.fa.view.tm.filter.fu.FuFilter;
import com.rentazo.fa.view.tm.filter.fu.FuType;
import com.rentazo.fa.view.tm.filter.fu.PendingFuFilter;
import com.rentazo.fa.view.tm.preferences.FUSelectOverlay;
import com.rentazo.fa.view.tm.resource.TMImageBundle;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;
import com.rentazo.fa.view.toolbar.LabelContainer;
import com.rentazo.fa.view.util.ScreenBoundsUtil;
import com.rentazo.resources.ResourceHandler;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * A grid container for the FU filter
 */
public class FuGridContainer  {
	
	static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);
	static final ResourceHandler FU_STRINGS = Resource.getResource(FUFilterBundle.class);
	static final ResourceHandler IMAGES = Resource.getResource(TMImageBundle.class);
	
	/**
	 * loadTemplate splits the stored filter-key string on this separator before turning each token
	 * into a filter.
	 */
	private static final String DELIMITER = ",";
	/**
	 * Suffix joined to the template name with a dot, so the name "orders" gives the key
	 * "orders.fu.filter.selection"; saveTemplate and loadTemplate must build the same key.
	 */
	private static final String FU_FILTER_SELECTION_LID = "fu.filter.selection";

	private static final String FILTER_MIN_TEXT = STRINGS.getResourceString("tm.toolbar.button.filter.name");

	private static final String DETAIL = STRINGS.getResourceString("tm.toolbar.panel.detail.title");

	private static final String TT_TEXT = FU_STRINGS.getResourceString("fubutton.tooltip.text");

	private static final Icon filterImage = ImageUtil.loadImageIcon(IMAGES.getResource("tm.toolbar.filter"), GridPanelFactory.IMAGE_SIZE);

	private final GridButton filterButton;

	private GridPanel filterShelf;

	private final LabelContainer fuDescription;

	/**
	 * Providers that receive the filter list or null on each toggle; a hash set, so registering an
	 * equal provider twice keeps one entry.
	 */
	private final Set<FuFilterDataProvider> filterTables;

	/**
	 * Empty when built with null or after cleanup; the right-click dialog and the ORDERS check in
	 * loadTemplate then do nothing or default to false.
	 */
	private Optional<TreeTableView> treeTableViewOptional;

	/**
	 * Holds the open select dialog so cleanup can dispose it; SelectClose clears it when the
	 * dialog hides.
	 */
	private Optional<FUSelectDialog> dialogOptional = Optional.empty();

	/**
	 * Null until seeded or set, and the description and key getters then return an empty list or
	 * empty string instead of failing.
	 */
	private List<FuFilter> selectedFilters = null;

	private final ShowFilterSelect showFilterSelect = new ShowFilterSelect();

	private final FuSelectionListener fuListener = new FuSelectionListener();

	private final Optional<GridContainer> container;

	/**
	 * Creates a new shelf
	 */
	public FuGridContainer(TreeTableView treeTableView, GridContainer container) {
		super();
		this.treeTableViewOptional = Optional.ofNullable(treeTableView);
		filterTables = Sets.newHashSet();
		this.container = Optional.ofNullable(container);

		filterButton = new GridButton(filterImage, FILTER_MIN_TEXT);
		filterButton.getComponent().addMouseListener(showFilterSelect);
		filterButton.getComponent().setToolTipText(TT_TEXT);

		// Only with a view present is its provider registered and the list seeded with an assigned
		// and a pending filter; otherwise the label starts with no descriptions.
		treeTableViewOptional.ifPresent(v -> {
			ColumnFilterDataProvider columnFilterTable = v.getFilterDataProvider();
			if(columnFilterTable instanceof FuFilterDataProvider) {
				filterTables.add(((FuFilterDataProvider) columnFilterTable));
			}
			setSelectedFilters(ImmutableList.of(new AssignedFuFilter(), new PendingFuFilter()));
		});

		filterButton.addActionListener(fuListener);
		// Toggle mode makes the button keep a selected state, which updateFilter, the action
		// listener and SelectClose all read to decide whether filters apply.
		filterButton.setToggleMode(true);

		filterShelf = new GridPanel();
		filterShelf.setTitle(DETAIL);
		filterShelf.addButton(filterButton);

		// the description
		fuDescription = new LabelContainer(filterShelf);
		// Uses the filters seeded above, so the labels must be built after that step to show them.
		List<String> descriptions = getDescriptionList();
		for(String description : descriptions) {
			fuDescription.addLabel(description);
		}
		fuDescription.setFiltersUnSelected();
		filterShelf.addStaticComponent(fuDescription.getComponent(), "aligny center");
	}

	/**
	 * After this getComponent returns null, while setSelected and setUnselected still run but
	 * reach no providers.
	 */
	public void cleanup() {
		filterTables.clear();
		filterShelf.cleanup();
		filterTables.clear();
		selectedFilters = null;
		filterShelf = null;

		if(dialogOptional.isPresent()) {
			dialogOptional.get().dispose();
			dialogOptional = Optional.empty();
		}

		treeTableViewOptional = Optional.empty();
	}

	public void addFilterTable(Optional<ColumnFilterDataProvider> filterProviderOptional) {
		if(!filterProviderOptional.isPresent()) {
			return;
		}
		ColumnFilterDataProvider filterProvider = filterProviderOptional.get();
		if(filterProvider instanceof FuFilterDataProvider) {
			filterTables.add((FuFilterDataProvider) filterProvider);
		}
	}

	/**
	 * No type check is needed here, since removing a provider that was never added leaves the set
	 * unchanged.
	 */
	public void removeFilterTable(Optional<ColumnFilterDataProvider> filterProviderOptional) {
		if(!filterProviderOptional.isPresent()) {
			return;
		}
		filterTables.remove(filterProviderOptional.get());
	}

	public GridPanel getComponent() {
		return filterShelf;
	}

	public List<FuFilter> getSelectedFilters() {
		return selectedFilters;
	}

	/**
	 * Stores the list as given without pushing it to the providers; updateFilter, a toggle or
	 * SelectClose does that.
	 */
	public void setSelectedFilters(List<FuFilter> selectedFilters) {
		this.selectedFilters = selectedFilters;
	}

	public List<String> getDescriptionList() {
		return selectedFilters != null ? FuFilter.getFilterDescriptions(selectedFilters) : Lists.newArrayList();
	}

	public String getDescription() {
		return selectedFilters != null ? FuFilter.getFilterDescription(selectedFilters) : "";
	}

	public String getFilterKeys() {
		return selectedFilters != null ? FuFilter.getFilterKeys(selectedFilters) : "";
	}

	public String getShortDescription() {
		return selectedFilters != null ? FuFilter.getShortDescription(selectedFilters) : "";
	}

	/**
	 * update the filter label
	 */
	public void updateFilter() {
		// Reapplies the current list when the button is on; when off it clears the providers and
		// resets how the button looks.
		if(filterButton.isSelected()) {
			setSelected(getSelectedFilters());
		} else {
			setUnselected();
			filterButton.resetVisibleState();
		}
	}

	public LabelContainer getLabelContainer() {
		return fuDescription;
	}

	private void setTabTitleSelected(final boolean selected) {
	}

	protected void setSelected(List<FuFilter> filters) {
		for(FuFilterDataProvider table : filterTables) {
			table.setFuFilters(filters);
		}
		fuDescription.setFiltersSelected();
		setTabTitleSelected(true);
	}

	/**
	 * Null tells each provider to drop its FU filtering.
	 */
	protected void setUnselected() {
		setTabTitleSelected(false);
		for(FuFilterDataProvider table : filterTables) {
			table.setFuFilters(null);
		}
		fuDescription.setFiltersUnSelected();
	}

	/**
	 * Write the state of this button to the template layout
	 */
	public void saveTemplate(String name, TemplateBuilder layout) {
		// Writes the comma-joined keys of the current filters, or an empty string when none are
		// set, then the button's own layout state.
		layout.putString(name + "." + FU_FILTER_SELECTION_LID, getFilterKeys());
		filterButton.saveLayout(name, layout);
	}

	/**
	 * Read the state of this button from the template layout
	 */
	public void loadTemplate(BasketType basketType, String name, TemplateLayout layout) {
		String filters = layout.getString(basketType, name + "." + FU_FILTER_SELECTION_LID);
		if(filters != null) {
			StringTokenizer st = new StringTokenizer(filters, DELIMITER);
			List<FuFilter> selectedFilters = Lists.newArrayList();

			// False when no view is attached, so ACTIVE tokens are then kept.
			boolean isOrderTable = treeTableViewOptional.map(t -> t.getTreeTMTable().getBasketType().equals(BasketType.ORDERS)).orElse(false);
			while(st.hasMoreTokens()) {
				String token = st.nextToken();
				// An order-basket table never restores the ACTIVE filter: three stored tokens, one
				// of them ACTIVE, yield at most two filters.
				if(FuType.ACTIVE.toString().equals(token) && isOrderTable) {
					continue;
				}
				// Tokens that map to no filter return null and are skipped instead of stopping the
				// load.
				FuFilter newFilter = FuFilter.getNewFilterInstance(token);
				if(newFilter != null) {
					selectedFilters.add(newFilter);
				}
			}
			// Stores the list, refreshes the label text, then applies or clears it on the
			// providers according to the current button state.
			setSelectedFilters(selectedFilters);
			getLabelContainer().setFilterText(FuFilter.getFilterDescriptions(selectedFilters));
			updateFilter();
		}
		// Runs even when no filter key was stored, so the button layout is always restored.
		filterButton.loadLayout(basketType, name, layout);
	}

	private class FuSelectionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			if(e.getSource() instanceof JButton) {
				// The state is read before the toggle takes effect, so it is inverted to get the
				// state the click is moving to.
				boolean newSelectedState = !filterButton.isSelected();

				if(newSelectedState) {
					setSelected(getSelectedFilters());
				} else {
					setUnselected();
				}
			}
		}

		/**
		 * Forwards to the outer methods, so the listener and updateFilter share one code path.
		 */
		protected void setSelected(List<FuFilter> filters) {
			FuGridContainer.this.setSelected(filters);
		}

		protected void setUnselected() {
			FuGridContainer.this.setUnselected();
		}
	}

	/**
	 * displays the FU filter list when the button is right clicked
	 */
	private class ShowFilterSelect extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {
			// Both press and release are checked because Swing platforms differ on which event
			// reports the popup trigger.
			if(e.isPopupTrigger()) {
				doClick(e);
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			if(e.isPopupTrigger()) {
				doClick(e);
			}
		}

		private void doClick(MouseEvent e) {
			// Popup triggers from other buttons are ignored; only the right button opens the
			// dialog.
			if(!SwingUtilities.isRightMouseButton(e)) {
				return;
			}

			Optional<TreeTMTable> treeTableOptional = treeTableViewOptional.map(t -> t.getTreeTMTable());

			if(!treeTableOptional.isPresent()) {
				return;
			}

			TreeTMTable treeTable = treeTableOptional.get();
			View parentView = treeTable.getParentView();

			// The dialog is owned by the main frame and given the table's basket type, then
			// preloaded with the current selection.
			FUSelectDialog fuSelect = new FUSelectDialog(parentView.getParentILFrame().getJFrame(), treeTable.getBasketType());
			fuSelect.setSelectedFilters(getSelectedFilters());
			fuSelect.pack();

			// Places the dialog at the click point, adjusted by ScreenBoundsUtil, after pack has
			// given it its size.
			Point onScreen = ScreenBoundsUtil.getOnScreenPoint(fuSelect, e.getLocationOnScreen());
			fuSelect.setLocation(onScreen);
			// SelectClose reads the user's choice when the dialog hides, so nothing is applied
			// while it is open.
			fuSelect.addComponentListener(new SelectClose());

			dialogOptional = Optional.of(fuSelect);

			// The overlay shows the dialog over the parent view.
			FUSelectOverlay overlay = new FUSelectOverlay(fuSelect, parentView);
			overlay.showOverlay();
		}
	}

	/**
	 * removes a select dialog window when it is hidden
	 */
	private class SelectClose extends ComponentAdapter {
		@Override
		public void componentHidden(ComponentEvent e) {
			// On hide: flush the dialog's choice, copy its labels and filters, detach this
			// listener and dispose the dialog, then apply the choice.
			if(e.getComponent() instanceof FUSelectDialog) {
				FUSelectDialog fuSelect = (FUSelectDialog) e.getComponent();
				fuSelect.flushSelected();
				fuDescription.setFilterText(fuSelect.getFilterTextList());

                //set the filters here now before reloading the table data
                List<FuFilter> filters = fuSelect.getSelectedFilters();
                // The list must be stored before the providers below are updated, or they would
                // reload with the old filters.
                setSelectedFilters(filters);

				// Detaching first keeps this handler from running again for a dialog that is being
				// disposed.
				fuSelect.removeComponentListener(this);
				fuSelect.dispose();
				dialogOptional = Optional.empty();

				// New filters reach the providers only while the button is on; otherwise they stay
				// cleared until the next toggle.
				for(FuFilterDataProvider table : filterTables) {
					table.setFuFilters(filterButton.isSelected() ? getSelectedFilters() : null);
				}
				setTabTitleSelected(filterButton.isSelected());
				if(filterButton.isSelected()) {
					fuDescription.setFiltersSelected();
				} else {
					fuDescription.setFiltersUnSelected();
				}
				// Layout and repaint are deferred to a later event so they run after this hide
				// event and the table updates finish.
				SwingUtilities.invokeLater(()-> {
					if (container.isPresent()) {
						container.get().doLayoutAndRepaint();
					}
				});
			}
		}
	}
}
