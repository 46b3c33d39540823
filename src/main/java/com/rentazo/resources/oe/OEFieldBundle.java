/*
 * Supplies English display text for an order-entry screen through the standard Java resource
 * bundle lookup. Each row of the contents array pairs a lookup key with a label, for example
 * booleans, order flags, account categories and types, order-log statuses, tab names and side
 * choices. A caller asks for a string by key, and ListResourceBundle turns the array into its own
 * lookup table the first time it is needed. Some labels differ from their keys:
 * "filter.order.log.status.confirmed" yields "Pending", "held" yields "Paused", and
 * "replacepending" yields "Replace Ack".
 */
package com.rentazo.resources.oe;

import java.util.Hashtable;
import java.util.ListResourceBundle;

/**
 * Only getContents is overridden, so key lookup, key listing and parent fallback all come from
 * ListResourceBundle.
 */
public class OEFieldBundle extends ListResourceBundle {
	/**
	 * Static, so one table is shared by every instance and subclass of this bundle.
	 */
	protected static Hashtable<String, Object> objectTable;

	/**
	 * Empty hook. It is protected and not final, so a subclass can override it to fill objectTable
	 * or other state.
	 */
	protected void loadObjects() {
		// nothing to do at this point
	}

	/**
	 * Returns the contents of this ResourceBundle. This is the default
	 * implementation of this abstract method.
	 * 
	 * @return the contents of this ResourceBundle.
	 */
	@Override
	public Object[][] getContents() {
		// Hands back the array itself, not a copy. ListResourceBundle reads it once to build its
		// key map, so later edits to the rows are not seen after the first lookup. A null key or
		// value in any row makes that build fail with a NullPointerException.
		return contents;
	}

	/**
	 * Each row must be a {key, value} pair with a String key. Keys must stay unique, because a
	 * repeated key silently replaces the earlier label when the lookup map is built. For example,
	 * getString("order.flags.label.solicited") returns "Sol". The filter and default order-log
	 * status groups currently hold the same labels, so a change to one group is not copied to the
	 * other.
	 */
	private final Object[][] contents = {
			// order entry system boolean strings
			{ "field.value.boolean.true", "True" },
			{ "field.value.boolean.false", "False" },
			{ "field.value.boolean.yes", "Yes" },
			{ "field.value.boolean.no", "No" },
			{ "field.value.boolean.on", "On" },
			{ "field.value.boolean.off", "Off" },

			// order flag labels
			{ "order.flags.label.iog", "IOG" },
			{ "order.flags.label.solicited", "Sol" },
			{ "order.flags.label.done.away", "AWY" },
			{ "order.flags.label.boolean.y", "Y" },
			{ "order.flags.label.boolean.n", "N" },

			// field value strings
			{ "field.value.label.put", "Put" },
			{ "field.value.label.call", "Call" },
			{ "field.value.label.opened", "Opened" },
			{ "field.value.label.open", "Open" },
			{ "field.value.label.closed", "Closed" },
			{ "field.value.label.close", "Close" },
			{ "field.value.label.customer", "Cust" },
			{ "field.value.label.firm", "Firm" },

			// option account categories
			{ "option.account.category.CUST", "CUST" },
			{ "option.account.category.CUST_BD", "CUST BD" },
			{ "option.account.category.CUST_MM", "CUST MM" },
			{ "option.account.category.FIRM", "FIRM" },
			{ "option.account.category.FIRM_BD", "FIRM BD" },
			{ "option.account.category.FIRM_MM", "FIRM MM" },
			{ "option.account.category.PRIN", "PRIN" },
			{ "option.account.category.NMEM", "NMEM" },

			{ "field.value.label.cover", "Covered" },
			{ "field.value.label.uncover", "UnCovered" },
			{ "field.value.label.none", "None" },
			{ "field.value.label.generic", "Acme" },

			{ "field.value.label.sac", "SAC" },

			{ "account.type.cash", "Cash" },
			{ "account.type.margin", "Margin" },
			{ "account.type.short", "Short" },
			{ "account.type.dvp", "DVP" },

			// order status values in the order log
			{ "filter.order.log.status.replacesent", "Replace Sent" },
			{ "filter.order.log.status.replaced", "Replaced" },
			{ "filter.order.log.status.corrected", "Corrected" },
			{ "filter.order.log.status.confirmed", "Pending" },
			{ "filter.order.log.status.partial", "Partial" },
			{ "filter.order.log.status.executed", "Executed" },
			{ "filter.order.log.status.overnight", "Overnight" },
			{ "filter.order.log.status.changed", "Changed" },
			{ "filter.order.log.status.expired", "Expired" },
			{ "filter.order.log.status.rejected", "Rejected" },
			{ "filter.order.log.status.canceled", "Canceled" },
			{ "filter.order.log.status.tradecanceled", "Trade Canceled" },
			{ "filter.order.log.status.complete", "Completed" },
			{ "filter.order.log.status.acknowledged", "Acknowledged" },
			{ "filter.order.log.status.sent", "Sent" },
			{ "filter.order.log.status.cancel", "Cancel Sent" },
			{ "filter.order.log.status.trade", "Trade" },
			{ "filter.order.log.status.cancelpending", "Cancel Pending" },
			{ "filter.order.log.status.replacepending", "Replace Ack" },
			{ "filter.order.log.status.doneforday", "Done For Day" },
			{ "filter.order.log.status.canceledpartial", "Canceled/ Partial" },
			{ "filter.order.log.status.pendingtrigger", "Pending Trigger" },
			{ "filter.order.log.status.held", "Paused" },
			{ "filter.order.log.status.rejectedcancel", "Cancel Rejected" },
			{ "filter.order.log.status.rejectedreplace", "Replace Rejected" }
			, { "filter.order.log.status.restate", "Restated" },
			{ "filter.order.log.status.canceled_unsolicited",
					"Canceled (Unsolicited)" },

			// default order status values
			{ "default.order.log.status.replacesent", "Replace Sent" },
			{ "default.order.log.status.replaced", "Replaced" },
			{ "default.order.log.status.corrected", "Corrected" },
			{ "default.order.log.status.confirmed", "Pending" },
			{ "default.order.log.status.partial", "Partial" },
			{ "default.order.log.status.executed", "Executed" },
			{ "default.order.log.status.overnight", "Overnight" },
			{ "default.order.log.status.changed", "Changed" },
			{ "default.order.log.status.expired", "Expired" },
			{ "default.order.log.status.rejected", "Rejected" },
			{ "default.order.log.status.canceled", "Canceled" },
			{ "default.order.log.status.tradecanceled", "Trade Canceled" },
			{ "default.order.log.status.complete", "Completed" },
			{ "default.order.log.status.acknowledged", "Acknowledged" },
			{ "default.order.log.status.sent", "Sent" },

			{ "default.order.log.status.cancel", "Cancel Sent" },
			{ "default.order.log.status.trade", "Trade" },
			{ "default.order.log.status.cancelpending", "Cancel Pending" },
			{ "default.order.log.status.replacepending", "Replace Ack" },
			{ "default.order.log.status.doneforday", "Done For Day" },
			{ "default.order.log.status.canceledpartial", "Canceled/ Partial" },
			{ "default.order.log.status.pendingtrigger", "Pending Trigger" },
			{ "default.order.log.status.held", "Paused" },
			{ "default.order.log.status.rejectedcancel", "Cancel Rejected" },
			{ "default.order.log.status.rejectedreplace", "Replace Rejected" },
			{ "default.order.log.status.restate", "Restated" },
			{ "default.order.log.status.canceled_unsolicited",
					"Canceled (Unsolicited)" },

			// tab names
			{ "tab.name.futures", "Futures" }, 
			{ "tab.name.options", "Equity Options" },
			{ "tab.name.future.options","Opts On Futures" },
			{ "tab.name.stocks", "Stocks" }, 
			{ "tab.name.spreads", "Spreads" },
			{ "tab.name.futures.options", "Opts On Futures" },

			// combo box strings
			// side box values
			{ "combo.box.side.value.none", "None" },
			{ "combo.box.side.value.buy", "Buy" },
			{ "combo.box.side.value.sell", "Sell" },
			{ "combo.box.side.value.sshort", "Sell Short" },
			{ "combo.box.side.value.buy.minus", "Buy-" },
			{ "combo.box.side.value.sell.plus", "Sell+" },
			{ "combo.box.side.value.ssx", "SSx" },
			{ "combo.box.side.value.buy.cover", "Buy Cover" },
			{ "combo.box.side.value.bought", "Bought" },
			{ "combo.box.side.value.sold", "Sold" },
			{ "combo.box.side.value.shorted", "Sold Short" },
			{ "combo.box.side.value.covered", "Covered" },

			{ "combo.box.side.value.buy.spread", "Buy Spread" },
			{ "combo.box.side.value.sell.spread", "Sell Spread" },
			{ "combo.box.side.value.buy.write", "Buy Write" },
			{ "combo.box.side.value.pairs.setup", "Setup" },
			{ "combo.box.side.value.pairs.unwind", "Unwind" },

			// side box values
			{ "combo.box.side.value.long", "Long" },
			{ "combo.box.side.value.short", "Short" }, };
}
