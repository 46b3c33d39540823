/*
 * Builds an immutable map of trade manager field properties once, on first use, and answers typed
 * lookups on it. Each key is a field key with a property suffix appended. createPropertyMap lists
 * every field through field or marketField, and both go through putField, which expands a Kind
 * into format, alignment, reduction and rollup entries beside the field's id, title and
 * calculator. The nested holder class runs createPropertyMap the first time getProperties is
 * called, and every getter reads through it. Most getters return the stored value only when it has
 * the expected type, and a fixed default otherwise. getCalculator joins the id and calculator
 * entries through CalculatorFactory.
 */
package com.rentazo.fa.data.tm.field;

import com.google.common.collect.ImmutableMap;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.tm.calculator.compute.ComputeDomain;
import com.rentazo.fa.data.tm.calculator.field.Calculator;
import com.rentazo.fa.data.tm.calculator.field.CalculatorFactory;
import com.rentazo.fa.data.tm.calculator.field.NoopCalculator;
import com.rentazo.fa.data.tm.calculator.field.ReductionMethod;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.field.format.FormatLoader;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.resources.ResourceHandler;

import com.rentazo.fa.data.oe.PLEpoch;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.field.AccountCalculator;
import com.rentazo.fa.data.tm.calculator.field.AccountShortNameCalculator;
import com.rentazo.fa.data.tm.calculator.field.AdjustPLCalculator;
import com.rentazo.fa.data.tm.calculator.field.AllocatedCalculator;
import com.rentazo.fa.data.tm.calculator.field.ArrivalPriceCalculator;
import com.rentazo.fa.data.tm.calculator.field.AssignedUserCalculator;
import com.rentazo.fa.data.tm.calculator.field.AverageGrossPriceCalculator;
import com.rentazo.fa.data.tm.calculator.field.AverageGrossPriceDayCalculator;
import com.rentazo.fa.data.tm.calculator.field.AveragePriceCalculator;
import com.rentazo.fa.data.tm.calculator.field.AveragePriceDayCalculator;
import com.rentazo.fa.data.tm.calculator.field.CancelChangeCalculator;
import com.rentazo.fa.data.tm.calculator.field.ChangeInstructionsCalculator;
import com.rentazo.fa.data.tm.calculator.field.ChangePercentCalculator;
import com.rentazo.fa.data.tm.calculator.field.ChangePercentPlusCalculator;
import com.rentazo.fa.data.tm.calculator.field.ChannelLinkOutCalculator;
import com.rentazo.fa.data.tm.calculator.field.CommodityRiskCalculator;
import com.rentazo.fa.data.tm.calculator.field.CompanyNameCalculator;
import com.rentazo.fa.data.tm.calculator.field.CompletedValueCalculator;
import com.rentazo.fa.data.tm.calculator.field.CountryCalculator;
import com.rentazo.fa.data.tm.calculator.field.CurrentUserCalculator;
import com.rentazo.fa.data.tm.calculator.field.DateTimeModCalculator;
import com.rentazo.fa.data.tm.calculator.field.DefaultTimeCalculator;
import com.rentazo.fa.data.tm.calculator.field.DestinationCalculator;
import com.rentazo.fa.data.tm.calculator.field.ERVCalculator;
import com.rentazo.fa.data.tm.calculator.field.EntryPriceCalculator;
import com.rentazo.fa.data.tm.calculator.field.ExecutedNetPriceCalculator;
import com.rentazo.fa.data.tm.calculator.field.ExecutedValueCalculator;
import com.rentazo.fa.data.tm.calculator.field.ExpectedVolumeCalculator;
import com.rentazo.fa.data.tm.calculator.field.ExpireCalculator;
import com.rentazo.fa.data.tm.calculator.field.ExposureCalculator;
import com.rentazo.fa.data.tm.calculator.field.FXSpotRateCalculator;
import com.rentazo.fa.data.tm.calculator.field.FXTypeCalculator;
import com.rentazo.fa.data.tm.calculator.field.FlatRootNodeCalculator;
import com.rentazo.fa.data.tm.calculator.field.HedgeLastPriceCalculator;
import com.rentazo.fa.data.tm.calculator.field.HedgeQuantityCalculator;
import com.rentazo.fa.data.tm.calculator.field.HedgeSymbolCalculator;
import com.rentazo.fa.data.tm.calculator.field.HeldStateCalculator;
import com.rentazo.fa.data.tm.calculator.field.InfoCalculator;
import com.rentazo.fa.data.tm.calculator.field.InitialTimeCalculator;
import com.rentazo.fa.data.tm.calculator.field.InvestedCalculator;
import com.rentazo.fa.data.tm.calculator.field.LastArrivalCalculator;
import com.rentazo.fa.data.tm.calculator.field.LastCycledSymbolCalculator;
import com.rentazo.fa.data.tm.calculator.field.LastVwapCalculator;
import com.rentazo.fa.data.tm.calculator.field.LeavesValueCalculator;
import com.rentazo.fa.data.tm.calculator.field.LeggedAlertCalculator;
import com.rentazo.fa.data.tm.calculator.field.LongAveragePriceCalculator;
import com.rentazo.fa.data.tm.calculator.field.MarketPriceCalculator;
import com.rentazo.fa.data.tm.calculator.field.MarketValueCalculator;
import com.rentazo.fa.data.tm.calculator.field.MessageTypeCalculator;
import com.rentazo.fa.data.tm.calculator.field.NbboCalculator;
import com.rentazo.fa.data.tm.calculator.field.NumCanceledOrdersCalculator;
import com.rentazo.fa.data.tm.calculator.field.NumCompleteOrdersCalculator;
import com.rentazo.fa.data.tm.calculator.field.NumHeldOrdersCalculator;
import com.rentazo.fa.data.tm.calculator.field.NumInstrumentsCalculator;
import com.rentazo.fa.data.tm.calculator.field.NumLongCalculator;
import com.rentazo.fa.data.tm.calculator.field.NumOrdersCalculator;
import com.rentazo.fa.data.tm.calculator.field.NumPendingOrdersCalculator;
import com.rentazo.fa.data.tm.calculator.field.NumShortCalculator;
import com.rentazo.fa.data.tm.calculator.field.NumSideNamesCalculator;
import com.rentazo.fa.data.tm.calculator.field.NumTargetsCalculator;
import com.rentazo.fa.data.tm.calculator.field.OatsInstructionCalculator;
import com.rentazo.fa.data.tm.calculator.field.OatsTimeCalculator;
import com.rentazo.fa.data.tm.calculator.field.OrderExpireCalculator;
import com.rentazo.fa.data.tm.calculator.field.OrderStatusCalculator;
import com.rentazo.fa.data.tm.calculator.field.OrderTypeCalculator;
import com.rentazo.fa.data.tm.calculator.field.OrderTypePriceCalculator;
import com.rentazo.fa.data.tm.calculator.field.OriginalOrderValueCalculator;
import com.rentazo.fa.data.tm.calculator.field.OriginalTradeCalculator;
import com.rentazo.fa.data.tm.calculator.field.OriginalUnexecutedCalculator;
import com.rentazo.fa.data.tm.calculator.field.OriginatingAccountCalculator;
import com.rentazo.fa.data.tm.calculator.field.PLAssetCalculator;
import com.rentazo.fa.data.tm.calculator.field.PLMarketValuePctCalculator;
import com.rentazo.fa.data.tm.calculator.field.PLMarketValuePctCalculatorBPS;
import com.rentazo.fa.data.tm.calculator.field.PartialCalculator;
import com.rentazo.fa.data.tm.calculator.field.PercentADVCalculator;
import com.rentazo.fa.data.tm.calculator.field.PercentCompleteCalculator;
import com.rentazo.fa.data.tm.calculator.field.PercentCompleteContinuousCalculator;
import com.rentazo.fa.data.tm.calculator.field.PercentCompleteCurrencyCalculator;
import com.rentazo.fa.data.tm.calculator.field.PercentCompletePrefCurrencyCalculator;
import com.rentazo.fa.data.tm.calculator.field.PercentFilledCalculator;
import com.rentazo.fa.data.tm.calculator.field.PercentOfERVCalculator;
import com.rentazo.fa.data.tm.calculator.field.PercentOfPeriodVolumeCalculator;
import com.rentazo.fa.data.tm.calculator.field.RemainingVolumeCalculator;
import com.rentazo.fa.data.tm.calculator.field.ReviewCalculator;
import com.rentazo.fa.data.tm.calculator.field.RollupCalculator;
import com.rentazo.fa.data.tm.calculator.field.RootCalculator;
import com.rentazo.fa.data.tm.calculator.field.SecurityDayPLCalculator;
import com.rentazo.fa.data.tm.calculator.field.SelectExcludedCalculator;
import com.rentazo.fa.data.tm.calculator.field.SettlementDateCalculator;
import com.rentazo.fa.data.tm.calculator.field.SharesCalculator;
import com.rentazo.fa.data.tm.calculator.field.ShortAveragePriceCalculator;
import com.rentazo.fa.data.tm.calculator.field.SideAveragePriceCalculator;
import com.rentazo.fa.data.tm.calculator.field.SideAveragePriceDayCalculator;
import com.rentazo.fa.data.tm.calculator.field.SideValueCalculator;
import com.rentazo.fa.data.tm.calculator.field.SizePriceChangeCalculator;
import com.rentazo.fa.data.tm.calculator.field.StartOfDayPandLCalculator;
import com.rentazo.fa.data.tm.calculator.field.StartOfDayPositionCalculator;
import com.rentazo.fa.data.tm.calculator.field.StrategyParametersCalculator;
import com.rentazo.fa.data.tm.calculator.field.SubAccountDisplayCalculator;
import com.rentazo.fa.data.tm.calculator.field.SymbolFxCalculator;
import com.rentazo.fa.data.tm.calculator.field.SymbolValueCalculator;
import com.rentazo.fa.data.tm.calculator.field.TargetAcceptCancelEnabledCalculator;
import com.rentazo.fa.data.tm.calculator.field.TargetApprovalStatusCalculator;
import com.rentazo.fa.data.tm.calculator.field.TargetDestCalculator;
import com.rentazo.fa.data.tm.calculator.field.TargetPortfolioNameCalculator;
import com.rentazo.fa.data.tm.calculator.field.TargetStateCalculator;
import com.rentazo.fa.data.tm.calculator.field.TargetStatusCalculator;
import com.rentazo.fa.data.tm.calculator.field.TargetUrgencyCalculator;
import com.rentazo.fa.data.tm.calculator.field.TargetedPriceCalculator;
import com.rentazo.fa.data.tm.calculator.field.TotalCostCalculator;
import com.rentazo.fa.data.tm.calculator.field.TotalValueCalculator;
import com.rentazo.fa.data.tm.calculator.field.TraderActionAcceptRejectAbortEnabledCalculator;
import com.rentazo.fa.data.tm.calculator.field.TraderActionInfoCalculator;
import com.rentazo.fa.data.tm.calculator.field.TraderActionStatusCalculator;
import com.rentazo.fa.data.tm.calculator.field.TraderActionTimeoutCalculator;
import com.rentazo.fa.data.tm.calculator.field.TraderActionTimestampCalculator;
import com.rentazo.fa.data.tm.calculator.field.TraderStatusCalculator;
import com.rentazo.fa.data.tm.calculator.field.TradingPandLCalculator;
import com.rentazo.fa.data.tm.calculator.field.UnsolicitedCancelCalculator;
import com.rentazo.fa.data.tm.calculator.field.calendar.CalendarAveragePriceCalculator;
import com.rentazo.fa.data.tm.calculator.field.calendar.CalendarPredicates;
import com.rentazo.fa.data.tm.calculator.field.calendar.CalendarQuantityCalculator;
import com.rentazo.fa.data.tm.calculator.field.currency.CurrencyCalculator;
import com.rentazo.fa.data.tm.calculator.field.mls.AmountAwayMLSCalculator;
import com.rentazo.fa.data.tm.calculator.field.mls.MLSMidsADCalculator;
import com.rentazo.fa.data.tm.calculator.field.mls.TicksAwayMLSCalculator;
import com.rentazo.fa.data.tm.calculator.field.oe.DefaultOEFieldCalculator;
import com.rentazo.fa.data.tm.calculator.field.oe.SubAccountOEFieldCalculator;
import com.rentazo.fa.data.tm.calculator.field.oe.UserDestOEFieldCalculator;
import com.rentazo.fa.data.tm.calculator.field.option.CallPutOptionDataCalculator;
import com.rentazo.fa.data.tm.calculator.field.option.ExpDateOptionDataCalculator;
import com.rentazo.fa.data.tm.calculator.field.option.ExpMonthOptionDataCalculator;
import com.rentazo.fa.data.tm.calculator.field.option.StrikePriceOptionDataCalculator;
import com.rentazo.fa.data.tm.calculator.field.option.UnderlierOptionDataCalculator;
import com.rentazo.fa.data.tm.calculator.field.position.BasisPointsAUMCalculator;
import com.rentazo.fa.data.tm.calculator.field.position.DayPLCalculator;
import com.rentazo.fa.data.tm.calculator.field.quantity.CompletedQuantityBySideCalculator;
import com.rentazo.fa.data.tm.calculator.field.quantity.CompletedQuantityBySideDayCalculator;
import com.rentazo.fa.data.tm.calculator.field.quantity.CompletedQuantityCalculator;
import com.rentazo.fa.data.tm.calculator.field.quantity.ExposedQuantityCalculator;
import com.rentazo.fa.data.tm.calculator.field.quantity.HeldQuantityCalculator;
import com.rentazo.fa.data.tm.calculator.field.quantity.HistoricalTargetLeavesCalculator;
import com.rentazo.fa.data.tm.calculator.field.quantity.LeavesQuantityCalculator;
import com.rentazo.fa.data.tm.calculator.field.quantity.OrderCompletedQuantityCalculator;
import com.rentazo.fa.data.tm.calculator.field.quantity.OriginalQuantityCalculator;
import com.rentazo.fa.data.tm.calculator.field.quantity.PendingQuantityCalculator;
import com.rentazo.fa.data.tm.calculator.field.quantity.PositionQuantityCalculator;
import com.rentazo.fa.data.tm.calculator.field.sad.ExchangeCodeCalculator;
import com.rentazo.fa.data.tm.calculator.field.sad.InstrumentTypeSymbolADCalculator;
import com.rentazo.fa.data.tm.calculator.field.sad.SSRestrictionSymbolADCalculator;
import com.rentazo.fa.data.tm.calculator.field.sad.SSXTestSymbolADCalculator;
import com.rentazo.fa.data.tm.calculator.field.sad.SymbolADCalculator;
import com.rentazo.fa.data.tm.calculator.field.sad.TradeStatusSymbolADCalculator;
import com.rentazo.fa.data.tm.calculator.field.sad.UDSNameADCalculator;
import com.rentazo.fa.resources.FieldIDBundle;

import java.util.Optional;

/**
 * Lookup methods that read typed field properties from a shared property map,
 * keyed by field key plus property key.
 */
public class TMFieldProperties
{
    /**
     * Read once, at class initialization, from the system property tm.field.qa_mode.
     * Boolean.valueOf yields TRUE only for the text "true" in any letter case. An absent property,
     * which defaults to "false", gives FALSE, and so does any other text such as "yes" or "1".
     */
    private static final Boolean IS_QA_MODE = Boolean.valueOf(System.getProperty("tm.field.qa_mode",
                                                                                 Boolean.FALSE.toString()));
    /**
     * Both resource handlers are looked up once, when the class initializes: one for the trade
     * manager language bundle and one for IdeaLinkBundle.
     */
    private static final ResourceHandler TM_STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    private static final ResourceHandler NEO_STRINGS = Resource.getResource(IdeaLinkBundle.class);
    /**
     * Paired range sizes, a small and a large one, for double values (0.1 and 1.0) and for integer
     * values (100 and 1000). In each pair the large value is ten times the small one.
     */
    private static final Double SMALL_RANGE_DOUBLE = 0.1;
    private static final Double LARGE_RANGE_DOUBLE = 1.0;
    private static final Integer SMALL_RANGE_INTEGER = 100;
    private static final Integer LARGE_RANGE_INTEGER = 1000;
    /**
     * One shared calculator returned in two cases: by getCalculator when CalculatorFactory gives
     * null, and by getCalculatorType when a field has no calculator entry. Callers therefore get
     * this object instead of null.
     */
    public static final NoopCalculator NO_CALCULATOR = new NoopCalculator();

    /**
     * Private, so nothing outside the class can create an instance; the lookups are all reached
     * through static members.
     */
    private TMFieldProperties()
    {
    }

    /**
     * How the values of a kind of field are shown and summed up in summary rows: their format,
     * their alignment, how the values of the rows under a summary row make its value, and whether
     * the field can be a rollup level of the summary views.
     */
    private enum Kind
    {
        /**
         * Text fields have no format loader, so putField writes no primary format entry for them
         * and getFormatLoader returns null. They align left, carry ROLLUP reduction and may serve
         * as a rollup level of the summary views.
         */
        TEXT(null, AlignmentHint.LEFT, ReductionMethod.ROLLUP, true),
        // a term as text, or a good-till date as the date and time it is shown with, which the
        // target dialogs parse back with this format
        EXPIRE(FieldIDBundle.dateTime12HourFormat, AlignmentHint.LEFT, ReductionMethod.ROLLUP, true),
        /**
         * Sides share TEXT's alignment, reduction and rollup flag but carry their own SIDE_FORMAT
         * loader. A side field can therefore be formatted apart from plain text and still group
         * summary rows.
         */
        SIDE(FieldIDBundle.SIDE_FORMAT, AlignmentHint.LEFT, ReductionMethod.ROLLUP, true),
        /**
         * Quantities and values both align right, are marked SUM for summary rows and can never be
         * a rollup level. They differ only in their loader: decimalFormat for quantities,
         * strictDecimalFormat for values.
         */
        QUANTITY(FieldIDBundle.decimalFormat, AlignmentHint.RIGHT, ReductionMethod.SUM, false),
        VALUE(FieldIDBundle.strictDecimalFormat, AlignmentHint.RIGHT, ReductionMethod.SUM, false),
        /**
         * Prices, percents, whole percents and basis points are all marked AVERAGE rather than
         * SUM, align right and are never rollup levels. Each of them picks its own number format
         * loader.
         */
        PRICE(FieldIDBundle.universalNumberFormat, AlignmentHint.RIGHT, ReductionMethod.AVERAGE, false),
        PERCENT(FieldIDBundle.percentFormat, AlignmentHint.RIGHT, ReductionMethod.AVERAGE, false),
        // values already in percents, such as 75 for three quarters
        WHOLE_PERCENT(FieldIDBundle.roundPercentFormat, AlignmentHint.RIGHT, ReductionMethod.AVERAGE, false),
        /**
         * Basis point kinds use the noDecimalFormat loader. BPS Difference, AUM BPS, the two Last
         * vs BPS fields and P&L BPS of Market Value take this kind.
         */
        BPS(FieldIDBundle.noDecimalFormat, AlignmentHint.RIGHT, ReductionMethod.AVERAGE, false),
        /**
         * Times have no format loader, as TEXT has none, and they align left with ROLLUP
         * reduction. Unlike TEXT, a time field is never offered as a rollup level.
         */
        TIME(null, AlignmentHint.LEFT, ReductionMethod.ROLLUP, false);

        /**
         * putField stores this under the primary format key, and skips that entry when the value
         * is null (TEXT and TIME).
         */
        final FormatLoader formatLoader;
        /**
         * Copied into the alignment entry of every field. It is LEFT or RIGHT for each kind, never
         * CENTER.
         */
        final AlignmentHint alignmentHint;
        /**
         * Copied into the reduction entry, which getCalculationHint reads back. Only SUM, AVERAGE
         * and ROLLUP occur among the kinds.
         */
        final ReductionMethod reductionMethod;
        /**
         * Copied into each field's IsRollup entry. It is true only for TEXT, EXPIRE and SIDE.
         */
        final boolean isRollup;

        /**
         * Each constant passes its four settings in this order. putField reads the fields
         * directly, with no getters.
         */
        Kind(FormatLoader formatLoader, AlignmentHint alignmentHint, ReductionMethod reductionMethod, boolean isRollup)
        {
            this.formatLoader = formatLoader;
            this.alignmentHint = alignmentHint;
            this.reductionMethod = reductionMethod;
            this.isRollup = isRollup;
        }
    }

    /**
     * The properties of every field of {@link TMFieldBundle#TRADE_MANAGER_FIELDS}, and of the root
     * fields of the summary views: one line a field, with its key, id, title, calculator and kind.
     * A calculator is given as an instance, as a calculator class, or as the id of the symbol
     * attribute it shows (see {@link CalculatorFactory#createCalculator}).
     */
    private static ImmutableMap<String, Object> createPropertyMap()
    {
        // Guava's builder keeps insertion order, and build rejects a duplicate key with an
        // IllegalArgumentException. Every composite key written below must therefore be unique.
        // Otherwise the holder class fails to initialize, and with it the first getProperties
        // call.
        final ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
        // A field read straight from the order or target carries a DefaultOEFieldCalculator built
        // with the number to read. Here that number equals the field id. Entries such as Main
        // Order ID, Pair ID and Profit ({0}) read a number other than their own id.
        field(builder, "CONSOLIDATED_FIELD-775", 775, "Contra Broker", new DefaultOEFieldCalculator(775), Kind.TEXT);
        // A calculator given as a class, not an instance, is left for
        // CalculatorFactory.createCalculator to turn into a calculator. getCalculator makes that
        // call with this field's id, 1338.
        field(builder, "CONSOLIDATED_FIELD-1338", 1338, "Reviewed", ReviewCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-892", 892, "Held", HeldStateCalculator.class, Kind.TEXT);
        // Held Qty is a quantity, so its right-aligned values are marked SUM in summary rows. The
        // Held flag above is TEXT and can be a rollup level.
        field(builder, "CONSOLIDATED_FIELD-36884", 36884, "Held Qty", HeldQuantityCalculator.class, Kind.QUANTITY);
        // This wraps AveragePriceCalculator in a CurrencyCalculator. putField decides the mutable
        // currency flag from the title text alone, whatever calculator is given.
        field(builder, "CONSOLIDATED_FIELD-65429", 65429, "Avg Price ({0})", new CurrencyCalculator(new AveragePriceCalculator()), Kind.PRICE);
        // Symbol and Display Symbol name the same calculator class. CalculatorFactory is called
        // with 19 for one and 61770 for the other, and that id is all that separates them in this
        // map.
        field(builder, "CONSOLIDATED_FIELD-19", 19, "Symbol", SymbolValueCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-61770", 61770, "Display Symbol", SymbolValueCalculator.class, Kind.TEXT);
        // Side, Position Side and Target Side all use Kind.SIDE. They format with SIDE_FORMAT,
        // share SideValueCalculator and can be rollup levels.
        field(builder, "CONSOLIDATED_FIELD-26", 26, "Side", SideValueCalculator.class, Kind.SIDE);
        field(builder, "CONSOLIDATED_FIELD-65081", 65081, "Position Side", SideValueCalculator.class, Kind.SIDE);
        field(builder, "CONSOLIDATED_FIELD-24", 24, "Account", AccountCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-145", 145, "Account Short Name", AccountShortNameCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-11", 11, "Company", new DefaultOEFieldCalculator(11), Kind.TEXT);
        // numbered as the message key (26931), under which TMFields looks up 253 and the order rollups
        field(builder, "CONSOLIDATED_FIELD-253", 26931, "Main Order ID", new DefaultOEFieldCalculator(253), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-22", 22, "Quantity", SharesCalculator.class, Kind.QUANTITY);
        // Position is a quantity and is marked SUM. Target Price and Price below are prices and
        // are marked AVERAGE, though Price reads its number directly and Target Price uses a
        // calculator class.
        field(builder, "CONSOLIDATED_FIELD-65284", 65284, "Position", PositionQuantityCalculator.class, Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-65531", 65531, "Target Price", TargetedPriceCalculator.class, Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-61", 61, "Price", new DefaultOEFieldCalculator(61), Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-36903", 36903, "Target ID", new DefaultOEFieldCalculator(36903), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-194", 194, "Target Short ID", new DefaultOEFieldCalculator(194), Kind.TEXT);
        // The day quantity fields read their own ids directly, and all are marked SUM as
        // quantities.
        field(builder, "CONSOLIDATED_FIELD-24848", 24848, "Long Qty Day", new DefaultOEFieldCalculator(24848), Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-24850", 24850, "Short Qty Day", new DefaultOEFieldCalculator(24850), Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-24849", 24849, "Sold Qty Day", new DefaultOEFieldCalculator(24849), Kind.QUANTITY);
        // A market field names a symbol attribute number instead of a calculator. putField stores
        // that boxed Integer as the calculator entry, and CalculatorFactory later receives it
        // together with field id 45172, so the two numbers differ. Market fields also get the FAST
        // update hint and a false no-market flag.
        marketField(builder, "CONSOLIDATED_FIELD-45172", 45172, "Last", 116, Kind.PRICE);
        marketField(builder, "CONSOLIDATED_FIELD-45258", 45258, "Last+", 202, Kind.PRICE);
        // TickValue is the one market field of Kind.VALUE. It takes strictDecimalFormat and is
        // marked SUM, where the neighbouring market prices are marked AVERAGE.
        marketField(builder, "CONSOLIDATED_FIELD-46860", 46860, "TickValue", 1804, Kind.VALUE);
        // Long, Short and plain Market Value all name MarketValueCalculator. In this map they
        // differ only by the field id passed through getCalculator.
        field(builder, "CONSOLIDATED_FIELD-65423", 65423, "Long Market Value", MarketValueCalculator.class, Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65424", 65424, "Short Market Value", MarketValueCalculator.class, Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65425", 65425, "Market Value", MarketValueCalculator.class, Kind.VALUE);
        // Each currency form wraps its own MarketValueCalculator instance, created when the map is
        // built and kept in the map for its whole life.
        field(builder, "CONSOLIDATED_FIELD-65085", 65085, "Long Market Value ({0})", new CurrencyCalculator(new MarketValueCalculator()), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65084", 65084, "Short Market Value ({0})", new CurrencyCalculator(new MarketValueCalculator()), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65040", 65040, "Market Value ({0})", new CurrencyCalculator(new MarketValueCalculator()), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-24601", 24601, "Avg Price", AveragePriceCalculator.class, Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-65347", 65347, "Market Price", MarketPriceCalculator.class, Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-65407", 65407, "Long Avg Price", LongAveragePriceCalculator.class, Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-65406", 65406, "Short Avg Price", ShortAveragePriceCalculator.class, Kind.PRICE);
        // Trend and Trajectory are market fields of Kind.TEXT. They are read through symbol
        // attributes and may still serve as rollup levels, as every TEXT field may.
        marketField(builder, "CONSOLIDATED_FIELD-48904", 48904, "Trend", 3848, Kind.TEXT);
        marketField(builder, "CONSOLIDATED_FIELD-49218", 49218, "Trajectory", 4162, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-45192", 45192, "Company Name", CompanyNameCalculator.class, Kind.TEXT);
        marketField(builder, "CONSOLIDATED_FIELD-48962", 48962, "Description", 3906, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-348", 348, "Currency", new DefaultOEFieldCalculator(348), Kind.TEXT);
        // Bid and Ask read attributes 35 and 34. Bid ({0}) and Ask ({0}) wrap SymbolADCalculator
        // with those same attribute numbers, so both forms read one source under different field
        // ids.
        marketField(builder, "CONSOLIDATED_FIELD-45091", 45091, "Bid", 35, Kind.PRICE);
        marketField(builder, "CONSOLIDATED_FIELD-45090", 45090, "Ask", 34, Kind.PRICE);
        marketField(builder, "CONSOLIDATED_FIELD-48946", 48946, "BSTotalSize(Options)", 3890, Kind.QUANTITY);
        marketField(builder, "CONSOLIDATED_FIELD-48947", 48947, "ASTotalSize(Options)", 3891, Kind.QUANTITY);
        marketField(builder, "CONSOLIDATED_FIELD-48907", 48907, "Mid", 3851, Kind.PRICE);
        marketField(builder, "CONSOLIDATED_FIELD-65449", 65449, "CBid", 110, Kind.PRICE);
        marketField(builder, "CONSOLIDATED_FIELD-65450", 65450, "CAsk", 109, Kind.PRICE);
        marketField(builder, "CONSOLIDATED_FIELD-65451", 65451, "CMid", 3887, Kind.PRICE);
        marketField(builder, "CONSOLIDATED_FIELD-45175", 45175, "Bid Size", 119, Kind.QUANTITY);
        marketField(builder, "CONSOLIDATED_FIELD-45176", 45176, "Ask Size", 120, Kind.QUANTITY);
        marketField(builder, "CONSOLIDATED_FIELD-45174", 45174, "Volume", 118, Kind.QUANTITY);
        marketField(builder, "CONSOLIDATED_FIELD-48909", 48909, "Range Percent", 3853, Kind.PERCENT);
        marketField(builder, "CONSOLIDATED_FIELD-48901", 48901, "Net", 3845, Kind.PRICE);
        marketField(builder, "CONSOLIDATED_FIELD-45167", 45167, "Open", 111, Kind.PRICE);
        marketField(builder, "CONSOLIDATED_FIELD-45160", 45160, "High", 104, Kind.PRICE);
        marketField(builder, "CONSOLIDATED_FIELD-45164", 45164, "Low", 108, Kind.PRICE);
        marketField(builder, "CONSOLIDATED_FIELD-46645", 46645, "Issuer", 1589, Kind.TEXT);
        marketField(builder, "CONSOLIDATED_FIELD-48914", 48914, "VWAP", 3858, Kind.PRICE);
        // Destination here and Destination (No Color) further down share DestinationCalculator
        // under ids 42 and 65255.
        field(builder, "CONSOLIDATED_FIELD-42", 42, "Destination", DestinationCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-106", 106, "Broker Strategy", new DefaultOEFieldCalculator(106), Kind.TEXT);
        // User Destination is built with UserDestOEFieldCalculator and no number, unlike the
        // DefaultOEFieldCalculator entries around it.
        field(builder, "CONSOLIDATED_FIELD-888", 888, "User Destination", new UserDestOEFieldCalculator(), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-65464", 65464, "Price Code", OrderTypePriceCalculator.class, Kind.TEXT);
        // % Complete and % Complete (C) use WHOLE_PERCENT, while the change percents use PERCENT.
        // The two groups therefore get different format loaders, though both are marked AVERAGE.
        field(builder, "CONSOLIDATED_FIELD-65472", 65472, "% Complete", PercentCompleteCalculator.class, Kind.WHOLE_PERCENT);
        field(builder, "CONSOLIDATED_FIELD-61747", 61747, "% Complete (C)", PercentCompleteContinuousCalculator.class, Kind.WHOLE_PERCENT);
        marketField(builder, "CONSOLIDATED_FIELD-45177", 45177, "PClose", 121, Kind.PRICE);
        // Exch goes through field, not marketField, although its calculator lives with the symbol
        // attribute calculators. It gets the NORMAL update hint and a true no-market flag.
        field(builder, "CONSOLIDATED_FIELD-3881", 3881, "Exch", ExchangeCodeCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-384", 384, "Short Locate", new DefaultOEFieldCalculator(384), Kind.TEXT);
        marketField(builder, "CONSOLIDATED_FIELD-65440", 65440, "Ticker", 3883, Kind.TEXT);
        marketField(builder, "CONSOLIDATED_FIELD-65441", 65441, "SEDOL", 134, Kind.TEXT);
        marketField(builder, "CONSOLIDATED_FIELD-64790", 64790, "FIGI", 4152, Kind.TEXT);
        marketField(builder, "CONSOLIDATED_FIELD-65442", 65442, "GL", 3884, Kind.TEXT);
        marketField(builder, "CONSOLIDATED_FIELD-65443", 65443, "Cusip", 135, Kind.TEXT);
        marketField(builder, "CONSOLIDATED_FIELD-65444", 65444, "RIC", 3882, Kind.TEXT);
        marketField(builder, "CONSOLIDATED_FIELD-65445", 65445, "ISIN", 137, Kind.TEXT);
        marketField(builder, "CONSOLIDATED_FIELD-65455", 65455, "Bloomberg", 3889, Kind.TEXT);
        marketField(builder, "CONSOLIDATED_FIELD-49207", 49207, "MDSource", 4151, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-36873", 36873, "Shares with Overfill", new DefaultOEFieldCalculator(36873), Kind.QUANTITY);
        // Kind.TIME gives Initial Time no primary format entry, left alignment and no rollup role.
        field(builder, "CONSOLIDATED_FIELD-269", 269, "Initial Time", InitialTimeCalculator.class, Kind.TIME);
        field(builder, "CONSOLIDATED_FIELD-36872", 36872, "Leaves", LeavesQuantityCalculator.class, Kind.QUANTITY);
        // Leaves (Historical) has field id 37 and its own calculator. Leaves, Leaves Qty and Order
        // Leaves share LeavesQuantityCalculator under three other ids.
        field(builder, "CONSOLIDATED_FIELD-37", 37, "Leaves (Historical)", HistoricalTargetLeavesCalculator.class, Kind.QUANTITY);
        // Long, Short, plain and Gross Exposure all name ExposureCalculator as VALUE fields. Only
        // their ids, 65390, 65391, 65392 and 65426, set them apart.
        field(builder, "CONSOLIDATED_FIELD-65390", 65390, "Long Exposure", ExposureCalculator.class, Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-517", 517, "Assigned User", AssignedUserCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-36876", 36876, "Completed", CompletedQuantityCalculator.class, Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-36871", 36871, "Exposed", ExposedQuantityCalculator.class, Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-36877", 36877, "Pending", PendingQuantityCalculator.class, Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-36883", 36883, "Leaves Qty", LeavesQuantityCalculator.class, Kind.QUANTITY);
        // DefaultTimeCalculator takes a flag and a number. Time/Date GMT passes true and its own
        // id. Modify Time and Modify Date below pass false and true with the same number, 112.
        field(builder, "CONSOLIDATED_FIELD-65092", 65092, "Time/Date GMT", new DefaultTimeCalculator(true, 65092), Kind.TIME);
        // Time/Date and Time share DateTimeModCalculator and differ only by its boolean argument,
        // true against false.
        field(builder, "CONSOLIDATED_FIELD-65103", 65103, "Time/Date", new DateTimeModCalculator(true), Kind.TIME);
        field(builder, "CONSOLIDATED_FIELD-65091", 65091, "Time", new DateTimeModCalculator(false), Kind.TIME);
        field(builder, "CONSOLIDATED_FIELD-65102", 65102, "Order Type", OrderTypeCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-63", 63, "Stop Price", new DefaultOEFieldCalculator(63), Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-62", 62, "Entry Price", EntryPriceCalculator.class, Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-65391", 65391, "Short Exposure", ExposureCalculator.class, Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65392", 65392, "Exposure", ExposureCalculator.class, Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65393", 65393, "Unreal Long Day P&L", new DefaultOEFieldCalculator(65393), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65478", 65478, "OATS Instruction", OatsInstructionCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-595", 595, "OATS Time", OatsTimeCalculator.class, Kind.TIME);
        field(builder, "CONSOLIDATED_FIELD-112", 112, "Modify Time", new DefaultTimeCalculator(false, 112), Kind.TIME);
        // With the key ending in 112Date and the id 100112, Modify Date gets an id of its own
        // while its calculator reads the same 112 as Modify Time. The same 100000 offset appears
        // on the two PAIRS_ fields.
        field(builder, "CONSOLIDATED_FIELD-112Date", 100112, "Modify Date", new DefaultTimeCalculator(true, 112), Kind.TIME);
        field(builder, "CONSOLIDATED_FIELD-65479", 65479, "Leaves Value", LeavesValueCalculator.class, Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65090", 65090, "Leaves Value ({0})", new CurrencyCalculator(new LeavesValueCalculator()), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65480", 65480, "Completed Value", CompletedValueCalculator.class, Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65481", 65481, "Total Value", TotalValueCalculator.class, Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-9", 9, "User", new DefaultOEFieldCalculator(9), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-104", 104, "Ref ID", new DefaultOEFieldCalculator(104), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-65482", 65482, "Preferred Symbol", SymbolValueCalculator.class, Kind.TEXT);
        // Quantity appears twice, under keys 22 and 65483, with the same calculator class and
        // kind. Only the key and the id differ.
        field(builder, "CONSOLIDATED_FIELD-65483", 65483, "Quantity", SharesCalculator.class, Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-45", 45, "Info", InfoCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-1790", 1790, "Approved Destinations", new DefaultOEFieldCalculator(1790), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-17", 17, "Order ID", new DefaultOEFieldCalculator(17), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-65484", 65484, "Order Leaves", LeavesQuantityCalculator.class, Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-65485", 65485, "State", TargetStateCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-65394", 65394, "Unreal Short Day P&L", new DefaultOEFieldCalculator(65394), Kind.VALUE);
        // Day P&L uses DayPLCalculator, while the other P&L values here read their own ids
        // directly. All are VALUE fields marked SUM.
        field(builder, "CONSOLIDATED_FIELD-65465", 65465, "Day P&L", DayPLCalculator.class, Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65299", 65299, "P&L", new DefaultOEFieldCalculator(65299), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65320", 65320, "Unreal P&L Day", new DefaultOEFieldCalculator(65320), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65321", 65321, "Real P&L Day", new DefaultOEFieldCalculator(65321), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65307", 65307, "Unreal P&L", new DefaultOEFieldCalculator(65307), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65174", 65174, "Real P&L", new DefaultOEFieldCalculator(65174), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-61771", 61771, "Realized P&L", new DefaultOEFieldCalculator(61771), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65413", 65413, "Adjusted P&L", AdjustPLCalculator.class, Kind.VALUE);
        // Last ({0}) wraps SymbolADCalculator(65408, 116). 116 is also the attribute of the Last
        // market field, so the currency form reads the same source under id 65408.
        field(builder, "CONSOLIDATED_FIELD-65408", 65408, "Last ({0})", new CurrencyCalculator(new SymbolADCalculator(65408, 116)), Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-65078", 65078, "Capital Currency", new DefaultOEFieldCalculator(65078), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-709", 709, "Hedge Symbol", HedgeSymbolCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-65486", 65486, "Hedge Last", HedgeLastPriceCalculator.class, Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-65487", 65487, "Hedge Qty", HedgeQuantityCalculator.class, Kind.QUANTITY);
        // Aggregated and the later Rollup both use RollupCalculator as TEXT fields, under ids
        // 65489 and 65175.
        field(builder, "CONSOLIDATED_FIELD-65489", 65489, "Aggregated", RollupCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-27", 27, "Order Type Code", OrderTypeCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-569", 569, "Country", CountryCalculator.class, Kind.TEXT);
        marketField(builder, "CONSOLIDATED_FIELD-48977", 48977, "Flag", 3921, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-36904", 36904, "Status", TargetStatusCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-65491", 65491, "Order Qty", OrderCompletedQuantityCalculator.class, Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-65328", 65328, "Price Type", new DefaultOEFieldCalculator(65328), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-25", 25, "Order Status", OrderStatusCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-65383", 65383, "Long Carry Position", new DefaultOEFieldCalculator(65383), Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-65384", 65384, "Short Carry Position", new DefaultOEFieldCalculator(65384), Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-24851", 24851, "Sold Carry Position", new DefaultOEFieldCalculator(24851), Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-65492", 65492, "% of ERV", PercentOfERVCalculator.class, Kind.PERCENT);
        field(builder, "CONSOLIDATED_FIELD-65493", 65493, "% of Period Volume", PercentOfPeriodVolumeCalculator.class, Kind.PERCENT);
        // NumSideNamesCalculator is built with one number for Buy and Sell names and with two for
        // Sell Short names. The pair matches the one given to Executed Sell Short Value.
        field(builder, "CONSOLIDATED_FIELD-65494", 65494, "# Buy Names", new NumSideNamesCalculator(1), Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-65497", 65497, "# Sell Names", new NumSideNamesCalculator(2), Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-65495", 65495, "# Instruments", NumInstrumentsCalculator.class, Kind.QUANTITY);
        // ExecutedValueCalculator is built with two, two and one numbers across these three
        // fields. The Buy form's pair differs from the single number of # Buy Names.
        field(builder, "CONSOLIDATED_FIELD-65499", 65499, "Executed Buy Value", new ExecutedValueCalculator(1, 99), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65500", 65500, "Executed Sell Short Value", new ExecutedValueCalculator(3, 6), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65501", 65501, "Executed Sell Value", new ExecutedValueCalculator(2), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65502", 65502, "# Orders", NumOrdersCalculator.class, Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-65504", 65504, "# Sell Short Names", new NumSideNamesCalculator(3, 6), Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-65059", 65059, "# Short Names", NumShortCalculator.class, Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-65060", 65060, "# Long Names", NumLongCalculator.class, Kind.QUANTITY);
        // # Targets, # Orders and the other counts are QUANTITY, so summary rows mark them SUM
        // rather than counting rows anew.
        field(builder, "CONSOLIDATED_FIELD-65505", 65505, "# Targets", NumTargetsCalculator.class, Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-65507", 65507, "Original Order Value", OriginalOrderValueCalculator.class, Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65508", 65508, "Original Trade Value", OriginalTradeCalculator.class, Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65509", 65509, "Original Unexecuted Value", OriginalUnexecutedCalculator.class, Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65512", 65512, "% ADV", PercentADVCalculator.class, Kind.PERCENT);
        // In this block only Total Cost names a calculator class. The day, term and Pclose cost
        // fields read their own ids directly.
        field(builder, "CONSOLIDATED_FIELD-65038", 65038, "Total Cost", TotalCostCalculator.class, Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65510", 65510, "Actual Trade Cost", new DefaultOEFieldCalculator(65510), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65514", 65514, "Arrival Price", ArrivalPriceCalculator.class, Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-65515", 65515, "Day Close Cost", new DefaultOEFieldCalculator(65515), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65516", 65516, "Day High Cost", new DefaultOEFieldCalculator(65516), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65517", 65517, "Day Low Cost", new DefaultOEFieldCalculator(65517), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65518", 65518, "Day Open Cost", new DefaultOEFieldCalculator(65518), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65519", 65519, "Day VWAP Cost", new DefaultOEFieldCalculator(65519), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65520", 65520, "Term Close Cost", new DefaultOEFieldCalculator(65520), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65521", 65521, "Term High Cost", new DefaultOEFieldCalculator(65521), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65522", 65522, "Term Low Cost", new DefaultOEFieldCalculator(65522), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65523", 65523, "Term Open Cost", new DefaultOEFieldCalculator(65523), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65524", 65524, "Term VWAP Cost", new DefaultOEFieldCalculator(65524), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65526", 65526, "Pclose Cost", new DefaultOEFieldCalculator(65526), Kind.VALUE);
        // Change and Cancel share CancelChangeCalculator, told apart by the ids 65527 and 65528
        // passed through getCalculator.
        field(builder, "CONSOLIDATED_FIELD-65527", 65527, "Change", CancelChangeCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-65528", 65528, "Cancel", CancelChangeCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-65082", 65082, "Pre-Trade Alert", new DefaultOEFieldCalculator(65082), Kind.TEXT);
        // Change Percent and Change Percent Plus are computed fields going through field, so they
        // update with NORMAL even though market data sits close by.
        field(builder, "CONSOLIDATED_FIELD-48903", 48903, "Change Percent", ChangePercentCalculator.class, Kind.PERCENT);
        field(builder, "CONSOLIDATED_FIELD-48994", 48994, "Change Percent Plus", ChangePercentPlusCalculator.class, Kind.PERCENT);
        marketField(builder, "CONSOLIDATED_FIELD-48912", 48912, "Volav Percent W", 3856, Kind.PERCENT);
        field(builder, "CONSOLIDATED_FIELD-717", 717, "Portfolio", TargetPortfolioNameCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-65503", 65503, "# Pending Orders", NumPendingOrdersCalculator.class, Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-65179", 65179, "# Complete Orders", NumCompleteOrdersCalculator.class, Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-65180", 65180, "# Canceled Orders", NumCanceledOrdersCalculator.class, Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-36951", 36951, "# Held Orders", NumHeldOrdersCalculator.class, Kind.QUANTITY);
        // ERV is QUANTITY and marked SUM, while % of ERV above is PERCENT and marked AVERAGE.
        field(builder, "CONSOLIDATED_FIELD-65529", 65529, "ERV", ERVCalculator.class, Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-24640", 24640, "% Filled", PercentFilledCalculator.class, Kind.WHOLE_PERCENT);
        field(builder, "CONSOLIDATED_FIELD-24638", 24638, "Original Qty", OriginalQuantityCalculator.class, Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-790", 790, "Observer", new DefaultOEFieldCalculator(790), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-65046", 65046, "Price Difference", new DefaultOEFieldCalculator(65046), Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-61760", 61760, "Price Difference ({0})", new DefaultOEFieldCalculator(61760), Kind.PRICE);
        // BPS Difference reads its number directly but takes Kind.BPS. Price Difference and Price
        // Difference ({0}) are prices read from their own ids.
        field(builder, "CONSOLIDATED_FIELD-65047", 65047, "BPS Difference", new DefaultOEFieldCalculator(65047), Kind.BPS);
        field(builder, "CONSOLIDATED_FIELD-437", 437, "Algo Parameters", new DefaultOEFieldCalculator(437), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-61728", 61728, "Excluded", SelectExcludedCalculator.class, Kind.TEXT);
        // Allocation percents are PERCENT, market values are VALUE and share counts are QUANTITY.
        // In summary rows, shares and values are marked SUM and percents AVERAGE.
        field(builder, "CONSOLIDATED_FIELD-65030", 65030, "Initial Allocation Percent", new DefaultOEFieldCalculator(65030), Kind.PERCENT);
        field(builder, "CONSOLIDATED_FIELD-61737", 61737, "Initial Allocation Percent Normalized", new DefaultOEFieldCalculator(61737), Kind.PERCENT);
        field(builder, "CONSOLIDATED_FIELD-65031", 65031, "Initial Mkt Value", new DefaultOEFieldCalculator(65031), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65032", 65032, "Initial Shares", new DefaultOEFieldCalculator(65032), Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-65033", 65033, "Ending Allocation Percent", new DefaultOEFieldCalculator(65033), Kind.PERCENT);
        field(builder, "CONSOLIDATED_FIELD-65034", 65034, "Ending Mkt Value", new DefaultOEFieldCalculator(65034), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65035", 65035, "Ending Shares", new DefaultOEFieldCalculator(65035), Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-61738", 61738, "Target Side", SideValueCalculator.class, Kind.SIDE);
        field(builder, "CONSOLIDATED_FIELD-65036", 65036, "Delta Shares", new DefaultOEFieldCalculator(65036), Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-65037", 65037, "Mod Ending Mkt Value", new DefaultOEFieldCalculator(65037), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-351", 351, "Strategy Parameters", StrategyParametersCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-65039", 65039, "POV Act Mark", new DefaultOEFieldCalculator(65039), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-543", 543, "Wave", new DefaultOEFieldCalculator(543), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-65027", 65027, "Pos ID", new DefaultOEFieldCalculator(65027), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-65045", 65045, "DPos ID", new DefaultOEFieldCalculator(65045), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-684", 684, "Parent ID", new DefaultOEFieldCalculator(684), Kind.TEXT);
        // As QUANTITY fields, Leg No and Leg Count align right, are marked SUM and cannot be
        // rollup levels.
        field(builder, "CONSOLIDATED_FIELD-682", 682, "Leg No", new DefaultOEFieldCalculator(682), Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-1349", 1349, "Leg Count", new DefaultOEFieldCalculator(1349), Kind.QUANTITY);
        // Pair ID and Pair Symbol use keys with a PAIRS_ prefix and the ids 100842 and 101348. MLS
        // Symbol uses the plain key and id 1348, and its calculator reads the same 1348.
        field(builder, "CONSOLIDATED_FIELD-PAIRS_842", 100842, "Pair ID", new DefaultOEFieldCalculator(842), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-PAIRS_1348", 101348, "Pair Symbol", new DefaultOEFieldCalculator(1348), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-65048", 65048, "SS Wave", new DefaultOEFieldCalculator(65048), Kind.TEXT);
        // Accept, Cancel Target and Modify Target share TargetAcceptCancelEnabledCalculator, told
        // apart by their ids.
        field(builder, "CONSOLIDATED_FIELD-65049", 65049, "Accept", TargetAcceptCancelEnabledCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-65056", 65056, "Cancel Target", TargetAcceptCancelEnabledCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-65127", 65127, "Modify Target", TargetAcceptCancelEnabledCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-65535", 65535, "Change Instructions", ChangeInstructionsCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-64792", 64792, "Base Metals Trade", new DefaultOEFieldCalculator(64792), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-65057", 65057, "Profit", new DefaultOEFieldCalculator(65057), Kind.VALUE);
        // Profit ({0}) wraps a DefaultOEFieldCalculator that reads 65057, the Profit field's own
        // number, while this field's id is 64791.
        field(builder, "CONSOLIDATED_FIELD-64791", 64791, "Profit ({0})", new CurrencyCalculator(new DefaultOEFieldCalculator(65057)), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-826", 826, "Clearing Broker", new DefaultOEFieldCalculator(826), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-1216", 1216, "Settlement Currency", new DefaultOEFieldCalculator(1216), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-1302", 1302, "Settlement Type", new DefaultOEFieldCalculator(1302), Kind.TEXT);
        // Expire and Order Expire use Kind.EXPIRE and carry dateTime12HourFormat as their primary
        // loader. Expire Date/Time uses Kind.TIME and has none.
        field(builder, "CONSOLIDATED_FIELD-31", 31, "Expire", ExpireCalculator.class, Kind.EXPIRE);
        field(builder, "CONSOLIDATED_FIELD-61767", 61767, "Order Expire", OrderExpireCalculator.class, Kind.EXPIRE);
        field(builder, "CONSOLIDATED_FIELD-111", 111, "Expire Date/Time", new DefaultTimeCalculator(true, 111), Kind.TIME);
        field(builder, "CONSOLIDATED_FIELD-48957", 48957, "Expected Vol", ExpectedVolumeCalculator.class, Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-48958", 48958, "Remaining Vol", RemainingVolumeCalculator.class, Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-65079", 65079, "Channel", ChannelLinkOutCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-36944", 36944, "Portfolio Target Option", new DefaultOEFieldCalculator(36944), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-36969", 36969, "Target Destination", TargetDestCalculator.class, Kind.TEXT);
        // Among the option fields only Strike Price is a PRICE and so marked AVERAGE. The
        // underlier, month, date and call/put fields are TEXT and can group summary rows.
        field(builder, "CONSOLIDATED_FIELD-388", 388, "Underlier", UnderlierOptionDataCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-395", 395, "Underlier Pos", new DefaultOEFieldCalculator(395), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-377", 377, "Exp Month", ExpMonthOptionDataCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-836", 836, "Exp Date", ExpDateOptionDataCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-379", 379, "Strike Price", StrikePriceOptionDataCalculator.class, Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-378", 378, "Call/Put", CallPutOptionDataCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-65086", 65086, "Completed Value ({0})", new CurrencyCalculator(new CompletedValueCalculator()), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65087", 65087, "Total Value ({0})", new CurrencyCalculator(new TotalValueCalculator()), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65088", 65088, "Total Cost ({0})", new CurrencyCalculator(new TotalCostCalculator()), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65089", 65089, "Net ({0})", new CurrencyCalculator(new SymbolADCalculator(65089, 3845)), Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-65409", 65409, "Bid ({0})", new CurrencyCalculator(new SymbolADCalculator(65409, 35)), Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-65410", 65410, "Ask ({0})", new CurrencyCalculator(new SymbolADCalculator(65410, 34)), Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-65438", 65438, "Mid ({0})", new CurrencyCalculator(new SymbolADCalculator(65438, 3851)), Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-65439", 65439, "PClose ({0})", new CurrencyCalculator(new SymbolADCalculator(65439, 121)), Kind.PRICE);
        // Contract Size, LSize and LSize+ are market quantities: they are read through symbol
        // attributes, update FAST and are marked SUM.
        marketField(builder, "CONSOLIDATED_FIELD-65098", 65098, "Contract Size", 1795, Kind.QUANTITY);
        marketField(builder, "CONSOLIDATED_FIELD-65099", 65099, "ContrUnits", 1798, Kind.TEXT);
        // Instrument Type, Trading Status and the two SSX fields pass attribute numbers to symbol
        // calculators but go through field. They get NORMAL updates and a true no-market flag.
        field(builder, "CONSOLIDATED_FIELD-65100", 65100, "Instrument Type", new InstrumentTypeSymbolADCalculator(3926), Kind.TEXT);
        marketField(builder, "CONSOLIDATED_FIELD-65108", 65108, "LSize", 3867, Kind.QUANTITY);
        marketField(builder, "CONSOLIDATED_FIELD-65109", 65109, "LSize+", 3864, Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-65110", 65110, "Trading Status", new TradeStatusSymbolADCalculator(1799), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-65111", 65111, "SSX Restriction", new SSRestrictionSymbolADCalculator(1800), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-65126", 65126, "SSX Test", new SSXTestSymbolADCalculator(3923), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-891", 891, "Username Ref Field", new DefaultOEFieldCalculator(891), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-890", 890, "Company Ref Field", new DefaultOEFieldCalculator(890), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-1006", 1006, "Strategy Ref Field", new DefaultOEFieldCalculator(1006), Kind.TEXT);
        // % Completed Value ({0}) uses PercentCompletePrefCurrencyCalculator rather than a
        // CurrencyCalculator wrapper. Its title alone decides its currency flag.
        field(builder, "CONSOLIDATED_FIELD-61732", 61732, "% Completed Value", PercentCompleteCurrencyCalculator.class, Kind.WHOLE_PERCENT);
        field(builder, "CONSOLIDATED_FIELD-64788", 64788, "% Completed Value ({0})", PercentCompletePrefCurrencyCalculator.class, Kind.WHOLE_PERCENT);
        field(builder, "CONSOLIDATED_FIELD-280", 280, "Custom Target Field1", new DefaultOEFieldCalculator(280), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-283", 283, "Custom Target Field2", new DefaultOEFieldCalculator(283), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-284", 284, "Custom Target Field3", new DefaultOEFieldCalculator(284), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-285", 285, "Custom Target Field4", new DefaultOEFieldCalculator(285), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-286", 286, "Custom Target Field5", new DefaultOEFieldCalculator(286), Kind.TEXT);
        // Each PLAssetCalculator takes one PLEpoch: YEAR, QUARTER, MONTH and WEEK for the to-date
        // P&L fields, and AUM for the AUM field.
        field(builder, "CONSOLIDATED_FIELD-1209", 1209, "YTD P&L", new PLAssetCalculator(PLEpoch.YEAR), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-1208", 1208, "QTD P&L", new PLAssetCalculator(PLEpoch.QUARTER), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-1207", 1207, "MTD P&L", new PLAssetCalculator(PLEpoch.MONTH), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-1206", 1206, "WTD P&L", new PLAssetCalculator(PLEpoch.WEEK), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-61735", 61735, "AUM", new PLAssetCalculator(PLEpoch.AUM), Kind.VALUE);
        // The four security P&L fields share SecurityDayPLCalculator, told apart by the ids 1352
        // to 1355.
        field(builder, "CONSOLIDATED_FIELD-1353", 1353, "Security MTD P&L", SecurityDayPLCalculator.class, Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-1354", 1354, "Security QTD P&L", SecurityDayPLCalculator.class, Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-1352", 1352, "Security WTD P&L", SecurityDayPLCalculator.class, Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-1355", 1355, "Security YTD P&L", SecurityDayPLCalculator.class, Kind.VALUE);
        // PLMarketValuePctCalculator serves % of Assets and % of Assets Net as PERCENT, and P&L %
        // of Market Value as WHOLE_PERCENT. The same calculator class therefore gets different
        // format loaders depending on the field.
        field(builder, "CONSOLIDATED_FIELD-65041", 65041, "% of Assets", PLMarketValuePctCalculator.class, Kind.PERCENT);
        field(builder, "CONSOLIDATED_FIELD-65042", 65042, "% of Assets Net", PLMarketValuePctCalculator.class, Kind.PERCENT);
        // AUM BPS takes Kind.BPS, so noDecimalFormat is its primary loader, as for P&L BPS of
        // Market Value.
        field(builder, "CONSOLIDATED_FIELD-894", 894, "AUM BPS", BasisPointsAUMCalculator.class, Kind.BPS);
        field(builder, "CONSOLIDATED_FIELD-65426", 65426, "Gross Exposure", ExposureCalculator.class, Kind.VALUE);
        // AllocatedCalculator serves Gross Exposure % as well as % Allocated and % Allocated MV,
        // each a PERCENT under its own id.
        field(builder, "CONSOLIDATED_FIELD-65029", 65029, "Gross Exposure %", AllocatedCalculator.class, Kind.PERCENT);
        field(builder, "CONSOLIDATED_FIELD-65308", 65308, "Stock Value", new DefaultOEFieldCalculator(65308), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65367", 65367, "Stock Long Value", new DefaultOEFieldCalculator(65367), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65368", 65368, "Stock Short Value", new DefaultOEFieldCalculator(65368), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65370", 65370, "Options Value", new DefaultOEFieldCalculator(65370), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65389", 65389, "Short Qty", new DefaultOEFieldCalculator(65389), Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-65388", 65388, "Long Qty", new DefaultOEFieldCalculator(65388), Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-36955", 36955, "Compliance Status", TargetApprovalStatusCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-105", 105, "Display Size", new DefaultOEFieldCalculator(105), Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-1231", 1231, "Originating Account", OriginatingAccountCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-883", 883, "Memo", new DefaultOEFieldCalculator(883), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-1320", 1320, "Memo Text", new DefaultOEFieldCalculator(1320), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-1321", 1321, "Broker Instructions", new DefaultOEFieldCalculator(1321), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-1318", 1318, "Order Custom Text1", new DefaultOEFieldCalculator(1318), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-1319", 1319, "Order Custom Text2", new DefaultOEFieldCalculator(1319), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-1563", 1563, "Order Custom Text3", new DefaultOEFieldCalculator(1563), Kind.TEXT);
        // Sub Account uses SubAccountOEFieldCalculator with its own number. Sub Account Display
        // names a different calculator class.
        field(builder, "CONSOLIDATED_FIELD-1327", 1327, "Sub Account", new SubAccountOEFieldCalculator(1327), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-61768", 61768, "Sub Account Display", SubAccountDisplayCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-28432", 28432, "Compliance Override", new DefaultOEFieldCalculator(28432), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-1582", 1582, "Commodity Risk", CommodityRiskCalculator.class, Kind.TEXT);
        // The calendar calculators take a predicate from CalendarPredicates. Each of the four
        // quantity fields uses one predicate, while only the spread predicates get average price
        // fields here.
        field(builder, "CONSOLIDATED_FIELD-65136", 65136, "Outright Bought", new CalendarQuantityCalculator(CalendarPredicates.OUTRIGHT_BUY), Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-65137", 65137, "Spread Bought", new CalendarQuantityCalculator(CalendarPredicates.SPREAD_BUY), Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-65138", 65138, "Outright Sold", new CalendarQuantityCalculator(CalendarPredicates.OUTRIGHT_SELL), Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-65139", 65139, "Spread Sold", new CalendarQuantityCalculator(CalendarPredicates.SPREAD_SELL), Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-65141", 65141, "Spread Buy Avg Price", new CalendarAveragePriceCalculator(CalendarPredicates.SPREAD_BUY), Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-65143", 65143, "Spread Sell Avg Price", new CalendarAveragePriceCalculator(CalendarPredicates.SPREAD_SELL), Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-65161", 65161, "Delta Adj Long Exp", new DefaultOEFieldCalculator(65161), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65162", 65162, "Delta Adj Short Exp", new DefaultOEFieldCalculator(65162), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65163", 65163, "Delta Adj Gross Exp", new DefaultOEFieldCalculator(65163), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65164", 65164, "Delta Adj Net Exp", new DefaultOEFieldCalculator(65164), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65165", 65165, "Beta Adj Long Exp", new DefaultOEFieldCalculator(65165), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65166", 65166, "Beta Adj Short Exp", new DefaultOEFieldCalculator(65166), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65167", 65167, "Beta Adj Gross Exp", new DefaultOEFieldCalculator(65167), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65168", 65168, "Beta Adj Net Exp", new DefaultOEFieldCalculator(65168), Kind.VALUE);
        // Start of Day P&L and Trading P&L name calculator classes, while Commission reads its id
        // directly. All three are VALUE fields marked SUM.
        field(builder, "CONSOLIDATED_FIELD-65169", 65169, "Start of Day P&L", StartOfDayPandLCalculator.class, Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65170", 65170, "Trading P&L", TradingPandLCalculator.class, Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65309", 65309, "Commission", new DefaultOEFieldCalculator(65309), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-65171", 65171, "Start of Day Position", StartOfDayPositionCalculator.class, Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-24599", 24599, "Entry Time", new DefaultTimeCalculator(false, 24599), Kind.TIME);
        field(builder, "CONSOLIDATED_FIELD-173", 173, "Instruction", new DefaultOEFieldCalculator(173), Kind.TEXT);
        // The ten price change and five size change fields each read their own id. Prices are
        // marked AVERAGE in summary rows and sizes SUM.
        field(builder, "CONSOLIDATED_FIELD-65150", 65150, "Price Change 1", new DefaultOEFieldCalculator(65150), Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-65151", 65151, "Price Change 2", new DefaultOEFieldCalculator(65151), Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-65152", 65152, "Price Change 3", new DefaultOEFieldCalculator(65152), Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-65153", 65153, "Price Change 4", new DefaultOEFieldCalculator(65153), Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-65154", 65154, "Price Change 5", new DefaultOEFieldCalculator(65154), Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-65155", 65155, "Price Change 6", new DefaultOEFieldCalculator(65155), Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-65156", 65156, "Price Change 7", new DefaultOEFieldCalculator(65156), Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-65157", 65157, "Price Change 8", new DefaultOEFieldCalculator(65157), Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-65158", 65158, "Price Change 9", new DefaultOEFieldCalculator(65158), Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-65159", 65159, "Price Change 10", new DefaultOEFieldCalculator(65159), Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-65145", 65145, "Size Change 1", new DefaultOEFieldCalculator(65145), Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-65146", 65146, "Size Change 2", new DefaultOEFieldCalculator(65146), Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-65147", 65147, "Size Change 3", new DefaultOEFieldCalculator(65147), Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-65148", 65148, "Size Change 4", new DefaultOEFieldCalculator(65148), Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-65149", 65149, "Size Change 5", new DefaultOEFieldCalculator(65149), Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-65175", 65175, "Rollup", RollupCalculator.class, Kind.TEXT);
        // Ticks Away is a QUANTITY and Amount Away a PRICE, so one is marked SUM and the other
        // AVERAGE in summary rows.
        field(builder, "CONSOLIDATED_FIELD-65182", 65182, "Ticks Away", TicksAwayMLSCalculator.class, Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-65183", 65183, "Amount Away", AmountAwayMLSCalculator.class, Kind.PRICE);
        // The side calculators take a side test from Calculators. The buy and sell fields differ
        // only in IS_BUY_SIDE against IS_SELL_SIDE, and the DAY_ fields repeat the pattern with
        // the day calculators.
        field(builder, "CONSOLIDATED_FIELD-65188", 65188, "Buy Avg Px", new SideAveragePriceCalculator(Calculators.IS_BUY_SIDE), Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-65189", 65189, "Sell Avg Px", new SideAveragePriceCalculator(Calculators.IS_SELL_SIDE), Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-65185", 65185, "Buy Completed Qty", new CompletedQuantityBySideCalculator(Calculators.IS_BUY_SIDE), Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-65186", 65186, "Sell Completed Qty", new CompletedQuantityBySideCalculator(Calculators.IS_SELL_SIDE), Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-65187", 65187, "Exec Open Pos", new DefaultOEFieldCalculator(65187), Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-65190", 65190, "Executed Net Px", ExecutedNetPriceCalculator.class, Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-65191", 65191, "Avg Gross Px", AverageGrossPriceCalculator.class, Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-1509", 1509, "Target Overnight Qty", new DefaultOEFieldCalculator(1509), Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-1510", 1510, "Target Overnight Cost", new DefaultOEFieldCalculator(1510), Kind.VALUE);
        // The DAY_ prefix appears only in the map key. The ids stay plain numbers such as 26953.
        field(builder, "CONSOLIDATED_FIELD-DAY_26953", 26953, "SOD Leaves Day", new DefaultOEFieldCalculator(26953), Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-DAY_65208", 65208, "Quantity Day", new DefaultOEFieldCalculator(65208), Kind.QUANTITY);
        // % Complete Day reads its number directly as PERCENT. % Complete and % Complete (C) use
        // calculators with WHOLE_PERCENT.
        field(builder, "CONSOLIDATED_FIELD-DAY_26955", 26955, "% Complete Day", new DefaultOEFieldCalculator(26955), Kind.PERCENT);
        field(builder, "CONSOLIDATED_FIELD-DAY_26956", 26956, "Avg Price Day", AveragePriceDayCalculator.class, Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-DAY_26954", 26954, "Completed Qty Day", new DefaultOEFieldCalculator(26954), Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-DAY_65200", 65200, "Buy Completed Qty Day", new CompletedQuantityBySideDayCalculator(Calculators.IS_BUY_SIDE), Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-DAY_65201", 65201, "Sell Completed Qty Day", new CompletedQuantityBySideDayCalculator(Calculators.IS_SELL_SIDE), Kind.QUANTITY);
        field(builder, "CONSOLIDATED_FIELD-DAY_65202", 65202, "Buy Avg Px Day", new SideAveragePriceDayCalculator(Calculators.IS_BUY_SIDE), Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-DAY_65203", 65203, "Sell Avg Px Day", new SideAveragePriceDayCalculator(Calculators.IS_SELL_SIDE), Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-DAY_65204", 65204, "Spread Buy Average Price Day", new DefaultOEFieldCalculator(65204), Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-DAY_65205", 65205, "Spread Sell Average Price Day", new DefaultOEFieldCalculator(65205), Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-DAY_65206", 65206, "Avg Price Day ({0})", new DefaultOEFieldCalculator(65206), Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-DAY_65207", 65207, "Avg Gross Px Day", AverageGrossPriceDayCalculator.class, Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-681", 681, "Message Type", MessageTypeCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-18", 18, "Order ID Market", new DefaultOEFieldCalculator(18), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-713", 713, "Special Handling", new DefaultOEFieldCalculator(713), Kind.TEXT);
        // % Allocated and % Allocated MV use AllocatedCalculator, and the six invested fields
        // share InvestedCalculator. Only their ids tell them apart.
        field(builder, "CONSOLIDATED_FIELD-65209", 65209, "% Allocated", AllocatedCalculator.class, Kind.PERCENT);
        field(builder, "CONSOLIDATED_FIELD-65210", 65210, "% Invested", InvestedCalculator.class, Kind.PERCENT);
        field(builder, "CONSOLIDATED_FIELD-65211", 65211, "% Invested Long", InvestedCalculator.class, Kind.PERCENT);
        field(builder, "CONSOLIDATED_FIELD-65212", 65212, "% Invested Short", InvestedCalculator.class, Kind.PERCENT);
        field(builder, "CONSOLIDATED_FIELD-65215", 65215, "% Allocated MV", AllocatedCalculator.class, Kind.PERCENT);
        field(builder, "CONSOLIDATED_FIELD-65216", 65216, "% Invested MV", InvestedCalculator.class, Kind.PERCENT);
        field(builder, "CONSOLIDATED_FIELD-65217", 65217, "% Invested MV Long", InvestedCalculator.class, Kind.PERCENT);
        field(builder, "CONSOLIDATED_FIELD-65218", 65218, "% Invested MV Short", InvestedCalculator.class, Kind.PERCENT);
        // Symbol FX Rate and FX Spot Rate are PRICE fields marked AVERAGE. FX Fixing Date reads
        // its number as TIME, with no format loader.
        field(builder, "CONSOLIDATED_FIELD-65231", 65231, "Symbol FX Rate", SymbolFxCalculator.class, Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-1106", 1106, "FX Spot Rate", FXSpotRateCalculator.class, Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-1109", 1109, "FX Forward Points", new DefaultOEFieldCalculator(1109), Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-1133", 1133, "FX Type", FXTypeCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-1705", 1705, "FX Fixing Date", new DefaultOEFieldCalculator(1705), Kind.TIME);
        field(builder, "CONSOLIDATED_FIELD-65245", 65245, "Working", new DefaultOEFieldCalculator(65245), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-65246", 65246, "Partial", PartialCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-65247", 65247, "Cycled", LastCycledSymbolCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-65248", 65248, "Current User", CurrentUserCalculator.class, Kind.TEXT);
        // LastArrivalCalculator serves both the BPS and the CPS field. The kind chooses
        // noDecimalFormat or universalNumberFormat, and the ids 65249 and 65250 are what reach
        // CalculatorFactory. The VWAP pair follows the same pattern.
        field(builder, "CONSOLIDATED_FIELD-65249", 65249, "Last vs Arrival BPS", LastArrivalCalculator.class, Kind.BPS);
        field(builder, "CONSOLIDATED_FIELD-65250", 65250, "Last vs Arrival CPS", LastArrivalCalculator.class, Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-65251", 65251, "Last vs VWAP BPS", LastVwapCalculator.class, Kind.BPS);
        field(builder, "CONSOLIDATED_FIELD-65252", 65252, "Last vs VWAP CPS", LastVwapCalculator.class, Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-65253", 65253, "NBBO", NbboCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-65254", 65254, "Real P&L Analytic", new DefaultOEFieldCalculator(65254), Kind.VALUE);
        // The No Color fields reuse DestinationCalculator and OrderTypePriceCalculator under the
        // new ids 65255 and 65261.
        field(builder, "CONSOLIDATED_FIELD-65255", 65255, "Destination (No Color)", DestinationCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-65261", 65261, "Price Code (No Color)", OrderTypePriceCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-277", 277, "Urgency", TargetUrgencyCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-1666", 1666, "Target Trade Rationale", new DefaultOEFieldCalculator(1666), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-1668", 1668, "Target User Strategy", new DefaultOEFieldCalculator(1668), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-1669", 1669, "Target Reason Code", new DefaultOEFieldCalculator(1669), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-1672", 1672, "Target Portfolio Ref ID", new DefaultOEFieldCalculator(1672), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-1667", 1667, "Target Manager", new DefaultOEFieldCalculator(1667), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-1670", 1670, "Target Fund", new DefaultOEFieldCalculator(1670), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-65263", 65263, "Price Edit", SizePriceChangeCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-1577", 1577, "MLS Leg ID", new DefaultOEFieldCalculator(1577), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-1580", 1580, "MLS Leg Type", new DefaultOEFieldCalculator(1580), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-1348", 1348, "MLS Symbol", new DefaultOEFieldCalculator(1348), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-65264", 65264, "Legged Alert", LeggedAlertCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-1590", 1590, "Target Modify User", new DefaultOEFieldCalculator(1590), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-215", 215, "Wave Value", new DefaultOEFieldCalculator(215), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-1104", 1104, "Term Amount", new DefaultOEFieldCalculator(1104), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-1101", 1101, "Base Amount", new DefaultOEFieldCalculator(1101), Kind.VALUE);
        field(builder, "CONSOLIDATED_FIELD-1100", 1100, "Base Ccy", new DefaultOEFieldCalculator(1100), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-1102", 1102, "Term Ccy", new DefaultOEFieldCalculator(1102), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-1103", 1103, "Tenor", new DefaultOEFieldCalculator(1103), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-446", 446, "Last Mkt", new DefaultOEFieldCalculator(446), Kind.TEXT);
        // Settlement Date is given as a SettlementDateCalculator instance built with no arguments,
        // and is shown as TEXT, not TIME.
        field(builder, "CONSOLIDATED_FIELD-1105", 1105, "Settlement Date", new SettlementDateCalculator(), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-1502", 1502, "Unsolicited Cancel", UnsolicitedCancelCalculator.class, Kind.TEXT);
        // Accept, Reject and Abort Action share one calculator class under the ids 38176 to 38178.
        field(builder, "CONSOLIDATED_FIELD-38176", 38176, "Accept Action", TraderActionAcceptRejectAbortEnabledCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-38177", 38177, "Reject Action", TraderActionAcceptRejectAbortEnabledCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-38178", 38178, "Abort Action", TraderActionAcceptRejectAbortEnabledCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-38160", 38160, "Action Status", TraderActionStatusCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-38161", 38161, "Trader Action ID", new DefaultOEFieldCalculator(38161), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-38162", 38162, "Action Info", TraderActionInfoCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-38163", 38163, "Action Timeout", TraderActionTimeoutCalculator.class, Kind.TEXT);
        // Action Time is a TIME field, while Action Timeout is TEXT and can be a rollup level.
        field(builder, "CONSOLIDATED_FIELD-38168", 38168, "Action Time", TraderActionTimestampCalculator.class, Kind.TIME);
        field(builder, "CONSOLIDATED_FIELD-38166", 38166, "Trader Action Source", new DefaultOEFieldCalculator(38166), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-38167", 38167, "Trader Action User", new DefaultOEFieldCalculator(38167), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-38171", 38171, "Trader Action Exec Status", new DefaultOEFieldCalculator(38171), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-38172", 38172, "Trader Action Percent Complete", new DefaultOEFieldCalculator(38172), Kind.PERCENT);
        field(builder, "CONSOLIDATED_FIELD-38169", 38169, "Trader Action Processed", new DefaultOEFieldCalculator(38169), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-38170", 38170, "Trader Action Processed Info", new DefaultOEFieldCalculator(38170), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-1640", 1640, "Target Algo Strategy", new DefaultOEFieldCalculator(1640), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-1641", 1641, "Target Algo Parameters", new DefaultOEFieldCalculator(1641), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-1833", 1833, "TPP Compliance Params", new DefaultOEFieldCalculator(1833), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-1834", 1834, "TPP Compliance UUID", new DefaultOEFieldCalculator(1834), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-38179", 38179, "Trader Status", TraderStatusCalculator.class, Kind.TEXT);
        // P&L % of Market Value takes WHOLE_PERCENT and the BPS field takes BPS. The two use
        // different calculator classes.
        field(builder, "CONSOLIDATED_FIELD-1658", 1658, "P&L % of Market Value", PLMarketValuePctCalculator.class, Kind.WHOLE_PERCENT);
        field(builder, "CONSOLIDATED_FIELD-1659", 1659, "P&L BPS of Market Value", PLMarketValuePctCalculatorBPS.class, Kind.BPS);
        // UDS Name is built with an attribute number but goes through field, so it gets NORMAL
        // updates and a true no-market flag.
        field(builder, "CONSOLIDATED_FIELD-49212", 49212, "UDS Name", new UDSNameADCalculator(4156), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-1787", 1787, "Wheel Route Transition Time", new DefaultOEFieldCalculator(1787), Kind.TIME);
        field(builder, "CONSOLIDATED_FIELD-1786", 1786, "Wheel Main Order UUID", new DefaultOEFieldCalculator(1786), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-1820", 1820, "Average Yield", new DefaultOEFieldCalculator(1820), Kind.PRICE);
        // MLSMidsADCalculator is built with 4159 for the bid field and 4160 for the ask field.
        // Both are PRICE fields going through field.
        field(builder, "CONSOLIDATED_FIELD-49215", 49215, "MLS Mid Bid ID", new MLSMidsADCalculator(4159), Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-49216", 49216, "MLS Mid Ask ID", new MLSMidsADCalculator(4160), Kind.PRICE);
        field(builder, "CONSOLIDATED_FIELD-64795", 64795, "MLS Leg Detail", new DefaultOEFieldCalculator(64795), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-838", 838, "Bundled Group ID", new DefaultOEFieldCalculator(838), Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-64797", 64797, "OSU Data", new DefaultOEFieldCalculator(64797), Kind.TEXT);
        // The last two entries are the roots of the summary views, All and Flat View. As TEXT they
        // carry ROLLUP reduction and a true rollup flag like other text fields.
        field(builder, "CONSOLIDATED_FIELD-65488", 65488, "All", RootCalculator.class, Kind.TEXT);
        field(builder, "CONSOLIDATED_FIELD-65181", 65181, "Flat View", FlatRootNodeCalculator.class, Kind.TEXT);
        // Any duplicate composite key makes this call fail, so the map is never half built.
        return builder.build();
    }

    /**
     * Puts the properties of a field whose value comes from the order or target, or is computed from it.
     */
    private static void field(ImmutableMap.Builder<String, Object> builder, String fieldKey, int fieldId, String title,
                              Object calculatorType, Kind kind)
    {
        // Order and target fields update with NORMAL and store true as their no-market flag, which
        // getIsNoMarketData then reports.
        putField(builder, fieldKey, fieldId, title, calculatorType, kind, UpdateHint.NORMAL, true);
    }

    /**
     * Puts the properties of a field that shows the market data of the row's symbol.
     */
    private static void marketField(ImmutableMap.Builder<String, Object> builder, String fieldKey, int fieldId, String title,
                                    Object calculatorType, Kind kind)
    {
        // Market fields update with FAST and store false as their no-market flag. The int passed
        // as calculatorType is boxed to an Integer attribute number.
        putField(builder, fieldKey, fieldId, title, calculatorType, kind, UpdateHint.FAST, false);
    }

    /**
     * Writes eight entries per field, each under fieldKey followed by a TMFieldBundle suffix: id,
     * title, calculator, alignment, reduction, update hint, rollup flag and no-market flag. It
     * adds a format loader when the kind has one and a currency flag when the title holds the
     * pattern.
     */
    private static void putField(ImmutableMap.Builder<String, Object> builder, String fieldKey, int fieldId, String title,
                                 Object calculatorType, Kind kind, UpdateHint updateHint, boolean isNoMarketData)
    {
        builder.put(fieldKey + TMFieldBundle.KEY_FIELD_ID, fieldId);
        builder.put(fieldKey + TMFieldBundle.KEY_TITLE, title);
        builder.put(fieldKey + TMFieldBundle.KEY_CALCULATOR, calculatorType);
        // TEXT and TIME carry a null loader. The entry is left out rather than stored as null,
        // because ImmutableMap.Builder rejects null values with a NullPointerException.
        if (kind.formatLoader != null)
        {
            builder.put(fieldKey + TMFieldBundle.KEY_PRIMARY_FORMAT_LOADER, kind.formatLoader);
        }
        builder.put(fieldKey + TMFieldBundle.KEY_ALIGNMENT_HINT, kind.alignmentHint);
        builder.put(fieldKey + TMFieldBundle.KEY_REDUCTION_METHOD, kind.reductionMethod);
        // The hint is stored under the details suffix only. getUpdateHint's SUMMARY lookup falls
        // back to the DETAILS key of ComputeDomain when no summary entry exists.
        builder.put(fieldKey + TMFieldBundle.KEY_UPDATE_HINT_DETAILS, updateHint);
        builder.put(fieldKey + TMFieldBundle.KEY_IS_ROLLUP, kind.isRollup);
        builder.put(fieldKey + TMFieldBundle.KEY_IS_NO_MARKET, isNoMarketData);
        // A title without the pattern writes no entry, and getIsMutableCurrency reads that absence
        // as FALSE.
        if (title.contains(TradeManagerLangBundle.CURRENCY_PATTERN_ZERO))
        {
            builder.put(fieldKey + TMFieldBundle.KEY_IS_MUTABLE_CURRENCY, Boolean.TRUE);
        }
    }

    /**
     * Raw lookup by composite key: the two strings are joined with no separator. It returns null
     * when there is no entry, without the defaults that the typed getters apply.
     */
    public static Object get(String fieldKey, String propertyKey)
    {

        return getProperties().get(fieldKey + propertyKey);
    }

    /**
     * Returns the one map built by the holder class; every call after the first gets the same
     * instance.
     */
    public static ImmutableMap<String, Object> getProperties()
    {
        return LazyTradeManagerFieldProperties.TM_PROPERTIES;
    }

    /**
     * The JVM initializes this holder, and so runs createPropertyMap, only when TM_PROPERTIES is
     * first read. Class initialization runs once under the JVM's lock, so concurrent first calls
     * all see one fully built map.
     */
    private static class LazyTradeManagerFieldProperties
    {
        private static final ImmutableMap<String, Object> TM_PROPERTIES = createPropertyMap();
    }

    /**
     * Defaults for a field key with no id entry or no title entry. They are visible within the
     * package.
     */
    static final Integer NO_FID_INTEGER = 0;
    static final String NO_FID_TITLE = "NO_FID_TITLE";

    /**
     * Returns the builder it was given, unchanged, for any field and property key, without reading
     * the map.
     */
    public AbstractField.Builder<?> builderProperty(String fieldKey, String propertyKey, AbstractField.Builder<?> builder)
    {
        /*
         * this method should be used to override builder propert in a specific way
         */
        return builder;
    }

    /**
     * Missing entries do not stop creation. An unknown key yields id 0 and NO_CALCULATOR as its
     * type, and both reach CalculatorFactory as they are.
     */
    public static Calculator getCalculator(final String fieldKey)
    {
        final Integer fieldId = getFieldId(fieldKey);
        final Object calculatorType = getCalculatorType(fieldKey);
        // The factory receives the raw entry, which may be a calculator instance, a calculator
        // class or a boxed attribute number from a market field.
        final Calculator calculator = CalculatorFactory.createCalculator(fieldId, calculatorType);

        // A null from the factory is replaced by the shared NO_CALCULATOR, so this method never
        // returns null.
        if (calculator != null)
        {
            return calculator;
        }
        return NO_CALCULATOR;
    }

    /**
     * Reads the entry under fieldKey followed by "FID". Anything other than an Integer, including
     * no entry, gives NO_FID_INTEGER, which is 0.
     */
    public static Integer getFieldId(String fieldKey)
    {
        Object fieldId = getProperties().get(fieldKey + "FID");
        if (fieldId instanceof Integer)
        {
            return (Integer) fieldId;
        }
        return NO_FID_INTEGER;
    }

    /**
     * Returns the text under fieldKey followed by "Title", or the sentinel NO_FID_TITLE when that
     * entry is missing or not a String.
     */
    public static String getTitle(String fieldKey)
    {
        Object fidTitle = getProperties().get(fieldKey + "Title");
        if (fidTitle instanceof String)
        {
            return (String) fidTitle;
        }
        return NO_FID_TITLE;
    }


    /**
     * Falls back to the title, and through getTitle to NO_FID_TITLE, so a key with neither entry
     * still gets a non-null text.
     */
    public static String getTooltip(String fieldKey)
    {
        Object tooltip = getProperties().get(fieldKey + "Tooltip");
        if (tooltip instanceof String)
        {
            return (String) tooltip;
        }
        return getTitle(fieldKey);
    }

    /**
     * Only a Boolean entry counts. A missing entry, or one of another type, reads as FALSE.
     */
    public static Boolean getIsMutableCurrency(String fieldKey)
    {
        Object isMutableCurrency = getProperties().get(fieldKey + "MutableCurrencyString");
        if (isMutableCurrency instanceof Boolean)
        {
            return (Boolean) isMutableCurrency;
        }
        return Boolean.FALSE;
    }

    /**
     * Same pattern as getIsMutableCurrency under its own suffix, returning FALSE when there is no
     * Boolean entry.
     */
    public static Boolean getIsMutableCurrencyTitleOnly(String fieldKey)
    {
        Object isMutableCurrencyTitle = getProperties().get(fieldKey + "MutableCurrencyTitleOnly");
        if (isMutableCurrencyTitle instanceof Boolean)
        {
            return (Boolean) isMutableCurrencyTitle;
        }
        return Boolean.FALSE;
    }

    /**
     * Reads a Boolean under the EmptyPairsHeader suffix. Without one it returns FALSE.
     */
    public static Boolean getIsEmptyPairsHeader(String fieldKey)
    {
        Object isEmptyPairsHeader = getProperties().get(fieldKey + "EmptyPairsHeader");
        if (isEmptyPairsHeader instanceof Boolean)
        {
            return (Boolean) isEmptyPairsHeader;
        }
        return Boolean.FALSE;
    }

    /**
     * Reads a Boolean under the PairsDifferenceHeader suffix. Without one it returns FALSE.
     */
    public static Boolean getIsPairsDifference(String fieldKey)
    {
        Object isPairsDifference = getProperties().get(fieldKey + "PairsDifferenceHeader");
        if (isPairsDifference instanceof Boolean)
        {
            return (Boolean) isPairsDifference;
        }
        return Boolean.FALSE;
    }

    /**
     * With no entry, the cast of null succeeds and instanceof is false, so CUSTOM is returned.
     * Fields built by putField hold SUM, AVERAGE or ROLLUP.
     */
    public static ReductionMethod getCalculationHint(String fieldKey)
    {
        ReductionMethod hint = (ReductionMethod) getProperties().get(fieldKey + "ReductionMethod");
        if (hint instanceof ReductionMethod)
        {
            return hint;
        }
        return ReductionMethod.CUSTOM;
    }

    /**
     * Any non-null entry is returned as it is, with no type check. With no entry, the
     * NO_CALCULATOR instance itself comes back, and getCalculator then passes it to the factory as
     * the type.
     */
    public static Object getCalculatorType(String fieldKey)
    {
        Object calculatorType = getProperties().get(fieldKey + "ValueCalculator");
        if (calculatorType != null)
        {
            return calculatorType;
        }
        return NO_CALCULATOR;
    }

    /**
     * propertyKey is the suffix to read, so one method serves any format loader slot. A field
     * whose kind has no loader, such as a TEXT or TIME field, gets null.
     */
    public static FormatLoader getFormatLoader(String fieldKey, String propertyKey)
    {
        Object formatObject = getProperties().get(fieldKey + propertyKey);
        if (formatObject instanceof FormatLoader)
        {
            return (FormatLoader) formatObject;
        }
        return null;
    }

    /**
     * No type check is made. A missing entry gives PRIMARY.
     */
    public static AbstractCalculatorProvider.SymbolDomain getSymbolDomain(String fieldKey)
    {
        AbstractCalculatorProvider.SymbolDomain symbolDomain = (AbstractCalculatorProvider.SymbolDomain) getProperties()
                .get(fieldKey + "SymbolDomain");
        if (symbolDomain != null)
        {
            return symbolDomain;
        }
        return AbstractCalculatorProvider.SymbolDomain.PRIMARY;
    }

    /**
     * Every field built by putField stores LEFT or RIGHT from its kind, so CENTER comes back only
     * for keys without an alignment entry.
     */
    public static AlignmentHint getAlignmentHint(String fieldKey)
    {
        Object alignmentHint = getProperties().get(fieldKey + "AlignmentHint");
        if (alignmentHint instanceof AlignmentHint)
        {
            return (AlignmentHint) alignmentHint;
        }
        return AlignmentHint.CENTER;
    }

    /**
     * Looks under the given compute domain's suffix first. A SUMMARY call with no entry retries
     * under the DETAILS suffix, and anything still missing ends at NORMAL. For example, if only a
     * details entry of FAST exists, a SUMMARY call returns FAST.
     */
    public static UpdateHint getUpdateHint(String fieldKey, ComputeDomain computeDomain)
    {
        Object updateHint = getProperties().get(fieldKey + computeDomain.getUpdateHintKey());
        if (updateHint instanceof UpdateHint)
        {
            return (UpdateHint) updateHint;
        }
        if (computeDomain == ComputeDomain.SUMMARY)
        {
            updateHint = getProperties().get(fieldKey + ComputeDomain.DETAILS.getUpdateHintKey());
            if (updateHint instanceof UpdateHint)
            {
                return (UpdateHint) updateHint;
            }
        }
        return UpdateHint.NORMAL;
    }

    /**
     * Returns the stored rollup flag. A missing or non-Boolean entry gives false, boxed to
     * Boolean.
     */
    public static Boolean getIsRollup(String fieldKey)
    {
        Object isRollup = getProperties().get(fieldKey + "IsRollup");
        if (isRollup instanceof Boolean)
        {
            return (Boolean) isRollup;
        }
        return false;
    }

    /**
     * Any Number qualifies, whether Integer or Double. A missing entry gives an empty Optional
     * rather than null.
     */
    public static Optional<Number> getDefaultRange(String fieldKey)
    {
        Object defaultRange = getProperties().get(fieldKey + "DefaultRange");
        if (defaultRange instanceof Number)
        {
            return Optional.of((Number) defaultRange);
        }
        return Optional.empty();
    }

    /**
     * Reads the NoMarketDataField flag. Without a Boolean there it returns false, as for an
     * unknown key.
     */
    public static Boolean getIsNoMarketData(String fieldKey)
    {
        Object noMarketData = getProperties().get(fieldKey + "NoMarketDataField");
        if (noMarketData instanceof Boolean)
        {
            return (Boolean) noMarketData;
        }
        return false;
    }

    /**
     * Returns the stored count under numAnalyticDependents, or 0 when the entry is missing or not
     * an Integer.
     */
    public static Integer getNumAnalytics(String fieldKey)
    {
        Object numAnalytics = getProperties().get(fieldKey + "numAnalyticDependents");
        if (numAnalytics instanceof Integer)
        {
            return (Integer) numAnalytics;
        }
        return 0;

    }

    /**
     * Builds the key from fieldKey, "analyticDependentIndex" and the index, so index 3 reads a key
     * ending in analyticDependentIndex3. It returns null when no such entry exists.
     */
    public static Integer getAnalyticIndex(String fieldKey, int index)
    {
        return (Integer) getProperties().get(fieldKey + "analyticDependentIndex" + index);
    }

}
