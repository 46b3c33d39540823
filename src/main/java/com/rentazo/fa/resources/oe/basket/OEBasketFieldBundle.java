/*
 * Fills a string-keyed resource table that describes the columns of the basket order-entry tables.
 * Each list key, such as allFields or blotterFields, maps to a comma-joined string of field id
 * strings. Each field id maps to a comma-joined list of the property suffixes it carries. The id
 * joined with one of those suffixes (Title, FID, AData, Validator, ColumnName or OEMessageVaue)
 * holds that property's value. A reader gets a list, splits it on the delimiter, and looks up each
 * id plus suffix. Most titles come from a localized bundle read during class initialization, and
 * the table sits in one static field exposed through the base class's get and set hooks.
 */
package com.rentazo.fa.resources.oe.basket;

import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.basket.AccountOEBAD;
import com.rentazo.fa.data.oe.basket.AcctShortOEBAD;
import com.rentazo.fa.data.oe.basket.AlgoParametersOEBAD;
import com.rentazo.fa.data.oe.basket.BPSDifferenceOEBAD;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BlotterOrderSizeOEBAD;
import com.rentazo.fa.data.oe.basket.BlotterTotalOrderSizeOEBAD;
import com.rentazo.fa.data.oe.basket.BooleanOEBAD;
import com.rentazo.fa.data.oe.basket.BrokerStrategyOEBAD;
import com.rentazo.fa.data.oe.basket.BrokerStrategyOptionsOEBAD;
import com.rentazo.fa.data.oe.basket.CompanyNameOEBAD;
import com.rentazo.fa.data.oe.basket.CurrencyOEBAD;
import com.rentazo.fa.data.oe.basket.DestinationOEBAD;
import com.rentazo.fa.data.oe.basket.DestinationValidator;
import com.rentazo.fa.data.oe.basket.DoubleOEBAD;
import com.rentazo.fa.data.oe.basket.EquityPositionOEBAD;
import com.rentazo.fa.data.oe.basket.IDSourceOEBAD;
import com.rentazo.fa.data.oe.basket.IntegerOEBAD;
import com.rentazo.fa.data.oe.basket.OptionExpireDateOEBAD;
import com.rentazo.fa.data.oe.basket.OptionPositionOEBAD;
import com.rentazo.fa.data.oe.basket.OrderPriceOEBAD;
import com.rentazo.fa.data.oe.basket.OrderSideOEBAD;
import com.rentazo.fa.data.oe.basket.OrderSideValidator;
import com.rentazo.fa.data.oe.basket.OrderTypeOEBAD;
import com.rentazo.fa.data.oe.basket.OrderTypeValidator;
import com.rentazo.fa.data.oe.basket.PercentFilledOEBAD;
import com.rentazo.fa.data.oe.basket.PercentOEBAD;
import com.rentazo.fa.data.oe.basket.PercentSentOEBAD;
import com.rentazo.fa.data.oe.basket.PercentSlicedOEBAD;
import com.rentazo.fa.data.oe.basket.PluginOEBAD;
import com.rentazo.fa.data.oe.basket.PositionSizeOEBAD;
import com.rentazo.fa.data.oe.basket.PriceDifferenceOEBAD;
import com.rentazo.fa.data.oe.basket.PriceOffsetTypeOEBAD;
import com.rentazo.fa.data.oe.basket.PriceTypeOEBAD;
import com.rentazo.fa.data.oe.basket.PricingFormulaOEBAD;
import com.rentazo.fa.data.oe.basket.QuantityFilledOEBAD;
import com.rentazo.fa.data.oe.basket.RowNumberOEBAD;
import com.rentazo.fa.data.oe.basket.SentQuantityOEBAD;
import com.rentazo.fa.data.oe.basket.SideOEBAD;
import com.rentazo.fa.data.oe.basket.SlicingStrategyValidator;
import com.rentazo.fa.data.oe.basket.StringOEBAD;
import com.rentazo.fa.data.oe.basket.StringRetainCaseOEBAD;
import com.rentazo.fa.data.oe.basket.SymbolOEBAD;
import com.rentazo.fa.data.oe.basket.SymbolValidator;
import com.rentazo.fa.data.oe.basket.TIFValidator;
import com.rentazo.fa.data.oe.basket.TargetOEBAD;
import com.rentazo.fa.data.oe.basket.TifOEBAD;
import com.rentazo.fa.data.oe.basket.UrgencyOEBAD;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.resources.ClassResourceBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.util.Hashtable;

/**
 * Subclass of ClassResourceBundle whose loadObjects override supplies the entries. loadObject is
 * called unqualified and is not declared here, so it is inherited from the base class, which does
 * the storing; this class only defines the key constants and the values to store. Because nearly
 * every public constant is static and computed from BasketConstants or the string bundle, simply
 * touching the class runs all of those lookups once, before any instance exists.
 */
public class OEBasketFieldBundle extends ClassResourceBundle {

    /**
     * Must stay above the title constants. Static initializers run in textual order, and each
     * bundle-based *_TITLE constant below calls getString on this handler. Declared lower, it
     * would still be null when those constants initialize, and loading the class would fail with a
     * NullPointerException wrapped in an initializer error.
     */
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class,
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * Separator for every list value in the table: field-id lists, lists of list keys, and
     * per-field property lists. No id string or suffix may therefore contain a comma, or splitting
     * on it would cut one name into two keys that match nothing.
     */
    public static final String DELIMITER = ",";

    //
    // Field Constants
    //
    public static final String TITLE_STRING = "Title";
    /**
     * The suffixes from here down are appended straight to a field's id string with no separator.
     * For a field whose id string is S, the title lives under S + "Title" and the identifier under
     * S + "FID". Id strings must therefore be distinct, and no id joined with a suffix may equal
     * another key in the table.
     */
    public static final String COLUMN_NAME_STRING = "ColumnName";
    /**
     * Suffix for the BasketConstants object that identifies the field. The price,
     * company-position, quote-view and execution ids near the end of loadObjects carry this
     * property and no other.
     */
    public static final String FID_STRING = "FID";
    /**
     * Suffix for the field's OEBAD instance. Each one is built from the same BasketConstants value
     * that is stored under FID, except ORDER_PRICING, whose OrderPriceOEBAD is constructed with no
     * argument.
     */
    public static final String ADATA_STRING = "AData";
    /**
     * Suffix for a validator object. Destination, order type, TIF and slicing strategy name it in
     * their property lists and load one. Symbol and order side also load a validator, but their
     * lists hold only FIELD_VARIABLES, so a reader that walks the list does not reach those two,
     * while a direct id + Validator lookup does.
     */
    public static final String VALIDATOR_STRING = "Validator";
    /**
     * The literal is spelled "OEMessageVaue", and that exact text is part of every key built from
     * it. Any reader must use this constant rather than retype the word. The values loaded under
     * it are int literals autoboxed to Integer.
     */
    public static final String OEMESSAGE_VALUE_STRING = "OEMessageVaue";
    public static final String CELL_EDITOR_RENDERER_STRING = "CellRenderer";

    /**
     * Default property list for a field. With the constants above it reads "Title,FID,AData".
     * Fields with more properties append DELIMITER and another suffix: destination stores
     * "Title,FID,AData,Validator" and row number stores "Title,FID,AData,ColumnName".
     */
    public static final String FIELD_VARIABLES = TITLE_STRING + DELIMITER + FID_STRING + DELIMITER + ADATA_STRING;

    //
    // Arrays
    //
    public static final String ALL_FIELDS = "allFields";
    /**
     * Its value names other list keys, not field ids, so reading it takes two steps: split it to
     * get keys such as importFields, then read each of those lists. The four newBasket* keys are
     * not among the names it holds.
     */
    public static final String ALL_TABLES = "allTables";
    /**
     * Never stored on its own. It is appended to a list key to form that list's required-field
     * key; for example INITIAL_FIELDS + TABLE_REQUIRED_FIELDS gives
     * "inititalFieldstableRequiredFields". loadObjects builds such keys only for the initial,
     * target and blotter lists.
     */
    public static final String TABLE_REQUIRED_FIELDS = "tableRequiredFields";
    public static final String IMPORT_FIELDS = "importFields";
    /**
     * The key text is "inititalFields", and its required-field key inherits that spelling. A
     * caller must go through this constant; a retyped name would miss the entry.
     */
    public static final String INITIAL_FIELDS = "inititalFields";
    public static final String TARGET_FIELDS = "targetFields";
    public static final String BLOTTER_FIELDS = "blotterFields";
    public static final String BLOTTER_SUMMARY_FIELDS = "blotterSummaryFields";
    public static final String SLICE_FIELDS = "sliceFields";
    public static final String EXECUTION_FIELDS = "executionFields";
    /**
     * Four separate list keys for the new-basket table. Unlike the older tables, its required set
     * has a key of its own (newBasketRequiredFields) instead of being formed with
     * TABLE_REQUIRED_FIELDS.
     */
    public static final String NEW_BASKET_ALL_FIELDS = "newBasketAllFields";
    public static final String NEW_BASKET_DEFAULT_FIELDS = "newBasketDefaultFields";
    public static final String NEW_BASKET_REQUIRED_FIELDS = "newBasketRequiredFields";
    public static final String NEW_BASKET_IMPORT_FIELDS = "newBasketImportFields";

    //
    // ROWNUM Field definition
    //
    public static final String ROWNUM_TITLE = theStringBundle.getString("OEBFB_RowNum");
    /**
     * Each field below pairs a title with an id string. The id string comes from the matching
     * BasketConstants entry's getIDString, so its text is fixed in that class. The title is looked
     * up by an "OEBFB_" key in the localized bundle, so a change of bundle text alters only the
     * titles, never the table keys.
     */
    public static final String ROWNUM_ID_STRING = BasketConstants.ROWNUM.getIDString();

    //
    // SYMBOL field definition
    //
    public static final String SYMBOL_TITLE = theStringBundle.getString("OEBFB_Symbol");
    /**
     * The symbol id is the one id present in every list loadObjects stores, and it alone fills
     * each of the three required-field lists.
     */
    public static final String SYMBOL_ID_STRING = BasketConstants.SYMBOL.getIDString();

    //
    // INITIAL_QUANTITY field definition
    //
    public static final String INITIAL_QUANTITY_TITLE = theStringBundle.getString("OEBFB_InitialQuantity");
    public static final String INITIAL_QUANTITY_ID_STRING = BasketConstants.INITIAL_QUANTITY.getIDString();

    //
    // SIDE_TITLE field definition
    //
    public static final String SIDE_TITLE = theStringBundle.getString("OEBFB_Side");
    /**
     * Side and order side further down are separate fields with their own BasketConstants values,
     * id strings, titles and OEBAD classes (SideOEBAD and OrderSideOEBAD), and they appear in
     * different lists.
     */
    public static final String SIDE_ID_STRING = BasketConstants.SIDE.getIDString();

    //
    // DESTINATION field definition
    //
    public static final String DESTINATION_TITLE = theStringBundle.getString("OEBFB_Destination");
    public static final String DESTINATION_ID_STRING = BasketConstants.DESTINATION.getIDString();

    //
    // ACCOUNT field definition
    //
    public static final String ACCOUNT_TITLE = theStringBundle.getString("OEBFB_Account");
    public static final String ACCOUNT_ID_STRING = BasketConstants.ACCOUNT.getIDString();

    //
    // ACCT_SHORT_TITLE field definition
    //
    public static final String ACCT_SHORT_TITLE = theStringBundle.getString("OEBFB_AcctShort");
    public static final String ACCT_SHORT_ID_STRING = BasketConstants.ACCT_SHORT.getIDString();

    //
    // COMPANY_NAME_TITLE field definition
    //
    public static final String COMPANY_NAME_TITLE = theStringBundle.getString("OEBFB_CompanyName");
    public static final String COMPANY_NAME_ID_STRING = BasketConstants.COMPANY_NAME.getIDString();

    //
    // ORDER_SIZE_TITLE field definition
    //
    public static final String ORDER_SIZE_TITLE = theStringBundle.getString("OEBFB_OrderSize");
    /**
     * Order size is distinct from blotter order size: the slice and execution lists use this one,
     * while the blotter, blotter summary and new-basket lists use BLOTTER_ORDER_SIZE.
     */
    public static final String ORDER_SIZE_ID_STRING = BasketConstants.ORDER_SIZE.getIDString();

    //
    // ORDER_SIDE_TITLE field definition
    //
    public static final String ORDER_SIDE_TITLE = theStringBundle.getString("OEBFB_OrderSide");
    public static final String ORDER_SIDE_ID_STRING = BasketConstants.ORDER_SIDE.getIDString();

    //
    // PERCENT_SLICED_TITLE field definition
    //
    public static final String PERCENT_SLICED_TITLE = theStringBundle.getString("OEBFB_PercentSliced");
    public static final String PERCENT_SLICED_ID_STRING = BasketConstants.PERCENT_SLICED.getIDString();

    //
    // PERCENT_SENT_TITLE field definition
    //
    public static final String PERCENT_SENT_TITLE = theStringBundle.getString("OEBFB_PercentSent");
    public static final String PERCENT_SENT_ID_STRING = BasketConstants.PERCENT_SENT.getIDString();

    //
    // PERCENT_FILLED_TITLE field definition
    //
    public static final String PERCENT_FILLED_TITLE = theStringBundle.getString("OEBFB_PercentFilled");
    public static final String PERCENT_FILLED_ID_STRING = BasketConstants.PERCENT_FILLED.getIDString();

    //
    // BLOTTER_ORDER_SIZE_TITLE field definition
    //
    public static final String BLOTTER_ORDER_SIZE_TITLE = theStringBundle.getString("OEBFB_BlotterOrderSize");
    public static final String BLOTTER_ORDER_SIZE_ID_STRING = BasketConstants.BLOTTER_ORDER_SIZE.getIDString();

    //
    // BLOTTER_TOTAL_ORDER_SIZE_TITLE field definition
    //
    public static final String BLOTTER_TOTAL_ORDER_SIZE_TITLE = theStringBundle.getString("OEBFB_BlotterTotalOrderSize");
    /**
     * Blotter total order size appears only in the three new-basket lists that include it (all,
     * default and required), not in allFields or any older table list.
     */
    public static final String BLOTTER_TOTAL_ORDER_SIZE_ID_STRING = BasketConstants.BLOTTER_TOTAL_ORDER_SIZE.getIDString();

    //
    // INITIAL_AVE_PRICE_TITLE field definition
    //
    public static final String INITIAL_AVE_PRICE_TITLE = theStringBundle.getString("OEBFB_InitialAvePrice");
    public static final String INITIAL_AVE_PRICE_ID_STRING = BasketConstants.INITIAL_AVE_PRICE.getIDString();

    //
    // PRICING_FORMULA_TITLE field definition
    //
    public static final String PRICING_FORMULA_TITLE = theStringBundle.getString("OEBFB_PricingFormula");
    public static final String PRICING_FORMULA_ID_STRING = BasketConstants.PRICING_FORMULA.getIDString();

    //
    // ORDER_PRICING_TITLE field definition
    //
    public static final String ORDER_PRICING_TITLE = theStringBundle.getString("OEBFB_OrderPricing");
    public static final String ORDER_PRICING_ID_STRING = BasketConstants.ORDER_PRICING.getIDString();

    //
    // TARGET_PRICE_TYPE_TITLE field definition
    //
    public static final String TARGET_PRICE_TYPE_TITLE = theStringBundle.getString("OEBFB_TargetPriceType");
    public static final String TARGET_PRICE_TYPE_ID_STRING = BasketConstants.TARGET_PRICE_TYPE.getIDString();

    //
    // TARGET_PRICE_OFFSET_TITLE field definition
    //
    public static final String TARGET_PRICE_OFFSET_TITLE = theStringBundle.getString("OEBFB_TargetPriceOffset");
    public static final String TARGET_PRICE_OFFSET_ID_STRING = BasketConstants.TARGET_PRICE_OFFSET.getIDString();

    //
    // TARGET_PRICE_OFFSET_TYPE_TITLE field definition
    //
    public static final String TARGET_PRICE_OFFSET_TYPE_TITLE = theStringBundle.getString("OEBFB_TargetPriceOffsetType");
    public static final String TARGET_PRICE_OFFSET_TYPE_ID_STRING = BasketConstants.TARGET_PRICE_OFFSET_TYPE.getIDString();

    //
    // INSIDE_MARKET_TITLE field definition
    //
    public static final String INSIDE_MARKET_TITLE = theStringBundle.getString("OEBFB_InsideMarket");
    public static final String INSIDE_MARKET_ID_STRING = BasketConstants.INSIDE_MARKET.getIDString();

    //
    // TARGET_QUANTITY_TITLE field definition
    //
    public static final String TARGET_QUANTITY_TITLE = theStringBundle.getString("OEBFB_TargetQuantity");
    public static final String TARGET_QUANTITY_ID_STRING = BasketConstants.TARGET_QUANTITY.getIDString();

    //
    // ORDER_TYPE_TITLE field definition
    //
    public static final String ORDER_TYPE_TITLE = theStringBundle.getString("OEBFB_OrderType");
    public static final String ORDER_TYPE_ID_STRING = BasketConstants.ORDER_TYPE.getIDString();

    //
    // TIF_TITLE field definitions
    //
    public static final String TIF_TITLE = theStringBundle.getString("OEBFB_TIF");
    public static final String TIF_ID_STRING = BasketConstants.TIF.getIDString();

    //
    // DOLLAR_FACTOR_PERCENT_TITLE field definitions
    //
    public static final String DOLLAR_FACTOR_PERCENT_TITLE = theStringBundle.getString("OEBFB_DollarFactorPercent");
    public static final String DOLLAR_FACTOR_PERCENT_ID_STRING = BasketConstants.DOLLAR_FACTOR_PERCENT.getIDString();

    //
    // QUANTITY_FACTOR_PERCENT
    //
    public static final String QUANTITY_FACTOR_PERCENT_TITLE = theStringBundle.getString("OEBFB_QuantityFactorPercent");
    public static final String QUANTITY_FACTOR_PERCENT_ID_STRING = BasketConstants.QUANTITY_FACTOR_PERCENT.getIDString();

    //
    // QUANTITY_FILLED_TITLE field definition
    //
    public static final String QUANTITY_FILLED_TITLE = theStringBundle.getString("OEBFB_QuantityFilled");
    /**
     * The title and key follow the "quantity filled" naming, but the identifier is
     * BasketConstants.FILLED_QUANTITY. loadObjects stores that same constant under this id's FID
     * key and builds the QuantityFilledOEBAD from it.
     */
    public static final String QUANTITY_FILLED_ID_STRING = BasketConstants.FILLED_QUANTITY.getIDString();

    //
    // Sent quantity
    //
    public static final String SENT_QUANTITY_TITLE = theStringBundle.getString("OEBFB_QuantitySent");
    public static final String SENT_QUANTITY_ID_STRING = BasketConstants.SENT_QUANTITY.getIDString();

    //
    // Completed orders quantity
    //
    public static final String COMPLETED_ORDERS_QUANTITY_TITLE = theStringBundle.getString("OEBFB_CompletedQuantityFilled");
    public static final String COMPLETED_ORDERS_QUANTITY_ID_STRING = BasketConstants.COMPLETED_ORDERS_QUANTITY.getIDString();

    //
    // Pending orders quantity
    //
    public static final String PENDING_ORDERS_QUANTITY_TITLE = theStringBundle.getString("OEBFB_PendingOrdersQuantity");
    public static final String PENDING_ORDERS_QUANTITY_ID_STRING = BasketConstants.PENDING_ORDERS_QUANTITY.getIDString();

    //
    // SLICING_STRATEGY field definition
    //
    public static final String SLICING_STRATEGY_TITLE = theStringBundle.getString("OEBFB_SlicingStrategy");
    public static final String SLICING_STRATEGY_ID_STRING = BasketConstants.SLICING_STRATEGY.getIDString();

    //
    // REFERENCEID field definition
    //
    public static final String REFERENCEID_TITLE = "Ref. ID";
    /**
     * "Ref. ID" is a literal title, not a bundle lookup, so it reads the same in every locale. The
     * target-id titles, the custom basket name, memo, sub account, custom text and BrkrInst titles
     * below are literals as well.
     */
    public static final String REFERENCEID_ID_STRING = BasketConstants.REFERENCEID.getIDString();

    //
    // CLEARINGBROKER field definition
    //
    public static final String CLEARINGBROKER_TITLE = OrderEntryStrings.CLEARING_BROKER_STRING;
    /**
     * Clearing broker, settlement currency and settlement type take their titles from
     * OrderEntryStrings constants rather than from this class's bundle, so their text is defined
     * there. In loadObjects all three get a StringOEBAD and plain FIELD_VARIABLES, and they appear
     * only in newBasketAllFields and newBasketImportFields.
     */
    public static final String CLEARINGBROKER_ID_STRING = BasketConstants.CLEARINGBROKER.getIDString();

    //
    // SETTLEMENTCURRENCY field definition
    //
    public static final String SETTLEMENTCURRENCY_TITLE = OrderEntryStrings.SETTLEMENT_CURRENCY;
    public static final String SETTLEMENTCURRENCY_ID_STRING = BasketConstants.SETTLEMENTCURRENCY.getIDString();

    //
    // SETTLEMENT_TYPE field definition
    //
    public static final String SETTLEMENT_TYPE_TITLE = OrderEntryStrings.SETTLEMENT_TYPE;
    public static final String SETTLEMENT_TYPE_ID_STRING = BasketConstants.SETTLEMENT_TYPE.getIDString();

    //
    // ORDER_INSTRUCTION field definition
    //
    public static final String ORDER_INSTRUCTION_TITLE = theStringBundle.getString("OEBFB_OrderInstruction");
    public static final String ORDER_INSTRUCTION_ID_STRING = BasketConstants.ORDER_INSTRUCTION.getIDString();

    //
    // DISPLAY_PRICE field definition
    //
    public static final String DISPLAY_PRICE_TITLE = theStringBundle.getString("OEBFB_DisplayPrice");
    public static final String DISPLAY_PRICE_ID_STRING = BasketConstants.DISPLAY_PRICE.getIDString();

    //
    // DISCRETION_QUANTITY field definition
    //
    public static final String DISCRETION_QUANTITY_TITLE = theStringBundle.getString("OEBFB_DiscretionQuantity");
    public static final String DISCRETION_QUANTITY_ID_STRING = BasketConstants.DISCRETION_QUANTITY.getIDString();

    //
    // DISPLAY_SIZE field definition
    //
    public static final String DISPLAY_SIZE_TITLE = theStringBundle.getString("OEBFB_DisplaySize");
    public static final String DISPLAY_SIZE_ID_STRING = BasketConstants.DISPLAY_SIZE.getIDString();

    //
    // SECURITY_ID field definition
    //
    public static final String SECURITY_ID_TITLE = theStringBundle.getString("OEBFB_SecurityID");
    public static final String SECURITY_ID_ID_STRING = BasketConstants.SECURITY_ID.getIDString();

    //
    // ID_SOURCE field definition
    //
    public static final String ID_SOURCE_TITLE = theStringBundle.getString("OEBFB_IDSource");
    public static final String ID_SOURCE_ID_STRING = BasketConstants.ID_SOURCE.getIDString();

    //
    // CURRENCY field definition
    //
    public static final String CURRENCY_TITLE = theStringBundle.getString("OEBFB_Currency");
    public static final String CURRENCY_ID_STRING = BasketConstants.CURRENCY.getIDString();

    //
    // PEGTYPE field definition
    //
    public static final String PEGTYPE_TITLE = theStringBundle.getString("OEBFB_PegType");
    public static final String PEGTYPE_ID_STRING = BasketConstants.PEGTYPE.getIDString();

    //
    // SHORT_LOCATION field definition
    //
    public static final String SHORT_LOCATION_TITLE = theStringBundle.getString("OEBFB_ShortLocation");
    public static final String SHORT_LOCATION_ID_STRING = BasketConstants.SHORT_LOCATION.getIDString();

    //
    // STOP_PRICE field definition
    //
    public static final String STOP_PRICE_TITLE = theStringBundle.getString("OEBFB_StopPrice");
    public static final String STOP_PRICE_ID_STRING = BasketConstants.STOP_PRICE.getIDString();

    //
    // TARGET_ID field definition
    //
    public static final String OE_TARGET_ID_TITLE = "Target ID";
    /**
     * Target id, target ref id and target shares overfill each load a TargetOEBAD in loadObjects,
     * each built from its own BasketConstants value. All three are listed in allFields and nowhere
     * else.
     */
    public static final String OE_TARGET_ID_STRING = BasketConstants.TARGET_ID.getIDString();

    //
    // TARGET_REF_ID field definition
    //
    public static final String OE_TARGET_REF_ID_TITLE = "Target Ref. ID";
    public static final String OE_TARGET_REF_ID_STRING = BasketConstants.TARGET_REF_ID.getIDString();

    //
    // TARGET_SHARES_OVERFILL field definition
    //
    public static final String OE_TARGET_SHARES_OVERFILL_TITLE = "Target Shares Overfill";
    public static final String OE_TARGET_SHARES_OVERFILL_ID_STRING = BasketConstants.TARGET_SHARES_OVERFILL.getIDString();

    //
    // SINGLE_ACTION_TITLE field definition
    public static final String SINGLE_ACTION_TITLE = theStringBundle.getString("OEBFB_SingleAction");
    /**
     * In loadObjects this field sits under the PLUGIN heading: its data object is a PluginOEBAD
     * and it loads a message value. It appears in allFields and in the blotter and slice lists.
     */
    public static final String SINGLE_ACTION_ID_STRING = BasketConstants.SINGLE_ACTION.getIDString();

    //
    // BROKER_STRATEGY_TITLE definition
    public static final String BROKER_STRATEGY_TITLE = theStringBundle.getString("OEBFB_BrokerStrategy");
    public static final String BROKER_STRATEGY_ID_STRING = BasketConstants.BROKER_STRATEGY.getIDString();

    //
    // BROKER_STRATEGY_FIELD_TITLE definition
    public static final String BROKER_STRATEGY_FIELD_TITLE = theStringBundle.getString("OEBFB_BrokerStrategyField");
    public static final String BROKER_STRATEGY_FIELD_ID_STRING = BasketConstants.BROKER_STRATEGY_FIELD.getIDString();

    //
    // BROKER_STRATEGY_FIELD_OPTIONS definition
    public static final String BROKER_STRATEGY_FIELD_OPTIONS_TITLE = theStringBundle.getString("OEBFB_BrokerStrategyFieldOptions");
    /**
     * The initializer spans two lines only because of its length; it is the same getIDString call
     * as the others.
     */
    public static final String BROKER_STRATEGY_FIELD_OPTIONS_ID_STRING = BasketConstants.BROKER_STRATEGY_FIELD_OPTIONS
            .getIDString();

    //
    // ALGO_PARAMETERS definition
    //
    public static final String ALGO_PARAMETERS_TITLE = theStringBundle.getString("OEBFB_AlgoParameters");
    public static final String ALGO_PARAMETERS_ID_STRING = BasketConstants.ALGO_PARAMETERS.getIDString();

    //
    // PRICE_DIFFERENCE definition
    //
    public static final String PRICE_DIFFERENCE_TITLE = theStringBundle.getString("OEBFB_PriceDifference");
    public static final String PRICE_DIFFERENCE_ID_STRING = BasketConstants.PRICE_DIFFERENCE.getIDString();

    //
    // BPS_DIFFERENCE definition
    //
    public static final String BPS_DIFFERENCE_TITLE = theStringBundle.getString("OEBFB_BPSDifference");
    public static final String BPS_DIFFERENCE_ID_STRING = BasketConstants.BPS_DIFFERENCE.getIDString();

    //
    // CUSTOM_BASKET_NAME definition
    //
    public static final String CUSTOM_BASKET_NAME_STRING = "Custom Basket Name";
    /**
     * CUSTOM_BASKET_NAME_STRING serves as this field's title in loadObjects. The id is listed only
     * in newBasketImportFields, not in allFields or any other table list.
     */
    public static final String CUSTOM_BASKET_NAME_ID_STRING = BasketConstants.CUSTOM_BASKET_NAME.getIDString();

    //
    // PRICE FIELDS
    //
    public static final String LAST_PRICE_ID_STRING = BasketConstants.LAST_PRICE.getIDString();
    /**
     * The price ids have no title constant. loadObjects stores only an id + FID entry for them and
     * no property list under the bare id, so a reader looking up their Title or AData finds no
     * entry. They are nevertheless listed in several tables, such as initial, target and blotter.
     */
    public static final String BID_PRICE_ID_STRING = BasketConstants.BID_PRICE.getIDString();
    public static final String ASK_PRICE_ID_STRING = BasketConstants.ASK_PRICE.getIDString();
    public static final String MID_PRICE_ID_STRING = BasketConstants.MID_PRICE.getIDString();

    //
    // OTHER FIELDS
    //
    public static final String COMPANY_POSITION_ID_STRING = BasketConstants.COMPANY_POSITION.getIDString();

    //
    // QUOTE VIEW FIELDS
    //
    public static final String EXCHANGE_NAME_ID_STRING = BasketConstants.EXCHANGE_NAME.getIDString();
    /**
     * Among the lists loadObjects stores, these quote-view ids appear only in newBasketAllFields,
     * and each gets an FID entry and nothing more.
     */
    public static final String EXCHANGE_CODE_ID_STRING = BasketConstants.EXCHANGE_CODE.getIDString();
    public static final String EXCHANGE_NUM_ID_STRING = BasketConstants.EXCHANGE_NUM.getIDString();
    public static final String SYMBOL_DESC_ID_STRING = BasketConstants.SYMBOL_DESC.getIDString();
    public static final String RENTAZO_SYMBOL_ID_STRING = BasketConstants.RENTAZO_SYMBOL.getIDString();
    public static final String RIC_SYMBOL_ID_STRING = BasketConstants.RIC_SYMBOL.getIDString();
    public static final String FIGI_SYMBOL_ID_STRING = BasketConstants.FIGI_SYMBOL.getIDString();
    public static final String BLOOMBERG_SYMBOL_ID_STRING = BasketConstants.BLOOMBERG_SYMBOL.getIDString();
    public static final String CUSIP_SYMBOL_ID_STRING = BasketConstants.CUSIP_SYMBOL.getIDString();
    public static final String SEDOL_SYMBOL_ID_STRING = BasketConstants.SEDOL_SYMBOL.getIDString();
    public static final String ISIN_SYMBOL_ID_STRING = BasketConstants.ISIN_SYMBOL.getIDString();
    public static final String SSX_RESTRICTION_ID_STRING = BasketConstants.SSX_RESTRICTION.getIDString();
    public static final String SSX_TEST_ID_STRING = BasketConstants.SSX_TEST.getIDString();
    public static final String QUOTE_STATE_ID_STRING = BasketConstants.QUOTE_STATE.getIDString();

    //
    // Executions
    //
    public static final String LEAVES_QUANTITY_TITLE = OrderEntryStrings.LABEL_LEAVES;
    /**
     * Leaves quantity has a title constant from OrderEntryStrings, but loadObjects stores only its
     * FID. These four execution ids are listed in executionFields.
     */
    public static final String LEAVES_QUANTITY_ID_STRING = BasketConstants.LEAVES_QUANTITY.getIDString();
    public static final String ENTRY_PRICE_ID_STRING = BasketConstants.ENTRY_PRICE.getIDString();
    public static final String ORDER_ID_STRING = BasketConstants.ORDER_ID.getIDString();
    public static final String USER_NAME_ID_STRING = BasketConstants.USER_NAME.getIDString();

    //
    // Options
    //
    public static final String UNDERLIER_STRING = TIOptionColumns.UNDERLIER_DEFAULT_TITLE;
    /**
     * The option titles reuse TIOptionColumns default titles. The expiry field's id comes from
     * EXP_MONTH while its title is the expire-date default title. The option and equity position
     * titles likewise come from TIOptionColumns.
     */
    public static final String UNDERLIER_ID_STRING = BasketConstants.UNDERLIER.getIDString();
    public static final String EXPIRE_DATE_STRING = TIOptionColumns.OPTION_EXPIRE_DATE_DEFAULT_TITLE;
    public static final String EXP_MONTH_ID_STRING = BasketConstants.EXP_MONTH.getIDString();
    public static final String CALL_PUT_STRING = TIOptionColumns.CALL_PUT_DEFAULT_TITLE;
    public static final String CALL_PUT_ID_STRING = BasketConstants.CALL_PUT.getIDString();
    public static final String STRIKE_PRICE_STRING = TIOptionColumns.STRIKE_PRICE_DEFAULT_TITLE;
    public static final String STRIKE_PRICE_ID_STRING = BasketConstants.STRIKE_PRICE.getIDString();
    public static final String OPTION_TYPE_STRING = TIOptionColumns.OPTION_TYPE_DEFAULT_TITLE;
    public static final String OPTION_TYPE_ID_STRING = BasketConstants.OPTION_TYPE.getIDString();
    public static final String OPTION_POSITION_TITLE = TIOptionColumns.OPTION_POS_DEFAULT_TITLE;
    public static final String OPTION_POSITION_ID_STRING = BasketConstants.OPTION_POSITION.getIDString();
    public static final String EQUITY_POSITION_TITLE = TIOptionColumns.EQUITY_POS_DEFAULT_TITLE;
    public static final String EQUITY_POSITION_ID_STRING = BasketConstants.EQUITY_POSITION.getIDString();

    //
    // Urgency
    //
    public static final String URGENCY_TITLE = theStringBundle.getString("OEBFB_Urgency");
    /**
     * Urgency is loaded with an UrgencyOEBAD and listed only in newBasketAllFields and
     * newBasketImportFields.
     */
    public static final String URGENCY_ID_STRING = BasketConstants.URGENCY.getIDString();

    //
    // MEMO
    //
    public static final String MEMO_STRING = "Memo";
    /**
     * Memo, sub account, the three custom texts and BrkrInst use literal titles, and in
     * loadObjects each gets a StringRetainCaseOEBAD and plain FIELD_VARIABLES. Each of the six is
     * listed in allFields, blotter, slice and the new-basket all and import lists.
     */
    public static final String MEMO_ID_STRING = BasketConstants.MEMO.getIDString();

    public static final String SUB_ACCOUNT_STRING = "Sub Account";
    public static final String SUB_ACCOUNT_ID_STRING = BasketConstants.SUB_ACCOUNT.getIDString();

    public static final String CUSTOM_TEXT1_STRING = "CustomText1";
    public static final String CUSTOM_TEXT1_ID_STRING = BasketConstants.CUSTOMTEXT1.getIDString();

    public static final String CUSTOM_TEXT2_STRING = "CustomText2";
    public static final String CUSTOM_TEXT2_ID_STRING = BasketConstants.CUSTOMTEXT2.getIDString();

    public static final String CUSTOM_TEXT3_STRING = "CustomText3";
    public static final String CUSTOM_TEXT3_ID_STRING = BasketConstants.CUSTOMTEXT3.getIDString();

    public static final String BRKR_INST_STRING = "BrkrInst";
    public static final String BRKR_INST_ID_STRING = BasketConstants.BRKR_INST.getIDString();

    /**
     * Static, so every instance of this class shares one table; the get and set overrides read and
     * replace this single reference. It starts as null, so getObjectTable returns null until
     * setObjectTable has run.
     */
    protected static Hashtable<String, Object> objectTable = null;

    /**
     * Hands back the shared static reference itself, so changes made through the returned
     * Hashtable are visible to every instance.
     */
    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    /**
     * Replaces the shared reference for all instances at once. It does not merge, so entries in
     * the earlier table are no longer reachable through this class after the call.
     */
    @Override
    public void setObjectTable(Hashtable<String, Object> table) {
        objectTable = table;
    }

    /**
     * Stores every list and field entry with one loadObject call each: the list keys first, then
     * one property block per field, then the FID-only entries. Every id in allFields has a full
     * property block. Blotter total order size, pricing formula, order pricing, urgency, clearing
     * broker, settlement currency, settlement type and the custom basket name are absent from
     * allFields and reachable only through the new-basket lists. To add a field, put its id into
     * the right list strings and give it a block with an id + FID entry, or readers will meet keys
     * with nothing behind them.
     */
    @Override
    public void loadObjects() {
        // Arrays FieldBundle
        loadObject(ALL_FIELDS, ROWNUM_ID_STRING + DELIMITER + SYMBOL_ID_STRING + DELIMITER + INITIAL_QUANTITY_ID_STRING
                + DELIMITER + SIDE_ID_STRING + DELIMITER + DESTINATION_ID_STRING + DELIMITER + BROKER_STRATEGY_ID_STRING
                + DELIMITER + BROKER_STRATEGY_FIELD_ID_STRING + DELIMITER + BROKER_STRATEGY_FIELD_OPTIONS_ID_STRING
                + DELIMITER + ALGO_PARAMETERS_ID_STRING + DELIMITER + ACCOUNT_ID_STRING + DELIMITER + ACCT_SHORT_ID_STRING
                + DELIMITER + COMPANY_NAME_ID_STRING + DELIMITER + ORDER_SIZE_ID_STRING + DELIMITER + ORDER_SIDE_ID_STRING
                + DELIMITER + OPTION_POSITION_ID_STRING + DELIMITER + EQUITY_POSITION_ID_STRING + DELIMITER
                + PERCENT_SLICED_ID_STRING + DELIMITER + PERCENT_SENT_ID_STRING + DELIMITER + PERCENT_FILLED_ID_STRING
                + DELIMITER + BLOTTER_ORDER_SIZE_ID_STRING + DELIMITER + INITIAL_AVE_PRICE_ID_STRING + DELIMITER
                + TARGET_PRICE_TYPE_ID_STRING + DELIMITER + TARGET_PRICE_OFFSET_ID_STRING + DELIMITER
                + TARGET_PRICE_OFFSET_TYPE_ID_STRING + DELIMITER + TARGET_QUANTITY_ID_STRING + DELIMITER
                + INSIDE_MARKET_ID_STRING + DELIMITER + ORDER_TYPE_ID_STRING + DELIMITER + TIF_ID_STRING + DELIMITER
                + DOLLAR_FACTOR_PERCENT_ID_STRING + DELIMITER + QUANTITY_FACTOR_PERCENT_ID_STRING + DELIMITER
                + QUANTITY_FILLED_ID_STRING + DELIMITER + COMPLETED_ORDERS_QUANTITY_ID_STRING + DELIMITER
                + PENDING_ORDERS_QUANTITY_ID_STRING + DELIMITER + SLICING_STRATEGY_ID_STRING + DELIMITER
                + REFERENCEID_ID_STRING + DELIMITER + ORDER_INSTRUCTION_ID_STRING + DELIMITER + DISPLAY_PRICE_ID_STRING
                + DELIMITER + DISCRETION_QUANTITY_ID_STRING + DELIMITER + DISPLAY_SIZE_ID_STRING + DELIMITER
                + SECURITY_ID_ID_STRING + DELIMITER + ID_SOURCE_ID_STRING + DELIMITER + CURRENCY_ID_STRING + DELIMITER
                + PEGTYPE_ID_STRING + DELIMITER + SHORT_LOCATION_ID_STRING + DELIMITER + STOP_PRICE_ID_STRING + DELIMITER
                + SENT_QUANTITY_ID_STRING + DELIMITER + OE_TARGET_ID_STRING + DELIMITER + OE_TARGET_REF_ID_STRING
                + DELIMITER + SINGLE_ACTION_ID_STRING + DELIMITER + PRICE_DIFFERENCE_ID_STRING + DELIMITER
                + BPS_DIFFERENCE_ID_STRING + DELIMITER + UNDERLIER_ID_STRING + DELIMITER + EXP_MONTH_ID_STRING
                + DELIMITER + CALL_PUT_ID_STRING + DELIMITER + STRIKE_PRICE_ID_STRING + DELIMITER + MEMO_ID_STRING
                + DELIMITER + SUB_ACCOUNT_ID_STRING + DELIMITER + CUSTOM_TEXT1_ID_STRING + DELIMITER
                + CUSTOM_TEXT2_ID_STRING + DELIMITER + CUSTOM_TEXT3_ID_STRING + DELIMITER + BRKR_INST_ID_STRING
                + DELIMITER + OPTION_TYPE_ID_STRING + DELIMITER + OE_TARGET_SHARES_OVERFILL_ID_STRING);
        // Stores
        // "importFields,inititalFields,targetFields,blotterFields,blotterSummaryFields,sliceFields,executionFields",
        // which names seven list keys. Each of them is loaded just below with field ids. A table
        // added to this string also needs its own loadObject call, or a reader following this list
        // will look up a key that holds no value.
        loadObject(ALL_TABLES, IMPORT_FIELDS + DELIMITER + INITIAL_FIELDS + DELIMITER + TARGET_FIELDS + DELIMITER
                + BLOTTER_FIELDS + DELIMITER + BLOTTER_SUMMARY_FIELDS + DELIMITER + SLICE_FIELDS + DELIMITER
                + EXECUTION_FIELDS);
        //
        // Import
        //
        loadObject(IMPORT_FIELDS,
                SYMBOL_ID_STRING + DELIMITER + INITIAL_QUANTITY_ID_STRING + DELIMITER + SIDE_ID_STRING + DELIMITER
                        + ACCOUNT_ID_STRING);
        //
        // Initial
        //
        loadObject(INITIAL_FIELDS, SYMBOL_ID_STRING + DELIMITER + INITIAL_QUANTITY_ID_STRING + DELIMITER + SIDE_ID_STRING
                + DELIMITER + INITIAL_AVE_PRICE_ID_STRING + DELIMITER + ACCOUNT_ID_STRING + DELIMITER + ACCT_SHORT_ID_STRING
                + DELIMITER + COMPANY_NAME_ID_STRING + DELIMITER + COMPANY_POSITION_ID_STRING + DELIMITER
                + LAST_PRICE_ID_STRING + DELIMITER + BID_PRICE_ID_STRING + DELIMITER + ASK_PRICE_ID_STRING + DELIMITER
                + MID_PRICE_ID_STRING);
        // Required list for the initial table, under INITIAL_FIELDS + TABLE_REQUIRED_FIELDS. Its
        // value is the symbol id followed by a trailing comma. If a reader splits it with
        // String.split, Java drops the trailing empty string, leaving a one-element array that
        // holds the symbol id. The initial list just above also includes company position and the
        // four price ids, which carry only FID entries.
        loadObject(INITIAL_FIELDS + TABLE_REQUIRED_FIELDS, SYMBOL_ID_STRING + DELIMITER);
        //
        // Target
        //
        loadObject(TARGET_FIELDS, SYMBOL_ID_STRING + DELIMITER + TARGET_QUANTITY_ID_STRING + DELIMITER + SIDE_ID_STRING
                + DELIMITER + TARGET_PRICE_TYPE_ID_STRING + DELIMITER + TARGET_PRICE_OFFSET_ID_STRING + DELIMITER
                + TARGET_PRICE_OFFSET_TYPE_ID_STRING + DELIMITER + INSIDE_MARKET_ID_STRING + DELIMITER + ACCOUNT_ID_STRING
                + DELIMITER + ACCT_SHORT_ID_STRING + DELIMITER + COMPANY_NAME_ID_STRING + DELIMITER
                + COMPANY_POSITION_ID_STRING + DELIMITER + LAST_PRICE_ID_STRING + DELIMITER + BID_PRICE_ID_STRING
                + DELIMITER + ASK_PRICE_ID_STRING + DELIMITER + MID_PRICE_ID_STRING);
        // Required list for the target table, built the same way as the initial one and holding
        // only the symbol id. The target list above differs from the initial one by using target
        // quantity and the target price type, offset, offset type and inside-market ids instead of
        // initial quantity and initial average price.
        loadObject(TARGET_FIELDS + TABLE_REQUIRED_FIELDS, SYMBOL_ID_STRING + DELIMITER);
        //
        // Blotter
        //
        loadObject(BLOTTER_FIELDS, SYMBOL_ID_STRING + DELIMITER + BLOTTER_ORDER_SIZE_ID_STRING + DELIMITER
                + ORDER_SIDE_ID_STRING + DELIMITER + TARGET_PRICE_TYPE_ID_STRING + DELIMITER + TARGET_PRICE_OFFSET_ID_STRING
                + DELIMITER + TARGET_PRICE_OFFSET_TYPE_ID_STRING + DELIMITER + INSIDE_MARKET_ID_STRING + DELIMITER
                + DESTINATION_ID_STRING + DELIMITER + BROKER_STRATEGY_ID_STRING + DELIMITER + ALGO_PARAMETERS_ID_STRING + DELIMITER + SECURITY_ID_ID_STRING
                + DELIMITER + ID_SOURCE_ID_STRING + DELIMITER + CURRENCY_ID_STRING + DELIMITER + TIF_ID_STRING + DELIMITER
                + ORDER_TYPE_ID_STRING + DELIMITER + ACCOUNT_ID_STRING + DELIMITER + ACCT_SHORT_ID_STRING + DELIMITER + COMPANY_NAME_ID_STRING + DELIMITER
                + SLICING_STRATEGY_ID_STRING + DELIMITER + DISPLAY_SIZE_ID_STRING + DELIMITER
                + REFERENCEID_ID_STRING + DELIMITER + SHORT_LOCATION_ID_STRING + DELIMITER + SINGLE_ACTION_ID_STRING
                + DELIMITER + OPTION_POSITION_ID_STRING + DELIMITER
                + EQUITY_POSITION_ID_STRING + DELIMITER + COMPANY_POSITION_ID_STRING + DELIMITER + LAST_PRICE_ID_STRING + DELIMITER + BID_PRICE_ID_STRING
                + DELIMITER + ASK_PRICE_ID_STRING + DELIMITER + MID_PRICE_ID_STRING + DELIMITER + UNDERLIER_ID_STRING + DELIMITER
                + EXP_MONTH_ID_STRING + DELIMITER + CALL_PUT_ID_STRING + DELIMITER + STRIKE_PRICE_ID_STRING + DELIMITER + OPTION_TYPE_ID_STRING + DELIMITER + MEMO_ID_STRING + DELIMITER
                + SUB_ACCOUNT_ID_STRING + DELIMITER + CUSTOM_TEXT1_ID_STRING + DELIMITER + CUSTOM_TEXT2_ID_STRING + DELIMITER
                + CUSTOM_TEXT3_ID_STRING + DELIMITER + STOP_PRICE_ID_STRING + DELIMITER
                + BRKR_INST_ID_STRING + DELIMITER);
        // Required list for the blotter table, again only the symbol id with a trailing comma. The
        // blotter list above also ends with a delimiter and mixes fully described fields with
        // company position and the four price ids, which carry only FID entries.
        loadObject(BLOTTER_FIELDS + TABLE_REQUIRED_FIELDS, SYMBOL_ID_STRING + DELIMITER);
        //
        // New Basket
        //
        loadObject(NEW_BASKET_ALL_FIELDS, ROWNUM_ID_STRING + DELIMITER + SYMBOL_ID_STRING + DELIMITER + ORDER_SIDE_ID_STRING + DELIMITER
                + BLOTTER_ORDER_SIZE_ID_STRING + DELIMITER + BLOTTER_TOTAL_ORDER_SIZE_ID_STRING + DELIMITER + ORDER_TYPE_ID_STRING
                + DELIMITER + PRICING_FORMULA_ID_STRING + DELIMITER + ORDER_PRICING_ID_STRING + DELIMITER
                + LAST_PRICE_ID_STRING + DELIMITER + BID_PRICE_ID_STRING + DELIMITER + ASK_PRICE_ID_STRING
                + DELIMITER + DESTINATION_ID_STRING + DELIMITER
                + BROKER_STRATEGY_ID_STRING + DELIMITER + BROKER_STRATEGY_FIELD_OPTIONS_ID_STRING + DELIMITER
                + ACCT_SHORT_ID_STRING + DELIMITER + TIF_ID_STRING + DELIMITER
                + DISPLAY_SIZE_ID_STRING + DELIMITER + REFERENCEID_ID_STRING + DELIMITER + CLEARINGBROKER_ID_STRING + DELIMITER + SETTLEMENTCURRENCY_ID_STRING + DELIMITER + SETTLEMENT_TYPE_ID_STRING + DELIMITER
                + SHORT_LOCATION_ID_STRING + DELIMITER
                + OPTION_POSITION_ID_STRING + DELIMITER + EQUITY_POSITION_ID_STRING + DELIMITER + UNDERLIER_ID_STRING + DELIMITER + EXP_MONTH_ID_STRING + DELIMITER + CALL_PUT_ID_STRING + DELIMITER + STRIKE_PRICE_ID_STRING + DELIMITER + OPTION_TYPE_ID_STRING + DELIMITER
                + URGENCY_ID_STRING + DELIMITER + MEMO_ID_STRING + DELIMITER + SUB_ACCOUNT_ID_STRING + DELIMITER + CUSTOM_TEXT1_ID_STRING + DELIMITER + CUSTOM_TEXT2_ID_STRING + DELIMITER
                + CUSTOM_TEXT3_ID_STRING + DELIMITER + EXCHANGE_NAME_ID_STRING + DELIMITER + EXCHANGE_CODE_ID_STRING + DELIMITER + EXCHANGE_NUM_ID_STRING + DELIMITER + SYMBOL_DESC_ID_STRING + DELIMITER
                + RENTAZO_SYMBOL_ID_STRING + DELIMITER + RIC_SYMBOL_ID_STRING + DELIMITER + FIGI_SYMBOL_ID_STRING + DELIMITER + BLOOMBERG_SYMBOL_ID_STRING + DELIMITER + CUSIP_SYMBOL_ID_STRING + DELIMITER + ISIN_SYMBOL_ID_STRING + DELIMITER
                + SEDOL_SYMBOL_ID_STRING + DELIMITER + SSX_RESTRICTION_ID_STRING + DELIMITER + SSX_TEST_ID_STRING + DELIMITER + QUOTE_STATE_ID_STRING + DELIMITER + BRKR_INST_ID_STRING + DELIMITER + ACCOUNT_ID_STRING + DELIMITER + COMPANY_NAME_ID_STRING + DELIMITER
                + MID_PRICE_ID_STRING + DELIMITER + SECURITY_ID_ID_STRING + DELIMITER + ID_SOURCE_ID_STRING + DELIMITER + CURRENCY_ID_STRING + DELIMITER
                + STOP_PRICE_ID_STRING + DELIMITER + ALGO_PARAMETERS_ID_STRING + DELIMITER + COMPANY_POSITION_ID_STRING + DELIMITER + TARGET_PRICE_TYPE_ID_STRING + DELIMITER + TARGET_PRICE_OFFSET_ID_STRING + DELIMITER + TARGET_PRICE_OFFSET_TYPE_ID_STRING + DELIMITER);
        // Default subset of the new-basket columns. Every id in it also appears in
        // newBasketAllFields, so each default column can be found in the full set. The two lists
        // order shared ids differently; stop price, for example, sits right after order pricing
        // here but near the end there.
        loadObject(NEW_BASKET_DEFAULT_FIELDS, ROWNUM_ID_STRING + DELIMITER +  SYMBOL_ID_STRING + DELIMITER + ORDER_SIDE_ID_STRING + DELIMITER
                + BLOTTER_ORDER_SIZE_ID_STRING + DELIMITER + BLOTTER_TOTAL_ORDER_SIZE_ID_STRING + DELIMITER + ORDER_TYPE_ID_STRING
                + DELIMITER + PRICING_FORMULA_ID_STRING + DELIMITER + ORDER_PRICING_ID_STRING + DELIMITER
                + STOP_PRICE_ID_STRING + DELIMITER + DESTINATION_ID_STRING + DELIMITER
                + BROKER_STRATEGY_ID_STRING + DELIMITER + BROKER_STRATEGY_FIELD_OPTIONS_ID_STRING + DELIMITER
                + TIF_ID_STRING + DELIMITER
                + ACCT_SHORT_ID_STRING + DELIMITER + REFERENCEID_ID_STRING + DELIMITER
                + LAST_PRICE_ID_STRING + DELIMITER + BID_PRICE_ID_STRING + DELIMITER + ASK_PRICE_ID_STRING + DELIMITER
                + UNDERLIER_ID_STRING + DELIMITER + CALL_PUT_ID_STRING + DELIMITER + EXP_MONTH_ID_STRING + DELIMITER
                + STRIKE_PRICE_ID_STRING);
        // Required new-basket columns. Every id here is also in the default list above, so a
        // required column is always among the defaults. Unlike newBasketAllFields, this value has
        // no trailing delimiter.
        loadObject(NEW_BASKET_REQUIRED_FIELDS, ROWNUM_ID_STRING + DELIMITER +  SYMBOL_ID_STRING + DELIMITER + ORDER_SIDE_ID_STRING + DELIMITER
                + BLOTTER_ORDER_SIZE_ID_STRING + DELIMITER + BLOTTER_TOTAL_ORDER_SIZE_ID_STRING + DELIMITER + ORDER_TYPE_ID_STRING
                + DELIMITER + PRICING_FORMULA_ID_STRING + DELIMITER + ORDER_PRICING_ID_STRING + DELIMITER
                + DESTINATION_ID_STRING + DELIMITER + BROKER_STRATEGY_ID_STRING + DELIMITER + TIF_ID_STRING + DELIMITER
                + ACCT_SHORT_ID_STRING);
        // Ids used for new-basket import. Unlike newBasketAllFields it has no row number, total
        // order size, pricing formula, order pricing, company name, price or quote-view ids. It is
        // the only list that contains the custom basket name.
        loadObject(NEW_BASKET_IMPORT_FIELDS, SYMBOL_ID_STRING + DELIMITER + ORDER_SIDE_ID_STRING + DELIMITER
                + BLOTTER_ORDER_SIZE_ID_STRING + DELIMITER +  ORDER_TYPE_ID_STRING + DELIMITER 
                + DESTINATION_ID_STRING + DELIMITER + BROKER_STRATEGY_ID_STRING + DELIMITER 
                + CLEARINGBROKER_ID_STRING + DELIMITER + SETTLEMENTCURRENCY_ID_STRING + DELIMITER + SETTLEMENT_TYPE_ID_STRING + DELIMITER + BROKER_STRATEGY_FIELD_OPTIONS_ID_STRING + DELIMITER
                + ACCT_SHORT_ID_STRING + DELIMITER + TIF_ID_STRING + DELIMITER
                + DISPLAY_SIZE_ID_STRING + DELIMITER + REFERENCEID_ID_STRING + DELIMITER + SHORT_LOCATION_ID_STRING + DELIMITER 
                + OPTION_POSITION_ID_STRING + DELIMITER + EQUITY_POSITION_ID_STRING + DELIMITER + UNDERLIER_ID_STRING + DELIMITER + EXP_MONTH_ID_STRING + DELIMITER + CALL_PUT_ID_STRING + DELIMITER + STRIKE_PRICE_ID_STRING + DELIMITER + OPTION_TYPE_ID_STRING + DELIMITER
                + URGENCY_ID_STRING + DELIMITER + MEMO_ID_STRING + DELIMITER + SUB_ACCOUNT_ID_STRING + DELIMITER + CUSTOM_TEXT1_ID_STRING + DELIMITER + CUSTOM_TEXT2_ID_STRING + DELIMITER
                + CUSTOM_TEXT3_ID_STRING + DELIMITER
                + BRKR_INST_ID_STRING + DELIMITER 
                + ACCOUNT_ID_STRING + DELIMITER + STOP_PRICE_ID_STRING + DELIMITER
                + ALGO_PARAMETERS_ID_STRING + DELIMITER + TARGET_PRICE_TYPE_ID_STRING + DELIMITER + TARGET_PRICE_OFFSET_ID_STRING + DELIMITER + TARGET_PRICE_OFFSET_TYPE_ID_STRING + DELIMITER
                + CUSTOM_BASKET_NAME_ID_STRING + DELIMITER);
        //
        // Blotter Summary
        //
        loadObject(BLOTTER_SUMMARY_FIELDS, SYMBOL_ID_STRING + DELIMITER + BLOTTER_ORDER_SIZE_ID_STRING + DELIMITER
                + ORDER_SIDE_ID_STRING + DELIMITER + PERCENT_SLICED_ID_STRING + DELIMITER + PERCENT_SENT_ID_STRING
                + DELIMITER + PERCENT_FILLED_ID_STRING + DELIMITER + QUANTITY_FILLED_ID_STRING + DELIMITER
                + ACCOUNT_ID_STRING + DELIMITER + ACCT_SHORT_ID_STRING + DELIMITER + COMPANY_NAME_ID_STRING);
        //
        // Slice
        //
        loadObject(SLICE_FIELDS, SYMBOL_ID_STRING + DELIMITER + ORDER_SIZE_ID_STRING + DELIMITER + ORDER_SIDE_ID_STRING
                + DELIMITER + TARGET_PRICE_TYPE_ID_STRING + DELIMITER + TARGET_PRICE_OFFSET_ID_STRING + DELIMITER
                + TARGET_PRICE_OFFSET_TYPE_ID_STRING + DELIMITER + INSIDE_MARKET_ID_STRING + DELIMITER
                + DESTINATION_ID_STRING + DELIMITER + SECURITY_ID_ID_STRING + DELIMITER + ID_SOURCE_ID_STRING
                + DELIMITER + CURRENCY_ID_STRING + DELIMITER + BROKER_STRATEGY_ID_STRING + DELIMITER
                + TIF_ID_STRING + DELIMITER + ORDER_TYPE_ID_STRING + DELIMITER + ACCOUNT_ID_STRING + DELIMITER
                + ACCT_SHORT_ID_STRING + DELIMITER + COMPANY_NAME_ID_STRING + DELIMITER
                + SLICING_STRATEGY_ID_STRING + DELIMITER + DISPLAY_SIZE_ID_STRING + DELIMITER
                + REFERENCEID_ID_STRING + DELIMITER + SHORT_LOCATION_ID_STRING + DELIMITER + SINGLE_ACTION_ID_STRING + DELIMITER
                + QUANTITY_FILLED_ID_STRING + DELIMITER + OPTION_POSITION_ID_STRING + DELIMITER + EQUITY_POSITION_ID_STRING
                + DELIMITER + COMPANY_POSITION_ID_STRING + DELIMITER + LAST_PRICE_ID_STRING + DELIMITER + BID_PRICE_ID_STRING + DELIMITER
                + ASK_PRICE_ID_STRING + DELIMITER + MEMO_ID_STRING + DELIMITER + STOP_PRICE_ID_STRING
                + DELIMITER + SUB_ACCOUNT_ID_STRING + DELIMITER + CUSTOM_TEXT1_ID_STRING + DELIMITER + CUSTOM_TEXT2_ID_STRING + DELIMITER
                + CUSTOM_TEXT3_ID_STRING + DELIMITER
                + BRKR_INST_ID_STRING + DELIMITER + OPTION_TYPE_ID_STRING + DELIMITER + MID_PRICE_ID_STRING);
        //
        // Execution
        //
        loadObject(EXECUTION_FIELDS, SYMBOL_ID_STRING + DELIMITER + ORDER_SIZE_ID_STRING + DELIMITER + ORDER_SIDE_ID_STRING
                + DELIMITER + LEAVES_QUANTITY_ID_STRING + DELIMITER + ENTRY_PRICE_ID_STRING + DELIMITER
                + ORDER_ID_STRING + DELIMITER + USER_NAME_ID_STRING + DELIMITER + DISPLAY_SIZE_ID_STRING + DELIMITER
                + REFERENCEID_ID_STRING + DELIMITER + SHORT_LOCATION_ID_STRING + DELIMITER + COMPANY_POSITION_ID_STRING + DELIMITER
                + PRICE_DIFFERENCE_ID_STRING + DELIMITER + BPS_DIFFERENCE_ID_STRING + DELIMITER
                + LAST_PRICE_ID_STRING + DELIMITER + BID_PRICE_ID_STRING + DELIMITER + ASK_PRICE_ID_STRING
                + DELIMITER + MID_PRICE_ID_STRING);
        //
        // Property variables
        //
        // Row number
        loadObject(ROWNUM_ID_STRING, FIELD_VARIABLES + DELIMITER + COLUMN_NAME_STRING);
        // From here on, each field's bare id (loaded on the line above each group) holds its
        // property list, and id + suffix holds each property. Row number's list adds ColumnName to
        // FIELD_VARIABLES. The blotter summary, slice and execution lists loaded just before this
        // point again mix fully described fields with ids that have only FID entries.
        loadObject(ROWNUM_ID_STRING + TITLE_STRING, ROWNUM_TITLE);
        // Stores the BasketConstants value itself rather than its id string, so a reader gets back
        // the object the id string was derived from.
        loadObject(ROWNUM_ID_STRING + FID_STRING, BasketConstants.ROWNUM);
        loadObject(ROWNUM_ID_STRING + ADATA_STRING, new RowNumberOEBAD(BasketConstants.ROWNUM));
        // The column name is a single space, kept separate from the localized title. Row number is
        // the only field whose property list includes ColumnName.
        loadObject(ROWNUM_ID_STRING + COLUMN_NAME_STRING, " ");

        // Symbol ID
        loadObject(SYMBOL_ID_STRING, FIELD_VARIABLES);
        loadObject(SYMBOL_ID_STRING + TITLE_STRING, SYMBOL_TITLE);
        loadObject(SYMBOL_ID_STRING + FID_STRING, BasketConstants.SYMBOL);
        loadObject(SYMBOL_ID_STRING + ADATA_STRING, new SymbolOEBAD(BasketConstants.SYMBOL));
        // Loaded even though symbol's property list names only Title, FID and AData, so only a
        // direct id + Validator lookup reaches this SymbolValidator.
        loadObject(SYMBOL_ID_STRING + VALIDATOR_STRING, new SymbolValidator());

        // Initial quantity ID
        loadObject(INITIAL_QUANTITY_ID_STRING, FIELD_VARIABLES);
        loadObject(INITIAL_QUANTITY_ID_STRING + TITLE_STRING, INITIAL_QUANTITY_TITLE);
        loadObject(INITIAL_QUANTITY_ID_STRING + FID_STRING, BasketConstants.INITIAL_QUANTITY);
        // PositionSizeOEBAD is also used for target quantity, each time built from its own
        // BasketConstants value.
        loadObject(INITIAL_QUANTITY_ID_STRING + ADATA_STRING, new PositionSizeOEBAD(BasketConstants.INITIAL_QUANTITY));

        // Side ID
        loadObject(SIDE_ID_STRING, FIELD_VARIABLES);
        loadObject(SIDE_ID_STRING + TITLE_STRING, SIDE_TITLE);
        loadObject(SIDE_ID_STRING + FID_STRING, BasketConstants.SIDE);
        // SideOEBAD belongs to the side field, which is listed in allFields and the import,
        // initial and target lists. Order side uses OrderSideOEBAD.
        loadObject(SIDE_ID_STRING + ADATA_STRING, new SideOEBAD(BasketConstants.SIDE));

        // Destination ID
        loadObject(DESTINATION_ID_STRING, FIELD_VARIABLES + DELIMITER + VALIDATOR_STRING);
        loadObject(DESTINATION_ID_STRING + TITLE_STRING, DESTINATION_TITLE);
        loadObject(DESTINATION_ID_STRING + FID_STRING, BasketConstants.DESTINATION);
        loadObject(DESTINATION_ID_STRING + ADATA_STRING, new DestinationOEBAD(BasketConstants.DESTINATION));
        // Destination's property list names Validator, so this DestinationValidator is reached
        // both by walking the list and by a direct lookup.
        loadObject(DESTINATION_ID_STRING + VALIDATOR_STRING, new DestinationValidator());

        // Account ID
        loadObject(ACCOUNT_ID_STRING, FIELD_VARIABLES);
        loadObject(ACCOUNT_ID_STRING + TITLE_STRING, ACCOUNT_TITLE);
        loadObject(ACCOUNT_ID_STRING + FID_STRING, BasketConstants.ACCOUNT);
        // Account, short account and company name each use their own OEBAD class. All three appear
        // in allFields, initial, target, blotter, blotter summary and slice; the new-basket lists
        // include account, and only newBasketAllFields also includes company name.
        loadObject(ACCOUNT_ID_STRING + ADATA_STRING, new AccountOEBAD(BasketConstants.ACCOUNT));

        // Account Short desc ID
        loadObject(ACCT_SHORT_ID_STRING, FIELD_VARIABLES);
        loadObject(ACCT_SHORT_ID_STRING + TITLE_STRING, ACCT_SHORT_TITLE);
        loadObject(ACCT_SHORT_ID_STRING + FID_STRING, BasketConstants.ACCT_SHORT);
        loadObject(ACCT_SHORT_ID_STRING + ADATA_STRING, new AcctShortOEBAD(BasketConstants.ACCT_SHORT));

        // Company name ID
        loadObject(COMPANY_NAME_ID_STRING, FIELD_VARIABLES);
        loadObject(COMPANY_NAME_ID_STRING + TITLE_STRING, COMPANY_NAME_TITLE);
        loadObject(COMPANY_NAME_ID_STRING + FID_STRING, BasketConstants.COMPANY_NAME);
        loadObject(COMPANY_NAME_ID_STRING + ADATA_STRING, new CompanyNameOEBAD(BasketConstants.COMPANY_NAME));

        // Order Size ID
        loadObject(ORDER_SIZE_ID_STRING, FIELD_VARIABLES);
        loadObject(ORDER_SIZE_ID_STRING + TITLE_STRING, ORDER_SIZE_TITLE);
        loadObject(ORDER_SIZE_ID_STRING + FID_STRING, BasketConstants.ORDER_SIZE);
        // IntegerOEBAD also serves completed and pending order quantities, discretion quantity and
        // display size, each built from its own constant.
        loadObject(ORDER_SIZE_ID_STRING + ADATA_STRING, new IntegerOEBAD(BasketConstants.ORDER_SIZE));

        // Order Side ID
        loadObject(ORDER_SIDE_ID_STRING, FIELD_VARIABLES);
        loadObject(ORDER_SIDE_ID_STRING + TITLE_STRING, ORDER_SIDE_TITLE);
        loadObject(ORDER_SIDE_ID_STRING + FID_STRING, BasketConstants.ORDER_SIDE);
        loadObject(ORDER_SIDE_ID_STRING + ADATA_STRING, new OrderSideOEBAD(BasketConstants.ORDER_SIDE));
        // As with symbol, this OrderSideValidator is loaded while the property list stays
        // FIELD_VARIABLES, so only a direct id + Validator lookup finds it.
        loadObject(ORDER_SIDE_ID_STRING + VALIDATOR_STRING, new OrderSideValidator());

        // Percent sliced ID
        loadObject(PERCENT_SLICED_ID_STRING, FIELD_VARIABLES);
        loadObject(PERCENT_SLICED_ID_STRING + TITLE_STRING, PERCENT_SLICED_TITLE);
        loadObject(PERCENT_SLICED_ID_STRING + FID_STRING, BasketConstants.PERCENT_SLICED);
        // Percent sliced, sent and filled each have a dedicated OEBAD class. They are listed in
        // allFields and blotterSummaryFields.
        loadObject(PERCENT_SLICED_ID_STRING + ADATA_STRING, new PercentSlicedOEBAD(BasketConstants.PERCENT_SLICED));

        // Percent sent ID
        loadObject(PERCENT_SENT_ID_STRING, FIELD_VARIABLES);
        loadObject(PERCENT_SENT_ID_STRING + TITLE_STRING, PERCENT_SENT_TITLE);
        loadObject(PERCENT_SENT_ID_STRING + FID_STRING, BasketConstants.PERCENT_SENT);
        loadObject(PERCENT_SENT_ID_STRING + ADATA_STRING, new PercentSentOEBAD(BasketConstants.PERCENT_SENT));

        // Percent filled ID
        loadObject(PERCENT_FILLED_ID_STRING, FIELD_VARIABLES);
        loadObject(PERCENT_FILLED_ID_STRING + TITLE_STRING, PERCENT_FILLED_TITLE);
        loadObject(PERCENT_FILLED_ID_STRING + FID_STRING, BasketConstants.PERCENT_FILLED);
        loadObject(PERCENT_FILLED_ID_STRING + ADATA_STRING, new PercentFilledOEBAD(BasketConstants.PERCENT_FILLED));

        // Blotter Order size
        loadObject(BLOTTER_ORDER_SIZE_ID_STRING, FIELD_VARIABLES);
        loadObject(BLOTTER_ORDER_SIZE_ID_STRING + TITLE_STRING, BLOTTER_ORDER_SIZE_TITLE);
        loadObject(BLOTTER_ORDER_SIZE_ID_STRING + FID_STRING, BasketConstants.BLOTTER_ORDER_SIZE);
        // BlotterOrderSizeOEBAD serves the order-size column of the blotter, blotter summary and
        // new-basket tables. Total order size below has its own BlotterTotalOrderSizeOEBAD.
        loadObject(BLOTTER_ORDER_SIZE_ID_STRING + ADATA_STRING, new BlotterOrderSizeOEBAD(BasketConstants.BLOTTER_ORDER_SIZE));

        // Blotter Total Order size
        loadObject(BLOTTER_TOTAL_ORDER_SIZE_ID_STRING, FIELD_VARIABLES);
        loadObject(BLOTTER_TOTAL_ORDER_SIZE_ID_STRING + TITLE_STRING, BLOTTER_TOTAL_ORDER_SIZE_TITLE);
        loadObject(BLOTTER_TOTAL_ORDER_SIZE_ID_STRING + FID_STRING, BasketConstants.BLOTTER_TOTAL_ORDER_SIZE);
        loadObject(BLOTTER_TOTAL_ORDER_SIZE_ID_STRING + ADATA_STRING, new BlotterTotalOrderSizeOEBAD(BasketConstants.BLOTTER_TOTAL_ORDER_SIZE));

        // Initial Avg Price ID
        loadObject(INITIAL_AVE_PRICE_ID_STRING, FIELD_VARIABLES);
        loadObject(INITIAL_AVE_PRICE_ID_STRING + TITLE_STRING, INITIAL_AVE_PRICE_TITLE);
        loadObject(INITIAL_AVE_PRICE_ID_STRING + FID_STRING, BasketConstants.INITIAL_AVE_PRICE);
        // DoubleOEBAD also backs target price offset, display price and stop price, each built
        // from its own constant.
        loadObject(INITIAL_AVE_PRICE_ID_STRING + ADATA_STRING, new DoubleOEBAD(BasketConstants.INITIAL_AVE_PRICE));

        // PRICING FORMULA TYPE ID
        loadObject(PRICING_FORMULA_ID_STRING, FIELD_VARIABLES);
        loadObject(PRICING_FORMULA_ID_STRING + TITLE_STRING, PRICING_FORMULA_TITLE);
        loadObject(PRICING_FORMULA_ID_STRING + FID_STRING, BasketConstants.PRICING_FORMULA);
        // Pricing formula and order pricing appear only in the new-basket all, default and
        // required lists, not in allFields.
        loadObject(PRICING_FORMULA_ID_STRING + ADATA_STRING, new PricingFormulaOEBAD(BasketConstants.PRICING_FORMULA));

        // ORDER PRICE
        loadObject(ORDER_PRICING_ID_STRING, FIELD_VARIABLES);
        loadObject(ORDER_PRICING_ID_STRING + TITLE_STRING, ORDER_PRICING_TITLE);
        loadObject(ORDER_PRICING_ID_STRING + FID_STRING, BasketConstants.ORDER_PRICING);
        // The only data object built without a BasketConstants argument, although the FID entry
        // above still stores BasketConstants.ORDER_PRICING.
        loadObject(ORDER_PRICING_ID_STRING + ADATA_STRING, new OrderPriceOEBAD());

        // Target price type ID
        loadObject(TARGET_PRICE_TYPE_ID_STRING, FIELD_VARIABLES);
        loadObject(TARGET_PRICE_TYPE_ID_STRING + TITLE_STRING, TARGET_PRICE_TYPE_TITLE);
        loadObject(TARGET_PRICE_TYPE_ID_STRING + FID_STRING, BasketConstants.TARGET_PRICE_TYPE);
        // Target price type, offset, offset type and inside market travel together through the
        // target, blotter and slice lists and allFields. All but inside market are also in
        // newBasketAllFields and newBasketImportFields.
        loadObject(TARGET_PRICE_TYPE_ID_STRING + ADATA_STRING, new PriceTypeOEBAD(BasketConstants.TARGET_PRICE_TYPE));

        // Target price offset ID
        loadObject(TARGET_PRICE_OFFSET_ID_STRING, FIELD_VARIABLES);
        loadObject(TARGET_PRICE_OFFSET_ID_STRING + TITLE_STRING, TARGET_PRICE_OFFSET_TITLE);
        loadObject(TARGET_PRICE_OFFSET_ID_STRING + FID_STRING, BasketConstants.TARGET_PRICE_OFFSET);
        loadObject(TARGET_PRICE_OFFSET_ID_STRING + ADATA_STRING, new DoubleOEBAD(BasketConstants.TARGET_PRICE_OFFSET));

        // Target price offset type ID
        loadObject(TARGET_PRICE_OFFSET_TYPE_ID_STRING, FIELD_VARIABLES);
        loadObject(TARGET_PRICE_OFFSET_TYPE_ID_STRING + TITLE_STRING, TARGET_PRICE_OFFSET_TYPE_TITLE);
        loadObject(TARGET_PRICE_OFFSET_TYPE_ID_STRING + FID_STRING, BasketConstants.TARGET_PRICE_OFFSET_TYPE);
        // PriceOffsetTypeOEBAD pairs with the DoubleOEBAD offset above: one field carries the
        // number and this one carries its type.
        loadObject(TARGET_PRICE_OFFSET_TYPE_ID_STRING + ADATA_STRING, new PriceOffsetTypeOEBAD(BasketConstants.TARGET_PRICE_OFFSET_TYPE));

        // Inside market type ID
        loadObject(INSIDE_MARKET_ID_STRING, FIELD_VARIABLES);
        loadObject(INSIDE_MARKET_ID_STRING + TITLE_STRING, INSIDE_MARKET_TITLE);
        loadObject(INSIDE_MARKET_ID_STRING + FID_STRING, BasketConstants.INSIDE_MARKET);
        // Inside market is the only field backed by BooleanOEBAD.
        loadObject(INSIDE_MARKET_ID_STRING + ADATA_STRING, new BooleanOEBAD(BasketConstants.INSIDE_MARKET));

        // Target quantity ID
        loadObject(TARGET_QUANTITY_ID_STRING, FIELD_VARIABLES);
        loadObject(TARGET_QUANTITY_ID_STRING + TITLE_STRING, TARGET_QUANTITY_TITLE);
        loadObject(TARGET_QUANTITY_ID_STRING + FID_STRING, BasketConstants.TARGET_QUANTITY);
        // Same PositionSizeOEBAD class as initial quantity, but built from
        // BasketConstants.TARGET_QUANTITY.
        loadObject(TARGET_QUANTITY_ID_STRING + ADATA_STRING, new PositionSizeOEBAD(BasketConstants.TARGET_QUANTITY));

        // Order type ID
        loadObject(ORDER_TYPE_ID_STRING, FIELD_VARIABLES + DELIMITER + VALIDATOR_STRING);
        loadObject(ORDER_TYPE_ID_STRING + TITLE_STRING, ORDER_TYPE_TITLE);
        loadObject(ORDER_TYPE_ID_STRING + FID_STRING, BasketConstants.ORDER_TYPE);
        loadObject(ORDER_TYPE_ID_STRING + ADATA_STRING, new OrderTypeOEBAD(BasketConstants.ORDER_TYPE));
        // Order type lists Validator in its property list, so this OrderTypeValidator is found by
        // list walking as well as by direct lookup.
        loadObject(ORDER_TYPE_ID_STRING + VALIDATOR_STRING, new OrderTypeValidator());
        //
        // Order TIF type ID
        loadObject(TIF_ID_STRING, FIELD_VARIABLES + DELIMITER + VALIDATOR_STRING);
        loadObject(TIF_ID_STRING + TITLE_STRING, TIF_TITLE);
        loadObject(TIF_ID_STRING + FID_STRING, BasketConstants.TIF);
        loadObject(TIF_ID_STRING + ADATA_STRING, new TifOEBAD(BasketConstants.TIF));
        // TIF lists Validator too, so its TIFValidator is reachable both ways.
        loadObject(TIF_ID_STRING + VALIDATOR_STRING, new TIFValidator());
        // DollarFactorPercent
        loadObject(DOLLAR_FACTOR_PERCENT_ID_STRING, FIELD_VARIABLES);
        loadObject(DOLLAR_FACTOR_PERCENT_ID_STRING + TITLE_STRING, DOLLAR_FACTOR_PERCENT_TITLE);
        loadObject(DOLLAR_FACTOR_PERCENT_ID_STRING + FID_STRING, BasketConstants.DOLLAR_FACTOR_PERCENT);
        // PercentOEBAD backs both the dollar and quantity factor percent fields, which are listed
        // only in allFields.
        loadObject(DOLLAR_FACTOR_PERCENT_ID_STRING + ADATA_STRING, new PercentOEBAD(BasketConstants.DOLLAR_FACTOR_PERCENT));

        // QuantityFactorPercent
        loadObject(QUANTITY_FACTOR_PERCENT_ID_STRING, FIELD_VARIABLES);
        loadObject(QUANTITY_FACTOR_PERCENT_ID_STRING + TITLE_STRING, QUANTITY_FACTOR_PERCENT_TITLE);
        loadObject(QUANTITY_FACTOR_PERCENT_ID_STRING + FID_STRING, BasketConstants.QUANTITY_FACTOR_PERCENT);
        loadObject(QUANTITY_FACTOR_PERCENT_ID_STRING + ADATA_STRING, new PercentOEBAD(BasketConstants.QUANTITY_FACTOR_PERCENT));

        // QuantityFilled ID
        loadObject(QUANTITY_FILLED_ID_STRING, FIELD_VARIABLES);
        loadObject(QUANTITY_FILLED_ID_STRING + TITLE_STRING, QUANTITY_FILLED_TITLE);
        loadObject(QUANTITY_FILLED_ID_STRING + FID_STRING, BasketConstants.FILLED_QUANTITY);
        // Stores BasketConstants.FILLED_QUANTITY, not a constant named QUANTITY_FILLED, under this
        // FID key and builds the OEBAD from it.
        loadObject(QUANTITY_FILLED_ID_STRING + ADATA_STRING, new QuantityFilledOEBAD(BasketConstants.FILLED_QUANTITY));

        // SentQuantity ID
        loadObject(SENT_QUANTITY_ID_STRING, FIELD_VARIABLES);
        loadObject(SENT_QUANTITY_ID_STRING + TITLE_STRING, SENT_QUANTITY_TITLE);
        loadObject(SENT_QUANTITY_ID_STRING + FID_STRING, BasketConstants.SENT_QUANTITY);
        // Sent quantity is listed only in allFields and uses its own SentQuantityOEBAD.
        loadObject(SENT_QUANTITY_ID_STRING + ADATA_STRING, new SentQuantityOEBAD(BasketConstants.SENT_QUANTITY));

        // CompletedOrdersQuantity ID
        loadObject(COMPLETED_ORDERS_QUANTITY_ID_STRING, FIELD_VARIABLES);
        loadObject(COMPLETED_ORDERS_QUANTITY_ID_STRING + TITLE_STRING, COMPLETED_ORDERS_QUANTITY_TITLE);
        loadObject(COMPLETED_ORDERS_QUANTITY_ID_STRING + FID_STRING, BasketConstants.COMPLETED_ORDERS_QUANTITY);
        // Completed and pending order quantities share IntegerOEBAD and are listed only in
        // allFields.
        loadObject(COMPLETED_ORDERS_QUANTITY_ID_STRING + ADATA_STRING, new IntegerOEBAD(BasketConstants.COMPLETED_ORDERS_QUANTITY));

        // PendingOrdersQuantity ID
        loadObject(PENDING_ORDERS_QUANTITY_ID_STRING, FIELD_VARIABLES);
        loadObject(PENDING_ORDERS_QUANTITY_ID_STRING + TITLE_STRING, PENDING_ORDERS_QUANTITY_TITLE);
        loadObject(PENDING_ORDERS_QUANTITY_ID_STRING + FID_STRING, BasketConstants.PENDING_ORDERS_QUANTITY);
        loadObject(PENDING_ORDERS_QUANTITY_ID_STRING + ADATA_STRING, new IntegerOEBAD(BasketConstants.PENDING_ORDERS_QUANTITY));


        // SLICING_STRATEGY ID
        loadObject(SLICING_STRATEGY_ID_STRING, FIELD_VARIABLES + DELIMITER + VALIDATOR_STRING);
        loadObject(SLICING_STRATEGY_ID_STRING + TITLE_STRING, SLICING_STRATEGY_TITLE);
        loadObject(SLICING_STRATEGY_ID_STRING + FID_STRING, BasketConstants.SLICING_STRATEGY);
        loadObject(SLICING_STRATEGY_ID_STRING + ADATA_STRING, new StringOEBAD(BasketConstants.SLICING_STRATEGY));
        // Slicing strategy names Validator in its property list. Its value is a plain StringOEBAD,
        // and it appears in allFields, blotter and slice.
        loadObject(SLICING_STRATEGY_ID_STRING + VALIDATOR_STRING, new SlicingStrategyValidator());
        //
        // REFERENCEID
        //
        loadObject(REFERENCEID_ID_STRING, FIELD_VARIABLES + DELIMITER + OEMESSAGE_VALUE_STRING);
        loadObject(REFERENCEID_ID_STRING + TITLE_STRING, REFERENCEID_TITLE);
        loadObject(REFERENCEID_ID_STRING + FID_STRING, BasketConstants.REFERENCEID);
        loadObject(REFERENCEID_ID_STRING + ADATA_STRING, new StringOEBAD(BasketConstants.REFERENCEID));
        // The int is autoboxed to Integer under id + OEMessageVaue. Twelve fields load such a
        // value: reference id, order instruction, display price, discretion quantity, display
        // size, ID source, currency, security id, peg type, short location, stop price and single
        // action. Each also names OEMessageVaue in its property list.
        loadObject(REFERENCEID_ID_STRING + OEMESSAGE_VALUE_STRING, 104);
        //
        // ORDER_INSTRUCTION
        //
        loadObject(ORDER_INSTRUCTION_ID_STRING, FIELD_VARIABLES + DELIMITER + OEMESSAGE_VALUE_STRING);
        loadObject(ORDER_INSTRUCTION_ID_STRING + TITLE_STRING, ORDER_INSTRUCTION_TITLE);
        loadObject(ORDER_INSTRUCTION_ID_STRING + FID_STRING, BasketConstants.ORDER_INSTRUCTION);
        // Order instruction uses StringRetainCaseOEBAD where reference id uses StringOEBAD, and it
        // is listed only in allFields.
        loadObject(ORDER_INSTRUCTION_ID_STRING + ADATA_STRING, new StringRetainCaseOEBAD(BasketConstants.ORDER_INSTRUCTION));
        loadObject(ORDER_INSTRUCTION_ID_STRING + OEMESSAGE_VALUE_STRING, 173);
        //
        // DISPLAYPRICE
        //
        loadObject(DISPLAY_PRICE_ID_STRING, FIELD_VARIABLES + DELIMITER + OEMESSAGE_VALUE_STRING);
        loadObject(DISPLAY_PRICE_ID_STRING + TITLE_STRING, DISPLAY_PRICE_TITLE);
        loadObject(DISPLAY_PRICE_ID_STRING + FID_STRING, BasketConstants.DISPLAY_PRICE);
        // Display price and discretion quantity are listed only in allFields, each with its own
        // message value.
        loadObject(DISPLAY_PRICE_ID_STRING + ADATA_STRING, new DoubleOEBAD(BasketConstants.DISPLAY_PRICE));
        loadObject(DISPLAY_PRICE_ID_STRING + OEMESSAGE_VALUE_STRING, 158);
        //
        // DISCRETIONQUANTITY
        //
        loadObject(DISCRETION_QUANTITY_ID_STRING, FIELD_VARIABLES + DELIMITER + OEMESSAGE_VALUE_STRING);
        loadObject(DISCRETION_QUANTITY_ID_STRING + TITLE_STRING, DISCRETION_QUANTITY_TITLE);
        loadObject(DISCRETION_QUANTITY_ID_STRING + FID_STRING, BasketConstants.DISCRETION_QUANTITY);
        loadObject(DISCRETION_QUANTITY_ID_STRING + ADATA_STRING, new IntegerOEBAD(BasketConstants.DISCRETION_QUANTITY));
        loadObject(DISCRETION_QUANTITY_ID_STRING + OEMESSAGE_VALUE_STRING, 159);
        //
        // DISPLAYSIZE
        //
        loadObject(DISPLAY_SIZE_ID_STRING, FIELD_VARIABLES + DELIMITER + OEMESSAGE_VALUE_STRING);
        loadObject(DISPLAY_SIZE_ID_STRING + TITLE_STRING, DISPLAY_SIZE_TITLE);
        loadObject(DISPLAY_SIZE_ID_STRING + FID_STRING, BasketConstants.DISPLAY_SIZE);
        loadObject(DISPLAY_SIZE_ID_STRING + ADATA_STRING, new IntegerOEBAD(BasketConstants.DISPLAY_SIZE));
        // Display size is listed in allFields, blotter, slice, execution and three new-basket
        // lists, and carries a message value alongside its IntegerOEBAD.
        loadObject(DISPLAY_SIZE_ID_STRING + OEMESSAGE_VALUE_STRING, 105);
        //
        // ID_SOURCE
        //
        loadObject(ID_SOURCE_ID_STRING, FIELD_VARIABLES + DELIMITER + OEMESSAGE_VALUE_STRING);
        loadObject(ID_SOURCE_ID_STRING + TITLE_STRING, ID_SOURCE_TITLE);
        loadObject(ID_SOURCE_ID_STRING + FID_STRING, BasketConstants.ID_SOURCE);
        loadObject(ID_SOURCE_ID_STRING + ADATA_STRING, new IDSourceOEBAD(BasketConstants.ID_SOURCE));
        // ID source, currency and security id are listed together in allFields, blotter, slice and
        // newBasketAllFields.
        loadObject(ID_SOURCE_ID_STRING + OEMESSAGE_VALUE_STRING, 440);
        //
        // CURRENCY
        //
        loadObject(CURRENCY_ID_STRING, FIELD_VARIABLES + DELIMITER + OEMESSAGE_VALUE_STRING);
        loadObject(CURRENCY_ID_STRING + TITLE_STRING, CURRENCY_TITLE);
        loadObject(CURRENCY_ID_STRING + FID_STRING, BasketConstants.CURRENCY);
        loadObject(CURRENCY_ID_STRING + ADATA_STRING, new CurrencyOEBAD(BasketConstants.CURRENCY));
        loadObject(CURRENCY_ID_STRING + OEMESSAGE_VALUE_STRING, 348);
        //
        // SECURITY ID
        //
        loadObject(SECURITY_ID_ID_STRING, FIELD_VARIABLES + DELIMITER + OEMESSAGE_VALUE_STRING);
        loadObject(SECURITY_ID_ID_STRING + TITLE_STRING, SECURITY_ID_TITLE);
        loadObject(SECURITY_ID_ID_STRING + FID_STRING, BasketConstants.SECURITY_ID);
        loadObject(SECURITY_ID_ID_STRING + ADATA_STRING, new StringRetainCaseOEBAD(BasketConstants.SECURITY_ID));
        // Security id uses StringRetainCaseOEBAD, unlike peg type and short location below, which
        // use StringOEBAD.
        loadObject(SECURITY_ID_ID_STRING + OEMESSAGE_VALUE_STRING, 441);
        //
        // PEG TYPE
        //
        loadObject(PEGTYPE_ID_STRING, FIELD_VARIABLES + DELIMITER + OEMESSAGE_VALUE_STRING);
        loadObject(PEGTYPE_ID_STRING + TITLE_STRING, PEGTYPE_TITLE);
        loadObject(PEGTYPE_ID_STRING + FID_STRING, BasketConstants.PEGTYPE);
        loadObject(PEGTYPE_ID_STRING + ADATA_STRING, new StringOEBAD(BasketConstants.PEGTYPE));
        loadObject(PEGTYPE_ID_STRING + OEMESSAGE_VALUE_STRING, 309);
        //
        // SHORT LOCATION
        //
        loadObject(SHORT_LOCATION_ID_STRING, FIELD_VARIABLES + DELIMITER + OEMESSAGE_VALUE_STRING);
        loadObject(SHORT_LOCATION_ID_STRING + TITLE_STRING, SHORT_LOCATION_TITLE);
        loadObject(SHORT_LOCATION_ID_STRING + FID_STRING, BasketConstants.SHORT_LOCATION);
        loadObject(SHORT_LOCATION_ID_STRING + ADATA_STRING, new StringOEBAD(BasketConstants.SHORT_LOCATION));
        // Short location appears in allFields, blotter, slice, execution and three new-basket
        // lists.
        loadObject(SHORT_LOCATION_ID_STRING + OEMESSAGE_VALUE_STRING, 384);
        //
        // STOPPRICE
        //
        loadObject(STOP_PRICE_ID_STRING, FIELD_VARIABLES + DELIMITER + OEMESSAGE_VALUE_STRING);
        loadObject(STOP_PRICE_ID_STRING + TITLE_STRING, STOP_PRICE_TITLE);
        loadObject(STOP_PRICE_ID_STRING + FID_STRING, BasketConstants.STOP_PRICE);
        loadObject(STOP_PRICE_ID_STRING + ADATA_STRING, new DoubleOEBAD(BasketConstants.STOP_PRICE));
        // Stop price pairs a DoubleOEBAD with a message value and is listed in allFields, blotter,
        // slice and all three new-basket lists that include it (all, default and import).
        loadObject(STOP_PRICE_ID_STRING + OEMESSAGE_VALUE_STRING, 63);
        //
        // PLUGIN
        //
        loadObject(SINGLE_ACTION_ID_STRING, FIELD_VARIABLES + DELIMITER + OEMESSAGE_VALUE_STRING);
        loadObject(SINGLE_ACTION_ID_STRING + TITLE_STRING, SINGLE_ACTION_TITLE);
        loadObject(SINGLE_ACTION_ID_STRING + FID_STRING, BasketConstants.SINGLE_ACTION);
        loadObject(SINGLE_ACTION_ID_STRING + ADATA_STRING, new PluginOEBAD(BasketConstants.SINGLE_ACTION));
        // Single action is stored under the PLUGIN heading with a PluginOEBAD; its message value
        // is loaded like the others.
        loadObject(SINGLE_ACTION_ID_STRING + OEMESSAGE_VALUE_STRING, 65382);
        //
        // Broker Strategy ID
        //
        loadObject(BROKER_STRATEGY_ID_STRING, FIELD_VARIABLES + DELIMITER + OEMESSAGE_VALUE_STRING);
        loadObject(BROKER_STRATEGY_ID_STRING + TITLE_STRING, BROKER_STRATEGY_TITLE);
        loadObject(BROKER_STRATEGY_ID_STRING + FID_STRING, BasketConstants.BROKER_STRATEGY);
        // Broker strategy's property list names OEMessageVaue, but no id + OEMessageVaue entry is
        // loaded for it. The same holds for the strategy field, strategy field options, price
        // difference, BPS difference, option position and equity position, so a reader walking
        // those lists must tolerate a listed suffix with no entry.
        loadObject(BROKER_STRATEGY_ID_STRING + ADATA_STRING, new BrokerStrategyOEBAD(BasketConstants.BROKER_STRATEGY));

        //
        // Broker Strategy Field ID
        //
        loadObject(BROKER_STRATEGY_FIELD_ID_STRING, FIELD_VARIABLES + DELIMITER + OEMESSAGE_VALUE_STRING);
        loadObject(BROKER_STRATEGY_FIELD_ID_STRING + TITLE_STRING, BROKER_STRATEGY_FIELD_TITLE);
        loadObject(BROKER_STRATEGY_FIELD_ID_STRING + FID_STRING, BasketConstants.BROKER_STRATEGY_FIELD);
        // The strategy field uses StringRetainCaseOEBAD and is listed only in allFields. The
        // options field below has its own BrokerStrategyOptionsOEBAD.
        loadObject(BROKER_STRATEGY_FIELD_ID_STRING + ADATA_STRING, new StringRetainCaseOEBAD(BasketConstants.BROKER_STRATEGY_FIELD));

        //
        // Broker Strategy FIELD_OPTIONS ID
        //
        loadObject(BROKER_STRATEGY_FIELD_OPTIONS_ID_STRING, FIELD_VARIABLES + DELIMITER + OEMESSAGE_VALUE_STRING);
        loadObject(BROKER_STRATEGY_FIELD_OPTIONS_ID_STRING + TITLE_STRING, BROKER_STRATEGY_FIELD_OPTIONS_TITLE);
        loadObject(BROKER_STRATEGY_FIELD_OPTIONS_ID_STRING + FID_STRING, BasketConstants.BROKER_STRATEGY_FIELD_OPTIONS);
        loadObject(BROKER_STRATEGY_FIELD_OPTIONS_ID_STRING + ADATA_STRING, new BrokerStrategyOptionsOEBAD(
                BasketConstants.BROKER_STRATEGY_FIELD_OPTIONS));

        //
        // Algo Param ID
        //
        loadObject(ALGO_PARAMETERS_ID_STRING, FIELD_VARIABLES);
        loadObject(ALGO_PARAMETERS_ID_STRING + TITLE_STRING, ALGO_PARAMETERS_TITLE);
        loadObject(ALGO_PARAMETERS_ID_STRING + FID_STRING, BasketConstants.ALGO_PARAMETERS);
        // Algo parameters uses plain FIELD_VARIABLES and an AlgoParametersOEBAD. It is listed in
        // allFields, blotter and the new-basket all and import lists.
        loadObject(ALGO_PARAMETERS_ID_STRING + ADATA_STRING, new AlgoParametersOEBAD(BasketConstants.ALGO_PARAMETERS));

        //
        // PriceDifference
        loadObject(PRICE_DIFFERENCE_ID_STRING, FIELD_VARIABLES + DELIMITER + OEMESSAGE_VALUE_STRING);
        loadObject(PRICE_DIFFERENCE_ID_STRING + TITLE_STRING, PRICE_DIFFERENCE_TITLE);
        loadObject(PRICE_DIFFERENCE_ID_STRING + FID_STRING, BasketConstants.PRICE_DIFFERENCE);
        // Price and BPS difference are listed in allFields and executionFields, each with its own
        // OEBAD class.
        loadObject(PRICE_DIFFERENCE_ID_STRING + ADATA_STRING, new PriceDifferenceOEBAD(BasketConstants.PRICE_DIFFERENCE));

        //
        // BPSDifference
        loadObject(BPS_DIFFERENCE_ID_STRING, FIELD_VARIABLES + DELIMITER + OEMESSAGE_VALUE_STRING);
        loadObject(BPS_DIFFERENCE_ID_STRING + TITLE_STRING, BPS_DIFFERENCE_TITLE);
        loadObject(BPS_DIFFERENCE_ID_STRING + FID_STRING, BasketConstants.BPS_DIFFERENCE);
        loadObject(BPS_DIFFERENCE_ID_STRING + ADATA_STRING, new BPSDifferenceOEBAD(BasketConstants.BPS_DIFFERENCE));

        //
        // Custom Basket Name ID
        //    
        loadObject(CUSTOM_BASKET_NAME_ID_STRING, FIELD_VARIABLES);
        loadObject(CUSTOM_BASKET_NAME_ID_STRING + TITLE_STRING, CUSTOM_BASKET_NAME_STRING);
        loadObject(CUSTOM_BASKET_NAME_ID_STRING + FID_STRING, BasketConstants.CUSTOM_BASKET_NAME);
        // Backed by a StringOEBAD; this field is reachable only through newBasketImportFields.
        loadObject(CUSTOM_BASKET_NAME_ID_STRING + ADATA_STRING, new StringOEBAD(BasketConstants.CUSTOM_BASKET_NAME));

        //
        // Price fields
        //
        loadObject(COMPANY_POSITION_ID_STRING + FID_STRING, BasketConstants.COMPANY_POSITION);
        // These entries store only id + FID, with no property list under the bare id, so a reader
        // must check for an FID-only id before it asks for Title or AData. Company position is
        // loaded just above with them.
        loadObject(LAST_PRICE_ID_STRING + FID_STRING, BasketConstants.LAST_PRICE);
        loadObject(BID_PRICE_ID_STRING + FID_STRING, BasketConstants.BID_PRICE);
        loadObject(ASK_PRICE_ID_STRING + FID_STRING, BasketConstants.ASK_PRICE);
        loadObject(MID_PRICE_ID_STRING + FID_STRING, BasketConstants.MID_PRICE);
        //
        // Quote view fields
        //
        loadObject(EXCHANGE_NAME_ID_STRING + FID_STRING, BasketConstants.EXCHANGE_NAME);
        // Quote-view ids, FID only, all listed in newBasketAllFields.
        loadObject(EXCHANGE_CODE_ID_STRING + FID_STRING, BasketConstants.EXCHANGE_CODE);
        loadObject(EXCHANGE_NUM_ID_STRING + FID_STRING, BasketConstants.EXCHANGE_NUM);
        loadObject(SYMBOL_DESC_ID_STRING + FID_STRING, BasketConstants.SYMBOL_DESC);
        loadObject(RENTAZO_SYMBOL_ID_STRING + FID_STRING, BasketConstants.RENTAZO_SYMBOL);
        loadObject(RIC_SYMBOL_ID_STRING + FID_STRING, BasketConstants.RIC_SYMBOL);
        loadObject(FIGI_SYMBOL_ID_STRING + FID_STRING, BasketConstants.FIGI_SYMBOL);
        loadObject(BLOOMBERG_SYMBOL_ID_STRING + FID_STRING, BasketConstants.BLOOMBERG_SYMBOL);
        loadObject(CUSIP_SYMBOL_ID_STRING + FID_STRING, BasketConstants.CUSIP_SYMBOL);
        loadObject(ISIN_SYMBOL_ID_STRING + FID_STRING, BasketConstants.ISIN_SYMBOL);
        loadObject(SEDOL_SYMBOL_ID_STRING + FID_STRING, BasketConstants.SEDOL_SYMBOL);
        loadObject(SSX_RESTRICTION_ID_STRING + FID_STRING, BasketConstants.SSX_RESTRICTION);
        loadObject(SSX_TEST_ID_STRING + FID_STRING, BasketConstants.SSX_TEST);
        loadObject(QUOTE_STATE_ID_STRING + FID_STRING, BasketConstants.QUOTE_STATE);
        //
        // Executions
        //
        loadObject(LEAVES_QUANTITY_ID_STRING + FID_STRING, BasketConstants.LEAVES_QUANTITY);
        // Execution ids, FID only, listed in executionFields.
        loadObject(ENTRY_PRICE_ID_STRING + FID_STRING, BasketConstants.ENTRY_PRICE);
        loadObject(ORDER_ID_STRING + FID_STRING, BasketConstants.ORDER_ID);
        loadObject(USER_NAME_ID_STRING + FID_STRING, BasketConstants.USER_NAME);

        //
        // OE Target
        //
        loadObject(OE_TARGET_ID_STRING, FIELD_VARIABLES);
        loadObject(OE_TARGET_ID_STRING + TITLE_STRING, OE_TARGET_ID_TITLE);
        loadObject(OE_TARGET_ID_STRING + FID_STRING, BasketConstants.TARGET_ID);
        // Target id, target ref id and shares overfill each use a TargetOEBAD built from their own
        // BasketConstants value.
        loadObject(OE_TARGET_ID_STRING + ADATA_STRING, new TargetOEBAD(BasketConstants.TARGET_ID));

        //
        // OE Target REF_ID
        //
        loadObject(OE_TARGET_REF_ID_STRING, FIELD_VARIABLES);
        loadObject(OE_TARGET_REF_ID_STRING + TITLE_STRING, OE_TARGET_REF_ID_TITLE);
        loadObject(OE_TARGET_REF_ID_STRING + FID_STRING, BasketConstants.TARGET_REF_ID);
        loadObject(OE_TARGET_REF_ID_STRING + ADATA_STRING, new TargetOEBAD(BasketConstants.TARGET_REF_ID));

        //
        // OE Target SHARES_OVERFILL
        //
        loadObject(OE_TARGET_SHARES_OVERFILL_ID_STRING, FIELD_VARIABLES);
        loadObject(OE_TARGET_SHARES_OVERFILL_ID_STRING + TITLE_STRING, OE_TARGET_SHARES_OVERFILL_TITLE);
        loadObject(OE_TARGET_SHARES_OVERFILL_ID_STRING + FID_STRING, BasketConstants.TARGET_SHARES_OVERFILL);
        loadObject(OE_TARGET_SHARES_OVERFILL_ID_STRING + ADATA_STRING, new TargetOEBAD(BasketConstants.TARGET_SHARES_OVERFILL));
        //
        // Options
        //
        loadObject(UNDERLIER_ID_STRING, FIELD_VARIABLES);
        loadObject(UNDERLIER_ID_STRING + TITLE_STRING, UNDERLIER_STRING);
        loadObject(UNDERLIER_ID_STRING + FID_STRING, BasketConstants.UNDERLIER);
        // Underlier, call/put, strike price and option type all use StringOEBAD, so strike price
        // is handled through the string class like the others.
        loadObject(UNDERLIER_ID_STRING + ADATA_STRING, new StringOEBAD(BasketConstants.UNDERLIER));

        loadObject(EXP_MONTH_ID_STRING, FIELD_VARIABLES);
        loadObject(EXP_MONTH_ID_STRING + TITLE_STRING, EXPIRE_DATE_STRING);
        loadObject(EXP_MONTH_ID_STRING + FID_STRING, BasketConstants.EXP_MONTH);
        // The expiry field is keyed by the EXP_MONTH id but titled with the expire-date default
        // title and backed by OptionExpireDateOEBAD.
        loadObject(EXP_MONTH_ID_STRING + ADATA_STRING, new OptionExpireDateOEBAD(BasketConstants.EXP_MONTH));

        loadObject(CALL_PUT_ID_STRING, FIELD_VARIABLES);
        loadObject(CALL_PUT_ID_STRING + TITLE_STRING, CALL_PUT_STRING);
        loadObject(CALL_PUT_ID_STRING + FID_STRING, BasketConstants.CALL_PUT);
        loadObject(CALL_PUT_ID_STRING + ADATA_STRING, new StringOEBAD(BasketConstants.CALL_PUT));

        loadObject(STRIKE_PRICE_ID_STRING, FIELD_VARIABLES);
        loadObject(STRIKE_PRICE_ID_STRING + TITLE_STRING, STRIKE_PRICE_STRING);
        loadObject(STRIKE_PRICE_ID_STRING + FID_STRING, BasketConstants.STRIKE_PRICE);
        loadObject(STRIKE_PRICE_ID_STRING + ADATA_STRING, new StringOEBAD(BasketConstants.STRIKE_PRICE));

        loadObject(OPTION_TYPE_ID_STRING, FIELD_VARIABLES);
        loadObject(OPTION_TYPE_ID_STRING + TITLE_STRING, OPTION_TYPE_STRING);
        loadObject(OPTION_TYPE_ID_STRING + FID_STRING, BasketConstants.OPTION_TYPE);
        loadObject(OPTION_TYPE_ID_STRING + ADATA_STRING, new StringOEBAD(BasketConstants.OPTION_TYPE));

        loadObject(OPTION_POSITION_ID_STRING, FIELD_VARIABLES + DELIMITER + OEMESSAGE_VALUE_STRING);
        // Option and equity position list OEMessageVaue but load no value under it, as noted for
        // broker strategy.
        loadObject(OPTION_POSITION_ID_STRING + TITLE_STRING, OPTION_POSITION_TITLE);
        loadObject(OPTION_POSITION_ID_STRING + FID_STRING, BasketConstants.OPTION_POSITION);
        loadObject(OPTION_POSITION_ID_STRING + ADATA_STRING, new OptionPositionOEBAD(BasketConstants.OPTION_POSITION));

        loadObject(EQUITY_POSITION_ID_STRING, FIELD_VARIABLES + DELIMITER + OEMESSAGE_VALUE_STRING);
        loadObject(EQUITY_POSITION_ID_STRING + TITLE_STRING, EQUITY_POSITION_TITLE);
        loadObject(EQUITY_POSITION_ID_STRING + FID_STRING, BasketConstants.EQUITY_POSITION);
        loadObject(EQUITY_POSITION_ID_STRING + ADATA_STRING, new EquityPositionOEBAD(BasketConstants.EQUITY_POSITION));
        //
        // Urgency
        //
        loadObject(URGENCY_ID_STRING, FIELD_VARIABLES);
        loadObject(URGENCY_ID_STRING + TITLE_STRING, URGENCY_TITLE);
        loadObject(URGENCY_ID_STRING + FID_STRING, BasketConstants.URGENCY);
        // Urgency uses its own UrgencyOEBAD with plain FIELD_VARIABLES.
        loadObject(URGENCY_ID_STRING + ADATA_STRING, new UrgencyOEBAD(BasketConstants.URGENCY));
        //
        // Clearing Broker
        //
        loadObject(CLEARINGBROKER_ID_STRING, FIELD_VARIABLES);
        loadObject(CLEARINGBROKER_ID_STRING + TITLE_STRING, CLEARINGBROKER_TITLE);
        loadObject(CLEARINGBROKER_ID_STRING + FID_STRING, BasketConstants.CLEARINGBROKER);
        // Clearing broker, settlement currency and settlement type all use StringOEBAD with plain
        // FIELD_VARIABLES.
        loadObject(CLEARINGBROKER_ID_STRING + ADATA_STRING, new StringOEBAD(BasketConstants.CLEARINGBROKER));
        //
        // Settlement Currency
        //
        loadObject(SETTLEMENTCURRENCY_ID_STRING, FIELD_VARIABLES);
        loadObject(SETTLEMENTCURRENCY_ID_STRING + TITLE_STRING, SETTLEMENTCURRENCY_TITLE);
        loadObject(SETTLEMENTCURRENCY_ID_STRING + FID_STRING, BasketConstants.SETTLEMENTCURRENCY);
        loadObject(SETTLEMENTCURRENCY_ID_STRING + ADATA_STRING, new StringOEBAD(BasketConstants.SETTLEMENTCURRENCY));
        //
        // Settlement Type
        //
        loadObject(SETTLEMENT_TYPE_ID_STRING, FIELD_VARIABLES);
        loadObject(SETTLEMENT_TYPE_ID_STRING + TITLE_STRING, SETTLEMENT_TYPE_TITLE);
        loadObject(SETTLEMENT_TYPE_ID_STRING + FID_STRING, BasketConstants.SETTLEMENT_TYPE);
        loadObject(SETTLEMENT_TYPE_ID_STRING + ADATA_STRING, new StringOEBAD(BasketConstants.SETTLEMENT_TYPE));
        //
        // MEMO
        //
        loadObject(MEMO_ID_STRING, FIELD_VARIABLES);
        loadObject(MEMO_ID_STRING + TITLE_STRING, MEMO_STRING);
        loadObject(MEMO_ID_STRING + FID_STRING, BasketConstants.MEMO);
        // Memo, sub account, the custom texts and BrkrInst all use StringRetainCaseOEBAD, each
        // built from its own constant.
        loadObject(MEMO_ID_STRING + ADATA_STRING, new StringRetainCaseOEBAD(BasketConstants.MEMO));
        //
        // Sub Account
        //
        loadObject(SUB_ACCOUNT_ID_STRING, FIELD_VARIABLES);
        loadObject(SUB_ACCOUNT_ID_STRING + TITLE_STRING, SUB_ACCOUNT_STRING);
        loadObject(SUB_ACCOUNT_ID_STRING + FID_STRING, BasketConstants.SUB_ACCOUNT);
        loadObject(SUB_ACCOUNT_ID_STRING + ADATA_STRING, new StringRetainCaseOEBAD(BasketConstants.SUB_ACCOUNT));
        //
        // Custom Text 1
        //
        loadObject(CUSTOM_TEXT1_ID_STRING, FIELD_VARIABLES);
        loadObject(CUSTOM_TEXT1_ID_STRING + TITLE_STRING, CUSTOM_TEXT1_STRING);
        loadObject(CUSTOM_TEXT1_ID_STRING + FID_STRING, BasketConstants.CUSTOMTEXT1);
        loadObject(CUSTOM_TEXT1_ID_STRING + ADATA_STRING, new StringRetainCaseOEBAD(BasketConstants.CUSTOMTEXT1));
        //
        // Custom Text 2
        //
        loadObject(CUSTOM_TEXT2_ID_STRING, FIELD_VARIABLES);
        loadObject(CUSTOM_TEXT2_ID_STRING + TITLE_STRING, CUSTOM_TEXT2_STRING);
        loadObject(CUSTOM_TEXT2_ID_STRING + FID_STRING, BasketConstants.CUSTOMTEXT2);
        loadObject(CUSTOM_TEXT2_ID_STRING + ADATA_STRING, new StringRetainCaseOEBAD(BasketConstants.CUSTOMTEXT2));
        //
        // Custom Text 3
        //
        loadObject(CUSTOM_TEXT3_ID_STRING, FIELD_VARIABLES);
        loadObject(CUSTOM_TEXT3_ID_STRING + TITLE_STRING, CUSTOM_TEXT3_STRING);
        loadObject(CUSTOM_TEXT3_ID_STRING + FID_STRING, BasketConstants.CUSTOMTEXT3);
        loadObject(CUSTOM_TEXT3_ID_STRING + ADATA_STRING, new StringRetainCaseOEBAD(BasketConstants.CUSTOMTEXT3));
        //
        // BRKR INSTS
        //
        loadObject(BRKR_INST_ID_STRING, FIELD_VARIABLES);
        loadObject(BRKR_INST_ID_STRING + TITLE_STRING, BRKR_INST_STRING);
        loadObject(BRKR_INST_ID_STRING + FID_STRING, BasketConstants.BRKR_INST);
        // Last entry loaded. Nothing here reads the table back, so each call stands alone and
        // groups can be reordered without changing the stored values.
        loadObject(BRKR_INST_ID_STRING + ADATA_STRING, new StringRetainCaseOEBAD(BasketConstants.BRKR_INST));
    }
}
