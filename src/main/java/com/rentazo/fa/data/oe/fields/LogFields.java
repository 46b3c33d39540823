/*
 * Holds, as interface constants (implicitly public static final), an offered list and a default
 * list for the log, execution tracking and order tracking views, plus one recon list.
 */
package com.rentazo.fa.data.oe.fields;

import com.rentazo.fa.data.oe.OELogViewItem;

/**
 * The columns of the order log (every column it offers, and those it shows by default), of the
 * execution tracking, order tracking and order review views that show the same order data.
 */
public interface LogFields extends OEColumnFields
{
  /**
   * The order log's full list; it ends with the cancel, change and held columns.
   */
  OELogViewItem[] allColumnfieldIDs = {
      timeDate, gmtTimeDate, symbolWAlt, displaySymbol, issuer, side, origShares, price, stopPrice, orderType, term,
      destination, exDest, status, action, execShares, execPrice, leaveShares, completedShares, avgPrice, account,
      acctShort, username, userData, orderId, mainOrderId, text, instruction, maxFloor, minFill, pegType,
      strategyParametersDisplay, commission, secFee, ecnFee, miscFee, currency, exchange, lastMkt, memo, subAccount,
      securityDescription, cancel, change, held };

  OELogViewItem[] columnfieldIDs = {
      timeDate, symbolWAlt, side, origShares, price, orderType, term, destination, status, execShares, execPrice,
      leaveShares, account, text };

  /**
   * Both execution tracking lists open with selectExecTracking, in the full list and in the
   * default list.
   */
  OELogViewItem[] allExecutionfieldIDs = {
      selectExecTracking, timeDate, gmtTimeDate, symbolWAlt, issuer, side, execShares, execPrice, avgPrice, origShares,
      leaveShares, destination, lastMkt, account, username, userData, orderId, mainOrderId, commission, currency,
      exchange, memo };

  OELogViewItem[] executionfieldIDs = {
      selectExecTracking, timeDate, symbolWAlt, side, execShares, execPrice, destination, account, userData };

  /**
   * Among these lists, percentComplete and orderSource appear only in the order tracking ones.
   */
  OELogViewItem[] orderTrackingAllFieldIDs = {
      timeDate, gmtTimeDate, symbolWAlt, issuer, side, origShares, price, orderType, term, destination, status,
      completedShares, leaveShares, avgPrice, percentComplete, account, username, userData, orderId, mainOrderId,
      orderSource, text };

  OELogViewItem[] orderTrackingFieldIDs = {
      timeDate, symbolWAlt, side, origShares, price, status, completedShares, leaveShares, avgPrice, destination,
      account, orderSource };

  /**
   * The only list here with no wider counterpart; the recon column comes first.
   */
  OELogViewItem[] reconFieldIDs = {
      recon, timeDate, symbolWAlt, side, origShares, price, orderType, destination, status, execShares, execPrice,
      account, username, userData, text };
}
