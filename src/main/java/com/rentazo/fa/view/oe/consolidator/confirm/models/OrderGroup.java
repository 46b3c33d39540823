package com.rentazo.fa.view.oe.consolidator.confirm.models;

import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.tm.confirm.OrderConfirmMessage;
import com.rentazo.fa.view.oe.consolidator.confirm.columns.ColumnOrganizer;
import com.rentazo.fa.view.oe.consolidator.confirm.columns.ColumnPreferenceManager;
import com.rentazo.fa.view.oe.consolidator.confirm.components.EmbeddedTablePanel;
import com.rentazo.fa.view.oe.consolidator.confirm.group.OrderActionGroup;
import com.rentazo.fa.view.oe.consolidator.confirm.listeners.OrderConfirmController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

/** The order action group holds the resources required to process a set of leaf orders. This
 * includes a table of leaf orders and a table to summarize the group. Configuration of the table
 * columns is also handled here. */
public class OrderGroup implements OrderActionGroup {
	// ========== Fields ===============================================================================================
	private OrderDetailTableModel orders;
	private DestStrategyTableModel summary;
	private OrderActionGroup parent;
	private OrderConfirmController orderController;
	private ColumnOrganizer columnOrganizer;
	private List<ActionFieldColumnModel> baseColumns;

	/** List of column keys that should not be displayed */
	public static final int[] EXCLUDES = new int[]{};

	// ========== Constructors =========================================================================================
	/** Creates an instance of the group
	 * @param controller
	 * @param dest destination
	 * @param brokerStrategy broker strategy
	 * @param destinationEditable specifies whether destination combo can be edited
	 * @param strategyEditable specifies whether strategy combo can be edited */
	public OrderGroup(final OrderConfirmController controller, final String dest, final String brokerStrategy,
			final Boolean destinationEditable, final Boolean strategyEditable) {
		orderController = controller;
		// The organizer gets a label built from both names, e.g. dest "A" and strategy "B" give "A
		// - B".
		columnOrganizer = new ColumnOrganizer(controller, dest + " - " + brokerStrategy, dest, brokerStrategy);
		orders = new OrderDetailTableModel();
		// The detail model links back to this group before the summary model is built over that
		// same detail model.
		orders.setParent(this);
		summary = new DestStrategyTableModel(dest, brokerStrategy, destinationEditable, strategyEditable, orders);
	}

	// ========== Methods ==============================================================================================
	public void setOrderColumns(final List<ActionFieldColumnModel> columns) {
		// This public entry passes no reference preferences and always asks the organizer to mark
		// a restore point.
		setOrderColumns(null, columns, true);
	}

	/** Sets the columns for the <code>OrderDetailTableModel</code>
	 * @param columns list of columns to add
     * @param markResotrePoint point for restore */
	public void setOrderColumns(final List<ActionFieldColumnModel> columns, final boolean markResotrePoint) {
        setOrderColumns(null, columns, markResotrePoint);
	}

	/**
	 * Organizes the incoming columns, keeps the organized list as the base for later reorganizing,
	 * then rebuilds the detail table's columns. A null list is treated as empty. The base list
	 * keeps columns that isValid hides, so a later reorganize re-evaluates the feature checks
	 * against the full set.
	 */
	private void setOrderColumns(final ColumnPreferenceManager refrencePreferences, final List<ActionFieldColumnModel> columns,
			final boolean markRestorePoint) {
		baseColumns = columns;
		final List<ActionFieldColumnModel> incoming = columns == null ? new ArrayList<ActionFieldColumnModel>() : columns;

		/* let the column organizer organize the incoming list of columns */
		final List<ActionFieldColumnModel> list = columnOrganizer.organize(refrencePreferences, incoming, markRestorePoint);

		/* keep the new list in memory in case we need to reorganize the list by applying preferences */
		baseColumns = list;

		/* clean up table model (columns) */
		orders.clearColumns();

		/* add non-excluded columns to actual table */
		for (final ActionFieldColumnModel column : list) {
			if (isValid(column)) {
				orders.addColumn(column);
			}
		}
	}

    public void reorganizeColumns() {
        reorganizeColumns(null);
    }

	/** Reapplies the column preferences to the stored columns and resets this group's row in the parent view. */
	public void reorganizeColumns(final ColumnPreferenceManager refrencePreferences) {
		// Does nothing until columns have been set at least once. It passes false so reapplying
		// preferences never marks a new restore point.
		if (baseColumns != null) {
			setOrderColumns(refrencePreferences, baseColumns, false);
			final EmbeddedTablePanel view = getParentView();
			if (view != null) {
				view.resetRow(this);
			}
		}
	}

	/**
	 * Walks up the Swing hierarchy from the detail table. This returns null when the table does
	 * not exist yet or is not inside an EmbeddedTablePanel.
	 */
	private EmbeddedTablePanel getParentView() {
		final JTable table = orders.getTable();
		return table == null ? null : (EmbeddedTablePanel) SwingUtilities.getAncestorOfClass(EmbeddedTablePanel.class,
				table);
	}

	/** Adds an order target to the group. The order is added to the list of leaf orders.
	 * @param target order target */
	public void addTarget(final OrderConfirmMessage target) {
		// Previous state is copied before the row is added, so the row enters the table already
		// carrying its old enabled and checked flags. Registering with the controller model comes
		// last, after the lookup has run against the model's existing key map.
		final OrderConfirmRow data = new OrderConfirmRow(target, getOrderController());

		/* if maintaining previous state, (i.e. when resetting the order list), 
		 * copy the attributes from the previous list to the new data */
		copyPreviousState(data);
		orders.addRow(data);

		// Each added target overwrites the symbol data, so the last target added decides it for
		// both models.
		final SymbolData symbolData = target.getSymbolData();
		orders.setSymbolData(symbolData);
		summary.setSymbolData(symbolData);

		OEFieldLong ttypeField = data.getForwardingMessage().getFieldLong(26);
		// When the field is absent the summary receives 0.
		summary.setTType(ttypeField != null ? ttypeField.getInteger() : 0);

		OEFieldString destinationField = data.getForwardingMessage().getFieldString(42);
		summary.setDestination(destinationField.getDisplayString());

		getOrderController().getModel().addOrder(data);
	}

	/** Returns the leaf order tablemodel
	 * @return tablemodel */
	public OrderDetailTableModel getOrders() {
		return orders;
	}

	/** Returns the summary tablemodel
	 * @return tablemodel */
	public DestStrategyTableModel getSummary() {
		return summary;
	}

	// ---------- columns ------------------------------------------------------------------------------------------

	private boolean isValid(final ActionFieldColumnModel column) {
		final int id = column.getColumnKey();

		/* hide CLEARING BROKER if required by feature data */
		if (id == 826) {
			if (!FeatureData.useClearingBroker()) {
				return false;
			}
		} else if (id == 1829 || id == 1327) {
			/* these columns are only shown when the sub-accounts feature is enabled */
			if (!OESubAccountsData.isFeatureEnabled()) {
				return false;
			}
		}

		/* check that the field is not explicitly excluded */
		for (final int value : EXCLUDES) {
			if (value == id) {
				return false;
			}
		}
		return true;
	}

	// ---------- group nesting ------------------------------------------------------------------------------------

	/* (non-Javadoc) see com.rentazo.fa.view.oe.consolidator.confirm.group.OrderActionGroup#getParent() */
	@Override
	public OrderActionGroup getParent() {
		return parent;
	}

	/** Sets the parent group
	 * @param parent parent */
	public void setParent(final OrderActionGroup parent) {
		this.parent = parent;
	}

	/** OrderGroups have no children, so the returned ArrayList contains the 
	 * orderDetailTableModel.
	 * @see com.rentazo.fa.view.oe.consolidator.confirm.group.OrderActionGroup#getChildren() */
	@Override
	public List<OrderActionGroup> getChildren() {
		// The capacity is 1 because the detail model is always the only child.
		final ArrayList<OrderActionGroup> list = new ArrayList<OrderActionGroup>(1);
		list.add(orders);
		return list;
	}

	/** Returns the controller
	 * @return controller */
	public OrderConfirmController getOrderController() {
		return orderController;
	}

	public void setOrderController(final OrderConfirmController orderController) {
		this.orderController = orderController;
	}

	/**
	 * Carries the enabled and checked flags over from the row with the same key in the controller
	 * model. It does nothing when the key map is null, the key is null, or no row matches.
	 */
	private void copyPreviousState(final OrderConfirmRow data) {
		final OrderConfirmModel model = getOrderController().getModel();
		final HashMap<String, OrderConfirmRow> previousState = model.getOrdersByKey();
		if (previousState != null) {
			final String key = model.getOrderKey(data);
			final OrderConfirmRow prev = key == null ? null : previousState.get(key);
			if (prev != null) {
				copyPreviousState(prev, data);
			}
		}
	}

	private void copyPreviousState(final OrderConfirmRow oldData, final OrderConfirmRow newData) {
		newData.setEnabled(oldData.isEnabled());
		newData.setUiValue(-1, Boolean.valueOf(oldData.isChecked()));
	}

	public ColumnOrganizer getColumnOrganizer() {
		return columnOrganizer;
	}

	/** Returns the preference key to copy for group
	 * @return key */
	public String getColumnPreferenceKey() {
		return columnOrganizer.getGroupKey();
	}

	/**
	 * Each field is nulled after release, so a second call does nothing. The parent is cleaned as
	 * well, which means cleaning this group also tears down its parent. The group cannot be used
	 * after this call.
	 */
	@Override
	public void cleanup() {
		if (orders != null) {
			orders.cleanup();
			orders = null;
		}

		if (summary != null) {
			summary.cleanup();
			summary = null;
		}

		if (parent != null) {
			parent.cleanup();
			parent = null;
		}

		orderController = null;

		if (columnOrganizer != null) {
			columnOrganizer.cleanup();
			columnOrganizer = null;
		}

		if (baseColumns != null) {
			baseColumns.clear();
			baseColumns = null;
		}
	}
}
