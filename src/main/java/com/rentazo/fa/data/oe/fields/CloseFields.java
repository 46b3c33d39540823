package com.rentazo.fa.data.oe.fields;

import com.rentazo.fa.data.oe.OELogViewItem;

/**
 * The columns of the closed positions view: every column it offers, and those it shows by default.
 */
public class CloseFields implements OEColumnFields
{
  public static OELogViewItem[] allColumnfieldIDs = {
      symbolWAlt, displaySymbol, issuer, side, position, entryPrice, entryTime, exitPrice, exitTime, PL, PLDay,
      percentRet, cost, commission, account, acctShort, userData, currency, exchange, securityDescription };

  public static final OELogViewItem[] columnfieldIDs = {
      symbolWAlt, side, position, entryPrice, exitPrice, PL, account };
}
