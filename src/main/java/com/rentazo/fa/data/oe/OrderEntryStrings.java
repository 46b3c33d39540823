/*
 * Holds the order-entry screens' display text as public static final String fields, so other code
 * reads labels, titles, button captions, column headers and messages from one place instead of
 * looking up keys itself. Most values come from the OrderEntryBundle resource bundle, one key at a
 * time, while the class initializes. One menu label comes from the IdeaLink resource handler, a
 * few fields are fixed English literals, and several groups re-export values from
 * OrderEntryFieldStrings. No field changes after initialization, so the only ordering rule is the
 * textual order of the initializers within the class.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.fa.resources.OrderEntryBundle;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.resources.ResourceHandler;

import java.util.ResourceBundle;

/**
 * The class declares no constructor and no methods, so it acts only as a namespace. Java supplies
 * an implicit public no-argument constructor, but an instance would hold no state, because every
 * field is static. The JVM runs the static initializers once, under its class-initialization lock,
 * and each field is final. Every thread that reads a field after initialization therefore sees the
 * same value, and no field can be reassigned later.
 */
public class OrderEntryStrings {
   /**
    * Loaded with the single-argument getBundle, so the bundle for Locale.getDefault() at
    * class-initialization time is chosen, falling back through parent bundles to the base one. A
    * later Locale.setDefault does not change the text already copied into the fields below. If no
    * bundle exists under this base name, getBundle throws MissingResourceException, and
    * initialization then fails with ExceptionInInitializerError. After that, any use of the class
    * raises NoClassDefFoundError. This field must stay above every initializer that reads it,
    * because static fields are initialized in textual order. It is public, so other code can look
    * up keys that have no field here.
    */
   public static final ResourceBundle resourceHandler = ResourceBundle.getBundle(OrderEntryBundle.class.getName());
   /**
    * Private and read by a single initializer, MENU_ITEM_ORGANIZE_ACCOUNTS. It goes through
    * ResourceHandler.getResourceString rather than ResourceBundle.getString, so what happens on an
    * absent key is decided by ResourceHandler, not by this class.
    */
   private static final ResourceHandler ideaLinkResourceHandler = Resource.getResource(IdeaLinkBundle.class);

   // Menus
   public static final String MENU_PREFS_STRING = resourceHandler.getString("menu.label.pref");
   /**
    * Each getString call runs once, during class initialization, and the field keeps the result.
    * Keys are matched exactly, including case. A key missing from the localized bundle and from
    * all its parents makes getString throw MissingResourceException, and that aborts
    * initialization of the whole class, not only this field. A new field therefore needs its key
    * at least in the base bundle. An entry whose value is not a String makes getString throw
    * ClassCastException instead.
    */
   public static final String MENU_ACCOUNT_STRING = resourceHandler.getString("menu.label.account");
   public static final String MENU_PROPS_STRING = resourceHandler.getString("menu.label.props");
   public static final String MENU_LINK_STRING = resourceHandler.getString("menu.label.link");
   public static final String MENU_MAKE_DEFAULT = resourceHandler.getString("menu.label.save.defaults");
   public static final String MENU_SET_DEFAULT = resourceHandler.getString("menu.label.set.defaults");
   public static final String MENU_RESTORE_DEFAULT = resourceHandler.getString("menu.label.restore.defaults");
   /**
    * A plain literal, so this caption ignores the locale and shows the same text whatever bundle
    * is loaded. A static final String set from a literal is a compile-time constant, so the
    * compiler copies its value into every class that reads it. Those classes need recompiling when
    * the text changes. Reading this field also does not trigger this class's initialization or any
    * bundle lookup.
    */
   public static final String MENU_EDIT = "Select Fields...";
   public static final String MENU_LABEL_FORMATTING = resourceHandler.getString("menu.label.formatting.column");
   public static final String MENU_LABEL_DISPLAY = resourceHandler.getString("menu.label.display");
   public static final String MENU_COPY_TO_CLIPBOARD = resourceHandler.getString("menu.copy.to.clipboard");
   public static final String MENU_PRINT_STRING = resourceHandler.getString("menu.label.file.print");
   public static final String MENU_PRINT_PREVIEW_STRING = resourceHandler.getString("menu.label.file.print.preview");
   /**
    * The only field taken from the IdeaLink resource handler rather than OrderEntryBundle. Its key
    * ORGANIZE_ACCOUNTS has to exist in that resource, and changing this caption means editing that
    * resource, not OrderEntryBundle.
    */
   public static final String MENU_ITEM_ORGANIZE_ACCOUNTS = ideaLinkResourceHandler.getResourceString("ORGANIZE_ACCOUNTS");
   public static final String MENU_ITEM_REFRESH = resourceHandler.getString("menu.label.refresh");
   public static final String MENU_ITEM_CREATE_GROUP = resourceHandler.getString("menu.label.create.group");
   public static final String MENU_ITEM_CREATE_NEW_GROUP = resourceHandler.getString("menu.label.create.new.group");
   public static final String MENU_ITEM_RENAME = resourceHandler.getString("menu.label.rename");
   public static final String MENU_ITEM_DELETE_GROUP = resourceHandler.getString("menu.label.delete.group");
   public static final String MENU_ITEM_CLEAR = resourceHandler.getString("menu.label.clear.account");
   public static final String MENU_ITEM_CHANGE_GROUP_NAME = resourceHandler.getString("menu.label.change.group.name");
   public static final String MENU_ITEM_REMOVE_ACCOUNT_FROM_GROUP = resourceHandler.getString("menu.label.remove.account.from.group");
   public static final String MENU_ITEM_MOVE_ACCOUNT_TO_ROOT = resourceHandler.getString("menu.label.move.account.to.root");
   
   // Tabs
   public static final String TAB_GENERAL = resourceHandler.getString("tab.name.one");
   public static final String TAB_VIEWS = resourceHandler.getString("tab.name.view");
   /**
    * Tab keys do not all follow the field names. TAB_GENERAL reads tab.name.one, this field reads
    * tab.name.three, and TAB_VIEWS reads tab.name.view. To edit one of these captions, find the
    * bundle entry by the key string written here, not by the constant's name.
    */
   public static final String TAB_SECURITY = resourceHandler.getString("tab.name.three");
   public static final String TAB_ORDER_LOG_STRING = resourceHandler.getString("tab.name.order.log");
   public static final String TAB_SHOW_SUMMARY = resourceHandler.getString("tab.name.order.summary");
   public static final String TAB_SHOW_PENDING = resourceHandler.getString("tab.name.order.pending");
   public static final String TAB_SHOW_HISTORY = resourceHandler.getString("tab.name.order.history");
   public static final String TAB_SHOW_OPEN = resourceHandler.getString("tab.name.order.open.positions");
   public static final String TAB_SHOW_CLOSE = resourceHandler.getString("tab.name.order.closed.positions");
   public static final String TAB_SHOW_AVERAGE = resourceHandler.getString("tab.name.order.average.prices");

   // Order Execution Strings
   public static final String SHOW_BASKET_ORDERS = resourceHandler.getString("label.prefrences.show.basket.orders");
   /**
    * Reads a key from the tab.name family even though it sits among the order-execution strings.
    * The grouping comments in this class do not limit which key family a field may use.
    */
   public static final String PRICE_ROLLUP_IN_EXECUTION_TRACKING_FRAME = resourceHandler.getString("tab.name.price.rollup.within.execution.tracking");

   // Misc.
   public static final String EMPTY_STRING = OrderEntryFieldStrings.EMPTY_STRING;
   /**
    * The colon delimiter comes from the bundle rather than from a literal, so each locale can
    * supply its own separator. The key is written here as delimeter.colon, and the bundle entry
    * must use exactly that string, or initialization fails.
    */
   public static final String COLON_STRING = resourceHandler.getString("delimeter.colon");
   public static final String REQUIRE_PASS_STRING = resourceHandler.getString("label.require.pass");
   /**
    * The verification fields in this group hold only caption text. Reading one does not turn any
    * check on or off, and nothing in this class ties a caption to the setting it describes.
    */
   public static final String REQUIRE_VERIFICATION_STRING = resourceHandler.getString("label.require.verification");
   public static final String REQUIRE_VERIFICATION_ALL_ORDERS_STRING = resourceHandler.getString("label.require.verification.all.orders");
   public static final String REQUIRE_VERIFICATION_FUTURE_SPREADS_STRING = resourceHandler
         .getString("label.require.verification.future.spreads");
   public static final String REQUIRE_VERIFICATION_ON_ORDER_MODIFY_STRING = resourceHandler.getString("label.require.verification.on.order.modify");
   public static final String REQUIRE_VERIFICATION_CANCEL_STRING = resourceHandler.getString("label.require.verification.cancels");

   /**
    * The price, tick and incoming-price captions each read their own key, so each caption is
    * translated separately, even though the keys share the label.require prefix.
    */
   public static final String REQUIRE_PRICE_VERIFICATION_STRING = resourceHandler.getString("label.require.verification.price");
   public static final String REQUIRE_TICK_VERIFICATION_STRING = resourceHandler.getString("label.require.verification.tick");
   public static final String DO_NOT_ALERT_OUT_OF_MONEY_STRING = resourceHandler.getString("label.do.not.alert.out.of.money");
   public static final String REQUIRE_INCOMING_PRICE_VERIFICATION_STRING = resourceHandler.getString("label.require.incoming.verification.price");

   public static final String REQUIRE_SIZE_VERIFICATION_STRING = resourceHandler.getString("label.require.verification.size");
   public static final String REQUIRE_SIZE_VERIFICATION_OPTIONS_STRING = resourceHandler.getString("label.require.verification.size.options");
   public static final String REQUIRE_SIZE_VERIFICATION_FUTURES_STRING = resourceHandler.getString("label.require.verification.size.futures");
   public static final String REQUIRE_SIZE_VERIFICATION_FX_STRING = resourceHandler.getString("label.require.verification.size.fx");
   /**
    * A fixed English literal, so unlike the size-verification captions around it, this text is not
    * translated. The currency code is part of the literal itself. As a compile-time constant, its
    * value is inlined into the classes that read it, and those classes need recompiling when the
    * text changes.
    */
   public static final String REQUIRE_SIZE_VERIFICATION_FRONT_END_HARD_STOP_STRING = "Enforce Front-end Hard Stop (USD)";
   public static final String REQUIRE_SIZE_VERIFICATION_ODD_LOT_STRING = resourceHandler.getString("label.require.verification.odd.lot");

   public static final String REQUIRE_EDIT_DIFF_USER_ORDER_VERIFICATION_STRING = resourceHandler.getString("label.require.verification.edit.another.user.order");

   /**
    * Unlike most keys here, which separate words with dots, this key is camel case:
    * label.requireOrderPriceVerification. The next field and the label.verify keys below follow
    * the same pattern. The bundle must use the same casing, because ResourceBundle key lookup is
    * case-sensitive.
    */
   public static final String REQUIRE_ORDER_PRICE_VERIFICATION_STRING = resourceHandler.getString("label.requireOrderPriceVerification");

   public static final String REQUIRE_CURRENCY_AMOUNT_VERIFICATION_STRING = resourceHandler.getString("label.requireCurrencyAmountVerification");

   /**
    * Reads label.duplicate.order.verification, whose word order differs from the field name and
    * which lacks the require segment its neighbours use. Search for the key string itself when
    * editing the bundle.
    */
   public static final String REQUIRE_DUPLICATE_ORDER_VERIFICATION_STRING = resourceHandler.getString("label.duplicate.order.verification");

   public static final String REQUIRE_PENCE_TO_POUNDS_VERIFICATION_STRING = resourceHandler.getString("label.require.verification.pence.pounds");

   /**
    * Reads label.short.locate.all. The key and the field name share few words, so find this entry
    * by the key shown here.
    */
   public static final String VERIFY_SHORT_LOCATE_ON_ALL_STRING = resourceHandler.getString("label.short.locate.all");

   public static final String VERIFY_CREATE_TARGET_STR = resourceHandler.getString("label.verifyCreateTarget");

   public static final String VERIFY_MODIFY_TARGET_STR = resourceHandler.getString("label.verifyModifyTarget");

   public static final String VERIFY_REMOVE_TARGET_STR = resourceHandler.getString("label.verifyRemoveTarget");

   public static final String VERIFY_TRADE_WITH_NO_TARGET_STR = resourceHandler.getString("label.verifyTradeWithNoTarget");

   public static final String VERIFY_TRADE_ANOTHER_USERS_TARGET_STR = resourceHandler.getString("label.verifyTradeAnotherUsersTarget");

   /**
    * Reads label.verifyTargetQtyIsOddLot, whose words come in a different order from the field
    * name VERIFY_ODD_LOT_TARGET_QTY. Search the bundle for the key string rather than a form built
    * from the constant's name.
    */
   public static final String VERIFY_ODD_LOT_TARGET_QTY = resourceHandler.getString("label.verifyTargetQtyIsOddLot");

   // Increments
   public static final String INCREMENT_TYPE_STRING = resourceHandler.getString("label.increment.type");
   /**
    * The fractional and decimal increment captions read separate keys, so the two choices can be
    * worded independently. These fields only name the choices; nothing in this class computes an
    * increment.
    */
   public static final String FRACTIONAL_ADJUST_STRING = resourceHandler.getString("label.fractional.increment");
   public static final String DECIMAL_ADJUST_STRING = resourceHandler.getString("label.decimal.increment");
   public static final String BASE_QTY_INCREMENT_STRING = resourceHandler.getString("label.base.quantity.increment");
   /**
    * Reads label.linked.price, whose wording differs from the field name LOAD_PRICE_STRING. The
    * next field reads label.price.load.after.market.
    */
   public static final String LOAD_PRICE_STRING = resourceHandler.getString("label.linked.price");
   public static final String LOAD_AFTER_MARKET = resourceHandler.getString("label.price.load.after.market");
   public static final String SIZE_ADJUST_STRING = resourceHandler.getString("label.size.increment");

   // Buttons
   public static final String OK_STRING = resourceHandler.getString("label.button.ok");
   public static final String CANCEL_STRING = resourceHandler.getString("label.button.cancel");
   /**
    * Reads label.button.cancel.order, a different key from the toolbar's
    * CANCEL_ORDER_BUTTON_STRING, which reads order.entry.button.cancel.order. The two captions can
    * be translated differently, and editing one bundle entry leaves the other unchanged.
    */
   public static final String CANCEL_ORDER_STRING = resourceHandler.getString("label.button.cancel.order");

   // Dialogs
   public static final String OE_PREFS_TITLE_STRING = resourceHandler.getString("dialog.title.properties.oe");
   /**
    * The dialog titles all read dialog.title keys, while the field names use a mix of PREFS and
    * TITLE words. GET_ACCOUNT_NUMBERTITLE_STRING has no separator between NUMBER and TITLE, and
    * callers must use that exact name.
    */
   public static final String ACCOUNT_PREFS_TITLE_STRING = resourceHandler.getString("dialog.title.properties.account");
   public static final String CREATE_ACCOUNT_TITLE_STRING = resourceHandler.getString("dialog.title.create.account");
   public static final String EDIT_ACCOUNT_TITLE_STRING = resourceHandler.getString("dialog.title.edit.account");
   public static final String GET_ACCOUNT_NUMBERTITLE_STRING = resourceHandler.getString("dialog.title.get.account.number");

   // Market Prices
   public static final String BID_STRING = resourceHandler.getString("market.price.bid");
   /**
    * These market-price captions read market.price keys. LABEL_BID, LABEL_ASK and similar fields
    * further down read account.view.label keys, so the same word can sit under two entries, and
    * both must be edited to keep them alike.
    */
   public static final String ASK_STRING = resourceHandler.getString("market.price.ask");
   public static final String LAST_STRING = resourceHandler.getString("market.price.last");
   /**
    * Reads account.view.label.last+, the same key LABEL_LASTPLUS reads, so both getString calls
    * return the same bundle value. Editing that single entry changes both fields. The plus sign is
    * part of the key and must appear in the bundle entry too.
    */
   public static final String LAST_PLUS_STRING = resourceHandler.getString("account.view.label.last+");
   public static final String MID_STRING = resourceHandler.getString("market.price.mid");
   public static final String MKT_STRING = resourceHandler.getString("market.price.mkt");
   /**
    * HIGH_STRING and LOW_STRING read account.view.label.position keys, not market.price keys like
    * their neighbours. Their text therefore follows the position-view entries.
    */
   public static final String HIGH_STRING = resourceHandler.getString("account.view.label.position.high");
   public static final String LOW_STRING = resourceHandler.getString("account.view.label.position.low");
   public static final String OPEN_STRING = resourceHandler.getString("market.price.open");
   public static final String PCLOSE_STRING = resourceHandler.getString("market.price.pclose");

   /**
    * This group pairs a bid caption and an ask caption under each of the cp and cq key segments,
    * and the next group does the same for ip and iq. Here the segments only form key names, and
    * every pair needs both entries in the bundle.
    */
   public static final String BID_CP_STR = resourceHandler.getString("click.trading.cp.bid");
   public static final String ASK_CP_STR = resourceHandler.getString("click.trading.cp.ask");
   public static final String BID_CQ_STR = resourceHandler.getString("click.trading.cq.bid");
   public static final String ASK_CQ_STR = resourceHandler.getString("click.trading.cq.ask");

   public static final String BID_IP_STR = resourceHandler.getString("click.trading.ip.bid");
   public static final String ASK_IP_STR = resourceHandler.getString("click.trading.ip.ask");
   public static final String BID_IQ_STR = resourceHandler.getString("click.trading.iq.bid");
   public static final String ASK_IQ_STR = resourceHandler.getString("click.trading.iq.ask");

   /**
    * The limit-up and limit-down captions read market.price.limit keys, the same family as the bid
    * and ask captions above.
    */
   public static final String LIMIT_UP_STRING = resourceHandler.getString("market.price.limit.up");
   public static final String LIMIT_DOWN_STRING = resourceHandler.getString("market.price.limit.down");

   // Order Ticket
   public static final String SIDE_STRING = resourceHandler.getString("field.label.side");
   public static final String SIZE_STRING = resourceHandler.getString("field.label.size");
   public static final String DISPLAY_SIZE_STRING = resourceHandler.getString("field.label.display.size");
   public static final String DISC_OFFSET_STRING = resourceHandler.getString("field.label.disc.offset");
   public static final String SYMBOL_STRING = resourceHandler.getString("field.label.symbol");
   public static final String DISPLAY_SYMBOL_STRING = resourceHandler.getString("field.label.displaySymbol");
   public static final String PRICE_STRING = resourceHandler.getString("field.label.price");
   public static final String ORDER_STRING = resourceHandler.getString("field.label.order.type");
   /**
    * Reads field.label.stop.limit even though the field is named STOP_TITLE_STRING. Search by the
    * key string when editing the caption.
    */
   public static final String STOP_TITLE_STRING = resourceHandler.getString("field.label.stop.limit");
   public static final String SPECIAL_HANDLING_STRING = resourceHandler.getString("field.label.special.handling");
   public static final String END_TIME_OFFSET_MINUTES_STRING = resourceHandler.getString("field.label.end.time.offset.minutes");
   public static final String END_TIME_OFFSET_SECONDS_STRING = resourceHandler.getString("field.label.end.time.offset.seconds");
   public static final String END_TIME_OFFSET_STRING = resourceHandler.getString("field.label.end.time.offset");
   public static final String SPREADS_USE_RATIOS = resourceHandler.getString("field.spreads.use.ratios");
   /**
    * REF_ID_STRING and REF_ID_STRING2 are literals rather than bundle lookups, so they are not
    * translated, and they differ only by the trailing colon. CUSTOM_DEFAULT_REF_ID and
    * PREF_FILTER_REFID hold the same literal. Java interns equal string literals, so those three
    * fields refer to one String object. Each is still a separate constant, and editing one leaves
    * the others unchanged.
    */
   public static final String REF_ID_STRING = "Ref. ID";
   public static final String REF_ID_STRING2 = "Ref. ID:";
   /**
    * CLRBKR_STRING and CLRBKR_ALWAYS_DEFAULT are fixed English literals. CLEARING_BROKER_STRING
    * between them is read from the bundle, so only that one follows the locale.
    */
   public static final String CLRBKR_STRING = "ClrBkr";
   public static final String CLEARING_BROKER_STRING = resourceHandler.getString("field.label.clearing.broker");
   public static final String CLRBKR_ALWAYS_DEFAULT = "Cycle ClrBkr Default with Account or Symbol Change";
   public static final String SPREADS_USE_QUANTITY = resourceHandler.getString("field.spreads.use.quantity");
   public static final String SERVICE_STRING = resourceHandler.getString("field.label.service");
   public static final String SPECIAL_HANDLING_INSTRUCTIONS_STRING = resourceHandler.getString("field.label.special.instructions");
   public static final String BROKER_STRATEGY_STRING = resourceHandler.getString("field.label.broker.strategy");
   /**
    * Reads field.label.subdestination although the field is named INSTRUCTION_STRING. Find the
    * entry by the key, not by the field name.
    */
   public static final String INSTRUCTION_STRING = resourceHandler.getString("field.label.subdestination");
   public static final String PEGGING_STRING = resourceHandler.getString("field.label.pegging");
   public static final String PEGGING_OFFSET_STRING = resourceHandler.getString("field.label.pegging.offset");
   public static final String DISPLAY_STRING = resourceHandler.getString("field.label.display");
   public static final String MIN_FILL_STRING = resourceHandler.getString("field.label.minimum.fill");
   public static final String DISCR_QTY_STRING = resourceHandler.getString("field.label.discretion.quantity");
   public static final String DISPLAY_RANGE_STRING = resourceHandler.getString("field.label.display.range");
   public static final String DISPLAY_OFFSET_STRING = resourceHandler.getString("field.label.display.offset");
   public static final String PRIORITY_STRING = resourceHandler.getString("field.label.priority");
   public static final String PREF_MM_STRING = resourceHandler.getString("field.label.prefered.marketmaker");
   public static final String DISPLAY_PRICE_STRING = resourceHandler.getString("field.label.display.price");
   public static final String SESSION_STRING = resourceHandler.getString("field.label.sessions");
   public static final String USER_DEST_STRING = resourceHandler.getString("field.label.user.dest");
   public static final String TIF_STRING = resourceHandler.getString("field.label.tif");
   public static final String TARGET_TIF_STRING = resourceHandler.getString("field.label.target.tif");
   public static final String DEST_STRING = resourceHandler.getString("field.label.dest");
   public static final String EXDEST_STRING = resourceHandler.getString("field.label.exdestination");
   public static final String OTC_DEST_STRING = resourceHandler.getString("field.label.otc.dest");
   public static final String CLOSE_POS_DEST_STRING = resourceHandler.getString("field.label.closePos.dest");
   public static final String LISTED_DEST_STRING = resourceHandler.getString("field.label.listed.dest");
   /**
    * Reads field.label.trade.restriction although the field is named PART_TITLE_STRING. The key
    * describes the caption better than the name does.
    */
   public static final String PART_TITLE_STRING = resourceHandler.getString("field.label.trade.restriction");
   public static final String ACCOUNT_STRING = resourceHandler.getString("field.label.account");
   public static final String SPECIAL_STRING = resourceHandler.getString("field.label.special");

   public static final String SOLICITED_STRING = resourceHandler.getString("field.label.solicited");
   public static final String PROACTIVE_STRING = resourceHandler.getString("field.label.proactive");
   public static final String PASSIVE_STRING = resourceHandler.getString("field.label.passive");
   /**
    * The form label and the column header for this setting read separate keys,
    * field.label.complianceOverride and field.column.complianceOverride. The two texts can differ,
    * and both keys must exist.
    */
   public static final String COMPLIANCE_OVERRIDE = resourceHandler.getString("field.label.complianceOverride");
   public static final String COMPLIANCE_OVERRIDE_COLUMN = resourceHandler.getString("field.column.complianceOverride");

   public static final String LABEL_COMPANY_NAME = resourceHandler.getString("field.label.companyName");
   public static final String LABEL_CONTR_SIZE = resourceHandler.getString("field.label.contract.size");
   public static final String LABEL_CONTR_UNITS = resourceHandler.getString("field.label.contract.units");
   public static final String LABEL_INST_TYPE = resourceHandler.getString("field.label.instrument.type");
   public static final String SETTLEMENT_CURRENCY = resourceHandler.getString("field.label.settlement.currency");
   /**
    * The tooltip keys settle.ccy.tooltip and settle.type.tooltip sit outside the field.label
    * prefix used by the labels they go with. Each label and its tooltip are therefore two separate
    * bundle entries.
    */
   public static final String SETTLEMENT_CURRENCY_TOOLTIP = resourceHandler.getString("settle.ccy.tooltip");

   public static final String SETTLEMENT_TYPE = resourceHandler.getString("field.label.settlement.type");
   public static final String SETTLEMENT_TYPE_TOOLTIP = resourceHandler.getString("settle.type.tooltip");


   // Sides
   public static final String NONE_STRING = OrderEntryFieldStrings.NONE_STRING;
   /**
    * Side names are not read from the bundle here. Each copies the value of the same-named
    * OrderEntryFieldStrings field, so a side string taken from either class is the same object,
    * and both == and equals hold between them. Their text is decided in OrderEntryFieldStrings.
    */
   public static final String BUY_STRING = OrderEntryFieldStrings.BUY_STRING;
   public static final String SELL_STRING = OrderEntryFieldStrings.SELL_STRING;
   public static final String SSHORT_STRING = OrderEntryFieldStrings.SSHORT_STRING;
   public static final String BUYMINUS_STRING = OrderEntryFieldStrings.BUYMINUS_STRING;
   public static final String SELLPLUS_STRING = OrderEntryFieldStrings.SELLPLUS_STRING;
   public static final String SSX_STRING = OrderEntryFieldStrings.SSX_STRING;
   public static final String BCOVER_STRING = OrderEntryFieldStrings.BCOVER_STRING;
   public static final String BOUGHT_STRING = OrderEntryFieldStrings.BOUGHT_STRING;
   public static final String SOLD_STRING = OrderEntryFieldStrings.SOLD_STRING;
   public static final String SHORTED_STRING = OrderEntryFieldStrings.SHORTED_STRING;
   public static final String COVERED_STRING = OrderEntryFieldStrings.COVERED_STRING;
   public static final String BUY_SPREAD_STRING = OrderEntryFieldStrings.BUY_SPREAD_STRING;
   public static final String SELL_SPREAD_STRING = OrderEntryFieldStrings.SELL_SPREAD_STRING;
   public static final String LONG_STRING = OrderEntryFieldStrings.LONG_STRING;
   public static final String SHORT_STRING = OrderEntryFieldStrings.SHORT_STRING;

   // Toolbar
   public static final String BUY_BUTTON_STRING = resourceHandler.getString("order.entry.button.buy");
   /**
    * Toolbar captions read order.entry.button keys, separate from the side names above. A button
    * caption such as BUY_BUTTON_STRING can therefore differ from BUY_STRING.
    */
   public static final String BUY_MINUS_BUTTON_STRING = resourceHandler.getString("order.entry.button.buy.minus");
   public static final String SELL_BUTTON_STRING = resourceHandler.getString("order.entry.button.sell");
   public static final String SELL_PLUS_BUTTON_STRING = resourceHandler.getString("order.entry.button.sell.plus");
   public static final String SSELL_BUTTON_STRING = resourceHandler.getString("order.entry.button.sell.short");
   /**
    * Reads order.entry.button.ssell.exempt, while SSELL_BUTTON_STRING above reads
    * order.entry.button.sell.short. The two keys follow different naming, so check each one when
    * editing.
    */
   public static final String SSELL_EXEMPT_BUTTON_STRING = resourceHandler.getString("order.entry.button.ssell.exempt");
   public static final String CANCEL_LAST_BUTTON_STRING = resourceHandler.getString("order.entry.button.cancel.last");
   public static final String CANCEL_SYMBOL_BUTTON_STRING = resourceHandler.getString("order.entry.button.cancel.sym");
   public static final String CANCEL_ALL_BUTTON_STRING = resourceHandler.getString("order.entry.button.cancel.all");
   public static final String CANCEL_ORDER_BUTTON_STRING = resourceHandler.getString("order.entry.button.cancel.order");
   public static final String CANCEL_SIDE_BUTTON_STRING = resourceHandler.getString("order.entry.button.cancel.side");
   public static final String CANCEL_BUYS_BUTTON_STRING = resourceHandler.getString("order.entry.button.cancel.buys");
   public static final String CANCEL_SELLS_BUTTON_STRING = resourceHandler.getString("order.entry.button.cancel.sells");
   public static final String CHANGE_BUTTON_STRING = resourceHandler.getString("order.entry.button.change");
   public static final String BCOVER_BUTTON_STRING = resourceHandler.getString("order.entry.button.buy.cover");
   /**
    * CLEAR_ESC_BUTTON_STRING and SEND_ENTER_BUTTON_STRING read their own keys, clearWithEscape and
    * sendWithEnter, apart from the plain CLEAR_BUTTON_STRING and SEND_BUTTON_STRING below. Each
    * caption variant is its own bundle entry, and nothing in this class binds a key press to a
    * button.
    */
   public static final String CLEAR_ESC_BUTTON_STRING = resourceHandler.getString("order.entry.button.clearWithEscape");
   public static final String SEND_ENTER_BUTTON_STRING = resourceHandler.getString("order.entry.button.sendWithEnter");
   public static final String CLEAR_BUTTON_STRING = resourceHandler.getString("order.entry.button.clear");
   public static final String SEND_BUTTON_STRING = resourceHandler.getString("order.entry.button.send");

   // Buy/Sell Labels
   public static final String DEFAULT_BUY_STRING = resourceHandler.getString("label.view.ticket.prices.buy");
   public static final String DEFAULT_SELL_STRING = resourceHandler.getString("label.view.ticket.prices.sell");
   public static final String DEFAULT_NO_SIDE_STRING = resourceHandler.getString("label.view.ticket.prices.no.side");
   public static final String DEFAULT_OPTION_SPREADS_PRICE_STRING = resourceHandler.getString("label.view.ticket.prices.option.spread");
   /**
    * The four option-spread price choices (empty, aggressive, passive and mid) read
    * option.spread.default.price keys. Their caption, DEFAULT_OPTION_SPREADS_PRICE_STRING just
    * above, reads a label.view.ticket.prices key instead.
    */
   public static final String OPTION_SPREADS_PRICE_EMPTY = resourceHandler.getString("option.spread.default.price.empty");
   public static final String OPTION_SPREADS_PRICE_AGGRESSIVE = resourceHandler.getString("option.spread.default.price.aggressive");
   public static final String OPTION_SPREADS_PRICE_PASSIVE = resourceHandler.getString("option.spread.default.price.passive");
   public static final String OPTION_SPREADS_PRICE_MID = resourceHandler.getString("option.spread.default.price.mid");

   // Status Strings
   public static final String STATUS_LABEL = resourceHandler.getString("label.order.log.status");
   /**
    * Status text is copied from OrderEntryFieldStrings, as the side names are, and only
    * STATUS_LABEL above comes from this class's bundle. A status string from either class compares
    * equal to the same-named field of the other.
    */
   public static final String STATUS_CONFIRMED = OrderEntryFieldStrings.STATUS_CONFIRMED;
   public static final String STATUS_PARTIAL = OrderEntryFieldStrings.STATUS_PARTIAL;
   public static final String STATUS_EXECUTED = OrderEntryFieldStrings.STATUS_EXECUTED;
   public static final String STATUS_EXPIRED = OrderEntryFieldStrings.STATUS_EXPIRED;
   public static final String STATUS_REJECTED = OrderEntryFieldStrings.STATUS_REJECTED;
   public static final String STATUS_CANCELED = OrderEntryFieldStrings.STATUS_CANCELED;
   public static final String STATUS_TRADE_CANCELED = OrderEntryFieldStrings.STATUS_TRADE_CANCELED;
   public static final String STATUS_COMPLETE = OrderEntryFieldStrings.STATUS_COMPLETE;
   public static final String STATUS_ACKNOWLEDGED = OrderEntryFieldStrings.STATUS_ACKNOWLEDGED;
   public static final String STATUS_SENT = OrderEntryFieldStrings.STATUS_SENT;

   /**
    * This second set of statuses is re-exported in the same way as the first. Changing or adding a
    * status here also requires the same-named field in OrderEntryFieldStrings, or this class will
    * not compile.
    */
   public static final String STATUS_TRADE = OrderEntryFieldStrings.STATUS_TRADE;
   public static final String STATUS_CANCEL = OrderEntryFieldStrings.STATUS_CANCEL;
   public static final String STATUS_REPLACESENT = OrderEntryFieldStrings.STATUS_REPLACESENT;
   public static final String STATUS_REPLACED = OrderEntryFieldStrings.STATUS_REPLACED;
   public static final String STATUS_REPLACEACK = OrderEntryFieldStrings.STATUS_REPLACEACK;
   public static final String STATUS_CANCELPENDING = OrderEntryFieldStrings.STATUS_CANCELPENDING;
   public static final String STATUS_DONE_FOR_DAY = OrderEntryFieldStrings.STATUS_DONE_FOR_DAY;
   public static final String STATUS_HELD = OrderEntryFieldStrings.STATUS_HELD;
   public static final String STATUS_RESTATE = OrderEntryFieldStrings.STATUS_RESTATE;

   // Labels used in Order Execution
   public static final String LABEL_ORDERID = resourceHandler.getString("account.view.label.order.id");
   public static final String LABEL_SYMBOL = resourceHandler.getString("account.view.label.symbol");
   public static final String LABEL_SYMBOL_DISPLAY = resourceHandler.getString("account.view.label.displaySymbol");
   public static final String LABEL_ISSUER = resourceHandler.getString("account.view.label.issuer");
   public static final String LABEL_QUANTITY = resourceHandler.getString("account.view.label.quantity");
   /**
    * LABEL_QUANTITY_ABSOLUTE and LABEL_QUANTITY_SIGNED are captions only. Nothing in this class
    * computes a sign or an absolute value.
    */
   public static final String LABEL_QUANTITY_ABSOLUTE = resourceHandler.getString("account.view.label.quantityAbsolute");
   public static final String LABEL_QUANTITY_SIGNED = resourceHandler.getString("account.view.label.quantitySigned");
   public static final String LABEL_QUANTITY_ORIGINAL = resourceHandler.getString("account.view.label.quantity.original");
   /**
    * Some quantity captions have close neighbours under separate keys. This field reads
    * account.view.label.quantity.executed, while LABEL_EXEC_QTY reads account.view.label.execQty,
    * and each is translated on its own.
    */
   public static final String LABEL_QUANTITY_EXECUTED = resourceHandler.getString("account.view.label.quantity.executed");
   public static final String LABEL_EXEC_QTY = resourceHandler.getString("account.view.label.execQty");
   public static final String LABEL_QUANTITY_EQTQTY = resourceHandler.getString("account.view.label.eqtqty");
   public static final String LABEL_QUANTITY_OPTQTY = resourceHandler.getString("account.view.label.optqty");
   public static final String LABEL_QUANTITY_FUTQTY = resourceHandler.getString("account.view.label.futqty");
   public static final String LABEL_PAYREP_ITEM = resourceHandler.getString("account.view.label.payrep.item");
   public static final String LABEL_GMIPX = resourceHandler.getString("account.view.label.gmipx");
   public static final String LABEL_LEAVES = resourceHandler.getString("account.view.label.leaves");
   /**
    * The leaves caption and its field variant read separate keys, as LABEL_PRICE and
    * LABEL_PRICE_EDIT_FIELD do below. A column header and an editable-field label can therefore
    * show different words.
    */
   public static final String LABEL_LEAVES_FIELD = resourceHandler.getString("account.view.label.leaves.field");
   public static final String LABEL_COMPLETED = resourceHandler.getString("account.view.label.completed");
   public static final String LABEL_PRICE = resourceHandler.getString("account.view.label.price");
   public static final String LABEL_PRICE_EDIT_FIELD = resourceHandler.getString("account.view.label.price.edit.field");
   /**
    * LABEL_EXECUTED_PRICE and LABEL_EXECUTION_PRICE read two different keys, price.executed and
    * price.execution. Editing one entry does not change the other.
    */
   public static final String LABEL_EXECUTED_PRICE = resourceHandler.getString("account.view.label.price.executed");
   public static final String LABEL_EXECUTION_PRICE = resourceHandler.getString("account.view.label.price.execution");
   public static final String LABEL_AVERAGE_PRICE = resourceHandler.getString("account.view.label.price.average");
   public static final String LABEL_COMMISSION = resourceHandler.getString("account.view.label.commission");
   public static final String LABEL_SIDE = resourceHandler.getString("account.view.label.side");
   public static final String LABEL_INFO = resourceHandler.getString("account.view.label.info");
   public static final String LABEL_STATUS = resourceHandler.getString("account.view.label.status");
   public static final String LABEL_TIME = resourceHandler.getString("account.view.label.time");
   /**
    * The GMT captions read account.view.label.gmt keys. The word is caption text only, and nothing
    * in this class converts any time.
    */
   public static final String LABEL_GMT_TIME_DATE = resourceHandler.getString("account.view.label.gmt.time.date");
   public static final String LABEL_GMT_ENTRY_TIME = resourceHandler.getString("account.view.label.gmt.entry.time");
   public static final String LABEL_GMT_EXIT_TIME = resourceHandler.getString("account.view.label.gmt.exit.time");
   public static final String LABEL_TIME_DATE = resourceHandler.getString("account.view.label.time.date");
   public static final String LABEL_DATE = resourceHandler.getString("account.view.label.date");
   public static final String LABEL_TERM = resourceHandler.getString("account.view.label.term");
   public static final String LABEL_DESTINATION = resourceHandler.getString("account.view.label.dest");
   public static final String LABEL_PANDL = resourceHandler.getString("account.view.label.pandl");
   public static final String LABEL_POSITION = resourceHandler.getString("account.view.label.position");
   public static final String LABEL_COST = resourceHandler.getString("account.view.label.cost");
   public static final String LABEL_LAST = resourceHandler.getString("account.view.label.last");
   public static final String LABEL_LASTPLUS = resourceHandler.getString("account.view.label.last+");
   public static final String LABEL_TICKVALUE = resourceHandler.getString("account.view.label.tickvalue");
   public static final String LABEL_BID = resourceHandler.getString("account.view.label.bid");
   public static final String LABEL_ASK = resourceHandler.getString("account.view.label.ask");
   /**
    * LABEL_MID and LABEL_PCLOSE read account.view.label.position keys, while LABEL_BID and
    * LABEL_ASK just above read account.view.label.bid and account.view.label.ask.
    */
   public static final String LABEL_MID = resourceHandler.getString("account.view.label.position.mid");
   public static final String LABEL_PCLOSE = resourceHandler.getString("account.view.label.position.pclose");
   public static final String LABEL_P2CLOSE = resourceHandler.getString("account.view.label.p2close");
   public static final String LABEL_VOL_AVE_PERCENT = resourceHandler.getString("account.view.label.vol.ave.percent");

   public static final String LABEL_RETURN = resourceHandler.getString("account.view.label.return");
   public static final String LABEL_ENTRY_PRICE = resourceHandler.getString("account.view.label.entry.price");
   public static final String LABEL_EXIT_PRICE = resourceHandler.getString("account.view.label.exit.price");
   public static final String LABEL_ENTRY_DATE = resourceHandler.getString("account.view.label.entry.date");
   public static final String LABEL_ENTRY_TIME = resourceHandler.getString("account.view.label.entry.time");
   public static final String LABEL_ENTRY_HELD = resourceHandler.getString("account.view.label.entry.held");
   public static final String LABEL_ENTRY_HELD_QTY = resourceHandler.getString("account.view.label.entry.heldqty");

   public static final String LABEL_ENTRY_RELEASE = resourceHandler.getString("account.view.label.entry.release");
   public static final String LABEL_EXIT_DATE = resourceHandler.getString("account.view.label.exit.date");
   public static final String LABEL_EXIT_TIME = resourceHandler.getString("account.view.label.exit.time");
   public static final String LABEL_UNITS = resourceHandler.getString("account.view.label.units");
   public static final String LABEL_CANCEL = resourceHandler.getString("account.view.label.cancel");
   public static final String LABEL_CHANGE = resourceHandler.getString("account.view.label.change");
   public static final String LABEL_CREDIT_DEBIT = resourceHandler.getString("account.view.label.credit.debit");
   public static final String LABEL_DESCRIPTION = resourceHandler.getString("account.view.label.description");
   public static final String LABEL_HOLD = resourceHandler.getString("account.view.label.hold");
   public static final String LABEL_RELEASE = resourceHandler.getString("account.view.label.release");

   public static final String LABEL_PRICE_SPINNER = resourceHandler.getString("account.view.label.changePrice");
   public static final String LABEL_SIZE_SPINNER = resourceHandler.getString("account.view.label.changeSize");

   public static final String LABEL_USERNAME = resourceHandler.getString("account.view.label.user.name");
   public static final String LABEL_MISCFEES = resourceHandler.getString("account.view.label.misc.fees");
   public static final String LABEL_AWAY_TRANSFEES = resourceHandler.getString("account.view.label.away.transfees");
   public static final String LABEL_ATYPE = resourceHandler.getString("account.view.label.account.type");
   public static final String LABEL_MEMO = resourceHandler.getString("account.view.label.memo");
   /**
    * The three custom-text labels are fixed literals and stay untranslated. The matching _COL
    * fields below read account.view.column keys from the bundle, so a form label and its column
    * header can show different text.
    */
   public static final String LABEL_CUSTOM_TEXT1 = "Custom Text 1";
   public static final String LABEL_CUSTOM_TEXT2 = "Custom Text 2";
   public static final String LABEL_CUSTOM_TEXT3 = "Custom Text 3";
   public static final String LABEL_CUSTOM_TEXT1_COL = resourceHandler.getString("account.view.column.customText1");
   public static final String LABEL_CUSTOM_TEXT2_COL = resourceHandler.getString("account.view.column.customText2");
   public static final String LABEL_CUSTOM_TEXT3_COL = resourceHandler.getString("account.view.column.customText3");
   public static final String LABEL_SUB_ACCOUNT = resourceHandler.getString("account.view.label.subAccount");
   public static final String LABEL_SUB_ACCOUNT_COL = resourceHandler.getString("account.view.column.subAccount");
   public static final String LABEL_SUB_ACCOUNT_DISP_COL = resourceHandler.getString("account.view.column.subAccountDisplay");
   public static final String LABEL_SUB_ACCOUNT_MEMO = resourceHandler.getString("account.view.label.subAccountMemo");
   public static final String LABEL_ACCOUNT = resourceHandler.getString("account.view.label.account.name");
   public static final String LABEL_ACCT_SHORT = resourceHandler.getString("account.view.label.account.shortName");
   public static final String LABEL_REF_ID = resourceHandler.getString("account.view.label.reference.id");
   
   public static final String LABEL_SEC_FEE = resourceHandler.getString("account.view.label.sec.fee");
   public static final String LABEL_ECN_FEE = resourceHandler.getString("account.view.label.ecn.fee");
   /**
    * Reads allocate.solicited, a different key from SOLICITED_STRING, which reads
    * field.label.solicited. The two captions are translated independently.
    */
   public static final String LABEL_SOLICITED = resourceHandler.getString("allocate.solicited");
   public static final String LABEL_POV_ACT = resourceHandler.getString("account.view.label.pov.act");
   public static final String LABEL_POV_ACT_MARK = resourceHandler.getString("account.view.label.pov.act.mark");

   /**
    * Each commission basis (cents per share, flat fee and basis points) reads its own
    * account.view.label.commission key. These fields only name the bases; no rate is stored or
    * applied here.
    */
   public static final String LABEL_COMMISSION_CENTS_PER_SHARE = resourceHandler.getString("account.view.label.commission.centsper");
   public static final String LABEL_COMMISSION_FLAT_FEE = resourceHandler.getString("account.view.label.commission.flatfee");
   public static final String LABEL_COMMISSION_BASIS_PTS = resourceHandler.getString("account.view.label.commission.basispts");
   public static final String LABEL_OTHER_FEES = resourceHandler.getString("account.view.label.other.fees.column");
   public static final String LABEL_COMMISSION_PLUS_FEES = resourceHandler.getString("account.view.label.commissionPlusFees");

   public static final String LABEL_BUNCH_ID = resourceHandler.getString("account.view.label.bunch.id");

   /**
    * The forty LABEL_CUSTOM fields read keys account.view.label.custom00 through custom39. The
    * two-digit numbers make each key suffix match its field suffix. The bundle chain for the
    * default locale must define all forty, because one missing entry throws and stops
    * initialization of the entire class.
    */
   public static final String LABEL_CUSTOM00 = resourceHandler.getString("account.view.label.custom00");
   public static final String LABEL_CUSTOM01 = resourceHandler.getString("account.view.label.custom01");
   public static final String LABEL_CUSTOM02 = resourceHandler.getString("account.view.label.custom02");
   public static final String LABEL_CUSTOM03 = resourceHandler.getString("account.view.label.custom03");
   public static final String LABEL_CUSTOM04 = resourceHandler.getString("account.view.label.custom04");
   public static final String LABEL_CUSTOM05 = resourceHandler.getString("account.view.label.custom05");
   public static final String LABEL_CUSTOM06 = resourceHandler.getString("account.view.label.custom06");
   public static final String LABEL_CUSTOM07 = resourceHandler.getString("account.view.label.custom07");
   public static final String LABEL_CUSTOM08 = resourceHandler.getString("account.view.label.custom08");
   public static final String LABEL_CUSTOM09 = resourceHandler.getString("account.view.label.custom09");
   public static final String LABEL_CUSTOM10 = resourceHandler.getString("account.view.label.custom10");
   public static final String LABEL_CUSTOM11 = resourceHandler.getString("account.view.label.custom11");
   public static final String LABEL_CUSTOM12 = resourceHandler.getString("account.view.label.custom12");
   public static final String LABEL_CUSTOM13 = resourceHandler.getString("account.view.label.custom13");
   public static final String LABEL_CUSTOM14 = resourceHandler.getString("account.view.label.custom14");
   public static final String LABEL_CUSTOM15 = resourceHandler.getString("account.view.label.custom15");
   public static final String LABEL_CUSTOM16 = resourceHandler.getString("account.view.label.custom16");
   public static final String LABEL_CUSTOM17 = resourceHandler.getString("account.view.label.custom17");
   public static final String LABEL_CUSTOM18 = resourceHandler.getString("account.view.label.custom18");
   public static final String LABEL_CUSTOM19 = resourceHandler.getString("account.view.label.custom19");
   public static final String LABEL_CUSTOM20 = resourceHandler.getString("account.view.label.custom20");
   public static final String LABEL_CUSTOM21 = resourceHandler.getString("account.view.label.custom21");
   public static final String LABEL_CUSTOM22 = resourceHandler.getString("account.view.label.custom22");
   public static final String LABEL_CUSTOM23 = resourceHandler.getString("account.view.label.custom23");
   public static final String LABEL_CUSTOM24 = resourceHandler.getString("account.view.label.custom24");
   public static final String LABEL_CUSTOM25 = resourceHandler.getString("account.view.label.custom25");
   public static final String LABEL_CUSTOM26 = resourceHandler.getString("account.view.label.custom26");
   public static final String LABEL_CUSTOM27 = resourceHandler.getString("account.view.label.custom27");
   public static final String LABEL_CUSTOM28 = resourceHandler.getString("account.view.label.custom28");
   public static final String LABEL_CUSTOM29 = resourceHandler.getString("account.view.label.custom29");
   public static final String LABEL_CUSTOM30 = resourceHandler.getString("account.view.label.custom30");
   public static final String LABEL_CUSTOM31 = resourceHandler.getString("account.view.label.custom31");
   public static final String LABEL_CUSTOM32 = resourceHandler.getString("account.view.label.custom32");
   public static final String LABEL_CUSTOM33 = resourceHandler.getString("account.view.label.custom33");
   public static final String LABEL_CUSTOM34 = resourceHandler.getString("account.view.label.custom34");
   public static final String LABEL_CUSTOM35 = resourceHandler.getString("account.view.label.custom35");
   public static final String LABEL_CUSTOM36 = resourceHandler.getString("account.view.label.custom36");
   public static final String LABEL_CUSTOM37 = resourceHandler.getString("account.view.label.custom37");
   public static final String LABEL_CUSTOM38 = resourceHandler.getString("account.view.label.custom38");
   public static final String LABEL_CUSTOM39 = resourceHandler.getString("account.view.label.custom39");

   // Defaults used in Order Execution
   public static final String LABEL_ATYPE_CASH = OrderEntryFieldStrings.LABEL_ATYPE_CASH;
   /**
    * The account-type labels are copied from OrderEntryFieldStrings, while LABEL_ATYPE, the
    * caption for the field itself, is read from this class's bundle.
    */
   public static final String LABEL_ATYPE_MARGIN = OrderEntryFieldStrings.LABEL_ATYPE_MARGIN;
   public static final String LABEL_ATYPE_SHORT = OrderEntryFieldStrings.LABEL_ATYPE_SHORT;
   public static final String LABEL_ATYPE_DVP = OrderEntryFieldStrings.LABEL_ATYPE_DVP;
   /**
    * Read from history.default.today, so it follows the locale. CAL_TODAY below is a fixed
    * literal. The two differ whenever the bundle's text is not that literal, so code comparing one
    * with the other cannot rely on a match.
    */
   public static final String LABEL_TODAY = resourceHandler.getString("history.default.today");
   public static final String CAL_TODAY = "Today";
   /**
    * The destination up and down texts read message.destination.status keys. They hold only the
    * words shown; the status itself is tracked outside this class.
    */
   public static final String DESTINATION_UP = resourceHandler.getString("message.destination.status.up");
   public static final String DESTINATION_DOWN = resourceHandler.getString("message.destination.status.down");

   public static final String CYCLE_DEFAULTS = resourceHandler.getString("preference.general.defaults.cycle");
   public static final String NO_CYCLE_OPTION_DEFAULTS = resourceHandler.getString("preference.general.defaults.optionNoCycle");

   public static final String GENERAL_SETTINGS = resourceHandler.getString("preference.general.settings");
   /**
    * The cycling preferences read preference.general.settings keys with camel-case endings such as
    * cyclePosQuantityToOrder. The bundle must use exactly those key strings.
    */
   public static final String SINGLE_CLICK_CYCLING  = resourceHandler.getString("preference.general.settings.singleclickcycling");
   public static final String CYCLE_QTY_TO_ORDER  = resourceHandler.getString("preference.general.settings.cyclePosQuantityToOrder");
   public static final String CYCLE_CONTRA_SIDE_TO_ORDER  = resourceHandler.getString("preference.general.settings.cyclePosContraSideToOrder");
   public static final String CYCLE_POSITION_REFID_TO_ORDER  = resourceHandler.getString("preference.general.settings.cyclePosRefIdToOrder");
   public static final String CYCLE_POSITION_ACCT_TO_ORDER  = resourceHandler.getString("preference.general.settings.cyclePosAcctToOrder");

   /**
    * Reads label.preferences.oe.stock.multiplier although the field is named
    * LABEL_TICK_MULTIPLIER. Search by the key when editing the caption.
    */
   public static final String LABEL_TICK_MULTIPLIER = resourceHandler.getString("label.preferences.oe.stock.multiplier");
   public static final String PRICE_ROUND_DECIMAL = resourceHandler.getString("label.preferences.oe.stock.round");
   /**
    * A separate key from PRICE_ROUND_DECIMAL, with an abbr suffix, so the short and full forms of
    * this caption are translated independently.
    */
   public static final String PRICE_ROUND_DECIMAL_ABBR = resourceHandler.getString("label.preferences.oe.stock.round.abbr");
   public static final String SIZE_INCREMENT_MULTIPLIER = resourceHandler.getString("label.preferences.oe.size.increment.multiplier");
   public static final String DECIMAL_PRECISION = resourceHandler.getString("label.preferences.oe.decimal.precision");

   public static final String MASTER_WARNING = resourceHandler.getString("account.view.masterview.warning");

   // Rounding strings
   public static final String ROUNDING_BEHAVIOR_STRING = resourceHandler.getString("rounding.behavior.string");
   public static final String ROUNDING_QUANTITY_STRING = resourceHandler.getString("rounding.quantity.string");
   /**
    * The four rounding-mode labels and the two radio-button labels that follow each read their own
    * rounding key. Nothing here performs rounding; ROUNDING_TOOLTIP is also a separate entry.
    */
   public static final String ROUNDING_NONE_LABEL = resourceHandler.getString("rounding.none.label");
   public static final String ROUNDING_NEAREST_LABEL = resourceHandler.getString("rounding.nearest.label");
   public static final String ROUNDING_UP_LABEL = resourceHandler.getString("rounding.up.label");
   public static final String ROUNDING_DOWN_LABEL = resourceHandler.getString("rounding.down.label");    
   public static final String ROUNDING_LOT_RADIO_LABEL = resourceHandler.getString("rounding.lot.radio.label");
   public static final String ROUNDING_STATIC_RADIO_LABEL = resourceHandler.getString("rounding.static.radio.label");
   public static final String ROUNDING_TOOLTIP = resourceHandler.getString("rounding.tooltip");
   /**
    * Sits among the rounding strings but reads field.label.review from the field-label family.
    */
   public static final String REVIEW = resourceHandler.getString("field.label.review");
   
   /**
    * The target captions read target.field keys, except TARGET_SHORT_ID, which reads
    * target.short.field.id. That key has a different structure, so check it separately when
    * renaming entries.
    */
   public static final String TARGET_ASSIGNED_QUANTITY = resourceHandler.getString("target.field.assignedquantity");
   public static final String TARGET_UNASSIGNED_QUANTITY = resourceHandler.getString("target.field.unassignedquantity");
   public static final String TARGET_TOTAL_AVERAGE_PRICE = resourceHandler.getString("target.field.totalAveragePrice");
   public static final String TARGET_ID = resourceHandler.getString("target.field.id");
   public static final String TARGET_REF_ID = resourceHandler.getString("target.field.refid");
   public static final String TARGET_PRICE = resourceHandler.getString("target.field.price");
   public static final String TARGET_SHORT_ID = resourceHandler.getString("target.short.field.id");

   /**
    * The auto-borrow captions read account.view.label.autoborrow keys with camel-case endings such
    * as locatedId and rootLocatedId. The casing must match the bundle exactly.
    */
   public static final String AUTO_BORROW_LOCATE_ID = resourceHandler.getString("account.view.label.autoborrow.locatedId");
   public static final String AUTO_BORROW_ROOT_LOCATE_ID = resourceHandler.getString("account.view.label.autoborrow.rootLocatedId");
   public static final String AUTO_BORROW_LOAN_REF_ID = resourceHandler.getString("account.view.label.autoborrow.loanRefId");
   public static final String AUTO_BORROW_REQUESTED_QUANT = resourceHandler.getString("account.view.label.autoborrow.requestedQuant");
   public static final String AUTO_BORROW_APPROVED_QUANT = resourceHandler.getString("account.view.label.autoborrow.approvedQuant");
   public static final String AUTO_BORROW_RATE = resourceHandler.getString("account.view.label.autoborrow.rate");

   public static final String SERVICE_ID = resourceHandler.getString("account.view.label.service.id");   
   
   /**
    * The two SSX prompt strings read keys with different prefixes, prompt.ssx and ssx.select, so
    * they are edited as unrelated bundle entries.
    */
   public static final String SSX_PROMPT_SELECT_REASON = resourceHandler.getString("prompt.ssx.select.reason");   
   public static final String SSX_PROMPT_SELECT_REASON_ABOVE_NBB = resourceHandler.getString("ssx.select.reason.above.nbb");
   
   
   public static final String COUNTRY_CODE = resourceHandler.getString("field.label.country.code");   
      
   /**
    * Read from field.label.country.flag as text, like COUNTRY_CODE above. This class supplies only
    * the caption, not an image.
    */
   public static final String COUNTRY_FLAG = resourceHandler.getString("field.label.country.flag");


   /* ============ Custom Defaults Dialog ============ */
   
   /* ============ UI Specific ============ */
   public static final String CUSTOM_DEFAULT_NEW_TITLE = resourceHandler.getString("custom.default.new.title");
   /**
    * The custom-defaults dialog titles read separate keys for new, edit, edit-multiple and copy.
    * Each mode's title is translated on its own.
    */
   public static final String CUSTOM_DEFAULT_EDIT_TITLE = resourceHandler.getString("custom.default.edit.title");
   public static final String CUSTOM_DEFAULT_EDIT_MULTIPLE_TITLE = resourceHandler.getString("custom.default.edit.multiple.title");
   public static final String CUSTOM_DEFAULT_COPY_TITLE = resourceHandler.getString("custom.default.copy.title");
   public static final String CUSTOM_DEFAULT_YES = resourceHandler.getString("custom.default.yes");
   public static final String CUSTOM_DEFAULT_NO = resourceHandler.getString("custom.default.no");         
   public static final String CUSTOM_DEFAULT_SAVE = resourceHandler.getString("custom.default.save");
   public static final String CUSTOM_DEFAULT_CANCEL = resourceHandler.getString("custom.default.cancel");
   public static final String CUSTOM_DEFAULT_ADVANCED = resourceHandler.getString("custom.default.advanced");
   /**
    * Reads spread.matrix.filter.remove even though it sits among the custom-default UI strings.
    * The grouping here does not follow the key family.
    */
   public static final String SPREAD_MATRIX_FILTER_REMOVE = resourceHandler.getString("spread.matrix.filter.remove");
   
   /* ============ Button Text ============ */
   public static final String CUSTOM_DEFAULT_NEW = resourceHandler.getString("custom.default.new");      
   /**
    * The button captions for the custom-defaults list read custom.default keys. They are separate
    * from CUSTOM_DEFAULT_SAVE and CUSTOM_DEFAULT_CANCEL above, which label other buttons.
    */
   public static final String CUSTOM_DEFAULT_EDIT = resourceHandler.getString("custom.default.edit");
   public static final String CUSTOM_DEFAULT_COPY = resourceHandler.getString("custom.default.copy");
   public static final String CUSTOM_DEFAULT_REMOVE = resourceHandler.getString("custom.default.remove");                  
   
   /* ============ Sections ============ */
   public static final String CUSTOM_DEFAULT_INSTRUMENT_DETAILS = resourceHandler.getString("custom.default.instrument.details");
   /**
    * The override section titles for issuer, contract and underlier each read their own key.
    * CUSTOM_DEFAULT_CONTRACT and CUSTOM_DEFAULT_ISSUER further down read the shorter keys of the
    * same names.
    */
   public static final String CUSTOM_DEFAULT_ISSUER_OVERRIDE = resourceHandler.getString("custom.default.issuer.override");
   public static final String CUSTOM_DEFAULT_CONTRACT_OVERRIDE = resourceHandler.getString("custom.default.contract.override");
   public static final String CUSTOM_DEFAULT_UNDERLIER_OVERRIDE = resourceHandler.getString("custom.default.underlier.override");
   public static final String CUSTOM_DEFAULT_CONTRACT = resourceHandler.getString("custom.default.contract");
   public static final String CUSTOM_DEFAULT_ISSUER = resourceHandler.getString("custom.default.issuer");
   public static final String CUSTOM_DEFAULT_EXCHANGE = resourceHandler.getString("custom.default.exchange");
   public static final String CUSTOM_DEFAULT_UDS_EXCHANGES = resourceHandler.getString("custom.default.uds.exchanges");
   public static final String CUSTOM_DEFAULT_CURRENCY = resourceHandler.getString("custom.default.currency");
   public static final String CUSTOM_DEFAULT_SYMBOL = resourceHandler.getString("custom.default.symbol");
   public static final String CUSTOM_DEFAULT_UNDERLIER = resourceHandler.getString("custom.default.underlier");
   public static final String CUSTOM_DEFAULT_EXPIRATION = resourceHandler.getString("custom.default.expiration");                     
   public static final String CUSTOM_DEFAULT_STRIKE = resourceHandler.getString("custom.default.strike");
   
   /**
    * The verification section heading and its five options read custom.default keys. They are
    * separate from the REQUIRE_ captions near the top of the class, so the same idea can be worded
    * differently in the two places.
    */
   public static final String CUSTOM_DEFAULT_VERIFICATION_SETTINGS = resourceHandler.getString("custom.default.verification.settings");
   public static final String CUSTOM_DEFAULT_REQUIRE_VERIFICATION = resourceHandler.getString("custom.default.require.verification");
   public static final String CUSTOM_DEFAULT_REQUIRE_SIZE_VERIFICATION = resourceHandler.getString("custom.default.require.size.verification");
   public static final String CUSTOM_DEFAULT_REQUIRE_OUTBOUND_PRICE_VERIFICATION = resourceHandler.getString("custom.default.require.outbound.price.verification");   
   public static final String CUSTOM_DEFAULT_REQUIRE_TICK_INCREMENT_VERIFICATION = resourceHandler.getString("custom.default.require.tick.increment.verification");
   public static final String CUSTOM_DEFAULT_REQUIRE_NOTIONAL_AMOUNT_VERIFICATION = resourceHandler.getString("custom.default.require.notional.amount.verification");
   
   public static final String CUSTOM_DEFAULT_ORDER_DEFAULTS = resourceHandler.getString("custom.default.order.defaults");
   public static final String CUSTOM_DEFAULT_SIZE = resourceHandler.getString("custom.default.size");
   public static final String CUSTOM_DEFAULT_DISPLAY_SIZE = resourceHandler.getString("custom.default.display.size");
   public static final String CUSTOM_DEFAULT_INCREMENTS = resourceHandler.getString("custom.default.order.increments");
   /**
    * The increment captions in this section read custom.default keys. They are distinct from the
    * preference captions above, such as SIZE_INCREMENT_MULTIPLIER, and changing one family leaves
    * the other as it was.
    */
   public static final String CUSTOM_DEFAULT_DECIMAL_PRICE_ADJUST_INCREMENT = resourceHandler.getString("custom.default.decimal.price.adjust.increment");
   public static final String CUSTOM_DEFAULT_PRICE_INCREMENT_MULTIPLIER = resourceHandler.getString("custom.default.price.increment.multiplier");
   public static final String CUSTOM_DEFAULT_SIZE_ADJUST_INCREMENT = resourceHandler.getString("custom.default.size.adjust.increment");
   public static final String CUSTOM_DEFAULT_SIZE_INCREMENT_MULTIPLIER = resourceHandler.getString("custom.default.size.increment.multiplier");
   
   public static final String CUSTOM_DEFAULT_ADVANCED_ORDER_DEFAULTS = resourceHandler.getString("custom.default.advanced.order.defaults");
   /**
    * Reads custom.default.disc.offet. The bundle entry must carry exactly that key string, and
    * changing it on only one side makes getString throw during initialization.
    */
   public static final String CUSTOM_DEFAULT_DISC_OFFSET = resourceHandler.getString("custom.default.disc.offet");
   public static final String CUSTOM_DEFAULT_ORDER_TYPE = resourceHandler.getString("custom.default.order.type");
   public static final String CUSTOM_DEFAULT_RESTRICTION = resourceHandler.getString("custom.default.restriction");
   public static final String CUSTOM_DEFAULT_DEST = resourceHandler.getString("custom.default.dest");   
   public static final String CUSTOM_DEFAULT_EX_DESTINATION = resourceHandler.getString("custom.default.ex.destination");
   public static final String CUSTOM_DEFAULT_INSTRUCTION = resourceHandler.getString("custom.default.instruction");
   public static final String CUSTOM_DEFAULT_EXPIRE = resourceHandler.getString("custom.default.expire");
   public static final String CUSTOM_DEFAULT_SPECIAL_HANDLING = resourceHandler.getString("custom.default.special.handling");
   public static final String CUSTOM_DEFAULT_SERVICE = resourceHandler.getString("custom.default.service");
   public static final String CUSTOM_DEFAULT_SETTLE_TYPE = resourceHandler.getString("custom.default.settle.type");
   
   public static final String CUSTOM_DEFAULT_ACCOUNT_TYPE = resourceHandler.getString("custom.default.account.type");
   public static final String CUSTOM_DEFAULT_ACCOUNT = resourceHandler.getString("custom.default.account");
   public static final String CUSTOM_DEFAULT_POSITION = resourceHandler.getString("custom.default.position");
   public static final String CUSTOM_DEFAULT_EQUITY_POS = resourceHandler.getString("custom.default.equity.pos");
   public static final String CUSTOM_DEFAULT_MEMO = resourceHandler.getString("custom.default.memo");
   /**
    * A literal rather than a custom.default key, unlike the account and memo captions around it.
    * It shares one interned String with REF_ID_STRING and PREF_FILTER_REFID.
    */
   public static final String CUSTOM_DEFAULT_REF_ID = "Ref. ID";                  
   
   public static final String CUSTOM_DEFAULT_MULTIPLE = resourceHandler.getString("custom.default.multiple");
   public static final String CUSTOM_DEFAULT_DUPLICATE = resourceHandler.getString("custom.default.duplicate");
   
   /**
    * The configured captions read one key per instrument kind: stock, option, future and UDS.
    * Adding another kind means adding both a field and a key.
    */
   public static final String CUSTOM_DEFAULT_STOCK_CONFIGURED = resourceHandler.getString("custom.default.stock.configured");
   public static final String CUSTOM_DEFAULT_OPTION_CONFIGURED = resourceHandler.getString("custom.default.option.configured");
   public static final String CUSTOM_DEFAULT_FUTURE_CONFIGURED = resourceHandler.getString("custom.default.future.configured");
   public static final String CUSTOM_DEFAULT_UDS_CONFIGURED = resourceHandler.getString("custom.default.uds.configured");
   
   public static final String CUSTOM_DEFAULT_RESOLVE_SYMBOL = resourceHandler.getString("custom.default.resolve.symbol");
   public static final String CUSTOM_DEFAULT_UNABLE_RESOLVE_SYMBOL = resourceHandler.getString("custom.default.unable.resolve.symbol");
   /**
    * getString returns the bundle text exactly as stored, with no MessageFormat processing. Any
    * placeholders in the entry are still there when the field is read, and the code using the
    * field has to fill them in.
    */
   public static final String CUSTOM_DEFAULT_UNABLE_RESOLVE_SYMBOL_WITH_PARAMS = resourceHandler.getString("custom.default.unable.resolve.symbol.with.params");
   public static final String CUSTOM_DEFAULT_RESOLVE_EXCHANGE = resourceHandler.getString("custom.default.resolve.exchange");
   public static final String CUSTOM_DEFAULT_UNABLE_RESOLVE_EXCHANGE = resourceHandler.getString("custom.default.unable.resolve.exchange");
   
   /* ============ Column Names ============ */
   public static final String CUSTOM_DEFAULT_SYMBOL_COLUMN_NAME = resourceHandler.getString("custom.default.symbol.column.name");
   /**
    * The column-header keys in this section end in column.name. They are separate from the section
    * captions above, so a header and its section label can differ.
    */
   public static final String CUSTOM_DEFAULT_UNDERLIER_COLUMN_NAME = resourceHandler.getString("custom.default.underlier.column.name");
   public static final String CUSTOM_DEFAULT_EXPIRATION_COLUMN_NAME = resourceHandler.getString("custom.default.expiration.column.name");
   public static final String CUSTOM_DEFAULT_STRIKE_COLUMN_NAME = resourceHandler.getString("custom.default.strike.column.name");
   
   public static final String CUSTOM_DEFAULT_ISSUER_COLUMN_NAME = resourceHandler.getString("custom.default.issuer.column.name");
   public static final String CUSTOM_DEFAULT_CONTRACT_COLUMN_NAME = resourceHandler.getString("custom.default.contract.column.name");
   
   /**
    * The price-percent and price-ticks headers read separate keys, as the local-currency header
    * does. Each column title is translated on its own.
    */
   public static final String CUSTOM_DEFAULT_REQUIRE_COLUMN_NAME = resourceHandler.getString("custom.default.require.column.name");
   public static final String CUSTOM_DEFAULT_SIZE_VERIFICATION_COLUMN_NAME = resourceHandler.getString("custom.default.size.verification.column.name");
   public static final String CUSTOM_DEFAULT_PRICE_PERCENT_COLUMN_NAME = resourceHandler.getString("custom.default.price.percent.column.name");
   public static final String CUSTOM_DEFAULT_PRICE_TICKS_COLUMN_NAME = resourceHandler.getString("custom.default.price.ticks.column.name");
   public static final String CUSTOM_DEFAULT_LOCAL_CURRENCY_COLUMN_NAME = resourceHandler.getString("custom.default.local.currency.column.name");
   
   public static final String CUSTOM_DEFAULT_SIZE_COLUMN_NAME = resourceHandler.getString("custom.default.size.column.name");
   public static final String CUSTOM_DEFAULT_SIZE_ADJUST_COLUMN_NAME = resourceHandler.getString("custom.default.size.adjust.column.name");
   public static final String CUSTOM_DEFAULT_DISPLAY_SIZE_COLUMN_NAME = resourceHandler.getString("custom.default.display.size.column.name");
   public static final String CUSTOM_DEFAULT_PRICE_ADJUST_INCREMENT_COLUMN_NAME = resourceHandler.getString("custom.default.price.adjust.increment.column.name");
   public static final String CUSTOM_DEFAULT_PRICE_MULTIPLIER_COLUMN_NAME = resourceHandler.getString("custom.default.price.multiplier.column.name");
                  
   
   /* ============ Error Text ============ */
   public static final String CUSTOM_DEFAULT_SETTINGS_NAME = resourceHandler.getString("custom.default.settings.name");
   /**
    * The entries under this heading are read like every other field; nothing marks them as errors,
    * and the heading does not change how they are looked up.
    */
   public static final String CUSTOM_DEFAULT_TITLE = resourceHandler.getString("custom.default.title");
   public static final String CUSTOM_DEFAULT_REMOVE_ITEM = resourceHandler.getString("custom.default.remove.item");
   /**
    * Singular and plural forms are separate keys: remove.item and remove.items here, and
    * remove.selected.item and remove.selected.items below. This class provides both forms and does
    * not choose between them.
    */
   public static final String CUSTOM_DEFAULT_REMOVE_ITEMS = resourceHandler.getString("custom.default.remove.items");
   public static final String CUSTOM_DEFAULT_REMOVE_SELECTED_ITEM = resourceHandler.getString("custom.default.remove.selected.item");
   public static final String CUSTOM_DEFAULT_REMOVE_SELECTED_ITEMS = resourceHandler.getString("custom.default.remove.selected.items");   
   public static final String CUSTOM_DEFAULT_SET_CUSTOM_DEFAULTS = resourceHandler.getString("custom.default.set.custom.defaults");
   public static final String CUSTOM_DEFAULT_CLEAR_DEFAULTS = resourceHandler.getString("custom.default.clear.default");

   /* ============ Order Ticket Fields ============ */
   public static final String LABEL_CMTA = resourceHandler.getString("field.label.cmta");
   public static final String LABEL_USER_NAME_REF = resourceHandler.getString("field.label.user.name.ref");
   /**
    * A fixed literal, so it stays untranslated while the neighbouring LABEL_CMTA and
    * LABEL_USER_NAME_REF follow the locale.
    */
   public static final String LABEL_CONTRA_BROKER = "CounterParty";
      
   /**
    * The title-bar and field versions of this notice read separate keys, titlebar.ssxTestInEffect
    * and field.ssxTestInEffect. Their wording can differ, and both must exist.
    */
   public static final String SSX_TEST_TITLEBAR_STRING = resourceHandler.getString("titlebar.ssxTestInEffect"); 
   public static final String SSX_TEST_FIELD_STRING = resourceHandler.getString("field.ssxTestInEffect"); 
   
   
   /**
    * Read from a menu.label key and grouped with the order-ticket strings, though it is used as a
    * menu caption.
    */
   public static final String REMOVE_DONE_AWAY = resourceHandler.getString("menu.label.remove.done.away");
   
   public static final String EDIT_ALERTS_ON_ORDERS = resourceHandler.getString("menu.label.edit.alerts.on.orders");
   
   /**
    * Resend order box messages and buttons
    */
   
   public static final String OPEN_PREFERENCES_BUTTON = resourceHandler.getString("resend.order.open.preferences");
   /**
    * The resend strings read resend.order keys. CLOSE_BUTTON and OK_BUTTON here are separate from
    * OK_STRING, which reads label.button.ok, so each dialog's buttons can be worded independently.
    */
   public static final String CLOSE_BUTTON = resourceHandler.getString("resend.order.close");
   public static final String ACCOUNT_PREFERENCES_MSG = resourceHandler.getString("resend.order.account.preferences.msg");
   public static final String WARNING_MSG = resourceHandler.getString("resend.order.warning");
   public static final String OK_BUTTON = resourceHandler.getString("resend.order.ok");
   public static final String DESTINATION_DOWN_MSG = resourceHandler.getString("resend.order.destination.down.msg");
   /**
    * ERROR_MSG and WARNING_MSG are plain texts read as stored. Nothing here raises an error or
    * decides when a warning is shown.
    */
   public static final String ERROR_MSG = resourceHandler.getString("resend.order.error");
   public static final String NO_MESSAGE_FOUND_MSG = resourceHandler.getString("resend.order.no.message.found");

   /**
    * Confirm Order Dialog Text
    */
   public static final String CONFIRM_ORDER = resourceHandler.getString("message.title.confirmation");
   
   
   /**
    * Order Execution Filtering
    */
   
   public static final String PREF_FILTER_TITLE = resourceHandler.getString("label.prefrences.filter.title");
   /**
    * The filter captions read keys with the label.prefrences prefix, written exactly as shown,
    * except PREF_FILTER_REFID, which is a literal and stays untranslated.
    */
   public static final String PREF_FILTER_USER = resourceHandler.getString("label.prefrences.filter.username");
   public static final String PREF_FILTER_DEST = resourceHandler.getString("label.prefrences.filter.dest");
   public static final String PREF_FILTER_REFID = "Ref. ID";
   public static final String PREF_FILTER_MAIN_ORDER_ID = resourceHandler.getString("label.prefrences.filter.mainorderid");
   public static final String PREF_FILTER_EXCHANGE = resourceHandler.getString("label.prefrences.filter.exchange");
   public static final String PREF_FILTER_OTHER = resourceHandler.getString("label.prefrences.filter.other");
   
   
   /**
    *  OE Preferences Banner
    */
   public static final String PREF_SHOW_BANNERS = resourceHandler.getString("label.prefrences.show.banners");
   /**
    * The banner preferences read label.prefrences keys. The task-banner behavior title and its
    * three options each have their own entry.
    */
   public static final String PREF_SHOW_COL_BANNERS = resourceHandler.getString("label.prefrences.show.column.banners");
   public static final String PREF_TASK_BANNER_BEHAVIOR_TITLE = resourceHandler.getString("label.prefrences.task.banner.behavior");
   public static final String PREF_TASK_BANNER_DISABLE = resourceHandler.getString("label.prefrences.task.banner.behavior.disable");
   public static final String PREF_TASK_BANNER_AUTO_SHOW = resourceHandler.getString("label.prefrences.task.banner.behavior.auto.show");
   public static final String PREF_TASK_BANNER_ALWAYS_SHOW = resourceHandler.getString("label.prefrences.task.banner.behavior.always.show");
   /**
    * The key label.update_target_based_on_order separates words with underscores instead of dots.
    * The bundle entry must match those separators exactly.
    */
   public static final String UPDATE_TARGET_WITH_CHANGE_ORDER = resourceHandler.getString("label.update_target_based_on_order");
   
   /**
    * Wheel Orders
    */
   
   public static final String WHEEL_ROUTE_TRANSITION_TIME = resourceHandler.getString("wheel.route.transition.time");   
   /**
    * Reads wheel.main.order.UUID, with the last segment in capitals. Because key lookup is
    * case-sensitive, a bundle entry spelled with lower-case letters would not be found.
    */
   public static final String WHEEL_MAIN_ORDER_UUID = resourceHandler.getString("wheel.main.order.UUID");
   
}
