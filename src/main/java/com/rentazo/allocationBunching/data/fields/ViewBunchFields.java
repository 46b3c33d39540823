package com.rentazo.allocationBunching.data.fields;

import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.fields.OEColumnFields;

/**
 * The columns of the view bunch window, the trades that make up one bunch: every column it
 * offers, and those it shows by default.
 */
public interface ViewBunchFields extends OEColumnFields
{
  OELogViewItem[] allColumnfieldIDs = {
      timeDate, gmtTimeDate, symbolWAlt, displaySymbol, issuer, side, origShares, abPrice, commission, account,
      acctShort, destination, username, userData, orderId, bunchID, settleDateAB, currency, exchange,
      instrumentType, securityDescription };

  OELogViewItem[] columnfieldIDs = {
      timeDate, symbolWAlt, side, origShares, abPrice, account, destination, orderId };
}
