/*
 * Defines the account and position summary columns: labels are read from the order-entry resource
 * bundle when the class loads, and each is paired with a typed field carrying a numeric ID and a
 * zero default. The items and some plain label strings are grouped into public arrays, one per
 * view, that callers read and that some methods here modify in place. getFieldByName and
 * getFieldByNumber search these arrays to turn a column name or ID back into its entry.
 * initAllColumnIDs and initBodyColumnfieldIDs use formatTextWithCurrencySymbol to put the current
 * currency label into the label strings that hold a placeholder; until one of them runs, those
 * strings still contain the raw "({0})".
 */
package com.rentazo.fa.data.oe.fields;

import com.rentazo.fa.data.oe.OEFieldDiscretePrice;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OESummaryViewItem;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * All members are static, so every caller shares one set of arrays; changes made by the init
 * methods are seen by every later reader.
 */
public class SummaryFields {
  /**
   * MessageFormat patterns whose {0} slot formatTextWithCurrencySymbol fills with a currency
   * symbol, or which it rewrites to "(loc)" when currency symbols are turned off.
   */
  public static final String OES_PENDING_GMV = "PendingGMV({0})";
  public static final String OES_PENDING_NMV = "PendingNMV({0})";
  public static final String OES_TRADE_GMV = "TradeGMV({0})";
  public static final String OES_TRADE_NMV = "TradeNMV({0})";

  /**
   * All labels below are looked up through this bundle during class initialisation, so a missing
   * key makes ResourceBundle.getString throw MissingResourceException and the class fails to load.
   */
  private static final ResourceBundle RB = OrderEntryStrings.resourceHandler;

  /**
   * Each label is fixed at class load in the bundle's locale; later locale changes do not refresh
   * these constants.
   */
  public static final String ordersOpen = RB.getString("account.summary.header.orders.open");
  public static final String ordersPending = RB.getString("account.summary.header.orders.pending");
  public static final String plOpen = RB.getString("account.summary.header.profitLoss.open");
  public static final String plClosed = RB.getString("account.summary.header.profitLoss.closed");
  public static final String plTotal = RB.getString("account.summary.header.profitLoss.total");
  public static final String plOpenDay = RB.getString("account.summary.header.profitLoss.open.day");
  public static final String plClosedDay = RB.getString("account.summary.header.profitLoss.closed.day");
  public static final String plTotalDay = RB.getString("account.summary.header.profitLoss.total.day");
  public static final String buyPwr = RB.getString("account.summary.header.cash.available");
  public static final String intraDayBuyPwr = RB.getString("account.summary.header.intraday.buyingpower");
  public static final String companyBuyPwr = RB.getString("account.summary.header.company.buyingpower");
  public static final String stockValue = RB.getString("account.summary.header.stock.value");
  public static final String longSideStockValue = RB.getString("account.summary.header.stock.value.side.long");
  public static final String shortSideStockValue = RB.getString("account.summary.header.stock.value.side.short");
  public static final String accountValue = RB.getString("account.summary.header.account.value");
  public static final String totalBuys = RB.getString("account.summary.header.total.buys");
  public static final String totalSells = RB.getString("account.summary.header.total.sells");
  public static final String totalTrades = RB.getString("account.summary.header.total.trades");
  public static final String totalSharesTraded = RB.getString("account.summary.header.total.shares.traded");
  public static final String totalComm = RB.getString("account.summary.header.total.commission");
  public static final String totalCommPlus = RB.getString("account.summary.header.total.commission.plus");
  public static final String totalOptionsContracts = RB.getString("account.summary.header.options.total.contracts");
  public static final String optionsValue = RB.getString("account.summary.header.options.value");
  public static final String portfolioLongValue = RB.getString("account.summary.header.portfolio.long.value");
  public static final String portfolioShortValue = RB.getString("account.summary.header.portfolio.short.value");
  public static final String totalPortfolioValue = RB.getString("account.summary.header.portfolio.total.value");
  public static final String overnightLongQuantity = RB.getString("account.summary.tracking.quantity.long.overnight");
  public static final String tradedLongQuantity = RB.getString("account.view.label.position.long.day");
  public static final String tradedSoldQuantity = RB.getString("account.view.label.position.sold.day");
  public static final String overnightShortQuantity = RB.getString("account.summary.tracking.quantity.short.overnight");
  public static final String tradedShortQuantity = RB.getString("account.view.label.position.short.day");
  public static final String plLongTotal = RB.getString("position.summary.header.profitLoss.long.total");
  public static final String plShortTotal = RB.getString("position.summary.header.profitLoss.short.total");
  public static final String exposureLongTotal = RB.getString("position.summary.header.exposure.long.total");
  public static final String exposureShortTotal = RB.getString("position.summary.header.exposure.short.total");
  public static final String exposureTotal = RB.getString("position.summary.header.exposure.total");
  public static final String monthPandL = RB.getString("position.summary.header.month.pandl");
  public static final String netMktValue = RB.getString("account.summary.header.mkt.value.net");
  public static final String grossMktValue = RB.getString("account.summary.header.mkt.value.gross");
  public static final String longSideMktValue = RB.getString("account.summary.header.mkt.value.side.long");
  public static final String shortSideMktValue = RB.getString("account.summary.header.mkt.value.side.short");
  public static final String grossExposure = RB.getString("position.summary.header.exposure.gross");
  public static final String managedAssets = RB.getString("account.summary.header.managed.assets");
  public static final String basisPoints = RB.getString("account.summary.header.basis.points");
  public static final String netMoney = RB.getString("account.view.label.net.money");
  public static final String grossExposurePercent = RB.getString("position.summary.header.exposure.gross.percent");
  public static final String netExposurePercent = RB.getString("position.summary.header.exposure.net.percent");
  public static final String netPercentageOfAssets = RB.getString("account.summary.header.percentage.assets.net");
  public static final String grossPercentageOfAssets = RB.getString("account.summary.header.percentage.assets.gross");
  public static final String currNetMoney = RB.getString("account.view.label.currency.net.money");
  public static final String currPLClosedDay = RB.getString("account.summary.header.currency.profitLoss.closed.day");
  public static final String currPLClosed = RB.getString("account.summary.header.currency.profitLoss.closed");
  public static final String currPLOpenDay = RB.getString("account.summary.header.currency.profitLoss.open.day");
  public static final String currPLOpen = RB.getString("account.summary.header.currency.profitLoss.open");
  public static final String currOptionsValue = RB.getString("account.summary.header.currency.options.value");
  public static final String currPortfolioLongValue = RB.getString("account.summary.header.currency.portfolio.long.value");
  public static final String currPortfolioShortValue = RB.getString("account.summary.header.currency.portfolio.short.value");
  public static final String currTotalPortfolioValue = RB.getString("account.summary.header.currency.portfolio.total.value");
  public static final String currStockValue = RB.getString("account.summary.header.currency.stock.value");
  public static final String currLongSideStockValue = RB.getString("account.summary.header.currency.stock.value.side.long");
  public static final String currShortSideStockValue = RB.getString("account.summary.header.currency.stock.value.side.short");
  public static final String currPLTotalDay = RB.getString("account.summary.header.currency.profitLoss.total.day");
  public static final String currPLTotal = RB.getString("account.summary.header.currency.profitLoss.total");

  /**
   * These hold the same text as the OES_ constants but are not final; the arrays below copy the
   * references at class load, so reassigning these fields afterwards does not change what the
   * arrays contain.
   */
  public static String tradeGMV = "TradeGMV({0})";
  public static String tradeNMV = "TradeNMV({0})";
  public static String pendingGMV = "PendingGMV({0})";
  public static String pendingNMV = "PendingNMV({0})";

  // each summary item pairs its header text with the message info ID of its value
  public static final OESummaryViewItem ordersOpenField = new OESummaryViewItem(ordersOpen, new OEFieldLong(65295, 0));
  public static final OESummaryViewItem ordersPendingField = new OESummaryViewItem(ordersPending, new OEFieldLong(65294, 0));
  public static final OESummaryViewItem plOpenField = new OESummaryViewItem(plOpen, new OEFieldDiscretePrice(65307, 0.0));
  public static final OESummaryViewItem plClosedField = new OESummaryViewItem(plClosed, new OEFieldDiscretePrice(65313, 0.0));
  public static final OESummaryViewItem plTotalField = new OESummaryViewItem(plTotal, new OEFieldDiscretePrice(65299, 0.0));
  public static final OESummaryViewItem plOpenDayField = new OESummaryViewItem(plOpenDay, new OEFieldDiscretePrice(65320, 0.0));
  public static final OESummaryViewItem plClosedDayField = new OESummaryViewItem(plClosedDay, new OEFieldDiscretePrice(65321, 0.0));
  public static final OESummaryViewItem plTotalDayField = new OESummaryViewItem(plTotalDay, new OEFieldDiscretePrice(65374, 0.0));
  /**
   * These IDs lie well below the 65000-range IDs used by most other items; getFieldByNumber
   * matches any int exactly, so the range makes no difference to lookup.
   */
  public static final OESummaryViewItem buyPwrField = new OESummaryViewItem(buyPwr, new OEFieldDiscretePrice(180, 0.0));
  public static final OESummaryViewItem intraDayBuyPwrField = new OESummaryViewItem(intraDayBuyPwr, new OEFieldDiscretePrice(191, 0.0));
  public static final OESummaryViewItem companyBuyPwrField = new OESummaryViewItem(companyBuyPwr, new OEFieldDiscretePrice(4417, 0.0));
  public static final OESummaryViewItem stockValueField = new OESummaryViewItem(stockValue, new OEFieldDiscretePrice(65308, 0.0));
  public static final OESummaryViewItem longSideStockValueField = new OESummaryViewItem(longSideStockValue, new OEFieldDiscretePrice(65367, 0.0));
  public static final OESummaryViewItem shortSideStockValueField = new OESummaryViewItem(shortSideStockValue, new OEFieldDiscretePrice(65368, 0.0));
  public static final OESummaryViewItem accountValueField = new OESummaryViewItem(accountValue, new OEFieldDiscretePrice(65375, 0.0));
  public static final OESummaryViewItem totalOptionsContractsField = new OESummaryViewItem(totalOptionsContracts, new OEFieldLong(65369, 0));
  public static final OESummaryViewItem optionsValueField = new OESummaryViewItem(optionsValue, new OEFieldDiscretePrice(65370, 0.0));
  public static final OESummaryViewItem portfolioLongValueField = new OESummaryViewItem(portfolioLongValue, new OEFieldDiscretePrice(65372, 0.0));
  public static final OESummaryViewItem portfolioShortValueField = new OESummaryViewItem(portfolioShortValue, new OEFieldDiscretePrice(65373, 0.0));
  public static final OESummaryViewItem totalPortfolioValueField = new OESummaryViewItem(totalPortfolioValue, new OEFieldDiscretePrice(65371, 0.0));
  public static final OESummaryViewItem grossExposureField = new OESummaryViewItem(grossExposure, new OEFieldDiscretePrice(65426, 0.0));
  public static final OESummaryViewItem netMktValueField = new OESummaryViewItem(netMktValue, new OEFieldDiscretePrice(65425, 0.0));
  public static final OESummaryViewItem grossMktValueField = new OESummaryViewItem(grossMktValue, new OEFieldDiscretePrice(65044, 0.0));
  public static final OESummaryViewItem longSideMktValueField = new OESummaryViewItem(longSideMktValue, new OEFieldDiscretePrice(65423, 0.0));
  public static final OESummaryViewItem shortSideMktValueField = new OESummaryViewItem(shortSideMktValue, new OEFieldDiscretePrice(65424, 0.0));
  public static final OESummaryViewItem managedAssetsField = new OESummaryViewItem(managedAssets, new OEFieldDiscretePrice(65446, 0.0));
  /**
   * From here the items use OEFieldPrice instead of OEFieldDiscretePrice, while the counts and
   * quantities use OEFieldLong; the field class decides how each column's value is typed.
   */
  public static final OESummaryViewItem basisPointsField = new OESummaryViewItem(basisPoints, new OEFieldPrice(894, 0.0));
  public static final OESummaryViewItem netMoneyField = new OESummaryViewItem(netMoney, new OEFieldPrice(65463, 0.0));
  public static final OESummaryViewItem netPercentOfAssetsField = new OESummaryViewItem(netPercentageOfAssets, new OEFieldPrice(65042, 0.0));
  public static final OESummaryViewItem grossPercentOfAssetsField = new OESummaryViewItem(grossPercentageOfAssets, new OEFieldPrice(65043, 0.0));
  public static final OESummaryViewItem netExposurePercentField = new OESummaryViewItem(netExposurePercent, new OEFieldPrice(65028, 0.0));
  public static final OESummaryViewItem grossExposurePercentField = new OESummaryViewItem(grossExposurePercent, new OEFieldPrice(65029, 0.0));
  public static final OESummaryViewItem currNetMoneyField = new OESummaryViewItem(currNetMoney, new OEFieldPrice(65066, 0.0));
  public static final OESummaryViewItem currPLClosedDayField = new OESummaryViewItem(currPLClosedDay, new OEFieldPrice(65061, 0.0));
  public static final OESummaryViewItem currPLClosedField = new OESummaryViewItem(currPLClosed, new OEFieldPrice(65062, 0.0));
  public static final OESummaryViewItem currPLOpenDayField = new OESummaryViewItem(currPLOpenDay, new OEFieldPrice(65067, 0.0));
  public static final OESummaryViewItem currPLOpenField = new OESummaryViewItem(currPLOpen, new OEFieldPrice(65068, 0.0));
  public static final OESummaryViewItem currOptionsValueField = new OESummaryViewItem(currOptionsValue, new OEFieldPrice(65069, 0.0));
  public static final OESummaryViewItem currPortfolioLongValueField = new OESummaryViewItem(currPortfolioLongValue, new OEFieldPrice(65070, 0.0));
  public static final OESummaryViewItem currPortfolioShortValueField = new OESummaryViewItem(currPortfolioShortValue, new OEFieldPrice(65071, 0.0));
  public static final OESummaryViewItem currTotalPortfolioValueField = new OESummaryViewItem(currTotalPortfolioValue, new OEFieldPrice(65072, 0.0));
  public static final OESummaryViewItem currStockValueField = new OESummaryViewItem(currStockValue, new OEFieldPrice(65073, 0.0));
  public static final OESummaryViewItem currLongSideStockValueField = new OESummaryViewItem(currLongSideStockValue, new OEFieldPrice(65074, 0.0));
  public static final OESummaryViewItem currShortSideStockValueField = new OESummaryViewItem(currShortSideStockValue, new OEFieldPrice(65075, 0.0));
  public static final OESummaryViewItem currPLTotalDayField = new OESummaryViewItem(currPLTotalDay, new OEFieldPrice(65076, 0.0));
  /**
   * This item has the same ID as currPLClosedField, and getFieldByNumber stops at the first match
   * in allColumnfieldIDs, so getFieldByNumber(65062) returns currPLClosedField.
   */
  public static final OESummaryViewItem currPLTotalField = new OESummaryViewItem(currPLTotal, new OEFieldPrice(65062, 0.0));
  public static final OESummaryViewItem plLongTotalField = new OESummaryViewItem(plLongTotal, new OEFieldDiscretePrice(65400, 0.0));
  public static final OESummaryViewItem plShortTotalField = new OESummaryViewItem(plShortTotal, new OEFieldDiscretePrice(65401, 0.0));
  public static final OESummaryViewItem exposureLongTotalField = new OESummaryViewItem(exposureLongTotal, new OEFieldDiscretePrice(65390, 0.0));
  public static final OESummaryViewItem exposureShortTotalField = new OESummaryViewItem(exposureShortTotal, new OEFieldDiscretePrice(65391, 0.0));
  public static final OESummaryViewItem exposureTotalField = new OESummaryViewItem(exposureTotal, new OEFieldDiscretePrice(65392, 0.0));
  public static final OESummaryViewItem monthPandLField = new OESummaryViewItem(monthPandL, new OEFieldDiscretePrice(65422, 0.0));
  /**
   * The five quantity items are listed only in trackingColumnFieldIDs, so getFieldByName can find
   * them through its second search but getFieldByNumber, which scans only allColumnfieldIDs,
   * returns null for their IDs.
   */
  public static final OESummaryViewItem overnightLongQuantityField = new OESummaryViewItem(overnightLongQuantity, new OEFieldLong(65383, 0));
  public static final OESummaryViewItem overnightShortQuantityField = new OESummaryViewItem(overnightShortQuantity, new OEFieldLong(65384, 0));
  public static final OESummaryViewItem tradedLongQuantityField = new OESummaryViewItem(tradedLongQuantity, new OEFieldLong(65385, 0));
  public static final OESummaryViewItem tradedShortQuantityField = new OESummaryViewItem(tradedShortQuantity, new OEFieldLong(65386, 0));
  public static final OESummaryViewItem tradedSoldQuantityField = new OESummaryViewItem(tradedSoldQuantity, new OEFieldLong(65387, 0));

  /**
   * Declared with the element type OESummaryViewItem, unlike the Object arrays below, because it
   * holds only summary items and no plain label strings.
   */
  public static OESummaryViewItem[] headerColumnfieldIDs = new OESummaryViewItem[]{
      ordersOpenField,

      ordersPendingField,

      plOpenField,

      plClosedField,

      plTotalField,

      plOpenDayField,

      plClosedDayField,

      plTotalDayField,

      buyPwrField,

      intraDayBuyPwrField,

      companyBuyPwrField,

      stockValueField,

      longSideStockValueField,

      shortSideStockValueField,

      totalOptionsContractsField,

      optionsValueField,

      portfolioLongValueField,

      portfolioShortValueField,

      totalPortfolioValueField};

  /**
   * Mixes bundle labels with the four currency patterns; initBodyColumnfieldIDs later replaces, in
   * this array only, the strings that fit its placeholder rules.
   */
  public static Object[] bodyColumnfieldIDs = new Object[]{
      totalBuys,
      totalSells,
      totalTrades,
      totalSharesTraded,
      totalComm,
      totalCommPlus,
      netMoney, // money used by an order; Net Money.
      tradeGMV,
      tradeNMV,
      pendingGMV,
      pendingNMV
  };

  /**
   * The combined list: summary items, body labels and the currency patterns. Both lookup methods
   * search it, and initAllColumnIDs rewrites its placeholder strings in place. Every item in
   * posTrackingColumnFieldIDs and posHeaderColumnFieldIDs also appears here, so name and number
   * lookups reach them through this array.
   */
  public static Object[] allColumnfieldIDs = new Object[]
      {
          ordersOpenField,

          ordersPendingField,

          plOpenField,

          plClosedField,

          plTotalField,

          plOpenDayField,

          plClosedDayField,

          plTotalDayField,

          buyPwrField,

          intraDayBuyPwrField,

          companyBuyPwrField,

          stockValueField,

          longSideStockValueField,

          shortSideStockValueField,

          totalOptionsContractsField,

          optionsValueField,

          portfolioLongValueField,

          portfolioShortValueField,

          totalPortfolioValueField,

          totalBuys,
          totalSells,
          totalTrades,
          totalSharesTraded,
          totalComm,
          totalCommPlus,
          netMoney, // money used by an order; Net Money.

          plLongTotalField,

          plShortTotalField,

          exposureTotalField,

          monthPandLField,
          // position summary

          netMktValueField,

          grossMktValueField,

          longSideMktValueField,

          shortSideMktValueField,

          grossExposureField,

          managedAssetsField,

          basisPointsField,

          netExposurePercentField,

          grossExposurePercentField,

          grossPercentOfAssetsField,

          netPercentOfAssetsField,

          // position summary

          currNetMoneyField,

          currPLClosedDayField,

          currPLClosedField,

          currPLOpenDayField,

          currPLOpenField,

          currOptionsValueField,

          currPortfolioLongValueField,

          currPortfolioShortValueField,

          currTotalPortfolioValueField,

          currStockValueField,

          currLongSideStockValueField,

          currShortSideStockValueField,

          currPLTotalDayField,

          currPLTotalField,

          tradeGMV,
          tradeNMV,
          pendingGMV,
          pendingNMV
      };

  /**
   * Searched by getFieldByName only when no match is found in allColumnfieldIDs.
   */
  public static Object[] trackingColumnFieldIDs = new Object[]
      {
          overnightLongQuantityField,

          tradedLongQuantityField,

          tradedSoldQuantityField,

          overnightShortQuantityField,

          tradedShortQuantityField
      };

  /**
   * Item references are shared with allColumnfieldIDs, so a field object reached through either
   * array is the same instance.
   */
  public static Object[] posTrackingColumnFieldIDs = new Object[]
      {
          plTotalField,

          plLongTotalField,

          plShortTotalField,

          exposureTotalField,

          monthPandLField,

          longSideStockValueField,

          shortSideStockValueField,

          stockValueField
      };

  /**
   * Starts with the day total instead of plTotalField and adds the market-value, exposure and
   * asset-percentage items that posTrackingColumnFieldIDs leaves out.
   */
  public static Object[] posHeaderColumnFieldIDs = new Object[]{
      plTotalDayField,

      plLongTotalField,

      plShortTotalField,

      exposureTotalField,

      monthPandLField,

      longSideStockValueField,

      shortSideStockValueField,

      stockValueField,

      optionsValueField,

      netMktValueField,

      grossMktValueField,

      longSideMktValueField,

      shortSideMktValueField,

      grossExposureField,

      managedAssetsField,

      basisPointsField,

      netExposurePercentField,

      grossExposurePercentField,

      grossPercentOfAssetsField,

      netPercentOfAssetsField};

  /**
   * Refers to the same array object as allColumnfieldIDs, so the changes made by initAllColumnIDs
   * also show through this field. Assigning a new array to either field later breaks the link.
   */
  public static Object[] columnfieldIDs = allColumnfieldIDs;


  /**
   * Returns the first entry whose toString equals the name, searching allColumnfieldIDs and then
   * trackingColumnFieldIDs, or null if neither has a match. A null name throws
   * NullPointerException at the alias check.
   */
  public static Object getFieldByName(String string) {
    // "Open Orders" in any letter case is treated as an alias for the localized ordersOpen label,
    // so callers using the English name still get a match in other locales.
    if (string.equalsIgnoreCase("Open Orders")) {
      string = SummaryFields.ordersOpen;
    }

    // The combined list is searched first, so an entry that appears in both arrays is always
    // returned from allColumnfieldIDs.
    Object field = getFieldByName(string, allColumnfieldIDs);
    if (field == null) {
      field = getFieldByName(string, trackingColumnFieldIDs);
    }

    return field;
  }

  /**
   * Linear scan that returns the first element whose toString equals the name exactly
   * (case-sensitive), or null. Every element must be non-null, because toString is called on each
   * one.
   */
  private static Object getFieldByName(String string, Object[] columnIDs) {
    // Repeats the alias check so the helper works the same when called alone; after the public
    // method has already mapped the name, this check finds nothing more to change.
    if (string.equalsIgnoreCase("Open Orders")) {
      string = SummaryFields.ordersOpen;
    }

    Object field = null;
    for (int i = 0; i < columnIDs.length; i++) {
      // After an init method has rewritten a pattern, the array holds the formatted label, e.g.
      // "TradeGMV($)" and no longer "TradeGMV({0})", so the name must match the formatted form.
      if (columnIDs[i].toString().equals(string)) {
        field = columnIDs[i];
        break;
      }
    }
    return field;
  }


  /**
   * Plain strings are skipped, so only summary items can match; the first item whose message info
   * ID equals fieldID is returned, or null if none does.
   */
  public static Object getFieldByNumber(int fieldID) {
    Object field = null;

    for (int i = 0; i < allColumnfieldIDs.length; i++) {
      if (allColumnfieldIDs[i] instanceof OESummaryViewItem) {
        OESummaryViewItem item = (OESummaryViewItem) allColumnfieldIDs[i];
        int type = item.getMessageInfoID();
        if (type == fieldID) {
          field = item;
          break;
        }
      }
    }
    return field;
  }

  /**
   * Returns the text with its currency slot filled in, or null when currency symbols are off and
   * the text contains no "(".
   */
  public static String formatTextWithCurrencySymbol(String text) {
    String returnName = null;

    OrderEntryDefaults defaults = OESettingsData.getDefaults();

    // Boolean.valueOf yields true only for the string "true" in any case; any other stored value,
    // including "yes" or "1", selects the "loc" branch. The literal "true" passed to getProperty
    // is the fallback value.
    Boolean bAdjust = Boolean.valueOf(defaults.getProperty(null, "oe.currency.boolean.use", "true"));


    if (!bAdjust.booleanValue()) {
      // Only the first "(" counts: the text is cut after it and "loc)" is appended, so
      // "TradeGMV({0})" becomes "TradeGMV(loc)", and anything after the first "(" is dropped.
      int index = text.indexOf("(");
      if (index != -1) {

        String currency = "loc";

        StringBuffer buffer = new StringBuffer();
        buffer.append(text.substring(0, index + 1));
        buffer.append(currency);
        buffer.append(')');
        returnName = buffer.toString();
      }
    }
    else {
      // The symbol comes from the same defaults object as the switch above, so both read one
      // settings snapshot.
      String currency = Currencies.getSystemCurrencySymbol(defaults);
      // MessageFormat fills {0}, so with "$" the text "TradeNMV({0})" becomes "TradeNMV($)".
      // MessageFormat also treats single quotes in the text as quoting, so a label containing an
      // apostrophe can come out changed.
      returnName = MessageFormat.format(text, new Object[]{currency});
    }

    return returnName;
  }


  /**
   * Rewrites the strings in allColumnfieldIDs (and so in columnfieldIDs) in place. Summary items
   * are left alone. A string is changed when it ends in a parenthesised three-character suffix or
   * starts with "<html>".
   */
  public static void initAllColumnIDs() {
    for (int i = 0; i < allColumnfieldIDs.length; i++) {
      if (allColumnfieldIDs[i] instanceof String) {
        String str = (String) allColumnfieldIDs[i];
        // The test is true when the fifth-to-last character is "(" and the last is ")", i.e.
        // exactly three characters sit inside. "TradeGMV({0})" has 13 characters and "(" at index
        // 8, so it matches. "TradeGMV(loc)" also matches, so a later call can reformat it, while
        // "TradeGMV($)" has "M" at index 6 and is left as it is. Every string in the array must be
        // at least five characters long, or charAt throws StringIndexOutOfBoundsException.
        if (str.charAt(str.length() - 5) == '(' && str.endsWith(")")) {
          // The three-character suffix is replaced by the placeholder again, so "TradeGMV(loc)"
          // becomes "TradeGMV({0})" and is then formatted with the current setting.
          str = str.substring(0, str.length() - 5) + "({0})";
          allColumnfieldIDs[i] = formatTextWithCurrencySymbol(str);
        }
        else if (str.startsWith("<html>")) {
          // Needs a "(" after the prefix: if there is none, indexOf returns -1 and substring
          // throws. For "<html>Net (USD)</html>" the result is "Net ({0})", so the closing tags
          // are dropped.
          str = str.substring(6, str.indexOf("(")) + "({0})";
          allColumnfieldIDs[i] = formatTextWithCurrencySymbol(str);
        }
      }
    }
  }


  /**
   * Same rules as initAllColumnIDs, but for bodyColumnfieldIDs. The two arrays are separate, so
   * each must be initialised by its own method for both to show currency labels.
   */
  public static void initBodyColumnfieldIDs() {
    for (int i = 0; i < bodyColumnfieldIDs.length; i++) {
      if (bodyColumnfieldIDs[i] instanceof String) {
        String str = (String) bodyColumnfieldIDs[i];
        // Same five-character minimum and three-character-suffix test as in initAllColumnIDs; the
        // shorter symbol labels left by an earlier run are not changed again.
        if (str.charAt(str.length() - 5) == '(' && str.endsWith(")")) {
          str = str.substring(0, str.length() - 5) + "({0})";
          bodyColumnfieldIDs[i] = formatTextWithCurrencySymbol(str);
        }
        else if (str.startsWith("<html>")) {
          str = str.substring(6, str.indexOf("(")) + "({0})";
          bodyColumnfieldIDs[i] = formatTextWithCurrencySymbol(str);
        }
      }
    }
  }

}
