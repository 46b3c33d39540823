/*
 * Keeps, for one symbol, the subscribed fields and per-aggregation-group caches of pending, traded
 * net, gross long and per-account quantities, and writes recomputed values into the matching
 * attributes of each SymbolData the master user's portfolio holds for the symbol. The add and
 * remove methods update a CachedQuantity map keyed by a message field's display string plus group
 * ID, then call updatePendingField or updateAccountQuantities. Those write only subscribed
 * attributes of the same group and post an NSymbolChangedEvent through InvokeLater. The last
 * pending and position keys are kept so the exposed net can combine both caches.
 */
package com.rentazo.fa.data.oe.positions;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.IntegerAD;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.OESymbolAttributeID;
import com.rentazo.fa.data.StringAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolAttributeID;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.fields.OEColumnFields;
import com.rentazo.fa.data.oe.pending.OEPendingOrdersListener;
import com.rentazo.fa.data.oe.pending.server.PendingDataListener;
import com.rentazo.fa.data.oe.pending.server.PendingDataSubCollection;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Used to support aggregation group pending and position data queries.
 */

public class AGSubscribedSymbol {

	/** the FieldIDs subscribed to */
	Set<FieldID> subscribedFieldID = new CopyOnWriteArraySet<FieldID>();
	/** the aggregation groups pending collections */
	HashMap<Integer, PendingDataSubCollection> aggregationGroupPendingDataCollections = new HashMap<Integer, PendingDataSubCollection>();
	/** the aggregation groups pending data listeners */
	HashMap<Integer, PendingDataListener> aggregationGroupPendingDataListeners = new HashMap<Integer, PendingDataListener>();
	/** the aggregation group data collections */
	HashMap<Integer, PositionDataSubCollection> aggregationGroupDataCollections = new HashMap<Integer, PositionDataSubCollection>();
	/** the aggregation group data listeners */
	HashMap<Integer, PositionDataListener> aggregationGroupDataListeners = new HashMap<Integer, PositionDataListener>();
	/** the aggregation group quantities pending listener */
	HashMap<Integer, OEPendingOrdersListener> aggregationGroupPendingChangeListener = new HashMap<Integer, OEPendingOrdersListener>();
	
	/* Cached quantities */
	PendingQuantity longSideQuantity = new PendingQuantity();
	PendingQuantity shortSideQuantity = new PendingQuantity();
	PendingQuantity sellSideQuantity = new PendingQuantity();
	TradedNetQuantity tradedNetQuantity = new TradedNetQuantity();
	GrossLongQuantity grossLongQuantity = new GrossLongQuantity();
	/**
	 * Per-account maps are keyed as account plus '-' plus group ID. addFieldListQuantities clears
	 * one and refills it from a message, so each holds only the latest list.
	 */
	HashMap<String, Integer> accountLongQuanity = new HashMap<String, Integer>();
	HashMap<String, Integer> accountPendingSellQuanity = new HashMap<String, Integer>();
	HashMap<String, Integer> accountPendingShortQuanity = new HashMap<String, Integer>();
	HashMap<String, Integer> accountPendingLongQuanity = new HashMap<String, Integer>();
	
	/** the key, as used by the CachedQuantity class */
	private String pendingKey = "";
	/** the portfolio position key */
	private String positionKey = "";

	/**
	 * The symbol whose portfolio SymbolData entries receive every update. When null,
	 * getSymbolDataList yields nothing and updates reach no attributes.
	 */
	private TSymInfo tSymInfo;
	
	public AGSubscribedSymbol(TSymInfo tSymInfo) {
		this.tSymInfo = tSymInfo;
	}

	/**
	 * Get a lookup key that uniquely identifies this symbol
	 * @return the lookup key
	 */
	public String getLookupKey() {
		return OEFieldDataCollectionAggregationGroups.getLookupKey(tSymInfo);
	}

	public void removeQueries() {
		
		OEFieldDataCollectionAggregationGroups.getInstance();
		
		// Every per-group map is emptied before the attributes are reset, so no collection or
		// listener stays registered for this symbol.
		aggregationGroupPendingDataCollections.clear();
		aggregationGroupPendingDataListeners.clear();
		aggregationGroupDataCollections.clear();
		aggregationGroupDataListeners.clear();
		aggregationGroupPendingChangeListener.clear();

		Iterator<SymbolData> commonSymbolDatas = getSymbolDataList();

		// In this case, since the symbol has been "unsubscribed", any symbol
		// data should be cleaned.
		while(commonSymbolDatas.hasNext()) {
			SymbolData symbolData = commonSymbolDatas.next();

			// Reset OE symbol attributes.
			symbolData.clearOEAttributes();

			// Fire a symbol changed event
			new InvokeLater(new NSymbolChangedEvent(0, 2, symbolData)){
				public void run() {
					try {
						NSymbolChangedEvent event = (NSymbolChangedEvent) getObject();
						event.getSymbolData().notifySymbolChangedListeners(event);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.invoke();

		}
	}

	public void add(FieldID fieldID) {
		// CopyOnWriteArraySet.add keeps an existing equal element, so the old one is removed first
		// to make the set hold the instance passed in.
		if (subscribedFieldID.contains(fieldID)) {
			subscribedFieldID.remove(fieldID);
		}
		subscribedFieldID.add(fieldID);
	}

	public Iterator<SymbolData> getSymbolDataList() {
		Iterator<SymbolData> symbolDataListIterator = null;
		// Never returns null: a null symbol, or a null answer from the portfolio, yields an empty
		// iterator.
		if (tSymInfo != null) {
			symbolDataListIterator = UserData.getMasterUser().getPortfolio().getSymbolDatas(tSymInfo);
		}
		
		if (symbolDataListIterator == null) {
			ArrayList<SymbolData> symbolDataList = new ArrayList<SymbolData>();
			symbolDataListIterator = symbolDataList.iterator(); 
		}
		
		return symbolDataListIterator;
	}

	public int subscribedFieldCount() {
		return subscribedFieldID.size();
	}
	
	public Set<FieldID> getSubscribedFieldIDs() {
		// Returns the live set, not a copy. Because it is copy-on-write, a loop over it sees a
		// snapshot even while fields are added or removed.
		return subscribedFieldID;
	}

	public void removeFieldID(FieldID fieldID) {
		subscribedFieldID.remove(fieldID);
	}
	
	public int getPendingLongSideQuantity(String key) {
		return longSideQuantity.getQuantity(key);
	}

	public int getPendingShortSideQuantity(String key) {
		return shortSideQuantity.getQuantity(key);
	}

	public int getPendingSellSideQuantity(String key) {
		return sellSideQuantity.getQuantity(key);
	}
	
	public int getTradedNetQuantity(String key) {
		return tradedNetQuantity.getQuantity(key);
	}

	public int getGrossLongQuantity(String key) {
		return grossLongQuantity.getQuantity(key);
	}
	
	public int getExposedNetQuantity(OEMessage message, int grp_id) {
		
		// Keep current position key for later use
		String positionKey2 = tradedNetQuantity.getDefaultKey(message, grp_id);
		
		// An empty key, from a message without the key field, keeps the previous position key
		// instead of replacing it.
		if (positionKey2 != null && positionKey2.length() > 0) {
			positionKey = positionKey2;
		}
		
		return getExposedNetQuantity();
	}
	
	public int getExposedNetQuantity() {
		// Combines the cache entries under the last position key and the last pending key. For
		// example, traded net 200 plus net pending 150 gives 350. A key never set reads 0 from its
		// cache.
		return getTradedNetQuantity(positionKey) + getNetPendingQuantity(pendingKey);
	}
	
	public int getNetPendingQuantity(String key) {
		// Long adds, while short and sell subtract: long 300, short 100 and sell 50 give 150. A
		// key missing from a cache counts as 0.
		return getPendingLongSideQuantity(key) - getPendingShortSideQuantity(key) - getPendingSellSideQuantity(key);
	}

	
	protected boolean updatePendingField(OELogViewItem tempField, int quantity, int grp_id) {
		boolean valueChanged = false;
		
		// The template column is cloned with the group ID only to obtain the ID used to match
		// subscribed FieldIDs.
		OELogViewItem targetField = (OELogViewItem)tempField.cloneWithGroupID(grp_id);
		
		Iterator<SymbolData> commonSymbolDatas = getSymbolDataList();
		
		while(commonSymbolDatas.hasNext()) {
			SymbolData symbolData = commonSymbolDatas.next();
			// Subscribed FieldIDs are matched by ID. The group test below then limits writes to
			// attributes of this group.
			Set<SymbolAttributeID> subscribedID = getSubscribedAttributeID(targetField.getID());
			for (SymbolAttributeID attributeID : subscribedID) {
				// Only fire an event to update symbol attributes that are concerned
				if (attributeID instanceof OESymbolAttributeID && ((OESymbolAttributeID)attributeID).getGroupID() == grp_id) {
					SymbolAttributeData attribute = symbolData.getAttribute(attributeID);
					// Only integer attributes already present on the SymbolData are written. A
					// missing or non-integer attribute is left alone and does not count as a
					// change.
					if (attribute != null && attribute instanceof IntegerAD) {
						((IntegerAD)attribute).setValue(quantity);
						attribute.setHasValueReturned(true);
						attribute.setError(0);
						valueChanged = true;
					}
				}
			}

			// Listeners are reached through InvokeLater rather than called directly. The returned
			// flag tells callers whether any attribute was written.
			if (valueChanged) {
				new InvokeLater(new NSymbolChangedEvent(0, 2, symbolData)){
					public void run() {
						try {
							NSymbolChangedEvent event = (NSymbolChangedEvent) getObject();
							event.getSymbolData().notifySymbolChangedListeners(event);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.invoke();
			}
		}

		return valueChanged;
	}
	
	private boolean updateAccountQuantities(OELogViewItem tempField, HashMap<String, Integer> quantities, int grp_id) {
		boolean valueChanged = false;
		
		OELogViewItem targetField = (OELogViewItem)tempField.cloneWithGroupID(grp_id);
		
		Iterator<SymbolData> commonSymbolDatas = getSymbolDataList();
		HashSet<SymbolData> changedValues = new HashSet<SymbolData>();
		while(commonSymbolDatas.hasNext()) {
			SymbolData symbolData = commonSymbolDatas.next();
			Set<SymbolAttributeID> subscribedID = getSubscribedAttributeID(targetField.getID());
			for (SymbolAttributeID attributeID : subscribedID) {
				// Only fire an event to update symbol attributes that are concerned
				if (attributeID instanceof OESymbolAttributeID && ((OESymbolAttributeID)attributeID).getGroupID() == grp_id) {
					SymbolAttributeData attribute = symbolData.getAttribute(attributeID);
					if (attribute != null && attribute instanceof StringAD) {
						StringAD accountQty = (StringAD) attribute;
						// Entries are built as key,quantity and joined by '|'. For example,
						// {X-3:100, Y-3:-20} gives "X-3,100|Y-3,-20". The order follows HashMap
						// iteration, so it is not fixed, and an empty map yields an empty string.
						StringBuilder sb = new StringBuilder();
						for (String key : quantities.keySet()) {
							if (sb.length() > 0) {
								sb = sb.append('|');
							}
							Integer quantity = quantities.get(key);
							sb = sb.append(key).append(',').append(quantity);
						}
						// The attribute is marked as returned with no error, and then the joined
						// string is set.
						accountQty.setHasValueReturned(true);
						accountQty.setError(0);
						accountQty.setValue(sb.toString());
						valueChanged = true;
						changedValues.add(symbolData);
					}
				}
			}

			for (SymbolData changedSymbolData:changedValues) {
				new InvokeLater(new NSymbolChangedEvent(0, 2, changedSymbolData)){
					public void run() {
						try {
							NSymbolChangedEvent event = (NSymbolChangedEvent) getObject();
							event.getSymbolData().notifySymbolChangedListeners(event);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.invoke();
			}
		}

		return valueChanged;
	}

	private Set<SymbolAttributeID> getSubscribedAttributeID(int id) {
		// The HashSet drops duplicate attribute IDs when several subscribed fields share one.
		HashSet<SymbolAttributeID> returnSet = new HashSet<SymbolAttributeID>();
		Set<FieldID> subscribedIDs = getSubscribedFieldIDs();
		for (FieldID fieldID : subscribedIDs) {
			if (fieldID.getID() == id) {
				returnSet.add(fieldID.getSymbolAttributeID());
			}
		}
		return returnSet;
	}

	public void resetPendinQuantities(OEMessage message, int grp_id) {
		// The long-side key is used for all three caches. All three are PendingQuantity, so they
		// read the same key field.
		String queryKey = longSideQuantity.getDefaultKey(message, grp_id);
		longSideQuantity.remove(queryKey);
		// After removal, getQuantity returns 0, so each side column is pushed as 0, and so is the
		// net of 0 - 0 - 0.
		updatePendingField(OEColumnFields.pendingLongQty, longSideQuantity.getQuantity(queryKey), grp_id);
		shortSideQuantity.remove(queryKey);
		updatePendingField(OEColumnFields.pendingShortQty, shortSideQuantity.getQuantity(queryKey), grp_id);
		sellSideQuantity.remove(queryKey);
		updatePendingField(OEColumnFields.pendingSellQty, sellSideQuantity.getQuantity(queryKey), grp_id);
		updatePendingField(OEColumnFields.pendingNetQty, getNetPendingQuantity(queryKey), grp_id);
	}
	
	public boolean addPendingQuantity(OrderMessage message, int grp_id) {
		boolean valueChanged = false;
		
		// Messages where this field is absent or is not an OEFieldLong change nothing and return
		// false.
		OEField sideF = message.findField(26);
		if (sideF instanceof OEFieldLong) {
			int side = ((OEFieldLong) sideF).getInteger();
			String key = sellSideQuantity.getDefaultKey(message, grp_id);
			// The key is remembered for getExposedNetQuantity, which reads the pending side with
			// it.
			pendingKey = key;
			// A side value not listed changes no cache, yet the net and exposed columns below are
			// still rewritten.
			switch (side) {
			case 1:
			case 4:
			case 99:
				longSideQuantity.add(message, grp_id);
				// PendingQuantity.add stores the message's leaves shares under the key, replacing
				// rather than summing any earlier value for that key.
				valueChanged = updatePendingField(OEColumnFields.pendingLongQty, getPendingLongSideQuantity(key), grp_id) ?  true: valueChanged;
				break;
			case 2:
			case 5:
				sellSideQuantity.add(message, grp_id);
				valueChanged = updatePendingField(OEColumnFields.pendingSellQty, getPendingSellSideQuantity(key), grp_id) ? true : valueChanged;
				break;
			case 3:
			case 6:
				shortSideQuantity.add(message, grp_id);
				valueChanged = updatePendingField(OEColumnFields.pendingShortQty, getPendingShortSideQuantity(key), grp_id) ? true : valueChanged;
				break;
			}

			// Net and exposed values depend on all three caches, so they are pushed after
			// whichever side was updated.
			valueChanged = updatePendingField(OEColumnFields.pendingNetQty, getNetPendingQuantity(key), grp_id) ?  true: valueChanged;
			valueChanged = updatePendingField(OEColumnFields.exposedNetQuantity, getExposedNetQuantity(), grp_id) ?  true: valueChanged;
		}
		
		return valueChanged;
	}

	public boolean addPendingQuantityPendingServer(OEMessage message, int grp_id) {
		boolean valueChanged = false;
		
		// Summary messages carry all three sides at once. Each side is overwritten, or set to 0
		// when its field is absent.
		String key = longSideQuantity.getDefaultKey(message, grp_id);
		pendingKey = key;
		
		if (OEDebug.debug > 0) {
			StringOut.println("pending summary update " + key);
		}
		
		OEFieldLong pendingShares = message.getLong(26935);
		if (pendingShares != null) {
			// When the field is present, the cache takes its value and a change is reported even
			// if the value is equal to the old one.
			longSideQuantity.add(key, pendingShares.getInteger());
			valueChanged = true;
		}
		else { // No value for this field so we clean the value
			// When the field is absent, a change counts only if the cached value was non-zero, for
			// example 200 going to 0.
			valueChanged = (getPendingLongSideQuantity(key) != 0);
			longSideQuantity.add(key, 0);
		}
		// The result of updatePendingField is ignored here; valueChanged follows the cached values
		// instead.
		updatePendingField(OEColumnFields.pendingLongQty, getPendingLongSideQuantity(key), grp_id);

		pendingShares = message.getLong(26934);
		if (pendingShares != null) {
			sellSideQuantity.add(key, pendingShares.getInteger());
			valueChanged = true;
		}
		else { // No value for this field so we clean the value
			valueChanged = (getPendingSellSideQuantity(key) != 0) ? true : valueChanged;
			sellSideQuantity.add(key, 0);
		}
		updatePendingField(OEColumnFields.pendingSellQty, getPendingSellSideQuantity(key), grp_id);

		pendingShares = message.getLong(26933);
		if (pendingShares != null) {
			shortSideQuantity.add(key, pendingShares.getInteger());
			valueChanged = true;
		}
		else { // No value for this field so we clean the value
			valueChanged = (getPendingShortSideQuantity(key) != 0) ? true : valueChanged;
			shortSideQuantity.add(key, 0);
		}
		updatePendingField(OEColumnFields.pendingShortQty, getPendingShortSideQuantity(key), grp_id);

		// Net and exposed columns are rewritten only when some side changed.
		if (valueChanged) {
			valueChanged = updatePendingField(OEColumnFields.pendingNetQty, getNetPendingQuantity(key), grp_id) ? true : valueChanged;
			valueChanged |= updatePendingField(OEColumnFields.exposedNetQuantity, getExposedNetQuantity(), grp_id);
		}
		
		return valueChanged;
	}
	
	public boolean addTradedNetQuantity(OEMessage message, int grpID) {
		// TradedNetQuantity.add skips messages without its value field and leaves the cache as it
		// was, but the current cached value is still pushed.
		tradedNetQuantity.add(message, grpID);
		return updatePendingField(OEColumnFields.netQuantity, getTradedNetQuantity(tradedNetQuantity.getDefaultKey(message, grpID)), grpID);
	}

	public boolean addGrossLongQuantity(OEMessage message, int grpID) {
		// Same flow as the traded net update, using the gross long cache, which is keyed by the
		// same field.
		grossLongQuantity.add(message, grpID);
		return updatePendingField(OEColumnFields.grossLongQuantity, getGrossLongQuantity(grossLongQuantity.getDefaultKey(message, grpID)), grpID);
	}

	public boolean addAccountLongQuantities(OEMessage message, int grpID) {
		// Account long entries arrive as repeated string fields of one message, each holding an
		// account and a quantity.
		return addFieldListQuantities(message, grpID, 24662, accountLongQuanity, OEColumnFields.accountLongQuantity);
	}
	
	public boolean addFieldListQuantities(OEMessage message, int grpID, int oeField, HashMap<String, Integer> map, OELogViewItem logItem) {
		boolean newData = false;
		// A message with none of these fields leaves the map and attributes untouched and returns
		// false.
		Enumeration<OEField> quantities = message.findFields(oeField);
		if (quantities != null && quantities.hasMoreElements()) {
			// The map is cleared first, so accounts missing from this message drop out of the
			// attribute string.
			map.clear();
			while (quantities.hasMoreElements()) {
				OEFieldString quantity = (OEFieldString) quantities.nextElement();
				addAccountListQuantity(map, quantity, grpID);
			}
			newData = updateAccountQuantities(logItem, map, grpID);
		}
		return newData;
	}

	public boolean addAccountPendingQuantities(OEMessage message, int grpID) {
		boolean newData = false;
		// The non-short-circuit | is used, so the second list is processed even when the first
		// already reported data.
		newData = addFieldListQuantities(message, grpID, 
				24664, accountPendingSellQuanity, OEColumnFields.accountPendingSellQuantity) | newData;
		newData = addFieldListQuantities(message, grpID, 
				24665, accountPendingShortQuanity, OEColumnFields.accountPendingShortQuantity) | newData;
		return newData;
	}
	
	private void addAccountListQuantity(HashMap<String, Integer> map, OEFieldString quantity, int grpID) {
		String value = quantity.getString();
		
		// Each value is split at its first comma. For example, "X,250" with group 3 stores the key
		// "X-3" with the value 250.
		int commaPos = value.indexOf(',');
		String acct = value.substring(0, commaPos);
		String qty = value.substring(commaPos+1);
		
		try {
			map.put(acct+'-'+grpID, Integer.valueOf(qty));
		}
		catch (NumberFormatException nex) {
			
		}
	}

	public boolean removePendingQuantity(OrderMessage message, int grp_id) {
		boolean valueChanged = false;
		
		OEField sideF = message.findField(26);
		if (sideF instanceof OEFieldLong) {
			int side = ((OEFieldLong) sideF).getInteger();

			// The key comes from a PendingQuantity, as in addPendingQuantity, and the same side
			// grouping applies.
			String key = sellSideQuantity.getDefaultKey(message, grp_id);
			pendingKey = key;
			switch (side) {
			case 1:
			case 4:
			case 99:
				// remove(message) deletes the entry under the key this message maps to, so this
				// side's column falls back to 0.
				longSideQuantity.remove(message, grp_id);
				valueChanged = updatePendingField(OEColumnFields.pendingLongQty, getPendingLongSideQuantity(key), grp_id) ?  true: valueChanged;
				break;
			case 2:
			case 5:
				sellSideQuantity.remove(message, grp_id);
				valueChanged = updatePendingField(OEColumnFields.pendingSellQty, getPendingSellSideQuantity(key), grp_id) ?  true: valueChanged;
				break;
			case 3:
			case 6:
				shortSideQuantity.remove(message, grp_id);
				valueChanged = updatePendingField(OEColumnFields.pendingShortQty, getPendingShortSideQuantity(key), grp_id) ?  true: valueChanged;
				break;
			}
			
			valueChanged = updatePendingField(OEColumnFields.pendingNetQty, getNetPendingQuantity(key), grp_id) ?  true: valueChanged;
			valueChanged = updatePendingField(OEColumnFields.exposedNetQuantity, getExposedNetQuantity(), grp_id) ?  true: valueChanged;
		}
		
		return valueChanged;
	}
	
	public boolean removePendingQuantityPendingServer(OEMessage message, int grp_id) {
		boolean valueChanged = false;
		
		String key = longSideQuantity.getDefaultKey(message, grp_id);
		pendingKey = key;
		
		// All three sides are dropped under the one key, so each side column and the net become 0.
		// The exposed value is then the traded net alone.
		longSideQuantity.remove(key);
		valueChanged = updatePendingField(OEColumnFields.pendingLongQty, getPendingLongSideQuantity(key), grp_id) ?  true: valueChanged;
		sellSideQuantity.remove(key);
		valueChanged = updatePendingField(OEColumnFields.pendingSellQty, getPendingSellSideQuantity(key), grp_id) ?  true: valueChanged;
		shortSideQuantity.remove(key);
		valueChanged = updatePendingField(OEColumnFields.pendingShortQty, getPendingShortSideQuantity(key), grp_id) ?  true: valueChanged;

		valueChanged |= updatePendingField(OEColumnFields.pendingNetQty, getNetPendingQuantity(key), grp_id);
		valueChanged |= updatePendingField(OEColumnFields.exposedNetQuantity, getExposedNetQuantity(), grp_id);

		return valueChanged;
	}
	
	/**
	 * Map from key to quantity, where the key is a message field's display string plus '-' plus
	 * the group ID. Subclasses choose the key field and the value read from a message.
	 */
	abstract class CachedQuantity extends HashMap<String, Integer> {
		abstract public void add(OrderMessage message, int grp_id);
		
		abstract public int getKeyID();
		
		public void add(String key, Integer value) {
			put(key, value);
		}
		
		public void remove(OrderMessage message, int grp_id) {
			super.remove(getDefaultKey(message, grp_id));
		}
		
		public void remove(String key) {
			super.remove(key);
		}
		
		/**
		 * Missing keys give 0, which is how removed or never-seen entries read.
		 */
		public int getQuantity(String key) {
			int quantity = 0;
			Integer value = get(key);
			if (value != null) {
				quantity = value.intValue();
			}
			return quantity;
		}
		
		/**
		 * If the key field displays "X" and grp_id is 7, the key is "X-7". Without the key field
		 * the key is the empty string, so all such messages share one entry.
		 */
		public String getDefaultKey(OrderMessage message, int grp_id) {
			String key = "";
			OEField field = message.findField(getKeyID());
			if (field != null) {
				key = field.getDisplayString() + "-" + grp_id;
			}
			return key;
		}
		
	}
	
	class PendingQuantity extends CachedQuantity {
		public int getKeyID() {
			return 26931;
		}
		
		/**
		 * Stores the leaves shares as returned by the message. The three pending caches all use
		 * this key field.
		 */
		public void add(OrderMessage message, int grp_id) {
			Integer quantity = message.findSharesLeaves();
			put(getDefaultKey(message, grp_id), quantity);
		}
	}

	class TradedNetQuantity extends CachedQuantity {
		/**
		 * Shares its key field with GrossLongQuantity, so both position caches produce identical
		 * keys for a message.
		 */
		public int getKeyID() {
			return 24585;
		}
		
		public void add(OrderMessage message, int grp_id) {
			OEFieldLong tradedNetField = message.getLong(24842);
			if (tradedNetField != null) {
				Integer quantity = tradedNetField.getInteger();
				put(getDefaultKey(message, grp_id), quantity);
			}
		}
	}

	class GrossLongQuantity extends CachedQuantity {
		public int getKeyID() {
			return 24585;
		}
		
		public void add(OrderMessage message, int grp_id) {
			OEFieldLong grossLongField = message.getLong(24661);
			if (grossLongField != null) {
				Integer quantity = grossLongField.getInteger();
				put(getDefaultKey(message, grp_id), quantity);
			}
		}
	}

	public PendingDataSubCollection getAggregationGroupPendingDataCollection(int aggregationGroupID) {
		return aggregationGroupPendingDataCollections.get(aggregationGroupID);
	}
	
	/**
	 * Overloaded on the collection type: pending sub-collections and position sub-collections go
	 * to separate maps.
	 */
	public void setAggregationGroupID(int aggregationGroupID, PendingDataSubCollection subCollection) {
		aggregationGroupPendingDataCollections.put(aggregationGroupID, subCollection);
	}

	public PendingDataListener getAggregationGroupPendingDataListener(int aggregationGroupID) {
		return aggregationGroupPendingDataListeners.get(aggregationGroupID);
	}
	
	/**
	 * Overloaded on the listener type: this form stores pending-data listeners, and the
	 * PositionDataListener form stores position listeners.
	 */
	public void setAggregationGroupDataListeners(int aggregationGroupID, PendingDataListener listener) {
		aggregationGroupPendingDataListeners.put(aggregationGroupID, listener);
	}

	public PositionDataSubCollection getAggregationGroupDataCollection(int aggregationGroupID) {
		return aggregationGroupDataCollections.get(aggregationGroupID);
	}
	
	public void setAggregationGroupID(int aggregationGroupID, PositionDataSubCollection subCollection) {
		aggregationGroupDataCollections.put(aggregationGroupID, subCollection);
	}

	public PositionDataListener getAggregationGroupDataListener(int aggregationGroupID) {
		return aggregationGroupDataListeners.get(aggregationGroupID);
	}
	
	public void setAggregationGroupDataListeners(int aggregationGroupID, PositionDataListener listener) {
		aggregationGroupDataListeners.put(aggregationGroupID, listener);
	}

	public OEPendingOrdersListener getAggregationGroupPendingChangeListener(int aggregationGroupID) {
		return aggregationGroupPendingChangeListener.get(aggregationGroupID);
	}
	
	public void setAggregationGroupPendingChangeListener(int aggregationGroupID, OEPendingOrdersListener listener) {
		aggregationGroupPendingChangeListener.put(aggregationGroupID, listener);
	}
	
	public Set<Integer>  getAggregationGroupIDs() {
		// Returns the live key set of the position collections, so later puts and clears show
		// through it.
		return aggregationGroupDataCollections.keySet();
	}
	
	/**
	 * Gathers the group IDs of OE attributes that symbolData holds for subscribed fields. A field
	 * whose attribute is absent or does not have an OESymbolAttributeID adds nothing.
	 */
	public Set<Integer> getUnsubscribedAggregationGroupIDs(SymbolData symbolData) {
		HashSet<Integer> groupIDs = new HashSet<Integer>();
		Set<FieldID> subscribedFields = getSubscribedFieldIDs();
		for (FieldID fieldID : subscribedFields) {
			SymbolAttributeData attributeData = symbolData.getAttribute(fieldID.getSymbolAttributeID());
			if (attributeData != null) {
				SymbolAttributeID attributeID = attributeData.getID();
				if (attributeID instanceof OESymbolAttributeID) {
					groupIDs.add(((OESymbolAttributeID) attributeID).getGroupID());
				}
			}
		}
		return groupIDs;
	}
}
