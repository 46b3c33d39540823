/*
 * Builds order detail text for the depth view from a collection of OEMessage orders. The text
 * comes either as a label-to-value map for a tooltip or as a format string whose bracketed
 * placeholders have been replaced. Both paths walk the OrderInfoField values and call the same
 * per-field getters. Each getter reads specific numbered fields from every order and merges them.
 * Text fields merge through rollup, so one shared value is shown as is and differing values
 * collapse to "Multiple", while quantities are summed; the class holds no state, so calls can come
 * in any order.
 */
package com.rentazo.fa.view.depthtrade.prefs;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.dob.mls.MLSLegType;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.util.OEMessageUtil;
import com.rentazo.util.OEUtil;

import java.util.Collection;
import java.util.HashMap;

public class DepthOrderInfoProvider {

	//private constructor to prevent instantiation of this class
	private DepthOrderInfoProvider () {
	}

    /**
     * Each constant carries a placeholder name, a display label and three flags. Only the tooltip
     * flag is read in this class, where it picks which fields getOrderTooltipValues fills; the
     * normal-order and MLS-child flags are only exposed through getters.
     */
    public enum OrderInfoField
    {
        SIDE("Order.Side", "Side", true, true, true),
        ORDER_QTY("Order.Qty", "Order Qty", true, true, true),
        LEAVES_QTY("Order.LvsQty", "Leaves Qty", true, true, false),
        COMPLETED_QTY("Order.CompQty", "Completed Qty", true, true, false),
        COMPLETED("Order.Completed", "Completed", false, false, true),
        ACCOUNT_NAME("Order.Account", "Account", true, true, true),
        USER_NAME("Order.UserName", "Username", true, true, false),
        DESTINATION("Order.Dest", "Destination", true, true, true),
        STRATEGY("Order.Strategy", "Strategy", true, true, true),
        ORDER_TYPE("Order.Type", "Order Type", true, true, true),
        ORDER_LMT_PRICE("Order.Price", "Limit Price", false, false, true),
        ORDER_STOP_PRICE("Order.StopPrice", "Stop Price", false, false, true),
        MLS_LEG_TYPE("Order.MLSLegType", "MLS Leg Type", false, true, true),
        MLS_PARENT_SYMBOL("Order.MLSParentSymbol", "Parent Symbol", false, true, true),
        ;
        public final String placeHolder;
        public final String placeHolderNameOnly;
        public final String fieldDisplayName;
        public final boolean normalOrders;

        public boolean isMLSChildOrders() {
            return mlsChildOrders;
        }

        public boolean isNormalOrders() {
            return normalOrders;
        }

        public boolean isTooltip() {
            return tooltip;
        }

        public final boolean mlsChildOrders;
        public final boolean tooltip;

        private OrderInfoField(String placeHolderName, String fieldDisplayName, boolean normalOrders, boolean mlsChildOrders, boolean tooltip) {
            // The bracketed form is what formatOrderString searches for, e.g. "Order.Side" becomes
            // "[Order.Side]".
            this.placeHolder = "[" + placeHolderName + "]";
            this.placeHolderNameOnly = placeHolderName;
            this.fieldDisplayName = fieldDisplayName;
            this.normalOrders = normalOrders;
            this.mlsChildOrders = mlsChildOrders;
            this.tooltip = tooltip;
        }

        public String getPlaceHolderNameOnly() {
            return placeHolderNameOnly;
        }

        public String getPlaceHolder() {
            return placeHolder;
        }

        public String getDisplayName() {
            return fieldDisplayName;
        }

        /**
         * Matches case-insensitively in three passes: bare name first, then bracketed placeholder,
         * then display name. It returns the first constant hit by the earliest pass that matches;
         * e.g. "order qty" finds nothing in the first two passes and matches ORDER_QTY by its
         * label "Order Qty". Null, empty or unmatched names give defaultIfNotFound, which may
         * itself be null.
         */
        public static OrderInfoField lookup(String name, OrderInfoField defaultIfNotFound) {
            OrderInfoField foundAction = null;
            if (name != null && name.length() > 0) {
                for (OrderInfoField action : OrderInfoField.values()) {
                    if (name.equalsIgnoreCase(action.placeHolderNameOnly)) {
                        foundAction = action;
                        break;
                    }
                }
                if (foundAction == null) {
                    for (OrderInfoField action : OrderInfoField.values()) {
                        if (name.equalsIgnoreCase(action.placeHolder)) {
                            foundAction = action;
                            break;
                        }
                    }
                }
                if (foundAction == null) {
                    for (OrderInfoField action : OrderInfoField.values()) {
                        if (name.equalsIgnoreCase(action.fieldDisplayName)) {
                            foundAction = action;
                            break;
                        }
                    }
                }
            }
            if (foundAction == null) {
                foundAction = defaultIfNotFound;
            }
            return foundAction;
        }

        /**
         * Returning the display label means a value shown through toString can be turned back into
         * its constant by the third pass of lookup.
         */
        @Override
        public String toString() {
            return getDisplayName();
        }
    }

	/**
	 * This method will iterate through the collection of OEMessages and build
	 * labels and values for each field on the tooltip.
	 * 
	 * @param orders order collection
	 * @param labelValueMap
	 */
	public static void getOrderTooltipValues (Collection<OEMessage> orders, HashMap<String, String> labelValueMap, SymbolData sd) {
		// Null or empty input returns at once and leaves the map untouched.
		if (orders == null || orders.isEmpty()) {
			return;
		}
		OEMessage firstMessage = orders.iterator().next();
		// MLS status comes from the first order only; the two MLS fields are filled only when that
		// order is an MLS child, whatever the other orders are.
		boolean isMLS = OEMessageUtil.isMLSChildOrder(firstMessage);

        for (OrderInfoField field : OrderInfoField.values()) {
            // LEAVES_QTY, COMPLETED_QTY and USER_NAME have the tooltip flag off, so their cases
            // are never reached here. The completed quantity therefore appears once, under the
            // "Completed" label.
            if (field.isTooltip()) {
                String value = null;
                switch (field) {
                    case SIDE: {
                        value = getOrderSide(orders);
                        break;
                    }
                    case ORDER_QTY: {
                        value = getOrderQuantity(orders);
                        break;
                    }
                    case LEAVES_QTY: {
                        value = getLeavesQuantity(orders);
                        break;
                    }
                    case COMPLETED_QTY:
                    case COMPLETED:
                    { // same value for tooltip
                        value = getCompletedQuantity(orders);
                        break;
                    }
                    case ACCOUNT_NAME: {
                        value = getAccount(orders);
                        break;
                    }
                    case USER_NAME: {
                        value = getUserName(orders);
                        break;
                    }
                    case DESTINATION: {
                        value = getDestination(orders);
                        break;
                    }
                    case STRATEGY: {
                        value = getStrategy(orders);
                        break;
                    }
                    case ORDER_TYPE: {
                        // An order type of "LMT", in any case, is dropped from the tooltip, while
                        // the limit price row is still computed below.
                        value = getOrderTypeExcludeLMT(orders);
                        break;
                    }
                    case ORDER_LMT_PRICE: {
                        value = getOrderLimitPrice(orders, sd);
                        break;
                    }
                    case ORDER_STOP_PRICE: {
                        value = getOrderStopPrice(orders, sd);
                        break;
                    }
                    case MLS_LEG_TYPE: {
                        if (isMLS) {
                            value = getMLSLegType(orders);
                        }
                        break;
                    }
                    case MLS_PARENT_SYMBOL: {
                        if (isMLS) {
                            value = getMLSParentSymbol(orders);
                        }
                        break;
                    }
                }
                // Null and empty results are skipped, so a field that yields "" for every order
                // adds no row, e.g. a destination missing on all orders. Quantities are never
                // empty, so they always appear, "0" included. An existing entry with the same
                // label is overwritten.
                if ((value != null) && (value.length() > 0)) {
                    labelValueMap.put(field.getDisplayName(), value);
                }
            }
        }
    }

    /**
     * This method will iterate through the array of OE messages and substitute placeholders with values appropriately.
     *
     * @param orderTooltip order info tooltip format string
     * @param orders       order collection to get info from
     */
    public static String formatOrderString(String orderTooltip, Collection<OEMessage> orders) {
        // Empty input gives "" rather than the unformatted template.
        if (orders == null || orders.size() == 0) {
            return "";
        }
        StringBuilder info = new StringBuilder(orderTooltip);

        for (OrderInfoField field : OrderInfoField.values()) {
            String value = null;
            String placeholder = field.getPlaceHolder();

            // Every occurrence of one field's placeholder is replaced before moving on to the next
            // field.
            int startIndex = info.indexOf(placeholder);
            while (startIndex != -1) {
                int endIndex = startIndex + placeholder.length();

                // ORDER_LMT_PRICE and ORDER_STOP_PRICE fall to the default case, so their value
                // stays null and the placeholder becomes "?". Unlike the tooltip, the full order
                // type including "LMT" is used here, and MLS fields are filled without checking
                // MLS status.
                switch (field) {
                    case SIDE: {
                        value = getOrderSide(orders);
                        break;
                    }
                    case ORDER_QTY: {
                        value = getOrderQuantity(orders);
                        break;
                    }
                    case LEAVES_QTY: {
                        value = getLeavesQuantity(orders);
                        break;
                    }
                    case COMPLETED_QTY:
                    case COMPLETED:
                    { // same value for linetext
                        value = getCompletedQuantity(orders);
                        break;
                    }
                    case ACCOUNT_NAME: {
                        value = getAccount(orders);
                        break;
                    }
                    case USER_NAME: {
                        value = getUserName(orders);
                        break;
                    }
                    case DESTINATION: {
                        value = getDestination(orders);
                        break;
                    }
                    case STRATEGY: {
                        value = getStrategy(orders);
                        break;
                    }
                    case ORDER_TYPE: {
                        value = getOrderType(orders);
                        break;
                    }
                    case MLS_LEG_TYPE: {
                        value = getMLSLegType(orders);
                        break;
                    }
                    case MLS_PARENT_SYMBOL: {
                        value = getMLSParentSymbol(orders);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // A null result, such as no order carrying the field, is shown as "?". An empty
                // string from the fallback getters replaces the placeholder with nothing.
                if (value != null) {
                    info.replace(startIndex, endIndex, value);
                }
                else {
                    info.replace(startIndex, endIndex, "?");
                }
                // Searching from one past the replaced position moves on to the next occurrence of
                // the same placeholder.
                startIndex = info.indexOf(placeholder, startIndex + 1);
            }
        }
        // When every order is held, the whole result is wrapped in brackets, e.g. a result "abc"
        // becomes "[abc]".
        if (allAreHeld(orders)) {
            info.insert(0, "[");
            info.append("]");
        }
        return info.toString();
    }

    /**
     * Stops at the first order that is not held. An empty collection would give true, though
     * formatOrderString never passes one.
     */
    private static boolean allAreHeld(Collection<OEMessage> orders) {
		boolean allHeld = true;
		// if ANY are not held, then return false;
		for (OEMessage oeMessage : orders) {
			if (!OEUtil.isHeldOrder(oeMessage)) {
				allHeld = false;
				break;
			}
		}
		return allHeld;
	}

    /**
     * Uses the same early-exit check for MLS child orders and returns true for an empty
     * collection.
     */
    public static boolean allAreMLSChildren(Collection<OEMessage> orders) {
        boolean allChildren = true;
        // if ANY are not MLS child orders, then return false;
        for (OEMessage oeMessage : orders) {
            if (!OEMessageUtil.isMLSChildOrder(oeMessage)) {
                allChildren = false;
                break;
            }
        }
        return allChildren;
    }

	private static String getOrderTypeExcludeLMT (Collection<OEMessage> orders) {
		String value = getOrderType(orders);
		if ("LMT".equalsIgnoreCase(value)) {
			value = null;
		}
		return value;
	}

	/**
	 * Orders without the field are ignored, so the result is null only when no order has it.
	 */
	private static String getOrderType (Collection<OEMessage> orders) {
		String value = null;		
		for (OEMessage oeMessage : orders) {
			OEField field = oeMessage.findField(27);
			if (field != null) {
				value = rollup(value, field.getDisplayString());
			}
		}		
		return value;
	}

	/**
	 * The short flag is set on the message's own trade-type field before its display string is
	 * read, so the side text reflects a short sale. This changes the field object held by the
	 * message.
	 */
	private static String getOrderSide (Collection<OEMessage> orders) {
		String value = null;		
		for (OEMessage oeMessage : orders) {
			OEField field = oeMessage.findField(26);
			if (field instanceof OEFieldTradeType) {
				((OEFieldTradeType)field).setIsAShortBoolean(oeMessage.isShort());
			}
			if (field != null) {
				value = rollup(value, field.getDisplayString());
			}
		}		
		return value;
	}

	/**
	 * A missing quantity counts as 0, and the total is an int sum across all orders, e.g. 100 and
	 * 250 give "350".
	 */
	private static String getOrderQuantity (Collection<OEMessage> orders) {
		int total = 0;
		for (OEMessage oeMessage : orders) {
			int shares = 0;
			OEField field = oeMessage.findField(22);
			if (field != null) {
				shares = field.getDataAsInt();
			}			
			total += shares;
		}		
		return formatQtyString(total);
	}

	/**
	 * When an order has no leaves field, the field getOrderQuantity reads is used instead, so that
	 * order's full quantity counts as leaves.
	 */
	private static String getLeavesQuantity (Collection<OEMessage> orders) {	
		int total = 0;
		for (OEMessage oeMessage : orders) {
			int leaves = 0;
			OEField field = oeMessage.findField(37);
			if (field != null) {
				leaves = field.getDataAsInt();
			}
			else {
				field = oeMessage.findField(22);
				if (field != null) {
					leaves = field.getDataAsInt();
				}
			}
			total += leaves;
		}		
		return formatQtyString(total);		
	}

	/**
	 * Reads field 438 and falls back to field 38 for each order; an order with neither adds 0.
	 */
	private static String getCompletedQuantity (Collection<OEMessage> orders) {
		int total = 0;
		for (OEMessage oeMessage : orders) {
			int complete = 0;
			OEField field = oeMessage.findField(438);
			if (field != null) {
				complete = field.getDataAsInt();
			}
			else {
				field = oeMessage.findField(38);
				if (field != null) {
					complete = field.getDataAsInt();
				}
			}
			total += complete;
		}		
		return formatQtyString(total);		
	}	
		
	/**
	 * No limit price is given for order types MKT, STOP MKT and STOP. A mixed set that rolled up
	 * to "Multiple" still gets a price, and so does a null type, where no order has the field.
	 */
	private static String getOrderLimitPrice (Collection<OEMessage> orders, final SymbolData sd) {		
		String orderType = getOrderType(orders);
		if (!"MKT".equalsIgnoreCase(orderType) &&
			!"STOP MKT".equalsIgnoreCase(orderType) &&
			!"STOP".equalsIgnoreCase(orderType)) {
			
			String value = null;		
			for (OEMessage oeMessage : orders) {
				OEField field = oeMessage.findField(61);
				if (field != null) {
                    String display = null;
                    if (sd != null) {
                        // With symbol data, the raw double is formatted using the symbol's server
                        // and display price bases; without it, the field's own display string is
                        // used. Rollup then compares these formatted strings.
                        display = NumberFormatUtil.roundDoubleToDollarDisplay(field.getDataAsDouble(), sd.getServerPriceBase(), sd.getDisplayPriceBase());
                    }
                    else {
                        display = field.getDisplayString();
                    }
					value = rollup(value, display);
				}			
			}		
			return value;
		}
		else {
			return null;
		}
	}

	/**
	 * Only MKT suppresses the stop price. Every other type, LMT included, looks for the stop field
	 * and returns null when no order has it.
	 */
	private static String getOrderStopPrice (Collection<OEMessage> orders, final SymbolData sd) {		
		String orderType = getOrderType(orders);
		if ("MKT".equalsIgnoreCase(orderType)) {
			return null;
		}
		else {			
			String value = null;		
			for (OEMessage oeMessage : orders) {
				OEField field = oeMessage.findField(63);
				if (field != null) {
				    String display = null;
                    if (sd != null) {
                        display = NumberFormatUtil.roundDoubleToDollarDisplay(field.getDataAsDouble(), sd.getServerPriceBase(), sd.getDisplayPriceBase());
                    }
                    else {
                        display = field.getDisplayString();
                    }
                    value = rollup(value, display);
				}			
			}		
			return value;
		}		
	}	

	/**
	 * Tries fields 888, 885 and 42 in that order for each order. A message with none counts as "",
	 * so a mix of orders with and without a destination rolls up to "Multiple".
	 */
	private static String getDestination (Collection<OEMessage> orders) {		
		String value = null;
		for (OEMessage oeMessage : orders) {
			String name = null;
			OEField field = oeMessage.findField(888);
			if (field != null) {
				name = field.getDisplayString();
			}
			else {				
				field = oeMessage.findField(885);
				if (field != null) {
					name = field.getDisplayString();
				}
				else {
					field = oeMessage.findField(42);
					if (field != null) {
						name = field.getDisplayString();
					}
				}
			}
			if (name == null) {
				name = "";
			}
			value = rollup(value, name);			
		}		
		return value;
	}
	
	/**
	 * Uses the same three-level fallback with fields 1244, 106 and 173, with the same "" handling
	 * for orders that have none.
	 */
	private static String getStrategy (Collection<OEMessage> orders) {		
		String value = null;
		for (OEMessage oeMessage : orders) {
			String name = null;
			OEField field = oeMessage.findField(1244);
			if (field != null) {
				name = field.getDisplayString();
			}
			else {				
				field = oeMessage.findField(106);
				if (field != null) {
					name = field.getDisplayString();
				}
				else {
					field = oeMessage.findField(173);
					if (field != null) {
						name = field.getDisplayString();
					}
				}
			}
			if (name == null) {
				name = "";
			}
			value = rollup(value, name);
		}		
		return value;		
	}
	
	/**
	 * Tries field 145 first, then 24, with a missing value counted as "".
	 */
	private static String getAccount (Collection<OEMessage> orders) {		
		String value = null;		
		for (OEMessage oeMessage : orders) {
			String name = null;
			OEField field = oeMessage.findField(145);
			if (field != null) {
				name = field.getDisplayString();
			}
			else {
				field = oeMessage.findField(24);
				if (field != null) {
					name = field.getDisplayString();
				}				
			}
			if (name == null) {
				name = "";
			}
			value = rollup(value, name);
			
		}		
		return value;
	}

	/**
	 * Orders without the field are skipped, so unlike account, a missing user name does not force
	 * "Multiple".
	 */
	private static String getUserName (Collection<OEMessage> orders) {		
		String value = null;
		for (OEMessage oeMessage : orders) {
			OEField field = oeMessage.findField(9);
			if (field != null) {
				value = rollup(value, field.getDisplayString());
			}						
		}		
		return value;
	}
	
	/**
	 * An order without a leg type field counts as "Outright", so it mixes with typed legs into
	 * "Multiple". The loop stops once "Multiple" is reached, since rollup can never change it
	 * back.
	 */
	private static String getMLSLegType (Collection<OEMessage> orders) {
		String value = null;		
        for (OEMessage oeMessage : orders) {
            OEField field = oeMessage.findField(1580);
			if (field != null) {
				value = rollup(value, field.getDisplayString());
			}
            else {
                value = rollup(value, "Outright");
            }
			// if there is already more than one type, then there is no
			// point in continuing to iterate.
			if ("Multiple".equalsIgnoreCase(value)) {
				break;
			}			
		}
		String abbreviatedLegType = "";
	    // The rolled-up name is mapped to an MLSLegType. Only the four listed types give an
	    // abbreviation; any other or unknown name returns "", which the tooltip then omits.
	    MLSLegType legType = MLSLegType.findByLegType(value);
	    if (legType != null) {
		    switch (legType) {
			    case IMMEDIATE_HEDGE : {
				    abbreviatedLegType = MLSLegType.IMMEDIATE_HEDGE.abbreviatedLegType;
				    break;
			    }
			    case MANUAL_HEDGE : {
				    abbreviatedLegType = MLSLegType.MANUAL_HEDGE.abbreviatedLegType;
				    break;
			    }
			    case WORKING_CLIP : {
				    abbreviatedLegType = MLSLegType.WORKING_CLIP.abbreviatedLegType;
				    break;
			    }
                case MULTIPLE : {
                    abbreviatedLegType = MLSLegType.MULTIPLE.abbreviatedLegType;
                    break;
                }
		        default : {
		            break;
		        }
	        }
	    }
		return abbreviatedLegType;
	}
	
	private static String getMLSParentSymbol (Collection<OEMessage> orders) {
		String value = null;		
		for (OEMessage oeMessage : orders) {
			OEField field = oeMessage.findField(1348);
			if (field != null) {
				value = rollup(value, field.getDisplayString());
			}			
		}		
		return value;
	}	

	/**
	 * Keeps the first non-null value while later values match it ignoring case, and switches to
	 * "Multiple" on the first mismatch. For example, "Acct1" then "acct1" gives "Acct1", while
	 * "Acct1" then "Acct2" gives "Multiple". Nulls before the first value leave the result null,
	 * but a null after a value counts as a mismatch.
	 */
	private static String rollup (String rolled, String value) {
		if (rolled == null) {
			rolled = value;
		}
		else if (rolled.equalsIgnoreCase(value)) {
			// keep the first value seen
		}
		else {
			rolled = "Multiple";
		}		
		return rolled;
	}


	/**
	 * Gives plain decimal digits without grouping, e.g. 12500 gives "12500".
	 */
	private static String formatQtyString (int value) {
		return Integer.toString(value);
	}
		
}
