/*
 * Holds order-entry preferences as string properties at two levels: one global Properties object,
 * and per-exchange OrderDefaultSet objects kept in concurrent maps, plus a forex set created on
 * first use. Reads and writes go through findProperties, which picks the global level for a null
 * key and a set's own Properties otherwise; the typed getters then parse those strings and fall
 * back to a supplied value. Symbol data is mapped to a set key by walking the
 * security-and-exchange lists, and a set missing from the cache is derived by cloning a related
 * one. Construction and reset seed values in a fixed order: ticket defaults, global values, one
 * empty set per exchange, then legacy global keys copied into two sets. Static helpers push
 * number, currency, time and theme-font formats into shared field classes, log verification
 * preferences and compare two instances key by key.
 */
package com.rentazo.fa.data.oe.settings;

import com.google.common.collect.ImmutableSet;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.PortfolioData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.analytics.AnalyticsField;
import com.rentazo.fa.data.laf.LAFFont;
import com.rentazo.fa.data.oe.OEDataUtil;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDiscretePrice;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldQuantity;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.fields.AverageFields;
import com.rentazo.fa.data.oe.fields.CloseFields;
import com.rentazo.fa.data.oe.fields.HistoryFields;
import com.rentazo.fa.data.oe.fields.LogFields;
import com.rentazo.fa.data.oe.fields.OpenFields;
import com.rentazo.fa.data.oe.fields.PendingFields;
import com.rentazo.fa.data.oe.fields.SummaryFields;
import com.rentazo.fa.data.oe.securitiesAndExchanges.SecuritiesAndExchanges;
import com.rentazo.fa.data.oe.securitiesAndExchanges.SecurityAndExchange;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.bus.SystemBus;
import com.rentazo.fa.data.tm.format.ConfigureDecimalFormat;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JLabel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings container whose instance state is the global Properties, the two set maps, the forex
 * set and two lists; the many String constants are the property keys and fixed values that callers
 * and the methods below use to address that state.
 */
public class OrderEntryDefaults implements OrderEntryConstants
{
	/**
	 * Shared by every instance and resolved during class loading, so the resource bundle must be
	 * available before this class is first touched; the display-name constants below and the
	 * verification label further down read from it at that time.
	 */
	protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	/**
	 * These three display names are looked up once and paired with the "stocks.", "options." and
	 * "futures." ids when reset builds the profit-and-loss security list.
	 */
	public static final String PANDL_SECURITY_STOCKS = theStringBundle.getString("PL_SecurityStocks");
	public static final String PANDL_SECURITY_OPTIONS = theStringBundle.getString("PL_SecurityOptions");
	public static final String PANDL_SECURITY_FUTURES = theStringBundle.getString("PL_SecurityFutures");
	/**
	 * used in the order defaults service conbo.
	 */
	public static final String NO_SERVICE = "none";
	/**
	 * the naming convention of values is formatted as "oe." followed by context, followed by "key" or "default" followed by "." and the particular element
	 */
	public static final String SIZE_ADJUST_AMT_KEY = "oe.key.size";
	public static final String DISPLAY_SIZE_AMT_KEY = "oe.key.displaySize";
	public static final String SIZE_START_AMT_KEY = "oe.key.initialSize";
	public static final String ORDER_TYPE_KEY = "oe.key.orderType";
	public static final String PART_KEY = "oe.key.part";
	public static final String TIF_KEY = "oe.key.tif";
	public static final String OTC_DEST_KEY = "oe.key.otcDestination";
	public static final String LISTED_DEST_KEY = "oe.key.listedDestination";
	public static final String ACCOUNT_NAME = "oe.account.name";
	public static final String FRACTIONAL_ADJUST_AMT_KEY = "oe.key.fractionalAdjustAmount";
	public static final String DECIMAL_ADJUST_AMT_KEY = "oe.key.decimalAdjustAmount";
	public static final String INCREMENT_TYPE_KEY = "oe.key.incrementType";
	public static final String REQUIRE_PASS_KEY = "oe.key.requirePassword";
	public static final String REQUIRE_VERIFICATION_KEY = "oe.key.requireVerification";
	public static final String REQUIRE_VERIFICATION_ALL_ORDERS_KEY = "oe.key.requireVerification.allOrders";
	public static final String REQUIRE_VERIFICATION_FUTURE_SPREADS_KEY = "oe.key.requireVerification.futureSpreads";
	public static final String REQUIRE_VERIFICATION_ON_ORDER_MODIFY_KEY = "oe.key.requireVerification.onOrderModify";
	public static final String REQUIRE_VERIFICATION_CANCEL_KEY = "oe.key.requireVerification.cancels";
	public static final String INCOMING_PRICE_VERIFICATION_PERCENT_KEY = "oe.key.incomingPriceVerificationPercent";
	public static final String REQUIRE_INCOMING_PRICE_VERIFICATION_PERCENT_KEY = "oe.key.requireIncomingPriceVerificationPercent";
	public static final String REQUIRE_PRICE_VERIFICATION_KEY = "oe.key.requirePriceVerification";
	public static final String DO_NOT_ALERT_OUT_OF_MONEY_KEY = "oe.key.doNotAlertOutOfMoney";
	public static final String PRICE_VERIFICATION_PERCENT_KEY = "oe.key.priceVerificationPercent";
	public static final String REQUIRE_TICK_VERIFICATION_KEY = "oe.key.requireTickVerification";
	public static final String DO_NOT_ALERT_OUT_OF_MONEY_TICK_KEY = "oe.key.doNotAlertOutOfMoneyTick";
	public static final String PRICE_VERIFICATION_TICK_KEY = "oe.key.priceVerificationTick";
	public static final String REQUIRE_SIZE_VERIFICATION_KEY = "oe.key.requireSizeVerification";
	public static final String REQUIRE_OPTIONS_SIZE_VERIFICATION_KEY = "oe.key.requireSizeVerification.options";
	public static final String REQUIRE_FUTURES_SIZE_VERIFICATION_KEY = "oe.key.requireSizeVerification.futures";
	public static final String REQUIRE_FX_SIZE_VERIFICATION_KEY = "oe.key.requireSizeVerification.fx";
	public static final String REQUIRE_FRONT_END_HARD_STOP_KEY = "oe.key.requireSizeVerification.frontEndHardStop";
	public static final String REQUIRE_PENCE_POUNDS_VERIFICATION_KEY = "oe.key.requirePencePoundsVerification";
	public static final String VERIFY_PAST_FIRST_NOTICE_DATE = "oe.key.verifyPastFirstNoticeDate";
	public static final String VERIFY_PAST_FIRST_NOTICE_DATE_WARN = "oe.key.verifyPastFirstNoticeDateWarn";
	public static final String VERIFY_PAST_FIRST_NOTICE_DATE_HARD_STOP = "oe.key.verifyPastFirstNoticeDateHardStop";
	public static final String VERIFY_PAST_FIRST_NOTICE_DATE_DAYS_BEFORE = "oe.key.verifyPastFirstNoticeDateDaysBefore";
	public static final String VERIFY_MODIFY_SERIES = "oe.key.verifyModifySeries";
	public static final String VERIFY_MODIFY_SERIES_ALL_ORDERS = "oe.key.verifyModifySeriesAllOrders";
	public static final String VERIFY_MODIFY_SERIES_SINGLE_ORDER = "oe.key.verifyModifySeriesSingleOrder";
	public static final String DEPTH_TRADING_OVERRIDES_ENABLED_KEY = "oe.key.depthTradingOverride.enabled";
	/**
	 * Begins with a dot, in the same way as ORDER_KEY and WIDTHS_KEY, so it forms a full key when
	 * appended to a base key rather than standing alone.
	 */
	public static final String DEPTH_TRADING_OVERRIDE_SUFFIX_KEY = ".depthTradingOverride";
	public static final String CLOSE_ON_ERROR_KEY = "oe.key.closeonerror";
	public static final String SHORT_LOCATE_ALL = "oe.key.shortlocateall";
	public static final String REQUIRE_CONFIRMATION_ON_CURRENCY_AMOUNT_KEY = "oe.key.requireCurrencyAmountVerification";
	public static final String REQUIRE_ORDER_PRICE_VERIFICATION_KEY = "oe.key.requireOrderPriceVerification";
	public static final String CURRENCY_LIMITS_KEY = "oe.key.currencyLimits";
	public static final String SIZE_VERIFICATION_AMOUNT_KEY = "oe.key.sizeVerificationAmount";
	public static final String OPTIONS_SIZE_VERIFICATION_AMOUNT_KEY = "oe.key.sizeVerificationAmount.options";
	public static final String FUTURES_SIZE_VERIFICATION_AMOUNT_KEY = "oe.key.sizeVerificationAmount.futures";
	public static final String FX_SIZE_VERIFICATION_AMOUNT_KEY = "oe.key.sizeVerificationAmount.fx";
	public static final String FRONT_END_HARD_STOP_AMOUNT_KEY = "oe.key.sizeVerificationAmount.frontEndHardStop";
	public static final String REQUIRE_VERIFICATION_EDIT_DIFF_USER_ORDER = "oe.key.requireVerificationToEditDiffUsersOrder";
	public static final String ODD_LOT_ORDER_VERIFICATION_KEY = "oe.key.oddLotOrderVerification";
	public static final String DUPLICATE_ORDER_VERIFICATION = "oe.key.duplicateOrderVerification";
	public static final String PRICE_LINK_KEY = "oe.key.priceLink";
	public static final String CHANGE_ORDER_ENABLED_KEY = "oe.key.changeOrder.enabled";
	public static final String SERVICE_KEY = "oe.key.services";
	public static final String ORDER_ENTRY_LOG_SAVED_AFTER_HELD_KEY = "oe.key.order.entry.log.saved.after.held.enhancement";
	public static final String ORDER_ENTRY_LOG_KEY = "oe.key.order.entry.log";
	public static final String HISTORY_LOG_START_DATE_KEY = "oe.key.history.log.start.date";
	public static final String HISTORY_LOG_END_DATE_KEY = "oe.key.history.log.end.date";
	public static final String SINGLE_CLICK_CYCLING_KEY = "oe.key.single.click.cycling";
	public static final String CYCLE_QTY_TO_ORDER_KEY = "oe.key.cycle.qty.to.order";
	public static final String CYCLE_CONTRA_SIDE_TO_ORDER_KEY = "oe.key.cycle.contraSide.to.order";
	public static final String CYCLE_POSITION_REFID_TO_ORDER_KEY = "oe.key.cycle.position.refId.to.order";
	public static final String CYCLE_POSITION_ACCT_TO_ORDER_KEY = "oe.key.cycle.position.account.to.order";
	public static final String VIEWS_SHOW_BANNERS_LID	= "oev.pref.views.show.banners.lid";

	public static final String ACCOUNT_LINKING_KEY = "oe.key.account.linking";
	public static final String ACCOUNT_TYPE_KEY = "oe.key.accountType";
	/**
	 * The four reference-id keys must keep their exact spelling, since properties already written
	 * under these strings are read back only by identical keys.
	 */
	public static final String REFERENCE_ID_DISPLAY = "oe.key.refrence.id.display";
	public static final String REFERENCE_ID_KEY = "oe.key.refrence.id";
	public static final String REFERENCE_ID_ALLOW_EDIT_ON_CONFIRM = "oe.key.refrence.id.allow.edit";
	public static final String REFERENCE_ID_ALLOW_EDIT_CB = "oe.key.refrence.id.allow.edit.cb";

	public static final String PRETRADE_PERCENT_ADV_KEY = "oe.key.pretrade.percent.adv";
	public static final String PRETRADE_PERCENT_ADV_ENABLED_KEY = "oe.key.pretrade.percent.adv.enabled";
	public static final String PRETRADE_PERCENT_ERV_KEY = "oe.key.pretrade.percent.erv";
	public static final String PRETRADE_PERCENT_ERV_ENABLED_KEY = "oe.key.pretrade.percent.erv.enabled";
	public static final String PRETRADE_VOLAVEPERCENTW_KEY = "oe.key.pretrade.volavepercentw";
	public static final String PRETRADE_VOLAVEPERCENTW_ENABLED_KEY = "oe.key.pretrade.volavepercentw.enabled";
	public static final String PRETRADE_SPREADCOST_AFTERHOURS = "oe.key.pretrade.spreadcost.afterhours";
	public static final String PRETRADE_DEFAULT_SPECIFIED_POV = "oe.key.pretrade.default.specified.pov";
	public static final String PRETRADE_JPMA_START_TIME = "oe.key.pretrade.jpma.start.time";
	public static final String PRETRADE_JPMA_END_TIME = "oe.key.pretrade.jpma.end.time";
	public static final String PRETRADE_JPMA_STRATEGY = "oe.key.pretrade.jpma.strategy";
	public static final String PRETRADE_JPMA_POV = "oe.key.pretrade.jpma.pov";
	public static final String ACCOUNT_FONT_NAME = "account.font.name";
	public static final String ACCOUNT_FONT_STYLE = "account.font.style";
	public static final String ACCOUNT_FONT_SIZE = "account.font.size";
	/**
	 * Appended to a view id to form the key for that view's column order; initDefaults stores, for
	 * example, "account.view.log" + ORDER_KEY, which is "account.view.log.order".
	 */
	public static final String ORDER_KEY = ".order";
	public static final String WIDTHS_KEY = ".widths";
	public static final String TAB_ID_KEY = "default.tab";

	public static final String COLOR_WHOLE_ROW = "account.view.colorWholeRow";
	public static final String COLOR_CUSTOM_ROW = "account.view.colorCustomRow";
	public static final String BACKGROUND_COLOR = "account.view.backgroundColor";
	public static final String FOREGROUND_COLOR = "account.view.foregroundColor";
	public static final String FOREGROUND_ORDER_COLOR = "account.view.foregroundOrderColor";
	public static final String FOREGROUND_CUSTOM_SYMBOL_COLOR = "account.view.foregroundCustomSymbolColor";
	public static final String FOREGROUND_POSITIVE_PL_COLOR = "account.view.foregroundColor.pos.pl";
	public static final String FOREGROUND_NEGATIVE_PL_COLOR = "account.view.foregroundColor.neg.pl";
	public static final String BACKGROUND_POSITIVE_PL_COLOR = "account.view.backgroundColor.pos.pl";
	public static final String BACKGROUND_NEGATIVE_PL_COLOR = "account.view.backgroundColor.neg.pl";
	/**
	 * the naming convention of values is formatted as "oe." followed by context, followed by "key" or "default" or "view" followed by "." and the particular element
	 */
	public static final String SHOW_STOCK_VIEW_TYPE = "oe.view.viewType";
	public static final String STOCK_VIEW_CUSTOM_TICKET_KEY = "oe.view.customTicketKey";
	public static final String USE_AUTOTAB = "oe.view.autotab";
	public static final String USE_SPLITBUTTON = "oe.view.splitbutton";
	public static final String OPTIONS_LAYOUT_STYLE = "oe.view.optionsLayoutStyle";
	public static final String OPTIONS_VIEW_CUSTOM_TICKET_KEY = "oe.view.options.customTicketKey";
	public static final String RESTRICTION_LAYOUT_STYLE = "oe.view.restrictionLayoutStyle";
	public static final String SHOW_OPTIONS_CONFIRM = "oe.view.showOptionsConfirm";
	public static final String HIDE_CMTA = "oe.view.hideCMTA";
	public static final String HIDE_CLR_BROKER = "oe.view.hideClrBroker";
	public static final String SAVE_OPTION_IN_LAYOUT = "oe.view.options.saveOptionInLayout";
	public static final String CYCLE_OPTION_OUTBOUND = "oe.view.options.cycleOptionOutbound";
	public static final String LOAD_AFTER_MARKET = "oe.view.load.price.market.close";
	public static final String SHOW_CANCEL_LAST = "oe.view.showCancelLast";
	public static final String SHOW_CANCEL_SYMBOL = "oe.view.showCancelSymbol";
	public static final String SHOW_CANCEL_ALL = "oe.view.showCancelAll";
	public static final String SHOW_BUY = "oe.view.showBuy";
	public static final String SHOW_SELL = "oe.view.showSell";
	public static final String SHOW_SELLSHORT = "oe.view.showSellShort";
	public static final String SHOW_SSX = "oe.view.showSSX";
	public static final String SHOW_BUYCOVER = "oe.view.buyCover";
	public static final String STOCK_QTY_PAD_VALUE = "oe.view.stock.qtyPadValue";
	public static final String SHOW_NUMERIC_GROUP_SEPARATOR = "oe.view.numeric.format.group.separator";
	public static final String SHOW_NUMERIC_NEGATIVE_PARENTHESES = "oe.view.numeric.format.neg.paren";
	public static final String HIDE_DECIMAL_PRECISION = "oe.hide.decimal.precision";
	/**
	 * the naming convention of values is formatted as "oe." followed by context, followed by "key" or "default" or "view" followed by "." and the particular element
	 */
	public static final String FUTURES_VIEW_STYLE = "oe.view.futures.viewStyle";
	/**
	 * order entry pre-defined ticket types
	 */
	public static final String FUTURES_VIEW_STYLEA = "styleA";
	/**
	 * The futures and clickpad style constants hold the same strings as STYLEA, STYLEB, STYLEC and
	 * STYLECUSTOM, so a stored style value compares equal whichever of these constants a caller
	 * uses.
	 */
	public static final String FUTURES_VIEW_STYLEB = "styleB";
	public static final String FUTURES_VIEW_STYLEC = "styleC";
	public static final String FUTURES_VIEW_STYLE_CUSTOM = "styleCustom";
	public static final String FUTURES_VIEW_CUSTOM_TICKET_KEY = "oe.view.futures.customTicketKey";
	public static final String FUTURES_SHOW_BID_ASK = "oe.view.futures.showBidAsk";
	public static final String FUTURES_SHOW_BUY_SELL_RADIO = "oe.view.futures.showBuySellRadio";
	public static final String FUTURES_IS_BUY_SELECTED = "oe.view.futures.selectBuy";
	public static final String FUTURES_MOUSE_INCREMENTS = "oe.view.futures.mouseIncrements";
	public static final String FUTURES_QTY_PAD_VALUE = "oe.view.futures.qtyPadValue";

	/**
	 * the naming convention of values is formatted as "oe." followed by context, followed by "key" or "default" or "view" followed by "." and the particular element
	 */
	public static final String CLICKPAD_VIEW_STYLE = "oe.view.clickpad.viewStyle";
	/**
	 * order entry pre-defined ticket types
	 */
	public static final String CLICKPAD_VIEW_STYLEA = "styleA";
	public static final String CLICKPAD_VIEW_STYLEAOPTIONS = "styleAOptions";
	public static final String CLICKPAD_VIEW_STYLEB = "styleB";
	public static final String CLICKPAD_VIEW_STYLEC = "styleC";
	public static final String CLICKPAD_VIEW_STYLE_CUSTOM = "styleCustom";
	public static final String CLICKPAD_VIEW_CUSTOM_TICKET_KEY = "oe.view.clickpad.customTicketKey";
	public static final String CLICKPAD_MOUSE_INCREMENTS = "oe.view.clickpad.mouseIncrements";
	public static final String CLICKPAD_QTY_PAD_VALUE = "oe.view.clickpad.qtyPadValue";

	/**
	 * resetOrderTicketDefaults joins these ticket types to the parent-frame prefixes, giving
	 * prefixes such as "orderparentf.stocks", to which the ticket action keys are appended after a
	 * dot.
	 */
	public static final String TICKET_TYPE_STOCKS = "stocks";
	public static final String TICKET_TYPE_OPTIONS = "options";
	public static final String TICKET_TYPE_FUTURES = "futures";
	public static final String TICKET_TYPE_CLICKPAD = "clickpad";


	/**
	 * Used only as suffixes: resetTicketActionDefaults builds keys such as
	 * "orderparentf.stocks.ticket.action.show.left" from them, so a single constant addresses six
	 * separate properties.
	 */
	public static final String TICKET_SHOW_LEFT_ACTION_PANEL = "ticket.action.show.left";
	public static final String TICKET_SHOW_RIGHT_ACTION_PANEL = "ticket.action.show.right";
	public static final String TICKET_SHOW_TOP_ACTION_PANEL = "ticket.action.show.top";
	public static final String TICKET_SHOW_BOTTOM_ACTION_PANEL = "ticket.action.show.bottom";

	public static final String TICKET_SWAP_LEFT_ACTION_PANEL = "ticket.action.swap.left";
	public static final String TICKET_SWAP_RIGHT_ACTION_PANEL = "ticket.action.swap.right";
	public static final String TICKET_SWAP_TOP_ACTION_PANEL = "ticket.action.swap.top";
	public static final String TICKET_SWAP_BOTTOM_ACTION_PANEL = "ticket.action.swap.bottom";

	/**
	 * The font keys are passed as name, style and size key triples to putFont; the theme flag and
	 * the screen resolution are stored under the name key plus "FontUseThemeFont" and the size key
	 * plus "Dpi".
	 */
	public static final String TICKET_ACTION_FONT_PANEL = "ticket.action.font";
	public static final String TICKET_ACTION_FONT_SIZE_PANEL = "ticket.action.font.size";
	public static final String TICKET_ACTION_FONT_STYLE_PANEL = "ticket.action.font.style";
	public static final String TICKET_ACTION_FONT_LIST_PANEL = "ticket.action.font.list";
	public static final String TICKET_ACTION_FONT_LIST_SIZE_PANEL = "ticket.action.font.list.size";
	public static final String TICKET_ACTION_FONT_LIST_STYLE_PANEL = "ticket.action.font.list.style";

	/**
	 * Account View
	 */
	public static final String ACCOUNT_SHOW_OVERNIGHT_ONLY = "account.view.show.overnight.only";
	public static final String ACCOUNT_SHOW_DONE_AWAY_ONLY = "account.view.show.done.away.only";
	public static final String ACCOUNT_GROUPBY_SYMBOL_SIDE_DESTINATION = "account.view.group.by.symbol.side.destination";
	public static final String ACCOUNT_GROUPBY_ORIGINAL_ORDER_ID = "account.view.group.by.original.order.id";


	public static final String ACCOUNT_SHOW_SUMMARY = "account.view.show.summary";
	public static final String ACCOUNT_SHOW_ORDER_LOG = "account.view.show.order.log";
	public static final String ACCOUNT_SHOW_PENDING = "account.view.show.pending";
	public static final String ACCOUNT_SHOW_HISTORY = "account.view.show.history";
	public static final String ACCOUNT_SHOW_OPEN_POS = "account.view.show.open.pos";
	public static final String ACCOUNT_SHOW_CLOSED_POS = "account.view.show.closed.pos";
	public static final String ACCOUNT_SHOW_AVERAGE_PRICES = "account.view.show.average.prices";
	public static final String ACCOUNT_SHOW_BASKET_ORDERS = "account.view.pending.show.basket.orders";

	public static final String ACCOUNT_SHOW_VERT_GRID = "account.view.show.vert.grid";
	public static final String ACCOUNT_SHOW_HORZ_GRID = "account.view.show.horz.grid";

	public static final String ACCOUNT_ORDER_LOG_NAME = "account.view.order.log.name";
	public static final String ACCOUNT_ORDERS_PENDING_NAME = "account.view.orders.pending.name";
	public static final String ACCOUNT_TRADE_HISTORY_NAME = "account.view.trade.history.name";
	public static final String ACCOUNT_OPEN_POSITIONS_NAME = "account.view.open.positions.name";
	public static final String ACCOUNT_CLOSED_POSITIONS_NAME = "account.view.closed.positions.name";
	public static final String ACCOUNT_AVERAGE_PRICES_NAME = "account.view.average.prices.name";
	public static final String ACCOUNT_SUMMARY_NAME = "account.view.summary.name";

	public static final String ACCOUNT_FILTER_SHOW_USERNAME = "account.view.filter.show.username";
	public static final String ACCOUNT_FILTER_SHOW_DEST = "account.view.filter.show.dest";
	public static final String ACCOUNT_FILTER_SHOW_REFID = "account.view.filter.show.refid";
	public static final String ACCOUNT_FILTER_SHOW_MAINORDERID = "account.view.filter.show.mainorderid";
	public static final String ACCOUNT_FILTER_SHOW_EXCHANGE = "account.view.filter.show.exchange";
	public static final String ACCOUNT_FILTER_SHOW_BANNERS = "account.view.filter.show.banners";

	public static final String POSITIONS_FILTER_SHOW_USERNAME = "positions.view.filter.show.username";
	public static final String POSITIONS_FILTER_SHOW_OTHER = "positions.view.filter.show.other";

	public static final String CURRENCY_USE = "oe.currency.boolean.use";
	public static final String CURRENCY_ID = "oe.currency.string.id";


	public static final String ORDER_TICKET_DEFAULT_PRICES_PREFS = "OrderTicketDefaultPrices";
	public static final String ORDER_TICKET_USE_GLOBAL_DEFAULT_PRICES_PREFS = "use.global.default_prices";

	public static final String BUY_PRICE_ID = "buy.cover.price";
	public static final String SELL_PRICE_ID = "sell.short.price";
	public static final String NO_SIDE_PRICE_ID = "no.side.price";
	public static final String RESET_PRICE_ON_SIDE_CHANGE = "reset.price.on.side.change";
	public static final String OPTION_SPREAD_PRICE_ID = "option.spread.price";


	public static final String OPTION_STRATEGY_PREFERENCES = "OPTION_STRATEGY_PREFERENCES";
	public static final String OPTION_STRATEGY_REF_ID_LEG_SETTING_NAME = "refidonlegs";

	/**
	 * Values, not keys: resetOrderTicketDefaults stores "last" under PRICE_LINK_KEY, and
	 * "true"/"false" are the strings that Boolean.valueOf in getBooleanProperty reads back.
	 */
	public static final String LAST_VALUE = "last";
	public static final String BID_VALUE = "bid";
	public static final String ASK_VALUE = "ask";
	public static final String MID_VALUE = "mid";
	public static final String FRACTIONAL_VALUE = "fractional";
	public static final String DECIMAL_VALUE = "decimal";
	public static final String FALSE_VALUE = "false";
	public static final String TRUE_VALUE = "true";
	public static final String STYLEA = "styleA";
	public static final String STYLEB = "styleB";
	public static final String STYLEC = "styleC";
	public static final String STYLECUSTOM = "styleCustom";
	public static final String PART_VALUE = "part";
	public static final String AON_VALUE = "aon";
	/**
	 * Account View constants
	 */
	public static final String LOG_VIEW_ID = "account.view.log";
	public static final String HISTORY_VIEW_ID = "account.view.history";
	public static final String PENDING_VIEW_ID = "account.view.pending";
	public static final String OPEN_ORDERS_VIEW_ID = "account.view.orders.open";
	public static final String CLOSED_ORDERS_VIEW_ID = "account.view.orders.closed";
	public static final String AVERAGE_VIEW_ID = "account.view.average";
	public static final String GRID_SUMMARY_VIEW_ID = "account.view.summary.grid";
	public static final String POSITION_VIEW_ID = "position.view";
	public static final String POSITION_GRID_SUMMARY_VIEW_ID = "position.view.summary.grid";


	public static final String ACCOUNT_VIEW_DIVIDER_TREE = "account.view.divider.tree";
	public static final String ACCOUNT_VIEW_DIVIDER_SUMMARY = "account.view.divider.summary";
	public static final String ACCOUNT_VIEW_WIDTH = "account.view.width";
	public static final String ACCOUNT_VIEW_HEIGHT = "account.view.height";

	public static final String SHOW_LEFT_ACTION_PANEL = "account.view.action.show.left";
	public static final String SHOW_RIGHT_ACTION_PANEL = "account.view.action.show.right";
	public static final String SHOW_TOP_ACTION_PANEL = "account.view.action.show.top";
	public static final String SHOW_BOTTOM_ACTION_PANEL = "account.view.action.show.bottom";
	public static final String ACTION_PANEL_FONT = "account.view.action.font";
	public static final String ACTION_PANEL_FONT_SIZE = "account.view.action.font.size";
	public static final String ACTION_PANEL_FONT_STYLE = "account.view.action.font.style";
	public static final String ACTION_PANEL_FONT_LIST = "account.view.action.font.list";
	public static final String ACTION_PANEL_FONT_LIST_SIZE = "account.view.action.font.list.size";
	public static final String ACTION_PANEL_FONT_LIST_STYLE = "account.view.action.font.list.style";


	public static final String DISABLE_ROUNDING = "account.view.closePosition.disable.rounding";
	public static final String CLOSE_POSITION_PERCENT1 = "account.view.closePosition.percent1";
	public static final String CLOSE_POSITION_PERCENT2 = "account.view.closePosition.percent2";
	public static final String CLOSE_POSITION_PERCENT3 = "account.view.closePosition.percent3";
	public static final String CLOSE_POSITION_PERCENT4 = "account.view.closePosition.percent4";
	public static final String CLOSE_POSITION_OTC_DEST = "account.view.closePosition.otc";
	public static final String CLOSE_POSITION_LISTED_DEST = "account.view.closePosition.listed";
	public static final String CLOSE_POSITION_OPTIONS_DEST = "account.view.closePosition.options";
	public static final String CLOSE_POSITION_FUTURES_DEST = "account.view.closePosition.futures";
	public static final String CLOSE_POSITION_TOTAL_SHARES = "account.view.closePosition.total";
	public static final String CLOSE_POSITION_OVERRIDE = "account.view.closePosition.override";
	public static final String OVERRIDE_NO_SEND = "account.view.closePosition.override.noSend";
	public static final String OVERRIDE_CLOSE_ENTIRE = "account.view.closePosition.override.closeEntire";




	/**
	 * Each choice of price source for profit and loss has its own key; the security ids below end
	 * with a dot so they can serve as key prefixes.
	 */
	public static final String PANDL_LASTPREPOST_BIDASKDURING = "account.view.pandl.lastPrePostBidAskDuring";
	public static final String PANDL_BIDSHORT_ASKLONG = "account.view.pandl.bidShortAskLong";
	public static final String PANDL_LAST_ONLY = "account.view.pandl.last";
	public static final String PANDL_MID_ONLY = "account.view.pandl.mid";
	public static final String PANDL_LAST_PLUS_ONLY = "account.view.pandl.last+";

	public static final String TREAT_SELL_WITHOUT_AS_SHORT = "position.view.treat.sell.without.as.short";
	/**
	 * getProfitAndLossCalculationId returns one of these three ids; "stocks." is the result
	 * whenever the symbol cannot be resolved.
	 */
	public static final String PANDL_SECURITY_STOCKS_ID = "stocks.";
	public static final String PANDL_SECURITY_OPTIONS_ID = "options.";
	public static final String PANDL_SECURITY_FUTURES_ID = "futures.";
	public static final String QUANTITY_CALCULATOR_IS_VALUE_SELECTED = "quantity.calculator.is.value.selected";
	public static final String QUANTITY_CALCULATOR_PRICE_SELECTION = "quantity.calculator.price.selection";
	public static final String QUANTITY_CALCULATOR_CURRENCY = "quantity.calculator.currency";
	public static final String QUANTITY_CALCULATOR_WIDTH = "quantity.calculator.width";
	public static final String QUANTITY_CALCULATOR_HEIGHT = "quantity.calculator.height";
	public static final String QUANTITY_CALCULATOR_LOCATION_X = "quantity.calculator.location.x";
	public static final String QUANTITY_CALCULATOR_LOCATION_Y = "quantity.calculator.location.y";
	public static final String QUANTITY_CALCULATOR_CURRENCY_OR_BPS_VALUE = "quantity.calculator.currency.or.bps.value";
	public static final String QUANTITY_CALCULATOR_IS_BUY_SIDE_SELECTED = "quantity.calculator.is.buy.side.selected";
	public static final String WRAPPIING_TABLE_HEADERS = "preference.defaults.wrappingTableHeaders";
	public static final String DONE_AWAY_SHOW_FILL_SIZE = "preference.defaults.doneAway.show.fillSize";
	public static final String DONE_AWAY_CLEAR_ORDERS = "preference.defaults.doneAway.clearOrders";
	public static final String REMOVE_MASS_CANCEL = "preference.defaults.account.remove.cancel.menuItems";
	public static final String SHOW_USER_NAME_TOOL_TIP = "preference.defaults.account.show.user.name.tool.tip";
	public static final String EDIT_SIZE_IN_CHANGE_ORDERS = "preference.defaults.changeOrder.editSize";
	public static final String EDIT_LEAVES_IN_CHANGE_ORDERS = "preference.defaults.changeOrder.editLeaves";
	public static final String EDIT_SIZE_OR_LEAVES_IN_CHANGE_ORDERS = "preference.defaults.changeOrder.editSizeLeaves";
	public static final String CENTER_CHANGE_TICKET_ON_SCREEN = "preference.defaults.changeOrder.centerTicketOnScreen";
	public static final String SHOW_CHANGE_TICKET_PLUGINS = "preference.defaults.changeOrder.showChangeTicketPlugins";
	public static final String TARGET_PLUGIN_ABOVE_ACTIONS = "preference.defaults.placeTargetDetailsAboveAction";
	public static final String DISPLAY_LAST_BUTTON_IN_ACTIONS = "preference.defaults.action.displayLastButton";
	public static final String DISPLAY_BID_BUTTON_IN_ACTIONS = "preference.defaults.action.displayBidButton";
	public static final String DISPLAY_ASK_BUTTON_IN_ACTIONS = "preference.defaults.action.displayAskButton";
	public static final String INC_DEC_SPINNERS_W_KEYPAD_ADD_SUB = "preference.defaults.order.incDecSpinnersOnKeyPadAddSub";
	public static final String DISPLAY_TIME_24HOUR_NOTATION = "preference.defaults.displayTime24HourNotation";
	public static final String DISPLAY_OPTION_EXPIRE_AS_ROOTS = "preference.defaults.displayOptionExpireAsRoots";
	public static final String DISPLAY_INACTIVE_DESTINATIONS = "preference.defaults.displayInactiveDestinations";
	public static final String ACCT_SELECTION_DISABLED = "preference.defaults.acctSelectionDisabled";
	public static final String CYCLE_DEFAULTS = "preference.defaults.cycle";
	public static final String NO_CYCLE_OPTION_DEFAULTS = "preference.general.defaults.optionNoCycle";
	public static final String ACCOUNT_PENDING_FIELD_CLICKS_OPEN_CHANGE_TICKET = "preference.defaults.accountPending.fieldClicksOpenChangeTicket";
	public static final String ORDER_DEFAULT_SETS = "oe.default.sets";
	public static final String SPREAD_DEFAULT_SETS = "oe.spreads.default.sets";
	public static final String TMS_OVERRIDE_DEFAULT_ACCOUNT = "tms.overrideDefaultAccount";
	public static final String TMS_REQUIRE_VERIFICATION_OTHER_USER_ORDER = "tms.requireVerificationOtherUserOrder";
	public static final String TMS_OVERRIDE_QUANTITY = "tms.overrideQuantity";
	public static final String TMS_OVERRIDE_QUANTITY_LEAVES = "tms.overrideQuantity.leaves";
	public static final String TMS_OVERRIDE_QUANTITY_MINIMUM = "tms.overrideQuantity.minimum";
	public static final String TMS_OVERRIDE_PRICE_WITH_TARGET = "tms.overridePriceWithTarget";
	public static final String TMS_OVERRIDE_PRICE_MODE = "tms.overridePriceMode";
	/**
	 * Default value that sends Order price
	 */
	public static final int TMS_OVERRIDE_PRICE_MODE_DEFAULT = 0;
	/**
	 * Value that sends Target Limit price on Hidden limit field
	 */
	public static final int TMS_OVERRIDE_PRICE_MODE_LIMIT_TARGETS = TMS_OVERRIDE_PRICE_MODE_DEFAULT + 1;
	public static final String TMS_OVERRIDE_SIDE_WITH_TARGET = "tms.overrideSideWithTarget";
	public static final String TMS_OVERRIDE_DEST_WITH_TARGET = "tms.overrideDestWithTarget";
	public static final String TMS_OVERRIDE_EXPIRE_WITH_TARGET = "tms.overrideExpireWithTarget";
	public static final String TMS_OVERRIDE_ORDER_NOTE_TARGET = "tms.overrideOrderNoteWithTarget";
	public static final String TMS_OVERRIDE_CUSTOM_TEXT_WITH_TARGET = "tms.overrideCustomTextWithTarget";
	public static final String TMS_ORDER_SIDE_EXACT_MATCH_TARGET_SIDE = "tms.orderSideExactMatchTargetSide";
	public static final String TMS_SHOW_ADJ_TARGET_FIELD_IN_CHANGE_ORDER = "tms.showAdjTargetSizeInChangeOrder";
	public static final String TMS_ADJ_TARGET_CHECKED = "tms.updateTargetQTYPriceOrRefID";
	public static final String TMS_REQUIRE_VERIFICATION_OF_TARGET = "tms.requireVerificationOfTarget";
	public static final String TMS_REQUIRE_VERIFICATION_OF_CREATE_TARGET = "tms.requireVerificationOfCreateTarget";
	public static final String TMS_REQUIRE_VERIFICATION_OF_MODIFY_TARGET = "tms.requireVerificationOfModifyTarget";
	public static final String TMS_REQUIRE_VERIFICATION_OF_REMOVE_TARGET = "tms.requireVerificationOfRemoveTarget";
	public static final String TMS_REQUIRE_VERIFICATION_NOT_TRADING_TARGET = "tms.requireVerificationNotTradingTarget";
	public static final String TMS_REQUIRE_VERIFICATION_ODD_LOT_QTY_TARGET = "tms.requireVerificationOfOddLotQtyTarget";
	public static final String TMS_AUTO_ACCEPT = "tms.autoAccept";
	public static final String TMS_AUTO_CREATE_TARGET_SELECTED = "tms.autoCreateTargetSelected";
	public static final String TMS_AUTO_CREATE_TARGET_SELECTED_MODE = "tms.autoCreateTargetSelectedMode";
	public static final String TMS_LOAD_TARGET_WITH_ORDER_PRICE = "tms.loadTargetWithOrderPrice";
	public static final String TMS_OFF_DESK_PENDING = "tms.allow.pending.target.orders.off.desk";
	public static final String TMS_RELEASE_OWNERSHIP_PENDING = "tms.allow.pending.target.orders.release.ownership";
	public static final String TMS_KEEP_CANCELED_TARGET_NO_EXECUSIONS_IN_VIEW = "tms.keep.canceled.target.with.nothing.executed.in.view";
	public static final String TMS_NOTIFY_TARGET_ASSIGNED_ME = "tms.notifyAssignedTarget";
	public static final String TMS_NOTIFY_TARGET_ASSIGNED_ME_CANCELED = "tms.notifyAssignedTargetCanceled";
	public static final String TMS_NOTIFY_TARGET_ASSIGNED_OTHERS = "tms.notifyAssignedTargetChanged";
	public static final String TMS_NOTIFY_TARGET_ASSIGNED_EVERYONE = "tms.notify.assigned.everyone";
	public static final String TMS_NOTIFY_TARGET_MODIFIED = "tms.notifyAssignedTargetChanged.alsoBySystem";
	public static final String TMS_NOTIFY_TARGET_AUTO_CLOSE = "tms.notifyAutoClose";
	public static final String TMS_QUICK_ENTRY = "tms.quickEntry";
	public static final String TMS_ONLY_MY_TARGETS = "tms.onlyMyTargets";
	public static final String TMS_ALL_TARGETS = "tms.allTargets";
	public static final String TMS_USE_DEFAULTS = "tms.useDefaults";
	/**
	 * Display of Target Plugin
	 */
	public static final String TMS_DISPLAY_TARGET_PLUGIN = "tms.displayTargetPlugin";

	// SAL settings
	public static final String AUTO_BORROW_ACCEPT_PARTIAL_LOCATE = "autoBorrow.locate.acceptPartial";
	public static final String AUTO_BORROW_LOCATE_MODE = "autoBorrow.locate.mode";
	/**
	 * Auto Borrow mode value
	 */
	public static final String AUTO_BORROW_LOCATE_AUTO = "AUTO";
	/**
	 * Default Auto Borrow mode value
	 */
	public static final String AUTO_BORROW_LOCATE_BOTH = "BOTH";

	public static final String AGGREGATE_MARKET_DATA_ACCOUNTS = "market.data.accounts.list";
	/**
	 * getStringListProperty treats every character of its delimiter string as a separator, so with
	 * this single "|" a stored "a|b||c" yields the list [a, b, c].
	 */
	public static final String AGGREGATE_MARKET_DATA_ACCOUNTS_DELIMETER = "|";
	public static final String IOI_ACCOUNTS = "ioi.data.accounts.list";
	public static final String IOI_MY_USER_ONLY = "ioi.data.my.user.only";

	/**
	 * Ends with a dot, so a suffix is appended to it to form a complete key.
	 */
	public static final String IOI_IS_ESCALATION = "ioi.is.escalation.";
	public static final String IOI_ESCALATION_GROUP_LIST = "ioi.escalation.group.list";
	public static final String IOI_ESCALATION_LEAVES = "ioi.escalation.leaves";
	/**
	 * Used to join the integers of the logging action list below into one comma-separated default.
	 */
	protected static final String COMMA = ",";

	/**
	 * Prefix for per-status custom label keys; a status name is appended directly after the
	 * trailing dot.
	 */
	public static final String ORDER_STATUS_PREFIX = "order.status.custom.label.";
	public static final String TOP_DOWN_KEY = "order.log.new.entries.at.top";


	public static final String LOCK_ORDER_PANEL = "preference.defaults.order.panel.lock";
	public static final String LOCK_ORDER_PANEL_RELOCK_DELAY = "preference.defaults.order.panel.lock.relock.delay";
	public static final String LOCK_ORDER_PANEL_MODE = "preference.defaults.order.panel.lock.mode";
	/**
	 * Distinct small integers for the three panel-lock modes; a stored mode is compared against
	 * these values, so changing a number changes the meaning of values already saved.
	 */
	public static final int LOCK_ORDER_PANEL_MODE_AUTOLOCK = 1;
	public static final int LOCK_ORDER_PANEL_MODE_RELOCK_TIMER = 2;
	public static final int LOCK_ORDER_PANEL_MODE_MANUAL = 3;

	public static final String AUM_SPLIT_ACCOUNT_NUM = "aum.split.account.number";
	public static final String AUM_SPLIT_DEST_NAME = "aum.split.dest.name";
	public static final String AUM_SPLIT_MANAGE_ORDERS = "aum.split.manage.orders";
	public static final String CLR_BROKER_ALWAYS_DEFAULT = "preference.defaults.clr.broker.use.default";
	/**
	 * Logging
	 */
	private static String actions = String.valueOf(1) + COMMA + String.valueOf(4)
			+ COMMA + String.valueOf(9) + COMMA
			+ String.valueOf(2) + COMMA + String.valueOf(3)
			+ COMMA + String.valueOf(5) + COMMA
			+ String.valueOf(10) + COMMA + String.valueOf(12)
			+ COMMA + String.valueOf(99)
			+ COMMA + String.valueOf(6)
			+ COMMA + String.valueOf(13)
			+ COMMA + String.valueOf(15)
			+ COMMA + String.valueOf(11)
			+ COMMA + String.valueOf(65114)
			+ COMMA + String.valueOf(25)
			+ COMMA + String.valueOf(14)
			;
	/**
	 * translation of settings associted with OrderTicket
	 */
	private final Map<Object, OrderDefaultSet> orderDefaultSets = new ConcurrentHashMap<>();
	/**
	 * Both maps are keyed by set id, usually a String, and a ConcurrentHashMap rejects null keys
	 * and values; their iteration order is unspecified, which also fixes the order of ids in the
	 * comma-joined key lists written by the update methods.
	 */
	private final Map<Object, OrderDefaultSet> spreadsDefaultSets = new ConcurrentHashMap<>();
	/**
	 * Created only when getForexDefaultSet is first called, unless setForexDefaultSet supplies one
	 * earlier; clone passes the same instance to the copy.
	 */
	private FxOrderDefaultSet forexDefaultSet;
	/**
	 * Global level of the property store; findProperties returns it for a null set key, and reset
	 * passes this same object back through initDefaults instead of replacing it.
	 */
	private Properties defaults = new Properties();
	/**
	 * Replaced with a new empty list by reset; clone fills the copy with clone() results of each
	 * element.
	 */
	protected List<AutoExportSettings> autoExportSettings;
	/**
	 * container for the different securities that can be pnl'd
	 */
	protected List<ProfitAndLossSecurity> profitAndLossSecurities;

	private static Logger logger = LoggerFactory.getLogger(OrderEntryDefaults.class);

	/**
	 * Frame prefixes combined with the ticket types so each of the six ticket frames keeps its own
	 * action-panel settings.
	 */
	private static final String oeParentFrame = "orderparentf.";
	private static final String oeMMParentFrame = "oemmf.";

	/**
	 * Supplies the screen resolution that putFont records next to each saved size; setAwtToolkit
	 * swaps it, changing only the resolution written afterwards.
	 */
	private Toolkit awtToolkit = Toolkit.getDefaultToolkit();

	/**
	 * resource strings for fonts
	 */
	private static final String FONT_NAME_LID = "FontName";
	/**
	 * The resolution key for the handler-level font is FONT_SIZE_LID + FONT_SIZE_DPI_LID, that is
	 * "FontSizeDpi", as returned by getFontDPIKey.
	 */
	private static final String FONT_SIZE_LID = "FontSize";
	private static final String FONT_SIZE_DPI_LID = "Dpi";
	private static final String FONT_STYLE_LID = "FontStyle";
	private static final String FONT_USE_THEME_FONT_LID = "FontUseThemeFont";
	/**
	 * Older font key names still consulted by getFont when the current FONT_NAME_LID key is
	 * absent; size and style are then read from the same generation of keys as the name.
	 */
	private static final String OLD_OEVIEW_FONT_ID = "font.name";
	private static final String OLD_OEVIEW_FONT_SIZE = "font.size";
	private static final String OLD_OEVIEW_FONT_STYLE = "font.style";
	private static final String OLD_OEDEFAULTS_FONT_NAME = "oe.font.name";
	private static final String OLD_OEDEFAULTS_FONT_STYLE = "oe.font.style";
	private static final String OLD_OEDEFAULTS_FONT_SIZE = "oe.font.size";

	/**
	 * Field initializers have already created the maps and the Properties object when reset runs
	 * here, so initDefaults can write into them.
	 */
	public OrderEntryDefaults()
	{
		reset();
	}

	/**
	 * Reinitialization writes into the existing Properties object, so only keys that initDefaults
	 * sets or removes change and any other stored key survives. Sets whose ids match an exchange
	 * entry are replaced by empty ones, while other cached sets remain. Returns this so calls can
	 * be chained.
	 */
	public OrderEntryDefaults reset()
	{
		defaults = initDefaults(defaults);
		autoExportSettings = new ArrayList<>();
		profitAndLossSecurities = new ArrayList<ProfitAndLossSecurity>();
		// The literal prefixes equal PANDL_SECURITY_STOCKS_ID, PANDL_SECURITY_OPTIONS_ID and
		// PANDL_SECURITY_FUTURES_ID, so entries line up with the ids from
		// getProfitAndLossCalculationId.
		profitAndLossSecurities.add(new ProfitAndLossSecurity("stocks.", PANDL_SECURITY_STOCKS));
		profitAndLossSecurities.add(new ProfitAndLossSecurity("options.", PANDL_SECURITY_OPTIONS));
		profitAndLossSecurities.add(new ProfitAndLossSecurity("futures.", PANDL_SECURITY_FUTURES));

		return this;
	}

	/**
	 * Returns the map's live values view, so later puts and replacements show through to a caller
	 * holding it.
	 */
	public Collection<OrderDefaultSet> getOrderDefaultSets()
	{
		return orderDefaultSets.values();
	}

	public Collection<OrderDefaultSet> getSpreadsDefaultSets()
	{
		return spreadsDefaultSets.values();
	}

	/**
	 * Created on first request, so this getter never returns null even when no forex set was
	 * supplied.
	 */
	public FxOrderDefaultSet getForexDefaultSet()
	{
		if (forexDefaultSet == null)
		{
			forexDefaultSet = new FxOrderDefaultSet();
		}
		return forexDefaultSet;
	}

	/**********
	 * maps a symbol to the key of the order default set used for it.
	 *
	 * @param sd
	 * @return
	 */
	public static String getKeyBySymbolDataType(SymbolData sd)
	{
		String key = null;
		if (sd != null)
		{
			int exchange = sd.getExchangeInt();
			// Option kinds are tested in order: options on futures first, then stock options, then
			// index options; an option matching none leaves the key null here and falls through to
			// the general list search.
			if (sd.isAnyOption())
			{
				if (sd.isFutureOption())
				{
					key = getSecurityAndExchangeSetID(exchange, "optionFuturesExchanges");
				} else
				{ //assume stocks
					if (sd.isStockOption())
					{
						key = getSecurityAndExchangeSetID(exchange, "optionExchanges");
					} else if (sd.isIndexOption())
					{
						// An index option is routed by its exchange: a known exchange that
						// supports options on futures uses the options-on-futures list, another
						// known exchange uses the options list, and an unknown exchange decides by
						// whether the option is OPRA.
						ExchangeCode exchangeCode = ExchangeCode.getExchangeCode(exchange);
						if (exchangeCode != null)
						{
							if (exchangeCode.isFutureOptionsSupported())
							{
								key = getSecurityAndExchangeSetID(exchange, "optionFuturesExchanges");
							} else
							{
								key = getSecurityAndExchangeSetID(exchange, "optionExchanges");
							}
						} else
						{
							if (sd.isOptionOPRA())
							{
								key = getSecurityAndExchangeSetID(exchange, "optionExchanges");
							} else
							{
								key = getSecurityAndExchangeSetID(exchange, "optionFuturesExchanges");
							}
						}
					}
				}
			} else
			{
				if (sd.isFuture())
				{
					key = getSecurityAndExchangeSetID(exchange, "futuresExchanges");
				} else if (sd.isCashItem())
				{
					key = "forex";
				} else
				{
					key = getSecurityAndExchangeSetID(exchange, "stockExchanges");
				}
			}
			// Runs only when sd is non-null and the category lookup found nothing.
			if (key == null)
			{
				key = getSecurityAndExchangeSetID(exchange, "securitiesAndExchanges");
			}
		}
		// Also covers a null sd, which then gets getDefaultSetID(null), the general default set
		// id.
		if (key == null)
		{
			key = getDefaultSetID(sd);
		}
		return key;
	}

	/**
	 * Follows the same branching as the public lookup but returns category default ids instead of
	 * searching by exchange number; a non-option that is not a future gets the general default,
	 * and anything still unresolved falls back to it as well.
	 */
	private static String getDefaultSetID(SymbolData sd)
	{
		String defaultSetID = null;
		if (sd != null)
		{
			if (sd.isAnyOption())
			{
				if (sd.isFutureOption())
				{
					defaultSetID = getDefaultOptionsOnFuturesSetID();
				} else
				{ //assume stocks
					if (sd.isStockOption())
					{
						defaultSetID = getDefaultOptionsSetID();
					} else if (sd.isIndexOption())
					{
						ExchangeCode exchangeCode = ExchangeCode.getExchangeCode(sd.getExchangeInt());
						if (exchangeCode != null)
						{
							if (exchangeCode.isFutureOptionsSupported())
							{
								defaultSetID = getDefaultOptionsOnFuturesSetID();
							} else
							{
								defaultSetID = getDefaultOptionsSetID();
							}
						} else
						{
							if (sd.isOptionOPRA())
							{
								defaultSetID = getDefaultOptionsSetID();
							} else
							{
								defaultSetID = getDefaultOptionsOnFuturesSetID();
							}
						}

					}
				}
			} else
			{
				if (sd.isFuture())
				{
					defaultSetID = getDefaultFuturesSetID();
				} else
				{
					defaultSetID = getDefaultSetID();
				}
			}
		}
		if (defaultSetID == null)
		{
			defaultSetID = getDefaultSetID();
		}
		return defaultSetID;
	}

	/**
	 * Resolves the text through the master user's portfolio, trying the text as given and then in
	 * upper case, so "abc" can match a symbol stored as "ABC". A missing user or portfolio is
	 * logged, and every unresolved case, including null or blank input, returns the general
	 * default set id.
	 */
	public static String getKeyBySymbolDataType(String symbol)
	{
		String key = null;
		if (symbol != null && symbol.trim().length() > 0)
		{
			DataSource masterUser = UserData.getMasterUser();
			if (masterUser != null)
			{
				PortfolioData portfolioData = masterUser.getPortfolio();
				if (portfolioData != null)
				{
					SymbolData sd = UserData.getMasterUser().getPortfolio().getSymbol(symbol);
					if (sd == null)
					{
						sd = UserData.getMasterUser().getPortfolio().getSymbol(symbol.toUpperCase());
					}
					if (sd != null)
					{
						key = getKeyBySymbolDataType(sd);
					}
				} else
				{
					logger.error("Portfolio Data is null");
				}
			} else
			{
				logger.error("Notice: master user is null");
			}
		}
		if (key == null)
		{
			key = getDefaultSetID();
		}
		return key;
	}

	/**
	 * Futures are tested before options, and only isOption is consulted here rather than
	 * isAnyOption; unlike the key lookup, there is no retry in upper case, so a symbol not found
	 * as given yields the stocks id.
	 */
	public static String getProfitAndLossCalculationId(String symbol)
	{
		String id = PANDL_SECURITY_STOCKS_ID;

		if (symbol != null && symbol.trim().length() > 0)
		{
			DataSource masterUser = UserData.getMasterUser();
			PortfolioData portfolioData = masterUser != null ? masterUser.getPortfolio() : null;
			SymbolData sd = portfolioData != null ? portfolioData.getSymbol(symbol) : null;
			if (sd != null)
			{
				if (sd.isFuture())
				{
					id = PANDL_SECURITY_FUTURES_ID;
				} else if (sd.isOption())
				{
					id = PANDL_SECURITY_OPTIONS_ID;
				}
			}
		}

		return id;
	}


	/**
	 * A null source yields a new empty set carrying the requested id and name; otherwise the
	 * source's clone() result is renamed and re-identified, so the source keeps its own id and
	 * name.
	 */
	protected static OrderDefaultSet cloneOrderDefaultSet(OrderDefaultSet toClone, String setID, String setName)
	{
		OrderDefaultSet set;
		if (toClone != null)
		{
			set = (OrderDefaultSet) toClone.clone();
			set.setName(setName);
			set.setID(setID);
		} else
		{
			set = new OrderDefaultSet(setID, setName);
		}
		return set;
	}

	/**
	 * Method getSpreadsDefaultSet.
	 *
	 * @param key Object
	 * @return OrderDefaultSet
	 */
	public OrderDefaultSet getSpreadsDefaultSet(Object key)
	{
		OrderDefaultSet result = null;
		if (key != null)
		{
			result = spreadsDefaultSets.get(key);
			if (result == null)
			{
				SecurityAndExchange exchange = SecuritiesAndExchanges.getSecurityAndExchange(key.toString(), "optionExchanges");
				if (exchange != null)
				{
					result = new OrderDefaultSet(exchange.getDefaultsSetID(), exchange.getDefaultsSetName());
				}
			}
		}
		return result;
	}

	/**
	 * gets the OrderDefaultSet from the orderDefaultSets cache
	 *
	 * @param key - either a SymbolData or a String
	 * @return the OrderDefaultSet for the key
	 */
	public OrderDefaultSet getOrderDefaultSetNoDefault(Object key)
	{
		OrderDefaultSet set = null;
		try
		{
			if (key != null)
			{
				set = orderDefaultSets.get(key);
				if (set == null)
				{
					// the amex set is built from the default listed set
					SecurityAndExchange amexSecurity = SecuritiesAndExchanges.getSecurityAndExchange("amex", "stockExchanges");
					if ((amexSecurity != null) && key.equals(amexSecurity.getDefaultsSetID()))
					{
						OrderDefaultSet listedSet = orderDefaultSets.get(getDefaultSetID());
						set = cloneOrderDefaultSet(listedSet, amexSecurity.getDefaultsSetID(), amexSecurity.getDefaultsSetName());
						orderDefaultSets.put(amexSecurity.getDefaultsSetID(), set);

					} else
					{
						String defaultSet_Key;
						// A SymbolData key is classified directly, while any other key is resolved
						// as symbol text through the portfolio, so a set id passed here is treated
						// as a symbol name.
						if (key instanceof SymbolData)
						{
							defaultSet_Key = OrderEntryDefaults.getKeyBySymbolDataType((SymbolData) key);
						} else
						{
							defaultSet_Key = OrderEntryDefaults.getKeyBySymbolDataType(key.toString());
						}
						if (defaultSet_Key != null)
						{
							set = orderDefaultSets.get(defaultSet_Key);
						}
						if (set != null)
						{
							// The clone takes key.toString() as its id but keeps the category
							// set's name, and it is not put back into the map.
							set = cloneOrderDefaultSet(set, key.toString(), set.getName());
						}
						else
						{
							if ("amex".equalsIgnoreCase(defaultSet_Key))
							{
								OrderDefaultSet listedSet = orderDefaultSets.get(getDefaultSetID());
								set = cloneOrderDefaultSet(listedSet, amexSecurity.getDefaultsSetID(), amexSecurity.getDefaultsSetName());
								orderDefaultSets.put(amexSecurity.getDefaultsSetID(), set);
							}
						}
					}
				}
			}
		}
		catch (ClassCastException e)
		{
			StringOut.printException(e);
		}

		return set;
	}

	/**
	 * When no set resolves, returns a new blank set named after the special-cased stock-exchange
	 * entry; that set is not cached, and if the entry itself is missing the result is null.
	 */
	public OrderDefaultSet getOrderDefaultSet(Object key)
	{
		OrderDefaultSet set = getOrderDefaultSetNoDefault(key);
		if (set == null)
		{
			// return blank order
			SecurityAndExchange amexSecurity = SecuritiesAndExchanges.getSecurityAndExchange("amex", "stockExchanges");
			if (amexSecurity != null)
			{
				set = new OrderDefaultSet(amexSecurity.getDefaultsSetID(), amexSecurity.getDefaultsSetName());
			}
		}
		return set;
	}


	public void putOrderDefaultSet(Object key, OrderDefaultSet defaults)
	{
		putOrderDefaultSet(key, defaults, true);
	}

	/**
	 * @param key
	 * @param defaults
	 * @param updateKeyNow - set to false if you will be explicitly calling updateOrderDefaultSetsKey.
	 */
	public void putOrderDefaultSet(Object key, OrderDefaultSet defaults, boolean updateKeyNow)
	{
		orderDefaultSets.put(key, defaults);
		if (updateKeyNow)
		{
			updateOrderDefaultSetsKey();
		}
	}

	/**
	 * @param defaultSetsCollection
	 */
	public void putOrderDefaultSets(Collection<OrderDefaultSet> defaultSetsCollection)
	{
		for (OrderDefaultSet defaultSet : defaultSetsCollection)
		{
			putOrderDefaultSet(defaultSet.getID(), (OrderDefaultSet) defaultSet.clone(), false);
		}
		updateOrderDefaultSetsKey();
	}

	/**
	 * Joins the ids of all cached sets with commas in map iteration order, without spaces or a
	 * trailing comma: ids "a" and "b" give "a,b" or "b,a", and an empty map gives "".
	 */
	public void updateOrderDefaultSetsKey()
	{
		StringBuilder buf = new StringBuilder();
		for (OrderDefaultSet set : orderDefaultSets.values())
		{
			if (buf.length() > 0)
			{
				buf.append(',');
			}
			buf.append(set.getID());
		}
		defaults.setProperty(ORDER_DEFAULT_SETS, buf.toString());
	}

	public void setAwtToolkit(Toolkit toolkit)
	{
		awtToolkit = toolkit;
	}

	public void setForexDefaultSet(FxOrderDefaultSet forexDefaultSet)
	{
		this.forexDefaultSet = forexDefaultSet;
	}

	public void putSpreadDefaultSet(String key, OrderDefaultSet defaultSet)
	{
		putSpreadDefaultSet(key, defaultSet, true);
	}

	/**
	 * @param key
	 * @param defaultSet
	 * @param updateKeyNow - set to false if you will be explicitly calling updateSpreadsDefaultsKey.
	 */
	public void putSpreadDefaultSet(String key, OrderDefaultSet defaultSet, boolean updateKeyNow)
	{
		spreadsDefaultSets.put(key, defaultSet);
		if (updateKeyNow)
		{
			updateSpreadsDefaultsKey();
		}
	}

	/**
	 * @param defaultSetsCollection
	 */
	public void putSpreadsDefaultSets(Collection<OrderDefaultSet> defaultSetsCollection)
	{
		for (OrderDefaultSet defaultSet : defaultSetsCollection)
		{
			putSpreadDefaultSet(defaultSet.getID(), (OrderDefaultSet) defaultSet.clone(), false);
		}
		updateSpreadsDefaultsKey();
	}

	/**
	 * Same joining rule as updateOrderDefaultSetsKey, applied to the spreads map.
	 */
	public void updateSpreadsDefaultsKey()
	{
		StringBuilder buf = new StringBuilder();
		for (OrderDefaultSet set : spreadsDefaultSets.values())
		{
			if (buf.length() > 0)
			{
				buf.append(',');
			}
			buf.append(set.getID());
		}
		defaults.setProperty(SPREAD_DEFAULT_SETS, buf.toString());
	}


	/**
	 * Resolves each key through getOrderDefaultSet and renames the result for display. Two pairs
	 * of resource keys are each normalized to one member's defaults-set name; any other key takes
	 * its resource entry's name. Because a cached set can be returned, the rename changes the
	 * stored set itself. Keys that resolve to nothing are skipped, so the list may be shorter than
	 * the array.
	 */
	public Collection<OrderDefaultSet> getOrderDefaultSets(String[] defaultSetKeys)
	{
		List<OrderDefaultSet> list = new ArrayList<OrderDefaultSet>();
		for (String key : defaultSetKeys)
		{
			OrderDefaultSet defaultSet = getOrderDefaultSet(key);
			if (defaultSet != null)
			{
				if (key.equals(getSecurityAndExchangeSetID("listed")) || key.equals(getSecurityAndExchangeSetID("nyse")))
				{
					SecurityAndExchange sande = SecuritiesAndExchanges.getResourceSecurityAndExchange("nyse");
					if (sande != null)
					{
						defaultSet.setName(sande.getDefaultsSetName());
					}
				} else if (key.equals(getSecurityAndExchangeSetID("otc")) || key.equals(getSecurityAndExchangeSetID("nasdaq")))
				{
					SecurityAndExchange sande = SecuritiesAndExchanges.getResourceSecurityAndExchange("nasdaq");
					if (sande != null)
					{
						defaultSet.setName(sande.getDefaultsSetName());
					}
				} else
				{
					SecurityAndExchange sande = SecuritiesAndExchanges.getResourceSecurityAndExchange(key);
					if (sande != null)
					{
						if (!defaultSet.getName().equals(sande.getName()))
						{
							defaultSet.setName(sande.getName());
						}
					}
				}
				list.add(defaultSet);
			}
		}
		return list;
	}

	/**
	 * Unknown keys whose options-exchange entry also cannot be found are left out; other misses
	 * appear as uncached blank sets.
	 */
	public Collection<OrderDefaultSet> getSpreadsDefaultSets(String[] defaultSetKeys)
	{
		List<OrderDefaultSet> result = new ArrayList<OrderDefaultSet>();
		for (String key : defaultSetKeys)
		{
			OrderDefaultSet defaultSet = getSpreadsDefaultSet(key);
			if (defaultSet != null)
			{
				result.add(defaultSet);
			}
		}
		return result;
	}

	/**
	 * Copies one global value into the set under a new key and returns it; an absent old key
	 * leaves the set untouched and returns null.
	 */
	public String mapOldDefault(String oldKey, String newKey, OrderDefaultSet defaultSet)
	{
		String value = defaults.getProperty(oldKey);
		if (value != null)
		{
			defaultSet.setProperty(newKey, value);
		}

		return value;
	}


	/**
	 * Copies legacy global keys into the set for defaultSetKey. Only a set that getOrderDefaultSet
	 * returns from the cache keeps these values; an uncached blank result takes the writes and is
	 * then dropped.
	 */
	public void mapOldDefaults(Object defaultSetKey)
	{
		OrderDefaultSet defaultSet = getOrderDefaultSet(defaultSetKey);
		if (defaultSet == null)
		{
			StringOut.println("Warning: <mapOldDefaults> defaultSet is null for key=" + defaultSetKey);
			return;
		}

		// DECIMAL_ADJUST_AMT_KEY is copied twice, to both the plain and the ".other" adjust keys,
		// so both start with the same value.
		mapOldDefault(SIZE_START_AMT_KEY, "oe.default.initialSize", defaultSet);
		mapOldDefault(DISPLAY_SIZE_AMT_KEY, "oe.default.displaySize", defaultSet);
		mapOldDefault(ORDER_TYPE_KEY, "oe.default.orderType", defaultSet);
		mapOldDefault(PART_KEY, "oe.default.part", defaultSet);
		mapOldDefault(TIF_KEY, "oe.default.tif", defaultSet);
		mapOldDefault(SERVICE_KEY, "oe.default.services", defaultSet);
		mapOldDefault(OrderEntryDefaults.ACCOUNT_TYPE_KEY, "oe.default.accountType", defaultSet);
		mapOldDefault(ACCOUNT_NAME, "oe.account.name", defaultSet);
		mapOldDefault(DECIMAL_ADJUST_AMT_KEY, "oe.default.decimal.adjust", defaultSet);
		mapOldDefault(DECIMAL_ADJUST_AMT_KEY, "oe.default.decimal.adjust.other", defaultSet);

		mapOldDefault(SIZE_ADJUST_AMT_KEY, "oe.default.size", defaultSet);
		// Which legacy destination key feeds "oe.default.destination" depends on whether this is
		// the nasdaq set. Every other set, and a null key, takes LISTED_DEST_KEY.
		if (defaultSetKey != null && defaultSetKey.toString().equalsIgnoreCase(getSecurityAndExchangeSetID("nasdaq")))
		{
			mapOldDefault(OTC_DEST_KEY, "oe.default.destination", defaultSet);
		} else
		{
			mapOldDefault(LISTED_DEST_KEY, "oe.default.destination", defaultSet);
		}
	}

	/**
	 * Overlays the given properties on the global level: matching keys are replaced and other keys
	 * stay. A null argument throws from Hashtable.putAll.
	 */
	public void putAll(Properties settingsDataProps)
	{
		defaults.putAll(settingsDataProps);
	}

	/**
	 * Ordering matters here: ticket defaults and global values go in first, then one empty set per
	 * exchange entry is created, and only then are legacy keys copied into the two sets named in
	 * the calls. Copying before the sets exist would write into uncached blank sets and lose the
	 * values.
	 */
	protected Properties initDefaults(Properties defaults)
	{
		resetOrderTicketDefaults(this);

		// Every value is stored as text, so each typed getter parses it on read; for example
		// SIZE_START_AMT_KEY is "10.0", which getDoubleProperty reads as 10.0.
		defaults.setProperty(SIZE_ADJUST_AMT_KEY, "10");
		defaults.setProperty(DISPLAY_SIZE_AMT_KEY, "10");
		defaults.setProperty(SIZE_START_AMT_KEY, "10.0");
		defaults.setProperty(ORDER_TYPE_KEY, "MKT");
		defaults.setProperty(PART_KEY, "Part");
		defaults.setProperty(TIF_KEY, "DAY");
		defaults.setProperty(OTC_DEST_KEY, "ARCA");
		defaults.setProperty(LISTED_DEST_KEY, "DOT");
		defaults.setProperty(FRACTIONAL_ADJUST_AMT_KEY, "1/8");
		defaults.setProperty(DECIMAL_ADJUST_AMT_KEY, "0.05");
		defaults.setProperty(INCREMENT_TYPE_KEY, "decimal");
		defaults.setProperty(REQUIRE_PASS_KEY, "false");
		defaults.setProperty(REQUIRE_VERIFICATION_KEY, "false");
		defaults.setProperty(LOAD_AFTER_MARKET, "true");
		defaults.setProperty(SERVICE_KEY, NO_SERVICE);
		defaults.setProperty(ORDER_ENTRY_LOG_SAVED_AFTER_HELD_KEY, "True");
		// The action list is the comma-joined string built from the integers in the order written,
		// with no trailing comma.
		defaults.setProperty(ORDER_ENTRY_LOG_KEY, actions);
		defaults.setProperty(REFERENCE_ID_ALLOW_EDIT_ON_CONFIRM, "false");
		defaults.setProperty(FONT_NAME_LID, "SansSerif");
		// Font.PLAIN is 0, so the stored style text is "0", which getIntProperty turns back into
		// the plain style.
		defaults.setProperty(FONT_STYLE_LID, String.valueOf(Font.PLAIN));
		defaults.setProperty(FONT_SIZE_LID, "10");
		defaults.setProperty(FONT_USE_THEME_FONT_LID, "false");
		defaults.setProperty(ACCOUNT_FONT_NAME, "SansSerif");
		defaults.setProperty(ACCOUNT_FONT_STYLE, String.valueOf(Font.PLAIN));
		defaults.setProperty(ACCOUNT_FONT_SIZE, "10");
		defaults.setProperty(HISTORY_LOG_END_DATE_KEY, OrderEntryStrings.LABEL_TODAY);
		defaults.setProperty(HISTORY_LOG_START_DATE_KEY, OrderEntryStrings.LABEL_TODAY);
		defaults.setProperty(OrderEntryDefaults.ACCOUNT_TYPE_KEY, OrderEntryStrings.LABEL_ATYPE_MARGIN);
		// Each view's default column order is its field-id array converted to a string and stored
		// under the view id plus ".order", for example "account.view.pending.order".
		String temp = OEDataUtil.getColumnsByString(LogFields.columnfieldIDs);
		defaults.setProperty("account.view.log" + ORDER_KEY, temp);
		temp = OEDataUtil.getColumnsByString(PendingFields.columnfieldIDs);
		defaults.setProperty("account.view.pending" + ORDER_KEY, temp);
		temp = OEDataUtil.getColumnsByString(HistoryFields.columnfieldIDs);
		defaults.setProperty("account.view.history" + ORDER_KEY, temp);
		temp = OEDataUtil.getColumnsByString(OpenFields.columnfieldIDs);
		defaults.setProperty("account.view.orders.open" + ORDER_KEY, temp);
		temp = OEDataUtil.getColumnsByString(CloseFields.columnfieldIDs);
		defaults.setProperty("account.view.orders.closed" + ORDER_KEY, temp);
		temp = OEDataUtil.getColumnsByString(AverageFields.columnfieldIDs);
		defaults.setProperty("account.view.average" + ORDER_KEY, temp);
		temp = OEDataUtil.getColumnsByString(SummaryFields.columnfieldIDs);
		defaults.setProperty("account.view.summary.grid" + ORDER_KEY, temp);

		defaults.setProperty(ACCOUNT_VIEW_DIVIDER_TREE, "100");
		defaults.setProperty(ACCOUNT_VIEW_DIVIDER_SUMMARY, "158");
		defaults.setProperty(ACCOUNT_VIEW_WIDTH, "992");
		defaults.setProperty(ACCOUNT_VIEW_HEIGHT, "500");

		defaults.setProperty(REQUIRE_PRICE_VERIFICATION_KEY, "true");
		// A percentage as text; logVerificationPreferences prints it with a trailing "%", as in
		// "true 5%".
		defaults.setProperty(PRICE_VERIFICATION_PERCENT_KEY, "5");
		defaults.setProperty(DO_NOT_ALERT_OUT_OF_MONEY_KEY, "false");

		defaults.setProperty(REQUIRE_TICK_VERIFICATION_KEY, "false");
		defaults.setProperty(PRICE_VERIFICATION_TICK_KEY, "1");
		defaults.setProperty(DO_NOT_ALERT_OUT_OF_MONEY_TICK_KEY, "false");
		defaults.setProperty(REQUIRE_SIZE_VERIFICATION_KEY, "true");
		defaults.setProperty(SIZE_VERIFICATION_AMOUNT_KEY, "100000");
		defaults.setProperty(REQUIRE_OPTIONS_SIZE_VERIFICATION_KEY, "true");
		defaults.setProperty(OPTIONS_SIZE_VERIFICATION_AMOUNT_KEY, "100");
		defaults.setProperty(REQUIRE_FUTURES_SIZE_VERIFICATION_KEY, "true");
		defaults.setProperty(FUTURES_SIZE_VERIFICATION_AMOUNT_KEY, "100");
		defaults.setProperty(ODD_LOT_ORDER_VERIFICATION_KEY, "true");
		defaults.setProperty(REQUIRE_PENCE_POUNDS_VERIFICATION_KEY, "true");

		defaults.setProperty(CLOSE_ON_ERROR_KEY, "true");
		defaults.setProperty(SHORT_LOCATE_ALL, "false");

		defaults.setProperty(REQUIRE_INCOMING_PRICE_VERIFICATION_PERCENT_KEY, "true");
		defaults.setProperty(INCOMING_PRICE_VERIFICATION_PERCENT_KEY, "10");

		defaults.setProperty(REQUIRE_VERIFICATION_EDIT_DIFF_USER_ORDER, "true");
		defaults.setProperty(DUPLICATE_ORDER_VERIFICATION, "true");
		defaults.setProperty(ACCOUNT_SHOW_OVERNIGHT_ONLY, "false");
		defaults.setProperty(ACCOUNT_SHOW_DONE_AWAY_ONLY, "false");
		defaults.setProperty(ACCOUNT_GROUPBY_SYMBOL_SIDE_DESTINATION, "false");

		defaults.setProperty(CURRENCY_ID, "usd_key");
		defaults.setProperty(CURRENCY_USE, "true");

		defaults.setProperty(REQUIRE_FRONT_END_HARD_STOP_KEY, "false");
		defaults.setProperty(FRONT_END_HARD_STOP_AMOUNT_KEY, "0");
		defaults.setProperty(CLOSE_POSITION_PERCENT1, "100");
		defaults.setProperty(CLOSE_POSITION_PERCENT2, "75");
		defaults.setProperty(CLOSE_POSITION_PERCENT3, "50");
		defaults.setProperty(CLOSE_POSITION_PERCENT4, "25");
		defaults.setProperty(CLOSE_POSITION_OTC_DEST, "ARCA");
		defaults.setProperty(CLOSE_POSITION_LISTED_DEST, "DOT");
		defaults.setProperty(CLOSE_POSITION_OPTIONS_DEST, "ARCA");
		defaults.setProperty(CLOSE_POSITION_FUTURES_DEST, "ARCA");
		defaults.setProperty(CLOSE_POSITION_TOTAL_SHARES, "100");
		// The value stored is itself a key string, OVERRIDE_CLOSE_ENTIRE, used as the selected
		// override choice.
		defaults.setProperty(CLOSE_POSITION_OVERRIDE, OVERRIDE_CLOSE_ENTIRE);

		// A null set key sends these writes to the global Properties through findProperties.
		setProperty(null, FOREGROUND_COLOR, "#000000");
		setProperty(null, BACKGROUND_COLOR, "#ffffff");
		setProperty(null, FOREGROUND_ORDER_COLOR, "#000000");
		setProperty(null, FOREGROUND_CUSTOM_SYMBOL_COLOR, "#000000");

		defaults.setProperty(AUTO_BORROW_LOCATE_MODE, AUTO_BORROW_LOCATE_BOTH);
		defaults.setProperty(AUTO_BORROW_ACCEPT_PARTIAL_LOCATE, "false");


		initOrderDefaultSets();
		mapOldDefaults(getSecurityAndExchangeSetID("nasdaq"));
		mapOldDefaults(getSecurityAndExchangeSetID("nyse"));

		// An empty string means no accounts: getStringListProperty returns an empty list for it.
		setProperty(null, AGGREGATE_MARKET_DATA_ACCOUNTS, "");
		return defaults;
	}

	/**
	 * Static so it can act on any instance; every write targets the global level. The custom
	 * ticket keys are removed so each view falls back to its named style. Action defaults are
	 * reset for the six combinations of two frame prefixes and three ticket types; the clickpad
	 * type is not among them.
	 */
	public static void resetOrderTicketDefaults(OrderEntryDefaults oeDefaults)
	{
		oeDefaults.setProperty(null, OrderEntryDefaults.PRICE_LINK_KEY, "last");
		oeDefaults.setBooleanProperty(null, OrderEntryDefaults.CHANGE_ORDER_ENABLED_KEY, true);

		oeDefaults.setBooleanProperty(null, REFERENCE_ID_DISPLAY, false);

		oeDefaults.remove(null, OrderEntryDefaults.STOCK_VIEW_CUSTOM_TICKET_KEY);
		oeDefaults.setProperty(null, OrderEntryDefaults.SHOW_STOCK_VIEW_TYPE, "standard");
		oeDefaults.setBooleanProperty(null, OrderEntryDefaults.USE_AUTOTAB, false);
		oeDefaults.setBooleanProperty(null, OrderEntryDefaults.USE_SPLITBUTTON, false);

		oeDefaults.setBooleanProperty(null, OrderEntryDefaults.SHOW_CANCEL_LAST, true);
		oeDefaults.setBooleanProperty(null, OrderEntryDefaults.SHOW_CANCEL_SYMBOL, true);
		oeDefaults.setBooleanProperty(null, OrderEntryDefaults.SHOW_CANCEL_ALL, true);
		oeDefaults.setBooleanProperty(null, OrderEntryDefaults.SHOW_BUYCOVER, true);
		oeDefaults.setBooleanProperty(null, OrderEntryDefaults.SHOW_BUY, true);
		oeDefaults.setBooleanProperty(null, OrderEntryDefaults.SHOW_SELL, true);
		oeDefaults.setBooleanProperty(null, OrderEntryDefaults.SHOW_SELLSHORT, true);
		oeDefaults.setBooleanProperty(null, OrderEntryDefaults.SHOW_SSX, true);

		oeDefaults.setProperty(null, OrderEntryDefaults.OPTIONS_LAYOUT_STYLE, STYLEA);
		oeDefaults.remove(null, OrderEntryDefaults.OPTIONS_VIEW_CUSTOM_TICKET_KEY);
		oeDefaults.setBooleanProperty(null, OrderEntryDefaults.SHOW_OPTIONS_CONFIRM, true);
		oeDefaults.setBooleanProperty(null, OrderEntryDefaults.SAVE_OPTION_IN_LAYOUT, false);
		oeDefaults.setBooleanProperty(null, OrderEntryDefaults.CYCLE_OPTION_OUTBOUND, false);
		oeDefaults.remove(null, OrderEntryDefaults.FUTURES_VIEW_CUSTOM_TICKET_KEY);
		oeDefaults.setProperty(null, OrderEntryDefaults.FUTURES_VIEW_STYLE, STYLEA);
		oeDefaults.setBooleanProperty(null, OrderEntryDefaults.FUTURES_SHOW_BID_ASK, true);
		oeDefaults.setBooleanProperty(null, OrderEntryDefaults.FUTURES_SHOW_BUY_SELL_RADIO, true);
		oeDefaults.setBooleanProperty(null, OrderEntryDefaults.FUTURES_IS_BUY_SELECTED, true);
		// Reset Futures Bid/Ask Mouse Scroll Behavior
		oeDefaults.setBooleanProperty(null, OrderEntryDefaults.FUTURES_MOUSE_INCREMENTS, false);

		resetTicketActionDefaults(oeDefaults, oeParentFrame + TICKET_TYPE_STOCKS);
		resetTicketActionDefaults(oeDefaults, oeParentFrame + TICKET_TYPE_OPTIONS);
		resetTicketActionDefaults(oeDefaults, oeParentFrame + TICKET_TYPE_FUTURES);
		resetTicketActionDefaults(oeDefaults, oeMMParentFrame + TICKET_TYPE_STOCKS);
		resetTicketActionDefaults(oeDefaults, oeMMParentFrame + TICKET_TYPE_OPTIONS);
		resetTicketActionDefaults(oeDefaults, oeMMParentFrame + TICKET_TYPE_FUTURES);
	}


	/**
	 * With prefix "orderparentf.stocks" the first key is
	 * "orderparentf.stocks.ticket.action.show.left". Both action fonts are stored as SansSerif
	 * plain 10 through putFont, which also records the screen resolution, and the swap keys are
	 * removed rather than set false.
	 */
	private static void resetTicketActionDefaults(OrderEntryDefaults oeDefaults, String prefix)
	{
		oeDefaults.setBooleanProperty(null, prefix + '.' + TICKET_SHOW_LEFT_ACTION_PANEL, false);
		oeDefaults.setBooleanProperty(null, prefix + '.' + TICKET_SHOW_RIGHT_ACTION_PANEL, false);
		oeDefaults.setBooleanProperty(null, prefix + '.' + TICKET_SHOW_TOP_ACTION_PANEL, false);
		oeDefaults.setBooleanProperty(null, prefix + '.' + TICKET_SHOW_BOTTOM_ACTION_PANEL, false);
		Font actionFont = new Font("SansSerif", Font.PLAIN, 10);
		oeDefaults.putFont(prefix + '.' + TICKET_ACTION_FONT_PANEL, prefix + '.' + TICKET_ACTION_FONT_STYLE_PANEL, prefix + '.' + TICKET_ACTION_FONT_SIZE_PANEL, actionFont);
		oeDefaults.putFont(prefix + '.' + TICKET_ACTION_FONT_LIST_PANEL, prefix + '.' + TICKET_ACTION_FONT_LIST_STYLE_PANEL, prefix + '.' + TICKET_ACTION_FONT_LIST_SIZE_PANEL, actionFont);
		oeDefaults.remove(null, prefix + '.' + TICKET_SWAP_LEFT_ACTION_PANEL);
		oeDefaults.remove(null, prefix + '.' + TICKET_SWAP_RIGHT_ACTION_PANEL);
		oeDefaults.remove(null, prefix + '.' + TICKET_SWAP_TOP_ACTION_PANEL);
		oeDefaults.remove(null, prefix + '.' + TICKET_SWAP_BOTTOM_ACTION_PANEL);
	}

	/**
	 * Creates one empty set per non-null general entry, keyed by its defaults-set id; put replaces
	 * an existing set with the same id. The special-cased entry is skipped when it also appears as
	 * a stock exchange, because getOrderDefaultSetNoDefault builds that set on demand from the
	 * general default. The id list is rebuilt afterwards.
	 */
	protected void initOrderDefaultSets()
	{
		List<SecurityAndExchange> list = SecuritiesAndExchanges.getSecuritiesAndExchanges("securitiesAndExchanges");
		SecurityAndExchange amexSecurity = SecuritiesAndExchanges.getSecurityAndExchange("amex", "stockExchanges");
		// add default set for each security and exchange, skipping amex when it is available as a stock exchange
		list.stream().filter(sande -> sande != null).forEach(sande ->
		{
			if ((sande.getID().equals("amex")&&(amexSecurity != null)))
			{
				//NOP
			} else
			{
				OrderDefaultSet newSet = new OrderDefaultSet(sande.getDefaultsSetID(), sande.getDefaultsSetName());
				orderDefaultSets.put(sande.getDefaultsSetID(), newSet);
			}
		});
		updateOrderDefaultSetsKey();
	}

	/**
	 * A null key selects the global Properties. Otherwise the set's own Properties are used,
	 * falling back to global only when no set at all resolves, so a set-level read never also
	 * searches the global level.
	 */
	protected Properties findProperties(Object defaults_Key)
	{
		Properties props = defaults;
		if (defaults_Key != null)
		{
			OrderDefaultSet set = getOrderDefaultSet(defaults_Key);
			if (set != null)
			{
				props = set.getProperties();
			}
		}
		return props;
	}

	public String getProperty(Object defaults_Key, String key)
	{
		Properties props = findProperties(defaults_Key);
		return props.getProperty(key);
	}

	/**
	 * An empty stored string counts as missing, so "" returns defaultValue just as an absent key
	 * does.
	 */
	public String getProperty(Object defaults_Key, String key, String defaultValue)
	{
		Properties props = findProperties(defaults_Key);
		String returnProperty = props.getProperty(key);
		if (returnProperty == null || returnProperty.length() <= 0)
		{
			returnProperty = defaultValue;
		}
		return returnProperty;
	}

	/**
	 * A null Properties argument yields null instead of throwing.
	 */
	public String getPropertyFromProps(Properties props, String key)
	{
		String returnProperty = null;
		if (props != null)
		{
			returnProperty = props.getProperty(key);
		}
		return returnProperty;
	}

	/**
	 * Same empty-as-missing rule as getProperty with a default, applied to an explicit Properties
	 * object.
	 */
	public String getPropertyFromProps(Properties props, String key, String defaultValue)
	{
		String returnProperty = null;
		if (props != null)
		{
			returnProperty = props.getProperty(key);
		}
		if (returnProperty == null || returnProperty.isEmpty())
		{
			returnProperty = defaultValue;
		}
		return returnProperty;
	}

	/**
	 * Parses with Boolean.valueOf, which ignores case: "True" and "TRUE" give true, while "yes" or
	 * "1" give false rather than the default. Only a missing or empty value returns defaultValue.
	 */
	public boolean getBooleanProperty(Object defaults_key, String property, boolean defaultValue)
	{
		boolean returnValue = defaultValue;
		String propertyString = getProperty(defaults_key, property);
		if (propertyString != null && propertyString.length() > 0)
		{
			returnValue = Boolean.valueOf(propertyString).booleanValue();

		}
		return returnValue;
	}

	public void setBooleanProperty(Object defaults_Key, String key, boolean booleanValue)
	{
		setProperty(defaults_Key, key, Boolean.toString(booleanValue));
	}

	public void setIntProperty(Object defaults_Key, String key, int intValue)
	{
		setProperty(defaults_Key, key, Integer.toString(intValue));
	}

	public void setDoubleProperty(Object defaults_Key, String key, double value)
	{
		setProperty(defaults_Key, key, Double.toString(value));
	}

	/**
	 * A value that fails to parse is logged and defaultValue is returned; a missing key returns
	 * the default without logging.
	 */
	public int getIntProperty(Object defaults_Key, String key, int defaultValue)
	{
		int intValue = defaultValue;
		String value = getProperty(defaults_Key, key);
		if (value != null)
		{
			try
			{
				intValue = USNumberFormatUtil.parseInt(value);
			} catch (NumberFormatException nfe)
			{
				logger.error("Value '" + value + "' for " + key + " is not a integer, using " + defaultValue);
			} catch (Exception e)
			{
				logger.error("Exception ", e);
			}
		}
		return intValue;
	}

	public int getIntPropertyFromProps(Properties props, String key, int defaultValue)
	{
		int intValue = defaultValue;
		String value = getPropertyFromProps(props, key);
		if (value != null)
		{
			try
			{
				intValue = USNumberFormatUtil.parseInt(value);
			} catch (NumberFormatException nfe)
			{
				logger.error("Value '" + value + "' for " + key + " is not a integer, using " + defaultValue);
			} catch (Exception e)
			{
				logger.error("Exception ", e);
			}
		}
		return intValue;
	}

	/**
	 * The literal "NaN" is checked before parsing so a stored NaN round-trips from
	 * Double.toString; other parse failures log and return defaultValue.
	 */
	public double getDoubleProperty(Object defaults_Key, String key, double defaultValue)
	{
		String value = getProperty(defaults_Key, key);
		double doubleValue = defaultValue;
		if (value != null)
		{
			try
			{
				if ("NaN".equals(value))
				{
					doubleValue = Double.NaN;
				} else
				{
					doubleValue = USNumberFormatUtil.parseDouble(value);
				}
			} catch (NumberFormatException nfe)
			{
				logger.error("Value '" + value + "' for " + key + " is not a number, using " + defaultValue);
			} catch (Exception e)
			{
				logger.error("Exception ", e);
			}
		}
		return doubleValue;
	}


	public double getDoublePropertyFromProps(Properties props, String key, double defaultValue)
	{
		double doubleValue = defaultValue;
		String value = getPropertyFromProps(props, key);
		if (value != null)
		{
			try
			{
				if ("NaN".equals(value))
				{
					doubleValue = Double.NaN;
				} else
				{
					doubleValue = USNumberFormatUtil.parseDouble(value);
				}
			} catch (NumberFormatException nfe)
			{
				logger.error("Value '" + value + "' for " + key + " is not a number, using " + defaultValue);
			} catch (Exception e)
			{
				logger.error("Exception ", e);
			}
		}
		return doubleValue;
	}

	/**
	 * Each character in delimeters is a separator, and a null or empty set defaults to ",". A
	 * missing property yields an empty list. Example: "a,,b" gives [a, b], because StringTokenizer
	 * skips empty tokens.
	 */
	public List<String> getStringListProperty(Object defaults_Key, String key, String delimeters)
	{

		if (delimeters == null || delimeters.length() <= 0)
		{
			delimeters = ",";
		}

		String property = getProperty(defaults_Key, key);

		List<String> items = new ArrayList<String>();

		StringTokenizer st = new StringTokenizer(property == null ? "" : property, delimeters);
		while (st.hasMoreTokens())
		{
			String token = st.nextToken();
			if (token != null && token.length() > 0)
			{
				items.add(token);
			}
		}

		return items;
	}

	/**
	 * Writes to the level chosen by findProperties; a null value throws, since Properties rejects
	 * null values.
	 */
	public void setProperty(Object defaults_Key, String key, String value)
	{
		Properties props = findProperties(defaults_Key);
		props.setProperty(key, value);
	}

	/**
	 * Returns the live global object, the same one getProperties returns, so changes through it
	 * take effect directly.
	 */
	public Properties getGlobalProperties()
	{
		return defaults;
	}

	public boolean containsKey(Object defaults_Key, String key)
	{
		Properties props = findProperties(defaults_Key);
		return props.containsKey(key);
	}

	/**
	 * Removes from the resolved level only, so a set-level removal leaves any global value with
	 * the same key in place.
	 */
	public void remove(Object defaults_Key, String key)
	{
		Properties props = findProperties(defaults_Key);
		props.remove(key);
	}

	/**
	 * The copy runs its own full initialization and then takes this instance's global values and
	 * clone() results of both set maps. The same forex set instance is handed over, auto-export
	 * entries are cloned one by one with failed clones skipped, and the profit-and-loss list is
	 * the fresh one from reset.
	 */
	@Override
	public Object clone()
	{
		OrderEntryDefaults clonedDefaults = new OrderEntryDefaults();
		clonedDefaults.putAll(defaults);
		clonedDefaults.putOrderDefaultSets(getOrderDefaultSets());
		clonedDefaults.putSpreadsDefaultSets(getSpreadsDefaultSets());
		clonedDefaults.setForexDefaultSet(getForexDefaultSet());
		List<AutoExportSettings> autoExportSettingsList = autoExportSettings;
		List<AutoExportSettings> newList = new ArrayList<AutoExportSettings>();
		for (AutoExportSettings settings : autoExportSettingsList)
		{
			try
			{
				newList.add((AutoExportSettings) settings.clone());
			} catch (CloneNotSupportedException e)
			{
				e.printStackTrace();
			}
		}
		clonedDefaults.autoExportSettings = newList;
		return clonedDefaults;
	}

	/**
	 * use the number format globallys for the order entry. (Ideally at some point in the future, we can migrate
	 * the globally held number format below to the various widgets and fields where it is used in a localized fashion.)
	 * right now for time, there is no need for that.
	 */
	public static void setNumericFormat(boolean useGroup, boolean useParentheses, boolean hideDecimal)
	{
		if (useGroup && useParentheses)
		{
			OEFieldDouble.applyPattern(OEFieldDouble.GROUP_NEGATIVE_AS_PAREN);
			OEFieldDiscretePrice.applyPattern(OEFieldDiscretePrice.GROUP_NEGATIVE_AS_PAREN, hideDecimal);
			OEFieldLong.applyPattern(OEFieldLong.GROUP_NEGATIVE_AS_PAREN);
			OEFieldQuantity.applyPattern(OEFieldLong.GROUP_NEGATIVE_AS_PAREN);
			ConfigureDecimalFormat.setHideDecimalFormat(hideDecimal);
		} else if (useGroup)
		{
			OEFieldDouble.applyPattern(OEFieldDouble.GROUP_NEGATIVE_AS_MINUS);
			OEFieldDiscretePrice.applyPattern(OEFieldDiscretePrice.GROUP_NEGATIVE_AS_MINUS, hideDecimal);
			OEFieldLong.applyPattern(OEFieldLong.GROUP_NEGATIVE_AS_MINUS);
			OEFieldQuantity.applyPattern(OEFieldLong.GROUP_NEGATIVE_AS_MINUS);
			ConfigureDecimalFormat.setHideDecimalFormat(hideDecimal);
		} else if (useParentheses)
		{
			OEFieldDouble.applyPattern(OEFieldDouble.NO_GROUP_NEGATIVE_AS_PAREN);
			OEFieldDiscretePrice.applyPattern(OEFieldDiscretePrice.NO_GROUP_NEGATIVE_AS_PAREN,hideDecimal);
			OEFieldLong.applyPattern(OEFieldLong.NO_GROUP_NEGATIVE_AS_PAREN);
			OEFieldQuantity.applyPattern(OEFieldLong.NO_GROUP_NEGATIVE_AS_PAREN);
			ConfigureDecimalFormat.setHideDecimalFormat(hideDecimal);
		} else
		{
			OEFieldDouble.applyPattern(OEFieldDouble.NO_GROUP_NEGATIVE_AS_MINUS);
			OEFieldDiscretePrice.applyPattern(OEFieldDiscretePrice.NO_GROUP_NEGATIVE_AS_MINUS,hideDecimal);
			OEFieldLong.applyPattern(OEFieldLong.NO_GROUP_NEGATIVE_AS_MINUS);
			OEFieldQuantity.applyPattern(OEFieldLong.NO_GROUP_NEGATIVE_AS_MINUS);
			ConfigureDecimalFormat.setHideDecimalFormat(hideDecimal);
		}
	}

	/**
	 * use the currency globally for the order entry. (Ideally at some point in the future, we can migrate
	 * the globally held currency below to the various widgets and fields where it is used in a localized fashion.)
	 */
	public static void setSystemCurrency(boolean adjustCurrency, String systemCurrency)
	{
		OEFieldPrice.applyCurrency(adjustCurrency, systemCurrency);
		if (!OESettingsData.isStale())
		{
			TMSystem.systemBus().publish(SystemBus.currencyChanged(adjustCurrency, systemCurrency));
		}
	}
	/**
	 * Reads the old value before writing and publishes only on an actual change. A missing old
	 * value reads as false, so a first call with false stores the key without publishing.
	 */
	public static void setIsKeepCanceledTargets(OrderEntryDefaults defaults, boolean newIsKeepCanceledTargets)
	{
		boolean oldIsKeepCanceledTarget=defaults.getBooleanProperty(null,TMS_KEEP_CANCELED_TARGET_NO_EXECUSIONS_IN_VIEW,false);

		defaults.setBooleanProperty(null, TMS_KEEP_CANCELED_TARGET_NO_EXECUSIONS_IN_VIEW, newIsKeepCanceledTargets);
		if (oldIsKeepCanceledTarget!=newIsKeepCanceledTargets)
		{
			TMSystem.systemBus().publish(SystemBus.isKeepCanceledTargetsChanged(newIsKeepCanceledTargets));
		}

	}
	/**
	 * Reads through OESettingsData rather than a passed instance, so it reflects whatever defaults
	 * that class currently holds.
	 */
	public static boolean getIsKeepCanceledTargets()
	{
		return OESettingsData.getBoolean(TMS_KEEP_CANCELED_TARGET_NO_EXECUSIONS_IN_VIEW,false);
	}


	public static void setTimeHourFormat(boolean time24HourFormat)
	{
		OEFieldDateTime.applyHourFormat(time24HourFormat);
		AnalyticsField.applyHourFormat(time24HourFormat);
	}

	/**********
	 * PROPERTY GETTERS AT CONTEXT SPECIFIC LEVEL
	 * BEGIN
	 **********/

	public static Color parseColorProperty(String colorString, Color defaultColor)
	{
		Color color = defaultColor;
		if (colorString != null)
		{
			try
			{
				int rgbColor = USNumberFormatUtil.parseInt(colorString);
				color = new Color(rgbColor);
			} catch (NumberFormatException nfe)
			{
			}
		}
		return color;
	}

	/**
	 * The row and P&L color getters all read the global level and fall back to black for
	 * foreground and white for background.
	 */
	public Color getFGRowColor()
	{
		String colorString = getProperty(null, FOREGROUND_COLOR);
		return parseColorProperty(colorString, Color.BLACK);
	}

	public Color getBGRowColor()
	{
		String colorString = getProperty(null, BACKGROUND_COLOR);
		return parseColorProperty(colorString, Color.WHITE);
	}

	public Color getPositivePandLFGColor()
	{
		String colorString = getProperty(null, FOREGROUND_POSITIVE_PL_COLOR);
		return parseColorProperty(colorString, Color.BLACK);
	}

	public Color getNegativePandLFGColor()
	{
		String colorString = getProperty(null, FOREGROUND_NEGATIVE_PL_COLOR);
		return parseColorProperty(colorString, Color.BLACK);
	}

	public Color getPositivePandLBGColor()
	{
		String colorString = getProperty(null, BACKGROUND_POSITIVE_PL_COLOR);
		return parseColorProperty(colorString, Color.WHITE);
	}

	public Color getNegativePandLBGColor()
	{
		String colorString = getProperty(null, BACKGROUND_NEGATIVE_PL_COLOR);
		return parseColorProperty(colorString, Color.WHITE);
	}

	/**********
	 * PROPERTY GETTERS AT CONTEXT SPECIFIC LEVEL
	 * END
	 **********/


	public Properties getProperties()
	{
		return defaults;
	}

	/*
	 * Handy dump method
	 */
	@Override
	public String toString()
	{
		StringBuilder stringBuffer = new StringBuilder();
		Set<Object> keySet = defaults.keySet();
		Set<Object> treeSet = new TreeSet<Object>(keySet);
		stringBuffer.append("defaults(");
		stringBuffer.append(keySet.size());
		stringBuffer.append(")\n");
		for (Object key : treeSet)
		{
			Object value = defaults.get(key);
			stringBuffer.append("     ");
			stringBuffer.append(key);
			stringBuffer.append("\n          ");
			stringBuffer.append(value);
			stringBuffer.append('\n');
		}
		return stringBuffer.toString();
	}

	/**
	 * Returns the live list; reset replaces it with a new one, so a reference held across a reset
	 * no longer matches this instance.
	 */
	public List<AutoExportSettings> getAutoExportSettings()
	{
		return autoExportSettings;
	}

	public void setAutoExportSettings(List<AutoExportSettings> autoExportSettings)
	{
		this.autoExportSettings = autoExportSettings;
	}

	public List<ProfitAndLossSecurity> getProfitAndLossSecurities()
	{
		return profitAndLossSecurities;
	}

	/**
	 * return the defaultSetIDs that map to the key as retrieved, using the bundle_key from SecuritiesAndExchanges.
	 */
	protected static String[] getSetIDsForKeys(String[] keys)
	{

		ArrayList<String> exchangeList = new ArrayList<String>();

		for (String key : keys)
		{
			SecurityAndExchange sande = SecuritiesAndExchanges.getResourceSecurityAndExchange(key);
			if (sande != null)
			{
				exchangeList.add(sande.getDefaultsSetID());
			}
		}
		return exchangeList.toArray(new String[exchangeList.size()]);
	}

	/**
	 * return the defaultSetIDs that map to stockExchanges, using the bundle keys from SecuritiesAndExchanges.
	 */
	public static String[] getSecuritiesAndExchangesSetIDsForStocks()
	{
		String[] keys = SecuritiesAndExchanges.getStockExchangesKeys();
		return getSetIDsForKeys(keys);
	}

	/**
	 * return the display names of the default sets that map to stockExchanges.
	 */
	public static String[] getSecuritiesAndExchangesNiceNamesForStocks()
	{
		String[] setIDs = getSecuritiesAndExchangesSetIDsForStocks();
		int count = setIDs.length;
		String[] niceNames = new String[count];
		for (int i = 0; i < count; i++)
		{
			// temporary replacement of naming on the exchange, when "nice-looking" versions are available
			SecurityAndExchange sande = null;
			if (setIDs[i].equals(getSecurityAndExchangeSetID("listed")) || setIDs[i].equals(getSecurityAndExchangeSetID("nyse")))
			{
				sande = SecuritiesAndExchanges.getResourceSecurityAndExchange("nyse");

			} else if (setIDs[i].equals(getSecurityAndExchangeSetID("otc")) || setIDs[i].equals(getSecurityAndExchangeSetID("nasdaq")))
			{
				sande = SecuritiesAndExchanges.getResourceSecurityAndExchange("nasdaq");
			}
			if (sande == null)
			{
				niceNames[i] = SecuritiesAndExchanges.getResourceSecurityAndExchange(setIDs[i]).getName();
			} else
			{
				niceNames[i] = sande.getDefaultsSetName();
			}
		}
		return niceNames;
	}

	/**
	 * return the defaultSetIDs that map to optionExchanges, using the bundle keys from SecuritiesAndExchanges.
	 */
	public static String[] getSecuritiesAndExchangesSetIDsForOptions()
	{
		String[] keys = SecuritiesAndExchanges.getOptionExchangesKeys();
		return getSetIDsForKeys(keys);
	}

	/**
	 * return the defaultSetIDs that map to futuresExchanges, using the bundle keys from SecuritiesAndExchanges.
	 */
	public static String[] getSecuritiesAndExchangesSetIDsForFutures()
	{
		String[] keys = SecuritiesAndExchanges.getFutureskExchangesKeys();
		return getSetIDsForKeys(keys);
	}

	/**
	 * return the defaultSetIDs that map to optionFuturesExchanges, using the bundle keys from SecuritiesAndExchanges.
	 */
	public static String[] getSecuritiesAndExchangesSetIDsForOptionsOnFutures()
	{
		String[] keys = SecuritiesAndExchanges.getOptionOnFutureskExchangesKeys();
		return getSetIDsForKeys(keys);
	}

	/**
	 * get the default key for a set in general.
	 */
	public static String getDefaultSetID()
	{
		String key = SecuritiesAndExchanges.getDefaultExchangeKey();
		return getSecurityAndExchangeSetID(key);
	}

	/**
	 * get the default key for a set for options.
	 */
	public static String getDefaultOptionsSetID()
	{
		return getSecurityAndExchangeSetID("optionExchanges");
	}

	/**
	 * get the default key for a set for futures.
	 */
	public static String getDefaultFuturesSetID()
	{
		return getSecurityAndExchangeSetID("futuresExchanges");
	}

	/**
	 * get the default key for a set for options-on-futures.
	 */
	public static String getDefaultOptionsOnFuturesSetID()
	{
		return getSecurityAndExchangeSetID("optionFuturesExchanges");
	}

	/**
	 * given a key of a particular securityAndExchange, return the defaultsSetID.
	 * use this to load defaults for order entry forms and dialogs.
	 */
	public static String getSecurityAndExchangeSetID(String key)
	{
		SecurityAndExchange sande = SecuritiesAndExchanges.getResourceSecurityAndExchange(key);
		if (sande != null)
		{
			return sande.getDefaultsSetID();
		}
		return null;
	}

	/**
	 * given an exchange int value, return the defaultsSetID.
	 * use this to load defaults for order entry form, dialogs.
	 */
	public static String getSecurityAndExchangeSetID(int exchange)
	{
		SecurityAndExchange sande = SecuritiesAndExchanges.getSecurityAndExchange(exchange, "stockExchanges");
		if (sande == null)
		{
			sande = SecuritiesAndExchanges.getSecurityAndExchange(exchange, "optionExchanges");
		}
		if (sande == null)
		{
			sande = SecuritiesAndExchanges.getSecurityAndExchange(exchange, "futuresExchanges");
		}
		if (sande == null)
		{
			sande = SecuritiesAndExchanges.getSecurityAndExchange(exchange, "optionFuturesExchanges");
		}
		if (sande == null)
		{
			sande = SecuritiesAndExchanges.getSecurityAndExchange(exchange, "securitiesAndExchanges");
		}
		if (sande != null)
		{
			return sande.getDefaultsSetID();
		}
		return null;
	}

	public static String getSecurityAndExchangeSetID(int exchange, String bundleListKey)
	{
		SecurityAndExchange sande = SecuritiesAndExchanges.getSecurityAndExchange(exchange, bundleListKey);
		if (sande != null)
		{
			return sande.getDefaultsSetID();
		}
		return null;
	}

	/**
	 * Static, so the theme font and the force flag are shared by every instance's getFont calls.
	 */
	private static Font applicationThemeFont = null;
	private static boolean globalUseThemeFont = false;

	/**
	 * A plain font is wrapped in LAFFont before being kept. The global force flag becomes true
	 * only when a font is present and forceUseFont is set, so passing null clears both.
	 */
	public static void setThemeFont(Font font, boolean forceUseFont)
	{
		if (font !=null && !(font instanceof LAFFont))
		{
			font = new LAFFont(font);
		}
		applicationThemeFont = font;
		globalUseThemeFont = applicationThemeFont != null && forceUseFont;
	}

	public void setFont(Font fontScaled)
	{
		putFont(fontScaled);
	}

	/**
	 * A LAFFont is unwrapped to its local font, and its use-theme flag is stored. The size is
	 * saved after ScaleUtil.revertSize so getFont can scale it again, and the current screen
	 * resolution is saved under "FontSizeDpi".
	 */
	public void putFont(Font inFontScaled)
	{
		boolean useThemeFont = false;
		Font fontScaled = inFontScaled;
		if (fontScaled instanceof LAFFont)
		{
			LAFFont lafFont = (LAFFont) inFontScaled;
			useThemeFont = lafFont.isUseThemeFont();
			fontScaled = lafFont.getLocalFontScaled();
		}

		setBooleanProperty(null, FONT_USE_THEME_FONT_LID, useThemeFont);
		setProperty(null, FONT_NAME_LID, fontScaled.getName());
		setIntProperty(null, FONT_STYLE_LID, fontScaled.getStyle());
		setIntProperty(null, FONT_SIZE_LID, ScaleUtil.revertSize(fontScaled.getSize()));
		int dpi = ScaleUtil.getScreenResolution(awtToolkit);
		setIntProperty(null, getFontDPIKey(), dpi);
	}

	/**
	 * Package-private so other classes in this package can address the stored resolution key; it
	 * yields "FontSizeDpi".
	 */
	String getFontDPIKey()
	{
		return FONT_SIZE_LID + FONT_SIZE_DPI_LID;
	}

	public void putAccountFont(Font fontScaled)
	{
		putFont(ACCOUNT_FONT_NAME, ACCOUNT_FONT_STYLE, ACCOUNT_FONT_SIZE, fontScaled);
	}

	/**
	 * Keyed variant of putFont: the theme flag goes under fontID plus "FontUseThemeFont", for
	 * example "account.font.nameFontUseThemeFont", and the resolution under fontSizeID plus "Dpi",
	 * for example "account.font.sizeDpi".
	 */
	public void putFont(String fontID, String fontStyleID, String fontSizeID, Font inFontScaled)
	{
		boolean useThemeFont = false;

		Font fontScaled = inFontScaled;
		if (fontScaled instanceof LAFFont)
		{
			LAFFont lafFont = (LAFFont) inFontScaled;
			useThemeFont = lafFont.isUseThemeFont();
			fontScaled = lafFont.getLocalFontScaled();
		}

		setBooleanProperty(null, fontID + FONT_USE_THEME_FONT_LID, useThemeFont);
		setProperty(null, fontID, fontScaled.getName());
		setIntProperty(null, fontStyleID, fontScaled.getStyle());
		setIntProperty(null, fontSizeID, ScaleUtil.revertSize(fontScaled.getSize()));
		int dpi = ScaleUtil.getScreenResolution(awtToolkit);
		setIntProperty(null, fontSizeID + FONT_SIZE_DPI_LID, dpi);
	}

	public Font getFont(Font defaultFont)
	{
		return getFont(defaultFont, true);
	}

	/**
	 * Finds a font name from current keys, then older view keys, then older defaults keys, and
	 * reads size and style from the same generation. Without a stored name, defaultFont supplies
	 * the name and fallback size and style; when both are missing the font stays null. Unlike the
	 * keyed overload, defaultFont's size is used as is, without revertSize.
	 */
	public Font getFont(Font defaultFont, boolean checkThemeSettings)
	{
		Font font = null;

		boolean foundOldOEViewKeys = false;
		boolean foundOldOEDefaultsViewKeys = false;
		String fontName = getProperty(null, FONT_NAME_LID, null); // handler shortName
		if (fontName == null)
		{
			fontName = getProperty(null, OLD_OEVIEW_FONT_ID, null);// context-related shortName
			if (fontName != null)
			{ // Keys from old OEViewer found
				foundOldOEViewKeys = true;
			} else
			{
				fontName = getProperty(null, OLD_OEDEFAULTS_FONT_NAME, null); // context-related shortName old OEView
				if (fontName != null)
				{ // Keys from old OEDefaults found
					foundOldOEDefaultsViewKeys = true;
				}
			}
		}
		if (fontName != null || defaultFont != null)
		{
			if (fontName == null)
			{
				fontName = defaultFont.getName();
			}
			int defaultSize = 11;
			int defaultStyle = Font.PLAIN;
			if (defaultFont != null)
			{
				defaultSize = defaultFont.getSize();
				defaultStyle = defaultFont.getStyle();
			} else
			{
				// With no default font, the size falls back to a new JLabel's font size, else 11,
				// while the style stays plain.
				Font labelFont = new JLabel().getFont();
				if (labelFont != null)
				{
					defaultSize = labelFont.getSize();
				}
			}
			// get size and style
			int fontSize;
			int fontStyle;
			if (foundOldOEViewKeys)
			{  // Keys from old OEViewer found
				fontSize = getIntProperty(null, OLD_OEVIEW_FONT_SIZE, defaultSize);
				fontStyle = getIntProperty(null, OLD_OEVIEW_FONT_STYLE, defaultStyle);
			} else if (foundOldOEDefaultsViewKeys)
			{ // Keys from old OEDefaults found.
				fontSize = getIntProperty(null, OLD_OEDEFAULTS_FONT_SIZE, defaultSize);
				fontStyle = getIntProperty(null, OLD_OEDEFAULTS_FONT_STYLE, defaultStyle);
			} else
			{  // Current Fonts Settings keys
				fontSize = getIntProperty(null, FONT_SIZE_LID, defaultSize);
				fontStyle = getIntProperty(null, FONT_STYLE_LID, defaultStyle);
			}
			// Stored sizes below 6 are raised to 6 before scaling, so a saved 4 produces the
			// scaled size of 6.
			if (fontSize < 6)
			{
				fontSize = 6;
			}
			font = new Font(fontName, fontStyle, ScaleUtil.deriveSize(fontSize));
		}
		// When a theme font is set and either the global force flag or the stored per-font flag is
		// on, the result is a LAFFont wrapping the theme font with the computed font, possibly
		// null, as its local font.
		if (checkThemeSettings)
		{
			Boolean localUseThemeFont = getBooleanProperty(null, FONT_USE_THEME_FONT_LID, false);
			if (applicationThemeFont != null && (globalUseThemeFont || localUseThemeFont))
			{
				LAFFont themeFont = new LAFFont(applicationThemeFont);
				themeFont.setLocalFontScaled(font);
				themeFont.setUseThemeFont(localUseThemeFont);
				font = themeFont;
			}
		}
		return font;
	}

	public Font getAccountFont(Font defaultFont)
	{
		return getFont(ACCOUNT_FONT_NAME, ACCOUNT_FONT_STYLE, ACCOUNT_FONT_SIZE, defaultFont);
	}

	public Font getFont(String fontID, String fontStyleID, String fontSizeID, Font defaultFontScaled)
	{
		return getFont(fontID, fontStyleID, fontSizeID, defaultFontScaled, true);
	}

	/**
	 * Reads the context-specific name key first. If it is missing, the name and also the size and
	 * style come from the handler-level keys, so the three values never mix generations.
	 */
	public Font getFont(String fontID, String fontStyleID, String fontSizeID, Font defaultFontScaled, boolean checkThemeSettings)
	{
		Font font = null;

		boolean foundKeys = true;
		String fontName = getProperty(null, fontID, null); // context-related shortName
		if (fontName == null)
		{
			foundKeys = false;
			fontName = getProperty(null, FONT_NAME_LID, null); // handler shortName
		}
		if (fontName != null || defaultFontScaled != null)
		{
			if (fontName == null)
			{
				fontName = defaultFontScaled.getName();
			}
			int defaultSize = 11;
			int defaultStyle = Font.PLAIN;
			if (defaultFontScaled != null)
			{
				// The default font is taken as already scaled, so its size is reverted before it
				// serves as the stored-size fallback and is scaled again below.
				defaultSize = ScaleUtil.revertSize(defaultFontScaled.getSize());
				defaultStyle = defaultFontScaled.getStyle();
			} else
			{
				Font labelFont = new JLabel().getFont();
				if (labelFont != null)
				{
					defaultSize = labelFont.getSize();
				}
			}
			// get size and style
			int fontSize;
			int fontStyle;
			if (foundKeys)
			{  // context-specific FONT names used
				fontSize = getIntProperty(null, fontSizeID, defaultSize);
				fontStyle = getIntProperty(null, fontStyleID, defaultStyle);
			} else
			{  // Current Fonts Settings keys from handler
				fontSize = getIntProperty(null, FONT_SIZE_LID, defaultSize);
				fontStyle = getIntProperty(null, FONT_STYLE_LID, defaultStyle);
			}
			if (fontSize < 6)
			{
				fontSize = 6;
			}
			font = new Font(fontName, fontStyle, ScaleUtil.deriveSize(fontSize));
		}
		if (checkThemeSettings)
		{
			Boolean localUseThemeFont = getBooleanProperty(null, fontID + FONT_USE_THEME_FONT_LID, false);
			if (applicationThemeFont != null && (globalUseThemeFont || localUseThemeFont))
			{
				LAFFont themeFont = new LAFFont(applicationThemeFont);
				themeFont.setLocalFontScaled(font);
				themeFont.setUseThemeFont(localUseThemeFont);
				font = themeFont;
			}
		}
		return font;
	}
	/**********************************
	 * START OF VERIFICATION STUFF
	 *********************************/

	private static final String USER_VERIFICATION_PREFERENCE = theStringBundle.getString("USER_VERIFICATION_Preference");
	private static final String CS = ": ";
	private static final String SP = " ";

	/*
	 * A listing of the Verification Preferences
	 */
	public static void logVerificationPreferences()
	{
		OrderEntryDefaults defaults = OESettingsData.getDefaults();
		validateVerificationPreference();
		StringBuilder sb = new StringBuilder(USER_VERIFICATION_PREFERENCE);
		sb.append(OrderEntryStrings.REQUIRE_PASS_STRING).append(CS);
		sb.append(Boolean.valueOf(defaults.getProperty(null, REQUIRE_PASS_KEY)));
		StringOut.println(sb.toString());
		sb = new StringBuilder(USER_VERIFICATION_PREFERENCE);
		sb.append(OrderEntryStrings.REQUIRE_VERIFICATION_STRING).append(CS);
		sb.append(Boolean.valueOf(defaults.getProperty(null,REQUIRE_VERIFICATION_KEY)));
		StringOut.println(sb.toString());
		sb = new StringBuilder(USER_VERIFICATION_PREFERENCE);
		sb.append(OrderEntryStrings.REQUIRE_VERIFICATION_ALL_ORDERS_STRING).append(CS);
		sb.append(Boolean.valueOf(defaults.getProperty(null,REQUIRE_VERIFICATION_ALL_ORDERS_KEY)));
		StringOut.println("  " + sb.toString());
		sb = new StringBuilder(USER_VERIFICATION_PREFERENCE);
		sb.append(OrderEntryStrings.REQUIRE_VERIFICATION_FUTURE_SPREADS_STRING).append(CS);
		sb.append(Boolean.valueOf(defaults.getProperty(null,REQUIRE_VERIFICATION_FUTURE_SPREADS_KEY)));
		StringOut.println("  " + sb.toString());
		sb = new StringBuilder(USER_VERIFICATION_PREFERENCE);
		sb.append(OrderEntryStrings.REQUIRE_VERIFICATION_CANCEL_STRING).append(CS);
		sb.append(Boolean.valueOf(defaults.getProperty(null,REQUIRE_VERIFICATION_CANCEL_KEY)));
		StringOut.println("  " + sb.toString());
		sb = new StringBuilder(USER_VERIFICATION_PREFERENCE);
		sb.append(OrderEntryStrings.REQUIRE_PRICE_VERIFICATION_STRING).append(CS);
		boolean b = Boolean.valueOf(defaults.getProperty(null,REQUIRE_PRICE_VERIFICATION_KEY)).booleanValue();
		sb.append(b);
		if (b)
		{
			// Example: flag "true" with percent "5" prints the label, ": true 5%"; with the flag
			// false nothing follows it.
			sb.append(SP).append(defaults.getProperty(null,PRICE_VERIFICATION_PERCENT_KEY)).append('%');
		}
		StringOut.println(sb.toString());
		sb = new StringBuilder(USER_VERIFICATION_PREFERENCE);
		sb.append(OrderEntryStrings.DO_NOT_ALERT_OUT_OF_MONEY_STRING).append(CS);
		boolean b1 = Boolean.valueOf(defaults.getProperty(null,DO_NOT_ALERT_OUT_OF_MONEY_KEY)).booleanValue();
		sb.append(b1);
		StringOut.println("  " + sb.toString());
		sb = new StringBuilder(USER_VERIFICATION_PREFERENCE);
		sb.append(OrderEntryStrings.REQUIRE_TICK_VERIFICATION_STRING).append(CS);
		boolean b2 = Boolean.valueOf(defaults.getProperty(null,REQUIRE_TICK_VERIFICATION_KEY)).booleanValue();
		sb.append(b2);
		if (b2)
		{
			sb.append(SP).append(defaults.getProperty(null,PRICE_VERIFICATION_TICK_KEY));
		}
		StringOut.println(sb.toString());
		sb = new StringBuilder(USER_VERIFICATION_PREFERENCE);
		sb.append(OrderEntryStrings.DO_NOT_ALERT_OUT_OF_MONEY_STRING).append(CS);
		boolean b3 = Boolean.valueOf(defaults.getProperty(null,DO_NOT_ALERT_OUT_OF_MONEY_TICK_KEY)).booleanValue();
		sb.append(b3);
		StringOut.println("  " + sb.toString());
		sb = new StringBuilder(USER_VERIFICATION_PREFERENCE);
		sb.append(OrderEntryStrings.REQUIRE_INCOMING_PRICE_VERIFICATION_STRING).append(CS);
		boolean b4 = Boolean.valueOf(defaults.getProperty(null,REQUIRE_INCOMING_PRICE_VERIFICATION_PERCENT_KEY)).booleanValue();
		sb.append(b4);
		if (b4)
		{
			sb.append(SP).append(defaults.getProperty(null,INCOMING_PRICE_VERIFICATION_PERCENT_KEY)).append('%');
		}
		StringOut.println(sb.toString());
		sb = new StringBuilder(USER_VERIFICATION_PREFERENCE);
		sb.append(OrderEntryStrings.REQUIRE_SIZE_VERIFICATION_STRING).append(CS);
		boolean b5 = Boolean.valueOf(defaults.getProperty(null,REQUIRE_SIZE_VERIFICATION_KEY)).booleanValue();
		sb.append(b5);
		if (b5)
		{
			sb.append(SP).append(defaults.getProperty(null,SIZE_VERIFICATION_AMOUNT_KEY));
		}
		StringOut.println(sb.toString());
		sb = new StringBuilder(USER_VERIFICATION_PREFERENCE);
		sb.append(OrderEntryStrings.REQUIRE_SIZE_VERIFICATION_OPTIONS_STRING).append(CS);
		boolean b6 = Boolean.valueOf(defaults.getProperty(null,REQUIRE_OPTIONS_SIZE_VERIFICATION_KEY)).booleanValue();
		sb.append(b6);
		if (b6)
		{
			sb.append(SP).append(defaults.getProperty(null,OPTIONS_SIZE_VERIFICATION_AMOUNT_KEY));
		}
		StringOut.println(sb.toString());
		sb = new StringBuilder(USER_VERIFICATION_PREFERENCE);
		sb.append(OrderEntryStrings.REQUIRE_SIZE_VERIFICATION_FUTURES_STRING).append(CS);
		boolean b7 = Boolean.valueOf(defaults.getProperty(null,REQUIRE_FUTURES_SIZE_VERIFICATION_KEY)).booleanValue();
		sb.append(b7);
		if (b7)
		{
			sb.append(SP).append(defaults.getProperty(null,FUTURES_SIZE_VERIFICATION_AMOUNT_KEY));
		}
		StringOut.println(sb.toString());
		sb = new StringBuilder(USER_VERIFICATION_PREFERENCE);
		sb.append(OrderEntryStrings.REQUIRE_SIZE_VERIFICATION_FX_STRING).append(CS);
		boolean b8 = Boolean.valueOf(defaults.getProperty(null,REQUIRE_FX_SIZE_VERIFICATION_KEY)).booleanValue();
		sb.append(b8);
		if (b8)
		{
			sb.append(SP).append(defaults.getProperty(null,FX_SIZE_VERIFICATION_AMOUNT_KEY));
		}
		StringOut.println(sb.toString());
		sb = new StringBuilder(USER_VERIFICATION_PREFERENCE);
		// This label is written as literal text in the code rather than read from
		// OrderEntryStrings.
		sb.append("Enforce Front-end Hard Stop (USD)").append(CS);
		boolean b9 = Boolean.valueOf(defaults.getProperty(null,REQUIRE_FRONT_END_HARD_STOP_KEY)).booleanValue();
		sb.append(b9);
		if (b9)
		{
			sb.append(SP).append(defaults.getProperty(null,FRONT_END_HARD_STOP_AMOUNT_KEY));
		}
		StringOut.println(sb.toString());
		sb = new StringBuilder(USER_VERIFICATION_PREFERENCE);
		sb.append(OrderEntryStrings.REQUIRE_SIZE_VERIFICATION_ODD_LOT_STRING).append(CS);
		sb.append(Boolean.valueOf(defaults.getProperty(null,ODD_LOT_ORDER_VERIFICATION_KEY)));
		StringOut.println(sb.toString());
		sb = new StringBuilder(USER_VERIFICATION_PREFERENCE);
		sb.append(OrderEntryStrings.REQUIRE_EDIT_DIFF_USER_ORDER_VERIFICATION_STRING).append(CS);
		sb.append(Boolean.valueOf(defaults.getProperty(null,REQUIRE_VERIFICATION_EDIT_DIFF_USER_ORDER)));
		StringOut.println(sb.toString());
		sb = new StringBuilder(USER_VERIFICATION_PREFERENCE);
		sb.append(OrderEntryStrings.REQUIRE_DUPLICATE_ORDER_VERIFICATION_STRING).append(CS);
		sb.append(Boolean.valueOf(defaults.getProperty(null,DUPLICATE_ORDER_VERIFICATION)));
		StringOut.println(sb.toString());
		sb = new StringBuilder(USER_VERIFICATION_PREFERENCE);
		sb.append(OrderEntryStrings.REQUIRE_PENCE_TO_POUNDS_VERIFICATION_STRING).append(CS);
		sb.append(Boolean.valueOf(defaults.getProperty(null,REQUIRE_PENCE_POUNDS_VERIFICATION_KEY)));
		StringOut.println(sb.toString());
		sb = new StringBuilder(USER_VERIFICATION_PREFERENCE);
		sb.append(OrderEntryStrings.REQUIRE_CURRENCY_AMOUNT_VERIFICATION_STRING).append(CS);
		boolean b10 = Boolean.valueOf(defaults.getProperty(null,REQUIRE_CONFIRMATION_ON_CURRENCY_AMOUNT_KEY)).booleanValue();
		sb.append(b10);
		if (b10)
		{
			sb.append(SP).append(defaults.getProperty(null,CURRENCY_LIMITS_KEY));
		}
		StringOut.println(sb.toString());
		sb = new StringBuilder(USER_VERIFICATION_PREFERENCE);
		sb.append(OrderEntryStrings.REQUIRE_ORDER_PRICE_VERIFICATION_STRING).append(CS);
		sb.append(Boolean.valueOf(defaults.getProperty(null,REQUIRE_ORDER_PRICE_VERIFICATION_KEY)));
		StringOut.println(sb.toString());
		sb = new StringBuilder(USER_VERIFICATION_PREFERENCE);
		sb.append(OrderEntryStrings.VERIFY_SHORT_LOCATE_ON_ALL_STRING).append(CS);
		sb.append(Boolean.valueOf(defaults.getProperty(null,SHORT_LOCATE_ALL)));
		StringOut.println(sb.toString());
		sb = new StringBuilder(USER_VERIFICATION_PREFERENCE);
		sb.append(OrderEntryStrings.VERIFY_TRADE_ANOTHER_USERS_TARGET_STR).append(CS);
		sb.append(Boolean.valueOf(defaults.getProperty(null,TMS_REQUIRE_VERIFICATION_OTHER_USER_ORDER)));
		StringOut.println(sb.toString());
		sb = new StringBuilder(USER_VERIFICATION_PREFERENCE);
		sb.append(OrderEntryStrings.VERIFY_TRADE_WITH_NO_TARGET_STR).append(CS);
		sb.append(Boolean.valueOf(defaults.getProperty(null,TMS_REQUIRE_VERIFICATION_NOT_TRADING_TARGET)));
		StringOut.println(sb.toString());
		sb = new StringBuilder(USER_VERIFICATION_PREFERENCE);
		sb.append(OrderEntryStrings.VERIFY_CREATE_TARGET_STR).append(CS);
		sb.append(Boolean.valueOf(defaults.getProperty(null,TMS_REQUIRE_VERIFICATION_OF_CREATE_TARGET)));
		StringOut.println(sb.toString());
		sb = new StringBuilder(USER_VERIFICATION_PREFERENCE);
		sb.append(OrderEntryStrings.VERIFY_MODIFY_TARGET_STR).append(CS);
		sb.append(Boolean.valueOf(defaults.getProperty(null,TMS_REQUIRE_VERIFICATION_OF_MODIFY_TARGET)));
		StringOut.println(sb.toString());
		sb = new StringBuilder(USER_VERIFICATION_PREFERENCE);
		sb.append(OrderEntryStrings.VERIFY_REMOVE_TARGET_STR).append(CS);
		sb.append(Boolean.valueOf(defaults.getProperty(null,TMS_REQUIRE_VERIFICATION_OF_REMOVE_TARGET)));
		StringOut.println(sb.toString());
		sb = new StringBuilder(USER_VERIFICATION_PREFERENCE);
		sb.append(OrderEntryStrings.VERIFY_ODD_LOT_TARGET_QTY).append(CS);
		sb.append(Boolean.valueOf(defaults.getProperty(null,TMS_REQUIRE_VERIFICATION_ODD_LOT_QTY_TARGET)));
		StringOut.println(sb.toString());
	}

	/*
	 * If verification is required but neither 'all orders' nor 'future spreads' is selected,
	 * select 'all orders'.
	 */
	private static void validateVerificationPreference()
	{
		OrderEntryDefaults defaults = OESettingsData.getDefaults();
		boolean requireVerification = defaults.getBooleanProperty(null, REQUIRE_VERIFICATION_KEY, false);
		if (requireVerification)
		{
			boolean allOrders = defaults.getBooleanProperty(null, REQUIRE_VERIFICATION_ALL_ORDERS_KEY, false);
			boolean spreadsOnly = defaults.getBooleanProperty(null, REQUIRE_VERIFICATION_FUTURE_SPREADS_KEY, false);
			if (!allOrders && !spreadsOnly)
			{
				defaults.setProperty(null, REQUIRE_VERIFICATION_ALL_ORDERS_KEY, "true");
				OESettingsData.setDefaults(defaults);
			}
		}
	}

	/**
	 * @param aObj	OrderEntryDefaults
	 * @param bObj   OrderEntryDefaults
	 * @param propertiesKey	Properties from either aDefaults or bDefaults selected by property key
	 * @return the keys whose values differ
	 */

	public static Set<String> compareDefaults(Object aObj, Object bObj, Optional<String> propertiesKey)
	{
		Set<String> emptySet = ImmutableSet.of();
		if (aObj == null || bObj == null)
		{
			return emptySet;
		}
		if (!(aObj instanceof OrderEntryDefaults) || !(bObj instanceof OrderEntryDefaults))
		{
			return emptySet;
		}
		OrderEntryDefaults aDefaults = (OrderEntryDefaults) aObj;
		OrderEntryDefaults bDefaults = (OrderEntryDefaults) bObj;

		ImmutableSet.Builder<String> keysBuilder = ImmutableSet.builder();
		Properties aProperties = aDefaults.findProperties(propertiesKey.orElse(null));
		Properties bProperties = bDefaults.findProperties(propertiesKey.orElse(null));
		if (aProperties == null || bProperties == null)
		{
			return keysBuilder.build();
		}

		// Keys of both Properties are examined, so a key present in just one of them is reported:
		// a = {x=1}, b = {x=1, y=2} gives {y}.
		Set<String> keyStrings = Stream.concat(aProperties.keySet().stream(), bProperties.keySet().stream())
				.filter(Objects::nonNull)
				.map(o -> o.toString())
				.collect(Collectors.toSet());
		for (String key : keyStrings)
		{
			// The two keys holding the comma-joined set id lists are never reported, since their
			// contents come from the maps' iteration order.
			if (key.equals(ORDER_DEFAULT_SETS) || key.equals(SPREAD_DEFAULT_SETS))
			{
				continue;
			}
			// Objects.equals treats a key missing on both sides as equal, and a key missing on one
			// side as different from any value.
			if (Objects.equals(aProperties.getProperty(key), bProperties.getProperty(key)))
			{
				continue;
			}
			keysBuilder.add(key);
		}
		return keysBuilder.build();
	}

	/**
	 * @aDefaults compare to bDefaults and return boolean if they are not equal.
	 */
	public static boolean isGlobalDefaultsChanged(OrderEntryDefaults aDefaults, OrderEntryDefaults bDefaults)
	{
		return compareDefaults(aDefaults, bDefaults, Optional.empty()).size() > 0;
	}
}
