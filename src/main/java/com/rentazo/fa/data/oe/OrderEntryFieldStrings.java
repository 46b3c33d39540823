/*
 * Turns keys of the order field resource bundle into public string constants: the static
 * initializer runs the field initializers top to bottom, so the bundle is looked up first and each
 * later constant calls getString on it once. The bundle is chosen by the default locale in force
 * when the class first initializes, and the texts then stay fixed for the life of the class, so a
 * later change of the default locale does not alter them. A missing key throws
 * MissingResourceException inside the initializer, which fails the initialization of the whole
 * class and so every constant with it.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.resources.oe.OEFieldBundle;

import java.util.ResourceBundle;

/**
 * Display texts of the order field values (sides, statuses, flags, account types), read once from
 * {@link OEFieldBundle} when this class initializes.
 */
public class OrderEntryFieldStrings {
   /** must stay above every field that reads it */
   public static final ResourceBundle resourceHandler = ResourceBundle.getBundle(OEFieldBundle.class.getName());

   /**
    * A compile time constant, so the compiler copies it into callers: reading it neither loads the
    * bundle nor starts this class's initialization, unlike every other field here.
    */
   public static final String EMPTY_STRING = ""; //$NON-NLS-1$

   /**
    * Boolean value texts come from four separate keys, so the true/false pair and the yes/no pair
    * can hold different words.
    */
   public static final String BOOLEAN_TRUE_STRING = resourceHandler.getString("field.value.boolean.true"); //$NON-NLS-1$
   public static final String BOOLEAN_FALSE_STRING = resourceHandler.getString("field.value.boolean.false"); //$NON-NLS-1$
   public static final String BOOLEAN_YES_STRING = resourceHandler.getString("field.value.boolean.yes"); //$NON-NLS-1$
   public static final String BOOLEAN_NO_STRING = resourceHandler.getString("field.value.boolean.no"); //$NON-NLS-1$
   /**
    * Order flag labels; the Y label reads a key under order.flags.label.boolean, not under
    * field.value.boolean like the yes/no texts above.
    */
   public static final String ORDER_FLAG_IOG_STRING = resourceHandler.getString("order.flags.label.iog"); //$NON-NLS-1$
   public static final String ORDER_FLAG_SOL_STRING = resourceHandler.getString("order.flags.label.solicited"); //$NON-NLS-1$
   public static final String ORDER_FLAG_AWY_STRING = resourceHandler.getString("order.flags.label.done.away"); //$NON-NLS-1$
   public static final String ORDER_FLAG_Y_STRING = resourceHandler.getString("order.flags.label.boolean.y"); //$NON-NLS-1$
   /**
    * Put and call read field.value.label keys even though their names begin with BOOLEAN, as do
    * the cover and uncover texts further down.
    */
   public static final String BOOLEAN_PUT_STRING = resourceHandler.getString("field.value.label.put"); //$NON-NLS-1$
   public static final String BOOLEAN_CALL_STRING = resourceHandler.getString("field.value.label.call"); //$NON-NLS-1$
   /**
    * Opened, open, closed and close are four keys, so the past and present forms are looked up
    * separately.
    */
   public static final String ENUM_OPENED_STRING = resourceHandler.getString("field.value.label.opened"); //$NON-NLS-1$
   public static final String ENUM_OPEN_STRING = resourceHandler.getString("field.value.label.open"); //$NON-NLS-1$
   public static final String ENUM_CLOSED_STRING = resourceHandler.getString("field.value.label.closed"); //$NON-NLS-1$
   public static final String ENUM_CLOSE_STRING = resourceHandler.getString("field.value.label.close"); //$NON-NLS-1$
   /**
    * Each account category key ends in the same letters as the constant's suffix, e.g.
    * ACCT_CATEGORY_CUST_BD reads option.account.category.CUST_BD.
    */
   public static final String ACCT_CATEGORY_CUST = resourceHandler.getString("option.account.category.CUST"); //$NON-NLS-1$
   public static final String ACCT_CATEGORY_CUST_BD = resourceHandler.getString("option.account.category.CUST_BD"); //$NON-NLS-1$
   public static final String ACCT_CATEGORY_CUST_MM = resourceHandler.getString("option.account.category.CUST_MM"); //$NON-NLS-1$
   public static final String ACCT_CATEGORY_FIRM = resourceHandler.getString("option.account.category.FIRM"); //$NON-NLS-1$
   public static final String ACCT_CATEGORY_FIRM_BD = resourceHandler.getString("option.account.category.FIRM_BD"); //$NON-NLS-1$
   public static final String ACCT_CATEGORY_FIRM_MM = resourceHandler.getString("option.account.category.FIRM_MM"); //$NON-NLS-1$
   public static final String ACCT_CATEGORY_PRIN = resourceHandler.getString("option.account.category.PRIN"); //$NON-NLS-1$
   public static final String ACCT_CATEGORY_NMEM = resourceHandler.getString("option.account.category.NMEM"); //$NON-NLS-1$
   public static final String BOOLEAN_COVER_STRING = resourceHandler.getString("field.value.label.cover"); //$NON-NLS-1$
   public static final String BOOLEAN_UNCOVER_STRING = resourceHandler.getString("field.value.label.uncover"); //$NON-NLS-1$
   /**
    * The bundle's none label, distinct from EMPTY_STRING, which is always empty and never touches
    * the bundle.
    */
   public static final String NONE_STRING = resourceHandler.getString("field.value.label.none"); //$NON-NLS-1$
   /**
    * Client type labels, generic and sac, both under field.value.label.
    */
   public static final String CLIENT_TYPE_GENERIC = resourceHandler.getString("field.value.label.generic"); //$NON-NLS-1$
   public static final String CLIENT_TYPE_SAC = resourceHandler.getString("field.value.label.sac"); //$NON-NLS-1$
   /**
    * Account type labels read from account.type keys in lower case: cash, margin, short and dvp.
    */
   public static final String LABEL_ATYPE_CASH = resourceHandler.getString("account.type.cash"); //$NON-NLS-1$
   public static final String LABEL_ATYPE_MARGIN = resourceHandler.getString("account.type.margin"); //$NON-NLS-1$
   public static final String LABEL_ATYPE_SHORT = resourceHandler.getString("account.type.short"); //$NON-NLS-1$
   public static final String LABEL_ATYPE_DVP = resourceHandler.getString("account.type.dvp"); //$NON-NLS-1$
   /**
    * Order log status texts, all under default.order.log.status.; most key suffixes are the
    * constant's suffix in lower case without underscores, e.g. STATUS_CANCELPENDING reads
    * cancelpending and STATUS_DONE_FOR_DAY reads doneforday.
    */
   public static final String STATUS_REPLACESENT = resourceHandler.getString("default.order.log.status.replacesent"); //$NON-NLS-1$
   public static final String STATUS_REPLACED = resourceHandler.getString("default.order.log.status.replaced"); //$NON-NLS-1$
   public static final String STATUS_CONFIRMED = resourceHandler.getString("default.order.log.status.confirmed"); //$NON-NLS-1$
   public static final String STATUS_PARTIAL = resourceHandler.getString("default.order.log.status.partial"); //$NON-NLS-1$
   public static final String STATUS_EXECUTED = resourceHandler.getString("default.order.log.status.executed"); //$NON-NLS-1$
   public static final String STATUS_EXPIRED = resourceHandler.getString("default.order.log.status.expired"); //$NON-NLS-1$
   public static final String STATUS_REJECTED = resourceHandler.getString("default.order.log.status.rejected"); //$NON-NLS-1$
   public static final String STATUS_CANCELED = resourceHandler.getString("default.order.log.status.canceled"); //$NON-NLS-1$
   public static final String STATUS_TRADE_CANCELED = resourceHandler.getString("default.order.log.status.tradecanceled"); //$NON-NLS-1$
   public static final String STATUS_COMPLETE = resourceHandler.getString("default.order.log.status.complete"); //$NON-NLS-1$
   public static final String STATUS_ACKNOWLEDGED = resourceHandler.getString("default.order.log.status.acknowledged"); //$NON-NLS-1$
   public static final String STATUS_SENT = resourceHandler.getString("default.order.log.status.sent"); //$NON-NLS-1$
   public static final String STATUS_CANCEL = resourceHandler.getString("default.order.log.status.cancel"); //$NON-NLS-1$
   public static final String STATUS_TRADE = resourceHandler.getString("default.order.log.status.trade"); //$NON-NLS-1$
   public static final String STATUS_CANCELPENDING = resourceHandler.getString("default.order.log.status.cancelpending"); //$NON-NLS-1$
   /**
    * The one status whose key does not follow that pattern: STATUS_REPLACEACK reads the
    * replacepending key, so its text is whatever the bundle holds for replacepending.
    */
   public static final String STATUS_REPLACEACK = resourceHandler.getString("default.order.log.status.replacepending"); //$NON-NLS-1$
   public static final String STATUS_DONE_FOR_DAY = resourceHandler.getString("default.order.log.status.doneforday"); //$NON-NLS-1$
   public static final String STATUS_CANCELED_PARTIAL = resourceHandler.getString("default.order.log.status.canceledpartial"); //$NON-NLS-1$
   public static final String STATUS_HELD = resourceHandler.getString("default.order.log.status.held"); //$NON-NLS-1$
   public static final String STATUS_REJECTED_CANCEL = resourceHandler.getString("default.order.log.status.rejectedcancel"); //$NON-NLS-1$
   public static final String STATUS_REJECTED_REPLACE = resourceHandler.getString("default.order.log.status.rejectedreplace"); //$NON-NLS-1$
   public static final String STATUS_RESTATE = resourceHandler.getString("default.order.log.status.restate"); //$NON-NLS-1$
   /**
    * Side texts under combo.box.side.value.; compound sides put a dot at the word break, e.g.
    * BUYMINUS_STRING reads buy.minus and BCOVER_STRING reads buy.cover, while sshort and ssx stay
    * one word.
    */
   public static final String BUY_STRING = resourceHandler.getString("combo.box.side.value.buy"); //$NON-NLS-1$
   public static final String SELL_STRING = resourceHandler.getString("combo.box.side.value.sell"); //$NON-NLS-1$
   public static final String SSHORT_STRING = resourceHandler.getString("combo.box.side.value.sshort"); //$NON-NLS-1$
   public static final String BUYMINUS_STRING = resourceHandler.getString("combo.box.side.value.buy.minus"); //$NON-NLS-1$
   public static final String SELLPLUS_STRING = resourceHandler.getString("combo.box.side.value.sell.plus"); //$NON-NLS-1$
   public static final String SSX_STRING = resourceHandler.getString("combo.box.side.value.ssx"); //$NON-NLS-1$
   public static final String BCOVER_STRING = resourceHandler.getString("combo.box.side.value.buy.cover"); //$NON-NLS-1$
   /**
    * Past tense side texts, bought, sold, shorted and covered, read from the same side key family.
    */
   public static final String BOUGHT_STRING = resourceHandler.getString("combo.box.side.value.bought"); //$NON-NLS-1$
   public static final String SOLD_STRING = resourceHandler.getString("combo.box.side.value.sold"); //$NON-NLS-1$
   public static final String SHORTED_STRING = resourceHandler.getString("combo.box.side.value.shorted"); //$NON-NLS-1$
   public static final String COVERED_STRING = resourceHandler.getString("combo.box.side.value.covered"); //$NON-NLS-1$
   /**
    * Multi leg side texts: buy and sell spread, buy write, and pairs setup and unwind, each a
    * dotted suffix.
    */
   public static final String BUY_SPREAD_STRING = resourceHandler.getString("combo.box.side.value.buy.spread"); //$NON-NLS-1$
   public static final String SELL_SPREAD_STRING = resourceHandler.getString("combo.box.side.value.sell.spread"); //$NON-NLS-1$
   public static final String BUY_WRITE_STRING = resourceHandler.getString("combo.box.side.value.buy.write"); //$NON-NLS-1$
   public static final String PAIRS_SETUP_STRING = resourceHandler.getString("combo.box.side.value.pairs.setup"); //$NON-NLS-1$
   public static final String PAIRS_UNWIND_STRING = resourceHandler.getString("combo.box.side.value.pairs.unwind"); //$NON-NLS-1$
   /**
    * Long and short are side keys, separate from the account type short label that
    * LABEL_ATYPE_SHORT reads.
    */
   public static final String LONG_STRING = resourceHandler.getString("combo.box.side.value.long"); //$NON-NLS-1$
   public static final String SHORT_STRING = resourceHandler.getString("combo.box.side.value.short"); //$NON-NLS-1$
}
