/*
 * Splits order-confirm messages into OrderGroups keyed by destination and broker strategy. Each
 * group is created the first time its key is seen, together with its editable flags and column
 * layout. Groups live in a TreeMap, which finds and orders keys by compareTo, so keys with the
 * same title share a group. A parent set through setParentGroup before messages arrive is attached
 * to each new group.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.group;

import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.tm.confirm.OrderConfirmMessage;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.view.oe.consolidator.confirm.listeners.OrderConfirmController;
import com.rentazo.fa.view.oe.consolidator.confirm.models.ActionFieldColumnModel;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderGroup;
import com.rentazo.fa.view.oe.consolidator.confirm.resources.ConfirmResource;
import com.rentazo.fa.view.tm.field.TMFieldHeader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeMap;

public class OrderDetailGrouper {

	/**
	 * DestBrokerGroupKey always carries a 65080 value, either copied from the message or set while
	 * it is built, and createGroup reads that value.
	 */
	public static final ActionGroupStrategy DEFAULT_STRATEGY = new ActionGroupStrategy(DestBrokerGroupKey.class);

	public static final String NONE = "None";

	private ActionGroupStrategy strategy;

	private TreeMap<ActionGroupKey, OrderGroup> orderGroups;

	private OrderActionGroup parentGroup = null;

	private OrderConfirmController controller;

	public OrderDetailGrouper(OrderConfirmController controller) {
		this(controller, null);
	}

	public OrderDetailGrouper(OrderConfirmController controller, ActionGroupStrategy strategy) {
		super();
		orderGroups = new TreeMap<ActionGroupKey, OrderGroup>();
		this.controller = controller;
		setStrategy(strategy);
	}

	public ActionGroupStrategy getStrategy() {
		return strategy == null ? DEFAULT_STRATEGY : strategy;
	}

	public void setStrategy(ActionGroupStrategy strategy) {
		this.strategy = strategy;
	}

	public void addTarget(OrderConfirmMessage target, boolean isRegroup) {

		OrderGroup group = getGroup(target, isRegroup);

		if (group != null) {
			group.addTarget(target);
		}
	}

	/**
	 * Only the first message for a key shapes the new group's flags and columns; later messages
	 * with a matching key join it unchanged.
	 */
	private OrderGroup getGroup(OrderConfirmMessage target, boolean isRegroup) {
		ActionGroupStrategy strategy = getStrategy();
		ActionGroupKey key = strategy.getKey(target);

		OrderGroup group = orderGroups.get(key);

		if (group == null) {
			group = createGroup(target, key, isRegroup);

			if (group != null) {

				orderGroups.put(key, group);

			}

		}
		return group;
	}

	/**
	 * Reads the destination, the strategy display text and the strategy flag from the key, not
	 * from the message. A held order (field 892 equal to 1) with feature 74 enabled for the master
	 * user makes both destination and strategy editable. Otherwise, on a first grouping a "None"
	 * strategy is locked. Example: exDest "None", not held, isRegroup false gives strategyEditable
	 * false; with isRegroup true, the key's flag is kept.
	 */
	private OrderGroup createGroup(OrderConfirmMessage target, ActionGroupKey key, boolean isRegroup) {
		OEFieldString destField = (OEFieldString) key.getKeyValue(42);
		OEFieldString exDestField = (OEFieldString) key.getKeyValue(1244);

		String dest = destField != null ? destField.getString() : "";
		String exDest = exDestField != null ? exDestField.getString() : "";

		Boolean destinationEditable = Boolean.FALSE; // only editable for held orders
		Boolean strategyEditable = ((OEFieldBoolean) key.getKeyValue(65080)).getBoolean();
		
		
		OEFieldLong heldField = (OEFieldLong) target.getOrderMessage().findField(892);
		if (heldField != null && heldField.getDataAsInt() == 1 && UserData.getMasterUser().isFeatureEnabled(74)) {
			destinationEditable = Boolean.TRUE;
			strategyEditable = Boolean.TRUE;
		} else if(!isRegroup && exDest.equals(NONE)){
			strategyEditable = false;
		}

		OrderGroup group = new OrderGroup(controller, dest, exDest, destinationEditable, strategyEditable);
		group.setParent(parentGroup);

		List<ActionFieldColumnModel> columns = createColumns(target);

		group.setOrderColumns(columns);

		return group;
	}

	/**
	 * Message fields that are not in the default field list get no column, even though they are
	 * first collected and sorted. Example: fields 19, 22 and 106 plus an algo strategy, each with
	 * a header, give checkbox, 19, 22, 106, then the algo column.
	 */
	private List<ActionFieldColumnModel> createColumns(OrderConfirmMessage target) {
		List<ActionFieldColumnModel> columns = new ArrayList<ActionFieldColumnModel>();

		List<ActionFieldColumnModel> cbFieldColumns = new ArrayList<ActionFieldColumnModel>();

		List<ActionFieldColumnModel> exDestInfoColumns = new ArrayList<ActionFieldColumnModel>();

		if (target != null) {
			// the Exclude check box, which the column organizer puts first
			columns.add(ActionFieldColumnModel.createCheckbox());

			Collection<OEField> fields = target.getFields();
			for (OEField field : fields) {
				Integer headerKey = field.getID();
				TMFieldHeader header = getFieldHeader(headerKey);
				if (header != null) {
					ActionFieldColumnModel column = ActionFieldColumnModel.create(header);
					cbFieldColumns.add(column);
				}
			}

			// sort fields
			ConfirmResource.getOrderColumnSorter().sort(cbFieldColumns);

			target.getAlgoStrategy().ifPresent(algoStrategy -> {
				ActionFieldColumnModel column = ActionFieldColumnModel.create(algoStrategy);
				exDestInfoColumns.add(column);
			});

			// add columns in default order, algo strategy columns right after the ex-destination

			List<ActionFieldColumnModel> temp = new ArrayList<ActionFieldColumnModel>();
			Collection<TMField> defaultOrder = DefaultDetailGrouperFieldIDs.getDefaultFieldIDs();

			for (TMField fieldID : defaultOrder) {
				ActionFieldColumnModel column = findField(fieldID, cbFieldColumns);
				if (column != null) {
					columns.add(column);

					temp.add(column);
				}

				// This check sits outside the null test, so the algo columns are added at this
				// point even when the message has no ex-destination column.
				if (fieldID.getID() == 106) {

					columns.addAll(exDestInfoColumns);
				}
			}

			cbFieldColumns.removeAll(temp);
		}
		return columns;
	}

	/**
	 * Returns the first column whose column key equals the TMField ID, or null when there is none.
	 */
	private ActionFieldColumnModel findField(TMField fieldID, List<ActionFieldColumnModel> cbFieldColumns) {

		for (ActionFieldColumnModel column : cbFieldColumns) {
			if (column.getColumnKey() == fieldID.getID()) {
				return column;
			}
		}
		return null;
	}

	/**
	 * Returns null, so no column is made, when FieldIDList has no entry for the ID.
	 */
	private TMFieldHeader getFieldHeader(Integer key) {

		// the cap-and-trade field is only shown for the SAC brand
		if (key.intValue() == 826 && !CompanyBrand.isSAC()) {
			return null;
		}

		FieldID fieldId = FieldIDList.get(key.intValue(), 7);

		if (fieldId == null) {
			return null;
		}

		return new TMFieldHeader((TMField) fieldId);

	}

	/**
	 * Returns a new list in TreeMap order, so groups come out sorted by key title ignoring case;
	 * the map itself is not changed.
	 */
	public List<OrderGroup> getGroups() {
		ArrayList<OrderGroup> groups = new ArrayList<OrderGroup>();

		for (ActionGroupKey key : orderGroups.keySet()) {
			OrderGroup group = orderGroups.get(key);
			groups.add(group);
		}
		return groups;
	}

	public OrderActionGroup getParentGroup() {
		return parentGroup;
	}

	public void setParentGroup(OrderActionGroup parentGroup) {
		this.parentGroup = parentGroup;
	}

	/**
	 * Cleans every stored group and then the parent group, and drops the strategy and controller
	 * references.
	 */
	public void cleanup() {
		strategy = null;

		OrderGroup group;

		for (ActionGroupKey key : orderGroups.keySet()) {
			group = orderGroups.get(key);
			if (group != null) {
				group.cleanup();
			}

		}

		if (parentGroup != null) {
			parentGroup.cleanup();
		}
		parentGroup = null;

		controller = null;
	}
}
