package com.rentazo.fa.data.oe.fields;

import com.rentazo.fa.data.oe.OELogViewItem;

/**
 * The columns of the average (traded today) view: every column it offers, and those it shows by
 * default.
 */
public class AverageFields implements OEColumnFields
{
  public static OELogViewItem[] allColumnfieldIDs = {
      symbolWAlt, displaySymbol, issuer, side, position, avgPrice, costProceed, commission, netPrice, profit, last,
      bid, ask, account, acctShort, userData, currency, exchange, securityDescription };

  public static final OELogViewItem[] columnfieldIDs = {
      symbolWAlt, side, position, avgPrice, costProceed, commission, account };
}
