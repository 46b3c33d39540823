package com.rentazo.fa.data.oe.fields;

import com.rentazo.fa.data.oe.OELogViewItem;

/**
 * The columns of the open positions view: every column it offers, and those it shows by default.
 */
public class OpenFields implements OEColumnFields
{
  public static OELogViewItem[] allColumnfieldIDs = {
      symbolWAlt, displaySymbol, issuer, side, position, carry, entryPrice, entryTime, last, bid, ask, pclose,
      unrealPL, unrealPLDay, percentRet, cost, stockValue, adjustPL, account, acctShort, userData, currency, exchange,
      securityDescription, trend };

  public static final OELogViewItem[] columnfieldIDs = {
      symbolWAlt, side, position, entryPrice, last, unrealPL, unrealPLDay, stockValue, account };
}
