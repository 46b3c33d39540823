/*
 * Builds one display row for a time-and-sales group table from a trade, bid or ask event, a
 * new-high or new-low marker for a symbol, or a plain message. The event constructor first
 * resolves symbol identity. Then calculateValues classifies the event and fills formatted strings
 * next to raw numeric values, falling back to the symbol's stored attributes when the event
 * carries no price or size. Last, it hands the row to TSGroupRowMktValueCalculator, which can fill
 * the market value fields through their setters. Unset strings stay empty, unset prices stay
 * Double.MIN_VALUE and an unset time stays Integer.MIN_VALUE; dispose restores those defaults.
 */
package com.rentazo.fa.view.tsgroup;

import java.util.GregorianCalendar;

import com.rentazo.fa.data.BidAskSizeAD;
import com.rentazo.fa.data.CenterCode;
import com.rentazo.fa.data.DoubleAD;
import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.PCDate;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.TradeBidAskInfo;
import com.rentazo.fa.event.SymbologyInfo;

/**
 * Class: TSGroupRowData is the row data for the Group table model (row data is
 * either a trade, bid, ask, or a message string(e.g. error message))
 */

public class TSGroupRowData implements TSGroupConstants {
  /**
   * Shown in place of PriceAD's own text whenever a trade or high/low price is exactly zero.
   */
  private static final String ZERO_PRICE_STRING = "0.00";

  private SymbolData symbolData = null;
  private String symbolDataKey = null;
  private String symbolDisplay = null;
  private String type = "";
  /**
   * Integer.MIN_VALUE marks a row with no time, such as a message row or a high/low row whose
   * price attribute is missing.
   */
  private int timeStamp = Integer.MIN_VALUE;
  private String time = "";
  private String center = "";
  // true if the center is the exchange's primary center
  private boolean isPrimaryCenter = false;
  private String tradePrice = "";
  private String tradeSize = "";
  /**
   * Filled only for "T", "T+" and "V" rows, and only when the event supplies a fractional size.
   */
  private String tradeSizeF = "";
  private String bidPrice = "";
  private String bidSize = "";
  private String askPrice = "";
  private String askSize = "";
  /**
   * Text of the symbol's BidAskSizeAD attribute, filled only on bid and ask rows.
   */
  private String bsas = "";
  private long tradeSizeLong = 0;
  private long bidSizeLong = 0;
  private long askSizeLong = 0;
  private double tradePriceDouble = Double.MIN_VALUE;
  private double bidPriceDouble = Double.MIN_VALUE;
  private double askPriceDouble = Double.MIN_VALUE;
  // Market Value calculation fields
  private String valuePref = "";
  private String valueSymbol = "";
  private double valuePrefDouble = Double.MIN_VALUE;
  private double valueSymbolDouble = Double.MIN_VALUE;
  private String valuePrefCurrency = "";
  private String valueSymbolCurrency = "";
  // decode flags on the different types of messages that come in
  private boolean isTrade = false;
  private boolean isBid = false;
  private boolean isAsk = false;
  private boolean isNewHigh = false;
  private boolean isNewLow = false;
  private String message = null;

  /**
   * The calls run in a fixed order: symbol identity first, then the event fields, and only then is
   * the filled row handed to the market value calculator.
   */
  public TSGroupRowData(TradeBidAskInfo tradeInfo, SymbolData sd,
      boolean isDivideSizeBy100) {
    initSymbolData(sd);
    calculateValues(tradeInfo, isDivideSizeBy100);
    TSGroupRowMktValueCalculator.updateMarketValue(this);
  }

  /**
   * A message row sets only the message, so every other field keeps its default and symbolData
   * stays null.
   */
  public TSGroupRowData(String message) {
    this.message = message;
  }

  public static TSGroupRowData getNewHighRowData(SymbolData sd) {
    return new TSGroupRowData(sd, true, false);
  }

  public static TSGroupRowData getNewLowRowData(SymbolData sd) {
    return new TSGroupRowData(sd, false, true);
  }

  // used for adding New High or New Low row
  private TSGroupRowData(SymbolData sd, boolean isNewHigh, boolean isNewLow) {
    initSymbolData(sd);
    this.isNewHigh = isNewHigh;
    this.isNewLow = isNewLow;
    int attrId = 0;
    if (isNewHigh) {
      type = NEW_HIGH_STRING;
      attrId = 104;
    } else {
      type = NEW_LOW_STRING;
      attrId = 108;
    }
    PriceAD priceAD = (PriceAD) symbolData.getAttribute(attrId);
    // If the attribute is missing, the price strings and time keep their defaults, so the row
    // shows only the type and symbol.
    if (priceAD != null) {
      double price = priceAD.getDoubleValue();
      tradePriceDouble = price;
      tradePrice = (price == 0 ? ZERO_PRICE_STRING : priceAD.toString());
      timeStamp = (int) priceAD.getTimeStamp();
      time = calcTimeString(timeStamp);
    }
  }

  public void dispose() {
    clear();
  }

  /**
   * Resets every field to the same value as its initializer and drops the SymbolData reference.
   */
  private void clear() {
    symbolData = null;
    symbolDataKey = null;
    symbolDisplay = null;
    type = "";
    timeStamp = Integer.MIN_VALUE;
    time = "";
    center = "";
    isPrimaryCenter = false;
    tradePrice = "";
    tradeSize = "";
    tradeSizeF = "";
    bidPrice = "";
    bidSize = "";
    askPrice = "";
    askSize = "";
    bsas = "";
    tradeSizeLong = 0;
    bidSizeLong = 0;
    askSizeLong = 0;
    tradePriceDouble = Double.MIN_VALUE;
    bidPriceDouble = Double.MIN_VALUE;
    askPriceDouble = Double.MIN_VALUE;
    valuePref = "";
    valueSymbol = "";
    valuePrefDouble = Double.MIN_VALUE;
    valueSymbolDouble = Double.MIN_VALUE;
    valuePrefCurrency = "";
    valueSymbolCurrency = "";
    isTrade = false;
    isBid = false;
    isAsk = false;
    isNewHigh = false;
    isNewLow = false;
    message = null;
  }

  public String getSymbolDisplay() {
    return symbolDisplay;
  }

  public SymbolData getSymbolData() {
    return symbolData;
  }

  public String getSymbolDataKey() {
    return symbolDataKey;
  }

  public boolean isAsk() {
    return isAsk;
  }

  public boolean isBid() {
    return isBid;
  }

  public boolean isTrade() {
    return isTrade;
  }

  /**
   * Any row that is not a message or high/low row counts here, so "T+", "ECN" and "V" rows are
   * included. A message row built with an empty string also counts, because isMessageRow needs
   * non-empty text.
   */
  public boolean isTradeBidAskRow() {
    return !isMessageRow() && !isNewHighRow() && !isNewLowRow();
  }

  public boolean isNewHighRow() {
    return isNewHigh;
  }

  public boolean isNewLowRow() {
    return isNewLow;
  }

  public boolean isMessageRow() {
    return message != null && !message.isEmpty();
  }

  public String getMessage() {
    return message;
  }

  public String getTime() {
    return time;
  }

  public int getTimeStamp() {
    return timeStamp;
  }

  public String getTradePrice() {
    return tradePrice;
  }

  public double getTradePriceDouble() {
    return tradePriceDouble;
  }

  public String getTradeSize() {
    return tradeSize;
  }

  public String getTradeSizeF() {
    return tradeSizeF;
  }

  public String getBidPrice() {
    return bidPrice;
  }

  public double getBidPriceDouble() {
    return bidPriceDouble;
  }

  public String getBidSize() {
    return bidSize;
  }

  public String getAskPrice() {
    return askPrice;
  }

  public double getAskPriceDouble() {
    return askPriceDouble;
  }

  public String getAskSize() {
    return askSize;
  }

  public long getTradeSizeLong() {
    return tradeSizeLong;
  }

  public long getBidSizeLong() {
    return bidSizeLong;
  }

  public long getAskSizeLong() {
    return askSizeLong;
  }

  public String getBsas() {
    return bsas;
  }

  public String getType() {
    return type;
  }

  public String getCenter() {
    return center;
  }

  public boolean isPrimaryCenter() {
    return isPrimaryCenter;
  }

  /**
   * Returns only the six market value fields to their defaults; type, price, size and time are
   * untouched.
   */
  public void resetValueFields() {
    valuePref = "";
    valueSymbol = "";
    valuePrefDouble = Double.MIN_VALUE;
    valueSymbolDouble = Double.MIN_VALUE;
    valuePrefCurrency = "";
    valueSymbolCurrency = "";
  }

  /**
   * True only when the text is non-empty and the numeric value is above zero.
   */
  public boolean hasValuePref() {
    if (valuePref == null || valuePref.isEmpty())
      return false;
    else
      return valuePrefDouble > 0;
  }

  public String getValuePref() {
    return valuePref;
  }

  public void setValuePref(String valuePref) {
    this.valuePref = valuePref;
  }

  public String getValueSymbol() {
    return valueSymbol;
  }

  public void setValueSymbol(String valueSymbol) {
    this.valueSymbol = valueSymbol;
  }

  public double getValuePrefDouble() {
    return valuePrefDouble;
  }

  public void setValuePrefDouble(double valuePrefDouble) {
    this.valuePrefDouble = valuePrefDouble;
  }

  public double getValueSymbolDouble() {
    return valueSymbolDouble;
  }

  public void setValueSymbolDouble(double valueSymbolDouble) {
    this.valueSymbolDouble = valueSymbolDouble;
  }

  public String getValuePrefCurrency() {
    return valuePrefCurrency;
  }

  public void setValuePrefCurrency(String valuePrefCurrency) {
    this.valuePrefCurrency = valuePrefCurrency;
  }

  public String getValueSymbolCurrency() {
    return valueSymbolCurrency;
  }

  public void setValueSymbolCurrency(String valueSymbolCurrency) {
    this.valueSymbolCurrency = valueSymbolCurrency;
  }

  /**
   * With a null sd the display string and key stay null. The id type is set on the symbology info
   * before the cache key is read, so the key reflects that setting.
   */
  private void initSymbolData(SymbolData sd) {
    symbolData = sd;
    if (sd != null) {
      symbolDisplay = sd.getDisplaySymbolString();
      SymbologyInfo symbolInfo = sd.getRentazoSymbologyInfo();
      symbolInfo.setIdType("");
      symbolDataKey = symbolInfo.getResolvedSymbolCacheKey();
    }
  }

  private void calculateValues(TradeBidAskInfo tradeInfo,
      boolean isDivideSizeBy100) {
    isAsk = tradeInfo.isAsk();
    isBid = tradeInfo.isBid();
    isTrade = tradeInfo.isTrade();

    // This local reads from the event's own SymbolData, not the constructor's argument. If it is
    // null, only the flags, time and raw center are set, and type stays empty.
    SymbolData symbolData = tradeInfo.getSymbolData();
    // the following can be either the symbol data's latest price or size or
    // can come from the trade itself
    PriceAD priceAD = tradeInfo.getPrice();
    LongAD sizeAD = tradeInfo.getSize();
    DoubleAD sizeFAD = tradeInfo.getSizeF();
    timeStamp = tradeInfo.getTimeStamp();
    time = calcTimeString(timeStamp);
    // The raw center code becomes a one-character string; a non-empty display name from CenterCode
    // replaces it below.
    char centerChar = (char) tradeInfo.getCenter();
    center = Character.toString(centerChar);

    if (symbolData != null) {
      int exchange = symbolData.getExchangeInt();
      // Primary center is flagged only for these three exchange and center-letter pairs. Every
      // other combination leaves it false.
      if ((exchange == 15 && centerChar == 't')
          || (exchange == 13 && centerChar == 'n')
          || (exchange == 14 && centerChar == 'a'))
        isPrimaryCenter = true;

      // get the display name of the center if there is one, otherwise pass the
      // center string as is
      String displayCenter = CenterCode.getDisplayName(symbolData
          .getExchangeInt(), tradeInfo.getCenter());
      if (displayCenter != null && !displayCenter.isEmpty())
        center = displayCenter;

      BidAskSizeAD bidAskSizeAD = ((BidAskSizeAD) symbolData
          .getAttribute(3846));

      // The branches are tested in this order, so an event that reports several kinds is typed by
      // the first match. The trade-like kinds share calculateTradePriceSize, while bid and ask
      // fill their own fields plus bsas.
      if (tradeInfo.isTrade()) {
        type = "T";
        // Each null price or size from the event falls back to the symbol's stored attribute for
        // that kind. The fallback can still be null, which the later null checks handle.
        if (priceAD == null)
          priceAD = (PriceAD) symbolData.getAttribute(116);
        if (sizeAD == null)
          sizeAD = (LongAD) symbolData.getAttribute(3842);
        calculateTradePriceSize(priceAD, sizeAD, isDivideSizeBy100);
        if (sizeFAD != null)
          tradeSizeF = sizeFAD.getFormattedString();
      } else if (tradeInfo.isBid()) {
        type = "B";
        if (priceAD == null)
          priceAD = (PriceAD) symbolData.getAttribute(35);
        if (sizeAD == null)
          sizeAD = (LongAD) symbolData.getAttribute(112);
        if (priceAD != null) {
          bidPrice = priceAD.toString();
          bidPriceDouble = priceAD.getDoubleValue();
        }
        if (sizeAD != null) {
          bidSize = sizeAD.toString();
          bidSizeLong = sizeAD.getLongValue();
        }
        if (bidAskSizeAD != null)
          bsas = bidAskSizeAD.toString();
      } else if (tradeInfo.isAsk()) {
        type = "A";
        if (priceAD == null)
          priceAD = (PriceAD) symbolData.getAttribute(34);
        if (sizeAD == null)
          sizeAD = (LongAD) symbolData.getAttribute(103);
        if (priceAD != null) {
          askPrice = priceAD.toString();
          askPriceDouble = priceAD.getDoubleValue();
        }
        if (sizeAD != null) {
          askSize = sizeAD.toString();
          askSizeLong = sizeAD.getLongValue();
        }
        if (bidAskSizeAD != null)
          bsas = bidAskSizeAD.toString();

      } else if (tradeInfo.isFormT()) {
        type = "T+";
        if (priceAD == null)
          priceAD = (PriceAD) symbolData
              .getAttribute(202);
        if (sizeAD == null)
          sizeAD = (LongAD) symbolData
              .getAttribute(3864);
        calculateTradePriceSize(priceAD, sizeAD, isDivideSizeBy100);
        if (sizeFAD != null)
          tradeSizeF = sizeFAD.getFormattedString();
      } else if (tradeInfo.isECNTrade()) {
        type = "ECN";
        if (priceAD == null)
          priceAD = (PriceAD) symbolData.getAttribute(212);
        if (sizeAD == null)
          sizeAD = (LongAD) symbolData.getAttribute(215);
        calculateTradePriceSize(priceAD, sizeAD, isDivideSizeBy100);
      } else if (tradeInfo.isForVolumeOnly()) {
        // Volume-only events use the same fallback attributes as plain trades and differ only in
        // their type label.
        type = "V";
        if (priceAD == null)
          priceAD = (PriceAD) symbolData.getAttribute(116);
        if (sizeAD == null)
          sizeAD = (LongAD) symbolData.getAttribute(3842);
        calculateTradePriceSize(priceAD, sizeAD, isDivideSizeBy100);
        if (sizeFAD != null)
          tradeSizeF = sizeFAD.getFormattedString();
      }
    }
  }

  private void calculateTradePriceSize(PriceAD priceAD, LongAD sizeAD,
      boolean isDivideSizeBy100) {
    // Each value is applied only when present, so a missing price leaves tradePrice "" while the
    // size can still be shown.
    if (priceAD != null) {
      double price = priceAD.getDoubleValue();
      tradePriceDouble = price;
      tradePrice = (price == 0 ? ZERO_PRICE_STRING : priceAD.toString());
    }
    if (sizeAD != null) {
      tradeSize = getSizeDisplayString(sizeAD, isDivideSizeBy100);
      // The raw long is kept undivided even when the display string is divided by 100.
      tradeSizeLong = sizeAD.getLongValue();
    }
  }

  /**
   * With division, any quotient of zero or less is shown as 1. For example, 250 gives "2", 50
   * gives "1", and -300 gives "1". Without division, LongAD's own text is used.
   */
  private static String getSizeDisplayString(LongAD sizeAD,
      boolean isDivideSizeBy100) {
    String sizeString = null;
    if (!isDivideSizeBy100)
      sizeString = sizeAD.toString();
    else {
      long size = sizeAD.getLongValue();
      size /= 100;
      if (size <= 0)
        size = 1;
      sizeString = Long.toString(size);
    }
    return sizeString;
  }

  /**
   * The hour is not padded, but minutes and seconds are padded to two digits. For example, 9, 5
   * and 7 give "9:05:07", and 14, 30 and 0 give "14:30:00".
   */
  private static String calcTimeString(int timeStamp) {
    PCDate date = new PCDate(timeStamp);
    String hourString = Integer.toString(date.get(GregorianCalendar.HOUR_OF_DAY));
    String minString = Integer.toString(date.get(GregorianCalendar.MINUTE));
    String secondString = Integer.toString(date.get(GregorianCalendar.SECOND));
    StringBuilder builder = new StringBuilder();
    builder.append(hourString).append(":");
    if (minString.length() == 1)
      builder.append("0");
    builder.append(minString).append(":");
    if (secondString.length() == 1)
      builder.append("0");
    builder.append(secondString);
    return builder.toString();
  }
}
