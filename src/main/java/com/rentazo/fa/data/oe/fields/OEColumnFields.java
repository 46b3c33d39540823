/*
 * Declares, as interface constants, the catalogue of columns that order-entry and account log
 * tables can show. There are three layers: renderer and editor class names held as strings, then
 * ordered arrays of numeric field IDs, then column objects. Each column object is an OELogViewItem
 * or one of its subclasses (MDLogViewItem, OEFormatLogViewItem, OELogViewItemWithMD,
 * DerivedAnalyticsLogViewItem, AnalyticsLogViewItem). It ties one or more field IDs to a header
 * label, a renderer name and sometimes an editor name or AlignmentHint. Every field is implicitly
 * public static final and is built once, in textual order, when the interface is initialized. Each
 * name must therefore stay declared above any initializer that reads it by simple name, or
 * compilation fails.
 */
package com.rentazo.fa.data.oe.fields;

import com.rentazo.fa.data.analytics.AnalyticsField;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.oe.AnalyticsLogViewItem;
import com.rentazo.fa.data.oe.DerivedAnalyticsLogViewItem;
import com.rentazo.fa.data.oe.MDLogViewItem;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFormatLogViewItem;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OELogViewItemWithMD;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.OrderEntryStrings;

import java.util.ResourceBundle;

/**
 * Declares no methods, only shared constants, so callers use these columns as OEColumnFields.name
 * or by implementing the interface. Because interface fields are static, implementing classes all
 * see the same objects rather than per-instance copies.
 */
public interface OEColumnFields
{
  /**
   * Each RB.getString call below runs during interface initialization. A key absent from the
   * bundle throws MissingResourceException there, which fails the whole interface initialization.
   * Later access to any non-constant field then fails too, not just the column with the bad key.
   * RB must stay declared above every initializer that uses it.
   */
  public ResourceBundle RB = OrderEntryStrings.resourceHandler;
  // Constants - renderers and editors
  public String stringRenderer = "com.rentazo.fa.view.oe.renderers.StringOETableCellRenderer";
  /**
   * These renderer and editor names are String constants with literal initializers, so javac
   * copies their values into every class that reads them. After changing a value, recompile the
   * users too. Because they are plain strings, renaming or moving a renderer class is not caught
   * by the compiler; the old name stays here until it is edited by hand.
   */
  public String statusRenderer = "com.rentazo.fa.view.oe.renderers.StatusOETableCellRenderer";
  /**
   * Used only by allocationStatus, which reads the same field ID and label as status but swaps in
   * this renderer.
   */
  public String allocationStatusRenderer = "com.rentazo.fa.view.oe.renderers.AllocationStatusCellRenderer";
  public String timeRenderer = "com.rentazo.fa.view.oe.renderers.TimeOETableCellRenderer";
  /**
   * Shared by the four GMT columns: gmtTimeDate, gmtExitTime, gmtPendingEntryTime and
   * gmtEntryTime.
   */
  public String gmtTimeDateRenderer = "com.rentazo.fa.view.oe.renderers.GMTTimeDateOETableCellRenderer";
  public String dateRenderer = "com.rentazo.fa.view.oe.renderers.DateOETableCellRenderer";
  public String doubleRenderer = "com.rentazo.fa.view.oe.renderers.DoubleOETableCellRenderer";
  public String longRenderer = "com.rentazo.fa.view.oe.renderers.LongOETableCellRenderer";
  public String customFieldPercentRenderer = "com.rentazo.fa.view.oe.renderers.CustomFieldPercentOETableCellRenderer";
  public String trendRenderer = "com.rentazo.fa.view.oe.renderers.TrendOETableCellRenderer";
  public String pegtypeRenderer = "com.rentazo.fa.view.oe.renderers.PegTypeOETableCellRenderer";
  public String cancelbuttonRenderer = "com.rentazo.fa.view.oe.renderers.CancelButtonOETableCellRenderer";
  public String changebuttonRenderer = "com.rentazo.fa.view.oe.renderers.ChangeButtonOETableCellRenderer";
  public String acceptbuttonRenderer = "com.rentazo.fa.view.oe.renderers.AcceptButtonOETableCellRenderer";
  public String rejectbuttonRenderer = "com.rentazo.fa.view.oe.renderers.RejectButtonOETableCellRenderer";
  public String selectbuttonRenderer = "com.rentazo.fa.view.oe.renderers.SelectButtonOETableCellRenderer";
  public String urgencyRenderer = "com.rentazo.fa.view.oe.renderers.UrgencyOETableCellRenderer";
  /**
   * The exec-tracking renderer and editor are declared as a pair and are used together only by
   * selectExecTracking.
   */
  public String execTrackingCheckBoxRenderer = "com.rentazo.fa.view.oe.renderers.CheckBoxOETableCellRendererExecTrack";
  public String execTrackingCheckBoxEditor = "com.rentazo.fa.view.oe.editors.CheckBoxOETableCellEditorExecTrack";
  /**
   * Despite its name, this constant holds the name of a checkbox renderer. It is used by
   * selectSimple, which pairs it with the plain checkBoxEditor.
   */
  public String simpleSelectButtonRenderer = "com.rentazo.fa.view.oe.renderers.CheckBoxOETableCellRenderer2008";
  public String heldOrderRenderer = "com.rentazo.fa.view.oe.renderers.OEHeldOrderCellRenderer";
  public String heldQtyRenderer = "com.rentazo.fa.view.oe.renderers.OEHeldQtyCellRenderer";
  /**
   * One editor class name serves the cancel, change, reject and accept columns; each of those
   * columns differs only by its renderer name.
   */
  public String buttonEditor = "com.rentazo.fa.view.oe.editors.ButtonOETableCellEditor";
  public String heldOrderEditor = "com.rentazo.fa.view.oe.editors.OEHeldOrderTableCellEditor";
  public String checkBoxEditor = "com.rentazo.fa.view.oe.editors.CheckBoxOETableCellEditor";
  public String reconEditor = "com.rentazo.fa.view.oe.editors.ReconOETableCellEditor";
  /**
   * currencyPriceRenderer is used by the multi-currency columns and fxSpotRate, while
   * baseCurrencyPriceRenderer (next line) backs most of the plain price columns.
   */
  public String currencyPriceRenderer = "com.rentazo.fa.view.oe.renderers.CurrencyPriceOETableCellRenderer";
  public String baseCurrencyPriceRenderer = "com.rentazo.fa.view.oe.renderers.BaseCurrencyPriceOETableCellRenderer";
  public String gmiPriceRenderer = "com.rentazo.fa.view.oe.renderers.GMIRenderer";
  public String sledPriceRenderer = "com.rentazo.fa.view.oe.renderers.SledPriceOETableCellRenderer";
  /**
   * The two strategy price renderers are chosen by the second variant of a price column
   * (entryPrice3, pendingPrice2, execPrice2, execPrice3). The first variant keeps
   * baseCurrencyPriceRenderer with the same or related field IDs.
   */
  public String strategyCurrencyPriceRenderer = "com.rentazo.fa.view.oe.renderers.StrategyCurrencyPriceOETableCellRenderer";
  public String strategyExecutionPriceRenderer = "com.rentazo.fa.view.oe.renderers.StrategyExecutionPriceOETableCellRenderer";
  /**
   * Used only by creditDebit.
   */
  public String strategyCreditDebitRenderer = "com.rentazo.fa.view.oe.renderers.StrategyCreditDebitOETableCellRenderer";
  public String sideRenderer = "com.rentazo.fa.view.oe.renderers.TradeTypeOETableCellRenderer";
  public String termRenderer = "com.rentazo.fa.view.oe.renderers.TermOETableCellRenderer";
  public String symbolRenderer = "com.rentazo.fa.view.oe.renderers.SymbolOETableCellRenderer";
  public String preferredSymbolRenderer = "com.rentazo.fa.view.oe.renderers.PreferredSymbolOETableCellRenderer";
  public String symbolAltIDRenderer = "com.rentazo.fa.view.oe.renderers.SymbolAltIDOETableCellRenderer";
  public String occSymbolRenderer = "com.rentazo.fa.view.oe.renderers.OCCSymbolOETableCellRenderer";
  /**
   * The qwTable integer, double, net-average, GMV and NMV names point into the view.qw.cell
   * package rather than view.oe.renderers. The integer, double and net-average ones are the
   * renderers given to the OELogViewItemWithMD columns further down.
   */
  public String qwTableIntegerRenderer = "com.rentazo.fa.view.qw.cell.IntegerQuoteTableCellRenderer";
  public String qwTableDoubleRenderer = "com.rentazo.fa.view.qw.cell.DoubleQuoteTableCellRenderer";
  public String qwTableNetAveRenderer = "com.rentazo.fa.view.qw.cell.PosNetAverageQuoteTableCellRenderer";
  public String underlyerRenderer = "com.rentazo.fa.view.oe.renderers.UnderlyerStringOETableCellRenderer";
  public String oatsInstructionRenderer = "com.rentazo.fa.view.oe.renderers.OATSInstructionsOETableCellRenderer";
  public String barGraphRenderer = "com.rentazo.fa.view.oe.renderers.BarGraphCellRenderer";
  public String percentRenderer = "com.rentazo.fa.view.oe.renderers.PercentCellRenderer";
  public String replaceRequestStatusRenderer = "com.rentazo.fa.view.oe.renderers.ReplaceRequestStatusOETableCellRenderer";
  public String commodityRiskRenderer = "com.rentazo.fa.view.oe.renderers.CommodityRiskOETableCellRenderer";
  /**
   * The price field, price spinner and size spinner each come as a renderer name plus a matching
   * editor name. The columns priceField, priceSpinner and sizeSpinner pass both.
   */
  public String priceFieldRenderer = "com.rentazo.fa.view.oe.renderers.OEPriceFieldCellRenderer";
  public String priceFieldEditor = "com.rentazo.fa.view.oe.editors.OEPriceFieldCellEditor";
  public String priceSpinnerRenderer = "com.rentazo.fa.view.oe.renderers.PriceSpinnerTableCellRenderer";
  public String priceSpinnerEditor = "com.rentazo.fa.view.oe.editors.PriceSpinnerTableCellEditor";
  public String sizeSpinnerRenderer = "com.rentazo.fa.view.oe.renderers.SizeSpinnerTableCellRenderer";
  public String sizeSpinnerEditor = "com.rentazo.fa.view.oe.editors.SizeSpinnerTableCellEditor";
  public String parametersRenderer = "com.rentazo.fa.view.oe.renderers.ParametersOETableCellRenderer";
  public String userNameRenderer = "com.rentazo.fa.view.oe.renderers.UserNameOETableCellRenderer";
  public String infoTextRenderer = "com.rentazo.fa.view.oe.renderers.InfoTextOETableCellRenderer";
  public String qwTableTradeGMVRenderer = "com.rentazo.fa.view.qw.cell.TradeGMVQuoteTableCellRenderer";
  public String qwTableTradeNMVRenderer = "com.rentazo.fa.view.qw.cell.TradeNMVQuoteTableCellRenderer";
  public String qwTablePendingGMVRenderer = "com.rentazo.fa.view.qw.cell.PendingGMVQuoteTableCellRenderer";
  public String qwTablePendingNMVRenderer = "com.rentazo.fa.view.qw.cell.PendingNMVQuoteTableCellRenderer";
  /**
   * The qwTableTradingStatusRenderer and qwSSXRestrictStatusRenderer names point into
   * view.oe.renderers, so the qw prefix here does not match the package of the named class.
   */
  public String qwTableTradingStatusRenderer = "com.rentazo.fa.view.oe.renderers.TradeStatusCellRenderer";
  public String qwSSXRestrictStatusRenderer = "com.rentazo.fa.view.oe.renderers.SSXRestrictionCellRenderer";
  public String ssxTestStatusRenderer = "com.rentazo.fa.view.oe.renderers.SSXTestCellRenderer";
  public String countryFlagRenderer = "com.rentazo.fa.view.oe.renderers.CountryFlagOETableCellRenderer";
  public String ccyRateRenderer = "com.rentazo.fa.view.oe.renderers.CcyRateOETableCellRenderer";
  public String ccyAmountRenderer = "com.rentazo.fa.view.oe.renderers.CcyAmountOETableCellRenderer";
  public String settlementDateRenderer = "com.rentazo.fa.view.oe.renderers.SettlementDateOETableCellRenderer";
  public String liquidityRenderer = "com.rentazo.fa.view.oe.renderers.OELiquidityRenderer";
  /**
   * Declared for analytics cells. The liquidity column sets liquidityRenderer instead, through its
   * own initializer block near the end.
   */
  public String analyticRenderer = "com.rentazo.fa.view.oe.renderers.OEAnalyticsTableCellRenderer";
  public String destRenderer = "com.rentazo.fa.view.oe.renderers.DestinationOETableCellRenderer";
  public String userDestRenderer = "com.rentazo.fa.view.oe.renderers.UserDestOETableCellRenderer";
  public String reconRenderer = "com.rentazo.fa.view.oe.renderers.ReconOETableCellRenderer";
  public String unsolicitedCancelRenderer = "com.rentazo.fa.view.oe.renderers.UnsolicitedCancelOETableCellRenderer";
  public String fxTypeRenderer = "com.rentazo.fa.view.oe.renderers.FXTypeOETableCellRenderer";
  public String jpmYieldRenderer = "com.rentazo.fa.view.oe.renderers.JPMYieldValueOETableCellRenderer";
  public String settlementTypeRenderer = "com.rentazo.fa.view.oe.renderers.SettlementTypeOETableCellRenderer";

  // Field ID groups, tried in order
  public int[] shareIDs = {36, 22};
  /**
   * Each group is an int array, so final fixes only the reference. The elements stay writable, and
   * a write would be seen by every reader of the constant. priceIDs lists 62 before 61 while
   * entryPriceIDs lists 61 before 62, so the two columns built from them differ only in order.
   * shareIDs begins with 36, the ID execShares reads alone, then 22, the ID origShares reads
   * alone.
   */
  public int[] priceIDs = {62, 61};
  public int[] stopPriceIDs = {63};
  public int[] entryPriceIDs = {61, 62};
  /**
   * pendingPriceIDs puts 63 ahead of the two IDs in priceIDs. stopPriceIDs holds 63 by itself for
   * the stopPrice column.
   */
  public int[] pendingPriceIDs = {63, 61, 62};
  /**
   * times and exitTimes share their last two entries, 112 and 110, and differ only in the first
   * entry: 24592 versus 24600.
   */
  public int[] times = {24592, 112, 110};
  public int[] exitTimes = {24600, 112, 110};
  /**
   * commission passes 65309 as its own ID, which is the middle entry of this array, not the first.
   */
  public int[] commissions = {24590, 65309, 86};
  /**
   * Shared by position and openQty. Its last entry, 36, is also the first entry of shareIDs.
   */
  public int[] positions = {65369, 65284, 36};
  public int[] overNight = {65378, 65319, 24591};
  /**
   * symbolIDs, displaySymbolIDs and issuerIDs each hold one ID. The column built from each
   * (symbol, displaySymbol, issuer) also passes that same ID as its first argument.
   */
  public int[] symbolIDs = {19};
  public int[] displaySymbolIDs = {61770};
  public int[] issuerIDs = {882};
  /**
   * Shared by avgPxPosition, entryPrice and currencyEntryPrice. Its last entry, 24601, also closes
   * the averages array.
   */
  public int[] entryPriceID1s = {24593, 65298, 24601};
  public int[] exitPriceIDs = {24595, 62};
  public int[] entryTimeIDs = {24599, 65314, 110};
  /**
   * The cost column passes 65297 as its own ID, which is the last of these four entries.
   */
  public int[] costIDs = {65193, 24596, 24615, 65297};
  public int[] miscFeeIDs = {24594, 131};
  public int[] awayTransFeeIDs = {877};
  public int[] returnIDs = {24598, 65306};
  /**
   * realProfit and realProfitDay end with the same 24597 and differ in their first entry, 65299
   * versus 65321. PL and PLDay pass those first entries as their own IDs.
   */
  public int[] realProfit = {65299, 24597};
  public int[] realProfitDay = {65321, 24597};
  public int[] averages = {68, 24601};
  public int[] netPrices = {65318, 24603};
  /**
   * Starts with 571, the ID that preferredSymbol and the alternate-ID columns read, then 19, the
   * ID of the plain symbol column.
   */
  public int[] symbolAndAlt = {571, 19};
  public int[] costProceeds = {65317, 24602};
  public int[] aveProfit = {65077};
  public int[] algoParameters = {351, 1307};
  /**
   * orderIDs and mainOrderIDs hold the same two IDs, 17 and 253, in opposite order, and back
   * orderId and mainOrderId respectively.
   */
  public int[] orderIDs = {17, 253};
  public int[] mainOrderIDs = {253, 17};
  /**
   * Six consecutive IDs, 596 through 601. oatsInstructions passes the first of them, 596, as its
   * own ID alongside this array.
   */
  public int[] oatInstructions =
    {
    596, 597, 598, 599,
    600, 601
    };
  /**
   * Used by companyDescription, which passes the array through the MDLogViewItem overload that
   * takes an array in second position.
   */
  public int[] descriptionIds = {136, 3852};
  /**
   * exDest passes 106, the second entry here, as its own ID.
   */
  public int[] exDestIds = {1244, 106};
  public int[] userDestIds = {888, 1735};
  /**
   * contrSize is the only market data column here built from an array, through this group of three
   * IDs.
   */
  public int[] contractSizeIds = {1795, 1796, 4145};
  public int[] pairSymbolIds = {1348, 843};

  /**
   * serviceID takes its label from an OrderEntryStrings constant, while frameWorkServiceID looks
   * its label up in RB. Both use longRenderer.
   */
  public OELogViewItem serviceID = new OELogViewItem(886, OrderEntryStrings.SERVICE_ID, longRenderer);
  public OELogViewItem frameWorkServiceID = new OELogViewItem(65144, RB.getString("account.view.label.framework.service.id"), longRenderer);

  /**
   * Reads through shareIDs but uses stringRenderer, whereas execShares and origShares, which read
   * those IDs one at a time, use longRenderer.
   */
  public OELogViewItem shares = new OELogViewItem(shareIDs, OrderEntryStrings.LABEL_QUANTITY, stringRenderer, AlignmentHint.RIGHT);

  /**
   * price and execPrice are built from identical arguments except the label constant. execPrice2
   * keeps the same IDs but switches to the strategy execution renderer.
   */
  public OELogViewItem price = new OELogViewItem(priceIDs, OrderEntryStrings.LABEL_EXECUTED_PRICE, baseCurrencyPriceRenderer, AlignmentHint.DECIMAL);
  public OELogViewItem entryPrice2 = new OELogViewItem(entryPriceIDs, OrderEntryStrings.LABEL_ENTRY_PRICE, baseCurrencyPriceRenderer, AlignmentHint.DECIMAL);
  /**
   * Single-ID counterpart of entryPrice2: it reads 61 alone and uses the strategy currency
   * renderer instead of baseCurrencyPriceRenderer.
   */
  public OELogViewItem entryPrice3 = new OELogViewItem(61, OrderEntryStrings.LABEL_ENTRY_PRICE, strategyCurrencyPriceRenderer, AlignmentHint.DECIMAL);
  /**
   * Built from two int IDs, 207 and 61, rather than one ID or an array. It is the only column
   * given strategyCreditDebitRenderer.
   */
  public OELogViewItem creditDebit = new OELogViewItem(207, 61,
                                                       OrderEntryStrings.LABEL_CREDIT_DEBIT, strategyCreditDebitRenderer, AlignmentHint.DECIMAL);
  /**
   * pendingPrice and pendingPrice2 share IDs and label and differ only in renderer, base currency
   * versus strategy currency.
   */
  public OELogViewItem pendingPrice = new OELogViewItem(pendingPriceIDs, RB.getString("account.view.label.price"), baseCurrencyPriceRenderer, AlignmentHint.DECIMAL);
  public OELogViewItem pendingPrice2 = new OELogViewItem(pendingPriceIDs, RB.getString("account.view.label.price"), strategyCurrencyPriceRenderer, AlignmentHint.DECIMAL);
  public OELogViewItem account = new OELogViewItem(24, OrderEntryStrings.LABEL_ACCOUNT, stringRenderer, AlignmentHint.LEFT);
  public OELogViewItem acctShort = new OELogViewItem(145, OrderEntryStrings.LABEL_ACCT_SHORT, stringRenderer, AlignmentHint.LEFT);
  /**
   * timeDate, time and gmtTimeDate all pass the times array. timeDate's own ID, 112, is the
   * array's second entry, while time and gmtTimeDate pass 65091 and 65092, which are not in the
   * array. time omits the AlignmentHint argument and so uses the shorter constructor overload.
   */
  public OELogViewItem timeDate = new OELogViewItem(112, times, OrderEntryStrings.LABEL_TIME_DATE, stringRenderer, AlignmentHint.LEFT);
  public OELogViewItem time = new OELogViewItem(65091, times, OrderEntryStrings.LABEL_TIME, timeRenderer);
  public OELogViewItem gmtTimeDate = new OELogViewItem(65092, times, OrderEntryStrings.LABEL_GMT_TIME_DATE, gmtTimeDateRenderer, AlignmentHint.LEFT);
  /**
   * Same pattern as timeDate, but with exitTimes: exitTime passes 112 and gmtExitTime passes
   * 65095.
   */
  public OELogViewItem exitTime = new OELogViewItem(112, exitTimes, OrderEntryStrings.LABEL_EXIT_TIME, stringRenderer, AlignmentHint.LEFT);
  public OELogViewItem gmtExitTime = new OELogViewItem(65095, exitTimes, OrderEntryStrings.LABEL_GMT_EXIT_TIME, gmtTimeDateRenderer, AlignmentHint.LEFT);
  public OELogViewItem symbol = new OELogViewItem(19, symbolIDs, OrderEntryStrings.LABEL_SYMBOL, symbolRenderer, AlignmentHint.RIGHT);
  public OELogViewItem displaySymbol = new OELogViewItem(61770, displaySymbolIDs, OrderEntryStrings.LABEL_SYMBOL_DISPLAY, stringRenderer, AlignmentHint.RIGHT);
  /**
   * Shares the ID 19 and the label with symbol, but reads the two-entry symbolAndAlt array, uses
   * stringRenderer and aligns left instead of right.
   */
  public OELogViewItem symbolWAlt = new OELogViewItem(19, symbolAndAlt, OrderEntryStrings.LABEL_SYMBOL, stringRenderer, AlignmentHint.LEFT);
  public OELogViewItem issuer = new OELogViewItem(882, issuerIDs, OrderEntryStrings.LABEL_ISSUER, stringRenderer, AlignmentHint.LEFT);
  public OELogViewItem side = new OELogViewItem(26, OrderEntryStrings.LABEL_SIDE, sideRenderer, AlignmentHint.LEFT);
  /**
   * Reads the positions array with longRenderer. openQty reads the same array through
   * OELogViewItemWithMD with an integer quote renderer.
   */
  public OELogViewItem position = new OELogViewItem(positions, OrderEntryStrings.LABEL_QUANTITY, longRenderer, AlignmentHint.RIGHT);
  public OELogViewItem avgPrice = new OELogViewItem(averages, OrderEntryStrings.LABEL_AVERAGE_PRICE, baseCurrencyPriceRenderer, AlignmentHint.DECIMAL);
  /**
   * avgPrice reads averages and avgPxPosition reads entryPriceID1s. Both end in 24601, and both
   * share the label and renderer.
   */
  public OELogViewItem avgPxPosition = new OELogViewItem(entryPriceID1s, OrderEntryStrings.LABEL_AVERAGE_PRICE, baseCurrencyPriceRenderer, AlignmentHint.DECIMAL);
  /**
   * costProceed, profit and netPrice take their labels from RB and read two-, one- and two-entry
   * ID arrays respectively. profit passes no AlignmentHint.
   */
  public OELogViewItem costProceed = new OELogViewItem(costProceeds, RB.getString("account.view.label.cost.proceed"), doubleRenderer, AlignmentHint.DECIMAL);
  public OELogViewItem profit = new OELogViewItem(aveProfit, RB.getString("account.view.label.profit"), doubleRenderer);
  public OELogViewItem netPrice = new OELogViewItem(netPrices, RB.getString("account.view.label.net.price"), baseCurrencyPriceRenderer, AlignmentHint.DECIMAL);
  public OELogViewItem commission = new OELogViewItem(65309, commissions, OrderEntryStrings.LABEL_COMMISSION, baseCurrencyPriceRenderer, AlignmentHint.DECIMAL);
  /**
   * The SEC and ECN fee columns read single IDs 205 and 206. miscFee and awayTransFee below pass
   * their own ID together with a one- or two-entry array containing it.
   */
  public OELogViewItem secFee = new OELogViewItem(205, OrderEntryStrings.LABEL_SEC_FEE, doubleRenderer, AlignmentHint.DECIMAL);
  public OELogViewItem ecnFee = new OELogViewItem(206, OrderEntryStrings.LABEL_ECN_FEE, doubleRenderer, AlignmentHint.DECIMAL);
  public OELogViewItem miscFee = new OELogViewItem(131, miscFeeIDs, OrderEntryStrings.LABEL_MISCFEES, doubleRenderer, AlignmentHint.DECIMAL);
  public OELogViewItem awayTransFee = new OELogViewItem(877, awayTransFeeIDs, OrderEntryStrings.LABEL_AWAY_TRANSFEES, doubleRenderer, AlignmentHint.DECIMAL);
  public OELogViewItem username = new OELogViewItem(9, OrderEntryStrings.LABEL_USERNAME, userNameRenderer, AlignmentHint.LEFT);

  /**
   * Order identity and text columns. Most labels come from OrderEntryStrings, while mainOrderId
   * and userData use literal English labels that bypass the resource bundle.
   */
  public OELogViewItem orderType = new OELogViewItem(27, OrderEntryStrings.ORDER_STRING, stringRenderer, AlignmentHint.LEFT);
  public OELogViewItem destination = new OELogViewItem(42, OrderEntryStrings.LABEL_DESTINATION, destRenderer, AlignmentHint.LEFT);
  public OELogViewItem orderId = new OELogViewItem(orderIDs, OrderEntryStrings.LABEL_ORDERID, stringRenderer, AlignmentHint.LEFT);
  public OELogViewItem mainOrderId = new OELogViewItem(mainOrderIDs, "Main Order ID", stringRenderer, AlignmentHint.LEFT);
  public OELogViewItem accountType = new OELogViewItem(87, OrderEntryStrings.LABEL_ATYPE, stringRenderer, AlignmentHint.LEFT);
  public OELogViewItem userData = new OELogViewItem(104, "Ref. ID", stringRenderer, AlignmentHint.LEFT);
  /**
   * text and reviewed both read field 45 with infoTextRenderer and differ only in label.
   * targetReplaceRequestInstruction reads 45 as well, with stringRenderer.
   */
  public OELogViewItem text = new OELogViewItem(45, OrderEntryStrings.LABEL_INFO, infoTextRenderer, AlignmentHint.LEFT);
  /**
   * Label comes from RB rather than OrderEntryStrings.
   */
  public OELogViewItem osuData = new OELogViewItem(64797, RB.getString("account.view.label.osu.data"), stringRenderer, AlignmentHint.LEFT);
  public OELogViewItem reviewed = new OELogViewItem(45, OrderEntryStrings.REVIEW, infoTextRenderer, AlignmentHint.LEFT);

  /**
   * Reads 22 alone. pendShares and targetShares also read 22, each with longRenderer but different
   * labels or alignment.
   */
  public OELogViewItem origShares = new OELogViewItem(22, OrderEntryStrings.LABEL_QUANTITY_ORIGINAL, longRenderer, AlignmentHint.RIGHT);
  /**
   * term passes no AlignmentHint, so it uses the three-argument overload.
   */
  public OELogViewItem term = new OELogViewItem(31, OrderEntryStrings.LABEL_TERM, termRenderer);
  public OELogViewItem execShares = new OELogViewItem(36, OrderEntryStrings.LABEL_EXEC_QTY, longRenderer, AlignmentHint.RIGHT);
  public OELogViewItem execPrice = new OELogViewItem(priceIDs, OrderEntryStrings.LABEL_EXECUTION_PRICE, baseCurrencyPriceRenderer, AlignmentHint.DECIMAL);
  public OELogViewItem execPrice2 = new OELogViewItem(priceIDs, OrderEntryStrings.LABEL_EXECUTION_PRICE, strategyExecutionPriceRenderer, AlignmentHint.DECIMAL);
  /**
   * Unlike execPrice and execPrice2, reads 62 alone rather than the priceIDs pair.
   */
  public OELogViewItem execPrice3 = new OELogViewItem(62, OrderEntryStrings.LABEL_EXECUTION_PRICE, strategyExecutionPriceRenderer, AlignmentHint.DECIMAL);
  public OELogViewItem leaveShares = new OELogViewItem(37, OrderEntryStrings.LABEL_LEAVES_FIELD, longRenderer, AlignmentHint.RIGHT);
  public OELogViewItem completedShares = new OELogViewItem(38, OrderEntryStrings.LABEL_COMPLETED, longRenderer, AlignmentHint.RIGHT);
  /**
   * The action column is labelled LABEL_STATUS and shows field 25 with statusRenderer. status
   * further down uses the same label but field 65325 with stringRenderer.
   */
  public OELogViewItem action = new OELogViewItem(25, OrderEntryStrings.LABEL_STATUS, statusRenderer, AlignmentHint.LEFT);
  /**
   * Reads the overNight group with longRenderer under an RB label.
   */
  public OELogViewItem carry = new OELogViewItem(overNight, RB.getString("account.view.label.quantity.overnight"), longRenderer, AlignmentHint.RIGHT);
  /**
   * Passes 65298, the middle entry of entryPriceID1s, as its own ID.
   */
  public OELogViewItem entryPrice = new OELogViewItem(65298, entryPriceID1s, OrderEntryStrings.LABEL_ENTRY_PRICE, baseCurrencyPriceRenderer, AlignmentHint.DECIMAL);
  /**
   * The four P&L columns use the seven-argument overload: null in fifth position, a right
   * alignment hint and true last. The unrealised pair passes the same ID twice. PLDay and PL pass
   * an ID followed by an array whose first entry is that ID (65321 and 65299).
   */
  public OELogViewItem unrealPLDay = new OELogViewItem(65320, 65320, RB.getString("account.view.label.pandl.day"), barGraphRenderer, null, AlignmentHint.RIGHT, true);
  public OELogViewItem unrealPL = new OELogViewItem(65307, 65307, OrderEntryStrings.LABEL_PANDL, barGraphRenderer, null, AlignmentHint.RIGHT, true);
  public OELogViewItem PLDay = new OELogViewItem(65321, realProfitDay, RB.getString("account.view.label.pandl.day"), barGraphRenderer, null, AlignmentHint.RIGHT, true);
  public OELogViewItem PL = new OELogViewItem(65299, realProfit, OrderEntryStrings.LABEL_PANDL, barGraphRenderer, null, AlignmentHint.RIGHT, true);
  /**
   * Passes 65306, the second entry of returnIDs, as its own ID.
   */
  public OELogViewItem percentRet = new OELogViewItem(65306, returnIDs, OrderEntryStrings.LABEL_RETURN, doubleRenderer, AlignmentHint.DECIMAL);
  public OELogViewItem cost = new OELogViewItem(65297, costIDs, OrderEntryStrings.LABEL_COST, doubleRenderer, AlignmentHint.DECIMAL);
  // Market data fields
  public OELogViewItem tickValue = new MDLogViewItem(46860, 1804, 0, OrderEntryStrings.LABEL_TICKVALUE, doubleRenderer, AlignmentHint.DECIMAL, true);
  /**
   * Each market data column is held as MDLogViewItem under the declared type OELogViewItem. It
   * passes two IDs and a third integer, which is 0 here. tickValue, last, lastPlus, bid, ask and
   * mid add a trailing true; pclose on the next lines omits it.
   */
  public OELogViewItem last = new MDLogViewItem(65397, 116, 0, OrderEntryStrings.LABEL_LAST, doubleRenderer, AlignmentHint.DECIMAL, true);
  public OELogViewItem lastPlus = new MDLogViewItem(65452, 202, 0, OrderEntryStrings.LABEL_LASTPLUS, doubleRenderer, AlignmentHint.DECIMAL, true);
  public OELogViewItem bid = new MDLogViewItem(65398, 35, 0, OrderEntryStrings.LABEL_BID, doubleRenderer, AlignmentHint.DECIMAL, true);
  public OELogViewItem ask = new MDLogViewItem(65399, 34, 0, OrderEntryStrings.LABEL_ASK, doubleRenderer, AlignmentHint.DECIMAL, true);
  public OELogViewItem mid = new MDLogViewItem(65436, 3851, 0, OrderEntryStrings.LABEL_MID, doubleRenderer, AlignmentHint.DECIMAL, true);
  public OELogViewItem pclose = new MDLogViewItem(65437, 121, 0, OrderEntryStrings.LABEL_PCLOSE, doubleRenderer, AlignmentHint.DECIMAL);
  /**
   * A plain OELogViewItem with a literal label. sledPrice on the next line is assigned this same
   * object rather than a copy, so the two names are identical references and compare equal with
   * ==.
   */
  public OELogViewItem pcloseOrOtherPrice = new OELogViewItem(1343, 1343, "SLED Price", sledPriceRenderer, AlignmentHint.DECIMAL);
  public OELogViewItem sledPrice = pcloseOrOtherPrice;
  /**
   * The held column passes both a renderer and an editor, so its cells can be edited through
   * OEHeldOrderTableCellEditor.
   */
  public OELogViewItem held = new OELogViewItem(892, 892, OrderEntryStrings.LABEL_ENTRY_HELD, heldOrderRenderer, heldOrderEditor);
  public OELogViewItem heldQty = new OELogViewItem(36884, OrderEntryStrings.LABEL_ENTRY_HELD_QTY, heldQtyRenderer);
  /**
   * pendingEntryTime reads 65360. gmtPendingEntryTime passes 65094 first and 65360 second, tying
   * its GMT display to the same source ID.
   */
  public OELogViewItem pendingEntryTime = new OELogViewItem(65360, OrderEntryStrings.LABEL_ENTRY_TIME, stringRenderer);
  public OELogViewItem gmtPendingEntryTime = new OELogViewItem(65094, 65360, OrderEntryStrings.LABEL_GMT_ENTRY_TIME, gmtTimeDateRenderer);
  /**
   * entryTime and gmtEntryTime share entryTimeIDs. The local column passes 65314, the array's
   * middle entry, and the GMT column passes 65093.
   */
  public OELogViewItem entryTime = new OELogViewItem(65314, entryTimeIDs, OrderEntryStrings.LABEL_ENTRY_TIME, stringRenderer);
  public OELogViewItem gmtEntryTime = new OELogViewItem(65093, entryTimeIDs, OrderEntryStrings.LABEL_GMT_ENTRY_TIME, gmtTimeDateRenderer);
  /**
   * Passes 62, the second entry of exitPriceIDs, as its own ID. It gives no AlignmentHint, unlike
   * the other base-currency price columns nearby.
   */
  public OELogViewItem exitPrice = new OELogViewItem(62, exitPriceIDs, OrderEntryStrings.LABEL_EXIT_PRICE, baseCurrencyPriceRenderer);
  /**
   * Label comes from an RB field key. The column reads the single-entry stopPriceIDs with its own
   * ID 65434.
   */
  public OELogViewItem stopPrice = new OELogViewItem(65434, stopPriceIDs, RB.getString("field.label.stop.limit"), baseCurrencyPriceRenderer);
  /**
   * Button columns pass the same ID twice, a button renderer and buttonEditor. recon follows the
   * same shape with its own renderer and editor, and shares its label with reviewed.
   */
  public OELogViewItem cancel = new OELogViewItem(61708, 61708, OrderEntryStrings.LABEL_CANCEL, cancelbuttonRenderer, buttonEditor);
  public OELogViewItem change = new OELogViewItem(61709, 61709, OrderEntryStrings.LABEL_CHANGE, changebuttonRenderer, buttonEditor);
  public OELogViewItem recon = new OELogViewItem(1338, 1338, OrderEntryStrings.REVIEW, reconRenderer, reconEditor);
  /**
   * complianceOverride uses an OrderEntryStrings label and commodityRisk a literal one. Both
   * repeat their ID twice.
   */
  public OELogViewItem complianceOverride = new OELogViewItem(28432, 28432, OrderEntryStrings.COMPLIANCE_OVERRIDE_COLUMN, stringRenderer);
  public OELogViewItem commodityRisk = new OELogViewItem(1582, 1582, "Commodity Risk", commodityRiskRenderer);

  /**
   * Spinner columns repeat the ID and pass a renderer and editor pair. priceField instead passes
   * 65262 then 61, the same 61 the entry price columns read.
   */
  public OELogViewItem priceSpinner = new OELogViewItem(61729, 61729, OrderEntryStrings.LABEL_PRICE_SPINNER, priceSpinnerRenderer, priceSpinnerEditor);
  public OELogViewItem sizeSpinner = new OELogViewItem(61730, 61730, OrderEntryStrings.LABEL_SIZE_SPINNER, sizeSpinnerRenderer, sizeSpinnerEditor);
  public OELogViewItem priceField = new OELogViewItem(65262, 61, OrderEntryStrings.LABEL_PRICE_EDIT_FIELD, priceFieldRenderer, priceFieldEditor);

  /**
   * pendShares reads 22 under the quantity label with no alignment hint.
   */
  public OELogViewItem pendShares = new OELogViewItem(22, OrderEntryStrings.LABEL_QUANTITY, longRenderer);
  /**
   * status and allocationStatus read the same ID and label and differ only in renderer.
   */
  public OELogViewItem status = new OELogViewItem(65325, OrderEntryStrings.LABEL_STATUS, stringRenderer);
  public OELogViewItem allocationStatus = new OELogViewItem(65325, OrderEntryStrings.LABEL_STATUS, allocationStatusRenderer);
  /**
   * allocated and allocatedQtyAbsolute both read 84 with longRenderer and differ only in label.
   * allocatedQtySigned reads 65120.
   */
  public OELogViewItem allocated = new OELogViewItem(84, OrderEntryStrings.LABEL_QUANTITY, longRenderer);
  public OELogViewItem allocatedQtyAbsolute = new OELogViewItem(84, OrderEntryStrings.LABEL_QUANTITY_ABSOLUTE, longRenderer);
  public OELogViewItem allocatedQtySigned = new OELogViewItem(65120, OrderEntryStrings.LABEL_QUANTITY_SIGNED, longRenderer);
  /**
   * Equity, option and future quantity columns read three consecutive IDs, 65132 to 65134.
   */
  public OELogViewItem eqtQty = new OELogViewItem(65132, OrderEntryStrings.LABEL_QUANTITY_EQTQTY, longRenderer);
  public OELogViewItem optQty = new OELogViewItem(65133, OrderEntryStrings.LABEL_QUANTITY_OPTQTY, longRenderer);
  public OELogViewItem futQty = new OELogViewItem(65134, OrderEntryStrings.LABEL_QUANTITY_FUTQTY, longRenderer);
  public OELogViewItem payRep = new OELogViewItem(1293, OrderEntryStrings.LABEL_PAYREP_ITEM, stringRenderer);
  /**
   * gmiPx is the only column given gmiPriceRenderer.
   */
  public OELogViewItem gmiPx = new OELogViewItem(1294, OrderEntryStrings.LABEL_GMIPX, gmiPriceRenderer, AlignmentHint.DECIMAL);
  public OELogViewItem abPrice = new OELogViewItem(68, OrderEntryStrings.LABEL_PRICE, doubleRenderer);
  /**
   * solicited and unsolicitedCancel take their labels from RB field keys, and the latter has its
   * own renderer.
   */
  public OELogViewItem solicited = new OELogViewItem(65344, RB.getString("field.label.solicited"), stringRenderer);
  public OELogViewItem unsolicitedCancel = new OELogViewItem(1502, RB.getString("field.label.unsolicited.cancel"), unsolicitedCancelRenderer);
  // Allocation column fields
  public OELogViewItem longName = new OELogViewItem(65345, RB.getString("allocate.longname"), stringRenderer);
  /**
   * Allocation and order-parameter columns, one ID each, with RB labels. Numeric values use
   * longRenderer or doubleRenderer and text uses stringRenderer; descOffset and descPrice alone
   * add decimal alignment.
   */
  public OELogViewItem shortName = new OELogViewItem(65346, RB.getString("allocate.shortname"), stringRenderer);
  public OELogViewItem secondaryName = new OELogViewItem(550, RB.getString("allocate.secondaryname"), stringRenderer);
  public OELogViewItem maxFloor = new OELogViewItem(105, RB.getString("field.label.display"), longRenderer);
  public OELogViewItem minFill = new OELogViewItem(172, RB.getString("field.label.minimum.fill"), longRenderer);
  public OELogViewItem pegDiff = new OELogViewItem(155, RB.getString("field.label.pegging.offset"), doubleRenderer);
  public OELogViewItem instruction = new OELogViewItem(173, RB.getString("field.label.subdestination"), stringRenderer);
  public OELogViewItem descQuant = new OELogViewItem(159, RB.getString("field.label.discretion.quantity"), longRenderer);
  public OELogViewItem descOffset = new OELogViewItem(157, RB.getString("field.label.display.offset"), doubleRenderer, AlignmentHint.DECIMAL);
  public OELogViewItem descPrice = new OELogViewItem(158, RB.getString("field.label.display.price"), doubleRenderer, AlignmentHint.DECIMAL);
  public OELogViewItem orderFlag = new OELogViewItem(127, RB.getString("field.label.order.flags"), longRenderer);
  public OELogViewItem priority = new OELogViewItem(213, RB.getString("field.label.priority"), stringRenderer);
  public OELogViewItem sessions = new OELogViewItem(214, RB.getString("field.label.sessions"), stringRenderer);
  public OELogViewItem dispRange = new OELogViewItem(187, RB.getString("field.label.display.range"), doubleRenderer);
  /**
   * marketId reads 18 as a string.
   */
  public OELogViewItem marketId = new OELogViewItem(18, RB.getString("account.view.label.market.id"), stringRenderer);
  // Options fields
  public OELogViewItem expMonth = new OELogViewItem(377, RB.getString("field.label.expire.month"), stringRenderer);
  /**
   * Option detail columns with RB labels. optnOpenClose and optnCovered take their labels from
   * OptionsStrings instead.
   */
  public OELogViewItem expDay = new OELogViewItem(836, RB.getString("field.label.expire.date"), stringRenderer);
  /**
   * Passes 106, the second entry of exDestIds, together with that array.
   */
  public OELogViewItem exDest = new OELogViewItem(106, exDestIds, RB.getString("field.label.broker.strategy"), stringRenderer);
  public OELogViewItem callPut = new OELogViewItem(378, RB.getString("field.label.put.or.call"), stringRenderer);
  public OELogViewItem strikePrice = new OELogViewItem(379, RB.getString("field.label.strike.price"), doubleRenderer, AlignmentHint.DECIMAL);
  public OELogViewItem underlyer = new OELogViewItem(388, RB.getString("field.label.underlyer"), underlyerRenderer, AlignmentHint.LEFT);
  public OELogViewItem optnOpenClose = new OELogViewItem(376, OptionsStrings.OPTION_POS_LABEL, stringRenderer);
  /**
   * value reads 65381 with decimal alignment.
   */
  public OELogViewItem value = new OELogViewItem(65381, RB.getString("field.label.value"), doubleRenderer, AlignmentHint.DECIMAL);
  /**
   * Reads the two-entry algoParameters array and is the only column given parametersRenderer.
   */
  public OELogViewItem strategyParametersDisplay = new OELogViewItem(algoParameters, RB.getString("field.label.strategy.parameters"), parametersRenderer);
  public OELogViewItem lastMkt = new OELogViewItem(446, RB.getString("field.label.lastmkt"), stringRenderer);
  /**
   * Reads the userDestIds pair with userDestRenderer under an OrderEntryStrings label.
   */
  public OELogViewItem userDest = new OELogViewItem(userDestIds, OrderEntryStrings.USER_DEST_STRING, userDestRenderer);
  /**
   * Buy, cover, sell and short quantity and price columns. Several of their IDs reappear below
   * under other names: 65388 in longPosition, 65387 in tradedSoldQuantityField, 24840 in
   * mmShortPositionDay, and 24843, 24844 and 24845 in the day average-price columns.
   */
  public OELogViewItem buyQty = new OELogViewItem(65388, RB.getString("field.label.buy.qty"), longRenderer);
  public OELogViewItem buyPx = new OELogViewItem(24845, RB.getString("field.label.buy.px"), doubleRenderer);
  public OELogViewItem bCoverQty = new OELogViewItem(65419, RB.getString("field.label.buy.cover.qty"), longRenderer);
  public OELogViewItem bCoverPx = new OELogViewItem(65418, RB.getString("field.label.buy.cover.px"), doubleRenderer);
  public OELogViewItem sellQty = new OELogViewItem(65387, RB.getString("field.label.sell.qty"), longRenderer);
  public OELogViewItem sellPx = new OELogViewItem(24843, RB.getString("field.label.sell.px"), doubleRenderer);
  public OELogViewItem SShortQty = new OELogViewItem(24840, RB.getString("field.label.sell.short.qty"), longRenderer);
  public OELogViewItem SShortPx = new OELogViewItem(24844, RB.getString("field.label.sell.short.px"), doubleRenderer);

  /**
   * Carry and day-traded quantity columns read five consecutive IDs, 65383 to 65387, all with
   * longRenderer.
   */
  public OELogViewItem overnightLongQuantityField = new OELogViewItem(65383, RB.getString("field.label.longside.carry.position"), longRenderer);
  public OELogViewItem overnightShortQuantityField = new OELogViewItem(65384, RB.getString("field.label.shortside.carry.position"), longRenderer);
  public OELogViewItem tradedLongQuantityField = new OELogViewItem(65385, RB.getString("field.label.longside.position.day"), longRenderer);
  public OELogViewItem tradedShortQuantityField = new OELogViewItem(65386, RB.getString("field.label.shortside.position.day"), longRenderer);
  public OELogViewItem tradedSoldQuantityField = new OELogViewItem(65387, RB.getString("field.label.soldside.position.day"), longRenderer);

  /**
   * customerFirm reads 380 as a string.
   */
  public OELogViewItem customerFirm = new OELogViewItem(380, RB.getString("field.label.customer.or.firm"), stringRenderer);
  public OELogViewItem optnCovered = new OELogViewItem(395, OptionsStrings.EQUITY_POS_LABEL, stringRenderer);

  /**
   * longPosition reads the same ID as buyQty, 65388, under a different label.
   */
  public OELogViewItem longPosition = new OELogViewItem(65388, RB.getString("account.view.label.position.long"), longRenderer);
  public OELogViewItem shortPosition = new OELogViewItem(65389, RB.getString("account.view.label.position.short"), longRenderer);
  public OELogViewItem longPositionDay = new OELogViewItem(24848, RB.getString("account.view.label.position.long.day"), longRenderer);
  public OELogViewItem shortPositionDay = new OELogViewItem(24850, RB.getString("account.view.label.position.short.day"), longRenderer);

  /**
   * Stock value, exposure and unrealised day P&L columns, each a single ID with doubleRenderer and
   * decimal alignment.
   */
  public OELogViewItem stockValueLong = new OELogViewItem(65367, RB.getString("account.view.label.stock.value.long"), doubleRenderer, AlignmentHint.DECIMAL);
  public OELogViewItem stockValueShort = new OELogViewItem(65368, RB.getString("account.view.label.stock.value.short"), doubleRenderer, AlignmentHint.DECIMAL);
  public OELogViewItem stockValue = new OELogViewItem(65308, RB.getString("account.view.label.stock.value"), doubleRenderer, AlignmentHint.DECIMAL);
  public OELogViewItem longExposure = new OELogViewItem(65390, RB.getString("account.view.label.exposure.long"), doubleRenderer, AlignmentHint.DECIMAL);
  public OELogViewItem shortExposure = new OELogViewItem(65391, RB.getString("account.view.label.exposure.short"), doubleRenderer, AlignmentHint.DECIMAL);
  public OELogViewItem exposure = new OELogViewItem(65392, RB.getString("account.view.label.exposure"), doubleRenderer, AlignmentHint.DECIMAL);
  public OELogViewItem unrealLongPLDay = new OELogViewItem(65393, RB.getString("account.view.label.pandl.unreal.long.day"), doubleRenderer, AlignmentHint.DECIMAL);
  public OELogViewItem unrealShortPLDay = new OELogViewItem(65394, RB.getString("account.view.label.pandl.unreal.short.day"), doubleRenderer, AlignmentHint.DECIMAL);

  /**
   * soldPosition reads 24849 with longRenderer.
   */
  public OELogViewItem soldPosition = new OELogViewItem(24849, RB.getString("account.view.label.position.sold.day"), longRenderer);

  /**
   * adjustPL and percentageOfAssets are single-ID decimal columns. trend, on the line after, uses
   * trendRenderer with no alignment hint.
   */
  public OELogViewItem adjustPL = new OELogViewItem(65413, RB.getString("account.view.label.position.adjust.pandl"), doubleRenderer, AlignmentHint.DECIMAL);
  public OELogViewItem percentageOfAssets = new OELogViewItem(65041, RB.getString("account.view.label.position.percentage.assets"), doubleRenderer, AlignmentHint.DECIMAL);
  public OELogViewItem trend = new OELogViewItem(65402, RB.getString("account.view.label.trend"), trendRenderer);
  public OELogViewItem shortAvePrice = new OELogViewItem(65406, RB.getString("account.view.label.price.average.short"), doubleRenderer, AlignmentHint.DECIMAL);
  public OELogViewItem longAvePrice = new OELogViewItem(65407, RB.getString("account.view.label.price.average.long"), doubleRenderer, AlignmentHint.DECIMAL);
  /**
   * securityDescription reads 65412 as a string.
   */
  public OELogViewItem securityDescription = new OELogViewItem(65412, RB.getString("account.view.label.securityDescription"), stringRenderer);
  /**
   * Market value long, short and total read 65423 to 65425 with decimal alignment.
   */
  public OELogViewItem mktValueLong = new OELogViewItem(65423, RB.getString("account.view.label.mkt.value.long"), doubleRenderer, AlignmentHint.DECIMAL);
  public OELogViewItem mktValueShort = new OELogViewItem(65424, RB.getString("account.view.label.mkt.value.short"), doubleRenderer, AlignmentHint.DECIMAL);
  public OELogViewItem mktValue = new OELogViewItem(65425, RB.getString("account.view.label.mkt.value"), doubleRenderer, AlignmentHint.DECIMAL);
  /**
   * netMoney reads 65463 as a plain column. netMoneyDef below reads the same ID through
   * OEFormatLogViewItem with FxRateMode.NORMAL.
   */
  public OELogViewItem netMoney = new OELogViewItem(65463, RB.getString("account.view.label.net.money"), doubleRenderer, AlignmentHint.DECIMAL);
  /**
   * The six OEFormatLogViewItem columns from here to netMoneySettleCurr pass an ID, a label,
   * doubleRenderer, a code string and an FxRateMode. Five pass the RB default code string;
   * netMoneyDef alone passes null. The modes split as NO_CONVERSION for the two fee columns,
   * NORMAL for netMoneyDef, and one symbol, system or specified rate mode for each of the last
   * three.
   */
  public OELogViewItem commPlusFees = new OEFormatLogViewItem(65122, OrderEntryStrings.LABEL_COMMISSION_PLUS_FEES,
                                                              doubleRenderer, RB.getString("account.view.label.net.money.defaultCodeString"), OEFieldPrice.FxRateMode.NO_CONVERSION);
  public OELogViewItem otherFees = new OEFormatLogViewItem(65121, OrderEntryStrings.LABEL_OTHER_FEES,
                                                           doubleRenderer, RB.getString("account.view.label.net.money.defaultCodeString"), OEFieldPrice.FxRateMode.NO_CONVERSION);
  public OELogViewItem netMoneyDef = new OEFormatLogViewItem(65463, RB.getString("account.view.label.net.money.default"),
                                                             doubleRenderer, null, OEFieldPrice.FxRateMode.NORMAL);
  public OELogViewItem netMoneySymbol = new OEFormatLogViewItem(65117, RB.getString("account.view.label.net.money.local"),
                                                                doubleRenderer, RB.getString("account.view.label.net.money.defaultCodeString"), OEFieldPrice.FxRateMode.USE_SYMBOL_CURRENCY_RATE);
  public OELogViewItem netMoneySystem = new OEFormatLogViewItem(65118, RB.getString("account.view.label.net.money.base"),
                                                                doubleRenderer, RB.getString("account.view.label.net.money.defaultCodeString"), OEFieldPrice.FxRateMode.USE_SYSTEM_CURRENCY_RATE);
  public OELogViewItem netMoneySettleCurr = new OEFormatLogViewItem(65119, RB.getString("account.view.label.net.money.settleCurr"),
                                                                    doubleRenderer, RB.getString("account.view.label.net.money.defaultCodeString"), OEFieldPrice.FxRateMode.USE_SPECIFIED_RATE);

  /**
   * Columns from settleDateAB to settleFxRate use literal English labels, not bundle lookups.
   * settleCurrency reads 1216, the same ID settlementCurrency reads later under an RB label.
   */
  public OELogViewItem settleDateAB = new OELogViewItem(1221, "Settle Date", dateRenderer);
  public OELogViewItem originalAvgPrice = new OELogViewItem(1222, "OrigAvgPx", baseCurrencyPriceRenderer);
  public OELogViewItem headInst = new OELogViewItem(1558, "Head Inst", stringRenderer);
  public OELogViewItem executedCurrency = new OELogViewItem(1213, "Exec Currency", stringRenderer);
  public OELogViewItem commissionCurrency = new OELogViewItem(1212, "Comm Currency", stringRenderer);
  public OELogViewItem otherFeeCurrency = new OELogViewItem(1214, "Fee Currency", stringRenderer);
  public OELogViewItem settleCurrency = new OELogViewItem(1216, "Settle Currency", stringRenderer);
  public OELogViewItem settleFxRate = new OELogViewItem(1217, "Settle FX Rate", stringRenderer);
  /**
   * Market data columns with RB labels. changePercent and changePercentPlus pass 3 as the third
   * integer, while the others here pass 0. volume uses longRenderer and no alignment hint.
   */
  public OELogViewItem vwapTerm = new MDLogViewItem(48914, 3858, 0, RB.getString("account.view.label.position.vwap"), doubleRenderer, AlignmentHint.DECIMAL);
  public OELogViewItem highPrice = new MDLogViewItem(45160, 104, 0, RB.getString("account.view.label.position.high"), doubleRenderer, AlignmentHint.DECIMAL);
  public OELogViewItem lowPrice = new MDLogViewItem(45164, 108, 0, RB.getString("account.view.label.position.low"), doubleRenderer, AlignmentHint.DECIMAL);
  public OELogViewItem net = new MDLogViewItem(48901, 3845, 0, RB.getString("account.view.label.position.net"), doubleRenderer, AlignmentHint.DECIMAL);
  public OELogViewItem volume = new MDLogViewItem(45174, 118, 0, RB.getString("account.view.label.position.volume"), longRenderer);
  public OELogViewItem changePercent = new MDLogViewItem(48903, 3847, 3, RB.getString("account.view.label.position.changepercent"), doubleRenderer, AlignmentHint.DECIMAL);
  public OELogViewItem changePercentPlus = new MDLogViewItem(48994, 3938, 3, RB.getString("account.view.label.position.changepercentplus"), doubleRenderer, AlignmentHint.DECIMAL);

  /**
   * bunchID reads 85 with longRenderer. bunchingID further down is a separate column reading 822
   * as a string.
   */
  public OELogViewItem bunchID = new OELogViewItem(85, OrderEntryStrings.LABEL_BUNCH_ID, longRenderer);

  // Multi-currency fields
  public OEFormatLogViewItem currencyLast = new OEFormatLogViewItem(65408, RB.getString("account.view.label.currency.last"), doubleRenderer, AlignmentHint.DECIMAL);
  /**
   * The currency quote columns are declared with the subclass type OEFormatLogViewItem, so callers
   * can reach members of that subclass without a cast. These first ones use the overload with an
   * AlignmentHint.
   */
  public OEFormatLogViewItem currencyBid = new OEFormatLogViewItem(65409, RB.getString("account.view.label.currency.bid"), doubleRenderer, AlignmentHint.DECIMAL);
  public OEFormatLogViewItem currencyAsk = new OEFormatLogViewItem(65410, RB.getString("account.view.label.currency.ask"), doubleRenderer, AlignmentHint.DECIMAL);
  public OEFormatLogViewItem currencyMid = new OEFormatLogViewItem(65438, RB.getString("account.view.label.currency.mid"), doubleRenderer, AlignmentHint.DECIMAL);
  public OEFormatLogViewItem currencyPClose = new OEFormatLogViewItem(65439, RB.getString("account.view.label.currency.pclose"), doubleRenderer, AlignmentHint.DECIMAL);
  /**
   * currency is a plain OELogViewItem reading 348 as a string, between the formatted currency
   * columns.
   */
  public OELogViewItem currency = new OELogViewItem(348, RB.getString("account.view.label.currency"), stringRenderer);
  /**
   * These three pass a second ID or ID array: entryPriceID1s, the single ID 62, and averages. That
   * mirrors the base-currency entry, exit and average price columns, but uses
   * currencyPriceRenderer.
   */
  public OEFormatLogViewItem currencyEntryPrice = new OEFormatLogViewItem(65427, entryPriceID1s, RB.getString("account.view.label.currency.entry.price"), currencyPriceRenderer);
  public OEFormatLogViewItem currencyExitPrice = new OEFormatLogViewItem(65428, 62, RB.getString("account.view.label.currency.exit.price"), currencyPriceRenderer);
  public OEFormatLogViewItem currencyAveragePrice = new OEFormatLogViewItem(65429, averages, RB.getString("account.view.label.currency.average.price"), currencyPriceRenderer);
  /**
   * Currency market value, P&L, cost, net price and net money columns use the three-argument
   * overload with currencyPriceRenderer.
   */
  public OEFormatLogViewItem currencyMarketValue = new OEFormatLogViewItem(65040, RB.getString("account.view.label.currency.market.value"), currencyPriceRenderer);
  public OEFormatLogViewItem currencyPLDay = new OEFormatLogViewItem(65061, RB.getString("account.view.label.currency.pandl.day"), currencyPriceRenderer);
  public OEFormatLogViewItem currencyPL = new OEFormatLogViewItem(65062, RB.getString("account.view.label.currency.pandl"), currencyPriceRenderer);
  public OEFormatLogViewItem currencyCostProceeds = new OEFormatLogViewItem(65064, RB.getString("account.view.label.currency.cost.proceed"), currencyPriceRenderer);
  public OEFormatLogViewItem currencyNetPrice = new OEFormatLogViewItem(65065, RB.getString("account.view.label.currency.net.price"), currencyPriceRenderer);
  public OEFormatLogViewItem currencyNetMoney = new OEFormatLogViewItem(65066, RB.getString("account.view.label.currency.net.money"), currencyPriceRenderer);
  /**
   * Symbology and peg type columns repeat their ID twice and each has its own renderer.
   */
  public OELogViewItem preferredSymbol = new OELogViewItem(571, 571, RB.getString("account.view.label.symbol.preferred.symbology"), preferredSymbolRenderer);
  public OELogViewItem occSymbol = new OELogViewItem(61734, 61734, RB.getString("account.view.label.symbol.occ.symbology"), occSymbolRenderer);
  public OELogViewItem pegType = new OELogViewItem(65411, 65411, RB.getString("account.view.label.peg.type"), pegtypeRenderer);
  /**
   * Client type, discretion, description, trailing, allocation notes and leveling columns read
   * single IDs as strings, with RB labels.
   */
  public OELogViewItem clientType = new OELogViewItem(505, RB.getString("field.label.client.type"), stringRenderer);
  public OELogViewItem discretionary = new OELogViewItem(507, RB.getString("field.label.discretion"), stringRenderer);
  public OELogViewItem description = new OELogViewItem(508, RB.getString("field.label.description"), stringRenderer);
  public OELogViewItem trailingField = new OELogViewItem(383, RB.getString("account.view.label.trailing.field"), stringRenderer);
  public OELogViewItem allocNotesField = new OELogViewItem(1232, RB.getString("account.view.label.allocnotes.field"), stringRenderer);
  public OELogViewItem levelingDirty = new OELogViewItem(65097, RB.getString("allocate.levelingdirty"), stringRenderer);
  /**
   * Exchange, ID source and security ID repeat their ID twice and use stringRenderer.
   */
  public OELogViewItem exchange = new OELogViewItem(29, 29, RB.getString("account.view.label.exchange"), stringRenderer);
  public OELogViewItem idSource = new OELogViewItem(440, 440, RB.getString("account.view.label.id.source.field"), stringRenderer);
  public OELogViewItem securityID = new OELogViewItem(441, 441, RB.getString("account.view.label.security.id.field"), stringRenderer);
  /**
   * The alternate security-ID columns all pass 571 second and symbolAltIDRenderer, with left
   * alignment. They differ in the first ID and the label, so those are the only constructor
   * arguments that tell them apart.
   */
  public OELogViewItem tickerID = new OELogViewItem(65440, 571, RB.getString("account.view.label.ticker.id.field"), symbolAltIDRenderer, AlignmentHint.LEFT);
  public OELogViewItem SEDOL_ID = new OELogViewItem(65441, 571, RB.getString("account.view.label.sedol.id.field"), symbolAltIDRenderer, AlignmentHint.LEFT);
  public OELogViewItem GLA_ID = new OELogViewItem(65442, 571, RB.getString("account.view.label.gla.id.field"), symbolAltIDRenderer, AlignmentHint.LEFT);
  public OELogViewItem CUSIP_ID = new OELogViewItem(65443, 571, RB.getString("account.view.label.cusip.id.field"), symbolAltIDRenderer, AlignmentHint.LEFT);
  public OELogViewItem FIGI_ID = new OELogViewItem(64790, 571, RB.getString("account.view.label.figi.id.field"), symbolAltIDRenderer, AlignmentHint.LEFT);
  public OELogViewItem RIC_ID = new OELogViewItem(65444, 571, RB.getString("account.view.label.ric.id.field"), symbolAltIDRenderer, AlignmentHint.LEFT);
  public OELogViewItem ISIN_ID = new OELogViewItem(65445, 571, RB.getString("account.view.label.isin.id.field"), symbolAltIDRenderer, AlignmentHint.LEFT);
  public OELogViewItem BLOOMBERG_ID = new OELogViewItem(65455, 571, RB.getString("account.view.label.bloom.id.field"), symbolAltIDRenderer, AlignmentHint.LEFT);
  /**
   * MD_Source reads 4151 as market data text.
   */
  public OELogViewItem MD_Source = new MDLogViewItem(49207, 4151, 0, RB.getString("account.view.label.md.source.field"), stringRenderer);

  /**
   * instrumentType reads 1344. instType further down is a market data column with the same
   * LABEL_INST_TYPE label but IDs 65100 and 3905.
   */
  public OELogViewItem instrumentType = new OELogViewItem(1344, OrderEntryStrings.LABEL_INST_TYPE, stringRenderer);
  /**
   * OELogViewItemWithMD columns, mostly repeating one ID twice with an integer quote renderer.
   * openAveragePrice passes 24836 then 24601, and openQty passes 24846 with the positions array.
   */
  public OELogViewItem pendingNetQty = new OELogViewItemWithMD(24832, 24832, RB.getString("account.view.label.pending.net.qty"), qwTableIntegerRenderer);
  public OELogViewItem pendingLongQty = new OELogViewItemWithMD(24833, 24833, RB.getString("account.view.label.pending.long.qty"), qwTableIntegerRenderer);
  public OELogViewItem pendingShortQty = new OELogViewItemWithMD(24834, 24834, RB.getString("account.view.label.pending.short.qty"), qwTableIntegerRenderer);
  public OELogViewItem pendingSellQty = new OELogViewItemWithMD(24835, 24835, RB.getString("account.view.label.pending.sell.qty"), qwTableIntegerRenderer);
  public OELogViewItem openAveragePrice = new OELogViewItemWithMD(24836, 24601, RB.getString("account.view.label.price.average.open"), qwTableDoubleRenderer);
  public OELogViewItem openQty = new OELogViewItemWithMD(24846, positions, RB.getString("account.view.label.open.qty"), qwTableIntegerRenderer, AlignmentHint.RIGHT);
  public OELogViewItem mmLongPositionDay = new OELogViewItemWithMD(24839, 24839, RB.getString("account.view.label.position.long.day"), qwTableIntegerRenderer);
  public OELogViewItem mmShortPositionDay = new OELogViewItemWithMD(24840, 24840, RB.getString("account.view.label.position.short.day"), qwTableIntegerRenderer);
  public OELogViewItem mmSoldPosition = new OELogViewItemWithMD(24841, 24841, RB.getString("account.view.label.position.sold.day"), qwTableIntegerRenderer);
  public OELogViewItem netQuantity = new OELogViewItemWithMD(24842, 24842, RB.getString("account.view.label.day.net.qty"), qwTableIntegerRenderer);
  public OELogViewItem grossLongQuantity = new OELogViewItemWithMD(24661, 24661, RB.getString("account.view.label.day.grosslong.qty"), qwTableIntegerRenderer);
  public OELogViewItem accountLongQuantity = new OELogViewItemWithMD(24662, 24662, RB.getString("account.view.label.day.accountlong.qty"), qwTableIntegerRenderer);
  public OELogViewItem accountPendingSellQuantity = new OELogViewItemWithMD(24664, 24664, RB.getString("account.view.label.day.accountsell.qty"), qwTableIntegerRenderer);
  public OELogViewItem accountPendingShortQuantity = new OELogViewItemWithMD(24665, 24665, RB.getString("account.view.label.day.accountshort.qty"), qwTableIntegerRenderer);
  public OELogViewItem exposedNetQuantity = new OELogViewItemWithMD(65532, 65532, RB.getString("account.view.label.exposed.net.qty"), qwTableIntegerRenderer);
  /**
   * longAveragePriceDay adds decimal alignment. shortAveragePriceDay and sellAveragePriceDay on
   * the next lines pass none.
   */
  public OELogViewItem longAveragePriceDay = new OELogViewItemWithMD(24845, 24845, RB.getString("account.view.label.price.average.long.day"), qwTableDoubleRenderer, AlignmentHint.DECIMAL);
  public OELogViewItem shortAveragePriceDay = new OELogViewItemWithMD(24844, 24844, RB.getString("account.view.label.price.average.short.day"), qwTableDoubleRenderer);
  public OELogViewItem sellAveragePriceDay = new OELogViewItemWithMD(24843, 24843, RB.getString("account.view.label.price.average.sell.day"), qwTableDoubleRenderer);
  /**
   * netAveragePrice is the only column using qwTableNetAveRenderer.
   */
  public OELogViewItem netAveragePrice = new OELogViewItemWithMD(24838, 24838, RB.getString("account.view.label.price.average.net"), qwTableNetAveRenderer);
  /**
   * Original quantity and the two percent columns repeat their IDs. The percent columns read 24639
   * and 24640 with percentRenderer.
   */
  public OELogViewItem posOriginalQuantity = new OELogViewItem(24638, 24638, OrderEntryStrings.LABEL_QUANTITY_ORIGINAL, longRenderer);
  public OELogViewItem percentComplete = new OELogViewItem(24639, 24639, RB.getString("account.view.label.percent.complete"), percentRenderer);
  public OELogViewItem percentFilled = new OELogViewItem(24640, 24640, RB.getString("account.view.label.percent.filled"), percentRenderer);
  // OATS support
  public OELogViewItem oatsReceivedTime = new OELogViewItem(595, 595, RB.getString("account.view.label.oats.receivedTime"), stringRenderer);
  /**
   * Passes 596 together with the six-entry oatInstructions array.
   */
  public OELogViewItem oatsInstructions = new OELogViewItem(596, oatInstructions, RB.getString("account.view.label.oats.instructions"), oatsInstructionRenderer);

  /**
   * Each derived analytics column gets a one-entry source array declared just above it. Keep each
   * array above its column, since the initializer names it directly.
   */
  public int[] deltaVolIds = new int[]{80};
  public OELogViewItem povAct = new DerivedAnalyticsLogViewItem(65493, deltaVolIds, OrderEntryStrings.LABEL_POV_ACT, doubleRenderer);
  public int[] deltaVolMarkIds = new int[]{81};
  public OELogViewItem povActMark = new DerivedAnalyticsLogViewItem(65039, deltaVolMarkIds, OrderEntryStrings.LABEL_POV_ACT_MARK, doubleRenderer);

  /**
   * The commission cents-per-share, flat fee and basis-point columns read 92, 93 and 894 with
   * doubleRenderer.
   */
  public OELogViewItem commissionCentsPer = new OELogViewItem(92, OrderEntryStrings.LABEL_COMMISSION_CENTS_PER_SHARE, doubleRenderer);
  public OELogViewItem commissionFlatFee = new OELogViewItem(93, OrderEntryStrings.LABEL_COMMISSION_FLAT_FEE, doubleRenderer);
  public OELogViewItem commissionBasisPts = new OELogViewItem(894, OrderEntryStrings.LABEL_COMMISSION_BASIS_PTS, doubleRenderer);
  /**
   * contrSize uses the MDLogViewItem overload taking an ID array; contrUnits and instType use
   * single source IDs.
   */
  public OELogViewItem contrSize = new MDLogViewItem(65098, contractSizeIds, 0, OrderEntryStrings.LABEL_CONTR_SIZE, longRenderer);
  public OELogViewItem contrUnits = new MDLogViewItem(65099, 1798, 0, OrderEntryStrings.LABEL_CONTR_UNITS, longRenderer);
  public OELogViewItem instType = new MDLogViewItem(65100, 3905, 0, OrderEntryStrings.LABEL_INST_TYPE, stringRenderer);
  /**
   * SSXRestriction and SSXTest both pass 1800 as their second ID but differ in first ID (65111
   * versus 65126), label and renderer.
   */
  public OELogViewItem tradingStatus = new MDLogViewItem(65110, 1799, 0, RB.getString("field.label.trading.status"), qwTableTradingStatusRenderer);
  public OELogViewItem SSXRestriction = new MDLogViewItem(65111, 1800, 0, RB.getString("field.label.SSX.Restriction"), qwSSXRestrictStatusRenderer);
  public OELogViewItem SSXTest = new MDLogViewItem(65126, 1800, 0, RB.getString("field.label.SSX.Test"), ssxTestStatusRenderer);

  // User custom fields
  public OELogViewItem custom00 = new OELogViewItem(260, OrderEntryStrings.LABEL_CUSTOM00, stringRenderer);
  /**
   * Custom columns follow a fixed numbering: customNN reads 260 plus NN, so custom11 reads 271 and
   * custom39 reads 299. ID 271 is also read by targetRefID under a different label.
   */
  public OELogViewItem custom01 = new OELogViewItem(261, OrderEntryStrings.LABEL_CUSTOM01, stringRenderer);
  public OELogViewItem custom02 = new OELogViewItem(262, OrderEntryStrings.LABEL_CUSTOM02, stringRenderer);
  public OELogViewItem custom03 = new OELogViewItem(263, OrderEntryStrings.LABEL_CUSTOM03, stringRenderer);
  public OELogViewItem custom04 = new OELogViewItem(264, OrderEntryStrings.LABEL_CUSTOM04, stringRenderer);
  public OELogViewItem custom05 = new OELogViewItem(265, OrderEntryStrings.LABEL_CUSTOM05, stringRenderer);
  public OELogViewItem custom06 = new OELogViewItem(266, OrderEntryStrings.LABEL_CUSTOM06, stringRenderer);
  public OELogViewItem custom07 = new OELogViewItem(267, OrderEntryStrings.LABEL_CUSTOM07, stringRenderer);
  public OELogViewItem custom08 = new OELogViewItem(268, OrderEntryStrings.LABEL_CUSTOM08, stringRenderer);
  public OELogViewItem custom09 = new OELogViewItem(269, OrderEntryStrings.LABEL_CUSTOM09, stringRenderer);
  public OELogViewItem custom10 = new OELogViewItem(270, OrderEntryStrings.LABEL_CUSTOM10, stringRenderer);
  public OELogViewItem custom11 = new OELogViewItem(271, OrderEntryStrings.LABEL_CUSTOM11, stringRenderer);
  public OELogViewItem custom12 = new OELogViewItem(272, OrderEntryStrings.LABEL_CUSTOM12, stringRenderer);
  public OELogViewItem custom13 = new OELogViewItem(273, OrderEntryStrings.LABEL_CUSTOM13, stringRenderer);
  public OELogViewItem custom14 = new OELogViewItem(274, OrderEntryStrings.LABEL_CUSTOM14, stringRenderer);
  public OELogViewItem custom15 = new OELogViewItem(275, OrderEntryStrings.LABEL_CUSTOM15, stringRenderer);
  public OELogViewItem custom16 = new OELogViewItem(276, OrderEntryStrings.LABEL_CUSTOM16, stringRenderer);


  public OELogViewItem custom18 = new OELogViewItem(278, OrderEntryStrings.LABEL_CUSTOM18, stringRenderer);
  public OELogViewItem custom19 = new OELogViewItem(279, OrderEntryStrings.LABEL_CUSTOM19, stringRenderer);
  public OELogViewItem custom20 = new OELogViewItem(280, OrderEntryStrings.LABEL_CUSTOM20, stringRenderer);
  public OELogViewItem custom21 = new OELogViewItem(281, OrderEntryStrings.LABEL_CUSTOM21, stringRenderer);
  public OELogViewItem custom22 = new OELogViewItem(282, OrderEntryStrings.LABEL_CUSTOM22, stringRenderer);
  public OELogViewItem custom23 = new OELogViewItem(283, OrderEntryStrings.LABEL_CUSTOM23, stringRenderer);
  public OELogViewItem custom24 = new OELogViewItem(284, OrderEntryStrings.LABEL_CUSTOM24, stringRenderer);
  public OELogViewItem custom25 = new OELogViewItem(285, OrderEntryStrings.LABEL_CUSTOM25, stringRenderer);
  public OELogViewItem custom26 = new OELogViewItem(286, OrderEntryStrings.LABEL_CUSTOM26, stringRenderer);
  public OELogViewItem custom27 = new OELogViewItem(287, OrderEntryStrings.LABEL_CUSTOM27, stringRenderer);
  public OELogViewItem custom28 = new OELogViewItem(288, OrderEntryStrings.LABEL_CUSTOM28, stringRenderer);
  public OELogViewItem custom29 = new OELogViewItem(289, OrderEntryStrings.LABEL_CUSTOM29, stringRenderer);
  public OELogViewItem custom30 = new OELogViewItem(290, OrderEntryStrings.LABEL_CUSTOM30, stringRenderer);
  public OELogViewItem custom31 = new OELogViewItem(291, OrderEntryStrings.LABEL_CUSTOM31, stringRenderer);
  public OELogViewItem custom32 = new OELogViewItem(292, OrderEntryStrings.LABEL_CUSTOM32, stringRenderer);
  public OELogViewItem custom33 = new OELogViewItem(293, OrderEntryStrings.LABEL_CUSTOM33, stringRenderer);
  public OELogViewItem custom34 = new OELogViewItem(294, OrderEntryStrings.LABEL_CUSTOM34, stringRenderer);
  public OELogViewItem custom35 = new OELogViewItem(295, OrderEntryStrings.LABEL_CUSTOM35, stringRenderer);
  public OELogViewItem custom36 = new OELogViewItem(296, OrderEntryStrings.LABEL_CUSTOM36, stringRenderer);
  public OELogViewItem custom37 = new OELogViewItem(297, OrderEntryStrings.LABEL_CUSTOM37, stringRenderer);
  public OELogViewItem custom38 = new OELogViewItem(298, OrderEntryStrings.LABEL_CUSTOM38, stringRenderer);
  public OELogViewItem custom39 = new OELogViewItem(299, OrderEntryStrings.LABEL_CUSTOM39, stringRenderer);

  /**
   * cbid, cask and cmid are market data columns. cbid's second ID, 110, is also the last entry of
   * times and exitTimes.
   */
  public OELogViewItem cbid = new MDLogViewItem(65449, 110, 0, RB.getString("account.view.label.cbid"), doubleRenderer);
  public OELogViewItem cask = new MDLogViewItem(65450, 109, 0, RB.getString("account.view.label.cask"), doubleRenderer);
  public OELogViewItem cmid = new MDLogViewItem(65451, 3887, 0, RB.getString("account.view.label.cmid"), doubleRenderer);
  /**
   * Multi-leg and pair columns. legNum uses longRenderer, the rest stringRenderer, and pairSymbol
   * reads the pairSymbolIds array.
   */
  public OELogViewItem legCount = new OELogViewItem(678, RB.getString("account.view.label.leg.count"), stringRenderer);
  public OELogViewItem legNum = new OELogViewItem(682, RB.getString("account.view.label.leg.num"), longRenderer);
  public OELogViewItem parentID = new OELogViewItem(684, RB.getString("account.view.label.parent.id"), stringRenderer);
  public OELogViewItem parentInfo = new OELogViewItem(683, RB.getString("account.view.label.parent.info"), stringRenderer);
  public OELogViewItem pairID = new OELogViewItem(842, RB.getString("account.view.label.pair.id"), stringRenderer);
  public OELogViewItem pairSymbol = new OELogViewItem(pairSymbolIds, RB.getString("account.view.label.pair.symbol"), stringRenderer);
  // Team order fields
  public OELogViewItem targetAssignedQuantity = new OELogViewItem(36866, OrderEntryStrings.TARGET_ASSIGNED_QUANTITY, stringRenderer);
  /**
   * Team order target columns with OrderEntryStrings labels. targetAssignedQuantity is rendered as
   * a string while targetUnassignedQuantity uses longRenderer.
   */
  public OELogViewItem targetUnassignedQuantity = new OELogViewItem(36867, OrderEntryStrings.TARGET_UNASSIGNED_QUANTITY, longRenderer);
  public OELogViewItem targetTotalAvePrice = new OELogViewItem(36870, OrderEntryStrings.TARGET_TOTAL_AVERAGE_PRICE, doubleRenderer);
  public OELogViewItem targetRefID = new OELogViewItem(271, OrderEntryStrings.TARGET_REF_ID, stringRenderer);
  public OELogViewItem targetID = new OELogViewItem(36903, OrderEntryStrings.TARGET_ID, longRenderer);
  /**
   * reject and accept pair their own button renderers with buttonEditor. The three select columns
   * share ID 61728 and label but pick different checkbox renderer and editor pairs.
   */
  public OELogViewItem reject = new OELogViewItem(61726, 61726, RB.getString("account.view.label.reject"), rejectbuttonRenderer, buttonEditor);
  public OELogViewItem accept = new OELogViewItem(61727, 61727, RB.getString("account.view.label.accept"), acceptbuttonRenderer, buttonEditor);
  public OELogViewItem select = new OELogViewItem(61728, 61728, RB.getString("account.view.label.select"), selectbuttonRenderer, checkBoxEditor);
  public OELogViewItem selectSimple = new OELogViewItem(61728, 61728, RB.getString("account.view.label.select"), simpleSelectButtonRenderer, checkBoxEditor);
  public OELogViewItem selectExecTracking = new OELogViewItem(61728, 61728, RB.getString("account.view.label.select"), execTrackingCheckBoxRenderer, execTrackingCheckBoxEditor);
  /**
   * targetIDStr shares the TARGET_ID label with targetID but reads 194 as a string instead of
   * 36903 as a long.
   */
  public OELogViewItem targetIDStr = new OELogViewItem(194, OrderEntryStrings.TARGET_ID, stringRenderer);
  public OELogViewItem targetChangeInfo = new OELogViewItem(65535, RB.getString("target.field.change.info"), stringRenderer);
  /**
   * Target shares and price read 22 and 61, the same IDs as the order quantity and entry price
   * columns, with RB target labels.
   */
  public OELogViewItem targetShares = new OELogViewItem(22, RB.getString("target.field.shares"), longRenderer, AlignmentHint.RIGHT);
  public OELogViewItem targetPrice = new OELogViewItem(61, RB.getString("target.field.price"), doubleRenderer, AlignmentHint.DECIMAL);
  /**
   * Only targetReplaceRequestStatus uses replaceRequestStatusRenderer.
   */
  public OELogViewItem targetReplaceRequestStatus = new OELogViewItem(65533, RB.getString("target.field.replace.request.status"), replaceRequestStatusRenderer, AlignmentHint.LEFT);
  public OELogViewItem targetReplaceRequestInstruction = new OELogViewItem(45, RB.getString("target.field.replace.request.instruction"), stringRenderer, AlignmentHint.LEFT);
  /**
   * Portfolio and trade-attribute target columns read single IDs. targetUrgency alone uses
   * urgencyRenderer.
   */
  public OELogViewItem portfolio = new OELogViewItem(717, RB.getString("target.field.portfolio"), stringRenderer);
  public OELogViewItem targetUrgency = new OELogViewItem(277, RB.getString("target.field.urgency"), urgencyRenderer);
  public OELogViewItem targetTradeRationale = new OELogViewItem(1666, RB.getString("target.field.tradeRationale"), stringRenderer);
  public OELogViewItem targetPortfolioRefId = new OELogViewItem(1672, RB.getString("target.field.portfolioRefId"), stringRenderer);
  public OELogViewItem targetUserStrategy = new OELogViewItem(1668, RB.getString("target.field.userStrategy"), stringRenderer);
  public OELogViewItem targetReasonCode = new OELogViewItem(1669, RB.getString("target.field.reasonCode"), stringRenderer);
  public OELogViewItem targetManager = new OELogViewItem(1667, RB.getString("target.field.manager"), stringRenderer);
  public OELogViewItem targetFund = new OELogViewItem(1670, RB.getString("target.field.fund"), stringRenderer);

  /**
   * Broker and platform execution ID columns read 218, 219, 443 and 444 as strings.
   */
  public OELogViewItem brokerExecID = new OELogViewItem(218, RB.getString("field.label.testing.BEID"), stringRenderer);
  public OELogViewItem brokerExecRefID = new OELogViewItem(219, RB.getString("field.label.testing.BERID"), stringRenderer);
  public OELogViewItem rentazoExecID = new OELogViewItem(443, RB.getString("field.label.testing.NEID"), stringRenderer);
  public OELogViewItem rentazoExecRefID = new OELogViewItem(444, RB.getString("field.label.testing.NERID"), stringRenderer);

  // Basket columns
  public OELogViewItem basketWaveID = new OELogViewItem(215, RB.getString("account.view.label.execution.wave.id"), stringRenderer);
  /**
   * basketID reads 543.
   */
  public OELogViewItem basketID = new OELogViewItem(543, RB.getString("account.view.label.basket.id"), stringRenderer);
  // Average difference columns
  public OELogViewItem priceDifference = new OELogViewItem(65046, RB.getString("account.view.label.difference.price"), baseCurrencyPriceRenderer);
  /**
   * The price difference column uses baseCurrencyPriceRenderer and the bps difference
   * doubleRenderer.
   */
  public OELogViewItem bpsDifference = new OELogViewItem(65047, RB.getString("account.view.label.difference.bps"), doubleRenderer);

  public OELogViewItem bunchingID = new OELogViewItem(822, RB.getString("account.view.label.bunching.id"), stringRenderer);

  /**
   * Clearing broker and settlement columns. settlementType is the only column given
   * settlementTypeRenderer.
   */
  public OELogViewItem clearingBroker = new OELogViewItem(826, RB.getString("account.view.label.clearing.broker"), stringRenderer);
  public OELogViewItem settlementCurrency = new OELogViewItem(1216, RB.getString("account.view.label.settlement.currency"), stringRenderer);
  public OELogViewItem settlementType = new OELogViewItem(1302, RB.getString("account.view.label.settlement.type"), settlementTypeRenderer);

  // Auto-borrow locate fields
  public OELogViewItem autoBorrowLocateId = new OELogViewItem(983, OrderEntryStrings.AUTO_BORROW_LOCATE_ID, stringRenderer);
  /**
   * Auto-borrow columns read locate IDs as strings, quantities with longRenderer and the rate with
   * doubleRenderer.
   */
  public OELogViewItem autoBorrowRootLocateId = new OELogViewItem(978, OrderEntryStrings.AUTO_BORROW_ROOT_LOCATE_ID, stringRenderer);
  public OELogViewItem autoBorrowLoanRefId = new OELogViewItem(984, OrderEntryStrings.AUTO_BORROW_LOAN_REF_ID, stringRenderer);
  public OELogViewItem autoBorrowRequestedQuantity = new OELogViewItem(1594, OrderEntryStrings.AUTO_BORROW_REQUESTED_QUANT, longRenderer);
  public OELogViewItem autoBorrowApprovedQuantity = new OELogViewItem(1595, OrderEntryStrings.AUTO_BORROW_APPROVED_QUANT, longRenderer);
  public OELogViewItem autoBorrowRate = new OELogViewItem(1596, OrderEntryStrings.AUTO_BORROW_RATE, doubleRenderer);

  /**
   * companyName reads 11 as a plain column. companyDescription below reads descriptionIds through
   * MDLogViewItem.
   */
  public OELogViewItem companyName = new OELogViewItem(11, RB.getString("account.view.label.companyName"), stringRenderer);
  public OELogViewItem p2close = new MDLogViewItem(57064, 12008, 0, OrderEntryStrings.LABEL_P2CLOSE, doubleRenderer);
  public OELogViewItem volAvePercent = new MDLogViewItem(57095, 3854, 0, OrderEntryStrings.LABEL_VOL_AVE_PERCENT, longRenderer);
  public OELogViewItem companyDescription = new MDLogViewItem(45192, descriptionIds, 0, OrderEntryStrings.LABEL_DESCRIPTION, stringRenderer);
  /**
   * countryCode and countryFlag are declared with the MDLogViewItem type rather than
   * OELogViewItem, and read consecutive source IDs 3922 and 3921.
   */
  public MDLogViewItem countryCode = new MDLogViewItem(48978, 3922, 0, OrderEntryStrings.COUNTRY_CODE, stringRenderer);
  public MDLogViewItem countryFlag = new MDLogViewItem(48977, 3921, 0, OrderEntryStrings.COUNTRY_FLAG, countryFlagRenderer);
  /**
   * CMTA, user name reference, counterparty and bundle group columns. contraBroker uses a literal
   * label.
   */
  public OELogViewItem cmta = new OELogViewItem(803, OrderEntryStrings.LABEL_CMTA, stringRenderer);
  public OELogViewItem userNameRef = new OELogViewItem(891, OrderEntryStrings.LABEL_USER_NAME_REF, stringRenderer);
  public OELogViewItem contraBroker = new OELogViewItem(775, "CounterParty", stringRenderer);
  public OELogViewItem bundledGroupID = new OELogViewItem(838, RB.getString("account.view.label.bundle.group.id"), stringRenderer);

  // FX fields
  public OELogViewItem fxCcy = new OELogViewItem(1118, RB.getString("account.view.label.fxCcy"), stringRenderer);
  /**
   * FX columns read single IDs with RB labels. Amounts use doubleRenderer and currency codes
   * stringRenderer.
   */
  public OELogViewItem fxCcyAmount = new OELogViewItem(1119, RB.getString("account.view.label.fxCcyAmount"), doubleRenderer);
  public OELogViewItem fxContraCcy = new OELogViewItem(1102, RB.getString("account.view.label.fxContraCcy"), stringRenderer);
  public OELogViewItem fxContraAmount = new OELogViewItem(1104, RB.getString("account.view.label.fxContraAmount"), doubleRenderer);
  public OELogViewItem tenor = new OELogViewItem(1103, RB.getString("account.view.label.tenor"), stringRenderer);
  public int[] dealRateIds = new int[]{1115, 1107};
  /**
   * The first argument is taken from dealRateIds[0], which evaluates to 1115, so it stays in step
   * with the array's first entry. dealRateIds must stay declared above this line.
   */
  public OELogViewItem fxDealRate = new OELogViewItem(dealRateIds[0], dealRateIds, RB.getString("account.view.label.fxDealRate"), ccyRateRenderer);
  public OELogViewItem settlementDate = new OELogViewItem(1105, RB.getString("account.view.label.settlementDate"), settlementDateRenderer);
  /**
   * fxSpotRate uses currencyPriceRenderer rather than ccyRateRenderer, which fxDealRate uses.
   */
  public OELogViewItem fxSpotRate = new OELogViewItem(1106, RB.getString("account.view.label.fxSpotRate"), currencyPriceRenderer);
  public OELogViewItem fwdPoints = new OELogViewItem(1109, RB.getString("account.view.label.fwdPoints"), doubleRenderer);
  public OELogViewItem levelTwoMarkup = new OELogViewItem(1114, RB.getString("account.view.label.levelTwoMarkup"), doubleRenderer);
  public OELogViewItem fxType = new OELogViewItem(1133, RB.getString("account.view.label.fxType"), fxTypeRenderer);
  /**
   * fixingDate and settleDateAB both use dateRenderer.
   */
  public OELogViewItem fixingDate = new OELogViewItem(1705, RB.getString("account.view.label.fixingDate"), dateRenderer);
  // Original initial market values
  public OELogViewItem origInitVWAPNum = new OELogViewItem(41012, RB.getString("account.view.label.origInitVWAPNum"), doubleRenderer);
  /**
   * Original initial market value columns read consecutive IDs 41012 to 41018. The volume column
   * uses longRenderer and the rest doubleRenderer.
   */
  public OELogViewItem origInitVWAPDen = new OELogViewItem(41013, RB.getString("account.view.label.origInitVWAPDen"), doubleRenderer);
  public OELogViewItem origInitBid = new OELogViewItem(41014, RB.getString("account.view.label.origInitBid"), doubleRenderer);
  public OELogViewItem origInitAsk = new OELogViewItem(41015, RB.getString("account.view.label.origInitAsk"), doubleRenderer);
  public OELogViewItem origInitLast = new OELogViewItem(41016, RB.getString("account.view.label.origInitLast"), doubleRenderer);
  public OELogViewItem origInitMid = new OELogViewItem(41017, RB.getString("account.view.label.origInitMid"), doubleRenderer);
  public OELogViewItem origInitVol = new OELogViewItem(41018, RB.getString("account.view.label.origInitVol"), longRenderer);

  //Analytics Support
  public OELogViewItem anaVwapTerm = new AnalyticsLogViewItem(AnalyticsField.createFieldDef(84, RB.getString("account.view.label.vwapTerm"),
                                                              40997, AnalyticsField.EVENT_TYPE.RESPONSE))
  {{
      // Runs in an anonymous subclass's instance initializer, after the AnalyticsLogViewItem
      // constructor has finished. Setting the editor to null and the renderer name here therefore
      // replaces whatever that constructor assigned.
      setCellEditorClassName(null);
      // Gives the VWAP term analytics cell longRenderer instead of analyticRenderer.
      setCellRendererClassName(longRenderer);
  }};
  /**
   * Built like anaVwapTerm with its own anonymous subclass. The field definition passes 8 in place
   * of 84 and the liquidity label; the other two createFieldDef arguments are the same.
   */
  public OELogViewItem liquidity = new AnalyticsLogViewItem(AnalyticsField.createFieldDef(8, RB.getString("account.view.label.liquidity"),
                                                            40997, AnalyticsField.EVENT_TYPE.RESPONSE))
  {{
      // As above, this runs after the superclass constructor, so the null editor and the
      // liquidityRenderer name take effect over any values the constructor set.
      setCellEditorClassName(null);
      setCellRendererClassName(liquidityRenderer);
  }};

  /**
   * Uses a literal label and longRenderer for field 65135.
   */
  public OELogViewItem randomNumber = new OELogViewItem(65135, "Random", longRenderer);

  // Column which shows user entered info text
  public OELogViewItem memo = new OELogViewItem(883, OrderEntryStrings.LABEL_MEMO, stringRenderer, AlignmentHint.LEFT);

  /**
   * The custom text and sub-account columns read single IDs as left-aligned strings with
   * OrderEntryStrings labels.
   */
  public OELogViewItem customText1 = new OELogViewItem(1318, OrderEntryStrings.LABEL_CUSTOM_TEXT1_COL, stringRenderer, AlignmentHint.LEFT);
  public OELogViewItem customText2 = new OELogViewItem(1319, OrderEntryStrings.LABEL_CUSTOM_TEXT2_COL, stringRenderer, AlignmentHint.LEFT);
  public OELogViewItem customText3 = new OELogViewItem(1563, OrderEntryStrings.LABEL_CUSTOM_TEXT3_COL, stringRenderer, AlignmentHint.LEFT);
  public OELogViewItem subAccount = new OELogViewItem(1327, OrderEntryStrings.LABEL_SUB_ACCOUNT_COL, stringRenderer, AlignmentHint.LEFT);
  public OELogViewItem subAccountDisplay = new OELogViewItem(61768, OrderEntryStrings.LABEL_SUB_ACCOUNT_DISP_COL, stringRenderer, AlignmentHint.LEFT);
  /**
   * The wheel route transition time uses timeRenderer, and the main order UUID is a left-aligned
   * string.
   */
  public OELogViewItem wheelRouteTransitionTime = new OELogViewItem(1787, OrderEntryStrings.WHEEL_ROUTE_TRANSITION_TIME, timeRenderer);
  public OELogViewItem wheelMainOrderUUID = new OELogViewItem(1786, OrderEntryStrings.WHEEL_MAIN_ORDER_UUID, stringRenderer, AlignmentHint.LEFT);

  // Bond yield columns
  public OELogViewItem jpmYieldAverage = new OELogViewItem(1820, RB.getString("account.view.label.yield.average"), jpmYieldRenderer);
  /**
   * Both yield columns use jpmYieldRenderer, reading 1820 and 1821.
   */
  public OELogViewItem jpmYieldLast = new OELogViewItem(1821, RB.getString("account.view.label.yield.last"), jpmYieldRenderer);
  /**
   * orderSource takes its label from an ordertracking RB key, unlike the account-view and field
   * keys used above.
   */
  public OELogViewItem orderSource = new OELogViewItem(1831, RB.getString("ordertracking.view.label.ordersource"), stringRenderer);
}
