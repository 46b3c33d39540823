package com.rentazo.fa.data.oe.fields;

import com.rentazo.fa.data.oe.OELogViewItem;

/**
 * The columns of the trade history view: every column it offers, and those it shows by default.
 */
public class HistoryFields implements OEColumnFields
{
  public static OELogViewItem[] allColumnfieldIDs = {
      timeDate, gmtTimeDate, symbolWAlt, displaySymbol, issuer, side, position, execPrice, avgPrice, cost,
      costProceed, commission, secFee, ecnFee, miscFee, awayTransFee, netPrice, netMoney, destination, lastMkt,
      account, acctShort, username, userData, orderId, mainOrderId, currency, exchange, settleDateAB, memo,
      subAccount, text };

  public static final OELogViewItem[] columnfieldIDs = {
      timeDate, symbolWAlt, side, position, execPrice, commission, destination, account, userData };
}
