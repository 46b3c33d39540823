package com.rentazo.fa.data.oe.fields;

import com.rentazo.fa.data.oe.OELogViewItem;

/**
 * The columns of the price roll up window, whose rows are the executions rolled up by price:
 * every column it offers, and those it shows by default.
 */
public interface PriceRollupFields extends OEColumnFields
{
  OELogViewItem[] allColumnfieldIDs = {
      execPrice, symbolWAlt, side, execShares, avgPrice, destination, lastMkt, account, userData, orderId,
      mainOrderId, timeDate };

  OELogViewItem[] columnfieldIDs = {
      execPrice, symbolWAlt, side, execShares, destination, account };
}
