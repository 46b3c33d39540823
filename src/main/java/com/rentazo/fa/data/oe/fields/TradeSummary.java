package com.rentazo.fa.data.oe.fields;

import com.rentazo.fa.data.oe.OELogViewItem;

/**
 * The columns of the trades summary tab: every column it offers, and those it shows by default.
 */
public interface TradeSummary extends OEColumnFields
{
  OELogViewItem[] allColumnfieldIDs = {
      symbolWAlt, displaySymbol, issuer, side, position, avgPrice, costProceed, commission, commPlusFees, otherFees,
      netMoney, account, acctShort, currency, exchange };

  OELogViewItem[] columnfieldIDs = {
      symbolWAlt, side, position, avgPrice, costProceed, commission, netMoney, account };
}
