package com.rentazo.allocationBunching.data.fields;

import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.fields.OEColumnFields;

/**
 * The columns of the allocate trade window's table, which shows the trade or bunch being
 * allocated: every column it offers, and those it shows by default. The leaves column holds the
 * quantity still to allocate.
 */
public interface AllocateFields extends OEColumnFields
{
  OELogViewItem[] allColumnfieldIDs = {
      timeDate, symbolWAlt, displaySymbol, issuer, side, origShares, leaveShares, allocated, abPrice, originalAvgPrice,
      commission, account, acctShort, longName, shortName, destination, username, userData, orderId, bunchID,
      settleDateAB, headInst, currency, exchange, instrumentType, securityDescription };

  OELogViewItem[] columnfieldIDs = {
      symbolWAlt, side, origShares, leaveShares, abPrice, account };
}
