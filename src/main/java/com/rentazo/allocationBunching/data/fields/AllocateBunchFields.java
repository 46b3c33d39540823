package com.rentazo.allocationBunching.data.fields;

import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.fields.OEColumnFields;

/**
 * The columns of the trades view of the allocation window, the trades and bunches still to
 * allocate: every column it offers, and those it shows by default. The status column holds the
 * bunching state the view writes into field 65325, and the leaves column the unallocated
 * quantity. The head instrument column (1558) is also the one added to layouts saved before it
 * existed.
 */
public interface AllocateBunchFields extends OEColumnFields
{
  OELogViewItem[] allColumnfieldIDs = {
      status, timeDate, gmtTimeDate, symbolWAlt, displaySymbol, issuer, side, origShares, leaveShares, allocated,
      abPrice, commission, account, acctShort, companyName, destination, username, userData, targetIDStr, orderId,
      bunchID, bunchingID, clearingBroker, settlementType, settleDateAB, headInst, currency, exchange, instrumentType,
      securityDescription, memo };

  OELogViewItem[] columnfieldIDs = {
      status, timeDate, symbolWAlt, side, origShares, leaveShares, abPrice, account, destination, bunchID,
      settleDateAB, headInst };
}
