package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.plugin.targetManager.TargetDetailPanel;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.autoborrow.AutoBorrowUtil;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTargetTicketDefs;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketLayoutField;
import com.rentazo.fa.view.oe.pretrade.PretradeSizeInterface;
import com.rentazo.fa.view.oe.pretrade.alert.PretradeAlertListener;

/**
 * Abstract base for order ticket views. It gathers the listener and notifier roles a ticket must
 * take on, together with the shared table of layout field definitions.
 */
public abstract class OrderEntryView extends OEView implements OrderEntryConstants, SymbolTextFieldChangedListener, OKButtonNotifier, PretradeSizeInterface, PretradeAlertListener, QuantityCalculatorListener,
		HasExampleImportTemplate, RESTExampleImportTemplate {

	/**
	 * Static, so one flag covers every order entry view in the JVM. Only the last line of
	 * initLayoutFieldDefMap sets it to true.
	 */
	private static boolean layoutFieldDefMapInitialized = false;

	/**
	 * Copied from OrderEntryStrings when the class loads. The memo def below uses this one value
	 * for both its display name and its label.
	 */
	private static final String MEMO_LABEL = OrderEntryStrings.LABEL_MEMO;
	private static final String SUB_ACCOUNT = OrderEntryStrings.LABEL_SUB_ACCOUNT;

	/**
	 * Registers each ticket field and button with its key, display name, hot-key flag
	 * and default label. Runs only once.
	 */
	private static void initLayoutFieldDefMap() {

		// After the first full run this returns at once. So the feature checks further down (sub
		// accounts, auto borrow, create target, compliance override, urgency, target plugin panel,
		// pretrade compliance) are read only once. A feature turned on or off later adds or
		// removes no definitions.
		if (layoutFieldDefMapInitialized) {
			return;
		}

		// Field def for symbol
		addLayoutFieldDef("field.symbol", "Symbol", false, OrderEntryStrings.SYMBOL_STRING);

		// Field def for symbol description field
		addLayoutFieldDef("field.symbol.desc", "Symbol Description", false, null);

		// Field def for size keypad
		addLayoutFieldDef("field.size.keypad", "Size Keypad", false, null);

		// Field def for destination field
		addLayoutFieldDef("field.destination", "Destination", false, OrderEntryStrings.DEST_STRING);

		// Field def for broker strategy field
		addLayoutFieldDef("field.broker.strategy", "Broker Strategy", false, OrderEntryStrings.BROKER_STRATEGY_STRING + " / "
				+ OrderEntryStrings.INSTRUCTION_STRING);

		// Field def for order type field
		addLayoutFieldDef("field.order.type", "Order Type", false, OrderEntryStrings.ORDER_STRING);

		// Field def for regular fields (each excludes its big button variant):
		// - Size
		// - Limit Price
		// - Buy Limit Price
		// - Sell Limit Price
		// - Stop Price
		// - Display

		OECustomTicketLayoutField layoutField;

		layoutField = addLayoutFieldDef("field.size", "Size", false, OrderEntryStrings.SIZE_STRING);
		// The regular field and its big button variant name each other as excluded, so at most one
		// of the pair is meant to be on a ticket. Renaming a key means changing it here, in its
		// own registration and in the partner's exclude key.
		layoutField.setExcludeFieldKey("field.size.bigButton");

		layoutField = addLayoutFieldDef("field.limit.price", "Limit Price", false, OrderEntryStrings.PRICE_STRING);
		layoutField.setExcludeFieldKey("field.limit.price.bigButton");

		// Buy and Sell limit labels are literal strings rather than OrderEntryStrings constants.
		// Their big button variants repeat the same literals.
		layoutField = addLayoutFieldDef("field.buy.limit.price", "Buy Limit Price", false, "Buy Limit");
		layoutField.setExcludeFieldKey("field.buy.limit.price.bigButton");

		layoutField = addLayoutFieldDef("field.sell.limit.price", "Sell Limit Price", false, "Sell Limit");
		layoutField.setExcludeFieldKey("field.sell.limit.price.bigButton");

		layoutField = addLayoutFieldDef("field.stop.price", "Stop Price", false, OrderEntryStrings.STOP_TITLE_STRING);
		layoutField.setExcludeFieldKey("field.stop.price.bigButton");

		layoutField = addLayoutFieldDef("field.display", "Display", false, OrderEntryStrings.DISPLAY_STRING);
		layoutField.setExcludeFieldKey("field.display.bigButton");

		// Field def for big buttons (each excludes its regular variant):
		// - Size
		// - Limit Price
		// - Buy Limit Price
		// - Sell Limit Price
		// - Stop Price
		// - Display

		layoutField = addLayoutFieldDef("field.size.bigButton", "Size (big buttons)", false, OrderEntryStrings.SIZE_STRING);
		// Each big button variant points back at its regular key, which keeps the exclusion
		// two-way. The label is the same as the regular field's, so only the display name tells
		// the two apart.
		layoutField.setExcludeFieldKey("field.size");

		layoutField = addLayoutFieldDef("field.limit.price.bigButton", "Limit Price (big buttons)", false, OrderEntryStrings.PRICE_STRING);
		layoutField.setExcludeFieldKey("field.limit.price");

		layoutField = addLayoutFieldDef("field.buy.limit.price.bigButton", "Buy Limit Price (big buttons)", false, "Buy Limit");
		layoutField.setExcludeFieldKey("field.buy.limit.price");

		layoutField = addLayoutFieldDef("field.sell.limit.price.bigButton", "Sell Limit Price (big buttons)", false, "Sell Limit");
		layoutField.setExcludeFieldKey("field.sell.limit.price");

		layoutField = addLayoutFieldDef("field.stop.price.bigButton", "Stop Price (big buttons)", false, OrderEntryStrings.STOP_TITLE_STRING);
		layoutField.setExcludeFieldKey("field.stop.price");

		layoutField = addLayoutFieldDef("field.display.bigButton", "Display (big buttons)", false, OrderEntryStrings.DISPLAY_STRING);
		layoutField.setExcludeFieldKey("field.display");

		// Field def for Bid, Ask and Last price buttons
		addLayoutFieldDef("price.button.last", "Last Button", true, OrderEntryStrings.LAST_STRING);
		// Price and action buttons are registered with the hot-key flag true. Plain input fields,
		// checkboxes and panels pass false.
		addLayoutFieldDef("price.button.bid", "Bid Button", true, OrderEntryStrings.BID_STRING);
		addLayoutFieldDef("price.button.ask", "Ask Button", true, OrderEntryStrings.ASK_STRING);

		// Field def for pegging

		addLayoutFieldDef("field.pegging", "Pegging", false, OrderEntryStrings.PEGGING_STRING);

		// Field def for peg offset

		addLayoutFieldDef("field.peg.offset", "Peg Offset", false, OrderEntryStrings.PEGGING_OFFSET_STRING);

		// Field def for min fill

		addLayoutFieldDef("field.min.fill", "Min Fill", false, OrderEntryStrings.MIN_FILL_STRING);

		// Field def for TIF(Time-in-Force)

		addLayoutFieldDef("field.expire", "Expire", false, OrderEntryStrings.TIF_STRING);

		// Field def for buttons (Buy, Buy to Cover, Sell, Short and Short Exempt)

		addLayoutFieldDef("button.buy", "Buy Button", true, OrderEntryStrings.BUY_BUTTON_STRING);
		addLayoutFieldDef("button.buycover", "BCover Button", true, OrderEntryStrings.BCOVER_BUTTON_STRING);
		addLayoutFieldDef("button.sell", "Sell Button", true, OrderEntryStrings.SELL_BUTTON_STRING);
		addLayoutFieldDef("button.sellshort", "SShort Button", true, OrderEntryStrings.SSELL_BUTTON_STRING);
		addLayoutFieldDef("button.ssx", "SSX Button", true, OrderEntryStrings.SSELL_EXEMPT_BUTTON_STRING);

		// Field def for toggle buttons (Buy, Buy to Cover, Sell and Short and Buy Sides, Sell Sides)

		addLayoutFieldDef("toggle.button.buy", "Buy Toggle Button (used with Send Button)", true, OrderEntryStrings.BUY_BUTTON_STRING);
		addLayoutFieldDef("toggle.button.buycover", "BCover Toggle Button (used with Send Button)", true, OrderEntryStrings.BCOVER_BUTTON_STRING);
		addLayoutFieldDef("toggle.button.sell", "Sell Toggle Button (used with Send Button)", true, OrderEntryStrings.SELL_BUTTON_STRING);
		addLayoutFieldDef("toggle.button.sellshort", "SShort Toggle Button (used with Send Button)", true, OrderEntryStrings.SSELL_BUTTON_STRING);
		// These two toggles have no default label, as do the description, keypad, Cash/Margin,
		// Part/AON, Proactive, Trade Types, Pause, calculator and panel entries.
		addLayoutFieldDef("toggle.button.buySides", "Buy-Sides Toggle Button (used with Send Button)", true, null);
		addLayoutFieldDef("toggle.button.sellSides", "Sell-Sides Toggle Button (used with Send Button)", true, null);

		// Field def for cancel buttons

		addLayoutFieldDef("button.cancel.last", "Cxl Last Button", true, OrderEntryStrings.CANCEL_LAST_BUTTON_STRING);
		addLayoutFieldDef("button.cancel.symbol", "Cxl Symbol Button", true, OrderEntryStrings.CANCEL_SYMBOL_BUTTON_STRING);
		addLayoutFieldDef("button.cancel.all", "Cxl All Button", true, OrderEntryStrings.CANCEL_ALL_BUTTON_STRING);

		// Bid and Ask buttons

		addLayoutFieldDef("button.buy.bid", "Buy @ Bid", true, "Join Bid");

		addLayoutFieldDef("button.buy.ask", "Buy @ Ask", true, "Take");

		addLayoutFieldDef("button.buycover.bid", "BCover @ Bid", true, "Cover Bid");

		addLayoutFieldDef("button.buycover.ask", "BCover @ Ask", true, "Cover Ask");

		// The display name states the side and the price it uses. The label holds the short
		// wording shown on the button, so the two are kept apart on purpose.
		addLayoutFieldDef("button.sell.bid", "Sell @ Bid", true, "Hit");

		addLayoutFieldDef("button.sell.ask", "Sell @ Ask", true, "Join Ask");

		addLayoutFieldDef("button.sellshort.bid", "SShort @ Bid", true, "Short Bid");

		addLayoutFieldDef("button.sellshort.ask", "SShort @ Ask", true, "Short Ask");

		// Mkt buttons

		addLayoutFieldDef("button.buy.mkt", "Buy @ Mkt", true, "Buy MKT");

		addLayoutFieldDef("button.sell.mkt", "Sell @ Mkt", true, "Sell MKT");

		addLayoutFieldDef("button.buycover.mkt", "BCover @ Mkt", true, "Cover MKT");

		addLayoutFieldDef("button.sellshort.mkt", "SShort @ Mkt", true, "Short MKT");

		// Field def for Discr Qty, Display Range, Discr Offset, Priority, Preferred MM, Display Price

		addLayoutFieldDef("field.disc.qty", "Discr Qty", false, OrderEntryStrings.DISCR_QTY_STRING);

		addLayoutFieldDef("field.display.name", "RndRsrv", false, OrderEntryStrings.DISPLAY_RANGE_STRING);

		addLayoutFieldDef("field.display.offset", "Discr Offset", false, OrderEntryStrings.DISPLAY_OFFSET_STRING);

		addLayoutFieldDef("field.priority", "Priority", false, OrderEntryStrings.PRIORITY_STRING);

		addLayoutFieldDef("field.pref.mm", "Pref MM", false, OrderEntryStrings.PREF_MM_STRING);

		addLayoutFieldDef("field.display.price", "Display Price", false, OrderEntryStrings.DISPLAY_PRICE_STRING);

		// Session field def

		addLayoutFieldDef("field.sessions", "Sessions", false, OrderEntryStrings.SESSION_STRING);

		// Cash/Margin button
		addLayoutFieldDef("button.account.type", "Cash/Margin", false, null);

		// Part/AON button
		addLayoutFieldDef("button.part", "Part/AON", false, null);

		// Solicited checkbox
		addLayoutFieldDef("checkbox.solicited", "Solicited", false, OrderEntryStrings.SOLICITED_STRING);

		// Proactive checkbox
		addLayoutFieldDef("checkbox.proactive", "Passive/Proactive", false, null);

		// Trade Types combo
		addLayoutFieldDef("field.tradeType.combo", "Pro Style - Trade Types (used with Send Button)", false, null);

		// Clear Button
		addLayoutFieldDef("button.clear", "Pro Style - Clear Button", true, OrderEntryStrings.CLEAR_BUTTON_STRING);

		// Send Button
		addLayoutFieldDef("button.send", "Pro Style - Send Button (used with Trade Types)", true, OrderEntryStrings.SEND_BUTTON_STRING);

		// market field def for Value field

		addLayoutFieldDef("market.field.value.preferred.currency", "Mkt Value (preferred currency)", false, "Value");

		// Both market value fields carry the label "Value". Only the key and the display name show
		// whether the preferred or the symbol trading currency is meant.
		addLayoutFieldDef("market.field.value.symbol.currency", "Mkt Value (symbol trading currency)", false, "Value");

		// market field def for %ADV field

		addLayoutFieldDef("market.field.%adv", "Mkt %ADV", false, "%ADV");

		// market field def for Change% field

		addLayoutFieldDef("market.field.change%", "Mkt Change%", false, "Chg%");

		// market field def for Size per $1M Shares field

		addLayoutFieldDef("market.field.$1m-shares", "Mkt $1M Shares", false, "Size/$1M");

		// Market field def for Volume field

		addLayoutFieldDef("market.field.volume", "Mkt Volume", false, "Volume");

		// Field def for Notional Value

		addLayoutFieldDef("field.notionalValue", "Notional Value", false, "Notional Value");

		// Field def for memo field
		addLayoutFieldDef("field.memo", MEMO_LABEL, false, MEMO_LABEL);

		// field def for custom text fields
		addLayoutFieldDef("field.custom.text1", "Custom Text 1", false, "Custom Text 1");
		addLayoutFieldDef("field.custom.text2", "Custom Text 2", false, "Custom Text 2");
		addLayoutFieldDef("field.custom.text3", "Custom Text 3", false, "Custom Text 3");

		// Field def for Sub Account field
		if (OESubAccountsData.isFeatureEnabled()) {
			// Sub Account is registered only when the feature is on at first initialisation. The
			// constant is used as both display name and label.
			addLayoutFieldDef("field.subAccount", SUB_ACCOUNT, false, SUB_ACCOUNT);
		}

		// Field def for "Pause Ticket" checkbox
		addLayoutFieldDef("checkbox.held", "Pause Checkbox", false, null);

		// Field def for special instructions field
		addLayoutFieldDef("field.special.instructions", "Special Handling Instructions", false, OrderEntryStrings.SPECIAL_HANDLING_INSTRUCTIONS_STRING);

		// Quantity calculator button
		addLayoutFieldDef("button.quantity.calculator", "Quantity Calculator", false, null);

		addLayoutFieldDef("field.short.locate", "Short Locate Field", false, "Short Locate");

		// Auto Borrow button
		if (AutoBorrowUtil.isAutoBorrowFeatureSupported()) {
			addLayoutFieldDef("button.auto.borrow", "Short Locate Auto Borrow Button", true, "Auto Locate");
		}

		// Registered only if the feature is supported when the map is first built. Otherwise the
		// checkbox is never offered for a layout.
		if (CreateTargetTicket.isCreateTargetFeatureSupported()) {
			addLayoutFieldDef("checkbox.create.target", "Create Target Checkbox", false, "Create Target");
		}

		if (ComplianceOverrideCheckBox.isAllowComplianceOverride()) {
			addLayoutFieldDef("checkbox.compliance.override", "Compliance Override Checkbox", false, OrderEntryStrings.COMPLIANCE_OVERRIDE);
		}

		// Field def for Account selector
		addLayoutFieldDef("field.account", OrderEntryStrings.ACCOUNT_STRING, false, OrderEntryStrings.ACCOUNT_STRING);

		// For Account and Ref. ID the display name and default label are the same text.
		addLayoutFieldDef("field.refid", "Ref. ID", false, "Ref. ID");

		if (OECustomTargetTicketDefs.isAllowTargetUrgency()) {
			addLayoutFieldDef("field.p72.dr.urgency", "Urgency Field", false, "Urgency");
		}

		if (TargetDetailPanel.hasTargetPluginDetailsPanel()) {
			addLayoutFieldDef("target.plugin.panel", "Target Plugin Panel", false, null);
		}

		// Pretrade Compliance
		if (supportPMSComplianceOrderPlugin()) {
			addLayoutFieldDef("field.pms.pretade.compliance.plugin", "Pretrade Compliance Panel", false, null);
		}

		// Both settlement labels come from OrderEntryConstants, which this class implements. Each
		// one serves as both display name and label.
		addLayoutFieldDef("field.settlement.currency", SETTLEMENT_CURRENCY_LABEL, false, SETTLEMENT_CURRENCY_LABEL);
		addLayoutFieldDef("field.settlementtype.combo", SETTLEMENT_TYPE_LABEL, false, SETTLEMENT_TYPE_LABEL);

		// This must stay the last statement. If a registration above throws, the flag stays false
		// and the next call starts over from the first field.
		layoutFieldDefMapInitialized = true;
	}

}
