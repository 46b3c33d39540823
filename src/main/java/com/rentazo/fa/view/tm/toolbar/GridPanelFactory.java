/*
 * Builds the toolbar shelves, which are GridPanel groups of GridButtons shown above trade-manager
 * tables, and gathers them into a GridContainer chosen by basket type. createGridContainer
 * dispatches on BasketType to a position, MLS child or general basket builder; each builder makes
 * a container, links a FuGridContainer back to it and appends shelves in a set order, some gated
 * by user feature flags or CompanyBrand.isSAC(). Shelf factories bind buttons to ActionFactory
 * actions for the view's TreeTMTable, which is null for templates. Several shelves register
 * selection listeners that call the public enable helpers, recomputing button states on each
 * selection change. Icons and localized strings are static fields resolved once, when the class
 * initializes.
 */
package com.rentazo.fa.view.tm.toolbar;

import com.google.common.collect.Lists;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderStatus;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.calculator.field.HeldStateCalculator;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.resources.OrderEntryBundle;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.resources.lang.SpinnerKeysLangBundle;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.common.ui.SettingsDialog;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.consolidator.resource.CBCreateBuyCoverTargetAction;
import com.rentazo.fa.view.oe.consolidator.resource.CBCreateBuyTargetAction;
import com.rentazo.fa.view.oe.consolidator.resource.CBCreateSellShortTargetAction;
import com.rentazo.fa.view.oe.consolidator.resource.CBCreateSellTargetAction;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.position.properties.PositionProperties;
import com.rentazo.fa.view.position.properties.PositionQueryView;
import com.rentazo.fa.view.tm.TMViews;
import com.rentazo.fa.view.tm.TreeTableView;
import com.rentazo.fa.view.tm.container.SplitTMPanel;
import com.rentazo.fa.view.tm.container.TMPanel;
import com.rentazo.fa.view.tm.menu.action.ActionFactory;
import com.rentazo.fa.view.tm.mls.MLSChildTMPanel;
import com.rentazo.fa.view.tm.resource.TMImageBundle;
import com.rentazo.fa.view.tm.table.TMTableUtil;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;
import com.rentazo.fa.view.tm.template.SelectTemplateView;
import com.rentazo.fa.view.toolbar.SpinnerComponent;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Optional;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class GridPanelFactory {
	/**
	 * Read by ACTION_HIT_BID and ACTION_JOIN_OFFER at the bottom of the class, so it must stay
	 * declared above them for static initialization to find it set.
	 */
	private static final ResourceHandler SPINNER_STR = Resource.getResource(SpinnerKeysLangBundle.class);

	// ------------------------------------------------------------------------
	// LOCALS
	// ------------------------------------------------------------------------

	private static final ResourceHandler TM_STRINGS = Resource.getResource(TradeManagerLangBundle.class);

	private static final ResourceHandler OE_STRINGS = Resource.getResource(OrderEntryBundle.class);

	private static final ResourceHandler NEO_STRINGS = Resource.getResource(IdeaLinkBundle.class);

	/**
	 * The tm.* keys below are looked up through this bundle, and the resolved resources are handed
	 * to ImageUtil to build the toolbar icons.
	 */
	private static final ResourceHandler IMAGES = Resource.getResource(TMImageBundle.class);

	// Image resource keys looked up via the image bundle
	private static final String ORDER_EXEC_IMG = "tm.toolbar.order.exec";
	private static final String ORDER_CHG_IMG = "tm.toolbar.order.chg";
	private static final String ORDER_CXL_IMG = "tm.toolbar.order.cxl";
	private static final String ORDER_DAWY_IMG = "tm.toolbar.order.dawy";
	private static final String ORDER_ODAWY_IMG = "tm.toolbar.order.odawy";
	private static final String ORDER_TRX_IMG = "tm.toolbar.order.trx";
	private static final String ORDER_ROLLUP_IMG = "tm.toolbar.order.rollup";
	private static final String ORDER_MONTAGE_IMG_ID = "tm.toolbar.order.montage";

	private static final String TARGET_ACCEPT_IMG = "tm.toolbar.target.accept";
	private static final String TARGET_CHG_IMG = "tm.toolbar.target.chg";
	private static final String TARGET_CXL_IMG = "tm.toolbar.target.cxl";
	private static final String TARGET_MERGE_IMG = "tm.toolbar.target.merge";
	private static final String TARGET_CLONE_IMG = "tm.toolbar.target.clone";

	private static final String TRADER_ACTION_ACCEPT_IMG = "tm.trader.action.accept";
	private static final String TRADER_ACTION_REJECT_IMG = "tm.trader.action.reject";
	private static final String TRADER_ACTION_ABORT_IMG = "tm.trader.action.abort";

	private static final String SELECT_ALL_IMG = "tm.toolbar.select.all";
	private static final String REBALANCE_ORDER_IMG = "tm.toolbar.rebalance.order";
	private static final String DATE_SELECT_IMG = "tm.toolbar.date.select";
	private static final String EXPAND_ROWS_IMG = "tm.grid.properties.menu.expand";
	private static final String COLLAPSE_ROWS_IMG = "tm.grid.properties.menu.collapse";

	// Toolbar Icon Size
	public static final int IMAGE_SIZE = LAFSettings.getToolBarIconHeight();

	// ------------------------------------------------------------------------
	// GRID | Order Management
	// ------------------------------------------------------------------------

	private static final Icon orderExecImage = ImageUtil.loadNSVGIcon(IMAGES.getResource(ORDER_EXEC_IMG), IMAGE_SIZE);
	/**
	 * These icons, and the ones further down, are built once at class initialization using
	 * IMAGE_SIZE. That works only because IMAGE_SIZE is declared above them: static fields
	 * initialize in source order, and since IMAGE_SIZE comes from a method call it is not a
	 * compile-time constant, so moving it below would load these icons with size 0.
	 */
	private static final Icon orderChImage = ImageUtil.loadNSVGIcon(IMAGES.getResource(ORDER_CHG_IMG), IMAGE_SIZE);
	private static final Icon orderCxlImage = ImageUtil.loadNSVGIcon(IMAGES.getResource(ORDER_CXL_IMG), IMAGE_SIZE);
	private static final Icon orderCxlMineImage = ImageUtil.loadNSVGIcon(IMAGES.getResource("tm.toolbar.order.cxl.mine"), IMAGE_SIZE);
	private static final Icon orderCxlAllImage = ImageUtil.loadNSVGIcon(IMAGES.getResource("tm.toolbar.order.cxl.all"), IMAGE_SIZE);
	private static final Icon orderDawyImage = ImageUtil.loadNSVGIcon(IMAGES.getResource(ORDER_DAWY_IMG), IMAGE_SIZE);
	private static final Icon orderOdawyImage = ImageUtil.loadNSVGIcon(IMAGES.getResource(ORDER_ODAWY_IMG), IMAGE_SIZE);
	private static final Icon orderTrxImage = ImageUtil.loadNSVGIcon(IMAGES.getResource(ORDER_TRX_IMG), IMAGE_SIZE);
	private static final Icon orderRollImage = ImageUtil.loadNSVGIcon(IMAGES.getResource(ORDER_ROLLUP_IMG), IMAGE_SIZE);
	/**
	 * Used by the launcher shelf, which the basket container adds only when feature 121 is
	 * enabled.
	 */
	private static final Icon ORDER_MONTAGE_IMAGE = ImageUtil.loadNSVGIcon(IMAGES.getResource(ORDER_MONTAGE_IMG_ID), IMAGE_SIZE);

	// ------------------------------------------------------------------------
	// GRID | Target Management
	// ------------------------------------------------------------------------

	private static final Icon targetBuyImage = new ImageIcon(ColoredButtonUtil.createSpotImage(ScaleUtil.deriveSize(IMAGE_SIZE), Color.green.brighter()));
	/**
	 * Plain colored spots rather than loaded images, drawn at the scaled toolbar size; buy uses
	 * Color.green.brighter() and cover uses Color.green, so the two green buttons in the
	 * target-create shelf look different. Each button then gets setDefaultColorImage with the OE
	 * color pair for its side.
	 */
	private static final Icon targetCoverImage = new ImageIcon(ColoredButtonUtil.createSpotImage(ScaleUtil.deriveSize(IMAGE_SIZE), Color.green));
	private static final Icon targetSellImage = new ImageIcon(ColoredButtonUtil.createSpotImage(ScaleUtil.deriveSize(IMAGE_SIZE), Color.red));
	private static final Icon targetShortImage = new ImageIcon(ColoredButtonUtil.createSpotImage(ScaleUtil.deriveSize(IMAGE_SIZE), Color.yellow));

	private static final Icon targetAcceptImage = ImageUtil.loadNSVGIcon(IMAGES.getResource(TARGET_ACCEPT_IMG), IMAGE_SIZE);
	private static final Icon targetChgImage = ImageUtil.loadNSVGIcon(IMAGES.getResource(TARGET_CHG_IMG), IMAGE_SIZE);
	private static final Icon targetCxlImage = ImageUtil.loadNSVGIcon(IMAGES.getResource(TARGET_CXL_IMG), IMAGE_SIZE);
	private static final Icon targetMergeImage = ImageUtil.loadNSVGIcon(IMAGES.getResource(TARGET_MERGE_IMG), IMAGE_SIZE);
	private static final Icon targetCloneImage = ImageUtil.loadNSVGIcon(IMAGES.getResource(TARGET_CLONE_IMG), IMAGE_SIZE);
	/**
	 * The expand and collapse icons go through loadImageIcon, not the SVG loader that most of the
	 * other bundle icons use.
	 */
	private static final Icon expandRowsImage = ImageUtil.loadImageIcon(IMAGES.getResource(EXPAND_ROWS_IMG), IMAGE_SIZE);
	private static final Icon collapseRowsImage = ImageUtil.loadImageIcon(IMAGES.getResource(COLLAPSE_ROWS_IMG), IMAGE_SIZE);
	private static final Icon selectAllImage = ImageUtil.loadNSVGIcon(IMAGES.getResource(SELECT_ALL_IMG), IMAGE_SIZE);

	// ------------------------------------------------------------------------
	// GRID | Trader Action Management
	// ------------------------------------------------------------------------

	private static final Icon traderActionAcceptImage = ImageUtil.loadNSVGIcon(IMAGES.getResource(TRADER_ACTION_ACCEPT_IMG), IMAGE_SIZE);
	private static final Icon traderActionRejectImage = ImageUtil.loadNSVGIcon(IMAGES.getResource(TRADER_ACTION_REJECT_IMG), IMAGE_SIZE);
	private static final Icon traderActionAbortImage = ImageUtil.loadNSVGIcon(IMAGES.getResource(TRADER_ACTION_ABORT_IMG), IMAGE_SIZE);

	// ------------------------------------------------------------------------
	// GRID | Sell Order Management
	// ------------------------------------------------------------------------

	private static final Icon hitBidImage = new ImageIcon(ColoredButtonUtil.createSpotImage(ScaleUtil.deriveSize(IMAGE_SIZE), Color.red));
	/**
	 * Loaded from a fixed classpath path instead of a bundle key; this, hitBidImage and
	 * cancelSellImage are read only by createSellManagePanel.
	 */
	private static final Icon joinOfferImage = ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/go-bottom.svg", IMAGE_SIZE);
	private static final Icon cancelSellImage = ViewDefaults.getRedX();

	// ------------------------------------------------------------------------
	// GRID | Hold Order Management
	// ------------------------------------------------------------------------

	private static final Icon holdOrderImage = ImageUtil.loadNSVGIcon(IMAGES.getResource("tm.toolbar.order.hold"), IMAGE_SIZE);
	private static final Icon releaseOrderImage = ImageUtil.loadNSVGIcon(IMAGES.getResource("tm.toolbar.order.release"), IMAGE_SIZE);

	/**
	 * Gear icon, used for the position settings button.
	 */
	private static final Icon SYSTEM_IMAGE = ImageUtil.loadNSVGIcon(IMAGES.getResource("tm.toolbar.gear"), IMAGE_SIZE);
	private static final Icon rebalanceOrderImage = ImageUtil.loadNSVGIcon(IMAGES.getResource(REBALANCE_ORDER_IMG), IMAGE_SIZE);

	// ------------------------------------------------------------------------
	// Overlay icons for toolbar
	// ------------------------------------------------------------------------
	private static final Icon redXImage = ViewDefaults.getRedXSmall();

	/**
	 * Overlay marks for the cancel buttons. The orange X goes on the My Orders buy and sell
	 * buttons and the red X above goes on the All Orders ones; this one is loaded at a fixed size
	 * argument of 12 rather than IMAGE_SIZE.
	 */
	private static final Icon orangeXImage = ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/orangex.svg", 12);

	// ------------------------------------------------------------------------
	// Select Date | Grid Item Icon
	// ------------------------------------------------------------------------

	private static final Icon DATE_SELECT_IMAGE = ImageUtil.loadImageIcon(IMAGES.getResource(DATE_SELECT_IMG), IMAGE_SIZE);

	// ------------------------------------------------------------------------
	// LANGUAGE DEFINITIONS
	// ------------------------------------------------------------------------

	private static final String SELECT_ALL_TEXT = TM_STRINGS.getResourceString("AllNodeDisplay");
	/**
	 * Each label is resolved once, when the class initializes, and shared by every shelf built
	 * afterwards.
	 */
	private static final String EXECUTE = TM_STRINGS.getResourceString("tm.execute.name");
	private static final String CHANGE = TM_STRINGS.getResourceString("tm.change.name");
	private static final String CANCEL = TM_STRINGS.getResourceString("tm.cancel.name");
	private static final String CANCEL_ALL = TM_STRINGS.getResourceString("tm.cancelall.name");
	private static final String CANCEL_BUYS = TM_STRINGS.getResourceString("tm.cancelbuys.name");
	private static final String CANCEL_SELLS = TM_STRINGS.getResourceString("tm.cancelsells.name");
	private static final String CANCEL_MY_BUYS = TM_STRINGS.getResourceString("tm.cancelmybuys.name");
	private static final String CANCEL_MY_SELLS = TM_STRINGS.getResourceString("tm.cancelmysells.name");
	private static final String CANCEL_ALL_MINE = TM_STRINGS.getResourceString("tm.cancelallmine.name");
	private static final String DONE_AWAY = TM_STRINGS.getResourceString("tm.done.away.name");
	private static final String OPT_DONE_AWAY = TM_STRINGS.getResourceString("tm.opt.done.away.name");
	private static final String TRACKING = TM_STRINGS.getResourceString("tm.tracking.name");
	private static final String TRADER_ACTION_TRACKING = TM_STRINGS.getResourceString("tm.trader.action.tracking.name");
	private static final String EXECUTION = TM_STRINGS.getResourceString("tm.execution.name");
	private static final String ROLLUP = TM_STRINGS.getResourceString("tm.rollup.name");

	private static final String ORDERS_TITLE = TM_STRINGS.getResourceString("tm.view.name.orders");
	private static final String ALL_ORDERS_TITLE = TM_STRINGS.getResourceString("tm.view.name.all.orders");
	private static final String MY_ORDERS_TITLE = TM_STRINGS.getResourceString("tm.view.name.my.orders");
	private static final String TARGETS_TITLE = TM_STRINGS.getResourceString("tm.view.name.targets");
	private static final String NEW_TARGET_TITLE = TM_STRINGS.getResourceString("tm.toolbar.target.new");
	private static final String TARGET_ACCEPT = TM_STRINGS.getResourceString("tm.toolbar.target.accept");
	private static final String TARGET_MODIFY = TM_STRINGS.getResourceString("tm.toolbar.target.modify");
	private static final String TARGET_CLONE = TM_STRINGS.getResourceString("tm.toolbar.target.clone");
	private static final String TARGET_CHECK_MERGE = TM_STRINGS.getResourceString("tm.toolbar.target.check.merge");
	private static final String TARGET_MERGE_TITLE = TM_STRINGS.getResourceString("tm.toolbar.target.merge.title");
	private static final String TARGET_REMOVE = TM_STRINGS.getResourceString("tm.toolbar.target.remove");
	private static final String SELECT_TITLE = TM_STRINGS.getResourceString("tm.toolbar.select.title");
	private static final String DATE_SELECT_TEXT = TM_STRINGS.getResourceString("tm.toolbar.text.date_select");
	private static final String DATE_SELECT_TITLE = TM_STRINGS.getResourceString("tm.toolbar.title.date_select");
	private static final String NAVIGATION_TITLE = TM_STRINGS.getResourceString("tm.toolbar.title.navigation");

	private static final String TRADER_ACTION_ACCEPT = TM_STRINGS.getResourceString("tm.trader.action.accept.short");
	private static final String TRADER_ACTION_REJECT = TM_STRINGS.getResourceString("tm.trader.action.reject.short");
	private static final String TRADER_ACTION_ABORT = TM_STRINGS.getResourceString("tm.trader.action.abort.short");
	private static final String TRADER_ACTION_TITLE = TM_STRINGS.getResourceString("tm.trader.action.title");

	private static final String ORDER_MONTAGE_TEXT = OE_STRINGS.getResourceString("title.oe.montage");
	/**
	 * Passed only to the single-order Cancel button in createOrdersPanel, as the extra string
	 * constructor argument.
	 */
	private static final String SHOW_CONFIRM = TM_STRINGS.getResourceString("tm.prompt.show_confirm_on_multiple");
	private static final String REBALANCE = TM_STRINGS.getResourceString("tm.rebalance.name");
	private static final String REBALANCE_TITLE = TM_STRINGS.getResourceString("tm.view.position.rebalance.title");
	private static final String POSITION_SETTINGS = TM_STRINGS.getResourceString("tm.view.position.settings");
	private static final String POSITION_SETTINGS_TITLE = TM_STRINGS.getResourceString("tm.view.position.settings.title");
	private static final String HOLD = TM_STRINGS.getResourceString("tm.hold.name");
	private static final String RELEASE = TM_STRINGS.getResourceString("tm.release.name");
	/**
	 * Comes from the NEO_STRINGS bundle, unlike the neighbouring titles, which come from
	 * TM_STRINGS.
	 */
	private static final String HOLD_ORDERS_TITLE = NEO_STRINGS.getResourceString("held.title.hold.orders");
	private static final String ORDER_UTIL_TITLE = TM_STRINGS.getResourceString("tm.view.order.util.title");

	private static final String TARGET_UTIL_TITLE = TM_STRINGS.getResourceString("tm.view.target.util.title");
	private static final String EXPAND_ROWS = TM_STRINGS.getResourceString("tm.grid.menu.button.expand");
	private static final String COLLAPSE_ROWS = TM_STRINGS.getResourceString("tm.grid.menu.button.collapse");
	private static final String LAUNCHER_TITLE = TM_STRINGS.getResourceString("tm.view.shelf.launcher.title");
	private static final String LAUNCHER_DESCRIPTION = TM_STRINGS.getResourceString("tm.view.shelf.launcher.description");

	/**
	 * Built from ALL_ORDERS_TITLE and MY_ORDERS_TITLE, so it must stay below both; declared above
	 * them, it would capture two nulls.
	 */
	private static final ArrayList<String> SHELVES_TO_HIDE_ON_MIGRATION = Lists.newArrayList(ALL_ORDERS_TITLE, MY_ORDERS_TITLE);

	// ------------------------------------------------------------------------
	// GRID CONTAINER CREATION & POPULATION
	// ------------------------------------------------------------------------

	// Grid Template
	/**
	 * Creates a grid template without a template view or table.
	 *
	 * @param basketType
	 *            The type of basket to use as a template.
	 * @return The template {@link GridContainer}.
	 */
	public static GridContainer createGridContainerTemplate(BasketType basketType) {
		// With a null template view and null table, select-all gets no action, and every
		// ActionFactory action receives a null table; the result only describes which shelves a
		// basket type has.
		return createGridContainer(null, null, basketType, Optional.empty());
	}

	public static GridContainer createGridContainerTemplate(BasketType basketType, Optional<TMView> viewType) {
		// Same as the single-argument template, but the view type is forwarded so the ORDERS
		// monitor-panel rule can take TMView.TASKS_ORDERS into account.
		return createGridContainer(null, null, basketType, viewType);
	}

	public static GridContainer createGridContainer(SelectTemplateView templateView, TreeTableView table, BasketType basketType) {
		// No view type is given, so the basket builder treats the view as null when it decides
		// whether to add the monitor panel.
		return createGridContainer(templateView, table, basketType, Optional.empty());
	}

	public static GridContainer createGridContainer(SelectTemplateView templateView, TreeTableView table, BasketType basketType, Optional<TMView> viewType) {
		// basketType must not be null, because equals is called on it. POSITION and MLS_CHILD get
		// their own layouts, and every other type, including ORDERS, TARGETS and PORTFOLIO, goes
		// to the general basket builder.
		if (basketType.equals(BasketType.POSITION)) {
			return createPositionGridContainer(templateView, table);
		}
		else if (basketType.equals(BasketType.MLS_CHILD)) {
			return createMLSChildContainer(templateView, table);
		}
		else {
			return createBasketGridContainer(templateView, table, basketType, viewType);
		}
	}

	public static GridContainer createTasksContainer(TreeTableView treeTableView) {
		// The task container has a fixed layout: select all, orders with ORDERS as the basket
		// type, all orders, my orders and held orders. No feature flag is checked, so the held
		// shelf is present even when feature 74 would hide it in a basket container.
		GridContainer container = new GridContainer();
		container.addGridItem(createSelectAllPanel(treeTableView));
		container.addGridItem(createOrdersPanel(treeTableView, BasketType.ORDERS));
		container.addGridItem(GridPanelFactory.createAllOrdersPanel(treeTableView));
		container.addGridItem(GridPanelFactory.createMyOrdersPanel(treeTableView));
		container.addGridItem(GridPanelFactory.createHeldOrdersPanel(treeTableView));
		// FuGridContainer takes the container in its constructor, so the container has to exist
		// first; setFuGridContainer then gives the container a reference back to it.
		FuGridContainer fu = new FuGridContainer(treeTableView, container);
		container.setFuGridContainer(fu);
		return container;
	}

	// Grid population for Position
	private static GridContainer createPositionGridContainer(SelectTemplateView templateView, TreeTableView treeTableView) {
		// A position basket gets three shelves, in this order: select all, rebalance and position
		// settings. The template view argument is not read here.
		GridContainer container = new GridContainer();
		GridPanel selectAllShelf = createSelectAllPanel(treeTableView);
		FuGridContainer fu = new FuGridContainer(treeTableView, container);
		container.setFuGridContainer(fu);

		// Both position shelves are built before anything is added, so the select-all shelf still
		// ends up first in the container.
		GridPanel rebalanceOrderShelf = createRebalanceOrderPanel(treeTableView);
		GridPanel positionSettingsShelf = createPositionSettingsPanel(treeTableView);

        container.addGridItem(selectAllShelf);
		container.addGridItem(rebalanceOrderShelf);
		container.addGridItem(positionSettingsShelf);
		return container;
	}

	// Grid population for all other non-position baskets
	private static GridContainer createBasketGridContainer(SelectTemplateView templateView, TreeTableView tableView, BasketType basketType, Optional<TMView> viewType) {
		// Shelves are built up front, but where each one lands in the container depends on the
		// branches below.
		GridContainer container = new GridContainer();
		GridPanel selectAllShelf = createSelectAllPanel(tableView);

		// The FuGridContainer is created early because its component is appended near the end,
		// after the order and held shelves.
		FuGridContainer fu = new FuGridContainer(tableView, container);
		container.setFuGridContainer(fu);

		GridPanel orderShelf = createOrdersPanel(tableView, basketType);
		GridPanel allOrderShelf = createAllOrdersPanel(tableView);
		GridPanel myOrderShelf = createMyOrdersPanel(tableView);
		GridPanel orderUtilShelf = createOrderUtilsPanel(tableView);
		GridPanel heldOrderShelf = createHeldOrdersPanel(tableView);

		GridPanel targetUtilShelf = createTargetUtilsPanel(tableView);
		// An empty Optional leaves view null, which is never equal to TASKS_ORDERS, so the monitor
		// check below cannot be blocked on view type alone.
		TMView view = null;
		if (viewType.isPresent()){
			view = viewType.get();
		}
		// The monitor panel goes in first, ahead of select all, and only for ORDERS. Example: the
		// template from createGridContainerTemplate(ORDERS) has no template view and no view type,
		// so it gets the monitor; an ORDERS view whose template basket type is TASKS, or whose
		// view is TASKS_ORDERS, does not.
		if (basketType == BasketType.ORDERS && view != TMView.TASKS_ORDERS && (templateView == null || templateView.getBasketType() != BasketType.TASKS)) {
			GridPanel linkedGridPanel = createMonitorPanel(tableView);
			container.addGridItem(linkedGridPanel);
		}

		// Select all follows the optional monitor panel; for every other basket it is the first
		// shelf.
		container.addGridItem(selectAllShelf);

		// TARGETS and PORTFOLIO take the else branch with the target shelves. ORDERS gets date
		// select and expand/collapse, and any other basket type adds nothing here.
		if (!basketType.equals(BasketType.TARGETS) && !basketType.equals(BasketType.PORTFOLIO)) {
			if (basketType.equals(BasketType.ORDERS)) {

				// Suppress insertion of DateSelect when the TMBasket is associated with Tasks
				if ((templateView != null) && (templateView.getBasketType() != BasketType.TASKS)) {
					// Unlike the monitor rule, this one needs a non-null template view, so a
					// template-less ORDERS container has a monitor panel but no date-select shelf.
					GridPanel selectDateShelf = createSelectDateInstance(tableView);
					container.addGridItem(selectDateShelf);
				}

				// ORDERS gets expand/collapse whether or not date select was added.
				GridPanel expandCollapseShelf = createExpandCollapseUtilShelfInstance(tableView);
				container.addGridItem(expandCollapseShelf);
			}
		}
		else {
			// The target-create shelf is added when feature 78 is off. The same flag decides
			// whether the clone button goes into the manage shelf.
			if (!isFeatureEnabled(78)) {
				GridPanel targetCreateShelf = createTargetCreateShelfInstance(tableView);
				container.addGridItem(targetCreateShelf);
			}
			GridPanel targetManageShelf = createTargetManageShelfInstance(tableView);
			container.addGridItem(targetManageShelf);
			// The merging shelf needs feature 138. Example: with 78 on and 138 off, a TARGETS
			// basket gets select all, target manage, expand/collapse, then the order shelves.
			if (isFeatureEnabled(138)) {
				GridPanel targetMergingShelf = createTargetMergingShelfInstance(tableView);
				container.addGridItem(targetMergingShelf);
			}

			GridPanel expandCollapseShelf = createExpandCollapseUtilShelfInstance(tableView);
			container.addGridItem(expandCollapseShelf);

			// Trader actions are only offered on the SAC brand
			if (CompanyBrand.isSAC()) {
				// When CompanyBrand.isSAC() is false, the trader action accept/reject/abort shelf
				// is left out, and createTargetUtilsPanel also leaves out trader action tracking.
				GridPanel traderActionUtilShelf = createTraderActionManageShelfInstance(tableView);
				container.addGridItem(traderActionUtilShelf);
			}
		}

		// Every basket that reaches this builder gets these five shelves, in this order, after its
		// type-specific shelves.
		container.addGridItem(orderShelf);
		container.addGridItem(allOrderShelf);
		container.addGridItem(myOrderShelf);
		container.addGridItem(orderUtilShelf);
		container.addGridItem(targetUtilShelf);
		// The held-order shelf is built for every basket but added only when feature 74 is
		// enabled, so its selection listener may still be registered on the table without the
		// shelf being shown.
		if (isFeatureEnabled(74)) {
			container.addGridItem(heldOrderShelf);
		}

		// The FuGridContainer's component sits after all the regular shelves and before the
		// optional launcher.
		container.addGridItem(fu.getComponent());

		// The launcher shelf, with the order montage button, is the last item and needs feature
		// 121.
		if (isFeatureEnabled(121)) {
			GridPanel orderMontageShelf = createLauncherShelfInstance(tableView);
			container.addGridItem(orderMontageShelf);
		}

		return container;
	}

	// Grid population for MLS Child TM
	private static GridContainer createMLSChildContainer(SelectTemplateView templateView, TreeTableView treeTableView) {
		// An MLS child container has select all, then the FuGridContainer component, and no order
		// or target shelves.
		GridContainer container = new GridContainer();
		GridPanel selectAll = createSelectAllPanel(treeTableView);
		FuGridContainer fu = new FuGridContainer(treeTableView, container);
		container.setFuGridContainer(fu);

		// Populate
		container.addGridItem(selectAll);
		container.addGridItem(fu.getComponent());

		// Show the selection monitor when the template is an MLS child panel
		if (templateView instanceof MLSChildTMPanel) {
			// instanceof is false for null, so a missing template view simply means no selection
			// monitor, with no null check needed.
			MLSMonitorGridPanel selectionMonitor = new MLSMonitorGridPanel((MLSChildTMPanel) templateView);
			container.addGridItem(selectionMonitor);
		}
		return container;
	}

	private static GridPanel createRebalanceOrderPanel(TreeTableView table) {
		// Rebalance is the shelf's only button; its action is bound to the whole TreeTableView,
		// not its TreeTMTable.
		GridButton rebalanceOrder = new GridButton(rebalanceOrderImage, REBALANCE);
		AbstractAction action = ActionFactory.createRebalanceOrderAction(table);
		rebalanceOrder.installAction(action);

		GridPanel rebalanceShelf = new GridPanel();
		rebalanceShelf.setTitle(REBALANCE_TITLE);
		rebalanceShelf.setLongDescription(REBALANCE);
		rebalanceShelf.addButton(rebalanceOrder);
		return rebalanceShelf;
	}

	private static GridPanel createPositionSettingsPanel(TreeTableView treeTableView) {

		GridButton positionSettings = new GridButton(SYSTEM_IMAGE, POSITION_SETTINGS);

		// No action is installed here. The listener finds the position view at click time from the
		// component that fired the event, because the shelf is built before it sits in any panel
		// hierarchy.
		positionSettings.addActionListener(e -> {
			Object source = e.getSource();
			// Events whose source is not an AWT component give no place to start the search, so
			// the click is ignored.
			if (!(source instanceof Component)) {
				return;
			}

			Component component = (Component) e.getSource();
			Optional<SplitTMPanel> splitPanel = TMPanel.findSplitTMPanel(component);

			// The dialog opens only when the enclosing SplitTMPanel is a PositionQueryView; any
			// other split panel maps to null, filter drops it, and the click does nothing.
			splitPanel.map(p -> p instanceof PositionQueryView ? (PositionQueryView) p : null).filter(Objects::nonNull).ifPresent(p -> {
				View view = TMViews.getParentView(component);

				// The frame comes from the parent View's frame when there is one, or else from the
				// window ancestor if that is a JFrame; failing both, the dialog gets a null frame.
				JFrame frame = null;
				if (view != null) {
					frame = view.getParentILFrame().getJFrame();
				}
				else {
					Window w = SwingUtilities.getWindowAncestor(component);
					if (w instanceof JFrame) {
						frame = (JFrame) w;
					}
				}

				// PositionProperties wraps the found PositionQueryView, and the dialog shows it
				// with the frame and the possibly null view found above.
				PositionProperties positionProperties = new PositionProperties(p);
				SettingsDialog dialog = new SettingsDialog(frame, view, positionProperties);
				dialog.setVisible(true);
			});
		});

		GridPanel positionSettingsShelf = new GridPanel();
		positionSettingsShelf.setTitle(POSITION_SETTINGS_TITLE);
		positionSettingsShelf.setLongDescription(POSITION_SETTINGS_TITLE + " " + POSITION_SETTINGS);
		positionSettingsShelf.addButton(positionSettings);

		return positionSettingsShelf;
	}

	private static GridPanel createTargetManageShelfInstance(TreeTableView table) {
		// A null view gives a null table, which is handed on to each ActionFactory call as is;
		// template shelves therefore hold actions with no table.
		TreeTMTable tmTable = (table == null) ? null : table.getTreeTMTable();

		GridButton targetAccept = new GridButton(targetAcceptImage, TARGET_ACCEPT);
		AbstractAction action = ActionFactory.createTargetAcceptAction(tmTable);
		targetAccept.installAction(action);

		GridButton targetChange = new GridButton(targetChgImage, TARGET_MODIFY);
		action = ActionFactory.createTargetCorrectAction(tmTable);
		targetChange.installAction(action);

		GridButton targetCancel = new GridButton(targetCxlImage, TARGET_REMOVE);
		action = ActionFactory.createTargetCancelAction(tmTable);
		targetCancel.installAction(action);

		GridButton targetClone = new GridButton(targetCloneImage, TARGET_CLONE);
		targetClone.setRemoved(true);
		action = ActionFactory.createTargetCloneAction(tmTable);
		targetClone.installAction(action);

		GridPanel targetManageShelf = new GridPanel();
		targetManageShelf.setTitle(TARGETS_TITLE);
		targetManageShelf.setLongDescription("Accept, modify or remove targets");
		targetManageShelf.addButton(targetAccept);
		// Accept is always on the shelf, and the rest depends on flags. Example: with 79 on and 78
		// off, the shelf shows Accept and Clone; with both off, it shows Accept, Change, Remove
		// and Clone.
		if (!isFeatureEnabled(79)) {
			targetManageShelf.addButton(targetChange);
			targetManageShelf.addButton(targetCancel);
		}
		if (!isFeatureEnabled(78)) {
			targetManageShelf.addButton(targetClone);
		}
		return targetManageShelf;
	}

	private static GridPanel createTargetMergingShelfInstance(TreeTableView table) {
		// The merge check is the single button on this shelf, and it is bound to the same possibly
		// null table.
		TreeTMTable tmTable = (table == null) ? null : table.getTreeTMTable();

		GridButton targetMerging = new GridButton(targetMergeImage, TARGET_CHECK_MERGE);
		AbstractAction action = ActionFactory.createTargetMergingAction(tmTable);
		targetMerging.installAction(action);

		GridPanel targetMergingShelf = new GridPanel();
		targetMergingShelf.setTitle(TARGET_MERGE_TITLE);
		targetMergingShelf.setLongDescription(TARGET_CHECK_MERGE);
		targetMergingShelf.addButton(targetMerging);

		return targetMergingShelf;
	}

	private static GridPanel createTargetCreateShelfInstance(TreeTableView table) {

		// The two color variables are reused for each side in turn; each button takes the OE
		// background and foreground colors for its side through setDefaultColorImage.
		Color bgColor = null;
		Color fgColor = null;

		bgColor = OEColorDefaults.getColor("button.Buy.background");
		fgColor = OEColorDefaults.getColor("button.Buy.foreground");
		// The label comes from OrderEntryStrings rather than the TM bundle, so these buttons share
		// their wording with the order-entry buttons.
		GridButton targetBuy = new GridButton(targetBuyImage, OrderEntryStrings.BUY_BUTTON_STRING);
		CBCreateBuyTargetAction buyAction = new CBCreateBuyTargetAction();
		targetBuy.installAction(buyAction);
		targetBuy.setDefaultColorImage(bgColor, fgColor);

		bgColor = OEColorDefaults.getColor("button.BCover.background");
		fgColor = OEColorDefaults.getColor("button.BCover.foreground");
		GridButton targetBuyCover = new GridButton(targetCoverImage, OrderEntryStrings.BCOVER_BUTTON_STRING);
		CBCreateBuyCoverTargetAction buyCoverAction = new CBCreateBuyCoverTargetAction();
		targetBuyCover.installAction(buyCoverAction);
		targetBuyCover.setDefaultColorImage(bgColor, fgColor);

		bgColor = OEColorDefaults.getColor("button.Sell.background");
		fgColor = OEColorDefaults.getColor("button.Sell.foreground");
		GridButton targetSell = new GridButton(targetSellImage, OrderEntryStrings.SELL_BUTTON_STRING);
		CBCreateSellTargetAction sellAction = new CBCreateSellTargetAction();
		targetSell.installAction(sellAction);
		targetSell.setDefaultColorImage(bgColor, fgColor);

		bgColor = OEColorDefaults.getColor("button.SShort.background");
		fgColor = OEColorDefaults.getColor("button.SShort.foreground");
		GridButton targetShort = new GridButton(targetShortImage, OrderEntryStrings.SSELL_BUTTON_STRING);
		CBCreateSellShortTargetAction sshortAction = new CBCreateSellShortTargetAction();
		targetShort.installAction(sshortAction);
		targetShort.setDefaultColorImage(bgColor, fgColor);

		// Target actions are told their originating container

		if (table != null) {
			// The actions are built without a table, so only shelves for a real view get a parent
			// container; template shelves keep actions that have none.
			buyAction.setParentContainer(table);
			sellAction.setParentContainer(table);
			sshortAction.setParentContainer(table);
			buyCoverAction.setParentContainer(table);
		}

		// Add target creation buttons to shelf
		GridPanel targetCreateShelf = new GridPanel();
		targetCreateShelf.setTitle(NEW_TARGET_TITLE);
		targetCreateShelf.setLongDescription("Create new buy, cover, sell or short targets");

		// Buttons are added buy, cover, sell, short, the same order used to build them.
		targetCreateShelf.addButton(targetBuy);
		targetCreateShelf.addButton(targetBuyCover);
		targetCreateShelf.addButton(targetSell);
		targetCreateShelf.addButton(targetShort);

		return targetCreateShelf;
	}

	private static GridPanel createExpandCollapseUtilShelfInstance(TreeTableView treeTableView) {

		// A null view leaves the table null, and the expand and collapse listeners are built with
		// it as is.
		TreeTMTable treeTMTable = (treeTableView == null) ? null : treeTableView.getTreeTMTable();

		GridPanel expandCollapseUtilShelf = new GridPanel();

		GridButton expandTableButton = new GridButton(expandRowsImage, EXPAND_ROWS);

		// Plain action listeners are attached here instead of installed actions, so these buttons
		// show the label and icon given to the constructor.
		expandTableButton.addActionListener(ActionFactory.createExpandListener(treeTMTable));

		GridButton collapseTableButton = new GridButton(collapseRowsImage, COLLAPSE_ROWS);

		collapseTableButton.addActionListener(ActionFactory.createCollapseListener(treeTMTable));

		expandCollapseUtilShelf.setTitle(NAVIGATION_TITLE);
		expandCollapseUtilShelf.setLongDescription("Expand or Collapse all rows");
		expandCollapseUtilShelf.addButton(expandTableButton);
		expandCollapseUtilShelf.addButton(collapseTableButton);
		return expandCollapseUtilShelf;
	}

	private static GridPanel createOrderUtilsPanel(TreeTableView table) {
		// done away and optimistic done away get the TreeTableView, while the tracking and rollup
		// actions get its TreeTMTable, which is null when the view is.
		TreeTMTable treeTMTable = (table == null) ? null : table.getTreeTMTable();

		// Done Away
		GridButton doneAway = new GridButton(orderDawyImage, DONE_AWAY);
		AbstractAction action = ActionFactory.createDoneAwayAction(table);
		doneAway.installAction(action);
		// Forced enabled at build time, and the selection listener below never touches it or the
		// optimistic done away button.
		doneAway.setEnabled(true);

		// Optimistic Done away
		GridButton optDoneAway = new GridButton(orderOdawyImage, OPT_DONE_AWAY);
		AbstractAction optAction = ActionFactory.createOptDoneAwayAction(table);
		optDoneAway.installAction(optAction);
		optDoneAway.setEnabled(true);

		// Order Tracking
		GridButton orderTracking = new GridButton(orderTrxImage, TRACKING);
		action = ActionFactory.createOrderTrackingAction(treeTMTable);
		orderTracking.installAction(action);
		// The initial state is computed from the current selection; with a null table the helper
		// returns early and the button keeps its constructed state.
		enableTrackingButton(treeTMTable, orderTracking);

		// Execution Tracking
		GridButton executionTracking = new GridButton(orderTrxImage, EXECUTION);
		action = ActionFactory.createExecutionTrackingAction(treeTMTable);
		executionTracking.installAction(action);
		enableExecutionButton(treeTMTable, executionTracking);

		// Order Roll-up
		GridButton orderRollup = new GridButton(orderRollImage, ROLLUP);
		action = ActionFactory.createOrderRollupAction(treeTMTable);
		orderRollup.installAction(action);
		enablePriceRollupButton(treeTMTable, orderRollup);

		// Add the actions to this Shelf.
		GridPanel orderUtilShelf = new GridPanel();
		orderUtilShelf.setTitle(ORDER_UTIL_TITLE);
		orderUtilShelf.setLongDescription("Done Away, Track Orders, Track Executions or Price Rollup");
		orderUtilShelf.addButton(doneAway);
		orderUtilShelf.addButton(optDoneAway);
		orderUtilShelf.addButton(orderTracking);
		orderUtilShelf.addButton(executionTracking);
		orderUtilShelf.addButton(orderRollup);

		// add listener to determine if selected rows warrant enabling order tracking buttons

		if (treeTMTable != null && (treeTMTable.getBasketType().equals(BasketType.TARGETS) || treeTMTable.getBasketType().equals(BasketType.PORTFOLIO) || treeTMTable.getBasketType().equals(BasketType.ORDERS))) {

			// Listeners are registered only on TARGETS, PORTFOLIO and ORDERS tables; other basket
			// types keep the states from build time. Each selection event recomputes all three
			// buttons, routed through InvokeSwing.now.
			treeTMTable.addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					InvokeSwing.now(() -> {
						enableTrackingButton(treeTMTable, orderTracking);
						enableExecutionButton(treeTMTable, executionTracking);
						enablePriceRollupButton(treeTMTable, orderRollup);
					});
				}
			});
		}

		return orderUtilShelf;
	}

	private static GridPanel createTargetUtilsPanel(TreeTableView table) {
		// Table
		TreeTMTable treeTMTable = (table == null) ? null : table.getTreeTMTable();

		// Target Tracking
		GridButton targetTracking = new GridButton(orderTrxImage, TRACKING);
		// Target tracking reuses the order tracking icon and the TRACKING label, so the two
		// tracking shelves differ only in their title and action.
		AbstractAction action = ActionFactory.createTargetTrackingAction(treeTMTable);
		targetTracking.installAction(action);
		enableTargetTrackingButton(treeTMTable, targetTracking);

		// This shelf has no long description, unlike the other shelves in this class.
		GridPanel targetUtilShelf = new GridPanel();
		targetUtilShelf.setTitle(TARGET_UTIL_TITLE);
		targetUtilShelf.addButton(targetTracking);

		// Trader Action tracking
		GridButton traderActionTracking = new GridButton(orderTrxImage, TRADER_ACTION_TRACKING);
		// The trader action button is created on every brand but gets an action and a place on the
		// shelf only when isSAC is true; elsewhere it stays detached.
		if (CompanyBrand.isSAC()) {
			action = ActionFactory.createTraderActionTrackingAction(treeTMTable);
			traderActionTracking.installAction(action);
			enableTraderActionTrackingButton(treeTMTable, traderActionTracking);
			// add trader action tracking to panel if we are on a SAC brand
			targetUtilShelf.addButton(traderActionTracking);
		}
		// Only TARGETS and PORTFOLIO tables get this listener. The trader action helper returns at
		// once when isSAC is false, so the detached button is never changed.
		if (treeTMTable != null && (treeTMTable.getBasketType().equals(BasketType.TARGETS) || treeTMTable.getBasketType().equals(BasketType.PORTFOLIO))) {
			treeTMTable.addListSelectionListener(l -> InvokeSwing.now(() -> {
				enableTargetTrackingButton(treeTMTable, targetTracking);
				enableTraderActionTrackingButton(treeTMTable, traderActionTracking);
			}));
		}

		return targetUtilShelf;
	}

	private static GridPanel createLauncherShelfInstance(TreeTableView table) {

		// The montage button is forced enabled and has no selection listener, so it stays usable
		// whatever is selected.
		GridButton orderMontageLaunch = new GridButton(ORDER_MONTAGE_IMAGE, ORDER_MONTAGE_TEXT);
		AbstractAction action = ActionFactory.createOrderMontageLaunchAction(table);
		orderMontageLaunch.installAction(action);
		orderMontageLaunch.setEnabled(true);

		GridPanel launcherShelf = new GridPanel();
		launcherShelf.setTitle(LAUNCHER_TITLE);
		launcherShelf.setLongDescription(LAUNCHER_DESCRIPTION);
		launcherShelf.addButton(orderMontageLaunch);

		return launcherShelf;
	}

	/**
	 * Create the panel (gridPanel) to allow linked grid interaction display.
	 *
	 * @param tableView
	 * @return GridPanel
	 */
	public static GridPanel createMonitorPanel(TreeTableView tableView) {
		// No shelf is built here; the monitor panel is its own GridPanel subclass built from the
		// view.
		MonitorGridPanel gridPanel = new MonitorGridPanel(tableView);
		return gridPanel;
	}

	private static GridPanel createHeldOrdersPanel(TreeTableView table) {
		// hold and release actions take the view, while the enable helpers take its TreeTMTable.
		TreeTMTable tmTable = (table == null) ? null : table.getTreeTMTable();

		// Hold Order
		GridButton hold = new GridButton(holdOrderImage, HOLD);
		AbstractAction action = ActionFactory.createOrderHoldAction(table);
		hold.installAction(action);
		// With a null table the helper prints a message and leaves the button as constructed; the
		// release helper below returns silently.
		enableHoldButton(tmTable, hold);

		// Release Order
		GridButton release = new GridButton(releaseOrderImage, RELEASE);
		action = ActionFactory.createOrderReleaseAction(table);
		release.installAction(action);
		enableReleaseButton(tmTable, release);

		// Add the actions to this Shelf.
		GridPanel holdOrdersShelf = new GridPanel();
		holdOrdersShelf.setTitle(HOLD_ORDERS_TITLE);
		holdOrdersShelf.setLongDescription("Hold or Release");
		holdOrdersShelf.addButton(hold);
		holdOrdersShelf.addButton(release);

		// Template shelves, which have no table, skip both the listener and the forced disable, so
		// their buttons keep their constructed state.
		if (table != null) {
			// This branch calls getBasketType on tmTable, which is the table's TreeTMTable.
			// ORDERS, TARGETS and PORTFOLIO tables track the selection.
			if (tmTable.getBasketType().equals(BasketType.ORDERS) || tmTable.getBasketType().equals(BasketType.TARGETS) || tmTable.getBasketType().equals(BasketType.PORTFOLIO)) {
				tmTable.addListSelectionListener(new ListSelectionListener() {
					@Override
					public void valueChanged(ListSelectionEvent e) {
						InvokeSwing.now(() -> {
							enableHoldButton(tmTable, hold);
							enableReleaseButton(tmTable, release);
						});
					}
				});
			}
			else {
				// Any other basket type disables both buttons once and registers nothing, so they
				// stay disabled for the life of the shelf.
				hold.setEnabled(false);
				release.setEnabled(false);
			}
		}

		return holdOrdersShelf;
	}

	public static GridContainer createActionGridContainer(TMTableUtil table) {
		return new GridContainer();
	}

	/** Public helper method that can be called external to createHeldOrdersPanel */
	public static void enableHoldButton(TreeTMTable table, GridButton holdButton) {

		// No table; report and leave the button as is
		if (table == null) {
			// The only enable helper that reports a null table; the button is left as it was, not
			// disabled.
			StringOut.println("Error: enableHoldButton -- table cannot be null");
			return;
		}
		// The selection is read once and reused for every check below.
		TreeTableNodes selectedNodes = table.getSelectedNodes();

		// If nothing is selected, nothing to hold; disable
		if (selectedNodes.isEmpty()) {
			// An empty selection has nothing to hold, so the button is disabled.
			holdButton.setEnabled(false);
			return;
		}

		// If nodes cannot be held, orders cannot be paused; disable
		for (TreeTableNode node : selectedNodes) {
			// One selected node that is neither holdable nor pausable disables the button for the
			// whole selection. Example: three orders plus one non-holdable row gives disabled.
			if (!HeldStateCalculator.isHoldableOrPausable(node)) {
				holdButton.setEnabled(false);
				return;
			}
		}

		// userSelected leaves something that can be held; enable if there's an order that can be held
		holdButton.setEnabled(isHoldOrReleaseEnabled(selectedNodes));
	}

	/** Public helper method that can be called external to createHeldOrdersPanel */
	public static void enableReleaseButton(TreeTMTable table, GridButton releaseButton) {
		// No table; leave the button as is
		if (table == null) {
			// A null table leaves the button as it is, with no message.
			return;
		}

		// This follows enableHoldButton step for step, so for the same table and selection the
		// hold and release buttons always get the same enabled state.
		TreeTableNodes selectedNodes = table.getSelectedNodes();

		// If nothing is selected, nothing to release. Disable
		if (selectedNodes.isEmpty()) {
			releaseButton.setEnabled(false);
			return;
		}

		// If nodes cannot be held, orders cannot be paused; disable
		for (TreeTableNode node : selectedNodes) {
			if (!HeldStateCalculator.isHoldableOrPausable(node)) {
				releaseButton.setEnabled(false);
				return;
			}
		}

		// userSelected leaves something that can be held; enable if there's an order that can be held
		releaseButton.setEnabled(isHoldOrReleaseEnabled(selectedNodes));
	}

	private static boolean isHoldOrReleaseEnabled(TreeTableNodes selectedNodes) {
		// anyMatch needs at least one order calculator whose message answers canHoldOrPause.
		// Example: two holdable nodes whose orders both answer false give false; if one answers
		// true, the result is true.
		return selectedNodes.orderCalculatorProviderStream().anyMatch(o -> (o.getOrderMessage()).canHoldOrPause());
	}

	// ------------------------------------------------------------------------
	// TARGET ORDER FUNCTIONS
	// ------------------------------------------------------------------------

	public static void enableTargetTrackingButton(TreeTMTable table, GridButton targetTracking) {
		if (table == null) {
			return;
		}
		// Enabled only when exactly one target is in the selection. Example: two selected targets
		// give a count of 2, so the button is disabled; none gives 0 and also disables it.
		boolean isEnabled = (table.getSelectedNodes().targetStream().count() == 1);
		targetTracking.setEnabled(isEnabled);
	}

	public static void enableTraderActionTrackingButton(TreeTMTable table, GridButton traderActionTracking) {

		// When isSAC is false the button is left untouched, which matches createTargetUtilsPanel
		// never adding it to the shelf on that brand.
		if (!CompanyBrand.isSAC() || table == null) {
			return;
		}
		boolean isEnabled = (table.getSelectedNodes().targetStream().count() == 1);

		traderActionTracking.setEnabled(isEnabled);

	}

	public static void enableTrackingButton(TreeTMTable table, GridButton orderTracking) {
		if (table == null) {
			return;
		}
		// Order tracking needs exactly one order in the selection, counted through orderStream.
		boolean isEnabled = (table.getSelectedNodes().orderStream().count() == 1);
		orderTracking.setEnabled(isEnabled);
	}

	/**
	 * Public helper that enables the execution tracking button when any rows are selected.
	 *
	 * @param table
	 * @param executionTracking
	 */
	public static void enableExecutionButton(TreeTMTable table, GridButton executionTracking) {
		if (table == null) {
			return;
		}
		// Any non-empty selection enables execution tracking, whatever the node types are.
		boolean isEnabled = table.getSelectedNodes().size() > 0;
		executionTracking.setEnabled(isEnabled);
	}

	/**
	 * Public helper that enables the price rollup button when the selection has orders.
	 *
	 * @param table
	 * @param orderRollup
	 */
	public static void enablePriceRollupButton(TreeTMTable table, GridButton orderRollup) {
		if (table == null) {
			return;
		}
		// hasOrders decides, so a selection made up only of target rows leaves rollup disabled,
		// assuming those rows carry no orders.
		boolean isEnabled = (table.getSelectedNodes().hasOrders());
		orderRollup.setEnabled(isEnabled);
	}

	public static void enableTargetAcceptButton(TreeTMTable table, GridButton targetAccept) {
		if (table == null) {
			return;
		}
		// allMatch is true on an empty stream, so a selection with no target calculators leaves
		// accept enabled; each target in it must pass IS_TARGET_ACCEPT_ALLOWED.
		boolean isEnabled = table.getSelectedNodes().targetCalculatorProviderStream().map(c -> c.getOrderMessage()).allMatch(TargetUtil.IS_TARGET_ACCEPT_ALLOWED);
		targetAccept.setEnabled(isEnabled);
	}

	public static void enableTargetModifyButton(TreeTMTable table, GridButton targetModify) {
		if (table == null) {
			return;
		}
		// Same allMatch rule with IS_TARGET_MODIFY_ALLOWED: one target that may not be modified
		// disables the button, and no targets enables it.
		boolean isEnabled = table.getSelectedNodes().targetCalculatorProviderStream().map(c -> c.getOrderMessage()).allMatch(TargetUtil.IS_TARGET_MODIFY_ALLOWED);
		targetModify.setEnabled(isEnabled);

	}

	public static void enableTargetCancelButton(TreeTMTable table, GridButton targetCancel) {
		if (table == null) {
			return;
		}
		// Same allMatch rule with IS_TARGET_CANCEL_ALLOWED.
		boolean isEnabled = table.getSelectedNodes().targetCalculatorProviderStream().map(c -> c.getOrderMessage()).allMatch(TargetUtil.IS_TARGET_CANCEL_ALLOWED);
		targetCancel.setEnabled(isEnabled);
	}

	// ------------------------------------------------------------------------
	// SELECT ALL / CHANGE VISIBLE DATE FUNCTIONS
	// ------------------------------------------------------------------------

	/**
	 * Create the shelf with the select all rows button.
	 *
	 * @param table
	 * @return A shelf consisting of the select all button.
	 */
	public static GridPanel createSelectAllPanel(TreeTableView table) {
		// The button is always on the shelf; a null view just means no action is installed on it.
		GridButton selectAll = new GridButton(selectAllImage, SELECT_ALL_TEXT);
		// Unlike most shelves, this one does not pass a null table to ActionFactory; it skips the
		// action instead.
		if (table != null) {
			AbstractAction action = ActionFactory.createSelectAllAction(table);
			selectAll.installAction(action);
		}

		GridPanel selectAllShelf = new GridPanel();
		selectAllShelf.setTitle(SELECT_TITLE);
		selectAllShelf.setLongDescription("Select all table rows");
		selectAllShelf.addButton(selectAll);
		return selectAllShelf;
	}

	/**
	 * Creates the shelf with the historical date select button.
	 *
	 * @return A shelf consisting of the date select button.
	 */
	public static GridPanel createSelectDateInstance(TreeTableView table) {
		// The basket builder adds this shelf only for ORDERS baskets with a non-TASKS template
		// view, but this public method has no such check.
		GridButton selectDate = new GridButton(DATE_SELECT_IMAGE, DATE_SELECT_TEXT);

		// The date action is bound to the TreeTMTable, and a null view leaves the button without
		// any action.
		if (table != null) {
			TreeTMTable tmTable = table.getTreeTMTable();
			selectDate.installAction(ActionFactory.createSelectDateAction(tmTable));
		}

		GridPanel selectDateShelf = new GridPanel();
		selectDateShelf.setTitle(DATE_SELECT_TITLE);
		selectDateShelf.setLongDescription("Select historical day");
		selectDateShelf.addButton(selectDate);
		return selectDateShelf;
	}

	// ------------------------------------------------------------------------
	// ORDER MANAGEMENT FUNCTIONS
	// ------------------------------------------------------------------------

	/**
	 * Creates the default My order shelf.
	 *
	 * @return A shelf consisting of the buttons "CANCEL MY BUYS", "CANCEL MY SELLS",and "CANCEL MY ORDERS".
	 */
	public static GridPanel createMyOrdersPanel(TreeTableView table) {
		// The orange X icon is converted to a BufferedImage on each call, and the same copy is
		// laid over both the buy and sell spot images.
		BufferedImage orangeXBufferdImage = ImageUtil.toBufferedImageFromIcon(orangeXImage);
		TreeTMTable tmTable = (table == null) ? null : table.getTreeTMTable();

		// The negation of OESettingsData.requireVerify(4) is passed to the constructor of each
		// cancel button on this shelf; the same value is computed in the order and all-orders
		// shelves.
		boolean isConfirmEnabled = !OESettingsData.requireVerify(4);

		// The action is given the button it is installed on, so the action can refer back to that
		// button.
		GridButton orderCancelMyBuys = new GridButton(orderCxlImage, CANCEL_MY_BUYS, true, isConfirmEnabled);

		AbstractAction action = ActionFactory.createOrderCancelMyBuysAction(tmTable, orderCancelMyBuys);
		orderCancelMyBuys.installAction(action);
		// We now have to build a different image for the button so we base the
		// looks of the image on the look of the OE Button.
		Color bgColor = null;

		bgColor = OEColorDefaults.getColor("button.Buy.background");

		BufferedImage image = null;
		BufferedImage overLayedImage = null;

		// The OE buy background is kept, and alpha is set to 200 out of 255, so the spot is about
		// 78 percent opaque. Example: a background of (0,128,0) becomes (0,128,0,200).
		image = ColoredButtonUtil.createSpotImage(ScaleUtil.deriveSize(IMAGE_SIZE), new Color(bgColor.getRed(), bgColor.getGreen(), bgColor.getBlue(), 200));

		// The overlaid image replaces the cancel icon given to the constructor, so buy and sell
		// cancels are told apart by the color of their spot.
		overLayedImage = ImageUtil.overLayImage(image, orangeXBufferdImage, 3, 4, 3);
		orderCancelMyBuys.setImage(overLayedImage);

		GridButton orderCancelMySells = new GridButton(orderCxlImage, CANCEL_MY_SELLS, true, isConfirmEnabled);
		action = ActionFactory.createOrderCancelMySellsAction(tmTable, orderCancelMySells);
		orderCancelMySells.installAction(action);
		// We now have to build a different image for the button so we base the
		// looks of the image on the look of the OE Button.

		bgColor = OEColorDefaults.getColor("button.Sell.background");

		image = ColoredButtonUtil.createSpotImage(ScaleUtil.deriveSize(IMAGE_SIZE), new Color(bgColor.getRed(), bgColor.getGreen(), bgColor.getBlue(), 200));
		overLayedImage = ImageUtil.overLayImage(image, orangeXBufferdImage, 3, 4, 3);
		orderCancelMySells.setImage(overLayedImage);

		// Cancel all mine keeps its own icon from the bundle, with no colored spot or overlay.
		GridButton orderCancelAllMine = new GridButton(orderCxlMineImage, CANCEL_ALL_MINE, true, isConfirmEnabled);

		action = ActionFactory.createOrderCancelAllMineAction(tmTable, orderCancelAllMine);
		orderCancelAllMine.installAction(action);
		// Update the cancel buttons as the selection changes
		if (tmTable != null && tmTable.getBasketType().equals(BasketType.ORDERS)) {
			// One shared listener updates all three cancel buttons, and it is attached only to
			// ORDERS tables; other baskets and templates get no selection-driven updates.
			tmTable.addListSelectionListener(new GridMLSOrdersEnableListener(tmTable, orderCancelMyBuys, orderCancelMySells, orderCancelAllMine));
		}
		// "Add the actions to this Shelf."
		GridPanel myOrderShelf = new GridPanel();
		myOrderShelf.setTitle(MY_ORDERS_TITLE);
		// The shelf itself starts disabled, while each button's state is set separately by the
		// listener above.
		myOrderShelf.setEnabled(false);
		myOrderShelf.addButton(orderCancelMyBuys);
		myOrderShelf.addButton(orderCancelMySells);
		myOrderShelf.addButton(orderCancelAllMine);

		return myOrderShelf;
	}

	/**
	 * Creates the default order shelf.
	 *
	 * @return A shelf consisting of the buttons "Execute", "Change", and "Cancel".
	 */
	public static GridPanel createOrdersPanel(TreeTableView tableView, BasketType basketType) {

		// A null view leaves the table null, and it is passed on to all three actions as is.
		TreeTMTable treeTMTable = null;

		if (tableView != null) {
			treeTMTable = tableView.getTreeTMTable();
		}

		// Only the Cancel button receives this flag; Execute and Change are built without it.
		boolean isConfirmEnabled = !OESettingsData.requireVerify(4);

		// "Order Execute Now"
		GridButton orderExecute = new GridButton(orderExecImage, EXECUTE);
		AbstractAction action = ActionFactory.createOrderExecuteAction(treeTMTable);
		orderExecute.installAction(action);

		// "Change Order"
		GridButton orderChange = new GridButton(orderChImage, CHANGE);
		action = ActionFactory.createOrderChangeAction(treeTMTable);
		orderChange.installAction(action);

		// "Cancel Order"
		GridButton orderCancel = new GridButton(orderCxlImage, CANCEL, true, isConfirmEnabled, SHOW_CONFIRM);
		// Like the other cancel actions, this one is given its own button as well as the table.
		action = ActionFactory.createOrderCancelAction(treeTMTable, orderCancel);
		orderCancel.installAction(action);

		// "Add the actions to this Shelf."
		GridPanel orderShelf = new GridPanel();
		orderShelf.setTitle(ORDERS_TITLE);
		orderShelf.setLongDescription("Execute, Change, or Cancel orders");
		// Execute and Change appear only when a master user exists and does not have feature 56.
		// Example: for an ORDERS basket the shelf is Change and Cancel, for TARGETS it is Execute,
		// Change and Cancel, and with no master user it is Cancel alone.
		if (UserData.getMasterUser() != null && !UserData.getMasterUser().isFeatureEnabled(56)) {
			if (!basketType.equals(BasketType.ORDERS)) {
				orderShelf.addButton(orderExecute);
			}
			orderShelf.addButton(orderChange);
		}
		// Cancel is the one button added in every case.
		orderShelf.addButton(orderCancel);

		return orderShelf;
	}

	/**
	 * Creates the default All order shelf.
	 *
	 * @return A shelf consisting of the buttons "CANCEL ALL BUYS", "CANCEL ALL SELLS",and "CANCEL ALL ORDERS".
	 */
	public static GridPanel createAllOrdersPanel(TreeTableView treeTableView) {

		// This shelf uses the same null-table and confirm-flag handling as the My Orders shelf.
		TreeTMTable tmTable = (treeTableView == null) ? null : treeTableView.getTreeTMTable();
		boolean isConfirmEnabled = !OESettingsData.requireVerify(4);

		// "CANCEL ALL ORDERS" Action

		GridButton orderCancelAll = new GridButton(orderCxlAllImage, CANCEL_ALL, true, isConfirmEnabled);

		// Cancel all keeps its own bundle icon, with no spot or overlay.
		AbstractAction action = ActionFactory.createOrderCancelAllAction(tmTable, orderCancelAll);
		orderCancelAll.installAction(action);

		// "CANCEL BUYS" Action

		GridButton orderCancelBuys = new GridButton(orderCxlImage, CANCEL_BUYS, true, isConfirmEnabled);

		action = ActionFactory.createOrderCancelBuysAction(tmTable, orderCancelBuys);
		orderCancelBuys.installAction(action);

		// "We now have to build a different image for the button so we base
		// "the looks of the image on the look of the OE Button."

		Color bgColor = null;

		bgColor = OEColorDefaults.getColor("button.Buy.background");

		// The red X is converted once here and laid over both the buy and sell spot images below.
		BufferedImage redXBufferdImage = ImageUtil.toBufferedImageFromIcon(redXImage);

		BufferedImage image = null;
		BufferedImage overLayedImage = null;

		// The same alpha 200 spot tint as the My Orders shelf, but with the red X, which keeps
		// all-order and my-order cancels apart.
		image = ColoredButtonUtil.createSpotImage(ScaleUtil.deriveSize(IMAGE_SIZE), new Color(bgColor.getRed(), bgColor.getGreen(), bgColor.getBlue(), 200));

		overLayedImage = ImageUtil.overLayImage(image, redXBufferdImage, 3, 4, 3);
		orderCancelBuys.setImage(overLayedImage);

		// "CANCEL SELLS"

		GridButton orderCancelSells = new GridButton(orderCxlImage, CANCEL_SELLS, true, isConfirmEnabled);

		action = ActionFactory.createOrderCancelSellsAction(tmTable, orderCancelSells);

		orderCancelSells.installAction(action);

		// We now have to build a different image for the button so we base the
		// looks of the image on the look of the OE Button.

		bgColor = OEColorDefaults.getColor("button.Sell.background");

		image = 	ColoredButtonUtil.createSpotImage(ScaleUtil.deriveSize(IMAGE_SIZE), 
				new Color(bgColor.getRed(), bgColor.getGreen(), bgColor.getBlue(), 200));

		overLayedImage = ImageUtil.overLayImage(image, redXBufferdImage, 3, 4, 3);

		orderCancelSells.setImage(overLayedImage);
		// Update the cancel buttons as the selection changes

		if (tmTable != null && tmTable.getBasketType().equals(BasketType.ORDERS)) {

			// This is the same listener class as on the My Orders shelf, given this shelf's
			// buttons, and again only for ORDERS tables.
			tmTable.addListSelectionListener(new GridMLSOrdersEnableListener(tmTable, orderCancelBuys, orderCancelSells, orderCancelAll));

		}

		// "Add the actions to this Shelf."

		GridPanel orderShelf = new GridPanel();
		orderShelf.setTitle(ALL_ORDERS_TITLE);
		// The shelf is disabled at creation, and the listener above then enables individual
		// buttons.
		orderShelf.setEnabled(false);

		orderShelf.setLongDescription("Cancel all orders");

		orderShelf.addButton(orderCancelBuys);
		orderShelf.addButton(orderCancelSells);
		orderShelf.addButton(orderCancelAll);

		return orderShelf;
	}

	/**
	 * Creates a sell action panel. Its buttons have no actions installed.
	 *
	 * @param table
	 * @return Sell Action Panel
	 */
	public static GridPanel createSellManagePanel(TMTableUtil table) {
		// The labels come from the spinner bundle, read through constants declared at the end of
		// the class; the lookup happens at class initialization, so their position does not matter
		// for method calls.
		GridButton hitBid = new GridButton(hitBidImage, ACTION_HIT_BID); // "Hit Bid"
		GridButton joinOffer = new GridButton(joinOfferImage, ACTION_JOIN_OFFER); // "Join Offer"
		GridButton orderExecute = new GridButton(cancelSellImage, "Cancel");

		// Add the buttons into a shelf.
		GridPanel sellShelf = new GridPanel();
		sellShelf.setTitle("Manage Sells");
		// The title is colored with the executed sell trade color from OEColorDefaults, the same
		// color used by the spinner panel below.
		sellShelf.setTitleColor(OEColorDefaults.getTradeTypeColor(OrderStatus.ORDER_STATUS.EXECUTED, OEColorDefaults.TRADE_TYPES.SELL));

		sellShelf.addButton(hitBid);
		sellShelf.addButton(joinOffer);
		sellShelf.addButton(orderExecute);

		return sellShelf;
	}

	public static GridPanel createSellSpinnerPanel() {
		// The spinners are added as static components rather than buttons, and nothing here reads
		// their values back.
		GridPanel sellSpinnerPanel = new GridPanel();
		sellSpinnerPanel.setTitle("Sell Spinners");
		sellSpinnerPanel.setTitleColor(OEColorDefaults.getTradeTypeColor(OrderStatus.ORDER_STATUS.EXECUTED, OEColorDefaults.TRADE_TYPES.SELL));

		// Each spinner's starting text is set from a literal string, not from any settings data.
		SpinnerComponent spinnerFive = new SpinnerComponent();
		spinnerFive.setText("0.05");
		sellSpinnerPanel.addStaticComponent(spinnerFive.getComponent());

		SpinnerComponent spinnerTen = new SpinnerComponent();
		spinnerTen.setText("0.10");
		sellSpinnerPanel.addStaticComponent(spinnerTen.getComponent());

		SpinnerComponent spinner1k = new SpinnerComponent();
		spinner1k.setText("1000");
		sellSpinnerPanel.addStaticComponent(spinner1k.getComponent());

		return sellSpinnerPanel;
	}

	/**
	 * Reads the flag from the master user at call time, so containers built later pick up changes,
	 * but shelves already built do not.
	 */
	static boolean isFeatureEnabled(int featureConstant) {
		try {
			return UserData.getMasterUser().isFeatureEnabled(featureConstant);
		}
		catch (Exception e) {
			// Any failure, including the NullPointerException thrown when getMasterUser returns
			// null, counts as enabled. createOrdersPanel instead checks for null itself and so
			// treats a missing user the opposite way.
			return true;
		}
	}

	public static ArrayList<String> getShelvesToHideOnMigration() {
		// The shared static list is returned as is, not a copy, so a caller that changes it
		// changes it for every later caller.
		return SHELVES_TO_HIDE_ON_MIGRATION;
	}

	/**
	 * Resolved at class initialization from SPINNER_STR, which is declared at the top;
	 * createSellManagePanel reads them only after that, so placing them last is harmless.
	 */
	private static final String ACTION_HIT_BID = SPINNER_STR.getString("SKV_HitBid");
	private static final String ACTION_JOIN_OFFER = SPINNER_STR.getString("SKV_JoinOffer");

	private static GridPanel createTraderActionManageShelfInstance(TreeTableView table) {
		// All three trader action buttons get actions bound to the possibly null table, but none
		// of them has an enable helper or selection listener, so they keep the state the
		// GridButton constructor gives them.
		TreeTMTable tmTable = (table == null) ? null : table.getTreeTMTable();
		GridButton traderActionAccept = new GridButton(traderActionAcceptImage, TRADER_ACTION_ACCEPT);
		AbstractAction actionAccept = ActionFactory.createTraderActionAcceptAction(tmTable);
		traderActionAccept.installAction(actionAccept);

		GridButton traderActionReject = new GridButton(traderActionRejectImage, TRADER_ACTION_REJECT);
		AbstractAction actionReject = ActionFactory.createTraderActionRejectAction(tmTable);
		traderActionReject.installAction(actionReject);

		GridButton traderActionAbort = new GridButton(traderActionAbortImage, TRADER_ACTION_ABORT);
		AbstractAction actionAbort = ActionFactory.createTraderActionAbortAction(tmTable);
		traderActionAbort.installAction(actionAbort);

		// Accept, reject and abort are added in that order; the basket builder adds this shelf
		// only when isSAC is true.
		GridPanel traderActionManageShelf = new GridPanel();
		traderActionManageShelf.setTitle(TRADER_ACTION_TITLE);
		traderActionManageShelf.setLongDescription("Accept, reject or abort trader actions");
		traderActionManageShelf.addButton(traderActionAccept);
		traderActionManageShelf.addButton(traderActionReject);
		traderActionManageShelf.addButton(traderActionAbort);

		return traderActionManageShelf;
	}

}
