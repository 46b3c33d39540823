package com.rentazo.allocationBunching.data.fields;

import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.fields.OEColumnFields;

/**
 * The columns of the allocated trades views: those shown by default, and every column offered,
 * with and without the multi-currency columns (net money in the trading, system and settle
 * currencies, the currencies and the settle rate), and with the pay rep columns where pay reps are
 * enabled (IAP). The quantity, fee and net money columns are the ones the view computes into each
 * row; commission plus fees (65122) and other fees (65121) stand where layouts saved earlier name
 * 65309 and 131.
 */
public interface AllocatedFields extends OEColumnFields
{
  OELogViewItem[] columnfieldIDs = {
      allocationStatus, timeDate, symbolWAlt, side, allocatedQtyAbsolute, abPrice, commPlusFees, netMoneyDef,
      account, settleDateAB, headInst };

  OELogViewItem[] allColumnFieldIDs = {
      allocationStatus, timeDate, symbolWAlt, displaySymbol, issuer, side, allocatedQtyAbsolute, allocatedQtySigned,
      eqtQty, optQty, futQty, abPrice, originalAvgPrice, commPlusFees, otherFees, netMoneyDef, netMoneySymbol,
      netMoneySystem, netMoneySettleCurr, executedCurrency, commissionCurrency, otherFeeCurrency, settleCurrency,
      settleFxRate, account, longName, shortName, secondaryName, bunchID, settleDateAB, allocNotesField, headInst,
      currency, exchange, instrumentType, securityDescription, username, userData };

  OELogViewItem[] allColumnFieldIDsIAP = {
      allocationStatus, timeDate, symbolWAlt, displaySymbol, issuer, side, allocatedQtyAbsolute, allocatedQtySigned,
      eqtQty, optQty, futQty, abPrice, originalAvgPrice, gmiPx, commPlusFees, otherFees, netMoneyDef, netMoneySymbol,
      netMoneySystem, netMoneySettleCurr, executedCurrency, commissionCurrency, otherFeeCurrency, settleCurrency,
      settleFxRate, account, longName, shortName, secondaryName, payRep, bunchID, settleDateAB, allocNotesField,
      headInst, currency, exchange, instrumentType, securityDescription, username, userData };

  OELogViewItem[] allColumnNoMultiCurrencyFieldIDs = {
      allocationStatus, timeDate, symbolWAlt, displaySymbol, issuer, side, allocatedQtyAbsolute, allocatedQtySigned,
      eqtQty, optQty, futQty, abPrice, originalAvgPrice, commPlusFees, otherFees, netMoneyDef, account, longName,
      shortName, secondaryName, bunchID, settleDateAB, allocNotesField, headInst, currency, exchange, instrumentType,
      securityDescription, username, userData };

  OELogViewItem[] allColumnNoMultiCurrencyFieldIDsIAP = {
      allocationStatus, timeDate, symbolWAlt, displaySymbol, issuer, side, allocatedQtyAbsolute, allocatedQtySigned,
      eqtQty, optQty, futQty, abPrice, originalAvgPrice, gmiPx, commPlusFees, otherFees, netMoneyDef, account,
      longName, shortName, secondaryName, payRep, bunchID, settleDateAB, allocNotesField, headInst, currency,
      exchange, instrumentType, securityDescription, username, userData };
}
