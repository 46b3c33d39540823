/*
 * Defines the string keys that name the elements a custom order ticket layout can place, such as
 * input fields, checkboxes, radios, price and order buttons, toggles, keypads, market-data
 * readouts, option fields and target fields. The interface holds only constants, so it adds no
 * behavior, and implementing or referencing it gives one spelling for each key. Most keys are
 * dotted paths whose first segments give the element kind, such as "field.", "button.",
 * "toggle.button.", "price.button.", "checkbox.", "radio." and "market.field.". Two constants
 * holding equal strings cannot be told apart by value.
 */
package com.rentazo.fa.view.oe.customTicket.cm;

/**
 * Contains keys used to identify custom ticket fields
 */
public interface OECustomTicketFieldKeys {
    // special spacer element
    public static final String CTF_SPACER = "spacer";

    /**
     * Like the spacer key just above, "split" has no dot, which sets these two apart from every
     * key that follows.
     */
    public static final String CTF_SPLIT = "split";

    /**
     * The core order inputs start here; each value is "field." followed by the input's name, for
     * example "field.limit.price" for the limit price.
     */
    public static final String CTF_ACCOUNT_FIELD = "field.account";
    public static final String CTF_REF_ID_FIELD = "field.refid";
    public static final String CTF_CLRBKR_FIELD = "field.clrbkr";
    public static final String CTF_SYMBOL_FIELD = "field.symbol";
    /**
     * This key is "field.symbol" plus ".desc", so a plain prefix test on the symbol key also
     * matches the symbol description.
     */
    public static final String CTF_SYMBOL_DESC = "field.symbol.desc";
    public static final String CTF_DESTINATION_FIELD = "field.destination";
    public static final String CTF_BROKER_STRATEGY_FIELD = "field.broker.strategy";
    public static final String CTF_ORDER_TYPE_FIELD = "field.order.type";
    public static final String CTF_EXPIRE_FIELD = "field.expire";
    /**
     * The keypad key likewise begins with the text of the size key below, "field.size".
     */
    public static final String CTF_SIZE_KEYPAD = "field.size.keypad";
    public static final String CTF_SIZE_FIELD = "field.size";
    public static final String CTF_LIMIT_PRICE_FIELD = "field.limit.price";
    public static final String CTF_STOP_PRICE_FIELD = "field.stop.price";
    public static final String CTF_DISPLAY_SIZE_FIELD = "field.display";
    /**
     * Big-button variants append ".bigButton" to a base key, so "field.size" becomes
     * "field.size.bigButton"; the four variants cover size, limit price, stop price and display
     * size.
     */
    public static final String CTF_SIZE_FIELD_BIG = "field.size.bigButton";
    public static final String CTF_LIMIT_PRICE_FIELD_BIG = "field.limit.price.bigButton";
    public static final String CTF_STOP_PRICE_FIELD_BIG = "field.stop.price.bigButton";
    public static final String CTF_DISPLAY_SIZE_FIELD_BIG = "field.display.bigButton";
    /**
     * Side-specific limit price keys put "buy" or "sell" between "field." and "limit.price", and
     * the two below add ".bigButton" in the same way as above.
     */
    public static final String CTF_BUY_LIMIT_PRICE_FIELD = "field.buy.limit.price";
    public static final String CTF_SELL_LIMIT_PRICE_FIELD = "field.sell.limit.price";
    public static final String CTF_BUY_LIMIT_PRICE_FIELD_BIG = "field.buy.limit.price.bigButton";
    public static final String CTF_SELL_LIMIT_PRICE_FIELD_BIG = "field.sell.limit.price.bigButton";
    /**
     * The display price key shares the "field.display" stem with the display size key, whose whole
     * value is "field.display".
     */
    public static final String CTF_DISPLAY_PRICE_FIELD = "field.display.price";
    public static final String CTF_HELD_CHECKBOX = "checkbox.held";

    public static final String CTF_SPECIAL_INSTRUCTIONS = "field.special.instructions";

    /**
     * Free-text keys: one memo, three custom text keys numbered 1 to 3, and a sub-account key
     * whose last segment is in camel case.
     */
    public static final String CTF_MEMO_FIELD = "field.memo";
    public static final String CTF_CUSTOM_TEXT1 = "field.custom.text1";
    public static final String CTF_CUSTOM_TEXT2 = "field.custom.text2";
    public static final String CTF_CUSTOM_TEXT3 = "field.custom.text3";
    public static final String CTF_SUB_ACCOUNT = "field.subAccount";

    /**
     * Price buttons use a "price.button." prefix, with one key each for last, bid and ask.
     */
    public static final String CTF_LAST_PRICE_BUTTON = "price.button.last";
    public static final String CTF_BID_PRICE_BUTTON = "price.button.bid";
    public static final String CTF_ASK_PRICE_BUTTON = "price.button.ask";

    /**
     * Buy and sell order buttons come in four forms each: the plain button and the ones ending in
     * ".bid", ".ask" and ".mkt".
     */
    public static final String CTF_BUY_BUTTON = "button.buy";
    public static final String CTF_BUY_BID_BUTTON = "button.buy.bid";
    public static final String CTF_BUY_ASK_BUTTON = "button.buy.ask";
    public static final String CTF_BUY_MKT_BUTTON = "button.buy.mkt";
    public static final String CTF_SELL_BUTTON = "button.sell";
    public static final String CTF_SELL_BID_BUTTON = "button.sell.bid";
    public static final String CTF_SELL_ASK_BUTTON = "button.sell.ask";
    public static final String CTF_SELL_MKT_BUTTON = "button.sell.mkt";
    /**
     * The combined key "button.buy.sell" begins with the text "button.buy", so a prefix test on
     * the plain buy key matches it too.
     */
    public static final String CTF_BUY_SELL_BUTTON = "button.buy.sell";

    /**
     * Cancel, clear and send actions; the three cancel keys share the "button.cancel." prefix.
     */
    public static final String CTF_CANCEL_LAST_BUTTON = "button.cancel.last";
    public static final String CTF_CANCEL_ALL_BUTTON = "button.cancel.all";
    public static final String CTF_CANCEL_SYMBOL_BUTTON = "button.cancel.symbol";
    public static final String CTF_CLEAR_BUTTON = "button.clear";
    public static final String CTF_SEND_BUTTON = "button.send";

    /**
     * Market readout keys use a "market.field." prefix, and some of their segments contain "%",
     * "$" or "-", so these keys hold more than letters and dots.
     */
    public static final String CTF_MKT_FIELD_VALUE_PREF = "market.field.value.preferred.currency";
    /**
     * This key differs from the one above only in its last segments, which name the symbol
     * currency instead of the preferred currency.
     */
    public static final String CTF_MKT_FIELD_VALUE_TRADE = "market.field.value.symbol.currency";
    public static final String CTF_MKT_FIELD_ADV = "market.field.%adv";
    public static final String CTF_MKT_FIELD_VOLUME = "market.field.volume";
    public static final String CTF_MKT_FIELD_CHANGE = "market.field.change%";
    public static final String CTF_MKT_FIELD_SHARES1M = "market.field.$1m-shares";

    public static final String CTF_NOTIONAL_VALUE_FIELD = "field.notionalValue";

    public static final String CTF_TARGET_SUMMARY = "field.target.summary";

    public static final String CTF_CREATE_TARGET_CHECKBOX = "checkbox.create.target";
    public static final String CTF_COMPLIANCE_OVERRIDE_CHECKBOX = "checkbox.compliance.override";
    public static final String CTF_SETTLEMENT_CURRENCY = "field.settlement.currency";
    /**
     * Unlike its neighbours, this value has a single camel-case segment after "button.".
     */
    public static final String CTF_CHANGE_ORDER_BUTTON = "button.submitChangeOrder";
    public static final String CTF_COMMODITY_RISK_FIELD = "field.commodity.risk";
    public static final String CTF_TARGET_PLUGIN_PANEL = "target.plugin.panel";

    public static final String CTF_PEGGING_FIELD = "field.pegging";
    public static final String CTF_PEG_OFFSET_FIELD = "field.peg.offset";
    public static final String CTF_MIN_FILL_FIELD = "field.min.fill";

    /**
     * Toggle keys use a "toggle.button." prefix, with one key for each of buy, sell, buy cover and
     * sell short.
     */
    public static final String CTF_BUY_TOGGLE_BUTTON = "toggle.button.buy";
    public static final String CTF_SELL_TOGGLE_BUTTON = "toggle.button.sell";
    public static final String CTF_BUY_COVER_TOGGLE_BUTTON = "toggle.button.buycover";
    public static final String CTF_SELL_SHORT_TOGGLE_BUTTON = "toggle.button.sellshort";

    /**
     * Buy-cover buttons mirror the buy buttons with "buycover" in place of "buy", giving plain,
     * bid, ask and mkt forms; the sell-short group below does the same with "sellshort".
     */
    public static final String CTF_BUY_COVER_BUTTON = "button.buycover";
    public static final String CTF_BUY_COVER_BID_BUTTON = "button.buycover.bid";
    public static final String CTF_BUY_COVER_ASK_BUTTON = "button.buycover.ask";
    public static final String CTF_BUY_COVER_MKT_BUTTON = "button.buycover.mkt";

    public static final String CTF_SELL_SHORT_BUTTON = "button.sellshort";
    public static final String CTF_SELL_SHORT_BID_BUTTON = "button.sellshort.bid";
    public static final String CTF_SELL_SHORT_ASK_BUTTON = "button.sellshort.ask";
    public static final String CTF_SELL_SHORT_MKT_BUTTON = "button.sellshort.mkt";

    public static final String CTF_SSX_BUTTON = "button.ssx";

    public static final String CTF_QUANTITY_CALCULATOR = "button.quantity.calculator";
    public static final String CTF_TRADE_TYPE_COMBOBOX = "field.tradeType.combo";

    public static final String CTF_SHORT_LOCATE = "field.short.locate";
    public static final String CTF_AUTO_BORROW = "button.auto.borrow";
    public static final String CTF_SETTLEMENT_TYPE_COMBOBOX = "field.settlementtype.combo";

    /**
     * The display range and discretion offset constants hold "field.display.name" and
     * "field.display.offset", both under the same "field.display" stem as the display size key.
     */
    public static final String CTF_DISCR_QTY_FIELD = "field.disc.qty";
    public static final String CTF_DISPLAY_RANGE_FIELD = "field.display.name";
    public static final String CTF_DISCR_OFFSET_FIELD = "field.display.offset";
    public static final String CTF_PRIORITY_FIELD = "field.priority";
    public static final String CTF_PREF_MM_FIELD = "field.pref.mm";
    public static final String CTF_SESSIONS_FIELD = "field.sessions";
    public static final String CTF_ACCOUNT_TYPE_BUTTON = "button.account.type";
    public static final String CTF_PART_AON_BUTTON = "button.part";
    public static final String CTF_SOLICITED_CHECKBOX = "checkbox.solicited";
    public static final String CTF_PROACTIVE_CHECKBOX = "checkbox.proactive";
    // Options
    public static final String CTF_UNDERLIER_FIELD = "field.symbol";
    /**
     * The underlier constant just above holds "field.symbol", the same text as CTF_SYMBOL_FIELD,
     * so by value the two constants are one key; the expiration and strike keys sit under
     * "field.option.".
     */
    public static final String CTF_EXPIRATION_FIELD = "field.option.expiration";
    public static final String CTF_STRIKE_FIELD = "field.option.strike";
    /**
     * The style2 strike key extends the strike key with ".style2".
     */
    public static final String CTF_STRIKE_STYLE2_FIELD = "field.option.strike.style2";
    /**
     * Call/put selection has both a button key and a radio key, told apart by their "button." and
     * "radio." prefixes.
     */
    public static final String CTF_CALL_PUT_BUTTON = "button.call.put";
    public static final String CTF_CALL_PUT_RADIOS = "radio.call.put";
    public static final String CTF_OPTION_TYPE_INDICATOR = "field.optionTypeIndicator";
    public static final String CTF_POSITION_OPEN_CLOSE = "field.open.close.position";
    public static final String CTF_EQUITY_POSITION = "field.equity.position";

    public static final String CTF_FILL_COMBO = "field.fill.combo";
    public static final String CTF_ORDER_SUMMARY = "order.summary";

    public static final String CTF_BUY_SELL_RADIOS = "radio.buy.sell";

    /**
     * Option order buttons add ".open" or ".close" after the side, as in "button.sell.close".
     */
    public static final String CTF_BUY_OPEN_BUTTON = "button.buy.open";
    public static final String CTF_BUY_CLOSE_BUTTON = "button.buy.close";
    public static final String CTF_SELL_OPEN_BUTTON = "button.sell.open";
    public static final String CTF_SELL_CLOSE_BUTTON = "button.sell.close";

    /**
     * Price-and-position buttons give the side, then bid or ask, then open or close, as in
     * "button.buy.ask.open"; the group below ends in ".close".
     */
    public static final String CTF_BUY_BID_OPEN_BUTTON = "button.buy.bid.open";
    public static final String CTF_BUY_ASK_OPEN_BUTTON = "button.buy.ask.open";
    public static final String CTF_SELL_BID_OPEN_BUTTON = "button.sell.bid.open";
    public static final String CTF_SELL_ASK_OPEN_BUTTON = "button.sell.ask.open";

    public static final String CTF_BUY_BID_CLOSE_BUTTON = "button.buy.bid.close";
    public static final String CTF_BUY_ASK_CLOSE_BUTTON = "button.buy.ask.close";
    public static final String CTF_SELL_BID_CLOSE_BUTTON = "button.sell.bid.close";
    public static final String CTF_SELL_ASK_CLOSE_BUTTON = "button.sell.ask.close";

    public static final String CTF_SIDE_POSITION_COMBO = "field.side.position.combo";

    /**
     * The single-letter ".b" and ".a" segments extend the bid and ask price button keys,
     * "price.button.bid" and "price.button.ask".
     */
    public static final String CTF_BID_B_BUTTON = "price.button.bid.b";
    public static final String CTF_ASK_A_BUTTON = "price.button.ask.a";

    public static final String CTF_LME_METALS_BAR = "field.lme.metals.keypad";

    /**
     * The expire keypad key "field.expires.keypad" begins with "field.expire", the text of the
     * expire field key, so a prefix test on that key matches both.
     */
    public static final String CTF_LME_LOOKUP_BUTTON = "field.lme.lookup.button";
    public static final String CTF_ORDER_TYPE_KEYPAD = "field.ordertype.keypad";
    public static final String CTF_EXPIRE_KEYPAD = "field.expires.keypad";

    public static final String CTF_CANCEL_SELLS_BUTTON = "button.cancel.sells";
    public static final String CTF_CANCEL_BUYS_BUTTON = "button.cancel.buys";

    public static final String CTF_ORDER_SIZE_TYPE = "field.size.type";

    /**
     * Toggles for whole sides; their last segments are camel case, "buySides" and "sellSides".
     */
    public static final String CTF_BUY_SIDES_TOGGLE_BUTTON = "toggle.button.buySides";
    public static final String CTF_SELL_SIDES_TOGGLE_BUTTON = "toggle.button.sellSides";

    public static final String CTF_URGENCY = "field.p72.dr.urgency";

    // pms plugin
    public static final String CTF_PMS_PRETRADE_COMPLIANCE = "field.pms.pretade.compliance.plugin";

    // target fields
    public static final String CTF_ADD_REMOVE_TARGET = "field.target.addRemoveTarget";
    /**
     * Target keys share the "field.target." prefix, and include five custom keys numbered 1 to 5
     * below.
     */
    public static final String CTF_TARGET_PRICE_FIELD = "field.target.price";
    public static final String CTF_TARGET_DEST_ROUTE_FIELDS = "field.target.destRoutePanel";
    public static final String CTF_TARGET_DEST_FIELD = "field.target.destination";
    public static final String CTF_TARGET_ALGO_STRATEGY_FIELD = "field.target.algoStrategy";
    public static final String CTF_TARGET_ALGO_PARAMETERS_FIELD = "field.target.algoParameters";
    public static final String CTF_TARGET_CUSTOM1 = "field.target.custom1";
    public static final String CTF_TARGET_CUSTOM2 = "field.target.custom2";
    public static final String CTF_TARGET_CUSTOM3 = "field.target.custom3";
    public static final String CTF_TARGET_CUSTOM4 = "field.target.custom4";
    public static final String CTF_TARGET_CUSTOM5 = "field.target.custom5";
    public static final String CTF_TARGET_URGENCY = "field.target.urgency";
    public static final String CTF_TARGET_USER_STRATEGY = "field.target.userStrategy";
    public static final String CTF_TARGET_REASON_CODE = "field.target.reasonCode";
    public static final String CTF_TARGET_TRADE_RATIONALE = "field.target.tradeRationale";
    public static final String CTF_TARGET_SCHONFELD_PORTFOLIO = "field.target.schonfeld.portfolio";
    public static final String CTF_TARGET_SCHONFELD_MANAGER = "field.target.schonfeld.manager";
    public static final String CTF_TARGET_SCHONFELD_FUND = "field.target.schonfeld.fund";
    public static final String CTF_TARGET_PORTFOLIO = "field.target.portfolio";
    public static final String CTF_TARGET_HEDGE = "field.target.hedge";
    public static final String CTF_TARGET_ENTERED_BY = "field.target.enteredby";
    /**
     * These two values keep capital letters, "UserNameRef" and "StrategyRef", so a case-sensitive
     * comparison has to use that exact case.
     */
    public static final String CTF_TARGET_USERNAME_REF = "field.target.UserNameRef";
    public static final String CTF_TARGET_STRATEGY_REF = "field.target.StrategyRef";
    /**
     * The notes and currency keys sit directly under "field." rather than "field.target.".
     */
    public static final String CTF_INTERNAL_NOTES = "field.internal.notes";
    public static final String CTF_EXTERNAL_NOTES = "field.external.notes";
    public static final String CTF_CURRENCY = "field.currency";

}
