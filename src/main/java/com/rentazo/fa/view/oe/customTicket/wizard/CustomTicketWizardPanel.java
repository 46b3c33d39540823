/*
 * Shared base for custom ticket wizard pages. It keeps the owning wizard dialog and the ticket
 * being edited. When a ticket is given, it picks a table of layout field definitions, first by
 * ticket type and otherwise by security type, and wraps each definition in a FieldItem keyed by
 * field key. Subclasses load, save and validate their page, and use the helpers to convert between
 * key lists and item lists ordered by display name. cleanup empties the lookups and drops the
 * dialog and ticket references.
 */
package com.rentazo.fa.view.oe.customTicket.wizard;

import com.rentazo.fa.view.WizardDialog;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomClickPadTicketDefs;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomFuturesTicketDefs;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomOptionsTicketDefs;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomStockTicketDefs;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTargetTicketDefs;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketLayoutField;
import com.rentazo.util.StringComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

/**
 * Abstract class for all data for individual custom ticket wizard pages.
 */
public abstract class CustomTicketWizardPanel extends JPanel {
	public static final String SPLIT_DISPLAY = "[split]";
	public static final String SPACER_DISPLAY = "[spacer]";
	public static final String SPLIT_KEY = "split";
	public static final String SPACER_KEY = "spacer";
	/**
	 * Items compare equal by key alone, so these constants equal the spacer and split entries that
	 * initFieldMaps puts into fieldItemMap.
	 */
	public static final FieldItem SPACER_FIELD = new FieldItem(SPACER_KEY, SPACER_DISPLAY);
	public static final FieldItem SPLIT_FIELD = new FieldItem(SPLIT_KEY, SPLIT_DISPLAY);

	protected WizardDialog parent;
	protected OECustomTicket customTicket;
	protected Map<String, OECustomTicketLayoutField> fieldDefMap;
	protected Map<String, FieldItem> fieldItemMap;
	protected List<FieldItem> fieldItemList;

	/**
	 * convenience class for building lists
	 */
	public static class FieldItem {
		public final String key;                                // field key
		public final String name;                               // display name

		FieldItem(String key, String name) {
			this.key = key;
			this.name = name;
		}

		public String toString() {
			return name;
		}

		/**
		 * Only key feeds the hash, which matches equals: two items with the same key but different
		 * names are equal and collide in hashed collections.
		 */
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((key == null) ? 0 : key.hashCode());
			return result;
		}

		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			FieldItem other = (FieldItem) obj;
			if (key == null) {
				if (other.key != null) {
					return false;
				}
			} else if (!key.equals(other.key)) {
				return false;
			}
			return true;
		}
	}

	public abstract void loadFromCustomTicket();

	public abstract void saveToCustomTicket();

	public abstract boolean checkValid();

	public CustomTicketWizardPanel(WizardDialog parentWizard, OECustomTicket customTicket) {

		this.parent = parentWizard;
		this.customTicket = customTicket;

		if (customTicket != null) {
			initFieldMaps(customTicket.getSecurityType(), customTicket.getTicketType());
		}

	}

	/**
	 * Backward navigation uses the same validation as forward unless a subclass overrides this.
	 */
	public boolean checkValidPrevPage() {
		return checkValid();
	}

	/**
	 * The maps are emptied rather than nulled, so later lookups by key return null instead of
	 * throwing.
	 */
	public void cleanup() {
		if (fieldDefMap != null) {
			fieldDefMap.clear();
		}
		if (fieldItemMap != null) {
			fieldItemMap.clear();
		}
		if (fieldItemList != null) {
			fieldItemList.clear();
		}
		parent = null;
		customTicket = null;
	}


	private void initFieldMaps(OECustomTicket.SecurityType securityType, OECustomTicket.TicketType ticketType) {

		// A ticket without a security type is treated as stock, both for the target tables and for
		// the security branch below.
		if (securityType == null) {
			securityType = OECustomTicket.SecurityType.STOCK;
		}

		fieldItemMap = new HashMap<String, FieldItem>();
		fieldItemList = new ArrayList<FieldItem>();

		// Ticket type takes precedence: depth tickets use one table regardless of security type,
		// and both target variants pass the resolved security type along. Other ticket types fall
		// through to the stock, futures or options table.
		if (OECustomTicket.TicketType.DEPTH_TICKET == ticketType) {
			fieldDefMap = OECustomClickPadTicketDefs.getLayoutFieldDefMap();
		} else if (OECustomTicket.TicketType.TARGET_TICKET == ticketType) {
			fieldDefMap = OECustomTargetTicketDefs.getLayoutFieldDefMap(OECustomTicket.TicketType.TARGET_TICKET, securityType);
		} else if (OECustomTicket.TicketType.TARGET_PLUGIN_TICKET == ticketType) {
			fieldDefMap = OECustomTargetTicketDefs.getLayoutFieldDefMap(OECustomTicket.TicketType.TARGET_PLUGIN_TICKET, securityType);
		} else if (OECustomTicket.SecurityType.STOCK.equals(securityType)) {
			fieldDefMap = OECustomStockTicketDefs.getLayoutFieldDefMap();
		} else if (OECustomTicket.SecurityType.FUTURES.equals(securityType)) {
			fieldDefMap = OECustomFuturesTicketDefs.getLayoutFieldDefMap();
		} else if (OECustomTicket.SecurityType.OPTIONS.equals(securityType)) {
			fieldDefMap = OECustomOptionsTicketDefs.getLayoutFieldDefMap();
		}


		// Keys are copied before iterating, and keys whose definition is null get no item.
		List<String> keys = new ArrayList<String>(fieldDefMap.keySet());

		for (String key : keys) {
			OECustomTicketLayoutField field = fieldDefMap.get(key);
			if (field != null) {
				FieldItem item = new FieldItem(key, field.getDisplayName());
				fieldItemMap.put(key, item);
				fieldItemList.add(item);
			}
		}

		//add special entries
		fieldItemMap.put(SPACER_KEY, new FieldItem(SPACER_KEY, SPACER_DISPLAY));
		fieldItemMap.put(SPLIT_KEY, new FieldItem(SPLIT_KEY, SPLIT_DISPLAY));

		// The list is sorted by display name. The spacer and split entries were put only into the
		// map, so they never appear in this list, but key lookups still resolve them.
		Collections.sort(fieldItemList, new FieldItemComparator());
	}

	//takes a list of keys, converts into a list of FieldItems
	protected List<FieldItem> getFieldItemList(List<String> keys, boolean sort) {
		// Keys with no item are dropped and the input order is kept unless sort is set; for
		// example ["split", "x"] with no "x" entry gives just the split item.
		ArrayList<FieldItem> list = new ArrayList<FieldItem>();
		for (String key : keys) {
			FieldItem field = fieldItemMap.get(key);
			if (field != null) {
				list.add(field);
			}
		}

		if (sort) {
			Collections.sort(list, new FieldItemComparator());
		}

		return list;
	}

	//given a list of FieldItems, returns a list of the keys
	protected List<String> getFieldKeyList(List<FieldItem> items) {
		ArrayList<String> keys = new ArrayList<String>();
		for (FieldItem item : items) {
			if (item != null) {
				keys.add(item.key);
			}
		}
		return keys;
	}

	protected FieldItem getFieldItem(String key) {
		// Returns null for unknown keys or after cleanup.
		return fieldItemMap.get(key);
	}

	protected String getFieldName(String key) {
		String name = null;
		FieldItem item = fieldItemMap.get(key);
		if (item != null) {
			name = item.name;
		}
		return name;
	}

	protected OECustomTicketLayoutField getFieldDef(String key) {
		return fieldDefMap.get(key);
	}


	/**
	 * Nulls sort before everything else, and two nulls are equal. Other objects are compared
	 * through StringComparator on their toString, which for a FieldItem is its display name.
	 */
	protected class FieldItemComparator extends StringComparator {
		public int compare(Object o1, Object o2) {

			if (o1 == null) {
				return (o2 == null ? 0 : -1);
			} else if (o2 == null) {
				return 1;
			}

			return super.compare(o1.toString(), o2.toString());
		}
	}

	// compares field keys by the display names of their FieldItems
	protected class FieldKeyComparator extends FieldItemComparator {

		/**
		 * The arguments are keys. Each is mapped to its item first, so a key with no item becomes
		 * null and sorts ahead of known keys, which are ordered by display name.
		 */
		public int compare(Object o1, Object o2) {

			if (o1 == null) {
				return (o2 == null ? 0 : -1);
			} else if (o2 == null) {
				return 1;
			}

			FieldItem f1 = fieldItemMap.get(o1);
			FieldItem f2 = fieldItemMap.get(o2);

			return super.compare(f1, f2);
		}
	}


}
