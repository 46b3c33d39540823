/*
 * Subscribes to order-execution position fields for one symbol under a temporary aggregation group
 * for an account, and shows them in an OrderUpdateView as formatted pending, traded and
 * average-price strings. The constructor creates the group, then registers a listener for nine
 * fields cloned with that group's ID. On each change the listener moves to the Swing event thread,
 * where refreshValues reads the attributes, merges short and sell pairs, and sends six strings to
 * the view. cleanup removes the listener (when a symbol is held) and the group.
 */
package com.rentazo.fa.view.orderupdate;

import com.rentazo.fa.data.DoubleAD;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.IntegerAD;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.fields.OEColumnFields;
import com.rentazo.fa.data.oe.positions.OEFieldDataCollectionAggregationGroups;
import com.rentazo.fa.event.SymbologyInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

public class QueryDataComponent {
	// Data
	private SymbolData zsymbolData; // can be NULL
	/**
	 * Created once per instance; every field clone carries this ID, so the fields subscribed to
	 * and the IDs looked up later match.
	 */
	private final int aggrGroupId;
	private final MySymbolChangedListener symbolListener = new MySymbolChangedListener();
	private final OrderUpdateView zview;
	
	/**
	 * Used only from refreshValues, which the listener runs on the Swing event thread; for example
	 * 1234567 formats as "1,234,567".
	 */
	private static final DecimalFormat QTY_FORMAT = new DecimalFormat("#,###");
	/**
	 * Always two decimals, for example 1234.5 gives "1,234.50" and 0.5 gives "0.50".
	 */
	private static final DecimalFormat AVG_PX_FORMAT = new DecimalFormat("###,###,##0.00");

	// Code
	public QueryDataComponent(OrderUpdateView view, int acctNum, SymbolData sd) {
		this.zsymbolData = sd;
		this.zview = view;
		// The group must exist before setSymbolData, because each field clone needs its ID.
		this.aggrGroupId = OEFieldDataCollectionAggregationGroups.getInstance().addTemporaryAggregationGroup(acctNum);
		setSymbolData();
	}

	/**
	 * With a null symbol no listener is registered, so the view is never updated by this
	 * component.
	 */
	private synchronized void setSymbolData() {
		ArrayList<FieldID> oeFields = new ArrayList<>();

		oeFields.add(getPendingLongQtyField(aggrGroupId));
		oeFields.add(getPendingShortQtyField(aggrGroupId));
		oeFields.add(getPendingSellQtyField(aggrGroupId));
		oeFields.add(getTradedLongQtyField(aggrGroupId));
		oeFields.add(getTradedShortQtyField(aggrGroupId));
		oeFields.add(getTradedSoldQtyField(aggrGroupId));
		oeFields.add(getLongAveragePriceDay(aggrGroupId));
		oeFields.add(getShortAveragePriceDay(aggrGroupId));
		oeFields.add(getSellAveragePriceDay(aggrGroupId));
		if (null != zsymbolData) {
			UserData.getMasterUser().getPortfolio().addSymbolChangedListener(zsymbolData.getSymbologyInfo(), oeFields, symbolListener);
		}
	}

	private static OELogViewItem getPendingLongQtyField(int groupID) {
		return (OELogViewItem) OEColumnFields.pendingLongQty.cloneWithGroupID(groupID);
	}

	private static OELogViewItem getPendingShortQtyField(int groupID) {
		return (OELogViewItem) OEColumnFields.pendingShortQty.cloneWithGroupID(groupID);
	}

	private static OELogViewItem getPendingSellQtyField(int groupID) {
		return (OELogViewItem) OEColumnFields.pendingSellQty.cloneWithGroupID(groupID);
	}
	private static OELogViewItem getTradedLongQtyField(int groupID) {
		return (OELogViewItem) OEColumnFields.mmLongPositionDay.cloneWithGroupID(groupID);
	}

	private static OELogViewItem getTradedShortQtyField(int groupID) {
		return (OELogViewItem) OEColumnFields.mmShortPositionDay.cloneWithGroupID(groupID);
	}

	private static OELogViewItem getTradedSoldQtyField(int groupID) {
		return (OELogViewItem) OEColumnFields.mmSoldPosition.cloneWithGroupID(groupID);
	}

	private static OELogViewItem getLongAveragePriceDay(int groupID) {
		return (OELogViewItem) OEColumnFields.longAveragePriceDay.cloneWithGroupID(groupID);
	}

	private static OELogViewItem getShortAveragePriceDay(int groupID) {
		return (OELogViewItem) OEColumnFields.shortAveragePriceDay.cloneWithGroupID(groupID);
	}

	private static OELogViewItem getSellAveragePriceDay(int groupID) {
		return (OELogViewItem) OEColumnFields.sellAveragePriceDay.cloneWithGroupID(groupID);
	}
	/**
	 * "0" is a marker meaning the attribute is present, returned a value and has no error; callers
	 * test for it rather than using the string itself.
	 */
	private static String getAttrDefaultReturnValue(SymbolAttributeData attr) {
		String retval = "0";
		if (attr == null
				|| !attr.getHasValueReturned()
				|| attr.getError() != 0) {
			retval = "n/a";
		}
		return retval;
	}

	private static String getIntStringFromAttr(SymbolAttributeData attr) {
		String retval = getAttrDefaultReturnValue(attr);
		// instanceof is false for null, so a missing attribute stays "n/a".
		if (retval.equals("0") && attr instanceof IntegerAD) {
			retval = ((IntegerAD)attr).getFormattedString();
		}
		return retval;		
	}

	private static String getIntStringFrom2Attrs(SymbolAttributeData attr1, SymbolAttributeData attr2) {
		String retval = getAttrDefaultReturnValue(attr1);
		String defaultValue2 = getAttrDefaultReturnValue(attr2);
		// The OR lets one usable attribute suffice, and the sum then still adds the other
		// attribute's raw int value; with both valid, 1200 and 300 give "1,500".
		if ((retval.equals("0") || defaultValue2.equals("0")) && attr1 instanceof IntegerAD && attr2 instanceof IntegerAD) {
			int value1 = ((IntegerAD)attr1).getIntValue();
			int value2 = ((IntegerAD)attr2).getIntValue();
			retval = QTY_FORMAT.format(value1+value2);
		}
		return retval;
	}

	private static String getPriceStringFromAttr(SymbolAttributeData attr) {
		String retval = getAttrDefaultReturnValue(attr);
		// Like the int variant, only a DoubleAD that returned a value without error is formatted.
		if (retval.equals("0") && attr instanceof DoubleAD) {
			retval = ((DoubleAD)attr).getFormattedString();
		}
		return retval;		
	}

	private static String getPriceStringFrom2Attrs(SymbolAttributeData attr1, SymbolAttributeData attr2) {
		String retval = getAttrDefaultReturnValue(attr1);
		String defaultValue2 = getAttrDefaultReturnValue(attr2);
		// Both must be DoubleAD; for example 10.25 and 3.5 give "13.75".
		if ((retval.equals("0") || defaultValue2.equals("0")) && attr1 instanceof DoubleAD && attr2 instanceof DoubleAD) {
			// Shows the sum of both average prices
			double price1 = ((DoubleAD)attr1).getDoubleValue();
			double price2 = ((DoubleAD)attr2).getDoubleValue();
			retval = AVG_PX_FORMAT.format(price1+price2);
		}
		return retval;
	}
	
	/**
	 * Replaces the held symbol with the event's data, so cleanup later detaches from the most
	 * recent one; when unauthenticated or null, all six values stay "n/a".
	 */
	private void refreshValues(SymbolData
			cycledSymbolData) {
		String pendingBuyQty = "n/a";
		String pendingSellQty = "n/a";
		String tradedBuyQty = "n/a";
		String tradedSellQty = "n/a";
		String buyPrice = "n/a";
		String sellPrice = "n/a";
		zsymbolData = cycledSymbolData;
		if (zsymbolData != null) {
			boolean isAuthenticated = OEServerConnection.isAuthenticated();
			if (isAuthenticated) {
				// Fresh clones with the same group ID yield the same IDs that were subscribed in
				// setSymbolData.
				SymbolAttributeData attr = zsymbolData.getAttribute(getPendingLongQtyField(aggrGroupId).getID());
				pendingBuyQty = getIntStringFromAttr(attr);

				attr = zsymbolData.getAttribute(getPendingShortQtyField(aggrGroupId).getID());
				SymbolAttributeData attr2 = zsymbolData.getAttribute(getPendingSellQtyField(aggrGroupId).getID());
				// The pending sell cell merges pending short and pending sell quantities; the
				// traded and price cells below follow the same long-versus-short-plus-sell split.
				pendingSellQty = getIntStringFrom2Attrs(attr, attr2);

				attr = zsymbolData.getAttribute(getTradedLongQtyField(aggrGroupId).getID());
				tradedBuyQty = getIntStringFromAttr(attr);
				
				attr = zsymbolData.getAttribute(getTradedShortQtyField(aggrGroupId).getID());
				attr2 = zsymbolData.getAttribute(getTradedSoldQtyField(aggrGroupId).getID());
				tradedSellQty = getIntStringFrom2Attrs(attr, attr2);
				
				attr = zsymbolData.getAttribute(getLongAveragePriceDay(aggrGroupId).getID());
				buyPrice = getPriceStringFromAttr(attr);

				attr = zsymbolData.getAttribute(getShortAveragePriceDay(aggrGroupId).getID());
				attr2 = zsymbolData.getAttribute(getSellAveragePriceDay(aggrGroupId).getID());
				sellPrice = getPriceStringFrom2Attrs(attr, attr2);
			}
		}

		// The view is updated on every refresh, including the all "n/a" case.
		zview.setTableValues(pendingBuyQty,
								pendingSellQty,
								tradedBuyQty,
								tradedSellQty,
								buyPrice,
								sellPrice);
	}

	/**
	 * Setting the symbol to null makes a second call skip listener removal, while the group
	 * removal still runs on each call.
	 */
	public void cleanup() {
		if (zsymbolData != null) {
			UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(zsymbolData, symbolListener);
			zsymbolData = null;
		}
		OEFieldDataCollectionAggregationGroups.getInstance().removeTemporaryAggregationGroup(aggrGroupId);
	}

	// Helper class to pick up updates on the primary symbol
	
	private class MySymbolChangedListener implements NSymbolChangedListener {
		public MySymbolChangedListener() {
			super();
		}
		
		@Override
		public void symbolChanged(SymbologyInfo symbolologyInfo,
				final NSymbolChangedEvent event) {
			// Deferring to the event thread keeps refreshValues and the view update on one thread;
			// the event's symbol data is captured for that later run.
			SwingUtilities.invokeLater(()->refreshValues(event.getSymbolData()));
		}
		
		@Override
		public int getChangeTypeMask() {
			// mask of the change types this listener is notified about
			return 2;
		}
	}//end-class-private-helper-class-MySymbolChangedListener
}// end-class-QueryDataComponent
